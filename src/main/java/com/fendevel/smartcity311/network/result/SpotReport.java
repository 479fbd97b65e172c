/*
 * Holds one spot report as mutable fields with accessors, plus a toString that prints a subset of
 * those fields as JSON-looking text. Several fields are reachable through two accessor pairs with
 * different names: latest_comments, is_bookmarked and is_verify_delivery_challan. A change made
 * through one name shows through the other. Position uses primitive doubles and most flags are
 * primitive booleans, so unset values read as 0.0 or false rather than null. The three extra front
 * images are read-only from outside the class.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization needs every non-null object held here to be serializable, including the
 * InnerImage, PhotoList, InnerUser and InnerComment values, or writeObject throws
 * NotSerializableException.
 */
public class SpotReport implements Serializable {

    private String _id;
    private String report_number;
    private String delivery_challan_code;
    /**
     * Primitive boolean, so "not set" and false read the same.
     */
    private boolean is_verify_delivery_challan;
    /**
     * Primitive doubles start at 0.0. A report with no position reads as 0.0, 0.0 and cannot be
     * told apart from a real point at those coordinates.
     */
    private double latitude;
    private double longitude;
    private String actualweight;
    private InnerImage photo_front_side_vehicle_url;
    /**
     * front2_url to front4_url have getters but no setters, so code outside this class can read
     * them but not assign them.
     */
    private InnerImage front2_url;
    private InnerImage front3_url;
    private InnerImage front4_url;
    private InnerImage photo_delivery_challan_pass_url;
    private InnerImage photo_weigh_bridge_copy_url;
    private InnerImage photo_royalty_pass_url;
    /**
     * Starts as an empty list, so a new report iterates safely; setPhotolist can still replace it
     * with null.
     */
    private List<PhotoList> photolist = new ArrayList<PhotoList>();
    /**
     * Read and written through getOfficerslist and setOfficerslist, not accessors named after the
     * field.
     */
    private ArrayList<InnerUser> teammemberlist;
    private InnerUser user;
    /**
     * A String here, unlike the Integer used for created_at in the permit and application records.
     */
    private String created_at;
    private String remarks;
    /**
     * No starting value, so both getLatestComments and getLatest_comments return null until one of
     * the setters runs.
     */
    private ArrayList<InnerComment> latest_comments;
    private boolean header;
    private boolean is_bookmarked;
    private String address;

    private String zone_id;
    private String zone_name;
    private String ward_name;
    private String ward_id;
    private String royalty_pass_code;
    private String delivery_challan_reason;
    private String royalty_pass_reason;
    private boolean is_verify_royaltypass;
    private boolean overloaded;
    private String penalty;

    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDelivery_challan_code() {
        return delivery_challan_code;
    }

    public void setDelivery_challan_code(String delivery_challan_code) {
        this.delivery_challan_code = delivery_challan_code;
    }

    /**
     * Reads the same field as isIs_verify_delivery_challan. The field's only setter is
     * setIs_verify_delivery_challan.
     */
    public boolean is_verify_delivery_challan() {
        return is_verify_delivery_challan;
    }

    public void setIs_verify_delivery_challan(boolean is_verify_delivery_challan) {
        this.is_verify_delivery_challan = is_verify_delivery_challan;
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

    public InnerImage getPhoto_front_side_vehicle_url() {
        return photo_front_side_vehicle_url;
    }

    public void setPhoto_front_side_vehicle_url(InnerImage photo_front_side_vehicle_url) {
        this.photo_front_side_vehicle_url = photo_front_side_vehicle_url;
    }

    /**
     * Returns null unless the field was filled by means other than a setter, since none exists for
     * it.
     */
    public InnerImage getFrontUrl2() { return front2_url; }

    public InnerImage getFrontUrl3() { return front3_url; }

    public InnerImage getFrontUrl4() { return front4_url; }

    public InnerImage getPhoto_delivery_challan_pass_url() {
        return photo_delivery_challan_pass_url;
    }

    public void setPhoto_delivery_challan_pass_url(InnerImage photo_delivery_challan_pass_url) {
        this.photo_delivery_challan_pass_url = photo_delivery_challan_pass_url;
    }

    public InnerImage getPhoto_weigh_bridge_copy_url() {
        return photo_weigh_bridge_copy_url;
    }

    public void setPhoto_weigh_bridge_copy_url(InnerImage photo_weigh_bridge_copy_url) {
        this.photo_weigh_bridge_copy_url = photo_weigh_bridge_copy_url;
    }

    public InnerImage getPhoto_royalty_pass_url() {
        return photo_royalty_pass_url;
    }

    public void setPhoto_royalty_pass_url(InnerImage photo_royalty_pass_url) {
        this.photo_royalty_pass_url = photo_royalty_pass_url;
    }

    public List<PhotoList> getPhotolist() {
        return photolist;
    }

    public void setPhotolist(List<PhotoList> photolist) {
        this.photolist = photolist;
    }

    public InnerUser getUser() {
        return user;
    }

    public void setUser(InnerUser user) {
        this.user = user;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * This pair and getLatest_comments/setLatest_comments both read and write latest_comments, so
     * either pair can be used interchangeably.
     */
    public ArrayList<InnerComment> getLatestComments() {
        return latest_comments;
    }

    public void setLatestComments(ArrayList<InnerComment> latestComments) {
        this.latest_comments = latestComments;
    }

    /**
     * isBookmarked/setBookmarked and isIs_bookmarked/setIs_bookmarked share the is_bookmarked
     * field.
     */
    public boolean isBookmarked() {
        return is_bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        is_bookmarked = bookmarked;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getWard_name() {
        return ward_name;
    }

    public void setWard_name(String ward_name) {
        this.ward_name = ward_name;
    }

    public String getWard_id() {
        return ward_id;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }

    /**
     * Builds JSON-looking text from only some fields: keys in double quotes, string values in
     * single quotes, numbers and booleans bare. Nested images and user print through their own
     * toString, and photolist prints through List.toString in square brackets. Null fields print
     * as null by string concatenation; with _id "a1" and no challan code the text begins
     * "SpotReport":{"_id":'a1', "delivery_challan_code":'null'. Image keys such as
     * front_side_vehicle_image_url differ from the field names. report_number, actualweight, the
     * front2 to front4 images, remarks, comments, address, zone, ward, royalty and penalty fields
     * are left out.
     */
    @Override
    public String toString() {
        return ("\"SpotReport\":{" +
        	"\"_id\":'" + _id + '\'' +
            ", \"delivery_challan_code\":'" + delivery_challan_code + '\'' +
            ", \"is_verify_delivery_challan\":" + is_verify_delivery_challan +
            ", \"latitude\":" + latitude +
            ", \"longitude\":" + longitude +
        	", \"front_side_vehicle_image_url\":" + photo_front_side_vehicle_url +
        	", \"delivery_challan_pass_image_url\":" + photo_delivery_challan_pass_url +
            ", \"weigh_bridge_copy_image_url\":" + photo_weigh_bridge_copy_url +
            ", \"royalty_pass_image_url\":" + photo_royalty_pass_url +
        	", \"photolist\":" + photolist +
            ", \"user\":" + user +
            ", \"created_at\":'" + created_at + '\'' +
            "}");
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getRoyalty_pass_code() {
        return royalty_pass_code;
    }

    public void setRoyalty_pass_code(String royalty_pass_code) {
        this.royalty_pass_code = royalty_pass_code;
    }

    /**
     * Duplicate reader of is_verify_delivery_challan, returning the same value as
     * is_verify_delivery_challan().
     */
    public boolean isIs_verify_delivery_challan() {
        return is_verify_delivery_challan;
    }

    public String getDelivery_challan_reason() {
        return delivery_challan_reason;
    }

    public void setDelivery_challan_reason(String delivery_challan_reason) {
        this.delivery_challan_reason = delivery_challan_reason;
    }

    public String getRoyalty_pass_reason() {
        return royalty_pass_reason;
    }

    public void setRoyalty_pass_reason(String royalty_pass_reason) {
        this.royalty_pass_reason = royalty_pass_reason;
    }

    /**
     * Unlike the delivery challan flag, this one has a single getter and setter pair.
     */
    public boolean isIs_verify_royaltypass() {
        return is_verify_royaltypass;
    }

    public void setIs_verify_royaltypass(boolean is_verify_royaltypass) {
        this.is_verify_royaltypass = is_verify_royaltypass;
    }

    public boolean isOverloaded() {
        return overloaded;
    }

    public void setOverloaded(boolean overloaded) {
        this.overloaded = overloaded;
    }

    public boolean isIs_bookmarked() {
        return is_bookmarked;
    }

    public void setIs_bookmarked(boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    public ArrayList<InnerComment> getLatest_comments() {
        return latest_comments;
    }

    public void setLatest_comments(ArrayList<InnerComment> latest_comments) {
        this.latest_comments = latest_comments;
    }

    /**
     * Weight is stored as text. Nothing here compares it with any limit or sets overloaded from
     * it, so overloaded holds whatever was last assigned.
     */
    public String getActualweight() {
        return actualweight;
    }

    public void setActualweight(String actualweight) {
        this.actualweight = actualweight;
    }

    /**
     * Returns the teammemberlist field, which starts null.
     */
    public ArrayList<InnerUser> getOfficerslist() {
        return teammemberlist;
    }

    public void setOfficerslist(ArrayList<InnerUser> teammemberlist) {
        this.teammemberlist = teammemberlist;
    }

    /**
     * Penalty is stored as text; any numeric use needs parsing by the caller.
     */
    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }
}
