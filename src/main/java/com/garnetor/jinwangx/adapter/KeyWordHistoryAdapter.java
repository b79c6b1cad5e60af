/*
 * Lists previously searched keywords as item_keyword rows inside the Search activity. On a tap it
 * passes the keyword to that activity's setEditText.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.Search;

import java.util.List;

/**
 * 搜索关键字历史：点击一个关键字即填入搜索框并搜索
 */
public class KeyWordHistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> list;
	private Search act;

	public KeyWordHistoryAdapter(Context context, List<String> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		// The context must be the Search activity, or this cast fails when the adapter is built.
		act = (Search) context;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_keyword, null);
		}
		((TextView) convertView).setText(list.get(position));
		// The listener is replaced on every bind, so a recycled row reports its current keyword.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.setEditText(list.get(position));
			}
		});
		return convertView;
	}
}
