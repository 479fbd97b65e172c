/*
 * Creates a lookup entry on the server from a description, an address and a query passed as string
 * arguments, tagged with the lookupType set beforehand (0 by default). The constructor passes no
 * listener, so callers attach one with setListener. The LookupResult stays readable through
 * getResult.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LookupResult;

public class CreateLookupTask extends NetworkTask {

    private int lookupType = 0;
    private LookupResult result;

    public CreateLookupTask(Context context)
    {
        super(context, context.getResources().getString(R.string.msg_please_wait), null);
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // At least three arguments are required. These reads sit outside the try, so a shorter
        // array throws instead of producing false.
        String description = strings[0];
        String address = strings[1];
        String query = strings[2];

        try {

            WebService webService = new WebService();
            setResult(webService.createLookup(description, address, query, lookupType));

            // A null result throws here and lands in the catch, which makes the task return false.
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

    public int getLookupType() {
        return lookupType;
    }

    public void setLookupType(int lookupType) {
        this.lookupType = lookupType;
    }
}
