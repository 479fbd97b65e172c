/*
 * Fetches one page of FS orders on a background thread, using the date range, page, search option,
 * type and assign-to-me flag set through the setters. On success it stores the total page count
 * and the fetched page in the app-wide Prefs; on a server error it keeps the error object.
 * onPreExecute is overridden with an empty body, and onPostExecute calls the listener directly
 * with the outcome and the superclass's canceled flag. getFSOrder gives the caller a new copy of
 * the fetched orders.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.FSOrderResult;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.utils.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpdateFSOrderTask extends DownloadTask {

    private InnerError error;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US);
    private FSOrderResult result;
    private String start_date;
    private String end_date;
    /**
     * Starts at 1, so a task run without setPage asks for the first page.
     */
    private int page = 1;
    private String sort;
    private String optionSearch;
    private String searchType;
    private String type;
    /**
     * Passed to searchFSOrder as given; it stays false unless setAssignToMe is called.
     */
    private boolean isAssignToMe = false;

    public UpdateFSOrderTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener listener) {
        this.networkTaskListener = listener;
    }

    /**
     * This empty override does not call super, so none of the superclass's pre-execute work runs
     * for this task.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String ... params) {
        try
        {
            result = new WebService().searchFSOrder(start_date, end_date, page, optionSearch, type, isAssignToMe);
            if (result != null && result.isSuccess())
            {
                // Prefs is shared through the application object, so this overwrites the page
                // count and last page left by any other paged search.
                Prefs prefs = UMApp.getApp().getPrefs();
                prefs.setPagesCount(result.getTotalPages());
                prefs.setLastReceivedPage(page);

                return true;
            } else if(result != null && result.getError() != null) {
                this.error = result.getError();
            }

            return false;
        }
        catch (NetworkException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The Boolean parameter hides the result field: it is the doInBackground outcome, not the
     * FSOrderResult. No super call is made, so this listener call replaces the superclass's
     * post-execute handling.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (networkTaskListener != null)
        {
            networkTaskListener.OnTaskCompleted(result, canceled);
        }
    }

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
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

    /**
     * Builds a new list on every call; when no result exists yet, or the call threw before
     * assigning one, the list is empty.
     */
    public List<FSOrder> getFSOrder() {
        List<FSOrder> orders = new ArrayList<>();

        if(result == null)
            return orders;

        orders.addAll(result.getOrders());

        return orders;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOptionSearch() {
        return optionSearch;
    }

    public void setOptionSearch(String optionSearch) {
        this.optionSearch = optionSearch;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public FSOrderResult getResult() {
        return result;
    }

    public void setResult(FSOrderResult result) {
        this.result = result;
    }

    public boolean isAssignToMe() {
        return isAssignToMe;
    }

    public void setAssignToMe(boolean assignToMe) {
        isAssignToMe = assignToMe;
    }
}
