/*
 * Runs the sign-in screen: login with an account and password, or with QQ, WeChat or Sina Weibo
 * through the social SDK. Account login posts the account and an MD5 of the password. After a 500
 * ms delay it turns the reply codes into toasts, or stores the returned JSON user. Social login
 * runs in three steps: authorize, fetch the profile, then post the profile to the server.
 * loginFrom is set on the click and read when posting, so a click must start that chain. Both
 * paths finish with result LOGIN_SUCCESS and put the raw reply in the "data" extra.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MD5;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 登录界面
 *
 */
public class Login extends BaseActivity {

    /**
     * Set to this activity in onCreate; the HTTP and SDK callbacks use it for toasts and SPUtils
     * writes.
     */
    private Context context;
    private TextView tvTitle, tvForgetPwd;
    private EditText etPhoneNum, etUserPwd;
    private LinearLayout btnBack;
    private Dialog progressDialog = null;
    private Button btnLogin, btnRegister;
    /**
     * authUid keeps the uid from the auth callback and is used only as the QQ id. loginFrom holds
     * the platform code set on click ("0" QQ, "1" Sina, "2" WeChat) and is later sent as
     * logintype.
     */
    private String authUid, loginFrom;
    private ImageView ivQQLogin, ivSinaLogin;
    private RelativeLayout rtWeiXinLogin, rtQQLogin, rtWeiBoLogin;
    private UMSocialService mController;
    private ReqBakColation reqBakColation = new ReqBakColation();

    /**
     * setContentView must run before initTitleBar and initView, because their findViewById calls
     * need the layout. mController is only used from click handlers and callbacks, so creating it
     * after initView is fine.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        PushAgent.getInstance(this).onAppStart();
        context = this;
        setNeedBackGesture(true);
        initTitleBar();
        initView();
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        /**
         * 参数配置 使用SSO授权必须添加如下代码：
         */
        // 添加QQ平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(Login.this,
                getResources().getString(R.string.qq_AppID),
                getResources().getString(R.string.qq_APPKEY));

        // Registers the QQ handler with the SDK so doOauthVerify for SHARE_MEDIA.QQ can use it;
        // WeChat is registered the same way below.
        qqSsoHandler.addToSocialSDK();

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(Login.this,
                getResources().getString(R.string.weiXin_AppID),
                getResources().getString(R.string.weiXin_AppSecret));
        wxHandler.addToSocialSDK();

    }

    /**
     * Wires the back button to the shared listener and sets the title text.
     */
    private void initTitleBar() {
        btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
        btnBack.setOnClickListener(viewClick);
        tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
        tvTitle.setText("账号登录");
    }

    /**
     * QQ and Sina each have two clickable views, an image and a row, and both lead to the same
     * case in viewClick.
     */
    private void initView() {
        etPhoneNum = (EditText) findViewById(R.id.login_etPhoneNum);
        etUserPwd = (EditText) findViewById(R.id.login_etUserPwd);

        btnRegister = (Button) findViewById(R.id.login_btnRegister);
        btnRegister.setOnClickListener(viewClick);
        btnLogin = (Button) findViewById(R.id.login_btnLogin);
        btnLogin.setOnClickListener(viewClick);
        tvForgetPwd = (TextView) findViewById(R.id.login_tvForgetPwd);
        tvForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvForgetPwd.getPaint().setAntiAlias(true);// 抗锯齿
        tvForgetPwd.setOnClickListener(viewClick);

        ivQQLogin = (ImageView) findViewById(R.id.login_ivQQLogin);
        ivQQLogin.setOnClickListener(viewClick);
        ivSinaLogin = (ImageView) findViewById(R.id.login_ivSinaLogin);
        ivSinaLogin.setOnClickListener(viewClick);

        rtWeiXinLogin = (RelativeLayout) findViewById(R.id.login_rtWeiXin);
        rtWeiXinLogin.setOnClickListener(viewClick);
        rtQQLogin = (RelativeLayout) findViewById(R.id.login_rtQQ);
        rtQQLogin.setOnClickListener(viewClick);
        rtWeiBoLogin = (RelativeLayout) findViewById(R.id.login_rtWeiBo);
        rtWeiBoLogin.setOnClickListener(viewClick);

        // The dialog is built once here and reused; login() shows it and each reply path dismisses
        // it. Being cancelable lets the user close it with back while a request is pending.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("正在登陆");
    }

    /**
     * One listener serves every clickable view and picks the action by view id.
     */
    View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleBar_btnBack:
                    finish();
                    break;
                case R.id.login_btnLogin:
                    login();
                    break;
                case R.id.login_btnRegister:
                    Intent regIntent = new Intent(Login.this, RegisterActivity.class);
                    // The result is handled in onActivityResult, which branches on the
                    // REGISTER_SUCCESS result code rather than on request code 8.
                    startActivityForResult(regIntent, 8);
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                    break;
                case R.id.login_tvForgetPwd:
                    Intent intent = new Intent(Login.this, FindPassword.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                    break;
                case R.id.login_rtWeiXin:
                    // 微信登录
                    loginFrom = "2";
                    // The platform code is stored under LOGIN_UM before authorizing. Account login
                    // later overwrites this key with "-1".
                    SPUtils.put(context, MyConstants.LOGIN_UM, loginFrom);
                    // The outcome arrives in authListener.onComplete, which goes on to getUserInfo
                    // and then thirdPartyLogin.
                    mController.doOauthVerify(Login.this, SHARE_MEDIA.WEIXIN, authListener);

                    break;
                case R.id.login_ivQQLogin:
                case R.id.login_rtQQ:
                    // QQ登录
                    loginFrom = "0";
                    SPUtils.put(context, MyConstants.LOGIN_UM, loginFrom);
                    mController.doOauthVerify(Login.this, SHARE_MEDIA.QQ, authListener);

                    break;
                case R.id.login_ivSinaLogin:
                case R.id.login_rtWeiBo:
                    // 微博登录
                    loginFrom = "1";
                    SPUtils.put(context, MyConstants.LOGIN_UM, loginFrom);
                    mController.doOauthVerify(Login.this, SHARE_MEDIA.SINA, authListener);

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Fields are trimmed before the blank check, so an account of only spaces counts as empty and
     * just shows a toast. The account is checked before the password, so only one hint shows at a
     * time.
     */
    private void login() {
        final String phone = etPhoneNum.getText().toString().trim();
        if (StringUtils.isBlank(phone)) {
            T.showShort(getApplicationContext(), "请输入手机号或今网账号");
        } else if (StringUtils.isBlank(etUserPwd.getText().toString().trim())) {
            T.showShort(getApplicationContext(), "请输入密码");
        } else {
            progressDialog.show();
            RequestParams params = HttpUtil.getRequestParams();
            String url = MyTools.getRequestURL(Login.this.getString(R.string.login));
            params.put("account", phone);
            // Only the MD5 of the trimmed password is sent. Leading and trailing spaces are never
            // part of what gets hashed.
            params.put("accpass", MD5.encrypt(etUserPwd.getText().toString().trim()));
            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, final byte[] bytes) {
                    // Handling is held back 500 ms, so the progress dialog stays up at least that
                    // long after the reply arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String dataString = new String(bytes);
                            // The server answers errors with bare code strings, each shown as the
                            // toast next to it. Any other body is parsed as the JSON user record.
                            if (dataString.equals("1000")) {
                                T.showShort(context, "用户名或密码为空！");
                            } else if (dataString.equals("1001")) {
                                T.showShort(context, "帐号未注册！");
                            } else if (dataString.equals("1002")) {
                                T.showShort(context, "帐号或密码错误!");
                            } else {
                                // Json的解析类对象
                                JSONObject jsonObject = JSON.parseObject(dataString);

                                // 保存登录数据
                                SPUtils.put(context, MyConstants.LOGIN_USER, jsonObject);
                                // 账号登录；账号密码留给启动时的自动登录
                                SPUtils.put(context, MyConstants.LOGIN_UM, "-1");
                                // Common.saveUser receives the trimmed plain password read from
                                // the field again, not the MD5 value that was sent.
                                Common.saveUser(context, phone, etUserPwd.getText().toString().trim());

                                Intent intent = new Intent();
                                intent.putExtra("data", dataString);
                                // The caller gets the raw JSON reply under "data" together with
                                // result code LOGIN_SUCCESS.
                                Login.this.setResult(MyConstants.LOGIN_SUCCESS, intent);
                                Login.this.finish();
                            }
                            // Runs after every branch, including the error codes and after
                            // finish(), so the dialog never outlives the reply.
                            progressDialog.dismiss();
                        }
                    }, 500);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A network or HTTP failure closes the dialog and shows one toast; the form
                    // keeps its input for another try.
                    progressDialog.dismiss();
                    T.showShort(getApplicationContext(), "登录失败");
                }
            });
        }
    }

    /**
     * Both success branches check only resultCode. They read the "phone" and "password" extras
     * into the form, so the user can then press login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**使用SSO授权必须添加如下代码 */
        if (resultCode == MyConstants.REGISTER_SUCCESS) {
            String phone = data.getStringExtra("phone");
            String password = data.getStringExtra("password");
            etPhoneNum.setText(phone);
            etUserPwd.setText(password);
            T.showShort(context, "注册成功！");
        }
        if (resultCode == MyConstants.FORGOT_SUCCESS) {
            String phone = data.getStringExtra("phone");
            String password = data.getStringExtra("password");
            etPhoneNum.setText(phone);
            etUserPwd.setText(password);
            T.showShort(context, "密码找回成功，请妥善保管好您的新密码");
        }

        // Every result is also passed to the SDK. getSsoHandler returns a handler only for request
        // codes the SDK owns; otherwise nothing more happens.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    // 回调监听
    SocializeListeners.UMAuthListener authListener = new SocializeListeners.UMAuthListener() {

        // Start, error and cancel do nothing, so a failed or cancelled authorization simply leaves
        // the user on this screen.
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            String uid = value.getString("uid");
            // A non-empty uid counts as successful authorization and moves on to fetching the
            // profile. An empty uid only shows a failure toast.
            if (uid.length() > 0) {
                UIUtil.toastShow(Login.this, "授权成功");
                // Kept in a field because the QQ branch of getUserInfo takes its id from here and
                // not from the profile map.
                authUid = uid;
                getUserInfo(platform);
            } else {
                UIUtil.toastShow(Login.this, "授权失败");
            }

        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    // 获取用户信息
    private void getUserInfo(final SHARE_MEDIA platform) {
        // Each platform stores id, avatar and name under different keys. Sina uses uid,
        // profile_image_url and screen_name. QQ uses authUid with the same avatar and name keys.
        // WeChat uses openid, headimgurl and nickname. All three results go to thirdPartyLogin.
        mController.getPlatformInfo(Login.this, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                // Only status 200 with a non-null map goes on. A platform outside the three
                // branches does nothing.
                if (status == 200 && info != null) {
                    if (platform == SHARE_MEDIA.SINA) {
                        String sns_id = info.get("uid").toString();
                        String sns_avatar = info.get("profile_image_url").toString();
                        String sns_loginname = info.get("screen_name").toString();

                        thirdPartyLogin(sns_id, sns_avatar, sns_loginname);

                    } else if (platform == SHARE_MEDIA.QQ) {
                        String sns_id = authUid;
                        String sns_avatar = info.get("profile_image_url").toString();
                        String sns_loginname = info.get("screen_name").toString();

                        thirdPartyLogin(sns_id, sns_avatar, sns_loginname);
                    } else if (platform == SHARE_MEDIA.WEIXIN) {
                        String sns_id = info.get("openid").toString();
                        String sns_avatar = info.get("headimgurl").toString();
                        String sns_loginname = info.get("nickname").toString();

                        thirdPartyLogin(sns_id, sns_avatar, sns_loginname);
                    }

                } else {
                    // The failure is only logged, so the user sees no message.
                    Log.d("TestData", "发生错误：" + status);
                }
            }
        });
    }

    /**
     * Posts the profile with loginFrom as logintype, so the code set on click must still be
     * current. Unlike login(), this path shows no progress dialog and has no delay.
     */
    private void thirdPartyLogin(String sns_id, String sns_avatar,
                         String sns_loginname) {
        RequestParams params = HttpUtil.getRequestParams();
        String url = MyTools.getRequestURL(Login.this.getString(R.string.thirdLoginUpDate));
        params.put("logintype", loginFrom);
        params.put("openid", sns_id);
        params.put("username", sns_loginname);
        params.put("headimg", sns_avatar);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String dataString = new String(bytes);
                // Reply "5001" and "5002" are error codes shown as toasts. Any other body is
                // parsed as the JSON user record and stored under LOGIN_USER, the same as account
                // login.
                if (dataString.equals("5001")) {
                    T.showShort(context, "登录类型错误");
                } else if (dataString.equals("5002")) {
                    T.showShort(context, "openid为空");
                } else {
                    JSONObject jsonObject = JSON.parseObject(dataString);
                    SPUtils.put(context, MyConstants.LOGIN_USER, jsonObject);
                    // In place of account and password, saveUser gets the platform id and the
                    // server's "sn" field.
                    Common.saveUser(context, sns_id, jsonObject.getString("sn"));
                    Intent intent = new Intent();
                    intent.putExtra("data", dataString);
                    // The result matches account login, LOGIN_SUCCESS with the raw reply in
                    // "data", so the caller handles both paths the same way.
                    setResult(MyConstants.LOGIN_SUCCESS, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failure only shows a toast; the user has to tap the platform again to retry.
                UIUtil.toastShow(Login.this, "登录失败");
            }
        });
    }

}
