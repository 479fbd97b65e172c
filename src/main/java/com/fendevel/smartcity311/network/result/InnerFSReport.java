/*
 * Holds one report record as private fields with get/set pairs. No method computes, checks or
 * copies anything, so each value reads back exactly as last set, or as the Java default (null, 0,
 * 0.0, false) if it was never set. The class implements java.io.Serializable without a
 * serialVersionUID, so the stream ID is derived from the class's members. Changing its fields or
 * non-private methods changes that ID, and copies serialized earlier then fail to load with
 * InvalidClassException.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.model.SeizedVehicle;

import java.io.Serializable;
import java.util.ArrayList;

public class InnerFSReport implements Serializable {

    /**
     * Reached through getId and setId, whose names differ from the field's name.
     */
    private String _id;

    private String flyingsquadorder_id;

    private InnerUser user;

    /**
     * Independent of flyingsquadorder further down, which has the same FSOrder type and its own
     * accessors. Setting one leaves the other, and flyingsquadorder_id, untouched.
     */
    private FSOrder fsorder;

    private String complainer_name;

    private String complainer_number;

    private String complainer_address;

    /**
     * Primitive, so it reads false until set and can never be null, unlike the boxed is_bookmarked
     * in InnerIssue.
     */
    private boolean is_bookmarked;

    private String village;

    private String survey_number;

    private String primaryMeasurement;

    // string array
    private ArrayList<String> minerals;

    private ArrayList<String> defaulters;

    private ArrayList<InnerComment> latest_comments;

    private String report_number;

    /**
     * Capitalised field name; only getSeizedVehicles and setSeizedVehicles read or write it.
     */
    private ArrayList<SeizedVehicle> SeizedVehicles;

    private int index;
    /**
     * Read by isHeader() and written by setHeader(); the field and that getter share one name.
     */
    private boolean isHeader;

    /**
     * Two accessor pairs, getCreatedAt/setCreatedAt and getCreated_at/setCreated_at, read and
     * write this one field, so each pair sees the other's changes. InnerHistory and InnerIssue
     * turn their created_at into a Date by multiplying by 1000L; nothing here converts it.
     */
    private int created_at;

    private String zone_name;
    private String zone_id;
    private String ward_name;
    private String ward_id;

    /**
     * Primitive doubles start at 0.0, so a report whose coordinates were never set cannot be told
     * apart from one at latitude 0.0, longitude 0.0.
     */
    private double latitude;
    private double longitude;
    private FSOrder flyingsquadorder;

    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public int getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(int created_at) {
        this.created_at = created_at;
    }

    public InnerUser getUser() {
        return user;
    }

    public void setUser(InnerUser user) {
        this.user = user;
    }

    public FSOrder getFsorder() {
        return fsorder;
    }

    public void setFsorder(FSOrder fsorder) {
        this.fsorder = fsorder;
    }

    public String getComplainerName() {
        return complainer_name;
    }

    public void setComplainerName(String complainer_name) {
        this.complainer_name = complainer_name;
    }

    public String getComplainerNumber() {
        return complainer_number;
    }

    public void setComplainerNumber(String complainer_number) {
        this.complainer_number = complainer_number;
    }

    public String getComplainerAddress() {
        return complainer_address;
    }

    public void setComplainerAddress(String complainer_address) {
        this.complainer_address = complainer_address;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getSurveyNumber() {
        return survey_number;
    }

    public void setSurveyNumber(String survey_number) {
        this.survey_number = survey_number;
    }

    public String getPrimaryMeasurement() {
        return primaryMeasurement;
    }

    public void setPrimaryMeasurement(String primaryMeasurement) {
        this.primaryMeasurement = primaryMeasurement;
    }

    /**
     * The list getters in this class hand back the stored reference, and the setters keep the
     * caller's list, so changes made on either side show up here.
     */
    public ArrayList<String> getMinerals() {
        return minerals;
    }

    public void setMinerals(ArrayList<String> minerals) {
        this.minerals = minerals;
    }

    public ArrayList<String> getDefaulters() {
        return defaulters;
    }

    public void setDefaulters(ArrayList<String> defaulters) {
        this.defaulters = defaulters;
    }

    public ArrayList<SeizedVehicle> getSeizedVehicles() {
        return SeizedVehicles;
    }

    public void setSeizedVehicles(ArrayList<SeizedVehicle> seizedVehicles) {
        this.SeizedVehicles = seizedVehicles;
    }

    /**
     * A plain string kept apart from both FSOrder objects; nothing here keeps it in step with
     * their contents.
     */
    public String getFlyingsquadorder_id() {
        return flyingsquadorder_id;
    }

    public void setFlyingsquadorder_id(String flyingsquadorder_id) {
        this.flyingsquadorder_id = flyingsquadorder_id;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public boolean isBookmarked() {
        return is_bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        is_bookmarked = bookmarked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public ArrayList<InnerComment> getLatestComments() {
        return latest_comments;
    }

    public void setLatestComments(ArrayList<InnerComment> latest_comments) {
        this.latest_comments = latest_comments;
    }

    /**
     * Both coordinate fields take any double with no range check, including NaN, and store it as
     * given.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getZoneName() {
        return zone_name;
    }

    public void setZoneName(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getZoneId() {
        return zone_id;
    }

    public void setZoneId(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getWardName() {
        return ward_name;
    }

    public void setWardName(String ward_name) {
        this.ward_name = ward_name;
    }

    public String getWardId() {
        return ward_id;
    }

    public void setWardId(String ward_id) {
        this.ward_id = ward_id;
    }

    /**
     * Same field as getSurveyNumber and setSurveyNumber, so the two pairs are interchangeable.
     */
    public String getSurvey_number() {
        return survey_number;
    }

    public void setSurvey_number(String survey_number) {
        this.survey_number = survey_number;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public FSOrder getFlyingsquadorder() {
        return flyingsquadorder;
    }

    public void setFlyingsquadorder(FSOrder flyingsquadorder) {
        this.flyingsquadorder = flyingsquadorder;
    }

}
