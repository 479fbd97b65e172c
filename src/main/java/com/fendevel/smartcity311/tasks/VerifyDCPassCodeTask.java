/*
 * Sends the code and machine ID set through the setters to verifyDCPassCode and keeps the answer;
 * the execute arguments are never read. Call both setters before the task runs, because any field
 * left unset goes out as null.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.VerifyDCPassCodeResult;

/**
 * Verifies a delivery challan by its code; on success the result carries the challan's details.
 */
public class VerifyDCPassCodeTask extends NetworkTask {

    private VerifyDCPassCodeResult result;
    private String machineID;
    private String code;

    public VerifyDCPassCodeTask(Context context, NetworkTaskListener listener) {
        // The listener is handed to the base class at construction, so no setListener step is
        // needed.
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Success needs a non-null answer whose isSuccess is true. An exception is printed,
            // leaves result as it was, and gives false.
            result = new WebService().verifyDCPassCode(code, machineID);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public VerifyDCPassCodeResult getResult() {
        return result;
    }

    public void setMachineID(String machineID) {
        this.machineID = machineID;
    }

    public void setDcPassCode(String code) {
        this.code = code;
    }
}
