package com.garnetor.jinwangx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.activity.UserInfoActivity;
import com.garnetor.jinwangx.bean.Userinfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logs a user in through the app's Login screen, so the app stores it as after a real login. */
public class LoginHelper {
	/** The user now logged in (as the app stored it), or null if the Login screen refused. */
	public static Userinfo login(String account, String password) {
		TestUtil.startBackend();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_etPhoneNum)).setText(account);
		((EditText) login.findViewById(R.id.login_etUserPwd)).setText(password);
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_btnLogin).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return UserInfoActivity.getLoginCustomer(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper, letting its clock go on (the app posts replies 500 ms late), until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition) {
		return TestUtil.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}
}
