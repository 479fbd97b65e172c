/*
 * Submits an attendance mark to the web service in the background. It combines the location,
 * address and notes given at construction with the type, selfie path and purpose set through
 * setters. markAttendance reads all these fields when the background step runs, so the setters
 * must be called before then. The SimpleResult is stored, and its success flag becomes the task's
 * outcome.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.model.AttendancePurpose;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class MarkAttendanceTask extends NetworkTask {

    private SimpleResult result;
    private LatLng location;
    /**
     * Fixed at construction; no setters exist for location, adress or notes.
     */
    private String adress, notes;
    private String selfiePath;
    private String type;
    private AttendancePurpose attendancePurpose;

    /**
     * The listener is supplied here rather than through a setListener method.
     */
    public MarkAttendanceTask(Context context, NetworkTaskListener listener, LatLng location, String adress, String notes) {
        super(context, context.getResources().getString(R.string.msg_please_wait), listener);
        this.location = location;
        this.adress = adress;
        this.notes = notes;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {

            // Any of type, selfiePath or attendancePurpose left unset is passed as null.
            setResult(new WebService().markAttendance(location, adress, notes, type,selfiePath,attendancePurpose));
            // A null result counts as failure rather than throwing.
            return getResult()!=null&&getResult().isSuccess();
        } catch (NetworkException e) {
            // A NetworkException is logged. Other exceptions are dropped without logging. Both
            // paths return false.
            e.printStackTrace();
        } catch (Exception ex) {
        }

        return false;


    }

    public SimpleResult getResult() {
        return result;
    }

    public void setResult(SimpleResult result) {
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSelfiePath() {
        return selfiePath;
    }

    public void setSelfiePath(String selfiePath) {
        this.selfiePath = selfiePath;
    }

    public AttendancePurpose getAttendancePurpose() {
        return attendancePurpose;
    }

    public void setAttendancePurpose(AttendancePurpose attendancePurpose) {
        this.attendancePurpose = attendancePurpose;
    }
}
