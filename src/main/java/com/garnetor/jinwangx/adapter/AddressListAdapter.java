package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 地址列表: the places LbsActivity offers, one line each.
 */
public class AddressListAdapter extends ArrayAdapter<String> {
	public AddressListAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
