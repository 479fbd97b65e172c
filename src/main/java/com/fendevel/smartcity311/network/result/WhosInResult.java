/*
 * Describes who is active: a list of officers, head counts broken down by role, zone and
 * department, and an overall user total. All three breakdowns reuse one count type,
 * InnerTotalCount, and which label fields it fills depends on the list it came from. The fields
 * keep the sample's snake_case keys, while the accessors expose camelCase names.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class WhosInResult {

    /**
     * success : true
     * error : {"code":0}
     * officers : [{"department":"WM","designation":"TP","laste_active":1508911269,"user_id":"59d8d588147918589143259b","zone_id":"zone1_1W","zone_name":""}]
     * role_wise_user_count : [{"total":3,"user_role":"AE"}]
     * zone_wise_user_count : [{"total":3,"zone_id":"Zone1_0400","zone_name":"Zone1"}]
     * department_wise_user_count : [{"department":"WM","total":1},{"department":"BR","total":1}]
     * total_users : 250
     */

    private boolean success;
    /**
     * Counted separately from officers. In the sample, officers has one entry while total_users is
     * 250, so the list length is not the user total.
     */
    private int total_users;
    private InnerError error;
    private List<InnerAttendance> officers;
    /**
     * Role entries carry total and user_role; in the sample, total 3 with user_role AE leaves
     * department, zone_id and zone_name unset.
     */
    private List<InnerTotalCount> role_wise_user_count;
    /**
     * Zone entries carry zone_id and zone_name, for example Zone1_0400 and Zone1 with total 3.
     */
    private List<InnerTotalCount> zone_wise_user_count;
    /**
     * Department entries carry department, such as WM and BR with total 1 each.
     */
    private List<InnerTotalCount> department_wise_user_count;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
    }

    public List<InnerAttendance> getOfficers() {
        return officers;
    }

    public void setOfficers(List<InnerAttendance> officers) {
        this.officers = officers;
    }

    public List<InnerTotalCount> getRoleWiseUserCount() {
        return role_wise_user_count;
    }

    public void setRoleWiseUserCount(List<InnerTotalCount> role_wise_user_count) {
        this.role_wise_user_count = role_wise_user_count;
    }

    public List<InnerTotalCount> getZoneWiseUserCount() {
        return zone_wise_user_count;
    }

    public void setZoneWiseUserCount(List<InnerTotalCount> zone_wise_user_count) {
        this.zone_wise_user_count = zone_wise_user_count;
    }

    public List<InnerTotalCount> getDepartmentWiseUserCount() {
        return department_wise_user_count;
    }

    public void setDepartmentWiseUserCount(List<InnerTotalCount> department_wise_user_count) {
        this.department_wise_user_count = department_wise_user_count;
    }

    public int getTotalUsers() {
        return total_users;
    }

    public void setTotalUsers(int total_users) {
        this.total_users = total_users;
    }

    /**
     * Serves all three breakdowns, so the label getter that has meaning depends on the list an
     * entry came from, and the other labels stay null. total is a primitive and reads 0 when
     * absent. As a non-static inner class, it can be created from outside only through a
     * WhosInResult instance.
     */
    public class InnerTotalCount {
        /**
         * total : 3
         * user_role : AE
         */
        private int total;
        private String user_role;
        private String department;
        private String zone_id;
        private String zone_name;

        public String getUserRole() {
            return user_role;
        }

        public void setUserRole(String user_role) {
            this.user_role = user_role;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getZoneId() {
            return zone_id;
        }

        public void setZoneId(String zone_id) {
            this.zone_id = zone_id;
        }

        public String getZoneName() {
            return zone_name;
        }

        public void setZoneName(String zone_name) {
            this.zone_name = zone_name;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }
    }
}
