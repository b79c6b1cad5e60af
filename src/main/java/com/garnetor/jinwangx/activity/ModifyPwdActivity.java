/*
 * A screen that changes the user's password after verification with a code. onCreate reads userId
 * as an int extra and sn from the launching intent, and init binds the views. The get-code button
 * posts userid. The modify button validates both password fields and the code, then posts userid,
 * sn, an MD5 hash of the password and the code. A reply of "0" stores the saved user name together
 * with the new password, sets result 8 and finishes. Both requests write into one shared
 * RequestParams field, so keys put by an earlier request are still present when a later one is
 * sent.
 */
package com.garnetor.jinwangx.activity;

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
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MD5;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.TimeButton;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class ModifyPwdActivity extends BaseActivity implements  View.OnClickListener {
	private TextView tvTitle;
	private Context context;
	private InputMethodManager inputManager;
	private EditText login_edit_phone;
	private EditText modify_edit_pwd;
	private EditText modify_edit_pwdtwo;
	private EditText modify_edit_code;
	private Button user_to_modify;
	
	private ImageView clear_phone_edit;
	private ImageView lz_close_pwd;
	private ImageView lz_show_pwd;
	private ImageView lz_show_pwdtwo;
	private ImageView lz_close_pwdtwo;
	private ImageView register_login_pwd;
	private ImageView lz_login_pwd;
	private ImageView lz_login_phone;
	private TimeButton getcode;
	private int userId;
	private String sn;
	
	/**
	 * Shared by getCode and modify; putting the same key again replaces its value in the library's
	 * parameter map.
	 */
	RequestParams params = HttpUtil.getRequestParams();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		setNeedBackGesture(true);
		context = this;
		Intent intent=getIntent();
		// The launching intent must carry an extras bundle; getExtras() returns null without one,
		// and this line then throws.
		userId=intent.getExtras().getInt("userId");
		sn=intent.getStringExtra("sn");
		init();
	}

	private void init() {
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("修改密码");
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		modify_edit_pwd = (EditText) findViewById(R.id.modify_edit_pwd);
		modify_edit_pwd.setOnClickListener(this);
		modify_edit_pwdtwo = (EditText) findViewById(R.id.modify_edit_pwdtwo);
		modify_edit_pwdtwo.setOnClickListener(this);
		modify_edit_code = (EditText) findViewById(R.id.modify_edit_code);
		modify_edit_code.setOnClickListener(this);
		
		user_to_modify = (Button) findViewById(R.id.user_to_modify);
		user_to_modify.setOnClickListener(this);
		
		getcode=(TimeButton) findViewById(R.id.btn_getcode);
		getcode.setOnClickListener(this);
		
		lz_show_pwd = (ImageView) findViewById(R.id.register_show_pwd);
		lz_show_pwd.setOnClickListener(this);
		lz_close_pwd = (ImageView) findViewById(R.id.register_close_pwd);
		lz_close_pwd.setOnClickListener(this);
		lz_show_pwdtwo = (ImageView) findViewById(R.id.modify_show_pwdtwo);
		lz_show_pwdtwo.setOnClickListener(this);
		lz_close_pwdtwo = (ImageView) findViewById(R.id.modify_close_pwdtwo);
		lz_close_pwdtwo.setOnClickListener(this);
		
	}
	/**
	 *获取验证码 
	 */
	private void getCode(){
		// The response body is decoded with the platform default charset and read 500 ms later.
		// Only the two listed replies produce a toast; any other successful reply gives no
		// feedback.
		String serviceUrl = MyTools.getRequestURL(getString(R.string.getCode));
		params.put("userid",userId);
		HttpUtil.post(serviceUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, final byte[] data) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						String result=new String(data);
						if(result.equals("1006")){
							T.showShort(context, "发送短信验证码成功！");
						}else if(result.equals("1016")){
							T.showShort(context, "发送邮件验证码成功！");
						}
					}
				}, 500);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				T.showShort(getApplicationContext(), "请求失败");
			}
		});
	}
	/**
	 *修改密码
	 */
	private void modify(){
		// Checks run in order: first password, confirmation, code, then equality. The first
		// failure shows a toast and no request is sent. Values are trimmed, so " abc " and "abc"
		// match.
		String password = modify_edit_pwd.getText().toString().trim();
		if (StringUtils.isBlank(password)) {
			T.showShort(getApplicationContext(), "请输入密码");
		} else {
			String passwordtwo = modify_edit_pwdtwo.getText().toString().trim();
			if (StringUtils.isBlank(passwordtwo)) {
				T.showShort(getApplicationContext(), "请输入密码");
			} else {
				String code = modify_edit_code.getText().toString().trim();
				if (StringUtils.isBlank(code)) {
					T.showShort(getApplicationContext(), "请输入验证码");
				} else {
					if(!password.equals(passwordtwo)){
						T.showShort(getApplicationContext(), "抱歉,两次输入的密码不一致");
					}else{
						String serviceUrl = MyTools.getRequestURL(getString(R.string.updatePasword));
						params.put("userid",userId);
						params.put("sn",sn);
						// Only the MD5 hash is sent; the plain password stays local for the
						// saveUser call below.
						params.put("accpass",MD5.encrypt(password));
						params.put("checkcode",code);
						HttpUtil.post(serviceUrl, params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] data) {
								// The body is compared as exact text. Any reply not listed here
								// shows nothing and leaves the screen open.
								String result=new String(data);
								if(result.equals("1001")){
									T.showShort(context, "手机号输入有误！");
								}else if(result.equals("1008")){
									T.showShort(context, "密码不能为空！");
								}else if(result.equals("1009")){
									T.showShort(context, "短信验证码不能为空！");
								}else if(result.equals("1010")){
									T.showShort(context, "短信验证码错误！");
								}else if(result.equals("0")){
									// 只有账号登录能改密码，保存的自动登录账号就是这个账号
									Common.saveUser(context, Common.getUserInfoString(context, PersistenceKey.USER_NAME, ""), password);
									// Result code 8 tells the caller the change succeeded before
									// this screen closes.
									setResult(8);
									finish();
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								T.showShort(context, "修改密码失败！");
							}
						});
					}
				}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Activity onTouchEvent only sees touches that no child view consumed, so a tap on empty
		 // space hides the soft keyboard.
		 if (event.getAction() == MotionEvent.ACTION_DOWN) {  
			 if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {  
	                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	            }  
         }  
	      return super.onTouchEvent(event);  
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		// Each eye icon swaps visibility with its partner and switches the field's input type.
		// VISIBLE_PASSWORD shows the text, and VARIATION_PASSWORD masks it again.
		case R.id.register_close_pwd:
			lz_show_pwd.setVisibility(View.VISIBLE);
			lz_close_pwd.setVisibility(View.GONE);
			modify_edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case R.id.register_show_pwd:
			lz_close_pwd.setVisibility(View.VISIBLE);
			lz_show_pwd.setVisibility(View.GONE);
			modify_edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case R.id.modify_close_pwdtwo:
			lz_show_pwdtwo.setVisibility(View.VISIBLE);
			lz_close_pwdtwo.setVisibility(View.GONE);
			modify_edit_pwdtwo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case R.id.modify_show_pwdtwo:
			lz_close_pwdtwo.setVisibility(View.VISIBLE);
			lz_show_pwdtwo.setVisibility(View.GONE);
			modify_edit_pwdtwo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case R.id.btn_getcode:
			getCode();
			break;
		case R.id.user_to_modify:
			modify();
			break;
		case R.id.clear_phone_edit:
			login_edit_phone.setText("");
			break;
		default:
			break;
		}

	}

}
