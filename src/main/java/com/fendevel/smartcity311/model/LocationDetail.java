/*
 * A read-only latitude and longitude pair with no setters; on a new object both read 0.
 */
package com.fendevel.smartcity311.model;

import java.io.Serializable;

/**
 * Where a land record lies (LandList.location).
 */
public class LocationDetail implements Serializable {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
