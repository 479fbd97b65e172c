package com.fendevel.smartcity311;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevel.smartcity311.activity.HomeActivity;
import com.fendevel.smartcity311.activity.SignInActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueMenuActivity;
import com.fendevel.smartcity311.tasks.CreateIssueTask;
import com.fendevel.smartcity311.tasks.LoginTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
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

    /** AsyncTask threads still busy when the test started (left by a test that failed). */
    private static int staleTasks;

    /** Starts a fresh server replacement (seeded again) on the port of the server_url setting. */
    public static StubServer startServer() {
        staleTasks = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
        // The app-wide LocalBroadcastManager outlives a test, with the receivers of the screens earlier tests left
        // open (an overview list takes a project comment's "on_comment_added" as an issue's): each test gets a fresh one.
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return StubServer.start(8311);
            } catch (IllegalStateException busy) {
                // Another test run on this machine holds the port: wait for it.
                if (System.currentTimeMillis() > end)
                    throw busy;
                sleep(500);
            }
        }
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
            if (pool.getActiveCount() <= staleTasks && pool.getQueue().isEmpty()) {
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

    /**
     * Ends a test: waits for the tasks the test started (Robolectric clears the loopers between
     * tests, which would leave a task that is still writing its preferences waiting forever), then
     * stops the server.
     */
    public static void stopServer(StubServer server) {
        try {
            waitForTasks();
        } finally {
            server.stop();
        }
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

    /** Runs a task of the app on the background executor and waits for it; answers its outcome. */
    public static boolean run(NetworkTask task, String... params) throws Exception {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        Boolean result = task.get(60, TimeUnit.SECONDS);
        waitForTasks();
        return result;
    }

    /** Signs in through LoginTask alone (to set up data as another user). */
    public static void login(String email, String password) throws Exception {
        assertTrue(run(new LoginTask(UMApp.getApp(), null), email, password, "", "1", "300", "15", "test", "0",
                "0", "0", "0", "0", "0"));
    }

    /** Reports an issue (Roads / Pothole, in Sector 7) as the signed-in user, through CreateIssueTask. */
    public static void reportIssue(String title, String description) throws Exception {
        CreateIssueTask task = new CreateIssueTask(UMApp.getApp(), null, new LatLng(23.2205, 72.64), 1, 101, null,
                "Sector 7", "1", "15", "test");
        assertTrue(run(task, photo().getPath(), title, description));
    }

    /** A small JPEG file. */
    public static File photo() {
        try {
            File file = File.createTempFile("photo", ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (IOException e) {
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
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list that shows the given text (as the list's OnItemClickListener sees it). */
    public static void clickItem(android.widget.AbsListView list, String text) {
        if (list.getChildCount() == 0) {
            // A list in a menu that has not been on screen yet: lay it out to make its rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findByText(row, text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row shows \"" + text + "\"");
    }

    /** Touches the row of the list that shows the given text, as a finger does (see touch). */
    public static void touchItem(android.widget.AbsListView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findByText(row, text) != null) {
                touch(row);
                // The list fires its row click a moment after the finger lifts.
                shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
                return;
            }
        }
        fail("no row shows \"" + text + "\"");
    }

    /** Touches the middle of the shown part of the view, as a finger does (down and up through the window). */
    public static void touch(View view) {
        Rect shown = new Rect();
        assertTrue(view + " is off screen", view.getGlobalVisibleRect(shown));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0));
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

    /**
     * Hands the result the child screen finished with back to the screen that started it for
     * result with the given intent, as Android does when the child closes.
     */
    public static void returnResult(Activity parent, Intent started, Activity child) {
        assertTrue("the child screen is still open", child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps OK on the date picker dialog shown last (the date it opened with). */
    public static void pickDate() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        UMApp.getApp().getPrefs().setLogged(false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, "Sign in");
        SignInActivity signIn = openNext(start, SignInActivity.class);
        type(signIn, R.id.edEmail, email);
        type(signIn, R.id.edPassword, password);
        click(signIn, "Sign in");
        waitForTasks();
        return signIn;
    }

    /**
     * Signs in and opens the citizen home as the program joins it: field app home, "Citizen
     * Issues", "City App".
     */
    public static HomeActivity citizenHome(String email, String password) {
        FieldAppHomeScreenActivity fieldHome = open(signIn(email, password), FieldAppHomeScreenActivity.class);
        waitForTasks();
        click(fieldHome, "Citizen Issues");
        CitizenIssueMenuActivity menu = openNext(fieldHome, CitizenIssueMenuActivity.class);
        waitForTasks();
        click(menu, "City App");
        HomeActivity home = openNext(menu, HomeActivity.class);
        waitForTasks();
        return home;
    }

    /** Signs in and checks that the field app home opens; returns its intent. */
    public static Intent signIn(String email, String password) {
        SignInActivity signIn = signInScreen(email, password);
        assertTrue(UMApp.getApp().getPrefs().isLogged());
        return nextStarted(signIn, FieldAppHomeScreenActivity.class);
    }
}
