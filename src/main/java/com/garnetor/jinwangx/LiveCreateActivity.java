/*
 * Lets a logged-in user create a live event from a title, a description and an optional cover
 * image, then posts them to the server. onCreate binds the views and loads the stored user.
 * Tapping the image opens a source dialog. Its gallery result (request 100) or camera result
 * (request 200) goes to the intent from MyTools.getImageIntent (request 6), and the bitmap that
 * comes back becomes the Base64 cover. Submit builds the POST from userinfo, the fields and
 * coverBase64, and the reply code decides between a message, a forced re-login or closing the
 * screen.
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
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.PhoneDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 创建直播
 * 
 * @ClassName: LiveCreateActivity
 */
public class LiveCreateActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	/** 返回 */
	private LinearLayout btnBack;
	/** 提交 */
	private Button btnSubmit;
	/** 磁盘缓存目录 */
	private File cacheDir;
	private TextView tvTitle, tvLocation;
	private SharedPreferences sharedPreferences;
	private EditText etTitle, etContent;
	private ImageView gvImg;
	private Userinfo userinfo;
	Uri uri;
	/**
	 * Set only when a request-6 result carries a bitmap, and kept until the next such result
	 * replaces it.
	 */
	String coverBase64;
	private Bitmap bitmap;
	/**
	 * One buffer reused for every picked image; onActivityResult resets it before each
	 * compression.
	 */
	private ByteArrayOutputStream out;
	/**
	 * The only type for which getOutputMediaFile builds a file; any other value yields null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_create);

		initTitleBar();
		getLoginUser();
	}

	private void initTitleBar() {
		context = this;
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.titleBar_btnRight);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setText("提交");
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("创建直播");
		etTitle = (EditText) findViewById(R.id.live_etTitle);
		etContent = (EditText) findViewById(R.id.live_etContent);
		gvImg = (ImageView) findViewById(R.id.live_gvImg);
		gvImg.setOnClickListener(this);
		// 得到缓存目录
		cacheDir = getCacheDir();
		out = new ByteArrayOutputStream();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_gvImg:
			ShowDialog();
			break;
		case R.id.titleBar_btnRight:// title提交
			SendLive();
			break;
		case R.id.titleBar_btnBack:// title后退
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 得到当前用户信息
	 */
	private void getLoginUser() {
		sharedPreferences = SPUtils.get(context);
		// 得到用户信息
		String loginUser = sharedPreferences.getString("loginUser", "");
		// A blank stored string leaves userinfo as it was, which is null if nothing was loaded
		// before.
		if (StringUtils.isNotBlank(loginUser)) {
			userinfo = JSON.parseObject(loginUser, Userinfo.class);
		}
	}

	/**
	 * 创建直播
	 */
	private void SendLive() {
		// The title is trimmed, so a title of only spaces counts as blank and stops before any
		// request is sent.
		String Title = etTitle.getText().toString().trim();
		String Content = etContent.getText().toString().trim();
		String url = MyTools.getRequestURL("/app/live/createTeletext");
		RequestParams params = HttpUtil.getRequestParams();
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		if (StringUtils.isNotBlank(Title)) {
			params.put("title", Title);
		} else {
			T.showShort(context, "标题不能为空");
			return;
		}
		// The cover goes out only after an image has been picked and encoded; otherwise the
		// request has no livebg.
		if (bitmap != null && StringUtils.isNotBlank(coverBase64)) {
			params.put("livebg", coverBase64);
		}
		params.put("desc", Content);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The whole body is compared as a code string; a body matching none of the codes
				// below shows nothing and leaves the screen open.
				String result = new String(responseBody);
				if (result.equals("1202")) {
					T.showShort(context, "帐号已在其他设备登录，请重新登录！");
					// For 1202, isLogin clears the local login and opens the login screen.
					isLogin();
				} else if (result.equals("1001")) {
					T.showShort(context, "帐号不存在！");
				} else if (result.equals("1102")) {
					T.showShort(context, "帐号已锁定！");
				} else if (result.equals("1203")) {
					T.showShort(context, "不是记者，不能创建直播");
				} else if (result.equals("0")) {
					T.showShort(context, "提交成功");
					LiveCreateActivity.this.finish();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Every failed request ends here with one generic message, and nothing is retried.
				T.showShort(context, "申请失败！");
			}
		});

	}

	/**
	 * 弹出选择封面来源的对话框
	 * 
	 */
	private void ShowDialog() {
		PhoneDialog.showPhotoDialog(context, "上传封面", new int[] {
				R.drawable.conversation_options_secretfile,
				R.drawable.conversation_options_camera }, new String[] { "相册",
				"拍照" }, new PhoneDialog.MyDialogItemOnClick() {

			@Override
			public void itemSelect(String itemSelect) {
				// The choice is identified by its label text, so these strings must match the ones
				// passed to the dialog above.
				if (itemSelect.equals("相册")) {// 相册的判断
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, 100);
				}
				if (itemSelect.equals("拍照")) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// fileUri is kept in a field because onActivityResult reads it back for
					// request 200.
					fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // 创建一个用来保存照片的文件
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

	/** 保存图片的URI */
	private Uri fileUri;

	/** 创建一个用来保存图片的文件Uri */
	private static Uri getOutputMediaFileUri(int type) {
		// Returns null when no file could be made, and the camera branch then shows an error
		// instead of launching.
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/** 创建一个用来保存图片的文件 */
	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = null;
		try {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"myCameraApp");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 如果我的“myCameraApp”目录不存在就创建这个目录
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// 创建一个本地媒体文件并且为它命名
		File mediaFile = null;
		String uuid = UUID.randomUUID().toString();
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(MyTools.getPhotoName(
					mediaStorageDir.getPath(), uuid));
		}

		return mediaFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled results are ignored, so a cover chosen earlier stays in place.
		if (Activity.RESULT_OK == resultCode) {// 结果码
			if (200 == requestCode) {
				// The photo is read from fileUri, set before the camera started, not from data.
				Intent intent = MyTools.getImageIntent(fileUri);
				startActivityForResult(intent, 6);
			} else if (100 == requestCode) {
				// The gallery result carries the chosen image's Uri in data; a null Uri stops the
				// chain before request 6.
				uri = data.getData();
				if (uri == null) {
					T.showShort(context, "请选择系统相册的图片");
				} else {
					Intent intent = MyTools.getImageIntent(uri);
					startActivityForResult(intent, 6);
				}
			}
			// The bitmap comes from the "data" extra. It is compressed to JPEG at quality 80 and
			// Base64-encoded with DEFAULT flags, which wrap lines. The result is stored in coverBase64
			// and sent as livebg.
			if (requestCode == 6) {
				bitmap = (Bitmap) data.getParcelableExtra("data");
				gvImg.setImageBitmap(bitmap);
				if (bitmap != null) {
					// Without the reset, bytes of an earlier image would stay in the shared buffer
					// ahead of the new JPEG.
					out.reset();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					byte[] bytes = Base64.encode(out.toByteArray(), Base64.DEFAULT);
					coverBase64 = new String(bytes);
				} else {
					T.showShort(context, "找不到图片");
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes userinfo when the user comes back from another screen, such as
		// the login screen started by isLogin.
		sharedPreferences = SPUtils.get(context);
		// 得到用户信息
		String loginUser = sharedPreferences.getString("loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {
			userinfo = JSON.parseObject(loginUser, Userinfo.class);
		}
	}

	private void isLogin() {
		// With no stored login only a message appears; otherwise the session is cleared with the
		// cache directory and the login screen starts.
		if (MyTools.isLogin(context)) {
			MyTools.logout(context, cacheDir);
			// 清除后台状态
			MyApplication.isEsc = true;
			// 进入登录界面
			Intent intent = new Intent(context, Login.class);
			startActivityForResult(intent, 7);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			T.showShort(context, "您还没有登录喔");
		}
	}
}
