/*
 * Shows a paged, pull-to-refresh list of shops parsed from a JSON endpoint. On start it shows any
 * cached first-page response at once, then fetches the current page on a worker thread from
 * TaskUtil. The worker parses the JSON into Shop objects, caches the first page, and posts message
 * 110 with the shops or 120 on failure to handler on the main thread. There, listShop is extended
 * and the adapter is built or refreshed. page, totalPage and listShop are shared between these
 * steps: refresh resets them and load-more advances page until it reaches totalPage.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.garnetor.jinwangx.database.RequestCache;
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

public class PreferentialShop extends Activity implements RefreshListView.IRefreshListViewListener{
	private LinearLayout btnBack;
	private TextView tvTitle;
	private RefreshListView lvShop;
	private TextView tvNoData;
	private ProgressDialog progressDialog = null;
	/**
	 * Holds every page loaded from the network since the last refresh. Each 110 message appends to
	 * it, and the page-1 adapter wraps this same list, so later pages appear after
	 * notifyDataSetChanged.
	 */
	private List<Shop> listShop = new ArrayList<Shop>();
	private ShopListAdapter adapter;
	private Handler mHandler;
	/**
	 * Current 1-based page. The worker thread reads it when it runs, not when it is submitted.
	 */
	private int page;
	/**
	 * Set by both analyJson and getPreferentialList from TotalPageCount; the worker thread writes
	 * it. Load-more stops once page reaches it.
	 */
	private int totalPage;
	private ReqBakColation reqBakColation = new ReqBakColation(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferential_shop);
		PushAgent.getInstance(this).onAppStart();
		
		// Order matters: initView must run before getLocalData, which uses lvShop and
		// progressDialog.
		initData();
		initTitleBar();
		initView();
		getLocalData();
		getPreferential();
	}
	/**
	 * Reads the response cached under the page-1 URL, the same key setJsonInDB writes. Cached
	 * shops show at once; otherwise the spinner stays up until the network result dismisses it.
	 */
	private void getLocalData() {
		RequestCache requestCache = new RequestCache();
		String jsonData = requestCache.getRequest(ApiUtil.formatUrl(this, R.string.get_life_preferential, 1));
		// This local list shadows the field. Cached shops never enter the field list, so the first
		// network result builds a new adapter instead of adding to these rows.
		List<Shop> listShop = analyJson(jsonData);
		if(listShop != null && listShop.size() > 0){
			adapter = new ShopListAdapter(this, listShop);
			lvShop.setAdapter(adapter);
			onLoad();
		}else{
			progressDialog.show();
		}
	}
	private void initData() {
		page = 1;
		mHandler = new Handler();
	}
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("优惠活动");

	}
	private void initView() {
		lvShop = (RefreshListView) findViewById(R.id.preferentialShop_lvShop);
		lvShop.setPullLoadEnable(true);
		lvShop.setPullRefreshEnable(true);
		lvShop.setRefreshListViewListener(this);
		tvNoData = (TextView) findViewById(R.id.preferentialShop_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	View.OnClickListener viewClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			// Tapping the no-data or error text retries the current page with the spinner shown.
			case R.id.preferentialShop_tvNoData:
				progressDialog.show();
				getPreferential();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * For page 1 the spinner is shown elsewhere: by getLocalData, by the retry tap, or not at all
	 * on pull-to-refresh, where the list header shows progress.
	 */
	private void getPreferential(){
		if(page>1){
			progressDialog.show();
		}
		TaskUtil.submit(new getPreferentialThread());
	}
	class getPreferentialThread implements Runnable{
		@Override
		public void run() {
			getPreferentialList(page);
		}
	}
	/**
	 * The page parameter shadows the field and is passed in from the run-time value of page.
	 */
	private void getPreferentialList(int page) {
		
		// A null or empty response goes straight to message 120.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_life_preferential, page), this);
		if(response!=null && !response.equalsIgnoreCase("")){
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Every key below must be present. A missing one throws, which stops the loop, and
				// none of this page's shops reach listShop, which handler fills on the main thread.
				totalPage = jsonObject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonObject.getJSONArray("ShopList");
				List<Shop> shops = new ArrayList<Shop>();
				for(int i = 0;i<jsonArray.length();i++){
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
				// Only page 1 is cached, and only after every shop parsed, so the cache holds a
				// response that analyJson can read.
				setJsonInDB(page, response);
				// The message's obj is this page's shops only; handler appends them.
				Message m = handler.obtainMessage(110, shops);
				handler.sendMessage(m);
			} catch (JSONException e) {
				handler.sendEmptyMessage(120);
				e.printStackTrace();
			}
		}else{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	private void setJsonInDB(int page, String response) {
		if(page == 1){
			RequestCache requestCache = new RequestCache();
			requestCache.setRequestList(ApiUtil.formatUrl(this, R.string.get_life_preferential, 1), response);
		}
	}
	/**
	 * Same parsing as getPreferentialList, but a JSONException returns null instead of posting
	 * 120. It also sets totalPage, so load-more limits hold while cached data is shown.
	 */
	private List<Shop> analyJson(String response) {
		List<Shop> listShop = new ArrayList<Shop>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			totalPage = jsonObject.getInt("TotalPageCount");
			JSONArray jsonArray = jsonObject.getJSONArray("ShopList");
			for(int i = 0;i<jsonArray.length();i++){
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
				listShop.add(shop);
			}
			return listShop;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Created during activity construction, so messages run on the main thread. Every message,
	 * success or failure, ends by stopping both list indicators and dismissing the spinner.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 110 is sent after a parsed response and 120 after an empty or malformed one.
			if(110 == msg.what){//数据加载成功
				// After a refresh the list was cleared first, so page 1 replaces old rows instead
				// of duplicating them.
				listShop.addAll((List<Shop>) msg.obj);
				createList();
			} else if(120 == msg.what){//数据加载失败
				dataLoadErr();
			}
			lvShop.stopRefresh();
			lvShop.stopLoadMore();
			progressDialog.dismiss();
		}
	};
	/**
	 * Later pages only notify the existing adapter. Page 1 builds a new adapter over listShop and
	 * stamps the refresh time. An empty list, for example page 1 with an empty ShopList, shows the
	 * no-data text instead.
	 */
	private void createList() {
		if(listShop != null && listShop.size()>0){
			tvNoData.setVisibility(View.GONE);
			lvShop.setVisibility(View.VISIBLE);
			if(page>1){
				adapter.notifyDataSetChanged();
			}else{
				adapter = new ShopListAdapter(this, listShop);
				lvShop.setAdapter(adapter);
				onLoad();
			}
		}else{
			noData();
		}
		
	}
	private void onLoad() {
		lvShop.setRefreshTime(Common.getTimeString());
	}
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data2);
		lvShop.setVisibility(View.GONE);
	}
	/**
	 * Hides the list, so after a failed load only the retry text is visible.
	 */
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvShop.setVisibility(View.GONE);
	}
	@Override
	public void onRefresh() {
		// Runs 1000 ms later on the main thread. Clearing listShop and notifying the adapter first
		// keeps stale rows from showing while page 1 reloads.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listShop.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getPreferential();
			}
		}, 1000);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Example: with totalPage 3 and page 2, page becomes 3 and is fetched. With page
				// 3, the last-page toast shows and the footer stops, because no message will
				// arrive to stop it.
				if(page<totalPage){
					page = page + 1;
					getPreferential();
				}else{
					UIUtil.toastShow(PreferentialShop.this,getString(R.string.refresh_listview_footer_last_page));
					lvShop.stopLoadMore();
				}
			}
		}, 1000);
	}
}
