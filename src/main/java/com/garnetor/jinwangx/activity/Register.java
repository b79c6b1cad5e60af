/*
 * Runs the account sign-up form: the user enters an account, the password twice, an email and a
 * phone number, picks a gender, and the register button checks the input with isOK. Input that
 * passes is copied into the shared Common.USER object by setUser, the progress dialog is shown,
 * and registerThread is handed to TaskUtil.submit; its run calls postRegister. postRegister posts
 * the form built by getPostParameters and reports the outcome to handler as code 110 (success),
 * 101 (server text) or 120 (empty or null reply). handler shows a toast, dismisses the dialog and,
 * on success, closes the screen. The gender buttons write straight into Common.USER, so a gender
 * must be picked before isOK passes.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.StringUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Register extends Activity {

	private TextView tvTitle;
	private LinearLayout btnBack;
	private ReqBakColation reqBakColation = new ReqBakColation();
	private EditText etUserName, etPwd, etRePwd, etEmail, etPhone;
	private Button btnMale, btnFemale, btnRegister;
	/**
	 * Built once in initView and reused: register shows it, and handler dismisses it for every
	 * message it receives.
	 */
	private Dialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

		PushAgent.getInstance(this).onAppStart();
        initTitleBar();
        initView();
    }
    private void initTitleBar(){
    	btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
    	btnBack.setOnClickListener(viewClick);
    	tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
    	tvTitle.setText("账号注册");
    }
    private void initView(){
    	etUserName = (EditText)findViewById(R.id.register_etUserName);
    	etPwd = (EditText)findViewById(R.id.register_etPwd);
    	etRePwd = (EditText)findViewById(R.id.register_etRePwd);
    	etEmail = (EditText)findViewById(R.id.register_etEmail);
    	etPhone = (EditText)findViewById(R.id.register_etPhone);
    	btnMale = (Button)findViewById(R.id.register_btnMale);
    	btnMale.setOnClickListener(viewClick);
    	btnFemale = (Button)findViewById(R.id.register_btnFemale);
    	btnFemale.setOnClickListener(viewClick);
    	btnRegister = (Button)findViewById(R.id.register_btnRegister);
    	btnRegister.setOnClickListener(viewClick);
    	progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在注册...");
    }
    /**
     * One listener serves back, both gender buttons and register; gender is stored as "0" for male
     * and "1" for female, and the chosen button gets the dark background.
     */
    View.OnClickListener viewClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
            case R.id.register_btnMale:
            	btnMale.setBackgroundResource(R.drawable.pic_colore_grey_dark);
            	btnFemale.setBackgroundResource(R.drawable.btn_grey_selector);
            	Common.USER.setGender("0");
            	break;
            case R.id.register_btnFemale:
            	btnMale.setBackgroundResource(R.drawable.btn_grey_selector);
            	btnFemale.setBackgroundResource(R.drawable.pic_colore_grey_dark);
            	Common.USER.setGender("1");
            	break;
            case R.id.register_btnRegister:
            	// setUser must run before register, because getPostParameters reads every field
            	// from Common.USER rather than from the views.
            	if(isOK()){
                	setUser();
                	register();
            	}
				break;
			default:
				break;
			}

		}};
	/**
	 * Checks run in order and only the first failing one is toasted. Blank checks use trimmed
	 * text, but the length and match checks use the raw text, so "12345" fails the six-character
	 * minimum while "123456" passes, and passwords that differ only in spaces count as different.
	 * Phone has no blank check of its own; isPhoneNum alone decides.
	 */
	private boolean isOK() {
		boolean result = false;
		if (StringUtil.trimSpace(etUserName.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请填写账号");
		}else if(StringUtil.trimSpace(etPwd.getText().toString()).equals("")){
			UIUtil.toastShow(this, "请设置密码");
		}else if(StringUtil.trimSpace(etRePwd.getText().toString()).equals("")){
			UIUtil.toastShow(this, "请再输一次密码");
		}else if(etPwd.getText().toString().length() < 6 || etRePwd.getText().toString().length() < 6){
			UIUtil.toastShow(this, "密码必须大于5位");
		}else if(!etPwd.getText().toString().equals(etRePwd.getText().toString())){
			UIUtil.toastShow(this, "两次输入的密码不一致");
		}else if(StringUtil.trimSpace(etEmail.getText().toString()).equals("")){
			UIUtil.toastShow(this, "请填写电子邮箱");
		}else if(!StringUtil.isEmail(etEmail.getText().toString())){
			UIUtil.toastShow(this, "请填写正确的邮箱地址");
		}else if(!StringUtil.isPhoneNum(etPhone.getText().toString())){
			UIUtil.toastShow(this, "请填写正确的手机号");
		}else if(Common.USER.getGender() == null || Common.USER.getGender().equals("")){
			UIUtil.toastShow(this, "请选择性别");
		}else{
			result = true;

		}
		return result;
	}
	private void setUser(){
		Common.USER.setUserName(etUserName.getText().toString());
		Common.USER.setPassword(etPwd.getText().toString());
		Common.USER.setRePassword(etRePwd.getText().toString());
		Common.USER.setEmail(etEmail.getText().toString());
		Common.USER.setPhone(etPhone.getText().toString());
	}
	
	   /**
	    * Created with no explicit looper while the activity is being built, so it handles messages
	    * on that thread's looper; postRegister reports here so the toasts and finish run there.
	    */
	   Handler handler = new Handler(){
        	
        	@Override
			public void handleMessage(Message msg) {
        		if(110 == msg.what){
        			UIUtil.toastShow(Register.this, "注册成功");
        			// RESULT_CODE_OK tells the calling activity that registration succeeded.
        			setResult(PersistenceKey.RESULT_CODE_OK);
                    finish();
        		}else if(101 == msg.what){
        			// For 101, msg.obj holds the server's reply text, which is shown exactly as
        			// received.
        			UIUtil.toastShow(Register.this, msg.obj.toString());
        		}else if(120 == msg.what){
        			UIUtil.toastShow(Register.this, "注册失败");
        		}
        		// Runs after every message, including any code other than the three handled above.
        		progressDialog.dismiss();
			}
        	
        };
	public void register() {
		progressDialog.show();
		TaskUtil.submit(new registerThread());
	}
	class registerThread implements Runnable {

		@Override
		public void run() {
			postRegister();

		}

	}
	/**
	 * A reply counts as success only if it contains 注册成功 somewhere. In that case the typed
	 * credentials are saved through Common.saveUser and the session is marked logged in before
	 * handler is told. Any other non-empty reply is passed to the user unchanged, and a null or
	 * empty reply gives the generic failure.
	 */
	private void postRegister(){
		String content = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this,
				R.string.post_register), getPostParameters(), this);
		if (null != content && !content.equalsIgnoreCase("")) {
			if (StringUtil.contains(content, "注册成功")) {
				Common.saveUser(this, etUserName.getText().toString(), etPwd
						.getText().toString());
				Common.setLoggedIn();
				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} else {
				Message m = handler.obtainMessage(101, content);
				handler.sendMessage(m);
			}

		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
  //获取参数列表
  	private List<NameValuePair> getPostParameters() {
  		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
  		parameters.add(new BasicNameValuePair("UserName", Common.USER
  				.getUserName()));
  		parameters.add(new BasicNameValuePair("PassWord", Common.USER
  				.getPassword()));
  		parameters.add(new BasicNameValuePair("RePassWord", Common.USER
  				.getRePassword()));
  		parameters.add(new BasicNameValuePair("tel", Common.USER.getPhone()));
  		parameters.add(new BasicNameValuePair("Email", Common.USER.getEmail()));
  		// Only "0" maps to "man"; any other value, including "1", is sent as "woman". getGender
  		// must not be null here, which isOK ensures on the register-button path.
  		if(Common.USER.getGender().equals("0")){
  			parameters.add(new BasicNameValuePair("Sex", "man"));
  		}else{
  			parameters.add(new BasicNameValuePair("Sex", "woman"));
  		}
  		// DeviceId is rebuilt from device properties on each call rather than stored.
  		parameters.add(new BasicNameValuePair("DeviceId", getUniqueId()));
  		return parameters;
  	}
  	/**
  	 * Builds a UUID whose high 64 bits come from the ANDROID_ID hash. The low 64 bits hold the
  	 * IMEI hash shifted into their upper 32 bits, OR-ed with str's hash. Reading the IMEI needs
  	 * the phone-state permission; where it is refused (newer OS versions) the IMEI counts as
  	 * null, as without telephony, and a null ANDROID_ID as "null".
  	 */
  	private String getUniqueId() {

          String imei;
          try {
              imei = String.valueOf(((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId()); // 无电话功能时为 null
          } catch (SecurityException e) {
              imei = "null";
          }
          String str = "";
          String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
          // The int hash of androidId is sign-extended into the long argument, so a hash of -1
          // fills all 64 high bits. The IMEI hash is widened to long before the shift so that its
          // 32 bits survive in the top half of the low word.
          UUID deviceUuid = new UUID(String.valueOf(androidId).hashCode(), ((long) imei.hashCode() << 32) | str.hashCode());
          return deviceUuid.toString();
      }

}
