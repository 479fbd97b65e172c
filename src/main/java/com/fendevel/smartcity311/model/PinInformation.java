/*
 * Groups a feature name, its list of Pillar points and an area, and toString renders them as
 * JSON-style text.
 */
package com.fendevel.smartcity311.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PinInformation implements Serializable {
    private String feature;
    private ArrayList<Pillar> pins;
    private double area;

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public ArrayList<Pillar> getPins() {
        return pins;
    }

    public void setPins(ArrayList<Pillar> pins) {
        this.pins = pins;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public double getArea() {
        return area;
    }

    /**
     * The area is quoted as text, so 4.0 prints as "4.0". The pins list prints [] when empty and
     * null when unset.
     */
    @Override
    public String toString() {
        return "{\"feature\":\""+feature+"\",\"area\":\""+area+"\", \"pins\":" + pins + "}";
    }
}
