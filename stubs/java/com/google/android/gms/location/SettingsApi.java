// Stand-in for the location settings check of Google Play services (a host app that cannot be had here).
// Location is on when the device's GPS or network provider is enabled; otherwise the resolution opens
// the system's location settings.
package com.google.android.gms.location;

import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        Status status = DeviceLocation.enabled(client.getContext())
                ? new Status(LocationSettingsStatusCodes.SUCCESS, null)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status));
    }
}
