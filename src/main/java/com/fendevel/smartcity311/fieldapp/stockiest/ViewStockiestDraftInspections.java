/*
 * Shows the signed-in user's stockiest inspection and notice drafts, which are stored in the local
 * ORMLite database. The user can link each draft to a stockiest or a stockiest report, delete
 * drafts and upload the selected ones. onResume reloads the list from the database each time the
 * screen returns, so any edit made here or in a picker activity must be saved to the database to
 * survive. Uploading is sequential: onSyncReports builds a queue in listSelectedForms, and
 * syncReports sends index 0. deleteIssues (on success) or handleError (on failure) removes that
 * head and starts the next report. Three shared counters drive the progress dialog and the final
 * summary.
 */
package com.fendevel.smartcity311.fieldapp.stockiest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.ViewLeaseActivity;
import com.fendevel.smartcity311.model.Stokiest;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.network.result.Stockiestreport;
import com.fendevel.smartcity311.tasks.CreateStokiestInspectionTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.JSONParser;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * A draft counts as linked, and can be selected, when it meets one test: an inspection needs a
 * non-empty lease ID and a notice form needs a non-empty stockiest report ID. The same test is
 * repeated in initDraftList, onSelectClick and the row checkbox.
 */
public class ViewStockiestDraftInspections extends RoboFragmentActivity {

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.tfTitleFull)
    private TextView tfTitleFull;
    @InjectView(R.id.lvForm) private ListView lvForm;
    @InjectView(R.id.lNoIssues) private ViewGroup lNoIssues;

    /**
     * Queue for the current upload run. syncReports always takes element 0 and each finished
     * upload removes it, so the list is empty once every queued report has completed.
     */
    private List<Stokiest> listSelectedForms;

    private SimpleDateFormat showDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private List<Stokiest> listCheckingForms; //to show on list and delete after successful upload
    @InjectView(R.id.tfTotalReports)
    private TextView tfTotalReports;

    public String EXTRA_REPORT_DRAFT = "extra.report.draft";
    public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
    private String type = "";
    public String EXTRA_TYPE = "extra.type";
    boolean isInEditMode = false;
    @InjectView(R.id.llDraftFooter)
    private LinearLayout llDraftFooter;
    @InjectView(R.id.btnSelectAll)
    private TextView btnSelectAll;
    @InjectView(R.id.btnSelectAll)
    private TextView tvDoneSelect;

    /**
     * totalSize is fixed at the queue length when a run starts, and the run ends when
     * successfullyUploaded plus errorInUploading reaches it. For example, 3 queued with 2
     * successes and 1 failure gives a summary of 2 synced and 1 failed.
     */
    private int totalSize = 0;
    private int successfullyUploaded = 0;
    private int errorInUploading = 0;
    /**
     * One progress dialog per run. syncReports recreates it only for the first report, or after it
     * was dismissed, for example when the connection was lost.
     */
    private ProgressDialog pd;
    private boolean isInSelectioMode;
    private FormAdapter formAdapter;
    private String title="";

    /**
     * Request codes that route picker results in onActivityResult.
     */
    private final int RC_GET_LEASE = 90;
    private final int RC_GET_STOKIEST_REPORT = 92;
    /**
     * Index in listCheckingForms of the row whose title was tapped; onActivityResult writes the
     * picked stockiest or report into that row.
     */
    private int lastErrorItemClicked = 0;
    /**
     * Kept in a field so the completion listener can read the task's result.
     */
    private CreateStokiestInspectionTask createStockiestReports;
    /**
     * Tracks which action the select-all button performs next; initDraftList and onSelectClick set
     * the button label to match.
     */
    private boolean isAllSelected = true;
    /**
     * Displayed count of selected drafts. The checkbox listener changes it by one, while
     * setTotalSelectedReports recounts it from the list.
     */
    private int totalSelectedReports = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reports_draft);

        // The optional "title" extra is shown in the header by InitControls, so it must be read
        // before that call.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey("title")){
                title = extras.getString("title");
            }
        }
        InitControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here keeps the list in step with drafts edited in CreateNewStokiestInspection
        // and with picker results saved in onActivityResult, which Android delivers before
        // onResume.
        initDraftList();
    }

    void InitControls(){
        tfTitle.setText(title);
        tfTitleFull.setText(R.string.i_stockiestReportDraft);

        // The list must exist before the adapter is attached, since getCount reads it.
        listCheckingForms = new ArrayList<>();
        formAdapter = new FormAdapter();
        lvForm.setAdapter(formAdapter);
    }

    private void initDraftList(){

        // Clearing, instead of replacing, keeps the same list object that the adapter reads.
        if(listCheckingForms != null && listCheckingForms.size() > 0){
            listCheckingForms.clear();
        }

        try {
            QueryBuilder<Stokiest, ?> builder =  UMApp.getApp().getDbHelper().getDao(Stokiest.class).queryBuilder();
            
            // Newest drafts come first, and only rows whose userId matches the stored user ID are
            // loaded.
            builder.orderBy("date", false);
            builder.where().eq("userId", UMApp.getApp().getPrefs().getUserID());
            listCheckingForms.addAll(builder.query());

            for (int i = 0; i < listCheckingForms.size(); i++) {
                Stokiest draftIssue = listCheckingForms.get(i);
                // Extra collections are kept on the record as a JSON string, which is parsed into
                // a temporary Stokiest; only the parts present are copied over. Pit information
                // and mining stock are copied only when non-empty, and the other four only when
                // non-null.
                if (draftIssue.getExtraInfoLatLongs() != null && !draftIssue.getExtraInfoLatLongs().isEmpty()) {

                    Stokiest extraInfoObject = JSONParser.unmarshall(draftIssue.getExtraInfoLatLongs(), Stokiest.class);

                    if(extraInfoObject.getPitInformation() != null && extraInfoObject.getPitInformation().size()>0){
                        draftIssue.setPitInformation(extraInfoObject.getPitInformation());
                    }

                    if(extraInfoObject.getMinningstock() != null && extraInfoObject.getMinningstock().size()>0){
                        draftIssue.setMinningstock(extraInfoObject.getMinningstock());
                    }

                    if(extraInfoObject.getNoticeImagesList() != null){
                        draftIssue.setNoticeImagesList(extraInfoObject.getNoticeImagesList());
                    }

                    if(extraInfoObject.getNoticeImagesListTitles() != null){
                        draftIssue.setNoticeImagesListTitles(extraInfoObject.getNoticeImagesListTitles());
                    }

                    if(extraInfoObject.getUserIds() != null){
                        draftIssue.setUserIds(extraInfoObject.getUserIds());
                    }

                    if(extraInfoObject.getOfficerslist() != null){
                        draftIssue.setOfficerslist(extraInfoObject.getOfficerslist());
                    }

                }
            }

            // The empty-state view and the footer are toggled together, so with no drafts the
            // footer holding the select and sync buttons is hidden.
            lNoIssues.setVisibility(listCheckingForms != null && listCheckingForms.size() > 0 ? View.GONE : View.VISIBLE);

            if (listCheckingForms == null || listCheckingForms.size() == 0) {
                llDraftFooter.setVisibility(View.GONE);
            } else {
                    // Every linked draft is preselected on each reload, so any selection made
                    // before leaving the screen is replaced.
                    totalSelectedReports = 0;
                    llDraftFooter.setVisibility(View.VISIBLE);

                    for (Stokiest report : listCheckingForms) {
                        if (!report.isForNoticeForm() ? (report.getLease_id() != null && !report.getLease_id().isEmpty())
                                : (report.getStokiestReportId() != null && !report.getStokiestReportId().isEmpty())) {
                            report.setSelected(true);
                            totalSelectedReports ++;
                        }
                    }

                    tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
                    isAllSelected = true;
                    btnSelectAll.setText(getString(R.string.unselect_all));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (formAdapter != null) {
            formAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles between clearing the selection of every draft and reselecting all linked drafts.
     * Unlinked drafts stay unselected either way, so after "select all" the count can be lower
     * than the list size.
     */
    public void onSelectClick(View v){
        if(isAllSelected){
            isAllSelected = false;
            btnSelectAll.setText(getString(R.string.select_all));
            for(Stokiest report : listCheckingForms){
                report.setSelected(false);
            }

            totalSelectedReports = 0;
            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
        } else {
            totalSelectedReports = 0;
            isAllSelected = true;
            for(Stokiest report : listCheckingForms){
                if(!report.isForNoticeForm() ? (report.getLease_id() != null && !report.getLease_id().isEmpty())
                        : (report.getStokiestReportId() != null && !report.getStokiestReportId().isEmpty())){
                    report.setSelected(true);
                    totalSelectedReports ++;
                }
            }
            btnSelectAll.setText(getString(R.string.unselect_all));
            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
        }

        formAdapter.notifyDataSetChanged();

    }

    public void backClick(View v){
        finish();
    }

    private void showAlert(String text) {
        final AlertDialog dialog = new AlertDialog(this);
        dialog.setMessage(text);
        dialog.show();
    }

    /**
     * Asks before deleting the draft at a position in listCheckingForms; the message differs for
     * notice and inspection drafts. The type argument is not read.
     */
    private void DeleteDialog(final int position, String type) {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_form);
        if(listCheckingForms.get(position).isForNoticeForm()) {
            dlg.setMessage(R.string.delete_notice_message);
        } else {
            dlg.setMessage(R.string.delete_inspection_message);
        }
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);

        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                deleteIssues(position, true);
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
     * Removes one draft with a slide-out animation, in two modes. With isDeletedByUser true, pos
     * indexes listCheckingForms. With false, the method is called after a successful upload, pos
     * indexes listSelectedForms, and the call also advances the upload run.
     */
    private void deleteIssues(final int pos, final boolean isDeletedByUser){

        Animation anim = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_out_right);
        anim.setDuration(500);


        // In the upload path the draft is taken out of the displayed list at once, found by record
        // ID because its index there can differ from its index in the queue.
        if(!isDeletedByUser){
            RemoveFromAllReportList(listSelectedForms.get(pos).getId(), anim);
        } else {
            View view = UMApp.getViewByPosition(pos, lvForm);

            if (view != null) {
                view.startAnimation(anim);
            }
        }

        // The list change and the database delete wait for the 500 ms animation, so the row slides
        // out before the adapter rebuilds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String deleteId = null;

                        if(isDeletedByUser){
                            deleteId = String.valueOf(listCheckingForms.get(pos).getId());
                            listCheckingForms.remove(pos);
                            formAdapter.notifyDataSetChanged();
                        } else {
                            if (listSelectedForms != null) {
                                deleteId = String.valueOf(listSelectedForms.get(pos).getId());
                                listSelectedForms.remove(pos);
                                formAdapter.notifyDataSetChanged();

                                // The success is counted before the check below, which compares
                                // the total against totalSize to decide between sending the new
                                // head of the queue and ending the run.
                                successfullyUploaded ++;

                                if (successfullyUploaded + errorInUploading < totalSize) {
                                    // Without a connection the run stops and the remaining reports
                                    // stay in the queue; noInternet shows its own alert.
                                    if(noInternet()){
                                        if(pd != null && pd.isShowing()){
                                            pd.dismiss();
                                        }
                                    } else {
                                        syncReports(0);
                                    }

                                } else {
                                    // The summary appears only while the progress dialog is still
                                    // open, so a run that stopped early ends without one.
                                    if (pd != null && pd.isShowing()) {
                                        if (successfullyUploaded + errorInUploading == totalSize) {
                                            pd.dismiss();
                                            AlertDialog dialog = new AlertDialog(ViewStockiestDraftInspections.this);
                                            dialog.setMessage(String.format("%d Report successfully synced with server. %d Report failed in syncing",successfullyUploaded, errorInUploading));
                                            dialog.show();
                                        }
                                    }
                                }
                            }
                        }

                        // The database row is deleted by ID in both modes, so a deleted or
                        // uploaded draft does not come back on the next reload.
                        if(deleteId != null) {
                            try {
                                UMApp.getApp().getDbHelper().deleteById(Stokiest.class, Integer.parseInt(deleteId));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        if(listCheckingForms != null && listCheckingForms.size() == 0){
                            llDraftFooter.setVisibility(View.GONE);
                            lNoIssues.setVisibility(View.VISIBLE);
                        }

                        // Recounted from the list because the removed draft may have been
                        // selected.
                        setTotalSelectedReports();

                    }
                });

            }
        }, anim.getDuration());
    }

    /**
     * Removes the draft with the given record ID from listCheckingForms and starts the animation
     * on the row at its former index. The selected count taken here, before the removal, is
     * recounted by deleteIssues after its delay.
     */
    private int RemoveFromAllReportList(int issueID, Animation anim) {
        int pos = getIssueReportPos(issueID, listCheckingForms);

        setTotalSelectedReports();

        listCheckingForms.remove(pos);

        View v = UMApp.getViewByPosition(pos, lvForm);
        if (v != null) {
            v.startAnimation(anim);
        }

        return 0;
    }

    /**
     * Builds the upload queue from the selected drafts in display order. Each draft's earlier
     * error message is cleared, so its error icon stays hidden unless the upload fails again.
     */
    public void onSyncReports(View v){
        listSelectedForms = new ArrayList<>();

        for(int i = 0 ; i < listCheckingForms.size(); i++){
            if(listCheckingForms.get(i).isSelected()){
                Stokiest issue = listCheckingForms.get(i);
                issue.setErrorMessage(null);
                listSelectedForms.add(issue);
            }

            formAdapter.notifyDataSetChanged();
        }

        // With nothing selected, the user is told to select a report and neither the confirmation
        // nor an upload starts.
        if(listSelectedForms == null || listSelectedForms.size() == 0){
            AlertDialog dialog = new AlertDialog(this);
            dialog.setMessage("Please select at least ONE Report");
            dialog.show();
            return;
        }

        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.sync_form);
        dlg.setMessage(R.string.msg_sync_this_report);
        dlg.setRightText(R.string.yes);
        dlg.setLeftText(R.string.no);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                if(noInternet()){
                    return;
                }

                // Counters are reset only after confirmation and a successful connectivity check,
                // so declining leaves the previous run's numbers in place.
                totalSize = listSelectedForms.size();
                successfullyUploaded = 0;
                errorInUploading = 0 ;

                syncReports(0);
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
     * Recounts the selection from the list instead of trusting the running counter; a null list
     * leaves the count unchanged.
     */
    void setTotalSelectedReports(){

        if(listCheckingForms == null){
            return;
        }

        int selectedCount = 0;

        for (Stokiest report : listCheckingForms) {
            if(report.isSelected()) {
                selectedCount++;
            }
        }

        totalSelectedReports = selectedCount;
        tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);

    }

    /**
     * Sends one queued report, called with index 0, and wires the result back into the run.
     * Success goes to deleteIssues and any failure to handleError; each removes the head and calls
     * this method again for the next report.
     */
    private void syncReports(final int pos) {

        // A new progress dialog is created for the first report of a run, or when the previous one was closed
        if (listSelectedForms != null && (successfullyUploaded + errorInUploading == 0 || (pd != null && !pd.isShowing()))) {
            pd = new ProgressDialog(this);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_stockiestdraft_dialog_message));
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setProgress(0);
            pd.setMax(listSelectedForms.size());
            pd.show();
        }


        final Stokiest report = listSelectedForms.get(pos);

        // A report with no linked lease (inspection) or report ID (notice) ends the whole run: the
        // progress dialog closes and the queue is left as it is.
        if (!report.isForNoticeForm() ? report.getLease_id() == null : report.getStokiestReportId() == null) {
            if (!report.isForNoticeForm()) {
                LogTag.e("Stockiest not selected");
            } else {
                LogTag.e("Stockiest Report not selected");
            }
            pd.dismiss();
            return;
        }

        createStockiestReports = new CreateStokiestInspectionTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean isCancel) {
                // Progress advances for each finished task, successful or not, before the cancel
                // check.
                pd.incrementProgressBy(1);

                // A cancelled task neither removes its report nor starts the next one, so the run
                // halts there.
                if (isCancel) {
                    return;
                }

                SimpleResult result = createStockiestReports.getResult();

                if (result != null && result.isSuccess()) {
                    FlurryAgent.logEvent("Stockiest Inspection - Report Synced");
                    deleteIssues(pos, false);
                } else {

                    // Falls back to "Unknown Error" when the result, its error or its message is
                    // missing. This text is what the row's error icon later shows.
                    String errorMsg = (result == null || result.getError() == null || result.getError().getMessage() == null) ? "Unknown Error" : result.getError().getMessage();
                    // handleError runs before the code-specific handling below, so the next upload
                    // may already have started while these dialogs appear.
                    handleError(pos, errorMsg);

                    // For code 104 the message holds a web address, which is opened in the
                    // browser. An address without a scheme gets an http prefix first.
                    if (result != null && result.getError() != null && result.getError().getCode() == 104) {
                        String url = result.getError().getMessage();

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);

                    } else if (result != null && result.getError() != null && result.getError().getCode() == 404) {
                        // No dialog is built once the activity is finishing, because the screen is
                        // closing.
                        if (isFinishing()) {
                            return;
                        }

                        final AlertDialog dlg = new AlertDialog(ViewStockiestDraftInspections.this);
                        dlg.setTitle(R.string.app_name);
                        dlg.setMessage(result.getError().getMessage());
                        // The re-enter button only closes the dialog; the draft keeps its error
                        // message so the user can correct it.
                        dlg.setOkText(R.string.re_enter);
                        dlg.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        });
                        dlg.show();

                    } else if (result != null && result.getError() != null && result.getError().getCode() == 406) {
                        if (isFinishing()) {
                            return;
                        }

                        final AlertDialog dlg = new AlertDialog(ViewStockiestDraftInspections.this);
                        dlg.setTitle(R.string.app_name);
                        dlg.setMessage(result.getError().getMessage());
                        dlg.setOkText(R.string.ok);
                        dlg.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                                Intent intent = new Intent(ViewStockiestDraftInspections.this, FieldAppHomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        dlg.show();

                    } else if (result != null && result.getError() != null && result.getError().getCode() == 302) {
                        if (isFinishing()) {
                            return;
                        }

                        AlertDialog dialog = new AlertDialog(ViewStockiestDraftInspections.this);
                        dialog.setMessage(result.getError().getMessage());
                        dialog.setTitle(getString(R.string.app_name));
                        dialog.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(ViewStockiestDraftInspections.this, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        dialog.show();

                    } else {

                        if (isFinishing()) {
                            return;
                        }

                        // A missing result with no connection stops the run, showing only the
                        // no-internet alert; in every other case the generic sync error is shown.
                        if (result == null) {
                            if(noInternet()) {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                return;
                            }
                        }

                        AlertDialog dialog = new AlertDialog(ViewStockiestDraftInspections.this);
                        dialog.setTitle(getString(R.string.app_name));
                        dialog.setMessage(R.string.error_sync_reports);
                        dialog.show();
                    }
                }
            }
        });

        try {
            // The draft's local timestamp is sent as UTC. If it cannot be parsed, the offline date
            // is not set and the upload still goes ahead.
            createStockiestReports.setOfflineDate(geUTCFormattedDate(report.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        createStockiestReports.setStokiestInspection(report);

        // From Honeycomb on, plain execute runs tasks one at a time, so the thread-pool executor
        // is named explicitly there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            createStockiestReports.execute();
        else
            createStockiestReports.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Converts a stored draft date from the device time zone to UTC. For example, 02:30 PM on a
     * device at UTC+05:30 gives a time part of 09:00:00, followed by "+00:00". Month names and the
     * AM/PM marker are parsed in the default locale, and text in any other layout throws
     * ParseException.
     */
    private String geUTCFormattedDate(String dateString) throws ParseException {

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        Date date = formatter.parse(dateString);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatted = format.format(date) + "+00:00";

        return formatted;
    }

    /**
     * Records one failed upload. The error text goes on the matching displayed draft, found by ID
     * because its index differs from the queue index, so that draft's error icon shows. The report
     * then leaves the queue, and the run continues or ends under the same rules as a successful
     * upload.
     */
    private void handleError(int pos, String errorMessage) {
        errorInUploading++;

        int issuePos = getIssueReportPos(listSelectedForms.get(pos).getId(), listCheckingForms);
        listCheckingForms.get(issuePos).setErrorMessage(errorMessage);
        listSelectedForms.remove(pos);

        if (successfullyUploaded + errorInUploading < totalSize) {
            if (noInternet()) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                return;
            }

            syncReports(0);

        } else {
            if (pd != null && pd.isShowing()) {
                if (successfullyUploaded + errorInUploading == totalSize) {
                    pd.dismiss();
                    AlertDialog dialog = new AlertDialog(ViewStockiestDraftInspections.this);
                    dialog.setMessage(String.format("%d Report successfully synced with server. %d Report failed in syncing",successfullyUploaded, errorInUploading));
                    dialog.show();
                }
            }
        }

        formAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the no-internet alert itself, so callers simply return without adding a message of
     * their own.
     */
    private boolean noInternet() {
        if (!EnvironmentUtils.isNetworkConnected()) {
            AlertDialog dialog = new AlertDialog(ViewStockiestDraftInspections.this);
            dialog.setMessage(R.string.msg_no_internet);
            dialog.show();

            return true;
        }

        return false;
    }

    /**
     * Linear search by record ID. When no draft matches it returns 0, the same result as a match
     * at the first index.
     */
    public int getIssueReportPos(int id, List<Stokiest> listGlobal) {
        int pos = 0;
        for (int i = 0; i < listGlobal.size(); i++) {
            if (listGlobal.get(i).getId() == id) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without a result returns no data, and the row is left unchanged.
        if(data == null){
            return;
        }

        // Results apply to the row stored in lastErrorItemClicked. For a stockiest pick, an
        // "action" of "delete" clears every lease field and a "data" InnerLease fills them in.
        // Each change is saved because onResume reloads from the database right after this method.
        if (requestCode == RC_GET_LEASE) {
            Bundle bundle = data.getExtras();

            if (bundle != null) {

                if (bundle != null && bundle.containsKey("action")) {

                    if (bundle.getString("action").equals("delete")) {
                        listCheckingForms.get(lastErrorItemClicked).setLeaseName(null);
                        listCheckingForms.get(lastErrorItemClicked).setLeaseNo(null);
                        listCheckingForms.get(lastErrorItemClicked).setLease_id(null);
                        listCheckingForms.get(lastErrorItemClicked).setRegistrationDate(null);
                        listCheckingForms.get(lastErrorItemClicked).setRegistrationNo(null);
                        listCheckingForms.get(lastErrorItemClicked).setMinerals(null);
                        // The draft is deselected here, but the reload in onResume selects it
                        // again if it is still linked.
                        listCheckingForms.get(lastErrorItemClicked).setSelected(false);


                        saveData(listCheckingForms.get(lastErrorItemClicked));
                    }
                } else if (bundle.containsKey("data")) {

                    InnerLease lease = (InnerLease) data.getExtras().getSerializable("data");
                    listCheckingForms.get(lastErrorItemClicked).setLease_id(lease.getId());
                    listCheckingForms.get(lastErrorItemClicked).setLeaseNo(lease.getNumber());
                    listCheckingForms.get(lastErrorItemClicked).setRegistrationDate(lease.getStockiest_reg_order_date());
                    listCheckingForms.get(lastErrorItemClicked).setRegistrationNo(lease.getStockiest_reg_order_no());
                    // The minerals list is stored as its toString text without brackets; for
                    // example, a list of Sand and Gravel becomes "Sand, Gravel".
                    listCheckingForms.get(lastErrorItemClicked).setMinerals(lease.getMinerals().toString().replace("[", "").replace("]", ""));
                    listCheckingForms.get(lastErrorItemClicked).setSelected(false);

                    saveData(listCheckingForms.get(lastErrorItemClicked));
                }
            }
        } else if (requestCode == RC_GET_STOKIEST_REPORT) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("action") && bundle.getString("action").equals("delete")) {
                    listCheckingForms.get(lastErrorItemClicked).setStokiestReportId(null);
                    listCheckingForms.get(lastErrorItemClicked).setStockiestRegOrderNo(null);
                    listCheckingForms.get(lastErrorItemClicked).setLeaseName(null);
                    listCheckingForms.get(lastErrorItemClicked).setStockiestReportDate(null);
                    listCheckingForms.get(lastErrorItemClicked).setSelected(false);
                    saveData(listCheckingForms.get(lastErrorItemClicked));
                } else if (bundle.containsKey("data")) {

                    Stockiestreport report = (Stockiestreport) bundle.getSerializable("data");
                    listCheckingForms.get(lastErrorItemClicked).setStokiestReportId(report.get_id());
                    listCheckingForms.get(lastErrorItemClicked).setStockiestRegOrderNo(report.getLease().getStockiest_reg_order_no());
                    listCheckingForms.get(lastErrorItemClicked).setLeaseName(report.getLease().getNameOfLessee());

                    // The creation time is stored as text through string concatenation.
                    listCheckingForms.get(lastErrorItemClicked).setStockiestReportDate(""+report.getCreated_at());
                    saveData(listCheckingForms.get(lastErrorItemClicked));
                }
            }
        }
    }

    /**
     * createOrUpdate inserts the draft or updates its existing row. A failure is only printed, and
     * the in-memory change is lost at the next reload.
     */
    private void saveData(Stokiest stockiest) {

        try {
            UMApp.getApp().getDbHelper().createOrUpdate(stockiest);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Opens the stockiest picker and passes the current lease ID so it can be shown as already
     * chosen; without a connection nothing opens.
     */
    public void onStockiestClick(String leaseId) {
        if(noInternet()){
            return;
        }

        Intent intent = new Intent(this, ViewLeaseActivity.class);
        intent.putExtra("title", "Select Stockiest");
        intent.putExtra("type", "getLease");
        intent.putExtra("searchType", "Stockiest");
        if (leaseId != null && !TextUtils.isEmpty(leaseId)) {
            intent.putExtra("selectedLease", leaseId);
        }
        startActivityForResult(intent, RC_GET_LEASE);
    }

    /**
     * Opens the stockiest report list in selection mode and passes the current report ID when
     * there is one.
     */
    public void onStockiestReportClick(String reportId) {
        if(noInternet()){
            return;
        }

        Intent intent = new Intent(this, ViewStockiestInspections.class);
        intent.putExtra("title", "Select Stokiest Report");
        intent.putExtra("type", "getReport");
        intent.putExtra("forSelection", true);

        if (reportId != null && !TextUtils.isEmpty(reportId)) {
            intent.putExtra("seletedReportId", reportId);
        }
        startActivityForResult(intent, RC_GET_STOKIEST_REPORT);
    }

    /**
     * Rows are read from listCheckingForms by position; getItem and getItemId are not used for
     * lookups.
     */
    public class FormAdapter extends BaseAdapter {

        private class ViewHolder {
            public TypefaceTextView tvPosted;
            TypefaceTextView tfDescription;
            TypefaceTextView tfIssueTitle;
            TypefaceTextView tfMissingContent;
            public ImageView ivPhoto, imgVideoIcon,imgDelete, imgEdit, imgError;
            public CheckBox cbIssue;
            public LinearLayout mainContainer;
        }

        @Override
        public int getCount() {
            return listCheckingForms == null ? 0 : listCheckingForms.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Each recycled row inflates its layout once and caches its child views in a
            // ViewHolder.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_view_stockiest_inspection_draft, null);
                holder.mainContainer = (LinearLayout) convertView.findViewById(R.id.llMainContainer);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);
                holder.tfIssueTitle = (TypefaceTextView) convertView.findViewById(R.id.tfIssueTitle);
                holder.tfDescription = (TypefaceTextView) convertView.findViewById(R.id.tfDescription);
                holder.imgVideoIcon = (ImageView) convertView.findViewById(R.id.imgVideoIcon);
                holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
                holder.imgError = (ImageView) convertView.findViewById(R.id.imgError);
                holder.cbIssue = (CheckBox) convertView.findViewById(R.id.cbIssue);
                holder.tfMissingContent = (TypefaceTextView) convertView.findViewById(R.id.tfMissingContent);
                holder.imgEdit = (ImageView) convertView.findViewById(R.id.imgEdit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
                final Stokiest report = listCheckingForms.get(position);
                // The listener is removed before setChecked, so the previous listener of a
                // recycled row does not fire for the new draft's state.
                holder.cbIssue.setOnCheckedChangeListener(null);
                holder.cbIssue.setChecked(report.isSelected());
                holder.cbIssue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Changes on unlinked drafts are ignored; the checkbox is also disabled
                        // for those drafts below.
                        if(!report.isForNoticeForm() ? (report.getLease_id() != null && !report.getLease_id().isEmpty())
                                : (report.getStokiestReportId() != null && !report.getStokiestReportId().isEmpty())){

                            if(isChecked){
                                totalSelectedReports ++;
                            }   else {
                                totalSelectedReports --;
                            }

                            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
                            report.setSelected(isChecked);
                            holder.cbIssue.setChecked(report.isSelected());
                            notifyDataSetChanged();
                        }
                    }
                });
                holder.cbIssue.setEnabled(!report.isForNoticeForm() ? (report.getLease_id() != null && !report.getLease_id().isEmpty())
                        : (report.getStokiestReportId() != null && !report.getStokiestReportId().isEmpty()));

                String desc = "";
                // A missing or blank remark shows "No Remarks" in italic.
                if(!(report.getRemarks() == null || report.getRemarks().trim().equals(""))) {
                    if(!report.getRemarks().trim().equals("")){
                        desc = "Remarks:" + report.getRemarks();
                        holder.tfDescription.setText(desc);
                        holder.tfDescription.setAssetFromString("OpenSans-Regular");
                    } else {
                        desc = "No Remarks";
                        holder.tfDescription.setText(desc);
                        holder.tfDescription.setAssetFromString("OpenSans-Italic");
                    }
                } else {
                    desc = "No Remarks";
                    holder.tfDescription.setText(desc);
                    holder.tfDescription.setAssetFromString("OpenSans-Italic");
                }

                String imagePath = "";
                // Inspections show their single image path, and notices show the first notice
                // image when they have one.
                if(!report.isForNoticeForm()){
                    imagePath = report.getImagePath();
                } else if(report.getNoticeImagesList() != null && report.getNoticeImagesList().size() > 0) {
                    imagePath = report.getNoticeImagesList().get(0);
                }

                holder.imgVideoIcon.setVisibility(View.GONE);

                if(imagePath != null){
                    holder.ivPhoto.setImageURI(Uri.parse(imagePath));
                }

                holder.imgEdit.setVisibility(View.GONE);
                // The error icon marks drafts whose last upload failed; tapping it shows the
                // stored message.
                if (report.getErrorMessage() == null)
                    holder.imgError.setVisibility(View.GONE);
                else
                    holder.imgError.setVisibility(View.VISIBLE);
                // Unlinked drafts show a prompt in the delete colour, and tapping the title opens
                // the matching picker.
                if(!report.isForNoticeForm()) {
                    if (report.getLeaseNo() == null || report.getLeaseNo().isEmpty()) {
                        holder.tfIssueTitle.setText("Click to select Stockiest");
                        holder.tfIssueTitle.setTextColor(getResources().getColor(R.color.delete_color));
                    } else {
                        holder.tfIssueTitle.setText("Stockiest No: \n" + report.getLeaseNo());
                        holder.tfIssueTitle.setTextColor(getResources().getColor(R.color.blue_text));
                    }
                } else {
                    if (report.getStockiestRegOrderNo() == null || report.getStockiestRegOrderNo().isEmpty()) {
                        holder.tfIssueTitle.setText("Click to select Stockiest Report.");
                        holder.tfIssueTitle.setTextColor(getResources().getColor(R.color.delete_color));
                    } else {
                        holder.tfIssueTitle.setText("Stokiest Report #: \n" + report.getStockiestRegOrderNo());
                        holder.tfIssueTitle.setTextColor(getResources().getColor(R.color.blue_text));
                    }
                }
                holder.tvPosted.setText(report.getDate());

                holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteDialog(position, type);
                    }
                });

                // Tapping the row reopens the draft in the creation screen, passing the record,
                // its form type and a flag that it comes from the draft list.
                holder.mainContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ViewStockiestDraftInspections.this, CreateNewStokiestInspection.class);
                        i.putExtra("data", (Serializable) listCheckingForms.get(position));

                        if(!report.isForNoticeForm()) {
                            i.putExtra("title", "Create New Inspection Report");
                        } else {
                            i.putExtra("title", "Create New Notice Report");
                        }
                        i.putExtra("forNoticeForm", listCheckingForms.get(position).isForNoticeForm());
                        i.putExtra("is_from_draft_list", true);
                        startActivity(i);
                    }
                });


                holder.tfIssueTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stored so that onActivityResult knows which draft to update.
                        lastErrorItemClicked = position;

                        if(!report.isForNoticeForm()) {
                            onStockiestClick(report.getLease_id());
                        } else {
                            onStockiestReportClick(report.getStokiestReportId());
                        }
                    }
                });

                holder.imgError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlert(report.getErrorMessage());

                    }
                });
            return convertView;
        }
    }

}
