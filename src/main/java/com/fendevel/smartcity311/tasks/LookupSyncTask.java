/*
 * Makes one background call for the road-work lookup data and keeps the answer for getResult.
 * Success means a non-null answer flagged successful. The listener is attached after construction
 * with setListener, and the empty progress message keeps NetworkTask from showing a dialog.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LookupDetailResult;

/**
 * Fetches every road-work lookup list; the caller replaces its local copy with them.
 */
public class LookupSyncTask extends NetworkTask {

    private LookupDetailResult result;

    public LookupSyncTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().lookupSync();
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public LookupDetailResult getResult() {
        return result;
    }
}
