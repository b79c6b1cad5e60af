/*
 * Shows shops matching a keyword near a location passed in the launching intent, in a
 * RefreshListView with pull to refresh and load more. searchShop shows a progress dialog and hands
 * postSearchShop to TaskUtil.submit, which posts form parameters, parses the JSON reply into Shop
 * objects and reports to handler with message 110 carrying the list or 120 for an error. The
 * handler appends to listShop, builds or notifies the adapter, stops both list indicators and
 * dismisses the dialog. onRefresh resets page to 1 and clears listShop, and onLoadMore advances
 * page only while it is below totalPage.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShop extends Activity implements RefreshListView.IRefreshListViewListener {
	private double longitude = 0;// 经度
	private double latitude = 0;// 纬度
	private String keyWord = "";
	private RefreshListView lvShop;
	/**
	 * 1-based page number sent as "page"; onRefresh resets it and onLoadMore advances it.
	 */
	private int page;
	private Handler mHandler;
	private ShopListAdapter adapter;
	/**
	 * Total page count from the latest response's "TotalPageCount"; onLoadMore stops advancing
	 * once page reaches it.
	 */
	private int totalPage;

	/**
	 * Accumulates every loaded page; the adapter is built over it for page 1 and only notified for
	 * later pages.
	 */
	private List<Shop> listShop = new ArrayList<Shop>();

	private LinearLayout btnBack;
	private TextView tvTitle;
	private TextView tvNoData;

	private ReqBakColation reqBakColation = new ReqBakColation();

	private Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list);
		PushAgent.getInstance(this).onAppStart();
		initData();
		initTitleBar();
		initView();
		searchShop();
	}

	private void initData() {
		longitude = getIntent().getDoubleExtra("longitude", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		// Converted once here, so getPostParameters sends the already divided values.
		llConversion();
		keyWord = getIntent().getStringExtra("keyWord");
		page = 1;
		mHandler = new Handler();
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(keyWord + "_店铺搜索结果");
	}

	private void initView() {
		lvShop = (RefreshListView) findViewById(R.id.shopList_lvShop);

		lvShop.setPullLoadEnable(true);
		lvShop.setPullRefreshEnable(true);
		// This activity receives the list's onRefresh and onLoadMore callbacks.
		lvShop.setRefreshListViewListener(this);

		tvNoData = (TextView) findViewById(R.id.shopList_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在搜索。。。");
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.shopList_tvNoData:
				// Retries the search with the current page value.
				searchShop();
				break;
			default:
				break;
			}
		}
	};

	public void searchShop() {
		progressDialog.show();
		TaskUtil.submit(new searchBlogThread());
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper; 110 carries a List<Shop> in msg.obj and 120 marks a failed or unparsable response.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				listShop.addAll((List<Shop>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			// Both indicators are stopped and the dialog dismissed whichever message arrived.
			lvShop.stopRefresh();
			lvShop.stopLoadMore();

			progressDialog.dismiss();
		};
	};

	/**
	 * Runs the request and parsing; a null or empty reply sends 120 at once, and any JSONException
	 * while reading fields also sends 120.
	 */
	private void postSearchShop() {
		String strResponse = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(this, R.string.post_search_shop),
				getPostParameters(), this);
		if (strResponse == null || strResponse.equalsIgnoreCase("")) {
			handler.sendMessage(handler.obtainMessage(120));
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(strResponse);
			// getInt and getJSONArray throw JSONException when the key is missing, which lands in
			// the 120 branch.
			totalPage = jsonObject.getInt("TotalPageCount");
			JSONArray jsonArray = jsonObject.getJSONArray("ShopList");

			// Shops are parsed into a list of their own and reach listShop on the main thread, in
			// handler, so the list never changes under the ListView. If an entry throws, none is added.
			List<Shop> shops = new ArrayList<Shop>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Shop shop = new Shop();
				shop.setShopId(jsonArray.getJSONObject(i).getString("id"));
				shop.setShopName(jsonArray.getJSONObject(i)
						.getString("ShopName"));
				shop.setMobile(jsonArray.getJSONObject(i).getString("Mobile"));
				shop.setTel(jsonArray.getJSONObject(i).getString("Tel"));
				shop.setAddress(jsonArray.getJSONObject(i).getString("AddRess"));
				shop.setClassId(jsonArray.getJSONObject(i).getString("ClassID"));
				shop.setContent(jsonArray.getJSONObject(i).getString("Content"));
				shop.setPostTime(jsonArray.getJSONObject(i)
						.getString("PostTime"));
				shop.setPostIP(jsonArray.getJSONObject(i).getString("PostIP"));
				// IsLock is read as an int, IsRec as a boolean and the coordinates as doubles; the
				// rest are strings, and a value of the wrong type throws JSONException.
				shop.setIsLock(jsonArray.getJSONObject(i).getInt("IsLock"));
				shop.setUserID(jsonArray.getJSONObject(i).getString("UserID"));
				shop.setClick(jsonArray.getJSONObject(i).getString("Click"));
				shop.setPicUrl(jsonArray.getJSONObject(i).getString("Pic"));
				shop.setIsRec(jsonArray.getJSONObject(i).getBoolean("IsRec"));
				shop.setQQ(jsonArray.getJSONObject(i).getString("QQ"));
				shop.setBusinessHours(jsonArray.getJSONObject(i).getString(
						"YYTime"));
				shop.setDiscount(jsonArray.getJSONObject(i).getString(
						"Discount"));
				shop.setStyle(jsonArray.getJSONObject(i).getString("Style"));
				shop.setUsuallyPay(jsonArray.getJSONObject(i).getString(
						"XiaoFei"));
				shop.setLongitude(jsonArray.getJSONObject(i).getDouble("Longitude"));
				shop.setLatitude(jsonArray.getJSONObject(i).getDouble("Latitude"));

				shops.add(shop);
			}

			// obtainMessage(what, obj) puts the parsed list in msg.obj for the handler's cast.
			handler.sendMessage(handler.obtainMessage(110, shops));
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(120));
		}
	}

	/**
	 * Sends the page, coordinates and keyword plus fixed "0" values for the other filters; a zero
	 * in either coordinate sends both as empty strings.
	 */
	private List<NameValuePair> getPostParameters() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("rpage", "shoplist5km"));
		params.add(new BasicNameValuePair("page", page + ""));

		if (longitude != 0 && latitude != 0) {
			params.add(new BasicNameValuePair("Longitude", longitude + ""));
			params.add(new BasicNameValuePair("Latitude", latitude + ""));
		} else {
			params.add(new BasicNameValuePair("Longitude", ""));
			params.add(new BasicNameValuePair("Latitude", ""));
		}

		params.add(new BasicNameValuePair("key", keyWord));
		params.add(new BasicNameValuePair("cid", "0"));
		params.add(new BasicNameValuePair("zhekoufuhao", "0"));
		params.add(new BasicNameValuePair("zhekou", "0"));
		params.add(new BasicNameValuePair("discountfuhao", "0"));
		params.add(new BasicNameValuePair("discount", "0"));
		params.add(new BasicNameValuePair("isrec", "0"));
		return params;
	}

	/**
	 * 经纬度除以 1000000
	 * */
	private void llConversion() {
		// Divides the fields in place once, when the extras are read; e.g. 116400000 becomes 116.4.
		longitude = longitude / 1000000;
		latitude = latitude / 1000000;
	}

	/**
	 * Page 1 builds a new adapter and stamps the refresh time; later pages only notify the
	 * existing adapter. An empty listShop shows the no-data text, while an empty later page leaves
	 * the already loaded shops visible.
	 */
	private void createList() {
		if (listShop != null && listShop.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvShop.setVisibility(View.VISIBLE);
			// The adapter exists here because page 1 must have loaded before load more can advance
			// page.
			if (page > 1) {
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

	private void onLoad() {
		lvShop.setRefreshTime(Common.getTimeString());
	}

	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvShop.setVisibility(View.GONE);
	}

	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvShop.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// Runs after a 1000 ms delay; clearing listShop and notifying the adapter removes old rows
		// before the new search, and page 1 makes createList build a fresh adapter.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listShop.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				searchShop();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: page 2 of totalPage 5 becomes page 3 and searches; at page 5 the
				// last-page toast shows instead.
				if (page < totalPage) {
					page += 1;
					searchShop();
				} else {
					UIUtil.toastShow(SearchShop.this,
							SearchShop.this
									.getString(R.string.refresh_listview_footer_last_page));
					// No search runs on this path, so the handler will not stop the load-more
					// indicator and it is stopped here.
					lvShop.stopLoadMore();
				}
			}
		}, 1000);
	}

	/**
	 * Wraps postSearchShop as a Runnable for TaskUtil.submit.
	 */
	class searchBlogThread implements Runnable {
		public void run() {
			postSearchShop();
		}
	}
}
