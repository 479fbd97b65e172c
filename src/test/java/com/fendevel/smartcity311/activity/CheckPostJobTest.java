/*
 * Drives the field app's check-post screens end to end under Robolectric against a local stub
 * server. An officer signs in, opens the check-post menu and form, verifies a delivery challan or
 * royalty pass by code, and submits a report. Each test then checks what the stub server's store
 * saved, and the first also follows the report from the reports list to its web page and photo.
 * setUp starts a fresh server and turns location on before each test, and tearDown stops it, so
 * store rows never carry from one test to the next. menu() must run before form(), because the
 * form is reached by a click in the menu activity that menu() returns.
 */
package com.fendevel.smartcity311.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs;
import com.fendevel.smartcity311.fieldapp.roadcheckin.DelivaryChallanDetailActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoyaltyPassDetailActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Check post: a delivery challan or royalty pass verified by its code, the report submitted, and
 * the reports list opening a report's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckPostJobTest {

    /**
     * The stub server for the current test. The royalty-pass test seeds its store directly; a
     * local variable named server there shadows this field, hence this.server in that test.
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
     * Signs the seeded officer in and waits for the home screen's background tasks. It then taps
     * the check-post tile and returns the menu activity that click started.
     */
    private CheckPostMenuActivity menu() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llCheckPost).performClick();
        return openNext(home, CheckPostMenuActivity.class);
    }

    private static CheckPostFormActivity form(CheckPostMenuActivity menu) {
        // Sets a device location fix before the form is opened, so the form starts with a known
        // position.
        fix(23.2205, 72.64);
        menu.findViewById(R.id.llCreateCheckPost).performClick();
        return openNext(menu, CheckPostFormActivity.class);
    }

    @Test
    public void aChallanIsVerifiedByCodeTheReportSubmittedAndItsPageOpened() throws Exception {
        CheckPostMenuActivity menu = menu();
        CheckPostFormActivity form = form(menu);

        click(form, "Verify Chalan");
        SquadJobs.press(DialogInterface.BUTTON_POSITIVE);   // Delivery Challan
        SquadJobs.press(DialogInterface.BUTTON_POSITIVE);   // Manual Code Entry
        // The code is typed into the last prompt, and waitForTasks lets the verification request
        // finish before the detail screen and reason text are read.
        SquadJobs.enter("DC1001");
        waitForTasks();
        // The seeded challan's journey ended in 2016.
        Intent detail = nextStarted(form, DelivaryChallanDetailActivity.class);
        // The expiry reason reaches two places: the detail screen's intent and the form's own
        // reason text.
        assertEquals("Challan Expired", detail.getStringExtra("reason"));
        assertEquals("Challan Expired", ((TextView) form.findViewById(R.id.tvCodeReasonText)).getText().toString());

        type(form, R.id.editRemarks, "Driver had no copy of the challan");
        click(form, "Submit");
        waitForTasks();
        // Exactly one checkposts row shows that one submit sent one report. Its failure-reason
        // field carries the verification result from above, not the typed remark.
        List<JsonObject> reports = server.getStore().rows("checkposts");
        assertEquals(1, reports.size());
        JsonObject report = reports.get(0);
        assertEquals("DC1001", report.get("dc_passcode").getAsString());
        assertEquals("Driver had no copy of the challan", report.get("remark").getAsString());
        assertEquals("Challan Expired", report.get("dc_veri_failed_reason").getAsString());
        // Dismissing the success dialog finishes the form.
        click(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(form.isFinishing());

        menu.findViewById(R.id.llMyCheckPostReports).performClick();
        ViewCheckPostReportsActivity list = openNext(menu, ViewCheckPostReportsActivity.class);
        waitForTasks();
        // Taps the row whose text matches the remark. The PullToRefreshListView wraps the real
        // ListView, which getListview exposes.
        SquadJobs.tapRow(((PullToRefreshListView) list.findViewById(R.id.elvIssues)).getListview(),
                "Remarks: Driver had no copy of the challan");
        waitForTasks();
        Intent page = nextStarted(list, WebviewLoadURlActivity.class);
        // Both the report's page address and its image address end in the server-assigned _id, so
        // the expected values are built from the stored row.
        String id = report.get("_id").getAsString();
        assertEquals("http://127.0.0.1:8311/pages/checkpost/" + id, page.getStringExtra(WebviewLoadURlActivity.EXTRA_URL));
        assertEquals("http://127.0.0.1:8311/pages/checkpostimage/" + id, page.getStringExtra("extra_image_url"));
        // Its image shows: the photo screen holds the picture that address answers.
        WebviewLoadURlActivity web = open(page, WebviewLoadURlActivity.class);
        click(web, "View photo");
        ShowPhotoActivity photo = openNext(web, ShowPhotoActivity.class);
        waitForTasks();
        // Fetches the image address directly with ImageIO. Comparing its width with the shown
        // bitmap's width ties the photo screen to that very address, not just to any image.
        java.awt.image.BufferedImage served = javax.imageio.ImageIO.read(new java.net.URL(page.getStringExtra("extra_image_url")));
        assertNotNull("the address answers no image", served);
        assertEquals(served.getWidth(), ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRoyaltyPassInItsJourneyThatACheckPostAlreadyCheckedShowsTheServersWord() {
        // Journey dates are written in this pattern, set 3600000 ms (one hour) before and after
        // now, so the pass is inside its journey when it is verified.
        SimpleDateFormat server = new SimpleDateFormat("MM/d/yyyy hh:mm:ss a", Locale.ENGLISH);
        JsonObject pass = new JsonObject();
        pass.addProperty("kind", "royalty");
        pass.addProperty("code", "RP3001");
        pass.addProperty("RoyaltypassCode", "RP3001");
        pass.addProperty("JournyStartDate", server.format(new Date(System.currentTimeMillis() - 3600000)));
        pass.addProperty("JournyEnddate", server.format(new Date(System.currentTimeMillis() + 3600000)));
        this.server.getStore().insert("passes", pass);
        CheckPostFormActivity form = form(menu());
        // Never checked: no reason, and one detail screen.
        verifyRoyaltyPass(form);
        assertEquals("", ((TextView) form.findViewById(R.id.tvRoyaltyCodeReasonText)).getText().toString());
        nextStarted(form, RoyaltyPassDetailActivity.class);
        Intent next = shadowOf(form).getNextStartedActivity();   // at most the permission request before it
        assertTrue("a second detail screen opened", next == null || next.getComponent() == null);

        // Seeds an earlier check-post report for the same pass code. It then clears the form's
        // pass through removeRoyaltyPassCodeClick with a null view, so the same pass can be
        // verified again and now meets that report.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("_id", "cp-earlier");
        earlier.addProperty("royalty_passcode", "RP3001");
        earlier.addProperty("report_number", "CP-1000");
        this.server.getStore().insert("checkposts", earlier);
        form.removeRoyaltyPassCodeClick(null);
        verifyRoyaltyPass(form);

        assertEquals("This royalty pass was already checked at check post CP-1000.",
                ((TextView) form.findViewById(R.id.tvRoyaltyCodeReasonText)).getText().toString());
        nextStarted(form, RoyaltyPassDetailActivity.class);
        // The server's word is the pass's failure reason in the report.
        click(form, "Submit");
        waitForTasks();
        assertEquals("This royalty pass was already checked at check post CP-1000.",
                this.server.getStore().rows("checkposts").get(0).get("rp_veri_failed_reason").getAsString());
    }

    @Test
    public void aRoyaltyPassScanWithoutACodeLeavesThePassToVerify() {
        CheckPostFormActivity form = form(menu());
        click(form, "Verify Royal Pass");
        SquadJobs.press(DialogInterface.BUTTON_POSITIVE);   // Royalty Pass
        SquadJobs.press(DialogInterface.BUTTON_NEGATIVE);   // Scan Barcode
        Intent scan = nextStarted(form, ScanActivity.class);
        // The scanner returns RESULT_OK but with a null code. The form must not count that as a
        // verified pass, so Submit shows the verify-first message instead of sending.
        shadowOf(form).receiveResult(scan, android.app.Activity.RESULT_OK,
                new Intent().putExtra(ScanActivity.EXTRA_DATA, (String) null));
        click(form, "Submit");
        assertEquals("Please verify Delivery challan or verify Royalty pass", dialogText(R.id.tvMessage));
    }

    /**
     * Follows the same dialog path as the challan test, but through the royalty button, then waits
     * for the verification request.
     */
    private static void verifyRoyaltyPass(CheckPostFormActivity form) {
        click(form, "Verify Royal Pass");
        SquadJobs.press(DialogInterface.BUTTON_POSITIVE);   // Royalty Pass
        SquadJobs.press(DialogInterface.BUTTON_POSITIVE);   // Manual Code Entry
        SquadJobs.enter("RP3001");
        waitForTasks();
    }
}
