/*
 * Shows one lease inspection report as a PDF page in a WebView and lets the user bookmark it,
 * comment on it, email, share or delete it, and view its lease objects on a map. onCreate reads
 * the report id and the bookmark and comment state from the intent extras, then InitControls loads
 * the page and, for a report opened by issue id, calls updateIssues to fetch its details.
 * updateIssues fills the bookmark, comment and owner state and hands the raw response to
 * getLeaseInspectionPillar, which parses map objects into leaseInspection through parsePinJson and
 * setData. btnBackClick reports bookmark and comment changes back to the caller with result code
 * 88.
 */
package com.fendevel.smartcity311.fieldapp.leaseinspection;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.ShowMapLocActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.BookmarkIssueTask;
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.PinInformation;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.DeleteReportTask;
import com.fendevel.smartcity311.tasks.LeaseReportDetailTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.JSONParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's state lives in fields shared by the UI callbacks and the network task listeners,
 * which run back on the main thread.
 */
public class ViewLeaseReportPDFActivity extends AppCompatActivity {

    /**
     * Request code for LeaseReportCommentActivity; onActivityResult matches on it to take back the
     * edited comment list.
     */
    public static final int RC_GET_COMMENTS = 10;
    /**
     * The EXTRA_ keys serve both for the extras read in onCreate and for the result intent built
     * in btnBackClick and the delete flow.
     */
    public static String EXTRA_LEASE_IS_BOOKMARK = "extra.lease.is.bookmarked";
    public static String EXTRA_LEASE_REPORT = "extra.lease.report";
    public static String EXTRA_LEASE_REPORT_ID = "extra.lease.report.id";
    public static String EXTRA_POS = "extra.position";
    public static String EXTRA_LEASE_COMMENT = "extra.lease.comments";
    public static String EXTRA_IS_MY_REPORT = "extra.is.my.report";


    /**
     * Current comment list; null and empty both count as no comments in checkEmptyData.
     */
    private ArrayList<InnerComment> innerComments;
    /**
     * Null means the bookmark state is not yet known, which disables the bookmark button until
     * extras or a detail fetch supply it.
     */
    private Boolean isBookmarked;
    private String leaseReportId;
    /**
     * Bookmark state as last loaded from the extras or the server; isBookmarkedChanged compares
     * isBookmarked against it.
     */
    private Boolean isSeverBookmarked;
    private ImageButton ibBack;
    private FloatingActionButton fabDelete;
    private ImageView ivEmail, ivBoookmark, ivComment;
    private int position;
    private WebView webView;
    private String PDF_URL = "";

    private String transactionNumber = "";
    private String documentTypeId = "";
    private String type;
    private boolean isMyReport = false;
    private BookmarkIssueTask bookmarkIssueTask;
    /**
     * pd is replaced by each method that shows a progress dialog, while pagePd keeps the page
     * loading dialog created in InitControls.
     */
    private ProgressDialog pd, pagePd;
    private LeaseReportDetailTask taskDetail;
    private LeaseInspection leaseInspection;
    /**
     * Set when a map view was requested before details were loaded, so getLeaseInspectionPillar
     * opens the map once parsing ends.
     */
    boolean requestForMap;
    /**
     * True once a detail fetch returned a lease pillar list, which lets onMapView open the map
     * without fetching again.
     */
    boolean hasData;
    /**
     * Report id sent to LeaseReportDetailTask; a non-empty value at setup makes InitControls fetch
     * details at once.
     */
    private String setIdToFindDetails = "";
    private String notificationId;

    /**
     * Set from the comment screen's result and used by btnBackClick to decide whether to report
     * comment changes.
     */
    private boolean isCommentDataChanged;

    /**
     * Extras are read before InitControls because the page URL and the immediate detail fetch both
     * depend on leaseReportId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_lease_report_pdf);

        // Every extra is optional; a key that is absent leaves its field at its default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey(EXTRA_LEASE_REPORT_ID)) {
                leaseReportId = bundle.getString(EXTRA_LEASE_REPORT_ID);
            }
            if (bundle.containsKey(EXTRA_LEASE_IS_BOOKMARK)) {
                isBookmarked = bundle.getBoolean(EXTRA_LEASE_IS_BOOKMARK);
                isSeverBookmarked = isBookmarked;
            }
            if (bundle.containsKey(EXTRA_LEASE_COMMENT)) {
                innerComments = (ArrayList<InnerComment>) bundle.getSerializable(EXTRA_LEASE_COMMENT);
            }

            if (bundle.containsKey(EXTRA_IS_MY_REPORT)) {
                isMyReport = bundle.getBoolean(EXTRA_IS_MY_REPORT);
            }

            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }

            // An issue id overrides any lease report id read above and also marks the report for a
            // detail fetch.
            if (bundle.containsKey("extra.issue.id")) {
                leaseReportId = bundle.getString("extra.issue.id");
                setIdToFindDetails = leaseReportId;
            }

            if (bundle.containsKey("extra.issue.notification.id")) {
                notificationId = getIntent().getExtras().getString("extra.issue.notification.id");
            }
        }

        // The PDF URL is built once here and reused when the comment screen reports changes.
        PDF_URL = new WebService().getLeaseReportPDF(leaseReportId);
        InitControls();
    }

    /**
     * Binds the views, sets up the page loading dialog and WebView, loads the PDF and sets the
     * initial icons.
     */
    void InitControls() {
        ivComment = findViewById(R.id.ivComment);
        ivBoookmark = findViewById(R.id.ivBoookmark);
        ivEmail = findViewById(R.id.ivEmail);
        ibBack = findViewById(R.id.ibBack);
        fabDelete = findViewById(R.id.fabDelete);
        webView = findViewById(R.id.webView);

        // Without a connection, setup stops after the view lookups, so no page loads, no dialog
        // exists and the delete button gets no listener.
        if (noInternet())
            return;

        // The dialog cannot be dismissed by touch or back, so its Cancel button, which also closes
        // the activity, is the only way out of a stalled load.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_loading_data));
        pagePd = pd;
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ViewLeaseReportPDFActivity.this.finish();
            }
        });

        // Overview mode, wide viewport and an initial scale of 1 open the page zoomed out to its
        // full width, with pinch zoom enabled.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setInitialScale(1);

        // On platform versions after Honeycomb the on-screen zoom buttons are hidden while pinch
        // zoom stays on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Handle the error
                Toast.makeText(ViewLeaseReportPDFActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check stops the dialog from being shown twice when several page starts fire,
                // such as on redirects. These callbacks use the page's own loading dialog, which
                // other methods' dialogs in pd do not replace.
                if (!pagePd.isShowing())
                    pagePd.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses the page dialog after each finished load, including the reload
                // triggered by changed comments.
                pagePd.dismiss();
            }
        });

        webView.loadUrl(PDF_URL);


        // Icons are set only when the bookmark state came in the extras; otherwise updateIssues
        // sets them after its fetch.
        if (isBookmarked != null) {
            ivBoookmark.setImageResource((isBookmarked) ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
            ivComment.setImageResource(checkEmptyData() ? R.drawable.ic_comment : R.drawable.ic_comment_selected);

        }
        if (isMyReport) {
            fabDelete.setVisibility(View.VISIBLE);
        }

        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteReportClick();
            }
        });
        // Only reports opened by issue id are fetched here; others fetch on demand through
        // onMapView.
        if (!setIdToFindDetails.isEmpty()) {
            updateIssues();
        }

    }


    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Opens the map at once when details are loaded, else fetches them with requestForMap set so
     * the map opens after parsing.
     */
    public void onMapView(View view) {
        // Points the detail fetch at the current report even when it was not opened by issue id.
        setIdToFindDetails = leaseReportId;

        if (hasData) {
            onMapViewClicked();

        } else {
            requestForMap = true;
            updateIssues();

        }
    }


    /**
     * Hands the report id and the lease report type string to the mail screen, which does the
     * sending.
     */
    public void onClickSendMail(View view) {
        FlurryAgent.logEvent("Lease Inspection - Send Email Button Clicked");
        FlurryAgent.logEvent("View Form - Send Email Button Clicked");

        Intent intent = new Intent(this, RCFSendMailActivity.class);
        intent.putExtra(ViewReportPDFActivity.EXTRA_ISSUE_ID, leaseReportId);
        intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, getResources().getString(R.string.type_lease_report));

        startActivity(intent);
    }

    /**
     * Builds the result for the caller only when comments or the bookmark changed, then finishes
     * either way.
     */
    public void btnBackClick(View view) {

        Intent intent = new Intent();
        // With nothing changed no result is set, so the caller receives the default result.
        if (isCommentDataChanged || isBookmarkedChanged()) {
            intent.putExtra(EXTRA_LEASE_REPORT_ID, leaseReportId);
            if (type != null) {
                // For a list opened with a type, the item is reported as deleted when its bookmark
                // changed on the bookmarked list, or when comments changed and are now empty on
                // the commented list; for example type commented, comments changed and
                // innerComments empty gives action deleted.
                if ((type.equalsIgnoreCase("bookmarked") && isBookmarkedChanged()) ||
                        ((type.equalsIgnoreCase("commented") && isCommentDataChanged && checkEmptyData()))) {
                    intent.putExtra("action", "deleted");
                } else if (isCommentDataChanged || isBookmarkedChanged()) {
                    intent.putExtra("action", "onDataChange");

                    intent.putExtra(EXTRA_LEASE_IS_BOOKMARK, isBookmarked);
                    if (isCommentDataChanged) {
                        intent.putExtra(EXTRA_LEASE_COMMENT, innerComments);
                    }

                }
            } else {
                if (isCommentDataChanged || isBookmarkedChanged()) {
                    intent.putExtra("action", "onDataChange");
                    intent.putExtra(EXTRA_LEASE_IS_BOOKMARK, isBookmarked);
                    if (isCommentDataChanged) {
                        intent.putExtra(EXTRA_LEASE_COMMENT, innerComments);
                    }

                }
            }
            // Result code 88 is the code the delete flow also uses for its result.
            setResult(88, intent);

        }

        finish();
    }

    /**
     * Routes the back key through the back button's handler so the same result intent is built
     * before the activity closes.
     */
    @Override
    public void onBackPressed() {
        ibBack.performClick();
        super.onBackPressed();
    }

    /**
     * Removing a bookmark asks for confirmation first; adding one runs straight away.
     */
    public void onBookmarkClicked(final View view) {

        // Ignored while the bookmark state is unknown, since the task needs it to choose between
        // adding and removing.
        if (isBookmarked == null)
            return;

        if (isBookmarked) {

            final YesNoDialog dlg = new YesNoDialog(this);
            dlg.setTitle(R.string.delete_bookmark_issue);
            dlg.setMessage(R.string.delete_bookmark_issue_msg);
            dlg.setLeftText(R.string.no);
            dlg.setRightText(R.string.yes);
            dlg.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBookmarkedTask();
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
        } else {
            removeBookmarkedTask();
        }
    }

    /**
     * Runs the bookmark toggle in either direction; setForCreate(!isBookmarked) makes it add when
     * the report is not bookmarked and remove when it is.
     */
    private void removeBookmarkedTask() {

        // Replaces pd with this task's dialog, while pagePd keeps the page loading dialog.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        bookmarkIssueTask = new BookmarkIssueTask(ViewLeaseReportPDFActivity.this);
        bookmarkIssueTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean result, boolean isCancelled) {

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                // A cancelled task or a closing activity gets no dialogs, since showing them on a
                // finishing activity is not allowed.
                if (isCancelled || isFinishing())
                    return;

                IssueDetailsResult result1 = bookmarkIssueTask.getResult();
                // A failure or an empty result shows an alert, with the server's error message
                // when one is present.
                if (!result || bookmarkIssueTask.getResult() == null) {

                    final AlertDialog dialog = new AlertDialog(ViewLeaseReportPDFActivity.this);
                    dialog.setTitle("MineGuard");
                    if (result1 != null && result1.getError() != null) {
                        dialog.setMessage("" + result1.getError().getMessage());
                    }
                    dialog.show();
                }

                // Stops here on an empty result, so local state changes only when the server
                // returned one.
                if (bookmarkIssueTask.getResult() == null)
                    return;

                if (result) {

                    // Flips only the local state; isSeverBookmarked keeps the loaded value, so
                    // isBookmarkedChanged now reports true until the state is flipped back.
                    isBookmarked = !isBookmarked;
                    FlurryAgent.logEvent("Lease Inspection - Report " + ((isBookmarked) ? "Bookmarked" : "Bookmark deleted"));

                    ivBoookmark.setImageResource((isBookmarked) ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);

                    AlertDialog dialog = new AlertDialog(ViewLeaseReportPDFActivity.this);
                    dialog.setMessage((isBookmarked ? getString(R.string.bookmark_added_sucess) : getString(R.string.bookmark_remove_success)));
                    dialog.show();

                }
            }
        });


        bookmarkIssueTask.setForCreate(!isBookmarked);
        bookmarkIssueTask.setType(getResources().getString(R.string.type_lease_report));
        // Below Honeycomb execute is used; from Honeycomb on the task runs on the thread pool
        // executor so it is not queued behind other AsyncTasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            bookmarkIssueTask.execute(leaseReportId);
        else
            bookmarkIssueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, leaseReportId);

    }

    /**
     * Passes the current comments so the comment screen starts from them; its result comes back in
     * onActivityResult.
     */
    public void onCommentClicked(View view) {
        Intent intent = new Intent(this, LeaseReportCommentActivity.class);
        intent.putExtra(EXTRA_LEASE_COMMENT, innerComments);
        intent.putExtra(EXTRA_LEASE_REPORT_ID, leaseReportId);
        startActivityForResult(intent, RC_GET_COMMENTS);
    }

    /**
     * Returns false while the state is unknown.
     */
    private boolean isBookmarkedChanged() {
        if (isBookmarked == null)
            return false;

        if (isSeverBookmarked == null)
            return false;


        // Boolean compareTo is non-zero only when the two values differ, for example true against
        // false.
        return (isBookmarked.compareTo(isSeverBookmarked) != 0);
    }

    /**
     * Replaces the comment list with the one returned under the key comments and updates the
     * comment icon to match.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RC_GET_COMMENTS) {
            // A null result intent, such as after the comment screen is closed without one, keeps
            // the current comments.
            if (data == null)
                return;

            innerComments = (ArrayList<InnerComment>) data.getExtras().getSerializable("comments");
            ivComment.setImageResource(checkEmptyData() ? R.drawable.ic_comment : R.drawable.ic_comment_selected);
            Bundle bundle = data.getExtras();
            // The changed flag is overwritten only when the key is present, so a result without it
            // keeps the earlier value.
            if (bundle.containsKey("isDataChanged")) {

                isCommentDataChanged = bundle.getBoolean("isDataChanged");

            }
            // Reloads the PDF after comment changes so the page is fetched again from PDF_URL.
            if (isCommentDataChanged) {
                webView.loadUrl(PDF_URL);
            }

        }

    }

    /**
     * Null and empty lists are both treated as no comments.
     */
    private boolean checkEmptyData() {
        if (innerComments == null || innerComments.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes the report after a yes in the confirmation dialog.
     */
    public void onDeleteReportClick() {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_report);
        dlg.setMessage(UMApp.getApp().getResources().getString(R.string.delete_this_report_message));
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The task is created and started only on yes; the dialog closes right after
                // starting it, without waiting for the result.
                final DeleteReportTask task = new DeleteReportTask(ViewLeaseReportPDFActivity.this);
                task.setListener(new NetworkTask.NetworkTaskListener() {
                    @Override
                    public void OnTaskCompleted(boolean result, boolean isCancelled) {
                        SimpleResult result1 = task.getResult();
                        // On failure with error code 104, the error message is opened in a
                        // browser, with a web scheme prefix added when it has none; other failures
                        // leave the screen as is.
                        if (!result) {
                            if (result1 != null && result1.getError() != null && result1.getError().getCode() == 104) {

                                String url = result1.getError().getMessage();
                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;
                                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browse);
                            }
                        }

                        // On success the caller gets result 88 with action deleted and the report
                        // id, and the activity closes.
                        if (result) {
                            FlurryAgent.logEvent("Lease Inspection - Report deleted");
                            Intent intent = new Intent();
                            intent.putExtra("action", "deleted");
                            intent.putExtra(EXTRA_LEASE_REPORT_ID, leaseReportId);
                            setResult(88, intent);
                            finish();
                        }
                    }
                });
                // The task's type is set to lease before it is started.
                task.setType("lease");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    task.execute(leaseReportId);
                else
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, leaseReportId);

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
     * Fetches report details, then updates bookmark, comment and delete controls and prepares map
     * data from the response.
     */
    @SuppressLint("NewApi")
    private void updateIssues() {

        // No request is sent without a report id, so requestForMap stays as it was.
        if (leaseReportId == null)
            return;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.process_leasedetail));
        pd.show();

        taskDetail = new LeaseReportDetailTask(ViewLeaseReportPDFActivity.this);
        taskDetail.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean result, boolean isCancelled) {

                // The dialog is dismissed before any outcome is handled, including error alerts
                // shown next.
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                // On failure any pending map request is dropped, and each error code gets its own
                // handling, checked in order.
                if (!result) {
                    requestForMap = false;
                    if (taskDetail.getError() != null) {
                        // Code 104 opens the error message in a browser, with a web scheme prefix
                        // added when it has none.
                        if (taskDetail.getError().getCode() == 104) {

                            String url = taskDetail.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browse);
                        } else if (taskDetail.getError().getCode() == 302) {
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(ViewLeaseReportPDFActivity.this);
                            alert.setMessage(taskDetail.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intent = new Intent(ViewLeaseReportPDFActivity.this, FieldAppHomeScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();

                        } else if (taskDetail.getError().getCode() == 409) {
                            UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(ViewLeaseReportPDFActivity.this);
                            alert.setMessage(taskDetail.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    Intent intent = new Intent(ViewLeaseReportPDFActivity.this, EditProfileActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();

                        } else if (taskDetail.getError().getCode() == 999) {
                            if (isFinishing())
                                return;
                            final AlertDialog dialog = new AlertDialog(ViewLeaseReportPDFActivity.this);
                            dialog.setMessage(R.string.no_issues_found);
                            dialog.show();
                        } else if (taskDetail.getError().getCode() == 401) {
                            if (isFinishing())
                                return;
                            final AlertDialog dialog = new AlertDialog(ViewLeaseReportPDFActivity.this);
                            dialog.setMessage(taskDetail.getError().getMessage());
                            dialog.show();
                            dialog.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ViewLeaseReportPDFActivity.this.finish();
                                }
                            });

                        } else if (taskDetail.getError().getMessage() != null) {
                            if (isFinishing())
                                return;
                            final AlertDialog dialog = new AlertDialog(ViewLeaseReportPDFActivity.this);
                            dialog.setMessage(taskDetail.getError().getMessage());
                            dialog.show();
                        } else {
                            if (isFinishing())
                                return;
                            final AlertDialog dialog = new AlertDialog(ViewLeaseReportPDFActivity.this);
                            dialog.setMessage(getString(R.string.error_fetching_reports));
                            dialog.show();
                        }
                    }

                }

                // A cancelled task changes nothing, even when it succeeded.
                if (result && !isCancelled) {

                    FlurryAgent.logEvent("Lease Inspection - Notified Report opened");
                    if (taskDetail.getResult() != null) {
                        if (taskDetail.getResult().getLeasereports() != null) {
                            FlurryAgent.logEvent("Lease Inspection - Notified Report opened");
                            // Both bookmark fields get the server value, so a fresh fetch never
                            // counts as a local change.
                            innerComments = taskDetail.getResult().getLeasereports().getLatestComments();
                            isBookmarked = taskDetail.getResult().getLeasereports().isBookmarked();
                            isSeverBookmarked = isBookmarked;
                            if (taskDetail.getResult().getLeasereports() != null) {
                                ivBoookmark.setImageResource((taskDetail.getResult().getLeasereports().isBookmarked()) ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
                                ivComment.setImageResource((taskDetail.getResult().getLeasereports().getLatestComments() != null && taskDetail.getResult().getLeasereports().getLatestComments().size() > 0) ? R.drawable.ic_comment_selected : R.drawable.ic_comment);

                                // The delete button is shown only when the report's owner id
                                // equals the logged-in user's id.
                                if (taskDetail.getResult().getLeasereports().getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
                                    fabDelete.setVisibility(View.VISIBLE);

                                } else {
                                    fabDelete.setVisibility(View.GONE);
                                }
                            }

                        }
                    }


                    // leaseInspection is created on the first successful fetch, even when the
                    // response has no map data.
                    if (leaseInspection == null) {
                        leaseInspection = new LeaseInspection();
                    }

                    if (taskDetail.getResult() != null) {
                        if (taskDetail.getResult().getLeasereports() != null) {
                            if (taskDetail.getResult().getLeasereports().getLease() != null) {
                                if (taskDetail.getResult().getLeasereports().getLease().getPillarlist() != null) {
                                    // hasData is set only when a pillar list exists, so without
                                    // one onMapView fetches again on each tap.
                                    hasData = true;
                                    //lease_boundary information
                                    PinInformation pinInformation_boundary = new PinInformation();
                                    // The pillar list forms one group, which becomes the lease
                                    // boundary shown on the map.
                                    pinInformation_boundary.setPins((ArrayList<Pillar>) taskDetail.getResult().getLeasereports().getLease().getPillarlist());
                                    ArrayList<PinInformation> pinInformations_boundary = new ArrayList<PinInformation>();
                                    pinInformations_boundary.add(pinInformation_boundary);
                                    leaseInspection.setPillarInformation(pinInformations_boundary);

                                    // Photo objects are parsed from the raw response text, not
                                    // from the parsed result, and a pending map request is opened
                                    // there.
                                    getLeaseInspectionPillar(taskDetail.getResult().getReponseString());

                                }

                            }
                        }
                    }

                }
            }
        });

        // The notification id is sent as well, and is null when the activity was not opened with
        // one.
        taskDetail.setNotificationId(notificationId);
        taskDetail.setReportid(setIdToFindDetails);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            taskDetail.execute();
        else
            taskDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Parses leasereports.photolist from the raw JSON; each entry has an object_type and an
     * object_data object.
     */
    private void getLeaseInspectionPillar(String reponseString) {
        if (reponseString == null)
            return;
        // A null or empty response returns before the map request check, so a pending request is
        // not opened.
        if (TextUtils.isEmpty(reponseString))
            return;

        if (leaseInspection == null) {
            leaseInspection = new LeaseInspection();
        }
        JSONObject responseMapper;
        try {
            responseMapper = new JSONObject(reponseString);


            // A missing leasereports or photolist throws JSONException, which skips all entries;
            // entries parsed before an error keep their data.
            JSONObject objectArray = responseMapper.getJSONObject("leasereports");

            JSONArray mainArray = objectArray.getJSONArray("photolist");

            for (int q = 0; q < mainArray.length(); q++) {
                JSONObject jsonObject = mainArray.getJSONObject(q);
                // A missing object_type reads as 0, which setData ignores.
                int type = jsonObject.optInt("object_type", 0);
                JSONObject jsonChildObject = jsonObject.getJSONObject("object_data");

                ArrayList<PinInformation> lease_pin_information = new ArrayList<PinInformation>();
                // Only object_type 1004 has its feature text read in parsePinJson.
                boolean isFatures = type == 1004;
                System.out.println("objectType:" + type);
                lease_pin_information = parsePinJson(jsonChildObject, isFatures);
                setData(lease_pin_information, type);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block, so a pending map request is opened even when parsing stopped
        // on an error.
        if (requestForMap) {
            requestForMap = false;
            onMapViewClicked();
        }
    }

    /**
     * Stores parsed groups on leaseInspection by object_type: 1000 to 1004 keep the whole list,
     * 1005 and 1006 keep only the first pin of the first group.
     */
    public void setData(ArrayList<PinInformation> lease_pin_information, int type) {
        if (leaseInspection == null)
            return;
        if (lease_pin_information == null)
            return;
        // Null or empty lists return early, so an earlier value for that type is kept.
        if (lease_pin_information.size() == 0)
            return;
        switch (type) {
            case 1000:
                leaseInspection.setPitInformation(lease_pin_information);
                break;
            case 1001:
                leaseInspection.setStockInformation(lease_pin_information);
                break;
            case 1002:
                leaseInspection.setWasteInformation(lease_pin_information);
                break;
            case 1003:
                leaseInspection.setPlantationInformation(lease_pin_information);
                break;
            case 1004:
                leaseInspection.setOtherInformation(lease_pin_information);
                break;
            case 1005:
                // For example two groups with three pins each keep only the first pin of the first
                // group.
                leaseInspection.setOfficeInformation(lease_pin_information.get(0).getPins().get(0));
                break;
            case 1006:
                //Weightbridge
                leaseInspection.setWeighInformation(lease_pin_information.get(0).getPins().get(0));
                break;
        }
    }

    /**
     * Turns object_data into one PinInformation per key whose value is a JSON object; keys with
     * other values are skipped.
     */
    private ArrayList<PinInformation> parsePinJson(JSONObject object, boolean isFeature) {
        ArrayList<PinInformation> infos = new ArrayList<>();
        PinInformation info = null;
        if (object != null) {
            Iterator<?> keys = object.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    info = new PinInformation();
                    if (object.get(key) instanceof JSONObject) {
                        JSONObject jsonObject = object.getJSONObject(key);
                        Iterator<?> keys1 = jsonObject.keys();
                        ArrayList<Pillar> pillars = new ArrayList<>();
                        // Sorted by numeric key so pillars keep their order
                        SortedMap<Integer, Pillar> map = new TreeMap<>();
                        while (keys1.hasNext()) {
                            String key1 = (String) keys1.next();
                            if (jsonObject.get(key1) instanceof JSONObject) {

                                // Each inner JSON object is unmarshalled into a Pillar.
                                Pillar pillar = JSONParser.unmarshall(jsonObject.get(key1).toString(), Pillar.class);
                                // A non-numeric key on an object value throws
                                // NumberFormatException, which the catch below turns into skipping
                                // that whole group.
                                map.put(Integer.parseInt(key1), pillar);
                            } else if (key1.equalsIgnoreCase("feature") && isFeature) {
                                info.setFeature(jsonObject.getString(key1));
                            }

                        }

                        pillars.addAll(map.values());
                        info.setPins(pillars);

                        infos.add(info);
                    }
                } catch (Throwable e) {
                    try {
                        System.out.println(key + ":" + object.getString(key));
                    } catch (Exception e1) {
                    }
                    e.printStackTrace();
                }
            }
        }
        return infos;
    }


    /**
     * Callers reach this only after updateIssues or getLeaseInspectionPillar has created
     * leaseInspection.
     */
    public void onMapViewClicked() {
        Intent intent = new Intent(this, ShowMapLocActivity.class);

        // Each group list is added only when it is non-empty, so the map screen gets only the
        // layers that have data.
        if (leaseInspection.getPitInformation() != null && leaseInspection.getPitInformation().size() > 0)
            intent.putExtra("pin_information", leaseInspection.getPitInformation());
        if (leaseInspection.getStockInformation() != null && leaseInspection.getStockInformation().size() > 0)
            intent.putExtra("stock_information", leaseInspection.getStockInformation());
        if (leaseInspection.getWasteInformation() != null && leaseInspection.getWasteInformation().size() > 0)
            intent.putExtra("waste_information", leaseInspection.getWasteInformation());
        if (leaseInspection.getPlantationInformation() != null && leaseInspection.getPlantationInformation().size() > 0)
            intent.putExtra("plan_information", leaseInspection.getPlantationInformation());
        if (leaseInspection.getOtherInformation() != null && leaseInspection.getOtherInformation().size() > 0)
            intent.putExtra("features_Information", leaseInspection.getOtherInformation());
        if (leaseInspection.getPillarInformation() != null && leaseInspection.getPillarInformation().size() > 0)
            intent.putExtra("lease_pin_information", leaseInspection.getPillarInformation());

        // Office and weighbridge pins are sent as single LatLng points, not as pin lists.
        if (leaseInspection.getOfficeInformation() != null)
            intent.putExtra("office_loc", new LatLng(leaseInspection.getOfficeInformation().getLatitude(), leaseInspection.getOfficeInformation().getLongitude()));
        if (leaseInspection.getWeighInformation() != null)
            intent.putExtra("weighbridge_loc", new LatLng(leaseInspection.getWeighInformation().getLatitude(), leaseInspection.getWeighInformation().getLongitude()));

        intent.putExtra("show_pit_marker", false);
        startActivity(intent);
    }

    /**
     * Shares a text link built from the share string resource with the report id, through the
     * system chooser.
     */
    public void onShareReportClick(View v) {
        if (leaseReportId == null)
            return;

        String msg = String.format(getString(R.string.leaseinspection_sharelink), leaseReportId);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Geomine Lease Report");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
    }

    /**
     * Dismisses both dialogs before destruction, since a dialog still showing on a destroyed
     * activity leaks its window.
     */
    @Override
    protected void onDestroy() {
        if (pagePd != null && pagePd.isShowing())
            pagePd.dismiss();
        if (pd != null && pd.isShowing())
            pd.dismiss();
        super.onDestroy();
    }
}
