/*
 * Shows on a map the shops from SubShopFragment.listNews that carry coordinates, with one marker
 * per shop and a layer that follows the device location. onCreate runs its steps in order.
 * initData filters listShop before initMap builds the markers from it, and initView finds mMapView
 * before the map setup and the popup use it. Tapping a marker moves one shared popup onto that
 * marker and tags the popup with the marker index. Tapping the popup then opens ShopDetail for
 * that shop. The header views and the toggle close the screen and leave a code in
 * PersistenceKey.RESULT_CODE_TEMP.
 */
package com.garnetor.jinwangx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.News;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.ItemizedOverlay;
import com.tianditu.android.maps.MapActivity;
import com.tianditu.android.maps.MapController;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.MyLocationOverlay;
import com.tianditu.android.maps.Overlay;
import com.tianditu.android.maps.OverlayItem;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class ShopMap extends MapActivity {
	private MapView mMapView = null;
	protected MapController mController = null;
	private MyLocationOverlay myLocation = null;
	private View mPopView = null;
	private TextView popTvTitle = null;
	private TextView popContent = null;
	/**
	 * Shops with usable coordinates, kept in source order, so index i here is marker i in
	 * MyOverItemT.
	 */
	private List<News> listShop = new ArrayList<News>();
	private LinearLayout lltBg;

	private RelativeLayout rltBlog;
	private RelativeLayout rltNews;
	private Button btnList;
	private Button btnMap;
	private LinearLayout toggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_map);
		PushAgent.getInstance(this).onAppStart();
		initData();
		initView();
		initMap();
		initPopView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Keeps only entries with non-null latitude and longitude and a longitude that is neither
		// "" nor "0". The order of listShop must match the marker indices, because popClick looks
		// entries up by the tapped index.
		List<News> tempList=SubShopFragment.listNews;
		if (tempList!=null) {
			for (int i = 0; i < tempList.size(); i++) {
				if (tempList.get(i).getLongitude()!=null && tempList.get(i).getLatitude()!=null && 
						!tempList.get(i).getLongitude().equals("") && !tempList.get(i).getLongitude().equals("0")) {
					listShop.add(tempList.get(i));
				}
			}
		}
	}	
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		rltBlog = (RelativeLayout) findViewById(R.id.shopMap_rltBlog);
		rltBlog.setOnClickListener(viewClick);
		rltNews = (RelativeLayout) findViewById(R.id.shopMap_rltNews);
		rltNews.setOnClickListener(viewClick);
		btnList = (Button) findViewById(R.id.shopMap_btnList);
		btnList.setOnClickListener(viewClick);
		btnMap = (Button) findViewById(R.id.shopMap_btnMap);
		btnMap.setOnClickListener(viewClick);
		toggle = (LinearLayout) findViewById(R.id.shopMap_toggle);
		toggle.setOnClickListener(viewClick);

		mMapView = (MapView)findViewById(R.id.shopMap_mapview);
	}

	/**
	 * One listener serves all five views. Every click closes the screen with the zoom_map
	 * animation and result 0. The switch only picks which code goes into the static
	 * PersistenceKey.RESULT_CODE_TEMP. btnMap matches no case, so a tap on it leaves the earlier
	 * value in place.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			ShopMap.this.finish();
			ShopMap.this.overridePendingTransition(R.anim.zoom_map, R.anim.zoom_map);
			switch (v.getId()) {
			case R.id.shopMap_toggle:
				PersistenceKey.RESULT_CODE_TEMP=PersistenceKey.RESULT_CODE_TOGGLE;
				break;
			case R.id.shopMap_rltNews:
				PersistenceKey.RESULT_CODE_TEMP=PersistenceKey.RESULT_CODE_NEWS;
				break;
			case R.id.shopMap_rltBlog:
				PersistenceKey.RESULT_CODE_TEMP=PersistenceKey.RESULT_CODE_BLOG;
				break;
			case R.id.shopMap_btnList:
				PersistenceKey.RESULT_CODE_TEMP=0;
				break;
			}
			setResult(0);
			finish();
		}
	};

	/**
	 * 初始化气泡
	 */
	private void initPopView(){
		// One popup is inflated for the whole map and reused for every marker. It starts hidden,
		// and onTap moves it and shows it.
		mPopView = super.getLayoutInflater().inflate(R.layout.map_popwiew, null);	
		lltBg=(LinearLayout) mPopView.findViewById(R.id.mapPop_lltBg);
		lltBg.setOnClickListener(popClick);
		popTvTitle=(TextView) mPopView.findViewById(R.id.mapPop_tvTitle);
		popContent=(TextView) mPopView.findViewById(R.id.mapPop_popContent);
		// The point is null because no marker is chosen yet. onTap replaces these params with ones
		// anchored at the tapped point.
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT);
		mMapView.addView(mPopView, params);
		mPopView.setVisibility(View.GONE);
	}

	View.OnClickListener popClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mapPop_lltBg:
				// The tag is the marker index set in onTap. geoList is built in listShop order, so
				// the same index gives the same News.
				int position=(Integer) v.getTag();
				Intent intent=new Intent(ShopMap.this,ShopDetail.class);
				intent.putExtra("id", listShop.get(position).getNewsId());
				intent.putExtra("imgUrl", listShop.get(position).getPicUrl());
				intent.putExtra("content", listShop.get(position).getContent());
				startActivity(intent);
				break;	
			}
		}
	};

	/**
	 * 地图初始化
	 */
	private void initMap(){
		mMapView.setBuiltInZoomControls(true);
		mController = mMapView.getController();
		mController.setZoom(13);
		// GeoPoint takes integer microdegrees, the same scaling the markers use. The view stays
		// here until the first location fix recentres it.
		mController.animateTo(new GeoPoint(24330000, 109410000));

		// "我的位置" 圖層
		myLocation = new MyOverlay(this,mMapView);       
		// Compass and location updates start here, and onDestroy stops them.
		myLocation.enableCompass();
		myLocation.enableMyLocation();
		mMapView.getOverlays().add(myLocation);
		mMapView.setEnabled(true);
		mMapView.setFocusable(true);
		// Returning false consumes no key, so every key event is left to other handlers.
		mMapView.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				return false;
			}
		});

		//制定图标样式
		Drawable marker = getResources().getDrawable(R.drawable.arrow_blue);
		// Added after the location layer, so it comes later in the overlay list.
		mMapView.getOverlays().add(new MyOverItemT(marker,this));		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same zoom animation as the other exits. It returns true
		// so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoom_map,
					R.anim.zoom_map);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// The location layer's updates would otherwise outlive the closed map and hold it.
		myLocation.disableCompass();
		myLocation.disableMyLocation();
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		// 否现实路线
		return false;
	}

	/**
	 * 继承 "我的位置" 图层 , 添加重写OnLocationChangeListener .onLocationChanged 方法
	 *
	 */
	class MyOverlay extends MyLocationOverlay
	{ 
		public MyOverlay(Context context, MapView mapView)
		{
			super(context, mapView);
		}

		

		/**
		 * 定位信息改变
		 */
		@Override
		public void onLocationChanged(Location location)
		{
			// Calls super before reading the position. The map is then recentred on each update,
			// so any pan by the user is undone at the next fix.
			super.onLocationChanged(location);
			// 获取到自己的位置
			GeoPoint point=myLocation.getMyLocation();
			// 根据自己的位置,进行定位
			mMapView.getController().animateTo(point);
		}
	}; 

	/**
	 * 为Map 某一类型的图标 OverItem ,继承ItemizedOverlay .
	 *
	 */
	class MyOverItemT extends ItemizedOverlay<OverlayItem> implements Overlay.Snappable {
		private List<OverlayItem>  geoList = new ArrayList<OverlayItem>();
		private Context mContext;

		public MyOverItemT(Drawable marker, Context context)
		{
			// boundCenterBottom places the bottom centre of the arrow on the shop's point rather
			// than the image centre.
			super(boundCenterBottom(marker));
			this.mContext = context;

			for(int i=0;i<listShop.size();i++){
				// Decimal-degree strings are scaled to microdegrees and truncated, so "24.33"
				// becomes 24330000. initData has already dropped entries with a null latitude or
				// longitude.
				GeoPoint point= new GeoPoint(
						(int)(Double.parseDouble(listShop.get(i).getLatitude())*1E6),
						(int)(Double.parseDouble(listShop.get(i).getLongitude())*1E6));
				geoList.add(new OverlayItem(point, listShop.get(i).getTitle(), listShop.get(i).getContent()));
			}
			// Must run after geoList is filled, because populate reads size() and createItem().
			populate();
		}

		@Override
		protected OverlayItem createItem(int i)
		{
			return geoList.get(i);
		}

		@Override
		public int size()
		{
			return geoList.size();
		}

		/**
		 * 处理当点击事件
		 */
		@Override
		protected boolean onTap(int i) {
			// Because the popup is reused, only the last tapped marker shows a bubble. Its bottom
			// centre is pinned to the marker point, so it moves with the map.
			GeoPoint pt = geoList.get(i).getPoint();
			//更新气泡位置,并使之可见
			MapView.LayoutParams geoLP = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, pt, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mMapView.updateViewLayout(mPopView, geoLP);
			mPopView.setVisibility(View.VISIBLE);

			popTvTitle.setText(geoList.get(i).getTitle());
			popContent.setText(geoList.get(i).getSnippet());

			
			// popClick reads this tag back to pick listShop entry i. Returning true tells the
			// overlay the tap is handled.
			lltBg.setTag(i);
			
			return true;
		}
	}; 	
}
