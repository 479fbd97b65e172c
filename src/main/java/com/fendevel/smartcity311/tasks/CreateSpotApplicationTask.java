/*
 * Submits the Spotapplication supplied by setSpotApplication to WebService.createSpotInspection
 * and keeps the SpotApplicationResult for getResult. Nothing is written locally, and the string
 * arguments are not read, so the application must be set before the run.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SpotApplicationResult;
import com.fendevel.smartcity311.network.result.Spotapplication;

public class CreateSpotApplicationTask  extends NetworkTask {
    private SpotApplicationResult result;
    private Spotapplication spotApplication;
    public CreateSpotApplicationTask(Context context, NetworkTaskListener networkTaskListener) {
        super(context, context.getResources().getString(R.string.msg_please_wait), networkTaskListener);
    }
    @Override
    protected Boolean doInBackground(String... arg0) {
        try {
            WebService webService = new WebService();
            result = webService.createSpotInspection(spotApplication);
            // This result type exposes getSuccess rather than isSuccess. The null check runs
            // first, so a null response yields false without an exception.
            return result != null && result.getSuccess();
        }
        catch (NetworkException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    public SpotApplicationResult getResult() {
        return result;
    }
    public void setResult(SpotApplicationResult result) {
        this.result = result;
    }
    public Spotapplication getSpotApplication() {
        return spotApplication;
    }
    public void setSpotApplication(Spotapplication spotApplication) {
        this.spotApplication = spotApplication;
    }
}
