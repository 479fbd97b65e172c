/*
 * Shows a lease technical report as a PDF page in a WebView and lets the user bookmark, comment
 * on, email, share or delete it. The report arrives either as a serialized object or as only an
 * id. onCreate builds the PDF address from whichever is present, and InitControls loads it and,
 * when an id was given, fetches full details with LeaseTechnicleInspectionDetailTask. Bookmark and
 * delete requests run as network tasks whose callbacks update the icons and local flags. Bookmark
 * and comment changes are measured against the state first received, so onBackPressed can tell the
 * calling screen whether the report changed or should leave its list.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.BookmarkIssueTask;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.DeleteReportTask;
import com.fendevel.smartcity311.tasks.LeaseTechnicleInspectionDetailTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;

import java.util.ArrayList;
import java.util.Collection;

public class ViewLeaseTechnicleReportPDFActivity extends AppCompatActivity {

    private String PDF_URL = "";
    private Leasetechnicalreports leaseTechnicleReports;
    private WebView webView;
    /**
     * The page-load client and every task callback read this field when they run, not when they
     * were set up. They therefore act on whichever dialog it holds at that moment, and
     * removeBookmarkedTask and updateIssues each replace it with a new dialog.
     */
    private ProgressDialog pd;

    FloatingActionButton fabDelete;
    private String transactionNumber = "";
    private String documentTypeId = "";
    private ImageView ivComment;

    public static final int RC_INNER_DETIALS = 88;
    private final int RC_COMMNET_ACTIVITY = 87;
    /**
     * Taken from the launching intent and sent back unchanged with a delete result, so the caller
     * can find the row to remove.
     */
    private int position = 0;
    private BookmarkIssueTask bookmarkIssueTask;
    private LeaseTechnicleInspectionDetailTask taskDetail;
    private boolean isCommentDataChanged = false;
    /**
     * Local bookmark state that the bookmark task toggles. It is compared with isSeverBookmarked
     * to detect a change, so both must start from the same value.
     */
    private Boolean isBookmarked = false;
    /**
     * Baseline bookmark state as last received from the intent or the server. It is only reset
     * when that state is loaded again, never when the user toggles.
     */
    private Boolean isSeverBookmarked = false;
    private ArrayList<InnerComment> innerComments;
    private ImageView ivBoookmark,ivEmail;
    public static String EXTRA_LEASE_REPORT = "extra.lease.report";
    public static String EXTRA_LEASE_IS_BOOKMARK = "extra.lease.is.bookmarked";
    public static String EXTRA_LEASE_REPORT_ID = "extra.lease.report.id";
    public static String EXTRA_LEASE_COMMENT = "extra.lease.comments";
    public static String EXTRA_IS_MY_REPORT = "extra.is.my.report";
    public static String EXTRA_POS = "extra.position";
    public static String EXTRA_ISSUE_ID = "extra.issue.id";

    /**
     * type names the list that opened this screen; onBackPressed checks whether it contains
     * "bookmarked" or "commented". setIdToFindDetails is the report id used when no report object
     * was passed.
     */
    private String type,setIdToFindDetails = "";
    private Boolean isMyReport;
    private boolean contentChanged;
    private String notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_spot_report_pdf);

        // Every extra is optional. Any key that is absent leaves its field at the default declared
        // above.
        Bundle commentBundle = getIntent().getExtras();

        if (commentBundle != null) {
            if (commentBundle.containsKey("data"))
                leaseTechnicleReports = (Leasetechnicalreports) commentBundle.getSerializable("data");

            if (commentBundle.containsKey("position"))
                position = commentBundle.getInt("position");

            if (commentBundle.containsKey("type")){
                type= commentBundle.getString("type");
            }

            if (commentBundle.containsKey(ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK)){
                isBookmarked = commentBundle.getBoolean(ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK);
                // Both flags start equal, so isBookmarkedChanged reports no change until the user
                // toggles.
                isSeverBookmarked = isBookmarked;
            }

            if (commentBundle.containsKey(ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_COMMENT))
                innerComments = (ArrayList<InnerComment>) commentBundle.getSerializable(ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_COMMENT);

            if (commentBundle.containsKey(ViewLeaseTechnicleReportPDFActivity.EXTRA_IS_MY_REPORT))
                isMyReport = commentBundle.getBoolean(ViewLeaseTechnicleReportPDFActivity.EXTRA_IS_MY_REPORT);

            if (commentBundle.containsKey(ViewLeaseTechnicleReportPDFActivity.EXTRA_ISSUE_ID))
                setIdToFindDetails=commentBundle.getString(ViewLeaseTechnicleReportPDFActivity.EXTRA_ISSUE_ID);

            if (commentBundle.containsKey("extra.issue.notification.id"))
                notificationId = getIntent().getExtras().getString("extra.issue.notification.id");
        }

        // A passed report supplies its own id. Otherwise the id extra is used, and the PDF can
        // load before the detail task fills in the report.
        if (leaseTechnicleReports != null) {
            PDF_URL = new WebService().getTechnicalLeaseReportPDF(leaseTechnicleReports.get_id());
        }
        else {
            PDF_URL = new WebService().getTechnicalLeaseReportPDF(setIdToFindDetails);
        }

        InitControls();
    }

    void InitControls() {

        ivComment = (ImageView) findViewById(R.id.ivComment);
        ivBoookmark = (ImageView) findViewById(R.id.ivBoookmark);
        ivEmail = (ImageView) findViewById(R.id.ivEmail);
        fabDelete = (FloatingActionButton) findViewById(R.id.fabDelete);

        webView = (WebView) findViewById(R.id.webView);

        // Without a connection this returns before the WebView is configured, so neither the page
        // nor the detail fetch is started.
        if (noInternet())
            return;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_loading_data));
        // The dialog cannot be dismissed by touch or back. This button is the only way out during
        // loading, and it closes the whole screen.
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Initial scale 1 together with overview mode and a wide viewport opens the page zoomed
        // out to its full width.
        webView.setInitialScale(1);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Pinch zoom stays on while the on-screen zoom buttons are hidden. The setting is
            // guarded by the platform version check.
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Toast.makeText(ViewLeaseTechnicleReportPDFActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The show is guarded because onPageStarted can fire again, for example on the
                // reload after a comment change, while the dialog is already up.
                if (pd.isShowing() == false)
                    pd.show();
            }

            public void onPageFinished(WebView view, String url) {
                pd.dismiss();
            }

        });

        webView.loadUrl(PDF_URL);

        // Icons and the delete button are set only when a report object was passed. With only an
        // id, updateIssues sets them once the details arrive.
        if (leaseTechnicleReports != null){
            ivBoookmark.setImageResource(leaseTechnicleReports.isBookmarked() ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
            ivComment.setImageResource(leaseTechnicleReports.getLatestComments() != null && leaseTechnicleReports.getLatestComments().size() > 0 ? R.drawable.ic_comment_selected : R.drawable.ic_comment);
            // Delete is offered only when the report's user id equals the logged-in user's id from
            // preferences.
            if (leaseTechnicleReports.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID()))
                fabDelete.setVisibility(View.VISIBLE);
            else
                fabDelete.setVisibility(View.GONE);
        }

        // Details are fetched whenever an id extra was given, even if a report object was passed
        // as well, so the server copy replaces the passed one.
        if (setIdToFindDetails != null && !setIdToFindDetails.isEmpty()){
            updateIssues();
        }
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    public void onLeaseReportDelete(View view) {
        onDeleteReportClick();
    }

    public void onClickSendMail(View v)
    {
        FlurryAgent.logEvent("Spot Inspection - Send Email Button Clicked");
        Intent intent = new Intent(this, RCFSendMailActivity.class);
        // Reuses ViewReportPDFActivity's extra keys, so the mail screen receives the report id and
        // the lease technical type string.
        intent.putExtra(ViewReportPDFActivity.EXTRA_ISSUE_ID, leaseTechnicleReports.get_id());
        intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, getResources().getString(R.string.type_lease_technical_report));
        startActivity(intent);

    }

    /**
     * Nothing happens until a report is known, because the bookmark request needs its id.
     */
    public void onBookmarkClicked(View view) {
        if (leaseTechnicleReports == null)
            return;
        // Removing a bookmark asks for confirmation first. Adding one sends the request at once
        // through the same method.
        if (isBookmarked) {

            final YesNoDialog dlg = new YesNoDialog(this);
            dlg.setTitle(R.string.delete_bookmark_issue);
            dlg.setMessage(R.string.delete_bookmark_issue_msg);
            dlg.setLeftText(R.string.no);
            dlg.setRightText(R.string.yes);
            dlg.setRightButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    removeBookmarkedTask();
                    dlg.dismiss();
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
        else {
            removeBookmarkedTask();
        }

    }

    /**
     * Despite its name, this method both adds and removes a bookmark. Which one it does depends on
     * isBookmarked at the moment it runs.
     */
    private void removeBookmarkedTask() {
        pd  = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_bookmark));
        pd.show();

        bookmarkIssueTask = new BookmarkIssueTask(ViewLeaseTechnicleReportPDFActivity.this);
        bookmarkIssueTask.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean cancelled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A cancelled task, or one that ends after the screen was left, only dismisses the
                // dialog and changes nothing else.
                if (cancelled || isFinishing())
                    return;
                IssueDetailsResult result = bookmarkIssueTask.getResult();

                // A failure shows an alert. The server's error message is added only when the
                // result and its error are present, so otherwise the alert has only a title.
                if (success == false || bookmarkIssueTask.getResult() == null) {
                    AlertDialog  dialog = null;

                    dialog = new AlertDialog(ViewLeaseTechnicleReportPDFActivity.this);
                    dialog.setTitle("MineGuard");
                    if (result != null && result.getError() != null) {
                        dialog.setMessage(result.getError().getMessage() + "");
                    }
                    dialog.show();
                }
                // A null result stops here, after any alert, so no flag is flipped when there is
                // no reply.
                if (bookmarkIssueTask.getResult() == null)
                    return;
                if (success) {
                    // Both the model flag and isBookmarked are flipped. The model drives the icon,
                    // and isBookmarked drives the next request and the result returned to the
                    // caller.
                    leaseTechnicleReports.setBookmarked(!leaseTechnicleReports.isBookmarked());
                    FlurryAgent.logEvent("Spot Inspection - Report " + (leaseTechnicleReports.isBookmarked() ? "Bookmarked" : "Bookmark deleted"));
                    ivBoookmark.setImageResource(leaseTechnicleReports.isBookmarked() ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);

                    contentChanged = true;

                    isBookmarked = !isBookmarked;

                    final AlertDialog    dialog = new AlertDialog(ViewLeaseTechnicleReportPDFActivity.this);
                    dialog.setMessage(isBookmarked ? getString(R.string.bookmark_added_sucess) : getString(R.string.bookmark_remove_success));
                    dialog.show();

                }
            }
        });
        // setForCreate is true when the report is not yet bookmarked, which makes the request add
        // a bookmark. It is read before any toggle, because the toggle only happens in the
        // callback.
        bookmarkIssueTask.setForCreate(isBookmarked == false);
        bookmarkIssueTask.setType(getResources().getString(R.string.type_lease_technical_report));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            bookmarkIssueTask.execute(leaseTechnicleReports.get_id());
        } else {
            // The thread pool lets this task run alongside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            bookmarkIssueTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    leaseTechnicleReports.get_id());
        }
    }

    public void onCommentClicked(View view) {
        Intent intent = new Intent(this, LeaseTechnicalCommentActivity.class);
        intent.putExtra("data", leaseTechnicleReports);
        // The comment screen's reply is handled in onActivityResult under RC_COMMNET_ACTIVITY.
        startActivityForResult(intent, RC_COMMNET_ACTIVITY);
    }

    public void btnBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        // With no change, no result is set, so the caller receives the default cancelled result
        // and keeps its list as is.
        if (isCommentDataChanged || isBookmarkedChanged()) {
            Bundle mBundle = new Bundle();
            mBundle.putString(EXTRA_LEASE_REPORT_ID, leaseTechnicleReports.get_id());
            // "deleted" tells a filtered list to drop this report. A bookmarked list does so once
            // the bookmark state differs from the original, and a commented list does so once
            // comments changed and none remain.
            if(type!=null && ((type.contains("bookmarked") && isBookmarkedChanged()) || (type.contains("commented") && isCommentDataChanged && checkEmptyData()))){
                mBundle.putString("action", "deleted");
            } else if (isCommentDataChanged || isBookmarkedChanged()){
                mBundle.putString("action", "onDataChange");
                mBundle.putBoolean(EXTRA_LEASE_IS_BOOKMARK, isBookmarked);

                if (isCommentDataChanged)
                    mBundle.putSerializable(EXTRA_LEASE_COMMENT, innerComments);
            }

            intent.putExtras(mBundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent == null)
            return;

        if (requestCode == RC_COMMNET_ACTIVITY) {
            // A reply without the "data" extra changes nothing.
            if (!intent.getExtras().containsKey("data"))
                return;

            contentChanged = true;
            // The list is cleared and refilled in place, so the report and innerComments share one
            // list. onBackPressed can then return it as the comments.
            leaseTechnicleReports.getLatestComments().clear();
            leaseTechnicleReports.getLatestComments().addAll((Collection<InnerComment>) intent.getExtras().getSerializable("data"));
            innerComments = leaseTechnicleReports.getLatestComments();
            ivComment.setImageResource(leaseTechnicleReports.getLatestComments() != null && leaseTechnicleReports.getLatestComments().size() > 0 ? R.drawable.ic_comment_selected : R.drawable.ic_comment);

            // The page is reloaded so the PDF shows the updated comments. This fires
            // onPageStarted, which shows the progress dialog again.
            webView.reload();
            isCommentDataChanged  = true;
        }
    }

    public void onDeleteReportClick() {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_report);
        dlg.setMessage(UMApp.getApp().getResources().getString(R.string.delete_this_report_message));
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final DeleteReportTask task = new DeleteReportTask(ViewLeaseTechnicleReportPDFActivity.this);
                task.setListener(new NetworkTask.NetworkTaskListener() {

                    @Override
                    public void OnTaskCompleted(boolean success, boolean cancelled) {
                        SimpleResult result = task.getResult();
                        if (!success && result != null && result.getError() != null && result.getError().getCode() == 104) {
                            String url = result.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }

                        // On success the screen closes with "deleted", the report id and the
                        // original position, so the caller can remove the row. A failure other
                        // than 104 leaves the screen open without a message.
                        if (success) {
                            FlurryAgent.logEvent("Spot Inspection - Report deleted");
                            Intent intent = new Intent();
                            intent.putExtra("action", "deleted");
                            intent.putExtra(EXTRA_LEASE_REPORT_ID, leaseTechnicleReports.get_id());
                            intent.putExtra("position", position);

                            FlurryAgent.logEvent("Lease report Deleted");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });

                // This type string is passed as is, unlike the bookmark task, which takes its type
                // from a string resource.
                task.setType("leasetechnical");

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    task.execute(leaseTechnicleReports.get_id());
                else
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, leaseTechnicleReports.get_id());

                // The confirmation closes right after the request starts. The result is handled
                // later in the listener.
                dlg.dismiss();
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

    private boolean isBookmarkedChanged() {
        // Boolean.compareTo returns 0 only when both values are equal. For example, server true
        // and local false gives a change, and toggling twice returns to no change.
        return isBookmarked.compareTo(isSeverBookmarked) != 0;
    }

    private boolean checkEmptyData() {
        // Null and empty both count as having no comments, so either one lets a commented list
        // drop the report.
        return innerComments == null || innerComments.size() <= 0;
    }

    @SuppressLint("NewApi")
    private void updateIssues() {

        // A blocking dialog is shown only when no report object was passed, because in that case
        // the icons and actions have nothing to show until the reply arrives.
        if (leaseTechnicleReports == null) {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.process_roadcheckingdetail));
            pd.show();
        }
        taskDetail = new LeaseTechnicleInspectionDetailTask(ViewLeaseTechnicleReportPDFActivity.this);
        taskDetail.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean cancelled) {
                // This runs first whatever the outcome, so a failed or cancelled fetch never
                // leaves the dialog stuck.
                if (pd != null && pd.isShowing()) {

                    pd.dismiss();
                }
                if (success == false) {

                    if (taskDetail.getError() != null) {
                        // The message of error 104 is opened as an address, just as in the delete
                        // flow.
                        if (taskDetail.getError().getCode() == 104) {
                            String url = taskDetail.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else if (taskDetail.getError().getCode() == 302) {
                            if (isFinishing()) {
                                return;
                            }
                            final AlertDialog alert = new AlertDialog(ViewLeaseTechnicleReportPDFActivity.this);
                            alert.setMessage(taskDetail.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intent = new Intent(ViewLeaseTechnicleReportPDFActivity.this, FieldAppHomeScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();
                        } else if (taskDetail.getError().getCode() == 409) {
                            // The verified flag is cleared before the isFinishing check, so it
                            // changes even when no dialog can be shown.
                            UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                            // Each branch returns when the screen is closing, so no dialog is
                            // shown on an activity that is going away.
                            if (isFinishing()) {

                                return;
                            }
                            final AlertDialog alert = new AlertDialog(ViewLeaseTechnicleReportPDFActivity.this);
                            alert.setMessage(taskDetail.getError().getMessage());

                            alert.setOkButtonListener(new View.OnClickListener() {


                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    Intent intent = new Intent(ViewLeaseTechnicleReportPDFActivity.this, EditProfileActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();

                        } else if (taskDetail.getError().getCode() == 999) {
                            if (isFinishing()) {
                                return;
                            }
                            final AlertDialog dialog = new AlertDialog(ViewLeaseTechnicleReportPDFActivity.this);
                            dialog.setMessage(R.string.no_issues_found);
                            dialog.show();

                        } else if (taskDetail.getError().getCode() == 401) {
                            if (isFinishing()) {
                                return;
                            }
                            final AlertDialog dialog = new AlertDialog(ViewLeaseTechnicleReportPDFActivity.this);
                            dialog.setMessage(taskDetail.getError().getMessage());
                            dialog.show();
                            // After error 401, closing the alert closes this screen as well.
                            dialog.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        } else if (taskDetail.getError().getMessage() != null) {
                            if (isFinishing()) {
                                return;
                            }
                            AlertDialog dialog = new AlertDialog(ViewLeaseTechnicleReportPDFActivity.this);
                            dialog.setMessage(taskDetail.getError().getMessage());
                            dialog.show();
                        } else {
                            if (isFinishing()) {
                                return;
                            }
                            AlertDialog dialog = new AlertDialog(ViewLeaseTechnicleReportPDFActivity.this);
                            dialog.setMessage(getString(R.string.error_fetching_reports));
                            dialog.show();
                        }

                    }

                }
                // Cancelled or empty replies are ignored, leaving any passed report and its icons
                // as they were.
                if (success == true && cancelled == false && taskDetail.getResult() != null && taskDetail.getResult().getLeasetechnicalreports() != null) {

                    innerComments = taskDetail.getResult().getLeasetechnicalreports().getLatestComments();
                    isBookmarked = taskDetail.getResult().getLeasetechnicalreports().isBookmarked();
                    // The server's bookmark state becomes the new baseline, so only toggles made
                    // after this point count as changes.
                    isSeverBookmarked = isBookmarked;
                    leaseTechnicleReports = taskDetail.getResult().getLeasetechnicalreports();
                    if (leaseTechnicleReports != null) {
                        ivBoookmark.setImageResource(leaseTechnicleReports.isBookmarked() ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
                        ivComment.setImageResource(leaseTechnicleReports.getLatestComments() != null && leaseTechnicleReports.getLatestComments().size() > 0 ? R.drawable.ic_comment_selected : R.drawable.ic_comment);
                        if (leaseTechnicleReports.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID()))
                            fabDelete.setVisibility(View.VISIBLE);
                        else
                            fabDelete.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The notification id may be null when the screen was not opened from a notification.
        // Together with the report id, it is passed on to the detail request.
        taskDetail.setNotificationId(notificationId);
        taskDetail.setReportId(setIdToFindDetails);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            taskDetail.execute();
        } else {
            taskDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


    }

    /**
     * Nothing is shared until a report is known, because the link needs its id.
     */
    public void onShareReportClick(View v) {
        if (leaseTechnicleReports == null)
            return;
        String linkToSend = null;
        String orig = getString(R.string.spotinspection_sharelink);
        // The share link is a string resource with a format slot, filled with the report id.
        linkToSend = String.format(orig, leaseTechnicleReports.get_id());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Geomine Spot Report");
        intent.putExtra(Intent.EXTRA_TEXT, linkToSend);
        // The chooser lets the user pick any app that accepts plain text, under the app name as
        // title.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));

    }
}
