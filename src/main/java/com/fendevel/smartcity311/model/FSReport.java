/*
 * Holds one field report that ORMLite stores as a table row and that Serializable lets pass as a
 * whole object. Only the annotated fields become columns: the generated key, coordinates,
 * complainer details, village, survey, measurement, date, order references and extraInfos. The
 * server id, creator, bookmark and selection flags, error text and the five lists live only in
 * memory; getExtraInformations folds the lists into one JSON-like string, and extraInfos holds a
 * separate stored string set through its setter.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.network.result.InnerUser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable
public class FSReport implements Serializable {

    /**
     * The local row key ORMLite assigns on create, separate from the server's _id string returned
     * by getServerId.
     */
    @DatabaseField(generatedId = true)
    private int id;

    private String _id;

    private int created_at;

    private InnerUser user;


    /**
     * Coordinates are strings defaulting to "", while the other text columns have no default and
     * stay null until set.
     */
    @DatabaseField
    private String latitude = "";


    @DatabaseField
    private String longitude = "";

    @DatabaseField
    private String complainer_name;

    @DatabaseField
    private String complainer_number;

    @DatabaseField
    private String complainer_address;

    @DatabaseField
    private String village;

    @DatabaseField
    private String survery;

    @DatabaseField
    private String primaryMeasurement;

    @DatabaseField
    private String date;

    private ArrayList<String> minerals;

    private ArrayList<String> defaulters;

    private ArrayList<String> userIds;

    private ArrayList<InnerUser> officerslist;

    private ArrayList<SeizedVehicle> SeizedVehicles;

    @DatabaseField
    private String extraInfos;

    @DatabaseField
    private String fsorde_number;

    private boolean is_bookmarked;

    @DatabaseField
    private String fsorder_date;

    @DatabaseField
    private String fsorder_id;

    private String errorMessage;

    /**
     * isSelected and errorMessage are never stored, so a report read back from the table has
     * isSelected false and errorMessage null.
     */
    private boolean isSelected = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServerId() {
        return _id;
    }

    public void setServerId(String serverId) {
        this._id = serverId;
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

    public String getSurvery() {
        return survery;
    }

    public void setSurvery(String survery) {
        this.survery = survery;
    }

    public String getPrimaryMeasurement() {
        return primaryMeasurement;
    }

    public void setPrimaryMeasurement(String primaryMeasurement) {
        this.primaryMeasurement = primaryMeasurement;
    }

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

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    public ArrayList<InnerUser> getOfficerslist() {
        return officerslist;
    }

    public void setOfficerslist(ArrayList<InnerUser> officerslist) {
        this.officerslist = officerslist;
    }

    public ArrayList<SeizedVehicle> getSeizedVehicles() {
        return SeizedVehicles;
    }

    public void setSeizedVehicles(ArrayList<SeizedVehicle> seizedVehicles) {
        SeizedVehicles = seizedVehicles;
    }

    /**
     * Builds a JSON-like string by hand. For minerals [Sand, Stone], toString gives "[Sand,
     * Stone]", which is rewritten to ["Sand","Stone"]. An empty list becomes [""], and an item
     * containing ", " splits into two entries. Quotes in the defaulters' names are escaped.
     */
    public String getExtraInformations() {

        // A null SeizedVehicles list is joined as the text null; otherwise each element appears
        // through its own toString, so the output's shape here depends on SeizedVehicle.toString.
        String extrInfo = "{\"SeizedVehicles\":" + SeizedVehicles;

        // A null minerals list leaves the key out entirely, unlike SeizedVehicles and
        // officerslist, which are written as null.
        if (minerals != null) {
            extrInfo += ", \"minerals\":" + minerals.toString().replace("[", "[\"").replace("]", "\"]").replace(", ", "\",\"");
        }

        if (defaulters != null) {
            // esc runs on the raw list text before the quotes are inserted, so only quotes inside
            // names are escaped, not the ones added around each item.
            extrInfo += ", \"defaulters\":" + SeizedVehicle.esc(defaulters.toString()).replace("[", "[\"").replace("]", "\"]").replace(", ", "\",\"");
        }

        // As with SeizedVehicles, InnerUser.toString decides how each officer appears, and a null
        // list gives null.
        extrInfo += ", \"officerslist\":" + officerslist;

        // Trace: with userIds [u1], "[u1]" becomes ["u1"]; with SeizedVehicles and officerslist
        // null and no minerals or defaulters, the result is {"SeizedVehicles":null,
        // "officerslist":null, "userIds":["u1"]}.
        if (userIds != null) {
            extrInfo += ", \"userIds\":" + userIds.toString().replace("[", "[\"").replace("]", "\"]").replace(", ", "\",\"");
        }

        // Keys after the first start with ", " so the object stays well formed whichever optional
        // keys are skipped; SeizedVehicles is always first and never omitted.
        extrInfo += "}";

        return extrInfo;
    }

    /**
     * Returns the stored column value, which is not rebuilt from the lists; it changes only
     * through setExtraInfos or a database load.
     */
    public String getExtraInfos() {
        return extraInfos;
    }

    public void setExtraInfos(String extraInfos) {
        this.extraInfos = extraInfos;
    }

    public String getFsorder_id() {
        return fsorder_id;
    }

    public void setFsorder_id(String fsorder_id) {
        this.fsorder_id = fsorder_id;
    }

    public String getFsorde_number() {
        return fsorde_number;
    }

    public void setFsorde_number(String fsorde_number) {
        this.fsorde_number = fsorde_number;
    }

    public String getFsorder_date() {
        return fsorder_date;
    }

    public void setFsorder_date(String fsorder_date) {
        this.fsorder_date = fsorder_date;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Selection state is for in-memory use only; it starts as false on each new object.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
