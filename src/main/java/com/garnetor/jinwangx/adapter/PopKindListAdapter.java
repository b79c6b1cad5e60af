/*
 * Lists business kinds in a popup for KindsMap, each with an image and a name. Tapping a row hands
 * that BusinessKind to KindsMap.getShop. getView reuses a recycled row and its tagged ViewHolder
 * when one is passed, and inflates a new row only when convertView is null.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.KindsMap;
import com.garnetor.jinwangx.bean.BusinessKind;
import com.garnetor.jinwangx.common.Common;

import java.util.List;

// 商家分类弹框数据适配器
public class PopKindListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BusinessKind> list;
	@SuppressWarnings("unused")
	private Context mContext;
	private KindsMap act;

	public PopKindListAdapter(Context context, List<BusinessKind> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		// The context must be a KindsMap, or this cast throws ClassCastException.
		act = (KindsMap) context;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pop_item_kind, null);
			holder.ivImg = (ImageView) convertView
					.findViewById(R.id.popItemKind_ivImg);
			holder.tvKind = (TextView) convertView
					.findViewById(R.id.popItemKind_tvKind);
			holder.rltItem = (RelativeLayout) convertView
					.findViewById(R.id.popItemKind_rltItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Image, text and click listener are set on every call, reused rows included, so a
		// recycled row never keeps the previous item's data or click target.
		holder.ivImg.setTag(list.get(position).getImgUrl());
		Common.setImageViewGone(holder.ivImg, list.get(position).getImgUrl());
		holder.tvKind.setText(list.get(position).getName());

		holder.rltItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The BusinessKind is read at tap time, from the position given by the latest
				// getView call for this row.
				act.getShop(list.get(position));
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public ImageView ivImg;
		public TextView tvKind;
		public RelativeLayout rltItem;
	}
}
