/*
 * Shows the signed-in user's commented shops in a pull-to-refresh list, one server page at a time.
 * getShop() shows the progress dialog and hands a getShopThread to TaskUtil. Its run() calls
 * getShopList(page), which fetches and parses that page and posts the result to handler as message
 * 110 or 120. handleMessage() appends the rows to listShop, builds or refreshes the list, and ends
 * the refresh, load-more and dialog states. onRefresh() and onLoadMore() change page after a
 * one-second delay and then start the same fetch, so page, totalPage and listShop are state shared
 * by the runnable and the handler.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商户评论fragment
 */
public class MyCommBusinessFragment extends Fragment implements
		RefreshListView.IRefreshListViewListener {
	private RefreshListView lvShop;
	private LinearLayout lltHeader;
	/**
	 * Only delays the pull callbacks; fetch results come back through handler, not this one.
	 */
	private Handler mHandler = new Handler();
	private TextView tvNoData;
	// 当前页数
	private int page;
	// 加载数据dialog
	private Dialog progressDialog = null;
	// 总页数
	private int totalPage;
	/**
	 * Every page's rows go into this one list, and the adapter built for page 1 wraps this same
	 * instance, so later pages appear after notifyDataSetChanged().
	 */
	private List<Shop> listShop = new ArrayList<Shop>();
	private ShopListAdapter adapter;
	/**
	 * readContentFromGet() returns the response body as a String; getShopList() treats a null or
	 * empty result as a failure.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();
	private String sid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.shop_list, null);
		// initData() runs before getShop() so the first URL carries page 1, and initView() runs
		// before it because getShop() shows the progressDialog created there.
		initData();
		initView(view);
		getShop();
		return view;
	}
	private void initView(View view){
		lltHeader=(LinearLayout) view.findViewById(R.id.shopList_lltHeader);
		lltHeader.setVisibility(View.GONE);
		lvShop = (RefreshListView) view.findViewById(R.id.shopList_lvShop);
		// 设置RefreshListView支持加载更多、下拉刷新
		lvShop.setPullLoadEnable(true);
		lvShop.setPullRefreshEnable(true);

		// 设置RefreshListViewListener监听
		lvShop.setRefreshListViewListener(this);
		tvNoData = (TextView) view.findViewById(R.id.shopList_tvNoData);
		// The no-data text doubles as a retry button (see viewClick).
		tvNoData.setOnClickListener(viewClick);

		progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
		
	}
	private void initData(){
		// 初始化 page
		page = 1;
	}
	/**
	 * 获取店铺列表
	 */
	private void getShop() {
		progressDialog.show();
		// run() reads the field page when it executes, not when it is submitted, so a page change
		// made before it runs changes which page is requested.
		TaskUtil.submit(new getShopThread());
	}

	class getShopThread implements Runnable {
		@Override
		public void run() {
			getShopList(page);
		}

	}

	/**
	 * 访问网络获取店铺数据
	 * 
	 * @param page
	 */
	private void getShopList(int page) {
		// Common.USER must be set before this runs, since its id is part of the URL.
		String url = ApiUtil.formatUrl(getActivity(),
				R.string.get_my_comments_shop, page, Common.USER.getId(), sid);

		String json = reqBakColation.readContentFromGet(url, getActivity());
		if (json != null && !json.equalsIgnoreCase("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				// totalPage is stored before the rows are parsed, so it is updated even when a
				// later key is missing and the page ends up reported as 120.
				totalPage = jsonObject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonObject.getJSONArray("ShopList");
				List<Shop> shops = new ArrayList<Shop>();
				// Every key read below must be present with a matching type; one missing key
				// throws JSONException, and the whole page is dropped with none of its rows
				// reaching listShop.
				for (int i = 0; i < jsonArray.length(); i++) {
					Shop shop = new Shop();
					shop.setShopId(jsonArray.getJSONObject(i).getString("id"));
					shop.setShopName(jsonArray.getJSONObject(i).getString(
							"ShopName"));
					shop.setMobile(jsonArray.getJSONObject(i).getString(
							"Mobile"));
					shop.setTel(jsonArray.getJSONObject(i).getString("Tel"));
					shop.setAddress(jsonArray.getJSONObject(i).getString(
							"AddRess"));
					shop.setClassId(jsonArray.getJSONObject(i).getString(
							"ClassID"));
					shop.setContent(jsonArray.getJSONObject(i).getString(
							"Content"));
					shop.setPostTime(jsonArray.getJSONObject(i).getString(
							"PostTime"));
					shop.setPostIP(jsonArray.getJSONObject(i).getString(
							"PostIP"));
					shop.setIsLock(jsonArray.getJSONObject(i).getInt("IsLock"));
					shop.setUserID(jsonArray.getJSONObject(i).getString(
							"UserID"));
					shop.setClick(jsonArray.getJSONObject(i).getString(
							"Click"));
					shop.setPicUrl(jsonArray.getJSONObject(i).getString("Pic"));
					shop.setIsRec(jsonArray.getJSONObject(i).getBoolean(
							"IsRec"));
					shop.setQQ(jsonArray.getJSONObject(i).getString("QQ"));
					shop.setBusinessHours(jsonArray.getJSONObject(i).getString(
							"YYTime"));
					shop.setDiscount(jsonArray.getJSONObject(i).getString(
							"Discount"));
					shop.setStyle(jsonArray.getJSONObject(i).getString("Style"));
					shop.setUsuallyPay(jsonArray.getJSONObject(i).getString(
							"XiaoFei"));
					// handler appends these to listShop on the main thread, so pages pile up there;
					// onRefresh() clears the list before page 1 is fetched again.
					shops.add(shop);
				}
				// 110 marks success and 120 a null or empty response or bad JSON; handleMessage()
				// acts on them on the handler's thread.
				Message m = handler.obtainMessage(110, shops);
				handler.sendMessage(m);
			} catch (JSONException e) {
				handler.sendEmptyMessage(120);
				e.printStackTrace();
			}
		}
		else{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	/**
	 * Built with the no-argument constructor, so messages are delivered on the looper of the
	 * thread that creates the fragment, and handleMessage() touches the views from there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 110：数据加载成功，120：数据加载失败
			if (110 == msg.what) {
				listShop.addAll((List<Shop>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			// These calls run after either outcome, so the pull spinner, the load-more footer and
			// the dialog all end even on failure.
			lvShop.stopRefresh();
			lvShop.stopLoadMore();
			progressDialog.dismiss();
		}
	};

	/**
	 * 绑定店铺列表
	 */
	private void createList() {
		if (listShop != null && listShop.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvShop.setVisibility(View.VISIBLE);
			// For page 2 and later, the adapter made for page 1 already wraps listShop, so a
			// notify shows the appended rows; page 1 gets a fresh adapter and a new refresh time.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ShopListAdapter(getActivity(), listShop);
				lvShop.setAdapter(adapter);
				onLoad();
			}
		} else {
			// Reached when listShop is still empty after the append, for example when a page-1
			// response has an empty ShopList.
			noData();
		}
	}

	/**
	 * 数据加载完毕
	 */
	private void onLoad() {
		// 当前时间
		lvShop.setRefreshTime(Common.getTimeString());
	}

	/**
	 * 没有数据
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvShop.setVisibility(View.GONE);
	}

	/**
	 * 当数据加载失败时
	 */
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvShop.setVisibility(View.GONE);
	}

	/* -----------添加下拉、上拉接口实现------- */

	// 下拉刷新
	@Override
	public void onRefresh() {
		// When the delay ends, page and listShop are reset and the emptied adapter is notified, so
		// stale rows are not drawn while page 1 is fetched again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listShop.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getShop();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example with totalPage 3: pulls made at page 1 and page 2 fetch pages 2 and 3,
				// and a pull at page 3 takes the else branch. That branch must call stopLoadMore()
				// itself because no handler message will arrive to end it.
				if (page < totalPage) {
					page++;
					getShop();
				} else {
					UIUtil.toastShow(
							getActivity(),
							getActivity().getString(
									R.string.refresh_listview_footer_last_page));
					lvShop.stopLoadMore();
				}
			}
		}, 1000);
	}

	/* ----------控件的点击事件------------ */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shopList_tvNoData:
				// Retries the current value of page, which is 1 unless a later page was requested.
				getShop();
				break;
			}
		}
	};
}
