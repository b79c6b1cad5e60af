/*
 * Shows a paged blog list in a pull-to-refresh list. getBlogList fetches page 1 on the first
 * visible load through lazyLoad, on a pull-down, or on a tap on the no-data text, and it replaces
 * the static listBlog and its adapter. A pull-up calls initBlogPage, which requests the next page
 * and appends it to listBlog for as long as the previous extra page came back full. Both paths
 * share page, list and pageSize, and initBlogPage relies on listBlog and adapter having been set
 * up by getBlogList. A map icon slides in while scrolling and opens BlogMap, whose outcome is read
 * back through a shared PersistenceKey value.
 */
package com.garnetor.jinwangx.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garnetor.jinwangx.adapter.QuestionAdapter;
import com.garnetor.jinwangx.bean.BaseFragment;
import com.garnetor.jinwangx.bean.BlogEntity;
import com.garnetor.jinwangx.bean.NewsEntityTwo;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.UIUtil;

import java.util.List;

import org.apache.http.Header;

public class SubBlogFragment extends BaseFragment {

	private Dialog progressDialog = null;
	private PullToRefreshListView lvBlog;
	/**
	 * Static, so it is shared by every instance of this fragment. It holds page 1 plus each
	 * appended page and is nulled in onDestroyView so that lazyLoad fetches again.
	 */
	public static List<BlogEntity> listBlog;
	private TextView tvNoData;
	/**
	 * Number of the last page requested: getBlogList sets it to 1, and initBlogPage increments it
	 * before each request.
	 */
	private int page;
	/**
	 * Set once the views exist in onCreateView; until then lazyLoad does nothing.
	 */
	private boolean isPrepared;
	ListView lv; 
	private ImageView iv_map; // 指向地图的图标
	private Handler mHandler;
	private LinearLayout lltMap;
	private QuestionAdapter adapter;
	/**
	 * Items of the last page loaded by initBlogPage, or null right after a pull-down.
	 */
	private List<BlogEntity> list;
	/**
	 * Page size reported by the server in the last reply; a later page shorter than this is taken
	 * as the last one.
	 */
	private int pageSize;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sub_blog, null);
		initView(view);
		// Set before lazyLoad is called so that this first call can already fetch if the fragment
		// is visible.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	private void initView(View view) {
		lvBlog = (PullToRefreshListView) view
				.findViewById(R.id.subBlog_lvBlog);
		iv_map = (ImageView) view.findViewById(R.id.iv_map);
		iv_map.setOnClickListener(viewClick);
		tvNoData = (TextView) view.findViewById(R.id.subBlog_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		// Mode.BOTH enables both gestures: pull-down reloads page 1 and pull-up loads the next
		// page.
		lvBlog.setMode(Mode.BOTH);
		lv = lvBlog.getRefreshableView();
		lvBlog.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						Common.getTimeString());
				// With list null, the next pull-up loads page 2 without checking the size of an
				// earlier extra page.
				list = null;
				getBlogList();
				new FinishRefresh(lvBlog).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example with pageSize 10: if the last extra page had 10 items, page 3 is
				// requested; if it had 4, only the last-page toast is shown and no request is
				// sent.
				if (list == null) {
					initBlogPage();
					new FinishRefresh(lvBlog).execute();
				} else {
					if (list.size() >= pageSize) {
						initBlogPage();
						new FinishRefresh(lvBlog).execute();
					} else {
						UIUtil.toastShow(getActivity(),
								getActivity().getString(
										R.string.refresh_listview_footer_last_page)); // 已到最后一页
						new FinishRefresh(lvBlog).execute();
					}
				}
			}

		});
		
		lvBlog.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first visible item is compared with these two constants' values (2 and 1);
				// any other item leaves the map icon still.
				switch (firstVisibleItem) {
				case OnScrollListener.SCROLL_STATE_FLING:
					slideIn(iv_map);
					break;

				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					slideIn(iv_map);
					break;
				}
			}
		});
		
		// The dialog is shown only around first-page loads, not for next-page loads; it is
		// cancelable, so the user can close it before the reply arrives.
		progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
		
	}
	
	//移动动画
	private void slideIn(ImageView mIV) {
		AnimationSet mAnimationSet=new AnimationSet(true);
		// The icon starts half of its own width to the right and ends in place with no vertical
		// movement, so over 800 ms it slides in from the right.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
		translateAnimation.setDuration(800);
		mAnimationSet.addAnimation(translateAnimation);
		mIV.startAnimation(mAnimationSet);
		
	}
	
	
	//点击事件
	@SuppressLint("NewApi")
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.iv_map:
				Intent intent = new Intent(getActivity(), BlogMap.class);
				// Request code 1; the outcome is handled in onActivityResult through
				// PersistenceKey rather than through this code.
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			//重新加载数据
			case R.id.subBlog_tvNoData:
				getBlogList();
				break;
			}
		}
	};
	

	// 获取第一页博客列表
	private void getBlogList() {
		// Always restarts from page 1; initBlogPage counts on this to request page 2 next.
		page = 1;
		progressDialog.show();
		
		// 请求博客列表地址
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.queryBlog));
		// The server reads the wanted page from the pagenow parameter.
		params.put("pagenow", page);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				dataLoadErr();
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String result = new String(response);
				NewsEntityTwo reply = JSON.parseObject(result,
						NewsEntityTwo.class);

				// Replaces listBlog and builds a new adapter on it, so pages appended earlier are
				// dropped after a pull-down.
				listBlog = reply.getDatas();
				pageSize=reply.getPageSize();
				if (listBlog.size() > 0) {
					tvNoData.setVisibility(View.GONE);
					lvBlog.setVisibility(View.VISIBLE);
					adapter = new QuestionAdapter(listBlog,getActivity());
					lvBlog.setAdapter(adapter);
					progressDialog.dismiss();
					
					// Each tap looks the entity up through the parent's adapter and passes the
					// entity, its id and an isFromMain flag to BlogDetail.
					lvBlog.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							BlogEntity entity = (BlogEntity)parent.getAdapter().getItem(position);
							Intent intent = new Intent(getActivity(), BlogDetail.class);
							intent.putExtra("isFromMain", true);
							intent.putExtra("blog", entity);
							intent.putExtra("id", entity.getId());
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					});
								
				} else {
					progressDialog.dismiss();
					noData();
				}
			}

		});
	}
	
	// 加载下一页
	private void initBlogPage() {
		// Shows the list again in case noData or dataLoadErr hid it earlier.
		lvBlog.setVisibility(View.VISIBLE);

		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.queryBlog));
		// Pre-increment: right after getBlogList has set page to 1, this requests page 2.
		params.put("pagenow", ++page);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dataLoadErr();
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String result = new String(response);
				NewsEntityTwo reply = JSON.parseObject(result,
						NewsEntityTwo.class);

				// Kept so the next pull-up can compare this page's size with pageSize. An empty
				// page changes nothing on screen.
				list = reply.getDatas();
				pageSize=reply.getPageSize();

				if (list.size() > 0) {
					// Appends to the same listBlog that getBlogList handed to the adapter, so
					// notifyDataSetChanged shows the new rows below the old ones.
					listBlog.addAll(list);
					adapter.notifyDataSetChanged();
					
					// Registers the same item-click handling as getBlogList does.
					lvBlog.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							BlogEntity entity = (BlogEntity)parent.getAdapter().getItem(position);
							Intent intent = new Intent(getActivity(), BlogDetail.class);
							intent.putExtra("isFromMain", true);
							intent.putExtra("blog", entity);
							intent.putExtra("id", entity.getId());
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					});
				}
			}

		});
	}
	
	/**
	 * Both this and dataLoadErr hide the list and show tvNoData, differing only in its text; a tap
	 * on tvNoData reloads page 1.
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvBlog.setVisibility(View.GONE);
	}
	
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvBlog.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picks the branch from the shared PersistenceKey value, not from the resultCode argument.
		// RESULT_CODE_NEWS and RESULT_CODE_BUSINESS move MainFragment's pager to pages 0 and 2,
		// and RESULT_CODE_TOGGLE toggles the sliding menu.
		switch (PersistenceKey.RESULT_CODE_TEMP) {
		case PersistenceKey.RESULT_CODE_NEWS:
			MainFragment.mPager.setCurrentItem(0);
			break;
			
		case PersistenceKey.RESULT_CODE_BUSINESS:
			MainFragment.mPager.setCurrentItem(2);
			break;
			
		case PersistenceKey.RESULT_CODE_TOGGLE:
			MainActivity.mSlidingMenu.toggle();
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With listBlog null, lazyLoad in a recreated view fetches page 1 again.
		adapter = null;
		listBlog = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void lazyLoad() {
		// isVisible is inherited from BaseFragment; loading waits until the views exist and the
		// fragment is visible.
		if (!isPrepared || !isVisible) {
			return;
		}
		// A list kept from earlier is reused without a new request.
		if (listBlog == null) {
			getBlogList();
		}
	}
}
