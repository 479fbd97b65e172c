/*
 * Holds one roadside inspection record: photo file paths, location, vehicle and driver details,
 * verification flags, and links to a delivery challan and a royalty pass. ORMLite maps each
 * @DatabaseField member to a column of the same name and reads and writes those fields directly,
 * so the getters and setters serve only the rest of the app. Members without @DatabaseField, such
 * as the officer list, the error message and the selection flag, exist only in memory and in Java
 * serialization of the object, and are absent from any row reloaded from the database. The royalty
 * pass link runs both ways, because RoyaltyPass also keeps a foreign reference back to its
 * inspection.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.network.result.InnerUser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No tableName is given, so ORMLite names the table after the class. The class is Serializable
 * without an explicit serialVersionUID, so the JVM derives the stream id from the class shape;
 * adding, removing or retyping members makes objects serialized before the change unreadable.
 */
@DatabaseTable
public class RoadInspection implements Serializable {

    /**
     * Stays 0 until ORMLite inserts the row, and ORMLite then writes the database-generated key
     * back into this field. Update and delete find the row by this value, so it should not be
     * changed by hand on a stored object.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Starts empty, so a new record writes an empty string here rather than null unless a caller
     * sets null explicitly.
     */
    @DatabaseField
    private String userId = "";

    /**
     * The four front photo paths are NOT NULL columns. Their empty defaults let a record be
     * inserted before any front photo exists, but setting any of the four to null makes the insert
     * or update fail.
     */
    @DatabaseField(canBeNull = false)
    private String photopath_front_inspection = "";

    @DatabaseField(canBeNull = false)
    private String photopath_front_inspection2 = "";

    @DatabaseField(canBeNull = false)
    private String photopath_front_inspection3 = "";

    @DatabaseField(canBeNull = false)
    private String photopath_front_inspection4 = "";

    /**
     * The remaining photo paths allow null. They still default to empty, so slots that are never
     * filled are stored as empty strings.
     */
    @DatabaseField
    private String photopath_challan_inspection = "";

    @DatabaseField
    private String photopath_bridge_inspection = "";

    @DatabaseField
    private String photopath_royaltypass_inspection = "";

    @DatabaseField
    private String photopath_otherimage1_inspection = "";

    @DatabaseField
    private String photopath_otherimage2_inspection = "";

    @DatabaseField
    private String photopath_otherimage3_inspection = "";

    @DatabaseField
    private String photopath_otherimage4_inspection = "";

    @DatabaseField
    private String photopath_otherimage5_inspection = "";

    /**
     * Stored in its own column, separate from the challanpass reference; setting one does not
     * change the other.
     */
    @DatabaseField
    private String deliveryChalancode = "";

    /**
     * The field name starts with a capital letter, and ORMLite uses it unchanged as the column
     * name. Renaming it to camel case would point at a column that existing databases do not have.
     */
    @DatabaseField
    private String RoyalPassCode = "";

    /**
     * As a foreign field, only the referenced DcChallan's id is stored, in a column named
     * challanpass_id. With foreignAutoRefresh set, ORMLite loads the full DcChallan by that id
     * whenever this row is read. Saving this record does not save the DcChallan, so the DcChallan
     * must be created first so that it has an id.
     */
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private DcChallan challanpass;

    /**
     * Uses the same foreign mapping as challanpass: a pass with id 7 is stored as 7 in
     * royaltyPass_id and loaded again on each query. RoyaltyPass also refers back here with
     * auto-refresh, and ORMLite stops this nested loading at its foreign auto-refresh depth limit
     * instead of following the cycle without end.
     */
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private RoyaltyPass royaltyPass;

    /**
     * Not a column, so it is never stored or reloaded; it persists only in memory and in Java
     * serialization.
     */
    private String errorMessage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhotopath_front_inspection() {
        return photopath_front_inspection;
    }

    /**
     * This setter's name does not match the getter's, so bean-style tools see two separate
     * properties. ORMLite is unaffected because it accesses the field itself.
     */
    public void setPhotopathFrontInspection(String photopathFrontInspection) {
        photopath_front_inspection = photopathFrontInspection;
    }

    public String getPhotopathFrontInspection2() {
        return photopath_front_inspection2;
    }

    public void setPhotopathFrontInspection2(String photopath_front_inspection2) {
        this.photopath_front_inspection2 = photopath_front_inspection2;
    }
    public String getPhotopathFrontInspection3() {
        return photopath_front_inspection3;
    }

    public void setPhotopathFrontInspection3(String photopath_front_inspection3) {
        this.photopath_front_inspection3 = photopath_front_inspection3;
    }

    public String getPhotopathFrontInspection4() {
        return photopath_front_inspection4;
    }

    public void setPhotopathFrontInspection4(String photopath_front_inspection4) {
        this.photopath_front_inspection4 = photopath_front_inspection4;
    }

    public String getPhotopath_challan_inspection() {
        return photopath_challan_inspection;
    }

    public void setPhotopath_challan_inspection(String photopath_challan_inspection) {
        this.photopath_challan_inspection = photopath_challan_inspection;
    }

    public String getPhotopath_bridge_inspection() {
        return photopath_bridge_inspection;
    }

    public void setPhotopath_bridge_inspection(String photopath_bridge_inspection) {
        this.photopath_bridge_inspection = photopath_bridge_inspection;
    }

    public String getPhotopath_royaltypass_inspection() {
        return photopath_royaltypass_inspection;
    }

    public void setPhotopath_royaltypass_inspection(String photopath_royaltypass_inspection) {
        this.photopath_royaltypass_inspection = photopath_royaltypass_inspection;
    }

    public String getPhotopath_otherimage1_inspection() {
        return photopath_otherimage1_inspection;
    }

    public void setPhotopath_otherimage1_inspection(String photopath_otherimage1_inspection) {
        this.photopath_otherimage1_inspection = photopath_otherimage1_inspection;
    }

    public String getPhotopath_otherimage2_inspection() {
        return photopath_otherimage2_inspection;
    }

    public void setPhotopath_otherimage2_inspection(String photopath_otherimage2_inspection) {
        this.photopath_otherimage2_inspection = photopath_otherimage2_inspection;
    }

    public String getPhotopath_otherimage3_inspection() {
        return photopath_otherimage3_inspection;
    }

    public void setPhotopath_otherimage3_inspection(String photopath_otherimage3_inspection) {
        this.photopath_otherimage3_inspection = photopath_otherimage3_inspection;
    }

    public String getPhotopath_otherimage4_inspection() {
        return photopath_otherimage4_inspection;
    }

    public void setPhotopath_otherimage4_inspection(String photopath_otherimage4_inspection) {
        this.photopath_otherimage4_inspection = photopath_otherimage4_inspection;
    }

    public String getPhotopath_otherimage5_inspection() {
        return photopath_otherimage5_inspection;
    }

    public void setPhotopath_otherimage5_inspection(String photopath_otherimage5_inspection) {
        this.photopath_otherimage5_inspection = photopath_otherimage5_inspection;
    }

    public String getDeliveryChalancode() {
        return deliveryChalancode;
    }

    public void setDeliveryChalancode(String deliveryChalancode) {
        this.deliveryChalancode = deliveryChalancode;
    }

    /**
     * For a row loaded from the database, returns the auto-refreshed DcChallan, or null when no
     * challan is linked.
     */
    public DcChallan getChallanpass() {
        return challanpass;
    }

    public void setChallanpass(DcChallan challanpass) {
        this.challanpass = challanpass;
    }

    public RoyaltyPass getRoyaltyPass() {
        return royaltyPass;
    }

    public void setRoyaltyPass(RoyaltyPass royaltyPass) {
        this.royaltyPass = royaltyPass;
    }

    /**
     * Both coordinates are NOT NULL and have no default, so they must be set before the first
     * insert or ORMLite's create fails. They are stored as text, not as numbers.
     */
    @DatabaseField(canBeNull = false)
    private String location_latitude;

    @DatabaseField(canBeNull = false)
    private String location_longitude;

    /**
     * Free text; this class enforces no format, so any parsing or ordering of dates is left to
     * callers.
     */
    @DatabaseField
    private String date;

    public String getLocation_latitude() {
        return location_latitude;
    }

    public void setLocation_latitude(String location_latitude) {
        this.location_latitude = location_latitude;
    }

    public String getLocation_longitude() {
        return location_longitude;
    }

    public void setLocation_longitude(String location_longitude) {
        this.location_longitude = location_longitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * This column is NOT NULL like the front photos, so a caller with no remarks must pass an
     * empty string rather than null.
     */
    @DatabaseField(canBeNull = false)
    private String remarks = "";



    /**
     * The verification and API-call flags all start false and are stored, so a reloaded record
     * keeps the values they had when it was last saved.
     */
    @DatabaseField
    private boolean isVerified = false;

    @DatabaseField
    private boolean isRoyalVerified = false;

    @DatabaseField
    private boolean isEncodeApiCalled = false;

    @DatabaseField
    private boolean isRoyalEncodeApiCalled = false;

    /**
     * Nothing in this class derives this flag from the weight fields; it holds only what a caller
     * sets.
     */
    @DatabaseField
    private boolean isOverloaded = false;

    /**
     * Stored as text, so any arithmetic on the weight needs the caller to parse it first.
     */
    @DatabaseField
    private String actualweight = "";

    /**
     * An in-memory selection mark, not a column. It is false on every object ORMLite builds from a
     * row.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }


    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    /**
     * Writes the same isVerified field as setIsVerified, so either setter can be used.
     */
    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public String getRoyalPassCode() {
        return RoyalPassCode;
    }

    public void setRoyalPassCode(String royalPassCode) {
        RoyalPassCode = royalPassCode;
    }

    public boolean isRoyalVerified() {
        return isRoyalVerified;
    }

    public void setIsRoyalVerified(boolean isRoyalVerified) {
        this.isRoyalVerified = isRoyalVerified;
    }

    public boolean isEncodeApiCalled() {
        return isEncodeApiCalled;
    }

    public void setIsEncodeApiCalled(boolean isEncodeApiCalled) {
        this.isEncodeApiCalled = isEncodeApiCalled;
    }

    public boolean isRoyalEncodeApiCalled() {
        return isRoyalEncodeApiCalled;
    }

    public void setIsRoyalEncodeApiCalled(boolean isRoyalEncodeApiCalled) {
        this.isRoyalEncodeApiCalled = isRoyalEncodeApiCalled;
    }

    public boolean isOverloaded() {
        return isOverloaded;
    }

    public void setIsOverloaded(boolean overloaded) {
        isOverloaded = overloaded;
    }

    public String getActualweight() {
        return actualweight;
    }

    public void setActualweight(String actualweight) {
        this.actualweight = actualweight;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Not a column, so the list is lost when the record is reloaded. Serializing the record with a
     * non-empty list requires InnerUser to be Serializable; otherwise Java serialization throws
     * NotSerializableException.
     */
    private ArrayList<InnerUser> officerslist;

    public ArrayList<InnerUser> getOfficerslist() {
        return officerslist;
    }

    public void setOfficerslist(ArrayList<InnerUser> officerslist) {
        this.officerslist = officerslist;
    }

    /**
     * Not a column either; storedOfficerIds is the only stored place for officer ids in this
     * class.
     */
    private ArrayList<String> userIds;

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * A single text column. The class neither builds it from userIds nor splits it back into a
     * list, so callers decide its encoding and must decode it themselves.
     */
    @DatabaseField
    private String storedOfficerIds;


    public String getErrorMessage() {
        return errorMessage;
    }


    public String getStoredOfficerIds() {
        return storedOfficerIds;
    }

    public void setStoredOfficerIds(String storedOfficerIds) {
        this.storedOfficerIds = storedOfficerIds;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The column takes this exact spelling, so queries that name the column must match it.
     */
    @DatabaseField
    private String reasonForVarificationFailed;

    public String getReasonForVarificationFailed() {
        return reasonForVarificationFailed;
    }

    public void setReasonForVarificationFailed(String reasonForVarificationFailed) {
        this.reasonForVarificationFailed = reasonForVarificationFailed;
    }

    /**
     * The vehicle, driver and seizure fields below are nullable text with no defaults. Unlike the
     * photo paths, they are stored as null when never set.
     */
    @DatabaseField
    private String vehicle_no;
    @DatabaseField
    private String vehicle_type;
    @DatabaseField
    private String vehicle_owner_name;
    @DatabaseField
    private String driver_name;
    @DatabaseField
    private String driver_licence_no;
    @DatabaseField
    private String vehicle_owner_licence_no;
    @DatabaseField
    private String mineral_name;
    /**
     * Both weights are kept as text. Numeric work on them needs parsing, and as strings "12.5" and
     * "12.50" are not equal.
     */
    @DatabaseField
    private String weighted_weight;
    @DatabaseField
    private String rpass_weight;
    @DatabaseField
    private String owner_mobile_no;
    @DatabaseField
    private String illegal_mineral_qty;
    @DatabaseField
    private String weigh_bridge_slip;
    /**
     * Stored in a column separate from value_of_seized_material; setting one leaves the other
     * unchanged.
     */
    @DatabaseField
    private String value_of_seized;
    @DatabaseField
    private String reason_of_locking;
    @DatabaseField
    private String value_of_seized_material;
    @DatabaseField
    private String officer_name;
    @DatabaseField
    private String designation;
    @DatabaseField
    private String district;
    @DatabaseField
    private String taluka;
    @DatabaseField
    private String place;
    @DatabaseField
    private String owner_mail_id;

    /**
     * Each setter below stores its argument as given, with no trimming, validation or null check.
     */
    public String getVehicle_no() {
        return vehicle_no;
    }

    public void setVehicle_no(String vehicle_no) {
        this.vehicle_no = vehicle_no;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public String getVehicle_owner_name() {
        return vehicle_owner_name;
    }

    public void setVehicle_owner_name(String vehicle_owner_name) {
        this.vehicle_owner_name = vehicle_owner_name;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_licence_no() {
        return driver_licence_no;
    }

    public void setDriver_licence_no(String driver_licence_no) {
        this.driver_licence_no = driver_licence_no;
    }

    public String getVehicle_owner_licence_no() {
        return vehicle_owner_licence_no;
    }

    public void setVehicle_owner_licence_no(String vehicle_owner_licence_no) {
        this.vehicle_owner_licence_no = vehicle_owner_licence_no;
    }

    public String getMineral_name() {
        return mineral_name;
    }

    public void setMineral_name(String mineral_name) {
        this.mineral_name = mineral_name;
    }

    public String getWeighted_weight() {
        return weighted_weight;
    }

    public void setWeighted_weight(String weighted_weight) {
        this.weighted_weight = weighted_weight;
    }

    public String getRpass_weight() {
        return rpass_weight;
    }

    public void setRpass_weight(String rpass_weight) {
        this.rpass_weight = rpass_weight;
    }

    public String getOwner_mobile_no() {
        return owner_mobile_no;
    }

    public void setOwner_mobile_no(String owner_mobile_no) {
        this.owner_mobile_no = owner_mobile_no;
    }

    public String getIllegal_mineral_qty() {
        return illegal_mineral_qty;
    }

    public void setIllegal_mineral_qty(String illegal_mineral_qty) {
        this.illegal_mineral_qty = illegal_mineral_qty;
    }

    public String getWeigh_bridge_slip() {
        return weigh_bridge_slip;
    }

    public void setWeigh_bridge_slip(String weigh_bridge_slip) {
        this.weigh_bridge_slip = weigh_bridge_slip;
    }

    public String getValue_of_seized() {
        return value_of_seized;
    }

    public void setValue_of_seized(String value_of_seized) {
        this.value_of_seized = value_of_seized;
    }

    public String getReason_of_locking() {
        return reason_of_locking;
    }

    public void setReason_of_locking(String reason_of_locking) {
        this.reason_of_locking = reason_of_locking;
    }

    public String getValue_of_seized_material() {
        return value_of_seized_material;
    }

    public void setValue_of_seized_material(String value_of_seized_material) {
        this.value_of_seized_material = value_of_seized_material;
    }

    public String getOfficer_name() {
        return officer_name;
    }

    public void setOfficer_name(String officer_name) {
        this.officer_name = officer_name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTaluka() {
        return taluka;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getOwner_mail_id() {
        return owner_mail_id;
    }

    /**
     * The mail id is stored as given; the value's format is never checked.
     */
    public void setOwner_mail_id(String owner_mail_id) {
        this.owner_mail_id = owner_mail_id;
    }


}
