/*
 * Fetches the detail of one spot report through the web service's roadCheckinDetail call. It uses
 * SpotReportId and notificationId, which are set with their setters before execution. Whenever the
 * call returns, the response is kept for getResult. When a failed response carries an error body,
 * that error is kept for getError. The task yields true only for a non-null response with its
 * success flag set, and any exception is printed and turned into false.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.RoadCheckinDetailResult;

public class RoadCheckinDetailTask extends NetworkTask{

    private RoadCheckinDetailResult result;
    private InnerError error;
    private String SpotReportId;
    private String notificationId;

    /**
     * Runs with an empty progress message and no listener, so setListener must be called to
     * receive completion.
     */
    public RoadCheckinDetailTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener)
    {
        this.networkTaskListener = networkTaskListener;
    }


    @Override
    protected Boolean doInBackground(String... params) {
        try {
            WebService webService = new WebService();
            result = webService.roadCheckinDetail(SpotReportId,notificationId);
            // A null response and a failed one both reach the final return false; error is
            // replaced only when the server sent one.
            if (result == null || !(result.isSuccess())) {
                if(result != null) {
                    if (result.getError() != null) {
                        this.error = result.getError();
                    }
                }
            } else {
                return result!= null &&result.isSuccess();
            }
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public RoadCheckinDetailResult getResult() {
        return result;
    }

    public void setResult(RoadCheckinDetailResult result) {
        this.result = result;
    }

    public String getSpotReportId() {
        return SpotReportId;
    }

    public void setSpotReportId(String spotReportId) {
        SpotReportId = spotReportId;
    }

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

}
