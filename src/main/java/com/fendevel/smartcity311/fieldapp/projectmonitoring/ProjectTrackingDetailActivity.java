/*
 * Shows one project-tracking report with its details, photos, map pin and comments, and lets the
 * user comment, delete their own comments or report, add a financial figure, and open navigation,
 * a larger map or a PDF view. The report comes either ready-made from the "data" extra or from a
 * network fetch by tracking id, and both paths end in initControls, which fills the screen. The
 * map is built only after the layout is measured: a global-layout listener calls initMap, which
 * asks for the map asynchronously and lands in onMapReady. Almost every handler reads the shared
 * projectTrackingReport field, so it must be set before any click can arrive. Changes are
 * announced to other screens through local broadcasts rather than result codes.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.AddCommentActivity;
import com.fendevel.smartcity311.activity.MapActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.PleaseLoginDialog;
import com.fendevel.smartcity311.dialogs.PromptDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.tasks.AddFinancialProgressTask;
import com.fendevel.smartcity311.fieldapp.tasks.DeleteTrackingReporttask;
import com.fendevel.smartcity311.fieldapp.tasks.GetProjectTrackignDetailTask;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerProjectTrackingReport;
import com.fendevel.smartcity311.network.result.ProjectTrackingDetailResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.DeleteCommentTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Implementing OnMapReadyCallback lets initMap pass this activity to getMapAsync, so onMapReady
 * receives the GoogleMap once it is ready.
 */
public class ProjectTrackingDetailActivity extends RoboFragmentActivity implements OnMapReadyCallback {

    public static final String EXTRA_PHOTO_URL = "extra.photo.url";
    public static final String EXTRA_COMMENT_PHOTO_URL = "extra.photo.url";
    /**
     * Read in onCreate and sent as the first argument of the detail fetch when no serialized
     * report is supplied.
     */
    public static final String EXTRA_TRACKING_ID = "extra.tracking.id";
    /**
     * Used as the key for the LatLng handed to MapActivity in searchLocationClick.
     */
    public static final String EXTRA_ISSUE_LOCATION = "extra.issue_location";

    @InjectView(R.id.tvAuthor)
    private TextView tvAuthor;
    @InjectView(R.id.tvPosted)
    private TextView tvPosted;
    @InjectView(R.id.ivPhoto)
    private ImageView ivPhoto;
    @InjectView(R.id.flPhoto)
    private FrameLayout flPhoto;
    @InjectView(R.id.btnDelete)
    private ImageView btnDelete;
    @InjectView(R.id.textProjectCode)
    private TextView textProjectCode;
    @InjectView(R.id.textProjectZone)
    private TextView textProjectZone;
    @InjectView(R.id.textProjectWard)
    private TextView textProjectWard;
    @InjectView(R.id.textDayProgress)
    private TextView textDayProgress;
    @InjectView(R.id.textPhysicalProgress)
    private TextView textPhysicalProgress;
    @InjectView(R.id.textFinancialProgress)
    private TextView textFinancialProgress;
    @InjectView(R.id.textOfficerVisited)
    private TextView textOfficerVisited;
    @InjectView(R.id.textRemarks)
    private TextView textRemarks;
    @InjectView(R.id.textZone)
    private TextView textZone;
    @InjectView(R.id.textWard)
    private TextView textWard;
    @InjectView(R.id.tfCurrentLocation)
    private TextView tfCurrentLocation;

    @InjectView(R.id.ivRoute)
    private ImageView ivRoute;

    @InjectView(R.id.textTotalDayProgress)
    private TextView textTotalDayProgress;
    @InjectView(R.id.textTotalPhysicalProgress)
    private TextView textTotalPhysicalProgress;
    @InjectView(R.id.textTotalFinancialProgress)
    private TextView textTotalFinancialProgress;

    @InjectView(R.id.tvTicketCount)
    private TextView tvTicketCount;

    @InjectView(R.id.textPhotoCount)
    private TextView textPhotoCount;

    @InjectView(R.id.btnAddFinancialProgress)
    private ImageView btnAddFinancialProgress;
    /**
     * Kept in a field so its completion listener can call getResult on the same task instance.
     */
    private AddFinancialProgressTask addFinancialProgressTask;
    @InjectView(R.id.textCategory)
    private TextView textCategory;
    @InjectView(R.id.llComments)
    private LinearLayout llComments;

    /**
     * Assigned only in onMapReady; it stays null until the asynchronous map request completes.
     */
    private GoogleMap map;
    private FrameLayout flMap;
    /**
     * One progress dialog slot shared by the fetch, the financial submit and the comment delete;
     * each assigns a fresh dialog and its listener dismisses whatever the field holds at
     * completion.
     */
    private ProgressDialog pd;
    /**
     * Held as a field so the anonymous listener can read this task's result after it finishes.
     */
    private GetProjectTrackignDetailTask getProjectTrackignDetailTask;
    private String trackingId;
    private String notificationId;
    /**
     * Set when a photo viewer is launched and cleared in onResume, so repeated taps before the
     * viewer appears start only one viewer.
     */
    private boolean isThumbClick = false;
    /**
     * Set either from the "data" extra or from the fetch result; initControls and every click
     * handler dereference it without a null check.
     */
    InnerProjectTrackingReport projectTrackingReport;

    /**
     * Report photos in slot order 1 to 5 with empty slots skipped, passed as-is to the photo
     * viewer by photoThumbClick.
     */
    ArrayList<InnerImage> mImages = new ArrayList<>();
    /**
     * Counts the photos added by initControls and drives the badge; it always equals the number of
     * items added to mImages there.
     */
    int count = 0;

    /**
     * Request code for AddCommentActivity; onActivityResult only reacts to this value.
     */
    private final static int RC_COMMENTS = 401;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_tracking_detail);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A serialized report under "data" means the screen can render at once with no network
            // call.
            if (extras.containsKey("data")) {
                projectTrackingReport = (InnerProjectTrackingReport) extras.getSerializable("data");
            }

            if (extras.containsKey(EXTRA_TRACKING_ID))
                trackingId = extras.getString(EXTRA_TRACKING_ID);

            // Optional notification id, forwarded as the second argument of the detail fetch.
            if (extras.containsKey("extra.issue.notification.id"))
                notificationId = extras.getString("extra.issue.notification.id");

        }

        flPhoto = (FrameLayout) findViewById(R.id.flPhoto);
        // The thumbnail placeholder is the frame's background, so it shows behind the photo until
        // or unless an image loads.
        flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

        // Choose the source: for example, opening with only EXTRA_TRACKING_ID leaves the report
        // null, so the fetch runs and initControls is called from its listener; opening with
        // "data" calls initControls straight away.
        if (projectTrackingReport == null) {
            loadProjectTrackingDetail();
        } else {
            initControls();
        }
    }

    /**
     * Fills every view from projectTrackingReport, wires the map, route button and photo badge,
     * and renders the comments; it assumes the report, its user and its project are all non-null.
     */
    void initControls() {

        // The delete button starts hidden and is shown only when the report's user id equals the
        // signed-in user's id; getUserId must not be null because equals is called on it.
        btnDelete.setVisibility(View.GONE);
        if (projectTrackingReport.getUserId().equals(UMApp.getApp().getPrefs().getUserID())) {
            btnDelete.setVisibility(View.VISIBLE);
        }

        // The add-financial-progress button appears only while the report's own financial figure
        // is exactly 0.
        if (projectTrackingReport.getFinancialProgress() == 0) {
            btnAddFinancialProgress.setVisibility(View.VISIBLE);
        } else {
            btnAddFinancialProgress.setVisibility(View.GONE);
        }

        // Capitalized first and last names are concatenated and then all spaces are removed, so
        // parts "Ann Lee" and "Ray" become the handle "AnnLeeRay".
        String userName = UMApp.capitalize(projectTrackingReport.getUser().getFirst_name())
                + UMApp.capitalize(projectTrackingReport.getUser().getLast_name());
        userName =  userName.replace(" ", "");

        tvAuthor.setText("Post by @" + userName);
        textProjectCode.setText(projectTrackingReport.getProject().getCode());
        // These three lines show this report's figures, while the lines below show the parent
        // project's totals.
        textDayProgress.setText(projectTrackingReport.getDayProgress() + "%");
        textPhysicalProgress.setText(projectTrackingReport.getPhysicalProgress() + "%");
        textFinancialProgress.setText(projectTrackingReport.getFinancialProgress() + "%");
        textOfficerVisited.setText(projectTrackingReport.getOfficerVisited());
        textRemarks.setText(projectTrackingReport.getOtherRemarks());

        textTotalDayProgress.setText(projectTrackingReport.getProject().getDayProgress() + "%");
        textTotalPhysicalProgress.setText(projectTrackingReport.getProject().getPhysicalProgress() + "%");
        textTotalFinancialProgress.setText(projectTrackingReport.getProject().getFinancialProgress() + "%");

        textZone.setText(projectTrackingReport.getZoneName());
        textWard.setText(projectTrackingReport.getWardName());

        // The address is skipped both when null and when it is the literal text "null", leaving
        // the layout's default text in place.
        if (projectTrackingReport.getAddress() != null && !projectTrackingReport.getAddress().equals("null")) {
            tfCurrentLocation.setText(projectTrackingReport.getAddress());
        }

        // A zero tracking total leaves the ticket-count text as the layout defines it.
        if (projectTrackingReport.getProject().getTotalProjecttrackings() != 0) {
            tvTicketCount.setText("(" + projectTrackingReport.getProject().getTotalProjecttrackings()
                    + " tickets)");
        }

        // createdAt is in seconds; casting to long before multiplying by 1000 avoids int overflow,
        // since 1,700,000,000 × 1000 would not fit in an int.
        int createdAt = projectTrackingReport.getCreatedAt();
        Date date = new Date((long) createdAt * 1000);

        String postedDate = UMApp.getApp().getStandardDate(date, false);

        tvPosted.setText(postedDate);
        // Only the first photo is shown as the thumbnail; the placeholder covers a failed or
        // pending load.
        if (projectTrackingReport.getPhoto1Url() != null) {
            ImageCache.getInstance().loadDrawable(projectTrackingReport.getPhoto1Url().getThumb(),
                    ivPhoto, UMApp.getApp().getThumbnail());
        }

        textProjectZone.setText(projectTrackingReport.getProject().getZoneName());
        textProjectWard.setText(projectTrackingReport.getProject().getWardName());

        flMap = (FrameLayout) findViewById(R.id.flMap);
        // The map frame has no size until layout runs, so sizing waits for the first global layout
        // pass; removing the listener first makes it fire only once.
        flMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                flMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = flMap.getWidth();
                int height = flMap.getHeight();
                initMap(width, height);
            }
        });

        // Launches a navigation intent to the report's latitude and longitude.
        ivRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(
                        "google.navigation:q="+projectTrackingReport.getLatitude()+","+projectTrackingReport.getLongitude()));

                startActivity(intent);

            }
        });

        // Collect non-null photo slots in order; for example photos in slots 1 and 3 only give
        // mImages [photo1, photo3] and count 2.
        if(projectTrackingReport.getPhoto1Url() !=null) {
            mImages.add(projectTrackingReport.getPhoto1Url());
            count ++;
        }

        if(projectTrackingReport.getPhoto2Url() != null) {
            mImages.add(projectTrackingReport.getPhoto2Url());
            count ++;
        }

        if(projectTrackingReport.getPhoto3Url() !=null) {
            mImages.add(projectTrackingReport.getPhoto3Url());
            count ++;
        }

        if(projectTrackingReport.getPhoto4Url() !=null) {
            mImages.add(projectTrackingReport.getPhoto4Url());
            count ++;
        }

        if(projectTrackingReport.getPhoto5Url() !=null) {
            mImages.add(projectTrackingReport.getPhoto5Url());
            count ++;
        }

        // The badge is shown only when there is more than one photo, since a single photo needs no
        // count.
        if(count > 1) {
            textPhotoCount.setVisibility(View.VISIBLE);
            textPhotoCount.setText(""+count);
        } else {
            textPhotoCount.setVisibility(View.GONE);
        }

        displayComments(projectTrackingReport.getComments());
    }

    /**
     * Fetches the report by trackingId and notificationId behind a non-cancellable progress
     * dialog, then either renders it or handles the error by code.
     */
    private void loadProjectTrackingDetail() {

        // With no connection a dialog is shown and nothing is fetched, so the screen stays
        // unfilled.
        if (noInternet()) {
            return;
        }

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("Please wait...\nLoading Project Tracking Detail.");
        pd.show();

        getProjectTrackignDetailTask = new GetProjectTrackignDetailTask(this, new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // The result is read before checking success because the failure branches also
                // need its error.
                final ProjectTrackingDetailResult result = getProjectTrackignDetailTask.getResult();

                if (success) {

                    // On success the fetched report becomes the shared state before any view is
                    // filled.
                    projectTrackingReport = result.getProjecttracking();
                    initControls();

                } else {
                    if (result != null && result.getError() != null) {
                        if (result.getError().getCode() == 104 && result.getError().getMessage() != null) {
                            String url = result.getError().getMessage();

                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else if (result.getError().getCode() == 999 && result.getError().getMessage() != null) {
                            final AlertDialog dlg = new AlertDialog(ProjectTrackingDetailActivity.this);
                            dlg.setMessage(result.getError().getMessage());
                            dlg.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    finish();
                                }
                            });
                            dlg.show();
                        }else if (result.getError().getCode() == 302 && result.getError().getMessage() != null) {
                            final AlertDialog alert = new AlertDialog(ProjectTrackingDetailActivity.this);
                            alert.setMessage(result.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intent = new Intent(ProjectTrackingDetailActivity.this, FieldAppHomeScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();
                        } else {
                            final AlertDialog dialog = new AlertDialog(ProjectTrackingDetailActivity.this);
                            if (result.getError().getMessage() != null) {
                                dialog.setMessage(result.getError().getMessage());
                            } else {
                                dialog.setMessage(R.string.no_issues_found);
                            }
                            dialog.show();
                        }
                    } else {
                        final AlertDialog dialog = new AlertDialog(ProjectTrackingDetailActivity.this);
                        dialog.setMessage(R.string.no_issues_found);
                        dialog.show();
                    }
                }
            }
        });

        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // is used to run this fetch alongside other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getProjectTrackignDetailTask.execute(trackingId, notificationId);
        } else {
            getProjectTrackignDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackingId, notificationId);
        }
    }

    /**
     * Broadcasts the report's project id and code as a project filter, then closes this screen.
     */
    public void onProjectClick(View view) {
        Intent intent = new Intent("tracking_report_project_filter");
        intent.putExtra("project_id", projectTrackingReport.getProject().getId());
        intent.putExtra("project_code", projectTrackingReport.getProject().getCode());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Asks for a financial figure; an empty entry keeps the dialog open and sends nothing.
     */
    public void onAddFinancialProgressClick(View view) {

        final PromptDialog promptDialog = new PromptDialog(this);
        promptDialog.setTitle("Add Financial Progress");
        promptDialog.setMessage("");
        promptDialog.setLeftText(R.string.cancel);
        promptDialog.setRightText(R.string.add);
        promptDialog.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        promptDialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!promptDialog.getInputString().equals("")) {
                    promptDialog.dismiss();
                    addFinancialProgress(promptDialog.getInputString());
                }
            }
        });
        promptDialog.show();
    }

    /**
     * Sends the entered figure with this report's id; nameParams and valueParams are parallel
     * lists, so each name and its value must share an index.
     */
    void addFinancialProgress(String financialProgress) {

        List<String> nameParams = new ArrayList<String>();
        List<String> valueParams = new ArrayList<String>();

        nameParams.add("financial_progress");
        valueParams.add(financialProgress);

        nameParams.add("projecttracking_id");
        valueParams.add(projectTrackingReport.getId());

        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage("Please wait...\nSubmitting Financial Progress.");
        pd.show();

        addFinancialProgressTask = new AddFinancialProgressTask(this);
        addFinancialProgressTask.setNameParams(nameParams);
        addFinancialProgressTask.setValueParams(valueParams);
        addFinancialProgressTask.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // Read before branching so both the success message and the error handling can use
                // it.
                SimpleResult result = addFinancialProgressTask.getResult();
                if (success) {
                    // On success the user sees the server message; tapping OK closes this screen
                    // and then broadcasts that financial progress changed.
                    final AlertDialog alert = new AlertDialog(ProjectTrackingDetailActivity.this);
                    alert.setMessage(result.getMessage());
                    alert.setOkButtonListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            finish();

                            Intent intent = new Intent ("financial_progress_updated");
                            LocalBroadcastManager.getInstance(ProjectTrackingDetailActivity.this).sendBroadcast(intent);
                        }
                    });
                    alert.show();

                } else {

                    // A null result or a result without an error shows nothing beyond the
                    // dismissed progress dialog.
                    if (result != null) {
                        if (result.getError() != null) {
                            // Code 104 opens the error message as a web address with the same
                            // scheme prefixing as the detail fetch.
                            if (result.getError().getCode() == 104) {

                                String url = result.getError().getMessage();
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                startActivity(browserIntent);
                            } else if (result.getError().getCode() == 302) {
                                final AlertDialog alert = new AlertDialog(ProjectTrackingDetailActivity.this);
                                alert.setMessage(result.getError().getMessage());
                                alert.setOkButtonListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                        UMApp.getApp().getPrefs().setLogged(false);
                                        Intent intent = new Intent(ProjectTrackingDetailActivity.this, FieldAppHomeScreenActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                alert.show();
                            } else {
                                final AlertDialog alert = new AlertDialog(ProjectTrackingDetailActivity.this);
                                alert.setMessage(result.getError().getMessage());
                                alert.setOkButtonListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }

                }

            }
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            addFinancialProgressTask.execute();
        } else {
            addFinancialProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Opens the viewer with every collected report photo, guarded by isThumbClick against double
     * launches.
     */
    public void photoThumbClick(View view) {

        if (!isThumbClick) {
            Intent intent = new Intent(this, ViewMultiplePhotosActivity.class);
            intent.putExtra("image_urls", mImages);
            startActivity(intent);
            isThumbClick = true;
        }
    }

    /**
     * Clearing the guard here re-enables photo taps once the user returns from the viewer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isThumbClick = false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled comment screen can return no data, so nothing is updated.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case RC_COMMENTS:
                // The three lists are parallel: index i of comments, dates and users describes the
                // same comment.
                List<String> comments = (List<String>) data.getStringArrayListExtra("extra.comments");
                List<Integer> dates = (List<Integer>) data.getIntegerArrayListExtra("extra.date");
                List<String> users = (List<String>) data.getStringArrayListExtra("extra.users");
                InnerComment comment = (InnerComment) data.getSerializableExtra("extra.comment");
                // A copy is appended to so the report gets a new list rather than one it may
                // share.
                List<InnerComment> updatedComments = new ArrayList<InnerComment>(projectTrackingReport.getComments());
                updatedComments.add(comment);
                projectTrackingReport.setComments(updatedComments);
                refreshComments(comments, users, dates, comment);

                // Other screens are told which comment was added and to which tracking report.
                Intent intent = new Intent ("on_comment_added");
                intent.putExtra("extra.comment", comment);
                intent.putExtra("project_tracking_id", projectTrackingReport.getId());
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends one row per entry at the bottom of the list from the parallel lists; users and dates
     * must be at least as long as comments, and every row takes its delete tag and photos from the
     * single comment passed in.
     */
    private void refreshComments(List<String> comments, List<String> users, List<Integer> dates, InnerComment comment) {
        comment.getPhotoUrl();
        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < comments.size(); i++) {
            View convertView = inflater.inflate(R.layout.item_report_comment, null);

            TypefaceTextView tfUser = (TypefaceTextView)convertView.findViewById(R.id.tfUser);
            TypefaceTextView tfDate = (TypefaceTextView)convertView.findViewById(R.id.tfDate);
            TypefaceTextView tfComment = (TypefaceTextView)convertView.findViewById(R.id.tfComment);
            ImageView ivDeleteComment = (ImageView)convertView.findViewById(R.id.ivDeleteComment);
            LinearLayout llDeleteComment = (LinearLayout) convertView.findViewById(R.id.llDeleteComment);
            FrameLayout flCommentPhoto = (FrameLayout) convertView.findViewById(R.id.flPhoto);
            ImageView ivCommentPhoto = (ImageView) convertView.findViewById(R.id.ivCommentPhoto);
            TypefaceTextView textCommentPhotoCount = (TypefaceTextView) convertView.findViewById(R.id.textPhotoCount);

            ivDeleteComment.setTag(comment);
            // Delete is shown unconditionally here because these rows come from a comment the
            // current user just posted.
            llDeleteComment.setVisibility(View.VISIBLE);
            flCommentPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
            ivDeleteComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InnerComment comment = (InnerComment) v.getTag();
                    deleteComment(comment);
                }
            });

            tfUser.setText(String.format("@%s", users.get(i)));
            tfComment.setText(comments.get(i));

            // Seconds are widened to long before scaling to milliseconds, as for the report date.
            int createdAt = dates.get(i);
            Date date = new Date((long) createdAt * 1000);
            tfDate.setText(UMApp.getApp().getStandardDate(date, false));

            ArrayList<InnerImage> mCommentPhotos = getCommentPhotoUrl(comment);

            // The photo frame shows only when the comment has at least one photo with a thumbnail;
            // the count badge only for two or more.
            if(mCommentPhotos.size()>0) {
                flCommentPhoto.setVisibility(View.VISIBLE);

                if(mCommentPhotos.size() > 1) {
                    textCommentPhotoCount.setVisibility(View.VISIBLE);
                    textCommentPhotoCount.setText(""+ mCommentPhotos.size());
                } else {
                    textCommentPhotoCount.setVisibility(View.GONE);
                }

                ImageCache.getInstance().loadDrawable(mCommentPhotos.get(0).getThumb(), ivCommentPhoto, UMApp.getApp().getPlaceHolder());

                // The tag carries the whole photo list so viewMultiplePhotos can open all of them
                // from one tap.
                ivCommentPhoto.setTag(mCommentPhotos);
                ivCommentPhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewMultiplePhotos(v);
                    }
                });

            } else {
                flCommentPhoto.setVisibility(View.GONE);
            }

            // No index is given, so new rows go after the existing ones.
            llComments.addView(convertView);
        }
    }

    /**
     * Resizes the map fragment's view to the measured frame, sizes the touch overlay to match,
     * then requests the map, whose arrival calls onMapReady.
     */
    private void initMap(int width, int height) {
        SupportMapFragment map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        View view = map.getView();
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        view.requestLayout();

        // Setup map
        initMapScroll(width, height);
        map.getMapAsync(this);
    }

    /**
     * Makes the map draggable inside the scrolling page by laying a transparent image over it and
     * intercepting its touches.
     */
    private void initMapScroll(final int width, final int height) {

        final ImageView ivTransparent = (ImageView)findViewById(R.id.ivTransparent);
        final ScrollView svContent = (ScrollView)findViewById(R.id.svContent);
        ivTransparent.getLayoutParams().width = width;
        ivTransparent.getLayoutParams().height = height;
        ivTransparent.requestLayout();
        ivTransparent.setOnTouchListener(new ImageView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On down and move the scroll view is told not to steal the gesture, and
                        // false is returned so the event is not consumed here.
                        svContent.requestDisallowInterceptTouchEvent(true);
                        return false;

                    case MotionEvent.ACTION_UP:
                        // On up the scroll view may intercept again; this event is consumed.
                        svContent.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        svContent.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });

    }

    /**
     * Opens the full map screen; the view argument is unused, which lets onMapReady call it with
     * null.
     */
    public void searchLocationClick(View v) {
        Intent intent = new Intent(this, MapActivity.class);
        // The map screen opens at the report's coordinates.
        LatLng initLocation = new LatLng(projectTrackingReport.getLatitude(), projectTrackingReport.getLongitude());
        // Tells the map screen the category of the location it shows.
        intent.putExtra("extra.category", "Project Tracking");
        intent.putExtra(EXTRA_ISSUE_LOCATION, initLocation);
        startActivity(intent);
    }

    public void onBackClick(View v) {
        finish();
    }

    /**
     * Confirms deletion; on yes it broadcasts the removal, starts the delete request and closes
     * the screen without waiting for the response.
     */
    public void onDeleteReportClick(View v) {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_tracking_report);
        dlg.setMessage(R.string.delete_this_tracking_message);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The broadcast goes out before the request starts, so listeners see the report as
                // deleted whether or not the server accepts it.
                Intent intent = new Intent ("tracking_report_deleted");
                intent.putExtra("project_tracking_id", projectTrackingReport.getId());
                LocalBroadcastManager.getInstance(ProjectTrackingDetailActivity.this).sendBroadcast(intent);

                final DeleteTrackingReporttask task = new DeleteTrackingReporttask(ProjectTrackingDetailActivity.this);

                task.setListener(new NetworkTask.NetworkTaskListener() {

                    @Override
                    public void OnTaskCompleted(boolean success, boolean isCancelled) {
                        SimpleResult result = task.getResult();

                        // The response only matters for code 104, which opens the message as a web
                        // address, and for logging an analytics event on success.
                        if (!success) {
                            if (result != null && result.getError() != null && result.getError().getCode() == 104) {
                                String url = result.getError().getMessage();
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                startActivity(browserIntent);
                            }
                        }

                        if (success) {
                            FlurryAgent.logEvent("Tracking Report Deleted");
                        }
                    }

                });

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    task.execute(projectTrackingReport.getId());
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, projectTrackingReport.getId());
                }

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
     * Logs the tap, then requires a connection and a signed-in user before opening the comment
     * composer; the result returns to onActivityResult under RC_COMMENTS.
     */
    public void commentsClick(View v) {

        FlurryAgent.logEvent("Report Detail - Comment Button Clicked");

        if (noInternet()) {
            return;
        }

        if (noLogged(R.string.please_login_to_comment)) {
            return;
        }

        Intent commentsIntent = new Intent(this, AddCommentActivity.class);
        commentsIntent.putExtra("extra.issue.id", projectTrackingReport.getId());
        // Marks the composer as commenting on a project tracking rather than a report.
        commentsIntent.putExtra("extra.is.report", false);
        commentsIntent.putExtra("extra.type", "project_tracking");
        startActivityForResult(commentsIntent, RC_COMMENTS);

    }

    /**
     * Opens the PDF view for this tracking report, identified by its type, project id and tracking
     * id.
     */
    public void onEmailClick(View v) {
        FlurryAgent.logEvent("Report Detail - Email Button Clicked");

        Intent intent = new Intent(ProjectTrackingDetailActivity.this, ViewReportPDFActivity.class);
        intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "project_tracking");
        intent.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_ID, projectTrackingReport.getProject().getId());
        intent.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_TRACKING_ID, projectTrackingReport.getId());

        startActivity(intent);
    }

    /**
     * Returns true, after showing a login prompt, when no user is signed in; callers must stop
     * when it returns true. Its right button leads to goLogin.
     */
    private boolean noLogged(int message) {
        if (UMApp.getApp().getPrefs().isLogged()) {
            return false;
        }

        PleaseLoginDialog dialog = new PleaseLoginDialog(this);
        dialog.setMessage(message);
        dialog.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goLogin();
            }
        });
        dialog.show();

        return true;
    }

    /**
     * Replaces this screen with the start screen.
     */
    public void goLogin() {
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    /**
     * Returns true and shows a no-connection dialog when the device is offline; callers stop on
     * true.
     */
    protected boolean noInternet() {
        if (!EnvironmentUtils.isNetworkConnected()) {
            final AlertDialog dialog = new AlertDialog(this);
            dialog.setMessage(R.string.msg_no_internet);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the comment list from scratch; each row is inserted at the top, so comments [A, B,
     * C] appear as C, B, A.
     */
    private void displayComments(List<InnerComment> comments) {

        llComments.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        for (InnerComment comment : comments) {
            View convertView = inflater.inflate(R.layout.item_report_comment, null);

            TypefaceTextView tfUser = (TypefaceTextView)convertView.findViewById(R.id.tfUser);
            TypefaceTextView tfDate = (TypefaceTextView)convertView.findViewById(R.id.tfDate);
            TypefaceTextView tfComment = (TypefaceTextView)convertView.findViewById(R.id.tfComment);
            ImageView ivDeleteComment = (ImageView)convertView.findViewById(R.id.ivDeleteComment);
            LinearLayout llDeleteComment = (LinearLayout) convertView.findViewById(R.id.llDeleteComment);
            FrameLayout flCommentPhoto = (FrameLayout) convertView.findViewById(R.id.flPhoto);
            ImageView ivCommentPhoto = (ImageView) convertView.findViewById(R.id.ivCommentPhoto);
            TypefaceTextView textCommentPhotoCount = (TypefaceTextView) convertView.findViewById(R.id.textPhotoCount);

            ivDeleteComment.setTag(comment);
            flCommentPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

            // The delete control is shown only on comments whose author id matches the signed-in
            // user's id, ignoring case.
            if (comment.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID())) {
                llDeleteComment.setVisibility(View.VISIBLE);
            } else {
                llDeleteComment.setVisibility(View.GONE);
            }

            ivDeleteComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InnerComment comment = (InnerComment) v.getTag();
                    deleteComment(comment);
                }
            });

            // Only the first name is trimmed and the two parts are joined with no space.
            tfUser.setText(String.format("@%s%s",  UMApp.capitalize(comment.getUser().getFirst_name().trim()),
                    UMApp.capitalize(comment.getUser().getLast_name())));
            tfComment.setText(comment.getContent());

            int createdAt = comment.getCreated_at();
            Date date = new Date((long) createdAt * 1000);
            tfDate.setText(UMApp.getApp().getStandardDate(date, false));

            // Only photo slots that have a thumbnail count toward the frame and the badge.
            ArrayList<InnerImage> mCommentPhotos = getCommentPhotoUrl(comment);

            if(mCommentPhotos.size()>0) {
                flCommentPhoto.setVisibility(View.VISIBLE);

                if(mCommentPhotos.size() > 1) {
                    textCommentPhotoCount.setVisibility(View.VISIBLE);
                    textCommentPhotoCount.setText(""+ mCommentPhotos.size());
                } else {
                    textCommentPhotoCount.setVisibility(View.GONE);
                }
                ImageCache.getInstance().loadDrawable(mCommentPhotos.get(0).getThumb(), ivCommentPhoto, UMApp.getApp().getPlaceHolder());

                ivCommentPhoto.setTag(mCommentPhotos);
                ivCommentPhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewMultiplePhotos(v);
                    }
                });

            } else {
                flCommentPhoto.setVisibility(View.GONE);
            }

            llComments.addView(convertView, 0);
        }
    }

    /**
     * Deletes one comment on the server and, on success, drops it from the report and rebuilds the
     * list.
     */
    private void deleteComment(final InnerComment comment) {

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_please_wait));
        pd.show();

        final DeleteCommentTask task = new DeleteCommentTask(this);
        task.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                CommentResult result = task.getResult();
                if (!success) {

                    if (result != null && result.getError() != null && result.getError().getCode() == 104) {
                        String url = result.getError().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(browserIntent);
                    } else if (result != null && result.getError() != null) {
                        AlertDialog dialog = new AlertDialog(ProjectTrackingDetailActivity.this);
                        dialog.setMessage(result.getError().getMessage());
                        dialog.show();
                    }

                } else {
                    if (success) {
                        List<InnerComment> comments = DeleteCommentFromList(comment);
                        projectTrackingReport.setComments(comments);
                        // An empty list clears the rows and broadcasts that no comments remain;
                        // otherwise the list is redrawn from the filtered comments.
                        if (comments.size() == 0) {
                            llComments.removeAllViews();
                            removeCommentIcon();
                        } else {
                            displayComments(comments);
                        }
                    }
                }
            }
        });

        // The request is identified by type, comment id and this report's id, all set before the
        // task starts.
        task.setType("project_tracking");
        task.setCommentId(comment.getId());
        task.setReportId(projectTrackingReport.getId());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Broadcasts that the report has no comments left; the "project_id" extra carries this
     * tracking report's id.
     */
    private void removeCommentIcon() {
        Intent intent = new Intent ("on_all_comment_deleted");
        intent.putExtra("project_id", projectTrackingReport.getId());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returns a new list with every comment whose id matches the given one, ignoring case,
     * removed; the report's own list is left as it was.
     */
    private List<InnerComment> DeleteCommentFromList(InnerComment comment) {

        List<InnerComment> resultList = new ArrayList<InnerComment>();
        for (InnerComment c : projectTrackingReport.getComments()) {
            if (!comment.getId().equalsIgnoreCase(c.getId())) {
                resultList.add(c);
            }
        }

        return resultList;
    }

    /**
     * Collects the comment's photo slots 1 to 5, in order, keeping only those whose thumbnail is
     * non-null.
     */
    private ArrayList<InnerImage> getCommentPhotoUrl(InnerComment comment) {

        ArrayList<InnerImage> mList = new ArrayList<>();

        if(comment.getPhotoUrl() !=null && comment.getPhotoUrl().getThumb()!=null) {
            mList.add(comment.getPhotoUrl());
        }

        if(comment.getPhotoUrl2() != null && comment.getPhotoUrl2().getThumb()!=null) {
            mList.add(comment.getPhotoUrl2());
        }

        if(comment.getPhotoUrl3() != null && comment.getPhotoUrl3().getThumb()!=null) {
            mList.add(comment.getPhotoUrl3());
        }

        if(comment.getPhotoUrl4() != null && comment.getPhotoUrl4().getThumb()!=null) {
            mList.add(comment.getPhotoUrl4());
        }

        if(comment.getPhotoUrl5() != null && comment.getPhotoUrl5().getThumb()!=null) {
            mList.add(comment.getPhotoUrl5());
        }

        return mList;
    }

    /**
     * Opens the viewer with the photo list stored in the tapped view's tag, filtered by
     * getImageURL, under the same double-tap guard as the report thumbnail.
     */
    public void viewMultiplePhotos(View v) {

        if (!isThumbClick) {

            ArrayList<InnerImage> mList = getImageURL((ArrayList<InnerImage>)v.getTag());
            Intent intent = new Intent(this, ViewMultiplePhotosActivity.class);
            intent.putExtra("image_urls", mList);
            startActivity(intent);
            isThumbClick = true;
        }
    }

    /**
     * Keeps only non-null images that have an original URL, so the viewer gets no entries it
     * cannot show.
     */
    public ArrayList<InnerImage> getImageURL(ArrayList<InnerImage> mList) {

        ArrayList<InnerImage> mImageList = new ArrayList<>();

        for(InnerImage image: mList) {
            if(image != null && image.getOriginal()!=null) {
                mImageList.add(image);
            }
        }

        return mImageList;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        LatLng latlng = new LatLng(projectTrackingReport.getLatitude(), projectTrackingReport.getLongitude());
        CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(latlng, 18);

        map.addMarker(new MarkerOptions()
                .position(latlng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic)));

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                searchLocationClick(null);
            }
        });
        map.animateCamera(cam);

    }
}
