/*
 * Binds a list of QuestionEntity rows to the ask_item layout for an AdapterView. getView inflates
 * a row once, caches its child views in a ViewHolder stored as the view's tag, then fills in the
 * asker's avatar, name, relative time, text and reply count. When a row carries a reply, a second
 * block is shown that names the replier with the adapter-wide name given to the constructor;
 * otherwise that block is hidden.
 */
package com.garnetor.jinwangx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.QuestionEntity;
import com.garnetor.jinwangx.util.DateTools;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QAdapter extends BaseAdapter {

	private List<QuestionEntity> list;
	private Context context;

	/**
	 * Shown as the replier's name on every row that has a reply; it is not read from the row
	 * itself.
	 */
	private String name;

	private boolean islike = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	LayoutInflater inflater = null;

	DisplayImageOptions useroptions;

	public QAdapter(List<QuestionEntity> list, Context context, String name) {
		this.list = list;
		this.context = context;
		this.name = name;
		this.useroptions = Options.getUserOptions();
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// Reads list directly, so the list passed to the constructor must be non-null.
		return list.size();
	}

	public QuestionEntity getItem(int position) {
		if (list == null || list.size() == 0)
			return null;
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A recycled row already holds its ViewHolder as its tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ask_item, null);

			mHolder.ask_img = (CircleImageView) convertView.findViewById(R.id.ask_user_img);
			mHolder.ask_name = (TextView) convertView.findViewById(R.id.askname);
			mHolder.ask_time = (TextView) convertView.findViewById(R.id.askfocus);
			mHolder.ask_content = (TextView) convertView.findViewById(R.id.ask_comment);
			mHolder.ask_type = (TextView) convertView.findViewById(R.id.asktype);

			mHolder.line = (LinearLayout) convertView.findViewById(R.id.ask_line);
			mHolder.user_name = (TextView) convertView.findViewById(R.id.ask_user_name);
			mHolder.user_time = (TextView) convertView.findViewById(R.id.ask_user_focus);
			mHolder.user_content = (TextView) convertView.findViewById(R.id.ask_user_comment);
			mHolder.bottom_comment = (LinearLayout) convertView.findViewById(R.id.bottom_comment);

			convertView.setTag(mHolder);
		} else
			mHolder = (ViewHolder) convertView.getTag();
		String img = list.get(position).getHeadimg();
		// A stored head image path is joined to the site base before loading; a full address is kept.
		imageLoader.displayImage(img.indexOf("http") != -1 ? img : MyTools.getAppendString("http://www.portal.example", img), mHolder.ask_img, useroptions);
		mHolder.ask_name.setText(list.get(position).getUsername());
		mHolder.ask_content.setText(list.get(position).getContent());
		mHolder.ask_time.setText(DateTools.getTimeBefore(list.get(position).getAddtime()));
		// The type slot shows the row's reply count as text; for example, 3 replies shows "3".
		mHolder.ask_type.setText(String.valueOf(list.get(position).getReplynum()));

		mHolder.line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// A replyid of 0 means there is no reply, so both the divider and the reply block are
		// hidden. Each branch sets visibility explicitly because a recycled row keeps whatever
		// state its previous position left.
		if (list.get(position).getReplyid() != 0) {
			mHolder.line.setVisibility(View.VISIBLE);
			mHolder.bottom_comment.setVisibility(View.VISIBLE);

			mHolder.user_name.setText(name);
			mHolder.user_time.setText(DateTools.getTimeBefore(list.get(position).getReplydate()));
			mHolder.user_content.setText(list.get(position).getReplycontent());
		} else {
			mHolder.bottom_comment.setVisibility(View.GONE);
			mHolder.line.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so that rebinding avoids repeated lookups.
	 */
	static class ViewHolder {
		CircleImageView ask_img;
		TextView ask_name;
		TextView ask_time;
		TextView ask_content;
		TextView ask_type;
		LinearLayout line;
		TextView user_name;
		TextView user_time;
		TextView user_content;
		LinearLayout reply;
		LinearLayout bottom_comment;
	}
}
