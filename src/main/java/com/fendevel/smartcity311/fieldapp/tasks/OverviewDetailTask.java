/*
 * Fetches detail rows for an overview in the background. It sends three flags, a detail type, a
 * start date, a require-designations flag and lists of zones, designations and departments, all
 * configured through setters. Every field is read only when the background step runs, so the
 * setters must be called before then. Unset strings and lists go as null, and unset flags go as
 * false. The OverviewDetailResult is kept for getResult, and its success flag becomes the task's
 * outcome.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.OverviewDetailResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.util.List;

public class OverviewDetailTask extends NetworkTask {

    private OverviewDetailResult result;
    /**
     * The boolean fields all default to false, including requireDesignations, which has no
     * explicit initializer.
     */
    private boolean isMyOverview = false;
    private String detailType;
    private boolean isUniqueUser = false;
    private String startDate;
    private boolean isGPSAttendance = false;
    private List<String> zones;
    private List<String> departments;
    private List<String> designation;
    /**
     * Sent as its own argument next to the designation list. It is not derived from whether that
     * list is empty or null.
     */
    private boolean requireDesignations;

    public OverviewDetailTask(Context context) {
        // No listener at construction; attach one with setListener.
        super(context, context.getResources().getString(R.string.msg_please_wait), null);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {

            // Argument order differs from field order: zones, then designation, then
            // requireDesignations, with departments last. The getters used here return the same
            // fields as the direct reads.
            setResult(new WebService().getOverviewDetail(isMyOverview, isUniqueUser(), detailType, getStartDate(), isGPSAttendance(),zones,designation,requireDesignations,departments));
            // A null result counts as failure rather than throwing.
            return getResult()!=null&&getResult().isSuccess();

        } catch (NetworkException e) {
            // A NetworkException is logged. Any other exception is silently dropped. Both paths
            // return false.
            e.printStackTrace();
        } catch (Exception ex) {
        }

        return false;

    }


    public void setListener(NetworkTaskListener listener) {
        this.networkTaskListener = listener;
    }


    public OverviewDetailResult getResult() {
        return result;
    }

    public void setResult(OverviewDetailResult result) {
        this.result = result;
    }

    public boolean isMyOverview() {
        return isMyOverview;
    }

    public void setMyOverview(boolean myOverview) {
        isMyOverview = myOverview;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public boolean isUniqueUser() {
        return isUniqueUser;
    }

    public void setUniqueUser(boolean uniqueUser) {
        isUniqueUser = uniqueUser;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public boolean isGPSAttendance() {
        return isGPSAttendance;
    }

    public void setGPSAttendance(boolean GPSAttendance) {
        isGPSAttendance = GPSAttendance;
    }

    public void setZones(List<String> zones) {
        this.zones = zones;
    }

    /**
     * The argument is stored as requireDesignations and sent as that flag.
     */
    public void setRequireDesignations (boolean requireDesignations) {
        this.requireDesignations = requireDesignations;
    }

    public void setDesignation(List<String> designation) {
        this.designation = designation;
    }


    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }
}
