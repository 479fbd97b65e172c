/*
 * Edits a citizen issue's status, category, zone and ward, and remark, then submits the change
 * through CreateCommentsTask. onCreate reads the current values from intent extras, and
 * initControls records the original zone, ward and category IDs so that isDetailModify can later
 * tell whether they changed. Zone and category are picked in separate activities whose results
 * come back through onActivityResult, while status is picked in a dialog backed by two parallel
 * string arrays. onUpdateClick checks connectivity and the remark and asks for confirmation when
 * an assigned issue's zone or category changed. onEditCitizenIssue then runs the task and, after
 * the user acknowledges success, broadcasts the new values locally and finishes.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.SingleCategorySelectionActivity;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.SingleZoneSelectionActivity;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.tasks.CreateCommentsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class EditIssueActivity extends RoboActivity {
    /**
     * Key under which the category picker is told that this is not a report.
     */
    private String EXTRA_IS_REPORT = "extra.is.report";
    /**
     * onActivityResult compares these with its second argument, the result code, so the picker
     * activities must finish with these values as their result code.
     */
    public static final int RC_GET_ZONES = 60;
    public static final int RC_GET_CATEGORIES = 70;

    public static final String EXTRA_ISSUE = "extra.issue";

    @InjectView(R.id.textStatus) private TypefaceTextView textStatus;
    @InjectView(R.id.textCategory) private TypefaceTextView textCategory;
    @InjectView(R.id.textZoneWard) private TypefaceTextView textZoneWard;
    @InjectView(R.id.editRemarks) private EditText editRemarks;

    private String zoneId;
    private String wardId;
    private String zoneName;
    private String wardName;
    private String categoryName;
    private String subCategoryName;
    private String statusName;
    private String assignTo;

    private String issueId;
    private int categoryId;
    private int subCategoryId;
    /**
     * statusCode stays null until a status is chosen in the dialog, and it is passed to the task
     * as it stands.
     */
    private String statusCode;

    // check if zone & category changes
    private String oldZoneID;
    private String oldWardID;
    private int oldCategoryId;
    private int oldSubCategoryId;

    private ProgressDialog pd;
    private CreateCommentsTask createCommentTask;
    /**
     * Set to true only when the user confirms the reassignment warning; cleared on cancel or
     * failure, and sent in the broadcast.
     */
    private boolean isUnassigned;

    /**
     * Index-aligned with the status_code array; one index from the dialog selects both the name
     * and the code.
     */
    private String[] statusNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_issue);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.containsKey("issue_Id")) {
                issueId = extras.getString("issue_Id");
            }
            if(extras.containsKey("category")) {
                categoryName = extras.getString("category");
            }
            if(extras.containsKey("category_id")) {
                categoryId = extras.getInt("category_id");
            }
            if(extras.containsKey("sub_category")) {
                subCategoryName = extras.getString("sub_category");
            }
            if(extras.containsKey("sub_category_id")) {
                subCategoryId = extras.getInt("sub_category_id");
            }
            if(extras.containsKey("zone_name")) {
                zoneName = extras.getString("zone_name");
            }
            if(extras.containsKey("ward_name")) {
                wardName = extras.getString("ward_name");
            }
            if(extras.containsKey("status_name")) {
                statusName = extras.getString("status_name");
            }
            if(extras.containsKey("zone_id")) {
                zoneId = extras.getString("zone_id");
            }
            if(extras.containsKey("ward_id")) {
                wardId = extras.getString("ward_id");
            }
            if(extras.containsKey("status_name")) {
                statusName = extras.getString("status_name");
            }
            if(extras.containsKey("assignTo")) {
                assignTo = extras.getString("assignTo");
            }
        }

        statusNames = getResources().getStringArray(R.array.status_names);
        initControls();
    }

    public void initControls(){
        textCategory.setText(subCategoryName);
        textZoneWard.setText(zoneName + " (" + wardName + ")");
        textStatus.setText(statusName);

        // The snapshot is taken after the extras are read, so isDetailModify compares later picks
        // against the values the screen opened with.
        oldZoneID = zoneId;
        oldWardID = wardId;
        oldCategoryId = categoryId;
        oldSubCategoryId = subCategoryId;
    }

    public void btnBackClick(View view) {

        finish();
    }

    public void onZoneClick(View view){
        Intent intent = new Intent(this, SingleZoneSelectionActivity.class);
        intent.putExtra("zone_id",zoneId);
        intent.putExtra("ward_id",wardId);
        startActivityForResult(intent, RC_GET_ZONES);
    }

    public void onStatusClick(View v) {

        // Preselects the current status, or the first entry when the name is not found.
        int selected = getStatusPosition(statusName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Status");
        builder.setSingleChoiceItems(statusNames, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog's index selects the matching code as well as the displayed name.
                statusCode = getStatusCode(which);
                textStatus.setText(statusNames[which]);
                statusName = statusNames[which];
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    public void onCategoryClick(View view){
        Intent intent = new Intent(EditIssueActivity.this, SingleCategorySelectionActivity.class);
        intent.putExtra(EXTRA_IS_REPORT, false);
        intent.putExtra("subcategoryId",subCategoryId);
        startActivityForResult(intent, RC_GET_CATEGORIES);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Replaces zone and ward IDs and names together, so the label and the task values stay
        // consistent.
        if (arg1 == RC_GET_ZONES) {
            wardId = arg2.getExtras().getString("ward_id");
            wardName = arg2.getExtras().getString("ward_name");
            zoneId = arg2.getExtras().getString("zone_id");
            zoneName = arg2.getExtras().getString("zone_name");
            textZoneWard.setText(zoneName + " (" + wardName + ")");

        } else if (arg1 == RC_GET_CATEGORIES) {
            categoryId = arg2.getExtras().getInt("category_id");
            subCategoryId = arg2.getExtras().getInt("sub_category_id");
            // A sub-category ID of 0 means a top-level category was chosen, so its name is shown;
            // otherwise the sub-category name is shown.
            if(subCategoryId == 0){
                categoryName = arg2.getExtras().getString("category_name");
                textCategory.setText(categoryName);
            }else {
                subCategoryName = arg2.getExtras().getString("sub_category_name");
                textCategory.setText(subCategoryName);
            }
        }
    }

    public void onUpdateClick(View v) {

        if(noInternet()) { return; }

        if (TextUtils.isEmpty(editRemarks.getText())) {
            com.fendevel.smartcity311.dialogs.AlertDialog dialog = new com.fendevel.smartcity311.dialogs.AlertDialog(this);
            dialog.setMessage("You can't leave this empty. Please enter some meaningful Remark.");
            dialog.show();
            return;
        }

        // assignTo must have come in through the assignTo extra, since it is dereferenced here.
        // The warning only appears for an assigned issue whose zone, ward or category changed, and
        // Save marks the issue as unassigned before submitting.
        if(!assignTo.equalsIgnoreCase("Unassigned") && isDetailModify()) {
            String msgFormat = getResources().getString(R.string.alert_message_zone_category);
            String message = String.format(msgFormat, assignTo);
            final YesNoDialog dlg = new YesNoDialog(EditIssueActivity.this);
            dlg.setTitle(R.string.alert);
            dlg.setMessage(message);
            dlg.setRightText(R.string.save);
            dlg.setLeftText(R.string.cancel);
            dlg.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isUnassigned = true;
                    onEditCitizenIssue();
                    dlg.dismiss();
                }
            });
            dlg.show();
        } else{
            onEditCitizenIssue();
        }
    }

    private boolean isDetailModify() {
        // A zone or ward counts as changed only when both old and new IDs are non-null and differ,
        // ignoring case.
        if(zoneId != null && oldZoneID != null) {
            if(!zoneId.equalsIgnoreCase(oldZoneID)) {
                return true;
            }
        }
        if(wardId != null && oldWardID != null) {
            if(!wardId.equalsIgnoreCase(oldWardID)) {
                return true;
            }
        }

        // Category IDs are compared as ints, and an ID missing from the extras stays 0 on both
        // sides.
        if(categoryId != oldCategoryId) {
            return true;
        }

        if(subCategoryId != oldSubCategoryId) {
            return true;
        }

        return false;
    }

    @SuppressLint("NewApi")
    public void onEditCitizenIssue(){
        // show progress dialog
        pd = new ProgressDialog(this);
        // The dialog can only be closed by the task callback, so the user cannot tap away while
        // the request runs.
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("Please wait...");
        pd.show();

        createCommentTask = new CreateCommentsTask(EditIssueActivity.this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean retValue, boolean cancelled) {
                // dismiss progress dialog
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // check if user cancelled
                if (cancelled) {
                    // user has cancelled
                    isUnassigned = false;
                    return;
                }

                // check if request executed successfully
                if (retValue && createCommentTask.getResult() != null) {
                    // display success or error message
                    if (retValue) {
                        // The server's message is shown first; the broadcast and finish wait until
                        // the user presses OK.
                        CommentResult result = createCommentTask.getResult();
                        com.fendevel.smartcity311.dialogs.AlertDialog dialog = new com.fendevel.smartcity311.dialogs.AlertDialog(EditIssueActivity.this);
                        dialog.setMessage(result.getMessage());
                        dialog.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                // The local broadcast with action edit_issue carries every edited
                                // value so a listening screen can update without reloading; finish
                                // follows right after sending.
                                intent.setAction("edit_issue");
                                intent.putExtra("issue_Id", issueId);
                                intent.putExtra("category", categoryName);
                                intent.putExtra("category_id", categoryId);
                                intent.putExtra("sub_category", subCategoryName);
                                intent.putExtra("sub_category_id", subCategoryId);
                                intent.putExtra("zone_name", zoneName);
                                intent.putExtra("ward_name", wardName);
                                intent.putExtra("status_name", statusName);
                                intent.putExtra("zone_id", zoneId);
                                intent.putExtra("ward_id", wardId);
                                intent.putExtra("unassigned", isUnassigned);
                                LocalBroadcastManager.getInstance(EditIssueActivity.this).sendBroadcast(intent);
                                finish();
                            }
                        });
                        dialog.show();
                    } else {
                        // alert user that their request did not execute
                        // successfully
                        com.fendevel.smartcity311.dialogs.AlertDialog dialog = new com.fendevel.smartcity311.dialogs.AlertDialog(EditIssueActivity.this);
                        dialog.setMessage(getString(R.string.error_update_issue));
                        dialog.show();
                    }

                } else { // request did not execute successfully
                    // Cleared so that a failed save does not report the issue as unassigned.
                    isUnassigned = false;
                    CommentResult result = createCommentTask.getResult();
                    if(result != null && result.getError() != null){
                        if(result.getError().getCode() == 104
                                && result.getError().getMessage() != null){
                            String uri = result.getError().getMessage();
                            if (!uri.startsWith("http://") && !uri.startsWith("https://"))
                                uri = "http://" + uri;

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            startActivity(browserIntent);
                        }else if(result != null && result.getError() != null && result.getError().getMessage() != null) {
                            com.fendevel.smartcity311.dialogs.AlertDialog dialog = new com.fendevel.smartcity311.dialogs.AlertDialog(EditIssueActivity.this);
                            dialog.setMessage(result.getError().getMessage());
                            dialog.show();
                        }
                    }else {
                        // No result or no error object falls back to the generic update error.
                        com.fendevel.smartcity311.dialogs.AlertDialog dialog = new com.fendevel.smartcity311.dialogs.AlertDialog(EditIssueActivity.this);
                        dialog.setMessage(R.string.error_update_issue);
                        dialog.show();
                    }
                }
            }
        });

        // Every setter must run before execute, because the task reads these values in the
        // background; the issue ID goes in as the first parameter.
        createCommentTask.setReport(false);
        createCommentTask.setType("edit_citizen_issue");
        createCommentTask.setWardId(wardId);
        createCommentTask.setZoneId(zoneId);
        createCommentTask.setWardName(wardName);
        createCommentTask.setZoneName(zoneName);
        createCommentTask.setCatId(categoryId);
        createCommentTask.setSubcatId(subCategoryId);
        createCommentTask.setIssueStatusCode(statusCode);
        createCommentTask.setObjectType("edit_issue");
        createCommentTask.setRemark(editRemarks.getText().toString().trim());

        // From Honeycomb on, the thread-pool executor runs this task alongside other AsyncTasks
        // instead of queuing it behind them on the default serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            createCommentTask.execute(new String[] { issueId, ""});
        } else {
            createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { issueId, ""});
        }
    }

    /**
     * The position must be a valid index into status_code, which is ordered like status_names.
     */
    public String getStatusCode(int statusPosition){
        String[] status_code = getResources().getStringArray(R.array.status_code);
        return status_code[statusPosition];
    }

    /**
     * Case-insensitive match by name; the first match wins, and 0 is returned when there is none.
     */
    public int getStatusPosition(String statusName){
        int statusPosition = 0;
        String[] status_name = getResources().getStringArray(R.array.status_names);

        for(int i = 0; i < status_name.length; i++){
            if(statusName.equalsIgnoreCase(status_name[i])){
                statusPosition = i;
                break;
            }
        }
        return statusPosition;
    }

    /**
     * <p>show no internet dialog.</p>
     *
     * @return true if no internet, else return false
     */
    protected boolean noInternet() {
        // Shows the no-internet dialog and returns true, so the caller stops before starting any
        // request.
        if (!EnvironmentUtils.isNetworkConnected()) {
            com.fendevel.smartcity311.dialogs.AlertDialog dialog = new com.fendevel.smartcity311.dialogs.AlertDialog(this);
            dialog.setMessage(R.string.msg_no_internet);
            dialog.show();
            return true;
        }
        return false;
    }
}
