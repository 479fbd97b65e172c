/*
 * Shows the check-post menu screen, whose rows are shown or hidden from the menu tree stored in
 * the app preferences. onCreate reads an optional title extra, then initControls sets the title
 * and walks that tree. Under the top-level entry "check_post_vehicle_checking", the
 * "staff_reports" and "my_stuff" children and their sub-entries each drive one row through
 * setVisibilityOfLayout. A visible row's label is the menu's nav name, and the click handlers pass
 * that label text on as the next screen's title, so they depend on setMenuList having filled it.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CheckPostMenuActivity extends RoboActivity {

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.llStaffReport)
    private LinearLayout llStaffReport;
    @InjectView(R.id.llStaffReports)
    private LinearLayout llStaffReports;
    @InjectView(R.id.tvStaffReport)
    private TypefaceTextView tvStaffReport;
    @InjectView(R.id.tfStaffReports)
    private TypefaceTextView tfStaffReports;

    @InjectView(R.id.llMyCheckPostReports)
    private LinearLayout llMyCheckPostReports;
    @InjectView(R.id.llCreateCheckPost)
    private LinearLayout llCreateCheckPost;
    @InjectView(R.id.llMyStuff)
    private LinearLayout llMyStuff;
    @InjectView(R.id.tfMyCheckPostReports)
    private TypefaceTextView tfMyCheckPostReports;
    @InjectView(R.id.tfCreateCheckPost)
    private TypefaceTextView tfCreateCheckPost;
    @InjectView(R.id.tfMyStuff)
    private TypefaceTextView tfMyStuff;

    /**
     * Stays null when the launching intent has no "extra_title".
     */
    private String title;

    /* ---------- android methods ---------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_check_post_menu);

        // getExtras() is null when the activity is started with no extras at all, so both checks
        // are needed before reading the title.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("extra_title"))
                title = bundle.getString("extra_title");
        }

        initControls();
    }

    /* ---------- custom methods ---------- */

    private void initControls() {
        tfTitle.setText(title);
        setMenuList();
    }

    /**
     * Only rows whose menu names appear in the stored tree are touched; any row the tree does not
     * mention keeps the visibility declared in the layout. A null list leaves every row as the
     * layout declared it. The first two levels match names case-sensitively, while sub-entries
     * match ignoring case.
     */
    private void setMenuList() {
        UMApp app = UMApp.getApp();
        List<InnerMenu> menuList = app.getPrefs().getMenuList();
        if (menuList != null) {

            for (InnerMenu menu : menuList) {
                if (menu.getName().equals("check_post_vehicle_checking")) {
                    for (InnerMenu slaveMenu : menu.getChildMenu()) {
                        if (slaveMenu.getName().equals("staff_reports")) {
                            setVisibilityOfLayout(llStaffReports, tfStaffReports, slaveMenu);
                            // Sub-entries are applied only when their parent is visible; for a
                            // hidden parent the loop is skipped and its child rows keep their
                            // layout state.
                            if (slaveMenu.isVisible() == 1) {
                                for (InnerMenu slaveMenu2 : slaveMenu.getSubChildMenu()) {
                                    if (slaveMenu2.getName().equalsIgnoreCase("checkpost_checkings")) {
                                        setVisibilityOfLayout(llStaffReport, tvStaffReport, slaveMenu2);
                                    }
                                }
                            }
                        }//staff_reports
                        else if (slaveMenu.getName().equals("my_stuff")) {
                            setVisibilityOfLayout(llMyStuff, tfMyStuff, slaveMenu);
                            if (slaveMenu.isVisible() == 1)
                                for (InnerMenu slaveMenu2 : slaveMenu.getSubChildMenu()) {
                                    if (slaveMenu2.getName().equalsIgnoreCase("create_new_report"))
                                        setVisibilityOfLayout(llCreateCheckPost, tfCreateCheckPost, slaveMenu2);
                                    else if (slaveMenu2.getName().equalsIgnoreCase("my-reports"))
                                        setVisibilityOfLayout(llMyCheckPostReports, tfMyCheckPostReports, slaveMenu2);
                                }
                        }//my_stuff
                    }
                }//check_post_vehicle_checking
            }
        }
    }

    /**
     * Only isVisible() == 1 shows the row and sets its label from getNavName(); any other value
     * hides it and leaves the label text as it was.
     */
    private void setVisibilityOfLayout(LinearLayout linearLayout, TypefaceTextView typefaceTextView, InnerMenu menuItem) {
        if (menuItem.isVisible() == 1) {
            linearLayout.setVisibility(View.VISIBLE);
            typefaceTextView.setText(menuItem.getNavName());
        } else
            linearLayout.setVisibility(View.GONE);
    }

    public void onClickNewReport(View view) {
        Intent intent = new Intent(CheckPostMenuActivity.this, CheckPostFormActivity.class);
        // The title is the trimmed text of the create row's label, that is the nav name set in
        // setMenuList, or the layout's text if that row was never shown.
        intent.putExtra("extra_title", tfCreateCheckPost.getText().toString().trim());
        startActivity(intent);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onMyReportsClick(View view) {

        FlurryAgent.logEvent("Lease Inspection - View My Inspection clicked");
        Intent intent = new Intent(this, ViewCheckPostReportsActivity.class);
        intent.putExtra("extra_title", tfMyCheckPostReports.getText());
        // "mine" marks the list as the user's own reports; the staff-reports handler below sends
        // only a title and no type.
        intent.putExtra("extra_type", "mine");
        startActivity(intent);
    }

    public void onStaffReportsClick(View view) {
        Intent intent = new Intent(this, ViewCheckPostReportsActivity.class);
        intent.putExtra("extra_title", tvStaffReport.getText());
        startActivity(intent);
    }
}
