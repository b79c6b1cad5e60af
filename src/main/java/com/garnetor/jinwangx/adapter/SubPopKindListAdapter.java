/*
 * Lists BusinessKind entries as rows with an icon and a name. A tapped entry is passed back,
 * through its getShop method, to the SubKindsFragment given at construction. getView follows the
 * ViewHolder pattern: it inflates only when there is no convertView and rebinds the icon, name and
 * click handler on every call.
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
import com.garnetor.jinwangx.activity.SubKindsFragment;
import com.garnetor.jinwangx.bean.BusinessKind;
import com.garnetor.jinwangx.common.Common;

import java.util.List;

/**
 * 二级分类
 */
public class SubPopKindListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<BusinessKind> list;
	private Context mContext;
	/**
	 * Receives row taps. It must be non-null, because each click calls getShop on it.
	 */
	private SubKindsFragment fragment;

	public SubPopKindListAdapter(SubKindsFragment fragment,Context context, List<BusinessKind> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		this.fragment = fragment;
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
		ViewHolder holder = null;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pop_item_kind, null);
			holder.ivImg=(ImageView) convertView.findViewById(R.id.popItemKind_ivImg);
			holder.tvKind=(TextView) convertView.findViewById(R.id.popItemKind_tvKind);
			holder.rltItem=(RelativeLayout) convertView.findViewById(R.id.popItemKind_rltItem);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ivImg.setTag(list.get(position).getImgUrl());
		// The icon URL goes into the tag first and then Common.setImageViewGone handles the view,
		// so a reused row's tag always names the image of its current kind.
		Common.setImageViewGone(holder.ivImg, list.get(position).getImgUrl());
		holder.tvKind.setText(list.get(position).getName());
		// Set again on each call so that a recycled row reports the BusinessKind at its current
		// position, not the one it showed earlier.
		holder.rltItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.getShop(list.get(position));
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
