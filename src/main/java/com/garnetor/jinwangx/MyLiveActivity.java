/*
 * Lists the current user's live broadcasts in a pull-to-refresh list. getData loads page 1 into a
 * new adapter, and a pull-up calls getPage, which appends the next page while the previous page
 * was full. Both requests post pagenow, userid and sn to the myTeletextList URL and parse a
 * LiveEntityOne holding the entries and the page size. Tapping an item opens LiveNewsActivity with
 * that entity and the user, and the title bar's right text opens LiveCreateActivity. onResume also
 * calls getData, so returning from another screen reloads page 1.
 */
package com.garnetor.jinwangx;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garnetor.jinwangx.activity.LiveNewsActivity;
import com.garnetor.jinwangx.adapter.LiveitemAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.LiveEntityOne;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 我的直播
 * */
public class MyLiveActivity extends  BaseActivity  implements View.OnClickListener{
	
	private PullToRefreshListView livelist;
	private LiveitemAdapter adapter;
	/**
	 * Backing list of the current adapter; getPage appends into this same list.
	 */
	private List<LiveEntity> list;
	/**
	 * page is the last page requested; pageSize is the server's page size, used to tell whether
	 * more pages may exist.
	 */
	private int page,pageSize;
	private TextView tv_Create;
	private TextView tvNoData;
	private String userJson;
	private Context context;
	/**
	 * Loading dialog shown by getData and dismissed in its success and failure paths.
	 */
	private Dialog progressDialog = null;
	private Userinfo userinfo;
	private SharedPreferences sharedPreferences;
	/**
	 * Entries from the most recent getPage; null means no extra page has been fetched since the
	 * last pull-down.
	 */
	private List<LiveEntity> listpage;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_live);
		this.setNeedBackGesture(true);
		context =this;
		// getLoginUser must come first, because getData reads userinfo's id and sn.
		getLoginUser();
		initView();
		getData();
	}
	 private void initView() {
			livelist = (PullToRefreshListView) findViewById(R.id.live_fragment);
			tvNoData = (TextView) findViewById(R.id.live_tvNoData);
			tv_Create = (TextView) findViewById(R.id.right_text);
			tv_Create.setOnClickListener(this);
			// BOTH enables pull-down (reload page 1) and pull-up (next page).
			livelist.setMode(PullToRefreshBase.Mode.BOTH);
			progressDialog = new Dialog(context, R.style.progress_dialog);
			progressDialog.setContentView(R.layout.dialog);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			msg.setText("卖力加载中");
			livelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
							
							// Clears listpage so the next pull-up fetches without checking page
							// fullness.
							listpage = null;
							getData();// 下拉刷新执行的动作
							new FinishRefresh(livelist).execute();
						}
			
						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉刷新执行的动作
							if (listpage == null) {
								getPage();
								new FinishRefresh(livelist).execute();
							} else if (listpage.size()>=pageSize) {
								getPage();
								new FinishRefresh(livelist).execute();
							} else {
								UIUtil.toastShow(context,context.getString(R.string.refresh_listview_footer_last_page));
								new FinishRefresh(livelist).execute();
							}
						}
					});
		}
	/**
	 * 获得用户
	 */
		private void getLoginUser() {
			// Reads the JSON user saved under "loginUser"; a blank value leaves userinfo unset.
			sharedPreferences = SPUtils.get(context);
			String loginUser = sharedPreferences.getString("loginUser", "");
			if (StringUtils.isNotBlank(loginUser)) {
				userinfo = JSON.parseObject(loginUser, Userinfo.class);
			}
		}
	    private void getData(){
	    	progressDialog.show();
	    	RequestParams params = HttpUtil.getRequestParams();
	    	// Resets paging, so later pull-ups request page 2 onward.
	    	page=1;
	    	String url = MyTools.getRequestURL(getString(R.string.myTeletextList));
	    	params.put("pagenow", page);
	    	params.put("userid", userinfo.getId());
	    	params.put("sn", userinfo.getSn());
	    	HttpUtil.post(url, params,new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					String result = new String(response);
					LiveEntityOne entity = JSON.parseObject(result, LiveEntityOne.class);
					list =entity.getDatas();
					pageSize = entity.getPageSize();
					// A new adapter over the fresh list replaces the old one, dropping any
					// appended pages.
					adapter = new LiveitemAdapter(list,context);
					livelist.setAdapter(adapter);
					// An empty first page hides the list and shows the no-data text.
					if (list.size()>0) {
						tvNoData.setVisibility(View.GONE);
						livelist.setVisibility(View.VISIBLE);
						progressDialog.dismiss();
						livelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								LiveEntity live = (LiveEntity) parent.getAdapter().getItem(position);
								Intent intent = new Intent(context, LiveNewsActivity.class);
								intent.putExtra("live", live);
								intent.putExtra("user", userinfo);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
						});
					}else {
						noData();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dataLoadErr();
				}
			});
	    }
	    /**
		 * 加载数据中的更多
		 */
	    private void getPage(){
	    	// Makes the list visible again when it was hidden by noData or dataLoadErr.
	    	livelist.setVisibility(View.VISIBLE);
			RequestParams params = HttpUtil.getRequestParams();
			String url = MyTools.getRequestURL(getString(R.string.myTeletextList));
			// page is incremented before sending: page 1 requests 2. It steps back if the request
			// fails.
			params.put("pagenow", ++page);
			params.put("userid", userinfo.getId());
			params.put("sn", userinfo.getSn());
			
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					String result = new String(response);
					LiveEntityOne entity = JSON.parseObject(result, LiveEntityOne.class);
					listpage =entity.getDatas();
					pageSize = entity.getPageSize();
					// An empty page leaves list unchanged. Because listpage is then empty, the
					// next pull-up shows the last-page toast unless pageSize is 0.
					if (listpage.size()>0) {
						// Appends into the list the adapter already holds, then notifies it so the
						// new rows appear.
						list.addAll(listpage);
						adapter.notifyDataSetChanged();
						livelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								LiveEntity live = (LiveEntity) parent.getAdapter().getItem(position);
								Intent intent = new Intent(context, LiveNewsActivity.class);
								intent.putExtra("live", live);
								intent.putExtra("user", userinfo);
								context.startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
						});
						
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// Undoes the increment so the next pull-up asks for the same page again.
					page--;
					T.showShort(context, "请求失败！");
				}
			});
		}
		/**
		 * 没有数据的内容
		 * */
		private void noData(){
			progressDialog.dismiss();
			tvNoData.setVisibility(View.VISIBLE);
			tvNoData.setText("您还没有创建直播哦！");
			livelist.setVisibility(View.GONE);
		}
		/**
		 * 错误的内容
		 * */
		private void dataLoadErr(){
			progressDialog.dismiss();
			tvNoData.setVisibility(View.VISIBLE);
			tvNoData.setText(R.string.tv_load_err);
			livelist.setVisibility(View.GONE);
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Result code 7 with a "data" extra carries the logged-in user as JSON, which then
			// becomes userinfo for later requests.
			if(resultCode==7 && data!=null){
				userJson = data.getStringExtra("data");
				userinfo = JSON.parseObject(userJson, Userinfo.class);
				T.showShort(context, "登录成功" + userinfo.getUsername());
			}
		}
		@Override
		protected void onResume() {
			super.onResume();
			getData();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right_text:
				// Opens the create screen; when it returns, onResume reloads page 1.
				Intent intent = new Intent(context, LiveCreateActivity.class);
				context.startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			default:
				break;
			}
		}

	
}
