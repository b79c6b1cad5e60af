/*
 * Shows one question with its paged list of replies and lets the logged-in user post a reply.
 * onCreate builds the list's header and footer, reads the stored login user, fills the header from
 * the "ask" extra or fetches the question by id, then asks for reply page 1; onResume asks for
 * page 1 again. Pulling up at the list end requests the next page and appends it to the list the
 * adapter already holds, with the shared entity field carrying the last page number received.
 * Posting sends the question id and text, adds a target user when the static isreply flag is
 * false, and reloads page 1 on success.
 */
package com.garnetor.jinwangx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.garnetor.jinwangx.adapter.ReplyAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.QuestionEntity;
import com.garnetor.jinwangx.bean.ReplyEntity;
import com.garnetor.jinwangx.bean.ReplyEntityOne;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.DateTools;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.KeyBoardUtils;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.proguard.k;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {

	private View topView;
	private View BottomView;
	EditText et_reply;
	Button btn_reply;
	LinearLayout ll_reply;
	/**
	 * Last reply page parsed from the server; page() reads its page number to pick the next page,
	 * and both initData and page() replace it.
	 */
	ReplyEntityOne entity;
	/**
	 * The same list object handed to ReplyAdapter in initData, so rows that page() appends show up
	 * after notifyDataSetChanged.
	 */
	List<ReplyEntity> list;
	private Context context;

	LinearLayout line;
	TextView title;

	/**
	 * Read with Bundle.getInt, which gives 0 when the extra is missing, so the checks for a value
	 * above 0 mean the screen was opened with a question id.
	 */
	int questionid;
	CircleImageView logo;
	PullToRefreshListView mReplyList;
	ReplyEntity mEntity;
	private ListView actualListView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ReplyAdapter mAdapter;
	DisplayImageOptions options;
	DisplayImageOptions useroptions;
	CircleImageView user_img;
	TextView ask_Date, ask_type, ask_name, ask_comment;
	TextView ask_user_name, ask_user_focus, ask_user_comment;// 问题
	LinearLayout bottom_comment;
	private Userinfo customer;
	private QuestionEntity ask;
	QuestionEntity question;
	/**
	 * Static, so it is shared by every instance; when false, addReply sends touserid taken from
	 * ReplyAdapter.getEntity() and sets it back to true.
	 */
	private static boolean isreply = true;
	private SharedPreferences sharedPreferences;
	/**
	 * Passed on to ReplyAdapter when the adapter is built.
	 */
	int userID;

	public static boolean isIsreply() {
		return isreply;
	}

	public static void setIsreply(boolean isreply) {
		ReplyActivity.isreply = isreply;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		setNeedBackGesture(true);
		context = this;
		// initView must run first because getData writes into the header views created by
		// initTopView; getData must run before initData so ask and questionid are set when the
		// request parameters are built.
		initView();
		getUserData();
		getData();
		initData();
	}

	@SuppressLint("NewApi")
	private void initView() {
		et_reply = (EditText) findViewById(R.id.et_reply);
		et_reply.setInputType(InputType.TYPE_CLASS_TEXT);
		et_reply.setOnClickListener(this);
		btn_reply = (Button) findViewById(R.id.btn_reply);
		// Hidden until the input field first gains focus; the focus listener below shows it and
		// nothing hides it again.
		btn_reply.setVisibility(View.GONE);
		btn_reply.setOnClickListener(this);
		ll_reply = (LinearLayout) findViewById(R.id.ll_reply);
		ll_reply.setAlpha(0.9f);
		title = (TextView) findViewById(R.id.title);
		title.setText("问题详情");
		BottomView = LayoutInflater.from(context).inflate(
				R.layout.bottom_item, null);
		logo = (CircleImageView) findViewById(R.id.right_img);
		logo.setVisibility(View.GONE);
		mReplyList = (PullToRefreshListView) findViewById(R.id.reply_user);
		// Only pulling up from the end is enabled, which is why onPullDownToRefresh is left empty.
		mReplyList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualListView = mReplyList.getRefreshableView();
		// Header and footer are added here, before any adapter is set in initData, as older
		// ListView versions require.
		actualListView.addFooterView(BottomView);
		initTopView(actualListView);
		// 输入框焦点获取
		et_reply.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 获取焦点
				if (hasFocus) {
					btn_reply.setVisibility(View.VISIBLE);
					KeyBoardUtils.openKeybord(ll_reply, context);
				} else {// 失去焦点
					KeyBoardUtils.closeKeybord(ll_reply, context);
				}

			}
		});
		// 分页刷新
		mReplyList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page() only queues the request and returns, so FinishRefresh starts at
						// once rather than after the page arrives.
						page();
						new FinishRefresh(mReplyList).execute();
					}
				});

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, focus moves to the send button, which takes it away from et_reply so
		// its focus listener closes the keyboard; the event is then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();
			btn_reply.setFocusable(true);
			btn_reply.setFocusableInTouchMode(true);
			btn_reply.requestFocus();

		}
		return super.dispatchTouchEvent(ev);
	}

	private void initTopView(ListView listView) {
		topView = LayoutInflater.from(context).inflate(R.layout.reply_item_top,
				null);
		user_img = (CircleImageView) topView.findViewById(R.id.ask_user_img);
		ask_name = (TextView) topView.findViewById(R.id.askname);
		ask_Date = (TextView) topView.findViewById(R.id.askfocus);
		ask_type = (TextView) topView.findViewById(R.id.asktype);
		ask_comment = (TextView) topView.findViewById(R.id.ask_comment);

		ask_user_name = (TextView) topView.findViewById(R.id.ask_user_name);
		ask_user_focus = (TextView) topView.findViewById(R.id.ask_user_focus);
		ask_user_comment = (TextView) topView.findViewById(R.id.ask_user_comment);

		line = (LinearLayout) topView.findViewById(R.id.ask_line);
		bottom_comment = (LinearLayout) topView
				.findViewById(R.id.bottom_comment);
		// Added as a list header, so it scrolls with the replies instead of staying fixed.
		listView.addHeaderView(topView);
	}

	// 获取上一页ask实体类数据
	@SuppressLint("NewApi")
	private void getData() {
		// ask is absent when the screen is opened with only a question id; the header is then
		// filled later by loadQuestion.
		ask = (QuestionEntity) getIntent().getSerializableExtra("ask");
		userID = getIntent().getExtras().getInt("userID");
		// 获取消息页面跳转过来的数据
		questionid = getIntent().getExtras().getInt("questionid");

		if (ask != null) {
			options = Options.getListOptions();
			useroptions = Options.getUserOptions();
			String img = ask.getHeadimg();
			// A head image path containing "http" anywhere is used as-is; any other path is joined
			// to the server base through MyTools.getAppendString.
			imageLoader.displayImage(
					img.indexOf("http") != -1 ? img : MyTools.getAppendString("http://www.app-server.example", img), user_img,
					useroptions);
			ask_name.setText(ask.getUsername());
			ask_Date.setText(DateTools.getTimeBefore(ask.getAddtime()));
			ask_type.setText(String.valueOf(ask.getReplynum()));
			ask_comment.setText(ask.getContent());
			line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// A replyid of 0 means there is no reply to show under the question, so that block and
			// its divider are hidden.
			if (ask.getReplyid() != 0) {
				line.setVisibility(View.VISIBLE);
				bottom_comment.setVisibility(View.VISIBLE);
				ask_user_name.setText(ask.getTopicuser());
				ask_user_focus.setText(DateTools.getTimeBefore(ask.getReplydate()));
				ask_user_comment.setText(ask.getReplycontent());
			} else {
				bottom_comment.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
		}
		// 如果从消息页面跳转过来，获取id查询问题
		if (questionid > 0) {
			// Runs asynchronously; if an ask extra was also given, the fetched question overwrites
			// the header when the response arrives.
			loadQuestion(questionid);
		}
	}

	// 根据问题id查询问题并显示
	private void loadQuestion(int id) {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools
				.getRequestURL("/app/questions/findById");
		params.put("questionid", id);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String result = new String(response);
				// The failure callback is empty, so on a failed request the header keeps whatever
				// getData put there.
				question = JSON.parseObject(result, QuestionEntity.class);

				if (question != null) {
					options = Options.getListOptions();
					useroptions = Options.getUserOptions();
					String img = question.getHeadimg();
					imageLoader.displayImage(
							img.indexOf("http") != -1 ? img : MyTools.getAppendString("http://www.app-server.example", img), user_img,
							useroptions);
					ask_name.setText(question.getUsername());
					ask_Date.setText(DateTools.getTimeBefore(question
							.getAddtime()));
					ask_type.setText(String.valueOf(question.getReplynum()));
					ask_comment.setText(question.getContent());
					line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					if (question.getReplyid() != 0) {
						line.setVisibility(View.VISIBLE);
						bottom_comment.setVisibility(View.VISIBLE);
						ask_user_name.setText(question.getTopicuser());
						ask_user_focus.setText(DateTools
								.getTimeBefore(question.getReplydate()));
						ask_user_comment.setText(question.getReplycontent());
					} else {
						bottom_comment.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					}
				}

			}
		});

	}

	private void page() {
		// entity is only set once a findReplys call succeeds; before that the page number is 0.
		int page = entity == null ? 0 : entity.getPageNow();
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/reply/findReplys");
		// Example: after page 1 has loaded, getPageNow gives 1 and page 2 is requested; before any
		// successful load the request is for page 1.
		page = page + 1;
		params.put("pagenow", page);
		if (ask != null) {
			params.put("questionid", ask.getId());
		}
		// Put after the ask id, so when both are present the id from the message page wins.
		// initData and addReply use the same order.
		if (questionid > 0) {
			params.put("questionid", questionid);
		}
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String result = new String(response);
				// Replaced with the new page so the following pull asks for the page after it.
				entity = JSON.parseObject(result, ReplyEntityOne.class);
				List<ReplyEntity> pageItems = entity.getDatas();
				list = list == null ? new ArrayList<ReplyEntity>() : list;
				// Rows are appended only when the new page has items and the list already has
				// rows; if page 1 came back empty no adapter was built, and this check keeps
				// mAdapter from being used.
				if (pageItems.size() > 0 && list.size() > 0) {
					list.addAll(pageItems);
					mAdapter.notifyDataSetChanged();
					mReplyList.onRefreshComplete();
				}

			}
		});
	}

	private void getUserData() {
		sharedPreferences = SPUtils.get(context);
		// The stored login user is a JSON string; when it is blank, customer stays null and a tap
		// on send opens the login screen instead.
		String loginUser = sharedPreferences.getString("loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {
			customer = JSON.parseObject(loginUser, Userinfo.class);
		}
	}

	// 获取评论列表以及ListView渲染
	private void initData() {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/reply/findReplys");
		// Always page 1, and the success callback replaces entity, so paging starts over after
		// each reload.
		params.put("pagenow", 1);
		if (ask != null) {
			params.put("questionid", ask.getId());
		}
		if (questionid > 0) {
			params.put("questionid", questionid);
		}

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String result = new String(response);
				entity = JSON.parseObject(result, ReplyEntityOne.class);
				// A new list and a new adapter replace the old ones, so pages appended earlier are
				// dropped.
				list = entity.getDatas();
				if (list.size() > 0) {
					mAdapter = new ReplyAdapter(list, context, et_reply,
							ll_reply, customer, userID);
					actualListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else {
					// With no replies the adapter is removed, clearing rows left from an earlier
					// load.
					actualListView.setAdapter(null);
				}
			}
		});
	}

	// 添加回复
	private void addReply(String reply) {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/reply/addReply");
		// customer must not be null here; onClick only calls this method when a login user was
		// read.
		params.put("userid", customer.getId());
		if (ask != null) {
			params.put("questionid", ask.getId());
		}
		if (questionid > 0) {
			params.put("questionid", questionid);
		}
		params.put("sn", customer.getSn());
		params.put("content", reply);
		if (!isIsreply()) {
			setIsreply(true);
			// Targets the user of the entity ReplyAdapter holds, and resets the flag and hint so
			// the next post goes to the question again.
			params.put("touserid", ReplyAdapter.getEntity().getUserid());
			et_reply.setHint("回复楼主");
		}
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String result = new String(response);
				// The body is compared as plain text; each known code shows its own message, and
				// any other body does nothing.
				if (result.equals("4001")) {
					T.showShort(context, "请先登录喔");
				} else if (result.equals("4008")) {
					T.showShort(context, "回复问题不存在");
				} else if (result.equals("4007")) {
					T.showShort(context, "回复内容不能为空");
				} else if (result.equals("0")) {
					// On success page 1 is reloaded so the new reply appears, then the keyboard is
					// closed and the field cleared.
					initData();
					KeyBoardUtils.closeKeybord(ll_reply, context);
					et_reply.setText("");
					T.showShort(context, "回复成功！");
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already called initData, so the first page is requested twice on a fresh
		// start and again on every return to this screen.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reply:
			// For a logged-in user a push alias is registered first; any exception from it is only
			// printed, so the reply is still sent.
			if (customer != null) {
			try {
				MyApplication.mPushAgent.addAlias("alias:android"
						+ customer.getId(), "alias_type:androidalias");
			} catch (k.e e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
				String reply = et_reply.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces is rejected.
				if (reply.length() > 0) {
					addReply(reply);
				} else {
					T.showShort(context,
							"抱歉！回复内容不能为空！");
				}

			} else {
				Intent intent = new Intent(context, Login.class);
				// Opens the login screen with request code 7 and a slide animation, then shows a
				// message asking the user to log in.
				startActivityForResult(intent, 7);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				T.showShort(context, "亲！登录后才能回复喔！");
			}
			break;

		default:
			break;
		}
	}

}
