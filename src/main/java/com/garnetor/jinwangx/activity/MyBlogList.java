/*
 * Loads pages of the logged-in user's tip-offs from the queryBlog endpoint, sending the user id
 * and sn read from the stored "loginUser" JSON. Page 1 replaces the list and later pages append to
 * it. page holds the last page that returned rows, and a pull-up asks for page + 1. A "1202" reply
 * logs out, opens Login and closes this screen. show() switches between the list and a message
 * that reloads page 1 when tapped.
 */
package com.garnetor.jinwangx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.QuestionAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.BlogEntity;
import com.garnetor.jinwangx.bean.NewsEntityTwo;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的博客: the logged-in user's own tip-offs, pull down to reload, pull up for the next page; a tap
 * opens the tip-off.
 */
public class MyBlogList extends BaseActivity {
	private PullToRefreshListView lvBlog;
	private TextView tvNoData;
	private List<BlogEntity> listBlog = new ArrayList<BlogEntity>();
	private QuestionAdapter adapter;
	/**
	 * Advances only when a page returns rows, so pulling up past the end keeps asking for the same
	 * next page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_blog_list);
		setNeedBackGesture(true);
		PushAgent.getInstance(this).onAppStart();
		((TextView) findViewById(R.id.titleBar_tvTitle)).setText("我的博客");
		findViewById(R.id.titleBar_btnBack).setOnClickListener(viewClick);
		tvNoData = (TextView) findViewById(R.id.myBlogList_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		lvBlog = (PullToRefreshListView) findViewById(R.id.myBlogList_lvBlog);
		lvBlog.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new QuestionAdapter(listBlog, this);
		lvBlog.setAdapter(adapter);
		lvBlog.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getBlogList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getBlogList(page + 1);
			}
		});
		lvBlog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position counts the pull-to-refresh header row, so the item comes
				// from the parent's adapter, which allows for that row, not from listBlog.
				BlogEntity blog = (BlogEntity) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MyBlogList.this, BlogDetail.class);
				intent.putExtra("isFromMain", false);
				intent.putExtra("blog", blog);
				intent.putExtra("id", blog.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		getBlogList(1);
	}

	private void getBlogList(final int pagenow) {
		// The stored login is read on every request, so the current sn is always sent.
		Userinfo customer = JSON.parseObject(SPUtils.get(this).getString("loginUser", ""), Userinfo.class);
		RequestParams params = HttpUtil.getRequestParams();
		params.put("pagenow", pagenow);
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		HttpUtil.post(MyTools.getRequestURL(getString(R.string.queryBlog)), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The refresh animation is ended first on every path, including the 1202 logout.
				lvBlog.onRefreshComplete();
				String result = new String(response);
				// A body of exactly "1202" means the account is in use on another device; it is
				// checked before the JSON is parsed.
				if (result.equals("1202")) {
					T.showShort(MyBlogList.this, "帐号已在其他设备登录，请重新登录！");
					MyTools.logout(MyBlogList.this, getCacheDir());
					startActivity(new Intent(MyBlogList.this, Login.class));
					finish();
					return;
				}
				List<BlogEntity> list = JSON.parseObject(result, NewsEntityTwo.class).getDatas();
				// For example, if pulling up for page 3 returns nothing, the user sees the
				// last-page toast, page stays 2 and the list is unchanged.
				if (pagenow == 1)
					listBlog.clear();
				else if (list.isEmpty())
					UIUtil.toastShow(MyBlogList.this, getString(R.string.refresh_listview_footer_last_page));
				if (!list.isEmpty())
					page = pagenow;
				listBlog.addAll(list);
				adapter.notifyDataSetChanged();
				// 0 means the list is shown; a list still empty after loading shows the no-data
				// text.
				show(listBlog.isEmpty() ? R.string.tv_no_data : 0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				lvBlog.onRefreshComplete();
				show(R.string.tv_load_err);
			}
		});
	}

	/** Shows the list, or instead the given text (tap to retry). */
	private void show(int text) {
		// Pass 0 for no message.
		tvNoData.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
		lvBlog.setVisibility(text == 0 ? View.VISIBLE : View.GONE);
		if (text != 0)
			tvNoData.setText(text);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The only other view with this listener is tvNoData, whose tap reloads page 1.
			if (v.getId() == R.id.titleBar_btnBack)
				finish();
			else
				getBlogList(1);
		}
	};
}
