/*
 * Opens one notification by the id given to execute(), through WebService.getNewsFeedDetails, and
 * keeps the SimpleResult. Success means a non-null result with isSuccess true.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;

/**
 * Opens one notification, which marks it read. execute(feedId).
 */
public class GetNewsFeedDetailsTask extends NetworkTask {

    private SimpleResult result;

    public GetNewsFeedDetailsTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Without an argument, params[0] throws, and the catch turns that into a false result.
            result = new WebService().getNewsFeedDetails(params[0]);
            return result != null && result.isSuccess();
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
}
