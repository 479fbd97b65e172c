/*
 * Shows leases as pins on a Google map and turns a tap on a pin's info window into a new screen or
 * an activity result, chosen by the type string. The map arrives later through onMapReady, and the
 * host may call setLeaseList before or after that. updateMapMarkers draws nothing while googleMap
 * is null, and onMapReady draws any list stored earlier, so either order ends with the pins shown.
 * markerMap links each drawn Marker back to its InnerLease and is shared by the info-window
 * adapter and the click listener.
 */
package com.fendevel.smartcity311.fieldapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.LeaseContentAdapter;
import com.fendevel.smartcity311.fieldapp.approvedlease.CreateEditPillerActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseDetailsActivity;
import com.fendevel.smartcity311.model.LandList;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeaseMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Read by the click listener at click time; any value other than the three selection types
     * opens lease details.
     */
    private String type = "";

    View containerView;

    ArrayList<LandList> landLists;

    private List<InnerLease> leaseList;

    private LatLngBounds.Builder pinBound;

    /**
     * Rebuilt by updateMapMarkers on every draw; keyed by Marker so a tapped pin can be traced
     * back to its lease.
     */
    private HashMap<Marker, InnerLease> markerMap = new HashMap<Marker, InnerLease>();

    private GoogleMap googleMap;

    /**
     * Sent back with the lease only in "lease_draft" mode.
     */
    private int pos;

    private boolean isStockiest = false;

    /**
     * Camera centre used at zoom 6 until at least one lease has usable coordinates.
     */
    private double latitude = 22.258652;

    private double longitude = 71.1923805;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.fragment_leasemap, container, false);
        try {
            // The map is a child fragment of the inflated layout; getMapAsync later calls
            // onMapReady on this fragment. If this step throws, the error is only printed,
            // googleMap stays null and no pins are drawn.
            SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.landListMap));
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return containerView;
    }


    /**
     * Function to set the entire map configuration
     */
    private void initMap() {
        // Needs googleMap to be set, so it runs only from onMapReady.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        LatLng latLng = new LatLng(latitude, longitude);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng,6);
        googleMap.animateCamera(cameraUpdate);
    }


    /**
     * The list is kept by reference, and updateMapMarkers writes each lease's index into the
     * caller's objects.
     */
    public void setLeaseList(List<InnerLease> leases) {
        this.leaseList = leases;
        updateMapMarkers();

    }

    private void updateMapMarkers() {
        // Cleared even when the map is not ready, so no Marker key outlives the map clear below.
        markerMap.clear();
        if (googleMap != null) {

            //clearing the map before reloading new values
            googleMap.clear();

            //setting adapter and listener to different marker window
            googleMap.setInfoWindowAdapter(new LeaseContentAdapter(markerMap, isSelectionMode(), isStockiest));

            // Checks connectivity first, then picks the action from type in a fixed order: pillar
            // editor, "getLease", "lease_draft", and otherwise lease details.
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(final Marker marker) {
                    // Check for internet connection
                    if (noInternet()) {
                        return;
                    }

                    // Every marker added in the loop below is put into markerMap right away, so a
                    // tapped pin resolves to its lease.
                    final InnerLease innerLease = markerMap.get(marker);
                    if (type.equals(getResources().getString(R.string.createeditpiller))) {
                        Intent intent = new Intent(getActivity(), CreateEditPillerActivity.class);
                        intent.putExtra("data", innerLease);
                        // A pillar editor that asked for a lease gets it back; from the menu a new editor opens.
                        if (getActivity().getCallingActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, intent);
                        } else {
                            startActivity(intent);
                        }
                        getActivity().finish();

                    } else if (type.equals("getLease")) {
                        // In "getLease" mode a lease without pillars is returned only after the
                        // user confirms the alert.
                        CheckPillarForInspection(innerLease);
                    } else if (type.equals("lease_draft")) {
                        Intent intent = new Intent();
                        intent.putExtra("data", innerLease);
                        intent.putExtra("pos", pos);
                        // Returns the lease and pos with result code 89 rather than RESULT_OK.
                        getActivity().setResult(89, intent);
                        getActivity().finish();

                    } else {
                        Intent intent = new Intent(getActivity(), LeaseDetailsActivity.class);
                        intent.putExtra("data", innerLease);
                        // This index is the lease's position in leaseList, set when its pin was
                        // drawn.
                        intent.putExtra(LeaseDetailsActivity.EXTRA_ISSUE_POSITION, innerLease.getIndex());
                        startActivity(intent);
                    }
                }
            });

            pinBound = new LatLngBounds.Builder();
            int markerCount = 0;

            for (int i = 0; i < leaseList.size(); i++) {

                // A value of exactly 0 on either axis counts as missing: latitude 22.3 with
                // longitude 0 gets no pin and is left out of the bounds.
                if (leaseList.get(i).getLatitude() != 0 && leaseList.get(i).getLongitude() != 0) {

                    LatLng position = new LatLng(leaseList.get(i).getLatitude(), leaseList.get(i).getLongitude());
                    pinBound.include(position);

                    try {
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(position)
                                .title(leaseList.get(i).getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic))

                        );

                        // i is the position in the full list, so skipped leases leave gaps: if
                        // lease 0 has no coordinates, the first pin carries index 1.
                        leaseList.get(i).setIndex(i);
                        markerMap.put(marker, leaseList.get(i));
                        markerCount++;
                    } catch (Exception e) {
                    }
                }
            }
            // pinBound.build() needs at least one included point, so it is used only when a marker
            // was added; 150 is the edge padding in pixels.
            if (markerCount > 0) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(pinBound.build(), 150));
            } else {
                LatLng latLng = new LatLng(latitude, longitude);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 6);
                googleMap.animateCamera(cameraUpdate);
            }
            LogTag.d("updateMapMarkers Completed");
        }
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(getActivity());
    }

    /**
     * Jumps without animation to zoom 11.5, and only once the map is ready.
     */
    private void moveCamera(final LatLng latLng) {
        if (null != googleMap) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 11.5f);
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Both branches return the same RESULT_OK with the lease. When the lease has no pillars, the
     * alert, whose text depends on isStockiest, only defers that result until OK is pressed.
     */
    private void CheckPillarForInspection(InnerLease innerLease) {

        if (innerLease.getPillarlist() != null && innerLease.getPillarlist().size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("data", innerLease);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        } else {
            final AlertDialog alert = new AlertDialog(getActivity());
            alert.setMessage(isStockiest ? getActivity().getString(R.string.alert_stockiest_pillar_missing) : getActivity().getString(R.string.alert_lease_pillar_missing));
            alert.setOkButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("data", innerLease);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                }
            });
            alert.show();
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Needs an attached activity to read the string. Its value is passed into the info-window
     * adapter when pins are drawn.
     */
    public boolean isSelectionMode() {
        return type.equalsIgnoreCase(getActivity().getResources().getString(R.string.createeditpiller)) || type.equalsIgnoreCase("getLease") || type.equalsIgnoreCase("lease_draft");
    }


    public boolean isStockiest() {
        return isStockiest;
    }

    /**
     * Read when pins are drawn and when the missing-pillar alert is built.
     */
    public void setIsStockiest(boolean isStockiest) {
        this.isStockiest = isStockiest;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Frames the default view, then draws any list that setLeaseList stored earlier.
        this.googleMap = googleMap;
        initMap();
        if (leaseList != null) {
            updateMapMarkers();
        }
    }

}
