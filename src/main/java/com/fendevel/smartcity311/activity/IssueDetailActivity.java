/*
 * Shows a draft city issue (category, optional subcategory, photo or video, title, description) on
 * a map and sends it to the server. onCreate reads the intent extras, builds the location request
 * and the Play services client, fills the views from the local database and asks for the map.
 * onStart connects the client, onConnected and onResume start fused location updates, and
 * onLocationChanged passes each fix to setLocation, which updates latlng and the marker.
 * submitClick checks the network and the location settings. It then either reverse-geocodes latlng
 * in getAddressAndSubmit and calls submitIssue, or calls submitIssue directly when the user picked
 * a place by search. The shared fields latlng, address, geoResults and pd carry state between
 * these steps and the async callbacks.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.network.result.Geocoder;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreateIssueTask;
import com.fendevel.smartcity311.tasks.GeocoderTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;

public class IssueDetailActivity extends FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		OnMapReadyCallback {
	protected static final String TAG = "IssueDetailActivity";

	public static final String EXTRA_CATEGORY = "extra.category";
	public static final String EXTRA_SUB_CATEGORY = "extra.sub.category";
	public static final String EXTRA_IMAGE_PATH = "extra.path";
	public static final String EXTRA_ISSUE_DESCRIPTION = "extra.issue.description";
	public static final String EXTRA_LOCATION = "extra.location";
	public static String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
	public String EXTRA_FORM = "extra.road.form";

	/**
	 * Request code given to Play services when it starts a resolution or builds its error dialog
	 * after a failed connection.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Request codes for startActivityForResult; onActivityResult picks its branch by these values.
	 */
	protected static final int RC_GPS = 204;
	public static final int RC_SEARCH_LOCATION = 201;
	public static final int RC_ISSUE_TITLE = 202;
	public static final int RC_ISSUE_DESCRIPTION = 203;
	/**
	 * Used for LocationDialog, which submitClick opens whenever the location settings do not pass
	 * its checks.
	 */
	private int RC_SUBMITCLICK = 99;

	/**
	 * Last fix from the location provider, or the location passed in the intent; onMapReady
	 * centres on it and searchLocationClick hands it to the search screen.
	 */
	private Location location;
	/**
	 * Point that is geocoded and submitted; it stays null until a fix, an initial location or a
	 * search result arrives, and submitting waits while it is null.
	 */
	private LatLng latlng;

	private TypefaceTextView tfCurrentLocation;
	private TypefaceTextView tfTitle;

	private CheckedTextView tvStandard;
	private CheckedTextView tvHybrid;
	private CheckedTextView tvSatellite;

	private TypefaceTextView edTitle;
	private TypefaceTextView edDescription;
	private ImageView ivPhoto;
	private ImageView imgVideoIcon;
	/**
	 * Address text from geocoding or from the search screen; it is the marker title and is sent
	 * with the issue.
	 */
	private String address;
	private int category;
	private int subCategory;
	private String description;
	private String imagePath;
	private RequestType requestType;
	private SubRequestType subRequestType;
	private GoogleMap map;
	private GeocoderTask geocoderTask;
	private ProgressDialog pd;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * onLocationChanged only acts while this is false; onResume resets it.
	 */
	private boolean isLocationUpdated = false;
	/**
	 * True while the location comes from GPS updates; searchLocationClick sets it false, which
	 * keeps updates off and makes submit skip geocoding and use the searched address.
	 */
	private boolean mRequestingLocationUpdates = true;
	private boolean isVideoPost = false;
	private YesNoDialog noLocationDlg;

	private CreateIssueTask createIssueTask;
	/**
	 * Set in the geocoder callback and passed to CreateIssueTask.
	 */
	protected Geocoder.GeocoderResults geoResults;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_detail);

		mRequestingLocationUpdates = true;

		// Category and subcategory ids, image path and description come from the extras; the
		// location and video flag are optional.
		Bundle extras = getIntent().getExtras();
		category = extras.getInt(EXTRA_CATEGORY);
		subCategory = extras.getInt(EXTRA_SUB_CATEGORY);
		imagePath = extras.getString(EXTRA_IMAGE_PATH);
		description = extras.getString(EXTRA_ISSUE_DESCRIPTION);

		if (extras != null && extras.containsKey(EXTRA_LOCATION)) {
			location = (Location) extras.getParcelable(EXTRA_LOCATION);
		}

		if (extras != null && extras.containsKey(EXTRA_IS_VIDEO_POST)) {
			isVideoPost = extras.getBoolean(EXTRA_IS_VIDEO_POST);
		}

		// Both the request and the client must exist before onStart connects the client, because
		// onConnected and onResume use them.
		setupLocationClient();
		// Create a GoogleApiClient instance
		buildGoogleApiClient();

		// Views are set up before the map is requested, so that setLocation and the map callbacks
		// can reach tfCurrentLocation.
		initControls();
		initMap();
	}

	/**
	 * Needs a connected client; each fix is delivered to onLocationChanged on this activity.
	 */
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	/**
	 * Registers this activity for connection success and failure; the client is not connected
	 * until onStart.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	private void setupLocationClient() {
		// Intervals are in milliseconds: a fix about every 5000 ms, but never more often than once
		// per 1000 ms.
		mLocationRequest = new LocationRequest();
		// Request updates every 5 seconds
		mLocationRequest.setInterval(5000);
		// Set the fastest update interval to 1 second
		mLocationRequest.setFastestInterval(1000);
		mLocationRequest
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Binds the views, shows the media and fills the titles from the category rows in the local
	 * database.
	 */
	private void initControls() {

		tfCurrentLocation = (TypefaceTextView) findViewById(R.id.tfCurrentLocation);
		tfTitle = (TypefaceTextView) findViewById(R.id.tfTitle);
		edTitle = (TypefaceTextView) findViewById(R.id.edTitle);
		edDescription = (TypefaceTextView) findViewById(R.id.edDescription);
		edTitle.setOnKeyListener(null);
		edDescription.setOnKeyListener(null);

		edDescription.setText(description);

		edTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					FlurryAgent.logEvent("Submit Issue - Title Entered");
				}
			}
		});
		edDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					FlurryAgent.logEvent("Submit Issue - Description Entered");
				}
			}
		});

		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		// The app thumbnail is shown first; for a photo post it is replaced by the image at
		// imagePath.
		ivPhoto.setImageResource(UMApp.getApp().getThumbnail());
		imgVideoIcon = (ImageView) findViewById(R.id.imgVideoIcon);
		// For a video post, imagePath is the video, so tapping the play icon opens
		// PlayVideoActivity with it as the URL.
		if (isVideoPost) {
			imgVideoIcon.setVisibility(View.VISIBLE);
			imgVideoIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(
							IssueDetailActivity.this,
							PlayVideoActivity.class);
					i.putExtra(PlayVideoActivity.EXTRA_VIDEO_URL, imagePath);
					
					startActivity(i);
				}
			});

		} else {
			imgVideoIcon.setVisibility(View.GONE);
			ivPhoto.setImageURI(Uri.parse(imagePath));
		}

		// Both lookups match cat_id and take the first row, or null when none matches.
		try {
			requestType = UMApp
					.getApp()
					.getDbHelper()
					.getDao(RequestType.class)
					.queryBuilder().where()
					.eq("cat_id", category)
					.queryForFirst();
			subRequestType = UMApp
					.getApp()
					.getDbHelper()
					.getDao(SubRequestType.class)
					.queryBuilder().where()
					.eq("cat_id", subCategory)
					.queryForFirst();
			String title = requestType.getName();
			tfTitle.setText(title);
			// Subcategory id 0 means none; otherwise the title joins both names, e.g. names A and
			// B give "A - B".
			if (subCategory != 0) {
				String subText = subRequestType.getName();
				edTitle.setText(title + " - " + subText);
			} else {
				edTitle.setText(title);
			}

		} catch (SQLException e) {
			// If a lookup fails, or a null row makes getName throw, the stack trace is printed and
			// the titles keep their layout text.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		tvStandard = ((CheckedTextView) findViewById(R.id.tvStandard));
		tvHybrid = ((CheckedTextView) findViewById(R.id.tvHybrid));
		tvSatellite = ((CheckedTextView) findViewById(R.id.tvSatellite));

	}

	/**
	 * The map arrives later in onMapReady; until then map is null, so other methods check it
	 * before use.
	 */
	private void initMap() {
		SupportMapFragment map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		map.getMapAsync(this);

	}

	/**
	 * Both edit buttons open the same editor, with content type 0 here and 1 for the description.
	 * Both use RC_ISSUE_DESCRIPTION, so onActivityResult reads back the title and the description
	 * together.
	 */
	public void editTitleClick(View v) {
		Intent intent = new Intent(this, IssueEditDescriptionActivity.class);
		intent.putExtra(EXTRA_ISSUE_DESCRIPTION, edDescription.getText());
		intent.putExtra("extra.issue.title", edTitle.getText().toString());
		intent.putExtra("extra.content.type", 0);
		startActivityForResult(intent, RC_ISSUE_DESCRIPTION);
	}
	public void editDescriptionClick(View v) {
		Intent intent = new Intent(this, IssueEditDescriptionActivity.class);
		intent.putExtra(EXTRA_ISSUE_DESCRIPTION, edDescription.getText());
		intent.putExtra("extra.issue.title", edTitle.getText().toString());
		intent.putExtra("extra.content.type", 1);
		startActivityForResult(intent, RC_ISSUE_DESCRIPTION);
	}

	public void btnBackClick(View v) {
		finish();
	}

	/**
	 * Picking a place by hand stops GPS updates and clears the GPS flag, so later fixes cannot
	 * move the chosen point.
	 */
	public void searchLocationClick(View v) {
		mRequestingLocationUpdates = false;
		stopLocationUpdates();

		Intent intent = new Intent(this, SearchLocationActivity.class);
		intent.putExtra(EXTRA_CATEGORY, category);
		intent.putExtra("extra.map.enable", true);
		if (location != null) {
			intent.putExtra(EXTRA_LOCATION, location);
		}
		startActivityForResult(intent, RC_SEARCH_LOCATION);
	}

	/**
	 * Checks run in order: network, mock-location setting, GPS availability, then location mode.
	 */
	@SuppressLint("NewApi")
	public void submitClick(View v) {
		if (noInternet())
			return;

		final int locationMode = CheckupUtils.getLocationMode(this);

		String mockLoc = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION);

		// Any value other than "0", null included, sends the user to LocationDialog; its OK result
		// goes on in onActivityResult.
		if (!"0".equals(mockLoc)) {
			Intent intent = new Intent(this, LocationDialog.class);
			startActivityForResult(intent, RC_SUBMITCLICK);
		} else if (!LocationMgr.getInstance().isGpsServicesAvailable()) {
			Intent intent = new Intent(this, LocationDialog.class);
			startActivityForResult(intent, RC_SUBMITCLICK);

		} else if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			if (latlng == null) {

				final AlertDialog alert = new AlertDialog(this);
				alert.setMessage("Please wait while your current location is load.");
				alert.setOkButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				alert.show();
				return;
			}
			// A GPS point is geocoded first to get an address. A searched point already has one,
			// so it is submitted at once, and the progress dialog is dismissed in the submit
			// callback.
			if (mRequestingLocationUpdates) {
				getAddressAndSubmit();
			} else {
				pd = new ProgressDialog(this);
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.progress_dialog_message));
				pd.setCancelable(false);
				pd.show();
				submitIssue();

			}

		} else {
			Intent intent = new Intent(this, LocationDialog.class);
			startActivityForResult(intent, RC_SUBMITCLICK);
		}
	}

	/**
	 * Shows the no-internet alert and returns true when there is no network, so the caller stops.
	 */
	private boolean noInternet() {
		if (!EnvironmentUtils.isNetworkConnected()) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(R.string.msg_no_internet);
			alert.show();
			return true;
		} else {
			return false;
		}
	}



	/**
	 * Updates stop while the screen is hidden, and the current title and description are saved to
	 * preferences.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopLocationUpdates();
		saveTitle();
	}

	/**
	 * Updates restart here only when the client is already connected; otherwise onConnected starts
	 * them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isLocationUpdated = false;
		if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
			startLocationUpdates();
		}
	}

	private void saveTitle() {
		Prefs pref = UMApp.getApp().getPrefs();
		pref.setSavedTitle(edTitle.getText().toString());
		pref.setSavedDescription(edDescription.getText().toString());

	}

	/**
	 * Tapping OK closes the alert and opens the location search, so the user can pick a place by
	 * hand.
	 */
	protected void showDisabledGPSAlert() {
		final AlertDialog dlg = new AlertDialog(this);
		dlg.setTitle(R.string.title_no_location);
		dlg.setMessage(R.string.msg_disabled_location);
		dlg.setOkButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				IssueDetailActivity.this.searchLocationClick(v);
			}
		});
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK from LocationDialog repeats the last part of submitClick and does not check the
		// settings again.
		if (requestCode == RC_SUBMITCLICK && resultCode == RESULT_OK) {
			if (latlng == null) {

				final AlertDialog alert = new AlertDialog(this);
				alert.setMessage("Please wait while your current location is load.");
				alert.setOkButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				alert.show();
				return;
			}
			if (mRequestingLocationUpdates) {
				getAddressAndSubmit();
			} else {
				pd = new ProgressDialog(this);
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.progress_dialog_message));
				pd.setCancelable(false);
				pd.show();
				submitIssue();

			}
		} else if (requestCode == RC_SUBMITCLICK && resultCode == RESULT_CANCELED) {
			return;
		}

		// Returns early when no data came back, so the branches below can read the extras.
		if (data == null)
			return;

		// A running geocode is cancelled so that its callback cannot overwrite the searched
		// address.
		if (requestCode == RC_SEARCH_LOCATION) {
			if (geocoderTask != null && !geocoderTask.isCancelled())
				geocoderTask.cancel(true);

			address = data.getExtras().getString("extra.address");
			tfCurrentLocation.setText(address);

			if (data.getExtras().containsKey("extra.location")) {
				latlng = data
						.getParcelableExtra("extra.location");
			}

			// The map is cleared before the one new marker is placed at zoom 18.
			map.clear();
			if (latlng != null) {
				map.addMarker(new MarkerOptions()
						.position(latlng)
						.title(address)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_map_pin_everythingcivic)));

				CameraUpdate update = CameraUpdateFactory
						.newLatLngZoom(latlng, 18f);
				map.moveCamera(update);
			}

		} else if (requestCode == RC_ISSUE_TITLE) {
			String title = data.getExtras().getString("extra.issue.title");
			edTitle.setText(title);

		} else if (requestCode == RC_ISSUE_DESCRIPTION) {
			String description = data.getExtras().getString(
					IssueDetailActivity.EXTRA_ISSUE_DESCRIPTION);
			String title = data.getExtras().getString("extra.issue.title");
			edTitle.setText(title);
			edDescription.setText(description);
		}
	}

	/**
	 * Stores the fix, shows its raw coordinates (e.g. "Lt: 12.5  Lng: 45.25"), adds a marker and
	 * moves the camera while keeping the current zoom. onLocationChanged clears the map first, so
	 * each fix leaves one marker.
	 */
	@SuppressLint("NewApi")
	private void setLocation(Location location) {
		this.location = location;
		LogTag.d("getLatitude " + location.getLatitude() + " getLongitude "
				+ location.getLongitude());
		tfCurrentLocation.setText("Lt: " + location.getLatitude() + "  Lng: "
				+ location.getLongitude());

		latlng = new LatLng(location.getLatitude(), location.getLongitude());
		if (latlng != null && map != null) {
			map.addMarker(new MarkerOptions()
					.position(latlng)
					.title(address)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_map_pin_everythingcivic)));

		}

		if (map != null) {
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, map
					.getCameraPosition().zoom);
			map.moveCamera(update);
		}
	}

	/**
	 * Does nothing while the activity is finishing, so that no dialog is shown on a closing
	 * screen.
	 */
	private void showLocationNotFoundAlert() {
		if (!isFinishing()) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(R.string.cannot_resolve_address);
			alert.show();
		}
	}

	/**
	 * Stops updates so latlng stays fixed while the upload runs, then branches on the server error
	 * code in the callback.
	 */
	private void submitIssue() {
		stopLocationUpdates();
		createIssueTask = new CreateIssueTask(this,
				new NetworkTask.NetworkTaskListener() {
					@Override
					public void OnTaskCompleted(boolean isSuccess,
							boolean canceled) {
						// The progress dialog, whether opened here or by getAddressAndSubmit, is
						// closed before any result dialog.
						SimpleResult result = createIssueTask.getResult();

						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						if (result != null && result.isSuccess()) {
							FlurryAgent
									.logEvent("Submit Issue - Issue Submitted");

							final AlertDialog alert = new AlertDialog(
									IssueDetailActivity.this);
							alert.setTitle(getString(R.string.app_name));
							alert.setMessage(R.string.issue_submitted);
							alert.setOkButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();

									Intent i = new Intent(
											IssueDetailActivity.this,
											HomeActivity.class);

									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_NEW_TASK);

									startActivity(i);
									finish();
								}
							});
							alert.show();
						} else if (result != null
								&& result.getError() != null
								&& result.getError().getCode() == 104) {
							String uri = result.getError().getMessage();
							if (!uri.startsWith("http://")
									&& !uri.startsWith("https://"))
								uri = "http://" + uri;
							Intent navigateIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(uri));
							startActivity(navigateIntent);
						} else if (result != null
								&& result.getError() != null
								&& result.getError().getCode() == 404) {

							final AlertDialog dlg = new AlertDialog(
									IssueDetailActivity.this);
							dlg.setTitle(R.string.app_name);
							dlg.setMessage(result.getError().getMessage());
							dlg.setOkText(R.string.re_enter);
							dlg.setOkButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});
							dlg.show();
						}else if (result != null
								&& result.getError() != null
								&& result.getError().getCode() == 406) {
							final AlertDialog dlg = new AlertDialog(
									IssueDetailActivity.this);
							dlg.setTitle(R.string.app_name);
							dlg.setMessage(result.getError().getMessage());
							dlg.setOkText(R.string.ok);
							dlg.setOkButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
									// After a 406 message, users with role 6 or higher return to
									// HomeActivity and others to FieldAppHomeScreenActivity; both
									// intents clear the back stack.
									if (UMApp.getApp().getPrefs().getUserRole()>=6) {
										Intent i = new Intent(
												IssueDetailActivity.this,
												HomeActivity.class);

										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);

										startActivity(i);
									}else{
										Intent i = new Intent(
												IssueDetailActivity.this,
												FieldAppHomeScreenActivity.class);

										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);

										startActivity(i);
									}
									finish();
								}
							});
							dlg.show();
						}else if (result != null
								&& result.getError() != null
								&& result.getError().getCode() == 302) {

							final AlertDialog alert = new AlertDialog(
									IssueDetailActivity.this);
							alert.setTitle(getString(R.string.app_name));
							alert.setMessage(result.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								public void onClick(View v) {
									alert.dismiss();
									
									UMApp.getApp().getPrefs().setLogged(false);

									Intent i = new Intent(
											IssueDetailActivity.this,
											StartActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									finish();
								}
							});
							alert.show();
						} else {
								AlertDialog alert = new AlertDialog(IssueDetailActivity.this);
								alert.setTitle(getString(R.string.app_name));
								alert.setMessage(R.string.error_create_issue);
								alert.show();							
							
						}
					}
				}, latlng, category, subCategory,geoResults, address, ""
								+ UMApp.getAppVersion(this), Build.VERSION.RELEASE,
						UMApp.getDeviceName());

		createIssueTask.setVideoPost(isVideoPost);
		// On Honeycomb and later, the thread pool lets this task run alongside other AsyncTasks;
		// the three parameters are the image path, the title and the description.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			createIssueTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, imagePath, edTitle
							.getText().toString(), edDescription.getText()
							.toString());
		} else {
			createIssueTask.execute(imagePath, edTitle.getText().toString(),
					edDescription.getText().toString());
		}
	}

	/**
	 * With infoOnly the alert only informs; otherwise it offers Try again, which runs the whole
	 * geocode-and-submit step again.
	 */
	private void queryLimitAlert(boolean infoOnly) {
		if (!isFinishing()) {
			if (infoOnly) {
				AlertDialog alert = new AlertDialog(this);
				alert.setMessage("Unable to get Location Address from Google Maps. This may happens sometimes due to poor internet network connectivity.");
				alert.show();
			} else {
				YesNoDialog alert = new YesNoDialog(this);
				alert.setMessage("Unable to get Location Address from Google Maps. This may happens sometimes due to poor internet network connectivity.");
				alert.setRightText(R.string.try_again);
				alert.setRightButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getAddressAndSubmit();
					}
				});
				alert.setLeftText(R.string.cancel);
				alert.show();
			}

		}
	}

	/**
	 * Shows a progress dialog and reverse-geocodes latlng. On success the first address becomes
	 * address and submitIssue runs with the dialog still open.
	 */
	void getAddressAndSubmit() {
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.setCancelable(false);
		pd.show();
		geocoderTask = new GeocoderTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean isSuccess,
					boolean canceled) {
				
				try {
					geoResults = geocoderTask.getResult();

					if (isSuccess) {
						address = geoResults.getFirstAddress();
						tfCurrentLocation.setText(address);

						submitIssue();
					} else {
						// On failure the dialog is dismissed. OVER_QUERY_LIMIT and UNKNOWN_ERROR
						// offer a retry; any other status shows the cannot-resolve alert.
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						if (geoResults != null
								&& geoResults.getStatus().equals(
										"OVER_QUERY_LIMIT")) {
							queryLimitAlert(false);
						} else if (geoResults != null
								&& geoResults.getStatus().equals(
										"UNKNOWN_ERROR")) {
							queryLimitAlert(false);
						} else {
							showLocationNotFoundAlert();
						}
					}
				} catch (Exception e) {
					// Any exception in the callback, such as a null result, only closes the
					// progress dialog.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		}, latlng, null, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			geocoderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			geocoderTask.execute();
		}
	}

	/**
	 * Keeps exactly one of the three map-type toggles checked; an unmatched view id leaves the
	 * normal type.
	 */
	public void mapTypeClick(View v) {
		int mapType = GoogleMap.MAP_TYPE_NORMAL;
		switch (v.getId()) {
		case R.id.tvStandard:
			mapType = GoogleMap.MAP_TYPE_NORMAL;
			tvStandard.setChecked(true);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(false);
			break;
		case R.id.tvHybrid:
			mapType = GoogleMap.MAP_TYPE_HYBRID;
			tvStandard.setChecked(false);
			tvHybrid.setChecked(true);
			tvSatellite.setChecked(false);
			break;
		case R.id.tvSatellite:
			mapType = GoogleMap.MAP_TYPE_SATELLITE;
			tvStandard.setChecked(false);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(true);
			break;
		}
		if (map != null) {
			map.setMapType(mapType);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// If Play services offers a resolution, it is started; otherwise its error dialog is shown
		// in a fragment.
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

	private void showErrorDialog(int errorCode) {
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
				this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		// getErrorDialog can return null, and then nothing is shown.
		if (errorDialog != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(errorDialog);
			errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connect and disconnect follow onStart and onStop, so the client is live only while the
		// screen is visible.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle arg0) {
		if (mRequestingLocationUpdates) {
			startLocationUpdates();
		}
	}

	/**
	 * Nothing is done on suspension; updates start again through onConnected after a reconnect.
	 */
	@Override
	public void onConnectionSuspended(int arg0) {

	}

	protected void stopLocationUpdates() {

		// Skipped when the client is not connected, since updates can only be removed through a
		// live client.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {

		if (!isLocationUpdated) {
			if (location != null) {
				// The map is cleared before each fix, so only the newest position has a marker.
				if (map != null)
					map.clear();
				setLocation(location);
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap gMap) {
		map = gMap;
		LatLng loc;
		// With no starting location, the camera centres on a fixed default point with no marker,
		// and latlng stays null until a fix arrives.
		if (location == null) {
			loc = new LatLng(23.025790, 72.587260);

		} else {

			loc = new LatLng(location.getLatitude(), location.getLongitude());
			// A location passed in the intent sets latlng, so submitting works before the first
			// GPS fix.
			latlng = loc;
			if (latlng != null) {

				map.addMarker(new MarkerOptions()
						.position(loc)
						.title(address)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_map_pin_everythingcivic)));
			}
		}
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(loc, 18f);
		map.moveCamera(update);
	}

}
