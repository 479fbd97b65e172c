/*
 * Drives the road checking form screens end to end against a StubServer with the imported
 * JobsTestSupport helpers, setting the location fix, opening each screen the previous one launched
 * and feeding results back. The main test walks the photo step, the three form steps, a Submit
 * that sends the user back to an unanswered step-two question, the submitted list, its report page
 * and mail. Other tests add, edit and delete contractor lookups in the picker, check that a
 * deleted chosen lookup is not returned, follow the unverified phone alert to the profile, and
 * retry a mail batch. pickLookup and pickPoint must be called right after the click that launches
 * their screen.
 */
package com.fendevel.smartcity311.roadwork;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.SelectPhotoActivity;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.RCFMenuActivity;
import com.fendevel.smartcity311.fieldapp.ReportSubmitDetailActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The road checking form, from the home screen's road checking forms row: a photo, the three steps
 * with their lookups and the two points of the road, and the submitted form.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadCheckingFormJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        // The started server is kept so tearDown can stop it.
        server = startServer();
        locationOn();
        SquadJobs.picasso();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /** Answers the lookup picker the screen opened last with the row that shows the text. */
    private static void pickLookup(Activity screen, String text) {
        // The picker is built from the very intent the screen launched, so it sees the lookup code
        // and index extras the screen set.
        Intent intent = nextStarted(screen, SelectLookupActivity.class);
        SelectLookupActivity lookups = open(intent, SelectLookupActivity.class);
        SquadJobs.tapRow((ListView) lookups.findViewById(R.id.lvLookup), text);
        // The picker's result is handed back to the launching screen, which then shows the chosen
        // row.
        returnResult(screen, intent, lookups);
    }

    /** Places the pin of the point screen the form opened last at the device's fix. */
    private static void pickPoint(PevarLocationDetailActivity pevar, double lat, double lng, int pin) {
        Intent intent = nextStarted(pevar, PointLocationActivity.class);
        PointLocationActivity point = open(intent, PointLocationActivity.class);
        // The fix is set before the my-location tap so the map centres on it; waitForTasks after
        // each step lets the work it starts finish.
        fix(lat, lng);
        waitForTasks();
        point.myLocationClick(null);
        waitForTasks();
        point.findViewById(pin).performClick();
        waitForTasks();
        // The point's latitude is later checked in the submitted form, 23.2225 for point 2.
        click(point, "Done");
        returnResult(pevar, intent, point);
    }

    /** Answers Yes to each question: the Yes button shows its art and stands in one row after its worded label. */
    private static void answerYes(Activity screen, int... yesIds) {
        // Each Yes image must show its art and sit in a row whose first child is a non-empty label
        // before it is tapped.
        for (int id : yesIds) {
            ImageView yes = (ImageView) screen.findViewById(id);
            assertNotNull(yes.getDrawable());
            assertTrue(((TextView) ((ViewGroup) yes.getParent()).getChildAt(0)).getText().length() > 0);
            yes.performClick();
        }
    }

    @Test
    public void aFormIsFilledInThreeStepsAndSubmitted() throws Exception {
        // waitForTasks lets the home screen's start-up loads finish before its row is tapped.
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llRCF).performClick();
        RCFMenuActivity menu = openNext(home, RCFMenuActivity.class);

        // The fix, then a photo from the gallery.
        fix(23.2205, 72.64);
        menu.onNewRCFClick(null);
        AcquiringGPSLocationActivity gps = openNext(menu, AcquiringGPSLocationActivity.class);
        gps.btnNextClick(null);
        // The photo source dialog does not always show, so Photo is chosen only when it is on
        // screen.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            click(ShadowDialog.getLatestDialog(), "Photo");
        CamActivity cam = openNext(gps, CamActivity.class);
        click(cam, "Gallery");
        // The gallery launch is answered with the temp file's Uri, so no real gallery is needed.
        Intent pick = shadowOf(cam).getNextStartedActivity();
        shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        SelectPhotoActivity preview = openNext(cam, SelectPhotoActivity.class);
        click(preview, "Use photo");

        // Step 1: the checking officer.
        CheckingOfficerDetailActivity officer = openNext(preview, CheckingOfficerDetailActivity.class);
        officer.onProjectClick(null);
        pickLookup(officer, "RW-101");
        officer.onSelectCheckingLocationClick(null);
        pickLookup(officer, "Sector 7 main road");
        officer.onSelectOfficerClick(null);
        pickLookup(officer, "Ravi Patel");
        click(officer, "Next");

        // Step 2: the plant.
        PlantLocationDetailActivity plant = openNext(officer, PlantLocationDetailActivity.class);
        plant.onContractorNameClick(null);
        pickLookup(plant, "Shree Infra");
        plant.onPlantLocationClick(null);
        pickLookup(plant, "Plant A, Sector 26");
        // The bitumen extraction question is left for step three's Submit to find.
        answerYes(plant, R.id.imgCalibrationYes, R.id.imgWeighBridgeYes, R.id.imgLabEquipmentYes,
                R.id.imgZonalEngYes, R.id.imgRegisterYes, R.id.imgWeightbridgeReportYes);
        // Step two's temperature is 150; step three sets its own temperature of 140.
        type(plant, R.id.editTemperature, "150");
        click(plant, "Next");

        // Step 3: the paver site, its road and its two points.
        PevarLocationDetailActivity pevar = openNext(plant, PevarLocationDetailActivity.class);
        pevar.onZoneClick(null);
        pickLookup(pevar, "Zone 1");
        // Point 1 is the form's fix; point 2 is pinned on the map.
        pevar.onLocationPoint2Click(null);
        pickPoint(pevar, 23.2225, 72.6420, R.id.textPin2);
        type(pevar, R.id.editLengthRoad, "300");
        type(pevar, R.id.editQuantityMaterial, "40");
        type(pevar, R.id.editTemperature, "140");
        type(pevar, R.id.editThickness, "40");
        type(pevar, R.id.editRemarks, "Good compaction");
        answerYes(pevar, R.id.imgDemarcatedYes, R.id.imgExperiencedStaffYes, R.id.imgPrescribedMachineYes,
                R.id.imgCleanedSurfaceYes, R.id.imgRegisterProperlyYes, R.id.imgTechCoatPlateYes);
        // Submit finds the unanswered step-two question and shows an alert whose OK starts step
        // two again.
        click(pevar, "Submit");
        // It brings step two back (its launch mode keeps the one screen, so onNewIntent runs), where the question is red.
        click(ShadowDialog.getLatestDialog(), "OK");
        Intent back = nextStarted(pevar, PlantLocationDetailActivity.class);
        // Both earlier steps must use singleTask, so the existing step-two screen receives the new
        // intent; the test calls onNewIntent itself on that same instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, pevar.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, pevar.getPackageManager().getActivityInfo(
                new android.content.ComponentName(pevar, CheckingOfficerDetailActivity.class), 0).launchMode);
        plant.onNewIntent(back);
        // The unanswered question's label is expected in red.
        assertEquals(Color.RED, ((TextView) plant.findViewById(R.id.textDesign)).getCurrentTextColor());
        answerYes(plant, R.id.imgDesignYes);
        click(plant, "Next");
        // A new step-three screen opens, and nothing is typed again; the later checks of length
        // 300 and point 2's latitude show the entered data outlived the earlier screen.
        pevar = openNext(plant, PevarLocationDetailActivity.class);
        click(pevar, "Submit");
        ReportSubmitDetailActivity submit = openNext(pevar, ReportSubmitDetailActivity.class);
        click(submit, "Submit");
        waitForTasks();
        // The submitted form is the first issue stored on the server, nested under its
        // roadcheckingform object.
        JsonObject report = server.getStore().rows("issues").get(0);
        JsonObject form = report.getAsJsonObject("roadcheckingform");
        // The project is sent as its stored code, not as the text shown in the picker row.
        assertEquals("l0", form.get("projectcode").getAsString());
        assertEquals("300", form.get("length_resurface_designed_in_meter").getAsString());
        assertEquals("23.2225", form.get("checking_location_point_2_latitude").getAsString());
        // Submitted, it is no draft any more.
        assertTrue(com.fendevel.smartcity311.UMApp.getApp().getDbHelper().getAll(com.fendevel.smartcity311.model.RoadCheckingForm.class).isEmpty());
        click(ShadowDialog.getLatestDialog(), "OK");

        // The submitted forms list it with its lookups; its page goes by mail.
        menu.onSumittedRCFClick(null);
        RoadCheckingFormListActivity list = openNext(menu, RoadCheckingFormListActivity.class);
        waitForTasks();
        // Submitted rows show the project prefixed by "PC: ".
        SquadJobs.tapRow((ListView) list.findViewById(R.id.lvForm), "PC: RW-101");
        ViewReportPDFActivity pdf = openNext(list, ViewReportPDFActivity.class);
        // Its page names the lookups, as the list row does.
        String url = shadowOf((android.webkit.WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page is fetched from the URL the WebView last loaded; the \A delimiter makes Scanner
        // read the whole stream as one token.
        String page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("<td>RW-101</td>") && page.contains("<td>Shree Infra</td>") && page.contains("<td>Sector 7 main road</td>"));
        pdf.findViewById(R.id.imgSendMail).performClick();
        RCFSendMailActivity mail = openNext(pdf, RCFSendMailActivity.class);
        type(mail, R.id.editEmail, "roads@example.com");
        click(mail, "Send Report");
        waitForTasks();
        // The newest outbox entry is the one this send produced.
        assertEquals("roads@example.com", server.getOutbox().get(server.getOutbox().size() - 1).get("to"));
    }

    /** Reloads the lookup list (as coming back to it does) and taps the edit button of the row showing the text. */
    private static AddLookupActivity editRow(org.robolectric.android.controller.ActivityController<SelectLookupActivity> controller, String text) {
        // Pausing and resuming reloads the list, and layOut gives the ListView its child rows so
        // they can be searched.
        controller.pause().resume();
        ListView list = (ListView) controller.get().findViewById(R.id.lvLookup);
        SquadJobs.layOut(list);
        // Every row containing the text gets its edit button tapped, and the edit screen that
        // opens is returned.
        for (int i = 0; i < list.getChildCount(); i++)
            if (findByText(list.getChildAt(i), text) != null)
                list.getChildAt(i).findViewById(R.id.textEdit).performClick();
        return openNext(controller.get(), AddLookupActivity.class);
    }

    /**
     * Scans the server's lookups for the given first value; with no match it returns null, and the
     * callers' get then fails the test.
     */
    private JsonObject contractor(String name) {
        for (JsonObject l : server.getStore().rows("lookups"))
            if (name.equals(l.getAsJsonObject("lookup_value").get("value1").getAsString()))
                return l;
        return null;
    }

    /** Opens the contractor picker with the form's chosen row (-1: none) and adds a contractor there. */
    private org.robolectric.android.controller.ActivityController<SelectLookupActivity> contractorAdded(int chosen, String name) {
        Intent pick = new Intent().putExtra(SelectLookupActivity.EXTRA_LOOKUP_CODE, "contractor_name")
                .putExtra(SelectLookupActivity.EXTRA_LOOKUP_INDEX, chosen);
        org.robolectric.android.controller.ActivityController<SelectLookupActivity> controller =
                org.robolectric.Robolectric.buildActivity(SelectLookupActivity.class, pick).setup();
        click(controller.get(), "Add contractor");
        AddLookupActivity add = openNext(controller.get(), AddLookupActivity.class);
        type(add, R.id.editLookupValue1, name);
        click(add, "Save");
        waitForTasks();
        // The controller stays open so later steps can reload the same picker.
        return controller;
    }

    @Test
    public void aLookupIsAddedEditedAndDeleted() throws Exception {
        open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        org.robolectric.android.controller.ActivityController<SelectLookupActivity> controller = contractorAdded(-1, "Om Roadways");
        // The server id is kept to show that editing updates the same row rather than adding a new
        // one.
        String id = contractor("Om Roadways").get("_id").getAsString();

        AddLookupActivity edit = editRow(controller, "Om Roadways");
        type(edit, R.id.editLookupValue1, "Om Roadways Pvt Ltd");
        click(edit, "Save");
        waitForTasks();
        assertEquals(id, contractor("Om Roadways Pvt Ltd").get("_id").getAsString());

        edit = editRow(controller, "Om Roadways Pvt Ltd");
        click(edit, "Delete contractor name");
        waitForTasks();
        // After the delete the row is no longer found on the server.
        assertTrue(server.getStore().find("lookups", id) == null);
    }

    @Test
    public void aChosenLookupDeletedInThePickerStaysClearedOnBack() throws Exception {
        open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        // The form has chosen Shree Infra, the first contractor; a second one is added.
        org.robolectric.android.controller.ActivityController<SelectLookupActivity> controller = contractorAdded(0, "Om Roadways");

        // The chosen one is deleted; Om Roadways moves up into its row.
        click(editRow(controller, "Shree Infra"), "Delete contractor name");
        waitForTasks();
        // The list is reloaded after the delete so the remaining contractor now sits at the chosen
        // index 0.
        controller.pause().resume();
        SquadJobs.layOut(controller.get().findViewById(R.id.lvLookup));
        // The user opens Add once more and comes back, then leaves the picker.
        click(controller.get(), "Add contractor");
        openNext(controller.get(), AddLookupActivity.class);
        controller.pause().resume();
        // Back is pressed after one more trip to Add, which is when a stale index could select the
        // wrong row.
        controller.get().btnBackClick(null);

        // The picker still ends with OK, but without a returned lookup, so the form keeps its
        // choice cleared.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(!shadowOf(controller.get()).getResultIntent().hasExtra(SelectLookupActivity.EXTRA_LOOKUP_RETURN));
    }

    @Test
    public void anUnverifiedNumberOnTheSubmittedListLeadsToTheProfile() throws Exception {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llRCF).performClick();
        RCFMenuActivity menu = openNext(home, RCFMenuActivity.class);
        // The officer's new mobile number awaits verification.
        server.getStore().find("users", "officer@example.com", "email").addProperty("is_phone_verified", false);

        menu.onSumittedRCFClick(null);
        RoadCheckingFormListActivity list = openNext(menu, RoadCheckingFormListActivity.class);
        waitForTasks();
        // The list stays open under its alert until OK is tapped.
        assertTrue(!list.isFinishing());
        click(ShadowDialog.getLatestDialog(), "OK");
        openNext(list, com.fendevel.smartcity311.activity.EditProfileActivity.class);
        // After OK the profile screen opens and the list closes itself.
        assertTrue(list.isFinishing());
    }

    @Test
    public void aRetriedMailBatchSendsOnlyTheReportsThatFailed() throws Exception {
        open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        reportIssue("Pothole", "Deep pothole near the school");
        // The reported issue is the first issue stored on the server, and its id is the one
        // counted in the outbox later.
        String id = server.getStore().rows("issues").get(0).get("_id").getAsString();
        // Two reports are picked for mailing; the second has since been removed from the server.
        for (String reportId : new String[] { id, "removed" }) {
            com.fendevel.smartcity311.model.FailedReports picked = new com.fendevel.smartcity311.model.FailedReports();
            picked.setReportId(reportId);
            picked.setReportType("field_report");
            picked.setDescription("Deep pothole near the school");
            com.fendevel.smartcity311.UMApp.getApp().getDbHelper().createOrUpdate(picked);
        }
        RCFSendMailActivity mail = open(new Intent().putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "field_report_multiple")
                .putExtra(RCFSendMailActivity.EXTRA_REPORT_DB_TYPE, "field_report"), RCFSendMailActivity.class);
        type(mail, R.id.editEmail, "roads@example.com");
        click(mail, "Send Report");
        waitForTasks();
        // The first send leaves the missing report failed; OK opens the failed reports list, whose
        // Re Send result goes back to the mail screen for a second send.
        click(ShadowDialog.getLatestDialog(), "OK");
        Intent failed = nextStarted(mail, com.fendevel.smartcity311.fieldapp.FailedReportListActivity.class);
        com.fendevel.smartcity311.fieldapp.FailedReportListActivity list = open(failed, com.fendevel.smartcity311.fieldapp.FailedReportListActivity.class);
        click(list, "Re Send");
        returnResult(mail, failed, list);
        click(mail, "Send Report");
        waitForTasks();

        // Across both sends, exactly one mail links the existing report, so the retry sent only
        // the report that had failed.
        int mailed = 0;
        for (java.util.Map<String, String> m : server.getOutbox())
            if (m.get("link") != null && m.get("link").contains(id))
                mailed++;
        assertEquals(1, mailed);
    }
}
