/*
 * Calls officeUpdate in the background and keeps the OfficeResult. The task returns true only when
 * a result came back and it reports success.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.OfficeResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class OfficeUpdatetask extends NetworkTask {
    private OfficeResult result;

    public OfficeUpdatetask(Context context) {
        // Passes an empty progress message and no listener; setListener attaches one later.
        super(context, "", null);
    }
    public void setListener(NetworkTaskListener listener) {
        this.networkTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            result = new WebService().officeUpdate();
            // The null check lets a missing result fail cleanly without throwing.
            return result!=null&&result.isSuccess();
        } catch (NetworkException e) {
            // Both exception types are logged and fall through to false, and result keeps whatever
            // value it held before.
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public OfficeResult getResult() {
        return result;
    }


    public void setResult(OfficeResult result) {
        this.result = result;
    }
}
