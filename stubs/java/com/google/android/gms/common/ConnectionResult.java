// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (the Play services
// app is the host of these APIs on a phone and cannot be had here). Only what the project calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/** The outcome of connecting a GoogleApiClient. */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode != SUCCESS && resolution != null;
    }

    /** Starts the resolution the failure carries, reporting back to the activity with requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
