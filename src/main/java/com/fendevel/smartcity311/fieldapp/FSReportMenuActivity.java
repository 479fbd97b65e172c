/*
 * Builds the flying-squad report menu screen and routes its taps to the list, order, statistics
 * and report-creation screens. onCreate reads an optional location and title from the launching
 * intent. initControls then shows or hides each menu row from the server-supplied menu tree kept
 * in preferences, and falls back to that tree for the header when no title was passed. Creating a
 * report is a chain: onClickNewReport may detour through LocationDialog, CreateNewReport starts
 * AcquiringGPSLocationActivity, and onActivityResult hands the acquired location to
 * CreateFSReportActivity. Setting the my_draft row also stores the offline-draft flag that
 * CreateNewReport later reads.
 */
package com.fendevel.smartcity311.fieldapp;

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
import com.fendevel.smartcity311.fieldapp.flyingsquad.CreateFSOrderActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.CreateFSReportActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.ViewFSOrderActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.ViewFSReportActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.ViewFSReportDraftInspections;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class FSReportMenuActivity extends RoboActivity {

	/**
	 * Views below are injected by RoboGuice once setContentView runs in onCreate, so they cannot
	 * be used before that call.
	 */
	@InjectView(R.id.llStaffReports)
	private LinearLayout llStaffReports;

	@InjectView(R.id.tfStaffReports)
	private TypefaceTextView tfStaffReports;

	@InjectView(R.id.llFSReport)
	private LinearLayout llFSReport;
	
	@InjectView(R.id.tvFSReport)
	private TypefaceTextView tvFSReport;

	@InjectView(R.id.llCreateFSReports)
	private LinearLayout llCreateFSReports;

	@InjectView(R.id.tfCreateFSReports)
	private TypefaceTextView tfCreateFSReports;

	@InjectView(R.id.llMyStuff)
	private LinearLayout llMyStuff;

	@InjectView(R.id.tfMyStuff)
	private TypefaceTextView tfMyStuff;

	@InjectView(R.id.llMIS)
	private LinearLayout llMIS;

	@InjectView(R.id.tfMIS)
	private TypefaceTextView tfMIS;

	@InjectView(R.id.llMyFSReports)
	private LinearLayout llMyFSReports;

	@InjectView(R.id.tfMyFSReports)
	private TypefaceTextView tfMyFSReports;
	
	@InjectView(R.id.tfMyFieldReportsDraft)
	private TypefaceTextView tfMyFieldReportsDraft;

	@InjectView(R.id.llMyBookmark)
	private LinearLayout llMyBookmark;

	@InjectView(R.id.tfMyBookmark)
	private TypefaceTextView tfMyBookmark;

	@InjectView(R.id.llMyComment)
	private LinearLayout llMyComment;

	@InjectView(R.id.tfMyComment)
	private TypefaceTextView tfMyComment;

	@InjectView(R.id.llFSOrderForMe)
	private LinearLayout llFSOrderForMe;
	
	@InjectView(R.id.llStaffOveriew)
	private LinearLayout llStaffOveriew;
	
	@InjectView(R.id.tfStaffOveriew)
	private TypefaceTextView tfStaffOveriew;
	
	@InjectView(R.id.tvFSOrderForMe)
	private TypefaceTextView tvFSOrderForMe;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	private YesNoDialog noLocationDlg;

	private String EXTRA_IS_REPORT = "extra.is.report";
	/**
	 * Key for a Location parcelable. It is read from the launching intent in onCreate and from the
	 * result of AcquiringGPSLocationActivity in onActivityResult.
	 */
	public final String EXTRA_LOCATION = "extra.location";
	private String EXTRA_IS_CREATE_LEASE = "extra.is.for.create.lease";
	private Location location = null;
	public int RC_GPS = 40;
	private boolean isReport = true;
	private boolean isVideoCaptureClicked = false;

	/**
	 * Request code for the location-acquiring screen; onActivityResult matches it to continue on
	 * to CreateFSReportActivity.
	 */
	private final int RC_GET_LOCATION = 91;

	/**
	 * Request code for LocationDialog; a RESULT_OK reply under it runs CreateNewReport again.
	 */
	private int CREATEREPORT = 90;

	private static final String FLAG_DRAFT = "1";

	/**
	 * Header text from the launching intent's "title" extra. It stays empty when that extra is
	 * absent, which makes initControls use the menu tree's fs_report name instead.
	 */
	String title = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fs_report_menu);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(EXTRA_LOCATION))
				location = extras.getParcelable(EXTRA_LOCATION);

			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}
		}
		initControls();
	}

	void initControls() {

		tfTitle.setText(title);
		setMenuList();
		// The intent title is only replaced when blank after trimming; for example, a title of "
		// " falls back to getHeader().
		if (title.toString().trim().equalsIgnoreCase("")) {
			tfTitle.setText(getHeader());
		}
	}

	/**
	 * Finds the fs_report entry in the stored menu list, matching the name case-insensitively, and
	 * returns its display name. Returns an empty string when the list is null or has no such
	 * entry.
	 */
	private String getHeader() {

		List<InnerMenu> listMenu = UMApp.getApp().getPrefs().getMenuList();
		if (listMenu != null) {
			for (InnerMenu menu : listMenu) {
				if (menu.getName().equalsIgnoreCase("fs_report")) {
					return menu.getNavName();
				}
			}
		}
		return "";
	}

	/**
	 * Walks the stored menu tree under fs_report. Each known child (staff_fs_report, my_stuff,
	 * mis) toggles its own row, and a child's sub-entries are examined only when that child is
	 * visible, so the sub-rows of a hidden section keep the visibility set in the layout. Unknown
	 * names are ignored. Names are matched exactly at the top two levels and case-insensitively at
	 * the third.
	 */
	void setMenuList() {
		List<InnerMenu> listMenu = UMApp.getApp().getPrefs().getMenuList();

		if (listMenu != null) {

			for (InnerMenu menu : listMenu) {
				if (menu.getName().equals("fs_report")) {
					for (InnerMenu innerMenu : menu.getChildMenu()) {
						if (innerMenu.getName().equals("staff_fs_report")) {
							setVisibilityOfLayout(llStaffReports,
									tfStaffReports, innerMenu);

							if (innerMenu.isVisible() == 1) {
								for (InnerMenu subInnerMenu : innerMenu
										.getSubChildMenu()) {
									
									if(subInnerMenu.getName().equalsIgnoreCase("fs_reports")){
										setVisibilityOfLayout(llFSReport, tvFSReport, subInnerMenu);
									}
								}
							}
						} else if (innerMenu.getName().equals("my_stuff")) {
							setVisibilityOfLayout(llMyStuff, tfMyStuff,
									innerMenu);

							if (innerMenu.isVisible() == 1) {
								for (InnerMenu subInnerMenu : innerMenu
										.getSubChildMenu()) {
									if (subInnerMenu.getName().equalsIgnoreCase(
											"create_new_fs_report")) {
										setVisibilityOfLayout(llCreateFSReports,
												tfCreateFSReports, subInnerMenu);
									} else if (subInnerMenu.getName()
											.equalsIgnoreCase("my_fs_report")) {
										setVisibilityOfLayout(llMyFSReports,
												tfMyFSReports, subInnerMenu);
									} else if (subInnerMenu.getName()
											.equalsIgnoreCase("my_bookmarks")) {
										setVisibilityOfLayout(llMyBookmark,
												tfMyBookmark, subInnerMenu);
									} else if (subInnerMenu.getName()
											.equalsIgnoreCase("my_comments")) {
										setVisibilityOfLayout(llMyComment,
												tfMyComment, subInnerMenu);
									} else if (subInnerMenu.getName().equalsIgnoreCase("my_draft")) {
									
										// The draft entry toggles the same llMyFSReports row as
										// my_fs_report, so whichever of the two comes later in the
										// list decides that row's visibility. For example,
										// my_fs_report visible followed by my_draft hidden leaves
										// the row gone.
										setVisibilityOfLayout(llMyFSReports, tfMyFieldReportsDraft, subInnerMenu);
										// The flag is persisted here because CreateNewReport reads
										// it later to decide whether to offer the offline path.
										SaveDraftReportPref(subInnerMenu.isVisible());
									}else if (subInnerMenu.getName().equalsIgnoreCase("fs_order_for_me")) {
										
										setVisibilityOfLayout(llFSOrderForMe, tvFSOrderForMe, subInnerMenu);
									}
								}
							}
						} else if (innerMenu.getName().equals("mis")) {
							setVisibilityOfLayout(llMIS,
									tfMIS, innerMenu);

							if (innerMenu.isVisible() == 1) {
								for (InnerMenu subInnerMenu : innerMenu
										.getSubChildMenu()) {
									
									if(subInnerMenu.getName().equalsIgnoreCase("statistics")){
										
										setVisibilityOfLayout(llStaffOveriew, tfStaffOveriew, subInnerMenu);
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
	 * Stores whether offline drafts are enabled for FS reports
	 */
	private void SaveDraftReportPref(int visibility) {
		
		Prefs prefs = UMApp.getApp().getPrefs();
		// Only a value of exactly 1 enables offline mode; 0 or any other value disables it.
		if(visibility==1){
			prefs.setFSReportOfflineMode(true);
			}
			else {
				prefs.setFSReportOfflineMode(false);
		}
	}

	/**
	 * Here we set visibility of side menu
	 */
	private void setVisibilityOfLayout(LinearLayout linearLayout,
			TypefaceTextView textView, InnerMenu innerMenu) {

		// A visible entry also replaces the row's label with the server's nav name. A hidden row
		// keeps its old text and is removed from the layout with GONE.
		if (innerMenu.isVisible() == 1) {
			linearLayout.setVisibility(View.VISIBLE);
			textView.setText(innerMenu.getNavName());
		} else {
			linearLayout.setVisibility(View.GONE);
		}

	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Delegates to CheckupUtils; a true result stops the online branch of CreateNewReport before
	 * any screen is started.
	 */
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	public void onCreateFSOrder(View view) {

		startActivity(new Intent(this, CreateFSOrderActivity.class));
	}
	
	public void onClickNewReport(View view) {

		int locationMode = CheckupUtils.getLocationMode(this);
		// Goes through LocationDialog when the mock-location setting is not "0", GPS is
		// unavailable, or getLocationMode returns anything but 3. A RESULT_OK from that dialog
		// re-enters CreateNewReport through onActivityResult.
		if (!"0".equals(Settings
				.Secure
				.getString(getContentResolver(),
						Settings.Secure.ALLOW_MOCK_LOCATION))
				|| !LocationMgr.getInstance().isGpsServicesAvailable()
				|| locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {

			// The dialog's reply arrives in onActivityResult under CREATEREPORT, and a cancel ends
			// the flow there without creating a report.
			Intent intent = new Intent(this, LocationDialog.class);
			startActivityForResult(intent, CREATEREPORT);
		} else {
			CreateNewReport();
		}
	}
	
	/**
	 * Starts AcquiringGPSLocationActivity with the create row's label as title and type
	 * "getLocation", and asks for a result under RC_GET_LOCATION. When there is no network and
	 * draft mode is on, an alert explains this first, and the screen opens only after OK is
	 * tapped. In every other case the online branch runs, and it returns early when noInternet
	 * reports no connection.
	 */
	private void CreateNewReport() {

		if (!EnvironmentUtils.isNetworkConnected()
				&& UMApp.getApp().getPrefs().isFSReportOfflineMode()) {
			final AlertDialog alert = new AlertDialog(this);
			alert.setTitle("No Internet or 3G Network");
			alert.setMessage(UMApp.getApp()
					.getResources()
					.getString(R.string.createinspection_message));
			alert.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					FlurryAgent.logEvent("FS Report - Create FS Report clicked");
					Intent intent = new Intent(
							FSReportMenuActivity.this,
							AcquiringGPSLocationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", tfCreateFSReports.getText()
							.toString());
					bundle.putString("type", "getLocation");
					intent.putExtras(bundle);
					startActivityForResult(intent, RC_GET_LOCATION);
				}
			});
			alert.show();
		} else {
			
			if (noInternet())
				return;

			FlurryAgent.logEvent("FS Report - Create FS Report clicked");

			Intent intent = new Intent(this, AcquiringGPSLocationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", tfCreateFSReports.getText().toString());
			bundle.putString("type", "getLocation");
			intent.putExtras(bundle);
			startActivityForResult(intent, RC_GET_LOCATION);
		}

	}

	/**
	 * The staff, mine, bookmarked and commented lists all open ViewFSReportActivity. The staff
	 * list sends no "type" extra, while the others choose their filter through it.
	 */
	public void onStaffFieldReportsClick(View view) {
		FlurryAgent.logEvent("FS Report - Staff Report clicked");
		Intent intent = new Intent(this, ViewFSReportActivity.class);
		intent.putExtra("title", tfStaffReports.getText());
		startActivity(intent);
	}

	public void onMyReportsClick(View view) {
		FlurryAgent.logEvent("FS Report - View My Inspection clicked");
		Intent intent = new Intent(this, ViewFSReportActivity.class);
		intent.putExtra("title", tfMyFSReports.getText());
		intent.putExtra("type", "mine");
		startActivity(intent);
	}

	public void onMyBookmarkClick(View view) {
		FlurryAgent.logEvent("FS Report - View My Bookmarks clicked");
		Intent intent = new Intent(this, ViewFSReportActivity.class);
		intent.putExtra("title", tfMyBookmark.getText());
		intent.putExtra("type", "bookmarked");
		startActivity(intent);

	}

	public void onMyCommentsClick(View view) {
		FlurryAgent.logEvent("FS Report - View My Comments clicked");
		Intent intent = new Intent(this, ViewFSReportActivity.class);
		intent.putExtra("title", tfMyComment.getText());
		intent.putExtra("type", "commented");
		startActivity(intent);
	}
	
	public void onClickMyReportsDraft(View view) {

		FlurryAgent.logEvent("FS Report - View My Draft clicked");
		Intent intent = new Intent(FSReportMenuActivity.this, ViewFSReportDraftInspections.class);
		intent.putExtra("title", tfMyFieldReportsDraft.getText());
		startActivity(intent);
	}
	
	
	/**
	 * Opens the order list with assign_to_me set, with no analytics event and no title extra.
	 */
	public void onMyFSOrdersClick(View view) {

		Intent intent = new Intent(FSReportMenuActivity.this, ViewFSOrderActivity.class);
		intent.putExtra("assign_to_me", true);
		startActivity(intent);
	}
	
	
	/**
	 * Statistics take different extra keys (extra_title, extra_type) from the report lists.
	 */
	public void onStaffOverViewClick(View view) {
		FlurryAgent.logEvent("FS Report - statics clicked");	
		Intent intent = new Intent(this, StaticsDataActivity.class);
		intent.putExtra("extra_title", tfStaffOveriew.getText());
		intent.putExtra("extra_type", "FsReport");
		startActivity(intent);
	}

	/**
	 * Routes results by request code. A CREATEREPORT OK repeats CreateNewReport, and a
	 * CREATEREPORT cancel is ignored. Any other result with no data is dropped. An RC_GET_LOCATION
	 * result opens CreateFSReportActivity with the create row's title.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.out.println("onActivityResult");
		if (requestCode == CREATEREPORT && resultCode == RESULT_OK) {
			CreateNewReport();

		} else if (requestCode == CREATEREPORT && resultCode == RESULT_CANCELED) {

		}

		else if (data == null)
			return;
		else if (requestCode == RC_GET_LOCATION) {
			if (data == null)
				return;
			else {
				Bundle extras = data.getExtras();
				Location mLocation = extras.getParcelable(EXTRA_LOCATION);

				Intent intent = new Intent(FSReportMenuActivity.this, CreateFSReportActivity.class);
				intent.putExtra("title", tfCreateFSReports.getText().toString());
				// The location is optional; without it CreateFSReportActivity receives only the
				// title.
				if (mLocation != null)
					intent.putExtra("location", mLocation);
				
				startActivity(intent);
			}

		} 
	}
}
