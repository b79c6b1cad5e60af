/*
 * Shows the signed-in user's orders in a pull-to-refresh list and lets the user request a refund
 * for an order. getMyOrder shows a progress dialog and submits a worker task. That task fetches
 * one page, parses its JSON into Order and Food objects and posts them to handler, which appends
 * them to listOrder and then builds or refreshes the adapter in createList. page and totalPage are
 * shared between the worker and the UI callbacks. onRefresh resets page to 1 and clears the list,
 * while onLoadMore advances page only while it is below totalPage. A successful refund goes
 * through the same reset-and-reload path.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.MyOrderListAdapter;
import com.garnetor.jinwangx.bean.Food;
import com.garnetor.jinwangx.bean.Order;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.widget.RefreshListView;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's orders page by page. Requests run on TaskUtil worker threads, and results come
 * back to the UI thread through handler (order list) and chargebacksHandler (refund) as message codes 110,
 * 120 and 101.
 */
public class MyOrderList extends Activity  implements RefreshListView.IRefreshListViewListener{
	private LinearLayout btnBack;
	private TextView tvTitle;
	private RefreshListView lvOrder;
	private MyOrderListAdapter adapter;
	private TextView tvNoData;
	/**
	 * page is the 1-based page last requested. totalPage is written from TotalPageCount by each
	 * parsed response and read by onLoadMore to stop paging; it stays 0 until a response has been
	 * parsed.
	 */
	private int page,totalPage;
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * mHandler only delays the refresh and load-more callbacks; request results go through handler
	 * and chargebacksHandler instead.
	 */
	private Handler mHandler;
	/**
	 * Holds every page loaded since the last reset, in load order; the adapter is constructed with
	 * this list object.
	 */
	private List<Order> listOrder=new ArrayList<Order>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_order_list);
		PushAgent.getInstance(this).onAppStart();
		// initData must run before getMyOrder so page is 1, and initView must run before it
		// because it creates the progressDialog that getMyOrder shows.
		initData();
		initTitleBar();
		initView();
		getMyOrder();
	}

	//初始化数据
	private void initData(){
		page=1;
		mHandler = new Handler();
	}
	
	// 初始化标题栏
	private void initTitleBar() {
		this.btnBack = (LinearLayout) this.findViewById(R.id.titleBar_btnBack);
		this.btnBack.setOnClickListener(viewClick);
		this.tvTitle = (TextView) this.findViewById(R.id.titleBar_tvTitle);
		this.tvTitle.setText("我的订单");
	}

	// 初始化组件
	private void initView() {
		lvOrder = (RefreshListView) findViewById(R.id.myOrderList_lvOrder);
		lvOrder.setPullLoadEnable(true);
		lvOrder.setPullRefreshEnable(true);
		lvOrder.setRefreshListViewListener(this);
		tvNoData = (TextView) findViewById(R.id.myOrderList_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		// One dialog is reused for every request, and the result handlers dismiss it. Because it
		// is cancelable, the user can close it while the worker is still running.
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
	}
	
	//获取订单
	private void getMyOrder(){
		progressDialog.show();
		TaskUtil.submit(new getMyOrderThread());
	}
	
	/**
	 * Reads the page field when it runs, not when it is submitted, so a page change made before it
	 * starts is picked up.
	 */
	class getMyOrderThread implements Runnable{
		@Override
		public void run() {
			getMyOrderList(page);
		}
	}
	
	//获取我的订单
	private void getMyOrderList(int page){
		// Runs on a worker thread. handler appends its orders to listOrder rather than replacing it,
		// so a full reload must set page to 1 and clear the list first, as onRefresh and chargebacksHandler do.
		String response=reqBakColation.readContentFromGet(ApiUtil.formatUrl(MyOrderList.this, R.string.get_my_order, page,Common.USER.getId(),Common.USER.getRePassword()),MyOrderList.this);
		// A null or empty response or a JSONException sends 120.
		if(response!=null&&!response.equalsIgnoreCase("")){
			try {
				JSONObject jsonObject = new JSONObject(response);
				// totalPage is stored before the rows are parsed, so a JSONException later in the
				// page still leaves it updated even though 120 is sent.
				totalPage=jsonObject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonObject.getJSONArray("TableList");
				List<Order> orders = new ArrayList<Order>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Order order=new Order();
					order.setTradeNO(jsonArray.getJSONObject(i).getString("Trade_no"));
					order.setPayMethod(jsonArray.getJSONObject(i).getInt("Paymethod"));
					order.setWl(jsonArray.getJSONObject(i).getInt("Wl"));
					order.setPayState(jsonArray.getJSONObject(i).getInt("Paystate"));
					order.setIsFrom(jsonArray.getJSONObject(i).getInt("Isfrom"));
					order.setShopName(jsonArray.getJSONObject(i).getString("Shopname"));
					order.setId(jsonArray.getJSONObject(i).getString("id"));
					order.setEnterUserId(jsonArray.getJSONObject(i).getString("EnterUserId"));
					order.setCustmerName(jsonArray.getJSONObject(i).getString("CustmerName"));
					order.setMobile(jsonArray.getJSONObject(i).getString("Mobile"));
					order.setAddress(jsonArray.getJSONObject(i).getString("Address"));
					order.setOrderTime(jsonArray.getJSONObject(i).getString("OrderTime"));
					order.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					order.setState(jsonArray.getJSONObject(i).getString("State"));
					order.setTableId(jsonArray.getJSONObject(i).getString("TableId"));
					order.setOrderPrice(jsonArray.getJSONObject(i).getString("OrderPrice"));
					order.setFoodListIds(jsonArray.getJSONObject(i).getString("FoodListIds"));
					order.setTotalPrice(jsonArray.getJSONObject(i).getString("TotalPrice"));
					order.setModifyTime(jsonArray.getJSONObject(i).getString("ModifyTime"));
					order.setOrderNum(jsonArray.getJSONObject(i).getString("OrderNum"));
					order.setPeopleNum(jsonArray.getJSONObject(i).getString("PeopleNUM"));
					order.setShopId(jsonArray.getJSONObject(i).getString("ShopId"));
					order.setOrderUserId(jsonArray.getJSONObject(i).getString("OrderUserId"));
					JSONArray goodArray=jsonArray.getJSONObject(i).getJSONArray("Goodslist");
					List<Food> goodsList=new ArrayList<Food>();
					for (int j = 0; j < goodArray.length(); j++) {
						Food food=new Food();
						food.setFoodName(goodArray.getJSONObject(j).getString("Foodname"));
						food.setImgUrl(goodArray.getJSONObject(j).getString("Foodpic"));
						food.setPrice(goodArray.getJSONObject(j).getString("Price"));
						food.setPayState(goodArray.getJSONObject(j).getInt("Paystate"));
						// The boolean IsTaoChan is stored as 1 for true and 0 for false.
						food.setIsPackage(goodArray.getJSONObject(j).getBoolean("IsTaoChan")?1:0);
						food.setBuyNum(goodArray.getJSONObject(j).getInt("FoodNUM"));
						food.setShopId(goodArray.getJSONObject(j).getString("ShopId"));
						food.setFoodId(goodArray.getJSONObject(j).getInt("id"));
						goodsList.add(food);
					}
					order.setGoodsList(goodsList);
					orders.add(order);
				}
				// The whole page travels in one message, so the UI thread appends it in one step;
				// a single missing key anywhere in the page sends 120 instead, and no row from
				// that page is added.
				Message m = handler.obtainMessage(110, orders);
				handler.sendMessage(m);
			} catch (JSONException e) {
				handler.sendEmptyMessage(120);
				e.printStackTrace();
			}
		}else{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	//申请退款
	public void chargebacks(String orderNum){
		// The dialog stays up until chargebacksHandler handles the result.
		progressDialog.show();
		TaskUtil.submit(new ChargebacksThread(orderNum));
	}
	
	class ChargebacksThread implements Runnable{
		String orderNum;
		public ChargebacksThread(String orderNum){
			this.orderNum=orderNum;
		}
		@Override
		public void run() {
			getChargebacks(orderNum);
		}
	}
	
	//异步获取退款
	private void getChargebacks(String orderNum){
		// The refund request identifies the user by user name, while the order list uses the user
		// id; both send getRePassword.
		String response=reqBakColation.readContentFromGet(ApiUtil.formatUrl(MyOrderList.this, R.string.get_chargebacks,orderNum,Common.USER.getUserName(),Common.USER.getRePassword()),MyOrderList.this);
		if(response!=null&&!response.equalsIgnoreCase("")){
			try {
				JSONObject jsonObject = new JSONObject(response);
				// ErrCode 0 posts 110 with the server's Msg, and any other code posts 120 with
				// Msg; a missing or unparsable body posts 101.
				int state=jsonObject.getInt("ErrCode");
				String msg=jsonObject.getString("Msg");
				if(state==0){
					Message m = chargebacksHandler.obtainMessage(110, msg);
					chargebacksHandler.sendMessage(m);
				}else{
					Message m = chargebacksHandler.obtainMessage(120, msg);
					chargebacksHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				chargebacksHandler.sendEmptyMessage(101);
				e.printStackTrace();
			}
		}else{
			Message m = chargebacksHandler.obtainMessage(101);
			chargebacksHandler.sendMessage(m);
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 110 appends the page and redraws, and 120 shows the load-error text. Whatever the
			// code, both list indicators are stopped and the dialog is dismissed.
			if (110 == msg.what) {
				listOrder.addAll((List<Order>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			lvOrder.stopRefresh();
			lvOrder.stopLoadMore();
			progressDialog.dismiss();
		}
	};
	
	Handler chargebacksHandler= new Handler() {
		public void handleMessage(android.os.Message msg) {
			// On success the list is reloaded from page 1. The dialog is not dismissed here
			// because getMyOrder shows it again and handler dismisses it after the reload.
			if (110 == msg.what) {
				UIUtil.toastShow(MyOrderList.this, msg.obj.toString());
				page=1;
				// The list is cleared and the adapter notified before the reload, so the old rows
				// are not drawn while the request runs.
				listOrder.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getMyOrder();
			} else if (120 == msg.what) {
				UIUtil.toastShow(MyOrderList.this, msg.obj.toString());
				progressDialog.dismiss();
			}else if (101 == msg.what) {
				UIUtil.toastShow(MyOrderList.this, "请求参数失败");
				progressDialog.dismiss();
			}
		}
	};
	
	//填充列表 
	private void createList(){
		// An empty list after a successful load shows the no-data text instead of the list.
		if(listOrder!=null&&listOrder.size()>0){
			tvNoData.setVisibility(View.GONE);
			lvOrder.setVisibility(View.VISIBLE);
			// For page 2 and later the existing adapter only refreshes. Page 1 builds a new
			// adapter and updates the refresh time. Example: with totalPage 3, load-more moves
			// page from 1 to 2, and the new rows are appended and notified.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new MyOrderListAdapter(MyOrderList.this, listOrder);
				lvOrder.setAdapter(adapter);
				onLoad();
			}
		}else{
			noData();
		}
	}
	
	// 初始化更新日期
	private void onLoad() {
		// The refresh time is updated only on page-1 loads, through createList.
		lvOrder.setRefreshTime(Common.getTimeString());
	}
	
	//无数据
	private void noData(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data2);
		lvOrder.setVisibility(View.GONE);
	}

	//加载错误
	private void dataLoadErr(){
		// Uses the same views as noData but shows the error text. Tapping that text retries
		// through viewClick.
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvOrder.setVisibility(View.GONE);
	}	
	
	@Override
	public void onRefresh() {
		// Waits 1000 ms, then resets to page 1, empties the list and reloads.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				page=1;
				listOrder.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getMyOrder();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Example: with totalPage 3 and page 3, the last-page toast shows and the footer
				// stops. Before any response has been parsed, totalPage is 0, so page 1 is not
				// below it and the same branch runs.
				if(page<totalPage){
					page++;
					getMyOrder();
				}else{
					UIUtil.toastShow(MyOrderList.this,getString(R.string.refresh_listview_footer_last_page));
					lvOrder.stopLoadMore();
				}
			}
		}, 1000);
	}
	
	// 监听
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				MyOrderList.this.finish();
				break;
			case R.id.myOrderList_tvNoData:
				// The retry requests the current page value, which is not reset to 1.
				getMyOrder();
				break;
			}
		}
	};

}
