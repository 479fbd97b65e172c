/*
 * Loads one flying squad order from the server and shows its details. onCreate reads the order id
 * and an optional notification id from the intent extras, then updateIssues shows a blocking
 * progress dialog and runs FSOrderDetailTask. On success the task's order is stored in fsOrder and
 * InitControls binds and fills the views. On failure the error code chooses between opening a URL,
 * logging out, sending the user to edit their profile, or showing an alert. fsOrder and mImages
 * are read later by the click handlers, and onDeleteClick hands the order id back to the caller
 * and starts a DeleteReportTask.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.ProfileDetailActivity;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.ViewMultiplePhotosActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.BookmarkIssueTask;
import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.model.Viewer;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.DeleteReportTask;
import com.fendevel.smartcity311.tasks.FSOrderDetailTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FSOrderDetailsActivity extends AppCompatActivity {

    public static String EXTRA_LEASE_COMMENT = "extra.lease.comments";
    public static String EXTRA_LEASE_IS_BOOKMARK = "extra.lease.is.bookmarked";

    public static String EXTRA_POS = "extra.position";
    public static String EXTRA_LEASE_REPORT = "extra.lease.report";
    public static String EXTRA_LEASE_REPORT_ID = "extra.lease.report.id";
    public static final int RC_GET_COMMENTS = 10;
    /**
     * Read in onCreate into isMyReport when the extra is present.
     */
    public static String EXTRA_IS_MY_REPORT = "extra.is.my.report";
    private BookmarkIssueTask bookmarkIssueTask;
    private Boolean isSeverBookmarked;

    private String type;
    private FSOrder fsOrder;
    /**
     * Set from either the "fsOrder_id" or the "extra.issue.id" extra, and the second wins when
     * both are present because it is read later. While it is null, updateIssues returns at once
     * and nothing is fetched.
     */
    private String fsOrderId;
    /**
     * Handed to FSOrderDetailTask along with the order id when the fetch starts.
     */
    private String notificationId;
    private ProgressDialog pd;
    private FSOrderDetailTask taskDetail;


    /**
     * Parses the order date from the server in year-month-day form. Locale.US keeps the digits
     * fixed whatever the device locale.
     */
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Reformats the parsed order date as day-month-year for display, using the device's default
     * locale.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private int position;

    private ImageButton ibBack;
    private ImageView ivEmail;
    private TextView tvAuthor, tvOrderDate, tvOrderCreatedAt, tfTotalCount, tvOrderNumber, tvSelectedOfficer;
    private ImageView ivOrderImage, ivMore;
    private LinearLayout llViewers;
    private LinearLayout llViewersLayout;


    private String PDF_URL = "";
    private ImageButton btnDelete;

    private String transactionNumber = "";
    private String documentTypeId = "";

    /**
     * Gallery list passed to ViewMultiplePhotosActivity. InitControls appends the order photo and
     * the complaint photo, so one successful load adds at most two entries.
     */
    ArrayList<InnerImage> mImages = new ArrayList<InnerImage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fs_order_details);

        Bundle b = getIntent().getExtras();
        if (b != null) {

            if (b.containsKey(EXTRA_IS_MY_REPORT))
                isMyReport = b.getBoolean(EXTRA_IS_MY_REPORT);

            if (b.containsKey("type"))
                type = b.getString("type");

            if (b.containsKey("fsOrder_id"))
                fsOrderId = b.getString("fsOrder_id");

            // Takes priority over "fsOrder_id" because it overwrites fsOrderId when both extras
            // are sent.
            if (b.containsKey("extra.issue.id"))
                fsOrderId = b.getString("extra.issue.id");

            if (b.containsKey("extra.issue.notification.id"))
                notificationId = getIntent().getExtras().getString("extra.issue.notification.id");

        }
        // Views are not bound here. InitControls runs only from the task listener after a
        // successful fetch, so until then the view fields stay null.
        updateIssues();


    }

    /**
     * Binds the views and fills them from fsOrder. Only the author click listener is set before
     * the null check, so a null order leaves the layout with its defaults. Each call appends to
     * mImages without clearing it.
     */
    void InitControls() {

        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ivEmail = findViewById(R.id.ivEmail);
        tvAuthor = (TextView) findViewById(R.id.tvAuthor);
        tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
        tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
        tvOrderCreatedAt = (TextView) findViewById(R.id.tvOrderCreatedAt);
        tfTotalCount = (TextView) findViewById(R.id.tfTotalText);
        tvSelectedOfficer = (TextView) findViewById(R.id.tvSelectedOfficer);
        ivOrderImage = (ImageView) findViewById(R.id.ivPhoto);
        ivMore = (ImageView) findViewById(R.id.ivMore);
        llViewers = (LinearLayout) findViewById(R.id.llViewers);
        llViewersLayout = (LinearLayout) findViewById(R.id.llViewersLayout);

        btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        // Hidden by default and shown near the end of this method only when the logged-in user
        // wrote the order.
        btnDelete.setVisibility(View.GONE);

        tvAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fsOrder != null && fsOrder.getUser() != null && fsOrder.getUser().getId() != null) {
                    Intent intent = new Intent(FSOrderDetailsActivity.this, ProfileDetailActivity.class);
                    intent.putExtra(ProfileDetailActivity.EXTRA_USERID, fsOrder.getUser().getId());
                    startActivity(intent);
                }
            }
        });

        if (fsOrder == null) return;

        // Assumes the order has a user. From here on getUser() is dereferenced without a check.
        tvAuthor.setText(fsOrder.getUser().getAuthorName());

        // "-" is passed as the default value for the order number.
        tvOrderNumber.setText("Order Number: " + UMApp.getApp().getDefualtValue(fsOrder.getOrder_number(), "-"));
        if (fsOrder.getOrderDate() != null) {
            try {
                // When parsing fails, the stack trace is printed and the order-date view keeps
                // whatever text the layout gave it.
                Date ordrDate = dateQueryFormat.parse(fsOrder.getOrderDate());
                tvOrderDate.setText("Order Date: " + displayDateFormat.format(ordrDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        long ms = fsOrder.getCreatedAt();
        // createdAt is read as seconds since the epoch and multiplied up to the milliseconds that
        // Date expects. For example, 1,000 seconds becomes 1,000,000 ms. The 1000L literal keeps
        // the product in long arithmetic.
        Date createdDate = new Date(ms * 1000L);
        String stringDate = UMApp.getApp().getStandardDate(createdDate, false);
        tvOrderCreatedAt.setText(stringDate);

        if (fsOrder.getPhotoOrderUrl() != null && fsOrder.getPhotoOrderUrl().getThumb() != null)
            ImageCache.getInstance().loadDrawable(fsOrder.getPhotoOrderUrl().getThumb(), ivOrderImage, R.drawable.img_place_holder);

        // Shows the number of selected officers, for example "Selected Officers: 3". The line is
        // hidden when the list is null, and ivMore is shown only when the list has at least one
        // entry.
        if (fsOrder.getOfficerslist() != null)
            tvSelectedOfficer.setText("Selected Officers: " + fsOrder.getOfficerslist().size());
        else
            tvSelectedOfficer.setVisibility(View.GONE);

        ivMore.setVisibility(fsOrder.getOfficerslist() != null && fsOrder.getOfficerslist().size() > 0 ? View.VISIBLE : View.GONE);

        // Each photo is given a title and the order's id before it is added to the gallery list,
        // so the viewer can label it.
        if (fsOrder.getPhotoOrderUrl() != null) {
            fsOrder.getPhotoOrderUrl().setImageTitle("FS Order");
            fsOrder.getPhotoOrderUrl().set_id(fsOrder.getId());
            mImages.add(fsOrder.getPhotoOrderUrl());
        }
        if (fsOrder.getPhotoComplainUrl() != null) {
            fsOrder.getPhotoComplainUrl().setImageTitle("FS Complaint");
            fsOrder.getPhotoComplainUrl().set_id(fsOrder.getId());
            mImages.add(fsOrder.getPhotoComplainUrl());
        }

        if (fsOrder.getListViewers() != null && fsOrder.getListViewers().size() > 0) {
            llViewersLayout.setVisibility(View.VISIBLE);
            displayViewer(fsOrder.getListViewers());
        }

        // The delete button appears only when the order's user id equals the user id stored in the
        // app prefs. This assumes the author id is non-null.
        if (fsOrder.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
            btnDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the viewer list from scratch. It removes the old rows, then inflates one row per
     * viewer. Because each row is inserted at index 0, the last viewer in the list ends up at the
     * top. The header count is always the list size, so rewriting it on each pass still gives the
     * same final text.
     */
    private void displayViewer(List<Viewer> viewList) {
        llViewers.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (Viewer viewObj : viewList) {
            viewObj.getTotal();
            View vLogView = inflater.inflate(R.layout.item_report_viewers, null);
            TypefaceTextView mLog = (TypefaceTextView) vLogView.findViewById(R.id.tfUser);
            TypefaceTextView mDate = (TypefaceTextView) vLogView.findViewById(R.id.tfDate);
            // When a viewer has no user info, the row says "Unknown User". Otherwise it shows the
            // first name, trimmed, and the last name, both capitalized.
            if (viewObj.getUserInfo() == null)
                mLog.setText("Unknown User");
            else
                mLog.setText(String.format("%s %s", UMApp.capitalize(viewObj.getUserInfo().getFirst_name().trim()), UMApp.capitalize(viewObj.getUserInfo().getLast_name())));

            long ms = viewObj.getCreatedAt();
            Date createdDate = new Date(ms * 1000L);
            String stringDate = UMApp.getApp().getStandardDate(createdDate, false);
            mDate.setText(stringDate);

            llViewers.addView(vLogView, 0);
            tfTotalCount.setText("Viewed By" + " (" + viewList.size() + ")");
        }
    }

    /**
     * Opens the officer screen only when there is at least one officer. The list goes in the
     * "selected_users" extra.
     */
    public void viewSelectedOfficer(View view) {
        if (fsOrder != null && fsOrder.getOfficerslist() != null && fsOrder.getOfficerslist().size() > 0) {
            Intent intent = new Intent(FSOrderDetailsActivity.this, ViewFSOrderOfficerActivity.class);
            intent.putExtra("selected_users", fsOrder.getOfficerslist());
            startActivity(intent);
        }
    }

    /**
     * Stops repeated taps from opening the photo viewer more than once. It is set on launch and
     * cleared in onResume, so the thumbnail works again when the user returns.
     */
    private boolean isThumbClick = false;

    public void photoThumbClick(View view) {
        if (!isThumbClick) {
            Intent intent = new Intent(FSOrderDetailsActivity.this, ViewMultiplePhotosActivity.class);
            intent.putExtra("image_urls", mImages);
            startActivity(intent);
            isThumbClick = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isThumbClick = false;
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Opens the PDF screen for this order, passing the fs-order type string and the order id.
     * Nothing happens until the order has loaded and has an id.
     */
    public void onEmailClick(View view) {
        if (fsOrder != null && fsOrder.getId() != null) {
            FlurryAgent.logEvent("FS Order - Send Email Button Clicked");
            Intent intent = new Intent(FSOrderDetailsActivity.this, ViewReportPDFActivity.class);
            intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, getResources().getString(R.string.type_fs_order));
            intent.putExtra(ViewReportPDFActivity.EXTRA_ISSUE_ID, fsOrder.getId());
            startActivity(intent);
        }
    }

    public void btnBackClick(View view) {
        FSOrderDetailsActivity.this.finish();
    }

    private boolean isMyReport = false;

    /**
     * Asks for confirmation before deleting. Choosing No only closes the dialog.
     */
    public void onDeleteClick(View v) {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_fs_order);

        dlg.setMessage(UMApp.getApp().getResources().getString(R.string.delete_this_fs_order));
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Result code 88 with action "deleted" and the order id tells the calling screen
                // to drop this order. It is set before finish so the caller receives it. finish
                // does not stop the code below, so the delete task still starts.
                Intent intent = new Intent();
                intent.putExtra("action", "deleted");
                intent.putExtra(EXTRA_LEASE_REPORT_ID, fsOrderId);

                setResult(88, intent);
                FSOrderDetailsActivity.this.finish();

                final DeleteReportTask task = new DeleteReportTask(FSOrderDetailsActivity.this);
                task.setListener(new NetworkTask.NetworkTaskListener() {

                    @Override
                    public void OnTaskCompleted(boolean isSuccess, boolean cancelled) {

                        SimpleResult result = task.getResult();
                        if (!isSuccess && result != null && result.getError() != null) {
                            if (result.getError().getCode() == 104) {
                                String url = result.getError().getMessage();

                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;

                                Intent intentAPK = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intentAPK);
                            }
                        }

                        if (isSuccess)
                            FlurryAgent.logEvent("Lease Inspection - Report deleted");
                    }
                });

                // Tells DeleteReportTask which kind of report fsOrderId belongs to.
                task.setType(getResources().getString(R.string.type_fs_order));

                // Before Honeycomb, execute is the only option. From Honeycomb on, the thread pool
                // lets this task run alongside other AsyncTasks instead of waiting behind them in
                // the serial queue.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    task.execute(fsOrderId);
                else
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fsOrderId);

                FSOrderDetailsActivity.this.finish();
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
     * NewApi is suppressed because executeOnExecutor needs API 11. The call below is guarded by a
     * version check.
     */
    @SuppressLint("NewApi")
    private void updateIssues() {

        if (fsOrderId == null)
            return;

        // The dialog cannot be cancelled by the user, so the screen is blocked until the listener
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.process_fs_order_detail));
        pd.show();

        taskDetail = new FSOrderDetailTask(this);
        taskDetail.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean cancelled) {

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                // Errors are handled only when the task reports a failure with an error object. A
                // failure without an error shows nothing and leaves the screen empty.
                if (!isSuccess && taskDetail.getError() != null) {
                    if (taskDetail.getError().getCode() == 104) {
                        String url = taskDetail.getError().getMessage();

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if (taskDetail.getError().getCode() == 302) { // logged out: back to home screen

                        // No dialog is shown on an activity that is already finishing.
                        if (isFinishing())
                            return;

                        final AlertDialog alert = new AlertDialog(FSOrderDetailsActivity.this);
                        alert.setMessage(taskDetail.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();

                                // Clears the logged-in flag, then returns to the home screen.
                                // CLEAR_TOP and NEW_TASK remove the activities above it.
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(FSOrderDetailsActivity.this, FieldAppHomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                                FSOrderDetailsActivity.this.finish();
                            }
                        });
                        alert.show();
                    } else if (taskDetail.getError().getCode() == 409) { // verify mobile no

                        // The verified flag is cleared before the isFinishing check, so it is
                        // reset even when no dialog is shown.
                        UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);

                        if (isFinishing())
                            return;

                        final AlertDialog alert = new AlertDialog(FSOrderDetailsActivity.this);
                        alert.setMessage(taskDetail.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                Intent intent = new Intent(FSOrderDetailsActivity.this, EditProfileActivity.class);
                                startActivity(intent);
                                FSOrderDetailsActivity.this.finish();
                            }
                        });
                        alert.show();
                    } else if (taskDetail.getError().getCode() == 999) {
                        AlertDialog dlg = new AlertDialog(FSOrderDetailsActivity.this);
                        dlg.setMessage(R.string.no_issues_found);
                        dlg.show();
                    } else {
                        AlertDialog dlg = new AlertDialog(FSOrderDetailsActivity.this);
                        // Uses the server's message when it is non-empty, and otherwise falls back
                        // to the "no issues found" text. Pressing OK closes the screen.
                        dlg.setMessage(taskDetail.getError() != null && taskDetail.getError().getMessage() != null && !TextUtils.isEmpty(taskDetail.getError().getMessage()) ? taskDetail.getError().getMessage() : getResources().getString(R.string.no_issues_found));
                        dlg.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FSOrderDetailsActivity.this.finish();
                            }
                        });
                        dlg.show();
                    }
                }

                // The result is read only when the task succeeded and was not cancelled.
                // InitControls must come after fsOrder is set because it returns early on null.
                if (isSuccess && !cancelled) {
                    FlurryAgent.logEvent("Lease Inspection - Notified Report opened");
                    fsOrder = taskDetail.getResult().getFSOrder();
                    InitControls();
                }
            }
        });

        // Both ids must be set before execute, because the task is configured through these
        // setters and not through execute arguments.
        taskDetail.setNotificationId(notificationId);
        taskDetail.setReportId(fsOrderId);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            taskDetail.execute();
        else
            taskDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
