package com.fendevel.smartcity311.tasks;

import android.content.Context;

/**
 * Base of the paged search tasks, which download one page of a list per run. It runs like
 * NetworkTask; its subclasses show no dialog of their own, since their screens show the list's
 * own loading state.
 */
public abstract class DownloadTask extends NetworkTask {

    public DownloadTask(Context context, String progressMessage, NetworkTaskListener networkTaskListener) {
        super(context, progressMessage, networkTaskListener);
    }
}
