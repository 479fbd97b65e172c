package com.fendevel.smartcity311.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.fieldapp.NotificationsActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseDetailsActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.FSOrderDetailsActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.ViewFSReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.leaseinspection.ViewLeaseReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.quarrypermit.ViewQuarryPermitReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoadDetailActivity;
import com.fendevel.smartcity311.fieldapp.spotinspection.ViewLeaseTechnicleReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.stockiest.ViewStokiestReportPDFActivity;
import com.fendevel.smartcity311.utils.LogTag;

/**
 * Handles each GCM intent on the IntentService worker thread. It posts at most one notification
 * per intent and then releases the receiver's wake lock.
 */
public class GcmIntentService extends IntentService {

	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * These fields outlive a single intent. notificationId keeps its last value when a later
	 * message omits the key; IssueId is reset to an empty string.
	 */
	String IssueId = "";
	String type = "";
	String notificationId; // Notification Table ka primary key ---> i.e
							// notification_id;

	/**
	 * Request code and id of the last notification posted; each new one counts up from it.
	 */
	private static int lastNotifyId = (int) System.currentTimeMillis();

	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println("Notification Handler");

		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Only intents with extras are processed. The wake lock is released either way.
		if (!extras.isEmpty()) {

			// Send-error and deleted intents post fixed text with the default title and target.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

				type = "";
				sendNotification("Send error: ");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				type = "";
				sendNotification("Deleted messages on server: ");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				if (extras.containsKey("issue_id")) {
					IssueId = extras.getString("issue_id");
				} else {
					IssueId = "";
				}
				if (extras.containsKey("notification_id")) {
					notificationId = extras.getString("notification_id");
				}
				System.out.println("Extras: IssueId" + extras.getString("issue_id")
						+ " message:" + extras.getString("message"));

				// type becomes null when the key is absent. sendNotification then only prints the
				// text.
				type = extras.getString("type");
				LogTag.d("type " + type);

				// Post notification of received message.
				if ((extras != null)
						&& (extras.getString("message") != null)) {
					sendNotification(extras.getString("message").toString());
				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Post a notification that opens the screen matching the message type.
	private void sendNotification(String msg) {

		// With no type, nothing is shown and the text is only printed.
		if (type != null) {

			Intent resultIntent = null;

			// To check User is logged in or not
			if (UMApp.getApp().getPrefs().isLogged()) {

				// Each code opens one screen. Unlisted codes fall back to the notifications list
				// with a title extra.
				if (type.equals("100")) {

					resultIntent = new Intent(this, CitizenIssueDetailActivity.class);

				} else if (type.equals("102")) {
					resultIntent = new Intent(this, NotificationsActivity.class);

				} else if (type.equals("500")) {

					resultIntent = new Intent(this, LeaseDetailsActivity.class);

				} else if (type
						.equals("501")) {

					resultIntent = new Intent(this,
							ViewLeaseReportPDFActivity.class);

				} else if (type.equals("502")) {

					resultIntent = new Intent(this, RoadDetailActivity.class);

				} else if (type.equals("503")) {

					resultIntent = new Intent(this,
							ViewLeaseTechnicleReportPDFActivity.class);

				} else if (type.equals("504")) {

					resultIntent = new Intent(this,
							FSOrderDetailsActivity.class);

				} else if (type.equals("505")) {

					resultIntent = new Intent(this,
							ViewFSReportPDFActivity.class);

				} else if (type.equals("506")) {

					resultIntent = new Intent(this,
							ViewStokiestReportPDFActivity.class);

				} else if (type.equals("507")) {

					resultIntent = new Intent(this,
							ViewQuarryPermitReportPDFActivity.class);

				} else if (type.equals("103") || type.equals("104")
						|| type.equals("105") || type.equals("10")) {
					// Codes 103, 104, 105 and 10 all open the citizen issue detail. Only 103 to
					// 105 get their own titles.
					resultIntent = new Intent(this,
							CitizenIssueDetailActivity.class);

				} else {
					resultIntent = new Intent(this, NotificationsActivity.class);
					resultIntent.putExtra("title", "Notifications");
				}
				// Every logged-in target receives the issue id, which is an empty string if the
				// message carried none.
				resultIntent.putExtra("extra.issue.id", IssueId);
				if (notificationId != null) {
					resultIntent
							.putExtra(
									"extra.issue.notification.id",
									notificationId);
				}

			} else {
				// Not logged in: open the start screen
				resultIntent = new Intent(this, StartActivity.class);
				// Unique data and action make each start intent distinct, so every notification
				// keeps its own pending intent.
				resultIntent.setData(Uri.parse("custom://"
						+ System.currentTimeMillis()));
				resultIntent.setAction("actionstring"
						+ System.currentTimeMillis());

			}
			// Each notification gets its own request code, so intents to the same screen that
			// differ only in extras keep separate PendingIntents.
			int notifyId = ++lastNotifyId;
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
					notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Bitmap ServerIcon = BitmapFactory.decodeResource(getResources(),
					R.mipmap.ic_launcher);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this);

			mBuilder.setAutoCancel(true);

			Notification n = mBuilder
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(getNotificationHeader(type))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentIntent(resultPendingIntent)
					.setLargeIcon(ServerIcon).setContentText(msg).build();

			Uri defaultSoundUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (defaultSoundUri == null) {
				defaultSoundUri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM);

				if (defaultSoundUri == null) {
					defaultSoundUri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			n.sound = defaultSoundUri;

			n.defaults |= Notification.DEFAULT_VIBRATE;

			NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id matches the request code, so each notification stays separate.
			mNotificationManager.notify(notifyId, n);

		} else {
			System.out.println("GCM NOTIFICATION message:" + msg);
		}

	}

	/**
	 * Only called with a non-null type here, because a switch on null throws. Codes 103 to 105
	 * have fixed titles; any other code gets the app name plus " Notification".
	 */
	public String getNotificationHeader(String type) {
		String notificationTitle = "";

		switch (type) {

		case "103":
			notificationTitle = "Issue Assign to me";
			break;
		case "104":
			notificationTitle = "Issue transffered";
			break;
		case "105":
			notificationTitle = "Issue unassigned";
			break;
		default:
			notificationTitle = getString(R.string.app_name) + " Notification";
		}

		return notificationTitle;
	}

}
