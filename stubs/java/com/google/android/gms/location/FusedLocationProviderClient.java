// Stand-in for com.google.android.gms.location.FusedLocationProviderClient of Google Play services (a
// host app that cannot be had here): the last fix is the newest one the device's LocationManager has.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        return new Task<Location>(DeviceLocation.last(context));
    }
}
