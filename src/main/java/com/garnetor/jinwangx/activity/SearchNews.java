/*
 * Shows news search results for a keyword taken from the launching intent, fetched page by page
 * from the server and shown in a pull-to-refresh list. onCreate reads the extras, builds the title
 * bar, list and progress dialog, then initNewsData loads page 1 and creates a new adapter over
 * listNews. Pulling down repeats that first-page load. Pulling up calls initNewsPage, which
 * appends the next page to listNews in place and notifies the same adapter, so it depends on a
 * successful first-page load having set listNews and adapter. The shared fields page, pageSize and
 * list decide whether a pull up asks for another page.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.NewsAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.NewsEntity;
import com.garnetor.jinwangx.bean.NewsEntityOne;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchNews extends BaseActivity {
	private Context context;
	private double longitude = 0;// 经度
	private double latitude = 0;// 纬度
	private String keyWord = "";
	private PullToRefreshListView lvNews;
	/**
	 * 1-based page number sent as "pagenow"; initNewsData resets it to 1 and initNewsPage advances
	 * it before each request.
	 */
	private int page;
	private Handler mHandler;
	private NewsAdapter adapter;
	/**
	 * Items of the most recent next-page response only; the pull-up check compares its size with
	 * pageSize.
	 */
	List<NewsEntity> list;
	private LinearLayout btnBack;
	private TextView tvTitle;
	private TextView tvNoData;
	
	/**
	 * Taken from each response; a page returning fewer items than this is treated as the last one.
	 */
	private int pageSize;
	/**
	 * Backing list of the adapter; next pages are appended to it so the existing adapter shows
	 * them without being rebuilt.
	 */
	private List<NewsEntity> listNews;

	private ReqBakColation reqBakColation = new ReqBakColation();
	private Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_news);
		context = this;
		setNeedBackGesture(true);
		PushAgent.getInstance(this).onAppStart();
		// initData must run before initTitleBar because the title uses keyWord, and initView
		// before initNewsData because the load shows progressDialog and changes lvNews and
		// tvNoData.
		initData();
		initTitleBar();
		initView();
		initNewsData();
	}

	private void initData() {
		longitude = getIntent().getDoubleExtra("longitude", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		// getStringExtra returns null when the extra is missing, and the title concatenation then
		// prints "null".
		keyWord = getIntent().getStringExtra("keyWord");
		page = 1;
		mHandler = new Handler();
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(keyWord + "_新闻搜索结果");
	}

	private void initView() {
		lvNews = (PullToRefreshListView) findViewById(R.id.searchNews_lvNews);
		tvNoData = (TextView) findViewById(R.id.searchNews_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		// BOTH enables pull down (reload page 1) and pull up (next page) on the same list.
		lvNews.setMode(PullToRefreshBase.Mode.BOTH);

		// The dialog is built once and reused by every first-page load, which shows it; the error
		// and no-data paths dismiss it.
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在搜索");
		lvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {  
            @Override  
            public void onPullDownToRefresh(  
                    PullToRefreshBase<ListView> refreshView) {  
                // Stamps the pull-down header with the time of this refresh.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Common.getTimeString());
                // Clearing list resets the paging check in onPullUpToRefresh.
                list = null;
                initNewsData();
				new FinishRefresh(lvNews).execute();  
                  
            }  
  
            @Override  
            public void onPullUpToRefresh(  
                    PullToRefreshBase<ListView> refreshView) {  
            	// list stays null until a next page has loaded once after the last pull down, so
            	// the first pull up always requests the page after the current one.
            	if (list == null) {
            		initNewsPage();
    				new FinishRefresh(lvNews).execute();  
    			} else if (list.size() >= pageSize) { // 上一页已满，可能还有下一页
    				initNewsPage();
    				new FinishRefresh(lvNews).execute();  
    			}else {
    				UIUtil.toastShow(context,
    						context.getString(R.string.refresh_listview_footer_last_page));
    				new FinishRefresh(lvNews).execute();  
    			}
            }  
        });  
	}
	
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			// Tapping the no-data or error text retries the search from page 1.
			case R.id.searchNews_tvNoData:
				initNewsData();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Loads page 1: resets page, posts pagenow and filtercond, and on success replaces the adapter
	 * with a new one over the returned list, so pages appended earlier are dropped. An empty
	 * result calls noData and a failed request calls dataLoadErr; both hide the list.
	 */
	private void initNewsData() {
		progressDialog.show();
		page = 1;
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.getNewsByCond));
		params.put("pagenow", page);
		params.put("filtercond", keyWord);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dataLoadErr();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Decodes the body with the platform default charset before fastjson parses it
				// into NewsEntityOne.
				String result = new String(response);
				NewsEntityOne entity = JSON.parseObject(result,
						NewsEntityOne.class);
				listNews = entity.getDatas();
				// Pull up compares the page size with a page's item count.
				pageSize = entity.getPageSize();
				// listNews.size() is read before any check for null, so the response is expected
				// to carry a datas list.
				if (listNews.size() > 0) {
					tvNoData.setVisibility(View.GONE);
					lvNews.setVisibility(View.VISIBLE);
					adapter = new NewsAdapter(context, listNews);
					lvNews.setAdapter(adapter);

					progressDialog.dismiss();
					// On tap, the news item at that position is read back from the adapter and
					// sent with its id to NewsDetail.
					lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							NewsEntity news =(NewsEntity)parent.getAdapter().getItem(position);
							Intent intent = new Intent(context, NewsDetail.class);
							intent.putExtra("isFromMain", true);
							intent.putExtra("news", news);
							intent.putExtra("id", news.getId());
							context.startActivity(intent);
							// Called after startActivity so the slide animations apply to this
							// transition.
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					});
				} else {
					noData();
				}
			}
		});
	}
	/**
	 * Loads the next page without the progress dialog: page is pre-incremented, so after a
	 * first-page load the request asks for page 2. On failure page is decremented again so the
	 * next pull up asks for the same page.
	 */
	private void initNewsPage() {
		lvNews.setVisibility(View.VISIBLE);
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.getNewsByCond));
		params.put("pagenow", ++page);
		params.put("filtercond", keyWord);
		
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				page--;
				T.showShort(context, "请求失败");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				NewsEntityOne entity = JSON.parseObject(result,
						NewsEntityOne.class);
				// Stored apart from listNews so the next pull up can judge only this page's size.
				list = entity.getDatas();
				pageSize = entity.getPageSize();
				// An empty page appends nothing and page stays advanced; its size 0 is below
				// pageSize, so the next pull up shows the last-page toast.
				if (list.size() > 0) {
					listNews.addAll(list);
					adapter.notifyDataSetChanged();
					// Re-sets the same click behaviour as the first-page load; the adapter lookup
					// by position also covers the appended items.
					lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							 NewsEntity news =(NewsEntity)parent.getAdapter().getItem(position);
								Intent intent = new Intent(context, NewsDetail.class);
								intent.putExtra("isFromMain", true);
								intent.putExtra("news", news);
								intent.putExtra("id", news.getId());
								context.startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					});
				}
			}
		});
	}

	private List<NameValuePair> getPostParameters() {
		llConversion();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "searhnewslist"));
		params.add(new BasicNameValuePair("page", page + ""));

		// A zero in either coordinate counts as no location, and both are then sent as empty
		// strings.
		if (longitude != 0 && latitude != 0) {
			params.add(new BasicNameValuePair("Longitude", longitude + ""));
			params.add(new BasicNameValuePair("Latitude", latitude + ""));
		} else {
			params.add(new BasicNameValuePair("Longitude", ""));
			params.add(new BasicNameValuePair("Latitude", ""));
		}

		params.add(new BasicNameValuePair("key", keyWord));
		return params;
	}

	private void llConversion() {
		longitude = longitude / 1000000;
		latitude = latitude / 1000000;
	}

	/**
	 * Same as dataLoadErr except for the message; both dismiss the dialog and swap the list for
	 * tvNoData, whose click retries.
	 */
	private void noData() {
		progressDialog.dismiss();
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvNews.setVisibility(View.GONE);
	}

	private void dataLoadErr() {
		progressDialog.dismiss();
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvNews.setVisibility(View.GONE);
	}
}
