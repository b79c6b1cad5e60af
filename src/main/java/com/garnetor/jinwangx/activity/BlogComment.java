/*
 * Shows one blog's comments page by page. Each load shows a progress dialog, runs the HTTP request
 * on a TaskUtil worker, parses "PgCount" and the "List" array, and posts the result to handler,
 * which appends to listComments and rebuilds the list on the UI thread. Pull-to-refresh clears the
 * list and restarts at page 1. Load-more advances page until it reaches totalPage. page and
 * totalPage are shared between the UI thread and the worker.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.CommentsListAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.Comments;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.widget.RefreshListView;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子评论(对应博文评论)
 * 
 */
public class BlogComment extends BaseActivity implements RefreshListView.IRefreshListViewListener{
	
	// 标题栏
	private LinearLayout btnBack;
	private TextView tvTitle;
	// 数据显示提示
	private TextView tvNoData;
	// 评论列表相关
	private CommentsListAdapter adapter;
	public RefreshListView lvComments;
	// 数据加载
	private Dialog progressDialog = null;
	// 从请求返回数据
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Holds every loaded page in order; it is filled only by handler on the UI thread and emptied
	 * only by onRefresh.
	 */
	private List<Comments> listComments = new ArrayList<Comments>();
	private String blogId;// 博客id
	/**
	 * Current page, starting at 1; getCommentsThread reads it when it runs, so it must be set
	 * before getComments is called.
	 */
	private int page;// 页码
	private Handler mHandler;
	/**
	 * Taken from the last parsed PgCount and 0 until one parses, so a load-more before that shows
	 * the last-page toast.
	 */
	private int totalPage;//总页数 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_comment);
		setNeedBackGesture(true);
		PushAgent.getInstance(this).onAppStart();
		// initData must run first so page and mHandler exist, and initView must run before
		// getComments, which shows progressDialog.
		initData();
		initTitlebar();
		initView();
		getComments();
	}
	
	/**
	 * 数据对象初始化
	 */
	private void initData(){
		blogId = this.getIntent().getStringExtra("id");
		page = 1;
		mHandler = new Handler();
	}

	/**
	 * 标题栏初始化
	 */
	private void initTitlebar()
	{
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("帖子评论");
	}
	/**
	 * 组件初始化
	 */
	private void initView() {
		// 评论列表
		lvComments =  (RefreshListView) findViewById(R.id.blogComment_lvComments);
		lvComments.setPullLoadEnable(true);
		lvComments.setPullRefreshEnable(true);
		lvComments.setRefreshListViewListener(this);
		// 显示提示
		tvNoData = (TextView) findViewById(R.id.blogComment_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		// 数据加载Dialog
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
	}
	
	/**
	 * 获取评论信息
	 */
	private void getComments(){
		// The dialog is dismissed by handler after either message, so every load must end by
		// sending one.
		progressDialog.show();
		TaskUtil.submit(new getCommentsThread());
	}
	
	/**
	 * 分页获取评论列表
	 */
	private void getCommentsList(int page){		
		// Runs on a worker thread. An empty or null body is treated as a load error
		// (MSG_THREAD1_FAILURE).
		String result = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_blog_discuss, page, blogId), this);			
		if(result!= null && !result.equalsIgnoreCase("")){
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A missing key throws JSONException, so the whole page is dropped rather than
				// partly added.
				totalPage = jsonObject.getInt("PgCount");// 总页数
				JSONArray jsonArray = jsonObject.getJSONArray("List");//评论列表
				List<Comments> list = new ArrayList<Comments>();
				for(int i = 0;i<jsonArray.length();i++){
					Comments comments = new Comments();
					comments.setId(jsonArray.getJSONObject(i).getString("ID"));
					comments.setBlogId(jsonArray.getJSONObject(i).getString("BlogID"));
					comments.setUserName(jsonArray.getJSONObject(i).getString("UserName"));
					comments.setUserId(jsonArray.getJSONObject(i).getString("UserID"));
					comments.setContent(jsonArray.getJSONObject(i).getString("Content"));
					comments.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					list.add(comments);
				}
				// MSG_THREAD1_SUCCESS means parsed successfully, even if the list is empty; the
				// comments reach listComments on the main thread. MSG_THREAD1_FAILURE covers both an
				// empty body and a JSON error.
				Message m = handler.obtainMessage(PersistenceKey.MSG_THREAD1_SUCCESS, list);
				handler.sendMessage(m);				
			} catch (JSONException e) {
				Message m = handler.obtainMessage(PersistenceKey.MSG_THREAD1_FAILURE);
				handler.sendMessage(m);	
				e.printStackTrace();
			}
		}else{
			Message m = handler.obtainMessage(PersistenceKey.MSG_THREAD1_FAILURE);
			handler.sendMessage(m);	
		}
	}
	
	// 评论列表刷新时间
	private void onLoad() {		
		lvComments.setRefreshTime(Common.getTimeString());
	}
	
	/**
	 * 填充评论列表
	 */
	private void createCommentsList(){
		// Builds a new adapter over the whole accumulated list each time, so after page 2 arrives
		// the list shows pages 1 and 2 together.
		if(listComments.size()>0){
			tvNoData.setVisibility(View.GONE);
			lvComments.setVisibility(View.VISIBLE);
			adapter = new CommentsListAdapter(this, listComments);
			lvComments.setAdapter(adapter);	
			onLoad();
		}else{
			noData();
		}	
	}
	
	/**
	 * 数据载入提示控制
	 */
	private void noData(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvComments.setVisibility(View.GONE);
	}
	/**
	 * 数据载入错误提示
	 */
	private void dataLoadErr(){
		// Any failure hides the list, including pages already shown, until a later load succeeds
		// or the notice is tapped.
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvComments.setVisibility(View.GONE);
	}
	/**
	 * Created on the main thread while the activity is constructed, so worker messages are handled
	 * there. Both outcomes end the pull animations and close the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (PersistenceKey.MSG_THREAD1_SUCCESS == msg.what) {
				listComments.addAll((List<Comments>) msg.obj);
				createCommentsList();				
			} else if (PersistenceKey.MSG_THREAD1_FAILURE == msg.what) {
				dataLoadErr();
			}
			lvComments.stopRefresh();
			lvComments.stopLoadMore();
			progressDialog.dismiss();
		};
	};
	
	@Override
	public void onRefresh() {
		// After a one-second delay the list restarts at page 1. Clearing and notifying first
		// empties the shown rows before the new page arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listComments.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getComments();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With totalPage 3, two pulls load pages 2 and 3. A third pull finds 3 not below 3
				// and shows the last-page toast.
				if(page < totalPage){
					page++;
					getComments();
				}else{
					UIUtil.toastShow(BlogComment.this, BlogComment.this.getString(R.string.refresh_listview_footer_last_page));
					lvComments.stopLoadMore();
				}
			}
		}, 1000);
	}
	
	/**
	 * 点击事件
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.blogComment_tvNoData:
				// Retries the current page number after an error or an empty result.
				getComments();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 线程 获取评论列表
	 * 
	 */
	class getCommentsThread implements Runnable {
		/**
		 * Reads page when the task runs, not when it is submitted.
		 */
		@Override
		public void run() {
			getCommentsList(page);
		}
	}
}
