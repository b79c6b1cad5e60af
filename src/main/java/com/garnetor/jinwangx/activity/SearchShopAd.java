/*
 * Searches shops by keyword and an optional location, pages through the results and shows them in
 * a pull-to-refresh list. searchShop shows a progress dialog and hands a searchBlogThread to
 * TaskUtil. That worker posts the form from getPostParameters, parses the reply and sends handler
 * either message 110 with the parsed rows or 120 on failure. On the UI thread, handler appends the
 * rows to listNews and calls createList, which binds or refreshes the adapter. Pull-down restarts
 * at page 1, and pull-up moves to the next page only while page is below totalPage.
 */
package com.garnetor.jinwangx.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.ShopsListAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.News;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopAd extends BaseActivity {
	
	private TextView btnBack;
	private TextView tvTitle;
	private PullToRefreshListView lvNews;
	private TextView tvNoData;
	
	/**
	 * Degrees after llConversion; 0 means no location, and then getPostParameters sends empty
	 * coordinates.
	 */
	private double longitude = 0;
	private double latitude = 0;
	private String keyWord = "";
	/**
	 * 1-based page requested next; createList also reads it to choose between a new adapter and a
	 * refresh.
	 */
	private int page;
	/**
	 * Page count from the last parsed reply ("PgCount"), written on the worker thread; it is 0
	 * until the first reply, so an early pull-up only shows the last-page toast.
	 */
	private int totalPage;
	
	/**
	 * Holds all rows shown so far; the adapter is built on this same list, so it is cleared or
	 * appended in place and never replaced.
	 */
	private List<News> listNews = new ArrayList<News>();
	private ShopsListAdapter adapter;
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	private Dialog progressDialog = null;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop_ad);
		this.setNeedBackGesture(true);
		PushAgent.getInstance(this).onAppStart();

		// Order matters: initData sets keyWord for the title, and initView creates progressDialog,
		// which searchShop shows.
		initData();
		initTitleBar();
		initView();
		
		// 搜索
		searchShop();
	}
	
	private void initData() {
		longitude = getIntent().getDoubleExtra("longitude", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		// Must run after the extras are read, because it rescales the raw values in place.
		llConversion();
		keyWord = getIntent().getStringExtra("keyWord");
		page = 1;
		mHandler = new Handler();
	}

	@SuppressLint("WrongViewCast")
	private void initTitleBar() {
		btnBack = (TextView) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(keyWord + "_新闻搜索结果");
	}
	
	private void initView() {
		lvNews = (PullToRefreshListView) findViewById(R.id.searchNews_lvNews);
		tvNoData = (TextView) findViewById(R.id.searchNews_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		// 设置支持加载、刷新
		lvNews.setMode(PullToRefreshBase.Mode.BOTH);
				
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在搜索。。。");
		
		// 初始化刷新监听器
		lvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Common.getTimeString());
				// Clearing and notifying before the new request drops stale rows at once, so
				// page-1 results are not appended after old ones.
				page = 1;// 设置显示首页
				listNews.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				searchShop();
				new FinishRefresh(lvNews).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 加载下一页数据
				// Guards against asking past the last page; for example, with totalPage 3 and page
				// 3 no request is made.
				if (page < totalPage) {
					page++;
					searchShop();
					new FinishRefresh(lvNews).execute();
				} else {
					UIUtil.toastShow(SearchShopAd.this, getString(R.string.refresh_listview_footer_last_page));
					new FinishRefresh(lvNews).execute();
				}
			}

		});
	}
	
	// 搜索
	public void searchShop() {
		// The dialog is dismissed by handler for both outcomes, so every search that reaches the
		// worker closes it.
		progressDialog.show();
		TaskUtil.submit(new searchBlogThread());
	}
	
	// 子线程，post请求数据
	private void postSearchNews() {
		String result = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_search_shop_ad), getPostParameters(), SearchShopAd.this);
		// A null or empty reply takes the same 120 path as bad JSON, so the user sees the
		// load-error text and can tap it to retry.
		if (result != null && !result.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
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
					news.setComments(jsonArray.getJSONObject(i).getInt("Comments"));
					news.setPicUrl(jsonArray.getJSONObject(i).getString("Pic"));
					news.setTitle(jsonArray.getJSONObject(i).getString("Title"));
					news.setContent(jsonArray.getJSONObject(i).getString("Content"));
					// Rows reach the list shared with the adapter on the UI thread, in handler, where
					// createList shows them.
					rows.add(news);
				}
				// Parsed rows travel inside the message instead of being added here, which keeps
				// every change to listNews on the UI thread.
				handler.sendMessage(handler.obtainMessage(110, rows));
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		} else {
			handler.sendMessage(handler.obtainMessage(120));
		}
	}
	
	// 封装post表单
	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("action", "searhLifelist"));
		parameters.add(new BasicNameValuePair("page", page + ""));
		// A location is sent only when both coordinates are non-zero; for example, longitude 116.4
		// with latitude 0 sends two empty strings.
		if (longitude != 0 && latitude != 0) {
			parameters.add(new BasicNameValuePair("Longitude", longitude + ""));
			parameters.add(new BasicNameValuePair("Latitude", latitude + ""));
		} else {
			parameters.add(new BasicNameValuePair("Longitude", ""));
			parameters.add(new BasicNameValuePair("Latitude", ""));
		}
		parameters.add(new BasicNameValuePair("key", keyWord));
		return parameters;

	}
	
	// 进行经纬度换算
	private void llConversion() {
		// Raw values arrive as millionths of a degree; for example, 116397128 becomes 116.397128.
		longitude = longitude/1000000;
		latitude = latitude/1000000;
	}

	private void createList() {
		if (listNews != null && listNews.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvNews.setVisibility(View.VISIBLE);
			// Later pages only need a notify, because the existing adapter already holds listNews;
			// page 1 gets a new adapter bound to the list.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ShopsListAdapter(this, listNews);
				lvNews.setAdapter(adapter);
				onLoad();
			}
		} else {
			noData();
		}
	}

	private void onLoad() {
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
	
	// ui线程，更新视图
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				listNews.addAll((List<News>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			// Dismissed here, after either result, so the dialog closes on the UI thread whatever
			// the outcome.
			progressDialog.dismiss();
		}
	};
	
	class searchBlogThread implements Runnable {

		@Override
		public void run() {
			postSearchNews();
		}
		
	}
	
	// 监听器
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			// Tapping the no-data or error text repeats the search with the current page.
			case R.id.searchNews_tvNoData:
				searchShop();
				break;
			default:
				break;
			}
		}
		
	};
	
}
