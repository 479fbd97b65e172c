/*
 * Shows a map, receives fused-location fixes through a GoogleApiClient, displays the latest
 * latitude and longitude, and, on the next button, sends the held location to a follow-up screen
 * chosen by the "type" extra. onCreate copies intent extras into fields, then builds the views,
 * requests the map asynchronously, configures the LocationRequest and builds the client. onStart
 * connects, onConnected starts updates and onStop disconnects. myLocation is the shared state: it
 * is seeded from the incoming extra or a fix and read by the map callbacks and the dispatch.
 * Results from camera screens come back wrapped with the location and are returned to the caller.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.RecordVideoActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.SelectIssueTypeDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.gps.MarkAttendanceActivity;
import com.fendevel.smartcity311.fieldapp.leaseinspection.CreateLeaseInspectionActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoadCheckinMarkAttendanceActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoyaltyPassSelectionActivity;
import com.fendevel.smartcity311.fieldapp.spotinspection.CreateSpotApplication;
import com.fendevel.smartcity311.model.AttendancePurpose;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;

import java.util.List;

/**
 * The activity itself serves as the client's connection and failure listener, the fused-location
 * listener and the map-ready callback, so each of those callbacks lands on this instance.
 */
public class AcquiringGPSLocationActivity extends
        FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback {

    /**
     * Key for a Location read in onCreate and written into outgoing intents and results. It is an
     * instance field, not static, so other classes cannot reach it through the class name.
     */
    public final String EXTRA_LOCATION = "extra.location";

    public int RC_GPS = 40;
    /**
     * Request code for the CamActivity flows in nextButtonClick. onActivityResult relays any
     * non-null result that is not from BTNNEXTCLICK, whatever its code.
     */
    public static final int RC_GET_IMAGE = 90;
    /**
     * Request code for the camera flow of "extras.createeditpiller"; its result is relayed by the
     * same generic path in onActivityResult.
     */
    private int get_cam_pic = 91;
    private GoogleMap map;
    private Marker locationMarker;

    String title = "";
    String type = "";
    /**
     * Makes CreateNewReport open RecordVideoActivity instead of CamActivity; set only by the
     * issue-type dialog.
     */
    private boolean isVideoCaptureClicked = false;
    /**
     * isReport starts true; the fallback dispatch branch sets it false, so the report screen then
     * gets report=false and road-checking-form=true.
     */
    private boolean isReport = true,isForQuick;
    /**
     * Set to true whenever the key is present, regardless of the boolean stored under it.
     */
    private boolean requireLocation = false;

    private String EXTRA_IS_REPORT = "extra.is.report";
    private String EXTRA_IS_ROAD_CHECKING_FORM = "extra.is.roadchecking.form";
    private String EXTRA_IS_FOR_PILLAR = "extra.is.for.pillar";
    private String EXTRA_IS_CREATE_LEASE = "extra.is.for.create.lease";
    /**
     * Controls whether the first marker in onMapReady is draggable and whether each polygon vertex
     * gets its own marker.
     */
    private boolean withMarker = false;
    public static String EXTRA_ATTENDANCE_PURPOSE = "extra.attendance.purpose";

    /**
     * Request code for LocationDialog; only RESULT_OK leads on to nextButtonClick.
     */
    private int BTNNEXTCLICK = 94;

    GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private YesNoDialog noLocationDlg;

    /**
     * Passed both to the resolution activity and to the Play services error dialog.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private TextView textLatitude;
    private TextView textLongitude;
    private TextView textNotes;
    private TextView tfTitle;
    /**
     * Null until supplied by the extra or by the first fix; nextButtonClick and onLocationRefresh
     * show an alert while it is null.
     */
    private Location myLocation;
    private LinearLayout llPointLocation;

    /**
     * Vertices are drawn only if myLocation is already known when the map becomes ready.
     */
    private List<LatLng> polygonLocations;
    private AttendancePurpose attendancePurpose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquiring_gpslocation);

        // Each extra is read only when its key exists, so the field initialisers stay in effect
        // for absent keys.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_LOCATION)) {
                myLocation = extras.getParcelable(EXTRA_LOCATION);
            }
            if (extras.containsKey(EXTRA_IS_REPORT)) {
                isReport = extras.getBoolean(EXTRA_IS_REPORT);
            }
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }

            if (extras.containsKey("type")) {
                type = extras.getString("type");
            }

            // Forwarded unchanged to the attendance and royalty-pass screens.
            if(extras.containsKey(FieldAppHomeScreenActivity.EXTRA_IS_QUICK))
            {
                isForQuick=extras.getBoolean(FieldAppHomeScreenActivity.EXTRA_IS_QUICK);
            }
            if (extras.containsKey("drawpolygon")) {
                polygonLocations = extras.getParcelableArrayList("drawpolygon");
            }

            if (extras.containsKey("polygonwithmarker")) {
                withMarker = extras.getBoolean("polygonwithmarker");
            }
            if (extras.containsKey(CamActivity.EXTRA_REQUIRE_LOCATION)) {
                requireLocation = true;
            }

            if (extras.containsKey(EXTRA_ATTENDANCE_PURPOSE)) {
                this.attendancePurpose = (AttendancePurpose) extras.getSerializable(EXTRA_ATTENDANCE_PURPOSE);
            }
        }
        // Order matters: InitControls reads type and title set above, and mLocationRequest must
        // exist before onConnected calls startLocationUpdates. The client is built here, but
        // onStart does the connecting.
        InitControls();
        initMap();
        setupLocationClient();
        buildGoogleApiClient();

    }

    void InitControls() {

        textLatitude = (TextView) findViewById(R.id.textLatitude);

        textLongitude = (TextView) findViewById(R.id.textLongitude);

        textNotes = (TextView) findViewById(R.id.textNotes);

        tfTitle = (TextView) findViewById(R.id.tfTitle);

        llPointLocation=(LinearLayout)findViewById(R.id.llPointLocation);
        textNotes.setText(!isForRCF() ? R.string.note_location : R.string.note_2);

        // Replaces the text set just above. Only the three attendance and lease types show
        // note_location; every other type, including the empty default, shows note_2. Example:
        // type "getLocation" ends with note_2.
        textNotes.setText( !( type.equalsIgnoreCase("mark_attendance") || type.equalsIgnoreCase("road_checkin_mark_attendance") || type.equalsIgnoreCase(EXTRA_IS_CREATE_LEASE) )  ? R.string.note_2 : R.string.note_location);

        // With no starting location, note_1 shows until onLocationChanged swaps in a note on the
        // first fix.
        if ( myLocation == null) {
            textNotes.setText(R.string.note_1);
        } else {
            textLatitude.setText("" + myLocation.getLatitude());
            textLongitude.setText("" + myLocation.getLongitude());
        }

        tfTitle.setText(title);
        // An empty title extra, or no title extra at all (which leaves ""), falls back to the
        // default heading.
        if(title != null && TextUtils.isEmpty(title)){
            tfTitle.setText("Acquiring Location");
        }
        // The point-location panel stays visible only when isForRCF is true.
        if (!isForRCF()) {
            llPointLocation.setVisibility(View.GONE);
        }
    }

    /**
     * True for any type outside the eight names listed, including "" and "leaseinspection".
     * Matching ignores case except for "extras.createeditpiller", so "GetLocation" gives false but
     * "Extras.CreateEditPiller" gives true.
     */
    public boolean isForRCF() {
        return !(type.equalsIgnoreCase("mark_attendance") || type.equalsIgnoreCase("road_checkin_mark_attendance") || type.equalsIgnoreCase(EXTRA_IS_CREATE_LEASE) || type.equalsIgnoreCase("getpicwithlocation") || type.equalsIgnoreCase("mineguard_roadchecking")  || type.equals("extras.createeditpiller") || type.equalsIgnoreCase("getLocation") || type.equalsIgnoreCase("createSpotApplication") );
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady; fixes that come first update the text, but
        // onLocationChanged skips the map while it is null.
        mapFragment.getMapAsync(this);
    }

    public void btnNextClick(View view) {
        int locationMode = CheckupUtils.getLocationMode(this);
        // The setting may be absent; "0".equals(null) is false, so that case also opens
        // LocationDialog.
        String mock_location = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);

        // Moves on only when the mock-location setting reads "0", GPS services are available and
        // CheckupUtils.getLocationMode() returns 3. In every other case LocationDialog is opened under
        // BTNNEXTCLICK.
        if ("0".equals(mock_location) && LocationMgr.getInstance().isGpsServicesAvailable() && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            nextButtonClick();
        } else {
            Intent locationIntent=new Intent(this, LocationDialog.class);
            startActivityForResult(locationIntent,BTNNEXTCLICK);
        }
    }

    /**
     * Dispatches on type once a location is known. Branches that call finish hand off for good,
     * startActivityForResult branches keep this screen to relay the result, and plain
     * startActivity branches leave it on the back stack.
     */
    private void nextButtonClick() {
        if (myLocation == null) {
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage(R.string.progress_dialog_current_location_message);
            alert.show();

        } else if (type.equalsIgnoreCase("mark_attendance") ) {
            FlurryAgent.logEvent("GPS Attendance - Mark Attendance clicked");

            Intent i = new Intent(this, MarkAttendanceActivity.class);
            i.putExtra("extra.location", myLocation);
            i.putExtra("title", tfTitle.getText().toString().trim());
            i.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK,isForQuick);
            i.putExtra(EXTRA_ATTENDANCE_PURPOSE, attendancePurpose);
            startActivity(i);
        }else if (type.equalsIgnoreCase("road_checkin_mark_attendance") ) {
            FlurryAgent.logEvent("RoadCheckin GPS Attendance - Mark Attendance clicked");
            Intent i = new Intent(this, RoadCheckinMarkAttendanceActivity.class);
            i.putExtra("extra.location", myLocation);
            i.putExtra("title", tfTitle.getText().toString().trim());
            i.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK,isForQuick);
            startActivity(i);
        } else if (type.equalsIgnoreCase(EXTRA_IS_CREATE_LEASE)) {
            Intent intent = new Intent(this, CamActivity.class);
            intent.putExtra(EXTRA_IS_REPORT, isReport);
            intent.putExtra(EXTRA_IS_ROAD_CHECKING_FORM, !isReport);
            intent.putExtra("title", tfTitle.getText().toString().trim());
            intent.putExtra("type", EXTRA_IS_CREATE_LEASE);
            intent.putExtra(CamActivity.EXTRA_ENABLE_GALLERY, true);
            if (myLocation != null) {
                intent.putExtra(EXTRA_LOCATION, myLocation);
            }
            // The image result returns to onActivityResult, which sends it back to this screen's
            // caller together with the location.
            startActivityForResult(intent, RC_GET_IMAGE);
        } else if (type.equalsIgnoreCase("leaseinspection")) {
            Intent intent = new Intent(this, CreateLeaseInspectionActivity.class);
            intent.putExtra("title", "New Lease Inspection");
            intent.putExtra("type", EXTRA_IS_CREATE_LEASE);
            if (myLocation != null) {
                intent.putExtra("location", myLocation);
            }
            startActivity(intent);
        } else if (type.equals("getpicwithlocation")) {

            Intent intent = new Intent(this, CamActivity.class);
            intent.putExtra(CamActivity.EXTRA_ENABLE_GALLERY, true);
            intent.putExtra("title", "Picture");
            intent.putExtra("type", "getImage");

            if (myLocation != null) {
                intent.putExtra(EXTRA_LOCATION, myLocation);
            }
            startActivityForResult(intent, RC_GET_IMAGE);
        } else if (type.equalsIgnoreCase("mineguard_roadchecking")) {

            Intent intent = new Intent(this, RoyaltyPassSelectionActivity.class);
            intent.putExtra("extra.location", myLocation);
            intent.putExtra("title", title);
            intent.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK,isForQuick);
            startActivity(intent);
            // Finishing here means Back from the royalty-pass screen does not return to this map.
            finish();
        } else if (type.equals("extras.createeditpiller")) {
            Intent intent = new Intent(this, CamActivity.class);
            intent.putExtra(CamActivity.EXTRA_ENABLE_GALLERY, true);
            intent.putExtra("extra.location", myLocation);
            intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
            intent.putExtra("title", tfTitle.getText().toString().trim());
            intent.putExtra("type", type);
            startActivityForResult(intent, get_cam_pic);
        } else if (type.equalsIgnoreCase("getLocation")) {
            // Acts as a location picker: the current fix goes back to the caller as the result.
            Intent i = new Intent();
            i.putExtra(EXTRA_LOCATION, myLocation);
            setResult(RESULT_OK, i);
            finish();
        } else if (type.equalsIgnoreCase("createSpotApplication")) {

            Intent intent = new Intent(this, CreateSpotApplication.class);
            intent.putExtra("location", myLocation);
            startActivity(intent);
            finish();
        }  else {
            // Reached by any type not matched above, including the empty default.
            isReport = false;
            // The video preference decides whether the user chooses first. Button 1 records video,
            // 2 takes a photo, and any other value starts nothing.
            if (UMApp.getApp().getPrefs().isVideo_for_rcf()) {
                SelectIssueTypeDialog dialog = new SelectIssueTypeDialog(this);
                dialog.setDialogListener(new SelectIssueTypeDialog.IDialogResultListener() {
                    @Override
                    public void onResult(int whichButton) {

                        switch (whichButton) {
                            case 1:
                                isVideoCaptureClicked = true;
                                CreateNewReport();

                                break;
                            case 2:
                                isVideoCaptureClicked = false;
                                CreateNewReport();
                                break;
                        }

                    }
                });
                dialog.show();

            } else {
                CreateNewReport();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After LocationDialog returns OK, dispatch runs without rechecking mock location, GPS or
        // mode, so the decision rests on that dialog.
        if (requestCode == BTNNEXTCLICK && resultCode == RESULT_OK) {
            nextButtonClick();
            return;
        }else if (requestCode == BTNNEXTCLICK && resultCode == RESULT_CANCELED) {
            return;
        }
        // A null result leaves this screen open; the early return also keeps the getExtras() call
        // below off a null intent.
        if (data == null) {
            return;
        }

        final Intent i = new Intent();
        // putExtras(data) runs after the two puts, so any same-named extra in data wins. Example:
        // if data carries "extra.location", that value replaces myLocation in the result.
        final String path = data.getExtras().getString("extra.path");
        i.putExtra("extra.path", path);
        i.putExtra(EXTRA_LOCATION, myLocation);
        i.putExtras(data);
        setResult(RESULT_OK, i);
        finish();

    }

    /**
     * Started without a result code, so nothing returns here and this screen stays under the
     * report screen.
     */
    void CreateNewReport() {
        Intent intent;
        if (isVideoCaptureClicked) {
            intent = new Intent(this, RecordVideoActivity.class);
        } else {
            intent = new Intent(this, CamActivity.class);
        }
        intent.putExtra(EXTRA_IS_REPORT, isReport);
        intent.putExtra(EXTRA_IS_ROAD_CHECKING_FORM, !isReport);
        if (myLocation != null) {
            intent.putExtra(EXTRA_LOCATION, myLocation);
        }
        startActivity(intent);
    }

    /**
     * Delegates to CheckupUtils.noInternet with this activity as context.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Needs a connected client and a built mLocationRequest; it runs only from onConnected, which
     * meets both.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    private void setupLocationClient() {
        mLocationRequest = LocationRequest.create();
        // Asks for a fix about every 5000 ms, but accepts one as often as every 500 ms when other
        // sources produce fixes sooner.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(500);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Resolvable failures launch Play services' own recovery screen; the rest fall through to
        // the error dialog.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            int errorCode = connectionResult.getErrorCode();

            // Show error dialog to the user
            showErrorDialog(errorCode);
        }
    }

    private void showErrorDialog(int errorCode) {
        // getErrorDialog can return null, in which case nothing is shown.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

        // If Google Play services can provide an error dialog
        if (errorDialog != null) {

            ErrorDialogFragment errorFragment = new ErrorDialogFragment();

            errorFragment.setDialog(errorDialog);

            errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every onStart lets onConnected restart updates after the activity comes
        // back into view.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnecting in onStop ends the update stream, so no fixes arrive while the screen is
        // hidden.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public void btnBackClick(View v) {
        finish();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Each fix replaces the previous location marker with a single non-draggable marker. Any
        // polygon drawn in onMapReady stays on the map.
        if (location != null) {
            // On the first fix, note_1 gives way to the note for this type.
            if (myLocation == null) {
                textNotes.setText(!isForRCF() ? R.string.note_location : R.string.note_2);
            }
            myLocation = location;
            textLatitude.setText("" + myLocation.getLatitude());
            textLongitude.setText("" + myLocation.getLongitude());
            // Coordinates update even before the map exists; marker and camera wait for a later
            // fix.
            if (map == null) {
                return;
            }
            if (locationMarker != null) {
                locationMarker.remove();
            }
            // Zoom 18 centres closely on the fix.
            LatLng lng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            // Showing the current location in Google Map
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lng, 18);
            map.moveCamera(cameraUpdate);
            // The type-specific pin matches the one onMapReady uses, so the marker looks the same
            // when a fix replaces it.
            if (!isForRCF()) {
                Marker marker = map.addMarker(new MarkerOptions().position(lng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic)));
                marker.setDraggable(false);
                locationMarker = marker;
            } else {
                Marker marker = map.addMarker(new MarkerOptions().position(lng).title("Point1").icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1)));
                marker.setDraggable(false);
                locationMarker = marker;
            }
        }
    }

    protected void stopLocationUpdates() {
        // The connection check keeps removeLocationUpdates from running on a disconnected client.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    public void onLocationRefresh(View view) {
        // Re-centres on the last known fix; it does not request a new one.
        if (myLocation == null) {
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage(R.string.progress_dialog_current_location_message);
            alert.show();
        } else {
            // Showing the current location in Google Map
            LatLng lng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lng, 18);
            if (map != null)
                map.moveCamera(cameraUpdate);


        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The built-in my-location layer shows only when isForRCF is false.
        map.setMyLocationEnabled(!isForRCF());

        // Without a location, nothing is drawn here; the first fix in onLocationChanged adds the
        // marker.
        if (myLocation != null) {

            LatLng lng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            // Showing the current location in Google Map
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lng, 18);
            map.moveCamera(cameraUpdate);
            if (!isForRCF()) {
                Marker marker = map.addMarker(new MarkerOptions().position(lng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic)));
                // Draggability follows withMarker here, whereas onLocationChanged always makes the
                // replacement marker fixed.
                marker.setDraggable(withMarker);
                locationMarker = marker;
            } else {
                Marker marker = map.addMarker(new MarkerOptions().position(lng).title("Point1").icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1)));
                marker.setDraggable(withMarker);
                locationMarker = marker;
            }

            // The polygon is tied to the start location: it is drawn only in this branch.
            if (polygonLocations != null) {

                PolygonOptions poly = new PolygonOptions();

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (int i = 0; i < polygonLocations.size(); i++) {

                    // Add Lat/Lngs to Polygon
                    poly.add(polygonLocations.get(i));

                    // With withMarker set, each vertex gets a default marker that, unlike
                    // locationMarker, is never removed.
                    if (withMarker) {
                        // Add Markers
                        map.addMarker(new MarkerOptions().position(polygonLocations.get(i)));
                    }

                    // Restrict the bounds to be built
                    builder.include(polygonLocations.get(i));

                    Polygon polygon = map.addPolygon(poly);

                    polygon.setFillColor(getResources().getColor(R.color.lease_line_blue_trans));

                    polygon.setStrokeColor(getResources().getColor(R.color.lease_line_blue));
                }

                // LatLngBounds.Builder.build throws IllegalStateException if nothing was included,
                // so the list needs at least one point.
                LatLngBounds bounds = builder.build();
                // Padding is in screen pixels between the bounds and the map edge.
                int padding = 14; // Some padding

                // Animates the bounding polygon box
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

            }
        }
    }
}
