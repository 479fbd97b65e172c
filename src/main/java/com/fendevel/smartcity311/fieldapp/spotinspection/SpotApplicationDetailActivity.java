/*
 * Shows one spot application handed over in the launching intent: fills text views from it, pins
 * its location on an embedded map and lets the person who posted it delete it. onCreate reads the
 * extras, then initControls fills the views and registers a one-shot layout listener. That
 * listener sizes the map fragment and a touch overlay to the container, then requests the map, and
 * onMapReady drops a marker at the stored coordinates. Deletion goes through a yes/no dialog, a
 * blocking progress dialog and a background network task; the task's listener either returns a
 * "delete" result and finishes, or shows the server's error. On back, a local broadcast carries
 * the item and its list position, but only when contentChanged is set.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.ProfileDetailActivity;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.Spotapplication;
import com.fendevel.smartcity311.tasks.DeleteSpotApplicationTask;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Implements OnMapReadyCallback so that getMapAsync in initMap calls onMapReady on this activity
 * once the map is available.
 */
public class SpotApplicationDetailActivity extends RoboFragmentActivity implements OnMapReadyCallback {

    public static String EXTRA_ISSUE_ID = "extra.issue.id";
    /**
     * Read from the launching intent in onCreate and sent back under the same key in the
     * onBackPressed broadcast, so the receiver can find the row to update.
     */
    public static String EXTRA_ISSUE_POSITION = "extra.issue.position";
    public static String EXTRA_ISSUE_STATUS = "extra.issue.status";
    public static String EXTRA_ISSUE = "extra.issue";
    public static String EXTRA_LEASE_REPORT_ID = "extra.lease.report.id";

    public static final String EXTRA_PHOTO_URL = "extra.photo.url";
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static final SimpleDateFormat formatter = new SimpleDateFormat(
            "dd MMMM yyyy");

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.tfDescription)
    private TextView tfDescription;
    @InjectView(R.id.tvApplicantName)
    private TextView tvApplicantName;
    @InjectView(R.id.tvAppliedMinerals)
    private TextView tvAppliedMinerals;
    @InjectView(R.id.tvAppliedArea)
    private TextView tvAppliedArea;
    @InjectView(R.id.tvSurvayNo)
    private TextView tvSurvayNo;
    @InjectView(R.id.tvZoneName)
    private TextView tvZoneName;
    @InjectView(R.id.tvWardName)
    private TextView tvWardName;
    @InjectView(R.id.tvPostUsername)
    private TextView tvPostUsername;
    @InjectView(R.id.tvDate)
    private TextView tvDate;

    @InjectView(R.id.flMap)
    private FrameLayout flMap;
    @InjectView(R.id.fabDelete)
    private ImageView fabDelete;
    @InjectView(R.id.ivRoute)
    private ImageView ivRoute;

    /**
     * Kept in a field because the completion listener reads the task's own result to show the
     * error message when deletion fails.
     */
    private DeleteSpotApplicationTask deleteSpotApplicationTask;
    private ProgressDialog pd;
    private String title;
    private boolean isMine = false;
    private GoogleMap googleMap;
    private GoogleApiClient mGoogleApiClient;
    private Spotapplication spotApplicationDetail;
    /**
     * These stay 0 until initControls copies them from the application; onMapReady builds the
     * marker position from them, so with no data the marker lands at 0,0.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Defaults to 0 when the extra is absent, and is passed back unchanged in the broadcast.
     */
    int inspectionPosition;
    /**
     * Starts false; only when it is true does onBackPressed send the update broadcast.
     */
    public boolean contentChanged = false;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spotapplication_detail);

        // With no extras at all, every field keeps its default and initControls takes the "No Data
        // Passed" branch.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("title"))
                title = extras.getString("title");
            if (extras.containsKey("mine"))
                isMine = extras.getBoolean("mine", false);
            // The "data" extra must hold a serialized Spotapplication; without it no view is
            // filled and no map listener is registered, so the map is never initialised.
            if (extras.containsKey("data"))
                spotApplicationDetail = (Spotapplication) extras.getSerializable("data");
            if (extras.containsKey(EXTRA_ISSUE_POSITION))
                inspectionPosition = extras.getInt(EXTRA_ISSUE_POSITION);

        }
        initControls();
    }

    private void initControls() {

        tfTitle.setText("Detail");

        if (spotApplicationDetail != null) {

            // Shows the delete button only when the poster's id equals the id of the user stored
            // in preferences, so only the poster can start a deletion.
            if (spotApplicationDetail.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
                fabDelete.setVisibility(View.VISIBLE);
            } else {
                fabDelete.setVisibility(View.GONE);
            }

            String firstname = spotApplicationDetail.getUser().getFirst_name();
            String lastname = spotApplicationDetail.getUser().getLast_name();
            System.out.println("Spot id:" + spotApplicationDetail.get_id());

            // An empty name stays empty. Only the first letter is upper-cased, e.g. "abc" becomes "Abc".
            tvPostUsername.setText(UMApp.capitalize(firstname) + " " + UMApp.capitalize(lastname));

            tvPostUsername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(SpotApplicationDetailActivity.this, ProfileDetailActivity.class);
                    intent.putExtra(ProfileDetailActivity.EXTRA_USERID, spotApplicationDetail.getUser().getId());
                    startActivity(intent);
                }
            });

            // created_at is in seconds and Date expects milliseconds; multiplying by the long
            // 1000L keeps the product from overflowing int, e.g. 1500000000 becomes 1500000000000
            // ms.
            String thedate = UMApp.getApp().getStandardDate(new Date(spotApplicationDetail.getCreated_at().intValue() * 1000L), false);

            tvDate.setText("Application Date: " + spotApplicationDetail.getApplication_date()
                    + "\n" + "Date:"+ thedate);
            lat = spotApplicationDetail.getLatitude();
            lng = spotApplicationDetail.getLongitude();

            // Both null and "" fall back to the placeholder text, so the description view is never
            // left blank.
            if (spotApplicationDetail.getDetails_of_area() != null &&
                    !spotApplicationDetail.getDetails_of_area().isEmpty()) {
                tfDescription.setText(spotApplicationDetail.getDetails_of_area());
            } else {

                tfDescription.setText("No Area Details");
            }

            // Each optional field below is written only when non-null, so a missing value leaves
            // whatever the layout already shows.
            if (spotApplicationDetail.getZone_name() != null)
            tvZoneName.setText(spotApplicationDetail.getZone_name());

            if (spotApplicationDetail.getWard_name() != null)
                tvWardName.setText(spotApplicationDetail.getWard_name());

            if (spotApplicationDetail.getSurvey_number() != null)
                tvSurvayNo.setText("Survey #: " +spotApplicationDetail.getSurvey_number());

            // Removes the square brackets from the value's text form; for a value whose toString
            // is "[Sand, Gravel]" the view shows "Minerals: Sand, Gravel".
            if (spotApplicationDetail.getApplied_minerals() != null)
                tvAppliedMinerals.setText("Minerals: " + spotApplicationDetail.getApplied_minerals()
                        .toString().replace("[", "")
                        .replace("]", ""));

            if (spotApplicationDetail.getName_of_applicant() != null)
                tvApplicantName.setText("Applicant Name: " +spotApplicationDetail.getName_of_applicant());

            if (spotApplicationDetail.getApplied_area() != null)
                tvAppliedArea.setText("Applied Area: " +spotApplicationDetail.getApplied_area());

            // Width and height are 0 until the first layout pass, so sizing waits for it; the
            // listener removes itself first so the map is set up only once.
            flMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    flMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int width = flMap.getWidth();
                    int height = flMap.getHeight();
                    initMap(width, height);
                }
            });

            ivRoute.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The google.navigation URI asks a navigation app for directions to the
                        // point. If no app handles it, startActivity throws, and the catch shows
                        // the "map not found" alert instead of crashing.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("google.navigation:q=" +spotApplicationDetail.getLatitude()+ "," +spotApplicationDetail.getLongitude()));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        final AlertDialog alert = new AlertDialog(SpotApplicationDetailActivity.this);
                        alert.setMessage(getString(R.string.google_map_not_found));
                        alert.show();
                    }
                }

            });

        }else {
            System.out.println("No Data Passed");
        }
    }

    /**
     * Scans the saved menu list for the entry whose name matches "road_checking_detail", ignoring
     * case, and returns its display name; returns "" when the list is null or nothing matches.
     */
    private String getHeader() {
        List<InnerMenu> innerMenus = UMApp.getApp().getPrefs().getMenuList();
        if (innerMenus != null) {
            for (InnerMenu menu : innerMenus) {
                if (menu.getName().equalsIgnoreCase("road_checking_detail"))
                    return menu.getNavName();
            }
        }
        return "";
    }


    /**
     * Gives the map fragment's view the measured container size, lays the transparent overlay over
     * it, and only then requests the map, so onMapReady runs on a view that is already sized.
     */
    private void initMap(int width, int height) {
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        View mapView = mapFragment.getView();
        mapView.getLayoutParams().width = width;
        mapView.getLayoutParams().height = height;
        mapView.requestLayout();
        initMapScroll(width, height);
        mapFragment.getMapAsync(this);
    }

    private void initMapScroll(int width, int height) {
        // The overlay is given the same size as the map so that it covers it exactly and receives
        // the touches meant for the map.
        ImageView ivTransparent = (ImageView) findViewById(R.id.ivTransparent);
        final ScrollView svContent = (ScrollView) findViewById(R.id.svContent);
        ivTransparent.getLayoutParams().width = width;
        ivTransparent.getLayoutParams().height = height;
        ivTransparent.requestLayout();

        // Keeps the scroll view from stealing map gestures while the finger is down
        ivTransparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    // On down and move, the scroll view is told not to intercept, and false lets
                    // the event fall through to the map below. On up, interception is allowed
                    // again and the event is consumed. Any other action is consumed without
                    // changing the flag.
                    case MotionEvent.ACTION_DOWN:
                        svContent.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_UP:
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

    private void moveCamera(LatLng latLng) {

        if (googleMap != null) {
            // Zoom 15 shows a street-level view around the point; when the map is not ready yet
            // the call does nothing.
            final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            googleMap.moveCamera(update);
        }
    }

    public void btnBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes the activity, but the broadcast below is still sent, to
        // receivers registered for the "roadinspection_detail" action.
        super.onBackPressed();
        if (contentChanged) {
            Intent intent = new Intent("roadinspection_detail");
            intent.putExtra(EXTRA_ISSUE, spotApplicationDetail);
            intent.putExtra(EXTRA_ISSUE_POSITION, inspectionPosition);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    public void onLeaseReportDelete(View view) {
        // The right button means "yes" and is the only path to onApplicationDelete; "no" just
        // closes the dialog.
        final YesNoDialog askForDelete = new YesNoDialog(this);
        askForDelete.setLeftText(R.string.no);
        askForDelete.setRightText(R.string.yes);
        askForDelete.setTitle(R.string.delete_report);
        askForDelete.setMessage(R.string.delete_this_report_message);
        askForDelete.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForDelete.dismiss();

                onApplicationDelete();
            }
        });
        askForDelete.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForDelete.dismiss();
            }
        });
        askForDelete.show();
    }

    public void onApplicationDelete() {
        // Not cancelable and ignores outside taps, so the user cannot leave the screen while the
        // delete request is running.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_deleteleaseapplicationform));
        pd.setCancelable(false);
        pd.show();
        deleteSpotApplicationTask = new DeleteSpotApplicationTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {

                // Dismissed before any outcome is checked, so the progress dialog closes even when
                // the task was cancelled.
                if (pd != null
                        && pd.isShowing())
                    pd.dismiss();

                // A cancelled task shows no dialog and leaves the screen as it is.
                if (isCancelled)
                    return;

                if (success) {
                    final AlertDialog alert = new AlertDialog(SpotApplicationDetailActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage("Application Deleted.");
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            // The "action"="delete" extra with RESULT_OK tells the calling screen
                            // the item is gone; finish runs only after the user taps OK.
                            final Intent intent = new Intent();
                            intent.putExtra("action", "delete");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    alert.show();
                } else {

                    FlurryAgent.logEvent("Spot Application - Report deleted");
                    final AlertDialog alert = new AlertDialog(SpotApplicationDetailActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    // The text comes from the error in the task's result, so the user sees the
                    // server's own message.
                    alert.setMessage(deleteSpotApplicationTask.getResult().getError().getMessage());
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });
        // The id must be set before the task is started, since it identifies which application to
        // delete.
        deleteSpotApplicationTask.setSpotApplicationId(spotApplicationDetail.get_id());
        // Before Honeycomb execute already ran tasks in parallel. From Honeycomb on, the thread
        // pool executor is named explicitly so this request does not queue behind other AsyncTasks
        // on the default serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            deleteSpotApplicationTask.execute();
        } else {
            deleteSpotApplicationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Stored in the field because moveCamera checks it and does nothing while it is null.
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        final LatLng latLng = new LatLng(lat, lng);
        googleMap.addMarker(new MarkerOptions().position(latLng));
        moveCamera(latLng);
    }


}
