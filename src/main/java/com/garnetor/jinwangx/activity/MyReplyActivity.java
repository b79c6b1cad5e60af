/*
 * Shows the replies for the user passed in the "user" extra, in a pull-to-refresh list. initData
 * posts page 1 of /app/reply/myReply and, for a non-blank response, builds a new MyReplyAdapter
 * over the returned list. page() posts the page after the last response's pageNow and appends its
 * items to that list. Both requests share the params object and write the same three keys into it
 * each time. Tapping a row opens ReplyActivity with that reply's questionid.
 */
package com.garnetor.jinwangx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.MyReplyAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.ReplyEntity;
import com.garnetor.jinwangx.bean.ReplyEntityOne;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class MyReplyActivity extends BaseActivity {
	TextView title;
	Userinfo customer;
	List<ReplyEntity> list;

	PullToRefreshListView mListView;
	MyReplyAdapter mAdapter;
	Context context;
	ReplyEntityOne entity;
	/**
	 * One RequestParams object is reused by both requests; each put replaces the value for its
	 * key, so userid, sn and pagenow are rewritten on every call.
	 */
	RequestParams params = HttpUtil.getRequestParams();
	CircleImageView logo;
	ImageView iv_nofind;
	TextView tv_nofind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reply);
		context = this;
		initView();
		getUserExtra();
		initData();

	}

	private void initView() {
		tv_nofind = (TextView) findViewById(R.id.tv_nofind);
		iv_nofind = (ImageView) findViewById(R.id.iv_nofind);
		// The image stays hidden, and the no-reply text stays visible until a response with items
		// hides it.
		iv_nofind.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		mListView = (PullToRefreshListView) findViewById(R.id.my_reply);
		title.setText("我的动态");

		tv_nofind.setText("抱歉，还没有回复您喔！");
		tv_nofind.setVisibility(View.VISIBLE);

		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData();
				// FinishRefresh starts right after the request is sent, whatever the request's
				// result.
				new FinishRefresh(mListView).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page();
				new FinishRefresh(mListView).execute();
			}
		});
	}

	private void getUserExtra() {

		// initData and page() dereference customer, so the starting Intent must carry a "user"
		// extra.
		customer = (Userinfo) getIntent().getSerializableExtra("user");
	}

	private void initData() {
		String url = MyTools.getRequestURL("/app/reply/myReply");
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		// Always requests page 1. The response replaces list and the adapter, which drops any
		// pages that page() had appended.
		params.put("pagenow", 1);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String result = new String(response);
				if (StringUtils.isNotBlank(result)) {
					// entity is replaced so that page() continues from this response's pageNow.
					entity = JSON.parseObject(result, ReplyEntityOne.class);
					list = entity.getDatas();
					if (list.size() > 0) {
						mListView.setVisibility(View.VISIBLE);
						tv_nofind.setVisibility(View.GONE);

						mAdapter = new MyReplyAdapter(context, list);
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						mListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(context,
												ReplyActivity.class);
										// The row position is shifted down by one to get the
										// adapter index, so position 1 maps to item 0.
										intent.putExtra("questionid", mAdapter
												.getItem(position - 1)
												.getQuestionid());
										startActivity(intent);
										overridePendingTransition(
												R.anim.slide_in_right,
												R.anim.slide_out_left);

									}
								});
					} else {
						mListView.setVisibility(View.GONE);
						tv_nofind.setVisibility(View.VISIBLE);
					}
				} else {
					mListView.setVisibility(View.GONE);
					tv_nofind.setVisibility(View.VISIBLE);
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failure only shows a toast; list visibility and contents stay as they were.
				T.showShort(context, "请求失败！");
			}
		});

	}

	private void page() {
		// The next page comes from the last response's pageNow. With pageNow 2, page 3 is
		// requested. entity is replaced by every response, including initData's.
		int page = entity == null ? 0 : entity.getPageNow();
		String url = MyTools.getRequestURL("/app/reply/myReply");
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		params.put("pagenow", ++page);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				entity = JSON.parseObject(response, ReplyEntityOne.class);
				List<ReplyEntity> listitem = entity.getDatas();
				// An empty page, or one after an empty first page, leaves the list unchanged and
				// skips onRefreshComplete.
				if (listitem.size() > 0 && mAdapter != null) {
					// The items are appended to the same list object the adapter was built with,
					// and then the adapter is notified.
					list.addAll(listitem);
					mAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				T.showShort(getApplicationContext(), "请求失败");
			}
		});
	}

}
