package com.fendevel.smartcity311.fieldapp.roadcheckin.tasks;

import android.content.Context;

/**
 * The road check-in screens' name for tasks.DeleteCommentTask, which does the work.
 */
public class DeleteCommentTask extends com.fendevel.smartcity311.tasks.DeleteCommentTask {

    public DeleteCommentTask(Context context) {
        super(context);
    }
}
