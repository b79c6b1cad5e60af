/*
 * Shows one topic passed in as the "ask" intent extra. The header holds the topic's images, title,
 * follower count and collapsible content, above a question list that pages on pull-up; there is
 * also a follow toggle and a reply popup. onCreate reads the extra and builds the header, then
 * reads the stored login, then fetches page 1, and onResume fetches page 1 again. The async
 * handlers share entity (the last page response, whose page number page() increments), listitem
 * (the rows the adapter shows) and customer (whose id and sn sign follow and reply posts). Each
 * server reply is a plain status-code string checked against fixed values.
 */
package com.garnetor.jinwangx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;

public class ProblemDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set from ask.getIsfollow() in initView and flipped only when follow() or cancelFollow() gets
	 * "0"; onClick reads it to choose which of the two requests to send.
	 */
	private boolean islike = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ProvlemEntity ask;
	private QAdapter mAdapter;
	/** listView顶部view **/
	private View topView;
	private ImageView ask_like, ask_bg, iv_arrow;
	private TextView ask_name, ask_focus, ask_title, ask_content;
	private CircleImageView ask_img,  logo;
	private PullToRefreshListView listview;
	private ListView actualListView;
	private QuestionEntityOne entity;
	private List<QuestionEntity> listitem;
	private Context context;
	ProvlemEntity pe;
	DisplayImageOptions options, 
			useroptions;
	private SharedPreferences sharedPreferences;
	private Userinfo customer;
	/**
	 * Scratch value holding the follower count parsed from ask_focus just before it is incremented
	 * or decremented.
	 */
	int focus;
	private StatedRelativeLayout reply;
	PopupWindow popWindow;
	EditText et_comment;
	private File cacheDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_detail);
		setNeedBackGesture(true);
		this.context = this;
		cacheDir = getCacheDir();
		// On API levels above 9 the thread policy is replaced with one that permits every
		// operation, so main-thread disk or network work raises no StrictMode violation.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Order matters: getData() sets ask, sharedPreferences, reply and actualListView, which
		// getUserData() and loadQuestions() then read. Without an "ask" extra, getUserData() and
		// loadQuestions() dereference a null ask.
		getData();
		getUserData();
		loadQuestions();

	}

	RelativeLayout up_down;

	private void getData() {
		// getSerializableExtra yields null when the extra is absent; initView then stops after
		// wiring the like icon, so actualListView, iv_arrow and ask_content stay unset.
		ask = (ProvlemEntity) getIntent().getSerializableExtra("ask");
		initView(ask);
	}

	@SuppressLint("NewApi")
	private void initView(ProvlemEntity ask) {
		sharedPreferences = SPUtils.get(context);
		sharedPreferences.getBoolean("islike", false);
		listview = (PullToRefreshListView) findViewById(R.id.ask_problem);
		logo = (CircleImageView) findViewById(R.id.right_img);
		logo.setVisibility(View.GONE);
		// Only the pull-up gesture is enabled, which reaches onPullUpToRefresh and page(); the
		// pull-down handler below is empty.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		options = Options.getListOptions();
		useroptions = Options.getUserOptions();
		topView = LayoutInflater.from(context).inflate(
				R.layout.ask_item_top, null);
		bottomView = LayoutInflater.from(context).inflate(
				R.layout.bottom_item, null);
		ask_img = (CircleImageView) topView.findViewById(R.id.askimg);
		ask_name = (TextView) topView.findViewById(R.id.askname);
		ask_focus = (TextView) topView.findViewById(R.id.askfocus);
		ask_title = (TextView) topView.findViewById(R.id.askcount);
		up_down = (RelativeLayout) topView.findViewById(R.id.up_down);
		ask_bg = (ImageView) topView.findViewById(R.id.iv_ask_bg);
		
		ask_like = (ImageView) topView.findViewById(R.id.asklove);
		//回复
		
		
		
		reply=(StatedRelativeLayout) findViewById(R.id.reply);
		
		reply.setAlpha(0.9f);
		
		
		reply.setOnClickListener(this);
		ask_like.setVisibility(View.VISIBLE);
		ask_like.setOnClickListener(this);
		if (ask == null) {

		} else {
			// A value of 0 means not followed and gets the love_pressed icon with islike false;
			// any other value shows love_pre with islike true.
			if (ask.getIsfollow() == 0) {
				ask_like.setImageDrawable(getResources().getDrawable(
						R.drawable.love_pressed));
				islike = false;
			} else {
				ask_like.setImageDrawable(getResources().getDrawable(
						R.drawable.love_pre));
				islike = true;
			}
			iv_arrow = (ImageView) topView
					.findViewById(R.id.member_discountitem_time_txt);
			ask_content = (TextView) topView
					.findViewById(R.id.member_discountitem_txt);
			String head = ask.getBgimg();
			String img = ask.getHeadimg();

			// The background path is always joined to the portal base by MyTools.getAppendString;
			// the avatar is used as is when it contains "http" anywhere, otherwise it is joined
			// the same way.
			imageLoader.displayImage(MyTools.getAppendString("http://www.portal.example", head),
					ask_bg, options);
			imageLoader.displayImage(img.indexOf("http") != -1 ? img : MyTools.getAppendString("http://www.portal.example", img),
					ask_img, useroptions);
			ask_name.setText(ask.getTopicuser());
			ask_title.setText(ask.getTitle());
			ask_content.setText(ask.getContent());
			ask_focus.setText(String.valueOf(ask.getFollownum()));
			actualListView = listview.getRefreshableView();
			// Header and footer are added before loadQuestions() calls setAdapter; on older platform
			// versions addHeaderView must precede setAdapter.
			actualListView.addHeaderView(topView);
			actualListView.addFooterView(bottomView);
			initExpandToggle();
			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {

				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// FinishRefresh is started at once, not after page()'s response; page() also
					// calls onRefreshComplete itself, but only when it appends rows.
					page();
					new FinishRefresh(listview).execute();
				}
			});
			}

	}

	/**
	 * Dims or restores the whole activity window: 0.5 while the reply popup is up, 1.0 again from
	 * the popup's dismiss listener.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Builds a new popup and a new et_comment on every call and hides the reply bar; the dismiss
	 * listener below is what brings the bar back and undims the window.
	 */
	private void showReplyPopup() {
		reply.setVisibility(View.GONE);
		View view = getLayoutInflater().inflate(R.layout.popupwindow_comment,
				null);
		et_comment = (EditText) view.findViewById(R.id.et_comment);
Button		btn_sub = (Button) view.findViewById(R.id.btn_comment);
		btn_sub.setOnClickListener(this);

		popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);

		// Focusable plus a non-null background drawable is what lets taps outside the popup
		// dismiss it.
		popWindow.setFocusable(true);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置允许在外点击消失
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f);
		// 设置PopupWindow进入和退出动画
		popWindow.setAnimationStyle(R.style.PopMenuAnimation);
		// 设置PopupWindow显示的位置
		popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so it opens with the popup; because it is a toggle, the result
		// depends on the keyboard being hidden beforehand.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
				reply.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The parameter named reply hides the reply field inside this method. Needs customer and ask
	 * set; onClick checks customer before calling. Uses its own RequestParams, not the shared
	 * paging object.
	 */
	private void addReply(String reply) {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL(getString(R.string.addQuestion));
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		params.put("topicid", ask.getId());
		params.put("content", reply);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				String result = new String(res);
				// The body is a bare status code. "0" reloads page 1 through loadQuestions(). Any
				// unlisted code leaves the popup open and shows nothing.
				if (result.equals("4001")) {
					popWindow.dismiss();
					T.showShort(context, "请先登录喔");
				} else if (result.equals("4008")) {
					popWindow.dismiss();
					T.showShort(context, "回复问题不存在");
				} else if (result.equals("4007")) {
					popWindow.dismiss();
					T.showShort(context, "回复内容不能为空");
				} else if (result.equals("1102")) {
					popWindow.dismiss();
					T.showShort(context, "账号已锁定");
				} else if (result.equals("0")) {
					loadQuestions();
					popWindow.dismiss();
					T.showShort(context, "评论成功！");

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

			}
		});
	}

	/**
	 * Hides the reply bar when the logged-in user's id equals the topic's userid and shows it
	 * otherwise; with no stored login the bar keeps whatever visibility it already has.
	 */
	private void getUserData() {
		String loginUser = sharedPreferences.getString(
				"loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {
			customer = JSON.parseObject(loginUser, Userinfo.class);
			if(ask.getUserid()==customer.getId()){
			reply.setVisibility(View.GONE);
			}else{
			reply.setVisibility(View.VISIBLE);}
		}
	}

	/**
	 * Relies on ask_content and iv_arrow, which initView assigns just before calling this, only
	 * when ask is non-null.
	 */
	private void initExpandToggle() {

		up_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// collapsed true means 3 lines shown; a tap expands to 10 lines and swaps the
				// arrow icon.
				if (collapsed) {
					ask_content.setMaxLines(10);
					iv_arrow.setImageDrawable(getResources().getDrawable(
							R.drawable.up));
					collapsed = false;
				} else {
					ask_content.setMaxLines(3);
					iv_arrow.setImageDrawable(getResources().getDrawable(
							R.drawable.down));
					collapsed = true;
				}

			}
		});
	}

	/**
	 * Starts true, so the first tap on up_down expands the content.
	 */
	boolean collapsed = true;

	/**
	 * Shared by loadQuestions() and page(): loadQuestions() resets "pagenow" to 1, and page()
	 * overwrites it with the next page. "topicid" is put again on every call because the same
	 * object is reused.
	 */
	RequestParams params = HttpUtil.getRequestParams();

	/**
	 * Each success replaces listitem and builds a new adapter, so onResume and a successful reply
	 * both return the list to page 1 and drop pages appended by page(). The response also becomes
	 * entity, which resets page()'s next page number.
	 */
	private void loadQuestions() {
		String url = MyTools.getRequestURL("/app/questions/findAll");
		params.put("pagenow", 1);
		params.put("topicid", ask.getId());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				String result = new String(res);
				entity = JSON.parseObject(result, QuestionEntityOne.class);
				listitem = entity.getDatas();
				// An empty first page still assigns an empty listitem, which makes page() skip
				// appending until a non-empty first page arrives.
				if (listitem.size() > 0) {
					mAdapter = new QAdapter(listitem, context,ask.getTopicuser());
					actualListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					actualListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Position 0 is taken before topView, so topView is at 1 and
									// adapter rows start at 2; hence getItem(position - 2). With 5
									// rows, items sit at 2..6 and bottomView at 7 (listitem.size()
									// + 2).
									if (position == 1) {

									} else if (position == listitem.size() + 2) {
										T.showShort(context, "没有更多的提问了！");
									} else {
										Intent intent = new Intent(context,
												ReplyActivity.class);
										intent.putExtra("ask",
												mAdapter.getItem(position - 2));
										intent.putExtra("userID", ask.getUserid());
										startActivity(intent);
										overridePendingTransition(
												R.anim.slide_in_right,
												R.anim.slide_out_left);
									}

								}
							});
				} else {
					// Clearing the adapter removes the rows from the view; mAdapter keeps any
					// earlier instance.
					actualListView.setAdapter(null);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

			}
		});

	}

	private View bottomView;

	/**
	 * Asks for the page after the last one received: a response with pageNow 1 leads to pagenow 2,
	 * and a response with pageNow 2 leads to 3. Before any response, entity is null and pagenow
	 * keeps the 1 put by loadQuestions.
	 */
	private void page() {
		if (entity != null) {
			params.put("pagenow", entity.getPageNow() + 1);
		}
		String url = MyTools.getRequestURL(getString(R.string.findAll));
		params.put("topicid", ask.getId());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				String result = new String(res);
				// entity is replaced even when the page is empty, so the next pull asks for the
				// page after that empty one.
				entity = JSON.parseObject(result, QuestionEntityOne.class);
				List<QuestionEntity> pageItems = entity.getDatas();
				listitem = listitem == null ? new ArrayList<QuestionEntity>()
						: listitem;
				// Rows are appended only when both the new page and the current list have rows.
				// mAdapter is created only by loadQuestions() after a non-empty first page.
				if (pageItems.size() > 0 && listitem.size() > 0) {
					listitem.addAll(pageItems);
					mAdapter.notifyDataSetChanged();
					// Ends the pull indicator only on this append path; other outcomes rely on the
					// FinishRefresh started in onPullUpToRefresh.
					listview.onRefreshComplete();
					// This listener replaces the one from loadQuestions(), with the same footer branch.
					actualListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									if (position == 1) {

									} else if (position == listitem.size() + 2) {
										T.showShort(context, "没有更多的提问了！");
									} else {
										Intent intent = new Intent(context,
												ReplyActivity.class);
										intent.putExtra("ask",
												mAdapter.getItem(position - 2));
										intent.putExtra("userID", ask.getUserid());
										startActivity(intent);
										overridePendingTransition(
												R.anim.slide_in_right,
												R.anim.slide_out_left);
									}

								}
							});
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

			}
		});
	}

	/** 关注 **/
	private void follow() {
		// This local params hides the shared paging field, so a follow request never changes
		// pagenow.
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/follow/follow");
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		params.put("topicid", ask.getId());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				String result = new String(res);
				if (result.equals("1001")) {
					T.showShort(context, "帐号不存在");
				} else if (result.equals("1201")) {
					T.showShort(context, "您还没登录喔！");
				} else if (result.equals("4002")) {
					T.showShort(context, "关注吧主ID为空");
				} else if (result.equals("0")) {
					islike = true;
					// The new state is stored under "islike" in preferences; initView reads that
					// key but discards the value and takes the state from ask.getIsfollow()
					// instead.
					SPUtils.put(context, "islike", islike);
					ask_like.setImageDrawable(getResources().getDrawable(
							R.drawable.love_pre));
					// The count is derived from the displayed text, e.g. "12" becomes 13. The text
					// must stay an integer, as set from getFollownum() in initView().
					focus = Integer.parseInt(ask_focus.getText().toString());
					focus++;
					ask_focus.setText(String.valueOf(focus));
					T.showShort(context, "关注成功！");

				} else if (result.equals("1202")) {
					T.showShort(context, "帐号已在其他设备登录，请重新登录！");
					// Code 1202 means the session is in use on another device; relogin() logs out
					// and opens the login screen for a result.
					relogin();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				T.showShort(context, "关注请求失败！");
			}
		});
	}

	/** 取消关注 **/
	private void cancelFollow() {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/follow/cancelFollow");
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		params.put("topicid", ask.getId());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				String result = new String(res);
				if (result.equals("4001")) {
					T.showShort(context, "请先登录喔");
				} else if (result.equals("4002")) {
					T.showShort(context, "关注吧主ID为空");
				} else if (result.equals("0")) {
					// Mirrors follow(): "0" clears islike, stores it, swaps the icon back and
					// lowers the displayed count, e.g. "13" becomes 12.
					islike = false;
					SPUtils.put(context, "islike", islike);
					ask_like.setImageDrawable(getResources().getDrawable(
							R.drawable.love_pressed));
					focus = Integer.parseInt(ask_focus.getText().toString());
					focus--;
					ask_focus.setText(String.valueOf(focus));
					T.showShort(context, "已取消关注");

				} else if (result.equals("1202")) {
					T.showShort(context, "帐号已在其他设备登录，请重新登录！");
					relogin();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				T.showShort(context, "关注请求失败！");
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode and data are checked, not requestCode, so any activity returning
		// LOGIN_SUCCESS with data replaces customer, including the Login started by relogin() with
		// code 7.
		if (resultCode == MyConstants.LOGIN_SUCCESS && data != null) {
			customer = JSON.parseObject(data.getStringExtra("data"), Userinfo.class);
			try {
				// Registers the push alias "alias:android" plus the user id under type
				// "androidalias"; any exception is printed and the success toast is still shown.
				MyApplication.mPushAgent.addAlias("alias:android"
						+ customer.getId(),"androidalias");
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

	@Override
	protected void onResume() {
		super.onResume();
		sharedPreferences = SPUtils.get(context);
		String loginUser = sharedPreferences.getString(
				"loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {
			customer = JSON.parseObject(loginUser, Userinfo.class);
		}
		loadQuestions();
	}

	/**
	 * Acts only while MyTools.isLogin reports a session: it logs out using cacheDir, sets
	 * MyApplication.isEsc and opens Login for a result handled in onActivityResult.
	 */
	private void relogin() {
		if (MyTools.isLogin(context)) {
			MyTools.logout(context, cacheDir);
			MyApplication.isEsc = true;
			Intent intent = new Intent(context, Login.class);// 跳转到登录页
			startActivityForResult(intent, 7);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			T.showShort(context, "您还没有登录喔");
		}
	}

	@Override
	public void onClick(View v) {
		// One handler serves the like icon, the reply bar and the popup's submit button, telling
		// them apart by view id.
		switch (v.getId()) {
		case R.id.asklove:
			if (MyTools.isLogin(context)) {
				if (islike) {
					cancelFollow();
				} else {

					follow();
				}
			} else {
				// Login is started without a result here, so onActivityResult does not fire; the
				// customer is picked up from preferences by onResume on return.
				Intent intent = MyTools.getIntent(context, Login.class);// 跳转到登录页
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			break;
		case R.id.reply:
			if (MyTools.isLogin(context)) {
				showReplyPopup();
			} else {
				Intent intent = MyTools.getIntent(context, Login.class);// 跳转到登录页
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			break;
		case R.id.btn_comment:

			// btn_comment exists only in the popup view, so et_comment has been set by showReplyPopup()
			// before this runs.
			String replycontent = et_comment.getText().toString().trim();
			// Trimming means whitespace-only input such as "   " becomes empty and gets the
			// empty-content toast without any request.
			if (customer != null) {
				if (replycontent.length() > 0) {
					addReply(replycontent);
				} else {
					T.showShort(context, "抱歉！提问内容不能为空！");
				}
			} else {
				T.showShort(context, "亲！登录后才能提问喔！");
			}

			break;

		}
	}
}
