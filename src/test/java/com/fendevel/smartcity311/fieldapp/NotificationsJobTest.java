/*
 * Checks an officer's notification for a followed issue: the badge count on the home screen,
 * opening it, its read flag, and deleting it. setUp drives the stub server through WebService
 * calls. A citizen reports an issue, the officer follows it, and the citizen then comments on it,
 * so the test starts with a single row in the notifications table. The test itself walks home,
 * then the notification list, then the issue detail, and then deletes the row.
 */
package com.fendevel.smartcity311.fieldapp;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;
import com.fendevel.smartcity311.network.WebService;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6 of the field app: an officer's notifications (count, list, open, read, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {

    private StubServer server;
    /**
     * The id of the only issue in the store. It is read right after reportIssue and compared with
     * the extra of the detail screen that opening the notification starts.
     */
    private String issueId;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        locationOn();
        // The officer follows a citizen's issue, and the citizen comments on it.
        login("citizen@example.com", "citizen123");
        // Each login comes before the calls made as that user. The follow happens before the
        // comment, which is posted as the citizen.
        reportIssue("Broken street light", "The light at the bus stop is out");
        issueId = server.getStore().rows("issues").get(0).get("_id").getAsString();
        login("officer@example.com", "officer123");
        assertTrue(new WebService().followIssue(issueId).isSuccess());
        login("citizen@example.com", "citizen123");
        // Apart from the text and the leading string arguments and false, every positional
        // argument of createComment is passed as null.
        assertTrue(new WebService().createComment(issueId, "Still dark tonight", "comment", "issue", false, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null).isSuccess());
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    @Test
    public void anOfficerOpensReadsAndDeletesANotification() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        // The home badge shows the one notification.
        assertEquals("1", ((TextView) home.findViewById(R.id.textNotificationCount)).getText().toString());

        home.findViewById(R.id.llNotification).performClick();
        NotificationsActivity notifications = openNext(home, NotificationsActivity.class);
        waitForTasks();
        ListView list = ((PullToRefreshListView) notifications.findViewById(R.id.lvNotifications)).getListview();
        clickItem(list, "Broken street light");
        waitForTasks();
        // Opening the item must start the issue detail with the issue id and mark the stored
        // notification as read.
        assertEquals(issueId, nextStarted(notifications, CitizenIssueDetailActivity.class).getStringExtra("extra.issue.id"));
        JsonObject note = server.getStore().rows("notifications").get(0);
        assertTrue(note.get("is_read").getAsBoolean());

        notifications.btnDoneClick(null);
        // The list's children begin with its header views, so the child at getHeaderViewsCount()
        // is the first notification row.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.imgDelete).performClick();
        click(ShadowDialog.getLatestDialog(), "Yes");
        // Advances the main looper by 600 ms so delayed work after "Yes" runs before the
        // background tasks are awaited; after that, the notifications table must be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitForTasks();
        assertTrue(server.getStore().rows("notifications").isEmpty());
    }
}
