/*
 * Lets the user read, add and delete the comments of one report. The report id and any existing
 * comments arrive as intent extras. The comments live in one list that backs the list view, so
 * every network callback changes that list and then notifies the adapter. A new comment can carry
 * up to five photos taken through CamActivity; each photo's file path is stored as the tag of its
 * thumbnail and read back when sending. Leaving through back returns the list and a changed flag
 * to the caller.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.adapter.IssueCommentListAdapter;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.tasks.CreateCommentsTask;
import com.fendevel.smartcity311.tasks.DeleteCommentTask;
import com.fendevel.smartcity311.tasks.GetIssueCommentsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class FSReportCommentActivity extends RoboActivity {

	@InjectView(R.id.ibBack)
	private ImageButton ibBack;
	@InjectView(R.id.edComment)
	private EditText edComment;
	@InjectView(R.id.llCommentPhotos)
	private LinearLayout llCommentPhotos;
	@InjectView(R.id.lvComments)
	private ListView lvComments;
	@InjectView(R.id.llNoComments)
	private LinearLayout llNoComments;
	@InjectView(R.id.llPhoto)
	private LinearLayout llPhoto;

	/**
	 * Built on the same listComment instance, so adds and removes made on the list show up after
	 * notifyDataSetChanged.
	 */
	private IssueCommentListAdapter mAdapter;
	/**
	 * Shared by the create and delete flows; each completion callback dismisses whichever dialog
	 * is current.
	 */
	private ProgressDialog pd;
	private CreateCommentsTask createCommentTask;
	private String imagePath;
	/**
	 * Adapter data and the value sent back in the result intent; never null after initControls.
	 */
	private ArrayList<InnerComment> listComment;
	private String leaseReportId;
	/**
	 * Set true after any successful create or delete, so the caller can tell whether the comments
	 * need reloading.
	 */
	private boolean isDataChanged;
	private GetIssueCommentsTask getIssueCommentsTask;

	public static final String EXTRA_COMMENT = "extra.comment";
	/**
	 * Passed to setResult as the result code, not used as a request code.
	 */
	public static final int RC_GET_COMMENTS = 10;
	public static final int RC_GET_IMAGE = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fs_report_comment);

		// Both extras are optional; a missing comment list is replaced by an empty one in
		// initControls.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(ViewFSReportPDFActivity.EXTRA_FS_REPORT_ID))
				leaseReportId = extras.getString(ViewFSReportPDFActivity.EXTRA_FS_REPORT_ID);
			if (extras.containsKey(ViewFSReportPDFActivity.EXTRA_FS_REPORT_COMMENT))
				listComment = (ArrayList<InnerComment>) extras.getSerializable(ViewFSReportPDFActivity.EXTRA_FS_REPORT_COMMENT);
		}

		// initControls must run first, because loadComments uses mAdapter.
		initControls();
		loadComments();
	}

	private void initControls() {
		if (listComment == null) {
			listComment = new ArrayList<InnerComment>();
		}
		mAdapter = new IssueCommentListAdapter(FSReportCommentActivity.this, listComment,getResources().getString(R.string.type_commment_mining));
		mAdapter.setiAdapterEvent(new IssueCommentListAdapter.IAdapterEvent() {

			@Override
			public void onLastRowShown() {
			}

			@Override
			public void onDeleteItem(int position) {
				// The position indexes listComment directly, since the adapter shows that same
				// list.
				InnerComment comment = listComment.get(position);
				deleteComment(comment,position);
			}
		});
		lvComments.setAdapter(mAdapter);
	}

	@SuppressLint("NewApi")
	private void loadComments() {
		boolean isEmptyData = checkEmptyData();
		if (!isEmptyData) {
			mAdapter.notifyDataSetChanged();
			// Selecting the row at getCount scrolls to the end of the list, where the newest
			// comment sits.
			lvComments.setSelection(mAdapter.getCount());
		} else {
			// Only shows the placeholder; it is hidden again after a successful send.
			llNoComments.setVisibility(View.VISIBLE);
		}
	}

	public void onAddPhotoClick(View v) {
		// Each child of llPhoto is one attached photo, so a sixth add shows the limit alert
		// instead of opening the camera.
		if (llPhoto.getChildCount() >= 5) {
			final AlertDialog alert = new AlertDialog(FSReportCommentActivity.this);
			alert.setMessage("You can add maximum 5 photos.");
			alert.setOkButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			alert.show();
		} else {
			Intent intent = new Intent(FSReportCommentActivity.this, CamActivity.class);
			intent.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
			startActivityForResult(intent, RC_GET_IMAGE);
		}
	}

	public void btnBackClick(View view) {
		Intent intent = new Intent();
		// The list travels as a Serializable extra together with the change flag.
		intent.putExtra("comments", listComment);
		intent.putExtra("isDataChanged", isDataChanged);
		setResult(RC_GET_COMMENTS, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Sends the back key through the on-screen back button's click, so both routes behave the
		// same.
		ibBack.performClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_GET_IMAGE) {
			// No data means no photo came back, so nothing is added.
			if (data == null) {
				return;
			}
			imagePath = data.getExtras().getString("extra.path");
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View newView = vi.inflate(R.layout.item_add_image_border, null);
			ImageView ivDeletePhoto = (ImageView) newView.findViewById(R.id.ivDeletePhoto);
			ivDeletePhoto.setVisibility(View.VISIBLE);
			ivDeletePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index comes from the tag that scanIndex wrote. Removing a view shifts
					// the later children down, so scanIndex must renumber them.
					int index = Integer.parseInt(v.getTag().toString());
					llPhoto.removeViewAt(index);
					scanIndex();
				}
			});
			ImageView new_img = (ImageView) newView.findViewById(R.id.ivPhoto);
			// The path is also kept as the tag, and onCommentSend uploads from that tag.
			new_img.setImageURI(Uri.parse(imagePath));
			new_img.setTag(imagePath);
			if (llPhoto.getChildCount() == 0) {
				llPhoto.removeAllViews();
			}
			// New photos go in at index 0: after adding A and then B, B is child 0 and A is child
			// 1.
			llPhoto.addView(newView, 0);

			scanIndex();
		}
	}

	/**
	 * Rewrites each delete button's tag to its current child position, then shows the photo strip
	 * only while at least one photo remains.
	 */
	void scanIndex() {
		for (int j = 0; j < llPhoto.getChildCount(); j++) {
			ImageView v1 = (ImageView) llPhoto.getChildAt(j).findViewById(R.id.ivDeletePhoto);
			v1.setTag("" + j);
		}

		if (llPhoto.getChildCount() == 0) {
			llCommentPhotos.setVisibility(View.GONE);
		} else {
			llCommentPhotos.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	public void onCommentSend(View v) {
		List<String> listPhotoParmsName = new ArrayList<String>();
		List<String> listPhotoParmsValue = new ArrayList<String>();
		// The empty check uses trimmed text, but the 500-character limit counts the untrimmed
		// text, spaces included.
		if (TextUtils.isEmpty(edComment.getText().toString().trim())) {
			final AlertDialog alert = new AlertDialog(FSReportCommentActivity.this);
			alert.setMessage("You can't leave this empty. Please enter some meaningful Comments.");
			alert.show();
			return;
		} else if(edComment.getText().toString().length() > 500) {
			final AlertDialog alert = new AlertDialog(FSReportCommentActivity.this);
			alert.setMessage("You have typed more characters then permitted. (maximum limit is 500 charaters).");
			alert.show();
			return;
		}
		// Shown before the task starts and dismissed first thing in the completion callback.
		pd = new ProgressDialog(FSReportCommentActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();

		createCommentTask = new CreateCommentsTask(FSReportCommentActivity.this,new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean isCancelled) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (!isCancelled) {
					// Failure handling covers both a reported failure and a success that came back
					// with no result.
					if (!success || (success && createCommentTask.getResult()==null)) {
						CommentResult result = createCommentTask.getResult();
						if(result != null && result.getError() != null){
							if(result.getError() != null && result.getError().getCode() == 104){
								final String message = result.getError().getMessage();
								String url  = "";
								if (!(message.startsWith("http://") || message.startsWith("https://"))) {
									url += "http://";
								}
								url += message;

								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(i);
							} else if (result != null && result.getError() != null) {
								final AlertDialog alert = new AlertDialog(FSReportCommentActivity.this);
								alert.setMessage(result.getError().getMessage());
								alert.show();
							}
						} else{
							final AlertDialog alert = new AlertDialog(FSReportCommentActivity.this);
							alert.setMessage(getString(R.string.error_create_comment));
							alert.show();
						}
					} else {
						if (success) {
							isDataChanged = true;
							CommentResult result = createCommentTask.getResult();
							FlurryAgent.logEvent("Lease Inspection - Report Comment Submitted");
							// If the server returns no comment, the list stays as it was, but the
							// input and photos are still cleared.
							if (result.getComment() != null)
								listComment.add(result.getComment());
							mAdapter.notifyDataSetChanged();
							edComment.setText("");
							lvComments.setSelection(mAdapter.getCount());

							// Clears the attached photos once the comment has been posted.
							if (llPhoto.getChildCount() > 0) {
								llPhoto.removeAllViews();
								llCommentPhotos.setVisibility(View.GONE);
							}
							llNoComments.setVisibility(View.GONE);
						} else {
							final AlertDialog alert = new AlertDialog(FSReportCommentActivity.this);
							alert.setMessage(getString(R.string.error_create_comment));
							alert.show();
						}
					}
				}
			}
		});

		// Field names follow the child index: three photos give comment[photo], comment[photo2]
		// and comment[photo3]. A child with no tag is skipped, but the numbering of later names
		// still follows i.
		if (llPhoto.getChildCount() > 0) {
			for (int i = 0; i < llPhoto.getChildCount(); i++) {
				ImageView imageview = (ImageView) llPhoto.getChildAt(i).findViewById(R.id.ivPhoto);
				if (imageview.getTag() != null) {
					if (i == 0) {
						listPhotoParmsName.add("comment[photo]");
					} else {
						listPhotoParmsName.add("comment[photo" + (i + 1) + "]");
					}
					listPhotoParmsValue.add(imageview.getTag().toString());
				}
			}
		}
		// The task is configured after its listener is set and before it runs. The task parameters
		// are the report id followed by the trimmed comment text.
		createCommentTask.setReport(false);
		createCommentTask.setListPhotoParmsName(listPhotoParmsName);
		createCommentTask.setListPhotoParmsValue(listPhotoParmsValue);
		createCommentTask.setType(getResources().getString(R.string.type_fs_report));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			createCommentTask.execute(new String[] {leaseReportId,edComment.getText().toString().trim() });
		} else {
			// On Honeycomb and later, the thread pool executor lets this task run alongside other
			// AsyncTasks instead of in the default serial queue.
			createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] {leaseReportId,edComment.getText().toString().trim() });
		}

		// The keyboard is hidden as soon as the request is sent, not when it finishes.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edComment.getWindowToken(), 0);
	}

	private void deleteComment(final InnerComment comment, final int position) {
		// Connectivity is checked before asking for confirmation, so offline users never see the
		// yes/no dialog.
		if (noInternet()) {
			AlertDialog alert = new AlertDialog(FSReportCommentActivity.this);
			alert.setMessage(R.string.msg_no_internet);
			alert.show();
			return;
		}

		final YesNoDialog dlg = new YesNoDialog(FSReportCommentActivity.this);
		dlg.setTitle(R.string.delete_comment);
		dlg.setMessage(R.string.delete_this_comment);
		dlg.setLeftText(R.string.no);
		dlg.setRightText(R.string.yes);

		dlg.setLeftButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.setRightButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The delete starts before the dialog closes; choosing "no" only closes it.
				onDeleteComment(comment,position);
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	private void onDeleteComment(final InnerComment comment, final int position) {
		
		pd = new ProgressDialog(FSReportCommentActivity.this);
		// Cannot be dismissed by the user, so the screen stays blocked until the callback runs.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_please_wait));
		pd.show();
		
		final DeleteCommentTask task = new DeleteCommentTask(FSReportCommentActivity.this);
		task.setListener(new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean isCancelled) {

				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// The result is read up front, and every later use checks it for null.
				CommentResult result = task.getResult();
				if (!success) {
					if(result != null && result.getError() != null && result.getError().getCode() == 104){
						final String message = result.getError().getMessage();
						String url  = "";
						if (!(message.startsWith("http://") || message.startsWith("https://"))) {
							url += "http://";
						}
						url += message;

						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}else{
						AlertDialog alert = new AlertDialog(FSReportCommentActivity.this);
						// Shows the server's message when there is one, otherwise a fixed retry
						// message.
						alert.setMessage(result != null && result.getError() != null ? result.getError().getMessage() : "Unable to delete the comment. Please try again.");
						alert.show();
					}
				} else {
					if (success) {
						FlurryAgent.logEvent("Lease Inspection - Report Comment Deleted");
						if (mAdapter != null) {
							isDataChanged = true;
							// Removes by the position captured when delete was tapped, which
							// assumes the list has not changed since then.
							listComment.remove(position);
							mAdapter.notifyDataSetChanged();
						}
						
						// Recomputed after removal so the placeholder appears once the last
						// comment is deleted.
						boolean isEmptyData = checkEmptyData();
						llNoComments.setVisibility(isEmptyData ? View.VISIBLE : View.GONE);
					} 
				}
			}
		});
		task.setType(getResources().getString(R.string.type_fs_report)) ;
		task.setCommentId(comment.getId());
		task.setReportId(leaseReportId);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			task.execute();
		}else{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private boolean checkEmptyData() {
		// Treats a null list the same as an empty one.
		return listComment == null || listComment.size() <= 0;
	}
	
	protected boolean noInternet() {
		return CheckupUtils.noInternet(FSReportCommentActivity.this);
	}

}
