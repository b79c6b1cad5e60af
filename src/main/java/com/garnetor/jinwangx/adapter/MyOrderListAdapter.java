/*
 * Shows a user's orders, one item_my_order_list row each, with shop, order number, total price,
 * booking and submission times, and a payment state that decides whether a cancel button is
 * visible. The constructor casts its context to MyOrderList; cancel taps pass the order number to
 * that activity's chargebacks. Tapping a row starts MyOrderDetails with the order's goods list as
 * the Serializable extra "listFood". getView inflates a new row on every call and does not reuse
 * convertView.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.MyOrderDetails;
import com.garnetor.jinwangx.activity.MyOrderList;
import com.garnetor.jinwangx.bean.Order;
import com.garnetor.jinwangx.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {

	private List<Order> list;

	private LayoutInflater mInflater;

	private Context mContext;

	public MyOrderListAdapter(Context context, List<Order> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		// Throws ClassCastException unless the context is a MyOrderList, so the adapter can only
		// be created from that activity.
		act = (MyOrderList) context;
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
		// A new row and holder are made on every call, so the tag set below is not read back in
		// this class.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.item_my_order_list, null);
		holder.tvShopName = (TextView) convertView
				.findViewById(R.id.itemMyOrderList_tvShopName);
		holder.tvOrderNum = (TextView) convertView
				.findViewById(R.id.itemMyOrderList_tvOrderNum);
		holder.tvTotalPrice = (TextView) convertView
				.findViewById(R.id.itemMyOrderList_tvTotalPrice);
		holder.lltItem = (LinearLayout) convertView
				.findViewById(R.id.itemMyOrderList_lltItem);
		holder.tvOrderTime = (TextView) convertView
				.findViewById(R.id.itemMyOrderList_tvOrderTime);
		holder.tvPostTime = (TextView) convertView
				.findViewById(R.id.itemMyOrderList_tvPostTime);
		holder.tvState = (TextView) convertView
				.findViewById(R.id.itemMyOrderList_tvState);
		holder.btnCancel = (Button) convertView
				.findViewById(R.id.itemMyOrderList_btnCancel);
		convertView.setTag(holder);
		holder.tvShopName.setText("店名：" + list.get(position).getShopName());
		holder.tvOrderNum.setText("订单号：" + list.get(position).getOrderNum());
		holder.tvTotalPrice.setText("总价：" + list.get(position).getTotalPrice()
				+ "元");
		// Both times are shown through getTime, so each must hold digits that parse as a long.
		holder.tvOrderTime.setText("预约时间："
				+ getTime(list.get(position).getOrderTime()));
		holder.tvPostTime.setText("订单提交时间："
				+ getTime(list.get(position).getPostTime()));
		// Pay states 0 (ordered, unpaid) and 1 (paid, not shipped) show the cancel button; 2
		// (shipped, not signed for) and 3 (complete) hide it. Any other value leaves the state
		// text and button as the freshly inflated layout has them.
		if (list.get(position).getPayState() == 0) {
			holder.tvState.setText("订单状态：下单成功但没有付款");
			holder.btnCancel.setVisibility(View.VISIBLE);
		} else if (list.get(position).getPayState() == 1) {
			holder.tvState.setText("订单状态：已经付款但商家没发货");
			holder.btnCancel.setVisibility(View.VISIBLE);
		} else if (list.get(position).getPayState() == 2) {
			holder.tvState.setText("订单状态：商家已经发货但没签收");
			holder.btnCancel.setVisibility(View.GONE);
		} else if (list.get(position).getPayState() == 3) {
			holder.tvState.setText("订单状态：交易完成");
			holder.btnCancel.setVisibility(View.GONE);
		}
		holder.lltItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, MyOrderDetails.class);
				// The goods list is cast to Serializable, which throws ClassCastException if its
				// list type does not implement it.
				i.putExtra("listFood", (Serializable) list.get(position)
						.getGoodsList());
				mContext.startActivity(i);
			}
		});
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final position captured here picks the order whose number is sent.
				act.chargebacks(list.get(position).getOrderNum());
			}
		});
		return convertView;
	}

	/**
	 * Formats a timestamp string (only its digits are used) as a readable date.
	 */
	private String getTime(String time) {
		// An empty result makes Long.parseLong throw NumberFormatException.
		time = StringUtil.screeningDigital(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		// The digits are taken as milliseconds since the epoch and formatted in the device's
		// default time zone.
		Date curDate = new Date(Long.parseLong(time));
		return formatter.format(curDate);
	}

	/**
	 * Set only in the constructor; receives cancel requests.
	 */
	private MyOrderList act;

	public class ViewHolder {
		public TextView tvShopName;
		public TextView tvOrderNum;
		public TextView tvTotalPrice;
		public LinearLayout lltItem;
		public TextView tvOrderTime;
		public TextView tvPostTime;
		public TextView tvState;
		public Button btnCancel;
	}
}
