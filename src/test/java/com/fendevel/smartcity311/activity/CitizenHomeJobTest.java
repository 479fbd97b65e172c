/*
 * Exercises the citizen home screen's issue feed under Robolectric. Issues are first reported
 * through the shared support helpers as the officer or the citizen. The home is then opened, and
 * its list, map, paging, keyword search and category and ward filters are checked by counting
 * adapter rows. feedAdapter and feedCount are package-visible so the issue and profile tests can
 * reuse them, and markers reads the map's markers through reflection. setUp gives each test a new
 * stub server and tearDown stops it, so issues reported in one test are absent in the next.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.tasks.CreateIssueTask;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 4: the citizen home's issue feed, as list and map, paged and filtered.
 */
@RunWith(RobolectricTestRunner.class)
public class CitizenHomeJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /** The feed's list adapter (without the pull-to-refresh header). */
    static ListAdapter feedAdapter(HomeActivity home) {
        // The pull-to-refresh list adds a header, so its ListView's adapter can be a
        // HeaderViewListAdapter. Unwrapping it keeps header rows out of getCount and makes
        // getItem(0) the first issue.
        ListAdapter adapter = ((PullToRefreshListView) home.findViewById(R.id.lvIssues)).getListview().getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter;
    }

    /** The number of issues the feed lists. */
    static int feedCount(HomeActivity home) {
        return feedAdapter(home).getCount();
    }

    @Test
    public void theFeedListsFiltersAndResets() throws Exception {
        // Reports one issue as each user, so that of the two, the "Mine" filter below keeps
        // exactly one.
        login("officer@example.com", "officer123");
        reportIssue("Pothole", "Officer's pothole");
        login("citizen@example.com", "citizen123");
        reportIssue("Pothole", "Citizen's pothole");

        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        assertEquals(2, feedCount(home));
        // The map starts hidden. Tapping Nearby shows it with one marker per issue, and a second
        // tap hides it again.
        assertEquals(View.GONE, home.findViewById(R.id.mapContainer).getVisibility());

        home.findViewById(R.id.ibFilter).performClick();
        click(home, "Mine");
        click(home, "Done");
        waitForTasks();
        assertEquals(1, feedCount(home));

        home.findViewById(R.id.ibFilter).performClick();
        // Reset clears the Mine choice, and once the reload finishes both issues are back.
        click(home, "Reset");
        waitForTasks();
        assertEquals(2, feedCount(home));

        home.findViewById(R.id.tvNearby).performClick();
        waitForTasks();
        assertEquals(View.VISIBLE, home.findViewById(R.id.mapContainer).getVisibility());
        assertEquals(2, markers(home).size());
        home.findViewById(R.id.tvNearby).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.mapContainer).getVisibility());
    }

    @Test
    public void theFeedLoadsTheNextPageAtItsLastRowAndSearchesByKeyword() throws Exception {
        login("citizen@example.com", "citizen123");
        // Twenty-one issues against a first page of 20 leave exactly one for the next page.
        for (int i = 1; i <= 21; i++)
            reportIssue("Pothole", "Pothole number " + i);
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        assertEquals(20, feedCount(home));

        ListView list = ((PullToRefreshListView) home.findViewById(R.id.lvIssues)).getListview();
        // Measuring and laying the list out 100000 pixels tall makes every loaded row a visible
        // child, including the last one, which is what loads the next page. waitForTasks lets that
        // load finish, raising the count from 20 to 21.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        waitForTasks();
        assertEquals(21, feedCount(home));

        home.findViewById(R.id.ibFilter).performClick();
        // "number 7" matches only "Pothole number 7" of the 21: "number 17" contains "number 1",
        // not "number 7".
        type(home, R.id.edSearch, "number 7");
        click(home, "Done");
        waitForTasks();
        assertEquals(1, feedCount(home));
    }

    @Test
    public void theCategoryFilterKeepsThePickedCategory() throws Exception {
        login("citizen@example.com", "citizen123");
        reportIssue("Pothole", "A pothole");
        // The second issue is made with its own CreateIssueTask rather than reportIssue. The test
        // relies on it falling under the Garbage category picked below, as the final description
        // check shows.
        CreateIssueTask garbage = new CreateIssueTask(UMApp.getApp(), null, new LatLng(23.2205, 72.64), 2, 201, null,
                "Sector 7", "1", "15", "test");
        run(garbage, photo().getPath(), "Overflowing bin", "A full bin");
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        assertEquals(2, feedCount(home));

        home.findViewById(R.id.ibFilter).performClick();
        home.findViewById(R.id.tfRequestType).performClick();
        Intent toCategories = nextStarted(home, RequestTypeActivity.class);
        RequestTypeActivity categories = open(toCategories, RequestTypeActivity.class);
        ExpandableListView list = (ExpandableListView) categories.findViewById(R.id.lvRequestTypes);
        // The ExpandableListView must be measured and laid out before it has child rows to search
        // and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The first row's box is clicked, then the box of the Garbage row. The filtered feed
        // ending with only "A full bin" shows Garbage as the one pick left.
        list.getChildAt(0).findViewById(R.id.cbChecked).performClick();
        for (int i = 0; i < list.getChildCount(); i++)
            if (findByText(list.getChildAt(i), "Garbage") != null)
                list.getChildAt(i).findViewById(R.id.cbChecked).performClick();
        click(categories, "Done");
        waitForTasks();
        // Hands the picker's result back to the home. Without it, the filter pane's Done would
        // apply the old category choice.
        returnResult(home, toCategories, categories);
        click(home, "Done");
        waitForTasks();

        assertEquals(1, feedCount(home));
        assertEquals("A full bin", ((Issue) feedAdapter(home).getItem(0)).getDescription());
    }

    @Test
    public void theWardFilterKeepsThePickedWard() throws Exception {
        login("citizen@example.com", "citizen123");
        reportIssue("Pothole", "A pothole in Sector 7");
        run(new CreateIssueTask(UMApp.getApp(), null, new LatLng(23.223, 72.65), 1, 101, null, "Sector 11", "1", "15",
                "test"), photo().getPath(), "Pothole", "A pothole in Sector 11");
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");

        home.findViewById(R.id.ibFilter).performClick();
        home.findViewById(R.id.tfZone).performClick();
        Intent toZones = nextStarted(home, SelectZoneActivity.class);
        SelectZoneActivity zones = open(toZones, SelectZoneActivity.class);
        ExpandableListView list = (ExpandableListView) zones.findViewById(R.id.lvZones);
        // layOut does the same measure-and-layout that the category test does by hand.
        layOut(list);
        list.getChildAt(0).findViewById(R.id.cbChecked).performClick();
        clickItem(list, "Sector 11");
        click(zones, "Done");
        waitForTasks();
        returnResult(home, toZones, zones);
        click(home, "Done");
        waitForTasks();

        assertEquals(1, feedCount(home));
        assertEquals("A pothole in Sector 11", ((Issue) feedAdapter(home).getItem(0)).getDescription());
    }

    /** The markers on the home's map (the maps stand-in keeps them). */
    static List<?> markers(FragmentActivity activity) throws Exception {
        // Gets the map through getMapAsync, and waitForTasks lets the ready callback run. The
        // one-element array lets the anonymous callback store the map, since a captured local
        // cannot be reassigned. getMarkers is not public, so it is made accessible and called by
        // reflection; if the callback never ran, map[0] stays null and invoke fails.
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        waitForTasks();
        Method getMarkers = GoogleMap.class.getDeclaredMethod("getMarkers");
        getMarkers.setAccessible(true);
        return (List<?>) getMarkers.invoke(map[0]);
    }

    @Test
    public void wardsUntickedInTheZonePickerAreNotSavedWhenRefused() throws Exception {
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        home.findViewById(R.id.ibFilter).performClick();
        home.findViewById(R.id.tfZone).performClick();
        SelectZoneActivity zones = openNext(home, SelectZoneActivity.class);
        ExpandableListView list = (ExpandableListView) zones.findViewById(R.id.lvZones);
        layOut(list);
        // Clicking only the first row's box leaves no ward picked, so Done is refused with a
        // message. The loop then shows that every ward still has isFiltered true: the refused
        // choice was not saved.
        list.getChildAt(0).findViewById(R.id.cbChecked).performClick();
        click(zones, "Done");
        waitForTasks();
        assertEquals("Please select the zone.", dialogText(R.id.tvMessage));
        for (Ward ward : UMApp.getApp().getDbHelper().getAll(Ward.class))
            assertTrue(ward.getName(), ward.isFiltered());
    }

    @Test
    public void typesUntickedInTheCategoryPickerAreNotSavedWhenRefused() throws Exception {
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        home.findViewById(R.id.ibFilter).performClick();
        home.findViewById(R.id.tfRequestType).performClick();
        RequestTypeActivity categories = openNext(home, RequestTypeActivity.class);
        ExpandableListView list = (ExpandableListView) categories.findViewById(R.id.lvRequestTypes);
        layOut(list);
        // Same check as the ward test, for categories: after the refusal, every SubRequestType
        // must still be filtered.
        list.getChildAt(0).findViewById(R.id.cbChecked).performClick();
        click(categories, "Done");
        waitForTasks();
        assertEquals("Please select the category.", dialogText(R.id.tvMessage));
        for (SubRequestType type : UMApp.getApp().getDbHelper().getAll(SubRequestType.class))
            assertTrue(type.getName(), type.isFiltered());
    }
}
