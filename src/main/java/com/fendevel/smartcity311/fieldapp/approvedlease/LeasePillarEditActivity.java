/*
 * Edits one pillar of a lease: it shows the pillar's type and photo from the launching intent,
 * lets the user switch between common and personal, and lets the user pick a new location on the
 * GPS screen or delete the pillar. Every way out calls setResult with RESULT_OK and an "action"
 * extra of "update" or "delete", plus the incoming "position", so the caller can match the result
 * to its list entry. Deletion stays on the device when the pillar has no server id. Otherwise it
 * runs a DeleteLeaseTask behind a progress dialog and confirms with an alert before finishing.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.DeleteLeaseTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.ImageCache;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class LeasePillarEditActivity extends RoboActivity {

    @InjectView(R.id.tvPersonalPillars)
    private TextView tvPersonalPillars;
    @InjectView(R.id.tvCommonPillars)
    private TextView tvCommonPillars;
    @InjectView(R.id.llPillarTypeContainer)
    private LinearLayout llPillarTypeContainer;
    @InjectView(R.id.ivImage)
    private ImageView ivImage;

    /**
     * Request code for the GPS screen; onActivityResult acts only on this code.
     */
    private final int RC_GET_LOCATION = 0x59;
    private final int RC_GET_IMAGE = 0x5a;

    private String pillarType;
    private LatLng pillarLocation;
    private String imagePath;
    /**
     * Index of the pillar in the caller's list, sent back in every result; it stays 0 when the
     * extra is absent.
     */
    private int position = 0;
    /**
     * Server id of the pillar; null or the literal string "null" marks a pillar that exists only
     * on the device.
     */
    private String pillarId;
    private String leaseId;
    private ProgressDialog pd;
    private DeleteLeaseTask deletePillarTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pillar_edit);

        // Each extra is optional and read only when present, so a missing key leaves its field at
        // the default (null, or 0 for position).
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("pillarType")) {
                pillarType = bundle.getString("pillarType");
            }
            if (bundle.containsKey("location")) {
                pillarLocation = (LatLng) bundle.getParcelable("location");
            }
            if (bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
            if (bundle.containsKey("pillarId")) {
                pillarId = bundle.getString("pillarId");
            }
            if (bundle.containsKey("leaseId")) {
                leaseId = bundle.getString("leaseId");
            }
            if (bundle.containsKey("imagePath")) {
                imagePath = bundle.getString("imagePath");
            }
        }

        initControls();
    }

    public void initControls() {

        // Without a type the selector is hidden. With one, the selected option gets the grey
        // frame, e.g. "common" greys tvCommonPillars and leaves tvPersonalPillars on
        // frame_road_work; any other value leaves both on frame_road_work.
        if (pillarType == null) {
            llPillarTypeContainer.setVisibility(View.GONE);
        } else {
            tvCommonPillars.setBackgroundResource(pillarType.equals("common") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            tvPersonalPillars.setBackgroundResource(pillarType.equals("personal") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
        }

        if (imagePath != null) {
            // A path containing "http" is loaded through ImageCache with a placeholder while it
            // loads; any other path is parsed as a URI and set directly.
            if (!imagePath.contains("http")) {
                ivImage.setImageURI(Uri.parse(imagePath));
            } else {
                ImageCache.getInstance().loadDrawable(imagePath, ivImage, R.drawable.img_place_holder);
            }
        }
    }

    public void btnDeletePhoto(View v) {
        // A pillar with a server id is deleted on the server first. One without is dropped by the
        // caller, which gets action "delete" and the position at once.
        if (pillarId != null && !pillarId.equals("null")) {
            DeletePillerTask(pillarId, leaseId);
        } else {
            Intent intent = new Intent();
            intent.putExtra("action", "delete");
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void btnLocaitonPhoto(View v) {
        Intent intent = new Intent(this, AcquiringGPSLocationActivity.class);
        intent.putExtra("type", "getLocation");
        startActivityForResult(intent, RC_GET_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The GPS screen returns a Location under "extra.location"; it becomes the pillar's location.
        if (requestCode == RC_GET_LOCATION && data != null) {
            Location location = data.getExtras().getParcelable("extra.location");
            pillarLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Each option sets pillarType and swaps the grey frame; the new type reaches the caller only
     * through onBackPressed.
     */
    public void onPillarChange(View v) {
        switch (v.getId()) {

            case R.id.tvCommonPillars:

                tvCommonPillars.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvPersonalPillars.setBackgroundResource(R.drawable.frame_road_work);
                pillarType = "common";

                break;

            case R.id.tvPersonalPillars:

                tvCommonPillars.setBackgroundResource(R.drawable.frame_road_work);
                tvPersonalPillars.setBackgroundResource(R.drawable.frame_road_work_grey);
                pillarType = "personal";

                break;
        }
    }

    public void btnBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Back always returns RESULT_OK with action "update", the current type and the location (a
     * LatLng under "location", as it came in), so type and location changes are kept rather than
     * cancelled.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("action", "update");
        intent.putExtra("position", position);
        intent.putExtra("pillarType", pillarType);
        intent.putExtra("location", pillarLocation);
        setResult(RESULT_OK, intent);
        finish();
    }

    // networking
    private void DeletePillerTask(String pillarId, String leaseId) {
        // The dialog does not close on a touch outside it, so the user waits until the task
        // listener dismisses it.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_roadcheckingformsubmit));
        pd.show();

        deletePillarTask = new DeleteLeaseTask(this,
                new NetworkTask.NetworkTaskListener() {

                    @Override
                    public void OnTaskCompleted(boolean success, boolean isCancelled) {

                        // Dismissing before any early return closes the dialog on every outcome,
                        // including cancel and a null result.
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        if (isCancelled) {
                            return;
                        }

                        // The task's result is read once it completes; a null result ends the flow
                        // with no toast and no alert.
                        SimpleResult result = deletePillarTask.getResult();

                        if (result == null) {
                            return;
                        }

                        // The server message is shown whether or not the call succeeded; only
                        // success goes on to the confirmation alert.
                        String message = result.getMessage();
                        if (message != null) {
                            Toast.makeText(LeasePillarEditActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        if (!success) {
                            return;
                        }

                        final AlertDialog alert = new AlertDialog(LeasePillarEditActivity.this);
                        alert.setTitle(getString(R.string.app_name));
                        alert.setMessage("Pillar Deleted.");
                        // The activity finishes only when the user confirms the alert. It returns
                        // action "delete" and the position so the caller removes its row.
                        alert.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("action", "delete");
                                intent.putExtra("position", position);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                        alert.show();
                    }

                });

        // The task is marked as a pillar deletion and given both ids before it starts, because its
        // background work can begin as soon as it is executed.
        deletePillarTask.setType("pillar");
        deletePillarTask.setPillarId(pillarId);
        deletePillarTask.setLeaseId(leaseId);
        // From Honeycomb on, execute() runs AsyncTasks one at a time on a shared serial executor,
        // so the thread pool is requested explicitly; older versions already ran execute() on a
        // pool.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            deletePillarTask.execute();
        } else {
            deletePillarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
