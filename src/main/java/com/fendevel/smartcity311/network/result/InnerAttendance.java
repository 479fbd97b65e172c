/*
 * Serializable record of one attendance entry. It holds who checked in, the office, notes, the
 * address and the coordinates, the date and time as separate strings, a flag for whether the user
 * was in the office, and the zone, ward and purpose. Each snake_case field has a camelCase
 * accessor.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

public class InnerAttendance implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Identifier of the entry, exposed as getId and setId.
     */
    private String _id;
    private InnerOffice office_info;
    private String notes;
    private String address;
    private int created_at;
    private boolean is_in_office ;
    private InnerUser user_info;
    /**
     * Date and time stay as plain strings; this class does not parse them.
     */
    private String adate;
    private String atime;
    /**
     * Boxed Double rather than double, so either coordinate stays null until it is set.
     */
    private Double latitude;
    private Double longitude;
    /**
     * The zone and ward names have setters, but zone_id, ward_id and purpose only have getters, so
     * this class offers no way to change those three after the object is filled.
     */
    private String zone_name;
    private String ward_name;
    private String zone_id;
    private String ward_id;
    private String purpose;

    public String getZoneId() {
        return zone_id;
    }

    public String getWardId() {
        return ward_id;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public InnerOffice getOfficeInfo() {
        return office_info;
    }

    public void setOfficeInfo(InnerOffice office_info) {
        this.office_info = office_info;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(int created_at) {
        this.created_at = created_at;
    }

    public boolean isInOffice() {
        return is_in_office;
    }

    public void setInOffice(boolean is_in_office) {
        this.is_in_office = is_in_office;
    }

    /**
     * getUser and setUser read and write the user_info field.
     */
    public InnerUser getUser() {
        return user_info;
    }

    public void setUser(InnerUser user_info) {
        this.user_info = user_info;
    }

    /**
     * getDate and getTime map to the adate and atime fields.
     */
    public String getDate() {
        return adate;
    }

    public void setDate(String adate) {
        this.adate = adate;
    }

    public String getTime() {
        return atime;
    }

    public void setTime(String atime) {
        this.atime = atime;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getZoneName() {
        return zone_name;
    }

    public void setZoneName(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getWardName() {
        return ward_name;
    }

    public void setWardName(String ward_name) {
        this.ward_name = ward_name;
    }
}
