/*
 * Robolectric tests that drive the field app's yojana screens and its consolidated road-checking
 * report against a StubServer created in setUp and stopped in tearDown. Each test signs in, opens
 * screens from the intents the previous screen started, and asserts on view contents and on rows
 * in the server's store. Several tests edit the store's yojana rows or settings before the list is
 * opened, so those edits must come before the screen that fetches them. The paging tests take the
 * shadow ConnectivityManager offline and stop the server, then check how pulls and last-row loads
 * recover.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.consolidated.ConsolidatedDailyReportActivity;
import com.fendevel.smartcity311.fieldapp.consolidated.ConsolidatedDialogActivity;
import com.fendevel.smartcity311.fieldapp.consolidated.ConsolidatedSummaryActivity;
import com.fendevel.smartcity311.fieldapp.tasks.CreateReportTask;
import com.fendevel.smartcity311.fieldapp.yojana.DraftYojanaReportsActivity;
import com.fendevel.smartcity311.fieldapp.yojana.ReportFormActivity;
import com.fendevel.smartcity311.fieldapp.yojana.ViewYojanaReportActivity;
import com.fendevel.smartcity311.fieldapp.yojana.YojanaDetailActivity;
import com.fendevel.smartcity311.fieldapp.yojana.YojanaListActivity;
import com.fendevel.smartcity311.model.RoadCheckingForm;
import com.fendevel.smartcity311.roadwork.SelectLookupActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8 of the field app: yojana documents (list, report form and its draft, reports, detail) and the
 * consolidated report of the road checking forms (dialog, summary, daily report).
 */
@RunWith(RobolectricTestRunner.class)
public class YojanaConsolidatedJobTest {

    /**
     * Set in setUp and stopped in tearDown; tests read and change its store directly to seed data
     * and to check what was sent.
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
     * Signs in as the officer and opens the home screen, waiting for pending tasks so later clicks
     * act on a loaded screen.
     */
    private FieldAppHomeScreenActivity home() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        return home;
    }

    @Test
    public void aYojanaReportIsDraftedAndTheDocumentsListed() throws Exception {
        FieldAppHomeScreenActivity home = home();
        home.findViewById(R.id.llYojana).performClick();
        YojanaListActivity yojanas = openNext(home, YojanaListActivity.class);
        waitForTasks();
        // The PullToRefreshListView wraps the real ListView, so rows are read through
        // getListview().
        ListView list = ((PullToRefreshListView) yojanas.findViewById(R.id.lvYojana)).getListview();
        assertNotNull(findByText(list, "Awas Yojana"));
        // The first data row follows the header views, so its child index is
        // getHeaderViewsCount(), not 0.
        android.view.View row = list.getChildAt(list.getHeaderViewsCount());

        // The phase's details.
        row.findViewById(R.id.btnInfo).performClick();
        YojanaDetailActivity detail = openNext(yojanas, YojanaDetailActivity.class);
        assertNotNull(findByText(detail.findViewById(R.id.mainLayout), "Rs. 120000"));

        // Its report form, kept as a draft.
        row.findViewById(R.id.btnAddReport).performClick();
        ReportFormActivity form = openNext(yojanas, ReportFormActivity.class);
        LinearLayout fields = (LinearLayout) form.findViewById(R.id.mainLayout);
        // A touch on the photo box opens the camera (chosen over the gallery).
        layOut(form.getWindow().getDecorView());
        // The photo box is the third field (index 2); layOut runs first so the touch hits a view
        // that has a size.
        touch(fields.getChildAt(2).findViewById(R.id.flPhoto));
        click(ShadowDialog.getLatestDialog(), "Camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(form).getNextStartedActivity().getAction());
        ((EditText) fields.getChildAt(0).findViewById(R.id.editText)).setText("Meena Devi");
        fields.getChildAt(1).findViewById(R.id.textDropDownValue).performClick();
        // The dropdown starts SelectLookupActivity; the test opens it from that intent, picks
        // "Roof" and hands the result back to the form.
        android.content.Intent stages = nextStarted(form, SelectLookupActivity.class);
        SelectLookupActivity stage = open(stages, SelectLookupActivity.class);
        clickItem((ListView) stage.findViewById(R.id.lvLookup), "Roof");
        returnResult(form, stages, stage);
        assertEquals("Roof", ((TextView) fields.getChildAt(1).findViewById(R.id.textDropDownValue)).getText().toString());
        // Saving the draft relabels the header "#1 Draft", and the drafts screen then lists
        // exactly that one draft.
        form.onClickDraftForm(null);
        assertEquals("#1 Draft", ((TextView) form.findViewById(R.id.textHeader)).getText().toString());
        form.onClickDraftFooter(null);
        DraftYojanaReportsActivity drafts = openNext(form, DraftYojanaReportsActivity.class);
        ListView draftList = (ListView) drafts.findViewById(R.id.lvYojanaReports);
        assertEquals(1, draftList.getAdapter().getCount());
        clickItem(draftList, "Awas Yojana");
        // Opening the draft gives a new form filled from the saved values, checked through the
        // beneficiary name.
        ReportFormActivity again = openNext(drafts, ReportFormActivity.class);
        LinearLayout againFields = (LinearLayout) again.findViewById(R.id.mainLayout);
        assertEquals("Meena Devi", ((EditText) againFields.getChildAt(0).findViewById(R.id.editText)).getText().toString());

        // The reports sent for it: one sent as the form sends its fields (its Stage chosen from the dropdown).
        java.util.List<String> names = java.util.Arrays.asList("document[0][phase_code]", "document[0][phase_name]",
                "document[0][documenttype_id]", "document[0][documentdetail_id]", "document[0][caption]",
                "document[0][field_type]", "document[0][sort_order]", "document[0][value]",
                "document[1][documentdetail_id]", "document[1][caption]", "document[1][field_type]",
                "document[1][sort_order]", "document[1][values][0][caption]", "document[1][values][0][value]");
        // Paired with names by index, so "document[1][values][0][value]" carries "Roof"; the
        // dropdown field sends its choice as a caption and value under values[0] rather than as a
        // plain value.
        java.util.List<String> values = java.util.Arrays.asList("P1", "Sanction", "y1", "f1", "Beneficiary name", "textbox",
                "1", "Meena Devi", "f2", "Stage", "dropdown", "2", "Stage", "Roof");
        // Sent through WebService without the form, so the server holds one document before the
        // reports screen loads.
        assertTrue(new com.fendevel.smartcity311.network.WebService().createDocument(names, values, null).isSuccess());
        // A click on the row itself, not on its buttons, opens the reports sent for the yojana.
        clickItem(list, "Awas Yojana");
        ViewYojanaReportActivity reports = openNext(yojanas, ViewYojanaReportActivity.class);
        waitForTasks();
        ListView sent = ((PullToRefreshListView) reports.findViewById(R.id.lvReports)).getListview();
        assertNotNull(findByText(sent, "Ravi Patel"));
        clickItem(sent, "Sanction");
        android.content.Intent page = nextStarted(reports, com.fendevel.smartcity311.roadwork.ViewReportPDFActivity.class);
        // The report page is keyed by the transaction number the server stored on its first
        // document.
        assertEquals(server.getStore().rows("documents").get(0).get("transaction_number").getAsString(),
                page.getStringExtra("transaction_number"));
        // The page shows the chosen Stage as its word.
        com.fendevel.smartcity311.roadwork.ViewReportPDFActivity pdf = open(page, com.fendevel.smartcity311.roadwork.ViewReportPDFActivity.class);
        // The WebView's last loaded URL is fetched again here so the page's HTML can be checked.
        String url = shadowOf((android.webkit.WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl();
        // A Scanner with the "\\A" delimiter reads the whole stream as a single token.
        String html = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("<th>Stage</th><td>Roof</td>"));
    }

    /** Opens the report form of the first yojana phase from the home screen. */
    private ActivityController<ReportFormActivity> openReportForm() {
        FieldAppHomeScreenActivity home = home();
        home.findViewById(R.id.llYojana).performClick();
        YojanaListActivity yojanas = openNext(home, YojanaListActivity.class);
        waitForTasks();
        ListView list = ((PullToRefreshListView) yojanas.findViewById(R.id.lvYojana)).getListview();
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.btnAddReport).performClick();
        // Built with Robolectric.buildActivity so the caller holds the ActivityController and can
        // step the lifecycle itself.
        return Robolectric.buildActivity(ReportFormActivity.class, nextStarted(yojanas, ReportFormActivity.class)).setup();
    }

    @Test
    public void whatTheUserEnteredStaysWhenTheFirstFixArrivesWhileAway() {
        ActivityController<ReportFormActivity> form = openReportForm();
        LinearLayout fields = (LinearLayout) form.get().findViewById(R.id.mainLayout);
        ((EditText) fields.getChildAt(0).findViewById(R.id.editText)).setText("Meena Devi");
        // The user leaves the form (for the camera, say) and the first fix comes in meanwhile.
        form.pause().stop();
        // The fix arrives while the form is stopped.
        fix(23.2205, 72.64);
        form.restart().start().resume();
        // Idling the main looper runs what was posted during the resume, so the check sees the
        // form after the fix has been handled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fields = (LinearLayout) form.get().findViewById(R.id.mainLayout);
        // The typed name must still be in the first field after the fix.
        assertEquals("Meena Devi", ((EditText) fields.getChildAt(0).findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void aYesNoFieldLeftUnansweredKeepsTheOtherValuesInTheirFields() {
        // The phase's form starts with a yes/no field.
        JsonObject yojana = server.getStore().find("yojanas", "y1");
        // The new radio field is a copy of the first definition with its id, caption, type and
        // sort order replaced; sort order 0 puts it ahead of the others.
        JsonObject radio = yojana.getAsJsonArray("report_form_defination").get(0).getAsJsonObject().deepCopy();
        radio.addProperty("_id", "f0");
        radio.addProperty("caption", "Plinth done");
        radio.addProperty("field_type", "radio");
        radio.addProperty("sort_order", 0);
        // Radio first, then the existing definitions; this shifts every field down one, so name is
        // index 1, Stage index 2 and the photo index 3.
        JsonArray fieldDefs = new JsonArray();
        fieldDefs.add(radio);
        fieldDefs.addAll(yojana.getAsJsonArray("report_form_defination"));
        yojana.add("report_form_defination", fieldDefs);

        ReportFormActivity form = openReportForm().get();
        LinearLayout fields = (LinearLayout) form.findViewById(R.id.mainLayout);
        ((EditText) fields.getChildAt(1).findViewById(R.id.editText)).setText("Meena Devi");
        fields.getChildAt(2).findViewById(R.id.textDropDownValue).performClick();
        android.content.Intent stages = nextStarted(form, SelectLookupActivity.class);
        SelectLookupActivity stage = open(stages, SelectLookupActivity.class);
        clickItem((ListView) stage.findViewById(R.id.lvLookup), "Roof");
        returnResult(form, stages, stage);
        layOut(form.getWindow().getDecorView());
        touch(fields.getChildAt(3).findViewById(R.id.flPhoto));
        // The gallery result is a file Uri for the test photo.
        click(ShadowDialog.getLatestDialog(), "Gallery");
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(photo())));
        // The radio field is left unanswered when the form is submitted.
        form.onClickSubmitForm(null);
        waitForTasks();

        // Each value must stay paired with its own caption in extra_fields even though the
        // unanswered radio sits before them.
        String sent = server.getStore().rows("documents").get(0).get("extra_fields").toString();
        assertTrue(sent, sent.contains("{\"caption\":\"Beneficiary name\",\"value\":\"Meena Devi\"}"));
        assertTrue(sent, sent.contains("{\"caption\":\"Stage\",\"value\":\"Roof\"}"));
    }

    /** Opens the yojana list, the server holding yojanas y1 to y(count), perPage of them (two phase rows each) a page. */
    private YojanaListActivity openYojanaList(int count, int perPage) {
        // per_page limits how many yojanas one page returns.
        server.getStore().settings().addProperty("per_page", perPage);
        // Starts at 2 because y1 is already seeded; copies get ids y2 to y(count), and for a count
        // of 1 the loop never runs.
        for (int n = 2; n <= count; n++) {
            JsonObject more = server.getStore().find("yojanas", "y1").deepCopy();
            more.addProperty("_id", "y" + n);
            server.getStore().table("yojanas").add(more);
        }
        FieldAppHomeScreenActivity home = home();
        home.findViewById(R.id.llYojana).performClick();
        YojanaListActivity yojanas = openNext(home, YojanaListActivity.class);
        waitForTasks();
        return yojanas;
    }

    /**
     * Its shadow is given a null active network to make the app see no connection.
     */
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) UMApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void aPullAfterTheSecondPageReloadsTheListFromTheFirst() {
        // Both pages are shown: the first page's last row asked for the second.
        PullToRefreshListView pull = (PullToRefreshListView) openYojanaList(2, 1).findViewById(R.id.lvYojana);
        // Two yojanas at one per page, two phase rows each: 2 x 2 = 4 rows after the headers.
        assertEquals(4, pull.getListview().getAdapter().getCount() - pull.getListview().getHeaderViewsCount());
        pull.setRefreshing();
        waitForTasks();
        // After the pull the count is 4 again, so the pull reloads page one and page two follows,
        // rather than adding rows to those already shown.
        assertEquals(4, pull.getListview().getAdapter().getCount() - pull.getListview().getHeaderViewsCount());
    }

    @Test
    public void aPullThatFindsASecondPageLetsTheLastRowLoadIt() {
        // The one page's last row has been shown; then a yojana is added and the list pulled.
        PullToRefreshListView pull = (PullToRefreshListView) openYojanaList(1, 1).findViewById(R.id.lvYojana);
        // The list held one page of 2 rows; adding y2 now makes a second page exist.
        JsonObject more = server.getStore().find("yojanas", "y1").deepCopy();
        more.addProperty("_id", "y2");
        server.getStore().table("yojanas").add(more);
        pull.setRefreshing();
        waitForTasks();
        // The pull reloads page one, and its last row then fetches page two: 2 + 2 = 4.
        assertEquals(4, pull.getListview().getAdapter().getCount() - pull.getListview().getHeaderViewsCount());
    }

    @Test
    public void aPullThatLoadsNothingClosesItsHeader() {
        // With 20 per page the single yojana makes a single page.
        PullToRefreshListView pull = (PullToRefreshListView) openYojanaList(1, 20).findViewById(R.id.lvYojana);
        // Kept so the network can be restored after the offline pull.
        NetworkInfo on = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        pull.setRefreshing();
        waitForTasks();
        // A pull with no connection must still end with its header closed.
        assertFalse(pull.isRefreshing());
        // Online, with the server down.
        shadowOf(connectivity()).setActiveNetworkInfo(on);
        server.stop();
        pull.setRefreshing();
        waitForTasks();
        // A pull that fails against the stopped server must close its header too.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void aNextPageMissedOfflineIsAskedAgainOnline() {
        // Three yojanas at two per page: the first page shows 2 x 2 = 4 rows.
        ListView list = ((PullToRefreshListView) openYojanaList(3, 2).findViewById(R.id.lvYojana)).getListview();
        // The row adapter is unwrapped from the header adapter, so its count leaves out header
        // views.
        BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(4, rows.getCount());
        // The user scrolls to the last row offline, and again once online.
        NetworkInfo on = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // getView for position 3, the last row, is what asks for the next page; it is called
        // directly in place of scrolling.
        rows.getView(3, null, list);
        waitForTasks();
        shadowOf(connectivity()).setActiveNetworkInfo(on);
        rows.getView(3, null, list);
        waitForTasks();
        // The online retry adds y3's two rows: 4 + 2 = 6.
        assertEquals(6, rows.getCount());
    }

    @Test
    public void theConsolidatedReportSumsTheRoadCheckingFormsOfAProject() throws Exception {
        login("officer@example.com", "officer123");
        for (String feet : new String[] { "120", "80" }) {
            RoadCheckingForm form = new RoadCheckingForm();
            form.setProjectcode("RW-101");
            form.setContractorName("Shree Infra");
            // The checking date is today's date in dd-MM-yyyy form.
            form.setCheckingDate(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
            form.setLengthResurfaceDesignedInFeet(feet);
            CreateReportTask task = new CreateReportTask(UMApp.getApp(), null, new LatLng(23.2205, 72.64), 1, 101, null,
                    "Sector 7", form, "1", "15", "test");
            // Each form must be created successfully before the summary is opened.
            assertTrue(run(task, photo().getPath(), "Road checking", "Resurfacing"));
        }

        RCFMenuActivity rcf = open(new android.content.Intent(UMApp.getApp(), RCFMenuActivity.class), RCFMenuActivity.class);
        rcf.findViewById(R.id.llAggregatedRCF).performClick();
        ConsolidatedDialogActivity dialog = openNext(rcf, ConsolidatedDialogActivity.class);
        dialog.onClickConsolidatedSummary(null);
        ConsolidatedSummaryActivity summary = openNext(dialog, ConsolidatedSummaryActivity.class);
        waitForTasks();
        ListView projects = (ListView) summary.findViewById(R.id.lvSummaryReport);
        // Both forms share project RW-101, so the summary has one row, and its 120 + 80 feet show
        // as 200.
        assertEquals(1, projects.getAdapter().getCount());
        assertNotNull(findByText(projects, "RW-101"));
        assertNotNull(findByText(projects, "200"));

        clickItem(projects, "RW-101");
        ConsolidatedDailyReportActivity daily = openNext(summary, ConsolidatedDailyReportActivity.class);
        // Only that the daily report opens is checked.
        assertNotNull(daily);
    }
}
