/*
 * Shows the comments of one live broadcast in a pull-to-refresh list, lets the user post a
 * comment, and gives users whose isrep flag is 1 a long-press menu to mute a commenter or delete a
 * comment. onCreateView builds the views, reads the live id and user from the arguments, then
 * lazyLoad fetches page 1 through getData. A pull-down reloads page 1 and replaces the adapter; a
 * pull-up runs getDataPage, which appends later pages to the same list. Each request posts userid,
 * sn and liveid and maps bare status-code bodies to toasts, with "1202" leading to isLogin.
 * onResume may swap userinfo for the one saved in shared preferences.
 */
package com.garnetor.jinwangx.fragemnt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.adapter.LiveCommentAdapter;
import com.garnetor.jinwangx.bean.BaseFragment;
import com.garnetor.jinwangx.bean.LiveCommentEntity;
import com.garnetor.jinwangx.bean.LiveCommentEntityOne;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.KeyBoardUtils;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.widget.MyDialog;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 直播评论Fragment
 * 
 * */
public class LiveCommentFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Its inner ListView, from getRefreshableView, carries the adapter and the long-press
	 * listener.
	 */
	private PullToRefreshListView livelist;
	private LiveEntity live;
	/**
	 * Stays null until page 1 parses; the adapter wraps this same list, so pages appended to it
	 * show without a new adapter.
	 */
	private List<LiveCommentEntity> list;
	/**
	 * Reset to 1 by getData and pre-incremented by getDataPage, so it always holds the last page
	 * asked for.
	 */
	private int page;// 页数
	private LiveCommentAdapter mAdapter;
	private TextView tvNoData;// 暂无数据
	private Dialog progressDialog = null;// 进度条
	private Context context;
	private File cacheDir;// 目录
	private boolean isPrepared;// fragment准备状态
	private EditText et_reply;// 输入回复文本
	/**
	 * Overwritten by every successful parse; the pull-up handler compares it with the size of
	 * listpage.
	 */
	private int pageSize;// 每页条数
	/**
	 * Null after a pull-down, which makes the next pull-up ask for page 2 without checking how
	 * full page 1 was.
	 */
	private List<LiveCommentEntity> listpage;// 分页数据
	private SharedPreferences sharedPreferences;
	/**
	 * Read when each request is built, so a swap in onResume affects requests made afterwards.
	 */
	private Userinfo userinfo;
	/**
	 * Copied once from the arguments and not updated in onResume, so addComment and getDataPage
	 * can send a different id than the handlers that call userinfo.getId().
	 */
	private int userid, liveid;
	private LinearLayout ll_reply;
	private Button btn_reply;
	private ListView lv;
	private String object;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: views first, then the arguments, since getData reads userinfo and liveid;
		// isPrepared is set only after both, so lazyLoad cannot fire a request against unset
		// fields.
		View view = inflater.inflate(R.layout.live_comment_fragment, null);
		// Also stores context and cacheDir, which the response callbacks and isLogin read later.
		initView(view);
		getUserData();
		isPrepared = true;
		lazyLoad();
		return view;
	}

	private void initView(View view) {
		context = getActivity();
		cacheDir = getActivity().getCacheDir();
		livelist = (PullToRefreshListView) view
				.findViewById(R.id.live_fragment_comment);
		tvNoData = (TextView) view.findViewById(R.id.live_tvNoData);
		// BOTH enables pull-down (reload page 1) and pull-up (next page).
		livelist.setMode(PullToRefreshBase.Mode.BOTH);
		et_reply = (EditText) view.findViewById(R.id.liveDetail_etInputComm);
		btn_reply = (Button) view.findViewById(R.id.liveDetail_btnSubmit);
		btn_reply.setOnClickListener(this);
		ll_reply = (LinearLayout) view.findViewById(R.id.liveDetail_rltWriteComm);
		// Cancelable loading dialog with a transparent window; noData and dataLoadErr dismiss it.
		progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
		// Focus shows the submit button and opens the keyboard; losing focus only closes the
		// keyboard, so the button stays visible.
		et_reply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btn_reply.setVisibility(View.VISIBLE);
					KeyBoardUtils.openKeybord(ll_reply, context);
				} else {
					KeyBoardUtils.closeKeybord(ll_reply, context);
				}
			}
        });
		initRefreshListener();
	}

	/**
	 * 刷新
	 */
	private void initRefreshListener() {
		livelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				listpage = null;
				getData();
				// FinishRefresh starts as soon as the request is sent, not in its callback, so
				// ending the refresh animation does not wait for the response.
				new FinishRefresh(livelist).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A further page is requested when nothing has been paged since the last
				// pull-down, or when the last page held at least pageSize items. With a page size
				// of 10, a 10-item page asks for more, while a 7-item page shows the last-page
				// toast. While nothing is shown (the first load failed) the pull loads page 1.
				if (list == null) {
					getData();
					new FinishRefresh(livelist).execute();
				} else if (listpage == null) {
					getDataPage();
					new FinishRefresh(livelist).execute();
				} else if (listpage.size() >= pageSize) {
					getDataPage();
					new FinishRefresh(livelist).execute();
				} else {
					UIUtil.toastShow(
							getActivity(),
							getActivity().getString(
									R.string.refresh_listview_footer_last_page));
					new FinishRefresh(livelist).execute();
				}
			}
		});
	}
	
	/**
	 * 获取liveid/userinfo
	 */
	private void getUserData() {
		// The creator of this fragment must put an int "liveid" and a serializable Userinfo under
		// "user" in the arguments, since userinfo.getId() is called straight away.
		Bundle bundle = getArguments();
		liveid = bundle.getInt("liveid");
		userinfo = (Userinfo) bundle.getSerializable("user");
		userid = userinfo.getId();
	}

	/**
	 * 加载数据
	 */
	private void getData() {
		// Loads page 1 and, on success, replaces list and the adapter, dropping any pages appended
		// before.
		RequestParams params = HttpUtil.getRequestParams();
		page = 1;
		String url = MyTools.getRequestURL(getString(R.string.commList));
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid", liveid);
		params.put("pagenow", page);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String results = new String(response);
				if (StringUtils.isNotBlank(results)) {
					// The body is either a bare status code or JSON; any text other than these
					// three codes is parsed as LiveCommentEntityOne.
					if (results.equals("1202")) {
						T.showShort(context, "帐号已在其他设备登录，请重新登录！");
						isLogin();
					} else if (results.equals("1001")) {
						T.showShort(context, "帐号不存在！");
					} else if (results.equals("1102")) {
						T.showShort(context, "帐号已锁定！");
					} else {
						LiveCommentEntityOne entityone = JSON.parseObject(results,
								LiveCommentEntityOne.class);
						list = entityone.getDatas();
						pageSize = entityone.getPageSize();
						mAdapter = new LiveCommentAdapter(list, context);
						livelist.setAdapter(mAdapter);
						// The long-press menu is attached only when the first page has rows;
						// getDataPage attaches it later if a further page brings some.
						if (list.size() > 0) {
							setLongPressMenu();
						} else {
							T.showShort(context, "暂无数据！");
						}
					}
				}
			}
			// A failed request changes nothing; while list is still null, the next pull-up tries
			// page 1 again.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}
	/**
	 * 发送回复内容
	 */
	private void addComment() {
		// The blank check runs before any request, so empty or whitespace-only text such as "  "
		// only shows a toast.
		final String text = et_reply.getText().toString();
		String url = MyTools.getRequestURL(getString(R.string.commTeletext));
		RequestParams params = HttpUtil.getRequestParams();
		if (StringUtils.isNotBlank(text)) {
			params.put("content", text);
		} else {
			T.showShort(context, "评论内容不能为空");
			return;
		}
		params.put("userid", userid);
		params.put("sn", userinfo.getSn());
		params.put("liveid", liveid);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String results = new String(response);
				if (StringUtils.isNotBlank(results)) {
					if (results.equals("1202")) {
						T.showShort(context, "帐号已在其他设备登录，请重新登录！");
						isLogin();
					} else if (results.equals("1001")) {
						T.showShort(context, "帐号不存在！");
					} else if (results.equals("1102")) {
						T.showShort(context, "帐号已锁定！");
					} else if (results.equals("6002")) {
						T.showShort(context, "内容不存在！");
					} else if (results.equals("6003")) {
						T.showShort(context, "直播间不存在");
					} else if (results.equals("6005")) {
						T.showShort(context, "已被禁言，可以联系客服");
					} else if (results.equals("0")) {
						getData();// 刷新列表
						KeyBoardUtils.closeKeybord(ll_reply, context);
						et_reply.setText("");
						T.showShort(context, "评论成功");
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}
	/**
	 * 长按ListView监听事件
	 */
	private void setLongPressMenu() {
		// Called after each successful load; each call replaces the previous listener on the same
		// ListView.
		lv = livelist.getRefreshableView();
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is taken from the parent's adapter at the pressed position.
				final LiveCommentEntity entity = (LiveCommentEntity) parent.getAdapter().getItem(position);
				boolean flag = false;
				// Only users with isrep 1 get the menu; for others false is returned, leaving the
				// long press unconsumed.
				if (userinfo.getIsrep() == 1) {
					flag = true;
					MyDialog.ShowDialog(context,"封禁用户", new String[] { "禁言", "删除" },
							new MyDialog.DialogItemClickListener() {
								@Override
								public void confirm(String text) {
									// Dispatch compares the chosen label text, so it must match
									// the strings in the array above.
									if (text.equals("禁言")) {
										DisableSendMsg(entity.getUserid());
									} else if (text.equals("删除")) {
										deleteComment(entity.getUserid(),entity.getId(), entity);
									}
								}
					});
				}
				return flag;
			}
		});
	}
	/**
	 * 删除评论
	 * @param userid
	 * @param comid
	 */
	private void deleteComment(int userid, int comid,final
			LiveCommentEntity entity) {
		// Sends comid as commid with the caller's own id; on "0" the same entity object is removed
		// from list locally, with no reload.
		String url = MyTools.getRequestURL(getString(R.string.deleComm));
		RequestParams params = HttpUtil.getRequestParams();
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid", liveid);
		params.put("commid", comid);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				T.showShort(context, "操作失败！");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String results = new String(response);
				// This handler has no blank check; a blank body matches no branch and shows
				// nothing.
				if (results.equals("1202")) {
					T.showShort(context, "帐号已在其他设备登录，请重新登录！");
					isLogin();
				} else if (results.equals("1001")) {
					T.showShort(context, "帐号不存在！");
				} else if (results.equals("1102")) {
					T.showShort(context, "帐号已锁定！");
				} else if (results.equals("1203")) {
					T.showShort(context, "不是记者！");
				} else if (results.equals("0")) {
					list.remove(entity);
					mAdapter.notifyDataSetChanged();
					T.showShort(context, "删除成功！");
				} else if (results.equals("1")) {
					T.showShort(context, "删除失败！");
				}
			}
		});
	}
	/**
	 * 禁言用户
	 * 
	 * @param userid
	 *            用户id
	 */
	private void DisableSendMsg(int userid) {
		// slcuserid is the commenter to mute, while userid identifies the caller.
		String url = MyTools.getRequestURL(getString(R.string.silenceUser));
		RequestParams params = HttpUtil.getRequestParams();
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid",liveid);
		params.put("slcuserid", userid);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String results = new String(response);
				if (StringUtils.isNotBlank(results)) {
					if (results.equals("1202")) {
						T.showShort(context, "帐号已在其他设备登录，请重新登录！");
						isLogin();
					} else if (results.equals("1001")) {
						T.showShort(context, "帐号不存在！");
					} else if (results.equals("1102")) {
						T.showShort(context, "帐号已锁定！");
					} else if (results.equals("6003")) {
						T.showShort(context, "直播不存在！");
					} else if (results.equals("6004")) {
						T.showShort(context, "被禁言用户不存在");
					} else if (results.equals("0")) {
						T.showShort(context, "操作成功！");
					}
				} else {
					// A blank body gets the same toast as a network failure.
					T.showShort(context, "操作失败！");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				T.showShort(context, "操作失败！");
			}
		});
	}

	/**
	 * 加载下一页数据
	 */
	private void getDataPage() {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.commList));
		params.put("userid", userid);
		params.put("sn", userinfo.getSn());
		// The page number is incremented before the request; it steps back if the request fails
		// or the body is blank, and stays advanced on an error code.
		params.put("pagenow", ++page);
		params.put("liveid", liveid);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String results = new String(response);
				if (StringUtils.isNotBlank(results)) {
					if (results.equals("1202")) {
						T.showShort(context, "帐号已在其他设备登录，请重新登录！");
						isLogin();
					} else if (results.equals("1001")) {
						T.showShort(context, "帐号不存在！");
					} else if (results.equals("1102")) {
						T.showShort(context, "帐号已锁定！");
					} else {
						LiveCommentEntityOne entityone = JSON.parseObject(results,
								LiveCommentEntityOne.class);
						// listpage is replaced even when empty; an empty page (size 0, below
						// pageSize) makes the next pull-up show the last-page toast.
						listpage = entityone.getDatas();
						pageSize = entityone.getPageSize();
						if (listpage.size() > 0) {
							// Pages are appended to the list the adapter already holds.
							list.addAll(listpage);
							mAdapter.notifyDataSetChanged();
							// Needed when page 1 was empty and no listener was attached then.
							setLongPressMenu();
						}
					}
				} else {
					// A blank body adds nothing; the rows shown stay.
					page--;
					T.showShort(context, "暂无数据！");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				page--;
				T.showShort(context, "请求失败！");// 加载异常
			}
		});
	}
	/**
	 * 登录失效时跳转登录页
	 */
	private void isLogin() {
		// Only a logged-in user is logged out, using cacheDir; MyApplication.isEsc is set and
		// Login is started with request code 7.
		if (MyTools.isLogin(getActivity())) {
			MyTools.logout(getActivity(), cacheDir);
			MyApplication.isEsc = true;
			Intent intent = new Intent(getActivity(), Login.class);
			startActivityForResult(intent, 7);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			T.showShort(context, "您还没有登录喔");
		}
	}

	private void noData() {
		// Hides the list and shows the "no data" text in its place; dataLoadErr does the same with
		// the load-error text.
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
	/**
	 * 懒加载
	 */
	@Override
	protected void lazyLoad() {
		// Runs only once views and arguments are set and the fragment is visible; once list is set
		// it does nothing, so the comments already shown stay.
		if (!isPrepared || !isVisible) {
			return;
		}
		if (list == null) {
			getData();
		}
	}
	/** 获取参数 */
	@Override
	public void onResume() {
		super.onResume();
		// A saved non-blank "loginUser" JSON replaces the userinfo from the arguments; an empty
		// value keeps the current one.
		sharedPreferences = SPUtils.get(context);
		String loginUser = sharedPreferences.getString("loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {
			userinfo = JSON.parseObject(loginUser, Userinfo.class);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener; other ids fall through to
		// default.
		switch (v.getId()) {
		case R.id.liveDetail_btnSubmit:
			addComment();// 添加评论
			break;
		default:
			break;
		}
	}
}
