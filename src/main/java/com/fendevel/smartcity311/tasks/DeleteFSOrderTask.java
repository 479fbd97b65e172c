/*
 * Deletes the FS order whose id is the first string argument through WebService.deleteFSOrder, and
 * stores the SimpleResult for getResult. One constructor takes an empty message and no listener,
 * for use with setListener. The other takes the please-wait message and a listener up front.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;

public class DeleteFSOrderTask extends NetworkTask {
    private SimpleResult result;

    public DeleteFSOrderTask(Context context) {
        super(context, "", null);
    }

    public DeleteFSOrderTask(Context context, NetworkTaskListener netWorkListener ) {
        super(context, context.getResources().getString(R.string.msg_please_wait), netWorkListener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            WebService service = new WebService();
            // A missing argument or a null result is handled without reaching the caller: the
            // first throws inside the try and is logged, the second fails the null check, and
            // either way the task returns false.
            result = service.deleteFSOrder(params[0]);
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

    public void setListener(NetworkTaskListener l) {
        this.networkTaskListener = l;
    }
}
