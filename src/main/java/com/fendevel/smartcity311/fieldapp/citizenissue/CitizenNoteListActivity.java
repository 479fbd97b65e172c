/*
 * Shows the notes attached to one issue and lets the user post a new one. onCreate reads the
 * serialized issue and its open/closed type from the intent extras and starts a background fetch;
 * its listener fills listIssueNotes and builds the adapter. onNoteSend checks the typed text,
 * sends it through a create task of type "note", and on success appends the returned note to the
 * same list. Leaving through btnBackClick hands the last three notes and the total count back to
 * the caller, but only if a note was posted during this visit.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.IssueNoteListAdapter;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerIssue;
import com.fendevel.smartcity311.tasks.CreateCommentsTask;
import com.fendevel.smartcity311.tasks.GetIssueCommentsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CitizenNoteListActivity extends RoboActivity {

	public static final String EXTRA_COMMENT = "extra.comment";

	@InjectView(R.id.lvIssueNotes)
	private ListView lvIssueNotes;

	@InjectView(R.id.edNote)
	private EditText edNote;

	/**
	 * Backing list shared with the adapter; the initial load and every posted note append to it,
	 * so it holds loaded notes first, then posted ones in posting order.
	 */
	private List<InnerComment> listIssueNotes = new ArrayList<InnerComment>();

	private InnerIssue issue;

	private IssueNoteListAdapter mAdapter;

	private ProgressDialog pd;

	/**
	 * Set only after a successful post; it decides whether btnBackClick returns a result to the
	 * caller.
	 */
	private boolean isDataChanged;

	private GetIssueCommentsTask getIssueCommentsTask;

	private CreateCommentsTask createCommentTask;

	/** type of issue open or closed is contain in this variable */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			issue = (InnerIssue) extras.getSerializable("issue");
			if (extras.containsKey("type")) {
				type = extras.getString("type");
			}

		}
		// issue comes from the "issue" extra read above, and the load uses its id.
		loadNotes(issue.get_id());
	}

	/**
	 * Shows a progress dialog that outside touches cannot dismiss, then fetches the issue's notes.
	 * The listener dismisses the dialog whatever the outcome. A failed fetch leaves the list empty
	 * and sets no adapter.
	 */
	@SuppressLint("NewApi") private void loadNotes(String issueId) {
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();
		getIssueCommentsTask = new GetIssueCommentsTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean result, boolean isCancelled) {

				if (pd != null && pd.isShowing())
					pd.dismiss();

				if (result) {
					// Notes come from the result's history list, not its comments list, and are
					// appended to whatever the list already holds.
					List<InnerComment> listIssueComment = getIssueCommentsTask.getResult().getHistory();
					listIssueNotes.addAll(listIssueComment);
					mAdapter = new IssueNoteListAdapter(CitizenNoteListActivity.this, listIssueNotes);
					lvIssueNotes.setAdapter(mAdapter);
				}
			}
		});
		getIssueCommentsTask.setIssueNote(true);
		// Before Honeycomb plain execute() is used. From Honeycomb on, the task runs on the shared
		// thread pool so it does not queue behind other AsyncTasks on the serial executor.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			getIssueCommentsTask.execute(issueId);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				getIssueCommentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueId);
			}
		}
	}

	@Override
	public void onBackPressed() {
		btnBackClick(null);
	}

	/**
	 * Also serves as the back-key handler with a null view. Example: with five notes the sublist
	 * covers indices 2 to 4. Those are copied into a new list and reversed, so the newest note
	 * comes first. With three or fewer notes, the whole list is copied and reversed.
	 */
	public void btnBackClick(View v) {

		if (isDataChanged && listIssueNotes != null) {

			ArrayList<InnerComment> latestComments = new ArrayList<InnerComment>();
			List<InnerComment> clone;
			if (listIssueNotes.size() > 3) {
				clone = listIssueNotes.subList(listIssueNotes.size() - 3, listIssueNotes.size());
			} else {
				clone = listIssueNotes;
			}
			latestComments.addAll(clone);
			Collections.reverse(latestComments);

			Intent i = new Intent();
			// The caller receives the copied list under "latest_notes" and the full note count
			// under "count". If nothing was posted, no result is set and the caller gets the
			// default cancelled result.
			i.putExtra("latest_notes", latestComments);
			i.putExtra("count", listIssueNotes.size());
			setResult(RESULT_OK, i);
		}

		finish();
	}

	/**
	 * A closed issue, matched case-insensitively, blocks posting before the text is checked.
	 */
	@SuppressLint("NewApi") public void onNoteSend(View v) {
		if (type != null && type.equalsIgnoreCase("closed")) {
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.setMessage("You can't post note on closed issue.");
			alertDialog.show();
			return;
		}

		// The empty check uses the trimmed text and the length check the raw text, but the trimmed
		// text is what gets sent. Surrounding spaces therefore count toward the 500 limit.
		if (TextUtils.isEmpty(edNote.getText().toString().trim())) {
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.setMessage("You can't leave this empty. Please enter some meaningful Note.");
			alertDialog.show();
			return;
		} else if (edNote.getText().toString().length() > 500) {
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.setMessage("You have typed more characters then permitted. (maximum limit is 500 charaters).");
			alertDialog.show();
			return;
		}
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();
		createCommentTask = new CreateCommentsTask(this, new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean result, boolean isCancelled) {
				if (pd != null && pd.isShowing())
					pd.dismiss();

				if (isCancelled)
					return;

				if (!result || createCommentTask.getResult() == null) {
					CommentResult resultCommentTask = createCommentTask.getResult();
					if (resultCommentTask != null && resultCommentTask.getError() != null) {
						if (resultCommentTask.getError().getCode() == 104) {
							String link = resultCommentTask.getError().getMessage();
							if (!link.startsWith("http://") && !link.startsWith("https://")) {
								link = "http://" + link;
							}
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							startActivity(browserIntent);
						} else if (resultCommentTask != null && resultCommentTask.getError() != null) {
							AlertDialog alertDialog = new AlertDialog(CitizenNoteListActivity.this);
							alertDialog.setMessage(resultCommentTask.getError().getMessage());
							alertDialog.show();
						}
					} else {
						AlertDialog alertDialog = new AlertDialog(CitizenNoteListActivity.this);
						alertDialog.setMessage(getString(R.string.error_create_note));
						alertDialog.show();
					}
				} else if (result) {
					isDataChanged = true;
					CommentResult commentResult = createCommentTask.getResult();
					InnerComment comment = commentResult.getNote();
					// The returned note's user info is copied into its user field before the note
					// is shown.
					comment.setUser(comment.getUserInfo());
					listIssueNotes.add(comment);
					// The adapter is still null when the initial load failed, so the first posted
					// note creates it.
					if (mAdapter == null) {
						mAdapter = new IssueNoteListAdapter(CitizenNoteListActivity.this, listIssueNotes);
						lvIssueNotes.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					edNote.setText("");
					// Scrolls to the end, where the new note was appended.
					lvIssueNotes.setSelection(mAdapter.getCount());

				} else {
					AlertDialog alertDialog = new AlertDialog(CitizenNoteListActivity.this);
					alertDialog.setMessage(getString(R.string.error_create_note));
					alertDialog.show();
				}
			}
		});
		// Posted with the report flag off and type "note". The text sent is the trimmed input.
		createCommentTask.setReport(false);
		createCommentTask.setType("note");
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			createCommentTask.execute(issue.get_id(), edNote.getText().toString().trim());
		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issue.get_id(), edNote.getText()
						.toString().trim());
			}
		}
		// The keyboard is hidden right after the request starts, while the progress dialog is
		// showing.
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(edNote.getWindowToken(), 0);
	}
}
