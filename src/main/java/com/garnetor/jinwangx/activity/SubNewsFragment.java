/*
 * Shows a pull-to-refresh list of news for channel 0, with an optional headline row above it and a
 * map icon that slides in as the list scrolls. onCreateView builds the widgets through initView
 * (which also builds the header through initTop), requests the headline with initTopData, and then
 * calls lazyLoad, which loads page one with initNewsData the first time the fragment is visible.
 * Pulling down reloads the headline and page one. Pulling up calls initNewsPage, which fetches the
 * next page and appends it to the static listNews the adapter was built on. The fields page,
 * pageSize, list, listNews and topNews carry state between these callbacks. The header's presence
 * changes how click positions are read.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.NewsAdapter;
import com.garnetor.jinwangx.bean.BaseFragment;
import com.garnetor.jinwangx.bean.News2;
import com.garnetor.jinwangx.bean.NewsEntity;
import com.garnetor.jinwangx.bean.NewsEntityOne;
import com.garnetor.jinwangx.bean.NewsTop;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

public class SubNewsFragment extends BaseFragment {
	/** 父activity */
	Activity activity;
	private TextView tvNoData;
	/**
	 * Built once in initView. initNewsData shows it, and it is dismissed on a non-empty first
	 * page, in noData or in dataLoadErr; paging never shows it.
	 */
	private Dialog progressDialog = null;
	// 服务器返回的每页数据数量
	private int pageSize;
	/** 上下拉实例 */
	private PullToRefreshListView lvNews;
	/**
	 * 数据源
	 */
	NewsEntity entity;
	/**
	 * Holds the page most recently returned by initNewsPage, or null after a pull-down.
	 * onPullUpToRefresh compares its size with pageSize to decide whether to fetch again.
	 */
	List<NewsEntity> list;
	private View topView;

	// 保存幻灯片实例新闻
	List<News2> listTopNews;
	// 一级新闻
	NewsTop topNews;
	/**
	 * Static, so every instance of this fragment shares it. It is the adapter's backing list, and
	 * lazyLoad treats null as not loaded yet.
	 */
	public static List<NewsEntity> listNews;
	// 图片获取控制
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	TextView item_title, section_text, publish_time;
	ImageView large_image;
	ListView lv;
	/**
	 * 页面下标
	 */
	private int page;
	/** 适配器 */
	private NewsAdapter adapter;
	/** 标记位的创建 */
	private boolean isPrepared;

	private ReqBakColation reqBakColation = new ReqBakColation();

	private Handler mHandler;

	private LinearLayout lltMap;
	private ImageView iv_map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// isPrepared must be true before lazyLoad runs, or the first load is skipped. initTopData
		// runs whether or not the fragment is visible.
		View rootView = inflater.inflate(R.layout.sub_news, null);
		initView(rootView);
		isPrepared = true;
		initTopData();
		lazyLoad();
		return rootView;
	}

	/**
	 * 地图图标平移动画
	 * 
	 * @param im
	 */
	private void slideIn(ImageView im) {
		// The animation moves the icon from half its own width to the right back to its place over
		// 800 ms. For an icon 100 px wide, it starts 50 px right and ends at 0.
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(800);
		set.addAnimation(translateAnimation);
		im.startAnimation(set);
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		options = Options.getListOptions();
		lvNews = (PullToRefreshListView) view.findViewById(R.id.subNews_lvNews);
		iv_map = (ImageView) view.findViewById(R.id.iv_map);
		iv_map.setOnClickListener(viewClick);
		// BOTH enables pull-down and pull-up, so both callbacks of the OnRefreshListener2 below
		// can fire.
		lvNews.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		tvNoData = (TextView) view.findViewById(R.id.subNews_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		// The inner ListView is where the headline header is added and removed, so header handling
		// goes through lv, not lvNews.
		lv = lvNews.getRefreshableView();
		lvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 刷新时出现上次刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						Common.getTimeString());
				// Clearing list resets the paging check in onPullUpToRefresh. The header is
				// removed first because initTopData adds it again on success, so it stays attached
				// at most once.
				list = null;
				lv.removeHeaderView(topView);
				initTopData();
				initNewsData();
				new FinishRefresh(lvNews).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A full last page means more may follow:
				// with a page size of 10, a page of 10 items fetches the next one, and a page of 7
				// shows the last-page toast. If list is null, no later page has been loaded yet.
				if (list == null) {
					initNewsPage();
					new FinishRefresh(lvNews).execute();
				} else if (list.size() >= pageSize) {
					initNewsPage();
					new FinishRefresh(lvNews).execute();
				} else {
					UIUtil.toastShow(getActivity(), getActivity().getString(R.string.refresh_listview_footer_last_page));
					new FinishRefresh(lvNews).execute();
				}
			}
		});
		lvNews.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// onScroll fires repeatedly while scrolling, so the slide restarts on each
				// callback whose first visible item is 1 or 2. Other positions leave the icon
				// alone.
				switch (firstVisibleItem) {
				case 2:
					slideIn(iv_map);
					break;
				case 1:
					slideIn(iv_map);
					break;
				}
			}
		});
		// setCancelable(true) lets the back key dismiss the dialog while a load is still running.
		progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");

		// Runs before onCreateView calls initTopData, so item_title, publish_time, large_image and
		// section_text exist before any headline response fills them.
		initTop();
	}

	/**
	 * 初始化页码与Handler
	 */
	private void initData() {
		// Paging counts up from here. initNewsPage pre-increments page, so the first pull-up asks
		// for page 2.
		page = 1;
		mHandler = new Handler();
	}

	/**
	 * 由于使用了头部局部刷新，需初始化list_item控件 只使用头部只显示一级新闻时所需控件，可根据实际需要使用控件
	 */
	private void initTop() {
		// The header is inflated once. The fields kept from it are the ones initTopData fills in;
		// the other widgets are only hidden or shown here.
		topView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_item, null);
		LinearLayout layout = (LinearLayout) topView.findViewById(R.id.item_layout);
		RelativeLayout comment_layout = (RelativeLayout) topView
				.findViewById(R.id.comment_layout);
		item_title = (TextView) topView.findViewById(R.id.item_title);
		TextView item_source = (TextView) topView.findViewById(R.id.item_source);
		TextView list_item_local = (TextView) topView.findViewById(R.id.list_item_local);
		TextView comment_count = (TextView) topView.findViewById(R.id.comment_count);
		publish_time = (TextView) topView.findViewById(R.id.publish_time);
		TextView item_abstract = (TextView) topView.findViewById(R.id.item_abstract);
		ImageView alt_mark = (ImageView) topView.findViewById(R.id.alt_mark);
		ImageView right_image = (ImageView) topView.findViewById(R.id.right_image);
		LinearLayout item_image_layout = (LinearLayout) topView
				.findViewById(R.id.item_image_layout);
		ImageView item_image = (ImageView) topView.findViewById(R.id.item_image);
		ImageView itemImage0 = (ImageView) topView.findViewById(R.id.item_image_0);
		ImageView itemImage1 = (ImageView) topView.findViewById(R.id.item_image_1);
		ImageView itemImage2 = (ImageView) topView.findViewById(R.id.item_image_2);
		large_image = (ImageView) topView.findViewById(R.id.large_image);
		ImageView popicon = (ImageView) topView.findViewById(R.id.popicon);
		TextView comment_content = (TextView) topView.findViewById(R.id.comment_content);
		View right_padding_view = topView.findViewById(R.id.right_padding_view);
		LinearLayout layout_list_section = (LinearLayout) topView
				.findViewById(R.id.layout_list_section);
		section_text = (TextView) topView.findViewById(R.id.section_text);
		TextView day = (TextView) topView.findViewById(R.id.section_day);

		// Only the title, large image, item image, publish time and section bar stay visible in
		// the header. The rest of the shared list-item layout is hidden.
		item_source.setVisibility(View.GONE);
		large_image.setVisibility(View.VISIBLE);
		right_image.setVisibility(View.GONE);
		popicon.setVisibility(View.GONE);
		comment_count.setVisibility(View.GONE);
		item_image_layout.setVisibility(View.GONE);
		right_padding_view.setVisibility(View.GONE);
		comment_layout.setVisibility(View.GONE);
		item_image.setVisibility(View.VISIBLE);
		item_abstract.setVisibility(View.GONE);
		layout_list_section.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept so the parent activity is held before the base class runs its own attach logic.
		this.activity = activity;
		super.onAttach(activity);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A tap on the empty or error message retries the first-page load, showing the dialog
			// again.
			case R.id.subNews_tvNoData:
				initNewsData();
				break;
			// 跳转到地图调用
			case R.id.iv_map:
				Intent intent = new Intent(getActivity(), NewsMap.class);
				// Request code 1 is passed, but onActivityResult reads neither the request code
				// nor the result code.
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			}
		}
	};

	/**
	 * The dialog is dismissed here because initNewsData shows it and the empty path does not
	 * dismiss it anywhere else.
	 */
	private void noData() {
		progressDialog.dismiss();
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvNews.setVisibility(View.GONE);
	}

	private void dataLoadErr() {
		progressDialog.dismiss();
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvNews.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据地图页面保存的返回码切换页面
		switch (PersistenceKey.RESULT_CODE_TEMP) {
		case PersistenceKey.RESULT_CODE_BUSINESS:
			MainFragment.mPager.setCurrentItem(2);
			break;
		case PersistenceKey.RESULT_CODE_TOGGLE:
			MainActivity.mSlidingMenu.toggle();
			break;
		case PersistenceKey.RESULT_CODE_BLOG:
			MainFragment.mPager.setCurrentItem(1);
			break;
		}
	}

	// 获得头条数据
	private void initTopData() {
		// The headline request is posted without parameters, unlike the news-list requests.
		String url = MyTools.getRequestURL(this.getString(R.string.getAdInfo));
		HttpUtil.post(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				 
				// new String(byte[]) decodes with the platform default charset.
				String result = new String(responseBody);

				// A literal "{}" body means there is no headline. Clearing topNews makes item
				// clicks stop treating position 1 as the headline.
				if(result.equals("{}"))
				{
					topNews=  null;
					lv.removeHeaderView(topView);
				}
				else
				{
					NewsTop top = JSON.parseObject(result, NewsTop.class);
					if (top!= null) {
					 
						// The header is attached before the adapter is set again, so item
						// positions count it; it is removed first, so it is attached at most once.
						lv.removeHeaderView(topView);
						lv.addHeaderView(topView);
						topNews = top;
						// The headline's title and post time fill the header. The post time goes
						// into both publish_time and section_text.
						item_title.setText(topNews.getTitle().toString());
						publish_time.setText(topNews.getPosttime());
						// The image address is formed by appending the headline's titleimg to a
						// fixed host string.
						imageLoader.displayImage(
								MyTools.getAppendString(
										"http://www.news-portal.example",
										topNews.getTitleimg()), large_image,
										options);
						section_text.setText(topNews.getPosttime().toString());
					}
					else
					{
						topNews = null;
						lv.removeHeaderView(topView);
					}
				
				}
			 
			}

			// On failure, the previous header and topNews stay as they were, so a failed pull-down
			// leaves the header detached because it was removed before the request.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	// 获得第一次加载的数据
	private void initNewsData() {
		// page is reset here as well as in initData, so a pull-down or retry always restarts from
		// page 1 regardless of how far paging went.
		progressDialog.show();
		page = 1;
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools
				.getRequestURL(this.getString(R.string.getNewsByChannel));
		// channelid is fixed at 0. The same parameter names are used by initNewsPage.
		params.put("pagenow", page);
		params.put("channelid", 0);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);

				NewsEntityOne entity = JSON.parseObject(result,
						NewsEntityOne.class);
				// Each first-page load replaces listNews, and a new adapter is built around it, so
				// later pages append to this list rather than to an older one.
				listNews = entity.getDatas();

				// The server's page size is stored so onPullUpToRefresh can judge whether a page
				// was full.
				pageSize = entity.getPageSize();
				if (listNews.size() > 0) {
					tvNoData.setVisibility(View.GONE);
					lvNews.setVisibility(View.VISIBLE);
					adapter = new NewsAdapter(getActivity(), listNews);

					lvNews.setAdapter(adapter);
					progressDialog.dismiss();
					// The listener is set again on every successful load, replacing the previous
					// one with the same behaviour.
					lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// parent.getAdapter() is the ListView's header-aware adapter, so
							// positions include header rows and the cast item matches the tapped
							// row.
							NewsEntity item = (NewsEntity) parent
									.getAdapter().getItem(position);
							if (topNews != null)
							{
								// 判断第二个是不是转链
								if (position == 1) {
									Intent intent = new Intent(getActivity(),
											JumpTo.class);
									intent.putExtra("Title", topNews.getTitle());
									intent.putExtra("Url", topNews.getUrl());
									intent.putExtra("PicUrl", topNews.getTitleimg());
									getActivity().startActivity(intent);
									getActivity()
											.overridePendingTransition(
													R.anim.slide_in_right,
													R.anim.slide_out_left);
								} else {
									Intent intent = new Intent(getActivity(),
											NewsDetail.class);
									intent.putExtra("isFromMain", true);
									intent.putExtra("news", item);
									intent.putExtra("id", item.getId());
									getActivity().startActivity(intent);
									getActivity()
											.overridePendingTransition(
													R.anim.slide_in_right,
													R.anim.slide_out_left);
								}
							}
							else
							{
								Intent intent = new Intent(getActivity(),
										NewsDetail.class);
								intent.putExtra("isFromMain", true);
								intent.putExtra("news", item);
								intent.putExtra("id", item.getId());
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);

							}
							
						}
					});

				} else {
					// An empty first page hides the list and shows the no-data text in its place.
					noData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed first-page request shows the error text, which can be tapped to retry.
				dataLoadErr();
			}
		});
	}

	// 分页获取数据
	private void initNewsPage() {
		// Shows the list again in case noData or dataLoadErr hid it earlier.
		lvNews.setVisibility(View.VISIBLE);
		final RequestParams params = HttpUtil.getRequestParams();
		final String url = MyTools
				.getRequestURL(getString(R.string.getNewsByChannel));
		// Pre-increment: with page at 1, this requests page 2 and leaves page at 2.
		params.put("pagenow", ++page);
		params.put("channelid", 0);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				NewsEntityOne entity = JSON.parseObject(result,
						NewsEntityOne.class);
				// The returned page size and length feed the next pull-up decision. A short page
				// such as 7 of 10 makes the next pull-up only show the last-page toast.
				list = entity.getDatas();
				pageSize = entity.getPageSize();
				if (list.size() > 0 && adapter != null) {
					// listNews is the list the adapter was built with, so appending to it and
					// notifying the adapter shows the new rows. An empty page appends nothing, nor
					// does a page that arrives after onDestroyView dropped the list and adapter.
					listNews.addAll(list);
					adapter.notifyDataSetChanged();
					// Same click handling as in initNewsData, installed again after rows are
					// appended.
					lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							NewsEntity item = (NewsEntity) parent
									.getAdapter().getItem(position);
							if (topNews != null)
							{
								// 判断第二个是不是转链
								if (position == 1) {
									Intent intent = new Intent(getActivity(),
											JumpTo.class);
									intent.putExtra("Title", topNews.getTitle());
									intent.putExtra("Url", topNews.getUrl());
									intent.putExtra("PicUrl", topNews.getTitleimg());
									getActivity().startActivity(intent);
									getActivity()
											.overridePendingTransition(
													R.anim.slide_in_right,
													R.anim.slide_out_left);
								} else {
									Intent intent = new Intent(getActivity(),
											NewsDetail.class);
									intent.putExtra("isFromMain", true);
									intent.putExtra("news", item);
									intent.putExtra("id", item.getId());
									getActivity().startActivity(intent);
									getActivity()
											.overridePendingTransition(
													R.anim.slide_in_right,
													R.anim.slide_out_left);
								}
							}
							else
							{
								Intent intent = new Intent(getActivity(),
										NewsDetail.class);
								intent.putExtra("isFromMain", true);
								intent.putExtra("news", item);
								intent.putExtra("id", item.getId());
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);

							}
							
						}
					});
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Undoes the increment made before the request, so with page at 3 after a failed
				// fetch, it returns to 2 and the next pull-up asks for page 3 again.
				page--;
				T.showShort(getActivity(), "请求失败");
			}
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping both makes lazyLoad reload page one when the fragment builds a new view.
		adapter = null;
		listNews = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void lazyLoad() {
		// isPrepared is set in onCreateView, so a visibility change before the view exists does
		// not load anything.
		if (!isPrepared || !isVisible) {
			return;
		}
		// Only the first visible load goes through here. Later reloads come from pull-down or from
		// the retry tap.
		if (listNews == null) {
			initData();
			initNewsData();
		}
	}

}
