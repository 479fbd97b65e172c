/*
 * Builds the quarry permit inspection menu from the server-supplied menu tree kept in Prefs, and
 * sends each row tap to its screen. onCreate reads an optional title extra, then initControls sets
 * the header and runs setMenuList, which shows or hides each row and labels it from its matching
 * menu entry. setMenuList also stores the offline-mode flag that both create paths read. The two
 * create actions first check location settings; when that check fails they open LocationDialog and
 * continue from onActivityResult using request codes 89 and 90. Most list rows stop early when
 * noInternet reports no connection, and every launch passes the row's shown label as the screen
 * title.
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
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StaticsDataActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.quarrypermit.CreateNewQuarryPermitInspection;
import com.fendevel.smartcity311.fieldapp.quarrypermit.ViewPermitDraftInspections;
import com.fendevel.smartcity311.fieldapp.quarrypermit.ViewQuarryPermitInspections;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class QuarryPermitMenuActivity extends RoboActivity {

	@InjectView(R.id.llStaffReports)
	private LinearLayout llStaffReports;

	@InjectView(R.id.llMyStuff)
	private LinearLayout llMyStuff;

	@InjectView(R.id.llStaffFieldReports)
	private LinearLayout llStaffFieldReports;

	@InjectView(R.id.llCreateFieldReports)
	private LinearLayout llCreateFieldReports;

	@InjectView(R.id.llCreateFieldNoticeReports)
	private LinearLayout llCreateFieldNoticeReports;

	@InjectView(R.id.llMyFieldReports)
	private LinearLayout llMyFieldReports;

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

	@InjectView(R.id.tfCreateFieldReports)
	private TypefaceTextView tfCreateFieldReports;

	@InjectView(R.id.tfCreateFieldNoticeReports)
	private TypefaceTextView tfCreateFieldNoticeReports;

	@InjectView(R.id.tfMyFieldReports)
	private TypefaceTextView tfMyFieldReports;
	
	@InjectView(R.id.tfMyFieldReportsDraft)
	private TypefaceTextView tfMyFieldReportsDraft;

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

	/**
	 * Stays empty unless the launching Intent carries a "title" extra; an empty value makes
	 * initControls fall back to getHeader.
	 */
	private String title = "";

	private YesNoDialog noLocationDlg;
	public static final int RC_GPS = 40;

	/**
	 * Request codes handed to LocationDialog. onActivityResult maps 90 back to
	 * CreateNewNoticeReport and 89 to CreateNewReport, so the two values must stay distinct.
	 */
	private int CREATENOTICEREPORT = 90;
	private int CREATEREPORT = 89;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quarrypermit_menu);
		// getExtras returns null when the Intent has no extras, hence the null test before
		// containsKey.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title")) {
			title = extras.getString("title");
		}
		
		initControls();
	}

	private void initControls() {

		tfTitle.setText(title);

		// A whitespace-only title also counts as empty because of trim. getHeader can itself
		// return "", which leaves the header blank.
		if (title.toString().trim().equalsIgnoreCase("")) {
			tfTitle.setText(getHeader());
		}
		
		setMenuList();
	}

	/**
	 * Returns the navigation label of the first top-level entry named quarry_permit_inspection,
	 * compared ignoring case. Returns "" when the menu list is null or has no such entry.
	 */
	private String getHeader() {
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null) {
			for (InnerMenu parentMenu : menuList) {
				if (parentMenu.getName().equalsIgnoreCase("quarry_permit_inspection")) {
					return parentMenu.getNavName();
				}

			}
		}
		return "";
	}

	/**
	 * Walks only the quarry_permit_inspection branch, matched exactly, whereas getHeader ignores
	 * case. Each second-level group is applied first, and its sub-entries are visited only when
	 * the group's isVisible is 1. Rows under a hidden group, and rows with no matching entry at
	 * all, keep the visibility the layout gives them. If a name appears twice, the later entry
	 * wins, because each match rewrites the row.
	 */
	private void setMenuList() {
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null) {
			for (InnerMenu parentMenu : menuList) {
				if (parentMenu.getName().equals("quarry_permit_inspection")) {
					List<InnerMenu> child_menuList = parentMenu.getChildMenu();
					// The child and sub-child lists are iterated directly, so both must be
					// non-null wherever a matching parent exists.
					for (InnerMenu childMenu : child_menuList) {
						if (childMenu.getName().equals("staff_reports")) {
							setVisibilityOfLayout(llStaffReports,
									tfStaffReports, childMenu);
							if (childMenu.isVisible() == 1) {
								for (InnerMenu child : childMenu
										.getSubChildMenu()) {
									if (child.getName().equalsIgnoreCase("quarry_permit_inspections")) {
										setVisibilityOfLayout(llStaffFieldReports,
												tfStaffFieldReports, child);
									}
								}
							}
						} else if (childMenu.getName().equals("my_stuff")) {
							setVisibilityOfLayout(llMyStuff, tfMyStuff,
									childMenu);
							if (childMenu.isVisible() == 1) {
								for (InnerMenu child : childMenu
										.getSubChildMenu()) {
									if (child.getName().equalsIgnoreCase("my_inspection_reports")) {
										setVisibilityOfLayout(
												llMyFieldReports,
												tfMyFieldReports, child);
									} 
									else if (child.getName().equalsIgnoreCase("create_new_inspection_report"))
									{
										setVisibilityOfLayout(llCreateFieldReports, tfCreateFieldReports, child);
									}
									else if (child.getName().equalsIgnoreCase("create_new_notice_report")) {
										setVisibilityOfLayout(llCreateFieldNoticeReports, tfCreateFieldNoticeReports, child);
									}
									else if (child.getName().equalsIgnoreCase("my_draft")) {
										setVisibilityOfLayout(llMyFieldReportsDraft, tfMyFieldReportsDraft, child);
										// The offline-mode flag is written only when a my_draft
										// entry is reached. If my_stuff is hidden or lacks that
										// entry, the flag keeps the value stored earlier.
										SaveDraftReportPref(child.isVisible());
									}
									else if (child.getName().equalsIgnoreCase(
											"my_bookmarks")) {
										setVisibilityOfLayout(llMyBookmark,
												tfMyBookmark, child);
									} else if (child.getName()
											.equalsIgnoreCase("my_comments")) {
										setVisibilityOfLayout(llMyComment,
												tfMyComment, child);
									}
								}
							}

						} else if (childMenu.getName().equals("mis")) {
							setVisibilityOfLayout(llMIS, tfMIS, childMenu);
							if (childMenu.isVisible() == 1) {
								for (InnerMenu child : childMenu
										.getSubChildMenu()) {
									if (child.getName().equalsIgnoreCase(
											"statistics")) {
										setVisibilityOfLayout(llStaffOveriew,
												tfStaffOveriew, child);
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
	 * Only the value 1 turns offline mode on; 0 or any other number turns it off, the same rule
	 * setVisibilityOfLayout applies to isVisible.
	 */
	private void SaveDraftReportPref(int visibility)
	{
		Prefs p = UMApp.getApp().getPrefs();
		if (visibility == 1) {
			p.setQuarryPermitOfflineMode(true);
		}
		else p.setQuarryPermitOfflineMode(false);
	}

	/**
	 * When isVisible is 1, shows the row and sets its label from getNavName. Otherwise sets GONE
	 * so the row takes no space, and leaves the label unchanged.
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

	public void btnBackClick(View view) {
		finish();
	}

	// new inspection report
	public void onClickNewReport(View view) {
		// Goes straight to the form only when all three hold: mock locations are off ("0"), GPS
		// services are available, and CheckupUtils.getLocationMode returns 3. Otherwise LocationDialog
		// runs first, and onActivityResult resumes on RESULT_OK.
		int checkmetod_flag = 0;
		int checkmetod = CheckupUtils.getLocationMode(this);

		// Settings.Secure.getString returns null when the setting is absent. Because
		// "0".equals(null) is false, that case also goes to LocationDialog.
		String mockLocation = Settings.Secure.getString(
				QuarryPermitMenuActivity.this.getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION);
		String CurrentString = mockLocation;
		checkmetod_flag = checkmetod;
		// it checks if mock location is disabled (value 0) and if
		// GPS/Network found
		if (("0".equals(CurrentString) && LocationMgr.getInstance()
				.isGpsServicesAvailable()) && checkmetod_flag == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			CreateNewReport();
		} else {
			Intent intent = new Intent(QuarryPermitMenuActivity.this,
					LocationDialog.class);
			startActivityForResult(intent, CREATEREPORT);
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * Logs the click before any network check, so the event is recorded even when the alert
	 * appears. The alert appears only when the device is offline and offline mode is on. With
	 * network, or offline with offline mode off, the form opens directly. In both cases the title
	 * extra is the label currently shown on the create row.
	 */
	private void CreateNewReport() {
		FlurryAgent.logEvent("QueryPermit New Inspection clicked");

		if (!EnvironmentUtils.isNetworkConnected()
				&& UMApp.getApp().getPrefs().isQuarryPermitReportOfflineMode()) {
			//if not internet connection, show message box for offline mode
			final AlertDialog alert = new AlertDialog(
					QuarryPermitMenuActivity.this);
			alert.setTitle("No Internet or 3G Network");

			alert.setMessage(UMApp.getApp().getResources()
					.getString(R.string.createinspection_message));
			alert.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					Intent intent = new Intent(QuarryPermitMenuActivity.this,
							CreateNewQuarryPermitInspection.class);
					intent.putExtra("title",
							tfCreateFieldReports.getText().toString());
					startActivity(intent);

				}
			});
			alert.show();
		} else {
			Intent intent = new Intent(this, CreateNewQuarryPermitInspection.class);
			intent.putExtra("title", tfCreateFieldReports.getText().toString());
			startActivity(intent);
		}
	}

	/**
	 * Uses the same location gate as onClickNewReport, but the fallback uses request code 90, so
	 * onActivityResult resumes with CreateNewNoticeReport.
	 */
	public void onClickNewNoticeReport(View view) {
		int checkmetod_flag = 0;
		int checkmetod = CheckupUtils.getLocationMode(this);

		String mockLocation = Settings.Secure.getString(
				QuarryPermitMenuActivity.this.getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION);
		String CurrentString = mockLocation;
		checkmetod_flag = checkmetod;
		// it checks if mock location is disabled (value 0) and if
		// GPS/Network found
		if (("0".equals(CurrentString) && LocationMgr.getInstance()
				.isGpsServicesAvailable()) && checkmetod_flag == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			CreateNewNoticeReport();
		} else {
			Intent intent = new Intent(QuarryPermitMenuActivity.this,
					LocationDialog.class);
			startActivityForResult(intent, CREATENOTICEREPORT);
		}
	}

	/**
	 * Opens the same form as CreateNewReport, flagged with forNoticeForm and titled with the
	 * notice-report label. Unlike CreateNewReport, the online path stops on noInternet(). So
	 * without network, this form opens only through the offline-mode alert.
	 */
	private void CreateNewNoticeReport() {
		// if no internet and offline mode is enabled
		if (!EnvironmentUtils.isNetworkConnected() && UMApp.getApp().getPrefs().isQuarryPermitReportOfflineMode()) {
			final AlertDialog alert = new AlertDialog(
					QuarryPermitMenuActivity.this);
			alert.setTitle("No Internet or 3G Network");

			alert.setMessage(UMApp.getApp().getResources().getString(R.string.createinspection_message));
			alert.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					// The event is logged only after the user confirms the alert, whereas
					// CreateNewReport logs as soon as it is entered.
					FlurryAgent.logEvent("Query Permit - View New Inspection clicked");
					Intent intent = new Intent(QuarryPermitMenuActivity.this,
							CreateNewQuarryPermitInspection.class);
					intent.putExtra("title",
							tfCreateFieldNoticeReports.getText().toString());
					intent.putExtra("forNoticeForm", true);
					startActivity(intent);

				}
			});
			alert.show();
		} 
		else {
			if (noInternet()) {
				return;
			}

			FlurryAgent.logEvent("Query Permit - View New Inspection clicked");
			Intent intent = new Intent(this, CreateNewQuarryPermitInspection.class);
			intent.putExtra("title", tfCreateFieldNoticeReports.getText().toString());
			intent.putExtra("forNoticeForm", true);
			startActivity(intent);
		}

	}

	/**
	 * Delegates to CheckupUtils.noInternet; every caller returns at once when it reports true, so
	 * nothing is launched.
	 */
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	// staff Reports
	public void onStaffFieldReportsClick(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Query Permit - View Query Permit Inspection clicked");
		// The staff list sends no "type" extra. The personal rows open the same
		// ViewQuarryPermitInspections screen with "mine", "mine,bookmarked" or "mine,commented".
		Intent intent = new Intent(this, ViewQuarryPermitInspections.class);
		intent.putExtra("title", tfStaffFieldReports.getText().toString());
		startActivity(intent);
	}

	// my field reports
	public void onMyReportsClick(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Query Permit - View My Inspection clicked");
		Intent intent = new Intent(this, ViewQuarryPermitInspections.class);
		intent.putExtra("title", tfMyFieldReports.getText().toString());
		intent.putExtra("type", "mine");
		startActivity(intent);
	}

	// My Draft Field Reports for QueryPermit Inspection
	public void onClickMyReportsDraft(View view) {
		// There is no network check here, so saved drafts open while offline.
		FlurryAgent.logEvent("Query Permit - View My Draft clicked");
		Intent intent = new Intent(this, ViewPermitDraftInspections.class);
		intent.putExtra("title", tfMyFieldReportsDraft.getText().toString());
		startActivity(intent);
	}
	
	// My Bookmarks
	public void onClickMyBookmarks(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Query Permit - View My Bookmarks clicked");
		Intent intent = new Intent(this, ViewQuarryPermitInspections.class);
		intent.putExtra("title", tfMyBookmark.getText().toString());
		intent.putExtra("type", "mine,bookmarked");
		startActivity(intent);
	}

	// my comments
	public void onMyCommentsClick(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Query Permit - View My Comments clicked");
		Intent intent = new Intent(this, ViewQuarryPermitInspections.class);
		intent.putExtra("title", tfMyComment.getText().toString());
		intent.putExtra("type", "mine,commented");
		startActivity(intent);

	}

	// staff overiew
	public void onStaffOverViewClick(View v) {
		FlurryAgent.logEvent("Query Permit - View Statistics clicked");
		Intent i = new Intent(this, StaticsDataActivity.class);
		// Passes the CharSequence from getText rather than a String, under the keys extra_title
		// and extra_type instead of the "title" key the other screens use.
		i.putExtra("extra_title", tfStaffOveriew.getText());
		i.putExtra("extra_type", "QueryPermit");
		startActivity(i);
	}

	/**
	 * Resumes a create action only on RESULT_OK from LocationDialog; any other result or request
	 * code does nothing. The resumed method repeats its network and offline check, but not the
	 * location check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CREATENOTICEREPORT && resultCode == RESULT_OK) {
			CreateNewNoticeReport();
		} else if (requestCode == CREATEREPORT && resultCode == RESULT_OK) {
			CreateNewReport();
		}
	}

}
