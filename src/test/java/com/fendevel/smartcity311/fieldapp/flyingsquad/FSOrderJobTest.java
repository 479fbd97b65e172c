/*
 * Tests the flying squad order jobs in Robolectric against a fresh stub server. One test follows a
 * whole order: sign in, open the flying squad menu, create an order with two photos, an order
 * number and date and one officer, then list it, open it, mail its page and delete it. Sub-screens
 * are chained by taking the intent the current activity started, opening it, and delivering its
 * result back with returnResult. Each server-backed step is followed by waitForTasks before the
 * store, the outbox or a list is read. A second test only checks that an officer fetch failing
 * after its screen is destroyed raises nothing.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.FlyingSquadMenuActivity;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Flying squad orders: created from the home screen's flying squad menu, listed, opened and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FSOrderJobTest {

    /**
     * Stub server of the current test, created in setUp and stopped in tearDown; the assertions
     * read its store and outbox.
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

    private FlyingSquadMenuActivity menu() {
        // signIn gives the intent the home screen is opened with; waiting lets its startup
        // requests finish before the flying squad order tile is tapped.
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llFSOrder).performClick();
        return openNext(home, FlyingSquadMenuActivity.class);
    }

    /**
     * Stands in for the camera: the slot's click must start CamActivity, and the test feeds back
     * RESULT_OK with an "extra.path" pointing at the test photo, in place of a real capture.
     */
    private static void addPhoto(CreateFSOrderActivity create, int slot) throws Exception {
        create.findViewById(slot).performClick();
        Intent cam = nextStarted(create, CamActivity.class);
        Intent data = new Intent().putExtra("extra.path", photo().getPath());
        org.robolectric.Shadows.shadowOf(create).receiveResult(cam, android.app.Activity.RESULT_OK, data);
    }

    @Test
    public void anOrderIsCreatedWithPhotosNumberAndOfficersThenListedOpenedAndDeleted() throws Exception {
        FlyingSquadMenuActivity menu = menu();
        menu.onCreateFSOrder(null);
        CreateFSOrderActivity create = openNext(menu, CreateFSOrderActivity.class);

        // Two slots are filled, order photo and complaint photo; after submit each must appear on
        // the server row as a URL containing "/files/".
        addPhoto(create, R.id.llOrderPhotos);
        addPhoto(create, R.id.ivComplaintPhotos);

        click(create, "Add Order");
        Intent numberIntent = nextStarted(create, CreateFSOrderNumberActivity.class);
        CreateFSOrderNumberActivity number = open(numberIntent, CreateFSOrderNumberActivity.class);
        type(number, R.id.editOrderNo, "FS/17/2016");
        click(number, "Select order date");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2016, 2, 14);
        pickDate();
        click(number, "Submit");
        // Delivering the number screen's result is what fills tvOrderNumber on the create screen,
        // as the next line checks.
        returnResult(create, numberIntent, number);
        assertEquals("FS/17/2016", ((TextView) create.findViewById(R.id.tvOrderNumber)).getText().toString());

        // Officers: the picker opens at once on an empty selection; its "All" tab lists the server's officers.
        click(create, "Add Officer");
        Intent officerIntent = nextStarted(create, CreateFSOrderOfficerActivity.class);
        CreateFSOrderOfficerActivity officers = open(officerIntent, CreateFSOrderOfficerActivity.class);
        // The picker is started by the officer screen itself, not by the create screen, so
        // nextStarted is asked of officers.
        Intent pickIntent = nextStarted(officers, SelectMultipleOfficersActivity.class);
        SelectMultipleOfficersActivity pick = open(pickIntent, SelectMultipleOfficersActivity.class);
        // The picker's officer list comes from the server; tapping a row before this wait finds an
        // empty adapter.
        waitForTasks();
        SquadJobs.tapRow((ListView) pick.findViewById(R.id.lvUsers), "Meena Desai");
        click(pick, "Done");
        returnResult(officers, pickIntent, pick);
        // After the picker returns, the officer screen's own list holds exactly the one officer
        // tapped.
        assertEquals(1, ((ListView) officers.findViewById(R.id.lvUsers)).getAdapter().getCount());
        click(officers, "Submit");
        returnResult(create, officerIntent, officers);
        assertEquals("1 Officers are selected", ((TextView) create.findViewById(R.id.tvSelectOfficer)).getText().toString());

        click(create, "Submit");
        // After the wait, the store holds exactly one order, with both photo fields set to file
        // URLs and the picked officer's user id.
        waitForTasks();
        List<JsonObject> orders = server.getStore().rows("fsorders");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        assertEquals("FS/17/2016", order.get("order_number").getAsString());
        assertTrue(order.get("photo_order_url").toString().contains("/files/"));
        assertTrue(order.get("photo_complain_url").toString().contains("/files/"));
        assertEquals("u3", order.get("userIds").getAsJsonArray().get(0).getAsString());
        // The officers are kept as recent ones for the next order.
        assertEquals(1, UMApp.getApp().getDbHelper().getAll(InnerUser.class).size());
        // OK on the success dialog sends the user back to the menu, which the next line opens as
        // the create screen's next activity.
        click(ShadowDialog.getLatestDialog(), "OK");
        menu = openNext(create, FlyingSquadMenuActivity.class);

        // The list finds it; its details show the officers; its page goes by mail.
        menu.onStaffFieldReportsClick(null);
        ViewFSOrderActivity list = openNext(menu, ViewFSOrderActivity.class);
        waitForTasks();
        // The order list is a PullToRefreshListView; rows are searched in its inner ListView.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lvFSOrders)).getListview();
        SquadJobs.tapRow(rows, "Order Number: FS/17/2016");
        // The row shows the chosen date in day-month-year form, so the zero-based month passed to
        // the picker comes out as the next month number.
        assertTrue(findByText(rows, "Order Date: 14-03-2016") != null);
        Intent detailIntent = nextStarted(list, FSOrderDetailsActivity.class);
        FSOrderDetailsActivity detail = open(detailIntent, FSOrderDetailsActivity.class);
        waitForTasks();
        assertTrue(((TextView) detail.findViewById(R.id.tvOrderNumber)).getText().toString().contains("FS/17/2016"));
        assertEquals("Order Date: 14-03-2016", ((TextView) detail.findViewById(R.id.tvOrderDate)).getText().toString());
        // Tapping the officer summary opens the officer list, where the picked officer's name must
        // appear somewhere in the window.
        detail.findViewById(R.id.tvSelectedOfficer).performClick();
        ViewFSOrderOfficerActivity officerList = openNext(detail, ViewFSOrderOfficerActivity.class);
        assertTrue(findByText(officerList.getWindow().getDecorView(), "Meena Desai") != null);

        // The mail path is email icon, PDF page, mail icon, then send. The last outbox entry is
        // read, so the mail sent here is what is checked.
        detail.findViewById(R.id.ivEmail).performClick();
        ViewReportPDFActivity pdf = openNext(detail, ViewReportPDFActivity.class);
        pdf.findViewById(R.id.imgSendMail).performClick();
        RCFSendMailActivity mail = openNext(pdf, RCFSendMailActivity.class);
        type(mail, R.id.editEmail, "collector@example.com");
        click(mail, "Send Report");
        waitForTasks();
        assertEquals("collector@example.com", server.getOutbox().get(server.getOutbox().size() - 1).get("to"));
        assertEquals("Report FS/17/2016 from Ravi Patel", server.getOutbox().get(server.getOutbox().size() - 1).get("subject"));

        // The author deletes it.
        detail.findViewById(R.id.btnDelete).performClick();
        // Yes confirms the deletion. After the wait, the detail screen's result code must be 88
        // and the store must have no orders left.
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitForTasks();
        assertEquals(88, shadowOf(detail).getResultCode());
        assertTrue(server.getStore().rows("fsorders").isEmpty());
    }

    /**
     * This test has no assertions: it passes as long as finishing the officer fetch after its
     * screen was destroyed throws nothing.
     */
    @Test
    public void anOfficerFetchThatFailsAfterThePickerClosedShowsNothing() throws Exception {
        login("officer@example.com", "officer123");
        // Expiring the session after login makes the picker's officer fetch fail.
        server.getStore().expireSessions();
        // The server holds the fetch while the test holds its store; the picker closes meanwhile.
        synchronized (server.getStore()) {
            // The picker is set up, paused, stopped and destroyed while the server cannot answer,
            // so the failed reply only arrives during the waitForTasks that follows.
            org.robolectric.Robolectric.buildActivity(SelectMultipleOfficersActivity.class).setup().pause().stop().destroy();
        }
        waitForTasks();
    }
}
