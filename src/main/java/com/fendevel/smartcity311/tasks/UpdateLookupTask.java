/*
 * Sends one updateLookup request from the execute arguments and keeps the answer. Success means a
 * non-null answer whose isSuccess is true.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LookupResult;

/**
 * Changes the values of a road-work lookup. execute(lookupCode, value1, value2, lookupId).
 */
public class UpdateLookupTask extends NetworkTask {

    private LookupResult result;

    public UpdateLookupTask(Context context) {
        // The listener starts as null and is supplied through setListener.
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The fourth argument is optional and goes as null when it is absent. Fewer than three
            // arguments throw an index error, which the generic catch turns into false.
            result = new WebService().updateLookup(params[0], params[1], params[2], params.length > 3 ? params[3] : null);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public LookupResult getResult() {
        return result;
    }
}
