/*
 * Requests the app list through getApps in the background and stores it as a CityResult, whose
 * success flag becomes the task's outcome.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.CityResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class GetCityTask extends NetworkTask {

    private CityResult result;
    public GetCityTask(Context context) {
        // No listener is given here, so attach one with setListener before the task runs.
        super(context, context.getResources().getString(R.string.msg_please_wait), null);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            setResult(new WebService().getApps());
            // If getApps returns null, isSuccess throws and the catch returns false, which leaves
            // the stored result null.
            return getResult().isSuccess();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }


    public void setListener(NetworkTaskListener listener) {
        this.networkTaskListener = listener;
    }

    public CityResult getResult() {
        return result;
    }

    public void setResult(CityResult result) {
        this.result = result;
    }
}
