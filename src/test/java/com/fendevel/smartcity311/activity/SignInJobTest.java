/*
 * Robolectric tests follow sign-in, forgot-password, log-out and session-expiry flows against a
 * per-test stub server. They check the saved preferences, the next started activity, and the
 * server's store or outbox. The shared signIn and citizenHome helpers bring most tests to a
 * signed-in state. The last test walks from the field app home into the citizen home and expires
 * every session on the server just before that home screen loads.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.PromptDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: signing in from the start screen, a wrong password, forgot password, log out and an
 * expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    @Test
    public void anOfficerSignsInFromTheStartScreen() {
        Intent home = signIn("officer@example.com", "officer123");

        // The officer's role is saved as 4, and a non-empty session id is kept in preferences.
        assertEquals(4, UMApp.getApp().getPrefs().getUserRole());
        assertFalse(UMApp.getApp().getPrefs().getSessionId().isEmpty());
        // The next start of the program skips the sign-in.
        StartActivity start = open(new Intent(UMApp.getApp(), StartActivity.class), StartActivity.class);
        // A fresh StartActivity goes straight to the field app home, because the saved session
        // marks the user as logged in.
        nextStarted(start, FieldAppHomeScreenActivity.class);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        SignInActivity signIn = signInScreen("officer@example.com", "nope");

        assertFalse(UMApp.getApp().getPrefs().isLogged());
        // No next screen is started, and the dialog title carries the server's error text.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertEquals("Invalid Credential", dialogText(R.id.tvTitle));
    }

    @Test
    public void forgotPasswordMailsAReminder() {
        StartActivity start = open(new Intent(UMApp.getApp(), StartActivity.class), StartActivity.class);
        click(start, "Sign in");
        SignInActivity signIn = openNext(start, SignInActivity.class);

        signIn.findViewById(R.id.tfForgotPassword).performClick();
        ((PromptDialog) ShadowDialog.getLatestDialog()).edInput.setText("citizen@example.com");
        click(ShadowDialog.getLatestDialog(), getString(R.string.reset));
        waitForTasks();

        // The stub server's outbox records mails; exactly one goes to the entered address.
        assertEquals(1, server.getOutbox().size());
        assertEquals("citizen@example.com", server.getOutbox().get(0).get("to"));
        assertTrue(dialogText(R.id.tvMessage).startsWith("Instruction for sign in have been emailed"));
    }

    @Test
    public void aCitizenLogsOutFromTheSideMenu() {
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        String session = UMApp.getApp().getPrefs().getSessionId();

        home.findViewById(R.id.ivMenu).performClick();
        clickItem((ListView) home.findViewById(R.id.lvMenu), "Log out");
        waitForTasks();

        nextStarted(home, StartActivity.class);
        // Only StartActivity may follow; a second started activity would mean log-out opened
        // something else too.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(UMApp.getApp().getPrefs().isLogged());
        // The server no longer maps the old session id to a user, so the log-out reached the
        // server and not only local preferences.
        assertNull(server.getStore().sessionUser(session));
    }

    @Test
    public void anExpiredSessionLeadsBackToTheStart() {
        // A citizen's sign-in intent is opened as the field app home directly, to check what that
        // screen hides for a citizen.
        FieldAppHomeScreenActivity fieldHome = open(signIn("citizen@example.com", "citizen123"),
                FieldAppHomeScreenActivity.class);
        waitForTasks();
        // A citizen sees the citizen entries, not the officers' modules.
        assertEquals(View.GONE, fieldHome.findViewById(R.id.llCheckPost).getVisibility());
        assertEquals(View.GONE, fieldHome.findViewById(R.id.llGPSAttendance).getVisibility());
        assertEquals(View.GONE, fieldHome.findViewById(R.id.llLease).getVisibility());
        click(fieldHome, "Citizen Issues");
        CitizenIssueMenuActivity menu = openNext(fieldHome, CitizenIssueMenuActivity.class);
        waitForTasks();
        // Nor the officers' entries of the citizen issue menu; the City App stays.
        for (int id : new int[] { R.id.llUnAssigned, R.id.llAssignByMe, R.id.llVacationMode, R.id.llMIS,
                R.id.llStatistics, R.id.llCreateComplaint, R.id.llOpenIssues, R.id.llInProgressIssues, R.id.llClosedIssues })
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llCityApp).getVisibility());
        click(menu, "City App");
        // Sessions are expired after City App is clicked but before HomeActivity opens, so that
        // screen's first server calls meet a dead session.
        server.getStore().expireSessions();
        HomeActivity home = openNext(menu, HomeActivity.class);
        waitForTasks();

        // Confirming the dialog sends the user back to StartActivity and clears the logged-in
        // flag.
        click(ShadowDialog.getLatestDialog(), "OK");
        waitForTasks();
        nextStarted(home, StartActivity.class);
        assertFalse(UMApp.getApp().getPrefs().isLogged());
    }

    /**
     * Resolves a button label from resources, so the test follows the app's own text for the reset
     * button.
     */
    private static String getString(int id) {
        return UMApp.getApp().getString(id);
    }
}
