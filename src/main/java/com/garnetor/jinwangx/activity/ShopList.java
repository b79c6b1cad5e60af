/*
 * Lists, one server page at a time, the shops for the id given in the "id" intent extra, with the
 * title built from the "name" extra. getShops shows the progress dialog and submits getShopList as
 * a background task. That task parses a page into Shop objects and posts message 110 with them, or
 * 120 on failure, to handler. The handler appends the page and binds or refreshes the adapter. For
 * both codes it stops the refresh and load-more indicators and closes the dialog. Pull to refresh
 * resets to page one and clears the list; load-more advances page until it reaches totalPage.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.ShopListAdapter;
import com.garnetor.jinwangx.bean.Shop;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.widget.RefreshListView;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家列表
 */
public class ShopList extends Activity implements RefreshListView.IRefreshListViewListener {

	private Dialog progressDialog = null;
	// TitleBar
	private LinearLayout btnBack;
	private TextView tvTitle;

	private RefreshListView lvShop;
	private TextView tvNoData;
	private ShopListAdapter adapter;
	private List<Shop> listShop = new ArrayList<Shop>();
	private ReqBakColation reqBakColation = new ReqBakColation();

	// 数据加载完成
	Handler handler = new Handler() {
		// Runs on the main thread because the handler is created with the activity; 110 carries a
		// List<Shop>, and 120 marks a missing, empty or unparseable response.
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				listShop.addAll((List<Shop>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}

			// Runs for both codes, so the dialog and list indicators are stopped whether the page
			// loaded or failed.
			lvShop.stopRefresh();
			lvShop.stopLoadMore();
			progressDialog.dismiss();
		}
	};

	/**
	 * page is the last page requested, starting at 1. totalPage comes from the latest parsed
	 * response and is 0 until the first one arrives, which makes load-more report the last page.
	 */
	private int page;
	private int totalPage;
	private String sid;
	/**
	 * Main-thread handler used only to delay the refresh and load-more actions.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list);
		PushAgent.getInstance(this).onAppStart();

		// getSID may call finish(), yet onCreate carries on. initView must come before getShops,
		// because getShops shows progressDialog.
		initData();
		initTitleBar();
		initView();
		getShops();
	}

	private void initView() {

		lvShop = (RefreshListView) findViewById(R.id.shopList_lvShop);
		lvShop.setPullLoadEnable(true);
		lvShop.setPullRefreshEnable(true);
		lvShop.setRefreshListViewListener(this);

		tvNoData = (TextView) findViewById(R.id.shopList_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		progressDialog = new Dialog(ShopList.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(getIntent().getStringExtra("name") + "店铺列表");
	}

	private void initData() {
		page = 1;
		mHandler = new Handler();
		getSID();
	}
	
	private void getSID(){
		sid = getIntent().getStringExtra("id");
		if (sid == null || sid.equals("")) {
			UIUtil.toastShow(this, "参数获取错误");
			finish();
		}
	}
	
	// 动态监听事件
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				ShopList.this.finish();
				break;
			case R.id.shopList_tvNoData:
				getShops();
				break;
			default:
				break;
			}
		}
	};

	private void getShops() {
		progressDialog.show();
		TaskUtil.submit(new getFoodThread());
	}
	
	private void getShopList(int page) {

		// The page number and sid fill the URL, with an empty third argument; a null or empty
		// response is reported as code 120 without parsing.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_shop_list1, page,sid,""), this);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Written here on the background thread and read in onLoadMore on the main thread.
				totalPage = jsonObject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonObject.getJSONArray("Datalist");

				// Items reach listShop in handler, on the main thread, so listShop grows across pages
				// until onRefresh clears it and never changes under the ListView.
				List<Shop> shops = new ArrayList<Shop>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Shop shop = new Shop();
					shop.setShopId(jsonArray.getJSONObject(i).getString("id"));
					shop.setShopName(jsonArray.getJSONObject(i).getString("ShopName"));
					shop.setMobile(jsonArray.getJSONObject(i).getString("Mobile"));
					shop.setTel(jsonArray.getJSONObject(i).getString("Tel"));
					shop.setAddress(jsonArray.getJSONObject(i).getString("AddRess"));
					shop.setClassId(jsonArray.getJSONObject(i).getString("ClassID"));
					shop.setContent(jsonArray.getJSONObject(i).getString("Content"));
					shop.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					shop.setPostIP(jsonArray.getJSONObject(i).getString("PostIP"));
					// A missing key or wrong type in any item throws JSONException. That ends
					// parsing of the page, none of its items is added, and 120 is sent.
					shop.setIsLock(jsonArray.getJSONObject(i).getInt("IsLock"));
					shop.setUserID(jsonArray.getJSONObject(i).getString("UserID"));
					shop.setClick(jsonArray.getJSONObject(i).getString("Click"));
					shop.setPicUrl(jsonArray.getJSONObject(i).getString("Pic"));
					shop.setIsRec(jsonArray.getJSONObject(i).getBoolean("IsRec"));
					shop.setQQ(jsonArray.getJSONObject(i).getString("QQ"));
					shop.setBusinessHours(jsonArray.getJSONObject(i).getString("YYTime"));
					shop.setDiscount(jsonArray.getJSONObject(i).getString("Discount"));
					shop.setStyle(jsonArray.getJSONObject(i).getString("Style"));
					shop.setUsuallyPay(jsonArray.getJSONObject(i).getString("XiaoFei"));
					shop.setLongitude(jsonArray.getJSONObject(i).getDouble("Longitude"));
					shop.setLatitude(jsonArray.getJSONObject(i).getDouble("Latitude"));

					shops.add(shop);
				}
				// Sent only after the whole page has been parsed.
				handler.sendMessage(handler.obtainMessage(110, shops));
			} catch (JSONException e) {
				handler.sendEmptyMessage(120);
				e.printStackTrace();
			}

		} else {
			handler.sendMessage(handler.obtainMessage(120));
		}
	}

	private void createList() {

		// An empty result shows the no-data text. Tapping it calls getShops again with the current
		// page.
		if (listShop != null && listShop.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvShop.setVisibility(View.VISIBLE);
			// 在原有的基础上追加新的数据
			if (page > 1) {
				// Later pages only notify: page 1 bound the adapter to listShop itself, and
				// handler has already appended to that same list.
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ShopListAdapter(this, listShop);
				lvShop.setAdapter(adapter);
				onLoad();
			}
		} else {
			noData();
		}
	}

	class getFoodThread implements Runnable {
		@Override
		public void run() {
			getShopList(page);
		}
	}

	private void onLoad() {
		lvShop.setRefreshTime(Common.getTimeString());
	}

	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvShop.setVisibility(View.GONE);
	}

	/**
	 * Same as noData but with the load-error text; a failed later page also hides the rows already
	 * loaded.
	 */
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvShop.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// 刷新动作逻辑
		// 延时一秒触发
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing listShop and notifying the adapter first empties the visible list
				// before page 1 is fetched and appended anew.
				page = 1;
				listShop.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getShops();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// 加载更多数据动作逻辑
		// 延时一秒触发
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Example: with totalPage 3, two load-more pulls fetch pages 2 and 3, and a third
				// only shows the last-page toast; stopLoadMore is called here because no message
				// will reach handler to stop it.
				if (page < totalPage) {
					page++;
					getShops();
				} else {
					UIUtil.toastShow(ShopList.this, getString(R.string.refresh_listview_footer_last_page));
					lvShop.stopLoadMore();
				}
			}
		}, 1000);
	}
}
