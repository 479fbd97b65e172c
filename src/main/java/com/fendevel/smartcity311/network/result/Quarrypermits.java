/*
 * Holds one quarry permit record as plain mutable fields, with a getter and a setter for each
 * field. The class implements Serializable, so a whole record, with its lists and nested objects,
 * can go through Java serialization in one piece. No method computes or checks anything: each
 * getter returns the stored reference and each setter replaces it. Callers therefore share the
 * very lists and objects the record holds. Location is kept twice, as the Double latitude and
 * longitude and as the lat_dms and lon_dms strings, and nothing here keeps the two forms in step.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.PinInformation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization walks every non-transient field, so each non-null object held here must
 * itself be serializable, including the PinInformation lists and the Inner* values; otherwise
 * writeObject throws NotSerializableException. No serialVersionUID is declared, so the JVM derives
 * one from the class shape, and adding or removing a field makes earlier serialized records fail
 * to read back.
 */
public class Quarrypermits implements Serializable {

    private String _id;
    private String report_number;
    private String survey_number;
    private String zone_id;
    private String zone_name;
    private String ward_id;
    private String ward_name;
    private String village;
    private String address;
    /**
     * Boxed Double rather than double, so a record without coordinates holds null. Code that
     * unboxes getLatitude() or getLongitude() into a double throws NullPointerException in that
     * case.
     */
    private Double latitude;
    private Double longitude;
    private String name_of_permit_holder;
    private String address_of_permit_holder;
    private String area;
    /**
     * Starts null, unlike latest_comments, so callers must check it before iterating.
     */
    private ArrayList<String> minerals;
    private String permit_granted_date;
    private String permit_granted_order_number;
    private String permit_extension_date;
    private String permit_extension_order_number;
    private String purpose_of_permit;
    /**
     * These is_ and yes/no style fields hold String values, not booleans. Any comparison of their
     * text is left to the caller, and nothing here normalises case or spacing.
     */
    private String is_royalty_pass_system;
    private String royalty_dues_paid;
    private String name_of_person_present;
    private String is_accounts_production_maintained;
    private String is_party_working_systematically;
    private String is_permit_worked_continuosly;
    private String is_boundary_pillars_maintained;
    private String instructions_by_present;
    private String dispatches_by_truck_tractor_both;
    private String breaches;
    private String compliance_report;
    private String accident_reports;
    private String total_approved_quantity;
    private String recommendations;
    private String user_id;
    /**
     * Boxed Integer, so it is null when absent. Its range tops out at 2,147,483,647, and a larger
     * count cannot be stored in this type.
     */
    private Integer created_at;
    /**
     * Text forms of the position, stored separately from latitude and longitude; setting one pair
     * never updates the other.
     */
    private String lat_dms;
    private String lon_dms;
    /**
     * Boxed Boolean gives three states: null, true and false. A plain if (getIs_bookmarked())
     * throws NullPointerException when it is null.
     */
    private Boolean is_bookmarked;
    /**
     * header and selected are primitives that start false. They change only through setHeader and
     * setSelected and are never derived from the other fields here.
     */
    private boolean header;
    private boolean selected;
    /**
     * The three PinInformation lists have no starting value and stay null until their setters run.
     */
    private ArrayList<PinInformation> permitInformation;
    private ArrayList<PinInformation> pitInformation;
    private ArrayList<PinInformation> minningstock;
    /**
     * The only field given a starting value, so a new record has an empty list that can be
     * iterated without a null check. That holds until setLatest_comments(null) replaces it.
     */
    private ArrayList<InnerComment> latest_comments = new ArrayList<>();
    private InnerImage photo_quarrypermitsite_url;
    private InnerUser user;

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

    public String getAccident_reports() {
        return accident_reports;
    }

    public void setAccident_reports(String accident_reports) {
        this.accident_reports = accident_reports;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress_of_permit_holder() {
        return address_of_permit_holder;
    }

    public void setAddress_of_permit_holder(String address_of_permit_holder) {
        this.address_of_permit_holder = address_of_permit_holder;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBreaches() {
        return breaches;
    }

    public void setBreaches(String breaches) {
        this.breaches = breaches;
    }

    public String getCompliance_report() {
        return compliance_report;
    }

    public void setCompliance_report(String compliance_report) {
        this.compliance_report = compliance_report;
    }

    public String getDispatches_by_truck_tractor_both() {
        return dispatches_by_truck_tractor_both;
    }

    public void setDispatches_by_truck_tractor_both(String dispatches_by_truck_tractor_both) {
        this.dispatches_by_truck_tractor_both = dispatches_by_truck_tractor_both;
    }

    public String getInstructions_by_present() {
        return instructions_by_present;
    }

    public void setInstructions_by_present(String instructions_by_present) {
        this.instructions_by_present = instructions_by_present;
    }

    public String getIs_accounts_production_maintained() {
        return is_accounts_production_maintained;
    }

    public void setIs_accounts_production_maintained(String is_accounts_production_maintained) {
        this.is_accounts_production_maintained = is_accounts_production_maintained;
    }

    public String getIs_boundary_pillars_maintained() {
        return is_boundary_pillars_maintained;
    }

    public void setIs_boundary_pillars_maintained(String is_boundary_pillars_maintained) {
        this.is_boundary_pillars_maintained = is_boundary_pillars_maintained;
    }

    public String getIs_party_working_systematically() {
        return is_party_working_systematically;
    }

    public void setIs_party_working_systematically(String is_party_working_systematically) {
        this.is_party_working_systematically = is_party_working_systematically;
    }

    public String getIs_permit_worked_continuosly() {
        return is_permit_worked_continuosly;
    }

    public void setIs_permit_worked_continuosly(String is_permit_worked_continuosly) {
        this.is_permit_worked_continuosly = is_permit_worked_continuosly;
    }

    public String getIs_royalty_pass_system() {
        return is_royalty_pass_system;
    }

    public void setIs_royalty_pass_system(String is_royalty_pass_system) {
        this.is_royalty_pass_system = is_royalty_pass_system;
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

    /**
     * Returns the stored list itself, not a copy, so adding or removing through the result changes
     * this record.
     */
    public ArrayList<String> getMinerals() {
        return minerals;
    }

    /**
     * Stores the caller's list as given. Later changes the caller makes to that list show up here,
     * and passing null makes getMinerals return null.
     */
    public void setMinerals(ArrayList<String> minerals) {
        this.minerals = minerals;
    }

    public String getName_of_permit_holder() {
        return name_of_permit_holder;
    }

    public void setName_of_permit_holder(String name_of_permit_holder) {
        this.name_of_permit_holder = name_of_permit_holder;
    }

    public String getName_of_person_present() {
        return name_of_person_present;
    }

    public void setName_of_person_present(String name_of_person_present) {
        this.name_of_person_present = name_of_person_present;
    }

    public String getPermit_extension_date() {
        return permit_extension_date;
    }

    public void setPermit_extension_date(String permit_extension_date) {
        this.permit_extension_date = permit_extension_date;
    }

    public String getPermit_extension_order_number() {
        return permit_extension_order_number;
    }

    public void setPermit_extension_order_number(String permit_extension_order_number) {
        this.permit_extension_order_number = permit_extension_order_number;
    }

    public String getPermit_granted_date() {
        return permit_granted_date;
    }

    public void setPermit_granted_date(String permit_granted_date) {
        this.permit_granted_date = permit_granted_date;
    }

    public String getPermit_granted_order_number() {
        return permit_granted_order_number;
    }

    public void setPermit_granted_order_number(String permit_granted_order_number) {
        this.permit_granted_order_number = permit_granted_order_number;
    }

    public String getPurpose_of_permit() {
        return purpose_of_permit;
    }

    public void setPurpose_of_permit(String purpose_of_permit) {
        this.purpose_of_permit = purpose_of_permit;
    }

    public String getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(String recommendations) {
        this.recommendations = recommendations;
    }

    public String getRoyalty_dues_paid() {
        return royalty_dues_paid;
    }

    public void setRoyalty_dues_paid(String royalty_dues_paid) {
        this.royalty_dues_paid = royalty_dues_paid;
    }

    public String getSurvey_number() {
        return survey_number;
    }

    public void setSurvey_number(String survey_number) {
        this.survey_number = survey_number;
    }

    public String getTotal_approved_quantity() {
        return total_approved_quantity;
    }

    public void setTotal_approved_quantity(String total_approved_quantity) {
        this.total_approved_quantity = total_approved_quantity;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    /**
     * Returns the live list; for a new record this is the empty list created with the field.
     */
    public ArrayList<InnerComment> getLatest_comments() {
        return latest_comments;
    }

    /**
     * Replaces the list wholesale, dropping the starting empty list; a null argument brings back
     * the need for null checks.
     */
    public void setLatest_comments(ArrayList<InnerComment> latest_comments) {
        this.latest_comments = latest_comments;
    }

    public InnerImage getPhoto_quarrypermitsite_url() {
        return photo_quarrypermitsite_url;
    }

    public void setPhoto_quarrypermitsite_url(InnerImage photo_quarrypermitsite_url) {
        this.photo_quarrypermitsite_url = photo_quarrypermitsite_url;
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

    public String getLat_dms() {
        return lat_dms;
    }

    public void setLat_dms(String lat_dms) {
        this.lat_dms = lat_dms;
    }

    public String getLon_dms() {
        return lon_dms;
    }

    public void setLon_dms(String lon_dms) {
        this.lon_dms = lon_dms;
    }

    public Boolean getIs_bookmarked() {
        return is_bookmarked;
    }

    public void setIs_bookmarked(Boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns null until setPitInformation is called, since the field has no starting value.
     */
    public ArrayList<PinInformation> getPitInformation() {
        return pitInformation;
    }

    public void setPitInformation(ArrayList<PinInformation> pitInformation) {
        this.pitInformation = pitInformation;
    }

    public ArrayList<PinInformation> getMinningstock() {
        return minningstock;
    }

    public void setMinningstock(ArrayList<PinInformation> minningstock) {
        this.minningstock = minningstock;
    }

    /**
     * Like the pit and stock lists, this returns the same list object that was last set, or null.
     */
    public ArrayList<PinInformation> getPermitInformation() {
        return permitInformation;
    }

    public void setPermitInformation(ArrayList<PinInformation> permitInformation) {
        this.permitInformation = permitInformation;
    }
}
