/*
 * Loads a report's details in the background from a type and an id passed as the first two
 * execution arguments. It keeps the IssueDetailsResult for getResult.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class GetReportDetailsTask extends NetworkTask {

    private IssueDetailsResult result;

    public GetReportDetailsTask(Context context, NetworkTaskListener listener) {
        super(context, context.getResources().getString(R.string.msg_load_issue), listener);

    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // At least two arguments are required, because these reads sit outside the try block.
        String type = strings[0];
        String id = strings[1];
        try {
            result = new WebService().getReportDetails(type, id);
            // A null result throws here and ends as false. Only a NetworkException is logged;
            // other exceptions are dropped.
            return result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception ex) {
        }

        return false;
    }

    public IssueDetailsResult getResult() {
        return result;
    }
}
