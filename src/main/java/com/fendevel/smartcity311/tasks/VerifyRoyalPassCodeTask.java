/*
 * Sends the code and machine ID from the setters to verifyRoyalPassCode and keeps the answer; the
 * execute arguments are never read. Call both setters before the task runs, since any field left
 * unset goes out as null.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.VerifyRoyalPassCodeResult;

/**
 * Verifies a royalty pass by its code; on success the result carries the pass's details.
 */
public class VerifyRoyalPassCodeTask extends NetworkTask {

    private VerifyRoyalPassCodeResult result;
    private String machineID;
    private String code;

    public VerifyRoyalPassCodeTask(Context context, NetworkTaskListener listener) {
        // The listener comes in through the constructor and goes straight to the base class.
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Success needs a non-null answer whose isSuccess is true. An exception is printed,
            // leaves result as it was, and gives false.
            result = new WebService().verifyRoyalPassCode(code, machineID);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public VerifyRoyalPassCodeResult getResult() {
        return result;
    }

    public void setMachineID(String machineID) {
        this.machineID = machineID;
    }

    public void setRoyalPassCode(String code) {
        this.code = code;
    }
}
