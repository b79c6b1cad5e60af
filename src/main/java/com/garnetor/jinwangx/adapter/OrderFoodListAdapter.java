/*
 * Lists the chosen dishes, showing each dish's name, unit price, quantity and line total, with
 * rows shaded alternately. getView inflates a fresh row on every call. It gets the line total from
 * getPrice, using the Food's price text and buy count.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.bean.Food;

import java.math.BigDecimal;
import java.util.List;

// 已选菜品数据适配器
public class OrderFoodListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Food> list;
	private Context mContext;
	@SuppressWarnings("unused")
	private MainActivity ac;

	public OrderFoodListAdapter(Context context, List<Food> list) {
		this.mInflater = LayoutInflater.from(context);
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
		// A new row is inflated each time and the convertView argument is not reused, so the
		// holder set as its tag is never read back here.
		final ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.item_order_food_list, null);
		holder.tvName = (TextView) convertView
				.findViewById(R.id.itemOrderFoodList_tvName);
		holder.tvUnitPrice = (TextView) convertView
				.findViewById(R.id.itemOrderFoodList_tvUnitPrice);
		holder.tvNum = (TextView) convertView
				.findViewById(R.id.itemOrderFoodList_tvNum);
		holder.tvPrice = (TextView) convertView
				.findViewById(R.id.itemOrderFoodList_tvPrice);
		holder.lltItem = (LinearLayout) convertView
				.findViewById(R.id.itemOrderFoodList_lltItem);
		convertView.setTag(holder);

		holder.tvName.setText(list.get(position).getFoodName());
		holder.tvUnitPrice.setText(list.get(position).getPrice());
		// Appending an empty string turns the count into text; setText given a bare int would
		// treat it as a string resource id.
		holder.tvNum.setText(list.get(position).getBuyNum() + "");
		holder.tvPrice.setText(getPrice(list.get(position).getBuyNum(), list
				.get(position).getPrice()));

		// Even positions get light grey and odd ones dark grey; for example, rows 0, 1 and 2 are
		// light, dark and light.
		if (position % 2 == 0) {
			holder.lltItem.setBackgroundResource(R.color.main_grey_light);
		} else {
			holder.lltItem.setBackgroundResource(R.color.main_grey_dark);
		}

		return convertView;
	}

	// 计算某种商品的总价格
	private String getPrice(int num, String price) {
		// price must parse as a number, or Double.parseDouble throws NumberFormatException.
		// BigDecimal does the multiply: "12.5" with num 3 gives 37.5, which comes back as a double
		// and is returned as "37.5".
		double total = Double.parseDouble(price);
		total = BigDecimal.valueOf(total).multiply(BigDecimal.valueOf(num)).doubleValue();
		return total + "";
	}

	public class ViewHolder {
		public TextView tvName;
		public TextView tvUnitPrice;
		public TextView tvNum;
		public TextView tvPrice;
		public LinearLayout lltItem;
	}
}
