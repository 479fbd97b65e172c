/*
 * Builds a flying-squad order on one screen by collecting two photos, an order number with its
 * date, and a set of officers, then submits it over the network. Each add button starts another
 * activity for a result under its own request code. onActivityResult stores what comes back into
 * the shared fsOrder and updates that part's preview, placeholder and checkbox. On submit,
 * checkFields runs first. Only when it returns an empty message does createLeaseInspection show a
 * blocking progress dialog and start CreateFSOrderTask with fsOrder, whose listener then picks a
 * dialog or screen from the outcome.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.ShowPhotoActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FlyingSquadMenuActivity;
import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreateFSOrderTask;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CreateFSOrderActivity extends RoboActivity {

    @InjectView (R.id.tvOrderNumber)
    private TextView tvOrderNumber;

    @InjectView (R.id.tvOrderDate)
    private TextView tvOrderDate;

    @InjectView (R.id.tvSelectOfficer)
    private TextView tvSelectOfficer;

    /**
     * The checkboxes only mirror which parts of fsOrder are filled; checkFields reads fsOrder
     * itself, not these boxes, so their state never blocks or allows a submit.
     */
    @InjectView (R.id.cbPhotos)
    private CheckBox cbPhotos;

    @InjectView (R.id.cbComplainPhotos)
    private CheckBox cbComplainPhotos;

    @InjectView (R.id.cbOrderNumber)
    private CheckBox cbOrderNumber;

    @InjectView (R.id.cbSelectOfficer)
    private CheckBox cbSelectOfficer;

    @InjectView(R.id.ivOrderPhotos)
    ImageView ivOrderPhotos;

    @InjectView(R.id.ivComplaintPhotos)
    ImageView ivComplaintPhotos;

    @InjectView(R.id.llCancelOrderImg)
    LinearLayout llCancelOrderImg;

    @InjectView(R.id.llCancelComplaintImg)
    LinearLayout llCancelComplaintImg;

    /**
     * Placeholder icons show while the matching photo slot is empty and hide once a path arrives,
     * and the llCancel layouts toggle the opposite way.
     */
    @InjectView(R.id.ivOrderPlaceHolder)
    ImageView ivOrderPlaceHolder;

    @InjectView(R.id.ivComplaintPlaceHolder)
    ImageView ivComplaintPlaceHolder;

    private CreateFSOrderTask createFSOrderTask;

    /**
     * Request codes handed to startActivityForResult; onActivityResult switches on them, so each
     * value must stay distinct.
     */
    public static final int RC_GET_ORDER_IMAGE = 90;
    public static final int RC_GET_COMPLAINT_IMAGE = 91;
    public static final int RC_GET_ORDER_NUMBER = 93;
    public static final int RC_GET_SELECTED_OFFICERS = 94;

    /**
     * Extra key under which ShowImage passes the stored image path to ShowPhotoActivity.
     */
    public static final String EXTRA_PHOTO_URL = "extra.photo.url";
    private ProgressDialog pd;
    /**
     * One order object, filled piece by piece from child screen results and handed whole to the
     * task on submit; a new empty one is made in each onCreate.
     */
    private FSOrder fsOrder;
    @InjectView (R.id.tvOrderNumberLabel)
    private TextView tvOrderNumberLabel;
    @InjectView (R.id.tvSelectOfficerLabel)
    private TextView tvSelectOfficerLabel;
    private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shows the order date as day-month-year, the same pattern the number screen uses for its own
     * display.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fs_order_activity);
        fsOrder = new FSOrder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent comes back when the child screen finishes without setting a result, for
        // example when its back button is pressed, so the values already in fsOrder and on screen
        // are kept.
        if (data == null){
            return;
        }
        switch (requestCode){

            case RC_GET_ORDER_IMAGE:
            case RC_GET_COMPLAINT_IMAGE:
                // Both photo codes share this path: the camera screen returns a file path under
                // extra.path, which becomes the original of a new InnerImage and is then stored in
                // whichever slot the request code names, replacing any earlier photo.
                String path = data.getExtras().getString("extra.path");
                InnerImage img = new InnerImage();
                img.setOriginal(path);
                if (requestCode == RC_GET_ORDER_IMAGE){
                    ivOrderPhotos.setImageURI(Uri.parse(path));
                    ivOrderPlaceHolder.setVisibility(View.GONE);
                    llCancelOrderImg.setVisibility(View.VISIBLE);
                    fsOrder.setPhotoOrderUrl(img);
                    cbPhotos.setChecked(true);
                }
                else if (requestCode == RC_GET_COMPLAINT_IMAGE){
                    ivComplaintPhotos.setImageURI(Uri.parse(path));
                    ivComplaintPlaceHolder.setVisibility(View.GONE);
                    llCancelComplaintImg.setVisibility(View.VISIBLE);
                    fsOrder.setPhotoComplainUrl(img);
                    cbComplainPhotos.setChecked(true);
                }
                break;
            case RC_GET_ORDER_NUMBER:
                // Both values are stored even when null, but the label and checkbox switch to the
                // filled state only when the date and the number both came back.
                Date date = (Date) data.getExtras().getSerializable("date");
                fsOrder.setOrder_number(data.getExtras().getString("order_no"));
                fsOrder.setOrderdate(date);
                if (fsOrder.getOrder_number() != null){
                    tvOrderNumber.setText(fsOrder.getOrder_number());
                }
                if (date != null){
                    tvOrderDate.setText(displayDateFormat.format(date));
                }

                if ((date != null) && (fsOrder.getOrder_number() != null)){
                    tvOrderNumberLabel.setText(R.string.order_number_);
                    cbOrderNumber.setChecked(true);
                }
                break;
            case RC_GET_SELECTED_OFFICERS:
                // selected_users drives the count shown on screen, while selected_ids is what
                // checkFields tests. checkFields rejects a null or empty ids list.
                ArrayList Userslist = (ArrayList) data.getExtras().getSerializable("selected_users");
                ArrayList userId = (ArrayList) data.getExtras().getSerializable("selected_ids");
                fsOrder.setOfficerslist(Userslist);
                fsOrder.setUserIds(userId);
                // An empty or missing officer list puts the tap prompt back and unchecks the box,
                // so returning with nothing selected clears the on-screen state as well.
                if (fsOrder.getOfficerslist() != null && fsOrder.getOfficerslist().size() > 0){
                    tvSelectOfficer.setText(fsOrder.getOfficerslist().size() + " Officers are selected");
                }
                else{
                    tvSelectOfficer.setText(R.string.tap_select_officer);
                }
                tvSelectOfficerLabel.setText(fsOrder.getOfficerslist() != null && fsOrder.getOfficerslist().size() > 0? R.string.selected_officer_ : R.string.select_officer_);
                cbSelectOfficer.setChecked(fsOrder.getOfficerslist() != null && fsOrder.getOfficerslist().size() > 0? true:false);
                break;
            default:
                break;
        }
    }

    public void btnBackClick(View v) {
        finish();
    }

    /**
     * A failed check shows its one message and stops; nothing is sent until every check passes.
     */
    public void onSubmitClick(View v) {
        String errorMsg = checkFields();

        if (!TextUtils.isEmpty(errorMsg)) {
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage(errorMsg);
            alert.show();
            return;
        }
        // Create and show progress on UI thread
        createLeaseInspection();
    }

    /**
     * Checks run in a fixed order and only the first gap is reported: order photo, complaint
     * photo, order number and date, then officer ids. An empty string means every part is present.
     */
    private String checkFields(){
        String errorMessage = "";
        if (fsOrder.getPhotoOrderUrl() == null){
            errorMessage = getString(R.string.alert_add_fs_order_photo);
        }
        else if (fsOrder.getPhotoComplainUrl() == null){
            errorMessage = getString(R.string.alert_add_fs_complaint_photo);
        }
        else if (fsOrder.getOrderdate() == null || fsOrder.getOrder_number() == null){
            errorMessage = getString(R.string.alert_add_order_number_date);
        }
        else if (fsOrder.getUserIds() == null || fsOrder.getUserIds().isEmpty()){
            errorMessage = getString(R.string.alert_select_Officer);
        }
        return errorMessage;
    }

    /**
     * Index of the option picked in the change-or-view dialog, where 0 is Change Photo and 1 is
     * View Photo.
     */
    private int updatePhotoChoice = 0;

    /**
     * Any view other than llOrderPhotos counts as the complaint photo button. With no photo stored
     * yet the camera opens directly; otherwise the user first chooses between replacing and
     * viewing it.
     */
    public void onAddPhotoClicked(View v) {
        int requestCode = v.getId() == R.id.llOrderPhotos ? RC_GET_ORDER_IMAGE : RC_GET_COMPLAINT_IMAGE;
        if((requestCode == RC_GET_ORDER_IMAGE && fsOrder.getPhotoOrderUrl() != null)){
            onAddPhotoClicked(requestCode, "Order Photo");
        }
        else if (requestCode == RC_GET_COMPLAINT_IMAGE && fsOrder.getPhotoComplainUrl() != null){
            onAddPhotoClicked(requestCode, "Complaint Photo");
        }
        else{
            AddPhotoIntent(requestCode);
        }
    }
    private void onAddPhotoClicked(final int requestCode, final String title){
        final CharSequence[] items = { "Change Photo", "View Photo" };
        // Reset to match the preselected first item, because Ok can be pressed without touching
        // the list, and then the item listener never runs.
        updatePhotoChoice = 0;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                updatePhotoChoice = item;
            }
        });
        builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (updatePhotoChoice == 0){
                    AddPhotoIntent(requestCode);
                }
                else{
                    ShowImage(title, requestCode);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog ad = builder.create();
        ad.show();
    }
    /**
     * Opens the camera screen; its path returns through onActivityResult under the given request
     * code, which decides the slot.
     */
    private void AddPhotoIntent(int requestCode) {
        Intent intent = new Intent(this, CamActivity.class);
        intent.putExtra("type",
                CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Looks up the stored path for the slot named by requestCode and does nothing when that slot
     * is empty.
     */
    private void ShowImage(String title, int requestCode){
        String imageURL = null;

        if((requestCode == RC_GET_ORDER_IMAGE && fsOrder.getPhotoOrderUrl() != null)){
            imageURL =  fsOrder.getPhotoOrderUrl().getOriginal();
        }
        if ((requestCode == RC_GET_COMPLAINT_IMAGE && fsOrder.getPhotoComplainUrl() != null)){
            imageURL =  fsOrder.getPhotoComplainUrl().getOriginal();
        }
        if(imageURL == null ){
            return;
        }
        Intent intent = new Intent(this, ShowPhotoActivity.class);
        intent.putExtra(EXTRA_PHOTO_URL, imageURL);
        intent.putExtra("extra.title", title);
        startActivity(intent);
    }

    /**
     * Passes any number and date already chosen so the child screen opens prefilled; it returns
     * both under the same keys.
     */
    public void onAddOrderClick(View view){
        Intent intent= new Intent(this, CreateFSOrderNumberActivity.class);
        if(fsOrder.getOrder_number() != null ){
            intent.putExtra("order_no",fsOrder.getOrder_number());
        }
        if (fsOrder.getOrderdate() != null){
            intent.putExtra("date",fsOrder.getOrderdate());
        }
        startActivityForResult(intent, RC_GET_ORDER_NUMBER);
    }
    /**
     * Sends back the current officers and ids so the picker can show the earlier selection; its
     * result replaces both lists.
     */
    public void onAddOfficerClick(View view){
        Intent intent= new Intent(this, CreateFSOrderOfficerActivity.class);

        if(fsOrder.getOfficerslist() != null){
            intent.putExtra("selected_users", fsOrder.getOfficerslist());
        }

        if (fsOrder.getUserIds() != null){
            intent.putExtra("selected_ids", fsOrder.getUserIds());
        }
        startActivityForResult(intent, RC_GET_SELECTED_OFFICERS);
    }
    /**
     * Clears the slot for the tapped cancel view and restores its placeholder. The checkbox
     * updates below are re-derived from fsOrder, so each box matches the stored state whichever
     * slot was removed.
     */
    public void onRemovePhotoClicked(View view){

        if (view.getId() == R.id.llCancelOrderImg){
            fsOrder.setPhotoOrderUrl(null);
            ivOrderPhotos.setImageResource(R.color.transparent);
            ivOrderPlaceHolder.setVisibility(View.VISIBLE);
            llCancelOrderImg.setVisibility(View.GONE);
        }
        else if (view.getId() == R.id.llCancelComplaintImg){
            fsOrder.setPhotoComplainUrl(null);
            ivComplaintPhotos.setImageResource(R.color.transparent);
            ivComplaintPlaceHolder.setVisibility(View.VISIBLE);
            llCancelComplaintImg.setVisibility(View.GONE);
        }
        if (fsOrder.getPhotoOrderUrl() == null){
            cbPhotos.setChecked(false);
        }
        if (fsOrder.getPhotoComplainUrl() == null){
            cbComplainPhotos.setChecked(false);
        }
    }

    /**
     * Shows a progress dialog that cannot be dismissed by the user, then runs the upload. The
     * listener handles the outcome in this order: success shows the server message or a default
     * and returns to the flying-squad menu. Error code 104 opens the error message as a web
     * address, and code 302 marks the user logged out and restarts at StartActivity. Any other
     * error message is shown as is; otherwise a generic failure text appears.
     */
    public void createLeaseInspection(){
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_fsorder_submitting));
        pd.setCancelable(false);
        pd.show();
        createFSOrderTask = new CreateFSOrderTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, final boolean isCanceled) {
                // Returning here when the screen is finishing or the task was canceled leaves the
                // progress dialog untouched.
                if (isFinishing()) {
                    return;
                }

                if (isCanceled) {
                    return;
                }

                if ((pd != null) && pd.isShowing()) {
                    pd.dismiss();
                }

                // The error branches below check result for null before reading its error, and
                // only the first branch whose condition holds runs.
                final SimpleResult result = createFSOrderTask.getResult();

                if (success) {

                    final AlertDialog alert = new AlertDialog(CreateFSOrderActivity.this);

                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(result.getMessage() != null ? result.getMessage() : getResources().getString(R.string.fs_order_submitted));
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            Intent intent = new Intent(CreateFSOrderActivity.this, FlyingSquadMenuActivity.class);
                            // CLEAR_TOP removes this screen and any others stacked above an
                            // existing menu instance, so back does not return to the submitted
                            // form.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    alert.show();
                }
                else if (result != null && result.getError() != null && result.getError().getCode() == 104){

                    String url = result.getError().getMessage();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
                else if (result != null && result.getError() != null && result.getError().getCode() == 302) {

                    if (isFinishing()) {
                        return;
                    }
                    AlertDialog alert = new AlertDialog(CreateFSOrderActivity.this);

                    alert.setMessage(result.getError().getMessage());
                    alert.setTitle(getString(R.string.app_name));
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UMApp.getApp().getPrefs().setLogged(false);

                            Intent intent = new Intent(CreateFSOrderActivity.this,
                                    StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    alert.show();

                }
                else if (result != null && result.getError() != null && result.getError().getMessage() != null) {
                    if (isFinishing()) {
                        return;
                    }

                    AlertDialog alert = new AlertDialog(CreateFSOrderActivity.this);
                    alert.setMessage(result.getError().getMessage());
                    alert.setTitle(getString(R.string.app_name));
                    alert.show();
                }
                else {
                    if (isFinishing()) {
                        return;
                    }

                    AlertDialog alert = new AlertDialog(CreateFSOrderActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(R.string.error_create_fs_order);
                    alert.show();
                }
            }
        });

        // The validated order is attached before execution so the task starts with everything
        // checkFields required.
        createFSOrderTask.setFsOrder(fsOrder);

        // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread-pool
        // executor lets this upload run alongside other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            createFSOrderTask.execute();
        }
        else {
            createFSOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
