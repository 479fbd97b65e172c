/*
 * Shows one attendance record: its spot on a map with a pin, plus the address, zone and ward,
 * notes and purpose, all passed in as intent extras. onCreate reads every extra before initControl
 * fills the views. The map fragment is sized to its container only after the first layout pass and
 * is then loaded asynchronously. onMapReady keeps the map that mapTypeClick later switches between
 * normal, hybrid and satellite. A transparent image over the map controls whether the enclosing
 * ScrollView may intercept touches, so map gestures are not taken as scrolls. When an attendance
 * id is given, a delete button runs a background task after confirmation and broadcasts the
 * deletion on success.
 */
package com.fendevel.smartcity311.fieldapp.gps;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.tasks.DeleteAttendanceTask;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class GPSAttendanceMapActivity extends FragmentActivity implements
		OnMapReadyCallback {

	/**
	 * Keys callers use for the extras; zone and ward are read with the plain keys "zone_name" and
	 * "ward_name" instead.
	 */
	public static final String EXTRA_LOCATION = "extra.location";
	public static final String EXTRA_ADDRESS = "extra.address";
	public static final String EXTRA_NOTES = "extra.notes";
	public static final String EXTRA_ATTENDANCE_ID = "extra.attendance.id";
	public static final String EXTRA_ATTENDANCE_PURPOSE = "extra.attendance.purpose";

	private FrameLayout flMap;
	private GoogleMap map;
	private LatLng location;

	private CheckedTextView tvStandard;
	private CheckedTextView tvHybrid;
	private CheckedTextView tvSatellite;

	private TextView tfCurrentLocation;
	private TextView tvAttendancePurpose;
	private TextView textNotes;
	private TextView labelLocation;
	private TextView tfZoneWard;
	
	private ImageButton btnDelete;

	private String currentAddress = "";
	private String notes = "";
	private String attendanceId = "";
	/**
	 * These stay null unless their extras are supplied, and the zone/ward line is shown only when
	 * both are non-null.
	 */
	private String zoneName;
	private String wardName;
	private String attendancePurpose = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_attendance_map);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(EXTRA_LOCATION)) {
				// If no location is passed it stays null, and onMapReady then adds no pin and
				// leaves the camera where it is.
				location = (LatLng) extras.getParcelable(EXTRA_LOCATION);
			}
			if (extras.containsKey(EXTRA_ADDRESS)) {
				currentAddress = extras.getString(EXTRA_ADDRESS);
			}
			if (extras.containsKey(EXTRA_NOTES)) {
				notes = extras.getString(EXTRA_NOTES);
			}
			if (extras.containsKey(EXTRA_ATTENDANCE_ID)) {
				attendanceId = extras.getString(EXTRA_ATTENDANCE_ID);
			}
			if (extras.containsKey("zone_name")) {
				zoneName = extras.getString("zone_name");
			}
			if (extras.containsKey("ward_name")) {
				wardName = extras.getString("ward_name");
			}
			if (extras.containsKey(EXTRA_ATTENDANCE_PURPOSE)) {
				attendancePurpose = extras.getString(EXTRA_ATTENDANCE_PURPOSE);
			}
		}
		initControl();

	}

	private void initControl() {
		flMap = (FrameLayout) findViewById(R.id.flMap);
		// The container measures zero before layout, so the map is sized from the first layout
		// callback, which removes itself so the sizing happens once.
		flMap.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						flMap.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int width = flMap.getWidth();
						int height = flMap.getHeight();
						initMap(width, height);
					}
				});

		btnDelete = (ImageButton) findViewById(R.id.btnDelete);
		tvStandard = (CheckedTextView) findViewById(R.id.tvStandard);
		tvHybrid = (CheckedTextView) findViewById(R.id.tvHybrid);
		tvSatellite = (CheckedTextView) findViewById(R.id.tvSatellite);
		tfCurrentLocation = (TextView) findViewById(R.id.tfCurrentLocation);
		labelLocation = (TextView) findViewById(R.id.labelLocation);
		tfZoneWard = (TextView) findViewById(R.id.tfCurrentZoneWard);
		tvAttendancePurpose = (TextView) findViewById(R.id.tvAttendancePurpose);

		tfCurrentLocation.setText(currentAddress);
		
		if (zoneName != null && wardName != null){
			// Displays as "Zone (Ward)" and turns the line visible; otherwise it keeps its layout
			// visibility.
			tfZoneWard.setText(zoneName+" ("+wardName+")");
			tfZoneWard.setVisibility(View.VISIBLE);
		}

		textNotes = (TextView) findViewById(R.id.textNotes);
		// Blank or whitespace-only notes count as empty and show the "Not Available" placeholder.
		if (notes != null && !TextUtils.isEmpty(notes.trim().toString())) {
			textNotes.setText(notes);
		} else {
			textNotes.setText("Not Available");
		}

		// A non-blank id means a saved record: delete is offered and the label reads as a stored
		// location. Without one, the screen shows the current location and has no delete.
		if (attendanceId != null
				&& !TextUtils.isEmpty(attendanceId.trim().toString())) {
			btnDelete.setVisibility(View.VISIBLE);
			labelLocation.setText(getString(R.string.location));
		} else {
			btnDelete.setVisibility(View.GONE);
			labelLocation.setText(getString(R.string.current_location));
		}
		
		if (attendancePurpose != null
				&& !TextUtils.isEmpty(attendancePurpose.trim().toString())) {
			tvAttendancePurpose.setText(attendancePurpose);
		} else {
			tvAttendancePurpose.setText("Not Available");
		}
		
	}

	private void initMap(int width, int height) {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		// Forces the map view and the overlay to the container's measured size before asking for
		// the map, e.g. a 1080×600 container makes both views 1080×600.
		View mapView = mapFragment.getView();
		mapView.getLayoutParams().width = width;
		mapView.getLayoutParams().height = height;
		mapView.requestLayout();
		initMapScroll(width, height);
		mapFragment.getMapAsync(this);
	}

	private void initMapScroll(int width, int height) {
		ImageView ivTransparent = (ImageView) findViewById(R.id.ivTransparent);
		final ScrollView svContent = (ScrollView) findViewById(R.id.svContent);
		ivTransparent.getLayoutParams().width = width;
		ivTransparent.getLayoutParams().height = height;
		ivTransparent.requestLayout();

		// The overlay sits above the map and receives touches first, so it can tell the ScrollView
		// when to stop intercepting before the map gets the gesture.
		ivTransparent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				// Returning false means the overlay does not consume the down event, so it falls
				// through to the map below.
				case MotionEvent.ACTION_DOWN:
					// Disallow Scroll View to intercept touch events.
					svContent.requestDisallowInterceptTouchEvent(true);
					// Disable touch on transparent view
					return false;

				// Lifting the finger hands scrolling back to the ScrollView for the next gesture.
				case MotionEvent.ACTION_UP:
					// Allow Scroll View to intercept touch events.
					svContent.requestDisallowInterceptTouchEvent(false);
					return true;

				// Keeps interception blocked during a drag, so the map pans instead of the page
				// scrolling.
				case MotionEvent.ACTION_MOVE:
					svContent.requestDisallowInterceptTouchEvent(true);
					return false;

				default:
					return true;
				}
			}
		});
	}

	public void backClick(View view) {
		finish();
	}

	/**
	 * Asks for confirmation first. Only the Yes button starts the task with attendanceId, and the
	 * dialog closes as soon as the task starts, not when it ends.
	 */
	public void onDeleteClick(final View view) {
		final YesNoDialog dlg = new YesNoDialog(this);
		dlg.setTitle(R.string.delete_attendance);
		dlg.setMessage(R.string.delete_this_attendance_message);
		dlg.setLeftText(R.string.no);
		dlg.setRightText(R.string.yes);

		dlg.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final DeleteAttendanceTask task = new DeleteAttendanceTask(
						GPSAttendanceMapActivity.this);
				task.setListener(new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean result, boolean canceled) {

						// The result is read even when the task fails, because its error payload
						// may carry a link.
						SimpleResult simpleRes = task.getResult();

						if (simpleRes != null) {
							if (result == false && simpleRes.getError() != null
									&& simpleRes.getError().getCode() == 104) {
								String url = simpleRes.getError().getMessage();

								if (!url.startsWith("http://")
										&& !url.startsWith("https://")) {
									url = "http://" + url;
								}
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(url));
								startActivity(browserIntent);
							}
						}

						// On success the screen closes and an "attendance_deleted" broadcast goes
						// to receivers registered through LocalBroadcastManager in this process.
						if (result) {
							FlurryAgent.logEvent("Gps Attendance Log Detail- Attendance Deleted");
							finish();
							Intent intent = new Intent("attendance_deleted");
							LocalBroadcastManager.getInstance(
									GPSAttendanceMapActivity.this).sendBroadcast(intent);
						}

					}
				});

				// Below API 11 plain execute is used; from API 11 on the task runs on the
				// thread-pool executor instead of the default serial queue, so other AsyncTasks
				// cannot hold it up.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					task.execute(attendanceId);
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							attendanceId);
				}
				dlg.dismiss();
			}
		});

		dlg.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * One handler serves all three toggles. The view id picks the map type and checks exactly that
	 * toggle; an unknown id leaves the toggles alone and applies the normal type. Before the map
	 * is ready, only the toggles change.
	 */
	public void mapTypeClick(View view) {

		int type = GoogleMap.MAP_TYPE_NORMAL;
		switch (view.getId()) {

		case R.id.tvStandard:
			type = GoogleMap.MAP_TYPE_NORMAL;
			tvStandard.setChecked(true);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(false);
			break;

		case R.id.tvHybrid:
			type = GoogleMap.MAP_TYPE_HYBRID;
			tvStandard.setChecked(false);
			tvHybrid.setChecked(true);
			tvSatellite.setChecked(false);
			break;

		case R.id.tvSatellite:
			type = GoogleMap.MAP_TYPE_SATELLITE;
			tvStandard.setChecked(false);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(true);
			break;

		default:
			break;
		}

		if (map != null) {
			map.setMapType(type);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		if (location != null) {
			// Zoom 18 is a close view, and animating the camera moves it smoothly onto the pin
			// rather than jumping there.
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newLatLngZoom(location, 18);
			map.addMarker(new MarkerOptions().position(location).icon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.icon_map_pin_everythingcivic)));
			map.animateCamera(cameraUpdate);
		}

	}

}
