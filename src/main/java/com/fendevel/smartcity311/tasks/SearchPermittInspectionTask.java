/*
 * Searches quarry permit inspection reports one page at a time through the web service. Every
 * filter it sends comes from the task's fields, which callers fill through the setters before
 * execution. On success, the total page count and the page just received are written to the
 * app-wide Prefs rather than to task fields. That paging state therefore outlives the task and is
 * shared with anything else reading those prefs. On failure, an error body from the server is kept
 * for getError, and getQuarryPermits returns the permits of the last response as a new list.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.PermitInspectionListResult;
import com.fendevel.smartcity311.network.result.Quarrypermits;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class SearchPermittInspectionTask extends NetworkTask{

    private PermitInspectionListResult result;
    private String type;
    private List<String> zones;
    private String start_date;
    private String end_date;
    /**
     * Defaults to 0 unless setPage is called. It is sent as is and, on success, stored in Prefs as
     * the last received page.
     */
    private int page;
    private String searchterm;
    private String sort;
    private String noticeReport;
    private InnerError error;
    private String userId;
    private String excavationType;
    private String mineralsUsed;
    private String excavationAfterPermit;
    private String deviationType;
    private String designation;
    private String zoneId;

    /**
     * Uses the please-wait message and the given listener. The single-argument constructor runs
     * with an empty message and no listener.
     */
    public SearchPermittInspectionTask(Context context, NetworkTaskListener listener) {
        super(context, context.getResources().getString(R.string.msg_please_wait), listener);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    public SearchPermittInspectionTask(Context context) {
        super(context, "", null);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            WebService webService = new WebService();
            // Every filter field is sent as it stands, so any setter not called before execution
            // sends null, or 0 for page.
            result = webService.searchQuarryPermitReport(type, zones, start_date, end_date, page, searchterm, sort, noticeReport, excavationType, mineralsUsed, excavationAfterPermit, deviationType, userId,designation,zoneId);
            if (result == null || !(result.getSuccess())) {
                if (result != null) {
                    if (result.getError() != null) {
                        this.error = result.getError();
                    }
                }
            } else {
                // Prefs is written only here, after a successful response. A failed search leaves
                // the earlier page count and last page in place.
                Prefs prefs = UMApp.getApp().getPrefs();
                prefs.setPagesCount(result.getTotal_pages());
                prefs.setLastReceivedPage(page);
                return result != null && result.getSuccess();
            }

        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public PermitInspectionListResult getResult() {
        return result;
    }

    public void setResult(PermitInspectionListResult result) {
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getZones() {
        return zones;
    }

    public void setZones(List<String> zones) {
        this.zones = zones;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getSearchterm() {
        return searchterm;
    }

    public void setSearchterm(String searchterm) {
        this.searchterm = searchterm;
    }

    /**
     * Copies into a new list, so callers can change it without touching the stored response. With
     * no response yet, the list is empty.
     */
    public List<Quarrypermits> getQuarryPermits() {

        List<Quarrypermits> quarrypermits = new ArrayList<Quarrypermits>();

        if (result == null)
            return quarrypermits;
        quarrypermits.addAll(result.getQuarrypermits());
        return quarrypermits;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
    }

    public String getNoticeReport() {
        return noticeReport;
    }

    public void setNoticeReport(String noticeReport) {
        this.noticeReport = noticeReport;
    }

    public String getExcavationType() {
        return excavationType;
    }

    public void setExcavationType(String excavationType) {
        this.excavationType = excavationType;
    }

    public String getMineralsUsed() {
        return mineralsUsed;
    }

    public void setMineralsUsed(String mineralsUsed) {
        this.mineralsUsed = mineralsUsed;
    }

    public String getExcavationAfterPermit() {
        return excavationAfterPermit;
    }

    public void setExcavationAfterPermit(String excavationAfterPermit) {
        this.excavationAfterPermit = excavationAfterPermit;
    }

    public String getDeviationType() {
        return deviationType;
    }

    public void setDeviationType(String deviationType) {
        this.deviationType = deviationType;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
