/*
 * Reads a reply that lists roles with their officer counts plus an overall user count. The class
 * has getters only, so nothing in it writes the fields.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.Role;

import java.util.List;

public class TotalOfficerResult {

    /**
     * success : true
     * roles : [{"password":"","name":"ASST. ENGINEER","created_at":1487160642,"responsibilities":[],"updated_by":"","total_officers":26,"updated_at":1487160642,"is_active":"TRUE","created_by":"","role":"ASST. ENGINEER"},{"password":"","name":"ASST. EXECUTIVE ENGINEER","created_at":1487160643,"responsibilities":[],"updated_by":"","total_officers":3,"updated_at":1487160643,"is_active":"TRUE","created_by":"","role":"ASST. EXECUTIVE ENGINEER"}]
     * total_users : 171
     */
    private boolean success;
    private List<Role> roles;
    /**
     * Reported on its own and not summed from the roles; the sample gives 171 while its two roles
     * list 26 and 3 officers.
     */
    private int total_users;
    /**
     * Not in the sample reply, so it stays null there.
     */
    private InnerError error;


    public boolean isSuccess() {
        return success;
    }

    public int getTotalUsers() {
        return total_users;
    }

    public InnerError getError() {
        return error;
    }

    public List<Role> getRoles() {
        return roles;
    }

}
