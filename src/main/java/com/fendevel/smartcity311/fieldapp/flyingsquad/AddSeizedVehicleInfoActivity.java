/*
 * Collects the details of one seized vehicle (current GPS position, selected minerals, vehicle
 * number, royalty and actual quantity, remarks) and returns them to the caller as a SeizedVehicle.
 * A vehicle passed in the "seized_vehicle" extra prefills the form, and a "position" extra marks
 * the screen as an update whose index is sent back unchanged. The fused location client connects
 * in onStart and disconnects in onStop, and it asks for updates only while it is connected and the
 * activity is resumed. Minerals are picked in a separate activity and tracked through the filtered
 * flag on each Mineral loaded from the local database.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.CreateLeaseOtherDocActivity;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.SeizedVehicle;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class AddSeizedVehicleInfoActivity extends RoboFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request code for the mineral picker; RC_GET_ORDER_NUMBER is used as the result code when the
     * form is submitted.
     */
    public final static int RC_GET_MINERALS = 92;
    public final static int RC_GET_ORDER_NUMBER = 93;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    public int RC_GPS = 40;
    private YesNoDialog noLocationDlg;

    @InjectView(R.id.tvLatitude)
    private TextView tvLatitude;

    @InjectView(R.id.tvLongitude)
    private TextView tvLongitude;

    @InjectView(R.id.tvSelectMineralLabel)
    private TextView tvSelectMineralLabel;

    @InjectView(R.id.tvSelectMineral)
    private TextView tvSelectMineral;

    @InjectView(R.id.editVehicleNo)
    private EditText editVehicleNo;

    @InjectView(R.id.editRoyaltyQuantity)
    private EditText editRoyaltyQuantity;

    @InjectView(R.id.editActualQuantity)
    private EditText editActualQuantity;

    @InjectView(R.id.editRemarks)
    private EditText editRemarks;
    /**
     * Set from the passed vehicle's stored coordinates or from incoming location updates; while it
     * is null, submission is blocked.
     */
    private Location myLocation;
    /**
     * Mineral list loaded from the database; each entry's filtered flag marks it as selected.
     */
    private ArrayList<Mineral> listMineral = new ArrayList<Mineral>();
    private boolean isAllselected;
    private String selectedMinerals;
    private SeizedVehicle seizedVehicle;
    private int position;
    private boolean isForUpdate;

    /**
     * Request code passed to Play services when it starts an activity to resolve a connection
     * error.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    /**
     * True when the passed vehicle already has both coordinates; location updates then leave the
     * stored position untouched.
     */
    boolean isLocationUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_seized_vehicle_information);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey("seized_vehicle")){
                this.seizedVehicle = (SeizedVehicle) extras.getSerializable("seized_vehicle");
                // Latitude and longitude must both be non-empty, because initControls parses each
                // of them as a double.
                if(this.seizedVehicle != null && !TextUtils.isEmpty(this.seizedVehicle.getLongitude()) && !TextUtils.isEmpty(this.seizedVehicle.getLatitude()))
                    isLocationUpdated = true;
            }
            // Update mode is switched on by the presence of the key, not by its value, so position
            // 0 is a valid index.
            if(extras.containsKey("position")){
                position = extras.getInt("position");
                isForUpdate = true;
            }
        }
        // The request must exist before the client connects, because onConnected hands it to the
        // fused provider; the client is built here so that onStart, onResume and onPause can use
        // it.
        setupLocationClient();
        buildGoogleApiClient();
        initControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the location settings screen checks again and
        // either dismisses or re-shows the dialog.
        checkLocationEnabled();
        // Updates start either here or in onConnected, whichever comes later, because they need
        // both a connected client and a resumed activity.
        if (mGoogleApiClient.isConnected())
            startLocationUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect the client.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting the client invalidates it.
        mGoogleApiClient.disconnect();
    }

    /**
     * Called only while the client is connected, because the fused provider needs a connected client.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Registers this activity for connection callbacks and connection failures, using the location
     * API only.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
    }

    private void setupLocationClient() {
        // Asks for high-accuracy fused updates at the intervals set below, in milliseconds.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(500);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(1000);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop location updates to save battery, but only if they are
        // being requested.
        stopLocationUpdates();
    }

    /**
     * Called once the client finishes the connection started in onStart.
     */
    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    /**
     * In response to a request to stop updates, send a request to
     * Location Services
     */
    protected void stopLocationUpdates() {
        // If the client is connected
        if (mGoogleApiClient.isConnected()) {
            /*
             * Remove location updates for a listener.
             * The current Activity is the listener, so
             * the argument is "this".
             */
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }

    }

    /**
     * Order matters here: fillMineralData clears every filtered flag before setMinerals marks the
     * vehicle's minerals, and the vehicle must be non-null before its fields are read. Blank
     * stored fields leave the inputs at their layout defaults.
     */
    private void initControls() {
        tfTitle.setText(isForUpdate ? R.string.update_vehicle_info : R.string.add_vehicle_info);

        fillMineralData();
        if(seizedVehicle == null){
            seizedVehicle = new SeizedVehicle();
        }
        if(isLocationUpdated){
            // The stored coordinates become the position used on submit; they must be parseable
            // doubles, or parseDouble throws NumberFormatException.
            myLocation = new Location("");
            myLocation.setLatitude(Double.parseDouble(seizedVehicle.getLatitude()));
            myLocation.setLongitude(Double.parseDouble(seizedVehicle.getLongitude()));
            tvLatitude.setText(seizedVehicle.getLatitude());
            tvLongitude.setText(seizedVehicle.getLongitude());
        }

            if(seizedVehicle.getVehicleNumber() != null && !TextUtils.isEmpty(seizedVehicle.getVehicleNumber())){
                editVehicleNo.setText(seizedVehicle.getVehicleNumber());
            }

            if(seizedVehicle.getRoyaltyQuantity() != null && !TextUtils.isEmpty(seizedVehicle.getRoyaltyQuantity())){
                editRoyaltyQuantity.setText(seizedVehicle.getRoyaltyQuantity());
            }

            if(seizedVehicle.getActualQuantity() != null && !TextUtils.isEmpty(seizedVehicle.getActualQuantity())){
                editActualQuantity.setText(seizedVehicle.getActualQuantity());
            }

            if(seizedVehicle.getRemarks() != null && !TextUtils.isEmpty(seizedVehicle.getRemarks())){
                editRemarks.setText(seizedVehicle.getRemarks());
            }

            if(seizedVehicle.getMinerals() != null)
                setMinerals();

    }

    /**
     * Reloads all minerals from the local database and clears their selection; on a SQLException
     * the stack trace is printed and the list stays empty.
     */
    private void fillMineralData() {
        isAllselected = false;

        listMineral.clear();
        try {
            List<Mineral> listPreviousMinerals = UMApp
                    .getApp()
                    .getDbHelper()
                    .getAll(Mineral.class);
            listMineral.addAll(listPreviousMinerals);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        for (Mineral mineral : listMineral) {
            mineral.setFiltered(false);
        }
    }

    /**
     * Opens the multi-select mineral picker with the current list, the all-selected state and the
     * label text; the result comes back in onActivityResult under RC_GET_MINERALS.
     */
    public void onMineralClick(View view) {

        Intent intent = new Intent(this, SelectMinertalActivity.class);

        intent.putExtra("extra_data", listMineral);
        intent.putExtra("extra_is_all_selected", isAllselected);
        intent.putExtra("extra_is_single_click", false);
        intent.putExtra("extra_request", tvSelectMineral.getText()
                .toString());
        startActivityForResult(intent, RC_GET_MINERALS);

    }

    public void btnBackClick(View view) {
        finish();
    }

    /**
     * Stops at the first validation message and shows it in an alert. Otherwise it copies every
     * field into the vehicle, replacing earlier values, and returns it with result code
     * RC_GET_ORDER_NUMBER, adding the position only in update mode.
     */
    public void btnSubmitClick(View view){

        String error = checkFields();
        if(!TextUtils.isEmpty(error)){

            AlertDialog alert = new AlertDialog(this);
            alert.setMessage(error);
            alert.show();

            return;
        }

        seizedVehicle.setMinerals(getMinrals());
        // Coordinates are stored as decimal strings, the same form that initControls parses back
        // when the vehicle is edited later.
        seizedVehicle.setLatitude(myLocation.getLatitude()+"");
        seizedVehicle.setLongitude(myLocation.getLongitude()+"");
        seizedVehicle.setVehicleNumber(editVehicleNo.getText().toString());
        seizedVehicle.setRoyaltyQuantity(editRoyaltyQuantity.getText().toString());
        seizedVehicle.setActualQuantity(editActualQuantity.getText().toString());
        seizedVehicle.setRemarks(editRemarks.getText().toString());

        Intent intent = new Intent(this, CreateLeaseOtherDocActivity.class);
        intent.putExtra("seized_vehicle", seizedVehicle);
        if(isForUpdate){
            intent.putExtra("position", position);
        }
        setResult(RC_GET_ORDER_NUMBER, intent);
        finish();
    }

    /**
     * Checks the fields in a fixed order and returns the first message that applies, or an empty
     * string when all checks pass. Minerals count as missing while the label still shows the
     * tap-to-add prompt, compared ignoring case.
     */
    private String checkFields(){
        if(myLocation == null)
            return getString(R.string.progress_dialog_current_location_message);
        if(tvSelectMineral.getText().toString().equalsIgnoreCase(getResources().getString(R.string.tap_add_minerals)))
            return getString(R.string.alert_select_minerals);
        if(TextUtils.isEmpty(editVehicleNo.getText().toString()))
            return getString(R.string.alert_fill_vehicle_type_or_no);
        if(TextUtils.isEmpty(editRoyaltyQuantity.getText().toString()))
            return getString(R.string.alert_fill_royalty_quantity);
        if(TextUtils.isEmpty(editActualQuantity.getText().toString()))
            return getString(R.string.alert_fill_actual_quantity);
        if(TextUtils.isEmpty(editRemarks.getText().toString()))
            return getString(R.string.alert_fill_remarks);

        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or dataless return leaves the current selection unchanged.
        if (data == null)
            return;
        if (requestCode == RC_GET_MINERALS) {
            selectedMinerals = null;
            // The returned list replaces the local one, so its filtered flags become the selection
            // that getMinrals reads on submit.
            listMineral = (ArrayList<Mineral>) data.getExtras()
                    .getSerializable("extra_data");
            isAllselected = data.getExtras().getBoolean(
                    "extra_is_all_selected");
            String request = data.getExtras()
                    .getString("extra_request");
            int count = data.getExtras().getInt("extra_count");
            // The label shows the returned text in blue only when that text is present and the
            // count is positive; otherwise it shows the prompt in black. An all-selected result
            // shows the show-all label, which also passes the mineral check in checkFields.
            if (!isAllselected) {
                tvSelectMineral.setText(request != null & count > 0 ? request
                        : getString(R.string.tap_add_minerals));
                tvSelectMineral.setTextColor(getResources().getColor(
                        request != null & count > 0 ? R.color.blue_text
                                : R.color.black));
            } else {
                tvSelectMineral.setText(R.string.show_all_mineral);
                tvSelectMineral.setTextColor(Color.parseColor("#000000"));
            }

        }
    }

    /**
     * Collects the names of minerals whose filtered flag is set, in list order; for example,
     * [Sand, Gravel, Clay] with Sand and Clay set gives [Sand, Clay].
     */
    public ArrayList<String> getMinrals() {
        ArrayList<String> listSelectedMineral = new ArrayList<String>();
        StringBuffer buff = new StringBuffer("");
        for (Mineral mineral : listMineral) {
            if (mineral.isFiltered()) {
                listSelectedMineral.add(mineral.getName());
            }
        }
        return listSelectedMineral;
    }

    /**
     * Marks each database mineral whose name is in the vehicle's list, then recomputes
     * isAllselected and the label. For [Sand, Gravel, Clay] with Sand and Clay stored,
     * isAllselected ends false and the label reads "Sand,Clay" once the trailing comma is cut.
     * Stored names that are not in the database are ignored, and an empty database leaves
     * isAllselected true.
     */
    private void setMinerals() {

        if (listMineral == null)
            return;
        if (seizedVehicle == null)
            return;

        if (seizedVehicle.getMinerals() == null)
            return;

        isAllselected = true;
        for (Mineral mineral : listMineral) {
            if (seizedVehicle.getMinerals().contains(mineral.getName())) {
                mineral.setFiltered(true);
            }
        }

        String minerals = "";

        for (Mineral mineral : listMineral) {
            if (!mineral.isFiltered()) {
                isAllselected = false;
            } else {
                minerals = minerals + mineral.getName() + ",";
            }
        }

        if (isAllselected) {
            tvSelectMineral.setText(R.string.show_all_mineral);
            tvSelectMineral.setTextColor(Color.parseColor("#000000"));
        } else if (!TextUtils.isEmpty(minerals)) {
            tvSelectMineral.setText(minerals.substring(0, minerals.length() - 1));
            tvSelectMineral.setTextColor(getResources().getColor(R.color.blue_text));

        } else {
            tvSelectMineral.setText(R.string.tap_add_minerals);
            tvSelectMineral.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Keeps the newest fix as the position to submit and displays it, unless isLocationUpdated has
     * locked in the passed vehicle's coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(!isLocationUpdated){
            if(location != null){
                myLocation = location;
                tvLatitude.setText(location.getLatitude()+"");
                tvLongitude.setText(location.getLongitude()+"");
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Shows at most one no-location dialog at a time: its right button opens the system location
     * settings and its left button only closes it. Once location is available, a dialog that is
     * showing gets closed.
     */
    private void checkLocationEnabled() {
        if (!LocationMgr.getInstance().isLocationServicesAvailable()) {
            // notify user to turn on location services
            if (noLocationDlg != null && noLocationDlg.isShowing())
                return;
            noLocationDlg = new YesNoDialog(this);
            noLocationDlg.setTitle(R.string.title_no_location);
            noLocationDlg.setMessage(R.string.msg_no_location);
            noLocationDlg.setLeftText(R.string.dont_allow);
            noLocationDlg.setRightText(R.string.ok);
            noLocationDlg.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noLocationDlg.dismiss();
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, RC_GPS);
                }
            });
            noLocationDlg.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noLocationDlg.dismiss();
                }
            });
            noLocationDlg.show();
        } else {
            if (noLocationDlg != null && noLocationDlg.isShowing())
                noLocationDlg.dismiss();
        }

    }

    /*
     * Called by Location Services if the attempt to Location Services fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */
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

            /*
             * If no resolution is available, display a dialog to the
             * user with the error.
             */
        } else {
            // If no resolution is available, display an error dialog
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    /*
     * Show a dialog returned by Google Play services for the
     * connection error code
     *
     * @param errorCode An error code returned from onConnectionFailed
     */
    private void showErrorDialog(int errorCode) {

        // Get the error dialog from Google Play services
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                errorCode,
                this,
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

}
