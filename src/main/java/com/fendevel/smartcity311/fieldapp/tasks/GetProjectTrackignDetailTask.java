/*
 * Fetches project tracking details in the background and keeps the ProjectTrackingDetailResult.
 * The type and id come from the first two execution arguments, not from fields set beforehand.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.ProjectTrackingDetailResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class GetProjectTrackignDetailTask extends NetworkTask {

    private ProjectTrackingDetailResult result;

    public GetProjectTrackignDetailTask(Context context, NetworkTaskListener listener) {
        super(context, context.getResources().getString(R.string.msg_load_issue), listener);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Callers must pass at least two strings. With fewer, the array access throws before the
        // try block, so the catches here do not handle it.
        String type = strings[0];
        String pre_id = strings[1];
        try {
            result = new WebService().getProjectTrackignDetail(type, pre_id);
            return result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception ex) {
        }

        return false;
    }

    public ProjectTrackingDetailResult getResult() {
        return result;
    }
}
