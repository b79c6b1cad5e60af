/*
 * Binds a list of Shop items to recycled rows showing a picture, name, address, phone and view
 * count, and opens ShopDetails with the tapped Shop. getView inflates a row only when it gets no
 * convertView and stores the row's ViewHolder in the view's tag. On reuse it takes the holder back
 * from the tag and rebinds every field, so no value from the row's previous item stays on screen.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.ShopDetails;
import com.garnetor.jinwangx.bean.Shop;
import com.garnetor.jinwangx.common.Common;

import java.util.List;

/**
 * 店家列表
 */
public class ShopListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Shop> list;
	private Context mContext;
	private MainActivity ac;

	public ShopListAdapter(Context context, List<Shop> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_shop_list, null);
			holder.ivImg=(ImageView) convertView.findViewById(R.id.itemShopList_ivImg);
			holder.tvShopName=(TextView) convertView.findViewById(R.id.itemShopList_tvShopName);
			holder.tvAddress=(TextView) convertView.findViewById(R.id.itemShopList_tvAddress);
			holder.tvMobile=(TextView) convertView.findViewById(R.id.itemShopList_tvMobile);
			holder.tvSeeNum=(TextView) convertView.findViewById(R.id.itemShopList_tvSeeNum);
			holder.lltItem=(RelativeLayout) convertView.findViewById(R.id.itemShopList_lltItem);
			// The holder is kept in the row's tag so that a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The ImageView's tag is overwritten with this row's picture URL on every bind, before
		// Common.setImageView is called. A reused view therefore carries the URL of the item it
		// now shows.
		holder.ivImg.setTag(list.get(position).getPicUrl());
		Common.setImageView(holder.ivImg, list.get(position).getPicUrl());
		holder.tvAddress.setText("地址："+list.get(position).getAddress());
		holder.tvSeeNum.setText("浏览量："+list.get(position).getClick());
		holder.tvShopName.setText(list.get(position).getShopName());
		holder.tvMobile.setText("电话："+list.get(position).getMobile());
		
		// A new listener is set on every bind so that the captured position matches the row's
		// current item, not the item the row was first built for.
		holder.lltItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ShopDetails.class);
				// Passing the Shop object itself as an extra needs Shop to be Serializable or
				// Parcelable, or this putExtra call does not compile.
				intent.putExtra("shop", list.get(position));
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}
	
	public class ViewHolder {
		public ImageView ivImg;
		public TextView tvShopName,tvAddress,tvMobile,tvSeeNum;
		public RelativeLayout lltItem;
	}

}
