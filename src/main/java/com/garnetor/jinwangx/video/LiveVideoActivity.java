/*
 * Opens the system video picker as soon as it starts and reads the chosen file fully into memory.
 * It then posts the file, Base64-encoded, with the user id, sn, live id and video content type to
 * the publishTeletext endpoint. The caller must supply serializable live and user extras. Every
 * outcome finishes the activity: cancel, read failure, a server reply or a network failure. It
 * sets no layout of its own.
 */
package com.garnetor.jinwangx.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.T;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;

/** Picks a video and posts it, Base64-encoded, to the "live" room's feed as content type SEND_VIDEO. */
public class LiveVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		// onActivityResult does not check request code 300. Any OK result is treated as the video
		// pick.
		startActivityForResult(intent, 300);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		LiveEntity live = (LiveEntity) getIntent().getSerializableExtra("live");
		// The launching intent must carry both extras, since their getters are called below
		// outside the try.
		Userinfo userinfo = (Userinfo) getIntent().getSerializableExtra("user");
		RequestParams params = HttpUtil.getRequestParams();
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// The whole video is buffered before encoding, so memory grows with file size.
			// Base64.DEFAULT also adds a line break every 76 output characters.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			params.put("content", new String(Base64.encode(out.toByteArray(), Base64.DEFAULT)));
		} catch (Exception e) {
			// Any failure to open or read the picked URI ends here, before any request is sent.
			T.showShort(this, "找不到视频");
			finish();
			return;
		}
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid", live.getId());
		params.put("contenttype", MyConstants.SEND_VIDEO);
		HttpUtil.post(MyTools.getRequestURL(getString(R.string.publishTeletext)), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				// The server replies with a plain code string: 0 means sent, 1202 means logged in
				// on another device, 1203 means not a reporter, and any other value counts as a
				// failed send.
				if (result.equals("0")) {
					T.showShort(LiveVideoActivity.this, "发送成功");
				} else if (result.equals("1202")) {
					T.showShort(LiveVideoActivity.this, "帐号已在其他设备登录，请重新登录！");
				} else if (result.equals("1203")) {
					T.showShort(LiveVideoActivity.this, "抱歉，您不是记者");
				} else {
					T.showShort(LiveVideoActivity.this, "发送失败");
				}
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				T.showShort(LiveVideoActivity.this, "请求失败");
				finish();
			}
		});
	}
}
