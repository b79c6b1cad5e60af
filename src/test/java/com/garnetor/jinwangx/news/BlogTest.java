/*
 * Robolectric tests of the tip-off screens, run against the backend.News lists, which the tests
 * seed and then read back. Screens are chained as a user would: an action's started intent is
 * taken with next() and launched with start(), and results flow back through receiveResult with
 * the same request intent. Pages shown in WebViews are fetched separately with get(url), since the
 * shadow only records the URL. Picture picking writes real PNG files into the cache dir and serves
 * them through the Media provider registered under the MediaStore authority.
 */
package com.garnetor.jinwangx.news;

import static com.garnetor.jinwangx.news.NewsHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.activity.BlogComment;
import com.garnetor.jinwangx.activity.BlogDetail;
import com.garnetor.jinwangx.activity.BlogMap;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.MainFragment;
import com.garnetor.jinwangx.activity.SubBlogFragment;
import com.garnetor.jinwangx.adapter.QuestionAdapter;
import com.garnetor.jinwangx.photo.SendPhotoActivity;
import com.garnetor.jinwangx.activity.ImageBucketChooseActivity;
import com.garnetor.jinwangx.activity.LbsActivity;
import com.garnetor.jinwangx.activity.MapShow;
import com.garnetor.jinwangx.activity.MyBlogList;
import com.garnetor.jinwangx.activity.SearchBlog;
import com.garnetor.jinwangx.activity.WriteBlog;
import com.garnetor.jinwangx.bean.BlogEntity;
import com.garnetor.jinwangx.bean.Comments;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.widget.RefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tianditu.android.maps.ItemizedOverlay;
import com.tianditu.android.maps.MapView;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import backend.Live;
import backend.News;

/** Issue 9: tip-offs ("鲜料"): read, comment, comment list, search, write with pictures and place, mine. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	/**
	 * Reads blog row `id` from News.blogs as a BlogEntity, passes it and the id to detail(), and
	 * starts BlogDetail with the result, as the list screens would.
	 */
	BlogDetail open(int id) {
		return start(BlogDetail.class, detail("blog", item(News.blogs, id, BlogEntity.class), id));
	}

	@Test
	public void readTipOffShareAndPlace() throws Exception {
		BlogDetail detail = open(3);
		// The shadow records only the URL, so the next check fetches that URL through get() to see
		// the page body.
		String url = shadowOf((WebView) detail.findViewById(R.id.blogDetail_wv)).getLastLoadedUrl();
		assertEquals("http://www.portal.example/app/blog/getBlogDetail?blogid=3", url);
		assertTrue(get(url).contains("汤底很香"));
		detail.findViewById(R.id.titleBar_lltRight).performClick();
		// The share button adds an entry to UMSocialService.SHARED; the newest one must carry the
		// blog title.
		assertEquals("夜市新开了一家米粉店", UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1).get("title"));
		detail.findViewById(R.id.detail_ivAddress).performClick();
		// The address icon starts MapShow; launching that intent shows the blog title in its title
		// bar.
		assertEquals("夜市新开了一家米粉店", text(start(MapShow.class, next(detail)), R.id.titleBar_tvTitle));
		detail.findViewById(R.id.titleBar_btnBack).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void commentOnTipOff() throws Exception {
		Userinfo user = LoginHelper.login("13800000001", "123456");
		BlogDetail detail = open(2);
		((EditText) detail.findViewById(R.id.blogDetail_etInputComm)).setText("橘猫好幸福");
		detail.findViewById(R.id.blogDetail_btnSubmit).performClick();
		assertTrue(TestUtil.idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
		// The refreshPage() call is asserted only after later(600), not together with the toast.
		later(600);
		assertEquals("javascript:refreshPage()", shadowOf((WebView) detail.findViewById(R.id.blogDetail_wv)).getLastLoadedUrl());
		// The new comment is the last entry, linked to blog 2 and to the logged-in user's id.
		JSONObject c = News.blogComments.get(News.blogComments.size() - 1);
		assertEquals(2, c.getIntValue("infoid"));
		assertEquals(user.getId(), c.getIntValue("userid"));
		assertTrue(get("http://www.portal.example/app/blog/getBlogDetail?blogid=2").contains("橘猫好幸福"));
	}

	/** The comment list of a tip-off, in pages of 10: loading more keeps page 1's rows. */
	@Test
	public void tipOffCommentList() {
		for (int i = 0; i < 10; i++) // older than the seed's two, so they come after them
			News.blogComments.add(0, new JSONObject().fluentPut("id", 100 + i).fluentPut("infoid", 1).fluentPut("userid", 3)
					.fluentPut("content", "评论" + i).fluentPut("posttime", "2024-03-01 08:00:00"));
		// Blog 1 now has 12 comments: the seed's two plus these ten.
		BlogDetail detail = open(1);
		// On the detail screen, the title bar's right button opens the comment list.
		detail.findViewById(R.id.titleBar_btnRight).performClick();
		BlogComment comments = start(BlogComment.class, next(detail));
		RefreshListView list = (RefreshListView) comments.findViewById(R.id.blogComment_lvComments);
		// Page size 10: of the 12 comments, only 10 show before loading more.
		assertTrue(TestUtil.idleUntil(() -> rows(list, Comments.class).size() == 10));
		// Row 0 is a seeded comment and carries its author's name, not just an id.
		assertEquals("下雨天一直这样。", rows(list, Comments.class).get(0).getContent());
		assertEquals("中学老师", rows(list, Comments.class).get(0).getUserName());
		// Called directly, as the list's scroll-to-end would.
		comments.onLoadMore();
		assertTrue(LoginHelper.waitFor(() -> rows(list, Comments.class).size() == 12));
		assertEquals("下雨天一直这样。", rows(list, Comments.class).get(0).getContent());
		// 12 rows with page 1's first row still in place means page 2 was appended; the twelfth
		// row comes from it.
		assertEquals("评论9", rows(list, Comments.class).get(11).getContent());
	}

	/** Search finds a tip-off; its row with two pictures shows the first. */
	@Test
	public void searchTipOffs() {
		// Two comma-separated paths; the row is expected to show only the first, prefixed with the
		// portal host.
		News.find(News.blogs, 10).put("titleimg", "/upload/blog/10_0.jpg,/upload/blog/10_1.jpg");
		SearchBlog search = start(SearchBlog.class, new Intent().putExtra("keyWord", "图书馆"));
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.myBlogList_lvBlog);
		assertTrue(TestUtil.idleUntil(() -> rows(list.getRefreshableView(), BlogEntity.class).size() == 1));
		ListView lv = list.getRefreshableView();
		// The first data row's view is built straight from the adapter so its image views can be
		// inspected.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("http://www.portal.example/upload/blog/10_0.jpg", row.findViewById(R.id.item_image_0).getTag());
		// Tapping the row must start BlogDetail with the blog's id in the "id" extra.
		tap(list.getRefreshableView(), rows(list.getRefreshableView(), BlogEntity.class).get(0));
		Intent intent = next(search);
		assertEquals(BlogDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(10, intent.getExtras().getInt("id"));
	}

	/** A picture file and the device's media rows that list it. */
	public static class Media extends ContentProvider {
		/**
		 * Set by pickPictures before the provider is registered; null until then, so query returns
		 * null.
		 */
		static MatrixCursor rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Every query gets the same rows, whatever URI, projection or filter it uses.
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Writes a 40×30 PNG under this name in the app cache dir, replacing any file with that name,
	 * and returns its path.
	 */
	static String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// The stream is closed before the path is returned, so readers see the whole file.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Picks pictures in the album screen WriteBlog opens from its grid's last cell. */
	static void pickPictures(WriteBlog write, int count) throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file, no bitmap
		GridView grid = (GridView) write.findViewById(R.id.writeBlog_gvImg);
		// Waits until every adapter cell has a child view, so the last child is the grid's final
		// cell.
		assertTrue(TestUtil.idleUntil(() -> grid.getChildCount() == grid.getAdapter().getCount()));
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.itemGvPainting_ivImg).performClick();
		// Picks the first choice in the dialog the cell opens; the intent it starts serves both to
		// launch the album and as the request for the result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = next(write);
		// Columns as the album reads them: id, file path and bucket name; all rows share one
		// bucket.
		Media.rows = new MatrixCursor(new String[] { "_id", "_data", "bucket_display_name" });
		for (int i = 0; i < count; i++)
			Media.rows.addRow(new Object[] { i, picture("p" + i + ".png"), "Camera" });
		// Registered under MediaStore.AUTHORITY so the album's media queries reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ImageBucketChooseActivity album = start(ImageBucketChooseActivity.class, pick);
		ListView list = (ListView) album.findViewById(R.id.imageBucket_lv);
		// With one bucket, position 0 opens it; the next count clicks pick each picture in turn.
		list.performItemClick(null, 0, 0);
		for (int i = 0; i < count; i++)
			list.performItemClick(null, i, 0);
		album.findViewById(R.id.titleBar_btnRight).performClick();
		// Hands the album's result code and data back to WriteBlog as the answer to `pick`, as
		// finishing would.
		shadowOf(write).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
	}

	@Test
	public void writeTipOffWithPicturesAndPlace() throws Exception {
		Userinfo user = LoginHelper.login("13800000001", "123456");
		MainActivity main = start(MainActivity.class, new Intent());
		// The tip-off button on the main screen opens WriteBlog.
		main.findViewById(R.id.tipoff).performClick();
		WriteBlog write = start(WriteBlog.class, next(main));
		((EditText) write.findViewById(R.id.writeBlog_etTitle)).setText("桥下新开了早市");
		((EditText) write.findViewById(R.id.writeBlog_etContent)).setText("六点开张，蔬菜很新鲜。");
		write.findViewById(R.id.writeBlog_tvLocation).performClick();
		Intent where = next(write);
		LbsActivity lbs = start(LbsActivity.class, where);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(24.3211);
		here.setLongitude(109.4133);
		// A simulated network fix; the place screen lists places near it, and one is expected.
		shadowOf((LocationManager) lbs.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ListView places = (ListView) lbs.findViewById(R.id.lbs_lvAddress);
		assertTrue(TestUtil.idleUntil(() -> places.getAdapter().getCount() == 1));
		places.performItemClick(null, 0, 0);
		// Picking a place sets result code 11, which is passed back unchanged with the place
		// screen's data.
		assertEquals(11, shadowOf(lbs).getResultCode());
		shadowOf(write).receiveResult(where, 11, shadowOf(lbs).getResultIntent());
		pickPictures(write, 2);
		write.findViewById(R.id.titleBar_btnRight).performClick();
		// Success shows a dialog, not a toast, so this waits until one is showing.
		assertTrue(TestUtil.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		// The new tip-off is the last entry, holding the title, the author's id, the fix's
		// latitude and two uploaded picture paths.
		JSONObject blog = News.blogs.get(News.blogs.size() - 1);
		assertEquals("桥下新开了早市", blog.getString("title"));
		assertEquals(user.getId(), blog.getIntValue("userid"));
		assertEquals(24.3211, blog.getDoubleValue("latitude"), 1e-6);
		assertEquals(2, blog.getString("titleimg").split(",").length);
		// The first uploaded picture must be served back with a non-empty body.
		assertTrue(get("http://www.portal.example" + blog.getString("titleimg").split(",")[0]).length() > 0);
		// Confirming the dialog closes the writer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestUtil.idleUntil(write::isFinishing));
		// 它出现在鲜料列表里，也有自己的页面
		SearchBlog search = start(SearchBlog.class, new Intent().putExtra("keyWord", "早市"));
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.myBlogList_lvBlog);
		assertTrue(TestUtil.idleUntil(() -> rows(list.getRefreshableView(), BlogEntity.class).size() == 1));
		assertTrue(get("http://www.portal.example/app/blog/getBlogDetail?blogid=" + blog.getIntValue("id")).contains("蔬菜很新鲜"));
	}

	/** The tip-off tab's map: the feed's placed tip-offs as marks; its news tab switches the main pager. */
	@Test
	public void blogMapFromTipOffTab() {
		MainActivity main = start(MainActivity.class, new Intent());
		MainFragment.mPager.setCurrentItem(1);
		// The tip-off feed is the PullToRefreshListView whose adapter is a QuestionAdapter; the
		// wait covers page 1 being built and loaded.
		assertTrue(TestUtil.idleUntil(() -> find(main.getWindow().getDecorView(), PullToRefreshListView.class, QuestionAdapter.class) != null));
		View tab = find(main.getWindow().getDecorView(), PullToRefreshListView.class, QuestionAdapter.class);
		// Climbs from the list to the first ancestor that holds the map icon, that is, the tab's
		// own layout.
		while (tab.findViewById(R.id.iv_map) == null)
			tab = (View) tab.getParent();
		tab.findViewById(R.id.iv_map).performClick();
		Intent intent = next(main);
		BlogMap map = start(BlogMap.class, intent);
		// Counts the feed's tip-offs that have a nonzero longitude; the map's first overlay needs
		// exactly that many marks.
		int placed = (int) SubBlogFragment.listBlog.stream().filter(b -> b.getLongitude() != 0).count();
		assertEquals(placed, ((ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.map_mapview)).getOverlays().get(0)).size());
		map.findViewById(R.id.map_tvNews).performClick();
		// The map's result code reaches the main screen with no data; the main pager must then be
		// on page 0.
		shadowOf(main).receiveResult(intent, shadowOf(map).getResultCode(), null);
		assertEquals(0, MainFragment.mPager.getCurrentItem());
	}

	/** A reporter's photo, previewed and sent to the live room. */
	@Test
	public void sendPhotoToLiveRoom() throws Exception {
		Userinfo reporter = LoginHelper.login("13800000002", "123456");
		// A LiveEntity holding only id 12 is all the send screen gets for the room.
		LiveEntity live = new LiveEntity();
		live.setId(12);
		SendPhotoActivity send = start(SendPhotoActivity.class,
				new Intent().putExtra("path", picture("live.png")).putExtra("live", live).putExtra("user", reporter));
		send.findViewById(R.id.selected_photo_btn).performClick();
		assertTrue(TestUtil.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(send.isFinishing());
		// The sent photo is entry 0 of Live.entries, for room 12, with contenttype 1.
		assertEquals(12, Live.entries.get(0).liveid);
		assertEquals(1, Live.entries.get(0).contenttype);
	}

	@Test
	public void myTipOffsFromMenu() {
		// This account logs in by e-mail; its list must hold three tip-offs.
		LoginHelper.login("teacher@mail.example", "123456");
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.menuFragment_rltReport).performClick();
		MyBlogList mine = start(MyBlogList.class, next(main));
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.myBlogList_lvBlog);
		assertTrue(TestUtil.idleUntil(() -> rows(list.getRefreshableView(), BlogEntity.class).size() == 3));
		List<BlogEntity> rows = rows(list.getRefreshableView(), BlogEntity.class);
		assertEquals("图书馆自习室一座难求", rows.get(0).getTitle());
		tap(list.getRefreshableView(), rows.get(0));
		// Tapping the first row opens blog 10, the same tip-off the search test finds.
		assertEquals(10, next(mine).getExtras().getInt("id"));
	}
}
