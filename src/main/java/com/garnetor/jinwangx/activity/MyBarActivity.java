/*
 * Shows the signed-in user's own topic and lets its owner manage the questions posted under it.
 * The topic is fetched first, and its data fills a header inflated for the list. The topic's
 * status then picks one path: a waiting notice, an error notice with the reason, or loading the
 * first page of questions. Pulling up from the bottom appends the next page. A manage mode shows
 * check boxes on the question rows so that ticked questions can be removed in one request, after
 * which the first page is loaded again.
 */
package com.garnetor.jinwangx.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.MyQuestionAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.ProvlemEntity;
import com.garnetor.jinwangx.bean.QuestionEntity;
import com.garnetor.jinwangx.bean.QuestionEntityOne;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.garnetor.jinwangx.widget.MyDialog;
import com.garnetor.jinwangx.widget.MyListView;
import com.garnetor.jinwangx.widget.StatedRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * All three buttons share one OnClickListener, and onClick tells them apart by view id.
 */
public class MyBarActivity extends BaseActivity implements View.OnClickListener {

	private Userinfo customer;
	private TextView ask_name, ask_focus, ask_title;
	TextView tv_mybar;
	private ImageView ask_bg, ask_like,iv_arrow;
	RelativeLayout up_down;
	private boolean islike = false;
	/**
	 * Decides whether the next btn_select click ticks every box or clears them; selectAll sets it
	 * and selectCancel resets it.
	 */
	private boolean isSelected = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<QuestionEntity> listitem;
	private MyListView listview;
	private View topView, bottomView, statusView;
	private MyQuestionAdapter mAdapter;
	private ProvlemEntity ask;
	private QuestionEntityOne entity;
	private Context context;
	ScrollView scrollView;
	LinearLayout selectItem;
	private Button btn_select,btn_delete;
	private CircleImageView ask_img;
	private SharedPreferences sharedPreferences;
	DisplayImageOptions options, useroptions;
	private TextView ask_content;
	TextView status;
	int userID, questionID, focus;
	private ListView actualListView;
	PullToRefreshScrollView refreshScrollView;
	private int mListViewFirstItem = 0;
	/**
	 * Always 0 here; it is written into customer when the topic was rejected or no topic came
	 * back.
	 */
	private int istopic = 0;
	private int mScreenY = 0;
	/**
	 * Rebuilt on each deleteChecked call as comma-joined ids with a trailing comma, and read later
	 * by the dialog callback.
	 */
	private String questionIds = "";
	private StatedRelativeLayout reply;
	private boolean mIsScrollToUp = false;
	PopupWindow popWindow ;
	EditText et_comment;
	CheckBox box; 
	private boolean[] is_choice;
	/**
	 * Static, so MyQuestionAdapter can read it; each new screen starts out of manage mode.
	 */
	public static boolean isManage = false;
	/**
	 * Flipped by each up_down click; while true, the next click expands the content.
	 */
	boolean collapsed = true;
	ProvlemEntity pe ;
	/**
	 * Shared by loadQuestions and page, so pagenow and topicid stay in it between calls; initBar
	 * and deleteQuestions build their own params instead.
	 */
	RequestParams params = HttpUtil.getRequestParams();
	/**
	 * Taken from the first question of the first page; deleteChecked sends no request while it is
	 * still 0.
	 */
	int topicid ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bar);
		// The order matters: initBar reads customer and fills views in its callback, so getUserExtra
		// and initView must run first.
		this.context = this;
		// Every new screen starts with the field cleared, whatever an earlier instance left in it.
		isManage = false;
		// 从Intent中获取用户数据
		getUserExtra();
		// 初始化控件
		initView();
		// 请求我的话题
		initBar();
	}
	private void initView() {
		listview = (MyListView) findViewById(R.id.ask_problem);
		selectItem = (LinearLayout)this.findViewById(R.id.ll_select_item);
		btn_select = (Button)this.findViewById(R.id.btn_select);
		btn_delete = (Button)this.findViewById(R.id.btn_delect);
		btn_select.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		tv_mybar= (TextView)this.findViewById(R.id.tv_mybar);
		tv_mybar.setOnClickListener(this);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ask_scrollView);
		// With PULL_FROM_END, only a pull at the bottom of the scroll view starts a refresh, which
		// loads the next page.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		options = Options.getListOptions();
		useroptions = Options.getUserOptions();
		// These three views are inflated unattached; initBar adds them to the list only after the
		// topic data arrives.
		topView = LayoutInflater.from(context).inflate(R.layout.ask_item_top,null);
		bottomView = LayoutInflater.from(context).inflate(R.layout.bottom_item, null);
		statusView = LayoutInflater.from(context).inflate(R.layout.delect_item, null);

		ask_img = (CircleImageView) topView.findViewById(R.id.askimg);
		ask_name = (TextView) topView.findViewById(R.id.askname);
		ask_focus = (TextView) topView.findViewById(R.id.askfocus);
		ask_title = (TextView) topView.findViewById(R.id.askcount);
		up_down = (RelativeLayout)topView.findViewById(R.id.up_down);
		ask_bg = (ImageView) topView.findViewById(R.id.iv_ask_bg);
		ask_like = (ImageView) topView.findViewById(R.id.asklove);
		ask_like.setVisibility(View.GONE);
		ask_like.setOnClickListener(this);
	}
	private void getUserExtra() {
		// initBar reads customer.getId() at once, so the intent must carry a Userinfo under
		// "user".
		customer = (Userinfo)getIntent().getSerializableExtra("user");
	}
	private void initBar() {
		// A local params object, so the shared field keeps its own pagenow and topicid.
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/topic/myTopic");
		params.put("userid",customer.getId());
		params.put("sn",customer.getSn());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				// A blank body means the user has no topic, and the else branch handles that case.
				if(StringUtils.isNotBlank(result)){
					ask = JSON.parseObject(result, ProvlemEntity.class);
					if (ask != null) {
						String head = null;
						// iv_arrow is looked up here, before initExpandToggle installs the up_down
						// listener that changes its icon.
						iv_arrow = (ImageView) topView.findViewById(R.id.member_discountitem_time_txt);
						ask_content = (TextView) topView.findViewById(R.id.member_discountitem_txt);
						status = (TextView) statusView.findViewById(R.id.struts);
						head = ask.getBgimg();
						String img=  customer.getHeadimg();
						System.out.println(img);
						imageLoader.displayImage(MyTools.getAppendString("http://www.news.example",head), ask_bg,options);
						// A head image value that contains "http" is used as given; any other
						// value, such as a bare file path, gets the site base prepended.
						imageLoader.displayImage(img.indexOf("http") != -1 ? img : MyTools.getAppendString("http://www.news.example",img), ask_img,useroptions);
						ask_name.setText(ask.getTopicuser());
						ask_title.setText(ask.getTitle());
						ask_content.setText(ask.getContent());
						ask_focus.setText(String.valueOf(ask.getFollownum()));
						scrollView = refreshScrollView.getRefreshableView();
						// The order fixes the row positions: topView is 0, statusView is 1,
						// questions start at 2 and the footer is last. The item click handlers and
						// manage methods rely on this.
						listview.addHeaderView(topView);
						listview.addHeaderView(statusView);
						listview.addFooterView(bottomView);
						// Installed only now because its click handler uses ask_content and
						// iv_arrow, which are assigned just above.
						initExpandToggle();
						refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
							@Override
							public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
								// page() only starts an asynchronous post, so the refresh
								// indicator stops before the new page arrives.
								page();
								refreshScrollView.onRefreshComplete();
							}
						});
						// 话题状态 status 0 待审核 1 审核通过 2 审核未通过
						if (ask.getStatus() == 0) {
							status.setText("感谢您对壹今新闻App客户端的支持，您申请的话题，我们工作人员正在审核");
							listview.setAdapter(null);
						} else {
							if (ask.getStatus() == 1) {
								status.setVisibility(View.GONE);
								loadQuestions(ask);
							} else {
								if (ask.getStatus() == 2) {
									// On a rejection the stored login record is rewritten with
									// istopic set to 0.
									customer.setIstopic(istopic);
									updateLoginInfo(JSON.toJSONString(customer));
									StringBuffer sb = new StringBuffer();
									sb.append("抱歉，您申请的话题，没有通过审核\r\n ");
									sb.append(ask.getReason());
									status.setText(sb.toString());
									// Only the reason is coloured black. The prefix is 19
									// characters long, counting \r, \n and the trailing space, so
									// a 4-character reason gets the span 19 to 23.
									changeTextColor("抱歉，您申请的话题，没有通过审核\r\n ".length()
											, status.getText().length(), status);
									listview.setAdapter(null);
								}
							}
						}
					}
				}else{
					customer.setIstopic(istopic);
					updateLoginInfo(JSON.toJSONString(customer));
					T.showShort(context, "您还没有申请话题喔！");
				}
				}
		});
	}
	private void updateLoginInfo(String response) {
		// The customer JSON is parsed back into a JSONObject so that SPUtils stores the object
		// form.
		JSONObject object = JSON.parseObject(response);
		// The record is replaced only when a "loginUser" entry already exists; with no saved
		// login, nothing is written.
		if (SPUtils.contains(context, "loginUser")) {
			SPUtils.remove(context, "loginUser");
			SPUtils.put(context, "loginUser", object);
		}
	}
	public void changeTextColor(int start, int end,TextView text) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text.getText().toString());
		ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
		// The span covers [start, end), and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
		// edge out of the colour.
		spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(spannable);
	}

	private void initExpandToggle() {
		up_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// collapsed true means the content shows 3 lines. A click expands it to 10
				// lines and switches to the up icon; the next click reverses both.
				if(collapsed){
					ask_content.setMaxLines(10);
					iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.up));
					collapsed  = false;
				}else{
					ask_content.setMaxLines(3);
					iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.down));
					collapsed = true;
				}
			}
		});

	}

	private void loadQuestions(final ProvlemEntity ask) {
		String url = MyTools.getRequestURL("/app/questions/findAll");
		// Each call resets the shared params to page 1, and that includes the reload after a
		// delete.
		params.put("pagenow", 1);
		params.put("topicid",ask.getId());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				// entity holds the latest page, and its pageNow is what page() adds one to.
				entity = JSON.parseObject(result, QuestionEntityOne.class);
				listitem = entity.getDatas();
				if (listitem.size() > 0) {
					// listitem is the list handed to the adapter; page() appends to this same list
					// and then calls notifyDataSetChanged.
					mAdapter = new MyQuestionAdapter(listitem,context,ask.getTopicuser());
					listview.setAdapter(mAdapter);
					topicid = listitem.get(0).getTopicid();
					mAdapter.notifyDataSetChanged();
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
									// Position 1 is the status header. With 5 questions, rows 2 to
									// 6 hold them and position 7 (size + 2) is the footer, which
									// shows the no-more toast.
									if (position != 1) {
										if (position == listitem.size() + 2) {
											T.showShort(context, "没有更多的提问了！");
										} else {
											QuestionEntity item = (QuestionEntity) parent.getAdapter().getItem(position);
											overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
										}
									}
								}
							});
				} else {
				    // An empty first page leaves no adapter, so mAdapter stays unset.
				    listview.setAdapter(null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
			}
		});
	}
	private void page() {
		if (entity != null) {
			// With pageNow 2 in the last response, page 3 is requested. Without any response yet,
			// pagenow keeps whatever the shared params hold.
			params.put("pagenow", entity.getPageNow() + 1);
		}
		String url = MyTools.getRequestURL("/app/questions/findAll");
		params.put("topicid", 
				ask.getId());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String result = new String(response);
				entity = JSON.parseObject(result, QuestionEntityOne.class);
				List<QuestionEntity> pageItems = entity.getDatas();
				// A list is created if none exists, so the size check below cannot hit null.
				listitem = (listitem == null) ? new ArrayList<QuestionEntity>()
						: listitem;
				// Rows are appended only when the first page already had questions, which is also
				// the only case in which mAdapter was created.
				if (pageItems.size() > 0 && listitem.size() > 0) {
					listitem.addAll(pageItems);
					mAdapter.notifyDataSetChanged();
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@SuppressWarnings("unused")
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (position != 1) {

								QuestionEntity item = (QuestionEntity) parent.getAdapter().getItem(position);
								overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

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
	/**
	 * 管理
	 */
	private void startManage(){
		selectItem.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
		selectItem.setVisibility(View.VISIBLE);
		tv_mybar.setText("完成操作");
		// Covers the same row range as deleteChecked: it starts past the two headers and skips the
		// footer at count-1.
		for(int i = 2 ; i < listview.getCount();i++){
			if(i !=listview.getCount()-1){
				CheckBox box = (CheckBox)listview.getChildAt(i).findViewById(R.id.cbCheckBox);
				box.setVisibility(View.VISIBLE);
			}
		}
		// The flag is set after the boxes are shown, and onClick uses it to choose saveManage on
		// the next tv_mybar tap.
		isManage = true;
	}
	/**
	 * 管理中保存
	 */
	private void saveManage(){
		// The check state of the boxes is left as it is; only their visibility changes.
		selectItem.setVisibility(View.GONE);
		tv_mybar.setText("管理问吧");
		for(int i = 2 ; i < listview.getCount();i++){
			if(i != listview.getCount()-1){
				CheckBox box = (CheckBox)listview.getChildAt(i).findViewById(R.id.cbCheckBox);
				box.setVisibility(View.GONE);
			}
		}
		isManage = false;
	}
	/**
	 * 全选
	 */
	private void selectAll(){
		for(int i = 2 ; i < listview.getCount();i++){
			if(i != listview.getCount()-1){
				CheckBox box = (CheckBox)listview.getChildAt(i).findViewById(R.id.cbCheckBox);
				box.setChecked(true);
			}
		}
		isSelected = true;
	}
	/**
	 * 全不选
	 */
	private void selectCancel(){
		for(int i = 2 ; i < listview.getCount();i++){
			if(i != listview.getCount()-1){
				CheckBox box = (CheckBox)listview.getChildAt(i).findViewById(R.id.cbCheckBox);
				boolean isCheck = box.isChecked();
				
			}
		}
		// The second pass clears every box in the question rows, which is the same range that
		// selectAll ticks.
		for(int i = 2 ; i < listview.getCount();i++){
			if(i != listview.getCount()-1){
				CheckBox box = (CheckBox)listview.getChildAt(i).findViewById(R.id.cbCheckBox);
				box.setChecked(false);
			}
		}
		isSelected = false;
	}
	/**
	 * 删除问题
	 */
	private void deleteChecked(){
		// 只收集本次勾选的问题
		questionIds = "";
		final List<QuestionEntity> checkedItems = new ArrayList<>();
		// len excludes the footer, and i - 2 maps a row to its adapter item. Row 2 is item 0, and
		// if items with ids 7 and 9 are ticked, questionIds becomes "7,9,".
		int len = listview.getCount()-1;
		for(int i = 2 ; i < len;i++){
			CheckBox box = (CheckBox)listview.getChildAt(i).findViewById(R.id.cbCheckBox);
			if(box.isChecked()){
				questionIds += mAdapter.getItem(i-2).getId()+",";
				checkedItems.add(mAdapter.getItem(i-2));
			}
		}
		// The dialog opens whenever questions exist, even with nothing ticked. In that case
		// questionIds is blank and confirming sends nothing.
		if(listitem != null && listitem.size() > 0){
			MyDialog.showAlertView(context, R.drawable.dialog_icon, "删除", null, "取消", new String[] {"确认" }, 
					new MyDialog.OnAlertViewClickListener() {
				@Override
				public void confirm(String result) {
					// The dialog offers "确认" as its only extra button, so this check matches a
					// confirm tap.
					if(result.equals("确认")){
						// One request deletes every ticked question; the ticked rows leave the list once it succeeds.
						if(StringUtils.isNotBlank(questionIds)&&topicid > 0){
							deleteQuestions(topicid,questionIds,checkedItems);
						}
					}
				}
				@Override
				public void cancel() {
				}
			});
		}else{
			T.showShort(context, "已经没有要删除问题了");
		}

	}

	/**
	 * 删除问题
	 */
	private void deleteQuestions(int topicid, String questionids, final List<QuestionEntity> items) {
		// A fresh params object keeps this request's fields out of the shared paging params.
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/questions/delQuestionsByTopic");
		params.put("topicid", topicid);
		params.put("questionids", questionids);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				T.showShort(context, "删除失败！");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] response) {
				String result = new String(response);
				// A body of exactly "0" marks success. The ticked rows leave the list and the first
				// page is then reloaded through Date.
				if (result.equals("0")) {
					listitem.removeAll(items);
					mAdapter.notifyDataSetChanged();
					// loadQuestions sets a new adapter and click listener and resets the shared
					// pagenow to 1.
					loadQuestions(ask);
					T.showShort(context, "删除成功！");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mybar:
			// The static isManage flag chooses between entering manage mode and leaving it.
			if(!isManage){
				startManage();
			}else{
				saveManage();
			}
			break;
		case R.id.btn_select:
			if(!isSelected){
				selectAll();
			}else{
				selectCancel();
			}
			break;
		case R.id.btn_delect:
			// deleteChecked only collects the ticked rows and opens the dialog; the request is
			// sent after the user confirms.
			deleteChecked();
			break;
		default:
			break;
		}
	}
}
