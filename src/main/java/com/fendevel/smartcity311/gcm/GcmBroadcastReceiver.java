/*
 * Receives a broadcast, readdresses the same intent to GcmIntentService in this package and starts
 * it through startWakefulService, so a wake lock is held until that service releases it.
 */
package com.fendevel.smartcity311.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("GCM Broadcast Receiver Handler");

		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));

	}

}
