/*
 * Tests the life menu and ordering screens against the backend's shop data, opening each screen
 * from the intent its starting screen records. `reset()` runs before every test, and a test that
 * changes shared shop data puts it back in a `finally` block. List screens are checked three ways:
 * a first load; a reopen while their paths fail (`offline`), which must show the load-error text
 * over the rows kept from before; and a reopen with a malformed reply. The ordering test follows
 * one order from shop to menu, form and order list, and the order totals are checked as text on
 * each screen.
 */
package com.garnetor.jinwangx.shops;

import static com.garnetor.jinwangx.shops.ShopScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.FoodList;
import com.garnetor.jinwangx.activity.HelpCenter;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.MainFragment;
import com.garnetor.jinwangx.activity.MyOrderDetails;
import com.garnetor.jinwangx.activity.MyOrderList;
import com.garnetor.jinwangx.activity.OrderForm2;
import com.garnetor.jinwangx.activity.PreferentialShop;
import com.garnetor.jinwangx.activity.ShopDetails;
import com.garnetor.jinwangx.activity.StartOrdering;
import com.garnetor.jinwangx.bean.Food;
import com.garnetor.jinwangx.bean.Order;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Shops;

/** One test a job of the life menu and ordering (issue 11), each screen built as its starter builds it. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Applied to every test in this class; its behaviour comes from `TestUtil.DRAIN`.
	 */
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	@Before
	public void setUp() {
		// Runs before each test, so each one starts from the state `reset()` sets up.
		reset();
	}

	/** The home screen's 生活 tab shows the life menu, whose four tiles open their screens. */
	@Test
	public void lifeMenuTiles() {
		MainActivity main = lifeTab();
		// The life tab is page 4 of the main pager.
		assertEquals(4, MainFragment.mPager.getCurrentItem());
		// The tiles and the expected screen names are parallel arrays: tile i must start screen i.
		int[] tiles = { R.id.subLife_rltPreferential, R.id.subLife_rltStartOrdering, R.id.subLife_rltOrderInquiry, R.id.subLife_rltHelpCenter };
		String[] screens = { "PreferentialShop", "StartOrdering", "MyOrderList", "HelpCenter" };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(screens[i], screen(next(main)));
		}
	}

	/** J14: discounted shops; page 1 is kept and shown first the next time, even when the network fails or the reply is malformed. */
	@Test
	public void preferentialShops() throws Exception {
		// The same starting intent is reused for every reopen, so each reopen gets the extras of
		// the first open.
		Intent start = lifeMenu(R.id.subLife_rltPreferential);
		View list = open(PreferentialShop.class, start).findViewById(R.id.preferentialShop_lvShop);
		assertTrue(until(() -> rows(list) == 4));
		offline(() -> {
			PreferentialShop again = open(PreferentialShop.class, start);
			assertTrue(until(() -> text(again, R.id.preferentialShop_tvNoData).equals(again.getString(R.string.tv_load_err))));
			// Even with the network down, the four shops from the first load are still shown under
			// the error text.
			assertEquals(4, rows(again.findViewById(R.id.preferentialShop_lvShop)));
		}, "get_life_preferential");
		malformed(() -> {
			PreferentialShop again = open(PreferentialShop.class, start);
			// Only the error text is checked for a malformed reply, not the kept rows.
			assertTrue(until(() -> text(again, R.id.preferentialShop_tvNoData).equals(again.getString(R.string.tv_load_err))));
		}, "get_life_preferential");
	}

	/** J15: the kinds in pages of 8 with a dot each, a kind opening its shops, and the recommended shops; both kept. */
	@Test
	public void startOrdering() throws Exception {
		Intent start = lifeMenu(R.id.subLife_rltStartOrdering);
		StartOrdering home = open(StartOrdering.class, start);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		View shops = home.findViewById(R.id.startOrdering_lvShop);
		assertTrue(until(() -> pager.getAdapter() != null && rows(shops) == 3));
		// With 8 kinds per page, the assertions expect two pages and one dot per page.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) home.findViewById(R.id.startOrdering_lltDoc)).getChildCount());
		GridView kinds = (GridView) pager.getChildAt(0).findViewById(R.id.guideSubView_gv);
		assertEquals(8, kinds.getAdapter().getCount());
		// The cell view is built straight from the grid's adapter and clicked, so the kind at
		// position 1 is the one tapped.
		kinds.getAdapter().getView(1, null, kinds).performClick();
		Intent kind = next(home);
		assertEquals("ShopList", screen(kind));
		// The second kind opens the shop list with id "2" as a String extra.
		assertEquals("2", kind.getStringExtra("id"));
		offline(() -> {
			StartOrdering again = open(StartOrdering.class, start);
			assertTrue(until(() -> text(again, R.id.startOrdering_tvNoData).equals(again.getString(R.string.tv_load_err))));
			assertEquals(2, ((ViewPager) again.findViewById(R.id.viewpager)).getAdapter().getCount());
			// Both the pages of kinds and the three recommended shops survive a reopen while both
			// paths fail.
			assertEquals(3, rows(again.findViewById(R.id.startOrdering_lvShop)));
		}, "get_business_kind_list", "get_recommend");
	}

	/** J4, J16 and the order form, from the 生活 tab: a recommended shop's page, its comments and menu, dishes chosen,
	 * totals, the order placed; FoodList closes and the order shows in 订餐查询. */
	@Test
	public void orderDishes() {
		login();
		StartOrdering home = open(StartOrdering.class, lifeMenu(R.id.subLife_rltStartOrdering));
		View shops = home.findViewById(R.id.startOrdering_lvShop);
		assertTrue(until(() -> rows(shops) == 3));
		row(shops, 0).findViewById(R.id.itemShopList_lltItem).performClick();
		ShopDetails details = open(ShopDetails.class, next(home));
		assertEquals("柳州螺蛳粉总店", text(details, R.id.shopDetails_tvShopName));
		assertTrue(text(details, R.id.shopDetails_tvContent).startsWith("老字号螺蛳粉，汤底每日现熬。"));
		// The shop's description is shown as plain text, so no markup character may be left in it.
		assertFalse(text(details, R.id.shopDetails_tvContent).contains("<"));
		details.findViewById(R.id.titleBar_btnRight).performClick();
		Intent comments = next(details);
		assertEquals("ShopComments", screen(comments));
		// The comments screen receives the shop id as a String extra ("11").
		assertEquals("11", comments.getStringExtra("shopId"));
		details.findViewById(R.id.shopDetails_btnSchedule).performClick();
		FoodList menu = open(FoodList.class, next(details));
		View list = menu.findViewById(R.id.foodList_lvBlog);
		assertTrue(until(() -> rows(list) == 4));
		// Two taps on dish 0, then plus and minus on dish 1, leave two portions of dish 0 only. A
		// total of 24.0 then means 12.0 per portion, and the form lists one dish.
		row(list, 0).findViewById(R.id.itemFoodList_btnPlus).performClick();
		row(list, 0).findViewById(R.id.itemFoodList_btnPlus).performClick();
		row(list, 1).findViewById(R.id.itemFoodList_btnPlus).performClick();
		row(list, 1).findViewById(R.id.itemFoodList_btnMinus).performClick();
		assertEquals("2", text(menu, R.id.foodList_tvAllNum));
		assertEquals("24.0", text(menu, R.id.foodList_tvAllMoney));
		menu.findViewById(R.id.foodList_btnSubmit).performClick();
		Intent form = next(menu);
		assertEquals("11", form.getStringExtra("shopId"));
		OrderForm2 order = open(OrderForm2.class, form);
		assertEquals("24.0元", text(order, R.id.orderForm_tvAllMoney));
		assertEquals(1, order.<android.widget.ListView>findViewById(R.id.orderForm_lvFood).getAdapter().getCount());
		((EditText) order.findViewById(R.id.orderForm_etAddress)).setText("柳北区1号");
		int orders = Shops.orders.size();
		order.findViewById(R.id.orderForm_btnSubmit).performClick();
		// Submitting the order finishes the form with result code 211 and adds exactly one stored
		// order.
		assertTrue(until(order::isFinishing));
		assertEquals(211, shadowOf(order).getResultCode());
		assertEquals(orders + 1, Shops.orders.size());
		// Handing 211 back to the menu screen must make it finish as well.
		shadowOf(menu).receiveResult(form, shadowOf(order).getResultCode(), null);
		assertTrue(menu.isFinishing());
		View mine = open(MyOrderList.class, lifeMenu(R.id.subLife_rltOrderInquiry)).findViewById(R.id.myOrderList_lvOrder);
		// The new order sits at index `orders` of the stored list and must be the first row of the
		// order list, shown with its total.
		assertTrue(until(() -> rows(mine) > 0 && ((Order) item(mine, 0)).getOrderNum().equals(Shops.orders.get(orders).orderNum)));
		assertEquals("总价：24.0元", text(row(mine, 0), R.id.itemMyOrderList_tvTotalPrice));
	}

	/** J17, J18: my orders from the side menu, with their state; an unpaid order refunded and the list reloaded; an order's dishes. */
	@Test
	public void myOrders() {
		login();
		// The first stored order is set to unpaid, so it can be refunded.
		Shops.orders.get(0).payState = 0;
		MainActivity main = open(MainActivity.class, new Intent());
		// Clears any intents the main screen started while being built, so `next(main)` returns
		// the one from the side menu.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.menuFragment_rltMyOrder).performClick();
		MyOrderList screen = open(MyOrderList.class, next(main));
		View list = screen.findViewById(R.id.myOrderList_lvOrder);
		assertTrue(until(() -> rows(list) >= 2));
		// The list shows the newest first, so the last row is the oldest order, the one just
		// marked unpaid.
		int row = rows(list) - 1; // the oldest: the seed's unpaid order
		assertEquals("订单状态：下单成功但没有付款", text(row(list, row), R.id.itemMyOrderList_tvState));
		row(list, row).findViewById(R.id.itemMyOrderList_btnCancel).performClick();
		// After the refund request the list reloads, so the row is looked up again and must now
		// have pay state 4.
		assertTrue(until(() -> toast("退款申请已提交") && rows(list) > row && ((Order) item(list, row)).getPayState() == 4));
		// A refunded order no longer offers the cancel button.
		assertEquals(View.GONE, row(list, row).findViewById(R.id.itemMyOrderList_btnCancel).getVisibility());
		row(list, row).findViewById(R.id.itemMyOrderList_lltItem).performClick();
		MyOrderDetails details = open(MyOrderDetails.class, next(screen));
		View dishes = details.findViewById(R.id.myOrderDetails_lvFood);
		assertEquals(2, rows(dishes));
		// The first dish of this order shows a quantity of 2 and a total of 24.0.
		assertEquals("数量：2", text(row(dishes, 0), R.id.itemMyOrderFoodList_tvFoodNum));
		assertEquals("总价：24.0元", text(row(dishes, 0), R.id.itemMyOrderFoodList_tvAllPrice));
	}

	/** A dish's decimal price times three shows as the sum it is: on the menu, the order form and an order's dishes. */
	@Test
	public void decimalPrices() {
		// The dish's price is saved and put back in `finally`, because the shop data is shared
		// with the other tests.
		Shops.Food dish = Shops.foods.get(1);
		String price = dish.price;
		dish.price = "3.3";
		try {
			FoodList menu = open(FoodList.class, new Intent().putExtra("id", "11"));
			View list = menu.findViewById(R.id.foodList_lvBlog);
			assertTrue(until(() -> rows(list) == 4));
			for (int i = 0; i < 3; i++)
				row(list, 1).findViewById(R.id.itemFoodList_btnPlus).performClick();
			// In double arithmetic 3 × 3.3 is 9.899999999999999, so this shows whether the menu
			// gives the exact sum 9.9.
			assertEquals("9.9", text(menu, R.id.foodList_tvAllMoney));
			menu.findViewById(R.id.foodList_btnSubmit).performClick();
			Intent form = next(menu);
			OrderForm2 order = open(OrderForm2.class, form);
			assertEquals("9.9元", text(order, R.id.orderForm_tvAllMoney));
			assertEquals("9.9", text(row(order.findViewById(R.id.orderForm_lvFood), 0), R.id.itemOrderFoodList_tvPrice));
			// The order-details screen is built from the form's intent so that it receives the
			// same dishes, and its line total must also read 9.9.
			MyOrderDetails details = open(MyOrderDetails.class, form); // the same dishes
			assertEquals("总价：9.9元", text(row(details.findViewById(R.id.myOrderDetails_lvFood), 0), R.id.itemMyOrderFoodList_tvAllPrice));
		} finally {
			dish.price = price;
		}
	}

	/** Help centre: help articles, page 1 kept and shown first the next time, even when the network fails or the reply is malformed. */
	@Test
	public void helpCenter() throws Exception {
		Intent start = lifeMenu(R.id.subLife_rltHelpCenter);
		View list = open(HelpCenter.class, start).findViewById(R.id.helpCenter_lvShop);
		// The help centre lists three articles, and its first row's title is checked.
		assertTrue(until(() -> rows(list) == 3));
		assertEquals("如何订餐", text(row(list, 0), R.id.itemHelpList_tvTitle));
		offline(() -> {
			HelpCenter again = open(HelpCenter.class, start);
			assertTrue(until(() -> text(again, R.id.helpCenter_tvNoData).equals(again.getString(R.string.tv_load_err))));
			// As with the discounted shops, the three articles from the first load stay visible
			// under the load-error text while the path fails.
			assertEquals(3, rows(again.findViewById(R.id.helpCenter_lvShop)));
		}, "get_life_helper");
		malformed(() -> {
			HelpCenter again = open(HelpCenter.class, start);
			// A malformed reply must also show the load-error text.
			assertTrue(until(() -> text(again, R.id.helpCenter_tvNoData).equals(again.getString(R.string.tv_load_err))));
		}, "get_life_helper");
	}
}
