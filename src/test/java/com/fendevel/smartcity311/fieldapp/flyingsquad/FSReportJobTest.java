/*
 * Tests the flying squad report jobs in Robolectric against a fresh stub server. The main test
 * fills a report through its sub-screens: complainer, other details, mineral, defaulters, seized
 * vehicles and officer. It saves the report as a local draft, picks its order and uploads it from
 * the drafts screen, then opens it from My reports, adds a comment with a photo, checks the mail
 * link and deletes it. Smaller tests check that defaulters survive recreating their screen, that a
 * draft with no order is not uploaded, that a quoted remark survives in a draft, and that search
 * narrows the report list. Sub-screens are opened through startedChild and answered with
 * returnResult against the intent kept in lastIntent.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.fieldapp.FSReportMenuActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.model.FSReport;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Flying squad reports: written from the home screen's FS report menu, kept as a draft, given its
 * order and uploaded from the drafts, then found in the lists, commented on with a photo and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FSReportJobTest {

    /**
     * Stub server of the current test, replaced in setUp and stopped in tearDown; uploads,
     * comments and deletions are checked in its store.
     */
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
     * Set by every startedChild call to the intent it opened, so callers copy it into a local
     * right after the call. The next startedChild overwrites it, and returnResult needs the intent
     * of the screen being answered.
     */
    private static Intent lastIntent;

    /**
     * Fails if the parent's next started activity is not of the given class, then opens that
     * intent as the screen.
     */
    private static <T extends Activity> T startedChild(Activity parent, Class<T> screen) {
        lastIntent = nextStarted(parent, screen);
        return open(lastIntent, screen);
    }

    /** Opens the new report form from the home screen: the menu, a location fix, then the form. */
    private CreateFSReportActivity newReportForm(FieldAppHomeScreenActivity home) {
        home.findViewById(R.id.llFSReport).performClick();
        FSReportMenuActivity menu = openNext(home, FSReportMenuActivity.class);
        menu.onClickNewReport(null);
        // The menu starts the GPS screen first; the form is only started once the GPS result,
        // holding the fix set below, has been delivered back to the menu.
        AcquiringGPSLocationActivity gps = startedChild(menu, AcquiringGPSLocationActivity.class);
        Intent gpsIntent = lastIntent;
        fix(23.2205, 72.64);
        gps.btnNextClick(null);
        returnResult(menu, gpsIntent, gps);
        return openNext(menu, CreateFSReportActivity.class);
    }

    /** Fills the complainer, the other details and the mineral (Sand) of the new report form. */
    private void fillDetails(CreateFSReportActivity create) {
        // Each detail screen follows the same order: open it from the form, type, Submit, then
        // return its result to the form. Skipping returnResult leaves the form without that part.
        create.onComplainerClick(null);
        CreateFSReportComplainerActivity complainer = startedChild(create, CreateFSReportComplainerActivity.class);
        Intent complainerIntent = lastIntent;
        type(complainer, R.id.editName, "Kiran Shah");
        type(complainer, R.id.editMobileNo, "9811111111");
        type(complainer, R.id.editAddress, "Sector 7");
        click(complainer, "Submit");
        returnResult(create, complainerIntent, complainer);
        create.onOtherDetailsClick(null);
        CreateFSReportOtherDetailsActivity other = startedChild(create, CreateFSReportOtherDetailsActivity.class);
        Intent otherIntent = lastIntent;
        type(other, R.id.editVillage, "Adalaj");
        type(other, R.id.editSurvey, "112/3");
        type(other, R.id.editPM, "40 x 20 m");
        click(other, "Submit");
        returnResult(create, otherIntent, other);
        create.onMineralClick(null);
        SelectMinertalActivity minerals = startedChild(create, SelectMinertalActivity.class);
        Intent mineralIntent = lastIntent;
        SquadJobs.tapRow((ListView) minerals.findViewById(R.id.lvProject), "Sand");
        click(minerals, "Done");
        // The wait comes after Done and before the result is returned, so work the Done tap starts
        // has finished when the form receives the mineral.
        waitForTasks();
        returnResult(create, mineralIntent, minerals);
    }

    /** Adds a seized vehicle, GJ18XY4321 carrying Sand (10 by royalty, 14 weighed), with the given remarks. */
    private void addVehicle(SeizedVehicleListActivity vehicles, String remarks) {
        click(vehicles, "Add vehicle");
        AddSeizedVehicleInfoActivity vehicle = startedChild(vehicles, AddSeizedVehicleInfoActivity.class);
        Intent vehicleIntent = lastIntent;
        // The fix is set before the vehicle form is used, so the vehicle is saved with this
        // position.
        fix(23.2210, 72.6410);
        vehicle.onMineralClick(null);
        SelectMinertalActivity vehicleMinerals = startedChild(vehicle, SelectMinertalActivity.class);
        Intent vehicleMineralIntent = lastIntent;
        SquadJobs.tapRow((ListView) vehicleMinerals.findViewById(R.id.lvProject), "Sand");
        click(vehicleMinerals, "Done");
        waitForTasks();
        returnResult(vehicle, vehicleMineralIntent, vehicleMinerals);
        // Sand, 10 by royalty and 14 weighed, match the method's description; the main test later
        // corrects the weighed figure to 15.
        type(vehicle, R.id.editVehicleNo, "GJ18XY4321");
        type(vehicle, R.id.editRoyaltyQuantity, "10");
        type(vehicle, R.id.editActualQuantity, "14");
        type(vehicle, R.id.editRemarks, remarks);
        click(vehicle, "Submit");
        returnResult(vehicles, vehicleIntent, vehicle);
    }

    /** Adds Meena Desai as the report's officer. */
    private void addOfficer(CreateFSReportActivity create) {
        create.onAddOfficerClick(null);
        CreateFSOrderOfficerActivity officers = startedChild(create, CreateFSOrderOfficerActivity.class);
        Intent officersIntent = lastIntent;
        // The officer picker is started by the officer screen on its own, so it is looked up on
        // officers, not on create.
        SelectMultipleOfficersActivity pick = startedChild(officers, SelectMultipleOfficersActivity.class);
        Intent pickIntent = lastIntent;
        waitForTasks();
        SquadJobs.tapRow((ListView) pick.findViewById(R.id.lvUsers), "Meena Desai");
        click(pick, "Done");
        returnResult(officers, pickIntent, pick);
        click(officers, "Submit");
        returnResult(create, officersIntent, officers);
    }

    @Test
    public void aReportIsDraftedUploadedListedCommentedAndDeleted() throws Exception {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        // An order with this number is filed first, so the order list opened from the drafts
        // screen has it to pick.
        SquadJobs.fileOrder("FS/21/2016");
        CreateFSReportActivity create = newReportForm(home);

        fillDetails(create);

        create.onDefaultersClick(null);
        AddDefaulterActivity defaulters = startedChild(create, AddDefaulterActivity.class);
        Intent defaulterIntent = lastIntent;
        click(defaulters, "Add defaulter");
        // The name is typed into the dialog's EditText view; pickDate then confirms the date,
        // which adds the defaulter.
        android.app.AlertDialog nameDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Mahesh Rana");
        pickDate();
        click(defaulters, "Submit");
        returnResult(create, defaulterIntent, defaulters);
        assertEquals("1 Defaulters are added", ((TextView) create.findViewById(R.id.tvDefaulters)).getText().toString());

        create.onSeizedVehiclesClick(null);
        SeizedVehicleListActivity vehicles = startedChild(create, SeizedVehicleListActivity.class);
        Intent vehiclesIntent = lastIntent;
        addVehicle(vehicles, "Overloaded");
        // Its row opens it again with its stored position, and the correction is taken.
        SquadJobs.tapRow((ListView) vehicles.findViewById(R.id.listView), "Overloaded");
        AddSeizedVehicleInfoActivity vehicle = startedChild(vehicles, AddSeizedVehicleInfoActivity.class);
        Intent vehicleIntent = lastIntent;
        type(vehicle, R.id.editActualQuantity, "15");
        click(vehicle, "Submit");
        returnResult(vehicles, vehicleIntent, vehicle);
        click(vehicles, "Submit");
        returnResult(create, vehiclesIntent, vehicles);
        assertEquals("1 Vehicles are seized", ((TextView) create.findViewById(R.id.tvSeizedVehicles)).getText().toString());

        addOfficer(create);

        // Saved as a draft without its order.
        click(create, "Save as draft");
        // The draft lives only in the local database at this point; nothing reaches the server's
        // fsreports until upload.
        assertEquals(1, UMApp.getApp().getDbHelper().getAll(FSReport.class).size());
        click(ShadowDialog.getLatestDialog(), "OK");
        FSReportMenuActivity menu = openNext(create, FSReportMenuActivity.class);

        // The drafts screen asks for the order, then uploads the report.
        menu.onClickMyReportsDraft(null);
        ViewFSReportDraftInspections drafts = openNext(menu, ViewFSReportDraftInspections.class);
        // Rows are laid out so that the order selector and buttons inside the draft row can be
        // found and clicked by their text.
        SquadJobs.layOut((ListView) drafts.findViewById(R.id.lvForm));
        click(drafts, "Click to Select FS Order");
        ViewFSOrderActivity orders = startedChild(drafts, ViewFSOrderActivity.class);
        Intent ordersIntent = lastIntent;
        waitForTasks();
        SquadJobs.tapRow(((PullToRefreshListView) orders.findViewById(R.id.lvFSOrders)).getListview(), "Order Number: FS/21/2016");
        // The picked order reaches the draft through this result; without it the upload is
        // refused, as aDraftWithoutItsOrderIsNotUploaded shows.
        returnResult(drafts, ordersIntent, orders);
        click(drafts, "Select All");
        click(drafts, "Submit Selected");
        // Yes confirms the upload. After the wait, the local drafts must be empty and the server
        // must hold exactly one report.
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitForTasks();
        assertTrue(UMApp.getApp().getDbHelper().getAll(FSReport.class).isEmpty());
        List<JsonObject> reports = server.getStore().rows("fsreports");
        assertEquals(1, reports.size());
        JsonObject report = reports.get(0);
        assertEquals("Kiran Shah", report.get("complainer_name").getAsString());
        assertEquals("Mahesh Rana", report.get("defaulters").getAsJsonArray().get(0).getAsString());
        assertEquals("GJ18XY4321", report.get("SeizedVehicles").getAsJsonArray().get(0).getAsJsonObject().get("vehicleNumber").getAsString());
        assertEquals("15", report.get("SeizedVehicles").getAsJsonArray().get(0).getAsJsonObject().get("actualQuantity").getAsString());
        // The order number is read under the key "fsorde_number", as the server stores it.
        assertEquals("FS/21/2016", report.get("fsorde_number").getAsString());

        // My reports list it; its page takes a comment with a photo.
        menu.onMyReportsClick(null);
        ViewFSReportActivity list = openNext(menu, ViewFSReportActivity.class);
        waitForTasks();
        // My reports is an expandable list; tapRow finds the report by its survey number row and
        // taps it.
        SquadJobs.tapRow(((PullToRefreshExpandableListView) list.findViewById(R.id.elvIssues)).getExpandableListview(), "Survey #: 112/3");
        ViewFSReportPDFActivity page = startedChild(list, ViewFSReportPDFActivity.class);
        Intent pageIntent = lastIntent;
        waitForTasks();
        page.onCommentClicked(null);
        FSReportCommentActivity comments = startedChild(page, FSReportCommentActivity.class);
        Intent commentsIntent = lastIntent;
        waitForTasks();
        click(comments, "Add Photo");
        Intent cam = nextStarted(comments, CamActivity.class);
        // As with the order photos, the camera is replaced by a RESULT_OK carrying the test
        // photo's path.
        shadowOf(comments).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("extra.path", photo().getPath()));
        type(comments, R.id.edComment, "Vehicles taken to the police station");
        click(comments, "Send");
        waitForTasks();
        // The first comments row is the one just sent, since each test starts a new server.
        JsonObject comment = server.getStore().rows("comments").get(0);
        assertEquals("Vehicles taken to the police station", comment.get("content").getAsString());
        assertTrue(comment.get("photo_url").toString().contains("/files/"));
        // The system Back key hands the new comments back to the page.
        comments.onBackPressed();
        assertEquals(FSReportCommentActivity.RC_GET_COMMENTS, shadowOf(comments).getResultCode());
        returnResult(page, commentsIntent, comments);

        // Its mail mark sends it by mail, as "Send Mail" does.
        page.findViewById(R.id.ivEmail).performClick();
        // The mail screen is checked only through its start intent: it must carry the report's
        // server _id under EXTRA_ISSUE_ID.
        assertEquals(report.get("_id").getAsString(), nextStarted(page, RCFSendMailActivity.class).getStringExtra(ViewReportPDFActivity.EXTRA_ISSUE_ID));

        // The owner deletes it.
        page.findViewById(R.id.fabDelete).performClick();
        // Yes confirms the delete. After the wait, the store has no reports and the page's result
        // code is 88.
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitForTasks();
        assertTrue(server.getStore().rows("fsreports").isEmpty());
        assertEquals(88, shadowOf(page).getResultCode());
    }

    @Test
    public void addedDefaultersOutliveATurnOfTheDevice() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        CreateFSReportActivity create = newReportForm(home);

        create.onDefaultersClick(null);
        Intent defaulterIntent = nextStarted(create, AddDefaulterActivity.class);
        // The screen is built with an ActivityController, rather than open, so that it can be
        // recreated the way a device rotation does.
        ActivityController<AddDefaulterActivity> screen = Robolectric.buildActivity(AddDefaulterActivity.class, defaulterIntent).setup();
        click(screen.get(), "Add defaulter");
        android.app.AlertDialog nameDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Mahesh Rana");
        pickDate();
        // recreate destroys the screen and builds a new instance. Submit on that new instance must
        // still return one defaulter, so the entry added before survives.
        AddDefaulterActivity defaulters = screen.recreate().get();
        click(defaulters, "Submit");
        returnResult(create, defaulterIntent, defaulters);
        assertEquals("1 Defaulters are added", ((TextView) create.findViewById(R.id.tvDefaulters)).getText().toString());
    }

    @Test
    public void aDraftWithoutItsOrderIsNotUploaded() throws Exception {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        // The draft is written straight to the local database with no order attached, skipping the
        // form.
        FSReport draft = new FSReport();
        draft.setComplainerName("Kiran Shah");
        draft.setVillage("Adalaj");
        draft.setDate("16-Dec-2026 09:46 AM");
        UMApp.getApp().getDbHelper().createOrUpdate(draft);
        home.findViewById(R.id.llFSReport).performClick();
        FSReportMenuActivity menu = openNext(home, FSReportMenuActivity.class);
        menu.onClickMyReportsDraft(null);
        ViewFSReportDraftInspections drafts = openNext(menu, ViewFSReportDraftInspections.class);

        click(drafts, "Select All");
        click(drafts, "Submit Selected");
        // The refusal shows as a dialog message, and the checks after it confirm nothing was
        // uploaded and the draft is still kept locally.
        assertEquals("Please select at least ONE Report", dialogText(R.id.tvMessage));
        assertTrue(server.getStore().rows("fsreports").isEmpty());
        assertEquals(1, UMApp.getApp().getDbHelper().getAll(FSReport.class).size());
    }

    @Test
    public void aSeizedVehicleWhoseRemarksHoldAQuoteIsKeptInTheDraft() throws Exception {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        CreateFSReportActivity create = newReportForm(home);
        fillDetails(create);

        create.onSeizedVehiclesClick(null);
        SeizedVehicleListActivity vehicles = startedChild(create, SeizedVehicleListActivity.class);
        Intent vehiclesIntent = lastIntent;
        // The remarks contain double quotes. Reopening the draft below must still show one seized
        // vehicle, so the quoted text is stored and read back intact.
        addVehicle(vehicles, "Sand marked \"fine\" on the pass");
        click(vehicles, "Submit");
        returnResult(create, vehiclesIntent, vehicles);

        addOfficer(create);
        click(create, "Save as draft");
        click(ShadowDialog.getLatestDialog(), "OK");
        FSReportMenuActivity menu = openNext(create, FSReportMenuActivity.class);

        // The draft opens again with its vehicle.
        menu.onClickMyReportsDraft(null);
        ViewFSReportDraftInspections drafts = openNext(menu, ViewFSReportDraftInspections.class);
        SquadJobs.layOut((ListView) drafts.findViewById(R.id.lvForm));
        // Tapping the draft row's container reopens it in the create form, which reports its
        // stored vehicles.
        drafts.findViewById(R.id.llItemContainer).performClick();
        CreateFSReportActivity again = startedChild(drafts, CreateFSReportActivity.class);
        assertEquals("1 Vehicles are seized", ((TextView) again.findViewById(R.id.tvSeizedVehicles)).getText().toString());
    }

    @Test
    public void theSearchTextNarrowsTheListOfReports() {
        // created_at is stored in seconds, so the current time in milliseconds is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // Two reports, one per village, are inserted directly into the store. Gson parses the
        // single-quoted, unquoted-key JSON because it reads leniently.
        for (String village : new String[] { "Adalaj", "Uvarsad" })
            server.getStore().insert("fsreports", new Gson().fromJson("{_id:'fs-" + village + "',report_number:'FR-" + village
                    + "',village:'" + village + "',created_at:" + now
                    + ",user:{_id:'u2',first_name:'Ravi',last_name:'Patel'}}", JsonObject.class));
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llFSReport).performClick();
        FSReportMenuActivity menu = openNext(home, FSReportMenuActivity.class);
        menu.onMyReportsClick(null);
        ViewFSReportActivity list = openNext(menu, ViewFSReportActivity.class);
        waitForTasks();
        // searched types the text into the list's search; only the report whose village matches
        // must remain among the rows.
        ExpandableListView rows = SquadJobs.searched(list, "Uvarsad");
        assertNotNull(findByText(rows, "Report Number : FR-Uvarsad"));
        assertNull(findByText(rows, "Report Number : FR-Adalaj"));
    }
}
