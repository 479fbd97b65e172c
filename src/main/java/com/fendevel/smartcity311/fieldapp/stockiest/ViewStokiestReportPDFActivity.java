/*
 * Shows one stockiest report as a PDF page in a WebView and lets the user bookmark, comment on,
 * email, share or delete it, and view its map pins. onCreate reads the intent extras and builds
 * the PDF URL; InitControls loads that URL and, when a report id was passed, updateIssues fetches
 * the report details. On success the fetched report replaces the current one, the icons are
 * refreshed, and getInspectionPillars turns the raw response into mineral stock and pit pin lists
 * for onMapViewClicked. The bookmark and comment handlers change shared state (isBookmarked
 * against isSeverBookmarked, and isCommentDataChanged with innerComments), which onBackPressed
 * reads to build the result it returns to the caller. A map press made before the details arrive
 * is remembered in isMapButtonPressed and carried out once parsing ends.
 */
package com.fendevel.smartcity311.fieldapp.stockiest;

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
import com.fendevel.smartcity311.fieldapp.ShowMapLocActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.BookmarkIssueTask;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.PinInformation;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.network.result.Stockiestreport;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.DeleteReportTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.StockiestDetailTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.JSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewStokiestReportPDFActivity extends AppCompatActivity {
    public static final int RC_INNER_DETIALS = 88;
    private WebView webView;
    /**
     * Built in onCreate from the report id and loaded once in InitControls; it stays empty until
     * onCreate sets it.
     */
    private String PDF_URL = "";
    /**
     * One field is shared by the page-load, bookmark and detail-fetch progress dialogs.
     * removeBookmarkedTask, and updateIssues when no report is held, replace it with a new
     * instance, so MyWebClient and onDestroy act on whichever dialog was created last.
     */
    private ProgressDialog pd;

    private StockiestDetailTask taskDetail;
    private BookmarkIssueTask bookmarkIssueTask;
    /**
     * Comes from the intent's "data" extra, or is replaced by the report that updateIssues
     * fetches. It is null when the screen opens with only an id until a fetch succeeds;
     * getInspectionPillars creates an empty one holding the id if it is still null.
     */
    private Stockiestreport stockiestReports;

    private ImageView ivComment, ivBoookmark, ivEmail;
    /**
     * Request code for StockiestCommentActivity; onActivityResult handles only results that carry
     * this code.
     */
    private final int RC_COMMNET_ACTIVITY = 87;

    /**
     * Read from the intent and passed on unchanged to StockiestDetailTask.
     */
    private String notificationId;
    /**
     * List position from the caller, sent back in the delete result so the caller knows which row
     * went away.
     */
    private int position = 0;
    public static String EXTRA_POS = "extra.position";
    public static String EXTRA_LEASE_REPORT_ID = "extra.lease.report.id";
    /**
     * List kind given by the caller. onBackPressed checks whether it contains "bookmarked" or
     * "commented" to decide if the report should drop out of that list.
     */
    private String type;
    public static String EXTRA_LEASE_REPORT = "extra.lease.report";
    public static String EXTRA_LEASE_COMMENT = "extra.lease.comments";
    /**
     * Latest comments, taken from the intent, the detail fetch or the comment screen; returned to
     * the caller only when isCommentDataChanged is set.
     */
    private ArrayList<InnerComment> innerComments;
    /**
     * Set only when the comment screen returns data.
     */
    private boolean isCommentDataChanged = false;
    public static String EXTRA_LEASE_IS_BOOKMARK = "extra.lease.is.bookmarked";
    public static String EXTRA_ISSUE_ID = "extra.issue.id";
    /**
     * isBookmarked is the state shown on screen. isSeverBookmarked is the state known at open or
     * at the last fetch. isBookmarkedChanged compares the two, so a change is reported only when
     * they differ.
     */
    private Boolean isBookmarked = false, isSeverBookmarked = false;
    private boolean contentChanged;
    /**
     * Report id from EXTRA_ISSUE_ID. It is the fallback for the PDF URL and the email screen, and
     * a non-empty value makes InitControls fetch the details.
     */
    private String setIdToFindDetails = "";
    /**
     * isMapButtonPressed marks a map request that waits for the fetch; isDataArrived becomes true
     * only after a successful fetch.
     */
    private boolean isMapButtonPressed = false, isDataArrived = false;
    public static String EXTRA_IS_MY_REPORT = "extra.is.my.report";
    private Boolean isMyReport;

    private String transactionNumber = "", documentTypeId = "";
    FloatingActionButton fabDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_stockiest_report_pdf);

        // Each key is checked before it is read, so a missing extra keeps its field default
        // (position 0, bookmark false, type null).
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data != null && data.containsKey("data"))
                stockiestReports = (Stockiestreport) data.getSerializable("data");
            if (data != null && data.containsKey("position"))
                position = data.getInt("position");
            if (data != null && data.containsKey("type"))
                type = data.getString("type");
            if (data != null && data.containsKey(EXTRA_LEASE_IS_BOOKMARK)) {
                isBookmarked = data.getBoolean(EXTRA_LEASE_IS_BOOKMARK);
                // Starting both fields equal means onBackPressed reports no bookmark change unless
                // the user toggles it.
                isSeverBookmarked = isBookmarked;
            }
            if (data != null && data.containsKey(EXTRA_LEASE_COMMENT))
                innerComments = (ArrayList<InnerComment>) data.getSerializable(EXTRA_LEASE_COMMENT);
            if (data != null && data.containsKey(EXTRA_IS_MY_REPORT))
                isMyReport = data.getBoolean(EXTRA_IS_MY_REPORT);

            if (data != null && data.containsKey(EXTRA_ISSUE_ID))
                setIdToFindDetails = data.getString(EXTRA_ISSUE_ID);
            if (data != null && data.containsKey("extra.issue.notification.id"))
                notificationId = getIntent().getExtras().getString("extra.issue.notification.id");
        }
        // The URL uses the report object's id when there is one. Otherwise it uses the
        // EXTRA_ISSUE_ID value, which stays an empty string if neither extra was given.
        if (stockiestReports != null) {
            PDF_URL = new WebService().getStokiestReportPDF(stockiestReports.get_id());
        } else {
            PDF_URL = new WebService().getStokiestReportPDF(setIdToFindDetails);
        }
        // Runs after the fields and URL are set, because it loads PDF_URL and decides from
        // setIdToFindDetails whether to fetch.
        InitControls();
    }

    /**
     * Map button handler. Before the details arrive, it marks the press and starts a fetch, and
     * getInspectionPillars opens the map once the pins are parsed. After the details arrive, it
     * opens the map at once.
     */
    public void onMapView(View view) {
        isMapButtonPressed = true;
        if (!isDataArrived) {
            // Prefers the held report's id, so the fetch targets the report already on screen.
            setIdToFindDetails = stockiestReports == null ? setIdToFindDetails : stockiestReports.get_id();
            updateIssues();
        } else
            onMapViewClicked();
    }

    /**
     * Binds the views, then loads the page and syncs the icons only when a connection is
     * available.
     */
    void InitControls() {
        ivComment = (ImageView) findViewById(R.id.ivComment);
        ivBoookmark = (ImageView) findViewById(R.id.ivBoookmark);
        ivEmail = (ImageView) findViewById(R.id.ivEmail);
        fabDelete = (FloatingActionButton) findViewById(R.id.fabDelete);
        webView = (WebView) findViewById(R.id.webView);

        // When offline this returns before pd is created, the page is loaded or the details are
        // fetched, so the icons keep their layout defaults.
        if (noInternet()) {
            return;
        }

        pd = new ProgressDialog(ViewStokiestReportPDFActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_loading_data));
        // The dialog cannot be dismissed by touch or back, so this button is the only way out
        // during a load, and it closes the whole screen.
        pd.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Zoom controls, overview mode, a wide viewport and an initial scale of 1 together make
        // the page open zoomed out to fit the screen width, with pinch zoom available.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setInitialScale(1);

        // Hides the on-screen zoom buttons while pinch zoom stays on, for API levels above
        // Honeycomb.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        // The client is set before loadUrl so that the first page start and finish already drive
        // the progress dialog.
        webView.setWebViewClient(new MyWebClient());
        webView.loadUrl(PDF_URL);

        // When a report came with the intent, the icons and the delete button match it at once;
        // otherwise updateIssues sets them after the fetch.
        if (stockiestReports != null) {
            ivBoookmark.setImageResource(stockiestReports.isBookmarked() ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
            ivComment.setImageResource((stockiestReports.getLatestComments() != null && stockiestReports.getLatestComments().size() > 0) ? R.drawable.ic_comment_selected : R.drawable.ic_comment);

            // The delete button is shown only when the report's user id equals the user id stored
            // in the app preferences.
            if (stockiestReports.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
                fabDelete.setVisibility(View.VISIBLE);
            } else
                fabDelete.setVisibility(View.GONE);
        }

        // The fetch runs whenever an id was passed, even if a report object also came in; the
        // fetched report then replaces that object.
        if (setIdToFindDetails != null && !setIdToFindDetails.isEmpty())
            updateIssues();
    }

    /**
     * Links the progress dialog to page loading: the dialog shows when a page starts, unless it is
     * already showing, and is dismissed when the page finishes. Load errors appear as a toast with
     * the WebView's description.
     */
    private class MyWebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(ViewStokiestReportPDFActivity.this, description, Toast.LENGTH_SHORT).show();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!pd.isShowing()) {
                pd.show();
            }
        }

        public void onPageFinished(WebView view, String url) {
            pd.dismiss();
        }
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Layout click handler for the delete button; it always goes through the confirmation dialog
     * first.
     */
    public void onLeaseReportDelete(View view) {
        onDeleteReportClick();
    }

    /**
     * Opens RCFSendMailActivity with the report id and the stockiest report type string, using
     * ViewReportPDFActivity's extra keys.
     */
    public void onClickSendMail(View view) {
        FlurryAgent.logEvent("Stockiest Inspection - Send Email Button Clicked");
        Intent intent = new Intent(this, RCFSendMailActivity.class);
        // Falls back to the id from the intent when there is no report object or it has no id.
        intent.putExtra(ViewReportPDFActivity.EXTRA_ISSUE_ID, stockiestReports == null || stockiestReports.get_id() == null ? setIdToFindDetails : stockiestReports.get_id());
        intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, getResources().getString(R.string.type_stockiest_report));
        startActivity(intent);
    }

    /**
     * Does nothing until a report object is held. Removing a bookmark asks for confirmation first,
     * while adding one starts the task right away; removeBookmarkedTask handles both directions.
     */
    public void onBookmarkClicked(View view) {
        if (stockiestReports == null) return;
        if (isBookmarked) {
            YesNoDialog dlg = new YesNoDialog(this);
            dlg.setTitle(R.string.delete_bookmark_issue);
            dlg.setMessage(R.string.delete_bookmark_issue_msg);
            dlg.setLeftText(R.string.no);
            dlg.setRightText(R.string.yes);
            dlg.setRightButtonListener(new View.OnClickListener() {
                public void onClick(View v) {
                    removeBookmarkedTask();
                    dlg.dismiss();
                }
            });

            dlg.setLeftButtonListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        } else
            removeBookmarkedTask();
    }

    /**
     * Shows a new progress dialog while BookmarkIssueTask runs. On success, it flips both the
     * report's flag and isBookmarked, updates the icon and shows a confirmation. For example, with
     * isBookmarked false, setForCreate(true) is sent; on success isBookmarked becomes true while
     * isSeverBookmarked stays false, so onBackPressed reports a change.
     */
    private void removeBookmarkedTask() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_bookmark));
        pd.show();
        bookmarkIssueTask = new BookmarkIssueTask(this);
        bookmarkIssueTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A cancelled task, or one that ends after the screen is left, changes nothing else.
                if (canceled || isFinishing()) {
                    return;
                }
                IssueDetailsResult res = bookmarkIssueTask.getResult();
                // An error dialog appears on failure or when there is no result; it shows a
                // message only when the result carries an error.
                if (success == false || bookmarkIssueTask.getResult() == null) {
                    AlertDialog dialog = new AlertDialog(ViewStokiestReportPDFActivity.this);
                    dialog.setTitle("MineGuard");
                    if (res != null && res.getError() != null)
                        dialog.setMessage("" + res.getError().getMessage());
                    dialog.show();
                }
                // Without a result, nothing else is updated. With a failure and a non-null result,
                // the success block below is skipped.
                if (bookmarkIssueTask.getResult() == null)
                    return;
                if (success) {
                    stockiestReports.setBookmarked(!stockiestReports.isBookmarked());
                    FlurryAgent.logEvent("Stockiest Inspection - Report " + (stockiestReports.isBookmarked() ? "Bookmarked" : "Bookmark deleted"));
                    ivBoookmark.setImageResource(stockiestReports.isBookmarked() ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
                    contentChanged = true;
                    isBookmarked = !isBookmarked;
                    AlertDialog dialog = new AlertDialog(ViewStokiestReportPDFActivity.this);
                    dialog.setMessage(isBookmarked ? getString(R.string.bookmark_added_sucess) : getString(R.string.bookmark_remove_success));
                    dialog.show();
                }
            }
        });
        // The create flag is the inverse of the current state, so the same task adds a missing
        // bookmark or removes an existing one.
        bookmarkIssueTask.setForCreate(!isBookmarked);
        bookmarkIssueTask.setType(getResources().getString(R.string.type_stockiest_report));
        // Since Honeycomb, plain execute runs AsyncTasks one at a time, so the thread pool
        // executor is used to keep this task from queuing behind others.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            bookmarkIssueTask.execute(stockiestReports.get_id());
        } else {
            bookmarkIssueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stockiestReports.get_id());
        }
    }

    /**
     * Sends the current report to the comment screen; the new comment list comes back through
     * onActivityResult under RC_COMMNET_ACTIVITY.
     */
    public void onCommentClicked(View view) {
        Intent intent = new Intent(this, StockiestCommentActivity.class);
        intent.putExtra("data", stockiestReports);
        startActivityForResult(intent, RC_COMMNET_ACTIVITY);
    }

    public void btnBackClick(View view) {
        onBackPressed();
    }

    /**
     * Sets a result for the caller only when comments or the bookmark changed; otherwise it just
     * finishes. "deleted" tells a bookmarked list that the bookmark state changed, or tells a
     * commented list that no comments remain. Any other change is sent as "onDataChange" with the
     * bookmark state, and with the comments when they changed. For example, with type "commented"
     * and two comments left, checkEmptyData is false, so the action is "onDataChange".
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        if (isCommentDataChanged
                || isBookmarkedChanged()) {
            Bundle data = new Bundle();
            data.putString(EXTRA_LEASE_REPORT_ID, stockiestReports.get_id());
            // A null type skips the list-specific check and always reports "onDataChange".
            if (type != null) {
                if ((type.contains("bookmarked") && isBookmarkedChanged())
                        || (type.contains("commented") && isCommentDataChanged && checkEmptyData())) {
                    data.putString("action", "deleted");
                } else if (isCommentDataChanged || isBookmarkedChanged()) {
                    data.putString("action", "onDataChange");
                    data.putBoolean(EXTRA_LEASE_IS_BOOKMARK, isBookmarked);
                    if (isCommentDataChanged)
                        data.putSerializable(EXTRA_LEASE_COMMENT, innerComments);
                }
            } else if (isCommentDataChanged || isBookmarkedChanged()) {
                data.putString("action", "onDataChange");
                data.putBoolean(EXTRA_LEASE_IS_BOOKMARK, isBookmarked);
                if (isCommentDataChanged)
                    data.putSerializable(EXTRA_LEASE_COMMENT, innerComments);
            }
            returnIntent.putExtras(data);
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored.
        if (data == null) return;

        // Only comment-screen results that carry "data" are handled; other request codes pass
        // through untouched.
        if (requestCode == RC_COMMNET_ACTIVITY && data.getExtras().containsKey("data")) {
            contentChanged = true;
            // The report's comment list is refilled in place, and innerComments is pointed at that
            // same list, so the report and the value returned by onBackPressed stay the same
            // object.
            stockiestReports.getLatestComments().clear();
            stockiestReports.getLatestComments().addAll((ArrayList<InnerComment>) data.getExtras().getSerializable("data"));
            innerComments = stockiestReports.getLatestComments();
            ivComment.setImageResource((stockiestReports.getLatestComments() != null && stockiestReports.getLatestComments().size() > 0) ? R.drawable.ic_comment_selected : R.drawable.ic_comment);
            // The PDF page is reloaded after the comments change.
            webView.reload();
            isCommentDataChanged = true;
        }
    }

    public void onDeleteReportClick() {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_report);

        dlg.setMessage(UMApp.getApp().getResources().getString(R.string.delete_this_report_message));
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                final DeleteReportTask task = new DeleteReportTask(ViewStokiestReportPDFActivity.this);
                task.setListener(new NetworkTask.NetworkTaskListener() {
                    @Override
                    public void OnTaskCompleted(boolean success, boolean canceled) {
                        SimpleResult result = task.getResult();
                        // Error 104 carries a URL to open in the browser
                        if (success == false && result != null && result.getError() != null && result.getError().getCode() == 104) {
                            String url = result.getError().getMessage();
                            if (!url.startsWith("http://") && !url
                                    .startsWith("https://")) url = "http://" + url;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        if (success) {
                            FlurryAgent.logEvent("Stockiest Inspection - Report deleted");
                            Intent intent = new Intent();
                            intent.putExtra("action", "deleted");
                            intent.putExtra(ViewStokiestReportPDFActivity.EXTRA_LEASE_REPORT_ID, stockiestReports.get_id());
                            intent.putExtra("position", position);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });

                // The type string tells the task which kind of report to delete.
                task.setType(UMApp.getApp().getResources().getString(R.string.type_stockiest_report));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    task.execute(stockiestReports.get_id());
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stockiestReports.get_id());
                }
                // The dialog closes right after the task starts; the outcome is handled later in
                // the listener.
                dlg.dismiss();
            }
        });

        dlg.setLeftButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * True when the shown bookmark state differs from the state at open or at the last fetch. For
     * example, opened as true and toggled once gives a nonzero compareTo, so it returns true;
     * toggled twice, the states match again, so it returns false.
     */
    private boolean isBookmarkedChanged() {
        if (isBookmarked.compareTo(isSeverBookmarked) != 0)
            return true;
        else
            return false;
    }

    /**
     * A null or empty comment list counts as empty, which lets onBackPressed tell a commented list
     * to drop the report.
     */
    private boolean checkEmptyData() {
        if (innerComments == null || innerComments.size() <= 0)
            return true;
        return false;
    }


    /**
     * NewApi is suppressed for executeOnExecutor, which runs only behind the SDK check below. A
     * blocking progress dialog appears only when no report is held, because otherwise the page and
     * icons can already be used while the fetch runs.
     */
    @SuppressLint("NewApi")
    private void updateIssues() {
        if (stockiestReports == null) {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.process_stokiestdetail));
            pd.show();
        }
        taskDetail = new StockiestDetailTask(this);
        taskDetail.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {

                // Returning here when finishing or cancelled leaves any progress dialog to
                // onDestroy.
                if (isFinishing()) {
                    return;
                }

                if (canceled) {
                    return;
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A missing result sets isDataArrived to false, so the next map press starts
                // another fetch.
                if (taskDetail.getResult() == null) {
                    isDataArrived = false;
                    return;
                }
                if (!success) {
                    isDataArrived = false;
                    if (taskDetail.getError() != null) {
                        // Error codes are checked in order. Code 104 opens the message as a URL.
                        // Code 302 clears the logged-in flag and goes to the home screen. Code 409
                        // clears the mobile-verified flag and opens profile editing. Code 999
                        // shows the no-issues string. Code 401 shows the message and finishes on
                        // OK. Any other error shows its message, or a generic string when there is
                        // no message.
                        if (taskDetail.getError().getCode() == 104) {
                            String url = taskDetail.getError().getMessage();
                            if (!url.startsWith("http://") && !url
                                    .startsWith("https://")) url = "http://" + url;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else if (taskDetail.getError().getCode() == 302) {
                            if (isFinishing()) return;
                            final AlertDialog alert = new AlertDialog(ViewStokiestReportPDFActivity.this);
                            alert.setMessage(taskDetail.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intent = new Intent(ViewStokiestReportPDFActivity.this, FieldAppHomeScreenActivity.class);
                                    // CLEAR_TOP removes any activities above an existing home
                                    // screen instance, so the user does not come back to this
                                    // screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    ViewStokiestReportPDFActivity.this.finish();
                                }
                            });
                            alert.show();
                        } else if (taskDetail.getError().getCode() == 409) {
                            // The verified flag is cleared even if the screen is already
                            // finishing; only the dialog is skipped.
                            UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                            if (isFinishing()) return;
                            final AlertDialog alert = new AlertDialog(ViewStokiestReportPDFActivity.this);
                            alert.setMessage(taskDetail.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    Intent intent = new Intent(ViewStokiestReportPDFActivity.this, EditProfileActivity.class);
                                    startActivity(intent);
                                    ViewStokiestReportPDFActivity.this.finish();
                                }
                            });
                            alert.show();
                        } else if (taskDetail.getError().getCode() == 999) {
                            if (isFinishing()) return;
                            final AlertDialog dialog = new AlertDialog(ViewStokiestReportPDFActivity.this);
                            dialog.setMessage(R.string.no_issues_found);
                            dialog.show();
                        } else if (taskDetail.getError().getCode() == 401) {
                            if (isFinishing()) return;
                            final AlertDialog dialog = new AlertDialog(ViewStokiestReportPDFActivity.this);
                            dialog.setMessage(taskDetail.getError().getMessage());
                            dialog.show();
                            // The OK listener is attached after show and closes the whole screen.
                            dialog.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        } else if (taskDetail.getError().getMessage() != null) {
                            if (isFinishing()) return;
                            final AlertDialog dialog = new AlertDialog(ViewStokiestReportPDFActivity.this);
                            dialog.setMessage(taskDetail.getError().getMessage());
                            dialog.show();
                        } else {
                            if (isFinishing()) return;
                            final AlertDialog dialog = new AlertDialog(ViewStokiestReportPDFActivity.this);
                            dialog.setMessage(getString(R.string.error_fetching_reports));
                            dialog.show();
                        }
                    }
                }

                if (success && !canceled) {
                    if (taskDetail.getResult() == null
                            || taskDetail.getResult().getStockiestreport() == null)
                        return;
                    FlurryAgent.logEvent("Stockiest Inspection - Notified Report opened");
                    // The fetched report replaces the one from the intent. Both bookmark fields
                    // are reset to the server value, so toggles made before the fetch no longer
                    // count as changes.
                    innerComments = taskDetail.getResult().getStockiestreport().getLatestComments();
                    isBookmarked = taskDetail.getResult().getStockiestreport().isBookmarked();
                    isSeverBookmarked = isBookmarked;
                    stockiestReports = taskDetail.getResult().getStockiestreport();
                    if (stockiestReports != null) {
                        ivBoookmark.setImageResource(stockiestReports.isBookmarked() ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
                        ivComment.setImageResource((stockiestReports.getLatestComments() != null && stockiestReports.getLatestComments().size() > 0) ? R.drawable.ic_comment_selected : R.drawable.ic_comment);
                        if (stockiestReports.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
                            fabDelete.setVisibility(View.VISIBLE);
                        } else
                            fabDelete.setVisibility(View.GONE);
                    }
                    // Set before parsing, so that later map presses open the map directly.
                    isDataArrived = true;
                    // Pin data is read from the raw response string rather than from the parsed
                    // result object.
                    getInspectionPillars(taskDetail.getResult().getResponseString());
                }
            }
        });
        // The notification id and the report id must be set before the task starts.
        taskDetail.setNotificationId(notificationId);
        taskDetail.setReportId(setIdToFindDetails);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            taskDetail.execute();
        } else {
            taskDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reads "stockiestreports" from the raw JSON and, from it, the "mineral_stock" and "pits"
     * objects, whose entries are keyed "0", "1" and so on up to length minus one. Each entry
     * becomes a list from parsePinJson, which is appended to the report's matching list. For
     * example, a mineral_stock object with keys "0" and "1" loops over i = 0 and 1 and appends two
     * PinInformation objects.
     */
    private void getInspectionPillars(String responseString) {
        if (responseString == null) return;
        if (TextUtils.isEmpty(responseString)) return;
        // Creates a holder for the pin lists when no report exists yet, carrying the id from the
        // intent.
        if (stockiestReports == null) {
            stockiestReports = new Stockiestreport();
            if (setIdToFindDetails != null)
                stockiestReports.set_id(setIdToFindDetails);
        }
        // A JSONException, including a gap in the numbered keys, stops parsing the rest, but
        // control still reaches the pending map check.
        try {
            JSONObject res = new JSONObject(responseString);
            JSONObject reports = res.getJSONObject("stockiestreports");
            if (!reports.isNull("mineral_stock")) {
                JSONObject mineralStock = reports.getJSONObject("mineral_stock");
                if (mineralStock != null) {
                    for (int i = 0; i < mineralStock.length(); i++) {
                        JSONObject mineralStockPillars = mineralStock.getJSONObject(i + "");
                        ArrayList<PinInformation> mineralStockData = parsePinJson(mineralStockPillars);
                        Collections.reverse(mineralStockData);
                        // Entries are appended to any list the report already has, instead of
                        // replacing it.
                        if (stockiestReports.getMineralstock() != null)
                            stockiestReports.getMineralstock().addAll(mineralStockData);
                        else
                            stockiestReports.setMineralstock(mineralStockData);
                    }
                }
            }

            if (!reports.isNull("pits")) {
                JSONObject pitsObject = reports.getJSONObject("pits");
                if (pitsObject != null) {
                    for (int i = 0; i < pitsObject.length(); i++) {
                        JSONObject pits = pitsObject.getJSONObject(i + "");
                        ArrayList<PinInformation> chargedInformation = parsePinJson(pits);
                        Collections.reverse(chargedInformation);
                        if (stockiestReports.getPitsInformation() != null)
                            stockiestReports.getPitsInformation().addAll(chargedInformation);
                        else
                            stockiestReports.setPitsInformation(chargedInformation);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A map press made before the data arrived is carried out here, even when parsing stopped
        // partway.
        if (isMapButtonPressed) {
            onMapViewClicked();
        }
    }

    /**
     * Each value that is itself a JSON object is unmarshalled into a Pillar; other values are
     * skipped. A value that fails to parse prints its key and text and does not stop the loop. All
     * pillars go into one PinInformation, so a non-null input gives a one-element list and a null
     * input gives an empty list.
     */
    private ArrayList<PinInformation> parsePinJson(JSONObject jsonObject) {
        ArrayList<PinInformation> data = new ArrayList<>();
        if (jsonObject != null) {
            Iterator<String> iter = jsonObject.keys();
            ArrayList<Pillar> pillars = new ArrayList<>();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    if (jsonObject.get(key) instanceof JSONObject) {
                        JSONObject obj = jsonObject.getJSONObject(key);
                        if (obj != null) {
                            Pillar pillar = JSONParser.unmarshall(obj.toString(), Pillar.class);
                            pillars.add(pillar);
                        }
                    }
                } catch (Throwable e) {
                    try {
                        System.out.println(key + ":" + jsonObject.getString(key));
                    } catch (Exception e1) {
                    }
                    e.printStackTrace();
                }
            }
            PinInformation pinData = new PinInformation();
            pinData.setPins(pillars);
            data.add(pinData);
        }
        return data;
    }

    /**
     * Needs a non-null report, which both callers provide: onMapView after the data arrives, and
     * getInspectionPillars, which creates a report if none exists. The pending flag is cleared
     * first so the map does not open twice. Stock and pit lists are attached only when non-empty,
     * along with the report type, and pit markers are turned off.
     */
    public void onMapViewClicked() {
        isMapButtonPressed = false;
        Intent intent = new Intent(this, ShowMapLocActivity.class);

        if (stockiestReports.getMineralstock() != null && stockiestReports.getMineralstock().size() > 0)
            intent.putExtra("stock_information", stockiestReports.getMineralstock());
        if (stockiestReports.getPitsInformation() != null && stockiestReports.getPitsInformation().size() > 0)
            intent.putExtra("pin_information", stockiestReports.getPitsInformation());
        intent.putExtra("fromActivity", getResources().getString(R.string.type_stockiest_report));
        intent.putExtra("show_pit_marker", false);
        startActivity(intent);
    }

    /**
     * Does nothing without a report. Otherwise it puts the report id into the share-link string
     * resource and sends it as plain text through a chooser titled with the app name.
     */
    public void onShareReportClick(View view) {
        if (stockiestReports == null) return;
        String shareLinkUrl = String.format(getString(R.string.stockiestinspection_sharelink),stockiestReports.get_id());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Geomine Stockiest Report");
        sendIntent.putExtra(Intent.EXTRA_TEXT,shareLinkUrl);

        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
    }

    /**
     * Dismissing the current dialog before super.onDestroy keeps it from outliving the activity's
     * window.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing())
            pd.dismiss();
        super.onDestroy();
    }
}
