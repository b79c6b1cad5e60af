/*
 * Runs a password-recovery screen with two panels that share one progress dialog, created in
 * initView before any click can use it. Next sends text that StringUtil.isEmail accepts to a
 * background GET, whose JSON reply reaches emailHandler and, on success, swaps the email panel for
 * the password-and-code panel. Other text goes to forgotCheckCode, whose async post opens
 * ForgotPaswordActivity for the reply codes it recognises. Submit validates the fields, then sends
 * email, both passwords and the code in a second background GET whose reply reaches
 * passwordHandler, which closes the screen on success.
 */
package com.garnetor.jinwangx.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.StringUtil;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家: 找回密码
 */
@SuppressLint("HandlerLeak") public class FindPassword extends BaseActivity {
	/**
	 * 标题栏返回按钮
	 */
	private LinearLayout btnBack;

	/**
	 * 标题栏标题
	 */
	private TextView tvTitle;

	/**
	 * 下一步 / 提交按钮
	 */
	private Button btnNext;
	private Button btnSubmit;

	/**
	 * 输入邮箱界面
	 */
	private ScrollView svInputEmail;
	/**
	 * 邮箱
	 */
	private EditText etEmail;

	/**
	 * 输入密码和验证码界面
	 */
	private ScrollView svInputPassword;
	/**
	 * 密码
	 */
	private EditText etPassword;

	/**
	 * 重复密码
	 */
	private EditText etRePassword;

	/**
	 * 验证码
	 */
	private EditText etCode;

	/**
	 * TODO 通用框架
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();

	/**
	 * Cancelable, so the user can close it while a request is still running; the handlers and
	 * callbacks dismiss it again, and dismissing an already hidden dialog does nothing.
	 */
	private Dialog progressDialog = null;

	/**
	 * Receives getSendEmail's result on the thread that built the activity, because the
	 * no-argument Handler binds to that thread's Looper. 110 and 101 carry the server's Msg text
	 * in obj, while 120 carries no obj, so a fixed text is shown instead.
	 */
	Handler emailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {// 110 获取数据成功
				UIUtil.toastShow(FindPassword.this, msg.obj.toString());
				svInputEmail.setVisibility(View.GONE);
				svInputPassword.setVisibility(View.VISIBLE);
			} else if (120 == msg.what) {// 120 获取数据为空或解析失败
				UIUtil.toastShow(FindPassword.this, "返回内容解析失败");
			} else if (101 == msg.what) {// 101 获取数据失败
				UIUtil.toastShow(FindPassword.this, msg.obj.toString());
			}
			// Runs after every branch, including unknown codes, so the dialog shown by sendEmail
			// closes whatever the reply was.
			progressDialog.dismiss();
		}
	};

	/**
	 * Handles replies from getSendPassword with the same 110, 120 and 101 codes. Success closes
	 * this screen instead of switching panels.
	 */
	Handler passwordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {// 110 获取数据成功
				UIUtil.toastShow(FindPassword.this, msg.obj.toString());
				finish();
			} else if (120 == msg.what) {// 120 获取数据为空或解析失败
				UIUtil.toastShow(FindPassword.this, "返回内容解析失败");
			} else if (101 == msg.what) {// 101 获取数据失败
				UIUtil.toastShow(FindPassword.this, msg.obj.toString());
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * Shared by both buttons and dispatched by view id.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.findPassword_btnNext:
					// 邮箱在本页收验证码、设新密码；手机号或账号到下一页
					if (StringUtil.isEmail(etEmail.getText().toString())) {
						// For example, text accepted by isEmail stays on this screen. Anything
						// else, including blank input, goes to forgotCheckCode, which handles the
						// blank case itself.
						sendEmail();
					} else {
						forgotCheckCode();
					}
					break;
				case R.id.findPassword_btnSubmit:
					// isPasswordOK already shows the reason on failure, so nothing else happens
					// here.
					if (isPasswordOK()) {
						sendPassword();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initTitleBar and initView, because both look views up
		// with findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		setNeedBackGesture(true);
		PushAgent.getInstance(this).onAppStart();
		initTitleBar();
		initView();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("密码找回");
	}

	private void initView() {
		btnNext = (Button) findViewById(R.id.findPassword_btnNext);
		btnNext.setOnClickListener(viewClick);
		svInputEmail = (ScrollView) findViewById(R.id.findPassword_svInputEmail);
		etEmail = (EditText) findViewById(R.id.findPassword_etEmail);
		svInputPassword = (ScrollView) findViewById(R.id.findPassword_svInputPassword);
		etPassword = (EditText) findViewById(R.id.findPassword_etPassword);
		etRePassword = (EditText) findViewById(R.id.findPassword_etRePassword);
		etCode = (EditText) findViewById(R.id.findPassword_etCode);
		btnSubmit = (Button) findViewById(R.id.findPassword_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);

		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
	}

	// //////////////////////////发送邮件/////////////////////
	private void sendEmail() {
		// Shown on the main thread before the worker starts; emailHandler dismisses it when the
		// reply arrives.
		progressDialog.show();
		TaskUtil.submit(new sendEmailThread());
	}

	/**
	 * A Runnable wrapper that lets TaskUtil run the blocking GET off the main thread.
	 */
	class sendEmailThread implements Runnable {
		public void run() {
			getSendEmail();
		}
	}


	/**
	 * Sends the trimmed account text; blank or space-only input only shows a toast, and no request
	 * or dialog follows.
	 */
	private void forgotCheckCode(){
		String account = etEmail.getText().toString().trim();
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.forgotCheckCode));
		if (StringUtils.isBlank(account)){
			T.showShort(getApplicationContext(),"请输入手机号或邮箱");
		}else {
			params.put("account",account);
			progressDialog.show();
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				// A field of the anonymous callback, reused by whichever success branch fires.
				Intent intent = new Intent();
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
					// The reply body is compared as a plain code string, not parsed as JSON.
					String result = new String(bytes);
					// Only the strings 1001, 1006 and 1016 are matched. 1006 and 1016 both put the
					// account under the "phone" extra, even when it is an email, then close this
					// screen.
					if (result.equals("1001")){
						T.showShort(FindPassword.this,"帐号不存在！");
						progressDialog.dismiss();
					}else if (result.equals("1006")){
						T.showShort(FindPassword.this,"验证码已经发送你的手机！");
						progressDialog.dismiss();
						intent.setClass(FindPassword.this,ForgotPaswordActivity.class);
						intent.putExtra("phone",account);
						startActivity(intent);
						finish();
					}else if (result.equals("1016")){
						T.showShort(FindPassword.this,"验证码已经发送你的邮箱！");
						progressDialog.dismiss();
						intent.setClass(FindPassword.this,ForgotPaswordActivity.class);
						intent.putExtra("phone",account);
						startActivity(intent);
						finish();
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					// Any HTTP failure is reported as a failed code send, whatever the status.
					T.showShort(FindPassword.this,"验证码发送失败！");
					progressDialog.dismiss();
				}
			});
		}
	}


	/**
	 * Runs on a TaskUtil worker thread, so results reach the UI only through emailHandler. A
	 * missing or non-numeric ErrCode or Msg throws JSONException and is reported as 120.
	 */
	private void getSendEmail() {
		// Fills the get_forget_password template with the raw email text through ApiUtil.formatUrl
		// and blocks this worker thread until the reply arrives.
		String response = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(FindPassword.this, R.string.get_forget_password, etEmail.getText().toString()),
				FindPassword.this);

		// A null or empty reply is treated the same as unparsable JSON and sent as 120.
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				// For example, {"ErrCode":0,"Msg":"ok"} sends 110 with "ok";
				// {"ErrCode":3,"Msg":"x"} sends 101, and the toast reads "x".
				if (jsonObject.getInt("ErrCode") == 0) {
					Message m = emailHandler.obtainMessage(110, jsonObject.getString("Msg"));
					emailHandler.sendMessage(m);
				} else {
					Message m = emailHandler.obtainMessage(101, jsonObject.getString("Msg"));
					emailHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				// Sent without obj, which is why emailHandler shows a fixed text for 120.
				Message m = emailHandler.obtainMessage(120);
				emailHandler.sendMessage(m);
				e.printStackTrace();
			}

		} else {
			Message m = emailHandler.obtainMessage(120);
			emailHandler.sendMessage(m);
		}
	}

	/**
	 * Checks only the email field, showing a toast and returning false when isEmail rejects it.
	 */
	private boolean isOK() {
		boolean isTrue = true;
		if (!StringUtil.isEmail(etEmail.getText().toString())) {
			UIUtil.toastShow(this, "请输入注册时用的邮箱");
			isTrue = false;
		}
		return isTrue;
	}

	// //////////////////////////提交密码/////////////////////
	private void sendPassword() {
		// The dialog is shown before submission; passwordHandler dismisses it.
		progressDialog.show();
		TaskUtil.submit(new sendPasswordThread());
	}

	class sendPasswordThread implements Runnable {
		public void run() {
			getSendPassword();
		}
	}

	private void getSendPassword() {
		// The template receives email, password, repeated password and code in that order, and the
		// reply is handled like getSendEmail's but routed to passwordHandler.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(FindPassword.this,
				R.string.get_submit_password, etEmail.getText().toString(), etPassword.getText().toString(),
				etRePassword.getText().toString(), etCode.getText().toString()), FindPassword.this);

		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.getInt("ErrCode") == 0) {
					Message m = passwordHandler.obtainMessage(110, jsonObject.getString("Msg"));
					passwordHandler.sendMessage(m);
				} else {
					Message m = passwordHandler.obtainMessage(101, jsonObject.getString("Msg"));
					passwordHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				Message m = passwordHandler.obtainMessage(120);
				passwordHandler.sendMessage(m);
				e.printStackTrace();
			}

		} else {
			Message m = passwordHandler.obtainMessage(120);
			passwordHandler.sendMessage(m);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast. The blank checks
	 * use trimSpace, but the length and match checks use the raw text. For example, "12345" fails
	 * the length check (5 < 6), while "123456" entered twice passes once a code is filled in.
	 */
	private boolean isPasswordOK() {
		boolean isTrue = true;

		if (StringUtil.trimSpace(etPassword.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请设置密码");
			isTrue = false;
		} else if (StringUtil.trimSpace(etRePassword.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请再输一次密码");
			isTrue = false;
		} else if (etPassword.getText().toString().length() < 6 || etRePassword.getText().toString().length() < 6) {
			UIUtil.toastShow(this, "密码必须大于5位");
			isTrue = false;
		} else if (!etPassword.getText().toString().equals(etRePassword.getText().toString())) {
			UIUtil.toastShow(this, "两次输入的密码不一致");
			isTrue = false;
		} else if (StringUtil.trimSpace(etCode.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请填写验证码");
			isTrue = false;
		}
		return isTrue;
	}
}
