/*
 * Loads one news item's comments page by page and shows them in a pull-to-refresh list.
 * getComments shows a progress dialog and submits a task through TaskUtil that fetches and parses
 * one page, then posts either the parsed list or a failure code to handler. The handler updates
 * the views and always stops the list's refresh and load-more indicators. The page and totalPage
 * fields tie the calls together: pulling down resets to page 1 and clears the list, and pulling up
 * advances page only while it is below totalPage.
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
 * 新闻评论页面
 */
public class NewsComment extends BaseActivity implements RefreshListView.IRefreshListViewListener {
	private LinearLayout btnBack;
	private TextView tvTitle;
	public RefreshListView lvComments;
	private CommentsListAdapter adapter;
	private TextView tvNoData;
	/**
	 * Taken from the "id" string extra and put into every request URL together with the page
	 * number.
	 */
	private String newsId;

	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	private List<Comments> listComments = new ArrayList<Comments>();
	// 分页
	private int page;
	/**
	 * Page count from the PgCount field of the last parsed response; it stays 0 until one arrives,
	 * so load-more then only shows the last-page toast.
	 */
	private int totalPage;
	/**
	 * Created in initData and used only to delay refresh and load-more by one second; the separate
	 * handler field receives the fetch results.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_comment);
		setNeedBackGesture(true);

		PushAgent.getInstance(this).onAppStart();

		// initData must run first so newsId and page are set, and initView must run before
		// getComments, which shows the dialog created there.
		initData();
		initTitlebar();
		initView();

		getComments();
	}

	// 数据初始化
	private void initData() {
		newsId = this.getIntent().getStringExtra("id");
		page = 1;
		mHandler = new Handler();
	}

	// 标题栏初始化
	private void initTitlebar() {
		btnBack = (LinearLayout) this.findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);

		tvTitle = (TextView) this.findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("新闻评论");
	}

	// 控件初始化
	private void initView() {
		lvComments = (RefreshListView) this.findViewById(R.id.newsComment_lvComments);
		lvComments.setPullLoadEnable(true);
		lvComments.setPullRefreshEnable(true);
		lvComments.setRefreshListViewListener(this);

		tvNoData = (TextView) this.findViewById(R.id.newsComment_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
	}

	private void getComments() {
		progressDialog.show();
		// The task does not touch any view; it hands its result to handler, and handleMessage does
		// all view updates.
		TaskUtil.submit(new getCommentsThread());
	}

	class getCommentsThread implements Runnable {
		@Override
		public void run() {
			getCommentsList(page);
		}
	}

	private void getCommentsList(int cpage) {

		// The request URL is built from a string resource with the current page and newsId filled
		// in.
		String strUrl = ApiUtil.formatUrl(NewsComment.this, R.string.get_news_discuss, cpage, newsId);

		String strInfo = reqBakColation.readContentFromGet(strUrl, this);
		// A null or empty response is reported as a failure without attempting to parse it.
		if (strInfo != null && !strInfo.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(strInfo);
				// Updated on every parsed response, even one whose List array is empty.
				totalPage = jsonObject.getInt("PgCount");

				JSONArray jsonArray = jsonObject.getJSONArray("List");

				List<Comments> list = new ArrayList<Comments>();
				// A missing key in any entry throws JSONException, so the whole page is reported
				// as a failure and no partial list is delivered.
				for (int i = 0; i < jsonArray.length(); ++i) {
					Comments comments = new Comments();
					comments.setId(jsonArray.getJSONObject(i).getString("Id"));
					comments.setBlogId(jsonArray.getJSONObject(i).getString("NewsID"));
					comments.setUserName(jsonArray.getJSONObject(i).getString("Username"));
					comments.setContent(jsonArray.getJSONObject(i).getString("content"));
					comments.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));

					list.add(comments);
				}

				// The list travels as the message's obj and is cast back to List<Comments> in
				// handleMessage.
				Message m = handler.obtainMessage(PersistenceKey.MSG_THREAD1_SUCCESS, list);
				handler.sendMessage(m);
			} catch (JSONException e) {
				Message m = handler.obtainMessage(PersistenceKey.MSG_THREAD1_FAILURE);
				handler.sendMessage(m);
				e.printStackTrace();
			}
		} else {
			Message m = handler.obtainMessage(PersistenceKey.MSG_THREAD1_FAILURE);
			handler.sendMessage(m);
		}
	}

	// 更新刷新时间
	private void onLoad() {
		lvComments.setRefreshTime(Common.getTimeString());
	}

	/**
	 * 创建评论列表
	 */
	private void createCommentsList() {
		// A new adapter is built over the full accumulated list each time a page arrives.
		if (listComments.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvComments.setVisibility(View.VISIBLE);
			adapter = new CommentsListAdapter(this, listComments);
			lvComments.setAdapter(adapter);
			onLoad();
		} else {
			noData();
		}

	}

	/**
	 * 无信息
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvComments.setVisibility(View.GONE);
	}

	/**
	 * 加载失败
	 */
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvComments.setVisibility(View.GONE);
	}

	/**
	 * Created during field initialization, so its messages are handled on the thread that
	 * constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (PersistenceKey.MSG_THREAD1_SUCCESS == msg.what) {
				// Pages are appended: after page 1 with 20 comments and page 2 with 20, the list
				// shows 40 rows; onRefresh clears it first.
				listComments.addAll((List<Comments>) msg.obj);
				createCommentsList();
			} else if (PersistenceKey.MSG_THREAD1_FAILURE == msg.what) {
				dataLoadErr();
			}
			// Runs for success and failure alike so neither the list indicators nor the dialog
			// stay visible.
			lvComments.stopRefresh();
			lvComments.stopLoadMore();
			progressDialog.dismiss();
		}
	};

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting page and clearing the list before fetching makes the refreshed page 1
				// replace the old rows instead of being appended to them.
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
				// With totalPage 3 and page 2, page becomes 3 and is requested; at page 3 the
				// toast is shown and load-more is stopped.
				if (page < totalPage) {
					page++;
					getComments();
				} else {
					UIUtil.toastShow(NewsComment.this, getString(R.string.refresh_listview_footer_last_page));
					lvComments.stopLoadMore();
				}
			}

		}, 1000);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.newsComment_tvNoData:
				// Retries the current page, so a failed load-more asks again for the same page
				// number.
				getComments();
				break;

			case R.id.titleBar_btnBack:
				finish();
				break;

			default:
				break;
			}
		}

	};

}
