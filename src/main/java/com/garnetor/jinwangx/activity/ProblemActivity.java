/*
 * Shows a paged list of topics fetched by POST from the server, with a popup menu behind the
 * user's avatar that opens the user's own screens. onCreate builds the views and the popup and
 * reads the saved login user from shared preferences, then requests page 1. Pulling down reloads
 * page 1, and pulling up requests the page after the one the server last reported, appending it to
 * the same list. The callbacks share customer (the logged-in user), entity (the last page
 * response), list with mAdapter, and ask (the user's own bar, filled by initBar), which gates the
 * "my bar" menu item. doRefresh, called from onCreate and onResume, runs initBar half a second
 * later when a user is logged in; a 1202 reply there logs the user out and opens the login screen.
 */
package com.garnetor.jinwangx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.ProblemAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.ProvlemEntity;
import com.garnetor.jinwangx.bean.ProvlemEntityOne;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.ActionItem;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.garnetor.jinwangx.widget.MyDialog;
import com.garnetor.jinwangx.widget.TitlePopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.proguard.k;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;

public class ProblemActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView problemList;
	private ProblemAdapter mAdapter;
	/**
	 * Last parsed page response: nextPage reads its page number to choose the next page, and every
	 * successful nextPage call replaces it.
	 */
	private ProvlemEntityOne entity;
	/**
	 * Rows shown by mAdapter: each successful getData replaces this list, and nextPage appends to
	 * it.
	 */
	private List<ProvlemEntity> list;
	private SharedPreferences sharedPreferences;
	/**
	 * Logged-in user, parsed from the "loginUser" preference or from the login result; when null,
	 * item taps always open the detail screen and doRefresh does nothing.
	 */
	Userinfo customer;
	CircleImageView userimg;
	private Context context;
	private File cacheDir;

	/**
	 * This one params object is shared by getData and nextPage, so a userid put here stays for
	 * later page requests, and pagenow is overwritten on each call.
	 */
	RequestParams params = HttpUtil.getRequestParams();

	DisplayImageOptions options = Options.getUserOptions();
	private TitlePopup titlePopup;

	/**
	 * Set only when initBar gets a body that is none of its three status codes; while null, menu
	 * item 0 shows the "not applied" dialog instead of opening MyBarActivity.
	 */
	private ProvlemEntity ask;
	ImageView iv_nofind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		setNeedBackGesture(true);
		context = this;
		cacheDir = this.getCacheDir();

		// Replaces this thread's StrictMode policy with one that permits every check, so disk or
		// network work here is not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Must run before doRefresh and getData, because both use problemList and the customer
		// read here.
		init();
		
		// 刷新
		doRefresh();
		// getData runs before the delayed refresh in doRefresh, which fires 500 ms later.
		getData();
	}

	/**
	 * 加载UI
	 */
	private void init() {
		userimg = (CircleImageView) findViewById(R.id.right_img);
		problemList = (PullToRefreshListView) findViewById(R.id.lv_problem);
		iv_nofind = (ImageView) findViewById(R.id.iv_nofind);

		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(this, "我的问吧", R.drawable.icon_huati));
		titlePopup.addAction(new ActionItem(this, "我的动态", R.drawable.icon_dongtai));
		titlePopup.addAction(new ActionItem(this, "我的关注", R.drawable.icon_guanzhu));
		titlePopup.addAction(new ActionItem(this, "申请吧主", R.drawable.icon_bazhu));
		titlePopup.addAction(new ActionItem(this, "搜索", R.drawable.icon_soushuo));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				// Positions follow the order of the addAction calls above: 0 my bar, 1 my posts, 2
				// my follows, 3 apply for bar owner, 4 search.
				switch (position) {
				case 0:// 我的问吧
					if (MyTools.isLogin(context)) {
						// ask is filled asynchronously by initBar, so until that reply arrives, or
						// when it returned a status code, this branch shows the dialog.
						if (ask != null) {
							intent.setClass(context, MyBarActivity.class);
							mBundle.putSerializable("user", customer);
							intent.putExtras(mBundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						} else {
							MyDialog.showAlertView(context,
									R.drawable.dialog_icon, "抱歉，您还没有申请吧主",
									null, "确定", null,
									new MyDialog.OnAlertViewClickListener() {

										@Override
										public void confirm(String result) {
										}

										@Override
										public void cancel() {
										}
									});
						}
					} else {
						intent.setClass(ProblemActivity.this, Login.class);
						// Every login screen here is opened with request code 7; onActivityResult
						// only checks the result code.
						startActivityForResult(intent, 7);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
					break;
				case 1:// 我的动态
					if (MyTools.isLogin(context)) {
						intent.setClass(context, MyReplyActivity.class);
						mBundle.putSerializable("user", customer);
						intent.putExtras(mBundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					} else {
						intent.setClass(ProblemActivity.this, Login.class);
						startActivityForResult(intent, 7);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
					break;
				case 2:// 我的关注
					if (MyTools.isLogin(context)) {
						intent.setClass(context, MyConcernActivity.class);
						mBundle.putSerializable("user", customer);
						intent.putExtras(mBundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					} else {
						intent.setClass(ProblemActivity.this, Login.class);
						startActivityForResult(intent, 7);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
					break;
				case 3:// 申请吧主
					if (MyTools.isLogin(context)) {
						// An istopic value of 0 opens the application screen; any other value
						// shows the "already applied" dialog.
						if (customer.getIstopic() == 0) {
							intent.setClass(context, ApplyBarActivity.class);
							mBundle.putSerializable("user", customer);
							intent.putExtras(mBundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						} else {
							MyDialog.showAlertView(context,
									R.drawable.dialog_icon, "抱歉，您已经申请过吧主",
									null, "确定", null,
									new MyDialog.OnAlertViewClickListener() {
										@Override
										public void confirm(String result) {
										}

										@Override
										public void cancel() {
										}
									});
						}
					} else {
						intent.setClass(ProblemActivity.this, Login.class);
						startActivityForResult(intent, 7);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}

					break;
				case 4:
					intent.setClass(context, ProblemSearchActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				default:
					break;

				}
			}
		});

		// BOTH turns on pull-down (reload page 1) and pull-up (next page), whose listeners getData
		// registers after its first non-empty load.
		problemList.setMode(PullToRefreshBase.Mode.BOTH);

		sharedPreferences = SPUtils.get(context);
		// The empty default means nobody is logged in; the blank check below then leaves customer
		// null.
		String loginUser = sharedPreferences.getString("loginUser", "");

		if (StringUtils.isNotBlank(loginUser)) {
			customer = JSON.parseObject(loginUser, Userinfo.class);

			if (customer != null) {
				String head = customer.getHeadimg();

				if (StringUtils.isNotBlank(head)) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					// A head path containing "http" anywhere is used as a full URL; any other
					// path, such as "/upload/a.jpg", is joined to the server base by
					// MyTools.getAppendString.
					if (head.indexOf("http") != -1) {
						imageLoader.displayImage(head, userimg, options);
					} else {
						imageLoader
								.displayImage(
										MyTools.getAppendString(
												"http://www.server.example",
												head), userimg, options);
					}

				} else {
					userimg.setImageDrawable(getResources().getDrawable(
							R.drawable.user_boy));
				}
			}
		}

		// Tapping the avatar reaches onClick, which shows the popup under it.
		userimg.setOnClickListener(this);

	}

	/**
	 * 获取问吧列表
	 */
	private void getData() {
		// Same endpoint as nextPage; only the pagenow value put into the shared params differs.
		String url = MyTools.getRequestURL("/app/topic/topics");

		if (customer != null) {
			params.put("userid", customer.getId());
		}
		params.put("pagenow", 1);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final byte[] response) {

				// Parsing and view updates run 800 ms after the response, through a Handler bound
				// to the thread that delivers this callback.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						String result = new String(response);
						entity = JSON.parseObject(result,
								ProvlemEntityOne.class);
						// An empty first page (or a blank body, or one without datas) hides the
						// list and shows the not-found image instead.
						list = entity == null || entity.getDatas() == null ? new ArrayList<ProvlemEntity>() : entity.getDatas();
						if (list.size() > 0) {

							problemList.setVisibility(View.VISIBLE);
							iv_nofind.setVisibility(View.GONE);

							// The adapter wraps this same list object, and nextPage appends to it
							// in place, so the list must not be replaced without building a new
							// adapter.
							mAdapter = new ProblemAdapter(context, list);
							problemList.setAdapter(mAdapter);
							problemList.onRefreshComplete();
							mAdapter.notifyDataSetChanged();

							// Registered again on each non-empty page-1 load, replacing the
							// earlier listener; a FinishRefresh task is started next to each
							// reload or next-page request.
							problemList
									.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
										@Override
										public void onPullDownToRefresh(
												PullToRefreshBase<ListView> refreshView) {
											getData();
											new FinishRefresh(problemList)
													.execute();
										}

										@Override
										public void onPullUpToRefresh(
												PullToRefreshBase<ListView> refreshView) {
											nextPage();
											new FinishRefresh(problemList)
													.execute();
										}
									});
							problemList
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											Intent intent = new Intent();
											Bundle mBundle = new Bundle();

											if (customer != null) {
												// Positions are offset by one for the header row the
												// pull-to-refresh list adds, so tapping the first
												// topic gives position 1 and reads list.get(0); a
												// topic owned by the logged-in user opens
												// MyBarActivity instead of the detail screen.
												if (customer.getId() == list
														.get(position - 1)
														.getUserid()) {
													intent.setClass(context,
															MyBarActivity.class);
													mBundle.putSerializable(
															"user", customer);
													intent.putExtras(mBundle);
													startActivity(intent);
													overridePendingTransition(
															R.anim.slide_in_right,
															R.anim.slide_out_left);
												} else {
													Intent detailIntent = new Intent(
															context,
															ProblemDetailActivity.class);
													// Because the adapter wraps list, getItem(position -
													// 1) is the same element compared just above.
													detailIntent.putExtra("ask",
															mAdapter.getItem(position - 1));
													startActivity(detailIntent);
													overridePendingTransition(
															R.anim.slide_in_right,
															R.anim.slide_out_left);
												}
											} else {
												// Without a logged-in user every tap opens the
												// detail screen.
												Intent detailIntent = new Intent(
														context,
														ProblemDetailActivity.class);
												detailIntent.putExtra("ask",
														mAdapter.getItem(position - 1));
												startActivity(detailIntent);
												overridePendingTransition(
														R.anim.slide_in_right,
														R.anim.slide_out_left);
											}
										}
									});

						} else {
							problemList.setVisibility(View.GONE);
							iv_nofind.setVisibility(View.VISIBLE);
						}
					}
				}, 800);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure only a toast is shown; the current list and views stay as they were.
				T.showShort(getApplicationContext(), "获取问吧列表失败");
			}
		});
	}

	/**
	 * 加载下一页
	 */
	private void nextPage() {
		// With no page loaded yet, pagenow keeps its last value; otherwise a reply reporting
		// pageNow 2 makes this request ask for page 3.
		if (entity != null) {
			params.put("pagenow", entity.getPageNow() + 1);
		}
		String url = MyTools.getRequestURL("/app/topic/topics");
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// Parses the raw bytes at once, without the 800 ms delay getData uses.
				entity = JSON.parseObject(response, ProvlemEntityOne.class);
				List<ProvlemEntity> listitem = entity.getDatas();
				if (listitem == null) {
					listitem = new ArrayList<ProvlemEntity>();
				}
				// Appends only when both the new page and the shown list have rows; for example 10
				// shown plus 10 returned gives 20, while an empty page leaves the list and adapter
				// untouched.
				if (listitem.size() > 0 && list.size() > 0) {
					list.addAll(listitem);
					mAdapter.notifyDataSetChanged();
					problemList.onRefreshComplete();
					// The listener reads list, which now includes the appended rows, so new rows
					// at positions 11 to 20 resolve the same way as the first page.
					problemList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent();
									Bundle mBundle = new Bundle();

									if (customer != null) {
										if (customer.getId() == list.get(
												position - 1).getUserid()) {
											intent.setClass(context,
													MyBarActivity.class);
											mBundle.putSerializable("user",
													customer);
											intent.putExtras(mBundle);
											startActivity(intent);
											overridePendingTransition(
													R.anim.slide_in_right,
													R.anim.slide_out_left);
										} else {
											Intent detailIntent = new Intent(
													context,
													ProblemDetailActivity.class);
											detailIntent.putExtra("ask",
													mAdapter.getItem(position - 1));
											startActivity(detailIntent);
											overridePendingTransition(
													R.anim.slide_in_right,
													R.anim.slide_out_left);
										}
									} else {
										Intent detailIntent = new Intent(context,
												ProblemDetailActivity.class);
										detailIntent.putExtra("ask",
												mAdapter.getItem(position - 1));
										startActivity(detailIntent);
										overridePendingTransition(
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
				T.showShort(getApplicationContext(), "获取问吧列表失败");
			}

		});
	}

	/**
	 * 刷新
	 */
	private void doRefresh() {
		// Posted on the list view 500 ms later; customer is checked when the task runs, so a user
		// cleared in between skips initBar and the refreshing state.
		problemList.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (customer != null) {
					initBar();
					problemList.setRefreshing();
				}
			}
		}, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; the "data" extra holds the user as JSON and replaces
		// customer.
		if (resultCode == MyConstants.LOGIN_SUCCESS) {
			if (data != null) {

				customer = JSON.parseObject(data.getStringExtra("data"), Userinfo.class);
				try {
					// Registers the push alias "alias:android" followed by the user id, with type
					// "androidalias"; any exception is only printed, and the success toast still
					// shows.
					MyApplication.mPushAgent.addAlias("alias:android"
							+ customer.getId(), "androidalias");

				} catch (k.e e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				T.showShort(this, "登录成功");
			}

		}
	}

	private void initBar() {
		// A fresh local params object, separate from the shared field, so userid and sn put here
		// never reach the list requests.
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/topic/myTopic");
		params.put("userid", customer.getId());
		params.put("sn",customer.getSn());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String result = new String(response);
				if (StringUtils.isNotBlank(result)) {
					// The whole body is compared to status strings: 1202 toasts and calls relogin,
					// 1001 and 1102 only toast and leave ask unchanged, and any other non-blank
					// body is parsed into ask.
					if (result.equals("1202")) {
						T.showShort(context, "帐号已在其他设备登录，请重新登录！");
						relogin();
					}else if(result.equals("1001")){
						T.showShort(context, "帐号不存在！");
					}else if(result.equals("1102")){
						T.showShort(context, "帐号已锁定！");
					}else{
						ask = JSON.parseObject(result, ProvlemEntity.class);
					}
					
				}
			}

			// Failures are ignored, so ask keeps whatever value it had.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Read again on each resume so a login done in another screen is picked up; a blank
		// preference leaves the previous customer in place.
		sharedPreferences = SPUtils.get(context);
		String loginUser = sharedPreferences.getString("loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {

			customer = JSON.parseObject(loginUser, Userinfo.class);

		}
		// 刷新
		doRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_img:
			titlePopup.show(v);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Logs out and clears cached data through MyTools, sets the application's isEsc flag, and
	 * opens the login screen with request code 7; if nobody is logged in it only shows a toast.
	 */
	private void relogin() {

		if (MyTools.isLogin(context)) {

			MyTools.logout(context, cacheDir);
			
			MyApplication.isEsc = true;

			Intent intent = new Intent(context, Login.class);
			startActivityForResult(intent, 7);
			overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			T.showShort(context, "您还没有登录喔");
		}

	}
}
