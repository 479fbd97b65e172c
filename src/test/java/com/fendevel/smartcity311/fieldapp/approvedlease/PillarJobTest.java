/*
 * Drives the approved-lease pillar jobs through Robolectric against a stub server that is started
 * fresh for each test. The tests open the pillar editor through the menu and the lease list, add a
 * pillar by typed coordinates and submit it, and switch to another lease from inside the editor.
 * They also reach the editor from the map tab, load a server photo into the pillar screen, and
 * carry a GPS fix back out of it. Screens are chained the same way throughout: take the intent an
 * activity started with nextStarted or openNext, open it, then hand its result back with
 * returnResult. waitForTasks runs between steps so server requests finish before the lists or the
 * server's store are read.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.fieldapp.ApprovedLeaseMenuActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import stubserver.Store;
import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: a lease's boundary pillars, from the approved leases menu: pick the lease, add a pillar by
 * typed coordinates and submit them.
 */
@RunWith(RobolectricTestRunner.class)
public class PillarJobTest {

    /**
     * Stub server for the current test, replaced in setUp and stopped in tearDown, so store edits
     * such as the created_at stamps never carry over to the next test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // A new server gives each test the same starting store; setUp then only changes the one
        // lease that has to show in the list.
        server = startServer();
        locationOn();
        // A lease registered today, so the list's default dates show it.
        LeaseJobs.row(server, "leases", "number", "L-1001").addProperty("created_at", Store.now());
    }

    @After
    public void tearDown() {
        // As an @After method this runs even when the test fails, so a failing test does not leave
        // its server running into the next one.
        stopServer(server);
    }

    /** The pillar editor of the lease, opened as the program opens it: menu, Pillars, the lease, Done. */
    static CreateEditPillarActivity openEditor(String number) {
        // Opening goes through the same chain a user taps: the lease list it reaches loads from
        // the server before a row can be picked.
        ApprovedLeaseMenuActivity menu = ApprovedLeaseJobTest.openMenu();
        click(menu, "Pillars");
        ViewLeaseActivity leases = openNext(menu, ViewLeaseActivity.class);
        // The list fills from a server request, so without this wait the adapter is still empty
        // and clickRow fails with "no row shows".
        waitForTasks();
        pick(leases, number);
        // The editor is whatever activity the list starts after Done; openNext fails if the list
        // started something else.
        return openNext(leases, CreateEditPillarActivity.class);
    }

    static void pick(ViewLeaseActivity leases, String number) {
        // PullToRefreshListView wraps the real list, so clickRow gets the inner one through
        // getListview to read its adapter.
        PullToRefreshListView listTab = (PullToRefreshListView) leases.findViewById(R.id.lvLease);
        // Rows are built from the adapter rather than from laid-out views, so the lease is found
        // even if its row has not been drawn. The row text is "Lease #: " followed by the number.
        LeaseJobs.clickRow(listTab.getListview(), "Lease #: " + number);
        ((View) listTab.getParent()).findViewById(R.id.btnDone).performClick();
    }

    @Test
    public void aPillarTypedInIsSubmittedWithTheLease() throws Exception {
        // L-1001 is the lease stamped as created today in setUp, so it is in the list by default.
        CreateEditPillarActivity pillars = openEditor("L-1001");

        // Choosing how to add a pillar takes two dialogs: btnLeft on the first, then item 1 of the
        // alert's list confirmed with the positive button. That path leads to
        // ManuallyPillarActivity, as the next nextStarted checks.
        pillars.askPillarType(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft).performClick();
        AlertDialog addBy = ShadowAlertDialog.getLatestAlertDialog();
        addBy.getListView().performItemClick(null, 1, 1);
        addBy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper; idling runs it, so the manual
        // entry activity is recorded as started before nextStarted looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = nextStarted(pillars, ManuallyPillarActivity.class);
        ManuallyPillarActivity manual = open(started, ManuallyPillarActivity.class);
        // The six fields are degrees, minutes and seconds: 23 + 10/60 + 12/3600 = 23.17 latitude,
        // and 72 + 34/60 + 48/3600 = 72.58 longitude. These are the two values asserted on the
        // server row.
        type(manual, R.id.editDecLat, "23");
        type(manual, R.id.editMinLat, "10");
        type(manual, R.id.editSecLat, "12");
        type(manual, R.id.editDecLng, "72");
        type(manual, R.id.editMinLng, "34");
        type(manual, R.id.editSecLng, "48");
        manual.btnDoneClick(null);
        // Delivering the manual screen's result to the editor, against the intent that started it,
        // is what puts the typed pillar into the editor's list before submit.
        returnResult(pillars, started, manual);

        pillars.onSubmitClick(null);
        // The submit is a server request, so the lease row in the store only holds the new
        // pillarlist after the wait.
        waitForTasks();
        JsonArray saved = LeaseJobs.row(server, "leases", "number", "L-1001").getAsJsonArray("pillarlist");
        assertEquals(1, saved.size());
        JsonObject pillar = saved.get(0).getAsJsonObject();
        // A tolerance of 0.001 allows for the rounding in the degrees/minutes/seconds conversion;
        // for example, 12/3600 is 0.00333.
        assertEquals(23.17, pillar.get("latitude").getAsDouble(), 0.001);
        assertEquals(72.58, pillar.get("longitude").getAsDouble(), 0.001);
    }
    @Test
    public void anotherLeasePickedInTheEditorComesBackToIt() {
        // The second lease needs the same created_at stamp as L-1001, or the list's default dates
        // leave it out and pick fails.
        LeaseJobs.row(server, "leases", "number", "L-1002").addProperty("created_at", Store.now());
        CreateEditPillarActivity pillars = openEditor("L-1001");
        pillars.onLeaseSelectClick(null);
        Intent started = nextStarted(pillars, ViewLeaseActivity.class);
        ViewLeaseActivity leases = open(started, ViewLeaseActivity.class);
        // Marking the editor as the caller makes the list act as a picker started for a result.
        // That is why Done hands the lease back rather than starting another editor.
        shadowOf(leases).setCallingActivity(pillars.getComponentName());
        waitForTasks();
        pick(leases, "L-1002");
        assertNull("the picker hands the lease back instead of opening another editor",
                shadowOf(leases).getNextStartedActivity());
        // Once the editor has the result, it starts a fresh editor carrying the newly picked lease
        // in its "data" extra and finishes itself; the next three lines check exactly that.
        returnResult(pillars, started, leases);
        Intent editor = nextStarted(pillars, CreateEditPillarActivity.class);
        assertEquals("L-1002", ((InnerLease) editor.getSerializableExtra("data")).getNumber());
        assertTrue(pillars.isFinishing());
    }
    @Test
    public void theMapTabOpensTheEditorWithTheLeasesSavedPillars() throws Exception {
        // A saved pillar at about 23.171, 72.581 is added to the lease before the list loads, so
        // the map tab has the lease's saved pillars to place on the map.
        JsonObject saved = new JsonObject();
        saved.addProperty("_id", "p1");
        saved.addProperty("pillar_type", "Common");
        saved.addProperty("latitude", 23.171);
        saved.addProperty("longitude", 72.581);
        JsonArray pillarList = new JsonArray();
        pillarList.add(saved);
        LeaseJobs.row(server, "leases", "number", "L-1001").add("pillarlist", pillarList);
        ApprovedLeaseMenuActivity menu = ApprovedLeaseJobTest.openMenu();
        click(menu, "Pillars");
        ViewLeaseActivity leases = openNext(menu, ViewLeaseActivity.class);
        waitForTasks();
        ((TabLayout) leases.findViewById(R.id.landListTabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        // A tap on the lease's marker opens its info window; a tap on the window opens the editor.
        SupportMapFragment mapFragment = null;
        // The map is a child fragment inside one of the pager's page fragments, so each page's
        // child fragment manager is searched. If several pages held landListMap the last would
        // win; if none does, mapFragment stays null and the test fails on it.
        for (Fragment page : ((FragmentActivity) leases).getSupportFragmentManager().getFragments())
            if (page.getChildFragmentManager().findFragmentById(R.id.landListMap) != null)
                mapFragment = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.landListMap);
        // A one-element array lets the anonymous callback store the map, because captured locals
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync reports the map through a posted callback; idling runs onMapReady so map[0]
        // is set before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        // The map's projection turns the lease's position into screen pixels, so the touch lands
        // on its marker wherever the camera was placed.
        Point point = map[0].getProjection().toScreenLocation(new LatLng(23.17, 72.58));
        ViewGroup surface = (ViewGroup) mapFragment.getView();
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, make a tap that the map view turns into
        // a marker click.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The info window is taken to be the last child the marker tap added to the map view, and
        // clicking it starts the editor.
        surface.getChildAt(surface.getChildCount() - 1).performClick();
        CreateEditPillerActivity editor = openNext(leases, CreateEditPillerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout rows = (LinearLayout) editor.findViewById(R.id.llMinePhotoContainer);
        // Two children means the add item plus one row, matching the single pillar placed in
        // pillarlist above.
        assertEquals("the saved pillar's row follows the add item", 2, rows.getChildCount());
    }
    @Test
    public void aPillarsServerPhotoShowsInItsEditor() throws Exception {
        // The photo's bytes go into the stub store's files, and the returned URL is the imagePath
        // the edit screen loads from.
        String url = server.getStore().saveFile(java.nio.file.Files.readAllBytes(photo().toPath()), "p.jpg", false, "http://127.0.0.1:8311/");
        LeasePillarEditActivity edit = open(new Intent(RuntimeEnvironment.getApplication(), LeasePillarEditActivity.class)
                .putExtra("imagePath", url), LeasePillarEditActivity.class);
        final ImageView image = (ImageView) edit.findViewById(R.id.ivImage);
        // The loader hands its pictures over in batches a moment apart: the clock is moved on while waiting.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            return image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }
    @Test
    public void aLocationFromTheGpsScreenGoesBackFromThePillarEditor() {
        LeasePillarEditActivity edit = open(new Intent(RuntimeEnvironment.getApplication(), LeasePillarEditActivity.class)
                .putExtra("location", new LatLng(23.1, 72.5)), LeasePillarEditActivity.class);
        // The fix is set before the GPS screen opens, so the position it passes back is 23.2205,
        // 72.64 rather than the 23.1, 72.5 the edit screen started with.
        fix(23.2205, 72.64);
        edit.btnLocaitonPhoto(null);
        Intent started = nextStarted(edit, AcquiringGPSLocationActivity.class);
        AcquiringGPSLocationActivity gps = open(started, AcquiringGPSLocationActivity.class);
        gps.btnNextClick(null);
        returnResult(edit, started, gps);
        // Back sets the edit screen's result intent; its "location" carries the fix the GPS screen
        // returned, which the assertion checks to 1e-6.
        edit.onBackPressed();
        LatLng back = shadowOf(edit).getResultIntent().getParcelableExtra("location");
        assertEquals(23.2205, back.latitude, 1e-6);
    }
}
