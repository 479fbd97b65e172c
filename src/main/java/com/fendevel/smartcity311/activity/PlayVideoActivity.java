/*
 * Plays a video from the URL in EXTRA_VIDEO_URL, keeping a placeholder image and a loading dialog
 * on screen until the player is prepared. The prepared listener is attached before setVideoURI, so
 * it is in place when preparation completes. The listener then dismisses the dialog, hides the
 * placeholder and starts playback. A MediaController gives the user playback controls.
 */
package com.fendevel.smartcity311.activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fendevel.smartcity311.R;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/***
 * 
 * Screen to play a video.
 * 
 */
public class PlayVideoActivity extends RoboActivity {

	@InjectView(R.id.videoView)	private VideoView videoView;
	@InjectView(R.id.imgPlaceHolder) private ImageView imgPlaceHolder;
	private ProgressDialog progressDialog;
	/**
	 * Public, static and non-final; the key is read from the launching intent's extras.
	 */
	public static String EXTRA_VIDEO_URL = "extra.video.url";
	/**
	 * Stays null when the extra is missing, and is then passed to Uri.parse below.
	 */
	String videoURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			if(bundle.containsKey(EXTRA_VIDEO_URL))
				videoURL = bundle.getString(EXTRA_VIDEO_URL);
		}

		progressDialog = ProgressDialog.show(PlayVideoActivity.this, "", "Loading...", true);
		// Back dismisses the dialog but leaves the screen open; touches outside the dialog are
		// ignored.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Close the progress bar and play the video
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressDialog.dismiss();
				imgPlaceHolder.setVisibility(View.GONE);
				videoView.start();
			}
		});

		videoView.setVideoURI(Uri.parse(videoURL));
		videoView.setMediaController(new MediaController(this));
	}
	
	public void btnBackClick(View v)
	{
		finish();
	}
}
