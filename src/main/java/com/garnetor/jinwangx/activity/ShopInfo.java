/*
 * Shows a shop's summary, distance, numbers and HTML description, taken from a serialized Shop in
 * the "shop" intent extra. onCreate reads the extra and finishes early if it is absent. Otherwise
 * it builds the title bar and views, then submits a background GET to the URL built from
 * get_shop_info_click and the shop id. The description lives in a WebView that is replaced in
 * onPause and rebuilt in onResume. Two buttons open a map at the shop's coordinates or the dialer
 * with one of its numbers.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.MapPoint;
import com.garnetor.jinwangx.bean.Shop;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;

import org.apache.commons.lang3.StringUtils;

/**
 * 商铺详情
 */
public class ShopInfo extends Activity {

	// TitleBar
	private LinearLayout btnBack;
	private TextView tvTitle;

	private Shop shop;
	private ImageView ivImg;
	private TextView tvShopName;
	private TextView tvSeeNum;
	private TextView tvPhone;
	private TextView tvAddress;
	TextView tvContent;
	TextView tvDistance;
	private Button lltMobile;
	private Button lltAddress;
	private WebView wvInfo;
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_info);
		PushAgent.getInstance(this).onAppStart();

		initData();
		// 参数缺失时已结束页面，不再初始化界面
		if (shop == null) {
			return;
		}
		initTitleBar();
		initView();
		// Placed after the null check because the request URL is built from the shop id; the GET
		// is handed to TaskUtil as a Runnable instead of running inline in onCreate.
		getClickSubmit();
	}

	private void initData() {
		shop = (Shop) getIntent().getSerializableExtra("shop");
		if (shop == null) {
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		}
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("店铺详情");
	}

	private void initView() {

		ivImg = (ImageView) findViewById(R.id.itemShopInfoList_ivImg);
		ivImg.setTag(shop.getPicUrl());
		Common.setImageView(ivImg, shop.getPicUrl());
		tvShopName = (TextView) findViewById(R.id.itemShopInfoList_tvShopName);
		tvShopName.setText(shop.getShopName());
		tvSeeNum = (TextView) findViewById(R.id.itemShopInfoList_tvSeeNum);
		tvSeeNum.setText(shop.getClick());
		tvContent = (TextView) findViewById(R.id.itemShopInfoList_tvContent);
		tvDistance = (TextView) findViewById(R.id.itemShopInfoList_tvDistance);

		// Falls back to the placeholder when Style is null, empty, blank or the literal text
		// "null"; otherwise Style, not Content, fills this text view.
		if (StringUtils.isNotBlank(shop.getStyle())) {
			tvContent.setText(shop.getStyle());
			if (shop.getStyle().equals("null")) {
				tvContent.setText("暂无介绍！");
			}

		} else {
			tvContent.setText("暂无介绍！");
		}

		// Both coordinates exactly 0.0 are taken to mean no location fix, so the distance reads as
		// unknown instead of being measured from 0,0.
		if (MainActivity.localLat == 0.0 && MainActivity.localLng == 0.0) {
			tvDistance.setText("未知 km");
		} else {
			tvDistance.setText(Common.calDistance(shop.getLatitude(), shop.getLongitude(), MainActivity.localLat, MainActivity.localLng) + " km");
		}

		tvPhone = (TextView) findViewById(R.id.shopInfo_tvPhone);
		setTextPhone();
		tvAddress = (TextView) findViewById(R.id.shopInfo_tvAddress);
		tvAddress.setText(shop.getAddress());

		lltAddress = (Button) findViewById(R.id.shopInfo_lltAddress);
		lltAddress.setOnClickListener(viewClick);
		lltMobile = (Button) findViewById(R.id.shopInfo_lltMobile);
		lltMobile.setOnClickListener(viewClick);

		wvInfo = (WebView) findViewById(R.id.shopInfo_wvInfo);

		showshopcontent();
	}

	private void showshopcontent() {
		// Wraps the description in a styled div and adds width="100%" to every "<img" occurrence,
		// so images scale to the WebView width.
		String pDiv = "<div style=\"color:#5c5c5c;font-size:18px;line-height:160%;padding:0 5px 20px 15px\">";
		String lDiv = "</div>";
		String content = pDiv + shop.getContent() + lDiv;
		content = content.replace("<img", "<img width=\"100%\"");
		wvInfo.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
	}

	@Override
	protected void onPause() {
		// Replaces the description page while paused; onResume rebuilds it through
		// showshopcontent, so the first resume loads it a second time after initView. If onCreate
		// finished the activity early, neither callback runs, so the unset wvInfo is not reached.
		wvInfo.loadUrl("about:black");
		super.onPause();
	}

	@Override
	protected void onResume() {
		showshopcontent();
		super.onResume();
	}

	/**
	 * Lists every non-empty number, mobile first: mobile A and tel B give "A\nB", an empty mobile
	 * with tel B gives "B", and both empty give an empty text.
	 */
	private void setTextPhone() {
		String phoneText = "";
		if (shop.getMobile() != null && !shop.getMobile().equals("")) {
			phoneText = shop.getMobile();
			if (shop.getTel() != null && !shop.getTel().equals("")) {
				phoneText += "\n" + shop.getTel();
			}
		} else if (shop.getTel() != null && !shop.getTel().equals("")) {
			phoneText = shop.getTel();
		}
		tvPhone.setText(phoneText);
	}

	/**
	 * The dial URI takes one number, so this picks only the first of those setTextPhone shows,
	 * preferring the mobile; with neither it returns an empty string.
	 */
	private String getTextPhone() {
		return shop.getMobile() != null && !shop.getMobile().equals("") ? shop.getMobile() : shop.getTel() != null && !shop.getTel().equals("") ? shop.getTel() : "";
	}

	// 动态监听事件
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				ShopInfo.this.finish();
				break;
			case R.id.shopInfo_lltAddress:
				Intent mapShow = new Intent(ShopInfo.this, MapShow.class);
				// MapPoint takes longitude before latitude and is passed under the "Info" extra.
				MapPoint mp = new MapPoint(shop.getLongitude(), shop.getLatitude(), shop.getShopName(), shop.getAddress());
				mapShow.putExtra("Info", mp);
				startActivity(mapShow);
				break;
			case R.id.shopInfo_lltMobile:
				Intent dialIntent = new Intent();
				dialIntent.setAction(Intent.ACTION_DIAL);
				dialIntent.setData(Uri.parse("tel:" + getTextPhone()));
				ShopInfo.this.startActivity(dialIntent);
				break;
			default:
				break;
			}
		}
	};

	private void getClickSubmit() {
		TaskUtil.submit(new getClickThread());
	}

	private void getClickRequest() {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_shop_info_click, shop.getShopId()), this);
		if (response != null) {
			response.equalsIgnoreCase("");
		}
	}

	class getClickThread implements Runnable {

		@Override
		public void run() {
			getClickRequest();
		}
	}
}
