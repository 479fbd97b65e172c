/*
 * Holds one quarry permit inspection record as an ORMLite table row, and is also Serializable. The
 * annotated fields are the stored columns: permit details, site coordinates, flag-like answers
 * kept as strings such as "N/A" or "false", and quantities kept as text. The unannotated fields
 * (error text, selection state, notice image lists, pin lists, officers and user ids) exist only
 * in memory and are lost when a row is read back. getPitString is the one method with logic. It
 * builds a JSON-like object string from those in-memory lists, quoting the string lists by
 * rewriting their ArrayList.toString output.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.network.result.InnerUser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable
public class QuarryPermit implements Serializable {
    /**
     * Assigned by the database on insert; before that it holds the int default 0. Updates by id
     * target whatever value is here, so setId changes which row is written.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String date;

    /**
     * Persisted flag that no method of this class reads; only callers of isForNoticeForm and
     * setForNoticeForm give it effect.
     */
    @DatabaseField
    private boolean forNoticeForm;
    @DatabaseField
    private String quarrypermitReportId;
    @DatabaseField
    private String quarryPermitReportDate;
    /**
     * Stored as one string column; this class never parses it, so any structure inside is set by
     * the code that writes and reads it.
     */
    @DatabaseField
    private String extraInfoLatLongs;

    @DatabaseField
    private String userId;
    /**
     * Defaults to the empty string rather than null, so a permit saved before a location is set
     * stores "" for both latitude and longitude.
     */
    @DatabaseField
    private String latitude = "";
    @DatabaseField
    private String longitude = "";
    /**
     * Single coordinate strings for the permit area and pit area, separate from the
     * permitInformation and pitInformation lists, which are not persisted.
     */
    @DatabaseField
    private String permitareas_latitude;

    @DatabaseField
    private String permitareas_longitude;
    @DatabaseField
    private String pitareas_latitude;
    @DatabaseField
    private String pitareas_longitude;

    /**
     * One annotated declaration covering three fields; in Java the annotation applies to each of
     * them, so all three are columns.
     */
    @DatabaseField
    private String name_of_permit_holder, address_of_permit_holder, name_of_person_present;
    @DatabaseField
    private String permit_granted_order_number;
    @DatabaseField
    private String permit_granted_date;
    @DatabaseField
    private String permit_extension_order_number;
    @DatabaseField
    private String permit_extension_date;
    @DatabaseField
    private String purpose_of_permit;
    @DatabaseField
    private String minerals;
    @DatabaseField
    private String address;
    @DatabaseField
    private String village;
    @DatabaseField
    private String survey_number;
    @DatabaseField
    private String area;
    @DatabaseField
    private String total_approved_quantity;
    /**
     * Defaults differ by field: these flag-like columns start as the string "N/A", while
     * is_accounts_production_maintained and the after-permit-period flags start as "false". Code
     * comparing them must match the exact text, because they are strings and not booleans.
     */
    @DatabaseField
    private String is_boundary_pillars_maintained = "N/A";
    @DatabaseField
    private String is_accounts_production_maintained = "false";
    /**
     * No default, so it stays null until set, unlike the flag-like neighbours that start with
     * "N/A" or "false".
     */
    @DatabaseField
    private String royalty_dues_paid;
    @DatabaseField
    private String is_party_working_systematically = "N/A";
    @DatabaseField
    private String dispatches_by_truck_tractor_both;
    @DatabaseField
    private String is_permit_worked_continuosly = "N/A";
    @DatabaseField
    private String breaches;
    @DatabaseField
    private String compliance_report;
    @DatabaseField
    private String instructions_by_present;
    @DatabaseField
    private String accident_reports;
    @DatabaseField
    private String recommendations;
    @DatabaseField
    private String is_royalty_pass_system = "N/A";

    /**
     * Real booleans, unlike the string flags above; both start false and are persisted, so their
     * state survives a reload from the table.
     */
    @DatabaseField
    private boolean otherFormFilled = false;
    @DatabaseField
    private boolean permitFormFilled = false;
    /**
     * Persisted string, separate from the noticeImagesListTitles list below. That list is not a
     * column and getPitString reads only the list, so setting one does not update the other.
     */
    @DatabaseField
    private String noticeImageTitles;

    /**
     * Not annotated, so not stored: after a row is read back, errorMessage is null and selected is
     * false again.
     */
    private String errorMessage;
    private boolean selected = false;

    //----------------Permit information----------------//
    @DatabaseField
    private String sitePhoto;

    //----------------File Notice----------------//
    private ArrayList<String> noticeImagesList;
    /**
     * Neither notice list is a column, so both are null after a row is loaded. getPitString writes
     * them as arrays of quoted strings.
     */
    private ArrayList<String> noticeImagesListTitles;

    //----------------after_permit_period----------------//
    @DatabaseField
    private String is_excavation_found_after_permit_period = "false";
    @DatabaseField
    private String excavation_qty_after_permit_period;
    @DatabaseField
    private String is_mineral_used_other_purpose = "false";
    @DatabaseField
    private String mineral_used_other_purpose_qty;
    @DatabaseField
    private String is_excavation_found_outside_permit_area = "false";
    @DatabaseField
    private String excavation_qty_outside_permit_area;
    @DatabaseField
    private String total_excavation_minerals_qty;
    @DatabaseField
    private String total_qty_dispatched;
    @DatabaseField
    private String is_deviation_found = "false";
    @DatabaseField
    private String deviation_qty;
    @DatabaseField
    private String penalty_paid;

    /**
     * These three pin lists are in-memory only. getPitString inserts each one through
     * ArrayList.toString, so elements appear as PinInformation.toString prints them and a null
     * list appears as null.
     */
    private ArrayList<PinInformation> permitInformation;
    private ArrayList<PinInformation> pitInformation;
    private ArrayList<PinInformation> minningstock;


    /**
     * userIds is written by getPitString only when it is non-null. officerslist is always written,
     * as null when unset.
     */
    private ArrayList<String> userIds;
    private ArrayList<InnerUser> officerslist;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPermitareas_latitude() {
        return permitareas_latitude;
    }

    public void setPermitareas_latitude(String permitareas_latitude) {
        this.permitareas_latitude = permitareas_latitude;
    }

    public String getPermitareas_longitude() {
        return permitareas_longitude;
    }

    public void setPermitareas_longitude(String permitareas_longitude) {
        this.permitareas_longitude = permitareas_longitude;
    }

    public String getPitareas_latitude() {
        return pitareas_latitude;
    }

    public void setPitareas_latitude(String pitareas_latitude) {
        this.pitareas_latitude = pitareas_latitude;
    }

    public String getPitareas_longitude() {
        return pitareas_longitude;
    }

    public void setPitareas_longitude(String pitareas_longitude) {
        this.pitareas_longitude = pitareas_longitude;
    }

    public String getName_of_permit_holder() {
        return name_of_permit_holder;
    }

    public void setName_of_permit_holder(String name_of_permit_holder) {
        this.name_of_permit_holder = name_of_permit_holder;
    }

    public String getAddress_of_permit_holder() {
        return address_of_permit_holder;
    }

    public void setAddress_of_permit_holder(String address_of_permit_holder) {
        this.address_of_permit_holder = address_of_permit_holder;
    }

    public String getName_of_person_present() {
        return name_of_person_present;
    }

    public void setName_of_person_present(String name_of_person_present) {
        this.name_of_person_present = name_of_person_present;
    }

    public String getPermit_granted_order_number() {
        return permit_granted_order_number;
    }

    public void setPermit_granted_order_number(String permit_granted_order_number) {
        this.permit_granted_order_number = permit_granted_order_number;
    }

    public String getPermit_granted_date() {
        return permit_granted_date;
    }

    public void setPermit_granted_date(String permit_granted_date) {
        this.permit_granted_date = permit_granted_date;
    }

    public String getPermit_extension_order_number() {
        return permit_extension_order_number;
    }

    public void setPermit_extension_order_number(String permit_extension_order_number) {
        this.permit_extension_order_number = permit_extension_order_number;
    }

    public String getPermit_extension_date() {
        return permit_extension_date;
    }

    public void setPermit_extension_date(String permit_extension_date) {
        this.permit_extension_date = permit_extension_date;
    }

    public String getPurpose_of_permit() {
        return purpose_of_permit;
    }

    public void setPurpose_of_permit(String purpose_of_permit) {
        this.purpose_of_permit = purpose_of_permit;
    }

    public String getMinerals() {
        return minerals;
    }

    public void setMinerals(String minerals) {
        this.minerals = minerals;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getSurvey_number() {
        return survey_number;
    }

    public void setSurvey_number(String survey_number) {
        this.survey_number = survey_number;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTotal_approved_quantity() {
        return total_approved_quantity;
    }

    public void setTotal_approved_quantity(String total_approved_quantity) {
        this.total_approved_quantity = total_approved_quantity;
    }

    public String getIs_boundary_pillars_maintained() {
        return is_boundary_pillars_maintained;
    }

    public void setIs_boundary_pillars_maintained(String is_boundary_pillars_maintained) {
        this.is_boundary_pillars_maintained = is_boundary_pillars_maintained;
    }

    public String getIs_accounts_production_maintained() {
        return is_accounts_production_maintained;
    }

    public void setIs_accounts_production_maintained(String is_accounts_production_maintained) {
        this.is_accounts_production_maintained = is_accounts_production_maintained;
    }

    public String getRoyalty_dues_paid() {
        return royalty_dues_paid;
    }

    public void setRoyalty_dues_paid(String royalty_dues_paid) {
        this.royalty_dues_paid = royalty_dues_paid;
    }

    public String getIs_party_working_systematically() {
        return is_party_working_systematically;
    }

    public void setIs_party_working_systematically(String is_party_working_systematically) {
        this.is_party_working_systematically = is_party_working_systematically;
    }

    public String getDispatches_by_truck_tractor_both() {
        return dispatches_by_truck_tractor_both;
    }

    public void setDispatches_by_truck_tractor_both(String dispatches_by_truck_tractor_both) {
        this.dispatches_by_truck_tractor_both = dispatches_by_truck_tractor_both;
    }

    public String getIs_permit_worked_continuosly() {
        return is_permit_worked_continuosly;
    }

    public void setIs_permit_worked_continuosly(String is_permit_worked_continuosly) {
        this.is_permit_worked_continuosly = is_permit_worked_continuosly;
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

    public String getInstructions_by_present() {
        return instructions_by_present;
    }

    public void setInstructions_by_present(String instructions_by_present) {
        this.instructions_by_present = instructions_by_present;
    }

    public String getAccident_reports() {
        return accident_reports;
    }

    public void setAccident_reports(String accident_reports) {
        this.accident_reports = accident_reports;
    }

    public String getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(String recommendations) {
        this.recommendations = recommendations;
    }


    public String getIs_royalty_pass_system() {
        return is_royalty_pass_system;
    }

    public void setIs_royalty_pass_system(String is_royalty_pass_system) {
        this.is_royalty_pass_system = is_royalty_pass_system;
    }


    public String getQuarryPermitReportDate() {
        return quarryPermitReportDate;
    }

    public void setQuarryPermitReportDate(String quarryPermitReportDate) {
        this.quarryPermitReportDate = quarryPermitReportDate;
    }

    public String getNoticeImageTitles() {
        return noticeImageTitles;
    }

    public void setNoticeImageTitles(String noticeImageTitles) {
        this.noticeImageTitles = noticeImageTitles;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to it changes what getPitString
     * later writes.
     */
    public ArrayList<String> getNoticeImagesList() {
        return noticeImagesList;
    }

    /**
     * Keeps the caller's list reference; later changes made through that reference show up here
     * and in getPitString.
     */
    public void setNoticeImagesList(ArrayList<String> noticeImagesList) {
        this.noticeImagesList = noticeImagesList;
    }

    public ArrayList<String> getNoticeImagesListTitles() {
        return noticeImagesListTitles;
    }

    public void setNoticeImagesListTitles(ArrayList<String> noticeImagesListTitles) {
        this.noticeImagesListTitles = noticeImagesListTitles;
    }

    /**
     * Same reference handling as the notice lists; a null pin list is written as the bare word
     * null by getPitString.
     */
    public ArrayList<PinInformation> getPermitInformation() {
        return permitInformation;
    }

    public void setPermitInformation(ArrayList<PinInformation> permitInformation) {
        this.permitInformation = permitInformation;
    }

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

    public String getQuarrypermitReportId() {
        return quarrypermitReportId;
    }

    public void setQuarrypermitReportId(String quarrypermitReportId) {
        this.quarrypermitReportId = quarrypermitReportId;
    }

    /**
     * Selection flag that is not persisted; every permit loaded from the table starts with it
     * false.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Not a column, so it is null after a permit is loaded until some caller sets it again.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isOtherFormFilled() {
        return otherFormFilled;
    }

    public void setOtherFormFilled(boolean otherFormFilled) {
        this.otherFormFilled = otherFormFilled;
    }

    public boolean isForNoticeForm() {
        return forNoticeForm;
    }

    public void setForNoticeForm(boolean forNoticeForm) {
        this.forNoticeForm = forNoticeForm;
    }

    public String getExtraInfoLatLongs() {
        return extraInfoLatLongs;
    }

    public void setExtraInfoLatLongs(String extraInfoLatLongs) {
        this.extraInfoLatLongs = extraInfoLatLongs;
    }

    /**
     * Builds the payload by string concatenation. The pin lists and officerslist go in through
     * their toString. String lists are quoted by rewriting ArrayList.toString, for example [a.jpg,
     * b.jpg] prints as "[a.jpg, b.jpg]", then "[" becomes [", "]" becomes "] and ", " becomes ",",
     * giving ["a.jpg","b.jpg"].
     */
    public String getPitString() {

        // ArrayList.toString puts elements, printed with their own toString, inside [ ] separated
        // by ", ". These four values are therefore JSON only if the element types print JSON
        // themselves.
        String pitString = "{" +
                "\"pitInformation\":" + pitInformation +
                ", \"minningstock\":" + minningstock +
                ", \"permitInformation\":" + permitInformation + ", \"officerslist\":" + officerslist;
        // A null list concatenates as the bare word null, which JSON reads as null; the else
        // branch cannot take null because calling toString on it would throw.
        if (noticeImagesList == null) {
            pitString += ",\"noticeImagesList\":" + noticeImagesList;
        } else {
            // An empty list prints as "[]", which this rewrite turns into [""], an array holding
            // one empty string.
            pitString += ", \"noticeImagesList\":" + noticeImagesList.toString().replace("[", "[\"").replace("]", "\"]").replace(", ", "\",\"");
        }
        // Same null handling and quoting as noticeImagesList, applied to the titles list, which is
        // independent of the persisted noticeImageTitles column.
        if (noticeImagesListTitles == null) {
            pitString += ",\"noticeImagesListTitles\":" + noticeImagesListTitles;
        } else {
            pitString += ", \"noticeImagesListTitles\":" + noticeImagesListTitles.toString().replace("[", "[\"").replace("]", "\"]").replace(", ", "\",\"");
        }

        // When userIds is null the key is left out entirely. An empty list is written as []
        // directly, because the quoting rewrite would turn "[]" into [""].
        if (userIds != null) {
            pitString += ", \"userIds\":" + (userIds.isEmpty() ? "[]" : userIds.toString().replace("[", "[\"").replace("]", "\"]").replace(", ", "\",\""));
        }

        // Closes the object opened at the start; when userIds is present it is the last key.
        pitString += "}";
        return pitString;
    }

    /**
     * Persisted completion flag, paired with otherFormFilled; this class never sets either one
     * itself.
     */
    public boolean isPermitFormFilled() {
        return permitFormFilled;
    }

    public void setPermitFormFilled(boolean permitFormFilled) {
        this.permitFormFilled = permitFormFilled;
    }

    /**
     * Persisted single string, unlike the notice image lists, which are memory-only.
     */
    public String getSitePhoto() {
        return sitePhoto;
    }

    public void setSitePhoto(String sitePhoto) {
        this.sitePhoto = sitePhoto;
    }

    /**
     * Returns the string form, "false" by default; a caller that needs a boolean has to compare or
     * parse the text.
     */
    public String getIs_excavation_found_after_permit_period() {
        return is_excavation_found_after_permit_period;
    }

    public void setIs_excavation_found_after_permit_period(String is_excavation_found_after_permit_period) {
        this.is_excavation_found_after_permit_period = is_excavation_found_after_permit_period;
    }

    public String getExcavation_qty_after_permit_period() {
        return excavation_qty_after_permit_period;
    }

    public void setExcavation_qty_after_permit_period(String excavation_qty_after_permit_period) {
        this.excavation_qty_after_permit_period = excavation_qty_after_permit_period;
    }

    public String getIs_mineral_used_other_purpose() {
        return is_mineral_used_other_purpose;
    }

    public void setIs_mineral_used_other_purpose(String is_mineral_used_other_purpose) {
        this.is_mineral_used_other_purpose = is_mineral_used_other_purpose;
    }

    public String getMineral_used_other_purpose_qty() {
        return mineral_used_other_purpose_qty;
    }

    public void setMineral_used_other_purpose_qty(String mineral_used_other_purpose_qty) {
        this.mineral_used_other_purpose_qty = mineral_used_other_purpose_qty;
    }

    public String getIs_excavation_found_outside_permit_area() {
        return is_excavation_found_outside_permit_area;
    }

    public void setIs_excavation_found_outside_permit_area(String is_excavation_found_outside_permit_area) {
        this.is_excavation_found_outside_permit_area = is_excavation_found_outside_permit_area;
    }

    public String getExcavation_qty_outside_permit_area() {
        return excavation_qty_outside_permit_area;
    }

    public void setExcavation_qty_outside_permit_area(String excavation_qty_outside_permit_area) {
        this.excavation_qty_outside_permit_area = excavation_qty_outside_permit_area;
    }

    public String getTotal_excavation_minerals_qty() {
        return total_excavation_minerals_qty;
    }

    public void setTotal_excavation_minerals_qty(String total_excavation_minerals_qty) {
        this.total_excavation_minerals_qty = total_excavation_minerals_qty;
    }

    public String getTotal_qty_dispatched() {
        return total_qty_dispatched;
    }

    public void setTotal_qty_dispatched(String total_qty_dispatched) {
        this.total_qty_dispatched = total_qty_dispatched;
    }

    /**
     * Follows the same string convention with "false" as its default, while deviation_qty has no
     * default and stays null until set.
     */
    public String getIs_deviation_found() {
        return is_deviation_found;
    }

    public void setIs_deviation_found(String is_deviation_found) {
        this.is_deviation_found = is_deviation_found;
    }

    public String getDeviation_qty() {
        return deviation_qty;
    }

    public void setDeviation_qty(String deviation_qty) {
        this.deviation_qty = deviation_qty;
    }

    /**
     * No default, so it is null until set, even for a permit already saved to the table.
     */
    public String getPenalty_paid() {
        return penalty_paid;
    }

    public void setPenalty_paid(String penalty_paid) {
        this.penalty_paid = penalty_paid;
    }

    /**
     * Returns null unless setUserIds was called; getPitString then leaves out the userIds key.
     */
    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * Its InnerUser elements are written by getPitString through their toString; a null list
     * appears there as null.
     */
    public ArrayList<InnerUser> getOfficerslist() {
        return officerslist;
    }

    public void setOfficerslist(ArrayList<InnerUser> officerslist) {
        this.officerslist = officerslist;
    }

}
