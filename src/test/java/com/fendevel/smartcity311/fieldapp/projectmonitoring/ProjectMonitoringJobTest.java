/*
 * Robolectric tests of the project monitoring screens against a per-test stub server, with
 * location turned on and Picasso's provider set up. The main test follows one new project through
 * creation in Sector 7, a progress report with a photo and a place, the mailed monitoring sheet,
 * added financial progress, comments, its report page and deletion. It checks the server's rows
 * after each step. The other two tests save an edit of the seeded project RW-101 after its
 * completion date is removed, and check when the zone picker's Done accepts a choice.
 * sector7Projects is the shared path from the statistics screen down to Sector 7's project list.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.AddCommentActivity;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.ProjectTrackingMenuActivity;
import com.fendevel.smartcity311.fieldapp.adapter.SingleZoneAdapter;
import com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs;
import com.fendevel.smartcity311.dialogs.PromptDialog;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListViewNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static com.fendevel.smartcity311.fieldapp.approvedlease.LeaseJobs.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Project monitoring, from the home screen's project row: a project created in a ward, its
 * progress tracked with a photo and the place, and the report opened from my reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectMonitoringJobTest {

    /**
     * A new stub server for each test, stopped in tearDown, so rows written by one test are not
     * seen by the next.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
        locationOn();
        // The project screens need Picasso's provider set up before any of them opens.
        SquadJobs.picasso();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /** From the project counts that the menu has opened: Zone 1, then Sector 7, to its projects. */
    private ProjectListActivity sector7Projects(ProjectTrackingMenuActivity menu) {
        // The caller must first tap a menu entry that starts the statistics screen, such as
        // add/edit project or a new report.
        ProjectStatisticsActivity stats = openNext(menu, ProjectStatisticsActivity.class);
        waitForTasks();
        // tapRow lays the list out first, because the rows that hold "Zone 1" exist only after
        // layout.
        SquadJobs.tapRow((ListView) stats.findViewById(R.id.lvProject), "Zone 1");
        WardWiseProjectsActivity wards = openNext(stats, WardWiseProjectsActivity.class);
        SquadJobs.tapRow((ListView) wards.findViewById(R.id.lvProject), "Sector 7");
        ProjectListActivity projects = openNext(wards, ProjectListActivity.class);
        waitForTasks();
        return projects;
    }

    @Test
    public void aProjectIsCreatedTrackedAndItsReportOpened() throws Exception {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llProjectTracking).performClick();
        ProjectTrackingMenuActivity menu = openNext(home, ProjectTrackingMenuActivity.class);

        // A new project in Sector 7.
        menu.onAddEditProjectClick(null);
        ProjectStatisticsActivity stats = openNext(menu, ProjectStatisticsActivity.class);
        waitForTasks();
        stats.onAddProjectClick(null);
        CreateNewProjectActivity create = openNext(stats, CreateNewProjectActivity.class);
        // Not yet a project: no Send Mail, no Delete.
        assertEquals(View.GONE, create.findViewById(R.id.btnSendMail).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.flDelete).getVisibility());
        type(create, R.id.editProjectCode, "PRJ-77");
        type(create, R.id.editNamwOfWork, "Road resurfacing, Sector 7");
        create.findViewById(R.id.textExpectedDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2017, 2, 31);
        pickDate();
        assertEquals("31-03-2017", ((TextView) create.findViewById(R.id.textExpectedDate)).getText().toString());
        click(create, "Select Zone");
        Intent zoneIntent = nextStarted(create, SingleZoneSelectionActivity.class);
        SingleZoneSelectionActivity zones = open(zoneIntent, SingleZoneSelectionActivity.class);
        ExpandableListView zoneList = (ExpandableListView) zones.findViewById(R.id.lvZones);
        // Tapping "Zone 1" opens that zone's group so that the "Sector 7" ward row appears and can
        // be tapped.
        SquadJobs.tapRow(zoneList, "Zone 1");
        SquadJobs.tapRow(zoneList, "Sector 7");
        click(zones, "Done");
        returnResult(create, zoneIntent, zones);
        create.findViewById(R.id.textSubmit).performClick();
        waitForTasks();
        JsonObject project = row(server, "projects", "code", "PRJ-77");
        // The project saved with Sector 7 chosen must carry ward_id "w11".
        assertEquals("w11", project.get("ward_id").getAsString());

        // Its progress, from the zone and ward counts down to the project, with a photo and a fix.
        fix(23.2205, 72.64);
        menu.onClickNewReport(null);
        ProjectListActivity projects = sector7Projects(menu);
        touchItem((ListView) projects.findViewById(R.id.lvProject), "PRJ-77");
        Intent cam = nextStarted(projects, CamActivity.class);
        // The camera screen is answered with ProjectListActivity.RC_GET_IMAGE as its result code
        // and a photo path, after which the progress screen opens.
        shadowOf(projects).receiveResult(cam, ProjectListActivity.RC_GET_IMAGE, new Intent().putExtra("extra.path", photo().getPath()));
        AddProgressTrackingActivity progress = openNext(projects, AddProgressTrackingActivity.class);
        // A second fix is set once the progress screen is open, and the stored latitude must equal
        // this one, 23.2206, within 1e-6.
        fix(23.2206, 72.6401);
        waitForTasks();
        type(progress, R.id.editPhysicalProgress, "40");
        type(progress, R.id.editDayProgress, "5");
        type(progress, R.id.editFinancialProgress, "0");
        type(progress, R.id.editOfficerVisited, "Ravi Patel");
        type(progress, R.id.editOtherRemarks, "Base layer laid");
        click(progress, "Submit");
        waitForTasks();
        JsonObject report = row(server, "projecttrackings", "project_id", project.get("_id").getAsString());
        assertEquals(40, report.get("physical_progress").getAsInt());
        // The photo has been uploaded when its URL in the stored report contains "/files/".
        assertTrue(report.get("photo1_url").toString().contains("/files/"));
        assertEquals("Sector 7, Gandhinagar, Gujarat 382007, India", report.get("address").getAsString());
        assertEquals(23.2206, report.get("latitude").getAsDouble(), 1e-6);

        // The menu's rows: staff reports open the report list; the monitoring sheet of all projects goes by mail.
        menu.findViewById(R.id.llViewStaffReports).performClick();
        openNext(menu, ViewProjectTrackingReportsActivity.class);
        menu.findViewById(R.id.llEmailProject).performClick();
        RCFSendMailActivity mail = openNext(menu, RCFSendMailActivity.class);
        type(mail, R.id.editEmail, "projects@example.com");
        click(mail, "Send Report");
        waitForTasks();
        Map<String, String> sheet = server.getOutbox().get(server.getOutbox().size() - 1);
        assertEquals("projects@example.com", sheet.get("to"));
        // The mailed sheet must list the seeded project RW-101 as well as the new project with its
        // physical progress of 40%.
        assertTrue(sheet.get("body").contains("RW-101 Resurfacing Sector 7") && sheet.get("body").contains("PRJ-77 Road resurfacing, Sector 7: physical 40%"));

        // My reports open it; its financial progress is added there.
        menu.onMyReportsClick(null);
        ViewProjectTrackingReportsActivity list = openNext(menu, ViewProjectTrackingReportsActivity.class);
        waitForTasks();
        // The report row is found by the "40%" text it shows.
        SquadJobs.tapRow(((PullToRefreshExpandableListViewNew) list.findViewById(R.id.elvIssues)).getExpandableListview(), "40%");
        ProjectTrackingDetailActivity detail = openNext(list, ProjectTrackingDetailActivity.class);
        waitForTasks();
        detail.findViewById(R.id.btnAddFinancialProgress).performClick();
        ((PromptDialog) ShadowDialog.getLatestDialog()).edInput.setText("15");
        click(ShadowDialog.getLatestDialog(), "Add");
        waitForTasks();
        assertEquals(15, row(server, "projecttrackings", "project_id", project.get("_id").getAsString()).get("financial_progress").getAsInt());

        // Comments: backing out with none written leaves the report as it is; one written shows below it.
        click(detail, "Comments");
        Intent commenting = nextStarted(detail, AddCommentActivity.class);
        AddCommentActivity comments = open(commenting, AddCommentActivity.class);
        // Backing out first with no comment written checks that the detail screen takes that empty
        // result and stays usable for the next attempt.
        comments.btnBackClick(null);
        returnResult(detail, commenting, comments);
        click(detail, "Comments");
        commenting = nextStarted(detail, AddCommentActivity.class);
        comments = open(commenting, AddCommentActivity.class);
        waitForTasks();
        type(comments, R.id.edComment, "Drainage pending");
        comments.sendClick(null);
        waitForTasks();
        comments.btnBackClick(null);
        returnResult(detail, commenting, comments);
        // The comment sent on the second visit must show in the detail's llComments once the
        // comment screen has returned.
        assertTrue(findByText(detail.findViewById(R.id.llComments), "Drainage pending") != null);

        // With its financial progress added, the report leaves the "add financial progress" list.
        menu.onAddFinancialProgressClick(null);
        list = openNext(menu, ViewProjectTrackingReportsActivity.class);
        waitForTasks();
        ExpandableListView pending = ((PullToRefreshExpandableListViewNew) list.findViewById(R.id.elvIssues)).getExpandableListview();
        // The list is laid out before it is searched, because rows exist only after layout. A null
        // result means the report is no longer listed.
        SquadJobs.layOut(pending);
        assertNull(findByText(pending, "40%"));

        // The project's own form opens its report page (Send Mail) and deletes it.
        menu.onAddEditProjectClick(null);
        projects = sector7Projects(menu);
        touchItem((ListView) projects.findViewById(R.id.lvProject), "PRJ-77");
        CreateNewProjectActivity edit = openNext(projects, CreateNewProjectActivity.class);
        click(edit, "Send Mail");
        ViewReportPDFActivity page = openNext(edit, ViewReportPDFActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // Fetches the URL the web view loaded and reads its whole body, using the "\\A" delimiter,
        // to check that the page names PRJ-77.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("PRJ-77"));
        click(edit, "Delete");
        waitForTasks();
        // After Delete the project's row is gone from the server's store.
        assertNull(server.getStore().find("projects", project.get("_id").getAsString()));
    }

    @Test
    public void aProjectWithoutACompletionDateIsSavedFromItsForm() {
        // Removes pr1's expected_completion_date before sign-in. The RW-101 project edited below
        // is then saved as pr1 with no completion date.
        server.getStore().find("projects", "pr1").remove("expected_completion_date");
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llProjectTracking).performClick();
        ProjectTrackingMenuActivity menu = openNext(home, ProjectTrackingMenuActivity.class);
        menu.onAddEditProjectClick(null);
        ProjectListActivity projects = sector7Projects(menu);
        touchItem((ListView) projects.findViewById(R.id.lvProject), "RW-101");
        CreateNewProjectActivity edit = openNext(projects, CreateNewProjectActivity.class);
        type(edit, R.id.editNamwOfWork, "Resurfacing Sector 7, phase 2");
        edit.findViewById(R.id.textSubmit).performClick();
        waitForTasks();
        assertEquals("Resurfacing Sector 7, phase 2", server.getStore().find("projects", "pr1").get("name").getAsString());
    }

    @Test
    public void doneAfterOnlyOpeningAZoneAsksForAZoneOrWard() {
        open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        // Opens the zone picker on its own after sign-in, without going through the project form.
        SingleZoneSelectionActivity zones = open(new Intent(UMApp.getApp(), SingleZoneSelectionActivity.class), SingleZoneSelectionActivity.class);
        ExpandableListView zoneList = (ExpandableListView) zones.findViewById(R.id.lvZones);
        SquadJobs.tapRow(zoneList, "Zone 1");
        click(zones, "Done");
        // Done with only a zone opened does not close the picker, so the screen is not finishing.
        assertFalse(zones.isFinishing());
        // A ward picked: the summary names its zone, the first one.
        SquadJobs.tapRow(zoneList, "Sector 7");
        // Once Sector 7 is picked, the adapter's summary gives "Zone 1", the zone that holds the
        // ward.
        assertEquals("Zone 1", ((SingleZoneAdapter) zoneList.getExpandableListAdapter()).getString());
    }
}
