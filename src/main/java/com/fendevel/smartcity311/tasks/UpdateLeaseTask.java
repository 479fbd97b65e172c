/*
 * Runs one searchLease request with the filters given through the setters and keeps the answer.
 * The caller sets type, optionSearch, searchType, the dates, page, zones and minerals, attaches a
 * listener, runs the task, and then reads getLease, getResult and getError. A good answer stores
 * its total page count and the requested page in Prefs. The other paged search tasks write the
 * same values, so paging screens see whichever search succeeded last.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.LeaseListResult;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches approved leases or stockiests (searchType), one page at a time. On success the page count and this page go to Prefs.
 */
public class UpdateLeaseTask extends NetworkTask {

    private LeaseListResult result;
    private InnerError error;
    private String type;
    private String optionSearch;
    private String searchType;
    private String start_date;
    private String end_date;
    /**
     * Sent as 1 unless setPage is called.
     */
    private int page = 1;
    private List<String> zones;
    private List<String> minerals;

    public UpdateLeaseTask(Context context) {
        // No listener reaches the base class here; setListener supplies it later through the
        // inherited field.
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Fields never set go out as null, and page goes out as 1. result is assigned only
            // when the call returns, so an exception leaves it unchanged.
            result = new WebService().searchLease(type, optionSearch, searchType, start_date, end_date, page, zones, minerals);
            if (result == null)
                return false;
            // error is filled only by a non-success answer. A null answer or an exception returns
            // false with error still null.
            if (!result.isSuccess()) {
                error = result.getError();
                return false;
            }
            // Prefs is written only on success, so a failed request keeps the previous page count
            // and last page.
            Prefs prefs = UMApp.getApp().getPrefs();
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
    public List<InnerLease> getLease() {
        // A fresh list on each call, so changes made by the caller never reach result, and an
        // empty answer gives an empty list rather than null.
        List<InnerLease> list = new ArrayList<InnerLease>();
        if (result != null && result.getLeases() != null)
            list.addAll(result.getLeases());
        return list;
    }

    public LeaseListResult getResult() {
        return result;
    }

    public InnerError getError() {
        return error;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOptionSearch(String optionSearch) {
        this.optionSearch = optionSearch;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setZones(List<String> zones) {
        this.zones = zones;
    }

    public void setMinerals(List<String> minerals) {
        this.minerals = minerals;
    }
}
