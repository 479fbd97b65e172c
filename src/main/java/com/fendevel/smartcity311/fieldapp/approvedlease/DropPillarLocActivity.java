/*
 * Lets the user pick a point on a Google map and returns it to the caller. Pressing the pin
 * control drops a single marker at the current camera centre, and the done button sends that
 * LatLng back with result code RC_DROP_PILLAR. Map setup runs as a chain: onCreate, then a
 * one-shot layout listener, then initMap, then getMapAsync, then onMapReady. onMapReady draws
 * lease and pit polygons from the PinInformation lists passed as extras and fits the camera to
 * their points, or else shows a fixed default area. A fused location client connects in onStart
 * and disconnects in onStop, keeping currentLatlng for the my-location button.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.PinInformation;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;

public class DropPillarLocActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

    /**
     * Passed to setResult as the result code, not used as a request code, so callers must compare
     * resultCode against it.
     */
    public static final int RC_DROP_PILLAR = 70;
    /**
     * Intent extra key for the chosen LatLng, which is Parcelable.
     */
    public static String EXTRA_LOCATION = "location";
    private GoogleMap map;

    private CheckedTextView tvStandard;
    private CheckedTextView tvHybrid;
    private LinearLayout llMapOption;

    private FrameLayout flMap;


    // Location
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the system location settings screen; onActivityResult matches on it.
     */
    protected int RC_GPS = 0;
    /**
     * Guards updateLocation so the camera is moved only once until a marker drag end clears it.
     */
    private boolean isLocationSet = false;

    private boolean isLocationEnabled;
    /**
     * Last dropped pin position; it stays null until the pin control is pressed, and btnDoneClick
     * refuses to finish while it is null.
     */
    private LatLng latlng;

    private ProgressDialog pd;

    private TextView tfTitle;
    private TextView tvLat;
    private TextView tvLng;
    private TextView textPin;

    private Marker dropMarker;

    private String address;
    boolean isLocationUpdated = false;
    /**
     * Latest device fix from onLocationChanged, read by myLocationClick.
     */
    private LatLng currentLatlng;
    private CheckedTextView tvSatellite;

    private PolygonOptions pillarPolygonOptions;
    private Polygon polygon;
    private String ROUTE_URL = "";
    private ArrayList<PinInformation> pinInformation;
    int PointIndex = 1;
    boolean isTaskRunning = false;
    private boolean isManual = true;
    private String title = "";
    private ArrayList<PinInformation>  leasePinInformation;
    /**
     * Shared by DrawLeasePolygon and DrawPolygon and never reset. When both run, the final camera
     * fit covers lease and pit points together.
     */
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Selects the pit polygon colours in getPitPolygonColor; 0 and unknown values give the pit
     * colours.
     */
    private int choice = 0;

    /**
     * Centre of the default view, shown at zoom 6 when there are no points to fit.
     */
    private double gujratLatitude = 22.258652;
    private double gujratLongitude = 71.1923805;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_pillar_loc);



        // Need to get extras

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("title"))
                title = bundle.getString("title");
            if (bundle.containsKey("pin_information"))
                pinInformation = (ArrayList<PinInformation>) bundle.getSerializable("pin_information");
            if (bundle.containsKey("lease_pin_information"))
                leasePinInformation = (ArrayList<PinInformation>) bundle.getSerializable("lease_pin_information");
            if (bundle.containsKey("choice"))
                choice = bundle.getInt("choice");
        }

        // Setup location client
        setupLocationClient();
        buildGoogleApiClient();

        // Controls
        initControls();
    }



    private void initControls() {
        llMapOption = (LinearLayout) findViewById(R.id.llMapOption);
        flMap = (FrameLayout) findViewById(R.id.flMap);

        if (isManual)
            llMapOption.setVisibility(View.VISIBLE);
        else
            llMapOption.setVisibility(View.GONE);

        tvLat = (TextView) findViewById(R.id.tvLat);
        tvLng = (TextView) findViewById(R.id.tvLng);

        tfTitle = (TextView) findViewById(R.id.tfTitle);
        if (title != null && !title.isEmpty()) {
            tfTitle.setText(title);
        }

        textPin = (TextView) findViewById(R.id.textPin);
        // Drops the pin at the map's camera centre, not at the device location. The press is
        // ignored until onMapReady has set map.
        textPin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (map != null) {
                            PointIndex = 2;
                            onMapCameraChangeListener(map.getCameraPosition().target);
                        }
                    }
                }
        );
        tvStandard = (CheckedTextView) findViewById(R.id.tvStandard);
        tvHybrid = (CheckedTextView) findViewById(R.id.tvHybrid);
        tvSatellite = (CheckedTextView) findViewById(R.id.tvSatellite);

        // The map container has no size until layout completes, so map setup waits for the first
        // global layout pass.
        final ViewTreeObserver observer = flMap.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Removing the listener on its first call makes initMap run only once,
                        // even though layout passes repeat.
                        flMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int width = flMap.getWidth();
                        int height = flMap.getHeight();

                        initMap(width, height);
                    }
                 }
        );

    }



    /**
     * Resolvable Play services failures launch the resolution flow under request code 9000; others
     * show the Play services error dialog.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    private void showErrorDialog(int error) {
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(error, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
        // getErrorDialog can return null, and then nothing is shown.
        if (errorDialog != null) {
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            errorFragment.setDialog(errorDialog);
            errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // onConnected fires after this connect and starts location updates.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mGoogleApiClient.disconnect();
    }





    private void initMap(int width, int height) {

         /*Initialize Map*/
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called once the map is available; all drawing and listeners are set up
        // there.
        mapFragment.getMapAsync(this);


    }




    /**
     * Each PinInformation with pillars becomes one polygon in pillar order, with a numbered marker
     * per pillar, and every point is added to the shared bounds builder. The camera fit sits
     * inside the branch for the last entry, so it runs only when that last entry has pins.
     */
    public void DrawPolygon() {
        boolean isGujrat = true;
        // Index 0 is the stroke colour resource and index 1 is the fill colour resource.
        int polygonColors[] = getPitPolygonColor();
        for (int i = 0; i < pinInformation.size(); i++) {
            ArrayList<Pillar> pin = pinInformation.get(i).getPins();
            if (pin.size() > 0) {
                pillarPolygonOptions = new PolygonOptions();

                for (int j = 0; j < pin.size(); j++) {
                    LatLng point = new LatLng(pin.get(j).getLatitude(), pin.get(j).getLongitude());
                    pillarPolygonOptions.add(point);
                    // With several groups, labels read "group/pillar". For example, the third
                    // pillar of the second group is getMarker(3, 2), shown as "2/3". With one
                    // group the label is just "3".
                    if (pinInformation.size() > 1)
                        map.addMarker(new MarkerOptions()
                                .position(point)
                                .icon(getMarker(j + 1, i + 1)));
                    else
                        map.addMarker(new MarkerOptions()
                                .position(point)
                                .icon(getMarker(j + 1)));
                    builder.include(point);
                    isGujrat = false;
                }
                polygon = map.addPolygon(pillarPolygonOptions);
                polygon.setFillColor(getResources().getColor(polygonColors[1]));
                polygon.setStrokeColor(getResources().getColor(polygonColors[0]));
                polygon.setStrokeWidth(2f);
                if (i == pinInformation.size() - 1) {
                    // build() needs at least one included point; this branch is reached only after
                    // this entry's points were added.
                    LatLngBounds bounds = builder.build();
                    if(bounds != null)
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 18));
                }
            }
        }

        // Still true only when no group had any pillars, so the default area is shown at zoom 6.
        if (isGujrat) {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(new LatLng(gujratLatitude, gujratLongitude), 6);
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Lease outlines always use the lease colours. After drawing them, the camera goes to the pit
     * polygons via DrawPolygon when any pit pins exist, else to the lease points, else to the
     * default area.
     */
    public void DrawLeasePolygon() {
        boolean isGujrat = true;
        boolean isMarker = false;
        // Lease pillars get numbered markers only when no pit list was supplied, so lease and pit
        // numbers never share the map.
        if(pinInformation == null)
            isMarker = true;
        for (int i = 0; i < leasePinInformation.size(); i++) {
            ArrayList<Pillar> pin = leasePinInformation.get(i).getPins();
            if (pin.size() > 0) {
                pillarPolygonOptions = new PolygonOptions();

                for (int j = 0; j < pin.size(); j++) {
                    LatLng point = new LatLng(pin.get(j).getLatitude(), pin.get(j).getLongitude());
                    pillarPolygonOptions.add(point);
                    if(isMarker) {
                        if ( leasePinInformation.size() > 1)
                            map.addMarker(new MarkerOptions()
                                    .position(point)
                                    .icon(getMarker(j + 1, i + 1)));
                        else
                            map.addMarker(new MarkerOptions()
                                    .position(point)
                                    .icon(getMarker(j + 1)));
                    }
                    builder.include(point);
                    isGujrat = false;
                }

                polygon = map.addPolygon(pillarPolygonOptions);
                polygon.setFillColor(getResources().getColor(R.color.lease_line_trans));
                polygon.setStrokeColor(getResources().getColor(R.color.lease_line));
                polygon.setStrokeWidth(2f);
            }
        }
        // An empty pit list, or one whose groups have no pins, counts as no pit pins.
        boolean hasPitPins = false;
        if (pinInformation != null)
            for (PinInformation info : pinInformation)
                if (info.getPins().size() > 0)
                    hasPitPins = true;
        if (hasPitPins) {
            // DrawPolygon fits the camera with the same builder, so the view also includes the
            // lease points added above.
            DrawPolygon();
        } else if (!isGujrat) {
            // Here at least one lease point was included, so build() has points to bound.
            LatLngBounds bounds = builder.build();
            if(bounds != null)
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 18));
        } else {
            // Reached when neither list contributed a point.
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(new LatLng(gujratLatitude, gujratLongitude), 6);
            map.animateCamera(cameraUpdate);
        }
    }

     /*Get Marker labelled "level/num"*/
    private BitmapDescriptor getMarker(int num, int level) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mv = inflater.inflate(R.layout.map_marker, null);
        TypefaceTextView txt = (TypefaceTextView) mv.findViewById(R.id.tfMarkerText);
        String number = String.valueOf(level + "/" + num);
        txt.setText(number);
        mv.setDrawingCacheEnabled(true);
        mv.buildDrawingCache();
        Bitmap bm = createDrawableFromView(this, mv);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    /**
     * Same rendering as the two-argument version, but the label holds only the pillar number.
     */
    private BitmapDescriptor getMarker(int num) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mv = inflater.inflate(R.layout.map_marker, null);
        TypefaceTextView txt = (TypefaceTextView) mv.findViewById(R.id.tfMarkerText);
        txt.setText(String.valueOf("" + num));
        mv.setDrawingCacheEnabled(true);
        mv.buildDrawingCache();
        Bitmap bm = createDrawableFromView(this, mv);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    /**
     * context must be an Activity because of the cast. Raw pixel counts used as measure specs
     * carry UNSPECIFIED mode, so the view measures to its content size. The bitmap takes that
     * measured size, which crops the screen-sized layout down to the drawn content.
     */
    public Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /*
    * Start location update.
     */
    protected void startLocationUpdates() {
        // Needs a connected client; callers are onConnected and onResume, which first checks
        // isConnected.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }


    /**
     * Registers this activity for both the connected and the failed callbacks.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private void setupLocationClient() {
        mLocationRequest = new LocationRequest();
        // Fixes arrive at most every 1 second and nominally every 5 seconds, at high accuracy.
        mLocationRequest.setInterval(5000); // Update location every 5 seconds
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }








    /**
     * Called only from the pin control with the camera target. It replaces any earlier drop marker
     * so exactly one pin exists, and it records latlng for btnDoneClick.
     */
    private void onMapCameraChangeListener(final LatLng target) {

        if (map == null)
            return;

        latlng = target;



        if (latlng != null) {
            if (dropMarker != null) {
                dropMarker.remove();
            }


            dropMarker = map.addMarker(new MarkerOptions().position(latlng).title("Pillar")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1)));
            // The pin cannot be dragged; pressing the pin control again is how it moves.
            dropMarker.setDraggable(false);
        }
    }

    @SuppressLint("NewApi")
    private void updateLocation(LatLng location, boolean ignoreZoom) {

        // If we're already moved to location, then dont move again (Duplicate callback)
        if ((map != null) && !isLocationSet) {

            isLocationSet = true;

            // Defaul value
            float zoom = 18;

            // If we should keep existing zoom level
            if (ignoreZoom)
                zoom = map.getCameraPosition().zoom;

            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(location, zoom);
            map.moveCamera(cameraUpdate);
        }
    }

    private void updateLocation(Location location) {
        updateLocation(new LatLng(location.getLatitude(), location.getLongitude()), false);
    }

    /*Back button Click*/
    public void btnBackClick(View v) {
        finish();
    }

    /* Drop Pin button click*/
    public void btnDoneClick(View v) {

        // Without a dropped pin the user is told to press the pin control, and the activity stays
        // open.
        if (latlng == null) {
            final AlertDialog dlg = new AlertDialog(DropPillarLocActivity.this);
            dlg.setMessage("Please Select location by clicking on \"Drop Pin\" Button.");
            dlg.show();
            return;
        }

        FlurryAgent.logEvent("Drop Point - Location Changed");

        Intent intent = new Intent();
        intent.putExtra(EXTRA_LOCATION, latlng);

        // The location extra goes back with RC_DROP_PILLAR as the result code.
        setResult(RC_DROP_PILLAR, intent);
        finish();
    }

    /*Current location Click*/
    public void myLocationClick(View v) {
        // When location services are off, a dialog is shown instead and the camera does not move.
        if (noLocation())
            return;
        // Services can be on before any fix has arrived, so currentLatlng can still be null.
        if (currentLatlng == null) {
            final AlertDialog dlg = new AlertDialog(DropPillarLocActivity.this);
            dlg.setMessage(R.string.alert_location_not_found);
            dlg.show();
            return;
        }

        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatlng, 18);

        // Move camera to location
        if (map != null)
            map.animateCamera(cameraUpdate);
    }

    /**
     * Checks exactly one of the three toggles for the clicked id and sets the matching map type.
     * An unrecognised id leaves the checks as they are and sets the normal type.
     */
    public void mapTypeClick(View view) {
        int type = GoogleMap.MAP_TYPE_NORMAL;
        switch (view.getId()) {
            case R.id.tvStandard:
                tvStandard.setChecked(true);
                tvHybrid.setChecked(false);
                tvSatellite.setChecked(false);
                break;
            case R.id.tvSatellite:
                type = GoogleMap.MAP_TYPE_SATELLITE;
                tvStandard.setChecked(false);
                tvHybrid.setChecked(false);
                tvSatellite.setChecked(true);
                break;
            case R.id.tvHybrid:
                type = GoogleMap.MAP_TYPE_HYBRID;
                tvStandard.setChecked(false);
                tvHybrid.setChecked(true);
                tvSatellite.setChecked(false);
                break;
        }

        if (map != null)
            map.setMapType(type);
    }

    @Override
    protected void onPause() {

        // Updates pause with the activity. onResume restarts them if the client is still
        // connected; otherwise onConnected does.
        super.onPause();

        // Stop location updations
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }


    }


    /**
     * Returns true after showing a dialog whose right button opens the system location settings
     * under RC_GPS. Callers abort their action on true.
     */
    private boolean noLocation() {
        if (!LocationMgr.getInstance().isLocationServicesAvailable()) {
            final YesNoDialog dlg = new YesNoDialog(this);

            dlg.setTitle(R.string.title_no_location);
            dlg.setMessage(R.string.msg_no_location);
            dlg.setLeftText(R.string.dont_allow);
            dlg.setRightText(R.string.ok);
            dlg.setRightButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    //Turn on location services
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), RC_GPS);
                }
            });

            dlg.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only records that services became available after returning from settings; the user must
        // press the button again.
        if ((requestCode == RC_GPS) && !isLocationEnabled)
            if (LocationMgr.getInstance().isLocationServicesAvailable()) {
                isLocationEnabled = true;
            }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogTag.d("onConnected");

        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    protected void stopLocationUpdates() {
        // Checking google client status
        if (mGoogleApiClient.isConnected()) {
            // removeLocationUpdates needs a connected client, so the call is skipped when it is
            // not connected.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!isLocationUpdated) {
            if (location != null) {
                isLocationUpdated = true;

                if (location != null) {

                    currentLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                }

            } else LogTag.d("onConnected location null");
        } else {
            if (location != null) {
                currentLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
    }

    /**
     * Returns stroke and fill colour resource ids. choice 1 to 4 select the stock, waste, plant
     * and features colours; any other value selects the pit colours.
     */
    public int[] getPitPolygonColor() {
        int color[] = new int[2];
        switch (choice) {
            case 1:
                color[0] = R.color.lease_line_stock;
                color[1] = R.color.lease_line_stock_trans;
                break;
            case 2:
                color[0] = R.color.lease_line_waste;
                color[1] = R.color.lease_line_waste_trans;
                break;
            case 3:
                color[0] = R.color.lease_line_plant;
                color[1] = R.color.lease_line_plant_trans;
                break;
            case 4:
                color[0] = R.color.lease_line_features;
                color[1] = R.color.lease_line_features_trans;
                break;
            default:
                color[0] = R.color.lease_line_pit;
                color[1] = R.color.lease_line_pit_trans;
                break;
        }
        return color;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The blue location dot is shown, but the built-in button is hidden; myLocationClick
        // handles that action.
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);




        // Add a move/touch listener to keep track of new center
        map.setOnCameraChangeListener(
                new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition camerapos) {
                            // Fires on every camera move, including animations, so the labels
                            // always show the centre where the pin would drop, formatted by
                            // getDMSLatLng.
                            tvLat.setText(""+UMApp.getApp().getDMSLatLng(camerapos.target.latitude, "lat"));
                            tvLng.setText(""+UMApp.getApp().getDMSLatLng(camerapos.target.longitude, "lng"));

                    }
                }
        );

        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {

                // Clearing the guard lets updateLocation move the camera again, keeping the
                // current zoom.
                isLocationSet = false;

                // Reset last location set
                updateLocation(marker.getPosition(), true);
            }
        });

        // After map loads, draw the lease and pillar polygons, or show the default area

        if (leasePinInformation != null && leasePinInformation.size() > 0)
            DrawLeasePolygon();
        else if (pinInformation != null && pinInformation.size() > 0)
            DrawPolygon();
        else {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(new LatLng(gujratLatitude, gujratLongitude), 6);
            map.animateCamera(cameraUpdate);
        }

        // Reusing the click handler starts the map in satellite mode with its toggle checked.
        mapTypeClick(tvSatellite);



    }
}
