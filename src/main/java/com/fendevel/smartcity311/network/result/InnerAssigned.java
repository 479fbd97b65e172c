/*
 * Serializable record of an assignment: the assigned user, the user who made the assignment, and
 * when it was made.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

public class InnerAssigned implements Serializable {

    private InnerUser user_info;
    private int assigned_at;
    /**
     * The snake_case fields are reached through camelCase accessors, for example assigned_by
     * through getAssignedBy.
     */
    private InnerUser assigned_by;

    public InnerUser getUserInfo() {
        return user_info;
    }

    public void setUserInfo(InnerUser user_info) {
        this.user_info = user_info;
    }

    public int getAssignedAt() {
        return assigned_at;
    }

    public void setAssignedAt(int assigned_at) {
        this.assigned_at = assigned_at;
    }

    public InnerUser getAssignedBy() {
        return assigned_by;
    }

    public void setAssignedBy(InnerUser assigned_by) {
        this.assigned_by = assigned_by;
    }

}
