/*
 * Searches topics by a typed keyword and shows the matches in a list that loads further pages when
 * pulled up. The search button goes through onClick to search, which posts the keyword with page 1
 * and, on a non-empty result, builds a fresh ProblemAdapter. Pulling up the list calls nextPage,
 * which reuses the same params field and appends the following page to the listed rows. The
 * logged-in user is read once in init from shared preferences; search adds its id to params, and
 * later page loads carry it. Tapping a row opens ProblemDetailActivity with the adapter item
 * passed as the "ask" extra.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.ProblemAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.ProvlemEntity;
import com.garnetor.jinwangx.bean.ProvlemEntityOne;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.KeyBoardUtils;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.garnetor.jinwangx.widget.SearchEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 问吧的搜索
 */
public class ProblemSearchActivity extends BaseActivity implements
		View.OnClickListener {

	ProblemAdapter mAdapter;
	Context context;
	Activity activity;
	private PullToRefreshListView mListView;
	private ImageButton btn_search;
	private SearchEditText st_text;
	private ImageView iv_nofind;
	TextView tv_nofind;
	/**
	 * Rows currently listed: search replaces it with the first page, and nextPage appends to it
	 * and then calls notifyDataSetChanged on the adapter built from it.
	 */
	private List<ProvlemEntity> list;
	/**
	 * Last parsed response; nextPage reads its page number to ask for the following page and then
	 * overwrites it with the page it receives.
	 */
	private ProvlemEntityOne entity;
	
	
	private SharedPreferences sharedPreferences;
	Userinfo customer;
	/**
	 * Shared by search and nextPage, so the keys search puts here (filtercond, userid) stay in
	 * place and a page load repeats the last search with only pagenow changed.
	 */
	RequestParams params = HttpUtil.getRequestParams();
	TextView title;
	CircleImageView logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_search);
		setNeedBackGesture(true);
		context = this;
		 
		init();
	}

	private void init() {
		st_text = (SearchEditText) findViewById(R.id.st_search);
		tv_nofind = (TextView) findViewById(R.id.tv_nofind2);
		title = (TextView) findViewById(R.id.title);
		logo= (CircleImageView) findViewById(R.id.right_img);
		logo.setVisibility(View.GONE);
		title.setText("问吧搜索");
		tv_nofind.setText("抱歉，查找不到！");
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_search);
		iv_nofind = (ImageView) findViewById(R.id.iv_nofind);
		iv_nofind.setVisibility(View.GONE);
		// Only pulling up from the end is enabled, and that gesture loads the next page through
		// nextPage.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// The mode set above does not enable pull-down, so this callback only runs
					// FinishRefresh on the list.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new FinishRefresh(mListView).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						nextPage();
						new FinishRefresh(mListView).execute();
					}
				});
		
		
		
		// A stored login is a JSON string under "loginUser"; when it is blank, customer stays null
		// and no userid is sent.
		sharedPreferences=SPUtils.get(context);
		String loginUser=sharedPreferences.getString("loginUser","");
		if(StringUtils.isNotBlank(loginUser)){
			customer=JSON.parseObject(loginUser, Userinfo.class);
		}
	}
	
	private void search() {		
		// The trimmed text must not be blank; otherwise the else branch warns the user and shows
		// the not-found image without sending a request.
		String filtercond = st_text.getText().toString().trim();
		if (StringUtils.isNotBlank(filtercond)) {
			String url = MyTools.getRequestURL("/app/topic/topics");
			if (customer!=null) {
				params.put("userid",customer.getId());
			}
			params.put("filtercond", filtercond);
			// Each new search starts again at page 1, whatever page the previous search reached.
			params.put("pagenow", 1);
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					String result = new String(response);
					// A blank body is treated like an empty result: the list is hidden and the
					// not-found text appears.
					if (StringUtils.isNotBlank(result)) {
						mListView.setVisibility(View.VISIBLE);
						tv_nofind.setVisibility(View.GONE);
						iv_nofind.setVisibility(View.GONE);
						entity = JSON.parseObject(result, ProvlemEntityOne.class);
						// A missing datas array becomes an empty list, so the size check below
						// takes the not-found branch instead of failing.
						list = entity.getDatas() == null ? new ArrayList<ProvlemEntity>() : entity.getDatas();
						if (list.size()>0) {
							mAdapter = new ProblemAdapter(context, list);
							mListView.setAdapter(mAdapter);
							mListView.onRefreshComplete();

							// The keyboard is closed only when rows were found; on an empty result
							// it stays open for another try.
							KeyBoardUtils.closeKeybord(st_text, context);
                               // The listener is set again after every successful page, and each
                               // call replaces the previous one with the same behaviour.
                               mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        Intent intent= new Intent(context,ProblemDetailActivity.class);
                                        // The adapter is read at position-1, so the row the list
                                        // reports as position 1 opens the first adapter item.
                                        intent.putExtra("ask", mAdapter.getItem(position-1));
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                    }
                                });

						}else {
							mListView.setVisibility(View.GONE);
							tv_nofind.setVisibility(View.VISIBLE);
						}
					} else {
						mListView.setVisibility(View.GONE);
						tv_nofind.setVisibility(View.VISIBLE);
					}
				}

				// A failed request shows the not-found image, not the not-found text used for an
				// empty result.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					mListView.setVisibility(View.GONE);
					iv_nofind.setVisibility(View.VISIBLE);
				}
			});

		} else {
			T.showShort(getApplicationContext(), "请输入搜索内容");
			mListView.setVisibility(View.GONE);
			iv_nofind.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void nextPage(){
		String url = MyTools.getRequestURL("/app/topic/topics");
		// Without an earlier response, the pagenow already in params is sent unchanged; with one,
		// a response that reported pageNow 2 leads to a request for page 3.
		if (entity!=null) {
			params.put("pagenow", entity.getPageNow()+1);
		}
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				if (StringUtils.isNotBlank(result)) {
					entity = JSON.parseObject(result, ProvlemEntityOne.class);
					List<ProvlemEntity> listitem = entity.getDatas();
					list = list==null?new ArrayList<ProvlemEntity>():list;
					// Rows are appended only when a first page is already listed and the new page
					// has rows; otherwise nothing is shown, though entity has already moved on to
					// the new page number.
					if (list.size()>0 && listitem.size()>0) {
						list.addAll(listitem);
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent, View view,
                                    int position, long id) {					
                                Intent intent= new Intent(context,ProblemDetailActivity.class);
                                intent.putExtra("ask", mAdapter.getItem(position-1));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            }
                        });
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed page load only shows a toast; the listed rows stay as they were.
				T.showShort(getApplicationContext(), "获取问吧列表失败");
			}
		});

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			  search();
			break;
		default:
			break;
		}
	}

}
