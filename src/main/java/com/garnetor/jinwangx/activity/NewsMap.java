/*
 * initData fills two index-aligned lists, the markers and their detail intents, through add, and
 * subclasses override it to mark other content. onCreate then centres the map on the first marker,
 * and a tap opens the intent at the same index. The tab buttons write a code into the static
 * PersistenceKey.RESULT_CODE_TEMP, which onCreate resets to 0, then set result 0 and close, so the
 * caller has to read the static, not the result. Marks is an ItemizedOverlay over a given list,
 * also used by MapShow.
 */
package com.garnetor.jinwangx.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.NewsEntity;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.ItemizedOverlay;
import com.tianditu.android.maps.MapActivity;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.OverlayItem;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻地图: the news of SubNewsFragment.listNews that have a place, marked on the map; tapping a mark
 * opens the news. The tab buttons leave PersistenceKey.RESULT_CODE_TEMP for the list screen (as ShopMap
 * does) and close the map.
 */
public class NewsMap extends MapActivity {
	/**
	 * Kept aligned with details: add appends to both lists or to neither, so onTap(i) opens
	 * details.get(i).
	 */
	protected List<OverlayItem> items = new ArrayList<OverlayItem>();
	protected List<Intent> details = new ArrayList<Intent>();
	/** RESULT_CODE_TEMP of the news, tip-off and business tabs; a map's own tab goes back to its list (0). */
	protected int[] tabCodes = { 0, PersistenceKey.RESULT_CODE_BLOG, PersistenceKey.RESULT_CODE_BUSINESS };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_map);
		PushAgent.getInstance(this).onAppStart();
		// Reset so that leaving by system back leaves 0.
		PersistenceKey.RESULT_CODE_TEMP = 0;
		// Must run before Marks is built, because Marks populates from items in its constructor.
		initData();
		for (int id : new int[] { R.id.map_tvToggle, R.id.map_tvNews, R.id.map_tvBlog, R.id.map_tvBusiness })
			findViewById(id).setOnClickListener(tabClick);
		MapView mMapView = (MapView) findViewById(R.id.map_mapview);
		mMapView.getController().setZoom(13);
		// With no marked places the map centres on a fixed default point.
		mMapView.getController().animateTo(items.isEmpty() ? new GeoPoint(24330000, 109410000) : items.get(0).getPoint());
		mMapView.getOverlays().add(new Marks(getResources().getDrawable(R.drawable.location_marker), items) {
			@Override
			protected boolean onTap(int i) {
				startActivity(details.get(i));
				return true;
			}
		});
	}

	protected void initData() {
		if (SubNewsFragment.listNews != null)
			for (NewsEntity news : SubNewsFragment.listNews) {
				Intent intent = new Intent(this, NewsDetail.class);
				intent.putExtra("isFromMain", false);
				intent.putExtra("news", news);
				intent.putExtra("id", news.getId());
				add(news.getLatitude(), news.getLongitude(), news.getTitle(), news.getPosttime(), intent);
			}
	}

	/** Marks a place unless it has none (0, 0). */
	protected void add(double lat, double lon, String title, String text, Intent detail) {
		// Only the exact pair (0, 0) is skipped; a place with latitude 0 and a nonzero longitude
		// is still marked.
		if (lat != 0 || lon != 0) {
			items.add(new OverlayItem(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), title, text));
			details.add(detail);
		}
	}

	View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.map_tvToggle:
				PersistenceKey.RESULT_CODE_TEMP = PersistenceKey.RESULT_CODE_TOGGLE;
				break;
			case R.id.map_tvNews:
				PersistenceKey.RESULT_CODE_TEMP = tabCodes[0];
				break;
			case R.id.map_tvBlog:
				PersistenceKey.RESULT_CODE_TEMP = tabCodes[1];
				break;
			case R.id.map_tvBusiness:
				PersistenceKey.RESULT_CODE_TEMP = tabCodes[2];
				break;
			}
			// The result is always 0; the chosen tab travels in RESULT_CODE_TEMP.
			setResult(0);
			finish();
			overridePendingTransition(R.anim.zoom_map, R.anim.zoom_map);
		}
	};

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** The marked places of a map. */
	static class Marks extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> list;

		Marks(Drawable marker, List<OverlayItem> list) {
			// boundCenterBottom anchors the bottom centre of the marker image on the point.
			super(boundCenterBottom(marker));
			this.list = list;
			// Called after list is set, because populate reads size() and createItem from it.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return list.get(i);
		}

		@Override
		public int size() {
			return list.size();
		}
	}
}
