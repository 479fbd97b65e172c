/*
 * Holds one application record as mutable fields with a getter and a setter for each field. The
 * record covers an applicant, location, minerals, area, a date, coordinates, a user and a creation
 * value, and it implements Serializable so it can be passed whole through Java serialization. Two
 * primitive flags, header and selected, start false and change only through their setters.
 */
package com.fendevel.smartcity311.network.result;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serialization needs the held InnerUser, when non-null, to be serializable too. No
 * serialVersionUID is declared, so changing the fields makes earlier serialized records
 * unreadable.
 */
public class Spotapplication implements Serializable {

    private String _id;
    private String name_of_applicant;
    private String address;
    @Expose
    private String village;
    private String survey_number;
    private String zone_id;
    private String zone_name;
    private String ward_id;
    private String ward_name;
    /**
     * Starts as an empty list so callers can iterate a new record; the setter stores whatever list
     * it is given, null included.
     */
    private List<String> applied_minerals = new ArrayList<String>();
    private String applied_area;
    private String application_date;
    private String details_of_area;
    /**
     * Boxed Double, so a missing position is null, and unboxing it into a double throws
     * NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private InnerUser user;
    /**
     * Boxed Integer: null when absent, at most 2,147,483,647 when present.
     */
    private Integer created_at;
    private boolean header;
    /**
     * Named Selected with a capital S while the accessors are isSelected and setSelected. Gson
     * names the key after the field, Selected, unless a naming policy says otherwise.
     */
    private boolean Selected;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getApplication_date() {
        return application_date;
    }

    public void setApplication_date(String application_date) {
        this.application_date = application_date;
    }

    public String getApplied_area() {
        return applied_area;
    }

    public void setApplied_area(String applied_area) {
        this.applied_area = applied_area;
    }

    public List<String> getApplied_minerals() {
        return applied_minerals;
    }

    public void setApplied_minerals(List<String> applied_minerals) {
        this.applied_minerals = applied_minerals;
    }

    public String getDetails_of_area() {
        return details_of_area;
    }

    public void setDetails_of_area(String details_of_area) {
        this.details_of_area = details_of_area;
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

    public String getName_of_applicant() {
        return name_of_applicant;
    }

    public void setName_of_applicant(String name_of_applicant) {
        this.name_of_applicant = name_of_applicant;
    }

    public String getSurvey_number() {
        return survey_number;
    }

    public void setSurvey_number(String survey_number) {
        this.survey_number = survey_number;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getWard_id() {
        return ward_id;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }

    public String getWard_name() {
        return ward_name;
    }

    public void setWard_name(String ward_name) {
        this.ward_name = ward_name;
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

    public InnerUser getUser() {
        return user;
    }

    public void setUser(InnerUser user) {
        this.user = user;
    }

    public Integer getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Integer created_at) {
        this.created_at = created_at;
    }

    public boolean isSelected() {
        return Selected;
    }

    /**
     * The parameter differs from the field only in case, so the plain assignment needs no this.
     * qualifier.
     */
    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
