/*
 * Fetches the detail of one stockiest report on a background thread, using the report and
 * notification ids set before the task starts. The returned result and any server error object are
 * kept for later reading through getResult and getError.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.StockiestDetailResult;

public class StockiestDetailTask extends NetworkTask {

    private String reportId;
    private String notificationId;
    private StockiestDetailResult result;
    private InnerError error;

    /**
     * Creates the task with no progress message and no listener; setListener can attach one later.
     */
    public StockiestDetailTask(Context context)
    {
        super(context, "", null);
    }

    public StockiestDetailTask(Context context, NetworkTaskListener listener)
    {
        super(context, context.getResources().getString(R.string.msg_please_wait), listener);
    }


    public void setListener(NetworkTaskListener listener)
    {
        networkTaskListener = listener;
    }

    /**
     * params is ignored. It returns true only for a non-null result that reports success.
     */
    @Override
    protected Boolean doInBackground(String... params)
    {
        try
        {

            result = new WebService().StokiestReportDetail(reportId,notificationId);
            // The success branch has no side effects; the return below produces true for this
            // case.
            if (result != null && result.getSuccess())
            {
            } else if(result != null && result.getError() != null) {
                this.error = result.getError();
                return false;
            }
            return result != null && result.getSuccess();
        }
        catch (NetworkException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public StockiestDetailResult getResult() {
        return result;
    }

    public void setResult(StockiestDetailResult result) {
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
