/*
 * Sends the user's rating for one issue. It then copies the server's updated rating, rating count
 * and the user's own rating back into the same Issue object and saves it through the app's
 * DBHelper. The issue and rating are fixed at construction. A listener is attached afterwards with
 * setListener and is told the outcome and the canceled flag when the task finishes. getInnerIssue
 * exposes the server's issue data after a run.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerIssue;
import com.fendevel.smartcity311.network.result.RateResult;

import java.sql.SQLException;

public class RateIssueTask extends NetworkTask {

    private RateResult result;
    private Issue issue = null;
    private Float rating;
    private InnerIssue innerIssue;

    public RateIssueTask(Context context, Issue issue, Float rating) {
        super(context, "", null);
        this.issue = issue;
        this.rating = rating;
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    /**
     * Left empty, so the inherited pre-execute step does not run before the request.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {
            this.setResult(new WebService().rateIssue(issue.getIssueId(), rating));
            if (getResult() == null)
                return false;

            InnerIssue innerIssue = getResult().getIssue();
            // A response without an issue body counts as failure, and the local Issue is left
            // untouched.
            if (innerIssue == null)
                return false;

            this.innerIssue = innerIssue;

            // The Issue passed in is changed in place, so any caller holding it sees the new
            // values.
            issue.setRating(innerIssue.getRating());
            issue.setRatingCount(innerIssue.getRateCount());
            issue.setMyRating(innerIssue.getMy_rating());
            DBHelper dbHelper = UMApp.getApp().getDbHelper();
            try {
                dbHelper.fillObject(Issue.class, issue);
            } catch (SQLException e) {
                // A database failure is only printed; the method still goes on to return the
                // server's success flag.
                e.printStackTrace();
            }

            // The local Issue is already updated before this flag is read. A response that has an
            // issue body but a false success flag still changes it.
            return getResult().isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With no listener attached, the outcome is dropped.
        if (networkTaskListener != null)
            networkTaskListener.OnTaskCompleted(result, canceled);
    }


    public InnerIssue getInnerIssue() {
        return innerIssue;
    }

    public RateResult getResult() {
        return result;
    }

    public void setResult(RateResult result) {
        this.result = result;
    }
}
