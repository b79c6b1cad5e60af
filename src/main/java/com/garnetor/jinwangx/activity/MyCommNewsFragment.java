/*
 * Lists the signed-in user's news comments in a PullToRefreshListView, loading them page by page
 * with asynchronous POSTs. onCreateView() builds the views, reads the stored login user into
 * customer and calls lazyLoad(). lazyLoad() fetches page 1 only when the view is prepared,
 * isVisible is set and nothing has been loaded yet. getMyNewsComment() resets page to 1 and
 * replaces listNews and the adapter, while initNewsPage() advances page and appends to listNews;
 * the pull listener chooses between the two. A "1202" body from either request logs the user out
 * and opens Login.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.MyCommentsAdapter;
import com.garnetor.jinwangx.bean.BaseFragment;
import com.garnetor.jinwangx.bean.CommentsEntity;
import com.garnetor.jinwangx.bean.CommentsEntityOne;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 我的资讯评论Fragment
 */

public class MyCommNewsFragment extends BaseFragment {

	/**
	 * Set in onCreateView() only after initView(), so lazyLoad() cannot fetch before the views
	 * exist.
	 */
	private boolean isPrepared;
	// 资讯列表数据
	private List<CommentsEntity> listNews;
	private PullToRefreshListView lvNews;
	private TextView tvNoData;
	// 加载数据dialog
	private Dialog progressDialog = null;
	/**
	 * Page size from the latest response; onPullUpToRefresh() compares the last load-more's row
	 * count with it to decide whether another page exists.
	 */
	private int pageSize;
	// 当前页数
	private int page;
	private Handler mHandler;
	private MyCommentsAdapter adapter;
	/**
	 * Filled by getUser() from the "loginUser" JSON in shared preferences and left null when that
	 * string is blank; both requests send its id and sn.
	 */
	Userinfo customer;
	private Context context;
	private SharedPreferences sharedPreferences;
	private File cacheDir;
	/**
	 * Holds only the rows of the most recent load-more response and is reset to null by a pull
	 * down.
	 */
	List<CommentsEntity> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_comm_news_fragment, null);
		initView(view);
		// 标志位，标志已经初始化完成
		isPrepared = true;
		// context and cacheDir must be set before getUser() and lazyLoad(), because the preference
		// read, the toasts and the logout all use them.
		context = getActivity();
		cacheDir = context.getCacheDir();
		getUser();
		lazyLoad();
		return view;
	}
	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		lvNews = (PullToRefreshListView) view.findViewById(R.id.subNews_lvNews);
		tvNoData = (TextView) view.findViewById(R.id.subNews_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		// 设置支持下拉刷新和上拉加载
		lvNews.setMode(PullToRefreshBase.Mode.BOTH);

		// 实例化加载数据dialog
		progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
		lvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						Common.getTimeString());
				// Clearing list resets the paging check in onPullUpToRefresh.
				list = null;
				// Pulling down fetches page 1 again and replaces the adapter instead of appending
				// to it.
				getMyNewsComment();

				new FinishRefresh(lvNews).execute();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// list holds only the last page fetched by initNewsPage(), not the accumulated
				// rows; null means no load-more has finished since the last pull down.
				if (list == null) {
					initNewsPage();

					new FinishRefresh(lvNews).execute();
				} else  if (list.size()>=pageSize){
					
					// Example with pageSize 10: a load-more that returned 10 rows allows another
					// request, while one that returned 7 sends the next pull-up to the toast
					// below.
					initNewsPage();
					new FinishRefresh(lvNews).execute();
				}else{
					UIUtil.toastShow(
							getActivity(),
							getActivity().getString(
									R.string.refresh_listview_footer_last_page));
					new FinishRefresh(lvNews).execute();
				}

			}
		});
	}
	private void getUser() {
		sharedPreferences = SPUtils.get(context);
		// A missing key yields "", which isNotBlank rejects, so customer keeps its previous value.
		String loginUser = sharedPreferences.getString("loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {

			customer = JSON.parseObject(loginUser, Userinfo.class);
		}

	}
	/**
	 * 获取我的资讯评论
	 */
	private void getMyNewsComment() {
		progressDialog.show();
		// Resetting page here keeps initNewsPage()'s pre-increment in step: after page 1 succeeds,
		// the next load-more asks for page 2.
		page = 1;
		RequestParams params = HttpUtil.getRequestParams();
		final String url = MyTools
				.getRequestURL(getString(R.string.myNewsComment));
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		params.put("pagenow", page);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				// The server sends the plain body "1202" instead of JSON when the account has been
				// signed in on another device, so this is checked before parsing.
				if (result.equals("1202")) {
					progressDialog.dismiss();
					T.showShort(context, "帐号已在其他设备登录，请重新登录！");

					isLogin();

				} else {

					CommentsEntityOne entity = JSON.parseObject(result,
							CommentsEntityOne.class);
					// listNews is replaced, not appended to, and becomes the list the new adapter
					// wraps; initNewsPage() later adds to this same instance.
					listNews =entity.getDatas();
					pageSize=entity.getPageSize();
					// Each path out of this request dismisses the dialog: the "1202" branch, this
					// branch directly, the empty case through noData(), and failure through
					// dataLoadErr().
					if (listNews.size() > 0) {
						adapter = new MyCommentsAdapter(getActivity(),
								listNews);
						lvNews.setAdapter(adapter);
						progressDialog.dismiss();
						// The clicked row is read back from the adapter by position and passed,
						// with its infoid, to NewsDetail.
						lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								CommentsEntity news = (CommentsEntity) parent
										.getAdapter().getItem(position);
								Intent newsIntent = new Intent(getActivity(),
										NewsDetail.class);
								newsIntent.putExtra("isFromMain", true);
								newsIntent.putExtra("news", news);
								newsIntent.putExtra("id", news.getInfoid());
								getActivity().startActivity(newsIntent);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
						});

					} else {

						// 没有的话
						noData();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dataLoadErr();

			}
		});
	}

	/**
	 * 加载更多
	 */
	private void initNewsPage() {

		// Shows the list again in case noData() or dataLoadErr() hid it.
		lvNews.setVisibility(View.VISIBLE);
		RequestParams params = HttpUtil.getRequestParams();
		final String url = MyTools
				.getRequestURL(getString(R.string.myNewsComment));
		// page advances before the request so that pagenow carries the next page, for example 2
		// after the first page.
		page++;
		params.put("pagenow", page);
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				if (result.equals("1202")) {
					T.showShort(context, "帐号已在其他设备登录，请重新登录！");

					isLogin();

				} else {

					CommentsEntityOne entity = JSON.parseObject(result,
							CommentsEntityOne.class);
					// An empty response leaves listNews unchanged but still replaces list, so its
					// size of 0 marks the last page for the next pull-up.
					list =entity.getDatas();
					pageSize=entity.getPageSize();
					if (list.size() > 0) {

						listNews.addAll(list);
						adapter.notifyDataSetChanged();
						lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								CommentsEntity news = (CommentsEntity) parent
										.getAdapter().getItem(position);
								Intent newsIntent = new Intent(getActivity(),
										NewsDetail.class);
								newsIntent.putExtra("isFromMain", true);
								newsIntent.putExtra("news", news);
								newsIntent.putExtra("id", news.getInfoid());
								getActivity().startActivity(newsIntent);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
						});
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A toast; the rows already shown stay visible, and the next pull asks for this page
				// again.
				page--;
				T.showShort(getActivity(), "请求失败");

			}
		});
	}

	/**
	 * 没有数据
	 */
	private void noData() {
		progressDialog.dismiss();
		// Hides the list and leaves tvNoData as the retry target that reruns getMyNewsComment().
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvNews.setVisibility(View.GONE);
	}

	/**
	 * 当数据加载失败时
	 */
	private void dataLoadErr() {
		// Same layout as noData() but with the error text; tapping it retries in the same way.
		progressDialog.dismiss();
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvNews.setVisibility(View.GONE);
	}
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.subNews_tvNoData:
				// A retry always restarts from page 1.
				getMyNewsComment();
				break;
			}
		}
	};
	private void isLogin() {
		// Only a user the app still counts as logged in is logged out and sent to Login, started
		// from this fragment with request code 7.
		if (MyTools.isLogin(context)) {
			MyTools.logout(context, cacheDir);

			MyApplication.isEsc = true;

			Intent intent = new Intent(context, Login.class);

			startActivityForResult(intent, 7);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

		} else {
			T.showShort(context, "您还没有登录喔");
		}
	}
	@Override
	protected void lazyLoad() {
		// Both conditions must hold: isPrepared comes from onCreateView() and isVisible comes from
		// BaseFragment.
		if (!isPrepared || !isVisible) {
			return;
		}

		// listNews stays null until a page-1 response has been parsed, so later calls do nothing
		// once data exists, while a failed first load is retried on the next call.
		if (listNews == null) {
			getMyNewsComment();
		}

	}
}
