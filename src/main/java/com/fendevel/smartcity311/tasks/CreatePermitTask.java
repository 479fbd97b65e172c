/*
 * Submits a QuarryPermit and its offline date through WebService.addPermitInspection and keeps the
 * SimpleResult for getResult. After a successful call it writes each officer attached to the
 * permit to the local database. The permit and the offline date must be supplied through setPermit
 * and setOfflineDate before the run, because the string arguments are not used.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.model.QuarryPermit;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.SimpleResult;

import java.sql.SQLException;

public class CreatePermitTask extends NetworkTask {
    private SimpleResult result;
    private QuarryPermit permit;
    private String offlineDate;

    public CreatePermitTask (Context context, NetworkTaskListener networkTaskListener)
    {
        super(context, context.getResources().getString(R.string.msg_please_wait), networkTaskListener);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {

            WebService webService = new WebService();
            // The stored result is the value getResult hands back after the run.
            result = webService.addPermitInspection(permit, offlineDate);

            // A null response throws at this check and the generic catch turns it into false, so
            // saveOfficer runs only after a confirmed success.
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

    /**
     * Fills each officer's avatarThumbUrl from the nested avatar thumb, when both exist, before
     * createOrUpdate stores the officer. A SQLException for one officer is logged and the rest are
     * still processed. A null officers list skips the step entirely.
     */
    private void saveOfficer () {
        if (permit.getOfficerslist() != null) {
            DBHelper dbHelper = UMApp.getApp().getDbHelper();
            for (InnerUser iu : permit.getOfficerslist()) {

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

    public SimpleResult getResult() {
        return result;
    }

    public void setResult(SimpleResult result) {
        this.result = result;
    }

    public QuarryPermit getPermit() {
        return permit;
    }

    public void setPermit(QuarryPermit permit) {
        this.permit = permit;
    }

    public String getOfflineDate() {
        return offlineDate;
    }

    public void setOfflineDate(String offlineDate) {
        this.offlineDate = offlineDate;
    }
}
