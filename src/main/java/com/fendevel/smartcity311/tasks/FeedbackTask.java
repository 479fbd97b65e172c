/*
 * Sends the user's feedback through WebService.feedback and keeps the SimpleResult. Success means
 * a non-null result with isSuccess true.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;

/**
 * Sends the user's feedback. execute(comment, email, phone).
 */
public class FeedbackTask extends NetworkTask {

    private SimpleResult result;

    public FeedbackTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Needs all three arguments, in the order comment, email, phone; with fewer, the index
            // error is caught and the run returns false.
            result = new WebService().feedback(params[0], params[1], params[2]);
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
