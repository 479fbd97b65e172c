/*
 * Shows a paged, pull-to-refresh list of reports fetched by UpdateFSReportTask and grouped into
 * expandable sections by date, zone or ward, according to a sort type kept in Prefs. A right-side
 * sliding panel holds search text, a date range, zones and wards, and a commented option. Tappable
 * chips narrow the list by author or order number. updateIssues merges all of these into one
 * request; each completed page is appended to listIssues, and RefreshIssueListTask regroups the
 * whole list off the main thread before handing it to ViewFSReportAdapter. Most actions only
 * change state and call setRefreshing, so the refresh listener set in onCreate clears the paging
 * state in Prefs and reloads from page 1. initMenu must run before anything that reads the
 * filter-panel views.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.WrapperExpandableListAdapter;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.adapter.ViewFSReportAdapter;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerFSReport;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateFSReportTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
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
 * Lease Report Activity List Screen
 */
public class ViewFSReportActivity extends RoboFragmentActivity{
    private static final String TAG = "log_tag";


    public final String EXTRA_TYPE = "extra.type";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. RC_INNER_DETIALS is
     * used for the report viewer opened from a row, author tap or order tap, and RC_GET_ZONES for
     * the zone picker.
     */
    public static final int RC_ISSUE_DETAIL = 30;
    public static final int RC_SETTING = 50;
    public static final int RC_GET_COMMENTS = 10;
    public static final int RC_GET_ZONES = 60;
    public static final int RC_INNER_DETIALS = 88;

    /**
     * Formats the group labels for the date-based sort types. It is also the lock object that
     * guards listIssueCatName and mapIssueList between resetPager on the main thread and grouping
     * in doInBackground. SimpleDateFormat is not thread-safe, so the formatting done inside
     * getIssues and fillCategory during background grouping also runs under this lock.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat formatter = new SimpleDateFormat(
            "dd MMMM yyyy");
    /**
     * True when a changed date range, or a partial zone/ward selection, narrows the list. Together
     * with userId and orderId, these flags decide which chips show and which filter icon is used.
     */
    private boolean dateFiltered = false;
    private boolean zoneFiltered = false;
    private SlidingMenu slidingMenu;
    private EditText edSearch;
    private String EXTRA_IS_REPORT = "extra.is.report";
    /**
     * Display format for the start and end date labels in the filter panel.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy",
            Locale.US);
    /**
     * Format of the start_date and end_date request parameters. showDateDifference also uses it to
     * cut dates down to whole days.
     */
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.US);
    /**
     * The most recent page request. It is kept so a running request can be cancelled before a new
     * one starts, and so onLastRowShown does not start an overlapping page.
     */
    private UpdateFSReportTask task;
    /**
     * Becomes true on the first onResume, so the initial fetch happens once per instance. While it
     * is false, RefreshIssueListTask clears the paging state before grouping.
     */
    private boolean updated = false;

    @InjectView(R.id.elvIssues)
    private PullToRefreshExpandableListView elvIssues;
    @InjectView(R.id.ibFilter)
    private ImageButton ibFilter;
    @InjectView(R.id.ivBack)
    private ImageButton ivBack;
    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;
    @InjectView(R.id.issuesProgressBar)
    private ProgressBar issuesProgressBar;
    private LinearLayout llSettings;
    private LinearLayout llUsernameOrderPreference;

    @InjectView(R.id.tvDate)
    private TextView tvDate;

    @InjectView(R.id.tvSortDate)
    private TextView tvSortDate;
    @InjectView(R.id.tvSortDateZone)
    private TextView tvSortDateZone;
    @InjectView(R.id.tvSortZoneDate)
    private TextView tvSortZoneDate;
    @InjectView(R.id.tvSortZoneWard)
    private TextView tvSortZoneWard;

    @InjectView(R.id.llSortDate)
    private LinearLayout llSortDate;
    @InjectView(R.id.llSortDateZone)
    private LinearLayout llSortDateZone;
    @InjectView(R.id.llSortZoneDate)
    private LinearLayout llSortZoneDate;
    @InjectView(R.id.llSortZoneWard)
    private LinearLayout llSortZoneWard;

    @InjectView(R.id.tvZoneName)
    private TextView tvZoneName;
    @InjectView(R.id.tvUserName)
    private TextView tvUserName;
    @InjectView(R.id.tvOrderNo)
    private TextView tvOrderNo;
    @InjectView(R.id.llUserIssueSort)
    private LinearLayout llUserIssueSort;
    @InjectView(R.id.llZoneIssueSort)
    private LinearLayout llZoneIssueSort;
    @InjectView(R.id.llOrderIssueSort)
    private LinearLayout llOrderIssueSort;
    @InjectView(R.id.llDateIssueSort)
    private LinearLayout llDateIssueSort;
    @InjectView(R.id.llIssueSorting)
    private LinearLayout llIssueSorting;
    @InjectView(R.id.llExtraSortIssue)
    private LinearLayout llExtraSortIssue;

    @InjectView(R.id.issuesContainer)
    private FrameLayout issuesContainer;


    private TypefaceTextView tfStartDate;
    private TypefaceTextView tfEndDate;
    private TypefaceTextView tfZone;
    private TypefaceTextView tfDateCount;
    private TypefaceTextView tfLeaseUsernamePreference;
    private CheckBox cbCommented;
    private CheckBox cbLeaseUsernamePreference;
    private LinearLayout llCommented;
    private ProgressDialog pd;
    private View filter;

    /**
     * Totals of all zones and all wards in the local database, filled by getFilterView. In
     * updateIssues, a selection whose size equals their sum counts as "everything" and is not
     * sent.
     */
    private int CountAllZone = 0;
    private int CountAllWard = 0;
    /**
     * Number of wards chosen, taken from the saved filter or the zone picker. It decides the
     * wording of the zone chip label.
     */
    private int countSelectedWards = 0;
    /**
     * Fixed date range passed in through the intent. When both are set, they override the filter
     * dates in updateIssues and the filter button is hidden.
     */
    private Date dateStart;
    private Date dateEnd;
    private boolean isReport = false;
    private boolean isApplyingSorting = false;


    private ViewFSReportAdapter mAdapter;
    private List<String> listIssueCatName = new ArrayList<String>();
    private List<String> listIssueSubCatName = new ArrayList<String>();
    /**
     * Every report received so far, across all pages, in arrival order. This is the only source
     * that grouping reads.
     */
    private List<InnerFSReport> listIssues = new ArrayList<InnerFSReport>();
    /**
     * Maps a group index as a string ("0", "1", …) to that group's reports. The index pairs each
     * entry with the label at the same position in listIssueCatName.
     */
    private HashMap<String, List<InnerFSReport>> mapIssueList = new HashMap<String, List<InnerFSReport>>();


    private String title = "";
    private String type = "";
    private String zoneId = "";
    private String designation = "";
    /**
     * Author and order chip filters; null means the list is not narrowed by them.
     */
    private String userId;
    private String orderId;
    /**
     * Text shown in the zone chip. It is null when no partial zone/ward selection is active.
     */
    private String userSelectedZone;
    private LatLng currentLocationLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_fs_reports);

        // Every extra is optional. A missing key leaves the default: empty title, type, zone id
        // and designation, and null user id and dates.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey(EXTRA_IS_REPORT)) {
                isReport = b.getBoolean(EXTRA_IS_REPORT);
            }
            if (b.containsKey("title")) {
                title = b.getString("title");
            }
            if (b.containsKey("type")) {
                type = b.getString("type");
            }
            if (b.containsKey("user_id")) {
                this.userId = b.getString("user_id");
                tvUserName.setText(b.getString("user_name"));
            }
            if (b.containsKey("extra_zone_id")) {
                this.zoneId = b.getString("extra_zone_id");
            }
            if (b.containsKey("extra_designation")) {
                this.designation = b.getString("extra_designation");
            }
            if (b.containsKey("extra_start_date")) {
                // The dates arrive as Serializable extras and are cast back to Date.
                dateStart = (Date) b.get("extra_start_date");

            }
            if (b.containsKey("extra_end_date")) {
                dateEnd = (Date) b.get("extra_end_date");
            }


        }

        noInternet();
        // Runs after the extras are read, because it uses title and the fixed dateStart/dateEnd.
        InitControls();
        setLastUpdated();
        // Prepares the shared search filter. Unless the user has flagged it as changed, its dates
        // are put back to the default range.
        UMApp.getApp().setSearchFilter();
        if (!UMApp.getApp().getSearchFilter().isChanged()) {
            UMApp.getApp().getSearchFilter().resetDates();
        }
        dateFiltered = UMApp.getApp().isDateFiltered();
        zoneFiltered = false;

        // This is the main reload path. When offline it only ends the spinner a moment later.
        // Otherwise it clears the stored reports and paging, shows an empty adapter, and drops the
        // adapter so the next grouping builds a new one. It then cancels any running page request
        // and fetches page 1 with the current filters and sort.
        elvIssues.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                lNoIssues.setVisibility(View.GONE);
                if (noInternet()) {
                    setListUpdated();
                    return;
                }
                resetPager();
                // The empty data is pushed first so stale rows disappear while page 1 loads;
                // mAdapter is then set to null so RefreshIssueListTask creates a new adapter.
                if (mAdapter != null) {
                    mAdapter.setIssues(listIssueCatName, mapIssueList);
                    mAdapter.notifyDataSetChanged();
                }
                mAdapter = null;

                // A cancelled request reports cancelled=true to its listener, which then neither
                // ends the spinner nor appends its results.
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
                updateIssues();
            }
        });

        // Must come before the first refresh task and before onResume. It inflates the filter
        // panel and assigns edSearch, cbCommented, tfStartDate and the other views that
        // updateIssues and updateFilterIcon read.
        initMenu();

        // On Honeycomb and later, the thread pool lets grouping run alongside the network task
        // instead of queuing behind it. This first run finds listIssues empty, and because updated
        // is still false its onPreExecute resets paging to page 1 before onResume starts the first
        // fetch.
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
        // With a fixed date range from the intent, the filter dates would be ignored by
        // updateIssues, so the filter button is hidden.
        if (dateStart != null && dateEnd != null) {
            ibFilter.setVisibility(View.GONE);
        }

        tfTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title scrolls to the top, but only when an adapter with at least one
                // group exists.
                if (mAdapter != null && mAdapter.getGroupCount() > 0 && elvIssues.getExpandableListview() != null) {
                    elvIssues.getExpandableListview().smoothScrollToPosition(0);
                }
            }
        });

        elvIssues.getExpandableListview().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returns false while offline, so the click is not consumed and the viewer is not
                // opened.
                if (noInternet())
                    return false;

                LogTag.d("groupPosition" + " " + groupPosition
                        + " - " + "childPosition" + " " + childPosition);
                InnerFSReport innerFSReport = mAdapter.getChild(groupPosition,childPosition);

                String fsReportID = innerFSReport.getId();
                Intent ii = new Intent(ViewFSReportActivity.this, ViewFSReportPDFActivity.class);
                ii.putExtra(ViewFSReportPDFActivity.EXTRA_FS_REPORT_ID, fsReportID);
                ii.putExtra(ViewFSReportPDFActivity.EXTRA_FS_IS_BOOKMARK, innerFSReport.isBookmarked());
                ii.putExtra(ViewFSReportPDFActivity.EXTRA_FS_REPORT_COMMENT, innerFSReport.getLatestComments());
                // EXTRA_IS_MY_REPORT is true when the report's user id equals the logged-in user
                // id, ignoring case.
                ii.putExtra(ViewFSReportPDFActivity.EXTRA_IS_MY_REPORT, (innerFSReport.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID())));
                ii.putExtra("type", type);

                startActivityForResult(ii, RC_INNER_DETIALS);

                return true;
            }
        });

        // The chip bar starts hidden unless the prefs flag read here is set; changeExtraSortUI and
        // the filter handlers show it later.
        if (!UMApp.getApp().getPrefs().isNoIssuesDisplay())
            llExtraSortIssue.setVisibility(View.GONE);

        setSortingHeader();
    }

    /**
     * Maps the four sort tabs to sort types: 0 by date, 1 by date then zone, 2 by zone then date,
     * 3 by zone then ward. Tapping the active tab does nothing. During a refresh the change is
     * refused with a toast. Otherwise the new type is saved in Prefs and a refresh starts, whose
     * listener requests the matching sort parameter and regroups.
     */
    public void onIssueSortChange(View v) {
        Prefs prefs = UMApp.getApp().getPrefs();
        int previousSorting = UMApp.getApp().getPrefs().getIssueSortType();
        if (v.getId() == R.id.llSortDate) {
            if (previousSorting == 0)
                return;
            if (!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Lease Inspection - Sort By Date clicked");
                prefs.setIssueSortType(0);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(ViewFSReportActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.llSortDateZone) {
            if (previousSorting == 1)
                return;
            if (!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Lease Inspection - Sort By DateZone clicked");
                prefs.setIssueSortType(1);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(ViewFSReportActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }


        } else if (v.getId() == R.id.llSortZoneDate) {
            if (previousSorting == 2)
                return;
            if (!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Lease Inspection - Sort By ZoneDate clicked");
                prefs.setIssueSortType(2);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(ViewFSReportActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.llSortZoneWard) {
            if (previousSorting == 3)
                return;
            if (!elvIssues.isRefreshing()) {
                FlurryAgent.logEvent("Lease Inspection - Sort By ZoneWard clicked");
                prefs.setIssueSortType(3);
                elvIssues.setRefreshingLabel("Applying Filter...");
                elvIssues.setRefreshing();
                setSortingHeader();
            } else {
                Toast.makeText(ViewFSReportActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Highlights the tab for the saved sort type with blue text and the selected background, and
     * greys out the other three. A value outside 0–3 leaves the tabs unchanged.
     */
    private void setSortingHeader() {
        int previousSorting = UMApp.getApp().getPrefs().getIssueSortType();
        switch (previousSorting) {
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
            default:
                break;
        }
    }

    /**
     * The last-update time is stored in Prefs as whole seconds. Multiplying by the long 1000L
     * keeps the milliseconds from overflowing int, which any value above about 2,147,483 seconds
     * would otherwise do.
     */
    private void setLastUpdated() {
        String today = getResources().getString(R.string.last_updated);
        int updatedAt = UMApp.getApp().getPrefs().getLastUpdated();
        Date d = new Date(updatedAt * 1000L);
        DateFormat dfDateTime = SimpleDateFormat
                .getDateTimeInstance();
        String item = dfDateTime.format(d);
        String label = today + " " + item;
        elvIssues.setLastUpdatedLabel(label);
    }

    private void setLastUpdated(Date d) {
        // Converts milliseconds to whole seconds before storing; setLastUpdated() then reads the
        // value back to refresh the label.
        int updatedAt = (int) (d.getTime() / 1000L);
        UMApp.getApp().getPrefs().setLastUpdated(updatedAt);
        setLastUpdated();
    }

    /**
     * Shows the chip bar when any of the author, order, date or zone filters is active, and shows
     * exactly the chips for the active ones. With none active, the whole bar is hidden.
     */
    private void changeExtraSortUI() {
        if (userId != null || orderId != null || dateFiltered || zoneFiltered) {

            if (userId != null) {
                llUserIssueSort.setVisibility(View.VISIBLE);
            } else
                llUserIssueSort.setVisibility(View.GONE);

            if (zoneFiltered) {
                llZoneIssueSort.setVisibility(View.VISIBLE);
            } else
                llZoneIssueSort.setVisibility(View.GONE);

            if (orderId != null)
                llOrderIssueSort.setVisibility(View.VISIBLE);
            else
                llOrderIssueSort.setVisibility(View.GONE);

            if (dateFiltered)
                llDateIssueSort.setVisibility(View.VISIBLE);
            else
                llDateIssueSort.setVisibility(View.GONE);

            llExtraSortIssue.setVisibility(View.VISIBLE);
        } else
            llExtraSortIssue.setVisibility(View.GONE);
    }

    /**
     * Groups reports for the expandable list. fillCategory first collects the distinct group
     * labels in first-seen order: dates for sort types 0 and 1, zone names for 2 and 3. Each label
     * then collects every report that matches it. Example with sort 0: reports A and B on day X
     * and C on day Y give labels [X, Y] and the map {"0": [A, B], "1": [C]}. Other sort types
     * produce no labels and an empty map.
     */
    private HashMap<String, List<InnerFSReport>> getIssues(List<InnerFSReport> issues) {
        int issueSortType = UMApp.getApp().getPrefs().getIssueSortType();
        HashMap<String, List<InnerFSReport>> listIssuesInfo = new HashMap<String, List<InnerFSReport>>();
        // Rebuilt on every call. The order in which fillCategory adds labels sets the group order.
        listIssueCatName = new ArrayList<String>();

        fillCategory(issues);

        // adding child data
        for (int i = 0; i < listIssueCatName.size(); i++) {
            String category = listIssueCatName.get(i);

            List<InnerFSReport> lstTemp = new ArrayList<InnerFSReport>();
            // Cleared for each group, so sub-header marking starts again in every group.
            listIssueSubCatName.clear();
            for (int j = 0; j < issues.size(); j++) {
                InnerFSReport issue = issues.get(j);
                if (issueSortType == 0 || issueSortType == 1) {
                    Date d = new Date(issue.getCreated_at() * 1000L);
                    String cat = formatter.format(d);

                    // Sort 1: the first report of each distinct zone within this date group gets
                    // setHeader(true). For example, zones [N, N, S] on one day mark the first N
                    // and the S.
                    if (issueSortType == 1) {
                        String subcat = issue.getZoneName();
                        if (!listIssueSubCatName.contains(subcat)) {
                            if (cat.equalsIgnoreCase(category)) {
                                listIssueSubCatName.add(subcat);
                                issue.setHeader(true);
                            }
                        }
                    }
                    if (category.equalsIgnoreCase(cat)) {
                        lstTemp.add(issue);
                    }
                } else if (issueSortType == 2 || issueSortType == 3) {
                    // Reports without a zone are grouped under the "00-Others" label, matching
                    // fillCategory.
                    String zonename = issue.getZoneName();

                    if (zonename == null) {
                        zonename = "00-Others";
                    }

                    // Sort 2 marks the first report of each date inside a zone group; sort 3 marks
                    // the first report of each ward name inside it.
                    if (issueSortType == 2) {
                        Date d = new Date(issue.getCreated_at() * 1000L);
                        String date = formatter.format(d);
                        if (!listIssueSubCatName.contains(date)) {
                            if (category.equalsIgnoreCase(zonename)) {
                                listIssueSubCatName.add(date);
                                issue.setHeader(true);
                            }
                        }
                    } else if (issueSortType == 3) {
                        String ward = issue.getWardName();
                        if (!listIssueSubCatName.contains(ward)) {
                            if (category.equalsIgnoreCase(zonename)) {
                                listIssueSubCatName.add(ward);
                                issue.setHeader(true);
                            }
                        }
                    }

                    if (category.equalsIgnoreCase(zonename)) {
                        lstTemp.add(issue);
                    }
                }
            }
            // The key is the label's position in listIssueCatName, so adapter groups and map
            // entries line up by index.
            if (lstTemp.size() > 0) {
                listIssuesInfo.put(i + "", lstTemp);
            }
        }
        return listIssuesInfo;
    }

    /**
     * Clears the header flag on every report first, so marks from a previous grouping under
     * another sort type do not carry over. It then adds each distinct date or zone label once, in
     * the order it first appears.
     */
    private void fillCategory(List<InnerFSReport> issues) {
        int issueSortType = UMApp.getApp().getPrefs().getIssueSortType();

        if (issueSortType == 0 || issueSortType == 1) {
            for (InnerFSReport issue : issues) {
                issue.setHeader(false);
                Date d = new Date(issue.getCreated_at() * 1000L);
                String date = formatter.format(d);
                if (!listIssueCatName.contains(date)) {
                    listIssueCatName.add(date);
                }
            }
        }

        if (issueSortType == 2 || issueSortType == 3) {
            for (InnerFSReport issue : issues) {
                issue.setHeader(false);
                String zonename = issue.getZoneName();
                if (zonename == null)
                    zonename = "00-Others";
                if (!listIssueCatName.contains(zonename)) {
                    listIssueCatName.add(zonename);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void updateIssues() {
        UMApp.getApp().getSearchFilter().loadRequests(this, isReport);
        UMApp.getApp().getSearchFilter().loadSubRequests(this, isReport);

        task = new UpdateFSReportTask(this);
        // The page comes from Prefs: resetPager sets it to 1, and onLastRowShown increments it for
        // infinite scroll.
        int page = UMApp.getApp().getPrefs().getLastQueriedPage();

        task.setPage(page);

        // Adds "othercommented" to the screen type when the commented option is on and visible.
        // For example, "mine" becomes "mine,othercommented", and an empty type becomes just
        // "othercommented". An empty result sends no type.
        String sType = type;
        if (UMApp.getApp().getSearchFilter().isNarrowCommented()) {
            if (llCommented != null && llCommented.getVisibility() == View.VISIBLE) {
                if (sType.length() > 0)
                    sType += ",";
                sType += "othercommented";
            }
        }
        if (sType.length() > 0)
            task.setType(sType);

        // "recent" stays as the sort parameter when the saved sort type is outside 0–3.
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
        task.setOrderId(orderId);
        task.setZoneId(zoneId);
        task.setDesignation(designation);

        SearchFilter sf = UMApp.getApp().getSearchFilter();
        Date sDate = sf.getDateStart();
        Date eDate = sf.getDateEnd();
        // The intent's fixed range wins over the filter's range, but only when both ends were
        // given.
        if (this.dateStart != null && this.dateEnd != null) {
            sDate = this.dateStart;
            eDate = this.dateEnd;
        }
        // Puts the dates in order so start is never after end. A start after the end, say a Friday
        // start and a Monday end three days earlier, is swapped.
        if (sDate.after(eDate)) {
            Date tempDate;
            tempDate = sDate;
            sDate = eDate;
            eDate = tempDate;
        }

        String startDate = dateQueryFormat.format(sDate);
        task.setStart_date(startDate);
        String endDate = dateQueryFormat.format(eDate);
        task.setEnd_date(endDate);
        // Zone ids and ward ids go into one list sent as the zones parameter.
        List<String> zones = new ArrayList<String>();
        List<Zone> selZones = sf.getZones();
        for (Zone z : selZones) {
            zones.add(z.getZoneId());
        }

        for (Ward ward : sf.getWards()) {
            zones.add(ward.getWardId());
        }

        // Selecting everything counts as no filter. For example, with 5 zones and 20 wards all
        // selected, 25 equals 5 + 20, so nothing is sent and zoneFiltered becomes false. With an
        // empty selection and non-zero totals, neither branch runs, so zoneFiltered keeps its
        // previous value and no zones are sent.
        if (zones.size() == CountAllWard + CountAllZone) {
            zoneFiltered = false;
        } else if (zones.size() > 0) {
            zoneFiltered = true;
            task.setZones(zones);
        }

        updateFilterIcon();

        // Non-empty search text from the filter panel is sent as the search option.
        if (edSearch.getText().toString().length() > 0)
            task.setOptionSearch(edSearch.getText().toString());

        task.setListener(new NetworkTask.NetworkTaskListener() {
            public void OnTaskCompleted(boolean success, boolean cancelled) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (!success) {
                    if (task.getError() != null) {
                        if (task.getError().getCode() == 104) {
                            String url = task.getError().getMessage();
                            if (!url.startsWith("http://")
                                    && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browse = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            startActivity(browse);
                        } else if (task.getError().getCode() == 302) {
                            // No dialog is shown on an activity that is already finishing, because
                            // the window could not host it.
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(
                                    ViewFSReportActivity.this);
                            alert.setMessage(task.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent authActivity = new Intent(
                                            ViewFSReportActivity.this,
                                            FieldAppHomeScreenActivity.class);
                                    authActivity
                                            .setFlags(
                                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(authActivity);
                                    finish();
                                }
                            });
                            alert.show();

                        } else if (task.getError().getCode() == 409) {
                            // Error 409 marks the mobile number as unverified, and on OK sends the
                            // user to the profile editor.
                            UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(
                                    ViewFSReportActivity.this);
                            alert.setMessage(task.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    alert.dismiss();
                                    Intent authActivity = new Intent(ViewFSReportActivity.this,
                                            EditProfileActivity.class);
                                    startActivity(authActivity);
                                    finish();
                                }
                            });
                            alert.show();

                        } else {
                            // Any other error shows the server's message, or a generic fetch-error
                            // text when the message is null.
                            if (task.getError().getMessage() != null) {
                                if (isFinishing())
                                    return;
                                final AlertDialog alert = new AlertDialog(ViewFSReportActivity.this);
                                alert.setMessage(task.getError().getMessage());
                                alert.show();
                            } else {
                                if (isFinishing())
                                    return;
                                final AlertDialog alert = new AlertDialog(ViewFSReportActivity.this);
                                alert.setMessage(getString(R.string.error_fetching_reports));
                                alert.show();
                            }
                        }
                    }
                }

                // A cancelled request leaves the spinner and progress bar alone, because a newer
                // request that replaced it now owns them.
                if (!cancelled) {
                    elvIssues.onRefreshComplete();
                    isApplyingSorting = false;
                    issuesProgressBar.setVisibility(View.GONE);
                }
                // Each successful page is appended rather than replacing the list, and the whole
                // accumulated list is then regrouped.
                if (success && !cancelled) {
                    setLastUpdated(new Date());
                    listIssues.addAll(task.getFSReports());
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
     * Called when the filter button in action bar is clicked Shows filter
     * screen(if not visible) otherwise close filter screen
     *
     * @param v
     */
    public void btnFilterClicked(View v) {
        // Toggles the right-side filter panel. Closing it saves the filter to the database if it
        // changed and reloads through onFilterChanged, then clears the changed flag so the same
        // change is not applied twice.
        if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
            UMApp app = UMApp.getApp();
            // if changed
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
     * Called when filter value changed
     */
    private void onFilterChanged() {
        // Clears the stored reports and paging, empties the adapter, and starts a refresh whose
        // listener reloads with the new filter. It then updates the filter icon and the zone chip.
        resetPager();
        lNoIssues.setVisibility(View.GONE);
        elvIssues.setRefreshingLabel("Applying Filters...");

        if (mAdapter != null) {
            mAdapter.setIssues(listIssueCatName, mapIssueList);
            mAdapter.notifyDataSetChanged();
        }
        if (mAdapter != null) {
            mAdapter.setIssues(listIssueCatName, mapIssueList);
            mAdapter.notifyDataSetChanged();
        }
        elvIssues.setRefreshing();
        updateFilterIcon();
        onZoneSortChange();
    }

    /**
     * Starts from the filter's own default state and sets isDefault to false for any other
     * narrowing: search text, changed dates, zone selection, author, order, a visible and checked
     * commented option, or the visible and checked username/order preference. The home_filter icon
     * is used only when nothing narrows the list.
     */
    private void updateFilterIcon() {
        dateFiltered = UMApp.getApp().isDateFiltered();
        boolean isDefault = UMApp.getApp().getSearchFilter().isDefault();
        if (edSearch.getText().toString().length() > 0) {
            isDefault = false;
        }
        if (dateFiltered) {
            isDefault = false;
            llExtraSortIssue.setVisibility(View.VISIBLE);
            llDateIssueSort.setVisibility(View.VISIBLE);
            // The date chip shows the range currently written in the filter panel's start and end
            // labels.
            tvDate.setText(tfStartDate.getText().toString() + " - " + tfEndDate.getText().toString());
        }

        if (zoneFiltered)
            isDefault = false;

        if (userId != null) {
            isDefault = false;
        }
        if (orderId != null) {
            isDefault = false;
        }
        if (cbCommented.isChecked()) {
            if (llCommented != null && llCommented.getVisibility() == View.VISIBLE) {
                isDefault = false;
            }
        }

        if (cbLeaseUsernamePreference.isChecked()) {
            if (llUsernameOrderPreference != null && llUsernameOrderPreference.getVisibility() == View.VISIBLE) {
                isDefault = false;
            }
        }

        int iconId = R.drawable.home_filter_default;
        if (isDefault) {
            iconId = R.drawable.home_filter;
        }
        ibFilter.setImageResource(iconId);
    }

    /**
     * Clears reports and group data and rewinds paging: next page 1, last received page 0, page
     * count 0. With a page count of 0, onLastRowShown requests nothing more until the count is
     * updated.
     */
    private void resetPager() {
        listIssues.clear();
        // Holds the same lock as grouping in doInBackground, so the group lists are not cleared
        // while being rebuilt.
        synchronized (formatter) {
            listIssueCatName.clear();
            mapIssueList.clear();
        }
        Prefs prefs = UMApp.getApp().getPrefs();
        prefs.setLastQueriedPage(1);
        prefs.setLastReceivedPage(0);
        prefs.setPagesCount(0);
    }

    /**
     * Called when menu button in action bar clicked Shows menu screen(if not
     * visible) otherwise close menu screen
     *
     * @param v
     */
    public void btnMenuClicked(View v) {
        // Closes the filter panel first, then shows the content or the menu depending on whether
        // the sliding menu is currently shown.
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
     * Attaches a sliding menu with the filter panel as its right-side secondary menu. Whenever the
     * menu closes, the keyboard is hidden, and a changed filter is saved and reloaded.
     */
    private void initMenu() {
        slidingMenu = new SlidingMenu(ViewFSReportActivity.this);
        slidingMenu.attachToActivity(ViewFSReportActivity.this,SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset); // off set of main menu panel

        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            public void onClose() {
                final UMApp app = UMApp.getApp();
                Hide_Keyboard(ViewFSReportActivity.this);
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

        // The filter view is built only once. A database failure while loading zones and wards is
        // rethrown unchecked, which stops the activity.
        if (this.filter == null) {
            try {
                this.filter = getFilterView();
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
        // Building the panel can mark the filter as changed; clearing the flag here stops the
        // first close of the menu from triggering a reload.
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }
    }


    /**
     * Called when back button in action bar clicked Back to previous screen
     *
     * @param v
     */
    public void btnBackClick(View v) {
        finish();
    }


    /**
     * Called when user clicks sorting with date reset button
     *
     * @param view
     */
    public void onResetDateSortingClicked(View view) {
        // Puts the filter dates back to the default range, updates the panel labels and the day
        // count, and hides the date chip. It hides the whole chip bar if nothing else narrows the
        // list. It then refreshes and saves the filter. While a refresh runs, the action is
        // refused with a toast.
        if (!elvIssues.isRefreshing()) {
            SearchFilter sf = UMApp.getApp().getSearchFilter();
            sf.resetDates();
            tfStartDate.setText(dateFormat.format(sf.getDateStart()));
            tfEndDate.setText(dateFormat.format(sf.getDateEnd()));
            dateFiltered = false;
            showDateDifference();
            elvIssues.setRefreshingLabel("Applying Filters...");
            if (userId == null && orderId == null && !zoneFiltered)
                llExtraSortIssue.setVisibility(View.GONE);
            llDateIssueSort.setVisibility(View.GONE);
            elvIssues.setRefreshing();
            try {
                UMApp.getApp().getDbHelper().createOrUpdate(sf);
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
            }

        } else {
            isApplyingSorting = true;
            Toast.makeText(ViewFSReportActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when user clicks sorting with user name reset button
     *
     * @param view
     */
    public void onResetUserSortingClicked(View view) {
        // Removes the author filter and refreshes. The chip bar hides when no order, date or zone
        // filter remains.
        if (!elvIssues.isRefreshing()) {
            elvIssues.setRefreshingLabel("Applying Filters...");
            if (orderId == null && !dateFiltered && !zoneFiltered)
                llExtraSortIssue.setVisibility(View.GONE);

            llUserIssueSort.setVisibility(View.GONE);
            userId = null;
            elvIssues.setRefreshing();

        } else {
            isApplyingSorting = true;
            Toast.makeText(ViewFSReportActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when user clicks sorting with order no reset button
     *
     * @param view
     */
    public void onResetLeaseSortingClicked(View view) {
        // Removes the order filter and refreshes. The chip bar hides when no author, date or zone
        // filter remains.
        if (!elvIssues.isRefreshing()) {
            elvIssues.setRefreshingLabel("Applying Filters...");
            if (userId == null && !dateFiltered && !zoneFiltered)
                llExtraSortIssue.setVisibility(View.GONE);
            llOrderIssueSort.setVisibility(View.GONE);
            orderId = null;
            elvIssues.setRefreshing();

        } else {
            isApplyingSorting = true;
            Toast.makeText(ViewFSReportActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when user clicks sorting with zone,ward reset button
     *
     * @param view
     */
    public void onResetZoneWardSortingClicked(View view) {
        // Clears the zone and ward selection. A failure there is only logged, and the chip and
        // labels are reset anyway. The panel shows "all zones" and the zone chip and label are
        // cleared before the refresh.
        if (!elvIssues.isRefreshing()) {
            try {
                UMApp.getApp().getSearchFilter().resetSelectedZoneWards();
            } catch (Exception e) {
                LogTag.e(e.getMessage());
                e.printStackTrace();
            }

            elvIssues.setRefreshingLabel("Applying Filters...");
            if (userId == null && !dateFiltered && orderId == null)
                llExtraSortIssue.setVisibility(View.GONE);
            tfZone.setText(R.string.show_all_zones);
            llZoneIssueSort.setVisibility(View.GONE);
            UMApp.getApp().getPrefs().setUserSelectedCategorySort(false);
            userSelectedZone = null;
            zoneFiltered = false;
            elvIssues.setRefreshing();
        } else {
            isApplyingSorting = true;
            Toast.makeText(ViewFSReportActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Called when user clicks select zone button
     *
     * @param v
     */
    public void selectZone(View v) {
        // The picker's reply is handled in onActivityResult, which reads the label, ward count and
        // ward name.
        Intent i = new Intent(ViewFSReportActivity.this, SelectZoneActivity.class);
        startActivityForResult(i, RC_GET_ZONES);
    }


    /**
     * Called when user clicks select date button
     *
     * @param v
     */
    public void selectDate(View v) {
        // Opens a date picker set to the current start or end date, depending on which row was
        // tapped.
        Calendar calBefore = Calendar.getInstance();
        final SearchFilter sf = UMApp.getApp().getSearchFilter();
        if (v.getId() == R.id.llStartDate) {
            calBefore.setTime(sf.getDateStart());
        } else if (v.getId() == R.id.llEndDate) {
            calBefore.setTime(sf.getDateEnd());
        }
        new DatePickerDialog(ViewFSReportActivity.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // A range counts as filtered only if the picked day differs from the current one
                // in year, month or day; picking the same day changes nothing.
                if (calBefore.get(Calendar.YEAR) != year) {
                    dateFiltered = true;
                } else if (calBefore.get(Calendar.MONTH) != monthOfYear) {
                    dateFiltered = true;
                } else if (calBefore.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                    dateFiltered = true;
                }

                // Only year, month and day are replaced, so the new date keeps the current time of
                // day.
                Calendar calAfter = Calendar.getInstance();
                calAfter.set(Calendar.YEAR, year);
                calAfter.set(Calendar.MONTH, monthOfYear);
                calAfter.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String formatted = dateFormat.format(calAfter.getTime());
                if (v.getId() == R.id.llStartDate) {
                    sf.setDateStart(calAfter.getTime());
                    tfStartDate.setText(formatted);
                } else if (v.getId() == R.id.llEndDate) {
                    sf.setDateEnd(calAfter.getTime());
                    tfEndDate.setText(formatted);
                }

                // Marks the filter as changed so that closing the panel saves it and reloads.
                if (dateFiltered)
                    UMApp.getApp().getSearchFilter().setChanged(true);

                showDateDifference();
            }
        }, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH),calBefore.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Called when done button on filter screen clicked Close filter screen and
     * apply all the filter
     *
     * @param v
     */
    public void filterDoneClick(View v) {
        // Applies the panel at once: it clears paging, closes the panel, saves the filter and
        // refreshes. A save failure is rethrown unchecked.
        resetPager(); // clear and reset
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

    public void sortByClick(View v) {
        // Toggles the commented option and stores it on the filter, marked as changed, so the next
        // panel close reloads with "othercommented".
        if (v == llCommented) {
            cbCommented.setChecked(!cbCommented.isChecked());
            UMApp.getApp().getSearchFilter().setChanged(true);
            UMApp.getApp().getSearchFilter().setNarrowCommented(cbCommented.isChecked());
        }
    }


    /**
     * Gets filter screen view with all labels and values after adding listener to it.
     *
     * @return
     */
    private View getFilterView() throws SQLException {

        // Loads wards and zones into the filter, inflates the panel, and binds the views that
        // later methods use. It also fills in the zone label, dates, day count and checkboxes from
        // the saved filter and Prefs.
        UMApp.getApp().getSearchFilter().loadWards();
        UMApp.getApp().getSearchFilter().loadZones();

        View filterView = getLayoutInflater().inflate(R.layout.filter_lease_report, null);

        final SearchFilter sf = UMApp.getApp().getSearchFilter();

        edSearch = (EditText) filterView.findViewById(R.id.edSearch);
        final TypefaceTextView btnDone = (TypefaceTextView) filterView.findViewById(R.id.btnDone);
        tfZone = (TypefaceTextView) filterView.findViewById(R.id.tfZone);
        cbCommented = (CheckBox) filterView.findViewById(R.id.cbCommented);
        cbLeaseUsernamePreference = (CheckBox) filterView.findViewById(R.id.cbLeaseUsernamePreference);
        llCommented = (LinearLayout) filterView.findViewById(R.id.llCommented);
        llUsernameOrderPreference = (LinearLayout) filterView.findViewById(R.id.llCategoryUsernamePreference);
        llSettings = (LinearLayout) filterView.findViewById(R.id.llSettings);

        // The commented option is hidden when the screen already lists commented or bookmarked
        // reports; updateIssues and updateFilterIcon ignore it while hidden.
        if (this.type != null && !TextUtils.isEmpty(this.type)) {
            if (this.type.equals("commented") || this.type.equals("bookmarked")) {
                llCommented.setVisibility(View.GONE);
            } else
                llCommented.setVisibility(View.VISIBLE);
        } else
            llCommented.setVisibility(View.VISIBLE);

        llSettings.setVisibility(View.VISIBLE);


        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key hides the keyboard and presses Done, so the search is
                // applied at once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
                    btnDone.performClick();
                    return true;
                }
                return false;
            }
        });

        List<Zone> allZones = UMApp.getApp().getDbHelper().getAll(Zone.class);
        List<Ward> allWards = UMApp.getApp().getDbHelper().getAll(Ward.class);
        List<Ward> selectedWard = sf.getSelectedWard();

        // Saved for updateIssues to tell whether every zone and ward is selected.
        CountAllZone = allZones.size();
        CountAllWard = allWards.size();

        String zoneName = "";
        String zoneNames = "";
        String wardName = "";
        // The label reads "all zones" when nothing is selected, or when every zone is selected.
        if (sf.getZones().size() == 0 && sf.getWards().size() == 0) {
            zoneNames = getString(R.string.show_all_zones);
        } else if (sf.getZones().size() == allZones.size()) {
            zoneNames = getString(R.string.show_all_zones);
        } else {
            for (Ward ward : selectedWard) {
                countSelectedWards = countSelectedWards + 1;
                if (countSelectedWards == 1) {
                    wardName = ward.getName();
                }
            }

            if (TextUtils.isEmpty(zoneName)) {
                Zone filerzone;
                // Otherwise each selected ward is matched to its zone by id, ignoring case. Each
                // zone name is added once, because isSubCategoryFiltered marks it after its first
                // use. For example, wards in zones North, North and South give "North;South;".
                for (Ward ward : sf.getWards()) {
                    filerzone = null;
                    for (int i = 0; i < allZones.size(); i++) {
                        if (ward.getZoneId().equalsIgnoreCase(allZones.get(i).getZoneId())) {
                            filerzone = allZones.get(i);
                            break;
                        }
                    }

                    if (filerzone != null && !filerzone.isSubCategoryFiltered()) {
                        zoneNames = zoneNames + String.format("%s;", filerzone.getName());
                        filerzone.setSubCategoryFiltered(true);
                    }
                }
            }
            // Drops the trailing separator, so "North;South;" becomes "North;South".
            if (!TextUtils.isEmpty(zoneNames)) {
                zoneNames = zoneNames.substring(0, zoneNames.length() - 1);
            }
        }

        tfZone.setText(zoneNames);
        tfStartDate = (TypefaceTextView) filterView.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) filterView.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView) filterView.findViewById(R.id.tfDateCount);
        tfLeaseUsernamePreference = (TypefaceTextView) filterView.findViewById(R.id.tfLeaseUsernamePreference);

        tfLeaseUsernamePreference.setText(R.string.on_touch_username_order_number);

        cbCommented.setChecked(sf.isNarrowCommented());
        cbLeaseUsernamePreference.setChecked(UMApp.getApp().getPrefs().getUsernameLeasePreference());
        // The panel always opens with the default date range, regardless of what was saved.
        sf.resetDates();
        tfStartDate.setText(dateFormat.format(sf.getDateStart()));
        tfEndDate.setText(dateFormat.format(sf.getDateEnd()));
        showDateDifference();

        // The zone chip shows "zones-ward" for a single ward, or the formatted selected-wards
        // count for several.
        if (countSelectedWards == 1)
            userSelectedZone = tfZone.getText().toString() + "-" + wardName;
        else if (countSelectedWards > 1)
            userSelectedZone = String.format(getString(R.string.selected_wards_count), countSelectedWards);


        if (countSelectedWards > 0)
            onZoneSortChange();

        return filterView;
    }


    /**
     * Shows the range length in whole days, counting both ends. Formatting and re-parsing each
     * date cuts off the time of day. The absolute difference in milliseconds is divided by one day
     * and rounded, so a 23- or 25-hour gap around a clock change still counts as 1. The same start
     * and end show "Days: 1", and three midnights apart show "Days: 4".
     */
    private void showDateDifference() {
        final SearchFilter sf = UMApp.getApp().getSearchFilter();
        try {
            String date1 = dateQueryFormat.format(sf.getDateStart());
            String date2 = dateQueryFormat.format(sf.getDateEnd());

            Date sDate = null, eDate = null;

            sDate = dateQueryFormat.parse(date1);
            eDate = dateQueryFormat.parse(date2);

            long difference = eDate.compareTo(sDate) > 0 ? eDate.getTime() - sDate.getTime() : sDate.getTime() - eDate.getTime();
            long days = Math.round(difference / (24.0 * 60 * 60 * 1000));

            System.out.print(days + " days, ");

            tfDateCount.setText("Days: " + (days + 1));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the zone chip with userSelectedZone unless the panel's zone label reads "all zones".
     * In that case the zone filter is cleared, and the chip bar hides when nothing else narrows
     * the list. With no zone label, the order chip and bar are hidden when no filter at all is
     * active.
     */
    private void onZoneSortChange() {
        if (userSelectedZone != null) {
            if (tfZone.getText().toString().equalsIgnoreCase(getResources().getString(R.string.show_all_zones))) {
                if (userId == null && !dateFiltered && orderId == null) {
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
            if (userId == null && !dateFiltered && orderId == null && !zoneFiltered) {
                llOrderIssueSort.setVisibility(View.GONE);
                llExtraSortIssue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles whether tapping an author or order number filters the list or opens the report, and
     * stores the choice in Prefs. When checked, the icon is set directly; when unchecked, it is
     * recomputed from the other filters.
     */
    public void onUsernameCategoryPreferenceChanged(View view) {
        cbLeaseUsernamePreference.setChecked(!cbLeaseUsernamePreference.isChecked());

        UMApp.getApp().getPrefs().setUsernameLeasePreference(cbLeaseUsernamePreference.isChecked());

        int iconId = R.drawable.home_filter;
        if (cbLeaseUsernamePreference.isChecked())
            iconId = R.drawable.home_filter_default;

        ibFilter.setImageResource(iconId);
        if (!cbLeaseUsernamePreference.isChecked())
            updateFilterIcon();
    }


    /**
     * Clears every filter (author, order, dates, zones, commented, search) and saves the reset
     * filter. A save failure is rethrown unchecked. It then hides all chips, resets the panel
     * labels, closes the panel, reloads through onFilterChanged and clears the author/order tap
     * preference.
     */
    public void resetFilterClick(View v) {
        LogTag.d("resetFilterClick");
        FlurryAgent.logEvent("Lease Inspection - Filter Reset clicked");
        userId = null;
        orderId = null;
        dateFiltered = false;
        zoneFiltered = false;
        cbCommented.setChecked(false);
        SearchFilter sf = UMApp.getApp().getSearchFilter();
        UMApp.getApp().getPrefs().setUserSelectedCategorySort(false);
        try {
            sf.reset(this, isReport);
            UMApp.getApp().getDbHelper().createOrUpdate(
                    UMApp.getApp().getSearchFilter());
            UMApp.getApp().getSearchFilter().setChanged(false);
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }

        llExtraSortIssue.setVisibility(View.GONE);
        llUserIssueSort.setVisibility(View.GONE);
        llOrderIssueSort.setVisibility(View.GONE);
        llDateIssueSort.setVisibility(View.GONE);
        llZoneIssueSort.setVisibility(View.GONE);
        edSearch.setText("");
        tfStartDate.setText(dateFormat.format(sf.getDateStart()));
        tfEndDate.setText(dateFormat.format(sf.getDateEnd()));
        tfZone.setText(R.string.show_all_zones);
        slidingMenu.showContent();
        onFilterChanged();
        showDateDifference();
        cbLeaseUsernamePreference.setChecked(false);
        UMApp.getApp().getPrefs().setAskForCategory(false);
        UMApp.getApp().getPrefs().setUsernameLeasePreference(false);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from issue details only regroups the current list, without a network
        // request.
        if (requestCode == RC_ISSUE_DETAIL) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                new RefreshIssueListTask().execute();
            } else {
                new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            return;
        }
        if (requestCode == RC_GET_COMMENTS) {
            mAdapter.notifyDataSetChanged();
        }
        if (requestCode == RC_SETTING) {
            mAdapter.notifyDataSetChanged();
        }
        // The remaining branches read the result intent, so nothing more happens when no data came
        // back.
        if (data == null) {
            return;
        }
        if (resultCode == RC_GET_ZONES) {
            // Takes the zone label from the picker and builds the chip text the same way
            // getFilterView does: "label-ward" for one ward, otherwise the formatted ward count.
            String selectedZone = data.getExtras().getString("extra_request");
            tfZone.setText(selectedZone);

            countSelectedWards = data.getExtras().getInt("extra_ward_count", 0);
            if (countSelectedWards == 1)
                userSelectedZone = selectedZone + "-" + data.getExtras().getString("extra_ward_name");
            else
                userSelectedZone = String.format(getString(R.string.selected_wards_count), countSelectedWards);
        }


        if (requestCode == RC_INNER_DETIALS) {// ViewFSReportPDFActivity
            if (data == null)
                return;
            // The report viewer returns an action: "deleted" removes the report locally, and
            // "onDataChange" copies back its bookmark state and latest comments.
            String action = data.getStringExtra("action");
            if (action.equalsIgnoreCase("deleted")) {
                DeleteIssue(data.getStringExtra(ViewFSReportPDFActivity.EXTRA_FS_REPORT_ID));

            } else if (action.equalsIgnoreCase("onDataChange")) {
                String fsReprotId = data.getStringExtra(ViewFSReportPDFActivity.EXTRA_FS_REPORT_ID);
                ArrayList<InnerComment> comments = (ArrayList<InnerComment>) data.getSerializableExtra(ViewFSReportPDFActivity.EXTRA_FS_REPORT_COMMENT);
                boolean isBookMarked = data.getBooleanExtra(ViewFSReportPDFActivity.EXTRA_FS_IS_BOOKMARK, false);
                if (fsReprotId != null)
                    setData(comments, fsReprotId, isBookMarked);
            }
        }


    }


    /**
     * Clears the saved draft title and description every time the screen resumes. The first resume
     * with network access loads page 1 with a progress bar when nothing is listed yet, or
     * otherwise starts a pull-to-refresh. Later resumes do not reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetSavedTitle();
        if (!updated) {
            updated = true;
            if(EnvironmentUtils.isNetworkConnected())
            {
                if (listIssues.size() == 0) {
                    lNoIssues.setVisibility(View.GONE);
                    issuesProgressBar.setVisibility(View.VISIBLE);
                    // A request still running from an earlier start is cancelled so that its
                    // results do not mix with the new page 1.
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
        // Created on the main thread, which runs the refresh listener. The spinner is ended 100 ms
        // later rather than from inside the listener.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                elvIssues.onRefreshComplete();
            }
        }, 100);
    }


    /**
     * Called when clicked on 'Show All Issues' Resets filter and shows all the
     * issues
     *
     * @param v
     */
    public void showAllIssuesClick(View v) {
        lNoIssues.setVisibility(View.GONE);
        resetFilterClick(v);

    }

    public void onBackPressed() {
        // Closes any open menu or filter panel before allowing Back to leave the screen.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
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
     * getCurrentFocus returns null when no view has focus; the resulting exception is caught and
     * logged, so hiding the keyboard then does nothing.
     */
    public void Hide_Keyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Removes the first report whose id matches, ignoring case, then regroups. If the list is now
     * empty, the groups are cleared and the adapter emptied. Otherwise the adapter is dropped so
     * RefreshIssueListTask builds a new one from the remaining reports.
     */
    private void DeleteIssue(String reportId) {
        List<InnerFSReport> tempIssues = new ArrayList<InnerFSReport>();
        // The loop scans a copy while removing from listIssues; both share the same order, and the
        // break after the first match keeps index i valid.
        tempIssues.addAll(listIssues);
        for (int i = 0; i < tempIssues.size(); i++) {
            if (tempIssues.get(i).getId().equalsIgnoreCase(reportId)) {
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
     * Finds the report by id, ignoring case, and updates its bookmark flag and, when given, its
     * latest comments. It then redraws the list. Only the first match is updated.
     */
    private void setData(ArrayList<InnerComment> comments, String fsReprotId, boolean isBookMarked) {
        for (InnerFSReport issue : listIssues) {
            if (!fsReprotId.equalsIgnoreCase(issue.getId()))
                continue;
            else {
                issue.setBookmarked(isBookMarked);
                if (comments != null)
                    issue.setLatestComments(comments);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void removeComments(Intent data) {
        String issueId = data.getStringExtra("extra.issue.id");
        for (InnerFSReport issue : listIssues) {
            if (issueId.equalsIgnoreCase(issue.getId())) {
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }



    /**
     * Regroups listIssues off the main thread and installs or updates the adapter. On each run,
     * onPreExecute takes a snapshot, doInBackground groups it under the formatter lock, and
     * onPostExecute either creates the adapter, pushes new groups to it, or empties it.
     */
    private class RefreshIssueListTask extends AsyncTask<Void, Void, HashMap<String, List<InnerFSReport>>> {

        private List<InnerFSReport> issues;
        private List<String> catNames;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Before the first resume, each run starts from cleared paging and an empty list.
            if (!updated)
                resetPager();

            // Grouping works on a copy, so pages appended to listIssues meanwhile do not change
            // the list being grouped.
            issues = new ArrayList<InnerFSReport>();
            issues.addAll(listIssues);

            // The "no issues" view is only toggled when no refresh is running, so it does not
            // flash while data loads.
            if (!elvIssues.isRefreshing()) {
                lNoIssues.setVisibility(issues.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        protected HashMap<String, List<InnerFSReport>> doInBackground(Void... params) {
            synchronized (formatter) {
                // With no reports, the existing map is returned unchanged; after resetPager it is
                // empty.
                if (issues.size() > 0)
                    mapIssueList = getIssues(issues);
                catNames = listIssueCatName;
                return mapIssueList;
            }
        }

        @Override
        protected void onPostExecute(HashMap<String, List<InnerFSReport>> mapIssues) {
            super.onPostExecute(mapIssues);

            // The first non-empty result creates the adapter, wraps it for the pull-to-refresh
            // list, expands every group, and registers the row-event handler. isMineOnly is true
            // only when the type is "mine", ignoring case.
            if (mAdapter == null && mapIssues.size() > 0) {
                boolean isMineOnly = type!=null && type.equalsIgnoreCase("mine");
                mAdapter = new ViewFSReportAdapter(ViewFSReportActivity.this, catNames, mapIssues, isMineOnly);
                WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
                elvIssues.getExpandableListview().setAdapter(wrapperAdapter);

                for (int i = 0; i < catNames.size(); i++)
                    elvIssues.getExpandableListview().expandGroup(i);

                mAdapter.setHandler(new ViewFSReportAdapter.IAdapterEvent() {
                    @Override
                    public void onLastRowShown() {
                        Prefs prefs = UMApp.getApp().getPrefs();
                        int lastQueriedPage = prefs.getLastQueriedPage();
                        int pages = prefs.getPagesCount();
                        // A page still loading is left to finish, so no page is skipped.
                        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
                            return;
                        // Paging stops at the page count. For example, with 3 pages and page 1
                        // loaded, this requests page 2, then page 3, and then nothing more. A page
                        // count of 0 stops further requests.
                        if (pages > 0 && lastQueriedPage < pages) {
                            prefs.setLastQueriedPage(lastQueriedPage + 1);

                            updateIssues();
                        }
                    }

                    @Override
                    public void onAuthorClick(InnerFSReport issue) {
                        // When the tap-to-filter preference is on and no refresh runs, the first
                        // author tapped narrows the list by that user. A second tap while already
                        // filtered does nothing. The chip name is the capitalized first name
                        // followed by the capitalized last name with its spaces removed. With the
                        // preference off, the report opens in the viewer instead.
                        if (!elvIssues.isRefreshing() && UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
                            if (userId == null) {
                                isApplyingSorting = true;
                                userId = issue.getUser().getId();
                                tvUserName.setText(UMApp.capitalize(issue.getUser().getFirst_name())
                                        + UMApp.capitalize(issue.getUser().getLast_name()).replace(" ", ""));

                                elvIssues.setRefreshingLabel("Applying Filters...");
                                llExtraSortIssue.setVisibility(View.VISIBLE);
                                llUserIssueSort.setVisibility(View.VISIBLE);
                                elvIssues.setRefreshing();
                            }
                        } else if (UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
                            Toast.makeText(ViewFSReportActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
                        } else {
                            String fsReportID = issue.getId();
                            Intent ii = new Intent(ViewFSReportActivity.this, ViewFSReportPDFActivity.class);
                            ii.putExtra(ViewFSReportPDFActivity.EXTRA_FS_REPORT_ID, fsReportID);
                            ii.putExtra(ViewFSReportPDFActivity.EXTRA_FS_IS_BOOKMARK, issue.isBookmarked());
                            ii.putExtra(ViewFSReportPDFActivity.EXTRA_FS_REPORT_COMMENT, issue.getLatestComments());
                            ii.putExtra(ViewFSReportPDFActivity.EXTRA_IS_MY_REPORT, (issue.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID())));
                            ii.putExtra("type", type);

                            startActivityForResult(ii, RC_INNER_DETIALS);
                        }
                    }

                    @Override
                    public void onOrderClick(InnerFSReport issue) {
                        // Works like the author tap, but filters by the report's order. A report
                        // without an order is ignored while the preference is on.
                        if (!elvIssues.isRefreshing() && UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
                            if (orderId == null && issue.getFlyingsquadorder() != null) {
                                isApplyingSorting = true;
                                orderId = issue.getFlyingsquadorder().getId();
                                tvOrderNo.setText(issue.getFlyingsquadorder().getOrder_number());

                                elvIssues.setRefreshingLabel("Applying Filters...");
                                llExtraSortIssue.setVisibility(View.VISIBLE);
                                llOrderIssueSort.setVisibility(View.VISIBLE);
                                elvIssues.setRefreshing();
                            }
                        } else if (UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
                            Toast.makeText(ViewFSReportActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
                        } else {
                            String fsReportID = issue.getId();
                            Intent ii = new Intent(ViewFSReportActivity.this, ViewFSReportPDFActivity.class);
                            ii.putExtra(ViewFSReportPDFActivity.EXTRA_FS_REPORT_ID, fsReportID);
                            ii.putExtra(ViewFSReportPDFActivity.EXTRA_FS_IS_BOOKMARK, issue.isBookmarked());
                            ii.putExtra(ViewFSReportPDFActivity.EXTRA_FS_REPORT_COMMENT, issue.getLatestComments());
                            ii.putExtra(ViewFSReportPDFActivity.EXTRA_IS_MY_REPORT, (issue.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID())));
                            ii.putExtra("type", type);

                            startActivityForResult(ii, RC_INNER_DETIALS);
                        }
                    }
                });


            } else if (mapIssues.size() > 0 && mAdapter != null) {
                // Later non-empty results replace the adapter's data and re-expand all groups, so
                // new groups are not left collapsed.
                mAdapter.setIssues(catNames, mapIssues);
                for (int i = 0; i < catNames.size(); i++)
                    elvIssues.getExpandableListview().expandGroup(i);

            } else if (mAdapter != null && mapIssues.size() == 0) {
                // An empty result clears paging and shows an empty adapter.
                resetPager();
                mAdapter.setIssues(listIssueCatName, mapIssueList);
                mAdapter.notifyDataSetChanged();
            }

            //Show No Issues UI
            Prefs prefs = UMApp.getApp().getPrefs();
            if (prefs.isNoIssuesDisplay()) {
                UMApp.getApp().getPrefs().setNoIssuesDisplay(true);
                lNoIssues.setVisibility(mapIssues.size() == 0 ? View.VISIBLE : View.GONE);
            } else {
                changeExtraSortUI();
            }

            // The sort tabs are shown only when there is at least one group.
            llIssueSorting.setVisibility(mapIssues.size() == 0 ? View.GONE : View.VISIBLE);
            final String today = getResources().getString(R.string.loading);
            // Puts back the normal loading label after filter actions changed it to "Applying
            // Filters...".
            elvIssues.setRefreshingLabel(today);

            LogTag.d("RefreshIssueListTask Completed");
        }
    }

}
