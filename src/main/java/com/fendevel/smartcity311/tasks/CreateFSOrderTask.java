/*
 * Submits one FS order through WebService.createFSOrder and, after a successful reply, writes each
 * officer in the order's officer list to the local database. doInBackground returns the reply's
 * success flag, or false when an exception is caught, and the reply stays available through
 * getResult. setFsOrder must be called before the task runs.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.SimpleResult;

import java.sql.SQLException;

public class CreateFSOrderTask extends NetworkTask {

    private FSOrder fsOrder;
    private SimpleResult result;

    public CreateFSOrderTask(Context context, NetworkTaskListener listener) {
        // The progress message comes from the app's please-wait string resource.
        super(context, context.getResources().getString(R.string.msg_please_wait), listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            WebService webService = new WebService();
            this.result = webService.createFSOrder(fsOrder);
            // Officers are saved only after a successful reply; a null reply throws on this call
            // and ends in the generic catch, which returns false.
            if(this.result.isSuccess()) {
                saveOfficer();
            }

            if (this.result != null) {
                return this.result.isSuccess();
            }
        } catch (NetworkException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    // Stores the order's officers locally, copying the avatar thumb URL onto each one.
    private void saveOfficer() {

        if (fsOrder.getOfficerslist() != null) {

            DBHelper mDBHelper = UMApp.getApp().getDbHelper();
            for (InnerUser inner : fsOrder.getOfficerslist()) {

                // Both the avatar object and its thumb must be non-null; otherwise the officer is
                // saved with whatever thumb URL it already had.
                if(inner.getAvatar_url()!=null&&inner.getAvatar_url().getThumb()!=null){
                    inner.setAvatarThumbUrl(inner.getAvatar_url().getThumb());
                }
                try {
                    // A SQLException for one officer is printed and the loop moves on, so some
                    // officers can be stored while others are not.
                    mDBHelper.createOrUpdate(inner);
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

    public FSOrder getFsOrder() {
        return fsOrder;
    }

    public void setFsOrder(FSOrder fsOrder) {
        this.fsOrder = fsOrder;
    }
}
