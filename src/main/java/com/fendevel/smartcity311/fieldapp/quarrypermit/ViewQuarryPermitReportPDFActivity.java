/*
 * Shows one quarry permit report as a server-rendered page in a WebView and lets the user bookmark
 * it, comment on it, email it, share it, delete it or open its geofencing on a map. The launching
 * intent supplies either a serialized Quarrypermits record or just an id, with an optional
 * notification id. Either way the page URL is built from the id. When an id extra is given, a
 * detail task fetches the record again, refreshes the icons and parses geofencing pins from the
 * raw JSON response. The fields isBookmarked, isSeverBookmarked and isCommentDataChanged track
 * local edits, and onBackPressed reports them to the caller as the activity result. Opening the
 * map waits for detail data: onMapView starts a fetch when needed, and getInspectionPillars opens
 * the map once parsing ends.
 */
package com.fendevel.smartcity311.fieldapp.quarrypermit;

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
import com.fendevel.smartcity311.network.result.Quarrypermits;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.DeleteReportTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.QuarryPermitDetailTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.JSONParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewQuarryPermitReportPDFActivity extends AppCompatActivity {
    /**
     * Intent extra keys. EXTRA_LEASE_IS_BOOKMARK, EXTRA_LEASE_COMMENT and EXTRA_LEASE_REPORT_ID
     * are read from the incoming intent and also written back into the result bundle in
     * onBackPressed, so the caller reads results under the same names.
     */
    public static String EXTRA_POS = "extra.position";
    public static String EXTRA_LEASE_COMMENT = "extra.lease.comments";
    public static String EXTRA_LEASE_IS_BOOKMARK = "extra.lease.is.bookmarked";
    public static String EXTRA_LEASE_REPORT_ID = "extra.lease.report.id";
    public static String EXTRA_LEASE_REPORT = "extra.lease.report";
    public static String EXTRA_IS_MY_REPORT = "extra.is.my.report";
    public static String EXTRA_ISSUE_ID = "extra.issue.id";
    /**
     * Request code for QuarryPermitCommentActivity; onActivityResult matches on it before copying
     * returned comments into the record.
     */
    private final int RC_COMMNET_ACTIVITY = 87;
    /**
     * Comment list sent back to the caller when comments changed. It is set from the intent extra,
     * replaced by the fetched record's latest comments, or made the same list as the record's
     * comments after the comment screen returns.
     */
    private ArrayList<InnerComment> innerComments;
    public final static int RC_INNER_DETIALS = 88;
    private ImageView ivComment, ivBoookmark, ivEmail;
    /**
     * Built once in onCreate from the report id and loaded by InitControls.
     */
    private String PDF_URL = "";
    private String transactionNumber = "";
    private WebView webView;
    private Boolean isMyReport;
    FloatingActionButton fabDelete;
    /**
     * List kind supplied by the caller. onBackPressed checks whether it contains "bookmarked" or
     * "commented" to decide whether the caller should drop this item.
     */
    private String type;

    private int position = 0;
    private boolean isCommentDataChanged = false;
    /**
     * isBookmarked is the current local state, and isSeverBookmarked is the state last read from
     * the intent, record or server. isBookmarkedChanged reports whether they differ, and that
     * decides what onBackPressed returns.
     */
    private Boolean isBookmarked = false, isSeverBookmarked = false;
    private boolean contentChanged;
    private Quarrypermits quarrypermits;
    /**
     * pd is replaced by each background task with a new dialog, while pagePd keeps the first
     * dialog for the WebView page callbacks.
     */
    private ProgressDialog pd, pagePd;
    private String documentTypeId = "";
    /**
     * Report id used for the detail fetch, as the URL fallback when no record was passed, and as
     * the email fallback id.
     */
    private String setIdToFindDetails = "";
    private QuarryPermitDetailTask taskDetail;
    private String notificationId;
    private BookmarkIssueTask bookmarkIssueTask;
    /**
     * Marks a pending map request made before detail data arrived; onMapViewClicked clears it.
     */
    private boolean isMapButtonPressed = false;
    /**
     * True only after a detail fetch succeeded and returned a permit record.
     */
    private boolean isDataArrived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_stockiest_report_pdf);
        // All extras are optional; each one is read only when its key is present.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("data")) {
                quarrypermits = (Quarrypermits) bundle.getSerializable("data");
            }
            if (bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }
            if (bundle.containsKey(EXTRA_LEASE_IS_BOOKMARK)) {
                isBookmarked = bundle.getBoolean(EXTRA_LEASE_IS_BOOKMARK);
                // The server baseline starts equal to the passed state, so no bookmark change is
                // reported until the user toggles.
                isSeverBookmarked = isBookmarked;
            }
            if (bundle.containsKey(EXTRA_LEASE_COMMENT)) {
                innerComments = (ArrayList<InnerComment>) bundle.getSerializable(EXTRA_LEASE_COMMENT);
            }
            if (bundle.containsKey(EXTRA_IS_MY_REPORT)) {
                isMyReport = bundle.getBoolean(EXTRA_IS_MY_REPORT);
            }
            if (bundle.containsKey(EXTRA_ISSUE_ID)) {
                setIdToFindDetails = bundle.getString(EXTRA_ISSUE_ID);
            }
            if (bundle.containsKey("extra.issue.notification.id")) {

                // Reads from the same intent extras again, only when that key is present.
                notificationId = getIntent().getExtras().getString("extra.issue.notification.id");

            }

        }


        // The passed record's id wins. Otherwise the id from EXTRA_ISSUE_ID builds the page URL.
        if (quarrypermits != null) {

            PDF_URL = new WebService().getQuarryPermitReportPDF(quarrypermits.get_id());
        } else {
            PDF_URL = new WebService().getQuarryPermitReportPDF(setIdToFindDetails);
        }


        // Runs after PDF_URL is set, because InitControls loads that URL.
        InitControls();
    }

    /**
     * When details have not arrived, it sets the pending flag and fetches them, and
     * getInspectionPillars opens the map after parsing. Otherwise it opens the map at once. If the
     * fetch fails, the flag stays set until a later successful parse opens the map.
     */
    public void onMapView(View view) {
        isMapButtonPressed = true;
        if (!isDataArrived) {
            if (quarrypermits != null) {
                setIdToFindDetails = quarrypermits.get_id();
            }
            updateIssues();
        } else {
            onMapViewClicked();
        }
    }

    /**
     * Views are looked up before the connectivity check, so the button fields exist even offline.
     * Offline, it returns before any dialog is made or any page or detail fetch starts.
     */
    void InitControls() {
        ivComment = (ImageView) findViewById(R.id.ivComment);
        ivBoookmark = (ImageView) findViewById(R.id.ivBoookmark);
        ivEmail = (ImageView) findViewById(R.id.ivEmail);
        fabDelete = (FloatingActionButton) findViewById(R.id.fabDelete);

        webView = (WebView) findViewById(R.id.webView);
        if (noInternet()) return;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_loading_data));
        // Later tasks replace pd, so the page callbacks below hold on to this first dialog through
        // pagePd.
        pagePd = pd;

        // The dialog cannot be cancelled by touch or back, so this button is the only way out
        // while the page loads, and it closes the whole screen.
        pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ViewQuarryPermitReportPDFActivity.this.finish();
            }
        });


        // A wide viewport with overview mode and initial scale 1 fits the page width on screen
        // zoomed out, and pinch zoom stays available.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setInitialScale(1);
        // Hides the on-screen zoom buttons but keeps pinch zoom.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Shows the load error's description as a toast; the progress dialog is left for
                // onPageFinished to close.
                Toast.makeText(ViewQuarryPermitReportPDFActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // onPageStarted can fire again, for example after the reload in onActivityResult,
                // so the dialog is shown only if not already visible.
                if (!pagePd.isShowing()) {
                    pagePd.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pagePd.dismiss();
            }
        });

        webView.loadUrl(PDF_URL);

        // The passed record's bookmark flag overrides the extra read in onCreate and also resets
        // the baseline.
        if (quarrypermits != null) {
            ivBoookmark.setImageResource(quarrypermits.getIs_bookmarked() ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
            isBookmarked = quarrypermits.getIs_bookmarked();
            isSeverBookmarked = isBookmarked;
            // The comment icon shows the selected style when the record has at least one latest
            // comment.
            ivComment.setImageResource(quarrypermits.getLatest_comments() != null && quarrypermits.getLatest_comments().size() > 0 ? R.drawable.ic_comment_selected : R.drawable.ic_comment);

            // The delete button is shown only when the report's user id equals the stored id of
            // the logged-in user.
            if (quarrypermits.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
                fabDelete.setVisibility(View.VISIBLE);
            } else {
                fabDelete.setVisibility(View.GONE);
            }

        }

        // A given id always triggers a detail fetch, even when a full record was also passed, so
        // the screen shows server data.
        if (setIdToFindDetails != null && !setIdToFindDetails.isEmpty()) {
            updateIssues();
        }
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Layout click handler; it only opens the delete confirmation.
     */
    public void onLeaseReportDelete(View view) {
        onDeleteReportClick();
    }

    /**
     * Logs an analytics event, then sends the report id and report type to the mail screen. The id
     * falls back to setIdToFindDetails when there is no record or the record has no id.
     */
    public void onClickSendMail(View view) {
        FlurryAgent.logEvent("Quarry Permit - Send Email Button Clicked");

        Intent intent = new Intent(this, RCFSendMailActivity.class);
        // Uses the extra names defined by ViewReportPDFActivity, so the mail screen reads them the
        // same way for every report kind.
        intent.putExtra(ViewReportPDFActivity.EXTRA_ISSUE_ID, quarrypermits == null || quarrypermits.get_id() == null ? setIdToFindDetails : quarrypermits.get_id());
        intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, getResources().getString(R.string.type_quarrypermits_report));
        startActivity(intent);
    }

    /**
     * Needs a record. Removing a bookmark asks for confirmation first, while adding one starts at
     * once. Both paths call removeBookmarkedTask, which adds or removes based on isBookmarked.
     */
    public void onBookmarkClicked(View view) {
        if (quarrypermits == null) return;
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
     * Toggles the bookmark on the server. setForCreate(!isBookmarked) asks for creation when not
     * bookmarked and deletion otherwise. This dialog is left cancelable by back, unlike the fetch
     * dialog, and it replaces pd.
     */
    private void removeBookmarkedTask() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_bookmark));
        pd.show();
        bookmarkIssueTask = new BookmarkIssueTask(this);
        bookmarkIssueTask.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean result, boolean isCancelled) {
                // The dialog is dismissed before the cancellation check, so a cancelled task does
                // not leave it on screen. Once the screen is left, nothing else is done.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (isCancelled || isFinishing()) {
                    return;
                }
                // A failed call or an empty result shows an alert, with the server's error message
                // when one is present.
                IssueDetailsResult result_apicall = bookmarkIssueTask.getResult();
                if (!result || bookmarkIssueTask.getResult() == null) {
                    AlertDialog dialog = new AlertDialog(ViewQuarryPermitReportPDFActivity.this);
                    dialog.setTitle("MineGuard");
                    if (result_apicall != null && result_apicall.getError() != null)
                        dialog.setMessage("" + result_apicall.getError().getMessage());
                    dialog.show();
                }
                // With no result, nothing more is done. A failed call that still returned a result
                // falls through both branches unchanged.
                if (bookmarkIssueTask.getResult() == null) {
                    return;
                } else if (result) {
                    // The record, the icon and the local flag flip together, and isSeverBookmarked
                    // stays as it was. For example, starting at true and toggling once gives false
                    // against true, which is reported as changed; toggling twice makes them equal
                    // again, and nothing is reported.
                    quarrypermits.setIs_bookmarked(!quarrypermits.getIs_bookmarked());
                    FlurryAgent.logEvent("Quarry Permit - Report " + (quarrypermits.getIs_bookmarked() ? "Bookmarked" : "Bookmark deleted"));
                    ivBoookmark.setImageResource(quarrypermits.getIs_bookmarked() ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);

                    contentChanged = true;
                    isBookmarked = !isBookmarked;
                    AlertDialog dialog = new AlertDialog(ViewQuarryPermitReportPDFActivity.this);
                    dialog.setMessage(isBookmarked ? getString(R.string.bookmark_added_sucess) : getString(R.string.bookmark_remove_success));
                    dialog.show();
                }

            }
        });
        // Direction and type must be set before execution starts.
        bookmarkIssueTask.setForCreate(!isBookmarked);
        bookmarkIssueTask.setType(getResources().getString(R.string.type_quarrypermits_report));
        // Before Honeycomb there is no executor choice. Newer versions use the thread pool so this
        // task does not wait in line behind other AsyncTasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            bookmarkIssueTask.execute(quarrypermits.get_id());
        else
            bookmarkIssueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quarrypermits.get_id());
    }

    /**
     * Passes the whole record; the comment screen's result comes back through onActivityResult
     * under RC_COMMNET_ACTIVITY.
     */
    public void onCommentClicked(View view) {
        Intent intent = new Intent(this, QuarryPermitCommentActivity.class);
        intent.putExtra("data", quarrypermits);

        startActivityForResult(intent, RC_COMMNET_ACTIVITY);
    }

    public void btnBackClick(View view) {
        onBackPressed();
    }

    /**
     * A result is set only when comments or the bookmark changed. Otherwise the screen finishes
     * with no result set, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        if (isCommentDataChanged || isBookmarkedChanged()) {
            Bundle b = new Bundle();
            b.putString(EXTRA_LEASE_REPORT_ID, quarrypermits.get_id());
            // Tells the caller to drop the item when it sits in a bookmarked list and the bookmark
            // state changed, or in a commented list when comments changed and none remain. For
            // example, type "bookmarked" plus a removed bookmark gives action "deleted".
            if (type != null && ((type.contains("bookmarked") && isBookmarkedChanged()) || (type.contains("commented") && isCommentDataChanged && checkEmptyData()))) {
                b.putString("action", "deleted");
            } else if (isCommentDataChanged || isBookmarkedChanged()) {
                // Otherwise it sends the current bookmark flag, plus the comments only if they
                // changed.
                b.putString("action", "onDataChange");
                b.putBoolean(EXTRA_LEASE_IS_BOOKMARK, isBookmarked);
                if (isCommentDataChanged)
                    b.putSerializable(EXTRA_LEASE_COMMENT, innerComments);

            }

            data.putExtras(b);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data intent, such as a plain back from the comment screen, are ignored.
        if (data == null) return;
        // Replaces the contents of the record's comment list in place, then points innerComments
        // at that same list. The page is reloaded so it shows the new comments.
        if (requestCode == RC_COMMNET_ACTIVITY && data.getExtras().containsKey("data")) {
            contentChanged = true;
            quarrypermits.getLatest_comments().clear();
            quarrypermits.getLatest_comments().addAll((Collection<? extends InnerComment>) data.getExtras().getSerializable("data"));
            innerComments = quarrypermits.getLatest_comments();
            ivComment.setImageResource(quarrypermits.getLatest_comments() != null && quarrypermits.getLatest_comments().size() > 0 ? R.drawable.ic_comment_selected : R.drawable.ic_comment);
            webView.reload();
            isCommentDataChanged = true;
        }

    }

    /**
     * Confirms first. Yes starts the delete task and closes the dialog at once, and the listener
     * handles the outcome later.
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
                final DeleteReportTask deleteTask = new DeleteReportTask(ViewQuarryPermitReportPDFActivity.this);

                deleteTask.setListener(new NetworkTask.NetworkTaskListener() {

                    @Override
                    public void OnTaskCompleted(boolean result, boolean isCancelled) {
                        SimpleResult delResult = deleteTask.getResult();


                        if (!result && delResult != null &&
                                delResult.getError() != null && delResult.getError().getCode() == 104) {
                            String url = delResult.getError().getMessage();

                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }

                        // On success it returns "deleted" with the id and list position so the
                        // caller can remove the entry, then closes.
                        if (result) {
                            FlurryAgent.logEvent("Quarry Permit - Report deleted");
                            Intent data = new Intent();
                            data.putExtra("action", "deleted");
                            data.putExtra(EXTRA_LEASE_REPORT_ID, quarrypermits.get_id());
                            data.putExtra("position", position);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });
                deleteTask.setType(UMApp.getApp().getResources().getString(R.string.type_quarrypermits_report));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    deleteTask.execute(quarrypermits.get_id());
                else
                    deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quarrypermits.get_id());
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

    private boolean isBookmarkedChanged() {
        // Boolean compareTo is zero only when both values are equal, so any difference counts as a
        // change.
        return isBookmarked.compareTo(isSeverBookmarked) == 0 ? false : true;
    }

    private boolean checkEmptyData() {
        // True when the comment list is null or empty.
        return !(innerComments != null && innerComments.size() > 0);
    }

    /**
     * Fetches the full report by setIdToFindDetails, with notificationId. The dialog cannot be
     * dismissed by the user, and the listener and ids are set before execution.
     */
    @SuppressLint("NewApi")
    private void updateIssues() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.process_quarrypermitdetail));
        pd.show();
        taskDetail = new QuarryPermitDetailTask(this);
        taskDetail.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean result, boolean isCancelled) {
                // When finishing or cancelled, it returns before closing pd; onDestroy closes
                // whichever dialog pd holds then.
                if (isFinishing()) {
                    return;
                }
                if (isCancelled) {
                    return;
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // An empty result leaves isDataArrived false and shows nothing.
                if (taskDetail.getResult() == null) {
                    isDataArrived = false;
                    return;
                }

                if (!result) {
                    isDataArrived = false;
                    if (taskDetail.getError() != null) {
                        // Each error code has its own handling: 104 opens the message as a URL,
                        // 302 signs out, 409 sends the user to the profile, 999 shows a no-issues
                        // message, 401 closes the screen after OK, and any other code shows the
                        // server message or a generic one.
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
                            final AlertDialog alert = new AlertDialog(ViewQuarryPermitReportPDFActivity.this);
                            alert.setMessage(taskDetail.getError().getMessage());

                            alert.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    // The logged-in flag is cleared only when the user presses OK.
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    final Intent i = new Intent(ViewQuarryPermitReportPDFActivity.this, FieldAppHomeScreenActivity.class);
                                    // CLEAR_TOP with NEW_TASK brings the home screen forward and
                                    // removes the activities above it, and this one finishes too.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    ViewQuarryPermitReportPDFActivity.this.finish();

                                }
                            });
                            alert.show();
                        } else if (taskDetail.getError().getCode() == 409) {
                            // The verified flag is cleared before the finishing check, so the
                            // preference changes even when no dialog can be shown.
                            UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                            if (isFinishing()) {
                                return;
                            }
                            final AlertDialog alert = new AlertDialog(ViewQuarryPermitReportPDFActivity.this);
                            alert.setMessage(taskDetail.getError().getMessage());

                            alert.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    final Intent i = new Intent(ViewQuarryPermitReportPDFActivity.this, EditProfileActivity.class);

                                    startActivity(i);
                                    ViewQuarryPermitReportPDFActivity.this.finish();

                                }
                            });
                            alert.show();
                        } else if (taskDetail.getError().getCode() == 999) {
                            if (isFinishing()) {
                                return;
                            }
                            AlertDialog dialog = new AlertDialog(ViewQuarryPermitReportPDFActivity.this);
                            dialog.setMessage(R.string.no_issues_found);
                            dialog.show();
                        } else if (taskDetail.getError().getCode() == 401) {
                            if (isFinishing()) {
                                return;
                            }
                            AlertDialog dialog = new AlertDialog(ViewQuarryPermitReportPDFActivity.this);
                            dialog.setMessage(taskDetail.getError().getMessage());
                            dialog.show();
                            // The OK listener is attached after show; pressing OK closes this
                            // screen.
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
                            AlertDialog dialog = new AlertDialog(ViewQuarryPermitReportPDFActivity.this);
                            dialog.setMessage(taskDetail.getError().getMessage());
                            dialog.show();
                        } else {
                            if (isFinishing()) {
                                return;
                            }
                            AlertDialog dialog = new AlertDialog(ViewQuarryPermitReportPDFActivity.this);
                            dialog.setMessage(getString(R.string.error_fetching_reports));
                            dialog.show();
                        }
                    }
                }
                // isDataArrived turns true only when the response holds a permit record. The
                // fetched record then replaces the local one, and both bookmark fields reset to
                // the server value.
                if (result && !isCancelled) {
                    if (taskDetail.getResult() != null && taskDetail.getResult().getQuarrypermits() != null) {
                        isDataArrived = true;
                        FlurryAgent.logEvent("Quarry Permit - Notified Report opened");
                        innerComments = taskDetail.getResult().getQuarrypermits().getLatest_comments();
                        isBookmarked = taskDetail.getResult().getQuarrypermits().getIs_bookmarked();
                        isSeverBookmarked = isBookmarked;
                        quarrypermits = taskDetail.getResult().getQuarrypermits();

                       if (quarrypermits != null) {

                            ivBoookmark.setImageResource(quarrypermits.getIs_bookmarked() ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark);
                           ivComment.setImageResource(quarrypermits.getLatest_comments() != null && quarrypermits.getLatest_comments().size() > 0 ? R.drawable.ic_comment_selected : R.drawable.ic_comment);

                            if (quarrypermits.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
                                fabDelete.setVisibility(View.VISIBLE);
                            } else {
                                fabDelete.setVisibility(View.GONE);
                            }

                        }

                    }


                    // Geofencing is parsed from the raw response string, separately from the typed
                    // result.
                    getInspectionPillars(taskDetail.getResult().getResponseString());


                }

            }
        });
        taskDetail.setNotificationId(notificationId);
        taskDetail.setReportId(setIdToFindDetails);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            taskDetail.execute();
        else
            taskDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Null or empty responses are skipped, so a pending map request stays pending.
     */
    private void getInspectionPillars(String responseString) {

        if (responseString == null)
            return;
        if (TextUtils.isEmpty(responseString))
            return;

        // A placeholder record carrying the fetched id is made when none exists, so parsed pins
        // have somewhere to go.
        if (quarrypermits == null) {
            quarrypermits = new Quarrypermits();
            if (setIdToFindDetails != null)
                quarrypermits.set_id(setIdToFindDetails);
        }

        try {
            JSONObject jObject = new JSONObject(responseString);
            // Expects quarrypermits.geofencing to be an array. A missing key throws, stops the
            // remaining entries, and is caught below.
            JSONObject jInnerObject = jObject.getJSONObject("quarrypermits");
            JSONArray jArrayGeofencing_coordinate = jInnerObject.getJSONArray("geofencing");
            for (int i = 0; i < jArrayGeofencing_coordinate.length(); i++) {
                JSONObject data = jArrayGeofencing_coordinate.getJSONObject(i);
                // A missing object_type defaults to 0, which matches no case in setData, so that
                // entry's pins are dropped.
                int object_type = data.optInt("object_type", 0);
                JSONObject object_data = data.getJSONObject("object_data");
                System.out.println("objectType:" + object_type);
                ArrayList<PinInformation> arrayPin = parsePinJson(object_data);

                // Reverses the order in which parsePinJson collected the entries before storing
                // them.
                Collections.reverse(arrayPin);
                setData(arrayPin, object_type);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The map opens here only when the user asked for it before the data arrived, even when
        // parsing failed partway.
        if (isMapButtonPressed) {
            onMapViewClicked();
        }

    }

    /**
     * Empty lists are ignored, so an earlier value for that layer is kept. A later entry with the
     * same type replaces an earlier non-empty one.
     */
    public void setData(ArrayList<PinInformation> pinInformations, int object_type) {
        if (quarrypermits == null)
            return;
        if (pinInformations == null)
            return;
        if (pinInformations.size() == 0) return;
        // object_type tells which geofencing layer the pins belong to
        switch (object_type) {
            case 1007:
                quarrypermits.setPermitInformation(pinInformations);
                break;
            case 1008:
                quarrypermits.setPitInformation(pinInformations);
                break;
            case 1009:
                quarrypermits.setMinningstock(pinInformations);
                break;
        }

    }

    /**
     * Each top-level key whose value is a JSON object becomes one PinInformation. Its JSON-object
     * children are unmarshalled as Pillar, and other values are skipped at both levels. For
     * example, {"a":{"p":{...},"n":3},"b":"x"} gives one PinInformation with one Pillar.
     */
    private ArrayList<PinInformation> parsePinJson(JSONObject object_data) {
        ArrayList<PinInformation> arrayPIns = new ArrayList<>();
        if (object_data != null) {
            Iterator<String> iter = object_data.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {

                    PinInformation pinInformation = new PinInformation();
                    Object value = object_data.get(key);
                    if (value instanceof JSONObject) {
                        JSONObject objParent = object_data.getJSONObject(key);

                        Iterator<String> iterPins = objParent.keys();
                        ArrayList<Pillar> pins = new ArrayList<>();

                        while (iterPins.hasNext()) {
                            String key_pins = iterPins.next();
                            Object value_type = objParent.get(key_pins);
                            if (value_type instanceof JSONObject) {
                                pins.add((Pillar) JSONParser.unmarshall(objParent.get(key_pins).toString(), Pillar.class));
                            }
                        }
                        pinInformation.setPins(pins);
                        arrayPIns.add(pinInformation);
                    }
                } catch (Throwable e) {
                    try {

                        System.out.println(key + ":" + object_data.getString(key));
                    } catch (Exception e2) {
                    }
                    e.printStackTrace();

                }

            }
        }
        return arrayPIns;
    }

    /**
     * quarrypermits is set on both paths here: onMapView calls this only after data arrived, and
     * getInspectionPillars creates the record when it is null. Only non-empty layers are attached,
     * and the pending flag is cleared first.
     */
    public void onMapViewClicked() {

        isMapButtonPressed = false;
        Intent intent = new Intent(ViewQuarryPermitReportPDFActivity.this, ShowMapLocActivity.class);
        if (quarrypermits.getPitInformation() != null && quarrypermits.getPitInformation().size() > 0)
            intent.putExtra("stock_information", quarrypermits.getPitInformation());
        if (quarrypermits.getPermitInformation() != null && quarrypermits.getPermitInformation().size() > 0)
            intent.putExtra("pin_information", quarrypermits.getPermitInformation());
        if (quarrypermits.getMinningstock() != null && quarrypermits.getMinningstock().size() > 0)
            intent.putExtra("waste_information", quarrypermits.getMinningstock());
        intent.putExtra("fromActivity", getResources().getString(R.string.type_quarrypermit));
        intent.putExtra("show_pit_marker", false);
        startActivity(intent);


    }

    /**
     * Needs a record. It fills the share-link string resource with the report id and offers it as
     * plain text through a chooser.
     */
    public void onShareReportClick(View view) {

        if (quarrypermits == null)
            return;
        String linkDeepView = String.format(getString(R.string.quarryinspection_sharelink), quarrypermits.get_id());


        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Geomine Quarry Permit Report");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, linkDeepView);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));

    }

    /**
     * Both dialogs are closed so none is left attached to the destroyed activity. pd and pagePd
     * can be the same object, and the isShowing check skips the second dismiss.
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
