/*
 * Holds one record of lease, location, stock and notice values, mostly as String fields with plain
 * getters and setters. Fields marked @DatabaseField are the ones ORMLite maps to columns. The
 * lists, errorMessage and selected have no annotation, so ORMLite does not store them; they live
 * only in memory or travel through Java serialization. getPitString is the one method with logic:
 * it joins the list fields into a single JSON-shaped string that the other accessors never read
 * back.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.network.result.InnerUser;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

public class Stokiest implements Serializable {




    /**
     * ORMLite fills this in on insert, so a record that has not been saved still holds 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String lease_id;

    @DatabaseField
    private String zone;

    @DatabaseField
    private String ward;

    @DatabaseField
    private String minerals;

    @DatabaseField
    private String village;

    @DatabaseField
    private String extraInfoLatLongs;

    /**
     * Starts as an empty string rather than null, so a fresh record can be concatenated or
     * compared before any lease number is set.
     */
    @DatabaseField
    private String leaseNo = "";

    @DatabaseField
    private String latitude;

    @DatabaseField
    private String longitude;

    @DatabaseField
    private String person_present_at_site;

    /**
     * Like the other choice fields defaulting to "N/A", this is a free String, so any value is
     * accepted and "N/A" stays until a setter overwrites it.
     */
    @DatabaseField
    private String is_account_stock_maintained = "N/A";

    @DatabaseField
    private String is_stockiest_returns_submitted = "N/A";

    @DatabaseField
    private String last_return_date;

    @DatabaseField
    private String is_dc_system_implemented = "N/A";

    @DatabaseField
    private String breaches;

    @DatabaseField
    private String compliance_report;

    @DatabaseField
    private String instructions_by_present;

    @DatabaseField
    private String remarks;

    @DatabaseField
    private String registrationDate;

    @DatabaseField
    private String registrationNo;

    @DatabaseField
    private String date;

    /**
     * Has no setter side effects; the flag only changes through setOtherFormFilled and defaults to
     * false for new records.
     */
    @DatabaseField
    private boolean otherFormFilled = false;

    @DatabaseField
    private String userId;

    /**
     * No initializer, so this follows the Java default of false until set.
     */
    @DatabaseField
    private boolean forNoticeForm;

    @DatabaseField
    private String imagePath;

    /**
     * Read and written through getStokiestReportId and setStokiestReportId, not through accessors
     * named after the field.
     */
    @DatabaseField
    private String noticestockiestreport_id;

    @DatabaseField
    private String stockiestRegOrderNo;

    @DatabaseField
    private String leaseName;

    @DatabaseField
    private String stockiestReportDate;

    /**
     * The notice-prefixed fields hold a second set of coordinates and quantities, separate from
     * latitude and longitude above. Quantities are Strings, so nothing here checks that they are
     * numeric.
     */
    @DatabaseField
    private String noticelatitude;

    @DatabaseField
    private String noticelongitude;

    @DatabaseField
    private String noticeminerals_qty;

    @DatabaseField
    private String noticephysical_minerals_qty;

    @DatabaseField
    private String noticeis_deviation_found = "N/A";

    @DatabaseField
    private String noticedeviation_qty;

    @DatabaseField
    private String noticeis_stock_reported = "N/A";

    @DatabaseField
    private String noticeoutside_qty;

    @DatabaseField
    private String noticepenalty_paid;

    /**
     * noticeImage and noticeImageTitles are single stored strings, distinct from the unpersisted
     * noticeImagesList and noticeImagesListTitles lists; no method here converts between the two
     * forms.
     */
    @DatabaseField
    private String noticeImage;

    @DatabaseField
    private String noticeImageTitles;

    /**
     * Not annotated, so it is lost when the record is read back through ORMLite.
     */
    private String errorMessage;

    /**
     * These lists stay null until a setter assigns them; getPitString then writes the literal null
     * for the first three.
     */
    private ArrayList<PinInformation> pitInformation;
    private ArrayList<PinInformation> minningstock;
    private ArrayList<InnerUser> officerslist;
    private ArrayList<String> noticeImagesList;
    private ArrayList<String> noticeImagesListTitles;
    private ArrayList<String> userIds;

    /**
     * Not persisted; a record built by ORMLite or the no-arg constructor starts unselected.
     */
    private boolean selected = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLease_id() {
        return lease_id;
    }

    public void setLease_id(String lease_id) {
        this.lease_id = lease_id;
    }

    public String getLeaseNo() {
        return leaseNo;
    }

    public void setLeaseNo(String leaseNo) {
        this.leaseNo = leaseNo;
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

    public String getPerson_present_at_site() {
        return person_present_at_site;
    }

    public void setPerson_present_at_site(String person_present_at_site) {
        this.person_present_at_site = person_present_at_site;
    }

    public String getIs_account_stock_maintained() {
        return is_account_stock_maintained;
    }

    public void setIs_account_stock_maintained(String is_account_stock_maintained) {
        this.is_account_stock_maintained = is_account_stock_maintained;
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

    public String getIs_dc_system_implemented() {
        return is_dc_system_implemented;
    }

    public void setIs_dc_system_implemented(String is_dc_system_implemented) {
        this.is_dc_system_implemented = is_dc_system_implemented;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getExtraInfoLatLongs() {
        return extraInfoLatLongs;
    }

    public void setExtraInfoLatLongs(String extraInfoLatLongs) {
        this.extraInfoLatLongs = extraInfoLatLongs;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public boolean isOtherFormFilled() {
        return otherFormFilled;
    }

    public void setOtherFormFilled(boolean otherFormFilled) {
        this.otherFormFilled = otherFormFilled;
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

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Builds the JSON-shaped string by plain concatenation in a fixed key order: pitInformation,
     * minningstock, officerslist, noticeImagesList, noticeImagesListTitles, then userIds when
     * present. No JSON library is involved, so the output is only as well formed as each element's
     * text.
     */
    public String getPitString() {
        String str = "";

        // These three rely on ArrayList.toString, so each element appears as its own toString
        // output inside brackets; a null list yields the word null.
        str += "{\"pitInformation\":" + pitInformation;
        str += ", \"minningstock\":" + minningstock;
        str += ", \"officerslist\":" + officerslist;

        // A null image list still emits its key with a null value, keeping the key present for the
        // reader.
        if (noticeImagesList == null) {
            str += ",\"noticeImagesList\":null";
        } else {
            // The String list is turned into quoted items by text replacement. For example,
            // ["a.jpg", "b.jpg"] prints as [a.jpg, b.jpg]. The first replace gives ["a.jpg,
            // b.jpg], the second gives ["a.jpg, b.jpg"], and splitting on ", " gives
            // ["a.jpg","b.jpg"].
            String tempStr = noticeImagesList.toString();
            tempStr = tempStr.replace("[", "[\"");
            tempStr = tempStr.replace("]", "\"]");
            tempStr = tempStr.replace(", ", "\",\"");
            str += ", \"noticeImagesList\":" + tempStr;
        }

        if (noticeImagesListTitles == null) {
            str += ",\"noticeImagesListTitles\":null";
        } else {
            // Same bracket-and-separator rewriting as the image list above, applied to the titles.
            String tempStr = noticeImagesListTitles.toString();
            tempStr = tempStr.replace("[", "[\"");
            tempStr = tempStr.replace("]", "\"]");
            tempStr = tempStr.replace(", ", "\",\"");
            str += ", \"noticeImagesListTitles\":" + tempStr;
        }

        // Unlike the image lists, a null userIds leaves the key out entirely. An empty list is
        // written as [] directly instead of going through the rewriting.
        if (userIds != null) {
            String tempStr = userIds.toString();
            tempStr = tempStr.replace("[", "[\"");
            tempStr = tempStr.replace("]", "\"]");
            tempStr = tempStr.replace(", ", "\",\"");
            str += ", \"userIds\":" + (userIds.isEmpty() ? "[]" : tempStr);
        }

        // Closes the object opened with the first key; every branch above appends before this
        // point.
        str += "}";

        return str;
    }

    public String getMinerals() {
        return minerals;
    }

    public void setMinerals(String minerals) {
        this.minerals = minerals;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isForNoticeForm() {
        return forNoticeForm;
    }

    public void setForNoticeForm(boolean forNoticeForm) {
        this.forNoticeForm = forNoticeForm;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Maps to noticestockiestreport_id despite the different accessor name.
     */
    public String getStokiestReportId() {
        return noticestockiestreport_id;
    }

    public void setStokiestReportId(String noticestockiestreport_id) {
        this.noticestockiestreport_id = noticestockiestreport_id;
    }

    public String getNoticelatitude() {
        return noticelatitude;
    }

    public void setNoticelatitude(String noticelatitude) {
        this.noticelatitude = noticelatitude;
    }

    public String getNoticelongitude() {
        return noticelongitude;
    }

    public void setNoticelongitude(String noticelongitude) {
        this.noticelongitude = noticelongitude;
    }

    public String getNoticeminerals_qty() {
        return noticeminerals_qty;
    }

    public void setNoticeminerals_qty(String noticeminerals_qty) {
        this.noticeminerals_qty = noticeminerals_qty;
    }

    public String getNoticephysical_minerals_qty() {
        return noticephysical_minerals_qty;
    }

    public void setNoticephysical_minerals_qty(String noticephysical_minerals_qty) {
        this.noticephysical_minerals_qty = noticephysical_minerals_qty;
    }

    public String getNoticeis_deviation_found() {
        return noticeis_deviation_found;
    }

    public void setNoticeis_deviation_found(String noticeis_deviation_found) {
        this.noticeis_deviation_found = noticeis_deviation_found;
    }

    public String getNoticedeviation_qty() {
        return noticedeviation_qty;
    }

    public void setNoticedeviation_qty(String noticedeviation_qty) {
        this.noticedeviation_qty = noticedeviation_qty;
    }

    public String getNoticeis_stock_reported() {
        return noticeis_stock_reported;
    }

    public void setNoticeis_stock_reported(String noticeis_stock_reported) {
        this.noticeis_stock_reported = noticeis_stock_reported;
    }

    public String getNoticeoutside_qty() {
        return noticeoutside_qty;
    }

    public void setNoticeoutside_qty(String noticeoutside_qty) {
        this.noticeoutside_qty = noticeoutside_qty;
    }

    public String getNoticepenalty_paid() {
        return noticepenalty_paid;
    }

    public void setNoticepenalty_paid(String noticepenalty_paid) {
        this.noticepenalty_paid = noticepenalty_paid;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in the next getPitString
     * call.
     */
    public ArrayList<String> getNoticeImagesList() {
        return noticeImagesList;
    }

    public void setNoticeImagesList(ArrayList<String> noticeImagesList) {
        this.noticeImagesList = noticeImagesList;
    }

    public String getNoticeImageTitles() {
        return noticeImageTitles;
    }

    public void setNoticeImageTitles(String noticeImageTitles) {
        this.noticeImageTitles = noticeImageTitles;
    }

    public ArrayList<String> getNoticeImagesListTitles() {
        return noticeImagesListTitles;
    }

    public void setNoticeImagesListTitles(ArrayList<String> noticeImagesListTitles) {
        this.noticeImagesListTitles = noticeImagesListTitles;
    }

    public String getStockiestRegOrderNo() {
        return stockiestRegOrderNo;
    }

    public void setStockiestRegOrderNo(String stockiestRegOrderNo) {
        this.stockiestRegOrderNo = stockiestRegOrderNo;
    }

    public String getLeaseName() {
        return leaseName;
    }

    public void setLeaseName(String leaseName) {
        this.leaseName = leaseName;
    }

    public String getStockiestReportDate() {
        return stockiestReportDate;
    }

    public void setStockiestReportDate(String stockiestReportDate) {
        this.stockiestReportDate = stockiestReportDate;
    }

    /**
     * Also returns the stored list, which getPitString prints through each InnerUser's toString.
     */
    public ArrayList<InnerUser> getOfficerslist() {
        return officerslist;
    }

    public void setOfficerslist(ArrayList<InnerUser> officerslist) {
        this.officerslist = officerslist;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }
}
