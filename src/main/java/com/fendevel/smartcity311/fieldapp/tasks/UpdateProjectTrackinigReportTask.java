/*
 * Runs one filtered search of project progress reports: callers set dates, zones, projects, type,
 * user, sort and page through the setters, execute the task, then read getReports or, after a
 * server-reported failure, getError. Paging state lives in the app-wide Prefs, which each
 * successful run overwrites with this page and the total. The constructor passes no listener, so
 * any listener must come through setListener before execution.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.InnerProjectTrackingReport;
import com.fendevel.smartcity311.network.result.ProjectTrackingReportListResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches project progress reports, one page at a time. On success the page count and this page
 * go to Prefs.
 */
public class UpdateProjectTrackinigReportTask extends NetworkTask {

    private ProjectTrackingReportListResult result;
    /**
     * Set only when the server answers but reports failure; a null answer or a thrown exception
     * leaves it as it was.
     */
    private InnerError error;
    private List<String> projects;
    private String type;
    private String userId;
    /**
     * Starts at 1 and is written to Prefs as the last received page after a successful run.
     */
    private int page = 1;
    private String start_date;
    private String end_date;
    private List<String> zones;
    private String sort;

    public UpdateProjectTrackinigReportTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().searchProjectTracking(start_date, end_date, page, zones, projects, type, userId,
                    sort);
            // A null answer fails without touching error, so a null getError separates a missing
            // answer from a server-reported failure.
            if (result == null)
                return false;
            if (!result.isSuccess()) {
                error = result.getError();
                return false;
            }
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
     * A new list: empty before an answer, else the answer's reports.
     */
    public List<InnerProjectTrackingReport> getReports() {
        // Copying into a new list lets callers add or remove items without changing the stored
        // answer, and a missing report list still gives an empty list.
        List<InnerProjectTrackingReport> reports = new ArrayList<InnerProjectTrackingReport>();
        if (result != null && result.getProjecttrackings() != null)
            reports.addAll(result.getProjecttrackings());
        return reports;
    }

    public InnerError getError() {
        return error;
    }

    public void setProjects(List<String> projects) {
        this.projects = projects;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setZones(List<String> zones) {
        this.zones = zones;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
