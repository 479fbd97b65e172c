/*
 * Holds the zones returned by a zone lookup, together with a success flag and an error object.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.Zone;

import java.util.List;

public class ZoneResult {

    /**
     * success : true
     * zones : [{"zone_id":"58bb1820f8b8693a4c59a747","zone_officer_name":"","zone_name":"Zone 1","zone_code":"Z1"}]
     */

    private boolean success;
    /**
     * Not present in the sample reply, so it stays null there.
     */
    private InnerError error;
    /**
     * Null when the reply has no zones key, which is different from an empty list.
     */
    private List<Zone> zones;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public void setZones(List<Zone> zones) {
        this.zones = zones;
    }

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
    }

}
