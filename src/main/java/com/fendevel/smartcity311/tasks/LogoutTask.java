/*
 * Asks the server to end the current session on a worker thread, and reports success when a
 * non-null answer flags success. Only the server call happens here; nothing in Prefs is touched,
 * and the empty progress message means no dialog is shown.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;

/**
 * Ends the session on the server. Callers clear the login state themselves.
 */
public class LogoutTask extends NetworkTask {

    private SimpleResult result;

    public LogoutTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().logout();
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
