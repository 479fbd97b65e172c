/*
 * Shows a paged, scrollable list of citizen issues for a field worker and lets them pick issues
 * for bulk actions. Settings come from the fragment arguments in onCreate and from the app-wide
 * SearchFilter. updateIssues turns them into an UpdateReportTask for the page in lastQueriedPage,
 * and that task's listener either replaces listIssues (page 1) or appends to it; the adapter
 * renders the list. The first load starts once the view exists and the page is visible, later
 * loads come from swipe-to-refresh, filter callbacks and local broadcasts, and the adapter asks
 * for the next page when the last row is bound. A bulk action copies the checked issues into the
 * FailedReports table in the background and then opens BulkActionListActivity.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.PlayVideoActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.BulkActionListActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.ViewCitizenIssuesMapActivity;
import com.fendevel.smartcity311.model.FailedReports;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.IssueChannel;
import com.fendevel.smartcity311.model.IssuePriority;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerIssueStatus;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateReportTask;
import com.fendevel.smartcity311.utils.BaseFragment;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.FragmentEvent;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViewCitizenIssueFragment extends BaseFragment {

    public static final String TAG = "tag.ViewCitizenIssueFragment";
    public static final int RC_GET_REQUESTS = 0;
    /**
     * Request code given to startActivityForResult when the bulk action list is opened from
     * prepareForActionTask.
     */
    public static final int RC_BULK_ACTION = 60;
    private String EXTRA_IS_REPORT = "extra.is.report";


    private CitizenIssueAdapter adapter;
    /**
     * The most recent load. The listener of each load compares its own task with this field and
     * drops its result if a newer load has replaced it here.
     */
    private UpdateReportTask task;
    /**
     * Kept so onDestroy can dismiss the progress dialog of a preparation that is still running.
     */
    private prepareForActionTask prepareTask;
    private String searchQuery;
    private IssuePriority issuePriority;
    private String type;
    private boolean isAssignedToMe;
    private String parentAction;
    private boolean isReport = false;
    private boolean dateFiltered = false;
    private boolean isResetDateEnable = true;
    /**
     * These three flags are recomputed in each updateIssues call and sent to the host activity in
     * a bundle, so it can show which filters are active.
     */
    private boolean catFiltered = false;
    private boolean zoneFiltered = false;
    private boolean channelFiltered = false;

    /**
     * Comes from the "can_swipe_refresh" argument and is applied in initControls; onOffsetChanged
     * can override it later.
     */
    private boolean canSwipeRefresh = true;
    /**
     * Set only after a successful load. Together with isVisibleToUser and isViewCreated, it
     * decides whether becoming visible starts a load, so a page whose load failed tries again the
     * next time it is shown.
     */
    private boolean isDataLoaded = false;
    private boolean isVisibleToUser = false;
    private boolean isViewCreated = false;

    /**
     * Optional range from the arguments. It is used only when both ends are set; otherwise
     * updateIssues takes both ends from the shared SearchFilter.
     */
    private Date dateStart;
    private Date dateEnd;

    /**
     * Totals of the cached lookup rows, counted in initFilterContent. updateIssues compares each
     * selection size against them to tell "everything selected" (no filter sent) from a subset.
     */
    private int CountAllRequest = 0;
    private int CountAllSubRequest = 0;
    private int CountAllZone = 0;
    private int CountAllWard = 0;
    private int CountAllIssueChannel = 0;

    /**
     * Locale.US keeps the digits and pattern the same whatever the device locale is, so the server
     * always gets yyyy-MM-dd.
     */
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Shared by the fragment, the adapter, the bookmark and delete helpers and
     * prepareForActionTask. A page-1 result replaces it and each later page is appended.
     */
    private List<Issue> listIssues = new ArrayList<Issue>();
    /**
     * Paging state: pagesCount is the server's total, or 0 before a load; lastReceivedPage is the
     * page the task last reported; lastQueriedPage is the page asked for next. resetPager sets
     * them to 0, 0 and 1.
     */
    private int pagesCount;
    private int lastReceivedPage;
    private int lastQueriedPage;
    private ProgressBar issuesProgressBar;

    /**
     * Raised and lowered by the row checkboxes and set back to 0 by resetPager. A bulk action
     * other than the map needs it above 0.
     */
    private int totalSelectedReports = 0;
    private boolean isDateFilterEnable = true;
    /**
     * These three strings start empty and are passed to every load as they are, unless the
     * arguments replace them.
     */
    private String statusCode = "";
    private String zoneId = "";
    private String designation = "";
    private InnerIssueStatus issueStatusTag;


    private TextView tvShowAllIssues;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewGroup lNoIssues;
    private FragmentEvent fragmentEvent;

    /**
     * A single receiver handles three local broadcast actions. All three registrations are made in
     * onCreateView and removed together in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("extra.issue.bookmark.change")) {

                // Changes only the matching in-memory issue. No adapter notification follows, so
                // the row shows the new bookmark state the next time it is bound.
                changeIssueBookmarkStatus(intent.getExtras().getString("extra.issue.id"), intent.getExtras().getBoolean("extra.issue.bookmark.change", false));

            } else if (intent.getAction().equalsIgnoreCase("issue_status_change")) {

                // Tells the host first and then reloads from page 1, so the list reflects the new
                // status.
                fragmentEvent.onIssueStatusChanged();
                refreshIssueList();

            } else if (intent.getAction().equalsIgnoreCase("filter_changed")) {
                // Does not reload here. It only passes a bundle flagged "filter_changed" to the
                // host activity.
                Bundle bundle = new Bundle();
                bundle.putBoolean("filter_changed", true);
                fragmentEvent.onFilterChanged(bundle);
            }
        }
    };


    /**
     * The arguments are read in onCreate. Each key there is optional.
     */
    public static ViewCitizenIssueFragment newInstance(Bundle args) {
        ViewCitizenIssueFragment fragment = new ViewCitizenIssueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // A key is read only when it is present, so the field defaults above stay in force
        // otherwise (for example swipe refresh and the date filter both stay enabled).
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }

            if (bundle.containsKey("assigned_to")) {
                isAssignedToMe = bundle.getBoolean("assigned_to");
            }

            if (bundle.containsKey("parent_action")) {
                parentAction = bundle.getString("parent_action");
            }

            if (bundle.containsKey("search_query")) {
                searchQuery = bundle.getString("search_query");
            }

            if (bundle.containsKey("issue_status_tag")) {
                // The Serializable values are cast directly, so a value of another type stored
                // under one of these keys throws a ClassCastException here.
                issueStatusTag = (InnerIssueStatus) bundle.getSerializable("issue_status_tag");
            }

            if (bundle.containsKey("priority")) {
                issuePriority = (IssuePriority) bundle.getSerializable("priority");
            }

            if (bundle.containsKey("can_swipe_refresh")) {
                canSwipeRefresh = bundle.getBoolean("can_swipe_refresh");
            }

            if (bundle.containsKey("is_reset_date_enable")) {
                isResetDateEnable = bundle.getBoolean("is_reset_date_enable");
            }

            if (bundle.containsKey("is_date_filter_enable")) {
                isDateFilterEnable = bundle.getBoolean("is_date_filter_enable");
            }

            if (bundle.containsKey("extra_zone_id")) {
                zoneId = bundle.getString("extra_zone_id");
            }

            if (bundle.containsKey("extra_designation")) {
                designation = bundle.getString("extra_designation");
            }

            if (bundle.containsKey("extra_status_code")) {
                statusCode = bundle.getString("extra_status_code");
            }

            // Both dates must be given for the argument range to be used; a single date is ignored
            // by updateIssues.
            if (bundle.containsKey("extra_start_date")) {
                dateStart = (Date) bundle.getSerializable("extra_start_date");
            }

            if (bundle.containsKey("extra_end_date")) {
                dateEnd = (Date) bundle.getSerializable("extra_end_date");
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before the load check at the end of this method, so a page that is already visible
        // starts its first load from here.
        isViewCreated = true;

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_citizen_issue, container, false);

        // LocalBroadcastManager delivers only inside this app process. The three filters share one
        // receiver, and the single unregisterReceiver call in onDestroy removes all of them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReceiver, new IntentFilter("extra.issue.bookmark.change"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver
                (mReceiver, new IntentFilter("issue_status_change"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver
                (mReceiver, new IntentFilter("filter_changed"));

        // Must run before the load check below, because refreshIssueList needs the swipe layout,
        // the adapter and the empty view that initControls creates.
        initControls(v);

        UMApp app = UMApp.getApp();
        // Clears the changed flag of the shared filter each time the view is built.
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }

        // A database error is logged and rethrown unchecked, which stops view creation rather than
        // letting the fragment run with zero totals.
        try {
            initFilterContent();
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }

        // The same three-flag check as in setUserVisibleHint. Whichever of the two runs last, with
        // the page visible and no data loaded yet, starts the first load.
        if (isVisibleToUser && !isDataLoaded && isViewCreated) {
            refreshIssueList();
        }
        return v;
    }

    /**
     * Counts the request types, sub request types, zones, wards and issue channels that the filter
     * could offer, and makes sure the shared filter dates are reset when needed.
     */
    private void initFilterContent() throws SQLException {

        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        int appVersion = UMApp.getAppVersion(getActivity());

        // Keeps request types whose version window contains the app version (min_version_300 <=
        // version <= max_version_300) and whose comma-delimited user_role_str contains ",6,". The
        // surrounding commas stop a match inside a longer number.
        List<RequestType> tmpRequestTypes = UMApp
                .getApp().getDbHelper().getDao(RequestType.class)
                .queryBuilder().where().le("min_version_300", appVersion).and()
                .ge("max_version_300", appVersion).and().like("user_role_str", "%," + 6 + ",%").query();

        // Cached Request types
        List<RequestType> requestTypes = tmpRequestTypes;

        List<SubRequestType> subRequestTypes = new ArrayList<SubRequestType>();
        // Runs one query per request type for its children in the same version window. For
        // example, three types with 4, 0 and 2 children give CountAllSubRequest = 6.
        for (int i = 0; i < requestTypes.size(); i++) {
            List<SubRequestType> tmpSubRequestTypes = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder()
                    .where().le("min_version_300", appVersion).and().ge("max_version_300", appVersion).and()
                    .eq("parent_cat_id", requestTypes.get(i).getCategoryId()).query();

            subRequestTypes.addAll(tmpSubRequestTypes);
        }

        CountAllRequest = requestTypes.size();
        CountAllSubRequest = subRequestTypes.size();

        // Cached Zone Types
        List<Zone> zones = UMApp.getApp().getDbHelper().getAll(Zone.class);

        // Cached Ward Types
        List<Ward> wards = UMApp.getApp().getDbHelper().getAll(Ward.class);

        // Cached Issue Channel Types
        List<IssueChannel> issueChannels = UMApp.getApp().getDbHelper().getAll(IssueChannel.class);

        CountAllZone = zones.size();
        CountAllWard = wards.size();
        CountAllIssueChannel = issueChannels.size();


        // With an argument range, the shared dates are reset in any case. Without one, they are
        // reset only when either is null, because updateIssues then reads both shared dates and
        // calls after() on them.
        if (dateStart != null && dateEnd != null) {
            searchFilter.resetDates();
        } else {
            if (searchFilter.getDateStart() == null || searchFilter.getDateEnd() == null) {
                searchFilter.resetDates();
            }
        }
    }

    /**
     * Does nothing before the view exists; the visibility and view-created checks start the load
     * later. The work is posted to the swipe layout so that it runs on the UI thread after the
     * current pass.
     */
    private void refreshIssueList() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    lNoIssues.setVisibility(View.GONE);
                    // Offline, the spinner stops and the current list stays, only with the empty
                    // view hidden.
                    if (noInternet()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }

                    mSwipeRefreshLayout.setRefreshing(true);
                    // Sets lastQueriedPage to 1 so the load asks for page 1. When that page
                    // arrives, lastReceivedPage is below 2, so the listener clears the old rows
                    // instead of appending to them.
                    resetPager();
                    // The new page 1's last row asks for page 2 again, even if it is the row
                    // last shown before.
                    adapter.lastShownIssue = 0;
                    updateIssues();
                }
            });
        }
    }

    /**
     * The host must implement FragmentEvent, because every callback to it below is made without a
     * null check. Otherwise attaching fails with a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            fragmentEvent = (FragmentEvent) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentEvent");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are static fields on the detail activity. Only a bookmarked list consumes and
        // clears them; lists of other types leave them as they are.
        if (CitizenIssueDetailActivity.isDeletedEventFired && CitizenIssueDetailActivity.selectedIssueId != null) {
            if (type != null && type.equals("bookmarked")) {
                String selectedIssueId = CitizenIssueDetailActivity.selectedIssueId;
                // Removes the issue locally, without reloading from the server.
                DeleteIssue(selectedIssueId);
                CitizenIssueDetailActivity.isDeletedEventFired = false;
                CitizenIssueDetailActivity.selectedIssueId = null;
            }
        }
    }

    /**
     * Builds a new task on every call for the page in lastQueriedPage, from the fragment's own
     * settings and the shared filter. The task is then stored in the task field, so any load still
     * running becomes stale.
     */
    @SuppressLint("NewApi")
    private void updateIssues() {
        task = new UpdateReportTask(getActivity());
        // Captured so the listener can tell whether it belongs to the most recent load.
        final UpdateReportTask thisTask = task;
        task.setReport(isReport);
        task.setPage(lastQueriedPage);
        // Type is sent only when it is non-empty. The empty status code, zone id and designation
        // strings below are sent as they are.
        if (type != null && type.length() > 0) {
            task.setType(type);
        }
        task.setAssignedToMe(isAssignedToMe);
        task.setSort("recent");
        task.setShowCitizenIssue("1");
        task.setStatusCode(statusCode);
        task.setZoneId(zoneId);
        task.setDesignation(designation);

        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

        if (isDateFilterEnable) {
            // Date Filter
            Date d1 = dateStart;
            Date d2 = dateEnd;

            // If either argument date is missing, both ends come from the shared filter, so the
            // two sources are never mixed.
            if (d1 == null || d2 == null) {
                d1 = searchFilter.getDateStart();
                d2 = searchFilter.getDateEnd();
            }

            // Orders the range so start is never after end. For example, a start of the 10th and
            // an end of the 3rd are swapped and sent as the 3rd to the 10th.
            if (d1.after(d2)) {
                Date tmp = d1;
                d1 = d2;
                d2 = tmp;
            }

            // These locals shadow the dateStart and dateEnd fields, which are left unchanged.
            String dateStart = dateQueryFormat.format(d1);
            task.setStart_date(dateStart);

            String dateEnd = dateQueryFormat.format(d2);
            task.setEnd_date(dateEnd);
        }


        // Category Filters

        List<Integer> categoryIds;
        List<Integer> subCategoryIds;

        categoryIds = new ArrayList<Integer>();

        // The loop variable shadows the type field; setType above already used the field.
        for (RequestType type : searchFilter.getRequests()) {
            categoryIds.add(type.getCategoryId());
        }

        subCategoryIds = new ArrayList<Integer>();
        for (SubRequestType type : searchFilter.getSubRequests()) {
            subCategoryIds.add(type.getSubCategoryId());
        }


        // A selection equal to the total sends no ids and clears the flag. A smaller non-empty
        // selection sends its ids. An empty selection sends nothing and leaves catFiltered as it
        // was. Example: 10 types with 3 selected gives true and 3 ids; 10 selected gives false.
        if (categoryIds.size() == CountAllRequest) {
            catFiltered = false;
        } else if (categoryIds.size() > 0) {
            catFiltered = true;
            task.setCategories(categoryIds);
        }


        // Runs after the category check, so whenever it assigns, the subcategory result decides
        // catFiltered. Three of ten categories with all subcategories selected ends false,
        // although the 3 category ids are still sent.
        if (subCategoryIds.size() == CountAllSubRequest) {
            catFiltered = false;
        } else if (subCategoryIds.size() > 0) {
            catFiltered = true;
            task.setSubCategories(subCategoryIds);
        }

        // Zones

        List<String> zones = new ArrayList<String>();

        for (Zone zone : searchFilter.getZones()) {
            zones.add(zone.getZoneId());
        }

        // Zones and wards go into one list, which is compared with their combined total; for
        // example, 4 zones and 20 wards need all 24 ids selected to count as unfiltered.
        for (Ward ward : searchFilter.getWards()) {
            zones.add(ward.getWardId());
        }

        if (zones.size() == CountAllWard + CountAllZone) {
            zoneFiltered = false;
        } else if (zones.size() > 0) {
            zoneFiltered = true;
            task.setZones(zones);
        }


        // Issue Channels

        List<String> issueChannels = new ArrayList<String>();

        for (IssueChannel issueChannel : searchFilter.getIssueChannels()) {
            // Channels are sent by their server ids, following the same rule as categories: all
            // selected, a subset, or empty.
            issueChannels.add(issueChannel.getServerId());
        }

        if (issueChannels.size() == CountAllIssueChannel) {
            channelFiltered = false;
        } else if (issueChannels.size() > 0) {
            channelFiltered = true;
            task.setIssueChannels(issueChannels);
        }


        if (searchQuery != null) {
            task.setKeyword(searchQuery);
        }

        // Sent on every load, next pages included, so the host always gets the flags of the
        // current filter.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_cat_filter", catFiltered);
        bundle.putBoolean("is_zone_filter", zoneFiltered);
        bundle.putBoolean("is_channel_filter", channelFiltered);
        fragmentEvent.onFilterChanged(bundle);

        if (issuePriority != null) {
            task.setPriorityCode(String.valueOf(issuePriority.getCode()));
        }


        if (issueStatusTag != null) {
            task.setIssueStatusTag(issueStatusTag);
        }

        // Runs once the task ends. Stale loads and loads that finish after the fragment lost its
        // activity, or while the activity is finishing, change nothing.
        task.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean status, boolean cancelled) {

                // A load that a newer one replaced (a refresh or a filter change while a next
                // page was loading) is ignored: the task field holds the newer load.
                if (thisTask != task) {
                    return;
                }

                if (getActivity() == null) {
                    return;
                }

                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }

                // On failure, only error codes 104, 302 and 409 get special handling. Other
                // errors, or a missing error, go straight on to hide the progress indicators.
                if (status == false) {
                    if (task.getError() != null) {
                        if (task.getError().getCode() == 104) {
                            String url = task.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;

                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        } else if (task.getError().getCode() == 302) {

                            if (getActivity().isFinishing()) {
                                return;
                            }
                            final AlertDialog alert = new AlertDialog(getActivity());
                            alert.setMessage(task.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    // For code 302, OK clears the logged-in preference and opens
                                    // the home screen with CLEAR_TOP and NEW_TASK, then finishes
                                    // the current activity.
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intent = new Intent(getActivity(), FieldAppHomeScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                            alert.show();

                        } else if (task.getError().getCode() == 409) {
                            // For code 409, the verified flag is cleared before the finishing
                            // check, so it changes even when no dialog is shown. OK then opens the
                            // profile editor and finishes this activity.
                            UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                            if (getActivity().isFinishing()) {
                                return;
                            }
                            final AlertDialog alert = new AlertDialog(getActivity());
                            alert.setMessage(task.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                            alert.show();
                        }
                    }
                }

                // Both indicators are hidden after success and after failure, but not after a
                // cancelled task.
                if (cancelled != true) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    issuesProgressBar.setVisibility(View.GONE);
                }

                if (status && cancelled != true) {
                    // Once set, becoming visible again no longer starts a load; only refreshes and
                    // filter changes do.
                    isDataLoaded = true;

                    pagesCount = task.getTotalPageCount();
                    lastReceivedPage = task.getLastReceivedPage();

                    // Page 1 (or 0) replaces the list and later pages append. For example, with 5
                    // pages, page 1 clears and adds its rows, and page 2 then adds after them.
                    if (lastReceivedPage < 2) {
                        listIssues.clear();
                    }

                    listIssues.addAll(task.getListIssues());
                    // The empty view depends on the whole list, not on the page just received.
                    lNoIssues.setVisibility(listIssues.size() == 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared serial queue;
        // the thread pool lets this load run alongside other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Used by the refresh and by the footer spinner in the adapter. The next-page check uses
     * EnvironmentUtils instead.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(getActivity());
    }

    private void initControls(View v) {

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout);
        lNoIssues = (ViewGroup) v.findViewById(R.id.lNoIssues);
        tvShowAllIssues = (TextView) v.findViewById(R.id.tvShowAllIssues);
        issuesProgressBar = (ProgressBar) v.findViewById(R.id.issuesProgressBar);

        dateFiltered = UMApp.getApp().isDateFiltered();

        // Each newly built view starts with all three filter flags off until the next load
        // recomputes them.
        catFiltered = false;
        zoneFiltered = false;
        channelFiltered = false;

        // A swipe reloads from page 1 through the same path as every other refresh.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshIssueList();
            }
        });

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new CitizenIssueAdapter();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Endless paging: runs when a newly reached last row is bound. It asks for the next page
        // only online and while pagesCount is known (> 0) and not yet reached. For example, with 3
        // pages and lastQueriedPage 1, it moves to 2 and loads; at 3 it stops.
        adapter.setLastPageHandler(new IEndlessAdapter() {

            @Override
            public void onLastRowShown() {


                if (!EnvironmentUtils.isNetworkConnected()) {
                    return;
                }

                int pageToQuery = lastQueriedPage;
                int pagesCount = ViewCitizenIssueFragment.this.pagesCount;
                if (pagesCount > 0 && pageToQuery < pagesCount) {
                    // The page counter moves forward before the load starts, so the next
                    // updateIssues call asks for the new page.
                    lastQueriedPage = ++pageToQuery;
                    updateIssues();
                }
            }
        });

        // The argument setting applies here; onOffsetChanged can enable or disable swiping again
        // later.
        mSwipeRefreshLayout.setEnabled(canSwipeRefresh);

    }

    /**
     * Lets the adapter ask the fragment for more data without knowing how paging works.
     */
    public static interface IEndlessAdapter {

        public abstract void onLastRowShown();
    }


    /**
     * Renders the fragment's listIssues directly, so any change to that list must be followed by a
     * notify call on this adapter.
     */
    public class CitizenIssueAdapter extends RecyclerView.Adapter<CitizenIssueAdapter.ViewHolder> {

        /**
         * The highest position bound while online. It keeps a last row from asking for the same
         * page each time it is rebound. For example, with 20 rows, binding row 19 fires once; it
         * fires again only after the list grows to 40 rows. refreshIssueList sets it back to 0.
         */
        private int lastShownIssue = 0;

        private IEndlessAdapter lastPageHandler;

        public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
            this.lastPageHandler = lastPageHandler;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_citizen_issue, parent, false);
            return new ViewHolder(v);


        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Fires only when the row being bound is the current last one and that index has not
            // been reached before.
            final int lastIssueIndex = ViewCitizenIssueFragment.this.listIssues.size() - 1;
            if (lastPageHandler != null) {
                if (lastShownIssue != lastIssueIndex && position == lastIssueIndex) {
                    lastPageHandler.onLastRowShown();
                }
            }

            // Advanced only while online, so a last row first seen offline still asks for the next
            // page when it is bound after the connection returns.
            if (EnvironmentUtils.isNetworkConnected()) {
                lastShownIssue = Math.max(lastShownIssue, position);
            }

            // The assignee section is hidden in the assigned-to-me list.
            holder.llAssigned.setVisibility(ViewCitizenIssueFragment.this.isAssignedToMe ? View.GONE : View.VISIBLE);
            final Issue issue = ViewCitizenIssueFragment.this.listIssues.get(position);

            String url;

            // A video post shows its thumbnail and a play icon that opens the original video URL.
            // Other posts show their picture with the icon hidden.
            if (issue.isVideoPost()) {
                url = issue.getVideoThumb();
                holder.imgVideoIcon.setVisibility(View.VISIBLE);
                holder.imgVideoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra(PlayVideoActivity.EXTRA_VIDEO_URL, issue.getVideoOriginalUrl());
                        startActivity(intent);
                    }
                });


            } else {
                url = issue.getPicture();
                holder.imgVideoIcon.setVisibility(View.GONE);
            }

            ImageCache.getInstance().loadDrawable(url, holder.ivPhoto, UMApp.getApp().getPlaceHolder());
            holder.tvAuthor.setText(issue.getAuthor());

            String date = UMApp.getApp().getStandardDate(issue.getDate(), false);
            // Builds the title as "category - subcategory", passing "Unknown" as the default value
            // for each part.
            String title = UMApp.getApp().getDefualtValue(issue.getCategory(), "Unknown")
                    + " - " + UMApp.getApp().getDefualtValue(issue.getSubCategory(), "Unknown");

            holder.tvPosted.setText(date);
            holder.tfIssueTitle.setText(title);
            // The displayed index is 1-based: position 0 shows "1.".
            holder.tvIssueIndex.setText((position + 1) + ".");
            holder.tvAssigned.setText(issue.getAssignedTo());
            holder.tvStatus.setText(issue.getStatusName());
            holder.tvTag.setText(issue.getTagName());
            holder.tvComplaintNo.setText(UMApp.getApp().getDefualtValue(issue.getIssueNumber(), "Unknown"));
            if (issue.getComplainant_name() != null && !issue.getComplainant_name().isEmpty()) {
                holder.llComplaintName.setVisibility(View.VISIBLE);
                holder.tvComplaintnerName.setText(issue.getComplainant_name());
            } else {
                holder.llComplaintName.setVisibility(View.GONE);
            }
            holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
            // The footer spinner shows on the last row while more pages remain, and stays hidden
            // offline. For example, with pagesCount 3 and lastReceivedPage 2 it shows; once page 3
            // arrives it hides.
            boolean isShowLoadingElement = (position == lastIssueIndex && pagesCount != 0 && lastReceivedPage < pagesCount) ? true : false;
            holder.loadingItems.setVisibility(!isShowLoadingElement ? View.GONE :
                    noInternet() ? View.GONE : View.VISIBLE);

            if (issue.getReport_number() != null && !issue.getReport_number().isEmpty()) {
                holder.tvReportNumber.setVisibility(View.VISIBLE);
                holder.tvReportNumber.setText("Report Number : " + issue.getReport_number());
            } else {
                holder.tvReportNumber.setVisibility(View.GONE);
            }

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CitizenIssueDetailActivity.class);
                    // The issue is looked up by position at click time, not taken from the issue
                    // bound to this row.
                    intent.putExtra("extra.issue.id", listIssues.get(position).getIssueId());
                    intent.putExtra("assigned_to", isAssignedToMe);
                    intent.putExtra("parent_action", parentAction);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });


            // The old listener is removed first so that setChecked on a recycled row cannot fire
            // it and change totalSelectedReports.
            holder.cbIssue.setOnCheckedChangeListener(null);
            holder.cbIssue.setChecked(issue.isSelected());

            holder.cbIssue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The counter follows each change. The choice is stored on the issue so it
                    // survives recycling, and all rows are rebound afterwards.
                    if (b) {
                        totalSelectedReports++;
                    } else {
                        totalSelectedReports--;
                    }
                    issue.setIsSelected(b);
                    holder.cbIssue.setChecked(issue.isSelected());
                    CitizenIssueAdapter.this.notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {

            // An empty or null list yields zero rows.
            return listIssues == null ? 0 : listIssues.size();
        }


        /**
         * Looks up the row's child views once per inflated row so that binding does not search the
         * layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TypefaceTextView tvReportNumber;
            public TypefaceTextView tvIssueIndex;
            public TypefaceTextView tvAssigned;
            public TypefaceTextView tvComplaintNo;
            public TypefaceTextView tvStatus;
            public TypefaceTextView tvTag;
            public ImageView ivPhoto;
            public ImageView imgVideoIcon;
            public TypefaceTextView tvPosted;
            public TypefaceTextView tvAuthor;
            public ViewGroup loadingItems;
            public TypefaceTextView tfIssueTitle;
            public LinearLayout llAssigned;
            public LinearLayout llMain;
            public FrameLayout flPhoto;
            public CheckBox cbIssue;
            public LinearLayout llComplaintName;
            public TypefaceTextView tvComplaintnerName;


            public ViewHolder(View itemView) {
                super(itemView);
                tvReportNumber = (TypefaceTextView) itemView.findViewById(R.id.tvReportNumber);
                tvIssueIndex = (TypefaceTextView) itemView.findViewById(R.id.tvIssueIndex);
                tvAssigned = (TypefaceTextView) itemView.findViewById(R.id.tvAssigned);
                tvComplaintNo = (TypefaceTextView) itemView.findViewById(R.id.tvComplaintNo);
                tvStatus = (TypefaceTextView) itemView.findViewById(R.id.tvStatus);
                tvTag = (TypefaceTextView) itemView.findViewById(R.id.tvTag);
                ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
                imgVideoIcon = (ImageView) itemView.findViewById(R.id.imgVideoIcon);
                tvPosted = (TypefaceTextView) itemView.findViewById(R.id.tvPosted);
                tvAuthor = (TypefaceTextView) itemView.findViewById(R.id.tvAuthor);
                loadingItems = (ViewGroup) itemView.findViewById(R.id.loadingItems);
                tfIssueTitle = (TypefaceTextView) itemView.findViewById(R.id.tfIssueTitle);
                llAssigned = (LinearLayout) itemView.findViewById(R.id.llAssigned);
                llMain = (LinearLayout) itemView.findViewById(R.id.llMain);
                flPhoto = (FrameLayout) itemView.findViewById(R.id.flPhoto);
                cbIssue = (CheckBox) itemView.findViewById(R.id.cbIssue);
                llComplaintName = (LinearLayout) itemView.findViewById(R.id.llComplaintName);
                tvComplaintnerName = (TypefaceTextView) itemView.findViewById(R.id.tvComplaintnerName);
            }
        }
    }

    /**
     * The pager may call this before onCreateView. The isViewCreated check then defers the first
     * load to onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        LogTag.v("setUserVisibleHint isVisibleToUser " + isVisibleToUser + " isDataLoaded " + isDataLoaded + " isViewCreated " + isViewCreated);
        if (listIssues != null) {
            LogTag.v("List Size " + listIssues.size());
        }

        if (isVisibleToUser && !isDataLoaded && isViewCreated) {
            refreshIssueList();
        }
    }

    /**
     * Points the next load at page 1, forgets the page totals and sets the selection counter back
     * to zero.
     */
    private void resetPager() {
        lastQueriedPage = 1;
        lastReceivedPage = 0;
        pagesCount = 0;
        totalSelectedReports = 0;
    }

    /**
     * The offset flag enables or disables swiping, replacing the value set from the arguments.
     */
    @Override
    public void onOffsetChanged(boolean verticalOffsetZero) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(verticalOffsetZero);
        }
    }

    /**
     * A filter change from the host reloads from page 1 using the current shared filter.
     */
    @Override
    public void onFilterChanged() {
        refreshIssueList();
    }


    /**
     * "show_map" opens the map with this list's settings and needs no selection. Any other action
     * requires at least one checked issue; otherwise an alert asks the user to select one.
     */
    @Override
    public void onBulkActionClicked(InnerMenu action) {
        if (action.getAction() != null && action.getAction().equals("show_map")) {
            Intent intent = new Intent(getActivity(), ViewCitizenIssuesMapActivity.class);
            intent.putExtra("issue_status_tag", issueStatusTag);
            intent.putExtra("assigned_to", isAssignedToMe);
            intent.putExtra("title", action.getNavName());
            intent.putExtra("parent_action", parentAction);
            intent.putExtra("type", type);
            startActivity(intent);
        } else {
            if (totalSelectedReports > 0) {
                // Stored so onDestroy can dismiss the dialog of this preparation.
                prepareForActionTask task = new prepareForActionTask();
                prepareTask = task;
                task.setAction(action);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    task.execute();
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                final AlertDialog dialog = new AlertDialog(getActivity());
                dialog.setMessage(getString(R.string.alert_select_issue));
                dialog.show();
            }

        }
    }

    /**
     * Only stores the query; it is used by the next load, not applied here.
     */
    @Override
    public void onSearchChanged(String query) {
        searchQuery = query;
    }

    /**
     * Only hides the empty view; it does not reload.
     */
    public void showAllIssuesClick(View v) {
        lNoIssues.setVisibility(View.GONE);
    }

    /**
     * Compares ids case-insensitively and stops at the first match.
     */
    private void changeIssueBookmarkStatus(String issueId, boolean bookmarkStatus) {
        for (int i = 0; i < listIssues.size(); i++) {
            if (listIssues.get(i).getIssueId().equalsIgnoreCase(issueId)) {
                listIssues.get(i).setBookmarked(bookmarkStatus);
                break;
            }
        }
    }


    /**
     * Loops over a copy of the list but removes from listIssues itself; the indexes match because
     * the loop breaks right after the first removal.
     */
    private void DeleteIssue(String issueId) {

        List<Issue> tempSorters = new ArrayList<Issue>();
        tempSorters.addAll(listIssues);

        for (int i = 0; i < tempSorters.size(); i++) {
            if (tempSorters.get(i).getIssueId().equalsIgnoreCase(issueId)) {
                listIssues.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        lNoIssues.setVisibility(listIssues.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a modal progress dialog, rewrites the FailedReports table with the checked issues on a
     * worker thread, then opens the bulk action list for a result.
     */
    private class prepareForActionTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pd;
        private InnerMenu action;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_preparing_data_action));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {


            try{
                // Clears the table first so it holds only this selection.
                UMApp.getApp().getDbHelper().deleteAll(FailedReports.class);
                for (Issue listIssue : listIssues) {

                    if(listIssue.isSelected()){
                        FailedReports failedReports = new FailedReports();
                        failedReports.setReportId(String.valueOf(listIssue.getIssueId()));
                        failedReports.setIssueNumber(listIssue.getIssueNumber());
                        failedReports.setDescription(listIssue.getDescription());
                        failedReports.setCategoryName(listIssue.getCategory());
                        failedReports.setSubCategoryName(listIssue.getSubCategory());
                        failedReports.setCategoryId(listIssue.getCategoryId());
                        failedReports.setSubCategoryId(listIssue.getSubCategoryId());
                        failedReports.setAuthor(listIssue.getAuthor());
                        failedReports.setUserId(listIssue.getUserId());
                        failedReports.setAssignToName(listIssue.getAssignedTo());
                        failedReports.setAssignToId(listIssue.getAssignedUserId());
                        failedReports.setStatusCode(listIssue.getStatusCode());

                        failedReports.setTagCode(listIssue.getTagCode());
                        failedReports.setPriorityCode(listIssue.getPriorityCode());

                        failedReports.setStatusName(listIssue.getStatusName());
                        failedReports.setTagName(listIssue.getTagName());
                        failedReports.setPriorityName(listIssue.getPriorityName());

                        failedReports.setImagePath(listIssue.getPicture());
                        // Each stored row is tagged "citizen_issue" together with the issue's ids,
                        // names, codes and image path.
                        failedReports.setReportType("citizen_issue");

                        UMApp.getApp().getDbHelper().fillObject(FailedReports.class, failedReports);
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // The fragment may have left its activity (onDestroy dismissed the dialog then).
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            Intent intent = new Intent(getActivity(), BulkActionListActivity.class);
            // The list gets the chosen action and the same assigned-to-me, priority and type
            // settings that this list used.
            intent.putExtra("action", action);
            intent.putExtra("assigned_to", isAssignedToMe);
            intent.putExtra("issue_priority", issuePriority);
            intent.putExtra("type", type);
            startActivityForResult(intent, RC_BULK_ACTION);
        }

        public InnerMenu getAction() {
            return action;
        }

        public void setAction(InnerMenu action) {
            this.action = action;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes all three filters registered in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        resetPager();
        // A preparation still running would leave its dialog on the screen that is going away.
        if (prepareTask != null && prepareTask.pd != null && prepareTask.pd.isShowing()) {
            prepareTask.pd.dismiss();
        }
    }
}
