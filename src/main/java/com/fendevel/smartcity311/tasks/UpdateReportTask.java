/*
 * Builds one searchReports call from many filter fields set by the caller, runs it, and keeps the
 * answer along with the page it answered. Before the call, doInBackground folds the picked summary
 * row into either the status argument or the tag argument, so setIssueStatusTag can override
 * setStatusCode. A good answer updates lastReceivedPage here, and the page count and last page in
 * Prefs, which the other paged search tasks also write. The caller sets filters, attaches a
 * listener and runs the task, then reads getListIssues, getTotalCount, getTotalPageCount and
 * getError.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;
import android.location.Location;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.InnerIssueStatus;
import com.fendevel.smartcity311.network.result.IssuesResult;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.List;

/**
 * Searches citizen issues or field reports with the officer screens' filters, one page at a time,
 * with the summary of counts per status or tag. A status/tag row picked from the summary filters
 * by its status or tag code. On success the page count and this page go to Prefs.
 */
public class UpdateReportTask extends NetworkTask {

    private IssuesResult result;
    private InnerError error;
    private String type;
    private List<Integer> categories;
    private List<Integer> subCategories;
    private List<String> zones;
    private List<String> issueChannels;
    private String start_date;
    private String end_date;
    /**
     * The requested page, sent as 1 unless setPage is called.
     */
    private int page = 1;
    /**
     * The page of the last good answer. It is 0 until one arrives and failed requests don't change
     * it, so it can lag behind page.
     */
    private int lastReceivedPage = 0;
    private boolean isReport = false;
    private String showCitizenIssue;
    private String sort;
    private boolean assignedToMe = false;
    /**
     * The row picked from the summary; its master string decides whether its code filters by
     * status or by tag.
     */
    private InnerIssueStatus issueStatusTag;
    private String keyword;
    private String designation;
    private String statusCode;
    private String zoneId;
    private String priorityCode;
    private String userId;
    private Location location;
    /**
     * Sent alongside location; it is 0 unless setRadius is called.
     */
    private int radius;
    private boolean showMap = false;

    public UpdateReportTask(Context context) {
        // The base class gets no listener here; setListener supplies one later.
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // statusCode is the default status filter and is sent as it is unless the picked row
            // replaces it.
            String status = statusCode;
            String tagCode = null;
            // A row without a master string changes nothing. A master ending in "status" replaces
            // statusCode with the row's code, so code 4 is sent as status "4" whatever
            // setStatusCode gave. A master ending in "tag" keeps statusCode and sends the code as
            // tagCode. Any other ending sends neither.
            if (issueStatusTag != null && issueStatusTag.getMaster() != null) {
                if (issueStatusTag.getMaster().endsWith("status"))
                    status = String.valueOf(issueStatusTag.getCode());
                else if (issueStatusTag.getMaster().endsWith("tag"))
                    tagCode = String.valueOf(issueStatusTag.getCode());
            }
            // Each filter goes out as set, with null for any never set. result is assigned only
            // when the call returns.
            result = new WebService().searchReports(type, sort, location, radius, start_date, end_date, categories,
                    subCategories, page, zones, showMap, isReport, keyword, showCitizenIssue, assignedToMe,
                    issueChannels, priorityCode, userId, designation, zoneId, status, tagCode);
            if (result == null)
                return false;
            // Only a non-success answer fills error. A null answer or an exception returns false
            // with error null.
            if (!result.isSuccess()) {
                error = result.getError();
                return false;
            }
            // Set only here, after the answer is known to be good, so getLastReceivedPage names a
            // page that actually arrived.
            lastReceivedPage = page;
            // Prefs is written on success only, matching lastReceivedPage.
            Prefs prefs = UMApp.getApp().getPrefs();
            prefs.setPagesCount(result.getTotalPages());
            prefs.setLastReceivedPage(page);
            return true;
        } catch (NetworkException e) {
            // Each exception is printed and reported as false.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The issues of the last answer as Issue objects; empty before one.
     */
    public List<Issue> getListIssues() {
        return UpdateIssuesTask.toIssues(result);
    }

    public IssuesResult getResult() {
        return result;
    }

    public InnerError getError() {
        return error;
    }

    public int getTotalCount() {
        // Before any answer, or when the call threw before result was set, this gives 0 instead of
        // failing on a null result.
        return result == null ? 0 : result.getTotalCount();
    }

    public int getTotalPageCount() {
        // Same null guard as getTotalCount, so 0 can mean either no answer yet or an answer with
        // no pages.
        return result == null ? 0 : result.getTotalPages();
    }

    public int getLastReceivedPage() {
        return lastReceivedPage;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }

    public void setSubCategories(List<Integer> subCategories) {
        this.subCategories = subCategories;
    }

    public void setZones(List<String> zones) {
        this.zones = zones;
    }

    public void setIssueChannels(List<String> issueChannels) {
        this.issueChannels = issueChannels;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setReport(boolean isReport) {
        this.isReport = isReport;
    }

    public void setShowCitizenIssue(String showCitizenIssue) {
        this.showCitizenIssue = showCitizenIssue;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setAssignedToMe(boolean assignedToMe) {
        this.assignedToMe = assignedToMe;
    }

    public void setIssueStatusTag(InnerIssueStatus issueStatusTag) {
        this.issueStatusTag = issueStatusTag;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setPriorityCode(String priorityCode) {
        this.priorityCode = priorityCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setShowMap(boolean showMap) {
        this.showMap = showMap;
    }
}
