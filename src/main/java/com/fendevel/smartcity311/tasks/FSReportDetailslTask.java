/*
 * Fetches one flying-squad report through WebService.getFSReportDetail, using the report and
 * notification ids from the setters and ignoring execute()'s arguments. The FSReportDetailResult
 * is kept for getResult. When a result comes back with a failure, its InnerError is saved for
 * getError. A null result or an exception leaves error null.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.FSReportDetailResult;

/**
 * Fetches one flying-squad report. Set the id (and the notification id, which is then marked read) before execute; on a failure
 * the server's error is kept for getError.
 */
public class FSReportDetailslTask extends NetworkTask {

    private FSReportDetailResult result;
    /**
     * Null unless the server returned a failed result; a false outcome with a null error means no
     * reply or an exception.
     */
    private InnerError error;
    private String reportId;
    private String notificationId;

    /**
     * Created without a listener; setListener must be called before execute().
     */
    public FSReportDetailslTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Both ids come from the setters; an unset notificationId is sent as null.
            result = new WebService().getFSReportDetail(reportId, notificationId);
            if (result != null && result.isSuccess())
                return true;
            // Only failed non-null results get here, because a successful one already returned
            // true.
            if (result != null)
                error = result.getError();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public FSReportDetailResult getResult() {
        return result;
    }

    public InnerError getError() {
        return error;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
