/*
 * Centres the map at zoom 15 on the MapPoint passed as "Info" and draws it with a single marker
 * through NewsMap.Marks. A tap on the marker toasts the point's content.
 */
package com.garnetor.jinwangx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.MapPoint;
import com.garnetor.jinwangx.util.T;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapActivity;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图显示: one place (the "Info" MapPoint) marked on the map, its title in the title bar; tapping the
 * mark shows its text.
 */
public class MapShow extends MapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_show);
		// Every following line reads mp, so the caller has to put a MapPoint under "Info".
		final MapPoint mp = (MapPoint) getIntent().getSerializableExtra("Info");
		((TextView) findViewById(R.id.titleBar_tvTitle)).setText(mp.title);
		findViewById(R.id.titleBar_btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Degrees to microdegrees; for example, 24.5 becomes 24500000.
		GeoPoint point = new GeoPoint((int) (mp.latitude * 1E6), (int) (mp.longitude * 1E6));
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		items.add(new OverlayItem(point, mp.title, mp.content));
		MapView mMapView = (MapView) findViewById(R.id.map_mapview);
		mMapView.getController().setZoom(15);
		mMapView.getController().animateTo(point);
		mMapView.getOverlays().add(new NewsMap.Marks(getResources().getDrawable(R.drawable.location_marker), items) {
			@Override
			protected boolean onTap(int i) {
				// There is only one item, so the tapped index is not needed.
				T.showShort(MapShow.this, mp.content);
				return true;
			}
		});
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
