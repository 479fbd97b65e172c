/*
 * Calls WebService.deleteComment with the report id, comment id and type stored by the setters and
 * ignores execute()'s arguments. The CommentResult is kept. The run counts as a success only when
 * a result came back with isSuccess true; exceptions are printed and give false.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.CommentResult;

/**
 * Deletes one comment of a report; type names the kind of report. Set the report and comment ids
 * before execute().
 */
public class DeleteCommentTask extends NetworkTask {

    private CommentResult result;
    private String type;
    private String commentId;
    private String reportId;

    /**
     * Starts with a null listener and an empty progress message; setListener supplies the listener
     * later, so call it before execute().
     */
    public DeleteCommentTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Argument order is report id, comment id, type; any of them is passed as null if its
            // setter was not called.
            result = new WebService().deleteComment(reportId, commentId, type);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public CommentResult getResult() {
        return result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
}
