/*
 * Sends code and the challanCheck flag to the web service's roadCheckingChallanExistsOrNot call.
 * challanCheck starts true and can be switched with setChallanCheck before execution. The
 * SimpleResult is kept for getResult, and an error body from a failed response is kept for
 * getError. The task returns true only when a response arrives with its success flag set. A null
 * response, a failure or any exception yields false.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.SimpleResult;

public class RoyaltyOrDchallanCodeExists extends NetworkTask {

    private SimpleResult result;
    private String code;
    private InnerError error;
    /**
     * Defaults to true, so the request sends true unless setChallanCheck(false) runs first.
     */
    private boolean challanCheck = true;

    public RoyaltyOrDchallanCodeExists(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            WebService webService = new WebService();
            result = webService.roadCheckingChallanExistsOrNot(code,challanCheck);
            // A failed response without an error body leaves error as it was.
            if (result == null || !(result.isSuccess())) {
                if(result != null) {
                    if (result.getError() != null) {
                        this.error = result.getError();
                    }
                }
            } else {
                return result!= null &&result.isSuccess();
            }
        } catch (NetworkException e) {
            // Exceptions are only printed. result is assigned only when the call returns, so a
            // thrown call leaves result and error holding their earlier values.
            e.printStackTrace();
        } catch (Exception e) {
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
    }

    public boolean isChallanCheck() {
        return challanCheck;
    }

    public void setChallanCheck(boolean challanCheck) {
        this.challanCheck = challanCheck;
    }
}
