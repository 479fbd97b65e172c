/*
 * Sends one leave request on a worker thread, built from the enable flag and the four text fields
 * the caller sets, and reports whether the server answered with success. The same call covers both
 * directions. When the flag stays false, the dates, type and remarks are still passed along, as
 * null unless they were set.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LeaveResult;

/**
 * Turns vacation mode on for the given dates, leave type and remarks (setIsEnableRequest(true)),
 * or off (the default).
 */
public class LeaveRequestTask extends NetworkTask {

    private LeaveResult result;
    /**
     * Defaults to false, so if setIsEnableRequest is never called the request goes out with false.
     */
    private boolean isEnableRequest = false;
    private String startDate;
    private String endDate;
    private String leaveType;
    private String remarks;

    public LeaveRequestTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // All five values are read here when the worker thread runs, so they must be set
            // before execute.
            result = new WebService().leaveRequest(isEnableRequest, startDate, endDate, leaveType, remarks);
            // Success needs a non-null answer that flags itself successful; a null answer or a
            // caught exception gives false.
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public LeaveResult getResult() {
        return result;
    }

    public void setIsEnableRequest(boolean isEnableRequest) {
        this.isEnableRequest = isEnableRequest;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
