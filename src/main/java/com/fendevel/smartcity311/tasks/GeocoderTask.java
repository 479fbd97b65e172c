/*
 * Turns a point into an address, or with forward set an address into points, through the Geocoder
 * class, using an API key read from string resources. Location, address and direction are fixed in
 * the constructor, and execute()'s arguments are ignored. The GeocoderResults are kept. Success
 * needs a non-null result whose isSuccess is Boolean.TRUE.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.result.Geocoder;
import com.google.android.gms.maps.model.LatLng;

/**
 * Looks up the address of a point, or with forward set the points of an address, through the
 * geocoder service.
 */
public class GeocoderTask extends NetworkTask {

    private LatLng location;
    private String address;
    /**
     * Chooses the lookup: true uses address and ignores location, false uses location and ignores
     * address.
     */
    private boolean forward;
    private Geocoder.GeocoderResults result;

    public GeocoderTask(Context context, NetworkTaskListener listener, LatLng location, String address,
                        boolean forward) {
        super(context, "", listener);
        this.location = location;
        this.address = address;
        this.forward = forward;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The key is read from resources on each run through the context the task was built
            // with.
            String key = context.getString(R.string.google_direction_key);
            Geocoder geocoder = new Geocoder();
            if (forward)
                result = geocoder.getFromAddress(address, key);
            else
                result = geocoder.getFromLocation(location, key);
            // Boolean.TRUE.equals treats a null isSuccess as failure instead of throwing on
            // unboxing.
            return result != null && Boolean.TRUE.equals(result.isSuccess());
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Geocoder.GeocoderResults getResult() {
        return result;
    }
}
