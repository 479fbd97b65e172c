/*
 * Draws area boundaries on a Google Map from lists of pillar coordinates passed in the intent,
 * with numbered pillar markers and optional office and weighbridge markers, and follows the device
 * location for a jump-to-location button. onCreate reads the lists and locations from the extras,
 * then waits for the map frame's first layout before requesting the map asynchronously. onMapReady
 * draws either the lease list (which then draws the other lists) or the other lists directly, adds
 * the two single markers, and fits the camera around every point through a shared bounds builder
 * and point counter. Separately, a Play services client connected between onStart and onStop feeds
 * fused location fixes into currentLatlng, which myLocationClick reads. Map-type toggles and a
 * colour legend dialog are click handlers.
 */
package com.fendevel.smartcity311.fieldapp;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.PinInformation;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;

/**
 * The activity is itself the connection, location and map-ready callback, so `this` is handed to
 * the Play services client and the map fragment.
 */
public class ShowMapLocActivity extends FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener, OnMapReadyCallback {

	// Google Map
	private GoogleMap map;
	/**
	 * Frame whose first layout pass triggers loading the map.
	 */
	private FrameLayout flMap;
	/**
	 * Map-type toggles; getMap keeps exactly one of the three checked for the ids it knows.
	 */
	private CheckedTextView tvStandard, tvHybrid, tvSatellite;
	/**
	 * currentLatlng is overwritten by every non-null fix; latlng is set only by updateLocation.
	 */
	private LatLng latlng, currentLatlng;
	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Both hold only the most recently drawn polygon; each drawn polygon gets fresh options.
	 */
	private Polygon polygon;
	private PolygonOptions pillarPolygonOptions;
	/**
	 * Each list is one category, and each PinInformation in it becomes one polygon whose pins give
	 * the vertices in order.
	 */
	private ArrayList<PinInformation> pinInformation, planInformation,
			featuresInformation, leasePinInformation, stockInformation,
			wasteInformation;
	private boolean isLocationEnabled;
	public static final int RC_DROP_PILLAR = 70;
	protected int RC_GPS = 0;

	/**
	 * Request code shared by the resolution activity and the Play services error dialog.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	public static String EXTRA_LOCATION = "location";
	/**
	 * isLocationSet lets updateLocation move the camera once; isLocationUpdated marks that a first
	 * fix has arrived.
	 */
	private boolean isLocationSet = false, isLocationUpdated = false;
	private LatLng officeLoc, weighbridgeLoc;
	private ProgressDialog pd;

	private String ROUTE_URL = "";
	int PointIndex = 1;
	boolean isTaskRunning = false;
	private boolean isManual = true, showPitMarker = true;
	private String title = "", fromActivity;

	/**
	 * Shared by DrawLeasePolygon, DrawPolygon and onMapReady and never reset, so each camera fit
	 * covers every point included so far.
	 */
	private LatLngBounds.Builder builder = new LatLngBounds.Builder();
	/**
	 * colors and colorsFor are parallel: entry i of each forms one legend row, so colorsFor must
	 * be at least as long as colors.
	 */
	private int[] colors = { R.color.lease_line, R.color.lease_line_pit,
			R.color.lease_line_stock, R.color.lease_line_waste,
			R.color.lease_line_plant, R.color.lease_line_features };
	private String[] colorsFor = { "Lease", "Pit", "Material Stock",
			"Waste/OB", "Plantation", "Other Features" };
	/**
	 * Counts points put into builder; it guards build(), which throws IllegalStateException when
	 * no point was included.
	 */
	private int latlngAdded = 0;

	/**
	 * Fallback camera target, shown at zoom 6, when DrawPolygon finds no points at all.
	 */
	private double gujratLatitude = 22.258652, gujratLongitude = 71.1923805;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_location_on_map);
		// Extras are null when the activity is started without any; every list then stays null and
		// the map falls back to the fixed target.
		Bundle data = getIntent().getExtras();
		if (data != null) {

			if (data.containsKey("title"))
				title = data.getString("title");
			if (data.containsKey("pin_information")) {
				// If the stored value is not an ArrayList this cast throws ClassCastException;
				// wrong element types only fail later when the elements are read.
				pinInformation = (ArrayList<PinInformation>) data
						.getSerializable("pin_information");
			}

			if (data.containsKey("stock_information")) {
				stockInformation = (ArrayList<PinInformation>) data
						.getSerializable("stock_information");
			}

			if (data.containsKey("waste_information")) {
				wasteInformation = (ArrayList<PinInformation>) data
						.getSerializable("waste_information");
			}

			if (data.containsKey("plan_information")) {
				planInformation = (ArrayList<PinInformation>) data
						.getSerializable("plan_information");
			}

			// This key has a capital I, so senders must use exactly the same spelling.
			if (data.containsKey("features_Information")) {
				featuresInformation = (ArrayList<PinInformation>) data
						.getSerializable("features_Information");
			}

			if (data.containsKey("lease_pin_information")) {
				leasePinInformation = (ArrayList<PinInformation>) data
						.getSerializable("lease_pin_information");
			}

			if (data.containsKey("office_loc")) {
				officeLoc = data.getParcelable("office_loc");
			}

			if (data.containsKey("weighbridge_loc")) {
				weighbridgeLoc = data.getParcelable("weighbridge_loc");
			}

			if (data.containsKey("show_pit_marker")) {
				showPitMarker = data.getBoolean("show_pit_marker");
			}
			if (data.containsKey("fromActivity")) {
				fromActivity = data.getString("fromActivity");
				// Only these two string-resource values replace the legend, with 3 and 2 matching
				// entries; any other value keeps the 6-entry default. Only the legend changes;
				// DrawPolygon's colours are fixed per list.
				if (fromActivity != null) {
					if (fromActivity
							.equals(getResources().getString(
									R.string.type_quarrypermit))) {
						colors = new int[] { R.color.lease_line_pit,
								R.color.lease_line_stock,
								R.color.lease_line_waste };
						colorsFor = new String[] { "Permit Areas", "Pit Areas",
								"Mineral Stack Areas" };
					}
					if (fromActivity
							.equals(getResources().getString(
									R.string.type_stockiest_report))) {
						colors = new int[] { R.color.lease_line_pit,
								R.color.lease_line_stock };
						colorsFor = new String[] { "Stock Yard Area",
								"Mineral Stack Area" };
					}
				}
			}
		}
		// The location request must exist before the client can connect and call onConnected;
		// initControls then starts the map loading.
		setupLocationClient();
		buildGoogleApiClient();
		initControls();

	}

	private void initControls() {
		flMap = (FrameLayout) findViewById(R.id.flMap);
		tvStandard = (CheckedTextView) findViewById(R.id.tvStandard);
		tvHybrid = (CheckedTextView) findViewById(R.id.tvHybrid);
		tvSatellite = (CheckedTextView) findViewById(R.id.tvSatellite);
		// Waits for the first layout so the map frame has a size before the map is requested,
		// since newLatLngBounds without explicit dimensions needs a laid-out map. The listener
		// removes itself, so this runs once.
		flMap.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						flMap.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						int width = flMap.getWidth();
						int height = flMap.getHeight();
						initMap(width, height);
					}
				});
	}

	/*
	 * Called by Location Services if the attempt to Location Services fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		/*
		 * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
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
				// Log the error
				e.printStackTrace();
			}
		} else {
			// If no resolution is available, display an error dialog
			showErrorDialog(connectionResult.getErrorCode());
		}
	}

	/*
	 * Show a dialog returned by Google Play services for the connection error
	 * code
	 */
	private void showErrorDialog(int errorCode) {
		// Get the error dialog from Google Play services
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
				this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

		// If Google Play services can provide an error dialog
		if (errorDialog != null) {
			// Wraps the Play services dialog in a fragment so the fragment manager shows it.
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(errorDialog);
			errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting here leads to onConnected, which starts location updates; onStop disconnects
		// the client again.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	private void initMap(int width, int height) {
		// The layout must contain a map fragment with this id, otherwise this is null; the map
		// arrives later in onMapReady.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

	}

	public void DrawPolygon() {
		// The five blocks below share one pattern and differ only in the list read and the fill
		// and stroke colours.
		if (pinInformation != null && pinInformation.size() > 0) {

			if (pinInformation.size() > 0) {
			for (int k = 0; k < pinInformation.size(); k++) {
				ArrayList<Pillar> newPillarPoints = pinInformation.get(k).getPins();
				if (newPillarPoints.size() > 0) {
					pillarPolygonOptions = new PolygonOptions();
					for (int i = 0; i < newPillarPoints.size(); i++) {
						LatLng temp = new LatLng(newPillarPoints.get(i)
								.getLatitude(), newPillarPoints.get(i)
								.getLongitude());
						pillarPolygonOptions.add(temp);
						// Only the addMarker call depends on showPitMarker; the counter and bounds
						// update below run for every point either way.
						if (showPitMarker)
							map.addMarker( new MarkerOptions()
									.position(temp).icon(pinInformation.size()>1?
											getMarker(i+1,k+1):getMarker(String.valueOf((i+1)))));
							latlngAdded++;
							builder.include(temp);
					}
					// The map closes the ring itself, so the first pillar need not be repeated;
					// the fill is the translucent colour and the stroke is 2 pixels wide.
					polygon = map.addPolygon(pillarPolygonOptions);
					polygon.setFillColor(getResources().getColor(
							R.color.lease_line_pit_trans));
					polygon.setStrokeColor(getResources().getColor(
							R.color.lease_line_pit));
					polygon.setStrokeWidth(2.0f);
				}
			}
			}
		}

		if (stockInformation != null && stockInformation.size() > 0) {

			if (stockInformation.size() > 0) {
			for (int k = 0; k < stockInformation.size(); k++) {
				ArrayList<Pillar> newPillarPoints = stockInformation.get(k).getPins();
				if (newPillarPoints.size() > 0) {
					pillarPolygonOptions = new PolygonOptions();
					for (int i = 0; i < newPillarPoints.size(); i++) {
						LatLng temp = new LatLng(newPillarPoints.get(i)
								.getLatitude(), newPillarPoints.get(i)
								.getLongitude());
						pillarPolygonOptions.add(temp);
						if (showPitMarker)
							map.addMarker( new MarkerOptions()
									.position(temp).icon(stockInformation.size()>1?
											getMarker(i+1,k+1):getMarker(String.valueOf((i+1)))));
							latlngAdded++;
							builder.include(temp);
					}
					polygon = map.addPolygon(pillarPolygonOptions);
					polygon.setFillColor(getResources().getColor(
							R.color.lease_line_stock_trans));
					polygon.setStrokeColor(getResources().getColor(
							R.color.lease_line_stock));
					polygon.setStrokeWidth(2.0f);
				}
			}
			}
		}

		if (wasteInformation != null && wasteInformation.size() > 0) {

			if (wasteInformation.size() > 0) {
			for (int k = 0; k < wasteInformation.size(); k++) {
				ArrayList<Pillar> newPillarPoints = wasteInformation.get(k).getPins();
				if (newPillarPoints.size() > 0) {
					pillarPolygonOptions = new PolygonOptions();
					for (int i = 0; i < newPillarPoints.size(); i++) {
						LatLng temp = new LatLng(newPillarPoints.get(i)
								.getLatitude(), newPillarPoints.get(i)
								.getLongitude());
						pillarPolygonOptions.add(temp);
						if (showPitMarker)
							map.addMarker( new MarkerOptions()
									.position(temp).icon(wasteInformation.size()>1?
											getMarker(i+1,k+1):getMarker(String.valueOf((i+1)))));
							latlngAdded++;
							builder.include(temp);
					}
					polygon = map.addPolygon(pillarPolygonOptions);
					polygon.setFillColor(getResources().getColor(
							R.color.lease_line_waste_trans));
					polygon.setStrokeColor(getResources().getColor(
							R.color.lease_line_waste));
					polygon.setStrokeWidth(2.0f);
				}
			}
			}
		}

		if (planInformation != null && planInformation.size() > 0) {

			if (planInformation.size() > 0) {
			for (int k = 0; k < planInformation.size(); k++) {
				ArrayList<Pillar> newPillarPoints = planInformation.get(k).getPins();
				if (newPillarPoints.size() > 0) {
					pillarPolygonOptions = new PolygonOptions();
					for (int i = 0; i < newPillarPoints.size(); i++) {
						LatLng temp = new LatLng(newPillarPoints.get(i)
								.getLatitude(), newPillarPoints.get(i)
								.getLongitude());
						pillarPolygonOptions.add(temp);
						if (showPitMarker)
							map.addMarker( new MarkerOptions()
									.position(temp).icon(planInformation.size()>1?
											getMarker(i+1,k+1):getMarker(String.valueOf((i+1)))));
							latlngAdded++;
							builder.include(temp);
					}
					polygon = map.addPolygon(pillarPolygonOptions);
					polygon.setFillColor(getResources().getColor(
							R.color.lease_line_plant_trans));
					polygon.setStrokeColor(getResources().getColor(
							R.color.lease_line_plant));
					polygon.setStrokeWidth(2.0f);
				}
			}
			}
		}

		if (featuresInformation != null && featuresInformation.size() > 0) {

			if (featuresInformation.size() > 0) {
			for (int k = 0; k < featuresInformation.size(); k++) {
				ArrayList<Pillar> newPillarPoints = featuresInformation.get(k).getPins();
				if (newPillarPoints.size() > 0) {
					pillarPolygonOptions = new PolygonOptions();
					for (int i = 0; i < newPillarPoints.size(); i++) {
						LatLng temp = new LatLng(newPillarPoints.get(i)
								.getLatitude(), newPillarPoints.get(i)
								.getLongitude());
						pillarPolygonOptions.add(temp);
						if (showPitMarker)
							map.addMarker( new MarkerOptions()
									.position(temp).icon(featuresInformation.size()>1?
											getMarker(i+1,k+1):getMarker(String.valueOf((i+1)))));
							latlngAdded++;
							builder.include(temp);
					}
					polygon = map.addPolygon(pillarPolygonOptions);
					polygon.setFillColor(getResources().getColor(
							R.color.lease_line_features_trans));
					polygon.setStrokeColor(getResources().getColor(
							R.color.lease_line_features));
					polygon.setStrokeWidth(2.0f);
				}
			}
			}
		}
		// 18 is padding in pixels around the bounds, not a zoom level.
		if(latlngAdded > 0){
			LatLngBounds zoomBounds = builder.build();
			if (zoomBounds != null) {
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(zoomBounds, 18));
			}

		}else{
			// No point was collected from any list, including lease points from DrawLeasePolygon,
			// so the camera shows the fixed target instead.
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
					new LatLng(gujratLatitude, gujratLongitude), 6);
			map.animateCamera(cu);
		}
	}

	public void DrawLeasePolygon() {
		// Lease corners get numbered markers only when no pit list was passed; otherwise only the
		// pit pillars are numbered.
		boolean showLocationMarkers = false;
		if(pinInformation==null)
			showLocationMarkers= true;

		// onMapReady calls this only with a non-null, non-empty lease list; a null list would
		// throw here.
		for (int k = 0; k < leasePinInformation.size(); k++) {
			ArrayList<Pillar> newPillarPoints = leasePinInformation.get(k)
					.getPins();
			if (newPillarPoints.size() > 0) {
				pillarPolygonOptions = new PolygonOptions();
				for (int i = 0; i < newPillarPoints.size(); i++) {
					LatLng temp = new LatLng(newPillarPoints.get(i)
							.getLatitude(), newPillarPoints.get(i)
							.getLongitude());
					pillarPolygonOptions.add(temp);
					if (showLocationMarkers)
						map.addMarker(new MarkerOptions().position(temp)
								.icon(leasePinInformation.size() > 1 ? getMarker(i+1,k+1)
										: getMarker(String.valueOf((i+1)))));
					latlngAdded++;
					builder.include(temp);
				}
				polygon = map.addPolygon(pillarPolygonOptions);
				polygon.setFillColor(getResources().getColor(
						R.color.lease_line_trans));
				polygon.setStrokeColor(getResources().getColor(
						R.color.lease_line));
				polygon.setStrokeWidth(2.0f);
			}
		}
		// This fit is soon replaced by DrawPolygon's own fit, which includes these lease points
		// because builder is shared.
		if(latlngAdded > 0){
			LatLngBounds zoomBounds = builder.build();
			if (zoomBounds != null) {
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(zoomBounds, 18));
			}
		}
		DrawPolygon();
	}

	/**
	 * Each call inflates a fresh marker layout, so each pillar gets its own bitmap.
	 */
	private BitmapDescriptor getMarker(
			int value, int pitIndex) {
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TypefaceTextView tv = null;
		View markerIcon = mInflater.inflate(R.layout.map_marker, null);

		tv = (TypefaceTextView) markerIcon.findViewById(R.id.tfMarkerText);
		// Text is pitIndex, a slash, then value, e.g. 2 and 3 give "2/3".
		tv.setText(String.valueOf(pitIndex+"/"+value));
		markerIcon.setDrawingCacheEnabled(true);
		markerIcon.buildDrawingCache();
		Bitmap bm = createDrawableFromView(this, markerIcon);
		return BitmapDescriptorFactory
				.fromBitmap(bm);
	}
	private BitmapDescriptor getMarker(
			String value) {
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TypefaceTextView tv = null;
		View markerIcon = mInflater.inflate(R.layout.map_marker, null);

		tv = (TypefaceTextView) markerIcon.findViewById(R.id.tfMarkerText);
		tv.setText(value);
		markerIcon.setDrawingCacheEnabled(true);
		markerIcon.buildDrawingCache();
		Bitmap bm = createDrawableFromView(this, markerIcon);
		return BitmapDescriptorFactory
				.fromBitmap(bm);
	}

	/**
	 * The context must be an Activity because of the cast. The view is measured and laid out
	 * against the screen size, and the bitmap takes the measured width and height before the view
	 * draws onto it through a Canvas.
	 */
	public Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	protected void startLocationUpdates() {
		// Needs a connected client; it is called from onConnected, and from onResume only after
		// checking the connection.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
	}

	// Location Client
	private void setupLocationClient() {
		mLocationRequest = new LocationRequest();
		// Asks for a fix every 5 s, accepts them as often as every 1 s, at high accuracy.
		mLocationRequest.setInterval(5000);
		mLocationRequest.setFastestInterval(1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	@SuppressLint("NewApi")
	private void updateLocation(LatLng currentLocation, boolean animate) {
		// Runs at most once, since isLocationSet is only ever set to true.
		if (map != null && !isLocationSet) {
			isLocationSet = true;
			float zoom = 18f;
			// With animate true the current zoom is kept; otherwise the camera uses zoom 18.
			if (animate)
				zoom = map.getCameraPosition().zoom;
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentLocation,
					zoom);
			map.moveCamera(cu);
			latlng = currentLocation;
		}
	}

	private void updateLocation(Location currentLocation) {
		new LatLng(currentLocation.getLatitude(),
				currentLocation.getLongitude());
	}

	public void btnBackClick(View v) {
		finish();
	}

	/**
	 * Ids not listed fall through to the normal type without changing any check state.
	 */
	private int getMap(int id) {
		switch (id) {
		case R.id.tvStandard:
			tvStandard.setChecked(true);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(false);
			return GoogleMap.MAP_TYPE_NORMAL;
		case R.id.tvHybrid:
			tvStandard.setChecked(false);
			tvHybrid.setChecked(true);
			tvSatellite.setChecked(false);
			return GoogleMap.MAP_TYPE_HYBRID;
		case R.id.tvSatellite:
			tvStandard.setChecked(false);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(true);
			return GoogleMap.MAP_TYPE_SATELLITE;
		default:
			return GoogleMap.MAP_TYPE_NORMAL;
		}
	}

	public void mapTypeClick(View v) {
		int id = v.getId();
		// Toggle states are updated even before the map is ready
		int mapType = getMap(id);
		if (map != null) {
			map.setMapType(mapType);
		}
	}

	/**
	 * Checks run in order: location services first, then a ready map, then whether any fix has
	 * arrived yet.
	 */
	public void myLocationClick(View v) {
		if (noLocation())
			return;
		if (map == null)
			return;
		if (currentLatlng != null) {
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentLatlng,
					18f);
			map.animateCamera(cu);
		} else {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(R.string.alert_location_not_found);
			alert.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop while paused; onResume restarts them only if the client is still connected,
		// otherwise onConnected does it.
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
	 * Returns true after showing the dialog so the caller stops. Only the right button gets a
	 * listener here.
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
					// The settings screen's result comes back to onActivityResult under RC_GPS,
					// which is 0.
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
			// Only the flag changes; nothing is redrawn or requested here.
			if (!isLocationEnabled
					&& LocationMgr.getInstance().isLocationServicesAvailable()) {
				isLocationEnabled = true;

			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		LogTag.d("onConnected");
		startLocationUpdates();
	}

	protected void stopLocationUpdates() {
		// Removal is skipped when the client is not connected, for example when paused before the
		// connection completes.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The first non-null fix sets the flag, and a null fix before it is only logged. Every
		// non-null fix overwrites currentLatlng, so myLocationClick always uses the latest one.
		if (!isLocationUpdated) {
			if (location != null) {
				isLocationUpdated = true;
				if (location != null)
					currentLatlng = new LatLng(location.getLatitude(),
							location.getLongitude());
			} else {
				LogTag.d("onConnected location null");

			}
		} else {

			if (location != null)
				currentLatlng = new LatLng(location.getLatitude(),
						location.getLongitude());
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Builds a new legend dialog on each click, one row per colour.
	 */
	public void onColorInformationClicked(View v) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_color_information);
		LinearLayout llColorsInformation = (LinearLayout) dialog
				.findViewById(R.id.llColorsInformation);
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		// The loop is bounded by colors.length and also indexes colorsFor, which is why both
		// arrays must stay paired.
		for (int i = 0; i < colors.length; i++) {
			View convertView = inflater.inflate(
					R.layout.item_color_information, null);
			TextView tvColor = (TextView) convertView
					.findViewById(R.id.tvColor);
			TextView tvColorFor = (TextView) convertView
					.findViewById(R.id.tvColorFor);
			tvColor.setBackgroundResource(colors[i]);
			tvColorFor.setText(colorsFor[i] + " Boundary");
			llColorsInformation.addView(convertView);
		}
		dialog.setCancelable(true);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.setTitle("Color Information");
		dialog.show();

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		 map = googleMap;
		// Showing the device location needs location permission at runtime; the map's own location
		// button is hidden in favour of myLocationClick.
		map.setMyLocationEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		// Reuses the click handler so the map starts in satellite mode and the satellite toggle is
		// checked.
		mapTypeClick(tvSatellite);
		// The lease path also draws the other lists, because DrawLeasePolygon ends by calling
		// DrawPolygon.
		if (leasePinInformation != null
				&& leasePinInformation.size() > 0)
			 DrawLeasePolygon();
		else
			 DrawPolygon();
		// Office and weighbridge get single-letter markers and join the same bounds, so the final
		// fit includes them.
		if (officeLoc != null) {
			map.addMarker(new MarkerOptions().position(officeLoc)
					.icon(getMarker("O")));
			latlngAdded++;
			builder.include(officeLoc);
		}
		if (weighbridgeLoc != null) {
			map.addMarker(new MarkerOptions().position(weighbridgeLoc).icon(
					getMarker("w")));
			latlngAdded++;
			builder.include(weighbridgeLoc);
		}
		Log.e("Builder To string", builder.toString() + "");
		// Final fit over all polygon points and both markers, replacing any camera move started by
		// the drawing methods.
		if (latlngAdded > 0) {
			LatLngBounds zoomBounds = builder.build();
			
			if (zoomBounds != null) {
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(zoomBounds, 18));
			}
		}

	}
}
