/*
 * Wraps one news-feed request in a NetworkTask: the caller sets type, object type and page through
 * the setters, runs the task, then reads getResult once it reports success or failure.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.NewsFeedResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

/**
 * Fetches one page of the user's notifications, optionally of one object type; with type "count"
 * only the number of unread ones.
 */
public class GetNewsFeedTask extends NetworkTask {

    private NewsFeedResult result;
    private String type;
    private String objectType;
    /**
     * Starts at 1, so a task whose page is never set asks for the first page.
     */
    private int page = 1;

    public GetNewsFeedTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The answer is stored before it is checked, so getResult also returns an unsuccessful
            // answer; if the call throws, result keeps whatever it held before.
            result = new WebService().getNewsFeed(type, objectType, page);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public NewsFeedResult getResult() {
        return result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
