/*
 * Shows a place on a Baidu map. onCreate reads name, address, lat and lng from the Intent, fills
 * the title bar and the address text, and centers the map on the point at zoom level 17. The
 * remaining methods pass each activity lifecycle step on to the MapView.
 */
package com.rl.act.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bradetra.mjie.R;

/**
 * 地图：以 "lat"、"lng"（字符串）为中心，标出 "name" 与 "address"。
 */
public class MapAct extends Activity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		String name = getIntent().getStringExtra("name");
		String address = getIntent().getStringExtra("address");
		((TextView) findViewById(R.id.title_text)).setText(name);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.addr)).setText(address);

		mMapView = (MapView) findViewById(R.id.map);
		// lat and lng arrive as strings; a missing extra throws NullPointerException and
		// non-numeric text NumberFormatException, so both must be present and numeric.
		LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
				Double.parseDouble(getIntent().getStringExtra("lng")));
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mMapView is assigned in onCreate, so these lifecycle calls assume onCreate got that far.
		mMapView.onDestroy();
	}
}
