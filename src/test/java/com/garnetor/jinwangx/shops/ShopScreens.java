package com.garnetor.jinwangx.shops;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.bean.Shop;
import com.garnetor.jinwangx.util.MyTools;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Shops;

/** Helpers of the shop and order tests: screens opened as their starters open them, list rows, toasts. */
class ShopScreens {
	static void reset() {
		TestUtil.startBackend();
		MyTools.logout(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getCacheDir());
		MainActivity.localLat = MainActivity.localLng = 0;
	}

	static void login() {
		LoginHelper.login("13800000001", "123456");
	}

	/** Idles the main looper, letting its clock run (lists reload after 1 s), until the condition holds. */
	static boolean until(BooleanSupplier condition) {
		return TestUtil.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return condition.getAsBoolean();
		});
	}

	static <T extends Activity> T open(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Hosts a fragment in the app's started home screen, as a tab or menu page would be. */
	static View host(Fragment fragment) {
		MainActivity main = open(MainActivity.class, new Intent());
		shadowOf(main).clearNextStartedActivities();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		return fragment.getView();
	}

	/** The home screen with its 生活 tab tapped. */
	static MainActivity lifeTab() {
		MainActivity main = open(MainActivity.class, new Intent());
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.rltLife).performClick();
		return main;
	}

	/** The screen a tile of the life menu opens. */
	static Intent lifeMenu(int tile) {
		MainActivity main = lifeTab();
		main.findViewById(tile).performClick();
		return next(main);
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static Intent next(Fragment fragment) {
		return next(fragment.getActivity());
	}

	static String screen(Intent intent) {
		return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static ListView lv(View list) {
		return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
	}

	/** Data rows shown (header and footer rows left out), -1 without an adapter. */
	static int rows(View list) {
		ListView lv = lv(list);
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static Object item(View list, int row) {
		return lv(list).getAdapter().getItem(lv(list).getHeaderViewsCount() + row);
	}

	/** The view of a data row, as the adapter builds it. */
	static View row(View list, int row) {
		ListView lv = lv(list);
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
	}

	/** Runs the check while the stand-in answers these shop actions with an empty body, as when the network fails. */
	static void offline(Runnable check, String... actions) throws Exception {
		answering(req -> "", check::run, actions);
	}

	interface Check {
		void run() throws Exception;
	}

	/** Runs the check while the stand-in answers these shop actions with this route. */
	static void answering(Backend.Route answer, Check check, String... actions) throws Exception {
		Map<String, Backend.Route> real = new HashMap<String, Backend.Route>();
		for (String action : actions)
			real.put("/app/shop/" + action, Backend.route("/app/shop/" + action, answer));
		try {
			check.run();
		} finally {
			real.forEach(Backend::route);
		}
	}

	/** Runs the check while the stand-in answers these shop actions with "{}", a reply without the keys the app reads. */
	static void malformed(Runnable check, String... actions) throws Exception {
		answering(req -> "{}", check::run, actions);
	}

	/** A shop of the stand-in as the lists hand it on (read as the app reads a row). */
	static Shop shop(String id) throws Exception {
		JSONObject j = new JSONObject(JSON.toJSONString(Shops.json(Shops.shop(id)), SerializerFeature.WriteMapNullValue));
		Shop s = new Shop();
		s.setShopId(j.getString("id"));
		s.setShopName(j.getString("ShopName"));
		s.setMobile(j.getString("Mobile"));
		s.setTel(j.getString("Tel"));
		s.setAddress(j.getString("AddRess"));
		s.setContent(j.getString("Content"));
		s.setClick(j.getString("Click"));
		s.setPicUrl(j.getString("Pic"));
		s.setQQ(j.getString("QQ"));
		s.setBusinessHours(j.getString("YYTime"));
		s.setDiscount(j.getString("Discount"));
		s.setStyle(j.getString("Style"));
		s.setUsuallyPay(j.getString("XiaoFei"));
		s.setLongitude(j.getDouble("Longitude"));
		s.setLatitude(j.getDouble("Latitude"));
		return s;
	}
}
