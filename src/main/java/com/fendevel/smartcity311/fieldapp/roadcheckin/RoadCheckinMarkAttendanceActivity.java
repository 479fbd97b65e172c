/*
 * Screen on which a field worker marks road check-in attendance at the current GPS position. A
 * fused location client connects in onStart and disconnects in onStop. Updates start once it is
 * connected (or on resume) and stop on pause, and each non-null fix stores the coordinates, shows
 * them and turns the panel green. The mark button checks internet and location settings, opening
 * LocationDialog when they fail. markForAttendence then sends coordinates, the shown location text
 * and notes through MarkAttendanceTask and reacts to the returned error code or success message.
 * checkIsOfficeLocation sends the same coordinates through CheckOfficeLocationTask and reveals the
 * office and zone indicators on success.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.gps.GPSAttendanceMapActivity;
import com.fendevel.smartcity311.fieldapp.tasks.CheckOfficeLocationTask;
import com.fendevel.smartcity311.fieldapp.tasks.MarkAttendanceTask;
import com.fendevel.smartcity311.network.result.IsOfficeLocationResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.Calendar;
import java.util.Locale;

/**
 * The activity is itself the connection and location listener: it is passed as this to the client
 * builder, to requestLocationUpdates and to removeLocationUpdates, so removal finds the same
 * listener that was registered.
 */
public class RoadCheckinMarkAttendanceActivity extends FragmentActivity implements 
 GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, LocationListener{

	/**
	 * Background is gray from InitControls until setLocation turns it green, so it shows whether a
	 * position has been received yet.
	 */
	private FrameLayout flMarkAttendance;
	private TextView textClockTime, textClockAM, textClockDate, textClockMonth,
	textClockYear, tfCurrentLocation,tfUsername,tfTitle,tfZoneWard,textIsOfficeLocation;
	private EditText editNotes;
	private ImageView imgCurrentLocindicator;

	private LocationRequest mLocationRequest;
	/**
	 * Never reassigned in this class, so updates are started whenever the client is connected: in
	 * onConnected, in onResume and after a failed attendance request.
	 */
	private boolean mRequestingLocationUpdates = true;
	/**
	 * Null until the first fix or the location extra arrives; markForAttendence refuses to send
	 * while it is null, and it is passed as is to the map screen and to both tasks.
	 */
	private LatLng currentLatLng;
	/**
	 * Optional position handed in by the caller; it seeds the screen before the fused provider
	 * reports anything.
	 */
	private Location location = null;
	/**
	 * Shown in tfTitle and stays empty when the starter sends no "title" extra.
	 */
	String title = "";
	private ProgressDialog pd;
	private MarkAttendanceTask markAttendanceTask;
	private CheckOfficeLocationTask   checkOfficeLocationtask;
	/**
	 * Used for both the Play services resolution activity and its error dialog; onActivityResult
	 * has no branch for it, so that result is ignored.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Chooses the screen opened after a successful mark: the home screen when true,
	 * RoadCheckinMenu otherwise.
	 */
	private boolean isForQuick;
	private YesNoDialog noLocationDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mark_attendance);

		// Each extra is read only when its key is present, so missing extras leave the field
		// defaults (empty title, null location, false).
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("title"))
				title = bundle.getString("title", "");
			if (bundle.containsKey("extra.location"))
				location = (Location) bundle.getParcelable("extra.location");
			if (bundle.containsKey(FieldAppHomeScreenActivity.EXTRA_IS_QUICK))
				isForQuick = bundle.getBoolean(FieldAppHomeScreenActivity.EXTRA_IS_QUICK);
			
		}
		// InitControls must run before setLocation below, because setLocation writes to
		// flMarkAttendance and tfCurrentLocation, which stay null until looked up.
		setupLocationClient();
		buildGoogleApiClient();
		InitControls();
		
		// Ask the user to fix location settings when GPS is off or mock locations are allowed
		if(!LocationMgr.getInstance().isGpsServicesAvailable() || !"0".equals(Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION)))
			startActivityForResult( new Intent(this, LocationDialog.class),RC_CHECKLOCATION);
		if(location != null)
			setLocation(location);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Binds the views and fills the clock once; the time is a snapshot taken when the screen opens
	 * and is not refreshed afterwards.
	 */
	void InitControls() {
		editNotes = (EditText) findViewById(R.id.editNotes);
		tfTitle = (TextView) findViewById(R.id.tfTitle);
		tfUsername = (TextView) findViewById(R.id.tfUsername);
		textClockTime = (TextView) findViewById(R.id.textClockTime);
		textClockAM = (TextView) findViewById(R.id.textClockAM);
		textClockDate = (TextView) findViewById(R.id.textClockDate);
		textClockMonth = (TextView) findViewById(R.id.textClockMonth);
		textClockYear = (TextView) findViewById(R.id.textClockYear);
		tfCurrentLocation = (TextView) findViewById(R.id.tfCurrentLocation);		
		flMarkAttendance = (FrameLayout) findViewById(R.id.flMarkAttendance);
		flMarkAttendance.setBackgroundColor(getResources().getColor(R.color.gray_8c));

		tfZoneWard = (TextView) findViewById(R.id.tfZoneWard);
		textIsOfficeLocation = (TextView) findViewById(R.id.textIsOfficeLocation);
		imgCurrentLocindicator = (ImageView) findViewById(R.id.imgCurrentLocindicator);

		textIsOfficeLocation.setVisibility(View.INVISIBLE);
		imgCurrentLocindicator.setVisibility(View.INVISIBLE);

		tfZoneWard.setVisibility(View.INVISIBLE);

		Prefs prefs = UMApp.getApp().getPrefs();
		tfUsername.setText(prefs.getUserFirstname() + " " + prefs.getUserLastname());

		Calendar cal = Calendar.getInstance();
		// Calendar.HOUR is 0 both at midnight and at noon; the 0 becomes 12, so 00:30 shows as
		// "12:30" with "am".
		int hour = (cal.get(Calendar.HOUR) == 0) ? 12 : cal.get(Calendar.HOUR);
		int minutes = cal.get(Calendar.MINUTE);
		int day = cal.get(Calendar.DATE);

		// Calendar.HOUR runs 0–11, so 14:05 shows as "02:05" with "pm", and noon shows as "12".
		textClockTime.setText(((hour > 9) ? hour + "" : "0" + hour) + ":"
				+ ((minutes > 9) ? minutes + "" : "0" + minutes));

		textClockAM.setText((cal.get(Calendar.HOUR_OF_DAY) >= 12) ? "pm" : "am");
		// Single-digit days get a leading zero, so day 7 shows as "07,".
		textClockDate.setText(((day > 9) ? day + "" : "0" + day) + ",");
		// Month name uses the US locale, so it is the short English name whatever the device
		// language is.
		textClockMonth.setText(cal.getDisplayName(Calendar.MONTH, Calendar.SHORT,Locale.US));
		textClockYear.setText(""+ cal.get(Calendar.YEAR));
		tfTitle.setText(title);

		textIsOfficeLocation.setVisibility(View.GONE);
		imgCurrentLocindicator.setVisibility(View.GONE);
	}

	/**
	 * Only configures the request; it takes effect when startLocationUpdates passes it to the
	 * fused API after the client connects.
	 */
	private void setupLocationClient() {

		// Create the LocationRequest object
		mLocationRequest = new LocationRequest();

		// Set the update interval to 10 seconds
		mLocationRequest.setInterval(10000);
		// Set the fastest update interval to 1 second
		mLocationRequest.setFastestInterval(DateUtils.SECOND_IN_MILLIS);
		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Needs a connected client; every caller either checks isConnected or runs inside onConnected.
	 */
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	/**
	 * Registers this activity for connection success and failure; connect itself happens in
	 * onStart.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).addApi(LocationServices.API)
		.build();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops GPS work while the screen is not in front; onResume or onConnected starts it
		// again.
		stopLocationUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();

		// On the first resume the client is usually still connecting, so nothing starts here and
		// onConnected starts the updates instead.
		if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates)
			startLocationUpdates();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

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
			/*
			 * If no resolution is available, display a dialog to the user with
			 * the error.
			 */
			showErrorDialog(connectionResult.getErrorCode());
		}
	}

	/**
	 * Show a dialog returned by Google Play services for the connection error
	 * code
	 * 
	 * @param errorCode
	 *            An error code returned from onConnectionFailed
	 */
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
	public void onStart() {
		super.onStart();
		// The result arrives asynchronously through onConnected or onConnectionFailed.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (mRequestingLocationUpdates)
			startLocationUpdates();
	}

	protected void stopLocationUpdates() {
		// Skipped when the client is not connected, for example when the screen pauses before the
		// connection completes.
		if (mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
	}

	@Override
	public void onLocationChanged(Location incomingLocation) {
		// Null fixes are dropped, so the last good position stays on screen.
		if (incomingLocation != null) {
			setLocation(incomingLocation);
		}
	}
	
	public void onGPSRefreshClick(View v){
		
	}

	/**
	 * Hands the current coordinates, which may still be null before a fix, plus the shown text and
	 * notes to the map screen; it is started without a request code, so nothing comes back here.
	 */
	public void searchLocationClick(View view) {


		Intent intent = new Intent(this, GPSAttendanceMapActivity.class);
		intent.putExtra("extra.location", currentLatLng);
		intent.putExtra("extra.address", tfCurrentLocation
				.getText().toString());
		intent.putExtra("extra.notes", editNotes.getText()
				.toString());

		
		startActivity(intent);
	}
	
	public void btnMarkAttendanceClick(View v){
		
		if (noInternet())return;
	
		int locationMode = CheckupUtils.getLocationMode(this);
		
		// Attendance is sent directly only when mock locations are disallowed, GPS is available
		// and CheckupUtils reports location mode 3. Otherwise LocationDialog opens, and a RESULT_OK from it
		// calls markForAttendence without checking these conditions again.
		if("0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))
				&& LocationMgr.getInstance().isGpsServicesAvailable() && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
			markForAttendence();
		else
			startActivityForResult( new Intent(this, LocationDialog.class),RC_MARK_ATTENDENCE);
	}

	/**
	 * Precondition: a position must exist. Without one, an alert asks the user to wait for the
	 * current location and nothing is sent.
	 */
	private void markForAttendence() {

		if(currentLatLng ==null){

			final AlertDialog alert = new AlertDialog(this);
			alert.setMessage(R.string.progress_dialog_current_location_message);
			alert.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					alert.dismiss();

				}
			});
			alert.show();
			return;
		}
		// Not cancelable, so the user cannot act again until the task callback dismisses it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();

		// Updates are stopped before sending so the coordinates and address text cannot change
		// while the request is running. A failed request or onResume starts them again.
		stopLocationUpdates();
		// Sends the coordinates, the trimmed location text (for example "Lt: 12.9  Lng: 77.6") and
		// the trimmed notes; the callback runs on completion with ok false on any failure.
		markAttendanceTask = new MarkAttendanceTask(this,new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean ok,boolean canceled) {
				if(pd !=null && pd.isShowing())
					pd.dismiss();
				
				// May be null when the request produced no parsed response, which the first
				// failure branch handles.
				SimpleResult result=markAttendanceTask.getResult();
				if(!ok){
					if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates)
						startLocationUpdates();
					// Generic failure message when there is no error message to show; it is
					// skipped if the screen is already finishing, since a dialog cannot be shown
					// then.
					if (result == null || result.getError() == null ||  result.getError().getMessage() == null) {
						if (isFinishing())
							return;
						final AlertDialog alert = new AlertDialog(RoadCheckinMarkAttendanceActivity.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(R.string.error_mark_attendance);

						alert.show();
					} else if (result.getError().getCode() == 104) {
						String url = result.getError().getMessage();
						if (!url.startsWith("http://")
								&& !url.startsWith("https://"))
							url = "http://" + url;
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(browserIntent);
					} else if (result.getError().getCode() == 302) {

						if (isFinishing())
							return;
						final AlertDialog alert = new AlertDialog(RoadCheckinMarkAttendanceActivity.this);
						alert.setMessage(result.getError().getMessage());
						alert.setOkButtonListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.dismiss();
								UMApp.getApp().getPrefs().setLogged(false);
								Intent intent1 = new Intent(RoadCheckinMarkAttendanceActivity.this,FieldAppHomeScreenActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent1);
								finish();
							}
						});
						alert.show();
					} else if (result != null && result.getError() != null	&& result.getError().getMessage() != null) {
						final AlertDialog alert = new AlertDialog(RoadCheckinMarkAttendanceActivity.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(result.getError().getMessage());
						alert.show();
					}
				}
				else{
					
					// Success path: logs an analytics event, then shows the server's message with
					// an OK button that decides where to go next.
					FlurryAgent.logEvent("Truck Checking - Mark Today's Attendance Completed");

					final AlertDialog alert = new AlertDialog(RoadCheckinMarkAttendanceActivity.this);
					alert.setMessage(result.getMessage());
					alert.setOkButtonListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							alert.dismiss();
							// Both targets use CLEAR_TOP with NEW_TASK and finish this screen, so
							// back does not return to the attendance form.
							if(isForQuick){
								Intent intent = new Intent(RoadCheckinMarkAttendanceActivity.this,FieldAppHomeScreenActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
							else{
								
								Intent intent = new Intent(RoadCheckinMarkAttendanceActivity.this,RoadCheckinMenu.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}

						}
					});
					alert.show();
				}
			}
		},currentLatLng, tfCurrentLocation.getText().toString().trim(),editNotes.getText().toString().trim());
		// Labels the request as a road check-in attendance.
		markAttendanceTask.setType("roadchecking");
		// From Honeycomb on, the thread pool lets this task run in parallel with other AsyncTasks
		// instead of waiting in the serial queue.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			markAttendanceTask.execute();
		else
			markAttendanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


	}


	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	

	/**
	 * Returns silently when offline, leaving the office indicator hidden; otherwise it sends
	 * currentLatLng and updates the indicators from the reply.
	 */
	public void checkIsOfficeLocation() {
		if(!EnvironmentUtils.isNetworkConnected()){
			return;
		}
		
		checkOfficeLocationtask = new CheckOfficeLocationTask(this, new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean ok,boolean canceled) {
				IsOfficeLocationResult result =checkOfficeLocationtask.getResult();
				

				if(!ok){

					// Failure without any error object falls back to a generic message.
					if (result == null || result.getError() == null ) {
						if (isFinishing())
							return;
						final AlertDialog alert = new AlertDialog(RoadCheckinMarkAttendanceActivity.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(R.string.error_create_issue);

						alert.show();
					} else if (result.getError().getCode() == 104) {
						String url = result.getError().getMessage();
						if (!url.startsWith("http://") && !url.startsWith("https://"))
							url = "http://" + url;
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					} else if (result.getError().getCode() == 302) {

						if (isFinishing())
							return;
						final AlertDialog alert = new AlertDialog(RoadCheckinMarkAttendanceActivity.this);
						alert.setMessage(result.getError().getMessage());
						alert.setOkButtonListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.dismiss();
								UMApp.getApp().getPrefs().setLogged(false);
								Intent intent1 = new Intent(RoadCheckinMarkAttendanceActivity.this,FieldAppHomeScreenActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent1);
								finish();
							}
						});
						alert.show();
					}
				}
				else{
					
					textIsOfficeLocation.setVisibility(View.VISIBLE);
					imgCurrentLocindicator.setVisibility(View.VISIBLE);
					
					// A null result is shown as "other location" in red; only a reply that reports
					// isInOffice shows the green office state.
					if (result != null	&& result.getData().isInOffice()) {
						textIsOfficeLocation.setText(getString(R.string.office_location));
						textIsOfficeLocation.setTextColor(getResources().getColor(R.color.green_button));
						imgCurrentLocindicator
						.setImageResource(R.drawable.is_currect_location);
					} else {
						textIsOfficeLocation.setText(getString(R.string.other_location));
						textIsOfficeLocation.setTextColor(getResources().getColor(R.color.delete_color));
						imgCurrentLocindicator
						.setImageResource(R.drawable.other_location);
					}

					// Zone line appears only when zone info is present and reads "ZoneName
					// (WardName)".
					if (result != null && result.getData().getZoneInfo() != null) {
						tfZoneWard.setVisibility(View.VISIBLE);
						tfZoneWard.setText(result.getData().getZoneInfo().getZoneName()+ " ("+ result.getData().getZoneInfo().getWardName()+ ")");
					}
				}


			}
		}, currentLatLng);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			checkOfficeLocationtask.execute();
		else
			checkOfficeLocationtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	

	/**
	 * Each fix overwrites the position, so the latest fix is what gets sent; the "Lt: … Lng: …"
	 * text set here is also what markForAttendence sends as the location text.
	 */
	@SuppressLint("NewApi")
	private void setLocation(Location loc) {
		flMarkAttendance.setBackgroundColor(getResources().getColor(R.color.green_button));
		currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
		tfCurrentLocation.setText("Lt: "+loc.getLatitude()+"  Lng: "+loc.getLongitude());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with connect in onStart; location updates were already removed in onPause.
		mGoogleApiClient.disconnect();
	}

	public void btnBackClick(View v) {
		finish();
	}
	/**
	 * Request codes for LocationDialog; they tell onActivityResult whether the dialog came from
	 * onCreate or from the mark button.
	 */
	private  int RC_MARK_ATTENDENCE = 99;
	private int RC_CHECKLOCATION = 98;
	protected static final int RC_GPS = 204;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The settings prompt from onCreate needs no follow-up whatever the user chose, because
		// the mark button checks the settings again.
		if (requestCode == RC_CHECKLOCATION) {
			return;
		}
		// Any result other than RESULT_OK, such as the user backing out, leaves the screen
		// unchanged.
		if (requestCode == RC_MARK_ATTENDENCE && resultCode == Activity.RESULT_OK) {
			markForAttendence();
			return;
		}
	}
}
