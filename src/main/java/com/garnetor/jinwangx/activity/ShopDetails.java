/*
 * Shows one shop, passed in the starting intent as a serialized Shop under "shop". onCreate reads
 * it in initData, then fills the title bar and the detail views from it. If the extra is absent,
 * the activity toasts, finishes and skips all view setup, so initTitleBar and initView may assume
 * shop is non-null. The contact rows and the title-bar and schedule buttons share the single
 * viewClick listener. It dispatches on the clicked view id to dial the mobile or landline number,
 * open the comments screen, or open the food list for this shop.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.Shop;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;

/**
 * 商铺详情
 */
public class ShopDetails extends Activity {

	/**
	 * Set once in initData and read by initView and by the click listener; the intent extra is its
	 * only source.
	 */
	private Shop shop;

	// TitleBar
	private LinearLayout btnBack;
	private TextView tvTitle;
	private Button btnRight;

	private ImageView ivImg;
	private TextView tvShopName;
	private TextView tvSeeNum;

	private RelativeLayout rltMobile;
	private TextView tvMobile;
	private RelativeLayout rltPhone;
	private TextView tvPhone;
	private RelativeLayout rltAddress;
	private TextView tvAddress;

	/**
	 * The optional-row fields below (each a row, text and divider view) are assigned only when
	 * initView shows that row, so they stay null for fields whose value is the text "null".
	 */
	private RelativeLayout rltContent;
	private TextView tvContent;
	private View viewContent;

	private RelativeLayout rltTime;
	private TextView tvTime;
	private View viewTime;

	private RelativeLayout rltDiscount;
	private TextView tvDiscount;
	private View viewDiscount;

	private RelativeLayout rltUsuallyPay;
	private TextView tvUsuallyPay;
	private View viewUsuallyPay;

	private RelativeLayout rltQQ;
	private TextView tvQQ;
	private View viewQQ;

	private RelativeLayout rltStyle;
	private TextView tvStyle;
	private View viewStyle;

	private Button btnSchedule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details);
		PushAgent.getInstance(this).onAppStart();

		// Must run first: it sets shop, and the null check below depends on it.
		initData();
		// 参数缺失时已结束页面，不再初始化界面
		if (shop == null) {
			return;
		}
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("店铺详情");

		btnRight = (Button) findViewById(R.id.titleBar_btnRight);
		btnRight.setText("评论");
		btnRight.setOnClickListener(viewClick);
	}

	private void initView() {

		ivImg = (ImageView) findViewById(R.id.shopDetails_ivImg);
		ivImg.setTag(shop.getPicUrl());
		Common.setImageView(ivImg, shop.getPicUrl());
		tvShopName = (TextView) findViewById(R.id.shopDetails_tvShopName);
		tvShopName.setText(shop.getShopName());
		tvSeeNum = (TextView) findViewById(R.id.shopDetails_tvSeeNum);
		tvSeeNum.setText("浏览量：" + shop.getClick());

		rltMobile = (RelativeLayout) findViewById(R.id.shopDetails_rltMobile);
		rltMobile.setOnClickListener(viewClick);
		tvMobile = (TextView) findViewById(R.id.shopDetails_tvMobile);
		tvMobile.setText(shop.getMobile());

		rltPhone = (RelativeLayout) findViewById(R.id.shopDetails_rltPhone);
		rltPhone.setOnClickListener(viewClick);
		tvPhone = (TextView) findViewById(R.id.shopDetails_tvPhone);
		tvPhone.setText(shop.getTel());

		rltAddress = (RelativeLayout) findViewById(R.id.shopDetails_rltAddress);
		rltAddress.setOnClickListener(viewClick);
		tvAddress = (TextView) findViewById(R.id.shopDetails_tvAddress);
		tvAddress.setText(shop.getAddress());

		btnSchedule = (Button) findViewById(R.id.shopDetails_btnSchedule);
		btnSchedule.setOnClickListener(viewClick);

		// Each optional block compares against the literal text "null" rather than a Java null,
		// since org.json's getString, used by the shop list parser, turns a JSON null into that
		// text. Only when the value differs are the row and its divider made visible and filled.
		// Content alone goes through Html.fromHtml, so its markup is rendered as styled text
		// instead of shown as tags.
		if (!shop.getContent().equals("null")) {
			rltContent = (RelativeLayout) findViewById(R.id.shopDetails_rltContent);
			rltContent.setVisibility(View.VISIBLE);
			viewContent = findViewById(R.id.shopDetails_viewContent);
			viewContent.setVisibility(View.VISIBLE);
			tvContent = (TextView) findViewById(R.id.shopDetails_tvContent);
			tvContent.setText(Html.fromHtml(shop.getContent()));
		}

		if (!shop.getBusinessHours().equals("null")) {
			rltTime = (RelativeLayout) findViewById(R.id.shopDetails_rltTime);
			rltTime.setVisibility(View.VISIBLE);
			viewTime = findViewById(R.id.shopDetails_viewTime);
			viewTime.setVisibility(View.VISIBLE);
			tvTime = (TextView) findViewById(R.id.shopDetails_tvTime);
			tvTime.setText(shop.getBusinessHours());
		}

		if (!shop.getDiscount().equals("null")) {
			rltDiscount = (RelativeLayout) findViewById(R.id.shopDetails_rltDiscount);
			rltDiscount.setVisibility(View.VISIBLE);
			viewDiscount = findViewById(R.id.shopDetails_viewDiscount);
			viewDiscount.setVisibility(View.VISIBLE);
			tvDiscount = (TextView) findViewById(R.id.shopDetails_tvDiscount);
			tvDiscount.setText(shop.getDiscount());
		}

		if (!shop.getUsuallyPay().equals("null")) {
			rltUsuallyPay = (RelativeLayout) findViewById(R.id.shopDetails_rltUsuallyPay);
			rltUsuallyPay.setVisibility(View.VISIBLE);
			viewUsuallyPay = findViewById(R.id.shopDetails_viewUsuallyPay);
			viewUsuallyPay.setVisibility(View.VISIBLE);
			tvUsuallyPay = (TextView) findViewById(R.id.shopDetails_tvUsuallyPay);
			tvUsuallyPay.setText(shop.getUsuallyPay());
		}

		if (!shop.getQQ().equals("null")) {
			rltQQ = (RelativeLayout) findViewById(R.id.shopDetails_rltQQ);
			rltQQ.setVisibility(View.VISIBLE);
			viewQQ = findViewById(R.id.shopDetails_viewQQ);
			viewQQ.setVisibility(View.VISIBLE);
			tvQQ = (TextView) findViewById(R.id.shopDetails_tvQQ);
			tvQQ.setText(shop.getQQ());
		}

		if (!shop.getStyle().equals("null")) {
			rltStyle = (RelativeLayout) findViewById(R.id.shopDetails_rltStyle);
			rltStyle.setVisibility(View.VISIBLE);
			viewStyle = findViewById(R.id.shopDetails_viewStyle);
			viewStyle.setVisibility(View.VISIBLE);
			tvStyle = (TextView) findViewById(R.id.shopDetails_tvStyle);
			tvStyle.setText(shop.getStyle());
		}
	}

	/**
	 * Pulls the Shop from the "shop" extra; when it is absent, shows a toast and calls finish(),
	 * leaving shop null so onCreate stops before touching any view.
	 */
	private void initData() {
		shop = (Shop) getIntent().getSerializableExtra("shop");
		if (shop == null) {
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		}
	}

	// 动态监听事件
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the id of the clicked view; the back button, the mobile and landline
			// rows, the comment button and the schedule button each have a case, and any other id
			// does nothing.
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				ShopDetails.this.finish();
				break;
			case R.id.shopDetails_rltMobile:
				Intent phoneIntent = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user; the number is read from shop at click time.
				phoneIntent.setAction(Intent.ACTION_DIAL);
				phoneIntent.setData(Uri.parse("tel:" + shop.getMobile()));
				ShopDetails.this.startActivity(phoneIntent);
				break;
			case R.id.shopDetails_rltPhone:
				Intent telPhoneIntent = new Intent();
				telPhoneIntent.setAction(Intent.ACTION_DIAL);
				telPhoneIntent.setData(Uri.parse("tel:" + shop.getTel()));
				ShopDetails.this.startActivity(telPhoneIntent);
				break;
			case R.id.titleBar_btnRight:
				// The comments screen receives only the shop id, under the key "shopId".
				Intent comment = new Intent(ShopDetails.this, ShopComments.class);
				comment.putExtra("shopId", shop.getShopId());
				ShopDetails.this.startActivity(comment);
				break;
			case R.id.shopDetails_btnSchedule:
				// FoodList gets the shop id under "id" and its name under "name".
				Intent intent = new Intent(ShopDetails.this, FoodList.class);
				intent.putExtra("id", shop.getShopId());
				intent.putExtra("name", shop.getShopName());
				startActivity(intent);
			default:
				break;
			}
		}
	};
}
