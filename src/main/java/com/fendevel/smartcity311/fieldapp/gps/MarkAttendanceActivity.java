/*
 * Shows the signed-in user's name, the current date and time and the device's position, and sends
 * an attendance record for that position to the server. A fused-location client connects in
 * onStart and feeds onLocationChanged. Each fix goes to setLocation, which stores it in
 * currentLatLng and starts a server check that marks the point as office or other and fills the
 * zone and ward text. The mark button checks the network and the device's location settings, then
 * markAttendenceReport builds a MarkAttendanceTask from currentLatLng, the shown coordinate text
 * and the notes. Location updates stop while that task runs and restart only if it fails, and
 * locationWasOther, set by the office check, makes a note required.
 */
package com.fendevel.smartcity311.fieldapp.gps;

import android.annotation.SuppressLint;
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
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.GPSAttendanceMenuActivity;
import com.fendevel.smartcity311.fieldapp.tasks.CheckOfficeLocationTask;
import com.fendevel.smartcity311.fieldapp.tasks.MarkAttendanceTask;
import com.fendevel.smartcity311.model.AttendancePurpose;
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
 * The activity is its own Play services connection callback, failure listener and location
 * listener, so mGoogleApiClient and the update requests all call back into this instance.
 */
public class MarkAttendanceActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private TextView tfZoneWard, textIsOfficeLocation, tvAttendancePurpose;
    /**
     * Progress dialog shown while the attendance task runs; the task's completion listener
     * dismisses it before handling the result.
     */
    private ProgressDialog pd;

    // Request code for resolving Google Play services connection errors
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Latest fix given to setLocation. It stays null until the first fix arrives, and
     * markAttendenceReport refuses to submit while it is null. It is also sent to the office check
     * and handed to the map screen.
     */
    private LatLng currentLatLng;

    // Location client
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built once in setupLocationClient, before the client exists, and reused for every update
     * request.
     */
    private LocationRequest mLocationRequest;

    /**
     * Never cleared in this class, so updates are requested again on each connect, each resume and
     * each failed submission.
     */
    private boolean mRequestingLocationUpdates = true;

    private ImageView imgCurrentLocindicator;
    // Location Views
    private TextView tfCurrentLocation;
    /**
     * Optional starting fix from the "extra.location" extra; onCreate applies it so a position
     * shows before the first live update.
     */
    private Location location = null;
    /**
     * Both tasks are kept in fields because their completion listeners read getResult from them.
     * Each call replaces the field with a new task.
     */
    private MarkAttendanceTask markAttendanceTask;
    private CheckOfficeLocationTask checkOfficeLocationtask;
    // Views
    private FrameLayout flMarkAttendance;
    private EditText editNotes;
    private TextView textClockDate, textClockMonth, textClockYear, textClockTime, textClockAM, tfTitle,
            tfUsername;
    String title = "";
    private YesNoDialog noLocationDlg;
    /**
     * Picks the screen a successful submission returns to: the home screen when true, the GPS
     * attendance menu otherwise.
     */
    private boolean isForQuick;
    /**
     * May stay null when the extra is absent; then no purpose text is shown, and null is what the
     * task and map screen get.
     */
    private AttendancePurpose attendancePurpose;
    /**
     * Set by the office check. When true, markAttendenceReport will not submit until the notes
     * hold non-blank text.
     */
    private boolean locationWasOther = false;

    protected static final int RC_GPS = 204;
    /**
     * Request codes for the two LocationDialog launches. In onActivityResult, only a RESULT_OK
     * under CREATEATTENDENCEREPORT leads to any action.
     */
    private int CREATEATTENDENCEREPORT = 90,
            CHECKFORLOCATION = 98;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_attendance);
        // Every extra is optional; a missing bundle or key leaves the field at its default.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("title")) {
                title = b.getString("title");
            }

            if (b.containsKey("extra.location")) {
                location = (Location) b.getParcelable("extra.location");
            }

            if (b.containsKey(FieldAppHomeScreenActivity.EXTRA_IS_QUICK))
                isForQuick = b.getBoolean(FieldAppHomeScreenActivity.EXTRA_IS_QUICK);

            if (b.containsKey(AcquiringGPSLocationActivity.EXTRA_ATTENDANCE_PURPOSE))
                attendancePurpose = (AttendancePurpose) b
                        .getSerializable(AcquiringGPSLocationActivity.EXTRA_ATTENDANCE_PURPOSE);

        }

        // LocationRequest to be used for location requests.
        setupLocationClient();

        //Building Google Api client.
        buildGoogleApiClient();

        // Initialize controls
        InitControls();

        // LocationDialog opens unless all three hold: the mock-location setting reads exactly "0",
        // LocationMgr reports GPS services available, and the location mode is high accuracy. A
        // missing setting gives null, which fails the "0" test and so also opens the dialog.
        int locationMode = CheckupUtils.getLocationMode(MarkAttendanceActivity.this);
        String mockLocation = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // To Check mockLocation is enable or not
        if (!"0".equals(mockLocation) || !LocationMgr.getInstance().isGpsServicesAvailable() || locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            Intent i = new Intent(MarkAttendanceActivity.this, LocationDialog.class);
            startActivityForResult(i, CHECKFORLOCATION);
        }

        // This runs after InitControls because setLocation writes into the bound views and starts
        // the office check.
        if (location != null) {
            setLocation(location);
        }

    }

    /**
     * Binds the views and fills the static header. The frame starts gray and turns green in
     * setLocation once a fix exists.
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
        tvAttendancePurpose = (TextView) findViewById(R.id.tvAttendancePurpose);
        flMarkAttendance = (FrameLayout) findViewById(R.id.flMarkAttendance);
        flMarkAttendance.setBackgroundColor(getResources().getColor(R.color.gray_8c));
        tfZoneWard = (TextView) findViewById(R.id.tfZoneWard);
        textIsOfficeLocation = (TextView) findViewById(R.id.textIsOfficeLocation);
        imgCurrentLocindicator = (ImageView) findViewById(R.id.imgCurrentLocindicator);

        // The office indicator and zone text stay hidden until an office check succeeds.
        textIsOfficeLocation.setVisibility(View.INVISIBLE);
        imgCurrentLocindicator.setVisibility(View.INVISIBLE);
        tfZoneWard.setVisibility(View.INVISIBLE);

        Prefs prefs = UMApp.getApp().getPrefs();
        tfUsername.setText(prefs.getUserFirstname() + " " + prefs.getUserLastname());


        // The clock is filled once from the current time and does not tick while the screen is
        // open.
        Calendar c = Calendar.getInstance();
        // Twelve-hour hour where 0 becomes 12. At 00:05, HOUR is 0, so "12:05" and "am"; at 13:07,
        // HOUR is 1, so "01:07" and "pm", since HOUR_OF_DAY 13 is at least 12.
        int hour = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
        int minuite = c.get(Calendar.MINUTE);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Values below 10 get a leading zero: minute 9 gives "09", while 10 stays "10".
        textClockTime.setText((hour > 9 ? "" + hour : "0" + hour) + ":" + (minuite > 9 ? "" + minuite : "0" + minuite));
        textClockAM.setText(c.get(Calendar.HOUR_OF_DAY) >= 12 ? "pm" : "am");
        textClockDate.setText((day > 9 ? "" + day : "0" + day) + ",");
        // The short month name always uses US English, whatever the device locale.
        textClockMonth.setText(c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US));
        textClockYear.setText("" + c.get(Calendar.YEAR));
        tfTitle.setText(title);
        if (attendancePurpose != null)
            tvAttendancePurpose.setText(attendancePurpose.getName());
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    /**
     * Asks for a fix about every 10 seconds at high accuracy, and accepts fixes as often as every
     * second when other requests produce them.
     */
    private void setupLocationClient() {
        // Create the LocationRequest object
        mLocationRequest = new LocationRequest();
        // Set the update interval to 10 seconds
        mLocationRequest.setInterval(10000L);
        // Set the fastest update interval to 1 seconds
        mLocationRequest.setFastestInterval(1000L);
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Request location updates when needed.
     */
    protected void startLocationUpdates() {
        // Registers this activity as the listener. Every caller in this class first checks that
        // the client is connected, or runs from onConnected.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Building the GoogleApi client.
     */
    protected synchronized void buildGoogleApiClient() {
        // The client is only built here; connecting happens in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates are removed on pause and requested again in onResume, so no fixes arrive while
        // the screen is hidden.
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the client is usually still connecting; onConnected starts the
        // updates in that case.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connResult) {
        // If the result has an error resolution start an Activity to resolve
        if (connResult.hasResolution()) {
            try {
                // Lets Play services show its own screen to resolve the failure. If sending that
                // fails, the exception is only printed.
                connResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            // Without a resolution, the Play services error dialog for the code is shown, when one
            // exists.
            showErrorDialog(connResult.getErrorCode());
        }
    }

    /**
     * Show a dialog returned by Google Play services for the connection error code
     */
    private void showErrorDialog(int errorCode) {
        // Get the error dialog from Google Play services
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this,
                CONNECTION_FAILURE_RESOLUTION_REQUEST);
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
        // Connecting is asynchronous and ends in onConnected or onConnectionFailed. onStop
        // disconnects to balance it.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Starts updates after each connect, including the reconnect that follows every onStop and
        // onStart.
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * Stop location updates.
     */
    protected void stopLocationUpdates() {
        // Removal is only attempted while connected, since onPause can run before a connection is
        // made.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each non-null fix, roughly every 10 seconds, replaces currentLatLng and sends a new
        // office-location request.
        if (location != null) {
            setLocation(location);
        }
    }

    /*
     * Find location.
     */
    public void searchLocationClick(View v) {

        // Opens the map screen with the current LatLng, which may be null, the shown coordinate
        // text, the notes and the purpose name. It is started without a request code, so nothing
        // comes back to this activity.
        Intent i = new Intent(MarkAttendanceActivity.this, GPSAttendanceMapActivity.class);
        i.putExtra("extra.location", currentLatLng);
        i.putExtra("extra.address", tfCurrentLocation.getText().toString());
        i.putExtra("extra.notes", editNotes.getText().toString());
        if (attendancePurpose != null)
            i.putExtra("extra.attendance.purpose", attendancePurpose.getName());
        startActivity(i);
    }

    /*
     * Click on Mark Attendence.
     */
    public void btnMarkAttendanceClick(View v) {
        // Returns early when CheckupUtils reports no connection.
        if (noInternet()) return;
        // Same three conditions as in onCreate. If all pass, the report is submitted at once with
        // no selfie; otherwise LocationDialog opens, and onActivityResult submits on RESULT_OK.
        int locationMode = CheckupUtils.getLocationMode(MarkAttendanceActivity.this);
        String mockLocation = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // To Check mockLocation is enable or not
        if ("0".equals(mockLocation) && LocationMgr.getInstance().isGpsServicesAvailable() && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
            markAttendenceReport(null);
        else {
            Intent i = new Intent(MarkAttendanceActivity.this, LocationDialog.class);
            startActivityForResult(i, CREATEATTENDENCEREPORT);

        }
    }

    /**
     * Checks run in order: a required note, then a fix, then submission. For example, with
     * locationWasOther true and notes "  ", the trimmed text is empty, so only the note alert
     * shows. selfieurl goes to setSelfiePath and is null from every shown caller.
     */
    private void markAttendenceReport(String selfieurl) {
        if (locationWasOther && editNotes.getText().toString().trim().isEmpty()) {
            final AlertDialog alert = new AlertDialog(this);
            alert.setMessage("Please type some note.");
            alert.setOkButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();
        } else if (currentLatLng == null) {
            final AlertDialog alert = new AlertDialog(this);
            alert.setMessage(R.string.progress_dialog_current_location_message);
            alert.setOkButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();
        } else {

            // Show a progress dialog
            pd = new ProgressDialog(MarkAttendanceActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_message));
            pd.show();
            stopLocationUpdates();

            // The task gets the current LatLng, the trimmed coordinate text as the address, and
            // the trimmed notes.
            markAttendanceTask = new MarkAttendanceTask(this, new NetworkTask.NetworkTaskListener() {
                @Override
                public void OnTaskCompleted(boolean isSuccess, boolean canceled) {

                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The result may be null, and every branch below checks it before use.
                    SimpleResult result = markAttendanceTask.getResult();

                    if (!isSuccess) {
                        // Updates restart only after a failure; after success they stay stopped
                        // because the screen navigates away.
                        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
                            startLocationUpdates();
                        }
                        if (result != null && result.getError() != null && result.getError().getMessage() != null) {
                            if (result.getError().getCode() == 104) {
                                String url = result.getError().getMessage();
                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            } else if (result.getError().getCode() == 302) {
                                // For code 302, nothing is shown if the activity is already
                                // finishing. Otherwise OK clears the logged-in flag and restarts
                                // the home screen on top of a cleared stack, closing this screen.
                                if (isFinishing())
                                    return;
                                final AlertDialog alert = new AlertDialog(MarkAttendanceActivity.this);
                                alert.setMessage(result.getError().getMessage());
                                alert.setOkButtonListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                        Prefs prefs = UMApp.getApp().getPrefs();
                                        prefs.setLogged(false);
                                        Intent i = new Intent(MarkAttendanceActivity.this, FieldAppHomeScreenActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                alert.show();
                            } else if (result != null && result.getError() != null && result.getError().getMessage() != null) {
                                final AlertDialog alert = new AlertDialog(MarkAttendanceActivity.this);
                                alert.setTitle(getString(R.string.app_name));
                                alert.setMessage(result.getError().getMessage());
                                alert.show();
                            }
                        } else {
                            // A failure with no usable error message gets the generic attendance
                            // error text.
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(MarkAttendanceActivity.this);
                            alert.setTitle(getString(R.string.app_name));
                            alert.setMessage(R.string.error_mark_attendance);
                            alert.show();
                        }
                    } else {
                        // On success an analytics event is logged and the server's message is
                        // shown. OK then clears the stack to the home screen or the GPS menu,
                        // depending on isForQuick.
                        FlurryAgent.logEvent("GPS Attendance - Mark Today's Attendance Completed");
                        final AlertDialog alert = new AlertDialog(MarkAttendanceActivity.this);
                        alert.setMessage(result.getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                if (isForQuick) {
                                    Intent i = new Intent(MarkAttendanceActivity.this, FieldAppHomeScreenActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                } else {
                                    Intent i = new Intent(MarkAttendanceActivity.this, GPSAttendanceMenuActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                }

                            }
                        });
                        alert.show();
                    }
                }
            }, currentLatLng, tfCurrentLocation.getText().toString().trim(), editNotes.getText().toString()
                    .trim());
            // Selfie path and purpose are set after construction and before execute, because the
            // task runs asynchronously once started.
            markAttendanceTask.setSelfiePath(selfieurl);
            markAttendanceTask.setAttendancePurpose(attendancePurpose);

            // Below Honeycomb execute is used; otherwise the thread pool runs the task in parallel
            // with other AsyncTasks, such as the office check, instead of queuing it on the serial
            // default executor.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                markAttendanceTask.execute();
            } else {
                markAttendanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /*
     * For validation in internet connectivity.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Runs for every fix and is skipped silently when there is no network, which leaves the
     * indicator as it was.
     */
    public void checkIsOfficeLocation() {
        if (!EnvironmentUtils.isNetworkConnected())
            return;

        checkOfficeLocationtask = new CheckOfficeLocationTask(this, new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean canceled) {
                IsOfficeLocationResult result = checkOfficeLocationtask.getResult();
                // Failures handle codes 104 and 302 as the submission does. A failed result
                // carrying any other error code shows nothing.
                if (!isSuccess) {
                    if (result != null && result.getError() != null) {
                        if (result.getError().getCode() == 104) {
                            String url = result.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else if (result.getError().getCode() == 302) {
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(MarkAttendanceActivity.this);
                            alert.setMessage(result.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    Prefs prefs = UMApp.getApp().getPrefs();
                                    prefs.setLogged(false);
                                    Intent i = new Intent(MarkAttendanceActivity.this, FieldAppHomeScreenActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            alert.show();
                        }
                    } else {
                        // A null result, or one without an error, gets a network-error alert.
                        if (isFinishing())
                            return;
                        final AlertDialog alert = new AlertDialog(MarkAttendanceActivity.this);
                        alert.setTitle(getString(R.string.app_name));
                        alert.setMessage("Unable to get location, due to network error.");
                        alert.show();
                    }
                } else {
                    // The indicator is shown after any successful check.
                    textIsOfficeLocation.setVisibility(View.VISIBLE);
                    imgCurrentLocindicator.setVisibility(View.VISIBLE);

                    // Only a result whose data reports in-office gives the green office state and
                    // clears locationWasOther. A null result falls to the other-location state,
                    // which makes a note required.
                    if (result != null && result.getData().isInOffice()) {
                        textIsOfficeLocation.setText(getString(R.string.office_location));
                        textIsOfficeLocation.setTextColor(getResources().getColor(R.color.green_button));
                        imgCurrentLocindicator.setImageResource(R.drawable.is_currect_location);
                        locationWasOther = false;
                    } else {
                        textIsOfficeLocation.setText(getString(R.string.other_location));
                        textIsOfficeLocation.setTextColor(getResources().getColor(R.color.delete_color));
                        imgCurrentLocindicator.setImageResource(R.drawable.other_location);
                        locationWasOther = true;
                    }
                    // Shown as the zone name, then the ward name in parentheses on the next line.
                    // Without zone info the view keeps whatever it showed before.
                    if (result != null && result.getData().getZoneInfo() != null) {
                        tfZoneWard.setVisibility(View.VISIBLE);
                        tfZoneWard.setText(result.getData().getZoneInfo().getZoneName() + "\n" + "(" + result.getData().getZoneInfo().getWardName() + ")");
                    }
                }
            }
        }, currentLatLng);
        // Same executor choice as for the attendance task.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            checkOfficeLocationtask.execute();
        } else {
            checkOfficeLocationtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("NewApi")
    private void setLocation(Location location) {
        // The frame turns green once any fix is known.
        flMarkAttendance.setBackgroundColor(getResources().getColor(R.color.green_button));
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Raw doubles are shown, and this same text is sent as the address. A fix at 12.5, 77.25
        // shows "Lt: 12.5" and "Lng: 77.25" on two lines.
        tfCurrentLocation.setText("Lt: " + location.getLatitude() + "\nLng: " + location.getLongitude());
        checkIsOfficeLocation();
    }

    public void onGPSRefreshClick(View v) {


    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with connect in onStart; the next start reconnects, and onConnected requests
        // updates again.
        mGoogleApiClient.disconnect();
    }

    /*
     * For finish activity
     */
    public void btnBackClick(View v) {
        // Closes the screen without sending a result.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult");
        // Choose what to do based on the request code
        if (requestCode == CREATEATTENDENCEREPORT && resultCode == RESULT_OK) {
            markAttendenceReport(null);
            return;
        }
        if (requestCode == CHECKFORLOCATION) {
        }

    }

}
