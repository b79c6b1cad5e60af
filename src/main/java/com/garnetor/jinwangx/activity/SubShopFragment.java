/*
 * Shows a paged list of shop entries fetched from the server inside a pull-to-refresh list.
 * getNews shows a loading dialog and hands a getNewsThread to TaskUtil, and getNewsList then
 * downloads and parses the current page into News rows. Those rows reach the UI only through
 * handler, which merges them into the static listNews and builds or updates the adapter.
 * Pull-to-refresh resets page to 1, while load-more advances page until it reaches totalPage, so
 * page, totalPage and listNews are shared between the background fetch and the handler.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.garnetor.jinwangx.adapter.ShopsListAdapter;
import com.garnetor.jinwangx.bean.News;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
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

public class SubShopFragment extends Fragment implements RefreshListView.IRefreshListViewListener {
	/**
	 * Static, so every instance of this fragment shares one list. A refresh clears it for all of
	 * them, page 1 replaces it, and later pages are appended in place, which is what lets createList
	 * just notify the adapter after page 1.
	 */
	public static List<News> listNews = new ArrayList<News>();
	private LinearLayout lltMap;
	private RefreshListView lvNews;
	private TextView tvNoData;

	/**
	 * Page to fetch next, starting at 1: getNewsThread reads it when it runs, and handler reads it
	 * to choose between replacing and appending.
	 */
	private int page;
	/**
	 * Set from "PgCount" on the background thread; onLoadMore compares page against it.
	 */
	private int totalPage;

	/**
	 * Used only to delay the refresh and load-more actions by 1000 ms.
	 */
	private Handler mHandler;
	private ShopsListAdapter adapter;
	
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sub_shop, null);
		initView(view);
		initData();
		// First fetch, for page 1, as soon as the view exists.
		getNews();
		return view;
	}

	private void initView(View view) {
		lvNews = (RefreshListView) view.findViewById(R.id.subNews_lvNews);
		// Both gestures call back into onRefresh and onLoadMore through the listener registered
		// below.
		lvNews.setPullLoadEnable(true);
		lvNews.setPullRefreshEnable(true);
		lvNews.setRefreshListViewListener(this);
		tvNoData = (TextView) view.findViewById(R.id.subNews_tvNoData);
		// Tapping the no-data or error text fetches the current page again.
		tvNoData.setOnClickListener(viewClick);

		progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText("卖力加载中");
	}

	private void initData() {
		page = 1;
		mHandler = new Handler();
	}
	
	private void getNews() {
		progressDialog.show();
		// The network call runs off the main thread, and the page number is read only when the
		// runnable starts.
		TaskUtil.submit(new getNewsThread());
	}
	
	private void getNewsList(int page) {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(getActivity(), R.string.get_shops_list, page), getActivity());
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				// A leading byte order mark is dropped so that the text starts at the JSON object.
				if (response.startsWith("\uFEFF")) {
					response = response.substring(1);
				}
				JSONObject jsonObject = new JSONObject(response);
				// A missing or non-numeric key throws JSONException, which discards the whole page
				// and sends 120.
				totalPage = jsonObject.getInt("PgCount");
				JSONArray jsonArray = jsonObject.getJSONArray("List");
				List<News> rows = new ArrayList<News>();
				for (int i = 0; i < jsonArray.length(); i++) {
					News news = new News();
					news.setUserId(jsonArray.getJSONObject(i).getString("UserId"));
					news.setUserPic(jsonArray.getJSONObject(i).getString("UserPic"));
					news.setUserName(jsonArray.getJSONObject(i).getString("UserName"));
					news.setNewsId(jsonArray.getJSONObject(i).getString("Id"));
					news.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					news.setClick(jsonArray.getJSONObject(i).getString("Click"));
					// Comments is read as an int, so any row whose value is not numeric fails the
					// whole page in the same way.
					news.setComments(jsonArray.getJSONObject(i).getInt("Comments"));
					news.setPicUrl(jsonArray.getJSONObject(i).getString("Pic"));
					news.setTitle(jsonArray.getJSONObject(i).getString("Title"));
					news.setContent(jsonArray.getJSONObject(i).getString("Content"));
					news.setLongitude(jsonArray.getJSONObject(i).getString("Longitude"));
					news.setLatitude(jsonArray.getJSONObject(i).getString("Latitude"));
					rows.add(news);
				}
				// Views and listNews are only touched through handler: 110 means the page was parsed,
				// 120 means a null or empty response or a JSONException.
				handler.sendMessage(handler.obtainMessage(110, rows));
			} catch (JSONException e) {
				handler.sendEmptyMessage(120);
				e.printStackTrace();
			}
		} else {
			handler.sendMessage(handler.obtainMessage(120));
		}
	}
	
	/**
	 * This Handler is bound to the looper of the thread that builds the fragment, so handleMessage
	 * runs there and not on the fetch thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the fragment has left its activity the list is not built: the adapter needs it.
			if (110 == msg.what && getActivity() != null) {
				if (page == 1) {
					listNews.clear();
				}
				listNews.addAll((List<News>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			// The spinners and the dialog are stopped for every message, whatever the outcome.
			lvNews.stopRefresh();
			lvNews.stopLoadMore();
			progressDialog.dismiss();
		}
	};

	private void createList() {
		// An empty first page shows the no-data text and hides the list.
		if (listNews != null && listNews.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvNews.setVisibility(View.VISIBLE);
			// Later pages only notify the adapter, which relies on the adapter built for page 1
			// wrapping the same listNews.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ShopsListAdapter(getActivity(), listNews);
				lvNews.setAdapter(adapter);
				// The refresh time is stamped only when a new adapter is created, which happens
				// for page 1.
				onLoad();
			}
		} else {
			noData();
		}
	}

	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvNews.setVisibility(View.GONE);
	}
	
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvNews.setVisibility(View.GONE);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.subNews_tvNoData:
				getNews();
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (PersistenceKey.RESULT_CODE_TEMP) {
		case PersistenceKey.RESULT_CODE_BUSINESS:
			MainFragment.mPager.setCurrentItem(2);
			break;
		case PersistenceKey.RESULT_CODE_TOGGLE:
			MainActivity.mSlidingMenu.toggle();
			break;
		case PersistenceKey.RESULT_CODE_BLOG:
			MainFragment.mPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	private void onLoad() {
		lvNews.setRefreshTime(Common.getTimeString());
	}
	
	@Override
	public void onRefresh() {
		// After 1000 ms the list is emptied and the adapter notified, so old rows vanish before
		// page 1 reloads.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listNews.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getNews();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, with totalPage 3: at page 2, page becomes 3 and is fetched; at page
				// 3, a toast is shown and the footer stops.
				if (page < totalPage) {
					page++;
					getNews();
				} else {
					UIUtil.toastShow(getActivity(), getActivity().getString(R.string.refresh_listview_footer_last_page));
					lvNews.stopLoadMore();
				}
			}
		}, 1000);
	}
	
	class getNewsThread implements Runnable {
		@Override
		public void run() {
			// Uses the value of page at the moment the task runs, not at the moment it was
			// submitted.
			getNewsList(page);
		}
	}

}
