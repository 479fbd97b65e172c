/*
 * Describes one sub-category entry stored by ORMLite, linking its own category id to a parent
 * category id. It also carries a display name, filter and favourite flags, a road-checking flag,
 * and a pair of min/max version strings. The accessor names differ from the column names, so
 * getSubCategoryId reads cat_id and getCategoryId reads parent_cat_id.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class SubRequestType implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int parent_cat_id;

    @DatabaseField
    private int cat_id;

    @DatabaseField
    private String name;

    /**
     * Defaults to true, so a new entry counts as filtered until setFiltered(false) is called.
     */
    @DatabaseField
    private boolean filtered = true;

    @DatabaseField
    private boolean favourite;

    /**
     * Read through isRoadCheckingEnable and written through setIsRoadCheckingEnable; it defaults
     * to false.
     */
    @DatabaseField
    private boolean is_road_checking_enable = false;

    /**
     * Stored as a String, so any comparison against it is up to the caller; it is exposed as
     * getMinVersion and getMaxVersion.
     */
    @DatabaseField
    private String min_version_300;

    @DatabaseField
    private String max_version_300;

    /**
     * Returns cat_id, the entry's own id, while getCategoryId returns parent_cat_id.
     */
    public int getSubCategoryId() {
        return cat_id;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.cat_id = subCategoryId;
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

    public int getCategoryId() {
        return parent_cat_id;
    }

    public void setCategoryId(int catId) {
        this.parent_cat_id = catId;
    }

    public boolean isRoadCheckingEnable() {
        return is_road_checking_enable;
    }

    public void setIsRoadCheckingEnable(boolean is_road_checking_enable) {
        this.is_road_checking_enable = is_road_checking_enable;
    }

    public String getMaxVersion() {
        return max_version_300;
    }

    public void setMaxVersion(String max_version_300) {
        this.max_version_300 = max_version_300;
    }

    public String getMinVersion() {
        return min_version_300;
    }

    public void setMinVersion(String min_version_300) {
        this.min_version_300 = min_version_300;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
