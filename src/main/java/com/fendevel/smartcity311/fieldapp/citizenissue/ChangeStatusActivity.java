/*
 * Lets the user write a comment of up to 500 characters, attach photos from CamActivity and submit
 * both through CreateCommentsTask as a tag or status change on one issue. onCreate reads the issue
 * id, report flag and chosen action from the intent extras. Each returned photo is inserted at the
 * top of llPhoto, and scanIndex renumbers the delete buttons and switches the placeholder and
 * label. btnDoneClick checks the text, builds photo parameters from the image tags, configures and
 * starts the task, and its listener either reports an error or calls handleResponse, which returns
 * the comment and action to the caller.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.tasks.CreateCommentsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Shows screen for change status on an issue.
 */
public class ChangeStatusActivity extends RoboActivity {

    /**
     * Result-intent key under which handleResponse returns the created comment to the caller.
     */
    public static final String EXTRA_COMMENT = "extra.comment";
    /** Boolean value to indicate which screen it is reporting or detail  */
    public static final String EXTRA_IS_REPORT = "extra.is.report";
    /** Issue id extra passes id of issue in case of details screen. */
    public static final String EXTRA_ISSUE_ID = "extra.issue.id";
    /** The extra type. */
    public static final String EXTRA_TYPE = "extra.type";

    // Request code for comment image capture.
    public static final int RC_GET_IMAGE = 90;

    /**
     * Read from EXTRA_IS_REPORT and passed unchanged to the task through setReport.
     */
    private boolean isReport = false;

    /**
     * Kept as a field because the task listener reads the result back through it once the task
     * completes.
     */
    private CreateCommentsTask createCommentTask;
    private ProgressDialog pd;

    @InjectView(R.id.textCommentLabel)
    private TypefaceTextView textCommentLabel;

    @InjectView(R.id.edContent)
    private EditText edContent;
    @InjectView(R.id.llPhoto)
    private LinearLayout llPhoto;

    @InjectView(R.id.llPlaceHolderView)
    private LinearLayout llPlaceHolderView;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    /**
     * Issue id from EXTRA_ISSUE_ID, sent as the first task parameter; it stays null when the extra
     * is absent.
     */
    private String id;
    /**
     * Path of the most recently returned image, taken from the "extra.path" result extra.
     */
    private String imagePath = "";

    /**
     * Action chosen by the caller; it sets the title, decides whether tag or status fields are
     * sent, and is echoed back on success.
     */
    private InnerMenu selectedAction;

    /*
    * (non-Javadoc)
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_status);

        Bundle bundle = getIntent().getExtras();
        LogTag.d("test");
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_IS_REPORT)) {
                isReport = bundle.getBoolean(EXTRA_IS_REPORT);
            }

            id = bundle.getString(EXTRA_ISSUE_ID);

            // The same literal key is used again when the action is put into the result intent.
            if(bundle.containsKey("selected_action"))
                selectedAction = (InnerMenu) bundle.getSerializable("selected_action");

        }

        initControls();
        // The keyboard is shown on entry so the comment can be typed at once; btnDoneClick hides
        // it again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /**
     * Initialize controls.
     */
    private void initControls() {

        // The title is replaced only when the action has a non-empty nav name; otherwise the
        // layout's own title remains.
        if(selectedAction != null && selectedAction.getNavName() != null && !TextUtils.isEmpty(selectedAction.getNavName()))
                tfTitle.setText(selectedAction.getNavName());

        llPlaceHolderView.setBackgroundResource(UMApp.getApp().getThumbnail());
    }

    /**
     * Event handler for cancel button.
     * @param v
     */
    public void btnCancelClick(View v) {
        finish();
    }

    /**
     * Button click listener for 'Done' button.
     *
     * @param v the cliked view.
     */
    @SuppressLint("NewApi")
	public void btnDoneClick(View v) {
        List<String> photoParmsName = new ArrayList<String>();
        List<String> photoParmsValue = new ArrayList<String>();
    	// Text that is empty after trimming stops the submit with an alert, and nothing is sent.
    	if(TextUtils.isEmpty(edContent.getText().toString().trim())) {
    		AlertDialog alertDialog = new AlertDialog(ChangeStatusActivity.this);
    		alertDialog.setMessage("You can't leave this empty. Please enter some meaningfull Comments.");
    		alertDialog.show();    		
    		return;
    	} else if(edContent.getText().toString().length() > 500) {
    		AlertDialog alertDialog = new AlertDialog(ChangeStatusActivity.this);
    		alertDialog.setMessage("You have typed more characters then permitted. (maximum limit is 500 charaters).");
    		alertDialog.show();
    		return;
    	}

        // The progress dialog is shown before the task starts, and touching outside it does not
        // close it.
        pd = new ProgressDialog(this);

        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_update_issue_dialog_message));
        pd.show();

        createCommentTask = new CreateCommentsTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean successful, boolean isCancelled) {
                // The dialog is dismissed first, so it also closes when the task was cancelled.
                if(pd != null && pd.isShowing())
                    pd.dismiss();

                if (isCancelled)
                    return;

                CommentResult result = createCommentTask.getResult();

                if(!successful) {

                    if(result != null && result.getError() != null && result.getError().getCode() == 104) {
                        String url = result.getError().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } else if(result != null && result.getError() != null && result.getError().getMessage() != null) {
    			       AlertDialog alertDialog = new AlertDialog(ChangeStatusActivity.this);
    			       alertDialog.setMessage(result.getError().getMessage());
    			       alertDialog.show();                  	
                       
                    } else{
			    		AlertDialog alertDialog = new AlertDialog(ChangeStatusActivity.this);
					    alertDialog.setMessage(R.string.error_edit_issue);
					    alertDialog.show();
                    }

                    return;
                } else
                    handleResponse(result);
            }
        });
        // Photo parameter names follow child position: index 0 gives "comment[photo]", index 1
        // gives "comment[photo2]" and index 2 gives "comment[photo3]".
        if(llPhoto.getChildCount() > 0)
        	for(int i=0;i<llPhoto.getChildCount();i++) {
	    		ImageView ivPhoto = (ImageView) llPhoto.getChildAt(i).findViewById(R.id.ivPhoto);
	    		// Children without a tag are skipped, but the index still advances, so a name can
	    		// skip a number.
	    		if(ivPhoto.getTag() != null) {
	    			if(i==0)
	    				photoParmsName.add("comment[photo]");
	    			else
	    				photoParmsName.add("comment[photo"+(i+1)+"]");
			    	
			    	// The tag holds the image path set in onActivityResult, and that path is sent
			    	// as the parameter value.
			    	photoParmsValue.add(ivPhoto.getTag().toString());
	    		}
        	}
        createCommentTask.setReport(isReport);
        createCommentTask.setListPhotoParmsName(photoParmsName);
        createCommentTask.setListPhotoParmsValue(photoParmsValue);
        // Type and object type are fixed strings for every submit from this screen.
        createCommentTask.setType("edit_citizen_issue");
        createCommentTask.setObjectType("edit_issue");
        
        // "change_tag" sends the action's name and value as tag fields, and "change_status" sends
        // them as status fields; with no action or any other action, neither is set.
        if(selectedAction != null && selectedAction.getAction().equals("change_tag")) {
            createCommentTask.setIssueTagName(selectedAction.getName());
        	createCommentTask.setIssueTagCode(selectedAction.getValue());
        
        } else if(selectedAction != null && selectedAction.getAction().equals("change_status")) {
        	createCommentTask.setIssueStatusCode(selectedAction.getValue());
        	createCommentTask.setIssueStatusName(selectedAction.getName());
        }

        // From Honeycomb on, the thread pool executor is used so this task runs in parallel rather
        // than waiting behind other tasks; the parameters are the issue id and the trimmed
        // comment.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            createCommentTask.execute(new String[]{id, edContent.getText().toString().trim()});
        else
            createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{id, edContent.getText().toString().trim()});
        // For hiding KeyBoard
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
    }

    /**
     * Handles a successful {@link NetworkTask}'s result.
     *
     * @param result {@link CommentResult} instance to be processed.
     */
    private void handleResponse(final CommentResult result) {
    	final AlertDialog alert = new AlertDialog(ChangeStatusActivity.this);
    	// "Issue updated" is shown when the server result has no message.
    	alert.setMessage((result != null && result.getMessage() != null) ? result.getMessage() : "Issue updated");
        alert.setOkButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	alert.dismiss();
                Intent intent = new Intent();
                // Finishing with RESULT_OK and both extras happens only after the user presses OK
                // on the alert.
                intent.putExtra("selected_action", selectedAction);
                intent.putExtra(EXTRA_COMMENT, result.getComment());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        alert.show();
    }


    /**
     * Click handler get for attaching photo.
     * (currently opening camera.)
     *
     * @param v View instance clicked.
     */
    public void onAttachPhotoClicked(View v) {
        Intent intent = new Intent(this, CamActivity.class);
        // Opens the camera only; unlike onAddPhotoClick, this handler makes no five-photo check.
        intent.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
        startActivityForResult(intent, RC_GET_IMAGE);
    }
    
    /**
     * Onclick handler for add a new Photo link.
     * @param v
     * 
     * NOTE: by default only 5 photos can be added.
     */
	public void onAddPhotoClick(View v) {
		// Five or more photos in llPhoto block another capture with an alert.
		if(llPhoto.getChildCount() >= 5) {
			final AlertDialog alert = new AlertDialog(ChangeStatusActivity.this);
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
        Intent intent = new Intent(this, CamActivity.class);
        intent.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
        // This flag also asks CamActivity to offer the gallery.
        intent.putExtra("extra.is.show.gallery", true);
        startActivityForResult(intent, RC_GET_IMAGE);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without a data intent, for example from a cancelled capture, leaves the photo
        // list unchanged.
        if (data == null) 
            return;
        
        if (requestCode == RC_GET_IMAGE) {
            if (data == null) 
                return;
            
            imagePath = data.getExtras().getString("extra.path");
			// Load image.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Each returned image gets its own inflated item view, which holds a frame, a photo
			// and a delete button.
			View convertView = inflater.inflate(R.layout.item_add_image, null);
			
			FrameLayout flPhoto = (FrameLayout) convertView.findViewById(R.id.flPhoto);
			flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
			
			// Show the delete button.
			ImageView ivDelete = (ImageView) convertView.findViewById(R.id.ivDeletePhoto);
			ivDelete.setVisibility(View.VISIBLE);
			
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // The delete button's tag holds its item's current position in llPhoto; after
					 // removal scanIndex renumbers the rest. With tags 0, 1 and 2, deleting 0
					 // leaves two items retagged 0 and 1.
					 int index = Integer.parseInt(v.getTag().toString());
					 llPhoto.removeViewAt(index);
					 scanIndex();
					 
				}
			});
			
			ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			
			ivPhoto.setImageURI(Uri.parse(imagePath));
			// The path is stored on the view so btnDoneClick can collect it at submit time.
			ivPhoto.setTag(imagePath);
			if(llPhoto.getChildCount() == 0)
				llPhoto.removeAllViews();

			// Inserting at index 0 puts the newest photo first, so it is the one sent as
			// "comment[photo]".
			llPhoto.addView(convertView, 0);
			
			scanIndex();
        }
    }
    /**
     * Resets every delete tag to its child index, so the removeViewAt calls in the delete listener
     * hit the right item, and switches the placeholder and label to match whether any photo
     * remains.
     */
    void scanIndex() {
        for(int i=0;i<llPhoto.getChildCount();i++) {
            ImageView ivDelete = (ImageView) llPhoto.getChildAt(i).findViewById(R.id.ivDeletePhoto);
            ivDelete.setTag(""+i);
        }

		// With no photos the placeholder and the capture label appear; otherwise the placeholder
		// is hidden and the label offers adding another.
		if(llPhoto.getChildCount() == 0) {
		   showPlaceHolderView(true);
		   // Change text label.
		   textCommentLabel.setText(R.string.capture_image);
		 } else { // Else hide the placeholder view.
			showPlaceHolderView(false);
			// Change text label.
			textCommentLabel.setText(R.string.add_another);
		 }
	}

	/**
	 * Shows/hides place holder view.
	 *
	 * @param show if true it will show.
	 */
	private void showPlaceHolderView(boolean show) {
		// Hiding uses GONE rather than INVISIBLE, so the hidden placeholder takes no layout space.
		if(show)
			llPlaceHolderView.setVisibility(View.VISIBLE);
		else
			llPlaceHolderView.setVisibility(View.GONE);
	}
}
