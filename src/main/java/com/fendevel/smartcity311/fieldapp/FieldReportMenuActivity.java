/*
 * Builds the field-report menu screen. onCreate reads an optional location and title from the
 * launching intent, shows or hides each menu row from the menu tree stored in preferences, and
 * asks the server in the background for the unread notification count. onResume refreshes the
 * draft badge from a count of locally stored inspection reports. Most row handlers check
 * connectivity, preload the shared search filter and start a list or overview screen, passing the
 * row's visible label as "title". Creating a report first checks location settings, then offers
 * photo or video capture or goes through AcquiringGPSLocationActivity, whose returned location is
 * kept in the location field and forwarded to later screens.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.IssueDescriptionActivity;
import com.fendevel.smartcity311.activity.RecordVideoActivity;
import com.fendevel.smartcity311.activity.RequestTypeActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.SelectIssueTypeDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.overview.OverviewActivity;
import com.fendevel.smartcity311.fieldapp.overview.UniqueUserTimeActivity;
import com.fendevel.smartcity311.fieldapp.tasks.GetNewsFeedTask;
import com.fendevel.smartcity311.model.InspectionReports;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.NewsFeedResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class FieldReportMenuActivity extends RoboActivity {

	/**
	 * Views are injected from the layout that onCreate sets with setContentView, so these fields
	 * must not be used before that call.
	 */
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	@InjectView(R.id.llStaffReports)
	private LinearLayout llStaffReports;

	@InjectView(R.id.tfStaffReports)
	private TypefaceTextView tfStaffReports;

	@InjectView(R.id.llStaffFieldReports)
	private LinearLayout llStaffFieldReports;

	@InjectView(R.id.tfStaffFieldReports)
	private TypefaceTextView tfStaffFieldReports;

	@InjectView(R.id.llMyStuff)
	private LinearLayout llMyStuff;
	@InjectView(R.id.tfMyStuff)
	private TypefaceTextView tfMyStuff;

	@InjectView(R.id.llMyFieldReports)
	private LinearLayout llMyFieldReports;

	@InjectView(R.id.tfMyFieldReports)
	private TypefaceTextView tfMyFieldReports;

	@InjectView(R.id.llMyBookmark)
	private LinearLayout llMyBookmark;

	@InjectView(R.id.tfMyBookmark)
	private TypefaceTextView tfMyBookmark;

	@InjectView(R.id.llMyComment)
	private LinearLayout llMyComment;

	@InjectView(R.id.tfMyComment)
	private TypefaceTextView tfMyComment;

	@InjectView(R.id.llCreateFieldReports)
	private LinearLayout llCreateFieldReports;

	@InjectView(R.id.tfCreateFieldReports)
	private TypefaceTextView tfCreateFieldReports;

	@InjectView(R.id.llNotification)
	private LinearLayout llNotification;

	@InjectView(R.id.tfNotification)
	private TypefaceTextView tfNotification;

	@InjectView(R.id.llMyFieldReportsDraft)
	private LinearLayout llMyFieldReportsDraft;

	@InjectView(R.id.tfMyFieldReportsDraft)
	private TypefaceTextView tfMyFieldReportsDraft;

	@InjectView(R.id.llSendMailFieldReports)
	private LinearLayout llSendMailFieldReports;

	@InjectView(R.id.tfSendMailFieldReports)
	private TypefaceTextView tfSendMailFieldReports;

	@InjectView(R.id.llMIS)
	private LinearLayout llMIS;

	@InjectView(R.id.tfMIS)
	private TypefaceTextView tfMIS;

	@InjectView(R.id.llStaffOveriew)
	private LinearLayout llStaffOveriew;

	@InjectView(R.id.tfStaffOveriew)
	private TypefaceTextView tfStaffOveriew;

	@InjectView(R.id.llStaffFieldAttendance)
	private LinearLayout llStaffFieldAttendance;

	@InjectView(R.id.tfStaffFieldAttendance)
	private TypefaceTextView tfStaffFieldAttendance;

	@InjectView(R.id.textNotificationCount)
	private TypefaceTextView textNotificationCount;

	@InjectView(R.id.tvDraftCount)
	private TypefaceTextView tvDraftCount;

	private static final String FLAG_DRAFT = "1";

	/**
	 * Key for the boolean that marks the capture, list and description screens as working on
	 * reports; this screen always sends true.
	 */
	private String EXTRA_IS_REPORT = "extra.is.report";

	/**
	 * The same key is used to read the incoming location, to forward it, and to read the location
	 * returned by AcquiringGPSLocationActivity.
	 */
	public final String EXTRA_LOCATION = "extra.location";

	/**
	 * Set to true at the start of each create flow and forwarded under EXTRA_IS_REPORT.
	 */
	private boolean isReport = true;
	/**
	 * Holds the last choice made in the capture-type dialog; each dialog branch sets it just
	 * before testing it.
	 */
	private boolean isVideoCaptureClicked = false;
	/**
	 * Request code for LocationDialog; a RESULT_OK reply restarts the create flow in
	 * onActivityResult without rechecking location settings.
	 */
	private int RC_CREATENEWREPORT = 89;
	/**
	 * Request code for AcquiringGPSLocationActivity; its reply sets location and opens the issue
	 * description.
	 */
	private final int RC_GET_LOCATION = 91;
	/**
	 * Stays null until the launching intent or a GPS result supplies one; intents get it only when
	 * it is non-null.
	 */
	private Location location = null;
	private YesNoDialog noLocationDlg;
	public int RC_GPS = 40;

	/**
	 * Starts empty so initControls falls back to the menu's navigation name when no "title" extra
	 * arrives.
	 */
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_field_report_menu);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(EXTRA_LOCATION)) {
				// The getParcelable result is cast to Location; a value of another type under this
				// key would throw ClassCastException here.
				location = (Location) extras.getParcelable(EXTRA_LOCATION);
			}
			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}
		}
		// The badge stays hidden until the count task reports a non-zero total.
		textNotificationCount.setVisibility(View.GONE);
		// Must run after setContentView, because it writes to the injected views.
		initControls();
		getnotificationUnreadCount();
	}

	void initControls() {
		tfTitle.setText(title);
		setMenuList();
		// Fall back to the menu's own name when no title was passed in
		if(title.toString().trim().equalsIgnoreCase("")){
			tfTitle.setText(getHeader());
		}
	}

	/**
	 * return header string
	 */
	private String getHeader() {

		// Picks the top-level entry named "field_inspection_reports" in the smart-city build and
		// "other_duties" otherwise, and returns its nav name; a null list or no match gives "",
		// leaving the title blank.
		List<InnerMenu> list = UMApp.getApp().getPrefs().getMenuList();
		if (list != null) {
			for (InnerMenu innerMenu : list) {
				if (innerMenu.getName().equals(
						UMApp.getApp().isSmartcity() ? "field_inspection_reports"
								: "other_duties")) {
					return innerMenu.getNavName();
				}
			}
		}
		return "";
	}

	/**
	 * Walks three levels: the same top-level entry as getHeader, then the groups staff_reports,
	 * my_stuff and mis, then their items. Group names are compared case-sensitively and item names
	 * case-insensitively. Items are applied only when their group's isVisible is 1, so rows under
	 * a hidden group, and rows with no matching entry, keep the visibility set in the layout.
	 * Entries with other names are ignored.
	 */
	void setMenuList() {
		List<InnerMenu> list = UMApp.getApp().getPrefs().getMenuList();
		if (list != null) {
			// Set up as per groups and childs
			for (InnerMenu innerMenu : list) {
				if (innerMenu.getName().equals(
						UMApp.getApp().isSmartcity() ? "field_inspection_reports"
								: "other_duties")) {

					for (InnerMenu innerChildMenu : innerMenu.getChildMenu()) {
						if (innerChildMenu.getName().equals("staff_reports")) {
							setVisibilityOfLayout(llStaffReports,
									tfStaffReports, innerChildMenu);

							if (innerChildMenu.isVisible() == 1) {
								for (InnerMenu subInnerChildMenu : innerChildMenu
										.getSubChildMenu()) {
									if (subInnerChildMenu
											.getName()
											.equalsIgnoreCase(
													"staff_field_inspection_reports")) {
										setVisibilityOfLayout(
												llStaffFieldReports,
												tfStaffFieldReports,
												subInnerChildMenu);
									}
								}
							}
						} else if (innerChildMenu.getName().equals("my_stuff")) {
							setVisibilityOfLayout(llMyStuff, tfMyStuff,
									innerChildMenu);

							if (innerChildMenu.isVisible() == 1) {

								for (InnerMenu subInner : innerChildMenu
										.getSubChildMenu()) {
									if (subInner
											.getName()
											.equalsIgnoreCase(
													"my_inspection_reports")) {
										setVisibilityOfLayout(
												llMyFieldReports,
												tfMyFieldReports, subInner);
									} else if (subInner.getName()
											.equalsIgnoreCase("my_bookmarks")) {
										setVisibilityOfLayout(llMyBookmark,
												tfMyBookmark, subInner);
									} else if (subInner.getName()
											.equalsIgnoreCase("my_comments")) {
										setVisibilityOfLayout(llMyComment,
												tfMyComment, subInner);
									} else if (subInner.getName()
											.equalsIgnoreCase("notifications")) {
										setVisibilityOfLayout(llNotification,
												tfNotification, subInner);
									} else if (subInner
											.getName()
											.equalsIgnoreCase(
													"create_new_inspection_report")) {
										setVisibilityOfLayout(
												llCreateFieldReports,
												tfCreateFieldReports, subInner);
									} else if (subInner.getName()
											.equalsIgnoreCase("my_draft")) {
										setVisibilityOfLayout(
												llMyFieldReportsDraft,
												tfMyFieldReportsDraft, subInner);
										// The draft row's visibility also sets the offline-mode
										// preference that onClickNewReport reads to decide whether
										// a report may start without a network.
										SaveDraftReportPref(subInner
												.isVisible());
									} else if (subInner
											.getName()
											.equalsIgnoreCase(
													"send_email_inspection_reports")) {
										setVisibilityOfLayout(
												llSendMailFieldReports,
												tfSendMailFieldReports,
												subInner);
									}
								}
							}
						} else if (innerChildMenu.getName().equals("mis")) {
							setVisibilityOfLayout(llMIS, tfMIS, innerChildMenu);

							if (innerChildMenu.isVisible() == 1) {
								for (InnerMenu subInnerChild : innerChildMenu
										.getSubChildMenu()) {
									if (subInnerChild.getName()
											.equalsIgnoreCase("statistics")) {
										setVisibilityOfLayout(llStaffOveriew,
												tfStaffOveriew, subInnerChild);
									} else if (subInnerChild
											.getName()
											.equalsIgnoreCase(
													"hourly_field_attendance")) {
										setVisibilityOfLayout(
												llStaffFieldAttendance,
												tfStaffFieldAttendance,
												subInnerChild);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 1 turns offline mode on; any other value, 0 included, turns it off.
	 */
	private void SaveDraftReportPref(int val) {
		Prefs pref = UMApp.getApp().getPrefs();

		if (val == 1) {
			pref.setFieldReportOfflineMode(true);
		} else {
			pref.setFieldReportOfflineMode(false);
		}
	}

	/**
	 * Only isVisible == 1 shows the row and copies the nav name into its label; the click handlers
	 * later pass that label on as the "title" extra. Any other value hides the row.
	 */
	private void setVisibilityOfLayout(LinearLayout layout, TypefaceTextView tv,
			InnerMenu menu) {
		if (menu.isVisible() == 1) {
			layout.setVisibility(View.VISIBLE);
			tv.setText(menu.getNavName());
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume so the badge reflects drafts saved or removed on screens opened from
		// here.
		showDraftData();
	}

	private void showDraftData() {
		try {
			// Counts every row of the InspectionReports table; for example 3 rows show "3" and 0
			// rows hide the badge. On SQLException the badge keeps its previous text and
			// visibility and only the stack trace is printed.
			long count = UMApp.getApp().getDbHelper()
					.getDao(InspectionReports.class).queryBuilder().countOf();

			tvDraftCount.setText(String.valueOf(count));

			if (count > 0)
				tvDraftCount.setVisibility(View.VISIBLE);
			else
				tvDraftCount.setVisibility(View.GONE);

		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Get unread notification to get notification count
	 */
	private void getnotificationUnreadCount() {

		// if there's no internet, reports cannot be retrieved
		if (noInternet())
			return;

		// A new task is made on each call; the listener reads the result back from this same
		// instance, which is why it is final.
		final GetNewsFeedTask getNewsFeedTask = new GetNewsFeedTask(this);
		getNewsFeedTask.setType("count");
		getNewsFeedTask
				.setListener(new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean status, boolean isCanceled) {

						NewsFeedResult response = getNewsFeedTask.getResult();

						// On failure only a response that carries an error is handled, and only
						// codes 104 and 302 act; any other code or a missing error is ignored
						// silently.
						if (!status) {
							if (response != null && response.getError() != null) {
								if (response.getError().getCode() == 104) {
									String weblink = response.getError()
											.getMessage();
									if (!weblink.startsWith("http://")
											&& !weblink.startsWith("https://")) {
										weblink = "http://" + weblink;
									}
									Intent browse = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(weblink));
									startActivity(browse);
								} else if (response.getError().getCode() == 302) {
									final AlertDialog alert = new AlertDialog(
											FieldReportMenuActivity.this);
									alert.setMessage(response.getError()
											.getMessage());
									alert.setOkButtonListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											alert.dismiss();

											// Clears the logged-in flag before the home screen
											// opens; CLEAR_TOP with NEW_TASK removes activities
											// above that screen and finish closes this one.
											UMApp.getApp().getPrefs()
													.setLogged(false);

											Intent intent = new Intent(
													FieldReportMenuActivity.this,
													FieldAppHomeScreenActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											finish();
										}
									});
									// The dialog is shown only while the activity is not
									// finishing, since the reply can arrive after the user has
									// left.
									if (!isFinishing()) {
										alert.show();
									}
								}
							}
						} else {

							// On success a total of 0 hides the badge; any other total is shown as
							// text, for example 5 shows "5".
							if (response.getTotalCount() == 0) {
								textNotificationCount.setVisibility(View.GONE);
							} else {
								textNotificationCount.setText(""
										+ response.getTotalCount());
								textNotificationCount
										.setVisibility(View.VISIBLE);
							}

						}
					}
				});
		// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the pool executor is
		// used to keep this count from waiting behind other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getNewsFeedTask.execute();
		} else {
			getNewsFeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Loads the request and sub-request lists into the shared search filter before either target
	 * screen opens; isAskForCategory decides whether a category picker comes before the list.
	 * Unlike most rows this one does no connectivity check.
	 */
	public void onStaffFieldReportsClick(View view) {
		FlurryAgent.logEvent("Staff Reports - View Reports clicked");

		Prefs pref = UMApp.getApp().getPrefs();

		UMApp.getApp().getSearchFilter().loadRequests(this, true);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, true);

		if (pref.isAskForCategory()) {
			Intent intent = new Intent(this, RequestTypeActivity.class);
			intent.putExtra(EXTRA_IS_REPORT, true);
			intent.putExtra("ask_for_category", true);
			intent.putExtra("title", tfStaffFieldReports.getText().toString()
					.trim());
			startActivity(intent);
		} else {
			FlurryAgent.logEvent("Staff Reports - View Reports clicked");
			Intent intent = new Intent(this, ViewReportsActivity.class);
			intent.putExtra("title", tfStaffFieldReports.getText().toString().trim());
			intent.putExtra(EXTRA_IS_REPORT, true);
			startActivity(intent);

		}
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * process internet connection status
	 */
	protected boolean noInternet() {

		// Returns true when CheckupUtils reports no connection, and every caller returns at once
		// in that case.
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Create a new field report
	 * 
	 * @param view
	 */
	public void onClickNewReport(View view) {
		// Location settings are checked before anything else: mock locations disabled, GPS
		// services available and high-accuracy mode. If any of these fails, LocationDialog opens,
		// and its RESULT_OK reply resumes the flow in onActivityResult.
		int mLocationMode = CheckupUtils.getLocationMode(this);

		if ("0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))
				&& LocationMgr.getInstance().isGpsServicesAvailable()
				&& mLocationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {

			// mLocationMode == 3 is the high accuracy location mode

			// Check whether network is connected or not
			if (EnvironmentUtils.isNetworkConnected()
					|| !UMApp.getApp().getPrefs().isFieldReportOfflineMode()) {

				if (noInternet()) {
					return;
				}

				FlurryAgent.logEvent("Create New Report clicked");
				isReport = true;

				// With the video preference on, the user picks the capture type: result 2 opens
				// CamActivity and result 1 opens RecordVideoActivity, while any other result opens
				// nothing. With the preference off, the flow goes through GPS acquisition and then
				// the issue description.
				if (UMApp.getApp().getPrefs().isVideo_for_field_report()) {
					final SelectIssueTypeDialog selectIssueDlg = new SelectIssueTypeDialog(
							FieldReportMenuActivity.this);
					selectIssueDlg.setDialogListener(new SelectIssueTypeDialog.IDialogResultListener() {
						@Override
						public void onResult(int result) {
							switch (result) {
							case 2:
								isVideoCaptureClicked = false;
								Intent intent = null;
								if (isVideoCaptureClicked) {
									intent = new Intent(
											FieldReportMenuActivity.this,
											RecordVideoActivity.class);
								} else {
									intent = new Intent(
											FieldReportMenuActivity.this,
											CamActivity.class);
								}
								// The capture screen receives whatever location is held at this
								// moment, taken from the launching intent or an earlier GPS
								// result.
								intent.putExtra(EXTRA_IS_REPORT, isReport);
								if (location != null) {
									intent.putExtra(EXTRA_LOCATION, location);
								}
								startActivity(intent);
								break;
							case 1:
								isVideoCaptureClicked = true;
								Intent videoIntent = null;
								if (isVideoCaptureClicked) {
									videoIntent = new Intent(
											FieldReportMenuActivity.this,
											RecordVideoActivity.class);
								} else {
									videoIntent = new Intent(
											FieldReportMenuActivity.this,
											CamActivity.class);
								}
								videoIntent.putExtra(EXTRA_IS_REPORT, isReport);
								if (location != null) {
									videoIntent.putExtra(EXTRA_LOCATION,
											location);
								}
								startActivity(videoIntent);
								break;
							}
						}
					});
					selectIssueDlg.show();
				} else {
					requestGPSForReport();
				}
			}

			else {
				// Open alert dialog for selecting offline mode or not
				final AlertDialog dialog = new AlertDialog(
						FieldReportMenuActivity.this);
				// Accepting the prompt still goes through GPS acquisition, the same as the online
				// path without video.
				dialog.setTitle("No Internet or 3G Network");
				dialog.setMessage(R.string.create_report_draft_message);
				dialog.setOkButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						// Create offline report
						requestGPSForReport();

					}
				});
				dialog.show();

			}

		} else {
			// Ask the user to fix the location settings
			startActivityForResult(new Intent(this, LocationDialog.class),
					RC_CREATENEWREPORT);
		}
	}

	/**
	 * Sends the create row's label as "title" and "getLocation" as "type"; the reply comes back in
	 * onActivityResult under RC_GET_LOCATION.
	 */
	void requestGPSForReport() {
		Intent locationActivity = new Intent(this,
				AcquiringGPSLocationActivity.class);
		Bundle extras = new Bundle();
		extras.putString("title", tfCreateFieldReports.getText().toString());
		extras.putString("type", "getLocation");
		locationActivity.putExtras(extras);
		startActivityForResult(locationActivity, RC_GET_LOCATION);
	}

	/**
	 * Opens the issue description with the fix AcquiringGPSLocationActivity returned, if any.
	 */
	public void selectCategory() {
		// isReport is true here because every create flow sets it before reaching this point.
		Intent intent = new Intent(this, IssueDescriptionActivity.class);
		intent.putExtra(EXTRA_IS_REPORT, isReport);
		if (location != null) {
			intent.putExtra(EXTRA_LOCATION, location);
		}
		startActivity(intent);
	}

	/**
	 * Get user field reports
	 * 
	 * @param view
	 */
	public void onMyReportsClick(View view) {

		// if there's no internet, reports cannot be retrieved
		if (noInternet())
			return;

		FlurryAgent.logEvent("My Reports clicked");

		// The search filter lists are reloaded before each list screen, so that screen can filter
		// the requests.
		UMApp.getApp().getSearchFilter().loadRequests(this, true);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, true);

		Intent intent = new Intent(this, ViewReportsActivity.class);
		// "extra.type" selects which list ViewReportsActivity shows; the rows send "reported",
		// "commented", "send_mail_reports" and "my_bookmark".
		intent.putExtra("extra.type", "reported");
		intent.putExtra("title", tfMyFieldReports.getText().toString());
		intent.putExtra(EXTRA_IS_REPORT, true);
		startActivity(intent);
	}

	/**
	 * Get field reports the user commented on
	 * 
	 * @param view
	 */
	public void onMyCommentsClick(View view) {

		// if there's no internet, reports cannot be retrieved
		if (noInternet())
			return;

		FlurryAgent.logEvent("My Comments clicked");

		UMApp.getApp().getSearchFilter().loadRequests(this, true);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, true);

		Intent intent = new Intent(this, ViewReportsActivity.class);
		intent.putExtra("extra.type", "commented");
		intent.putExtra("title", tfMyComment.getText().toString());
		intent.putExtra(EXTRA_IS_REPORT, true);
		startActivity(intent);
	}

	/**
	 * Get field reports to send by e-mail
	 * 
	 * @param view
	 */
	public void onClickSendMailReports(View view) {

		// if there's no internet, reports cannot be retrieved
		if (noInternet())
			return;

		FlurryAgent.logEvent("Send Email - Inspection Reports clicked");

		UMApp.getApp().getSearchFilter().loadRequests(this, true);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, true);

		Intent intent = new Intent(this, ViewReportsActivity.class);
		intent.putExtra("extra.type", "send_mail_reports");
		intent.putExtra("title", tfSendMailFieldReports.getText().toString());
		intent.putExtra(EXTRA_IS_REPORT, true);
		startActivity(intent);
	}

	/**
	 * Get user draft field reports
	 * 
	 * @param view
	 */
	public void onClickMyReportsDraft(View view) {

		// Opens the draft list without a connectivity check, unlike the other list rows.
		FlurryAgent.logEvent("My Draft Reports clicked");

		Intent intent = new Intent(this, ViewDraftReportsActivity.class);
		intent.putExtra("title", tfMyFieldReportsDraft.getText().toString());
		startActivity(intent);
	}

	/**
	 * Get user bookmarked field reports
	 * 
	 * @param view
	 */
	public void onClickMyBookmarks(View view) {

		// if there's no internet, reports cannot be retrieved
		if (noInternet())
			return;

		FlurryAgent.logEvent("My Bookmark clicked");

		UMApp.getApp().getSearchFilter().loadRequests(this, true);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, true);

		Intent intent = new Intent(this, ViewReportsActivity.class);
		intent.putExtra("extra.type", "my_bookmark");
		intent.putExtra("title", tfMyBookmark.getText().toString());
		intent.putExtra(EXTRA_IS_REPORT, true);
		startActivity(intent);
	}

	public void onNotificationClick(View v) {

		// if there's no internet, reports cannot be retrieved
		if (noInternet())
			return;

		FlurryAgent.logEvent("Notification clicked");
		// Only the row label is passed; the count badge is refreshed only when this screen is
		// created.
		Intent intent = new Intent(this, NotificationsActivity.class);
		intent.putExtra("title", tfNotification.getText().toString());
		startActivity(intent);

	}

	public void onStaffOverViewClick(View v) {

		// if there's no internet, reports cannot be retrieved
		if (noInternet())
			return;

		FlurryAgent.logEvent("Staff Reports - Overview clicked");
		Intent intent = new Intent(this, OverviewActivity.class);
		intent.putExtra("title", tfStaffOveriew.getText().toString());
		startActivity(intent);

	}

	public void onStaffFieldAttendanceClick(View v) {

		// if there's no internet, reports cannot be retrieved
		if (noInternet())
			return;

		FlurryAgent.logEvent("Staff Attendances - Field Attendance clicked");
		// Attendance filters by department, so the department and sub-department lists are loaded
		// instead of the request lists.
		UMApp.getApp().getSearchFilter().loadDepartment();
		UMApp.getApp().getSearchFilter().loadSubDepartment();
		Intent intent = new Intent(this, UniqueUserTimeActivity.class);
		intent.putExtra("title", tfStaffFieldAttendance.getText().toString());
		intent.putExtra("field_attendance", true);
		// Two titles go to the attendance screen: the row label and a fixed header string
		// resource.
		intent.putExtra("header_title", getString(R.string.field_attendance));
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-OK reply to the location-settings request is ignored, leaving the user on the
		// menu.
		if (requestCode == RC_CREATENEWREPORT && resultCode == RESULT_OK) {

			// Repeats the create flow from its network check onward, now that the
			// location-settings screen has returned RESULT_OK.
			if (EnvironmentUtils.isNetworkConnected() || !UMApp.getApp().getPrefs().isFieldReportOfflineMode()) {

				if (noInternet()) {
					return;
				}

				FlurryAgent.logEvent("Create New Report clicked");
				isReport = true;

				if (UMApp.getApp().getPrefs().isVideo_for_field_report()) {
					final SelectIssueTypeDialog selectIssueDlg = new SelectIssueTypeDialog(
							FieldReportMenuActivity.this);
					selectIssueDlg.setDialogListener(new SelectIssueTypeDialog.IDialogResultListener() {
						@Override
						public void onResult(int result) {
							switch (result) {
							case 2:
								isVideoCaptureClicked = false;
								Intent intent = null;
								if (isVideoCaptureClicked) {
									intent = new Intent(
											FieldReportMenuActivity.this,
											RecordVideoActivity.class);
								} else {
									intent = new Intent(
											FieldReportMenuActivity.this,
											CamActivity.class);
								}
								intent.putExtra(EXTRA_IS_REPORT, isReport);
								if (location != null) {
									intent.putExtra(EXTRA_LOCATION, location);
								}
								startActivity(intent);
								break;
							case 1:
								isVideoCaptureClicked = true;
								Intent videoIntent = null;
								if (isVideoCaptureClicked) {
									videoIntent = new Intent(
											FieldReportMenuActivity.this,
											RecordVideoActivity.class);
								} else {
									videoIntent = new Intent(
											FieldReportMenuActivity.this,
											CamActivity.class);
								}
								videoIntent.putExtra(EXTRA_IS_REPORT, isReport);
								if (location != null) {
									videoIntent.putExtra(EXTRA_LOCATION,
											location);
								}
								startActivity(videoIntent);
								break;
							}
						}
					});
					selectIssueDlg.show();
				} else {
					requestGPSForReport();
				}
			}

			else {
				// Open alert dialog for selecting offline mode or not
				final AlertDialog dialog = new AlertDialog(
						FieldReportMenuActivity.this);
				dialog.setTitle("No Internet or 3G Network");
				dialog.setMessage(R.string.create_report_draft_message);
				dialog.setOkButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						// Create offline report
						requestGPSForReport();

					}
				});
				dialog.show();

			}

		} else if (requestCode == RC_GET_LOCATION) {
			// Null data, as when the location screen closes without a reply, returns without
			// opening the description; the result code itself is not checked.
			if (data == null) {
				return;
			}
			// The held location is overwritten even when the extra is missing, in which case it
			// becomes null and selectCategory sends none.
			location = data.getParcelableExtra(EXTRA_LOCATION);
			selectCategory();

		}
	}
}
