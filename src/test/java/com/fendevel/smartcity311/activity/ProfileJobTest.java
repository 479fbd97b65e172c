/*
 * Covers the profile and feedback screens under Robolectric against a stub server. An officer
 * edits name, alternate email, ward and phone number, then confirms the new number with a code. A
 * citizen sends feedback from the side menu and flips a display setting from the filter pane.
 * Results are checked in the stub server's users and feedbacks tables, in the app's preferences
 * and local database, and on screen. setUp gives each test a fresh server and turns location on,
 * and tearDown stops the server.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.model.SettingsFilter;
import com.fendevel.smartcity311.fieldapp.PhoneNumberVarificationActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: editing the profile (with a new phone number verified by code) and sending feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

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
     * Looks the officer's row up by email on every call, so each assertion sees the latest update.
     */
    private JsonObject officer() {
        return server.getStore().find("users", "officer@example.com", "email");
    }

    @Test
    public void anOfficerEditsTheProfileAndVerifiesANewPhoneNumber() throws Exception {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"),
                FieldAppHomeScreenActivity.class);
        waitForTasks();

        home.findViewById(R.id.llProfile).performClick();
        EditProfileActivity profile = openNext(home, EditProfileActivity.class);
        // Robolectric's spinner announces the saved zone already in onCreate, so the screen's "first
        // selection restores the saved ward" step runs before the layout's own announcement, which
        // then resets the ward: the officer picks it again.
        ((Spinner) profile.findViewById(R.id.spWard)).setSelection(1);
        type(profile, R.id.edFirstname, "Ravindra");
        type(profile, R.id.edAlternateEmail, "ravi.home@example.com");
        type(profile, R.id.editPhoneNumber, "9833333333");
        click(profile, "Update");
        waitForTasks();
        // Update saves the name and ward on the server, then announces a code for the new number.
        // Pressing OK on that dialog opens the verification screen.
        assertEquals("A verification code has been sent to 9833333333.", dialogText(R.id.tvMessage));
        assertEquals("Ravindra", officer().get("first_name").getAsString());
        assertEquals("Sector 7", officer().get("ward_name").getAsString());
        click(ShadowDialog.getLatestDialog(), "OK");
        PhoneNumberVarificationActivity verify = openNext(profile, PhoneNumberVarificationActivity.class);

        // 1234 is the code the stub server accepts in this test.
        type(verify, R.id.editCode, "1234");
        click(verify, "Submit");
        waitForTasks();
        assertEquals("The phone number 9833333333 is verified.", dialogText(R.id.tvMessage));
        click(ShadowDialog.getLatestDialog(), "OK");

        assertTrue(verify.isFinishing());
        // Once verified, the server marks the phone verified and holds the new number. The app's
        // preferences take both the number and the edited first name.
        assertTrue(officer().get("is_phone_verified").getAsBoolean());
        assertEquals("9833333333", officer().get("mobile_number").getAsString());
        assertEquals("9833333333", UMApp.getApp().getPrefs().getUserMobileNumber());
        assertEquals("Ravindra", UMApp.getApp().getPrefs().getUserFirstname());
    }

    @Test
    public void aCitizenSendsFeedbackFromTheSideMenu() throws Exception {
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");

        home.findViewById(R.id.ivMenu).performClick();
        clickItem((ListView) home.findViewById(R.id.lvMenu), "Feedback");
        FeedbackActivity feedback = openNext(home, FeedbackActivity.class);
        type(feedback, R.id.edComment, "The app works well");
        type(feedback, R.id.editEmail, "asha@example.com");
        type(feedback, R.id.editPhoneNumber, "9800000001");
        click(feedback, "Submit");
        waitForTasks();

        assertEquals(feedback.getString(R.string.alert_feedback_successfull), dialogText(R.id.tvMessage));
        // The feedback row holds the typed content and email; the phone number is typed but not
        // checked.
        JsonObject sent = server.getStore().rows("feedbacks").get(0);
        assertEquals("The app works well", sent.get("content").getAsString());
        assertEquals("asha@example.com", sent.get("email").getAsString());
    }
    @Test
    public void aCitizenChangesTheDisplaySettingsFromTheFilterPane() throws Exception {
        login("citizen@example.com", "citizen123");
        reportIssue("Pothole", "A pothole");
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        // Reads the current display-comments setting first, since clicking the option flips it;
        // the test then works whichever way the setting starts.
        boolean shown = UMApp.getApp().getSettingsFilter().isDisplayComment();

        home.findViewById(R.id.ibFilter).performClick();
        click(home, "Settings");
        Intent toSettings = nextStarted(home, SettingsActivity.class);
        SettingsActivity settings = open(toSettings, SettingsActivity.class);
        click(settings, "Display comments");
        click(settings, "Back");

        assertTrue(settings.isFinishing());
        // The settings are saved to the local database as the row with id 1.
        SettingsFilter saved = UMApp.getApp().getDbHelper().getById(SettingsFilter.class, 1);
        assertEquals(!shown, saved.isDisplayComment());
        // The feed's rows follow the settings once the home is back.
        returnResult(home, toSettings, settings);
        // getView builds a fresh row after the settings come back. The comments section follows
        // the flipped setting, while the ratings line stays visible either way.
        View row = CitizenHomeJobTest.feedAdapter(home).getView(0, null, null);
        waitForTasks();
        assertEquals(shown ? View.GONE : View.VISIBLE, row.findViewById(R.id.llComments).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.llRatigs).getVisibility());
    }
}
