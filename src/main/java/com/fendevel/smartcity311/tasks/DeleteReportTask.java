/*
 * Deletes one report through WebService.deleteTypedReport, taking the id from execute()'s first
 * argument and the report kind from setType. The SimpleResult is kept. Success means a non-null
 * result with isSuccess true; any exception gives false.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;

/**
 * Deletes one report of the kind set with setType (road inspection, lease, technical, FS order or
 * report, stockiest or quarry-permit report). execute(id).
 */
public class DeleteReportTask extends NetworkTask {

    private SimpleResult result;
    private String type;

    /**
     * Has no listener at first; attach it with setListener before execute().
     */
    public DeleteReportTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Calling execute() with no argument makes params[0] throw, and the catch turns that
            // into false; a null type is passed on unchanged.
            result = new WebService().deleteTypedReport(params[0], type);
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
