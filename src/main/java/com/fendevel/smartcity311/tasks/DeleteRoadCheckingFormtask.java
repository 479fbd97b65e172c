/*
 * Deletes one road checking form by the id given to execute(), through
 * WebService.deleteRoadCheckingForm, and keeps the returned IssueDetailsResult for getResult.
 * Success means a non-null result with isSuccess true; exceptions give false.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;

/**
 * Deletes one submitted road checking form. execute(issueId).
 */
public class DeleteRoadCheckingFormtask extends NetworkTask {

    private IssueDetailsResult result;

    /**
     * Built without a listener; set it through setListener before execute().
     */
    public DeleteRoadCheckingFormtask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Needs execute(issueId); without an argument the index error is caught and the run
            // returns false.
            result = new WebService().deleteRoadCheckingForm(params[0]);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public IssueDetailsResult getResult() {
        return result;
    }
}
