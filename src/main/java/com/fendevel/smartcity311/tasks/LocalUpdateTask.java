/*
 * Requests selected master-data lists in one background call and keeps the answer for getResult
 * without storing anything itself. Four booleans pick the fixed lists and requestParams names
 * further ones. The listener is attached after construction with setListener, and the empty
 * progress message means no dialog is shown.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LocalResult;

import java.util.ArrayList;

/**
 * Fetches the master lists the caller asks for (categories, departments, zones, offices, and the
 * named lists of setRequestParams), of the signed-in app or of the city app set with setAppId.
 * The caller stores them.
 */
public class LocalUpdateTask extends NetworkTask {

    private LocalResult result;
    /**
     * Null unless setAppId is called, and passed to localUpdate as it stands.
     */
    private String appId;
    /**
     * All four flags start false, so a task run without these setters passes false for every one
     * of them.
     */
    private boolean requestForCategory = false;
    private boolean requestForDepartment = false;
    private boolean requestForZone = false;
    private boolean requestForOffice = false;
    /**
     * Null unless setRequestParams is called. The list is held by reference, so changes the caller
     * makes to it before the worker thread reads it reach the request.
     */
    private ArrayList<String> requestParams;

    public LocalUpdateTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().localUpdate(appId, requestForCategory, requestForDepartment, requestForZone,
                    requestForOffice, requestParams);
            // True needs a non-null answer that flags itself successful; any other answer, and any
            // caught exception, gives false.
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public LocalResult getResult() {
        return result;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRequestForCategory(boolean requestForCategory) {
        this.requestForCategory = requestForCategory;
    }

    public void setRequestForDepartment(boolean requestForDepartment) {
        this.requestForDepartment = requestForDepartment;
    }

    public void setRequestForZone(boolean requestForZone) {
        this.requestForZone = requestForZone;
    }

    public void setRequestForOffice(boolean requestForOffice) {
        this.requestForOffice = requestForOffice;
    }

    public void setRequestParams(ArrayList<String> requestParams) {
        this.requestParams = requestParams;
    }
}
