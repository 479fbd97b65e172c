/*
 * Exercises the staff overview screens reached from the field reports menu. Before each test,
 * setUp starts a stub server, logs the officer in and runs a CreateReportTask that files one
 * report in Sector 7. The tests then read today's counts, follow a count down to a ward's reports,
 * list officers by role, zone and designation, filter inactive officers by report type, reopen the
 * overview offline, and leave the role list while it is still loading. row() finds a container's
 * child by the text it shows, and the overview() helper builds the common path to the overview.
 */
package com.fendevel.smartcity311.fieldapp;

import android.view.View;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.overview.InactiveOfficerHome;
import com.fendevel.smartcity311.fieldapp.overview.OfficerDesignationListActivity;
import com.fendevel.smartcity311.fieldapp.overview.OfficerRoleListActivity;
import com.fendevel.smartcity311.fieldapp.overview.OfficerZoneListActivity;
import com.fendevel.smartcity311.fieldapp.overview.OverviewActivity;
import com.fendevel.smartcity311.fieldapp.overview.OverviewDetailActivity;
import com.fendevel.smartcity311.fieldapp.overview.OverviewInnerDetailActivity;
import com.fendevel.smartcity311.fieldapp.overview.OverviewReportsActivity;
import com.fendevel.smartcity311.fieldapp.tasks.CreateReportTask;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 4 of the field app: the staff overview (statistics, detail by zone and ward, the reports
 * behind a count, officers by role, zone and designation).
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        locationOn();
        login("officer@example.com", "officer123");
        // The report is filed at a fixed LatLng in ward "Sector 7"; the test asserts the other
        // arguments only through their effect on later counts.
        CreateReportTask task = new CreateReportTask(UMApp.getApp(), null, new LatLng(23.2205, 72.64), 1, 101, null,
                "Sector 7", null, "1", "15", "test");
        // run() is given the photo path, category and description, and must report success before
        // any test begins.
        assertTrue(run(task, photo().getPath(), "Roads - Pothole", "Pit on the haul road"));
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /**
     * Signs in, opens field reports and then staff overview, and returns the overview once its
     * loading has finished.
     */
    private OverviewActivity overview() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llFieldReports).performClick();
        FieldReportMenuActivity menu = openNext(home, FieldReportMenuActivity.class);
        menu.findViewById(R.id.llStaffOveriew).performClick();
        OverviewActivity overview = openNext(menu, OverviewActivity.class);
        waitForTasks();
        return overview;
    }

    @Test
    public void todaysCountLeadsToTheReportsOfAWard() throws Exception {
        // A second report today, in the zone's other ward (Sector 11).
        CreateReportTask task = new CreateReportTask(UMApp.getApp(), null, new LatLng(23.223, 72.65), 1, 101, null,
                "Sector 11", null, "1", "15", "test");
        // Together with setUp's report, this gives two field reports today, split across two wards
        // of one zone.
        assertTrue(run(task, photo().getPath(), "Roads - Pothole", "Broken kerb by the market"));
        // A citizen's issue in Sector 7 too, which the field report counts and lists leave out.
        login("citizen@example.com", "citizen123");
        // The citizen's issue makes a third item, so today's count of "2" shows that only the
        // field reports are counted.
        reportIssue("Broken street light", "The light at the bus stop is out");
        OverviewActivity overview = overview();
        assertEquals("2", ((TextView) overview.findViewById(R.id.textTodayTicketsCount)).getText().toString());
        assertEquals("0 (0%)", ((TextView) overview.findViewById(R.id.textMonthPerformance)).getText().toString());

        // The today tile is found by its "today" tag in the window's views.
        overview.getWindow().getDecorView().findViewWithTag("today").performClick();
        OverviewDetailActivity detail = openNext(overview, OverviewDetailActivity.class);
        waitForTasks();
        // The officer who reported today, under his zone.
        View zoneUsers = row((android.view.ViewGroup) detail.findViewById(R.id.llZoneUsers), "Zone 1");
        // Zone 1 shows one user, because a single officer filed both reports.
        assertEquals("1", ((TextView) zoneUsers.findViewById(R.id.tvCounter)).getText().toString());
        // His last report's date, as the zone's users show it.
        zoneUsers.performClick();
        OverviewInnerDetailActivity users = openNext(detail, OverviewInnerDetailActivity.class);
        // The time of the first stored issue, in seconds; it is multiplied by 1000 and formatted
        // as "dd MMM yyyy hh:mm a" to match the last-submit text.
        long last = server.getStore().rows("issues").get(0).get("created_at").getAsLong();
        View ravi = row((android.view.ViewGroup) users.findViewById(R.id.llMain), "Ravi Patel");
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy hh:mm a").format(new java.util.Date(last * 1000L)),
                ((TextView) ravi.findViewById(R.id.textLastSubmit)).getText().toString());
        // The Zone 1 row of the zones list opens that zone's wards.
        row((android.view.ViewGroup) detail.findViewById(R.id.llZones), "Zone 1").performClick();
        OverviewInnerDetailActivity wards = openNext(detail, OverviewInnerDetailActivity.class);
        View sector7 = row((android.view.ViewGroup) wards.findViewById(R.id.llMain), "Sector 7");
        // The click goes to the row's llRow view instead of the whole row.
        sector7.findViewById(R.id.llRow).performClick();
        OverviewReportsActivity reports = openNext(wards, OverviewReportsActivity.class);
        waitForTasks();
        // Today's one group holds only the ward's report, not the zone's other ward's, as many as the ward's count.
        int listed = ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView) reports.findViewById(R.id.elvIssues))
                .getExpandableListview().getExpandableListAdapter().getChildrenCount(0);
        // Group 0 is today's group. It must hold one child, the Sector 7 report, and its size must
        // equal the ward row's counter.
        assertEquals(1, listed);
        assertEquals(String.valueOf(listed), ((TextView) sector7.findViewById(R.id.tvCounter)).getText().toString());
        assertNotNull(findByText(reports.findViewById(R.id.elvIssues), "Pit on the haul road"));
    }

    @Test
    public void officersAreCountedByRoleZoneAndDesignation() {
        OverviewActivity overview = overview();
        overview.onClickTotalUser(null);
        OfficerRoleListActivity roles = openNext(overview, OfficerRoleListActivity.class);
        waitForTasks();
        android.widget.ListView roleList = (android.widget.ListView) roles.findViewById(R.id.lvRoles);
        // A ListView is a ViewGroup, so row() searches the role list's visible children.
        row(roleList, "User Role: 4 (Field Officer)").performClick();
        OfficerZoneListActivity zones = openNext(roles, OfficerZoneListActivity.class);
        waitForTasks();
        android.widget.ExpandableListView zoneList = (android.widget.ExpandableListView) zones.findViewById(R.id.lvZones);
        // The first ward of the first zone is built straight from the adapter with no view to
        // reuse, so it can be searched and clicked without being on screen.
        View ward = zoneList.getExpandableListAdapter().getChildView(0, 0, true, null, zoneList);
        assertNotNull(findByText(ward, "Sector 7"));
        ward.findViewById(R.id.llHeader).performClick();
        OfficerDesignationListActivity designations = openNext(zones, OfficerDesignationListActivity.class);
        waitForTasks();
        android.widget.ListView list = (android.widget.ListView) designations.findViewById(R.id.lvRoles);
        View fieldOfficers = row(list, "Field Officer");
        assertEquals("1", ((TextView) fieldOfficers.findViewById(R.id.tvCounter)).getText().toString());
    }

    @Test
    public void inactiveOfficersFollowTheReportType() {
        OverviewActivity overview = overview();
        // The officer reported today but marked no attendance: inactive for GPS attendance only.
        for (int type : new int[] { R.id.rbfieldReport, R.id.rbGpsAttendance }) {
            // Each pass reopens the inactive filter from the overview, checks one report type and
            // submits it.
            overview.onClickTotalInActiveUSer(null);
            InactiveOfficerHome home = openNext(overview, InactiveOfficerHome.class);
            ((android.widget.RadioButton) home.findViewById(type)).setChecked(true);
            click(home, "Submit");
            OfficerRoleListActivity roles = openNext(home, OfficerRoleListActivity.class);
            waitForTasks();
            View fieldOfficers = row((android.widget.ListView) roles.findViewById(R.id.lvRoles), "User Role: 4 (Field Officer)");
            // The officer has a field report today and no attendance, so field report gives 0
            // inactive and GPS attendance gives 1.
            assertEquals(type == R.id.rbfieldReport ? "0" : "1",
                    ((TextView) fieldOfficers.findViewById(R.id.tvCounter)).getText().toString());
        }
    }

    @Test
    public void theStoredOverviewShowsOffline() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llFieldReports).performClick();
        FieldReportMenuActivity menu = openNext(home, FieldReportMenuActivity.class);
        menu.findViewById(R.id.llStaffOveriew).performClick();
        openNext(menu, OverviewActivity.class);
        waitForTasks();
        // The connection drops as it opens again: it shows the counts stored by the first opening.
        menu.findViewById(R.id.llStaffOveriew).performClick();
        // The network is dropped after the click but before openNext creates the second overview,
        // so that opening runs offline.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) UMApp.getApp().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        OverviewActivity overview = openNext(menu, OverviewActivity.class);
        assertEquals(View.VISIBLE, overview.findViewById(R.id.llMain).getVisibility());
        // The count of "1" is setUp's single report, as stored by the first opening.
        assertEquals("1", ((TextView) overview.findViewById(R.id.textTodayTicketsCount)).getText().toString());
    }

    /** The row of a container that shows the given text. */
    private static View row(android.view.ViewGroup container, String text) {
        // Only direct children are checked, each one together with its subtree, and the first
        // match is returned. If no child matches, an AssertionError names the missing text.
        for (int i = 0; i < container.getChildCount(); i++)
            if (findByText(container.getChildAt(i), text) != null)
                return container.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Collects, depth first, the text of every TextView in a view tree, each wrapped in brackets;
     * a group holding TextViews "A" and "B" gives "[A][B]".
     */
    static String dump(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView)
            b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                b.append(dump(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void theRoleListLeftWhileLoadingLeavesNoDialogBehind() {
        server.getStore().expireSessions();
        int shown;
        // The server holds the request while the test holds its store; the officer leaves meanwhile.
        synchronized (server.getStore()) {
            // Everything from here until the block ends runs while the store's lock is held, so
            // the activity is set up, finished and destroyed while its request is still pending.
            org.robolectric.android.controller.ActivityController<OfficerRoleListActivity> roles =
                    org.robolectric.Robolectric.buildActivity(OfficerRoleListActivity.class).setup();
            // The count of shown dialogs is taken right after setup, so it already includes the
            // loading dialog.
            shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
            roles.get().finish();
            roles.pause().stop().destroy();
            // Its progress dialog goes with it (so does it on a rotation).
            String loading = roles.get().getString(R.string.progress_dialog_message_officer_role);
            // Every dialog shown so far must either be dismissed or not be the one showing the
            // role-loading message.
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                assertTrue(!dialog.isShowing() || findByText(dialog.getWindow().getDecorView(), loading) == null);
        }
        waitForTasks();
        // Once the lock is released and the tasks complete, no further dialog may appear for the
        // destroyed screen.
        assertEquals(shown, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
    }
}
