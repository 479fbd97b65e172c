/*
 * Shows road check-in reports in a pull-to-refresh expandable list, fetched page by page through
 * RoadCheckinListTask and grouped into header rows by date or by zone according to the sort type
 * kept in Prefs. updateIssues builds each query from the launching intent's extras, the shared
 * SearchFilter (dates, zones, wards, search text) and the challan, royal pass and overload
 * statuses picked in a right-hand sliding filter panel, then appends each returned page to
 * listIssues. After every fetch a RefreshIssueListTask snapshots listIssues, regroups it off the
 * UI thread into listIssueCatName and mapIssueList while holding the formatter lock, and creates
 * or updates the RoadCheckinAdapter. resetPager clears that shared state and the paging counters
 * in Prefs. Most filter and sort actions then call setRefreshing on the list, which in this
 * pull-to-refresh library runs the refresh listener set in onCreate and so starts the next query.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.WrapperExpandableListAdapter;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.adapter.RoadCheckinAdapter;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.RoadCheckinListTask;
import com.fendevel.smartcity311.fieldapp.spotinspection.ViewSpotApplications;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.SpotReport;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Config;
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

public class ViewRoadCheckingActivity extends RoboFragmentActivity {
    /**
     * Request code handed to the Play services error dialog, so the result of its resolution
     * screen comes back to onActivityResult with this value.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "log_tag";
    public final String EXTRA_TYPE = "extra.type";
    /**
     * Request codes for startActivityForResult. RC_INNER_DETIALS is used for every detail screen
     * opened from the list, and RC_GET_ZONES for the zone picker. onActivityResult dispatches on
     * these values.
     */
    public static final int RC_ISSUE_DETAIL = 30;
    public static final int RC_GET_COMMENTS = 10;
    public static final int RC_INNER_DETIALS = 88;
    /**
     * Date format with the default locale whose output strings are the group and subheader keys
     * for date-based sorting. The same object is the lock that guards listIssues, listIssueCatName
     * and mapIssueList between the UI thread and the background regroup. That lock also keeps this
     * SimpleDateFormat, which is not thread-safe, from being used by two threads at once.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
    public static final int RC_GET_APPLICATION = 89;
    public static final int RC_GPS = 40;
    public static final int RC_SETTING = 50;
    public static final int RC_GET_ZONES = 60;
    /**
     * Set when the user picks a date that differs from the previous one, or read from the app when
     * the filter icon is updated. It controls the date chip in the extra-sort bar and makes the
     * filter icon non-default.
     */
    private boolean dateFiltered = false;
    /**
     * True only while updateIssues finds a zone or ward selection that is neither empty nor the
     * full set of zones plus wards. onZoneSortChange and the reset handlers clear it.
     */
    private boolean zoneFiltered = false;

    private TextView tvChallanAll,tvChallanNotVerified,tvChallanVerified,tvRoyalPassAll,tvRoyalPassNotVerified,tvRoyalPassVerified,tvOverloadedAll,tvOverloadedYes,tvOverloadedNo;
    private TypefaceTextView tfStartDate;
    private TypefaceTextView tfEndDate;
    private TypefaceTextView tfDateCount;

    private String EXTRA_IS_REPORT = "extra.is.report";

    private CheckBox cbCommented;
    private CheckBox cbLeaseUsernamePreference;
    private TypefaceTextView tfZone;

    /**
     * Filter values sent with every query. They stay empty until getFilterView fills them from
     * Prefs or sets them to "all", and are then changed by the three status-change handlers.
     */
    private String challanStatus = "";
    private String royalpassStatus = "";
    private String overloadStatus = "";

    private EditText edSearch;


    private LinearLayout llSettings;

    /**
     * Human-readable date used for the start and end labels in the filter panel.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    /**
     * Query format yyyy-MM-dd sent to the server. showDateDifference also uses it to drop the time
     * of day before counting days.
     */
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private LinearLayout llCommented;
    private LinearLayout llLeaseUsernamePreference;
    private boolean updated = false;
    /**
     * Totals of zones and wards in the local database, filled by getFilterView. When the number of
     * selected zone and ward ids equals their sum, updateIssues treats the selection as unfiltered
     * and sends no zones.
     */
    private int CountAllZone = 0;
    private int CountAllWard = 0;

    /**
     * Number of selected wards. getFilterView increments it while walking the selected wards, and
     * a zone picker result overwrites it.
     */
    private int countSelectedWards = 0;

    private boolean isReport = false;

    @InjectView(R.id.issuesProgressBar)
    private ProgressBar issuesProgressBar;

    @InjectView(R.id.elvIssues)
    private PullToRefreshExpandableListView elvIssues;

    /**
     * Created by the first regroup that has data. Setting it to null forces the next regroup to
     * build a new adapter, attach its handler and expand every group again.
     */
    private RoadCheckinAdapter mAdapter;
    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;
    private boolean mapVisible = false;
    double ahmedabadLat = 23.02579;
    double ahmedabadLng = 72.58726;
    private boolean isApplyingSorting = false;

    @InjectView(R.id.llIssueSorting)
    private LinearLayout llIssueSorting;
    @InjectView(R.id.tvSortDate)
    private TextView tvSortDate;
    @InjectView(R.id.tvSortDateZone)
    private TextView tvSortDateZone;
    @InjectView(R.id.tvSortZoneDate)
    private TextView tvSortZoneDate;
    @InjectView(R.id.tvSortZoneWard)
    private TextView tvSortZoneWard;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.tvDate)
    private TextView tvDate;


    @InjectView(R.id.llSortDate)
    private LinearLayout llSortDate;
    @InjectView(R.id.llSortDateZone)
    private LinearLayout llSortDateZone;
    @InjectView(R.id.llSortZoneDate)
    private LinearLayout llSortZoneDate;
    @InjectView(R.id.llSortZoneWard)
    private LinearLayout llSortZoneWard;

    @InjectView(R.id.llExtraSortIssue)
    private LinearLayout llExtraSortIssue;

    @InjectView(R.id.llDateIssueSort)
    private LinearLayout llDateIssueSort;
    @InjectView(R.id.tvUserName)
    private TextView tvUserName;
    @InjectView(R.id.llUserIssueSort)
    private LinearLayout llUserIssueSort;
    @InjectView(R.id.tvLeaseNo)
    private TextView tvLeaseNo;
    @InjectView(R.id.llLeaseIssueSort)
    private LinearLayout llLeaseIssueSort;
    @InjectView(R.id.tvZoneName)
    private TextView tvZoneName;
    @InjectView(R.id.llZoneIssueSort)
    private LinearLayout llZoneIssueSort;

    /**
     * The filter panel is attached as the secondary menu of this sliding menu, and opening or
     * closing it drives when filter changes are applied.
     */
    private SlidingMenu slidingMenu;
    private View filter;
    private ProgressDialog pd;
    /**
     * When non-null, restricts the query to one user's reports. It is set from the intent or from
     * tapping an author, and cleared by the user chip or by a full reset.
     */
    private String userId;
    private String leaseId;
    /**
     * Label shown in the zone chip, either "zone-ward" for one ward or a formatted count for
     * several. null means no zone chip.
     */
    private String userSelectedZone;
    private String designation = "";


    @InjectView(R.id.ivBack)
    private ImageButton ivBack;
    @InjectView(R.id.ibFilter)
    private ImageButton ibFilter;

    @InjectView(R.id.issuesContainer)
    private FrameLayout issuesContainer;

    /**
     * Group header keys in order of first appearance: formatted dates for sort types 0 and 1, zone
     * names for 2 and 3. Position i here matches key "i" in mapIssueList.
     */
    private List<String> listIssueCatName = new ArrayList<>();
    /**
     * Scratch list of subheader values already seen inside the group currently being built.
     * getIssues clears it for each group.
     */
    private List<String> listIssueSubCatName = new ArrayList<>();
    /**
     * All reports received since the last resetPager. Each successful page is appended here, and
     * it is the source every regroup snapshots.
     */
    private List<SpotReport> listIssues = new ArrayList<>();
    /**
     * The most recently started regroup. A newer regroup or resetPager cancels it, so a stale
     * snapshot does not overwrite newer data.
     */
    private RefreshIssueListTask refreshTask;
    private String title = "";
    private String type = "";
    private String zoneId = "";
    /**
     * Fixed range passed in by the intent. When both are set, updateIssues uses them instead of
     * the filter's dates and the filter button is hidden.
     */
    private Date dateStart, dateEnd;

    /**
     * Reads the optional extras, builds the controls and the filter panel, installs the refresh
     * listener and runs an initial regroup; the first network query is issued later by onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_road_inspection);


        // Every extra is optional. Absent keys keep the field defaults: empty title, type and
        // zoneId, null userId and null dates.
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
                // The chip text is set here, but the user chip only becomes visible through
                // changeExtraSortUI after a regroup.
                tvUserName.setText(extras.getString("user_name"));
            }

            if (extras.containsKey("extra_zone_id")) {
                zoneId = extras.getString("extra_zone_id");
            }

            if (extras.containsKey("extra_designation")) {
                designation = extras.getString("extra_designation");
            }


            if (extras.containsKey("extra_start_date")) {
                // The dates are read as Serializable values and cast to Date.
                dateStart = (Date)extras.get("extra_start_date");
            }
            if (extras.containsKey("extra_end_date")) {
                dateEnd = (Date)extras.get("extra_end_date");
            }

        }
        // Called only for its side effect; the returned flag is not used here.
        noInternet();

        checkGooglePlayServices(this);

        // Must run after the extras are read, because it uses title and the two intent dates.
        InitControls();
        setLastUpdated();

        // Keeps a date range the user already edited; otherwise the filter's dates go back to
        // their defaults before the first query is built.
        UMApp.getApp().setSearchFilter();
        if (!UMApp.getApp().getSearchFilter().isChanged())
            UMApp.getApp().getSearchFilter().resetDates();
        dateFiltered = UMApp.getApp().isDateFiltered();

        zoneFiltered = false;

        // Single entry point for new queries, used both by the pull gesture and by every
        // setRefreshing call. Offline it only ends the refresh animation. Online it clears all
        // data, shows the empty data in the adapter, drops the adapter, cancels a running fetch
        // and starts a fresh query from page 1.
        elvIssues.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

                                           @Override
                                           public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                                               lNoIssues.setVisibility(View.GONE);

                                               if (noInternet()) {
                                                   setListUpdated();
                                               } else {
                                                   resetPager();
                                                   if (mAdapter != null) {
                                                       mAdapter.setIssues(listIssueCatName, mapIssueList);
                                                       mAdapter.notifyDataSetChanged();
                                                   }
                                                   // With the adapter dropped, the next regroup creates
                                                   // a new one and expands all its groups, instead of
                                                   // swapping data into the old one.
                                                   mAdapter = null;
                                                   // Only the latest fetch is kept, so a page from the
                                                   // previous query cannot be appended after the reset.
                                                   if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                                                       task.cancel(true);
                                                   }
                                                   updateIssues();
                                               }

                                           }

                                       }
        );

        // Builds the filter panel, which binds edSearch, cbCommented and the status views.
        // updateIssues reads these, so this must finish before the first query in onResume.
        initMenu();
        // onPreExecute runs inside this call while updated is still false, so the pager is reset
        // to page 1 and the empty state is shown before onResume sends the first query. From
        // Honeycomb on, the thread-pool executor lets regroups run beside the network task instead
        // of queuing behind it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            new RefreshIssueListTask().execute();
        else
            new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    private void InitControls() {

        tfTitle.setText(title);

        // A fixed range from the intent overrides the filter dates in updateIssues, so the filter
        // button is hidden in that case.
        if (dateStart!=null && dateEnd!=null){
            ibFilter.setVisibility(View.GONE);
        }

        // Tapping the title scrolls back to the first row, but only once the adapter has at least
        // one group.
        tfTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null && mAdapter.getGroupCount() > 0) {
                    if (elvIssues.getExpandableListview() != null) {
                        elvIssues.getExpandableListview().smoothScrollToPosition(0);
                    }
                }
            }
        });
        // Opens the detail screen for the tapped report. The result is handled in
        // onActivityResult, which deletes the entry or updates its bookmark and comments.
        elvIssues.getExpandableListview().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false while offline leaves the click unconsumed, and no detail screen
                // is opened.
                if (noInternet()) {
                    return false;
                }
                LogTag.d("groupPosition " + groupPosition + " - childPosition " + childPosition);
                SpotReport selectedItem = mAdapter.getChild(groupPosition, childPosition);
                startActivityForResult(RoadDetailActivity.newIntent(ViewRoadCheckingActivity.this, selectedItem, type), RC_INNER_DETIALS);
                return true;
            }
        });
        Prefs prefs = UMApp.getApp().getPrefs();
        // The extra-sort bar starts hidden unless the no-issues-display preference is set.
        if(!prefs.isNoIssuesDisplay()) {
            llExtraSortIssue.setVisibility(View.GONE);
        }
        setSortingHeader();
    }




    /**
     * Click handler shared by the four sort tabs. Each branch runs only when the tapped tab
     * differs from the stored type, so tapping the current tab does nothing. The new type is saved
     * in Prefs before setRefreshing, because both the query's sort parameter and the grouping read
     * it back from Prefs. Grouping by type: 0 is dates only, 1 is dates with zone subheaders, 2 is
     * zones with date subheaders, 3 is zones with ward subheaders.
     */
    public void onIssueSortChange(View v) {
        Prefs prefs = UMApp.getApp().getPrefs();
        int issueSortType = UMApp.getApp().getPrefs().getIssueSortType();
        if(v.getId() == R.id.llSortDate && issueSortType != 0) {
            // While a refresh is running the stored type is left unchanged and only a toast is
            // shown.
            if(!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Truck Checking - Sort By Date clicked");
                // Logs an analytics event, stores the new type, then triggers the refresh
                // listener, which re-queries.
                prefs.setIssueSortType(0);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(this, "Please Wait. Applying Filter." ,Toast.LENGTH_SHORT).show();
            }
        } else if(v.getId() == R.id.llSortDateZone && issueSortType != 1) {
            if(!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Truck Checking - Sort By DateZone clicked");
                prefs.setIssueSortType(1);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            }  else {
                Toast.makeText(this, "Please Wait. Applying Filter." ,Toast.LENGTH_SHORT).show();
            }
        } else if(v.getId() == R.id.llSortZoneDate && issueSortType != 2) {
            if(!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Truck Checking - Sort By ZoneDate clicked");
                prefs.setIssueSortType(2);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(this, "Please Wait. Applying Filter." ,Toast.LENGTH_SHORT).show();
            }
        } else if(v.getId() == R.id.llSortZoneWard && issueSortType != 3) {
            if(!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Truck Checking - Sort By ZoneWard clicked");
                prefs.setIssueSortType(3);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(this, "Please Wait. Applying Filter." ,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Highlights the tab for the stored sort type and dims the other three. A value outside 0 to 3
     * leaves the colours and backgrounds unchanged.
     */
    private void setSortingHeader() {
        int issueSortType = UMApp.getApp().getPrefs().getIssueSortType();
        switch(issueSortType){
            case 0: {
                tvSortDate.setTextColor(Color.parseColor("#0079ff"));
                tvSortDateZone.setTextColor(Color.parseColor("#555555"));
                tvSortZoneDate.setTextColor(Color.parseColor("#555555"));
                tvSortZoneWard.setTextColor(Color.parseColor("#555555"));
                llSortDate.setBackgroundResource(R.drawable.tab_selected_customblue);
                llSortDateZone.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortZoneDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortZoneWard.setBackgroundResource(R.drawable.tab_unselected_customblue);
                break;
            }
            case 1: {
                tvSortDate.setTextColor(Color.parseColor("#555555"));
                tvSortDateZone.setTextColor(Color.parseColor("#0079ff"));
                tvSortZoneDate.setTextColor(Color.parseColor("#555555"));
                tvSortZoneWard.setTextColor(Color.parseColor("#555555"));
                llSortDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortDateZone.setBackgroundResource(R.drawable.tab_selected_customblue);
                llSortZoneDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortZoneWard.setBackgroundResource(R.drawable.tab_unselected_customblue);
                break;
            }
            case 2: {
                tvSortDate.setTextColor(Color.parseColor("#555555"));
                tvSortDateZone.setTextColor(Color.parseColor("#555555"));
                tvSortZoneDate.setTextColor(Color.parseColor("#0079ff"));
                tvSortZoneWard.setTextColor(Color.parseColor("#555555"));
                llSortDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortDateZone.setBackgroundResource(R.drawable.tab_unselected_customblue);
                llSortZoneDate.setBackgroundResource(R.drawable.tab_selected_customblue);
                llSortZoneWard.setBackgroundResource(R.drawable.tab_unselected_customblue);
                break;
            }
            case 3: {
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
    }

    /**
     * Prefs stores the last update as whole seconds in an int.
     */
    private void setLastUpdated() {
        String lastUpdateText = getResources().getString(R.string.last_updated);
        int lastUpdatedTime = UMApp.getApp().getPrefs().getLastUpdated();
        // The cast to long comes before multiplying by 1000. A value such as 1,700,000,000 seconds
        // times 1000 would overflow an int.
        Date date = new Date(((long) lastUpdatedTime) * 1000L);
        lastUpdateText = lastUpdateText + " " + SimpleDateFormat.getDateTimeInstance().format(date);
        elvIssues.setLastUpdatedLabel(lastUpdateText);
    }

    /**
     * Stores the moment as seconds, dropping milliseconds, then refreshes the label from the
     * stored value so both paths show the same text.
     */
    private void setLastUpdated(Date date) {
        int lastUpdatedTime = (int)(date.getTime() / 1000L);
        UMApp.getApp().getPrefs().setLastUpdated(lastUpdatedTime);
        setLastUpdated();
    }

    /**
     * The bar is visible when at least one of user, lease, date or zone narrowing is active. Each
     * chip inside it is shown or hidden by its own flag.
     */
    private void changeExtraSortUI(){
        if(userId != null || leaseId != null || dateFiltered || zoneFiltered) {
            if(userId != null) {
                llUserIssueSort.setVisibility(View.VISIBLE);
            } else {
                llUserIssueSort.setVisibility(View.GONE);
            }
            if(zoneFiltered) {
                llZoneIssueSort.setVisibility(View.VISIBLE);
            } else {
                llZoneIssueSort.setVisibility(View.GONE);
            }
            if(leaseId != null) {
                llLeaseIssueSort.setVisibility(View.VISIBLE);
            } else {
                llLeaseIssueSort.setVisibility(View.GONE);
            }
            if(dateFiltered) {
                llDateIssueSort.setVisibility(View.VISIBLE);
            } else {
                llDateIssueSort.setVisibility(View.GONE);
            }
            llExtraSortIssue.setVisibility(View.VISIBLE);
        } else {
            llExtraSortIssue.setVisibility(View.GONE);
        }
    }
    /**
     * Latest grouping result, keyed by group position as text. The adapter gets it after each
     * regroup, and resetPager clears it.
     */
    private HashMap<String, List<SpotReport>> mapIssueList = new HashMap<>();
    /**
     * Groups reports under the headers built by fillCategory. For each header in order it scans
     * every report, keeps those whose date or zone matches, and marks the first report of each new
     * subheader with setHeader(true). Example with type 1: A(day1, zoneX), B(day1, zoneY), C(day2,
     * zoneX) gives headers [day1, day2], "0" = [A*, B*], "1" = [C*], where * marks a subheader
     * start. The cost is headers times reports. A created_at that is not numeric makes
     * Long.parseLong throw.
     */
    private HashMap<String, List<SpotReport>> getIssues(List<SpotReport> issueList) {
        int issueSortType = UMApp.getApp().getPrefs().getIssueSortType();
        HashMap<String, List<SpotReport>> mapIssue = new HashMap<>();
        // A new list is assigned to the field, and doInBackground then reads that field back into
        // categories.
        listIssueCatName = new ArrayList<>();
        fillCategory(issueList);
        for(int i=0 ; i<listIssueCatName.size() ; i++) {
            String parentName = listIssueCatName.get(i);
            List<SpotReport> issues = new ArrayList<SpotReport>();
            // Cleared for each group, so a zone or date that opened a subheader in an earlier
            // group can open one again here.
            listIssueSubCatName.clear();
            for(int j=0 ; j<issueList.size() ; j++) {
                SpotReport report = issueList.get(j);
                Date mydate;
                String reportDate;
                String zoneName;
                switch(issueSortType){
                    case 0: case 1: {
                        // created_at holds seconds since the epoch as text, so it is scaled to
                        // milliseconds before formatting.
                        mydate = new Date(Long.parseLong(report.getCreated_at())*1000L);
                        reportDate = formatter.format(mydate);
                        if(issueSortType == 1) {
                            zoneName = report.getZone_name();
                            if(!listIssueSubCatName.contains(zoneName) && reportDate.equalsIgnoreCase(parentName)) {
                                listIssueSubCatName.add(zoneName);
                                report.setHeader(true);
                            }
                        }
                        if(parentName.equalsIgnoreCase(reportDate))
                            issues.add(report);
                        break;
                    }
                    case 2: case 3: {
                        zoneName = report.getZone_name();
                        if(zoneName == null) {
                            // Reports without a zone use the same literal key as fillCategory, so
                            // they land in the "00-Others" group.
                            zoneName = "00-Others";
                        }
                        if(issueSortType == 2) {
                            mydate = new Date(Long.parseLong(report.getCreated_at())*1000L);
                            reportDate = formatter.format(mydate);
                            if(!listIssueSubCatName.contains(reportDate) && parentName.equalsIgnoreCase(zoneName)) {
                                listIssueSubCatName.add(reportDate);
                                report.setHeader(true);
                            }
                        } else if(issueSortType == 3) {
                            String wardName = report.getWard_name();
                            if(!listIssueSubCatName.contains(wardName) && parentName.equalsIgnoreCase(zoneName)) {
                                listIssueSubCatName.add(wardName);
                                report.setHeader(true);
                            }
                        }
                        if(parentName.equalsIgnoreCase(zoneName))
                            issues.add(report);
                        break;
                    }
                }
            }
            // The key is the group's index as text, so it lines up with the position of parentName
            // in listIssueCatName.
            if(issues.size() > 0)
                mapIssue.put("" + i, issues);
        }
        return mapIssue;
    }


    private List<Issue> getSortByDateZone(List<Issue> issues) {
        List<Issue> finalIssues = new ArrayList<Issue>();
        for(String zoneName : listIssueSubCatName) {
            List<Issue> list = new ArrayList<Issue>();
            for(Issue issue : issues) {
                if(issue.getZoneName().equalsIgnoreCase(zoneName)) {
                    if(list.size() == 0) {
                        issue.setHeader(true);
                    }
                    list.add(issue);
                }
            }
            if(list.size() > 0) {
                Issue issue = list.get(0);
                issue.setZoneIssueCount(list.size());
                list.set(0, issue);
                finalIssues.addAll(list);
            }
        }
        return finalIssues;
    }

    private List<Issue> getSortByZoneDate(List<Issue> issues) {
        List<Issue> finalIssues = new ArrayList<Issue>();
        for(String date : listIssueSubCatName) {
            List<Issue> list = new ArrayList<Issue>();
            for(Issue issue : issues) {
                if(formatter.format(issue.getDate()).equalsIgnoreCase(date)) {
                    if(list.size() == 0) {
                        issue.setHeader(true);
                    }
                    list.add(issue);
                }
            }
            if(list.size() > 0) {
                Issue issue = list.get(0);
                issue.setZoneIssueCount(list.size());
                list.set(0, issue);
                finalIssues.addAll(list);
            }
        }
        return finalIssues;
    }

    private List<Issue> getSortByZoneWard(List<Issue> issues) {
        List<Issue> finalIssues = new ArrayList<Issue>();
        for(String wardName : listIssueSubCatName) {
            List<Issue> list = new ArrayList<Issue>();
            for(Issue issue : issues) {
                if(issue.getWardName().equalsIgnoreCase(wardName)) {
                    if(list.size() == 0) {
                        issue.setHeader(true);
                    }
                    list.add(issue);
                }
            }
            if(list.size() > 0) {
                Issue issue = list.get(0);
                issue.setZoneIssueCount(list.size());
                list.set(0, issue);
                finalIssues.addAll(list);
            }
        }
        return finalIssues;
    }

    /**
     * Builds listIssueCatName from the reports, adding each distinct date (types 0 and 1) or zone
     * (types 2 and 3) in the order first seen. Report order comes from listIssues, which is page
     * order.
     */
    private void fillCategory(List<SpotReport> issueList) {
        int issueSortType = UMApp.getApp().getPrefs().getIssueSortType();
        Date mydate;
        String reportDate;
        String zoneName;
        switch(issueSortType){
            case 0:
            case 1: {
                for(SpotReport report : issueList) {
                    // Clears header marks left by an earlier grouping. getIssues then sets them
                    // again for the current sort type.
                    report.setHeader(false);

                    mydate = new Date(Long.parseLong(report.getCreated_at())*1000L);
                    reportDate = formatter.format(mydate);

                    // contains is case-sensitive here, while getIssues matches headers ignoring
                    // case.
                    if(!listIssueCatName.contains(reportDate)) {
                        listIssueCatName.add(reportDate);
                    }
                }
                break;
            }
            case 2:
            case 3: {
                for(SpotReport report : issueList) {
                    report.setHeader(false);
                    zoneName = report.getZone_name();
                    if(zoneName == null) {
                        zoneName = "00-Others";
                    }
                    if(!listIssueCatName.contains(zoneName)) {
                        listIssueCatName.add(zoneName);
                    }

                }
                break;
            }
        }
    }

    /**
     * Builds and starts one RoadCheckinListTask for the current page with every active filter. On
     * success the returned reports are appended to listIssues and a regroup runs.
     */
    @SuppressLint("NewApi")
    private void updateIssues() {
        // Request and sub-request lists are reloaded into the shared filter before every query.
        UMApp.getApp().getSearchFilter().loadRequests(this,isReport);
        UMApp.getApp().getSearchFilter().loadSubRequests(this, isReport);

        // A new task is made on each call, and the field always points to the latest one, which
        // the refresh listener and onLastRowShown cancel before starting another.
        task = new RoadCheckinListTask(this);

        if (mapVisible){
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.progress_dialog_message));
            if (mapVisible) {
                pd.setCancelable(true);
                pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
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
        // Page 1 after resetPager. onLastRowShown raises it by one before calling here.
        int pageCount = UMApp.getApp().getPrefs().getLastQueriedPage();
        task.setPage(pageCount);
        task.setChallantype(challanStatus);
        task.setRoyalpassStatus(royalpassStatus);
        task.setOverloadStatus(overloadStatus);

        // The view type is extended when the narrow-commented option is on and its row is visible.
        // Example: "mine" becomes "mine,othercommented", and an empty type becomes
        // "othercommented".
        String sviewtype = type;
        if (UMApp.getApp().getSearchFilter().isNarrowCommented()) {
            if (llCommented != null && llCommented.getVisibility() == View.VISIBLE) {
                if (sviewtype.length() > 0) {
                    sviewtype += ",";
                }
                sviewtype += "othercommented";
            }
        }

        // An empty type is not sent at all.
        if (sviewtype.length() > 0) {
            task.setType(sviewtype);
        }

        // "recent" is the default and is kept for any sort type outside 0 to 3.
        task.setSort("recent");
        if (UMApp.getApp().getPrefs().getIssueSortType() == 0)
            task.setSort("recent");
        else if (UMApp.getApp().getPrefs().getIssueSortType() == 1)
            task.setSort("bydatezone");
        else if (UMApp.getApp().getPrefs().getIssueSortType() == 2)
            task.setSort("byzonedate");
        else if (UMApp.getApp().getPrefs().getIssueSortType() == 3)
            task.setSort("byzoneward");



        task.setUserId(userId);
        task.setZoneId(zoneId);
        task.setDesignation(designation);

        SearchFilter filter = UMApp.getApp().getSearchFilter();

        Date starDate = null;
        Date endDate = null;

        // The intent's fixed range takes precedence over the filter's range.
        if (dateStart != null && dateEnd != null){
            starDate = dateStart;
            endDate = dateEnd;
        } else {
            starDate = filter.getDateStart();
            endDate = filter.getDateEnd();
        }

        // A reversed range is swapped so the start is never after the end; equal dates pass
        // through unchanged.
        if (starDate.after(endDate)){
            Date swap = endDate;
            endDate = starDate;
            starDate = swap;
        }

        String sDate = dateQueryFormat.format(starDate);
        task.setStartingDate(sDate);
        String eDate = dateQueryFormat.format(endDate);
        task.setEnddingDate(eDate);

        if (mapVisible){
            task.setStartingDate(eDate);
        }
        // zone
        List<String> filteredZones = new ArrayList<String>();
        // Zone ids and ward ids go into one list. Example: with 3 zones and 10 wards stored,
        // selecting all 13 counts as no zone filter and nothing is sent, while selecting 4 sends
        // those 4 ids. An empty list leaves zoneFiltered as it was and sends nothing.
        List<Zone> zones = filter.getZones();
        for (Zone zone : zones) {
            filteredZones.add(zone.getZoneId());
        }
        List<Ward> wards = filter.getWards();
        for (Ward ward : wards) {
            filteredZones.add(ward.getWardId());
        }
        if (filteredZones.size() == (CountAllWard+CountAllZone))
            zoneFiltered = false;
        else if (filteredZones.size() > 0) {
            zoneFiltered = true;
            task.setZones(filteredZones);
        }

        // Runs after zoneFiltered is recomputed, so the icon reflects this query.
        updateFilterIcon();

        // The search term is sent only when the search box is not empty.
        String searchTerm = edSearch.getText().toString();
        if (searchTerm.length() > 0)
            task.setSearchTerm(searchTerm);

        // Runs when the task finishes. Errors are handled first by their code, then the refresh
        // indicator is stopped unless the task was cancelled, and only a successful, uncancelled
        // result is appended and regrouped.
        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isOk, boolean isCanceled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (!isOk && task.getError() != null) {
                    if (task.getError().getCode() == 104) {
                        String toLoginPage = task.getError().getMessage();
                        if (!toLoginPage.startsWith("http://") && !toLoginPage.startsWith("https://")) {
                            toLoginPage = "http://" + toLoginPage;
                        }

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(toLoginPage));
                        startActivity(i);
                    } else if (task.getError().getCode() == 302) {
                        // No dialog is shown once the activity is finishing, because it cannot be
                        // shown over a window that is closing.
                        if (isFinishing()) return;
                        final AlertDialog alert = new AlertDialog(ViewRoadCheckingActivity.this);
                        alert.setMessage(task.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                // Code 302 marks the user logged out and, after OK, clears the
                                // task back to the field app home screen.
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(ViewRoadCheckingActivity.this, FieldAppHomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    } else if (task.getError().getCode() == 409) {
                        // For code 409 the verified flag is cleared before the finishing check, so
                        // it is recorded even when no dialog is shown.
                        UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                        if (isFinishing()) return;
                        final AlertDialog alert = new AlertDialog(ViewRoadCheckingActivity.this);
                        alert.setMessage(task.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                Intent intent = new Intent(ViewRoadCheckingActivity.this, EditProfileActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();

                    } else if (task.getError().getMessage() != null) {
                        if (isFinishing()) return;

                        AlertDialog dialog = new AlertDialog(ViewRoadCheckingActivity.this);
                        dialog.setMessage(task.getError().getMessage());
                        dialog.show();
                    } else {
                        if (isFinishing()) return;

                        AlertDialog dialog = new AlertDialog(ViewRoadCheckingActivity.this);
                        dialog.setMessage(getString(R.string.error_fetching_reports));
                        dialog.show();
                    }
                }
                // A cancelled task leaves the indicator running, because the newer query that
                // replaced it finishes it.
                if (!isCanceled) {
                    elvIssues.onRefreshComplete();
                    isApplyingSorting = false;
                    issuesProgressBar.setVisibility(View.GONE);
                }
                // Stores the completion time for the "last updated" label before the new data is
                // shown.
                if (isOk && !isCanceled) {
                    Date result = new Date();
                    setLastUpdated(result);
                    if (mapVisible){
                        if (listIssues != null && listIssues.size()>0)
                            resetPager();
                    }


                    // Pages accumulate here until resetPager, so scrolling to the last row adds
                    // the next page under the existing ones.
                    listIssues.addAll(task.getRoadReport());

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        new RefreshIssueListTask().execute();
                    else
                        new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                }
            }
        });

        // The network task also runs on the thread pool from Honeycomb on, so it does not wait
        // behind a regroup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            task.execute();
        else
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Returns true only when Play services report success. For any other code it returns false,
     * and shows the error dialog only when the error is one the user can resolve.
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
     * Toggles the filter panel. If the main menu is open it only returns to content. If the filter
     * panel is open it closes it and, when the filter changed, persists it and applies it.
     * Otherwise it opens the panel.
     */
    public void btnFilterClicked(View v) {
        if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
            UMApp app = UMApp.getApp();
            // Saving the filter is attempted first. An SQLException is only logged, and the filter
            // is still applied.
            if (app.getSearchFilter().isChanged()){
                try {
                    app.getDbHelper().createOrUpdate(app.getSearchFilter());
                } catch (SQLException e) {
                    LogTag.e(e.getMessage());
                }
                onFilterChanged();
                // The changed flag is cleared after applying, so a later close or toggle does not
                // apply the same change twice.
                app.getSearchFilter().setChanged(false);
            }
        } else {
            slidingMenu.showSecondaryMenu();
        }

    }

    /**
     * Clears all data and paging, shows the empty data, triggers the refresh listener for a new
     * query, then brings the filter icon and zone chip up to date.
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
     * Starts from the filter's own default check and turns it false for any narrowing: search
     * text, dates, zones, user, lease, a visible checked option, or a status other than "all".
     * isDefault true selects home_filter; any narrowing selects home_filter_default.
     */
    private void updateFilterIcon() {
        dateFiltered = UMApp.getApp().isDateFiltered();
        boolean isDefault = UMApp.getApp().getSearchFilter().isDefault();
        if (edSearch.getText().toString().length() > 0)
            isDefault = false;
        // A date filter also forces the bar and date chip visible, with the chip text taken from
        // the two panel labels.
        if (dateFiltered) {
            llExtraSortIssue.setVisibility(View.VISIBLE);
            llDateIssueSort.setVisibility(View.VISIBLE);
            tvDate.setText(
                    tfStartDate.getText().toString() + " - " + tfEndDate.getText().toString()
            );
            isDefault = false;
        }
        if (zoneFiltered)
            isDefault = false;
        if (userId != null)
            isDefault = false;
        if (leaseId != null)
            isDefault = false;
        if (cbCommented.isChecked()) {
            if (llCommented !=null && llCommented.getVisibility() == View.VISIBLE)
                isDefault = false;
        }

        if (cbLeaseUsernamePreference.isChecked()) {
            if (llLeaseUsernamePreference !=null && llLeaseUsernamePreference.getVisibility() == View.VISIBLE)
                isDefault = false;
        }


        // Statuses are compared with equals, so any value other than exactly "all" counts as
        // narrowing.
        if (!challanStatus.equals("all")){
            isDefault = false;
        }
        if (!overloadStatus.equals("all")){
            isDefault = false;
        }
        if (!royalpassStatus.equals("all")){
            isDefault = false;
        }

        int draw = R.drawable.home_filter_default;
        if (isDefault)
            draw = R.drawable.home_filter;

        ibFilter.setImageResource(draw);
    }

    /**
     * Clears all loaded data and restarts paging, cancelling the latest regroup so its older
     * snapshot cannot come back. The next query asks for page 1, and onLastRowShown stays idle
     * until a response sets the page count.
     */
    private void resetPager() {
        // Holding the same lock as the regroup's doInBackground and onPostExecute keeps the
        // clearing from interleaving with a grouping or an adapter install. A cancelled AsyncTask
        // does not get onPostExecute, so the cancelled regroup cannot put its data back.
        synchronized (formatter) {
        if (refreshTask != null)
            refreshTask.cancel(false);
        listIssues.clear();
        listIssueCatName.clear();
        mapIssueList.clear();
        }
        // With a pages count of 0, onLastRowShown requests no further page.
        Prefs p = UMApp.getApp().getPrefs();
        p.setLastQueriedPage(1);
        p.setLastReceivedPage(0);
        p.setPagesCount(0);
    }

    /**
     * Opens the main menu when the sliding menu is shown, after closing the filter panel if it is
     * open.
     */
    public void btnMenuClicked(View v) {
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }
        if (slidingMenu.isShown()) {
            slidingMenu.showMenu();
        } else {
            slidingMenu.showContent();
        }
    }

    /**
     * Creates the sliding menu, puts the filter panel on the right as its secondary menu, and
     * applies filter changes whenever the menu closes.
     */
    private void initMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        // Closing hides the keyboard. If the filter changed, it is saved, applied through
        // onFilterChanged, and its flag cleared.
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                UMApp app = UMApp.getApp();
                Hide_Keyboard(ViewRoadCheckingActivity.this);
                if (app.getSearchFilter().isChanged()){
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

        // The panel is built once. A database failure while building it is rethrown and stops the
        // activity.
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


        // getFilterView marks the filter changed whenever it restores saved statuses. Clearing the
        // flag here keeps that restore from being applied as a user change on the first close.
        UMApp app = UMApp.getApp();
        if (app.getSearchFilter().isChanged()){
            app.getSearchFilter().setChanged(false);
        }

    }



    public void btnBackClick(View v) {
        finish();
    }

    /**
     * Resets the date range to the filter's defaults, updates the labels and day count, hides the
     * date chip and triggers a new query. The filter is saved afterwards, and a save failure is
     * only logged. During a refresh only a toast is shown.
     */
    public void onResetDateSortingClicked(View v) {
        if (!elvIssues.isRefreshing()) {
            SearchFilter filter = UMApp.getApp().getSearchFilter();
            filter.resetDates();
            tfStartDate.setText(dateFormat.format(filter.getDateStart()));
            tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
            dateFiltered = false;
            showDateDifference();
            elvIssues.setRefreshingLabel("Applying Filters...");
            // The whole bar is hidden only when no user, lease or zone narrowing remains.
            if (userId == null && leaseId == null && !zoneFiltered)
                llExtraSortIssue.setVisibility(View.GONE);
            llDateIssueSort.setVisibility(View.GONE);
            elvIssues.setRefreshing();

            try {
                UMApp.getApp().getDbHelper().createOrUpdate(filter);
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
            }
        } else {
            isApplyingSorting = true;
            Toast.makeText(this, "Please Wait. Applying Filter." ,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Removes the user restriction and re-queries. The bar is hidden when no lease, date or zone
     * narrowing is left.
     */
    public void onResetUserSortingClicked(View v) {
        if (!elvIssues.isRefreshing()) {
            elvIssues.setRefreshingLabel("Applying Filters...");
            if (leaseId == null && !dateFiltered && !zoneFiltered)
                llExtraSortIssue.setVisibility(View.GONE);
            llUserIssueSort.setVisibility(View.GONE);
            userId = null;
            elvIssues.setRefreshing();
        } else {
            isApplyingSorting = true;
            Toast.makeText(this, "Please Wait. Applying Filter." ,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Removes the lease restriction and re-queries, hiding the bar when no user, date or zone
     * narrowing is left.
     */
    public void onResetLeaseSortingClicked(View v) {
        if (!elvIssues.isRefreshing()) {
            elvIssues.setRefreshingLabel("Applying Filters...");
            if (userId == null && !dateFiltered && !zoneFiltered)
                llExtraSortIssue.setVisibility(View.GONE);
            llLeaseIssueSort.setVisibility(View.GONE);
            leaseId = null;
            elvIssues.setRefreshing();
        } else {
            isApplyingSorting = true;
            Toast.makeText(this, "Please Wait. Applying Filter." ,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Clears the zone and ward selection, the zone label and chip, and zoneFiltered, then
     * re-queries.
     */
    public void onResetZoneWardSortingClicked(View v) {
        if (!elvIssues.isRefreshing()) {
            // Any exception from clearing the selection is logged, and the rest of the reset still
            // runs.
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
            Toast.makeText(this, "Please Wait. Applying Filter." ,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the zone picker; its selection is expected back in onActivityResult.
     */
    public void selectZone(View v) {


        Intent i = new Intent(this, SelectZoneActivity.class);
        startActivityForResult(i, RC_GET_ZONES);
    }

    /**
     * Opens a date picker for the start or end label, depending on the tapped view, preset to the
     * filter's current date.
     */
    public void selectDate(final View v) {
        final Calendar calBefore = Calendar.getInstance();

        SearchFilter filter = UMApp.getApp().getSearchFilter();
        if (v.getId() == R.id.llStartDate) {
            calBefore.setTime(filter.getDateStart());
        } else if (v.getId() == R.id.llEndDate) {
            calBefore.setTime(filter.getDateEnd());
        }
        final SearchFilter searchFilter = filter;
        final DatePickerDialog mDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker arg0, int year, int month, int day) {

                // dateFiltered becomes true only when year, month or day differs from the previous
                // value. Picking the same date leaves it as it was. Both Calendar and DatePicker
                // use zero-based months, so they compare directly.
                if (calBefore.get(Calendar.YEAR) != year)
                    dateFiltered = true;
                else if (calBefore.get(Calendar.MONTH) != month)
                    dateFiltered = true;
                else if (calBefore.get(Calendar.DATE) != day)
                    dateFiltered = true;

                // Starts from the current time and replaces only year, month and day, so the
                // stored date keeps the current time of day.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DATE, day);

                String date = Config.dateFormat.format(cal.getTime());
                if (v.getId() == R.id.llStartDate) {
                    searchFilter.setDateStart(cal.getTime());
                    tfStartDate.setText(date);
                } else if (v.getId() == R.id.llEndDate) {
                    // When the validation returns true, the end date is neither stored nor shown.
                    boolean isValidatedDate = CheckupUtils.dateValidation(ViewRoadCheckingActivity.this, cal.getTime());
                    if (isValidatedDate) return;
                    searchFilter.setDateEnd(cal.getTime());
                    tfEndDate.setText(date);
                }
                // The filter is marked changed whenever dateFiltered is true, which can also be
                // left over from an earlier pick.
                if (dateFiltered)
                    UMApp.getApp().getSearchFilter().setChanged(true);
                showDateDifference();
            }
        }, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH), calBefore.get(Calendar.DATE));
        mDateDialog.show();

    }

    /**
     * Applies the panel: clears data and paging, closes the panel, saves the filter and
     * re-queries. A save failure is rethrown and stops the activity.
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
     * Only the commented row is handled. It toggles the checkbox and copies the new state into the
     * filter as a change.
     */
    public void sortByClick(View v) {
        if (v == llCommented) {
            cbCommented.setChecked(!cbCommented.isChecked());
            UMApp.getApp().getSearchFilter().setChanged(true);
            UMApp.getApp().getSearchFilter().setNarrowCommented(cbCommented.isChecked());
        }
    }


    /**
     * Loads zones and wards into the filter, inflates the panel, binds its views to the activity
     * fields, restores the three statuses and the commented and preference checkboxes, builds the
     * zone label, and resets the dates.
     */
    private View getFilterView() throws SQLException {
        // Zones and wards are loaded before the label code below reads them.
        UMApp.getApp().getSearchFilter().loadWards();
        UMApp.getApp().getSearchFilter().loadZones();
        View v = getLayoutInflater().inflate(R.layout.filter_roadcheckinlist, null);
        final SearchFilter filter = UMApp.getApp().getSearchFilter();
        edSearch = (EditText) v.findViewById(R.id.edSearch);
        tfZone = (TypefaceTextView) v.findViewById(R.id.tfZone);
        cbCommented = (CheckBox) v.findViewById(R.id.cbCommented);
        cbLeaseUsernamePreference = (CheckBox) v.findViewById(R.id.cbLeaseUsernamePreference);
        llCommented = (LinearLayout) v.findViewById(R.id.llCommented);
        llLeaseUsernamePreference = (LinearLayout) v.findViewById(R.id.llCategoryUsernamePreference);
        llSettings = (LinearLayout) v.findViewById(R.id.llSettings);

        //inflate all view
        tvChallanAll = (TextView) v.findViewById(R.id.tvChallanAll);
        tvChallanNotVerified = (TextView) v.findViewById(R.id.tvChallanNotVerified);
        tvChallanVerified = (TextView) v.findViewById(R.id.tvChallanVerified);

        tvRoyalPassAll = (TextView) v.findViewById(R.id.tvRoyalPassAll);
        tvRoyalPassVerified = (TextView) v.findViewById(R.id.tvRoyalPassVerified);
        tvRoyalPassNotVerified = (TextView) v.findViewById(R.id.tvRoyalPassNotVerified);

        tvOverloadedAll = (TextView) v.findViewById(R.id.tvOverloadedAll);
        tvOverloadedYes = (TextView) v.findViewById(R.id.tvOverloadedYes);
        tvOverloadedNo = (TextView) v.findViewById(R.id.tvOverloadedNo);

        // The lease/username preference row is hidden for any type containing "mine".
        if (type != null && type.contains("mine")){
            llLeaseUsernamePreference.setVisibility(View.GONE);
        } else {
            llLeaseUsernamePreference.setVisibility(View.VISIBLE);
        }

        final TypefaceTextView btnDone = (TypefaceTextView) v.findViewById(R.id.btnDone);

        // The commented option is hidden for the exact types "commented" and "bookmarked", and
        // shown otherwise, including for an empty type.
        if (type != null && !TextUtils.isEmpty(type)) {
            if (type.equals("commented") || type.equals("bookmarked"))
                llCommented.setVisibility(View.GONE);
            else
                llCommented.setVisibility(View.VISIBLE);
        } else {
            llCommented.setVisibility(View.VISIBLE);
        }

        // A saved status is restored and its option drawn with the grey background that marks the
        // current choice. Restoring marks the filter changed, which initMenu clears again.
        if (UMApp.getApp().getPrefs().getChallanStatus() !=null && !UMApp.getApp().getPrefs().getChallanStatus().isEmpty()){
            challanStatus = UMApp.getApp().getPrefs().getChallanStatus();

            tvChallanNotVerified.setBackgroundResource(challanStatus.equals("notverified") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            tvChallanVerified.setBackgroundResource(challanStatus.equals("verified") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            tvChallanAll.setBackgroundResource(challanStatus.equals("all") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            UMApp.getApp().getSearchFilter().setChanged(true);
        } else {
            // Without a saved value the status is "all", and only the All option is highlighted.
            challanStatus = "all";
            tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work);
            tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work);
            tvChallanAll.setBackgroundResource(R.drawable.frame_road_work_grey);
        }

        if (UMApp.getApp().getPrefs().getROYALPASSSTAUS() !=null && !UMApp.getApp().getPrefs().getROYALPASSSTAUS().isEmpty()){
            royalpassStatus = UMApp.getApp().getPrefs().getROYALPASSSTAUS();

            tvRoyalPassNotVerified.setBackgroundResource(royalpassStatus.equals("notverified") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            tvRoyalPassVerified.setBackgroundResource(royalpassStatus.equals("verified") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            tvRoyalPassAll.setBackgroundResource(royalpassStatus.equals("all") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            UMApp.getApp().getSearchFilter().setChanged(true);
        } else {
            royalpassStatus = "all";
            tvRoyalPassNotVerified.setBackgroundResource(R.drawable.frame_road_work);
            tvRoyalPassVerified.setBackgroundResource(R.drawable.frame_road_work);
            tvRoyalPassAll.setBackgroundResource(R.drawable.frame_road_work_grey);
        }

        if (UMApp.getApp().getPrefs().getOVERLOADEDSTAUS() !=null && !UMApp.getApp().getPrefs().getOVERLOADEDSTAUS().isEmpty()){
            overloadStatus = UMApp.getApp().getPrefs().getOVERLOADEDSTAUS();

            tvOverloadedNo.setBackgroundResource(overloadStatus.equals("no") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            tvOverloadedYes.setBackgroundResource(overloadStatus.equals("yes") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            tvOverloadedAll.setBackgroundResource(overloadStatus.equals("all") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            UMApp.getApp().getSearchFilter().setChanged(true);
        } else {
            overloadStatus = "all";
            tvOverloadedNo.setBackgroundResource(R.drawable.frame_road_work);
            tvOverloadedYes.setBackgroundResource(R.drawable.frame_road_work);
            tvOverloadedAll.setBackgroundResource(R.drawable.frame_road_work_grey);
        }



        llSettings.setVisibility(View.VISIBLE);

        // The keyboard's search action hides the keyboard and performs a click on the Done button.
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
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

        // Every stored zone and ward is loaded only to learn the totals and to look up zone names.
        List<Zone> ListAllZones = UMApp.getApp().getDbHelper().getAll(Zone.class);
        List<Ward> ListAllWards = UMApp.getApp().getDbHelper().getAll(Ward.class);


        List<Ward> listwards = filter.getSelectedWard();


        CountAllZone = ListAllZones.size();
        CountAllWard = ListAllWards.size();


        String zoneLabel = "";
        String validWardName = "";
        // Either no selection or every zone selected shows the all-zones text. Otherwise the label
        // lists the distinct parent zones of the selected wards, separated by ";", with the last
        // separator removed. Example: wards w1 and w2 in zone A and w3 in zone B build "A;B;",
        // shown as "A;B".
        if (filter.getZones().size() == 0 && filter.getWards().size() == 0 ) {
            zoneLabel = getString(R.string.show_all_zones);
        } else {
            if(filter.getZones().size() == ListAllZones.size()){
                zoneLabel = getString(R.string.show_all_zones);
            } else{
                // Counts the selected wards into the field and remembers the name of the first one
                // for the chip text.
                for (Ward c : listwards) {
                    countSelectedWards++;
                    if (countSelectedWards == 1)
                        validWardName = c.getName();
                }


                String sZoneNames = "";
                if (TextUtils.isEmpty(sZoneNames)) {
                    // isSubCategoryFiltered on each loaded Zone works as a seen marker, so a zone
                    // with several selected wards is listed once.
                    for (Ward c : filter.getWards()) {
                        Zone x = null;
                        for (int i = 0; i < ListAllZones.size(); i++) {
                            if (c.getZoneId().equalsIgnoreCase(ListAllZones.get(i).getZoneId())) {
                                x = ListAllZones.get(i);
                                break;
                            }
                        }
                        if (x != null && !x.isSubCategoryFiltered()) {
                            sZoneNames += String.format("%s;", x.getName());
                            x.setSubCategoryFiltered(true);
                        }
                    }
                }

                if (!TextUtils.isEmpty(sZoneNames))
                    zoneLabel = sZoneNames.substring(0, sZoneNames.length() - 1);
            }
        }
        tfZone.setText(zoneLabel);

        tfStartDate = (TypefaceTextView) v.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) v.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView) v.findViewById(R.id.tfDateCount);
        cbCommented.setChecked(filter.isNarrowCommented());
        cbLeaseUsernamePreference.setChecked(UMApp.getApp().getPrefs().getUsernameLeasePreference());

        // The panel always opens on the filter's default dates, and the labels and day count show
        // them.
        filter.resetDates();
        tfStartDate.setText(dateFormat.format(filter.getDateStart()));
        tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
        showDateDifference();

        // One ward gives "label-ward" as the chip text. More than one gives the formatted count
        // string.
        if(countSelectedWards == 1) {
            userSelectedZone = tfZone.getText().toString() + "-" + validWardName;
        } else if(countSelectedWards > 1) {
            userSelectedZone = String.format(getString(R.string.selected_wards_count), countSelectedWards);
        }
        if (countSelectedWards > 0)
            onZoneSortChange();
        return v;
    }

    /**
     * Shows the inclusive number of days between the filter's start and end dates, whichever order
     * they are in.
     */
    private void showDateDifference() {
        SearchFilter f = UMApp.getApp().getSearchFilter();

        try{

            // Formatting and parsing through yyyy-MM-dd drops the time of day, so only whole days
            // are compared.
            Date dateStart = dateQueryFormat.parse(dateQueryFormat.format(f.getDateStart()));
            Date dateEnd = dateQueryFormat.parse(dateQueryFormat.format(f.getDateEnd()));

            // Math.round absorbs an hour gained or lost across a daylight-saving change. Example:
            // the same day twice gives 0, shown as "Days: 1"; the 1st to the 3rd gives 2, shown as
            // "Days: 3".
            long diff = Math.round((dateEnd.compareTo(dateStart) > 0 ? dateEnd.getTime() - dateStart.getTime() : dateStart.getTime() - dateEnd.getTime()) / (1000.0 * 60 * 60 * 24));
            System.out.print(diff + " days, ");
            tfDateCount.setText("Days: " + (diff+1));
        } catch (ParseException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The latest network query; null until the first updateIssues.
     */
    private RoadCheckinListTask task;


    /**
     * Brings the zone chip in line with userSelectedZone and the zone label.
     */
    private void onZoneSortChange() {
        if(userSelectedZone != null) {
            // A label equal to the all-zones text means nothing is selected, so the chip and zone
            // state are cleared, and the bar is hidden when no user, date or lease narrowing
            // remains.
            if(tfZone.getText().toString().equalsIgnoreCase(getResources().getString(R.string.show_all_zones))) {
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
                tvZoneName.setText(userSelectedZone + "");
            }
        } else if (userId == null && !dateFiltered && leaseId == null && !zoneFiltered) {
            // With no zone label and no other narrowing, the lease chip and the whole bar are
            // hidden.
            llLeaseIssueSort.setVisibility(View.GONE);
            llExtraSortIssue.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles and saves the preference that makes tapping a report's author filter the list by
     * that user instead of opening the report.
     */
    public void onUsernameCategoryPreferenceChanged(View v) {
        cbLeaseUsernamePreference.setChecked(!cbLeaseUsernamePreference.isChecked());
        UMApp.getApp().getPrefs().setUsernameLeasePreference(cbLeaseUsernamePreference.isChecked());
        updateFilterIcon();
    }

    /**
     * Clears every kind of narrowing: user, lease, dates, zones, commented, search text and the
     * three statuses, in the fields, the panel, the chips and Prefs. It then closes the panel and
     * re-queries through onFilterChanged.
     */
    public void resetFilterClick(View v) {
        LogTag.d("resetFilterClick");
        FlurryAgent.logEvent("Truck Checking - Filter Reset clicked");
        userId = null;
        leaseId = null;
        dateFiltered = false;
        zoneFiltered = false;
        cbCommented.setChecked(false);
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        Prefs p = UMApp.getApp().getPrefs();
        boolean isAskForCategory = false;
        p.setUserSelectedCategorySort(isAskForCategory);
        // The filter is reset and saved before its dates are read for the labels below. A database
        // failure is rethrown and stops the activity.
        try {
            filter.reset(this, isReport);
            UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
            UMApp.getApp().getSearchFilter().setChanged(false);
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }

        // The fields, the highlighted options and the values in Prefs are all set back to "all",
        // so the next panel build restores the unfiltered state.
        challanStatus = "all";
        royalpassStatus = "all";
        overloadStatus = "all";

        tvChallanAll.setBackgroundResource(R.drawable.frame_road_work_grey);
        tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work);
        tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work);

        tvRoyalPassAll.setBackgroundResource(R.drawable.frame_road_work_grey);
        tvRoyalPassVerified.setBackgroundResource(R.drawable.frame_road_work);
        tvRoyalPassNotVerified.setBackgroundResource(R.drawable.frame_road_work);

        tvOverloadedAll.setBackgroundResource(R.drawable.frame_road_work_grey);
        tvOverloadedNo.setBackgroundResource(R.drawable.frame_road_work);
        tvOverloadedYes.setBackgroundResource(R.drawable.frame_road_work);

        llExtraSortIssue.setVisibility(View.GONE);
        llUserIssueSort.setVisibility(View.GONE);
        llLeaseIssueSort.setVisibility(View.GONE);
        llDateIssueSort.setVisibility(View.GONE);
        llZoneIssueSort.setVisibility(View.GONE);
        edSearch.setText("");
        tfStartDate.setText(dateFormat.format(filter.getDateStart()));
        tfEndDate.setText(dateFormat.format(filter.getDateEnd()));

        UMApp.getApp().getPrefs().setCHALLANSTAUS("all");
        UMApp.getApp().getPrefs().setOVERLOADEDSTAUS("all");
        UMApp.getApp().getPrefs().setROYALPASSSTAUS("all");
        tfZone.setText(R.string.show_all_zones);
        slidingMenu.showContent();
        // Clears data and triggers the new query with everything reset.
        onFilterChanged();
        showDateDifference();
        cbLeaseUsernamePreference.setChecked(false);
        UMApp.getApp().getPrefs().setAskForCategory(false);
        UMApp.getApp().getPrefs().setUsernameLeasePreference(false);
    }

    /**
     * Handles results from the detail screens and the zone picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from this request only regroups the current reports; nothing is fetched.
        if (requestCode == RC_ISSUE_DETAIL) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                new RefreshIssueListTask().execute();
            else
                new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            return;
        }


        // These two requests only redraw rows from their current data.
        if (requestCode == RC_GET_COMMENTS) {
            mAdapter.notifyDataSetChanged();
        }
        if (requestCode == RC_SETTING) {
            mAdapter.notifyDataSetChanged();
        }
        // The checks below need the result intent, so an empty result stops here.
        if (data == null) {
            return;
        }

        if(resultCode == RC_GET_ZONES) {
            String req = data.getExtras().getString("extra_request");
            tfZone.setText(req);

            countSelectedWards = data.getExtras().getInt("extra_ward_count", 0);
            if (countSelectedWards == 1 ) {
                userSelectedZone = req + "-" + data.getExtras().getString("extra_ward_name");
            } else {
                String multipleSelectedWards = String.format(getString(R.string.selected_wards_count), countSelectedWards);
                userSelectedZone = multipleSelectedWards;
            }
        }

        if (requestCode == RC_INNER_DETIALS){
            if (data == null)
                return;

            // The detail screen reports either "deleted", which removes the report locally, or
            // "onDataChange", which copies its bookmark state and latest comments back onto the
            // listed report.
            String s = data.getStringExtra("action");
            if (s.equalsIgnoreCase("deleted")){
                DeleteIssue(data.getStringExtra(RoadDetailActivity.EXTRA_LEASE_REPORT_ID));
            } else if (s.equalsIgnoreCase("onDataChange")){
                String id = data.getStringExtra(RoadDetailActivity.EXTRA_LEASE_REPORT_ID);
                ArrayList<InnerComment> list = (ArrayList<InnerComment>) data.getSerializableExtra(RoadDetailActivity.EXTRA_LEASE_COMMENT);

                // A missing bookmark extra counts as not bookmarked.
                boolean isBookmark = data.getBooleanExtra(RoadDetailActivity.EXTRA_LEASE_IS_BOOKMARK, false);

                if (id != null){
                    setData(list, id,isBookmark);
                }
            }

        }

    }

    /**
     * Clears saved draft text on every resume, and on the first resume only loads the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetSavedTitle();
        // updated also stays true when offline at first resume, so no automatic load is retried; a
        // pull to refresh loads later.
        if (!updated){
            updated = true;
            if (EnvironmentUtils.isNetworkConnected()){
                if (listIssues.size() == 0){
                    lNoIssues.setVisibility(View.GONE);
                    issuesProgressBar.setVisibility(View.VISIBLE);
                    // With an empty list the spinner is shown and the query is sent directly.
                    // Otherwise setRefreshing runs the listener, which clears the existing data
                    // first.
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING){
                        task.cancel(true);
                    }
                    updateIssues();
                } else {
                    elvIssues.setRefreshing();
                }

            }
        }
    }


    /**
     * Empties the saved title and description in Prefs each time the screen resumes.
     */
    private void resetSavedTitle() {
        Prefs p = UMApp.getApp().getPrefs();
        p.setSavedDescription("");
        p.setSavedTitle("");
    }

    /**
     * Ends the refresh 100 ms after the listener call rather than inside it.
     */
    private void setListUpdated() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                elvIssues.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * Button on the empty-state view that clears every filter and re-queries.
     */
    public void showAllIssuesClick(View v) {
        lNoIssues.setVisibility(View.GONE);
        resetFilterClick(v);
    }

    /**
     * Back first closes an open menu, and only leaves the screen when both menus are closed.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {

            super.onBackPressed();

        }
    }

    /**
     * Delegates the connectivity check to CheckupUtils with this activity.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    public void goLogin() {
        CheckupUtils.goLogin(this);
    }

    /**
     * Hides the soft keyboard for the view that currently has focus.
     */
    public void Hide_Keyboard(Activity activity) {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            // With no focused view getCurrentFocus returns null; the resulting exception is caught
            // and printed.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showErrorDialog(int errorCode) {
        Dialog errorDialog =
                GooglePlayServicesUtil.getErrorDialog(errorCode, this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
        if (errorDialog != null) {
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            errorFragment.setDialog(errorDialog);
            errorFragment.show(getSupportFragmentManager(), getResources().getString(R.string.app_name));
        }
    }

    /**
     * Removes the report with the given id, matched ignoring case, then regroups what is left.
     */
    private void DeleteIssue(String id) {
        List<SpotReport> listissues = new ArrayList<SpotReport>();
        // The loop walks an unmodified copy, so index i in the copy is the same position in
        // listIssues when it is removed.
        listissues.addAll(listIssues);
        for (int i = 0; i < listissues.size(); i++) {
            SpotReport r = listissues.get(i);
            if (r.get_id().equalsIgnoreCase(id)) {
                listIssues.remove(i);
                break;
            }
        }

        // If nothing is left, paging is reset and the adapter shows empty data. Otherwise the
        // adapter is dropped so the regroup builds a new one.
        if (listIssues.size() == 0) {
            resetPager();
            if (mAdapter != null) {
                mAdapter.setIssues(listIssueCatName, mapIssueList);
                mAdapter.notifyDataSetChanged();
            }
        } else
            mAdapter = null;

        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            new RefreshIssueListTask().execute();
        } else {
            new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Copies the bookmark state and, when given, the latest comments onto the first report whose
     * id matches ignoring case, then redraws the list.
     */
    private void setData(ArrayList<InnerComment> list, String id,boolean isBookmarked) {
        for (SpotReport r : listIssues) {
            if (id.equalsIgnoreCase(r.get_id())) {
                r.setBookmarked(isBookmarked);
                // A null comment list keeps the report's existing comments.
                if (list != null) {
                    r.setLatestComments(list);
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void removeComments(Intent data) {
        String id = data.getStringExtra("extra.issue.id");
        for (SpotReport r : listIssues) {
            if (id.equalsIgnoreCase(r.get_id())) {
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Opens the application list in multi-select selection mode with RC_GET_APPLICATION as the
     * request code.
     */
    public void selectApplications(View v) {
        Intent i = new Intent(this, ViewSpotApplications.class);
        i.putExtra("isMultiSelect", true);
        i.putExtra("forSelection", true);
        startActivityForResult(i, RC_GET_APPLICATION);

    }



    /**
     * Sets the challan status from the tapped option and highlights only that option. The filter
     * is marked changed and the value saved in Prefs, so it is sent with the next query and
     * restored on the next panel build. Any other view id keeps the old status but still marks a
     * change.
     */
    public void onFilterChallanStatusChange(View v) {

        switch (v.getId()) {
            case R.id.tvChallanAll:
                challanStatus = "all";
                tvChallanAll.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work);
                tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work);

                break;

            case R.id.tvChallanNotVerified:
                challanStatus = "notverified";
                tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work);
                tvChallanAll.setBackgroundResource(R.drawable.frame_road_work);

                break;
            case R.id.tvChallanVerified:
                challanStatus = "verified";
                tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work);
                tvChallanAll.setBackgroundResource(R.drawable.frame_road_work);
                break;
        }

        // The new status only takes effect when the panel is applied by closing it, Done or the
        // filter button.
        UMApp.getApp().getSearchFilter().setChanged(true);
        UMApp.getApp().getPrefs().setChallanFilterApplied(true);
        UMApp.getApp().getPrefs().setCHALLANSTAUS(challanStatus);
    }

    /**
     * Same pattern for the overload status, with the values "all", "no" and "yes", also saved in
     * Prefs.
     */
    public void onOverloadStatusChange(View v) {
        switch (v.getId()) {
            case R.id.tvOverloadedAll:
                overloadStatus = "all";
                tvOverloadedNo.setBackgroundResource(R.drawable.frame_road_work);
                tvOverloadedYes.setBackgroundResource(R.drawable.frame_road_work);
                tvOverloadedAll.setBackgroundResource(R.drawable.frame_road_work_grey);
                break;

            case R.id.tvOverloadedNo:
                overloadStatus = "no";
                tvOverloadedNo.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvOverloadedYes.setBackgroundResource(R.drawable.frame_road_work);
                tvOverloadedAll.setBackgroundResource(R.drawable.frame_road_work);
                break;

            case R.id.tvOverloadedYes:
                overloadStatus = "yes";
                tvOverloadedNo.setBackgroundResource(R.drawable.frame_road_work);
                tvOverloadedYes.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvOverloadedAll.setBackgroundResource(R.drawable.frame_road_work);
                break;
        }

        UMApp.getApp().getSearchFilter().setChanged(true);
        UMApp.getApp().getPrefs().setOVERLOADEDSTAUS(overloadStatus);
    }

    /**
     * Same pattern for the royal pass status, with the values "all", "notverified" and "verified".
     */
    public void onFilterRoyalStatusChange(View v) {
        switch (v.getId()) {
            case R.id.tvRoyalPassAll:
                royalpassStatus = "all";
                tvRoyalPassNotVerified.setBackgroundResource(R.drawable.frame_road_work);
                tvRoyalPassVerified.setBackgroundResource(R.drawable.frame_road_work);
                tvRoyalPassAll.setBackgroundResource(R.drawable.frame_road_work_grey);
                break;

            case R.id.tvRoyalPassNotVerified:
                royalpassStatus = "notverified";
                tvRoyalPassNotVerified.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvRoyalPassVerified.setBackgroundResource(R.drawable.frame_road_work);
                tvRoyalPassAll.setBackgroundResource(R.drawable.frame_road_work);
                break;

            case R.id.tvRoyalPassVerified:
                royalpassStatus = "verified";
                tvRoyalPassNotVerified.setBackgroundResource(R.drawable.frame_road_work);
                tvRoyalPassVerified.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvRoyalPassAll.setBackgroundResource(R.drawable.frame_road_work);
                break;
        }
        UMApp.getApp().getSearchFilter().setChanged(true);
        UMApp.getApp().getPrefs().setROYALPASSSTAUS(royalpassStatus);
    }

    /**
     * Regroups a snapshot of listIssues off the UI thread, then installs the result into the
     * adapter on the UI thread. Only the newest instance can finish, because each one cancels the
     * one before it.
     */
    private class RefreshIssueListTask extends AsyncTask<Void, Void, HashMap<String, List<SpotReport>>> {

        /**
         * issues is the snapshot taken in onPreExecute; categories is the header list made in the
         * background and handed to onPostExecute.
         */
        private List<SpotReport> issues;
        private List<String> categories;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // updated is false only until the first onResume, so only tasks started before then
            // reset paging here.
            if (!updated) {
                resetPager();
            }
            // The background step works on a snapshot taken here. Appends made to listIssues while
            // it runs do not change the list being grouped. This newer snapshot supersedes the
            // previous regroup, which is cancelled.
            issues = new ArrayList<SpotReport>();
            issues.addAll(listIssues);
            if (refreshTask != null)
                refreshTask.cancel(false);
            refreshTask = this;
            // The empty-state view is toggled only when no refresh is running, so it does not
            // flash during a query.
            if (!elvIssues.isRefreshing()) {
                lNoIssues.setVisibility(issues.size()==0?View.VISIBLE:View.GONE);
            }
        }

        @Override
        protected HashMap<String, List<SpotReport>> doInBackground(Void... params) {
            // With no reports, or once cancelled, the existing mapIssueList is returned unchanged.
            // After resetPager that is the emptied map.
            synchronized (formatter) {
                if (issues.size() > 0 && !isCancelled()) {
                    mapIssueList = getIssues(issues);
                }
                // Read inside the lock, so categories always match the map returned with them.
                categories = listIssueCatName;
                return mapIssueList;
            }
        }

        @Override
        protected void onPostExecute(
                final HashMap<String, List<SpotReport>> mapFinalIssues) {
            super.onPostExecute(mapFinalIssues);
            // Held while installing, so resetPager cannot clear the lists halfway through an
            // adapter update.
            synchronized (formatter) {
            listIssueCatName = categories;

            // Three cases: no adapter with data builds and attaches a new adapter and expands all
            // groups; an adapter with data swaps the data in; an adapter with no data resets
            // paging and shows empty data. No adapter and no data changes nothing here.
            if (mAdapter == null && mapFinalIssues.size() > 0) {
                boolean isMyLease = false;
                // isMyLease is true only for the exact types mine, commented or bookmarked,
                // ignoring case; a combined type such as "mine,othercommented" does not match.
                if (type != null && (type.equalsIgnoreCase("mine") || type.equalsIgnoreCase("commented") || type.equalsIgnoreCase("bookmarked"))){
                    isMyLease = true;
                }

                mAdapter = new RoadCheckinAdapter(ViewRoadCheckingActivity.this, listIssueCatName, mapFinalIssues,isMyLease);
                // The adapter is wrapped with the library's wrapper adapter before being set on
                // the inner ExpandableListView.
                WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
                elvIssues.getExpandableListview().setAdapter(wrapperAdapter);
                for (int i = 0; i < listIssueCatName.size(); i++) {
                    elvIssues.getExpandableListview().expandGroup(i);
                }

                mAdapter.setHandler(new RoadCheckinAdapter.IAdapterEvent() {

                    // Requests the next page only when the page count is known and not reached.
                    // Example: pages count 3 and last queried 2 moves to page 3; at 3 nothing
                    // happens. A running fetch is cancelled first so the two pages do not overlap.
                    @Override
                    public void onLastRowShown() {
                        Prefs p = UMApp.getApp().getPrefs();
                        int pageCount = p.getLastQueriedPage();
                        int pagesLeft = p.getPagesCount();
                        if (pagesLeft > 0 && pageCount < pagesLeft) {
                            p.setLastQueriedPage(pageCount + 1);
                            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                                task.cancel(true);
                            }
                            updateIssues();
                        }
                    }

                    @Override
                    public void onLeaseAuthorClick(SpotReport report) {
                        if(!elvIssues.isRefreshing() && UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
                            //dont change user id...
                            if (userId != null) return;
                            isApplyingSorting = true;
                            userId = report.getUser().getId();
                            // The name shown is the capitalized first name joined to the
                            // capitalized last name with its spaces removed.
                            tvUserName.setText(UMApp.capitalize(report.getUser().getFirst_name()) + UMApp.capitalize(report.getUser().getLast_name()).replace(" ",""));
                            elvIssues.setRefreshingLabel("Applying Filters...");
                            llExtraSortIssue.setVisibility(View.VISIBLE);
                            llUserIssueSort.setVisibility(View.VISIBLE);
                            elvIssues.setRefreshing();
                        }  else if (UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
                            Toast.makeText(ViewRoadCheckingActivity.this, "Please Wait. Applying Filter." ,Toast.LENGTH_SHORT).show();
                        } else {
                            // The detail screen gets the id, bookmark state, latest comments,
                            // whether the author is the signed-in user, the whole report and the
                            // view type.
                            String reportid = report.get_id();

                            Intent i = new Intent(ViewRoadCheckingActivity.this, RoadDetailActivity.class);
                            i.putExtra(RoadDetailActivity.EXTRA_LEASE_REPORT_ID, reportid);
                            i.putExtra(RoadDetailActivity.EXTRA_LEASE_IS_BOOKMARK, report.isBookmarked());
                            i.putExtra(RoadDetailActivity.EXTRA_LEASE_COMMENT, report.getLatestComments());
                            i.putExtra(RoadDetailActivity.EXTRA_IS_MY_REPORT, report.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID()));
                            i.putExtra("data", report);
                            i.putExtra("type", type);
                            startActivityForResult(i, RC_INNER_DETIALS);
                        }
                    }
                });

            } else if (mapFinalIssues.size() > 0 && mAdapter != null) {
                mAdapter.setIssues(listIssueCatName, mapFinalIssues);
                for (int i = 0; i < listIssueCatName.size(); i++) {
                    elvIssues.getExpandableListview().expandGroup(i);
                }
            } else if (mAdapter != null && mapFinalIssues.size() == 0) {
                // resetPager cancels this task's own refreshTask entry, which has no effect now
                // that it is already finishing.
                resetPager();
                mAdapter.setIssues(listIssueCatName, mapIssueList);
                mAdapter.notifyDataSetChanged();
            }
            Prefs prefs = UMApp.getApp().getPrefs();
            // With the no-issues preference set, the empty-state view follows the result;
            // otherwise the extra-sort chips are brought up to date.
            if (prefs.isNoIssuesDisplay()) {
                prefs.setNoIssuesDisplay(true);
                lNoIssues.setVisibility(mapFinalIssues.size()==0?View.VISIBLE:View.GONE);
            } else {
                changeExtraSortUI();
            }
            // The sort tabs are hidden whenever the result is empty.
            llIssueSorting.setVisibility(mapFinalIssues.size()==0?View.GONE:View.VISIBLE);
            // Puts the default loading label back after an "Applying Filter" label.
            String label = getResources().getString(R.string.loading);
            elvIssues.setRefreshingLabel(label);
            LogTag.d("RefreshIssueListTask Completed");
            }
        }
    }
}
