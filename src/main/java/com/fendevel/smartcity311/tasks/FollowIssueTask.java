/*
 * Toggles the user's follow of an issue through WebService.followIssue and keeps the SimpleResult.
 * The issue id comes from execute()'s first argument when one is given and not null, otherwise
 * from the Issue passed to the constructor.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;

/**
 * Follows the issue, or stops following it when the user already does. The caller flips the
 * issue's follow state on success.
 */
public class FollowIssueTask extends NetworkTask {

    private Issue issue;
    private SimpleResult result;

    /**
     * The Issue is only a fallback id source; it may be null if every execute() call passes an id.
     */
    public FollowIssueTask(Context context, Issue issue) {
        super(context, "", null);
        this.issue = issue;
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // With no argument or a null argument the id is read from the stored issue; if that
            // issue is also null the call throws, the catch prints it, and the run returns false.
            String issueId = params.length > 0 && params[0] != null ? params[0] : issue.getIssueId();
            result = new WebService().followIssue(issueId);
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
