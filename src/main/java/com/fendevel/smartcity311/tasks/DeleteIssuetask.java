/*
 * Deletes either a report or an issue by the id in the first string argument, choosing
 * deleteReport or deleteissue from the isReport flag, and keeps the IssueDetailsResult for
 * getResult. No listener comes through the constructor, so any listener must be attached with
 * setListener.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;

public class DeleteIssuetask extends NetworkTask {
    private IssueDetailsResult result;
    /**
     * False by default, which selects deleteissue. Call setReport(true) before the run to delete a
     * report instead.
     */
    private boolean isReport = false;

    public DeleteIssuetask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener l) {
        this.networkTaskListener = l;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {

            WebService service = new WebService();

            if (isReport) {
                // Both branches take the id from strings[0]. An empty array throws inside the try,
                // is logged, and yields false.
                result = service.deleteReport(strings[0]);
            }
            else {
                result = service.deleteissue(strings[0]);
            }

            return result != null && result.isSuccess();
        }
        catch (NetworkException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public IssueDetailsResult getResult() {
        return result;
    }

    public void setResult(IssueDetailsResult result) {
        this.result = result;
    }

    public boolean isReport() {
        return isReport;
    }

    public void setReport(boolean isReport) {
        this.isReport = isReport;
    }

}
