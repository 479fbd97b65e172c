/*
 * Runs one filtered page search in the background. The constructors and setters fill the filter
 * fields, and doInBackground passes all of them to WebService.searchRoadCheckin together with the
 * page; filters never set go as null. A successful answer updates the shared Prefs page counters,
 * a rejected one keeps its InnerError for getError, and the reports are read afterwards through
 * getRoadReport.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.RoadCheckinListResult;
import com.fendevel.smartcity311.network.result.SpotReport;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches road check-in (spot) reports with the list screens' filters, one page at a time. On
 * success the page count and this page go to Prefs.
 */
public class RoadCheckinListTask extends NetworkTask {

    private RoadCheckinListResult result;
    private InnerError error;
    /**
     * Pages start at 1; on success this value is also what gets recorded as the last received
     * page.
     */
    private int page = 1;
    private String type;
    private String sort;
    private String userId;
    private String zoneId;
    private String designation;
    private String startingDate;
    private String enddingDate;
    /**
     * Left null unless setZones is called; the list is passed on as given.
     */
    private List<String> zones;
    private String challantype;
    private String royalpassStatus;
    private String overloadStatus;
    private String searchTerm;

    public RoadCheckinListTask(Context context) {
        super(context, "", null);
    }

    public RoadCheckinListTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    /**
     * The search screen's form: a date range and the page.
     */
    public RoadCheckinListTask(Context context, NetworkTaskListener listener, String startingDate, String enddingDate,
                               int page) {
        super(context, "", listener);
        this.startingDate = startingDate;
        this.enddingDate = enddingDate;
        this.page = page;
    }

    /**
     * The list screen's form: a date range, the challan filter, whether the filter changed (2) or
     * not (1), which the search itself does not need, and the page.
     */
    public RoadCheckinListTask(Context context, NetworkTaskListener listener, String startingDate, String enddingDate,
                               String challantype, int filterState, int page) {
        this(context, listener, startingDate, enddingDate, page);
        this.challantype = challantype;
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().searchRoadCheckin(startingDate, enddingDate, page, zones, type, sort, userId,
                    zoneId, designation, challantype, royalpassStatus, overloadStatus, searchTerm);
            // A null answer is a failure with no error to show, so getError stays null.
            if (result == null)
                return false;
            if (!result.isSuccess()) {
                error = result.getError();
                return false;
            }
            // Prefs are written only after a successful page, so a failed request leaves the
            // previous page count and last page in place. Example: a call for page 3 whose answer
            // reports 7 total pages stores 7 and 3.
            Prefs prefs = UMApp.getApp().getPrefs();
            prefs.setPagesCount(result.getTotal_pages());
            prefs.setLastReceivedPage(page);
            return true;
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions are printed and end as false with error left unset, the same as a null
        // answer.
        return false;
    }

    /**
     * A new list: empty before an answer, else the answer's reports.
     */
    public List<SpotReport> getRoadReport() {
        // A fresh ArrayList each call, so callers can add to it or clear it without changing the
        // kept result. Before execute or after a failure it is empty, never null.
        List<SpotReport> reports = new ArrayList<SpotReport>();
        if (result != null && result.getSpotreports() != null)
            reports.addAll(result.getSpotreports());
        return reports;
    }

    public RoadCheckinListResult getResult() {
        return result;
    }

    /**
     * Set only when the server answered with a failure; null after a thrown exception or a null
     * answer.
     */
    public InnerError getError() {
        return error;
    }

    /**
     * Like the other setters, this only takes effect if called before execute, because
     * doInBackground reads the fields then.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setStartingDate(String startingDate) {
        this.startingDate = startingDate;
    }

    public void setEnddingDate(String enddingDate) {
        this.enddingDate = enddingDate;
    }

    public void setZones(List<String> zones) {
        this.zones = zones;
    }

    public void setChallantype(String challantype) {
        this.challantype = challantype;
    }

    public void setRoyalpassStatus(String royalpassStatus) {
        this.royalpassStatus = royalpassStatus;
    }

    public void setOverloadStatus(String overloadStatus) {
        this.overloadStatus = overloadStatus;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }
}
