/*
 * Activity that shows a road-checking menu and opens the list, draft, statistics and new-report
 * screens from it. Which entries appear, and their labels, come from a menu tree stored in
 * preferences. onCreate reads an optional title extra, then initControls sets the header and walks
 * the "mine_road_checking" node, showing or hiding each row. The visibility of the "my_draft"
 * entry is also saved as the offline-mode preference, which CreateNewReport reads later. Creating
 * a report may first go through LocationDialog, and onActivityResult resumes creation when that
 * dialog returns RESULT_OK.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.app.Activity;
import android.content.Intent;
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
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.Iterator;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RoadCheckinMenu extends RoboActivity {
	@InjectView(R.id.llStaffReports)
	private LinearLayout llStaffReports;
	@InjectView(R.id.llMyStuff)
	private LinearLayout llMyStuff;
	@InjectView(R.id.llStaffFieldReports)
	private LinearLayout llStaffFieldReports;
	@InjectView(R.id.llMyFieldReports)
	private LinearLayout llMyFieldReports;
	@InjectView(R.id.llCreateFieldReports)
	private LinearLayout llCreateFieldReports;
	@InjectView(R.id.llMyFieldReportsDraft)
	private LinearLayout llMyFieldReportsDraft;
	@InjectView(R.id.llMyBookmark)
	private LinearLayout llMyBookmark;
	@InjectView(R.id.llMyComment)
	private LinearLayout llMyComment;
	@InjectView(R.id.llMIS)
	private LinearLayout llMIS;
	@InjectView(R.id.llStaffOveriew)
	private LinearLayout llStaffOveriew;
	@InjectView(R.id.tfStaffReports)
	private TypefaceTextView tfStaffReports;
	@InjectView(R.id.tfMyStuff)
	private TypefaceTextView tfMyStuff;
	@InjectView(R.id.tfStaffFieldReports)
	private TypefaceTextView tfStaffFieldReports;
	@InjectView(R.id.tfMyFieldReports)
	private TypefaceTextView tfMyFieldReports;
	@InjectView(R.id.tfMyFieldReportsDraft)
	private TypefaceTextView tfMyFieldReportsDraft;
	@InjectView(R.id.tfCreateFieldReports)
	private TypefaceTextView tfCreateFieldReports;
	@InjectView(R.id.tfMyBookmark)
	private TypefaceTextView tfMyBookmark;
	@InjectView(R.id.tfMyComment)
	private TypefaceTextView tfMyComment;
	@InjectView(R.id.tfMIS)
	private TypefaceTextView tfMIS;
	@InjectView(R.id.tfStaffOveriew)
	private TypefaceTextView tfStaffOveriew;
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	private YesNoDialog noLocationDlg;
	private String title = "";
	public static final int RC_GPS = 0x28; // 40
	/**
	 * Request code for LocationDialog launches; onActivityResult matches it to decide whether to
	 * continue creating a report.
	 */
	private int CREATEREPORT = 89;
	private int CREATEATTENDENCEREPORT = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_checkin_menu);

		// Extras may be missing or lack "title"; title then stays "" and initControls falls back
		// to the menu's navigation name.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("title")) {
			title = bundle.getString("title");
		}
		initControls();

	}

	private void initControls() {
		tfTitle.setText(title);
		// A blank or whitespace-only title is replaced by the header from the stored menu, so the
		// screen always shows some heading when that menu has a match.
		if (title.toString().trim().equalsIgnoreCase("")) {
			tfTitle.setText(getHeader());
		}
		setMenuList();
	}

	/**
	 * Returns the nav name of the first top-level entry named "mine_road_checking", ignoring case.
	 * Returns "" when no menu is stored or nothing matches, which leaves the title view empty.
	 */
	private String getHeader() {
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null) {
			Iterator<InnerMenu> mainIt = menuList.iterator();
			while (mainIt.hasNext()) {
				InnerMenu menu = mainIt.next();
				if (menu.getName().equalsIgnoreCase("mine_road_checking"))
					return menu.getNavName();
			}
		}
		return "";
	}

	/**
	 * Walks three levels of the stored menu: the "mine_road_checking" node, its child sections,
	 * and each section's sub-children. Each match toggles its row through setVisibilityOfLayout.
	 * Children are read only when their parent section is visible; under a hidden parent, the
	 * child rows keep whatever visibility the layout file gives them. The loops never break early,
	 * so a repeated name is applied again and the last occurrence wins.
	 */
	private void setMenuList() {
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null) {
			Iterator<InnerMenu> mainIt = menuList.iterator();
			while (mainIt.hasNext()) {
				InnerMenu menu = mainIt.next();
				// Unlike getHeader, this top-level match is case-sensitive.
				if (menu.getName().equals("mine_road_checking")) {
					List<InnerMenu> childMenu = menu.getChildMenu();
					Iterator<InnerMenu> iterator = childMenu.iterator();
					while (iterator.hasNext()) {
						InnerMenu inner = iterator.next();
						if (inner.getName().equals("staff_reports")) {
							setVisibilityOfLayout(llStaffReports, tfStaffReports, inner);
							if (inner.isVisible() == 1) {
								List<InnerMenu> submenu = inner.getSubChildMenu();
								Iterator<InnerMenu> iterator2 = submenu.iterator();
								while (iterator2.hasNext()) {
									InnerMenu innerChild = iterator2.next();
									if (innerChild.getName().equalsIgnoreCase("road_checking_forms")) {
										setVisibilityOfLayout(llStaffFieldReports, tfStaffFieldReports, innerChild);
									}
								}
							}
						} else if (inner.getName().equals("my_stuff")) {
							setVisibilityOfLayout(llMyStuff, tfMyStuff, inner);
							if (inner.isVisible() == 1) {
								List<InnerMenu> submenu = inner.getSubChildMenu();
								Iterator<InnerMenu> iterator2 = submenu.iterator();
								while (iterator2.hasNext()) {
									InnerMenu innerChild = iterator2.next();
									if (innerChild.getName().equalsIgnoreCase("my_road_checking_forms")) {
										setVisibilityOfLayout(llMyFieldReports, tfMyFieldReports, innerChild);
									} else if (innerChild.getName()
											.equalsIgnoreCase("create_new_road_checking_form")) {
										setVisibilityOfLayout(llCreateFieldReports, tfCreateFieldReports, innerChild);
									}  else if (innerChild.getName().equalsIgnoreCase("my_draft")) {
										setVisibilityOfLayout(llMyFieldReportsDraft, tfMyFieldReportsDraft,
												innerChild);
										// The offline preference is written only when "my_stuff"
										// is visible and contains "my_draft". Otherwise the value
										// saved by an earlier run stays in effect.
										SaveDraftReportPref(innerChild.isVisible());
									} else if (innerChild.getName().equalsIgnoreCase("my_bookmarks")) {
										setVisibilityOfLayout(llMyBookmark, tfMyBookmark, innerChild);
									} else if (innerChild.getName().equalsIgnoreCase("my_comments")) {
										setVisibilityOfLayout(llMyComment, tfMyComment, innerChild);
									}

								}
							}
						} else if (inner.getName().equals("mis")) {
							setVisibilityOfLayout(llMIS, tfMIS, inner);
							if (inner.isVisible() == 1) {
								List<InnerMenu> submenu = inner.getSubChildMenu();
								Iterator<InnerMenu> iterator2 = submenu.iterator();
								while (iterator2.hasNext()) {
									InnerMenu innerChild = iterator2.next();
									if (innerChild.getName().equalsIgnoreCase("statistics")) {
										setVisibilityOfLayout(llStaffOveriew, tfStaffOveriew, innerChild);

									}

								}
							}
						}
					}

				}
			}
		}
	}

	// Offline road inspection mode follows the visibility of the draft menu entry
	private void SaveDraftReportPref(int isVisible) {
		Prefs pref = UMApp.getApp().getPrefs();
		if(isVisible == 1){
			pref.setRoadInspectionOfflineMode(true);
		}else{
			pref.setRoadInspectionOfflineMode(false);
		}
	}

	/**
	 * Shows the row and sets its label only when isVisible() is exactly 1. Otherwise the row is
	 * set to GONE, so it takes no space, and its text is left unchanged.
	 */
	private void setVisibilityOfLayout(LinearLayout layout, TypefaceTextView textView, InnerMenu menuItem) {
		if (menuItem.isVisible() == 1) {
			layout.setVisibility(LinearLayout.VISIBLE);
			textView.setText(menuItem.getNavName());
		} else {
			layout.setVisibility(LinearLayout.GONE);
		}

	}

	public void btnBackClick(View view) {
		finish();
	}

	public void onClickNewReport(View view) {

		// Computed before the mock-location check, but read only in the branch where that setting
		// is "0".
		int locationMode = CheckupUtils.getLocationMode(this);
		// The mock-location setting is read as a string. Any value other than "0", including null
		// when it is unset, skips the GPS checks and goes straight to LocationDialog.
		if ("0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))) {
			// Needs both available GPS services and a location mode of exactly 3 from
			// CheckupUtils.getLocationMode; otherwise LocationDialog is shown, and CreateNewReport
			// runs only if that dialog returns RESULT_OK.
			if (LocationMgr.getInstance().isGpsServicesAvailable() && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
				CreateNewReport();
			} else {
				startActivityForResult(new Intent(this, 	LocationDialog.class), CREATEREPORT);
			}
		} else {
			startActivityForResult(new Intent(this, LocationDialog.class),
			CREATEREPORT);	
		}
		
		
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Starts AcquiringGPSLocationActivity with the create row's label as title and type
	 * "mineguard_roadchecking". With no network and offline mode on, an alert is shown first, and
	 * its OK button launches the activity without a connectivity check. In every other case,
	 * noInternet must pass before launching.
	 */
	private void CreateNewReport(){
		if (!EnvironmentUtils.isNetworkConnected() && UMApp.getApp().getPrefs().isRoadInspectionReportOfflineMode()){
			final AlertDialog alert = new AlertDialog(this);
	    	alert.setTitle("No Internet or 3G Network");
		    alert.setMessage(UMApp.getApp().getResources().getString(R.string.createinspection_message));
		    alert.setOkButtonListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
                	alert.dismiss();
            			FlurryAgent.logEvent("Truck Checking - View New Inspection clicked");
        				Intent intent = new Intent(RoadCheckinMenu.this,
        						AcquiringGPSLocationActivity.class);
        				// The title is the create row's label, which setVisibilityOfLayout set
        				// from the menu's nav name when that entry was visible.
        				intent.putExtra("title", tfCreateFieldReports.getText().toString());
        				intent.putExtra("type", "mineguard_roadchecking");
        				startActivity(intent);
                }
			});
			alert.show();
		}else{
			// This branch is reached when the network is connected or offline mode is off.
			// noInternet can stop the launch here.
			if(noInternet())
            return;
			
		FlurryAgent.logEvent("Truck Checking - View New Inspection clicked");
		Intent intent = new Intent(RoadCheckinMenu.this, AcquiringGPSLocationActivity.class);
				intent.putExtra("title", tfCreateFieldReports.getText().toString());
				intent.putExtra("type", "mineguard_roadchecking");
				startActivity(intent);
		}
		
		
	}
	
	/**
	 * Delegates to CheckupUtils; the click handlers return early when it reports true.
	 */
	protected boolean noInternet(){
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Opens ViewRoadCheckingActivity with no "type" extra, unlike the "my reports", bookmark and
	 * comment handlers below, which set one.
	 */
	public void onStaffFieldReportsClick(View view) {
		
		if(noInternet())
            return;
		
		FlurryAgent.logEvent("Truck Checking - View Stockiest Inspection clicked");
		Intent intent = new Intent(this, ViewRoadCheckingActivity.class);
		intent.putExtra("title", tfStaffFieldReports.getText().toString());
		startActivity(intent);
	}

	public void onMyReportsClick(View view) {
		if(noInternet())
            return;
		
		FlurryAgent.logEvent("Truck Checking - View My Inspection clicked");
		Intent intent = new Intent(this, ViewRoadCheckingActivity.class);
		intent.putExtra("title", tfMyFieldReports.getText().toString());
		intent.putExtra("type", "mine");
		startActivity(intent);
	}
	
	/**
	 * No connectivity check here, so drafts can be opened while offline.
	 */
	public void onClickMyReportsDraft(View view) {
				FlurryAgent.logEvent("Truck Checking - View My Draft clicked");
				Intent intent = new Intent(this, ViewDraftInspections.class);
				intent.putExtra("title", tfMyFieldReportsDraft.getText().toString());
				startActivity(intent);
	}

	public void onClickMyBookmarks(View view) {
		if(noInternet())
            return;
		
		FlurryAgent.logEvent("Truck Checking - View My Bookmarks clicked");
		Intent intent = new Intent(this, ViewRoadCheckingActivity.class);
		intent.putExtra("title", tfMyBookmark.getText().toString());
		intent.putExtra("type", "bookmarked");
		startActivity(intent);
	}


	public void onMyCommentsClick(View view) {
		if(noInternet())
            return;
		
		FlurryAgent.logEvent("Truck Checking - View My Comments clicked");
		Intent intent = new Intent(this, ViewRoadCheckingActivity.class);
		intent.putExtra("title", tfMyComment.getText().toString());
		intent.putExtra("type", "commented");
		startActivity(intent);
	}

	/**
	 * Only logs the event and shows an informational alert; nothing is launched.
	 */
	public void onStaffGPSAttendanceClick(View view) {
         FlurryAgent.logEvent("Truck Checking - View GPS Hourly Attendance clicked");
         final AlertDialog alert1 = new AlertDialog(this);
		 alert1.setTitle(UMApp.getApp().getResources().getString(R.string.app_name));
		 alert1.setMessage("This Feature is under development.");
		  alert1.show();

				
	}
	
	public void onStaffOverViewClick(View view) {
		
		FlurryAgent.logEvent("Truck Checking - View Statistics clicked");
		Intent iStaticsDataActivity = new Intent(this, StaticsDataActivity.class);
		// Passes the label as a CharSequence under "extra_title", not a String under "title" as
		// the other handlers do, so the receiver must read it with that key and type.
		iStaticsDataActivity.putExtra("extra_title", tfStaffOveriew.getText());
		iStaticsDataActivity.putExtra("extra_type", "VehicleChecking");
		startActivity(iStaticsDataActivity);
	 }

	/**
	 * Only a RESULT_OK from the CREATEREPORT request continues, and it calls CreateNewReport
	 * without repeating the location checks. Cancelling the dialog does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CREATEREPORT && resultCode == Activity.RESULT_OK){
			CreateNewReport();
		}	
	}

}
