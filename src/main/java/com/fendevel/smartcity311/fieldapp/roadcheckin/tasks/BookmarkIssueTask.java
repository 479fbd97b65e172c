/*
 * Runs one bookmark change for a report in the background. doInBackground sends the id given to
 * execute, the type and the forCreate flag to WebService.bookmarkReport, and keeps the answer for
 * getResult. It reports success only when that answer exists and says it succeeded. The type and
 * flag must be set before execute, because the background step reads them then.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

/**
 * Bookmarks a report of the kind set with setType (setForCreate(true)), or removes its bookmark.
 * execute(id).
 */
public class BookmarkIssueTask extends NetworkTask {

    private IssueDetailsResult result;
    private String type;
    private boolean forCreate = true;

    public BookmarkIssueTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // A call to execute with no id fails on params[0]; that exception lands in the catch
            // below and the task ends as false.
            result = new WebService().bookmarkReport(params[0], type, forCreate);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null until the call returns, and also after an exception; it can be set while isSuccess is
     * false.
     */
    public IssueDetailsResult getResult() {
        return result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setForCreate(boolean forCreate) {
        this.forCreate = forCreate;
    }
}
