/*
 * Shows an issue's location as one pin on a map and lets the user switch between standard, hybrid
 * and satellite tiles. onCreate reads the location and category from extras, finds the three
 * toggle views and requests the map asynchronously from the map fragment. onMapReady then stores
 * the map, adds the marker and animates the camera to the pin. Map-type taps made before that
 * point only change the toggles, because the map field is still null.
 */
package com.fendevel.smartcity311.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendevel.smartcity311.R;

import java.io.File;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Null until onMapReady runs; mapTypeClick checks it before applying a type.
	 */
	private GoogleMap map;
	private CheckedTextView tvStandard;
	private CheckedTextView tvHybrid;
	private CheckedTextView tvSatellite;

	public static final String EXTRA_CATEGORY = "extra.category";

	private File fileDir;

	private LatLng issueLocation;

	private int category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		fileDir = getFilesDir();

		// Read under a literal key; onMapReady uses this point for both the marker and the camera
		// target.
		issueLocation = getIntent().getExtras().getParcelable("extra.issue_location");
		category = getIntent().getExtras().getInt(EXTRA_CATEGORY);

		tvStandard = (CheckedTextView) findViewById(R.id.tvStandard);
		tvHybrid = (CheckedTextView) findViewById(R.id.tvHybrid);
		tvSatellite = (CheckedTextView) findViewById(R.id.tvSatellite);

		initMap();
	}

	private void initMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		mapFragment.getMapAsync(this);
	}

	public void backClick(View v) {
		finish();
	}

	/**
	 * Each toggle checks itself and unchecks the other two, so one stays checked. An unknown view
	 * id leaves the toggles unchanged and applies the normal type.
	 */
	public void mapTypeClick(View v) {

		int mapType = GoogleMap.MAP_TYPE_NORMAL;

		switch (v.getId()) {

		case R.id.tvStandard:
			mapType = GoogleMap.MAP_TYPE_NORMAL;
			tvStandard.setChecked(true);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(false);
			break;

		case R.id.tvHybrid:
			mapType = GoogleMap.MAP_TYPE_HYBRID;
			tvStandard.setChecked(false);
			tvHybrid.setChecked(true);
			tvSatellite.setChecked(false);
			break;

		case R.id.tvSatellite:
			mapType = GoogleMap.MAP_TYPE_SATELLITE;
			tvStandard.setChecked(false);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(true);
			break;

		}

		if(map!=null)
		{
			map.setMapType(mapType);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		// Zoom level 18 frames the pin at close street-level detail.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(issueLocation, 18);

		map.addMarker(new MarkerOptions().position(issueLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic)));

		map.animateCamera(cameraUpdate);
	}

}
