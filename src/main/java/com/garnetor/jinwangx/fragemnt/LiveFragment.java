/*
 * Shows the text-and-image feed of one live room as a pull-to-refresh list, filled by POST
 * requests that carry the user id, sn and live id. getLiveData loads page 1 and replaces the list
 * and adapter, while getLivePage appends later pages. Both share page, list, listpage, pageSize
 * and mAdapter, and deleteContent removes rows from the same list. A main-thread Handler reloads
 * page 1 every minute until onDestroy. When the user is a reporter who owns the room, an input
 * menu lets them post text, open photo or video screens, stop the live, and delete entries by long
 * press.
 */
package com.garnetor.jinwangx.fragemnt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.adapter.LiveDetailAdapter;
import com.garnetor.jinwangx.bean.LiveDetailEntity;
import com.garnetor.jinwangx.bean.LiveDetailEntityOne;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.photo.SelectPhotoActivity;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.video.LiveVideoActivity;
import com.garnetor.jinwangx.widget.EaseChatExtendMenu;
import com.garnetor.jinwangx.widget.EaseChatInputMenu;
import com.garnetor.jinwangx.widget.MyDialog;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * Implementing ChatInputMenuListener lets the input menu deliver typed text to onSendMessage.
 */
public class LiveFragment extends EaseBaseFragment implements  EaseChatInputMenu.ChatInputMenuListener {
	private Context context;
	private PullToRefreshListView listview;
	
	/**
	 * Number of the last page requested. getLiveData sets it to 1 and getLivePage pre-increments
	 * it.
	 */
	private int page;
	/**
	 * Items from the last page that getLivePage fetched. It is null at start and after each
	 * pull-down, which the pull-up handler reads as "no page fetched yet".
	 */
	private List<LiveDetailEntity> listpage;
	private int liveid;
	private LiveDetailAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter. getLiveData replaces it, getLivePage appends to it and
	 * deleteContent removes from it.
	 */
	private List<LiveDetailEntity> list;
	/**
	 * Set to true once the stop item sends its request. Only a successful text post sets it back
	 * to false.
	 */
	private boolean isStop=false;
	private File cacheDir;
	private int userid;
	private String userName;
	private String userImg;
	private LiveEntity live;
	private Handler handler;
	private Runnable runnable;
	private boolean inited;
	/**
	 * Page size from the latest reply of either fetch. The pull-up handler compares it with
	 * listpage.size().
	 */
	private int pageSize;
	private Userinfo userinfo;
	protected MyItemClickListener extendMenuItemClickListener;
	private static final int TAKE_CAMERA_PICTURE = 1000;
	private ListView lv;
	protected EaseChatInputMenu inputMenu;
	/**
	 * itemStrings, itemdrawables and itemIds are parallel arrays, and index i of each forms one
	 * extend-menu item. The ids 0, 1 and 2 are the cases handled in MyItemClickListener.onClick.
	 */
	protected int[] itemStrings = { R.string.attach_picture, R.string.attach_live,
			R.string.attach_stop };
	protected int[] itemdrawables = { R.drawable.ease_chat_image_selector,R.drawable.ease_chat_takepic_selector,
			R.drawable.ease_chat_stop };
	protected int[] itemIds = {0,1,2 };
	/**
	 * Built in initView and shown by sendText. The reply handlers dismiss it.
	 */
	private Dialog progressDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied from a
		// container.
		View view=inflater.inflate(R.layout.live_fragment_layout, null);
		cacheDir=getActivity().getCacheDir();
		context=getActivity();
		// getData must run first, because getLiveData reads userinfo and liveid. Timetorefresh
		// must run before startTime, because startTime posts the runnable that Timetorefresh
		// creates. 1000*60 is 60000 ms, one minute.
		getData();
		getLiveData();
		Timetorefresh(1000*60);
		startTime(1000*60);
		return view;
		
	}
	/**
	 * Walks the arrays by itemStrings.length, so the other two arrays must be at least as long.
	 */
	protected void registerExtendMenuItem() {
		for (int i = 0; i < itemStrings.length; i++) {
			inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
		}
	}
	@Override
	protected void initView() {
		// Uses getView(), which is null until onCreateView has returned. It also relies on
		// userinfo and live, which getData set.
		inputMenu=(EaseChatInputMenu) getView().findViewById(R.id.live_input);
		listview = (PullToRefreshListView) getView().findViewById(R.id.lv_live);
		// BOTH enables pull-down and pull-up, and these drive the two callbacks in
		// initRefreshListener.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		
		progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在提交");
		// The listener must exist before registerExtendMenuItem, because every registration passes
		// it.
		extendMenuItemClickListener = new MyItemClickListener();
		registerExtendMenuItem();
		// only the reporter who owns this live room gets the input menu
		if (userinfo.getIsrep()==1&&userinfo.getId()==live.getUserid()) {
			inputMenu.setVisibility(View.VISIBLE);
			inputMenu.init();
			inputMenu.setChatInputMenuListener(this);
		}else{
			inputMenu.setVisibility(View.GONE);
		}
		
		initRefreshListener();
	}
	/**
	 * The arguments must carry "liveid", a LiveEntity under "live" and a Userinfo under "user". A
	 * missing bundle, user or live throws NullPointerException here.
	 */
	private void getData() {
		Bundle bundle=getArguments();
		liveid=bundle.getInt("liveid");
		live=(LiveEntity) bundle.getSerializable("live");
		userinfo=(Userinfo) bundle.getSerializable("user");
		userid=userinfo.getId();
		userName=live.getUsername();
		userImg=live.getHeadimg();
	}
	private void initRefreshListener() {
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing listpage makes the next pull-up take the null branch and fetch without
				// checking pageSize.
				listpage = null;
				getLiveData();
				// Started as soon as the request is queued, without waiting for the asynchronous
				// reply.
				new FinishRefresh(listview).execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listpage == null) {
					getLivePage();
					new FinishRefresh(listview).execute();
				} else {
					// pageSize holds getPageSize() from the last reply. Another page is fetched
					// only while the last page had at least that many items. A shorter page shows
					// the last-page toast instead.
					if (listpage.size() >= pageSize) {
						getLivePage();
						new FinishRefresh(listview).execute();
					} else {
						UIUtil.toastShow(getActivity(), getActivity().getString(
								R.string.refresh_listview_footer_last_page));
						new FinishRefresh(listview).execute();
					}
				}
			}
		});
	}
	// reloads the first page every `time` milliseconds
	public void Timetorefresh(final int time) {
		// Created on the thread that calls this, which is the main thread from onCreateView, so
		// the runnable can touch the list views.
		handler = new Handler();
		MyTools.setHandler(handler);
		runnable = new Runnable() {
			public void run() {
				getLiveData();
				// Re-posting itself keeps the reload repeating from a single startTime post until
				// removeTime.
				handler.postDelayed(this, time);
			}
		};
	}
	public void startTime(final int time) {
		// The first timed reload comes one interval later, since onCreateView has already loaded
		// page 1.
		handler.postDelayed(runnable, time);
	}
	/**
	 * Removes the pending post of this runnable, which stops the reloads (onDestroy, or a new interval).
	 */
	public void removeTime() {
		// Removes only pending posts of this runnable object, which is the same object that run()
		// re-posts.
		handler.removeCallbacks(runnable);
	}
	private void getLivePage() {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.teletextDetail));
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid", liveid);
		// The pre-increment goes past the page already shown. getLiveData resets page to 1, so the
		// first pull-up asks for page 2, the next one for page 3.
		params.put("pagenow", ++page);
		HttpUtil.post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decoded with the platform default charset.
						String result = new String(responseBody);
						// A blank reply changes nothing.
						if(StringUtils.isNotBlank(result)){
							// The whole body is compared with the reply codes before any JSON
							// parse. Only "1202" also runs isLogin.
							if (result.equals("1202")) {
								T.showShort(getActivity(), "帐号已在其他设备登录，请重新登录！");
								isLogin();
							} else if (result.equals("1001")) {
								T.showShort(getActivity(), "帐号不存在！");
							} else if (result.equals("1102")) {
								T.showShort(getActivity(), "帐号已锁定！");
							} else {
								LiveDetailEntityOne liveentityone = JSON.parseObject(result,
										LiveDetailEntityOne.class);
								// listpage and pageSize are stored before the size check. With
								// pageSize 10, an empty page gives 0 >= 10 as false, so the next
								// pull-up shows the last-page toast.
								listpage = liveentityone.getDatas();
								pageSize = liveentityone.getPageSize();
								if (listpage.size() > 0) {
									// This appends to the list the adapter already shows.
									list.addAll(listpage);
									mAdapter.notifyDataSetChanged();
									// Sets the long-press listener again, which replaces the one
									// set before.
									setLongPressMenu();
								} else {
									T.showShort(getActivity(), "暂无数据！");
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						T.showShort(getActivity(), "请求失败！");
					}
				});
	}
	
	public void getLiveData() {
		RequestParams params = HttpUtil.getRequestParams();
		// The reset means the next pull-up asks for page 2.
		page = 1;
		String url = MyTools.getRequestURL("/app/live/teletextDetail");
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid", liveid);
		params.put("pagenow", page);
		HttpUtil.post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						if(StringUtils.isNotBlank(result)){
							if (result.equals("1202")) {
								T.showShort(getActivity(), "帐号已在其他设备登录，请重新登录！");
								isLogin();
							} else if (result.equals("1001")) {
								T.showShort(getActivity(), "帐号不存在！");
							} else if (result.equals("1102")) {
								T.showShort(getActivity(), "帐号已锁定！");
							} else {
								LiveDetailEntityOne liveentityone = JSON.parseObject(result,
										LiveDetailEntityOne.class);
								// The first page replaces list and adapter wholesale.
								list = liveentityone.getDatas();
								pageSize = liveentityone.getPageSize();
								// Each reload builds a new adapter with the room author's image
								// and name.
								mAdapter = new LiveDetailAdapter(list, context,userImg,userName);
								listview.setAdapter(mAdapter);
								// The long-press menu is installed only when page 1 has items.
								if (list.size() > 0) {
									setLongPressMenu();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	private void setLongPressMenu() {
		// The inner ListView of the pull-to-refresh wrapper.
		lv=listview.getRefreshableView();
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,  View view, int pos, long id) {
				final LiveDetailEntity entity = (LiveDetailEntity) parent.getAdapter().getItem(pos);
				// Only the room owner gets the menu. Returning true consumes the long press, and
				// false leaves it unconsumed.
				if (live.getUserid() == userinfo.getId()) {
					MyDialog.ShowDialog(context, "封禁用户", new String[] {"删除" },
							new MyDialog.DialogItemClickListener() {
								@Override
								public void confirm(String name) {
									if (name.equals("删除")) {
										deleteContent(entity.getId(),entity);
									}
								}
							});
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Sends the entry id as detailid. The row leaves the screen only after a "0" reply, when
	 * entity is removed from list.
	 */
	private void deleteContent(int id,LiveDetailEntity entity) {
		String url = MyTools.getRequestURL(getString(R.string.deleTeletext));
		RequestParams params = HttpUtil.getRequestParams();
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid", liveid);
		params.put("detailid", id);
		HttpUtil.post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						T.showShort(context, "操作失败！");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// There is no blank check here, so an empty body matches no branch and
						// nothing is shown.
						String result = new String(responseBody);
						if (result.equals("1202")) {
							T.showShort(getActivity(), "帐号已在其他设备登录，请重新登录！");
							isLogin();
						} else if (result.equals("1001")) {
							T.showShort(getActivity(), "帐号不存在！");
						} else if (result.equals("1102")) {
							T.showShort(getActivity(), "帐号已锁定！");
						} else if (result.equals("1203")) {
							T.showShort(getActivity(), "不是记者！");
						} else if (result.equals("0")) {
							list.remove(entity);
							mAdapter.notifyDataSetChanged();
							T.showShort(getActivity(), "删除成功！");
						}else if (result.equals("1")) {
							T.showShort(getActivity(), "删除失败！");
						}
					}
				});

	}
	@Override
	public void onPause() {
		super.onPause();
		// onPause and onResume both reload page 1.
		getLiveData();
	}
	@Override
	public void onResume() {
		super.onResume();
		getLiveData();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this, the self-reposting runnable would keep running and keep this fragment
		// referenced after it is destroyed.
		removeTime();
	}

	class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener{

		@Override
		public void onClick(int itemId, View view) {
			// Item ids come from itemIds. Any other id is ignored.
			switch (itemId) {
			case 0:
				selectPicFrom();
				break;
			case 1:
				SendVideo();
				break;
			case 2:
				// isStop is set as soon as StopLive sends its request, whatever the reply.
				if (!isStop) {
					 StopLive();
					 isStop=true;
				}else {
					T.showShort(context, "直播已经停止了");
				}
				break;
			default:
				break;
			}
			
		}
	}
	private void selectPicFrom() {
		Intent intent=new Intent(getActivity(),SelectPhotoActivity.class);
		intent.putExtra("live", live);
		intent.putExtra("user", userinfo);
		// Started from the activity, so the result goes to the activity's onActivityResult rather
		// than this fragment's.
		getActivity().startActivityForResult(intent, TAKE_CAMERA_PICTURE);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	private void SendVideo() {
		Intent intent=new Intent(getActivity(),LiveVideoActivity.class);
		intent.putExtra("live", live);
		intent.putExtra("user", userinfo);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	private void StopLive() {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.stopLive));
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid", live.getId());
		HttpUtil.post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only the listed codes get a toast. Other non-blank replies show nothing.
						String result = new String(responseBody);
						if (result.equals("1202")) {
							progressDialog.dismiss();
							T.showShort(context, "帐号已在其他设备登录，请重新登录！");
							isLogin();
						} else if (result.equals("1001")) {
							progressDialog.dismiss();
							T.showShort(context, "帐号不存在！");
						} else if (result.equals("1102")) {
							progressDialog.dismiss();
							T.showShort(context, "帐号已锁定！");
						} else if (result.equals("1203")) {
							progressDialog.dismiss();
							T.showShort(context, "抱歉，您不是记者");
						} else if (result.equals("0")) {
							progressDialog.dismiss();
							T.showShort(context, "操作成功");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						T.showShort(getActivity(), "停止直播失败");
					}
				});
	}
	/**
	 * If a login exists, this logs out, sets MyApplication.isEsc and opens Login with request code
	 * 7. The result returns to this fragment because it starts the activity itself.
	 */
	private void isLogin() {
		if (MyTools.isLogin(getActivity())) {
			MyTools.logout(getActivity(),cacheDir);
			MyApplication.isEsc=true;
			Intent i = new Intent(getActivity(), Login.class);
			startActivityForResult(i, 7);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			T.showShort(getActivity(), "您还没有登录喔");
		}
	}
	private void sendText(String content) {
		RequestParams params = HttpUtil.getRequestParams();
		// Shown before the request is built. A non-blank reply matching none of the codes leaves
		// it showing.
		progressDialog.show();
		String url = MyTools.getRequestURL(getString(R.string.publishTeletext));
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid", live.getId());
		// SEND_TEXT marks a text post. The content parameter is left out entirely when the
		// text is blank.
		params.put("contenttype", MyConstants.SEND_TEXT);
		if(StringUtils.isNotBlank(content)){
			params.put("content", content);
		}
		HttpUtil.post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						if (StringUtils.isNotBlank(result)) {
							if (result.equals("1202")) {
								progressDialog.dismiss();
								T.showShort(context, "帐号已在其他设备登录，请重新登录！");
								isLogin();
							} else if (result.equals("1001")) {
								progressDialog.dismiss();
								T.showShort(context, "帐号不存在！");
							} else if (result.equals("1102")) {
								progressDialog.dismiss();
								T.showShort(context, "帐号已锁定！");
							} else if (result.equals("1203")) {
								progressDialog.dismiss();
								T.showShort(context, "抱歉，您不是记者");
							} else if(result.equals("6002")){
								progressDialog.dismiss();
								T.showShort(context, "内容不存在！");
							}
							else if(result.equals("6003")){
								progressDialog.dismiss();
								T.showShort(context, "直播间不存在");
							}else if (result.equals("0")) {
								progressDialog.dismiss();
								// After a successful post, page 1 is reloaded so the new entry
								// appears, and isStop is cleared.
								getLiveData();
								isStop=false;
								T.showShort(context, "发送成功");
							}
						} else {
							progressDialog.dismiss();
							T.showShort(context, "发送失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						T.showShort(context, "请求失败");
					}
				});
	}
	@Override
	protected void setUpView() {
		
	}
	@Override
	public void onSendMessage(String content) {
		sendText(content);
	}
	@Override
	public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
		return false;
	}
	
}
