// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes of Google Play services (a
// host app that cannot be had here). Only the codes the project reads.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
