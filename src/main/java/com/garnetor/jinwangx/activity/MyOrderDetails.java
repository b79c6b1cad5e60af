/*
 * Shows the food items of one order in a ListView. The items arrive in the launching intent as a
 * serialized "listFood" extra. When the list is missing or empty, a no-data message appears
 * instead, and tapping it rechecks the list. onCreate reads the extra before building the views,
 * and createList then chooses between the list and the message.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.MyOrderFoodListAdapter;
import com.garnetor.jinwangx.bean.Food;
import com.umeng.message.PushAgent;

import java.util.List;

/**
 * 我的订单详情页面
 */
public class MyOrderDetails extends Activity {
	private TextView tvTitle;
	private LinearLayout btnBack;// 返回
	private ListView lvFood;
	private TextView tvNoData;
	private List<Food> listFood;
	private MyOrderFoodListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_details);
		PushAgent.getInstance(this).onAppStart();
		// initData must run before createList, which reads listFood. initView must also run first,
		// because createList uses the views it finds.
		initData();
		initTitleBar();
		initView();
		createList();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The cast is unchecked. A missing extra gives null, which createList treats the same as
		// an empty list.
		listFood = (List<Food>) getIntent().getSerializableExtra("listFood");
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("我的订单详情");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		lvFood = (ListView) findViewById(R.id.myOrderDetails_lvFood);
		tvNoData = (TextView) findViewById(R.id.myOrderDetails_tvNoData);
		// Tapping the no-data message routes through viewClick to createList.
		tvNoData.setOnClickListener(viewClick);
	}

	/**
	 * 显示列表
	 */
	private void createList() {
		if (listFood != null && listFood.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvFood.setVisibility(View.VISIBLE);
			adapter = new MyOrderFoodListAdapter(MyOrderDetails.this, listFood);
			lvFood.setAdapter(adapter);
		} else {
			noData();
		}
	}

	/**
	 * 提示无法获取数据
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvFood.setVisibility(View.GONE);
	}

	/**
	 * 监听器
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.myOrderDetails_tvNoData:
				// This rechecks the listFood read in onCreate; nothing is loaded again here.
				createList();
				break;
			default:
				break;
			}
		}
	};

}
