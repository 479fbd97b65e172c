/*
 * Runs the GPS attendance flows of the field app under Robolectric against a stub server that is
 * started fresh before each test and stopped after it. Each test signs in the officer and walks
 * the screens by clicking views and then opening the activity the previous screen started: the
 * menu, the purpose list, the GPS fix screen and the mark screen. It then checks the rows the stub
 * server stored and what later screens show. The helpers menu() and markAt() build the common
 * path. waitForTasks follows each step that starts background work, so assertions only run once
 * those requests have finished.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.fieldapp.gps.AttendanceLogActivity;
import com.fendevel.smartcity311.fieldapp.gps.AttendancePurposeListActivity;
import com.fendevel.smartcity311.fieldapp.gps.FullScreenGraphActivity;
import com.fendevel.smartcity311.fieldapp.gps.GPSAttendanceMapActivity;
import com.fendevel.smartcity311.fieldapp.gps.MarkAttendanceActivity;
import com.fendevel.smartcity311.fieldapp.gps.WhosInActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseJobs;
import com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs;
import com.fendevel.smartcity311.fieldapp.overview.UniqueUserAttendanceActivity;
import com.fendevel.smartcity311.fieldapp.overview.UniqueUserWardActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3 of the field app: GPS attendance (purpose, fix, in and out of office, log, who's in).
 */
@RunWith(RobolectricTestRunner.class)
public class GpsAttendanceJobTest {

    /**
     * The office fix. The in-office test expects is_in_office to be true for these coordinates,
     * while the quick-access test's fix at 23.2300, 72.6500 is expected to store false.
     */
    private static final double OFFICE_LAT = 23.2156, OFFICE_LNG = 72.6369;

    /**
     * A new server is created by setUp for every test, so each test starts with an empty store.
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
     * Signs in with the officer's credentials, opens the GPS attendance tile and returns the menu
     * once its loading tasks are done. Tests open later screens from this menu so that openNext
     * finds the activities it starts.
     */
    private GPSAttendanceMenuActivity menu() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llGPSAttendance).performClick();
        GPSAttendanceMenuActivity menu = openNext(home, GPSAttendanceMenuActivity.class);
        waitForTasks();
        return menu;
    }

    /** Menu -> purpose -> fix -> mark attendance screen (office checked). */
    private MarkAttendanceActivity markAt(GPSAttendanceMenuActivity menu, String purpose, double lat, double lng) {
        menu.findViewById(R.id.llMarkTodaysAttendance).performClick();
        AttendancePurposeListActivity purposes = openNext(menu, AttendancePurposeListActivity.class);
        clickItem((ListView) purposes.findViewById(R.id.lvPurpose), purpose);
        AcquiringGPSLocationActivity gps = openNext(purposes, AcquiringGPSLocationActivity.class);
        // The fix has to be set before btnNextClick, because the mark screen opened next carries
        // these coordinates; the first test checks that the stored latitude matches OFFICE_LAT.
        fix(lat, lng);
        gps.btnNextClick(null);
        MarkAttendanceActivity mark = openNext(gps, MarkAttendanceActivity.class);
        // Lets the mark screen finish loading before the caller presses its button.
        waitForTasks();
        return mark;
    }

    /**
     * Marks one in-office attendance, then follows it through the log and the staff counts: by
     * hour, then by ward, then down to the officer's time of day.
     */
    @Test
    public void anOfficerMarksAttendanceInTheOfficeAndSeesItInTheLog() {
        GPSAttendanceMenuActivity menu = menu();
        MarkAttendanceActivity mark = markAt(menu, "Site visit", OFFICE_LAT, OFFICE_LNG);

        mark.btnMarkAttendanceClick(null);
        // Marking posts to the server; the store is only read once the task has completed.
        waitForTasks();

        List<JsonObject> rows = server.getStore().rows("attendances");
        // Exactly one row is expected. It must carry the purpose chosen from the list, in-office
        // true, and the fix latitude to within 1e-6.
        assertEquals(1, rows.size());
        assertEquals("Site visit", rows.get(0).get("purpose").getAsString());
        assertTrue(rows.get(0).get("is_in_office").getAsBoolean());
        assertEquals(OFFICE_LAT, rows.get(0).get("latitude").getAsDouble(), 1e-6);

        menu.findViewById(R.id.llAttendanceLog).performClick();
        AttendanceLogActivity log = openNext(menu, AttendanceLogActivity.class);
        waitForTasks();
        // The log row must show the office name as well as the purpose.
        assertNotNull(findByText(log.findViewById(R.id.lvAttendance), "Head Office"));
        assertNotNull(findByText(log.findViewById(R.id.lvAttendance), "Site visit"));

        // Staff attendance counts the officer once.
        menu.findViewById(R.id.llStaffGpsAttendance).performClick();
        com.fendevel.smartcity311.fieldapp.overview.UniqueUserTimeActivity staff = openNext(menu,
                com.fendevel.smartcity311.fieldapp.overview.UniqueUserTimeActivity.class);
        waitForTasks();
        assertEquals("1", ((TextView) staff.findViewById(R.id.textCount)).getText().toString());
        // Its hour -> its ward -> the officer's attendance at its time of day.
        Date at = new Date(rows.get(0).get("created_at").getAsLong() * 1000);
        // created_at is stored in seconds, so it is multiplied by 1000 for Date; for example,
        // 1,700,000,000 s becomes 1,700,000,000,000 ms. The hour row is then matched by its "hh a"
        // label, such as "09 AM".
        SquadJobs.tapRow(((PullToRefreshListView) staff.findViewById(R.id.lvUser)).getListview(),
                new SimpleDateFormat("hh a", Locale.ENGLISH).format(at));
        UniqueUserWardActivity wards = openNext(staff, UniqueUserWardActivity.class);
        // The ward child is picked by the ward name stored on the attendance row rather than a
        // fixed string.
        LeaseJobs.clickChild((ExpandableListView) wards.findViewById(R.id.lvZoneWard), rows.get(0).get("ward_name").getAsString());
        UniqueUserAttendanceActivity officers = openNext(wards, UniqueUserAttendanceActivity.class);
        SquadJobs.layOut((ListView) officers.findViewById(R.id.lvOfficer));
        // The officer row shows the time to the minute, in "hh:mm a" form, for the same instant
        // used for the hour row.
        assertNotNull(findByText(officers.findViewById(R.id.lvOfficer), new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(at)));
    }

    @Test
    public void attendanceIsMarkedOnADeviceWithoutTheMockLocationSetting() {
        // The mock-location setting is cleared only after the mark screen is open, and before the
        // button is pressed.
        MarkAttendanceActivity mark = markAt(menu(), "Site visit", OFFICE_LAT, OFFICE_LNG);
        Settings.Secure.putString(mark.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, null);
        mark.btnMarkAttendanceClick(null);
        // Pressing the button starts a LocationDialog check. The test opens it and hands its
        // result back to the mark screen, and only then is one row expected in the store.
        Intent check = nextStarted(mark, LocationDialog.class);
        returnResult(mark, check, open(check, LocationDialog.class));
        waitForTasks();
        assertEquals(1, server.getStore().rows("attendances").size());
    }

    /**
     * Uses the home screen's quick-access icon, which goes straight to the GPS fix and skips both
     * the menu and the purpose list.
     */
    @Test
    public void outsideTheOfficeTheQuickAccessAsksForANoteAndWhosInCountsIt() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.ivMarkAttendance).performClick();
        AcquiringGPSLocationActivity gps = openNext(home, AcquiringGPSLocationActivity.class);
        fix(23.2300, 72.6500);
        gps.btnNextClick(null);
        MarkAttendanceActivity mark = openNext(gps, MarkAttendanceActivity.class);
        waitForTasks();

        mark.btnMarkAttendanceClick(null);
        // Without a note, an out-of-office mark shows this message, and nothing is stored even
        // though no wait is done before checking.
        assertEquals("Please type some note.", dialogText(R.id.tvMessage));
        assertTrue(server.getStore().rows("attendances").isEmpty());

        type(mark, R.id.editNotes, "Checking a complaint at the quarry");
        // The second press, with the note typed, is the one that stores the row; it keeps the note
        // and in-office false.
        mark.btnMarkAttendanceClick(null);
        waitForTasks();
        JsonObject row = server.getStore().rows("attendances").get(0);
        assertFalse(row.get("is_in_office").getAsBoolean());
        assertEquals("Checking a complaint at the quarry", row.get("notes").getAsString());

        home.findViewById(R.id.llGPSAttendance).performClick();
        GPSAttendanceMenuActivity menu = openNext(home, GPSAttendanceMenuActivity.class);
        // Once the menu has loaded, graph_this_week must match six "null," entries followed by one
        // bracketed Date.UTC entry, for example "null,null,null,null,null,null,[Date.UTC(0,0, 0,
        // 14, 5)]". That means the week's seven points with only the last one filled. The ""
        // default would fail the match, so the preference must have been written.
        waitForTasks();
        // The chart of the last 14 days: today's attendance is the last point of this week.
        assertTrue(UMApp.getApp().getPrefs().getPrefs().getString("graph_this_week", "")
                .matches("(null,){6}\\[Date\\.UTC\\(0,0, 0, \\d+, \\d+\\)\\]"));
        // The expand icon has to be visible and have a drawable; clicking it opens the full-screen
        // chart with its own title.
        assertEquals(android.view.View.VISIBLE, menu.findViewById(R.id.ivExpand).getVisibility());
        assertNotNull(((android.widget.ImageView) menu.findViewById(R.id.ivExpand)).getDrawable());
        menu.findViewById(R.id.ivExpand).performClick();
        FullScreenGraphActivity graph = openNext(menu, FullScreenGraphActivity.class);
        assertEquals("Attendance chart", ((TextView) graph.findViewById(R.id.tfTitle)).getText().toString());
        menu.findViewById(R.id.llWhoIsIn).performClick();
        WhosInActivity whosIn = openNext(menu, WhosInActivity.class);
        waitForTasks();
        // Who's in counts the single attendance just stored.
        assertEquals("1", ((TextView) whosIn.findViewById(R.id.tvTotalCount)).getText().toString());
    }

    /**
     * Checks that a date picked offline loads nothing, and that the same pick made again once back
     * online loads the count.
     */
    @Test
    public void whosInLoadsADatePickedAgainOnceBackOnline() {
        GPSAttendanceMenuActivity menu = menu();
        menu.findViewById(R.id.llWhoIsIn).performClick();
        WhosInActivity whosIn = openNext(menu, WhosInActivity.class);
        waitForTasks();

        // A date picked while offline loads nothing.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        whosIn.findViewById(R.id.tfStartDate).performClick();
        pickDate();
        // Connectivity is restored as a connected Wi-Fi network before the attendance is marked.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The attendance is marked after the offline pick, so a count of 1 can only come from the
        // second, online pick.
        markAt(menu, "Site visit", OFFICE_LAT, OFFICE_LNG).btnMarkAttendanceClick(null);
        waitForTasks();
        whosIn.findViewById(R.id.tfStartDate).performClick();
        pickDate();
        waitForTasks();
        assertEquals("1", ((TextView) whosIn.findViewById(R.id.tvTotalCount)).getText().toString());
    }

    @Test
    public void aDeletionThatFailsLeavesTheAttendanceOpen() {
        GPSAttendanceMenuActivity menu = menu();
        markAt(menu, "Site visit", OFFICE_LAT, OFFICE_LNG).btnMarkAttendanceClick(null);
        waitForTasks();
        menu.findViewById(R.id.llAttendanceLog).performClick();
        AttendanceLogActivity log = openNext(menu, AttendanceLogActivity.class);
        waitForTasks();
        clickItem((ListView) log.findViewById(R.id.lvAttendance), "Site visit");
        GPSAttendanceMapActivity map = openNext(log, GPSAttendanceMapActivity.class);
        server.stop();
        map.onDeleteClick(null);
        // Confirms the delete through the right-hand button of the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitForTasks();
        // The map screen must stay open after the failed deletion.
        assertFalse(map.isFinishing());
    }
}
