/*
 * Drives the stockiest inspection screens under Robolectric against a stub server. Each test signs
 * in and reaches the stockiest menu through openMenu. setUp starts a new server, turns location
 * on, and stamps the lease numbered S-501 with the store's current time before any screen loads.
 * Tests then either submit through the create screen or seed reports straight through WebService,
 * and check the rows in the store or the rows the report list shows. Reports are looked up by
 * lease_id ls3, the id that the tests expect for S-501's reports.
 */
package com.fendevel.smartcity311.fieldapp.stockiest;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.model.Stokiest;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.StockiestMenuActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseJobs;
import com.fendevel.smartcity311.fieldapp.approvedlease.ViewLeaseActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs.layOut;
import static com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs.searched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: stockiest inspection, from the field app home: an inspection of a stockiest is submitted,
 * then found in the officer's reports and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StockiestInspectionJobTest {

    /**
     * Server for the current test only: it is made in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
        locationOn();
        // The S-501 lease row gets a created_at of the store's current time before the stockiest
        // list is loaded.
        LeaseJobs.row(server, "leases", "number", "S-501").addProperty("created_at", Store.now());
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /**
     * Signs in with the officer account and waits for the home screen's tasks before tapping the
     * stockiest tile, then returns the menu opened from home.
     */
    static StockiestMenuActivity openMenu() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llStockiestInspections).performClick();
        return openNext(home, StockiestMenuActivity.class);
    }

    @Test
    public void anInspectionIsSubmittedListedAndOpened() throws Exception {
        StockiestMenuActivity menu = openMenu();
        menu.findViewById(R.id.llCreateFieldReports).performClick();
        CreateNewStokiestInspection create = openNext(menu, CreateNewStokiestInspection.class);
        // The fix is set before the form is submitted. Its latitude, 23.1905, is checked on the
        // stored report.
        fix(23.1905, 72.6304);

        // The stockiest picker is started for a result and opened from its intent. The S-501 row
        // is tapped, Done (found beside the list tab) is pressed and the confirmation's OK is
        // given, and then its result is returned to the create screen.
        create.onStockiestSelectClick(null);
        Intent pick = nextStarted(create, ViewLeaseActivity.class);
        ViewLeaseActivity stockiests = open(pick, ViewLeaseActivity.class);
        waitForTasks();
        PullToRefreshListView listTab = (PullToRefreshListView) stockiests.findViewById(R.id.lvLease);
        LeaseJobs.clickRow(listTab.getListview(), "Stockiest #: S-501");
        ((View) listTab.getParent()).findViewById(R.id.btnDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        returnResult(create, pick, stockiests);

        create.findViewById(R.id.llBoardItem).performClick();
        // The photo step is answered directly with a result holding the photo path under
        // extra.path.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra.path", photo().getPath()));
        click(create, "Submit");
        waitForTasks();
        JsonObject report = LeaseJobs.row(server, "stockiestreports", "lease_id", "ls3");
        // The latitude comes back stored as a string, so it is parsed before the comparison to
        // within 1e-4.
        assertEquals(23.1905, Double.parseDouble(report.get("latitude").getAsString()), 1e-4);

        menu.findViewById(R.id.llMyFieldReports).performClick();
        ViewStockiestInspections reports = openNext(menu, ViewStockiestInspections.class);
        waitForTasks();
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) reports.findViewById(R.id.elvIssues)).getExpandableListview(),
                "Report Number : " + report.get("report_number").getAsString());
        ViewStokiestReportPDFActivity page = openNext(reports, ViewStokiestReportPDFActivity.class);
        waitForTasks();
        // The report screen must load a URL ending in pages/stockiest/ followed by the report's
        // _id.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
                .endsWith("pages/stockiest/" + report.get("_id").getAsString()));
    }
    @Test
    public void aNewInspectionOpensOnADeviceWithoutAMockLocationValue() {
        StockiestMenuActivity menu = openMenu();
        // ALLOW_MOCK_LOCATION is cleared to null, so the setting is read with no value.
        Settings.Secure.putString(menu.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, null);
        menu.findViewById(R.id.llCreateFieldReports).performClick();
        // The create tile first starts LocationDialog. After its result is returned, the menu must
        // still go on to start the create screen.
        Intent check = nextStarted(menu, LocationDialog.class);
        returnResult(menu, check, open(check, LocationDialog.class));
        nextStarted(menu, CreateNewStokiestInspection.class);
    }

    @Test
    public void aNoticeOnAnInspectionReportGoesOutWithItsTitledPhoto() throws Exception {
        StockiestMenuActivity menu = openMenu();
        Stokiest inspection = new Stokiest();
        inspection.setLease_id("ls3");
        inspection.setLatitude("23.19");
        inspection.setLongitude("72.63");
        inspection.setImagePath(photo().getPath());
        // A report is seeded directly so that the notice has one to refer to.
        assertTrue(new WebService().addStockiestInspection(inspection, null).isSuccess());
        JsonObject report = LeaseJobs.row(server, "stockiestreports", "lease_id", "ls3");

        // The notice tile opens the same CreateNewStokiestInspection screen used for a new
        // inspection.
        menu.findViewById(R.id.llCreateFieldNoticeReports).performClick();
        CreateNewStokiestInspection notice = openNext(menu, CreateNewStokiestInspection.class);
        fix(23.1906, 72.6305);
        notice.onStockiestReportClick(null);
        Intent pick = nextStarted(notice, ViewStockiestInspections.class);
        ViewStockiestInspections reports = open(pick, ViewStockiestInspections.class);
        waitForTasks();
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) reports.findViewById(R.id.elvIssues)).getExpandableListview(),
                "Report Number : " + report.get("report_number").getAsString());
        reports.onDoneClick(null);
        returnResult(notice, pick, reports);

        // The other-item tap asks for a title in an alert dialog. After the title is accepted, the
        // looper is idled so that the screen it starts exists before its photo result is
        // delivered.
        notice.findViewById(R.id.llOtherItem).performClick();
        android.app.AlertDialog title = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(title).getView()).setText("Unlicensed heap");
        title.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(notice).receiveResult(shadowOf(notice).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra.path", photo().getPath()));
        click(notice, "Submit");
        waitForTasks();
        // The notice is found by noticestockiestreport_id equal to the seeded report's _id, and
        // its JSON must hold the typed title.
        JsonObject sent = LeaseJobs.row(server, "stockiestreports", "noticestockiestreport_id", report.get("_id").getAsString());
        assertTrue(sent.toString(), sent.toString().contains("Unlicensed heap"));
    }

    @Test
    public void theNextPageOfReportsIsAddedBelowTheFirst() throws Exception {
        // With a page size of 1 and two reports, the list needs two pages.
        server.getStore().settings().addProperty("per_page", 1);
        StockiestMenuActivity menu = openMenu();
        for (String latitude : new String[] { "23.19", "23.20" }) {
            Stokiest inspection = new Stokiest();
            inspection.setLease_id("ls3");
            inspection.setLatitude(latitude);
            inspection.setLongitude("72.63");
            inspection.setImagePath(photo().getPath());
            assertTrue(new WebService().addStockiestInspection(inspection, null).isSuccess());
        }

        menu.findViewById(R.id.llMyFieldReports).performClick();
        ViewStockiestInspections reports = openNext(menu, ViewStockiestInspections.class);
        waitForTasks();
        // Scrolling to the last report asks for the next page.
        ExpandableListView list = ((PullToRefreshExpandableListView) reports.findViewById(R.id.elvIssues)).getExpandableListview();
        // The list is laid out, the next-page load is waited on, and the list is laid out again so
        // both rows exist as views. clickChild must then find every report number in the store.
        layOut(list);
        waitForTasks();
        layOut(list);
        for (JsonObject report : server.getStore().rows("stockiestreports"))
            LeaseJobs.clickChild(list, "Report Number : " + report.get("report_number").getAsString());
    }

    @Test
    public void theSearchTextNarrowsTheListOfReports() throws Exception {
        StockiestMenuActivity menu = openMenu();
        for (String person : new String[] { "Harsh Vora", "Jignesh Modi" }) {
            Stokiest inspection = new Stokiest();
            inspection.setLease_id("ls3");
            inspection.setLatitude("23.19");
            inspection.setLongitude("72.63");
            inspection.setPerson_present_at_site(person);
            inspection.setImagePath(photo().getPath());
            assertTrue(new WebService().addStockiestInspection(inspection, null).isSuccess());
        }
        String kept = LeaseJobs.row(server, "stockiestreports", "person_present_at_site", "Jignesh Modi").get("report_number").getAsString();
        String other = LeaseJobs.row(server, "stockiestreports", "person_present_at_site", "Harsh Vora").get("report_number").getAsString();

        menu.findViewById(R.id.llMyFieldReports).performClick();
        ViewStockiestInspections reports = openNext(menu, ViewStockiestInspections.class);
        waitForTasks();
        // After searching for "Jignesh", the list must show Jignesh Modi's report and not Harsh
        // Vora's.
        ExpandableListView list = searched(reports, "Jignesh");
        assertNotNull(findByText(list, "Report Number : " + kept));
        assertNull(findByText(list, "Report Number : " + other));
    }
}
