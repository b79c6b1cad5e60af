/*
 * Binds Helper articles to item_help_list rows, putting each article's title, post time and
 * content into three TextViews. The list is held by reference and row ids are list positions.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.Helper;

import java.util.List;

/**
 * 帮助中心列表
 */
public class HelpListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Helper> list;

	public HelpListAdapter(Context context, List<Helper> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids stay stable only while the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no view is offered for recycling. Otherwise all three texts
		// are overwritten, so nothing from a previous article remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_help_list, null);
		}
		((TextView) convertView.findViewById(R.id.itemHelpList_tvTitle)).setText(list.get(position).getTitle());
		((TextView) convertView.findViewById(R.id.itemHelpList_tvTime)).setText(list.get(position).getPostTime());
		((TextView) convertView.findViewById(R.id.itemHelpList_tvContent)).setText(list.get(position).getContent());
		return convertView;
	}
}
