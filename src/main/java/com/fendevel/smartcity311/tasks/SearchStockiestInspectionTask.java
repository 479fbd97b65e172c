/*
 * Runs a paged stockiest report search on the task's background thread, taking every filter from
 * fields that the setters fill in before the task starts. doInBackground passes those filters to
 * WebService and keeps the returned StockiestListResult. On success it records the total page
 * count and the requested page in the app-wide Prefs. A server-side error object is kept for
 * getError, and getLeaseTechnicalReport copies the received reports into a new list for the
 * caller.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.StockiestListResult;
import com.fendevel.smartcity311.network.result.Stockiestreport;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class SearchStockiestInspectionTask extends NetworkTask {

    private String type;
    /**
     * Zone filter list, passed to the web service as given.
     */
    private List<String> zones;
    private String zoneId;
    private String userId;
    private String start_date;
    private String end_date;
    /**
     * Requested page; after a successful search it is also stored as the last received page.
     */
    private int page;
    private String sort;
    private String searchterm;
    private StockiestListResult result;
    private InnerError error;
    private String noticeReport;
    private String deliverychallanType;
    private String deviationType;
    private String designation;


    /**
     * Creates the task with an empty progress message and no listener; setListener can attach one
     * before the task runs.
     */
    public SearchStockiestInspectionTask(Context context)
    {
        super(context, "", null);
    }

    /**
     * Uses the please-wait string resource as the progress message given to NetworkTask.
     */
    public SearchStockiestInspectionTask(Context context, NetworkTaskListener listener)
    {
        super(context, context.getResources().getString(R.string.msg_please_wait), listener);
    }


    public void setListener(NetworkTaskListener listener)
    {
        networkTaskListener = listener;
    }


    /**
     * The params varargs are ignored because all inputs come from fields. It returns true only
     * when the result is non-null and reports success.
     */
    @Override
    protected Boolean doInBackground(String... params)
    {
        try
        {

            // The arguments must follow searchStockiestReport's parameter order; zoneId comes
            // last, after userId and designation.
            result = new WebService().searchStockiestReport(type,zones,start_date,end_date,page,searchterm,sort,noticeReport,deliverychallanType,deviationType,userId,designation,zoneId);
            if (result != null && result.getSuccess())
            {
                // Prefs is shared through the application object, so each successful search
                // overwrites the page count and last page stored by any earlier search.
                Prefs prefs = UMApp.getApp().getPrefs();
                prefs.setPagesCount(result.getTotal_pages());
                prefs.setLastReceivedPage(page);
            } else if(result != null && result.getError() != null) {
                this.error = result.getError();
                return false;
            }
            return result != null && result.getSuccess();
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




    public StockiestListResult getResult() {
        return result;
    }

    public void setResult(StockiestListResult result) {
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
     * Builds a new list on every call, so the caller can change it without affecting result. When
     * no result exists yet, or the call threw before assigning one, the list is empty.
     */
    public List<Stockiestreport> getLeaseTechnicalReport() {

        List<Stockiestreport> stockiestReport = new ArrayList<Stockiestreport>();

        if(result == null)
            return stockiestReport;

        stockiestReport.addAll(result.getStockiestreports());

        return stockiestReport;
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

    public String getDeliverychallanType() {
        return deliverychallanType;
    }

    public void setDeliverychallanType(String deliverychallanType) {
        this.deliverychallanType = deliverychallanType;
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
