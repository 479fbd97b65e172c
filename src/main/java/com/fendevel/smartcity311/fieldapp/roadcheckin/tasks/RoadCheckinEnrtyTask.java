/*
 * Uploads one road check-in in the background. setRoadInspection and setDate must be called before
 * execute, and doInBackground passes both to WebService.roadCheckinEntry without reading its own
 * arguments.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin.tasks;

import android.content.Context;

import com.fendevel.smartcity311.model.RoadInspection;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.RoadCheckinEntryResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

/**
 * Submits one road check-in (a RoadInspection draft with its challan, royalty pass and photos),
 * with the date it was made (UTC).
 */
public class RoadCheckinEnrtyTask extends NetworkTask {

    private RoadCheckinEntryResult result;
    private RoadInspection roadInspection;
    private String date;

    public RoadCheckinEnrtyTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().roadCheckinEntry(roadInspection, date);
            // Success needs a non-null answer whose isSuccess is true. Any thrown exception is
            // printed and becomes false, which leaves result null for a fresh task, and getResult
            // then returns that null.
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public RoadCheckinEntryResult getResult() {
        return result;
    }

    public void setRoadInspection(RoadInspection roadInspection) {
        this.roadInspection = roadInspection;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
