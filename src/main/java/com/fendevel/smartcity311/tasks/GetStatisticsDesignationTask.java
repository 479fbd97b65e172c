/*
 * Runs one statistics-by-designation request on a worker thread using the filters stored by the
 * setters, and keeps the answer for getResult. The success it returns is passed to the listener
 * through NetworkTask. Set the filters before execute; any left unset go to the call as null.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.StatisticsDesignationResult;

/**
 * Fetches the per-designation counts of one report type in a zone, optionally of one status, for a date range.
 */
public class GetStatisticsDesignationTask extends NetworkTask {

    private StatisticsDesignationResult result;
    private String type;
    private String startDate;
    private String endDate;
    private String zoneId;
    private String statusCode;

    public GetStatisticsDesignationTask(Context context, String progressMessage, NetworkTaskListener listener) {
        super(context, progressMessage, listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The answer is kept even when it reports failure, so getResult can still expose it.
            // If an exception is thrown, nothing is assigned and the field stays null.
            result = new WebService().getStatisticsDesignation(type, startDate, endDate, zoneId, statusCode);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public StatisticsDesignationResult getResult() {
        return result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
