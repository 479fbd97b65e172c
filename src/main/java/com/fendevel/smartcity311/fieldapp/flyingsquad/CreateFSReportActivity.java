/*
 * Gathers the parts of a flying squad report on one screen, where each row shows a summary and,
 * for most rows, a check box. The report can then be stored locally or posted to the server.
 * onCreate builds the shared fsReport from intent extras: either a fresh report carrying the
 * device location, or a serialized draft whose lists are restored from its JSON extras.
 * initControls then draws every row from that report. Each row's click handler starts a child
 * screen for a result, and onActivityResult copies the returned extras into fsReport and redraws
 * only that row. onSubmitClick validates with checkFields before branching to saveToDraft or
 * createFSReport, and both success paths reach goBack only after the user confirms a dialog.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FSReportMenuActivity;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.model.FSReport;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.SeizedVehicle;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreateFSReportTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.JSONParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Creates a flying squad report, or edits one kept as a draft. The complainer, the other details,
 * the minerals, the defaulters, the seized vehicles, the officers and the FS order are each filled
 * in by a child screen and come back through onActivityResult. The report is then saved as a
 * draft (ViewFSReportDraftInspections uploads it later) or sent with CreateFSReportTask.
 */
public class CreateFSReportActivity extends RoboActivity {

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.tvComplainer)
    private TextView tvComplainer;
    @InjectView(R.id.cbComplainer)
    private CheckBox cbComplainer;
    @InjectView(R.id.tvOtherDetails)
    private TextView tvOtherDetails;
    @InjectView(R.id.cbOtherDetails)
    private CheckBox cbOtherDetails;
    @InjectView(R.id.tvSelectMineral)
    private TextView tvSelectMineral;
    @InjectView(R.id.cbMinerals)
    private CheckBox cbMinerals;
    @InjectView(R.id.tvDefaulters)
    private TextView tvDefaulters;
    @InjectView(R.id.tvSeizedVehicles)
    private TextView tvSeizedVehicles;
    @InjectView(R.id.tvSelectOfficer)
    private TextView tvSelectOfficer;
    @InjectView(R.id.cbSelectOfficer)
    private CheckBox cbSelectOfficer;
    @InjectView(R.id.tvFSOrder)
    private TextView tvFSOrder;
    @InjectView(R.id.cbFSOrder)
    private CheckBox cbFSOrder;

    /**
     * The complainer and the other-details screens both answer with result code 91, so their
     * request codes tell them apart.
     */
    public static final int RC_GET_FS_ORDER = 90;
    public static final int RC_GET_COMPLAINER = 91;
    public static final int RC_GET_MINERALS = 92;
    public static final int RC_GET_SELECTED_OFFICERS = 94;
    public static final int RC_GET_OTHER_DETAILS = 95;
    public static final int RC_GET_DEFAULTERS = 96;
    public static final int RC_GET_SEIZED_VEHICLES = 97;

    /**
     * The one report object that every row reads and onActivityResult writes; onCreate replaces it
     * outright when a draft arrives in the "data" extra.
     */
    private FSReport fsReport;
    /**
     * Set only from the "fromDraft" extra alongside "data"; it decides whether goBack reopens the
     * menu and whether a successful submit deletes the local copy.
     */
    private boolean isFromDraft = false;
    private String title = "";
    /**
     * Every mineral from the local database, each flagged through setFiltered when chosen; while
     * the screen is open the report's mineral names are rebuilt from these flags by getMinerals.
     */
    private ArrayList<Mineral> listMineral = new ArrayList<Mineral>();
    /**
     * True only when the list is non-empty and every mineral is flagged; it switches the mineral
     * row to the "show all" label.
     */
    private boolean isAllselected = false;
    private ProgressDialog pd;
    /**
     * Held in a field so the completion callback can read getResult from the same task instance.
     */
    private CreateFSReportTask createFSReportTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fs_report_activity);

        // A blank report is made first so the location extra has somewhere to go; if "data" is
        // also present, the draft replaces it, and the draft's own coordinates are used instead.
        fsReport = new FSReport();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }
            if (extras.containsKey("location")) {
                Location location = (Location) extras.get("location");
                if (location != null) {
                    fsReport.setLatitude(location.getLatitude() + "");
                    fsReport.setLongitude(location.getLongitude() + "");
                }
            }
            if (extras.containsKey("data")) {
                fsReport = (FSReport) extras.getSerializable("data");
                isFromDraft = extras.getBoolean("fromDraft", false);
                // A draft keeps its lists as JSON in extraInfos.
                FSReport extraInfo = JSONParser.unmarshall(fsReport.getExtraInfos(), FSReport.class);
                // When unmarshall gives null, the draft keeps whatever lists it was serialized
                // with.
                if (extraInfo != null) {
                    fsReport.setMinerals(extraInfo.getMinerals());
                    fsReport.setDefaulters(extraInfo.getDefaulters());
                    fsReport.setSeizedVehicles(extraInfo.getSeizedVehicles());
                    fsReport.setUserIds(extraInfo.getUserIds());
                    fsReport.setOfficerslist(extraInfo.getOfficerslist());
                }
            }
        }
        // Runs only after fsReport is settled, because every update method reads it.
        initControls();
    }

    private void initControls() {
        tfTitle.setText(title);
        // fillMineralData must come before updateMinerals, which rewrites the report's minerals
        // from listMineral's flags; with the order reversed, the still-empty list would set a
        // draft's minerals to null.
        fillMineralData();
        updateComplainer();
        updateOtherDetails();
        updateMinerals();
        updateDefaulters();
        updateSeizedVehicles();
        updateOfficers();
        updateFSOrder();
    }

    /**
     * Loads the minerals kept in the database and marks those the report already names.
     */
    private void fillMineralData() {
        listMineral.clear();
        try {
            List<Mineral> minerals = UMApp.getApp().getDbHelper().getAll(Mineral.class);
            listMineral.addAll(minerals);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Starts true only when at least one mineral exists, and any unselected one turns it off;
        // for example, 3 minerals with 2 named in the report give false, and 0 minerals give
        // false.
        isAllselected = listMineral.size() > 0;
        for (Mineral mineral : listMineral) {
            // Matching is by name, so a report mineral whose name is not in the database list is
            // left unflagged and drops out when updateMinerals rewrites the names.
            mineral.setFiltered(fsReport.getMinerals() != null && fsReport.getMinerals().contains(mineral.getName()));
            if (!mineral.isFiltered()) {
                isAllselected = false;
            }
        }
    }

    private void updateComplainer() {
        // Only the name decides whether the row counts as filled; the number is appended even when
        // empty, so a name with no number shows as the name followed by ", ".
        boolean filled = !TextUtils.isEmpty(fsReport.getComplainerName());
        tvComplainer.setText(filled ? fsReport.getComplainerName() + ", " + fsReport.getComplainerNumber() : "Tap to add complainer details");
        cbComplainer.setChecked(filled);
    }

    private void updateOtherDetails() {
        // As with the complainer, only the village decides the filled state, and the survey value
        // is appended whatever it holds.
        boolean filled = !TextUtils.isEmpty(fsReport.getVillage());
        tvOtherDetails.setText(filled ? fsReport.getVillage() + ", " + fsReport.getSurvery() : "Tap to add other details");
        cbOtherDetails.setChecked(filled);
    }

    private void updateMinerals() {
        ArrayList<String> minerals = getMinerals();
        // Besides updating the label, this writes the selection back into the report; an empty
        // selection is stored as null, which checkFields then reports as missing minerals.
        fsReport.setMinerals(minerals.size() > 0 ? minerals : null);
        // The all-selected label takes precedence over the joined names: with all 3 of 3 minerals
        // chosen, the row shows the string resource, not "a,b,c".
        if (isAllselected) {
            tvSelectMineral.setText(R.string.show_all_mineral);
            tvSelectMineral.setTextColor(Color.parseColor("#000000"));
        } else if (minerals.size() > 0) {
            tvSelectMineral.setText(TextUtils.join(",", minerals));
            tvSelectMineral.setTextColor(getResources().getColor(R.color.blue_text));
        } else {
            tvSelectMineral.setText(R.string.tap_add_minerals);
            tvSelectMineral.setTextColor(getResources().getColor(R.color.black));
        }
        cbMinerals.setChecked(minerals.size() > 0);
    }

    private void updateDefaulters() {
        // A null list counts as 0; this row has no check box, and checkFields does not require
        // defaulters or seized vehicles.
        int count = fsReport.getDefaulters() == null ? 0 : fsReport.getDefaulters().size();
        tvDefaulters.setText(count > 0 ? count + " Defaulters are added" : "Tap to add defaulters");
    }

    private void updateSeizedVehicles() {
        int count = fsReport.getSeizedVehicles() == null ? 0 : fsReport.getSeizedVehicles().size();
        tvSeizedVehicles.setText(count > 0 ? count + " Vehicles are seized" : "Tap to add seized vehicles");
    }

    private void updateOfficers() {
        // The check box follows the officer objects, but checkFields tests the separate user id
        // list, so both lists are taken from the officer screen's result together.
        boolean filled = fsReport.getOfficerslist() != null && fsReport.getOfficerslist().size() > 0;
        if (filled) {
            tvSelectOfficer.setText(fsReport.getOfficerslist().size() + " Officers are selected");
        } else {
            tvSelectOfficer.setText(R.string.tap_select_officer);
        }
        cbSelectOfficer.setChecked(filled);
    }

    private void updateFSOrder() {
        // The order id decides the filled state, while the label shows the stored order number.
        boolean filled = !TextUtils.isEmpty(fsReport.getFsorder_id());
        tvFSOrder.setText(filled ? "Order #: " + fsReport.getFsorde_number() : "Click to Select FS Order");
        cbFSOrder.setChecked(filled);
    }

    /**
     * Names of the selected minerals, in list order.
     */
    private ArrayList<String> getMinerals() {
        ArrayList<String> minerals = new ArrayList<String>();
        for (Mineral mineral : listMineral) {
            if (mineral.isFiltered()) {
                minerals.add(mineral.getName());
            }
        }
        return minerals;
    }

    public void btnBackClick(View view) {
        finish();
    }

    public void onComplainerClick(View view) {
        Intent intent = new Intent(this, CreateFSReportComplainerActivity.class);
        intent.putExtra("name", fsReport.getComplainerName());
        intent.putExtra("number", fsReport.getComplainerNumber());
        intent.putExtra("address", fsReport.getComplainerAddress());
        startActivityForResult(intent, RC_GET_COMPLAINER);
    }

    public void onOtherDetailsClick(View view) {
        Intent intent = new Intent(this, CreateFSReportOtherDetailsActivity.class);
        intent.putExtra("village", fsReport.getVillage());
        intent.putExtra("survey", fsReport.getSurvery());
        intent.putExtra("primary_measurement", fsReport.getPrimaryMeasurement());
        startActivityForResult(intent, RC_GET_OTHER_DETAILS);
    }

    public void onMineralClick(View view) {
        Intent intent = new Intent(this, SelectMinertalActivity.class);
        // The whole list with its flags is handed over, and the screen's reply replaces
        // listMineral in onActivityResult; the current row text goes along as "extra_request".
        intent.putExtra("extra_data", listMineral);
        intent.putExtra("extra_is_all_selected", isAllselected);
        intent.putExtra("extra_is_single_click", false);
        intent.putExtra("extra_request", tvSelectMineral.getText().toString());
        startActivityForResult(intent, RC_GET_MINERALS);
    }

    public void onDefaultersClick(View view) {
        Intent intent = new Intent(this, AddDefaulterActivity.class);
        // Extras are added only for non-null lists, so a report with no defaulters sends the child
        // screen none.
        if (fsReport.getDefaulters() != null) {
            intent.putExtra("list_defaulter", fsReport.getDefaulters());
        }
        startActivityForResult(intent, RC_GET_DEFAULTERS);
    }

    public void onSeizedVehiclesClick(View view) {
        Intent intent = new Intent(this, SeizedVehicleListActivity.class);
        if (fsReport.getSeizedVehicles() != null) {
            intent.putExtra("list_seized_vehicle", fsReport.getSeizedVehicles());
        }
        startActivityForResult(intent, RC_GET_SEIZED_VEHICLES);
    }

    public void onAddOfficerClick(View view) {
        Intent intent = new Intent(this, CreateFSOrderOfficerActivity.class);
        if (fsReport.getOfficerslist() != null) {
            intent.putExtra("selected_users", fsReport.getOfficerslist());
        }
        if (fsReport.getUserIds() != null) {
            intent.putExtra("selected_ids", fsReport.getUserIds());
        }
        startActivityForResult(intent, RC_GET_SELECTED_OFFICERS);
    }

    public void onFSOrderClick(View view) {
        // Returns before starting the order picker when CheckupUtils reports no connection.
        if (CheckupUtils.noInternet(this))
            return;
        Intent intent = new Intent(this, ViewFSOrderActivity.class);
        intent.putExtra("title", "Select FS Order");
        intent.putExtra("is_for_result", true);
        startActivityForResult(intent, RC_GET_FS_ORDER);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen left without data changes nothing.
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle extras = data.getExtras();
        switch (requestCode) {
            case RC_GET_COMPLAINER:
                fsReport.setComplainerName(extras.getString("name"));
                fsReport.setComplainerNumber(extras.getString("number"));
                fsReport.setComplainerAddress(extras.getString("address"));
                updateComplainer();
                break;
            case RC_GET_OTHER_DETAILS:
                fsReport.setVillage(extras.getString("village"));
                fsReport.setSurvery(extras.getString("survey"));
                fsReport.setPrimaryMeasurement(extras.getString("primary_measurement"));
                updateOtherDetails();
                break;
            case RC_GET_MINERALS:
                // The returned list replaces listMineral outright, so its flags, not the earlier
                // ones, decide the report's mineral names in updateMinerals.
                listMineral = (ArrayList<Mineral>) extras.getSerializable("extra_data");
                isAllselected = extras.getBoolean("extra_is_all_selected");
                updateMinerals();
                break;
            case RC_GET_DEFAULTERS:
                // If the child leaves this extra out, getSerializable gives null, and the row
                // falls back to its tap prompt.
                fsReport.setDefaulters((ArrayList<String>) extras.getSerializable("list_defaulter"));
                updateDefaulters();
                break;
            case RC_GET_SEIZED_VEHICLES:
                fsReport.setSeizedVehicles((ArrayList<SeizedVehicle>) extras.getSerializable("list_seized_vehicle"));
                updateSeizedVehicles();
                break;
            case RC_GET_SELECTED_OFFICERS:
                fsReport.setOfficerslist((ArrayList<InnerUser>) extras.getSerializable("selected_users"));
                // Both the officer objects and their ids are stored: updateOfficers reads the
                // first and checkFields the second.
                fsReport.setUserIds((ArrayList<String>) extras.getSerializable("selected_ids"));
                updateOfficers();
                break;
            case RC_GET_FS_ORDER:
                FSOrder fsOrder = (FSOrder) extras.getSerializable("fsorder");
                // A reply without an "fsorder" keeps the previously chosen order; picking one also
                // clears the report's error message.
                if (fsOrder != null) {
                    fsReport.setFsorder_id(fsOrder.getId());
                    // The creation time is kept as its String.valueOf text.
                    fsReport.setFsorder_date(String.valueOf(fsOrder.getCreatedAt()));
                    fsReport.setFsorde_number(fsOrder.getOrder_number());
                    fsReport.setErrorMessage(null);
                }
                updateFSOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the message for the first missing part, or "" when the report is complete. A draft
     * may lack the FS order: the drafts screen asks for it before the upload.
     */
    private String checkFields(boolean forDraft) {
        // The order of the checks decides which message appears; a report missing both the village
        // and the officers gets the village message.
        if (TextUtils.isEmpty(fsReport.getLatitude()) || TextUtils.isEmpty(fsReport.getLongitude()))
            return getString(R.string.progress_dialog_current_location_message);
        if (TextUtils.isEmpty(fsReport.getComplainerName()))
            return getString(R.string.alert_fill_name);
        if (TextUtils.isEmpty(fsReport.getVillage()))
            return getString(R.string.alert_fill_village);
        if (fsReport.getMinerals() == null || fsReport.getMinerals().size() == 0)
            return getString(R.string.alert_select_minerals);
        if (fsReport.getUserIds() == null || fsReport.getUserIds().isEmpty())
            return getString(R.string.alert_select_Officer);
        if (!forDraft && TextUtils.isEmpty(fsReport.getFsorder_id()))
            return getString(R.string.alert_please_select_fs_order);
        return "";
    }

    /**
     * The draft and submit buttons share this handler.
     */
    public void onSubmitClick(View view) {
        // Any view other than tvDraft is treated as the submit button.
        boolean forDraft = view.getId() == R.id.tvDraft;
        String errorMessage = checkFields(forDraft);
        if (!TextUtils.isEmpty(errorMessage)) {
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage(errorMessage);
            alert.show();
            return;
        }
        // The inspection time is kept in the drafts' format; the upload sends it in UTC.
        if (fsReport.getDate() == null) {
            // Set only when absent, so a reopened draft keeps the time it first received.
            fsReport.setDate(UMApp.getApp().getStandardDate(new Date(), false));
        }
        if (forDraft) {
            saveToDraft();
        } else if (!CheckupUtils.noInternet(this)) {
            createFSReport();
        }
    }

    private void saveToDraft() {
        // Stores the getExtraInformations value in extraInfos, the field that onCreate parses with
        // JSONParser when the draft is reopened.
        fsReport.setExtraInfos(fsReport.getExtraInformations());
        try {
            UMApp.getApp().getDbHelper().createOrUpdate(fsReport);
        } catch (SQLException e) {
            e.printStackTrace();
            // A database failure is only logged and no dialog appears, so the screen stays open.
            return;
        }
        FlurryAgent.logEvent("FS Report - Report saved to draft");
        final AlertDialog alert = new AlertDialog(this);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage("Your report has been saved to draft.");
        alert.setOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // goBack waits for OK, so the screen stays until the user confirms the message.
                goBack();
            }
        });
        alert.show();
    }

    /**
     * From the drafts list the screen just closes; otherwise the menu comes back with the screens
     * above it cleared.
     */
    private void goBack() {
        if (!isFromDraft) {
            Intent intent = new Intent(this, FSReportMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    private void createFSReport() {
        // The dialog cannot be cancelled, which keeps the user from leaving or resubmitting while
        // the post runs; the callback dismisses it.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.msg_please_wait));
        pd.setCancelable(false);
        pd.show();

        createFSReportTask = new CreateFSReportTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean isCanceled) {
                // A callback that arrives after the screen starts finishing, or for a cancelled
                // task, touches no UI.
                if (isFinishing() || isCanceled) {
                    return;
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // On success the message is read straight from this result; the failure branches
                // guard against it being null.
                SimpleResult result = createFSReportTask.getResult();
                if (success) {
                    FlurryAgent.logEvent("FS Report - Report submitted");
                    // A submitted draft leaves the drafts table.
                    if (isFromDraft) {
                        try {
                            // Deletes by the report's id, the row that saveToDraft wrote; a
                            // failure here is only logged, and the success dialog still appears.
                            UMApp.getApp().getDbHelper().deleteById(FSReport.class, fsReport.getId());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    final AlertDialog alert = new AlertDialog(CreateFSReportActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(result.getMessage() != null ? result.getMessage() : getString(R.string.report_submitted));
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            goBack();
                        }
                    });
                    alert.show();
                } else if (result != null && result.getError() != null && result.getError().getCode() == 104) {
                    String url = result.getError().getMessage();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (result != null && result.getError() != null && result.getError().getCode() == 302) {
                    AlertDialog alert = new AlertDialog(CreateFSReportActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(result.getError().getMessage());
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UMApp.getApp().getPrefs().setLogged(false);
                            Intent intent = new Intent(CreateFSReportActivity.this, StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    alert.show();
                } else {
                    AlertDialog alert = new AlertDialog(CreateFSReportActivity.this);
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
        // The report is handed to the task before it is started, so the background work has the
        // report to send.
        createFSReportTask.setFsReport(fsReport);
        // On newer platforms the thread pool executor is used, so the post does not queue behind
        // other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            createFSReportTask.execute();
        } else {
            createFSReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
