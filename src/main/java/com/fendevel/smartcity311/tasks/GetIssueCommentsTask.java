/*
 * Fetches one page of an issue's comments, or of its notes when setIssueNote(true) was called,
 * through WebService.getIssueComments. On success it stores the server's total page count and the
 * page just fetched in the shared Prefs, so later loading can tell whether more pages remain.
 * setPage and setIssueNote must be called before execute(issueId).
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.CommentsListResult;
import com.fendevel.smartcity311.utils.Prefs;

/**
 * Fetches one page of an issue's comments, or with setIssueNote(true) of its notes (answered in
 * history). execute(issueId). On success the page count and this page go to Prefs.
 */
public class GetIssueCommentsTask extends NetworkTask {

    private CommentsListResult result;
    private boolean isIssueNote = false;
    /**
     * Starts at 1, so a task with no setPage call fetches the first page.
     */
    private int page = 1;

    public GetIssueCommentsTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().getIssueComments(params[0], page, isIssueNote);
            if (result != null && result.isSuccess()) {
                // Prefs is written only after a successful reply, so a failed fetch leaves the
                // earlier page count and last page in place.
                Prefs prefs = UMApp.getApp().getPrefs();
                prefs.setPagesCount(result.getTotalPages());
                // Stores the page requested, not a value from the reply. For example, setPage(2)
                // with total_pages 5 leaves pagesCount 5 and lastReceivedPage 2, which means three
                // pages remain.
                prefs.setLastReceivedPage(page);
                return true;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public CommentsListResult getResult() {
        return result;
    }

    public void setIssueNote(boolean isIssueNote) {
        this.isIssueNote = isIssueNote;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
