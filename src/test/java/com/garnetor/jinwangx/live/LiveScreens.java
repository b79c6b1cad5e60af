package com.garnetor.jinwangx.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.activity.LiveNewsActivity;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Live;

/** Helpers of the live tests: a room opened as the lists open it, list rows, dialog picks, toasts. */
class LiveScreens {
	/** The room as the list screens hand it on: the stand-in's row read into the app's bean. */
	static LiveEntity live(int id) {
		for (Live.Room room : Live.rooms)
			if (room.id == id)
				return JSON.parseObject(JSON.toJSONString(room), LiveEntity.class);
		return null;
	}

	static Live.Room room(int id) {
		for (Live.Room room : Live.rooms)
			if (room.id == id)
				return room;
		return null;
	}

	static LiveNewsActivity open(int id, Userinfo user) {
		return start(id, user).get();
	}

	static ActivityController<LiveNewsActivity> start(int id, Userinfo user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveNewsActivity.class)
				.putExtra("live", live(id)).putExtra("user", user);
		ActivityController<LiveNewsActivity> room = Robolectric.buildActivity(LiveNewsActivity.class, intent).setup();
		// the feed is loaded twice on opening (onCreateView, onResume); a late first load would
		// replace a later reload's rows
		TestUtil.idleUntil(TestUtil::settled);
		return room;
	}

	/** Data rows shown (header and footer rows left out). */
	static int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static Object item(PullToRefreshListView list, int row) {
		ListView lv = list.getRefreshableView();
		return lv.getAdapter().getItem(lv.getHeaderViewsCount() + row);
	}

	static void longPress(PullToRefreshListView list, int row) {
		ListView lv = list.getRefreshableView();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getHeaderViewsCount() + row, 0);
	}

	/** Pulls the list as a finger would: up loads the next page, down reloads page 1. */
	/** Taps the row with this text in the latest list dialog. */
	static void pick(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (text.equals(String.valueOf(items.getAdapter().getItem(i))))
				shadowOf(dialog).clickOnItem(i);
	}

	static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
