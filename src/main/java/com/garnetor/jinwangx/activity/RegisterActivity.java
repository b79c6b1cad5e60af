/*
 * Drives a phone-number sign-up screen. The user types a phone number, a password and an SMS code,
 * asks for the code with the countdown button, then submits. Clicks on the clickable views all go
 * through one onClick switch, which calls getCode or register. Both post to URLs built from string
 * resources and share one RequestParams instance and one loading dialog. Each reply body is
 * matched against fixed code strings after a half-second delay. On the success code, the activity
 * hands the phone number and the typed password back to its caller and finishes.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MD5;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.TimeButton;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle;
	private EditText register_edit_phone;
	private EditText register_edit_pwd;
	private ImageView clear_phone_edit;
	private ImageView lz_register_phone;
	private ImageView lz_register_pwd;
	private ImageView lz_close_pwd;
	private ImageView lz_show_pwd;

	private EditText register_edit_code;
	private ImageView register_login_pwd;

	private Button user_to_register;
	private Context context;
	private InputMethodManager inputManager;
	private TimeButton getcode;

	// 小Loading弹出框
	TextView msg;
	/**
	 * Shared by both requests. msg is rewritten before each show and on each reply, and
	 * setCancelable(true) lets the user close the dialog with back while a request is still
	 * pending.
	 */
	private Dialog progressDialog = null;
	/**
	 * Created once per activity and reused by getCode and register, so keys put by an earlier
	 * request stay in it. For example, after getCode a later register post also carries "mobile".
	 * Putting the same key again replaces its old value.
	 */
	RequestParams params = HttpUtil.getRequestParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setNeedBackGesture(true);

		// Kept so the network callbacks can pass the activity to T.showShort. init must run after
		// setContentView because every findViewById reads the inflated layout.
		context = RegisterActivity.this;
		init();
	}

	// 初始化控件
	private void init() {
		// 标题
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("注册");

		inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// 小Loading弹出框
		progressDialog = new Dialog(RegisterActivity.this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// msg lives in the dialog's own layout, so it is looked up on the dialog rather than on
		// the activity.
		msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);

		register_edit_phone = (EditText) findViewById(R.id.register_edit_phone);
		register_edit_phone.setOnClickListener(this);

		register_edit_pwd = (EditText) findViewById(R.id.register_edit_pwd);
		register_edit_pwd.setOnClickListener(this);

		register_edit_code = (EditText) findViewById(R.id.register_edit_code);
		register_edit_code.setOnClickListener(this);

		// The sign-up button has the id user_to_login, which is why onClick sends
		// R.id.user_to_login to register().
		user_to_register = (Button) findViewById(R.id.user_to_login);
		user_to_register.setOnClickListener(this);

		clear_phone_edit = (ImageView) findViewById(R.id.clear_phone_edit);
		clear_phone_edit.setOnClickListener(this);

		lz_register_phone = (ImageView) findViewById(R.id.lz_register_phone);
		lz_register_pwd = (ImageView) findViewById(R.id.lz_register_pwd);

		getcode = (TimeButton) findViewById(R.id.btn_getcode);
		getcode.setOnClickListener(this);

		lz_show_pwd = (ImageView) findViewById(R.id.register_show_pwd);
		lz_show_pwd.setOnClickListener(this);

		lz_close_pwd = (ImageView) findViewById(R.id.register_close_pwd);
		lz_close_pwd.setOnClickListener(this);

		register_login_pwd = (ImageView) findViewById(R.id.register_login_pwd);

		// 手机号
		register_edit_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lz_register_phone.setImageResource(R.drawable.lz_phone);
				} else {
					lz_register_phone.setImageResource(R.drawable.lz_phone);
				}
			}
		});

		// 密码输入框
		register_edit_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lz_register_pwd.setImageResource(R.drawable.lz_pwd);
				} else {
					lz_register_pwd.setImageResource(R.drawable.lz_pwd);
				}
			}
		});

		// 验证码输入框
		register_edit_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					register_login_pwd.setImageResource(R.drawable.close_pwd);
				} else {
					register_login_pwd.setImageResource(R.drawable.show_pwd);
				}
			}
		});

	}

	// 获取验证码
	private void getCode() {
		// Only blankness is checked here. Any other wrong format is reported by the server through
		// its reply code.
		String phone = register_edit_phone.getText().toString().trim();
		if (StringUtils.isBlank(phone)) {
			T.showShort(getApplicationContext(), "手机号输入有误");
		} else {
			msg.setText("正在获取验证码...");
			progressDialog.show();
			String url = MyTools.getRequestURL(getString(R.string.getCheckCode));

			params.put("mobile", phone);

			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						final byte[] response) {
					// The reply is handled 500 ms later through a new Handler, so the loading
					// dialog stays up at least that long after the reply arrives.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							String result = new String(response);
							// Each check compares the whole body exactly. A body such as "1006\n",
							// or any code not listed here, matches nothing, so the dialog stays
							// open and no toast appears.
							if (result.equals("1003")) {
								msg.setText("手机号输入有误！");
								progressDialog.dismiss();
								T.showShort(context, "手机号输入有误！");
							} else if (result.equals("1004")) {
								msg.setText("手机号码已被注册！");
								progressDialog.dismiss();
								T.showShort(context, "手机号码已被注册！");
							} else if (result.equals("1006")) {
								msg.setText("短信验证码发送");
								progressDialog.dismiss();
								T.showShort(context, "短信验证码发送成功！");
							}

						}
					}, 500);
				}

				// Runs for transport errors and non-success statuses, and is handled at once,
				// without the delay used on success.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					msg.setText("验证码发送失败");
					progressDialog.dismiss();
					T.showShort(getApplicationContext(), "验证码发送失败");
				}
			});
		}
	}

	// 注册
	private void register() {

		final String phone = register_edit_phone.getText().toString().trim();
		if (StringUtils.isBlank(phone)) {
			T.showShort(getApplicationContext(), "请输入手机号");
		} else {
			// Each field is checked only after the one before it passes, so a click shows at most
			// one missing-field toast, in the order phone, password, code.
			final String password = register_edit_pwd.getText().toString().trim();
			// 密码
			if (StringUtils.isBlank(password)) {
				T.showShort(getApplicationContext(), "请输入密码");
			} else {
				// 验证码
				String code = register_edit_code.getText().toString().trim();
				if (StringUtils.isBlank(code)) {
					T.showShort(getApplicationContext(), "请输入验证码");
				} else {
					progressDialog.show();
					String url = MyTools
							.getRequestURL(getString(R.string.register));

					// Sign-ups from this screen always send registertype 0.
					params.put("registertype", 0);
					params.put("account", phone);
					// The request carries only the MD5.encrypt result of the trimmed password. The
					// trimmed plain text stays in the final local for the result intent.
					params.put("accpass", MD5.encrypt(password));
					params.put("checkcode", code);

					HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								final byte[] response) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									String result = new String(response);
									// Same exact-match rule as in getCode, and only 1011 closes
									// the screen.
									if (result.equals("1001")) {
										msg.setText("手机号已注册！");
										progressDialog.dismiss();
										T.showShort(context,
												"手机号已注册！");
									} else if (result.equals("1008")) {
										msg.setText("密码不能为空！");
										progressDialog.dismiss();
										T.showShort(context,
												"密码不能为空！");
									} else if (result.equals("1009")) {
										msg.setText("短信验证码不能为空！");
										progressDialog.dismiss();
										T.showShort(context,
												"短信验证码不能为空！");
									} else if (result.equals("1010")) {
										msg.setText("短信验证码错误！");
										progressDialog.dismiss();
										T.showShort(context,
												"短信验证码错误！");
									} else if (result.equals("1011")) {
										// The caller gets the phone number and the trimmed
										// password as extras. setResult has to come before finish
										// for the result to reach the caller.
										Intent intent = new Intent();
										intent.putExtra("phone", phone);
										intent.putExtra("password", password);
										setResult(MyConstants.REGISTER_SUCCESS, intent);
										finish();
									}
								}
							}, 500);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							msg.setText("注册失败！");
							T.showShort(context, "注册失败！");
							progressDialog.dismiss();
						}

					});
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Activity.onTouchEvent only sees touches that no view used, so tapping empty space hides
		// the keyboard when the finger goes down, while taps on the fields still reach them.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
				inputManager.hideSoftInputFromWindow(
						RegisterActivity.this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		// The superclass result is returned, so this method never marks the event as used by
		// itself.
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.user_to_login:// 注册按钮
			// 发送注册信息
			register();
			break;
		case R.id.clear_phone_edit:// 清除手机号按钮
			register_edit_phone.setText("");
			break;
		// After either click exactly one of lz_show_pwd and lz_close_pwd is visible, and the click
		// on register_show_pwd is the one that masks the text.
		case R.id.register_show_pwd:// 显示密码按钮
			lz_close_pwd.setVisibility(View.VISIBLE);
			lz_show_pwd.setVisibility(View.GONE);
			register_edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);// 设置性质，密码不可见
			break;
		case R.id.register_close_pwd:// 隐藏密码按钮
			lz_show_pwd.setVisibility(View.VISIBLE);
			lz_close_pwd.setVisibility(View.GONE);
			register_edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 设置性质，密码可见
			break;
		// With a blank phone field getCode only shows a toast and sends nothing.
		case R.id.btn_getcode:
			// 获取验证码
			getCode();
			break;
		default:
			break;
		}
	}
}
