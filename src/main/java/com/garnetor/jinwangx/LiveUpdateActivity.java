/*
 * Edits an existing live broadcast: the title, the description and, optionally, the cover image.
 * getData reads the "live" and "user" extras from the launching intent and shows the current cover
 * from the server. The cover is picked from the gallery (request 100) or the camera (request 200);
 * either result starts a crop intent (request 6), whose bitmap is JPEG-compressed and
 * Base64-encoded into coverBase64. Submitting posts the edits to "/app/live/updateTeletext", and
 * the reply code decides whether the screen closes, shows a message or forces a new login.
 */
package com.garnetor.jinwangx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.PhoneDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class LiveUpdateActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout btnBack;
	private TextView tvTitle;
	private Button btnSubmit;
	private EditText etTitle,etContent;
	private ImageView gvImg;
	/**
	 * App cache directory, handed to MyTools.logout when the server reports the account is signed
	 * in elsewhere.
	 */
	private File cacheDir;
	 /**
	  * Target file for the camera shot; it is kept in a field so the request-200 result can pass
	  * it to the crop intent, since that result is read from this Uri.
	  */
	 private Uri fileUri;
	/**
	 * Cropped cover from the last request-6 result; SendLive sends a new cover only when this is
	 * non-null.
	 */
	private Bitmap bitmap;
	/**
	 * The only type for which getOutputMediaFile builds a file; any other value makes it return
	 * null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	Uri uri;
	/**
	 * Reused JPEG buffer; it is reset before each compress so bytes of an earlier cover are not
	 * left at its front.
	 */
	private ByteArrayOutputStream out;
	private Userinfo userinfo;
	private SharedPreferences sharedPreferences;
	
	private Context context;
	private TextView tvLocation;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions listoptions = Options.getListOptions();
	/**
	 * Base64 text of the cropped JPEG, sent as "livebg".
	 */
	String coverBase64;
	/**
	 * Broadcast being edited; its id is sent as "liveid" and its livebg path gives the current
	 * cover.
	 */
	LiveEntity live;
	
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_live_update);
			// initTitleBar must run before getData, because getData loads the current cover into
			// gvImg, which is looked up here.
			initTitleBar();
			getData();
		}
	 /**
	  * Binds the title bar, the edit fields and the cover view, and sets context, which the
	  * toasts, the dialog and the login check all use.
	  */
	 private void initTitleBar() {
		context= this;
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(this);
		
		btnSubmit = (Button) findViewById(R.id.titleBar_btnRight);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setText("提交");
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("修改直播");
		etTitle = (EditText) findViewById(R.id.live_etTitle);
		etContent = (EditText) findViewById(R.id.live_etContent);
		gvImg = (ImageView) findViewById(R.id.live_gvImg);
		gvImg.setOnClickListener(this);
		cacheDir = this.getCacheDir();
		out = new ByteArrayOutputStream();
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_btnBack:
			finish();
			break;
		case R.id.live_gvImg:
			ShowDialog();
			break;
		case R.id.titleBar_btnRight://提交直播
			SendLive();
			break;

		default:
			break;
		}
	}
	/**
	 * Replaces userinfo with the JSON user saved under "loginUser"; a blank value leaves userinfo
	 * as it was.
	 */
	private void getLoginUser() {
		sharedPreferences = SPUtils.get(context);
		String loginUser = sharedPreferences.getString("loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {
			userinfo = JSON.parseObject(loginUser, Userinfo.class);
		}
	}

	/**
	 * Expects both "live" and "user" extras; the cover URL is the site base joined with live's
	 * livebg path by MyTools.getAppendString.
	 */
	private void getData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		live = (LiveEntity) bundle.getSerializable("live");
		userinfo = (Userinfo) bundle.getSerializable("user");
		imageLoader.displayImage(MyTools.getAppendString("http://www.newsportal.example",live.getLivebg()), gvImg, listoptions);
	}
	/**
	 * 提交直播修改
	 */
	private void SendLive(){
		
		String Title = etTitle.getText().toString().trim();
		String Content = etContent.getText().toString().trim();
		String url = MyTools.getRequestURL("/app/live/updateTeletext");
		// userid and sn come from userinfo, which holds the intent's "user" or, after onResume,
		// the stored login user.
		RequestParams params = HttpUtil.getRequestParams();
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid",live.getId());
		// The title is checked only after the parameters are started; a blank title shows a toast
		// and returns before anything is posted.
		if(StringUtils.isNotBlank(Title)){
			params.put("title", Title);
		}else{
			T.showShort(context, "标题不能为空");
			return;
		}
		// Without a newly cropped cover the "livebg" parameter is left out of the request.
		if(bitmap!=null&&StringUtils.isNotBlank(coverBase64)){
			params.put("livebg", coverBase64);
		}
		// The description is sent even when empty.
		params.put("desc", Content);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The server replies with a plain code string; "0" is success and closes the screen.
				String result = new String(response);
				// "1202" means the account is logged in on another device, so the user is logged
				// out and sent to Login. Codes matched by no branch show nothing and keep the
				// screen open.
				if(result.equals("1202")){
					T.showShort(context, "帐号已在其他设备登录，请重新登录！");
					isLogin();
				}else if(result.equals("1001")){
					T.showShort(context, "帐号不存在！");
				}else if(result.equals("1102")){
					T.showShort(context, "帐号已锁定！");
				}else if(result.equals("1203")){
					T.showShort(context, "不是记者，不能创建直播");
				}else if(result.equals("0")){
					T.showShort(context, "提交成功");
					finish();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				// Network or HTTP failures only show a toast; the entered data stays on screen.
				T.showShort(context, "申请失败！");
				
			}
		});
	}
		
	/**
	 * 弹出图片dialog
	 */
	private void ShowDialog() {
		// The two labels passed here are the strings itemSelect compares against, so both places
		// must use the same text.
		PhoneDialog.showPhotoDialog(context, "上传封面",
				new int[] { R.drawable.conversation_options_secretfile, R.drawable.conversation_options_camera },
				new String[] { "相册", "拍照" }, new PhoneDialog.MyDialogItemOnClick() {

					@Override
					public void itemSelect(String itemSelect) {
						if (itemSelect.equals("相册")) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 100);
						}

						if (itemSelect.equals("拍照")) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Null when the picture directory cannot be created; the camera is
							// then not started.
							fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
							if (fileUri == null) {
								T.showShort(context, "无法创建照片文件");
								return;
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
							startActivityForResult(intent, 200);
						}
					}

				});
	}
	 /**
	  * Wraps the new file as a file Uri, or returns null when no file was made.
	  */
	 private static Uri getOutputMediaFileUri(int type){
		    File file = getOutputMediaFile(type);
		    return file == null ? null : Uri.fromFile(file);
		}

	 /**
	  * Builds the capture file inside "myCameraApp" under the public Pictures directory, creating
	  * that directory first. A random UUID goes into MyTools.getPhotoName, so each capture gets a
	  * new file.
	  */
	 private static File getOutputMediaFile(int type) {
			File mediaStorageDir = null;
			try {
				mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "myCameraApp");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					return null;
				}
			}
			// Create a media file name
			String uuid = UUID.randomUUID().toString();
			File mediaFile = null;
			if (type == MEDIA_TYPE_IMAGE) {
				mediaFile = new File(MyTools.getPhotoName(mediaStorageDir.getPath(), uuid));
			}
			return mediaFile;
		}
	 
	 
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed results are ignored.
			if (Activity.RESULT_OK == resultCode) {
				// 拍照
				if (200 == requestCode) {
					// The camera result is read from fileUri, not from data, because EXTRA_OUTPUT
					// made the camera write the photo there.
					Intent intent = MyTools.getImageIntent(fileUri);
					startActivityForResult(intent, 6);// 得到系统裁剪图片后数据
				} else if (100 == requestCode) {
					uri = data.getData();
					if (uri == null) {
						T.showShort(context, "请选择系统相册的图片");
						return;
					}
					// 从系统相册选取图片
					Intent intent = MyTools.getImageIntent(uri);
					startActivityForResult(intent, 6);// 得到系统裁剪图片后数据
				}

				// A separate if rather than else-if; this causes no overlap because the request
				// codes 100, 200 and 6 are distinct.
				if (requestCode == 6) {
					// 系统裁剪后得到图片
					bitmap = (Bitmap) data.getParcelableExtra("data");
					gvImg.setImageBitmap(bitmap);
					if (bitmap != null) {
						// Example: a second crop without this reset would append its JPEG after
						// the first one's bytes in out.
						out.reset();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
						// JPEG at quality 80, then Base64 with DEFAULT flags, which adds line
						// breaks. The text is kept in coverBase64 for the "livebg" parameter.
						byte[] buffer = Base64.encode(out.toByteArray(), Base64.DEFAULT);
						coverBase64 = new String(buffer);
					} else {
						T.showShort(context, "找不到图片");
					}
				}
			}

		}
		@Override
		public void onResume() {
			super.onResume();
			// Runs after onCreate, so a stored login user replaces the "user" extra before any
			// submit.
			sharedPreferences = SPUtils.get(context);
			String loginUser = sharedPreferences.getString("loginUser", "");
			if (StringUtils.isNotBlank(loginUser)) {
				userinfo = JSON.parseObject(loginUser, Userinfo.class);
			}
		}

		/**
		 * When logged in, logs out (clearing with cacheDir), sets MyApplication.isEsc and opens
		 * Login for result 7; otherwise it only shows a toast.
		 */
		private void isLogin() {
			if (MyTools.isLogin(context)) {
				MyTools.logout(context, cacheDir);
				MyApplication.isEsc = true;
				Intent intent = new Intent(context, Login.class);
				startActivityForResult(intent, 7);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}else {
				T.showShort(context, "您还没有登录喔");
			}
		}
	  
}
