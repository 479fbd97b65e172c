// Part of the stand-in for the location APIs of Google Play services (a host app that cannot be had
// here): the fused location provider hands on to the device's android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

final class DeviceLocation {

    private DeviceLocation() {
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix any provider of the device has, or null. */
    static Location last(Context context) {
        LocationManager manager = manager(context);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Location is on when the GPS or the network provider is enabled. */
    static boolean enabled(Context context) {
        LocationManager manager = manager(context);
        return isEnabled(manager, LocationManager.GPS_PROVIDER) || isEnabled(manager, LocationManager.NETWORK_PROVIDER);
    }

    private static boolean isEnabled(LocationManager manager, String provider) {
        return manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider);
    }
}
