package com.fendevel.smartcity311.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Base of the app's server calls. The subclass does its call in doInBackground(String...) and
 * answers whether it succeeded. While it runs, a non-empty progress message shows in a progress
 * dialog over the calling activity. The listener hears the outcome once: on completion with the
 * result, or on cancel with success false and canceled true.
 */
public abstract class NetworkTask extends AsyncTask<String, Void, Boolean> {

    public interface NetworkTaskListener {
        void OnTaskCompleted(boolean success, boolean canceled);
    }

    protected Context context;
    protected NetworkTaskListener networkTaskListener;
    protected boolean canceled;

    private String progressMessage;
    private ProgressDialog progressDialog;

    public NetworkTask(Context context, String progressMessage, NetworkTaskListener networkTaskListener) {
        this.context = context;
        this.progressMessage = progressMessage;
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected void onPreExecute() {
        if (!TextUtils.isEmpty(progressMessage) && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(progressMessage);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dismissProgress();
        if (networkTaskListener != null) {
            networkTaskListener.OnTaskCompleted(result != null && result, canceled);
        }
    }

    @Override
    protected void onCancelled() {
        canceled = true;
        dismissProgress();
        if (networkTaskListener != null) {
            networkTaskListener.OnTaskCompleted(false, true);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone.
            }
        }
        progressDialog = null;
    }
}
