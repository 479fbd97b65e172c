/*
 * Drives a push message through GcmBroadcastReceiver and GcmIntentService under Robolectric and
 * checks which screen the resulting notification opens. The push helper builds the receive intent,
 * confirms the receiver started GcmIntentService, runs the service's onHandleIntent directly and
 * returns the one posted notification. The opens helper reads back the Intent wrapped by that
 * notification's content PendingIntent. Each test first sets the signed-in flag in prefs, because
 * the target screen depends on it as well as on the message type.
 */
package com.fendevel.smartcity311.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.fieldapp.NotificationsActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: a push message reaches the receiver, and its notification opens the screen its type names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /** Hands the message to the app's receiver and runs the service it starts; answers the notification. */
    private static Notification push(String type, String issueId, String message) {
        // The receiver is called directly with this action rather than through a real broadcast,
        // so no manifest routing is involved.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("type", type);
        push.putExtra("issue_id", issueId);
        // A fixed notification id is sent so the issue test can check that it is forwarded as the
        // extra.issue.notification.id extra.
        push.putExtra("notification_id", "n7");
        push.putExtra("message", message);
        new GcmBroadcastReceiver().onReceive(UMApp.getApp(), push);

        // getNextStartedService consumes the start the receiver recorded, and the component check
        // proves the receiver handed the message to GcmIntentService.
        Intent started = shadowOf(UMApp.getApp()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // create() attaches the service to the app context; onHandleIntent is then called
        // synchronously on the test thread, so the notification exists before the manager is read.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        service.onHandleIntent(started);

        NotificationManager manager = (NotificationManager) UMApp.getApp()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected, so push only works for the first message of a
        // test; the two-message test sends its second message inline for this reason.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void anIssueMessageOpensTheIssueWhenSignedIn() {
        // Signed in, type 104 is expected to lead to the issue detail screen; the signed-out test
        // sends the same message and expects StartActivity instead.
        UMApp.getApp().getPrefs().setLogged(true);

        Notification n = push("104", "i42", "Your issue was closed");

        Intent target = opens(n);
        assertEquals(CitizenIssueDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("i42", target.getStringExtra("extra.issue.id"));
        assertEquals("n7", target.getStringExtra("extra.issue.notification.id"));
        assertEquals("Your issue was closed", shadowOf(n).getContentText());
        assertNotNull(n.sound);
    }

    @Test
    public void anUnknownTypeOpensTheNotificationsList() {
        UMApp.getApp().getPrefs().setLogged(true);

        // Type 999 is not one the service maps to a screen, so the fallback notifications list
        // with its title extra is expected.
        Intent target = opens(push("999", "i1", "Hello"));

        assertEquals(NotificationsActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("Notifications", target.getStringExtra("title"));
    }

    @Test
    public void signedOutEveryMessageOpensTheStartScreen() {
        UMApp.getApp().getPrefs().setLogged(false);

        Intent target = opens(push("104", "i42", "Your issue was closed"));

        assertEquals(StartActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void eachOfTwoIssueMessagesOpensItsOwnIssue() {
        UMApp.getApp().getPrefs().setLogged(true);
        Notification first = push("104", "i41", "Your issue was closed");

        // The second message is sent inline because push asserts a single notification, and this
        // one carries no notification_id extra.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("type", "104");
        push.putExtra("issue_id", "i42");
        push.putExtra("message", "Your issue was closed");
        new GcmBroadcastReceiver().onReceive(UMApp.getApp(), push);
        Intent started = shadowOf(UMApp.getApp()).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);

        NotificationManager manager = (NotificationManager) UMApp.getApp()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications mean the second did not replace the first; the next check fails if the
        // second PendingIntent overwrote the first one's issue extra.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        assertEquals("i41", opens(first).getStringExtra("extra.issue.id"));
    }
}
