package com.fendevel.smartcity311.activity;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.fendevel.smartcity311.R;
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
import static org.junit.Assert.assertEquals;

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
        server.stop();
    }

    private static ListView feed(HomeActivity home) {
        return ((PullToRefreshListView) home.findViewById(R.id.lvIssues)).getListview();
    }

    @Test
    public void theFeedListsFiltersAndResets() throws Exception {
        login("officer@example.com", "officer123");
        reportIssue("Pothole", "Officer's pothole");
        login("citizen@example.com", "citizen123");
        reportIssue("Pothole", "Citizen's pothole");

        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        assertEquals(2, feed(home).getAdapter().getCount());

        home.findViewById(R.id.ibFilter).performClick();
        click(home, "Mine");
        click(home, "Done");
        waitForTasks();
        assertEquals(1, feed(home).getAdapter().getCount());

        home.findViewById(R.id.ibFilter).performClick();
        click(home, "Reset");
        waitForTasks();
        assertEquals(2, feed(home).getAdapter().getCount());

        click(home, "Nearby");
        waitForTasks();
        assertEquals(View.VISIBLE, home.findViewById(R.id.mapContainer).getVisibility());
        assertEquals(2, markers(home).size());
    }

    /** The markers on the home's map (the maps stand-in keeps them). */
    static List<?> markers(FragmentActivity activity) throws Exception {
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
}
