/*
 * Robolectric tests drive the field app's home screen against a stub server started fresh for each
 * test. They check what the screen shows from the server's data and where its rows, side menu and
 * quick-access buttons lead. Each test first seeds the server store or the local database, then
 * opens the home through the shared sign-in helper and waits for queued tasks before reading
 * views, because counts and lookup lists arrive from background work. The server is the one state
 * shared by setUp, the tests and tearDown.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.AttendancePurpose;
import com.fendevel.smartcity311.model.InspectionReports;
import com.fendevel.smartcity311.model.IssuePriority;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1 of the field app: the home screen an officer lands on after signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldHomeJobTest {

    /**
     * Stub backend that the tests seed through its store and read back to see what the app sent; a
     * new one is assigned for every test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Started before any screen opens, since signing in and the home's loading both talk to
        // it.
        server = startServer();
        // Done in setUp so every test starts with location on, whatever an earlier test left.
        locationOn();
    }

    @After
    public void tearDown() {
        // An @After method runs even when an assertion fails, so a failed test still stops its
        // server before the next test starts one.
        stopServer(server);
    }

    /**
     * Waiting for tasks before returning lets the home finish its loading, so callers can read the
     * menu, counts and lookups straight away.
     */
    private FieldAppHomeScreenActivity home() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        return home;
    }

    /**
     * Gives the display name that the stored menu list holds for a server menu key, so assertions
     * follow whatever labels the server sent; returns null when no entry has that name.
     */
    private static String navName(String name) {
        for (InnerMenu menu : UMApp.getApp().getPrefs().getMenuList())
            if (menu.getName().equals(name))
                return menu.getNavName();
        return null;
    }

    @Test
    public void theHomeShowsTheServersMenuCountsAndStoresTheLookups() throws Exception {
        // Seeded before sign-in so the home's notification count has one unread entry to show.
        JsonObject unread = new JsonObject();
        unread.addProperty("_id", "n-test");
        unread.addProperty("__to", "u2");
        unread.addProperty("parent_type", "issue");
        unread.addProperty("is_read", false);
        server.getStore().insert("notifications", unread);
        // Stored locally as the offline draft that the drafts row must count.
        InspectionReports draft = new InspectionReports();
        draft.setDescription("Illegal mining near the river");
        draft.setDate("05-Mar-2016 10:30 AM");
        UMApp.getApp().getDbHelper().fillObject(InspectionReports.class, draft);

        // Opened only after both stores are seeded, because the home reads them while it loads.
        final FieldAppHomeScreenActivity home = home();

        // The rows the server's menu enables, under its names.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llFieldReports).getVisibility());
        // The expected label comes from navName rather than a literal, so it stays tied to the
        // server's menu entry.
        assertEquals(navName("other_duties"), ((TextView) home.findViewById(R.id.textFieldReports)).getText().toString());
        assertEquals(navName("citizen_issues"), ((TextView) home.findViewById(R.id.textCitizenIssues)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivCreateFI).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivMarkAttendance).getVisibility());
        assertNotNull(((ImageView) home.findViewById(R.id.ivCreateFI)).getDrawable());
        assertNotNull(((ImageView) home.findViewById(R.id.ivMarkAttendance)).getDrawable());
        assertNotNull("the side-menu button draws", ((ImageView) home.findViewById(R.id.ivMenu)).getDrawable());
        // The unread notification.
        assertEquals("1", ((TextView) home.findViewById(R.id.textNotificationCount)).getText().toString());
        // The lookup lists of the upgrade check are stored for the screens that list them.
        assertEquals(3, UMApp.getApp().getDbHelper().getAll(AttendancePurpose.class).size());
        // These are fixed counts the stub server's lookups are expected to hold: three issue
        // priorities and six minerals.
        assertEquals(3, UMApp.getApp().getDbHelper().getAll(IssuePriority.class).size());
        assertEquals(6, UMApp.getApp().getDbHelper().getAll(Mineral.class).size());

        // The drafts row counts the offline report and opens the draft lists.
        waitUntil(new Callable<Boolean>() {
            // Polled rather than asserted once, because the row can turn visible later than the
            // tasks that waitForTasks covers.
            public Boolean call() {
                return home.findViewById(R.id.llDraft).getVisibility() == View.VISIBLE;
            }
        });
        // One, for the single draft stored before the home opened.
        assertEquals("1", ((TextView) home.findViewById(R.id.tfDraftCount)).getText().toString());
        home.findViewById(R.id.llDraft).performClick();
        // The draft lists screen the row is expected to start.
        final DraftMenuActivity drafts = openNext(home, DraftMenuActivity.class);
        // The drafts screen counts on a thread of its own.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The same single draft, now counted under field reports.
                return "1".equals(((TextView) drafts.findViewById(R.id.tvFieldReportsCount)).getText().toString());
            }
        });
    }

    @Test
    public void vacationModeIsTurnedOff() {
        Store st = server.getStore();
        // The officer's live row in the store: vacation mode is set on it before sign-in, and the
        // same object is read later to see the server's change.
        JsonObject officer = st.find("users", "u2");
        officer.addProperty("vacation_mode", true);

        FieldAppHomeScreenActivity home = home();
        android.widget.CheckBox leave = (android.widget.CheckBox) home.findViewById(R.id.cbLeave);
        assertTrue(leave.isChecked());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llVacationMode).getVisibility());

        // Unticking asks for confirmation; answering Yes sends the change, and waitForTasks lets
        // that request finish before the checks.
        leave.performClick();
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitForTasks();

        // Read from the store row itself, so this shows the request reached the server and not
        // only that the box unticked.
        assertFalse(officer.get("vacation_mode").getAsBoolean());
        assertFalse(leave.isChecked());
        assertEquals(View.GONE, home.findViewById(R.id.llVacationMode).getVisibility());
        // The local preference must agree with the server and the view.
        assertFalse(UMApp.getApp().getPrefs().isVacationModeEnable());
    }

    @Test
    public void theProfileAndTheFeedbackListOpenFromTheHome() throws Exception {
        FieldAppHomeScreenActivity home = home();
        // A feedback and a report are posted directly before the screens open, so the profile's
        // month count and the feedback list each have one entry to show.
        assertTrue(new WebService().feedback("The map loads slowly", null, null).isSuccess());
        assertTrue(run(new com.fendevel.smartcity311.fieldapp.tasks.CreateReportTask(UMApp.getApp(), null,
                new com.google.android.gms.maps.model.LatLng(23.2205, 72.64), 1, 101, null, "Sector 7", null, "1", "15", "test"),
                photo().getPath(), "Roads - Pothole", "Pit on the haul road"));

        // Looked up from the window's root view, which covers the whole window, including the side
        // menu.
        ListView menu = (ListView) home.getWindow().getDecorView().getRootView().findViewById(R.id.lvMenu);
        // Position 0 is expected to be the profile row; the next started activity confirms it.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ProfileDetailActivity profile = openNext(home, ProfileDetailActivity.class);
        waitForTasks();
        // The name must match the officer's row in the stub store.
        assertEquals("Ravi Patel", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        // The report posted above counts in this month's.
        assertEquals("1", ((TextView) profile.findViewById(R.id.tvThisMonthCount)).getText().toString());

        home.findViewById(R.id.llFeedbacks).performClick();
        FeedbackListActivity feedbacks = openNext(home, FeedbackListActivity.class);
        waitForTasks();
        assertTrue(findByText(feedbacks.findViewById(R.id.lvFeedback), "The map loads slowly") != null);
        // Loaded once: the feedback is listed once.
        ListView list = ((PullToRefreshListView) feedbacks.findViewById(R.id.lvFeedback)).getListview();
        // Header rows of the pull-to-refresh list are taken out of the count, leaving only
        // feedback rows.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
        assertFalse(feedbacks.findViewById(R.id.tvShowAllFeedbacks).isShown());
    }

    @Test
    public void offlineTheProfilePhotoTapOpensNothing() {
        FieldAppHomeScreenActivity home = home();
        ListView menu = (ListView) home.getWindow().getDecorView().getRootView().findViewById(R.id.lvMenu);
        clickItem(menu, "My profile");
        // The network is dropped after the menu click but before the profile opens, so the profile
        // screen starts with no active network.
        shadowOf((ConnectivityManager) UMApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProfileDetailActivity profile = openNext(home, ProfileDetailActivity.class);
        // Called directly with a null view; with no active network, no activity may be started.
        profile.photoThumbClick(null);
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void aCitizensSideMenuRowsDoWhatTheySay() throws Exception {
        // Signs in with the citizen account instead of the officer's, so the side menu shows the
        // citizen's rows.
        FieldAppHomeScreenActivity home = open(signIn("citizen@example.com", "citizen123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        ListView menu = (ListView) home.getWindow().getDecorView().getRootView().findViewById(R.id.lvMenu);
        clickItem(menu, "My profile");
        nextStarted(home, ProfileDetailActivity.class);
        clickItem(menu, "Feedback");
        nextStarted(home, com.fendevel.smartcity311.activity.FeedbackActivity.class);
        clickItem(menu, "Log out");
        // Logging out does work of its own, so the start screen and the login flag are checked
        // only after waitForTasks.
        waitForTasks();
        nextStarted(home, com.fendevel.smartcity311.activity.StartActivity.class);
        assertFalse(UMApp.getApp().getPrefs().isLogged());
    }

    @Test
    public void theQuickAccessStartsAReportCapture() {
        FieldAppHomeScreenActivity home = home();
        // The quick-access button shows a chooser dialog whose video and photo buttons each start
        // a capture screen.
        home.findViewById(R.id.ivCreateFI).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnVideo).performClick();
        Intent video = nextStarted(home, com.fendevel.smartcity311.activity.RecordVideoActivity.class);
        // Both flags are expected on the video intent, marking it as a report and as a quick one.
        assertTrue(video.getBooleanExtra("extra.is.report", false));
        assertTrue(video.getBooleanExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK, false));

        // Pressed again to get a fresh chooser, since getLatestDialog returns only the newest
        // dialog shown.
        home.findViewById(R.id.ivCreateFI).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPhoto).performClick();
        nextStarted(home, com.fendevel.smartcity311.activity.CamActivity.class);
    }
}
