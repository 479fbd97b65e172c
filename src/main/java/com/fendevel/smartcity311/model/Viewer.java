/*
 * Pairs an id and user id with a creation value, a total count and a nested UserInfo object.
 * Accessors map snake_case fields to camelCase names. Nothing is persisted through ORMLite here.
 */
package com.fendevel.smartcity311.model;

import java.io.Serializable;

public class Viewer implements Serializable {
    private String _id;
    private String user_id;
    /**
     * Kept as an int rather than a date type, so any unit or conversion is left to callers.
     */
    private int created_at;
    private int total;
    /**
     * Held by reference; getUserInfo returns this same object, or null when none was set.
     */
    private UserInfo user_info;

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public int getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(int created_at) {
        this.created_at = created_at;
    }

    public UserInfo getUserInfo() {
        return user_info;
    }

    public void setUserInfo(UserInfo user_info) {
        this.user_info = user_info;
    }
}
