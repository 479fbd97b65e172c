/*
 * Runs a roadside checkpoint form. An operator records a delivery challan code and a royalty pass
 * code, either typed, scanned or looked up by vehicle number, checks each one, and submits a
 * report with both passes, the check results, remarks and the device location. A typed or scanned
 * code is first looked up in the local database and only otherwise sent to a server task. A code
 * the server rejects as one kind is retried once as the other kind and moved to that slot if the
 * retry succeeds. A verified pass's journey start and end are compared with the current time, and
 * only codes inside that window go on to a server check for prior submission. The slot strings,
 * pass objects, verified flags and the shared RoadInspection hold the state each step reads, and
 * location is fetched at creation or again once the fine-location permission is granted.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.zxing.other.BeepManager;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.roadcheckin.DelivaryChallanDetailActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoyaltyPassDetailActivity;
import com.fendevel.smartcity311.model.DcChallan;
import com.fendevel.smartcity311.model.RoadInspection;
import com.fendevel.smartcity311.model.RoyaltyPass;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.network.result.VerifyDCPassCodeResult;
import com.fendevel.smartcity311.network.result.VerifyRoyalPassCodeResult;
import com.fendevel.smartcity311.tasks.CreateCheckPostReportTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.RoyaltyOrDchallanCodeExists;
import com.fendevel.smartcity311.tasks.VerifyDCPassCodeTask;
import com.fendevel.smartcity311.tasks.VerifyDCPassVehicleEntryTask;
import com.fendevel.smartcity311.tasks.VerifyRoyalPassCodeTask;
import com.fendevel.smartcity311.tasks.VerifyRoyalPassVehicleEntryTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CheckPostFormActivity extends RoboActivity {


    /**
     * Holds the challan-code verification task. Its listener reads the result back through this
     * field, which is assigned in the same statement that creates the task, before the task is
     * started. The field shares its name with its type, so where the name is used as an expression
     * inside this class it refers to the field.
     */
    private VerifyDCPassCodeTask VerifyDCPassCodeTask;
    /**
     * One progress dialog reference shared by every network step. Each step replaces it with a new
     * dialog, and each completion listener dismisses whichever dialog the field points to at that
     * moment.
     */
    private ProgressDialog pd;
    @InjectView(R.id.tfTitle)
    private TypefaceTextView tfTitle;

    @InjectView(R.id.tvCodeText) private TextView tvCodeText;
    @InjectView(R.id.ivChallanDeleteBtn) private ImageView ivChallanDeleteBtn;
    @InjectView(R.id.llVerifiedCodeContainer)
    private LinearLayout llVerifiedCodeContainer;
    @InjectView(R.id.ivVerifyIcon) private ImageView ivVerifyIcon;
    @InjectView(R.id.ivInfoChallan) private ImageView ivInfoChallan;


    @InjectView(R.id.tvRoyalPassCodeText) private TextView tvRoyalPassCodeText;
    @InjectView(R.id.ivRoyaltyPassDeleteBtn) private ImageView ivRoyaltyPassDeleteBtn;
    @InjectView(R.id.llVerifiedRoyalPassContainer)
    private LinearLayout llVerifiedRoyalPassContainer;
    @InjectView(R.id.ivRoyalPassVerifyIcon) private ImageView ivRoyalPassVerifyIcon;
    @InjectView(R.id.ivInfoRoyaltyPass) private ImageView ivInfoRoyaltyPass;


    @InjectView(R.id.tvCodeReasonText) private TextView tvCodeReasonText;
    @InjectView(R.id.tvRoyaltyCodeReasonText) private TextView tvRoyaltyCodeReasonText;


    private DcChallan dcChallan;
    private RoyaltyPass royaltyPass;

    private String title;
    /**
     * Tells onActivityResult which slot a scanned code fills: 1 for the delivery challan, 2 for
     * the royalty pass, while the starting 0 leaves scan results unhandled. It is set when the
     * user picks manual entry or scanning, before the scanner starts.
     */
    private int scanCode = 0;


    /**
     * Code in the challan slot, or empty when the slot is clear. Starting from an empty string
     * keeps the isEmpty checks in onSubmitClick away from null. A vehicle number entered for the
     * challan is stored here too, and a cross-check move can copy it to RoyalPassCode and blank
     * it.
     */
    private String chalanCode ="";
    /**
     * Royalty pass counterpart of chalanCode, with the same empty-means-clear rule;
     * MoveRoyaltypassDetailsToDcChallan copies it into chalanCode and resets it to empty.
     */
    private String RoyalPassCode ="";
    /**
     * Collects verification state for the form. It holds one failure reason shared by both slots,
     * so every details screen receives the reason most recently written by either slot. Clearing
     * either slot sets that reason to null.
     */
    RoadInspection roadInspection;
    /**
     * True while a challan code the server rejected is being retried as a royalty pass.
     * verifyRoyalPassCode reads it to show the challan error instead of retrying again. Either
     * that failure path or MoveChallanPassDetailsToRoyaltyPassDetails clears it.
     */
    private boolean fromDCChallanToRoyaltyPass = false;
    /**
     * Mirror flag for a royalty pass code being retried as a challan. While it is true, a failed
     * challan check shows the royalty error and stops, and a successful one moves the code into
     * the challan slot.
     */
    private boolean fromRoyaltyPassToDCChallan = false;
    private boolean canceledLocation = false;
    private boolean penalatyDetails = false;
    /**
     * Set true once a challan code has been sent to the server or found already stored locally;
     * reset to false when a check is skipped because there is no network.
     */
    private boolean isEncodeApiCalled = false;
    /**
     * Royalty counterpart of isEncodeApiCalled, with the same true and false cases.
     */
    private boolean isRoyalEncodeApiCalled = false;
    /**
     * Sent in the report as the text true or false. It is set true on a successful server match
     * and also when the code is found already stored locally, so a code shown as Already Used
     * still reports true.
     */
    private boolean  isChallanVerified = false;
    private boolean isRoyalPassVerified = false;
    private String royalty_selection;

    /**
     * Sent as the verification failure reasons of the report: the reason shown beside each code
     * when it is submitted.
     */
    private String challanErrorMsg = "";
    private String royalChallanErrorMsg = "";
    private BeepManager mBeepManager;


    /**
     * Task references are kept in fields because each listener reads its task's result back
     * through the field after completion.
     */
    private VerifyDCPassVehicleEntryTask verifyDCPassVehicleEntryTask;

    private VerifyRoyalPassCodeTask verifyRoyalPassCodeTask;
    private VerifyRoyalPassVehicleEntryTask verifyRoyalPassVehicleEntryTask;
    private RoyaltyOrDchallanCodeExists royaltyOrDchallanCodeExists;
    private CreateCheckPostReportTask createCheckPostReportTask;
    @InjectView(R.id.editRemarks)
    private EditText editRemarks;
    private String remarks;
    /**
     * Coordinates are kept as text from String.valueOf and stay null until some fix arrives;
     * onSubmitClick sends whatever is present, null included.
     */
    private String latitude;
    private String longtitude;
    @InjectView(R.id.llDcChallan)
    private LinearLayout llDcChallan;
    @InjectView(R.id.llVerifyRoyaltyPass)
    private LinearLayout llVerifyRoyaltyPass;

    /**
     * Assigned only after the location permission check passes. It stays null when permission is
     * missing, which is why onDestroy checks it before removing updates.
     */
    private LocationManager locationManager;

    /**
     * Reads the optional title and royalty_selection extras, then starts the location work before
     * wiring the form. Either extra may be absent, leaving its field null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_post_form);
        Bundle extratras = getIntent().getExtras();
        // An activity started without any extras returns null here, so the lookups are guarded.
        if (extratras != null) {
            if (extratras.containsKey("extra_title"))
                title = extratras.getString("extra_title");
            if (extratras.containsKey("royalty_selection"))
                royalty_selection = extratras.getString("royalty_selection");
        }
        // Starts the permission request or the location lookup. Both finish asynchronously, so
        // latitude and longtitude may still be null when the form first appears.
        checkPermission();

        // Must run before any verification, because it creates the RoadInspection that every
        // verification callback and slot removal writes into.
        initControls();


    }


    /**
     * Shows the title taken from the launching intent, prepares the beep sound from the raw
     * resource, and starts a fresh RoadInspection for this form.
     */
    private void initControls() {
        tfTitle.setText(title);
        mBeepManager = new BeepManager(this, R.raw.beep);
        roadInspection = new RoadInspection();



    }




    /**
     * Submits the checkpoint report once at least one slot holds a code. The code need not have
     * passed verification, since the verified flags and reason texts are sent alongside it.
     * Without a network connection the method returns with no message.
     */
    public void onSubmitClick(View view) {
        // Both slots empty: only a prompt is shown and no request is made.
        if(chalanCode.isEmpty() && RoyalPassCode.isEmpty()){
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage("Please verify Delivery challan or verify Royalty pass");
            alert.show();

        }else {

            // No network: nothing is sent and no progress dialog appears, and the form keeps its
            // contents so the user can try again.
            if (!EnvironmentUtils.isNetworkConnected())
                return;
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.process_verifyPassCode));
            pd.show();


            // On completion the listener does nothing if the activity is closing, dismisses the
            // progress dialog, and returns on cancel. A success with a result shows the server
            // message and closes the form when OK is pressed. A failure with an error object shows
            // that error. A failure without one shows nothing.
            createCheckPostReportTask = new CreateCheckPostReportTask(CheckPostFormActivity.this, "", new NetworkTask.NetworkTaskListener() {
                @Override
                public void OnTaskCompleted(boolean success, boolean canceled) {
                    if (isFinishing())
                        return;
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if (canceled)
                        return;

                    // The result is read through the field, which is assigned before the task is
                    // executed further down.
                    SimpleResult result = createCheckPostReportTask.getResult();
                    if (success && result != null) {
                        AlertDialog alert = new AlertDialog(CheckPostFormActivity.this);
                        alert.setMessage(result.getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        alert.show();
                    } else if (result != null && result.getError() != null) {
                        AlertDialog alert = new AlertDialog(CheckPostFormActivity.this);
                        alert.setMessage(result.getError().getMessage());
                        alert.show();
                    }
                }
            });

            // The verified flags go as the text true or false, as String.valueOf writes them.
            createCheckPostReportTask.setDcVerified(String.valueOf(isChallanVerified));
            createCheckPostReportTask.setRpVerified(String.valueOf(isRoyalPassVerified));
            // Reasons are read from the visible reason views at submit time. Text placed there by
            // the journey window check, the local Already Used match or the server's
            // prior-submission message is what gets sent, and a cleared slot sends empty text.
            challanErrorMsg = tvCodeReasonText.getText().toString();
            royalChallanErrorMsg = tvRoyaltyCodeReasonText.getText().toString();
            createCheckPostReportTask.setDcVeriFailedReason(challanErrorMsg);
            createCheckPostReportTask.setRpVeriFailedReason(royalChallanErrorMsg);
            createCheckPostReportTask.setRemark(editRemarks.getText().toString().trim());
            // Coordinates may still be null here if no fix has arrived yet; the log lines below
            // print them as the text null in that case.
            createCheckPostReportTask.setLatitude(latitude);
            createCheckPostReportTask.setLongitude(longtitude);

            Log.e("latitide check",String.valueOf(latitude));
            Log.e("longitude check",String.valueOf(longtitude));

            // Challan details are copied only when a challan object exists. A slot holding just a
            // code, for example after a failed or offline check, sends only its flag and reason.
            if (dcChallan != null) {
                createCheckPostReportTask.setDcStockiest(dcChallan.getStockist());
                createCheckPostReportTask.setDcPasscode(dcChallan.getChallanCode());
                createCheckPostReportTask.setDcDeliveryChallanNo(dcChallan.getDeliveryChallanNo());
                createCheckPostReportTask.setDcStockeistRegNo(dcChallan.getStockist_Reg_No());
                createCheckPostReportTask.setcVillageSurveyNo(dcChallan.getVillage_SurveyNo());
                createCheckPostReportTask.setDcTinNo(dcChallan.getTinNo());
                createCheckPostReportTask.setDcVillagePincode(dcChallan.getVillege_Pincode());
                createCheckPostReportTask.setDcPurchaser(dcChallan.getPurchaser());
                createCheckPostReportTask.setDcMineralGrade(dcChallan.getMineralGrade());
                createCheckPostReportTask.setDcDistrict(dcChallan.getDistrict());
                createCheckPostReportTask.setDcBlockCode(dcChallan.getBlockCode());
                createCheckPostReportTask.setDcInitialalQty(dcChallan.getInitialQuantity());
                createCheckPostReportTask.setDcDuration(dcChallan.getDuration());
                createCheckPostReportTask.setDcDriverNAme(dcChallan.getDriverName());
                createCheckPostReportTask.setDcLicenseNumber(dcChallan.getLicenceNumber());
                createCheckPostReportTask.setDcVehicleType(dcChallan.getVehicalType());
                // The royalty block below also calls setMineralName and runs second, so when both
                // passes are present the task keeps the royalty pass mineral name.
                createCheckPostReportTask.setMineralName(dcChallan.getMineralName());
                createCheckPostReportTask.setDcDestinationAddress(dcChallan.getDestinationAddress());
                createCheckPostReportTask.setDcGrade(dcChallan.getGrade());
                createCheckPostReportTask.setDcJourneyStartDate(dcChallan.getJournyStartDate());
                createCheckPostReportTask.setDcJourneyEndDate(dcChallan.getJournyEnddate());
                createCheckPostReportTask.setDcVehiclNumber(dcChallan.getVehicalNumber());
                createCheckPostReportTask.setDcIssuedateTime(dcChallan.getIssueDateTime());
                createCheckPostReportTask.setDcPrintDateTime(dcChallan.getPrintDatetime());
                createCheckPostReportTask.setDcPrintOccurance(dcChallan.getPrintOccurance());
                createCheckPostReportTask.setDcStatus(dcChallan.getStatus());
                createCheckPostReportTask.setDcLatLng(dcChallan.getLat_Long());
                createCheckPostReportTask.setDcStockiestCode(dcChallan.getStockistCode());
            }

            // Same rule for the royalty pass: its details are copied only when a pass object
            // exists.
            if(royaltyPass != null){
                createCheckPostReportTask.setLeaseHolder(royaltyPass.getLeaseHolder());
                createCheckPostReportTask.setLeaseHolderName(royaltyPass.getLeaseHolderName());
                createCheckPostReportTask.setRoyaltyPasscode(royaltyPass.getRoyaltypassCode());
                createCheckPostReportTask.setLeaseType(royaltyPass.getLeaseType());
                createCheckPostReportTask.setLeaseHolderBalance(royaltyPass.getLeaseHolderAvailableBalance());
                createCheckPostReportTask.setVillageSurveyNo(royaltyPass.getVillage_SurveyNo());
                createCheckPostReportTask.setDistrict(royaltyPass.getDistrict());
                createCheckPostReportTask.setBlockCode(royaltyPass.getBlockCode());
                createCheckPostReportTask.setInitialQty(royaltyPass.getInitialQuantity());
                createCheckPostReportTask.setDesuctedAmount(royaltyPass.getDeductedAmount());
                createCheckPostReportTask.setDistance(royaltyPass.getDistance());
                createCheckPostReportTask.setTransportDuration(royaltyPass.getTransportationDuration());
                createCheckPostReportTask.setDriverName(royaltyPass.getDriverName());
                createCheckPostReportTask.setLicenseNumber(royaltyPass.getLicenceNumber());
                createCheckPostReportTask.setVehicleType(royaltyPass.getVehicalType());
                createCheckPostReportTask.setMineralName(royaltyPass.getMineralName());
                createCheckPostReportTask.setPurchaserName(royaltyPass.getPurchaserName());
                createCheckPostReportTask.setPurchaserDistrict(royaltyPass.getPurchaserDistrict());
                createCheckPostReportTask.setPurchaserBlock(royaltyPass.getPurchaserBlock());
                createCheckPostReportTask.setPrintOccurances(royaltyPass.getPrintOccurance());
                createCheckPostReportTask.setWeighBridgeName(royaltyPass.getWeighbridgeName());
                createCheckPostReportTask.setWeighBridgeDistrict(royaltyPass.getWeighbridgeDistrict());

                createCheckPostReportTask.setWeighBridgeBlock(royaltyPass.getWeighbridgeBlock());
                createCheckPostReportTask.setGrade(royaltyPass.getGrade());

                createCheckPostReportTask.setJourneyStartDate(royaltyPass.getJournyStartDate());
                createCheckPostReportTask.setJourneyEndDate(royaltyPass.getJournyEnddate());
                createCheckPostReportTask.setVehicleNo(royaltyPass.getVehicalNumber());
                createCheckPostReportTask.setDriverMob(royaltyPass.getDriverMobileNo());
                createCheckPostReportTask.setIssueDateTime(royaltyPass.getIssueDateTime());
                createCheckPostReportTask.setLeaseExpiryDate(royaltyPass.getLeaseExpiryDate());
                createCheckPostReportTask.setPrintDateTime(royaltyPass.getPrintDatetime());
                createCheckPostReportTask.setStatus(royaltyPass.getStatus());
                createCheckPostReportTask.setDestinationAddress(royaltyPass.getDestinationAddress());
                createCheckPostReportTask.setTransporterName(royaltyPass.getTransporterName());
                createCheckPostReportTask.setLatLng(royaltyPass.getLat_Long());
            }

            // Runs on the shared thread pool; the listener above runs on completion and reads the
            // result through createCheckPostReportTask.
            createCheckPostReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

    /**
     * Hides the soft keyboard, which may be open from the remarks field, before offering the
     * challan verification choices.
     */
    public void onVerifyChalanClick(View view) {
        hideKeyboard(CheckPostFormActivity.this);
        openOptionDialogForDC(view);

    }


    /**
     * Offers two routes for the challan. A code route leads on to manual entry or scanning, and a
     * vehicle number route goes straight to the vehicle lookup.
     */
    public void openOptionDialogForDC(View view) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Verify Delivery Challan");
        alertDialogBuilder.setPositiveButton("Delivery Challan", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openAlert();
            }
        });
        alertDialogBuilder.setNegativeButton("Vehicle Number", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling closes this choice dialog before the vehicle entry dialog opens.
                dialog.cancel();
                openDCVehicleEntryDialog();
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Royalty pass counterpart of openOptionDialogForDC; the clicked view is passed through to
     * openRoyalPassAlert.
     */
    public void openOptionDialog(View view) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Verify Royalty Pass code");
        alertDialogBuilder.setPositiveButton("Royalty Pass", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openRoyalPassAlert(view);
            }
        });
        alertDialogBuilder.setNegativeButton("Vehicle Number", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                openVehicleEntryDialog();
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks for a vehicle number for the royalty slot. A blank entry closes the dialog without
     * changing anything. Otherwise the number is shown in the royalty slot with the not-verified
     * icon and stored as RoyalPassCode, so submit treats the slot as filled even before the lookup
     * answers.
     */
    private void openVehicleEntryDialog() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);

        alert.setTitle("Enter Vehicle Number");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the emptiness test trims; the stored value keeps any surrounding spaces the
                // user typed.
                if(input.getText().toString().trim().isEmpty()){
                    return;
                }
                llVerifiedRoyalPassContainer.setVisibility(View.VISIBLE);
                ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                tvRoyalPassCodeText.setText(input.getText().toString());
                RoyalPassCode = input.getText().toString();
                verifyVehicleNumber();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();

    }
    /**
     * Challan counterpart of openVehicleEntryDialog. The vehicle number is stored as chalanCode
     * and the challan slot shows the not-verified icon until the lookup answers.
     */
    private void openDCVehicleEntryDialog() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);

        alert.setTitle("Enter Vehicle Number");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(input.getText().toString().trim().isEmpty()){
                    return;
                }
                llVerifiedCodeContainer.setVisibility(View.VISIBLE);
                ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                tvCodeText.setText(input.getText().toString());
                chalanCode = input.getText().toString();
                verifyDCVehicleNumber();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Looks up a royalty pass by vehicle number on the server. Offline, it clears the pass object
     * and the royalty verified marker in RoadInspection and returns without a message, leaving the
     * vehicle number in the slot. Online, the listener builds the pass from the returned
     * attributes, applies the journey window check and opens the details screen.
     */
    private void verifyVehicleNumber() {
        if (!EnvironmentUtils.isNetworkConnected()) {
            isRoyalEncodeApiCalled = false;

            royaltyPass = null;

            ivInfoRoyaltyPass.setVisibility(View.GONE);

            roadInspection.setIsRoyalVerified(false);

            return;

        }
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_verifyvehiclenumber));
        pd.show();
        // This listener dismisses the progress dialog before checking for cancel. A null result
        // ends it silently, so a request that returns nothing leaves the slot showing the
        // not-verified icon with no message.
        verifyRoyalPassVehicleEntryTask = new VerifyRoyalPassVehicleEntryTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (canceled)
                    return;

                VerifyRoyalPassCodeResult result = verifyRoyalPassVehicleEntryTask.getResult();
                if(result == null){
                    return;
                }

                // Failure clears the pass and both royalty verified markers and tells the user no
                // pass was found. The vehicle number stays in the slot, so it can still be
                // submitted.
                if (!success) {

                    royaltyPass = null;

                    roadInspection.setIsRoyalVerified(false);

                    ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                    isRoyalPassVerified = false;

                    ivInfoRoyaltyPass.setVisibility(View.GONE);

                    AlertDialog alert = new AlertDialog(CheckPostFormActivity.this);
                    alert.setMessage("Royalty pass not found.");
                    alert.show();

                } else {
                    // The pass code field is set to the entered vehicle number; the server's
                    // RoyaltypassCode attribute, if present, lands in a separate field.
                    royaltyPass = new RoyaltyPass();
                    royaltyPass.setPassCode(RoyalPassCode);
                    roadInspection.setIsRoyalVerified(true);

                    ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_is_current_location_small);
                    isRoyalPassVerified = true;

                    // Copies each attribute whose name matches exactly, case included. Names not
                    // listed are skipped, and a name that appears twice keeps its last value. The
                    // two journey dates are reformatted by journeyDateConversion so the window
                    // check below can parse them.
                    List<VerifyRoyalPassCodeResult.Attribute> attributes = result.getRoyaltypassDetail().getAttribute();
                    for(int i=0; i<attributes.size(); i++){
                        VerifyRoyalPassCodeResult.Attribute att = attributes.get(i);
                        if(att.getFieldName().equals("LeaseHolder")){
                            royaltyPass.setLeaseHolder(att.getFieldValue());
                        } else if(att.getFieldName().equals("LeaseHolderName")){
                            royaltyPass.setLeaseHolderName(att.getFieldValue());
                        } else if(att.getFieldName().equals("RoyaltypassCode")){
                            royaltyPass.setRoyaltypassCode(att.getFieldValue());
                        } else if(att.getFieldName().equals("LeaseType")){
                            royaltyPass.setLeaseType(att.getFieldValue());
                        } else if(att.getFieldName().equals("District")){
                            royaltyPass.setDistrict(att.getFieldValue());
                        } else if(att.getFieldName().equals("LeaseHolderAvailableBalance")){
                            royaltyPass.setLeaseHolderAvailableBalance(att.getFieldValue());
                        } else if(att.getFieldName().equals("BlockCode")){
                            royaltyPass.setBlockCode(att.getFieldValue());
                        } else if(att.getFieldName().equals("InitialQuantity")){
                            royaltyPass.setInitialQuantity(att.getFieldValue());
                        } else if(att.getFieldName().equals("DeductedAmount")){
                            royaltyPass.setDeductedAmount(att.getFieldValue());
                        } else if(att.getFieldName().equals("Distance")){
                            royaltyPass.setDistance(att.getFieldValue());
                        } else if(att.getFieldName().equals("TransportationDuration")){
                            royaltyPass.setTransportationDuration(att.getFieldValue());
                        } else if(att.getFieldName().equals("DriverName")){
                            royaltyPass.setDriverName(att.getFieldValue());
                        } else if(att.getFieldName().equals("LicenceNumber")){
                            royaltyPass.setLicenceNumber(att.getFieldValue());
                        } else if(att.getFieldName().equals("VehicalType")){
                            royaltyPass.setVehicalType(att.getFieldValue());
                        } else if(att.getFieldName().equals("MineralName")){
                            royaltyPass.setMineralName(att.getFieldValue());
                        } else if(att.getFieldName().equals("PurchaserName")){
                            royaltyPass.setPurchaserName(att.getFieldValue());
                        } else if(att.getFieldName().equals("PurchaserDistrict")){
                            royaltyPass.setPurchaserDistrict(att.getFieldValue());
                        } else if(att.getFieldName().equals("PurchaserBlock")){
                            royaltyPass.setPurchaserBlock(att.getFieldValue());
                        } else if(att.getFieldName().equals("PrintOccurance")){
                            royaltyPass.setPrintOccurance(att.getFieldValue());
                        } else if(att.getFieldName().equals("WeighbridgeName")){
                            royaltyPass.setWeighbridgeName(att.getFieldValue());
                        } else if(att.getFieldName().equals("WeighbridgeDistrict")){
                            royaltyPass.setWeighbridgeDistrict(att.getFieldValue());
                        } else if(att.getFieldName().equals("WeighbridgeBlock")){
                            royaltyPass.setWeighbridgeBlock(att.getFieldValue());
                        } else if(att.getFieldName().equals("Grade")){
                            royaltyPass.setGrade(att.getFieldValue());
                        } else if(att.getFieldName().equals("JournyStartDate")){
                            royaltyPass.setJournyStartDate(journeyDateConversion(att.getFieldValue()));
                        } else if(att.getFieldName().equals("JournyEnddate")){
                            royaltyPass.setJournyEnddate(journeyDateConversion(att.getFieldValue()));
                        } else if(att.getFieldName().equals("VehicalNumber")){
                            royaltyPass.setVehicalNumber(att.getFieldValue());
                        } else if(att.getFieldName().equals("DriverMobileNo")){
                            royaltyPass.setDriverMobileNo(att.getFieldValue());
                        } else if(att.getFieldName().equals("IssueDateTime")){
                            royaltyPass.setIssueDateTime(att.getFieldValue());
                        } else if(att.getFieldName().equals("LeaseExpiryDate")){
                            royaltyPass.setLeaseExpiryDate(att.getFieldValue());
                        } else if(att.getFieldName().equals("PrintDatetime")){
                            royaltyPass.setPrintDatetime(att.getFieldValue());
                        } else if(att.getFieldName().equals("Status")){
                            royaltyPass.setStatus(att.getFieldValue());
                        } else if(att.getFieldName().equals("DestinationAddress")){
                            royaltyPass.setDestinationAddress(att.getFieldValue());
                        } else if(att.getFieldName().equals("TransporterName")){
                            royaltyPass.setTransporterName(att.getFieldValue());
                        } else if(att.getFieldName().equals("Lat_Long")){
                            royaltyPass.setLat_Long(att.getFieldValue());
                        } else if(att.getFieldName().equals("Village_SurveyNo")){
                            royaltyPass.setVillage_SurveyNo(att.getFieldValue());
                        }

                    }

                    // Journey window check: b1 is true when now is after the start, and b2 is true
                    // when now is before the end. For example, with a start of 08:00 and an end of
                    // 18:00 on the same day, now at 19:00 gives b1 true and b2 false, so the pass
                    // is marked expired. At 12:00 both are true and the server is asked whether
                    // the code was already submitted.
                    try {
                        // If a journey date came back empty because conversion failed, parse
                        // throws ParseException, the catch below logs it, and no reason is set.
                        DateFormat format = new SimpleDateFormat("MMM dd yyyy hh:mm:ss a", Locale.ENGLISH);
                        Date startDate = format.parse(royaltyPass.getJournyStartDate());
                        Date endDate = format.parse(royaltyPass.getJournyEnddate());
                        Date currentDate = new Date();
                        boolean b1 = currentDate.after(startDate);
                        boolean b2 = currentDate.before(endDate);
                        if(b1 && b2){
                            // Inside the window the reason stays unchanged until the server check
                            // replies; that reply writes the server message into the reason view
                            // and opens the details screen a second time.
                            checkIfCodeIsSubmittedonServer(RoyalPassCode,false);

                        } else if(b1 && !b2){
                            // Past the end: the reason view and the shared RoadInspection reason
                            // both get the expiry text, and the icon switches back to
                            // not-verified, while isRoyalPassVerified stays true.
                            tvRoyaltyCodeReasonText.setVisibility(View.VISIBLE);
                            tvRoyaltyCodeReasonText.setText("Royalty Pass Expired");
                            roadInspection.setReasonForVarificationFailed("Royalty Pass Expired");
                            ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                        } else if(!b1){
                            // Now not after the start: this branch takes the before-start case,
                            // and the same reason text is used here for both pass kinds.
                            tvRoyaltyCodeReasonText.setVisibility(View.VISIBLE);
                            tvRoyaltyCodeReasonText.setText("Current Time is before Challan journey start time");
                            roadInspection.setReasonForVarificationFailed("Current Time is before Challan journey start time");
                            ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                        }
                    } catch(ParseException ex){
                        ex.printStackTrace();
                    }
                    // The details screen opens right away, before any server check started above
                    // replies, and carries the reason RoadInspection holds at this moment.
                    ivRoyaltyPassDeleteBtn.setVisibility(View.VISIBLE);
                    Intent detailsIntent = new Intent(CheckPostFormActivity.this, RoyaltyPassDetailActivity.class);
                    detailsIntent.putExtra("data", royaltyPass);
                    detailsIntent.putExtra("code", RoyalPassCode);
                    detailsIntent.putExtra("fromCheckPost",true);
                    detailsIntent.putExtra("reason", roadInspection.getReasonForVarificationFailed());
                    startActivity(detailsIntent);
                    ivInfoRoyaltyPass.setVisibility(View.VISIBLE);
                }
            }
        });
        verifyRoyalPassVehicleEntryTask.setMachineID("0000000000");
        verifyRoyalPassVehicleEntryTask.setRoyalPassCode(RoyalPassCode);

        // Below Honeycomb execute is used. From Honeycomb on, the thread pool executor lets this
        // task run alongside other tasks instead of queueing behind them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            verifyRoyalPassVehicleEntryTask.execute();
        else
            verifyRoyalPassVehicleEntryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Vehicle number lookup for the challan slot, mirroring verifyVehicleNumber with challan
     * fields. It also does nothing once the activity is finishing, and on success it defers to
     * MoveRoyaltypassDetailsToDcChallan when a royalty-to-challan retry is flagged.
     */
    private void verifyDCVehicleNumber() {
        if (!EnvironmentUtils.isNetworkConnected()) {

            isEncodeApiCalled = false;

            dcChallan = null;

            roadInspection.setIsVerified(false);

            ivInfoChallan.setVisibility(View.GONE);

            return;
        }

        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_verifyvehiclenumber));
        pd.show();

        verifyDCPassVehicleEntryTask = new VerifyDCPassVehicleEntryTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // Checks for a finishing activity and for cancel before touching the progress
                // dialog or any view.
                if (isFinishing())
                    return;
                if (canceled)
                    return;
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                VerifyDCPassCodeResult result = verifyDCPassVehicleEntryTask.getResult();
                if(result == null){
                    return;
                }

                // Failure clears the challan object and both challan verified markers and reports
                // that no challan was found; the vehicle number stays in the slot.
                if (!success) {

                    dcChallan = null;

                    ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                    isChallanVerified = false;

                    ivInfoChallan.setVisibility(View.GONE);

                    roadInspection.setIsVerified(false);
                    AlertDialog alert = new AlertDialog(CheckPostFormActivity.this);
                    alert.setMessage("Delivery Challan not found.");
                    alert.show();

                } else {
                    // A found challan is marked verified before its journey window is checked. An
                    // expired or not-yet-started result changes the icon and reason but leaves
                    // isChallanVerified true.
                    dcChallan = new DcChallan();
                    ivVerifyIcon.setImageResource(R.drawable.icon_is_current_location_small);
                    isChallanVerified = true;

                    dcChallan.setChallanCode(chalanCode);
                    roadInspection.setIsVerified(true);

                    // Same exact-name mapping as the royalty loop. When DcPassCode is present, its
                    // value replaces the challan code set just above.
                    List<VerifyDCPassCodeResult.Attribute> attributes = result.getDcPassDetail().getAttribute();
                    for(int i=0; i<attributes.size(); i++){
                        VerifyDCPassCodeResult.Attribute att = attributes.get(i);
                        if(att.getFieldName().equals("TinNo")){
                            dcChallan.setTinNo(att.getFieldValue());
                        } else if(att.getFieldName().equals("DeliveryChallanNo")){
                            dcChallan.setDeliveryChallanNo(att.getFieldValue());
                        } else if(att.getFieldName().equals("Village_SurveyNo")){
                            dcChallan.setVillage_SurveyNo(att.getFieldValue());
                        } else if(att.getFieldName().equals("Stockist_Reg_No")){
                            dcChallan.setStockist_Reg_No(att.getFieldValue());
                        } else if(att.getFieldName().equals("Stockist")){
                            dcChallan.setStockist(att.getFieldValue());
                        } else if(att.getFieldName().equals("Villege_Pincode")){
                            dcChallan.setVillege_Pincode(att.getFieldValue());
                        } else if(att.getFieldName().equals("VehicalType")){
                            dcChallan.setVehicalType(att.getFieldValue());
                        } else if(att.getFieldName().equals("VehicalNumber")){
                            dcChallan.setVehicalNumber(att.getFieldValue());
                        } else if(att.getFieldName().equals("Purchaser")){
                            dcChallan.setPurchaser(att.getFieldValue());
                        } else if(att.getFieldName().equals("MineralName")){
                            dcChallan.setMineralName(att.getFieldValue());
                        } else if(att.getFieldName().equals("Grade")){
                            dcChallan.setGrade(att.getFieldValue());
                        } else if(att.getFieldName().equals("District")){
                            dcChallan.setDistrict(att.getFieldValue());
                        } else if(att.getFieldName().equals("BlockCode")){
                            dcChallan.setBlockCode(att.getFieldValue());
                        } else if(att.getFieldName().equals("InitialQuantity")){
                            dcChallan.setInitialQuantity(att.getFieldValue());
                        } else if(att.getFieldName().equals("JournyStartDate")){
                            dcChallan.setJournyStartDate(journeyDateConversion(att.getFieldValue()));
                        } else if(att.getFieldName().equals("JournyEnddate")){
                            dcChallan.setJournyEnddate(journeyDateConversion(att.getFieldValue()));
                        } else if(att.getFieldName().equals("DriverName")){
                            dcChallan.setDriverName(att.getFieldValue());
                        } else if(att.getFieldName().equals("LicenceNumber")){
                            dcChallan.setLicenceNumber(att.getFieldValue());
                        } else if(att.getFieldName().equals("IssueDateTime")){
                            dcChallan.setIssueDateTime(att.getFieldValue());
                        } else if(att.getFieldName().equals("DcPassCode")){
                            dcChallan.setChallanCode(att.getFieldValue());
                        } else if(att.getFieldName().equals("Mineral_Grade")){
                            dcChallan.setMineralGrade(att.getFieldValue());
                        } else if(att.getFieldName().equals("Duration")){
                            dcChallan.setDuration(att.getFieldValue());
                        } else if(att.getFieldName().equals("DestinationAddress")){
                            dcChallan.setDestinationAddress(att.getFieldValue());
                        } else if(att.getFieldName().equals("PrintDatetime")){
                            dcChallan.setPrintDatetime(att.getFieldValue());
                        } else if(att.getFieldName().equals("PrintOccurance")){
                            dcChallan.setPrintOccurance(att.getFieldValue());
                        } else if(att.getFieldName().equals("Status")){
                            dcChallan.setStatus(att.getFieldValue());
                        } else if(att.getFieldName().equals("Lat_Long")){
                            dcChallan.setLat_Long(att.getFieldValue());
                        } else if(att.getFieldName().equals("StockistCode")){
                            dcChallan.setStockistCode(att.getFieldValue());
                        }

                    }
                    // If a royalty-to-challan retry is still flagged, the found challan is handled
                    // as that move: RoyalPassCode is copied over chalanCode, and the move runs its
                    // own window check and details dialog.
                    if (fromRoyaltyPassToDCChallan) {
                        MoveRoyaltypassDetailsToDcChallan();
                    } else {
                        try {
                            DateFormat format = new SimpleDateFormat("MMM dd yyyy hh:mm:ss a", Locale.ENGLISH);
                            Date startDate = format.parse(dcChallan.getJournyStartDate());
                            Date endDate = format.parse(dcChallan.getJournyEnddate());
                            Date currentDate = new Date();
                            boolean b1 = currentDate.after(startDate);
                            boolean b2 = currentDate.before(endDate);
                            if(b1 && b2){
                                checkIfCodeIsSubmittedonServer(chalanCode,true);

                            } else if(b1 && !b2){
                                tvCodeReasonText.setVisibility(View.VISIBLE);
                                tvCodeReasonText.setText("Challan Expired");
                                roadInspection.setReasonForVarificationFailed("Challan Expired");
                                ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                            } else if(!b1){
                                tvCodeReasonText.setVisibility(View.VISIBLE);
                                tvCodeReasonText.setText("Current Time is before Challan journey start time");
                                roadInspection.setReasonForVarificationFailed("Current Time is before Challan journey start time");
                                ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                            }
                        } catch(ParseException ex){
                            ex.printStackTrace();
                        }
                        // The delete button appears only after a lookup succeeds; the details
                        // screen opens at once with the reason held at this moment.
                        ivChallanDeleteBtn.setVisibility(View.VISIBLE);
                        Intent detailsIntent = new Intent(CheckPostFormActivity.this, DelivaryChallanDetailActivity.class);
                        detailsIntent.putExtra("data", dcChallan);
                        detailsIntent.putExtra("code", chalanCode);
                        detailsIntent.putExtra("fromCheckPost",true);
                        detailsIntent.putExtra("reason", roadInspection.getReasonForVarificationFailed());

                        startActivity(detailsIntent);
                        ivInfoChallan.setVisibility(View.VISIBLE);
                    }

                }

            }
        });
        verifyDCPassVehicleEntryTask.setMachineID("0000000000");
        verifyDCPassVehicleEntryTask.setDCPassCode(chalanCode);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            verifyDCPassVehicleEntryTask.execute();
        else
            verifyDCPassVehicleEntryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Hides the keyboard for the focused view. With no focused view, getCurrentFocus returns null,
     * the call throws, and the catch logs it, so nothing else happens.
     */
    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception exception){
            exception.printStackTrace();
        }

    }

    /**
     * Royalty counterpart of onVerifyChalanClick: hides the keyboard, then offers the royalty
     * verification choices.
     */
    public void onVerifyRoyalPassClick(View view) {
        hideKeyboard(CheckPostFormActivity.this);
        openOptionDialog(view);
    }
    /**
     * Second step of the challan code route. scanCode is set to 1 before either choice, so a scan
     * result comes back to the challan slot. Both scanning routes use request code 1007, and
     * scanCode alone tells them apart.
     */
    private void openAlert()
    {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Verify Delivery Challan");
        alertDialogBuilder.setPositiveButton("Manual Code Entry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                scanCode = 1;
                getCodeViaInput();
            }
        });
        alertDialogBuilder.setNegativeButton("Scan Barcode", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                scanCode = 1;
                Toast.makeText(getApplicationContext(), "Scan Barcode", Toast.LENGTH_LONG).show();
                // The scanner activity returns its text in the extra_data extra, which
                // onActivityResult reads.
                Intent intent = new Intent(CheckPostFormActivity.this, ScanActivity.class);
                startActivityForResult(intent, 1007);
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Launches a capture activity from an external package when checkPackage finds one, using
     * request code 0x124. Otherwise, or if the launch throws ActivityNotFoundException, it shows
     * the identify_fail toast.
     */
    private void openScanner() {
        String PACKAGE_NAME = "com.zenridex.tps550.api";
        if( checkPackage(PACKAGE_NAME)==true )
        {
            Intent intent = new Intent();
            intent.setClassName(PACKAGE_NAME, PACKAGE_NAME + ".barcode.Capture");
            try {
                startActivityForResult(intent, 0x124);
            }
            catch (ActivityNotFoundException anfe) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.identify_fail), Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else
        {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.identify_fail), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Returns true when at least one activity is found for an intent limited to the given package;
     * the flag value is passed straight to queryIntentActivities.
     */
    private boolean checkPackage(String PackageName) {
        PackageManager pm = this.getPackageManager();
        Intent nfc_intent = new Intent().setPackage(PackageName);
        List<ResolveInfo> list = pm.queryIntentActivities(nfc_intent, 32);
        return (list != null && list.size() >= 1);
    }

    /**
     * Royalty counterpart of openAlert. scanCode is set to 2 before either choice, so a scan
     * result fills the royalty slot.
     */
    private void openRoyalPassAlert(final View view) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Verify Royalty Pass");
        alertDialogBuilder.setPositiveButton("Manual Code Entry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                scanCode = 2;
                getRoyalPassViaInput();
            }
        });
        alertDialogBuilder.setNegativeButton("Scan Barcode", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                scanCode = 2;
                Toast.makeText(getApplicationContext(), "Scan Barcode", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(CheckPostFormActivity.this, ScanActivity.class);
                startActivityForResult(intent, 1007);
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Manual challan entry. A blank or whitespace-only entry closes the dialog without changes.
     * Otherwise the untrimmed text becomes chalanCode and the local database checks start.
     */
    private void getCodeViaInput() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);

        alert.setTitle("Enter Your Delivery Challan");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if(input.getText().toString().trim().isEmpty()){
                    return;
                }
                // The slot is shown with the not-verified icon first; the checks that follow
                // switch the icon only when the server confirms the code.
                llVerifiedCodeContainer.setVisibility(View.VISIBLE);
                ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                tvCodeText.setText(input.getText().toString());
                chalanCode = input.getText().toString();
                setDcChallanPassCheckingAfterCode();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Manual royalty entry with the same blank-input rule; the untrimmed text becomes
     * RoyalPassCode before the local database checks run.
     */
    private void getRoyalPassViaInput() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);

        alert.setTitle("Enter Your Royalty Pass Code");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if(input.getText().toString().trim().isEmpty()){
                    return;
                }
                llVerifiedRoyalPassContainer.setVisibility(View.VISIBLE);
                ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                tvRoyalPassCodeText.setText(input.getText().toString());
                RoyalPassCode = input.getText().toString();
                setRoyaltyPassCheckingAfterCode();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }
    /**
     * Decides where a new challan code goes. A match in the local challan table marks the slot
     * Already Used without a network call. Otherwise a match in the local royalty table moves the
     * code to the royalty slot. Only a code unknown locally goes to the server through
     * verifyDCPassCode.
     */
    private void setDcChallanPassCheckingAfterCode() {

        DcChallan dcPass =  CheckChallanIfAlreadyExistInDb(chalanCode);

        if(dcPass != null){

            dcChallan = dcPass;
            ivChallanDeleteBtn.setVisibility(View.VISIBLE);
            ivInfoChallan.setVisibility(View.VISIBLE);
            ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
            // A locally stored challan counts as verified, so the report sends true together with
            // the Already Used reason.
            isChallanVerified = true;

            roadInspection.setIsVerified(isChallanVerified);
            isEncodeApiCalled = true;
            roadInspection.setIsEncodeApiCalled(isEncodeApiCalled);
            roadInspection.setReasonForVarificationFailed("Already Used");
            tvCodeReasonText.setText("Already Used");
            tvCodeReasonText.setVisibility(View.VISIBLE);
            ivInfoChallan.setVisibility(View.VISIBLE);
        } else {
            // Looked up in the royalty table with the challan slot's code, because a royalty pass
            // code can be typed or scanned into the challan slot.
            RoyaltyPass royaltyPassCheck = CheckRoyaltyIfAlreadyExistInDb(chalanCode);
            if(royaltyPassCheck != null){
                royaltyPass = royaltyPassCheck;
                // The move runs before the reason is set below, so any expired or early reason
                // from the move's window check is replaced. For example, an expired stored pass
                // first gets Royalty Pass Expired in RoadInspection and then ends with Already
                // Used, while the royalty reason view shows Already Used Before.
                MoveChallanPassDetailsToRoyaltyPassDetails();
                ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                ivRoyaltyPassDeleteBtn.setVisibility(View.VISIBLE);
                ivInfoRoyaltyPass.setVisibility(View.VISIBLE);
                isRoyalEncodeApiCalled = true;
                isRoyalPassVerified = true;
                roadInspection.setIsRoyalVerified(isRoyalPassVerified);
                roadInspection.setIsRoyalEncodeApiCalled(isRoyalEncodeApiCalled);
                ivInfoRoyaltyPass.setVisibility(View.VISIBLE);
                roadInspection.setReasonForVarificationFailed("Already Used");
                tvRoyaltyCodeReasonText.setText("Already Used Before");

            } else {
                // Unknown locally: the server check runs with no earlier error message to carry,
                // since this is a first attempt.
                verifyDCPassCode(chalanCode, null);
            }
        }
    }
    /**
     * Royalty counterpart of setDcChallanPassCheckingAfterCode. A local royalty match marks the
     * slot Already Used, a local challan match moves the code to the challan slot, and only an
     * unknown code goes to verifyRoyalPassCode.
     */
    private void setRoyaltyPassCheckingAfterCode() {
        RoyaltyPass royaltyPassCheck = CheckRoyaltyIfAlreadyExistInDb(RoyalPassCode);
        if(royaltyPassCheck != null){
            royaltyPass = royaltyPassCheck;
            ivRoyaltyPassDeleteBtn.setVisibility(View.VISIBLE);
            ivRoyalPassVerifyIcon.setVisibility(View.VISIBLE);
            ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);

            // A locally stored pass counts as verified, so the report sends true with the Already
            // Used reason, mirroring the challan path.
            isRoyalPassVerified = true;
            isRoyalEncodeApiCalled = true;

            roadInspection.setIsRoyalVerified(isRoyalPassVerified);
            ivInfoRoyaltyPass.setVisibility(View.VISIBLE);
            roadInspection.setIsRoyalEncodeApiCalled(true);
            roadInspection.setReasonForVarificationFailed("Already Used");
            tvRoyaltyCodeReasonText.setText("Already Used");
            tvRoyaltyCodeReasonText.setVisibility(View.VISIBLE);

        } else {
            // Looked up in the challan table with the royalty slot's code, because a challan code
            // can be entered into the royalty slot.
            DcChallan dcchalancheck = CheckChallanIfAlreadyExistInDb(RoyalPassCode);
            if(dcchalancheck != null){
                dcChallan = dcchalancheck;
                ivChallanDeleteBtn.setVisibility(View.VISIBLE);
                ivInfoChallan.setVisibility(View.VISIBLE);
                ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                isChallanVerified = true;

                isEncodeApiCalled = true;
                roadInspection.setIsVerified(isChallanVerified);
                roadInspection.setIsEncodeApiCalled(isEncodeApiCalled);
                ivInfoChallan.setVisibility(View.VISIBLE);
                roadInspection.setReasonForVarificationFailed("Already Used");
                tvCodeReasonText.setText("Already Used");
                // The move runs after the reason is set, unlike the challan path. Its window check
                // can therefore replace Already Used with an expired or early reason, and inside
                // the window it starts the server check.
                MoveRoyaltypassDetailsToDcChallan();
            } else {
                verifyRoyalPassCode(RoyalPassCode, null);
            }
        }
    }

    /**
     * Moves a code that proved to be a royalty pass from the challan slot to the royalty slot,
     * clears the cross-check flag, tells the user, then runs the royalty journey window check.
     * royaltyPass must already hold the pass with its journey dates, which both callers set before
     * calling.
     */
    private void MoveChallanPassDetailsToRoyaltyPassDetails(){
        fromDCChallanToRoyaltyPass = false;
        ivChallanDeleteBtn.setVisibility(View.GONE);
        ivRoyaltyPassDeleteBtn.setVisibility(View.VISIBLE);
        // The code is copied to the royalty slot before chalanCode is emptied; reversing the two
        // steps would erase the only other copy.
        RoyalPassCode = ""+ chalanCode;

        chalanCode = "";
        llVerifiedRoyalPassContainer.setVisibility(View.VISIBLE);
        tvRoyalPassCodeText.setText(RoyalPassCode);
        // Hiding the challan container leaves the challan slot looking empty, matching the
        // now-empty chalanCode.
        llVerifiedCodeContainer.setVisibility(View.GONE);
        final AlertDialog alert = new AlertDialog(this);
        alert.setMessage("You have scanned Royalty pass in delivery challan. \n we have moved it to Royalty pass...");
        alert.show();
        // The details screen for the moved pass opens only when the user presses OK, and it reads
        // the shared reason at that moment, after the window check below has run.
        alert.setOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert.dismiss();
                Intent detailsIntent = new Intent(CheckPostFormActivity.this, RoyaltyPassDetailActivity.class);
                detailsIntent.putExtra("data", royaltyPass);
                detailsIntent.putExtra("code", RoyalPassCode);
                detailsIntent.putExtra("fromCheckPost",true);
                detailsIntent.putExtra("reason", roadInspection.getReasonForVarificationFailed());
                startActivity(detailsIntent);
                ivInfoRoyaltyPass.setVisibility(View.VISIBLE);

            }
        });
        // Same journey window rules as the direct royalty check. Inside the window the server is
        // asked whether RoyalPassCode, which now holds the moved code, was already submitted.
        try {
            DateFormat format = new SimpleDateFormat("MMM dd yyyy hh:mm:ss a", Locale.ENGLISH);
            Date startDate = format.parse(royaltyPass.getJournyStartDate());
            Date endDate = format.parse(royaltyPass.getJournyEnddate());
            Date currentDate = new Date();
            boolean b1 = currentDate.after(startDate);
            boolean b2 = currentDate.before(endDate);
            if(b1 && b2){
                checkIfCodeIsSubmittedonServer(RoyalPassCode,false);

            } else if(b1 && !b2){
                tvRoyaltyCodeReasonText.setVisibility(View.VISIBLE);
                tvRoyaltyCodeReasonText.setText("Royalty Pass Expired");
                roadInspection.setReasonForVarificationFailed("Royalty Pass Expired");
                ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
            } else if(!b1){
                tvRoyaltyCodeReasonText.setVisibility(View.VISIBLE);
                tvRoyaltyCodeReasonText.setText("Current Time is before Challan journey start time");
                roadInspection.setReasonForVarificationFailed("Current Time is before Challan journey start time");
                ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
            }
        } catch(ParseException ex){
            ex.printStackTrace();
        }
    }
    /**
     * Mirror of the move above for a code that proved to be a challan. It copies RoyalPassCode
     * into chalanCode, empties the royalty slot and runs the challan journey window check.
     * dcChallan must already hold the challan with its journey dates.
     */
    private void MoveRoyaltypassDetailsToDcChallan(){
        fromRoyaltyPassToDCChallan = false;
        ivRoyaltyPassDeleteBtn.setVisibility(View.GONE);
        ivChallanDeleteBtn.setVisibility(View.VISIBLE);
        chalanCode = ""+ RoyalPassCode;

        RoyalPassCode = "";
        tvCodeText.setText(chalanCode);
        llVerifiedRoyalPassContainer.setVisibility(View.GONE);
        llVerifiedCodeContainer.setVisibility(View.VISIBLE);
        final AlertDialog alert = new AlertDialog(this);
        alert.setMessage("You have scanned dilivery challan code in royalty pass. \n we have moved it to delivery challan...");
        alert.show();
        // Opens the challan details when OK is pressed, reading the shared reason at that moment.
        alert.setOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert.dismiss();
                Intent detailsIntent = new Intent(CheckPostFormActivity.this, DelivaryChallanDetailActivity.class);

                detailsIntent.putExtra("data", dcChallan);
                detailsIntent.putExtra("code", chalanCode);
                detailsIntent.putExtra("reason", roadInspection.getReasonForVarificationFailed());

                startActivity(detailsIntent);
                ivInfoChallan.setVisibility(View.VISIBLE);
            }
        });
        // Challan journey window check for the moved code; inside the window the server check uses
        // chalanCode, which now holds that code.
        try {
            DateFormat format = new SimpleDateFormat("MMM dd yyyy hh:mm:ss a", Locale.ENGLISH);
            Date startDate = format.parse(dcChallan.getJournyStartDate());
            Date endDate = format.parse(dcChallan.getJournyEnddate());
            Date currentDate = new Date();
            boolean b1 = currentDate.after(startDate);
            boolean b2 = currentDate.before(endDate);
            if(b1 && b2){
                checkIfCodeIsSubmittedonServer(chalanCode,true);

            } else if(b1 && !b2){
                tvCodeReasonText.setVisibility(View.VISIBLE);
                tvCodeReasonText.setText("Challan Expired");
                roadInspection.setReasonForVarificationFailed("Challan Expired");
                ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
            } else if(!b1){
                tvCodeReasonText.setVisibility(View.VISIBLE);
                tvCodeReasonText.setText("Current Time is before Challan journey start time");
                roadInspection.setReasonForVarificationFailed("Current Time is before Challan journey start time");
                ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
            }
        } catch(ParseException ex){
            ex.printStackTrace();
        }
    }
    /**
     * Asks the server whether a code inside its journey window was already submitted, and
     * challanCheck picks which slot the reply updates. A successful reply with a message writes
     * that message into the slot's reason view, where onSubmitClick later reads it, and opens that
     * slot's details screen. A failure, or a reply without a message, changes nothing.
     */
    private void checkIfCodeIsSubmittedonServer(String passCode, final boolean challanCheck){
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_please_wait));
        pd.show();
        royaltyOrDchallanCodeExists = new RoyaltyOrDchallanCodeExists(CheckPostFormActivity.this);
        royaltyOrDchallanCodeExists.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // Does nothing once the activity is finishing, and returns on cancel before
                // dismissing the progress dialog.
                if (isFinishing())
                    return;
                if (canceled)
                    return;
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                new AlertDialog(CheckPostFormActivity.this).setTitle(UMApp.getApp().getResources().getString(R.string.app_name));
                if ( success && royaltyOrDchallanCodeExists.getResult().getMessage()!=null) {
                    if(challanCheck) {
                        tvCodeReasonText.setText(royaltyOrDchallanCodeExists.getResult().getMessage());
                        Intent detailsIntent = new Intent(CheckPostFormActivity.this, DelivaryChallanDetailActivity.class);
                        detailsIntent.putExtra("data", dcChallan);
                        detailsIntent.putExtra("code", chalanCode);
                        // The details screen receives the reason from RoadInspection, not the
                        // server message just written into the view.
                        detailsIntent.putExtra("reason", roadInspection.getReasonForVarificationFailed());

                        startActivity(detailsIntent);
                    }
                    else{
                        tvRoyaltyCodeReasonText.setText(royaltyOrDchallanCodeExists.getResult().getMessage());
                        Intent detailsIntent = new Intent(CheckPostFormActivity.this, RoyaltyPassDetailActivity.class);
                        detailsIntent.putExtra("data", royaltyPass);
                        detailsIntent.putExtra("code", RoyalPassCode);
                        detailsIntent.putExtra("fromCheckPost",true);
                        detailsIntent.putExtra("reason", roadInspection.getReasonForVarificationFailed());
                        startActivity(detailsIntent);

                    }
                }
            }
        });
        // Code and slot are set before execution; the listener was attached above through
        // setListener rather than the constructor.
        royaltyOrDchallanCodeExists.setCode(passCode);
        royaltyOrDchallanCodeExists.setChallanCheck(challanCheck);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            royaltyOrDchallanCodeExists.execute();
        else
            royaltyOrDchallanCodeExists.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Verifies a challan code on the server. royaltyPassMessage is the royalty error from an
     * earlier attempt and is shown only when this call is the retry of a rejected royalty code.
     * Offline, it clears the challan object and verified marker and returns without a message.
     */
    private void verifyDCPassCode(final String dcPassCode, final String royaltyPassMessage) {
        if (!EnvironmentUtils.isNetworkConnected()) {
            isEncodeApiCalled = false;
            dcChallan = null;
            roadInspection.setIsVerified(false);
            ivInfoChallan.setVisibility(View.GONE);
            return;
        }
        // Marked before the request starts, so it stays true even if the server later rejects the
        // code.
        isEncodeApiCalled = true;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        // The progress text separates a direct check from a cross check of a rejected royalty
        // code.
        if(!fromRoyaltyPassToDCChallan){
            pd.setMessage(getString(R.string.process_verifyPassCode));
        } else {
            pd.setMessage(getString(R.string.process_crossverifyPassCode));
        }
        pd.show();
        VerifyDCPassCodeTask = new VerifyDCPassCodeTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                if (isFinishing())
                    return;
                if (canceled)
                    return;
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // A null result ends the callback silently, leaving the slot in its not-verified
                // state.
                VerifyDCPassCodeResult result = VerifyDCPassCodeTask.getResult();
                if (result == null) {
                    return;
                }

                if (!success) {

                    dcChallan = null;
                   // A failed retry shows the royalty error carried in, so the user sees why the
                   // code was first rejected, and the challan delete button is hidden.
                   if(fromRoyaltyPassToDCChallan){
                       ivChallanDeleteBtn.setVisibility(View.GONE);
                       final AlertDialog alert = new AlertDialog(CheckPostFormActivity.this);
                       alert.setMessage(royaltyPassMessage);
                       alert.show();
                   }
                    ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                    isChallanVerified = false;
                    ivInfoChallan.setVisibility(View.GONE);
                    roadInspection.setIsVerified(false);
                    // Retry rule: a first attempt rejected with an error message is retried once
                    // as a royalty pass, with the challan error passed along. For example, code X
                    // fails here, fromDCChallanToRoyaltyPass becomes true, and verifyRoyalPassCode
                    // also fails. It then sees the flag, shows this challan error, clears the flag
                    // and does not call back here, so the exchange ends after two requests.
                    if(result.getErrorMessage() != null){
                        if(!fromRoyaltyPassToDCChallan) {
                            fromDCChallanToRoyaltyPass = true;
                            ivChallanDeleteBtn.setVisibility(View.VISIBLE);
                            verifyRoyalPassCode(dcPassCode, result.getErrorMessage());
                        } else {
                            fromRoyaltyPassToDCChallan = false;
                            ivChallanDeleteBtn.setVisibility(View.GONE);
                        }
                    }
                    // A failed retry clears the flag here whether or not an error message came
                    // back, so it cannot carry over into the next code entered.
                    if(fromRoyaltyPassToDCChallan){
                        fromRoyaltyPassToDCChallan = false;
                    }
                } else {
                    // Success builds the challan from the attributes with the same exact-name
                    // mapping as the vehicle lookup, starting from the code that was sent.
                    dcChallan = new DcChallan();
                    ivVerifyIcon.setImageResource(R.drawable.icon_is_current_location_small);
                    isChallanVerified = true;

                    dcChallan.setChallanCode(dcPassCode);
                    roadInspection.setIsVerified(true);

                    List<VerifyDCPassCodeResult.Attribute> attributes = result.getDcPassDetail().getAttribute();
                    for(int i=0; i<attributes.size(); i++){
                        VerifyDCPassCodeResult.Attribute att = attributes.get(i);
                        if(att.getFieldName().equals("TinNo")){
                            dcChallan.setTinNo(att.getFieldValue());
                        } else if(att.getFieldName().equals("DeliveryChallanNo")){
                            dcChallan.setDeliveryChallanNo(att.getFieldValue());
                        } else if(att.getFieldName().equals("Village_SurveyNo")){
                            dcChallan.setVillage_SurveyNo(att.getFieldValue());
                        } else if(att.getFieldName().equals("Stockist_Reg_No")){
                            dcChallan.setStockist_Reg_No(att.getFieldValue());
                        } else if(att.getFieldName().equals("Stockist")){
                            dcChallan.setStockist(att.getFieldValue());
                        } else if(att.getFieldName().equals("Villege_Pincode")){
                            dcChallan.setVillege_Pincode(att.getFieldValue());
                        } else if(att.getFieldName().equals("VehicalType")){
                            dcChallan.setVehicalType(att.getFieldValue());
                        } else if(att.getFieldName().equals("VehicalNumber")){
                            dcChallan.setVehicalNumber(att.getFieldValue());
                        } else if(att.getFieldName().equals("Purchaser")){
                            dcChallan.setPurchaser(att.getFieldValue());
                        } else if(att.getFieldName().equals("MineralName")){
                            dcChallan.setMineralName(att.getFieldValue());
                        } else if(att.getFieldName().equals("Grade")){
                            dcChallan.setGrade(att.getFieldValue());
                        } else if(att.getFieldName().equals("District")){
                            dcChallan.setDistrict(att.getFieldValue());
                        } else if(att.getFieldName().equals("BlockCode")){
                            dcChallan.setBlockCode(att.getFieldValue());
                        } else if(att.getFieldName().equals("InitialQuantity")){
                            dcChallan.setInitialQuantity(att.getFieldValue());
                        } else if(att.getFieldName().equals("JournyStartDate")){
                            dcChallan.setJournyStartDate(journeyDateConversion(att.getFieldValue()));
                        } else if(att.getFieldName().equals("JournyEnddate")){
                            dcChallan.setJournyEnddate(journeyDateConversion(att.getFieldValue()));
                        } else if(att.getFieldName().equals("DriverName")){
                            dcChallan.setDriverName(att.getFieldValue());
                        } else if(att.getFieldName().equals("LicenceNumber")){
                            dcChallan.setLicenceNumber(att.getFieldValue());
                        } else if(att.getFieldName().equals("IssueDateTime")){
                            dcChallan.setIssueDateTime(att.getFieldValue());
                        } else if(att.getFieldName().equals("DcPassCode")){
                            dcChallan.setChallanCode(att.getFieldValue());
                        } else if(att.getFieldName().equals("Mineral_Grade")){
                            dcChallan.setMineralGrade(att.getFieldValue());
                        } else if(att.getFieldName().equals("Duration")){
                            dcChallan.setDuration(att.getFieldValue());
                        } else if(att.getFieldName().equals("DestinationAddress")){
                            dcChallan.setDestinationAddress(att.getFieldValue());
                        } else if(att.getFieldName().equals("PrintDatetime")){
                            dcChallan.setPrintDatetime(att.getFieldValue());
                        } else if(att.getFieldName().equals("PrintOccurance")){
                            dcChallan.setPrintOccurance(att.getFieldValue());
                        } else if(att.getFieldName().equals("Status")){
                            dcChallan.setStatus(att.getFieldValue());
                        } else if(att.getFieldName().equals("Lat_Long")){
                            dcChallan.setLat_Long(att.getFieldValue());
                        } else if(att.getFieldName().equals("StockistCode")){
                            dcChallan.setStockistCode(att.getFieldValue());
                        }

                    }
                    // A successful retry moves the royalty slot's code into the challan slot. In a
                    // direct check, chalanCode is the code setDcChallanPassCheckingAfterCode
                    // passed in, unless the slot changed while the request was running, so the
                    // window check and details use the verified code.
                    if (fromRoyaltyPassToDCChallan) {
                        MoveRoyaltypassDetailsToDcChallan();
                    } else {
                        try {
                            DateFormat format = new SimpleDateFormat("MMM dd yyyy hh:mm:ss a", Locale.ENGLISH);
                            Date startDate = format.parse(dcChallan.getJournyStartDate());
                            Date endDate = format.parse(dcChallan.getJournyEnddate());
                            Date currentDate = new Date();
                            boolean b1 = currentDate.after(startDate);
                            boolean b2 = currentDate.before(endDate);
                            if (b1 && b2) {
                                checkIfCodeIsSubmittedonServer(chalanCode, true);

                            } else if (b1 && !b2) {
                                tvCodeReasonText.setVisibility(View.VISIBLE);
                                tvCodeReasonText.setText("Challan Expired");
                                roadInspection.setReasonForVarificationFailed("Challan Expired");
                                ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                            } else if (!b1) {
                                tvCodeReasonText.setVisibility(View.VISIBLE);
                                tvCodeReasonText.setText("Current Time is before Challan journey start time");
                                roadInspection.setReasonForVarificationFailed("Current Time is before Challan journey start time");
                                ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                            }
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }

                        // The delete button and info icon appear only after a successful direct
                        // check; the details screen opens before any server check started above
                        // replies.
                        ivChallanDeleteBtn.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(CheckPostFormActivity.this, DelivaryChallanDetailActivity.class);
                        intent.putExtra("data", dcChallan);
                        intent.putExtra("code", chalanCode);
                        intent.putExtra("fromCheckPost",true);
                        intent.putExtra("reason", roadInspection.getReasonForVarificationFailed());
                        startActivity(intent);
                        ivInfoChallan.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        // The code is set after the listener is built and before the task runs, so the request
        // always carries the code passed to this call.
        VerifyDCPassCodeTask.setMachineID("0000000000");
        VerifyDCPassCodeTask.setDcPassCode(dcPassCode);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            VerifyDCPassCodeTask.execute();
        else
            VerifyDCPassCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Reopens the details screen for whichever info icon was tapped, passing the current pass
     * object, the slot code and the shared reason; views with other ids do nothing.
     */
    public void showDetails(View view) {
        switch (view.getId()) {
            case R.id.ivInfoChallan:
                Intent detailsIntent = new Intent(this, DelivaryChallanDetailActivity.class);
                detailsIntent.putExtra("data", dcChallan);
                detailsIntent.putExtra("code", chalanCode);
                detailsIntent.putExtra("fromCheckPost",true);
                detailsIntent.putExtra("reason", roadInspection.getReasonForVarificationFailed());
                startActivity(detailsIntent);
                break;
            case R.id.ivInfoRoyaltyPass:
                Intent detailsIntent1 = new Intent(this, RoyaltyPassDetailActivity.class);
                detailsIntent1.putExtra("data", royaltyPass);
                detailsIntent1.putExtra("code", RoyalPassCode);
                detailsIntent1.putExtra("fromCheckPost",true);
                detailsIntent1.putExtra("reason", roadInspection.getReasonForVarificationFailed());
                startActivity(detailsIntent1);
                break;
        }
    }
    /**
     * Clears the royalty slot's code, pass object and reason view. It also sets the shared reason
     * in RoadInspection to null, which empties the reason a later challan details screen receives
     * as well.
     */
    public void removeRoyaltyPassCodeClick(View view) {
        RoyalPassCode = "";
        tvRoyalPassCodeText.setText("");
        llVerifiedRoyalPassContainer.setVisibility(View.GONE);
        royaltyPass = null;
        tvRoyaltyCodeReasonText.setVisibility(View.GONE);
        tvRoyaltyCodeReasonText.setText("");
        ivInfoRoyaltyPass.setVisibility(View.GONE);
        ivRoyaltyPassDeleteBtn.setVisibility(View.GONE);
        roadInspection.setReasonForVarificationFailed(null);
    }
    /**
     * Clears the challan slot the same way, including the shared RoadInspection reason, so a later
     * royalty details screen also receives null.
     */
    public void removeChallanCodeClick(View view) {
        chalanCode = "";
        tvCodeText.setText("");
        tvCodeReasonText.setVisibility(View.GONE);
        tvCodeReasonText.setText("");
        llVerifiedCodeContainer.setVisibility(View.GONE);
        dcChallan = null;
        ivInfoChallan.setVisibility(View.GONE);
        ivChallanDeleteBtn.setVisibility(View.GONE);
        roadInspection.setReasonForVarificationFailed(null);
    }

    /**
     * Verifies a royalty pass code on the server, mirroring verifyDCPassCode with the roles of the
     * two slots and flags swapped. challanResponseMessage is the challan error to show when this
     * call is the retry of a rejected challan code.
     */
    private void verifyRoyalPassCode(String royalPassCode, final String challanResponseMessage) {
        if (!EnvironmentUtils.isNetworkConnected()) {
            isRoyalEncodeApiCalled = false;

            royaltyPass = null;

            ivInfoRoyaltyPass.setVisibility(View.GONE);

            roadInspection.setIsRoyalVerified(false);

            return;
        }
        // Set before the request starts, as in the challan counterpart.
        isRoyalEncodeApiCalled = true;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        // The progress text separates a direct check from a cross check of a rejected challan
        // code.
        if(!fromDCChallanToRoyaltyPass) {
            pd.setMessage(getString(R.string.process_verifyroyaltyPassCode));
        } else {
            pd.setMessage(getString(R.string.process_crossverifyPassCode));
        }
        pd.show();
        verifyRoyalPassCodeTask = new VerifyRoyalPassCodeTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // This listener has no finishing check and dismisses the progress dialog before
                // looking at cancel.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (canceled)
                    return;

                VerifyRoyalPassCodeResult result = verifyRoyalPassCodeTask.getResult();
                if (result == null) {
                    return;
                }

                if (!success) {

                    royaltyPass = null;

                    roadInspection.setIsRoyalVerified(false);

                    ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                    isRoyalPassVerified = false;

                    ivInfoRoyaltyPass.setVisibility(View.GONE);

                    // A failed retry shows the challan error carried in and hides the royalty
                    // delete button.
                    if(fromDCChallanToRoyaltyPass){
                        ivRoyaltyPassDeleteBtn.setVisibility(View.GONE);
                        final AlertDialog alert = new AlertDialog(CheckPostFormActivity.this);
                        alert.setMessage(challanResponseMessage);
                        alert.show();
                    }
                    // A first-attempt rejection with an error message starts one challan retry
                    // with fromRoyaltyPassToDCChallan set. During a retry the flag is cleared
                    // instead, which ends the exchange.
                    if(result.getErrorMessage() != null){

                        if(!fromDCChallanToRoyaltyPass) {
                            ivRoyaltyPassDeleteBtn.setVisibility(View.VISIBLE);
                            fromRoyaltyPassToDCChallan = true;
                            verifyDCPassCode(royalPassCode, result.getErrorMessage());
                        } else {
                            fromDCChallanToRoyaltyPass = false;
                            ivRoyaltyPassDeleteBtn.setVisibility(View.GONE);
                        }
                    }
                    // A failed retry clears its flag here even when no error message came back.
                    if(fromDCChallanToRoyaltyPass){
                        fromDCChallanToRoyaltyPass = false;
                    }

                } else {
                    // The pass code is the code sent to the server; the RoyaltypassCode attribute,
                    // when returned, fills a separate field.
                    royaltyPass = new RoyaltyPass();
                    royaltyPass.setPassCode(royalPassCode);
                    roadInspection.setIsRoyalVerified(true);

                    ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_is_current_location_small);
                    isRoyalPassVerified = true;

                    List<VerifyRoyalPassCodeResult.Attribute> attributes = result.getRoyaltypassDetail().getAttribute();
                    for(int i=0; i<attributes.size(); i++){
                        VerifyRoyalPassCodeResult.Attribute att = attributes.get(i);
                        if(att.getFieldName().equals("LeaseHolder")){
                            royaltyPass.setLeaseHolder(att.getFieldValue());
                        } else if(att.getFieldName().equals("LeaseHolderName")){
                            royaltyPass.setLeaseHolderName(att.getFieldValue());
                        } else if(att.getFieldName().equals("RoyaltypassCode")){
                            royaltyPass.setRoyaltypassCode(att.getFieldValue());
                        } else if(att.getFieldName().equals("LeaseType")){
                            royaltyPass.setLeaseType(att.getFieldValue());
                        } else if(att.getFieldName().equals("District")){
                            royaltyPass.setDistrict(att.getFieldValue());
                        } else if(att.getFieldName().equals("LeaseHolderAvailableBalance")){
                            royaltyPass.setLeaseHolderAvailableBalance(att.getFieldValue());
                        } else if(att.getFieldName().equals("BlockCode")){
                            royaltyPass.setBlockCode(att.getFieldValue());
                        } else if(att.getFieldName().equals("InitialQuantity")){
                            royaltyPass.setInitialQuantity(att.getFieldValue());
                        } else if(att.getFieldName().equals("DeductedAmount")){
                            royaltyPass.setDeductedAmount(att.getFieldValue());
                        } else if(att.getFieldName().equals("Distance")){
                            royaltyPass.setDistance(att.getFieldValue());
                        } else if(att.getFieldName().equals("TransportationDuration")){
                            royaltyPass.setTransportationDuration(att.getFieldValue());
                        } else if(att.getFieldName().equals("DriverName")){
                            royaltyPass.setDriverName(att.getFieldValue());
                        } else if(att.getFieldName().equals("LicenceNumber")){
                            royaltyPass.setLicenceNumber(att.getFieldValue());
                        } else if(att.getFieldName().equals("VehicalType")){
                            royaltyPass.setVehicalType(att.getFieldValue());
                        } else if(att.getFieldName().equals("MineralName")){
                            royaltyPass.setMineralName(att.getFieldValue());
                        } else if(att.getFieldName().equals("PurchaserName")){
                            royaltyPass.setPurchaserName(att.getFieldValue());
                        } else if(att.getFieldName().equals("PurchaserDistrict")){
                            royaltyPass.setPurchaserDistrict(att.getFieldValue());
                        } else if(att.getFieldName().equals("PurchaserBlock")){
                            royaltyPass.setPurchaserBlock(att.getFieldValue());
                        } else if(att.getFieldName().equals("PrintOccurance")){
                            royaltyPass.setPrintOccurance(att.getFieldValue());
                        } else if(att.getFieldName().equals("WeighbridgeName")){
                            royaltyPass.setWeighbridgeName(att.getFieldValue());
                        } else if(att.getFieldName().equals("WeighbridgeDistrict")){
                            royaltyPass.setWeighbridgeDistrict(att.getFieldValue());
                        } else if(att.getFieldName().equals("WeighbridgeBlock")){
                            royaltyPass.setWeighbridgeBlock(att.getFieldValue());
                        } else if(att.getFieldName().equals("Grade")){
                            royaltyPass.setGrade(att.getFieldValue());
                        } else if(att.getFieldName().equals("JournyStartDate")){
                            royaltyPass.setJournyStartDate(journeyDateConversion(att.getFieldValue()));
                        } else if(att.getFieldName().equals("JournyEnddate")){
                            royaltyPass.setJournyEnddate(journeyDateConversion(att.getFieldValue()));
                        } else if(att.getFieldName().equals("VehicalNumber")){
                            royaltyPass.setVehicalNumber(att.getFieldValue());
                        } else if(att.getFieldName().equals("DriverMobileNo")){
                            royaltyPass.setDriverMobileNo(att.getFieldValue());
                        } else if(att.getFieldName().equals("IssueDateTime")){
                            royaltyPass.setIssueDateTime(att.getFieldValue());
                        } else if(att.getFieldName().equals("LeaseExpiryDate")){
                            royaltyPass.setLeaseExpiryDate(att.getFieldValue());
                        } else if(att.getFieldName().equals("PrintDatetime")){
                            royaltyPass.setPrintDatetime(att.getFieldValue());
                        } else if(att.getFieldName().equals("Status")){
                            royaltyPass.setStatus(att.getFieldValue());
                        } else if(att.getFieldName().equals("DestinationAddress")){
                            royaltyPass.setDestinationAddress(att.getFieldValue());
                        } else if(att.getFieldName().equals("TransporterName")){
                            royaltyPass.setTransporterName(att.getFieldValue());
                        } else if(att.getFieldName().equals("Lat_Long")){
                            royaltyPass.setLat_Long(att.getFieldValue());
                        } else if(att.getFieldName().equals("Village_SurveyNo")){
                            royaltyPass.setVillage_SurveyNo(att.getFieldValue());
                        }

                    }
                    // A successful retry of a rejected challan code moves it to the royalty slot.
                    // Otherwise RoyalPassCode is the code setRoyaltyPassCheckingAfterCode passed
                    // in, and the window check and details screen use it.
                    if (fromDCChallanToRoyaltyPass) {
                        MoveChallanPassDetailsToRoyaltyPassDetails();
                    } else {
                        try {
                            DateFormat format = new SimpleDateFormat("MMM dd yyyy hh:mm:ss a", Locale.ENGLISH);
                            Date startDate = format.parse(royaltyPass.getJournyStartDate());
                            Date endDate = format.parse(royaltyPass.getJournyEnddate());
                            Date currentDate = new Date();
                            boolean b1 = currentDate.after(startDate);
                            boolean b2 = currentDate.before(endDate);
                            if (b1 && b2) {
                                checkIfCodeIsSubmittedonServer(RoyalPassCode, false);

                            } else if (b1 && !b2) {
                                tvRoyaltyCodeReasonText.setVisibility(View.VISIBLE);
                                tvRoyaltyCodeReasonText.setText("Royalty Pass Expired");
                                roadInspection.setReasonForVarificationFailed("Royalty Pass Expired");
                                ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                            } else if (!b1) {
                                tvRoyaltyCodeReasonText.setVisibility(View.VISIBLE);
                                tvRoyaltyCodeReasonText.setText("Current Time is before Challan journey start time");
                                roadInspection.setReasonForVarificationFailed("Current Time is before Challan journey start time");
                                ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                            }
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                        ivRoyaltyPassDeleteBtn.setVisibility(View.VISIBLE);

                        Intent detailsIntent = new Intent(CheckPostFormActivity.this, RoyaltyPassDetailActivity.class);
                        detailsIntent.putExtra("data", royaltyPass);
                        detailsIntent.putExtra("code", RoyalPassCode);
                        detailsIntent.putExtra("fromCheckPost", true);
                        detailsIntent.putExtra("reason", roadInspection.getReasonForVarificationFailed());
                        startActivity(detailsIntent);
                        ivInfoRoyaltyPass.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        verifyRoyalPassCodeTask.setMachineID("0000000000");
        verifyRoyalPassCodeTask.setRoyalPassCode(royalPassCode);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            verifyRoyalPassCodeTask.execute();
        else
            verifyRoyalPassCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rewrites a server date from the numeric month/day/year pattern with a 12-hour clock into the
     * month-name pattern the window checks parse. For example, a month of 3 becomes Mar and a
     * one-digit day gains a leading zero, while the time and AM/PM stay as they are. Text that
     * does not parse gives an empty string.
     */
    private String journeyDateConversion(String inDate) {

        String dateString = "";
        // The single d accepts one- or two-digit days, and both formats use the English locale, so
        // month names and AM/PM markers do not depend on the device language.
        SimpleDateFormat sdfSource = new SimpleDateFormat("MM/d/yyyy hh:mm:ss a", Locale.ENGLISH);
        SimpleDateFormat sdfDestination = new SimpleDateFormat("MMM dd yyyy hh:mm:ss a", Locale.ENGLISH);
        try {
            Log.d("JP inDate", inDate);
            Date date = sdfSource.parse(inDate);
            if (date != null)
                dateString = sdfDestination.format(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        Log.d("JP inDate", dateString);
        return dateString;
    }
    /**
     * Returns the first stored challan whose challanCode column equals the code, or null when none
     * matches. A database error is logged and also gives null, so the caller goes on to its next
     * check as if the code were unseen.
     */
    private DcChallan CheckChallanIfAlreadyExistInDb(String code){
        try {
            Dao<DcChallan, ?> Dao = UMApp.getApp().getDbHelper().getDao(DcChallan.class);
            QueryBuilder<DcChallan, ?> queryBuilder = Dao.queryBuilder();
            queryBuilder.where().eq("challanCode", code);
            final List<DcChallan> resultList = queryBuilder.query();

            if (resultList.size() > 0)
                return resultList.get(0);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Same lookup in the royalty table on the passCode column, with the same null result for no
     * match or a database error.
     */
    private RoyaltyPass CheckRoyaltyIfAlreadyExistInDb(String code){
        try {
            Dao<RoyaltyPass, ?> Dao = UMApp.getApp().getDbHelper().getDao(RoyaltyPass.class);
            QueryBuilder<RoyaltyPass, ?> queryBuilder = Dao.queryBuilder();
            queryBuilder.where().eq("passCode", code);
            final List<RoyaltyPass> resultList = queryBuilder.query();

            if (resultList.size() > 0)
                return resultList.get(0);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * The layout's back button behaves like the system back action.
     */
    public void btnBackClick(View view) {
        this.onBackPressed();
    }

    /**
     * Stops any location updates started by getlocation. locationManager is null when the
     * permission was never granted, and in that case nothing was registered.
     */
    @Override
    protected void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Handles only scanner results, request 1007 with RESULT_OK, and results without data are
     * dropped first. The scanned text comes from the extra_data extra, goes to the slot scanCode
     * names, and then passes through the same local database checks as manual entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data == null)
            return;
        if (requestCode ==  1007 && resultCode==RESULT_OK) {
            String code = data.getStringExtra("extra_data");
            if (scanCode == 1) {
                if (code != null) {
                    Log.d("code", code);

                    Toast.makeText(this, "code:" + code, Toast.LENGTH_SHORT).show();

                    llVerifiedCodeContainer.setVisibility(View.VISIBLE);
                    ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                    chalanCode = code;
                    // The verified flag is reset before the new code is checked, so an earlier
                    // code's success does not carry over unless the checks set it again.
                    isChallanVerified = false;
                    tvCodeText.setText(code);
                    setDcChallanPassCheckingAfterCode();
                } else
                    return;
            } else if (scanCode == 2) {
                // A royalty scan with no text returns before any view or field changes.
                if (code == null)
                    return;
                Log.d("code", code);
                llVerifiedRoyalPassContainer.setVisibility(View.VISIBLE);
                ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
                RoyalPassCode = code;
                roadInspection.setRoyaltyPass(royaltyPass);
                isRoyalPassVerified = false;
                tvRoyalPassCodeText.setText(code);

                setRoyaltyPassCheckingAfterCode();
            }
        }
    }
    /**
     * Returns true when fine location is already granted, or below API 23 where permissions are
     * granted at install. Otherwise it starts the request with code 2001 and returns false, and
     * the answer arrives in onRequestPermissionsResult, which calls checkPermission again after a
     * grant.
     */
    public boolean checkLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        2001);

                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    /**
     * Fetches the device location once permission is granted. With location turned on, the fused
     * client's last known location is used, with getlocation as the fallback when that is null.
     * With location off, the system location settings screen opens with request code 100.
     */
    public void checkPermission() {

        if (checkLocationPermission(this)) {

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (CheckupUtils.isLocationEnabled(locationManager, this)) {

                FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {


                                    latitude=String.valueOf(location.getLatitude());
                                    longtitude=String.valueOf(location.getLongitude());

                                }else {
                                    getlocation();

                                }

                            }
                        });


            } else {


                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);

            }

        }
    }


    /**
     * The lint warning is suppressed because, in this class, this method is reached only from
     * checkPermission after checkLocationPermission returned true.
     */
    @SuppressLint("MissingPermission")
    public void getlocation() {

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Try GPS first, then the network provider; request updates if neither has a last known location
        if (isGPSEnabled || isNetworkEnabled) {

            Location location = null;

            // A GPS last location takes priority; the network provider's last location is used
            // only when GPS has none.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if(location == null){
                    if (isGPSEnabled) {
                        // When neither provider has a last location, one provider is asked for
                        // updates with a 1 ms minimum interval and a 0.01 m minimum distance,
                        // choosing GPS when it is on. The listener removes itself after the first
                        // fix. If both providers are off, nothing is requested and the coordinates
                        // stay null.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  1,
                                0.01f, locationListener);
                    } else {
                        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER,  1,
                                0.01f, locationListener);
                    }
                }
                else {
                    final double latitude1 =  location.getLatitude();
                    final double longitude1 = location.getLongitude();
                    latitude=String.valueOf(latitude1);
                    longtitude=String.valueOf(longitude1);

                }
            } else {
                final double latitude1 =  location.getLatitude();
                final double longitude1 = location.getLongitude();
                latitude=String.valueOf(latitude1);
                longtitude=String.valueOf(longitude1);

            }
        }
    }



    /**
     * One-shot listener: the first fix unregisters it and stores both coordinates as text; the
     * other callbacks do nothing.
     */
    public LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(Location loc) {

            locationManager.removeUpdates(this);
            CheckPostFormActivity.this.latitude=String.valueOf(loc.getLatitude());
            CheckPostFormActivity.this.longtitude= String.valueOf(loc.getLongitude());
        }
        public void onProviderDisabled(String s) {

        }

        public void onProviderEnabled(String s) {

        }

        public void onStatusChanged(String s, int i, Bundle b) {

        }
    };




    /**
     * Handles the answer to the 2001 location request. An empty permissions array means the
     * request was interrupted, and nothing happens. A full grant calls checkPermission again to
     * fetch the location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2001: {

                if (permissions.length==0) {


                    break;
                }


                boolean allAllowed = true;

                // An empty grantResults array leaves allAllowed true, so checkPermission runs
                // again and re-checks the permission itself.
                if (grantResults.length > 0) {
                    for (int granted : grantResults) {
                        if (granted != PackageManager.PERMISSION_GRANTED) {
                            allAllowed = false;
                            break;
                        }
                    }
                }

                if (!allAllowed) {

                    boolean setToNeverAskAgain = false;
                    // A permission that is denied, has no rationale to show and is still not
                    // granted is taken as permanently denied.
                    for (String permission : permissions) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            Log.e("denied", permission);
                        } else {

                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                Log.e("allowed", permission);

                            } else {

                                setToNeverAskAgain = true;
                                Log.e("set to never ask again", permission);
                            }
                        }
                    }

                    // Only in that case is the user offered this app's settings screen, through a
                    // dialog whose OK button opens it with request code 2002; a plain denial only
                    // logs.
                    if (setToNeverAskAgain) {

                        final AlertDialog dialog = new AlertDialog(this);
                        dialog.setMessage(R.string.msg_dialog_no_location_permission);
                        dialog.setOkButtonListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, 2002);
                                    }
                                });
                        dialog.show();

                    }

                } else {
                    // all permission successfully granted

                    checkPermission();

                }


                break;
            }
        }
    }

}
