/*
 * Robolectric tests cover citizen sign-up against a per-test stub server: a city picked from the
 * server's list, the form filled, a gallery photo added, then Register. signUpForm, fill and
 * pickPhoto run in that order, since fill selects a designation that one test then overrides, and
 * pickPhoto answers the pick intent the form has just started. Results are checked in the server's
 * users table, in the shown dialog text, and by signing in with the new account. One test opens
 * the city screen with no network.
 */
package com.fendevel.smartcity311.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import java.time.Duration;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: signing up from the start screen (city, form with photo) and signing in with the new account.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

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

    /** The sign-up form, opened from the start screen for the city picked from the server's list. */
    private SignUpActivity signUpForm() {
        StartActivity start = open(new Intent(UMApp.getApp(), StartActivity.class), StartActivity.class);
        click(start, "Sign up");
        SelectCityActivity cities = openNext(start, SelectCityActivity.class);
        waitForTasks();
        // The city list comes from the server, so tasks are awaited before the Ahmedabad row is
        // clicked.
        clickItem((ListView) cities.findViewById(R.id.lvCity), "Ahmedabad");
        Intent intent = nextStarted(cities, SignUpActivity.class);
        // The chosen city travels to the form as the app_id extra; app-amd is the value expected
        // for Ahmedabad.
        assertEquals("app-amd", intent.getStringExtra("app_id"));
        SignUpActivity signUp = open(intent, SignUpActivity.class);
        waitForTasks();
        return signUp;
    }

    private static void fill(SignUpActivity signUp, String email) {
        type(signUp, R.id.edFirstname, "Mira");
        type(signUp, R.id.edLastname, "Desai");
        type(signUp, R.id.edEmail, email);
        type(signUp, R.id.edAlternateEmail, "mira.home@example.com");
        type(signUp, R.id.edPassword, "secret77");
        type(signUp, R.id.edConfirm, "secret77");
        type(signUp, R.id.editPhoneNumber, "9811111111");
        ((Spinner) signUp.findViewById(R.id.spDesignation)).setSelection(1);
    }

    private static void pickPhoto(SignUpActivity signUp) {
        click(signUp, "Add photo");
        // Add photo shows a chooser dialog; Gallery starts an ACTION_PICK intent, answered here
        // with the test photo's file URI.
        click(ShadowDialog.getLatestDialog(), "Gallery");
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
    }

    @Test
    public void aNewUserSignsUpAndThenSignsIn() throws Exception {
        SignUpActivity signUp = signUpForm();
        fill(signUp, "mira@example.com");
        pickPhoto(signUp);

        click(signUp, "Register");
        // Register shows a terms dialog and the request goes out after Accept, so tasks are
        // awaited only after it.
        click(ShadowDialog.getLatestDialog(), "Accept");
        waitForTasks();

        MessageActivity message = openNext(signUp, MessageActivity.class);
        assertTrue(((TextView) message.findViewById(R.id.tfMessage)).getText().toString()
                .startsWith("Thank you for registering, Mira Desai"));
        // The user is looked up by email in the stub's users table; the avatar URL prefix shows
        // the photo reached the stub server.
        JsonObject user = server.getStore().find("users", "mira@example.com", "email");
        assertNotNull(user);
        assertEquals("Mira", user.get("first_name").getAsString());
        assertTrue(user.get("avatar_url").getAsJsonObject().get("original").getAsString()
                .startsWith("http://127.0.0.1:8311/"));

        // Signing in with the new password proves the account works, and the first name is read
        // back from preferences.
        signIn("mira@example.com", "secret77");
        assertEquals("Mira", UMApp.getApp().getPrefs().getUserFirstname());
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefused() {
        SignUpActivity signUp = signUpForm();
        fill(signUp, "officer@example.com");
        pickPhoto(signUp);

        click(signUp, "Register");
        click(ShadowDialog.getLatestDialog(), "Accept");
        waitForTasks();

        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertEquals("This email is already registered.", dialogText(R.id.tvMessage));
    }
    @Test
    public void theOtherDesignationAsksForItsName() {
        SignUpActivity signUp = signUpForm();
        fill(signUp, "mira@example.com");
        Spinner designations = (Spinner) signUp.findViewById(R.id.spDesignation);
        // The last spinner entry is picked, and the assertion pins it as Other before the rest of
        // the test relies on that.
        designations.setSelection(designations.getCount() - 1);
        assertEquals("the last designation is the \"other\" one", "Other", designations.getSelectedItem().toString());
        // Advancing the main looper 100 ms lets the spinner's selection callback run; after it,
        // the designation-name field is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pickPhoto(signUp);

        assertEquals(View.VISIBLE, signUp.findViewById(R.id.fl_designation).getVisibility());
        click(signUp, "Register");
        // The designation name is left empty, so Register shows the fill-designation alert.
        assertEquals(signUp.getString(R.string.alert_fill_designation), dialogText(R.id.tvMessage));
    }

    @Test
    public void offlineTheCityListLeavesNoProgressBehind() {
        ConnectivityManager connectivity = (ConnectivityManager) UMApp.getApp()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SelectCityActivity cities = open(new Intent(UMApp.getApp(), SelectCityActivity.class), SelectCityActivity.class);

        // No progress dialog may still be showing; the no-internet alert is shown instead.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        assertEquals(cities.getString(R.string.msg_no_internet), dialogText(R.id.tvMessage));
    }
}
