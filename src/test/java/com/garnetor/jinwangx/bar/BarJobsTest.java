/*
 * Runs each job of the Q&A bar through its screens against the Bar, Accounts and Backend classes
 * that answer the app's requests. Tests open screens with the BarScreens helpers, log in through
 * LoginHelper, and poll with until for asynchronous replies and toasts. They then check the
 * results both in the views and in the Bar lists. Rows or fields that a test adds to the shared
 * static data are removed or restored afterwards, several in finally blocks, so the seeded data
 * stays as other tests expect. The h1600dp qualifier gives a tall screen, and tests that read row
 * views by child index rely on every row being laid out.
 */
package com.garnetor.jinwangx.bar;

import static com.garnetor.jinwangx.TestUtil.pull;
import static com.garnetor.jinwangx.bar.BarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.ApplyBarActivity;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.activity.MyBarActivity;
import com.garnetor.jinwangx.activity.MyConcernActivity;
import com.garnetor.jinwangx.activity.MyReplyActivity;
import com.garnetor.jinwangx.activity.ProbemDetailTwoActivity;
import com.garnetor.jinwangx.activity.ProblemActivity;
import com.garnetor.jinwangx.activity.ProblemDetailActivity;
import com.garnetor.jinwangx.activity.ProblemSearchActivity;
import com.garnetor.jinwangx.activity.ReplyActivity;
import com.garnetor.jinwangx.bean.ProvlemEntity;
import com.garnetor.jinwangx.bean.QuestionEntity;
import com.garnetor.jinwangx.bean.ReplyEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Accounts;
import backend.Backend;
import backend.Bar;

/** One test a job of the Q&A bar (issue 12, jobs 1-16), through the screens as ProblemActivity joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BarJobsTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	@Before
	public void setUp() {
		// Each test starts logged out; tests that need a user log in themselves.
		reset();
	}

	/** Job 1: approved topics, ten a page; pulling up appends the next page; a tap opens the topic. */
	@Test
	public void browseTopicsWithPaging() throws Exception {
		// Ten approved topics, status 1 and ids 500 to 509, are added, so the first page shows ten
		// rows and pulling up adds the two seeded topics: 10 + 2 = 12.
		for (int i = 0; i < 10; i++) {
			Bar.Topic t = new Bar.Topic();
			t.id = 500 + i;
			t.userid = 1;
			t.status = 1;
			t.topicuser = t.title = t.content = "分页话题" + i;
			Bar.topics.add(t);
		}
		try {
			ProblemActivity screen = open(ProblemActivity.class, new Intent());
			ListView lv = lv(screen.findViewById(R.id.lv_problem));
			assertTrue(until(() -> rows(lv) == 10));
			// The second argument of pull selects pulling from the bottom, which loads the next
			// page and appends it instead of replacing the list.
			pull((com.handmark.pulltorefresh.library.PullToRefreshBase) screen.findViewById(R.id.lv_problem), true);
			assertTrue(until(() -> rows(lv) == 12));
			assertEquals("我是交警小李,本地交通出行,问我吧!", ((ProvlemEntity) item(lv, 10)).getTitle());
			assertEquals("我是老街厨师,家常菜怎么做更好吃,问我吧!", ((ProvlemEntity) item(lv, 11)).getTitle());
			// On this list, positions run one ahead of item indexes, so position 12 is item 11,
			// the topic with id 1.
			tap(lv, 12);
			assertEquals(1, ((ProvlemEntity) next(screen).getSerializableExtra("ask")).getId());
		} finally {
			// Runs even on failure, so the paging rows never shift the page counts of later tests.
			Bar.topics.removeIf(t -> t.id >= 500 && t.id < 510);
		}
	}

	/** Job 2: the silent check finds the owner's bar, so "我的问吧" and the own topic's row open MyBar. */
	@Test
	public void ownBarCheckOpensMyBar() throws Exception {
		Userinfo owner = LoginHelper.login("13800000002", PASSWORD);
		ProblemActivity screen = open(ProblemActivity.class, new Intent());
		// The bar check stores its answer in the screen's private field ask; the reflection call
		// can throw, and a lambda here cannot throw checked exceptions, so the try maps a failure
		// to "not yet".
		assertTrue(until(() -> {
			try {
				return field(screen, "ask") != null;
			} catch (Exception e) {
				return false;
			}
		}));
		assertEquals(1, ((ProvlemEntity) field(screen, "ask")).getId());
		screen.findViewById(R.id.right_img).performClick();
		((ViewGroup) popup().getContentView()).getChildAt(0).performClick();
		Intent intent = next(screen);
		assertEquals(MyBarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(owner.getId(), ((Userinfo) intent.getSerializableExtra("user")).getId());
	}

	/** Job 3: the title-bar menu's five actions, with the login gate and the "no bar"/"already applied" answers. */
	@Test
	public void titleMenuActions() {
		ProblemActivity guest = open(ProblemActivity.class, new Intent());
		menu(guest, 0);
		// As a guest, the "my bar" entry leads to Login before anything else.
		assertEquals(Login.class.getName(), next(guest).getComponent().getClassName());

		LoginHelper.login("13800000001", PASSWORD);
		ProblemActivity screen = open(ProblemActivity.class, new Intent());
		// Waits for the first rows before using the menu; the result is not asserted.
		until(() -> rows(lv(screen.findViewById(R.id.lv_problem))) > 0);
		menu(screen, 0);
		assertEquals("抱歉，您还没有申请吧主", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Menu items 1 to 4 map to opens[i - 1], in the popup's order after "my bar".
		Class<?>[] opens = { MyReplyActivity.class, MyConcernActivity.class, ApplyBarActivity.class, ProblemSearchActivity.class };
		for (int i = 1; i <= 4; i++) {
			menu(screen, i);
			assertEquals(opens[i - 1].getName(), next(screen).getComponent().getClassName());
		}

		// This account has already applied, so the apply entry, item 3, answers with a dialog
		// instead of opening ApplyBarActivity.
		LoginHelper.login("13800000003", PASSWORD);
		ProblemActivity applied = open(ProblemActivity.class, new Intent());
		menu(applied, 3);
		assertEquals("抱歉，您已经申请过吧主", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * Opens the title-bar popup and clicks its child at index item: 0 my bar, 1 my replies, 2
	 * followed topics, 3 apply, 4 search.
	 */
	private static void menu(Activity screen, int item) {
		screen.findViewById(R.id.right_img).performClick();
		((ViewGroup) popup().getContentView()).getChildAt(item).performClick();
	}

	/** Job 4: search by keyword; a keyword that matches nothing shows "not found". */
	@Test
	public void searchTopics() {
		ProblemSearchActivity screen = open(ProblemSearchActivity.class, new Intent());
		ListView lv = lv(screen.findViewById(R.id.lv_search));
		((EditText) screen.findViewById(R.id.st_search)).setText("交警");
		screen.findViewById(R.id.btn_search).performClick();
		// The keyword matches one topic, id 2, and position 1 is that row, since the list has one
		// position ahead of its items.
		assertTrue(until(() -> rows(lv) == 1));
		assertEquals(2, ((ProvlemEntity) item(lv, 0)).getId());
		tap(lv, 1);
		assertEquals(ProblemDetailActivity.class.getName(), next(screen).getComponent().getClassName());
		((EditText) screen.findViewById(R.id.st_search)).setText("没有这个话题");
		screen.findViewById(R.id.btn_search).performClick();
		// A keyword with no match shows tv_nofind2 instead of rows.
		assertTrue(until(() -> screen.findViewById(R.id.tv_nofind2).getVisibility() == View.VISIBLE));
		assertEquals("抱歉，查找不到！", ((TextView) screen.findViewById(R.id.tv_nofind2)).getText().toString());
	}

	/** Job 5: a topic's header and its questions; a tap opens the question with the owner's id. */
	@Test
	public void topicWithQuestions() {
		ProblemDetailActivity screen = open(ProblemDetailActivity.class, new Intent().putExtra("ask", topic(1, 0)));
		ListView lv = lv(screen.findViewById(R.id.ask_problem));
		assertTrue(until(() -> rows(lv) >= 2));
		assertEquals("老街厨师", ((TextView) screen.findViewById(R.id.askname)).getText().toString());
		QuestionEntity first = (QuestionEntity) item(lv, 0);
		// Here positions run two ahead of item indexes, so position 2 opens the first question;
		// the intent also carries the topic owner's id as userID.
		tap(lv, 2);
		Intent intent = next(screen);
		assertEquals(ReplyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(first.getId(), ((QuestionEntity) intent.getSerializableExtra("ask")).getId());
		assertEquals(2, intent.getIntExtra("userID", 0));
	}

	/** Job 6: a followed topic opened by its id alone, by a guest too. */
	@Test
	public void followedTopicById() {
		ProbemDetailTwoActivity guest = open(ProbemDetailTwoActivity.class, new Intent().putExtra("id", 1));
		// The header views exist only after the reply has arrived, hence the null check before the
		// row count.
		assertTrue(until(() -> guest.findViewById(R.id.askname) != null && rows(lv(guest.findViewById(R.id.ask_problem))) >= 2));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.reply).getVisibility());
		LoginHelper.login("13800000003", PASSWORD);
		ProbemDetailTwoActivity screen = open(ProbemDetailTwoActivity.class, new Intent().putExtra("id", 1));
		assertTrue(until(() -> screen.findViewById(R.id.askname) != null && rows(lv(screen.findViewById(R.id.ask_problem))) >= 2));
		assertEquals("老街厨师", ((TextView) screen.findViewById(R.id.askname)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.reply).getVisibility());
	}

	/** Job 7: the heart follows, and a second tap unfollows; the count and the stand-in follow along. */
	@Test
	public void followAndUnfollow() {
		Userinfo user = LoginHelper.login("teacher@mail.example", PASSWORD);
		ProbemDetailTwoActivity screen = open(ProbemDetailTwoActivity.class, new Intent().putExtra("id", 2));
		assertTrue(until(() -> screen.findViewById(R.id.asklove) != null));
		TextView count = (TextView) screen.findViewById(R.id.askfocus);
		// The count is read before the first tap. Following must add the user to the topic's fans
		// and raise the count by one, and the second tap must undo both.
		int before = Integer.parseInt(count.getText().toString());
		screen.findViewById(R.id.asklove).performClick();
		assertTrue(until(() -> toast("关注成功！")));
		assertTrue(Bar.topic(2).fans.contains(user.getId()));
		assertEquals(String.valueOf(before + 1), count.getText().toString());
		screen.findViewById(R.id.asklove).performClick();
		assertTrue(until(() -> toast("已取消关注")));
		assertFalse(Bar.topic(2).fans.contains(user.getId()));
		assertEquals(String.valueOf(before), count.getText().toString());
	}

	/** Job 8: ask the owner a question from the bottom bar's popup. */
	@Test
	public void askOwnerAQuestion() {
		LoginHelper.login("teacher@mail.example", PASSWORD);
		ProblemDetailActivity screen = open(ProblemDetailActivity.class, new Intent().putExtra("ask", topic(2, 4)));
		screen.findViewById(R.id.reply).performClick();
		View pop = popup().getContentView();
		((EditText) pop.findViewById(R.id.et_comment)).setText("周末进城限行吗？");
		pop.findViewById(R.id.btn_comment).performClick();
		assertTrue(until(() -> toast("评论成功！")));
		// removeIf both proves the question was stored with this topic, user and text, and deletes
		// it so other tests keep their counts.
		assertTrue(Bar.questions.removeIf(q -> q.topicid == 2 && q.userid == 4 && q.content.equals("周末进城限行吗？")));
	}

	/** Job 9: a question opened by its id (as My replies opens it), with the owner's answer and the replies. */
	@Test
	public void questionWithReplies() {
		// The asker's avatar is a full address, as after a third-party sign-in: the header asks for that address.
		String head = Accounts.byId(3).headimg;
		// With a full http address as the avatar, the header must request that address as is; the
		// route below serves a PNG there and records the request.
		Accounts.byId(3).headimg = "http://www.portal.example/wx/3.png";
		AtomicBoolean asked = new AtomicBoolean();
		Backend.route("/wx/3.png", q -> {
			asked.set(true);
			return Backend.PNG;
		});
		// Only the question id is passed, as My replies does, so the screen must load the question
		// itself.
		ReplyActivity screen = open(ReplyActivity.class, new Intent().putExtra("questionid", 1));
		ListView lv = lv(screen.findViewById(R.id.reply_user));
		assertTrue(until(() -> rows(lv) == 2));
		assertTrue(until(asked::get));
		Accounts.byId(3).headimg = head;
		assertEquals("红烧肉怎样才能不腻？", ((TextView) screen.findViewById(R.id.ask_comment)).getText().toString());
		assertEquals("先焯水再小火慢炖，加点山楂解腻。", ((TextView) screen.findViewById(R.id.ask_user_comment)).getText().toString());
		assertEquals("老街厨师", ((TextView) screen.findViewById(R.id.ask_user_name)).getText().toString());
	}

	/** Job 10: reply to the question, then to one reply picked through the row's popup. */
	@Test
	public void replyToQuestionAndToOneReply() {
		LoginHelper.login("13800000003", PASSWORD);
		ReplyActivity screen = open(ReplyActivity.class, new Intent().putExtra("ask", question(1)).putExtra("userID", 2));
		ListView lv = lv(screen.findViewById(R.id.reply_user));
		assertTrue(until(() -> rows(lv) == 2));
		EditText input = (EditText) screen.findViewById(R.id.et_reply);
		input.setText("学到了");
		screen.findViewById(R.id.btn_reply).performClick();
		// laidOut is awaited as well, so that rowView finds the new row's child views.
		assertTrue(until(() -> toast("回复成功！") && rows(lv) == 3 && laidOut(lv)));
		// The reply by user 4 is found by its data, not by position. Its popup's ll_pop_dislike
		// entry sets it as the target, which the hint shows.
		int row = rowOf(lv, r -> r.getUserid() == 4);
		rowView(lv, row).findViewById(R.id.iv_reply).performClick();
		popup().getContentView().findViewById(R.id.ll_pop_dislike).performClick();
		assertEquals("回复中学老师", input.getHint().toString());
		input.setText("不客气");
		screen.findViewById(R.id.btn_reply).performClick();
		assertTrue(until(() -> rows(lv) == 4));
		// A reply to the question itself is stored with touserid 0, and a reply to reply 4 with
		// touserid 4. Each removeIf checks that one exists and cleans it up.
		assertTrue(Bar.replies.removeIf(r -> r.userid == 3 && r.touserid == 0 && r.content.equals("学到了")));
		assertTrue(Bar.replies.removeIf(r -> r.userid == 3 && r.touserid == 4 && r.content.equals("不客气")));
	}

	/**
	 * Linear scan of the adapter's items; returns -1 when none matches, which the delete test uses
	 * to prove a row is gone.
	 */
	static int rowOf(ListView lv, java.util.function.Predicate<ReplyEntity> match) {
		for (int i = 0; i < rows(lv); i++)
			if (match.test((ReplyEntity) item(lv, i)))
				return i;
		return -1;
	}

	/** Job 11: a reply's popup copies its text, and the topic's owner deletes it. */
	@Test
	public void replyRowActions() {
		// Reply 800 to question 1 is added before the owner of that topic logs in, so the owner
		// sees it and may delete it.
		Bar.Reply r = new Bar.Reply();
		r.id = 800;
		r.questionid = 1;
		r.userid = 4;
		r.content = "请问用五花肉吗？";
		r.addtime = "2016-06-01 10:00:00";
		Bar.replies.add(r);
		LoginHelper.login("13800000002", PASSWORD);
		ReplyActivity screen = open(ReplyActivity.class, new Intent().putExtra("ask", question(1)).putExtra("userID", 2));
		ListView lv = lv(screen.findViewById(R.id.reply_user));
		assertTrue(until(() -> rows(lv) == 3 && laidOut(lv)));
		View rowView = rowView(lv, rowOf(lv, e -> e.getId() == 800));
		rowView.findViewById(R.id.iv_reply).performClick();
		// ll_pop_favor copies the reply's text; the clipboard's first item must hold exactly that
		// text.
		popup().getContentView().findViewById(R.id.ll_pop_favor).performClick();
		assertTrue(toast("已复制到剪贴板"));
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("请问用五花肉吗？", clip.getPrimaryClip().getItemAt(0).getText().toString());
		rowView.findViewById(R.id.iv_reply).performClick();
		// ll_pop_speech is the delete entry and must be visible to the topic owner; deleting asks
		// for confirmation first.
		View delete = popup().getContentView().findViewById(R.id.ll_pop_speech);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> toast("删除成功！")));
		// The reply must be gone both from the backend list and from the screen's adapter.
		assertTrue(Bar.replies.stream().noneMatch(e -> e.id == 800));
		assertEquals(-1, rowOf(lv, e -> e.getId() == 800));
	}

	/** Job 12: my bar in its three review states; a rejection shows the reason and clears the stored flag. */
	@Test
	public void manageMyBarStates() {
		Userinfo owner = LoginHelper.login("13800000002", PASSWORD);
		MyBarActivity approved = open(MyBarActivity.class, new Intent().putExtra("user", owner));
		// An approved bar hides the struts status line and lists its questions.
		assertTrue(until(() -> approved.findViewById(R.id.struts) != null && approved.findViewById(R.id.struts).getVisibility() == View.GONE));
		assertTrue(until(() -> ((ListView) approved.findViewById(R.id.ask_problem)).getCount() > 3));

		Userinfo pending = LoginHelper.login("teacher@mail.example", PASSWORD);
		MyBarActivity waiting = open(MyBarActivity.class, new Intent().putExtra("user", pending));
		assertTrue(until(() -> waiting.findViewById(R.id.struts) != null
				&& ((TextView) waiting.findViewById(R.id.struts)).getText().toString().contains("正在审核")));

		Userinfo refused = LoginHelper.login("13800000005", PASSWORD);
		// istopic is set to 1 locally to stand for an outstanding application; the rejection must
		// show its reason and write the stored login user back with istopic 0.
		refused.setIstopic(1);
		MyBarActivity rejected = open(MyBarActivity.class, new Intent().putExtra("user", refused));
		assertTrue(until(() -> rejected.findViewById(R.id.struts) != null
				&& ((TextView) rejected.findViewById(R.id.struts)).getText().toString().endsWith("联系方式无法核实")));
		String stored = SPUtils.get(RuntimeEnvironment.getApplication()).getString("loginUser", "");
		assertEquals(0, JSON.parseObject(stored, Userinfo.class).getIstopic());
	}

	/**
	 * Job 13: manage mode ticks questions and deletes them in one request; the boxes stay after the reload.
	 * A delete the stand-in refuses leaves the rows.
	 */
	@Test
	public void deleteQuestionsFromMyBar() throws Exception {
		// Adds question 13, so the owner's bar lists five questions.
		addQuestion(13, 2, 4, "驾照到期怎么换？");
		Userinfo owner = LoginHelper.login("13800000003", PASSWORD);
		MyBarActivity screen = open(MyBarActivity.class, new Intent().putExtra("user", owner));
		ListView lv = (ListView) screen.findViewById(R.id.ask_problem);
		// Both the item count and the child count must reach 5 before rows are read by child
		// index.
		assertTrue(until(() -> lv.getCount() == 5 && lv.getChildCount() == 5));
		// tv_mybar switches to manage mode, which shows a check box on every row.
		screen.findViewById(R.id.tv_mybar).performClick();
		// Question 13 sorts into row 2 or 3, so the row is chosen by its id.
		int row = ((QuestionEntity) lv.getAdapter().getItem(2)).getId() == 13 ? 2 : 3;
		View box = lv.getChildAt(row).findViewById(R.id.cbCheckBox);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
		// The route answers "1", which the app takes as a refusal. Backend.route returns the
		// handler it replaces, and that handler is put back below.
		Backend.Route delete = Backend.route("/app/questions/delQuestionsByTopic", q -> "1");
		screen.findViewById(R.id.btn_delect).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUtil.idleUntil(TestUtil::settled);
		Backend.route("/app/questions/delQuestionsByTopic", delete);
		// After the refused delete the five rows remain.
		assertEquals(5, lv.getCount());
		screen.findViewById(R.id.btn_delect).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With the normal handler back, the same ticked box deletes question 13 only, leaving four
		// rows.
		assertTrue(until(() -> toast("删除成功！") && lv.getCount() == 4 && lv.getChildCount() == 4));
		assertEquals(null, Bar.question(13));
		assertNotNull(Bar.question(3));
		// Question 3 moves up to row 2, and its box is still visible after the reload, so manage
		// mode survives the refresh.
		assertEquals(3, ((QuestionEntity) lv.getAdapter().getItem(2)).getId());
		assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.cbCheckBox).getVisibility());
	}

	/**
	 * Job 14: apply for a bar with a cover from the album, cropped; the stand-in holds the pending topic.
	 * Without a pictures folder the camera is not started.
	 */
	@Test
	public void applyForBarWithCover() throws Exception {
		Userinfo user = LoginHelper.login("13800000001", PASSWORD);
		try {
			ApplyBarActivity screen = open(ApplyBarActivity.class, new Intent().putExtra("user", user));
			((EditText) screen.findViewById(R.id.bar_name)).setText("我是花店老板");
			((EditText) screen.findViewById(R.id.bar_title)).setText("养花种草");
			((EditText) screen.findViewById(R.id.Apply_phone)).setText("13800000001");
			((EditText) screen.findViewById(R.id.Apply_context)).setText("阳台种花的各种问题。");
			// The pictures directory is replaced by a plain file, deleting its subfolder first so
			// the directory is empty and can be deleted, so the camera option cannot create its
			// folder. It toasts and starts nothing.
			File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			new File(pictures, "myCameraApp").delete();
			pictures.delete();
			assertTrue(pictures.createNewFile());
			screen.findViewById(R.id.apply_cover).performClick();
			// Item 1 of the cover dialog is the camera and item 0 the album.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertTrue(toast("内存卡不存在"));
			assertEquals(null, next(screen));
			// Removing the file again frees the path before the album path is tried.
			pictures.delete();
			screen.findViewById(R.id.apply_cover).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Intent album = next(screen);
			assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
			// The album result with an image URI makes the screen start a crop; the crop's result
			// returns the cover as a Bitmap in the data extra.
			shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
			Intent crop = next(screen);
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
			screen.findViewById(R.id.apply_sub).performClick();
			assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "提交成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(until(() -> toast("已提交，请耐心等待工作人员审核，稍后会将申请结果发送给您")));
			assertTrue(screen.isFinishing());
			// The pending topic is built from the form: the name and title are joined into the
			// question title, and the leading "我是" is dropped from the name to form topicuser. Its
			// status is 0, not yet approved.
			Bar.Topic t = Bar.topics.stream().filter(o -> o.userid == user.getId()).findFirst().get();
			assertEquals("我是花店老板,养花种草,问我吧!", t.title);
			assertEquals("花店老板", t.topicuser);
			assertEquals(0, t.status);
			assertTrue(t.bgimg.endsWith(".jpg"));
			String stored = SPUtils.get(RuntimeEnvironment.getApplication()).getString("loginUser", "");
			// After submitting, the stored login user records an outstanding application with
			// istopic 1.
			assertEquals(1, JSON.parseObject(stored, Userinfo.class).getIstopic());
		} finally {
			// Removes the topic and resets istopic even when an assertion fails, so the title-menu
			// test still sees this account with no bar.
			Bar.topics.removeIf(o -> o.userid == user.getId());
			Accounts.byId(user.getId()).istopic = 0;
		}
	}

	/** Job 15: my followed topics; a tap opens the topic by its id. */
	@Test
	public void myFollowedTopics() {
		Userinfo user = LoginHelper.login("13800000003", PASSWORD);
		MyConcernActivity screen = open(MyConcernActivity.class, new Intent().putExtra("user", user));
		ListView lv = lv(screen.findViewById(R.id.my_list));
		// This account follows one topic, so the empty-list message stays hidden.
		assertTrue(until(() -> rows(lv) == 1));
		assertEquals(View.GONE, screen.findViewById(R.id.tv_nofind).getVisibility());
		tap(lv, 1);
		Intent intent = next(screen);
		assertEquals(ProbemDetailTwoActivity.class.getName(), intent.getComponent().getClassName());
		// The followed topic is opened by its id alone, in ProbemDetailTwoActivity.
		assertEquals(1, intent.getIntExtra("id", 0));
	}

	/** Job 16: my replies with their questions; a tap opens the question by its id. */
	@Test
	public void myReplies() {
		Userinfo user = LoginHelper.login("teacher@mail.example", PASSWORD);
		MyReplyActivity screen = open(MyReplyActivity.class, new Intent().putExtra("user", user));
		ListView lv = lv(screen.findViewById(R.id.my_reply));
		assertTrue(until(() -> rows(lv) == 1));
		// The row view is built through the adapter at position 1, the first item after the list's
		// leading position, without waiting for layout.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("【原问题】 红烧肉怎样才能不腻？", ((TextView) row.findViewById(R.id.reply_title)).getText().toString());
		assertEquals("我 回复了  记者老王", ((TextView) row.findViewById(R.id.reply_name)).getText().toString());
		tap(lv, 1);
		// Tapping a reply opens its question by the questionid extra alone.
		assertEquals(1, next(screen).getIntExtra("questionid", 0));
	}
}
