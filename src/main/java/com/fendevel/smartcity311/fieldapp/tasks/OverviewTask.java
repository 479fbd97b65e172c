/*
 * Fetches the overview summary in the background, sending two flags that default to false. Set the
 * flags through setMyOverview and setUniqueUser before the background step runs. The
 * OverviewResult is stored, and its success flag becomes the task's outcome, with a null result
 * counted as failure.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.OverviewResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class OverviewTask extends NetworkTask {

    private OverviewResult result;
    private boolean isMyOverview = false;
    private boolean isUniqueUser = false;
    public OverviewTask(Context context) {
        // Passes the please-wait message and no listener, so setListener has to supply one.
        super(context, context.getResources().getString(R.string.msg_please_wait), null);
    }

    public void setListener(NetworkTaskListener listener) {
        this.networkTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {

            // Reads the fields directly rather than through the getters; both give the same
            // values.
            setResult(new WebService().getOverview(isMyOverview,isUniqueUser));
            return getResult()!=null&&getResult().isSuccess();

        } catch (NetworkException e) {
            // A NetworkException is logged, while other exceptions are dropped without logging.
            // Either way the task returns false, and result may still hold a value from an earlier
            // run.
            e.printStackTrace();
        } catch (Exception ex) {
        }

        return false;

    }

    public OverviewResult getResult() {
        return result;
    }

    public void setResult(OverviewResult result) {
        this.result = result;
    }

    public boolean isMyOverview() {
        return isMyOverview;
    }

    public void setMyOverview(boolean myOverview) {
        isMyOverview = myOverview;
    }

    public boolean isUniqueUser() {
        return isUniqueUser;
    }

    public void setUniqueUser(boolean uniqueUser) {
        isUniqueUser = uniqueUser;
    }
}
