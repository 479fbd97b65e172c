/*
 * Lets the user pick a location on a Google map, by typing an address to look up, by panning the
 * map, or from fused device location, and hands the chosen address and point back to the caller.
 * The field latlng holds the point currently marked. Search results, camera moves, device fixes
 * that arrive before any camera move, and a location passed in the launching intent all overwrite
 * latlng and redraw the one marker after clearing the map. The GoogleApiClient is connected in
 * onStart and disconnected in onStop. Location updates start on connect or resume and stop on
 * pause. Done sends latlng to a GeocoderTask and, on success, finishes with the results, address
 * and point as the result.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.network.result.Geocoder;
import com.fendevel.smartcity311.tasks.GeocoderTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;

public class SearchLocationActivity extends FragmentActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,OnMapReadyCallback {
	

	public static final String EXTRA_ADDRESS = "extra.address";
	/**
	 * Read in onMapReady as a Location parcelable from the launching intent, but written into the
	 * result intent as a LatLng.
	 */
	public static final String EXTRA_LOCATION = "extra.location";
	public static final String EXTRA_CATEGORY = "extra.category";
	public static final String EXTRA_GEORESULTS = "extra.georesults";
	/**
	 * When false, the search bar is hidden and disabled, and camera moves no longer move the
	 * marker, so it stays on the intent's location.
	 */
	public static final String EXTRA_IS_MAP_ENABLE = "extra.map.enable";

	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Request code for the system location settings screen; onActivityResult checks it.
	 */
	protected static final int RC_GPS = 0;

	private EditText edSearch;
	private CheckedTextView tvStandard, tvHybrid, tvSatellite;
	private LinearLayout llSearch;

	private GoogleMap map;

	/**
	 * latlng is the marked point that Done submits; currentLatlng is the latest device position,
	 * used only to recentre the camera in myLocationClick.
	 */
	private LatLng latlng, currentLatlng;
	private GeocoderTask geocoderTask;
	private Geocoder.GeocoderResults geoResults;
	private String address;
	private ProgressDialog pd;

	private com.google.android.gms.location.LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Set by the first camera change while the map is enabled; from then on device fixes refresh
	 * currentLatlng only and leave the marker alone.
	 */
	boolean isLocationUpdated = false;

	String ROUTE_URL = "";

	private boolean isLocationEnabled;

	private Location location;
	
	/**
	 * Stays true when the intent has no extras or lacks the key.
	 */
	private boolean isMapEnable=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Bundle extras;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_location);

		extras = getIntent().getExtras();

		if (extras != null) {
			if(extras.containsKey(EXTRA_IS_MAP_ENABLE))
			isMapEnable = extras.getBoolean(EXTRA_IS_MAP_ENABLE);
		}

		// initControls must run after the extra is read, because it shows or hides the search bar
		// from isMapEnable.
		initControls();
		// The request is built before the client exists, so it is ready when onConnected calls
		// startLocationUpdates.
		setupLocationClient();
		buildGoogleApiClient();
		// The map arrives asynchronously in onMapReady, so map stays null until then and every
		// handler that draws checks it first.
		initMap();
	}

	private void initControls() {

		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		tvStandard = (CheckedTextView) findViewById(R.id.tvStandard);
		tvHybrid = (CheckedTextView) findViewById(R.id.tvHybrid);
		tvSatellite = (CheckedTextView) findViewById(R.id.tvSatellite);

		edSearch = (EditText) findViewById(R.id.edSearch);
		
		if(isMapEnable){
			edSearch.setEnabled(true);
			llSearch.setVisibility(View.VISIBLE);
		}else{
			edSearch.setEnabled(false);
			llSearch.setVisibility(View.GONE);
		}
		
		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @SuppressLint("NewApi")
			@Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Only the search action is handled, and it is consumed even when the text is
	            // empty; any other action returns false so the default handling runs.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                String s = edSearch.getText().toString();
	                if(s.length() > 0){
	                	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                	imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
	                	// Cancelling the running lookup keeps an older, slower reply from
	                	// overwriting a newer one, since its listener returns early when canceled.
	                	if(geocoderTask != null && !geocoderTask.isCancelled()){
	        				geocoderTask.cancel(true);
	        			}
	                	// The query text goes in as the search string with no LatLng, the reverse
	                	// of the call in getAddressAndSubmit.
	                	geocoderTask = new GeocoderTask(SearchLocationActivity.this, new NetworkTask.NetworkTaskListener() {				
	            			@Override
	            			public void OnTaskCompleted(boolean success, boolean canceled) {
	                			// A cancelled lookup leaves the field to the newer one and shows nothing.
	                			if (canceled)
	                				return;
	                			try {
									if (success) {
										geoResults = geocoderTask.getResult();
										address = geoResults.getFirstAddress();
										latlng = geoResults.getFirstLocation();
										edSearch.setText(address);
										
										if(latlng!=null){
											// Zoom 18 is the same fixed level used by
											// updateLocation and myLocationClick.
											CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 18);
											map.clear();
											map.animateCamera(cameraUpdate);
											map.addMarker(new MarkerOptions().position(latlng).title(address).icon(
													 BitmapDescriptorFactory .fromResource(R.drawable.icon_map_pin_everythingcivic))).setDraggable(false);
										}
			 						} else {
			 							geoResults = geocoderTask.getResult();
			 							
			 							// OVER_QUERY_LIMIT and UNKNOWN_ERROR both get the
			 							// try-later alert; any other status, or null results, gets
			 							// the not-found alert.
			 							if (geoResults != null && geoResults.getStatus().equals("OVER_QUERY_LIMIT")) {
											queryLimitAlert();
										} else if (geoResults != null && geoResults.getStatus().equals("UNKNOWN_ERROR")) {
											queryLimitAlert();
										} else {
											showLocationNotFoundAlert();
										}
									}
								} catch (Exception e) {
									// Any exception here, such as a null result on the success
									// path, ends in the not-found alert.
									showLocationNotFoundAlert();
								}
	            			}
	            			

	            		}, null, s, true);
	                	
	                	// Before Honeycomb only execute() is available; on later versions the
	                	// thread-pool executor keeps the lookup from queuing behind other
	                	// AsyncTasks on the default serial executor.
	                	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {	        			
	                		geocoderTask.execute();	        			
	            		} else {	            			
	            			geocoderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	            			
	            		}
	                	
	                }
	                return true;
	            }
	            return false;
	        }
		});
	}
	
	
	private void queryLimitAlert() {
		// Skips the dialog while the activity is finishing, when it may have no window left to
		// attach to.
		if (!isFinishing()) {
			AlertDialog dlg = new AlertDialog(this);
			dlg.setMessage("Unable to get Location Address from Google Maps, Please try later");
			dlg.show();
		}
	}
	
	/**
	 * Refills the search field with the first address from the last results, or empties it when
	 * there are none, then shows the alert.
	 */
	private void showLocationNotFoundAlert() {	
		
		if(geoResults!=null){
			address = geoResults.getFirstAddress();	
		}else{
			address="";
		}
		edSearch.setText(address);
		if (!isFinishing()) {
			AlertDialog dlg = new AlertDialog(this);
			dlg.setMessage(R.string.cannot_resolve_address);
			dlg.show();
		}
	}

	
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// A resolvable failure launches the Play services resolution activity; otherwise the error
		// code is turned into a dialog.
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult
						.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
			} catch (IntentSender.SendIntentException e) {
				// Log the error
				e.printStackTrace();
			}
		} else {

			// If no resolution is available, display a dialog to the
			// user with the error.
			showErrorDialog(connectionResult.getErrorCode());
		}

	}

	private void showErrorDialog(int errorCode) {
		Dialog mDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this,
				CONNECTION_FAILURE_RESOLUTION_REQUEST);
		// getErrorDialog can return null, and then nothing is shown.
		if (mDialog != null) {
			ErrorDialogFragment fragment = new ErrorDialogFragment();
			fragment.setDialog(mDialog);
			fragment.show(getSupportFragmentManager(), "Smartcity-311");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with disconnect in onStop; onConnected fires after this and starts location
		// updates.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	private void initMap() {

		SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.map);
		// onMapReady receives the map later; until then map stays null.
		mapFrag.getMapAsync(this);
	}

	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	protected synchronized void buildGoogleApiClient() {
	    mGoogleApiClient = new GoogleApiClient.Builder(this)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(LocationServices.API)
	        .build();
	}
	
	private void setupLocationClient() {
		// Create the LocationRequest object
		mLocationRequest = new LocationRequest();
		// Use high accuracy
		mLocationRequest.setInterval(5000);
		mLocationRequest.setFastestInterval(1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Runs on every camera change while the map is enabled: the camera target becomes latlng and
	 * the marker is redrawn there, so the pin follows the centre of the map.
	 */
	private void onMapCameraChangeListener(final LatLng latLng) {
		if(map == null) return;
		isLocationUpdated = true;
		
		latlng = latLng;
		if(latlng!=null){
			map.clear();
			map.addMarker(new MarkerOptions().position(latLng).title(address).icon(
					 BitmapDescriptorFactory .fromResource(R.drawable.icon_map_pin_everythingcivic))).setDraggable(false);			
		}
	}

	@SuppressLint("NewApi")
	private void updateLocation(final LatLng latLng, boolean keepPreviousZoom) {
		if(map!=null){
			// With keepPreviousZoom the current zoom is kept, otherwise 18; moveCamera jumps
			// without animating.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, (keepPreviousZoom ? map.getCameraPosition().zoom : 18));
			map.moveCamera(cameraUpdate);
			
			latlng = latLng;
			if(latlng!=null){
				map.clear();
				map.addMarker(new MarkerOptions().position(latLng).title(address).icon(
						 BitmapDescriptorFactory .fromResource(R.drawable.icon_map_pin_everythingcivic))).setDraggable(false);
			}
		}
		
	}

	private void updateLocation(final Location location, boolean keepPreviousZoom) {
		final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		updateLocation(latLng, keepPreviousZoom);
	}

	public void btnBackClick(View v) {
		
		// Finishing with RESULT_CANCELED and an empty intent tells the caller nothing was chosen.
		FlurryAgent.logEvent("Submit Issue - Back Clicked at Location");
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	public void btnDoneClick(View v) {
		getAddressAndSubmit();
	}

	void getAddressAndSubmit (){

		
		// A non-cancelable dialog blocks input until the lookup's listener dismisses it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.setCancelable(false);
		pd.show();
		
		if(geocoderTask != null && !geocoderTask.isCancelled()){
			geocoderTask.cancel(true);
		}
		// Sends the marked latlng with no search text. The listener dismisses the dialog first,
		// whichever way the task ends.
		geocoderTask = new GeocoderTask(this, new NetworkTask.NetworkTaskListener() {				
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				try {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					
					geoResults = geocoderTask.getResult();
					
								
					if (success) {
						address = geoResults.getFirstAddress();
						FlurryAgent.logEvent("Submit Issue - Location Changed");
						Intent intent = new Intent();
						// With a null address the activity still finishes but sets no result, so
						// the caller receives the default RESULT_CANCELED.
						if (address != null) {
							intent.putExtra(EXTRA_GEORESULTS, geoResults);
							intent.putExtra(EXTRA_ADDRESS, address);
							intent.putExtra(EXTRA_LOCATION, latlng);
							setResult(RESULT_OK, intent);
						}
						finish();
						
					} else {
						
						
						if (geoResults != null && geoResults.getStatus().equals("OVER_QUERY_LIMIT")) {
							queryLimitAlert();
						} else if (geoResults != null && geoResults.getStatus().equals("UNKNOWN_ERROR")) {
							queryLimitAlert();
						} else {
							showLocationNotFoundAlert();
						}
					}
					
				} catch (Exception e) {
					// An exception only dismisses the dialog; no alert is shown and the activity
					// stays open.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		}, latlng, null, false);
	
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			geocoderTask.execute();
			
		} else {
			// Sub-class of AsyncTask
			geocoderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		}
	}
	
	public void mapTypeClick(View v) {		
		int type = GoogleMap.MAP_TYPE_NORMAL;
		// An id that matches no case keeps MAP_TYPE_NORMAL and leaves the check marks as they are.
		switch (v.getId()) {
		case R.id.tvStandard:
			type = GoogleMap.MAP_TYPE_NORMAL;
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
		if (map != null) {
			map.setMapType(type);
		}
	}

	public void myLocationClick(View v) {
		
		// With location services off, noLocation offers the settings screen and the click stops
		// here.
		if (noLocation()) {
			return;
		}
			
		// currentLatlng is null until the first device fix or an intent location arrives.
		if(currentLatlng == null){
			AlertDialog dlg = new AlertDialog(SearchLocationActivity.this);
			dlg.setMessage(R.string.alert_location_not_found);
			dlg.show();
			return ;
		}

		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				currentLatlng, 18);
		if (map != null) {
			map.animateCamera(cameraUpdate);
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		stopLocationUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// On the first resume the client may not be connected yet; onConnected starts the updates
		// in that case.
		if(mGoogleApiClient.isConnected()){
			startLocationUpdates();
		}
	}

	
	/**
	 * Returns true and shows a dialog that opens location settings when LocationMgr reports
	 * services unavailable; returns false otherwise.
	 */
	private boolean noLocation() {
		if (!LocationMgr.getInstance().isLocationServicesAvailable()) {
			final YesNoDialog dlg = new YesNoDialog(SearchLocationActivity.this);
			dlg.setTitle(R.string.title_no_location);
			dlg.setMessage(R.string.msg_no_location);
			dlg.setLeftText(R.string.dont_allow);
			dlg.setRightText(R.string.ok);
			dlg.setRightButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					startActivityForResult(new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS), RC_GPS);
				}
			});
			dlg.show();
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_GPS) {
			// isLocationEnabled is set once, when services are found available after the settings
			// screen returns.
			if (!isLocationEnabled
					&& LocationMgr.getInstance().isLocationServicesAvailable()) {
				isLocationEnabled = true;
			}
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		LogTag.d("onConnected");
		
		startLocationUpdates();
		
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		
	}

	protected void stopLocationUpdates() {
		// Removing updates needs a connected client, so nothing is done before connect or after
		// disconnect.
		if(mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);		
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		
		// Until the user moves the map, each fix both records the device position and moves the
		// marker and latlng to it.
		if(!isLocationUpdated){
			
			if(location!=null){
				LogTag.d("getLatitude " + location.getLatitude() + " getLongitude " + location.getLongitude());
				currentLatlng = new LatLng(location.getLatitude(),location.getLongitude());
				latlng = currentLatlng;
				// The map may not be ready yet when the first location arrives
				if(latlng!=null && map!=null){
					map.clear();
					map.addMarker(new MarkerOptions().position(currentLatlng).title(address).icon(
							 BitmapDescriptorFactory .fromResource(R.drawable.icon_map_pin_everythingcivic))).setDraggable(false);			
				}
				
			}
			
		}else{
			if(location!=null)
				currentLatlng = new LatLng(location.getLatitude(),location.getLongitude());
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map = googleMap;
		 // Shows the device position on the map; the built-in button is turned off, and
		 // myLocationClick recentres instead.
		 this.map.setMyLocationEnabled(true);
		this.map.getUiSettings().setMyLocationButtonEnabled(false);

		this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

		@Override
		public void onCameraChange(CameraPosition position) {
		// With the map disabled, camera moves leave latlng and the marker unchanged.
		if (isMapEnable) {
				LatLng latLng = new LatLng(position.target.latitude,position.target.longitude);
				onMapCameraChangeListener(latLng);
			}
		}
		});

		if (getIntent().getExtras() != null) {
		if (getIntent().getExtras().containsKey(EXTRA_LOCATION)) {
			// An intent location sets both the device position and the marker, at zoom 18 without
			// animation.
			location = (Location) getIntent().getExtras().getParcelable(EXTRA_LOCATION);
			if (location != null) {
				currentLatlng = new LatLng(location.getLatitude(),location.getLongitude());
				updateLocation(location, false);
				}
			}
		}
		
	}

}
