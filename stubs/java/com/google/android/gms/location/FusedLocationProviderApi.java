// Stand-in for the fused location provider of Google Play services (a host app that cannot be had here).
// It hands on to android.location.LocationManager: the fix the device has (Robolectric's
// LocationManager in tests) is what the app gets, delivered to its LocationListener on the main thread
// while the client is connected. Only what the project calls.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, Registration> registrations = new HashMap<LocationListener, Registration>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        requireConnected(client);
        return DeviceLocation.last(client.getContext());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        requireConnected(client);
        removeLocationUpdates(client, listener);
        final Registration registration = new Registration(client, listener);
        registrations.put(listener, registration);
        client.addOnDisconnect(registration);
        LocationManager manager = DeviceLocation.manager(client.getContext());
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, 0L, 0f, registration, Looper.getMainLooper());
            }
        }
        // The fix the device already has comes first, as the fused provider gives it.
        final Location last = DeviceLocation.last(client.getContext());
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (registrations.get(listener) == registration) {
                        listener.onLocationChanged(last);
                    }
                }
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.get(listener);
        if (registration != null) {
            registration.run();
        }
    }

    private static void requireConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /** Forwards the device's fixes to one listener; run() ends it. */
    private final class Registration implements android.location.LocationListener, Runnable {
        private final GoogleApiClient client;
        private final LocationListener listener;

        Registration(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void run() {
            DeviceLocation.manager(client.getContext()).removeUpdates(this);
            client.removeOnDisconnect(this);
            if (registrations.get(listener) == this) {
                registrations.remove(listener);
            }
        }
    }
}
