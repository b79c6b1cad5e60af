/*
 * Lets the logged-in user edit their profile. initData parses the login user JSON stored in
 * SharedPreferences to fill in the avatar, name and sex, and keeps the id and sn. A new avatar
 * comes from the gallery (request 100) or the camera (request 200); either result is sent on with
 * MyTools.getImageIntent as request 6, whose "data" bitmap is kept. submit posts the id, sn, sex,
 * optional name and optional Base64 JPEG avatar. On success it saves the reply as the new login
 * user and returns the name and bitmap with result code 10.
 */
package com.garnetor.jinwangx.activity;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.garnetor.jinwangx.widget.MyDialog;
import com.garnetor.jinwangx.widget.PhoneDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 修改用户信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private TextView tvTitle;
	private CircleImageView headImageView;
	private EditText userNameTextView;
	private TextView sexTextView;
	/**
	 * Gallery pick from request 100, handed to MyTools.getImageIntent.
	 */
	Uri uri;
	/**
	 * Login source read from LOGIN_UM; it defaults to empty, which matches none of the values that
	 * block a password change.
	 */
	String loginFrom;
	private TextView pwdTextView;
	private EditText phoneTextView;
	private Button btnSubmit;

	/**
	 * The only type getOutputMediaFile accepts; any other type makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Kept so that the request 200 result can pass on the file the camera wrote through
	 * EXTRA_OUTPUT.
	 */
	private Uri fileUri;

	/**
	 * Recreated on each submit to hold that submit's JPEG bytes.
	 */
	private ByteArrayOutputStream out;

	DisplayImageOptions options = Options.getUserOptions();
	/**
	 * One params object reused by every submit; put replaces a key's earlier value.
	 */
	RequestParams params = HttpUtil.getRequestParams();
	/**
	 * Set only by the request 6 result; while null, submit adds no headimg.
	 */
	private Bitmap bitmap;

	/**
	 * 0 for 先生 and 1 for 女士 once chooseSex runs; sent as "sex" on submit.
	 */
	private int userSex;
	/**
	 * userId and sn come from the stored user and are passed to ModifyPwdActivity.
	 */
	private int userId;
	private String sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		setNeedBackGesture(true);
		context = this;
		init();
	}

	/** 初始化 **/
	private void init() {
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("用户信息");
		btnSubmit = (Button) findViewById(R.id.btn_submit_user_info);
		btnSubmit.setOnClickListener(this);

		headImageView = (CircleImageView) findViewById(R.id.user_info_head_image);
		headImageView.setOnClickListener(this);
		userNameTextView = (EditText) findViewById(R.id.user_info_name);
		sexTextView = (TextView) findViewById(R.id.user_sex);
		sexTextView.setOnClickListener(this);
		pwdTextView = (TextView) findViewById(R.id.user_info_pwd);
		pwdTextView.setOnClickListener(this);

		// Gaining focus removes any compound drawables from the name field.
		userNameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){

					userNameTextView.setCompoundDrawables(null, null,null,
								null);
					}
			}
		});

		
		initData();
	}

	private void showPhotoDialog() {

		PhoneDialog.showPhotoDialog(context, "更改头像", new int[] {
				R.drawable.conversation_options_secretfile,
				R.drawable.conversation_options_camera },
				new String[] { "相册", "拍照" },
				new PhoneDialog.MyDialogItemOnClick() {
					@Override
					public void itemSelect(String itemSelect) {

						// The labels passed above decide the branch: the gallery uses request 100
						// and the camera request 200.
						if (itemSelect.equals("相册")) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 100);
						}
						if (itemSelect.equals("拍照")) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The file is created under DCIM/myCameraApp with a name built from a
							// random UUID.
							fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create
																				// a
																				// file
																				// to
																				// save
																				// the
																				// image
							if (fileUri == null) { // the picture folder cannot be made
								T.showShort(context, "无法保存照片");
								return;
							}
							// The camera writes the full image into fileUri, and the request 200
							// branch reads fileUri rather than the returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set
																				// the
																				// image
																				// file
																				// name

							// start the image capture Intent
							startActivityForResult(intent, 200);

						}
					}
				});

	}

	/** Create a file Uri for saving an image */
	private static Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		// Null when the folder cannot be created or the type is not MEDIA_TYPE_IMAGE.
		return file == null ? null : Uri.fromFile(file);
	}

	/** Create a File for saving an image */
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = null;

		try {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					"myCameraApp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// mkdirs also creates missing parent folders; if it fails, no file is offered and the
			// caller shows a message.
			if (!mediaStorageDir.mkdirs()) {

				return null;
			}
		}

		// Create a media file name
		String uniqueName = UUID.randomUUID().toString();
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(MyTools.getPhotoName(
					mediaStorageDir.getPath(), uniqueName));

		} else {
			return null;
		}

		return mediaFile;
	}

	/** 初始数据 */
	private void initData() {

		SharedPreferences sharedPreferences = SPUtils.get(context);
		
		// With no stored user the empty default fails isNotBlank, and the fields keep their layout
		// values.
		String loginUser = sharedPreferences.getString(MyConstants.LOGIN_USER, StringUtils.EMPTY);
		
	loginFrom=	sharedPreferences.getString(MyConstants.LOGIN_UM, StringUtils.EMPTY);
	
		if (StringUtils.isNotBlank(loginUser)) {
			Userinfo customer = JSON.parseObject(loginUser,
					Userinfo.class);
			if (null == customer)
				return;

			String head = customer.getHeadimg();
			// 加载用户头像
			if (StringUtils.isNotBlank(head)) {
				ImageLoader imageLoader = ImageLoader.getInstance();

				// A head value containing "http" anywhere is used as it is; otherwise it is
				// appended to the fixed server base, so "/img/a.jpg" becomes base plus
				// "/img/a.jpg".
				if (head.indexOf("http") != -1)
					imageLoader.displayImage(head, headImageView, options);
				else {
					String url = MyTools.getAppendString("http://www.app-server.example", head);
					imageLoader.displayImage(url, headImageView, options);

				}

			} else
				headImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.user_boy));

			userNameTextView.setText(customer.getUsername());
			userNameTextView.setCompoundDrawables(null, null,
					null, null);
			userSex = customer.getSex(); // 性别

			userId = customer.getId();
			sn = customer.getSn();

			// 0 shows 先生 and every other value shows 女士; chooseSex writes back only 0 or 1.
			if (userSex == 0) {
				sexTextView.setText("先生");
				sexTextView.setCompoundDrawables(null, null,
						null, null);

			} else {
				sexTextView.setText("女士");
				sexTextView.setCompoundDrawables(null, null,
						null, null);

			}

		}

	}

	/** 提交修改 */
	private void submit() {

		// Trimmed; a blank name is left out of the request instead of being sent as empty.
		String userName = userNameTextView.getText().toString().trim();

		// 链接参数
		Userinfo user = getLoginCustomer(context);

		out = new ByteArrayOutputStream();

		if (null != bitmap) {
			// JPEG at quality 100, then Base64 with the DEFAULT flag, which wraps lines, so the
			// avatar is sent as text.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			byte[] encode = Base64.encode(out.toByteArray(), Base64.DEFAULT);
			String file = new String(encode);
			// 判空
			if (StringUtils.isNotBlank(file)) {
				params.put("headimg", file);
			}
		}

		// The endpoint is built by MyTools from the updateUser string resource.
		String url = MyTools.getRequestURL(getString(R.string.updateUser));

		params.put("userid", user.getId());
		params.put("sn", user.getSn());
		params.put("sex", userSex);

		if (StringUtils.isNotBlank(userName))
			params.put("username", userName);

		// The request is asynchronous, and submit returns before either callback runs.
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {

				// A blank reply falls through silently, with no stored update and no finish.
				String result = new String(response);
				// 判断返回接口
				if (StringUtils.isNotBlank(result)) {
					// 更新本地登录用户信息
					updateLoginInfo(result);

					Userinfo user = JSON.parseObject(result,
							Userinfo.class);

					Intent intent = new Intent();
					// bitmap is null when the avatar was not changed; the caller gets result code
					// 10 with the new name.
					intent.putExtra("bitmap", bitmap);
					intent.putExtra("name", user.getUsername());
					setResult(10, intent);

					finish();

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				T.showShort(context, "修改失败");
			}

		});

	}

	private void updateLoginInfo(String response) {

		JSONObject object = JSON.parseObject(response);

		// The stored user is replaced only if one already exists, so a logged-out state is not
		// turned into a login.
		if (SPUtils.contains(context, MyConstants.LOGIN_USER)) {

			SPUtils.remove(context, MyConstants.LOGIN_USER);
			SPUtils.put(context, MyConstants.LOGIN_USER, object);

		}
	}

	/** 获取本地登录用户 */
	public static Userinfo getLoginCustomer(
			Context context) {
		Userinfo customer = null;
		String loginUser = SPUtils.get(context).getString(MyConstants.LOGIN_USER,
				StringUtils.EMPTY);

		// Returns null when nothing is stored or the stored text is blank.
		if (StringUtils.isNotBlank(loginUser))
			customer = JSON.parseObject(loginUser,
					Userinfo.class);
		return customer;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled; the camera and gallery results are both sent on as
		// request 6.
		if (Activity.RESULT_OK == resultCode) {
			if (200 == requestCode) {
				Intent intent = MyTools.getImageIntent(fileUri);
				startActivityForResult(intent, 6);
			} else if (100 == requestCode) {

				uri = data.getData();
				if (uri == null) {
					T.showShort(context, "请选择系统相册的图片");
					return;
				}
				Intent intent = MyTools.getImageIntent(uri);
				startActivityForResult(intent, 6);

			}
			// Request 6 delivers the chosen image as a Bitmap in the "data" extra, which is shown
			// at once and kept for submit.
			if (requestCode == 6) {
				bitmap = (Bitmap) data.getParcelableExtra("data");
				headImageView.setImageBitmap(bitmap);
			}

		}
		// Result code 8 is checked whatever the requestCode, and it reports a successful password
		// change.
		if (8 == resultCode) {
			T.showShort(context, "密码修改成功");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_head_image:
			showPhotoDialog();
			break;
		case R.id.user_sex:
			chooseSex();
			break;
		case R.id.user_info_pwd:

			// Password change is refused for these login sources; otherwise the userId and sn read
			// in initData go to ModifyPwdActivity.
			if (loginFrom.equals("0") 
					|| loginFrom.equals("1")
					|| loginFrom.equals("2")) {
				T.showShort(context, "第三方登录的不可以修改密码哦");
				return;
			}

			Intent i = new Intent();
			i.setClass(getApplicationContext(), ModifyPwdActivity.class);
			i.putExtra("userId", userId);
			i.putExtra("sn", sn);
			// Request 8 pairs with the resultCode 8 check in onActivityResult.
			startActivityForResult(i, 8);
			break;
		case R.id.btn_submit_user_info:

			submit();
			break;

		}
	}

	private void chooseSex() {

		MyDialog.ShowDialog(context, "请选择性别", new String[] { "先生", "女士" },
				new MyDialog.DialogItemClickListener() {
					public void confirm(String result) {

						sexTextView.setText(result);
						// Only these two labels change userSex; any other result changes the text
						// but keeps the old value.
						if (result.equals("先生"))
							userSex = 0;
						if (result.equals("女士"))
							userSex = 1;
						sexTextView.setCompoundDrawables(null, null,
								null, null);

					}
				});
	}

}
