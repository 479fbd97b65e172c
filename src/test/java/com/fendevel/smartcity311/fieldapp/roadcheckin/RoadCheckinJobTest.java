/*
 * Runs the road check-in screens under Robolectric against a stub server. It covers drafts saved
 * offline and submitted online, royalty pass verification, seizure reports sent at once, and the
 * list, search and detail screens with comments, mail and delete. setUp starts a new StubServer,
 * turns location on and calls SquadJobs.picasso before each test, and tearDown stops the server.
 * The helpers network, form, checkSent and openReport share the common steps. Some tests seed
 * their data through WebService, the local database or the server store instead of the screens.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.ViewMultiplePhotosActivity;
import com.fendevel.smartcity311.model.RoadInspection;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.SpotReport;
import com.fendevel.smartcity311.activity.AddCommentActivity;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Road check-in: vehicles checked from the home screen's road checking menu, with a royalty pass
 * (kept as a draft while offline, verified and uploaded from the drafts) and without one (sent at
 * once), then found in the list and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadCheckinJobTest {

    /**
     * Started in setUp and stopped in tearDown, except for one test that stops it early to leave a
     * request unanswered.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
        locationOn();
        SquadJobs.picasso();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /**
     * True sets a connected Wi-Fi network as the active one; false sets no active network, so the
     * app's connectivity checks see it as offline.
     */
    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on)
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        else
            shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** From the menu's "new report" through the fix and the royalty pass choice to the form. */
    private static NewRoadCheckingFormActivity form(RoadCheckinMenu menu, String choice) throws Exception {
        menu.findViewById(R.id.llCreateFieldReports).performClick();
        // A dialog may come up when the new report tile is tapped. If one is showing, it is closed
        // with OK. The null check covers the case where no dialog has been shown yet.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            click(ShadowDialog.getLatestDialog(), "OK");
        AcquiringGPSLocationActivity gps = openNext(menu, AcquiringGPSLocationActivity.class);
        // The fix must be in place before Next is pressed on the GPS screen.
        fix(23.2205, 72.64);
        gps.btnNextClick(null);
        RoyaltyPassSelectionActivity selection = openNext(gps, RoyaltyPassSelectionActivity.class);
        // The choice is a button label, either "With Royalty Pass" or "Without Royalty Pass".
        click(selection, choice);
        NewRoadCheckingFormActivity form = openNext(selection, NewRoadCheckingFormActivity.class);
        form.findViewById(R.id.llVehiclePhoto).performClick();
        Intent cam = nextStarted(form, CamActivity.class);
        // Returns the vehicle photo to the form as the camera's result, so the form comes back
        // with its photo already set.
        shadowOf(form).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("extra.path", photo().getPath()));
        return form;
    }

    @Test
    public void aNewCheckStartsOnADeviceWithoutAMockLocationValue() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llRoadInspection).performClick();
        RoadCheckinMenu menu = openNext(home, RoadCheckinMenu.class);
        // Clears the mock location setting. The new report tile then starts LocationDialog first,
        // and the GPS screen starts only once that dialog's result has been returned.
        Settings.Secure.putString(menu.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, null);
        menu.findViewById(R.id.llCreateFieldReports).performClick();
        Intent check = nextStarted(menu, LocationDialog.class);
        returnResult(menu, check, open(check, LocationDialog.class));
        nextStarted(menu, AcquiringGPSLocationActivity.class);
    }

    /** A check with its vehicle photo, sent by the officer; returns its report number. */
    private String checkSent() throws Exception {
        // Signs in without opening any screen, then sends a check with a front photo URL on the
        // stub server.
        login("officer@example.com", "officer123");
        RoadInspection check = new RoadInspection();
        check.setPhotopathFrontInspection("http://127.0.0.1:8311/files/front.jpg");
        assertTrue(new WebService().roadCheckinEntry(check, "2017-03-31").isSuccess());
        // Takes the first spotreports row, which is the only check this helper has sent.
        return server.getStore().rows("spotreports").get(0).get("report_number").getAsString();
    }

    /** Taps the report's row on the road check-in list or search screen; the report opens. */
    private static void openReport(Activity screen, String number) {
        // The list view is a PullToRefreshBase. Its refreshable view is the list that gets tapped,
        // matched on the row's report number label.
        SquadJobs.tapRow((AbsListView) ((PullToRefreshBase<?>) screen.findViewById(R.id.lvRoadcheckin)).getRefreshableView(),
                "Report Number : " + number);
        openNext(screen, RoadDetailActivity.class);
    }

    @Test
    public void theRoadCheckinListShowsTheReports() throws Exception {
        String number = checkSent();
        // Opened directly, without going through the menu.
        RoadCheckingListActivity list = open(new Intent(UMApp.getApp(), RoadCheckingListActivity.class), RoadCheckingListActivity.class);
        waitForTasks();
        openReport(list, number);
    }

    @Test
    public void aRoadCheckinSearchShowsTheReportsFound() throws Exception {
        String number = checkSent();
        // The search screen receives the report number to search for in its "searchterm" extra.
        RoadCheckingSearchActivity search = open(new Intent(UMApp.getApp(), RoadCheckingSearchActivity.class)
                .putExtra("searchterm", number), RoadCheckingSearchActivity.class);
        waitForTasks();
        openReport(search, number);
    }

    @Test
    public void aDraftTheServerDoesNotAnswerLeavesTheDraftsScreenUsable() throws Exception {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llRoadInspection).performClick();
        RoadCheckinMenu menu = openNext(home, RoadCheckinMenu.class);
        RoadInspection draft = new RoadInspection();
        // The draft is written straight into the local database under the signed-in officer's user
        // id.
        draft.setUserId(UMApp.getApp().getPrefs().getUserID());
        draft.setDate("01-Jan-2024 10:00 AM");
        draft.setLocation_latitude("23.2205");
        draft.setLocation_longitude("72.64");
        UMApp.getApp().getDbHelper().fillObject(RoadInspection.class, draft);
        menu.findViewById(R.id.llMyFieldReportsDraft).performClick();
        ViewDraftInspections draftList = openNext(menu, ViewDraftInspections.class);
        waitForTasks();
        // The server is stopped after the drafts screen has loaded, so the submission gets no
        // answer.
        server.stop();
        click(draftList, "Submit Selected");
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitForTasks();

        // The unanswered draft counts as failed, so the run ends and its progress dialog goes; the draft stays.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            assertTrue(!(dialog instanceof android.app.ProgressDialog) || !dialog.isShowing());
        // The one local draft is still there after the failed run.
        assertEquals(1, UMApp.getApp().getDbHelper().getAll(RoadInspection.class).size());
    }

    @Test
    public void vehiclesAreCheckedWithAndWithoutAPassThenListedAndOpened() throws Exception {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llRoadInspection).performClick();
        RoadCheckinMenu menu = openNext(home, RoadCheckinMenu.class);

        // Offline: the challan code stays unverified in the draft.
        network(false);
        NewRoadCheckingFormActivity form = form(menu, "With Royalty Pass");
        form.onChallanCodeClick(null);
        SquadJobs.press(DialogInterface.BUTTON_POSITIVE);   // Manual Code Entry
        SquadJobs.enter("DC1001");
        type(form, R.id.editVehicleNo, "GJ18AB1234");
        type(form, R.id.editActualWeight, "18");
        click(form, "Save as draft");
        // Saved while offline, the draft is stored once and its challan code stays unverified.
        List<RoadInspection> drafts = UMApp.getApp().getDbHelper().getAll(RoadInspection.class);
        assertEquals(1, drafts.size());
        assertFalse(drafts.get(0).isVerified());
        // Closing the save dialog leads back to a new menu activity, which replaces the old one
        // for the rest of the test.
        click(ShadowDialog.getLatestDialog(), "OK");
        menu = openNext(form, RoadCheckinMenu.class);

        // Online again: the drafts screen verifies the code, then uploads the check.
        network(true);
        menu.findViewById(R.id.llMyFieldReportsDraft).performClick();
        ViewDraftInspections draftList = openNext(menu, ViewDraftInspections.class);
        waitForTasks();
        // Submits the drafts and confirms with Yes. Afterwards the local drafts are gone and the
        // server row holds the verified challan code.
        click(draftList, "Submit Selected");
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitForTasks();
        assertTrue(UMApp.getApp().getDbHelper().getAll(RoadInspection.class).isEmpty());
        List<JsonObject> checks = server.getStore().rows("spotreports");
        assertEquals(1, checks.size());
        assertEquals("DC1001", checks.get(0).get("delivery_challan_code").getAsString());
        assertTrue(checks.get(0).get("is_verify_delivery_challan").getAsBoolean());
        // The row's front photo value points under /files/ on the server, so the local photo was
        // uploaded with the check.
        assertTrue(checks.get(0).get("photo_front_side_vehicle_url").toString().contains("/files/"));

        // Online, a royalty pass code is verified at once and its details show all the server sent;
        // an unknown code tried first leaves no failure reason on them.
        form = form(menu, "With Royalty Pass");
        // RP7777 is entered first and RP2001 second, each with waitForTasks, so each verification
        // finishes before the next one starts.
        form.onRoyaltyPassCodeClick(null);
        SquadJobs.press(DialogInterface.BUTTON_POSITIVE);   // Manual Code Entry
        SquadJobs.enter("RP7777");
        waitForTasks();
        form.onRoyaltyPassCodeClick(null);
        SquadJobs.press(DialogInterface.BUTTON_POSITIVE);   // Manual Code Entry
        SquadJobs.enter("RP2001");
        waitForTasks();
        // The details screen shows RP2001's mobile number and grade. An empty reason text shows
        // that the earlier unknown code's failure was cleared.
        click(form, "Royalty pass details");
        RoyaltyPassDetailActivity pass = openNext(form, RoyaltyPassDetailActivity.class);
        assertEquals("9800000020", ((TextView) pass.findViewById(R.id.tvRoyalDriverMobileNo)).getText().toString());
        assertEquals("A", ((TextView) pass.findViewById(R.id.tvRoyalGrade)).getText().toString());
        assertEquals("", ((TextView) pass.findViewById(R.id.tvCodeReasonText)).getText().toString());

        // Without a pass: the seizure details, sent at once.
        form = form(menu, "Without Royalty Pass");
        type(form, R.id.editVehicleNo, "GJ01ZZ0001");
        type(form, R.id.editIllegalQuantity, "6");
        type(form, R.id.editSeizedValue, "12000");
        type(form, R.id.editReasonOfLocking, "No royalty pass");
        type(form, R.id.editPlace, "Police station, Sector 7");
        click(form, "Submit");
        waitForTasks();
        // The seizure is found by its vehicle number, because the store now holds the uploaded
        // draft's check as well.
        JsonObject seized = com.fendevel.smartcity311.fieldapp.approvedlease.LeaseJobs.row(server, "spotreports", "vehicle_no", "GJ01ZZ0001");
        assertEquals("No royalty pass", seized.get("reason_of_locking").getAsString());

        // My reports list both; the first opens with its comments, goes by mail and is deleted.
        menu.findViewById(R.id.llMyFieldReports).performClick();
        ViewRoadCheckingActivity list = openNext(menu, ViewRoadCheckingActivity.class);
        waitForTasks();
        // The row opened is the seizure, picked by its report number.
        String number = seized.get("report_number").getAsString();
        SquadJobs.tapRow(((PullToRefreshExpandableListView) list.findViewById(R.id.elvIssues)).getExpandableListview(),
                "Report Number : " + number);
        RoadDetailActivity detail = openNext(list, RoadDetailActivity.class);
        waitForTasks();
        // The report's photo opens the photo viewer with the report's photos.
        detail.findViewById(R.id.ivPostImage).performClick();
        assertNotNull(nextStarted(detail, ViewMultiplePhotosActivity.class).getSerializableExtra("image_urls"));
        detail.findViewById(R.id.btnComment).performClick();
        Intent commentIntent = nextStarted(detail, AddCommentActivity.class);
        AddCommentActivity comments = open(commentIntent, AddCommentActivity.class);
        waitForTasks();
        type(comments, R.id.edComment, "Truck sent to the weigh bridge");
        click(comments, "Send");
        waitForTasks();
        // Leaving the comment screen hands its result back to the detail screen; the server stores
        // the comment's text.
        comments.btnBackClick(null);
        returnResult(detail, commentIntent, comments);
        assertEquals("Truck sent to the weigh bridge", server.getStore().rows("comments").get(0).get("content").getAsString());

        click(detail, "Email");
        ViewReportPDFActivity pdf = openNext(detail, ViewReportPDFActivity.class);
        pdf.findViewById(R.id.imgSendMail).performClick();
        RCFSendMailActivity mail = openNext(pdf, RCFSendMailActivity.class);
        type(mail, R.id.editEmail, "mines@example.com");
        click(mail, "Send Report");
        waitForTasks();
        // The last message in the stub outbox is the report mail, and it must be sent to the
        // address that was typed.
        assertEquals("mines@example.com", server.getOutbox().get(server.getOutbox().size() - 1).get("to"));

        detail.findViewById(R.id.fabDelete).performClick();
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitForTasks();
        // Of the two checks sent in this test, one remains after the delete.
        assertEquals(1, server.getStore().rows("spotreports").size());
    }

    @Test
    public void theFirstCommentOnAReportWithNoCommentListIsShown() {
        // The report JSON carries no comment list, so the detail screen opens with no comments.
        SpotReport report = new Gson().fromJson("{_id:'r1',report_number:'RC-1',created_at:'1500000000'}", SpotReport.class);
        RoadDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), RoadDetailActivity.class)
                .putExtra("data", report), RoadDetailActivity.class);
        detail.findViewById(R.id.btnComment).performClick();
        InnerComment comment = new Gson().fromJson("{_id:'c1',content:'Weighed again',created_at:1500000100,"
                + "user:{_id:'u1',first_name:'Field',last_name:'Officer'}}", InnerComment.class);
        // Delivers a comment as the comment screen's result under "extra.comment". It must then
        // appear in the comment container.
        shadowOf(detail).receiveResult(nextStarted(detail, AddCommentActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("extra.comment", comment));
        assertNotNull(findByText(detail.findViewById(R.id.llCommentContainer), "Weighed again"));
    }

    @Test
    public void theSearchTextNarrowsTheListOfChecks() {
        // created_at is stored in seconds, so the current time in milliseconds is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // Two checks for different vehicles are inserted straight into the server store under user
        // "u2", each with a thumbnail URL.
        for (String vehicle : new String[] { "GJ18AB1234", "GJ01ZZ0001" })
            server.getStore().insert("spotreports", new Gson().fromJson("{_id:'" + vehicle + "',report_number:'RC-" + vehicle
                    + "',vehicle_no:'" + vehicle + "',created_at:" + now + ",user:{_id:'u2',first_name:'Ravi',last_name:'Patel'},"
                    + "photo_front_side_vehicle_url:{thumb:'http://127.0.0.1:8311/files/none.jpg'}}", JsonObject.class));
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llRoadInspection).performClick();
        RoadCheckinMenu menu = openNext(home, RoadCheckinMenu.class);
        menu.findViewById(R.id.llMyFieldReports).performClick();
        ViewRoadCheckingActivity list = openNext(menu, ViewRoadCheckingActivity.class);
        waitForTasks();
        // Searches the list for one vehicle number and returns the rows shown. Only that vehicle's
        // report may remain in them.
        ExpandableListView rows = SquadJobs.searched(list, "GJ01ZZ0001");
        assertNotNull(findByText(rows, "Report Number : RC-GJ01ZZ0001"));
        assertNull(findByText(rows, "Report Number : RC-GJ18AB1234"));
    }
}
