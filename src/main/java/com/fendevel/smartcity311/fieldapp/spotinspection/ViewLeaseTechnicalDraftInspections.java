/*
 * Shows the logged-in user's locally stored lease technical report drafts and uploads the selected
 * ones to the server one at a time, deleting each uploaded draft from the local database. Each
 * onResume calls initDraftList, which reloads listCheckingForms from the database and preselects
 * every eligible draft (one with both an application id and a draft photo URL); FormAdapter draws
 * its rows straight from that list. onSyncReports copies the selected drafts into the queue
 * listSelectedForms and, after confirmation, calls syncReports(0). Each upload finishes through
 * deleteIssues(pos, false) on success or handleError on failure; both remove the head of the queue
 * and call syncReports(0) again until successfullyUploaded plus errorInUploading reaches
 * totalSize. The counters, the progress dialog pd and the two lists are shared across these
 * callbacks, and all of them run on the UI thread.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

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
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.CreateLeaseTechnicalReports;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.network.result.LeasetechnicalreportsResult;
import com.fendevel.smartcity311.network.result.Spotapplication;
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

public class ViewLeaseTechnicalDraftInspections extends RoboFragmentActivity {
    @InjectView(R.id.btnSelectAll)
    private TextView btnSelectAll;
    @InjectView(R.id.lvForm)
    private ListView lvForm;
    /**
     * Adapter over listCheckingForms. Rows are addressed by their position in that list, so any
     * change to the list must be followed by notifyDataSetChanged.
     */
    private FormAdapter formAdapter;
    /**
     * Every draft of the current user, newest first. The same instance is cleared and refilled on
     * each reload, so the adapter never needs a new reference.
     */
    private List<Leasetechnicalreports> listCheckingForms;
    private SimpleDateFormat showDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    public String EXTRA_REPORT_DRAFT = "extra.report.draft";
    public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
    private String type = "";
    public String EXTRA_TYPE = "extra.type";
    boolean isInEditMode = false;
    /**
     * Size of the current sync batch, fixed when the batch starts. The batch is finished once
     * successes plus failures equal this number.
     */
    private int totalSize = 0;
    /**
     * Progress dialog for a sync batch. Its maximum is the queue size at the moment the dialog is
     * created, and it advances by one for each finished upload task.
     */
    private ProgressDialog pd;
    private int successfullyUploaded = 0;
    private int errorInUploading = 0;
    /**
     * Queue of drafts to upload. Index 0 is always the draft being uploaded, and it is removed
     * after either a success or a failure, so the next draft moves to index 0.
     */
    private List<Leasetechnicalreports> listSelectedForms;
    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.tfTitleFull)
    private TextView tfTitleFull;
    @InjectView(R.id.llDraftFooter)
    private LinearLayout llDraftFooter;
    @InjectView(R.id.tfTotalReports)
    private TextView tfTotalReports;

    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;

    /**
     * The upload task started most recently. The completion callback reads its result from this
     * field, and each call to syncReports replaces it.
     */
    private CreateLeaseTechnicalReports createLeaseTechnicalReports;
    private String title = "";
    /**
     * Request code for the application picker. onActivityResult matches it to assign the chosen
     * application to a draft.
     */
    private final int RC_GET_LEASE_APPLICATION = 89;
    /**
     * Position of the row whose title was tapped to pick an application. onActivityResult writes
     * the chosen application id to the draft at this position.
     */
    private int lastErrorItemClicked = 0;
    /**
     * State of the select-all toggle. It starts true because initDraftList preselects every
     * eligible draft.
     */
    private boolean isAllSelected = true;
    /**
     * Count shown in the footer. The checkbox handler adjusts it step by step, and
     * setTotalSelectedReports, initDraftList and onSelectClick recount it.
     */
    private int totalSelectedReports = 0;
    private boolean isInSelectioMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reports_draft);
        // The header title comes from the optional "title" extra. Without that extra it stays an
        // empty string.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }

        }
        // Must follow setContentView, because the injected views are still null before it runs.
        InitControls();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes edits from the draft form, and applications assigned through the
        // picker, show up when the user returns to this screen.
        initDraftList();
    }

    void InitControls() {
        tfTitle.setText(title);
        tfTitleFull.setText(R.string.i_technicalLeaseReportDraft);

        listCheckingForms = new ArrayList<>();
        formAdapter = new FormAdapter();
        lvForm.setAdapter(formAdapter);
    }

    private void initDraftList() {
        if (listCheckingForms != null && listCheckingForms.size() > 0) {
            listCheckingForms.clear();
        }
        try {
            // Only drafts whose userId matches the logged-in user are loaded, ordered by the
            // created_at column, newest first.
            QueryBuilder<Leasetechnicalreports, ?> queryBuilder = UMApp.getApp().getDbHelper().getDao(Leasetechnicalreports.class).queryBuilder();
            queryBuilder.orderBy("created_at", false);
            queryBuilder.where().eq("userId", UMApp.getApp().getPrefs().getUserID());
            List<Leasetechnicalreports> allReports = queryBuilder.query();
            listCheckingForms.addAll(allReports);

            for (int i = 0; i < listCheckingForms.size(); i++) {
                Leasetechnicalreports curReport = listCheckingForms.get(i);
                // The extraDetails JSON holds the user id list and the officers list. They are
                // copied onto the row only when non-empty, so an empty list in the JSON leaves the
                // row's own value unchanged.
                if (curReport.getExtraDetails() != null && !curReport.getExtraDetails().isEmpty()) {
                    Leasetechnicalreports leasetechnicalreports = JSONParser.unmarshall(curReport.getExtraDetails(), Leasetechnicalreports.class);
                    if (leasetechnicalreports.getUserIds() != null && leasetechnicalreports.getUserIds().size() > 0) {
                        curReport.setUserIds(leasetechnicalreports.getUserIds());
                    }
                    if (leasetechnicalreports.getOfficerslist() != null && leasetechnicalreports.getOfficerslist().size() > 0) {
                        curReport.setOfficerslist(leasetechnicalreports.getOfficerslist());
                    }
                }
            }


            lNoIssues.setVisibility(listCheckingForms != null && listCheckingForms.size() > 0 ? View.GONE : View.VISIBLE);
            if (listCheckingForms == null || listCheckingForms.size() == 0) {
                llDraftFooter.setVisibility(View.GONE);
            } else {
                // A draft is eligible for sync only when both application_id and
                // draft_photo_area_url are non-empty, and only eligible drafts are marked selected
                // and counted. For example, five drafts with three eligible gives a footer count
                // of 3.
                totalSelectedReports = 0;
                llDraftFooter.setVisibility(View.VISIBLE);
                for (Leasetechnicalreports leasetechnicalreports : listCheckingForms) {
                    if (leasetechnicalreports.getApplication_id() != null && !leasetechnicalreports.getApplication_id().isEmpty() && leasetechnicalreports.getDraft_photo_area_url() != null && !leasetechnicalreports.getDraft_photo_area_url().isEmpty()) {
                        leasetechnicalreports.setIsSelected(true);
                        totalSelectedReports++;
                    }
                }

                tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (formAdapter != null)
            formAdapter.notifyDataSetChanged();

    }

    public void onSelectClick(View view) {
        // Unselecting clears the flag on every draft. Selecting sets it again only on eligible
        // drafts, using the same rule as initDraftList, so the count can be lower than the number
        // of rows.
        if (isAllSelected) {
            isAllSelected = false;
            btnSelectAll.setText(getString(R.string.select_all));
            for (Leasetechnicalreports leasetechnicalreports : listCheckingForms) {
                leasetechnicalreports.setIsSelected(false);
            }
            totalSelectedReports = 0;
            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
        } else {
            totalSelectedReports = 0;
            isAllSelected = true;
            for (Leasetechnicalreports leasetechnicalreports : listCheckingForms) {
                if (leasetechnicalreports.getApplication_id() != null && !leasetechnicalreports.getApplication_id().isEmpty() && leasetechnicalreports.getDraft_photo_area_url() != null && !leasetechnicalreports.getDraft_photo_area_url().isEmpty()) {
                    leasetechnicalreports.setIsSelected(true);
                    totalSelectedReports++;
                }
            }
            btnSelectAll.setText(getString(R.string.unselect_all));
            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
        }

        formAdapter.notifyDataSetChanged();
    }

    public void backClick(View view) {
        finish();
    }


    private void showAlert(String msg) {
        AlertDialog alert = new AlertDialog(this);
        alert.setMessage(msg);
        alert.show();
    }


    /**
     * Asks for confirmation. On "yes" it calls deleteIssues with isDeletedByUser true, so position
     * indexes listCheckingForms.
     */
    private void DeleteDialog(final int position, final String type) {
        final YesNoDialog dlg = new YesNoDialog(ViewLeaseTechnicalDraftInspections.this);
        dlg.setTitle(R.string.delete_form);
        dlg.setMessage(R.string.delete_inspection_message);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                deleteIssues(position, true);
            }
        });
        dlg.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Works in two modes. A user delete animates the row at pos in listCheckingForms and removes
     * it once the animation ends. A sync delete treats pos as an index into listSelectedForms,
     * first drops the matching row from listCheckingForms, then after the delay removes the queue
     * head, counts a success and either continues the batch or shows the summary.
     */
    private void deleteIssues(final int pos, final boolean isDeletedByUser) {
        // The slide-out is set to 500 ms, and the same duration is used as the postDelayed delay,
        // so the removal happens just as the slide finishes.
        final Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        animation.setDuration(500);

        // Start animation  for report that are not selected for sync
        if (!isDeletedByUser) {
            RemoveFromAllReportList(listSelectedForms.get(pos).getId(), animation);
        } else {
            // The view is null when the row is off screen. In that case there is no animation, but
            // the delayed removal still runs.
            View view = UMApp.getViewByPosition(pos, lvForm);
            if (view != null)
                view.startAnimation(animation);
        }

        // Delay the removal until the animation has finished.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String reportId = null;
                        if (isDeletedByUser) {
                            // The id is read before the removal, because after remove(pos) the
                            // index points at a different draft.
                            reportId = String.valueOf(listCheckingForms.get(pos).getId());
                            listCheckingForms.remove(pos);
                            formAdapter.notifyDataSetChanged();
                        } else {
                            if (listSelectedForms != null) {

                                reportId = String.valueOf(listSelectedForms.get(pos).getId());

                                // Remove report from sync ArrayList
                                listSelectedForms.remove(pos);
                                formAdapter.notifyDataSetChanged();

                                // Count the successfully synced report
                                successfullyUploaded++;
                                // While drafts remain, the next upload always starts at index 0
                                // because the finished draft has just been removed. With totalSize
                                // 3, the first success gives 1+0 < 3, so syncReports(0) runs.
                                if ((successfullyUploaded + errorInUploading) < totalSize) {
                                    // When there is no network, the progress dialog is closed and
                                    // the batch stops. The drafts left in the queue are rebuilt,
                                    // and the counters reset, the next time onSyncReports starts a
                                    // batch.
                                    if (noInternet()) {
                                        if (pd != null && pd.isShowing())
                                            pd.dismiss();
                                    } else {
                                        syncReports(0);
                                    }
                                } else { // End of the list
                                    if (pd != null && pd.isShowing()) {
                                        // The summary appears only while the progress dialog is
                                        // still showing and every draft in the batch has been
                                        // accounted for.
                                        if ((successfullyUploaded + errorInUploading) == totalSize) {
                                            pd.dismiss();
                                            AlertDialog dialog = new AlertDialog(ViewLeaseTechnicalDraftInspections.this);
                                            dialog.setMessage(String.format("%d Report successfully synced with server. %d Report failed in syncing",
                                                    successfullyUploaded, errorInUploading));
                                            dialog.show();
                                        }
                                    }
                                }
                            }
                        }

                        if (reportId != null) {
                            // Delete report from local database
                            try {
                                // The id was kept as a string and is parsed back to the int key
                                // used by deleteById. A failed delete is only printed, so the
                                // record can reappear on the next reload.
                                UMApp.getApp().getDbHelper().deleteById(Leasetechnicalreports.class, Integer.parseInt(reportId));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        // Once the last draft is gone, the footer is hidden and the empty-state
                        // view is shown.
                        if (listCheckingForms != null && listCheckingForms.size() == 0) {
                            llDraftFooter.setVisibility(View.GONE);
                            lNoIssues.setVisibility(View.VISIBLE);
                        }

                        // Recounts the footer from the isSelected flags of the rows that remain.
                        setTotalSelectedReports();
                    }
                });
            }
        }, animation.getDuration());
    }

    /**
     * Finds the synced draft in listCheckingForms by id and removes it immediately, ahead of the
     * delayed removal from the queue. The footer is recounted before the removal, so it includes
     * the removed row until deleteIssues recounts after the delay. Always returns 0.
     */
    private int RemoveFromAllReportList(int deletedItemId, final Animation animation) {
        final int reportPosToDelete = getIssueReportPos(deletedItemId, listCheckingForms);
        setTotalSelectedReports();
        listCheckingForms.remove(reportPosToDelete);
        View view = UMApp.getViewByPosition(reportPosToDelete, lvForm);
        if (view != null)
            view.startAnimation(animation);
        return 0;
    }


    /**
     * Rebuilds the queue from the rows currently marked selected and clears their old error
     * messages, so their error icons disappear once the list is refreshed.
     */
    public void onSyncReports(View view) {
        listSelectedForms = new ArrayList<>();
        for (int i = 0; i < listCheckingForms.size(); i++) {
            if (listCheckingForms.get(i).isSelected()) {
                Leasetechnicalreports leasetechnicalreports = listCheckingForms.get(i);
                listCheckingForms.get(i).setErrorMessage(null);
                listSelectedForms.add(leasetechnicalreports);
            }
            formAdapter.notifyDataSetChanged();
        }

        // Nothing is uploaded unless at least one draft is selected.
        if (listSelectedForms != null && listSelectedForms.size() == 0) {
            AlertDialog alert = new AlertDialog(ViewLeaseTechnicalDraftInspections.this);
            alert.setMessage("Please select at least ONE Report");
            alert.show();
        } else {
            final YesNoDialog dlg = new YesNoDialog(ViewLeaseTechnicalDraftInspections.this);
            dlg.setTitle(R.string.sync_form);
            dlg.setMessage(R.string.msg_sync_this_report);
            dlg.setLeftText(R.string.no);
            dlg.setRightText(R.string.yes);
            dlg.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                    // The network check runs after confirmation. The counters are reset only when
                    // a batch actually starts.
                    if (noInternet()) {
                        return;
                    }
                    totalSize = listSelectedForms.size();
                    successfullyUploaded = 0;
                    errorInUploading = 0;
                    syncReports(0);
                }
            });
            dlg.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Counts isSelected over all rows. The checkbox handler, by contrast, adjusts the count only
     * for eligible rows.
     */
    void setTotalSelectedReports() {
        if (listCheckingForms == null) return;

        int count = 0;
        for (Leasetechnicalreports leasetechnicalreports : listCheckingForms) {
            if (leasetechnicalreports.isSelected()) {
                ++count;
            }
        }
        totalSelectedReports = count;
        tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
    }

    /**
     * Every call site passes 0, because the queue head is always the draft to upload.
     */
    private void syncReports(final int pos) {

        // Show the progress dialog at the start of a sync or when a previous one was dismissed
        if (listSelectedForms != null && (successfullyUploaded + errorInUploading == 0 || pd != null && !pd.isShowing())) {
            pd = new ProgressDialog(ViewLeaseTechnicalDraftInspections.this);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_leasetechnicaldraft_dialog_message));
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setProgress(0);
            // The maximum is the number of drafts still in the queue when the dialog is created,
            // which is smaller than totalSize if the dialog is rebuilt mid-batch.
            pd.setMax(listSelectedForms.size());
            pd.show();
        }

        final Leasetechnicalreports leasetechnicalreports = listSelectedForms.get(pos);
        // prepare the Request
        if (leasetechnicalreports.getApplication_id() == null) {
            LogTag.e("Lease Application not selected");
            return;
        }

        // The listener runs once the task has finished and handles every outcome of this single
        // upload.
        createLeaseTechnicalReports = new CreateLeaseTechnicalReports(ViewLeaseTechnicalDraftInspections.this, new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean hasError, boolean isCancelled) {

                // Progress advances for every finished task, including one that was cancelled.
                // After a cancellation nothing else happens, so the batch does not continue.
                pd.incrementProgressBy(1);
                if (isCancelled) return;

                final LeasetechnicalreportsResult result = createLeaseTechnicalReports.getResult();

                // On success the draft is removed through deleteIssues in sync mode, which also
                // starts the next upload or shows the summary.
                if (result != null && result.getSuccess()) {
                    FlurryAgent.logEvent("Spot Inspection - Report Synced");
                    deleteIssues(pos, false);
                } else {
                    // handleError runs before the code-specific handling below. It records the
                    // failure and may already have started the next upload when the dialogs below
                    // appear.
                    handleError(pos, result != null && result.getError() != null && result.getError().getMessage() != null
                            ? result.getError().getMessage() : "Unknown Error");

                    if (result != null && result.getError() != null && result.getError().getCode() == 104) {// handle redirects
                        String url = result.getError().getMessage();

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);

                    } else if (result != null && result.getError() != null && result.getError().getCode() == 404) {
                        if (isFinishing()) {
                            return;
                        }

                        final AlertDialog dlg = new AlertDialog(ViewLeaseTechnicalDraftInspections.this);
                        dlg.setTitle(R.string.app_name);
                        dlg.setMessage(result.getError().getMessage());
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

                        // final alert about error
                        final AlertDialog dlg = new AlertDialog(ViewLeaseTechnicalDraftInspections.this);
                        dlg.setTitle(R.string.app_name);
                        dlg.setMessage(result.getError().getMessage());
                        dlg.setOkText(R.string.ok);
                        dlg.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                                Intent i = new Intent(ViewLeaseTechnicalDraftInspections.this, FieldAppHomeScreenActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        });
                        dlg.show();

                    } else if (result != null && result.getError() != null && result.getError().getCode() == 302) {// log out and return to start screen
                        if (isFinishing()) {
                            return;
                        }

                        // final alert about error
                        final AlertDialog dlg = new AlertDialog(ViewLeaseTechnicalDraftInspections.this);
                        dlg.setMessage(result.getError().getMessage());
                        dlg.setTitle(getString(R.string.app_name));
                        dlg.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The logged-in flag is cleared before StartActivity is opened, so
                                // the app treats the user as signed out.
                                UMApp.getApp().getPrefs().setLogged(false);
                                final Intent intent = new Intent(ViewLeaseTechnicalDraftInspections.this, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                ViewLeaseTechnicalDraftInspections.this.finish();
                            }
                        });
                        dlg.show();
                    } else {
                        if (isFinishing()) {
                            return;
                        } else if (result == null && noInternet()) {
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            return;

                        }
                        // General Error
                        AlertDialog alert = new AlertDialog(ViewLeaseTechnicalDraftInspections.this);
                        alert.setTitle(getString(R.string.app_name));
                        alert.setMessage(R.string.error_sync_reports);
                        alert.show();
                    }
                }
            }
        });

        try {
            // The draft's created_at is sent as a UTC timestamp. If it cannot be parsed, the date
            // is not set and the upload still goes ahead.
            createLeaseTechnicalReports.setDate(geUTCFormattedDate(leasetechnicalreports.getCreated_at()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        createLeaseTechnicalReports.setLeasetechnicalreports(leasetechnicalreports);
        // From Honeycomb onward, AsyncTask.execute runs tasks one after another on a single
        // thread, so the thread pool executor is used to avoid waiting behind other tasks in the
        // app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            createLeaseTechnicalReports.execute(new String[]{});
        } else {
            createLeaseTechnicalReports.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
        }
    }

    /**
     * Reads the 12-hour "dd-MMM-yyyy hh:mm a" text in the device's default time zone and locale,
     * then writes it in UTC with a literal "+00:00" suffix. For example, 02:30 PM in a zone five
     * hours ahead of UTC comes out as 09:30:00. Seconds are always 00, and text that does not
     * match the format throws ParseException.
     */
    private String geUTCFormattedDate(String date1) throws ParseException {
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");//Input sdfDate Format
        Date d = sdfDate.parse(date1);
        sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdfDate.format(d) + "+00:00";
    }

    /**
     * Counts a failure, stores the message on the matching row in listCheckingForms so the row
     * shows an error icon, drops the draft from the queue, then continues or finishes the batch
     * exactly as the success path in deleteIssues does. The draft stays in the local database.
     */
    private void handleError(int pos, String errorMessage) {
        // increment error count
        errorInUploading++;

        // The row is found by comparing the queued draft's get_id(), parsed as an int, with each
        // row's getId().
        int indexId = getIssueReportPos(Integer.parseInt(listSelectedForms.get(pos).get_id()), listCheckingForms);
        listCheckingForms.get(indexId).setErrorMessage(errorMessage);
        // Remove from final sync arraylist

        listSelectedForms.remove(pos);

        // Proceed with more issues
        if ((successfullyUploaded + errorInUploading) < totalSize) {
            if (noInternet()) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                return;
            }
            syncReports(0);
        } else {
            if (pd != null && pd.isShowing()) {
                if ((successfullyUploaded + errorInUploading) == totalSize) {
                    // Final Alert
                    pd.dismiss();
                    AlertDialog dialog = new AlertDialog(ViewLeaseTechnicalDraftInspections.this);
                    dialog.setMessage(String.format("%d Report successfully synced with server. %d Report failed in syncing",
                            successfullyUploaded, errorInUploading));
                    dialog.show();
                }
            }
        }
        // Refreshes the rows so the new error icon becomes visible.
        formAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the no-internet alert as a side effect, so callers only need to return when it reports
     * true.
     */
    private boolean noInternet() {
        if (!EnvironmentUtils.isNetworkConnected()) {
            AlertDialog dlg = new AlertDialog(this);
            dlg.setMessage(R.string.msg_no_internet);
            dlg.show();
            return true;
        }
        return false;
    }

    // Position of the report with the given id in the list, 0 if not found
    public int getIssueReportPos(int reportId, List<Leasetechnicalreports> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == reportId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * getItem and getItemId are not used for lookup; getView reads drafts directly from
     * listCheckingForms by position.
     */
    public class FormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listCheckingForms == null ? 0 : listCheckingForms.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Each row view is inflated once, and its child views are cached in a ViewHolder
            // stored as the tag. Recycled views reuse the holder.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_view_spot_inspection_draft, null);
                holder.ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
                holder.tvPosted = (TypefaceTextView) view.findViewById(R.id.tvPosted);
                holder.tfIssueTitle = (TypefaceTextView) view.findViewById(R.id.tfIssueTitle);
                holder.tfDescription = (TypefaceTextView) view.findViewById(R.id.tfDescription);
                holder.imgVideoIcon = (ImageView) view.findViewById(R.id.imgVideoIcon);
                holder.imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
                holder.imgError = (ImageView) view.findViewById(R.id.imgError);
                holder.cbIssue = (CheckBox) view.findViewById(R.id.cbIssue);
                holder.mainContainer = (LinearLayout) view.findViewById(R.id.llMainContainer);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Leasetechnicalreports curForm = listCheckingForms.get(position);

            String imagePath = curForm.getDraft_photo_area_url();
            // The old listener is removed before setChecked, because on a recycled view it belongs
            // to another draft and would otherwise fire, changing that draft and the count.
            holder.cbIssue.setOnCheckedChangeListener(null);
            holder.cbIssue.setChecked(curForm.isSelected());

            final ViewHolder finalHolder = holder;

            // The selection is stored on the draft itself, so it survives scrolling and is what
            // onSyncReports reads. The count changes only for eligible drafts, matching the rule
            // in initDraftList.
            holder.cbIssue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (curForm.getApplication_id() != null && !curForm.getApplication_id().isEmpty() && curForm.getDraft_photo_area_url() != null && !curForm.getDraft_photo_area_url().isEmpty()) {
                        if (isChecked) {
                            totalSelectedReports++;
                        } else {
                            totalSelectedReports--;
                        }
                    }

                    tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);

                    curForm.setIsSelected(isChecked);
                    finalHolder.cbIssue.setChecked(curForm.isSelected());
                    notifyDataSetChanged();
                }
            });

            // Rows with notice details show them in the regular font. Rows without them show a
            // placeholder in italics.
            if ((curForm.getNotice_details() != null && curForm.getNotice_details() != null && !TextUtils.isEmpty(curForm.getNotice_details()))) {

                holder.tfDescription.setText("Notice Details:" + curForm.getNotice_details());
                holder.tfDescription.setAssetFromString("OpenSans-Regular");
            } else {
                holder.tfDescription.setText("No Notice Details");
                holder.tfDescription.setAssetFromString("OpenSans-Italic");
            }

            holder.imgVideoIcon.setVisibility(View.GONE);

            // Holding picture

            if (imagePath != null) {
                holder.ivPhoto.setImageURI(Uri.parse(imagePath));
            }

            // Tapping the row opens the draft in CreateSpotInspectionForm for editing, and changes
            // show when onResume reloads the list.
            holder.mainContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewLeaseTechnicalDraftInspections.this, CreateSpotInspectionForm.class);
                    // The draft is passed as a Serializable extra, so Leasetechnicalreports must
                    // implement Serializable for this cast to succeed.
                    intent.putExtra("data", (Serializable) listCheckingForms.get(position));
                    intent.putExtra("is_from_draft_list", true);
                    startActivity(intent);
                }
            });

            // Only eligible drafts can be checked, which keeps the count adjustment in the
            // listener consistent with the selection rule.
            holder.cbIssue.setEnabled(curForm.getApplication_id() != null && !curForm.getApplication_id().isEmpty() && curForm.getDraft_photo_area_url() != null && !curForm.getDraft_photo_area_url().isEmpty());

            if (curForm.getErrorMessage() == null) {
                holder.imgError.setVisibility(View.GONE);
            } else {
                holder.imgError.setVisibility(View.VISIBLE);
            }

            // Application name
            if (curForm.getApplication_id() == null || curForm.getApplication_id().isEmpty() || curForm.getDraft_photo_area_url() == null || curForm.getDraft_photo_area_url().isEmpty()) {
                holder.tfIssueTitle.setVisibility(View.VISIBLE);
                holder.tfIssueTitle.setText("Click to select application");
                holder.tfIssueTitle.setTextColor(getResources().getColor(R.color.delete_color));
            } else {
                holder.tfIssueTitle.setText("Application Name: \n" + curForm.getApplication_name());
                holder.tfIssueTitle.setTextColor(getResources().getColor(R.color.blue_text));
            }

            // Tapping the title opens the application picker for any row and records the row's
            // position for onActivityResult. Nothing opens without a network.
            holder.tfIssueTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lastErrorItemClicked = position;

                    if (noInternet()) {
                        return;
                    }

                    Intent in = new Intent(ViewLeaseTechnicalDraftInspections.this, ViewSpotApplications.class);
                    in.putExtra("title", "Select Lease Application");
                    in.putExtra("type", "lookup");
                    in.putExtra("forSelection", true);
                    in.putExtra("createOptionEnabled", true);
                    startActivityForResult(in, RC_GET_LEASE_APPLICATION);
                }
            });

            // Shows the raw created_at text, the same string that geUTCFormattedDate parses before
            // upload.
            holder.tvPosted.setText(curForm.getCreated_at());

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeleteDialog(position, type);
                }
            });


            // The error icon, visible only when an upload failed, shows the stored server message.
            holder.imgError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlert(curForm.getErrorMessage());
                }
            });
            return view;
        }

        private class ViewHolder {
            public CheckBox cbIssue;
            public ImageView ivPhoto;
            public ImageView imgVideoIcon;
            public ImageView imgDelete;
            public ImageView imgError;
            public LinearLayout mainContainer;
            TypefaceTextView tvPosted;

            TypefaceTextView tfIssueTitle;
            TypefaceTextView tfDescription;
        }
    }

    /**
     * A null data intent, such as when the picker is closed without choosing, is ignored.
     * resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return;
        switch (requestCode) {
            case RC_GET_LEASE_APPLICATION:
                if (data.getExtras().containsKey("data")) {
                    final Spotapplication app = (Spotapplication) data
                            .getExtras().getSerializable("data");
                    // Only the application id is set on the draft and saved. Android calls
                    // onResume after this method, so initDraftList reloads from the database at
                    // once and reselects the draft if it also has a photo.
                    listCheckingForms.get(lastErrorItemClicked).setApplication_id(app.get_id());
                    try {
                        UMApp.getApp().getDbHelper().createOrUpdate(listCheckingForms.get(lastErrorItemClicked));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    formAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Checks fields in form order and returns the section number of the first null field it
     * reaches, or 4 at the end. For example, a report with topography, photo URL and application
     * id set but no geological formation returns 2.
     */
    private int checkTheSectionFinished(Leasetechnicalreports leasetechnicalreports) {
        if (leasetechnicalreports.getTopography_of_area() == null) return 1;
        if (leasetechnicalreports.getDraft_photo_area_url() == null && leasetechnicalreports.getDraft_photo_area_url().isEmpty())
            return 1;
        if (leasetechnicalreports.getApplication_id() == null && leasetechnicalreports.getApplication_id().isEmpty())
            return 1;
        if (leasetechnicalreports.getGeological_formation() == null) return 2;
        if (leasetechnicalreports.getMode_of_occurrence() == null) return 2;
        if (leasetechnicalreports.getMode_of_occurrence() == null) return 2;
        if (leasetechnicalreports.getStrike_length_in_meter() == null) return 2;
        if (leasetechnicalreports.getAvg_thickness_observed() == null) return 2;
        if (leasetechnicalreports.getChemical_analysis() == null) return 2;
        if (leasetechnicalreports.getPhysical_analysis() == null) return 2;
        if (leasetechnicalreports.getGrade_of_mineral() == null) return 2;
        if (leasetechnicalreports.getRequirement_rawmineral_30_years_plant_life() == null)
            return 3;
        if (leasetechnicalreports.getDgtd_number() == null) return 3;
        if (leasetechnicalreports.getApplicant_type() == null) return 3;
        if (leasetechnicalreports.getUnit_registration_number() == null) return 3;
        if (leasetechnicalreports.getIssue_date() == null) return 3;
        if (leasetechnicalreports.getTime_limit() == null) return 3;
        if (leasetechnicalreports.getRequirement_rawmineral_annum() == null) return 3;
        if (leasetechnicalreports.getMineral_units_capacity() == null) return 3;
        if (leasetechnicalreports.getHowmuch_for_fullcapacity() == null) return 3;

        //field is required for applicant type tender
        if (leasetechnicalreports.getApplicant_type() != null && leasetechnicalreports.getApplicant_type().equals("tender")) {
            if (leasetechnicalreports.getHowmuch_quantity_20_years_phase() == null) return 3;
        }
        if (leasetechnicalreports.getUnit_pr_viable() == null) return 3;
        if (leasetechnicalreports.getUnit_pr_not_viable() == null) return 3;
        if (leasetechnicalreports.getUnit_pr_breakeven_point() == null) return 3;
        if (leasetechnicalreports.getUnit_pr_profitability_ratio() == null) return 3;
        if (leasetechnicalreports.getFinancialy_management() == null) return 4;
        if (leasetechnicalreports.getExperience_service() == null) return 4;
        if (leasetechnicalreports.getMethod_working() == null) return 4;
        if (leasetechnicalreports.getFinancialy_management() != null) return 4;
        if (leasetechnicalreports.getFinancialy_management() == null) return 4;
        if (leasetechnicalreports.getFinancialy_management() == null) return 4;


        if (leasetechnicalreports.getFinancialy_management() == null) return 4;
        if (leasetechnicalreports.getFinancialy_management() == null) return 4;
        if (leasetechnicalreports.getFinancialy_management() == null) return 4;
        if (leasetechnicalreports.getFinancialy_management() == null) return 4;


        if (leasetechnicalreports.getCompact_block() == null) return 4;
        if (leasetechnicalreports.getScattered_block() == null) return 4;
        // The Rule 59, area, forest and recommendation checks below run only when
        // capacity_financial_resource is null. Otherwise control goes straight to the final
        // return.
        if (leasetechnicalreports.getCapacity_financial_resource() == null) {
            if (leasetechnicalreports.getRule59_premature() == null) return 4;
            if (leasetechnicalreports.getRule59_revoked_details() == null) return 4;
            if (leasetechnicalreports.getRule59_stay_order_court() == null) return 4;
            if (leasetechnicalreports.getRule59_reserved_gov_notification_number() == null)
                return 4;
            if (leasetechnicalreports.getOverlap_hect() == null) return 4;
            if (leasetechnicalreports.getRemaining_hect_area() == null) return 4;
            if (leasetechnicalreports.getFree_hold_area() == null) return 4;
            if (leasetechnicalreports.getRule59_notification_details() == null) return 4;
            if (leasetechnicalreports.getArea_under_forest_act() == null) return 5;
            if (leasetechnicalreports.getPlantation_alternate_land() == null) return 5;
            if (leasetechnicalreports.getBreaches_agreement() == null) return 5;
            if (leasetechnicalreports.getDetails_gov_dues() == null) return 5;
            if (leasetechnicalreports.getDetails_gov_dues_area() == null) return 5;
            if (leasetechnicalreports.getForest_potentiality_benefits() == null) return 5;
            if (leasetechnicalreports.getDetails_prospecting_license() == null) return 5;
            if (leasetechnicalreports.getDetails_existing_applied_granted() == null) return 5;
            if (leasetechnicalreports.getDetails_gov_dues_interest() == null) return 5;
            if (leasetechnicalreports.getRecommendation_of_the_area_partial() == null) return 6;
            if (leasetechnicalreports.getRecommendation_of_the_area_total() == null) return 6;
            if (leasetechnicalreports.getFallsUnder22() == null) return 6;

            // Rejection reasons are required when FallsUnder22 is "22D(B)"
            if (leasetechnicalreports.getFallsUnder22() != null && leasetechnicalreports.getFallsUnder22().equals("22D(B)")) {
                if (leasetechnicalreports.getRejection_reajons() == null) return 6;
            }

        }
        return 4;
    }

}
