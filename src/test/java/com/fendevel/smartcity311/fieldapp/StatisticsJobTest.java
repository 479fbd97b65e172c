/*
 * Checks the zone statistics screens and the per-designation lists behind them under Robolectric
 * against a stub server. Issues are filed through the support helpers. The tests then open the
 * citizen issue statistics from the field home, pick Zone 1's first status row, and check the
 * extras and totals of the designation list and the issue list it opens. The date filter is
 * checked as well. A last test opens the statistics from each of six report menus and finds a zero
 * row for Zone 2 in each. The helpers home() and zoneStatistics() build the common paths.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.activity.CitizenIssueStatisticsActivity;
import com.fendevel.smartcity311.activity.StaticsDataActivity;
import com.fendevel.smartcity311.activity.StatisticsDesignationListActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueMenuActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.ViewCitizenIssuesActivityTab;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoadCheckinMenu;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 7 of the field app: zone statistics and their per-designation lists, for each report type.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
        locationOn();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /**
     * Signs in as the officer and returns the field home once its loading has finished.
     */
    private FieldAppHomeScreenActivity home() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        return home;
    }

    /** The citizen issue counts by zone and status, opened from the field home's citizen issue menu. */
    private CitizenIssueStatisticsActivity zoneStatistics() {
        FieldAppHomeScreenActivity home = home();
        home.findViewById(R.id.llViewCitizenIssues).performClick();
        CitizenIssueMenuActivity menu = openNext(home, CitizenIssueMenuActivity.class);
        menu.findViewById(R.id.llStatistics).performClick();
        CitizenIssueStatisticsActivity zones = openNext(menu, CitizenIssueStatisticsActivity.class);
        waitForTasks();
        return zones;
    }

    @Test
    public void anIssueIsCountedInItsZoneStatusAndDesignation() throws Exception {
        login("citizen@example.com", "citizen123");
        // One issue by the citizen and one by the officer; both are expected under Zone 1's first
        // status row.
        reportIssue("Pothole", "Deep pothole near the school");
        login("officer@example.com", "officer123");
        reportIssue("Broken street light", "The light at the bus stop is out");
        CitizenIssueStatisticsActivity zones = zoneStatistics();
        // A tap in the middle of the refresh box, which holds the list, once records are loaded (it threw while
        // the box stood empty beside the list).
        layOut(zones.getWindow().getDecorView());
        // The decor view is laid out first, so the touch lands on a measured refresh box.
        touch(zones.findViewById(R.id.swiperefresh));

        // Zone 1, status Open.
        ExpandableListView list = (ExpandableListView) zones.findViewById(R.id.rvData);
        // The group has to be expanded before its first child has a flat position that can be
        // clicked.
        list.expandGroup(0);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, flat, 0);
        Intent byDesignation = nextStarted(zones, StatisticsDesignationListActivity.class);
        // The extra is read without a fixed type, so it is compared as text.
        assertEquals("1501", String.valueOf(byDesignation.getExtras().get("extra_status_code")));
        StatisticsDesignationListActivity designations = open(byDesignation, StatisticsDesignationListActivity.class);
        waitForTasks();
        ListView rows = ((PullToRefreshListView) designations.findViewById(R.id.rvDesignation)).getListview();
        // The Field Officer row shows 1, which is the officer's own issue.
        assertNotNull(findByText(row(rows, "Field Officer"), "1"));
        // The citizen's issue counts too (under its author's designation): the rows add up to Zone 1's Open = 2.
        int sum = 0;
        // Items run from the first one after the header views up to getCount(), and each is cast
        // to the adapter's bean so its total can be added.
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++)
            sum += ((com.fendevel.smartcity311.network.result.StatisticsDesignationResult.ReportDataBean) rows.getItemAtPosition(i)).getTotal();
        assertEquals(2, sum);
        clickItem(rows, "Field Officer");
        Intent issues = nextStarted(designations, ViewCitizenIssuesActivityTab.class);
        assertEquals("Field Officer", issues.getStringExtra("extra_designation"));
        // The issue list receives the designation that was clicked and Zone 1's id.
        assertEquals("z1", issues.getStringExtra("extra_zone_id"));
    }

    @Test
    public void theDesignationListTakesTheFilterDates() throws Exception {
        login("officer@example.com", "officer123");
        reportIssue("Broken street light", "The light at the bus stop is out");
        CitizenIssueStatisticsActivity zones = zoneStatistics();
        ExpandableListView list = (ExpandableListView) zones.findViewById(R.id.rvData);
        list.expandGroup(0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        StatisticsDesignationListActivity designations = openNext(zones, StatisticsDesignationListActivity.class);
        waitForTasks();
        ListView rows = ((PullToRefreshListView) designations.findViewById(R.id.rvDesignation)).getListview();
        assertNotNull(findByText(row(rows, "Field Officer"), "1"));

        // A range in January 2016, long before the issue: the rows count nothing.
        designations.findViewById(R.id.ibFilter).performClick();
        // The filter panel is opened first, then the start date is set.
        designations.findViewById(R.id.llStartDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2016, 0, 1);
        // DatePickerDialog months start at 0, so this start date is 1 January 2016.
        pickDate();
        designations.findViewById(R.id.llEndDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2016, 0, 31);
        // The end date is 31 January 2016.
        pickDate();
        click(designations, "Apply");
        waitForTasks();
        // The same list view is searched again after Apply, and the Field Officer row now shows 0.
        assertNotNull(findByText(row(rows, "Field Officer"), "0"));
    }

    @Test
    public void eachReportMenuOpensItsZoneStatistics() {
        FieldAppHomeScreenActivity home = home();
        // This array and the next one are paired by index: each row id opens the menu class at the
        // same position.
        int[] rows = { R.id.llLeaseInspection, R.id.llSpotInspection, R.id.llStockiestInspections,
                R.id.llQueryPermitInspections, R.id.llFSReport, R.id.llRoadInspection };
        Class<?>[] menus = { LeaseInspectionMenuActivity.class, SpotInspectionMenuActivity.class, StockiestMenuActivity.class,
                QuarryPermitMenuActivity.class, FSReportMenuActivity.class, RoadCheckinMenu.class };
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            @SuppressWarnings("unchecked")
            Activity menu = openNext(home, (Class<Activity>) menus[i]);
            waitForTasks();
            menu.findViewById(R.id.llStaffOveriew).performClick();
            StaticsDataActivity statistics = openNext(menu, StaticsDataActivity.class);
            waitForTasks();
            ListView zones = ((PullToRefreshListView) statistics.findViewById(R.id.rvData)).getListview();
            // No issues are filed in this test, so Zone 2 shows 0 for every menu; the menu's class
            // name is passed as the message to identify which menu failed.
            assertNotNull(menus[i].getSimpleName(), findByText(row(zones, "Zone 2"), "0"));
        }
    }

    /** The row of a list that shows the given text. */
    private static android.view.View row(ListView list, String text) {
        // Only the children the list currently holds as views are searched, and the first one
        // showing the text is returned.
        for (int i = 0; i < list.getChildCount(); i++)
            if (findByText(list.getChildAt(i), text) != null)
                return list.getChildAt(i);
        // Fails the test with the text that was not found.
        throw new AssertionError("no row shows " + text);
    }
}
