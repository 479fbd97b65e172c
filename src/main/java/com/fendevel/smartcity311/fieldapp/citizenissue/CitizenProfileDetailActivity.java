/*
 * Loads one user's profile from the server and shows their name, a phone number or email, and an
 * avatar thumbnail. onCreate takes the user id from the intent; when it is non-empty,
 * getProfileDetails checks connectivity, shows a non-cancelable progress dialog and runs a profile
 * task. The task's listener stores the user in officer and fills the views. photoThumbClick
 * depends on that stored user and does nothing until a load has succeeded.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class CitizenProfileDetailActivity extends RoboActivity {

	/* intent extra key holding the ID of the user to show */
	public static String EXTRA_USERID = "extra.userid";


	/**
	 * Key under which the full-size photo address is passed to ShowPhotoActivity.
	 */
	public static final String EXTRA_PHOTO_URL = "extra.photo.url";

	/** Id of the user whose profile is shown */
	private String userId;

	/** User profile loaded from the server */
	private InnerUser officer;

	private ProgressDialog pd;

	private GetOfficerProfile task;

	@InjectView(R.id.tvName)
	private TypefaceTextView tvName;

	@InjectView(R.id.tvPhone)
	private TypefaceTextView tvPhone;

	@InjectView(R.id.tvEmail)
	private TypefaceTextView tvEmail;

	@InjectView(R.id.flPhoto)
	private FrameLayout flPhoto;

	@InjectView(R.id.ivPhoto)
	private ImageView ivPhoto;

	@InjectView(R.id.llPhoneNumber)
	private LinearLayout llPhoneNumber;

	@InjectView(R.id.llEmail)
	private LinearLayout llEmail;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citizen_profile_detail);

		// The intent must carry extras here; the id is taken only when its key is present.
		if (getIntent().getExtras().containsKey(EXTRA_USERID)) {
			userId = getIntent().getExtras().getString(EXTRA_USERID);
		}

		if (userId != null && !TextUtils.isEmpty(userId))
			getProfileDetails(userId);

	}

	private void getProfileDetails(String userID) {

		// The frame background is set before the connectivity check, so it appears even when no
		// load follows.
		flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

		if (noInternet()) {
			return;
		}

		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_please_wait));
		pd.show();

		task = new GetOfficerProfile(this);
		task.setListener(new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean result, boolean isCancelled) {

				if (pd != null && pd.isShowing())
					pd.dismiss();

				OfficerProfileResult res = task.getResult();

				if (!result) {
					if (res != null && res.getError() != null && res.getError().getCode() == 104) {
						String link = res.getError().getMessage();
						if (!link.startsWith("http://") && !link.startsWith("https://")) {
							link = "http://" + link;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						startActivity(browserIntent);
					} else {
						AlertDialog alertDialog = new AlertDialog(CitizenProfileDetailActivity.this);
						alertDialog.setMessage(R.string.error_get_user_detail);
						alertDialog.show();
					}
				} else if (result == true) {
					// Kept so that photoThumbClick can later open the original-size photo.
					officer = res.getUser();
					InitControls(officer);
				}
			}
		});
		task.setUserId(userID);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	}

	/**
	 * The phone row is made visible only when the helper's result differs from the "Not Avilable"
	 * fallback. Only when it does not is the email row considered, so this method makes at most
	 * one of the two rows visible. The thumbnail loads through the shared image cache with the
	 * app's placeholder.
	 */
	private void InitControls(InnerUser user) {

		tvName.setText(user.getFirst_name() + " " + user.getLast_name());

		if (!UMApp.getApp().getDefualtValue(user.getMobileNumber(), "Not Avilable").equalsIgnoreCase("Not Avilable")) {
			llPhoneNumber.setVisibility(View.VISIBLE);
			tvPhone.setText(user.getMobileNumber());
		} else {
			if (!UMApp.getApp().getDefualtValue(user.getEmail(), "Not Avilable").equalsIgnoreCase("Not Avilable")) {
				llEmail.setVisibility(View.VISIBLE);
				tvEmail.setText(user.getEmail());
			}
		}

		ImageCache.getInstance().loadDrawable(user.getAvatar_url().getThumb(), ivPhoto,
				UMApp.getApp().getPlaceHolder());
	}


	/** clicked on user's thumbnail , Original version of user photo is viewed
	 * full screen
	 * */
	public void photoThumbClick(View v) {
		// officer stays null until a profile load succeeds, so taps before that are ignored.
		if (officer == null)
			return;
		Intent i = new Intent(this, ShowPhotoActivity.class);
		i.putExtra(EXTRA_PHOTO_URL, officer.getAvatar_url().getOriginal());
		i.putExtra("extra.title", officer.getAuthorName());
		startActivity(i);
	}

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * Shows the no-internet alert and returns true when there is no connection; getProfileDetails
	 * stops on true.
	 */
	protected boolean noInternet() {

		if (!EnvironmentUtils.isNetworkConnected()) {
			AlertDialog alertDialog = new AlertDialog(CitizenProfileDetailActivity.this);
			alertDialog.setMessage(R.string.msg_no_internet);
			alertDialog.show();
			return true;
		} else {
			return false;
		}
	}

	private String getDateString(int timestamp) {
		if (timestamp == 0)
			return "Not Available";

		// Seconds are widened to long before multiplying by 1000, because in int arithmetic
		// 1,500,000,000 × 1000 would overflow. A zero timestamp yields "Not Available" instead.
		Date date = new Date((long) timestamp * 1000);
		return UMApp.getApp().getStandardDate(date, false);
	}

}
