/*
 * Holds one history entry: the acting user plus from and to users, old and new values for status
 * code and name, zone, ward and category, a remark and a type string. Fields such as ward_name,
 * history_type and the old zone and ward names have only getters, so only this class or reflection
 * can fill them. compareTo orders entries by created_at, smallest first.
 */
package com.fendevel.smartcity311.network.result;

import java.util.Date;

public class InnerHistory implements Comparable<InnerHistory> {

    private InnerUser from_user_info;
    private InnerUser to_user_info;
    private String ward_name;
    private String zone_name;
    private String old_zone_name;
    public String getOldZoneName() {
        return old_zone_name;
    }
    private String old_ward_name;
    public String getOldWardName() {
        return old_ward_name;
    }
    public String getZoneName() {
        return zone_name;
    }
    public String getWardName() {
        return ward_name;
    }
    private int created_at;
    /**
     * category_info and old_category_info are separate categoryInfo objects, and either may be
     * null when unset.
     */
    private categoryInfo category_info;

    public categoryInfo getCategoryInfo() {
        return category_info;
    }

    private categoryInfo old_category_info;
    public categoryInfo getOldCategoryInfo() {
        return old_category_info;
    }

    public int getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(int created_at) {
        this.created_at = created_at;
    }

    private int old_status_code;

    public int getOldStatusCode() {
        return old_status_code;
    }

    public void setOldStatusCode(int old_status_code) {
        this.old_status_code = old_status_code;
    }

    private int status_code;

    public int getStatusCode() {
        return status_code;
    }

    public void setStatusCode(int status_code) {
        this.status_code = status_code;
    }

    private String old_status_name;

    public String getOldStatusName() {
        return old_status_name;
    }

    public void setOldStatusName(String old_status_name) {
        this.old_status_name = old_status_name;
    }

    private String status_name;
    public String getStatusName() {
        return status_name;
    }

    public void setStatusName(String status_name) {
        this.status_name = status_name;
    }

    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private InnerUser user_info;

    public InnerUser getUserInfo() {
        return user_info;
    }

    public void setUserInfo(InnerUser user_info) {
        this.user_info = user_info;
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing InnerHistory.
     * Its package-private fields have no setters.
     */
    public class categoryInfo {
        String category_name;
        String subcategory_name;

        public String getCategoryName() {
            return category_name;
        }

        public String getSubcategoryName() {
            return subcategory_name;
        }
    }

    public InnerUser getFromUserInfo() {
        return from_user_info;
    }

    public void setFromUserInfo(InnerUser user_info) {
        this.from_user_info = user_info;
    }

    public InnerUser getToUserInfo() {
        return to_user_info;
    }

    public void setToUserInfo(InnerUser user_info) {
        this.to_user_info = user_info;
    }

    private String history_type;

    public String getHistoryType() {
        return history_type;
    }


    @Override
    public int compareTo(InnerHistory history) {
        // Both sides are scaled by the same 1000L factor, so the result matches comparing the raw
        // created_at values: 30 against 45 gives a negative number. The long literal widens before
        // multiplying, so values above 2,147,483 do not overflow int. A null argument throws
        // NullPointerException.
        return new Date(getCreatedAt() * 1000L).compareTo(new Date(history.getCreatedAt() * 1000L));
    }
}
