/*
 * Sends the FSReport to WebService.createFSReport together with its offline date, and keeps the
 * returned SimpleResult for getResult. After a successful call it writes each officer in the
 * report's officers list to the local database. Callers must supply the report and the offline
 * date through the setters before the run, because doInBackground reads only those fields and
 * ignores its string arguments.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.model.FSReport;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.SimpleResult;

import java.sql.SQLException;

public class CreateFSReportTask extends NetworkTask{
    private SimpleResult result;
    private FSReport fsReport;
    private String offlineDate;


    public CreateFSReportTask (Context context, NetworkTaskListener networkTaskListener)
    {
        super(context, context.getResources().getString(R.string.msg_please_wait), networkTaskListener);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {

            WebService webService = new WebService();
            // The server's answer is kept in a field so the caller can read it through getResult
            // once the task has finished.
            result = webService.createFSReport(fsReport, offlineDate);

            // If the call returned null, this check throws. The generic catch below logs it and
            // the method returns false, so officers are saved only after a confirmed success.
            if (result.isSuccess()) {
                saveOfficer();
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

    public SimpleResult getResult() {
        return result;
    }

    public void setResult(SimpleResult result) {
        this.result = result;
    }

    public void setFsReport(FSReport fsReport) {
        this.fsReport = fsReport;
    }

    public void setOfflineDate(String offlineDate) {
        this.offlineDate = offlineDate;
    }

    /**
     * Copies each officer's nested avatar thumb into the flat avatarThumbUrl field before
     * createOrUpdate, so the stored row carries the thumbnail. A SQLException for one officer is
     * logged and the loop moves on to the next. A null officers list means nothing is written.
     */
    private void saveOfficer () {
        if (fsReport.getOfficerslist() != null) {
            DBHelper dbHelper = UMApp.getApp().getDbHelper();
            for (InnerUser iu : fsReport.getOfficerslist()) {

                if (iu.getAvatar_url() != null && iu.getAvatar_url().getThumb() != null) {
                    iu.setAvatarThumbUrl(iu.getAvatar_url().getThumb());
                }

                try {
                    dbHelper.createOrUpdate(iu);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
