/*
 * Walks through the shop and life screens under Robolectric. Each screen is opened with the Intent
 * its starting screen produced (read back with next()) or with the same extras that starter puts.
 * Every test begins from reset() and waits with until(), which advances the main looper clock.
 * Several tests read or change the backend's Shops data directly, for example click counts,
 * comment counts and life entries, and compare it with what the screens show.
 */
package com.garnetor.jinwangx.shops;

import static com.garnetor.jinwangx.shops.ShopScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.KindsMap;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.MyCommBusinessFragment;
import com.garnetor.jinwangx.activity.MyComments;
import com.garnetor.jinwangx.activity.Search;
import com.garnetor.jinwangx.activity.SearchShop;
import com.garnetor.jinwangx.activity.SearchShopAd;
import com.garnetor.jinwangx.activity.ShopComments;
import com.garnetor.jinwangx.activity.ShopDetail;
import com.garnetor.jinwangx.activity.ShopDetails;
import com.garnetor.jinwangx.activity.ShopInfo;
import com.garnetor.jinwangx.activity.ShopList;
import com.garnetor.jinwangx.activity.ShopMap;
import com.garnetor.jinwangx.activity.SubBusinessFragment;
import com.garnetor.jinwangx.activity.SubShopFragment;
import com.garnetor.jinwangx.bean.BusinessKind;
import com.garnetor.jinwangx.bean.MapPoint;
import com.garnetor.jinwangx.bean.Shop;
import com.garnetor.jinwangx.common.Common;
import com.tianditu.android.maps.ItemizedOverlay;
import com.tianditu.android.maps.MapView;
import com.umeng.socialize.controller.UMSocialService;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Shops;

/** One test a job of the shop screens (issue 10), each screen built as its starter builds it. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	@Before
	public void setUp() {
		reset();
	}

	/** J1: the business tab lists all kinds' shops, pages on, filters by a kind from the popup and a keyword, opens a shop. */
	@Test
	public void businessTab() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rltBusiness).performClick();
		View list = main.findViewById(R.id.subKinds_lvShop);
		// The first page lists six shops across all kinds.
		assertTrue(until(() -> rows(list) == 6));
		assertEquals("所有分类", text(main, R.id.subKinds_tvGetKind));
		main.findViewById(R.id.subKinds_rltGetKind).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View kinds = popup.getContentView().findViewById(R.id.popWindowKind_lvList);
		assertEquals(10, rows(kinds)); // "所有分类" first, afternoon tea left out
		// Row 1 is the first real kind, because row 0 is the all-kinds entry.
		row(kinds, 1).performClick();
		// That kind has three shops.
		assertTrue(until(() -> rows(list) == 3));
		assertEquals("美食", text(main, R.id.subKinds_tvGetKind));
		((EditText) main.findViewById(R.id.subKinds_etKeyWord)).setText("螺蛳");
		main.findViewById(R.id.subKinds_ibtnSearch).performClick();
		assertTrue(until(() -> rows(list) == 1));
		// performItemClick takes a list position, which counts the header rows that rows() leaves
		// out, so position 1 is the first data row.
		lv(list).performItemClick(null, 1, 0);
		Intent info = next(main);
		assertEquals("ShopInfo", screen(info));
		assertEquals("柳州螺蛳粉总店", ((Shop) info.getSerializableExtra("shop")).getShopName());
	}

	/** J2: the kind's shops as markers; a bubble opens the shop; a drive route is drawn from the device's position. */
	@Test
	public void kindsMap() throws Exception {
		BusinessKind all = new BusinessKind();
		all.setId("0");
		all.setName("所有分类");
		// Kind id "0" with the all-kinds name makes the map load every shop.
		KindsMap map = open(KindsMap.class, new Intent().putExtra("kindList", (Serializable) java.util.Arrays.asList(all)));
		AMap aMap = ((com.amap.api.maps2d.MapView) map.findViewById(R.id.kindsMap_mapview)).getMap();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(24.32);
		here.setLongitude(109.40);
		// The location is simulated again on every polling step until both the position and the
		// seven markers are present.
		assertTrue(until(() -> {
			shadowOf((LocationManager) map.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
			return aMap.getMyLocation() != null && aMap.getMapScreenMarkers().size() == 7; // six shops and the position
		}));
		// The marker is found by title because getMapScreenMarkers() gives no fixed order; if
		// titles repeat, the last match wins.
		Marker marker = null;
		for (Marker m : aMap.getMapScreenMarkers())
			if ("今日外卖厨房".equals(m.getTitle()))
				marker = m;
		View bubble = map.getInfoWindow(marker);
		assertEquals("城中区文惠路3号", text(bubble, R.id.mapPop_popContent));
		bubble.findViewById(R.id.mapPop_lltBg).performClick();
		assertEquals("今日外卖厨房", ((Shop) next(map).getSerializableExtra("shop")).getShopName());
		bubble.findViewById(R.id.mapPop_btnDriving).performClick();
		assertTrue(toast("正在请求路线规划数据……"));
		assertTrue(until(() -> aMap.getMapScreenMarkers().size() < 7)); // the route's ends replace the shops
	}

	/** J3: a shop's page, its dialling and map buttons; the view is counted. */
	@Test
	public void shopInfo() throws Exception {
		// Sets the device position that the distance label is measured from.
		MainActivity.localLat = 24.33;
		MainActivity.localLng = 109.41;
		// The click count is read before opening, because the screen reports a view to the
		// backend.
		int clicks = Shops.shop("11").click;
		ShopInfo info = open(ShopInfo.class, new Intent().putExtra("shop", shop("11")));
		assertEquals("柳州螺蛳粉总店", text(info, R.id.itemShopInfoList_tvShopName));
		// Mobile and landline are shown on two lines, joined by a newline.
		assertEquals("13900000011\n0772-2800011", text(info, R.id.shopInfo_tvPhone));
		// The expected text is built with the same Common.calDistance call from the shop's
		// coordinates, so the test does not depend on its rounding.
		assertEquals(Common.calDistance(24.326, 109.412, 24.33, 109.41) + " km", text(info, R.id.itemShopInfoList_tvDistance));
		assertTrue(shadowOf((WebView) info.findViewById(R.id.shopInfo_wvInfo)).getLastLoadDataWithBaseURL().data.contains("汤底每日现熬"));
		// The view counter is raised asynchronously, so it is polled rather than read once.
		assertTrue(until(() -> Shops.shop("11").click == clicks + 1));
		info.findViewById(R.id.shopInfo_lltMobile).performClick();
		assertEquals("tel:13900000011", next(info).getData().toString());
		info.findViewById(R.id.shopInfo_lltAddress).performClick();
		// The map button passes the shop's position and title as a MapPoint under "Info".
		MapPoint point = (MapPoint) next(info).getSerializableExtra("Info");
		assertEquals(24.326, point.latitude, 1e-9);
		assertEquals("柳州螺蛳粉总店", point.title);
	}

	/** J4: the optional rows show only what the shop has. */
	@Test
	public void shopDetails() throws Exception {
		// Shop 12 has a style but no QQ number, so one optional row shows and the other is hidden.
		ShopDetails details = open(ShopDetails.class, new Intent().putExtra("shop", shop("12")));
		assertEquals(View.VISIBLE, details.findViewById(R.id.shopDetails_rltStyle).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.shopDetails_rltQQ).getVisibility());
	}

	/** 我的评论's 商家 page, from the side menu: the shops the user commented on, each opening its shop page; a malformed reply shows the error. */
	@Test
	public void myShopComments() throws Exception {
		// A second account, whose comments cover two shops.
		LoginHelper.login("13800000002", "123456");
		MainActivity main = open(MainActivity.class, new Intent());
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.menuFragment_rltMyComment).performClick();
		// Opening MyComments with the Intent the side menu started keeps whatever extras the menu
		// put.
		MyComments mine = open(MyComments.class, next(main));
		mine.findViewById(R.id.myComments_rltBusiness).performClick();
		// Tapping the business header moves the pager to page index 2.
		assertEquals(2, ((ViewPager) mine.findViewById(R.id.myComments_vPager)).getCurrentItem());
		View list = mine.findViewById(R.id.shopList_lvShop);
		assertTrue(until(() -> rows(list) == 2));
		row(list, 1).findViewById(R.id.itemShopList_lltItem).performClick();
		Intent shop = next(mine);
		assertEquals("ShopDetails", screen(shop));
		assertEquals("星光影城", ((Shop) shop.getSerializableExtra("shop")).getShopName());
		// The malformed reply goes to a separately hosted page, because the page already shown has
		// loaded its list.
		malformed(() -> {
			View page = host(new MyCommBusinessFragment());
			assertTrue(until(() -> text(page, R.id.shopList_tvNoData).equals(mine.getString(R.string.tv_load_err))));
		}, "get_my_comments_shop");
	}

	/** J5: a logged-in user sees the box, writes a comment, and the list reloads with it. */
	@Test
	public void shopComments() {
		login();
		// Shop 14 starts with one comment, and the logged-in user gets the write box.
		ShopComments comments = open(ShopComments.class, new Intent().putExtra("shopId", "14"));
		View list = comments.findViewById(R.id.shopComments_lvComm);
		assertTrue(until(() -> rows(list) == 1 && comments.findViewById(R.id.shopComments_rltWriteComm).getVisibility() == View.VISIBLE));
		((EditText) comments.findViewById(R.id.shopComments_etInputComm)).setText("影厅很干净");
		comments.findViewById(R.id.shopComments_btnSubmit).performClick();
		assertTrue(until(() -> rows(list) == 2));
		assertTrue(toast("评论成功"));
		// The new comment is the first row, and its author name comes from the logged-in account.
		assertEquals("影厅很干净", text(row(list, 0), R.id.itemShopComment_tvContent));
		assertEquals("小今", text(row(list, 0), R.id.itemShopComment_tvUserName));
	}

	/** J6: a life article, shared with its picture, and commented on. */
	@Test
	public void lifeArticle() {
		login();
		// The extras are those the life list passes: the article id, its picture address and its
		// summary.
		ShopDetail detail = open(ShopDetail.class, new Intent().putExtra("id", "505").putExtra("imgUrl", "http://news.example/upload/life/505.jpg")
				.putExtra("content", "星光影城每周二全场半价。"));
		WebView page = (WebView) detail.findViewById(R.id.newsDetail_wv);
		// The page text arrives from the backend, so the test waits for both a load and the
		// article's title.
		assertTrue(until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null
				&& shadowOf(page).getLastLoadDataWithBaseURL().data.contains("影城周二半价")));
		detail.findViewById(R.id.titleBar_lltRight).performClick();
		// Sharing records an entry in UMSocialService.SHARED, and the last entry's address must
		// point at article 505.
		assertTrue(UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1).get("url").endsWith("nid=505"));
		// The comment count is read from the backend's fifth life entry, which the assertion below
		// compares after the comment.
		int count = Shops.lifes.get(4).comments;
		((EditText) detail.findViewById(R.id.newsDetail_etInputComm)).setText("周二去看");
		detail.findViewById(R.id.newsDetail_btnSubmit).performClick();
		assertTrue(until(() -> toast("评论成功")));
		assertEquals(count + 1, Shops.lifes.get(4).comments);
	}

	/** J7, J8: the life list pages on; its placed items show on the map, whose bubble opens the article. */
	@Test
	public void lifeListAndMap() throws Exception {
		SubShopFragment fragment = new SubShopFragment();
		View root = host(fragment);
		View list = root.findViewById(R.id.subNews_lvNews);
		assertTrue(until(() -> rows(list) == 6));
		// onLoadMore() is called directly instead of by a pull; page two adds two articles, for
		// eight rows.
		fragment.onLoadMore();
		assertTrue(until(() -> rows(list) == 8));
		row(list, 0).findViewById(R.id.itemNewsList_lltItem).performClick();
		assertEquals("http://news.example/upload/life/501.jpg", next(fragment).getStringExtra("imgUrl"));
		ShopMap map = open(ShopMap.class, new Intent());
		MapView mapView = (MapView) map.findViewById(R.id.shopMap_mapview);
		// ItemizedOverlay.onTap(int) is reached by reflection, because it is not called from
		// outside the overlay.
		Method tap = ItemizedOverlay.class.getDeclaredMethod("onTap", int.class);
		tap.setAccessible(true);
		tap.invoke(mapView.getOverlays().get(1), 2); // the third placed item: 501, 502, 505
		assertEquals("影城周二半价", text(map, R.id.mapPop_tvTitle));
		map.findViewById(R.id.mapPop_lltBg).performClick();
		// The bubble opens the tapped article by its id.
		assertEquals("505", next(map).getStringExtra("id"));
	}

	/** J7 again: a second life list lists page one once. */
	@Test
	public void lifeListAgain() {
		// The first fragment stays hosted in its own MainActivity, so two life lists load at the
		// same time.
		host(new SubShopFragment());
		SubShopFragment fragment = new SubShopFragment();
		View list = host(fragment).findViewById(R.id.subNews_lvNews);
		// Waiting for settled() as well ensures that a late duplicate load would already be
		// counted, so six rows means page one was added once.
		assertTrue(until(() -> TestUtil.settled() && rows(list) == 6));
	}

	/** J8 again: the closed life map stops its position updates. */
	@Test
	public void shopMapClosed() {
		ActivityController<ShopMap> map = Robolectric.buildActivity(ShopMap.class, new Intent(RuntimeEnvironment.getApplication(), ShopMap.class)).setup();
		Object layer = ((MapView) map.get().findViewById(R.id.shopMap_mapview)).getOverlays().get(0);
		LocationManager manager = (LocationManager) map.get().getSystemService(android.content.Context.LOCATION_SERVICE);
		// Overlay 0 is registered as a location listener while the map is open.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(layer));
		map.pause().stop().destroy();
		// After destroy it is no longer among the LocationManager's listeners.
		assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(layer));
	}

	/** J9, J10: the kind list opens a kind's shop list, whose rows carry their position. */
	@Test
	public void kindsAndShopList() {
		SubBusinessFragment fragment = new SubBusinessFragment();
		View list = host(fragment).findViewById(R.id.subBusiness_lvBusiness);
		assertTrue(until(() -> rows(list) == 10));
		// Row 0 is the first kind, and its shop list is titled with that kind's name.
		row(list, 0).performClick();
		Intent kind = next(fragment);
		assertEquals("ShopList", screen(kind));
		ShopList shops = open(ShopList.class, kind);
		assertEquals("美食店铺列表", text(shops, R.id.titleBar_tvTitle));
		View rows = shops.findViewById(R.id.shopList_lvShop);
		assertTrue(until(() -> rows(rows) == 3));
		row(rows, 0).findViewById(R.id.itemShopList_lltItem).performClick();
		// The row hands on the shop with its latitude, as read from the list reply.
		assertEquals(24.326, ((Shop) next(shops).getSerializableExtra("shop")).getLatitude(), 1e-9);
	}

	/** J9 again: a kind list whose view is made again (back stack, tab switch) lists each kind once. */
	@Test
	public void kindsViewAgain() {
		SubBusinessFragment fragment = new SubBusinessFragment();
		View list = host(fragment).findViewById(R.id.subBusiness_lvBusiness);
		assertTrue(until(() -> rows(list) == 10));
		// Detaching and attaching the fragment destroys and rebuilds its view while the fragment
		// instance and its fields stay.
		fragment.getFragmentManager().beginTransaction().detach(fragment).commit();
		fragment.getFragmentManager().executePendingTransactions();
		fragment.getFragmentManager().beginTransaction().attach(fragment).commit();
		fragment.getFragmentManager().executePendingTransactions();
		View again = fragment.getView().findViewById(R.id.subBusiness_lvBusiness);
		// Ten rows after settling means the rebuilt view did not append the kinds a second time.
		assertTrue(until(() -> TestUtil.settled() && rows(again) == 10));
	}

	/** J11: shops within 5 km of the position, on every page. */
	@Test
	public void searchShop() {
		// Coordinates here are degrees times 10^6: 109410000.0 is 109.41 and 24330000.0 is 24.33,
		// the same position the shopInfo test uses in degrees. An empty keyword lists every shop
		// in range.
		SearchShop search = open(SearchShop.class, new Intent().putExtra("longitude", 109410000.0).putExtra("latitude", 24330000.0)
				.putExtra("keyWord", ""));
		View list = search.findViewById(R.id.shopList_lvShop);
		assertTrue(until(() -> rows(list) == 6));
		search.onLoadMore();
		assertTrue(until(() -> rows(list) == 8)); // the shop 40 km away stays out
	}

	/** J12, J13: the menu's search keeps the keyword, finds life articles; the history searches again. */
	@Test
	public void search() {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.menuFragment_rltSearch).performClick();
		Search search = open(Search.class, next(main));
		((EditText) search.findViewById(R.id.search_etInput)).setText("螺蛳");
		// Choosing the shop button first checks that the search still finds life articles for this
		// keyword.
		search.findViewById(R.id.search_btnShop).performClick();
		search.findViewById(R.id.search_btnSearch).performClick();
		Intent found = next(search);
		assertEquals("SearchShopAd", screen(found));
		SearchShopAd results = open(SearchShopAd.class, found);
		View list = results.findViewById(R.id.searchNews_lvNews);
		assertTrue(until(() -> rows(list) == 1));
		row(list, 0).findViewById(R.id.itemNewsList_lltItem).performClick();
		assertEquals("508", next(results).getStringExtra("id"));
		Search again = open(Search.class, new Intent());
		GridView history = (GridView) again.findViewById(R.id.search_gvKeyword);
		// The earlier search stored its keyword, so the history holds exactly one entry.
		assertEquals(1, history.getAdapter().getCount());
		history.getAdapter().getView(0, null, history).performClick();
		Intent news = next(again);
		// A history tap opens SearchNews, a different screen from the one the search button
		// opened.
		assertEquals("SearchNews", screen(news));
		assertEquals("螺蛳", news.getStringExtra("keyWord"));
	}
}
