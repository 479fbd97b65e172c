/*
 * Runs quarry permit screens under Robolectric against a stub server. Each test signs in, reaches
 * the quarry permit menu through openMenu, moves across activities and then checks the rows the
 * stub server stored or the results the screens returned. setUp starts a new StubServer and turns
 * location on before each test, and tearDown stops that server. The JobsTestSupport helpers open
 * activities, catch the next started one and hand results back. waitForTasks is called after each
 * action whose outcome the test reads next.
 */
package com.fendevel.smartcity311.fieldapp.quarrypermit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.QuarryPermit;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.QuarryPermitMenuActivity;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseJobs;
import com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: quarry permit inspection, from the field app home: an inspection saved as a draft, synced
 * from the drafts, then found in the officer's reports and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class QuarryPermitJobTest {

    /**
     * Created in setUp and stopped in tearDown; the tests read the rows stored on it through
     * LeaseJobs.row.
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
     * Signs in as the officer, waits for the home screen's startup tasks, then taps the quarry
     * permit tile and returns the menu activity that opens. Each test starts from this menu, and
     * it is static so other job tests can reuse it.
     */
    static QuarryPermitMenuActivity openMenu() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llQueryPermitInspections).performClick();
        return openNext(home, QuarryPermitMenuActivity.class);
    }

    @Test
    public void aDraftIsSyncedListedAndOpened() throws Exception {
        QuarryPermitMenuActivity menu = openMenu();
        menu.findViewById(R.id.llCreateFieldReports).performClick();
        CreateNewQuarryPermitInspection create = openNext(menu, CreateNewQuarryPermitInspection.class);
        // A fresh form must show no id text before anything has been saved.
        assertNull(LeaseJobs.idMadeText(create.getWindow().getDecorView()));
        // The fix is set before the photo is taken so that the draft records these coordinates;
        // the latitude 23.2301 is checked again once the draft has synced.
        fix(23.2301, 72.6502);
        create.findViewById(R.id.llBoardItem).performClick();
        // Answers the started camera activity as if it returned, with the photo's file path under
        // "extra.path".
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra.path", photo().getPath()));
        click(create, "Draft");
        // Confirms the save dialog, which leaves the inspection stored only as a local draft.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        menu.findViewById(R.id.llMyFieldReportsDraft).performClick();
        ViewPermitDraftInspections drafts = openNext(menu, ViewPermitDraftInspections.class);
        waitForTasks();
        // The sync is started directly with a null view, and the dialog's right button confirms
        // it.
        drafts.onSyncReports(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitForTasks();
        // Finds the synced report in the stub store by user_id "u2". Its latitude comes back as a
        // string, so it is parsed and compared within 1e-4.
        JsonObject report = LeaseJobs.row(server, "quarrypermits", "user_id", "u2");
        assertEquals(23.2301, Double.parseDouble(report.get("latitude").getAsString()), 1e-4);

        menu.findViewById(R.id.llMyFieldReports).performClick();
        ViewQuarryPermitInspections reports = openNext(menu, ViewQuarryPermitInspections.class);
        waitForTasks();
        // The child row is matched on a label built from the stored report number, so the list
        // must show the number the server gave.
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) reports.findViewById(R.id.elvIssues)).getExpandableListview(),
                "Report Number : " + report.get("report_number").getAsString());
        ViewQuarryPermitReportPDFActivity page = openNext(reports, ViewQuarryPermitReportPDFActivity.class);
        waitForTasks();
        // Opening the row loads a page whose URL ends with the report's server _id.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
                .endsWith("pages/quarrypermit/" + report.get("_id").getAsString()));
    }
    @Test
    public void theAllMineralsChoiceOutlivesReopeningThePermitForm() throws Exception {
        QuarryPermitMenuActivity menu = openMenu();
        menu.findViewById(R.id.llCreateFieldReports).performClick();
        CreateNewQuarryPermitInspection create = openNext(menu, CreateNewQuarryPermitInspection.class);
        // Opens the permit detail form and then the mineral picker from it, each with a null view.
        create.onPermitFromClicked(null);
        Intent formIntent = nextStarted(create, PermitDetailForm.class);
        PermitDetailForm form = open(formIntent, PermitDetailForm.class);
        form.onMineralClick(null);
        Intent pick = nextStarted(form, SelectMinertalActivity.class);
        SelectMinertalActivity minerals = open(pick, SelectMinertalActivity.class);
        SquadJobs.tapRow((ListView) minerals.findViewById(R.id.lvProject), "All Mineral");
        click(minerals, "Done");
        waitForTasks();
        Intent chosen = shadowOf(minerals).getResultIntent();
        // With "All Mineral" chosen, the count extra must equal the size of the list in the data
        // extra.
        assertEquals(((java.util.List<?>) chosen.getSerializableExtra(SelectMinertalActivity.EXTRA_DATA)).size(),
                chosen.getIntExtra(SelectMinertalActivity.EXTRA_COUNT, 0));
        // Results are handed back in order: picker to form, then form to the create screen after
        // back is pressed.
        returnResult(form, pick, minerals);
        form.onBackPressed();
        returnResult(create, formIntent, form);

        // Opened again and left without touching the minerals, the form keeps the choice.
        create.onPermitFromClicked(null);
        formIntent = nextStarted(create, PermitDetailForm.class);
        form = open(formIntent, PermitDetailForm.class);
        form.onBackPressed();
        // The reopened form, left untouched, still returns "All Mineral" in its "inspection_form"
        // extra.
        assertEquals("All Mineral", ((QuarryPermit) shadowOf(form).getResultIntent().getSerializableExtra("inspection_form")).getMinerals());
    }

    @Test
    public void aNoticeOnAnInspectionReportGoesOutWithItsTitledPhoto() throws Exception {
        QuarryPermitMenuActivity menu = openMenu();
        // The report that the notice points to is sent through WebService directly, without going
        // through the screens.
        QuarryPermit inspection = new QuarryPermit();
        inspection.setLatitude("23.23");
        inspection.setLongitude("72.65");
        inspection.setSitePhoto(photo().getPath());
        assertTrue(new WebService().addPermitInspection(inspection, null).isSuccess());
        JsonObject report = LeaseJobs.row(server, "quarrypermits", "user_id", "u2");

        // The notice uses the same create activity, opened from the notice tile.
        menu.findViewById(R.id.llCreateFieldNoticeReports).performClick();
        CreateNewQuarryPermitInspection notice = openNext(menu, CreateNewQuarryPermitInspection.class);
        fix(23.2302, 72.6503);
        notice.onQuarryPermitClick(null);
        Intent pick = nextStarted(notice, ViewQuarryPermitInspections.class);
        ViewQuarryPermitInspections reports = open(pick, ViewQuarryPermitInspections.class);
        waitForTasks();
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) reports.findViewById(R.id.elvIssues)).getExpandableListview(),
                "Report Number : " + report.get("report_number").getAsString());
        // Done returns the tapped report as the picker's result, which the notice screen then
        // receives.
        reports.onDoneClick(null);
        returnResult(notice, pick, reports);

        notice.findViewById(R.id.llOtherItem).performClick();
        // The title prompt is an alert dialog whose view is the EditText itself.
        android.app.AlertDialog title = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(title).getView()).setText("Excavation beyond the permit");
        title.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so that the positive button's follow-up has started
        // the camera before its result is delivered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(notice).receiveResult(shadowOf(notice).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra.path", photo().getPath()));
        click(notice, "Submit");
        waitForTasks();
        // The notice is found by its quarrypermitReportId, which equals the picked report's _id.
        // The message argument shows the whole row if the text is missing.
        JsonObject sent = LeaseJobs.row(server, "quarrypermits", "quarrypermitReportId", report.get("_id").getAsString());
        assertTrue(sent.toString(), sent.toString().contains("Excavation beyond the permit"));

        // The notice went without a site photo: the officer's reports list it all the same.
        menu.findViewById(R.id.llMyFieldReports).performClick();
        ViewQuarryPermitInspections mine = openNext(menu, ViewQuarryPermitInspections.class);
        waitForTasks();
        LeaseJobs.clickChild(((PullToRefreshExpandableListView) mine.findViewById(R.id.elvIssues)).getExpandableListview(),
                "Report Number : " + sent.get("report_number").getAsString());
    }

    @Test
    public void mineralsUntickedInTheFilterPickerAreNotSavedWhenRefused() throws Exception {
        // The menu is opened only for the sign-in and app setup it performs; the returned activity
        // is not used.
        openMenu();
        SelectMinertalActivity minerals = open(new Intent(RuntimeEnvironment.getApplication(), SelectMinertalActivity.class), SelectMinertalActivity.class);
        SquadJobs.tapRow((ListView) minerals.findViewById(R.id.lvProject), "All Mineral");
        click(minerals, "Done");
        waitForTasks();
        // Tapping "All Mineral" and pressing Done leads to this refusal message.
        assertEquals("Please select the minerals.", dialogText(R.id.tvMessage));
        // Every stored mineral must still be marked filtered, so the refused choice was not
        // written to the database; each assertion's message is the mineral's name.
        for (Mineral mineral : UMApp.getApp().getDbHelper().getAll(Mineral.class))
            assertTrue(mineral.getName(), mineral.isFiltered());
    }
}
