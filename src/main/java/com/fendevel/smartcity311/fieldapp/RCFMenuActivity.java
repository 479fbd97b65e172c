/*
 * Builds the road checking form menu from the menu tree kept in Prefs, shows a badge with the
 * count of stored forms, and sends each row tap to its screen. onCreate reads the optional title
 * extra and calls initControls, which hides the MIS section, sets the header and runs setMenuList
 * to show, hide and label the rows. onResume refreshes the badge each time the screen comes back
 * to the front. Creating a form needs network first and then the location check. When the location
 * check fails, LocationDialog opens under request code 99, and onActivityResult continues to
 * AcquiringGPSLocationActivity on RESULT_OK.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.fieldapp.consolidated.ConsolidatedDialogActivity;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.model.RoadCheckingForm;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.roadwork.RoadCheckingFormListActivity;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RCFMenuActivity extends RoboActivity {

	@InjectView(R.id.llStaffReports)
	private LinearLayout llStaffReports;

	@InjectView(R.id.llStaffRoadCheckingReports)
	private LinearLayout llStaffRoadCheckingReports;

	@InjectView(R.id.llMyStuff)
	private LinearLayout llMyStuff;

	@InjectView(R.id.llNewRCF)
	private LinearLayout llNewRCF;

	@InjectView(R.id.llRCFDraft)
	private LinearLayout llRCFDraft;

	@InjectView(R.id.llSubmittedRCF)
	private LinearLayout llSubmittedRCF;

	@InjectView(R.id.llMIS)
	private LinearLayout llMIS;

	@InjectView(R.id.llAggregatedRCF)
	private LinearLayout llAggregatedRCF;

	@InjectView(R.id.tvDraftCount)
	private TypefaceTextView tvDraftCount;

	@InjectView(R.id.tfStaffReports)
	private TypefaceTextView tfStaffReports;

	@InjectView(R.id.tfStaffRoadCheckingReports)
	private TypefaceTextView tfStaffRoadCheckingReports;

	@InjectView(R.id.tfMyStuff)
	private TypefaceTextView tfMyStuff;

	@InjectView(R.id.tfNewRCF)
	private TypefaceTextView tfNewRCF;

	@InjectView(R.id.tfRCFDraft)
	private TypefaceTextView tfRCFDraft;

	@InjectView(R.id.tfSubmittedRCF)
	private TypefaceTextView tfSubmittedRCF;

	@InjectView(R.id.tfMIS)
	private TypefaceTextView tfMIS;

	@InjectView(R.id.tfAggregatedRCF)
	private TypefaceTextView tfAggregatedRCF;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	/**
	 * Intent key under which the draft and submitted rows pass "draft" or "mineroadcheckingforms"
	 * to RoadCheckingFormListActivity.
	 */
	public String EXTRA_TYPE = "extra.type";
	private YesNoDialog noLocationDlg;
	public int RC_GPS = 40;
	/**
	 * Request code for LocationDialog; onActivityResult acts only on this code.
	 */
	private int RC_CREATEREPORT = 99;
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rcfmenu);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title")) {
			title = extras.getString("title");
		}
		initControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showDraftData();
	}

	/**
	 * Counts every RoadCheckingForm row in the local database with no filter and shows the number
	 * on the draft badge. For example, 3 stored forms show "3", and 0 hides the badge. On
	 * SQLException the stack trace is printed and the badge keeps its previous text and
	 * visibility.
	 */
	private void showDraftData() {
		try {
			Dao<RoadCheckingForm, Integer> dao = UMApp.getApp().getDbHelper()
					.getDao(RoadCheckingForm.class);

			long count = dao.queryBuilder().countOf();
			tvDraftCount.setText(String.valueOf(count));

			if (count > 0) {
				tvDraftCount.setVisibility(View.VISIBLE);
			} else {
				tvDraftCount.setVisibility(View.GONE);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	void initControls() {

		tfTitle.setText(title);
		// MIS starts hidden; setMenuList shows it again only when a mis entry under road_checking
		// has isVisible 1.
		llMIS.setVisibility(View.GONE);
		if (title.toString().trim().equalsIgnoreCase("")) {
			tfTitle.setText(getHeader());
		}

		setMenuList();
	}

	/**
	 * Returns the label of the first top-level entry named road_checking, compared ignoring case,
	 * or "" when the list is null or has no match.
	 */
	private String getHeader() {
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null) {
			for (InnerMenu parentMenu : menuList) {
				if (parentMenu.getName().equalsIgnoreCase("road_checking")) {
					return parentMenu.getNavName();
				}

			}
		}
		return "";
	}

	/**
	 * Follows the same walk as the quarry permit menu, over the road_checking branch matched
	 * exactly. Sub-rows are set only when their group is visible, and rows with no matching entry
	 * keep their layout visibility.
	 */
	void setMenuList() {
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null) {
			for (InnerMenu parentMenu : menuList) {
				if (parentMenu.getName().equals("road_checking")) {
					List<InnerMenu> child_menuList = parentMenu.getChildMenu();
					for (InnerMenu childMenu : child_menuList) {
						if (childMenu.getName().equals("staff_reports")) {
							setVisibilityOfLayout(llStaffReports,
									tfStaffReports, childMenu);
							if (childMenu.isVisible() == 1) {
								for (InnerMenu child : childMenu
										.getSubChildMenu()) {
									if (child
											.getName()
											.equalsIgnoreCase(
													"gps_road_checking_forms")) {
										setVisibilityOfLayout(
												llStaffRoadCheckingReports,
												tfStaffRoadCheckingReports,
												child);
									}
								}
							}
						} else if (childMenu.getName().equals("my_stuff")) {
							setVisibilityOfLayout(llMyStuff, tfMyStuff,
									childMenu);
							if (childMenu.isVisible() == 1) {
								for (InnerMenu child : childMenu
										.getSubChildMenu()) {
									if (child
											.getName()
											.equalsIgnoreCase(
													"new_road_checking_form")) {
										setVisibilityOfLayout(llNewRCF,
												tfNewRCF, child);
									} else if (child.getName()
											.equalsIgnoreCase("saved_as_draft")) {
										setVisibilityOfLayout(llRCFDraft,
												tfRCFDraft, child);
									} else if (child
											.getName()
											.equalsIgnoreCase(
													"my_road_checking_forms")) {
										setVisibilityOfLayout(llSubmittedRCF,
												tfSubmittedRCF, child);
									}
								}
							}

						} else if (childMenu.getName().equals("mis")) {
							setVisibilityOfLayout(llMIS, tfMIS, childMenu);
							if (childMenu.isVisible() == 1) {
								for (InnerMenu child : childMenu
										.getSubChildMenu()) {
									if (child
											.getName()
											.equalsIgnoreCase(
													"aggregated_road_checking_report")) {
										setVisibilityOfLayout(
												llAggregatedRCF,
												tfAggregatedRCF, child);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void setVisibilityOfLayout(LinearLayout layout,
			TypefaceTextView textView, InnerMenu menu) {
		if (menu.isVisible() == 1) {
			layout.setVisibility(View.VISIBLE);
			textView.setText(menu.getNavName());
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	// staff RCF
	public void onStaffRCFClick(View view) {
		// Unlike onNewRCFClick, this has no network check; the title extra is trimmed.
		FlurryAgent.logEvent("Staff Reports - Road Checking Forms clicked");
		Intent i = new Intent(this, StaffRCFListActivity.class);
		i.putExtra("title", tfStaffRoadCheckingReports.getText().toString()
				.trim());
		startActivity(i);
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	public void onNewRCFClick(View view) {
		// Network is checked before location, so an offline user sees no LocationDialog and
		// nothing opens.
		if (noInternet()) {
			return;
		}

		int checkmetod_flag = 0;
		int checkmetod = CheckupUtils.getLocationMode(this);

		// A null from getString, when the setting is absent, fails the "0" test and sends the user
		// to LocationDialog.
		String mockLocation = Settings.Secure.getString(
				RCFMenuActivity.this.getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION);
		String CurrentString = mockLocation;
		checkmetod_flag = checkmetod;
		// it checks if mock location is disabled (value 0) and if
		// GPS/Network found
		if (("0".equals(CurrentString) && LocationMgr.getInstance()
				.isGpsServicesAvailable()) && (checkmetod_flag == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)) {

			FlurryAgent
					.logEvent("Engineering Dept - New Road Checking Form clicked");
			Intent i = new Intent(this, AcquiringGPSLocationActivity.class);
			i.putExtra("title", tfNewRCF.getText().toString().trim());
			startActivity(i);
		} else {
			Intent intent;
			intent = new Intent(RCFMenuActivity.this, LocationDialog.class);
			startActivityForResult(intent, RC_CREATEREPORT);
		}
	}

	public void onDraftRCFClick(View view) {
		FlurryAgent
				.logEvent("Engineering Dept - Road Checking Form List(draft) clicked");
		Intent i = new Intent(this, RoadCheckingFormListActivity.class);
		i.putExtra("title", tfRCFDraft.getText().toString().trim());
		i.putExtra(EXTRA_TYPE, "draft");
		startActivity(i);
	}

	/**
	 * The MIS row's aggregated report: the consolidated report of the road checking forms.
	 */
	public void onAggregatedRCFClick(View view) {
		// No analytics event is logged for this row; the trimmed label is the only extra.
		Intent i = new Intent(this, ConsolidatedDialogActivity.class);
		i.putExtra("title", tfAggregatedRCF.getText().toString().trim());
		startActivity(i);
	}

	public void onSumittedRCFClick(View view) {
		FlurryAgent
				.logEvent("Engineering Dept - Road Checking Form List(submitted) clicked");
		Intent i = new Intent(this, RoadCheckingFormListActivity.class);
		i.putExtra(EXTRA_TYPE, "mineroadcheckingforms");
		i.putExtra("title", tfSubmittedRCF.getText().toString().trim());
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// On RESULT_OK the form flow starts directly, without repeating the network or location
		// checks from onNewRCFClick. RESULT_CANCELED and every other outcome do nothing.
		if (requestCode == RC_CREATEREPORT && resultCode == RESULT_OK) {

			FlurryAgent
					.logEvent("Engineering Dept - New Road Checking Form clicked");
			Intent i = new Intent(this, AcquiringGPSLocationActivity.class);
			i.putExtra("title", tfNewRCF.getText().toString().trim());
			startActivity(i);
		} else if (requestCode == RC_CREATEREPORT && resultCode == RESULT_CANCELED) {

		}

	}

}
