/*
 * Lets the user enter an email address and asks the server, through SendMailReporttask, to mail
 * either one report or a batch of stored failed reports to it. onCreate copies the intent extras
 * into fields, then InitControls pre-fills the address and loads FailedReports rows into ids. In
 * batch mode each task's completion callback updates the progress bar and tallies, deletes or
 * annotates that report's row, and then starts the next id until the last index is done. If any
 * sends fail, the user is taken to FailedReportListActivity, and onActivityResult reloads ids and
 * resets the tallies so the remaining reports can be sent again.
 */
package com.fendevel.smartcity311.roadwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FailedReportListActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.BulkActionListActivity;
import com.fendevel.smartcity311.model.FailedReports;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.SendMailReporttask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.InputWatcher;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Covers the deprecated ProgressDialog and AsyncTask calls used below.
 */
@SuppressWarnings("deprecation")
public class RCFSendMailActivity extends RoboActivity {

    /**
     * Extra key holding the reportType column value used to filter FailedReports rows; it is also
     * passed to FailedReportListActivity and read back from its result.
     */
    public static String EXTRA_REPORT_DB_TYPE = "extra.report.db.type";

    /**
     * Given to InputWatcher together with the hint view; onEditTextClear empties the field.
     */
    @InjectView(R.id.ivClose)
    private ImageView ivClose;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.editEmail)
    private EditText editEmail;

    @InjectView(R.id.tfEmailHint)
    private TypefaceTextView tfEmailHint;

    /**
     * Shared by both modes: a spinner for a single send, and a horizontal bar whose maximum is
     * ids.size() for a batch.
     */
    private ProgressDialog pd;

    /**
     * Sent as the first task parameter in single-report mode; stays "" when the extra is absent.
     */
    String reportId = "";
    /**
     * Selects the mode: "field_report_multiple" and "citizen_issue_multiple" send the batch, and
     * any other value sends one report. "citizen_issue_multiple" also makes the exit paths set
     * RESULT_CANCELED.
     */
    private String type;
    /**
     * When null, InitControls loads every FailedReports row instead of filtering by reportType.
     */
    private String reportDBType;
    private String transactionNumber = "";

    /**
     * Kept in step with ids, which is built from this list in the same order; a non-empty list is
     * what triggers the exit confirmation.
     */
    private List<FailedReports> listFailedReport;
    private List<String> ids;

    private String documentTypeId = "";
    /**
     * Request code for FailedReportListActivity, checked in onActivityResult.
     */
    public static final int RC_SEND_MAIL = 11;
    private String projectId = "";
    private String projectTrackingId = "";
    String title = "";
    /**
     * Unlike the fields set to "", this stays null when the extra is missing, so its use is
     * guarded against both null and "".
     */
    private String issueId;

    /**
     * Each optional extra overwrites its default only when its key is present, so the "" defaults
     * survive missing keys.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcfsend_mail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(ViewReportPDFActivity.EXTRA_REPORT_ID)) {
                reportId = bundle.getString(ViewReportPDFActivity.EXTRA_REPORT_ID);
            }
            if (bundle.containsKey(EXTRA_REPORT_DB_TYPE)) {
                reportDBType = bundle.getString(EXTRA_REPORT_DB_TYPE);
            }
            // Read without a key check, so type becomes null when the extra is missing.
            type = bundle.getString(ViewReportPDFActivity.EXTRA_REPORT_TYPE);
            if (bundle.containsKey("transaction_number")) {
                transactionNumber = bundle.getString("transaction_number");
            }

            if (bundle.containsKey("document_type_id")) {
                documentTypeId = bundle.getString("document_type_id");
            }

            if (bundle.containsKey(ViewReportPDFActivity.EXTRA_PROJECT_ID)) {
                projectId = bundle.getString(ViewReportPDFActivity.EXTRA_PROJECT_ID);
            }
            if (bundle.containsKey(ViewReportPDFActivity.EXTRA_PROJECT_ID)) {
                projectId = bundle.getString(ViewReportPDFActivity.EXTRA_PROJECT_ID);
            }

            if (bundle.containsKey(ViewReportPDFActivity.EXTRA_PROJECT_TRACKING_ID)) {
                projectTrackingId = bundle.getString(ViewReportPDFActivity.EXTRA_PROJECT_TRACKING_ID);
            }

            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }

            if (bundle.containsKey(ViewReportPDFActivity.EXTRA_ISSUE_ID)) {
                issueId = bundle.getString(ViewReportPDFActivity.EXTRA_ISSUE_ID);
            }
        }
        // Must run after the extras are read, because it uses title and reportDBType.
        InitControls();
    }

    void InitControls() {

        tfTitle.setText(title);

        // An empty title falls back to the fixed heading "Send Email".
        if (title.isEmpty()) {
            tfTitle.setText("Send Email");
        }
        editEmail.addTextChangedListener(new InputWatcher(tfEmailHint, ivClose));

        // The last address that was used is preferred; the account email is used only when no last
        // address is stored.
        String lastEmail = UMApp.getApp().getPrefs().getLastEmail();
        if (lastEmail.equals("")) {
            editEmail.setText(UMApp.getApp().getPrefs().getUserEmail());
        } else {
            editEmail.setText(lastEmail);
        }

        // ids is rebuilt from the query results, so it stays empty if the query throws.
        ids = new ArrayList<>();
        try {

            // A null reportDBType loads every row; otherwise only rows whose reportType equals it
            // are loaded.
            if (reportDBType != null) {
                listFailedReport = UMApp.getApp().getDbHelper().getDao(FailedReports.class).queryBuilder().where().eq("reportType", reportDBType).query();
            } else {
                listFailedReport = UMApp.getApp().getDbHelper().getDao(FailedReports.class).queryForAll();
            }

            if (listFailedReport != null) {
                for (FailedReports listFailedReport : listFailedReport) {
                    ids.add(listFailedReport.getReportId());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the address is acceptable, otherwise the alert text. An empty field gets the
     * fill-in message and a malformed one the invalid message.
     */
    private String checkFields() {
        if (TextUtils.isEmpty(editEmail.getText().toString())) {
            return getString(R.string.alert_fill_email);
        } else if (!IsValidEmail(editEmail)) {
            return getString(R.string.alert_valid_email);
        }
        return "";
    }

    /**
     * Asks for confirmation only when failed reports were loaded. Choosing yes clears the whole
     * FailedReports table, not only rows of reportDBType, and then finishes.
     */
    public void btnBackClick(View v) {
        if (needBackConfirmation()) {
            // Builds the count into the message, e.g. 1 gives "1 report" and 3 gives "3 reports".
            int size = ids.size();
            final YesNoDialog noLocationDlg = new YesNoDialog(this);
            noLocationDlg.setTitle(R.string.send_email_reports);
            noLocationDlg.setMessage("You have selected " + size + (size == 1 ? " report" : " reports") + ".Are you sure you want to exit?.");
            // The left button is "yes" and leads to deletion and exit; the right button only
            // dismisses the dialog.
            noLocationDlg.setLeftText(R.string.yes);
            noLocationDlg.setRightText(R.string.no);

            noLocationDlg.setRightButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    noLocationDlg.dismiss();
                }
            });

            noLocationDlg.setLeftButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    noLocationDlg.dismiss();
                    try {
                        UMApp.getApp().getDbHelper().deleteAll(FailedReports.class);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The caller of a citizen-issue batch receives RESULT_CANCELED when this
                    // screen closes this way.
                    if (type != null && type.equals("citizen_issue_multiple")) {
                        Intent resultIntent = new Intent();
                        setResult(RESULT_CANCELED, resultIntent);
                    }
                    finish();
                }
            });
            noLocationDlg.show();
        } else {
            // Calls the superclass directly, because calling the overridden onBackPressed would
            // route straight back into this method.
            super.onBackPressed();
        }
    }

    /**
     * True only when at least one failed report was loaded.
     */
    public boolean needBackConfirmation() {
        return !(listFailedReport == null || listFailedReport.size() == 0);
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same confirmation as the on-screen button; the view
        // argument is not used.
        btnBackClick(null);
    }

    /**
     * Shows the no-internet alert and returns true when offline, so callers can stop right away.
     */
    protected boolean noInternet() {
        if (!EnvironmentUtils.isNetworkConnected()) {
            final AlertDialog a = new AlertDialog(this);
            a.setMessage(R.string.msg_no_internet);
            a.show();
            return true;
        }
        return false;
    }

    public void onEditTextClear(View v) {
        editEmail.setText("");
    }

    /**
     * Checks connectivity first, then the address, and only then starts sending in either batch or
     * single mode.
     */
    public void onClickSendReport(View v) {
        if (noInternet())
            return;

        String strError = checkFields();
        if (!TextUtils.isEmpty(strError)) {
            AlertDialog a = new AlertDialog(this);
            a.setMessage(strError);
            a.show();
            return;
        }

        if (type.equals("field_report_multiple") || type.equals("citizen_issue_multiple")) {
            if (listFailedReport != null) {

                // Notifies local receivers to clear their selection before the batch starts.
                Intent intent = new Intent("reset_selection");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                pd = new ProgressDialog(this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.progress_send_reports_dialog_message));
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setProgress(0);
                // Each completed task advances the bar by one, e.g. with 4 ids every report fills
                // a quarter of it.
                pd.setMax(ids.size());
                pd.show();
                // Sends only the first report here; each later one is started from the previous
                // task's completion callback.
                sendingMailSynchronously(ids.get(position));
            }
        } else {


            // Single-report mode: records an analytics event, then shows a non-cancellable wait
            // dialog.
            FlurryAgent.logEvent("Email Report - Email Report Button Clicked");
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage("Please wait...\nSending Email.");
            pd.show();

            final SendMailReporttask task = new SendMailReporttask(this);
            task.setType(type);

            task.setListener(new NetworkTask.NetworkTaskListener() {
                @Override
                public void OnTaskCompleted(boolean result, boolean canceled) {

                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    SimpleResult res = task.getResult();
                    if (result == false) {
                        if (res != null && res.getError() != null && res.getError().getCode() == 104) {
                            String url = res.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else if (res != null && res.getError() != null && res.getError().getMessage() != null) {
                            AlertDialog a = new AlertDialog(RCFSendMailActivity.this);
                            a.setMessage(res.getError().getMessage());
                            a.show();
                        } else {
                            AlertDialog a = new AlertDialog(RCFSendMailActivity.this);
                            a.setMessage(R.string.error_sending_issue);
                            a.show();
                        }
                    } else {
                        // The address is saved only after a successful send, so the next visit
                        // pre-fills it.
                        UMApp.getApp().getPrefs().setLastEmail(editEmail.getText().toString());

                        final AlertDialog a = new AlertDialog(RCFSendMailActivity.this);
                        a.setTitle(R.string.app_name);
                        // The screen closes only after the user dismisses the success message.
                        a.setMessage(res.getMessage());
                        a.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                a.dismiss();
                                finish();
                            }
                        });
                        a.show();
                    }

                }
            });

            // The transaction number and document type are always passed, even when ""; project,
            // tracking and issue ids are set only when non-empty.
            task.setTransactionNumber(transactionNumber);
            task.setDocumentTypeId(documentTypeId);

            if (projectId != null && !projectId.equals("")) {
                task.setProjectId(projectId);
            }

            if (projectTrackingId != null && !projectTrackingId.equals("")) {
                task.setProjectTrackingId(projectTrackingId);
            }

            if (issueId != null && !issueId.equals("")) {
                task.setIssueId(issueId);
            }

            // From Honeycomb on, the thread-pool executor is used so the task does not queue
            // behind other AsyncTasks. The parameters are the report id and the trimmed address.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                task.execute(reportId, editEmail.getText().toString().trim());
            else
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportId, editEmail.getText().toString().trim());
        }
    }

    /**
     * Batch state: the index into ids of the report being sent and the tallies for the final
     * summary. resetCounters clears position, both counts and the error flags.
     */
    private int position = 0;
    /**
     * Set when a send returns code 104; cleared by resetCounters.
     */
    private boolean isMaintenanceErrorOccurred = false;
    private boolean isUnknownErrorOccurred = false;
    /**
     * Neither count changes for a code 104 result. For example, with 5 ids, 3 successes, 1 failure
     * and 1 redirect, the summary reads 3 sent and 1 failed.
     */
    private int successfullySent = 0;
    private int errorInSending = 0;

    /**
     * Sends one report and handles its result. The next id is started only from this task's
     * completion callback, so reports go out one at a time, in ids order.
     */
    void sendingMailSynchronously(String reportId) {
        final String finalReportId = reportId;
        final SendMailReporttask task = new SendMailReporttask(this);
        task.setType(type);
        LogTag.v("finalReportId " + finalReportId);
        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean result, boolean canceled) {

                // The bar advances on every completion, whether the send succeeded or failed.
                pd.incrementProgressBy(1);
                LogTag.v("Progress " + pd.getProgress() + " Max " + pd.getMax());
                SimpleResult res = task.getResult();
                if (result == false) {
                    if (res != null && res.getError() != null && res.getError().getCode() == 104) {
                        String url = res.getError().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                        isMaintenanceErrorOccurred = true;
                    } else {
                        // A non-redirect failure is counted and its error text is stored on the
                        // matching row so the failed-report list can show it. Any exception here,
                        // such as no matching row, is swallowed.
                        isUnknownErrorOccurred = true;
                        errorInSending  = errorInSending  + 1;
                        try {
                            DBHelper dbHelper = UMApp.getApp().getDbHelper();
                            FailedReports failedReports = UMApp.getApp().getDbHelper().getDao(FailedReports.class).queryBuilder().where().eq("reportId", finalReportId).query().get(0);
                            // Falls back to a generic message when the result carries no error
                            // text.
                            failedReports.setErrorMessage(res != null && res.getError() != null && res.getError().getMessage() != null ? res.getError().getMessage(): "Unknown error while sending mail");
                            if (failedReports != null) {
                                dbHelper.createOrUpdate(failedReports);
                            }
                        } catch (Exception e) {

                        }
                    }
                } else {
                    LogTag.v("isUnknownErrorOccurred " + isUnknownErrorOccurred);
                    // On success the row for this id is deleted, so it no longer appears when the
                    // failures are reloaded.
                    successfullySent  = successfullySent  + 1;
                    try {
                        DeleteBuilder<FailedReports, ?> deleteBuilder = UMApp.getApp().getDbHelper().getDao(FailedReports.class).deleteBuilder();
                        Where<FailedReports, ?> where = deleteBuilder.where();
                        where.eq("reportId", finalReportId);
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }


                // position is the index of the report that just finished. With 3 ids the summary
                // appears after index 2 completes; until then position advances and the next id is
                // sent.
                if (position == ids.size() - 1) {

                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // Saved once the batch ends, whatever the outcome.
                    UMApp.getApp().getPrefs().setLastEmail(editEmail.getText().toString());

                    // Only the unknown-error flag picks the summary, so a batch whose only
                    // problems were code 104 redirects shows the full-success message.
                    if (isUnknownErrorOccurred) {
                        final AlertDialog a = new AlertDialog(RCFSendMailActivity.this);
                        a.setTitle(R.string.app_name);
                        // Produces text such as "2 Report successfully sent. 1 Report failed in
                        // sending".
                        a.setMessage(String.format("%d Report successfully sent. %d Report failed in sending", successfullySent, errorInSending));
                        a.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                a.dismiss();
                                // Opens the failed-report list with the same type and
                                // reportDBType; its result returns through onActivityResult under
                                // RC_SEND_MAIL.
                                Intent intent = new Intent(RCFSendMailActivity.this, FailedReportListActivity.class);
                                intent.putExtra(EXTRA_REPORT_DB_TYPE, reportDBType);
                                intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, type);
                                startActivityForResult(intent, RC_SEND_MAIL);
                            }
                        });
                        a.show();
                    } else {
                        final AlertDialog a = new AlertDialog(RCFSendMailActivity.this);
                        a.setTitle(R.string.app_name);
                        a.setMessage("Your reports has been successfully sent");
                        a.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                a.dismiss();


                                // Same RESULT_CANCELED handling as the confirmed back path.
                                if (type != null && type.equals("citizen_issue_multiple")) {
                                    Intent intent = new Intent(RCFSendMailActivity.this, BulkActionListActivity.class);
                                    setResult(RESULT_CANCELED, intent);
                                }
                                finish();
                            }
                        });
                        a.show();
                    }
                } else {

                    // Advance first so that the next send uses the following id.
                    position++;
                    sendingMailSynchronously(ids.get(position));
                }
            }
        });


        // In batch mode the batch report id is also set as the task's issue id.
        if (reportId != null && !reportId.equals("")) {
            task.setIssueId(reportId);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            task.execute(finalReportId, editEmail.getText().toString().trim());
        else
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalReportId, editEmail.getText().toString().trim());
    }

    public boolean IsValidEmail(EditText edittext) {
        String EMAIL_REGEX = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
        Pattern pattern = Pattern.compile(EMAIL_REGEX);
        Matcher matcher = pattern.matcher(edittext.getText().toString());
        return matcher.matches();
    }

    /**
     * When the failed-report list returns RESULT_OK with extras, the remaining failures are
     * reloaded and the tallies reset, so the next Send restarts at index 0. Any other result
     * closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SEND_MAIL) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (extras.containsKey(EXTRA_REPORT_DB_TYPE))
                        reportDBType = extras.getString(EXTRA_REPORT_DB_TYPE);
                    // Overwritten without a key check, so type becomes null if the result omits
                    // it.
                    type = extras.getString(ViewReportPDFActivity.EXTRA_REPORT_TYPE);
                    try {
                        // Unlike InitControls, a null reportDBType filters by "field_report" here
                        // instead of loading every row.
                        listFailedReport = UMApp.getApp().getDbHelper().getDao(FailedReports.class).queryBuilder().where().eq("reportType", reportDBType != null ? reportDBType : "field_report").query();
                        ids = new ArrayList<>();
                        for (FailedReports failedReport : listFailedReport) {
                            ids.add(failedReport.getReportId());
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    resetCounters();
                }
            } else {
                if (type != null && type.equals("citizen_issue_multiple")) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
            }
        }
    }

    /**
     * Only onActivityResult calls this; the first batch relies on the field initializers, so a new
     * batch starts at index 0 with zero counts.
     */
    private void resetCounters() {
        position = 0;
        isMaintenanceErrorOccurred = false;
        isUnknownErrorOccurred = false;
        successfullySent = 0;
        errorInSending = 0;
    }
}
