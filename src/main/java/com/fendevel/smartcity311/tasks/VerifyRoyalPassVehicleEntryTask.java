/*
 * Sends the value given to setRoyalPassCode, with the machine ID, to verifyRoyalPassVehicleEntry
 * and keeps the answer; the execute arguments are never read. The answer has the same
 * VerifyRoyalPassCodeResult type as VerifyRoyalPassCodeTask, so callers read both the same way.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.VerifyRoyalPassCodeResult;

/**
 * Finds the royalty pass of a vehicle by its number (set with setRoyalPassCode).
 */
public class VerifyRoyalPassVehicleEntryTask extends NetworkTask {

    private VerifyRoyalPassCodeResult result;
    private String machineID;
    /**
     * Holds whatever setRoyalPassCode receives, and is sent as the first argument of the request.
     */
    private String code;

    public VerifyRoyalPassVehicleEntryTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Unset fields go out as null. Only a non-null answer whose isSuccess is true counts
            // as success, and an exception gives false with result unchanged.
            result = new WebService().verifyRoyalPassVehicleEntry(code, machineID);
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
