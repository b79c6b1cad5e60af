/*
 * Lists help articles page by page, showing the cached first page at once and then fetching from
 * the server. A fetch runs getHelpList on a TaskUtil worker, which parses the JSON, caches page 1
 * and posts code 110 with the parsed rows, or 120 on failure. The handler, created with the
 * activity, receives these messages on the main thread and updates the list. The fields page and
 * totalPage drive paging: pull-to-refresh resets to page 1 and clears the rows, and load-more
 * advances while page is below totalPage. The progress dialog is dismissed on every handler
 * message, whatever the outcome.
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
import com.garnetor.jinwangx.adapter.HelpListAdapter;
import com.garnetor.jinwangx.bean.Helper;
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

public class HelpCenter extends Activity implements RefreshListView.IRefreshListViewListener {

	private Dialog progressDialog = null;
	private Handler mHandler;
	private int page;
	private RefreshListView lvHelp;
	private TextView tvNoData;
	private HelpListAdapter adapter;
	/**
	 * Accumulates rows across pages on the main thread; the page-1 adapter wraps this list, so
	 * later pages only need notifyDataSetChanged.
	 */
	private List<Helper> listHelper = new ArrayList<Helper>();
	/**
	 * Written by analyJson from the cache and by getHelpList on the worker; it stays 0 until one
	 * of them parses, so load-more before then reports the last page.
	 */
	private int totalPage;
	private LinearLayout btnBack;
	private TextView tvTitle;
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center);
		PushAgent.getInstance(this).onAppStart();
		initData();
		initTitleBar();
		// initView must run before getLocalData, which uses lvHelp and progressDialog.
		initView();
		// 加载本地数据，无网络时也能显示数据
 		getLocalData();
		requestHelpList();
		
	}
	
	private void getLocalData(){
		RequestCache requestCache = new RequestCache();
		String jsonString = requestCache.getRequest(
				ApiUtil.formatUrl(HelpCenter.this, R.string.get_life_helper, 1));
		// This local list shadows the field: cached rows get their own adapter and are not added
		// to listHelper, so the first network page replaces that adapter instead of appending to
		// it; unparsable cache yields null and falls through to the dialog.
		List<Helper> listHelper =analyJson(jsonString);
		if (listHelper != null && listHelper.size()>0) {
			adapter = new HelpListAdapter(HelpCenter.this, listHelper);
			lvHelp.setAdapter(adapter);
			onLoad();
		}else {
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
		tvTitle.setText("帮助中心");
	}

	private void initView() {
		lvHelp = (RefreshListView) findViewById(R.id.helpCenter_lvShop);
		lvHelp.setPullLoadEnable(true);
		lvHelp.setPullRefreshEnable(true);
		lvHelp.setRefreshListViewListener(this);
		tvNoData = (TextView) findViewById(R.id.helpCenter_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
	}

	private void requestHelpList() {
		// Page 1 loads show no dialog from here; the initial load and the retry tap show it
		// themselves.
		if (page > 1) {
			progressDialog.show();
		}
		TaskUtil.submit(new getHelpListThread());
	}

	class getHelpListThread implements Runnable {
		@Override
		public void run() {
			// Reads the page field when the task runs, not when it was submitted.
			getHelpList(page);
		}
	}

	private void getHelpList(int page) {
		String apiURL = ApiUtil.formatUrl(HelpCenter.this,
				R.string.get_life_helper, page);
		String result = reqBakColation.readContentFromGet(apiURL,
				HelpCenter.this);
		// A null or empty result goes straight to the 120 branch without any parse attempt.
		if (null != result && !result.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A missing key or wrong type in any row throws JSONException and discards the
				// whole page, not only that row.
				totalPage = jsonObject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonObject.getJSONArray("TableList");
				List<Helper> helpers = new ArrayList<Helper>();

				for (int i = 0; i < jsonArray.length(); i++) {
					Helper helper = new Helper();
					helper.setId(jsonArray.getJSONObject(i).getInt("id"));
					helper.setTitle(jsonArray.getJSONObject(i).getString("title"));
					helper.setContent(jsonArray.getJSONObject(i).getString("Content"));
					helper.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					helpers.add(helper);
				}
				// 如果是第一页，则缓存
				setJsonInDB(page,result);

				// 110 means parsed and 120 means no response or bad JSON. handler was created with the
				// activity, so its messages run on the main thread.
				Message m = handler.obtainMessage(110, helpers);
				handler.sendMessage(m);
			} catch (JSONException e) {
				handler.sendEmptyMessage(120);
				e.printStackTrace();
			}
		} else {

			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * 如果是第一页，则缓存
	 */
	private void setJsonInDB(int page,String result) {
		// The raw response is cached only after every row parsed, and always under the page-1 URL
		// that getLocalData looks up.
		if (page == 1) {
			RequestCache requestCache = new RequestCache();
			requestCache.setRequestList(
					ApiUtil.formatUrl(HelpCenter.this, R.string.get_life_helper, 1),
					result);
		}
	}

	/**
	 * 解析帮助列表JSON，解析失败时返回null
	 */
	private List<Helper> analyJson(String jsonString) {
		// An empty TableList returns an empty list, which getLocalData treats the same as no
		// cache.
		List<Helper> listHelper = new ArrayList<Helper>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			totalPage = jsonObject.getInt("TotalPageCount");
			JSONArray jsonArray = jsonObject.getJSONArray("TableList");
			for (int i = 0; i < jsonArray.length(); i++) {
				Helper helper = new Helper();
				helper.setId(jsonArray.getJSONObject(i).getInt("id"));
				helper.setTitle(jsonArray.getJSONObject(i).getString("title"));
				helper.setContent(jsonArray.getJSONObject(i).getString("Content"));
				helper.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
				listHelper.add(helper);
			}
			return listHelper;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void createList() {
		if (listHelper != null && listHelper.size()>0) {
			tvNoData.setVisibility(View.GONE);
			lvHelp.setVisibility(View.VISIBLE);
			// The adapter built for page 1 wraps listHelper, so rows that handler appended for
			// later pages appear after notifyDataSetChanged.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new HelpListAdapter(HelpCenter.this, listHelper);
				lvHelp.setAdapter(adapter);
				onLoad();
			}
		} else {
			noData();
		}
	}

	private void onLoad() {
		lvHelp.setRefreshTime(Common.getTimeString());
	}

	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvHelp.setVisibility(View.GONE);
	}

	/**
	 * Replaces the list with the error text even when rows from earlier pages are shown; tapping
	 * the text retries the current page.
	 */
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvHelp.setVisibility(View.GONE);
	}

	public void onRefresh() {
		// The 1000 ms delay runs the reset on the main thread through mHandler; the adapter check
		// covers a refresh before any adapter exists.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				page = 1;
				listHelper.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				requestHelpList();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// With totalPage 3, pages 1 and 2 advance to 2 and 3; at page 3 only the toast
				// shows, and the footer is stopped here because no request will reach handler.
				if (page < totalPage) {
					page++;
					requestHelpList();
				} else {
					UIUtil.toastShow(
							HelpCenter.this,
							getString(R.string.refresh_listview_footer_last_page));
					lvHelp.stopLoadMore();
				}
			}
		}, 1000);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.helpCenter_tvNoData:
				progressDialog.show();
				requestHelpList();
				break;
			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				// The unchecked cast holds because getHelpList is the only sender of 110, and it
				// always attaches a List<Helper>.
				listHelper.addAll((List<Helper>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			// Both stop calls run on every message, so whichever gesture started the request is
			// reset.
			lvHelp.stopRefresh();
			lvHelp.stopLoadMore();
			progressDialog.dismiss();
		}
	};
}
