/*
 * Shows the lease-inspection menu, deciding which rows appear from the menu tree stored in Prefs
 * and opening the screen behind each row. onCreate reads the optional location and title extras,
 * then initControls sets the title and calls setMenuList, which walks the "lease_inspections"
 * entry's "staff_reports", "my_stuff" and "mis" children and their sub-entries to show or hide
 * each row and set its label. The "my_draft" entry also stores the lease-report offline-mode flag
 * in Prefs, and CreateNewReport reads that flag later. Creating a report runs onClickNewReport,
 * then LocationDialog if needed, then CreateNewReport and AcquiringGPSLocationActivity, and ends
 * in onActivityResult, which opens CreateLeaseInspectionActivity with the returned location.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StaticsDataActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.leaseinspection.CreateLeaseInspectionActivity;
import com.fendevel.smartcity311.fieldapp.leaseinspection.ViewLeaseDraftInspections;
import com.fendevel.smartcity311.fieldapp.leaseinspection.ViewLeaseReportsActivity;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class LeaseInspectionMenuActivity extends RoboActivity {

	@InjectView(R.id.tfCreateLeaseReports)
	private TypefaceTextView tfCreateLeaseReports;
	@InjectView(R.id.tfMyFieldReports)
	private TypefaceTextView tfMyFieldReports;
	@InjectView(R.id.tfMyFieldReportsDraft)
	private TypefaceTextView tfMyFieldReportsDraft;
	@InjectView(R.id.tfMyBookmark)
	private TypefaceTextView tfMyBookmark;
	@InjectView(R.id.tfMyComment)
	private TypefaceTextView tfMyComment;
	@InjectView(R.id.tfStaffFieldReports)
	private TypefaceTextView tfStaffFieldReports;
	@InjectView(R.id.tfStaffOveriew)
	private TypefaceTextView tfStaffOveriew;
	@InjectView(R.id.tfStaffReports)
	private TypefaceTextView tfStaffReports;
	@InjectView(R.id.tfMIS)
	private TypefaceTextView tfMIS;
	@InjectView(R.id.tfMyStuff)
	private TypefaceTextView tfMyStuff;
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.llCreateLeaseReports)
	private LinearLayout llCreateLeaseReports;
	@InjectView(R.id.llMyFieldReports)
	private LinearLayout llMyFieldReports;
	@InjectView(R.id.llMyFieldReportsDraft)
	private LinearLayout llMyFieldReportsDraft;
	@InjectView(R.id.llMyBookmark)
	private LinearLayout llMyBookmark;
	@InjectView(R.id.llStaffFieldReports)
	private LinearLayout llStaffFieldReports;
	@InjectView(R.id.llStaffOveriew)
	private LinearLayout llStaffOveriew;

	@InjectView(R.id.llMyComment)
	private LinearLayout llMyComment;
	@InjectView(R.id.llStaffReports)
	private LinearLayout llStaffReports;
	@InjectView(R.id.llMIS)
	private LinearLayout llMIS;

	@InjectView(R.id.llMyStuff)
	private LinearLayout llMyStuff;
	/**
	 * onStaffFieldReportsClick sends this key as the boolean true to ViewLeaseReportsActivity.
	 */
	private String EXTRA_IS_REPORT = "extra.is.report";
	/**
	 * Key used both for the location in the launching intent and for the location in
	 * AcquiringGPSLocationActivity's result.
	 */
	public final String EXTRA_LOCATION = "extra.location";
	/**
	 * The string value of this field is sent as the "type" extra to CreateLeaseInspectionActivity;
	 * it is not used as a key.
	 */
	private String EXTRA_IS_CREATE_LEASE = "extra.is.for.create.lease";
	/**
	 * Set from the launching intent when it carries EXTRA_LOCATION, otherwise stays null.
	 */
	private Location location = null;
	private YesNoDialog noLocationDlg;
	private boolean isReport = true;
	public int RC_GPS = 40;
	private boolean isVideoCaptureClicked = false;
	/**
	 * Request code for AcquiringGPSLocationActivity; onActivityResult uses it to open
	 * CreateLeaseInspectionActivity.
	 */
	private final int RC_GET_LOCATION = 91;
	/**
	 * Stays empty unless the intent supplies "title", which lets initControls fall back to the
	 * menu's navigation name.
	 */
	String title = "";
	/**
	 * Request code for LocationDialog. On RESULT_OK, onActivityResult resumes CreateNewReport; on
	 * RESULT_CANCELED it drops the request.
	 */
	private int CREATEAPPLICATIONREPORT = 90;
	private static final String FLAG_DRAFT = "1";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_lease_inspection_menu);
		// With no extras at all, location stays null and title stays empty.
		Bundle aBundle = getIntent().getExtras();
		if (aBundle != null) {
			if (aBundle.containsKey(EXTRA_LOCATION)) {
				location = aBundle.getParcelable(EXTRA_LOCATION);
			}
			if (aBundle.containsKey("title")) {
				title = aBundle.getString("title");

			}
		}
		initControls();
	}

	/**
	 * setMenuList runs before the blank-title check, but neither step depends on the other.
	 */
	void initControls() {
		tfTitle.setText(title);
		setMenuList();

		// A title made only of spaces also counts as empty, so the header from the stored menu
		// replaces it.
		if (title.toString().trim().equalsIgnoreCase("")) {
			tfTitle.setText(getHeader());
		}

	}

	/*
	 * Returns the navigation name of the lease inspections menu, or an empty
	 * string if it is not in the stored menu list
	 */
	private String getHeader() {

		// Matches "lease_inspections" ignoring case, while setMenuList matches that name exactly.
		// A stored "Lease_Inspections" would therefore give a header but show no rows.
		List<InnerMenu> aInnerMenus = UMApp.getApp().getPrefs().getMenuList();
		if (aInnerMenus != null) {
			for (InnerMenu aInnerMenu : aInnerMenus) {
				if (aInnerMenu.getName().equalsIgnoreCase("lease_inspections")) {
					return aInnerMenu.getNavName();
				}
			}
		}
		return "";
	}

	/**
	 * Only rows whose entries are found here change their visibility; any other row keeps the
	 * visibility set in the layout. Sub-entries (third level) are checked only when their parent's
	 * isVisible() is 1. For example, a hidden "staff_reports" leaves llStaffFieldReports
	 * unchanged. First- and second-level names are compared exactly, third-level names ignoring
	 * case.
	 */
	void setMenuList() {
		List<InnerMenu> aInnerMenus = UMApp.getApp().getPrefs().getMenuList();
		if (aInnerMenus != null) {
			for (InnerMenu aInnerMenu : aInnerMenus) {
				if (aInnerMenu.getName().equals("lease_inspections")) {
					for (InnerMenu bInnerMenu : aInnerMenu.getChildMenu()) {
						if (bInnerMenu.getName().equals("staff_reports")) {
							setVisibilityOfLayout(llStaffReports,
									tfStaffReports, bInnerMenu);

							if (bInnerMenu.isVisible() == 1) {
								for (InnerMenu cInnerMenu : bInnerMenu
										.getSubChildMenu()) {
									if (cInnerMenu.getName().equalsIgnoreCase(
											"lease_inspections")) {
										setVisibilityOfLayout(
												llStaffFieldReports,
												tfStaffFieldReports,
												cInnerMenu);
									}
								}
							}

						}

						else if (bInnerMenu.getName().equals("my_stuff")) {
							setVisibilityOfLayout(llMyStuff, tfMyStuff,
									bInnerMenu);
							if (bInnerMenu.isVisible() == 1) {
								for (InnerMenu cInnerMenu : bInnerMenu
										.getSubChildMenu()) {
									if (cInnerMenu.getName().equalsIgnoreCase(
											"my_inspection_report")) {
										setVisibilityOfLayout(
												llMyFieldReports,
												tfMyFieldReports, cInnerMenu);
									} else if (cInnerMenu.getName()
											.equalsIgnoreCase("my_bookmarks")) {
										setVisibilityOfLayout(llMyBookmark,
												tfMyBookmark, cInnerMenu);
									} else if (cInnerMenu.getName()
											.equalsIgnoreCase("my_comments")) {
										setVisibilityOfLayout(llMyComment,
												tfMyComment, cInnerMenu);
									}

									else if (cInnerMenu
											.getName()
											.equalsIgnoreCase(
													"create_new_inspection_report")) {
										setVisibilityOfLayout(llCreateLeaseReports,
												tfCreateLeaseReports, cInnerMenu);

									}

									else if (cInnerMenu.getName()
											.equalsIgnoreCase("my_draft")) {

										setVisibilityOfLayout(llMyFieldReportsDraft, tfMyFieldReportsDraft, cInnerMenu);
										// The offline-mode pref is written only when "my_stuff" is
										// visible and contains "my_draft". Otherwise the value
										// saved earlier stays in effect.
										SaveDraftReportPref(cInnerMenu.isVisible());


									}

								}
							}
						} else if (bInnerMenu.getName().equals("mis")) {
							setVisibilityOfLayout(llMIS, tfMIS, bInnerMenu);
							if (bInnerMenu.isVisible() == 1) {
								for (InnerMenu cInnerMenu : bInnerMenu
										.getSubChildMenu()) {
									if (cInnerMenu.getName().equalsIgnoreCase(
											"statistics")) {
										setVisibilityOfLayout(llStaffOveriew,
												tfStaffOveriew, cInnerMenu);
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
	 * Maps flag 1 to true and any other value, such as 0 or 2, to false.
	 */
	private void SaveDraftReportPref(int flag) {

		Prefs aPrefs = UMApp.getApp().getPrefs();

		if (flag == 1) {

			aPrefs.setLeaseReportOfflineMode(true);

		} else {
			aPrefs.setLeaseReportOfflineMode(false);
		}

	}

	/**
	 * Only isVisible() == 1 shows the row. Any other value hides it with GONE, so it takes no
	 * space. The label is replaced only when the row is shown.
	 */
	private void setVisibilityOfLayout(LinearLayout layout,
			TypefaceTextView textView, InnerMenu menu) {
		if (menu.isVisible() == 1) {
			layout.setVisibility(View.VISIBLE);
			textView.setText(menu.getNavName());
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	/*
	 * This method will call when lease inspection application report click
	 */
	public void onStaffFieldReportsClick(View v) {
		FlurryAgent.logEvent("Lease Inspection - View Lease Inspection  clicked");
		UMApp.getApp().getPrefs();
		// The search filter's request and sub-request lists are loaded before the report list
		// opens.
		UMApp.getApp().getSearchFilter().loadRequests(this, true);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, true);
		Intent aIntent = new Intent(this, ViewLeaseReportsActivity.class);
		// Sends the row's label, trimmed, as the screen title.
		aIntent.putExtra("title", tfStaffFieldReports.getText().toString()
				.trim());
		aIntent.putExtra(EXTRA_IS_REPORT, true);
		startActivity(aIntent);

	}

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * A true result stops CreateNewReport before any screen is started.
	 */
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/*
	 * This method will call when new lease inspection report button click
	 */
	public void onClickNewReport(View v) {
		// If GPS is unavailable, or the mock location setting is present and anything other than "0",
		// LocationDialog is shown first. Its result returns under CREATEAPPLICATIONREPORT.
		String aMockLocation = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION);
		if (!LocationMgr.getInstance().isGpsServicesAvailable()
				|| (aMockLocation != null && !aMockLocation.equals("0"))) {

			Intent aIntent = new Intent(this,
					LocationDialog.class);
			startActivityForResult(aIntent, CREATEAPPLICATIONREPORT);

		} else {
			CreateNewReport();
		}
	}

	/**
	 * Both branches start AcquiringGPSLocationActivity under RC_GET_LOCATION with the create row's
	 * label as "title" and "getLocation" as "type". They differ only in how they gate that start.
	 * If there is no network and offline mode is on, an alert must be acknowledged first.
	 * Otherwise noInternet() is checked and can abort.
	 */
	private void CreateNewReport() {

		boolean isNetworkOn = EnvironmentUtils.isNetworkConnected();
		Prefs aPrefs = UMApp.getApp().getPrefs();

		// Example: network off and offline pref true takes the alert path. Network off and pref
		// false falls to the else branch, where noInternet() decides.
		if (!isNetworkOn && aPrefs.isLeaseReportOfflineMode()) {

			final AlertDialog alert = new AlertDialog(this);

			alert.setTitle("No Internet or 3G Network");
			alert.setMessage(UMApp.getApp().getResources()
					.getString(com.fendevel.smartcity311.R.string.createinspection_message));
			alert.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the next screen starts, so it does not stay
					// over this activity.
					alert.dismiss();
					FlurryAgent
							.logEvent("Lease Inspection - Create Lease Inspection clicked");
					Intent aIntent = new Intent(
							LeaseInspectionMenuActivity.this,
							AcquiringGPSLocationActivity.class);
					Bundle aBundle = new Bundle();
					aBundle.putString("title", tfCreateLeaseReports.getText().toString());
					aBundle.putString("type", "getLocation");
					aIntent.putExtras(aBundle);

					startActivityForResult(aIntent, RC_GET_LOCATION);
				}
			});

			alert.show();

		} else {

			if (noInternet()) {
				return;
			}

			FlurryAgent
					.logEvent("Lease Inspection - Create Lease Inspection clicked");
			Intent aIntent = new Intent(LeaseInspectionMenuActivity.this,
					AcquiringGPSLocationActivity.class);
			Bundle aBundle = new Bundle();
			aBundle.putString("title", tfCreateLeaseReports.getText().toString());
			aBundle.putString("type", "getLocation");
			aIntent.putExtras(aBundle);

			startActivityForResult(aIntent, RC_GET_LOCATION);

		}
	}

	/*
	 * This method will call when my reports button click
	 */
	public void onMyReportsClick(View v) {
		FlurryAgent
				.logEvent("Lease Inspection - View My Inspection clicked");
		Intent aIntent = new Intent(this, ViewLeaseReportsActivity.class);
		// The "type" values "mine", "bookmarked" and "commented" select which list
		// ViewLeaseReportsActivity shows. Here the title goes as a CharSequence, not a trimmed
		// String.
		aIntent.putExtra("title", tfMyFieldReports.getText());
		aIntent.putExtra("type", "mine");
		startActivity(aIntent);
	}

	/*
	 * This method will call when my bookmark button click
	 */
	public void onMyBookmarkClick(View v) {
		FlurryAgent
				.logEvent("Lease Inspection - View My Bookmarks clicked");
		Intent aIntent = new Intent(this, ViewLeaseReportsActivity.class);
		aIntent.putExtra("title", tfMyBookmark.getText());
		aIntent.putExtra("type", "bookmarked");
		startActivity(aIntent);
	}

	/*
	 * This method will call when my comment button click
	 */
	public void onMyCommentsClick(View v) {
		FlurryAgent.logEvent("Lease Inspection - View My Comments clicked");
		Intent aIntent = new Intent(this, ViewLeaseReportsActivity.class);
		aIntent.putExtra("title", tfMyComment.getText());
		aIntent.putExtra("type", "commented");
		startActivity(aIntent);
	}

	public void onClickMyReportsDraft(View v) {
		FlurryAgent
				.logEvent("Lease Inspection - View My Draft clicked");
		// The drafts screen gets only a title, with no type extra.
		Intent aIntent = new Intent(this, ViewLeaseDraftInspections.class);
		aIntent.putExtra("title", tfMyFieldReportsDraft.getText());
		startActivity(aIntent);
	}

	/*
	 * This method will call when staff overview button click
	 */
	public void onStaffOverViewClick(View v) {
		FlurryAgent.logEvent("Lease Inspection - statics clicked");
		Intent aIntent = new Intent(this, StaticsDataActivity.class);
		// StaticsDataActivity reads its own keys, "extra_title" and "extra_type", not "title" and
		// "type".
		aIntent.putExtra("extra_title", tfStaffOveriew.getText());
		aIntent.putExtra("extra_type", "LeaseInspection");
		startActivity(aIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult");
		if (requestCode == CREATEAPPLICATIONREPORT
				&& resultCode == Activity.RESULT_OK) {
			CreateNewReport();
			return;

		} else if (requestCode == CREATEAPPLICATIONREPORT
				&& resultCode == Activity.RESULT_CANCELED) {

			return;

		}

		else if (data == null) {
			return;
		}

		else if (requestCode == RC_GET_LOCATION) {
			if (data == null) {
				return;
			}
			Bundle aBundle = data.getExtras();
			// For RC_GET_LOCATION, the result code is not checked: any non-null data proceeds.
			// When no location is returned, the "location" extra is simply left out.
			Location aLocation = aBundle.getParcelable(EXTRA_LOCATION);
			Intent aIntent = new Intent(this,
					CreateLeaseInspectionActivity.class);
			// The new inspection screen always gets this fixed title, not the row's label.
			aIntent.putExtra("title", "New Lease Inspection");

			aIntent.putExtra("type", EXTRA_IS_CREATE_LEASE);
			if (aLocation != null) {
				aIntent.putExtra("location", aLocation);
			}

			startActivity(aIntent);

		}
	}

}
