/*
 * Lists the foods of an order, one item_my_order_food_list row each, with an image, name,
 * quantity, unit price and a line total worked out by totalPrice. Rows are recycled through a
 * ViewHolder kept in the row's tag. Each bind loads the image through Common.setImageView and
 * rewrites every text, so nothing carries over from the item a reused row showed before.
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
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.bean.Food;
import com.garnetor.jinwangx.common.Common;

import java.math.BigDecimal;
import java.util.List;

public class MyOrderFoodListAdapter extends BaseAdapter {

	private List<Food> list;

	private LayoutInflater mInflater;

	private MainActivity ac;

	private Context mContext;

	public MyOrderFoodListAdapter(Context context, List<Food> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The list must be non-null, or this throws NullPointerException.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflation and the six lookups happen only for a new row.
			convertView = mInflater.inflate(R.layout.item_my_order_food_list,
					null);
			holder.ivImg = (ImageView) convertView
					.findViewById(R.id.itemMyOrderFoodList_ivImg);
			holder.tvFoodName = (TextView) convertView
					.findViewById(R.id.itemMyOrderFoodList_tvFoodName);
			holder.tvFoodNum = (TextView) convertView
					.findViewById(R.id.itemMyOrderFoodList_tvFoodNum);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.itemMyOrderFoodList_tvPrice);
			holder.tvAllPrice = (TextView) convertView
					.findViewById(R.id.itemMyOrderFoodList_tvAllPrice);
			holder.lltItem = (RelativeLayout) convertView
					.findViewById(R.id.itemMyOrderFoodList_lltItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tagging the ImageView with this row's URL before loading means a recycled row's tag
		// always names the food it now shows.
		holder.ivImg.setTag(list.get(position).getImgUrl());
		Common.setImageView(holder.ivImg,
				list.get(position).getImgUrl());
		holder.tvFoodName.setText(list.get(position).getFoodName());
		// The labels read quantity, unit price in 元, and total price in 元.
		holder.tvFoodNum.setText("数量：" + list.get(position).getBuyNum());
		holder.tvPrice.setText("单价：" + list.get(position).getPrice() + "元");
		// With buyNum 2 and price "12.8", totalPrice gives "25.6", so the row reads 总价：25.6元; a
		// non-numeric price throws while binding.
		holder.tvAllPrice.setText("总价："
				+ totalPrice(list.get(position).getBuyNum(), list.get(position)
						.getPrice()) + "元");
		holder.lltItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	/**
	 * price is a decimal string. Double.parseDouble throws NumberFormatException on non-numeric
	 * text and NullPointerException on null. The product is taken in decimal, so 3 × "3.3" gives
	 * "9.9" and 3 × "2.5" gives "7.5". Whole results keep ".0", so 2 × "4" gives "8.0".
	 */
	private String totalPrice(int num, String price) {
		BigDecimal dPrice = BigDecimal.valueOf(Double.parseDouble(price));
		double total = dPrice.multiply(BigDecimal.valueOf(num)).doubleValue();
		return total + "";
	}

	/**
	 * Holds the six views looked up once per inflated row.
	 */
	public class ViewHolder {
		public ImageView ivImg;
		public TextView tvFoodName;
		public TextView tvFoodNum;
		public TextView tvPrice;
		public TextView tvAllPrice;
		public RelativeLayout lltItem;
	}
}
