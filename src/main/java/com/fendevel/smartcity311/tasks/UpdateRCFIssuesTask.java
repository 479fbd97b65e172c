/*
 * Runs one searchIssues call in which a handful of setter fields vary and every other argument is
 * fixed, then keeps the answer. The caller sets type, keyword, dates, zones, page and the report
 * flag, attaches a listener, runs the task, and then reads getIssues and getError. A good answer
 * writes its page count and the requested page into Prefs, the same values the other paged search
 * tasks write.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.IssuesResult;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.List;

/**
 * Searches the staff's road checking forms, one page at a time. On success the page count and
 * this page go to Prefs.
 */
public class UpdateRCFIssuesTask extends NetworkTask {

    private IssuesResult result;
    private InnerError error;
    private String type;
    private String keyword;
    private String start_date;
    private String end_date;
    private List<String> zones;
    private int page = 1;
    /**
     * Passed straight to searchIssues; it stays false unless setReport is called.
     */
    private boolean isReport = false;

    public UpdateRCFIssuesTask(Context context) {
        // The listener is null until setListener fills the inherited field.
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The sort is always "recent", and every argument not backed by a field is a fixed
            // null, 0 or false. Only this class's fields change from one call to the next.
            result = new WebService().searchIssues(type, "recent", null, null, 0, null, start_date, end_date, null,
                    null, page, zones, false, isReport, keyword, null, false, null, null, null, null, null, null);
            if (result == null)
                return false;
            // Only a non-success answer sets error. A null answer or an exception returns false
            // with error null.
            if (!result.isSuccess()) {
                error = result.getError();
                return false;
            }
            // Prefs is touched only after a good answer, so a failed page leaves the stored paging
            // as it was.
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
     * The forms of the last answer as Issue objects; empty before one.
     */
    public List<Issue> getIssues() {
        // The conversion is shared with UpdateIssuesTask, so both tasks turn an IssuesResult into
        // Issue objects the same way.
        return UpdateIssuesTask.toIssues(result);
    }

    public InnerError getError() {
        return error;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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

    public void setPage(int page) {
        this.page = page;
    }

    public void setReport(boolean isReport) {
        this.isReport = isReport;
    }
}
