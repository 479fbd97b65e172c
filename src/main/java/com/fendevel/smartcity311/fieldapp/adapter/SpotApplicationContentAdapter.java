/*
 * Supplies the body of Google Maps info windows for markers tied to Spotapplication records. The
 * caller builds the marker-to-record map and passes it in at construction. The map then calls
 * getInfoContents when a marker's window opens. Returning null from getInfoWindow keeps the
 * default window frame around the popup built here.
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
import com.fendevel.smartcity311.network.result.Spotapplication;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.HashMap;

/**
 * {@link GoogleMap.InfoWindowAdapter} to load data.
 *
 * @see GoogleMap.InfoWindowAdapter
 *
 */
public class SpotApplicationContentAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater;
    /**
     * The map is held by reference, so the lookup uses the Marker instances the map hands back.
     */
    private HashMap<Marker, Spotapplication> markerMap;

    public SpotApplicationContentAdapter(final HashMap<Marker, Spotapplication> markerMap) {
        super();
        this.markerMap = markerMap;
        // The inflater is taken from the application context once and reused for every popup.
        inflater = (LayoutInflater) UMApp.getApp().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A null result tells the map to draw its default frame and ask getInfoContents for the
        // body.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new popup view is inflated on each call; the parent is null because the map renders
        // the view itself.
        View view = inflater.inflate(R.layout.map_lease_popup, null);

        TypefaceTextView tvLeaseNumber = (TypefaceTextView) view.findViewById(R.id.tvLeaseNumber);
        TypefaceTextView tvSurvey = (TypefaceTextView) view.findViewById(R.id.tvSurvey);
        TypefaceTextView tvLesseName = (TypefaceTextView) view.findViewById(R.id.tvLesseName);
        TypefaceTextView tvTalukaDist = (TypefaceTextView) view.findViewById(R.id.tvTalukaDist);
        TypefaceTextView tvVillage = (TypefaceTextView) view.findViewById(R.id.tvVillage);

        Spotapplication spotapplication = markerMap.get(marker);

        // Despite the view's id, the top row shows the owner's first and last name separated by a
        // space.
        tvLeaseNumber.setText(spotapplication.getUser().getFirst_name() + " " + spotapplication.getUser().getLast_name());
        tvSurvey.setText("Survey #: " + spotapplication.getSurvey_number());
        tvLesseName.setText("Applicant Name: " + spotapplication.getName_of_applicant());
        // Only zone and ward go through the fallback, e.g. zone "North" and ward "" give "Dist.
        // North, Tal. Unknown".
        tvTalukaDist.setText("Dist. " + getValue(spotapplication.getZone_name()) + ", Tal. " + getValue(spotapplication.getWard_name()));
        tvVillage.setText("Minerals: " + spotapplication.getApplied_minerals());
        return view;
    }

    /**
     * Returns the value unchanged unless it is null or empty, in which case "Unknown" is returned.
     */
    private String getValue(String value) {
        if (value != null && !TextUtils.isEmpty(value)) {
            return value;
        } else {
            return "Unknown";
        }
    }
}
