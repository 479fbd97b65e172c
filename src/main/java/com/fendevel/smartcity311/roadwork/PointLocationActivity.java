/*
 * Lets the user place one or two pins on a Google map and returns the chosen points, a driving
 * route and its length to the calling activity. Intent extras pick the active pin and seed
 * existing points. onMapReady draws those points and then builds and connects the fused location
 * client, whose first fix can place the active pin through updateLocation. The pin buttons, the
 * geocoded search text and a device fix all redraw both markers. Once both pins exist, each of
 * them starts a GetRoutecall thread; handlerRouteCall then dismisses the progress dialog and draws
 * the route on the main thread. btnDoneClick packs the points, address, distance and route into
 * the result intent.
 */
package com.fendevel.smartcity311.roadwork;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.network.result.Geocoder;
import com.fendevel.smartcity311.tasks.GeocoderTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.JSONParser;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is registered as the Play services connection callback, the fused location
 * listener and the map-ready callback, so "this" is passed directly to each API.
 */
public class PointLocationActivity extends FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener, OnMapReadyCallback {

	/*
	 * Location Request config
	 */
	private LocationRequest mLocationRequest;

	/*
	 * Request code sent to Google Play services when resolving a connection
	 * error
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	// Global variable to hold the current location
	private LatLng currentLatlng;

	private boolean isLocationEnabled;
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Keys shared with the caller. EXTRA_POINT, EXTRA_LOCATION1, EXTRA_LOCATION2 and EXTRA_MANUAL
	 * are read from the starting intent in initControls; the location, distance, polyline, address
	 * and georesults keys are written to the result in btnDoneClick.
	 */
	public static String EXTRA_POINT = "extra.point";
	public static String EXTRA_LOCATION1 = "extra.location1";
	public static String EXTRA_LOCATION2 = "extra.location2";
	public static String EXTRA_POLYLINE = "extra.polyline";
	public static String EXTRA_DISTANCE = "extra.distance";
	public static String EXTRA_MANUAL = "extra.manual";
	public String EXTRA_ADDRESS = "extra.address";
	public String EXTRA_GEORESULTS = "extra.georesults";
	private EditText edSearch;
	private CheckedTextView tvStandard, tvHybrid, tvSatellite;
	private GoogleMap map;
	private TextView textPin1, textPin2, textClear;
	/**
	 * The two pins, where null means the pin is not placed. Every placement path writes latlng1
	 * when PointIndex is 1 and latlng2 for any other value, and a route is requested only when
	 * both are non-null.
	 */
	private LatLng latlng1, latlng2;
	private LinearLayout llMapOption;
	/**
	 * Request code for the location settings screen opened by noLocation; onActivityResult matches
	 * it with case 0.
	 */
	protected int RC_GPS = 0;

	/**
	 * Once-only gate for updateLocation, which returns early while this is true. It is set by the
	 * first placement and by a successful search, cleared by a marker drag end, and also required
	 * by the camera-change listener.
	 */
	private boolean isLocationSet = false;
	/**
	 * When true, onLocationChanged only records currentLatlng and no longer moves a pin. Preset
	 * points from the intent and the Clear button set it.
	 */
	boolean isLocationUpdated = false;
	private String address;
	private ProgressDialog pd;
	private GeocoderTask geocoderTask;
	private Geocoder.GeocoderResults geoResults;
	private String ROUTE_URL = "";
	/**
	 * Filled by GetRoutecall on its worker thread and read by handlerRouteCall on the main thread;
	 * each route request clears it first.
	 */
	private List<LatLng> routeLatLngs = new ArrayList<LatLng>();
	private boolean isMapEnable = false;
	/**
	 * Route length summed from each leg's distance value, which the Directions API reports in
	 * metres. It is reset to 0 by Clear and at the start of every route request.
	 */
	private int distance = 0;
	/**
	 * Active pin, 1 by default, overridden by EXTRA_POINT and set by the two drop-pin buttons.
	 */
	int PointIndex = 1;
	/**
	 * Guards onMapCameraChangeListener against starting a second route request while one is
	 * pending. handlerRouteCall clears it, and so does any path where no route is needed.
	 */
	boolean isTaskRunning = false;
	private boolean isManual = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_location);

		// initControls runs first so the extras and views it sets up are in place before the
		// asynchronous map callback reads them.
		initControls();
		initMap();

	}

	/*
	 * Initialise Controls of the screen
	 */
	private void initControls() {

		// Each key is read only when present, so a missing key leaves its default: not manual, pin
		// 1 active, no preset points.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {

			if (extras.containsKey(EXTRA_MANUAL)) {
				isManual = extras.getBoolean(EXTRA_MANUAL);
			}
			if (extras.containsKey(EXTRA_POINT)) {
				PointIndex = extras.getInt(EXTRA_POINT);
			}
			if (extras.containsKey(EXTRA_LOCATION1)) {
				latlng1 = extras.getParcelable(EXTRA_LOCATION1);
			}
			if (extras.containsKey(EXTRA_LOCATION2)) {
				latlng2 = extras.getParcelable(EXTRA_LOCATION2);
			}

		}

		llMapOption = (LinearLayout) findViewById(R.id.llMapOption);
		// The map type bar is shown only in manual mode.
		if (isManual) {
			llMapOption.setVisibility(View.VISIBLE);
		} else {
			llMapOption.setVisibility(View.GONE);
		}

		textClear = (TextView) findViewById(R.id.textClear);

		textClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clear drops only the second pin, the route and the distance. Pin 1 is kept and redrawn.
				distance = 0;
				latlng2 = null;
				routeLatLngs.clear();

				if (map != null) {
					map.clear();
					// Marks the location as handled, so later fixes in onLocationChanged only
					// refresh currentLatlng and do not re-place a pin on the cleared map.
					isLocationUpdated = true;

					if (latlng1 != null) {
						CameraUpdate cameraUpdate = CameraUpdateFactory
								.newLatLngZoom(latlng1, 18);
						map.moveCamera(cameraUpdate);

						MarkerOptions markerOptionsStart = new MarkerOptions()
								.position(latlng1).title("Point1")
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.pin1));

						Marker PointStart = map
								.addMarker(markerOptionsStart);

						PointStart.setDraggable(false);
					}

				}

			}
		});

		textPin1 = (TextView) findViewById(R.id.textPin1);

		textPin1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (map != null) {
					// Makes pin 1 active, then drops it at the current camera centre.
					// onMapCameraChangeListener also starts a route if pin 2 already exists.
					PointIndex = 1;
					onMapCameraChangeListener(map.getCameraPosition().target);
				}

			}
		});
		textPin2 = (TextView) findViewById(R.id.textPin2);

		textPin2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (map != null) {
					PointIndex = 2;
					onMapCameraChangeListener(map.getCameraPosition().target);
				}

			}
		});

		// With PointIndex 1 only the pin 1 button is visible; any other value shows the pin 2
		// button, matching the placement code, where every non-1 index writes latlng2.
		if (PointIndex == 1) {
			textPin1.setVisibility(View.VISIBLE);
			textPin2.setVisibility(View.GONE);
		} else if (PointIndex == 2) {
			textPin1.setVisibility(View.GONE);
			textPin2.setVisibility(View.VISIBLE);
		} else {
			textPin1.setVisibility(View.GONE);
			textPin2.setVisibility(View.VISIBLE);
		}

		tvStandard = (CheckedTextView) findViewById(R.id.tvStandard);
		tvHybrid = (CheckedTextView) findViewById(R.id.tvHybrid);
		tvSatellite = (CheckedTextView) findViewById(R.id.tvSatellite);
		edSearch = (EditText) findViewById(R.id.edSearch);

		// The search field follows isMapEnable, the same flag that gates camera-driven placement
		// in onMapReady.
		if (isMapEnable) {
			edSearch.setEnabled(true);
		} else {
			edSearch.setEnabled(false);
		}

		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			@SuppressLint("NewApi")
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is handled. It returns true (consumed) even when the text
				// is empty, in which case nothing else happens.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					String locationAddress = edSearch.getText()
							.toString();
					if (locationAddress.length() > 0) {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								edSearch.getWindowToken(), 0);

						// Returning false here lets the editor action pass on after the
						// no-internet alert.
						if (noInternet()) {
							return false;
						}

						// Cancels a pending lookup so that a slower, older result cannot overwrite
						// the pin chosen by the newer query.
						if (geocoderTask != null
								&& !geocoderTask.isCancelled()) {
							geocoderTask.cancel(true);
						}

						geocoderTask = new GeocoderTask(
								PointLocationActivity.this,
								new NetworkTask.NetworkTaskListener() {

									@Override
									public void OnTaskCompleted(
											boolean isSuccess,
											boolean canceled) {
										try {

											// On success, the first geocoded location goes to the
											// active pin. The camera recentres on it at zoom 18,
											// and both markers are redrawn with the resolved
											// address as their title.
											if (isSuccess) {
												isLocationSet = true;
												geoResults = geocoderTask
														.getResult();
												address = geoResults
														.getFirstAddress();
												if (PointIndex == 1) {
													latlng1 = geoResults
															.getFirstLocation();
												} else {
													latlng2 = geoResults
															.getFirstLocation();
												}

												edSearch.setText(address);

												if (PointIndex == 1) {
													CameraUpdate cameraUpdate = CameraUpdateFactory
															.newLatLngZoom(
																	latlng1,
																	18);

													map.clear();
													map.animateCamera(cameraUpdate);
												} else {

													CameraUpdate cameraUpdate = CameraUpdateFactory
															.newLatLngZoom(
																	latlng2,
																	18);
													map.clear();
													map.animateCamera(cameraUpdate);
												}

												if (latlng1 != null) {
													MarkerOptions markerOptionsStart = new MarkerOptions()
															.position(latlng1)
															.title(address)
															.icon(BitmapDescriptorFactory
																	.fromResource(R.drawable.pin1));

													Marker PointStart = map
															.addMarker(markerOptionsStart);

													PointStart
															.setDraggable(false);
												}

												if (latlng2 != null) {
													MarkerOptions markerOptionsEnd = new MarkerOptions()
															.position(latlng2)
															.title(address)
															.icon(BitmapDescriptorFactory
																	.fromResource(R.drawable.pin2));

													Marker PointEnd = map
															.addMarker(markerOptionsEnd);

													PointEnd.setDraggable(false);
												}

												// Starts a route only when both pins exist and the
												// activity is not finishing; the dialog stays up
												// until handlerRouteCall dismisses it.
												if (latlng1 != null
														&& latlng2 != null
														&& !isFinishing()) {
													pd = new ProgressDialog(
															PointLocationActivity.this);
													pd.setCanceledOnTouchOutside(false);
													pd.setCancelable(false);
													pd.setMessage(getString(R.string.progress_dialog_message));
													pd.show();

													new GetRoutecall().start();
												}

											} else {
												// A result status of "OVER_QUERY_LIMIT" shows the
												// quota alert; any other failure, including a null
												// result, shows the address-not-found alert.
												geoResults = geocoderTask
														.getResult();
												if (geoResults != null
														&& geoResults
																.getStatus()
																.equals("OVER_QUERY_LIMIT")) {
													queryLimitAlert();
												} else {
													showLocationNotFoundAlert();
												}
											}
										} catch (Exception e) {

										}
									}
								}, null, locationAddress, true);
						// Before Honeycomb, execute already runs tasks in parallel. Later versions
						// default to a serial executor, so the thread pool is named explicitly to
						// keep the lookup from queuing behind other AsyncTasks.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							geocoderTask.execute();
						} else {
							geocoderTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
						}

					}

					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		// Map callbacks can only be registered from here, because the map instance exists only
		// after getMapAsync delivers it.
		map = googleMap;
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
				// Camera movement moves the active pin only after a location is set and only when
				// map-driven placement is enabled.
				if (isLocationSet && isMapEnable) {

					LatLng center = new LatLng(arg0.target.latitude,
							arg0.target.longitude);

					onMapCameraChangeListener(center);
				}
			}

		});
		map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker arg0) {

			}

			@Override
			public void onMarkerDragEnd(Marker arg0) {
				// Clears the once-only gate so updateLocation accepts the dragged position;
				// passing true keeps the current zoom.
				isLocationSet = false;
				LatLng latlng = arg0.getPosition();
				updateLocation(latlng, true);
			}

			@Override
			public void onMarkerDrag(Marker arg0) {

			}
		});

		// With both points preset, centres on pin 1 and draws both markers. If pin 1 is also the
		// active pin, the block below then calls updateLocation, which redraws them and starts the
		// route request.
		if (latlng1 != null && latlng2 != null && map != null) {
			isLocationUpdated = true;
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					latlng1, 18);
			map.moveCamera(cameraUpdate);

			if (latlng1 != null) {
				MarkerOptions markerOptionsStart = new MarkerOptions()
						.position(latlng1).title("Point1")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin1));

				Marker PointStart = map.addMarker(markerOptionsStart);

				PointStart.setDraggable(false);
			}
			if (latlng2 != null) {
				MarkerOptions markerOptionsEnd = new MarkerOptions()
						.position(latlng2).title("Point2")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin2));

				Marker PointEnd = map.addMarker(markerOptionsEnd);

				PointEnd.setDraggable(false);
			}

		}

		// Chooses the starting view. The active pin 1 is used when given, otherwise pin 2 when
		// given, otherwise pin 1 in manual mode with no route. For example, with PointIndex 2,
		// only latlng1 preset and manual off, nothing is placed here, and the first device fix
		// sets latlng2 and starts a route.
		if (PointIndex == 1 && latlng1 != null) {

			isLocationUpdated = true;
			currentLatlng = latlng1;
			updateLocation(latlng1, false);

		} else if (latlng2 != null) {
			isLocationUpdated = true;
			currentLatlng = latlng2;
			updateLocation(latlng2, false);

		} else if (latlng1 != null && isManual) {

			if (map != null) {
				isLocationUpdated = true;
				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newLatLngZoom(latlng1, 18);
				map.moveCamera(cameraUpdate);

				if (latlng1 != null) {
					MarkerOptions markerOptionsStart = new MarkerOptions()
							.position(latlng1).title("Point1")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.pin1));

					Marker PointStart = map.addMarker(markerOptionsStart);

					PointStart.setDraggable(false);
				}

			}

		}

		// The request must exist before connect, because onConnected immediately calls
		// startLocationUpdates with mLocationRequest.
		setupLocationClient();
		buildGoogleApiClient();
		// The map is ready after onStart has run, so the client connects here.
		mGoogleApiClient.connect();

	}

	/*
	 * Decodes an encoded route polyline into a list of points
	 */
	private List<LatLng> decodePoly(String encoded) {
		// Reads alternating latitude and longitude deltas from the encoded polyline text. An empty
		// string gives an empty list; text that ends in the middle of a value throws
		// StringIndexOutOfBoundsException, which GetRoutecall's catch turns into a failure
		// message.
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0;
		int length = encoded.length();
		int lat = 0;
		int lng = 0;

		while (index < length) {
			int chunk;
			int shift = 0;
			int result = 0;
			do {
				// Each character minus 63 carries 5 payload bits, appended at increasing shifts;
				// bit 0x20 means another chunk follows. For example '?' (code 63) gives chunk 0,
				// so the value is 0 and the loop stops.
				chunk = encoded.charAt(index++) - 63;
				result |= (chunk & 0x1f) << shift;
				shift += 5;
			} while (chunk >= 0x20);
			// The low bit holds the sign. For example, result 4 gives +2, and result 3 gives ~1,
			// which is -2. Deltas accumulate, so each point is relative to the previous one.
			lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

			shift = 0;
			result = 0;
			do {
				chunk = encoded.charAt(index++) - 63;
				result |= (chunk & 0x1f) << shift;
				shift += 5;
			} while (chunk >= 0x20);
			lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

			// Coordinates are stored as integers scaled by 100000; for example, an accumulated lat
			// of 3850000 becomes 38.5 degrees.
			points.add(new LatLng((double) lat / 100000.0,
					(double) lng / 100000.0));
		}
		return points;
	}

	/**
	 * Puts the first geocoded address back in the search field, or an empty string when there is
	 * no result, before showing the alert.
	 */
	private void showLocationNotFoundAlert() {
		if (geoResults != null) {
			address = geoResults.getFirstAddress();
		} else {
			address = "";
		}
		edSearch.setText(address);

		if (!isFinishing()) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(R.string.cannot_resolve_address);
			alert.show();
		}
	}

	private void queryLimitAlert() {
		if (!isFinishing()) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage("Unable to get Location Address from Google Maps, Please try later");
			alert.show();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// If the result has a resolution, start resolving
		if (connectionResult.hasResolution()) {
			try {

				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */

			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();

			}
		} else {
			// If no resolution is available, display a dialog to the
			// user with the error.
			showErrorDialog(connectionResult.getErrorCode());
		}
	}

	private void showErrorDialog(int errorCode) {
		// Get the error dialog from Google Play services
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
				this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

		// If Google Play services can provide an error dialog
		if (errorDialog != null) {
			// Create a new DialogFragment in which to show the error dialog
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();

			// Set the dialog in the DialogFragment
			errorFragment.setDialog(errorDialog);

			// Show the error dialog in the DialogFragment
			errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Connect the client (it exists once the map is ready; onMapReady connects the first one).
		if (mGoogleApiClient != null)
			mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Disconnecting the client invalidates it.
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
	}

	private void initMap() {

		// getMapAsync delivers the map later through onMapReady, so every map use goes through the
		// map field and its null checks.
		SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		mapFragment.getMapAsync(this);
	}

	/**
	 * Requires a connected client. It is called from onConnected and from onResume, the latter
	 * only when the client is already connected.
	 */
	protected void startLocationUpdates() {

		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, PointLocationActivity.this);
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(PointLocationActivity.this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	/*
	 * Set Up Location request with update interval values
	 */
	private void setupLocationClient() {
		mLocationRequest = new LocationRequest();
		// Asks for a fix about every 5 seconds, accepts them as often as every 1 second, and
		// prefers GPS-level accuracy.
		mLocationRequest.setInterval(5 * 1000); // in millisecond.
		mLocationRequest.setFastestInterval(1 * 1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/*
	 * Places the active pin at the given point and requests a route when both
	 * pins are set
	 */
	private void onMapCameraChangeListener(final LatLng locationCenter) {

		if (map == null) {
			return;
		}

		// Drops this placement entirely while a route request is still pending, including the pin
		// move and the redraw.
		if (isTaskRunning) {
			return;
		}
		// Set before the network check, so the early return below must clear it again.
		isTaskRunning = true;

		if (noInternet()) {
			isTaskRunning = false;
			return;
		}

		if (PointIndex == 1) {
			latlng1 = locationCenter;
		} else {
			latlng2 = locationCenter;
		}

		// The field shows the raw coordinates as "lat , lng" rather than an address.
		edSearch.setText(locationCenter.latitude + " , "
				+ locationCenter.longitude);

		// Clearing removes the old markers and any drawn route before both pins are re-added.
		map.clear();

		if (latlng1 != null) {
			MarkerOptions markerOptionsStart = new MarkerOptions()
					.position(latlng1).title("Point1")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin1));

			Marker PointStart = map.addMarker(markerOptionsStart);

			PointStart.setDraggable(false);
		}

		if (latlng2 != null) {
			MarkerOptions markerOptionsEnd = new MarkerOptions()
					.position(latlng2).title("Point2")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin2));

			Marker PointEnd = map.addMarker(markerOptionsEnd);

			PointEnd.setDraggable(false);
		}

		if (latlng1 != null && latlng2 != null) {

			if (!isFinishing()) {

				// Reuses a dialog that is already showing instead of stacking a second one.
				if (pd == null || !pd.isShowing()) {
					pd = new ProgressDialog(PointLocationActivity.this);
					pd.setCanceledOnTouchOutside(false);
					pd.setCancelable(false);
					pd.setMessage(getString(R.string.progress_dialog_message));
					pd.show();
				}

			}

			new GetRoutecall().start();
		} else {
			// With only one pin placed there is no route to fetch, so the guard is released and
			// any leftover dialog is closed.
			isTaskRunning = false;
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}

	}

	/**
	 * Returns true, after showing an alert, when there is no network connection.
	 */
	private boolean noInternet() {
		if (!EnvironmentUtils.isNetworkConnected()) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(R.string.msg_no_internet);
			alert.show();

			return true;
		}

		return false;
	}

	@SuppressLint("NewApi")
	private void updateLocation(LatLng locationCenter, boolean cameraMaintain) {

		if (map == null) {
			return;
		}

		// Only the first call after the gate is cleared takes effect. This stops the stream of
		// location fixes from repeatedly moving the pin and re-requesting routes.
		if (isLocationSet) {
			return;
		}

		isLocationSet = true;

		// A dragged marker keeps the user's zoom (cameraMaintain true); every other caller zooms
		// to 18.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				locationCenter, cameraMaintain ? map.getCameraPosition().zoom
						: 18);
		map.moveCamera(cameraUpdate);

		if (PointIndex == 1) {
			latlng1 = locationCenter;
		} else {
			latlng2 = locationCenter;
		}

		edSearch.setText(locationCenter.latitude + " , "
				+ locationCenter.longitude);

		map.clear();

		if (latlng1 != null) {
			MarkerOptions markerOptionsStart = new MarkerOptions()
					.position(latlng1).title("Point1")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin1));

			Marker PointStart = map.addMarker(markerOptionsStart);

			PointStart.setDraggable(false);
		}

		if (latlng2 != null) {
			MarkerOptions markerOptionsEnd = new MarkerOptions()
					.position(latlng2).title("Point2")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin2));

			Marker PointEnd = map.addMarker(markerOptionsEnd);

			PointEnd.setDraggable(false);
		}

		// Both pins set: shows the blocking dialog and fetches the route, which handlerRouteCall
		// later draws.
		if (latlng1 != null && latlng2 != null) {

			if (!isFinishing()) {
				pd = new ProgressDialog(PointLocationActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage(getString(R.string.progress_dialog_message));
				pd.setCancelable(false);
				pd.show();
			}

			new GetRoutecall().start();
		}

	}

	/**
	 * Converts a fused location fix to a LatLng and places it at zoom 18.
	 */
	private void updateLocation(Location location) {

		LatLng latlng = new LatLng(location.getLatitude(),
				location.getLongitude());

		updateLocation(latlng, false);
	}

	/*
	 * Fetches the driving route between both pins in a separate thread and
	 * collects the route points to plot on the map
	 */
	class GetRoutecall extends Thread {

		@Override
		public void run() {

			try {

				// Resets the previous route and distance so that points from an earlier request
				// never mix into this one.
				routeLatLngs.clear();
				distance = 0;

				// The origin and destination come from pin 1 and pin 2 as "lat,lng" pairs, with
				// metric units and driving mode requested.
				ROUTE_URL = getString(R.string.google_api_url) + "directions/json?origin="
						+ latlng1.latitude
						+ ","
						+ latlng1.longitude
						+ "&destination="
						+ latlng2.latitude
						+ ","
						+ latlng2.longitude
						+ "&sensor=false&units=metric&mode=driving"+"&key=" + getString(R.string.google_direction_key);

				String routeJSonString = JSONParser
						.getJSONResponseFromUrl(ROUTE_URL);
				// A null response posts failure (what 0) without parsing.
				if (routeJSonString != null) {
					JSONObject jsonObject = new JSONObject(routeJSonString);

					JSONArray responseArray = new JSONArray(
							jsonObject.getString("routes"));
					// Grab first route
					JSONObject routes = responseArray.getJSONObject(0);
					JSONArray legs = new JSONArray(routes.getString("legs"));

					// Sums every leg's distance and appends the decoded points of every step, in
					// order, into routeLatLngs.
					for (int y = 0; y < legs.length(); y++) {
						JSONObject leg = legs.getJSONObject(y);
						JSONObject dist = leg.getJSONObject("distance");
						distance = distance + dist.getInt("value");

						JSONArray steps = new JSONArray(leg.getString("steps"));

						for (int x = 0; x < steps.length(); x++) {
							// Grab this step's polyline
							JSONObject step = steps.getJSONObject(x);
							JSONObject polyLine = new JSONObject(
									step.getString("polyline"));
							List<LatLng> points = decodePoly(polyLine
									.getString("points"));
							routeLatLngs.addAll(points);
						}
					}

					// Make sure the route ends exactly at the second pin
					if (routeLatLngs.size() > 1) {
						int size = routeLatLngs.size() - 1;
						if (routeLatLngs.get(size).latitude != latlng2.latitude
								|| routeLatLngs.get(size).longitude != latlng2.longitude) {
							routeLatLngs.add(new LatLng(latlng2.latitude,
									latlng2.longitude));
						}
					}
					// Hands the result to the main thread, because the map may only be drawn
					// there; what 1 means success and 0 means failure.
					handlerRouteCall.sendEmptyMessage(1);

				} else {

					handlerRouteCall.sendEmptyMessage(0);

				}

			} catch (Exception e) {
				e.printStackTrace();

				handlerRouteCall.sendEmptyMessage(0);

			}

		}
	}

	/**
	 * Created with no looper argument, this handler binds to the thread that builds the activity,
	 * so handleMessage runs on the main thread.
	 */
	Handler handlerRouteCall = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Both outcomes dismiss the dialog and release the guard. Failure draws nothing and
			// shows no message.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			isTaskRunning = false;

			switch (msg.what) {
			// on success
			case 1:

				/*
				 * Draw the route as a polyline starting at the first pin
				 */
				if (map != null) {
					PolylineOptions routepolyLineOptions = new PolylineOptions();
					routepolyLineOptions.width(10).color(Color.RED);

					// Prepends pin 1 to routeLatLngs itself, so the drawn line starts at pin 1 and
					// the polyline returned by btnDoneClick also includes it.
					routeLatLngs.add(0, latlng1);
					for (int z = 0; z < routeLatLngs.size(); z++) {
						LatLng point = routeLatLngs.get(z);

						routepolyLineOptions.add(point);
					}

					map.addPolyline(routepolyLineOptions);
				}

				break;

			default:

				break;

			}

		}
	};

	public void btnBackClick(View v) {
		finish();
	}

	public void btnDoneClick(View v) {

		// Blocks only when pin 2 is the active pin and still unset; with pin 1 active, a missing
		// pin 2 is allowed.
		if (latlng2 == null && PointIndex == 2) {

			AlertDialog alert = new AlertDialog(this);
			alert.setMessage("Please Select location2 by clicking on \"Drop Pin2\" Button.");
			alert.show();

			return;

		}

		FlurryAgent.logEvent("Submit Roadchecking - Location Changed");

		Intent dataIntent = new Intent();
		dataIntent.putExtra(EXTRA_GEORESULTS, geoResults);
		dataIntent.putExtra(EXTRA_ADDRESS, address);
		dataIntent.putExtra(EXTRA_LOCATION1, latlng1);
		dataIntent.putExtra(EXTRA_LOCATION2, latlng2);
		dataIntent.putExtra(EXTRA_DISTANCE, distance);
		// The route is sent as the List's toString text of LatLng values, not as an encoded
		// polyline.
		dataIntent.putExtra(EXTRA_POLYLINE, routeLatLngs.toString());

		setResult(RESULT_OK, dataIntent);
		finish();

	}

	public void mapTypeClick(View v) {

		// Updates the three checked views like radio buttons; an unrecognised id leaves the normal
		// map type.
		int mapType = GoogleMap.MAP_TYPE_NORMAL;
		switch (v.getId()) {
		case R.id.tvStandard:
			tvStandard.setChecked(true);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(false);
			mapType = GoogleMap.MAP_TYPE_NORMAL;
			break;
		case R.id.tvSatellite:
			tvStandard.setChecked(false);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(true);
			mapType = GoogleMap.MAP_TYPE_SATELLITE;
			break;
		case R.id.tvHybrid:
			tvStandard.setChecked(false);
			tvHybrid.setChecked(true);
			tvSatellite.setChecked(false);
			mapType = GoogleMap.MAP_TYPE_HYBRID;
			break;

		default:
			break;

		}

		if (map != null) {

			map.setMapType(mapType);
		}
	}

	public void myLocationClick(View v) {

		// Location services are checked first, and then a fix must have been received; otherwise
		// an alert is shown.
		if (noLocation()) {
			return;
		}

		if (currentLatlng == null) {

			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(R.string.alert_location_not_found);
			alert.show();

			return;
		}

		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				currentLatlng, 18);
		map.animateCamera(cameraUpdate);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops fixes while the activity is not visible; onResume restarts them only if the client
		// is still connected, and otherwise onConnected starts them.
		stopLocationUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			startLocationUpdates();

		}

	}

	private boolean noLocation() {
		// When location services are unavailable, the dialog's right button opens the location
		// settings with RC_GPS. The method returns true either way so that the caller stops.
		if (!LocationMgr.getInstance().isLocationServicesAvailable()) {

			YesNoDialog dlg = new YesNoDialog(PointLocationActivity.this);
			dlg.setTitle(R.string.title_no_location);
			dlg.setMessage(R.string.msg_no_location);
			dlg.setLeftText(R.string.dont_allow);
			dlg.setRightText(R.string.ok);
			dlg.setRightButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, RC_GPS);
				}
			});

			dlg.show();
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Case 0 is RC_GPS; it records that location services became available after returning
		// from settings.
		switch (requestCode) {
		case 0: // on GPS results
		{
			if (!isLocationEnabled
					&& LocationMgr.getInstance()
							.isLocationServicesAvailable()) {
				isLocationEnabled = true;
			}
			break;
		}

		}
	}

	@Override
	public void onConnected(Bundle arg0) {

		// Fixes can be requested only after the client reports it is connected.
		LogTag.d("onConnected");

		startLocationUpdates();
	}

	protected void stopLocationUpdates() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);

		}

	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	public void onLocationChanged(Location location) {

		// The first non-null fix places the active pin unless a preset point or Clear has already
		// marked the location as handled. Later fixes only refresh currentLatlng for
		// myLocationClick.
		if (!isLocationUpdated) {

			if (location != null) {

				isLocationUpdated = true;

				if (location != null) {

					currentLatlng = new LatLng(location.getLatitude(),
							location.getLongitude());
					updateLocation(location);
				}
			} else {
				LogTag.d("onConnected location null");
			}
		} else {
			if (location != null) {

				currentLatlng = new LatLng(location.getLatitude(),
						location.getLongitude());
			}

		}

	}

}
