/*
 * Runs the app's network tasks against a StubServer on a local port: sign-in, a refused password,
 * an expired session, reporting an issue with a photo then reading the feed, an upload to a
 * stopped server, and the geocoder lookup. Each test gets a fresh server from the @Before method,
 * which @After stops. The static run, login and photo helpers are shared with FieldCallsTest, so
 * changing their signatures affects both classes.
 */
package com.fendevel.smartcity311.network;

import android.os.AsyncTask;
import android.os.Looper;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.tasks.CreateIssueTask;
import com.fendevel.smartcity311.tasks.GeocoderTask;
import com.fendevel.smartcity311.tasks.LoginTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateIssuesTask;
import com.fendevel.smartcity311.utils.Prefs;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, the issue feed and reporting an issue, through the tasks against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CitizenCallsTest {

    private StubServer server;

    @Before
    public void startServer() {
        // The port must match the prefix the picture URLs are checked against later.
        server = StubServer.start(8311);
    }

    @After
    public void stopServer() {
        // The down-server test stops the server itself and nulls the field, so this check keeps
        // stop from being called a second time.
        if (server != null)
            server.stop();
    }

    static boolean run(NetworkTask task, String... params) throws Exception {
        // The thread pool executor runs doInBackground off the test thread; get waits up to 60
        // seconds for its Boolean.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        Boolean result = task.get(60, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper, so idling it makes that step run before the
        // caller asserts on prefs or results.
        shadowOf(Looper.getMainLooper()).idle();
        // The Boolean is unboxed, so a null result would throw instead of returning false.
        return result;
    }

    /**
     * Only the first two positional strings vary between sign-ins; the rest are fixed values every
     * test here passes in the same order.
     */
    static boolean login(String email, String password) throws Exception {
        return run(new LoginTask(UMApp.getApp(), null), email, password, "", "1", "300", "15", "test", "0", "0",
                "0", "0", "0", "0");
    }

    @Test
    public void signInStoresTheSessionAndTheProfile() throws Exception {
        assertTrue(login("officer@example.com", "officer123"));

        Prefs prefs = UMApp.getApp().getPrefs();
        assertTrue(prefs.isLogged());
        assertFalse(prefs.getSessionId().isEmpty());
        // The officer account is expected to come back with role 4 and its profile and menu stored
        // in prefs.
        assertEquals(4, prefs.getUserRole());
        assertEquals("Ravi", prefs.getUserFirstname());
        assertNotNull(prefs.getMenuList());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginTask task = new LoginTask(UMApp.getApp(), null);

        assertFalse(run(task, "officer@example.com", "wrong", "", "1", "300", "15", "test", "0", "0", "0", "0",
                "0", "0"));
        // A wrong password is expected to give error code 301 and leave prefs signed out.
        assertEquals(301, task.getResult().getError().getCode());
        assertFalse(UMApp.getApp().getPrefs().isLogged());
    }

    @Test
    public void anExpiredSessionAnswers302() throws Exception {
        assertTrue(login("citizen@example.com", "citizen123"));
        // Sessions are invalidated on the server only, so the app still holds a session id and the
        // next feed call is expected to fail with code 302.
        server.getStore().expireSessions();

        UpdateIssuesTask feed = new UpdateIssuesTask(UMApp.getApp());
        assertFalse(run(feed));
        assertEquals(302, feed.getError().getCode());
    }

    @Test
    public void aReportedIssueWithAPhotoShowsInTheFeed() throws Exception {
        assertTrue(login("citizen@example.com", "citizen123"));
        LatLng where = new LatLng(23.2156, 72.6369);

        CreateIssueTask create = new CreateIssueTask(UMApp.getApp(), null, where, 1, 101, null, "Sector 7",
                "1", "15", "test");
        // The three strings are the photo path, the subcategory and the description.
        assertTrue(run(create, photo().getPath(), "Pothole", "Deep pothole near the bus stop"));

        UpdateIssuesTask feed = new UpdateIssuesTask(UMApp.getApp());
        feed.setSort("recent");
        assertTrue(run(feed));

        // Other issues may already be stored, so the new one is found by its description; if
        // several match, the last one wins.
        List<Issue> rows = UMApp.getApp().getDbHelper().getAll(Issue.class);
        Issue found = null;
        for (Issue issue : rows) {
            if ("Deep pothole near the bus stop".equals(issue.getDescription()))
                found = issue;
        }
        assertNotNull(found);
        assertEquals("Pothole", found.getSubCategory());
        // The local photo path is expected to have been replaced by a URL on the stub server.
        assertTrue(found.getPicture().startsWith("http://127.0.0.1:8311/"));
        // One page of the feed was received, so the last received page is 1.
        assertEquals(1, UMApp.getApp().getPrefs().getLastReceivedPage());
    }

    @Test
    public void anUploadToAServerThatIsDownFails() throws Exception {
        assertTrue(login("citizen@example.com", "citizen123"));
        // The server is stopped after sign-in succeeded, so only the upload meets a closed port;
        // the field is nulled for the @After check.
        server.stop();
        server = null;

        CreateIssueTask create = new CreateIssueTask(UMApp.getApp(), null, new LatLng(23.2, 72.6), 1, 101, null,
                "Sector 7", "1", "15", "test");
        assertFalse(run(create, photo().getPath(), "Street light", "Broken light"));
        // No response came back, so the task holds no result.
        assertNull(create.getResult());
    }

    @Test
    public void thePinsAddressComesFromTheGeocoder() throws Exception {
        GeocoderTask task = new GeocoderTask(UMApp.getApp(), null, new LatLng(23.2206, 72.6401), null, false);

        assertTrue(run(task));
        assertEquals("Sector 7, Gandhinagar, Gujarat 382007, India",
                task.getResult().getResults().get(0).getFormatted_address());
    }

    /**
     * Writes a short fixed byte sequence to a new temp file with a .jpg suffix; tests pass its
     * path wherever a photo path is expected.
     */
    static File photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0,
                (byte) 0xFF, (byte) 0xD9 });
        out.close();
        return file;
    }
}
