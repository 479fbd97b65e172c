/*
 * Shows, for one chosen day, how many users fall into each time slot of a field or GPS attendance
 * report, with a side filter by zone, department and designation. onCreate reads the intent flags
 * and then calls InitControls, initMenu and loadData in that order, because the filter menu and
 * the first request need the views, the date and the totals that the earlier steps set up.
 * getOverviewDetail turns the shared search filter, the selected date and the designation choices
 * into one OverviewDetailTask; its listener fills listUserTimeData and the total, and stores the
 * JSON response in an Overview row. The pull-to-refresh list, the filter menu, the date picker and
 * the results of the selection screens all lead back to getOverviewDetail.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.SelectDepartmentActivity;
import com.fendevel.smartcity311.fieldapp.SelectDesignationActivity;
import com.fendevel.smartcity311.fieldapp.overview.UniqueUserWardActivity;
import com.fendevel.smartcity311.fieldapp.tasks.OverviewDetailTask;
import com.fendevel.smartcity311.model.Department;
import com.fendevel.smartcity311.model.Designation;
import com.fendevel.smartcity311.model.Office;
import com.fendevel.smartcity311.model.Overview;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.SubDepartment;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.OverviewDetailResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Holds its state in fields shared by the view callbacks and the network listener, all of which
 * run on the main thread; the task itself runs on a background executor.
 */
public class RoadCheckinUniqueUserTimeActivity extends RoboActivity {

    /**
     * Inflated once by getFilterView and used as the sliding menu's secondary menu.
     */
    private View filter;
    private ImageView ivBack;
    @InjectView(R.id.tfStartDate)
    private TextView tfStartDate;
    @InjectView(R.id.lvUser)
    private PullToRefreshListView lvUser;
    @InjectView(R.id.textCount)
    private TypefaceTextView textCount;
    @InjectView(R.id.ibFilter)
    private ImageButton ibFilter;
    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    /**
     * Format shown to the user, such as "Mar 05, 2024" in style; the request uses dateQueryFormat
     * below, so both are built from the same dateSelected.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy",
            Locale.US);
    /**
     * Day sent to the server, for example "2024-03-05", taken from dateSelected in
     * getOverviewDetail.
     */
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.US);
    /**
     * The day being viewed; set to today in InitControls and replaced by the date picker, and it
     * must be set before getOverviewDetail formats it.
     */
    private Date dateSelected;


    /**
     * Reads from listUserTimeData, so the list changes only when that list is refilled and
     * notifyDataSetChanged is called.
     */
    private UserTimeAdapter userTimeAdapter;
    private OverviewDetailTask overviewDetailTask;
    /**
     * First part of the Overview cache key and the detail type sent with each request; it is never
     * changed here.
     */
    private String detailType = "lifetime";
    /**
     * Intent flags that choose the report; isGPSAttendance is checked before isUniqueUser when the
     * cache key is built, so GPS wins if both are set.
     */
    private boolean isMyOverview = false;
    private boolean isUniqueUser = false;
    private boolean isGPSAttendance = false;

    private TextView tfZone;
    private TextView textSelectedDesignation;
    private TextView textSelectedDepartment;

    private OverviewDetailResult overviewDetailResult;
    private ProgressDialog pd;

    private SlidingMenu slidingMenu;

    /**
     * When true, the next successful response rebuilds listDesignation from the server's
     * designation list; it is cleared after that rebuild and set again by a filter reset.
     */
    private boolean requireDesignations = true;
    private String designationNames;
    /**
     * The three filter flags choose the filter icon; zoneFiltered and isDepartmentFiltered are
     * worked out again in each getOverviewDetail call, isDesignationFiltered only on a designation
     * result or a reset.
     */
    private boolean zoneFiltered = false;
    private boolean isDepartmentFiltered;
    private boolean isDesignationFiltered;
    /**
     * True while every designation in listDesignation is checked; then no designation list is sent
     * with the request.
     */
    private boolean isAllselected = true;
    /**
     * Cached row for the current report type, loaded in loadData and written after each successful
     * response.
     */
    private Overview overview;

    private LinearLayout llOffice;
    private LinearLayout llDesignation;
    private LinearLayout llDepartment;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unique_user_time);

        // Each extra is read only if present, so a missing key keeps the field's default, for
        // example isMyOverview stays false.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey("my_overview")) {
                isMyOverview = extra.getBoolean("my_overview");
            }
            if (extra.containsKey("field_attendance")) {
                isUniqueUser = (extra.getBoolean("field_attendance"));
            }
            if(extra.containsKey("gps_attendance")) {
                isGPSAttendance = extra.getBoolean("gps_attendance");
            }
            if (extra.containsKey("header_title")) {
                headerTitle = extra.getString("header_title");
            }
            if (extra.containsKey("title")) {
                title = extra.getString("title");
            }
        }

        // InitControls must run first: it sets ivBack, which initMenu uses, and dateSelected,
        // which loadData formats through getOverviewDetail.
        InitControls();
        initMenu();
        loadData();
    }


    /**
     * Value that onActivityResult compares with the result code from the zone screen.
     */
    public static final int RC_GET_ZONES = 60;

    /**
     * Table sizes loaded in getFilterView and compared in getOverviewDetail with the selected ids,
     * to tell a full selection from a real filter.
     */
    private int CountAllOffices = 0;
    private int CountAllZone = 0;
    private int CountAllWard = 0;

    private int CountAllDept = 0;
    private int CountAllSubDept = 0;
    private int totalCount = 0;
    
    /**
     * Set by the date picker after it starts its load; while true, getOverviewDetail does nothing.
     */
    boolean isDateFilterRunning = false;

    /**
     * headerTitle is passed on to the ward screen; title is shown in the header.
     */
    private String headerTitle = "";
    private String title = "";

    /**
     * Gives the views their first state and wires the list's refresh and item click; the data
     * itself arrives later from getOverviewDetail.
     */
    public void InitControls() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tfTitle.setText(title);
        textCount.setText("" + totalCount);
        // The picker starts on today, so the first request asks for today's report.
        Calendar c = Calendar.getInstance();
        dateSelected = c.getTime();
        String startDate = dateFormat.format(c.getTime());
        tfStartDate.setText(startDate);
        userTimeAdapter = new UserTimeAdapter();
        lvUser.setAdapter(userTimeAdapter);
        // Pulling the list reloads the report; with no connection the pull is only closed, so the
        // spinner does not stay up.
        lvUser
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        lNoIssues.setVisibility(View.GONE);

                        // Setting requireDesignations here asks the server response to refill the
                        // designation list when there is none.
                        if (!noInternet()) {
                            if(listDesignation == null)
                                requireDesignations = true;
                            getOverviewDetail();

                        } else {
                            setListUpdated();
                        }

                    }
                });
        // Opens the ward breakdown for one time slot.
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                List<OverviewDetailResult.InnerUniqueUserTimeData> userTimeData = overviewDetailResult.getData();
                // The list's positions run one ahead of the data index, so position - 1 picks the
                // slot; a slot with no users opens nothing.
                if (userTimeData.get(position - 1).getUsers() == null
                        || userTimeData.get(position - 1).getUsers().size() == 0)
                    return;
                Intent intentUniqueUserWard = new Intent(RoadCheckinUniqueUserTimeActivity.this, UniqueUserWardActivity.class);
                // Position is passed unchanged, while the title and the count come from the slot
                // at position - 1, for example a slot with 4 users sends count "4".
                intentUniqueUserWard.putExtra("position", position);
                intentUniqueUserWard.putExtra("title",overviewDetailResult.getData().get(position - 1).getTime());
                intentUniqueUserWard.putExtra("count",""+overviewDetailResult.getData().get(position - 1).getUsers().size());
                intentUniqueUserWard.putExtra("header_title", headerTitle);
                intentUniqueUserWard.putExtra("field_attendance", isUniqueUser);
                intentUniqueUserWard.putExtra("gps_attendance", isGPSAttendance);
                startActivity(intentUniqueUserWard);
            }
        });

    }

    /**
     * Closes the pull-to-refresh spinner after 100 ms through a Handler, so the close runs after
     * onRefresh has returned.
     */
    private void setListUpdated() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                lvUser.onRefreshComplete();

            }
        }, 100);
    }

    /**
     * Builds the right-side sliding menu that holds the filter view; its close listener saves the
     * shared search filter and reloads when something changed.
     */
    private void initMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        // Closing the menu by a swipe saves and applies the filter just as the filter button does.
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                UMApp umApp = UMApp.getApp();
                if (umApp.getSearchFilter().isChanged()) {
                    try {
                        umApp.getDbHelper().createOrUpdate(umApp.getSearchFilter());
                    } catch (SQLException e) {
                        LogTag.e(e.getMessage());
                    }
                    onFilterChanged();
                    umApp.getSearchFilter().setChanged(false);
                }

            }
        });
        // getFilterView also fills the CountAll totals that getOverviewDetail compares against, so
        // it must run before loadData; a database error here stops the activity.
        if (filter == null) {
            try {
                filter = getFilterView();
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
                throw new RuntimeException(e);
            }
        }

        // The filter sits on the right, as the secondary menu; btnFilterClicked checks
        // isSecondaryMenuShowing to toggle it.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        ivBack.setVisibility(View.VISIBLE);
        slidingMenu.setSecondaryMenu(filter);
        updateFilterIcon();
        // Clears a changed flag left by earlier screens, so the first close of this menu does not
        // start a reload that nothing here asked for.
        UMApp umApp = UMApp.getApp();
        if (umApp.getSearchFilter().isChanged())
            umApp.getSearchFilter().setChanged(false);

    }

    /**
     * Works out whether any of the three filters is active; with none active the home_filter
     * drawable is used, otherwise home_filter_default.
     */
    private void updateFilterIcon() {
        boolean isDefaultFilter = true;

        isDefaultFilter = !isDepartmentFiltered;
        isDefaultFilter = !isDesignationFiltered && isDefaultFilter;
        isDefaultFilter = !zoneFiltered && isDefaultFilter;

        // Example: only a zone filter gives isDefaultFilter false and picks home_filter_default.
        int iconID = isDefaultFilter
                ? R.drawable.home_filter
                : R.drawable.home_filter_default;

        ibFilter.setImageResource(iconID);
    }

    /**
     * Shows the refreshing state, empties the rows so old data is not shown under new filters, and
     * updates the icon.
     */
    private void onFilterChanged() {
        lvUser.setRefreshingLabel("Applying Filters...");
        lvUser.setRefreshing();
        listUserTimeData.clear();
        userTimeAdapter.notifyDataSetChanged();
        updateFilterIcon();
    }

    /**
     * Toggles the filter menu; closing it here saves and applies a changed filter as the menu's
     * close listener does.
     */
    public void btnFilterClicked(View view) {
        // If the primary side is open, it is closed first, and the check below then opens the
        // filter.
        if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing())
            slidingMenu.showContent();
        // Saving happens before onFilterChanged, and the changed flag is cleared last, so the
        // reload reads the stored filter.
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
            UMApp umApp = UMApp.getApp();
            if (umApp.getSearchFilter().isChanged()) {
                try {
                    umApp.getDbHelper().createOrUpdate(umApp.getSearchFilter());
                } catch (SQLException e) {
                    LogTag.e(e.getMessage());
                }
                onFilterChanged();
                umApp.getSearchFilter().setChanged(false);
            }
        }
        else {
            // Opening the menu only shows the filter; nothing is saved until it closes.
            slidingMenu.showSecondaryMenu();
        }
    }

    /**
     * Inflates the filter panel, loads the office, zone, ward, department and sub-department
     * totals, and writes the zone and department summary lines from the current search filter.
     */
    private View getFilterView() throws SQLException {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.filter_who_is_in, null);
        tfZone = (TypefaceTextView) v.findViewById(R.id.tfZone);

        textSelectedDesignation = (TypefaceTextView) v.findViewById(R.id.textSelectedDesignation);

        textSelectedDepartment = (TypefaceTextView) v.findViewById(R.id.textSelectedDepartment);

        llOffice = (LinearLayout) v.findViewById(R.id.llOffice);
        llDesignation = (LinearLayout) v.findViewById(R.id.llDesignation);
        llDepartment = (LinearLayout) v.findViewById(R.id.llDepartment);

        // The office row is hidden; designation and department rows are shown.
        llOffice.setVisibility(View.GONE);
        llDesignation.setVisibility(View.VISIBLE);
        llDepartment.setVisibility(View.VISIBLE);

        // These totals are read again only when the view is rebuilt, and the view is built once in
        // initMenu.
        SearchFilter currentSearchFilter = UMApp.getApp().getSearchFilter();
        CountAllOffices = UMApp.getApp().getDbHelper().getAll(Office.class).size();
        List<Zone> zones = UMApp.getApp().getDbHelper().getAll(Zone.class);
        List<Ward> wards = UMApp.getApp().getDbHelper().getAll(Ward.class);
        CountAllZone = zones.size();
        CountAllWard = wards.size();

        // Zone label: all zones when nothing is selected or every zone is; otherwise the names of
        // the zones that own the selected wards, joined by ";".
        String strZoneSelected = "";
        // An empty selection counts as no filter, so the label says all zones.
        if(currentSearchFilter.getZones().size() == 0 && currentSearchFilter.getWards().size() == 0) {
            strZoneSelected = getString(R.string.show_all_zones);
        } else if(currentSearchFilter.getZones().size() == zones.size()) {
            // Selecting every zone also shows all zones, whatever wards are selected.
            strZoneSelected = (getString(R.string.show_all_zones));
        } else {
            // Each selected ward is matched to its zone by zone id; a ward whose zone is not found
            // adds nothing.
            Zone selectedZone = null;
            int i = 0;
            for(Ward selectedWard : currentSearchFilter.getWards()) {
                selectedZone = null;
                for(i = 0 ; i < zones.size(); i++)
                    if(selectedWard.getZoneId().equalsIgnoreCase(zones.get(i).getZoneId())) {
                        selectedZone =  zones.get(i);
                        break;
                    }
                // setSubCategoryFiltered marks the zone once named, so two wards of zone A and one
                // of zone B give "A;B;" and not "A;A;B;".
                if(selectedZone != null && !selectedZone.isSubCategoryFiltered()) {
                    strZoneSelected += String.format("%s;", selectedZone.getName());
                    selectedZone.setSubCategoryFiltered(true);
                }
            }
            // Drops the trailing ";", for example "A;B;" becomes "A;B"; an empty label is left
            // empty.
            if(!TextUtils.isEmpty(strZoneSelected))
                strZoneSelected = strZoneSelected.substring(0, strZoneSelected.length() - 1);
        }

        CountAllDept = UMApp.getApp().getDbHelper().getAll(Department.class).size();
        CountAllSubDept = UMApp.getApp().getDbHelper().getAll(SubDepartment.class).size();

        // Sub-departments of each department, keyed by its 1-based position as a string: the first
        // department is key "1", the second "2".
        HashMap<String, List<SubDepartment>> mapSubCategoriesWithID = new HashMap<String, List<SubDepartment>>();
        List<Department> departments = UMApp.getApp().getDbHelper().getAll(Department.class);
        // One query per department, filtered on parent_id equal to the department id.
        for(int i = 1 ; i < departments.size() + 1; i ++)
        {
            List<SubDepartment> subDepartments = UMApp.getApp().getDbHelper().getDao(SubDepartment.class)
                    .queryBuilder().where().eq("parent_id", departments.get(i - 1).getDepartmentId()).query();
            mapSubCategoriesWithID.put("" + i, subDepartments);
        }
        String strCategorySelected = "";

        // With no departments and no sub-departments stored, the department row is hidden.
        if(CountAllDept == 0 && CountAllSubDept == 0) {
            llDepartment.setVisibility(View.GONE);
        }

        // Department label: all departments when nothing is selected or every department is;
        // otherwise the names joined by ";".
        if(currentSearchFilter.getDepartments().size() == 0 && currentSearchFilter.getSubDepartments().size() == 0) {
            strCategorySelected = getString(R.string.show_all_department);
        } else if(departments.size() == currentSearchFilter.getDepartments().size()) {
            strCategorySelected = (getString(R.string.show_all_department));
        } else {
            // Department index i reads its sub-departments under key i + 1, matching the 1-based
            // keys above.
            for(int i = 0 ; i < departments.size(); i ++) {
                // A department not itself marked filtered is still named if any of its
                // sub-departments is filtered; a marked one is named directly.
                if(!departments.get(i).isFiltered()) {
                    boolean isFilterFound = false;
                    for(int j = 0 ; j < mapSubCategoriesWithID.get(String.valueOf(i + 1)).size() ; j ++)
                        if(mapSubCategoriesWithID.get(String.valueOf(i + 1)).get(j).isFiltered()) {
                            isFilterFound	= true;
                            break;
                        }
                    if(isFilterFound) {
                        strCategorySelected += departments.get(i).getName();
                        strCategorySelected += ";";
                    }
                } else {
                    strCategorySelected += departments.get(i).getName();
                    strCategorySelected += ";";
                }
            }
            // Example: departments Roads and Water named gives "Roads;Water;", trimmed to
            // "Roads;Water".
            if(!TextUtils.isEmpty(strCategorySelected))
                strCategorySelected = strCategorySelected.substring(0, strCategorySelected.length() - 1);
        }
        tfZone.setText(strZoneSelected);
        textSelectedDepartment.setText(strCategorySelected);

        return v;
    }

    /**
     * The zone screen's result arrives in onActivityResult under RC_GET_ZONES.
     */
    public void selectZone(View view) {
        Intent intent = new Intent(this, SelectZoneActivity.class);
        startActivityForResult(intent, RC_GET_ZONES);
    }

    /**
     * Sends the current designation list, the last names and the all-checked flag, so the screen
     * opens with the same checks.
     */
    public void onDesignationClick(View v) {
        Intent intent = new Intent(this, SelectDesignationActivity.class);
        intent.putExtra("data", listDesignation);
        intent.putExtra("name", designationNames);
        intent.putExtra("is_all_selected", isAllselected);
        startActivityForResult(intent, RC_GET_DESIGNATION);
    }

    /**
     * The department screen's result arrives in onActivityResult under RC_GET_DEPARTMENT.
     */
    public void onDepartmentClick(View v) {
        Intent intent = new Intent(this, SelectDepartmentActivity.class);
        startActivityForResult(intent, RC_GET_DEPARTMENT);
    }

    /**
     * Values that onActivityResult compares with the result code from the selection screens.
     */
    public static final int RC_GET_DESIGNATION = 92;
    public static final int RC_GET_DEPARTMENT = 93;

    /**
     * Returns every filter to its default, saves the reset search filter, closes the menu and
     * reloads.
     */
    public void resetFilterClick(View view) {
        isAllselected = true;
        isDesignationFiltered = false;
        isDepartmentFiltered = false;
        requireDesignations = true;
        zoneFiltered = false;
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        try {
            // The filter is saved and its changed flag cleared here, so closing the menu later
            // does not apply the reset again.
            searchFilter.reset(this, true);
            UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
            UMApp.getApp().getSearchFilter().setChanged(false);
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }

        // Every designation is checked again, so the next request sends no designation list.
        if(listDesignation != null) {
            for(Designation designation : listDesignation)
                designation.setFilter(true);
        }

        tfZone.setText(R.string.show_all_zones);

        textSelectedDesignation.setText(R.string.show_all_designation);
        textSelectedDepartment.setText(R.string.show_all_department);

        // The content is shown before the reload starts.
        slidingMenu.showContent();
        onFilterChanged();
    }

    /**
     * Each branch reads the names chosen on a selection screen and updates the matching label; the
     * next getOverviewDetail call turns the choices into request lists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The branch is chosen by resultCode, which each selection screen sets to its own RC_GET
        // value.
        if (resultCode == RC_GET_ZONES) {
            Bundle bundle = data.getExtras();
            String names = bundle.getString("extra_request");
            tfZone.setText(names);
        }else  if (resultCode == RC_GET_DEPARTMENT) {
            // The search filter reloads its departments and sub-departments, so the next request
            // reads the new selection.
            Bundle bundle = data.getExtras();
            String names = bundle.getString("extra_request");
            UMApp.getApp().getSearchFilter().loadDepartment();
            UMApp.getApp().getSearchFilter().loadSubDepartment();
            textSelectedDepartment.setText(names);
        }else if (resultCode == RC_GET_DESIGNATION) {
            // The returned list replaces listDesignation; checked names are joined with ",".
            designationNames = null;
            listDesignation = (ArrayList<Designation>) data.getExtras().getSerializable("data");
            isAllselected = true;
            String name = "";
            // Example: A checked, B unchecked, C checked gives isAllselected false and the label
            // "A,C"; all checked shows the all-designations string.
            for(Designation designation : listDesignation) {
                if(!designation.isFilter()) {
                    isAllselected = false;
                    continue;
                }
                name += designation.getName();
                name += ",";
            }
            // The trailing comma is cut only when the name is not empty, so no checked names give
            // an empty label.
            if(!isAllselected)
                textSelectedDesignation.setText(name.isEmpty() ? name : name.substring(0, name.length() - 1));
            else
                textSelectedDesignation.setText(R.string.show_all_designation);

            // Drives the filter icon on the next updateFilterIcon call.
            isDesignationFiltered = !isAllselected;

        }
    }

    /**
     * Rows shown by the adapter; refilled only on a successful response and emptied when filters
     * change.
     */
    private List<OverviewDetailResult.InnerUniqueUserTimeData> listUserTimeData = new ArrayList<OverviewDetailResult.InnerUniqueUserTimeData>();

    /**
     * Built from the server's designation names with every entry checked, or replaced by the
     * designation screen; the checks decide which names are sent.
     */
    private ArrayList<Designation> listDesignation = new ArrayList<Designation>();

    /**
     * Finds the cached Overview row for this report type so the next response updates that row,
     * then starts the first load.
     */
    void loadData() {
        overviewDetailResult = null;
        try {
            String typeDetail = "";

            if (isMyOverview)
                typeDetail = "my_";

            if(isGPSAttendance)
                typeDetail += "overviewdetail_gps_attendance";
            else if (isUniqueUser)
                typeDetail += "overviewdetail_unique_user";
            else
                typeDetail += "overviewdetail";

            // The key joins detailType, an optional "my_" and the report name, for example
            // "lifetime" + "my_" + "overviewdetail_unique_user" gives
            // "lifetimemy_overviewdetail_unique_user".
            overview = UMApp.getApp().getDbHelper().getDao(Overview.class).queryBuilder().where()
                    .eq("type", detailType + typeDetail).queryForFirst();

        } catch (Exception e) {
            // do nothing, we can re-create this
        }
        getOverviewDetail();
    }

    public void btnBackClicked(View v) {
        finish();
    }

    public void onRefreshClick(View v) {
        getOverviewDetail();
    }

    public void getOverviewDetail() {
        // Set by the date picker just after it starts its own load, so that load runs. Every later
        // load is skipped until a response clears the flag.
        if(isDateFilterRunning)
            return;
        // With no connection nothing is sent and no dialog is shown.
        if (noInternet())
            return;
        // The dialog can be cancelled with back but not by touching outside it.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(true);
        // During a pull-to-refresh the list shows its own spinner, so the dialog is shown only for
        // other loads.
        if (!lvUser.isRefreshing()) {
            if (isUniqueUser) {
                pd.setMessage("Please Wait...\nLoading Field Attendance Reports");
            } else if(isGPSAttendance) {
                pd.setMessage("Please Wait...\nLoading GPS Office Attendance Reports");
            } else {
                pd.setMessage("Please Wait...\nLoading Field Attendance Reports");
            }
            pd.show();
        }
        // The query date is always a single day in yyyy-MM-dd form.
        String startDate = dateQueryFormat.format(dateSelected);
        overviewDetailTask = new OverviewDetailTask(
                RoadCheckinUniqueUserTimeActivity.this);
        // The listener uses these final copies, so it reads the result of its own task and closes
        // its own dialog even if a later call replaces the fields.
        final OverviewDetailTask task = overviewDetailTask;
        final ProgressDialog dialog = pd;
        overviewDetailTask.setStartDate(startDate);
        overviewDetailTask.setDetailType(detailType);
        overviewDetailTask.setMyOverview(isMyOverview);
        overviewDetailTask.setUniqueUser(isUniqueUser);
        overviewDetailTask.setGPSAttendance(isGPSAttendance);
        // Asks the server for the designation list only while requireDesignations is true.
        overviewDetailTask.setRequireDesignations(requireDesignations);
        overviewDetailTask
                .setListener(new NetworkTask.NetworkTaskListener() {
                    @Override
                    public void OnTaskCompleted(boolean success, boolean canceled) {
                        // Runs on completion, whether it succeeded, failed or was cancelled; the
                        // dialog is closed and the date flag cleared first, so later loads may
                        // run.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        isDateFilterRunning = false;
                        final OverviewDetailResult result = task
                                .getResult();
                        if (!success) {
                            lvUser.onRefreshComplete();
                            if (result != null
                                    && result.getError() != null) {
                                if (result.getError().getCode() == 104) {
                                    String url = result
                                            .getError().getMessage();
                                    if (!url.startsWith("http://")
                                            && !url.startsWith("https://"))
                                        url = "http://" + url;
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(url));
                                    startActivity(i);
                                } else if (result.getError().getCode() == 302) {
                                    // Error code 302 shows the message; OK logs the user out and
                                    // opens the home screen above a cleared stack.
                                    final AlertDialog alert = new AlertDialog(RoadCheckinUniqueUserTimeActivity.this);
                                    alert.setMessage(result.getError().getMessage());
                                    alert.setOkButtonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();
                                            UMApp.getApp().getPrefs().setLogged(false);
                                            Intent intent = new Intent(RoadCheckinUniqueUserTimeActivity.this, FieldAppHomeScreenActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            RoadCheckinUniqueUserTimeActivity.this.finish();
                                        }
                                    });
                                    alert.show();

                                }
                            }
                        } else {
                            Gson gson = new Gson();
                            // A missing cached row is created, and the response is stored as the
                            // JSON text of the result under the same key loadData uses.
                            if (overview == null)
                                overview = new Overview();
                            String typeDetail = "";

                            if (isMyOverview)
                                typeDetail = "my_";

                            if(isGPSAttendance)
                                typeDetail += "overviewdetail_gps_attendance";
                            else if (isUniqueUser)
                                typeDetail += "overviewdetail_unique_user";
                            else
                                typeDetail += "overviewdetail";

                            // The key is built the same way as in loadData, so the next loadData
                            // finds this row.
                            overview.setType(detailType + typeDetail);
                            overview.setResponseBytes(gson.toJson(result)
                                    .getBytes());
                            // A failed save is ignored; the screen still shows the new data.
                            try {
                                UMApp.getApp().getDbHelper()
                                        .createOrUpdate(overview);
                            } catch (Exception e) {

                            }
                            // A result with null data keeps the old rows and total; the
                            // designation step below still runs.
                            overviewDetailResult = result;
                            if (overviewDetailResult.getData() != null) {
                                totalCount = 0;
                                // totalCount is the sum of users over all time slots. Example:
                                // slots with 3, 0 and 5 users give 8. A slot with a null user list
                                // counts as 0.
                                for (int i = 0; i < overviewDetailResult.getData().size(); i++) {
                                    if (overviewDetailResult.getData().get(i).getUsers() == null)
                                        continue;
                                    totalCount += overviewDetailResult.getData().get(i).getUsers().size();
                                }
                                textCount.setText("" + totalCount);
                                // Rows are replaced, not appended, so repeated loads of the same
                                // day do not duplicate slots.
                                listUserTimeData.clear();
                                listUserTimeData.addAll(result.getData());
                                lvUser.onRefreshComplete();
                                userTimeAdapter.notifyDataSetChanged();
                                isDateFilterRunning = false;
                            }
                            // The designation list is rebuilt only once per request for it, with
                            // every name checked, so user checks are kept on later loads.
                            if(overviewDetailResult.getDesignation_list() != null && requireDesignations) {
                                requireDesignations = false;
                                listDesignation.clear();
                                for(String designationName : overviewDetailResult.getDesignation_list()) {
                                    Designation designation = new Designation();
                                    designation.setName(designationName);
                                    designation.setFilter(true);
                                    listDesignation.add(designation);
                                }
                            }
                        }
                    }
                });

        // Zone and ward ids go into one list; if its size equals all zones plus all wards, no zone
        // filter is sent.
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        List<String> zoneList = new ArrayList<String>();
        for (final Zone zone : searchFilter.getZones())
            zoneList.add(zone.getZoneId());
        for (final Ward ward : searchFilter.getWards())
            zoneList.add(ward.getWardId());
        // Example: 3 zones and 10 wards stored with all 13 selected sends nothing; 2 selected
        // sends those 2. An empty list runs neither branch, so zoneFiltered keeps its value and no
        // zones are sent.
        if(zoneList.size() == CountAllWard + CountAllZone) {
            zoneFiltered = false;
        }  else if (zoneList.size() > 0) {
            zoneFiltered = true;
            overviewDetailTask.setZones(zoneList);
        }

        // Departments that have sub-departments are sent through their sub-departments
        List<String> DeptList = new ArrayList<String>();
        // countDept starts at the total and is lowered once for each selected department that has
        // sub-departments, since those are counted through their sub-departments.
        int countDept = CountAllDept;
        for (final Department department : searchFilter.getDepartments()) {
            List<SubDepartment> subDepartments;
            try {
                subDepartments = UMApp.getApp().getDbHelper().getDao(SubDepartment.class)
                        .queryBuilder().where().eq("parent_id", department.getDepartmentId()).query();
                boolean hasSubDept = (subDepartments != null && subDepartments.size() > 0);

                // Only departments without sub-departments are sent by their own id.
                if(hasSubDept)
                    countDept--;
                else
                    DeptList.add(department.getDepartmentId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // A sub-department is added by its own id unless its department id is already in the list.
        for (final SubDepartment subDepartment : searchFilter.getSubDepartments()) {
            if (!DeptList.contains(subDepartment.getDepartmentId()))
                DeptList.add(subDepartment.getId());
        }
        // Example: 5 departments, 2 with sub-departments, 6 sub-departments, all selected: 3 ids +
        // 6 = 9 and countDept 3 + 6 = 9, so no filter is sent.
        if (DeptList.size() == countDept + CountAllSubDept) {
            isDepartmentFiltered = false;
        } else if (DeptList.size() > 0) {
            isDepartmentFiltered = true;
            overviewDetailTask.setDepartments(DeptList);
        } else {
            // Nothing selected sends the single value "none" instead of leaving the filter out.
            DeptList.add("none");
            overviewDetailTask.setDepartments(DeptList);
        }

        // Names are sent only when at least one designation is unchecked; all checked sends none.
        if(listDesignation != null) {
            isAllselected = true;
            List<String> designationName = new ArrayList<String>();
            for(Designation designation : listDesignation) {
                if(!designation.isFilter()) {
                    isAllselected = false;
                    continue;
                }
                designationName.add(designation.getName());
            }
            if(!isAllselected)
                overviewDetailTask.setDesignation(designationName);
        }
        updateFilterIcon();
        // Before Honeycomb execute is used; from Honeycomb on the thread pool executor is used,
        // since plain execute there runs tasks one at a time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            overviewDetailTask.execute();
        } else {
            overviewDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Adapter for the time slots: each row shows the slot time, its user count and an arrow when
     * it has users.
     */
    public class UserTimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Until a response with data has arrived, the list is empty even if listUserTimeData
            // holds rows.
            if(overviewDetailResult ==null || overviewDetailResult.getData()==null)
                return 0;
            else
            return listUserTimeData.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read from listUserTimeData directly, so the item and id are not used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;

            // A new row is inflated only when there is no view to reuse; its child views are kept
            // in a ViewHolder tag.
            if (convertView == null) {
                convertView = vi.inflate(R.layout.item_unique_user_ward_zone,
                        null);

                holder = new ViewHolder();
                holder.textName = (TextView) convertView
                        .findViewById(R.id.textName);
                holder.textCount = (TextView) convertView
                        .findViewById(R.id.textCount);

                holder.ivIcon = (ImageView) convertView
                        .findViewById(R.id.ivIcon);

                holder.ivMore = (ImageView) convertView
                        .findViewById(R.id.ivMore);

                holder.llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
                holder.llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are read from listUserTimeData, the same list that getCount counts.
            OverviewDetailResult.InnerUniqueUserTimeData timeData = listUserTimeData.get(position);

            holder.textName.setText(timeData.getTime());
            // A null user list is shown as 0.
            holder.textCount.setText(""+(timeData.getUsers() == null ? 0 : timeData.getUsers().size()));
            holder.llChildDivider.setVisibility(View.GONE);
            holder.llParentDivider.setVisibility(View.VISIBLE);

            holder.ivIcon.setVisibility(View.GONE);

            // INVISIBLE keeps the arrow's space, so rows with and without users line up; the arrow
            // marks the rows that the item click opens.
            holder.ivMore.setVisibility((timeData.getUsers() != null&&timeData.getUsers().size()>0) ? View.VISIBLE
                    : View.INVISIBLE);
            return convertView;
        }

        /**
         * Caches the row's child views, so reused rows skip findViewById.
         */
        private class ViewHolder {
            TextView textName;
            TextView textCount;

            ImageView ivIcon;
            ImageView ivMore;

            LinearLayout llParentDivider;
            LinearLayout llChildDivider;
        }
    }

    /**
     * Opens a date picker on the current day; picking a day updates the label and loads that day.
     */
    public void selectDate(View view) {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(dateSelected);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    // Only year, month and day are set; the time of day stays as now, and the
                    // query format keeps only the date.
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateSelected = calendar.getTime();
                        String startDate = dateFormat.format(calendar
                                .getTime());
                        tfStartDate.setText(startDate);
                        // The load starts before the flag is set, so this load runs and later ones
                        // wait until its response clears the flag; offline, nothing starts and the
                        // flag stays false.
                        getOverviewDetail();
                        if (!noInternet())
                            isDateFilterRunning = true;
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar
                .get(Calendar.MONTH), newCalendar
                .get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
    /**
     * Used before each load and refresh to skip network work when CheckupUtils reports no
     * connection.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }
}
