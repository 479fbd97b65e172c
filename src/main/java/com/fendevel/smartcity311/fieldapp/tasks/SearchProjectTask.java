/*
 * Runs one page of a project search in the background, passing the name and value parameter lists
 * and the page number to searchProject. A successful page updates the shared Prefs with the total
 * page count and the page number just received. A failed result with an error has that error
 * stored. The ProjectListResult stays available through getResult.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;
import android.location.Location;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.ProjectListResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.List;

public class SearchProjectTask extends NetworkTask {

    private ProjectListResult result;
    /**
     * Forwarded as-is to searchProject; an unset list goes as null.
     */
    private List<String> nameParams;
    private List<String> valueParams;
    private Location location;
    /**
     * Defaults to 1, the first page. Call setPage before the background step to request a later
     * one.
     */
    private int page = 1;
    private InnerError error;


    public SearchProjectTask(Context context) {
        super(context, context.getResources().getString(R.string.msg_please_wait), null);
    }

    public void setListener(NetworkTaskListener listener) {
        this.networkTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {

            result = new WebService().searchProject(nameParams, valueParams, page);
            // Paging state in Prefs changes only when the result exists and reports success.
            if (result != null && result.isSuccess()) {
                Prefs pref = UMApp.getApp().getPrefs();
                // For example, receiving page 3 of a four-page result stores 4 as the page count
                // and 3 as the last received page.
                pref.setPagesCount(result.getTotalPages());
                pref.setLastReceivedPage(page);
                return result.isSuccess();
            } else if (result != null && result.getError() != null) {
                error = result.getError();
                return false;
            }
            return false;

        } catch (NetworkException e) {
            // Both exception types are logged and end in false. This also covers an exception
            // raised while updating Prefs, after result was assigned.
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;

    }

    public ProjectListResult getResult() {
        return result;
    }

    public List<String> getNameParams() {
        return nameParams;
    }

    public void setNameParams(List<String> nameParams) {
        this.nameParams = nameParams;
    }

    public List<String> getValueParams() {
        return valueParams;
    }

    public void setValueParams(List<String> valueParams) {
        this.valueParams = valueParams;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
