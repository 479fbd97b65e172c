/*
 * Reports an issue as abusive by sending the issue id and a comment to the web service, and keeps
 * its SimpleResult for the caller. The constructor shows the report-abuse message but sets no
 * listener, so setListener attaches one.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;

public class ReportAbuseTask extends NetworkTask {

    private SimpleResult result;

    public ReportAbuseTask(Context context) {
        super(context, context.getResources().getString(R.string.msg_report_abuse), null);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String issueId;
        String comment;

        // The check runs before the try. Calling execute with any other argument count throws out
        // of the task rather than returning false.
        if (params.length != 2)
            throw new RuntimeException("use task.execute(issueId, comment)");

        issueId = params[0];
        comment = params[1];

        try {
            setResult(new WebService().reportAbuse(issueId, comment));

            // A null response throws here and is caught below, so the task returns false.
            return getResult().isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    public SimpleResult getResult() {
        return result;
    }

    public void setResult(SimpleResult result) {
        this.result = result;
    }
}
