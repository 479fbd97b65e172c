/*
 * Fetches the counters of the user's own issue lists through WebService.getMyStuffs and keeps the
 * MyStuffsResult. Success means a non-null result with isSuccess true; execute()'s arguments are
 * not used.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.MyStuffsResult;

/**
 * Fetches the counters of the user's own issue lists.
 */
public class GetMyStuffsTask extends NetworkTask {

    private MyStuffsResult result;

    public GetMyStuffsTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Takes no arguments; exceptions are printed and give false.
            result = new WebService().getMyStuffs();
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public MyStuffsResult getResult() {
        return result;
    }
}
