/*
 * Shows the comments of one issue and lets the user post new ones. On create it reads the issue id
 * from the launching intent and starts a background fetch whose completion fills the list adapter.
 * Sending posts the typed text on a second task; on success the returned comment is appended to
 * the adapter, stored locally against the matching issue, and its text and author name are
 * collected. btnBackClick returns those collected texts and names to the caller as result extras.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.adapter.CommentsAdapter;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.Comment;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.tasks.CreateCommentsTask;
import com.fendevel.smartcity311.tasks.GetIssueCommentsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CommentsActivity extends RoboActivity {

	@InjectView(R.id.ivBack)
	private ImageButton ivBack;
	@InjectView(R.id.edComment)
	private EditText edComment;
	@InjectView(R.id.lvComments)
	private ListView lvComments;
    private CommentsAdapter adapter;

	/**
	 * comments and users are parallel lists: each successful post appends one entry to both, so
	 * index i of one matches index i of the other.
	 */
	private ArrayList<String> comments = new ArrayList<String>();
	private ArrayList<String> users = new ArrayList<String>();
	private CreateCommentsTask createCommentTask;
	private GetIssueCommentsTask getIssueCommentsTask;
	private ProgressDialog pd;
	private String issueId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		// getExtras() returns null when the intent carries no extras, so starting this screen
		// without the issue id fails here.
		issueId = getIntent().getExtras().getString("extra.issue.id");
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        loadComments(issueId);

	}

    @SuppressLint("NewApi")
    private void loadComments(String issueId) {
        // The listener reads the result through the field, so the task must be assigned before it
        // runs. On failure nothing happens and adapter stays null, which sendClick handles.
        getIssueCommentsTask = new GetIssueCommentsTask(this, new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                if (success) {
                    List<InnerComment> comment = getIssueCommentsTask.getResult().getComments();
                    adapter = new CommentsAdapter(CommentsActivity.this, comment);
                    lvComments.setAdapter(adapter);
                }
            }

        });
        // Since Honeycomb, execute() runs tasks one after another, so the thread pool executor is
        // named to keep this fetch from queuing behind other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getIssueCommentsTask.execute(issueId);
        } else {
            getIssueCommentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueId);
        }
    }

	@SuppressLint("NewApi")
	public void sendClick(View v) {

		// TextUtils.isEmpty only rejects null or zero length, so text made only of spaces is still
		// sent.
		if (TextUtils.isEmpty(edComment.getText()))
			return;

		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		// Not cancelable and modal, so the user cannot act on the screen until the task's listener
		// dismisses it.
		pd.setCancelable(false);
		pd.show();

		createCommentTask = new CreateCommentsTask(this, new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean cancelled) {
				// Dismissed before any other check, so it closes on success, failure and
				// cancellation alike.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (cancelled)
					return;
				if (success && createCommentTask.getResult() != null) {
					CommentResult result = createCommentTask.getResult();
					comments.add(result.getComment().getContent());
					// First and last names are joined with no separator, e.g. "Ann" and "Lee" give
					// "AnnLee".
					users.add(result.getComment().getUser().getFirst_name() + result.getComment().getUser().getLast_name());
                    // If the initial fetch failed, no adapter exists yet, so an empty one is
                    // attached before adding.
                    if (adapter == null) {
                        adapter = new CommentsAdapter(CommentsActivity.this, new ArrayList<InnerComment>());
                        lvComments.setAdapter(adapter);
                    }
                    adapter.add(result.getComment());
					saveComment(result.getComment());
				} else {

                    CommentResult result = createCommentTask.getResult();

                    if (result != null && result.getError() != null) {
                        // error 104 carries a URL in its message that is opened in the browser
                        if (result.getError().getCode() == 104) {
                            String url = result.getError().getMessage();
                            if(!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(urlIntent);
                        } else {
                            AlertDialog dialog = new AlertDialog(CommentsActivity.this);
                            dialog.setMessage(getString(R.string.error_create_comment));
                            dialog.show();
                        }
                    } else {
                        // No result or no error object falls back to the same generic message.
                        AlertDialog dialog = new AlertDialog(CommentsActivity.this);
                        dialog.setMessage(getString(R.string.error_create_comment));
                        dialog.show();
                    }
                }
			}
		});
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			createCommentTask.execute(issueId, edComment.getText().toString());
		} else {
			createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueId, edComment.getText().toString());
		}
        // The keyboard is hidden as soon as the task starts, not when it completes.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edComment.getWindowToken(), 0);
	}

	protected void saveComment(InnerComment comment) {
		DBHelper db = UMApp.getApp().getDbHelper();
		try {
			// If the issue has no local row, the comment is shown but not persisted.
			Issue forIssue = db.queryFirst(Issue.class, DBHelper.where("issue_id", issueId));

			if (forIssue == null)
				return;

			Comment newComment = new Comment();
			newComment.setIssue(forIssue);
			newComment.setComment(comment.getContent());
			newComment.setAuthor(comment.getUser().getFirst_name() + " " + comment.getUser().getLast_name());
			// created_at is in seconds and Date takes milliseconds; the long literal keeps the
			// product from overflowing int, e.g. 1500000000 becomes 1500000000000.
			newComment.setDate(new Date(comment.getCreated_at() * 1000L));

			db.fillObject(Comment.class, newComment);
		} catch (SQLException e) {
			// Database failures are rethrown unchecked, so they end the activity rather than being
			// ignored.
			throw new RuntimeException(e);
		}
	}

	public void btnBackClick(View v) {
		Intent i = new Intent();

		i.putStringArrayListExtra("extra.comments", comments);
		i.putStringArrayListExtra("extra.users", users);

		// The caller receives RESULT_OK even when no comment was posted, in which case both lists
		// are empty.
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key does whatever the back button's click does, so the collected comments reach
		// the caller on either path.
		ivBack.performClick();
	}
}
