/*
 * Shows a list of Shop items as rows with a picture, name, intro text, view count and distance
 * from the location held in MainActivity.localLat and localLng. Unlike a recycling adapter,
 * getView ignores convertView and keeps each row it builds in viewArray, keyed by position. Each
 * position's row is therefore inflated and filled on its first request only, and later requests
 * get the same view back unchanged.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.bean.Shop;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 商家列表
 */
public class ShopInfoListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;  
	private List<Shop> list;
	private Context mContext;
	private MainActivity ac;
	/**
	 * Holds each built row by list position. Nothing in this class removes entries, so a row keeps
	 * showing the Shop that was at that position when the row was first built.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();  
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ShopInfoListAdapter(Context context, List<Shop> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Shop getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = viewArray.get(position);
		if (view==null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the layout_ attributes on the item layout's root
			// are not applied.
			view = mInflater.inflate(R.layout.item_shop_info_list, null);
			holder.ivImg=(ImageView) view.findViewById(R.id.itemShopInfoList_ivImg);
			holder.tvShopName=(TextView) view.findViewById(R.id.itemShopInfoList_tvShopName);
			holder.tvContent=(TextView) view.findViewById(R.id.itemShopInfoList_tvContent);
			holder.tvDistance=(TextView) view.findViewById(R.id.itemShopInfoList_tvDistance);
			holder.tvSeeNum=(TextView) view.findViewById(R.id.itemShopInfoList_tvSeeNum);
			holder.lltItem=(RelativeLayout) view.findViewById(R.id.itemShopInfoList_lltItem);
			
			imageLoader.displayImage(list.get(position).getPicUrl(), holder.ivImg,options);
			
			// Intro text rule: a blank style (null, empty or whitespace only) and the literal
			// string "null" both show the placeholder. For example, "null" gives the placeholder,
			// " " gives the placeholder, and "Hotpot" gives "Hotpot".
			if (StringUtils.isNotBlank(list.get(position).getStyle())) {
				holder.tvContent.setText(list.get(position).getStyle());
				if (list.get(position).getStyle().equals("null")) {
					holder.tvContent.setText("暂无介绍！");
				}
			}else{
				holder.tvContent.setText("暂无介绍！");
			}
			
			holder.tvSeeNum.setText(list.get(position).getClick());
			holder.tvShopName.setText(list.get(position).getShopName());
			// Exactly 0.0 for both coordinates is taken as no known location and gives the
			// unknown-distance text. If only one is zero, for example lat 0.0 and lng 104.06, the
			// distance is still computed.
			if (MainActivity.localLat == 0.00 && MainActivity.localLng == 0.00) {
				holder.tvDistance.setText("未知 km");
			}else{
				holder.tvDistance.setText(Common.calDistance(list.get(position).getLatitude(), list.get(position).getLongitude(), MainActivity.localLat,MainActivity.localLng)+" km");
			}
			viewArray.put(position, view);
		}

		// Both branches return the cached entry, so a newly built row is stored first and then
		// handed out.
		return viewArray.get(position);
	}
	
	public class ViewHolder {
		public ImageView ivImg;
		public TextView tvShopName,tvContent,tvSeeNum,tvDistance;
		public RelativeLayout lltItem;
	}

}
