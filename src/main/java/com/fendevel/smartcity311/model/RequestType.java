/*
 * Holds one request category as an ORMLite row. The name, URL strings, version bounds, role string
 * and numeric category id are columns, while the subcategory list and its filter flag live only in
 * memory. Accessors map snake_case fields to camelCase methods and return values unchanged.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable
public class RequestType implements Serializable {

    /**
     * Database-assigned id, separate from cat_id, which holds the category number set through
     * setCategoryId.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Seven string columns from one annotated declaration; getMaxVersion and getMinVersion return
     * max_version_300 and min_version_300 as text, not numbers.
     */
    @DatabaseField
    private String name, pin_url, main_url, info_url, max_version_300, min_version_300, user_role_str;
    @DatabaseField
    private int cat_id;

    /**
     * Persisted and true by default, so a newly built type counts as filtered.
     */
    @DatabaseField
    private boolean filtered = true;

    /**
     * Not columns: after a row is loaded, subcategories is null and isSubCategoryFiltered is
     * false.
     */
    private List<SubRequestType> subcategories;
    private boolean isSubCategoryFiltered;

    public int getCategoryId() {
        return cat_id;
    }

    public void setCategoryId(int cat_id) {
        this.cat_id = cat_id;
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



    public String getPinUrl() {
        return pin_url;
    }

    public void setPinUrl(String pin_url) {
        this.pin_url = pin_url;
    }

    public String getMainUrl() {
        return main_url;
    }

    public void setMainUrl(String main_url) {
        this.main_url = main_url;
    }

    public String getInfoUrl() {
        return info_url;
    }

    public void setInfoUrl(String info_url) {
        this.info_url = info_url;
    }

    public List<SubRequestType> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(List<SubRequestType> subcategories) {
        this.subcategories = subcategories;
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

    public String getUserRoleStr() {
        return user_role_str;
    }

    public void setUserRoleStr(String user_role_str) {
        this.user_role_str = user_role_str;
    }

    public boolean isSubCategoryFiltered() {
        return isSubCategoryFiltered;
    }

    public void setSubCategoryFiltered(boolean isSubCategoryFiltered) {
        this.isSubCategoryFiltered = isSubCategoryFiltered;
    }
}
