/*
 * Runs the home screen: a pull-to-refresh list of issues kept in the local database, a map of the
 * same issues with a freehand region search, a sliding filter panel and a navigation menu. Data
 * moves from the filter held in UMApp and the filter widgets, through updateIssues into an
 * UpdateIssuesTask, and back out of the database through refreshIssues to the list adapter and
 * updateMapMarkers. On creation the screen also checks for upgrades, refetches the category and
 * zone tables when their server counters grow, and syncs lookup rows until one sync fully
 * succeeds. Fused location updates follow onStart/onStop and onResume/onPause and feed the map
 * camera, any capture waiting for a fix, and the slide-to-alert report.
 */
package com.fendevel.smartcity311.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.adapter.IssueAdapter;
import com.fendevel.smartcity311.adapter.IssueContentAdapter;
import com.fendevel.smartcity311.adapter.MenuAdapter;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.SelectIssueTypeDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.Lookup;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.CategoryResult;
import com.fendevel.smartcity311.network.result.CheckUpgradeResult;
import com.fendevel.smartcity311.network.result.InnerLookup;
import com.fendevel.smartcity311.network.result.InnerLookupDetail;
import com.fendevel.smartcity311.network.result.LookupDetailResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.network.result.ZoneResult;
import com.fendevel.smartcity311.tasks.CategoryUpdatetask;
import com.fendevel.smartcity311.tasks.CheckUpgradetask;
import com.fendevel.smartcity311.tasks.CreateIssueTask;
import com.fendevel.smartcity311.tasks.LogoutTask;
import com.fendevel.smartcity311.tasks.LookupSyncTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateIssuesTask;
import com.fendevel.smartcity311.tasks.ZoneUpdatetask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.DrawingPanel;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.MapFragment;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class HomeActivity extends RoboFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

    private static final String TAG = "HomeActivity";

    /**
     * Created by the first refreshIssues call and reused after that through setIssues;
     * updateFilterIcon and the paging callback both work through it.
     */
    private IssueAdapter adapter;

    /**
     * Filter-panel boxes bound in getFilterView. cbObsoleteNearby is the view with id cbNearby and
     * drives the narrow-nearby flag. The cbNearby field declared below is the sort-by-distance box
     * with id cbSortNearby.
     */
    private CheckBox cbPopular, cbFollowing, cbClosed, cbOpen, cbObsoleteNearby;

    /**
     * cbRecent, cbPopular and cbNearby form the sort choice, kept to one checked box by
     * sortByClick and getFilterView; cbMine and cbCitizen feed the narrow and citizen flags
     * through onFilterCheckersListener.
     */
    private CheckBox cbRecent, cbNearby, cbMine, cbCitizen;

    private LinearLayout llShowCitizen;

    private TypefaceTextView tfRequestType;

    private ViewGroup llRecent;

    /**
     * Left navigation menu and right filter panel, each inflated once in initMenu and handed to
     * the SlidingMenu.
     */
    private View menu, filter;


    /**
     * Request codes given to startActivityForResult and checked in onActivityResult;
     * RC_GET_REQUESTS and RC_GET_ZONES are checked there against the result code, not the request
     * code.
     */
    public static final int RC_GET_COMMENTS = 10;

    public static final int RC_GET_REQUESTS = 0;

    public static final int RC_ISSUE_DETAIL = 30;

    public static final int RC_SETTING = 50;
    public static final int RC_CAPTURE = 20;
    /**
     * Request code for LocationDialog opened by btnCaptureClicked; a RESULT_OK return runs the
     * capture choice again.
     */
    private int RC_BTNCAPTURECLICKED = 99;
    public static final int RC_GET_ZONES = 60;
    private TypefaceTextView tfZone;

    private EditText edSearch;

    /**
     * Static, so the map-or-list mode is shared by every HomeActivity instance and kept when the
     * activity is recreated in the same process. btnNearbyClicked toggles it, and updateIssues
     * picks its request mode from it.
     */
    private static boolean mapVisible = false;

    /**
     * Set by selectDate when a picked date differs from the one shown, and cleared by
     * resetFilterClick. With catFiltered and zoneFiltered it makes updateFilterIcon treat the
     * filter as non-default.
     */
    private boolean dateFiltered = false;

    private boolean catFiltered = false;

    private boolean zoneFiltered = false;

    /**
     * Intent extra key read in onCreate and passed on to RequestTypeActivity.
     */
    private String EXTRA_IS_REPORT = "extra.is.report";

    /**
     * Keeps onAlertSlide from firing again while its CreateIssueTask runs; that task's completion
     * clears it.
     */
    boolean isAlertRunning = false;


    private TypefaceTextView tfStartDate, tfEndDate, tfDateCount;

    /**
     * Format for the date labels. dateQueryFormat is the form sent to the server, and
     * showDateDifference also uses it to drop the time of day.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Region searched last on the map. getPolygonCenterPoint or onRedoSearchClick sets it,
     * map-mode loads send it, and list-mode loads clear it.
     */
    private LatLngBounds bounds;

    /**
     * Lets the initial load in onResume run only on the first resume of this instance.
     */
    private boolean updated = false;

    /**
     * Number of UpdateIssuesTask runs started and not yet completed; the shared progress dialog is
     * dismissed only when this drops to zero or below.
     */
    private int taskInExecution = 0;

    /**
     * Maps each marker to its issue. IssueContentAdapter reads it to fill info windows, and the
     * info-window click handler reads it to find the issue.
     */
    private HashMap<Marker, Issue> markerMap = new HashMap<Marker, Issue>();

    private YesNoDialog noLocationDlg;

    public static final int RC_GPS = 40;

    private GoogleMap map;

    @InjectView(R.id.mapContainer)
    private FrameLayout mapContainer;

    @InjectView(R.id.ibFilter)
    private ImageButton ibFilter;

    @InjectView(R.id.tvMyStuff)
    private TextView tvMyStuff;

    @InjectView(R.id.ibCamera)
    private ImageButton ibCamera;

    /**
     * Both views come from the menu inflated in getMenuView; mReceiver updates them when the
     * profile changes.
     */
    TypefaceTextView tfUsername;

    private ImageView ivAvatar;

    // default map center used when no location is known
    double ahmedabadLat = 23.02579;
    double ahmedabadLng = 72.58726;


    /**
     * Latest UpdateIssuesTask. Region searches cancel it while it is pending or running, and the
     * progress dialog's Cancel button cancels whatever task it holds at that moment.
     */
    private UpdateIssuesTask task;

    /**
     * Map positions of the freehand drawing. Each drag event appends one, release turns them into
     * the search polygon, and updateMapMarkers redraws the polygon while the list is non-empty.
     */
    private ArrayList<LatLng> latLngs;

    /**
     * Center of the last drawn region, written by getPolygonCenterPoint.
     */
    private LatLng latLng;

    /**
     * Created fresh by onDrawOnMapClick; initDrawingPanel and updateMapMarkers add the drawn
     * points to it.
     */
    private PolygonOptions polygonOptions;

    @InjectView(R.id.ivNearby)
    private ImageView ivNearby;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.tvNearby)
    private TextView tvNearby;

    @InjectView(R.id.issuesContainer)
    private FrameLayout issuesContainer;

    @InjectView(R.id.lvIssues)
    private PullToRefreshListView lvIssues;

    @InjectView(R.id.issuesProgressBar)
    private ProgressBar issuesProgressBar;

    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;

    @InjectView(R.id.ivMenu)
    private ImageButton ivMenu;

    @InjectView(R.id.ivBack)
    private ImageButton ivBack;

    @InjectView(R.id.textLocationDetail)
    private TextView textLocationDetail;

    private SlidingMenu slidingMenu;
    private boolean isHeatMapEnable = true;

    // overlay on the map used to draw a search region
    private DrawingPanel drawingpanel;

    // for moving location -current location start point...
    private boolean isLocationSet = false;

    // for getting area point from screen location
    private Projection projection;

    /**
     * Last fix from onLocationChanged. onMapReady centers the camera on it, and slide-alert
     * reports send it as their location, or null before any fix.
     */
    private Location myLocation;

    /**
     * Built by setupLocationClient in onCreate, before onStart connects the client, so onConnected
     * can request updates with it.
     */
    private LocationRequest mLocationRequest;
    /**
     * True while an upgrade dialog is open; onCreate checks it before calling checkUpgrade.
     */
    boolean isCheckUpgradeDilogShowing = false;
    String loginUserID = "";
    String title = "";
    Integer[] arrShowCitizen = {2, 3, 4, 5};
    /**
     * Totals of the categories, subcategories, zones and wards this user can pick, filled in by
     * getFilterView. updateIssues compares the selected counts with them to decide whether a
     * category or zone filter is active.
     */
    private int CountAllRequest = 0;
    private int CountAllSubRequest = 0;
    private int CountAllZone = 0;
    private int CountAllWard = 0;

    // for current location
    GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Play services resolution and error dialogs.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    // for map restrict bound area
    private LatLng centerLatLng;
    /**
     * Search radius in metres around centerLatLng. Region drawing or onRedoSearchClick sets it,
     * and map-mode loads send it truncated to int, so 1234.7 becomes 1234.
     */
    double maxDistanceFromCenter;
    /**
     * One Location object reused to carry centerLatLng into each map-mode request.
     */
    private Location centerLocation = new Location("centerLocation");

    /**
     * Marks a capture that is waiting for a location fix; onLocationChanged clears it and calls
     * CallCameraActivity again.
     */
    private boolean isCaptureClicked = false;
    /**
     * Makes CallCameraActivity open RecordVideoActivity instead of CamActivity;
     * SelectIssueTypeDialog sets it.
     */
    private boolean isVideoCaptureClicked = false;

    /**
     * Progress dialog shown while a capture waits for a fix; onLocationChanged dismisses it.
     */
    ProgressDialog pdCurrentLocation;

    /**
     * Map action bar; a map touch shows it and it fades out 10 seconds later.
     */
    @InjectView(R.id.llMapActionContainer)
    private LinearLayout llMapActionContainer;

    // to maintain streetview and satellite
    @InjectView(R.id.tvStandard)
    private CheckedTextView tvStandard;
    @InjectView(R.id.tvHybrid)
    private CheckedTextView tvHybrid;
    @InjectView(R.id.tvSatellite)
    private CheckedTextView tvSatellite;

    @InjectView(R.id.tvShowAllIssues)
    private TextView tvShowAllIssues;

    /**
     * Progress dialog for map-mode loads. It is kept in a field so the completion of any
     * overlapping load can dismiss it.
     */
    private ProgressDialog pd;

    /**
     * Taken from the launching intent. It picks role-based category lists in getFilterView and the
     * citizen-issue value sent by updateIssues.
     */
    private boolean isReport = false;


    // for women alrt
    private boolean isWomenAlertEnable = false;

    /**
     * InitControls hides this slide-alert row while isWomenAlertEnable is false.
     */
    @InjectView(R.id.llWomenAlert)
    private RelativeLayout llWomenAlert;

    @InjectView(R.id.seekBarAlert)
    private SeekBar seekBarAlert;

    /**
     * Kept in a field so its own completion listener can read its result.
     */
    CreateIssueTask createIssueTask;


    // reacts to deleted issues and profile changes
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The deleted issue is removed from the local table by its extra.id, then list and map
            // are rebuilt from the database. A failed delete is only logged, and the rebuild still
            // runs.
            if (intent.getAction().equalsIgnoreCase("issue_deleted")) {
                DBHelper dbHelper = UMApp.getApp().getDbHelper();
                try {
                    dbHelper.deleteById(Issue.class, intent.getExtras().getInt("extra.id"));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                refreshIssues();
            } else if (intent.getAction().equalsIgnoreCase("profile_changed")) {
                // Avatar and name are reloaded from Prefs, and the list then reloads from the
                // server through its refresh listener.
                Prefs pr = UMApp.getApp().getPrefs();
                ImageCache.getInstance().loadDrawable(pr.getUserAvatar(), ivAvatar);
                tfUsername.setText(String.format("%s %s", pr.getUserFirstname(), pr.getUserLastname()));
                lvIssues.setRefreshing();
            }
        }
    };


    /**
     * Copies each checkbox change into the shared SearchFilter and marks it changed, but fetches
     * nothing. The change is saved and applied when the filter panel closes, in onClose or
     * btnFilterClicked. The sort boxes are not wired to this listener; sortByClick handles them.
     */
    private CompoundButton.OnCheckedChangeListener onFilterCheckersListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
            switch (buttonView.getId()) {
                case R.id.cbCitizen:
                    searchFilter.setShowCitizenIssue(isChecked);
                    break;

                case R.id.cbOpen:
                    searchFilter.setStatusOpen(isChecked);
                    break;

                case R.id.cbClosed:
                    searchFilter.setStatusClose(isChecked);
                    break;

                case R.id.cbNearby:
                    searchFilter.setNarrowNearby(isChecked);
                    break;

                case R.id.cbMine:
                    searchFilter.setNarrowMine(isChecked);
                    break;

                case R.id.cbFollowing:
                    searchFilter.setNarrowFollowing(isChecked);
                    break;
            }
            searchFilter.setChanged(true);
        }
    };

    /**
     * Order matters here: views are injected by setContentView, the filter widgets must exist
     * before any load reads them, and the location request must exist before onStart connects the
     * client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Both extras are optional; without them isReport stays false and title stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_IS_REPORT)) {
                isReport = extras.getBoolean(EXTRA_IS_REPORT);
            }

            if (extras.containsKey("title")) {
                title = extras.getString("title", "");
            }
        }

        // The return value is ignored. When Play services are missing, only the recoverable-error
        // dialog is shown and setup continues.
        checkGooglePlayServices(this);

        // setupLocationClient builds the request that onConnected will use after onStart connects
        // the client that buildGoogleApiClient creates.
        InitControls();
        setLastUpdated();
        setupLocationClient();
        buildGoogleApiClient();
        loginUserID = UMApp.getApp().getPrefs().getUserID();
        // A filter the user has not changed gets its dates reset; a changed one keeps its stored
        // dates.
        UMApp.getApp().setSearchFilter(); // initialize SeachFilter for first launch of application from UMApp
        if (!UMApp.getApp().getSearchFilter().isChanged()) {
            UMApp.getApp().getSearchFilter().resetDates();
        }

        // Only the date flag comes from the app object. The category and zone flags start false
        // and are recomputed by the next updateIssues.
        dateFiltered = UMApp.getApp().isDateFiltered();
        catFiltered = false;
        zoneFiltered = false;

        // A pull while offline only ends the spinner after 100 ms through setListUpdated; online
        // it restarts paging at page 1 and loads.
        lvIssues.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                lNoIssues.setVisibility(View.GONE);
                if(noInternet()) {
                    setListUpdated();
                } else {
                    resetPager();
                    updateIssues();
                }
            }
        });

        // initMenu builds the filter panel that binds cbMine, edSearch and the other widgets
        // updateIssues reads, so it must come before any load. refreshIssues then shows the cached
        // rows.
        initMenu();
        refreshIssues();
        initMap();


        // Both actions use one receiver; the single unregister call in onDestroy removes both
        // registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("issue_deleted"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("profile_changed"));

        if (!isCheckUpgradeDilogShowing) {
            checkUpgrade();
        }
        SyncLookup();
    }


    // set controls visibilty..
    private void InitControls() {
        // Role 6 and above gets the camera button and the my-stuff label. Lower roles get the
        // field-app label, and btnMyStuffClicked just finishes the activity for them.
        if (UMApp.getApp().getPrefs().getUserRole() >= 6) {
            /*logged in and civilian i.e above 5 is civilian role;*/
            tvMyStuff.setText(getString(R.string.my_stuff));
            ibCamera.setVisibility(View.VISIBLE);

        } else {
            ibCamera.setVisibility(View.GONE);
            tvMyStuff.setText(getString(R.string.field_app));
        }
        tfTitle.setText(title);

        // when click on the title it will scroll to the first item in the list...
        tfTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls only when the list has rows and the inner ListView exists.
                if (adapter.getCount() > 0) {
                    if (lvIssues.getListview() != null) {
                        lvIssues.getListview().smoothScrollToPosition(0);
                    }
                }
            }
        });

        if (!isWomenAlertEnable) {
            llWomenAlert.setVisibility(View.GONE);
        }

        // to listen for right swipe to execute ok... else reset to 0;
        seekBarAlert.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Letting go anywhere short of the end snaps the thumb back to 0, so only a full
                // slide to 100 counts.
                if (seekBar.getProgress() < 100) {
                    seekBar.setProgress(0);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reaching 100 starts one alert report. isAlertRunning stays true until that
                // report's task completes, so dragging back and forth at the end sends nothing
                // more.
                if (progress == 100) {
                    if (!isAlertRunning)// to avoid multiple clicks
                    {
                        isAlertRunning = true; //for stop multiple occurences....
                        onAlertSlide();
                    }
                }
            }

        });

        // to initialize drawingpanel with map fragments...
        drawingpanel = new DrawingPanel(this);
        drawingpanel.setVisibility(View.GONE);
        drawingpanel.setBackgroundColor(Color.parseColor("#50000000"));
        // Added to the map container on top of the map fragment and hidden until onDrawOnMapClick;
        // initDrawingPanel turns its touches into the search region.
        mapContainer.addView(drawingpanel);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }


    // to initialize googleapi client
    protected synchronized void buildGoogleApiClient() {
        // The activity serves as both connection callback and failure listener; connect and
        // disconnect follow onStart and onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * Needs a connected client. onConnected calls it on the first connection, onResume calls it
     * only when already connected, and onPause removes the same listener through
     * stopLocationUpdates.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }


    // setup location request for fetching current location...
    private void setupLocationClient() {
        // Create a new global location parameters object
        mLocationRequest = LocationRequest.create();

        // Set the update interval
        mLocationRequest.setInterval(5000);

        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Set the fastest update interval
        mLocationRequest.setFastestInterval(500);
    }


    /**
     * Prefs stores the time of the last successful load in seconds; this turns it into the list's
     * last-updated label.
     */
    private void setLastUpdated() {
        String lastUpdatedLabel = getResources().getString(R.string.last_updated);
        //update found
        int lastUpdated = UMApp.getApp().getPrefs().getLastUpdated();
        // Widened to long before multiplying. 3,000,000 s times 1000 is 3,000,000,000 ms, which is
        // past the int limit of 2,147,483,647.
        Date date = new Date((long) lastUpdated * 1000);
        lastUpdatedLabel = lastUpdatedLabel + " " + SimpleDateFormat.getDateTimeInstance().format(date);
        lvIssues.setLastUpdatedLabel(lastUpdatedLabel);
    }

    private void setLastUpdated(Date date) {
        // Milliseconds are truncated to whole seconds for storage, so 90,500 ms is stored as 90.
        int lastUpdated = (int) (date.getTime() / 1000);
        UMApp.getApp().getPrefs().setLastUpdated(lastUpdated);
        setLastUpdated();
    }


    /**
     * Prompts only when the installed version code is below the latest one reported. Priority "C"
     * gets a one-button dialog that opens the store page. Any other priority gets a skippable
     * dialog, shown at most once every reminder_days days.
     */
    void checkUpgradeDialog(CheckUpgradeResult checkUpgradeResult) {
        if (UMApp.getAppVersion(HomeActivity.this) < checkUpgradeResult.getUser().getUpgrade_300().getLatest_version()) {
            if (checkUpgradeResult.getUser().getUpgrade_300().getPriority().equals("C")) {
                isCheckUpgradeDilogShowing = true;
                final AlertDialog dlg = new AlertDialog(this);
                dlg.setTitle(R.string.check_upgrade_dialog_title);
                dlg.setMessage(checkUpgradeResult.getUser().getUpgrade_300().getRelease_notes());
                dlg.setOkText(R.string.critical_upgrade_btn_text);
                dlg.setOkButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(marketIntent);
                        isCheckUpgradeDilogShowing = false;
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
            else {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long lastCalled = UMApp.getApp().getPrefs().getLastUpgradeCall();
                // Whole days since the last reminder, rounded down. 3.5 days is 302,400,000 ms,
                // divided by 86,400,000 gives 3, so with reminder_days 3 the dialog shows.
                int diffDays = (int) ((currentTime - lastCalled) / (1000 * 60 * 60 * 24));

                if (diffDays >= checkUpgradeResult.getUser().getUpgrade_300().getReminder_days()) {
                    isCheckUpgradeDilogShowing = true;
                    // Recorded before the dialog is shown, so a skip still counts as a reminder.
                    UMApp.getApp().getPrefs().setLastUpgradeCall(currentTime);
                    final YesNoDialog dlg = new YesNoDialog(this);
                    dlg.setTitle(R.string.check_upgrade_dialog_title);
                    dlg.setMessage(checkUpgradeResult.getUser().getUpgrade_300().getRelease_notes());
                    dlg.setLeftText(R.string.skip);
                    dlg.setRightText(R.string.critical_upgrade_btn_text);
                    dlg.setLeftButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isCheckUpgradeDilogShowing = false;
                            dlg.dismiss();
                        }
                    });
                    dlg.setRightButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(marketIntent);
                            dlg.dismiss();
                            isCheckUpgradeDilogShowing = false;
                        }
                    });
                    dlg.show();
                }
            }
        }

    }

    /**
     * Repeats on each launch until one sync writes every row. It shows a blocking progress dialog
     * and runs LookupSyncTask. The completion listener then replaces the Lookup table with six
     * kinds of rows, each row carrying only the fields of its kind.
     */
    private void SyncLookup() {
        if (UMApp.getApp().getPrefs().isLookupSynced()) {
            return;
        }

        final LookupSyncTask task = new LookupSyncTask(this);
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean completed, boolean canceled) {

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                LookupDetailResult lookupDetailResult = task.getResult();
                if (!completed) {
                    if (lookupDetailResult != null && lookupDetailResult.getError() != null) {
                        if (lookupDetailResult.getError().getCode() == 104)
                        {
                            String link = lookupDetailResult.getError().getMessage();
                            if (!link.startsWith("http://") && !link.startsWith("https://"))
                                link = "http://" + link;
                            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(browseIntent);
                        }
                    }
                } else {
                    // The sync flag is set after the rows are written, and SyncLookup skips every
                    // later run once it is true. A failed write below is only logged and the loop
                    // goes on, but the flag is then left unset, so the lookups are synced again.
                    boolean synced = true;

                    try {
                        // Old lookups are removed before the new ones are written, so a successful
                        // sync leaves only this response's rows.
                        UMApp.getApp().getDbHelper().deleteAll(Lookup.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        synced = false;
                    }


                    // Any of the six groups may be missing; a null group is skipped.
                    InnerLookupDetail innerlookups = lookupDetailResult.getLookups();

                    if (innerlookups.getProjectCodeLookups() != null) {
                        for (InnerLookup lookup :
                                innerlookups.getProjectCodeLookups()) {
                            Lookup l = new Lookup();
                            l.setSyncId(lookup.getId());
                            l.setLookupCode(lookup.getLookupCode());
                            l.setProjectCode(lookup.getLookupValue().getProjectCode());
                            try {
                                UMApp.getApp().getDbHelper().fillObject(Lookup.class, l);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                synced = false;
                            }
                        }
                    }

                    if (innerlookups.getOfficer2Lookups() != null) {
                        for (InnerLookup lookup :
                                innerlookups.getOfficer2Lookups()) {
                            Lookup l = new Lookup();
                            l.setSyncId(lookup.getId());
                            l.setLookupCode(lookup.getLookupCode());
                            l.setOfficerName(lookup.getLookupValue().getOfficerName());
                            l.setOfficerDesignation(lookup.getLookupValue().getOfficerDesignation());
                            try {
                                UMApp.getApp().getDbHelper().fillObject(Lookup.class, l);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                synced = false;
                            }
                        }
                    }

                    if (innerlookups.getContractorNameLookups() != null) {
                        for (InnerLookup lookup :
                                innerlookups.getContractorNameLookups()) {
                            Lookup l = new Lookup();
                            l.setSyncId(lookup.getId());
                            l.setLookupCode(lookup.getLookupCode());
                            l.setContractorName(lookup.getLookupValue().getContractorName());
                            try {
                                UMApp.getApp().getDbHelper().fillObject(Lookup.class, l);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                synced = false;
                            }
                        }
                    }

                    if (innerlookups.getPlantLocationLookups() != null) {
                        for (InnerLookup lookup :
                                innerlookups.getPlantLocationLookups()) {
                            Lookup l = new Lookup();
                            l.setSyncId(lookup.getId());
                            l.setLookupCode(lookup.getLookupCode());
                            l.setPlantLocation(lookup.getLookupValue().getPlantLocation());
                            try {
                                UMApp.getApp().getDbHelper().fillObject(Lookup.class, l);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                synced = false;
                            }
                        }
                    }

                    if (innerlookups.getCheckingLocationLookups() != null) {
                        for (InnerLookup lookup :
                                innerlookups.getCheckingLocationLookups()) {
                            Lookup l = new Lookup();
                            l.setSyncId(lookup.getId());
                            l.setLookupCode(lookup.getLookupCode());
                            l.setCheckingLocation(lookup.getLookupValue().getCheckingLocation());
                            try {
                                UMApp.getApp().getDbHelper().fillObject(Lookup.class, l);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                synced = false;
                            }
                        }
                    }

                    if (innerlookups.getZoneRoadNameLookups() != null) {
                        for (InnerLookup lookup :
                                innerlookups.getZoneRoadNameLookups()) {
                            Lookup l = new Lookup();
                            l.setSyncId(lookup.getId());
                            l.setLookupCode(lookup.getLookupCode());
                            l.setZone(lookup.getLookupValue().getZone());
                            l.setRoadName(lookup.getLookupValue().getRoadName());
                            try {
                                UMApp.getApp().getDbHelper().fillObject(Lookup.class, l);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                synced = false;
                            }
                        }
                    }
                    UMApp.getApp().getPrefs().setLookupSynced(synced);
                }
            }
        });

        // From Honeycomb on, execute runs AsyncTasks one after another, so the thread pool is
        // named to keep this task from queuing behind others. Older versions already ran execute
        // in parallel. The same switch appears before every task start in this class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            task.execute();
        }else{
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Does nothing offline. Otherwise it asks the server about upgrades and about newer category
     * and zone data.
     */
    private void checkUpgrade() {
        /////////////////////for check upgrade ///////////////////////////
        if (noInternet()){
            return;
        }

        final CheckUpgradetask task = new CheckUpgradetask(this);
        // The installed version code is sent as a string.
        task.setAppVersion(UMApp.getAppVersion(HomeActivity.this) + "");

        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(final boolean completed, final boolean finishFlag) {
                final CheckUpgradeResult checkUpgradeResult = task.getResult();
                // Error 104 opens its message as a link, as in SyncLookup. Error 302 shows the
                // message and logs out when OK is pressed.
                if (!completed) {
                    if (checkUpgradeResult != null && checkUpgradeResult.getError() != null) {
                        if (checkUpgradeResult.getError().getCode() == 104) {
                            String link = checkUpgradeResult.getError().getMessage();
                            if (!link.startsWith("http://") && !link.startsWith("https://"))
                                link = "http://" + link;
                            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(browseIntent);
                        } else if (checkUpgradeResult.getError().getCode() == 302) {
                            final com.fendevel.smartcity311.dialogs.AlertDialog dialog = new com.fendevel.smartcity311.dialogs.AlertDialog(HomeActivity.this);
                            dialog.setMessage(checkUpgradeResult.getError().getMessage());
                            dialog.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    logout();
                                }
                            });
                            dialog.show();
                        }

                    }
                } else {
                    if (checkUpgradeResult != null) {
                        checkUpgradeDialog(checkUpgradeResult);
                        // The server keeps a counter for categories and one for zones. When a
                        // counter is above the stored value, that table is refetched and the new
                        // counter stored right away, before the refetch finishes. Example: stored
                        // 3 and server 4 starts categoryUpdate and stores 4, so a later check that
                        // still reports 4 starts nothing.
                        if (checkUpgradeResult.getUser().getCategoryUpgrade() > UMApp.getApp().getPrefs().getCategoryUpgradeCount()) {
                            categoryUpdate();
                            UMApp.getApp().getPrefs().setCategoryUpgradeCount(checkUpgradeResult.getUser().getCategoryUpgrade());
                        }
                        if (checkUpgradeResult.getUser().getZoneUpgrade() > UMApp.getApp().getPrefs().getZoneUpgradeCount()) {
                            zoneUpdate();
                            UMApp.getApp().getPrefs().setZoneUpgradeCount(checkUpgradeResult.getUser().getZoneUpgrade());
                        }
                    }
                }
            }
        });


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            task.execute();
        }else{
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        ///////////////////////////////////////////////////////
    }

    /**
     * Both checks return before any dialog is made. isFinishing stops a progress dialog from being
     * shown on a closing activity.
     */
    private void categoryUpdate() {
        if (noInternet()){
            return;
        }

        if (isFinishing()) {
            return;
        }

        final ProgressDialog pd = new ProgressDialog(this);

        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_category_dialog_message));
        pd.show();

        final CategoryUpdatetask task = new CategoryUpdatetask(this);

        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean completed, boolean canceled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                CategoryResult result = task.getResult();
                if (!completed) {
                    if (result != null && result.getError() != null) {
                        if (result.getError().getCode() == 104)
                        {
                            String link = result.getError().getMessage();
                            if (!link.startsWith("http://") && !link.startsWith("https://"))
                                link = "http://" + link;
                            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(browseIntent);
                        }
                    }
                } else {
                    // Categories and subcategories are replaced as a whole: both tables are
                    // emptied, the parents are inserted, then each parent's subcategory list. The
                    // shared filter is then reset so it no longer refers to removed rows. An SQL
                    // failure stops the sequence partway and is only logged.
                    try {
                        UMApp.getApp().getDbHelper().deleteAll(RequestType.class);
                        UMApp.getApp().getDbHelper().deleteAll(SubRequestType.class);
                        UMApp.getApp().getDbHelper().fillObjects(RequestType.class, result.getCategories());
                        for (int i = 0; i < result.getCategories().size(); i++) {
                            UMApp.getApp().getDbHelper().fillObjects(SubRequestType.class, result.getCategories().get(i).getSubcategories());
                        }
                        UMApp.getApp().getSearchFilter().reset(HomeActivity.this, isReport);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }


                }
            }
        });


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            task.execute();
        }else{
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Works like categoryUpdate, but for zones and their wards, with its own progress message.
     */
    private void zoneUpdate() {
        if (noInternet()){
            return;
        }

        if (isFinishing()) {
            return;
        }

        final ProgressDialog pd = new ProgressDialog(this);

        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_zone_dialog_message));
        pd.show();

        final ZoneUpdatetask task = new ZoneUpdatetask(this);

        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean completed, boolean canceled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                ZoneResult result = task.getResult();

                if (!completed) {
                    if (result != null && result.getError() != null) {
                        if (result.getError().getCode() == 104)
                        {
                            String link = result.getError().getMessage();
                            if (!link.startsWith("http://") && !link.startsWith("https://"))
                                link = "http://" + link;
                            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(browseIntent);
                        }
                    }
                } else {
                    // Same order as in categoryUpdate: empty both tables, insert the zones, then
                    // each zone's wards, then reset the filter.
                    try {
                        UMApp.getApp().getDbHelper().deleteAll(Zone.class);
                        UMApp.getApp().getDbHelper().deleteAll(Ward.class);
                        UMApp.getApp().getDbHelper().fillObjects(Zone.class, result.getZones());
                        for (int i = 0; i < result.getZones().size(); i++) {
                            UMApp.getApp().getDbHelper().fillObjects(Ward.class, result.getZones().get(i).getWards());
                        }
                        UMApp.getApp().getSearchFilter().reset(HomeActivity.this, isReport);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            task.execute();
        }else{
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


    }

    /**
     * Rebuilds list and map from the local Issue table and starts no request. Server results reach
     * the screen when an updateIssues run completes and calls this again.
     */
    public void refreshIssues() {
        List<Issue> issues = new ArrayList<Issue>();

        try {
            issues = UMApp.getApp().getDbHelper().getAll(Issue.class);
            // On a read failure issues stays the empty list, and the empty view keeps its last
            // visibility.
            lNoIssues.setVisibility(issues.size() == 0 ? View.VISIBLE : View.GONE);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (adapter == null) {
            adapter = new IssueAdapter(HomeActivity.this, issues);
            // Endless paging. When the last row shows and more pages remain, the next page number
            // is saved and loaded: pagesCount 5 and lastQueriedPage 3 loads page 4. At page 5, or
            // while pagesCount is 0, nothing happens.
            adapter.setLastPageHandler(new IssueAdapter.IEndlessAdapter() {
                @Override
                public void onLastRowShown() {
                    // paging time
                    // if this is last page do nothing
                    Prefs pr = UMApp.getApp().getPrefs();
                    int lastQueriedPage = pr.getLastQueriedPage();
                    int pagesCount = pr.getPagesCount();
                    if (pagesCount > 0 && lastQueriedPage < pagesCount) {
                        lastQueriedPage++;
                        pr.setLastQueriedPage(lastQueriedPage);
                        updateIssues();
                    }
                }
            });

            lvIssues.setAdapter(adapter);
        } else {
            adapter.setIssues(issues);
        }
        // The show-all link appears only while updateFilterIcon has marked the adapter
        // non-default.
        if (adapter != null && adapter.isDefault()) {
            tvShowAllIssues.setVisibility(View.GONE);
        } else {
            tvShowAllIssues.setVisibility(View.VISIBLE);
        }

        Prefs prefs = UMApp.getApp().getPrefs();

        if (prefs.isNoIssuesDisplay()) {
            prefs.setNoIssuesDisplay(true);
            lNoIssues.setVisibility(issues.size() == 0 ? View.VISIBLE : View.GONE);
        }

        String label = getResources().getString(R.string.loading);
        lvIssues.setRefreshingLabel(label);
        // Markers are redrawn from the same table so map and list stay in step.
        updateMapMarkers();
    }

    /**
     * Returns whether Play services are usable. For a problem the user can fix, it also shows the
     * platform's fix-it dialog with request code 9000.
     */
    public boolean checkGooglePlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
            return false;
        }
        return true;
    }

    /**
     * Builds one UpdateIssuesTask from the filter widgets and the shared SearchFilter, then runs
     * it. Map mode shows a cancellable progress dialog and sends the region, its center and
     * radius. List mode drops any region so paging works. Each completion lowers taskInExecution,
     * handles server errors, stamps the update time on success, and calls refreshIssues to redraw
     * from the database.
     */
    @SuppressLint("NewApi")
    private void updateIssues() {

        task = new UpdateIssuesTask(this);

        if (mapVisible) {
            // for pulling all -- we know our bounds
            // so it must be possible to get all issues
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.progress_dialog_message));
            pd.setCancelable(true);
            // Cancel dismisses the dialog and cancels whatever task the field holds at that
            // moment.
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    task.cancel(true);
                }
            });
            pd.show();

            if (bounds != null) {
                task.setBound(bounds);
            }

        } else {
            // for incremental loading bounds does not work
            // so we need to reset bounds parameters
            bounds = null;
            if (latLngs!= null) {
                latLngs.clear();
            }
            // Clearing the map also drops markers and any drawn polygon; refreshIssues adds
            // markers back when the load completes.
            if (map != null) {
                map.clear();
                drawingpanel.clear();
            }
        }

        // The page is taken from Prefs: resetPager sets 1, and the endless-scroll callback raises
        // it.
        int lastQueriedPage = UMApp.getApp().getPrefs().getLastQueriedPage();
        task.setPage(lastQueriedPage);

        // FOR nARROW RESULTS/TYPE
        String type = "";
        if (cbMine.isChecked()) {
            type += "mine";
        }

        if (cbFollowing.isChecked()) {
            if (type.length() > 0) {
                type += ",";
            }
            type += "following";
        }

        // Map mode always adds nearby, so mine, following and the map together give
        // "mine,following,nearby". The setType inside this block and the one below set the same
        // value.
        if (mapVisible) {
            if (type.length() > 0) {
                type += ",";
            }
            type += "nearby";
            if (type.length() > 0) {
                task.setType(type);
            }
        }

        if (type.length() > 0) {
            task.setType(type);
        }

        // FOR STATUSES
        if (cbClosed.isChecked() && (!cbOpen.isChecked())) {
            // A status goes out only when exactly one of open and closed is checked; both checked
            // or neither sends none.
            task.setStatus("closed");
        }

        if ((!cbClosed.isChecked()) && cbOpen.isChecked()) {
            task.setStatus("open");
        }

        // FOR SORTING ORDER
        if (cbPopular.isChecked()) {
            // Popular beats recent. With neither checked, including when the distance box is
            // checked, the sort sent is distance.
            task.setSort("popular");
        } else if (cbRecent.isChecked()) {
            task.setSort("recent");
        } else {
            task.setSort("distance");
        }

        // Report mode sends 0 and other modes send 1, whatever the cbCitizen box shows.
        if (!isReport) {
            task.setShowCitizenIssue("1");
        } else {
            task.setShowCitizenIssue("0");
        }


        // Center choice: the drawn or redone region's center first, then currentLocationLatLng,
        // then the default coordinates. The choice is written back to centerLatLng, so later map
        // loads reuse it until a new region is searched.
        if (mapVisible) {
            LatLng l;
            if (centerLatLng != null) {
                l = centerLatLng;
            } else {
                if (currentLocationLatLng != null) {
                    l = currentLocationLatLng;
                } else {
                    l = new LatLng(ahmedabadLat, ahmedabadLng);
                }
            }

            centerLatLng = l;
            centerLocation.setLatitude(centerLatLng.latitude);
            centerLocation.setLongitude(centerLatLng.longitude);
            // maxDistanceFromCenter is 0 until a region is drawn or redone, so an earlier map load
            // sends radius 0.
            task.setRadius((int) maxDistanceFromCenter);
            task.setLocation(centerLocation);
            task.setShowMap(mapVisible);
        }


        // filter dates
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        // Dates come from the shared filter, which selectDate and resetDates keep up to date.
        Date startDate1 = searchFilter.getDateStart();
        Date endDate1 = searchFilter.getDateEnd();



        if (startDate1.after(endDate1)) {
            // swap so the start date is not after the end date
            Date temp = startDate1;
            startDate1 = endDate1;
            endDate1 = temp;
        }

        // Sent as yyyy-MM-dd, so the time of day stored by selectDate is dropped. The swap above
        // means a start on the 10th and an end on the 5th go out as the 5th to the 10th.
        String startDate = dateQueryFormat.format(startDate1);
        task.setStart_date(startDate);
        String endDate = dateQueryFormat.format(endDate1);
        task.setEnd_date(endDate);

        List<Integer> requestIds = new ArrayList<Integer>();
        for (RequestType rt : searchFilter.getRequests()) {
            requestIds.add(rt.getCategoryId());
        }

        List<Integer> subRequestIds = new ArrayList<Integer>();
        for (SubRequestType srt : searchFilter.getSubRequests()) {
            subRequestIds.add(srt.getSubCategoryId());
        }


        // Selecting every category sends none. Example: with 10 categories available and 3
        // selected, catFiltered becomes true and the 3 ids are sent. With 0 selected, catFiltered
        // keeps its earlier value and nothing is sent.
        if (requestIds.size() == CountAllRequest) {
            catFiltered = false;
        } else {
            if (requestIds.size() > 0) {
                catFiltered = true;
                task.setCategories(requestIds);
            }
        }

        // Subcategories follow the same rule: a non-empty selection smaller or larger than the
        // total is sent and marks the category filter active.
        if (subRequestIds.size() != CountAllSubRequest) {
            if (subRequestIds.size() > 0) {
                catFiltered = true;
                task.setSubCategories(subRequestIds);
            }
        }


        // Zone ids and ward ids share one list. With 4 zones and 20 wards, picking 2 zones gives 2
        // of 24, so zoneFiltered is true and both ids are sent; picking all 24 sends none.
        List<String> zones = new ArrayList<String>();
        for (Zone zone : searchFilter.getZones()) {
            zones.add(zone.getZoneId());
        }
        for (Ward ward : searchFilter.getWards()) {
            zones.add(ward.getWardId());
        }

        if (zones.size() == CountAllWard + CountAllZone) {
            zoneFiltered = false;
        } else {
            if (zones.size() > 0) {
                zoneFiltered = true;
                task.setZones(zones);
            }
        }


        // Runs after the category and zone flags are recomputed, so the icon matches what this
        // request filters on.
        updateFilterIcon();

        // The keyword is sent only when the search field is non-empty.
        String keywordFilter = edSearch.getText().toString();
        if (keywordFilter.length() > 0) {
            task.setKeyword(keywordFilter);
        }

        // The listener keeps its own task in loadTask, because the task field may already point at
        // a newer run when this one completes.
        final UpdateIssuesTask loadTask = task;
        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean completed, boolean canceled) {
                UpdateIssuesTask task = loadTask;
                // Decremented before the finishing check, so the count stays right even while the
                // activity closes.
                taskInExecution--;

                if (isFinishing()) {
                    return;
                }

                // With two overlapping loads the count goes 2 to 1 and the dialog stays; the
                // second completion takes it to 0 and dismisses it.
                if (taskInExecution <= 0) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }

                if (isFinishing()) {
                    return;
                }

                // Errors are handled only for runs that did not complete. 104 opens the message as
                // a link. 302 offers logout. 409 marks the mobile number unverified, then opens
                // EditProfileActivity and closes this screen.
                if (!completed && task.getError() != null) {
                    if (task.getError().getCode() == 104)
                    {
                        String link = task.getError().getMessage();
                        if (!link.startsWith("http://") && !link.startsWith("https://"))
                            link = "http://" + link;
                        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(browseIntent);
                    } else if (task.getError().getCode() == 302) {
                        final com.fendevel.smartcity311.dialogs.AlertDialog dialog = new com.fendevel.smartcity311.dialogs.AlertDialog(HomeActivity.this);
                        dialog.setMessage(task.getError().getMessage());
                        dialog.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logout();
                            }
                        });
                        dialog.show();

                    }
                    else if (task.getError().getCode() == 409) {
                        Prefs pr = UMApp.getApp().getPrefs();

                        pr.setUserMobileNumberVerified(false);
                        final com.fendevel.smartcity311.dialogs.AlertDialog alert = new com.fendevel.smartcity311.dialogs.AlertDialog(HomeActivity.this);
                        alert.setMessage(task.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                                Intent intent = new Intent(HomeActivity.this, EditProfileActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    }
                }

                // The last-updated label advances only on a completed load whose canceled flag is
                // false.
                if (completed && !canceled) {
                    setLastUpdated(new Date());
                }

                // For every outcome that gets this far, the spinner stops and list and map are
                // redrawn from the database.
                lvIssues.onRefreshComplete();
                refreshIssues();

                // for displaying lazyadapter progress at last on scroll...
                issuesProgressBar.setVisibility(View.GONE);


            }
        });

        // Raised just before execution, so the count matches the runs whose completion will lower
        // it.
        taskInExecution++;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            task.execute();
        }else{
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    // camera button ,onclick
    public void btnCaptureClicked(final View v) {
        // to check internet connection for for submisson of issue
        if (noInternet()) {
            return;
        }

        // to check if login or not...
        if (noLogged(R.string.please_login_to_report_issue)) {
            return;
        }

        //to check location for getting correct location of image
        int locationMode = CheckupUtils.getLocationMode(this);

        // Capture goes ahead only when the mock-location setting reads "0", GPS services are
        // available and CheckupUtils.getLocationMode returns 3. In every other case LocationDialog is
        // opened, and onActivityResult resumes this same flow when it returns RESULT_OK.
        if ("0".equals(Settings.Secure.getString(HomeActivity.this.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION)) && LocationMgr.getInstance().isGpsServicesAvailable() && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            // With video enabled for citizen issues the user picks: result 1 records video, 2
            // takes a photo, and any other result starts nothing.
            if (UMApp.getApp().getPrefs().isVideo_for_citizen_issue()) {
                SelectIssueTypeDialog alert = new SelectIssueTypeDialog(HomeActivity.this);
                alert.setDialogListener(new SelectIssueTypeDialog.IDialogResultListener() {
                    @Override
                    public void onResult(final int result) {
                        switch (result) {
                            case 1:
                                isVideoCaptureClicked = true;
                                CallCameraActivity();
                                break;
                            case 2:
                                isVideoCaptureClicked = false;
                                CallCameraActivity();
                                break;
                        }
                    }
                });
                alert.show();
            } else {
                CallCameraActivity();
            }
        } else {
            // LocationDialog's RESULT_OK comes back as RC_BTNCAPTURECLICKED, and onActivityResult
            // runs the capture choice again.
            Intent intent = new Intent(HomeActivity.this, LocationDialog.class);
            startActivityForResult(intent, RC_BTNCAPTURECLICKED);
        }
    }

    /**
     * Opens photo or video capture with request code RC_CAPTURE. When isLocationValid is false it
     * instead shows a progress dialog and leaves isCaptureClicked set, and the next
     * onLocationChanged dismisses the dialog and calls this again.
     */
    void CallCameraActivity() {
        if (!isLocationValid()) {
            isCaptureClicked = true;
            pdCurrentLocation = new ProgressDialog(this);
            pdCurrentLocation.setCanceledOnTouchOutside(false);
            pdCurrentLocation.setMessage(getString(R.string.progress_dialog_current_location_message));
            pdCurrentLocation.show();
            return;
        }

        FlurryAgent.logEvent("Submit Issue - Camera Clicked");

        Intent intent;
        if (isVideoCaptureClicked) {
            intent = new Intent(HomeActivity.this, RecordVideoActivity.class);
        } else {
            intent = new Intent(HomeActivity.this, CamActivity.class);
        }
        startActivityForResult(intent, RC_CAPTURE);
    }

    // the current location is always treated as valid
    boolean isLocationValid() {
        return true;
    }


    /**
     * Second choice for the map center in updateIssues; while null, the default coordinates are
     * used.
     */
    private LatLng currentLocationLatLng = null;

    // nearby button click
    public void btnNearbyClicked(final View v) {
        // Offline the mode stays put. Otherwise list and map swap visibility and the timed
        // analytics events switch; the toggle itself starts no load.
        if (noInternet()) {
            return;
        }

        // Change map visibility
        mapVisible = !mapVisible;
        sendFlurryEvents();

        showFeed(!mapVisible);
        showMap(mapVisible);

        adjustNearbyButton();
    }

    /**
     * The button shows the mode it switches to: the list icon and news-feed label while the map is
     * up, and the nearby pair otherwise.
     */
    private void adjustNearbyButton() {
        ivNearby.setImageResource(mapVisible ? R.drawable.home_list : R.drawable.home_nearby);
        tvNearby.setText(mapVisible ? R.string.news_feed : R.string.nearby_requests);
    }

    private void sendFlurryEvents() {
        // Ends the timed event of the screen being left and starts the timed event of the screen
        // now shown, so it must run after mapVisible changes.
        if (mapVisible) {
            // endTimedEvent for home screen...
            FlurryAgent.endTimedEvent("Home Screen");
            // timed flurry event for map view
            FlurryAgent.logEvent("Map Screen", true);
        } else {
            // endTimedEvent for map screen...
            FlurryAgent.endTimedEvent("Map Screen");
            // timed flurry event for home view
            FlurryAgent.logEvent("Home Screen", true);


        }
    }

    private void showFeed(boolean visible) {
        issuesContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        lvIssues.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showMap(boolean visible) {
        mapContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The map arrives later through onMapReady, so map is null until then; users of map before
     * that must check it.
     */
    private void initMap() {
        if (map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Redraws the map from the local Issue table: clears it, reinstalls the info-window adapter
     * and click handler, adds one pin per issue to markerMap, then redraws the drawn polygon if
     * points remain.
     */
    private void updateMapMarkers() {
        if (map != null) {
            map.clear();

            map.setInfoWindowAdapter(new IssueContentAdapter(markerMap));
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (noInternet()) {
                        return;
                    }

                    // Opens the issue with its local and server ids; the RC_ISSUE_DETAIL return
                    // refreshes list and map.
                    Issue issue = markerMap.get(marker);
                    String serverId = issue.getIssueId();
                    Intent intent = new Intent(HomeActivity.this, IssueActivity.class);
                    intent.putExtra("extra.id", issue.getId());
                    intent.putExtra("extra.issue.id", serverId);
                    startActivityForResult(intent, RC_ISSUE_DETAIL);
                }
            });

            List<Issue> issues = new ArrayList<Issue>();

            try {
                issues = UMApp.getApp().getDbHelper().getAll(Issue.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // An issue whose marker cannot be added is skipped without a message.
            for (Issue issue : issues) {
                LatLng p = new LatLng(issue.getLatitude(), issue.getLongitude());
                try {
                    Marker marker = map.addMarker(new MarkerOptions().position(p).title(issue.getTitle()).icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_map_pin_everythingcivic)
                    ));

                    // add marker to map
                    markerMap.put(marker, issue);
                } catch (Exception exc) {
                }
            }

            // The drawn points are added again each time markers are redrawn, so the region
            // outline survives refreshes.
            if (latLngs != null && latLngs.size() > 0) {

                polygonOptions.strokeWidth(10.0f);
                polygonOptions.strokeColor(getResources().getColor(R.color.fab_orange));
                polygonOptions.addAll(latLngs);

                map.addPolygon(polygonOptions);
            }
        }
    }



    // for moving location -current location start point...
    private void moveCamera(Location loc) {
        LatLng s = new LatLng(loc.getLatitude(), loc.getLongitude());
        if (map != null) {
            // Only the first fix after the map exists moves the camera, to zoom 18; later fixes
            // leave the user's view alone.
            if (!isLocationSet) {
                isLocationSet = true;

                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(s, 18.0f);
                map.moveCamera(update);

            }
        }
    }

    // for events
    public void btnMyStuffClicked(final View v) {
        if (noInternet()) {
            return;
        }
        if (noLogged(R.string.please_login_to_my_stuff)) {
            return;
        }

        // to check role
        if (UMApp.getApp().getPrefs().getUserRole() >= 6) {
            /*logged in and civilian i.e above 5*/
            Intent intent = new Intent(HomeActivity.this, MyStuffActivity.class);
            startActivityForResult(intent, RC_ISSUE_DETAIL);
        } else {
            /*Else condition is for when when user of role is equal to 5 and below-Staff Persons Login */
            finish();
        }

    }

    // filter button click
    public void btnFilterClicked(final View v) {
        // Works as a toggle for the filter panel. An open left menu is closed first. An open
        // filter panel is then closed and, if the filter changed, saved and applied; otherwise the
        // filter panel opens.
        if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }

        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();

            UMApp app = UMApp.getApp();
            if (app.getSearchFilter().isChanged()) {
                try {
                    app.getDbHelper().createOrUpdate(app.getSearchFilter());
                } catch (SQLException e) {
                    LogTag.e(e.getMessage());
                }
                onFilterChanged();
                app.getSearchFilter().setChanged(false);
            }
        } else {
            slidingMenu.showSecondaryMenu();
        }
    }

    // for slide sort filter menu...
    private void onFilterChanged() {
        // Restarts paging and empties the adapter, then setRefreshing puts the list in its
        // refreshing state, which calls the refresh listener set in onCreate to run the load.
        resetPager();
        lNoIssues.setVisibility(View.GONE);
        lvIssues.setRefreshingLabel("Applying Filters...");
        lvIssues.setRefreshing();

        adapter.clear();
        updateFilterIcon();
    }

    /**
     * filt stays true only when the shared filter is default and no keyword, date, category or
     * zone filter is active. It is passed to the adapter, which decides the show-all link in
     * refreshIssues. True picks home_filter and false picks home_filter_default.
     */
    private void updateFilterIcon() {
        boolean filt = UMApp.getApp().getSearchFilter().isDefault();

        String keywordFilter = edSearch.getText().toString();
        if (keywordFilter.length() > 0) {
            filt = false;
        }

        if (dateFiltered) {
            filt = false;
        }

        if (catFiltered) {
            filt = false;
        }

        if (zoneFiltered) {
            filt = false;
        }

        if (adapter != null) {
            adapter.setDefault(filt);
        }

        int drawId = filt ? R.drawable.home_filter : R.drawable.home_filter_default;

        ibFilter.setImageResource(drawId);
    }

    /**
     * Paging state lives in Prefs: page 1 queried, no page received, and a page count of 0, which
     * keeps the endless-scroll callback idle until the count is set again.
     */
    private void resetPager() {
        Prefs pr = UMApp.getApp().getPrefs();
        pr.setLastQueriedPage(1);
        pr.setLastReceivedPage(0);
        pr.setPagesCount(0);
    }

    // slide menu
    public void btnMenuClicked(final View v) {
        // An open filter panel is closed first. showMenu then runs only while the sliding menu
        // view is shown; otherwise the content is shown.
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }
        if (!slidingMenu.isShown()) {
            slidingMenu.showContent();
        } else {
            slidingMenu.showMenu();
        }
    }

    /**
     * Wraps the activity content in a SlidingMenu whose close handler saves and applies a changed
     * filter. The filter panel is built first so its widgets exist for updateFilterIcon; a
     * database error there is rethrown as a RuntimeException.
     */
    private void initMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                UMApp app = UMApp.getApp();
                // Any menu closing also hides the keyboard opened by the keyword field.
                Hide_Keyboard(HomeActivity.this);
                if (app.getSearchFilter().isChanged()) {
                    try {
                        app.getDbHelper().createOrUpdate(app.getSearchFilter());
                    } catch (SQLException e) {
                        LogTag.e(e.getMessage());
                    }
                    onFilterChanged();
                    app.getSearchFilter().setChanged(false);
                }
            }
        });

        if (filter == null) {
            try {
                filter = getFilterView();
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
                throw new RuntimeException(e);
            }
        }


        if (menu == null) {
            menu = getMenuView();
        }

        // to check whether if role of user is greater than 5 or not
        if (UMApp.getApp().getPrefs().getUserRole() >= 6) {
            // Role 6 and above gets the left navigation menu and the right filter panel. Lower
            // roles get only the filter panel, with a back button in place of the menu button.
            slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
            ivMenu.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            slidingMenu.setSecondaryMenu(filter);
            slidingMenu.setMenu(menu);
        } else {
            slidingMenu.setMode(SlidingMenu.RIGHT);
            ivMenu.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);

            slidingMenu.setSecondaryMenu(filter);
        }

        updateFilterIcon();

        // Building the panel may leave the changed flag set; clearing it keeps the first menu
        // close from starting a reload.
        UMApp app = UMApp.getApp();
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }
    }


    public void btnBackClick(final View v) {

        finish();

    }

    // for select sort type click
    public void sortByClick(final View v) {
        // Checks exactly one sort box, sets the matching sortType (0 recent, 1 popular, 2
        // distance) and marks the filter changed. Distance is refused when isLocationServicesOk
        // finds no usable location, and that check also opens the no-location dialog.
        if (v.getId() == R.id.llRecent) {
            cbRecent.setChecked(true);
            cbPopular.setChecked(false);
            cbNearby.setChecked(false);
            UMApp.getApp().getSearchFilter().setSortType(0);
        } else if (v.getId() == R.id.llPopular) {
            cbPopular.setChecked(true);
            cbRecent.setChecked(false);
            cbNearby.setChecked(false);
            UMApp.getApp().getSearchFilter().setSortType(1);
        } else if (v.getId() == R.id.llNearby) {

            if (!isLocationServicesOk(false)) {
                return;
            }

            cbPopular.setChecked(false);
            cbRecent.setChecked(false);
            cbNearby.setChecked(true);
            UMApp.getApp().getSearchFilter().setSortType(2);
        }
        UMApp.getApp().getSearchFilter().setChanged(true);
    }

    // request type click from menu
    public void selectRequestType(final View v) {
        // The report flag decides which categories RequestTypeActivity lists; the returned label
        // is handled in onActivityResult.
        Intent intent = new Intent(HomeActivity.this, RequestTypeActivity.class);
        intent.putExtra(EXTRA_IS_REPORT, isReport);
        startActivityForResult(intent, RC_GET_REQUESTS);
    }

    // for select zone
    public void selectZone(final View v) {
        Intent intent = new Intent(HomeActivity.this, SelectZoneActivity.class);
        startActivityForResult(intent, RC_GET_ZONES);
    }

    /**
     * Opens a date picker on the start or end date. Any difference in year, month or day sets
     * dateFiltered, which stays set until resetFilterClick, and marks the filter changed. Picking
     * the same date leaves the flags as they were but still stores the date.
     */
    public void selectDate(final View v) {
        // date shown before picking, used to detect a change
        final Calendar calBefore = Calendar.getInstance();
        final SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        if (v.getId() == R.id.llStartDate) {
            calBefore.setTime(searchFilter.getDateStart());
        } else if (v.getId() == R.id.llEndDate) {
            calBefore.setTime(searchFilter.getDateEnd());
        }

        DatePickerDialog dlg = new DatePickerDialog(HomeActivity.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


                // DatePicker months are 0-based like Calendar.MONTH, so the fields compare
                // directly.
                if (calBefore.get(Calendar.YEAR) != year) {
                    dateFiltered = true;
                } else if (calBefore.get(Calendar.MONTH) != monthOfYear) {
                    dateFiltered = true;
                } else if (calBefore.get(Calendar.DATE) != dayOfMonth) {
                    dateFiltered = true;
                }

                // The new date keeps the current time of day; dateQueryFormat and
                // showDateDifference drop it later.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DATE, dayOfMonth);

                String dateStamp = dateFormat.format(c.getTime());
                if (v.getId() == R.id.llStartDate) {
                    searchFilter.setDateStart(c.getTime());
                    tfStartDate.setText(dateStamp);
                } else if (v.getId() == R.id.llEndDate) {
                    searchFilter.setDateEnd(c.getTime());
                    tfEndDate.setText(dateStamp);
                }
                if (dateFiltered)
                    UMApp.getApp().getSearchFilter().setChanged(true);

                showDateDifference();
            }
        }, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH), calBefore.get(Calendar.DATE));

        dlg.show();
    }


    /**
     * Sends a one-step report when the alert slider completes. It shows a blocking progress
     * dialog, builds the title from the category row with cat_id 8 and the subcategory row with
     * cat_id 30, and runs CreateIssueTask with the last location, those ids, and app and device
     * details. A failed lookup only leaves the title empty.
     */
    void onAlertSlide() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.setCancelable(false);
        pd.show();
        LatLng l = null;
        if (myLocation != null) {
            l = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        }

        String issueTitle = "";

        try {
            RequestType rt = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where().eq("cat_id", 8).queryForFirst();
            SubRequestType srt = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder().where().eq("cat_id", 30).queryForFirst();
            issueTitle = rt.getName() + " - " + srt.getName();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
        createIssueTask = new CreateIssueTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean completed, boolean canceled) {
                // The slider and the guard are reset first, so a new slide works whatever the
                // outcome.
                seekBarAlert.setProgress(0);
                isAlertRunning = false;
                SimpleResult result = createIssueTask.getResult();

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // Success shows a confirmation. 104 opens the message as a link. 404 and 406 show
                // the server message. Anything else, including a null result, shows a generic
                // error.
                if (result != null && result.isSuccess()) {
                    FlurryAgent.logEvent("Submit Issue - Issue Submitted");
                    AlertDialog alert = new AlertDialog(HomeActivity.this);
                    alert.setTitle(R.string.success);
                    alert.setMessage(R.string.women_issue_submitted);
                    alert.show();
                }
                else if (result != null && result.getError() != null && result.getError().getCode() == 104)
                {
                    String link = result.getError().getMessage();
                    if (!link.startsWith("http://") && !link.startsWith("https://"))
                        link = "http://" + link;
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browseIntent);
                } else if (result != null && result.getError() != null && result.getError().getCode() == 404) {
                    final AlertDialog dlg = new AlertDialog(HomeActivity.this);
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
                    AlertDialog alert = new AlertDialog(HomeActivity.this);
                    alert.setTitle(R.string.app_name);
                    alert.setMessage(result.getError().getMessage());
                    alert.setOkText(R.string.ok);
                    alert.show();
                } else {
                    AlertDialog alert = new AlertDialog(HomeActivity.this);
                    alert.setMessage(R.string.error_create_issue);
                    alert.show();
                }
            }
        }, l, 8, 30, null, "", UMApp.getAppVersion(HomeActivity.this) + "", Build.VERSION.RELEASE, UMApp.getDeviceName());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
           createIssueTask.execute(null, issueTitle, "");
        } else {
            createIssueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, issueTitle, "");
        }


    }


    /**
     * Saves the filter whether or not it changed, then restarts paging and refreshes. A database
     * error is rethrown as a RuntimeException.
     */
    public void filterDoneClick(final View v) {
        slidingMenu.showContent();
        UMApp app = UMApp.getApp();
        try {
            app.getDbHelper().createOrUpdate(app.getSearchFilter());
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }

        resetPager();
        lvIssues.setRefreshing();
        updateFilterIcon();
    }

    /**
     * Inflates the filter panel, binds the widget fields that updateIssues and the click handlers
     * use, and sets them from the shared SearchFilter. It also counts the categories,
     * subcategories, zones and wards available, which updateIssues needs to tell a partial
     * selection from a full one.
     */
    private View getFilterView() throws SQLException {
        View filter = getLayoutInflater().inflate(R.layout.filter, null);
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

        cbRecent = (CheckBox) filter.findViewById(R.id.cbRecent);
        cbPopular = (CheckBox) filter.findViewById(R.id.cbPopular);
        cbNearby = (CheckBox) filter.findViewById(R.id.cbSortNearby);

        cbCitizen = (CheckBox) filter.findViewById(R.id.cbCitizen);
        llShowCitizen = (LinearLayout) filter.findViewById(R.id.llShowCitizen);
        llShowCitizen.setVisibility(View.GONE);

        cbOpen = (CheckBox) filter.findViewById(R.id.cbOpen);
        cbClosed = (CheckBox) filter.findViewById(R.id.cbClosed);
        cbObsoleteNearby = (CheckBox) filter.findViewById(R.id.cbNearby);
        cbMine = (CheckBox) filter.findViewById(R.id.cbMine);
        cbFollowing = (CheckBox) filter.findViewById(R.id.cbFollowing);

        edSearch = (EditText) filter.findViewById(R.id.edSearch);

        llRecent = (ViewGroup) filter.findViewById(R.id.llRecent);

        tfRequestType = (TypefaceTextView) filter.findViewById(R.id.tfRequestType);
        tfZone = (TypefaceTextView) filter.findViewById(R.id.tfZone);

        // Logged-out users lose the narrow section, and mine and following are unchecked.
        if (!UMApp.getApp().getPrefs().isLogged()) {
            cbMine.setChecked(false);
            cbFollowing.setChecked(false);
            ViewGroup llNarrowResults = (ViewGroup) filter.findViewById(R.id.llNarrowResults);
            llNarrowResults.setVisibility(View.GONE);
        }

        final TypefaceTextView btnDone = (TypefaceTextView) filter.findViewById(R.id.btnDone);
        // The keyboard's search key hides the keyboard and clicks Done, so a keyword search goes
        // the same way as tapping Done.
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
                    btnDone.performClick();
                    handled = true;
                }
                return handled;
            }
        });


        // Only categories whose version range covers this version code are listed, and only for a
        // role found in their role list: the user's own role in report mode, 6 otherwise. The
        // pattern wraps the role in commas, so 6 matches ",2,6," but not ",16,".
        int versionCode = UMApp.getAppVersion(HomeActivity.this);
        List<RequestType> requestList;
        if (isReport) {
            requestList = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder()
                    .where().le("min_version_300", versionCode)
                    .and().ge("max_version_300", versionCode)
                    .and().like("user_role_str", "%," + UMApp.getApp().getPrefs().getUserRole() + ",%")
                    .query();
        } else {
            requestList = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder()
                    .where().le("min_version_300", versionCode)
                    .and().ge("max_version_300", versionCode)
                    .and().like("user_role_str", "%,6,%")
                    .query();
        }

        List<SubRequestType> subRequestList = new ArrayList<SubRequestType>();
        subRequestList.clear();
        for (int i = 0; i < requestList.size(); i++) {
            // Subcategories are collected for each listed parent under the same version rule;
            // their total becomes CountAllSubRequest.
            List<SubRequestType> subRequestTypes = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder()
                    .where().le("min_version_300", versionCode)
                    .and().ge("max_version_300", versionCode)
                    .and().eq("parent_cat_id", requestList.get(i).getCategoryId())
                    .query();
            subRequestList.addAll(subRequestTypes);
        }

        CountAllRequest = requestList.size();
        CountAllSubRequest = subRequestList.size();
        List<RequestType> reportRequests = searchFilter.getRequests();
        List<SubRequestType> reportSubrequests = searchFilter.getSubRequests();
        String filterRequestTypes = "";
        // No selection, or every category selected, shows the show-all label. Otherwise each
        // parent of a selected subcategory is named once, using its isSubCategoryFiltered flag:
        // subcategories under A, B and B give "A;B;", and the last ";" is cut.
        if (reportRequests.size() == 0 && reportSubrequests.size() == 0) {
            filterRequestTypes = getString(R.string.show_all_categories);
        } else if (searchFilter.getRequests().size() == requestList.size()) {
            filterRequestTypes = getString(R.string.show_all_categories);
        } else {
            filterRequestTypes = "";
            if (TextUtils.isEmpty(filterRequestTypes)) {
                for (SubRequestType subRequestType : reportSubrequests) {
                    RequestType requestType = null;
                    for (int i = 0; i < requestList.size(); i++) {
                        if (subRequestType.getCategoryId() == requestList.get(i).getCategoryId()) {
                            requestType = requestList.get(i);
                            break;
                        }
                    }
                    if (requestType != null) {
                        if (!requestType.isSubCategoryFiltered()) {
                            filterRequestTypes = filterRequestTypes + String.format("%s;", requestType.getName());
                            requestType.setSubCategoryFiltered(true);
                        }
                    }
                }
            }

            // Removes the trailing separator, so "A;B;" becomes "A;B".
            if (!TextUtils.isEmpty(filterRequestTypes)) {
                filterRequestTypes = filterRequestTypes.substring(0, filterRequestTypes.length() - 1);
            }
        }

        tfRequestType.setText(filterRequestTypes);

        List<Zone> zoneList = UMApp.getApp().getDbHelper().getAll(Zone.class);
        List<Ward> wardList = UMApp.getApp().getDbHelper().getAll(Ward.class);
        CountAllZone = zoneList.size();
        CountAllWard = wardList.size();

        List<Zone> reportZones = searchFilter.getZones();
        List<Ward> reportWards = searchFilter.getWards();
        String filterZoneTypes = "";
        // Zones get the same label rules, with wards matched to their zone by a case-insensitive
        // zone id.
        if (reportZones.size() == 0 && reportWards.size() == 0) {
            filterZoneTypes = getString(R.string.show_all_zones);
        } else if (searchFilter.getZones().size() == zoneList.size()) {
            filterZoneTypes = getString(R.string.show_all_zones);
        } else {
            filterZoneTypes = "";
            if (TextUtils.isEmpty(filterZoneTypes)) {
                for (Ward ward : reportWards) {
                    Zone zone = null;
                    for (int i = 0; i < zoneList.size(); i++) {
                        if (ward.getZoneId().equalsIgnoreCase(zoneList.get(i).getZoneId())) {
                            zone = zoneList.get(i);
                            break;
                        }
                    }
                    if (zone != null) {
                        if (!zone.isSubCategoryFiltered()) {
                            filterZoneTypes = filterZoneTypes + String.format("%s;", zone.getName());
                            zone.setSubCategoryFiltered(true);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(filterZoneTypes)) {
                filterZoneTypes = filterZoneTypes.substring(0, filterZoneTypes.length() - 1);
            }
        }
        tfZone.setText(filterZoneTypes);

        // sortType 0 checks recent, 1 checks popular, and any other value checks distance.
        if (searchFilter.getSortType() == 0) {
            cbRecent.setChecked(true);
            cbPopular.setChecked(false);
            cbNearby.setChecked(false);
        } else if (searchFilter.getSortType() == 1) {
            cbRecent.setChecked(false);
            cbPopular.setChecked(true);
            cbNearby.setChecked(false);
        } else {
            cbRecent.setChecked(false);
            cbPopular.setChecked(false);
            cbNearby.setChecked(true);
        }
        cbCitizen.setChecked(searchFilter.isShowCitizenIssue());
        cbOpen.setChecked(searchFilter.isStatusOpen());
        cbClosed.setChecked(searchFilter.isStatusClose());
        cbObsoleteNearby.setChecked(searchFilter.isNarrowNearby());
        // Mine and following show as checked only for a logged-in user.
        cbMine.setChecked(searchFilter.isNarrowMine() && UMApp.getApp().getPrefs().isLogged());
        cbFollowing.setChecked(searchFilter.isNarrowFollowing() && UMApp.getApp().getPrefs().isLogged());


        // Listeners are attached only after the boxes are set from the filter, so this first state
        // does not mark the filter changed.
        cbCitizen.setOnCheckedChangeListener(onFilterCheckersListener);
        cbOpen.setOnCheckedChangeListener(onFilterCheckersListener);
        cbClosed.setOnCheckedChangeListener(onFilterCheckersListener);
        cbObsoleteNearby.setOnCheckedChangeListener(onFilterCheckersListener);
        cbMine.setOnCheckedChangeListener(onFilterCheckersListener);
        cbFollowing.setOnCheckedChangeListener(onFilterCheckersListener);

        tfStartDate = (TypefaceTextView) filter.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) filter.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView) filter.findViewById(R.id.tfDateCount);

        // The dates are reset each time the panel is built, before their labels and the day count
        // are shown.
        searchFilter.resetDates();
        tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
        tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));

        showDateDifference();
        return filter;
    }

    /**
     * Restores the default filter, saves it, and rewrites every filter widget and label before
     * applying it. setChecked calls that flip a box run onFilterCheckersListener, so the changed
     * flag can be set again after it is cleared here.
     */
    public void resetFilterClick(final View v) {
        dateFiltered = false;
        catFiltered = false;
        zoneFiltered = false;
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        try {
            searchFilter.reset(this, isReport);
            UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
            UMApp.getApp().getSearchFilter().setChanged(false);
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }

        edSearch.setText("");
        cbCitizen.setChecked(searchFilter.isShowCitizenIssue());
        cbOpen.setChecked(searchFilter.isStatusOpen());
        cbClosed.setChecked(searchFilter.isStatusClose());
        cbObsoleteNearby.setChecked(searchFilter.isNarrowNearby());
        cbMine.setChecked(searchFilter.isNarrowMine());
        cbFollowing.setChecked(searchFilter.isNarrowFollowing());
        tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
        tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));

        showDateDifference();
        tfRequestType.setText(R.string.show_all_categories);

        if (searchFilter.getSortType() == 0) {
            cbRecent.setChecked(true);
            cbPopular.setChecked(false);
            cbNearby.setChecked(false);
        } else if (searchFilter.getSortType() == 1) {
            cbRecent.setChecked(false);
            cbPopular.setChecked(true);
            cbNearby.setChecked(false);
        } else {
            cbRecent.setChecked(false);
            cbPopular.setChecked(false);
            cbNearby.setChecked(true);
        }
        slidingMenu.showContent();
        onFilterChanged();
    }

    public void onApplyFilterClicked(final View v) {
        // Closing the panel triggers the SlidingMenu close handler, which saves and applies a
        // changed filter.
        slidingMenu.showContent();
    }

    public void settingsClick(final View v) {
        // The RC_SETTING return only redraws the list rows.
        startActivityForResult(new Intent(HomeActivity.this, SettingsActivity.class), RC_SETTING);
    }

    // - Left or Right Sliding menu
    @SuppressLint("NewApi")
    private View getMenuView() {
        // Builds the left menu: avatar, name, a profile row shown only when logged in, and an item
        // list picked by login state and role.
        View menu = getLayoutInflater().inflate(R.layout.main_menu, null);
        ListView lvMenu = (ListView) menu.findViewById(R.id.lvMenu);
        tfUsername = (TypefaceTextView) menu.findViewById(R.id.tfUsername);

        ivAvatar = (ImageView) menu.findViewById(R.id.ivAvatar);

        TypefaceTextView textAPIURL = (TypefaceTextView) menu.findViewById(R.id.textAPIURL);
        textAPIURL.setVisibility(View.GONE);

        final LinearLayout llProfile = (LinearLayout) menu.findViewById(R.id.llProfile);
        Prefs pr = UMApp.getApp().getPrefs();

        String userphoto = pr.getUserAvatar();
        // The avatar is downloaded off the main thread by DownloadImageTask; mReceiver later
        // reloads it through ImageCache when the profile changes.
        DownloadImageTask downloadImageTask = new DownloadImageTask();
        String icon = userphoto;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            downloadImageTask.execute(icon);
        }else{
            downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, icon);
        }


        String username = String.format("%s %s", pr.getUserFirstname(), pr.getUserLastname());
        tfUsername.setText(username);

        int visibility = pr.isLogged() ? View.VISIBLE : View.GONE;
        llProfile.setVisibility(visibility);

        // Logged out gives MenuNotLoggedItems, role 6 and above gives MenuItemsCivilian, and other
        // logged-in roles give MenuItems. The positions below are indexes into whichever array is
        // shown.
        MenuAdapter menuAdapter = pr.isLogged() ? UMApp.getApp().getPrefs().getUserRole() >= 6 ? new MenuAdapter(this, getResources().getStringArray(R.array.MenuItemsCivilian)) : new MenuAdapter(this, getResources().getStringArray(R.array.MenuItems)) : new MenuAdapter(this, getResources().getStringArray(R.array.MenuNotLoggedItems));

        lvMenu.setAdapter(menuAdapter);


        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                slidingMenu.showContent();

                // Position 0 opens feedback after the internet and login checks, 1 to 5 open fixed
                // web pages, 6 logs out, and 7 logs out only when online.
                switch (position) {
                    case -1:
                        if (noInternet()) {
                            return;
                        }
                        goLogin();
                        break;

                    case 0:
                        if (noInternet()) {
                            return;
                        }

                        if (noLogged(R.string.please_login_to_feedback)) {
                            return;
                        }

                        Intent intent = new Intent(HomeActivity.this, FeedbackActivity.class);
                        startActivity(intent);
                        break;

                    case 1:
                        Intent intent2 = new Intent(HomeActivity.this, WebviewLoadURlActivity.class);
                        intent2.putExtra(WebviewLoadURlActivity.EXTRA_URL, WebService.FAQ_URL);
                        intent2.putExtra(WebviewLoadURlActivity.EXTRA_TITLE, R.string.frequently_asked_questions);
                        startActivity(intent2);
                        break;

                    case 2:
                        Intent intent3 = new Intent(HomeActivity.this, WebviewLoadURlActivity.class);
                        intent3.putExtra(WebviewLoadURlActivity.EXTRA_URL, WebService.DISCLAIMER_URL);
                        intent3.putExtra(WebviewLoadURlActivity.EXTRA_TITLE, R.string.terms_of_use);
                        startActivity(intent3);
                        break;

                    case 3:
                        Intent intent4 = new Intent(HomeActivity.this, WebviewLoadURlActivity.class);
                        intent4.putExtra(WebviewLoadURlActivity.EXTRA_URL, WebService.POLICY_URL);
                        intent4.putExtra(WebviewLoadURlActivity.EXTRA_TITLE, R.string.privacy_policy);
                        startActivity(intent4);
                        break;

                    case 4:
                        Intent intent5 = new Intent(HomeActivity.this, WebviewLoadURlActivity.class);
                        intent5.putExtra(WebviewLoadURlActivity.EXTRA_URL, WebService.ABOUT_URL);
                        intent5.putExtra(WebviewLoadURlActivity.EXTRA_TITLE, R.string.about_us);
                        startActivity(intent5);
                        break;

                    case 5:
                        Intent intent6 = new Intent(HomeActivity.this, WebviewLoadURlActivity.class);
                        intent6.putExtra(WebviewLoadURlActivity.EXTRA_URL, WebService.WHAT_IS_311_URL);
                        intent6.putExtra(WebviewLoadURlActivity.EXTRA_TITLE, R.string.what_is_311_);
                        startActivity(intent6);
                        break;

                    case 6:
                        logout();
                        break;

                    case 7:
                        if (noInternet()) {
                            return;
                        }
                        logout();
                        if (UMApp.getApp().getPrefs().isSocialLogged()) {
                            break;
                        }

                }
            }
        });
        return menu;
    }

    // on logout
    @SuppressLint("NewApi")
    public void logout() {
        // Shows a blocking dialog and runs LogoutTask. Only a run that was not canceled clears the
        // logged flag, resets the app values and returns to StartActivity. The menu and the 302
        // error dialogs call it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        FlurryAgent.logEvent("Logout");

        final LogoutTask task = new LogoutTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(final boolean completed, final boolean canceled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // Login state is cleared and StartActivity opened only when the task reports a
                // false canceled flag.
                if (!canceled) {
                    Prefs pr = UMApp.getApp().getPrefs();
                    pr.setLogged(false);
                    UMApp.resetvalues();
                    Intent intent = new Intent(HomeActivity.this, StartActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            task.execute();
        }else{
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }


    /**
     * Downloads and decodes the image at the first URL argument. A bad URL or an I/O error is
     * logged and gives null.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {

            String urlDisplay = urls[0];
            Bitmap avatar = null;
            try {
                InputStream in = new URL(urlDisplay).openStream();
                try {
                    avatar = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
                LogTag.e(e.getMessage());
            } catch (IOException e) {
                LogTag.e(e.getMessage());
            }

            return avatar;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null bitmap leaves the current avatar in place.
            if (result != null) {
                ivAvatar.setImageBitmap(result);
            }
        }
    }


    // on result from all activites....
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A RESULT_OK from LocationDialog runs the same capture choice as btnCaptureClicked; a
        // cancel stops here.
        if (requestCode == RC_BTNCAPTURECLICKED && resultCode == RESULT_OK) {
            if (UMApp.getApp().getPrefs().isVideo_for_citizen_issue()) {
                final SelectIssueTypeDialog alert = new SelectIssueTypeDialog(HomeActivity.this);
                alert.setDialogListener(new SelectIssueTypeDialog.IDialogResultListener() {
                    @Override
                    public void onResult(final int result) {
                        switch (result) {
                            case 1:
                                isVideoCaptureClicked = true;
                                CallCameraActivity();
                                break;
                            case 2:
                                isVideoCaptureClicked = false;
                                CallCameraActivity();
                                break;
                        }
                    }
                });
                alert.show();
            } else {
                CallCameraActivity();
            }
        } else if (requestCode == RC_BTNCAPTURECLICKED && resultCode == RESULT_CANCELED) {
            return;
        }

        // Coming back from an issue or from My Stuff redraws from the database, with no network
        // load.
        if (requestCode == RC_ISSUE_DETAIL) {
            // going out of issue
            // refresh
            refreshIssues();
            return;
        }


        // After a capture the screen goes back to list mode and the map's timed event ends.
        if (requestCode == RC_CAPTURE) {
            mapVisible = false;
            sendFlurryEvents();
            showMap(mapVisible);
            showFeed(true);
            adjustNearbyButton();
            return;
        }

        if (requestCode == RC_GET_COMMENTS) {
            adapter.notifyDataSetChanged();
        }

        if (requestCode == RC_SETTING) {
            adapter.notifyDataSetChanged();
        }

        // Only the category and zone pickers return data; other results without data stop here.
        if (data == null) {
            return;
        }

        // These branches match on resultCode. A result code of RC_GET_REQUESTS or RC_GET_ZONES
        // sets the returned extra_request label and reloads that selection from the database into
        // the filter.
        if (resultCode == RC_GET_REQUESTS) {

            String request = data.getExtras().getString("extra_request");
            tfRequestType.setText(request);
            UMApp.getApp().getSearchFilter().loadRequests(this, isReport);
            UMApp.getApp().getSearchFilter().loadSubRequests(this, isReport);
        }

        if (resultCode == RC_GET_ZONES) {


            String request = data.getExtras().getString("extra_request");
            tfZone.setText(request);

            UMApp.getApp().getSearchFilter().loadZones();
            UMApp.getApp().getSearchFilter().loadWards();

        }

    }

    /**
     * Shows the map container hidden by onPause, starts the timed event for the visible screen,
     * and resumes location updates when the client is already connected (onConnected covers the
     * first connection). It also clears saved draft text and rechecks location for distance sort.
     */
    @Override
    protected void onResume() {
        super.onResume();


        if (mapVisible) {
            mapContainer.setVisibility(View.VISIBLE);
            showMap(mapVisible);

            // timed event for map screen...
            FlurryAgent.logEvent("Map Screen", true);
        } else {
            // timed event for home screen...
            FlurryAgent.logEvent("Home Screen", true);
        }

        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }

        resetSavedTitle();
        checkLocationForSort();
        adjustNearbyButton();
        // On the first resume with a network: an empty local table loads page 1 with the inline
        // progress bar, and a non-empty one shows cached rows while a pull-to-refresh load runs.
        // Offline nothing is fetched.
        if (!updated) {
            updated = true;

            try {
                List<Issue> issues = UMApp.getApp().getDbHelper().getAll(Issue.class);

                if (EnvironmentUtils.isNetworkConnected()) {
                    if (issues.size() == 0) {
                        resetPager();
                        lNoIssues.setVisibility(View.GONE);
                        issuesProgressBar.setVisibility(View.VISIBLE);
                        updateIssues();
                    } else lvIssues.setRefreshing();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The saved draft title and description are cleared each time the screen resumes.
     */
    private void resetSavedTitle() {
        Prefs pr = UMApp.getApp().getPrefs();
        pr.setSavedDescription("");
        pr.setSavedTitle("");
    }

    /**
     * Only for distance sort. Without a usable location the no-location dialog opens, offering a
     * fall back to recent sort; otherwise any dialog still open from earlier is closed.
     */
    private void checkLocationForSort() {
        if (!cbNearby.isChecked()) {
            return;
        }

        if (!isLocationServicesOk(true)) {
            return;
        }

        if (noLocationDlg != null && noLocationDlg.isShowing()) {
            noLocationDlg.dismiss();
        }
    }

    /**
     * The result is true exactly when network location is available. Without it, the dialog text
     * depends on GPS: no usable GPS shows msg_no_location, usable GPS shows turnon_net, and false
     * is returned.
     */
    private boolean isLocationServicesOk(final boolean setResent) {
        LocationMgr locationMgr = LocationMgr.getInstance();
        boolean gps = locationMgr.isGpsPresent() && locationMgr.isGpsServicesAvailable();
        boolean net = locationMgr.isNetworkServicesAvailable();

        // no gps hardware but network location is available
        if (!locationMgr.isGpsPresent() && net) {
            return true;
        }

        if (!net) {
            if (!gps) {
                showNoLocationDlg(R.string.msg_no_location, setResent);
            } else {
                showNoLocationDlg(R.string.turnon_net, setResent);
            }
            return false;
        }
        return true;
    }

    /**
     * Replaces any no-location dialog already open. OK opens the location settings with RC_GPS.
     * Don't allow, when setResent is true, switches sorting to recent and reloads.
     */
    private void showNoLocationDlg(final int message, final boolean setResent) {
        if (noLocationDlg != null && noLocationDlg.isShowing()) {
            noLocationDlg.dismiss();
        }
        noLocationDlg = new YesNoDialog(this);
        noLocationDlg.setTitle(R.string.title_no_location);
        noLocationDlg.setMessage(message);
        noLocationDlg.setLeftText(R.string.dont_allow);
        noLocationDlg.setRightText(R.string.ok);
        noLocationDlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noLocationDlg.dismiss();
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), RC_GPS);
            }
        });
        noLocationDlg.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noLocationDlg.dismiss();
                if (setResent) {
                    sortByClick(llRecent);
                    lvIssues.setRefreshing();
                }
            }
        });
        noLocationDlg.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();


        if (mapVisible) {
            // endTimedEvent for map screen...
            mapContainer.setVisibility(View.GONE);
            FlurryAgent.endTimedEvent("Map Screen");
        } else {
            // endTimedEvent for home screen...
            FlurryAgent.endTimedEvent("Home Screen");
        }
    }

    /**
     * Stores the map and turns on the my-location layer without its button, draws the cached
     * issues and centers on a fix that came earlier. Map touches show the action bar and schedule
     * its fade-out. The drawing handler is installed here because it reads map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        if (map != null) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);

            updateMapMarkers();

            if (myLocation != null) {
                moveCamera(myLocation);
            }

        }


         /* Sends a notification to listeners when the map gets touched.*/
        ((MapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                .setListener(new MapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        // Only a hidden bar reacts, so touches while it is visible start no extra
                        // fade timer.
                        if (llMapActionContainer.getVisibility() == View.GONE) {
                            llMapActionContainer.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).playOn(llMapActionContainer);
                            setFadeOutAfterSomeTime();
                        }
                    }
                });

        initDrawingPanel();
    }

    // edit profile...
    public void editProfileClicked(final View v) {
        if (noInternet()) {
            return;
        }

        Intent intent = new Intent(HomeActivity.this, EditProfileActivity.class);
        startActivity(intent);
    }

    // for stop progress animation....
    private void setListUpdated() {
        // A pull while offline ends here: the spinner is stopped after 100 ms with nothing loaded.
        Handler handler = new Handler();
        // keep listview in refreshing state for a short while
        int delayTime = 100;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                lvIssues.onRefreshComplete();
            }
        }, delayTime);
    }

    /**
     * Keeps one of standard, satellite and hybrid checked and applies the matching map type. Any
     * other id applies the normal type and leaves the checks unchanged.
     */
    public void mapTypeClick(View v) {
        int mapType = GoogleMap.MAP_TYPE_NORMAL;
        switch (v.getId()) {
            case R.id.tvStandard:
                tvStandard.setChecked(true);
                tvHybrid.setChecked(false);
                tvSatellite.setChecked(false);
                mapType = GoogleMap.MAP_TYPE_NORMAL;
                break;
            case R.id.tvSatellite:

                tvStandard.setChecked(false);
                tvHybrid.setChecked(false);
                tvSatellite.setChecked(true);
                mapType = GoogleMap.MAP_TYPE_SATELLITE;
                break;
            case R.id.tvHybrid:

                tvStandard.setChecked(false);
                tvHybrid.setChecked(true);
                tvSatellite.setChecked(false);
                mapType = GoogleMap.MAP_TYPE_HYBRID;
                break;
        }

        if (map != null) {
            map.setMapType(mapType);
        }
    }

    /**
     * Runs the filter panel's reset after hiding the empty view.
     */
    public void showAllIssuesClick(View view) {
        lNoIssues.setVisibility(View.GONE);
        resetFilterClick(view);
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) slidingMenu.showContent();
        else if (ivBack.getVisibility() == View.VISIBLE) {
            startActivity(new Intent(HomeActivity.this, FieldAppHomeScreenActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Row taps toggle the box, and onFilterCheckersListener records the change in the filter.
     */
    public void showCitizenClick(View view) {
        cbCitizen.setChecked(!cbCitizen.isChecked());
    }

    public void statusOpenClick(View view) {
        cbOpen.setChecked(!cbOpen.isChecked());
    }

    public void statusClosedClick(View view) {
        cbClosed.setChecked(!cbClosed.isChecked());
    }

    public void narrowMineClick(View view) {
        cbMine.setChecked(!cbMine.isChecked());
    }

    public void narrowFollowingClick(View view) {
        cbFollowing.setChecked(!cbFollowing.isChecked());
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    private boolean noLogged(int resId) {
        return CheckupUtils.noLogged(this, resId);
    }

    public void goLogin() {
        CheckupUtils.goLogin(this);
    }


    // to hide keyboard
    public void Hide_Keyboard(Activity activity) {
        // Any exception, such as a null current focus when nothing has focus, is swallowed, so the
        // call then does nothing.
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // first try to resolve property if we can, if not -- show error dialog
        if (connectionResult.hasResolution()) {
            try {

                // The resolution result comes back under request code 9000, which onActivityResult
                // does not act on.
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    // shows resolvable error code
    private void showErrorDialog(int errorCode) {
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
        // getErrorDialog returns null for codes it has no dialog for, and then nothing is shown.
        if (errorDialog != null) {
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.setDialog(errorDialog);
            fragment.show(getSupportFragmentManager(), "Smartcity-311");
        }
    }

    @Override
    protected void onStart() {
        // The location client is connected only while the activity is started; onConnected then
        // starts updates.
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            myLocation = location;


            if (isCaptureClicked && isLocationValid()) {
                isCaptureClicked = false;
                if (pdCurrentLocation != null && pdCurrentLocation.isShowing()) {
                    pdCurrentLocation.dismiss();
                }
                CallCameraActivity();
            }

            moveCamera(myLocation);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
            // so to get the milliseconds for the time and date...
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(location.getTime());
            textLocationDetail.setText("Accuracy " + location.getAccuracy() + " Time " + sdf.format(calendar.getTime()) + " Provider " + location.getProvider());
        }
    }

    protected void stopLocationUpdates() {
        // Removal is attempted only while the client is connected.
        if (mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
    }

    /**
     * Both dates are formatted and parsed back as yyyy-MM-dd to drop the time of day, so the
     * difference is in whole days and the label counts both ends. Two days apart is 172,800,000
     * ms, 2 days, "Days: 3"; equal dates give "Days: 1". Math.round absorbs 23- or 25-hour days.
     */
    private void showDateDifference() {
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

        try {
            Date first = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateStart()));
            Date second = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateEnd()));
            long diff = 0;
            if (second.compareTo(first) > 0) {
                diff = second.getTime() - first.getTime();// in millisecond
            } else {
                diff = first.getTime() - second.getTime();// in millisecond
            }

            long days = Math.round((double) diff / (24 * 60 * 60 * 1000));// in days

            System.out.print(days + " days, ");

            tfDateCount.setText("Days: " + (days + 1));
        } catch (ParseException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // draws a region on the map and searches for issues inside it
    public void initDrawingPanel() {
        // Each drag event turns the touch point into a map position and appends it to latLngs. On
        // ACTION_UP the points become an orange polygon, the overlay hides, and the search region
        // is worked out: its center from the points' bounds, and its radius as the largest
        // distance in metres from that center to the overlay's four extreme points.
        drawingpanel.setOnDragListener(new DrawingPanel.OnDragListener() {
            @Override
            public void onDragEvent(MotionEvent motionEvent) {
                float x = motionEvent.getX(); // current x axis
                float y = motionEvent.getY(); // current y axis

                // Rounds the float coordinates to whole pixels for Point.
                int screenx = Integer.parseInt(String.valueOf(Math.round(x)));
                int screeny = Integer.parseInt(String.valueOf(Math.round(y)));

                projection = map.getProjection();

                LatLng lt = null;

                // current x axis,y axis point to convert into latlng position
                Point pt = new Point(screenx, screeny);

                //generate latlng from pt
                lt = map.getProjection().fromScreenLocation(pt);

                //because latLngs is not Globally initialized
                if (latLngs == null) {
                    latLngs = new ArrayList<LatLng>();
                }
                // add current latlng to all latlng array
                latLngs.add(lt);

                // called when the user stops drawing
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    // Clearing drops the markers too; they come back when the region load
                    // completes.
                    map.clear(); // to clear previous and current position pointers on map

                    //For drawing polygon area with only latlng values...
                    polygonOptions.strokeWidth(10.0f);
                    polygonOptions.strokeColor(getResources().getColor(R.color.fab_orange));
                    polygonOptions.addAll(latLngs);
                    map.addPolygon(polygonOptions);

                    drawingpanel.setVisibility(View.GONE); // hide the drawing overlay once drawing is done

                    // for getting center point of polygon area drawn
                    centerLatLng = getPolygonCenterPoint(latLngs);

                    // extreme points of the drawing, converted to latlng to measure the distance from the center
                    LatLng LatLngXmin = projection.fromScreenLocation(drawingpanel.getPointXMin());
                    LatLng LatLngxMax = projection.fromScreenLocation(drawingpanel.getPointxMax());
                    LatLng LatLngYmin = projection.fromScreenLocation(drawingpanel.getPointYmin());
                    LatLng LatLngYmax = projection.fromScreenLocation(drawingpanel.getPointYmax());


                    // An extreme point with x or y equal to 0 is skipped. Example: distances 800,
                    // 1200, 950 and 1100 m give a radius of 1200. A skipped point leaves
                    // maxDistanceFromCenter as it was.
                    if (drawingpanel.getPointXMin().x != 0 && drawingpanel.getPointXMin().y != 0) {
                        maxDistanceFromCenter = distance(centerLatLng.latitude, centerLatLng.longitude, LatLngXmin.latitude, LatLngXmin.longitude);
                    }

                    double distance1 = 0.0d;

                    if (drawingpanel.getPointxMax().x != 0 && drawingpanel.getPointxMax().y != 0) {
                        distance1 = distance(centerLatLng.latitude, centerLatLng.longitude, LatLngxMax.latitude, LatLngxMax.longitude);
                    }
                    // keep the largest distance
                    if (distance1 > maxDistanceFromCenter) {
                        maxDistanceFromCenter = distance1;
                    }

                    if (drawingpanel.getPointYmin().x != 0 && drawingpanel.getPointYmin().y != 0) {
                        distance1 = distance(centerLatLng.latitude, centerLatLng.longitude, LatLngYmin.latitude, LatLngYmin.longitude);
                    }
                    // keep the largest distance
                    if (distance1 > maxDistanceFromCenter) {
                        maxDistanceFromCenter = distance1;
                    }


                    if (drawingpanel.getPointYmax().x != 0 && drawingpanel.getPointYmax().y != 0) {
                        distance1 = distance(centerLatLng.latitude, centerLatLng.longitude, LatLngYmax.latitude, LatLngYmax.longitude);
                    }

                    if (distance1 > maxDistanceFromCenter) {
                        maxDistanceFromCenter = distance1;
                    }


                    drawingpanel.clear(); // reset all points of the drawing panel

                    adapter.notifyDataSetChanged(); // to notify adapter

                    // A pending or running load is canceled so this region search replaces it.
                    if (task != null && (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING)) {
                        task.cancel(true); // to cancel previous call to network service
                    }

                    resetPager();
                    updateIssues();// request issues inside the drawn region


                }
            }
        });
    }

    // builds bounds from the polygon points and returns their center
    private LatLng getPolygonCenterPoint(ArrayList<LatLng> polygonPointsList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++) {
            builder.include(polygonPointsList.get(i));
        }
        // As a side effect the bounds go into the bounds field, which the next map-mode
        // updateIssues sends with the request.
        bounds = builder.build();

        latLng = bounds.getCenter();
        return latLng;
    }

    //method for distance calculation
    private double distance(double lat1, double lng1, double lat2, double lng2) {
        // Returns the distance in metres from Location.distanceTo; the provider names do not
        // change the result.
        Location location1 = new Location("locationA");
        location1.setLatitude(lat1);
        location1.setLongitude(lng1);
        Location location2 = new Location("locationA");
        location2.setLatitude(lat2);
        location2.setLongitude(lng2);
        return location1.distanceTo(location2);
    }


    /**
     * After 10,000 ms the action bar fades out and is set GONE when the animation ends, so the
     * next map touch can show it again.
     */
    private void setFadeOutAfterSomeTime() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        llMapActionContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(llMapActionContainer);
            }
        }, 10000);
    }


    // shows the drawing overlay on the map
    public void onDrawOnMapClick(View view) {
        // Starts a new drawing: old points, markers and polygon are cleared, the action bar is
        // hidden, and a fresh PolygonOptions is made for initDrawingPanel to fill.
        if (latLngs != null) {
            latLngs.clear();
        }
        map.clear();
        llMapActionContainer.setVisibility(View.GONE);
        drawingpanel.setVisibility(View.VISIBLE);
        drawingpanel.clear();
        polygonOptions = new PolygonOptions();
    }

    /**
     * Searches the visible map area instead of a drawn region. The center is the visible bounds'
     * center, the radius is the distance to the far-right corner, which is half the diagonal, and
     * the bounds go with the request. A view 2 km wide and 1.5 km tall gives a radius near 1.25
     * km.
     */
    public void onRedoSearchClick(View view) {
        if (latLngs != null) {
            latLngs.clear();
        }
        map.clear();
        drawingpanel.clear();
        adapter.notifyDataSetChanged();

        VisibleRegion virtualRegion = map.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = virtualRegion.latLngBounds;

        centerLatLng = latLngBounds.getCenter();
        double distance1 = distance(latLngBounds.getCenter().latitude, latLngBounds.getCenter().longitude, virtualRegion.farRight.latitude, virtualRegion.farRight.longitude);
        maxDistanceFromCenter = distance1;
        bounds = latLngBounds;

        if (task != null && (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING)) {
            task.cancel(true); // to cancel previous call to network service
        }

        resetPager();
        updateIssues();
    }

}
