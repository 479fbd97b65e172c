/*
 * Fetches the per-status counts of citizen issues through WebService.getComplaintStatistics and
 * keeps the ComplaintStaticsResult. execute()'s arguments are ignored, and the progress message
 * passed in goes to NetworkTask. Success means a non-null result with isSuccess true.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.ComplaintStaticsResult;

/**
 * Fetches the counts of citizen issues per status, for the menu's badges.
 */
public class GetComplaintsStaticsTask extends NetworkTask {

    private ComplaintStaticsResult result;

    public GetComplaintsStaticsTask(Context context, String progressMessage, NetworkTaskListener listener) {
        super(context, progressMessage, listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Takes no arguments; a null reply or an exception gives false, and getResult then
            // returns null or the failed result.
            result = new WebService().getComplaintStatistics();
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ComplaintStaticsResult getResult() {
        return result;
    }
}
