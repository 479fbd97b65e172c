/*
 * Drives the spot inspection screens of the field app end to end under Robolectric, against a stub
 * server. Each test signs in through the home screen and reaches the spot inspection menu through
 * openMenu. It then works the create forms, lists, detail pages or drafts, and checks the rows in
 * the server's store or in the local database. setUp starts a new server and turns location on,
 * and tearDown stops it, so no test sees another's rows. firstPage builds on openMenu: it creates
 * an application through WebService, picks it in the form, answers the photo step, and selects the
 * lease type and topography. answerPageFour and answerPageFive fill the written pages once a test
 * has moved past them.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.fieldapp.SpotInspectionMenuActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseJobs;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.network.result.Spotapplication;
import com.fendevel.smartcity311.network.WebService;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: spot applications and their technical inspection, from the field app home.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotInspectionJobTest {

    /**
     * Server for the current test only: it is made in setUp and stopped in tearDown.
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
     * Signs in with the officer account and waits for the home screen's background tasks before
     * tapping the spot inspection tile. Without that wait the tap could run before home has
     * loaded. Tests may call it a second time to reach a fresh menu, as the create, list and
     * delete test does after submitting.
     */
    static SpotInspectionMenuActivity openMenu() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llSpotInspection).performClick();
        return openNext(home, SpotInspectionMenuActivity.class);
    }

    /** Writes an answer in each box that page 4 of the technical inspection requires. */
    static void answerPageFour(CreateSpotInspectionForm form) {
        // Every box listed gets the same text "Nil". Leaving any one of them empty keeps the form
        // on page four, as the test that blanks editPremature shows.
        for (int id : new int[] { R.id.editFinanceManagement, R.id.editMethodOfWorking, R.id.editPaymentGov,
                R.id.editObservanceOfRules, R.id.editNoticeDetails, R.id.editFineOrPenalty, R.id.editTerminationOfLeasedeed,
                R.id.editCompactBlock, R.id.editScatteredBlock, R.id.editCapacityFinancial, R.id.editPremature,
                R.id.editNotificationDetail, R.id.editRevoked, R.id.editStayorder, R.id.editReservedPublicSector,
                R.id.editOverlapInHect, R.id.editRemainningHectrares, R.id.editHoldArea })
            type(form, id, "Nil");
    }

    /** Writes an answer in each box that page 5 of the technical inspection requires. */
    static void answerPageFive(CreateSpotInspectionForm form) {
        // These nine boxes must all be filled before Next leaves page five, the pager's item 4.
        for (int id : new int[] { R.id.editCoveredunSection, R.id.editForestation, R.id.editBreachesOfAgreement,
                R.id.editExistingOrApplied, R.id.editForestPotentiality, R.id.editDetailsOfGov, R.id.editAreas,
                R.id.editDues, R.id.editIntrest })
            type(form, id, "Nil");
    }

    @Test
    public void aTechnicalInspectionTurnedRoundStillChecksItsFirstPage() throws Exception {
        SpotInspectionMenuActivity menu = openMenu();
        menu.onClickNewReport(null);
        // The form is built from the intent that the menu started, through an ActivityController
        // rather than openNext, because only the controller can recreate it.
        ActivityController<CreateSpotInspectionForm> screen = Robolectric.buildActivity(CreateSpotInspectionForm.class,
                nextStarted(menu, CreateSpotInspectionForm.class)).setup();
        // Turning the device makes the screen anew; its pages come back from the saved state.
        screen.recreate();
        CreateSpotInspectionForm form = screen.get();
        // The application picked before the rebuild is not restored in this test, so Next must be
        // refused: the pager stays at item 0 and the lease id label turns the delete colour.
        form.findViewById(R.id.btnNext).performClick();
        assertEquals(0, ((ViewPager) form.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(form.getResources().getColor(R.color.delete_color),
                ((TextView) form.findViewById(R.id.tvLeaseId)).getCurrentTextColor());
    }

    @Test
    public void pagesFourAndFiveWithAnAnswerMissingAreNotPassed() throws Exception {
        SpotInspectionMenuActivity menu = openMenu();
        CreateSpotInspectionForm form = firstPage(menu, "N. Patel");
        // The first Next passes page one and the second passes page two. Page three is then
        // accepted once the entrepreneur type is tapped.
        form.findViewById(R.id.btnNext).performClick();
        form.findViewById(R.id.btnNext).performClick();
        form.findViewById(R.id.tvApplicantEnterpreneure).performClick();
        form.findViewById(R.id.btnNext).performClick();
        answerPageFour(form);
        // One box is blanked after all of page four was filled, so exactly one answer is missing.
        type(form, R.id.editPremature, "");
        form.findViewById(R.id.btnNext).performClick();
        ViewPager pager = form.findViewById(R.id.pager);
        int red = form.getResources().getColor(R.color.delete_color);
        // Pager items count from zero: item 3 is page four and item 4 is page five.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(red, ((TextView) form.findViewById(R.id.tvPremature)).getCurrentTextColor());
        type(form, R.id.editPremature, "Nil");
        // The first Next now leaves page four. The second is tried on page five with nothing
        // typed, so the pager stops at item 4 and tvCoveredunSection turns red.
        form.findViewById(R.id.btnNext).performClick();
        form.findViewById(R.id.btnNext).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(red, ((TextView) form.findViewById(R.id.tvCoveredunSection)).getCurrentTextColor());
    }

    @Test
    public void aTenderQuantityAndARejectionReasonAreSentWithTheReport() throws Exception {
        SpotInspectionMenuActivity menu = openMenu();
        CreateSpotInspectionForm form = firstPage(menu, "R. Shah");
        form.findViewById(R.id.btnNext).performClick();
        form.findViewById(R.id.btnNext).performClick();
        // With the trader type chosen on page three, the quantity typed there as 1200 must come
        // back in the report as howmuch_quantity_20_years_phase.
        form.findViewById(R.id.tvApplicantTrader).performClick();
        type(form, R.id.editTenderQuality, "1200");
        form.findViewById(R.id.btnNext).performClick();
        answerPageFour(form);
        form.findViewById(R.id.btnNext).performClick();
        answerPageFive(form);
        form.findViewById(R.id.btnNext).performClick();
        form.findViewById(R.id.tvisolated).performClick();
        form.findViewById(R.id.tvBaseonAboveCriteriaOptiona22d).performClick();
        // Item 1 of the rejection spinner must reach the server as rejection_reajons "Premature".
        LeaseJobs.select(form, R.id.spApplicationRecomandRejection, 1);
        // Next on the last page sends the report. waitForTasks lets the upload end before the
        // server row is read.
        form.findViewById(R.id.btnNext).performClick();
        waitForTasks();
        // The report is looked up by user_id u2, the id this test expects the signed-in officer's
        // report to carry.
        JsonObject report = LeaseJobs.row(server, "leasetechnicalreports", "user_id", "u2");
        assertEquals("1200", report.get("howmuch_quantity_20_years_phase").getAsString());
        assertEquals("Premature", report.get("rejection_reajons").getAsString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anApplicationIsCreatedListedOpenedAndDeleted() throws Exception {
        SpotInspectionMenuActivity menu = openMenu();
        menu.onClickNewApplication(null);
        AcquiringGPSLocationActivity gps = openNext(menu, AcquiringGPSLocationActivity.class);
        // The GPS screen is given a fix before Next. Its latitude, 23.2105, is later checked on
        // the stored application to within 1e-4.
        fix(23.2105, 72.6302);
        gps.btnNextClick(null);
        CreateSpotApplication create = openNext(gps, CreateSpotApplication.class);
        type(create, R.id.editSurvayNo, "310");
        type(create, R.id.editApplicantName, "M. Desai");
        create.showDatePickerDialog(null);
        // The looper is idled first so that the date dialog is showing before the latest dialog is
        // read and its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(create, R.id.editApplicationArea, "1.2");
        create.onMineralClick(null);
        Intent pick = nextStarted(create, SelectMinertalActivity.class);
        // The picker is started with the mineral list as extra_data. The first mineral is marked
        // filtered and the list comes back as the chosen result, with that mineral's name as
        // extra_request and a count of 1.
        ArrayList<Mineral> minerals = (ArrayList<Mineral>) pick.getSerializableExtra("extra_data");
        minerals.get(0).setFiltered(true);
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_data", minerals)
                .putExtra("extra_request", minerals.get(0).getName()).putExtra("extra_count", 1));
        LeaseJobs.select(create, R.id.spDistrict, 1);
        LeaseJobs.select(create, R.id.spTaluka, 1);
        type(create, R.id.editVillage, "Randheja");
        type(create, R.id.editApplicationDetailArea, "Near the river bank");
        // Submit sends the application, and the stored row is then found by its survey number,
        // 310.
        create.onSubmitClick(null);
        waitForTasks();
        JsonObject application = LeaseJobs.row(server, "spotapplications", "survey_number", "310");
        assertEquals("M. Desai", application.get("name_of_applicant").getAsString());
        assertEquals(23.2105, application.get("latitude").getAsDouble(), 1e-4);

        // A second openMenu signs in again and gives a new menu from which My Applications is
        // opened.
        SpotInspectionMenuActivity again = openMenu();
        again.onMyApplicationsClick(null);
        ViewSpotApplications list = openNext(again, ViewSpotApplications.class);
        waitForTasks();
        // The list row is found by its child text, so the label format "Applicant Name: " must
        // match the adapter's.
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) list.findViewById(R.id.elvIssues)).getExpandableListview(),
                "Applicant Name: M. Desai");
        SpotApplicationDetailActivity detail = openNext(list, SpotApplicationDetailActivity.class);
        waitForTasks();
        assertEquals("Applicant Name: M. Desai", ((TextView) detail.findViewById(R.id.tvApplicantName)).getText().toString());

        // Delete first asks for a confirmation, answered with btnRight. After the call, the result
        // dialog's btnOk finishes the detail screen, and the store must then hold no spot
        // applications.
        detail.onLeaseReportDelete(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitForTasks();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(detail.isFinishing());
        assertTrue(server.getStore().rows("spotapplications").isEmpty());
    }
    /** The technical inspection form with its first page filled in: an application of the applicant, the area photo, minor, hilly. */
    static CreateSpotInspectionForm firstPage(SpotInspectionMenuActivity menu, String applicant) throws Exception {
        // The application is created straight through WebService, so the picker list already has a
        // row with this applicant's name.
        Spotapplication application = new Spotapplication();
        application.setName_of_applicant(applicant);
        application.setSurvey_number("411");
        application.setApplied_area("2.0");
        assertTrue(new WebService().createSpotInspection(application).getSuccess());

        menu.onClickNewReport(null);
        CreateSpotInspectionForm form = openNext(menu, CreateSpotInspectionForm.class);
        // Tapping the lease id box starts ViewSpotApplications for a result. That screen is opened
        // from the started intent, the applicant's row is chosen and Done is pressed, and its
        // result is handed back into the form.
        form.findViewById(R.id.llLeaseIdContainer).performClick();
        Intent pick = nextStarted(form, ViewSpotApplications.class);
        ViewSpotApplications applications = open(pick, ViewSpotApplications.class);
        waitForTasks();
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) applications.findViewById(R.id.elvIssues)).getExpandableListview(),
                "Applicant Name: " + applicant);
        applications.onDoneClick(null);
        returnResult(form, pick, applications);
        // The photo step is answered directly with a result carrying the photo path under
        // extra.path and the location fix, so the started screen never runs.
        form.findViewById(R.id.llBoardItem).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra.path", photo().getPath()).putExtra("location", fix(23.2107, 72.6309)));
        // Item 1 is selected in both the lease type and topography spinners; these are the last
        // answers page one needs.
        LeaseJobs.select(form, R.id.spLeaseType, 1);
        LeaseJobs.select(form, R.id.Topographyspinner, 1);
        return form;
    }

    @Test
    public void aTechnicalInspectionOfTheSixPagesIsListedAndOpened() throws Exception {
        SpotInspectionMenuActivity menu = openMenu();
        CreateSpotInspectionForm form = firstPage(menu, "K. Joshi");
        // Page one is accepted and the pager moves to item 1.
        form.findViewById(R.id.btnNext).performClick();
        // Pages 2 to 6: the applicant's type on page 3, the written answers of pages 4 and 5, the
        // deposit and rule 22 on page 6.
        form.findViewById(R.id.btnNext).performClick();
        // Page 3 without the applicant's type is refused: its label turns red and the form stays there.
        form.findViewById(R.id.btnNext).performClick();
        assertEquals(2, ((ViewPager) form.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(form.getResources().getColor(R.color.delete_color),
                ((TextView) form.findViewById(R.id.tvApplicationTander)).getCurrentTextColor());
        // Tapping the entrepreneur type answers page three, and the next Next is accepted.
        form.findViewById(R.id.tvApplicantEnterpreneure).performClick();
        form.findViewById(R.id.btnNext).performClick();
        answerPageFour(form);
        form.findViewById(R.id.btnNext).performClick();
        answerPageFive(form);
        form.findViewById(R.id.btnNext).performClick();
        // On page six, tvisolated sets the deposit nature and the rule 22 option is tapped. Next
        // then sends the report.
        form.findViewById(R.id.tvisolated).performClick();
        form.findViewById(R.id.tvBaseonAboveCriteriaOptiona22d).performClick();
        form.findViewById(R.id.btnNext).performClick();
        waitForTasks();
        JsonObject report = LeaseJobs.row(server, "leasetechnicalreports", "user_id", "u2");
        // The isolated choice is stored as deposit_nature "isolated".
        assertEquals("isolated", report.get("deposit_nature").getAsString());

        menu.onMyReportsClick(null);
        ViewSpotInspections reports = openNext(menu, ViewSpotInspections.class);
        waitForTasks();
        // The row label is built from the report_number that the server assigned.
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) reports.findViewById(R.id.lvLease)).getExpandableListview(),
                "Report Number : " + report.get("report_number").getAsString());
        ViewLeaseTechnicleReportPDFActivity page = openNext(reports, ViewLeaseTechnicleReportPDFActivity.class);
        waitForTasks();
        // The report screen must load a URL ending in pages/leasetechnical/ followed by the
        // report's _id.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
                .endsWith("pages/leasetechnical/" + report.get("_id").getAsString()));
    }
    @Test
    public void aFirstPageLeftAsDraftIsSyncedFromTheDrafts() throws Exception {
        SpotInspectionMenuActivity menu = openMenu();
        CreateSpotInspectionForm form = firstPage(menu, "P. Vora");
        // Leaving page one keeps the report locally: exactly one Leasetechnicalreports row is in
        // the database afterwards.
        form.findViewById(R.id.btnNext).performClick();
        assertEquals(1, UMApp.getApp().getDbHelper().getAll(Leasetechnicalreports.class).size());

        menu.onClickMyReportsDraft(null);
        ViewLeaseTechnicalDraftInspections drafts = openNext(menu, ViewLeaseTechnicalDraftInspections.class);
        // Sync asks for a confirmation, answered with btnRight.
        drafts.onSyncReports(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitForTasks();
        JsonObject report = LeaseJobs.row(server, "leasetechnicalreports", "user_id", "u2");
        // On the server, the applicant's name sits nested under leaseapplication. After the sync
        // the local draft count falls from 1 to 0.
        assertEquals("P. Vora", report.getAsJsonObject("leaseapplication").get("name_of_applicant").getAsString());
        assertEquals(0, UMApp.getApp().getDbHelper().getAll(Leasetechnicalreports.class).size());
    }

    @Test
    public void theApplicationsListKeepsTheFirstPageWhenTheNextPageLoads() throws Exception {
        // With a page size of 2 and three applications, the list needs two pages: two rows, then
        // one.
        server.getStore().settings().addProperty("per_page", 2);
        SpotInspectionMenuActivity menu = openMenu();
        for (String applicant : new String[] { "A. Shah", "B. Patel", "C. Mehta" }) {
            Spotapplication application = new Spotapplication();
            application.setName_of_applicant(applicant);
            application.setSurvey_number("512");
            assertTrue(new WebService().createSpotInspection(application).getSuccess());
        }
        menu.onMyApplicationsClick(null);
        ViewSpotApplications list = openNext(menu, ViewSpotApplications.class);
        waitForTasks();
        // The user scrolls to the last row, which fetches the next page.
        ExpandableListView rows = ((PullToRefreshExpandableListView) list.findViewById(R.id.elvIssues)).getExpandableListview();
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        int group = adapter.getGroupCount() - 1;
        // Asking the adapter for the view of the last child in the last group is what makes the
        // list request its next page here.
        adapter.getChildView(group, adapter.getChildrenCount(group) - 1, true, null, rows);
        waitForTasks();
        // The count must be 3, which is the two rows of page one kept plus the one row of page
        // two, not page two alone.
        int shown = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++)
            shown += adapter.getChildrenCount(g);
        assertEquals(3, shown);
    }

    @Test
    public void aReportLinkThatFailsToLoadIgnoresTheBookmarkTap() throws Exception {
        // openMenu is called only for the sign-in; its menu is not used.
        openMenu();
        // The report id matches nothing on the server, so loading fails. A bookmark tap afterwards
        // must leave the screen open.
        ViewLeaseTechnicleReportPDFActivity page = open(new Intent(UMApp.getApp(), ViewLeaseTechnicleReportPDFActivity.class)
                .putExtra(ViewLeaseTechnicleReportPDFActivity.EXTRA_ISSUE_ID, "no-such-report"), ViewLeaseTechnicleReportPDFActivity.class);
        waitForTasks();
        page.findViewById(R.id.ivBoookmark).performClick();
        waitForTasks();
        assertFalse(page.isFinishing());
    }

    @Test
    public void aReportSyncedBeforeTheConnectionDropsLeavesTheDrafts() throws Exception {
        SpotInspectionMenuActivity menu = openMenu();
        // Two drafts are left, each saved when Next leaves the first page for a different
        // applicant.
        firstPage(menu, "R. Trivedi").findViewById(R.id.btnNext).performClick();
        firstPage(menu, "S. Pandya").findViewById(R.id.btnNext).performClick();
        assertEquals(2, UMApp.getApp().getDbHelper().getAll(Leasetechnicalreports.class).size());

        menu.onClickMyReportsDraft(null);
        ViewLeaseTechnicalDraftInspections drafts = openNext(menu, ViewLeaseTechnicalDraftInspections.class);
        drafts.onSyncReports(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // The connection drops after the first report is sent, before the next one goes.
        waitUntil(() -> server.getStore().rows("leasetechnicalreports").size() == 1);
        ConnectivityManager cm = (ConnectivityManager) UMApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after the drop.
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The main looper runs one second of clock time while no network is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForTasks();
        shadowOf(cm).setActiveNetworkInfo(on);
        // Exactly one report reached the server, and one draft is still held locally.
        assertEquals(1, server.getStore().rows("leasetechnicalreports").size());
        assertEquals(1, UMApp.getApp().getDbHelper().getAll(Leasetechnicalreports.class).size());
    }

    @Test
    public void aSearchShowsTheReportsFound() throws Exception {
        openMenu();
        // A report is created directly with a date string. Its server-assigned number then becomes
        // the searchterm extra.
        assertTrue(new WebService().createLeaseTechnicalReport(new Leasetechnicalreports(), "2017-03-31").getSuccess());
        String number = LeaseJobs.row(server, "leasetechnicalreports", "user_id", "u2").get("report_number").getAsString();
        SpotInspectionsSearchActivity search = open(new Intent(UMApp.getApp(), SpotInspectionsSearchActivity.class)
                .putExtra("searchterm", number), SpotInspectionsSearchActivity.class);
        waitForTasks();
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) search.findViewById(R.id.lvLease)).getExpandableListview(),
                "Report Number : " + number);
        // Tapping the found row must open the report screen.
        openNext(search, ViewLeaseTechnicleReportPDFActivity.class);
    }
}
