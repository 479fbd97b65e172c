/*
 * Fetches one page of check-post reports on a worker thread from the type, dates and page set
 * before execute. Only a successful answer records its total page count and the requested page in
 * Prefs; failures leave Prefs untouched. A non-empty progress message passed to the constructor
 * makes NetworkTask show a dialog while the call runs.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.CheckPostListResult;
import com.fendevel.smartcity311.utils.Prefs;

/**
 * Fetches one page of check-post reports (type mine or staff) in a date range. On success the page
 * count and this page go to Prefs.
 */
public class UpdateCheckPostReportTask extends NetworkTask {

    private CheckPostListResult result;
    private String start_date;
    private String end_date;
    /**
     * Starts at 1, so without setPage the first page is requested and recorded.
     */
    private int page = 1;
    private String type;

    public UpdateCheckPostReportTask(Context context, String progressMessage, NetworkTaskListener listener) {
        super(context, progressMessage, listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().getCheckPostReports(type, start_date, end_date, page);
            // The Prefs writes sit inside the success branch, so a null or failing answer, or an
            // exception, returns false without recording anything.
            if (result != null && result.isSuccess()) {
                Prefs prefs = UMApp.getApp().getPrefs();
                prefs.setPagesCount(result.getTotalPages());
                prefs.setLastReceivedPage(page);
                return true;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public CheckPostListResult getResult() {
        return result;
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

    public void setType(String type) {
        this.type = type;
    }
}
