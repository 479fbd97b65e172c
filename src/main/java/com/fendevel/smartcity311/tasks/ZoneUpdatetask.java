package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.ZoneResult;

/**
 * Fetches the zones and their wards, of the signed-in app or, before sign-up, of the city app set
 * with setAppId. The caller replaces its local copy with them.
 */
public class ZoneUpdatetask extends NetworkTask {

    private ZoneResult result;
    private String appId;

    public ZoneUpdatetask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().zoneUpdate(appId);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ZoneResult getResult() {
        return result;
    }
}
