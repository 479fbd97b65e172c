/*
 * Submits a Stokiest inspection and its offline date through WebService.addStockiestInspection and
 * keeps the SimpleResult for getResult. After a successful call it writes each officer in the
 * inspection's officers list to the local database. Both inputs come from the setters, which must
 * be called before the run, since doInBackground ignores its string arguments.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.model.Stokiest;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.SimpleResult;

import java.sql.SQLException;

public class CreateStokiestInspectionTask  extends NetworkTask {
    private SimpleResult result;
    private Stokiest stokiestInspection;
    private String offlineDate;

    public CreateStokiestInspectionTask(Context context, NetworkTaskListener networkTaskListener) {
        super(context, context.getResources().getString(R.string.msg_please_wait), networkTaskListener);
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        try {
            WebService webService = new WebService();
            // The response is stored in result so the caller can inspect it through getResult
            // afterwards.
            result = webService.addStockiestInspection(stokiestInspection, offlineDate);
            // Both this check and the return test for null first, so a null response returns false
            // directly instead of going through the catch.
            if(result != null && result.isSuccess()) {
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
     * Copies the nested avatar thumb into avatarThumbUrl when both are present, so the saved
     * officer row holds the thumbnail URL. createOrUpdate then inserts or updates the row. A
     * SQLException is logged per officer and does not stop the loop. A null officers list means
     * nothing is saved.
     */
    private void saveOfficer () {
        if (stokiestInspection.getOfficerslist() != null) {
            DBHelper dbHelper = UMApp.getApp().getDbHelper();
            for (InnerUser iu : stokiestInspection.getOfficerslist()) {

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
    public Stokiest getStokiestInspection() {
        return stokiestInspection;
    }
    public void setStokiestInspection(Stokiest stokiestInspection) {
        this.stokiestInspection = stokiestInspection;
    }
    public String getOfflineDate() {
        return offlineDate;
    }
    public void setOfflineDate(String offlineDate) {
        this.offlineDate = offlineDate;
    }
}
