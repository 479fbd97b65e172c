/*
 * Shows and edits the comment thread of a lease technical report that arrives as the serializable
 * "data" extra. onCreate loads the report's latest comments into a list view. onCommentSend posts
 * new text plus up to five camera photos through CreateCommentsTask, and confirmed deletions go
 * through DeleteCommentTask. Both tasks report back through NetworkTaskListener, where the shared
 * listComment is changed and the adapter refreshed. Any successful create or delete sets a flag,
 * so that leaving the screen hands the updated list back to the caller.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.adapter.IssueCommentListAdapter;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerComment;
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

public class LeaseTechnicalCommentActivity extends RoboActivity {

    public static final String EXTRA_COMMENT = "extra.comment";
    /**
     * Request code for the camera screen; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int RC_GET_IMAGE = 0x5a;

    @InjectView(R.id.edComment)
    private EditText edComment;

    @InjectView(R.id.lvComments)
    private ListView lvComments;

    @InjectView(R.id.llCommentPhotos)
    private LinearLayout llCommentPhotos;
    
    @InjectView(R.id.llNoComments)
    private LinearLayout llNoComments;
    
    @InjectView(R.id.llPhoto)
    private LinearLayout llPhoto;
    /**
     * One progress dialog field shared by the send and delete flows; each flow creates it before
     * starting its task and dismisses it in the task callback.
     */
    private ProgressDialog pd;
    private CreateCommentsTask createCommentTask;
    private GetIssueCommentsTask getIssueCommentsTask;
    /**
     * Backing list of the adapter, so code adds to or removes from it and then calls
     * notifyDataSetChanged to redraw.
     */
    private List<InnerComment> listComment = new ArrayList<InnerComment>();
    private IssueCommentListAdapter mAdapter;
    private String imagePath;
    private Leasetechnicalreports leaseTechnicalReports;
    /**
     * Set only after a successful create or delete; onBackPressed checks it to decide whether to
     * return data.
     */
    private boolean commentStatusChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lease_report_comment);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The report stays null when there are no extras; loadComments then returns early,
            // while sending and deleting read its id.
            leaseTechnicalReports = (Leasetechnicalreports) extras.getSerializable("data");
        }

        initControls();
        loadComments();
    }

    private void initControls() {
        // The adapter wraps listComment itself, so a list position passed back by the adapter
        // indexes listComment directly.
        mAdapter = new IssueCommentListAdapter(this, listComment, getResources().getString(R.string.type_commment_mining));
        
        lvComments.setAdapter(mAdapter);
    }

    /*************************************************** COMMENTS *********************************************/
    @SuppressLint("NewApi")
    private void loadComments() {
    	// Returns before touching the no-comments placeholder or registering the delete callback.
    	if(leaseTechnicalReports == null){
			return;
		}
        
        // In effect, only a non-null latest-comments list enters this branch; a null list skips to
        // the placeholder below.
        if(leaseTechnicalReports.getLatestComments() != null && (leaseTechnicalReports.getLatestComments() != null || leaseTechnicalReports.getLatestComments().size() != 0)){
				if(leaseTechnicalReports.getLatestComments().size() > 0){
				ArrayList<InnerComment> lastestComments = leaseTechnicalReports.getLatestComments();
		        
		        listComment.addAll(lastestComments);
		        mAdapter.notifyDataSetChanged();
		        // Selecting the position equal to the count scrolls to the end, so the newest
		        // comment is visible.
		        lvComments.setSelection(mAdapter.getCount());
			}
            // The delete callback is registered even when the list is empty, so comments added
            // later by sending can also be deleted.
            mAdapter.setiAdapterEvent(new IssueCommentListAdapter.IAdapterEvent() {
              
            	
                @Override
                public void onDeleteItem(int position) {
                    deleteComment(listComment.get(position), position);
                }
                
				@Override
				public void onLastRowShown() {
					
				}
            });
            
			if(leaseTechnicalReports.getLatestComments().size() > 0){
				//hide the no-comments placeholder
				llNoComments.setVisibility(View.GONE);
			}else{
				//show the no-comments placeholder
				llNoComments.setVisibility(View.VISIBLE);
			}
			return;
		}
        // Reached only when the report has no latest-comments list.
        llNoComments.setVisibility(View.VISIBLE);
    }


    /************************************************* ACTION BUTTONS *****************************************/
    public void onAddPhotoClick(View v) {
        // Caps attachments at five thumbnails; with five already shown, a sixth tap only shows the
        // alert and the camera is not opened.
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
			return;
		}
        Intent i = new Intent(this, CamActivity.class);
        // Tells the camera screen that the image is a comment attachment.
        i.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
        startActivityForResult(i, RC_GET_IMAGE);
    }

    /************************************************** LISTENERS *********************************************/


    public void btnBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
    	if (commentStatusChanged) {
            Intent i = new Intent();
            // Without a change, no result is set, so the caller receives the platform default
            // RESULT_CANCELED with no data.
            i.putExtra("data", (Serializable) listComment);
            setResult(RESULT_OK, i);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	if (requestCode == RC_GET_IMAGE) {
            // No data means the camera screen closed without returning an image.
            if (data == null) {
                return;
            }
            // Besides this field, the path is kept as the tag of the thumbnail's image view, and
            // onCommentSend reads that tag, not this field.
            imagePath = data.getExtras().getString("extra.path");
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            
            View photoItem = inflater.inflate(R.layout.item_add_image_border, null);
            ImageView ivDelete = (ImageView) photoItem.findViewById(R.id.ivDeletePhoto);
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag is the current index written by scanIndex, so the click removes the
					// thumbnail at its present position.
					int position = Integer.parseInt(v.getTag().toString());
					llPhoto.removeViewAt(position);
					scanIndex();
				}
			});
            ImageView ivPhoto = (ImageView) photoItem.findViewById(R.id.ivPhoto);
            ivPhoto.setImageURI(Uri.parse(imagePath));
            ivPhoto.setTag(imagePath);
            if(llPhoto.getChildCount() == 0){
        		llPhoto.removeAllViews();
        	}
            // New photos go in at index 0, shifting every older thumbnail right by one; scanIndex
            // then rewrites all delete-button indexes.
            llPhoto.addView(photoItem, 0);
            scanIndex();
        }
    }
    
   void scanIndex() {
    	// Renumbers delete buttons after each add or remove; for example, after removing index 1
    	// of three thumbnails, the former index 2 is retagged "1".
    	for(int i = 0; i< llPhoto.getChildCount();i++){
    		ImageView ivDelete = (ImageView) llPhoto.getChildAt(i).findViewById(R.id.ivDeletePhoto);
    		ivDelete.setTag(""+i);
    	}
    	
    	
    	// The photo strip is hidden once the last thumbnail is gone and shown again when one is
    	// added.
    	if(llPhoto.getChildCount() == 0){
    		llCommentPhotos.setVisibility(View.GONE);
    	}else{
    		llCommentPhotos.setVisibility(View.VISIBLE);
    	}
	}

	/**
     * CREATE COMMENT
     * {@link CreateCommentsTask}
     */
    @SuppressLint("NewApi")
	public void onCommentSend(View v) {
        List<String> listPhotoParamsName =  new ArrayList<String>();
        List<String> listPhotoParamsValue =  new ArrayList<String>();
        
        // Whitespace-only text counts as empty, since the text is trimmed when it is sent.
        if (TextUtils.isEmpty(edComment.getText().toString().trim())) {
        	AlertDialog alert = new AlertDialog(this);
        	alert.setMessage("You can't leave this empty. Please enter some meaningful Comments.");
        	alert.show();
            return;
        }
        
        // Length is checked on the untrimmed text, so leading and trailing spaces count toward the
        // 500 limit.
        if (edComment.getText().toString().length() > 500) {
        	AlertDialog alert = new AlertDialog(this);
        	alert.setMessage("You have typed more characters then permitted. (maximum limit is 500 charaters).");
        	alert.show();
            return;
        }

        // Shown before the task starts and dismissed first in its callback, whatever the outcome.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();
		createCommentTask = new CreateCommentsTask(this, new NetworkTask.NetworkTaskListener() {
			
			@Override
			public void OnTaskCompleted(boolean successful, boolean cancelled) {
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				
				if(cancelled){
					return;
				}
				
				// Counts as success only when the task both succeeded and produced a result.
				if(successful && createCommentTask.getResult() != null){
					if(successful){
						commentStatusChanged = true;
						CommentResult result = createCommentTask.getResult();
						FlurryAgent.logEvent("Spot Inspection - Report Comment Submitted");
						if(result.getComment() != null){
							llNoComments.setVisibility(View.GONE);
							// The comment returned by the server is appended; if none comes back,
							// the list stays the same, but the change flag is still set.
							listComment.add(result.getComment());
						}
						
						
						IssueCommentListAdapter mAdapter = null;
						mAdapter = LeaseTechnicalCommentActivity.this.mAdapter;
						LeaseTechnicalCommentActivity.this.mAdapter.notifyDataSetChanged();
						// After a successful send, the input and any attached thumbnails are
						// cleared for the next comment.
						edComment.setText("");
						lvComments.setSelection(LeaseTechnicalCommentActivity.this.mAdapter.getCount());
						if(llPhoto.getChildCount() > 0){
							llPhoto.removeAllViews();
							llCommentPhotos.setVisibility(View.GONE);
						}
					}else{
						final AlertDialog dialog = new AlertDialog(LeaseTechnicalCommentActivity.this);
						dialog.setMessage(LeaseTechnicalCommentActivity.this.getString(R.string.error_create_comment));
				    	dialog.show();
					}
					return;
				}else{
					CommentResult result = createCommentTask.getResult();
					
					if(result != null && result.getError() != null){
						if(result.getError().getCode() == 104){
							String url = result.getError().getMessage();
							if(!(url.startsWith("http://") || url.startsWith("https://"))){
								  url = "http://"+url;
							}
						Intent i = new Intent(Intent.ACTION_VIEW,	Uri.parse(url));
						startActivity(i);
						return;
						}else{
							if(result != null && result.getError() != null){
								final AlertDialog dialog = new AlertDialog(LeaseTechnicalCommentActivity.this);
								dialog.setMessage(result.getError().getMessage());
						    	dialog.show();
							}
						}
					}else{
					// Failure with no result or no error object falls back to the generic
					// create-comment error text.
					final AlertDialog dialog = new AlertDialog(LeaseTechnicalCommentActivity.this);
					dialog.setMessage(LeaseTechnicalCommentActivity.this.getString(R.string.error_create_comment));
			    	dialog.show();
			    	
					}
				}
			}
		});
        // Upload field names come from thumbnail positions: index 0 is "comment[photo]", index 1
        // "comment[photo2]", index 2 "comment[photo3]". Because new photos go in at the front, the
        // newest photo is "comment[photo]". A thumbnail with no tag is skipped, but later names
        // still use their own index.
        if(llPhoto.getChildCount() > 0){
        	for(int i=0;i<llPhoto.getChildCount();i++){
    		View v1 = llPhoto.getChildAt(i);
    		ImageView photo = (ImageView) v1.findViewById(R.id.ivPhoto);
    		if(photo.getTag() != null){
    			if(i == 0){
    			listPhotoParamsName.add("comment[photo]");
    			}else{
    				listPhotoParamsName.add("comment[photo"+(i+1)+"]");
    			}
    			listPhotoParamsValue.add(photo.getTag().toString());
    		}
        	}
		}
        createCommentTask.setReport(false);
        createCommentTask.setListPhotoParmsName(listPhotoParamsName);
        createCommentTask.setListPhotoParmsValue(listPhotoParamsValue);
        // The resource string tells the task which kind of report the comment belongs to.
        createCommentTask.setType(getResources().getString(R.string.type_lease_technical_report));
        // Below Honeycomb, plain execute is used; on later versions the thread-pool executor lets
        // this task run alongside other AsyncTasks instead of waiting on the default serial
        // executor.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			// The report id and trimmed comment text are the task's two parameters.
			createCommentTask.execute(leaseTechnicalReports.get_id(), edComment.getText().toString().trim());
		}else{
			createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, leaseTechnicalReports.get_id(), edComment.getText().toString().trim());
		}
        // The keyboard is hidden as soon as the task is dispatched, not when it completes.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edComment.getWindowToken(), 0);
    }

    /**
     * The position is captured when deletion is requested and is removed from listComment only
     * after the server confirms.
     */
    private void deleteComment(final InnerComment comment, final int position) {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_comment);
        dlg.setMessage(R.string.delete_this_comment);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd = new ProgressDialog(LeaseTechnicalCommentActivity.this);
                // Not cancelable, so the user cannot dismiss the dialog while the deletion is
                // running.
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage(getString(R.string.progress_dialog_please_wait));
                pd.show();
				final DeleteCommentTask task = new DeleteCommentTask(
						LeaseTechnicalCommentActivity.this);

				task.setListener(new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean successful,
							boolean cancelled) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						CommentResult result = task.getResult();
						
						// A failure without an error object ends silently apart from dismissing
						// the progress dialog.
						if (!successful) {
							if (result != null && result.getError() != null) {
								// Same code-104 handling as in the create flow: the message is
								// opened as a web address.
								if (result.getError().getCode() == 104) {
									String url = result.getError().getMessage();
									if (!(url.startsWith("http://") || url
											.startsWith("https://"))) {
										url = "http://" + url;
									}
									Intent i = new Intent(Intent.ACTION_VIEW,
											Uri.parse(url));
									startActivity(i);
									return;
								}  else {
									final AlertDialog dialog = new AlertDialog(
											LeaseTechnicalCommentActivity.this);
									dialog.setMessage(result.getError().getMessage());
									dialog.show();
								}
							}
							
							
						} else {
							if(successful){
								commentStatusChanged = true;
								FlurryAgent.logEvent("Spot Inspection - Report Comment Deleted");
								// The local list entry is removed only when an adapter exists to
								// redraw it.
								if (mAdapter != null) {
									listComment.remove(position);
							        mAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
				task.setType(getResources().getString(R.string.type_lease_technical_report));
				task.setCommentId(comment.getId());
				// The server call is identified by report id, comment id and report type, all set
				// before execution.
				task.setReportId(leaseTechnicalReports.get_id());
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					task.execute();
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				// The confirmation dialog closes right after the task starts; the progress dialog
				// covers the wait.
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

    /**
     * Delegates the connectivity check to CheckupUtils, with this activity as context.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

}
