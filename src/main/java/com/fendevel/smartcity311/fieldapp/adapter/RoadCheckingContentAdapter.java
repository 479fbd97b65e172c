/*
 * Builds the Google Maps info-window content for a marker from the SpotReport mapped to it.
 * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for the
 * inner view. getInfoContents inflates a fresh popup on each call and fills in the poster's name,
 * the remarks, the address, the zone and ward, and the delivery challan status. The caller's
 * marker map is held by reference, so markers added to it later are found too.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.SpotReport;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.HashMap;

public class RoadCheckingContentAdapter implements GoogleMap.InfoWindowAdapter {

	private HashMap<Marker,SpotReport> markerMap;
	private LayoutInflater inflater;

	public RoadCheckingContentAdapter(HashMap<Marker,SpotReport> markerMap) {
		this.markerMap=markerMap;
				// Uses the application context, so the inflater does not depend on any activity.
				inflater= (LayoutInflater)UMApp.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View popup = inflater.inflate(R.layout.map_lease_popup, null);
		TextView tvLeaseNumber = (TypefaceTextView) popup.findViewById((R.id.tvLeaseNumber));
		TextView tvSurvey = (TypefaceTextView) popup.findViewById((R.id.tvSurvey));
		TextView tvLesseName = (TypefaceTextView) popup.findViewById((R.id.tvLesseName));
		TextView tvTalukaDist = (TypefaceTextView) popup.findViewById((R.id.tvTalukaDist));
		TextView tvVillage = (TypefaceTextView) popup.findViewById((R.id.tvVillage));

		// A marker missing from the map gives null here and makes the next line throw.
		SpotReport spotReport = markerMap.get(marker);

		tvLeaseNumber.setText(spotReport.getUser().getFirst_name()+" "+spotReport.getUser().getLast_name());
		tvSurvey.setText(new StringBuilder().append("Remarks: ").append((spotReport.getRemarks() != null && !spotReport.getRemarks().isEmpty()) ? spotReport.getRemarks() : "No Remarks").toString());
		tvLesseName.setText("Address: " + spotReport.getAddress());
		// Zone and ward fall back to "Unknown" when null or empty.
		tvTalukaDist.setText("Dist. " + getValue(spotReport.getZone_name()) + ", Tal. " + getValue(spotReport.getWard_name()));

		// Reflects only the verification flag, not whether a challan code exists.
		tvVillage.setText(new StringBuilder().append("Delivery Challan Status: ").append(spotReport.is_verify_delivery_challan()?"Verified":"Not Verified").toString());
		return popup;
	}

	private String getValue(String val) {
		if (val==null || TextUtils.isEmpty(val))
			return "Unknown";
		else
			return val;
	}

}
