/*
 * Shows lease inspection reports as a pull-to-refresh expandable list grouped under date or zone
 * headers, or as a Google map drawn either as a heat map or as pins. A right-hand SlidingMenu
 * drawer edits the app-wide SearchFilter (dates, zones and wards, search text, commented), saves
 * it through the database helper and starts a reload. updateIssues builds an UpdateLeaseReportTask
 * from the filter, the intent extras and the sort type stored in Prefs. Each successful page is
 * appended to listIssues, and a RefreshIssueListTask then regroups a snapshot of it off the main
 * thread into listIssueCatName and mapIssueList for the adapter and the map. Paging state is kept
 * in Prefs, and resetPager clears it together with the lists before any fresh query. Chips above
 * the list show the active user, lease, zone and date filters, and each chip can be cleared on its
 * own.
 */
package com.fendevel.smartcity311.fieldapp.leaseinspection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.WrapperExpandableListAdapter;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.adapter.LeaseReportContentAdapter;
import com.fendevel.smartcity311.fieldapp.adapter.ViewLeaseReportAdapter;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerLeaseReport;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateLeaseReportTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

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

/**
 * View Lease  Reports (List, Map, Commented, Bookmark)
 */
public class ViewLeaseReportsActivity extends RoboFragmentActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback {

    public final String EXTRA_TYPE = "extra.type";

    /**
     * Request code handed to Google Play services error dialogs and resolution activities.
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "log_tag";

    /**
     * Request code for the report detail screen; its result carries an "action" extra, either
     * "deleted" or "onDataChange", which onActivityResult applies to the local list.
     */
    public static final int RC_INNER_DETIALS = 88;
    /**
     * A result with this request code only regroups the current list, and onActivityResult returns
     * right after it.
     */
    public static final int RC_ISSUE_DETAIL = 30;
    /**
     * Shared "dd MMMM yyyy" formatter that turns report timestamps into group and sub-header keys
     * such as "05 March 2021". Its monitor also serves as the lock that keeps resetPager, the
     * background regroup and its UI hand-off from touching the lists at the same time.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
    public static final int RC_GET_COMMENTS = 10;
    /**
     * onActivityResult compares this value with the result code, not the request code, so the zone
     * picker has to finish with 60 as its result code for its pick to be applied.
     */
    public final static int RC_GET_ZONES = 60;
    /**
     * When a result arrives for this request code, the adapter is only told that its data changed.
     */
    public static final int RC_SETTING = 50;
    public static final int RC_GPS = 40;

    /**
     * Views marked with InjectView are bound by RoboGuice after setContentView, so they can be
     * used in onCreate.
     */
    @InjectView(R.id.mapContainer)
    private FrameLayout mapContainer;
    @InjectView(R.id.ibFilter)
    private ImageButton ibFilter;
    @InjectView(R.id.ivBack)
    private ImageButton ivBack;

    /**
     * The drawer views from here to the date labels are looked up in getFilterView, which initMenu
     * calls near the end of onCreate. They stay null before that call, and updateFilterIcon
     * dereferences several of them.
     */
    private CheckBox cbCommented;
    private CheckBox cbLeaseUsernamePreference;

    @InjectView(R.id.llUserIssueSort)
    private LinearLayout llUserIssueSort;
    @InjectView(R.id.llLeaseIssueSort)
    private LinearLayout llLeaseIssueSort;
    @InjectView(R.id.llZoneIssueSort)
    private LinearLayout llZoneIssueSort;
    @InjectView(R.id.llDateIssueSort)
    private LinearLayout llDateIssueSort;
    private LinearLayout llCommented;
    private LinearLayout llLeaseUsernamePreference;
    private LinearLayout llSettings;
    private EditText edSearch;
    private TypefaceTextView tfStartDate;
    private TypefaceTextView tfEndDate;
    private TypefaceTextView tfDateCount;
    private TypefaceTextView tfZone;
    /**
     * Fixed range passed in by the caller. When both dates are set they replace the SearchFilter
     * dates in every query, and InitControls hides the filter button.
     */
    private Date dateStart;
    private Date dateEnd;

    /**
     * Display format for the drawer labels, for example "Mar 05, 2021".
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    /**
     * Query format sent to the server, for example "2021-03-05". showDateDifference also uses it
     * to drop the time of day.
     */
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Inflated drawer view. initMenu builds it once and reuses it afterwards.
     */
    private View filter;
    private SlidingMenu slidingMenu;

    /**
     * False until the first onResume, which uses it to run the initial load only once. While it is
     * still false, RefreshIssueListTask clears all paging state before it regroups.
     */
    private boolean updated = false;
    /**
     * Totals of zones and wards in the local database, set in getFilterView. If updateIssues
     * collects exactly this many selected ids, it treats the selection as "all": with 5 zones and
     * 20 wards, 25 selected ids send no zone parameter.
     */
    private int CountAllZone = 0;
    private int CountAllWard = 0;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.issuesProgressBar)
    private ProgressBar issuesProgressBar;
    @InjectView(R.id.elvIssues)
    private PullToRefreshExpandableListView elvIssues;

    /**
     * The most recent page fetch. Every path that starts a new fetch cancels a running one first,
     * and the completion listener reads this field for errors and results.
     */
    private UpdateLeaseReportTask task;

    @InjectView(R.id.issuesContainer)
    private FrameLayout issuesContainer;
    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;
    /**
     * Null until onMapReady runs. Every method that draws on the map checks for null first.
     */
    private GoogleMap map;
    private LatLng currentLocationLatLng;

    @InjectView(R.id.btnMapList)
    private ImageView btnMapList;
    @InjectView(R.id.btnCurrentLocation)
    private ImageView btnCurrentLocation;
    @InjectView(R.id.btnHeatMap)
    private ImageView btnHeatMap;
    @InjectView(R.id.btnPinMap)
    private ImageView btnPinMap;

    /**
     * Links each pin to its report for the info window adapter and the info window click. Pin mode
     * in updateMapMarkers rebuilds it, and btnShowMap recentres the map when it is empty.
     */
    private HashMap<Marker, InnerLeaseReport> markerMap = new HashMap<Marker, InnerLeaseReport>();


    /**
     * Progress dialog for a fetch. updateIssues creates it only while the map is visible.
     */
    private ProgressDialog pd;

    /**
     * Report type from the intent, sent as the query type. This class checks it against "mine",
     * "commented" and "bookmarked" to pick analytics labels, whether the commented row is shown
     * and whether the adapter runs in its my-report mode.
     */
    private String type = "";
    private String title = "";
    /**
     * Number of selected wards. getFilterView adds to it and the zone picker result overwrites it.
     * It chooses between the single "zone-ward" label and the count label.
     */
    private int countSelectedWards = 0;

    /**
     * Read from the intent and passed to the SearchFilter loaders and to reset.
     */
    private boolean isReport = false;

    @InjectView(R.id.llIssueSorting)
    private LinearLayout llIssueSorting;
    @InjectView(R.id.tvDate)
    private TextView tvDate;
    @InjectView(R.id.tvZoneName)
    private TextView tvZoneName;
    @InjectView(R.id.tvUserName)
    private TextView tvUserName;
    @InjectView(R.id.tvLeaseNo)
    private TextView tvLeaseNo;

    /**
     * When map is shown current location button is visible.
     */
    private boolean mapVisible = false;

    /**
     * If enabled, HeatMap is shown otherwise Marker map is shows.
     */
    private boolean isHeatMapEnable = true;
    /**
     * Set when a chip action is refused because a refresh is running, or when an author or lease
     * tap applies a filter. Every fetch completion clears it.
     */
    private boolean isApplyingSorting = false;
    @InjectView(R.id.llExtraSortIssue)
    private LinearLayout llExtraSortIssue;

    /**
     * Text of the zone chip: "Zone-Ward" for a single ward, otherwise the formatted ward count.
     * Null means no zone chip is shown.
     */
    private String userSelectedZone;
    /**
     * When not null, the fetch is limited to this user's reports and the user chip is shown. It
     * comes from the "user_id" extra or from tapping an author.
     */
    private String userId;
    /**
     * When not null, the fetch is limited to this lease and the lease chip is shown. It is set by
     * tapping a lease name.
     */
    private String leaseId;
    /**
     * Passed to the fetch as given. Both default to empty when the extras are missing.
     */
    private String zoneId = "";
    private String designation = "";
    @InjectView(R.id.tvSortDate)
    private TextView tvSortDate;
    @InjectView(R.id.tvSortDateZone)
    private TextView tvSortDateZone;
    @InjectView(R.id.tvSortZoneDate)
    private TextView tvSortZoneDate;
    @InjectView(R.id.llSortDate)
    private LinearLayout llSortDate;
    @InjectView(R.id.llSortDateZone)
    private LinearLayout llSortDateZone;
    @InjectView(R.id.llSortZoneDate)
    private LinearLayout llSortZoneDate;
    @InjectView(R.id.llSortZoneWard)
    private LinearLayout llSortZoneWard;
    @InjectView(R.id.tvSortZoneWard)
    private TextView tvSortZoneWard;

    /**
     * Drive the date and zone chips and count as active filters in updateFilterIcon. dateFiltered
     * is reloaded from UMApp whenever the icon is updated.
     */
    private boolean dateFiltered = false;
    private boolean zoneFiltered = false;

    @InjectView(R.id.tvHybrid)
    private CheckedTextView tvHybrid;
    @InjectView(R.id.tvSatellite)
    private CheckedTextView tvSatellite;
    @InjectView(R.id.tvStandard)
    private CheckedTextView tvStandard;
    /**
     * Used only by onClickCurrentLocation to read the last known location. It is connected in
     * onStart and disconnected in onStop.
     */
    GoogleApiClient mGoogleApiClient;
    private String EXTRA_IS_REPORT = "extra.is.report";
    /**
     * Incremented once in onCreate and decremented by each fetch completion. The progress dialog
     * is dismissed once it reaches zero or below.
     */
    private int taskInExecution = 0;
    private ViewLeaseReportAdapter mAdapter;
    /**
     * Group header names in display order. getIssues rebuilds it on the background thread and
     * onPostExecute publishes it, and its indexes are the keys of mapIssueList.
     */
    private List<String> listIssueCatName = new ArrayList<>();
    /**
     * Working list of sub-header keys, either zones, dates or wards, inside the group getIssues is
     * currently building. Afterwards it holds the sub-headers of the last group.
     */
    private List<String> listIssueSubCatName = new ArrayList<>();
    /**
     * Keys are group indexes as strings ("0", "1", ...) that point into listIssueCatName. Each
     * value keeps the reports in the order they were received.
     */
    private HashMap<String, List<InnerLeaseReport>> mapIssueList = new HashMap<>();
    /**
     * Every report received since the last resetPager. Each successful page is appended, and both
     * grouping and the map work from this list.
     */
    private List<InnerLeaseReport> listIssues = new ArrayList<>();
    /**
     * The newest regroup task. Starting a newer one or calling resetPager cancels it, so an older
     * snapshot cannot overwrite newer data.
     */
    private RefreshIssueListTask refreshTask;
    /**
     * Default map centre, used by onMapReady, and at zoom 6 whenever there are no pins.
     */
    private double gujratLatitude = 22.258652;
    private double gujratLongitude = 71.1923805;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_lease_reports);
        // Each extra is optional. "user_id" also fills the user chip with "user_name", so the list
        // opens already filtered to that user.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_IS_REPORT)) {
                isReport = extras.getBoolean(EXTRA_IS_REPORT);
            }
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }
            if (extras.containsKey("type")) {
                type = extras.getString("type");
            }
            if (extras.containsKey("user_id")) {
                userId = extras.getString("user_id");
                tvUserName.setText(extras.getString("user_name"));
            }
            if (extras.containsKey("extra_zone_id")) {
                zoneId = extras.getString("extra_zone_id");
            }
            if (extras.containsKey("extra_designation")) {
                designation = extras.getString("extra_designation");
            }
            if (extras.containsKey("extra_start_date")) {
                // The dates arrive as Serializable extras and are cast straight to Date.
                dateStart = (Date) extras.get("extra_start_date");
            }
            if (extras.containsKey("extra_end_date")) {
                dateEnd = (Date) extras.get("extra_end_date");
            }
        }
        noInternet();
        // A recoverable Play services problem shows Google's dialog. The activity continues
        // whether or not the services are available.
        checkGooglePlayServices(this);
        // Runs after the extras are read, because it uses title and the caller's date range.
        InitControls();
        // Create a GoogleApiClient instance
        buildGoogleApiClient();
        /**
         * Initialize map.
         */
        initMap();
        setLastUpdated();
        // Loads the shared filter. Unless the user has changed it, its dates go back to the
        // defaults before the first query.
        UMApp.getApp().setSearchFilter();
        if (!UMApp.getApp().getSearchFilter().isChanged()) {
            UMApp.getApp().getSearchFilter().resetDates();
        }
        dateFiltered = UMApp.getApp().isDateFiltered();
        zoneFiltered = false;
        // The main reload path. Sort tabs, chip resets, filter changes and the list button all
        // call elvIssues.setRefreshing(), and that call leads here.
        elvIssues.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshBase) {
                lNoIssues.setVisibility(View.GONE);
                if (!noInternet()) {
                    // Clears the data and resets paging to page 1, then shows the empty lists in
                    // the adapter so old rows disappear. Setting mAdapter to null makes the next
                    // regroup build a new adapter and expand every group again.
                    resetPager();
                    if (mAdapter != null) {
                        mAdapter.setIssues(listIssueCatName, mapIssueList);
                        mAdapter.notifyDataSetChanged();
                    }
                    mAdapter = null;
                    // A cancelled fetch still calls its listener, but the succeeded && !cancelled
                    // check there stops it from appending stale reports.
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);
                    }
                    updateIssues();
                } else {
                    // When offline, no query is sent and the pull spinner is closed after a short
                    // delay.
                    setListUpdated();
                }
            }
        });
        initMenu();
        // This first regroup runs while updated is still false, so it starts from an empty state.
        // executeOnExecutor on the thread pool lets it run alongside other AsyncTasks, while
        // before Honeycomb plain execute() already ran tasks in parallel.
        taskInExecution++;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new RefreshIssueListTask().execute();
        } else {
            new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void InitControls() {
        tfTitle.setText(title);
        // A caller-supplied date range cannot be changed here, so the filter button is hidden.
        if (dateStart != null && dateEnd != null) {
            ibFilter.setVisibility(View.GONE);
        }
        // Tapping the title scrolls the list back to the top, but only when there are groups to
        // show.
        tfTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mAdapter != null && mAdapter.getGroupCount() > 0) {
                    if (elvIssues.getExpandableListview() != null) {
                        elvIssues.getExpandableListview().smoothScrollToPosition(0);
                    }
                }
            }
        });

        // Opens the tapped report's detail screen. When offline it returns false, so the click is
        // not consumed.
        elvIssues.getExpandableListview().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                if (noInternet()) {
                    return false;
                }
                LogTag.d("groupPosition " + groupPosition + " - childPosition " + childPosition);
                final InnerLeaseReport selectedItem = mAdapter.getChild(groupPosition, childPosition);
                String id_lease_report = selectedItem.getId();
                Intent detailIntent = new Intent(ViewLeaseReportsActivity.this,
                        ViewLeaseReportPDFActivity.class);
                detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_REPORT_ID, id_lease_report);
                detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK, selectedItem.isBookmarked());
                detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_COMMENT, selectedItem.getLatestComments());
                // A report counts as the user's own when its author id equals the logged-in user
                // id, ignoring case.
                detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_IS_MY_REPORT, selectedItem.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID()));
                detailIntent.putExtra("type", type);
                startActivityForResult(detailIntent, RC_INNER_DETIALS);
                return true;
            }
        });
        // When the no-issues-display preference is off, the chip row starts hidden and
        // changeExtraSortUI controls it later.
        if (!UMApp.getApp().getPrefs().isNoIssuesDisplay()) {
            llExtraSortIssue.setVisibility(View.GONE);
        }
        setSortingHeader();
    }

    /**
     * The four tabs store sort types in Prefs: 0 date, 1 date then zone, 2 zone then date, 3 zone
     * then ward. Tapping the tab that is already active does nothing, and taps during a refresh
     * only show a toast. The type is saved before setRefreshing, because updateIssues and
     * getIssues read it from Prefs.
     */
    public void onIssueSortChange(View v) {
        Prefs prefs = UMApp.getApp().getPrefs();
        int sortType = UMApp.getApp().getPrefs().getIssueSortType();
        if (v.getId() == R.id.llSortDate && sortType != 0) {
            if (!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Lease Inspection - Sort By Date clicked");
                prefs.setIssueSortType(0);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.llSortDateZone && sortType != 1) {
            if (!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Lease Inspection - Sort By DateZone clicked");
                prefs.setIssueSortType(1);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.llSortZoneDate && sortType != 2) {
            if (!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Lease Inspection - Sort By ZoneDate clicked");
                prefs.setIssueSortType(2);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.llSortZoneWard && sortType != 3) {
            if (!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Lease Inspection - Sort By ZoneWard clicked");
                prefs.setIssueSortType(3);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Gives the active tab blue text and the selected background and greys out the other three. A
     * stored value outside 0 to 3 leaves the tabs as they are.
     */
    private void setSortingHeader() {
        int sortType = UMApp.getApp().getPrefs().getIssueSortType();
        switch (sortType) {
            case 0:
                tvSortDate.setTextColor(Color.parseColor("#0079ff"));
                tvSortDateZone.setTextColor(Color.parseColor("#555555"));
                tvSortZoneDate.setTextColor(Color.parseColor("#555555"));
                tvSortZoneWard.setTextColor(Color.parseColor("#555555"));
                llSortDate.setBackgroundResource(R.drawable.tab_selected_customblue);
                llSortDateZone.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortZoneDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortZoneWard.setBackgroundResource(R.drawable.tab_unselected_customblue);
                break;
            case 1:
                tvSortDate.setTextColor(Color.parseColor("#555555"));
                tvSortDateZone.setTextColor(Color.parseColor("#0079ff"));
                tvSortZoneDate.setTextColor(Color.parseColor("#555555"));
                tvSortZoneWard.setTextColor(Color.parseColor("#555555"));

                llSortDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortDateZone.setBackgroundResource(R.drawable.tab_selected_customblue);
                llSortZoneDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortZoneWard.setBackgroundResource(R.drawable.tab_unselected_customblue);
                break;
            case 2:
                tvSortDate.setTextColor(Color.parseColor("#555555"));
                tvSortDateZone.setTextColor(Color.parseColor("#555555"));
                tvSortZoneDate.setTextColor(Color.parseColor("#0079ff"));
                tvSortZoneWard.setTextColor(Color.parseColor("#555555"));
                llSortDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortDateZone.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortZoneDate.setBackgroundResource(R.drawable.tab_selected_customblue);
                llSortZoneWard.setBackgroundResource(R.drawable.tab_unselected_customblue);
                break;
            case 3:
                tvSortDate.setTextColor(Color.parseColor("#555555"));
                tvSortDateZone.setTextColor(Color.parseColor("#555555"));
                tvSortZoneDate.setTextColor(Color.parseColor("#555555"));
                tvSortZoneWard.setTextColor(Color.parseColor("#0079ff"));
                llSortDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortDateZone.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortZoneDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortZoneWard.setBackgroundResource(R.drawable.tab_selected_customblue);
                break;
        }
    }


    /**
     * Prefs stores the time in whole seconds as an int. Multiplying by 1000L widens it to long
     * before the multiplication: 1,600,000,000 × 1000 would overflow an int, but as a long it is
     * the correct millisecond value. The date-time format follows the device locale.
     */
    private void setLastUpdated() {
        String lastUpdateText = getResources().getString(R.string.last_updated);
        int updated_at = UMApp.getApp().getPrefs().getLastUpdated();
        Date date = new Date(updated_at * 1000L); // *1000 is to convert seconds to milliseconds
        String dateFormatted = SimpleDateFormat.getDateTimeInstance().format(date); // the format of your date
        String message = lastUpdateText + " " + dateFormatted;
        elvIssues.setLastUpdatedLabel(message);
    }

    private void setLastUpdated(Date date) {
        // Dividing by 1000 drops the milliseconds, so the stored value can lag behind the real
        // time by up to one second.
        int updated_at = (int) (date.getTime() / 1000); // convert Date to upadted_at
        UMApp.getApp().getPrefs().setLastUpdated(updated_at);
        setLastUpdated();
    }

    /**
     * Centers on the default coordinates rather than a device fix. The map buttons start hidden
     * because the list is shown first; btnShowMap shows them, and they stay if it ran first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            // Draws the reports already loaded, in whichever mode is active, heat map or pins.
            updateMapMarkers();
            currentLocationLatLng = new LatLng(gujratLatitude, gujratLongitude);
            // moveCamera uses zoom 10 in heat mode and 11.5 in pin mode.
            moveCamera(currentLocationLatLng);
        }
        if (!mapVisible) {
            btnCurrentLocation.setVisibility(View.INVISIBLE);
            btnHeatMap.setVisibility(View.INVISIBLE);
            btnPinMap.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Show filters for sorting on top of listview.
     */
    private void changeExtraSortUI() {
        // Called after a regroup when the no-issues-display preference is off. The whole row is
        // hidden only when no user, lease, date or zone filter is active. Otherwise each chip
        // follows its own field.
        if (userId == null && leaseId == null && !dateFiltered && !zoneFiltered) {
            llExtraSortIssue.setVisibility(View.GONE);
        } else {
            if (userId != null) {
                llUserIssueSort.setVisibility(View.VISIBLE);
            } else {
                llUserIssueSort.setVisibility(View.GONE);
            }
            if (zoneFiltered) {
                llZoneIssueSort.setVisibility(View.VISIBLE);
            } else {
                llZoneIssueSort.setVisibility(View.GONE);
            }
            if (leaseId != null) {
                llLeaseIssueSort.setVisibility(View.VISIBLE);
            } else {
                llLeaseIssueSort.setVisibility(View.GONE);
            }
            if (dateFiltered) {
                llDateIssueSort.setVisibility(View.VISIBLE);
            } else {
                llDateIssueSort.setVisibility(View.GONE);
            }
            llExtraSortIssue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Groups reports under headers taken from the stored sort type. fillCategory collects the
     * header keys in first-seen order, then each group scans every report, so the work is groups ×
     * reports. Sort types 0 and 1 group by creation date, and 2 and 3 by zone name, with a null
     * zone becoming "00-Others". Inside a group, the first report of each zone (type 1), each date
     * (type 2) or each ward (type 3) is marked as a sub-header. For example, with type 2 and
     * reports A (North, 01 May), B (no zone, 01 May) and C (North, 02 May), the headers are
     * ["North", "00-Others"] and the map is {"0": [A*, C*], "1": [B*]}, where * marks a header.
     */
    private HashMap<String, List<InnerLeaseReport>> getIssues(List<InnerLeaseReport> listIssues) {
        int sortType = UMApp.getApp().getPrefs().getIssueSortType();
        HashMap<String, List<InnerLeaseReport>> mapIssueList = new HashMap<>();
        // Replaces the field itself. The caller captures this new list as the categories to
        // publish with the map.
        listIssueCatName = new ArrayList<>();
        //add categories to listIssueCatName
        fillCategory(listIssues);
        for (int i = 0; i < listIssueCatName.size(); i++) {
            String issueMainCatName = listIssueCatName.get(i);
            List<InnerLeaseReport> listIssueList = new ArrayList<>();
            listIssueSubCatName.clear();
            for (int j = 0; j < listIssues.size(); j++) {
                InnerLeaseReport issue = listIssues.get(j);
                if (sortType == 0 || sortType == 1) {
                    // created_at is in seconds since the epoch, so it is multiplied by 1000L to
                    // get milliseconds.
                    Date date = new Date(issue.getCreated_at() * 1000L); // *1000 is to convert seconds to milliseconds
                    String message = formatter.format(date); // the format of your date
                    if (sortType == 1) {
                        String issueZoneName = issue.getZoneName();
                        //if zone is not already added as subcategory and date is same as issueMainCatName
                        //add issue to subcategory list
                        if (!listIssueSubCatName.contains(issueZoneName) && (message.equalsIgnoreCase(issueMainCatName))) {
                            listIssueSubCatName.add(issueZoneName);
                            issue.setHeader(true);
                        }
                    }
                    if (issueMainCatName.equalsIgnoreCase(message)) {
                        listIssueList.add(issue);
                    }
                } else if (sortType == 2 || sortType == 3) {
                    String issueZoneName = issue.getZoneName();
                    if (issueZoneName == null) {
                        issueZoneName = "00-Others";
                    }
                    if (sortType == 2) {
                        Date date = new Date(issue.getCreated_at() * 1000L); // *1000 is to convert seconds to milliseconds
                        String message = formatter.format(date); // the format of your date
                        if (!listIssueSubCatName.contains(message) && (issueMainCatName.equalsIgnoreCase(issueZoneName))) {
                            listIssueSubCatName.add(message);
                            issue.setHeader(true);
                        }
                    } else if (sortType == 3) {
                        String wardName = issue.getWardName();
                        if (!listIssueSubCatName.contains(wardName) && (issueMainCatName.equalsIgnoreCase(issueZoneName))) {
                            listIssueSubCatName.add(wardName);
                            issue.setHeader(true);
                        }
                    }
                    if (issueMainCatName.equalsIgnoreCase(issueZoneName)) {
                        listIssueList.add(issue);
                    }
                }
            }
            // Every header came from at least one report, so a group is never empty when grouping
            // by date or zone. The check only matters if no report matches its key.
            if (listIssueList.size() > 0) {
                mapIssueList.put(i + "", listIssueList);
            }
        }
        return mapIssueList;
    }

    /**
     * Reorders reports into runs, one for each zone name in listIssueSubCatName in that order. The
     * first report of each run becomes a header and stores the run length. Reports whose zone is
     * not in the list are dropped. For example, sub-headers ["North", "South"] and reports N1, S1,
     * N2 give [N1 (header, 2), N2, S1 (header, 1)].
     */
    private List<Issue> getSortByDateZone(List<Issue> issues) {
        List<Issue> listReturn = new ArrayList<>();
        for (String subCatName : listIssueSubCatName) {
            List<Issue> temp = new ArrayList<>();
            for (Issue issue : issues) {
                if (issue.getZoneName().equalsIgnoreCase(subCatName)) {
                    if (temp.size() == 0) {
                        issue.setHeader(true);
                    }
                    temp.add(issue);
                }
            }
            if (temp.size() > 0) {
                Issue header = temp.get(0);
                header.setZoneIssueCount(temp.size());
                temp.set(0, header);
                listReturn.addAll(temp);
            }
        }
        return listReturn;
    }

    /**
     * Works like getSortByDateZone, but matches the formatted getDate() of each report against the
     * sub-header names, so each run holds one day.
     */
    private List<Issue> getSortByZoneDate(List<Issue> issues) {
        List<Issue> listReturn = new ArrayList<>();
        for (String subCatName : listIssueSubCatName) {
            List<Issue> temp = new ArrayList<>();
            for (Issue issue : issues) {
                String message = formatter.format(issue.getDate());
                if (message.equalsIgnoreCase(subCatName)) {
                    if (temp.size() == 0) {
                        issue.setHeader(true);
                    }
                    temp.add(issue);
                }
            }
            if (temp.size() > 0) {
                Issue header = temp.get(0);
                header.setZoneIssueCount(temp.size());
                temp.set(0, header);
                listReturn.addAll(temp);
            }
        }
        return listReturn;
    }

    /**
     * Works like getSortByDateZone, but matches ward names, which gives one run per ward in
     * sub-header order.
     */
    private List<Issue> getSortByZoneWard(List<Issue> issues) {
        List<Issue> listReturn = new ArrayList<>();
        for (String subCatName : listIssueSubCatName) {
            List<Issue> temp = new ArrayList<>();
            for (Issue issue : issues) {
                if (issue.getWardName().equalsIgnoreCase(subCatName)) {
                    if (temp.size() == 0) {
                        issue.setHeader(true);
                    }
                    temp.add(issue);
                }
            }
            if (temp.size() > 0) {
                Issue header = temp.get(0);
                header.setZoneIssueCount(temp.size());
                temp.set(0, header);
                listReturn.addAll(temp);
            }
        }
        return listReturn;
    }

    /**
     * Appends each distinct key to listIssueCatName in first-seen order. It first clears every
     * report's header flag so getIssues can mark headers again from scratch. An unknown sort type
     * adds no keys, and the result is an empty map.
     */
    private void fillCategory(List<InnerLeaseReport> listIssues) {
        int sortType = UMApp.getApp().getPrefs().getIssueSortType();
        if (sortType == 0 || sortType == 1) {
            for (InnerLeaseReport issue : listIssues) {
                issue.setHeader(false);
                Date date = new Date(issue.getCreated_at() * 1000L); // *1000 is to convert seconds to milliseconds
                String message = formatter.format(date); // the format of your date
                if (!listIssueCatName.contains(message)) {
                    listIssueCatName.add(message);
                }
            }
        }
        if (sortType == 2 || sortType == 3) {
            for (InnerLeaseReport issue : listIssues) {
                issue.setHeader(false);
                String message = issue.getZoneName();
                if (message == null) {
                    message = "00-Others";
                }
                if (!listIssueCatName.contains(message)) {
                    listIssueCatName.add(message);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void updateIssues() {
        // The selectable requests in the filter are reloaded before every query, so the drawer
        // matches isReport.
        UMApp.getApp().getSearchFilter().loadRequests(this, isReport);
        UMApp.getApp().getSearchFilter().loadSubRequests(this, isReport);
        task = new UpdateLeaseReportTask(this);
        // The progress dialog only appears for map fetches, because the list shows its own pull
        // spinner instead. Its Cancel button closes it and cancels the fetch.
        if (mapVisible) {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.progress_dialog_message));
            if (mapVisible) {
                pd.setCancelable(true);
                pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        task.cancel(true);
                    }
                });
            } else {
                pd.setCancelable(false);
            }
            pd.show();
        }
        // The page to fetch comes from Prefs. It is 1 after resetPager and goes up by one for each
        // onLastRowShown.
        int pageNo = UMApp.getApp().getPrefs().getLastQueriedPage();
        task.setPage(pageNo);
        String queryType = type;
        // Adds "othercommented" when the commented option is on and its row is visible. For
        // example, type "mine" becomes "mine,othercommented", and an empty type becomes just
        // "othercommented".
        if (UMApp.getApp().getSearchFilter().isNarrowCommented() && llCommented != null && llCommented.getVisibility() == View.VISIBLE) {
            if (queryType.length() > 0) {
                queryType += ",";
            }
            queryType += "othercommented";
        }
        if (queryType.length() > 0) {
            task.setType(queryType);
        }
        // "recent" is the default and also the value for sort type 0. The other types replace it
        // with the matching server sort name.
        task.setSort("recent");
        if (UMApp.getApp().getPrefs().getIssueSortType() == 0) {
            task.setSort("recent");
        } else if (UMApp.getApp().getPrefs().getIssueSortType() == 1) {
            task.setSort("bydatezone");
        } else if (UMApp.getApp().getPrefs().getIssueSortType() == 2) {
            task.setSort("byzonedate");
        } else if (UMApp.getApp().getPrefs().getIssueSortType() == 3) {
            task.setSort("byzoneward");
        }
        task.setUserId(userId);
        task.setLeaseId(leaseId);
        task.setZoneId(zoneId);
        task.setDesignation(designation);
        if (mapVisible) {
            task.setShowMap(mapVisible);
        }
        SearchFilter sf = UMApp.getApp().getSearchFilter();
        // The caller's fixed range wins only when both of its ends are set. Otherwise the filter's
        // dates are used.
        Date start = dateStart != null && dateEnd != null ? dateStart : sf.getDateStart();
        Date end = dateStart != null && dateEnd != null ? dateEnd : sf.getDateEnd();
        // Swap dates if needed, so that start date is before end date.
        if (start.after(end)) {
            Date tmp = start;
            start = end;
            end = tmp;
        }
        String startStr = dateQueryFormat.format(start);
        task.setStart_date(startStr);
        String endStr = dateQueryFormat.format(end);
        task.setEnd_date(endStr);

        // Zone ids and ward ids go into one list. If its size equals every zone plus every ward,
        // no zone parameter is sent and zoneFiltered becomes false. With 3 zones and 12 wards,
        // choosing 2 wards gives a list of 2, which sets zoneFiltered and sends both ids. An empty
        // list changes neither.
        List<String> zones = new ArrayList<String>();
        for (Zone zone : sf.getZones()) {
            zones.add(zone.getZoneId());
        }
        for (Ward ward : sf.getWards()) {
            zones.add(ward.getWardId());
        }
        if (zones.size() == CountAllWard + CountAllZone) {
            zoneFiltered = false;
        } else if (zones.size() > 0) {
            zoneFiltered = true;
            task.setZones(zones);
        }

        updateFilterIcon();
        task.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean succeeded, boolean cancelled) {

                taskInExecution--;

                // When the activity is finishing, nothing runs: no dialog, no spinner reset and no
                // append.
                if (isFinishing()) {
                    return;
                }

                if (taskInExecution <= 0 && pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                if (!succeeded && task.getError() != null) {
                    if (task.getError().getCode() == 104) {
                        final String message;
                        String url = task.getError().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            message = "http://" + url;
                        } else {
                            message = url;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
                        startActivity(intent);
                    } else if (task.getError().getCode() == 302) {
                        if (isFinishing()) {
                            return;
                        }
                        final AlertDialog alert = new AlertDialog(ViewLeaseReportsActivity.this);
                        alert.setMessage(task.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(ViewLeaseReportsActivity.this, FieldAppHomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    } else if (task.getError().getCode() == 409) {
                        UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                        if (isFinishing()) {
                            return;
                        }
                        final AlertDialog alert = new AlertDialog(ViewLeaseReportsActivity.this);
                        alert.setMessage(task.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                Intent intent = new Intent(ViewLeaseReportsActivity.this, EditProfileActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    } else if (task.getError().getMessage() != null) {
                        if (isFinishing()) {
                            return;
                        }
                        AlertDialog dialog = new AlertDialog(ViewLeaseReportsActivity.this);
                        dialog.setMessage(task.getError().getMessage());
                        dialog.show();
                    } else {
                        if (isFinishing()) {
                            return;
                        }
                        AlertDialog dialog = new AlertDialog(ViewLeaseReportsActivity.this);
                        dialog.setMessage(getString(R.string.error_fetching_reports));
                        dialog.show();
                    }
                }

                // These steps run on every completion, including errors and cancellations, so the
                // spinner and progress bar never stay visible.
                elvIssues.onRefreshComplete();
                isApplyingSorting = false;
                issuesProgressBar.setVisibility(View.GONE);
                // Only a successful, uncancelled fetch stamps the update time and appends its page
                // to listIssues, so pages add up. A full regroup of everything received so far
                // follows.
                if (succeeded && !cancelled) {
                    setLastUpdated(new Date());
                    listIssues.addAll(task.getLeaseReport());
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        new RefreshIssueListTask().execute();
                    } else {
                        new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns false when Play services are unavailable. Google's dialog is shown only when the
     * user can fix the problem.
     */
    public boolean checkGooglePlayServices(Activity activity) {

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            // Google Play services is not available
            // Show dialog to enable
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                        result, activity,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
                errorDialog.show();
            }
            return false;
        }
        return true;
    }

    /**
     * Toggles the filter drawer. If the left menu is open, it is closed first. When the filter
     * drawer closes, a changed filter is saved, and the list reloads even if saving fails, since
     * the error is only logged. Clearing the changed flag afterwards means the close callback set
     * in initMenu finds nothing new and does not reload a second time.
     */
    public void btnFilterClicked(View v) {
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

    /**
     * Resets paging, empties the visible list, starts a reload through setRefreshing, and then
     * updates the filter icon and the zone chip for the new filter.
     */
    private void onFilterChanged() {
        resetPager();
        lNoIssues.setVisibility(View.GONE);
        elvIssues.setRefreshingLabel("Applying Filters...");
        if (mAdapter != null) {
            mAdapter.setIssues(listIssueCatName, mapIssueList);
            mAdapter.notifyDataSetChanged();
            if (mAdapter != null) {
                mAdapter.setIssues(listIssueCatName, mapIssueList);
                mAdapter.notifyDataSetChanged();
            }
        }
        elvIssues.setRefreshing();
        updateFilterIcon();
        onZoneSortChange();

    }

    /**
     * Any active narrowing makes the search non-default: search text, dates, zones, a user, a
     * lease, or a checked commented or username option whose row is visible. A default search
     * shows home_filter and any other shows home_filter_default. A date filter also shows the date
     * chip as "start - end", read from the drawer labels.
     */
    private void updateFilterIcon() {
        dateFiltered = UMApp.getApp().isDateFiltered();
        boolean isDefaultSearch = UMApp.getApp().getSearchFilter().isDefault();
        if (edSearch.getText().toString().length() > 0) {
            isDefaultSearch = false;
        }
        if (dateFiltered) {
            llExtraSortIssue.setVisibility(View.VISIBLE);
            llDateIssueSort.setVisibility(View.VISIBLE);
            tvDate.setText(tfStartDate.getText().toString() + " - " + tfEndDate.getText().toString());
            isDefaultSearch = false;
        }
        if (zoneFiltered) {
            isDefaultSearch = false;
        }
        if (userId != null) {
            isDefaultSearch = false;
        }
        if (leaseId != null) {
            isDefaultSearch = false;
        }
        if (cbCommented.isChecked() && llCommented != null && llCommented.getVisibility() == View.VISIBLE) {
            isDefaultSearch = false;
        }
        if (cbLeaseUsernamePreference.isChecked() && llLeaseUsernamePreference != null && llLeaseUsernamePreference.getVisibility() == View.VISIBLE) {
            isDefaultSearch = false;
        }
        int background = isDefaultSearch ? R.drawable.home_filter : R.drawable.home_filter_default;
        ibFilter.setImageResource(background);
    }

    /**
     * Empties all list data and restarts paging, cancelling the latest regroup so its older
     * snapshot cannot come back: the next query is page 1, and nothing has been received or
     * counted yet.
     */
    private void resetPager() {
        // Holding the formatter lock keeps a regroup from reading or publishing the lists while
        // they are cleared. cancel(false) lets a running doInBackground finish, but AsyncTask then
        // calls onCancelled instead of onPostExecute, so its result is never shown.
        synchronized (formatter) {
        if (refreshTask != null)
            refreshTask.cancel(false);
        listIssues.clear();
        listIssueCatName.clear();
        mapIssueList.clear();
        }
        Prefs prefs = UMApp.getApp().getPrefs();
        // With pages count at 0, onLastRowShown asks for no more pages until a fetch has recorded
        // a new count.
        prefs.setLastQueriedPage(1);
        prefs.setLastReceivedPage(0);
        prefs.setPagesCount(0);
    }

    /**
     * Closes the filter drawer if it is open, then toggles the left menu.
     */
    public void btnMenuClicked(View v) {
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
     * Attaches the SlidingMenu to the content and installs the filter view as the right-hand
     * secondary menu. Closing it hides the keyboard, and a changed filter is saved and reloaded,
     * with save errors only logged. A failure while building the filter view is rethrown and stops
     * the activity from starting.
     */
    private void initMenu() {

        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);

        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                UMApp app = UMApp.getApp();
                Hide_Keyboard(ViewLeaseReportsActivity.this);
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
        slidingMenu.setMode(SlidingMenu.RIGHT);
        ivBack.setVisibility(View.VISIBLE);
        slidingMenu.setSecondaryMenu(filter);
        updateFilterIcon();
        UMApp app = UMApp.getApp();
        // Clears any change flag left by setup, so the first close of the drawer does not count as
        // a user edit and start a reload.
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }
    }

    /**
     * While the map is shown, back switches to the list through btnShowMap. Otherwise the activity
     * closes.
     */
    public void btnBackClick(View v) {
        if (mapVisible) {
            btnShowMap(null);
        } else {
            finish();
        }
    }

    /**
     * Clears the date chip. The filter dates return to their defaults, the drawer labels and day
     * count are updated, and the chip row is hidden only if no other filter remains. setRefreshing
     * then reloads. If a refresh is already running, only a toast is shown.
     */
    public void onResetDateSortingClicked(View v) {
        if (!elvIssues.isRefreshing()) {
            SearchFilter sf = UMApp.getApp().getSearchFilter();
            sf.resetDates();
            tfStartDate.setText(dateFormat.format(sf.getDateStart()));
            tfEndDate.setText(dateFormat.format(sf.getDateEnd()));
            dateFiltered = false;
            showDateDifference();
            elvIssues.setRefreshingLabel("Applying Filters...");
            if (userId == null && leaseId == null && !zoneFiltered) {
                llExtraSortIssue.setVisibility(View.GONE);
            }
            llDateIssueSort.setVisibility(View.GONE);
            elvIssues.setRefreshing();
        } else {
            isApplyingSorting = true;
            Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the user restriction and reloads. The chip row is hidden only if no lease, date or
     * zone filter remains.
     */
    public void onResetUserSortingClicked(View v) {
        if (!elvIssues.isRefreshing()) {
            elvIssues.setRefreshingLabel("Applying Filters...");
            if (leaseId == null && !dateFiltered && !zoneFiltered) {
                llExtraSortIssue.setVisibility(View.GONE);
            }
            llUserIssueSort.setVisibility(View.GONE);
            userId = null;
            elvIssues.setRefreshing();
        } else {
            isApplyingSorting = true;
            Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the lease restriction and reloads. The chip row is hidden only if no user, date or
     * zone filter remains.
     */
    public void onResetLeaseSortingClicked(View v) {
        if (!elvIssues.isRefreshing()) {
            elvIssues.setRefreshingLabel("Applying Filters...");
            if (userId == null && !dateFiltered && !zoneFiltered) {
                llExtraSortIssue.setVisibility(View.GONE);
            }
            llLeaseIssueSort.setVisibility(View.GONE);
            leaseId = null;
            elvIssues.setRefreshing();
        } else {
            isApplyingSorting = true;
            Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the selected zones and wards and reloads. An error while resetting the selection is
     * logged and the rest of the reset still runs. With no zones left, updateIssues sends no zone
     * parameter.
     */
    public void onResetZoneWardSortingClicked(View v) {
        if (!elvIssues.isRefreshing()) {
            try {
                UMApp.getApp().getSearchFilter().resetSelectedZoneWards();
            } catch (Exception e) {
                LogTag.e(e.getMessage());
                e.printStackTrace();
            }
            elvIssues.setRefreshingLabel("Applying Filters...");
            if (userId == null && !dateFiltered && leaseId == null) {
                llExtraSortIssue.setVisibility(View.GONE);
            }
            tfZone.setText(R.string.show_all_zones);
            llZoneIssueSort.setVisibility(View.GONE);
            UMApp.getApp().getPrefs().setUserSelectedCategorySort(false);
            userSelectedZone = null;
            zoneFiltered = false;
            elvIssues.setRefreshing();
        } else {
            isApplyingSorting = true;
            Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The pick comes back in onActivityResult, which matches RC_GET_ZONES against the result code.
     */
    public void selectZone(View v) {
        Intent intent = new Intent(this, SelectZoneActivity.class);
        startActivityForResult(intent, RC_GET_ZONES);
    }

    /**
     * The picker starts on the current start or end date, depending on which row was tapped. Only
     * the year, month and day are replaced, so the new date keeps the current time of day.
     * dateFiltered becomes true only when the chosen day differs from the preset, and choosing the
     * same day leaves it as it was. The list is not reloaded here; closing the drawer does that
     * through the changed flag.
     */
    public void selectDate(final View v) {
        final Calendar calSet = Calendar.getInstance();
        SearchFilter sf = UMApp.getApp().getSearchFilter();
        if (v.getId() == R.id.llStartDate) {
            calSet.setTime(sf.getDateStart());
        } else if (v.getId() == R.id.llEndDate) {
            calSet.setTime(sf.getDateEnd());
        }

        final SearchFilter searchFilter = sf;
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (calSet.get(Calendar.YEAR) != year) {
                    dateFiltered = true;
                } else if (calSet.get(Calendar.MONTH) != monthOfYear) {
                    dateFiltered = true;
                } else if (calSet.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                    dateFiltered = true;
                }
                Calendar calNew = Calendar.getInstance();
                calNew.set(Calendar.YEAR, year);
                calNew.set(Calendar.MONTH, monthOfYear);
                calNew.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String dateStr = dateFormat.format(calNew.getTime());
                if (v.getId() == R.id.llStartDate) {
                    searchFilter.setDateStart(calNew.getTime());
                    tfStartDate.setText(dateStr);
                } else if (v.getId() == R.id.llEndDate) {
                    searchFilter.setDateEnd(calNew.getTime());
                    tfEndDate.setText(dateStr);
                }
                if (dateFiltered) {
                    UMApp.getApp().getSearchFilter().setChanged(true);
                }
                showDateDifference();
            }
        }, calSet.get(Calendar.YEAR), calSet.get(Calendar.MONTH), calSet.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    /**
     * Resets paging, closes the drawer, saves the filter and reloads. A failed save is rethrown as
     * a RuntimeException, unlike the close paths, which only log it.
     */
    public void filterDoneClick(View v) {
        resetPager();
        slidingMenu.showContent();
        UMApp app = UMApp.getApp();
        try {
            app.getDbHelper().createOrUpdate(app.getSearchFilter());
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
        elvIssues.setRefreshing();
        updateFilterIcon();
    }

    /**
     * Only the commented row is handled here. It toggles the checkbox, stores the choice in the
     * filter and marks the filter changed, so the reload happens when the drawer closes.
     */
    public void sortByClick(View v) {
        if (v == llCommented) {
            cbCommented.setChecked(!cbCommented.isChecked());
            UMApp.getApp().getSearchFilter().setChanged(true);
            UMApp.getApp().getSearchFilter().setNarrowCommented(cbCommented.isChecked());
        }
    }

    /**
     * Loads wards and zones into the filter, inflates the drawer and binds its views to the
     * fields. It also builds the zone label and fills the date labels and day count. A database
     * error is thrown to initMenu.
     */
    private View getFilterView() throws SQLException {
        UMApp.getApp().getSearchFilter().loadWards();
        UMApp.getApp().getSearchFilter().loadZones();
        View filter = getLayoutInflater().inflate(R.layout.filter_lease_report, null);
        SearchFilter sf = UMApp.getApp().getSearchFilter();

        edSearch = (EditText) filter.findViewById(R.id.edSearch);

        tfZone = (TypefaceTextView) filter.findViewById(R.id.tfZone);
        cbCommented = (CheckBox) filter.findViewById(R.id.cbCommented);
        cbLeaseUsernamePreference = (CheckBox) filter.findViewById(R.id.cbLeaseUsernamePreference);
        llCommented = (LinearLayout) filter.findViewById(R.id.llCommented);
        llLeaseUsernamePreference = (LinearLayout) filter.findViewById(R.id.llCategoryUsernamePreference);
        llSettings = (LinearLayout) filter.findViewById(R.id.llSettings);
        final TypefaceTextView btnDone = (TypefaceTextView) filter.findViewById(R.id.btnDone);

        // The commented option is hidden only for the "commented" and "bookmarked" types.
        // updateIssues sends "othercommented" only while the row is visible.
        if (type == null || TextUtils.isEmpty(type)) {
            llCommented.setVisibility(View.VISIBLE);
        } else if (type.equals("commented") || type.equals("bookmarked")) {
            llCommented.setVisibility(View.GONE);
        } else {
            llCommented.setVisibility(View.VISIBLE);
        }
        llSettings.setVisibility(View.VISIBLE);
        // Pressing the keyboard's search action hides the keyboard and clicks Done, so a search
        // runs just like tapping the button.
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
                    btnDone.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        List<Zone> zones = UMApp.getApp().getDbHelper().getAll(Zone.class);
        List<Ward> wards = UMApp.getApp().getDbHelper().getAll(Ward.class);
        List<Ward> selectedWard = sf.getSelectedWard();
        String msg = "";
        CountAllZone = zones.size();
        CountAllWard = wards.size();
        String wardName = "";
        // With no selection, or with every zone selected, the label reads "show all zones".
        // Otherwise it lists each zone that owns a selected ward once, separated by ";". Wards in
        // zones A, B and A give "A;B;", and the last ";" is removed to make "A;B". The
        // isSubCategoryFiltered flag on each zone loaded from the database keeps a zone from being
        // listed twice.
        if (sf.getZones().size() == 0 && sf.getWards().size() == 0) {

            msg = getString(R.string.show_all_zones);
        } else if (sf.getZones().size() == zones.size()) {
            msg = getString(R.string.show_all_zones);
        } else {
            // Adds to the field without resetting it first, and remembers the first ward's name
            // for the single-ward label.
            for (Ward ward : selectedWard) {
                countSelectedWards++;
                if (countSelectedWards == 1) {
                    wardName = ward.getName();
                }
            }
            if (TextUtils.isEmpty(msg)) {
                for (Ward ward : sf.getWards()) {
                    Zone zone = null;
                    for (int i = 0; i < zones.size(); i++) {
                        if (ward.getZoneId().equalsIgnoreCase(zones.get(i).getZoneId())) {
                            zone = zones.get(i);
                            break;
                        }
                    }
                    if (zone != null) {
                        if (!zone.isSubCategoryFiltered()) {
                            msg += String.format("%s;", zone.getName());
                            zone.setSubCategoryFiltered(true);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(msg)) {
                msg = msg.substring(0, msg.length() - 1);
            }
        }

        tfZone.setText(msg);
        tfStartDate = (TypefaceTextView) filter.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) filter.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView) filter.findViewById(R.id.tfDateCount);
        cbCommented.setChecked(sf.isNarrowCommented());
        cbLeaseUsernamePreference.setChecked(UMApp.getApp().getPrefs().getUsernameLeasePreference());
        // The drawer always starts with the default dates, and the labels below show them.
        sf.resetDates();

        tfStartDate.setText(dateFormat.format(sf.getDateStart()));
        tfEndDate.setText(dateFormat.format(sf.getDateEnd()));
        showDateDifference();
        // One ward gives a "Zones-Ward" label, and more give the formatted count. Either way the
        // zone chip is shown through onZoneSortChange.
        if (countSelectedWards == 1) {
            userSelectedZone = tfZone.getText().toString() + "-" + wardName;
        } else if (countSelectedWards > 1) {
            userSelectedZone = String.format(getString(R.string.selected_wards_count), countSelectedWards);
        }
        if (countSelectedWards > 0) {
            onZoneSortChange();
        }
        return filter;
    }

    /**
     * Formatting to yyyy-MM-dd and parsing back drops the time of day. The absolute difference is
     * counted in whole days, and the label adds one because both ends are included: 1 Mar to 3 Mar
     * gives 2 days and "Days: 3", and the same day gives "Days: 1". Any error is only printed, and
     * the label is left unchanged.
     */
    private void showDateDifference() {
        SearchFilter sf = UMApp.getApp().getSearchFilter();
        try {
            Date date1 = dateQueryFormat.parse(dateQueryFormat.format(sf.getDateStart()));
            Date date2 = dateQueryFormat.parse(dateQueryFormat.format(sf.getDateEnd()));
            long DAY;
            if (date2.compareTo(date1) > 0) {
                DAY = date2.getTime() - date1.getTime();
            } else {
                DAY = date1.getTime() - date2.getTime();
            }

            // 1000 * 60 * 60 * 24 = 86,400,000 ms per day; rounding absorbs the hour a daylight-saving change adds or drops.
            DAY = Math.round(DAY / (1000.0 * 60 * 60 * 24));

            System.out.print(DAY + " days, ");
            tfDateCount.setText("Days: " + (DAY + 1));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the zone chip from userSelectedZone. If the drawer label has gone back to "show all
     * zones", the chip and zoneFiltered are cleared. Otherwise the chip shows the stored label.
     * With no label and no other filter, the lease chip and the whole row are hidden.
     */
    private void onZoneSortChange() {
        if (userSelectedZone != null) {
            if (tfZone.getText().toString().equalsIgnoreCase(getResources().getString(R.string.show_all_zones))) {
                if (userId == null && !dateFiltered && leaseId == null) {
                    llExtraSortIssue.setVisibility(View.GONE);
                }
                tfZone.setText(R.string.show_all_zones);
                llZoneIssueSort.setVisibility(View.GONE);
                userSelectedZone = null;
                zoneFiltered = false;
            } else {
                llZoneIssueSort.setVisibility(View.VISIBLE);
                llExtraSortIssue.setVisibility(View.VISIBLE);
                tvZoneName.setText("" + userSelectedZone);
            }
        } else {
            if (userId == null && !dateFiltered && leaseId == null && !zoneFiltered) {
                llLeaseIssueSort.setVisibility(View.GONE);
                llExtraSortIssue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the new state at once and updates the filter icon from all active filters, without a
     * reload.
     */
    public void onUsernameCategoryPreferenceChanged(View v) {
        // The adapter's author and lease tap callbacks read this preference to choose between
        // applying a filter and opening the detail screen.
        cbLeaseUsernamePreference.setChecked(!cbLeaseUsernamePreference.isChecked());
        UMApp.getApp().getPrefs().setUsernameLeasePreference(cbLeaseUsernamePreference.isChecked());
        updateFilterIcon();
    }

    /**
     * Clears every filter. The user and lease ids and both flags are reset, the filter is reset
     * and saved with its change flag cleared, every chip is hidden, the drawer labels go back to
     * defaults, and the list reloads. A failed save is rethrown as a RuntimeException.
     */
    public void resetFilterClick(View v) {
        LogTag.d("resetFilterClick");
        FlurryAgent.logEvent("Lease Inspection - Filter Reset clicked");
        userId = null;
        leaseId = null;
        dateFiltered = false;
        zoneFiltered = false;
        cbCommented.setChecked(false);
        SearchFilter sfx = UMApp.getApp().getSearchFilter();
        UMApp.getApp().getPrefs().setUserSelectedCategorySort(false);
        try {
            sfx.reset(this, isReport);
            UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
            UMApp.getApp().getSearchFilter().setChanged(false);
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }

        llExtraSortIssue.setVisibility(View.GONE);
        llUserIssueSort.setVisibility(View.GONE);
        llLeaseIssueSort.setVisibility(View.GONE);
        llDateIssueSort.setVisibility(View.GONE);
        llZoneIssueSort.setVisibility(View.GONE);
        edSearch.setText("");
        tfStartDate.setText(dateFormat.format(sfx.getDateStart()));
        tfEndDate.setText(dateFormat.format(sfx.getDateEnd()));
        tfZone.setText(R.string.show_all_zones);
        // The filter is already saved and marked unchanged, so the close callback does not start a
        // second reload next to onFilterChanged.
        slidingMenu.showContent();
        onFilterChanged();
        showDateDifference();
        cbLeaseUsernamePreference.setChecked(false);
        UMApp.getApp().getPrefs().setAskForCategory(false);
        UMApp.getApp().getPrefs().setUsernameLeasePreference(false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Regroups the reports already loaded, without a new fetch, and stops handling the result
        // there.
        if (requestCode == RC_ISSUE_DETAIL) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                new RefreshIssueListTask().execute();
            } else {
                new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return;
        }
        // These request codes only redraw the current rows. Both expect the adapter to exist
        // already.
        if (requestCode == RC_GET_COMMENTS) {
            mAdapter.notifyDataSetChanged();
        }
        if (requestCode == RC_SETTING) {
            mAdapter.notifyDataSetChanged();
        }


        if (data == null) {
            return;
        }
        // Stores the picked zone label and ward count. The zone chip changes later, when the
        // drawer closes and onFilterChanged calls onZoneSortChange. For example, count 1 with zone
        // "North" and ward "W1" gives "North-W1", and any other count gives the formatted count.
        if (resultCode == RC_GET_ZONES) {
            String zoneName = data.getExtras().getString("extra_request");
            tfZone.setText(zoneName);
            countSelectedWards = data.getExtras().getInt("extra_ward_count", 0);
            if (countSelectedWards == 1) {
                String wardName = data.getExtras().getString("extra_ward_name");
                userSelectedZone = zoneName + "-" + wardName;
            } else {
                userSelectedZone = String.format(getString(R.string.selected_wards_count), countSelectedWards);
            }
        }


        if (requestCode == RC_INNER_DETIALS) {

            if (data == null) {
                return;
            }

            String action = data.getStringExtra("action");

            // "deleted" removes the report locally and regroups. "onDataChange" updates its
            // bookmark flag and comments in place.
            if (action.equalsIgnoreCase("deleted")) {
                String lease_report_Id = data.getStringExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_REPORT_ID);
                DeleteIssue(lease_report_Id);
            } else if (action.equalsIgnoreCase("onDataChange")) {
                String mIssueId = data.getStringExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_REPORT_ID);
                ArrayList<InnerComment> listExtraCommentsList = (ArrayList<InnerComment>) data.getSerializableExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_COMMENT);
                boolean is_bookmarked = data.getBooleanExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK, false);

                // When bookmark & comment change, refresh list item in background
                if (mIssueId != null) {
                    setData(listExtraCommentsList, mIssueId, is_bookmarked);
                }
            }
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and clears the saved title and description in Prefs.
        resetSavedTitle();
        // The initial load runs only on the first resume. With no reports yet it fetches directly
        // and shows the progress bar; otherwise it reloads through the pull spinner. When offline
        // nothing happens, and because updated is already true, later resumes do not retry.
        if (!updated) {
            updated = true;
            if (EnvironmentUtils.isNetworkConnected()) {
                if (listIssues.size() == 0) {
                    lNoIssues.setVisibility(View.GONE);
                    issuesProgressBar.setVisibility(View.VISIBLE);
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);
                    }
                    updateIssues();
                } else {
                    elvIssues.setRefreshing();
                }
            }
        }

    }

    private void resetSavedTitle() {
        Prefs prefs = UMApp.getApp().getPrefs();
        prefs.setSavedDescription("");
        prefs.setSavedTitle("");
    }

    private void setListUpdated() {
        // The Handler belongs to the main thread that creates it, so the spinner is closed on the
        // UI thread 100 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                elvIssues.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * Hides the empty view and then clears every filter through resetFilterClick, which also
     * reloads the list.
     */
    public void showAllIssuesClick(View v) {
        lNoIssues.setVisibility(View.GONE);
        resetFilterClick(v);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu, then leaves the map, and only after that leaves the
        // activity. Leaving the map cancels the fetch while its progress dialog is up.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else if (mapVisible) {
            if (pd != null && pd.isShowing()) {
                task.cancel(true);
            }
            btnShowMap(null);
        } else {
            super.onBackPressed();
        }
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    public void goLogin() {
        CheckupUtils.goLogin(this);
    }

    /**
     * Hide_Keyboard
     */
    public void Hide_Keyboard(Activity activity) {
        // With no focused view, getCurrentFocus() returns null and the call throws. The catch
        // absorbs it, so nothing happens.
        try {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches between list and map. When offline nothing changes. Any pending or running fetch is
     * cancelled and paging goes back to page 1. Returning to the list empties the adapter and
     * reloads through the pull spinner, while opening the map calls updateIssues directly, which
     * shows the progress dialog and requests map data because mapVisible is already true.
     */
    public void btnShowMap(View v) {
        if (noInternet()) {
            return;
        } else {

            mapVisible = !mapVisible;
            showFeed(!mapVisible);
            showMap(mapVisible);
            if (mapVisible) {
                if (type != null && type.equals("mine")) {
                    FlurryAgent.logEvent(getString(R.string.view_my_reports) + " - Map Button Clicked");
                } else if (type != null && type.equals("commented")) {
                    FlurryAgent.logEvent(getString(R.string.view_my_comments) + " - Map Button Clicked");
                } else {
                    FlurryAgent.logEvent(getString(R.string.field_reports) + " - Map Button Clicked");
                }
                btnMapList.setImageResource(R.drawable.btn_list_report);
                btnCurrentLocation.setVisibility(View.VISIBLE);
                btnHeatMap.setVisibility(View.VISIBLE);
                btnPinMap.setVisibility(View.VISIBLE);
                // With no pins yet, the camera goes to the default point at zoom 6 until the new
                // fetch redraws the map. A map not ready yet is placed by onMapReady.
                if (markerMap.size() == 0 && map != null) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(gujratLatitude, gujratLongitude), 6);
                    map.animateCamera(update);
                }
            } else {
                if (type != null && type.equals("mine")) {
                    FlurryAgent.logEvent(getString(R.string.view_my_reports) + " - List Button Clicked");
                } else if (type != null && type.equals("commented")) {
                    FlurryAgent.logEvent(getString(R.string.view_my_comments) + " - List Button Clicked");
                } else {
                    FlurryAgent.logEvent(getString(R.string.field_reports) + " - List Button Clicked");
                }
                btnMapList.setImageResource(R.drawable.btn_map_report);
                btnCurrentLocation.setVisibility(View.INVISIBLE);
                btnHeatMap.setVisibility(View.INVISIBLE);
                btnPinMap.setVisibility(View.INVISIBLE);
            }

            if ((task != null && (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING))) {
                task.cancel(true);
            }
            resetPager();
            if (!mapVisible) {
                if (mAdapter != null) {
                    mAdapter.setIssues(listIssueCatName, mapIssueList);
                    mAdapter.notifyDataSetChanged();
                }
                lNoIssues.setVisibility(View.GONE);
                elvIssues.setRefreshingLabel("Loading...");
                elvIssues.setRefreshing();
            } else {
                updateIssues();
            }
        }
    }

    /**
     * Click current location (MyLocation) button.
     * Moves the camera to the last known device location, if any.
     */

    public void onClickCurrentLocation(View view) {
        // Nothing happens when no last known location is available.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation != null) {
            double lat = lastLocation.getLatitude();
            double lng = lastLocation.getLongitude();
            currentLocationLatLng = new LatLng(lat, lng);
            moveCamera(currentLocationLatLng);
        }

    }

    /**
     * Sets isHeatMapEnable=true and call updateMapMarkers()
     * if isHeatMapEnable==true then return.
     */
    public void onClickHeatMap(View view) {
        if (isHeatMapEnable) {
            return;
        }
        isHeatMapEnable = true;
        updateMapMarkers();
    }

    /**
     * Sets isHeatMapEnable=false and call updateMapMarkers()
     * if isHeatMapEnable==false then return.
     */
    public void onClickPinMap(View view) {
        // The analytics event is logged before the mode check, so a tap while already in pin mode
        // is still counted.
        if (type != null && type.equals("mine")) {
            FlurryAgent.logEvent(getString(R.string.view_my_reports) + " - Map Marker Button Clicked");
        } else if (type != null && type.equals("commented")) {
            FlurryAgent.logEvent(getString(R.string.view_my_comments) + " - Map Marker Button Clicked");
        } else {
            FlurryAgent.logEvent(getString(R.string.field_reports) + " - Map Marker Button Clicked");
        }
        if (!isHeatMapEnable) {
            return;
        }
        isHeatMapEnable = false;
        updateMapMarkers();
    }

    /**
     * Update feed UI
     *
     * @param visible
     */
    private void showFeed(boolean visible) {
        issuesContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private void showMap(boolean visible) {
        mapContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Initialize Map Object
     */
    private void initMap() {
        // The map fragment comes from the layout. getMapAsync delivers the map later to
        // onMapReady, and until then map stays null.
        if (map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }


    /**
     * Add Heat Map
     */
    private void addHeatMap(List<InnerLeaseReport> listOfFilteredIssues) {
        /* Convert issuesList into LatLng  */
        List<LatLng> list = new ArrayList<LatLng>();
        // Every report is included, even those at (0, 0), which pin mode skips.
        for (InnerLeaseReport issue : listOfFilteredIssues) {
            list.add(new LatLng(issue.getLatitude(), issue.getLongitude()));
        }

        // HeatmapTileProvider.Builder rejects an empty point list, so no overlay is added when
        // there are no reports. Opacity 1 is fully opaque, and the radius is 50 pixels.
        if (list.size() > 0) {
            // Create a heat map tile provider, passing it the latlngs of the issues.
            HeatmapTileProvider mProvider = new HeatmapTileProvider.Builder()
                    .data(list)
                    .build();
            mProvider.setOpacity(1);
            mProvider.setRadius(50);
            map.addTileOverlay(new
                    TileOverlayOptions().tileProvider(mProvider));
        }
    }


    /**
     * Display issues according to heat map or marker map selected by user
     */
    private void updateMapMarkers() {
        if (map == null) {
            return;
        }

        LogTag.d("updateMapMarkers Start");
        // Clearing removes old overlays and pins, so switching between heat and pin mode never
        // stacks layers.
        map.clear();
        // The adapter receives the markerMap reference, so its info windows see the pins added
        // below.
        map.setInfoWindowAdapter(new LeaseReportContentAdapter(markerMap));
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (noInternet()) {
                    return;
                }
                InnerLeaseReport selectedItem = markerMap.get(marker);
                String id_lease_report = selectedItem.getId();
                Intent detailIntent = new Intent(ViewLeaseReportsActivity.this,
                        ViewLeaseReportPDFActivity.class);
                detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_REPORT_ID, id_lease_report);
                detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK, selectedItem.isBookmarked());
                detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_COMMENT, selectedItem.getLatestComments());
                detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_IS_MY_REPORT, selectedItem.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID()));
                detailIntent.putExtra("type", type);
                startActivityForResult(detailIntent, RC_INNER_DETIALS);
            }
        });
        // Works on a copy of listIssues, so a regroup or page that arrives during drawing does not
        // change the loop.
        List<InnerLeaseReport> listOfFilteredIssues = new ArrayList<>();
        listOfFilteredIssues.addAll(listIssues);
        if (isHeatMapEnable) {
            addHeatMap(listOfFilteredIssues);
        } else {

            // Pins are only built in pin mode. Reports with a latitude or longitude of exactly 0
            // get no pin and do not affect the camera bounds.
            markerMap.clear();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (InnerLeaseReport inner : listOfFilteredIssues) {

                double latitude = inner.getLatitude();
                double longituted = inner.getLongitude();
                if (latitude != 0 && longituted != 0) {
                    LatLng latLng = new LatLng(inner.getLatitude(), inner.getLongitude());
                    builder.include(latLng);
                    // An exception while adding one pin skips only that pin, and the rest are
                    // still drawn.
                    try {
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(inner.getLease().getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic))
                        );
                        markerMap.put(marker, inner);
                    } catch (Exception ex) {
                    }
                }
            }
            // The camera fits all pins with 18 pixels of padding. With no pins it moves to the
            // default point at zoom 6.
            if (markerMap.size() > 0) {
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 18);
                map.moveCamera(update);
            } else {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(gujratLatitude, gujratLongitude), 6);
                map.animateCamera(update);
            }

        }
        LogTag.d("updateMapMarkers Completed");
    }


    /**
     * Change current camera position
     *
     * @param latLng
     */
    private void moveCamera(final LatLng latLng) {
        // Jumps without animation. The zoom is 10 in heat mode and 11.5 in pin mode.
        if (map == null) {
            return;
        }
        float default_zoom = isHeatMapEnable ? 10 : 11.5f;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, default_zoom);
        map.moveCamera(update);
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Google API Client On Start
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    /**
     * Google API Client On Stop
     */
    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Both connection callbacks are empty. The client is only queried when the current-location
     * button is tapped.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        /*
         * Google Play services can resolve some errors it detects. If the error has a resolution, try
         * sending an Intent to start a Google Play services activity that can resolve error.
         */
        if (result.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                result.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            /*
             * If no resolution is available, display a dialog to the user with the error.
             */
            showErrorDialog(result.getErrorCode());
        }
    }

    // Helper method to show error dialog
    private void showErrorDialog(int errorCode) {
        // Get the error dialog from Google Play services
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
        // If Google Play services can provide an error dialog
        if (errorDialog != null) {
            // Create a new DialogFragment in which to show the error dialog
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            // Set the dialog in the DialogFragment
            errorFragment.setDialog(errorDialog);
            // Show the error dialog in the DialogFragment
            errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
        }
    }

    /**
     * Map Type Selection
     */
    public void mapTypeClick(View v) {
        // This local variable hides the type field, so this method changes only the map type. It
        // acts as a single choice: exactly one of the three options is checked. An unknown view id
        // keeps the standard type and leaves the checks alone. The checks change even before the
        // map is ready, but the map type is only applied once the map exists.
        int type = GoogleMap.MAP_TYPE_NORMAL;
        switch (v.getId()) {
            case R.id.tvStandard:
                type = GoogleMap.MAP_TYPE_NORMAL;
                tvStandard.setChecked(true);
                tvHybrid.setChecked(false);
                tvSatellite.setChecked(false);
                break;
            case R.id.tvHybrid:
                type = GoogleMap.MAP_TYPE_HYBRID;
                tvStandard.setChecked(false);
                tvHybrid.setChecked(true);
                tvSatellite.setChecked(false);
                break;
            case R.id.tvSatellite:
                type = GoogleMap.MAP_TYPE_SATELLITE;
                tvStandard.setChecked(false);
                tvHybrid.setChecked(false);
                tvSatellite.setChecked(true);
                break;
        }
        if (map != null) {
            map.setMapType(type);
        }
    }


    /**
     * Regroups a snapshot of listIssues off the main thread, then connects the result to the
     * adapter, the chips and the map. It is started after every successful page, on entry, after a
     * deletion and after some detail results.
     */
    private class RefreshIssueListTask extends AsyncTask<Void, Void, HashMap<String, List<InnerLeaseReport>>> {
        /**
         * The snapshot this run groups, and the header list that goes with its result.
         */
        private List<InnerLeaseReport> issues;
        private List<String> categories;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The run from onCreate comes before the first resume, so it clears everything and
            // shows an empty state.
            if (!updated) {
                resetPager();
            }
            issues = new ArrayList<>();
            // The report list is copied here on the main thread, so grouping works on a snapshot
            // while listIssues can still change. This newer snapshot supersedes the previous
            // regroup, which is cancelled.
            issues.addAll(listIssues);
            if (refreshTask != null)
                refreshTask.cancel(false);
            refreshTask = this;
            // The empty view shows only when no pull refresh is running, because a refresh will
            // decide the state itself.
            if (!elvIssues.isRefreshing()) {
                lNoIssues.setVisibility(issues.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        protected HashMap<String, List<InnerLeaseReport>> doInBackground(Void... params) {
            // With no reports, or once cancelled, the current mapIssueList is returned unchanged.
            // After resetPager that map is empty, which shows the empty state below.
            synchronized (formatter) {
                if (issues.size() > 0 && !isCancelled()) {
                    mapIssueList = getIssues(issues);
                }
                // Captured inside the lock, so the headers published later always match the map
                // returned with them.
                categories = listIssueCatName;
                return mapIssueList;
            }
        }

        @Override
        protected void onPostExecute(final HashMap<String, List<InnerLeaseReport>> mapIssue) {
            super.onPostExecute(mapIssue);
            // The same lock guards the hand-off. Java monitors are re-entrant, so calling
            // resetPager while holding it does not block.
            synchronized (formatter) {
            listIssueCatName = categories;

            // The first non-empty result creates the adapter, wraps it for the pull-to-refresh
            // list, expands every group and installs the row callbacks.
            if (mAdapter == null && mapIssue.size() > 0) {
                boolean isMyReport = type != null && type.equalsIgnoreCase("mine") ? true : false;
                mAdapter = new ViewLeaseReportAdapter(ViewLeaseReportsActivity.this, listIssueCatName, mapIssue, isMyReport);
                final WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
                elvIssues.getExpandableListview().setAdapter(wrapperAdapter);
                for (int i = 0; i < listIssueCatName.size(); i++) {
                    elvIssues.getExpandableListview().expandGroup(i);
                }
                mAdapter.setHandler(new ViewLeaseReportAdapter.IAdapterEvent() {
                    @Override
                    public void onLastRowShown() {

                        Prefs prefs = UMApp.getApp().getPrefs();
                        int lastQueriedPage = prefs.getLastQueriedPage();
                        int pagesCount = prefs.getPagesCount();
                        if (pagesCount > 0 && lastQueriedPage < pagesCount) {
                            prefs.setLastQueriedPage(lastQueriedPage + 1);
                            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                                task.cancel(true);
                            }
                            updateIssues();
                        }
                    }

                    @Override
                    public void onLeaseAuthorClick(InnerLeaseReport selectedItem) {

                        if (!elvIssues.isRefreshing() && UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
                            if (userId == null) {
                                isApplyingSorting = true;
                                userId = selectedItem.getUser().getId();
                                // The first and last names are each capitalized, and only the
                                // last-name part has its spaces removed.
                                tvUserName.setText(UMApp.capitalize(selectedItem.getUser().getFirst_name()) + UMApp.capitalize(selectedItem.getUser().getLast_name()).replace(" ", ""));
                                elvIssues.setRefreshingLabel("Applying Filters...");
                                llExtraSortIssue.setVisibility(View.VISIBLE);
                                llUserIssueSort.setVisibility(View.VISIBLE);
                                elvIssues.setRefreshing();
                            }
                        } else if (UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
                            Toast.makeText(ViewLeaseReportsActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
                        } else {
                            String id_lease_report = selectedItem.getId();
                            Intent detailIntent = new Intent(ViewLeaseReportsActivity.this,
                                    ViewLeaseReportPDFActivity.class);
                            detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_REPORT_ID, id_lease_report);
                            detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK, selectedItem.isBookmarked());
                            detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_COMMENT, selectedItem.getLatestComments());
                            detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_IS_MY_REPORT, selectedItem.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID()));
                            detailIntent.putExtra("type", type);
                            startActivityForResult(detailIntent, RC_INNER_DETIALS);
                        }
                    }

                    @Override
                    public void onLeaseNameClick(InnerLeaseReport selectedItem) {
                        if (!elvIssues.isRefreshing() && UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
                            if (leaseId == null) {
                                isApplyingSorting = true;
                                leaseId = selectedItem.getLeaseId();
                                tvLeaseNo.setText(selectedItem.getLease().getNameOfLessee());
                                elvIssues.setRefreshingLabel("Applying Filters...");
                                llExtraSortIssue.setVisibility(View.VISIBLE);
                                llLeaseIssueSort.setVisibility(View.VISIBLE);
                                elvIssues.setRefreshing();
                            }
                        } else if (UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
                            Toast.makeText(ViewLeaseReportsActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
                        } else {
                            String id_lease_report = selectedItem.getId();
                            Intent detailIntent = new Intent(ViewLeaseReportsActivity.this,
                                    ViewLeaseReportPDFActivity.class);
                            detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_REPORT_ID, id_lease_report);
                            detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK, selectedItem.isBookmarked());
                            detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_COMMENT, selectedItem.getLatestComments());
                            detailIntent.putExtra(ViewLeaseReportPDFActivity.EXTRA_IS_MY_REPORT, selectedItem.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID()));
                            detailIntent.putExtra("type", type);
                            startActivityForResult(detailIntent, RC_INNER_DETIALS);
                        }
                    }
                });
            } else if (mapIssue.size() > 0 && mAdapter != null) {
                mAdapter.setIssues(listIssueCatName, mapIssue);
                for (int i = 0; i < listIssueCatName.size(); i++) {
                    elvIssues.getExpandableListview().expandGroup(i);
                }
            } else if (mAdapter != null && mapIssue.size() == 0) {
                resetPager();
                mAdapter.setIssues(listIssueCatName, mapIssueList);
                mAdapter.notifyDataSetChanged();
            }
            Prefs prefs = UMApp.getApp().getPrefs();
            // When the no-issues-display preference is on, an empty result shows the empty view.
            // Otherwise the filter chips are refreshed instead.
            if (prefs.isNoIssuesDisplay()) {
                prefs.setNoIssuesDisplay(true);
                lNoIssues.setVisibility(mapIssue.size() == 0 ? View.VISIBLE : View.GONE);
            } else {
                changeExtraSortUI();
            }
            // The sort tabs are hidden when there is nothing to sort.
            llIssueSorting.setVisibility(mapIssue.size() == 0 ? View.GONE : View.VISIBLE);
            String lastUpdateText = getResources().getString(R.string.loading);
            elvIssues.setRefreshingLabel(lastUpdateText);
            LogTag.d("RefreshIssueListTask Completed");
            // The map is redrawn from listIssues after each regroup, even while it is hidden.
            updateMapMarkers();
            }
        }
    }

    /**
     * Searches a copy in the same order, so the index found is also valid in listIssues, and
     * removes only the first report with that id. Removing the last report clears everything.
     * Otherwise the adapter is dropped so the regroup builds a new one and expands every group
     * again.
     */
    private void DeleteIssue(String lease_report_id) {
        List<InnerLeaseReport> mLeaseReportListTemp = new ArrayList<>();
        mLeaseReportListTemp.addAll(listIssues);
        for (int i = 0; i < mLeaseReportListTemp.size(); i++) {
            InnerLeaseReport temp = mLeaseReportListTemp.get(i);
            if (temp.getId().equalsIgnoreCase(lease_report_id)) {
                listIssues.remove(i);
                break;
            }
        }
        if (listIssues.size() == 0) {
            resetPager();
            if (mAdapter != null) {
                mAdapter.setIssues(listIssueCatName, mapIssueList);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter = null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new RefreshIssueListTask().execute();
        } else {
            new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Updates the first report with this id in place. The bookmark flag is always set, and
     * comments only when a list was returned. The adapter's group lists hold the same report
     * objects, so redrawing shows the change without a regroup. When no id matches, nothing
     * changes.
     */
    private void setData(ArrayList<InnerComment> listExtraCommentsList, String mLeaseReportId, boolean is_bookmarked) {

        for (InnerLeaseReport inner : listIssues) {
            if (mLeaseReportId.equalsIgnoreCase(inner.getId())) {
                inner.setIsBookmarked(is_bookmarked);
                if (listExtraCommentsList != null) {
                    inner.setLatestComments(listExtraCommentsList);
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Looks for a report whose lease id matches the "extra.issue.id" extra and redraws the adapter
     * if one is found, without changing any report data.
     */
    private void removeComments(Intent data) {
        String mIssue_id = data.getStringExtra("extra.issue.id");
        for (InnerLeaseReport inner : listIssues) {
            if (mIssue_id.equalsIgnoreCase(inner.getLeaseId())) {
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

}
