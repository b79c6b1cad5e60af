package com.garnetor.jinwangx.news;

import static com.garnetor.jinwangx.news.NewsHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.activity.MainActivity;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.News;

/** Issue 8: reading news, commenting, the comment list, search and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	NewsDetail open(int id) {
		NewsEntity news = item(News.news, id, NewsEntity.class);
		return start(NewsDetail.class, detail("news", news, id));
	}

	@Test
	public void readArticleShareAndPlace() throws Exception {
		NewsDetail detail = open(1);
		String url = shadowOf((WebView) detail.findViewById(R.id.newsDetail_wv)).getLastLoadedUrl();
		assertEquals("http://www.newsportal.example/app/news/getNewsDetail?newsid=1", url);
		assertTrue(get(url).contains(News.find(News.news, 1).getString("content")));
		detail.findViewById(R.id.titleBar_lltRight).performClick();
		Map<String, String> shared = UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1);
		assertEquals("城区新增三条公交线路", shared.get("title"));
		assertEquals("http://www.newsportal.example/app/news/shareNewsDetail?newsid=1", shared.get("url"));
		detail.findViewById(R.id.detail_ivAddress).performClick();
		MapShow map = start(MapShow.class, next(detail));
		assertEquals("城区新增三条公交线路", text(map, R.id.titleBar_tvTitle));
		detail.findViewById(R.id.titleBar_btnBack).performClick();
		assertEquals(MainActivity.class.getName(), next(detail).getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void commentOnArticle() throws Exception {
		Userinfo user = LoginHelper.login("13800000001", "123456");
		NewsDetail detail = open(2);
		EditText input = (EditText) detail.findViewById(R.id.newsDetail_etInputComm);
		input.setText("周末去看看");
		detail.findViewById(R.id.newsDetail_btnSubmit).performClick();
		assertTrue(TestUtil.idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
		later(600);
		assertEquals("", input.getText().toString());
		assertEquals("javascript:refreshPage()", shadowOf((WebView) detail.findViewById(R.id.newsDetail_wv)).getLastLoadedUrl());
		Map<String, Object> c = News.newsComments.get(News.newsComments.size() - 1);
		assertEquals(2, c.get("infoid"));
		assertEquals(user.getId(), c.get("userid"));
		assertTrue(get("http://www.newsportal.example/app/news/getNewsDetail?newsid=2").contains("周末去看看"));
	}

	@Test
	public void articleCommentList() {
		NewsDetail detail = open(1);
		detail.findViewById(R.id.titleBar_btnRight).performClick();
		Intent intent = next(detail);
		assertEquals("1", intent.getStringExtra("id"));
		NewsComment comments = start(NewsComment.class, intent);
		RefreshListView list = (RefreshListView) comments.findViewById(R.id.newsComment_lvComments);
		assertTrue(TestUtil.idleUntil(() -> rows(list, Comments.class).size() == 2));
		assertEquals("希望末班车能再晚一点。", rows(list, Comments.class).get(0).getContent());
		assertEquals("新闻评论", text(comments, R.id.titleBar_tvTitle));
	}

	@Test
	public void searchNews() {
		SearchNews search = start(SearchNews.class, new Intent().putExtra("keyWord", "公园").putExtra("longitude", 0.0)
				.putExtra("latitude", 0.0));
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.searchNews_lvNews);
		assertTrue(TestUtil.idleUntil(() -> rows(list.getRefreshableView(), NewsEntity.class).size() == 2));
		List<NewsEntity> found = rows(list.getRefreshableView(), NewsEntity.class);
		assertEquals("江滨公园樱花进入盛花期", found.get(0).getTitle());
		assertEquals("公园_新闻搜索结果", text(search, R.id.titleBar_tvTitle));
		tap(list.getRefreshableView(), found.get(1));
		Intent intent = next(search);
		assertEquals(NewsDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getExtras().getInt("id"));
	}

	@Test
	public void tappedPictureShowsFullScreen() throws Exception {
		NewsDetail detail = open(3);
		WebView web = (WebView) detail.findViewById(R.id.newsDetail_wv);
		assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("onclick=\"imagelistener.openImage(this.src)\""));
		String picture = "http://www.newsportal.example/upload/news/3_1.jpg";
		((jsInterface) shadowOf(web).getJavascriptInterface("imagelistener")).openImage(picture);
		streamContent();
		ShowWebImageActivity viewer = start(ShowWebImageActivity.class, next(detail));
		assertEquals(picture, text(viewer, R.id.show_webimage_imagepath_textview));
		ZoomableImageView image = (ZoomableImageView) viewer.findViewById(R.id.show_webimage_imageview);
		assertTrue(TestUtil.idleUntil(() -> image.getDrawable() != null));
	}
}
