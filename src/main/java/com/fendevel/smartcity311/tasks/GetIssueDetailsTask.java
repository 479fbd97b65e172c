/*
 * Fetches one issue through WebService.getIssueDetails and keeps the IssueDetailsResult. The issue
 * id is execute()'s first argument. An optional second argument is the notification id. Success
 * means a non-null result with isSuccess true.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;

/**
 * Fetches one issue. execute(issueId, notificationId); the notification, when given, is marked read.
 */
public class GetIssueDetailsTask extends NetworkTask {

    private IssueDetailsResult result;

    public GetIssueDetailsTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // With a single argument the notification id is passed as null; with none, params[0]
            // throws and the run returns false.
            result = new WebService().getIssueDetails(params[0], params.length > 1 ? params[1] : null);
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
