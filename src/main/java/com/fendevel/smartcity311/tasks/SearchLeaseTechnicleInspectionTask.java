/*
 * Runs one lease technical report search on a worker thread with the filters set before execute,
 * and keeps the answer for getResult. The listener comes in through the constructor, and the empty
 * progress message means no dialog is shown.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.leaseTeachnicleSearchResult;

import java.util.List;

/**
 * Searches lease technical inspection reports by type, lease type, search term, zones and the
 * applications they belong to.
 */
public class SearchLeaseTechnicleInspectionTask extends NetworkTask {

    private leaseTeachnicleSearchResult result;
    private String type;
    private String leaseType;
    private String searchterm;
    private List<String> zones;
    /**
     * Both lists are held by reference and passed on as they are; if left unset they reach the
     * search as null.
     */
    private List<String> selectedApplicationIds;

    public SearchLeaseTechnicleInspectionTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            result = new WebService().searchLeaseTechnicalReport(type, leaseType, searchterm, zones,
                    selectedApplicationIds);
            // Boolean.TRUE.equals counts a null success flag as failure instead of failing while
            // unboxing. A caught exception also falls through to false.
            return result != null && Boolean.TRUE.equals(result.getSuccess());
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public leaseTeachnicleSearchResult getResult() {
        return result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLeaseType(String leaseType) {
        this.leaseType = leaseType;
    }

    public void setSearchterm(String searchterm) {
        this.searchterm = searchterm;
    }

    public void setZones(List<String> zones) {
        this.zones = zones;
    }

    public void setSelectedApplicationIds(List<String> selectedApplicationIds) {
        this.selectedApplicationIds = selectedApplicationIds;
    }
}
