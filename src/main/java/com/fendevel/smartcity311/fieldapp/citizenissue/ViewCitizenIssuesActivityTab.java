/*
 * Lists citizen issues in a tabbed pager with one ViewCitizenIssueFragment per IssuePriority row
 * read from the local database, each tab built from the intent extras this activity received. A
 * right-hand sliding menu holds a filter panel whose choices live in the app-wide SearchFilter.
 * When the panel is closed with a changed filter, the filter is saved, paging prefs are reset and
 * the pager adapter is notified, so getItemPosition pushes the current search query and the filter
 * change into every live fragment. A floating button opens a circular-reveal overlay listing bulk
 * actions taken from the stored menu list and pruned by tab type, and a picked action is forwarded
 * to the visible fragment. On back, the caller gets need_to_refresh once filters or issue statuses
 * have changed.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.RequestTypeActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.animation.SupportAnimator;
import com.fendevel.smartcity311.animation.ViewAnimationUtils;
import com.fendevel.smartcity311.fieldapp.SelectChannnelActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.fragment.ViewCitizenIssueFragment;
import com.fendevel.smartcity311.model.IssueChannel;
import com.fendevel.smartcity311.model.IssuePriority;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerIssueStatus;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.utils.BaseFragment;
import com.fendevel.smartcity311.utils.FragmentEvent;
import com.fendevel.smartcity311.utils.ImageCache;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements FragmentEvent so the issue fragments can report filter and status changes back here,
 * and listens to the app bar offset to tell the visible fragment whether the bar is fully
 * expanded.
 */
public class ViewCitizenIssuesActivityTab extends AppCompatActivity
        implements View.OnClickListener, FragmentEvent,AppBarLayout.OnOffsetChangedListener {

    /**
     * Request codes for the category, zone and channel pickers started from the filter panel.
     */
    public static final int RC_GET_REQUESTS = 0;
    public static final int RC_GET_ZONES = 60;
    public static final int RC_GET_CHANNEL = 61;
    /**
     * Toolbar title from the "title" extra, restored whenever a search is cleared or the filter is
     * reset.
     */
    private String title = "";

    /**
     * type decides which bulk actions needToSkipAction hides, and parentAction picks which menu
     * branch ("staff_reports" or "my_stuff") supplies them; both are also forwarded to every
     * fragment.
     */
    private String type, parentAction;

    /**
     * Forwarded to the fragments; with type "assigned_by_me" its code also narrows the bulk
     * actions.
     */
    private InnerIssueStatus issueStatusTag;
    private TypefaceTextView tfRequestType, tfZone, tfChannel, tfStartDate, tfEndDate, tfDateCount;
    private SlidingMenu slidingMenu;
    private List<IssuePriority> listIssuePriority;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;
    /**
     * Extra key under which isReport is passed to RequestTypeActivity.
     */
    private String EXTRA_IS_REPORT = "extra.is.report";
    private boolean isReport = false;
    private View filter;
    private int CountAllRequest = 0, CountAllSubRequest = 0;
    private int CountAllZone = 0, CountAllWard = 0, CountAllIssueChannel = 0;
    /**
     * Set by any filter change or search submit; while true, getItemPosition also calls
     * onFilterChanged on each fragment it visits, and no shown code sets it back to false.
     */
    private boolean isFilterChanged;
    /**
     * dateFiltered becomes true once the user picks a date that differs from the one shown;
     * isResetDateEnable lets onCreate reset the filter dates.
     */
    private boolean dateFiltered = false, isResetDateEnable = true;
    /**
     * Reported by the fragments through onFilterChanged(Bundle); any of them being true makes the
     * filter icon non-default.
     */
    private boolean catFiltered = false, zoneFiltered = false, channelFiltered = false;
    /**
     * Last submitted search text, null after a reset; new fragments get it in their arguments,
     * existing ones through getItemPosition, and the SearchView is refilled with it on expand.
     */
    private String searchQuery;
    private boolean isDefaultFilter = false;
    /**
     * Mirrors whether the app bar offset is 0 and is copied into each fragment's arguments only
     * when that fragment is created.
     */
    private boolean canSwipeRefresh = false;
    private boolean isAssignedToMe;
    /**
     * When false the date section of the filter panel is hidden and dates no longer count against
     * the default icon.
     */
    private boolean isDateFilterEnable = true;
    private List<InnerMenu> listAction;
    private FloatingActionButton fab;
    private ListView lvActions;
    private FrameLayout flAction;
    private ActionAdapter actionAdapter;
    /**
     * dateFormat is for labels, while dateQueryFormat keeps only the day so showDateDifference can
     * drop the time of day before counting.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Optional fixed range from the extras; with both set, the filter menu item is hidden, the
     * filter dates are reset, and the range is handed to the fragments.
     */
    private Date dateStart, dateEnd;
    /**
     * Reported to the caller by sendResult so it can reload its own data.
     */
    private boolean needToRefresh;
    /**
     * Passed through unchanged from the extras to each fragment, "" when absent.
     */
    private String statusCode = "", zoneId = "", designation = "";
    /**
     * Null while the action overlay is closed; after an open animation it stays non-null, which
     * animateFAB reads as "overlay is open".
     */
    private SupportAnimator mAnimator;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    /**
     * Reads the optional extras, prepares the shared filter, then builds views, pager, actions and
     * the filter panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_citizen_issues_content);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("title"))
                title = extras.getString("title");
            if (extras.containsKey("type"))
                type = extras.getString("type");

            if (extras.containsKey("parent_action"))
                parentAction = extras.getString("parent_action");

            if (extras.containsKey("assigned_to"))
                isAssignedToMe = extras.getBoolean("assigned_to");
            if (extras.containsKey("issue_status_tag"))
                issueStatusTag = (InnerIssueStatus) extras.getSerializable("issue_status_tag");

            if (extras.containsKey("is_reset_date_enable"))
                isResetDateEnable = extras.getBoolean("is_reset_date_enable");
            if (extras.containsKey("is_date_filter_enable")) {
                isDateFilterEnable = extras.getBoolean("is_date_filter_enable");
            }

            if (extras.containsKey("extra_zone_id")) {
                zoneId = extras.getString("extra_zone_id");
            }

            if (extras.containsKey("extra_designation")) {
                designation = extras.getString("extra_designation");
            }
            if (extras.containsKey("extra_status_code")) {
                statusCode = extras.getString("extra_status_code");
            }
            if (extras.containsKey("extra_start_date")) {
                // The dates arrive as Serializable extras, so they are read with get and cast
                // rather than through a typed getter.
                dateStart = (Date) extras.get("extra_start_date");
            }
            if (extras.containsKey("extra_end_date")) {
                dateEnd = (Date) extras.get("extra_end_date");
            }
        }
        // Runs before any getSearchFilter call in this activity.
        UMApp.getApp().setSearchFilter();
        // Dates are reset only when resets are allowed and the filter is not already flagged as
        // changed, so a pending edit keeps its dates.
        if (isResetDateEnable) {
            if (!UMApp.getApp().getSearchFilter().isChanged()) {
                UMApp.getApp().getSearchFilter().resetDates();
            }
        }
        // Seeds the date flag from the app so updateFilterIcon starts from the stored state.
        dateFiltered = UMApp.getApp().isDateFiltered();
        // initControls must run first: setActionList needs fab and the pager; initMenu then
        // creates the tf* labels that onActivityResult and resetFilterClick write to.
        initControls();
        initMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so offset changes are not pushed into fragments while the
        // activity is in the background.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // adapter is null when no priorities were loaded; instantiateItem on the current position
        // returns the fragment already held for that page, which is told whether the bar is fully
        // expanded (offset 0).
        if(adapter != null){
            ((BaseFragment)adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onOffsetChanged(verticalOffset == 0);
            canSwipeRefresh = verticalOffset == 0;
        }
    }

    /**
     * Binds the views, wires the toolbar, fills the bulk action list and sets up the pager;
     * listAction must exist before setActionList and the list adapter read it.
     */
    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        lvActions = (ListView) findViewById(R.id.lvActions);
        flAction = (FrameLayout) findViewById(R.id.flAction);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        flAction.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (title != null)
            getSupportActionBar().setTitle(title);

        // listAction is created empty here; setActionList only appends to it.
        listAction = new ArrayList<>();
        actionAdapter = new ActionAdapter();
        lvActions.setAdapter(actionAdapter);

        setupViewPager();

        setActionList();

        // Closes the overlay first, then hands the chosen action to the fragment of the current
        // tab; nothing is sent when there is no pager adapter.
        lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                animateFAB(null);

                if (adapter == null)
                    return;

                InnerMenu action = listAction.get(position);
                ((BaseFragment)adapter.instantiateItem(viewPager, viewPager.getCurrentItem()))
                        .onBulkActionClicked(action);
            }
        });
    }

    /**
     * Walks the stored menu list: only the parent named "bulk_workflow_actions" counts, and within
     * it only the child whose name equals parentAction. For example, parentAction "my_stuff" adds
     * the sub-children of "my_stuff" that needToSkipAction keeps; with a null parentAction nothing
     * is added.
     */
    void setActionList() {
        List<InnerMenu> list = UMApp.getApp().getPrefs().getMenuList();

        if (list != null) {
            for (InnerMenu parentMenu : list) {
                if (parentMenu.getName().equals("bulk_workflow_actions")) {
                    for (InnerMenu childMenu : parentMenu.getChildMenu()) {

                        // Both branches require parentAction to match the child name, so at most
                        // one child's actions are used per parent.
                        if (childMenu.getName().equals("staff_reports")
                                && parentAction != null && parentAction.equals("staff_reports")) {
                            for (InnerMenu menu : childMenu.getSubChildMenu()) {
                                if (!needToSkipAction(menu)) {
                                    listAction.add(menu);
                                }
                            }
                        } else if (childMenu.getName().equals("my_stuff")
                                && parentAction != null && parentAction.equals("my_stuff")) {
                            for (InnerMenu menu : childMenu.getSubChildMenu()) {
                                if (!needToSkipAction(menu)) {
                                    listAction.add(menu);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Refreshes the list if the adapter is already attached, which initControls does before
        // calling this.
        if (actionAdapter != null)
            actionAdapter.notifyDataSetChanged();

        // The button is hidden when no action survived, so an empty overlay can never be opened
        // from it.
        fab.setVisibility(listAction != null && listAction.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true to hide an action. For "unassigned" only change_tag and change_status are
     * hidden; for "closed" only show_map and send_email stay; for "assigned_by_me" with tag code
     * 1502 or 1505 only those two stay, and other codes keep every action. Other types keep all.
     */
    private boolean needToSkipAction(InnerMenu action) {
        if (type != null && type.equalsIgnoreCase("unassigned")
                && action.getAction() != null &&
                (action.getAction().equalsIgnoreCase("change_tag") ||
                        action.getAction().equalsIgnoreCase("change_status"))) {
            // not display all actions in unassigned tab
            return true;
        } else if (type != null && type.equalsIgnoreCase("closed")) {
            if (action.getAction() != null
                    && (action.getAction().equalsIgnoreCase("show_map")
                    || action.getAction().equalsIgnoreCase("send_email"))) {
                return false;
            }
            // In the closed tab an action with a null name is hidden as well.
            return true;
        } else if (type != null && type.equalsIgnoreCase("assigned_by_me")) {
            if (issueStatusTag != null && (issueStatusTag.getCode() == 1502 || issueStatusTag.getCode() == 1505)) {
                // A null action name fails both equalsIgnoreCase checks, so it is hidden in this
                // branch.
                if (!"show_map".equalsIgnoreCase(action.getAction())
                        && !"send_email".equalsIgnoreCase(action.getAction())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads priorities from the database; on an SQL error the list stays null and no adapter or
     * tabs are created, which is why later code checks adapter for null.
     */
    private void setupViewPager() {
        try {
            listIssuePriority = UMApp.getApp().getDbHelper().getAll(IssuePriority.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (listIssuePriority != null && listIssuePriority.size() > 0) {
            // A new IssuePriority instance serves as the comparator, so tab order follows that
            // class's comparison.
            Collections.sort(listIssuePriority, new IssuePriority());
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            // Up to three tabs fill the width in fixed mode; with four or more the strip scrolls.
            if (listIssuePriority.size() <= 3) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Attaches a right-side sliding menu whose secondary menu is the filter panel, built once.
     */
    private void initMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        // When the panel closes with a changed filter, the filter is saved, onFilterChanged
        // reloads the pages, and the flag is cleared so the next close without edits does nothing.
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                //To do changes update on filter change
                UMApp app = UMApp.getApp();
                if (app.getSearchFilter().isChanged()) {
                    try {
                        app.getDbHelper().createOrUpdate(app.getSearchFilter());
                    } catch (SQLException e) {
                        // A save failure is only logged; the reload still runs with the in-memory
                        // filter.
                        LogTag.e(e.getMessage());
                    }
                    onFilterChanged();
                    app.getSearchFilter().setChanged(false);
                }
            }
        });
        // Building the panel queries the database, and a failure there ends the activity with a
        // RuntimeException because the panel labels would otherwise stay null.
        try {
            if (filter == null) {
                filter = getFilterView();
            }
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
        // btnFilterClicked toggles this secondary menu, not the primary one.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setSecondaryMenu(filter);

        updateFilterIcon();

        UMApp app = UMApp.getApp();
        // Clears any change flag raised while the panel was being built, so the first close does
        // not count as a user edit.
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }
    }

    /**
     * Builds the filter panel and fills each label with a summary of the current SearchFilter;
     * wards and zones are loaded before the filter is read.
     */
    private View getFilterView() throws SQLException {
        UMApp.getApp().getSearchFilter().loadWards();
        UMApp.getApp().getSearchFilter().loadZones();
        View v = getLayoutInflater().inflate(R.layout.filter_issue_officer, null);
        SearchFilter filter = UMApp.getApp().getSearchFilter();

        LinearLayout llChannel = (LinearLayout) v.findViewById(R.id.llChannel);
        tfRequestType = (TypefaceTextView) v.findViewById(R.id.tfRequestType);
        tfZone = (TypefaceTextView) v.findViewById(R.id.tfZone);
        tfChannel = (TypefaceTextView) v.findViewById(R.id.tfChannel);
        tfStartDate = (TypefaceTextView) v.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) v.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView) v.findViewById(R.id.tfDateCount);

        LinearLayout llDate = (LinearLayout) v.findViewById(R.id.llDate);
        // The date row is hidden entirely when this screen disables date filtering.
        if (isDateFilterEnable) {
            llDate.setVisibility(View.VISIBLE);
        } else {
            llDate.setVisibility(View.GONE);
        }

        // Category
        int appVer = UMApp.getAppVersion(this);
        // Only request types whose version window contains the installed app version and whose
        // user_role_str holds the delimited entry ",6," count as categories.
        List<RequestType> requestList = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder()
                .where()
                .le("min_version_300", appVer)
                .and()
                .ge("max_version_300", appVer)
                .and()
                .like("user_role_str", "%,6,%")
                .query();

        // Active sub-categories are collected per parent with the same version window, one query
        // per parent.
        List<SubRequestType> listOfActiveSubRequestTypes = new ArrayList<>();
        for (int counter = 0; counter < requestList.size(); counter++) {
            listOfActiveSubRequestTypes.addAll(UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder()
                    .where()
                    .le("min_version_300", appVer)
                    .and()
                    .ge("max_version_300", appVer).and()
                    .eq("parent_cat_id", requestList.get(counter).getCategoryId())
                    .query());
        }

        // CountAllRequest and CountAllSubRequest hold the size of the visible category set.
        CountAllRequest = requestList.size();
        CountAllSubRequest = listOfActiveSubRequestTypes.size();
        String requestType = "";
        // No selection, or every parent selected, shows the "all" text; otherwise the label lists
        // the parents of the selected sub-categories.
        if (filter.getRequests().size() == 0 && filter.getSubRequests().size() == 0) {
            requestType = getString(R.string.show_all_categories);
        } else if (filter.getRequests().size() == requestList.size()) {
            requestType = getString(R.string.show_all_categories);
        } else {
            if (TextUtils.isEmpty("")) {
                for (SubRequestType sub : filter.getSubRequests()) {
                    RequestType parentRequest = null;
                    for (int counter = 0; counter < requestList.size(); counter++) {
                        if (sub.getCategoryId() == requestList.get(counter).getCategoryId()) {
                            parentRequest = requestList.get(counter);
                            break;
                        }
                    }

                    // isSubCategoryFiltered marks a parent already named, so each parent appears
                    // once: subs under Roads, Roads and Water give "Roads;Water;".
                    if (parentRequest != null && !parentRequest.isSubCategoryFiltered()) {
                        requestType += String.format("%s;", parentRequest.getName());
                        parentRequest.setSubCategoryFiltered(true);
                    }
                }
            }
            // Drops the trailing semicolon; when no selected sub-category matched a parent the
            // label stays empty.
            if (!TextUtils.isEmpty(requestType)) {
                requestType = requestType.substring(0, requestType.length() - 1);
            }
        }
        tfRequestType.setText(requestType);


        //Zone
        List<Zone> zones = UMApp.getApp().getDbHelper().getAll(Zone.class);
        // Zone summary follows the same rule as categories, matching a ward to its zone by id
        // without regard to case.
        List<Ward> wards = UMApp.getApp().getDbHelper().getAll(Ward.class);
        filter.getSelectedWard();
        CountAllZone = zones.size();
        CountAllWard = wards.size();
        String selectedZones = "";
        if (filter.getZones().size() == 0 && filter.getWards().size() == 0) {
            selectedZones = getString(R.string.show_all_zones);
        } else if (filter.getZones().size() == zones.size()) {
            selectedZones = getString(R.string.show_all_zones);
        } else {
            if (TextUtils.isEmpty("")) {
                for (Ward ward : filter.getWards()) {
                    Zone z = null;
                    for (int counter = 0; counter < zones.size(); counter++) {
                        // A ward whose zone id matches no loaded zone adds nothing to the label.
                        if (ward.getZoneId().equalsIgnoreCase(zones.get(counter).getZoneId())) {
                            z = zones.get(counter);
                            break;
                        }
                    }
                    if (z != null && !z.isSubCategoryFiltered()) {
                        selectedZones += String.format("%s;", z.getName());
                        z.setSubCategoryFiltered(true);
                    }
                }
            }

            // Drops the trailing semicolon, giving e.g. "North;East".
            if (!TextUtils.isEmpty(selectedZones)) {
                selectedZones = selectedZones.substring(0, selectedZones.length() - 1);
            }
        }
        tfZone.setText(selectedZones);


        // Date from/to
        if (dateStart != null && dateEnd != null) {
            // A fixed range from the extras always resets the filter dates; otherwise they are
            // reset only when one of them is missing, so formatting below never gets null.
            filter.resetDates();
        } else if (filter.getDateStart() == null || filter.getDateEnd() == null) {
            filter.resetDates();
        }
        tfStartDate.setText(dateFormat.format(filter.getDateStart()));
        tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
        showDateDifference();

        //Channel
        List<IssueChannel> channels = UMApp.getApp().getDbHelper().getAll(IssueChannel.class);
        // Channels are listed by their own names, with no parent lookup, joined by ";".
        CountAllIssueChannel = channels.size();
        String selectedChannels = "";
        if (filter.getIssueChannels().size() == 0) {
            selectedChannels = getString(R.string.show_all_channel);
        } else if (filter.getIssueChannels().size() == channels.size()) {
            selectedChannels = getString(R.string.show_all_channel);
        } else {
            for (IssueChannel sub : filter.getIssueChannels()) {
                selectedChannels += String.format("%s;", sub.getName());
            }

            if (!TextUtils.isEmpty(selectedChannels)) {
                selectedChannels = selectedChannels.substring(0, selectedChannels.length() - 1);
            }
        }
        tfChannel.setText(selectedChannels);

        llChannel.setVisibility(View.VISIBLE);
        return v;
    }

    /**
     * Called from the toolbar with a null view. It first closes an open primary menu, then toggles
     * the filter panel; closing it applies a changed filter the same way the close listener does.
     */
    public void btnFilterClicked(View view) {
        if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }

        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();

            //To do changes update on filter change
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
     * Paging is reset first so fragments query again from page 1; notifyDataSetChanged then makes
     * getItemPosition run for each live fragment, which forwards the query and the filter change.
     */
    private void onFilterChanged() {
        resetPager();
        isFilterChanged = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Recomputes the icon and records that the caller must refresh.
        updateFilterIcon();
        needToRefresh = true;
    }

    /**
     * Same effect as the reset button in the panel.
     */
    public void showAllIssuesClick(View view) {
        resetFilterClick(view);
    }

    /**
     * Counts days between the filter dates, inclusive. Formatting and re-parsing with the day-only
     * format drops the time, the absolute gap is rounded to whole days so a 23- or 25-hour day
     * still counts as one, and 1 is added: Jan 1 to Jan 3 gives a 2-day gap and "Days: 3". Any
     * failure leaves the label unchanged.
     */
    private void showDateDifference() {
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        try {
            Date startDate = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateStart()));
            Date endDate = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateEnd()));

            long diff = endDate.compareTo(startDate) > 0 ? endDate.getTime() - startDate.getTime() : startDate.getTime() - endDate.getTime();
            long diffDays = Math.round(diff / (24.0 * 60 * 60 * 1000));
            System.out.print(diffDays + " days, ");

            tfDateCount.setText("Days: " + (diffDays + 1));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the stored paging back to its start: next page to query 1, pages received 0, total
     * pages 0.
     */
    private void resetPager() {
        Prefs prefs = UMApp.getApp().getPrefs();
        prefs.setLastQueriedPage(1);
        prefs.setLastReceivedPage(0);
        prefs.setPagesCount(0);
    }

    /**
     * Starts from SearchFilter.isDefault and forces a non-default icon when dates (only if date
     * filtering is enabled), categories, zones or channels are flagged; invalidating the menu
     * makes onPrepareOptionsMenu apply the icon.
     */
    private void updateFilterIcon() {
        boolean isDefault = UMApp.getApp().getSearchFilter().isDefault();
        // If date fileter require then don't show default
        if (isDateFilterEnable) {
            dateFiltered = UMApp.getApp().isDateFiltered();
            if (dateFiltered) {
                isDefault = false;
            }
        }

        if (catFiltered) {
            isDefault = false;
        }
        if (zoneFiltered) {
            isDefault = false;
        }
        if (channelFiltered) {
            isDefault = false;
        }
        isDefaultFilter = isDefault;
        supportInvalidateOptionsMenu();
    }

    /**
     * A picker that returns no data changes nothing. Categories and zones are matched on the
     * result code, channels on the request code; each picker returns its label text under
     * "extra_request".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null)
            return;

        if (resultCode == RC_GET_REQUESTS) {
            String requestType = data.getExtras().getString("extra_request");
            tfRequestType.setText(requestType);
            // After the label is set, the filter reloads its category and sub-category selections.
            UMApp.getApp().getSearchFilter().loadRequests(this, isReport);
            UMApp.getApp().getSearchFilter().loadSubRequests(this, isReport);
        }
        if (resultCode == RC_GET_ZONES) {
            String zoneType = data.getExtras().getString("extra_request");
            tfZone.setText(zoneType);
        }
        if (requestCode == RC_GET_CHANNEL) {
            String channelType = data.getExtras().getString("extra_request");
            tfChannel.setText(channelType);
            // The channel selection is reloaded into the filter after the label update.
            UMApp.getApp().getSearchFilter().loadIssueChannel();
        }
    }

    public void selectRequestType(View view) {
        // isReport is passed so the picker and the filter reload use the same mode.
        Intent intent = new Intent(this, RequestTypeActivity.class);
        intent.putExtra(EXTRA_IS_REPORT, isReport);
        startActivityForResult(intent, RC_GET_REQUESTS);
    }

    public void selectZone(View view) {
        Intent intent = new Intent(this, SelectZoneActivity.class);
        startActivityForResult(intent, RC_GET_ZONES);
    }

    public void selectChannel(View view) {
        Intent intent = new Intent(this, SelectChannnelActivity.class);
        startActivityForResult(intent, RC_GET_CHANNEL);
    }


    /**
     * Opens a date picker seeded with the filter's start or end date, chosen by which row was
     * tapped.
     */
    public void selectDate(final View view) {
        final Calendar calBefore = Calendar.getInstance();
        final SearchFilter filter = UMApp.getApp().getSearchFilter();
        if (view.getId() == R.id.llStartDate) {
            calBefore.setTime(filter.getDateStart());
        } else if (view.getId() == R.id.llEndDate) {
            calBefore.setTime(filter.getDateEnd());
        }

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int currYear, int currMonth, int currDay) {
                // The date counts as changed when year, month or day differs from the value the
                // dialog opened with; once true, dateFiltered stays true until a reset.
                if (calBefore.get(Calendar.YEAR) != currYear) {
                    dateFiltered = true;
                } else if (calBefore.get(Calendar.MONTH) != currMonth) {
                    dateFiltered = true;
                } else if (calBefore.get(Calendar.DAY_OF_MONTH) != currDay) {
                    dateFiltered = true;
                }

                // Starts from the current moment, so the stored date keeps the current time of
                // day; showDateDifference ignores the time.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, currYear);
                cal.set(Calendar.MONTH, currMonth);
                cal.set(Calendar.DAY_OF_MONTH, currDay);
                String selectedDate = dateFormat.format(cal.getTime());
                if (view.getId() == R.id.llStartDate) {
                    filter.setDateStart(cal.getTime());
                    tfStartDate.setText(selectedDate);
                } else if (view.getId() == R.id.llEndDate) {
                    filter.setDateEnd(cal.getTime());
                    tfEndDate.setText(selectedDate);
                }

                // Marks the filter changed so closing the panel saves it and reloads the pages.
                if (dateFiltered) {
                    UMApp.getApp().getSearchFilter().setChanged(true);
                }
                showDateDifference();
            }
        };

        DatePickerDialog dpd = new DatePickerDialog(this, onDateSetListener, calBefore.get(Calendar.YEAR),
                calBefore.get(Calendar.MONTH), calBefore.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    /**
     * Clears the search and every filter flag, resets and saves the SearchFilter, sets the labels
     * back to their "all" texts, closes the panel and reloads the pages.
     */
    public void resetFilterClick(View v) {
        searchQuery = null;
        needToRefresh = true;
        dateFiltered = false;
        catFiltered = false;
        zoneFiltered = false;
        channelFiltered = false;
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        try {
            filter.reset(this, isReport);

            // A failed save ends the activity with a RuntimeException.
            UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
            UMApp.getApp().getSearchFilter().setChanged(false);
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
        tfStartDate.setText(dateFormat.format(filter.getDateStart()));
        tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
        showDateDifference();
        tfRequestType.setText(R.string.show_all_categories);
        tfZone.setText(R.string.show_all_zones);
        tfChannel.setText(R.string.show_all_channel);
        if (title != null)
            getSupportActionBar().setTitle(title);
        slidingMenu.showContent();
        // Called after the panel is closed so the reload uses the reset filter.
        onFilterChanged();
    }

    public void onApplyFilterClicked(View view) {
        // Only hides the panel; this method does not itself save the filter.
        slidingMenu.showContent();
    }

    /**
     * Typing alone does nothing; a submitted query is stored and pushed to the live fragments
     * through the adapter notification, and the title shows the query or goes back to the original
     * title when empty.
     */
    SearchView.OnQueryTextListener listener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    isFilterChanged = true;
                    searchQuery = query;

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    if (query != null && query.length() > 0)
                        getSupportActionBar().setTitle(query);
                    else {
                        if (title != null)
                            getSupportActionBar().setTitle(title);
                    }
                    return true;
                }
            };

    /**
     * Builds the toolbar menu, wires the search view and hides the filter when a fixed date range
     * was given.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_citizen_issue_tab, menu);

        MenuItem filterItem = menu.findItem(R.id.action_filter);
        // With a fixed range from the extras the filter panel cannot be opened from the toolbar.
        if (dateStart != null && dateEnd != null) {
            filterItem.setVisible(false);
        }

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        final MenuItem searchMenu = menu.findItem(R.id.action_search);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(listener);

        MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(final MenuItem menuItem) {
                // Posting delays setQuery until after the search view has expanded, so the last
                // submitted query is shown without being submitted again.
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchView.setQuery(searchQuery, false);

                    }
                });

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_filter) {
            // The filter item toggles the panel; home goes through onBackPressed so the overlay
            // and result rules apply.
            btnFilterClicked(null);
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the filter icon from isDefaultFilter; it relies on the filter being the first item of
     * the inflated menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int resId = R.drawable.home_filter;

        if (isDefaultFilter) {
            resId = R.drawable.home_filter;
        } else
            resId = R.drawable.home_filter_default;

        menu.getItem(0).setIcon(resId);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // Tapping the button or the overlay background both toggle the overlay.
        if (v.getId() == R.id.fab || v.getId() == R.id.flAction) {
            animateFAB(null);
        }
    }

    /**
     * Lists bulk actions straight from listAction; getItem and getItemId return placeholders
     * because the click handler reads listAction by position.
     */
    public class ActionAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView tfTitle;
            ImageView ivIcon;
        }

        @Override
        public int getCount() {
            return listAction == null ? 0 : listAction.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // Rows are inflated once and their child views cached in a ViewHolder tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_action_list, null);
                holder = new ViewHolder();
                holder.tfTitle = (TextView) convertView.findViewById(R.id.tfTitle);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The icon is loaded through ImageCache with the app placeholder shown until it is
            // ready.
            ImageCache.getInstance().loadDrawable(
                    listAction.get(position).getIcon(), holder.ivIcon, UMApp.getApp().getPlaceHolder());

            holder.tfTitle.setText(listAction.get(position).getNavName());

            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open action overlay, and only otherwise leaves the screen.
        if (flAction.getVisibility() == View.VISIBLE) {
            animateFAB(null);
        } else
            sendResult();
    }

    private void sendResult() {
        // A result is set only when something changed; otherwise the caller gets the default
        // result.
        if (needToRefresh) {
            Intent intent = new Intent();
            intent.putExtra("need_to_refresh", needToRefresh);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Three states: an idle animator means the overlay is open, so the reveal is reversed, the
     * button turns back to 0 degrees, and on end the animator is cleared and the overlay hidden. A
     * running animator is just cancelled. No animator opens the overlay with the button turned to
     * 45 degrees.
     */
    public void animateFAB(View view) {
        if (mAnimator != null && !mAnimator.isRunning()) {
            mAnimator = mAnimator.reverse();

            AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
            ViewCompat.animate(fab).rotation(0f).withLayer().setDuration(500).setInterpolator(interpolator).start();

            mAnimator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    mAnimator = null;
                    flAction.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flAction.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
        } else if (mAnimator != null) {
            mAnimator.cancel();
            // Returns here so the cancelled animator is not started again below.
            return;
        } else {
            AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
            ViewCompat.animate(fab).rotation(45f).withLayer().setDuration(500).setInterpolator(interpolator).start();

            // The radius is the overlay's diagonal so the circle covers the whole frame: a 3 by 4
            // frame gives 5.
            float finalRadius = hypo(flAction.getWidth(), flAction.getHeight());

            // The reveal grows from the button's centre.
            mAnimator = ViewAnimationUtils.createCircularReveal(flAction, getFabX(), getFabY(), 0, finalRadius);
            mAnimator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {
                    // The overlay is shown and tinted only when the reveal begins.
                    flAction.setBackgroundColor(getResources().getColor(R.color.gray_e6_tranparent));
                    flAction.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd() {
                }

                @Override
                public void onAnimationCancel() {
                }

                @Override
                public void onAnimationRepeat() {
                }
            });
        }

        // Shared by opening and closing: 200 ms with ease-in-out.
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(200);
        mAnimator.start();
    }

    /**
     * getFabX and getFabY give the button's centre in its parent's coordinates, e.g. x 900 and
     * width 160 give 980.
     */
    public int getFabX() {
        float x = fab.getX();
        float fabWidth = fab.getWidth();
        return (int) (x + (fabWidth / 2));
    }

    public int getFabY() {
        float y = fab.getY();
        float viewHeight = fab.getHeight();
        return (int) (y + (viewHeight / 2));
    }

    /**
     * Straight-line length of the two sides, e.g. 1080 by 1920 gives about 2203.
     */
    static float hypo(int a, int b) {
        return (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }

    /**
     * Fragment callback: a "filter_changed" key triggers a full reload, otherwise only the
     * category, zone and channel flags present are updated and the icon recomputed; a null bundle
     * is ignored.
     */
    @Override
    public void onFilterChanged(Bundle extra) {
        if (extra != null) {
            if (extra.containsKey("filter_changed"))
                onFilterChanged();
            else {
                if (extra.containsKey("is_cat_filter"))
                    catFiltered = extra.getBoolean("is_cat_filter");
                if (extra.containsKey("is_zone_filter"))
                    zoneFiltered = extra.getBoolean("is_zone_filter");
                if (extra.containsKey("is_channel_filter"))
                    channelFiltered = extra.getBoolean("is_channel_filter");
                updateFilterIcon();
            }
        }
    }

    /**
     * The caller is told to refresh when this screen closes.
     */
    @Override
    public void onIssueStatusChanged() {
        needToRefresh = true;
    }

    /**
     * Pages come from the sorted priority list, each a fragment created from a bundle of this
     * activity's settings.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called for each live fragment on notifyDataSetChanged; it pushes the current query and,
         * if flagged, the filter change, then returns the superclass answer, which keeps fragments
         * in place rather than recreating them.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof BaseFragment) {
                BaseFragment f = (BaseFragment) object;
                if (f != null) {
                    f.onSearchChanged(searchQuery);
                    if (isFilterChanged)
                        f.onFilterChanged();
                }
            }

            return super.getItemPosition(object);
        }

        /**
         * Builds a fragment for one priority; the bundle holds the values at creation time, so
         * later changes reach fragments only through getItemPosition.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Bundle bundle = new Bundle();
            bundle.putSerializable("priority", (Serializable) listIssuePriority.get(position));
            bundle.putSerializable("issue_status_tag", issueStatusTag);
            bundle.putString("type", type);
            bundle.putString("parent_action", parentAction);
            bundle.putString("search_query", searchQuery);
            bundle.putBoolean("assigned_to", isAssignedToMe);
            bundle.putBoolean("is_reset_date_enable", isResetDateEnable);
            bundle.putBoolean("is_date_filter_enable", isDateFilterEnable);
            bundle.putBoolean("can_swipe_refresh", canSwipeRefresh);
            bundle.putString("extra_zone_id", zoneId);
            bundle.putString("extra_designation", designation);
            bundle.putString("extra_status_code", statusCode);
            // The fixed range is passed only when both ends are present.
            if (dateStart != null && dateEnd != null) {
                bundle.putSerializable("extra_start_date", dateStart);
                bundle.putSerializable("extra_end_date", dateEnd);
            }

            return ViewCitizenIssueFragment.newInstance(bundle);
        }

        /**
         * Zero pages when the priority load failed.
         */
        @Override
        public int getCount() {
            return listIssuePriority != null ? listIssuePriority.size() : 0;
        }

        /**
         * Tab labels are the priority names, in the same order as the pages.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return listIssuePriority.get(position).getName();
        }
    }
}
