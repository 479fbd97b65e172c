/*
 * Fetches officer totals in the background. Depending on the type set beforehand, it asks either
 * for inactive officers, filtered by day count and report type, or for all officers. The
 * TotalOfficerResult is kept, and its success flag becomes the outcome.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.TotalOfficerResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class GetTotalOfficerTask extends NetworkTask {

    private TotalOfficerResult result;
    /**
     * noDays and reportType are read only when type is inactive_users; otherwise they are ignored.
     */
    private String type,noDays,reportType;
    public GetTotalOfficerTask(Context context) {
        // No listener is passed here, so setListener has to attach one.
        super(context, context.getResources().getString(R.string.msg_please_wait), null);
    }



    public void setListener(NetworkTaskListener listener) {
        this.networkTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // The match ignores case. A null type or any other value takes the getTotalOfficer
            // branch.
            if (type!=null&&type.equalsIgnoreCase("inactive_users")) {
                result = new WebService().getTotalInActiveOfficer(noDays,reportType);
            } else {
                result = new WebService().getTotalOfficer();
            }
            // A null result throws here. Both catches log the exception and return false.
            return result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public TotalOfficerResult getResult() {
        return result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNoDays(String noDays) {
        this.noDays = noDays;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }
}
