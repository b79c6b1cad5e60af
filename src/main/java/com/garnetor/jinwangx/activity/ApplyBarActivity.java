/*
 * Lets a user apply for a new topic by reading four text fields and an optional cover image,
 * building the title "我是<name>,<subject>,问我吧!", and posting everything to /app/topic/applyTopic.
 * The cover comes from the gallery (request 100) or the camera (request 200, written to fileUri).
 * Both results are passed through MyTools.getImageIntent as request 6, whose returned Bitmap fills
 * bitmap and the preview. On a "0" reply, a timed dialog's confirm step registers a push alias,
 * marks the user as having a topic, rewrites the stored "loginUser" record and closes the
 * activity.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.MyDialog;
import com.garnetor.jinwangx.widget.PhoneDialog;
import com.umeng.message.proguard.k;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;

/**
 * 圈子创建页面
 * 
 */
public class ApplyBarActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Cover image taken from the request-6 result; while it is null, applyBar sends no bgimg
	 * parameter.
	 */
	private Bitmap bitmap;
	Button apply_sub;
	EditText bar_name,bar_title,apply_phone,apply_content;
	ImageView iv_apply_cover;
	String name,topicTitle,subject,phone,text;
	/**
	 * istopic is the value written into the user record after a successful submit; userid is sent
	 * only when it is above zero.
	 */
	int userid,istopic = 1;
	 Uri uri ;
	 private ByteArrayOutputStream out;
	 /**
	  * One RequestParams instance is kept for the activity's life, so every submit puts its values
	  * into the same parameter set.
	  */
	 RequestParams params = HttpUtil.getRequestParams();
	 TextView title;
	 Context mContext;
	 Userinfo customer;
	 
	 public static final int MEDIA_TYPE_IMAGE = 1;
	 /**
	  * Target file for the camera shot; it is set just before request 200 starts and is read again
	  * in onActivityResult.
	  */
	 private Uri fileUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_bar);
		setNeedBackGesture(true);
		mContext =  ApplyBarActivity.this;
        // customer must be loaded before any click reaches applyBar, which calls customer.getId()
        // and customer.getSn() without a null check.
        getUserExtra();
		initView();
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("创建话题");
		bar_name = (EditText) findViewById(R.id.bar_name);
		bar_title = (EditText) findViewById(R.id.bar_title);
		apply_phone = (EditText) findViewById(R.id.Apply_phone);
		apply_content = (EditText) findViewById(R.id.Apply_context);
		iv_apply_cover = (ImageView) findViewById(R.id.apply_cover);
		apply_sub = (Button) findViewById(R.id.apply_sub);
		apply_sub.setOnClickListener(this);
		iv_apply_cover.setOnClickListener(this);
	}
	private void getUserExtra() {
	    customer=(Userinfo) getIntent().getSerializableExtra("user");
	}

	/**
	 * Collects the form, attaches the cover and user data, then posts. A blank field is not put
	 * into params and shows its own toast, and the post is sent after all four checks.
	 */
	private void applyBar() {
		 name = bar_name.getText().toString().trim();
		 // Every "我是" is removed, not only a leading one, so the prefix added below is not
		 // doubled. Example: "我是小王" becomes "小王", and the title becomes "我是小王,<subject>,问我吧!".
		 name = name.replace("我是", "");
		 subject= bar_title.getText().toString().trim();
		 phone = apply_phone.getText().toString().trim();
		 text = apply_content.getText().toString().trim();
		 userid = customer.getId();

		 // With an empty name and subject the title is still "我是,,问我吧!", so the topicTitle check
		 // below never sees a blank string.
		 StringBuffer sb = new StringBuffer();
		 sb.append("我是");
		 sb.append(name+",");
		 sb.append(subject);
		 sb.append(",问我吧!");
		 topicTitle = sb.toString();
		 
		 String url = MyTools.getRequestURL("/app/topic/applyTopic");
		 // A fresh buffer on each submit, so the encoded image holds only the current bitmap.
		 out = new ByteArrayOutputStream();
		 if(userid>0) params.put("userid", userid);  


		  if(bitmap!=null){  
		   // Quality 100 keeps the full JPEG. Base64.DEFAULT inserts line breaks in the encoded string.
		   bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
		   String encoded = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);  
		   if (StringUtils.isNotBlank(encoded))  
		    params.put("bgimg", encoded);  
		  } 
		  
			params.put("sn", customer.getSn());
			if (StringUtils.isNotBlank(name)) {  
				params.put("topicuser", name); 
			} else {  
				T.show(mContext, "请填写吧主名字", Toast.LENGTH_LONG);
			}  
			if (StringUtils.isNotBlank(topicTitle)) {  
				params.put("title", topicTitle); 
			} else {  
				T.show(mContext, "请填写话题", Toast.LENGTH_LONG);
			}  
			if (StringUtils.isNotBlank(phone)) {  
				params.put("telphone", phone); 
			} else {  
				T.show(mContext, "请填写您的联系方式", Toast.LENGTH_LONG);
			}  
			if (StringUtils.isNotBlank(text)) {  
				params.put("content", text); 
			} else {  
				T.show(mContext, "请详细介绍您的话题", Toast.LENGTH_LONG);
			}
			
		 HttpUtil.post(url,params , new AsyncHttpResponseHandler() {
			 @Override 
			 public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				 // The reply body is a bare status code compared as text. "0" means accepted,
				 // 4003–4006 name the field the server found missing, and any other body shows
				 // nothing.
				 String result=new String(response);
				 if (result.equals("4003")) {
					T.showShort(mContext, "吧主名字不能为空");	
				}else if (result.equals("4004")){
					T.showShort(mContext, "请填写您的联系方式");						
				}else if (result.equals("4005")){
					T.showShort(mContext, "请填写话题");						
				}else if (result.equals("4006")){
					T.showShort(mContext, "请详细介绍您的话题");						
				}else if (result.equals("0")) {
					MyDialog.showTimeAlertDialog(mContext, 0, "提交成功", "秒后自动跳转我的新闻页面或", "手动跳转", 10, new MyDialog.OnTimeAlertViewClickListener() {
						@Override
						public void confirm() {
							try {
								 // The alias is built from the user id; any failure is printed and
								 // passed over, so the user record is still updated and the
								 // activity still closes.
								 MyApplication.mPushAgent.addAlias("alias:android"+customer.getId() , "alias_type:androidalias");
							} catch (k.e e) {
					             e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
							    e.printStackTrace();
							}
							// Puts istopic (1) on the in-memory user and persists it through
							// updateLoginInfo before finishing.
							customer.setIstopic(istopic);
							updateLoginInfo(JSON.toJSONString(customer));
							T.showShort(mContext, "已提交，请耐心等待工作人员审核，稍后会将申请结果发送给您");
							finish();
						}
					});
		        }
			}

			
			 @Override 
			 public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				// A network or HTTP error only shows a toast; the form stays filled for another
				// try.
				T.showShort(mContext ,"申请失败！");
			} 

			 

			}
		); 
	}
	

	/**
	 * Replaces the stored "loginUser" entry with the parsed JSON only when one already exists;
	 * with no stored entry nothing is written.
	 */
	private void updateLoginInfo(String json) {
		JSONObject objContent =JSON.parseObject(json);
		if (SPUtils.contains(mContext, "loginUser")) {
			   SPUtils.remove(mContext, "loginUser");
			   SPUtils.put(mContext, "loginUser", objContent);
		}
	  }

	/**
	 * Offers gallery or camera, and the label string of the chosen item decides which intent is
	 * started.
	 */
	private void showCoverDialog() {
			PhoneDialog.showPhotoDialog(
					mContext, 
					"更改头像", 
					new int[]{R.drawable.conversation_options_secretfile,R.drawable.conversation_options_camera},
					new String[]{"相册","拍照"}, 
					new PhoneDialog.MyDialogItemOnClick(){

						@Override
						public void itemSelect(String str) {
							 if (str.equals("相册")) {
								 Intent intent = new Intent();  
								 intent.setAction(Intent.ACTION_GET_CONTENT);  
								 intent.addCategory(Intent.CATEGORY_OPENABLE);  
								 intent.setType("image/*");   
								 // Request 100 returns a content Uri in the result data, which
								 // onActivityResult forwards to the crop step.
								 startActivityForResult(intent, 100);  
							 }  
							if(str.equals("拍照")){
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The file path is fixed before launch because the camera result
                                // is read back through fileUri rather than from the returned data.
                                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); 
                                if (fileUri == null) {
                                    T.showShort(mContext, "内存卡不存在");
                                    return;
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); 
                                startActivityForResult(intent, 200);
                             }
						}
				
					}
			);
			
			
} 
	 /**
	  * Gets its File from getOutputMediaFile; null when that File is null.
	  */
	 private static Uri getOutputMediaFileUri(int type){ 
		 File file = getOutputMediaFile(type);
		 return file == null ? null : Uri.fromFile(file); 
		} 
	 
	  /**
	   * Returns null when the Pictures directory cannot be resolved, the myCameraApp folder cannot
	   * be created, or type is not MEDIA_TYPE_IMAGE. The name comes from MyTools.getPhotoName with
	   * a fresh random UUID.
	   */
	  private static File getOutputMediaFile(int type){ 
		     
		    // To be safe, you should check that the SDCard is mounted 
		    // using Environment.getExternalStorageState() before doing this. 
		    File mediaStorageDir = null;
			 try {
		        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory( 
		                  Environment.DIRECTORY_PICTURES), "myCameraApp"); 

		        
			} catch (Exception e) {
				 e.printStackTrace();
				 return null;
			}
		    // This location works best if you want the created images to be shared 
		    // between applications and persist after your app has been uninstalled. 

		    // Create the storage directory if it does not exist 
		    if (! mediaStorageDir.exists()){ 
		        if (! mediaStorageDir.mkdirs()){ 
		            return null; 
		        } 
		    } 

		    // Create a media file name 
		    String uuid = UUID.randomUUID().toString();
		    File mediaFile = null;
		    if (type == MEDIA_TYPE_IMAGE){ 
		    	String filename = MyTools.getPhotoName(mediaStorageDir.getPath(),uuid);
		    	mediaFile = new File(filename); 
		    } 
		    
		    return mediaFile; 
		} 
	@Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {  
        // Cancelled or failed results are ignored. Requests 100 and 200 each start request 6 with
        // the picked image, and request 6 returns the Bitmap under the "data" extra, which becomes
        // the cover.
        if ( Activity.RESULT_OK == resultCode) {  
            if ( 200 == requestCode ) {  

        		 Intent intent = MyTools.getImageIntent(fileUri);
        		 startActivityForResult(intent, 6);
             } else if ( 100 == requestCode )  
             {  
          	   uri = data.getData();
          	   // A null Uri means the picker returned no content reference, so the user is asked
          	   // to choose from the system gallery.
          	   if (uri==null) {
          		 T.showShort(mContext ,"请选择系统相册的图片");
				}else {
					Intent intent = MyTools.getImageIntent(uri);
					startActivityForResult(intent, 6);
				}
             }  
        	if (requestCode == 6 ) {
  				bitmap = (Bitmap) data.getParcelableExtra("data");
  				 iv_apply_cover.setImageBitmap(bitmap);
  			}

          
        
        }  

     } 

	@Override
	public void onClick(View v) {
		// The submit button posts the form, and the cover image opens the source chooser.
		switch ((v.getId())) {
		case R.id.apply_sub:
			applyBar();
			break;
		case  R.id.apply_cover:
			showCoverDialog();
			break;
		default:
			break;
		}
		
	}

}
