/*
 * Binds ReplyEntity rows to the reply_item layout and drives one shared pop-up menu for copying,
 * replying to and deleting a reply. getView shows either a topic row or a reply row and wires a
 * reply icon to popAction, which opens the pop-up at the icon's screen position. Each time it
 * opens, showPop rebinds the pop-up's buttons to the tapped row. Choosing reply stores that row in
 * the static entity and prepares the input field. Choosing delete asks for confirmation, posts to
 * the server and removes the row on success.
 */
package com.garnetor.jinwangx.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.ReplyActivity;
import com.garnetor.jinwangx.bean.ReplyEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.DateTools;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.KeyBoardUtils;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.garnetor.jinwangx.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

public class ReplyAdapter extends BaseAdapter {

	private List<ReplyEntity> list;
	private Context context;

	/**
	 * Built once by initPopWindow in the constructor and reused for every row; only its click
	 * listeners change from row to row.
	 */
	private PopupWindow popupWindow;
	private LinearLayout ll_pop_copy, ll_pop_reply, ll_pop_delete;
	private ImageView btn_pop_close;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	LayoutInflater inflater = null;

	EditText mEditText;
	DisplayImageOptions useroptions;
	Userinfo customer;
	/**
	 * Static, so it is shared by every adapter instance; it holds the last row the user chose to
	 * answer, which the reply button in showPop sets.
	 */
	public static ReplyEntity entity;
	/**
	 * Compared with the logged-in user's id to decide whether the delete entry is offered.
	 */
	int topicID;

	LinearLayout layout;

	public ReplyAdapter(List<ReplyEntity> list, Context context, EditText mEditText, LinearLayout layout,
			Userinfo customer, int topicID) {
		this.list = list;
		this.context = context;
		this.mEditText = mEditText;
		this.customer = customer;
		this.topicID = topicID;
		this.layout = layout;

		this.useroptions = Options.getUserOptions();
		inflater = LayoutInflater.from(context);
		// Must run after inflater is assigned, because initPopWindow inflates the pop-up layout
		// with it.
		initPopWindow();
	}

	public static ReplyEntity getEntity() {
		return entity;
	}

	public static void setEntity(ReplyEntity entity) {
		ReplyAdapter.entity = entity;
	}

	public int getCount() {
		// Reads list directly, so the list passed in must be non-null.
		return list.size();
	}

	public ReplyEntity getItem(int position) {
		if (list == null || list.size() == 0)
			return null;
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.reply_item, null);
			mHolder.reply_img = (CircleImageView) convertView.findViewById(R.id.reply_user_img);
			mHolder.reply_name = (TextView) convertView.findViewById(R.id.reply_name);
			mHolder.reply_Date = (TextView) convertView.findViewById(R.id.reply_Date);
			mHolder.reply_comment = (TextView) convertView.findViewById(R.id.reply_comment);
			mHolder.iv_reply = (ImageView) convertView.findViewById(R.id.iv_reply);
			convertView.setTag(mHolder);
		} else
			mHolder = (ViewHolder) convertView.getTag();
		// An istopic of 1 marks the topic's own post: its name comes from topicuser and its text
		// gets the maintopic_pre color, while other rows use replyuser. A positive touserid
		// appends the addressee, so topicuser "A" with touser "B" shows "A 回复 B".
		if (list.get(position).getIstopic() == 1) {
			String img = list.get(position).getHeadimg();
			imageLoader.displayImage(img.indexOf("http") != -1 ? img : MyTools.getAppendString("http://www.portal.example", img), mHolder.reply_img, useroptions);
			mHolder.reply_name.setText(list.get(position).getTopicuser()
					+ ((list.get(position).getTouserid() > 0) ? " 回复 " + list.get(position).getTouser() : ""));
			mHolder.reply_Date.setText(DateTools.getTimeBefore(list.get(position).getAddtime()));
			mHolder.reply_comment.setTextColor(context.getResources().getColor(R.color.maintopic_pre));
			mHolder.reply_comment.setText(list.get(position).getContent());
			// The reply icon is hidden on the current user's own rows and shown when the ids
			// differ or nobody is logged in. A new popAction is made on every bind, so the icon
			// opens the pop-up for this position, not the one a recycled view last showed.
			if (customer != null) {
				if (customer.getId() == list.get(position).getUserid()) {
					mHolder.iv_reply.setVisibility(View.GONE);
				} else {
					mHolder.iv_reply.setVisibility(View.VISIBLE);
					mHolder.iv_reply.setOnClickListener(new popAction(position));
				}
			} else {
				mHolder.iv_reply.setVisibility(View.VISIBLE);
				mHolder.iv_reply.setOnClickListener(new popAction(position));
			}
		} else {
			String img = list.get(position).getHeadimg();
			imageLoader.displayImage(img.indexOf("http") != -1 ? img : MyTools.getAppendString("http://www.portal.example", img), mHolder.reply_img, useroptions);
			mHolder.reply_name.setText(list.get(position).getReplyuser()
					+ ((list.get(position).getTouserid() > 0) ? " 回复 " + list.get(position).getTouser() : ""));
			mHolder.reply_Date.setText(DateTools.getTimeBefore(list.get(position).getAddtime()));
			mHolder.reply_comment.setText(list.get(position).getContent());
			if (customer != null) {
				if (customer.getId() == list.get(position).getUserid()) {
					mHolder.iv_reply.setVisibility(View.GONE);
				} else {
					mHolder.iv_reply.setVisibility(View.VISIBLE);
					mHolder.iv_reply.setOnClickListener(new popAction(position));
				}
			} else {
				mHolder.iv_reply.setVisibility(View.VISIBLE);
				mHolder.iv_reply.setOnClickListener(new popAction(position));
			}
		}

		return convertView;
	}

	static class ViewHolder {
		CircleImageView reply_img;
		TextView reply_name;
		TextView reply_Date;
		TextView reply_comment;
		ImageView iv_reply;
	}

	private void initPopWindow() {
		// 获取自定义布局文件
		View popView = inflater.inflate(R.layout.list_item_pop3, null);

		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 透明背景及弹出动画
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);

		/* 获取xml中的控件 */
		ll_pop_copy = (LinearLayout) popView.findViewById(R.id.ll_pop_favor);
		ll_pop_reply = (LinearLayout) popView.findViewById(R.id.ll_pop_dislike);
		ll_pop_delete = (LinearLayout) popView.findViewById(R.id.ll_pop_speech);
		btn_pop_close = (ImageView) popView.findViewById(R.id.btn_pop_close);
	}

	/**
	 * Click handler for a row's reply icon; it keeps the row position it was bound to.
	 */
	public class popAction implements View.OnClickListener {
		int position;

		public popAction(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int[] location = new int[2];
			// Screen coordinates are used because showAtLocation with NO_GRAVITY places the
			// pop-up's top-left corner at those offsets, here the icon's own top-left corner.
			v.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			showPop(v, x, y, position);
		}
	}

	/**
	 * 设置popWindow的属性方法
	 * 
	 * @param parent
	 * @param x
	 * @param y
	 * @param position
	 */
	public void showPop(View parent, int x, int y, int position) {
		// Focus and outside-touch are set after the window is already showing, so update() is
		// needed to apply them. With outside touch on and a background set, tapping elsewhere
		// closes the pop-up.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		// Delete is offered only when a user is logged in and their id equals topicID.
		if (customer != null) {

			if (customer.getId() == topicID) {
				ll_pop_delete.setVisibility(View.VISIBLE);
			} else {
				ll_pop_delete.setVisibility(View.GONE);
			}
		} else {
			ll_pop_delete.setVisibility(View.GONE);
		}

		// Final so that the listeners below capture this row. Each call replaces the previous
		// listeners, so the buttons always act on the row opened last.
		final ReplyEntity entity = list.get(position);

		popupWindow.isShowing();

		btn_pop_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		ll_pop_copy.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// 得到剪贴板管理器
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies this row's reply text under the label "reply".
				clipboard.setPrimaryClip(ClipData.newPlainText("reply", entity.getContent()));
				T.showShort(context, "已复制到剪贴板");
			}
		});

		ll_pop_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the keyboard, makes the field focusable, clears the reply flag on
				// ReplyActivity, sets the hint to the addressee's name, then dismisses the pop-up
				// and stores the row in the static entity.
				KeyBoardUtils.openKeybord(layout, context);
				mEditText.setFocusable(true);
				ReplyActivity.setIsreply(false);
				if (entity.getIstopic() == 1) {
					mEditText.setHint("回复" + entity.getTopicuser());
				} else {
					mEditText.setHint("回复" + entity.getReplyuser());
				}

				popupWindow.dismiss();
				ReplyAdapter.setEntity(entity);
			}
		});

		ll_pop_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ids are read from the list when delete is tapped, using the position
				// captured when the pop-up was opened.
				final int userId = list.get(position).getUserid();
				final int replyId = list.get(position).getId();

				MyDialog.showAlertView(context, R.drawable.dialog_icon, "删除", null, "取消", new String[] { "确认" },
						new MyDialog.OnAlertViewClickListener() {

							@Override
							public void confirm(String result) {
								// Only the "确认" button deletes. The row leaves the list once the
								// server answers "0".
								if (result.equals("确认")) {
									deleteReply(userId, replyId, entity);
									popupWindow.dismiss();
								}
							}

							@Override
							public void cancel() {
							}
						});

			}
		});

	}

	/**
	 * Posts userid and replyids to /app/reply/delReplys. Only a body of exactly "0" counts as
	 * success: the row is removed and the list refreshed. On failure a toast is shown and the list is left
	 * as it is.
	 */
	private void deleteReply(int userId, int replyId, final ReplyEntity item) {
		RequestParams params = HttpUtil.getRequestParams();
		String url = MyTools.getRequestURL("/app/reply/delReplys");
		params.put("userid", userId);
		params.put("replyids", replyId);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The whole response body is compared as text; any other successful body leaves
				// the row in place and shows no message.
				if (new String(response).equals("0")) {
					// Removes the first element equal to the captured entity, then
					// notifyDataSetChanged redraws the rows.
					list.remove(item);
					notifyDataSetChanged();
					T.showShort(context, "删除成功！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				T.showShort(context, "删除失败！");
			}

		});
	}

}
