/*
 * Supplies the contents of the Google Maps info window for lease markers, looking each marker up
 * in a shared marker-to-lease map. The popup lists the lease number, survey number, lessee,
 * district and taluka, and village. The number is labelled Stockiest instead of Lease when the
 * adapter is built with isStockiest. Its info icon opens LeaseDetailsActivity with the lease and
 * its index. Returning null from getInfoWindow keeps the map's default window frame around this
 * content.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseDetailsActivity;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.HashMap;

public class LeaseContentAdapter implements GoogleMap.InfoWindowAdapter {

	private HashMap<Marker, InnerLease> markerMap;
	private boolean isForSelection;
	private LayoutInflater inflater;
	private boolean isStockiest;
	/**
	 * This is the label prefix for the number line. The constructor switches it to "Stockiest"
	 * when isStockiest is true.
	 */
	private String moduleName = "Lease";

	public LeaseContentAdapter(HashMap<Marker, InnerLease> markerMap, boolean isForSelection, boolean isStockiest) {
		this.markerMap = markerMap;
		this.isForSelection = isForSelection;
		this.isStockiest = isStockiest;
		if (isStockiest == true) {
			moduleName = "Stockiest";
		}

		// The inflater comes from the application context, so it is not tied to one activity.
		inflater = (LayoutInflater) UMApp.getApp().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getInfoContents(Marker marker) {

		
		// Getting view from the layout file map_lease_popup
		View v = inflater.inflate(R.layout.map_lease_popup, null);
		// Every call inflates a fresh view. The marker must be a key in markerMap, because the
		// lease is used below without a null check.
		final InnerLease innerLease = markerMap.get(marker);
		
		TextView tvLeaseNumber = ((TypefaceTextView) v.findViewById(R.id.tvLeaseNumber));
		TextView tvSurvey = ((TypefaceTextView) v.findViewById(R.id.tvSurvey));
		TextView tvLesseName = ((TypefaceTextView) v.findViewById(R.id.tvLesseName));
		TextView tvTahukaDist = ((TypefaceTextView) v.findViewById(R.id.tvTalukaDist));
		TextView tvVillage = ((TypefaceTextView) v.findViewById(R.id.tvVillage));
		
		ImageView ivInfo = ((ImageView) v.findViewById(R.id.ivInfo));
		
		final InnerLease data = markerMap.get(marker);
		tvLeaseNumber.setText(moduleName +" #: " + data.getNumber());
		tvSurvey.setText("Survey #: " + data.getSurveyNumber());
		tvLesseName.setText("Lessee: " + data.getNameOfLessee());
		// Zone and ward names fall back to "Unknown" through getValue, so a null ward gives "Tal.
		// Unknown".
		tvTahukaDist.setText("Dist. " + getValue(data.getZoneName()) + ", Tal. " + getValue(data.getWardName()));
		tvVillage.setText("Village: " + data.getVillage());
		
		ivInfo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UMApp.getApp(), LeaseDetailsActivity.class);
				// The details screen receives the lease under "data" and its index under
				// EXTRA_ISSUE_POSITION.
				intent.putExtra("data", innerLease);
				intent.putExtra(LeaseDetailsActivity.EXTRA_ISSUE_POSITION, innerLease.getIndex());
				UMApp.getApp().startActivity(intent);
			}
		});
		
		return v;

	}

	/**
	 * A null or empty value becomes "Unknown"; any other string is returned unchanged.
	 */
	private String getValue(String value) {
		if (value == null || TextUtils.isEmpty(value)) {
			value = "Unknown";
		}
		return value;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

}
