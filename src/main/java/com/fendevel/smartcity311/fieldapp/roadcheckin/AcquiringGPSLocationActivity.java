/*
 * Shows a map with the device's current latitude and longitude, then passes that location on to a
 * next screen chosen by the "type" extra. onCreate reads the extras, binds the views, asks for the
 * map asynchronously, prepares a high-accuracy location request and builds the API client. onStart
 * connects the client, onConnected starts updates, and each onLocationChanged replaces myLocation,
 * refreshes the text and re-pins the map. btnNextClick checks connectivity and the device's
 * location settings, then btnNext routes by type to attendance, a pillar photo, the road-checking
 * form, a returned result, a spot application, or a photo or video report. onActivityResult runs
 * btnNext again after the settings dialog, and otherwise returns any result Intent it receives as
 * this activity's own result.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.RecordVideoActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.SelectIssueTypeDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.gps.MarkAttendanceActivity;
import com.fendevel.smartcity311.fieldapp.spotinspection.CreateSpotApplication;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;

public class AcquiringGPSLocationActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,OnMapReadyCallback {

	/**
	 * Key for reading an incoming location and for passing the fix to MarkAttendanceActivity,
	 * CamActivity, NewRoadCheckingFormActivity and the getLocation result; CreateSpotApplication
	 * gets it under "location" instead.
	 */
	public final String EXTRA_LOCATION="extra.location";
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private GoogleMap map;
	GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * Null until an incoming extra or the first non-null update sets it; btnNext and
	 * onLocationRefresh show an alert instead of continuing while it is still null.
	 */
	private Location myLocation;
	private YesNoDialog noLocationDlg;
	private TextView tfTitle;
	private TextView textLatitude;
	private TextView textLongitude;
	private TextView textNotes;
	private LinearLayout llPointLocation;
    private boolean isForQuick;
	public int RC_GPS = 40;
	/**
	 * Both start empty, and getString is given "" as a default, so the equalsIgnoreCase checks
	 * below need no null test; an empty type falls through to the report branch of btnNext.
	 */
	String title = "",type="";

	/**
	 * Set by the issue-type dialog; CreateNewReport opens RecordVideoActivity when true and
	 * CamActivity when false.
	 */
	private boolean isVideoCaptureClicked = false;
	/**
	 * btnNext sets this to false before a report, and CreateNewReport sends it as EXTRA_IS_REPORT
	 * with its negation as the road-checking flag, so a report started from here carries
	 * is_report=false and roadchecking=true.
	 */
	private boolean isReport = true;
	private String EXTRA_IS_REPORT = "extra.is.report";
    private String EXTRA_IS_ROAD_CHECKING_FORM="extra.is.roadchecking.form";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acquiring_gpslocation);
		Bundle extras=getIntent().getExtras();
		if(extras!=null)
		{
			if(extras.containsKey(EXTRA_LOCATION))
			{
				myLocation=(Location) extras.getParcelable(EXTRA_LOCATION);
			}
			if(extras.containsKey(EXTRA_IS_REPORT))
			{
				isReport = extras.getBoolean(EXTRA_IS_REPORT);
			}
			if(extras.containsKey("title"))
			{
				title=extras.getString("title","");
			}
			if(extras.containsKey("type"))
			{
				type=extras.getString("type","");
			}
			if(extras.containsKey(FieldAppHomeScreenActivity.EXTRA_IS_QUICK))
			{
			    isForQuick=extras.getBoolean(FieldAppHomeScreenActivity.EXTRA_IS_QUICK);
			}
		}
		// InitControls must come after the extras are read because it uses type, title and
		// myLocation; setupLocationClient must come before onConnected uses mLocationRequest.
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
		llPointLocation = (LinearLayout) findViewById(R.id.llPointLocation);
		// This note is overwritten by note_1 when no location is known yet; onLocationChanged
		// restores the type-specific note on the first fix.
		textNotes.setText(type.equalsIgnoreCase("mark_attendance")? R.string.note_location:R.string.note_2);

		if (myLocation == null) {
			textNotes.setText(R.string.note_1);
		} else {
			textLatitude.setText(""+myLocation.getLatitude());
			textLongitude.setText(""+myLocation.getLongitude());
		}
		tfTitle.setText(title);
		// The point-location panel is hidden for attendance and for the four special types; for
		// any other type, including an empty one, it stays visible.
		if(type.equalsIgnoreCase("mark_attendance"))
		{
			llPointLocation.setVisibility(View.GONE);
		}else if(type.equalsIgnoreCase("mineguard_roadchecking") ||
                type.equals("extras.createeditpiller")
				|| type.equalsIgnoreCase("getLocation")
				|| type.equalsIgnoreCase("createSpotApplication")) {
			llPointLocation.setVisibility(View.GONE);
		}
	}

	private void initMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map may become ready before or after the first fix: onLocationChanged skips drawing
		// while map is null, and onMapReady draws from myLocation, so a pin appears in either
		// order.
		mapFragment.getMapAsync(this);
	}

	public void btnNextClick(View v)
	{
		// Stops here when CheckupUtils reports no connection, before any location check is made.
		if (noInternet()) {
			return;
		}
		int locationMode = CheckupUtils.getLocationMode(this);
		// Continues straight away only when the mock-location setting reads "0", GPS services are
		// available and CheckupUtils.getLocationMode returns 3. Otherwise LocationDialog is opened,
		// and a RESULT_OK from it runs btnNext again through onActivityResult.
		if("0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION)) &&
				LocationMgr.getInstance().isGpsServicesAvailable() &&  locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
		{
			btnNext();
		}
		else {
			Intent intent = new Intent(this,LocationDialog.class);
			startActivityForResult(intent, RC_BTN_NEXT);
		}
	}
	private void btnNext() {
		if(myLocation==null)
		{
			AlertDialog dialog = new AlertDialog(AcquiringGPSLocationActivity.this);
			dialog.setMessage(R.string.progress_dialog_current_location_message);
			dialog.show();
			return;
		}

		// Attendance starts its screen without calling finish, so pressing back there returns to
		// this map.
		if(type.equalsIgnoreCase("mark_attendance"))
		{
		    FlurryAgent.logEvent("GPS Attendance - Mark Attendance clicked");
			Intent intent = new Intent(this, MarkAttendanceActivity.class);
			intent.putExtra(EXTRA_LOCATION, myLocation);
			intent.putExtra("title", tfTitle.getText().toString().trim());
			intent.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK, isForQuick);

			startActivity(intent);
			return;
		}
		// Started for a result so that onActivityResult can pass the camera's returned extras back
		// to this activity's caller.
		if (type.equals("extras.createeditpiller")) {
			Intent intent = new Intent(this, CamActivity.class);
			intent.putExtra(EXTRA_LOCATION, myLocation);
			intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING,true);
			intent.putExtra("title", tfTitle.getText().toString().trim());
			intent.putExtra("type", type);
			startActivityForResult(intent, get_cam_pic);
			return;
		}
		if(type!=null)
		{
			if (type.equalsIgnoreCase("mineguard_roadchecking")) {
				Intent intent = new Intent(this, NewRoadCheckingFormActivity.class);
				intent.putExtra(EXTRA_LOCATION, myLocation);
				intent.putExtra("title", tfTitle.getText().toString().trim());
				intent.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK, isForQuick);
				startActivity(intent);
				finish();
				return;
			}
			else if(type.equalsIgnoreCase("getLocation"))
			{
				Intent intent = new Intent();
				intent.putExtra(EXTRA_LOCATION,myLocation);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			else if(type.equalsIgnoreCase("createSpotApplication"))
			{
				Intent intent=new Intent(AcquiringGPSLocationActivity.this, CreateSpotApplication.class);
				intent.putExtra("location",myLocation);
				startActivity(intent);
				finish();
				return;
			}
		}
		// Any other type, including an empty one, becomes a new report.
		isReport=false;
		// When the preference is on, the user picks video (1) or photo (2); any other dialog
		// result starts nothing.
		if (UMApp.getApp().getPrefs().isVideo_for_rcf()) {
			SelectIssueTypeDialog dialog = new SelectIssueTypeDialog(this);

			dialog.setDialogListener(new SelectIssueTypeDialog.IDialogResultListener() {

				@Override
				public void onResult(int result) {
					// 1 = video, 2 = photo
					switch (result) {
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
	void CreateNewReport() {
		Intent intent = null;
		if (isVideoCaptureClicked) {
			intent = new Intent(this, RecordVideoActivity.class);
		} else {
			intent = new Intent(this, CamActivity.class);
		}
		intent.putExtra(EXTRA_IS_REPORT, isReport);
		intent.putExtra(EXTRA_IS_ROAD_CHECKING_FORM,!isReport);
		// The check matters only for callers other than btnNext, because btnNext has already
		// returned when myLocation is null.
		if (myLocation != null) {
			intent.putExtra(EXTRA_LOCATION, myLocation);
		}
		startActivity(intent);
	}
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	/**
	 * Needs a connected client; it is called only from onConnected, so updates restart after every
	 * reconnect.
	 */
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	/**
	 * Updates are requested every 5000 ms and accepted as often as every 500 ms, at high accuracy.
	 */
	private void setupLocationClient() {
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(5000L);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setFastestInterval(500);
	}

	@Override
	public void onLocationChanged(Location location) {
    	// A null location is ignored, so the last good fix stays shown.
    	if (location != null) {
            // On the first fix only, the no-location note_1 is replaced with the type-specific
            // note.
            if (myLocation == null) {
                textNotes.setText(type.equalsIgnoreCase("mark_attendance")? R.string.note_location:R.string.note_2);
    		}
    		myLocation = location;
    		textLatitude.setText("" + myLocation.getLatitude());
			textLongitude.setText("" + myLocation.getLongitude());
			if (map == null) {
				return;
			}
			// Clearing first leaves only one marker on the map; the camera jumps to the fix at
			// zoom 18.
			map.clear();
			LatLng loc = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			CameraUpdate yourLocation;
			yourLocation  = CameraUpdateFactory.newLatLngZoom(loc, 18);
			map.moveCamera(yourLocation);
			// Attendance and the four special types get the plain civic pin; every other type gets
			// the pin1 marker titled "Point1".
			if(type.equalsIgnoreCase("mark_attendance"))
			{
    			map.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic))).setDraggable(false);
			}else if(type.equalsIgnoreCase("mineguard_roadchecking") ||
                    type.equals("extras.createeditpiller")
					|| type.equalsIgnoreCase("getLocation")
					|| type.equalsIgnoreCase("createSpotApplication")) {
				map.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic))).setDraggable(false);
			}else {
				map.addMarker(new MarkerOptions().position(loc).title("Point1").icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1))).setDraggable(false);
			}
    	}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		/*
		 * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
		if (connectionResult.hasResolution()) {
			// The resolution activity reports back to onActivityResult with
			// CONNECTION_FAILURE_RESOLUTION_REQUEST.
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(
						this,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
		
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			showErrorDialog(connectionResult.getErrorCode());
		}
	}
	
	/**
	 * When getErrorDialog returns null, nothing is shown and the client stays disconnected.
	 */
	private void showErrorDialog(int errorCode) {
    	// Get the error dialog from Google Play services
    	
    	Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
    			this,
    	        CONNECTION_FAILURE_RESOLUTION_REQUEST);
    	
    	// If Google Play services can provide an error dialog
    	if (errorDialog != null) {
    		
    		// Create a new DialogFragment in which to show the error dialog
    		ErrorDialogFragment errorFragment = new ErrorDialogFragment();
    		
    		// Set the dialog in the DialogFragment
    		errorFragment.setDialog(errorDialog);
    		
    		// Show the error dialog in the DialogFragment
    		errorFragment.show(getSupportFragmentManager(),"Smartcity-311");
    	}
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		// This pairs with disconnect in onStop, so updates run only while the activity is visible.
		mGoogleApiClient.connect();
	}
	@Override
	protected void onStop() {
		super.onStop();
	
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle arg0) {
		startLocationUpdates();
	}

	public void btnBackClick(View v) {
		finish();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}

	protected void stopLocationUpdates() {
		// removeLocationUpdates is called only on a connected client.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
	}

	/**
	 * Re-centres on the last known fix without asking for a new one.
	 */
	public void onLocationRefresh(View v) {
		if (myLocation == null) {
			AlertDialog dialog = new AlertDialog(this);
			dialog.setMessage(R.string.progress_dialog_current_location_message);
			dialog.show();
			return;
		}
		LatLng loc = new LatLng(myLocation.getLatitude(),
				myLocation.getLongitude());
		CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(loc, 18);
		if (map != null)
			map.moveCamera(yourLocation);
	}

	private int RC_BTN_NEXT = 99;
	private int get_cam_pic = 91;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from LocationDialog reruns btnNext, and a cancel ends here. Other request
		// codes, such as get_cam_pic, continue to the forwarding below.
		if (requestCode == RC_BTN_NEXT && resultCode == RESULT_OK) {
			btnNext();
		} else if (requestCode == RC_BTN_NEXT && resultCode == RESULT_CANCELED) {
			return;
		}

		// If a returned Intent is present, its extras are copied into this activity's result and
		// the activity finishes, handing the data back to whoever started it.
		if (data == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		map=googleMap;
		// The built-in my-location layer is turned on only for attendance.
		map.setMyLocationEnabled(type.equalsIgnoreCase("mark_attendance"));
		if (myLocation != null) {
			LatLng loc = new LatLng(myLocation.getLatitude(),
					myLocation.getLongitude());
			CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(loc,
					18);
			map.moveCamera(yourLocation);
			if(type.equalsIgnoreCase("mark_attendance"))
			{
				map.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic))).setDraggable(false);
			}
			else {
			map.addMarker(new MarkerOptions().position(loc).title("Point1").icon(
					BitmapDescriptorFactory.fromResource(R.drawable.pin1))).setDraggable(false);
			}
		}
	}
}
