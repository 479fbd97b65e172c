/*
 * Uploads a lease technical report in the background. setLeasetechnicalreports and setDate fill
 * the fields that doInBackground hands to WebService.createLeaseTechnicalReport, and the answer is
 * kept for getResult. The execute arguments are not read.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin.tasks;

import android.content.Context;

import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LeasetechnicalreportsResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

/**
 * Submits a lease technical inspection report (with its photos), with the date it was made
 * (UTC, "yyyy-MM-dd'T'HH:mm:ss+00:00").
 */
public class CreateLeaseTechnicalReports extends NetworkTask {

    private LeasetechnicalreportsResult result;
    private Leasetechnicalreports leasetechnicalreports;
    private String date;

    public CreateLeaseTechnicalReports(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().createLeaseTechnicalReport(leasetechnicalreports, date);
            // Boolean.TRUE.equals treats a missing (null) success flag as failure, so only an
            // explicit true counts.
            return result != null && Boolean.TRUE.equals(result.getSuccess());
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both exception kinds are only printed, so a failed upload and a rejected one both reach
        // the listener as false. getResult tells them apart: it is null for a fresh task that
        // threw, or holds a result whose flag is not true.
        return false;
    }

    public LeasetechnicalreportsResult getResult() {
        return result;
    }

    public void setLeasetechnicalreports(Leasetechnicalreports leasetechnicalreports) {
        this.leasetechnicalreports = leasetechnicalreports;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
