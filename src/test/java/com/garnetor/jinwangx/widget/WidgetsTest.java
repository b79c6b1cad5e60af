/*
 * Robolectric tests that drive the app's widgets with synthetic clicks, touches and simulated
 * main-looper time. They cover a refresh list, a layout-inflated pull list, a countdown button,
 * alert dialogs and a sliding menu. Callbacks append to the shared calls list, so each test checks
 * both which callbacks ran and in what order. Countdowns are stepped through idle() rather than
 * waited on in real time.
 */
package com.garnetor.jinwangx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.lib.slidingmenu.SlidingFragmentActivity;
import com.garnetor.jinwangx.lib.slidingmenu.SlidingMenu;
import com.handmark.pulltorefresh.library.extras.Pull2RefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Widget rules the screens rest on: list refresh/load-more, code-button and dialog countdowns, the sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	/**
	 * JUnit makes a new test instance per method, so each test gets a freshly set-up activity and
	 * an empty calls list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> calls = new ArrayList<>();

	/**
	 * Only y varies, so a test states a drag by its length: DOWN at 0 then MOVE to 100 is a
	 * 100-pixel pull.
	 */
	private static MotionEvent touch(int action, float y) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
	}

	/**
	 * Advances the main looper's clock by the given seconds and runs every task that falls due,
	 * which steps timers without real waiting.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void refreshListPullsToRefreshAndLoadsMoreOnceUntilStopped() {
		RefreshListView list = new RefreshListView(activity, null);
		list.setPullLoadEnable(true);
		list.setRefreshListViewListener(new RefreshListView.IRefreshListViewListener() {
			public void onRefresh() { calls.add("refresh"); }
			public void onLoadMore() { calls.add("more"); }
		});
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		activity.setContentView(list);
		// Position 3, after the two items, is read as the load-more footer and cast so its label
		// can be checked.
		TextView footer = (TextView) list.getAdapter().getView(3, null, list);
		footer.performClick();
		// This second click happens while loading, so it must not add another "more".
		footer.performClick();
		assertEquals("正在加载...", footer.getText().toString());
		list.stopLoadMore();
		// After stopLoadMore the footer fires again, giving the second "more".
		footer.performClick();
		// A 100-pixel pull is too short to refresh, while the 600-pixel pull below is long enough;
		// the expected list holds a single "refresh".
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 100));
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 600));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 600));
		assertEquals(List.of("more", "more", "refresh"), calls);
	}

	@Test
	public void pullListInflatesFromALayout() throws Exception {
		// createView reflects on the (Context, AttributeSet) constructor, so this passes only if
		// that constructor exists.
		View list = LayoutInflater.from(activity).createView(Pull2RefreshListView.class.getName(), null,
				Robolectric.buildAttributeSet().build()); // as a layout's tag does
		assertTrue(list instanceof Pull2RefreshListView);
	}

	@Test
	public void timeButtonRunsTheClickThenCountsDownSixtySeconds() {
		TimeButton button = new TimeButton(activity, null);
		button.setText("获取验证码");
		button.setOnClickListener(v -> calls.add("code"));
		// The listener runs first, then the button disables itself and starts at 60.
		button.performClick();
		assertEquals(List.of("code"), calls);
		assertFalse(button.isEnabled());
		assertEquals("60秒后重新获取", button.getText().toString());
		idle(30);
		// 60 − 30 = 30 seconds remain.
		assertEquals("30秒后重新获取", button.getText().toString());
		idle(30);
		assertTrue(button.isEnabled());
		// Once 60 seconds have passed, the button is enabled again and shows the text it had
		// before the click.
		assertEquals("获取验证码", button.getText().toString());
	}

	@Test
	public void dialogsCallBackWithTheButtonOrAtZero() {
		MyDialog.showAlertView(activity, 0, "删除", null, "取消", new String[] { "确认" }, new MyDialog.OnAlertViewClickListener() {
			// confirm gets the clicked button's label, so "确认" is recorded and cancel never is.
			public void confirm(String result) { calls.add(result); }
			public void cancel() { calls.add("cancel"); }
		});
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MyDialog.showTimeAlertDialog(activity, 0, "提交成功", "秒后自动跳转", "手动跳转", 10, () -> calls.add("jump"));
		AlertDialog timed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		idle(3);
		// The countdown starts at 10, so after 3 seconds it shows 10 − 3 = 7 in front of the given
		// suffix.
		assertEquals("7秒后自动跳转", shadowOf(timed).getMessage().toString());
		idle(7);
		// At 10 seconds the dialog closes and the jump callback runs.
		assertFalse(timed.isShowing());
		assertEquals(List.of("确认", "jump"), calls);
	}

	@Test
	public void slidingMenuToggleSlidesTheContentAside() {
		SlidingFragmentActivity a = Robolectric.buildActivity(SlidingFragmentActivity.class).setup().get();
		SlidingMenu menu = a.getSlidingMenu();
		View content = new View(a), behind = new View(a);
		a.setContentView(content);
		a.setBehindContentView(behind);
		// Runs posted setup before the toggle, so the menu has a measured width.
		shadowOf(Looper.getMainLooper()).idle();
		menu.toggle();
		idle(1);
		// When open, the content is shifted by the menu's width, within 1 pixel.
		assertEquals(menu.getWidth(), content.getTranslationX(), 1f);
		assertEquals(View.VISIBLE, behind.getVisibility());
		menu.toggle();
		idle(1);
		// When closed, the content returns exactly to 0 and the behind view is hidden.
		assertEquals(0f, content.getTranslationX(), 0f);
		assertEquals(View.INVISIBLE, behind.getVisibility());
	}
}
