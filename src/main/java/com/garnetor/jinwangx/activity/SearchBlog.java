/*
 * Shows the post search results for the keyword passed in the intent, as a list with
 * pull-to-refresh at both ends. getBlogList fetches page 1 and replaces the shared static listBlog
 * and the adapter. Pulling up calls initBlogPage, which requests the next page number and appends
 * that page to listBlog. The list field holds the most recently fetched page, and its size
 * compared with the server's pageSize decides whether another pull-up may load more. An empty
 * first page shows the no-data text, and a request failure shows the error text; tapping that text
 * reloads page 1.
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
import com.garnetor.jinwangx.adapter.QuestionAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.BlogEntity;
import com.garnetor.jinwangx.bean.NewsEntityTwo;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * @description 搜索得到的帖子列表
 */
public class SearchBlog extends BaseActivity{
	
	private LinearLayout btnBack;
	private TextView tvTitle, tvNoData;
	
	private PullToRefreshListView lvBlog;
	private QuestionAdapter adapter;
	
	/**
	 * Page size reported by the server with each response. Pull-up compares the last page's size
	 * against it.
	 */
	private int pageSize;
	/**
	 * Current page number. getBlogList resets it to 1, and initBlogPage increments it before each
	 * request.
	 */
	private int page;
	
	private double longitude = 0.0;
	private double latitude = 0.0;
	private String keyWord = "";
	
	private Dialog progressDialog = null;
	
	/**
	 * The last page fetched by initBlogPage. null means no further page has been loaded since the
	 * last reload.
	 */
	private List<BlogEntity> list;
	/**
	 * Static, so it is shared by every instance of this screen. Each successful first-page load
	 * replaces it, and later pages are appended to it.
	 */
	public static List<BlogEntity> listBlog;
	
	private Context context;
	private Handler mHandler;
	
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_blog_list);
		setNeedBackGesture(true);	// 手势监听
		context = this;
		PushAgent.getInstance(this).onAppStart();
		
		initData();
		initTitleBar();
		initView();
		getBlogList();
	}
	
	private void initData(){
		// The keyword comes from Search's "keyWord" extra and is sent as "filtercond". The
		// coordinates arrive in the map's E6 form.
		longitude = getIntent().getDoubleExtra("longitude", 0.0);
		latitude = getIntent().getDoubleExtra("latitude", 0.0);
		keyWord = getIntent().getStringExtra("keyWord");
		page = 1;
		mHandler = new Handler();
	}
	
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(keyWord + "_鲜料搜索结果");
	}
	
	private void initView(){
		lvBlog = (PullToRefreshListView)findViewById(R.id.myBlogList_lvBlog);
		tvNoData = (TextView) findViewById(R.id.myBlogList_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在搜索。。。");
		/*
		 * 下拉刷新功能
		 */
		lvBlog.setMode(PullToRefreshBase.Mode.BOTH);
		lvBlog.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			/*
			 * 下拉
			 */
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Common.getTimeString());
				// Clearing list marks that no further page has been fetched since this reload, so
				// the next pull-up is allowed to load page 2.
				list = null;
				getBlogList();
				new FinishRefresh(lvBlog).execute();
			}

			/*
			 * 上拉
			 */
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Next-page rule: load when no page has come back since the reload, or when the
				// last page was full. Example: with pageSize 10, a last page of 7 items shows the
				// last-page toast instead. An empty page always stops further loads while pageSize
				// is positive.
				if(list == null){	// 上滑无数据时做页面加载
					initBlogPage();
					new FinishRefresh(lvBlog).execute();
				}else {
					if(list.size() >= pageSize){
						initBlogPage();
						new FinishRefresh(lvBlog).execute();
					}else{
						UIUtil.toastShow(context, context.getString(R.string.refresh_listview_footer_last_page));
						new FinishRefresh(lvBlog).execute();
					}
				}
			}
		});
	}
	
	/**
	 * @Description 按关键字获取第一页搜索结果
	 */
	private void getBlogList(){
		// 起始页为1，每点击一次搜索，起始页重置
		page = 1;
		progressDialog.show();
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.queryBlog));
		params.put("pagenow", page);
		params.put("filtercond", keyWord);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The body is decoded with the platform default charset and mapped to
				// NewsEntityTwo. Its data list becomes the whole result set, and its page size
				// drives the pull-up rule.
				String result = new String(response);
				NewsEntityTwo entity = JSON.parseObject(result, NewsEntityTwo.class);
				listBlog = entity.getDatas();
				pageSize = entity.getPageSize();
				if(listBlog.size() > 0){
					tvNoData.setVisibility(View.GONE);
					lvBlog.setVisibility(View.VISIBLE);
					// A new adapter is built for each successful first-page load. initBlogPage
					// relies on this adapter and on listBlog already existing, so it assumes a
					// non-empty first page has loaded.
					adapter = new QuestionAdapter(listBlog, context);
					lvBlog.setAdapter(adapter);
					progressDialog.dismiss();
					/**
					 * 跳转到帖子详情页面
					 */
					lvBlog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Reads the item through the parent's adapter, so the click position
							// is matched against the same adapter the list view uses, including
							// any header rows.
							BlogEntity blog = (BlogEntity) parent.getAdapter().getItem(position); // 获得点击item的对象
							Intent intent = new Intent(context, BlogDetail.class);
							intent.putExtra("isFromMain", true);
							intent.putExtra("blog", blog);
							intent.putExtra("id", blog.getId());
							context.startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					});
				}else{
					noData();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dataLoadErr();
			}
		});
	}
	
	private void initBlogPage(){
		lvBlog.setVisibility(View.VISIBLE);
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.queryBlog));
		// The page number is incremented before the request goes out, so each pull-up asks for the
		// page after the last one requested.
		params.put("pagenow", ++page);
		params.put("filtercond", keyWord);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				NewsEntityTwo entity = JSON.parseObject(result, NewsEntityTwo.class);
				list = entity.getDatas();
				pageSize = entity.getPageSize();
				// An empty page leaves listBlog and the adapter unchanged. Only list changes,
				// which blocks further pull-ups.
				if(list.size() > 0){	// 可以添加页数
					listBlog.addAll(list);
					adapter.notifyDataSetChanged();
					/**
					 * 跳转到帖子详情页面
					 */
					lvBlog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							BlogEntity blog = (BlogEntity) parent.getAdapter().getItem(position); // 获得点击item的对象
							Intent intent = new Intent(context, BlogDetail.class);
							intent.putExtra("isFromMain", true);
							intent.putExtra("blog", blog);
							intent.putExtra("id", blog.getId());
							context.startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					});
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed next-page request also hides the list already on screen and shows the
				// error text until a reload succeeds.
				dataLoadErr();
			}
		});
	}
	
	/**
	 * Converts E6 coordinates to degrees by dividing by 1,000,000. Example: 116400000.0 becomes
	 * 116.4. Calling it twice would divide again.
	 */
	private void llConversion() {
		longitude = longitude / 1000000;
		latitude = latitude / 1000000;
	}
	
	/**
	 * @Description 数据为空时的界面显示
	 */
	private void noData(){
		progressDialog.dismiss();
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvBlog.setVisibility(View.GONE);
	}
	
	/**
	 * @Description 服务器连接错误时的提示信息
	 */
	private void dataLoadErr(){
		progressDialog.dismiss();
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvBlog.setVisibility(View.GONE);
	}
		
	View.OnClickListener viewClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack: // 返回
				finish();
				break;
				
			// The no-data and error text both sit on this view, so tapping either one re-runs the
			// first-page search and resets page to 1.
			case R.id.myBlogList_tvNoData: // 数据为空或错误时，点击此处刷新
				getBlogList();
				break;
	
			default:
				break;
			}
		}
	};
	
}
