/*
 * Pairs a status-history request with paging bookkeeping: the caller sets type and page, executes
 * with the issue id, then reads getResult, while the shared Prefs object carries paging state
 * between runs.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.StatusHistoryResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.Prefs;

/**
 * Fetches one page of an issue's status history. execute(issueId). On success the page count and
 * this page go to Prefs.
 */
public class GetStatusHistoryTask extends NetworkTask {

    private StatusHistoryResult result;
    private String type;
    private int page = 1;

    public GetStatusHistoryTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // An execute call with no arguments makes params[0] throw inside the try, which is
            // caught and reported as false.
            result = new WebService().getStatusHistory(params[0], type, page);
            if (result != null && result.isSuccess()) {
                Prefs prefs = UMApp.getApp().getPrefs();
                prefs.setPagesCount(result.getTotalPages());
                // The page stored is the one this task asked for, not one read from the answer;
                // e.g. asking for page 3 of 5 stores 5 pages and last page 3.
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

    public StatusHistoryResult getResult() {
        return result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
