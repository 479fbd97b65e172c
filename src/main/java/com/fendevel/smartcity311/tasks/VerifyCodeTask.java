/*
 * Sends the code given as the first execute argument to verifyCode and keeps the LoginResult. It
 * reports success only for a non-null answer whose isSuccess is true.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LoginResult;

/**
 * Verifies the code sent to the user's new phone number. execute(code).
 */
public class VerifyCodeTask extends NetworkTask {

    private LoginResult result;

    public VerifyCodeTask(Context context, NetworkTaskListener listener) {
        // The listener goes straight to the base class here, unlike the search tasks that take it
        // through setListener.
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Running execute with no arguments throws an index error, which the generic catch
            // turns into false.
            result = new WebService().verifyCode(params[0]);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public LoginResult getResult() {
        return result;
    }
}
