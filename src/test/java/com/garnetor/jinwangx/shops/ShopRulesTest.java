/*
 * Checks the refusal rules of the shop, comment and order screens under Robolectric, against the
 * in-process Backend. Each test starts from reset(), which restarts the backend, logs the user out
 * and zeroes MainActivity's position. It then drives the screens through the ShopScreens helpers
 * and waits with until(), which moves the main looper clock on in 200 ms steps. Several tests swap
 * the backend routes of named shop actions through answering() or offline(). These helpers put
 * back, in a finally block, the routes that Backend.route returned, so a failed assertion cannot
 * carry a changed route into later tests.
 */
package com.garnetor.jinwangx.shops;

import static com.garnetor.jinwangx.TestUtil.pull;
import static com.garnetor.jinwangx.shops.ShopScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.FoodList;
import com.garnetor.jinwangx.activity.KindsMap;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.MyOrderList;
import com.garnetor.jinwangx.activity.OrderForm;
import com.garnetor.jinwangx.activity.ShopComments;
import com.garnetor.jinwangx.activity.ShopDetail;
import com.garnetor.jinwangx.activity.SubBusinessFragment;
import com.garnetor.jinwangx.activity.SubKindsFragment;
import com.garnetor.jinwangx.activity.SubShopFragment;
import com.garnetor.jinwangx.bean.BusinessKind;
import com.garnetor.jinwangx.bean.Food;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Shops;

/** The checks the shop and order jobs rest on: refused input, logins the stand-in asks for, refusals. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	@Before
	public void setUp() {
		// Runs before every test, because tests log in and set MainActivity.localLat/localLng, and
		// those are static state that would otherwise reach the next test.
		reset();
	}

	/** A blank keyword is refused; one with a space is sent encoded; a search before the kinds load searches all kinds. */
	@Test
	public void keywords() {
		SubKindsFragment tab = new SubKindsFragment();
		View root = host(tab);
		View list = root.findViewById(R.id.subKinds_lvShop);
		EditText key = (EditText) root.findViewById(R.id.subKinds_etKeyWord);
		// A lone space must count as blank, so the check has to trim before testing for emptiness.
		key.setText(" ");
		root.findViewById(R.id.subKinds_ibtnSearch).performClick();
		assertTrue(toast("请先填写搜索关键字"));
		key.setText("影城");
		root.findViewById(R.id.subKinds_ibtnSearch).performClick();
		// The backend data has exactly one shop whose fields match this keyword.
		assertTrue(until(() -> rows(list) == 1));
		key.setText("星光 影城");
		root.findViewById(R.id.subKinds_ibtnSearch).performClick();
		// A keyword with an inner space yields the no-data text rather than an error, so the space
		// reached the backend as part of an encoded parameter.
		assertTrue(until(() -> "暂时没有您要的数据".equals(text(root, R.id.subKinds_tvNoData))));
	}

	/** The comment box needs a login the stand-in accepts; empty comments and comments with spaces are refused. */
	@Test
	public void comments() {
		// Without a login the comment list still loads its two rows, but the write box stays GONE.
		ShopComments shop = open(ShopComments.class, new Intent().putExtra("shopId", "11"));
		assertTrue(until(() -> rows(shop.findViewById(R.id.shopComments_lvComm)) == 2));
		assertEquals(View.GONE, shop.findViewById(R.id.shopComments_rltWriteComm).getVisibility());
		ShopDetail life = open(ShopDetail.class, new Intent().putExtra("id", "501"));
		life.findViewById(R.id.newsDetail_btnSubmit).performClick();
		// screen() keeps only the part of the class name after the last dot, so this matches
		// whatever package the Login screen lives in.
		assertEquals("Login", screen(next(life)));
		login();
		// A fresh screen is opened after login() so that its start sees the logged-in user.
		ShopComments again = open(ShopComments.class, new Intent().putExtra("shopId", "11"));
		again.findViewById(R.id.shopComments_btnSubmit).performClick();
		assertTrue(toast("请输入评论内容"));
		ShopDetail detail = open(ShopDetail.class, new Intent().putExtra("id", "501"));
		((EditText) detail.findViewById(R.id.newsDetail_etInputComm)).setText("好 文章");
		detail.findViewById(R.id.newsDetail_btnSubmit).performClick();
		assertTrue(toast("评论不能有空格和回车换行"));
		((EditText) detail.findViewById(R.id.newsDetail_etInputComm)).setText("\n");
		detail.findViewById(R.id.newsDetail_btnSubmit).performClick();
		// A comment of only a newline gets the empty-content toast, not the whitespace toast, so
		// it is treated as empty.
		assertTrue(toast("请输入评论内容"));
	}

	/** The comment-box check sends the password token in the request body, not in the address. */
	@Test
	public void commentCheckToken() throws Exception {
		login();
		// A concurrent list, because the route runs on the thread serving the request while this
		// test thread reads the list.
		List<Backend.Req> asked = new CopyOnWriteArrayList<Backend.Req>();
		answering(req -> {
			asked.add(req);
			// Replying "3" is what lets the write box become visible, so reaching VISIBLE shows
			// the check request was made.
			return "3";
		}, () -> {
			ShopComments shop = open(ShopComments.class, new Intent().putExtra("shopId", "11"));
			assertTrue(until(() -> shop.findViewById(R.id.shopComments_rltWriteComm).getVisibility() == View.VISIBLE));
		}, "get_if_can_comments");
		// Only the first request to this action is inspected.
		assertEquals("POST", asked.get(0).method);
		assertTrue(asked.get(0).body.contains("pwd="));
	}

	/** A life article whose reply has no date closes, as one with a reply it cannot read does. */
	@Test
	public void lifeArticleUnread() throws Exception {
		// Every other key is present and only DateNum is empty, so finishing is caused by the
		// missing date alone.
		answering(req -> "{\"Title\":\"t\",\"Author\":\"a\",\"DateNum\":\"\",\"Content\":\"c\"}", () -> {
			ShopDetail detail = open(ShopDetail.class, new Intent().putExtra("id", "501"));
			assertTrue(until(detail::isFinishing));
		}, "get_life_detail");
	}

	/** Lists left before their reply arrives close quietly: the kind list, the life list, the business tab's kinds. */
	@Test
	public void listsLeftEarly() throws Exception {
		// Each call runs with its own hosted fragment and replaces only its own action, so one
		// list's reply cannot reach another list.
		leaveEarly(new SubBusinessFragment(), "get_business_kind_list", "[{\"id\":\"1\",\"Img\":\"\",\"Name\":\"美食\"}]");
		leaveEarly(new SubShopFragment(), "get_shops_list", "{\"PgCount\":1,\"List\":[{\"UserId\":\"1\",\"UserPic\":\"\",\"UserName\":\"u\","
				+ "\"Id\":\"501\",\"PostTime\":\"\",\"Click\":\"0\",\"Comments\":0,\"Pic\":\"\",\"Title\":\"t\",\"Content\":\"c\",\"Longitude\":\"\",\"Latitude\":\"\"}]}");
		leaveEarly(new SubKindsFragment(), "get_business_kind_list1", "");
	}

	/** Shows the fragment, leaves it once its request has reached the stand-in, then lets this reply arrive. */
	private static void leaveEarly(Fragment fragment, String action, String reply) throws Exception {
		// asked completes once the request reaches the backend. left holds the reply back until
		// the fragment has been removed.
		CompletableFuture<Void> asked = new CompletableFuture<Void>(), left = new CompletableFuture<Void>();
		answering(req -> {
			asked.complete(null);
			// join() blocks the serving thread, so the reply can only arrive after left completes.
			return left.thenApply(v -> reply).join();
		}, () -> {
			try {
				fragment.setUserVisibleHint(true);
				host(fragment);
				// Fails with a timeout exception if the fragment never sends its request within 10
				// s, instead of hanging.
				asked.orTimeout(10, TimeUnit.SECONDS).join();
				FragmentManager manager = fragment.getFragmentManager();
				manager.beginTransaction().remove(fragment).commit();
				// Forces the removal to happen now, so the fragment is already gone when the reply
				// is released.
				manager.executePendingTransactions();
			} finally {
				// Completed in finally so that the blocked serving thread is released even when
				// waiting or removal throws.
				left.complete(null);
			}
			// The test only passes if handling the late reply throws nothing and all pending work
			// settles.
			assertTrue(until(TestUtil::settled));
		}, action);
	}

	/** Kinds fetched again while no shop is held (the shops failed) are listed once, with one 所有分类. */
	@Test
	public void kindsAgain() throws Exception {
		SubKindsFragment tab = new SubKindsFragment();
		View root = host(tab);
		TextView error = (TextView) root.findViewById(R.id.subKinds_tvNoData);
		// Only the shop list is answered empty, so the kinds load normally on each visible hint
		// while the shops fail.
		offline(() -> {
			tab.setUserVisibleHint(true);
			assertTrue(until(() -> tab.getString(R.string.tv_load_err).equals(error.getText().toString())));
			// The error text is cleared so that the second wait has to see a new error from the
			// second fetch.
			error.setText("");
			tab.setUserVisibleHint(true);
			assertTrue(until(() -> tab.getString(R.string.tv_load_err).equals(error.getText().toString())));
		}, "get_shop_list1");
		root.findViewById(R.id.subKinds_rltGetKind).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Ten rows, the same count the business tab shows after one fetch, so the second fetch
		// added no kinds and no second all-kinds entry.
		assertEquals(10, rows(popup.getContentView().findViewById(R.id.popWindowKind_lvList)));
	}

	/** A next page of the business tab that failed shows its list once the retry tap loads it. */
	@Test
	public void kindsPageRetried() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rltBusiness).performClick();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.subKinds_lvShop);
		// The first page has six shops.
		assertTrue(until(() -> rows(list) == 6));
		answering(req -> "", () -> {
			pull(list, true);
			// An empty reply for the next page hides the list.
			assertTrue(until(() -> list.getVisibility() == View.GONE));
		}, "get_shop_list1");
		// By now answering() has put the real route back, so the retry tap gets a proper page.
		main.findViewById(R.id.subKinds_tvNoData).performClick();
		assertTrue(until(() -> rows(list) > 6 && list.getVisibility() == View.VISIBLE));
	}

	/** A route waits for a position. */
	@Test
	public void routeNeedsPosition() {
		BusinessKind food = new BusinessKind();
		food.setId("1");
		food.setName("美食");
		KindsMap map = open(KindsMap.class, new Intent().putExtra("kindList", (Serializable) Arrays.asList(food)));
		AMap aMap = ((MapView) map.findViewById(R.id.kindsMap_mapview)).getMap();
		// No location is ever simulated and reset() left the position at 0, so the route button
		// has no starting point.
		Marker shop = aMap.addMarker(new MarkerOptions().position(new LatLng(24.326, 109.412)).title("柳州螺蛳粉总店"));
		map.getInfoWindow(shop).findViewById(R.id.mapPop_btnBus).performClick();
		assertTrue(toast("请等待定位成功后再进行路线查询"));
	}

	/** Nothing chosen, a shop without a menu, an order without a login. */
	@Test
	public void ordering() {
		FoodList menu = open(FoodList.class, new Intent().putExtra("id", "13").putExtra("name", "今日外卖厨房"));
		// Shop 13 has three dishes.
		assertTrue(until(() -> rows(menu.findViewById(R.id.foodList_lvBlog)) == 3));
		menu.findViewById(R.id.foodList_btnSubmit).performClick();
		assertTrue(toast("您还没有点菜哟"));
		// Shop 12 has no menu in the backend data.
		FoodList none = open(FoodList.class, new Intent().putExtra("id", "12").putExtra("name", "江滨烧烤"));
		assertTrue(until(() -> "此店暂未在我处开业".equals(text(none, R.id.foodList_tvNoData))));
		Food dish = new Food();
		dish.setFoodId(131);
		dish.setPrice("18");
		dish.setBuyNum(1);
		OrderForm form = open(OrderForm.class, new Intent().putExtra("listFood", (Serializable) Arrays.asList(dish)));
		// Shops.orders is the backend's own list, so its size shows whether a request reached it.
		int orders = Shops.orders.size();
		form.findViewById(R.id.orderForm_btnSubmit).performClick();
		assertTrue(until(() -> toast("请先登录")));
		assertFalse(form.isFinishing());
		// After the login refusal the form stays open and no order is stored.
		assertEquals(orders, Shops.orders.size());
	}

	/** An order the shop has shipped since the list loaded cannot be refunded. */
	@Test
	public void refundRefused() {
		login();
		Shops.Order order = Shops.orders.get(0);
		// The order is set unpaid before the list loads, so its row offers the cancel button.
		order.payState = 0;
		View list = open(MyOrderList.class, new Intent()).findViewById(R.id.myOrderList_lvOrder);
		assertTrue(until(() -> rows(list) >= 2));
		// The state changes only after the list has loaded, as if the shop had shipped in between.
		// The refusal must therefore come from a fresh check, not from the loaded row.
		order.payState = 2;
		try {
			// Clicks the cancel button on the view that the adapter builds for the last data row.
			row(list, rows(list) - 1).findViewById(R.id.itemMyOrderList_btnCancel).performClick();
			assertTrue(until(() -> toast("商家已发货，不能退款")));
			assertEquals(2, order.payState);
		} finally {
			// Shops.orders is shared by later tests, so the state is put back even when an
			// assertion fails.
			order.payState = 0;
		}
	}
}
