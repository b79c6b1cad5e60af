/*
 * Resets an account password in two server calls for the phone number the starting screen passes
 * in the "phone" extra. Tapping the TimeButton posts that number to the check-code URL. Tapping
 * the submit button posts the number, the MD5 of the new password and the typed code to the reset
 * URL. Both replies are plain-text codes that become toasts half a second later. A "0" reply to
 * the reset saves the new password when the number matches the stored user name, then closes the
 * screen. The two requests share one RequestParams field, and two icons toggle whether the
 * password field is masked.
 */
package com.garnetor.jinwangx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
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
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MD5;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.TimeButton;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 找回密码窗口
 * 
 */
public class ForgotPaswordActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private EditText login_edit_phone;
	private EditText forgot_edit_pwd;
	private EditText forgot_edit_code;
	private Button user_to_forgot;
	private ImageView lz_show_pwd;
	private ImageView lz_close_pwd;
	private ImageView lz_login_phone;
	private ImageView lz_forgot_pwd;
	private ImageView forgot_login_pwd;
	private ImageView clear_phone_edit;
	private InputMethodManager inputManager;
	private TextView tvTitle;
	private TimeButton getcode;

	/**
	 * Created once per activity and filled by both getCode and forgotpwd, so a reset request still
	 * carries the "mobile" key left by an earlier code request; put replaces the value of a key
	 * that is already present.
	 */
	RequestParams params = HttpUtil.getRequestParams();
	/**
	 * Set only in init from the intent extras and used as the target number of both requests.
	 */
	String phone;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pasword);
		setNeedBackGesture(true);
		// Kept so the network callbacks and the delayed runnables can show toasts against this
		// activity.
		context = this;
		init();

	}

	private void init() {
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("找回密码");

		inputManager = (InputMethodManager) this
				.getSystemService(this.INPUT_METHOD_SERVICE);

		forgot_edit_pwd = (EditText) findViewById(R.id.forgot_edit_pwd);
		forgot_edit_pwd.setOnClickListener(this);

		forgot_edit_code = (EditText) findViewById(R.id.forgot_edit_code);
		forgot_edit_code.setOnClickListener(this);

		user_to_forgot = (Button) findViewById(R.id.user_to_forgot);
		user_to_forgot.setOnClickListener(this);

		lz_forgot_pwd = (ImageView) findViewById(R.id.lz_forgot_pwd);
		lz_show_pwd = (ImageView) findViewById(R.id.forgot_show_pwd);
		lz_show_pwd.setOnClickListener(this);
		lz_close_pwd = (ImageView) findViewById(R.id.forgot_close_pwd);
		lz_close_pwd.setOnClickListener(this);
		forgot_login_pwd = (ImageView) findViewById(R.id.forgot_login_pwd);
		getcode = (TimeButton) findViewById(R.id.btn_getcode);
		getcode.setOnClickListener(this);

		forgot_edit_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lz_forgot_pwd.setImageResource(R.drawable.lz_pwd);
				} else {
					lz_forgot_pwd.setImageResource(R.drawable.lz_pwd);
				}
			}
		});

		// Swaps the forgot_login_pwd icon between the close_pwd and show_pwd drawables as the code
		// field gains and loses focus.
		forgot_edit_code
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							forgot_login_pwd
									.setImageResource(R.drawable.close_pwd);
						} else {
							forgot_login_pwd
									.setImageResource(R.drawable.show_pwd);
						}
					}
				});

		Intent intent = getIntent();
		// getExtras returns null when the intent has no extras, so this screen must be started
		// with extras or the next line throws NullPointerException; a missing "phone" key just
		// leaves phone null, which getCode rejects.
		Bundle extras = intent.getExtras();
		phone = extras.getString("phone");
	}

	private void getCode() {
		String phone = this.phone; // 上一页填写的手机号或邮箱

		// isBlank treats null, empty and whitespace-only text alike, so none of them reach the
		// network; no format check is made here.
		if (StringUtils.isBlank(phone)) {
			T.showShort(getApplicationContext(), "手机号输入有误");
		} else {
			String url = MyTools.getRequestURL(getString(R.string.forgotCheckCode));
			params.put("mobile", phone);

			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					// The reply is handled 500 ms later through a Handler created on the thread
					// running onSuccess; only the exact codes listed produce a toast, and any
					// other body shows nothing.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							String result = new String(response);
							if (result.equals("1003")) {
								T.showShort(context, "手机号输入有误！");
							} else if (result.equals("1004")) {
								T.showShort(context, "手机号码已被注册！");
							} else if (result.equals("1006")) {
								T.showShort(context, "短信验证码发送成功！");
							}
						}
					}, 500);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					T.showShort(getApplicationContext(), "请求失败");
				}
			});
		}
	}

	public static boolean isMobileNO(String mobiles) {
		// matches() needs the whole string to fit, so "13812345678" (11 digits) passes while
		// "138123456789" or "12812345678" fails; null or empty returns false before matching.
		String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	private void forgotpwd() {
		final String password = forgot_edit_pwd.getText().toString().trim();

		// Checks run in order, new password then code, each trimmed; only the first blank one is
		// toasted and nothing is sent.
		if (StringUtils.isBlank(password))
			T.showShort(getApplicationContext(), "请输入新密码");
		else {
			final String code = forgot_edit_code.getText().toString().trim();
			if (StringUtils.isBlank(code))
				T.showShort(getApplicationContext(), "请输入验证码");
			else {
				/**
				 * 向服务器提交找回密码请求
				 */

				String url = MyTools.getRequestURL(getString(R.string.forgotPassCom));
				params.put("account", phone);
				// Only the MD5 of the trimmed password goes to the server; the plain value stays
				// in the final local for saving on success.
				params.put("accpass", MD5.encrypt(password));
				params.put("checkcode", code);

				HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								String result = new String(response);
								if (result.equals("1007")) {
									T.showShort(context, "手机号或邮箱输入有误！");
								} else if (result.equals("1008")) {
									T.showShort(context, "密码不能为空！");
								} else if (result.equals("1009")) {
									T.showShort(context, "短信验证码不能为空！");
								} else if (result.equals("1010")) {
									T.showShort(context, "短信验证码错误！");
								} else if (result.equals("1001")) {
									T.showShort(context, "手机号码未注册");
								} else if (result.equals("0")) {
									// The saved credentials are replaced only when the reset
									// number equals the stored user name, so resetting another
									// account leaves the saved login as it was.
									if (phone.equals(Common.getUserInfoString(context, PersistenceKey.USER_NAME, "")))
										Common.saveUser(context, phone, password);
									T.showShort(context,
											"密码找回成功，请妥善保管好您的密码！");
									// Finishing happens only on the "0" code; every other reply
									// leaves the screen open for another try.
									ForgotPaswordActivity.this.finish();
								}
							}
						}, 500);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						T.showShort(context, "密码找回失败！");
					}
				});
			}
		}
	}

	// 点击空白处时，隐藏掉键盘
	public boolean onTouchEvent(MotionEvent event) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// getCurrentFocus is null when no view holds focus and the token is null for a
			// detached view, so both are checked before hiding the keyboard; this method only
			// receives touches that no child view consumed.
			if (ForgotPaswordActivity.this.getCurrentFocus() != null) {
				if (ForgotPaswordActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					inputManager
							.hideSoftInputFromWindow(
									ForgotPaswordActivity.this
											.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each eye icon is visible only while it is the one to tap next: tapping close unmasks the
		// text with the visible-password variation, tapping show masks it again.
		case R.id.forgot_close_pwd:
			lz_show_pwd.setVisibility(View.VISIBLE);
			lz_close_pwd.setVisibility(View.GONE);
			forgot_edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;

		case R.id.forgot_show_pwd:
			lz_close_pwd.setVisibility(View.VISIBLE);
			lz_show_pwd.setVisibility(View.GONE);
			forgot_edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case R.id.btn_getcode:
			getCode();
			break;
		case R.id.user_to_forgot:
			forgotpwd();
			break;
		default:
			break;
		}
	}

}
