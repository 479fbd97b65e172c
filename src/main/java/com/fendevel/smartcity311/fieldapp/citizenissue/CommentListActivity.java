/*
 * Shows an issue's comments page by page and lets the user post a new comment. onCreate reads the
 * issue and its type, then resets the paging counters kept in the app preferences. initControls
 * then attaches an adapter over listComment and loads the first page. Further pages are requested
 * when the adapter reports that its last row was shown, and each page is appended to the same
 * list. onCommentSend checks and posts the trimmed text and appends the returned comment;
 * btnBackClick returns the newest three comments and the total count only if a comment was posted.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.IssueCommentListAdapter;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerIssue;
import com.fendevel.smartcity311.tasks.CreateCommentsTask;
import com.fendevel.smartcity311.tasks.GetIssueCommentsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CommentListActivity extends RoboActivity {

	public static final String EXTRA_COMMENT = "extra.comment";

	@InjectView(R.id.lvComments)
	private ListView lvComments;

	@InjectView(R.id.edComment)
	private EditText edComment;

	@InjectView(R.id.ivCamera)
	private ImageView ivCamera;

	/**
	 * Single list shared with the adapter; fetched pages and posted comments are appended in the
	 * order they arrive.
	 */
	private List<InnerComment> listComment = new ArrayList<InnerComment>();

	private InnerIssue issue;
	private IssueCommentListAdapter mAdapter;

	private ProgressDialog pd;

	/**
	 * Set only after a successful post; it decides whether btnBackClick returns a result.
	 */
	private boolean isDataChanged;

	private GetIssueCommentsTask getIssueCommentsTask;

	private CreateCommentsTask createCommentTask;

	/** type of issue open or closed is contain in this variable */
	private String type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			issue = (InnerIssue) extras.getSerializable("issue");
			if (extras.containsKey("type")) {
				type = extras.getString("type");
			}

		}
		// Paging must be reset before initControls, because initControls triggers the first load,
		// which reads the last queried page from the preferences.
		resetPager();
		initControls();

	}

	private void initControls() {
		// The camera button is hidden; only the issue id and the trimmed text are sent.
		ivCamera.setVisibility(View.GONE);
		mAdapter = new IssueCommentListAdapter(CommentListActivity.this, listComment, getResources().getString(
				R.string.type_comment_issue));
		mAdapter.setiAdapterEvent(new IssueCommentListAdapter.IAdapterEvent() {
			@Override
			public void onDeleteItem(int position) {
			}

			@Override
			public void onLastRowShown() {
				Prefs prefs = UMApp.getApp().getPrefs();
				int lastQueried = prefs.getLastQueriedPage();
				int totalPages = prefs.getPagesCount();
				if (totalPages > 0 && lastQueried < totalPages) {
					lastQueried++;
					prefs.setLastQueriedPage(lastQueried);
					loadComments(issue.get_id());
				}
			}
		});
		lvComments.setAdapter(mAdapter);

		loadComments(issue.get_id());
	}

	/**
	 * Returns without loading when offline. Otherwise it shows a progress dialog and fetches the
	 * page stored in the preferences, so that value must be set before the call.
	 */
	@SuppressLint("NewApi") private void loadComments(String issueId) {
		if (noInternet()) {
			return;
		}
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
					// This screen reads the result's comments list. Each page is appended, the
					// adapter refreshed and the list scrolled to its end.
					List<InnerComment> listIssueComment = getIssueCommentsTask.getResult().getComments();
					listComment.addAll(listIssueComment);
					mAdapter.notifyDataSetChanged();
					lvComments.setSelection(mAdapter.getCount());
				}
			}
		});
		Prefs prefs = UMApp.getApp().getPrefs();
		getIssueCommentsTask.setPage(prefs.getLastQueriedPage());

		// Before Honeycomb plain execute() is used; later versions use the shared thread pool so
		// this task does not wait behind other AsyncTasks.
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
	 * Also used for the back key with a null view. Example: with seven comments the last three,
	 * indices 4 to 6, are copied and reversed so the newest comes first. They go back under
	 * "latest_comments", with the total under "count". If nothing was posted, no result is set.
	 */
	public void btnBackClick(View v) {
		if (isDataChanged && listComment != null) {

			ArrayList<InnerComment> latestComments = new ArrayList<InnerComment>();
			List<InnerComment> clone;
			if (listComment.size() > 3) {
				clone = listComment.subList(listComment.size() - 3, listComment.size());
			} else {
				clone = listComment;
			}
			latestComments.addAll(clone);
			Collections.reverse(latestComments);

			Intent i = new Intent();
			i.putExtra("latest_comments", latestComments);
			i.putExtra("count", listComment.size());
			setResult(RESULT_OK, i);
		}
		finish();
	}

	@SuppressLint("NewApi") public void onCommentSend(View v) {
		// A closed issue, matched case-insensitively, blocks posting before the text is checked.
		if (type != null && type.equalsIgnoreCase("closed")) {
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.setMessage("You can't post comment on closed issue.");
			alertDialog.show();
			return;
		}
		// Whitespace-only text counts as empty, since the trimmed text is sent. Spaces count toward
		// the 500 limit.
		if (TextUtils.isEmpty(edComment.getText().toString().trim())) {
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.setMessage("You can't leave this empty. Please enter some meaningful Comments.");
			alertDialog.show();
			return;
		} else if (edComment.getText().toString().length() > 500) {
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.setMessage("You have typed more characters then permitted. (maximum limit is 500 charaters).");
			alertDialog.show();
			return;
		}
		final ArrayList<String> listPhotoBase64 = new ArrayList<String>();
		final ArrayList<CreateCommentsTask.TempPhoto> listTempPhotos = new ArrayList<CreateCommentsTask.TempPhoto>();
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
							AlertDialog alertDialog = new AlertDialog(CommentListActivity.this);
							alertDialog.setMessage(resultCommentTask.getError().getMessage());
							alertDialog.show();
						}
					} else {

						AlertDialog alertDialog = new AlertDialog(CommentListActivity.this);
						alertDialog.setMessage(getString(R.string.error_create_comment));
						alertDialog.show();
					}
				} else if (result) {
					isDataChanged = true;
					CommentResult commentResult = createCommentTask.getResult();
					// An analytics event is logged once for each successful post.
					FlurryAgent.logEvent("Commented issue");

					// The returned comment is added as is. The adapter already exists from
					// initControls, so it only needs a refresh.
					listComment.add(commentResult.getComment());
					mAdapter.notifyDataSetChanged();
					edComment.setText("");
					lvComments.setSelection(mAdapter.getCount());

				} else {
					AlertDialog alertDialog = new AlertDialog(CommentListActivity.this);
					alertDialog.setMessage(getString(R.string.error_create_comment));
					alertDialog.show();
				}
			}
		});

		// The report flag is off, and unlike the note screen no type is set before running.
		createCommentTask.setReport(false);

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			createCommentTask.execute(issue.get_id(), edComment.getText().toString().trim());
		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issue.get_id(), edComment.getText()
						.toString().trim());
			}
		}

		// The keyboard is hidden right after the request starts, while the progress dialog is
		// showing.
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(edComment.getWindowToken(), 0);
	}

	/**
	 * Puts paging back to page 1, with no page received and a page count of 0. A new visit
	 * therefore starts from the first page whatever an earlier screen left in the preferences.
	 */
	private void resetPager() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
	}

	/**
	 * Delegates to the shared connectivity check; a true result makes loadComments return without
	 * fetching.
	 */
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

}
