/*
 * Builds the address of a check-post report's photo page through WebService.getCheckPostImageUrl
 * for the id set by setCheckPostId, and counts the run as successful when a non-null string comes
 * back.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.WebService;

/**
 * Gives the address of a check-post report's photo page.
 */
public class GetCheckPostImageUrlTask extends NetworkTask {

    private String result;
    private String checkPostId;

    public GetCheckPostImageUrlTask(Context context, String progressMessage, NetworkTaskListener listener) {
        super(context, progressMessage, listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Not wrapped in try/catch, unlike the other tasks, so an exception thrown here is not
        // turned into false by this method.
        result = new WebService().getCheckPostImageUrl(checkPostId);
        return result != null;
    }

    public String getResult() {
        return result;
    }

    public void setCheckPostId(String checkPostId) {
        this.checkPostId = checkPostId;
    }
}
