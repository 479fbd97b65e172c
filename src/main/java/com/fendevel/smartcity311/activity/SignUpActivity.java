/*
 * Runs the sign-up screen. It collects names, two emails, a password, a phone number, a
 * designation, a district and taluka, and a photo, then checks them in a fixed order. Once the
 * user accepts the terms, it starts a RegisterTask with these values, device and push-registration
 * details, and the newest fused location fix. On creation it loads districts, wards and
 * designations from the server, stores zones and wards in the local database, and later fills the
 * taluka spinner from that database by the chosen district. Location updates run only while the
 * GoogleApiClient is connected; the latest fix is kept in myLocation.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.SelectAvatarSourceDialog;
import com.fendevel.smartcity311.dialogs.TermsOfUseDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.model.Designation;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.LocalResult;
import com.fendevel.smartcity311.network.result.LoginResult;
import com.fendevel.smartcity311.network.result.ZoneResult;
import com.fendevel.smartcity311.tasks.LocalUpdateTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.RegisterTask;
import com.fendevel.smartcity311.tasks.ZoneUpdatetask;
import com.fendevel.smartcity311.utils.BmpUtils;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.FileCache;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * One instance serves as the Play services connection listener, the fused location listener and
 * the item-selection listener for all three spinners; onItemSelected tells the spinners apart by
 * view id.
 */
public class SignUpActivity extends RoboFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener, AdapterView.OnItemSelectedListener {
	private static final String TAG = null;
	/**
	 * Request codes for the two photo sources; onActivityResult uses them to choose between
	 * decoding a gallery URI and reading a camera bitmap.
	 */
	private static final int RC_GET_AVATAR = 101;
	protected static final int RC_GET_CAMERA = 102;
	@InjectView(R.id.edFirstname)
	private EditText edFirstname;
	@InjectView(R.id.edLastname)
	private EditText edLastname;
	@InjectView(R.id.edEmail)
	private EditText edEmail;

	@InjectView(R.id.edPassword)
	private EditText edPassword;
	@InjectView(R.id.edConfirm)
	private EditText edConfirm;

	@InjectView(R.id.ivPhoto)
	private ImageView ivPhoto;
	/**
	 * Set only by onActivityResult, from the cached photo file. While it is null, checkFields
	 * refuses registration with the photo alert.
	 */
	private String avatarPath;
	/**
	 * Most recently chosen photo, already scaled and cropped square. It is written to the file
	 * cache after each handled result, and the reference is dropped in onDestroy.
	 */
	private Bitmap avatar;

	@InjectView(R.id.tfAddPhoto)
	private TypefaceTextView tfAddPhoto;

	@InjectView(R.id.btnRegister)
	private TypefaceTextView btnRegister;

	/**
	 * Kept as a field, not a local, so the registration task's listener can dismiss it. getData
	 * and zoneUpdate use their own local dialogs instead.
	 */
	private ProgressDialog pd;

	/**
	 * Held so the completion listener can read task.getResult() after the task finishes.
	 */
	private RegisterTask task;
	/**
	 * Read from the "app_id" intent extra in onCreate and passed to the data-loading tasks. It
	 * stays null when the extra is absent.
	 */
	private String appId;
	@InjectView(R.id.editPhoneNumber)
	private EditText editPhoneNumber;

	@InjectView(R.id.spDesignation)
	private Spinner spDesignation;
	private ArrayAdapter<Designation> adapterDesignation;
	@InjectView(R.id.spTaluka)
	private Spinner spTaluka;
	private ArrayAdapter<Ward> adapterWard;
	@InjectView(R.id.spDistrict)
	private Spinner spDestrict;
	private ArrayAdapter<Zone> adapterZone;
	@InjectView(R.id.edAlternateEmail)
	private EditText edAlternateEmail;
	@InjectView(R.id.editDesignation)
	private EditText editDesignation;
	/**
	 * Lists backing the spinner adapters. Index 0 always holds a placeholder with id "0", so
	 * position 0 means nothing chosen. Server data is appended after it, and the ward list is
	 * rebuilt with a new placeholder on every district change.
	 */
	private List<Zone> listZones = new ArrayList<Zone>();;
	private List<Ward> listWards = new ArrayList<Ward>();
	private List<Designation> listDesignation = new ArrayList<Designation>();
	private Zone selectedZone = new Zone();
	private Ward selectedWard = new Ward();

	@InjectView(R.id.fl_designation)
	private FrameLayout fl_designation;

	/**
	 * True when the last designation entry is selected. The free-text designation field is then
	 * shown, checked and sent instead of the spinner item.
	 */
	private boolean isCustomDesignation;

	/**
	 * Built in setupLocationClient during onCreate, before onStart connects the client and
	 * onConnected can use it.
	 */
	private LocationRequest mLocationRequest;

	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	private Location myLocation;

	/**
	 * onActivityResult returns at once for this code, so the outcome of LocationDialog never
	 * changes anything here.
	 */
	private int RC_CHECKLOCATION = 99;

	GoogleApiClient mGoogleApiClient;

	public static final int RC_GPS = 40;

	private YesNoDialog noLocationDlg;

	private String[] designations = { "Select Designation", "Accounting Officer", "P.S. Steno (Eng)", "P.S. Steno",
			"Accountant", "Librarian", "Statistic Officer", "Research Assistant", "Chief Chemist", "Senior Chemist",
			"Chemist", "Analytical Chemist", "Senior Chemical Assistant", "Chemical Assistant", "Senior Lab Assistant",
			"Lab Assistant", "Care Taker", "Senior Draft Man", "Draft Man", "Assistant Draft Man", "Tracer",
			"Senior Surveyor", "Surveyor", "Other" };

	/**
	 * The order of steps matters. initControls must add the spinner placeholders before getData
	 * appends server data. setupLocationClient and buildGoogleApiClient must both run before
	 * onStart, which connects the client that later requests updates with mLocationRequest.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("app_id")) {
				appId = bundle.getString("app_id");
			}

		}
		initControls();

		setupLocationClient();

		buildGoogleApiClient();

		int locationMode = CheckupUtils.getLocationMode(this);

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			// Before Android M, the mock-location setting must read "0", GPS services must be
			// available and getLocationMode must return 3. From M on, only the last two are checked.
			// Any other outcome opens LocationDialog, whose result onActivityResult ignores.
			if ("0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))
					&& LocationMgr.getInstance().isGpsServicesAvailable() && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {

			} else {
				Intent intent = new Intent(SignUpActivity.this, LocationDialog.class);
				startActivityForResult(intent, RC_CHECKLOCATION);

			}
		} else if (!LocationMgr.getInstance().isGpsServicesAvailable() || locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			Intent intent = new Intent(SignUpActivity.this, LocationDialog.class);
			startActivityForResult(intent, RC_CHECKLOCATION);

		}
	}

	/**
	 * Without a network connection, getData is not called. The alert's OK button opens
	 * StartActivity and closes this screen instead.
	 */
	private void initControls() {
		initSpinners();
		editDesignation.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done on the keyboard in the custom-designation field acts as a tap on
				// the register button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btnRegister.performClick();
					return true;
				}
				return false;
			}
		});

		if (!EnvironmentUtils.isNetworkConnected()) {
			AlertDialog alertDialog = new com.fendevel.smartcity311.dialogs.AlertDialog(this);
			alertDialog.setMessage(R.string.msg_no_internet);
			alertDialog.show();
			alertDialog.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SignUpActivity.this, StartActivity.class);
					startActivity(intent);
					finish();
					return;

				}
			});
		} else {

			getData();

		}

	}

	/**
	 * Seeds each list with its id-"0" placeholder before the adapters are built. The ward
	 * placeholder gets no name here, but onItemSelected replaces it with a named one when a
	 * district is selected. Closed spinners use item_spinner_dropdown and open lists use
	 * item_spinner; both need a tv_item text view.
	 */
	private void initSpinners() {
		Zone zone = new Zone();
		zone.setName("Select District");
		zone.setZoneId("0");
		listZones.add(0, zone);
		Ward wd = new Ward();
		wd.setId("0");
		listWards.add(0, wd);
		Designation designation = new Designation();
		designation.setName(getString(R.string.select_designation));
		designation.setServerId("0");
		listDesignation.add(0, designation);
		adapterZone = new ArrayAdapter<Zone>(this, R.layout.item_spinner_dropdown, R.id.tv_item, listZones);
		adapterZone.setDropDownViewResource(R.layout.item_spinner);
		spDestrict.setAdapter(adapterZone);
		spDestrict.setOnItemSelectedListener(this);

		adapterWard = new ArrayAdapter<Ward>(this, R.layout.item_spinner_dropdown, R.id.tv_item, listWards);
		adapterWard.setDropDownViewResource(R.layout.item_spinner);
		spTaluka.setAdapter(adapterWard);
		spTaluka.setOnItemSelectedListener(this);

		adapterDesignation = new ArrayAdapter<Designation>(this, R.layout.item_spinner_dropdown, R.id.tv_item,
				listDesignation);
		adapterDesignation.setDropDownViewResource(R.layout.item_spinner);
		spDesignation.setAdapter(adapterDesignation);
		spDesignation.setOnItemSelectedListener(this);

	}

	/**
	 * Opens MessageActivity with the explanatory text under the "message" extra.
	 */
	public void onClickAlternateEmail(View v) {
		Intent intent = new Intent(SignUpActivity.this, MessageActivity.class);
		intent.putExtra("message", getString(R.string.alternate_email_message));
		startActivity(intent);
	}

	public boolean IsValidEmail(EditText editText) {
		CharSequence target = editText.getText().toString();
		String regExpn = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(regExpn);
		Matcher matcher = pattern.matcher(target);
		if (matcher.matches()) {
			return true;

		} else {
			return false;
		}
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Returns the alert text for the first failing check, in the order written, or an empty string
	 * when every check passes. registerClick treats any non-empty result as a failure.
	 */
	private String checkFields() {
		if (TextUtils.isEmpty(edFirstname.getText().toString())) {
			return getString(R.string.alert_fill_firstname);
		} else if (TextUtils.isEmpty(edLastname.getText().toString())) {
			return getString(R.string.alert_fill_lastname);
		} else if (TextUtils.isEmpty(edEmail.getText().toString())) {
			return getString(R.string.alert_fill_email);
		} else if (!IsValidEmail(edEmail)) {
			return getString(R.string.alert_valid_email);
		} else if (!IsValidEmail(edAlternateEmail)) {
			return getString(R.string.alert_valid_alternate_email);
		} else if (edEmail.getText().toString().trim().equals(edAlternateEmail.getText().toString().trim())) {
			return getString(R.string.alert_valid_alternate_email_1);
		} else if (TextUtils.isEmpty(edPassword.getText().toString())) {
			return getString(R.string.alert_fill_password);
		} else if (edPassword.getText().toString().trim().length() < 6) {
			return getString(R.string.alert_min_password);
		} else if (!edPassword.getText().toString().equals(edConfirm.getText().toString())) {
			return getString(R.string.alert_password_not_match);
		} else if (editPhoneNumber.getText().toString().length() < 10) {
			return getString(R.string.alert_valid_phone_number);
		} else if (spDesignation.getSelectedItemPosition() == 0) {
			return getString(R.string.alert_please_select_designation);
		} else if (TextUtils.isEmpty(editDesignation.getText().toString()) && isCustomDesignation) {
			return getString(R.string.alert_fill_designation);
		} else if (avatarPath == null) {
			return getString(R.string.alert_photo);
		}
		return "";
	}

	/**
	 * Nothing is sent unless there is a connection and checkFields passes. Even then, only the
	 * terms dialog's OK button starts registration; its cancel button just closes the dialog.
	 */
	public void registerClick(View view) {
		if (noInternet())
			return;

		String result = checkFields();
		if (!TextUtils.isEmpty(result)) {
			final AlertDialog alertDialog = new com.fendevel.smartcity311.dialogs.AlertDialog(this);
			alertDialog.setMessage(result);
			alertDialog.show();
			return;
		}

		final com.fendevel.smartcity311.dialogs.TermsOfUseDialog termsDialog = new TermsOfUseDialog(this);
		termsDialog.setOkButtonListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				termsDialog.dismiss();
				// The progress dialog cannot be cancelled or touched away, so the form stays
				// blocked until the task listener dismisses it.
				FlurryAgent.logEvent("Registration");
				pd = new ProgressDialog(SignUpActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.progress_dialog_signup));
				pd.show();
				task = new RegisterTask(SignUpActivity.this, new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean isTaskSuccess, boolean canceled) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						if (!isTaskSuccess) {
							// isError is true only when a result exists and reports failure; its
							// server error message is then shown. A null result, as after a failed
							// request, gives the generic message.
							boolean isError = task.getResult() == null ? false : (task.getResult().isSuccess() ? false
									: true);
							if (isError) {
								LoginResult result = task.getResult();
								com.fendevel.smartcity311.dialogs.AlertDialog alertDialog = new com.fendevel.smartcity311.dialogs.AlertDialog(
										SignUpActivity.this);
								alertDialog.setMessage(result.getError().getMessage());
								alertDialog.show();
							} else {
								com.fendevel.smartcity311.dialogs.AlertDialog alertDialog = new com.fendevel.smartcity311.dialogs.AlertDialog(
										SignUpActivity.this);
								alertDialog.setMessage(R.string.msg_unable_register);
								alertDialog.show();
							}
						} else {
							// A success reported together with canceled shows nothing. The
							// progress dialog is already dismissed and the user stays on the
							// filled form.
							if ((!canceled)) {
								// The server's message goes to MessageActivity with is_from_signup
								// set. finish() keeps Back from returning to the sent form.
								LoginResult result = task.getResult();
								Intent intent = new Intent(SignUpActivity.this, MessageActivity.class);
								intent.putExtra("is_from_signup", true);
								intent.putExtra("message", result.getMessage());
								startActivity(intent);
								finish();
							}
						}
					}
				});

				String email = edEmail.getText().toString().trim();
				// The password is trimmed before sending, while checkFields compared the untrimmed
				// password and confirm texts.
				String password = edPassword.getText().toString().trim();
				String firstName = edFirstname.getText().toString().trim();
				String lastName = edLastname.getText().toString().trim();
				String phoneNumber = editPhoneNumber.getText().toString().trim();
				String designation = null;
				if (isCustomDesignation) {
					designation = editDesignation.getText().toString().trim();

				} else {
					// Sends the selected Designation's toString() text.
					designation = spDesignation.getSelectedItem().toString();
				}
				String alternateEmail = edAlternateEmail.getText().toString().trim();

				// setLocation is called only after at least one location fix has arrived.
				if (myLocation != null) {
					LatLng location = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
					task.setLocation(location);
				}

				// Before Honeycomb, execute is the only choice; later versions use the thread
				// pool, so the task does not wait behind other AsyncTasks. Both branches pass the
				// same twenty positional values and must be changed together.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					task.execute(firstName, lastName, email, password, avatarPath, phoneNumber, null, null, null, null,
							UMApp.getApp().getPrefs().getGCMRegistrationID(), Build.VERSION.RELEASE,
							"" + UMApp.getAppVersion(SignUpActivity.this), null, UMApp.getDeviceName(),
							UMApp.getApp().getPrefs().getGCMRegistrationID(), null, null, null, null);
				else
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, firstName, lastName, email, password,
							avatarPath, phoneNumber, null, null, null, null,
							UMApp.getApp().getPrefs().getGCMRegistrationID(), Build.VERSION.RELEASE,
							"" + UMApp.getAppVersion(SignUpActivity.this), null, UMApp.getDeviceName(),
							UMApp.getApp().getPrefs().getGCMRegistrationID(), null, null, null, null);
			}
		});
		termsDialog.setCancelButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				termsDialog.dismiss();

			}
		});
		termsDialog.setViewTermsButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		termsDialog.show();

	}

	public void viewTermsClick(View v) {
	}

	/**
	 * The dialog reports the chosen radio-button id. Gallery picks come back as a content URI,
	 * camera shots as a bitmap in the "data" extra, and both arrive in onActivityResult under
	 * their request codes.
	 */
	public void selectAvatar(View view) {
		SelectAvatarSourceDialog dialog = new SelectAvatarSourceDialog(this);
		dialog.setSourceSelectListener(new SelectAvatarSourceDialog.OnSourceSelect() {

			@Override
			public void onSourceSelect(int sourceId) {
				switch (sourceId) {
				case R.id.rbGallery:

					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, RC_GET_AVATAR);
					break;
				case R.id.rbCamera:
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, RC_GET_CAMERA);
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Replaces this screen with sign-in.
	 */
	public void loginClick(View view) {
		startActivity(new Intent(this, SignInActivity.class));
		finish();
	}

	public void cancelClick(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		if (requestCode == RC_CHECKLOCATION) {
			return;
		}
		if (imageReturnedIntent == null) {
			return;
		}
		if (requestCode == RC_GET_AVATAR) {
			if (resultCode == Activity.RESULT_OK) {
				final Uri imageUri = imageReturnedIntent.getData();

				try {

					// Decodes the picked image from its URI at a target size of 120, then crops it
					// square. A NullPointerException is printed and the method goes on to caching.
					avatar = BmpUtils.getResampledBitmap(getContentResolver(), imageUri, 120);
					avatar = BmpUtils.cropBitmapToSquare(avatar);
					ivPhoto.setImageBitmap(avatar);
					tfAddPhoto.setVisibility(View.GONE);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == RC_GET_CAMERA) {

			if (resultCode == Activity.RESULT_OK) {

				// The camera returns its bitmap under the "data" extra; it is resized to 120 and
				// cropped square, as for gallery photos.
				avatar = (Bitmap) imageReturnedIntent.getExtras().get("data");
				avatar = (Bitmap) imageReturnedIntent.getExtras().get("data");
				avatar = BmpUtils.getResizedBitmap(avatar, 120);
				avatar = BmpUtils.cropBitmapToSquare(avatar);
				ivPhoto.setImageBitmap(avatar);
				tfAddPhoto.setVisibility(View.GONE);
			}

		}
		// Writing the bitmap to a cache file gives the path that checkFields requires. On
		// IOException the error is logged and avatarPath keeps its previous value.
		FileCache cache = new FileCache(this);
		try {
			avatarPath = cache.cacheBitmap(avatar);
		} catch (IOException e) {
			LogTag.e(e.getMessage());
		}
	}

	/**
	 * Back closes the screen directly, without a prompt.
	 */
	public void onBackPressed() {
		finish();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		avatar = null;
		System.gc();
	}

	/**
	 * Registers only the location services API, with this activity receiving connection callbacks
	 * and failures. connect() is called from onStart.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	/**
	 * Needs a connected client. It is called from onConnected, and from onResume only when the
	 * client is already connected.
	 */
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	/**
	 * Asks for high-accuracy fixes every 5000 ms, but accepts them as often as every 500 ms.
	 */
	private void setupLocationClient() {
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setFastestInterval(500);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			// If no resolution is available, display an error dialog
			showErrorDialog(connectionResult.getErrorCode());
		}

	}

	/**
	 * Wraps the Play services error dialog in a fragment shown by the support fragment manager. If
	 * getErrorDialog returns null, nothing is shown.
	 */
	private void showErrorDialog(int errorCode) {
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		if (errorDialog != null) {
			ErrorDialogFragment loationProviderDialogError = new ErrorDialogFragment();
			loationProviderDialogError.setDialog(errorDialog);
			loationProviderDialogError.show(getSupportFragmentManager(), "Smartcity-311");
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	protected void onStart() {
		// Connecting here leads to onConnected, which starts location updates.
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		// Updates are removed before disconnecting, because removal is attempted only while the
		// client is still connected.
		super.onStop();
		stopLocationUpdates();
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// First point at which location updates can be requested after connect().
		startLocationUpdates();

	}

	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored, so myLocation keeps the last real fix until a new one arrives.
		if (location != null) {
			this.myLocation = location;
		}

	}

	protected void stopLocationUpdates() {
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	/**
	 * Updates pause with the screen. onResume restarts them, or onConnected does if the client was
	 * not yet connected.
	 */
	protected void onPause() {
		super.onPause();
		stopLocationUpdates();
	}

	protected void onResume() {
		super.onResume();
		if (mGoogleApiClient.isConnected()) {
			startLocationUpdates();
		}

	}

	// It will get the District And Taluka From Server
	private void getData() {
		// Stops when offline or already finishing. It asks for departments and zones, plus the
		// designation parameter, on the thread pool after Honeycomb. The progress dialog cannot be
		// cancelled, so the form waits for the listener.
		if (noInternet())
			return;
		if (isFinishing())
			return;
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_data_dialog_message));
		pd.show();
		final LocalUpdateTask task = new LocalUpdateTask(this);
		task.setListener(new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean isTaskSuccess, boolean canceled) {
				// After the screen has started finishing, the listener does nothing, so no dialogs
				// or spinners are touched.
				if (isFinishing())
					return;
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				LocalResult res = task.getResult();
				if (isTaskSuccess) {

					if (task.getResult() != null && task.getResult().getZones() != null) {
						try {
							// Existing zones and wards are deleted before the new ones are stored,
							// so the database holds only the latest server list. Each zone's wards
							// are stored in turn.
							UMApp.getApp().getDbHelper().deleteAll(Zone.class);
							UMApp.getApp().getDbHelper().deleteAll(Ward.class);
							UMApp.getApp().getDbHelper().fillObjects(Zone.class, res.getZones());
							for (int i = 0; i < res.getZones().size(); i++) {
								UMApp.getApp().getDbHelper().fillObjects(Ward.class, res.getZones().get(i).getWards());
							}
							// Server zones are appended after the "Select District" placeholder,
							// and the spinner is reset to it.
							listZones.addAll(res.getZones());
							if (adapterZone != null) {
								adapterZone.notifyDataSetChanged();
								if (spDestrict != null) {
									spDestrict.setSelection(0);
								}
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					if (task.getResult() != null && task.getResult().getDesignation() != null) {
						// Server designations follow the placeholder, so the last one becomes the
						// custom-designation entry in onItemSelected.
						listDesignation.addAll(res.getDesignation());
						adapterDesignation.notifyDataSetChanged();
					}
				} else {
					if (res != null && res.getError() != null) {
						if (res.getError().getCode() == 104) {
							String url = res.getError().getMessage();
							if (!url.startsWith("http://") && !url.startsWith("https://")) {
								url = "http://" + url;
							}
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(i);
						}

					}
				}
			}
		});
		task.setRequestForDepartment(true);
		task.setRequestForZone(true);
		task.setAppId(appId);
		ArrayList<String> requestParams = new ArrayList<String>();
		requestParams.add(getString(R.string.request_designation));
		task.setRequestParams(requestParams);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			task.execute();
		else
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// Reloads the District and Taluka list
	private void zoneUpdate() {
		if (noInternet())
			return;
		if (isFinishing())
			return;
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_zone_loading_dialog_message));
		pd.show();
		final ZoneUpdatetask task = new ZoneUpdatetask(this);
		task.setListener(new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean isTaskSuccess, boolean canceled) {
				if (isFinishing())
					return;
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				ZoneResult res = task.getResult();
				if (isTaskSuccess) {
					try {
						UMApp.getApp().getDbHelper().deleteAll(Zone.class);
						UMApp.getApp().getDbHelper().deleteAll(Ward.class);
						UMApp.getApp().getDbHelper().fillObjects(Zone.class, res.getZones());
						for (int i = 0; i < res.getZones().size(); i++) {
							UMApp.getApp().getDbHelper().fillObjects(Ward.class, res.getZones().get(i).getWards());
						}
						listZones.addAll(res.getZones());
						if (adapterZone != null) {
							adapterZone.notifyDataSetChanged();
							if (spDestrict != null) {
								spDestrict.setSelection(0);
							}

						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					if (res != null && res.getError() != null) {
						if (res.getError().getCode() == 104) {
							String url = res.getError().getMessage();
							if (!url.startsWith("http://") && !url.startsWith("https://")) {
								url = "http://" + url;
							}
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(i);
						}

					}
				}
			}
		});
		task.setAppId(appId);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			task.execute();
		else
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (view != null) {
			TypefaceTextView tfItem = (TypefaceTextView) view.findViewById(R.id.tv_item);
			if (position == 0) {

				tfItem.setTextColor(Color.parseColor("#000000"));
			} else {
				tfItem.setTextColor(getResources().getColor(R.color.blue_text));
			}
		}

		if (parent.getId() == R.id.spDistrict) {
			// Changing the district reloads its wards from the database, matching parent_id to the
			// zone id, and puts a "Select Taluka" placeholder first. For the district placeholder,
			// the query uses id "0".
			selectedZone = listZones.get(position);
			try {
				listWards.clear();
				List<Ward> wards = UMApp.getApp().getDbHelper().getDao(Ward.class).queryBuilder().where()
						.eq("parent_id", selectedZone.getZoneId()).query();
				listWards.addAll(wards);
				Ward ward = new Ward();
				ward.setName("Select Taluka");
				ward.setId("0");
				listWards.add(0, ward);
				if (spTaluka != null && adapterWard != null) {
					spTaluka.setSelection(0);
					adapterWard.notifyDataSetChanged();
				}
				// Locks or unlocks the taluka spinner, depending on whether any real wards were
				// found.
				setListner();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		if (parent.getId() == R.id.spTaluka) {
			selectedWard = listWards.get(position);
		}
		if (parent.getId() == R.id.spDesignation) {
			// With a placeholder and five server designations, size is 6, so only position 5
			// counts as custom. Before designations load, only the placeholder exists, so position
			// 0 also counts as custom and the free-text field shows.
			isCustomDesignation = position == listDesignation.size() - 1;
			fl_designation.setVisibility(isCustomDesignation ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Fewer than two entries means only the placeholder is present. The touch listener then
	 * consumes every touch so the list never opens, and on finger-up it prompts for a district if
	 * none is chosen. With real wards, normal clicks and selection return.
	 */
	private void setListner() {
		if (listWards.size() < 2) {
			spTaluka.setClickable(false);
			spTaluka.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (spDestrict.getSelectedItemPosition() == 0) {
							AlertDialog alertDialog = new AlertDialog(SignUpActivity.this);
							alertDialog.setMessage("Please Select District");
							alertDialog.show();
						}

					}
					return true;
				}
			});

		} else {
			spTaluka.setClickable(true);
			spTaluka.setOnItemSelectedListener(this);
			spTaluka.setOnTouchListener(null);

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Shows the explanation for the district and taluka fields.
	 */
	public void onClickZoneWardInfo(View v) {
		AlertDialog alertDialog = new com.fendevel.smartcity311.dialogs.AlertDialog(this);
		alertDialog.setMessage(R.string.why_zone_ward_ans);
		alertDialog.show();
	}

}
