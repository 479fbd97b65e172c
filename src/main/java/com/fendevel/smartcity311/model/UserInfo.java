/*
 * Read-only holder for a viewer's user id and first and last names; the fields have no setters
 * here.
 */
package com.fendevel.smartcity311.model;

import java.io.Serializable;

/**
 * The user block of a viewer entry (Viewer.user_info).
 */
public class UserInfo implements Serializable {

    private String _id;
    private String first_name;
    private String last_name;

    public String getId() {
        return _id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }
}
