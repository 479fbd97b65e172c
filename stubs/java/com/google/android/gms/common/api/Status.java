// Stand-in for com.google.android.gms.common.api.Status of Google Play services (a host app that cannot
// be had here). Only what the project calls.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class Status implements Result {

    private final int statusCode;
    private final Intent resolution;

    /** resolution: the screen that fixes what the code reports, or null. */
    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    /** Opens the screen that fixes the problem; its result comes back to the activity with requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("no resolution for status " + statusCode);
        }
        activity.startActivityForResult(resolution, requestCode);
    }
}
