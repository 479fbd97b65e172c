/*
 * Robolectric tests that drive the lease inspection screens against a stub server, then read the
 * server's stored rows to check what the app sent. Each test gets a fresh server, location turned
 * on, and one seeded lease numbered L-1001. openMenu signs in and walks from the home screen to
 * the lease inspection menu. newInspection continues from that menu through the GPS screen and the
 * lease picker to a create screen with that lease chosen, and several tests start from it.
 * pitsWithPhotos opens the pits form on its own and feeds it camera results without going through
 * the menu.
 */
package com.fendevel.smartcity311.fieldapp.leaseinspection;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.LeaseInspectionMenuActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseJobs;
import com.fendevel.smartcity311.fieldapp.approvedlease.ViewLeaseActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.CreateFSOrderOfficerActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: lease inspection, from the field app home: a new inspection of a lease is submitted, then
 * found in the officer's reports and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaseInspectionJobTest {

    /**
     * Replaced in every setUp and stopped in tearDown, so no rows or sent mail carry over from one
     * test to the next.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
        locationOn();
        // The picker lists this lease by its number, which is why newInspection and the draft test
        // look for the row text "Lease #: L-1001".
        LeaseJobs.row(server, "leases", "number", "L-1001").addProperty("created_at", Store.now());
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started, so the next test starts from the seeded data alone.
        stopServer(server);
    }

    /**
     * Signs in afresh on every call, so a test can call it a second time to get a new menu after
     * finishing a submission.
     */
    static LeaseInspectionMenuActivity openMenu() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        // Waits for the home screen's background loading to finish before its row is tapped.
        waitForTasks();
        home.findViewById(R.id.llLeaseInspection).performClick();
        // openNext opens whichever activity the tap started and checks that it is the lease
        // inspection menu.
        return openNext(home, LeaseInspectionMenuActivity.class);
    }

    /** A new inspection (from the menu through the GPS screen) of the lease, picked in the lease list. */
    static CreateLeaseInspectionActivity newInspection(LeaseInspectionMenuActivity menu, String number) {
        // A null view is enough here, because the handler is called directly rather than through a
        // real click.
        menu.onClickNewReport(null);
        Intent gpsIntent = nextStarted(menu, AcquiringGPSLocationActivity.class);
        AcquiringGPSLocationActivity gps = open(gpsIntent, AcquiringGPSLocationActivity.class);
        // The fix must be set while the GPS screen is open and before Next, so that the screen
        // hands on this place; the submitted report later shows latitude 23.1702.
        fix(23.1702, 72.5801);
        gps.btnNextClick(null);
        // Hands the GPS screen's result back to the menu, and the menu reacts by starting the
        // create screen that openNext picks up.
        returnResult(menu, gpsIntent, gps);
        CreateLeaseInspectionActivity create = openNext(menu, CreateLeaseInspectionActivity.class);

        create.onLeaseSelectClick(null);
        Intent pick = nextStarted(create, ViewLeaseActivity.class);
        ViewLeaseActivity leases = open(pick, ViewLeaseActivity.class);
        // Lets the lease list load from the server before its rows are searched for the lease
        // number.
        waitForTasks();
        PullToRefreshListView listTab = (PullToRefreshListView) leases.findViewById(R.id.lvLease);
        LeaseJobs.clickRow(listTab.getListview(), "Lease #: " + number);
        ((View) listTab.getParent()).findViewById(R.id.btnDone).performClick();
        // The lease has no pillars yet: the screen says so, and the lease is picked all the same.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The create screen receives the picked lease only through this returned result.
        returnResult(create, pick, leases);
        // Waits for whatever the create screen loads after the lease is picked, so callers get a
        // settled screen.
        waitForTasks();
        return create;
    }

    @Test
    public void aNewInspectionStartsOnADeviceWithoutTheMockLocationSetting() {
        // Stores null for the mock location setting, so the GPS screen must still start when the
        // device has no value for it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, null);
        LeaseInspectionMenuActivity menu = openMenu();
        menu.onClickNewReport(null);
        // The test needs no assertion of its own: nextStarted fails if the GPS screen was not the
        // next activity started.
        nextStarted(menu, AcquiringGPSLocationActivity.class);
    }

    @Test
    public void anInspectionIsSubmittedAndFoundInMyReports() throws Exception {
        LeaseInspectionMenuActivity menu = openMenu();
        CreateLeaseInspectionActivity create = newInspection(menu, "L-1001");

        create.findViewById(R.id.llBoardItem).performClick();
        // The started camera screen is answered directly with RESULT_OK and a photo path under
        // "extra.path". That photo is uploaded, so the report's board image URL later contains
        // "/files/".
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra.path", photo().getPath()));
        create.onReportFromClicked(null);
        Intent formIntent = nextStarted(create, InspectionOtherDetailForm.class);
        InspectionOtherDetailForm form = open(formIntent, InspectionOtherDetailForm.class);
        // A fresh inspection opens the other-details form with no ID-made text shown.
        assertNull(LeaseJobs.idMadeText(form.getWindow().getDecorView()));
        form.findViewById(R.id.imgreturns_submitted_regularlyYes).performClick();
        form.onSubmitClick(null);
        returnResult(create, formIntent, form);
        click(create, "Submit");
        waitForTasks();
        // The stored report is looked up by lease_id "ls1" once Submit has finished.
        JsonObject report = LeaseJobs.row(server, "leasereports", "lease_id", "ls1");
        assertTrue(report.getAsJsonObject("photo_board_image_url").get("original").getAsString().contains("/files/"));
        assertEquals("", report.get("lastreturnsubmitted").getAsString());
        // The returns answer and the (unset) last return date each land under their own name.
        assertTrue(report.get("is_lessee_returns_submitted").getAsBoolean());
        assertEquals("", report.get("last_return_date").getAsString());
        // The server stores latitude as a string, so it is parsed and compared within 1e-4 of the
        // 23.1702 fix set in newInspection.
        assertEquals(23.1702, Double.parseDouble(report.get("latitude").getAsString()), 1e-4);

        // Reaches My Reports from a second, freshly signed-in menu rather than from the one that
        // submitted the report.
        LeaseInspectionMenuActivity again = openMenu();
        again.onMyReportsClick(null);
        ViewLeaseReportsActivity reports = openNext(again, ViewLeaseReportsActivity.class);
        waitForTasks();
        // The row to tap is matched by the report_number the server assigned, so the test does not
        // depend on how numbers are generated.
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) reports.findViewById(R.id.elvIssues)).getExpandableListview(),
                "Report Number : " + report.get("report_number").getAsString());
        ViewLeaseReportPDFActivity page = openNext(reports, ViewLeaseReportPDFActivity.class);
        waitForTasks();
        // The report page must load a web view URL ending in pages/leasereport/ followed by the
        // report's _id.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
                .endsWith("pages/leasereport/" + report.get("_id").getAsString()));
        page.onBookmarkClicked(null);
        waitForTasks();
        // After bookmarking, the report row's __bookmarks must contain "u2".
        assertTrue(LeaseJobs.row(server, "leasereports", "lease_id", "ls1").get("__bookmarks").toString().contains("u2"));
        page.onClickSendMail(null);
        RCFSendMailActivity mail = openNext(page, RCFSendMailActivity.class);
        type(mail, R.id.editEmail, "district@example.com");
        mail.onClickSendReport(null);
        waitForTasks();
        // The newest outbox entry is the mail just sent, and its "to" field must be the address
        // that was typed.
        assertEquals("district@example.com", server.getOutbox().get(server.getOutbox().size() - 1).get("to"));

        page.onCommentClicked(null);
        LeaseReportCommentActivity comments = openNext(page, LeaseReportCommentActivity.class);
        waitForTasks();
        comments.onAddPhotoClick(null);
        // The comment's photo is supplied the same way as the board photo, through a faked camera
        // result with "extra.path".
        shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra.path", photo().getPath()));
        type(comments, R.id.edComment, "Pit depth beyond the plan");
        comments.onCommentSend(null);
        waitForTasks();
        // The new comment is found by __parent set to the report's _id. Its JSON must hold both
        // the typed text and an uploaded "/files/" path.
        JsonObject comment = LeaseJobs.row(server, "comments", "__parent", report.get("_id").getAsString());
        assertTrue(comment.toString(), comment.toString().contains("Pit depth beyond the plan"));
        assertTrue(comment.toString(), comment.toString().contains("/files/"));
    }

    @Test
    public void aDraftGetsItsLeaseInTheDraftsAndIsSynced() throws Exception {
        LeaseInspectionMenuActivity menu = openMenu();
        menu.onClickNewReport(null);
        Intent gpsIntent = nextStarted(menu, AcquiringGPSLocationActivity.class);
        AcquiringGPSLocationActivity gps = open(gpsIntent, AcquiringGPSLocationActivity.class);
        // This test builds the draft by hand instead of calling newInspection, so that no lease is
        // picked before it is saved.
        fix(23.1703, 72.5802);
        gps.btnNextClick(null);
        returnResult(menu, gpsIntent, gps);
        CreateLeaseInspectionActivity create = openNext(menu, CreateLeaseInspectionActivity.class);
        // A second fix is set on the create screen before Draft, and the synced report carries
        // 23.1703.
        fix(23.1703, 72.5802);
        click(create, "Draft");
        // Closes the dialog shown after Draft through its OK button; the draft list is opened from
        // the menu only after that.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        menu.onClickMyReportsDraft(null);
        ViewLeaseDraftInspections drafts = openNext(menu, ViewLeaseDraftInspections.class);
        ListView list = (ListView) drafts.findViewById(R.id.lvForm);
        // A draft saved without a lease shows "Click to Select Lease" in its row, and tapping that
        // text starts the same lease picker used for new inspections.
        LeaseJobs.clickInRow(list, "Click to Select Lease");
        Intent pick = nextStarted(drafts, ViewLeaseActivity.class);
        ViewLeaseActivity leases = open(pick, ViewLeaseActivity.class);
        waitForTasks();
        PullToRefreshListView listTab = (PullToRefreshListView) leases.findViewById(R.id.lvLease);
        LeaseJobs.clickRow(listTab.getListview(), "Lease #: L-1001");
        ((View) listTab.getParent()).findViewById(R.id.btnDone).performClick();
        returnResult(drafts, pick, leases);
        // Once the pick comes back, the draft row must read "Lease#: L-1001", written without the
        // space used in the picker's "Lease #:".
        assertTrue(LeaseJobs.rowShows(list, "Lease#: L-1001"));

        drafts.onSyncReports(null);
        // Sync first asks for confirmation, and btnRight is the button that goes ahead with it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitForTasks();
        JsonObject report = LeaseJobs.row(server, "leasereports", "lease_id", "ls1");
        assertEquals(23.1703, Double.parseDouble(report.get("latitude").getAsString()), 1e-4);
        // After a successful sync no LeaseInspection rows remain in the local database, so drafts
        // that were sent are removed from the device.
        assertEquals(0, UMApp.getApp().getDbHelper().getAll(LeaseInspection.class).size());
    }

    @Test
    public void removingTheBookmarkOfABookmarkedReportIsReportedBack() throws Exception {
        LeaseInspectionMenuActivity menu = openMenu();
        LeaseInspection inspection = new LeaseInspection();
        inspection.setLease_id("L-1001");
        inspection.setLatitude("23.17");
        inspection.setLongitude("72.58");
        // The report is posted straight through WebService instead of the screens, and the call
        // must succeed before the test goes on.
        assertTrue(new WebService().addLeaseInspection(inspection, null).isSuccess());
        JsonObject report = LeaseJobs.row(server, "leasereports", "lease_id", "ls1");
        // Bookmarks the report on the server first, so the report page opens already bookmarked
        // and the tap below removes the bookmark.
        new WebService().bookmarkReport(report.get("_id").getAsString(), "leasereport", true);

        menu.onMyReportsClick(null);
        ViewLeaseReportsActivity reports = openNext(menu, ViewLeaseReportsActivity.class);
        waitForTasks();
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) reports.findViewById(R.id.elvIssues)).getExpandableListview(),
                "Report Number : " + report.get("report_number").getAsString());
        ViewLeaseReportPDFActivity page = openNext(reports, ViewLeaseReportPDFActivity.class);
        waitForTasks();
        page.onBookmarkClicked(null);
        // Removing a bookmark asks for confirmation, and btnRight confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitForTasks();
        assertFalse(LeaseJobs.row(server, "leasereports", "lease_id", "ls1").get("__bookmarks").toString().contains("u2"));
        page.btnBackClick(null);
        // Back must finish with result code 88. The extra must be false, and because its default
        // is true, a missing extra also fails the check.
        assertEquals(88, shadowOf(page).getResultCode());
        assertFalse(shadowOf(page).getResultIntent().getBooleanExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK, true));
    }

    @Test
    public void anExpiredSessionOnSubmitSignsTheOfficerOut() throws Exception {
        LeaseInspectionMenuActivity menu = openMenu();
        CreateLeaseInspectionActivity create = newInspection(menu, "L-1001");
        // Makes the server reject the officer's session, so the Submit that follows meets an
        // expired login.
        server.getStore().expireSessions();
        click(create, "Submit");
        waitForTasks();
        // The OK button of the error dialog leads to StartActivity. The officer is then signed
        // out, and nothing was stored in leasereports.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        nextStarted(create, StartActivity.class);
        assertFalse(UMApp.getApp().getPrefs().isLogged());
        assertTrue(server.getStore().rows("leasereports").isEmpty());
    }

    @Test
    public void aDraftLeftWithoutOfficersSyncsNoBlankOfficer() throws Exception {
        LeaseInspectionMenuActivity menu = openMenu();
        CreateLeaseInspectionActivity create = newInspection(menu, "L-1001");
        create.onAddOfficerClick(null);
        Intent officersIntent = nextStarted(create, CreateFSOrderOfficerActivity.class);
        CreateFSOrderOfficerActivity officers = open(officersIntent, CreateFSOrderOfficerActivity.class);
        // Leaves the officer picker with back, so the create screen gets its result without any
        // officer chosen.
        officers.onBackPressed();
        returnResult(create, officersIntent, officers);
        fix(23.1703, 72.5802);
        click(create, "Draft");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        menu.onClickMyReportsDraft(null);
        ViewLeaseDraftInspections drafts = openNext(menu, ViewLeaseDraftInspections.class);
        drafts.onSyncReports(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitForTasks();
        JsonObject report = LeaseJobs.row(server, "leasereports", "lease_id", "ls1");
        // The synced report's userIds must be the empty JSON array "[]", not an array holding a
        // blank entry.
        assertEquals("[]", report.get("userIds").toString());
    }

    /** The pits form of a lease, with a photo taken at each latitude given (the newest shows first). */
    private static LeaseInspectionPitsFormActivity pitsWithPhotos(double... latitudes) {
        // An empty InnerLease under "lease" is enough to open the pits form without the menu.
        LeaseInspectionPitsFormActivity pits = open(new Intent(RuntimeEnvironment.getApplication(),
                LeaseInspectionPitsFormActivity.class).putExtra("lease", new InnerLease()), LeaseInspectionPitsFormActivity.class);
        waitForTasks();
        for (double latitude : latitudes) {
            pits.findViewById(R.id.llMinePhotoItem).performClick();
            shadowOf(pits).receiveResult(shadowOf(pits).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("extra.path", photo().getPath()).putExtra("location", fix(latitude, 72.58)));
        }
        return pits;
    }

    @Test
    public void thePitsFormGoesOnToTheOtherDetailsWithItsPhotos() {
        LeaseInspectionPitsFormActivity pits = pitsWithPhotos(23.1701, 23.1702, 23.1703);
        pits.onSubmitClick(null);
        Intent next = nextStarted(pits, InspectionOtherDetailForm.class);
        // Three photos taken give a list of size 3 under "minephoto" in the intent for the next
        // form.
        assertEquals(3, ((java.util.List<?>) next.getSerializableExtra("minephoto")).size());
    }

    @Test
    public void aPitPhotoTakesTheLocationPickedForIt() {
        LeaseInspectionPitsFormActivity pits = pitsWithPhotos(23.1701, 23.1702, 23.1703);
        // With photos at 23.1701, 23.1702 and 23.1703, child 1 of the container is the newest one,
        // 23.1703. The same photo is at index 2 of the list sent on, so the views show newest
        // first while the list keeps the order in which photos were taken.
        View newest = ((android.view.ViewGroup) pits.findViewById(R.id.llMinePhotoContainer)).getChildAt(1);
        newest.findViewById(R.id.llLatLngContainer).performClick();
        // The GPS screen's result under "extra.location" replaces that photo's place, so its label
        // reads "Lat.:23.1805".
        shadowOf(pits).receiveResult(nextStarted(pits, AcquiringGPSLocationActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("extra.location", fix(23.1805, 72.58)));
        assertEquals("Lat.:23.1805", ((android.widget.TextView) newest.findViewById(R.id.tvLatitude)).getText().toString());
        pits.onSubmitClick(null);
        java.util.List<?> photos = (java.util.List<?>) nextStarted(pits, InspectionOtherDetailForm.class).getSerializableExtra("minephoto");
        // The changed latitude travels on as the string "23.1805" on the list entry at index 2.
        assertEquals("23.1805", ((InnerImage) photos.get(2)).getLatitude());
    }

    @Test
    public void thePitsFormReopensWithThePhotosItGaveBack() {
        LeaseInspectionPitsFormActivity pits = pitsWithPhotos(23.1701, 23.1702, 23.1703);
        pits.onBackPressed();
        // Back gives the photos back in the result intent under "minephoto", and that intent's
        // extras are used to reopen the form.
        Intent back = shadowOf(pits).getResultIntent();
        java.util.List<?> given = (java.util.List<?>) back.getSerializableExtra("minephoto");
        LeaseInspectionPitsFormActivity again = open(new Intent(RuntimeEnvironment.getApplication(),
                LeaseInspectionPitsFormActivity.class).putExtras(back), LeaseInspectionPitsFormActivity.class);
        waitForTasks();
        again.onSubmitClick(null);
        java.util.List<?> photos = (java.util.List<?>) nextStarted(again, InspectionOtherDetailForm.class).getSerializableExtra("minephoto");
        assertEquals(3, photos.size());
        // The reopened form sends back the same file as before, and the photo still has its
        // original latitude, 23.1703.
        assertEquals(((InnerImage) given.get(2)).getOriginal(), ((InnerImage) photos.get(2)).getOriginal());
        assertEquals("23.1703", ((InnerImage) photos.get(2)).getLatitude());
    }

    @Test
    public void myReportsShowTheMapTappedBeforeTheMapIsReady() {
        LeaseInspectionMenuActivity menu = openMenu();
        menu.onMyReportsClick(null);
        // Resumed, with the map fragment's map not yet handed over (that comes on the main looper).
        ViewLeaseReportsActivity reports = org.robolectric.Robolectric.buildActivity(ViewLeaseReportsActivity.class,
                nextStarted(menu, ViewLeaseReportsActivity.class)).create().start().resume().get();
        // Taps the map button on a screen that has been resumed but has not yet received its map.
        reports.findViewById(R.id.btnMapList).performClick();
        waitForTasks();
        // Once the main looper has run, the heat map button must be visible, so the tap made
        // before the map arrived still took effect.
        assertEquals(View.VISIBLE, reports.findViewById(R.id.btnHeatMap).getVisibility());
    }
}
