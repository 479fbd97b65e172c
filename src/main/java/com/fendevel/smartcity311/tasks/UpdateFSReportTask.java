/*
 * Fetches one page of FS reports on a background thread. The filters are dates, page, zones,
 * search option, type, user, order, map flag, designation and zone id, all set through setters
 * before the task starts. A successful result stores its total page count and the fetched page in
 * the app-wide Prefs, and a server error object is kept for getError. onPreExecute does nothing,
 * and onPostExecute hands the outcome and the canceled flag straight to the listener. getFSReports
 * copies the received reports into a new list.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.FSReportResult;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.InnerFSReport;
import com.fendevel.smartcity311.utils.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpdateFSReportTask extends DownloadTask {

    private InnerError error;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US);
    private FSReportResult result;
    private String start_date;
    private List<String> zones;
    private String end_date;
    /**
     * Starts at 1, so a task run without setPage requests the first page.
     */
    private int page = 1;
    private String sort;
    private String optionSearch;
    private String type;
    /**
     * userId and orderId have setters but no getters; they are read only by the search call.
     */
    private String userId;
    private String orderId;
    /**
     * Defaults to false and is passed to searchFSReport unchanged.
     */
    private boolean isShowMap;
    private String designation;
    private String zoneId;

    public UpdateFSReportTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener listener) {
        this.networkTaskListener = listener;
    }

    /**
     * This empty override does not call super, so no pre-execute work from the superclass happens
     * here.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String ... params) {
        try
        {
            // Arguments follow searchFSReport's parameter order, with zones after page rather than
            // beside the dates. params is ignored.
            result = new WebService().searchFSReport(start_date, end_date, page, zones, optionSearch, type, userId, orderId, isShowMap, designation, zoneId);
            if (result != null && result.isSuccess())
            {
                // These values are shared app-wide, so each successful fetch replaces the page
                // count and last page stored by any earlier search.
                Prefs prefs = UMApp.getApp().getPrefs();
                prefs.setPagesCount(result.getTotalPages());
                prefs.setLastReceivedPage(page);

                return true;
            } else if(result != null && result.getError() != null) {
                this.error = result.getError();
            }

            return false;
        }
        catch (NetworkException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The parameter hides the result field and carries the doInBackground outcome. With no super
     * call, notifying the listener is the only post-execute step.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (networkTaskListener != null)
        {
            networkTaskListener.OnTaskCompleted(result, canceled);
        }
    }

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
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

    /**
     * Returns a new list each time; with no result yet, or after the call threw, the list is
     * empty.
     */
    public List<InnerFSReport> getFSReports() {
        List<InnerFSReport> reports = new ArrayList<>();

        if(result == null)
            return reports;

        reports.addAll(result.getOrderreports());

        return reports;
    }

    public String getType() {
        return type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOptionSearch() {
        return optionSearch;
    }

    public void setOptionSearch(String optionSearch) {
        this.optionSearch = optionSearch;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setShowMap(boolean showMap) {
        isShowMap = showMap;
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
