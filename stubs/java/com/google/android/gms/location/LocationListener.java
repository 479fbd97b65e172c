// Stand-in for com.google.android.gms.location.LocationListener of Google Play services (a host app that
// cannot be had here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
