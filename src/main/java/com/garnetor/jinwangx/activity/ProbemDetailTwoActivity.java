/*
 * Shows one topic with its replies: it reads the logged-in user from shared preferences, requests
 * the topic by the id in the starting intent, builds the list header from the response, and then
 * loads the first page of replies into a pull-up list. Pulling up fetches the next page and
 * appends it, the heart icon follows or unfollows the topic, and the reply bar opens a popup whose
 * submit posts a reply and reloads page 1. The field ask gates the flow: it stays null until the
 * topic arrives, and loadQuestions() does nothing before then. The params field is shared by
 * loadQuestions() and page(), and entity holds the last page number for paging.
 */
package com.garnetor.jinwangx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.QAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.ProvlemEntity;
import com.garnetor.jinwangx.bean.QuestionEntity;
import com.garnetor.jinwangx.bean.QuestionEntityOne;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.garnetor.jinwangx.widget.StatedRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.proguard.k;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;

/**
 * The activity is its own click listener for the heart icon, the reply bar and the popup's submit
 * button, and onClick dispatches on the view id.
 */
public class ProbemDetailTwoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays null until initView runs inside the topic response, so every use of the list comes
	 * after a topic has loaded.
	 */
	private PullToRefreshListView listview;
	private ListView actualListView;

	private Context context;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;// 问题图片options
	DisplayImageOptions useroptions;// 用户图片options

	private QAdapter mAdapter;

	private TextView ask_content, ask_name, ask_focus, ask_title;
	private ImageView ask_bg, ask_like, iv_arrow;// 信息内容图片
	private CircleImageView ask_img;
	private View topView, bottomView;
	/**
	 * Null for a guest; it is read again from preferences in onResume and replaced after a
	 * successful login result.
	 */
	private Userinfo customer;// 当前用户信息
	int focus;
	private SharedPreferences sharedPreferences;
	private boolean islike = false;

	/**
	 * Set only by loadTopic's success callback; the reply list, the adapter's owner name and the
	 * follow toggle all read it.
	 */
	private ProvlemEntity ask;
	ProvlemEntity pe;

	PopupWindow popWindow;
	private StatedRelativeLayout reply;
	/**
	 * The adapter is built on this same list object, so page() can append to it and call
	 * notifyDataSetChanged to show the new rows.
	 */
	private List<QuestionEntity> listitem;// 评论内容

	/**
	 * The last parsed page of replies; page() asks for its page number plus one.
	 */
	private QuestionEntityOne entity;

	int topicId;

	private int mListViewFirstItem = 0;// 记录ListView第一项的索引
	private int mScreenY = 0;
	private boolean mIsScrollToUp = false;// 用来记录是向上滑动还是向下滑动
	RelativeLayout up_down;
	/**
	 * Starts true to match the three-line content the header shows at first.
	 */
	boolean collapsed = true;

	/**
	 * This shared params object is reused by loadQuestions() and page(), so "pagenow" stays in it
	 * between calls. loadQuestions() resets it to 1, and page() moves it to the next page.
	 */
	RequestParams params = HttpUtil.getRequestParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_detail);
		setNeedBackGesture(true);
		context = this;
		// This must run before getData(), because loadTopic() reads customer (null for a guest).
		getUserData();
		getData();

		// The reply list loads once the topic has arrived (loadTopic), and again in onResume().
		loadQuestions();

	}

	/**
	 * Requires the starting intent to carry extras with an int "id"; Bundle.getInt returns 0 when
	 * the key is absent.
	 */
	private void getData() {
		Bundle extras = getIntent().getExtras();
		topicId = extras.getInt("id");
		loadTopic(topicId);
	}

	@SuppressLint("NewApi")
	private void initView(final int topicId, final ProvlemEntity ask) {
		sharedPreferences.getBoolean("islike", false);
		listview = (PullToRefreshListView) findViewById(R.id.ask_problem);
		// With PULL_FROM_END only the pull-up gesture fires, and that gesture pages, so
		// onPullDownToRefresh can stay empty.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		options = Options.getListOptions();
		useroptions = Options.getUserOptions();

		topView = LayoutInflater.from(context).inflate(R.layout.ask_item_top, null);
		bottomView = LayoutInflater.from(context).inflate(R.layout.bottom_item, null);
		ask_img = (CircleImageView) topView.findViewById(R.id.askimg);
		ask_name = (TextView) topView.findViewById(R.id.askname);
		ask_focus = (TextView) topView.findViewById(R.id.askfocus);
		ask_title = (TextView) topView.findViewById(R.id.askcount);
		up_down = (RelativeLayout) topView.findViewById(R.id.up_down);
		ask_bg = (ImageView) topView.findViewById(R.id.iv_ask_bg);
		ask_like = (ImageView) topView.findViewById(R.id.asklove);

		// 输入回复
		reply = (StatedRelativeLayout) findViewById(R.id.reply);
		reply.setOnClickListener(this);
		reply.setAlpha(0.9f);

		ask_like.setVisibility(View.VISIBLE);
		ask_like.setOnClickListener(this);
		// isfollow 0 shows love_pressed and any other value shows love_pre; follow() and
		// cancelFollow() swap between the same two drawables.
		if (ask.getIsfollow() == 0) {
			ask_like.setImageDrawable(getResources().getDrawable(R.drawable.love_pressed));
		} else {
			ask_like.setImageDrawable(getResources().getDrawable(R.drawable.love_pre));
		}

		iv_arrow = (ImageView) topView.findViewById(R.id.member_discountitem_time_txt);
		ask_content = (TextView) topView.findViewById(R.id.member_discountitem_txt);
		String head = ask.getBgimg();
		String img = ask.getHeadimg();
		// The image paths from the server are relative and are appended to the media host; a full avatar address is kept.
		imageLoader.displayImage(MyTools.getAppendString("http://www.media.example", head), ask_bg, options);
		// An avatar value containing "http" anywhere is used as it is; any other value is treated
		// as a relative path.
		imageLoader.displayImage(img.indexOf("http") != -1 ? img : MyTools.getAppendString("http://www.media.example", img), ask_img, useroptions);
		ask_name.setText(ask.getTopicuser());
		ask_title.setText(ask.getTitle());
		ask_content.setText(ask.getContent());
		// follow() and cancelFollow() parse this text back into an int to change the count, so it
		// must stay a plain integer string.
		ask_focus.setText(String.valueOf(ask.getFollownum()));

		actualListView = listview.getRefreshableView();
		// Header and footer are added before any setAdapter call in loadQuestions(), which older
		// ListView versions require.
		actualListView.addHeaderView(topView);
		actualListView.addFooterView(bottomView);
		initExpandToggle();

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page() only starts an async request; FinishRefresh is run right away on the list
				// without waiting for that response.
				page();
				new FinishRefresh(listview).execute();
			}

		});

	}

	/**
	 * 
	 * @param topicId
	 *            话题ID
	 */
	private void loadTopic(final int topicId) {
		// A new params object is used here instead of the shared field, so the topic request never
		// carries a "pagenow" value.
		String url = MyTools.getRequestURL("/app/topic/topicById");

		RequestParams params = HttpUtil.getRequestParams();
		params.put("topicid", topicId);
		if (customer != null)
			params.put("userid", customer.getId());

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				// This is where ask becomes non-null, which lets the loadQuestions() call just
				// below do its request.
				ask = JSON.parseObject(result, ProvlemEntity.class);
				initView(topicId, ask);
				loadQuestions();

				// The reply bar is hidden when the viewer owns the topic; guests and other users
				// see it.
				if (customer != null && ask.getUserid() == customer.getId()) {
					reply.setVisibility(View.GONE);
				} else {
					reply.setVisibility(View.VISIBLE);
				}

			}

			// Nothing is built on failure, and ask stays null, so later loadQuestions() calls
			// return without a request.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});

	}

	/**
	 * 
	 * @param bgAlpha
	 *            处理popwindow背景
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Dims the whole activity window: 0.5 while the reply popup is open, and 1.0 is restored
		// by the popup's dismiss listener.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 回复按钮，获取输入文本
	 */
	EditText et_comment;

	/**
	 * The reply bar is hidden while the popup shows, and the dismiss listener makes it visible
	 * again; et_comment is replaced on each call and read by the btn_comment case.
	 */
	private void showReplyPopup() {
		reply.setVisibility(View.GONE);
		final View view = getLayoutInflater().inflate(R.layout.popupwindow_comment, null);
		et_comment = (EditText) view.findViewById(R.id.et_comment);
		Button btn_sub = (Button) view.findViewById(R.id.btn_comment);
		btn_sub.setOnClickListener(this);
		popWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		// Focusable lets the popup's EditText take keyboard input; the empty background drawable
		// lets outside touches and the back key dismiss the popup.
		popWindow.setFocusable(true);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f);
		popWindow.setAnimationStyle(R.style.PopMenuAnimation);
		popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the soft keyboard if it is hidden, so typing can start at once.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 恢复背景亮度
				backgroundAlpha(1.0f);
				reply.setVisibility(View.VISIBLE);

			}

		});

	}

	/**
	 * 
	 * @param reply
	 * @param ask
	 */
	private void addReply(String reply, ProvlemEntity ask) {
		// Reads customer.getId(), so it needs a logged-in customer; the btn_comment case checks
		// that before calling. The ask argument is not read; the topic comes from the topicId
		// field.
		RequestParams params = HttpUtil.getRequestParams();

		String url = MyTools.getRequestURL("/app/questions/addQuestion");
		params.put("userid", customer.getId());
		params.put("topicid", topicId);
		params.put("content", reply);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				// The whole response body is compared with each code. Each error code dismisses
				// the popup with its own toast, "0" reloads page 1 first, and any other body
				// leaves the popup open.
				if (result.equals("4001")) {
					popWindow.dismiss();
					T.showShort(context, "请先登录喔");
				} else if (result.equals("4008")) {
					popWindow.dismiss();
					T.showShort(context, "回复问题不存在");
				} else if (result.equals("4007")) {
					popWindow.dismiss();
					T.showShort(context, "回复内容不能为空");
				} else if (result.equals("0")) {
					loadQuestions();
					popWindow.dismiss();
					T.showShort(context, "评论成功！");

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});

	}

	/**
	 * 判断登录状态
	 */
	private void getUserData() {
		// A missing or blank "loginUser" leaves customer as it was, which is null on a first run.
		sharedPreferences = SPUtils.get(context);
		String loginUser = sharedPreferences.getString("loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {
			customer = JSON.parseObject(loginUser, Userinfo.class);
		}
	}

	/**
	 * 
	 * 上下收缩文字
	 */
	private void initExpandToggle() {
		up_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// collapsed true means the content shows 3 lines. A click expands it to 10
				// lines and flips the arrow.
				if (collapsed) {
					ask_content.setMaxLines(10);
					iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.up));
					collapsed = false;
				} else {
					ask_content.setMaxLines(3);
					iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.down));
					collapsed = true;
				}
			}
		});

	}

	/**
	 * Each successful call replaces listitem and builds a new adapter, so rows added by page() are
	 * dropped and the list starts again at page 1.
	 */
	private void loadQuestions() {
		// The list waits for the topic: loadTopic() builds the list view and calls loadQuestions()
		// again.
		if (ask == null)
			return;
		String url = MyTools.getRequestURL("/app/questions/findAll");
		// Resets the shared page number so that the next page() call counts from the page this
		// response returns.
		params.put("pagenow", 1);
		params.put("topicid", topicId);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				entity = JSON.parseObject(result, QuestionEntityOne.class);
				listitem = entity.getDatas();
				// The Handler is bound to the thread running the callback, and binding the list is
				// delayed by 500 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listitem.size() > 0) {
							// The adapter reads ask, which is set by the separate topic request in
							// loadTopic().
							mAdapter = new QAdapter(listitem, context, ask.getTopicuser());
							actualListView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();

							actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// The code treats position 1 as the topic header and rows as
									// starting at 2, so the adapter index is position - 2. With 5
									// rows, positions 2 to 6 open ReplyActivity and position 7,
									// the footer, shows the no-more toast.
									if (position != 1) {
										if (position == listitem.size() + 2) {
											T.showShort(context, "没有更多的提问了！");
											return;
										}
										Intent intent = new Intent(context, ReplyActivity.class);
										intent.putExtra("ask", mAdapter.getItem(position - 2));
										intent.putExtra("userID", ask.getUserid());
										startActivity(intent);
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

									}

								}
							});
						} else {
							// An empty first page clears the adapter, so only the header and
							// footer of the previous layout stay.
							actualListView.setAdapter(null);
						}
					}
				}, 500);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});

	}

	/**
	 * 翻页
	 */
	private void page() {
		// When entity is null, no page has been parsed yet and "pagenow" keeps its earlier value,
		// 1 after loadQuestions(). If entity reports page 2, this requests page 3.
		if (entity != null) {
			params.put("pagenow", entity.getPageNow() + 1);
		}
		String url = MyTools.getRequestURL("/app/questions/findAll");
		params.put("topicid", topicId);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				entity = JSON.parseObject(result, QuestionEntityOne.class);
				List<QuestionEntity> pageItems = entity.getDatas();
				// Rows are appended only when both the new page and the current list have items;
				// an empty page leaves the list as it is.
				listitem = listitem == null ? new ArrayList<QuestionEntity>() : listitem;
				if (pageItems.size() > 0 && listitem.size() > 0) {
					listitem.addAll(pageItems);
					mAdapter.notifyDataSetChanged();
					listview.onRefreshComplete();

					// Registers the same position mapping as loadQuestions(); the handler reads
					// listitem when clicked, so appended rows are covered.
					actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (position != 1) {
								if (position == listitem.size() + 2) {
									T.showShort(context, "没有更多的提问了！");
									return;
								}
								Intent intent = new Intent(context, ReplyActivity.class);
								intent.putExtra("ask", mAdapter.getItem(position - 2));
								intent.putExtra("userID", ask.getUserid());
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

							}

						}
					});
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});

	}

	/**
	 * 关注
	 */
	private void follow() {

		// Reads customer's id and sn, so it must be called only for a logged-in user; onClick
		// checks MyTools.isLogin before calling.
		RequestParams params = HttpUtil.getRequestParams();

		String url = MyTools.getRequestURL("/app/follow/follow");
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		params.put("topicid", topicId);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				if (result.equals("4001")) {
					T.showShort(context, "请先登录喔");
				} else if (result.equals("4002")) {
					T.showShort(context, "关注吧主ID为空");
				} else if (result.equals("0")) {
					// Setting isfollow to 1 makes the next heart click call cancelFollow(). The
					// shown count goes up by one, for example "12" becomes "13".
					ask.setIsfollow(1);
					SPUtils.put(context, "islike", islike);
					ask_like.setImageDrawable(getResources().getDrawable(R.drawable.love_pre));
					focus = Integer.parseInt(ask_focus.getText().toString());
					focus++;
					ask_focus.setText(String.valueOf(focus));
					T.showShort(context, "关注成功！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only a transport or HTTP failure shows this toast; a body with an unrecognized
				// code shows nothing.
				T.showShort(context, "关注请求失败！");
			}
		});

	}

	private void cancelFollow() {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/follow/cancelFollow");
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		params.put("topicid", topicId);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				if (result.equals("4001")) {
					T.showShort(context, "请先登录喔");
				} else if (result.equals("4002")) {
					T.showShort(context, "关注吧主ID为空");
				} else if (result.equals("0")) {
					// Mirrors follow(): isfollow 0 makes the next click follow again, and the
					// count drops by one, for example "13" becomes "12".
					ask.setIsfollow(0);
					SPUtils.put(context, "islike", islike);
					ask_like.setImageDrawable(getResources().getDrawable(R.drawable.love_pressed));
					focus = Integer.parseInt(ask_focus.getText().toString());
					focus--;
					ask_focus.setText(String.valueOf(focus));

					T.showShort(context, "已取消关注");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				T.showShort(context, "关注请求失败！");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a LOGIN_SUCCESS result that carries data replaces customer, parsed from the JSON in
		// the "data" extra.
		if (resultCode == MyConstants.LOGIN_SUCCESS && data != null) {
			customer = JSON.parseObject(data.getStringExtra("data"), Userinfo.class);
			T.showShort(this, "登录成功");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sharedPreferences = SPUtils.get(context);
		String loginUser = sharedPreferences.getString("loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {
			customer = JSON.parseObject(loginUser, Userinfo.class);
		}
		loadQuestions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.asklove:
			if (MyTools.isLogin(context)) {
				// 1 means the user already follows the topic, so the click cancels the follow; any
				// other value follows.
				if (ask.getIsfollow() == 1) {// 已经收藏的
					cancelFollow();
				} else {// 没收藏的
					follow();
				}
			} else {
				startActivity(MyTools.getIntent(context, Login.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			break;
		case R.id.reply:
			if (MyTools.isLogin(context)) {
				try {
					// Registers a push alias built from the user id before opening the popup;
					// every exception is printed and ignored, so the popup still opens.
					MyApplication.mPushAgent.addAlias("alias:android" + customer.getId(), "alias_type:androidalias");
				} catch (k.e e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				showReplyPopup();
			} else {
				startActivity(MyTools.getIntent(context, Login.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

			break;
		case R.id.btn_comment:
			// 在登录状态下才能回复问题
			String replycontent = et_comment.getText().toString().trim();
			if (customer != null) {
				if (replycontent.length() > 0) {
					addReply(replycontent, ask);
				} else {
					T.showShort(context, "抱歉！提问内容不能为空！");
				}
			} else {
				T.showShort(context, "亲！登录后才能提问喔！");
			}
			break;

		default:
			break;
		}
	}
}
