/*
 * Holds one road checking form result: an id, a checking date, two latitude and longitude points
 * kept as strings, a file number and a lookup detail object. The accessors use camelCase names
 * that differ from the snake_case fields. Each accessor only returns or replaces the stored value.
 */
package com.fendevel.smartcity311.network.result;

public class RoadCheckingFormResult {

    private String _id;
    private String checking_date;
    /**
     * Coordinates stay as strings, so a caller must parse one to use it as a number.
     * Double.parseDouble throws NumberFormatException for text such as "" and NullPointerException
     * for null.
     */
    private String checking_location_point_1_latitude;
    private String checking_location_point_1_longitude;
    private String checking_location_point_2_latitude;
    private String checking_location_point_2_longitude;
    private String rcffilenumber;
    private InnerLookupDetail lookup_values;

    /**
     * getID and setID read and write _id. Tools that go by field name see _id, while JavaBeans
     * introspection sees a property named ID.
     */
    public String getID() {
        return _id;
    }

    public void setID(String _id) {
        this._id = _id;
    }

    /**
     * The date is plain text; no format is checked or parsed here.
     */
    public String getCheckingDate() {
        return checking_date;
    }

    public void setCheckingDate(String checking_date) {
        this.checking_date = checking_date;
    }

    /**
     * May be null when never set; callers reading nested lookup values need to check first.
     */
    public InnerLookupDetail getLookupValues() {
        return lookup_values;
    }

    public void setLookupValues(InnerLookupDetail lookup_values) {
        this.lookup_values = lookup_values;
    }

    public String getCheckingLocationPoint1Latitude() {
        return checking_location_point_1_latitude;
    }

    public void setCheckingLocationPoint1Latitude(String checking_location_point_1_latitude) {
        this.checking_location_point_1_latitude = checking_location_point_1_latitude;
    }

    public String getCheckingLocationPoint1Longitude() {
        return checking_location_point_1_longitude;
    }

    public void setCheckingLocationPoint1Longitude(String checking_location_point_1_longitude) {
        this.checking_location_point_1_longitude = checking_location_point_1_longitude;
    }

    public String getCheckingLocationPoint2Latitude() {
        return checking_location_point_2_latitude;
    }

    public void setCheckingLocationPoint2Latitude(String checking_location_point_2_latitude) {
        this.checking_location_point_2_latitude = checking_location_point_2_latitude;
    }

    public String getCheckingLocationPoint2Longitude() {
        return checking_location_point_2_longitude;
    }

    public void setCheckingLocationPoint2Longitude(String checking_location_point_2_longitude) {
        this.checking_location_point_2_longitude = checking_location_point_2_longitude;
    }

    public String getRcffilenumber() {
        return rcffilenumber;
    }

    public void setRcffilenumber(String rcffilenumber) {
        this.rcffilenumber = rcffilenumber;
    }
}
