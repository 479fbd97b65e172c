/*
 * Shows spot applications fetched page by page from the server in a pull-to-refresh expandable
 * list, grouped under date or zone headers according to a sort type stored in Prefs, with a
 * right-hand sliding panel for filtering by date range, zones and wards, and minerals.
 * updateIssues builds a SearchSpotApplicationTask from the app-wide SearchFilter and the paging
 * values in Prefs. On success the task's results are appended to listIssues and a
 * RefreshIssueListTask regroups them through getIssues, then creates or updates the
 * SpotApplicationAdapter. resetPager clears the shared lists and paging state before every fresh
 * query, and the adapter's last-row callback requests the next page. Started with the selection
 * extras, the screen works as a picker and returns the chosen application or ids through
 * onDoneClick.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.WrapperExpandableListAdapter;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.fieldapp.adapter.SpotApplicationAdapter;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.Spotapplication;
import com.fendevel.smartcity311.tasks.DeleteSpotApplicationTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.SearchSpotApplicationTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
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

public class ViewSpotApplications extends RoboFragmentActivity {

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. RC_GET_DETAIL is
     * used when a row is opened. RC_GET_ZONES is compared against the result code rather than the
     * request code, so the zone picker has to finish with this value as its result code for its
     * extras to be read.
     */
    public static final int RC_ISSUE_DETAIL       = 30;
    public static final int RC_SETTING            = 50;
    private static final String TAG             = "log_tag";
    public static final int RC_INNER_DETIALS      = 88;
    public static final int RC_GET_ZONES          = 60;
    public static final int RC_GET_MINERAL        = 89;
    public static final int RC_GET_COMMENTS       = 10;
    public static final int RC_GPS                = 40;
    private static final int RC_GET_DETAIL        = 90;

    /**
     * Belongs to the inflated filter panel and stays null until initMenu has called getFilterView.
     * updateFilterIcon reads its checked state, so that method cannot run before the panel exists.
     */
    private CheckBox cbLeaseUsernamePreference;

    /**
     * Declared here, but no method in this class reads or writes it.
     */
    private LatLng currentLocationLatLng;

    public final String EXTRA_TYPE                      = "extra.type";


    @InjectView(R.id.ivBack)
    private ImageButton ivBack;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.tfDone)
    private TextView tfDone;

    /**
     * These labels also live in the filter panel and are assigned in getFilterView.
     * updateFilterIcon, showDateDifference and the reset handlers write to them, so all of these
     * depend on initMenu having run first.
     */
    private TypefaceTextView tfStartDate;
    private TypefaceTextView tfEndDate;
    private TypefaceTextView tfZone;

    @InjectView(R.id.llSortDate)
    private LinearLayout llSortDate;
    @InjectView(R.id.llSortDateZone)
    private LinearLayout llSortDateZone;
    @InjectView(R.id.llSortZoneDate)
    private LinearLayout llSortZoneDate;
    @InjectView(R.id.llSortZoneWard)
    private LinearLayout llSortZoneWard;

    // User Extra
    @InjectView(R.id.llUserIssueSort)
    private LinearLayout llUserIssueSort;

    // Lease Extra
    @InjectView(R.id.llLeaseIssueSort)
    private LinearLayout llLeaseIssueSort;

    @InjectView(R.id.tvLeaseNo)
    private TextView tvLeaseNo;

    @InjectView(R.id.tvUserName)
    private TextView tvUserName;

    @InjectView(R.id.tvZoneName)
    private TextView tvZoneName;

    @InjectView(R.id.tvDate)
    private TextView tvDate;

    /**
     * Set from UMApp.isDateFiltered in onCreate and again in updateFilterIcon. selectDate sets it
     * to true when the picked day differs from the stored one. zoneFiltered starts false and is
     * recomputed by updateIssues from the selected zone and ward counts.
     */
    private boolean dateFiltered = false;
    private boolean zoneFiltered = false;
    /**
     * Shows the inclusive day count that showDateDifference computes for the current date range.
     */
    private TypefaceTextView tfDateCount;
    /**
     * When userId or leaseId is non-null, the matching chip is shown in changeExtraSortUI and the
     * filter icon is kept in its filtered state. The reset handlers set them back to null.
     */
    private String leaseId;
    private String userId;
    /**
     * The search box in the filter panel. When it holds any text, updateFilterIcon shows the
     * filtered icon.
     */
    private EditText edSearch;

    // Date
    @InjectView(R.id.tvSortDate)
    private TextView tvSortDate;

    @InjectView(R.id.tvSortDateZone)
    private TextView tvSortDateZone;

    @InjectView(R.id.tvSortZoneDate)
    private TextView tvSortZoneDate;

    @InjectView(R.id.tvSortZoneWard)
    private TextView tvSortZoneWard;

    @InjectView(R.id.llDateIssueSort)
    private LinearLayout llDateIssueSort;

    /**
     * Cached filter panel view. initMenu builds it only while it is null, so the setup side
     * effects in getFilterView run once per activity instance.
     */
    private View filter;
    private SlidingMenu slidingMenu;

    @InjectView(R.id.elvIssues)
    private PullToRefreshExpandableListView elvIssues;

    /**
     * Intent extra key for the isReport flag. That flag is passed to SearchFilter.loadRequests,
     * loadSubRequests and reset.
     */
    private String EXTRA_IS_REPORT = "extra.is.report";

    private HashMap<Marker, Spotapplication> markerMap = new HashMap<Marker, Spotapplication>();

    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;

    @InjectView(R.id.llIssueSorting)
    private LinearLayout llIssueSorting;
    @InjectView(R.id.issuesContainer)
    private FrameLayout issuesContainer;
    @InjectView(R.id.issuesProgressBar)
    private ProgressBar issuesProgressBar;

    /**
     * dateFormat produces the labels shown in the filter panel. dateQueryFormat produces the
     * yyyy-MM-dd strings sent to the server and is also used to drop the time of day before days
     * are counted.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Stays false until the first onResume. While it is false, RefreshIssueListTask.onPreExecute
     * calls resetPager, so the refresh started from onCreate clears any paging state left in
     * Prefs. Setting it in onResume also makes the initial fetch happen only once.
     */
    private boolean updated = false;

    /**
     * Total zone and ward counts read from the database in getFilterView. updateIssues treats a
     * selection that equals their sum as no zone filter. For example, with 4 zones and 16 wards,
     * selecting all 20 sends no zones and sets zoneFiltered to false.
     */
    private int CountAllZone=0;
    private int CountAllWard=0;
    private int countAllMinerals = 0;
    /**
     * getFilterView increments countSelectedWards once for each selected ward, and a zone-picker
     * result replaces it. A value of one or more decides the text of the zone chip in
     * userSelectedZone.
     */
    private int countSelectedWards = 0;
    private int countSelectedMinerals = 0;

    private @InjectView(R.id.llExtraSortIssue) LinearLayout llExtraSortIssue;
    /**
     * Shows a comma-separated list of the selected minerals, or the show-all string. setMinerals
     * and the mineral-picker result keep it in step with isAllselected.
     */
    private TextView              textSelectedMinerals;
    private String                selectedMinerals;
    private boolean               isReport = false;

    @InjectView(R.id.llZoneIssueSort)
    private LinearLayout llZoneIssueSort;

    private boolean mapVisible = false;
    private GoogleMap map;
    private DeleteSpotApplicationTask deleteSpotApplicationTask ;


    double ahmedabadLat = 23.02579;
    double ahmedabadLng = 72.58726;

    private LinearLayout llSettings;
    private LinearLayout llLeaseUsernamePreference;


    /**
     * Set to true when a reset chip is tapped while a refresh is running, and set back to false
     * when a search task completes without being cancelled.
     */
    private boolean isApplyingSorting = false;

    /**
     * listIssueCatName holds the group titles (a formatted date or a zone name) in the order they
     * first appear. Group i is stored in mapIssueList under the key "i". listIssueSubCatName
     * collects the sub-header names within the group being built and is cleared for each group.
     */
    private List<String> listIssueCatName = new ArrayList<String>();
    /**
     * Ids of the rows selected in multi-select mode, gathered by onDoneClick and cleared by
     * resetFilterClick.
     */
    private List<String>                selectedApplicationid = new ArrayList<String>();
    private List<String> listIssueSubCatName = new ArrayList<String>();

    /**
     * The flat list of every application received so far across pages, in server order. Positions
     * passed back from detail screens index into this list, not into the grouped map.
     */
    private List<Spotapplication> listIssues = new ArrayList<Spotapplication>();
    private HashMap<String, List<Spotapplication>> mapIssueList = new HashMap<String, List<Spotapplication>>();
    /**
     * Uses the default locale and the pattern dd MMMM yyyy. fillCategory and getIssues both format
     * creation dates with this one instance, so the category strings and the per-row comparison
     * strings always come out alike.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * isSelection makes a row tap select the row instead of opening it. isAllselected and
     * isMinealFiltered are opposites set by setMinerals and the mineral picker. updateIssues sends
     * minerals only when isMinealFiltered is true.
     */
    private boolean isSelection = false;
    private boolean isAllselected = false;
    private boolean isMinealFiltered = false;
    private Spotapplication returnningSpotApplication;

    /**
     * Read from the isDeletable extra and handed to the adapter through setCanDeletable.
     */
    private boolean canDelete = false;
    private ProgressDialog pd;
    /**
     * Text for the zone chip: either "zone-ward" for one ward or a formatted count for several.
     * onZoneSortChange shows it, or clears it when the zone label reads show-all.
     */
    private String userSelectedZone;
    @InjectView(R.id.ibFilter)
    private ImageButton ibFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spot_application);

        // Each extra is read only when its key is present, so a missing key keeps the field's
        // default. title stays empty, which makes InitControls fall back to the menu header, and
        // type stays "lookup".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey(EXTRA_IS_REPORT))
                isReport = extras.getBoolean(EXTRA_IS_REPORT);
            if (extras.containsKey("title"))
                this.title = extras.getString("title");
            if (extras.containsKey("type"))
                this.type = extras.getString("type");
            if (extras.containsKey("forSelection"))
                this.isSelection = extras.getBoolean("forSelection");
            if (extras.containsKey("isMultiSelect"))
                this.isMultiSelect = extras.getBoolean("isMultiSelect");
            if (extras.containsKey("isDeletable"))
                this.canDelete = extras.getBoolean("isDeletable");
            if (extras.containsKey("user_id")) {
                userId = extras.getString("user_id");
                // This works here because the injected TextView already exists once setContentView
                // has returned. The user_name extra is shown only when user_id is also present.
                tvUserName.setText(extras.getString("user_name"));
            }
        }

        // Both boolean results are ignored here. When the Play Services error is one the user can
        // fix, checkGooglePlayServices shows a recovery dialog.
        noInternet();
        checkGooglePlayServices(this);

        // Has to come after the extras are read, because it shows title and falls back to
        // getHeader when title is blank.
        InitControls();

        setLastUpdated();

        // Loads the shared SearchFilter. Its dates are put back to the defaults only when the user
        // has not changed it, so a filter edited earlier keeps its range.
        UMApp.getApp().setSearchFilter();

        if (!UMApp.getApp().getSearchFilter().isChanged())
            UMApp.getApp().getSearchFilter().resetDates();

        dateFiltered = UMApp.getApp().isDateFiltered();
        zoneFiltered = false;

        // A pull refreshes from page one. The pager is cleared, the adapter is given the emptied
        // lists so old rows disappear, and the adapter is dropped so RefreshIssueListTask builds a
        // new one. Any search still running is cancelled before updateIssues starts a new one. The
        // sort, filter and reset actions call elvIssues.setRefreshing(), which leads here. When
        // offline, setListUpdated only closes the refresh indicator.
        elvIssues.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                lNoIssues.setVisibility(View.GONE);
                tfDone.setVisibility(View.GONE);

                if (!noInternet()) {
                    resetPager();

                    if (mAdapter != null ) {
                        mAdapter.setIssues(listIssueCatName, mapIssueList);
                        mAdapter.notifyDataSetChanged();
                    }
                    mAdapter = null;
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
                        task.cancel(true);

                    updateIssues();
                } else {
                    setListUpdated();
                }
            }
        });

        // Builds the sliding filter panel. It has to run before anything that calls
        // updateFilterIcon or showDateDifference, because those read views that only getFilterView
        // assigns.
        initMenu();

        // With listIssues still empty and updated still false, this first pass resets the pager
        // and shows the empty view. onResume then starts the real fetch. From Honeycomb on, the
        // thread-pool executor is named so this task does not wait behind other AsyncTasks on the
        // default serial executor.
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

    /**
     * Walks the menu tree stored in Prefs. It finds the first top-level menu named spot_inspection
     * (ignoring case) and takes its nav name. If that menu has a child named exactly staff_report,
     * any sub-child named lease_applications replaces that nav name. The search stops after the
     * first matching top-level menu, and an empty string is returned when no menus are stored or
     * none match.
     */
    private String getHeader() {
        String description = "";
        List<InnerMenu> innerMenus = UMApp.getApp().getPrefs().getMenuList();

        if (innerMenus != null) {

            for (InnerMenu menu : innerMenus) {

                if (menu.getName().equalsIgnoreCase("spot_inspection")) {

                    description = menu.getNavName();

                    List<InnerMenu> listStaffrReport = menu.getChildMenu();
                    for (InnerMenu staffrReport : listStaffrReport) {
                        if (staffrReport.getName().equals("staff_report")) {
                            for (InnerMenu leaseapplicationsMenus : staffrReport.getSubChildMenu()) {
                                if (leaseapplicationsMenus.getName().equalsIgnoreCase("lease_applications")) {
                                    description = leaseapplicationsMenus.getNavName();
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        return description;
    }


    private void InitControls() {

        tfTitle.setText(title);

        // A title made only of blanks also counts as empty, so a whitespace title from the intent
        // still gets the menu header.
        if (title.trim().length() == 0 || title.isEmpty()) {
            tfTitle.setText(getHeader());
        }

        // Tapping the title scrolls the list back to the top, but only when the adapter has at
        // least one group.
        tfTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                if (mAdapter != null) {
                    if (mAdapter.getGroupCount() > 0) {
                        if (elvIssues.getExpandableListview() != null) {
                            elvIssues.getExpandableListview().smoothScrollToPosition(0);
                        }
                    }
                }
            }
        });

        // Offline taps return false and do nothing. In selection mode, multi-select toggles the
        // tapped row's flag and single-select tells the adapter to keep only this id; either way
        // Done is shown. Outside selection mode the row opens a detail screen with the current
        // type, and a "delete" action coming back from it reloads the list in onActivityResult.
        elvIssues.getExpandableListview().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int categoryPosition, int applicationPosition, long id) {
                if ( noInternet())
                    return false;

                LogTag.d("groupPosition " + categoryPosition + " - childPosition " + applicationPosition);
                Spotapplication mReport = mAdapter.getChild(categoryPosition, applicationPosition);

                if (isSelection) {
                    if (isMultiSelect) {
                        mReport.setSelected(!mReport.isSelected());
                        mAdapter.setChild(categoryPosition, applicationPosition, mReport);
                    } else {
                        mAdapter.singleSelectChild(categoryPosition, applicationPosition, mReport.get_id());
                        mAdapter.notifyDataSetChanged();
                    }
                    tfDone.setVisibility(View.VISIBLE);
                } else {
                    Intent mIntent = new Intent(ViewSpotApplications.this, SpotApplicationDetailActivity.class);
                    mIntent.putExtra("data", mReport);
                    mIntent.putExtra("type", type);
                    startActivityForResult(mIntent, RC_GET_DETAIL);
                }

                return true;
            }
        });

        // The strip of filter chips is hidden from the start unless the no-issues-display
        // preference is set. Later, RefreshIssueListTask and the filter handlers decide whether it
        // shows.
        if (!UMApp.getApp().getPrefs().isNoIssuesDisplay())
            llExtraSortIssue.setVisibility(View.GONE);

        setSortingHeader();
    }

    /**
     * Sort types are 0 for date, 1 for date then zone, 2 for zone then date and 3 for zone then
     * ward. Tapping the tab that is already active does nothing, and tapping any tab during a
     * refresh only shows a toast. The new type is saved in Prefs before the refresh starts,
     * because updateIssues and getIssues read the sort from there.
     */
    public void onIssueSortChange(View v) {

        Prefs prefs = UMApp.getApp().getPrefs();
        int sorttype = UMApp.getApp().getPrefs().getIssueSortType();
        if (v.getId() == R.id.llSortDate && sorttype != 0) {
            if (elvIssues.isRefreshing() == false) {
                FlurryAgent.logEvent("Spot Application - Sort By Date clicked");
                prefs.setIssueSortType(0);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.llSortDateZone && sorttype != 1) {
            if (elvIssues.isRefreshing() == false) {
                FlurryAgent.logEvent("Spot Application - Sort By DateZone clicked");
                prefs.setIssueSortType(1);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.llSortZoneDate && sorttype != 2) {
            if (elvIssues.isRefreshing() == false) {
                FlurryAgent.logEvent("Spot Application - Sort By ZoneDate clicked");
                prefs.setIssueSortType(2);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.llSortZoneWard && sorttype != 3) {
            if (elvIssues.isRefreshing() == false) {
                FlurryAgent.logEvent("Spot Application - Sort By ZoneWard clicked");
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
     * The tab matching the stored sort type gets the first text color and the selected background.
     * The other three get the second color and the unselected background. A value outside 0 to 3
     * leaves the tabs as they are.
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
    private void setLastUpdated() {

        String lastUpdated = getResources().getString( R.string.last_updated );
        // Prefs keeps the last update time as whole seconds in an int. The 1000L makes the
        // multiplication long; in int arithmetic, a value such as 1,700,000,000 times 1000 would
        // overflow.
        int unixTime = UMApp.getApp().getPrefs().getLastUpdated();
        Date date = new Date((unixTime) * 1000L);

        // Formatted with the device's default date and time style and locale, then shown as the
        // pull-to-refresh subtitle.
        String dateString = SimpleDateFormat.getDateTimeInstance().format(date);
        lastUpdated += " " + dateString;
        elvIssues.setLastUpdatedLabel(lastUpdated);
    }

    /**
     * Saves the given moment as whole seconds, dropping the milliseconds, then rebuilds the label
     * from the saved value so both overloads show the same text.
     */
    private void setLastUpdated(Date date) {

        int unixTime = (int) (date.getTime() / 1000);
        UMApp.getApp().getPrefs().setLastUpdated(unixTime);
        setLastUpdated();
    }

    /**
     * The chip strip is hidden only when there is no user, lease, date or zone filter. Otherwise
     * each chip's visibility follows its own condition and the strip is shown.
     */
    private void changeExtraSortUI() {

        if (userId == null && leaseId == null && !dateFiltered && !zoneFiltered)
            llExtraSortIssue.setVisibility(View.GONE);
        else {
            if (userId != null)
                llUserIssueSort.setVisibility(View.VISIBLE);
            else
                llUserIssueSort.setVisibility(View.GONE);

            if (zoneFiltered)
                llZoneIssueSort.setVisibility(View.VISIBLE);
            else
                llZoneIssueSort.setVisibility(View.GONE);

            if (leaseId != null)
                llLeaseIssueSort.setVisibility(View.VISIBLE);
            else
                llLeaseIssueSort.setVisibility(View.GONE);

            if (dateFiltered)
                llDateIssueSort.setVisibility(View.VISIBLE);
            else
                llDateIssueSort.setVisibility(View.GONE);


            llExtraSortIssue.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Groups the given applications by the stored sort type. Types 0 and 1 group by the formatted
     * creation day; type 1 also flags the first row of each zone within a day as a header. Types 2
     * and 3 group by zone name (a null name becomes "00-Others") and flag the first row of each
     * day or ward. For example, sort 1 with rows A(north, day 1), B(south, day 1), C(north, day 2)
     * gives "0" → [A, B] and "1" → [C], each flagged.
     */
    private HashMap<String, List<Spotapplication>> getIssues(List<Spotapplication> listApplication) {
        Spotapplication spotapplication;

        int sorttype = UMApp.getApp().getPrefs().getIssueSortType();

        HashMap<String, List<Spotapplication>> hashmap = new HashMap<String, List<Spotapplication>>();

        // A fresh list is assigned instead of clearing the old one, because the adapter may still
        // hold the previous list until setIssues hands it this one. fillCategory then fills it in
        // first-seen order.
        listIssueCatName = new ArrayList<String>();

        fillCategory(listApplication);

        for (int i = 0; i < listIssueCatName.size(); i++) {

            List<Spotapplication> subList = new ArrayList<Spotapplication>();
            // Cleared for each group, so the same zone, day or ward starts a new sub-header in
            // every group where it appears.
            listIssueSubCatName.clear();
            for (int j = 0; j < listApplication.size(); j++) {
                spotapplication = listApplication.get(j);

                String catName = listIssueCatName.get(i);

                if (sorttype == 0 || sorttype == 1) {

                    // created_at is in seconds, so it is multiplied by 1000L to give the
                    // milliseconds Date expects.
                    Date date = new Date((spotapplication.getCreated_at()) * 1000L);
                    String strDt = formatter.format(date);

                    if(sorttype == 1){

                        String zoneName = spotapplication.getZone_name();

                        // The sub-header flag is set only on a row that belongs to the current
                        // group. So the first zone occurrence is recorded per day group, not
                        // across the whole list.
                        if (listIssueSubCatName.contains(zoneName) == false && strDt.equalsIgnoreCase(catName) ) {
                            listIssueSubCatName.add(zoneName);
                            spotapplication.setHeader(true);
                        }
                    }

                    if (catName.equalsIgnoreCase(strDt)) {
                        subList.add(spotapplication);
                    }
                } else if (sorttype == 2 || sorttype == 3) {

                    String zonename = spotapplication.getZone_name();

                    // Uses the same placeholder as fillCategory, so rows with no zone match the
                    // "00-Others" category built there.
                    if (zonename == null) zonename = "00-Others";

                    if(sorttype == 2) {

                        Date date = new Date((spotapplication.getCreated_at()) * 1000L);
                        String strDt = formatter.format(date);
                        if (listIssueSubCatName.contains(strDt) == false && catName.equalsIgnoreCase(zonename)) {
                            listIssueSubCatName.add(strDt);
                            spotapplication.setHeader(true);
                        }
                    }else if(sorttype == 3) {
                        String wardName = spotapplication.getWard_name();
                        if (listIssueSubCatName.contains(wardName) == false && catName.equalsIgnoreCase(zonename)) {
                            listIssueSubCatName.add(wardName);
                            spotapplication.setHeader(true);
                        }
                    }
                    if (catName.equalsIgnoreCase(zonename)) {
                        subList.add(spotapplication);
                    }
                }
            }

            // Only non-empty groups are stored. Every category comes from one of these rows, so
            // each key from 0 up to the category count minus one normally has a list.
            if (subList.size() > 0) {

                hashmap.put("" + i, subList);
            }
        }
        return hashmap;
    }

    /**
     * Groups Issue objects by zone, following the order of listIssueSubCatName and matching names
     * without regard to case. The first issue of each group is flagged as a header and carries the
     * group's size through setZoneIssueCount. For example, names [north, south] and issues N1, S1,
     * N2 give N1 (header, count 2), N2, S1 (header, count 1). Issues whose zone matches no name
     * are left out.
     */
    private List<Issue> getSortByDateZone(List<Issue> listIssueLFiltered) {
        List<Issue> mainFlitered = new ArrayList<Issue>();

        for (String groupName : listIssueSubCatName) {
            List<Issue> subList = new ArrayList<Issue>();
            for (Issue issue : listIssueLFiltered) {
                if (issue.getZoneName().equalsIgnoreCase(groupName)) {

                    if(subList.size()==0)
                        issue.setHeader(true);

                    subList.add(issue);
                }
            }
            if (subList.size() > 0) {
                Issue headerIssue = subList.get(0);
                headerIssue.setZoneIssueCount(subList.size());
                subList.set(0,headerIssue);
                mainFlitered.addAll(subList);
            }
        }
        return mainFlitered;
    }

    /**
     * Does the same as the zone grouping, but compares each issue's date, formatted with the
     * shared formatter, against listIssueSubCatName. The names therefore have to be strings from
     * that same formatter to match.
     */
    private List<Issue> getSortByZoneDate(List<Issue> listIssueLFiltered) {

        List<Issue> mainFlitered = new ArrayList<Issue>();

        for (String groupName : listIssueSubCatName) {
            List<Issue> subList = new ArrayList<Issue>();
            for (Issue issue : listIssueLFiltered) {
                Date date = issue.getDate();
                String strdate = formatter.format(date);
                if (strdate.equalsIgnoreCase(groupName)) {
                    if(subList.size()==0)
                        issue.setHeader(true);

                    subList.add(issue);
                }
            }
            if (subList.size() > 0) {
                Issue headerIssue = subList.get(0);
                headerIssue.setZoneIssueCount(subList.size());
                subList.set(0,headerIssue);
                mainFlitered.addAll(subList);
            }
        }
        return mainFlitered;
    }

    /**
     * Does the same again keyed on ward name. The first issue per ward becomes the header and
     * holds the ward's issue count.
     */
    private List<Issue> getSortByZoneWard(List<Issue> listIssueLFiltered) {
        List<Issue> mainFlitered = new ArrayList<Issue>();

        for (String groupName : listIssueSubCatName) {

            List<Issue> subList = new ArrayList<Issue>();

            for (Issue issue : listIssueLFiltered) {

                if (issue.getWardName().equalsIgnoreCase(groupName)) {

                    if(subList.size()==0)
                        issue.setHeader(true);

                    subList.add(issue);
                }
            }
            if (subList.size() > 0) {
                Issue headerIssue = subList.get(0);
                headerIssue.setZoneIssueCount(subList.size());
                subList.set(0,headerIssue);
                mainFlitered.addAll(subList);
            }
        }
        return mainFlitered;
    }
    /**
     * Clears every header flag first, so flags from an earlier grouping do not carry over. It then
     * adds each distinct day or zone name in the order the rows arrive. Since listIssueCatName was
     * just replaced, the group order follows the server's order. Sort types outside 0 to 3 add no
     * categories, which leaves the grouped map empty.
     */
    private void fillCategory(List<Spotapplication> listIssues) {
        int sorttype = UMApp.getApp().getPrefs().getIssueSortType();

        if (sorttype == 0 || sorttype == 1) {
            for (Spotapplication spotapplication : listIssues) {
                spotapplication.setHeader(false);

                Date date = new Date((spotapplication.getCreated_at()) * 1000L);
                String strDt = formatter.format(date);

                if (listIssueCatName.contains(strDt) == false)
                    listIssueCatName.add(strDt);

            }
        }

        if(sorttype == 2 || sorttype == 3) {

            for (Spotapplication issue : listIssues) {

                issue.setHeader(false);
                String zoneNm = issue.getZone_name();

                if (zoneNm == null) zoneNm = "00-Others";

                if (listIssueCatName.contains(zoneNm) == false)
                    listIssueCatName.add(zoneNm);

            }
        }
    }
    private SpotApplicationAdapter mAdapter;

    private SearchSpotApplicationTask task;

    @SuppressLint("NewApi")
    private void updateIssues() {

        // Loads the request data for the filter, using the report flag, before the task reads the
        // filter below.
        UMApp.getApp().getSearchFilter().loadRequests(this, isReport);

        UMApp.getApp().getSearchFilter().loadSubRequests( this, isReport );

        task = new SearchSpotApplicationTask(this);

        // A blocking progress dialog is shown only in map mode. Its Cancel button dismisses the
        // dialog and cancels this search task.
        if(mapVisible) {

            pd = new ProgressDialog(ViewSpotApplications.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.progress_dialog_message));

            if(mapVisible) {
                pd.setCancelable(true);
                pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                task.cancel(true);
                            }
                        });
            }else{
                pd.setCancelable(false);
            }

            pd.show();
        }

        // The page comes from Prefs: resetPager sets it to 1, and the adapter's last-row callback
        // advances it.
        int currenPage = UMApp.getApp().getPrefs().getLastQueriedPage();
        task.setPage(currenPage);
        String type = this.type;

        // An empty type sends no type parameter. The default "lookup" or the intent's value is
        // sent otherwise.
        if (type.length() > 0) {
            task.setType(type);
        }
        // "recent" is the default, so a sort type outside 0 to 3 still sends a valid sort.
        task.setSort("recent");

        if (UMApp.getApp().getPrefs().getIssueSortType() == 0) { // Date
            task.setSort("recent");
        }else if (UMApp.getApp().getPrefs().getIssueSortType() == 1) { // Date Zone
            task.setSort("bydatezone");
        }else if (UMApp.getApp().getPrefs().getIssueSortType() == 2) { // Zone Date
            task.setSort("byzonedate");
        }else if (UMApp.getApp().getPrefs().getIssueSortType() == 3) { // Zone Ward
            task.setSort("byzoneward");
        }

        SearchFilter filter = UMApp.getApp().getSearchFilter();
        Date date1 = filter.getDateStart();
        Date date2 = filter.getDateEnd();

        String startDate;
        String endDate;
        Date dateTemp;

        // Swap the dates when the start date is after the end date
        if (date1.after(date2)) {

            dateTemp = date2;
            date2 = date1;
            date1 = dateTemp;
        }

        // Both dates are formatted after the possible swap, so the request always has a start that
        // is not after the end, as yyyy-MM-dd strings.
        startDate = dateQueryFormat.format(date1);
        task.setStartDate(startDate);
        endDate = dateQueryFormat.format(date2);
        task.setEndDate(endDate);

        // In map mode the start date is overwritten with the end date, which narrows the query to
        // the final day of the range.
        if (mapVisible)
            task.setStartDate(endDate);

        if (isMinealFiltered)
            task.setMinerals(filter.getMinerals());

        // Zone ids and ward ids go into one list and are sent together through setZones, zones
        // first.
        List<String> zones = new ArrayList<String>();

        for (Zone z : filter.getZones()) {
            zones.add(z.getZoneId());
        }

        for (Ward w : filter.getWards()) {
            zones.add(w.getWardId());
        }

        // If everything is selected, this counts as no zone filter and nothing is sent. With a
        // partial selection the ids are sent and zoneFiltered becomes true. If nothing is selected
        // but zones exist, neither branch runs: nothing is sent and zoneFiltered keeps its earlier
        // value.
        if (zones.size() == CountAllWard + CountAllZone)
            zoneFiltered = false;
        else if (zones.size() > 0) {
            zoneFiltered = true;
            task.setZones(zones);
        }

        updateFilterIcon();

        // Runs when the search finishes. The dialog is dismissed first. Each error code then leads
        // to its own action, and the list is rebuilt only after a successful search that was not
        // cancelled.
        task.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                if (!success) {

                    if (task.getError() != null) {
                        if (task.getError().getCode() == 104) {
                            String s = task.getError().getMessage();

                            if (!s.startsWith("http://") && !s.startsWith("https://"))
                                s = "http://" + s;
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                            startActivity(i);
                        } else if (task.getError().getCode() == 302) {
                            // No dialog is shown once the activity is finishing, since it would
                            // have no live window. After the user confirms, this code marks the
                            // user as logged out and restarts the home screen above a cleared
                            // stack.
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(ViewSpotApplications.this);

                            alert.setMessage(task.getError().getMessage());

                            alert.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intsetLogin = new Intent(ViewSpotApplications.this, FieldAppHomeScreenActivity.class);
                                    intsetLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intsetLogin);
                                    finish();

                                }
                            });
                            alert.show();
                        } else if (task.getError().getCode() == 409) {
                            // The mobile-number flag is cleared before the finishing check, so it
                            // is saved even if no dialog can be shown. Confirming opens profile
                            // editing and closes this screen.
                            UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(ViewSpotApplications.this);

                            alert.setMessage(task.getError().getMessage());

                            alert.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    Intent intent = new Intent(ViewSpotApplications.this,EditProfileActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();
                        } else if(task.getError().getMessage()!=null) {
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(ViewSpotApplications.this);

                            alert.setMessage(task.getError().getMessage());

                            alert.show();
                        } else {
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(ViewSpotApplications.this);

                            alert.setMessage(getString(R.string.error_fetching_reports));

                            alert.show();
                        }
                    }
                }
                // When the task was cancelled, the refresh indicator, the progress bar and
                // isApplyingSorting are left as they are.
                if (isCancelled == false) {
                    elvIssues.onRefreshComplete();
                    isApplyingSorting = false;

                    issuesProgressBar.setVisibility(View.GONE);
                }

                if (success && isCancelled == false) {

                    setLastUpdated(new Date());

                    // On page 1 the accumulated list is replaced; on later pages the new results
                    // are appended. For example, two pages of 20 results leave 40 rows, which are
                    // regrouped together.
                    if(listIssues!=null && listIssues.size()>0 && UMApp.getApp().getPrefs().getLastQueriedPage() <= 1)
                        listIssues.clear();

                    listIssues.addAll( task.getSpotApplication() );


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

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only when Play Services reports success. A user-recoverable error shows the
     * library's dialog with request code 9000, and any other error just returns false.
     */
    public boolean checkGooglePlayServices(Activity act) {
        int error = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);

        if (error == ConnectionResult.SUCCESS) {
            return true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(error)) {
            GooglePlayServicesUtil.getErrorDialog(error, act, CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
        }
        return false;
    }

    /**
     * The button toggles the right-hand filter panel and closes the left menu if that is open.
     * Both this branch and the close listener in initMenu save a changed filter, apply it and then
     * clear isChanged. Whichever runs first applies the change, and the other finds nothing to do.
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
     * Starts a reload for a changed filter. The pager is cleared, the adapter is given the emptied
     * lists, and setRefreshing goes through the refresh listener to fetch page one. The filter
     * icon and the zone chip are then updated to match.
     */
    private void onFilterChanged() {

        resetPager();

        lNoIssues.setVisibility( View.GONE );
        elvIssues.setRefreshingLabel("Applying Filters...");

        if(mAdapter!=null)
        {
            mAdapter.setIssues(listIssueCatName, mapIssueList);
            mAdapter.notifyDataSetChanged();

            if ( mAdapter != null ) {
                mAdapter.setIssues(listIssueCatName, mapIssueList);
                mAdapter.notifyDataSetChanged();
            }
        }

        elvIssues.setRefreshing();
        updateFilterIcon();
        onZoneSortChange();
    }

    /**
     * Shows the home_filter image only when none of these apply: the search filter is non-default,
     * search text is present, a date, zone, user or lease filter is set, or the visible
     * lease-username preference is checked. Any of these selects home_filter_default. The date
     * chip text is also refreshed here, as "start - end" in the display format.
     */
    private void updateFilterIcon() {

        dateFiltered = UMApp.getApp().isDateFiltered();

        boolean notFiltered = UMApp.getApp().getSearchFilter().isDefault();
        boolean setAllIcon = notFiltered;

        if (edSearch.getText().toString().length() > 0)
            setAllIcon = false;

        if (dateFiltered) { // Show Date
            llExtraSortIssue.setVisibility(View.VISIBLE);
            llDateIssueSort.setVisibility(View.VISIBLE);

            tvDate.setText(tfStartDate.getText().toString() + " - " + tfEndDate.getText().toString());
            setAllIcon = false;
        }

        if (zoneFiltered)
            setAllIcon = false;

        if (userId != null)
            setAllIcon = false;

        if (leaseId != null)
            setAllIcon = false;

        if ((cbLeaseUsernamePreference.isChecked() && llLeaseUsernamePreference != null) &&
                (llLeaseUsernamePreference.getVisibility() == View.VISIBLE))
            setAllIcon = false;

        int imageid = setAllIcon ? R.drawable.home_filter : R.drawable.home_filter_default;

        ibFilter.setImageResource(imageid);

    }

    /**
     * Clears the in-memory lists and sets the paging values in Prefs back to the start: the next
     * query asks for page 1, no page has been received, and the page count is 0. The last-row
     * callback does not load more while the count is 0, until a later response stores a positive
     * count.
     */
    private void resetPager() {

        listIssues.clear();
        listIssueCatName.clear();
        mapIssueList.clear();

        Prefs prefs = UMApp.getApp().getPrefs();
        prefs.setLastQueriedPage(1);
        prefs.setLastReceivedPage(0);
        prefs.setPagesCount(0);
    }

    /**
     * Closes the filter panel if it is open. Otherwise it opens the left menu when the sliding
     * menu is shown, or returns to the content when it is not.
     */
    public void btnMenuClicked(View v) {
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }

        if (!slidingMenu.isShown())
            slidingMenu.showContent();
        else
            slidingMenu.showMenu();
    }

    /**
     * Attaches the sliding menu to the content and puts the filter panel on the right. The close
     * listener hides the keyboard, then saves and applies a changed filter. If building the panel
     * throws SQLException, filter stays null and the error is only logged.
     */
    private void initMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);

        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                UMApp app = UMApp.getApp();

                Hide_Keyboard(ViewSpotApplications.this);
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
            }
        }
        slidingMenu.setMode(SlidingMenu.RIGHT);

        ivBack.setVisibility(View.VISIBLE);

        slidingMenu.setSecondaryMenu(filter);

        updateFilterIcon();
        UMApp app = UMApp.getApp();

        // Clears any changed flag left over from setup, such as loading data into the filter, so
        // the first close of the panel applies only changes the user made.
        if (app.getSearchFilter().isChanged()) {

            app.getSearchFilter().setChanged(false);
        }
    }

    public void btnBackClick(View v) {
        finish();
    }

    /**
     * Puts the filter dates back to their defaults, updates both labels and the day count, hides
     * the date chip (and the whole strip if no other filter remains), reloads, and saves the
     * filter. During a refresh it only shows a toast and sets isApplyingSorting.
     */
    public void onResetDateSortingClicked(View v) {

        if (elvIssues.isRefreshing() == false) {
            SearchFilter filter = UMApp.getApp().getSearchFilter();
            filter.resetDates();
            tfStartDate.setText(dateFormat.format(filter.getDateStart()));
            tfEndDate.setText(dateFormat.format(filter.getDateEnd()));

            dateFiltered = false;
            showDateDifference();

            elvIssues.setRefreshingLabel("Applying Filters...");

            if (userId == null && leaseId == null && zoneFiltered == false)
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
            Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the user filter and reloads. The strip is hidden when no lease, date or zone filter
     * remains. During a refresh it only shows a toast.
     */
    public void onResetUserSortingClicked(View v) {

        if (elvIssues.isRefreshing() == false) {

            elvIssues.setRefreshingLabel("Applying Filters...");

            if (leaseId == null && dateFiltered == false && zoneFiltered == false)
                llExtraSortIssue.setVisibility(View.GONE);

            llUserIssueSort.setVisibility(View.GONE);
            userId = null;
            elvIssues.setRefreshing();
        } else {
            isApplyingSorting = true;
            Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does the same for the lease filter, checking the user, date and zone flags before hiding the
     * strip.
     */
    public void onResetLeaseSortingClicked(View v) {

        if (elvIssues.isRefreshing() == false) {

            elvIssues.setRefreshingLabel("Applying Filters...");

            if (userId == null && dateFiltered == false && zoneFiltered == false)
                llExtraSortIssue.setVisibility(View.GONE);

            llLeaseIssueSort.setVisibility(View.GONE);
            leaseId = null;
            elvIssues.setRefreshing();
        } else {
            isApplyingSorting = true;
            Toast.makeText(this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the zone and ward selection in the filter; any exception is logged and the reset
     * still continues. The zone label, the chip, the user-selected category preference and the
     * zone state are all reset before reloading.
     */
    public void onResetZoneWardSortingClicked(View v) {

        if (elvIssues.isRefreshing() == false) {
            try {
                UMApp.getApp().getSearchFilter().resetSelectedZoneWards();
            } catch (Exception e) {
                LogTag.e(e.getMessage());
                e.printStackTrace();
            }

            elvIssues.setRefreshingLabel("Applying Filters...");

            if (userId == null && dateFiltered == false && leaseId == null)
                llExtraSortIssue.setVisibility(View.GONE);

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
     * The picked zones come back in onActivityResult, matched on the result code RC_GET_ZONES.
     */
    public void selectZone(View v) {
        Intent intentSelectZones = new Intent(ViewSpotApplications.this,
                SelectZoneActivity.class);
        startActivityForResult(intentSelectZones, RC_GET_ZONES);

    }

    /**
     * Opens a date picker on the stored start or end date, depending on which row was tapped. The
     * choice goes into the filter straight away, but it is only applied when the panel closes or
     * Done is pressed.
     */
    public void selectDate(final View vw) {
        final Calendar mCalendar = Calendar.getInstance();

        final SearchFilter f = UMApp.getApp().getSearchFilter();

        if (vw.getId() == R.id.llStartDate) {
            Date d = f.getDateStart();
            mCalendar.setTime(d);
        } else if (vw.getId() == R.id.llEndDate) {
            Date d = f.getDateEnd();
            mCalendar.setTime(d);
        }

        DatePickerDialog dialog = new DatePickerDialog(ViewSpotApplications.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {

                // dateFiltered is set only when the year, month or day differs from the stored
                // date. Picking the same day leaves it as it was, and a date filter is never
                // cleared from here.
                if (mCalendar.get(Calendar.YEAR) != years) {
                    dateFiltered = true;
                }else if (mCalendar.get(Calendar.MONTH) != monthOfYear) {
                    dateFiltered = true;
                }else if(mCalendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                    dateFiltered = true;
                }

                // Starts from the current time, so the saved date keeps today's time of day and
                // only the year, month and day are replaced.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, years);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String strdate = dateFormat.format(calendar.getTime());

                if (vw.getId() == R.id.llStartDate) {
                    f.setDateStart( calendar.getTime() );
                    tfStartDate.setText( strdate );
                } else if (vw.getId() == R.id.llEndDate) {
                    f.setDateEnd( calendar.getTime() );
                    tfEndDate.setText( strdate );
                }

                // The filter is marked changed only when the date really moved, so closing the
                // panel after re-picking the same day starts no reload.
                if( dateFiltered )
                    UMApp.getApp().getSearchFilter().setChanged(true);

                showDateDifference();

            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Applies the panel straight away: clears the pager, closes the panel, saves the filter and
     * reloads. A failed save is logged and rethrown unchecked.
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
     * Loads wards, zones and minerals into the shared filter before the panel reads them, then
     * inflates the panel and keeps its views in fields. Pressing the keyboard's search action
     * hides the keyboard and clicks the panel's Done button.
     */
    private View getFilterView() throws SQLException {
        UMApp.getApp().getSearchFilter().loadWards();
        UMApp.getApp().getSearchFilter().loadZones();
        UMApp.getApp().getSearchFilter().loadMinerals();

        View fv = getLayoutInflater().inflate(R.layout.filter_spot_application, null);
        final SearchFilter filter = UMApp.getApp().getSearchFilter();

        edSearch = (EditText) fv.findViewById(R.id.edSearch);
        tfZone = (TypefaceTextView) fv.findViewById(R.id.tfZone);
        cbLeaseUsernamePreference = (CheckBox)  fv.findViewById(R.id.cbLeaseUsernamePreference);
        llLeaseUsernamePreference = (LinearLayout) fv.findViewById(R.id.llCategoryUsernamePreference);
        llSettings = (LinearLayout) fv.findViewById(R.id.llSettings);
        textSelectedMinerals = (TextView) fv.findViewById(R.id.textSelectedMineral);
        final TypefaceTextView btnDone = (TypefaceTextView) fv.findViewById(R.id.btnDone);

        llSettings.setVisibility(View.GONE);

        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
                    imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
                    btnDone.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        List<Zone> listZones = UMApp.getApp().getDbHelper().getAll(Zone.class);
        List<Ward> listWard = UMApp.getApp().getDbHelper().getAll(Ward.class);

        List<Ward> selWards = filter.getSelectedWard();
        String name = "";
        String wardName = "";
        CountAllZone = listZones.size();
        CountAllWard = listWard.size();

        // The label reads show-all when nothing is selected or when every zone is selected.
        // Otherwise it lists, without repeats and separated by ";", the zones that own the
        // filter's wards. For example, wards in north, north and south give "north;south" once the
        // trailing ";" is removed.
        if (filter.getZones().size() == 0 && filter.getWards().size() == 0) {
            name = getString(R.string.show_all_zones);
        } else {
            if (filter.getZones().size() == listZones.size()) {
                name = getString(R.string.show_all_zones);
            } else {

                // countSelectedWards counts the selected wards and keeps the first ward's name for
                // the single-ward chip label.
                for(Ward ward : selWards) {
                    countSelectedWards++;
                    if (countSelectedWards == 1)
                        wardName = ward.getName();
                }

                if (TextUtils.isEmpty(name)) {

                    // Collect the names of the zones the filtered wards belong to
                    for(Ward ward : filter.getWards()) {
                        Zone w = null;

                        for (int i = 0; i < listZones.size(); i++) {
                            if (ward.getZoneId().equalsIgnoreCase(listZones.get(i).getZoneId())) {
                                w = listZones.get(i);
                                break;
                            }
                        }
                        // The zone's sub-category flag marks it as already named, so a zone with
                        // several filtered wards appears in the label once.
                        if (w != null && !w.isSubCategoryFiltered()) {
                            name += String.format("%s;", w.getName());
                            w.setSubCategoryFiltered(true);
                        }
                    }
                }

                if (!TextUtils.isEmpty(name))
                    name = name.substring(0, name.length() - 1);
            }
        }

        tfZone.setText(name);

        tfStartDate = (TypefaceTextView) fv.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) fv.findViewById(R.id.tfEndDate);

        tfDateCount = (TypefaceTextView) fv.findViewById(R.id.tfDateCount);

        cbLeaseUsernamePreference.setChecked(UMApp.getApp().getPrefs().getUsernameLeasePreference());

        // The panel opens with the default date range every time it is built, whatever dates the
        // filter held before.
        filter.resetDates();
        tfStartDate.setText(dateFormat.format(filter.getDateStart()));
        tfEndDate.setText(dateFormat.format(filter.getDateEnd()));

        showDateDifference();

        // One selected ward gives a "zone-ward" chip text. Several give the formatted
        // selected-wards count, and none leaves userSelectedZone unset.
        if(countSelectedWards == 1)
            userSelectedZone = tfZone.getText().toString() + "-" + wardName + "";
        else if( countSelectedWards > 1)
            userSelectedZone = String.format(getString(R.string.selected_wards_count), countSelectedWards );

        if (countSelectedWards > 0)
            onZoneSortChange();

        setMinerals();
        return fv;
    }

    /**
     * With no minerals, or all of them, in the filter, the label stays show-all and isAllselected
     * stays true. Otherwise it counts the minerals flagged as filtered, joins their names with
     * commas and drops the last comma. isAllselected is true only if that count equals the total.
     * For example, 2 of 6 flagged give "A,B" and turn mineral filtering on.
     */
    private void setMinerals() throws SQLException{
        selectedMinerals = "";
        countSelectedMinerals = 0;
        isAllselected = true;
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        countAllMinerals = UMApp.getApp().getDbHelper().getAll(Mineral.class).size();

        if (filter.getMinerals().size() == 0)
            selectedMinerals = getString(R.string.show_all_mineral);
        else{

            if (filter.getMinerals().size() == countAllMinerals)
                selectedMinerals = getString(R.string.show_all_mineral);
            else{
                 for(Mineral mineral : filter.getMinerals()) {
                    if (mineral.isFiltered() == true){
                        countSelectedMinerals++;
                        selectedMinerals += mineral.getName()+",";
                     }else{
                         isAllselected = false;
                    }
                 }
                isAllselected = countAllMinerals == countSelectedMinerals;
                textSelectedMinerals.setText(selectedMinerals.substring(0, selectedMinerals.length() - 1));
            }
        }
        isMinealFiltered = ! isAllselected;
    }

    /**
     * Formatting both dates as yyyy-MM-dd and parsing them back drops the time of day, so the
     * difference is in whole days. The difference is taken in whichever direction is positive.
     * Rounding absorbs 23- and 25-hour days at daylight-saving changes, and adding 1 counts both
     * ends: the same day gives "Days: 1" and three days apart gives "Days: 4". On an exception the
     * label is left unchanged.
     */
    private void showDateDifference() {

        SearchFilter filter = UMApp.getApp().getSearchFilter();
        try
        {
            Date date1 = filter.getDateStart();
            Date date2 = filter.getDateEnd();

            DateFormat dt1 = dateQueryFormat;

            String stringOne;
            String stringTwo;

            stringOne = dateQueryFormat.format(date1);
            stringTwo = dateQueryFormat.format(date2);

            date1 = dt1.parse(stringOne);
            date2 = dt1.parse(stringTwo);

            long diff = 0;

            if (date2.compareTo(date1) > 0) {
                /* Start to End In Positive */
                diff = date2.getTime() - date1.getTime();
            }else{
                /* Start to End In Negetive */
                diff = date1.getTime() - date2.getTime();
            }

            long diffDays = Math.round(diff / (24.0 * 60 * 60 * 1000));
            System.out.print(diffDays + " days, ");
            tfDateCount.setText( "Days: " + (diffDays+1));
        } catch (ParseException e)
        {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If a zone chip text is set but the zone label has gone back to show-all, the zone state is
     * cleared and the chip hidden. If the label still names zones, the chip is shown with the
     * stored text. With no chip text and no filters at all, the lease chip and the strip are
     * hidden.
     */
    private void onZoneSortChange() {
        if (userSelectedZone != null) {
            if (tfZone.getText().toString().equalsIgnoreCase(getResources().getString(R.string.show_all_zones))) {

                if (userId == null && dateFiltered == false && leaseId == null)
                    llExtraSortIssue.setVisibility(View.GONE);

                tfZone.setText(R.string.show_all_zones);
                llZoneIssueSort.setVisibility(View.GONE);
                userSelectedZone = null;
                zoneFiltered = false;
            } else {

                llZoneIssueSort.setVisibility(View.VISIBLE);
                llExtraSortIssue.setVisibility(View.VISIBLE);
                tvZoneName.setText( "" + userSelectedZone );
            }
        } else if (userId == null && dateFiltered == false && leaseId == null && zoneFiltered == false) {

            llLeaseIssueSort.setVisibility( View.GONE );
            llExtraSortIssue.setVisibility(View.GONE);
        }

    }

    /**
     * Called from the row's click handler, so it flips the checkbox by hand, saves the new state
     * and updates the filter icon.
     */
    public void onUsernameCategoryPreferenceChanged(View v) {
        cbLeaseUsernamePreference.setChecked(!cbLeaseUsernamePreference.isChecked());
        UMApp.getApp().getPrefs().setUsernameLeasePreference(cbLeaseUsernamePreference.isChecked());
        updateFilterIcon();
    }

    /**
     * Clears every filter source: user, lease, date, zone and mineral flags, the SearchFilter, the
     * selected minerals and the selected ids. The filter is saved and its changed flag cleared
     * before the panel closes, so the close listener does not apply it a second time;
     * onFilterChanged then starts the single reload. A failed save is rethrown unchecked.
     */
    public void resetFilterClick(View v) {

        LogTag.d( "resetFilterClick" );
        FlurryAgent.logEvent("Spot Application - Filter Reset clicked");
        userId = null;
        leaseId = null;

        dateFiltered = false;
        zoneFiltered = false;
        isMinealFiltered = false;

        SearchFilter filter = UMApp.getApp().getSearchFilter();

        UMApp.getApp().getPrefs().setUserSelectedCategorySort(false);

        try {
            filter.reset(this, isReport);
            UMApp.getApp().getSearchFilter().resetSelectedMinerals();

            UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());

            UMApp.getApp().getSearchFilter().setChanged(false);
        } catch (SQLException e) {

            LogTag.e(e.getMessage());

            throw new RuntimeException(e);
        }
        selectedApplicationid.clear();
        textSelectedMinerals.setText(getString(R.string.show_all_mineral));
        llExtraSortIssue.setVisibility(View.GONE);
        llUserIssueSort.setVisibility(View.GONE);
        llLeaseIssueSort.setVisibility(View.GONE);
        llDateIssueSort.setVisibility(View.GONE);
        llZoneIssueSort.setVisibility(View.GONE);
        edSearch.setText("");

        tfStartDate.setText(dateFormat.format(filter.getDateStart()));
        tfEndDate.setText(dateFormat.format(filter.getDateEnd()));

        tfZone.setText(R.string.show_all_zones);

        slidingMenu.showContent();

        onFilterChanged();

        showDateDifference();

        cbLeaseUsernamePreference.setChecked(false);

        UMApp.getApp().getPrefs().setAskForCategory(false);

        UMApp.getApp().getPrefs().setUsernameLeasePreference(false);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Regroups whatever the detail screen may have changed and returns before the null-data
        // check, so it runs even when no result data is sent back.
        if( requestCode == RC_ISSUE_DETAIL ) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                new RefreshIssueListTask().execute();
            } else {
                new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return;
        }

        // These two codes only redraw the rows with the current adapter and do not fetch again.
        if( requestCode == RC_GET_COMMENTS ) {
            mAdapter.notifyDataSetChanged();
        }

        if (requestCode == RC_SETTING) {
            mAdapter.notifyDataSetChanged();
        }

        // The branches below read the result extras, so a result without data ends here.
        if (data == null)
            return;

        // Reads the picked zone names and the ward count from the result. One ward gives a chip
        // text of the form "zone-ward", and any other count gives the formatted count. The chip
        // itself changes later, when the filter is applied through onZoneSortChange.
        if (resultCode == RC_GET_ZONES) {
            String tempZoneNames = data.getExtras().getString("extra_request");
            tfZone.setText(tempZoneNames);

            countSelectedWards = data.getExtras().getInt("extra_ward_count", 0);

            if(countSelectedWards == 1)
                userSelectedZone = tempZoneNames + "-" + data.getExtras().getString("extra_ward_name") + "";
            else
                userSelectedZone = String.format(getString(R.string.selected_wards_count), countSelectedWards);

        }

        if( requestCode == RC_INNER_DETIALS ) {

            if (data == null)
                return;

            // An "action" of "deleted" removes the row whose id is in the report-id extra.
            // Otherwise a returned "data" copy replaces the row at "position" in the flat
            // listIssues, and the list is regrouped.
            String deletedLeaseReportId = data.getStringExtra("action");

            if (deletedLeaseReportId != null && deletedLeaseReportId.equalsIgnoreCase("deleted")) {
                deletedLeaseReportId = data.getStringExtra( ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_REPORT_ID );
                DeleteIssue(deletedLeaseReportId);
            } else if (data.getExtras().containsKey("data")) {

                int position = data.getExtras().getInt("position");
                listIssues.set(position, (Spotapplication) data.getExtras().getSerializable( "data" ) );

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    new RefreshIssueListTask().execute();
                } else {
                    new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        }

        if( requestCode == RC_GET_MINERAL ) {

            // Reloads the minerals into the filter, then updates the label and isMinealFiltered,
            // which the next updateIssues reads to decide whether to send minerals.
            UMApp.getApp().getSearchFilter().loadMinerals();
            isAllselected = data.getExtras().getBoolean("extra_is_all_selected");
            String tempMineralNames = data.getExtras().getString("extra_request");
            data.getExtras().getInt("extra_count");

            if (isAllselected == false) {
                textSelectedMinerals.setText(tempMineralNames);
            }else{
                textSelectedMinerals.setText(R.string.show_all_mineral);
            }

            isMinealFiltered = !isAllselected;
        }

        if (requestCode == RC_GET_DETAIL) {
            if(data.getExtras() != null && data.getExtras().containsKey("action"))
            {
                // A deleted application makes the list reload from page one through the refresh
                // listener.
                if (data.getExtras().getString("action").equals("delete")) {
                    resetPager();
                    elvIssues.setRefreshing();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the saved title and description in Prefs every time the screen resumes.
        resetSavedTitle();

        // The first fetch happens once, on the first resume, and only when a network is connected.
        // With no rows yet it shows the progress bar and fetches directly. With rows already
        // loaded it starts a pull-style refresh instead.
        if( updated == false ) {
            updated = true;

            if( EnvironmentUtils.isNetworkConnected() ) {
                if (listIssues.size() == 0){
                    lNoIssues.setVisibility( View.GONE );
                    issuesProgressBar.setVisibility(View.VISIBLE);

                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
                        task.cancel(true);

                    updateIssues();
                } else {
                    elvIssues.setRefreshing();
                }
            }
        }

    }

    private void resetSavedTitle() {
        Prefs pref = UMApp.getApp().getPrefs();

        pref.setSavedDescription( "" );
        pref.setSavedTitle( "" );
    }

    /**
     * Closes the pull-to-refresh indicator 100 ms later through a Handler on the main thread. The
     * offline branch of the refresh listener uses this to stop the spinner the gesture started.
     */
    private void setListUpdated() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                elvIssues.onRefreshComplete();
            }
        }, 100);

    }


    /**
     * title defaults to empty so InitControls uses the menu header. type defaults to "lookup" and
     * is sent with every search; a type of "mine" makes the adapter treat the rows as the user's
     * own.
     */
    private String title = "";
    private String type = "lookup";
    private String designationNames = "";
    private boolean isMultiSelect;

    /**
     * Hides the empty view and runs the full filter reset, which reloads everything from page one.
     */
    public void showAllIssuesClick(View v) {
        lNoIssues.setVisibility(View.GONE);
        resetFilterClick(v);
    }


    @Override
    public void onBackPressed() {

        // Back first closes whichever sliding menu is open, and leaves the screen only when
        // neither is open.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return;
        }

        super.onBackPressed();
    }


    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }


    public void goLogin() {
        CheckupUtils.goLogin(this);
    }

    /**
     * getCurrentFocus can return null when no view has focus. The resulting exception is caught
     * and printed, so hiding the keyboard simply does nothing in that case.
     */
    public void Hide_Keyboard(Activity mactivity){
        try{
            InputMethodManager inputManager = (InputMethodManager) mactivity.getSystemService( Context.INPUT_METHOD_SERVICE );
            inputManager.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(),InputMethodManager.SHOW_FORCED);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Works through a copy, but the index still matches listIssues, because the loop stops after
     * the first removal. The first id that matches (ignoring case) is removed. If the list becomes
     * empty, the pager and the adapter are cleared; otherwise the adapter is dropped so the
     * regroup below builds a new one.
     */
    private void DeleteIssue(String deletedLeaseReportId) {

        List<Spotapplication> temp = new ArrayList<Spotapplication>();
        temp.addAll(listIssues);

        for (int i = 0; i < temp.size(); i++) {
            Spotapplication issue = temp.get(i);

            if (issue.get_id().equalsIgnoreCase(deletedLeaseReportId)) {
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
     * Only in selection mode. Single-select returns the adapter's selected application, or an
     * "unselected" flag when there is none. Multi-select replaces "data" with the ids of every
     * flagged row in listIssues. The result is RESULT_OK in every case, and the screen then
     * closes.
     */
    public void onDoneClick(View v) {
        if (isSelection) {

            Intent data = new Intent();

            if (mAdapter.getSelectedApplication() != null) {
                data.putExtra("data", mAdapter.getSelectedApplication());
            } else {
                data.putExtra("unselected", true);
            }

            if (isMultiSelect) {
                for (int i = 0; i < listIssues.size(); i++) {
                    if (listIssues.get(i).isSelected()) {
                        selectedApplicationid.add(listIssues.get(i).get_id());
                    }
                }
                data.putExtra("data", (Serializable) selectedApplicationid);
            }

            setResult( RESULT_OK, data);
            finish();
        }
    }

    /**
     * Passes the current all-selected state and label to the picker. Its answer comes back in
     * onActivityResult under RC_GET_MINERAL.
     */
    public void onMineralClick(View v) {
        Intent intent = new Intent(this, SelectMinertalActivity.class);
        intent.putExtra("extra_is_all_selected", isAllselected);
        intent.putExtra("extra_is_single_click", false);
        intent.putExtra("extra_request", textSelectedMinerals.getText().toString());
        startActivityForResult(intent,RC_GET_MINERAL);
    }

    /**
     * Deletes the row at the given group and child positions on the server behind a non-cancelable
     * progress dialog. The id is read from the adapter before the task starts.
     */
    public void onApplicationDelete( final int groupPosition, final int childPosition) {
        pd = new ProgressDialog(ViewSpotApplications.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_deleteleaseapplicationform));
        pd.setCancelable(false);
        pd.show();
        deleteSpotApplicationTask = new DeleteSpotApplicationTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean cancelled) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                // A cancelled delete ends after the dialog is dismissed, without showing any
                // message.
                if (cancelled) {
                    return;
                }
                if (success) {

                    FlurryAgent.logEvent("Spot Application - Report deleted");
                    final AlertDialog alert = new AlertDialog( ViewSpotApplications.this );
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage("Application Deleted.");
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alert.dismiss();
                        }
                    });
                    alert.show();
                    // The row removed from listIssues is the first one flagged as selected, not
                    // the row at the tapped positions. The refresh that follows reloads from page
                    // one anyway.
                    for (int i=0; i< listIssues.size(); i++) {
                        if (listIssues.get(i).isSelected()) {
                            listIssues.remove( i );
                            break;
                        }
                    }
                    elvIssues.setRefreshing();

                } else {
                    final AlertDialog alert = new AlertDialog( ViewSpotApplications.this );
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(deleteSpotApplicationTask.getError().getMessage());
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
        deleteSpotApplicationTask.setSpotApplicationId(mAdapter.getChild(groupPosition,childPosition).get_id());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            deleteSpotApplicationTask.execute();
        } else {
            deleteSpotApplicationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Regroups a copy of listIssues in onPreExecute, on the UI thread, because the grouping shares
     * lists and a date formatter with the UI thread, and binds the result to the list. An empty
     * copy keeps the existing mapIssueList without regrouping.
     */
    private class RefreshIssueListTask extends AsyncTask<Void, Void, HashMap<String, List<Spotapplication>>> {

        private List<Spotapplication> issues;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The first run, started from onCreate before any resume, clears the paging state left
            // in Prefs.
            if (updated == false)
                resetPager();

            // The rows are copied and grouped here on the UI thread. When the copy is empty, the
            // previous mapIssueList is kept. The empty view is changed only when no refresh is
            // running, so it does not appear behind a pull in progress.
            issues = new ArrayList<Spotapplication>();
            issues.addAll(listIssues);
            if (issues.size() > 0) {
                mapIssueList = getIssues( issues );
            }
            if( elvIssues.isRefreshing() == false )
                lNoIssues.setVisibility(issues.size() == 0 ? View.VISIBLE : View.GONE );
        }

        @Override
        protected HashMap<String, List<Spotapplication>> doInBackground( Void... params) {

            // Returns the field's map as it is. onPostExecute receives it as a parameter of the
            // same name, which hides the field inside that method.
            return mapIssueList;

        }

        @Override
        protected void onPostExecute(final HashMap<String, List<Spotapplication>> mapIssueList) {
            super.onPostExecute(mapIssueList);

            // There are three cases. With no adapter and some groups, a new adapter is built,
            // wrapped and bound, with every group expanded. With an adapter and some groups, the
            // data is swapped in and the groups expanded again. With an adapter and no groups, the
            // pager is reset and the emptied field map is bound. With no adapter and no groups,
            // nothing is bound.
            if (mAdapter == null && mapIssueList.size() > 0) {

                boolean isMyApplication = false;

                if (type != null && type.equalsIgnoreCase("mine"))
                    isMyApplication = true;

                mAdapter = new SpotApplicationAdapter(ViewSpotApplications.this, listIssueCatName, mapIssueList, isMyApplication);
                mAdapter.setIsSelection(isSelection);
                mAdapter.setCanDeletable(canDelete);

                WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
                elvIssues.getExpandableListview().setAdapter(wrapperAdapter);
                for (int i = 0; i < listIssueCatName.size(); i++) {
                    elvIssues.getExpandableListview().expandGroup(i);
                }

                // onLastRowShown loads the next page only while the page count is positive and the
                // current page is below it. For example, page 2 of 5 moves to page 3, cancels any
                // running search and fetches; page 5 of 5, or a count of 0, does nothing.
                mAdapter.setHandler( new SpotApplicationAdapter.IAdapterEvent() {
                    @Override
                    public void onLastRowShown() {
                        final Prefs prefs = UMApp.getApp().getPrefs();

                        int page = prefs.getLastQueriedPage();
                        int pagesCount = prefs.getPagesCount();

                        if( pagesCount > 0 && page < pagesCount ) {
                            page = page + 1;
                            prefs.setLastQueriedPage( page );

                            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
                                task.cancel(true);

                            updateIssues();
                        }
                    }

                    @Override
                    public void onDeleteRow( final int groupPosition, final int childPosition ) {

                        // Asks for confirmation before deleting. Yes closes the dialog and starts
                        // onApplicationDelete for the same positions, and No only closes the
                        // dialog.
                        final YesNoDialog dlg = new YesNoDialog(ViewSpotApplications.this);
                        dlg.setTitle( R.string.delete_report );
                        dlg.setMessage( UMApp.getApp().getResources().getString(R.string.delete_this_report_message) );
                        dlg.setLeftText(R.string.no);
                        dlg.setRightText(R.string.yes);
                        dlg.setRightButtonListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                dlg.dismiss();
                                onApplicationDelete( groupPosition,childPosition );
                            }
                        });
                        dlg.setLeftButtonListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                dlg.dismiss();
                            }
                        });
                        dlg.show();
                    }
                });
            } else if (mapIssueList.size() > 0 && mAdapter != null) {
                mAdapter.setIssues(listIssueCatName, mapIssueList);
                for (int i = 0; i < listIssueCatName.size(); i++) {
                    elvIssues.getExpandableListview().expandGroup(i);
                }
            } else if (mAdapter != null && mapIssueList.size() == 0) {

                resetPager();

                // The outer class is named explicitly because the parameter hides the field. This
                // binds the map that resetPager has just emptied.
                mAdapter.setIssues(listIssueCatName, ViewSpotApplications.this.mapIssueList);
                mAdapter.notifyDataSetChanged();
            }

            Prefs prefs = UMApp.getApp().getPrefs();
            // When the no-issues-display preference is set, the empty view follows whether there
            // are any groups; otherwise the filter chips are refreshed instead.
            if( prefs.isNoIssuesDisplay() ) {
                prefs.setNoIssuesDisplay( true );
                lNoIssues.setVisibility(mapIssueList.size() == 0 ? View.VISIBLE : View.GONE);
            } else {
                changeExtraSortUI();
            }

            // The sort tabs are hidden while there are no groups to sort.
            llIssueSorting.setVisibility(mapIssueList.size() == 0 ? View.GONE : View.VISIBLE);

            // Puts the refreshing label back to the loading text, replacing the "Applying
            // Filter..." text that sort and filter actions set before their refresh.
            String lastUpdated = getResources().getString( R.string.loading);
            elvIssues.setRefreshingLabel(lastUpdated);

            LogTag.d( "RefreshIssueListTask Completed" );
        }
    }

}
