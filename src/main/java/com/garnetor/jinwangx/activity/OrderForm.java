/*
 * Lists the foods from the "listFood" extra and shows their total, the sum of price times quantity
 * computed with BigDecimal. Submit shows a progress dialog and posts the order on a TaskUtil
 * worker with the user's id and password, the shop id, the contact fields and a "foodId:count"
 * list. The worker hands the outcome to handler as message 100 (success) or 101 (failure) with its
 * text. The handler closes the dialog and toasts; on success it sets RESULT_CODE_OK and finishes.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.OrderFoodListAdapter;
import com.garnetor.jinwangx.bean.Food;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认：显示已选菜品和总价，提交订单；成功后返回RESULT_CODE_OK，菜单页随之关闭。
 * 由FoodList为"13"号店打开；OrderForm2带"shopId"打开其他店。
 */
public class OrderForm extends Activity {
	private List<Food> listFood;
	private String sid;
	private EditText etName, etMobile, etAddress;
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_form);
		PushAgent.getInstance(this).onAppStart();
		listFood = (List<Food>) getIntent().getSerializableExtra("listFood");
		// Without a "shopId" extra the shop is "13".
		sid = getIntent().hasExtra("shopId") ? getIntent().getStringExtra("shopId") : "13";
		findViewById(R.id.titleBar_btnBack).setOnClickListener(viewClick);
		((TextView) findViewById(R.id.titleBar_tvTitle)).setText("确认订单");
		((ListView) findViewById(R.id.orderForm_lvFood)).setAdapter(new OrderFoodListAdapter(this, listFood));
		BigDecimal allMoney = BigDecimal.ZERO;
		for (Food food : listFood) {
			// Prices are strings parsed with Double.parseDouble, so a non-numeric price throws
			// NumberFormatException here. BigDecimal.valueOf keeps the sum exact: "2.5" times 3
			// adds 7.5.
			allMoney = allMoney.add(BigDecimal.valueOf(Double.parseDouble(food.getPrice())).multiply(BigDecimal.valueOf(food.getBuyNum())));
		}
		((TextView) findViewById(R.id.orderForm_tvAllMoney)).setText(allMoney.doubleValue() + "元");
		etName = (EditText) findViewById(R.id.orderForm_etName);
		etMobile = (EditText) findViewById(R.id.orderForm_etMobile);
		etAddress = (EditText) findViewById(R.id.orderForm_etAddress);
		findViewById(R.id.orderForm_btnSubmit).setOnClickListener(viewClick);
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText("正在提交...");
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.orderForm_btnSubmit:
				// The dialog is shown on the main thread, and only handler closes it.
				progressDialog.show();
				TaskUtil.submit(new Runnable() {
					@Override
					public void run() {
						submitOrder();
					}
				});
				break;
			}
		}
	};

	private void submitOrder() {
		String foods = "";
		for (Food food : listFood) {
			// The comma goes only between entries: foods 5 x2 and 8 x1 give "5:2,8:1".
			foods += (foods.equals("") ? "" : ",") + food.getFoodId() + ":" + food.getBuyNum();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", Common.USER.getId()));
		params.add(new BasicNameValuePair("Pwd", Common.USER.getRePassword()));
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("name", etName.getText().toString()));
		params.add(new BasicNameValuePair("mobile", etMobile.getText().toString()));
		params.add(new BasicNameValuePair("address", etAddress.getText().toString()));
		params.add(new BasicNameValuePair("foods", foods));
		// This is a blocking network call, which is why submitOrder runs on the worker thread.
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_submit_order), params, this);
		// The failure message stays in use when the response is null or empty, or when parsing it
		// or reading ErrCode or Msg throws.
		Message m = handler.obtainMessage(101, "下单失败");
		if (response != null && !response.equals("")) {
			try {
				JSONObject json = new JSONObject(response);
				// ErrCode 0 gives message 100; any other value gives 101. In both cases the
				// server's Msg is the text shown.
				m = handler.obtainMessage(json.getInt("ErrCode") == 0 ? 100 : 101, json.getString("Msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		handler.sendMessage(m);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			UIUtil.toastShow(OrderForm.this, msg.obj.toString());
			// Message 101 only toasts, leaving the form open to submit again.
			if (100 == msg.what) {
				setResult(PersistenceKey.RESULT_CODE_OK);
				finish();
			}
		}
	};
}
