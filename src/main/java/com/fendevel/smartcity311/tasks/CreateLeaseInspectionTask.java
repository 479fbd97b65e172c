/*
 * Submits a LeaseInspection and its offline date through WebService.addLeaseInspection and keeps
 * the SimpleResult for getResult. After a successful call it writes each officer in the
 * inspection's officers list to the local database. The inspection and the offline date come only
 * from the setters, which must be called before the run, since the string arguments are not read.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.SimpleResult;

import java.sql.SQLException;

public class CreateLeaseInspectionTask  extends NetworkTask {
    private SimpleResult result;
    private LeaseInspection leaseInspection;
    private String offlineDate;

    public CreateLeaseInspectionTask(Context context, NetworkTaskListener networkTaskListener) {
        super(context, context.getResources().getString(R.string.msg_please_wait), networkTaskListener);
    }
    @Override
    protected Boolean doInBackground(String... arg0) {
        try {
            WebService webService = new WebService();
            // The result field is what getResult returns to the caller after the run.
            result = webService.addLeaseInspection(leaseInspection, offlineDate);

            // A null response makes this line throw. The generic catch logs it and the task
            // returns false, so officers are written only after the server reports success.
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
    public LeaseInspection getLeaseInspection() {
        return leaseInspection;
    }
    public void setLeaseInspection(LeaseInspection leaseInspection) {
        this.leaseInspection = leaseInspection;
    }
    public String getOfflineDate() {
        return offlineDate;
    }
    public void setOfflineDate(String offlineDate) {
        this.offlineDate = offlineDate;
    }

    /**
     * For each officer, the avatar's thumb URL is copied into avatarThumbUrl so the flat field is
     * filled before createOrUpdate stores the row. A SQLException on one officer is logged without
     * stopping the others. A null officers list skips the whole step.
     */
    private void saveOfficer () {
        if (leaseInspection.getOfficerslist() != null) {
            DBHelper dbHelper = UMApp.getApp().getDbHelper();
            for (InnerUser iu : leaseInspection.getOfficerslist()) {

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
