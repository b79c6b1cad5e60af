/*
 * Walks each account task through the screens in the order the app opens them. The tasks are login
 * from the menu, third-party login and its repeat at the next start, registration with a texted
 * code, and the older register screen reached from the bind dialog. They continue with password
 * recovery and password change, profile editing with a picked and cropped head image, a camera
 * start that cannot save, and logging out. Assertions read the screens, the toasts, the stored
 * login and Common.USER, and the backend's account records through Accounts.
 */
package com.garnetor.jinwangx.account;

import static com.garnetor.jinwangx.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.FindPassword;
import com.garnetor.jinwangx.activity.ForgotPaswordActivity;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.ModifyPwdActivity;
import com.garnetor.jinwangx.activity.Register;
import com.garnetor.jinwangx.activity.RegisterActivity;
import com.garnetor.jinwangx.activity.Setting;
import com.garnetor.jinwangx.activity.UserInfoActivity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

/** The account jobs (issue 7), each through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	@Before
	public void setUp() {
		reset();
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	@Test
	public void loginFromTheMenu() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.menuFragment_lltUserHead);
		Login login = follow(main, Login.class);
		type(login, R.id.login_etPhoneNum, "13800000001");
		type(login, R.id.login_etUserPwd, "123456");
		click(login, R.id.login_btnLogin);
		// Login finishes only after the reply arrives, so the test waits for it before handing its
		// result back to the home screen.
		assertTrue(waitFor(login::isFinishing));
		result(main, login);
		assertEquals("小今", text(main, R.id.menuFragment_tvUserName));
		assertEquals("小今欢迎您登录壹今新闻客户端", ShadowToast.getTextOfLatestToast());
		// every screen sees the same user: the stored one and Common.USER
		assertEquals(Accounts.byId(1).sn, Common.USER.getRePassword());
		assertEquals("1", Common.USER.getId());
		// The stored user_name is the account typed at login, not the display name shown in the
		// menu.
		assertEquals("13800000001", Common.getUserInfoString(main, "user_name", ""));
	}

	@Test
	public void thirdPartyLogin() {
		// A system property supplies the third-party user's id, nickname and picture link, comma
		// separated, for this test.
		System.setProperty("umeng.socialize.user", "qq-new-7,QQ新朋友,http://www.portal.example/qq/7.png");
		Login login = start(Login.class);
		click(login, R.id.login_rtQQ);
		assertTrue(waitFor(login::isFinishing));
		// A third-party login must finish with result code 7.
		assertEquals(7, shadowOf(login).getResultCode());
		Userinfo user = UserInfoActivity.getLoginCustomer(login);
		assertEquals("QQ新朋友", user.getUsername());
		assertEquals("0", SPUtils.get(login).getString("um", ""));
		assertEquals("http://www.portal.example/qq/7.png", Accounts.byId(user.getId()).headimg);
		// the next start logs the same user in again by the third-party branch
		Common.USER = new Common.User();
		start(MainActivity.class);
		assertTrue(toast("登录成功"));
		assertEquals(String.valueOf(user.getId()), Common.USER.getId());
	}

	@Test
	public void registerWithTheTextedCode() {
		String phone = phone();
		Login login = start(Login.class);
		click(login, R.id.login_btnRegister);
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register, R.id.register_edit_phone, phone);
		click(register, R.id.btn_getcode);
		assertTrue(toast("短信验证码发送成功！"));
		assertFalse(register.findViewById(R.id.btn_getcode).isEnabled()); // counting down
		type(register, R.id.register_edit_pwd, "abc123");
		// Types the code the backend holds for the number, so that registration succeeds.
		type(register, R.id.register_edit_code, code(phone));
		click(register, R.id.user_to_login);
		assertTrue(waitFor(register::isFinishing));
		result(login, register);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// Login must get the new account and password back and fill in both fields.
		assertEquals(phone, text(login, R.id.login_etPhoneNum));
		assertEquals("abc123", text(login, R.id.login_etUserPwd));
		assertNotNull(LoginHelper.login(phone, "abc123"));
	}

	@Test
	public void legacyRegisterFromTheBindDialog() {
		Activity bind = start(com.garnetor.jinwangx.activity.Dialog_Bind_Activity.class);
		click(bind, R.id.dialog_bind_btnBindNew);
		// Choosing a new account in the bind dialog sets the shared IS_BIND flag before the
		// register screen opens.
		assertTrue(Common.IS_BIND);
		Settings.Secure.putString(bind.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c"); // the device's id
		Register register = follow(bind, Register.class);
		shadowOf((TelephonyManager) bind.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false); // newer OS: no IMEI
		String phone = phone();
		type(register, R.id.register_etUserName, "老用户" + phone);
		type(register, R.id.register_etPwd, "123456");
		type(register, R.id.register_etRePwd, "123456");
		type(register, R.id.register_etEmail, phone + "@mail.example");
		type(register, R.id.register_etPhone, phone);
		// The female button must end up as sex 1 on the account.
		click(register, R.id.register_btnFemale);
		click(register, R.id.register_btnRegister);
		assertTrue(toast("注册成功"));
		// The older register screen finishes with result code 211 and saves the new name as the
		// stored user name.
		assertEquals(211, shadowOf(register).getResultCode());
		assertEquals(1, Accounts.byAccount(phone).sex);
		assertEquals("老用户" + phone, Common.getUserInfoString(register, "user_name", ""));
	}

	@Test
	public void forgotPasswordByTextMessageThenLogIn() throws Exception {
		String phone = user(phone()).phone;
		LoginHelper.login(phone, "123456"); // saved for auto-login
		Login login = start(Login.class);
		click(login, R.id.login_tvForgetPwd);
		FindPassword find = follow(login, FindPassword.class);
		type(find, R.id.findPassword_etEmail, phone);
		click(find, R.id.findPassword_btnNext);
		// A phone number gets a texted code and moves on to ForgotPaswordActivity, unlike the
		// email path in AccountRulesTest, which stays on one screen.
		assertTrue(toast("验证码已经发送你的手机！"));
		ForgotPaswordActivity forgot = follow(find, ForgotPaswordActivity.class);
		type(forgot, R.id.forgot_edit_pwd, "newpass");
		type(forgot, R.id.forgot_edit_code, code(phone));
		click(forgot, R.id.user_to_forgot);
		assertTrue(toast("密码找回成功，请妥善保管好您的密码！"));
		assertTrue(forgot.isFinishing());
		// The new password replaces the one saved for auto-login.
		assertEquals("newpass", Common.getUserInfoString(forgot, "pass_word", ""));
		assertNotNull(LoginHelper.login(phone, "newpass"));
	}

	@Test
	public void changePasswordFromUserInfo() throws Exception {
		String phone = user(phone()).phone;
		Userinfo me = LoginHelper.login(phone, "123456");
		UserInfoActivity info = start(UserInfoActivity.class);
		click(info, R.id.user_info_pwd);
		ModifyPwdActivity modify = follow(info, ModifyPwdActivity.class);
		// The userId extra must carry the logged-in user's id.
		assertEquals(me.getId(), modify.getIntent().getIntExtra("userId", 0));
		click(modify, R.id.btn_getcode);
		assertTrue(toast("发送短信验证码成功！"));
		type(modify, R.id.modify_edit_pwd, "changed1");
		type(modify, R.id.modify_edit_pwdtwo, "changed1");
		type(modify, R.id.modify_edit_code, code(phone));
		click(modify, R.id.user_to_modify);
		assertTrue(waitFor(modify::isFinishing));
		result(info, modify);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Accounts.md5("changed1"), Accounts.byAccount(phone).accpass);
		assertEquals("changed1", Common.getUserInfoString(modify, "pass_word", "")); // for auto-login
	}

	@Test
	public void editProfileShowsInTheMenu() throws Exception {
		String phone = user(phone()).phone;
		LoginHelper.login(phone, "123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.menuFragment_lltUserHead);
		UserInfoActivity info = follow(main, UserInfoActivity.class);
		type(info, R.id.user_info_name, "新昵称");
		click(info, R.id.user_sex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 女士
		click(info, R.id.user_info_head_image);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
		// Two started activities are answered in order: first with a content URI for the picked
		// image, then with a 20×20 bitmap in the data extra.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		Bitmap picked = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", picked)); // the crop screen's answer
		click(info, R.id.btn_submit_user_info);
		assertTrue(waitFor(info::isFinishing));
		Accounts.User saved = Accounts.byAccount(phone);
		assertEquals("新昵称", saved.username);
		assertEquals(1, saved.sex);
		// The backend must store the upload under /upload/head/, and the stored login must carry
		// the same path.
		assertTrue(saved.headimg.startsWith("/upload/head/"));
		assertEquals(saved.headimg, UserInfoActivity.getLoginCustomer(info).getHeadimg());
		result(main, info);
		assertEquals("新昵称", text(main, R.id.menuFragment_tvUserName));
		// Once the result is back, the menu must show the new name and a head image.
		assertNotNull(((ImageView) main.findViewById(R.id.menuFragment_ivUserHead)).getDrawable());
	}

	@Test
	public void takePhotoWithoutAPictureFolderSaysSo() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File file = File.createTempFile("dcim", null);
		file.deleteOnExit();
		Files.createSymbolicLink(new File(dcim, "myCameraApp").toPath(), new File(file, "x").toPath()); // a link into a plain file: the folder cannot be made
		UserInfoActivity info = start(UserInfoActivity.class);
		click(info, R.id.user_info_head_image);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
		assertEquals("无法保存照片", ShadowToast.getTextOfLatestToast());
		// When the photo file cannot be made, the camera must not be started.
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void logOutFromSetting() {
		LoginHelper.login("13800000001", "123456");
		// Kept through its controller so it can be paused and resumed after logging out.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		Setting setting = start(Setting.class);
		click(setting, R.id.esc);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
		// Logout must clear the stored login, the saved user name and Common.USER.
		assertFalse(MyTools.isLogin(main));
		assertEquals("", Common.getUserInfoString(main, "user_name", ""));
		assertEquals("", Common.USER.getId());
		home.pause().resume(); // back to the menu
		assertEquals("亲！你还没有登录喔~", text(main, R.id.menuFragment_tvUserName));
		click(main, R.id.menuFragment_lltUserHead);
		// Once logged out, tapping the menu's user area must open Login.
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
