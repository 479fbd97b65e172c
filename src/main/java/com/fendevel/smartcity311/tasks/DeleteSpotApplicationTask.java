/*
 * Deletes one spot application by the id from setSpotApplicationId (execute()'s arguments are
 * ignored) and keeps the SimpleResult. When the server answers but reports failure, its InnerError
 * is copied into error for getError. Success means a non-null result with isSuccess true.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.SimpleResult;

/**
 * Deletes one spot (lease) application, set with setSpotApplicationId.
 */
public class DeleteSpotApplicationTask extends NetworkTask {

    private SimpleResult result;
    /**
     * Stays null on success, on a null result and after an exception; it is filled only when the
     * server returned a failed result.
     */
    private InnerError error;
    private String spotApplicationId;

    public DeleteSpotApplicationTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    public void setSpotApplicationId(String spotApplicationId) {
        this.spotApplicationId = spotApplicationId;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().deleteSpotApplication(spotApplicationId);
            if (result != null && result.isSuccess())
                return true;
            // Only a non-null failed result gets here, since success returned just above, so error
            // reflects the server's reply and never an exception.
            if (result != null)
                error = result.getError();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SimpleResult getResult() {
        return result;
    }

    public InnerError getError() {
        return error;
    }
}
