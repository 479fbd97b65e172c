/*
 * Plain serializable holder for a role's names, a count and its zones, with public fields that
 * code can use directly or through the accessors.
 */
package com.fendevel.smartcity311.model;

import java.io.Serializable;
import java.util.List;

public class Role implements Serializable {

    public String officer_role;
    public String user_role_name;
    public int total;
    public List<Zone> zones;

    public String getOfficerRole() {
        return officer_role;
    }

    public String getUserRoleName() {
        return user_role_name;
    }

    public int getTotal() {
        return total;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public void setOfficer_role(String officer_role) {
        this.officer_role = officer_role;
    }

    public void setUser_role_name(String user_role_name) {
        this.user_role_name = user_role_name;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setZones(List<Zone> zones) {
        this.zones = zones;
    }
}
