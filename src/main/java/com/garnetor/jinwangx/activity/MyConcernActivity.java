/*
 * Loads the user's followed topics from the /app/follow/myFollow endpoint and shows them in a
 * pull-to-refresh list, or shows an empty-state message when there are none. The user comes from
 * the launching intent's "user" extra in onCreate. onResume may replace it with the JSON stored
 * under "loginUser" in SharedPreferences. initData reads the user's id and sn on every request.
 * Requests start from onCreate, onResume and pull-down. Each successful request rebuilds the
 * adapter and the item click handler, which opens ProbemDetailTwoActivity for the tapped topic.
 */
package com.garnetor.jinwangx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garnetor.jinwangx.adapter.FollowAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.FollowEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.widget.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * @类名 MyConcernActivity.java
 * @描述 我的关注
 */
public class MyConcernActivity extends BaseActivity {
	PullToRefreshListView mListView;
	FollowAdapter mAdapter;// 我的关注适配器
	Context context;
	TextView title, tv_nofind;
	CircleImageView logo;
	List<FollowEntity> list;
	private SharedPreferences sharedPreferences;
	Userinfo customer;
	ImageView iv_nofind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_concern);
		context = this;
		initView();
		// Must run before initData, which reads the id and sn from customer.
		getUserExtra();
		initData();
	}

	private void initView() {
		tv_nofind = (TextView) findViewById(R.id.tv_nofind);
		iv_nofind = (ImageView) findViewById(R.id.iv_nofind);
		// The empty-state text stays visible until a successful response with items hides it.
		iv_nofind.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		mListView = (PullToRefreshListView) findViewById(R.id.my_list);
		title.setText("我的关注");
		tv_nofind.setText("抱歉，您还没有关注的话题！");
		tv_nofind.setVisibility(View.VISIBLE);
		/**
		 * 下拉，上拉刷新
		 */
		
		
		// Set a listener to be invoked when the list should be refreshed.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// FinishRefresh is started immediately, not after the response arrives, so ending
				// the refresh indicator is not tied to the request.
				initData();
				new FinishRefresh(mListView).execute();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new FinishRefresh(mListView).execute();
			}
		});

	};

	@Override
	protected void onResume() {
		// Android also calls onResume right after onCreate, so the first display sends initData
		// from both. A non-blank loginUser replaces the intent's user, while a blank one keeps it.
		super.onResume();
		sharedPreferences = SPUtils.get(context);
		String loginUser = sharedPreferences.getString("loginUser", "");

		if (StringUtils.isNotBlank(loginUser)) {
			customer = JSON.parseObject(loginUser, Userinfo.class);
		}
		initData();
	}

	private void getUserExtra() {
		customer = (Userinfo) getIntent().getSerializableExtra("user");

	}

	/**
	 * @方法名 initData
	 * @返回类型 void
	 * @描述 加载我的关注页面
	 */
	private void initData() {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/follow/myFollow");
		// customer must be non-null here, since both of its getters are called without a check.
		params.put("userid", customer.getId());// 传用户id
		params.put("sn", customer.getSn());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The body is decoded with the platform default charset. A blank body shows the
				// empty message.
				String result = new String(response);
				if (StringUtils.isNotBlank(result)) {
					mListView.setVisibility(View.VISIBLE);
					tv_nofind.setVisibility(View.GONE);
					// The body is parsed as a JSON array of FollowEntity objects.
					list = JSON.parseArray(result, FollowEntity.class);
					// 设置适配器
					if (list.size() > 0) {
						// A new adapter is created on each success, so the list is replaced rather
						// than appended to.
						mAdapter = new FollowAdapter(list, context);
						mListView.setAdapter(mAdapter);// 加载适配器
						mAdapter.notifyDataSetChanged();
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(context, ProbemDetailTwoActivity.class);
								// One is subtracted from the click position before reading the
								// adapter, so position 1 reads item 0.
								intent.putExtra("id", mAdapter.getItem(position-1).getTopicid());
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
						});
					} else {
						// This branch runs when the parsed array is empty, as with a body of [].
						mListView.setVisibility(View.GONE);
						tv_nofind.setVisibility(View.VISIBLE);
					}

				} else {
					mListView.setVisibility(View.GONE);
					tv_nofind.setVisibility(View.VISIBLE);
				}

			}

			// A failure leaves the views as they were, and no message is shown.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

		});
	}

}
