package com.fendevel.smartcity311.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A zone of the city. Like Ward, each row has the stored server id _id and the generated int id.
 * The zone_* fields, total and designations are not columns: the officer overview lists fill them.
 */
@DatabaseTable
public class Zone implements Serializable {

    @DatabaseField
    private String _id;

    @DatabaseField
    private String name;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * New zones start as included in the filter.
     */
    @DatabaseField
    private boolean filtered = true;

    private List<Ward> wards;

    private boolean isSubCategoryFiltered;

    private String zone_id;

    private String zone_name;

    private String zone_code;

    private String zone_officer_name;

    private int total;

    private ArrayList<Designation> designations;

    public String getZoneId() {
        return _id;
    }

    public void setZoneId(String zoneId) {
        this._id = zoneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public List<Ward> getWards() {
        return wards;
    }

    public void setWards(List<Ward> wards) {
        this.wards = wards;
    }

    public boolean isSubCategoryFiltered() {
        return isSubCategoryFiltered;
    }

    public void setSubCategoryFiltered(boolean isSubCategoryFiltered) {
        this.isSubCategoryFiltered = isSubCategoryFiltered;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    /**
     * A null or empty name falls back to "00-Other", as Ward.getWard_name does.
     */
    public String getZone_name() {
        if (zone_name == null || TextUtils.isEmpty(zone_name))
            return "00-Other";
        else
            return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getZone_code() {
        return zone_code;
    }

    public String getZone_officer_name() {
        return zone_officer_name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<Designation> getDesignations() {
        return designations;
    }

    public void setDesignations(ArrayList<Designation> designations) {
        this.designations = designations;
    }

    /**
     * Spinners and adapters show the zone by its name.
     */
    @Override
    public String toString() {
        return name;
    }
}
