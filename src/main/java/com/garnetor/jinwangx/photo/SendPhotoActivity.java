/*
 * Shows the picture at the file path passed in the starting intent and posts it to the
 * publishTeletext endpoint, with the live room and user taken from the same intent. onCreate runs
 * initData, initView and the encoder in sequence, so the Base64 string is ready before the send
 * button can be tapped. sendPhoto posts asynchronously behind a progress dialog and maps the
 * server's plain-text reply codes to toasts, closing the screen on "0". A "1202" reply logs the
 * user out and opens Login, and onResume then reloads userinfo from shared preferences so a later
 * send uses the new account.
 */
package com.garnetor.jinwangx.photo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.SystemBarTintManager;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.TaskUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * Previews the image at the "path" extra and posts it to a live room as content type SEND_PHOTO,
 * JPEG-compressed and Base64-encoded.
 */
public class SendPhotoActivity extends Activity implements OnClickListener {
	/**
	 * File path of the picture from the "path" extra; BitmapFactory decodes it in initView.
	 */
	private String path;
	private Button btn_send;
	private TextView tv_back;
	private ImageView iv_photo;
	private Bitmap bitmap;
	/**
	 * Base64 text of the JPEG bytes; it stays null when the file could not be decoded, and
	 * sendPhoto treats that as blank.
	 */
	String photoBase64;
	private SharedPreferences sharedPreferences;
	Context context;
	/**
	 * Created in initView and filled once by getThread; writing to it a second time would append
	 * another JPEG to the same buffer.
	 */
	private ByteArrayOutputStream out;
	private File cacheDir;
	int userid;
	/**
	 * Room id read once from the "live" extra; unlike userinfo, it is not refreshed in onResume.
	 */
	int liveid;
	private Userinfo userinfo;
	private LiveEntity live;
	private Dialog progressDialog = null;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions listoptions = Options.getListOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_photo);
		// FLAG_TRANSLUCENT_STATUS exists from KitKat on, so the tinted status bar is only set up
		// there.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.bar);//通知栏所需颜色
        }
		context = this;
		// Order matters. initData supplies path and ids, initView decodes the bitmap, and only
		// then can the encoder run. Missing "live" or "user" extras throw here.
		initData();
		initView();
		getPhotoBitmap();
		
	
	}
	/**
	 * Sets or clears only the translucent-status bit in the window flags and writes the attributes
	 * back, so other flags keep their values.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

	private void initView() {
		// Built here but shown only by sendPhoto; because it is cancelable, back can dismiss it
		// while a post is still running.
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在提交");

		btn_send = (Button) findViewById(R.id.selected_photo_btn);
		btn_send.setOnClickListener(this);
		tv_back = (TextView) findViewById(R.id.back);
		tv_back.setOnClickListener(this);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		// decodeFile gives null for a file it cannot decode, which both the branch below and the
		// encoder check.
		bitmap = BitmapFactory.decodeFile(path);
		sharedPreferences = SPUtils.get(context);
		out = new ByteArrayOutputStream();
		if (bitmap != null) {
			iv_photo.setImageBitmap(bitmap);
		} else {
			T.showShort(context, "bitmap是空的");
		}

	}

	private void initData() {
		// Kept only for MyTools.logout in isLogin.
		cacheDir = context.getCacheDir();
		Intent intent = this.getIntent();
		path = intent.getStringExtra("path");
		live = (LiveEntity) intent.getSerializableExtra("live");
		userinfo = (Userinfo) intent.getSerializableExtra("user");
		userid = userinfo.getId();
		liveid = live.getId();

	}

	private void getPhotoBitmap() {
		// Encoded before the send button can be tapped, so the post always carries it.
		new getThread().run();

	}

	// 后台将图片压缩为JPEG并进行Base64编码
	class getThread implements Runnable {

		@Override
		public void run() {

			Message msg = new Message();
			msg.what = 1;
			if (bitmap != null) {
				// Quality 40 on the 0-100 JPEG scale shrinks the upload; this runs on the calling
				// thread, since getPhotoBitmap calls run() directly.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
				// Base64.DEFAULT wraps the output with a line break every 76 characters, so
				// photoBase64 holds multi-line text.
				byte[] encode = Base64.encode(out.toByteArray(),
						Base64.DEFAULT);
				photoBase64 = new String(encode);

			} else {
				T.showShort(context, "找不到图片");
			}

		}

	}

	private void sendPhoto() {
		RequestParams params = HttpUtil.getRequestParams();
		progressDialog.show();
		String url = MyTools.getRequestURL(getString(R.string.publishTeletext));
		// The id and sn come from userinfo rather than the userid field, so an account reloaded in
		// onResume is the one that gets sent.
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid", liveid);
		params.put("contenttype", MyConstants.SEND_PHOTO);
		// With a blank photoBase64 (no bitmap) the post goes without content.
		if (StringUtils.isNotBlank(photoBase64)) {
			params.put("content", photoBase64);
		}
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// The body is a bare status code: "0" means success, and each other listed code
				// gets its own message.
				String result = new String(response);
				if (StringUtils.isNotBlank(result)) {
					// "1202" means the session was taken by another device, so isLogin forces a
					// fresh login.
					if (result.equals("1202")) {
						progressDialog.dismiss();
						T.showShort(context, "帐号已在其他设备登录，请重新登录！");
						isLogin();
					} else if (result.equals("1001")) {
						progressDialog.dismiss();
						T.showShort(context, "帐号不存在！");
					} else if (result.equals("1102")) {
						progressDialog.dismiss();
						T.showShort(context, "帐号已锁定！");
					} else if (result.equals("1203")) {
						progressDialog.dismiss();
						T.showShort(context, "抱歉，您不是记者");
					} else if (result.equals("6002")) {
						progressDialog.dismiss();
						T.showShort(context, "内容不存在！");
					} else if (result.equals("6003")) {
						progressDialog.dismiss();
						T.showShort(context, "直播间不存在");
					} else if (result.equals("0")) {
						progressDialog.dismiss();
						finish();
						T.showShort(context, "发送成功");
					}
				} else {
					// An empty body counts as a failed send.
					progressDialog.dismiss();
					T.showShort(context, "发送失败");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Network errors and non-2xx statuses land here; they only dismiss the dialog and
				// show a generic toast.
				progressDialog.dismiss();
				T.showShort(context, "请求失败");
			}

		});

	}

	/**
	 * Only a user who is still logged in is logged out and sent to Login with request code 7;
	 * otherwise just a toast appears.
	 */
	private void isLogin() {

		if (MyTools.isLogin(context)) {
			MyTools.logout(context, cacheDir);
			MyApplication.isEsc = true;
			Intent intent = new Intent(context, Login.class);
			startActivityForResult(intent, 7);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

		} else {
			T.showShort(context, "您还没有登录喔");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		sharedPreferences = SPUtils.get(context);
		// Reads the user saved as JSON under "loginUser"; a blank value keeps the userinfo from
		// the intent.
		String loginUser = sharedPreferences.getString("loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {
			userinfo = JSON.parseObject(loginUser, Userinfo.class);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selected_photo_btn:
			sendPhoto();
			break;
		case R.id.back:
			finish();
		default:
			break;
		}

	}

}
