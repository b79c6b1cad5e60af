/*
 * Binds a list of Comments to rows of the myreply_item layout for a ListView. The list is held by
 * reference, so a caller that changes it must call notifyDataSetChanged before the view shows the
 * change.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.Comments;

import java.util.List;

/**
 * 评论列表: who, when and what, in the myreply_item row without its title.
 */
public class CommentsListAdapter extends BaseAdapter {
	private List<Comments> list;
	private LayoutInflater inflater;

	public CommentsListAdapter(Context context, List<Comments> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Comments getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when items are inserted or removed above a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.myreply_item, null);
		// The title view is hidden on every bind, not only on inflation, so a recycled row never
		// shows it.
		convertView.findViewById(R.id.reply_title).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.reply_name)).setText(list.get(position).getUserName());
		((TextView) convertView.findViewById(R.id.reply_Date)).setText(list.get(position).getPostTime());
		((TextView) convertView.findViewById(R.id.reply_comment)).setText(list.get(position).getContent());
		return convertView;
	}
}
