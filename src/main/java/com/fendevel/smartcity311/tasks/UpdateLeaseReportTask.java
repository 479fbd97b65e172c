/*
 * Runs one searchLeaseReport request built from the filter fields and keeps the answer for the
 * screen that started it. The caller fills the filters and page through the setters, attaches a
 * listener, and then runs the task. doInBackground sends every field in a single call. A good
 * answer writes its total page count and the requested page into Prefs, which the other paged
 * search tasks here also write, so the last search to succeed decides what Prefs holds. The
 * getters read the outcome afterwards.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.InnerLeaseReport;
import com.fendevel.smartcity311.network.result.LeaseReportListResult;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches lease inspection reports, one page at a time. On success the page count and this page go to Prefs.
 */
public class UpdateLeaseReportTask extends NetworkTask {

    private LeaseReportListResult result;
    private InnerError error;
    private String type;
    private String start_date;
    private String end_date;
    private String sort;
    private String userId;
    private String designation;
    private String zoneId;
    private String leaseId;
    private List<String> zones;
    /**
     * Sent as 1 unless setPage is called.
     */
    private int page = 1;
    private boolean showMap;

    public UpdateLeaseReportTask(Context context) {
        // The base class gets a null listener here, so setListener fills the inherited
        // networkTaskListener field afterwards.
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Each filter goes out as it was set, and filters that were never set go out as null.
            // result is assigned only if the call returns, so a thrown exception leaves it as it
            // was.
            result = new WebService().searchLeaseReport(type, start_date, end_date, sort, userId, designation, zoneId, leaseId, zones, page, showMap);
            if (result == null)
                return false;
            // Only a non-success answer fills error. A null answer or an exception also returns
            // false but leaves error null, so false with a null error means no usable answer
            // arrived.
            if (!result.isSuccess()) {
                error = result.getError();
                return false;
            }
            // Prefs changes only after a good answer, so a failed page keeps the stored page count
            // and last page.
            Prefs prefs = UMApp.getApp().getPrefs();
            prefs.setPagesCount(result.getTotalPages());
            prefs.setLastReceivedPage(page);
            return true;
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A new list: empty before an answer, else the answer's items.
     */
    public List<InnerLeaseReport> getLeaseReport() {
        // The copy lets the caller add or remove items without touching the list inside result,
        // and it never hands back null.
        List<InnerLeaseReport> list = new ArrayList<InnerLeaseReport>();
        if (result != null && result.getLeasereports() != null)
            list.addAll(result.getLeasereports());
        return list;
    }

    public LeaseReportListResult getResult() {
        return result;
    }

    public InnerError getError() {
        return error;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setLeaseId(String leaseId) {
        this.leaseId = leaseId;
    }

    public void setZones(List<String> zones) {
        this.zones = zones;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setShowMap(boolean showMap) {
        this.showMap = showMap;
    }
}
