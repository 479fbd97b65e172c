/*
 * Supplies the body of Google Maps info windows for markers tied to Leasetechnicalreports records.
 * It reuses the popup layout and field ids of the spot application popup, filled with inspection
 * data. The caller supplies the marker-to-record map at construction, and the map calls
 * getInfoContents when a marker is tapped. Returning null from getInfoWindow keeps the default
 * frame.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.app.Service;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.HashMap;

/**
 * {@link GoogleMap.InfoWindowAdapter} to load data.
 *
 * @see GoogleMap.InfoWindowAdapter
 *
 */
public class SpotInspectionContentAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater;
    /**
     * The records are looked up by the exact Marker objects the map passes to the callbacks.
     */
    private HashMap<Marker, Leasetechnicalreports> markerMap;

    public SpotInspectionContentAdapter(final HashMap<Marker, Leasetechnicalreports> markerMap) {
        super();
        this.markerMap = markerMap;
        // The inflater is resolved once from the application context and shared by every popup
        // this adapter builds.
        inflater = (LayoutInflater) UMApp.getApp().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A null result keeps the map's standard window frame, and only the inner contents come
        // from this class.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Each call inflates a fresh, unattached popup, so no state carries over between markers.
        View view = inflater.inflate(R.layout.map_lease_popup, null);

        TypefaceTextView tvLeaseNumber = (TypefaceTextView) view.findViewById(R.id.tvLeaseNumber);
        TypefaceTextView tvSurvey = (TypefaceTextView) view.findViewById(R.id.tvSurvey);
        TypefaceTextView tvLesseName = (TypefaceTextView) view.findViewById(R.id.tvLesseName);
        TypefaceTextView tvTalukaDist = (TypefaceTextView) view.findViewById(R.id.tvTalukaDist);
        TypefaceTextView tvVillage = (TypefaceTextView) view.findViewById(R.id.tvVillage);

        Leasetechnicalreports leasetechnicalreports = markerMap.get(marker);

        // The top row shows the report owner's first and last name joined by a space, not a lease
        // number.
        tvLeaseNumber.setText(leasetechnicalreports.getUser().getFirst_name() + " " + leasetechnicalreports.getUser().getLast_name());
        tvSurvey.setText("Survey #: " + leasetechnicalreports.getSurvayNo());
        tvLesseName.setText("Application Name: " + leasetechnicalreports.getApplication_name());
        // Missing zone or ward names fall back to "Unknown", e.g. zone null and ward "5" give
        // "Dist. Unknown, Tal. 5".
        tvTalukaDist.setText("Dist. " + getValue(leasetechnicalreports.getZone_name()) + ", Tal. " + getValue(leasetechnicalreports.getWard_name()));
        tvVillage.setText("lease Type: " + leasetechnicalreports.getLease_type());
        return view;
    }

    /**
     * Any null or empty string becomes "Unknown"; other strings are returned as they are.
     */
    private String getValue(String value) {
        if (value != null && !TextUtils.isEmpty(value)) {
            return value;
        } else {
            return "Unknown";
        }
    }
}
