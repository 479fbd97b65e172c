/*
 * Fetches per-zone counts for one report type through WebService.getStatisticsData, using the
 * type, start and end dates and named range set beforehand, and keeps the StaticsDataResult.
 * execute()'s arguments are ignored. Any value left unset is passed as null. Success means a
 * non-null result with isSuccess true.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.StaticsDataResult;

/**
 * Fetches the per-zone counts of one report type ("Issues" for citizen issues) for a date range, or for a named range (date_range) when no dates are set.
 */
public class GetStaticsDataTask extends NetworkTask {

    private StaticsDataResult result;
    private String type;
    private String startDate;
    private String endDate;
    /**
     * Named range sent together with the dates; it may be null when explicit start and end dates
     * are used, and the dates may be null when it is set.
     */
    private String date_range;

    public GetStaticsDataTask(Context context, String progressMessage, NetworkTaskListener listener) {
        super(context, progressMessage, listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // All four values go out as they stand, with no check here that the dates or the range
            // are present.
            result = new WebService().getStatisticsData(type, startDate, endDate, date_range);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public StaticsDataResult getResult() {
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

    public void setDate_range(String date_range) {
        this.date_range = date_range;
    }
}
