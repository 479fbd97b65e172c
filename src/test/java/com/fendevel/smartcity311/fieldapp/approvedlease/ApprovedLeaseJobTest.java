/*
 * Robolectric tests for the approved lease and stockiest screens of the field app, each run
 * against a StubServer started in setUp and stopped in tearDown. The static helpers sign in, set a
 * location fix, open the lease menu and fill the two-step create form (lease details, then
 * documents) before submitting. The tests then find the new row in the server's leases table and
 * walk the list, detail, bookmark, comment, delete and edit screens, checking both the views and
 * the stored rows. Stockiests use the same form with a registration number and date, and must stay
 * out of the lease list.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.activity.AddCommentActivity;
import com.fendevel.smartcity311.fieldapp.ApprovedLeaseMenuActivity;
import com.fendevel.smartcity311.fieldapp.ApprovedStockiestMenuActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubserver.Store;
import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: approved leases, from the field app home: a new lease with its documents, then the list of
 * leases, the lease's detail and its bookmark.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovedLeaseJobTest {

    /**
     * Set in setUp and stopped in tearDown; tests read and edit its leases and comments tables
     * directly.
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
     * The fix is set before the menu opens, so a lease registered afterwards stores latitude
     * 23.2101.
     */
    static ApprovedLeaseMenuActivity openMenu() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        fix(23.2101, 72.6301);
        home.findViewById(R.id.llLease).performClick();
        return openNext(home, ApprovedLeaseMenuActivity.class);
    }

    /** Fills the lease form (the stockiest form when the menu is the stockiest one), its documents, and submits. */
    static void register(ApprovedLeaseMenuActivity menu, String number, String name, boolean stockiest) throws Exception {
        // The caller's menu click has already started CreateLeaseActivity; it is taken from that
        // intent here.
        CreateLeaseActivity create = openNext(menu, CreateLeaseActivity.class);
        // A fresh form shows no made id text yet.
        assertNull(LeaseJobs.idMadeText(create.getWindow().getDecorView()));
        type(create, R.id.editLeaseNo, number);
        type(create, R.id.editSurvey, "77");
        // Each spinner is set to its item at position 1.
        LeaseJobs.select(create, R.id.spLeaseType, 1);
        // A stockiest gives a registration number and date in place of the spType choice.
        if (stockiest) {
            type(create, R.id.editLeaseRegistrationNo, "ST-77");
            // The picker's positive button accepts its default date; the test later compares the
            // shown date with the stored registrationDate instead of a fixed value.
            create.showRegistrationDatePickerDialog(null);
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            LeaseJobs.select(create, R.id.spType, 1);
        }
        type(create, R.id.editLeaseName, name);
        type(create, R.id.editPostAddress, "Kalol");
        type(create, R.id.editLesseeName, "R. Shah");
        type(create, R.id.editTotalArea, "3.5");
        type(create, R.id.editVillage, "Kalol");
        LeaseJobs.select(create, R.id.spDistrict, 1);
        LeaseJobs.select(create, R.id.spTaluka, 1);
        // The mineral chooser is answered by feeding a RESULT_OK intent with an empty data list,
        // "Sand" and a count of 1.
        create.onMineralClick(null);
        Intent minerals = nextStarted(create, SelectMinertalActivity.class);
        shadowOf(create).receiveResult(minerals, Activity.RESULT_OK, new Intent()
                .putExtra(SelectMinertalActivity.EXTRA_DATA, new ArrayList<Object>())
                .putExtra(SelectMinertalActivity.EXTRA_REQUEST, "Sand")
                .putExtra(SelectMinertalActivity.EXTRA_COUNT, 1));
        click(create, "Next");
        CreateLeaseOtherDocActivity docs = openNext(create, CreateLeaseOtherDocActivity.class);
        docs.findViewById(R.id.ivLeasePhoto).performClick();
        // Each photo tap starts an activity whose result carries the photo's path under
        // "extra.path".
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra.path", photo().getPath()));
        docs.findViewById(R.id.ivVillagePhoto).performClick();
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra.path", photo().getPath()));
        type(docs, R.id.editRemarks, "Boundary checked");
        // Submits, then waits for the upload tasks before the caller checks the server.
        docs.btnSubmitClick(null);
        waitForTasks();
    }

    @Test
    public void aNewLeaseIsListedOpenedBookmarkedCommentedAndDeleted() throws Exception {
        ApprovedLeaseMenuActivity menu = openMenu();
        // The click on the menu starts the form that register then takes over.
        click(menu, "Create New Lease");
        register(menu, "L-2001", "Sabar Stone", false);
        // The new lease is looked up by number in the server's leases table.
        JsonObject lease = LeaseJobs.row(server, "leases", "number", "L-2001");
        assertEquals("Sabar Stone", lease.get("name").getAsString());
        assertEquals("Boundary checked", lease.get("remarks").getAsString());
        // The latitude comes from the fix set in openMenu, checked within 1e-6.
        assertEquals(23.2101, lease.get("latitude").getAsDouble(), 1e-6);
        // An uploaded photo has a stored URL containing "/files/".
        assertTrue(lease.getAsJsonObject("photo_leasemap_url").get("original").getAsString().contains("/files/"));

        click(menu, "View Leases");
        ViewLeaseActivity leases = openNext(menu, ViewLeaseActivity.class);
        waitForTasks();
        ListView list = ((PullToRefreshListView) leases.findViewById(R.id.lvLease)).getListview();
        LeaseJobs.clickRow(list, "Lease #: L-2001");
        LeaseDetailsActivity detail = openNext(leases, LeaseDetailsActivity.class);
        waitForTasks();
        // The village photo's thumbnail is laid out with the details.
        layOut(detail.getWindow().getDecorView());
        // A width above 0 after layOut shows the village thumbnail was added and sized.
        assertTrue(((ViewGroup) detail.findViewById(R.id.llOtherDocPhoto)).getChildAt(0).findViewById(R.id.ivDocumentPic).getWidth() > 0);
        detail.findViewById(R.id.ibBookmark).performClick();
        waitForTasks();
        // The bookmark of the signed-in user is stored as "u2" in the row's __bookmarks.
        assertTrue(LeaseJobs.row(server, "leases", "number", "L-2001").getAsJsonArray("__bookmarks").toString().contains("u2"));

        detail.onCommentClick(null);
        Intent commenting = nextStarted(detail, AddCommentActivity.class);
        AddCommentActivity comments = open(commenting, AddCommentActivity.class);
        waitForTasks();
        type(comments, R.id.edComment, "Boundary stones missing");
        comments.sendClick(null);
        waitForTasks();
        comments.btnBackClick(null);
        // The comment screen's result goes back to the detail, which must then show the new
        // comment.
        returnResult(detail, commenting, comments);
        assertNotNull(findByText(detail.findViewById(R.id.llCommentContainer), "Boundary stones missing"));
        // Exactly one comment row is stored.
        assertEquals(1, server.getStore().rows("comments").size());

        detail.onDeleteLeaseClick(null);
        // btnRight confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitForTasks();
        assertTrue(detail.isFinishing());
        for (JsonObject o : server.getStore().rows("leases"))
            assertFalse("L-2001".equals(o.get("number").getAsString()));
        // The deleted lease must be gone from the list that opened it.
        assertFalse(LeaseJobs.rowShows(list, "Lease #: L-2001"));
    }
    @Test
    public void aLeaseWithoutALeaseTypeOpensForEditing() {
        // The seeded L-1001 row loses its lease_type; the edit form must still open, filled with
        // its number.
        JsonObject saved = LeaseJobs.row(server, "leases", "number", "L-1001");
        saved.remove("lease_type");
        saved.addProperty("created_at", Store.now());
        ApprovedLeaseMenuActivity menu = openMenu();
        click(menu, "View Leases");
        ViewLeaseActivity leases = openNext(menu, ViewLeaseActivity.class);
        waitForTasks();
        LeaseJobs.clickRow(((PullToRefreshListView) leases.findViewById(R.id.lvLease)).getListview(), "Lease #: L-1001");
        LeaseDetailsActivity detail = openNext(leases, LeaseDetailsActivity.class);
        waitForTasks();
        detail.onEditLeaseClick(null);
        CreateLeaseActivity edit = openNext(detail, CreateLeaseActivity.class);
        assertEquals("L-1001", ((EditText) edit.findViewById(R.id.editLeaseNo)).getText().toString());
    }
    @Test
    public void aStockiestIsListedWithTheStockiestsOnly() throws Exception {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llStockiestLease).performClick();
        ApprovedStockiestMenuActivity menu = openNext(home, ApprovedStockiestMenuActivity.class);
        click(menu, "Create New Stockiest");
        register(menu, "S-900", "Kalol Traders", true);
        // A stockiest is stored with lease_type "Stockiest".
        assertEquals("Stockiest", LeaseJobs.row(server, "leases", "number", "S-900").get("lease_type").getAsString());

        click(menu, "View Stockiest");
        ViewLeaseActivity stockiests = openNext(menu, ViewLeaseActivity.class);
        waitForTasks();
        LeaseJobs.clickRow(((PullToRefreshListView) stockiests.findViewById(R.id.lvLease)).getListview(), "Stockiest #: S-900");
        LeaseDetailsActivity detail = openNext(stockiests, LeaseDetailsActivity.class);
        waitForTasks();
        // The detail header shows the registration number ST-77, not the lease number S-900.
        assertEquals("Stockiest #: ST-77", ((TextView) detail.findViewById(R.id.tvLeaseNumber)).getText().toString());
        assertEquals(LeaseJobs.row(server, "leases", "number", "S-900").get("registrationDate").getAsString(),
                ((TextView) detail.findViewById(R.id.textRegistrationDate)).getText().toString());
        // Signs in again and opens the lease menu, whose list must not contain S-900.
        ApprovedLeaseMenuActivity leaseMenu = openMenu();
        click(leaseMenu, "View Leases");
        ViewLeaseActivity leases = openNext(leaseMenu, ViewLeaseActivity.class);
        waitForTasks();
        assertFalse(LeaseJobs.rowShows(((PullToRefreshListView) leases.findViewById(R.id.lvLease)).getListview(), "Lease #: S-900"));
    }
    @Test
    public void aFirstCommentOnALeaseWithoutACommentListIsShown() {
        LeaseJobs.row(server, "leases", "number", "L-1001").addProperty("created_at", Store.now());
        ApprovedLeaseMenuActivity menu = openMenu();
        click(menu, "View Leases");
        ViewLeaseActivity leases = openNext(menu, ViewLeaseActivity.class);
        waitForTasks();
        LeaseJobs.clickRow(((PullToRefreshListView) leases.findViewById(R.id.lvLease)).getListview(), "Lease #: L-1001");
        // The detail's intent is caught before opening, so its lease can be changed first.
        Intent opening = nextStarted(leases, LeaseDetailsActivity.class);
        InnerLease lease = (InnerLease) opening.getSerializableExtra("data");
        // With latest_comments null, the detail has no comment list when the first comment
        // arrives.
        lease.setLatest_comments(null);
        LeaseDetailsActivity detail = open(opening.putExtra("data", lease), LeaseDetailsActivity.class);
        detail.onCommentClick(null);
        Intent commenting = nextStarted(detail, AddCommentActivity.class);
        AddCommentActivity comments = open(commenting, AddCommentActivity.class);
        waitForTasks();
        type(comments, R.id.edComment, "First visit");
        comments.sendClick(null);
        waitForTasks();
        comments.btnBackClick(null);
        returnResult(detail, commenting, comments);
        // The first comment must still appear in the comment container.
        assertNotNull(findByText(detail.findViewById(R.id.llCommentContainer), "First visit"));
    }
}
