/*
 * Shows, for one chosen date, a list of time slots with the number of users in each, and opens a
 * ward breakdown when a slot with users is tapped. onCreate reads the screen mode from the intent
 * extras, then runs InitControls, initMenu and loadData in that order. initMenu must come after
 * InitControls because it uses ivBack, and before loadData because getFilterView fills the
 * CountAll* totals that getOverviewDetail compares the filter against. Each request goes through
 * OverviewDetailTask; its callback caches the JSON result in an Overview row, updates the list and
 * count, and fills the designation list once. Zone, department and designation choices live in the
 * app-wide SearchFilter and the sliding filter menu, and a change reloads the list.
 */
package com.fendevel.smartcity311.fieldapp.overview;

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

public class UniqueUserTimeActivity extends RoboActivity {

    /**
     * onActivityResult compares these codes against resultCode, not requestCode, so the selection
     * screens must finish with these same values as their result codes for the filter labels to
     * update.
     */
    public final static int RC_GET_ZONES = 60;
    public final static int RC_GET_DESIGNATION = 92;
    public final static int RC_GET_DEPARTMENT = 93;
    /**
     * Used only for the date shown in tfStartDate; the request uses dateQueryFormat below, so the
     * display and the query stay separate.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Passed to the task and also prepended to the cache key, e.g. "lifetime" +
     * "overviewdetail_unique_user".
     */
    private String detailType = "lifetime";

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.tfStartDate)
    private TextView tfStartDate;
    @InjectView(R.id.ibFilter)
    private ImageButton ibFilter;
    private ImageView ivBack;
    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;
    @InjectView(R.id.textCount)
    private TypefaceTextView textCount;
    @InjectView(R.id.lvUser)
    private PullToRefreshListView lvUser;

    /**
     * These three flags come from the intent extras and choose both the cache key and the request
     * type; GPS attendance takes precedence over unique-user wherever both are checked.
     */
    private boolean isMyOverview = false;
    private boolean isUniqueUser = false;
    private boolean isGPSAttendance = false;
    /**
     * While true, the next request asks for the designation list; the callback clears it after the
     * first list arrives, and a reset sets it again.
     */
    private boolean requireDesignations = true;
    private Overview overview;
    private OverviewDetailTask overviewDetailTask;
    private OverviewDetailResult overviewDetailResult;
    private Date dateSelected;
    private UserTimeAdapter userTimeAdapter;

    /**
     * Set after a date is picked and cleared in the task callback, so getOverviewDetail ignores
     * further calls while that date request is in flight.
     */
    boolean isDateFilterRunning = false;

    private String headerTitle = "";

    private String title = "";
    private int totalCount = 0;

    /**
     * Backs the adapter's count, while getView reads rows from overviewDetailResult, so the
     * callback replaces both together.
     */
    private List<OverviewDetailResult.InnerUniqueUserTimeData> listUserTimeData = new ArrayList<OverviewDetailResult.InnerUniqueUserTimeData>();

    private View filter;
    private LinearLayout llOffice, llDesignation, llDepartment;
    /**
     * Built from the server's designation list with every entry marked as filtered in, then
     * replaced wholesale by the list returned from SelectDesignationActivity.
     */
    private ArrayList<Designation> listDesignation = new ArrayList<>();
    private TextView tfZone, textSelectedDesignation, textSelectedDepartment;
    private String departmentNames, designationNames;

    /**
     * These three flags decide the filter icon; isAllselected records whether every designation is
     * still selected.
     */
    private boolean isDepartmentFiltered, isDesignationFiltered, zoneFiltered = false, isAllselected = true;
    private SlidingMenu slidingMenu;
    private ProgressDialog pd;

    /**
     * Row totals from the local database, set in getFilterView; getOverviewDetail treats a
     * selection of exactly this size as no filter at all.
     */
    private int CountAllOffices = 0 , CountAllZone = 0, CountAllWard = 0, CountAllDept = 0, CountAllSubDept = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unique_user_time);

        // Every extra is optional; a missing key leaves the field default, so with no extras the
        // screen loads the plain "overviewdetail" mode with empty titles.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("my_overview")) {
                isMyOverview = extras.getBoolean("my_overview");
            }
            if (extras.containsKey("field_attendance")) {
                isUniqueUser = extras.getBoolean("field_attendance");
            }
            if (extras.containsKey("gps_attendance")) {
                isGPSAttendance = extras.getBoolean("gps_attendance");
            }
            if (extras.containsKey("header_title")) {
                headerTitle = extras.getString("header_title");
            }
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }
        }

        InitControls();
        initMenu();
        loadData();

    }

    public void InitControls()
    {
        ivBack = (ImageView) findViewById(R.id.ivBack);

        // totalCount is still 0 here, so the counter shows 0 until the first result arrives.
        tfTitle.setText(title);
        textCount.setText(totalCount+"");

        // The screen starts on the current date, and both the label and dateSelected are set from
        // the same Calendar value.
        Calendar calendar = Calendar.getInstance();
        dateSelected = calendar.getTime();
        String selectedDate = dateFormat.format(calendar.getTime());
        tfStartDate.setText(selectedDate);
        userTimeAdapter = new UserTimeAdapter();
        lvUser.setAdapter(userTimeAdapter);
        lvUser.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Offline, the pull only ends its spinner; the empty view stays hidden either way.
                lNoIssues.setVisibility(View.GONE);

                if (noInternet()) {
                    setListUpdated();
                } else {
                    if (listDesignation == null)
                        requireDesignations = true;
                    getOverviewDetail();
                }
            }
        });

        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Row positions include the pull-to-refresh header, so row 1 maps to data index 0.
                List<OverviewDetailResult.InnerUniqueUserTimeData> overviewDetailResults = overviewDetailResult.getData();

                int positiontemp = i-1; // list positions are shifted by the pull-to-refresh header

                // nothing to open for a time slot without users
                if(overviewDetailResults.get(positiontemp).getUsers().size() == 0){
                    return;
                }


                Intent openAct = new Intent(UniqueUserTimeActivity.this, UniqueUserWardActivity.class);
                // The raw list position i, header included, is sent as "position", while title and
                // count use the shifted index.
                openAct.putExtra("position",   i);
                openAct.putExtra("title",  overviewDetailResult.getData().get(positiontemp).getTime());
                openAct.putExtra("count", ""+overviewDetailResult.getData().get(positiontemp).getUsers().size());
                openAct.putExtra("header_title", headerTitle);
                openAct.putExtra("field_attendance", isUniqueUser);
                openAct.putExtra("gps_attendance", isGPSAttendance);
                startActivity(openAct);

            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The zone screen returns only a display name; the zone selection itself is kept in the
        // shared SearchFilter.
        if (resultCode == RC_GET_ZONES) {
            String selectedZone = data.getExtras().getString("extra_request");
            tfZone.setText(selectedZone);
        }
        else if (resultCode == RC_GET_DEPARTMENT) {
            String name = data.getExtras().getString("extra_request");

            // The department screen changes the shared filter, so departments and sub-departments
            // are reloaded into it before the returned name is shown.
            UMApp.getApp().getSearchFilter().loadDepartment();
            UMApp.getApp().getSearchFilter().loadSubDepartment();

            textSelectedDepartment.setText(name);
        }
        else if (resultCode == RC_GET_DESIGNATION) {
            // Rebuilds the label from the returned list: with A and B selected and C not, the
            // label is "A,B" and the designation filter is on. If every entry is selected, or the
            // list is empty, isAllselected stays true and the "show all" text is used.
            designationNames = null;
            listDesignation = (ArrayList<Designation>) data.getExtras().getSerializable("data");
            isAllselected = true;
            String name = "";
            for (Designation d : listDesignation) {
                if (!d.isFilter()) {
                    isAllselected = false;
                    continue;
                }
                name = name + d.getName() + ',';
            }
            if (!isAllselected)
                textSelectedDesignation.setText(name.isEmpty() ? name : name.substring(0, name.length() - 1));
            else
                textSelectedDesignation.setText(R.string.show_all_designation);
            isDesignationFiltered = !isAllselected;
        }

    }

    /**
     * Ends the pull-to-refresh spinner 100 ms later instead of at once, so the refresh that just
     * started can finish first. The Handler is created on the UI thread and posts there.
     */
    private void setListUpdated() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvUser.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * Builds the right-side filter menu. Closing it saves a changed SearchFilter to the database
     * and reloads the list. The filter view is inflated once and kept in filter.
     */
    private void initMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                UMApp app = UMApp.getApp();
                if (app.getSearchFilter().isChanged()) {
                    try {
                        app.getDbHelper().createOrUpdate(app.getSearchFilter());
                    }
                    catch (SQLException e) {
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
            }
            catch (SQLException e) {
                LogTag.e(e.getMessage());
                // A database failure while building the filter view is rethrown unchecked, so the
                // activity fails in onCreate.
                throw new RuntimeException(e);
            }
        }
        slidingMenu.setMode(SlidingMenu.RIGHT);
        ivBack.setVisibility(View.VISIBLE);
        slidingMenu.setSecondaryMenu(filter);
        updateFilterIcon();
        UMApp app = UMApp.getApp();
        // Clears any change flag left from before this screen existed, so the first menu close
        // reloads only if the user edits the filter here.
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }
    }

    /**
     * Going by the drawable names as they stand: home_filter is shown when nothing is filtered,
     * and home_filter_default when any filter is active.
     */
    private void updateFilterIcon() {
        boolean filtered = isDepartmentFiltered || isDesignationFiltered || zoneFiltered;

        int imageId = !filtered ? R.drawable.home_filter : R.drawable.home_filter_default;
        ibFilter.setImageResource(imageId);
    }

    /**
     * Puts the list into its refreshing state and empties it before the reload. Because the list
     * is refreshing, getOverviewDetail skips its progress dialog.
     */
    private void onFilterChanged() {
        lvUser.setRefreshingLabel("Applying Filters...");
        lvUser.setRefreshing();
        listUserTimeData.clear();
        userTimeAdapter.notifyDataSetChanged();
        updateFilterIcon();
    }

    /**
     * Closes an open left menu, then toggles the filter menu. Closing the filter menu here saves
     * and applies a changed filter in the same way as the close listener.
     */
    public void btnFilterClicked(View v) {
        if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing())
            slidingMenu.showContent();
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
            UMApp app = UMApp.getApp();
            if (app.getSearchFilter().isChanged()) {
                try {
                    app.getDbHelper().createOrUpdate(app.getSearchFilter());
                }
                catch (SQLException e) {
                    LogTag.e(e.getMessage());
                }
                onFilterChanged();
                app.getSearchFilter().setChanged(false);
            }
        }
        else
            slidingMenu.showSecondaryMenu();
    }

    /**
     * Inflates the filter panel and writes summaries of the current zone and department selection
     * into its labels. It also records the database totals used later to detect a full selection.
     * The office row is always hidden.
     */
    private View getFilterView() throws SQLException {
        View view = getLayoutInflater().inflate(R.layout.filter_who_is_in, null);
        tfZone = (TypefaceTextView) view.findViewById(R.id.tfZone);
        textSelectedDesignation = (TypefaceTextView) view.findViewById(R.id.textSelectedDesignation);
        textSelectedDepartment= (TypefaceTextView) view.findViewById(R.id.textSelectedDepartment);
        llOffice = (LinearLayout) view.findViewById(R.id.llOffice);
        llDesignation = (LinearLayout) view.findViewById(R.id.llDesignation);
        llDepartment = (LinearLayout) view.findViewById(R.id.llDepartment);

        llOffice.setVisibility(View.GONE);
        llDesignation.setVisibility(View.VISIBLE);
        llDepartment.setVisibility(View.VISIBLE);

        String message = "";
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        List<Office> offices = UMApp.getApp().getDbHelper().getAll(Office.class);

        CountAllOffices = offices.size();

        List<Zone> zones = UMApp.getApp().getDbHelper().getAll(Zone.class);

        List<Ward> wards = UMApp.getApp().getDbHelper().getAll(Ward.class);

         CountAllZone = zones.size();
         CountAllWard = wards.size();

        // Nothing selected, or every zone selected, both read as "show all zones".
        if(searchFilter.getZones().size() == 0 && searchFilter.getWards().size() == 0){
            message = getString(R.string.show_all_zones);
        }else if(searchFilter.getZones().size() == zones.size()){
            message = getString(R.string.show_all_zones);
        }else {

            // list each zone that has a selected ward only once
            for (Ward ward : searchFilter.getWards()) {
                Zone selectedZone = null;
                for(int i=0; i< zones.size(); i++){
                    if(ward.getZoneId().equalsIgnoreCase(zones.get(i).getZoneId())){
                        selectedZone = zones.get(i);
                        break;
                    }
                }
                if (selectedZone != null && !selectedZone.isSubCategoryFiltered()) {
                    message += String.format("%s;", selectedZone.getName());
                    selectedZone.setSubCategoryFiltered(true);
                }
            }

            // Drops the trailing ';' left by the loop.
            if (!TextUtils.isEmpty(message))
                message = message.substring(0, message.length() - 1);
        }

        // The two totals are taken before the map is built; when both are zero the whole
        // department row is hidden below.
        CountAllDept = UMApp.getApp().getDbHelper().getAll(Department.class).size();
        CountAllSubDept = UMApp.getApp().getDbHelper().getAll(SubDepartment.class).size();
        HashMap<String, List<SubDepartment>> map = new HashMap<>();

        List<Department> departmentList = UMApp.getApp().getDbHelper().getAll(Department.class);

        // sub-departments keyed by the 1-based position of their department
        for (int i=1; i < departmentList.size()+1; i++) {
            // Sub-departments are matched on their parent_id column, one query per department.
            List<SubDepartment> subDepartmentTempList = UMApp.getApp().getDbHelper().getDao(SubDepartment.class).queryBuilder().where().eq("parent_id", departmentList.get(i-1).getDepartmentId()).query();
            // Keys are strings of the 1-based index, so departmentList index 0 is stored under "1"
            // and looked up with String.valueOf(i + 1).
            map.put(""+i, subDepartmentTempList);
        }

        String departmentMessage = "";
        if((CountAllDept == 0) && (CountAllSubDept == 0)){
            //hide department
            llDepartment.setVisibility(View.GONE);
        }

        // An empty selection, or one with as many departments as exist, both read as "show all
        // departments".
        if(searchFilter.getDepartments().size() == 0 && searchFilter.getSubDepartments().size() == 0){
            departmentMessage = getString(R.string.show_all_department);
        }else if(departmentList.size() == searchFilter.getDepartments().size()){
            departmentMessage = getString(R.string.show_all_department);
        }else {

            // A department is named if it is filtered itself or if any of its sub-departments is
            // filtered. With D1 filtered, D2 unfiltered but one sub-department filtered, and D3
            // neither, the text is "D1;D2".
            for (int i=0; i< departmentList.size(); i++){

                boolean subDepartFilter = false;
                if(!departmentList.get(i).isFiltered()){
                    for (int j=0; j< map.get(String.valueOf(i+1)).size(); j++){
                        if(map.get(String.valueOf(i+1)).get(j).isFiltered()){
                            subDepartFilter = true;
                            break;
                        }
                    }
                }else {
                    departmentMessage += departmentList.get(i).getName();
                    departmentMessage += ";";
                    continue;
                }

                if(!subDepartFilter){
                    continue;
                }

                departmentMessage += departmentList.get(i).getName();
                departmentMessage += ";";

            }

            if (!TextUtils.isEmpty(departmentMessage))
                departmentMessage = departmentMessage.substring(0, departmentMessage.length() - 1);
        }


        tfZone.setText(message);
        textSelectedDepartment.setText(departmentMessage);
        return view;
    }

    public void selectZone(View v) {
        Intent intent = new Intent(this, SelectZoneActivity.class);
        startActivityForResult(intent, RC_GET_ZONES);
    }

    /**
     * Sends the current designation list, label and all-selected flag, so the picker opens with
     * the current choices ticked.
     */
    public void onDesignationClick(View v) {
        Intent intent = new Intent(this, SelectDesignationActivity.class);
        intent.putExtra("data", listDesignation);
        intent.putExtra("name", designationNames);
        intent.putExtra("is_all_selected", isAllselected);
        startActivityForResult(intent, RC_GET_DESIGNATION);
    }

    public void onDepartmentClick(View v) {
        Intent intent = new Intent(this, SelectDepartmentActivity.class);
        startActivityForResult(intent, RC_GET_DEPARTMENT);
    }

    /**
     * Clears every filter, saves the reset SearchFilter and marks all designations as selected
     * again. requireDesignations is set so the next response rebuilds the designation list. The
     * reload then starts through onFilterChanged.
     */
    public void resetFilterClick(View v) {
        isAllselected = true;
        isDesignationFiltered = isDepartmentFiltered = false;
        requireDesignations = true;
        zoneFiltered = false;
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        try {
            searchFilter.reset(this, true);
            UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
            UMApp.getApp().getSearchFilter().setChanged(false);
        }
        catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
        if (listDesignation != null) {
            for (Designation d : listDesignation)
                d.setFilter(true);

        }
        tfZone.setText(R.string.show_all_zones);
        textSelectedDesignation.setText(R.string.show_all_designation);
        textSelectedDepartment.setText(R.string.show_all_department);
        slidingMenu.showContent();
        onFilterChanged();
    }

    /**
     * Only closes the panel; saving and reloading happen in the menu's close listener.
     */
    public void onApplyFilterClicked(View v) {
        slidingMenu.showContent();
    }


    /**
     * Builds the cache key as detailType plus an optional "my_" plus a base chosen by the mode
     * flags. For example, a "my" unique-user screen uses "lifetimemy_overviewdetail_unique_user".
     * The cached Overview row with that type is loaded so the callback can overwrite the same row.
     * Any lookup error is ignored, which leaves overview null, and the fetch runs either way.
     */
    void loadData() {
        overviewDetailResult = null;
        try {
            String query = "";
            String MyPrefix = "";
            if (isMyOverview) MyPrefix = "my_";

            if(MyPrefix == ""){
                if (isGPSAttendance){
                    query = "overviewdetail_gps_attendance";
                }
                else {
                    if (isUniqueUser) {
                        query = "overviewdetail_unique_user";
                    } else {
                        query = "overviewdetail";
                    }
                }
            } else {

                if (isGPSAttendance){
                    query = MyPrefix+"overviewdetail_gps_attendance";
                }
                else {
                    if (isUniqueUser) {
                        query = MyPrefix+"overviewdetail_unique_user";
                    } else {
                        query = MyPrefix+"overviewdetail";
                    }
                }

            }

            overview = UMApp.getApp().getDbHelper().getDao(Overview.class).queryBuilder().where().eq("type", detailType+query).queryForFirst();
        }
        catch (Exception e) {}
        getOverviewDetail();
    }

    public void btnBackClicked(View v) {
        finish();
    }

    public void onRefreshClick(View v) {
        getOverviewDetail();
    }

    /**
     * Starts one overview request for the selected date with the current mode and filters. It does
     * nothing while a date request is running or when offline.
     */
    public void getOverviewDetail() {

        if(isDateFilterRunning) {
            return;
        }

        if (noInternet()) {
            return;
        }
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(true);
        // A pull-to-refresh already shows its own indicator, so the blocking dialog is shown only
        // for other triggers. The plain mode uses the same field-attendance message as the
        // unique-user mode.
        if (!lvUser.isRefreshing()) {
            if (isUniqueUser) {
                pd.setMessage("Please Wait...\nLoading Field Attendance Reports");
            }
            else if (isGPSAttendance)
            {
                pd.setMessage("Please Wait...\nLoading GPS Office Attendance Reports");
            } else if (!isGPSAttendance && !isUniqueUser) {
                pd.setMessage("Please Wait...\nLoading Field Attendance Reports");
            }
            pd.show();
        }

        // The query date uses yyyy-MM-dd no matter what the label shows.
        String selectedDate = dateQueryFormat.format(dateSelected);
        final OverviewDetailTask task = new OverviewDetailTask(this);
        overviewDetailTask = task;
        overviewDetailTask.setStartDate(selectedDate);
        overviewDetailTask.setDetailType(detailType);
        overviewDetailTask.setMyOverview(isMyOverview);
        overviewDetailTask.setUniqueUser(isUniqueUser);
        overviewDetailTask.setGPSAttendance(isGPSAttendance);
        overviewDetailTask.setRequireDesignations(requireDesignations);
        overviewDetailTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean completed, boolean cancelled) {

                // The callback first dismisses the dialog and clears the date lock, so a failed
                // request still unblocks later ones.
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                isDateFilterRunning = false;

                OverviewDetailResult result = task.getResult();
                if (!completed) {
                    if ((result != null) && (result.getError() != null)) {
                        // 104: service under maintenance, message carries the page to open
                        if (result.getError().getCode() == 104) {
                            String maintenanceUrl = result.getError().getMessage();
                            if (!maintenanceUrl.startsWith("http://") && !maintenanceUrl.startsWith("https://"))
                                maintenanceUrl = "http://" + maintenanceUrl;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(maintenanceUrl));
                            startActivity(intent);
                        }
                        // 302: session expired, log out and go back to the home screen
                        else if (result.getError().getCode() == 302) {
                            final AlertDialog alert = new AlertDialog(UniqueUserTimeActivity.this);
                            alert.setMessage(result.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intent = new Intent(UniqueUserTimeActivity.this, FieldAppHomeScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();
                        }
                    }
                } else {
                    // A missing cached row is created here; the same key rule as in loadData picks
                    // its type, so a later loadData finds this row.
                    Gson gson = new Gson();
                    if (overview == null)
                        overview = new Overview();

                    String query = "";
                    String MyPrefix = "";
                    if (isMyOverview) MyPrefix = "my_";

                    if(MyPrefix == ""){
                        if (isGPSAttendance){
                            query = "overviewdetail_gps_attendance";
                        }
                        else {
                            if (isUniqueUser) {
                                query = "overviewdetail_unique_user";
                            } else {
                                query = "overviewdetail";
                            }
                        }
                    } else {

                        if (isGPSAttendance){
                            query = MyPrefix+"overviewdetail_gps_attendance";
                        }
                        else {
                            if (isUniqueUser) {
                                query = MyPrefix+"overviewdetail_unique_user";
                            } else {
                                query = MyPrefix+"overviewdetail";
                            }
                        }

                    }


                    overview.setType(detailType+query);

                    // The whole result is cached as JSON bytes before the null-users check below,
                    // so the cached row holds the new result even when the screen keeps the old
                    // one.
                    overview.setResponseBytes(gson.toJson(result).getBytes());
                    try {
                        UMApp.getApp().getDbHelper().createOrUpdate(overview);
                    }
                    catch (Exception e) {}
                    OverviewDetailResult previousResult = overviewDetailResult;
                    overviewDetailResult = result;
                    // With null data, the count and list are left as they were, while
                    // overviewDetailResult now holds the new result. From then on getCount reports
                    // zero.
                    if (overviewDetailResult.getData() != null) {

                        totalCount = 0;

                        for (int i = 0; i < overviewDetailResult.getData().size(); i++)
                        {

                            // A time slot with null users stops the update: the result, count,
                            // list and designation list keep their previous values.
                            if(overviewDetailResult.getData().get(i).getUsers() == null) {
                                overviewDetailResult = previousResult;
                                lvUser.onRefreshComplete();
                                return;
                            }

                            // totalCount is the sum of the users in all slots: three slots with 2,
                            // 0 and 5 users show 7.
                            totalCount += overviewDetailResult.getData().get(i).getUsers().size();
                        }

                        textCount.setText(totalCount+"");

                        listUserTimeData.clear();
                        // listUserTimeData is refilled from the same data that
                        // overviewDetailResult now holds, so the adapter's count and rows match.
                        listUserTimeData.addAll(task.getResult().getData());
                        lvUser.onRefreshComplete();
                        userTimeAdapter.notifyDataSetChanged();

                        isDateFilterRunning = false;
                    }

                    // The designation list is taken only once per requireDesignations cycle, and
                    // every entry starts selected, so the first response defines the full set of
                    // designations.
                    if (overviewDetailResult.getDesignation_list() != null && requireDesignations) {
                        requireDesignations = false;
                        listDesignation.clear();
                        for (String s: overviewDetailResult.getDesignation_list()) {
                            Designation designation = new Designation();
                            designation.setName(s);
                            designation.setFilter(true);
                            listDesignation.add(designation);
                        }
                    }
                }
            }
        });

        // The zone filter sends zone ids and ward ids in one list. If its size equals all zones
        // plus all wards, no zone filter is sent. If it is empty and those totals are not zero,
        // nothing is sent and zoneFiltered keeps its previous value.
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        List<String> zones = new ArrayList<>();
        for (Zone z : searchFilter.getZones())
            zones.add(z.getZoneId());
        for (Ward ward : searchFilter.getWards())
            zones.add(ward.getWardId());

        if (zones.size() == (CountAllWard + CountAllZone))
            zoneFiltered = false;
        else if (zones.size() > 0) {
            zoneFiltered = true;
            overviewDetailTask.setZones(zones);
        }

        // departments with sub-departments are represented by their sub-departments only
        int countAllDept = CountAllDept;
        List<String> departments = new ArrayList<>();

        for (Department department: searchFilter.getDepartments()) {
            try {
                List<SubDepartment> subDepartmentTempList = UMApp.getApp().getDbHelper().getDao(SubDepartment.class).queryBuilder().where().eq("parent_id", department.getDepartmentId()).query();
                if (subDepartmentTempList != null && subDepartmentTempList.size() > 0)
                {
                    countAllDept = countAllDept-1;
                }else{
                    departments.add(department.getDepartmentId());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        for (SubDepartment d : searchFilter.getSubDepartments()) {
            if(!departments.contains(d.getDepartmentId())){
                departments.add(d.getId());
            }
        }

        if (departments.size() == (CountAllSubDept + countAllDept)) {
            isDepartmentFiltered = false;
        } else if (departments.size() > 0) {
            isDepartmentFiltered = true;
            overviewDetailTask.setDepartments(departments);
        }else {

            // An empty selection is sent as the single value "none" rather than as no filter, and
            // isDepartmentFiltered is left unchanged.
            departments.add("none");

            overviewDetailTask.setDepartments(departments);
        }

        // Only the selected designation names are sent, and only when at least one is unselected;
        // a full selection sends no designation filter.
        if (listDesignation != null) {
            isAllselected = true;
            List<String> designations = new ArrayList<>();

            for (Designation designation: listDesignation) {
                if (!designation.isFilter()) {
                    isAllselected = false;
                    continue;
                }
                designations.add(designation.getName());
            }
            if (!isAllselected)
                overviewDetailTask.setDesignation(designations);
        }
        updateFilterIcon();
        // From Honeycomb on, AsyncTask.execute runs tasks one after another; the thread-pool
        // executor lets this request run alongside other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            overviewDetailTask.execute();
        else
            overviewDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens a date picker preset to the selected date; choosing a date updates the label and
     * starts a request at once.
     */
    public void selectDate(View v) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(dateSelected);
        DatePickerDialog datePickerDialog = new DatePickerDialog(UniqueUserTimeActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day are replaced, so the time of day stays at the
                        // current clock time; both formats ignore it.
                        Calendar selected = Calendar.getInstance();
                        selected.set(Calendar.YEAR, year);
                        selected.set(Calendar.MONTH, monthOfYear);
                        selected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateSelected = selected.getTime();
                        String selectedDate = dateFormat.format(selected.getTime());
                        tfStartDate.setText(selectedDate);
                        // The request starts before the lock is set, so it is not blocked by its
                        // own flag. Offline, getOverviewDetail returned early, so the lock is not
                        // set.
                        getOverviewDetail();
                        if (!noInternet())
                            isDateFilterRunning = true;
                    }
                },
                instance.get(Calendar.YEAR),
                instance.get(Calendar.MONTH),
                instance.get(Calendar.DATE));
        datePickerDialog.show();
    }


    /**
     * Lists one row per time slot showing its time and user count; the more arrow is hidden when
     * the slot has no users.
     */
    public class UserTimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is zero until a result with data is present, even if listUserTimeData
            // still holds entries.
            if (overviewDetailResult != null && overviewDetailResult.getData() != null)
                return listUserTimeData.size();
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;

            // Reuses a recycled row when given one and finds its child views through the
            // ViewHolder in its tag, so findViewById runs only when a row is first inflated.
            if (v == null)
            {
                v = inflater.inflate(R.layout.item_unique_user_ward_zone, null);
                holder = new ViewHolder();

                holder.textName = (TextView) v.findViewById(R.id.textName);
                holder.textCount = (TextView) v.findViewById(R.id.textCount);
                holder.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
                holder.ivMore = (ImageView) v.findViewById(R.id.ivMore);
                holder.llParentDivider = (LinearLayout) v.findViewById(R.id.llParentDivider);
                holder.llChildDivider = (LinearLayout) v.findViewById(R.id.llChildDivider);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Row data is read from overviewDetailResult at the same index used by
            // listUserTimeData, which the callback keeps the same size.
            OverviewDetailResult.InnerUniqueUserTimeData userTime = overviewDetailResult.getData().get(i);
            holder.textName.setText(userTime.getTime());
            holder.textCount.setText(userTime.getUsers().size() + "");

            // Every row gets the parent divider and no icon, and these are set on each bind
            // because recycled rows may carry other states.
            holder.llChildDivider.setVisibility(View.GONE);
            holder.llParentDivider.setVisibility(View.VISIBLE);

            holder.ivIcon.setVisibility(View.GONE);
            holder.ivMore.setVisibility(userTime.getUsers() == null || userTime.getUsers().size() <= 0 ? View.INVISIBLE : View.VISIBLE);

            return v;
        }

        private class ViewHolder {
            TextView textName;
            TextView textCount;
            ImageView ivIcon;
            ImageView ivMore;
            LinearLayout llParentDivider, llChildDivider;
        }
    }

    /**
     * Used as a guard before each request and pull-to-refresh, so nothing is sent while the device
     * is offline.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }
}
