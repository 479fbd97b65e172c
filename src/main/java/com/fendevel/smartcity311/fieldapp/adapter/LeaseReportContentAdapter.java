/*
 * Supplies info-window content for lease report markers: a photo thumbnail loaded through the
 * image cache and the report's address, both taken from the marker's entry in a shared
 * marker-to-report map. Each call inflates a new popup view.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.InnerLeaseReport;
import com.fendevel.smartcity311.utils.ImageCache;

import java.util.HashMap;

public class LeaseReportContentAdapter implements GoogleMap.InfoWindowAdapter {

	private HashMap<Marker, InnerLeaseReport> markerMap;
	private LayoutInflater inflater;

	public LeaseReportContentAdapter(HashMap<Marker, InnerLeaseReport> markerMap) {
		this.markerMap = markerMap;

		inflater = (LayoutInflater) UMApp.getApp().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getInfoContents(Marker marker) {

		
		// Getting view from the layout file map_popup
		View v = inflater.inflate(R.layout.map_popup, null);

		ImageView ivPhoto = ((ImageView) v.findViewById(R.id.ivPhoto));
		TextView tvAddress = ((TextView) v.findViewById(R.id.tvAddress));

		// The marker must be in markerMap, and its report must have a photo board image URL
		// object. Neither is null-checked before use.
		final InnerLeaseReport data = markerMap.get(marker);

		ImageCache.getInstance().loadDrawable(data.getPhotoBoardImageUrl().getThumb(), ivPhoto); 
		tvAddress.setText(data.getAddress());

		return v;

	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

}
