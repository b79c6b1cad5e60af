/*
 * Tests the news screens end to end against the local backend: opening an article, commenting, the
 * comment lists, search, the side menu's comment lists, the news tab's paging and map, and the
 * picture viewer. Each test builds its screens through NewsHelper, which also starts the backend.
 * Clicks go through real views, and a screen that another screen would start is built from the
 * intent recorded by `next`, so the extras under test are the ones the app actually sends. Lists
 * fill asynchronously, so each check on rows waits with `TestUtil.idleUntil` before reading them.
 */
package com.garnetor.jinwangx.news;

import static com.garnetor.jinwangx.TestUtil.pull;
import static com.garnetor.jinwangx.news.NewsHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.activity.BlogDetail;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.MainFragment;
import com.garnetor.jinwangx.activity.MyComments;
import com.garnetor.jinwangx.activity.NewsMap;
import com.garnetor.jinwangx.activity.Search;
import com.garnetor.jinwangx.activity.SubNewsFragment;
import com.garnetor.jinwangx.adapter.MyBoloCommentsAdapter;
import com.garnetor.jinwangx.adapter.MyCommentsAdapter;
import com.garnetor.jinwangx.bean.BolgCommentsEntity;
import com.garnetor.jinwangx.bean.CommentsEntity;
import com.garnetor.jinwangx.activity.MapShow;
import com.garnetor.jinwangx.activity.NewsComment;
import com.garnetor.jinwangx.activity.NewsDetail;
import com.garnetor.jinwangx.activity.SearchNews;
import com.garnetor.jinwangx.activity.ShowWebImageActivity;
import com.garnetor.jinwangx.bean.Comments;
import com.garnetor.jinwangx.bean.NewsEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.bean.jsInterface;
import com.garnetor.jinwangx.common.ZoomableImageView;
import com.garnetor.jinwangx.widget.RefreshListView;
import com.tianditu.android.maps.ItemizedOverlay;
import com.tianditu.android.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import backend.News;

/** Issue 8: reading news, commenting, the comment list, search and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Applied to every test in this class; its behaviour comes from `TestUtil.DRAIN`.
	 */
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	/**
	 * Builds the article bean the way a list screen hands it on (serialized from the backend's
	 * record for this id), then starts the detail screen with the list screen's extras:
	 * `isFromMain`, the bean under `news`, and the int id.
	 */
	NewsDetail open(int id) {
		NewsEntity news = item(News.news, id, NewsEntity.class);
		return start(NewsDetail.class, detail("news", news, id));
	}

	@Test
	public void readArticleShareAndPlace() throws Exception {
		NewsDetail detail = open(1);
		// The detail screen shows the article by loading a page URL into its WebView, so the URL
		// it last loaded shows which article it asked for.
		String url = shadowOf((WebView) detail.findViewById(R.id.newsDetail_wv)).getLastLoadedUrl();
		assertEquals("http://www.newsportal.example/app/news/getNewsDetail?newsid=1", url);
		// Fetching that same URL must return a page that contains the stored `content` of article
		// 1, which proves the URL points at the right record.
		assertTrue(get(url).contains(News.find(News.news, 1).getString("content")));
		// Shares are recorded in `UMSocialService.SHARED` as maps, so the last entry is the share
		// this click made.
		detail.findViewById(R.id.titleBar_lltRight).performClick();
		Map<String, String> shared = UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1);
		assertEquals("城区新增三条公交线路", shared.get("title"));
		assertEquals("http://www.newsportal.example/app/news/shareNewsDetail?newsid=1", shared.get("url"));
		detail.findViewById(R.id.detail_ivAddress).performClick();
		// The address icon only records an intent; building the map screen from it checks that the
		// article's title travels with that intent.
		MapShow map = start(MapShow.class, next(detail));
		assertEquals("城区新增三条公交线路", text(map, R.id.titleBar_tvTitle));
		detail.findViewById(R.id.titleBar_btnBack).performClick();
		// The back button both starts the main screen and finishes the detail screen.
		assertEquals(MainActivity.class.getName(), next(detail).getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void commentOnArticle() throws Exception {
		// Login comes first because the submit button sends a signed-out user to the login screen
		// (see `RulesTest.commentChecks`). The returned user's id is checked against the stored
		// comment.
		Userinfo user = LoginHelper.login("13800000001", "123456");
		NewsDetail detail = open(2);
		EditText input = (EditText) detail.findViewById(R.id.newsDetail_etInputComm);
		input.setText("周末去看看");
		detail.findViewById(R.id.newsDetail_btnSubmit).performClick();
		assertTrue(TestUtil.idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
		// Clearing the input and refreshing the page are only checked after 600 ms of delayed
		// main-thread work has run; before that, only the toast is certain.
		later(600);
		assertEquals("", input.getText().toString());
		assertEquals("javascript:refreshPage()", shadowOf((WebView) detail.findViewById(R.id.newsDetail_wv)).getLastLoadedUrl());
		// The newest stored comment is the one just posted, so its article id and author show what
		// the screen sent.
		Map<String, Object> c = News.newsComments.get(News.newsComments.size() - 1);
		assertEquals(2, c.get("infoid"));
		assertEquals(user.getId(), c.get("userid"));
		assertTrue(get("http://www.newsportal.example/app/news/getNewsDetail?newsid=2").contains("周末去看看"));
	}

	/**
	 * The comment list is reached from the detail screen's right title button and gets the article
	 * id as a String extra ("1"), not an int.
	 */
	@Test
	public void articleCommentList() {
		NewsDetail detail = open(1);
		detail.findViewById(R.id.titleBar_btnRight).performClick();
		Intent intent = next(detail);
		assertEquals("1", intent.getStringExtra("id"));
		NewsComment comments = start(NewsComment.class, intent);
		RefreshListView list = (RefreshListView) comments.findViewById(R.id.newsComment_lvComments);
		// Only `Comments` rows are counted, so the list's header and footer views do not add to
		// the 2.
		assertTrue(TestUtil.idleUntil(() -> rows(list, Comments.class).size() == 2));
		assertEquals("希望末班车能再晚一点。", rows(list, Comments.class).get(0).getContent());
		assertEquals("新闻评论", text(comments, R.id.titleBar_tvTitle));
	}

	@Test
	public void searchNews() {
		// The coordinates are passed as 0.0 and the keyword matches two stored articles.
		SearchNews search = start(SearchNews.class, new Intent().putExtra("keyWord", "公园").putExtra("longitude", 0.0)
				.putExtra("latitude", 0.0));
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.searchNews_lvNews);
		assertTrue(TestUtil.idleUntil(() -> rows(list.getRefreshableView(), NewsEntity.class).size() == 2));
		List<NewsEntity> found = rows(list.getRefreshableView(), NewsEntity.class);
		assertEquals("江滨公园樱花进入盛花期", found.get(0).getTitle());
		assertEquals("公园_新闻搜索结果", text(search, R.id.titleBar_tvTitle));
		// Tapping the second result must open the detail screen with that article's id (5) as an
		// int extra.
		tap(list.getRefreshableView(), found.get(1));
		Intent intent = next(search);
		assertEquals(NewsDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getExtras().getInt("id"));
	}

	/** The search screen stops following the position when it closes. */
	@Test
	public void searchScreenStopsLocating() {
		// Built directly rather than through `start`, so the backend is not started here; the
		// check concerns only the location manager.
		ActivityController<Search> search = Robolectric.buildActivity(Search.class).setup();
		ShadowLocationManager location = shadowOf((LocationManager) search.get().getSystemService(Context.LOCATION_SERVICE));
		// A listener must be registered after setup and none may be left once the screen is
		// destroyed.
		assertFalse(location.getRequestLocationUpdateListeners().isEmpty());
		search.pause().stop().destroy();
		assertTrue(location.getRequestLocationUpdateListeners().isEmpty());
	}

	/** My comments, from the side menu: news comments (page 1) and tip-off comments (page 2) open their item. */
	@Test
	public void myCommentsFromMenu() {
		// My comments belong to the signed-in user, so the login has to come before the main
		// screen is built.
		LoginHelper.login("13800000001", "123456");
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.menuFragment_rltMyComment).performClick();
		MyComments mine = start(MyComments.class, next(main));
		// The decor view is the root for `find`, which searches depth-first. It matches a
		// pull-to-refresh list by the adapter inside it, unwrapping a header/footer wrapper, so
		// each page's list is told apart by its adapter class.
		View root = mine.getWindow().getDecorView();
		// The adapter is set only once data arrives, so `find` returns null until then; the wait
		// covers that.
		assertTrue(TestUtil.idleUntil(() -> find(root, PullToRefreshListView.class, MyCommentsAdapter.class) != null));
		ListView news = find(root, PullToRefreshListView.class, MyCommentsAdapter.class).getRefreshableView();
		// Matching by content, not by position, keeps the check independent of the order of the
		// user's other comments.
		assertTrue(TestUtil.idleUntil(() -> rows(news, CommentsEntity.class).stream().anyMatch(c -> c.getContent().equals("周末带孩子去逛逛。"))));
		CommentsEntity comment = rows(news, CommentsEntity.class).stream()
				.filter(c -> c.getContent().equals("周末带孩子去逛逛。")).findFirst().get();
		assertEquals("老街改造一期完工", comment.getTitle());
		tap(news, comment);
		// A news comment opens its article with the article's id (2) as an int extra.
		assertEquals(2, next(mine).getExtras().getInt("id"));
		// The second page holds comments on tip-offs, and its list uses a different adapter class,
		// which is why `find` is given `MyBoloCommentsAdapter` here.
		mine.findViewById(R.id.myComments_rltBlog).performClick();
		assertTrue(TestUtil.idleUntil(() -> find(root, PullToRefreshListView.class, MyBoloCommentsAdapter.class) != null));
		ListView blogs = find(root, PullToRefreshListView.class, MyBoloCommentsAdapter.class).getRefreshableView();
		assertTrue(TestUtil.idleUntil(() -> rows(blogs, BolgCommentsEntity.class).stream().anyMatch(c -> c.getContent().equals("注意安全，家长们接送时小心。"))));
		BolgCommentsEntity onBlog = rows(blogs, BolgCommentsEntity.class).stream()
				.filter(c -> c.getContent().equals("注意安全，家长们接送时小心。")).findFirst().get();
		assertEquals("学校门口红绿灯坏了", onBlog.getTitle());
		tap(blogs, onBlog);
		Intent open = next(mine);
		assertEquals(BlogDetail.class.getName(), open.getComponent().getClassName());
		// A tip-off comment opens `BlogDetail` with the tip-off's id (4) as an int extra.
		assertEquals(4, open.getExtras().getInt("id"));
		BlogDetail detail = start(BlogDetail.class, open);
		((EditText) detail.findViewById(R.id.blogDetail_etInputComm)).setText("红绿灯修好了吗");
		detail.findViewById(R.id.blogDetail_btnSubmit).performClick();
		assertTrue(TestUtil.idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
		// The user is still signed in from the start of the test, so posting here succeeds and is
		// stored against tip-off 4.
		assertEquals(4, News.blogComments.get(News.blogComments.size() - 1).getIntValue("infoid"));
		detail.findViewById(R.id.titleBar_btnRight).performClick();
		// The tip-off's comment list receives the id as a String extra, like the news comment
		// list.
		assertEquals("4", next(detail).getStringExtra("id"));
	}

	/**
	 * The news tab in pages of 10: two quick pull-downs keep one top-story header, a page that failed is
	 * asked for again, and a page that arrives after the tab's view is gone is dropped.
	 */
	@Test
	public void newsTabPages() throws Exception {
		// The tab is looked up by the tag that a fragment pager adapter gives position 0:
		// "android:switcher:" plus the pager's id plus ":0".
		MainActivity main = start(MainActivity.class, new Intent());
		FragmentManager fragments = main.getSupportFragmentManager();
		Fragment tab = fragments.findFragmentByTag("android:switcher:" + R.id.vPager + ":0");
		PullToRefreshListView feed = (PullToRefreshListView) tab.getView().findViewById(R.id.subNews_lvNews);
		assertTrue(TestUtil.idleUntil(TestUtil::settled));
		// The header count after the first load is the baseline; repeated refreshes must not add a
		// second top-story header.
		int headers = feed.getRefreshableView().getHeaderViewsCount();
		// As the later assertions show, `pull(list, false)` reloads from the top (the rows drop
		// back to the first page) and `pull(list, true)` asks for the next page.
		pull(feed, false);
		pull(feed, false);
		assertTrue(TestUtil.idleUntil(TestUtil::settled));
		assertEquals(headers, feed.getRefreshableView().getHeaderViewsCount());
		// `failing` makes the channel path throw for the duration of the block and puts the real
		// route back afterwards, even if the block fails.
		failing(() -> {
			pull(feed, true);
			assertTrue(TestUtil.idleUntil(TestUtil::settled));
		}, "/app/news/getNewsByChannel");
		pull(feed, true);
		// After the failed attempt, the next page request must load the rest, so the feed ends up
		// holding every stored article.
		assertTrue(TestUtil.idleUntil(() -> rows(feed.getRefreshableView(), NewsEntity.class).size() == News.news.size()));
		pull(feed, false);
		assertTrue(TestUtil.idleUntil(TestUtil::settled));
		// A next-page request is started and the tab's view is torn down right away, so its reply
		// arrives with no view; settling without an exception is the check.
		pull(feed, true);
		fragments.beginTransaction().detach(tab).commit();
		fragments.executePendingTransactions();
		assertTrue(TestUtil.idleUntil(TestUtil::settled));
	}

	/** The news tab's map: the feed's placed items as marks; its tip-off tab switches the main pager. */
	@Test
	public void newsMapFromNewsTab() {
		MainActivity main = start(MainActivity.class, new Intent());
		// The map takes its items from the static `SubNewsFragment.listNews`, which stays null
		// until the feed's first load.
		assertTrue(TestUtil.idleUntil(() -> SubNewsFragment.listNews != null));
		main.findViewById(R.id.iv_map).performClick();
		Intent intent = next(main);
		NewsMap map = start(NewsMap.class, intent);
		// Only items with a nonzero longitude are expected as marks, so the overlay's size must
		// equal that count.
		int placed = (int) SubNewsFragment.listNews.stream().filter(n -> n.getLongitude() != 0).count();
		assertEquals(placed, ((ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.map_mapview)).getOverlays().get(0)).size());
		map.findViewById(R.id.map_tvBlog).performClick();
		assertTrue(map.isFinishing());
		// The result is fed back by hand because the map and main screens are separate
		// controllers. The main pager must then move to index 1.
		shadowOf(main).receiveResult(intent, shadowOf(map).getResultCode(), null);
		assertEquals(1, MainFragment.mPager.getCurrentItem());
	}

	@Test
	public void tappedPictureShowsFullScreen() throws Exception {
		NewsDetail detail = open(3);
		WebView web = (WebView) detail.findViewById(R.id.newsDetail_wv);
		// The article page gives each picture an onclick that calls the `imagelistener` interface,
		// so calling that interface directly with a picture URL copies what a tap does.
		assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("onclick=\"imagelistener.openImage(this.src)\""));
		String picture = "http://www.newsportal.example/upload/news/3_1.jpg";
		((jsInterface) shadowOf(web).getJavascriptInterface("imagelistener")).openImage(picture);
		// It must run before the viewer loads the picture, so that `URL.getContent()` returns a
		// stream. The handler factory can be set only once per JVM, and a second call is ignored.
		streamContent();
		ShowWebImageActivity viewer = start(ShowWebImageActivity.class, next(detail));
		assertEquals(picture, text(viewer, R.id.show_webimage_imagepath_textview));
		ZoomableImageView image = (ZoomableImageView) viewer.findViewById(R.id.show_webimage_imageview);
		// The picture loads in the background, so the drawable is awaited rather than checked at
		// once.
		assertTrue(TestUtil.idleUntil(() -> image.getDrawable() != null));
	}
}
