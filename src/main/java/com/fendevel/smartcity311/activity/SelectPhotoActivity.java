/*
 * Shows a captured photo in a zoomable view and lets the user use, edit, retake or go back from
 * it. Intent extras set mode flags, and btnUsePhoto uses them either to return the image path and
 * location as a result or to open CheckingOfficerDetailActivity or IssueDescriptionActivity. When
 * location is required, a fused-location client is built in onCreate, connected in onStart, asked
 * for updates on resume or connect and stopped on pause, and incoming fixes fill the location
 * field. Editing goes through EditPicActivity: the returned image is decoded into the shared
 * Constant.bitmap and written over the image file when the photo is used.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.roadwork.CheckingOfficerDetailActivity;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Constant;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectExtra;

/**
 * Class to display taken photo
 */

public class SelectPhotoActivity extends RoboFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,LocationListener {

	/**
	 * Request code for Play services resolution and error dialogs; onActivityResult matches
	 * neither RC_GET_REQUESTS nor RC_GET_IMAGE for it, so its result changes nothing here.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	private GestureImageView ivImage;

	/**
	 * Injected by RoboGuice from the launch intent; every branch of btnUsePhoto passes it on under
	 * EXTRA_IMAGE_PATH.
	 */
	@InjectExtra(value = "extra.path")
	private String imagePath; 

	public static final String EXTRA_IMAGE_PATH = "extra.path";
	public static final String EXTRA_LOCATION = "extra.location";

	/**
	 * A result for this request code carries "category_id" and "sub_category_id", which fill
	 * category and subCategory.
	 */
	public static final int RC_GET_REQUESTS = 0;

	/**
	 * Used both as the request code for EditPicActivity and as the result code this activity sets
	 * when it returns the image to its caller.
	 */
	public static final int RC_GET_IMAGE = 90;

	/**
	 * Unlike the project-tracking and pillar strings below, which are compared against the "type"
	 * extra, this one is read as an extra key.
	 */
	private String EXTRA_IS_REPORT = "extra.is.report";

	private String EXTRA_IS_ROAD_CHECKING_FORM = "extra.is.roadchecking.form";

	private String EXTRA_IS_PROJECT_TRACKING = "extra.is.project.tracking";
	private String EXTRA_IS_FOR_PILLAR = "extra.is.for.pillar";
	private String EXTRA_IS_CREATE_LEASE = "extra.is.for.create.lease";

	/**
	 * Request code for LocationDialog; its result is deliberately ignored in onActivityResult.
	 */
	private int RC_CHECKLOCATION = 99;
	public int RC_GPS = 40;

	/**
	 * Both stay 0 unless an RC_GET_REQUESTS result arrives, and are forwarded to the next screen
	 * in the two branches that start an activity.
	 */
	private int category = 0;
	private int subCategory = 0;

	private boolean isReport = false;

	private boolean isRoadCheckingForm = false; 

	private boolean isForQuick = false;

	private boolean isMindGuardRoadChecking = false;

	/**
	 * Set when an edited bitmap comes back and cleared only after it has been compressed to disk,
	 * so a failed write is retried on the next tap of Use Photo.
	 */
	private boolean fromEdit = false;

	private ProgressDialog pd;
	private YesNoDialog noLocationDlg;

	private String type;
	private String title; 

	/**
	 * Gates all location work: client creation, connect/disconnect, updates and the progress
	 * dialog.
	 */
	private boolean requireLocation = false;
	/**
	 * Selects JPEG quality 100 instead of 60 when the edited bitmap is saved.
	 */
	private boolean requestOriginal = false;

	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;

	boolean isLocationUpdated = false;
	/**
	 * Starts from the EXTRA_LOCATION extra if given, is overwritten by fixes from
	 * onLocationChanged, and may still be null when the photo is used.
	 */
	private Location location = null; 

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo); 

		// Each field is read only when its key is present, so absent extras leave the defaults
		// above.
		if (getIntent().getExtras() != null){
			if(getIntent().getExtras().containsKey(EXTRA_LOCATION))
				location = getIntent().getExtras().getParcelable(EXTRA_LOCATION);
			if(getIntent().getExtras().containsKey(EXTRA_IS_REPORT))
				isReport = getIntent().getExtras().getBoolean(EXTRA_IS_REPORT);
			if(getIntent().getExtras().containsKey(EXTRA_IS_ROAD_CHECKING_FORM))
				isRoadCheckingForm = getIntent().getExtras().getBoolean(EXTRA_IS_ROAD_CHECKING_FORM);
			if(getIntent().getExtras().containsKey("type")){
				type=getIntent().getExtras().getString("type","");

				if (type.equals("extras.createeditpiller")) {
					location = getIntent().getExtras().getParcelable(EXTRA_LOCATION);
				}
			}
			if(getIntent().getExtras().containsKey("title"))
				title=getIntent().getExtras().getString("title");
			if(getIntent().getExtras().containsKey(FieldAppHomeScreenActivity.EXTRA_IS_QUICK))
				isForQuick = getIntent().getExtras().getBoolean(FieldAppHomeScreenActivity.EXTRA_IS_QUICK);
			if(getIntent().getExtras().containsKey(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING))
				isMindGuardRoadChecking =getIntent().getExtras().getBoolean(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING);

			if(getIntent().getExtras().containsKey(CamActivity.EXTRA_REQUIRE_LOCATION))
				requireLocation =getIntent().getExtras().getBoolean(CamActivity.EXTRA_REQUIRE_LOCATION);

			
			if(getIntent().getExtras().containsKey(CamActivity.EXTRA_REQUEST_ORIGINAL))
				requestOriginal =getIntent().getExtras().getBoolean(CamActivity.EXTRA_REQUEST_ORIGINAL);
		} 

		InitControls();

		// The client exists only under this flag; onResume relies on the same flag before calling
		// mGoogleApiClient.isConnected().
		if(requireLocation){
			setupLocationClient();
			buildGoogleApiClient();
		}

	}

	void InitControls() {

		ivImage = (GestureImageView) findViewById(R.id.ivImage); 
		ivImage.setImageURI(Uri.parse(imagePath));
	} 

	public void btnUsePhoto(View v){
		if (isReport) {
			FlurryAgent.logEvent("Submit Report - Photo Selected");
		} else {
			if (type != null && type.equalsIgnoreCase(EXTRA_IS_PROJECT_TRACKING)) {
				FlurryAgent.logEvent("Submit Project Tracking - Photo Selected");
			} else {
				FlurryAgent.logEvent("Submit Issue - Photo Selected");
			}
		}

		FileOutputStream fOut = null ;

		// The file is deleted and recreated before writing; a failed compress or IO error returns
		// early without navigating, while finally still flushes and closes the stream.
		if(fromEdit){
			// Overwrite the image file with the edited bitmap
			try {
				if(imagePath != null){
					File f = new File(imagePath);
					if(f.exists()) {
						f.delete();
						f.createNewFile();
					}
					fOut = new FileOutputStream(f);
					// With requestOriginal false the bitmap is saved at quality 60, for example;
					// with true, at 100.
					if (!Constant.bitmap.compress(Bitmap.CompressFormat.JPEG, requestOriginal ? 100 : 60, fOut))
						return;
					fromEdit = false;
				}

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally{
				try {
					if(fOut != null){
						fOut.flush();
						fOut.close();
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Checked first, so a "type" match returns a result even when isRoadCheckingForm or the
		// mine-guard flag is also set; matching ignores case. The location is added under both
		// "location" and EXTRA_LOCATION.
		if(type != null  && 
				(type.equalsIgnoreCase(CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT) ||
						type.equalsIgnoreCase(EXTRA_IS_FOR_PILLAR) ||
						type.equalsIgnoreCase(EXTRA_IS_PROJECT_TRACKING) ||
						type.equalsIgnoreCase("getImage"))) {
			Intent returnIntent = new Intent();
			returnIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			returnIntent.putExtra(EXTRA_IMAGE_PATH, imagePath);
			returnIntent.putExtra("location", location);
			returnIntent.putExtra(EXTRA_LOCATION, location); 
			setResult(RC_GET_IMAGE, returnIntent);
			finish();  
		} 
		else if(isRoadCheckingForm){
			Intent i = new Intent(this, CheckingOfficerDetailActivity.class);
			i.putExtra(EXTRA_IMAGE_PATH, imagePath);

			i.putExtra("extra.category", category);
			i.putExtra("extra.sub.category", subCategory);
			i.putExtra("extra.issue.description", "");
			if(location != null)
				i.putExtra(EXTRA_LOCATION, location);

			startActivity(i);
		}else if(isMindGuardRoadChecking || "extras.createeditpiller".equals(type)){
			Intent returnIntent = new Intent();
			Bundle b = new Bundle();
			b.putString(EXTRA_IMAGE_PATH, imagePath);
			b.putBoolean(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
			b.putString("type", "extras.createeditpiller");

			b.putParcelable("location", location);
			returnIntent.putExtras(b);
			setResult(RC_GET_IMAGE, returnIntent);
			finish();
		}			
		else
		{

			// Default path: any launch not matched above goes on to issue description with the
			// report and quick flags.
			Intent i = new Intent(this, IssueDescriptionActivity.class);
			i.putExtra(EXTRA_IS_REPORT, isReport);
			i.putExtra(EXTRA_IMAGE_PATH, imagePath);
			i.putExtra("extra.category", category);
			i.putExtra("extra.sub.category", subCategory);
			i.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK, isForQuick);

			if(location != null)
				i.putExtra(EXTRA_LOCATION, location);

			startActivity(i);

		}

	}

	/**
	 * Retake just closes this screen without setting a result.
	 */
	public void btnRetakePhoto(View v){
		if (isReport) {
			FlurryAgent.logEvent("Submit Report - Retake Photo Selected");
		} else {
			FlurryAgent.logEvent("Submit Issue - Retake Photo Selected");
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The location dialog's outcome is ignored; updates resume through onResume when the user
		// comes back.
		if(requestCode == RC_CHECKLOCATION){

		}else{
			if(resultCode == RESULT_OK ){


				if(requestCode == RC_GET_REQUESTS){ 
					// On RESULT_OK the result intent is expected to carry extras; getExtras() is
					// dereferenced without a null check.
					category = data.getExtras().getInt("category_id");
					subCategory = data.getExtras().getInt("sub_category_id");  
				} 
				else
					if (requestCode == RC_GET_IMAGE){
						// Only an explicit true "extra.fromEdit" replaces the bitmap; otherwise
						// the displayed image stays as loaded from imagePath.
						if(data.getExtras().containsKey("extra.fromEdit")){
							if( data.getExtras().getBoolean("extra.fromEdit")){
								// The edited image comes back as the path of a JPEG file in "image".
								// It is decoded into the shared Constant.bitmap, which btnUsePhoto
								// later writes to disk.
								Constant.bitmap = BitmapFactory.decodeFile(data.getStringExtra("image")); 
								fromEdit =  true;
								ivImage.setImageBitmap(Constant.bitmap);
							}
						}
					} 
			}
		} 

	}


	public void btnBackClicked(View v){
		if (isReport) {
			FlurryAgent.logEvent("Submit Report - Back Clicked at Select Photo");
		} else {
			FlurryAgent.logEvent("Submit Issue - Back Clicked at Select Photo");
		}
		finish();
	}

	/**
	 * Requires the launching intent to have extras, since getExtras() is dereferenced; they are
	 * forwarded to EditPicActivity, whose result returns through onActivityResult under
	 * RC_GET_IMAGE.
	 */
	public void btnEditPhoto(View v){

		Intent i = new Intent(this, EditPicActivity.class);
		getIntent().getExtras().putString("extra.path",imagePath);
		i.putExtras(getIntent().getExtras());
		startActivityForResult(i, RC_GET_IMAGE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(requireLocation){
		// Paired with disconnect in onStop; onConnected then starts updates once the connection
		// completes.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}}
	}

	@Override  
	protected void onStop() {
		// Disconnecting the client invalidates it.
		super.onStop();
		if(requireLocation){
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}}  
	}

	/**
	 * Needs a connected client, so it is called only from onConnected or from onResume after
	 * isConnected() succeeds.
	 */
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}



	//****************Methods for google play activation******************//

	protected synchronized void buildGoogleApiClient() {
		// Registers this activity for connection callbacks, failures and location updates from the
		// same client.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
		
	}
     
	private void setupLocationClient() {

		mLocationRequest = new LocationRequest();
		// High-accuracy priority asks the fused provider for precise fixes.
		mLocationRequest.setInterval(500);
		mLocationRequest.setFastestInterval(1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	}
	
	@Override
	protected void onResume() {
		

		super.onResume();
		if(requireLocation){
		// Shown on each resume and dismissed only by a location fix in onLocationChanged, since
		// the dialog cannot be cancelled.
		ShowProgress();

		// When GPS is unavailable or mock locations are on, LocationDialog opens on top while the
		// progress dialog stays up.
		if (!LocationMgr.getInstance().isGpsServicesAvailable() || CheckupUtils.isMockLocationON(this)) {
			startActivityForResult(new Intent(this, LocationDialog.class),RC_CHECKLOCATION);
		} 

		if (mGoogleApiClient.isConnected()) {
			startLocationUpdates();
		}}
	

	} 


	/**
	 * Reuses one dialog instance, dismissing it first if already showing, so repeated resumes do
	 * not stack dialogs.
	 */
	public void ShowProgress() {
		if (pd == null)
			pd = new ProgressDialog(this);
		else if (pd != null && pd.isShowing())
			pd.dismiss();

		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_loading_location));
		pd.show(); 
	}


	@Override
	protected void onPause() {
		
		super.onPause();
		if(requireLocation){
		// Stops updates while in the background; stopLocationUpdates skips the call if the client
		// is absent or disconnected.
		stopLocationUpdates();
		}
	}


	@Override
	public void onConnected(Bundle arg0) {
		
		if(requireLocation){
		startLocationUpdates();
		}
	}


	@Override
	public void onConnectionSuspended(int arg0) {
		
	}


	protected void stopLocationUpdates() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
	}

	@Override  
	public void onLocationChanged(Location location) {

		// Drops fixes when location was not requested and a client exists.
		if(mGoogleApiClient != null && !requireLocation )
			return;
		
		// Each non-null fix replaces the stored location and closes the progress dialog if it is
		// showing.
		if(!isLocationUpdated && location != null){
			this.location = location;

			if(pd != null && pd.isShowing())
				pd.dismiss();

		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A resolvable failure launches Play services' own resolution screen; otherwise an error
		// dialog is shown.
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST );

				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */

			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			// If no resolution is available, display a dialog to the user with
			// the error.
			showErrorDialog(connectionResult.getErrorCode());
		}
	}


	/**
	 * Shows nothing when Play services returns no dialog for the error code.
	 */
	private void showErrorDialog(int errorCode) {

		// Get the error dialog from Google Play services
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
				this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

		// If Google Play services can provide an error dialog
		if (errorDialog != null) {

			// Create a new DialogFragment in which to show the error dialog
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();

			// Set the dialog in the DialogFragment
			errorFragment.setDialog(errorDialog);
			errorFragment.show(getSupportFragmentManager(), "Smartcity-311");

		}
	}
}
