/*
 * Tests the citizen's issue detail screen under Robolectric against a stub server. Issues are
 * reported and the citizen home is opened, then an issue is reached by tapping the photo in its
 * feed row. Each action on that screen (photo, map, follow, rate, comment, abuse report, delete)
 * is checked on screen and in the stub server's store, where serverIssue finds the issue by
 * description. Another test checks the counts and lists on My Stuff, and the last follows a
 * side-menu entry to a web page the server answers. setUp starts a new server and turns location
 * on for each test, and tearDown stops it.
 */
package com.fendevel.smartcity311.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.tasks.CreateIssueTask;
import com.fendevel.smartcity311.tasks.FollowIssueTask;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: an issue's detail screen, opened from the citizen feed: follow, rate, comment, report abuse,
 * delete one's own.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueJobTest {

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

    /** Opens the issue of the feed's row with the given description by tapping its photo. */
    private static IssueActivity openFromFeed(HomeActivity home, String description) {
        ListView feed = ((PullToRefreshListView) home.findViewById(R.id.lvIssues)).getListview();
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 4000);
        for (int i = 0; i < feed.getChildCount(); i++) {
            View row = feed.getChildAt(i);
            if (findByText(row, description) != null) {
                row.findViewById(R.id.ivPhoto).performClick();
                IssueActivity issue = openNext(home, IssueActivity.class);
                waitForTasks();
                return issue;
            }
        }
        throw new AssertionError("no row shows " + description);
    }

    /**
     * Scans the issues table in order and returns the first row with that exact description, or
     * null when none has it; the delete test relies on that null.
     */
    private JsonObject serverIssue(String description) {
        for (JsonObject issue : server.getStore().rows("issues"))
            if (description.equals(issue.get("description").getAsString()))
                return issue;
        return null;
    }

    /**
     * Builds one touch event at (x, y), with the down time equal to the event time, and dispatches
     * it straight to the view. The rating test sends a down and then an up.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aCitizenFollowsRatesCommentsAndReportsAnIssue() throws Exception {
        login("officer@example.com", "officer123");
        reportIssue("Pothole", "Officer's pothole");
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");

        IssueActivity issue = openFromFeed(home, "Officer's pothole");
        assertEquals("Officer's pothole", ((TextView) issue.findViewById(R.id.tfDescription)).getText().toString());

        issue.findViewById(R.id.ivPhoto).performClick();
        Intent photo = nextStarted(issue, ShowPhotoActivity.class);
        // The photo screen receives the issue's original image address from the server row, passed
        // in the title extra.
        assertEquals(serverIssue("Officer's pothole").getAsJsonObject("image_url").get("original").getAsString(),
                photo.getStringExtra("extra.title"));
        issue.findViewById(R.id.tfCurrentLocation).performClick();
        LatLng where = nextStarted(issue, MapActivity.class).getParcelableExtra(IssueActivity.EXTRA_ISSUE_LOCATION);
        // The issue's location reaches the map screen as a LatLng extra; latitude and longitude
        // are compared within 1e-6 degrees.
        assertEquals(23.2205, where.latitude, 1e-6);
        assertEquals(72.64, where.longitude, 1e-6);

        issue.findViewById(R.id.ibFollow).performClick();
        waitForTasks();
        assertTrue(serverIssue("Officer's pothole").getAsJsonArray("__followers").toString().contains("u1"));

        View stars = issue.findViewById(R.id.rate_line);
        View star4 = issue.findViewById(R.id.ivStar4);
        // Aims at the centre of the fourth star, taken from its left, top, width and height. That
        // press leads to a rating of 4: the dialog's rate button sends it, the server stores 4.0
        // under u1, and the screen shows 4.0/5.
        float x = star4.getLeft() + star4.getWidth() / 2f, y = star4.getTop() + star4.getHeight() / 2f;
        touch(stars, MotionEvent.ACTION_DOWN, x, y);
        touch(stars, MotionEvent.ACTION_UP, x, y);
        click(ShadowDialog.getLatestDialog(), issue.getString(R.string.rate));
        waitForTasks();
        assertEquals(4.0, serverIssue("Officer's pothole").getAsJsonObject("__ratings").get("u1").getAsDouble(), 0);
        assertEquals("4.0/5", ((TextView) issue.findViewById(R.id.tfRating)).getText().toString());

        issue.findViewById(R.id.ibComment).performClick();
        Intent toComments = nextStarted(issue, AddCommentActivity.class);
        AddCommentActivity comments = open(toComments, AddCommentActivity.class);
        waitForTasks();
        type(comments, R.id.edComment, "Still there this morning");
        click(comments, "Send");
        waitForTasks();
        JsonObject comment = server.getStore().rows("comments").get(0);
        assertEquals("Still there this morning", comment.get("content").getAsString());
        // The comment is tied to the issue: its __parent equals the issue's _id.
        assertEquals(serverIssue("Officer's pothole").get("_id"), comment.get("__parent"));
        comments.findViewById(R.id.ivBack).performClick();
        // Leaving the comments screen and handing its result back lets the issue screen show the
        // new comment, so llComments holds one child.
        returnResult(issue, toComments, comments);
        assertEquals(1, ((ViewGroup) issue.findViewById(R.id.llComments)).getChildCount());

        click(issue, "More");
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.llAbuse).performClick();
        ReportAbuseActivity abuse = openNext(issue, ReportAbuseActivity.class);
        type(abuse, R.id.edComment, "Offensive picture");
        click(abuse, "Send");
        waitForTasks();
        // The abuse text is stored as the comment of the first entry in the issue's __abuse array.
        assertEquals("Offensive picture", serverIssue("Officer's pothole").getAsJsonArray("__abuse").get(0)
                .getAsJsonObject().get("comment").getAsString());
        click(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(abuse.isFinishing());
    }

    @Test
    public void aCitizenDeletesTheirOwnIssue() throws Exception {
        login("citizen@example.com", "citizen123");
        reportIssue("Pothole", "Citizen's pothole");
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");

        IssueActivity issue = openFromFeed(home, "Citizen's pothole");
        click(issue, "More");
        Dialog more = ShadowDialog.getLatestDialog();
        // On the citizen's own issue, the More dialog hides the abuse entry and offers delete,
        // which needs a Yes in a confirmation dialog.
        assertEquals(View.GONE, more.findViewById(R.id.llAbuse).getVisibility());
        more.findViewById(R.id.llDeleteIssue).performClick();
        click(ShadowDialog.getLatestDialog(), issue.getString(R.string.yes));
        waitForTasks();

        assertTrue(issue.isFinishing());
        assertNull(serverIssue("Citizen's pothole"));
        // After the delete, the issue is gone from the server and from the still-open home feed,
        // which had no other issue.
        assertEquals(0, CitizenHomeJobTest.feedCount(home));
    }

    @Test
    public void myStuffCountsTheCitizensIssuesAndListsThem() throws Exception {
        login("officer@example.com", "officer123");
        // The officer's issue is flagged as a video post and then followed by the citizen through
        // FollowIssueTask with the server's _id. The citizen's own pothole is the only one counted
        // as reported.
        CreateIssueTask video = new CreateIssueTask(UMApp.getApp(), null, new LatLng(23.2205, 72.64), 1, 101, null,
                "Sector 7", "1", "15", "test");
        video.setVideoPost(true);
        assertTrue(run(video, photo().getPath(), "Pothole", "Officer's video"));
        login("citizen@example.com", "citizen123");
        assertTrue(run(new FollowIssueTask(UMApp.getApp(), null), serverIssue("Officer's video").get("_id").getAsString()));
        reportIssue("Pothole", "Citizen's pothole");
        // An unread notification inserted straight into the store with __to set to u1 makes the
        // notifications counter read 1.
        JsonObject unread = new JsonObject();
        unread.addProperty("__to", "u1");
        unread.addProperty("is_read", false);
        server.getStore().insert("notifications", unread);
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");

        click(home, "My Stuff");
        MyStuffActivity stuff = openNext(home, MyStuffActivity.class);
        waitForTasks();
        ViewGroup notifications = (ViewGroup) stuff.findViewById(R.id.notifications);
        assertEquals("1", ((TextView) notifications.findViewById(R.id.tvCounter)).getText().toString());
        ViewGroup reported = (ViewGroup) stuff.findViewById(R.id.reported);
        assertEquals("1", ((TextView) reported.findViewById(R.id.tvCounter)).getText().toString());

        reported.performClick();
        StuffGridActivity grid = openNext(stuff, StuffGridActivity.class);
        waitForTasks();
        GridView issues = (GridView) grid.findViewById(R.id.gvIssues);
        assertEquals(1, issues.getAdapter().getCount());
        // performItemClick with a null view and the first item's id opens that issue, just as a
        // tap on the grid would.
        issues.performItemClick(null, 0, issues.getAdapter().getItemId(0));
        IssueActivity issue = openNext(grid, IssueActivity.class);
        waitForTasks();
        assertEquals("Citizen's pothole", ((TextView) issue.findViewById(R.id.tfDescription)).getText().toString());

        // The following grid holds one issue: the officer's video that the citizen followed.
        stuff.findViewById(R.id.following).performClick();
        StuffGridActivity followed = openNext(stuff, StuffGridActivity.class);
        waitForTasks();
        assertEquals(1, ((GridView) followed.findViewById(R.id.gvIssues)).getAdapter().getCount());
    }

    @Test
    public void theSideMenuOpensTheServersPages() throws Exception {
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");

        home.findViewById(R.id.ivMenu).performClick();
        clickItem((ListView) home.findViewById(R.id.lvMenu), "FAQ");
        WebviewLoadURlActivity page = openNext(home, WebviewLoadURlActivity.class);

        // The WebView's last loaded address must be the server's FAQ page. A real HTTP request to
        // that address then has to answer 200.
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8311/pages/faq", url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
    }
}
