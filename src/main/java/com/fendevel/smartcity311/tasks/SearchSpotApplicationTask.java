/*
 * Requests one page of spot applications on a worker thread, reducing the chosen minerals to their
 * names before the call. On a successful answer, the total page count and the requested page are
 * written to Prefs before the listener runs. A failing answer keeps its error for getError.
 * getSpotApplication hands out the items in a list of its own, separate from the held answer.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.SpotApplicationListResult;
import com.fendevel.smartcity311.network.result.Spotapplication;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches spot (lease) applications, one page at a time. On success the page count and this page go to Prefs.
 */
public class SearchSpotApplicationTask extends NetworkTask {

    private SpotApplicationListResult result;
    private InnerError error;
    private String type;
    private String sort;
    private String startDate;
    private String endDate;
    /**
     * Pages start at 1, and whatever number is requested is the one recorded as the last received
     * page.
     */
    private int page = 1;
    private List<Mineral> minerals;
    private List<String> zones;

    public SearchSpotApplicationTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // mineralNames runs here on the worker thread, so minerals must be set before execute.
            result = new WebService().searchSpotApplication(type, sort, startDate, endDate, page, mineralNames(), zones);
            // A null answer returns false with error still null, so getError can be null after a
            // failure.
            if (result == null)
                return false;
            if (!result.isSuccess()) {
                error = result.getError();
                return false;
            }
            Prefs prefs = UMApp.getApp().getPrefs();
            // UpdateCheckPostReportTask and UpdateIssuesTask write these same two Prefs values, so
            // whichever paged task succeeds last decides what they hold.
            prefs.setPagesCount(result.getTotalPages());
            prefs.setLastReceivedPage(page);
            return true;
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A new list: empty before an answer, else the answer's items.
     */
    public List<Spotapplication> getSpotApplication() {
        // The items are copied into a fresh list, so changes the caller makes to it do not alter
        // the answer's own list.
        List<Spotapplication> list = new ArrayList<Spotapplication>();
        if (result != null && result.getSpotapplications() != null)
            list.addAll(result.getSpotapplications());
        return list;
    }

    private List<String> mineralNames() {
        // Null minerals stay null rather than becoming an empty list, so an unset filter and an
        // empty one reach the search differently.
        if (minerals == null)
            return null;
        List<String> names = new ArrayList<String>();
        for (Mineral mineral : minerals)
            names.add(mineral.getName());
        return names;
    }

    public SpotApplicationListResult getResult() {
        return result;
    }

    public InnerError getError() {
        return error;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setMinerals(List<Mineral> minerals) {
        this.minerals = minerals;
    }

    public void setZones(List<String> zones) {
        this.zones = zones;
    }
}
