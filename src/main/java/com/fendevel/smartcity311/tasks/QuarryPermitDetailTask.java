/*
 * Fetches the detail of one quarry permit report from the web service. The report is chosen by
 * reportId and notificationId, which callers set through the setters before running the task. The
 * background step keeps the parsed response in result. When the server reports failure with an
 * error body, that error is copied into error, so the caller can read it with getError after
 * completion. The task returns true only for a non-null response whose success flag is set.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.QuarryPermitDetailResult;

public class QuarryPermitDetailTask extends NetworkTask{

    private QuarryPermitDetailResult result;
    private InnerError error;
    private String reportId;
    private String notificationId;

    /**
     * Shows the please-wait message while running and reports to the given listener. The other
     * constructor uses an empty message and no listener, so setListener must supply one there.
     */
    public QuarryPermitDetailTask(Context context, NetworkTaskListener listener) {
        super(context, context.getResources().getString(R.string.msg_please_wait), listener);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    public QuarryPermitDetailTask(Context context) {
        super(context, "", null);
    }


    @Override
    protected Boolean doInBackground(String... params) {
        try {
            WebService webService = new WebService();
            result = webService.QuarryPermitReportDetail(reportId,notificationId);
            // A null response and a failed one both fall through to the final return false. Only a
            // failure that carries an error object fills error.
            if (result == null || !result.getSuccess()) {
                if (result != null) {
                    if (result.getError() != null) {
                        this.error = result.getError();
                    }
                }
            } else {
                return result != null && result.getSuccess();
            }
        } catch (NetworkException e) {
            // Network and other exceptions are printed and swallowed, so the caller sees only
            // false.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public QuarryPermitDetailResult getResult() {
        return result;
    }

    public void setResult(QuarryPermitDetailResult result) {
        this.result = result;
    }

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
