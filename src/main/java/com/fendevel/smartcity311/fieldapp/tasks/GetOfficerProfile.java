/*
 * Loads one officer's profile in the background for the user id set beforehand, keeping the
 * OfficerProfileResult for getResult and reporting its success flag.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.OfficerProfileResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class GetOfficerProfile extends NetworkTask {

    private OfficerProfileResult result;
    /**
     * Set this through setUserId before the background step runs; otherwise getOfficerProfile
     * receives null.
     */
    private String userId;
    public GetOfficerProfile(Context context) {
        super(context, context.getResources().getString(R.string.msg_please_wait), null);
    }



    public void setListener(NetworkTaskListener listener) {
        this.networkTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // If the service call throws, result keeps its previous value, which is null on a
            // fresh task.
            result = new WebService().getOfficerProfile(userId);
            // A null result makes this line throw, and the catches below then return false.
            return result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public OfficerProfileResult getResult() {
        return result;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }
}
