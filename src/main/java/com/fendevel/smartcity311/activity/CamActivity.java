/*
 * Runs a full-screen camera screen that shows a square preview, takes or picks a photo, saves it
 * as a JPEG in the app's private files directory and hands its path to SelectPhotoActivity.
 * onCreate reads intent extras into flags, onResume opens the camera, location updates and the
 * gallery thumbnail, and onPause releases them, so every resume builds a fresh CamPreview. A fused
 * location client connected in onStart keeps the latest fix in the location field, which travels
 * with the photo. The orientation sensor feeds screenOrientation, which the capture callback
 * combines with the EXIF orientation to rotate the saved file. Results from SelectPhotoActivity
 * carrying RC_GET_IMAGE are passed back to this activity's caller with the image path.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.utils.BmpUtils;
import com.fendevel.smartcity311.utils.CaptureUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.CamPreview;
import com.fendevel.smartcity311.view.CamPreview.LayoutMode;
import com.fendevel.smartcity311.view.CamPreview.ZoomCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class CamActivity extends RoboFragmentActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	/**
	 * Used both as the request code for SelectPhotoActivity and as the result code that
	 * onActivityResult checks before forwarding a chosen image path to this activity's caller.
	 */
	public static final int RC_GET_IMAGE = 90;
	private final int RC_GET_PICTURE = 301;
	public static final int RC_GPS = 40;
	/**
	 * Request code for LocationDialog; its result sets locationDialogCanceled in onActivityResult.
	 */
	private int RC_CHECKLOCATION = 99;
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Intent extra keys shared with callers and SelectPhotoActivity; several flag keys are checked
	 * only for presence in onCreate, not for their value.
	 */
	public final String EXTRA_LOCATION = "extra.location";
	private String EXTRA_IS_REPORT = "extra.is.report";
	private String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
	private String EXTRA_IS_ROAD_CHECKING_FORM = "extra.is.roadchecking.form";
	public static final String EXTRA_IMAGE_PATH = "extra.path";
	private String EXTRA_IS_PROJECT_TRACKING = "extra.is.project.tracking";
	private String EXTRA_IS_FOR_PILLAR = "extra.is.for.pillar";
	private String EXTRA_IS_CREATE_LEASE = "extra.is.for.create.lease";
	/**
	 * Besides being a key, this string, EXTRA_IS_FOR_PILLAR and EXTRA_IS_PROJECT_TRACKING are
	 * compared with the "type" extra in selectCategory to choose a for-result launch.
	 */
	public static String EXTRA_FOR_IS_COMMENT_ATTACHMENT = "extra.is.for.comment.attachment";
	public static final String EXTRA_IS_SHOW_GALLERY = "extra.is.show.gallery";
	public static String EXTRA_REQUEST_ORIGINAL = "extra.request.original";
	public static String EXTRA_ENABLE_GALLERY = "extra.enable.gallery";
	public static String EXTRA_REQUIRE_LOCATION = "extra.require.location";
	public static String EXTRA_ISMINEGUARD_ROADCHECKING = "extra.mindguard.roadchecking";

	private final String TAG = CamActivity.class.getSimpleName();

	@InjectView(R.id.llBlackTop)
	private LinearLayout blackTop;

	@InjectView(R.id.llBlackBottom)
	private LinearLayout blackBottom;

	@InjectView(R.id.llGallery)
	private LinearLayout llGallery;
	@InjectView(R.id.textCamera)
	private TextView textCamera;
	/**
	 * Rebuilt in setupCamera for each new preview, so flash and capture act on the current camera.
	 */
	private CaptureUtils captureUtils;

	@InjectView(R.id.ibFlash)
	private ImageButton ibFlash;

	@InjectView(R.id.sbZoom)
	private SeekBar sbZoom;

	@InjectView(R.id.ivGridLines)
	private ImageView ivGridLines;

	@InjectView(R.id.ibGrid)
	private ImageButton ibGrid;

	/**
	 * Looked up by id in InitControls rather than injected.
	 */
	private ImageButton ibFlipCamera;

	@InjectView(R.id.flControl)
	private FrameLayout flControl;

	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;

	private OrientationEventListener orientationListener;
	private YesNoDialog noLocationDlg;
	private String type;
	private String title;

	/**
	 * Kept across camera rebuilds; setupCamera reapplies it to each new camera.
	 */
	private boolean flashEnabled = false;
	/**
	 * Camera id passed to CamPreview and toggled between 0 and 1 by flipClick; the capture
	 * callback treats any id other than 0 as the front camera.
	 */
	private int activeCamera = 0;
	private Location location = null;
	/**
	 * Last snapped device orientation in degrees, one of 0, 90, 180 or 270, written by the
	 * orientation listener and read when a picture is saved.
	 */
	private int screenOrientation = 90;
	/**
	 * Half-width in degrees of the band around each right angle that isOrientation accepts.
	 */
	private int THRESHOLD = 30;

	@InjectView(R.id.rlPreview)
	private RelativeLayout previewParent;

	private CamPreview mPreview;
	/**
	 * Static guard against a second shot while one is being saved; set by captureClick and cleared
	 * in onResume and onCaptureFailed.
	 */
	public static boolean isClicked;
	/**
	 * While false, each non-null fix from onLocationChanged replaces location.
	 */
	boolean isLocationUpdated = false;
	private boolean isReport = false;
	private boolean isRoadCheckingForm = false;
	private boolean isForQuick = false;
	private boolean isEnableGallery = false;
	private boolean requireLocation = false;

	private boolean isMineguardRoadChecking = false;

	/**
	 * indicate if user canceled location dialog
	 */
	private boolean locationDialogCanceled = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A location passed in here is replaced once fused location fixes arrive.
			if (bundle.containsKey(EXTRA_LOCATION))
				location = bundle.getParcelable(EXTRA_LOCATION);

			if (bundle.containsKey(EXTRA_IS_REPORT))
				isReport = bundle.getBoolean(EXTRA_IS_REPORT);

			if (bundle.containsKey(EXTRA_IS_ROAD_CHECKING_FORM))
				isRoadCheckingForm = bundle.getBoolean(EXTRA_IS_ROAD_CHECKING_FORM);

			if (bundle.containsKey(FieldAppHomeScreenActivity.EXTRA_IS_QUICK))
				isForQuick = bundle.getBoolean(FieldAppHomeScreenActivity.EXTRA_IS_QUICK);

			// A "type" equal to the createeditpiller string turns on road-checking mode and reads
			// location again; the explicit EXTRA_ISMINEGUARD_ROADCHECKING flag below can still
			// override it.
			if (bundle.containsKey("type")) {
				type = bundle.getString("type");
				if (type.equals(getResources().getString(R.string.createeditpiller))) {
					isMineguardRoadChecking = true;
					location = bundle.getParcelable(EXTRA_LOCATION);
				}
			}

			if (bundle.containsKey("title"))
				title = bundle.getString("title");

			if (bundle.containsKey(EXTRA_ISMINEGUARD_ROADCHECKING))
				isMineguardRoadChecking = bundle.getBoolean(EXTRA_ISMINEGUARD_ROADCHECKING, false);

			// These keys, like EXTRA_REQUIRE_LOCATION and EXTRA_REQUEST_ORIGINAL below, act on
			// presence alone, so an extra set to false still turns the option on.
			if (bundle.containsKey(EXTRA_ENABLE_GALLERY)
					|| bundle.containsKey(EXTRA_IS_SHOW_GALLERY))
				isEnableGallery = true;

			if (bundle.containsKey(EXTRA_REQUIRE_LOCATION))
				requireLocation = true;

			if (bundle.containsKey(EXTRA_REQUEST_ORIGINAL))
				requestOriginal = true;
		}

		// Window features must be requested before content is set, so this precedes
		// setContentView; InitControls follows because it uses the layout's views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cam);
		InitControls();
		// The request must exist before onConnected calls startLocationUpdates; the client is only
		// built here and is connected in onStart.
		setupLocationClient();
		buildGoogleApiClient();
	}

	void InitControls() {
		textCamera.setText("Capture Photo");
		// The gallery button shows for user role 6 or higher, or when the caller asked for the
		// gallery.
		if (UMApp.getApp().getPrefs().getUserRole() >= 6 || isEnableGallery)
			
			llGallery.setVisibility(View.VISIBLE);
		else
			llGallery.setVisibility(View.GONE);
		
		ibFlipCamera = (ImageButton) findViewById(R.id.ibFlipCamera);

		if (Camera.getNumberOfCameras() > 1) {
			ibFlipCamera.setVisibility(View.VISIBLE);
		} else {
			ibFlipCamera.setVisibility(View.GONE);
		}

		// Snaps raw sensor degrees to a right angle through isOrientation; readings outside every
		// band, such as 45 or 340, leave screenOrientation unchanged.
		orientationListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_UI) {

			@Override
			public void onOrientationChanged(int orientation) {
				if (isOrientation(orientation, 0)) {
					screenOrientation = 0;
				} else if (isOrientation(orientation, 90)) {
					screenOrientation = 90;
				} else if (isOrientation(orientation, 180)) {
					screenOrientation = 180;
				} else if (isOrientation(orientation, 270)) {
					screenOrientation = 270;
				}
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	protected void startLocationUpdates() {
		// Registers this activity as the listener, so fixes arrive in onLocationChanged until
		// stopLocationUpdates removes it.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	@SuppressLint("RestrictedApi")
	private void setupLocationClient() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(500);
		mLocationRequest.setFastestInterval(1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Inclusive band check: with THRESHOLD 30, a check of 90 accepts 60 through 120, so 45 matches
	 * no angle while 300 still matches 270.
	 */
	protected boolean isOrientation(int curOrientation, int checkOrientation) {
		return checkOrientation - THRESHOLD <= curOrientation
				&& curOrientation <= checkOrientation + THRESHOLD;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume allows capture again even if an earlier shot left the guard set.
		isClicked = false;

		// don't show the location dialog again if the user canceled it
		if (!locationDialogCanceled) {
			// A device without the mock-location setting counts as mock locations off, as in
			// LocationDialog, which would otherwise return at once and be opened again here.
			String mockLocation = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ALLOW_MOCK_LOCATION);
			if (LocationMgr.getInstance().isGpsServicesAvailable() == false
					|| (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && mockLocation != null
							&& !mockLocation.equals("0"))) {
				// The dialog's result, handled in onActivityResult, decides whether it is offered
				// again on the next resume.
				Intent dialog = new Intent(this, LocationDialog.class);
				startActivityForResult(dialog, RC_CHECKLOCATION);
			}
		}

		orientationListener.enable();
		// The camera was released in onPause, so it is reopened on each resume with the id last
		// selected.
		setupCamera(activeCamera);

		// If the client connected before this resume, onConnected will not fire again, so updates
		// are restarted here.
		if (mGoogleApiClient.isConnected()) {
			startLocationUpdates();
		}

		if (sbZoom.getVisibility() == View.VISIBLE) {
			// A new preview starts unzoomed, so the bar is reset to match.
			sbZoom.setProgress(0);
		}

		showLatestPhoto();

		// Original-size mode shows the whole preview with no black bars; square mode masks the
		// areas above and below the square preview.
		if (requestOriginal) {
			flControl.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			blackBottom.setVisibility(View.GONE);
			blackTop.setVisibility(View.GONE);
		} else {
			flControl.setBackgroundColor(getResources()
					.getColor(R.color.black));
			blackBottom.setVisibility(View.VISIBLE);
			blackTop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stopLocationUpdates only removes updates while the client is connected.
		releaseCamera();
		stopLocationUpdates();
		orientationListener.disable();
	}

	@Override
	public void onConnected(Bundle bundle) {
		startLocationUpdates();
	}

	protected void stopLocationUpdates() {

		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		if (!isLocationUpdated && location != null)
			this.location = location;
	}

	private void setupCamera(int camera) {

		// Any failure opening the camera shows a toast and closes the activity; the steps below
		// assume mPreview exists.
		try {
			LayoutMode mode = LayoutMode.NoBlank;
			mPreview = new CamPreview(this, camera, mode);
		} catch (Exception e) {
			Toast.makeText(this, R.string.cannot_connect_to_camera,
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// The preview is a centred square as wide as the screen and each bar takes half the
		// remaining height, e.g. 1080x1920 gives a 1080x1080 preview and two 420-pixel bars.
		layout.height = screenWidth;
		layout.width = screenWidth;
		mPreview.setCenterPosition(screenWidth / 2, screenHeight / 2);
		// Index 0 places the preview beneath the other children of previewParent.
		previewParent.addView(mPreview, 0, layout);
		int border = (screenHeight - screenWidth - 0) / 2;

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, border);
		layoutParams.gravity = Gravity.BOTTOM;
		blackBottom.setLayoutParams(layoutParams);

		FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, border);
		layoutParams1.gravity = Gravity.TOP;
		blackTop.setLayoutParams(layoutParams1);

		Camera cam = mPreview.getCamera();
		captureUtils = new CaptureUtils(cam);

		// Reapplies the remembered flash state so switching cameras or resuming keeps the user's
		// choice.
		if (captureUtils.isCameraFlashAvailable()) {
			captureUtils.toggleFlash(flashEnabled);
			ibFlash.setVisibility(View.VISIBLE);
			ibFlash
					.setImageResource(flashEnabled ? R.drawable.flash
							: R.drawable.flash_off);
		} else {
			ibFlash.setVisibility(View.GONE);
		}
		// Zoom changes reported by the preview move the bar; bar changes go back to the preview
		// through the listener below.
		mPreview.setOnZoomCallback(new ZoomCallback() {
			@Override
			public void onZoomChanged(int zoom) {
				sbZoom.setProgress(zoom);
			}
		});
		// The zoom bar is shown only when captureUtils reports autofocus.
		sbZoom.setVisibility(captureUtils.hasAutofocus() ? View.VISIBLE
				: View.GONE);
		sbZoom.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mPreview != null && seekBar != null)
					mPreview.onStopTrackingTouch(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (mPreview != null)
					mPreview.onProgressChanged(progress);
			}
		});

	}

	private void releaseCamera() {
		if (mPreview != null) {
			// Nulling the field makes the zoom listeners and onCaptureFailed skip the preview
			// until setupCamera builds a new one.
			mPreview.stop();
			previewParent.removeView(mPreview);

			mPreview = null;
		}
	}

	@SuppressLint("NewApi")
	public void flipClick(View v) {

		// Camera.getNumberOfCameras and opening by id need Gingerbread or later.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return;
		}

		if (Camera.getNumberOfCameras() > 1) {
			// The current preview is released before the other id is opened.
			activeCamera = (activeCamera == 0 ? 1 : 0);
			releaseCamera();
			setupCamera(activeCamera);
		}
	}

	public void flashClick(View v) {
		if (!captureUtils.isCameraFlashAvailable())
			return;

		flashEnabled = !flashEnabled;
		captureUtils.toggleFlash(flashEnabled);
		ibFlash.setImageResource(flashEnabled ? R.drawable.flash
				: R.drawable.flash_off);
	}

	public void cancelClick(View v) {
		if (isReport) {
			FlurryAgent.logEvent("Submit Report - Camera Cancel Clicked");
		} else {
			FlurryAgent.logEvent("Submit Issue - Camera Cancel Clicked");
		}

		finish();
	}

	public void captureClick(View v) {
		try {
			// The guard is set only after takeShot returns, so a throwing call leaves capture
			// enabled; errors are only printed.
			if (!isClicked) {
				captureUtils.takeShot(jpegCallback);
				isClicked = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void selectFromGallery(View v) {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The picked image comes back under RC_GET_PICTURE in onActivityResult.
		startActivityForResult(i, RC_GET_PICTURE);
	}

	/**
	 * Set from EXTRA_REQUEST_ORIGINAL in onCreate; chooses full-size, quality-100 output and the
	 * gallery file's own path instead of an 800-size square copy at quality 60.
	 */
	private boolean requestOriginal = false;

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				System.gc();

				Bitmap bmap = null;
				// Original mode decodes the full JPEG; otherwise the data is resampled with 800 as
				// the size argument and cropped square.
				if (requestOriginal) {
					bmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
				} else {
					bmap = BmpUtils.cropBitmapToSquare(BmpUtils
							.getResampledBitmap(data, 800));
				}

				// Timestamp plus user ID names the file; openFileOutput puts it in getFilesDir(),
				// which the path below rebuilds.
				String fileName = "tmp" + System.currentTimeMillis()
						+ UMApp.getApp().getPrefs().getUserID() + ".jpg";
				FileOutputStream fos = openFileOutput(fileName,
						MODE_PRIVATE);
				int quality = (requestOriginal) ? 100 : 60;
				bmap.compress(CompressFormat.JPEG, quality, fos);
				fos.close();

				// Restarts the preview, which stops after a picture is taken, and refreshes the
				// gallery thumbnail before the rotation work.
				resetCam();

				String path = getFilesDir() + "/" + fileName;
				File imgFile = new File(path);
				System.out.print("" + imgFile.length());

				// For camera 0 the EXIF orientation read from the saved file picks the case below
				// and the tag is then overwritten; for any other camera the read value is
				// discarded and the 270 case is forced.
				int curOrient, direction;
				if (activeCamera == 0) {
					ExifInterface exif = new ExifInterface(path);
					curOrient = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

					exif.setAttribute(ExifInterface.TAG_ORIENTATION, "90");
					exif.saveAttributes();

					direction = 1;
				} else {
					ExifInterface exif = new ExifInterface(path);
					exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

					exif.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
					exif.saveAttributes();

					// the front camera applies the screen rotation the other way
					direction = -1;
					curOrient = ExifInterface.ORIENTATION_ROTATE_270;
				}

				// Rotation is the case's base angle plus screenOrientation, normalized: camera 0
				// with ROTATE_90 at screenOrientation 90 gives 180, and a front shot at 90 gives
				// normalizeRot(-90 + 270) = 180. EXIF values matching no case, such as mirrored
				// ones, leave the file unrotated.
				switch (curOrient) {
				case ExifInterface.ORIENTATION_UNDEFINED:
					int rotationUndefined = normalizeRot(screenOrientation + 90);
					BmpUtils.rotateBitmap(path, rotationUndefined);
					break;
				case ExifInterface.ORIENTATION_NORMAL:
					int rotation0 = normalizeRot(screenOrientation);
					BmpUtils.rotateBitmap(path, rotation0);
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					int rotation90 = normalizeRot(screenOrientation + 90);
					BmpUtils.rotateBitmap(path, rotation90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					int rotation180 = normalizeRot(screenOrientation + 180);
					BmpUtils.rotateBitmap(path, rotation180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					int rotation270 = normalizeRot(direction * screenOrientation + 270);
					BmpUtils.rotateBitmap(path, rotation270);
					break;
				}

				// The path is handed on only after the file is written and rotated.
				selectCategory(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				onCaptureFailed();
			} catch (IOException e) {
				e.printStackTrace();
				onCaptureFailed();
			}

		}
	};

	private void onCaptureFailed() {
		isClicked = false;
		// Restarts the preview so the user can try again.
		if (mPreview != null)
			mPreview.getCamera().startPreview();
		Toast.makeText(this, "Could not save the photo.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Folds an angle once in each direction: -90 becomes 270 and 450 becomes 90, while 360 itself
	 * is returned unchanged and inputs below -360 or above 720 stay out of range.
	 */
	protected int normalizeRot(int rot) {
		rot = (rot >= 0 ? rot : 360 + rot);
		return rot > 360 ? rot - 360 : rot;
	}

	protected void selectCategory(String path) {

		Intent intent = new Intent(this, SelectPhotoActivity.class);
		intent.putExtra(EXTRA_IS_REPORT, isReport);
		intent.putExtra(EXTRA_IS_VIDEO_POST, false);
		intent.putExtra(EXTRA_IS_ROAD_CHECKING_FORM, isRoadCheckingForm);
		intent.putExtra("type", type);
		intent.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK, isForQuick);
		intent.putExtra(EXTRA_ISMINEGUARD_ROADCHECKING,
				isMineguardRoadChecking);
		intent.putExtra(EXTRA_REQUIRE_LOCATION, requireLocation);
		intent.putExtra(EXTRA_REQUEST_ORIGINAL, requestOriginal);
		if (title != null)
			intent.putExtra("title", title);

		intent.putExtra(EXTRA_IMAGE_PATH, path);
		if (location != null)
			intent.putExtra(EXTRA_LOCATION, location);

		// Callers needing the image back (the listed type values, road-checking mode or
		// "getImage") get a launch with RC_GET_IMAGE so the path can be forwarded in
		// onActivityResult; otherwise SelectPhotoActivity simply starts and this activity stays
		// behind it.
		if (type != null
				&& (type.equalsIgnoreCase(EXTRA_FOR_IS_COMMENT_ATTACHMENT)
						|| type.equalsIgnoreCase(EXTRA_IS_FOR_PILLAR)
						|| type.equalsIgnoreCase(EXTRA_IS_PROJECT_TRACKING)
						|| isMineguardRoadChecking
						|| type.equalsIgnoreCase(getResources().getString(
								R.string.createeditpiller)) || type
							.equalsIgnoreCase("getImage")))
			startActivityForResult(intent, RC_GET_IMAGE);
		else
			startActivity(intent);
	}

	protected void resetCam() {
		// Relies on mPreview being set, which holds while the activity is resumed.
		mPreview.getCamera().startPreview();
		showLatestPhoto();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handled before the null-data check so the dialog's result is seen even without data.
		if (requestCode == RC_CHECKLOCATION) {
			if (resultCode == Activity.RESULT_CANCELED)
				locationDialogCanceled = true;

			if (resultCode == Activity.RESULT_OK)
				locationDialogCanceled = false;

			return;
		}

		// Every remaining branch reads data.
		if (data == null)
			return;

		if (requestCode == RC_GET_PICTURE && resultCode == RESULT_OK) {

			Uri uri = data.getData();
			// Square mode reads the image's rotation, scales with 800 as the size argument, crops
			// square, rotates into an 800x800 bitmap when needed and saves a quality-60 temp copy
			// in the files directory.
			if (!requestOriginal) {
				int orientation = rotationForImage(uri);
				try {
					Bitmap btmp = BmpUtils.getResizedBitmap(getContentResolver(),
							uri, 800);
					btmp = BmpUtils.cropBitmapToSquare(btmp);

					if (orientation != 0)
						btmp = BmpUtils.rotateBitmap(btmp, orientation, 800, 800);

					File tmpFile = File.createTempFile("cam", "tmp",
							getFilesDir());
					FileOutputStream fos = new FileOutputStream(tmpFile);
					btmp.compress(CompressFormat.JPEG, 60, fos);
					fos.close();

					selectCategory(tmpFile.getAbsolutePath());
				} catch (FileNotFoundException e) {
					LogTag.e(e.getMessage());
					throw new RuntimeException(e);
				} catch (IOException e) {
					LogTag.e(e.getMessage());
					throw new RuntimeException(e);
				} catch (NullPointerException e) {
					AlertDialog alertDialog = new AlertDialog(this);
					alertDialog.setMessage("Please select valid image.");
					alertDialog.show();
					e.printStackTrace();
				}
			} else {
				// Original mode passes the picked file's own path, not a copy.
				selectCategory(getRealPathFromURI(uri));
			}

		}

		// This compares the result code, not the request code: when SelectPhotoActivity returns
		// RC_GET_IMAGE, this activity returns the same code with the image path and, in
		// road-checking mode, the current location under "latitude", "logitude" and "location",
		// then finishes.
		if (resultCode == RC_GET_IMAGE) {
			Intent iData = new Intent();
			if (isMineguardRoadChecking) {
				if (location != null) {
					iData.putExtra("latitude", location.getLatitude());
					iData.putExtra("logitude", location.getLongitude());
					iData.putExtra("location", location);
				}
			}
			iData.putExtra(EXTRA_IMAGE_PATH,
					data.getExtras().getString(EXTRA_IMAGE_PATH));
			setResult(RC_GET_IMAGE, iData);
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	private String getRealPathFromURI(Uri contentUri) {
		// A found path comes from the DATA column of the first row.
		Cursor cursor = getContentResolver().query(contentUri, null,
				null, null, null);
		// Without a cursor, a row or a DATA column, the path part of the URI is used as the file
		// path.
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String path = cursor.moveToFirst() && column_index >= 0
					? cursor.getString(column_index) : contentUri.getPath();
			cursor.close();
			return path;
		}
	}

	/**
	 * Returns degrees: content URIs read the MediaStore ORIENTATION column, file URIs convert
	 * their EXIF tag, and any other scheme, empty cursor or I/O error yields 0.
	 */
	public int rotationForImage(Uri uri) {
		try {
			if (uri.getScheme().equals("content")) {
				String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
				Cursor c = getContentResolver().query(uri, projection, null,
						null, null);
				if (c != null) {
					try {
						if (c.moveToFirst()) {
							return c.getInt(0);
						}
					} finally {
						c.close();
					}
				}
			} else if (uri.getScheme().equals("file")) {
				ExifInterface exif = new ExifInterface(uri.getPath());
				return exifOrientationToDegrees(exif
						.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));
			}
		} catch (IOException e) {
			LogTag.e("Error checking exif", e);
		}
		return 0;
	}

	/**
	 * Only the three plain rotations map to degrees; normal, undefined and mirrored values give 0.
	 */
	private static int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Shows the newest image across external and internal MediaStore as a thumbnail on the gallery
	 * button; nothing changes when neither store has images.
	 */
	private void showLatestPhoto() {
		// Columns read for the most recent image
		String[] projection = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.MIME_TYPE };
		// Create the cursor pointing to external storage
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null,
				MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
		Cursor internalCursor = managedQuery(
				MediaStore.Images.Media.INTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

		long date = 0;
		String path = null;
		// External storage image
		if (cursor.moveToFirst()) {
			// In the projection above, column 3 is DATE_TAKEN and column 1 is DATA.
			date = cursor.getLong(3);
			path = cursor.getString(1);
		}

		// The internal image wins only when strictly newer, so ties keep the external one.
		if (internalCursor.moveToFirst() && internalCursor.getLong(3) > date) {
			path = internalCursor.getString(1);
		}

		if (path == null) {
			return;
		}

		ImageView iv = (ImageView) findViewById(R.id.ivGallery);

		// A file URI makes rotationForImage read the EXIF tag from the path.
		final Uri thumbnailUri = Uri.parse("file://" + path);
		int orientation = rotationForImage(thumbnailUri);

		File file = new File(path);
		if (file.exists()) {
			// Resampled with 100 as the size argument and rotated into a 100x100 bitmap when
			// needed.
			Bitmap bmp = BmpUtils.getResampledBitmap(path, 100);

			if (orientation != 0)
				bmp = BmpUtils.rotateBitmap(bmp, orientation, 100, 100);

			iv.setImageBitmap(bmp);
		}
	}

	public void gridClick(View v) {
		boolean shown = ivGridLines.isShown();
		ivGridLines.setVisibility(shown ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Logs the same analytics event as cancelClick, after the default back handling.
		super.onBackPressed();
		if (isReport) {
			FlurryAgent.logEvent("Submit Report - Camera Cancel Clicked");
		} else {
			FlurryAgent.logEvent("Submit Issue - Camera Cancel Clicked");
		}
	}

	protected void showDisabledGPSAlert() {
		AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle(R.string.title_no_location);
		alertDialog.setMessage(R.string.msg_disabled_location);
		alertDialog.show();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// A resolvable failure launches Play services' own fix-up screen under request 9000;
		// otherwise its error dialog is shown.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			showErrorDialog(result.getErrorCode());
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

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

			// Show the error dialog in the DialogFragment
			errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
		}
	}

}
