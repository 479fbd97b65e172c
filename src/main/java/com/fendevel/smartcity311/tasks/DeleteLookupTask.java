/*
 * Deletes the lookup whose id is the first string argument through WebService.deleteLookup, and
 * keeps the LookupResult for getResult. No listener is passed to the constructor, so one is
 * attached with setListener.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LookupResult;

public class DeleteLookupTask extends NetworkTask {

    private LookupResult result;

    public DeleteLookupTask(Context context)
    {
        super(context, context.getResources().getString(R.string.msg_please_wait), null);
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // Read outside the try, so running with no arguments throws instead of returning false.
        String lookupId = strings[0];

        try {

            WebService webService = new WebService();
            setResult(webService.deleteLookup(lookupId));

            // A null result makes this call throw inside the try, so the catch logs it and the
            // task returns false.
            return getResult().isSuccess();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setListener(NetworkTaskListener l) {
        this.networkTaskListener = l;
    }

    public LookupResult getResult() {
        return result;
    }

    public void setResult(LookupResult result) {
        this.result = result;
    }
}
