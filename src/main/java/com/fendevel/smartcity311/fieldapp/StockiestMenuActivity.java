/*
 * Activity that shows the stockiest inspection menu. Each entry is shown or hidden from the menu
 * tree stored in Prefs, and each click opens the matching list, draft, statistics or form screen,
 * passing the entry's displayed text as its "title". Creating a report or notice first checks the
 * device's location settings. If they fail, LocationDialog is started for a result, and
 * onActivityResult reruns the create step on RESULT_OK. setMenuList also stores the offline-mode
 * flag in Prefs, which the create steps later read to decide whether to show the no-network alert.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StaticsDataActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.stockiest.CreateNewStokiestInspection;
import com.fendevel.smartcity311.fieldapp.stockiest.ViewStockiestDraftInspections;
import com.fendevel.smartcity311.fieldapp.stockiest.ViewStockiestInspections;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class StockiestMenuActivity extends RoboActivity {
	@InjectView(R.id.llStaffReports)
	private LinearLayout llStaffReports;
	@InjectView(R.id.llMyStuff)
	private LinearLayout llMyStuff;
	@InjectView(R.id.llMIS)
	private LinearLayout llMIS;
	@InjectView(R.id.llStaffFieldReports)
	private LinearLayout llStaffFieldReports;
	@InjectView(R.id.llMyFieldReports)
	private LinearLayout llMyFieldReports;
	@InjectView(R.id.llCreateFieldReports)
	private LinearLayout llCreateFieldReports;
	@InjectView(R.id.llCreateFieldNoticeReports)
	private LinearLayout llCreateFieldNoticeReports;
	@InjectView(R.id.llMyFieldReportsDraft)
	private LinearLayout llMyFieldReportsDraft;
	@InjectView(R.id.llMyBookmark)
	private LinearLayout llMyBookmark;
	@InjectView(R.id.llMyComment)
	private LinearLayout llMyComment;
	@InjectView(R.id.llStaffOveriew)
	private LinearLayout llStaffOveriew;
	@InjectView(R.id.tfStaffReports)
	private TypefaceTextView tfStaffReports;
	@InjectView(R.id.tfMyStuff)
	private TypefaceTextView tfMyStuff;
	@InjectView(R.id.tfMIS)
	private TypefaceTextView tfMIS;
	@InjectView(R.id.tfStaffFieldReports)
	private TypefaceTextView tfStaffFieldReports;
	@InjectView(R.id.tfMyFieldReports)
	private TypefaceTextView tfMyFieldReports;
	@InjectView(R.id.tfCreateFieldReports)
	private TypefaceTextView tfCreateFieldReports;
	@InjectView(R.id.tfCreateFieldNoticeReports)
	private TypefaceTextView tfCreateFieldNoticeReports;
	@InjectView(R.id.tfMyFieldReportsDraft)
	private TypefaceTextView tfMyFieldReportsDraft;
	@InjectView(R.id.tfMyBookmark)
	private TypefaceTextView tfMyBookmark;
	@InjectView(R.id.tfMyComment)
	private TypefaceTextView tfMyComment;
	@InjectView(R.id.tfStaffOveriew)
	private TypefaceTextView tfStaffOveriew;
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	/**
	 * Starts as "" so that, when no "title" extra arrives, initControls falls back to the header
	 * from the menu list.
	 */
	private String title = "";

	private LocationRequest locationRequest;

	private YesNoDialog noLocationDlg;

	private LocationSettingsRequest mLocationSettingsRequest;
	private LocatioInterface locatioInterface;

	private int PRIORITY_HIGH_ACCURACY = 100;
	public static final int RC_GPS = 40;
	/**
	 * Request codes for LocationDialog; onActivityResult tells the notice path from the report
	 * path only by these, so the two must stay different.
	 */
	private int CREATENOTICEREPORT = 90;

	private int CREATEREPORT = 89;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stockiest_menu);

		Bundle bundle = getIntent().getExtras();
		// The key is checked first and getString is given a "" default, so title never becomes
		// null and the trim in initControls cannot throw.
		if (bundle != null && bundle.containsKey("title")) {
			title = bundle.getString("title", "");
		}

		initControls();
	}

	private void initControls() {
		tfTitle.setText(title);
		// Fall back to the menu's name when no title was passed in
		if (title.toString().trim().equalsIgnoreCase("")) {
			tfTitle.setText(getHeader());
		}

		setMenuList();
	}

	/**
	 * Walks the top-level entries and returns the nav name of the first one whose name matches
	 * "stockiest_inspection" ignoring case. Returns "" when the list is null or nothing matches,
	 * so the title stays blank.
	 */
	private String getHeader() {

		List<InnerMenu> list2 = UMApp.getApp().getPrefs().getMenuList();
		if (list2 != null) {

			for (InnerMenu menu : list2) {
				if (menu.getName().equalsIgnoreCase("stockiest_inspection")) {

					return menu.getNavName();

				}
			}

		}
		return "";
	}

	// Shows or hides each menu entry according to the stored menu configuration
	private void setMenuList() {
		List<InnerMenu> innerMenu = UMApp.getApp().getPrefs().getMenuList();
		if (innerMenu != null) {
			for (InnerMenu menu : innerMenu) {
				// Top-level and child names are compared case-sensitively, but sub-child names
				// ignore case. For example, "Stockiest_Inspection" would give getHeader its title,
				// yet every entry would be left as it is here. An entry whose name never appears
				// keeps the visibility and text it already had.
				if (menu.getName().equals("stockiest_inspection")) {
					List<InnerMenu> child = menu.getChildMenu();
					for (InnerMenu childMenu : child) {
						if (childMenu.getName().equals("staff_reports")) {
							setVisibilityOfLayout(llStaffReports, tfStaffReports, childMenu);
							// Sub-entries are applied only when their parent's flag is exactly 1;
							// under a hidden parent they are not touched.
							if (childMenu.isVisible() == 1) {
								List<InnerMenu> subChile = childMenu.getSubChildMenu();

								for (InnerMenu subMenu : subChile) {
									if (subMenu.getName().equalsIgnoreCase("stockiest_inspections")) {
										setVisibilityOfLayout(llStaffFieldReports, tfStaffFieldReports, subMenu);

									}
								}
							}

						} else if (childMenu.getName().equals("my_stuff")) {
							setVisibilityOfLayout(llMyStuff, tfMyStuff, childMenu);
							if (childMenu.isVisible() == 1) {
								List<InnerMenu> subChile = childMenu.getSubChildMenu();
								for (InnerMenu subMenu : subChile) {
									if (subMenu.getName().equalsIgnoreCase("my_inspection_reports")) {
										setVisibilityOfLayout(llMyFieldReports, tfMyFieldReports, subMenu);
									} else if (subMenu.getName().equalsIgnoreCase("create_new_inspection_report")) {
										setVisibilityOfLayout(llCreateFieldReports, tfCreateFieldReports, subMenu);
									} else if (subMenu.getName().equalsIgnoreCase("create_new_notice_report")) {
										setVisibilityOfLayout(llCreateFieldNoticeReports, tfCreateFieldNoticeReports, subMenu);
									} else if (subMenu.getName().equalsIgnoreCase("my_draft")) {
										setVisibilityOfLayout(llMyFieldReportsDraft, tfMyFieldReportsDraft, subMenu);
										// The draft entry's flag doubles as the offline-mode
										// setting. If "my_draft" is absent or its parent is
										// hidden, this call is skipped and Prefs keeps whatever
										// value was stored before.
										SaveDraftReportPref(subMenu.isVisible());
									} else if (subMenu.getName().equalsIgnoreCase("my_bookmarks")) {
										setVisibilityOfLayout(llMyBookmark, tfMyBookmark, subMenu);
									} else if (subMenu.getName().equalsIgnoreCase("my_comments")) {
										setVisibilityOfLayout(llMyComment, tfMyComment, subMenu);
									}

								}
							}
						} else if (childMenu.getName().equals("mis")) {
							setVisibilityOfLayout(llMIS, tfMIS, childMenu);
							if (childMenu.isVisible() == 1) {
								List<InnerMenu> subChile = childMenu.getSubChildMenu();
								for (InnerMenu subMenu : subChile) {
									if (subMenu.getName().equalsIgnoreCase("statistics")) {
										setVisibilityOfLayout(llStaffOveriew, tfStaffOveriew, subMenu);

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
	 * Maps the flag to a boolean: only 1 turns offline mode on, and any other value, such as 0 or
	 * 2, turns it off.
	 */
	private void SaveDraftReportPref(int isVisble) {
		Prefs prefs = UMApp.getApp().getPrefs();
		if (isVisble == 1) {
			prefs.setStockiestReportOfflineMode(true);

		} else {
			prefs.setStockiestReportOfflineMode(false);

		}

	}

	/**
	 * Only the value 1 counts as visible; any other value hides the layout with GONE, so it takes
	 * no space. The label is replaced only on the visible branch, and the click handlers later
	 * pass that label on as the next screen's title.
	 */
	private void setVisibilityOfLayout(LinearLayout layout, TypefaceTextView tf, InnerMenu subMenu) {
		if (subMenu.isVisible() == 1) {
			layout.setVisibility(View.VISIBLE);
			tf.setText(subMenu.getNavName());
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	public void btnBackClick(View view) {
		finish();
	}

	public void onClickNewReport(View view) {

		int locationMode = CheckupUtils.getLocationMode(this);
		// A report opens directly only when the mock location setting reads "0", GPS services are
		// available and CheckupUtils.getLocationMode returns 3. Any other case shows LocationDialog,
		// and onActivityResult retries on RESULT_OK.
		if ("0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION)) && LocationMgr.getInstance().isGpsServicesAvailable() && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			CreateNewReport();
		} else
			startActivityForResult(new Intent(this, LocationDialog.class), CREATEREPORT);

	}

	/**
	 * Runs the same three checks as onClickNewReport but uses CREATENOTICEREPORT, so an OK from
	 * LocationDialog resumes the notice path rather than the report path.
	 */
	public void onClickNewNoticeReport(View view) {

		int locationMode = CheckupUtils.getLocationMode(this);
		if ("0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION)) && LocationMgr.getInstance().isGpsServicesAvailable() && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			CreateNewNoticeReport();
		} else
			startActivityForResult(new Intent(this, LocationDialog.class), CREATENOTICEREPORT);

	}

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * With no network and offline mode on, an alert is shown, and its OK button dismisses it and
	 * then opens the form the same way as the direct path. With no network and offline mode off,
	 * the condition fails and the form opens at once; unlike CreateNewNoticeReport, there is no
	 * noInternet gate here.
	 */
	private void CreateNewReport() {
		if (!EnvironmentUtils.isNetworkConnected() && UMApp.getApp().getPrefs().isStockiestReportOfflineMode()) {
			final AlertDialog alert = new AlertDialog(StockiestMenuActivity.this);
			alert.setTitle("No Internet or 3G Network");
			alert.setMessage(UMApp.getApp().getResources().getString(R.string.createinspection_message));
			alert.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					alert.dismiss();
					FlurryAgent.logEvent("Stockiest Inspection - View New Inspection clicked");
					Intent intent = new Intent(StockiestMenuActivity.this, CreateNewStokiestInspection.class);
					// The title is read from the label when OK is tapped, so it is the nav name
					// that setVisibilityOfLayout set for "create_new_inspection_report".
					intent.putExtra("title", tfCreateFieldReports.getText().toString());
					startActivity(intent);
				}
			});

			alert.show();
			// Returning here keeps the form from opening twice: once now and again from the
			// alert's OK button.
			return;

		}
		FlurryAgent.logEvent("Stockiest Inspection - View New Inspection clicked");
		Intent intent = new Intent(this, CreateNewStokiestInspection.class);
		intent.putExtra("title", tfCreateFieldReports.getText().toString());
		startActivity(intent);
	}

	/**
	 * Follows the same path as CreateNewReport but adds "forNoticeForm" = true to the same form
	 * activity, so that screen can tell a notice from an inspection.
	 */
	private void CreateNewNoticeReport() {
		if (!EnvironmentUtils.isNetworkConnected() && UMApp.getApp().getPrefs().isStockiestReportOfflineMode()) {
			final AlertDialog alert = new AlertDialog(StockiestMenuActivity.this);
			alert.setTitle("No Internet or 3G Network");
			alert.setMessage(UMApp.getApp().getResources().getString(R.string.createinspection_message));
			alert.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					alert.dismiss();
					FlurryAgent.logEvent("Stockiest Inspection - View New Notice clicked");
					Intent intent = new Intent(StockiestMenuActivity.this, CreateNewStokiestInspection.class);
					intent.putExtra("title", tfCreateFieldNoticeReports.getText().toString());
					intent.putExtra("forNoticeForm", true);
					startActivity(intent);
				}
			});

			alert.show();
			return;

		}
		// Reached only when the offline alert was not shown: either the network is up, or offline
		// mode is off. In that second case, whether the form opens depends on this check.
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Stockiest Inspection - View New Notice clicked");
		Intent intent = new Intent(this, CreateNewStokiestInspection.class);
		intent.putExtra("title", tfCreateFieldNoticeReports.getText().toString());
		intent.putExtra("forNoticeForm", true);
		startActivity(intent);
	}

	/**
	 * Delegates to CheckupUtils; a true result makes each caller return without starting its
	 * screen.
	 */
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Opens the inspection list with no "type" extra. The "My" handlers below open the same
	 * activity with "mine", "bookmarked" or "commented", so that extra alone picks which list is
	 * shown.
	 */
	public void onStaffFieldReportsClick(View v) {
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Stockiest Inspection - View Stockiest Inspection clicked");
		Intent intent = new Intent(this, ViewStockiestInspections.class);
		intent.putExtra("title", tfStaffFieldReports.getText().toString());
		startActivity(intent);
	}

	public void onMyReportsClick(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Stockiest Inspection - View My Inspection clicked");
		Intent intent = new Intent(this, ViewStockiestInspections.class);
		intent.putExtra("title", tfMyFieldReports.getText().toString());
		intent.putExtra("type", "mine");
		startActivity(intent);
	}

	/**
	 * Skips the noInternet check that the other list handlers make, so drafts can be opened with
	 * no connection.
	 */
	public void onClickMyReportsDraft(View view) {
		FlurryAgent.logEvent("Stockiest Inspection - View My Draft clicked");
		Intent intent = new Intent(this, ViewStockiestDraftInspections.class);
		intent.putExtra("title", tfMyFieldReportsDraft.getText().toString());
		startActivity(intent);
	}

	public void onClickMyBookmarks(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Stockiest Inspection - View My Bookmarks clicked");
		Intent intent = new Intent(this, ViewStockiestInspections.class);
		intent.putExtra("title", tfMyBookmark.getText().toString());
		intent.putExtra("type", "bookmarked");
		startActivity(intent);
	}

	public void onMyCommentsClick(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Stockiest Inspection - View My Comments clicked");
		Intent intent = new Intent(this, ViewStockiestInspections.class);
		intent.putExtra("title", tfMyComment.getText().toString());
		intent.putExtra("type", "commented");
		startActivity(intent);
	}

	public void onStaffOverViewClick(View v) {
		FlurryAgent.logEvent("Stockiest Inspection - View Statistics clicked");
		// The title is passed as the label's CharSequence from getText, not as a String, and uses
		// the "extra_title"/"extra_type" keys rather than "title".
		startActivity(new Intent(this, StaticsDataActivity.class).putExtra("extra_title", tfStaffOveriew.getText()).putExtra("extra_type", "StockiestInspection"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK, this calls the create step directly and does not repeat the mock-location,
		// GPS and location-mode checks from the click handlers. Any other result code, or any
		// other request code, does nothing.
		if (requestCode == CREATENOTICEREPORT && resultCode == RESULT_OK)
			CreateNewNoticeReport();
		else if (requestCode == CREATEREPORT && resultCode == RESULT_OK)
			CreateNewReport();

	}

}
