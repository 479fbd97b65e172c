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
import com.fendevel.smartcity311.fieldapp.spotinspection.CreateSpotInspectionForm;
import com.fendevel.smartcity311.fieldapp.spotinspection.ViewLeaseTechnicalDraftInspections;
import com.fendevel.smartcity311.fieldapp.spotinspection.ViewSpotApplications;
import com.fendevel.smartcity311.fieldapp.spotinspection.ViewSpotInspections;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * <h1>Spot Inspection Menu Activity</h1>
 *
 * This class is used for controlling and showing detail of all menu screen which
 * have spot inspection details i.e, Creating report and maintaining them etc
 */
public class SpotInspectionMenuActivity extends RoboActivity {

	@InjectView(R.id.tfMyFieldReports)
	private TypefaceTextView tfMyFieldReports;

	@InjectView(R.id.tfMyFieldApplications)
	private TypefaceTextView tfMyFieldApplications;

	@InjectView(R.id.tfMIS)
	private TypefaceTextView tfMIS;
	
	@InjectView(R.id.tfMyBookmark)
	private TypefaceTextView tfMyBookmark;

	@InjectView(R.id.tfMyComment)
	private TypefaceTextView tfMyComment;

	@InjectView(R.id.tfMyFieldReportsDraft)
	private TypefaceTextView tfMyFieldReportsDraft;

	@InjectView(R.id.llMyFieldReports)
	private LinearLayout llMyFieldReports;
	
	@InjectView(R.id.llMyBookmark)
	private LinearLayout llMyBookmark;

	@InjectView(R.id.llMyComment)
	private LinearLayout llMyComment;

	@InjectView(R.id.llMyFieldReportsDraft)
	private LinearLayout llMyFieldReportsDraft;

	@InjectView(R.id.llMyFieldApplications)
	private LinearLayout llMyFieldApplications;

	@InjectView(R.id.tfStaffFieldReports)
	private TypefaceTextView tfStaffFieldReports;

	@InjectView(R.id.tfStaffFieldApplications)
	private TypefaceTextView tfStaffFieldApplications;

	@InjectView(R.id.tfStaffOveriew)
	private TypefaceTextView tfStaffOveriew;

	@InjectView(R.id.llStaffFieldReports)
	private LinearLayout llStaffFieldReports;

	@InjectView(R.id.llStaffFieldApplications)
	private LinearLayout llStaffFieldApplications;

	@InjectView(R.id.llStaffOveriew)
	private LinearLayout llStaffOveriew;

	@InjectView(R.id.tfMyStuff)
	private TypefaceTextView tfMyStuff;

	@InjectView(R.id.tfStaffReports)
	private TypefaceTextView tfStaffReports;

	@InjectView(R.id.llMyStuff)
	private LinearLayout llMyStuff;

	@InjectView(R.id.llMIS)
	private LinearLayout llMIS;

	@InjectView(R.id.llStaffReports)
	private LinearLayout llStaffReports;

	@InjectView(R.id.tfCreateFieldReports)
	private TypefaceTextView tfCreateFieldReports;

	@InjectView(R.id.tfCreateFieldApplications)
	private TypefaceTextView tfCreateFieldApplications;

	@InjectView(R.id.llCreateFieldReports)
	private LinearLayout llCreateFieldReports;

	@InjectView(R.id.llCreateFieldApplications)
	private LinearLayout llCreateFieldApplications;

	private String EXTRA_IS_REPORT = "extra.is.report";

	private boolean isReport = true;
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	public final String EXTRA_LOCATION = "extra.location";
	private Location location = null;

	// Draft requesed
	private final static String FLAG_DRAFT = "1";
	public int RC_GPS = 40;
	
	private boolean isVideoCaptureClicked = false;
	String title="";
	/**
	 * The two request codes must stay distinct so onActivityResult can tell which creation flow to
	 * resume.
	 */
	private int CREATEREPORT=89;
	private int CREATEAPPLICATIONREPORT=90;
	
	private YesNoDialog noLocationDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The @InjectView fields are filled only once the content view is set, so nothing below
		// may touch them before this call.
		setContentView(R.layout.activity_spot_inspection_menu);	
		Bundle bundle = getIntent().getExtras();
		// Extras are optional: without EXTRA_LOCATION the location stays null, and without "title"
		// the header falls back to the server menu name.
		if (bundle != null && !bundle.isEmpty()) {
			if (bundle.containsKey(EXTRA_LOCATION)) {
				location = bundle.getParcelable(EXTRA_LOCATION);
			}
			if(bundle.containsKey("title")){
			title=bundle.getString("title");
			}
		}

		initControls();
	}

	/**
	 * Initialize all View associated with this class
	 */
	void initControls() {
		tfTitle.setText(title);
		setMenuList();
		tfTitle.setText(title);
		// A blank or whitespace-only title extra is replaced by the nav name of the
		// "spot_inspection" menu entry.
		if(title.toString().trim().equalsIgnoreCase("")){
		tfTitle.setText(getHeader());
		}
	}

	private String getHeader() {
		// Returns an empty string when the stored menu list is null or has no "spot_inspection"
		// entry.
		String returnValue = "";
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null) {
			for (InnerMenu innerMenue : menuList) {
				// This match ignores case, but setMenuList compares top-level names exactly, so a
				// differently cased name can give a header with no menu rows switched on.
				if (innerMenue.getName().equalsIgnoreCase("spot_inspection")) {
					returnValue = innerMenue.getNavName();
					break;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Set Menu + List according to server bound array list
	 */
	void setMenuList() {
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null) {
			for (InnerMenu innerMenu : menuList) {
				// Top-level and child names are matched case-sensitively, while sub-child names
				// below ignore case. A name differing only in case leaves its whole section
				// untouched.
				if (innerMenu.getName().equals("spot_inspection")) {
					// Main Menu SPOT INSPECTION Report
					List<InnerMenu> childMenu = innerMenu.getChildMenu();
					// Expects the "spot_inspection" entry to carry a non-null child list.
					for (InnerMenu child : childMenu) {
						if (child.getName().equals("staff_report")) {
							setVisibilityOfLayout(llStaffReports, tfStaffReports, child);
							// Sub-items are updated only under a visible parent. Under a hidden
							// parent they keep the visibility and text set in the layout.
							if (child.isVisible() == 1) {
								// Staff inner menu list
								for (InnerMenu childMenu1 : child
										.getSubChildMenu()) {
									if(childMenu1.getName().equalsIgnoreCase("spot_inspections")){
										// Spot Inspection List
										setVisibilityOfLayout(llStaffFieldReports, tfStaffFieldReports, childMenu1);
									}
									if(childMenu1.getName().equalsIgnoreCase("lease_applications")){
										// Lease Application
										setVisibilityOfLayout(llStaffFieldApplications, tfStaffFieldApplications, childMenu1);
									}
								}
							}
						} else if (child.getName().equals("my_stuff")) {
							// Setting the LAYOUT ( My Stuff) visibility
							setVisibilityOfLayout(llMyStuff, tfMyStuff, child);
							if (child.isVisible() == 1) {
								for (InnerMenu childMenu1 : child
										.getSubChildMenu()) {
									if (childMenu1.getName().equalsIgnoreCase("my_inspection_report")) {
										// My inspection Report
										setVisibilityOfLayout(llMyFieldReports, tfMyFieldReports, childMenu1);
									}
									if (childMenu1.getName().equalsIgnoreCase("create_new_lease_application")) {
										// Create New Application
										setVisibilityOfLayout(llCreateFieldApplications, tfCreateFieldApplications, childMenu1);
									}
									if (childMenu1.getName().equalsIgnoreCase("my_lease_applications")) {
										// My lease Application
										setVisibilityOfLayout(llMyFieldApplications, tfMyFieldApplications, childMenu1);
									}
									if (childMenu1.getName().equalsIgnoreCase("create_new_inspection_report")) {
										// Create New Inspection Report
										setVisibilityOfLayout(llCreateFieldReports, tfCreateFieldReports, childMenu1);
									}
									if (childMenu1.getName().equalsIgnoreCase("my_draft")) {// Draft layout
										//Set Visibility of llMyFieldReportsDraft layout
										setVisibilityOfLayout(llMyFieldReportsDraft, tfMyFieldReportsDraft, childMenu1);
										// if draft mode set in server side for this layout then to save it for offline mode
										SaveDraftReportPref(childMenu1.isVisible());
									}
									if (childMenu1.getName().equalsIgnoreCase("my_bookmarks")) {// MY BOOKMARKS
										//Set Visibility of llMyBookmark layout
										setVisibilityOfLayout(llMyBookmark, tfMyBookmark, childMenu1);
									}
									if (childMenu1.getName().equalsIgnoreCase("my_comments")) {// MY Comments
										//Set Visibility of llMyComment layout
										setVisibilityOfLayout(llMyComment, tfMyComment, childMenu1);
									}
								}
							}

						} else if (child.getName().equals("mis")) {
							setVisibilityOfLayout(llMIS, tfMIS, child);
							if (child.isVisible() == 1) {
								//Inner child list
								for (InnerMenu displayList : child
										.getSubChildMenu()) {
									//Statistics LAYOUT visibility
									if (displayList.getName().equalsIgnoreCase("statistics")) {
										// Staff overview
										setVisibilityOfLayout(llStaffOveriew, tfStaffOveriew, displayList);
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
	 * On draft flag set to <b>1</b> then it will save draft mode as true
	 * 
	 * @param isVisible
	 */
	private void SaveDraftReportPref(int isVisible) {
		// Setting draft report pref which is at offline mode
		Prefs prefs = UMApp.getApp().getPrefs();
		if (isVisible == 1)
			prefs.setSpotInspectionOfflineMode(true);
		else
			prefs.setSpotInspectionOfflineMode(false);
	}

	/**
	 * If the visibility set to <b>1</b> so it will show it or else it will set
	 * as <b>Gone</b>
	 * 
	 * @param mainLayout
	 * @param textView
	 * @param innerChild
	 */
	private void setVisibilityOfLayout(LinearLayout mainLayout,
			TypefaceTextView textView, InnerMenu innerChild) {
		if (innerChild.isVisible() == 1) {
			mainLayout.setVisibility(View.VISIBLE);
			// The server nav name becomes the row text, and the click handlers later pass that
			// text on as the next screen's title. Hidden rows keep their layout text.
			textView.setText(innerChild.getNavName());
		} else {
			mainLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * This will return Draft Status which is set by backend
	 * 
	 * @return
	 */
	private boolean checkIsDraftModeOn() {
		Prefs prefs = UMApp.getApp().getPrefs();
		// The stored offline mode is a comma-separated list, and draft is on if any token equals
		// FLAG_DRAFT. For example "2,1" gives true and "2,3" gives false. Tokens are not trimmed,
		// so " 1" does not match.
		String[] split = prefs.getOfflineMode().split(",");
		boolean isDraftOn = false;
		for (int index = 0; index < split.length; index++) {
			if (split[index].equalsIgnoreCase(FLAG_DRAFT)) {
				isDraftOn = true;
				break;
			}
		}
		return isDraftOn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code routes a LocationDialog result back to the action that launched it.
		// Any result other than RESULT_OK drops the action.
		if (requestCode == CREATEREPORT) {// From Inspection Report
			if (resultCode == RESULT_OK) {
				// Creates a new report
				CreateNewReport();
			}
		} else if (requestCode == CREATEAPPLICATIONREPORT) {// From Application Report
			if (resultCode == RESULT_OK) {
				// Creates a new lease application
				CreateNewApplication();
			}
		}

	}

	/**
	 * Open Spot Inspection report screen
	 * 
	 * @param view
	 */
	public void onStaffFieldReportsClick(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Spot Inspection - View Spot Inspection clicked");
		Intent i = new Intent(SpotInspectionMenuActivity.this,
				ViewSpotInspections.class);
		i.putExtra("title", tfStaffFieldReports.getText().toString().trim());
		startActivity(i);
	}

	/**
	 * Open Spot Inspection Application screen
	 * 
	 * @param view
	 */
	public void onStaffFieldApplicationClick(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Spot Inspection - View Spot Application clicked");
		Intent i = new Intent(SpotInspectionMenuActivity.this,
				ViewSpotApplications.class);
		i.putExtra("title", tfStaffFieldApplications.getText().toString().trim());
		i.putExtra("isDeletable", true);
		startActivity(i);

	}

	/**
	 * Go to back
	 * 
	 * @param view
	 */
	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Check if any active Internet Connection is available or not
	 * 
	 * @return
	 */
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	
	/**
	 * Create a new Inspection report
	 * 
	 * @param view
	 */
	public void onClickNewReport(View view) {
		// No connectivity check happens here, because CreateNewReport handles the offline draft
		// case itself.
		int mode = CheckupUtils.getLocationMode(this);
		if ("0".equals(Settings.Secure.getString(getContentResolver(),
		Settings.Secure.ALLOW_MOCK_LOCATION)) && LocationMgr.getInstance().isGpsServicesAvailable()  && mode==Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){			
			CreateNewReport();
			}else{
				startActivityForResult(new Intent(SpotInspectionMenuActivity.this, LocationDialog.class),CREATEREPORT);
			}

	}

	/**
	 * Create new Application
	 * 
	 * @param view
	 */
	public void onClickNewApplication(View view) {
		// Unlike a new report, a new application needs a connection before the location check.
		if (noInternet()) {
			return;
		}
       
		int mode = CheckupUtils.getLocationMode(this);
		if ("0".equals(Settings.Secure.getString(getContentResolver(),
			Settings.Secure.ALLOW_MOCK_LOCATION)) && LocationMgr.getInstance().isGpsServicesAvailable()  && mode==Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){		
			CreateNewApplication();
			}else{startActivityForResult(new Intent(SpotInspectionMenuActivity.this, LocationDialog.class),CREATEAPPLICATIONREPORT);
			}
	}

	/**
	 * This will open Create Spot Inspection form
	 */
	private void CreateNewReport() {
		// Offline with draft mode enabled: warn first, then open the form
		if (!EnvironmentUtils.isNetworkConnected()
				&& UMApp.getApp().getPrefs().isSpotInspectionReportOfflineMode()) {
			// Offline with offline mode enabled, the user is warned and OK opens the form without
			// a network check.
			final AlertDialog alert = new AlertDialog(this);
			alert.setTitle("No Internet or 3G Network");
			alert.setMessage(UMApp.getApp().getResources().getString(
					R.string.createinspection_message));
			alert.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					FlurryAgent
							.logEvent("Spot Inspection - Create Spot Inspection clicked");
					Intent i = new Intent(SpotInspectionMenuActivity.this,
							CreateSpotInspectionForm.class);
					startActivity(i);
				}
			});
			alert.show();
			// Returning here keeps the noInternet check below from blocking the offline path.
			return;
		}

		// Online, or offline with offline mode off, this check stops the form from opening when
		// there is no connection.
		if (noInternet()) {
			return;
		}
		FlurryAgent.logEvent("Spot Inspection - Create Spot Inspection clicked");
		Intent i = new Intent(SpotInspectionMenuActivity.this,
				CreateSpotInspectionForm.class);
		startActivity(i);

	}

	/**
	 * This will open Create Lease Application form
	 */
	private void CreateNewApplication() {
		FlurryAgent
				.logEvent("Spot Inspection - Create Lease Application- clicked");
		// Application creation first goes through location acquisition, with the "type" extra
		// telling that screen what to open next. No connectivity check is made here.
		Intent i = new Intent(SpotInspectionMenuActivity.this,
				AcquiringGPSLocationActivity.class);
		i.putExtra("title", "Acquire Location");
		i.putExtra("type", "createSpotApplication");
		startActivity(i);
	}

	/**
	 * Open reports which are commented by LoggedIn User
	 * 
	 * @param view
	 */
	public void onMyCommentsClick(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent
		.logEvent("Spot Inspection - View My Comments clicked");
		Intent i = new Intent(SpotInspectionMenuActivity.this,
				ViewSpotInspections.class);
		i.putExtra("title", tfMyComment.getText().toString().trim());
		// ViewSpotInspections is reused for several lists, and the "type" extra selects which one
		// ("commented", "bookmarked", "mine"). The staff list sends no type.
		i.putExtra("type", "commented");
		startActivity(i);
	}
	
	/**
	 * Open All Bookmarked Reports
	 * @param view
	 */
	public void onClickMyBookmarks(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent
		.logEvent("Spot Inspection - View My Bookmarks clicked");
		Intent i = new Intent(SpotInspectionMenuActivity.this,
				ViewSpotInspections.class);
		i.putExtra("title", tfMyBookmark.getText().toString().trim());
		i.putExtra("type", "bookmarked");
		startActivity(i);
	}
	
	/**
	 * Open created inspection report
	 * 
	 * @param view
	 */
	public void onMyReportsClick(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent
		.logEvent("Spot Inspection - View My Inspection clicked");
		Intent i = new Intent(SpotInspectionMenuActivity.this,
				ViewSpotInspections.class);
		i.putExtra("title", tfMyFieldReports.getText().toString().trim());
		i.putExtra("type", "mine");
		startActivity(i);
	}

	/**
	 * Open list of application I have created uptill now
	 * @param view
	 */
	public void onMyApplicationsClick(View view) {
		if (noInternet()) {
			return;
		}
		FlurryAgent
		.logEvent("Spot Inspection - View My Application clicked");
		Intent i = new Intent(SpotInspectionMenuActivity.this,
				ViewSpotApplications.class);
		i.putExtra("title", tfMyFieldApplications.getText().toString().trim());
		// Both application lists open with deletion enabled, and "type" = "mine" narrows this one
		// to the user's own.
		i.putExtra("isDeletable", true);
		i.putExtra("type", "mine");
		startActivity(i);
	}

	/**
	 * Open NotSaved report screen
	 * 
	 * @param view
	 */
	public void onClickMyReportsDraft(View view) {
		// Drafts open with no connectivity check.
		FlurryAgent
				.logEvent("Spot Inspection - View My Draft clicked");
		Intent i = new Intent(SpotInspectionMenuActivity.this,
				ViewLeaseTechnicalDraftInspections.class);
		i.putExtra("title", tfMyFieldReportsDraft.getText().toString().trim());
		startActivity(i);
	}

	/**
	 * View all Statistics report reagarding spot inspection
	 * 
	 * @param view
	 */
	public void onStaffOverViewClick(View view) {
		FlurryAgent
		.logEvent("Spot Inspection - View Statistics clicked");
		Intent i = new Intent(SpotInspectionMenuActivity.this,
				StaticsDataActivity.class);
		// This screen reads "extra_title" and "extra_type" rather than "title". The row text is
		// passed as a CharSequence, untrimmed.
		i.putExtra("extra_title", tfStaffOveriew.getText());
		i.putExtra("extra_type", "SpotInspections");
		startActivity(i);
	}

}
