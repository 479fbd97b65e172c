/*
 * Checks that a reason was given and that there is a connection, then runs ReportAbuseTask with
 * the issue id and the reason. The outcome is shown in a dialog, and on success its OK button
 * closes the screen.
 */
package com.fendevel.smartcity311.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.ReportAbuseTask;
import com.fendevel.smartcity311.utils.CheckupUtils;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Reports the issue "extra.issueId" as abusive, with the user's reason.
 */
public class ReportAbuseActivity extends RoboActivity {

    @InjectView(R.id.edComment)
    private EditText edComment;

    private String issueId;
    private ReportAbuseTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_abuse);
        issueId = getIntent().getStringExtra("extra.issueId");
    }

    public void sendClick(View v) {
        final String comment = edComment.getText().toString().trim();
        // The empty reason is checked before connectivity, so the user fixes the form first.
        if (TextUtils.isEmpty(comment)) {
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage("Please tell us why this issue is abusive.");
            alert.show();
            return;
        }
        if (CheckupUtils.noInternet(this))
            return;

        task = new ReportAbuseTask(this);
        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean cancelled) {
                // A cancelled task shows nothing.
                if (cancelled)
                    return;
                final AlertDialog alert = new AlertDialog(ReportAbuseActivity.this);
                if (success) {
                    alert.setMessage("Thank you. The issue has been reported.");
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            finish();
                        }
                    });
                } else {
                    // On failure the server's error message is shown when there is one, else the
                    // no-internet text.
                    alert.setMessage(task.getResult() != null && task.getResult().getError() != null
                            ? task.getResult().getError().getMessage()
                            : getString(R.string.msg_no_internet));
                }
                alert.show();
            }
        });
        // executeOnExecutor exists only from API 11 (Honeycomb), so older devices use plain
        // execute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // The task gets the issue id first and the reason second.
            task.execute(issueId, comment);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueId, comment);
        }
    }

    public void btnBackClick(View v) {
        finish();
    }
}
