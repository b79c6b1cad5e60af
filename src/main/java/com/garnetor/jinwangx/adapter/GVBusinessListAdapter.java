/*
 * All behaviour comes from BusinessListAdapter; the constructor passes the context and list
 * straight through.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;

import com.garnetor.jinwangx.bean.BusinessKind;

import java.util.List;

/**
 * 开始订餐页的业态分类格子，与列表相同：点击打开该分类的店铺列表
 */
public class GVBusinessListAdapter extends BusinessListAdapter {

	public GVBusinessListAdapter(Context context, List<BusinessKind> list) {
		super(context, list);
	}
}
