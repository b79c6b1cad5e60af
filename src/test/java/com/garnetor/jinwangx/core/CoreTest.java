/*
 * Checks that one login through the Login screen fills both the JSON "loginUser" preference read
 * by MyTools and the static Common login fields, and that one logout from Setting clears both
 * again. It also checks DateTools.getTimeBefore on times computed from the current clock and on
 * fixed strings. The backend must be started before the Login screen is built, because the login
 * click sends its request there.
 */
package com.garnetor.jinwangx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.activity.Setting;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.DateTools;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the login state that Login writes and the legacy Common.USER share; "x ago" times. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	@Test
	public void oneLoginServesBothAndOneLogoutClearsBoth() {
		TestUtil.startBackend();
		Context app = RuntimeEnvironment.getApplication();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_etPhoneNum)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_etUserPwd)).setText("123456");
		login.findViewById(R.id.login_btnLogin).performClick();
		// Login shows the reply 500 ms after it arrives
		assertTrue(TestUtil.idleUntil(() -> {
			// Each poll moves the main looper clock 100 ms, so the delayed display comes due after
			// a few polls and then finishes the Login screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return login.isFinishing();
		}));
		// Reads back exactly what Login stored, so the Common fields below are compared against
		// the stored user rather than the typed phone number.
		Userinfo user = JSON.parseObject(SPUtils.get(app).getString("loginUser", ""), Userinfo.class);
		assertTrue(MyTools.isLogin(app) && Common.IS_LOGGED_IN);
		// Common.USER keeps the id as a string, so the stored numeric id is compared in string
		// form; the session sn is carried in its RePassword field.
		assertEquals(String.valueOf(user.getId()), Common.USER.getId());
		assertEquals(user.getSn(), Common.USER.getRePassword());
		assertEquals("小今", Common.USER.getUserName());

		// Writes legacy user name keys before logout, so the empty user_name read afterwards
		// proves that logout clears those keys too.
		Common.saveUser(app, "old", "secret");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.esc).performClick();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Both the preference check and the static flag must report logged out; either one alone
		// passing would fail this.
		assertFalse(MyTools.isLogin(app) || Common.IS_LOGGED_IN);
		assertEquals("", Common.USER.getId());
		assertEquals("", Common.getUserInfoString(app, "user_name", ""));
		assertTrue(MyApplication.isEsc);
	}

	@Test
	public void timeBefore() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateTools.getTimeBefore(f.format(new Date(now - 20000))));
		// The extra second keeps each age clear of its unit boundary, so five minutes and one
		// second reads as five minutes rather than risking a neighbouring count.
		assertEquals("5分钟前", DateTools.getTimeBefore(f.format(new Date(now - 5 * 60000 - 1000))));
		assertEquals("3小时前", DateTools.getTimeBefore(f.format(new Date(now - 3 * 3600000 - 1000))));
		assertEquals("2天前", DateTools.getTimeBefore(f.format(new Date(now - 2 * 86400000L - 1000))));
		// A time older than the relative range comes back as its date part only, and a string that
		// is not a date comes back unchanged.
		assertEquals("2015-03-01", DateTools.getTimeBefore("2015-03-01 08:00:00"));
		assertEquals("昨天", DateTools.getTimeBefore("昨天"));
	}
}
