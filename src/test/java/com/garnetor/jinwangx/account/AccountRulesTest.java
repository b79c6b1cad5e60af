/*
 * Drives the account screens into their refusal paths and checks the toasts they show, and that
 * the backend's account records stay as they were. Each test starts with reset() and ends with
 * settle(), and the DRAIN rule lets late replies land before the next test. The cases cover login
 * field checks and wrong credentials, phone and code checks at registration, and password recovery
 * by phone and by email. They also cover password-change mismatches, a refused change for a
 * third-party login, a stale session, and auto-login with a stored wrong password.
 */
package com.garnetor.jinwangx.account;

import static com.garnetor.jinwangx.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.FindPassword;
import com.garnetor.jinwangx.activity.ForgotPaswordActivity;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.ModifyPwdActivity;
import com.garnetor.jinwangx.activity.RegisterActivity;
import com.garnetor.jinwangx.activity.UserInfoActivity;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.SPUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

/** The rules and error paths the account jobs rest on: the code's checks and the stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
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
	public void loginChecksFieldsAccountAndPassword() {
		Login login = start(Login.class);
		// Each row is account, password and expected toast, run in order on the same Login screen.
		// A password of one space must be refused as missing, and an unknown account and a wrong
		// password must get different messages.
		String[][] cases = { { "", "123456", "请输入手机号或今网账号" }, { "13800000001", " ", "请输入密码" },
				{ "13999999999", "123456", "帐号未注册！" }, { "13800000001", "wrong", "帐号或密码错误!" } };
		for (String[] c : cases) {
			type(login, R.id.login_etPhoneNum, c[0]);
			type(login, R.id.login_etUserPwd, c[1]);
			click(login, R.id.login_btnLogin);
			assertTrue(c[2], toast(c[2]));
		}
		// No row may log in: the screen stays open and no user is stored.
		assertFalse(login.isFinishing());
		assertNull(UserInfoActivity.getLoginCustomer(login));
	}

	@Test
	public void registerChecksPhoneCodeAndFields() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		// A five-digit number must be refused as malformed, and then a number that is already
		// registered must be refused too.
		type(register, R.id.register_edit_phone, "12345");
		click(register, R.id.btn_getcode);
		assertTrue(toast("手机号输入有误！"));
		type(register, R.id.register_edit_phone, "13800000001");
		click(register, R.id.btn_getcode);
		assertTrue(toast("手机号码已被注册！"));
		String phone = phone();
		type(register, R.id.register_edit_phone, phone);
		click(register, R.id.user_to_login);
		// The latest toast is read straight after the click, with no waiting, so these field
		// checks must run during the click itself.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_edit_pwd, "abc123");
		click(register, R.id.user_to_login);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// A wrong code must be refused, and no account may be created for the number.
		type(register, R.id.register_edit_code, "000000");
		click(register, R.id.user_to_login);
		assertTrue(toast("短信验证码错误！"));
		assertNull(Accounts.byAccount(phone));
	}

	@Test
	public void forgotPasswordErrorsAndResend() throws Exception {
		FindPassword find = start(FindPassword.class);
		// Next with an empty field is refused at once.
		click(find, R.id.findPassword_btnNext);
		assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
		type(find, R.id.findPassword_etEmail, "13999999999");
		click(find, R.id.findPassword_btnNext);
		assertTrue(toast("帐号不存在！"));
		String phone = user(phone()).phone;
		// Starts the code-entry screen directly, with the number in the phone extra, to test
		// resending from there.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPaswordActivity.class).putExtra("phone", phone);
		ForgotPaswordActivity forgot = start(ForgotPaswordActivity.class, intent);
		click(forgot, R.id.btn_getcode); // resend
		assertTrue(toast("短信验证码发送成功！"));
		// The resend must have produced a code for the number.
		assertNotNull(code(phone));
		type(forgot, R.id.forgot_edit_pwd, "newpass");
		type(forgot, R.id.forgot_edit_code, "000000");
		click(forgot, R.id.user_to_forgot);
		assertTrue(toast("短信验证码错误！"));
		// After the wrong code, the stored hash must still be the MD5 of 123456.
		assertEquals(Accounts.md5("123456"), Accounts.byAccount(phone).accpass);
	}

	@Test
	public void forgotPasswordByEmailOnOneScreen() throws Exception {
		// A new account gets an email address made from a fresh number, so recovery goes by email.
		String email = phone() + "@mail.example";
		user(phone()).email = email;
		FindPassword find = start(FindPassword.class);
		type(find, R.id.findPassword_etEmail, email);
		click(find, R.id.findPassword_btnNext);
		assertTrue(toast("验证码已发送到您的邮箱"));
		// By email, the new-password form appears on FindPassword itself instead of on a second
		// screen.
		assertEquals(View.VISIBLE, find.findViewById(R.id.findPassword_svInputPassword).getVisibility());
		type(find, R.id.findPassword_etPassword, "mailpass");
		type(find, R.id.findPassword_etRePassword, "mailpass2");
		click(find, R.id.findPassword_btnSubmit);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(find, R.id.findPassword_etRePassword, "mailpass");
		type(find, R.id.findPassword_etCode, code(email));
		click(find, R.id.findPassword_btnSubmit);
		assertTrue(toast("密码修改成功，请用新密码登录"));
		// Success closes the screen, and the new password must then work for a login by email.
		assertTrue(find.isFinishing());
		assertNotNull(LoginHelper.login(email, "mailpass"));
	}

	@Test
	public void changePasswordChecksAndThirdPartyRefusal() throws Exception {
		String phone = user(phone()).phone;
		LoginHelper.login(phone, "123456");
		// ModifyPwdActivity is started directly, with the account's id and its sn value as extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPwdActivity.class)
				.putExtra("userId", Accounts.byAccount(phone).id).putExtra("sn", Accounts.byAccount(phone).sn);
		ModifyPwdActivity modify = start(ModifyPwdActivity.class, intent);
		type(modify, R.id.modify_edit_pwd, "one111");
		type(modify, R.id.modify_edit_pwdtwo, "two222");
		type(modify, R.id.modify_edit_code, "000000");
		click(modify, R.id.user_to_modify);
		assertEquals("抱歉,两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.modify_edit_pwdtwo, "one111");
		click(modify, R.id.user_to_modify);
		assertTrue(toast("短信验证码错误！"));
		// Storing um as 0 marks a third-party login (thirdPartyLogin in AccountTest expects that
		// value), and UserInfoActivity must then refuse the password change.
		SPUtils.put(modify, "um", "0");
		UserInfoActivity info = start(UserInfoActivity.class);
		click(info, R.id.user_info_pwd);
		assertEquals("第三方登录的不可以修改密码哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void staleSessionCannotEditProfile() throws Exception {
		String phone = user(phone()).phone;
		LoginHelper.login(phone, "123456");
		// Changing sn on the backend leaves the login stored on the device out of date, so the
		// profile save must fail and the name must stay the phone number.
		Accounts.byAccount(phone).sn = "another-session";
		UserInfoActivity info = start(UserInfoActivity.class);
		type(info, R.id.user_info_name, "改不了");
		click(info, R.id.btn_submit_user_info);
		assertTrue(toast("修改失败"));
		assertEquals(phone, Accounts.byAccount(phone).username);
	}

	@Test
	public void autoLoginWithAWrongPasswordSaysSoAndClosesItsDialog() throws Exception {
		// Saves credentials for auto-login whose password does not match the account.
		Common.saveUser(RuntimeEnvironment.getApplication(), "13800000005", "not-the-password");
		MainActivity main = start(MainActivity.class);
		assertTrue(toast("用户名或密码错误"));
		// the login's own dialog: the home tabs may show theirs later
		Field dialog = MainActivity.class.getDeclaredField("progressDialog");
		dialog.setAccessible(true);
		assertFalse(((Dialog) dialog.get(main)).isShowing());
		// After the failed auto-login, the shared Common.USER must have an empty id.
		assertEquals("", Common.USER.getId());
	}
}
