/*
 * Shows and edits the comments on one stock report, which arrives as the serializable "data"
 * extra. Existing comments are copied into a list that the list adapter shares, so adding or
 * removing entries and calling notifyDataSetChanged keeps the screen in step. The user can attach
 * up to five photos from CamActivity and post text through CreateCommentsTask, or confirm a
 * deletion that runs DeleteCommentTask. Both tasks report back through NetworkTaskListener
 * callbacks, which update the list or show the server's error. On back, the updated list is
 * returned to the caller only if a comment was added or deleted.
 */
package com.fendevel.smartcity311.fieldapp.stockiest;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.fendevel.smartcity311.network.result.Stockiestreport;
import com.fendevel.smartcity311.tasks.CreateCommentsTask;
import com.fendevel.smartcity311.tasks.DeleteCommentTask;
import com.fendevel.smartcity311.tasks.GetIssueCommentsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class StockiestCommentActivity extends RoboActivity{
	/**
	 * Request code that onActivityResult matches to recognise images coming back from CamActivity.
	 */
	public static final int RC_GET_IMAGE = 90;
	public static final String EXTRA_COMMENT = "extra.comment";

	/**
	 * The same list instance is handed to the adapter, so it is changed in place and never
	 * reassigned; it is also the list returned in onBackPressed.
	 */
	private List<InnerComment> listComment = new ArrayList<InnerComment>();
	private ProgressDialog pd;

	@InjectView(R.id.llNoComments) private LinearLayout llNoComments;
	@InjectView(R.id.lvComments) private ListView lvComments;
	@InjectView(R.id.edComment) private EditText edComment;
	@InjectView(R.id.llPhoto) private LinearLayout llPhoto;
	@InjectView(R.id.llCommentPhotos) private LinearLayout llCommentPhotos;

	private CreateCommentsTask createCommentTask;
	private GetIssueCommentsTask getIssueCommentsTask;

	private IssueCommentListAdapter mAdapter;
	private Stockiestreport stockiestreport;
	private String imagePath;
	/**
	 * Set only after a successful create or delete; onBackPressed checks it to decide whether to
	 * return RESULT_OK with the list.
	 */
	private boolean commentStatusChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lease_report_comment);

		Bundle extras = getIntent().getExtras();

		if(extras != null){
			// If no extras arrive, the report stays null and loadComments returns without filling
			// the list.
			stockiestreport = (Stockiestreport) extras.getSerializable("data");
		}

		// initControls must run first, because loadComments calls methods on mAdapter.
		initControls();
		loadComments();
	}

	/*
	 * Init controls
	 */
	private void initControls(){
		mAdapter = new IssueCommentListAdapter(this, listComment,
				getResources().getString(R.string.type_commment_mining));
		lvComments.setAdapter(mAdapter);
	}

	@SuppressLint("NewApi")
	private void loadComments(){
		if(stockiestreport == null)
			return;

		// A missing comment list on the report shows the empty-state panel and skips registering
		// the delete callback.
		if(stockiestreport.getLatestComments() == null ||
				stockiestreport.getLatestComments() == null &&
				stockiestreport.getLatestComments().size() == 0)
			llNoComments.setVisibility(View.VISIBLE);
		else{
			if(stockiestreport.getLatestComments().size() > 0){
				ArrayList<InnerComment> list = stockiestreport.getLatestComments();
				listComment.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Selecting the position equal to the item count scrolls the list to its end, so
				// the newest comment is visible.
				lvComments.setSelection(mAdapter.getCount());
			}

			mAdapter.setiAdapterEvent(new IssueCommentListAdapter.IAdapterEvent() {
				@Override
				public void onLastRowShown() {

				}

				@Override
				public void onDeleteItem(int position) {
					// The position indexes listComment directly, which works because the adapter
					// shows that same list.
					deleteComment(listComment.get(position), position);
				}
			});

			if(stockiestreport.getLatestComments().size() > 0)
				llNoComments.setVisibility(View.GONE);
			else
				llNoComments.setVisibility(View.VISIBLE);
		}
	}

	public void onAddPhotoClick(View v){
		// Each child of llPhoto is one attached photo, so the child count is the number of photos
		// so far.
		if(llPhoto.getChildCount() >= 5){
			final AlertDialog alert = new AlertDialog(this);
			alert.setMessage("You can add maximum 5 photos.");
			alert.setOkButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			alert.show();
		}else{
			Intent intent = new Intent(this, CamActivity.class);
			intent.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
			startActivityForResult(intent, RC_GET_IMAGE);
		}
	}

	public void btnBackClick(View v){
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Without this branch the activity finishes with Android's default result,
		// RESULT_CANCELED, and no data.
		if(commentStatusChanged){
			Intent intent = new Intent();
			intent.putExtra("data", (Serializable) listComment);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == RC_GET_IMAGE){
			// No Intent back from the camera screen means no photo view is added.
			if(data == null)
				return;

			Bundle extras = data.getExtras();
			imagePath = extras.getString("extra.path");

			LayoutInflater inflater = (LayoutInflater)
	                this.getSystemService(LAYOUT_INFLATER_SERVICE);
			final View vAddImage = inflater.inflate(R.layout.item_add_image_border, null);

			ImageView ivDeletePhoto = (ImageView) vAddImage.findViewById(R.id.ivDeletePhoto);
			ivDeletePhoto.setVisibility(View.VISIBLE);
			ivDeletePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the view's current index as a string, written by scanIndex.
					int index = Integer.parseInt(v.getTag().toString());
					llPhoto.removeViewAt(index);
					// Renumbering after a removal keeps the tags matching the positions; removing
					// index 1 of three photos turns the old index 2 into 1.
					scanIndex();
				}
			});

			ImageView ivPhoto = (ImageView) vAddImage.findViewById(R.id.ivPhoto);
			ivPhoto.setImageURI(Uri.parse(imagePath));
			// The image path is kept as the tag because onCommentSend reads these tags to build
			// the upload parameters.
			ivPhoto.setTag(imagePath);

			if(llPhoto.getChildCount() == 0)
				llPhoto.removeAllViews();

			// New photos go in at the front; scanIndex then renumbers every delete button, because
			// all earlier indexes shift by one.
			llPhoto.addView(vAddImage, 0);

			scanIndex();
		}
	}

	/*
	 * scan index of photos
	 */
	void scanIndex(){
		// Writes each photo's child index into its delete button's tag, then shows the photo panel
		// only while at least one photo is attached.
		for(int i = 0; i < llPhoto.getChildCount(); i++){
			View parentView = llPhoto.getChildAt(i);
			ImageView ivDeletePhoto = (ImageView) parentView.findViewById(R.id.ivDeletePhoto);
			ivDeletePhoto.setTag(i + "");
		}

		int visibility;

		if(llPhoto.getChildCount() == 0)
			visibility = View.GONE;
		else
			visibility = View.VISIBLE;

		llCommentPhotos.setVisibility(visibility);
	}

	@SuppressLint("NewApi")
	public void onCommentSend(View v){
		List<String> listPhotoParmsName = new ArrayList<String>();
		List<String> listPhotoParmsValue = new ArrayList<String>();

		if(TextUtils.isEmpty(edComment.getText().toString().trim())){
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage("You can't leave this empty. Please enter some meaningful Comments.");
			alert.show();
			return;
		}

		// The length limit applies to the untrimmed text, although the trimmed text is what gets
		// sent.
		if(edComment.getText().toString().length() > 500){
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage("You have typed more characters then permitted. (maximum limit is 500 charaters).");
			alert.show();
			return;
		}

		// Kept in the pd field so the task callback can dismiss it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();

		createCommentTask = new CreateCommentsTask(StockiestCommentActivity.this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}

				// When the task was cancelled, the progress dialog closes silently and the typed
				// text and photos stay in place.
				if(canceled)
					return;

				boolean status = false;

				// A success flag alone is not enough; the task must also have produced a result.
				if (success &&
						createCommentTask.getResult() != null) {
					status = true;

					if (status) {
						commentStatusChanged = true;

						CommentResult commentResult = createCommentTask.getResult();
						FlurryAgent.logEvent("Stockiest Inspection - Report Comment Submitted");
						if (commentResult.getComment() != null) {
							llNoComments.setVisibility(View.GONE);
						}

						// The returned comment is appended in place, so the adapter shows it after
						// the notify call.
						listComment.add(commentResult.getComment());
						mAdapter.notifyDataSetChanged();
						edComment.setText("");

						lvComments.setSelection(mAdapter.getCount());

						// After a successful post the attached photos are cleared and the photo
						// panel is hidden, ready for the next comment.
						if (llPhoto.getChildCount() > 0) {
							llPhoto.removeAllViews();
							llCommentPhotos.setVisibility(View.GONE);
						}
					} else {
						AlertDialog alert = new AlertDialog(StockiestCommentActivity.this);
						alert.setMessage(getString(R.string.error_create_comment));
						alert.show();
					}
				} else{
					CommentResult result = createCommentTask.getResult();
					if (result != null && result.getError() != null) {
						if(result.getError().getCode() == 104){
							String redirectUrl = result.getError().getMessage();

							if (!redirectUrl.startsWith("http://") && !redirectUrl.startsWith("https://"))
								redirectUrl = "http://" + redirectUrl;

							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
							startActivity(intent);
						}else if (result != null && result.getError() != null) {
							AlertDialog alert = new AlertDialog(StockiestCommentActivity.this);
							alert.setMessage(result.getError().getMessage());
							alert.show();
						}
					}else{
						AlertDialog alert = new AlertDialog(StockiestCommentActivity.this);
						alert.setMessage(getString(R.string.error_create_comment));
						alert.show();
					}
				}
			}
		});

		// Parameter names follow the child index: index 0 becomes "comment[photo]" and index 2
		// becomes "comment[photo3]". A child with a null tag is skipped but still uses up its
		// index.
		if(llPhoto.getChildCount() > 0){
			for(int i = 0; i < llPhoto.getChildCount(); i++){
				View parent = llPhoto.getChildAt(i);
				ImageView ivPhoto = (ImageView) parent.findViewById(R.id.ivPhoto);

				if(ivPhoto.getTag() != null){
					if(i == 0)
						listPhotoParmsName.add("comment[photo]");
					else
						listPhotoParmsName.add("comment[photo"+(i+1)+"]");

					listPhotoParmsValue.add(ivPhoto.getTag().toString());
				}
			}

		}
		// All task settings must be made before execute, because the task reads them when it runs.
		createCommentTask.setReport(false);
		createCommentTask.setListPhotoParmsName(listPhotoParmsName);
		createCommentTask.setListPhotoParmsValue(listPhotoParmsValue);
		createCommentTask.setType(getResources().getString(R.string.type_stockiest_report));
		// From Honeycomb on, executeOnExecutor with the thread pool lets this task run alongside
		// other AsyncTasks instead of queueing on the serial executor. The parameters are the
		// report id and the trimmed text.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			createCommentTask.execute(stockiestreport.get_id(),
					edComment.getText().toString().trim());
		else
			createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					stockiestreport.get_id(),
					edComment.getText().toString().trim());

		// Hides the soft keyboard once the send has started.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edComment.getWindowToken(), 0);
	}

	protected boolean noInternet(){
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Asks for confirmation in a YesNoDialog; only the right-hand "yes" button starts the server
	 * delete.
	 */
	private void deleteComment(final InnerComment item, final int position) {
		final YesNoDialog dlg = new YesNoDialog(this);
		dlg.setTitle(R.string.delete_comment);
		dlg.setMessage(R.string.delete_this_comment);
		dlg.setLeftText(R.string.no);
		dlg.setRightText(R.string.yes);
		dlg.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reuses the shared pd field. This dialog cannot be cancelled, so the user waits
				// for the delete callback.
				pd=new ProgressDialog(StockiestCommentActivity.this);
				pd.setCancelable(false);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage(getString(R.string.progress_dialog_please_wait));
				pd.show();

				final DeleteCommentTask task = new DeleteCommentTask(StockiestCommentActivity.this);
				task.setListener(new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean success, boolean canceled) {
						if(pd!=null && pd.isShowing()){
							pd.dismiss();
						}

						CommentResult result = task.getResult();

						// A failure whose result carries no error object closes the progress
						// dialog and shows nothing else.
						if(!success){

							if(result != null && result.getError() != null &&
									result.getError().getCode() == 104){
								String redirectUrl = result.getError().getMessage();

								if (!redirectUrl.startsWith("http://") && !redirectUrl.startsWith("https://"))
									redirectUrl = "http://" + redirectUrl;

								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
								startActivity(intent);
							}else if(result != null && result.getError() != null){
								AlertDialog alert = new AlertDialog(StockiestCommentActivity.this);
								alert.setMessage(result.getError().getMessage());
								alert.show();
							}
						}
						else if(success){
							commentStatusChanged = true;
							FlurryAgent.logEvent("Stockiest Inspection - Report Comment Deleted");
							if(mAdapter != null){
								// Removes the entry by the position captured when delete was
								// tapped, then refreshes the adapter.
								listComment.remove(position);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				});

				task.setType(getResources().getString(R.string.type_stockiest_report));
				task.setCommentId(item.getId());
				// The delete request needs the comment id, the report id and the type string from
				// resources.
				task.setReportId(stockiestreport.get_id());

				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					task.execute();
				else
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				// The confirmation dialog closes right after the task starts; the result is
				// handled later in the listener.
				dlg.dismiss();
			}
		});
		dlg.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

}
