/*
 * Shows a flying-squad report as a PDF inside a WebView and lets the user bookmark, comment on,
 * email, share or delete it. onCreate reads the intent extras and builds the PDF URL from the
 * report id through WebService. InitControls then wires the WebView, icons and delete button, and
 * calls updateIssues when the intent carried "extra.issue.id"; that call fetches the report
 * details and refreshes the bookmark state, comments and delete visibility. Bookmark and comment
 * changes are tracked against the last server state and reported to the caller in btnBackClick,
 * which onBackPressed also triggers.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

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
import android.widget.ImageButton;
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
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.DeleteReportTask;
import com.fendevel.smartcity311.tasks.FSReportDetailslTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;

import java.util.ArrayList;

/**
 * FS Report PDF Issues activity
 */
public class ViewFSReportPDFActivity extends AppCompatActivity {

    /**
     * Extra keys read in onCreate and written into results for the caller; EXTRA_FS_REPORT_COMMENT
     * carries a serializable ArrayList of InnerComment to FSReportCommentActivity and back to the
     * caller.
     */
    public static String EXTRA_LEASE_REPORT = "extra.lease.report";
    public static String EXTRA_FS_REPORT_ID = "extra.fs.report.id";
    public static String EXTRA_FS_IS_BOOKMARK = "extra.fs.report.bookmarked";
    public static String EXTRA_FS_REPORT_COMMENT = "extra.fs.report.comments";
    public static String EXTRA_IS_MY_REPORT = "extra.is.my.report";
    public static String EXTRA_POS = "extra.position";
    /**
     * Request code for FSReportCommentActivity, matched in onActivityResult.
     */
    public static final int RC_GET_COMMENTS = 10;

    /**
     * Replaced by a new dialog in InitControls, removeBookmarkedTask and updateIssues; onDestroy
     * dismisses whichever one is current.
     */
    private ProgressDialog pd;
    private ImageButton ibBack;
    private ImageView ivBoookmark;
    private ImageView ivComment, ivEmail;
    private WebView webView;
    /**
     * Set once in onCreate and loaded again in onActivityResult when the comments changed.
     */
    private String PDF_URL = "";
    private String fsReportId;
    private LeaseInspection leaseInspection;
    private ArrayList<InnerComment> innerComments;
    /**
     * isBookmarked is the local state and isSeverBookmarked the last value known from the server.
     * Both stay null until the extra or updateIssues sets them, and a null isBookmarked makes
     * bookmark clicks do nothing.
     */
    private Boolean isBookmarked, isSeverBookmarked;
    /**
     * Taken from the comment screen's result and used by btnBackClick to decide what to report.
     */
    private boolean isCommentDataChanged;
    private String transactionNumber = "";
    private String documentTypeId = "" ;
    private int position;
    private boolean isMyReport = false;
    private FloatingActionButton fabDelete;
    /**
     * setIdToFindDetails is non-empty only when the intent had "extra.issue.id", and that alone
     * makes InitControls fetch details; notificationId is passed to the detail task and may stay
     * null.
     */
    private String type, setIdToFindDetails = "", notificationId;
    /**
     * Kept in fields so the listeners can read getResult and getError after the task finishes.
     */
    private BookmarkIssueTask bookmarkIssueTask;
    private FSReportDetailslTask taskDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_fs_report_pdf);
        // Every key is checked before it is read, so a missing key leaves the field at its
        // default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_FS_REPORT_ID))
                fsReportId = extras.getString(EXTRA_FS_REPORT_ID);
            if (extras.containsKey(EXTRA_FS_IS_BOOKMARK))
                isSeverBookmarked = isBookmarked = extras.getBoolean(EXTRA_FS_IS_BOOKMARK);
            if (extras.containsKey(EXTRA_FS_REPORT_COMMENT))
                innerComments = (ArrayList<InnerComment>) extras.getSerializable(EXTRA_FS_REPORT_COMMENT);

            if (extras.containsKey(EXTRA_IS_MY_REPORT))
                isMyReport = extras.getBoolean(EXTRA_IS_MY_REPORT);

            if (extras.containsKey("type"))
                type = extras.getString("type");

            // Read after EXTRA_FS_REPORT_ID, so this id wins when both are present; it also marks
            // that details must be fetched from the server.
            if (extras.containsKey("extra.issue.id")) {
                fsReportId = extras.getString("extra.issue.id");
                setIdToFindDetails = fsReportId;
            }

            if (extras.containsKey("extra.issue.notification.id")) {
                notificationId = getIntent().getExtras().getString("extra.issue.notification.id");
            }
        }

        // Built before InitControls, which loads this URL into the WebView.
        PDF_URL = new WebService().getFSReportPDF(fsReportId);

        InitControls();
    }

    void InitControls() {

        /* Cache the commonly used controls */
        ivComment       = (ImageView) findViewById(R.id.ivComment);
        ivBoookmark     = (ImageView) findViewById(R.id.ivBoookmark);
        ivEmail         = (ImageView) findViewById(R.id.ivEmail);
        ibBack          = (ImageButton) findViewById(R.id.ibBack);
        fabDelete       = (FloatingActionButton) findViewById(R.id.fabDelete);
        webView         = (WebView) findViewById(R.id.webView);

        // When offline, only the views are cached: no page load, no delete listener and no details
        // fetch happen.
        if (noInternet())
            return;

        // Can't be dismissed by touch or back; only its Cancel button closes it, and that also
        // finishes the activity.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_loading_data));
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        // A wide viewport with overview mode and initial scale 1 fits the page to the screen
        // width; pinch zoom stays on while the on-screen zoom buttons are hidden above HONEYCOMB.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setInitialScale(1);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // Keeps navigation inside the WebView and ties the progress dialog to page loads. A page
        // start shows it only when it is hidden, so several starts give one dialog; a finish
        // dismisses it, and load errors appear as a toast.
        webView.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(ViewFSReportPDFActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!pd.isShowing())
                    pd.show();
            }

            public void onPageFinished(WebView view, String url) {
                pd.dismiss();
            }
        });
        webView.loadUrl(PDF_URL);

        // Icons are set here only when the bookmark state came in the extras; otherwise
        // updateIssues sets them once the details arrive.
        if (isBookmarked != null) {
            ivBoookmark.setImageResource(isBookmarked ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
            // checkEmptyData is true for no comments, which gives the plain icon.
            ivComment.setImageResource(checkEmptyData() ? R.drawable.ic_comment : R.drawable.ic_comment_selected);
        }

        // Visibility comes from the extra here; a later updateIssues result can override it either
        // way.
        if (isMyReport)
            fabDelete.setVisibility(View.VISIBLE);

        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteReportClick();
            }
        });

        // Only the "extra.issue.id" launch path fetches details.
        if (!setIdToFindDetails.isEmpty())
            updateIssues();
    }

    /**
     * Returns true when CheckupUtils reports no connection.
     */
    protected boolean noInternet() {
        if (!CheckupUtils.noInternet(this))
            return false;
        return true;
    }

    /**
     * Passes the report id and the FS report type string to RCFSendMailActivity under
     * ViewReportPDFActivity's extra keys.
     */
    public void onClickSendMail(View view) {
        FlurryAgent.logEvent("FS Report - Send Email Button Clicked");
        Intent in = new Intent(ViewFSReportPDFActivity.this, RCFSendMailActivity.class);
        in.putExtra(ViewReportPDFActivity.EXTRA_ISSUE_ID, fsReportId);
        in.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, getResources().getString(R.string.type_fs_report));
        startActivity(in);
    }

    /**
     * When nothing changed, no result is set, so the caller gets RESULT_CANCELED with no data.
     * Example: opened from the "bookmarked" list with isBookmarked true, the user removes the
     * bookmark, so isBookmarkedChanged is true and the action is "deleted", letting the caller
     * drop the row. From the "commented" list the action is "deleted" only when the comments
     * changed and are now empty.
     */
    public void btnBackClick(View view) {
        Intent intent = new Intent();
        if (isCommentDataChanged || isBookmarkedChanged()) {
            intent.putExtra(EXTRA_FS_REPORT_ID, fsReportId);
            if (type != null && ( (type.equalsIgnoreCase("bookmarked") && isBookmarkedChanged()) ||
                    (type.equalsIgnoreCase("commented")  && (isCommentDataChanged && checkEmptyData()) ) ) ) {
                intent.putExtra("action", "deleted");
            } else if (isCommentDataChanged || isBookmarkedChanged()) {
                intent.putExtra("action", "onDataChange");
                intent.putExtra(EXTRA_FS_IS_BOOKMARK, isBookmarked);
                if (isCommentDataChanged)
                    intent.putExtra(EXTRA_FS_REPORT_COMMENT, innerComments);
            }
            // Result code 88 is also used by the delete confirmation in onDeleteReportClick.
            setResult(88, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Runs ibBack's click handler, which sets the result before it finishes.
        ibBack.performClick();
    }

    /**
     * Removing a bookmark asks for confirmation first; adding goes straight to
     * removeBookmarkedTask, which handles both directions.
     */
    public void onBookmarkClicked(View view) {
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
     * The progress dialog can't be closed by an outside touch but, unlike the other two, stays
     * cancelable by back.
     */
    private void removeBookmarkedTask() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        bookmarkIssueTask = new BookmarkIssueTask(this);
        bookmarkIssueTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean succeeded, boolean cancelled) {
                // The dialog is dismissed before the cancelled check so it never lingers.
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (cancelled || isFinishing())
                    return;

                IssueDetailsResult result = bookmarkIssueTask.getResult();
                // A failure or an empty result shows an alert, with the server's error message
                // when one exists.
                if (!succeeded || bookmarkIssueTask.getResult() == null) {
                    AlertDialog dialog = new AlertDialog(ViewFSReportPDFActivity.this);
                    dialog.setTitle("MineGuard");
                    if (result != null && result.getError() != null)
                        dialog.setMessage("" + result.getError().getMessage());
                    dialog.show();
                }

                // Without a result nothing below runs, so the local state stays unchanged.
                if (bookmarkIssueTask.getResult() == null)
                    return;

                if (succeeded) {
                    // Only the local flag flips while isSeverBookmarked keeps the server value.
                    // Toggling twice returns to it, and then btnBackClick reports no bookmark
                    // change.
                    isBookmarked = !isBookmarked;
                    FlurryAgent.logEvent("Lease Inspection - Report " + (isBookmarked ? "Bookmarked" : "Bookmark deleted"));
                    ivBoookmark.setImageResource(isBookmarked ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);

                    AlertDialog dialog = new AlertDialog(ViewFSReportPDFActivity.this);
                    dialog.setMessage(isBookmarked ? getString(R.string.bookmark_added_sucess) : getString(R.string.bookmark_remove_success));
                    dialog.show();
                }
            }
        });
        // Read before the listener flips the flag: true asks the task to create a bookmark, false
        // to remove it.
        bookmarkIssueTask.setForCreate(!isBookmarked);
        bookmarkIssueTask.setType(getResources().getString(R.string.type_fs_report));

        // Above HONEYCOMB the thread-pool executor lets this run alongside other AsyncTasks
        // instead of on the serial default executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            bookmarkIssueTask.execute(fsReportId);
        else
            bookmarkIssueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fsReportId);
    }

    /**
     * The current comments go to the comment screen; its result comes back through
     * onActivityResult under RC_GET_COMMENTS.
     */
    public void onCommentClicked(View view) {
        Intent comntIntent = new Intent(ViewFSReportPDFActivity.this, FSReportCommentActivity.class);
        comntIntent.putExtra(EXTRA_FS_REPORT_COMMENT, innerComments);
        comntIntent.putExtra(EXTRA_FS_REPORT_ID, fsReportId);
        startActivityForResult(comntIntent, RC_GET_COMMENTS);
    }

    /**
     * Boolean.compareTo is non-zero whenever the two values differ; for example, server true and
     * local false gives a negative result, which counts as changed.
     */
    private boolean isBookmarkedChanged() {
        return isBookmarked != null && isBookmarked.compareTo(isSeverBookmarked) != 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode isn't checked: any returned intent is applied, and comments are read under
        // the "comments" key.
        if (requestCode == RC_GET_COMMENTS) {
            if (intent == null)
                return;

            innerComments = (ArrayList<InnerComment>) intent.getExtras().getSerializable("comments");
            ivComment.setImageResource(checkEmptyData() ? R.drawable.ic_comment : R.drawable.ic_comment_selected);

            Bundle bundle = intent.getExtras();
            // Without "isDataChanged" the earlier flag is kept, so once set true it stays true for
            // this screen.
            if (bundle.containsKey("isDataChanged"))
                isCommentDataChanged = bundle.getBoolean("isDataChanged");
            if (isCommentDataChanged)
                webView.loadUrl(PDF_URL);
        }
    }

    /**
     * True for a null list and for an empty one.
     */
    private boolean checkEmptyData() {
        return (innerComments == null || innerComments.size() <= 0);
    }

    /**
     * On "yes" the result "deleted" is set and the activity finishes before the server answers, so
     * the caller removes the report regardless of the request's outcome. The task's listener still
     * runs afterwards.
     */
    public void onDeleteReportClick() {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_fs_report);
        dlg.setMessage(UMApp.getApp().getResources().getString(R.string.delete_this_fs_report));
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("action", "deleted");
                intent.putExtra(EXTRA_FS_REPORT_ID, fsReportId);
                setResult(88, intent);
                finish();

                final DeleteReportTask task = new DeleteReportTask(ViewFSReportPDFActivity.this);
                task.setListener(new NetworkTask.NetworkTaskListener() {
                    @Override
                    public void OnTaskCompleted(boolean succeeded, boolean cancelled) {
                        SimpleResult result = task.getResult();
                        if (!succeeded && result != null && result.getError() != null) {
                            if (result.getError().getCode() == 104) { //link
                                String url = result.getError().getMessage();
                                if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                                    url = "http://" + url;
                                }
                                Intent intentMessage = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intentMessage);
                            }
                        }
                        if (succeeded) {
                            FlurryAgent.logEvent("Lease Inspection - Report deleted");
                        }
                    }
                });
                // The type string tells the task which kind of report to delete.
                task.setType(getResources().getString(R.string.type_fs_report));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    task.execute(fsReportId);
                else
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fsReportId);

                finish();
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
     * Error codes are handled in turn: 104 opens a link, 302 logs the user out and returns to the
     * home screen with the back stack cleared, and 409 marks the mobile number unverified and
     * opens EditProfileActivity. 999 shows "no issues found"; any other code shows the server
     * message or a generic text. Each isFinishing check avoids showing a dialog on a closing
     * activity.
     */
    @SuppressLint("NewApi")
    private void updateIssues(){
        if (fsReportId == null) return;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.process_leasedetail));
        pd.show();

        taskDetail = new FSReportDetailslTask(this);
        taskDetail.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean succeeded, boolean cancelled) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                if (!succeeded && taskDetail.getError() != null) {
                    if (taskDetail.getError().getCode() == 104) {
                        // this is a link
                        String url = taskDetail.getError().getMessage();
                        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                            url = "http://" + url;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if (taskDetail.getError().getCode() == 302) { //account
                        //redirect to login
                        if (isFinishing()) return;
                        final AlertDialog alert = new AlertDialog(ViewFSReportPDFActivity.this);
                        alert.setMessage(taskDetail.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(ViewFSReportPDFActivity.this, FieldAppHomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    } else if (taskDetail.getError().getCode() == 409) {
                        // The preference is cleared before the isFinishing check, so it is
                        // recorded even when no dialog is shown.
                        UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                        if (isFinishing()) return;
                        final AlertDialog alert = new AlertDialog(ViewFSReportPDFActivity.this);
                        alert.setMessage(taskDetail.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                Intent intent = new Intent(ViewFSReportPDFActivity.this, EditProfileActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    } else if (taskDetail.getError().getCode() == 999) {
                        if (isFinishing()) return;
                        AlertDialog dialog = new AlertDialog(ViewFSReportPDFActivity.this);
                        dialog.setMessage(R.string.no_issues_found);
                        dialog.show();
                    } else if (taskDetail.getError().getMessage() != null) {
                        if (isFinishing()) return;
                        AlertDialog dialog = new AlertDialog(ViewFSReportPDFActivity.this);
                        dialog.setMessage(taskDetail.getError().getMessage());
                        dialog.show();
                    } else {
                        if (isFinishing()) return;
                        AlertDialog dialog = new AlertDialog(ViewFSReportPDFActivity.this);
                        dialog.setMessage(getString(R.string.error_fetching_reports));
                        dialog.show();
                    }
                }
                // The server values set both the local and the server bookmark copies, so no
                // change is reported yet. The delete button shows only when the report's user id
                // equals the stored user id, overriding the intent extra.
                if (succeeded && !cancelled) {
                    FlurryAgent.logEvent("Lease Inspection - Notified Report opened");

                    if (taskDetail.getResult() != null && taskDetail.getResult().getOrderreport() != null) {
                        innerComments = taskDetail.getResult().getOrderreport().getLatestComments();
                        isSeverBookmarked = isBookmarked = taskDetail.getResult().getOrderreport().isBookmarked();
                        if (taskDetail.getResult().getOrderreport() != null) {
                            ivBoookmark.setImageResource(taskDetail.getResult().getOrderreport().isBookmarked() ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
                            ivComment.setImageResource(taskDetail.getResult().getOrderreport().getLatestComments() != null && taskDetail.getResult().getOrderreport().getLatestComments().size() > 0 ? R.drawable.ic_comment_selected : R.drawable.ic_comment);
                            if (taskDetail.getResult().getOrderreport().getUser().getId().equals(UMApp.getApp().getPrefs().getUserID()))
                                fabDelete.setVisibility(View.VISIBLE);
                            else
                                fabDelete.setVisibility(View.GONE);

                        }
                    }
                    if (leaseInspection == null)
                        leaseInspection = new LeaseInspection();
                }
            }
        });
        // Both values come from onCreate; the report id here is the "extra.issue.id" value.
        taskDetail.setNotificationId(notificationId);
        taskDetail.setReportId(setIdToFindDetails);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            taskDetail.execute();
        else
            taskDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The share text is the fsreport_sharelink resource formatted with the report id; the chooser
     * is titled with the app name.
     */
    public void onShareReportClick(View view) {
        if (fsReportId == null)
            return;
        String shareBody = String.format(getString(R.string.fsreport_sharelink), fsReportId);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Geomine FS Report");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-visible dialog here avoids leaking its window once the activity is
        // gone.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        super.onDestroy();
    }
}
