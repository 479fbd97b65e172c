/*
 * Fetches a list of users from the web service in the background. The type set beforehand chooses
 * between two service calls. Callers fill the filter fields through the setters and attach a
 * listener before the background step runs. doInBackground then reads those fields, stores the
 * returned FetchUserResult and reports its success flag. The caller reads the result back through
 * getResult.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.FetchUserResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.util.ArrayList;

public class FetchUsersByRoleTask extends NetworkTask {

    private FetchUserResult result;
    /**
     * These fields are used only by the designation-wise and inactive-user branch. Each is passed
     * to getOfficerByDesignation as it stands, so any field left unset is sent as null.
     */
    private String type,zoneId,wardId,designation,role,noDays,reportType;
    private ArrayList<String> departmentIds;
    /**
     * usercodes, departmentIds, zoneName, wardName and filterType feed only the getUsersByRole
     * branch. That branch is taken when type is null or matches neither special value.
     */
    private ArrayList<String> usercodes;
    private String zoneName,wardName,filterType;

    public FetchUsersByRoleTask(Context context) {
        // Passes the please-wait message and no listener, so a listener has to be attached
        // afterwards through setListener.
        super(context, context.getResources().getString(R.string.msg_please_wait), null);
    }


    @Override
    protected Boolean doInBackground(String... params) {
        try {

            // Both comparisons ignore case, so a value such as Inactive_Users takes this branch
            // too. A null type skips the comparisons and falls to getUsersByRole.
            if (type!=null&&(type.equalsIgnoreCase("overview_designation_wise")||type.equalsIgnoreCase("inactive_users"))) {
                setResult(new WebService().getOfficerByDesignation(zoneId,wardId,designation,role,type,noDays,reportType));

            }else {
                setResult(new WebService().getUsersByRole( zoneName, wardName, departmentIds, usercodes, filterType));
            }
            // If the service returns null, isSuccess throws, and the catch below turns that into
            // false.
            return getResult().isSuccess();
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return false;
    }


    public void setListener(NetworkTaskListener listener) {
        // Writes the inherited networkTaskListener field, replacing the null the constructor
        // passed up.
        this.networkTaskListener = listener;
    }

    public FetchUserResult getResult() {
        return result;
    }

    public void setResult(FetchUserResult result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setWardId(String wardId) {
        this.wardId = wardId;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setNoDays(String noDays) {
        this.noDays = noDays;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }


    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public ArrayList<String> getUsercodes() {
        return usercodes;
    }

    public void setUsercodes(ArrayList<String> usercodes) {
        this.usercodes = usercodes;
    }


    public ArrayList<String> getDepartmentIds() {
        return departmentIds;
    }

    public void setDepartmentIds(ArrayList<String> departmentIds) {
        this.departmentIds = departmentIds;
    }
}
