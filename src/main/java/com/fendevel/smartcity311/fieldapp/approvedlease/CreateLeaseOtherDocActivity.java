/*
 * Lets a field user attach a lease map photo, a village photo, extra document photos and remarks
 * to a lease passed in the starting intent, then either return them to the caller or submit the
 * whole lease to the server. Camera picks go out through CamActivity and come back in
 * onActivityResult, where the shared requestedFor field decides which image slot gets the path.
 * Extra photos are kept both in listImagePaths and as child views of llOtherDocPhoto, and
 * scanIndex keeps each view's delete-button tag equal to its list index. Submission runs
 * CreateLeaseTask and branches on the server result.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.ApprovedLeaseMenuActivity;
import com.fendevel.smartcity311.fieldapp.ApprovedStockiestMenuActivity;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.InnerOtherImage;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreateLeaseTask;
import com.fendevel.smartcity311.tasks.DeleteLeaseTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.Date;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class CreateLeaseOtherDocActivity extends RoboFragmentActivity implements OnClickListener {

    @InjectView(R.id.tfTitle)
    private TypefaceTextView tfTitle;
    private String title;
    private String type;
    /**
     * Extra document photos in the order they were added; the delete buttons' tags point at
     * positions in this list, and its size drives the five-photo limit.
     */
    private ArrayList<InnerOtherImage> listImagePaths = new ArrayList<>();
    private ProgressDialog pd;
    /**
     * Values for requestedFor, naming which image slot the next camera result fills; requestedFor
     * starts at 0, which matches none of them.
     */
    private final int leasePhotoClick = 1;
    private final int villagePhotoClick = 2;
    private final int otherPhotoClicked = 3;
    /**
     * Set in onClick just before CamActivity is launched and read in onActivityResult; a result
     * arriving while it is 0 matches no branch and is dropped.
     */
    private int requestedFor = 0;
    private Date dateSelected;
    private String selectedDate = "";
    /**
     * Lease being edited; showLeaseDetails, btnBackClick and btnSubmitClick read it without a null
     * check, so the "data" extra is required.
     */
    private InnerLease innerLease;
    @InjectView(R.id.tvLeasePhotoError)
    private TypefaceTextView tvLeasePhotoError;
    @InjectView(R.id.tvVillagePhotoError)
    private TypefaceTextView tvVillagePhotoError;
    private String EXTRA_IS_REPORT = "extra.is.report";
    private CreateLeaseTask createLeaseTask;
    @InjectView(R.id.editRemarks)
    EditText editRemarks;
    private boolean isAllselected;
    private Zone selectedZone = new Zone();
    private Ward selectedWard = new Ward();
    @InjectView(R.id.ivLeasePhoto)
    ImageView ivLeasePhoto;
    @InjectView(R.id.llAddPhoto)
    LinearLayout llAddPhoto;
    @InjectView(R.id.llOtherDocPhoto)
    LinearLayout llOtherDocPhoto;
    @InjectView(R.id.imgPlaceHolder)
    ImageView imgPlaceHolder;
    @InjectView(R.id.ivVillagePhoto)
    ImageView ivVillagePhoto;
    @InjectView(R.id.ivVillagePlaceHolder)
    ImageView ivVillagePlaceHolder;
    private YesNoDialog noLocationDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_lease_other_docs);
        // The "data" extra must hold a serialized InnerLease; "type" is optional and only decides
        // where to go after a successful submit.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("data"))
                innerLease = (InnerLease) extras.getSerializable("data");
            if (extras.containsKey("type"))
                type = extras.getString("type");
        }
        // Must follow setContentView, because the injected views it uses are filled in once the
        // content view is set.
        initControls();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GET_IMAGE) {
            // A null data intent means no image came back, so nothing changes.
            if (data == null)
                return;
            // The picked image's path is stored as the image's original; since a local path has no
            // "http", later code shows it directly instead of loading a thumb.
            String path = data.getExtras().getString(EXTRA_IMAGE_PATH);
            if (requestedFor == leasePhotoClick) {
                if (innerLease != null) {
                    // The lease photo gets a new InnerImage only when none exists; otherwise only
                    // the existing one's original is overwritten, so any thumb it had is kept.
                    if (innerLease.getPhotoLeaseMapUrl() == null) {
                        innerLease.setPhotoLeaseMapUrl(new InnerImage());
                    }
                    innerLease.getPhotoLeaseMapUrl().setOriginal(path);
                }
                // The preview is updated and the placeholder and validation error hidden even when
                // innerLease is null.
                ivLeasePhoto.setImageURI(Uri.parse(path));
                imgPlaceHolder.setVisibility(View.GONE);
                tvLeasePhotoError.setVisibility(View.GONE);
            } else if (requestedFor == villagePhotoClick) {
                if (innerLease != null) {
                    if (innerLease.getPhoto_leasevillage_url() == null) {
                        InnerImage innerImage = new InnerImage();
                        innerImage.setOriginal(path);
                        innerLease.setPhoto_leasevillage_url(innerImage);
                    } else {
                        innerLease.getPhoto_leasevillage_url().setOriginal(path);
                    }
                }
                ivVillagePhoto.setImageURI(Uri.parse(path));
                ivVillagePlaceHolder.setVisibility(View.GONE);
                tvVillagePhotoError.setVisibility(View.GONE);
            } else if (requestedFor == otherPhotoClicked) {
                // A new extra photo is wrapped in a fresh InnerOtherImage with no id, which
                // DeleteOtherPhotos reads as not yet on the server and removes without a network
                // call.
                InnerOtherImage innerOtherImage = new InnerOtherImage();
                InnerImage innerImage = new InnerImage();
                innerImage.setOriginal(path);
                innerOtherImage.setPhotoOtherUrl(innerImage);
                addImages(innerOtherImage);
            }
        }
    }

    /**
     * Adds one extra photo both to listImagePaths and as a new item view at the top of
     * llOtherDocPhoto, so the list and the children change together.
     */
    public void addImages(InnerOtherImage innerOtherImage) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_picture, null);
        final LinearLayout llClear = (LinearLayout) view.findViewById(R.id.llCancleImage);
        LinearLayout llAdd = (LinearLayout) view.findViewById(R.id.llAddImage);
        ImageView ivPic = (ImageView) view.findViewById(R.id.ivDocumentPic);
        // A null original, or one containing "http", marks a server image, so its thumb is fetched
        // through ImageCache with a placeholder; otherwise the original is a local path shown
        // directly.
        if (innerOtherImage.getPhotoOtherUrl().getOriginal() == null || innerOtherImage.getPhotoOtherUrl().getOriginal().contains("http")) {
            ImageCache.getInstance().loadDrawable(innerOtherImage.getPhotoOtherUrl().getThumb(), ivPic, R.drawable.img_place_holder);
        } else {
            ivPic.setImageURI(Uri.parse(innerOtherImage.getPhotoOtherUrl().getOriginal()));
        }
        ivPic.setTag(innerOtherImage);
        listImagePaths.add(innerOtherImage);
        // This tag is provisional: scanIndex at the end of the method rewrites every tag, so the
        // newest item ends up tagged size - 1.
        llClear.setTag("" + listImagePaths.size());
        // Hiding the add button at exactly five pairs with the size check in onClick;
        // removeOtherPhoto shows it again.
        if (listImagePaths.size() == 5) {
            llAddPhoto.setVisibility(View.GONE);
        }
        llClear.setVisibility(View.VISIBLE);
        llClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tag is the list index; with photos A, B, C added in that order the children
                // are C, B, A tagged 2, 1, 0, so tapping B's button picks index 1, which is B.
                int posittion = Integer.parseInt(v.getTag().toString());
                DeleteOtherPhotos(v, listImagePaths.get(posittion), posittion);
            }
        });

        // Each item's own add button is hidden, so new photos come only through llAddPhoto.
        llAdd.setVisibility(View.GONE);

        // Index 0 puts the newest photo first, which is why scanIndex counts tags downward.
        llOtherDocPhoto.addView(view, 0);
        scanIndex();
    }

    /**
     * Asks for confirmation, then deletes the photo locally or on the server; childPosittion is
     * the list index read from the tag at tap time.
     */
    private void DeleteOtherPhotos(final View v, final InnerOtherImage innerOtherImage, final int childPosittion) {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_other_photo);
        dlg.setMessage(R.string.delete_this_other_photos);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v1) {
                // A photo without an id was only picked on this device, so it is removed straight
                // away with no request.
                if (innerOtherImage.getId() == null) {
                    removeOtherPhoto(v, childPosittion);
                    dlg.dismiss();
                    return;
                } else {
                    final DeleteLeaseTask task = new DeleteLeaseTask(CreateLeaseOtherDocActivity.this);
                    task.setListener(new NetworkTask.NetworkTaskListener() {
                        @Override
                        public void OnTaskCompleted(boolean success, boolean isCancelled) {
                            SimpleResult result = task.getResult();
                            if (!success && (result != null && result.getError() != null && result.getError().getCode() == 104)) {
                                String message = result.getError().getMessage();
                                if (!message.startsWith("http://") && !message.startsWith("https://")) {
                                    message = "http://" + message;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
                                startActivity(intent);
                            }
                            // The view and list entry are removed only after the server reports
                            // success; on any other outcome the photo stays on screen.
                            if (success) {
                                FlurryAgent.logEvent("Lease Other Photo Deleted");
                                removeOtherPhoto(v, childPosittion);
                            }
                        }
                    });
                    // The photo id goes to the task through a setter and the lease id as the
                    // execute argument.
                    task.setPhotoId(innerOtherImage.getId());
                    // From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared
                    // serial executor, so the thread pool is used to let this request run
                    // alongside other tasks.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        task.execute(innerOtherImage.getLeaseId());
                    } else {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, innerOtherImage.getLeaseId());
                    }

                    // The dialog closes as soon as the request starts; the outcome arrives later
                    // through the listener.
                    dlg.dismiss();
                }

            }
        });
        dlg.setLeftButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Removes one photo's view and list entry at the same index, then re-tags the rest so tags
     * match list positions again.
     */
    private void removeOtherPhoto(View v, int childPosittion) {
        // The clear button sits four levels below the item root that addImages added, so this
        // walks up that nesting from the tapped view; the item_picture layout depth must match.
        llOtherDocPhoto.removeView((View) v.getParent().getParent().getParent().getParent());
        // Removing index 1 of three photos shifts the last one down to index 1; scanIndex then
        // re-tags the two remaining views 1 and 0.
        listImagePaths.remove(childPosittion);
        // After a removal the add button is shown again, whatever the count.
        llAddPhoto.setVisibility(View.VISIBLE);
        scanIndex();
    }

    // New photos are added at child 0, so child i holds list entry (count - 1 - i).
    void scanIndex() {
        int count = llOtherDocPhoto.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = llOtherDocPhoto.getChildAt(i);
            LinearLayout iv = (LinearLayout) v.findViewById(R.id.llCancleImage);
            iv.setTag("" + (count - 1 - i));
        }
    }

    /**
     * Loads request data through the app's search filter, wires the add-photo button to onClick
     * and fills the screen from innerLease.
     */
    void initControls() {
        UMApp.getApp().getSearchFilter().loadRequests(this, false);
        UMApp.getApp().getSearchFilter().loadSubRequests(this, false);

        llAddPhoto.setOnClickListener(this);

        showLeaseDetails();
    }

    private void showLeaseDetails() {
        // For the lease and village photos an original without "http" is shown as a local URI;
        // otherwise the thumb is loaded through ImageCache when present. The original must be
        // non-null whenever the image object exists.
        if (innerLease.getPhotoLeaseMapUrl() != null) {
            if (!innerLease.getPhotoLeaseMapUrl().getOriginal().contains("http")) {
                ivLeasePhoto.setImageURI(Uri.parse(innerLease.getPhotoLeaseMapUrl().getOriginal()));
            } else if (innerLease.getPhotoLeaseMapUrl().getThumb() != null) {
                ImageCache.getInstance().loadDrawable(innerLease.getPhotoLeaseMapUrl().getThumb(), ivLeasePhoto, R.drawable.img_place_holder);
            }
        } else {
            // The lease placeholder is only made visible when there is no lease photo; it is not
            // hidden here.
            imgPlaceHolder.setVisibility(View.VISIBLE);
        }
        // Existing photos go through addImages, so they join listImagePaths and count toward the
        // limit; entries with neither an original nor a thumb are skipped.
        if (innerLease.getPhotolist() != null && innerLease.getPhotolist().size() > 0) {
            for (InnerOtherImage otherImage : innerLease.getPhotolist()) {
                if (otherImage.getPhotoOtherUrl().getOriginal() != null || otherImage.getPhotoOtherUrl().getThumb() != null)
                    addImages(otherImage);
            }
        }
        if (innerLease.getRemarks() != null) {
            editRemarks.setText(getValue(innerLease.getRemarks()));
            // Places the cursor after the existing text.
            editRemarks.setSelection(innerLease.getRemarks().length());
        }
        if (innerLease.getPhoto_leasevillage_url() != null) {
            if (!innerLease.getPhoto_leasevillage_url().getOriginal().contains("http")) {
                ivVillagePhoto.setImageURI(Uri.parse(innerLease.getPhoto_leasevillage_url().getOriginal()));
            } else if (innerLease.getPhoto_leasevillage_url().getThumb() != null) {
                ImageCache.getInstance().loadDrawable(innerLease.getPhoto_leasevillage_url().getThumb(), ivVillagePhoto, R.drawable.img_place_holder);
            }
            ivVillagePlaceHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no-internet alert and returns true when offline, so callers can just return.
     */
    private boolean noInternet() {
        if (!EnvironmentUtils.isNetworkConnected()) {
            AlertDialog dlg = new AlertDialog(this);
            dlg.setMessage(R.string.msg_no_internet);
            dlg.show();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // btnBackClick sets the result and calls finish; super.onBackPressed then runs the default
        // back handling on the already finishing activity.
        btnBackClick(null);
        super.onBackPressed();
    }

    /**
     * Returns the lease photo, village photo, remarks text and extra photo list to the caller with
     * RC_OTHER_DETIALS as the result code, and sends the same intent as a local broadcast before
     * finishing. Remarks are read from the field, not from innerLease.
     */
    public void btnBackClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("photoLeaseMapUrl", innerLease.getPhotoLeaseMapUrl());
        intent.putExtra("villagephoto", innerLease.getPhoto_leasevillage_url());
        intent.putExtra("remarks", editRemarks.getText().toString());
        intent.putExtra("other_photos", listImagePaths);
        setResult(RC_OTHER_DETIALS, intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // The lease and village branches enable gallery picking; the extra-photo branch does not.
        if (v.getId() == R.id.ivLeasePhoto) {
            requestedFor = leasePhotoClick;
            Intent cam = new Intent(this, CamActivity.class);
            cam.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
            cam.putExtra(CamActivity.EXTRA_ENABLE_GALLERY, true);
            startActivityForResult(cam, RC_GET_IMAGE);
        } else if (v.getId() == R.id.ivVillagePhoto) {
            requestedFor = villagePhotoClick;
            Intent cam = new Intent(this, CamActivity.class);
            cam.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
            cam.putExtra(CamActivity.EXTRA_ENABLE_GALLERY, true);
            startActivityForResult(cam, RC_GET_IMAGE);
        } else if (v.getId() == R.id.llAddPhoto) {
            // Checks the limit on every tap, even while the add button is still visible.
            if (listImagePaths.size() >= 5) {
                final AlertDialog alert = new AlertDialog(this);
                alert.setMessage("You can add maximum 5 photos.");
                alert.setOkButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                alert.show();
                return;
            }
            requestedFor = otherPhotoClicked;
            Intent cam = new Intent(this, CamActivity.class);
            cam.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
            startActivityForResult(cam, RC_GET_IMAGE);
        }
    }

    public void btnSubmitClick(View view) {
        // The lease photo is checked first and reported inline; empty remarks then show an alert;
        // the village photo is not checked.
        if (innerLease.getPhotoLeaseMapUrl() == null) {
            tvLeasePhotoError.setVisibility(View.VISIBLE);
            return;
        }
        if (TextUtils.isEmpty(editRemarks.getText().toString())) {
            final AlertDialog dialog = new AlertDialog(this);
            dialog.setMessage(getResources().getString(R.string.alert_fill_remarks));
            dialog.show();
            return;
        }
        // Remarks are copied into innerLease before the lease is handed to CreateLeaseTask.
        innerLease.setRemarks(editRemarks.getText().toString());
        SubmitReport();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, runs CreateLeaseTask with the lease and
     * extra photos, and handles the result in a fixed order of checks.
     */
    private void SubmitReport() {
        if (noInternet()) {
            return;
        }

        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // The message depends on getLease_type() being "Stockiest"; a null lease type throws here.
        pd.setMessage(getString(innerLease.getLease_type().equals("Stockiest") ? R.string.progress_dialog_message_submit_stockiest : R.string.progress_dialog_message_submit_lease));

        pd.setCancelable(false);
        pd.show();

        createLeaseTask = new CreateLeaseTask(this, new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {

                SimpleResult result = createLeaseTask.getResult();
                // A finishing activity or a cancelled task gets no UI at all, and the progress
                // dialog is left as it is.
                if (isFinishing()) {
                    return;
                }

                if (isCancelled) {
                    return;
                }

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // Checks run in order: success, then error 104 opening a URL, then 302 logging the
                // user out, then any other error message, then a generic failure; a null result
                // falls through to the generic message.
                if ((result != null) && (result.isSuccess())) {
                    FlurryAgent.logEvent("Approved Lease - Report Submitted");
                    if (isFinishing()) {
                        return;
                    }
                    final AlertDialog alert = new AlertDialog(CreateLeaseOtherDocActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(result.getMessage() != null ? result.getMessage() : getResources().getString(R.string.lease_submitted));
                    alert.setOkButtonListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            alert.dismiss();
                            Intent intent;
                            // With a non-empty type the user returns to ViewLeaseActivity for that
                            // type; otherwise the lease type picks the stockiest or lease menu,
                            // and CLEAR_TOP removes the screens above it.
                            if (type != null && !TextUtils.isEmpty(type)) {
                                intent = new Intent(CreateLeaseOtherDocActivity.this, ViewLeaseActivity.class);
                                intent.putExtra("title", "Select Lease");
                                intent.putExtra("type", type);
                            } else {
                                intent = new Intent(CreateLeaseOtherDocActivity.this, innerLease.getLease_type().equals("Stockiest") ? ApprovedStockiestMenuActivity.class : ApprovedLeaseMenuActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    alert.show();

                } else if ((result != null) && (result.getError() != null) && (result.getError().getCode() == 104)) {
                    String message = result.getError().getMessage();
                    if (!message.startsWith("http://") && !message.startsWith("https://")) {
                        message = "http://" + message;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
                    startActivity(intent);
                } else if ((result != null) && (result.getError() != null && result.getError().getCode() == 302)) {

                    if (isFinishing()) {
                        return;
                    }
                    final AlertDialog dialog = new AlertDialog(CreateLeaseOtherDocActivity.this);
                    dialog.setMessage(result.getError().getMessage());
                    dialog.setTitle(getString(R.string.app_name));
                    dialog.setOkButtonListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The logged flag is cleared before StartActivity opens, so the app
                            // treats the user as signed out.
                            UMApp.getApp().getPrefs().setLogged(false);
                            Intent intent = new Intent(CreateLeaseOtherDocActivity.this, StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();

                } else if ((result != null) && ((result.getError() != null) && (result.getError().getMessage() != null))) {
                    if (isFinishing()) {
                        return;
                    }
                    final AlertDialog dialog = new AlertDialog(CreateLeaseOtherDocActivity.this);
                    dialog.setMessage(result.getError().getMessage());
                    dialog.setTitle(getString(R.string.app_name));
                    dialog.show();
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    final AlertDialog dialog = new AlertDialog(CreateLeaseOtherDocActivity.this);
                    dialog.setTitle(getString(R.string.app_name));
                    dialog.setMessage(R.string.error_create_lease);
                    dialog.show();
                }
            }
        });
        // The lease and photo list are set after the listener and before execute, so they are in
        // place before the background work starts.
        createLeaseTask.setInnerLease(innerLease);
        createLeaseTask.setOtherPhotos(listImagePaths);

        // Same executor choice as in DeleteOtherPhotos.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            createLeaseTask.execute();
        } else {
            createLeaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Maps null to an empty string so setText never receives null.
     */
    private String getValue(String value) {
        if (value != null) {
            return value;
        }
        return "";
    }

    /**
     * Key read from the camera result intent for the picked image path.
     */
    public final static String EXTRA_IMAGE_PATH = "extra.path";
    /**
     * Request code for every CamActivity launch; requestedFor, not this code, tells the image
     * slots apart.
     */
    public static final int RC_GET_IMAGE = 90;
    public static final int RC_GET_DESIGNATION = 92;
    /**
     * Used as the result code, not a request code, in btnBackClick.
     */
    public static final int RC_OTHER_DETIALS = 94;
}
