/*
 * Binds ShopComment items to item_shop_comment rows, copying user name, post time and content into
 * three TextViews with no formatting. The list is held by reference, so callers change it and then
 * call notifyDataSetChanged.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.ShopComment;

import java.util.List;

/**
 * 店铺评论列表
 */
public class ShopCommentsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ShopComment> list;

	public ShopCommentsAdapter(Context context, List<ShopComment> list) {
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
		// Row ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when nothing is offered for recycling. The three setText calls
		// then overwrite whatever a reused row showed.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shop_comment, null);
		}
		((TextView) convertView.findViewById(R.id.itemShopComment_tvUserName)).setText(list.get(position).getUserName());
		((TextView) convertView.findViewById(R.id.itemShopComment_tvTime)).setText(list.get(position).getPostTime());
		((TextView) convertView.findViewById(R.id.itemShopComment_tvContent)).setText(list.get(position).getContent());
		return convertView;
	}
}
