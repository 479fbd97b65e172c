/*
 * Loads and shows one officer's profile, found by the user id passed in the EXTRA_USERID extra.
 * onCreate reads the id, and getProfileDetails runs GetOfficerProfile behind a non-cancelable
 * progress dialog. That only happens when the id is non-empty and a network is connected. On
 * success the returned InnerUser is kept in officer and written to the text views by InitControls.
 * On failure, error code 104 opens the error message as a link, and every other failure shows a
 * generic error string. Tapping the thumbnail opens the original avatar in ShowPhotoActivity, but
 * only after a successful load.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.ShowPhotoActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.tasks.GetOfficerProfile;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.OfficerProfileResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.Date;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ProfileDetailActivity extends RoboActivity {
	/**
	 * Intent extra key under which the caller passes the officer's user id.
	 */
	public static String EXTRA_USERID = "extra.userid";
	@InjectView(R.id.tvName) private TypefaceTextView tvName;
	@InjectView(R.id.tvDesignation) private TypefaceTextView tvDesignation;
	@InjectView(R.id.tvZoneName) private TypefaceTextView tvZoneName;
	@InjectView(R.id.tvWardName) private TypefaceTextView tvWardName;
	@InjectView(R.id.tvPhone) private TypefaceTextView tvPhone;
	@InjectView(R.id.tvEmail) private TypefaceTextView tvEmail;
	@InjectView(R.id.tvRegDate) private TypefaceTextView tvRegDate;
	@InjectView(R.id.tvLastLoginDate) private TypefaceTextView tvLastLoginDate;
	@InjectView(R.id.tvTotalLoginCount) private TypefaceTextView tvTotalLoginCount;
	@InjectView(R.id.tvLastPostDate) private TypefaceTextView tvLastPostDate;
	@InjectView(R.id.tvTotalTicketCount) private TypefaceTextView tvTotalTicketCount;
	@InjectView(R.id.tvAveragePerDay) private TypefaceTextView tvAveragePerDay;
	@InjectView(R.id.tvThisMonthCount) private TypefaceTextView tvThisMonthCount;
	@InjectView(R.id.tvLastMonthCount) private TypefaceTextView tvLastMonthCount;
	@InjectView(R.id.tvTotalCommentCount) private TypefaceTextView tvTotalCommentCount;
	@InjectView(R.id.tvLastGPSPostDate) private TypefaceTextView tvLastGPSPostDate;
	@InjectView(R.id.tvTotalAttendanceCount) private TypefaceTextView tvTotalAttendanceCount;
	@InjectView(R.id.tvLastRCFPostDate) private TypefaceTextView tvLastRCFPostDate;
	@InjectView(R.id.tvTotalRCFCount) private TypefaceTextView tvTotalRCFCount;
	@InjectView(R.id.ivPhoto) private ImageView ivPhoto;
	@InjectView(R.id.flPhoto) private FrameLayout flPhoto;
	
	private String userId;
	/**
	 * Stays null until a load succeeds; photoThumbClick returns early while it is null.
	 */
	private InnerUser officer;

	private GetOfficerProfile task;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_detail);
		
		// Expects the launching intent to carry extras; the user id itself is optional.
		if(getIntent().getExtras().containsKey(EXTRA_USERID))
			userId = getIntent().getExtras().getString(EXTRA_USERID);
		
		// A missing or empty id skips loading, so the views keep their layout defaults.
		if(userId != null && !TextUtils.isEmpty(userId))
			getProfileDetails(userId);
		
		// The frame background is set whether or not the profile loads.
		flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
	}
	
	private void getProfileDetails(String userId) {
		// If no internet
        if(noInternet())
            return;
        
        // Kept in a field so the listener can dismiss it when the task finishes.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_please_wait));
        pd.show();

        task = new GetOfficerProfile(this);
		task.setListener(new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {
				if(pd != null && pd.isShowing()){
					 pd.dismiss();
				 }
				 OfficerProfileResult result = task.getResult();
				 // A failure with a null result or no error object gets the same generic message
				 // as non-104 codes.
				 if(!isSuccess){
					 if(result != null && result.getError() != null){
						 if(result.getError().getCode() == 104){
							// open the link given in the error message
							Intent intent = null;
							String link = result.getError().getMessage();
							if(!link.startsWith("http://") && !link.startsWith("https://"))
							     link = "http://" + link;
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							startActivity(intent);
						 }			 
						 else{
							 AlertDialog dialog = new AlertDialog(ProfileDetailActivity.this);
							 dialog.setMessage(R.string.error_get_user_detail);
							 dialog.show();
							 
						 }
					 }
					 else {
						 AlertDialog dialog = new AlertDialog(ProfileDetailActivity.this);
						 dialog.setMessage(R.string.error_get_user_detail);
						 dialog.show();
					 }
					
				 }
				 else if(isSuccess){
					 // Update Views
					 officer = result.getUser();
					 InitControls(officer);
				 }
			}
		});
		
		// The id must be set before execute, since the task reads it when it runs.
		task.setUserId(userId);
		// Execute task
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			// Before Honeycomb, execute already ran in parallel; later versions use the thread
			// pool explicitly to avoid serial execution.
			task.execute();
		}
		else{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private void InitControls(InnerUser officer) {
		// First and last names are joined with one space.
		tvName.setText(officer.getFirst_name() + " " + officer.getLast_name());
		tvDesignation.setText(officer.getDesignation());
		tvZoneName.setText(officer.getZoneName());
		tvWardName.setText(officer.getWardName());
		tvPhone.setText(officer.getMobileNumber());
		tvEmail.setText(officer.getEmail());
		// Timestamp fields go through getDateString, and count fields are turned into text by
		// concatenating with "".
		tvRegDate.setText(getDateString(officer.getRegistrationAt()));
		tvLastLoginDate.setText(getDateString(officer.getLastLoginAt()));
		tvTotalLoginCount.setText(""+officer.getSignInCount());
		tvLastPostDate.setText(getDateString(officer.getLastFieldreportAt()));
		tvTotalTicketCount.setText(""+officer.getTotalfieldreports());
		tvAveragePerDay.setText(""+officer.getAverageTickedPostedPerDay());
		tvThisMonthCount.setText(""+officer.getThisMonthPostedTickets());
		tvLastMonthCount.setText(""+officer.getLastMonthPostedTickets());
		tvTotalCommentCount.setText(""+officer.getCommentCount());
		tvLastGPSPostDate.setText(getDateString(officer.getLastAttendanceAt()));
		tvTotalAttendanceCount.setText(""+officer.getTotalGpsAttendanceSubmitted());
		tvLastRCFPostDate.setText(getDateString(officer.getLastRcfAt()));
		tvTotalRCFCount.setText(""+officer.getTotalRcfReportPosted());

		// Set Avatar Photo
		ImageCache.getInstance().loadDrawable(officer.getAvatar_url().getThumb(), ivPhoto, UMApp.getApp().getPlaceHolder());
		
	}

	/**
	 * The photo screen receives the original avatar URL under this key and the author name under
	 * "extra.title".
	 */
	public static final String EXTRA_PHOTO_URL = "extra.photo.url";
	public void photoThumbClick(View v){
		if(officer == null)
			return;
		Intent intent = new Intent(ProfileDetailActivity.this, ShowPhotoActivity.class);
		intent.putExtra(EXTRA_PHOTO_URL, officer.getAvatar_url().getOriginal());
		intent.putExtra("extra.title", officer.getAuthorName());
		startActivity(intent);
	}

	public void onBackClick(View v){
		finish();
	}
	
	/**
	 * Shows the no-internet dialog and returns true when disconnected; getProfileDetails then
	 * returns before showing its progress dialog.
	 */
	protected boolean noInternet(){
        if(!EnvironmentUtils.isNetworkConnected()){
            AlertDialog dialog = new AlertDialog(this);
            dialog.setMessage(R.string.msg_no_internet);
            dialog.show();
            return true;
        }
        return false;
    }
	
	/**
	 * Takes a time in seconds; zero means no value and shows "Not Available".
	 */
	private String getDateString(int seconds) {
		if(seconds == 0)
			return "Not Available";
		// Casting to long before multiplying avoids int overflow: 1,500,000,000 seconds times 1000
		// exceeds the int range, but as a long gives 1,500,000,000,000 ms.
		Date date = new Date((long)seconds * (long)1000);
		return UMApp.getApp().getStandardDate(date, false);
	}
}
