/*
 * Loads attendance timings from the web service in the background. It keeps the
 * AttendanceTimeResult for the caller and reports that result's success flag as the task's
 * outcome.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.AttendanceTimeResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class GetAttendanceTimingTask extends NetworkTask {

    private AttendanceTimeResult result;
    public GetAttendanceTimingTask(Context context, NetworkTaskListener listener) {
        // The listener is supplied at construction together with the issue-loading message.
        // setListener can still replace it later.
        super(context, context.getResources().getString(R.string.msg_load_issue), listener);

    }

    public void setListener(NetworkTaskListener listener) {
        this.networkTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            setResult(new WebService().getAttendanceTimings());
            // The null check makes a missing result count as failure instead of throwing.
            return getResult()!=null&&getResult().isSuccess();

        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception ex) {
        }

        return false;


    }

    public AttendanceTimeResult getResult() {
        return result;
    }

    public void setResult(AttendanceTimeResult result) {
        this.result = result;
    }
}
