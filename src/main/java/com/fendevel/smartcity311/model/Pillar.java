/*
 * Represents one map point with an id, a type, coordinates and a photo, and toString renders it as
 * JSON-style text.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.network.result.InnerImage;

import java.io.Serializable;

public class Pillar implements Serializable {

    private String _id;
    private String pillar_type;
    /**
     * Unset coordinates read 0.0, since these are primitives.
     */
    private double latitude;
    private double longitude;
    private boolean isCommon;

    private InnerImage photo_pillar_url;

    public boolean isCommon() {
        return isCommon;
    }

    public void setIsCommon(boolean isCommon) {
        this.isCommon = isCommon;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public InnerImage getImagePath() {
        return photo_pillar_url;
    }

    public void setImagePath(InnerImage photo_pillar_url) {
        this.photo_pillar_url = photo_pillar_url;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getPillarType() {
        return pillar_type;
    }

    public void setPillarType(String pillar_type) {
        this.pillar_type = pillar_type;
    }

    /**
     * Emits only isCommon, latitude, longitude and pillar_type, leaving out _id and the photo. For
     * example, true, 23.5, 72.1 and "corner" give {"isCommon":true, "latitude":23.5,
     * "longitude":72.1, "pillar_type":"corner"}. A null pillar_type is written as the quoted text
     * "null".
     */
    @Override
    public String toString() {
        return "{\"isCommon\":" + isCommon + "" +
                ", \"latitude\":" + latitude +
                ", \"longitude\":" + longitude +
                ", \"pillar_type\":\"" + pillar_type + "\"" +
                "}";
    }
}
