/*
 * Shows a shop's Food items in item_food_list rows with image, name, price, current count and
 * minus and plus buttons. The adapter never changes a Food itself. Each button asks the owning
 * FoodList activity to make the change, calling setItemBuyNum with the row position and the new
 * count.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.FoodList;
import com.garnetor.jinwangx.bean.Food;
import com.garnetor.jinwangx.common.Common;

import java.util.List;

/**
 * 商家菜单：加减数量，由FoodList.setItemBuyNum更新合计
 */
public class FoodListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Food> list;
	private FoodList act;

	public FoodListAdapter(Context context, List<Food> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		// The context must be a FoodList activity, since this cast fails for any other Context.
		act = (FoodList) context;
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
			convertView = mInflater.inflate(R.layout.item_food_list, null);
		}
		// The listeners below are set anew on every bind, so a recycled row acts on its current
		// position and food.
		final Food food = list.get(position);
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.itemFoodList_ivImg);
		ivImg.setTag(food.getImgUrl());
		Common.setImageView(ivImg, food.getImgUrl());
		((TextView) convertView.findViewById(R.id.itemFoodList_tvName)).setText(food.getFoodName());
		((TextView) convertView.findViewById(R.id.itemFoodList_tvPrice)).setText(food.getPrice() + "元");
		((TextView) convertView.findViewById(R.id.itemFoodList_tvNum)).setText(food.getBuyNum() + "");
		((Button) convertView.findViewById(R.id.itemFoodList_btnMinus)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Minus is ignored at zero, so counts never go below 0. With buyNum 2 a tap
				// requests 1; with 0 nothing is sent.
				if (food.getBuyNum() > 0) {
					act.setItemBuyNum(position, food.getBuyNum() - 1);
				}
			}
		});
		((Button) convertView.findViewById(R.id.itemFoodList_btnPlus)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.setItemBuyNum(position, food.getBuyNum() + 1);
			}
		});
		return convertView;
	}
}
