package com.garnetor.jinwangx.bar;

import static com.garnetor.jinwangx.TestUtil.pull;
import static com.garnetor.jinwangx.bar.BarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.activity.MyBarActivity;
import com.garnetor.jinwangx.activity.ProblemActivity;
import com.garnetor.jinwangx.activity.ProblemDetailActivity;
import com.garnetor.jinwangx.activity.ProblemSearchActivity;
import com.garnetor.jinwangx.activity.ReplyActivity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Bar;

/** The rules the bar's jobs rest on: login gates, blank input refused, nothing to delete, paging ends, lost sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BarRulesTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	@Before
	public void setUp() {
		reset();
	}

	/** Asking: a guest is sent to log in (heart and bar alike); a blank question is refused before any request. */
	@Test
	public void askNeedsLoginAndText() throws Exception {
		ProblemDetailActivity guest = open(ProblemDetailActivity.class, new Intent().putExtra("ask", topic(2, 0)));
		guest.findViewById(R.id.reply).performClick();
		assertEquals(Login.class.getName(), next(guest).getComponent().getClassName());
		assertTrue(until(() -> guest.findViewById(R.id.asklove) != null));
		guest.findViewById(R.id.asklove).performClick();
		assertEquals(Login.class.getName(), next(guest).getComponent().getClassName());

		LoginHelper.login("teacher@mail.example", PASSWORD);
		int before = Bar.questions.size();
		ProblemDetailActivity screen = open(ProblemDetailActivity.class, new Intent().putExtra("ask", topic(2, 4)));
		screen.findViewById(R.id.reply).performClick();
		((EditText) popup().getContentView().findViewById(R.id.et_comment)).setText("   ");
		popup().getContentView().findViewById(R.id.btn_comment).performClick();
		assertTrue(toast("抱歉！提问内容不能为空！"));
		settle();
		assertEquals(before, Bar.questions.size());
	}

	/** Replying: a guest is sent to log in; a blank reply is refused. */
	@Test
	public void replyNeedsLoginAndText() throws Exception {
		ReplyActivity guest = open(ReplyActivity.class, new Intent().putExtra("ask", question(3)).putExtra("userID", 3));
		guest.findViewById(R.id.btn_reply).performClick();
		assertTrue(toast("亲！登录后才能回复喔！"));
		assertEquals(Login.class.getName(), next(guest).getComponent().getClassName());

		LoginHelper.login("13800000002", PASSWORD);
		int before = Bar.replies.size();
		ReplyActivity screen = open(ReplyActivity.class, new Intent().putExtra("ask", question(3)).putExtra("userID", 3));
		((EditText) screen.findViewById(R.id.et_reply)).setText("  ");
		screen.findViewById(R.id.btn_reply).performClick();
		assertTrue(toast("抱歉！回复内容不能为空！"));
		settle();
		assertEquals(before, Bar.replies.size());
	}

	/** A bar still under review has no questions, so there is nothing to delete. */
	@Test
	public void nothingLeftToDelete() {
		Userinfo owner = LoginHelper.login("teacher@mail.example", PASSWORD);
		MyBarActivity screen = open(MyBarActivity.class, new Intent().putExtra("user", owner));
		assertTrue(until(() -> screen.findViewById(R.id.struts) != null));
		screen.findViewById(R.id.btn_delect).performClick();
		assertTrue(toast("已经没有要删除问题了"));
	}

	/** A blank keyword is refused; the end of a topic's questions says so on both the first and later pages. */
	@Test
	public void blankSearchAndLastPage() throws Exception {
		ProblemSearchActivity search = open(ProblemSearchActivity.class, new Intent());
		search.findViewById(R.id.btn_search).performClick();
		assertTrue(toast("请输入搜索内容"));
		assertEquals(View.VISIBLE, search.findViewById(R.id.iv_nofind).getVisibility());

		for (int i = 0; i < 10; i++)
			addQuestion(600 + i, 2, 4, "第" + i + "个问题");
		try {
			ProblemDetailActivity screen = open(ProblemDetailActivity.class, new Intent().putExtra("ask", topic(2, 0)));
			ListView lv = lv(screen.findViewById(R.id.ask_problem));
			assertTrue(until(() -> rows(lv) == 10));
			tap(lv, 12);
			assertTrue(toast("没有更多的提问了！"));
			pull((PullToRefreshBase) screen.findViewById(R.id.ask_problem), true);
			assertTrue(until(() -> rows(lv) == 11));
			ShadowToast.reset();
			tap(lv, 13);
			assertTrue(toast("没有更多的提问了！"));
		} finally {
			Bar.questions.removeIf(q -> q.id >= 600 && q.id < 610);
		}
	}

	/** A topic list reply without its rows shows "not found", on the bar's page and in search alike. */
	@Test
	public void topicListWithoutRows() throws Exception {
		Backend.Route topics = Backend.route("/app/topic/topics", q -> "{}");
		try {
			ProblemActivity screen = open(ProblemActivity.class, new Intent());
			assertTrue(until(() -> screen.findViewById(R.id.iv_nofind).getVisibility() == View.VISIBLE));
			ProblemSearchActivity search = open(ProblemSearchActivity.class, new Intent());
			((EditText) search.findViewById(R.id.st_search)).setText("交警");
			search.findViewById(R.id.btn_search).performClick();
			assertTrue(until(() -> search.findViewById(R.id.tv_nofind2).getVisibility() == View.VISIBLE));
		} finally {
			Backend.route("/app/topic/topics", topics);
		}
	}

	/** A session used on another device: the own-bar check logs the user out and asks for a new login. */
	@Test
	public void lostSessionLogsOut() {
		Userinfo user = LoginHelper.login("13800000002", PASSWORD);
		user.setSn("other-device");
		SPUtils.put(RuntimeEnvironment.getApplication(), "loginUser", JSON.toJSONString(user));
		ProblemActivity screen = open(ProblemActivity.class, new Intent());
		assertTrue(until(() -> ShadowToast.showedToast("帐号已在其他设备登录，请重新登录！")));
		assertEquals(Login.class.getName(), next(screen).getComponent().getClassName());
		assertFalse(SPUtils.contains(RuntimeEnvironment.getApplication(), "loginUser"));
	}
}
