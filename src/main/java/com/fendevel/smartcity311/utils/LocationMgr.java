package com.fendevel.smartcity311.utils;

import android.content.Context;
import android.location.LocationManager;

import com.fendevel.smartcity311.UMApp;

/**
 * Answers whether the device has GPS and which location providers are switched on, through the
 * platform LocationManager.
 */
public class LocationMgr {

    private static LocationMgr instance;

    public static synchronized LocationMgr getInstance() {
        if (instance == null) {
            instance = new LocationMgr();
        }
        return instance;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) UMApp.getApp().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the device has a GPS provider at all, on or off.
     */
    public boolean isGpsPresent() {
        LocationManager lm = getLocationManager();
        return lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public boolean isGpsServicesAvailable() {
        LocationManager lm = getLocationManager();
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkServicesAvailable() {
        LocationManager lm = getLocationManager();
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when either GPS or the network provider is switched on.
     */
    public boolean isLocationServicesAvailable() {
        return isGpsServicesAvailable() || isNetworkServicesAvailable();
    }
}
