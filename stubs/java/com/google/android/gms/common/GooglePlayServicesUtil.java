// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services (a host app
// that cannot be had here). These stand-ins are the Play services of this build, so they are always
// available. Only what the project calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error of these stand-ins can be fixed by the user (there is no Play services app to update). */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** A plain dialog naming the error; null for SUCCESS. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
