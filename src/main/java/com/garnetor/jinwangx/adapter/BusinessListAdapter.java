/*
 * Binds a list of BusinessKind entries to rows showing an image and a name; tapping a row opens
 * ShopList with that kind's id and name. Rows are reused through convertView, and the image tag
 * and click listener are set again on every bind.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.ShopList;
import com.garnetor.jinwangx.bean.BusinessKind;
import com.garnetor.jinwangx.common.Common;

import java.util.List;

/**
 * 业态分类列表：点击打开该分类的店铺列表
 */
public class BusinessListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BusinessKind> list;
	private Context mContext;

	public BusinessListAdapter(Context context, List<BusinessKind> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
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
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_business_kind, null);
		}
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.itemBusinessKind_ivImg);
		// Set on every bind, so a reused row carries the URL of the entry it now shows.
		ivImg.setTag(list.get(position).getImgUrl());
		Common.setImageViewGone(ivImg, list.get(position).getImgUrl());
		((TextView) convertView.findViewById(R.id.itemBusinessKind_tvName)).setText(list.get(position).getName());
		// A new listener per bind captures the current position, so a reused row opens the kind it
		// shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopList.class);
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("name", list.get(position).getName());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
