/*
 * Holds one stockiest report as a flat bean. It records location by zone, ward and coordinates,
 * the linked lease and user, text answers to several is_* questions, remarks, a site photo, recent
 * comments and two PinInformation lists. It implements Serializable, so Java serialization writes
 * the whole object graph, and every non-null reference field must then hold a serializable object.
 * The accessors only read and write fields, and none of them validates or copies.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.PinInformation;

import java.io.Serializable;
import java.util.ArrayList;

public class Stockiestreport implements Serializable {

    private String report_number;
    /**
     * A primitive flag that is false on a new instance, unlike the boxed is_bookmarked, which
     * starts as null.
     */
    private boolean selected;
    private String _id;
    /**
     * A boxed Integer, so it is null when unset, and unboxing it into an int then throws
     * NullPointerException; latitude and longitude behave the same way as Double.
     */
    private Integer created_at;
    private String zone_name;
    private String address;
    private String user_id;
    private String zone_id;
    private String remarks;
    private String lease_id;
    private String ward_name;
    private Double latitude;
    private Double longitude;
    /**
     * Kept as a string, so no date parsing or format check happens here.
     */
    private String last_return_date;
    /**
     * The is_* answers are held as text rather than booleans, so callers compare string values;
     * nothing here maps them to true or false.
     */
    private String is_dc_system_implemented;
    private String instructions_by_present;
    private String person_present_at_site;
    private String compliance_report;
    private boolean header;
    private String ward_id;
    /**
     * Lease data also appears flat in lease_id; these are separate fields and nothing keeps them
     * in step.
     */
    private InnerLease lease;
    /**
     * Typed as Object, so its shape is left open. For serialization, the value it holds must
     * itself be Serializable, or writing the report throws NotSerializableException.
     */
    private Object breaches;
    private String is_account_stock_maintained;
    private String is_stockiest_returns_submitted;
    /**
     * Despite the _url suffix, this field holds an InnerImage object, not a string.
     */
    private InnerImage photo_site_image_url;
    private InnerUser user;
    /**
     * Coordinates also appear as latitude and longitude, and setting one form does not update the
     * other.
     */
    private String lat_dms;
    private String lon_dms;
    /**
     * A boxed Boolean with three states: true, false, and null when unset.
     */
    private Boolean is_bookmarked;
    /**
     * Starts as an empty list, so a fresh report returns a non-null list; setLatestComments can
     * still replace it with null.
     */
    private ArrayList<InnerComment> latest_comments = new ArrayList<>();
    /**
     * Unlike latest_comments, these two lists start as null.
     */
    private ArrayList<PinInformation> mineralstock;
    private ArrayList<PinInformation> pitsInformation;

    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The parameter is named for a lease address, but it writes the address field.
     */
    public void setAddress(String lease_address) {
        this.address = lease_address;
    }

    public Object getBreaches() {
        return breaches;
    }

    public void setBreaches(Object breaches) {
        this.breaches = breaches;
    }

    public String getCompliance_report() {
        return compliance_report;
    }

    public void setCompliance_report(String compliance_report) {
        this.compliance_report = compliance_report;
    }

    public String getInstructions_by_present() {
        return instructions_by_present;
    }

    public void setInstructions_by_present(String instructions_by_present) {
        this.instructions_by_present = instructions_by_present;
    }

    public String getIs_account_stock_maintained() {
        return is_account_stock_maintained;
    }

    public void setIs_account_stock_maintained(String is_account_stock_maintained) {
        this.is_account_stock_maintained = is_account_stock_maintained;
    }

    public String getIs_dc_system_implemented() {
        return is_dc_system_implemented;
    }

    public void setIs_dc_system_implemented(String is_dc_system_implemented) {
        this.is_dc_system_implemented = is_dc_system_implemented;
    }

    public String getIs_stockiest_returns_submitted() {
        return is_stockiest_returns_submitted;
    }

    public void setIs_stockiest_returns_submitted(String is_stockiest_returns_submitted) {
        this.is_stockiest_returns_submitted = is_stockiest_returns_submitted;
    }

    public String getLast_return_date() {
        return last_return_date;
    }

    public void setLast_return_date(String last_return_date) {
        this.last_return_date = last_return_date;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getLease_id() {
        return lease_id;
    }

    public void setLease_id(String lease_id) {
        this.lease_id = lease_id;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getPerson_present_at_site() {
        return person_present_at_site;
    }

    public void setPerson_present_at_site(String person_present_at_site) {
        this.person_present_at_site = person_present_at_site;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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
     * Returns the stored list itself, not a copy, so adding or removing comments through it
     * changes this report.
     */
    public ArrayList<InnerComment> getLatestComments() {
        return latest_comments;
    }

    public void setLatestComments(ArrayList<InnerComment> latest_comments) {
        this.latest_comments = latest_comments;
    }

    public InnerUser getUser() {
        return user;
    }

    public void setUser(InnerUser user) {
        this.user = user;
    }

    public InnerLease getLease() {
        return lease;
    }

    public void setLease(InnerLease lease) {
        this.lease = lease;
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

    /**
     * Returns the boxed value, so using it directly in an if or a ! expression throws
     * NullPointerException while it is null.
     */
    public Boolean isBookmarked() {
        return is_bookmarked;
    }

    public void setBookmarked(Boolean bookmarked) {
        is_bookmarked = bookmarked;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public InnerImage getPhoto_site_image_url() {
        return photo_site_image_url;
    }

    public void setPhoto_site_image_url(InnerImage photo_site_image_url) {
        this.photo_site_image_url = photo_site_image_url;
    }

    /**
     * Returns the live list, or null if it was never set.
     */
    public ArrayList<PinInformation> getMineralstock() {
        return mineralstock;
    }

    public void setMineralstock(ArrayList<PinInformation> mineralstock) {
        this.mineralstock = mineralstock;
    }

    public ArrayList<PinInformation> getPitsInformation() {
        return pitsInformation;
    }

    public void setPitsInformation(ArrayList<PinInformation> pitsInformation) {
        this.pitsInformation = pitsInformation;
    }
}
