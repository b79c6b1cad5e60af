package com.garnetor.jinwangx.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

/** Helpers of the account tests: screens started as the app starts them, typing, clicking, waiting. */
class Screens {
	/** Starts the stand-in and forgets the static login state an earlier test left. */
	static void reset() {
		TestUtil.startBackend();
		Common.USER = new Common.User();
		MyApplication.isEsc = false;
		System.clearProperty("umeng.socialize.user");
	}

	/** Lets replies still on their way arrive while this test's screens live (not in the next test). */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			waitFor(() -> true);
			Thread.sleep(20);
		}
	}

	static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the activity started last, built with the intent it was started with. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** Hands a finished screen's result back to the activity that started it. */
	static void result(Activity starter, Activity finished) {
		shadowOf(starter).receiveResult(shadowOf(starter).getNextStartedActivity(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Waits until the toast shows (the app shows its replies 500 ms late). */
	static boolean toast(String text) {
		return LoginHelper.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static boolean waitFor(java.util.function.BooleanSupplier condition) {
		return LoginHelper.waitFor(condition);
	}

	/** The code the stand-in last "sent" to this phone number or e-mail address. */
	static String code(String to) {
		return Accounts.codes.get(to);
	}

	/** A new user of the stand-in with this phone number and the password 123456. */
	static Accounts.User user(String phone) throws Exception {
		Accounts.User u = Accounts.add();
		u.username = u.phone = phone;
		u.accpass = Accounts.md5("123456");
		return u;
	}

	static String phone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}
}
