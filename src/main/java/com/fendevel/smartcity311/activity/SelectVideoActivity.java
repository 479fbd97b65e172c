/*
 * onCreate reads the location and the report, video-post and road-checking flags from the intent,
 * then InitControls starts playback of the path extra with standard media controls. Accepting the
 * video forwards the path, video-post flag, category, sub-category and location. They go to the
 * road-checking officer form or the issue description screen, depending on the road-checking flag.
 * Retake and back both reopen RecordVideoActivity with the report and road-checking flags, then
 * close this screen. Every button logs a Flurry event.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.roadwork.CheckingOfficerDetailActivity;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Plays the recorded video so that the user can decide whether or not
 * to keep it.
 */
public class SelectVideoActivity extends RoboActivity {

    @InjectView(R.id.videoView)
    private VideoView videoView;

    @InjectView(R.id.llContent)
    private LinearLayout llContent;

    /**
     * Injected from the intent, then read again from the same extra in InitControls.
     */
    @InjectExtra(EXTRA_IMAGE_PATH)
    private String imagePath;

    /**
     * Key under which the video-post flag is read here and forwarded unchanged to the next screen.
     */
    private String EXTRA_IS_VIDEO_POST = "extra.is.video.post";

    public static final int RC_GET_REQUESTS = 0;
    public static final String EXTRA_IMAGE_PATH = "extra.path";
    private String EXTRA_IS_REPORT = "extra.is.report";
    private String EXTRA_IS_ROAD_CHECKING_FORM = "extra.is.roadchecking.form";
    /**
     * Both stay 0 unless onActivityResult receives RESULT_OK with request code RC_GET_REQUESTS.
     * They are forwarded as they are.
     */
    private int category = 0, subCategory = 0;
    public static String EXTRA_LOCATION = "extra.location";
    /**
     * Null when the caller sent no location. The accept path then leaves the extra out, but retake
     * and back put it in anyway as null.
     */
    private Location location = null;
    private boolean isReport = false;
    private boolean isVideoPost = false;
    private boolean isRoadCheckingForm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_video);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_LOCATION)) {
                location = (Location) extras.getParcelable(EXTRA_LOCATION);
            }

            if (extras.containsKey(EXTRA_IS_REPORT)) {
                isReport = extras.getBoolean(EXTRA_IS_REPORT);
            }

            if (extras.containsKey(EXTRA_IS_VIDEO_POST)) {
                isVideoPost = extras.getBoolean(EXTRA_IS_VIDEO_POST);
            }

            if (extras.containsKey(EXTRA_IS_ROAD_CHECKING_FORM)) {
                isRoadCheckingForm = extras.getBoolean(EXTRA_IS_ROAD_CHECKING_FORM);
            }
        }

        InitControls();

    }

    void InitControls() {
        // Relies on the intent having extras with the path. Playback starts at once, and the
        // MediaController lets the user pause and seek before deciding.
        imagePath = getIntent().getExtras().getString(EXTRA_IMAGE_PATH);
        videoView.setVideoURI(Uri.parse(imagePath));
        videoView.setMediaController(new MediaController(this));
        videoView.start();
    }

    public void btnUsePhoto(View v) {
        if (isReport) {
            FlurryAgent.logEvent("Submit Report - Video Selected");
        } else {
            FlurryAgent.logEvent("Submit Issue - Video Selected");
        }

        // Road-checking flow: the description goes out empty and the report flag is not forwarded.
        if (isRoadCheckingForm) {
            Intent intent = new Intent(this, CheckingOfficerDetailActivity.class);
            intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
            intent.putExtra(EXTRA_IS_VIDEO_POST, isVideoPost);
            intent.putExtra("extra.category", category);
            intent.putExtra("extra.sub.category", subCategory);
            intent.putExtra("extra.issue.description", "");
            if (location != null) {
                intent.putExtra("extra.location", location);
            }
            startActivity(intent);
        } else {
            // Issue and report flow: unlike the road-checking branch, this one also forwards the
            // report flag and sends no description extra.
            Intent intent = new Intent(this, IssueDescriptionActivity.class);
            intent.putExtra(EXTRA_IS_REPORT, isReport);
            intent.putExtra(EXTRA_IS_VIDEO_POST, isVideoPost);
            intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
            intent.putExtra("extra.category", category);
            intent.putExtra("extra.sub.category", subCategory);
            if (location != null) {
                intent.putExtra("extra.location", location);
            }
            startActivity(intent);
        }
    }

    public void btnRetakePhoto(View v) {
        if (isReport) {
            FlurryAgent.logEvent("Submit Report - Retake Video Selected");
        } else {
            FlurryAgent.logEvent("Submit Issue - Retake Video Selected");
        }

        // Reopens the recorder with only the report and road-checking flags and location, then
        // finishes this screen so it is not left on the back stack.
        Intent intent = new Intent(this, RecordVideoActivity.class);
        intent.putExtra(EXTRA_IS_REPORT, isReport);
        intent.putExtra(EXTRA_IS_ROAD_CHECKING_FORM, isRoadCheckingForm);
        intent.putExtra("extra.location", location);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == RC_GET_REQUESTS) {
            // A key missing from the result extras reads as 0.
            category = data.getExtras().getInt("category_id");
            subCategory = data.getExtras().getInt("sub_category_id");
        }
    }

    public void btnBackClicked(View view) {
        // Same navigation as retake, but it always logs the issue event name, whatever the report
        // flag says.
        FlurryAgent.logEvent("Submit Issue - Back Clicked at Select Video");
        Intent intent = new Intent(this, RecordVideoActivity.class);
        intent.putExtra(EXTRA_IS_REPORT, isReport);
        intent.putExtra(EXTRA_IS_ROAD_CHECKING_FORM, isRoadCheckingForm);
        intent.putExtra("extra.location", location);
        startActivity(intent);
        finish();
    }
}
