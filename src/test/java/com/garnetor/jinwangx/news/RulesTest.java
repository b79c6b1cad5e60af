/*
 * Tests the checks that guard the news and tip-off jobs: a comment or a tip-off asks for a login
 * and real text before it is sent, sharing works without a title picture, picture selection
 * rejects bad results, and lists page in tens. A rejected attempt must leave the stored data
 * unchanged, so counts are taken before and compared after. `pages` holds the paging rules and is
 * shared by the search list and the my-comments list. `failing` swaps in an erroring route only
 * for the steps it wraps.
 */
package com.garnetor.jinwangx.news;

import static com.garnetor.jinwangx.TestUtil.pull;
import static com.garnetor.jinwangx.news.NewsHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.activity.BlogDetail;
import com.garnetor.jinwangx.activity.ImageBucketChooseActivity;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.MyComments;
import com.garnetor.jinwangx.activity.NewsComment;
import com.garnetor.jinwangx.activity.NewsDetail;
import com.garnetor.jinwangx.activity.SearchNews;
import com.garnetor.jinwangx.activity.WriteBlog;
import com.garnetor.jinwangx.adapter.MyCommentsAdapter;
import com.garnetor.jinwangx.bean.BlogEntity;
import com.garnetor.jinwangx.bean.Comments;
import com.garnetor.jinwangx.bean.CommentsEntity;
import com.garnetor.jinwangx.bean.ImageItem;
import com.garnetor.jinwangx.bean.NewsEntity;
import com.garnetor.jinwangx.widget.RefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.News;

/** The rules the jobs rest on: login gates, the checks on input, paging and picture handling. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Applied to every test in this class; its behaviour comes from `TestUtil.DRAIN`.
	 */
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	/** Comments on news and on tip-offs: login first, some text, and not only blanks. */
	@Test
	public void commentChecks() {
		// Both detail screens are opened before anyone is signed in, so the first submit on each
		// must go to the login screen.
		Activity[] screens = { start(NewsDetail.class, detail("news", item(News.news, 4, NewsEntity.class), 4)),
				start(BlogDetail.class, detail("blog", item(News.blogs, 4, BlogEntity.class), 4)) };
		// Row i holds screen i's input id, then its submit button id, so one loop checks both
		// screens.
		int[][] ids = { { R.id.newsDetail_etInputComm, R.id.newsDetail_btnSubmit }, { R.id.blogDetail_etInputComm, R.id.blogDetail_btnSubmit } };
		for (int i = 0; i < 2; i++) {
			screens[i].findViewById(ids[i][1]).performClick();
			assertEquals(Login.class.getName(), next(screens[i]).getComponent().getClassName());
		}
		LoginHelper.login("13800000001", "123456");
		// The combined count of stored comments taken here must be the same at the end, proving
		// that none of the rejected submits stored anything.
		int comments = News.newsComments.size() + News.blogComments.size();
		for (int i = 0; i < 2; i++) {
			screens[i].findViewById(ids[i][1]).performClick();
			// An empty input is rejected at once with a toast, without any waiting.
			assertEquals("你确定不说点什么吗？", ShadowToast.getTextOfLatestToast());
			((EditText) screens[i].findViewById(ids[i][0])).setText("   ");
			screens[i].findViewById(ids[i][1]).performClick();
			// Input made only of spaces is rejected too, and the wait is needed because this toast
			// can appear after other queued work.
			assertTrue(TestUtil.idleUntil(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Without the reset, the second screen's wait would be met at once by the toast left
			// over from the first screen.
			ShadowToast.reset();
		}
		assertEquals(comments, News.newsComments.size() + News.blogComments.size());
	}

	/** News and tip-offs without a title picture open and are shared without one. */
	@Test
	public void sharingWithoutPicture() {
		// The title picture is cleared on the bean before it goes into the intent, so the screen
		// opens with none; the share must still carry the title.
		NewsEntity news = item(News.news, 1, NewsEntity.class);
		news.setTitleimg(null);
		start(NewsDetail.class, detail("news", news, 1)).findViewById(R.id.titleBar_lltRight).performClick();
		assertEquals(news.getTitle(), UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1).get("title"));
		BlogEntity blog = item(News.blogs, 3, BlogEntity.class);
		blog.setTitleimg(null);
		start(BlogDetail.class, detail("blog", blog, 3)).findViewById(R.id.titleBar_lltRight).performClick();
		assertEquals(blog.getTitle(), UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1).get("title"));
	}

	/** A tip-off needs a login, a title and a text; only .png/.jpg files are taken as pictures; a failed post says so. */
	@Test
	public void writeChecks() throws Exception {
		WriteBlog write = start(WriteBlog.class, new Intent());
		// The right title button submits the tip-off, and each click below meets the next check in
		// order: login, then title, then content.
		write.findViewById(R.id.titleBar_btnRight).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), next(write).getComponent().getClassName());
		LoginHelper.login("13800000001", "123456");
		write.findViewById(R.id.titleBar_btnRight).performClick();
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.writeBlog_etTitle)).setText("标题");
		((EditText) write.findViewById(R.id.writeBlog_etContent)).setText("  ");
		write.findViewById(R.id.titleBar_btnRight).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		Intent album = new Intent(write, ImageBucketChooseActivity.class);
		// The request is started first so that the shadow has a pending request to match the
		// result to; a null data intent gives the error toast.
		write.startActivityForResult(album, 0);
		shadowOf(write).receiveResult(album, Activity.RESULT_OK, null);
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
		ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
		picked.add(new ImageItem());
		// A path without a .png or .jpg ending is refused, which gives a different toast from the
		// null result.
		picked.get(0).sourcePath = "/sdcard/notes.txt";
		write.startActivityForResult(album, 0);
		shadowOf(write).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("image_list", picked));
		assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.writeBlog_etContent)).setText("内容");
		// With title and content now valid, only the failing `/app/blog/addBlog` route stops the
		// post, so the failure toast is the last check.
		failing(() -> {
			write.findViewById(R.id.titleBar_btnRight).performClick();
			assertTrue(TestUtil.idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
		}, "/app/blog/addBlog");
	}

	/** Eight pictures fill the grid (no add cell); deleting one keeps the rest and brings the add cell back. */
	@Test
	public void deletingPictures() throws Exception {
		LoginHelper.login("13800000001", "123456");
		WriteBlog write = start(WriteBlog.class, new Intent());
		BlogTest.pickPictures(write, 8);
		GridView grid = (GridView) write.findViewById(R.id.writeBlog_gvImg);
		// Eight pictures fill the grid with eight cells and no add cell.
		assertTrue(TestUtil.idleUntil(() -> grid.getChildCount() == 8));
		grid.getChildAt(0).findViewById(R.id.itemGvPainting_ivImg).performClick();
		assertEquals(View.VISIBLE, write.findViewById(R.id.writeBlog_btnDelImg).getVisibility());
		write.findViewById(R.id.writeBlog_btnDelImg).performClick();
		// After a delete the grid still has eight cells: seven pictures and the add cell that came
		// back. This matches `mDataList` holding 7.
		assertTrue(TestUtil.idleUntil(() -> grid.getChildCount() == 8 && grid.getAdapter().getCount() == 8));
		assertEquals(7, WriteBlog.mDataList.size());
		// `mDataList` is static; a new write screen must start it empty, leaving only the add cell
		// in its grid.
		WriteBlog next = start(WriteBlog.class, new Intent());
		assertEquals(0, WriteBlog.mDataList.size());
		assertEquals(1, ((GridView) next.findViewById(R.id.writeBlog_gvImg)).getAdapter().getCount());
	}

	/** Loading more comments fetches the next page rather than page 1 again. */
	@Test
	public void commentPages() {
		// The backend must be running before its comment list is changed; otherwise starting it
		// later could replace these additions.
		TestUtil.startBackend();
		// Twelve comments on article 6 (ids 1000 to 1011) make one full page of 10 plus a second
		// page of 2.
		for (int i = 0; i < 12; i++) {
			JSONObject c = new JSONObject();
			c.put("id", 1000 + i);
			c.put("infoid", 6);
			c.put("userid", 1);
			c.put("content", "第" + i + "条");
			c.put("posttime", "2024-03-06 12:00:00");
			News.newsComments.add(c);
		}
		NewsComment comments = start(NewsComment.class, new Intent().putExtra("id", "6"));
		RefreshListView list = (RefreshListView) comments.findViewById(R.id.newsComment_lvComments);
		assertTrue(TestUtil.idleUntil(() -> rows(list, Comments.class).size() == 10));
		// The load-more callback is called directly, and the 1100 ms advance lets its delayed
		// request run.
		comments.onLoadMore();
		later(1100);
		assertTrue(TestUtil.idleUntil(() -> rows(list, Comments.class).size() == 12));
		// The first comment added ends up last, so row 11 holds one of the two left off page 1,
		// not a repeat of page 1.
		assertEquals("第0条", rows(list, Comments.class).get(11).getContent());
	}

	/** Paging rules of a list in pages of 10: a page that failed is asked for again, and after a pull down page 2 loads again. */
	static void pages(PullToRefreshListView list, Class<?> row, int all, String path) throws Exception {
		// The list expects page 1 (10 rows) to be loaded already. The first step makes the `path`
		// route fail, and the following next-page request must still load everything.
		ListView rows = list.getRefreshableView();
		failing(() -> {
			pull(list, true);
			assertTrue(TestUtil.idleUntil(TestUtil::settled));
		}, path);
		// The second pass proves that after a pull down resets to 10 rows, page 2 is fetched again
		// rather than treated as already loaded.
		for (int i = 0; i < 2; i++) {
			pull(list, true);
			assertTrue(TestUtil.idleUntil(() -> rows(rows, row).size() == all));
			pull(list, false);
			assertTrue(TestUtil.idleUntil(() -> TestUtil.settled() && rows(rows, row).size() == 10));
		}
	}

	@Test
	public void searchPages() throws Exception {
		// An empty keyword matches every article, so the first page is full (10) and paging can
		// reach `News.news.size()`.
		SearchNews search = start(SearchNews.class, new Intent().putExtra("keyWord", ""));
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.searchNews_lvNews);
		assertTrue(TestUtil.idleUntil(() -> TestUtil.settled() && rows(list.getRefreshableView(), NewsEntity.class).size() == 10));
		pages(list, NewsEntity.class, News.news.size(), "/app/news/getNewsByCond");
	}

	@Test
	public void myCommentPages() throws Exception {
		// User 3's comments are topped up to 15, so the list has a full first page and 5 more. Ids
		// start from 2000 plus the list size, keeping each added id different from the last.
		LoginHelper.login("13800000003", "123456");
		while (News.newsComments.stream().filter(c -> c.getIntValue("userid") == 3).count() < 15)
			News.newsComments.add(new JSONObject().fluentPut("id", 2000 + News.newsComments.size()).fluentPut("infoid", 11)
					.fluentPut("userid", 3).fluentPut("content", "看过了").fluentPut("posttime", "2024-03-06 12:00:00"));
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.menuFragment_rltMyComment).performClick();
		View root = start(MyComments.class, next(main)).getWindow().getDecorView();
		assertTrue(TestUtil.idleUntil(() -> TestUtil.settled() && find(root, PullToRefreshListView.class, MyCommentsAdapter.class) != null));
		pages(find(root, PullToRefreshListView.class, MyCommentsAdapter.class), CommentsEntity.class, 15, "/app/news/myNewsComment");
	}
}
