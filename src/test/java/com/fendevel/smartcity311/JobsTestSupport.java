package com.fendevel.smartcity311;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendevel.smartcity311.activity.SignInActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the jobs tests: the server replacement, signing in through the program's own screens,
 * waiting for AsyncTasks and driving views by their text.
 */
public final class JobsTestSupport {

    private JobsTestSupport() {
    }

    /** Starts a fresh server replacement (seeded again) on the port of the server_url setting. */
    public static StubServer startServer() {
        return StubServer.start(8311);
    }

    /**
     * Sets the device up as the field screens expect before they create a report or mark attendance:
     * location mode high accuracy, GPS and network providers on, mock locations off (Robolectric
     * leaves ALLOW_MOCK_LOCATION null, which the screens compare with "0").
     */
    public static void locationOn() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Gives the device a GPS fix; it reaches the app through the Play services location stand-in. */
    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    /**
     * Runs the main looper and waits until no AsyncTask is running or queued and the main looper
     * has nothing left to do.
     */
    public static void waitForTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
            }
            if (System.currentTimeMillis() > end)
                fail("AsyncTasks still running after 60 s");
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (running the main looper) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end)
                fail("condition not met after 60 s");
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The view under root whose text is the given label (a button, a menu row...). */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && !(root instanceof EditText)
                && text.equalsIgnoreCase(((TextView) root).getText().toString().trim()))
            return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Clicks the view of the activity that shows the given text. */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view of the dialog that shows the given text. */
    public static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        View view = findByText(root, text);
        assertNotNull("no view shows \"" + text + "\"", view);
        // A label inside a tappable row or tile: the row takes the tap.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View)
            view = (View) view.getParent();
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the text of the EditText with the given id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The intent the activity started last, which must open the given screen. */
    public static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the intent names, as Android would (create, start, resume, visible). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent, Class<T> screen) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the activity started last (checking which one it is). */
    public static <T extends Activity> T openNext(Activity activity, Class<T> screen) {
        return open(nextStarted(activity, screen), screen);
    }

    /** The text of the view with the given id in the latest dialog. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Signs in as the program does: the start screen, its "Sign in" button, the sign-in form and
     * LoginTask against the server replacement. Returns the sign-in screen, whose next started
     * intent is the field app home on success.
     */
    public static SignInActivity signInScreen(String email, String password) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, "Sign in");
        SignInActivity signIn = openNext(start, SignInActivity.class);
        type(signIn, R.id.edEmail, email);
        type(signIn, R.id.edPassword, password);
        click(signIn, "Sign in");
        waitForTasks();
        return signIn;
    }

    /** Signs in and checks that the field app home opens; returns its intent. */
    public static Intent signIn(String email, String password) {
        SignInActivity signIn = signInScreen(email, password);
        assertTrue(UMApp.getApp().getPrefs().isLogged());
        return nextStarted(signIn, FieldAppHomeScreenActivity.class);
    }
}
