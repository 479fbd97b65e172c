/*
 * Holds one seized vehicle's details as strings and renders them as JSON text through toString.
 * Each value is passed through esc, which escapes quotes, backslashes and control characters.
 */
package com.fendevel.smartcity311.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SeizedVehicle implements Serializable {
    private String _id;
    private String vehicleNumber;
    /**
     * Coordinates start as empty strings, so a vehicle without a position serializes them as ""
     * rather than the text null.
     */
    private String latitude = "";
    private String longitude = "";
    private String royaltyQuantity;
    private String actualQuantity;
    private String remarks;
    private ArrayList<String> minerals;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public ArrayList<String> getMinerals() {
        return minerals;
    }

    public void setMinerals(ArrayList<String> minerals) {
        this.minerals = minerals;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRoyaltyQuantity() {
        return royaltyQuantity;
    }

    public void setRoyaltyQuantity(String royaltyQuantity) {
        this.royaltyQuantity = royaltyQuantity;
    }

    public String getActualQuantity() {
        return actualQuantity;
    }

    public void setActualQuantity(String actualQuantity) {
        this.actualQuantity = actualQuantity;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public String toString() {
        // Builds JSON by hand. Values are escaped and placed between quotes, and a null
        // field becomes the quoted text "null". _id is never written.
        String strJson = "{"
                + "\"vehicleNumber\":" + "\"" + esc(vehicleNumber) + "\", "
                + "\"latitude\":" + "\"" + esc(latitude) + "\", "
                + "\"longitude\":" + "\"" + esc(longitude) + "\", "
                + "\"royaltyQuantity\":" + "\"" + esc(royaltyQuantity) + "\", "
                + "\"actualQuantity\":" + "\"" + esc(actualQuantity) + "\", "
                + "\"remarks\":" + "\"" + esc(remarks) + "\""
                ;

        if (minerals != null) {
            // The list's own text form is reshaped into a JSON array: minerals sand and gravel
            // give "[sand, gravel]", and the three replacements turn it into ["sand","gravel"].
            // esc runs first, so quotes inside a name are escaped before the brackets and
            // separators are rewritten.
            strJson += ", \"minerals\":" + esc(minerals.toString()).replace("[", "[\"").replace("]", "\"]").replace(", ", "\",\"");
        }
        strJson += "}";
        return strJson;
    }

    /**
     * Turns any value, null included, into text that can sit between JSON quotes; a null becomes
     * the four letters null through String.valueOf.
     */
    static String esc(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
