package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A zone of the city. Like Ward, each row has the stored server id _id and the generated int id.
 * zone_id, zone_name and total are not columns: the officer overview lists carry them.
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

    private int total;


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

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public List<Ward> getWards() {
        return wards;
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

    public String getZone_name() {
        return zone_name;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Spinners and adapters show the zone by its name.
     */
    @Override
    public String toString() {
        return name;
    }
}
