/*
 * Shows the comments of one quarry permit, passed in under the extra "data", and lets the user
 * post a new comment with up to five photos or delete an existing one. Comments live in
 * listComment, which is the same list the adapter draws, so every add or remove is followed by
 * notifyDataSetChanged. Photos come back from CamActivity and sit as thumbnails in llPhoto. Each
 * thumbnail carries its file path in a tag, and scanIndex keeps the delete-button index tags in
 * step. A successful create or delete sets commentStatusChanged, and going back then returns the
 * updated list with RESULT_OK.
 */
package com.fendevel.smartcity311.fieldapp.quarrypermit;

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
import com.fendevel.smartcity311.network.result.Quarrypermits;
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

public class QuarryPermitCommentActivity extends RoboActivity {
    
    public static final String EXTRA_COMMENT = "extra.comment";
    /**
     * Request code for the camera screen, checked in onActivityResult.
     */
    public static final int RC_GET_IMAGE = 90;
    @InjectView(R.id.edComment)
    private EditText edComment;

    @InjectView(R.id.lvComments)
    private ListView lvComments;
    @InjectView(R.id.llPhoto)
    private LinearLayout llPhoto;
    @InjectView(R.id.llCommentPhotos)
    private LinearLayout llCommentPhotos;
    @InjectView(R.id.llNoComments)
    private LinearLayout llNoComments;
    /**
     * Kept as a field because the completion listener reads getResult from it. The field is
     * assigned before execute runs, so it is set by the time the listener fires.
     */
    private CreateCommentsTask createCommentTask;
    private String imagePath;
    private IssueCommentListAdapter mAdapter;
    /**
     * Shared by the create and delete flows; each flow replaces the reference with its own dialog.
     */
    private ProgressDialog pd;
    private Quarrypermits quarrypermits;
    private GetIssueCommentsTask getIssueCommentsTask;
    /**
     * The same instance is handed to the adapter, so changing it and notifying updates the list
     * view; it is also what goes back to the caller.
     */
    private List<InnerComment> listComment = new ArrayList<InnerComment>();
    /**
     * Becomes true only after a comment is created or deleted successfully, and decides whether
     * onBackPressed sets a result.
     */
    private boolean commentStatusChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter is built in initControls before loadComments runs, because loadComments
        // fills the list through mAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lease_report_comment);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras quarrypermits stays null, and loadComments then returns before
            // showing anything.
            quarrypermits = (Quarrypermits) extras
                    .getSerializable("data");
        }
        initControls();
        loadComments();
    }

    private void initControls() {
        mAdapter = new IssueCommentListAdapter(QuarryPermitCommentActivity.this,
                listComment,getResources().getString(R.string.type_commment_mining));
        lvComments.setAdapter(mAdapter);
    }

    @SuppressLint("NewApi")
    private void loadComments() {
        // A null comment list shows the empty state and installs no delete handler. A non-null
        // list installs the handler even when it is empty.
        if (quarrypermits == null)
            return;
        if (quarrypermits.getLatest_comments() == null)
            llNoComments.setVisibility(View.VISIBLE);
        else {
            if (quarrypermits.getLatest_comments().size() > 0) {
                ArrayList<InnerComment> temp = quarrypermits
                        .getLatest_comments();
                listComment.addAll(temp);
                mAdapter.notifyDataSetChanged();
                // Selecting at the item count scrolls to the end, where the newest comments are.
                lvComments.setSelection(mAdapter.getCount());
            }
            mAdapter.setiAdapterEvent(new IssueCommentListAdapter.IAdapterEvent() {
                @Override
                public void onLastRowShown() {
                }
                public void onDeleteItem(int position) {
                    // The adapter position indexes listComment directly, because the adapter draws
                    // that same list.
                    deleteComment(listComment.get(position), position);
                }
            });
            if (quarrypermits.getLatest_comments().size() > 0)
                llNoComments.setVisibility(View.GONE);
            else
                llNoComments.setVisibility(View.VISIBLE);
        }
    }

    public void onAddPhotoClick(View v) {
        // Each child of llPhoto is one thumbnail, so the child count is the number of attached
        // photos.
        if (llPhoto
                .getChildCount() >= 5) {
            final AlertDialog alert = new AlertDialog(
                    QuarryPermitCommentActivity.this);
            alert.setMessage("You can add maximum 5 photos.");
            alert.setOkButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();
        } else {
            Intent intent = new Intent(QuarryPermitCommentActivity.this,
                    CamActivity.class);
            // Opens the camera in comment-attachment mode; the chosen path comes back under
            // RC_GET_IMAGE.
            intent.putExtra("type",
                    CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
            startActivityForResult(intent, RC_GET_IMAGE);
        }
    }

    public void btnBackClick(View v) {
        onBackPressed();
    }
    
    @Override
    public void onBackPressed() {
        if (commentStatusChanged) {
            Intent data = new Intent();
            // The cast holds because listComment is created as an ArrayList. When nothing changed,
            // no result is set and the caller gets the default.
            data.putExtra("data", (Serializable) listComment);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
        case RC_GET_IMAGE:
            // A null intent, for example when the camera screen is left without a photo, adds
            // nothing.
            if (data == null)
                return;
            imagePath = data.getExtras().getString("extra.path");
            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.item_add_image_border, null);
            ImageView iv = (ImageView) view.findViewById(R.id.ivDeletePhoto);
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the index that scanIndex last wrote. That is why scanIndex runs again
                    // after every removal: later thumbnails shift down by one.
                    int index = Integer.parseInt(v.getTag().toString());
                    llPhoto.removeViewAt(index);
                    scanIndex();
                }
            });

            ImageView imageView = (ImageView) view.findViewById(R.id.ivPhoto);
            imageView.setImageURI(Uri.parse(imagePath));
            // The tag holds the file path that onCommentSend reads back to build the upload list.
            imageView.setTag(imagePath);

            if (llPhoto.getChildCount() == 0)
                llPhoto.removeAllViews();
            // New photos go to the front. Adding A and then B gives children [B, A], so B is sent
            // as the first photo.
            llPhoto.addView(view, 0);
            scanIndex();
            break;
        }
    }

    /**
     * Rewrites each delete button's tag to its current position, 0 to n-1. After index 1 is
     * removed from three photos, the old index 2 becomes 1. It also hides the photo area when no
     * thumbnails remain.
     */
    void scanIndex() {
        ImageView ivDelete;
        for (int i = 0; i < llPhoto.getChildCount(); i++) {
            ivDelete = (ImageView) llPhoto.getChildAt(i).findViewById(
                    R.id.ivDeletePhoto);
            ivDelete.setTag("" + i);
        }
        llCommentPhotos
                .setVisibility(llPhoto.getChildCount() == 0 ? View.GONE
                        : View.VISIBLE);
    }

    @SuppressLint("NewApi")
    public void onCommentSend(View v) {
        List<String> listPhotoParmsName = new ArrayList<String>();
        List<String> listPhotoParmsValue = new ArrayList<String>();
        // A field that is empty after trimming is rejected here. The text sent is trimmed as well.
        if (TextUtils.isEmpty(edComment.getText().toString().trim())) {
            AlertDialog dialog = new AlertDialog(QuarryPermitCommentActivity.this);
            dialog.setMessage("You can't leave this empty. Please enter some meaningful Comments.");
            dialog.show();
            return;
        }

        // The 500-character limit is checked on the untrimmed text, so leading and trailing spaces
        // count toward it.
        if ((edComment.getText().toString()).length() > 500) {
            AlertDialog dialog = new AlertDialog(QuarryPermitCommentActivity.this);
            dialog.setMessage("You have typed more characters then permitted. (maximum limit is 500 charaters).");
            dialog.show();
            return;
        }

        pd = new ProgressDialog(QuarryPermitCommentActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();
        createCommentTask = new CreateCommentsTask(
                QuarryPermitCommentActivity.this, new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean isCanceled) {
                // A cancelled task only closes the progress dialog and shows no message.
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (isCanceled)
                    return;
                // Failure is assumed when the task reports no success or returns no result. Error
                // code 104 opens a browser, any other error object shows the server's message, and
                // no error object shows a generic string.
                if (!isSuccess
                        || createCommentTask.getResult() == null) {
                    CommentResult result = createCommentTask.getResult();
                    if (result != null && result.getError() != null) {
                        if (result.getError().getCode() == 104) {
                            // Error 104 carries a URL to open in the browser
                            String forceUrl = result.getError().getMessage();
                            if (!forceUrl.startsWith("http://") && !forceUrl.startsWith("https://")) {
                                forceUrl = "http://" + forceUrl;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(forceUrl));
                            startActivity(browserIntent);
                        } else if (result != null && result.getError() != null) {
                            AlertDialog dialog = new AlertDialog(QuarryPermitCommentActivity.this);
                            dialog.setMessage(result.getError().getMessage());
                            dialog.show();
                        }
                    } else {
                        AlertDialog dialog = new AlertDialog(QuarryPermitCommentActivity.this);
                        dialog.setMessage(getString(R.string.error_create_comment));
                        dialog.show();
                    }
                } else {
                    if (isSuccess) {
                        // On success, an analytics event is logged, the returned comment is
                        // appended if present, the input is cleared, and the list scrolls to the
                        // new entry.
                        commentStatusChanged = true;
                        CommentResult result = createCommentTask.getResult();
                        FlurryAgent.logEvent("Stockiest Inspection - Report Comment Submitted");
                        if (result.getComment() != null) {
                            llNoComments.setVisibility(View.GONE);
                            listComment.add(result.getComment());
                        }
                        mAdapter.notifyDataSetChanged();
                        edComment.setText("");
                        lvComments.setSelection(mAdapter.getCount());
                        // The attached photos are cleared after a successful post, so the next
                        // comment starts with none.
                        if (llPhoto.getChildCount() > 0) {
                            llPhoto.removeAllViews();
                            llCommentPhotos.setVisibility(View.GONE);
                        }
                    } else {
                        AlertDialog dialog = new AlertDialog(QuarryPermitCommentActivity.this);
                        dialog.setMessage(getString(R.string.error_create_comment));
                        dialog.show();
                    }
                }
            }
        });
        ImageView imageView;
        // Names follow each child's index, not the count of photos added. Three photos become
        // comment[photo], comment[photo2] and comment[photo3]. The name and value lists stay
        // matched by position.
        if (llPhoto.getChildCount() > 0) {
            for (int i = 0; i < llPhoto.getChildCount(); i++) {
                imageView = (ImageView) llPhoto.getChildAt(i).findViewById(
                        R.id.ivPhoto);
                if (imageView.getTag() != null) {

                    // First photo is "comment[photo]", later ones are numbered from 2
                    if(i==0){
                        listPhotoParmsName
                                .add("comment[photo]");
                    }

                    else

                        listPhotoParmsName
                                .add("comment[photo" + (i+1) + "]");
                    listPhotoParmsValue.add(imageView.getTag().toString());
                }
            }
        }
        // The task is configured after its listener is built but before it starts; the photo lists
        // must be set before execute.
        createCommentTask.setReport(false);
        createCommentTask.setListPhotoParmsName(listPhotoParmsName);
        createCommentTask.setListPhotoParmsValue(listPhotoParmsValue);
        createCommentTask.setType(getResources().getString(R.string.type_quarrypermits_report));

        // From Honeycomb on, the thread pool executor runs the task in parallel instead of on the
        // default serial executor. In both branches the parameters are the permit id first and
        // then the trimmed text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            createCommentTask.execute(new String[]{quarrypermits.get_id(),
                    edComment.getText().toString().trim()});
        else
            createCommentTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                            quarrypermits.get_id(),
                            edComment.getText().toString().trim()});
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edComment.getWindowToken(), 0);
    }

    private void deleteComment(final InnerComment comment, final int position) {
        // Asks for confirmation first. Yes starts the delete with a progress dialog; No only
        // closes the dialog.
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_comment);
        dlg.setMessage(R.string.delete_this_comment);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd = new ProgressDialog(QuarryPermitCommentActivity.this);
                // The progress dialog cannot be cancelled, so the user waits for the server's
                // answer.
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage(getString(R.string.progress_dialog_please_wait));
                pd.show();
                final DeleteCommentTask task = new DeleteCommentTask(QuarryPermitCommentActivity.this);
                task.setListener(new NetworkTask.NetworkTaskListener() {
                    @Override
                    public void OnTaskCompleted(boolean isResultOk, boolean isCanceled) {
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        CommentResult result = task.getResult();
                        if (!isResultOk) {
                            if(result != null && result.getError()!= null && result.getError().getCode() == 104) {
                                // Error 104 carries a URL to open in the browser
                                String forceUrl = result.getError().getMessage();
                                if (!forceUrl.startsWith("http://") && !forceUrl.startsWith("https://")) {
                                    forceUrl = "http://" + forceUrl;
                                }
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(forceUrl));
                                startActivity(browserIntent);
                            } else {
                                AlertDialog dialog = new AlertDialog(QuarryPermitCommentActivity.this);
                                // Shows the server's message when one came back, or a fixed retry
                                // message otherwise.
                                dialog.setMessage(result != null && result.getError() != null
                                        ? result.getError().getMessage()
                                        : "Unable to delete the comment. Please try again.");
                                dialog.show();
                            }
                        } else if (isResultOk) {
                            commentStatusChanged = true;
                            FlurryAgent.logEvent("Stockiest Inspection - Report Comment Deleted");
                            if (mAdapter != null) {
                                // Removes by the position captured when the dialog opened, which
                                // indexes the list the adapter shows.
                                listComment.remove(position);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                task.setType(getResources().getString(R.string.type_quarrypermits_report));
                // The comment and permit ids are passed through setters, so the task runs with an
                // empty parameter array.
                task.setCommentId(comment.getId());
                task.setReportId(quarrypermits.get_id());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    task.execute(new String[0]);
                else
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                // The confirmation closes right after the task starts; the progress dialog stays
                // until the task completes.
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

    protected boolean noInternet() {
        // Delegates the connectivity check to CheckupUtils with this activity as context.
        return CheckupUtils.noInternet(this);
    }
}
