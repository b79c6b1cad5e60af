package com.garnetor.jinwangx.bar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.bean.ProvlemEntity;
import com.garnetor.jinwangx.bean.QuestionEntity;
import com.garnetor.jinwangx.util.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Bar;

/** Helpers of the bar tests: screens opened as the app opens them, list rows, popups, toasts. */
class BarScreens {
	static final String PASSWORD = "123456";

	static void reset() {
		TestUtil.startBackend();
		SPUtils.get(RuntimeEnvironment.getApplication()).edit().clear().commit();
	}

	/** Idles the main looper, letting delayed work (the screens wait 500-800 ms) come due, until the condition holds. */
	static boolean until(BooleanSupplier condition) {
		return TestUtil.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Lets about a second of requests and delayed work run, for checks that nothing happened. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent extras) {
		T activity = Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		// screens load in more than one request (page 1 in onCreate and onResume, the head apart):
		// every reply lands before a check, so none comes late and replaces a later one
		TestUtil.idleUntil(TestUtil::settled);
		return activity;
	}

	/** A topic as the lists hand it on: the stand-in's row read into the app's bean. */
	static ProvlemEntity topic(int id, int userid) {
		return JSON.parseObject(Bar.json(Bar.topic(id), userid).toJSONString(), ProvlemEntity.class);
	}

	static QuestionEntity question(int id) {
		return JSON.parseObject(Bar.json(Bar.question(id)).toJSONString(), QuestionEntity.class);
	}

	static Bar.Question addQuestion(int id, int topicid, int userid, String content) {
		Bar.Question q = new Bar.Question();
		q.id = id;
		q.topicid = topicid;
		q.userid = userid;
		q.content = content;
		q.addtime = "2016-06-01 10:00:00";
		Bar.questions.add(q);
		return q;
	}

	static ListView lv(View list) {
		return ((PullToRefreshListView) list).getRefreshableView();
	}

	/** Data rows shown (header and footer rows left out), -1 without an adapter. */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static Object item(ListView lv, int row) {
		return lv.getAdapter().getItem(lv.getHeaderViewsCount() + row);
	}

	static boolean laidOut(ListView lv) {
		return lv.getAdapter() != null && lv.getChildCount() == lv.getAdapter().getCount();
	}

	/** The laid-out view of a data row. */
	static View rowView(ListView lv, int row) {
		return lv.getChildAt(lv.getHeaderViewsCount() + row - lv.getFirstVisiblePosition());
	}

	static void tap(ListView lv, int position) {
		lv.performItemClick(null, position, 0);
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
