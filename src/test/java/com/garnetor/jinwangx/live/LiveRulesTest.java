/*
 * Robolectric checks of the live-room gates, each run against the backend started in setUp, with
 * the tests reading the backend.Live lists (rooms, comms) directly. Most tests log in first, keep
 * the returned Userinfo and hand it to LiveScreens.open, which starts LiveNewsActivity with that
 * user and the chosen room as extras and waits for its feed loads to settle. Refusals are proven
 * two ways: the expected toast, and the list sizes left unchanged. The user a screen sees is the
 * one last passed to LoginHelper.login.
 */
package com.garnetor.jinwangx.live;

import static com.garnetor.jinwangx.TestUtil.idleUntil;
import static com.garnetor.jinwangx.live.LiveScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garnetor.jinwangx.LiveCreateActivity;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.activity.LiveNewsActivity;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.MainFragment;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.MyTools;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Live;

/** The rules the live jobs rest on: required fields, reporters only, muted users, the login and session gates. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	@Before
	public void setUp() {
		// The tests below open rooms 10 and 12 by id, so they rely on the rooms this start
		// provides.
		TestUtil.startBackend();
	}

	@Test
	public void blankTitleAndBlankCommentAreRefused() {
		LoginHelper.login("13800000002", "123456");
		// Sizes taken before any action, so the closing asserts show neither refused submit stored
		// anything.
		int rooms = Live.rooms.size(), comments = Live.comms.size();
		Activity create = Robolectric.buildActivity(LiveCreateActivity.class).setup().get();
		((EditText) create.findViewById(R.id.live_etTitle)).setText("  ");
		create.findViewById(R.id.titleBar_btnRight).performClick();
		// Checked without idleUntil, so the blank-title refusal must be shown during the click
		// itself.
		assertTrue(toast("标题不能为空"));
		assertFalse(create.isFinishing());
		// A second login switches to the account the other tests use as a plain reader.
		LiveNewsActivity room = open(12, LoginHelper.login("13800000001", "123456"));
		// Submitted with the comment box never filled in.
		room.findViewById(R.id.liveDetail_btnSubmit).performClick();
		assertTrue(toast("评论内容不能为空"));
		assertEquals(rooms, Live.rooms.size());
		assertEquals(comments, Live.comms.size());
	}

	@Test
	public void onlyReportersCreateOrManageRooms() {
		Userinfo reader = LoginHelper.login("13800000001", "123456");
		Activity create = Robolectric.buildActivity(LiveCreateActivity.class).setup().get();
		((EditText) create.findViewById(R.id.live_etTitle)).setText("我的直播");
		create.findViewById(R.id.titleBar_btnRight).performClick();
		// Unlike the blank-title case, this refusal only appears after idling, so it is not shown
		// during the click itself.
		assertTrue(idleUntil(() -> toast("不是记者，不能创建直播")));
		// Matched by title, so the check holds whatever rooms the backend already had.
		assertFalse(Live.rooms.stream().anyMatch(r -> "我的直播".equals(r.title)));
		LiveNewsActivity room = open(12, reader);
		// The reader gets neither the comment input nor either of the two room-management buttons.
		assertEquals(View.GONE, room.findViewById(R.id.live_input).getVisibility());
		assertEquals(View.GONE, room.findViewById(R.id.btn_livedetails).getVisibility());
		assertEquals(View.GONE, room.findViewById(R.id.btn_livedetails_delect).getVisibility());
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.menuFragment_rltMyliveBar).getVisibility());
	}

	@Test
	public void aMutedUserGetsTheMessage() {
		// Per the expected toast, this account is muted in room 10 but not in room 12.
		LiveNewsActivity room = open(10, LoginHelper.login("13800000001", "123456"));
		int comments = Live.comms.size();
		((EditText) room.findViewById(R.id.liveDetail_etInputComm)).setText("我也来说两句");
		room.findViewById(R.id.liveDetail_btnSubmit).performClick();
		assertTrue(idleUntil(() -> toast("已被禁言，可以联系客服")));
		assertEquals(comments, Live.comms.size());
	}

	@Test
	public void openingARoomNeedsALoginAndAValidSession() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page index 3 of the static main pager holds the live list looked up next.
		MainFragment.mPager.setCurrentItem(3);
		PullToRefreshListView list = main.findViewById(R.id.live_fragment);
		// rows() gives -1 while the list has no adapter, so this waits for both the adapter and
		// data.
		assertTrue(idleUntil(() -> rows(list) > 0));
		ListView lv = list.getRefreshableView();
		// Position getHeaderViewsCount() is the first data row; nobody is logged in yet, so the
		// tap must lead to Login.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		assertEquals(Login.class.getName(), next(main).getComponent().getClassName());
		Userinfo stale = LoginHelper.login("13800000001", "123456");
		// Replaces the session value login returned, so opening the room meets the session check
		// with a mismatch.
		stale.setSn("stale");
		LiveNewsActivity room = open(12, stale);
		// showedToast matches any toast shown, not only the latest.
		assertTrue(idleUntil(() -> ShadowToast.showedToast("帐号已在其他设备登录，请重新登录！")));
		Intent login = next(room);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// Besides the redirect, the app's stored login state must be cleared.
		assertFalse(MyTools.isLogin(RuntimeEnvironment.getApplication()));
	}
}
