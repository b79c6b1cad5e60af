/*
 * Shows a paged menu for the shop whose id arrives in the "id" extra, tracks how many of each item
 * the user picks, and passes the picked items to an order screen. getFood shows the dialog and
 * runs getFoodList on a TaskUtil worker, which posts 110 with one page of Food, 120 when FoodList
 * is absent, or 101 on a failed request or parse to handler. The handler appends the page or shows
 * the empty view, then stops both list indicators. Load-more advances page after a one-second
 * delay while pages remain. A RESULT_CODE_OK result from the order screen closes this one.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.FoodListAdapter;
import com.garnetor.jinwangx.bean.Food;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.widget.RefreshListView;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家：商品列表
 */
public class FoodList extends Activity implements RefreshListView.IRefreshListViewListener {
	/**
	 * TODO 状态框
	 */
	private Dialog progressDialog = null;

	/**
	 * 标题栏返回按钮
	 */
	private LinearLayout btnBack;

	/**
	 * 标题栏标题
	 */
	private TextView tvTitle;

	private RefreshListView lvFood;

	/**
	 * Accumulates every loaded page and is passed to FoodListAdapter when the first page arrives.
	 * setItemBuyNum and countNum index into it by position.
	 */
	private List<Food> listFood = new ArrayList<Food>();

	private FoodListAdapter adapter;

	private TextView tvNoData;

	/**
	 * 已选数量
	 */
	private TextView tvAllNum;

	/**
	 * 已选金额
	 */
	private TextView tvAllMoney;

	/**
	 * 提交按钮
	 */
	private Button btnSubmit;

	/**
	 * TODO 通用的请求和反编码类
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();

	/**
	 * 当前页码
	 */
	private int page;

	/**
	 * 总页数
	 */
	private int totalPage;

	/**
	 * 商家ID
	 */
	private String sid;

	/**
	 * 选中数量
	 */
	private int allNum = 0;

	/**
	 * 选中金额
	 */
	private BigDecimal allMoney = BigDecimal.ZERO;

	/**
	 * Plain main-thread Handler used only to delay onLoadMore.
	 */
	private Handler mHandler;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {// 110 获取数据成功
				// Pages are appended, never replaced, so positions from earlier pages stay valid.
				listFood.addAll((List<Food>) msg.obj);
				createList();
			} else if (120 == msg.what) {// 120 获取数据为空
				noData();
			} else if (101 == msg.what) {// 101 获取数据失败
				dataLoadErr();
			}
			// Both indicators are stopped after any code, since one message answers either a
			// refresh or a load-more.
			lvFood.stopRefresh();
			lvFood.stopLoadMore();
			progressDialog.dismiss();
		}
	};
	
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
				case R.id.titleBar_btnBack:
					finish();
					break;
				case R.id.foodList_btnSubmit:
					List<Food> listFoodCheck = getBuyFoodList();
					// An empty selection only shows a toast and opens nothing.
					if (listFoodCheck.size() > 0) {
						// Shop id "13" opens OrderForm with just the list; any other id opens
						// OrderForm2 and also passes shopId. Both use REQUEST_CODE_1, which
						// onActivityResult checks.
						if(sid.equals("13")){
							intent = new Intent(FoodList.this, OrderForm.class);
							intent.putExtra("listFood", (Serializable) listFoodCheck);
							startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
						}else{
							intent = new Intent(FoodList.this, OrderForm2.class);
							intent.putExtra("shopId",sid);
							intent.putExtra("listFood", (Serializable) listFoodCheck);
							startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
						}
					} else {
						UIUtil.toastShow(FoodList.this, "您还没有点菜哟");
					}

					break;
				case R.id.foodList_tvNoData:
					getFood();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_list);
		PushAgent.getInstance(this).onAppStart();
		// initData must run first so sid is set before getFood formats the URL. initView must run
		// before getFood, because getFood shows the dialog that initView builds.
		initData();
		initTitleBar();
		initView();
		getFood();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes the menu only when the order screen reports success under this request code.
		if (requestCode == PersistenceKey.REQUEST_CODE_1 && resultCode == PersistenceKey.RESULT_CODE_OK) {
			finish();
		}
	}
	
	private void initView() {
		lvFood = (RefreshListView) findViewById(R.id.foodList_lvBlog);
		lvFood.setPullLoadEnable(true);
		lvFood.setPullRefreshEnable(true);
		lvFood.setRefreshListViewListener(this);

		tvNoData = (TextView) findViewById(R.id.foodList_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		tvAllNum = (TextView) findViewById(R.id.foodList_tvAllNum);
		tvAllMoney = (TextView) findViewById(R.id.foodList_tvAllMoney);

		btnSubmit = (Button) findViewById(R.id.foodList_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);

		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);

		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(getIntent().getStringExtra("name") + "菜单");
	}

	private void initData() {
		// Page numbering starts at 1, which is what createList compares against to decide whether
		// to build or reuse the adapter.
		page = 1;
		mHandler = new Handler();

		getSID();
	}

	/**
	 * TODO 获取商家ID
	 */
	private void getSID() {
		// A missing or empty id shows a toast and calls finish.
		sid = getIntent().getStringExtra("id");
		if (null == sid || sid.equals("")) {
			UIUtil.toastShow(this, "参数获取错误");
			finish();
		}
	}

	/**
	 * TODO 获取商品数据
	 */
	private void getFood() {
		progressDialog.show();
		TaskUtil.submit(new getFoodThread());
	}

	class getFoodThread implements Runnable {
		public void run() {
			// Reads the page field when the task runs, so an increment made in onLoadMore just
			// before submission is seen here.
			getFoodList(page);
		}
	}

	/**
	 * handler appends each page's items to listFood, which is never cleared. After three pages the
	 * list holds all three in load order. TotalPageCount is read before FoodList, so a reply
	 * without it counts as 101.
	 */
	private void getFoodList(int page) {
		String response = reqBakColation
				.readContentFromGet(ApiUtil.formatUrl(FoodList.this, R.string.get_food_list, sid, page), FoodList.this);

		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				totalPage = jsonObject.getInt("TotalPageCount");
				// A missing or JSON-null FoodList sends 120, and handler then shows the empty text
				// without touching listFood.
				if (!jsonObject.isNull("FoodList")) {
					JSONArray jsonArray = jsonObject.getJSONArray("FoodList");
					List<Food> foods = new ArrayList<Food>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Food food = new Food();
						// Every key is read with a throwing getter, so one missing field in any
						// item turns the whole page into 101. Price is kept as a string and parsed
						// later by countNum.
						food.setFoodId(jsonArray.getJSONObject(i).getInt("FoodId"));
						food.setBuyNum(jsonArray.getJSONObject(i).getInt("BuyNumber"));
						food.setFoodName(jsonArray.getJSONObject(i).getString("Name"));
						food.setPrice(jsonArray.getJSONObject(i).getString("Price"));
						food.setUnitId(jsonArray.getJSONObject(i).getString("UnitId"));
						food.setImgUrl(jsonArray.getJSONObject(i).getString("Pic"));
						food.setDiscount(jsonArray.getJSONObject(i).getDouble("Discount"));
						food.setclassId(jsonArray.getJSONObject(i).getInt("ClassId"));
						// The IsTaoChan boolean is stored as 1 or 0.
						food.setIsPackage(jsonArray.getJSONObject(i).getBoolean("IsTaoChan") ? 1 : 0);
						food.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
						food.setIsSellOut(jsonArray.getJSONObject(i).getBoolean("IsSellOut"));
						food.setShopId(jsonArray.getJSONObject(i).getString("ShopId"));
						foods.add(food);
					}
					Message m = handler.obtainMessage(110, foods);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(120);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				Message m = handler.obtainMessage(101);
				handler.sendMessage(m);
				e.printStackTrace();
			}
		} else {
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		}
	}

	/**
	 * 
	 * TODO 创建列表
	 */
	private void createList() {
		if (listFood != null && listFood.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvFood.setVisibility(View.VISIBLE);
			// The first page builds the adapter and sets the refresh time; later pages only notify
			// the adapter that already exists.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new FoodListAdapter(this, listFood);
				lvFood.setAdapter(adapter);
				onLoad();
			}
		} else {
			noData();
		}
	}
	private void onLoad() {
		lvFood.setRefreshTime(Common.getTimeString());
	}

	/**
	 * TODO 没有数据
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText("此店暂未在我处开业");
		lvFood.setVisibility(View.GONE);
	}

	/**
	 * TODO 数据加载错误
	 */
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvFood.setVisibility(View.GONE);
	}

	/**
	 * TODO 更新商品数量
	 * 
	 * @param position
	 * @param num
	 */
	public void setItemBuyNum(int position, int num) {
		// position indexes listFood directly. Totals are recomputed before the adapter redraws.
		listFood.get(position).setBuyNum(num);
		countNum();
		adapter.notifyDataSetChanged();
	}

	/**
	 * TODO 计算商品数量
	 */
	private void countNum() {
		// Resets and recomputes both totals from every item with a count above zero. For example,
		// price "12.5" × 2 plus "3" × 1 gives allNum 3 and allMoney 28.0, shown as "28.0". Each
		// Price must parse with Double.parseDouble, or a NumberFormatException is thrown.
		allNum = 0;
		allMoney = BigDecimal.ZERO;
		for (int i = 0; i < listFood.size(); i++) {
			if (listFood.get(i).getBuyNum() > 0) {
				allNum += listFood.get(i).getBuyNum();
				allMoney = allMoney.add(BigDecimal.valueOf(Double.parseDouble(listFood.get(i).getPrice())).multiply(BigDecimal.valueOf(listFood.get(i).getBuyNum())));
			}
		}

		tvAllMoney.setText(allMoney.doubleValue() + "");
		tvAllNum.setText(allNum + "");
	}

	/**
	 * TODO 获取订购商品列表
	 * 
	 * @return
	 */
	private List<Food> getBuyFoodList() {
		// Returns the same Food objects held in listFood, filtered to counts above zero, for the
		// order screen.
		List<Food> buyFoods = new ArrayList<Food>();
		for (int i = 0; i < listFood.size(); i++) {
			if (listFood.get(i).getBuyNum() > 0) {
				buyFoods.add(listFood.get(i));
			}
		}

		return buyFoods;
	}

	@Override
	public void onRefresh() {
		// Stops the indicator without reloading, so pull-to-refresh never fetches new data.
		lvFood.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// After 1000 ms, fetches the next page only while page < totalPage. For example, with
		// totalPage 3 and page 3, only the last-page toast appears and the footer stops.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (page < totalPage) {
					page++;
					getFood();
				} else {
					UIUtil.toastShow(FoodList.this, getString(R.string.refresh_listview_footer_last_page));
					lvFood.stopLoadMore();
				}
			}
		}, 1000);
	}
}
