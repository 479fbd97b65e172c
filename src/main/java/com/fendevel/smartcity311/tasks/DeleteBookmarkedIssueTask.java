/*
 * Removes a bookmarked issue on the server, using the id in the first string argument and passing
 * the isCitizenIssue flag to deleteBookmarkedIssue, and keeps the IssueDetailsResult for
 * getResult. The constructor supplies an empty message and no listener, so callers attach one
 * through setListener before the run.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;

public class DeleteBookmarkedIssueTask extends NetworkTask {
    private IssueDetailsResult result;
    private boolean isReport = false;
    /**
     * Defaults to false. Set it with setIsCitizenIssue before the run, because its value at that
     * moment is the one sent with the delete request.
     */
    private boolean isCitizenIssue = false;

    public DeleteBookmarkedIssueTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener l) {
        this.networkTaskListener = l;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {

            WebService service = new WebService();
            // strings[0] is the id. An empty argument array throws inside the try, so it is logged
            // and the task returns false.
            result = service.deleteBookmarkedIssue(strings[0], isCitizenIssue);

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

    public boolean isCitizenIssue() {
        return isCitizenIssue;
    }

    public void setIsCitizenIssue(boolean isCitizenIssue) {
        this.isCitizenIssue = isCitizenIssue;
    }
}
