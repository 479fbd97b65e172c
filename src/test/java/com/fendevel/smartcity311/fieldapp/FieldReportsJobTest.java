/*
 * Robolectric tests cover field reports against a stub server. They create a report online through
 * the GPS, description and submit screens, keep one as a local draft while offline and sync it
 * later, mail ticked reports, and check how a draft sync run counts failures. Each test reaches
 * the report menu through the signed-in home, seeds local drafts or server rows as needed, and
 * checks the outcome in the server store, its outbox or the local database. Network state is
 * toggled through the shadow connectivity manager and switched back on in tearDown.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.IssueDescriptionActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;
import com.fendevel.smartcity311.model.InspectionReports;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2 of the field app: field reports (create online and as an offline draft, my reports, detail).
 */
@RunWith(RobolectricTestRunner.class)
public class FieldReportsJobTest {

    /**
     * Stub backend, assigned for every test; its store and outbox are where the tests check what
     * the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Started before any screen opens, because sign-in and the menu's loading both reach it.
        server = startServer();
        locationOn();
    }

    @After
    public void tearDown() {
        // The network is switched back on before the server stops, so a test that ends offline
        // leaves each test ending with a connection.
        network(true);
        stopServer(server);
    }

    /**
     * Sets or clears the active network in the shadow connectivity manager: true installs a
     * connected Wi-Fi network info, and false leaves no active network at all.
     */
    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Reaches the report menu by signing in, opening the home and tapping its field reports row,
     * waiting after each screen so its loading is done.
     */
    private FieldReportMenuActivity menu() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llFieldReports).performClick();
        FieldReportMenuActivity menu = openNext(home, FieldReportMenuActivity.class);
        waitForTasks();
        return menu;
    }

    /** What the description screen hands on to the last step (category, description, photo, the fix). */
    private static Intent described(Intent fromMenu, String path, boolean video, String description) {
        // The copy constructor keeps every extra of the given intent, such as the location and the
        // report flag, and only the target changes to the submit screen, so the fix from the GPS
        // step reaches submit unchanged.
        Intent intent = new Intent(fromMenu).setClass(RuntimeEnvironment.getApplication(), ReportSubmitDetailActivity.class);
        intent.putExtra(IssueDescriptionActivity.EXTRA_IMAGE_PATH, path);
        intent.putExtra(ReportSubmitDetailActivity.EXTRA_IS_VIDEO_POST, video);
        // Category 1 and sub-category 101 go with their names; the first test checks subcat_id 101
        // on the posted report.
        intent.putExtra(IssueDescriptionActivity.EXTRA_CATEGORY, 1);
        intent.putExtra("extra.category.name", "Roads");
        intent.putExtra(IssueDescriptionActivity.EXTRA_SUB_CATEGORY, 101);
        intent.putExtra("extra.sub.category.name", "Pothole");
        intent.putExtra("extra.issue.description", description);
        return intent;
    }

    @Test
    public void aReportGoesOutWithTheFixTheGpsScreenGot() throws Exception {
        // Set in the server settings before sign-in, so the settings the app loads have video off
        // for field reports.
        server.getStore().settings().addProperty("video_for_field_report", false);
        FieldReportMenuActivity menu = menu();

        menu.findViewById(R.id.llCreateFieldReports).performClick();
        Intent gpsIntent = nextStarted(menu, AcquiringGPSLocationActivity.class);
        // The GPS screen is opened from the exact intent the menu started, so its result can go
        // back to the menu as the answer to that request.
        AcquiringGPSLocationActivity gps = open(gpsIntent, AcquiringGPSLocationActivity.class);
        // The fix is set after the screen opens; the next button then returns it as the result.
        fix(23.2205, 72.6400);
        gps.btnNextClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(gps).getResultCode());
        // The GPS result is handed to the menu by hand through its shadow, which makes the menu
        // start the description screen.
        shadowOf(menu).receiveResult(gpsIntent, Activity.RESULT_OK, shadowOf(gps).getResultIntent());
        Intent description = nextStarted(menu, IssueDescriptionActivity.class);
        Location fix = description.getParcelableExtra("extra.location");
        assertNotNull("the fix from the GPS screen is handed on", fix);
        assertEquals(23.2205, fix.getLatitude(), 1e-6);

        // The description step is skipped: described builds what it would pass on, on top of the
        // intent the menu gave it.
        ReportSubmitDetailActivity submit = open(described(description, photo().getPath(), false,
                "Deep pothole at the quarry gate"), ReportSubmitDetailActivity.class);
        submit.submitClick(null);
        waitForTasks();

        // The first issue row is the report just submitted.
        JsonObject report = server.getStore().rows("issues").get(0);
        assertEquals("report", report.get("__kind").getAsString());
        assertEquals(101, report.get("subcat_id").getAsInt());
        assertEquals(23.2205, report.get("latitude").getAsDouble(), 1e-6);
        // The stored image URL is expected to start with the stub server's local address.
        assertTrue(report.getAsJsonObject("image_url").get("original").getAsString().startsWith("http://127.0.0.1:8311/"));

        // My reports lists it; a row opens its detail.
        menu.findViewById(R.id.llMyFieldReports).performClick();
        ViewReportsActivity mine = openNext(menu, ViewReportsActivity.class);
        waitForTasks();
        ExpandableListView list = (ExpandableListView) mine.findViewById(R.id.lvReports);
        clickItem(list, "Deep pothole at the quarry gate");
        Intent detail = nextStarted(mine, CitizenIssueDetailActivity.class);
        // The detail intent carries the id of the stored row, tying the list row to the report
        // just posted.
        assertEquals(report.get("_id").getAsString(), detail.getStringExtra("extra.issue.id"));

        // The detail offers the actions of the user's own list: the first comment on the report is written there.
        CitizenIssueDetailActivity shown = open(detail, CitizenIssueDetailActivity.class);
        waitForTasks();
        assertEquals(android.view.View.VISIBLE, shown.findViewById(R.id.fab).getVisibility());
        shown.findViewById(R.id.fab).performClick();
        clickItem((android.widget.ListView) shown.findViewById(R.id.lvActions), "Comment");
        com.fendevel.smartcity311.fieldapp.citizenissue.CommentListActivity comments = openNext(shown,
                com.fendevel.smartcity311.fieldapp.citizenissue.CommentListActivity.class);
        waitForTasks();
        type(comments, R.id.edComment, "Filled with gravel");
        comments.onCommentSend(null);
        waitForTasks();
        JsonObject comment = server.getStore().rows("comments").get(0);
        assertEquals("Filled with gravel", comment.get("content").getAsString());
        // The parent field equals the report's id element, so the comment is attached to that
        // report.
        assertEquals(report.get("_id"), comment.get("__parent"));
    }

    @Test
    public void offlineAVideoReportIsKeptAsADraftAndSentLater() throws Exception {
        FieldReportMenuActivity menu = menu();
        // Carries the report flag and a fix, like the intent the create flow hands on, because
        // this test never runs the GPS screen's result.
        Intent fromMenu = new Intent();
        fromMenu.putExtra("extra.is.report", true);
        fromMenu.putExtra("extra.location", fix(23.2205, 72.6400));

        // Turned off before Create is tapped, so the menu shows its no-connection dialog instead
        // of going straight on.
        network(false);
        // The menu's draft entry lets Create keep a report offline: it asks, then takes the fix.
        assertTrue(UMApp.getApp().getPrefs().isFieldReportOfflineMode());
        menu.findViewById(R.id.llCreateFieldReports).performClick();
        assertEquals("No Internet or 3G Network", dialogText(R.id.tvTitle));
        // Confirming the dialog still starts the GPS screen; the test only checks that it started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        nextStarted(menu, AcquiringGPSLocationActivity.class);
        ReportSubmitDetailActivity submit = open(described(fromMenu, photo().getPath(), true, "Trucks without passes"),
                ReportSubmitDetailActivity.class);
        // Offline, submitting stores the report locally: one inspection report appears and no
        // issue reaches the server.
        submit.submitClick(null);
        assertEquals(1, UMApp.getApp().getDbHelper().getAll(InspectionReports.class).size());
        assertTrue(server.getStore().rows("issues").isEmpty());

        // Back online, the draft list can sync the stored report.
        network(true);
        menu.findViewById(R.id.llMyFieldReportsDraft).performClick();
        ViewDraftReportsActivity drafts = openNext(menu, ViewDraftReportsActivity.class);
        // Every draft starts selected, so the button offers to unselect them.
        assertEquals(drafts.getString(R.string.unselect_all), ((TextView) drafts.findViewById(R.id.btnSelectAll)).getText().toString());
        // Syncing asks first; Yes starts the run, and waitForTasks waits for the upload.
        drafts.onSyncReports(null);
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitForTasks();

        List<JsonObject> issues = server.getStore().rows("issues");
        assertEquals(1, issues.size());
        assertEquals("Trucks without passes", issues.get(0).get("description").getAsString());
        assertTrue("a video draft goes out as a video post", issues.get(0).get("is_video_post").getAsBoolean());
        // A synced draft is removed from the local database.
        assertTrue(UMApp.getApp().getDbHelper().getAll(InspectionReports.class).isEmpty());

        // A row reused for a draft without a photo shows none.
        for (String path : new String[] { photo().getPath(), null }) {
            // The dates are chosen so the draft without a photo (date 2) is expected at position 0
            // and the one with a photo at position 1.
            InspectionReports draft = new InspectionReports();
            draft.setDescription("Draft");
            draft.setImagePath(path);
            draft.setDate(path == null ? "2" : "1");
            UMApp.getApp().getDbHelper().fillObject(InspectionReports.class, draft);
        }
        menu.findViewById(R.id.llMyFieldReportsDraft).performClick();
        drafts = openNext(menu, ViewDraftReportsActivity.class);
        android.widget.ListAdapter rows = ((android.widget.ListView) drafts.findViewById(R.id.lvForm)).getAdapter();
        // The view built for position 1 is passed back as the recycled view for position 0, so
        // that row must drop the photo it held.
        android.view.View row = rows.getView(0, rows.getView(1, null, null), null);
        assertNull(((android.widget.ImageView) row.findViewById(R.id.ivPhoto)).getDrawable());
    }

    @Test
    public void tickedReportsAreSentByMail() throws Exception {
        // The report is posted directly before the menu opens, so the mail list has a row to tick.
        login("officer@example.com", "officer123");
        com.fendevel.smartcity311.fieldapp.tasks.CreateReportTask task = new com.fendevel.smartcity311.fieldapp.tasks.CreateReportTask(
                UMApp.getApp(), null, new com.google.android.gms.maps.model.LatLng(23.2205, 72.64), 1, 101, null,
                "Sector 7", null, "1", "15", "test");
        assertTrue(run(task, photo().getPath(), "Roads - Pothole", "Pit on the haul road"));
        FieldReportMenuActivity menu = menu();

        menu.findViewById(R.id.llSendMailFieldReports).performClick();
        ViewReportsActivity reports = openNext(menu, ViewReportsActivity.class);
        waitForTasks();
        ExpandableListView list = (ExpandableListView) reports.findViewById(R.id.lvReports);
        android.view.View row = null;
        // Only rows already laid out are searched; the report's row is the one holding its
        // description text.
        for (int i = 0; i < list.getChildCount(); i++)
            if (findByText(list.getChildAt(i), "Pit on the haul road") != null)
                row = list.getChildAt(i);
        assertNotNull(row);
        // Ticking the row's mail box selects it for the mail that onSendMailClick prepares.
        row.findViewById(R.id.cbSendMail).performClick();
        reports.onSendMailClick(null);
        com.fendevel.smartcity311.roadwork.RCFSendMailActivity mail = openNext(reports,
                com.fendevel.smartcity311.roadwork.RCFSendMailActivity.class);
        type(mail, R.id.editEmail, "director@example.com");
        mail.onClickSendReport(null);
        waitForTasks();

        // The last outbox entry is the mail this send produced; its recipient must be the typed
        // address.
        java.util.Map<String, String> sent = server.getOutbox().get(server.getOutbox().size() - 1);
        assertEquals("director@example.com", sent.get("to"));
    }

    @Test
    public void aDraftWithoutItsFixDoesNotStopTheRunOfDrafts() throws Exception {
        FieldReportMenuActivity menu = menu();
        for (String latitude : new String[] { "", "23.2205" }) {
            // An empty latitude marks the draft without a fix; the other draft has the latitude
            // and a different date.
            InspectionReports draft = new InspectionReports();
            draft.setDescription(latitude.isEmpty() ? "No fix" : "With fix");
            draft.setImagePath(photo().getPath());
            draft.setDate(latitude.isEmpty() ? "02-Jan-2024 10:00 AM" : "01-Jan-2024 10:00 AM");
            draft.setCategory(1);
            draft.setSubCategory(101);
            draft.setLocation_latitude(latitude);
            draft.setLocation_longitude("72.64");
            UMApp.getApp().getDbHelper().fillObject(InspectionReports.class, draft);
        }
        menu.findViewById(R.id.llMyFieldReportsDraft).performClick();
        ViewDraftReportsActivity drafts = openNext(menu, ViewDraftReportsActivity.class);
        drafts.onSyncReports(null);
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitForTasks();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the row's slide-out

        // The draft without a fix is counted as failed and the next one still goes out.
        assertEquals("With fix", server.getStore().rows("issues").get(0).get("description").getAsString());
        // The summary text is read from the newest dialog's message view.
        assertEquals("1 Report successfully synced with server. 1 Report failed in syncing", dialogText(R.id.tvMessage));
    }

    @Test
    public void aDraftTheServerDoesNotAnswerCountsAsFailedAndTheNextIsStillSent() throws Exception {
        FieldReportMenuActivity menu = menu();
        for (String description : new String[] { "First", "Second" }) {
            InspectionReports draft = new InspectionReports();
            draft.setDescription(description);
            draft.setDate("01-Jan-2024 10:00 AM");
            draft.setLocation_latitude("23.2205");
            draft.setLocation_longitude("72.64");
            UMApp.getApp().getDbHelper().fillObject(InspectionReports.class, draft);
        }
        menu.findViewById(R.id.llMyFieldReportsDraft).performClick();
        ViewDraftReportsActivity drafts = openNext(menu, ViewDraftReportsActivity.class);
        // Stopped after the draft list opens, so both uploads in the run get no answer.
        server.stop();
        drafts.onSyncReports(null);
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitForTasks();

        // Both unanswered drafts were tried and counted, so the run ends with its summary.
        boolean summary = false;
        // Every shown dialog is searched, since the summary need not be the latest one.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.tvMessage);
            // With |=, the flag stays true once any dialog matches.
            summary |= message != null && message.getText().toString()
                    .equals("0 Report successfully synced with server. 2 Report failed in syncing");
        }
        assertTrue("the run's summary is shown", summary);
        // The run's progress dialog is gone; the drafts stay for a later sync.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            assertTrue(!(dialog instanceof android.app.ProgressDialog) || !dialog.isShowing());
        // Both drafts stay in the database, since neither was sent.
        assertEquals(2, UMApp.getApp().getDbHelper().getAll(InspectionReports.class).size());
    }
}
