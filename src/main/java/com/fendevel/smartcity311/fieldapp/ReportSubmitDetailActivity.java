/*
 * Collects a finished report from intent extras, shows it, and on submit takes one of three paths.
 * With no location it shows an alert, with no network it saves an offline draft, and otherwise it
 * runs a geocoding lookup followed by an upload. The upload result then leads to a success alert
 * that returns home, a browser page, a forced logout, or an error alert. The fields filled in
 * onCreate are the state that both the upload and the draft read, and submitClick checks location
 * before either of them runs.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.IssueDescriptionActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.tasks.CreateReportTask;
import com.fendevel.smartcity311.model.InspectionReports;
import com.fendevel.smartcity311.model.RoadCheckingForm;
import com.fendevel.smartcity311.network.result.Geocoder;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.GeocoderTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Last step of a new field report, after IssueDescriptionActivity: shows the picked photo or video,
 * category, description and location, and submits them through CreateReportTask. Without a
 * network the report is kept as an InspectionReports draft, which ViewDraftReportsActivity sends
 * later.
 */
public class ReportSubmitDetailActivity extends Activity {

	/**
	 * Extra keys read in onCreate; the address key holds free text, which is shown only when
	 * non-empty.
	 */
	public static final String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
	public static final String EXTRA_IS_MANNUAL_ADDRESS = "extra.mannual.address";

	private TextView tfTitle;
	private ImageView ivPhoto;
	private TextView tfCategory;
	private TextView tfDescription;
	private TextView tfManualAddress;
	private TextView tfLocation;

	/**
	 * Path of the photo or video file. It is decoded for a preview only for photos, and is passed
	 * unchanged to the upload and to the draft.
	 */
	private String imagePath;
	private boolean isVideoPost;
	private String manualAddress;
	/**
	 * The category and sub-category ids go to the upload task and the draft row, while the names
	 * build the title text.
	 */
	private int category;
	private String categoryName;
	private int subCategory;
	private String subCategoryName;
	private String description;
	private Location location;
	/** The road checking form of its last step (PevarLocationDetailActivity), sent with the report. */
	private RoadCheckingForm roadCheckingForm;

	/**
	 * Kept as fields because each listener reads its own task's result back after completion.
	 */
	private GeocoderTask geocoderTask;
	private CreateReportTask createReportTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_submit_detail);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing int extras read as 0 and missing strings as null, so an incomplete intent
			// still opens the screen.
			imagePath = extras.getString(IssueDescriptionActivity.EXTRA_IMAGE_PATH);
			isVideoPost = extras.getBoolean(EXTRA_IS_VIDEO_POST);
			manualAddress = extras.getString(EXTRA_IS_MANNUAL_ADDRESS);
			category = extras.getInt(IssueDescriptionActivity.EXTRA_CATEGORY);
			categoryName = extras.getString("extra.category.name");
			subCategory = extras.getInt(IssueDescriptionActivity.EXTRA_SUB_CATEGORY);
			subCategoryName = extras.getString("extra.sub.category.name");
			description = extras.getString("extra.issue.description");
			roadCheckingForm = (RoadCheckingForm) extras.getSerializable("extra.road.form");
			// The containsKey check keeps location null when the extra is absent, so the GPS
			// fallback below can run.
			if (extras.containsKey(IssueDescriptionActivity.EXTRA_LOCATION)) {
				location = extras.getParcelable(IssueDescriptionActivity.EXTRA_LOCATION);
			}
		}
		// Without a fix from the earlier screens, the last known GPS position is used.
		if (location == null) {
			// getLastKnownLocation can return null when GPS has no cached fix. Without location
			// permission it throws SecurityException. In both cases location stays null, and
			// submitClick later refuses to send.
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			try {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		tfTitle = (TextView) findViewById(R.id.tfTitle);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		tfCategory = (TextView) findViewById(R.id.tfCategory);
		tfDescription = (TextView) findViewById(R.id.tfDescription);
		tfManualAddress = (TextView) findViewById(R.id.tfManualAddress);
		tfLocation = (TextView) findViewById(R.id.tfLocation);

		// The title and the category line show the same text, built by getTitleText.
		tfTitle.setText(getTitleText());
		tfCategory.setText(getTitleText());
		tfDescription.setText(description);
		// The manual address line is hidden unless an address was typed.
		if (TextUtils.isEmpty(manualAddress)) {
			tfManualAddress.setVisibility(View.GONE);
		} else {
			tfManualAddress.setText(manualAddress);
		}
		if (location != null) {
			// Shown as raw coordinates, for example 12.5, 77.25; the address lookup happens only
			// on submit.
			tfLocation.setText(location.getLatitude() + ", " + location.getLongitude());
		}
		// Videos get no preview. For photos, inSampleSize 4 decodes every fourth pixel in each
		// direction, so a 4000 x 3000 image loads at 1000 x 750, using one sixteenth of the
		// memory.
		if (!isVideoPost && imagePath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			ivPhoto.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
		}
	}

	/**
	 * Joins the two names, so Roads and Potholes give "Roads - Potholes". The result is used for
	 * the title, the category line and the upload title.
	 */
	private String getTitleText() {
		return categoryName + " - " + subCategoryName;
	}

	public void btnBackClick(View v) {
		finish();
	}

	public void submitClick(View v) {
		// This check runs first because both the draft and the upload read the coordinates.
		if (location == null) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(R.string.progress_dialog_current_location_message);
			alert.show();
			return;
		}
		// With no network the report is stored locally instead of sent, and no geocoding is tried.
		if (!EnvironmentUtils.isNetworkConnected()) {
			saveDraft();
			return;
		}
		final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// The address is looked up first; the report goes out with or without it.
		geocoderTask = new GeocoderTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				// A failed or canceled lookup passes null results and a null address to
				// submitReport.
				Geocoder.GeocoderResults geoResults = success ? geocoderTask.getResult() : null;
				submitReport(latLng, geoResults, geoResults != null ? geoResults.getFirstAddress() : null);
			}
		}, latLng, null, false);
		// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		geocoderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void submitReport(LatLng latLng, Geocoder.GeocoderResults geoResults, String address) {
		// The lookup can finish after the user has left the screen, and then nothing is started.
		if (isFinishing())
			return;
		createReportTask = new CreateReportTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				if (isFinishing())
					return;
				SimpleResult result = createReportTask.getResult();
				// A null result skips every specific branch and reaches the last one, which shows
				// the fixed message.
				if (result != null && result.isSuccess()) {
					FlurryAgent.logEvent("Submit Report - Report Submitted");
					// The form was kept as a draft while its steps were filled in.
					if (roadCheckingForm != null) {
						try {
							UMApp.getApp().getDbHelper().deleteById(RoadCheckingForm.class, roadCheckingForm.getId());
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					final AlertDialog alert = new AlertDialog(ReportSubmitDetailActivity.this);
					alert.setTitle(getString(R.string.app_name));
					alert.setMessage("Your report has been submitted.");
					alert.setOkButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							goHome();
						}
					});
					alert.show();
				} else if (result != null && result.getError() != null && result.getError().getCode() == 104) {
					String url = result.getError().getMessage();
					if (!url.startsWith("http://") && !url.startsWith("https://"))
						url = "http://" + url;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else if (result != null && result.getError() != null && result.getError().getCode() == 302) {
					AlertDialog alert = new AlertDialog(ReportSubmitDetailActivity.this);
					alert.setMessage(result.getError().getMessage());
					alert.setOkButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UMApp.getApp().getPrefs().setLogged(false);
							Intent intent = new Intent(ReportSubmitDetailActivity.this, StartActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					});
					alert.show();
				} else {
					AlertDialog alert = new AlertDialog(ReportSubmitDetailActivity.this);
					alert.setTitle(getString(R.string.app_name));
					// The server's message is preferred; the fixed text covers a null result or an
					// error without a message.
					if (result != null && result.getError() != null && result.getError().getMessage() != null)
						alert.setMessage(result.getError().getMessage());
					else
						alert.setMessage("Could not submit the report.");
					alert.show();
				}
			}
		}, latLng, category, subCategory, geoResults, address, roadCheckingForm,
				"" + UMApp.getAppVersion(this), Build.VERSION.RELEASE, UMApp.getDeviceName());

		// The video flag, the typed address and the timestamp are handed to the task through
		// setters rather than the constructor.
		createReportTask.setVideoPost(isVideoPost);
		createReportTask.setMannualAddress(manualAddress);
		// The pattern gives UTC time to the second with no zone suffix, and Locale.ENGLISH keeps
		// Latin digits whatever the device language.
		SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		createReportTask.setDate(utcFormat.format(new Date()));
		// Same arguments as a draft sent from ViewDraftReportsActivity: file, title, description.
		createReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath, getTitleText(), description);
	}

	/**
	 * Keeps the report offline, in the format ViewDraftReportsActivity lists and sends.
	 */
	private void saveDraft() {
		// Only reached after submitClick has checked location, so the coordinate lines below
		// always have a fix.
		InspectionReports report = new InspectionReports();
		// The draft date is local time on a 12-hour clock with AM/PM, unlike the UTC pattern used
		// for uploads.
		report.setDate(new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(new Date()));
		report.setCategory(category);
		report.setCategoryName(categoryName);
		report.setSubCategory(subCategory);
		report.setSubCategoryName(subCategoryName);
		report.setDescription(description);
		report.setImagePath(imagePath);
		report.setVideoPost(isVideoPost);
		report.setLocation_latitude("" + location.getLatitude());
		report.setLocation_longitude("" + location.getLongitude());
		try {
			// On a database error the user sees an alert and stays on this screen with the data
			// intact, so submit can be tried again.
			UMApp.getApp().getDbHelper().fillObject(InspectionReports.class, report);
		} catch (SQLException e) {
			e.printStackTrace();
			AlertDialog errorAlert = new AlertDialog(this);
			errorAlert.setTitle(getString(R.string.app_name));
			errorAlert.setMessage("Could not save the report.");
			errorAlert.show();
			return;
		}
		FlurryAgent.logEvent("Submit Report - Report Saved As Draft");
		final AlertDialog alert = new AlertDialog(this);
		alert.setTitle(getString(R.string.app_name));
		alert.setMessage(R.string.create_report_draft_message);
		alert.setOkButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				goHome();
			}
		});
		alert.show();
	}

	/**
	 * CLEAR_TOP with NEW_TASK brings back an existing home screen and removes the screens above
	 * it, and finish closes this one too.
	 */
	private void goHome() {
		Intent intent = new Intent(this, FieldAppHomeScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
