/*
 * Shows a server-backed, paged list of live entries with pull-to-refresh at both ends.
 * onCreateView builds the views and calls lazyLoad. getData reloads page 1 and installs a fresh
 * adapter, while getPage fetches the following page and appends it to the same list. The page
 * counter, pageSize and listpage fields are shared by both loaders and the refresh listener, so
 * the next request depends on what the previous response left there. Tapping an entry opens
 * LiveNewsActivity when logged in; otherwise it opens Login with request code 7.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.LiveitemAdapter;
import com.garnetor.jinwangx.bean.BaseFragment;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.LiveEntityOne;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class LiveItemFragment extends BaseFragment {
	private Dialog progressDialog = null;
	private Context context;
	private PullToRefreshListView livelist;
	private TextView tvNoData;
	/**
	 * Holds every loaded entry and backs the adapter; getPage appends into it, and a non-null
	 * value makes lazyLoad skip loading.
	 */
	private List<LiveEntity> list;
	/**
	 * Items from the latest getPage response; null after a pull-down or before any page fetch,
	 * which lets the next pull-up request a page without a size check.
	 */
	private List<LiveEntity> listpage;
	/**
	 * Last page number requested: getData resets it to 1 and getPage pre-increments it.
	 */
	private int page;
	private LiveitemAdapter adapter;
	/**
	 * Page size from the most recent server response, compared with listpage.size() to decide
	 * whether another page can exist.
	 */
	private int pageSize;
	private boolean isPrepared;
	private Userinfo userinfo;
	private SharedPreferences sharedPreferences;
	private String userJson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_item_fragment, null);
		initView(view);
		// Must be set before lazyLoad, whose guard returns early until the views exist.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	private void initView(View view) {
		context = getActivity();
		livelist = (PullToRefreshListView) view.findViewById(R.id.live_fragment);
		tvNoData = (TextView) view.findViewById(R.id.live_tvNoData);
		// BOTH enables pull-down (full reload) and pull-up (next page) gestures.
		livelist.setMode(Mode.BOTH);
		progressDialog = new Dialog(getActivity(),
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");

		livelist.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting listpage here and page to 1 in getData means the next pull-up asks for
				// page 2 unconditionally.
				listpage = null;
				getData();
				// Runs right after the request is sent, not from the response handler, so it does
				// not wait for the data.
				new FinishRefresh(livelist).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (listpage == null) {
					getPage();
					new FinishRefresh(livelist).execute();
				} else {
					// pageSize is the server's page size. If it is 10, a last page of 10 items
					// allows another request, while 7 items means the end was reached and only the
					// toast is shown.
					if (listpage.size() >= pageSize) {
						getPage();
						new FinishRefresh(livelist).execute();
					} else {
						UIUtil.toastShow(
								getActivity(),
								getActivity().getString(
										R.string.refresh_listview_footer_last_page));
						new FinishRefresh(livelist).execute();
					}
				}

			}
		});

	}
	private void getUser(){
		sharedPreferences = SPUtils.get(context);
		// The empty default covers a missing key; userinfo then keeps any value set by
		// onActivityResult.
		String loginUser = sharedPreferences.getString("loginUser", "");
		if(StringUtils.isNotBlank(loginUser)){
			userinfo = JSON.parseObject(loginUser, Userinfo.class);
		}
	}
	/**
	 * 获取数据
	 */
	private void getData() {
		progressDialog.show();
		RequestParams params = HttpUtil.getRequestParams();
		page = 1;
		String url = MyTools.getRequestURL(getString(R.string.teletextList));
		params.put("pagenow", page);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes with the platform default charset.
				String result = new String(responseBody);
				LiveEntityOne entity = JSON.parseObject(result,
						LiveEntityOne.class);
				list = entity.getDatas();
				pageSize = entity.getPageSize();
				// A new adapter is built on every reload; getPage relies on appending to this same
				// list instance.
				adapter = new LiveitemAdapter(list, context);
				livelist.setAdapter(adapter);
				if (list.size() > 0) {
					tvNoData.setVisibility(View.GONE);
					livelist.setVisibility(View.VISIBLE);
					progressDialog.dismiss();
					// The click listener is registered only when the first page has items.
					livelist.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Reads through parent.getAdapter() so the position is resolved by the
							// adapter the ListView actually holds, including any header wrapper.
							LiveEntity live = (LiveEntity)parent.getAdapter().getItem(position);
							if(MyTools.isLogin(getActivity())){
								getUser();
								Intent in = new Intent(getActivity(),LiveNewsActivity.class);
								in.putExtra("live", live);
								in.putExtra("user", userinfo);
								getActivity().startActivity(in);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}else{
								Intent in = new Intent(getActivity(),Login.class);
								// The result comes back in onActivityResult, which checks only
								// resultCode.
								startActivityForResult(in,7);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
						}
					});
				} else {
					noData();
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
	 * 获取新页数据
	 */
	private void getPage() {
		livelist.setVisibility(View.VISIBLE);
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.teletextList));
		// The counter advances before the request and steps back when the request fails.
		params.put("pagenow", ++page);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				page--;
				T.showShort(context, "请求失败！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				LiveEntityOne entity = JSON.parseObject(result,
						LiveEntityOne.class);
				listpage = entity.getDatas();
				pageSize = entity.getPageSize();
				// An empty page appends nothing but stays in listpage, so with pageSize 10 the
				// next pull-up sees 0 < 10 and only shows the last-page toast.
				if (listpage.size() > 0) {
					// Appends to the same list the adapter was built with, so notifying is enough.
					list.addAll(listpage);
					adapter.notifyDataSetChanged();
					// Re-registers a listener that behaves the same as the one set in getData.
					livelist.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							LiveEntity live = (LiveEntity)parent.getAdapter().getItem(position);
							if(MyTools.isLogin(getActivity())){
								getUser();
								Intent in = new Intent(getActivity(), LiveNewsActivity.class);
								in.putExtra("live", live);
								in.putExtra("user", userinfo);
								getActivity().startActivity(in);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}else{
								Intent in = new Intent(getActivity(),Login.class);
								startActivityForResult(in,7);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only a LOGIN_SUCCESS result carrying data updates
		// userinfo.
		if (resultCode == MyConstants.LOGIN_SUCCESS && data != null) {
			userJson = data.getStringExtra("data");
			userinfo = JSON.parseObject(userJson, Userinfo.class);
			T.showShort(getActivity(), "登录成功"+userinfo.getUsername());
		}
	}


	/**
	 * Differs from dataLoadErr only in the message text shown.
	 */
	private void noData() {
		progressDialog.dismiss();
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		livelist.setVisibility(View.GONE);
	}

	private void dataLoadErr() {
		progressDialog.dismiss();
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		livelist.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume regardless of the lazyLoad guard, which discards pages
		// appended by earlier pull-ups.
		getData();
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from BaseFragment; loading happens only once the views exist, the
		// fragment is visible and no list has been loaded yet.
		if (!isPrepared || !isVisible || list != null) {
			return;
		}
		getData();
	}

}
