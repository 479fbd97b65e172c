/*
 * Shows a project-tracking menu whose entries are shown, hidden and labelled from a menu tree kept
 * in the app preferences, and sends each tapped entry to a statistics, report-list or mail screen.
 * onCreate reads an optional "title" extra, then initControls fills the header and walks the tree
 * once to set entry visibility. Each onResume starts a background thread that counts stored
 * RecentProject rows into recentListSize, and later launches of ProjectStatisticsActivity turn
 * that count into the "extra.recent" flag. Creating a new report first checks connectivity and
 * location settings and may go through LocationDialog, whose OK result finishes the same launch in
 * onActivityResult.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.ProjectStatisticsActivity;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.ViewProjectTrackingReportsActivity;
import com.fendevel.smartcity311.model.RecentProject;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ProjectTrackingMenuActivity extends RoboActivity {

    public static final int RC_RECENT_PROJECT = 200;
    private String EXTRA_IS_REPORT = "extra.is.report";
    public int RC_GPS = 40;
    /**
     * Starts empty so that, when no "title" extra arrives, initControls falls back to the header
     * taken from the menu tree.
     */
    String title = "";

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    /* Level 1*/
    @InjectView(R.id.llProjectTrackingReport)
    private LinearLayout llProjectTrackingReport;

    @InjectView(R.id.llStaffReports)
    private LinearLayout llStaffReports;

    @InjectView(R.id.llManageProjects)
    private LinearLayout llManageProjects;

    @InjectView(R.id.llMIS)
    private LinearLayout llMIS;

    /* Level 2*/
    @InjectView(R.id.llDashboard)
    private LinearLayout llDashboard;

    @InjectView(R.id.llCreateNewReport)
    private LinearLayout llCreateNewReport;

    @InjectView(R.id.llMyReport)
    private LinearLayout llMyReport;

    @InjectView(R.id.llAddFinancialProgress)
    private LinearLayout llAddFinancialProgress;

    @InjectView(R.id.llViewStaffReports)
    private LinearLayout llViewStaffReports;

    @InjectView(R.id.llAddEditProject)
    private LinearLayout llAddEditProject;

    @InjectView(R.id.llEmailProject)
    private LinearLayout llEmailProject;

    @InjectView(R.id.llViewProjectStatus)
    private LinearLayout llViewProjectStatus;

    @InjectView(R.id.tfProjectTrackingReport)
    private TypefaceTextView tfProjectTrackingReport;

    @InjectView(R.id.tfStaffReports)
    private TypefaceTextView tfStaffReports;

    @InjectView(R.id.tfManageProjects)
    private TypefaceTextView tfManageProjects;

    @InjectView(R.id.tfMIS)
    private TypefaceTextView tfMIS;

    @InjectView(R.id.tfDashboard)
    private TypefaceTextView tfDashboard;

    @InjectView(R.id.tfCreateNewReport)
    private TypefaceTextView tfCreateNewReport;

    @InjectView(R.id.tfMyReport)
    private TypefaceTextView tfMyReport;

    @InjectView(R.id.tfAddFinancialProgress)
    private TypefaceTextView tfAddFinancialProgress;

    @InjectView(R.id.tfViewStaffReports)
    private TypefaceTextView tfViewStaffReports;

    @InjectView(R.id.tfAddEditProject)
    private TypefaceTextView tfAddEditProject;

    @InjectView(R.id.tfEmailProject)
    private TypefaceTextView tfEmailProject;

    @InjectView(R.id.tfViewProjectStatus)
    private TypefaceTextView tfViewProjectStatus;

    private YesNoDialog noLocationDlg;
    /**
     * Request code for the LocationDialog started by onClickNewReport; onActivityResult matches on
     * it to resume the new-report launch.
     */
    private int RC_CREATENEWREPORT = 99;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RoboGuice fills the @InjectView fields when the content view is set, so initControls
        // must run after this call or every view field would still be null.
        setContentView(R.layout.activity_project_tracking_menu);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("title")) {
                // The default stays in place unless the key is present, so a missing extra and a
                // missing bundle both lead to the menu-derived header.
                title = b.getString("title");
            }
        }
        initControls();
    }

    // Init the Controls
    void initControls() {

        tfTitle.setText(title);
        // A blank or whitespace-only title, e.g. "  ", is replaced by getHeader(); if that also
        // finds nothing, the header ends up empty.
        if (title.toString().trim().equalsIgnoreCase("")) {
            tfTitle.setText(getHeader());
        }
        setMenuList();
    }

    private String getHeader() {
        // Returns the nav name of the first top-level entry named "project_tracking", matched
        // ignoring case (setMenuList matches the same name case-sensitively); a null list or no
        // match gives "".
        List<InnerMenu> modules = UMApp.getApp().getPrefs().getMenuList();
        if (modules != null) {
            for (InnerMenu menu :
                    modules) {

                if (menu.getName().equalsIgnoreCase("project_tracking")) {
                    return menu.getNavName();
                }
            }
        }
        return "";
    }

    //check the menu visibility
    void setMenuList() {
        // Walks three levels: the top-level "project_tracking" entry, its child groups, and each
        // group's sub-children, mapping known names onto fixed layout and label pairs; names with
        // no mapping are ignored.
        List<InnerMenu> modules = UMApp.getApp().getPrefs().getMenuList();
        if (modules != null) {
            for (InnerMenu menu :
                    modules) {
                if (menu.getName().equals("project_tracking")) {
                    for (InnerMenu innerMenu :
                            menu.getChildMenu()) {
                        if (innerMenu.getName().equals("manage_projects")) {
                            setVisibilityOfLayout(llManageProjects, tfManageProjects, innerMenu);

                            // Sub-entries are only examined when their group is visible, so items
                            // under a hidden group keep whatever visibility the layout file gave
                            // them.
                            if (innerMenu.isVisible() == 1) {
                                List<InnerMenu> subList = innerMenu.getSubChildMenu();
                                for (InnerMenu menuInner :
                                        subList) {

                                    if (menuInner.getName().equalsIgnoreCase("add_edit_project_master_list")) {
                                        setVisibilityOfLayout(llAddEditProject, tfAddEditProject, menuInner);
                                    }
                                }
                            }


                        } else if (innerMenu.getName().equals("staff_reports")) {
                            setVisibilityOfLayout(llStaffReports, tfStaffReports, innerMenu);
                            if (innerMenu.isVisible() == 1) {
                                List<InnerMenu> subList = innerMenu.getSubChildMenu();
                                for (InnerMenu menuInner :
                                        subList) {
                                    if (menuInner.getName().equalsIgnoreCase("view_staff_reports")) {
                                        setVisibilityOfLayout(llViewStaffReports, tfViewStaffReports, menuInner);
                                    }
                                }
                            }
                        } else if (innerMenu.getName().equals("mis")) {
                            setVisibilityOfLayout(llMIS, tfMIS, innerMenu);
                            if (innerMenu.isVisible() == 1) {
                                List<InnerMenu> subList = innerMenu.getSubChildMenu();
                                for (InnerMenu menuInner :
                                        subList) {

                                    if (menuInner.getName().equalsIgnoreCase("view_project_status")) {
                                        setVisibilityOfLayout(llViewProjectStatus, tfViewProjectStatus, menuInner);
                                    } else if (menuInner.getName().equalsIgnoreCase("email_monitoring_project_sheet")) {
                                        setVisibilityOfLayout(llEmailProject, tfEmailProject, menuInner);
                                    } else if (menuInner.getName().equalsIgnoreCase("dashboard")) {
                                        setVisibilityOfLayout(llDashboard, tfDashboard, menuInner);
                                    }
                                }
                            }
                        } else if (innerMenu.getName().equals("project_tracking_reports")) {
                            setVisibilityOfLayout(llProjectTrackingReport, tfProjectTrackingReport, innerMenu);

                            if (innerMenu.isVisible() == 1) {
                                List<InnerMenu> subList = innerMenu.getSubChildMenu();
                                for (InnerMenu menuInner :
                                        subList) {

                                    if (menuInner.getName().equalsIgnoreCase("dashboard")) {
                                        setVisibilityOfLayout(llDashboard, tfDashboard, menuInner);
                                    } else if (menuInner.getName().equalsIgnoreCase("create_new_report")) {
                                        setVisibilityOfLayout(llCreateNewReport, tfCreateNewReport, menuInner);
                                    } else if (menuInner.getName().equalsIgnoreCase("my_reports")) {
                                        setVisibilityOfLayout(llMyReport, tfMyReport, menuInner);
                                    } else if (menuInner.getName().equalsIgnoreCase("add_financial_progress")) {
                                        setVisibilityOfLayout(llAddFinancialProgress, tfAddFinancialProgress, menuInner);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //Set the visibility of the layout based on the menu visibility
    private void setVisibilityOfLayout(LinearLayout layout, TypefaceTextView tf, InnerMenu menu) {
        // Only the int flag value 1 shows the entry; any other value, e.g. 0, collapses it with
        // GONE so it takes no space, and leaves its label text unchanged.
        if (menu.isVisible() == 1) {
            layout.setVisibility(View.VISIBLE);
            tf.setText(menu.getNavName());
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    // Back Click Event
    public void onBackClick(View view) {
        finish();
    }

    public void onDashboardClick(View v) {

    }


    /**
     * Every handler that opens ProjectStatisticsActivity sets all three flags before building its
     * intent, leaving exactly one true, so values left by an earlier tap never carry into the next
     * launch.
     */
    private boolean isNewProject = false;
    private boolean isProjectTracking = false;
    private boolean isProjectExport = false;

    public void onAddEditProjectClick(View v) {
        isNewProject = true;
        isProjectExport = false;
        isProjectTracking = false;
        Intent in = new Intent(ProjectTrackingMenuActivity.this, ProjectStatisticsActivity.class);
        // Adding or editing a project always sends false here, whereas the other statistics
        // launches derive the flag from recentListSize.
        in.putExtra("extra.recent", false);
        in.putExtra(ProjectStatisticsActivity.EXTRA_IS_NEW_PROJECT, isNewProject);
        in.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_TRACKING, isProjectTracking);
        in.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_EXPORT, isProjectExport);
        startActivity(in);
    }

    public void onAddFinancialProgressClick(View v) {
        Intent in = new Intent(ProjectTrackingMenuActivity.this, ViewProjectTrackingReportsActivity.class);
        // The title passed on is the label set from the menu's nav name, and the "type" value
        // selects which report listing the next screen shows.
        in.putExtra("title", tfAddFinancialProgress.getText().toString().trim());
        in.putExtra("type", "zero_financial_progress");
        startActivity(in);
    }

    public void onStaffProjectReportsClick(View v) {
        Intent in = new Intent(ProjectTrackingMenuActivity.this, ViewProjectTrackingReportsActivity.class);
        // Unlike the other report-list launches, no "type" extra is sent here.
        in.putExtra("title", tfViewStaffReports.getText().toString().trim());
        startActivity(in);
    }

    public void onStaffExportProjectReportsClick(View v) {
        isNewProject = false;
        isProjectExport = true;
        isProjectTracking = false;
        Intent in = new Intent(ProjectTrackingMenuActivity.this, ProjectStatisticsActivity.class);
        // Reads whatever count the onResume thread has written so far, e.g. 3 stored rows gives
        // true and 0 gives false; before the first count arrives the field is still 0.
        in.putExtra("extra.recent", recentListSize == 0 ? false : true);
        in.putExtra(ProjectStatisticsActivity.EXTRA_IS_NEW_PROJECT, isNewProject);
        in.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_TRACKING, isProjectTracking);
        in.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_EXPORT, isProjectExport);
        startActivity(in);
    }

    protected boolean noInternet() {
        // Returns true when the device is offline, in which case callers stop before launching
        // anything.
        return CheckupUtils.noInternet(this);
    }

    public void onClickNewReport(View v) {
        if (noInternet()) {
            return;
        }
        // Compared below against LOCATION_MODE_HIGH_ACCURACY; battery-saving or device-only modes
        // also send the user to the dialog.
        int locationMode = CheckupUtils.getLocationMode(this);
        // check if location providers are available - GPS and Network
        // otherwise ask the user to change the settings
        // as we need location always
        if (!"0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))
                ||!LocationMgr.getInstance().isGpsServicesAvailable()
                || locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            // Started for a result so that an OK from the dialog can finish the launch in
            // onActivityResult instead of requiring another tap.
            startActivityForResult(new Intent(this, LocationDialog.class), RC_CREATENEWREPORT);
        } else {
            // Builds the same tracking-mode intent as the RESULT_OK branch of onActivityResult.
            isNewProject = false;
            isProjectExport = false;
            isProjectTracking = true;
            Intent in = new Intent(ProjectTrackingMenuActivity.this, ProjectStatisticsActivity.class);
            in.putExtra("extra.recent", recentListSize == 0 ? false : true);
            in.putExtra(ProjectStatisticsActivity.EXTRA_IS_NEW_PROJECT, isNewProject);
            in.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_TRACKING, isProjectTracking);
            in.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_EXPORT, isProjectExport);
            startActivity(in);
        }
    }

    /**
     * Number of RecentProject rows in the local database, written by the thread from
     * getRecentListSize; 0 means none were found or the query failed.
     */
    int recentListSize = 0;

    /**
     * get the list to display recent list
     */
    void getRecentListSize() {
        // The database read runs off the main thread; the thread only stores the count and touches
        // no views.
        new Thread() {
            @Override
            public void run() {
                List list = null;

                try {
                    list = UMApp.getApp().getDbHelper().getAll(RecentProject.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (list != null) {
                    recentListSize = list.size();
                } else {
                    recentListSize = 0;
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounting on every resume lets the "extra.recent" flag reflect projects saved while
        // another screen was in front.
        getRecentListSize();
    }

    public void onMyReportsClick(View v) {
        Intent in = new Intent(ProjectTrackingMenuActivity.this, ViewProjectTrackingReportsActivity.class);
        in.putExtra("title", tfMyReport.getText().toString().trim());
        in.putExtra("type", "mine");
        startActivity(in);
    }

    public void onProjectMonitoringSheetClick(View v) {
        // Logs an analytics event before opening the mail screen.
        FlurryAgent.logEvent("Project Monitoring Sheet - Send Email Button Clicked");
        Intent in = new Intent(ProjectTrackingMenuActivity.this, RCFSendMailActivity.class);
        // Asks the mail screen for the "project_tracking" report type with an empty report id, and
        // titles it with the on-screen label.
        in.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "project_tracking");
        in.putExtra("title", tfEmailProject.getText().toString().trim());
        in.putExtra(ViewReportPDFActivity.EXTRA_REPORT_ID, "");
        startActivity(in);
    }

    /**
     * Sends the same extras as onStaffExportProjectReportsClick: export mode, with the recent flag
     * taken from recentListSize.
     */
    public void onProjectStatusClick(View v) {
        isNewProject = false;
        isProjectExport = true;
        isProjectTracking = false;
        Intent in = new Intent(ProjectTrackingMenuActivity.this, ProjectStatisticsActivity.class);
        in.putExtra("extra.recent", recentListSize == 0 ? false : true);
        in.putExtra(ProjectStatisticsActivity.EXTRA_IS_NEW_PROJECT, isNewProject);
        in.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_TRACKING, isProjectTracking);
        in.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_EXPORT, isProjectExport);
        startActivity(in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the location request continues to the new-report launch; any other
        // request code or result leaves the user on this menu.
        if (requestCode == RC_CREATENEWREPORT && resultCode == RESULT_OK) {
            isNewProject = false;
            isProjectExport = false;
            isProjectTracking = true;
            Intent in = new Intent(ProjectTrackingMenuActivity.this, ProjectStatisticsActivity.class);
            in.putExtra("extra.recent", recentListSize == 0 ? false : true);
            in.putExtra(ProjectStatisticsActivity.EXTRA_IS_NEW_PROJECT, isNewProject);
            in.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_TRACKING, isProjectTracking);
            in.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_EXPORT, isProjectExport);
            startActivity(in);
        } else if (requestCode == RC_CREATENEWREPORT && resultCode == RESULT_CANCELED) {
        }
    }

}
