/*
 * Shows the comments of one lease report and lets the user post a comment with up to five photos
 * or delete an existing one. The report id and the starting comment list arrive as intent extras,
 * and onCreate binds that list to a list adapter. The create and delete network tasks both change
 * this one shared listComment and set isDataChanged. Photos come back from a camera activity and
 * are kept as child views of llPhoto, with each path stored in the image view's tag, and
 * onCommentSend reads them back from there. btnBackClick returns the list and the flag to the
 * caller.
 */
package com.fendevel.smartcity311.fieldapp.leaseinspection;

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

public class LeaseReportCommentActivity extends RoboActivity {

	/**
	 * Passed to setResult as the result code in btnBackClick, not used as a request code.
	 */
	public final static int RC_GET_COMMENTS = 10 ;
	
	/**
	 * onActivityResult acts only on this request code and ignores the result code.
	 */
	public static final int RC_GET_IMAGE = 90; //for get photo response from camera

	public final static String EXTRA_COMMENT = "extra.comment";
	
	/**
	 * Stays null when the extra is absent, and is then sent as-is to both the create and delete
	 * tasks.
	 */
	private String leaseReportId;

	@InjectView(R.id.lvComments)
	private ListView lvComments;
	@InjectView(R.id.llCommentPhotos)
	private LinearLayout llCommentPhotos;
	@InjectView(R.id.llPhoto)
	private LinearLayout llPhoto;
	@InjectView(R.id.edComment)
	private EditText edComment;
	@InjectView(R.id.llNoComments)
	private LinearLayout llNoComments;

	/**
	 * Backs the adapter, so the positions reported by onDeleteItem index straight into it; adds
	 * and removes must go through this same instance or the rows shown and the data drift apart.
	 */
	private ArrayList<InnerComment> listComment;
	private IssueCommentListAdapter mAdapter;
	private GetIssueCommentsTask getIssueCommentsTask;
	private CreateCommentsTask createCommentTask;
	private ProgressDialog pd;
	
	private String imagePath;
	@InjectView(R.id.ibBack)	private ImageButton ibBack;
	/**
	 * Becomes true after any successful create or delete and is returned to the caller together
	 * with the list.
	 */
	private boolean isDataChanged ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lease_report_comment);

		// get parameters
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// get lease report id and its comments
		    if(bundle.containsKey(ViewLeaseReportPDFActivity.EXTRA_LEASE_REPORT_ID)) {
		    	leaseReportId = bundle.getString(ViewLeaseReportPDFActivity.EXTRA_LEASE_REPORT_ID);
		    }
		    if(bundle.containsKey(ViewLeaseReportPDFActivity.EXTRA_LEASE_COMMENT )){
		    	// Unchecked cast: an extra holding anything other than an ArrayList of
		    	// InnerComment throws ClassCastException here.
		    	listComment = (ArrayList<InnerComment>) bundle.getSerializable(ViewLeaseReportPDFActivity.EXTRA_LEASE_COMMENT ); 
		    }
		}

		// init controls
		initControls();

	// load comments
		loadComments();
	}

	/**
	 * This method initializes all controls
	 */
	private void initControls() {
		// init comment listview
		
		if(listComment==null){
			// Guarantees a non-null list before the adapter wraps it, so the later add and remove
			// calls need no null check.
			listComment = new ArrayList<InnerComment>();
		}
		
		mAdapter = new IssueCommentListAdapter(this, listComment,getResources().getString(R.string.type_commment_mining));
		mAdapter.setiAdapterEvent(new IssueCommentListAdapter.IAdapterEvent() {
			@Override
			public void onLastRowShown() {
			}

			@Override
			public void onDeleteItem(int positon) {
				// The position is valid for listComment only because the adapter was built on this
				// same list.
				InnerComment comment = listComment.get(positon);
				deleteComment(comment,positon);
			}
		});
		lvComments.setAdapter(mAdapter);

	}

	/**
	 * This method shows the comments passed to this screen
	 */
	@SuppressLint("NewApi")
	private void loadComments() {
	
	
		// show empty state when there are no comments
		if (checkEmptyData()) {
			// The empty state is only shown here; with comments present it keeps its layout
			// visibility.
			llNoComments.setVisibility(View.VISIBLE);
		} else {
			// notify adapter
			mAdapter.notifyDataSetChanged();
			
			// scroll listview to last row
			lvComments.setSelection(mAdapter.getCount());
		}
	}

	public void onAddPhotoClick(View v) {
		// The limit is counted from llPhoto's child views, so with five thumbnails attached a
		// sixth tap shows this alert and the camera is not opened.
		if(llPhoto.getChildCount() >=5){
			final AlertDialog alert = new AlertDialog(this);
			alert.setMessage("You can add maximum 5 photos.");
			alert.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					alert.dismiss();
				}
			});
			alert.show();
		}else{
			Intent intent = new Intent(this, CamActivity.class);
			// Marks the capture as a comment attachment for CamActivity.
			intent.putExtra("type",CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
			startActivityForResult(intent, RC_GET_IMAGE);
		}
		
	}

	public void btnBackClick(View v) {
		Intent in = new Intent();
		// The caller reads the "comments" and "isDataChanged" extras under result code
		// RC_GET_COMMENTS.
		in.putExtra("comments", listComment);
		in.putExtra("isDataChanged", isDataChanged);
		setResult(RC_GET_COMMENTS, in);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Runs ibBack's click handler first, then the default back handling.
		ibBack.performClick();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		if (requestCode == RC_GET_IMAGE) {
			// A camera result with no data is dropped without adding a photo.
			if(data == null) return;
			// The path read from "extra.path" is used both as the image URI and as the upload
			// value.
			imagePath= data.getExtras().getString("extra.path");
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_add_image_border, null);
			
			// add delete button
			ImageView ivDelete = (ImageView) view.findViewById(R.id.ivDeletePhoto);
			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds this item's index as set by scanIndex; removing a child shifts
					// every later one, so scanIndex must run again afterwards.
					int tag = Integer.parseInt(v.getTag().toString());
					llPhoto.removeViewAt(tag);
					// - scan and reassign the index
					scanIndex();
				}
			});
			
			// set photo path
			ImageView imageView = (ImageView) view.findViewById(R.id.ivPhoto);
			imageView.setImageURI(Uri.parse(imagePath)); //set bitmap
			// This tag is the only record of the photo's path; onCommentSend reads it back to
			// build the upload list.
			imageView.setTag(imagePath);
			
			// remove all old views
			if (llPhoto.getChildCount() == 0)
				llPhoto.removeAllViews();

			// add photo
			llPhoto.addView(view, 0);
			
			// - scan and reassign the index
			scanIndex();
			
		}
	}
	
	/**
	 * This method scans and reassigns the photo item index every time a photo is added or deleted
	 */
	void scanIndex() {
		// Rewrites each delete button's tag to its current child index; with photos at 0, 1 and 2,
		// deleting 1 moves the old 2 into slot 1 and it gets tag "1".
		for (int i = 0; i < llPhoto.getChildCount(); i++) {
			ImageView imageView = (ImageView) llPhoto.getChildAt(i).findViewById(R.id.ivDeletePhoto);
			imageView.setTag("" + i);
		}

		// update container visibility
		llCommentPhotos.setVisibility((llPhoto.getChildCount() == 0) ? View.GONE : View.VISIBLE);
	}


	/**
	 * This method is called when post comment button is clicked
	 */
	@SuppressLint("NewApi")
	public void onCommentSend(View v) {
		// Parallel lists: entry i of the names pairs with entry i of the values.
		List<String> photoParmsName = new ArrayList<String>() ;
		List<String> photoParmsValue= new ArrayList<String>() ;
	
		// check comment; whitespace-only text counts as empty, since the trimmed text is sent
		if (TextUtils.isEmpty(edComment.getText().toString().trim())) {
			final AlertDialog alert = new AlertDialog(this);
			alert.setMessage("You can't leave this empty. Please enter some meaningful Comments.");
			alert.show();
			return;
		}
		// Measures the untrimmed text, so surrounding spaces count toward the 500-character limit
		// even though the trimmed text is sent.
		if (edComment.getText().toString().length() > 500) {
			final AlertDialog alert = new AlertDialog(this);
			alert.setMessage("You have typed more characters then permitted. (maximum limit is 500 charaters).");
			alert.show();
			return;
		}

		// display progress dialog
		pd = new ProgressDialog(this);
		// Only outside touches are blocked here; the dialog is not made non-cancelable.
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();

		// create new create comments task
		createCommentTask = new CreateCommentsTask(this,
				new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean success, boolean cancelled) {
						
						// dismiss progress dialog
						if (pd != null && pd.isShowing())
							pd.dismiss();

						// if task is cancelled, we don't need to check the result
						if (cancelled)
							return;

						// check create comment result
						if (!success || createCommentTask.getResult() == null) {
							
							// Reached when the task failed or produced no result, so the result
							// may be null.
							CommentResult result = createCommentTask.getResult() ; 
							if(result!=null && result.getError()!=null){
								if (result.getError().getCode() == 104) {
									String url = result.getError().getMessage() ; 
									if (!url.startsWith("http://") && !url.startsWith("https://"))
									    url = "http://" + url;
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(browserIntent);	
								}else {
									
									if(result!=null && result.getError()!=null){
										final AlertDialog alert = new AlertDialog(LeaseReportCommentActivity.this);
										alert.setMessage(result.getError().getMessage());
										alert.show();
									}
								
								}
								
							} else{
								// show alert dialog
								final AlertDialog alert = new AlertDialog(LeaseReportCommentActivity.this);
								alert.setMessage(getString(R.string.error_create_comment));
								alert.show();
							}
							return;
						}else if (success) {
							// add the new comment to the list
							isDataChanged=true ; 
							// Here success is true and the result is non-null.
							CommentResult result = createCommentTask.getResult() ; 
							FlurryAgent.logEvent("Lease Inspection - Report Comment Submitted");
							InnerComment comment = result.getComment(); 
							// A missing comment in the result is skipped, but the form is still
							// cleared below.
							if (comment != null)
								listComment.add(comment);
							mAdapter.notifyDataSetChanged();
							edComment.setText("");
							lvComments.setSelection(mAdapter.getCount()); 
							// Clears the attached thumbnails once the comment has been posted.
							if(llPhoto.getChildCount()> 0){
								llPhoto.removeAllViews();
								llCommentPhotos.setVisibility(View.GONE);
							}
						
							// Hides the empty state because a comment now exists.
							llNoComments.setVisibility(View.GONE); 
						
						}else{
							
							// show alert dialog
							final AlertDialog alert = new AlertDialog(LeaseReportCommentActivity.this);
							alert.setMessage(getString(R.string.error_create_comment));
							alert.show();
						}
					}
				});

		// Names follow display order: three photos give comment[photo], comment[photo2] and
		// comment[photo3]; new photos are inserted at index 0, so the newest one is sent as
		// comment[photo].
		if (llPhoto.getChildCount() > 0) {
			for (int i = 0; i < llPhoto.getChildCount(); i++) {
				ImageView imageView = (ImageView) llPhoto.getChildAt(i).findViewById(R.id.ivPhoto);
				
				if (imageView.getTag() != null) {
					    if(i==0){
					      photoParmsName.add("comment[photo]");
					    }else {
						  photoParmsName.add("comment[photo"+(i+1)+"]");
					    }
						photoParmsValue.add(imageView.getTag().toString()); 
				}
			}
		}
		
		// hook up create comment task
		createCommentTask.setReport(false);
		createCommentTask.setListPhotoParmsName(photoParmsName);
		createCommentTask.setListPhotoParmsValue(photoParmsValue);
		createCommentTask.setType(getResources().getString(R.string.type_lease_report)) ; 
		// The task takes the report id and the trimmed text; from Honeycomb on it runs on the
		// thread pool instead of the default executor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// for pre HONEYCOMB : 3.2
			createCommentTask.execute(leaseReportId,edComment.getText().toString().trim());
		} else {
			createCommentTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, leaseReportId,edComment.getText().toString().trim());
		}

		// hide soft keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edComment.getWindowToken(), 0);
	
	}
	

	/**
	 * This method asks for confirmation before deleting a comment
	 */
	private void deleteComment(final InnerComment comment,final int position) {
		// check internet
		if (noInternet()) {
			// Connectivity is checked before the confirmation dialog, so no dialog appears
			// offline.
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(R.string.msg_no_internet);
			alert.show();
			return;
		}

		// show alert confirmation
		final YesNoDialog ynd = new YesNoDialog(LeaseReportCommentActivity.this);
		ynd.setTitle(R.string.delete_comment);
		ynd.setMessage(R.string.delete_this_comment);
		ynd.setLeftText(R.string.no);
		ynd.setRightText(R.string.yes);
		ynd.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ynd.dismiss();
			}
		});
		ynd.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// proceed delete comment
				onDeleteComment(comment,position);
				ynd.dismiss();
			}
		});
		ynd.show();
	}


	/**
	 * This method deletes a comment
	 */
	private void onDeleteComment(final InnerComment comment ,final int position) {
		// display progress dialog
		pd = new ProgressDialog(this);
		// The dialog cannot be cancelled, so it stays up until the task's listener dismisses it.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_please_wait));
		pd.show();

		// create new delete comment task
		final DeleteCommentTask task = new DeleteCommentTask(this);
		task.setListener(new NetworkTask.NetworkTaskListener() {
			
			@Override
			public void OnTaskCompleted(boolean success, boolean cancelled) {
			
				// dismiss progress dialog
				if (pd != null && pd.isShowing())
					pd.dismiss();
				
				CommentResult commentResult = task.getResult() ;
				// On failure, code 104 opens its URL in a browser the same way as on create; any
				// other failure shows the server's message or a fallback text.
				if(!success){
					if(commentResult!=null && commentResult.getError()!=null && commentResult.getError().getCode() == 104){
						String url = commentResult.getError().getMessage() ; 
						if (!url.startsWith("http://") && !url.startsWith("https://"))
						    url = "http://" + url;
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);				
					}else {
						final AlertDialog alert = new AlertDialog(LeaseReportCommentActivity.this);
						alert.setMessage(commentResult!=null && commentResult.getError()!=null ? commentResult.getError().getMessage() : "Unable to delete the comment. Please try again.");
						alert.show();
					}
				}else if (success == true) {
				FlurryAgent.logEvent("Lease Inspection - Report Comment Deleted");	
					if (mAdapter != null) {
						isDataChanged = true ; 
						// Removes by the position captured when delete was tapped, so the list
						// must not have shifted since the confirmation dialog opened.
						listComment.remove(position); 
						mAdapter.notifyDataSetChanged();
					}
					// Shows the empty state again once the last comment is gone.
					llNoComments.setVisibility((checkEmptyData()) ? View.VISIBLE : View.GONE);
				}
			}
		});
		// hook up delete comments task
		task.setType(getResources().getString(R.string.type_lease_report)) ; 
		// The server identifies the comment by its id together with the report id and the type
		// string.
		task.setCommentId(comment.getId()); 
		task.setReportId(leaseReportId) ; 
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// for pre HONEYCOMB : 3.2
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
		}
	}

	private boolean checkEmptyData() {
		// A null list counts as empty as well as a list of size zero.
		return listComment == null || listComment.size() <= 0;
	}

	/**
	 * This method checks whether there is any internet connection or not
	 */
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}
}
