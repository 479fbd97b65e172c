/*
 * Builds one RoadInspection from this form and either stores it locally or uploads it. Intent
 * extras set the location, the quick flag and which pass section is shown. Photos, scanned codes
 * and officer lists come back through onActivityResult, which writes them straight into
 * roadInspection. Each new challan or royalty pass code resets its verified state, and when online
 * a verify task fills a DcChallan or RoyaltyPass from the server's name/value attributes.
 * onSubmitClick checks the required fields, copies the text fields into the model, and then saves
 * it through the database helper or sends it with RoadCheckinEnrtyTask.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.ScanActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.CreateFSOrderOfficerActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.RoadCheckinEnrtyTask;
import com.fendevel.smartcity311.model.DcChallan;
import com.fendevel.smartcity311.model.RoadInspection;
import com.fendevel.smartcity311.model.RoyaltyPass;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.RoadCheckinEntryResult;
import com.fendevel.smartcity311.network.result.VerifyDCPassCodeResult;
import com.fendevel.smartcity311.network.result.VerifyRoyalPassCodeResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.VerifyDCPassCodeTask;
import com.fendevel.smartcity311.tasks.VerifyRoyalPassCodeTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * The road check of one vehicle, at the location fixed by the GPS screen. With a royalty pass
 * ("royalty_selection" = "withRoyaltyPass") the delivery challan and royalty pass codes are typed
 * or scanned and verified at once when online; without one, the seizure details are asked for.
 * Photos, vehicle details, weight, officers and remarks go into one RoadInspection, which is
 * either kept as a draft (ViewDraftInspections verifies any unverified code and uploads it later)
 * or sent at once with RoadCheckinEnrtyTask.
 */
public class NewRoadCheckingFormActivity extends RoboActivity {

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.tvLatitude)
    private TextView tvLatitude;
    @InjectView(R.id.tvLongitude)
    private TextView tvLongitude;
    @InjectView(R.id.ivVehiclePhoto)
    private ImageView ivVehiclePhoto;
    @InjectView(R.id.ivWeighBridgePhoto)
    private ImageView ivWeighBridgePhoto;
    @InjectView(R.id.ivChallanPhoto)
    private ImageView ivChallanPhoto;
    @InjectView(R.id.ivRoyaltyPassPhoto)
    private ImageView ivRoyaltyPassPhoto;
    @InjectView(R.id.llPassContainer)
    private LinearLayout llPassContainer;
    @InjectView(R.id.tvChallanCode)
    private TextView tvChallanCode;
    @InjectView(R.id.tvChallanStatus)
    private TextView tvChallanStatus;
    @InjectView(R.id.tvRoyaltyPassCode)
    private TextView tvRoyaltyPassCode;
    @InjectView(R.id.tvRoyaltyPassStatus)
    private TextView tvRoyaltyPassStatus;
    @InjectView(R.id.llSeizureContainer)
    private LinearLayout llSeizureContainer;
    @InjectView(R.id.editVehicleNo)
    private EditText editVehicleNo;
    @InjectView(R.id.editVehicleType)
    private EditText editVehicleType;
    @InjectView(R.id.editOwnerName)
    private EditText editOwnerName;
    @InjectView(R.id.editOwnerMobile)
    private EditText editOwnerMobile;
    @InjectView(R.id.editDriverName)
    private EditText editDriverName;
    @InjectView(R.id.editDriverLicence)
    private EditText editDriverLicence;
    @InjectView(R.id.editMineralName)
    private EditText editMineralName;
    @InjectView(R.id.editActualWeight)
    private EditText editActualWeight;
    @InjectView(R.id.cbOverloaded)
    private CheckBox cbOverloaded;
    @InjectView(R.id.editIllegalQuantity)
    private EditText editIllegalQuantity;
    @InjectView(R.id.editSeizedValue)
    private EditText editSeizedValue;
    @InjectView(R.id.editReasonOfLocking)
    private EditText editReasonOfLocking;
    @InjectView(R.id.editPlace)
    private EditText editPlace;
    @InjectView(R.id.tvSelectOfficer)
    private TextView tvSelectOfficer;
    @InjectView(R.id.editRemarks)
    private EditText editRemarks;

    /**
     * Request codes for the four photo slots; onActivityResult uses them to pick the model field
     * and the preview to fill.
     */
    public static final int RC_VEHICLE_PHOTO = 80;
    public static final int RC_WEIGH_BRIDGE_PHOTO = 81;
    public static final int RC_CHALLAN_PHOTO = 82;
    public static final int RC_ROYALTY_PASS_PHOTO = 83;
    /**
     * Request code for the officer picker, whose result replaces the officer lists.
     */
    public static final int RC_GET_SELECTED_OFFICERS = 94;
    /**
     * One request code serves both scans; scanCode tells which code the scanned text belongs to.
     */
    public static final int RC_SCAN = 1007;

    /**
     * The machine id the verification calls send, the same as the drafts screen's.
     */
    private static final String MACHINE_ID = "5550000000";

    /**
     * The single model the whole screen fills; this same object is saved as a draft or sent.
     */
    private RoadInspection roadInspection;
    private String title = "";
    /**
     * Chooses the screen goBack returns to.
     */
    private boolean isForQuick;
    /**
     * Defaults to true, and only the exact extra "withoutRoyaltyPass" turns it off. It decides
     * which section is shown, whether a code is required and whether the seizure fields are read.
     */
    private boolean withRoyaltyPass = true;
    /**
     * 1 when a scan is for the delivery challan, 2 when it is for the royalty pass.
     */
    private int scanCode = 0;
    /**
     * Shared by the two verify calls and the submit call; each call replaces it with a new dialog.
     */
    private ProgressDialog pd;
    /**
     * The tasks are kept in fields so their listeners can read the results once they finish.
     */
    private VerifyDCPassCodeTask verifyDCPassCodeTask;
    private VerifyRoyalPassCodeTask verifyRoyalPassCodeTask;
    private RoadCheckinEnrtyTask roadCheckinEnrtyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_road_checking_form);

        // The model is created before the extras are read, so the location can be written into it.
        roadInspection = new RoadInspection();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }
            if (extras.containsKey("extra.location")) {
                // Latitude and longitude are stored as strings by joining them with "", e.g. 12.5
                // becomes "12.5".
                Location location = (Location) extras.get("extra.location");
                if (location != null) {
                    roadInspection.setLocation_latitude(location.getLatitude() + "");
                    roadInspection.setLocation_longitude(location.getLongitude() + "");
                }
            }
            if (extras.containsKey(FieldAppHomeScreenActivity.EXTRA_IS_QUICK)) {
                isForQuick = extras.getBoolean(FieldAppHomeScreenActivity.EXTRA_IS_QUICK);
            }
            if (extras.containsKey("royalty_selection")) {
                // A missing or any other value keeps the pass section.
                withRoyaltyPass = !"withoutRoyaltyPass".equals(extras.getString("royalty_selection"));
            }
        }
        // initControls reads the title and the location, so it must run after the extras.
        initControls();
    }

    private void initControls() {
        tfTitle.setText(title);
        tvLatitude.setText(roadInspection.getLocation_latitude());
        tvLongitude.setText(roadInspection.getLocation_longitude());
        // The pass section and the seizure section are never shown together.
        llPassContainer.setVisibility(withRoyaltyPass ? View.VISIBLE : View.GONE);
        llSeizureContainer.setVisibility(withRoyaltyPass ? View.GONE : View.VISIBLE);
        tvSelectOfficer.setText(R.string.tap_select_officer);
    }

    public void btnBackClick(View view) {
        finish();
    }

    /**
     * The photo slot is the one whose row was tapped.
     */
    public void onAddPhotoClick(View view) {
        // The first three rows map to their own slots; any other view maps to the royalty pass
        // slot.
        int requestCode = view.getId() == R.id.llVehiclePhoto ? RC_VEHICLE_PHOTO
                : view.getId() == R.id.llWeighBridgePhoto ? RC_WEIGH_BRIDGE_PHOTO
                : view.getId() == R.id.llChallanPhoto ? RC_CHALLAN_PHOTO : RC_ROYALTY_PASS_PHOTO;
        Intent intent = new Intent(this, CamActivity.class);
        // onActivityResult reads the photo's path from "extra.path" under the same request code.
        intent.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
        startActivityForResult(intent, requestCode);
    }

    public void onChallanCodeClick(View view) {
        // Code 1 selects the challan branch of setCode; every other value, such as the 2 below,
        // goes to the royalty pass branch.
        openCodeDialog(1, "Verify Delivery Challan");
    }

    public void onRoyaltyPassCodeClick(View view) {
        openCodeDialog(2, "Verify Royalty Pass code");
    }

    /**
     * The code is typed in or scanned.
     */
    private void openCodeDialog(final int code, String dialogTitle) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(dialogTitle);
        // The positive button opens text entry and the negative one starts the scanner; both carry
        // the code number along.
        builder.setPositiveButton("Manual Code Entry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getCodeViaInput(code);
            }
        });
        builder.setNegativeButton("Scan Barcode", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The scan result comes back later in onActivityResult with only RC_SCAN, so the
                // target code has to be stored here first.
                scanCode = code;
                startActivityForResult(new Intent(NewRoadCheckingFormActivity.this, ScanActivity.class), RC_SCAN);
            }
        });
        builder.create().show();
    }

    private void getCodeViaInput(final int code) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("Enter Code");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Blank or whitespace-only input is ignored, and the code is stored trimmed.
                if (!input.getText().toString().trim().isEmpty()) {
                    setCode(code, input.getText().toString().trim());
                }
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
     * Keeps a new code unverified. It is verified at once when online; otherwise the drafts
     * screen verifies it before the upload.
     */
    private void setCode(int code, String value) {
        // One failure reason serves both codes, so any new code clears it.
        roadInspection.setReasonForVarificationFailed(null);
        if (code == 1) {
            roadInspection.setDeliveryChalancode(value);
            // A new code drops the earlier pass details and both flags, so details verified for an
            // old code never stay with a new one.
            roadInspection.setChallanpass(null);
            roadInspection.setIsVerified(false);
            roadInspection.setIsEncodeApiCalled(false);
            tvChallanCode.setText(value);
            tvChallanStatus.setText("Not verified");
            // Offline, the code stays unverified in the model.
            if (EnvironmentUtils.isNetworkConnected())
                verifyDCPassCode();
        } else {
            roadInspection.setRoyalPassCode(value);
            roadInspection.setRoyaltyPass(null);
            roadInspection.setIsRoyalVerified(false);
            roadInspection.setIsRoyalEncodeApiCalled(false);
            tvRoyaltyPassCode.setText(value);
            tvRoyaltyPassStatus.setText("Not verified");
            if (EnvironmentUtils.isNetworkConnected())
                verifyRoyalPassCode();
        }
    }

    private void verifyDCPassCode() {
        // Touching outside does not close this dialog, but back can, unlike the submit dialog.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_verifyPassCode));
        pd.show();
        verifyDCPassCodeTask = new VerifyDCPassCodeTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // A closing screen or a cancelled task leaves the model and the views as they are.
                if (isFinishing() || canceled)
                    return;
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                VerifyDCPassCodeResult result = verifyDCPassCodeTask.getResult();
                // No answer leaves the code for the drafts screen to verify.
                if (result == null)
                    return;
                // The encode flag records that the server answered, found or not; isVerified
                // records that the challan was found.
                roadInspection.setIsEncodeApiCalled(true);
                if (!success) {
                    roadInspection.setIsVerified(false);
                    roadInspection.setReasonForVarificationFailed("Delivery Challan not found.");
                    tvChallanStatus.setText("Delivery Challan not found.");
                    return;
                }
                DcChallan dcChallan = new DcChallan();
                dcChallan.setChallanCode(roadInspection.getDeliveryChalancode());
                // Each attribute is a name/value pair. Names are matched exactly and
                // case-sensitively, unknown names are skipped, and a repeated name keeps its last
                // value; for example ("VehicalNumber", value) sets only the vehicle number.
                List<VerifyDCPassCodeResult.Attribute> attributes = result.getDcPassDetail().getAttribute();
                for (VerifyDCPassCodeResult.Attribute att : attributes) {
                    String name = att.getFieldName();
                    String value = att.getFieldValue();
                    if (name.equals("TinNo")) dcChallan.setTinNo(value);
                    else if (name.equals("DeliveryChallanNo")) dcChallan.setDeliveryChallanNo(value);
                    else if (name.equals("Village_SurveyNo")) dcChallan.setVillage_SurveyNo(value);
                    else if (name.equals("Stockist_Reg_No")) dcChallan.setStockist_Reg_No(value);
                    else if (name.equals("Stockist")) dcChallan.setStockist(value);
                    else if (name.equals("Villege_Pincode")) dcChallan.setVillege_Pincode(value);
                    else if (name.equals("VehicalType")) dcChallan.setVehicalType(value);
                    else if (name.equals("VehicalNumber")) dcChallan.setVehicalNumber(value);
                    else if (name.equals("Purchaser")) dcChallan.setPurchaser(value);
                    else if (name.equals("MineralName")) dcChallan.setMineralName(value);
                    else if (name.equals("Grade")) dcChallan.setGrade(value);
                    else if (name.equals("District")) dcChallan.setDistrict(value);
                    else if (name.equals("BlockCode")) dcChallan.setBlockCode(value);
                    else if (name.equals("InitialQuantity")) dcChallan.setInitialQuantity(value);
                    else if (name.equals("JournyStartDate")) dcChallan.setJournyStartDate(value);
                    else if (name.equals("JournyEnddate")) dcChallan.setJournyEnddate(value);
                    else if (name.equals("DriverName")) dcChallan.setDriverName(value);
                    else if (name.equals("LicenceNumber")) dcChallan.setLicenceNumber(value);
                    else if (name.equals("IssueDateTime")) dcChallan.setIssueDateTime(value);
                    else if (name.equals("Mineral_Grade")) dcChallan.setMineralGrade(value);
                    else if (name.equals("StockistCode")) dcChallan.setStockistCode(value);
                }
                // The challan and the verified flag are set together, once every attribute has
                // been copied.
                roadInspection.setChallanpass(dcChallan);
                roadInspection.setIsVerified(true);
                tvChallanStatus.setText("Verified");
            }
        });
        // The code is read from the model, so it is the one setCode has just stored.
        verifyDCPassCodeTask.setMachineID(MACHINE_ID);
        verifyDCPassCodeTask.setDcPassCode(roadInspection.getDeliveryChalancode());
        verifyDCPassCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Works like verifyDCPassCode, but for the royalty pass code and its own flags and status
     * label.
     */
    private void verifyRoyalPassCode() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_verifyroyaltyPassCode));
        pd.show();
        verifyRoyalPassCodeTask = new VerifyRoyalPassCodeTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // A closing screen or a cancelled task changes nothing.
                if (isFinishing() || canceled)
                    return;
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                VerifyRoyalPassCodeResult result = verifyRoyalPassCodeTask.getResult();
                // With no answer the code stays unverified, and the drafts screen verifies it
                // before the upload.
                if (result == null)
                    return;
                // Records that the server answered, whether or not the pass was found.
                roadInspection.setIsRoyalEncodeApiCalled(true);
                // The failure reason is written to the field shared with the challan, so it
                // replaces any earlier challan reason.
                if (!success) {
                    roadInspection.setIsRoyalVerified(false);
                    roadInspection.setReasonForVarificationFailed("Royalty pass not found.");
                    tvRoyaltyPassStatus.setText("Royalty pass not found.");
                    return;
                }
                RoyaltyPass royaltyPass = new RoyaltyPass();
                royaltyPass.setPassCode(roadInspection.getRoyalPassCode());
                // Same matching as for the challan: exact, case-sensitive names; unknown ones
                // skipped; a repeat keeps the last value.
                List<VerifyRoyalPassCodeResult.Attribute> attributes = result.getRoyaltypassDetail().getAttribute();
                for (VerifyRoyalPassCodeResult.Attribute att : attributes) {
                    String name = att.getFieldName();
                    String value = att.getFieldValue();
                    if (name.equals("LeaseHolder")) royaltyPass.setLeaseHolder(value);
                    else if (name.equals("LeaseHolderName")) royaltyPass.setLeaseHolderName(value);
                    else if (name.equals("RoyaltypassCode")) royaltyPass.setRoyaltypassCode(value);
                    else if (name.equals("LeaseType")) royaltyPass.setLeaseType(value);
                    else if (name.equals("District")) royaltyPass.setDistrict(value);
                    else if (name.equals("LeaseHolderAvailableBalance")) royaltyPass.setLeaseHolderAvailableBalance(value);
                    else if (name.equals("BlockCode")) royaltyPass.setBlockCode(value);
                    else if (name.equals("InitialQuantity")) royaltyPass.setInitialQuantity(value);
                    else if (name.equals("DeductedAmount")) royaltyPass.setDeductedAmount(value);
                    else if (name.equals("Distance")) royaltyPass.setDistance(value);
                    else if (name.equals("TransportationDuration")) royaltyPass.setTransportationDuration(value);
                    else if (name.equals("DriverName")) royaltyPass.setDriverName(value);
                    else if (name.equals("LicenceNumber")) royaltyPass.setLicenceNumber(value);
                    else if (name.equals("VehicalType")) royaltyPass.setVehicalType(value);
                    else if (name.equals("MineralName")) royaltyPass.setMineralName(value);
                    else if (name.equals("PurchaserName")) royaltyPass.setPurchaserName(value);
                    else if (name.equals("PurchaserDistrict")) royaltyPass.setPurchaserDistrict(value);
                    else if (name.equals("PurchaserBlock")) royaltyPass.setPurchaserBlock(value);
                    else if (name.equals("PrintOccurance")) royaltyPass.setPrintOccurance(value);
                    else if (name.equals("WeighbridgeName")) royaltyPass.setWeighbridgeName(value);
                    else if (name.equals("WeighbridgeDistrict")) royaltyPass.setWeighbridgeDistrict(value);
                    else if (name.equals("WeighbridgeBlock")) royaltyPass.setWeighbridgeBlock(value);
                    else if (name.equals("Grade")) royaltyPass.setGrade(value);
                    else if (name.equals("JournyStartDate")) royaltyPass.setJournyStartDate(value);
                    else if (name.equals("JournyEnddate")) royaltyPass.setJournyEnddate(value);
                    else if (name.equals("VehicalNumber")) royaltyPass.setVehicalNumber(value);
                    else if (name.equals("DriverMobileNo")) royaltyPass.setDriverMobileNo(value);
                    else if (name.equals("IssueDateTime")) royaltyPass.setIssueDateTime(value);
                    else if (name.equals("LeaseExpiryDate")) royaltyPass.setLeaseExpiryDate(value);
                    else if (name.equals("PrintDatetime")) royaltyPass.setPrintDatetime(value);
                    else if (name.equals("Status")) royaltyPass.setStatus(value);
                    else if (name.equals("DestinationAddress")) royaltyPass.setDestinationAddress(value);
                    else if (name.equals("TransporterName")) royaltyPass.setTransporterName(value);
                    else if (name.equals("Lat_Long")) royaltyPass.setLat_Long(value);
                    else if (name.equals("Village_SurveyNo")) royaltyPass.setVillage_SurveyNo(value);
                }
                // The pass and the verified flag are set together, after the loop.
                roadInspection.setRoyaltyPass(royaltyPass);
                roadInspection.setIsRoyalVerified(true);
                tvRoyaltyPassStatus.setText("Verified");
            }
        });
        // The same machine id as the challan call; the code comes from the model.
        verifyRoyalPassCodeTask.setMachineID(MACHINE_ID);
        verifyRoyalPassCodeTask.setRoyalPassCode(roadInspection.getRoyalPassCode());
        verifyRoyalPassCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the verified challan, with the code and any failure reason.
     */
    public void onChallanInfoClick(View view) {
        // Only a successful verification sets the challan, and a new code clears it, so nothing
        // opens for an unverified code.
        if (roadInspection.getChallanpass() == null)
            return;
        Intent intent = new Intent(this, DelivaryChallanDetailActivity.class);
        intent.putExtra("data", roadInspection.getChallanpass());
        intent.putExtra("code", roadInspection.getDeliveryChalancode());
        // The reason is the shared field, so it may hold the latest failure of either code.
        intent.putExtra("reason", roadInspection.getReasonForVarificationFailed());
        startActivity(intent);
    }

    /**
     * Opens only after the royalty pass has been verified, and sends the same shared failure
     * reason.
     */
    public void onRoyaltyPassInfoClick(View view) {
        if (roadInspection.getRoyaltyPass() == null)
            return;
        Intent intent = new Intent(this, RoyaltyPassDetailActivity.class);
        intent.putExtra("data", roadInspection.getRoyaltyPass());
        intent.putExtra("code", roadInspection.getRoyalPassCode());
        intent.putExtra("reason", roadInspection.getReasonForVarificationFailed());
        startActivity(intent);
    }

    public void onAddOfficerClick(View view) {
        Intent intent = new Intent(this, CreateFSOrderOfficerActivity.class);
        // The earlier choice goes to the picker only when it is set.
        if (roadInspection.getOfficerslist() != null) {
            intent.putExtra("selected_users", roadInspection.getOfficerslist());
        }
        if (roadInspection.getUserIds() != null) {
            intent.putExtra("selected_ids", roadInspection.getUserIds());
        }
        startActivityForResult(intent, RC_GET_SELECTED_OFFICERS);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, such as a cancelled camera or picker, changes nothing. Only the
        // scan case checks resultCode; photos and officers use any data returned.
        if (data == null || data.getExtras() == null)
            return;
        Bundle extras = data.getExtras();
        switch (requestCode) {
            case RC_VEHICLE_PHOTO:
            case RC_WEIGH_BRIDGE_PHOTO:
            case RC_CHALLAN_PHOTO:
            case RC_ROYALTY_PASS_PHOTO:
                String path = extras.getString("extra.path");
                // Without a path the photo slot keeps its earlier picture.
                if (path == null)
                    return;
                if (requestCode == RC_VEHICLE_PHOTO) {
                    roadInspection.setPhotopathFrontInspection(path);
                    ivVehiclePhoto.setImageURI(Uri.parse(path));
                } else if (requestCode == RC_WEIGH_BRIDGE_PHOTO) {
                    roadInspection.setPhotopath_bridge_inspection(path);
                    ivWeighBridgePhoto.setImageURI(Uri.parse(path));
                } else if (requestCode == RC_CHALLAN_PHOTO) {
                    roadInspection.setPhotopath_challan_inspection(path);
                    ivChallanPhoto.setImageURI(Uri.parse(path));
                } else {
                    roadInspection.setPhotopath_royaltypass_inspection(path);
                    ivRoyaltyPassPhoto.setImageURI(Uri.parse(path));
                }
                break;
            case RC_SCAN:
                if (resultCode == RESULT_OK && extras.getString(ScanActivity.EXTRA_DATA) != null) {
                    // The scanned text is trimmed and goes through setCode, so it is reset and
                    // verified just like a typed code.
                    setCode(scanCode, extras.getString(ScanActivity.EXTRA_DATA).trim());
                }
                break;
            case RC_GET_SELECTED_OFFICERS:
                // Both officer lists are replaced as a whole; a missing list clears that field.
                roadInspection.setOfficerslist((ArrayList<InnerUser>) extras.getSerializable("selected_users"));
                roadInspection.setUserIds((ArrayList<String>) extras.getSerializable("selected_ids"));
                // The drafts table keeps the officers as one comma-separated list of ids.
                roadInspection.setStoredOfficerIds(roadInspection.getUserIds() == null ? null
                        : TextUtils.join(",", roadInspection.getUserIds()));
                // The label shows the count, e.g. 3 officers give "3 Officers are selected", and
                // goes back to the tap hint when the list is empty.
                if (roadInspection.getOfficerslist() != null && roadInspection.getOfficerslist().size() > 0) {
                    tvSelectOfficer.setText(roadInspection.getOfficerslist().size() + " Officers are selected");
                } else {
                    tvSelectOfficer.setText(R.string.tap_select_officer);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the message for the first missing item, or "" when the form can be saved.
     */
    private String checkFields() {
        // The checks run in order and only the first failure is reported. For example, with no
        // photo and no vehicle number the user sees the photo message.
        if (TextUtils.isEmpty(roadInspection.getLocation_latitude()) || TextUtils.isEmpty(roadInspection.getLocation_longitude()))
            return getString(R.string.progress_dialog_current_location_message);
        if (TextUtils.isEmpty(roadInspection.getPhotopath_front_inspection()))
            return "Please add a photo of the vehicle.";
        // With a pass, either code is enough, and it does not have to be verified yet.
        if (withRoyaltyPass && TextUtils.isEmpty(roadInspection.getDeliveryChalancode())
                && TextUtils.isEmpty(roadInspection.getRoyalPassCode()))
            return "Please verify Delivery challan or verify Royalty pass";
        // The vehicle number is required in both modes; the message comes from a shared string
        // resource.
        if (TextUtils.isEmpty(editVehicleNo.getText().toString().trim()))
            return getString(R.string.alert_fill_vehicle_type_or_no);
        // An empty string means the form passed; onSubmitClick tests it with TextUtils.isEmpty.
        return "";
    }

    /**
     * Copies the trimmed text fields into the model. The user id comes from Prefs, and the date is
     * stamped when the form is saved or sent.
     */
    private void readFields() {
        roadInspection.setUserId(UMApp.getApp().getPrefs().getUserID());
        roadInspection.setVehicle_no(editVehicleNo.getText().toString().trim());
        roadInspection.setVehicle_type(editVehicleType.getText().toString().trim());
        roadInspection.setVehicle_owner_name(editOwnerName.getText().toString().trim());
        roadInspection.setOwner_mobile_no(editOwnerMobile.getText().toString().trim());
        roadInspection.setDriver_name(editDriverName.getText().toString().trim());
        roadInspection.setDriver_licence_no(editDriverLicence.getText().toString().trim());
        roadInspection.setMineral_name(editMineralName.getText().toString().trim());
        roadInspection.setActualweight(editActualWeight.getText().toString().trim());
        roadInspection.setIsOverloaded(cbOverloaded.isChecked());
        // The seizure fields are read only without a pass; with a pass the model keeps whatever it
        // already held for them.
        if (!withRoyaltyPass) {
            roadInspection.setIllegal_mineral_qty(editIllegalQuantity.getText().toString().trim());
            roadInspection.setValue_of_seized_material(editSeizedValue.getText().toString().trim());
            roadInspection.setReason_of_locking(editReasonOfLocking.getText().toString().trim());
            roadInspection.setPlace(editPlace.getText().toString().trim());
        }
        roadInspection.setRemarks(editRemarks.getText().toString().trim());
        roadInspection.setDate(UMApp.getApp().getStandardDate(new Date(), false));
    }

    /**
     * The draft and submit buttons share this handler; only submitting needs the network.
     */
    public void onSubmitClick(View view) {
        String errorMessage = checkFields();
        if (!TextUtils.isEmpty(errorMessage)) {
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage(errorMessage);
            alert.show();
            return;
        }
        // readFields runs after the checks and before either path, so the draft and the upload
        // carry the same data.
        readFields();
        if (view.getId() == R.id.tvDraft) {
            saveToDraft();
        } else if (!CheckupUtils.noInternet(this)) {
            submitInspection();
        }
    }

    private void saveToDraft() {
        try {
            // A verified pass is its own row, written before the inspection that refers to it.
            if (roadInspection.getChallanpass() != null)
                UMApp.getApp().getDbHelper().createOrUpdate(roadInspection.getChallanpass());
            if (roadInspection.getRoyaltyPass() != null)
                UMApp.getApp().getDbHelper().createOrUpdate(roadInspection.getRoyaltyPass());
            UMApp.getApp().getDbHelper().createOrUpdate(roadInspection);
        } catch (SQLException e) {
            e.printStackTrace();
            AlertDialog errorAlert = new AlertDialog(this);
            errorAlert.setTitle(getString(R.string.app_name));
            errorAlert.setMessage("Your inspection could not be saved to draft. Please try again.");
            errorAlert.show();
            return;
        }
        FlurryAgent.logEvent("Truck Checking - Report saved to draft");
        // The OK button leaves the form only after the draft has been written.
        final AlertDialog alert = new AlertDialog(this);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage("Your inspection has been saved to draft.");
        alert.setOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                goBack();
            }
        });
        alert.show();
    }

    /**
     * Back to the home screen when the check was started from its quick actions, otherwise to
     * the road check-in menu.
     */
    private void goBack() {
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above the target, so back does not return
        // to this form.
        Intent intent = new Intent(this, isForQuick ? FieldAppHomeScreenActivity.class : RoadCheckinMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void submitInspection() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        // Unlike the verify dialogs, this one cannot be closed with back, so it stays up until the
        // upload finishes.
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.process_roadcheckingformsubmit));
        pd.show();
        roadCheckinEnrtyTask = new RoadCheckinEnrtyTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                if (isFinishing() || canceled)
                    return;
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                // The result may be null, so it is checked before its error is read.
                RoadCheckinEntryResult result = roadCheckinEnrtyTask.getResult();
                if (success) {
                    FlurryAgent.logEvent("Truck Checking - Report submitted");
                    final AlertDialog alert = new AlertDialog(NewRoadCheckingFormActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(R.string.report_submitted);
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            goBack();
                        }
                    });
                    alert.show();
                } else if (result != null && result.getError() != null && result.getError().getCode() == 302) {
                    AlertDialog alert = new AlertDialog(NewRoadCheckingFormActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(result.getError().getMessage());
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UMApp.getApp().getPrefs().setLogged(false);
                            Intent intent = new Intent(NewRoadCheckingFormActivity.this, StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    alert.show();
                } else {
                    AlertDialog alert = new AlertDialog(NewRoadCheckingFormActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    if (result != null && result.getError() != null && result.getError().getMessage() != null) {
                        alert.setMessage(result.getError().getMessage());
                    } else {
                        alert.setMessage(R.string.error_sync_reports);
                    }
                    alert.show();
                }
            }
        });
        // The task takes the same model that readFields has just filled.
        roadCheckinEnrtyTask.setRoadInspection(roadInspection);
        // Sent in UTC, as the drafts screen sends the stored date.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The pattern has no zone field, so "+00:00" is added by hand, giving a value of the form
        // yyyy-MM-ddTHH:mm:ss+00:00.
        roadCheckinEnrtyTask.setDate(utcFormat.format(new Date()) + "+00:00");
        // executeOnExecutor exists only from Honeycomb on, so older versions use plain execute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            roadCheckinEnrtyTask.execute();
        } else {
            roadCheckinEnrtyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
