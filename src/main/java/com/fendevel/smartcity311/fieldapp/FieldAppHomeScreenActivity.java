/*
 * Runs the signed-in field officer's home screen. It shows the feature tiles that the server's
 * menu list allows, counts locally saved drafts, and opens the matching menu activities with the
 * latest device location attached. onCreate builds the views, the right-hand sliding menu and the
 * fused location client, and syncs the lookup table if it has not been synced yet. Each onResume
 * then starts the maintenance, unread-count and upgrade checks as background tasks. A successful
 * upgrade check rewrites preferences, rebuilds the tiles and, when a server counter has risen, has
 * localUpdate replace the matching local tables. Report creation and quick attendance pass a
 * location check first, falling back to LocationDialog and continuing in onActivityResult.
 */
package com.fendevel.smartcity311.fieldapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.CheckPostMenuActivity;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.FeedbackActivity;
import com.fendevel.smartcity311.activity.RecordVideoActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.adapter.MenuAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.SelectIssueTypeDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueMenuActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoadCheckinMenu;
import com.fendevel.smartcity311.fieldapp.tasks.CheckMaintenanceTask;
import com.fendevel.smartcity311.fieldapp.tasks.GetCityTask;
import com.fendevel.smartcity311.fieldapp.tasks.GetNewsFeedTask;
import com.fendevel.smartcity311.fieldapp.yojana.YojanaListActivity;
import com.fendevel.smartcity311.model.AttendancePurpose;
import com.fendevel.smartcity311.model.Department;
import com.fendevel.smartcity311.model.Designation;
import com.fendevel.smartcity311.model.InspectionReports;
import com.fendevel.smartcity311.model.IssueChannel;
import com.fendevel.smartcity311.model.IssuePriority;
import com.fendevel.smartcity311.model.IssueStatus;
import com.fendevel.smartcity311.model.IssueTag;
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.model.LeaveType;
import com.fendevel.smartcity311.model.Lookup;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.Office;
import com.fendevel.smartcity311.model.QuarryPermit;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.RoadInspection;
import com.fendevel.smartcity311.model.Stokiest;
import com.fendevel.smartcity311.model.SubDepartment;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.model.UserRole;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.CheckUpgradeResult;
import com.fendevel.smartcity311.network.result.InnerApp;
import com.fendevel.smartcity311.network.result.InnerLookup;
import com.fendevel.smartcity311.network.result.InnerLookupDetail;
import com.fendevel.smartcity311.network.result.InnerMaintenanceMode;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.LeaveResult;
import com.fendevel.smartcity311.network.result.LocalResult;
import com.fendevel.smartcity311.network.result.LookupDetailResult;
import com.fendevel.smartcity311.network.result.MaintenanceResult;
import com.fendevel.smartcity311.network.result.NewsFeedResult;
import com.fendevel.smartcity311.tasks.CheckUpgradetask;
import com.fendevel.smartcity311.tasks.LeaveRequestTask;
import com.fendevel.smartcity311.tasks.LocalUpdateTask;
import com.fendevel.smartcity311.tasks.LogoutTask;
import com.fendevel.smartcity311.tasks.LookupSyncTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EncryptDecryptUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * The activity is its own Google API client callback, fused location listener, spinner selection
 * listener and location-settings result callback, so every connection, fix and settings answer
 * arrives at a method of this class and works on its fields.
 */
public class FieldAppHomeScreenActivity extends RoboFragmentActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        AdapterView.OnItemSelectedListener,
        ResultCallback<LocationSettingsResult> {
    @InjectView(R.id.tfTitle) private TypefaceTextView tfTitle;
    @InjectView(R.id.textMessage) private TypefaceTextView textMessage;
    @InjectView(R.id.textCheckPost) private TextView textCheckPost;
	/**
	 * Mirrors the server's vacation-mode state. Only a user uncheck starts the disable flow;
	 * checking it by hand starts nothing.
	 */
	@InjectView(R.id.cbLeave) private CheckBox cbLeave;
	/**
	 * Holds the quick-access icons, which initControls shows only for roles 4 and 5 in the smart
	 * city build.
	 */
	@InjectView(R.id.llQuickAccess) private LinearLayout llQuickAccess;
    @InjectView(R.id.textLease) private TextView textLease;
    @InjectView(R.id.textCitizenIssues) private TextView textCitizenIssues;
    @InjectView(R.id.textFeedback) private TextView textFeedback;
    @InjectView(R.id.textStockiestLease) private TextView textStockiestLease;
    @InjectView(R.id.textLeaseInspection) private TextView textLeaseInspection;
    @InjectView(R.id.textLeaseTechInspection) private TextView textLeaseTechInspection;
    @InjectView(R.id.textFieldReports) private TextView textFieldReports;
    @InjectView(R.id.textRoadInspection) private TextView textRoadInspection;
    @InjectView(R.id.textStockiestInspections) private TextView textStockiestInspections;
    @InjectView(R.id.textQueryPermitInspections) private TextView textQueryPermitInspections;
    @InjectView(R.id.textILMSIntegration) private TextView textILMSIntegration;
    @InjectView(R.id.textNotification) private TextView textNotification;
    @InjectView(R.id.textGpsAttendance) private TextView textGpsAttendance;
    @InjectView(R.id.tvFSReport) private TextView tvFSReport;
    @InjectView(R.id.tvFSOrder) private TextView tvFSOrder;
    @InjectView(R.id.tfDraft) private TypefaceTextView tfDraft;
    @InjectView(R.id.tfDraftCount) private TypefaceTextView tfDraftCount;
    @InjectView(R.id.textNotificationCount) private TypefaceTextView textNotificationCount;
    @InjectView(R.id.llCheckPost) private LinearLayout llCheckPost;
    @InjectView(R.id.llFeedbacks) private LinearLayout llFeedbacks;
   	@InjectView(R.id.llVacationMode) private LinearLayout llVacationMode;
	@InjectView(R.id.llGPSAttendance) private LinearLayout llGPSAttendance;
    @InjectView(R.id.llViewCitizenIssues) private LinearLayout llViewCitizenIssues;
    @InjectView(R.id.llNotification) private LinearLayout llNotification;
    @InjectView(R.id.llLease) private LinearLayout llLease;
    @InjectView(R.id.llStockiestLease) private LinearLayout llStockiestLease;
    @InjectView(R.id.llLeaseInspection) private LinearLayout llLeaseInspection;
    @InjectView(R.id.llSpotInspection) private LinearLayout llLeaseTechInspection;
    @InjectView(R.id.llFieldReports) private LinearLayout llFieldReports;
    @InjectView(R.id.llILMSIntegration) private LinearLayout llILMSIntegration;
    @InjectView(R.id.llRoadInspection) private LinearLayout llRoadInspection;
    @InjectView(R.id.llStockiestInspections) private LinearLayout llStockiestInspections;
    @InjectView(R.id.llQueryPermitInspections) private LinearLayout llQueryPermitInspections;
    @InjectView(R.id.llFSReport) private LinearLayout llFSReport;
    @InjectView(R.id.llFSOrder) private LinearLayout llFSOrder;
	@InjectView(R.id.llDraft) private LinearLayout llDraft;
	@InjectView(R.id.ivMenu) private ImageButton ivMenu;
	@InjectView(R.id.ivCreateFI) private ImageView ivCreateFI;
	@InjectView(R.id.ivMarkAttendance) private ImageView ivMarkAttendance;
	/**
	 * Request code for LocationDialog when a report is started offline; a RESULT_OK answer leads
	 * to CreateDraft.
	 */
	private int RC_CREATEDRAFT = 99;
	public final static int RC_DRAFT = 41;
	public final static int RC_GPS = 40;
	/**
	 * Request code for LocationDialog when an online report is started; a RESULT_OK answer repeats
	 * the capture-type choice and opens the capture screen.
	 */
	public final static int RC_CREATE_NEW = 42;
	/**
	 * Request code for LocationDialog before quick attendance; a RESULT_OK answer opens
	 * AcquiringGPSLocationActivity.
	 */
	public final static int RC_MARK_ATTENDANCE = 43;
	/**
	 * Draft counts per kind. The background query in onResume writes them, and the UI runnable and
	 * onDraftClick read them, so they stay 0 until the first query finishes.
	 */
	private int numDraftLeaseInspection, numDraftReports, numDraftSpotInspection, numDraftStockiestInspection, numDraftQuarryInspection, numDraftVehicleChecking;
	private SlidingMenu slidingMenu;
	/**
	 * Extra key that tells the camera or video screen whether the capture is a report; its value
	 * comes from isReport.
	 */
	private String EXTRA_IS_REPORT = "extra.is.report";
	/**
	 * Public so other screens can read the same key; every capture and attendance start from here
	 * puts true under it.
	 */
	public static String EXTRA_IS_QUICK = "extra.is.quick";
	private boolean isReport = true;

    /**
     * Last upgrade-check result. onResume reads the result of the previous check, because the task
     * it starts has not finished when that code runs.
     */
    CheckUpgradeResult checkUpgradeResult;
    protected CheckMaintenanceTask checkMaintenanceTask;
    private List<InnerApp> listApps = new ArrayList<InnerApp>();
    private ArrayAdapter<InnerApp> adapterCityApp;
    /**
     * Set while an upgrade dialog is open. It stops onResume from starting new maintenance and
     * upgrade checks, and it stops checkUpgradeDialog from stacking a second dialog.
     */
    boolean isCheckUpgradeDilogShowing = false;
    /**
     * Chosen capture type: true opens RecordVideoActivity, false opens CamActivity. It is kept
     * between calls, so the offline draft path reuses the last choice.
     */
    private boolean isVideoCaptureClicked;
    /**
     * Makes logout run once; it is set before the task starts and is not cleared in this class.
     */
    private boolean isLogoutTaskRunning = false;
    GetCityTask getCityTask;
    int gpsRequestFor;
    /**
     * These four flags are raised when a server counter exceeds the stored one and are passed to
     * LocalUpdateTask. Each is cleared only after its table is rewritten, so a failed refresh is
     * requested again by the next successful check.
     */
    boolean requestCategoryUpdate;
    boolean requestDepartmentUpdate;
    boolean requestZoneUpdate;
    boolean requestOfficeUpdate;
    /**
     * Labels taken from the matching "my_stuff" sub-entries by checkQuickAccess; the attendance
     * label becomes the title of the quick attendance screen.
     */
    String createFieldInspectionNavName, markAttendanceNavName;
     private LeaveRequestTask leaveRequestTask;
    private View menu;
    TypefaceTextView tfUsername;
    private ImageView ivAvatar;
    private YesNoDialog noLocationDlg;
    /**
     * Makes the upgrade check send coordinates only once per activity instance, on the first check
     * that runs after a fix is known.
     */
    boolean isGPSLogDone = false;
	/**
	 * Most recent fix from the fused provider; it is null until the first update arrives.
	 */
	private Location myLocation;
	private LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Prevents stacking a second verification prompt while one is open.
     */
    boolean isVerificationDialogShowing =false;
    /**
     * Set when EditProfileActivity is launched, so a verification prompt raised meanwhile by a
     * late upgrade result is skipped. onResume clears it before checking again.
     */
    boolean isEditProfileCalled = false;
    /**
     * Set while the disable-vacation confirmation is open, so an upgrade reply arriving then does
     * not reset cbLeave under the dialog.
     */
    boolean isLeaveDialogShowing = false ;
    /**
     * Lets CheckMaintenanceMode retry once when its first call fails with error code 0; onResume
     * sets it back to true before each new check.
     */
    boolean isFirstService = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        setContentView(R.layout.activity_fieldapp_home);

        Bundle extras = getIntent().getExtras();
        // The extra sends the user straight to profile editing. editProfileClicked does nothing
        // without network.
        if(extras!=null && extras.containsKey("is_phone_verification_required") && extras.getBoolean("is_phone_verification_required")){
            editProfileClicked(null);
        }
        LogTag.e("auth/disable_vacation_mode + : "+EncryptDecryptUtils.encryptIt("auth/disable_vacation_mode"));
        textNotificationCount.setVisibility(View.GONE);
        // A stored logged-out state starts logout, which ends on StartActivity. Otherwise the
        // lookup table is synced if that has not yet succeeded.
        if (!UMApp.getApp().getPrefs().isLogged())
            logout();
        else
        	 SyncLookup();

        // Order matters here. InitMenu builds the side menu, which assigns tfUsername and ivAvatar
        // before the receiver below can use them. setupLocationClient must run before
        // buildLocationSettingsRequest, which reads mLocationRequest.
        initControls();
        InitMenu();
        setupLocationClient();
        buildGoogleApiClient();
        buildLocationSettingsRequest();
        // Registered here and removed in onDestroy, so profile edits refresh the header for the
        // whole life of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("profile_changed"));
        // Starts a timed event that onStop ends under the same debug check.
        if(!UMApp.isDebug)
            FlurryAgent.logEvent("Field App Home Screen", true);
    }

	/**
	 * Refreshes the side-menu avatar and name and the welcome title from preferences after another
	 * screen broadcasts a profile change.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("profile_changed")) {
					Prefs prefs = UMApp.getApp().getPrefs();
                    // The avatar is reloaded through ImageCache here, while the first one comes
                    // from DownloadImageTask.
                    ImageCache.getInstance().loadDrawable(prefs.getUserAvatar(), ivAvatar);
                    tfUsername.setText(String.format("%s %s", prefs.getUserFirstname(), prefs.getUserLastname()));
                    tfTitle.setText("Welcome, " + String.format("%s %s", prefs.getUserFirstname(), prefs.getUserLastname()));
                }
		}
	};

	/**
	 * Shows at most one prompt. An OK-only alert appears when the number was never verified; a
	 * skip-or-verify choice appears when an edited number awaits verification. Skipping clears the
	 * edited-number flag, so that prompt does not return until the preference is set again. Runs
	 * from onResume and after upgrade error code 409.
	 */
	void checkPhoneNumberIsVarified() {
        if(isFinishing())
            return;
        if (isVerificationDialogShowing || isEditProfileCalled)
            return;
        if (!UMApp.getApp().getPrefs().isUserMobileNumberVerified()) {
            isVerificationDialogShowing=true;
            final AlertDialog alert = new AlertDialog(FieldAppHomeScreenActivity.this);
            alert.setMessage("Your mobile phone is not yet verified.");
            alert.setOkButtonListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    alert.dismiss();
                    editProfileClicked(null);
                    isVerificationDialogShowing=false;

                }
            });
            alert.show();
        } else if (UMApp.getApp().getPrefs().isUserMobileNumberEditedVerified()) {
            isVerificationDialogShowing=true;
            final YesNoDialog dlg = new YesNoDialog(FieldAppHomeScreenActivity.this);
            dlg.setTitle(R.string.verification_code);
            dlg.setMessage("Your current mobile phone is not yet verified.");
            dlg.setLeftText(R.string.skip);
            dlg.setRightText(R.string.verify);
            dlg.setLeftButtonListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    UMApp.getApp().getPrefs().setUserMobileNumberEditedVerified(false);
                    isVerificationDialogShowing = false;
                }
            });
            dlg.setRightButtonListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    editProfileClicked(null);
                    isVerificationDialogShowing = false;
                }
            });
            dlg.show();
        }
    }

    /**
     * Asks before turning vacation mode off. The user got here by unchecking cbLeave, so "No" puts
     * the check back. "Yes" sends LeaveRequestTask, and the reply decides the final checkbox, tile
     * and preference state.
     */
    private void disableVacationMode()
    {
    	final YesNoDialog confirmationDlg = new YesNoDialog(this);
		confirmationDlg.setTitle(R.string.disable_vacation_mode);

		confirmationDlg.setMessage(getString(R.string.alert_disable_vacation_mode));

		// Yes is the left button and No the right one, so the listeners below are attached the
		// other way round from their text order.
		confirmationDlg.setLeftText(R.string.yes);
		confirmationDlg.setRightText(R.string.no);
		
		confirmationDlg.setRightButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
            	isLeaveDialogShowing = false ;
            	 cbLeave.setChecked(!cbLeave.isChecked());
            	confirmationDlg.dismiss();
            }
        });
		
        confirmationDlg.setLeftButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
            	isLeaveDialogShowing = false ;
             	confirmationDlg.dismiss();
						
				final ProgressDialog pd = new ProgressDialog(FieldAppHomeScreenActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.progress_disable_vacation_dialog_message));
				pd.show();
				
				 // The task is kept in a field so the callback can read its result through
				 // leaveRequestTask.getResult().
				 leaveRequestTask = new LeaveRequestTask(FieldAppHomeScreenActivity.this, new NetworkTask.NetworkTaskListener() {
					
					@Override
					public void OnTaskCompleted(boolean resultValue, boolean isCancelled) {
						if(isFinishing())
							return;
						if (pd != null && pd.isShowing())
							pd.dismiss();
						
						LeaveResult leaveResult = leaveRequestTask.getResult();
						// On any failure the vacation state ends up on again, because the server
						// did not confirm the change.
						if(!resultValue)
						{
							if(leaveResult != null && leaveResult.getError() != null)
							{
								if(leaveResult.getError().getCode() == 104)
								{
									String url = leaveResult.getError().getMessage();
									if (!url.startsWith("http://") && !url.startsWith("https://"))
									   url= "http://" + url;
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(browserIntent);
								}
								else if(leaveResult.getError().getCode() == 302)
								{
									final AlertDialog alert = new AlertDialog(FieldAppHomeScreenActivity.this);
								    alert.setMessage(leaveResult.getError().getMessage());
								    alert.setOkButtonListener(new View.OnClickListener() {
								        public void onClick(View arg0) {
								            alert.dismiss();
								            UMApp.getApp().getPrefs().setLogged(false);
					        				Intent intent = new Intent(FieldAppHomeScreenActivity.this, FieldAppHomeScreenActivity.class);
					        				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
					        				startActivity(intent);
					        				finish();
								        }
								    });
									if(!isFinishing())
										alert.show();
								}
							}
							else
							{
								// This branch is reached only when the result or its error is
								// missing, so the generic failure string is what gets shown. Error
								// objects with codes other than 104 and 302 show no dialog at all.
								final AlertDialog resultDialog = new AlertDialog(FieldAppHomeScreenActivity.this);
								resultDialog.setMessage(leaveResult !=null && leaveResult.getError() != null && leaveResult.getError().getMessage() != null ? leaveResult.getError().getMessage() : getString(R.string.error_disable_vacation_mode));
								resultDialog.show();
							}
							llVacationMode.setVisibility(View.VISIBLE);
							cbLeave.setChecked(true);
							UMApp.getApp().getPrefs().setVacationModeEnable(true);
						}
						else 
						{
							// On success the server message, or the vacation-off string, is shown,
							// and the tile, checkbox and preference are switched off together.
							final AlertDialog resultDialog = new AlertDialog(FieldAppHomeScreenActivity.this);
							resultDialog.setMessage(leaveResult !=null && leaveResult.getMessage() != null ? leaveResult.getMessage() : getString(R.string.vacation_mode_off));
							resultDialog.show();
							llVacationMode.setVisibility(View.GONE);
							cbLeave.setChecked(false);
							UMApp.getApp().getPrefs().setVacationModeEnable(false);
						}
					}
				});
		         // From Honeycomb on, execute() runs tasks one after another on a serial executor.
		         // The thread pool executor is therefore named so this task can run beside the
		         // other tasks the screen starts. The same choice is made for every task below.
		         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		         	leaveRequestTask.execute();
		         } else {
		         	leaveRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		         }
            }
        });
        isLeaveDialogShowing = true ;
        confirmationDlg.show();
    }
    /**
     * Runs only while the lookup-synced preference is false, so the lookups are downloaded again
     * on each onCreate until one complete write succeeds. A non-cancelable progress dialog blocks
     * the screen until the reply arrives.
     */
    private void SyncLookup()
    {
    	if(!UMApp.getApp().getPrefs().isLookupSynced())
    	{
    		final ProgressDialog pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.progress_dialog_message));
			pd.show();
			final LookupSyncTask task = new LookupSyncTask(this);
	         task.setListener(new NetworkTask.NetworkTaskListener() {
	             @Override
	             public void OnTaskCompleted(boolean resultValue, boolean isCancelled) {
	                 if(isFinishing())
		            	 	return;
	                 if (pd != null && pd.isShowing())
	                     pd.dismiss();
	                 
	                 LookupDetailResult lookupResult = task.getResult();
	                 // On failure only error code 104 is handled. Every failure leaves the
	                 // preference unset, so the next onCreate tries again.
	                 if(!resultValue)
	                 {
	                 	if(lookupResult != null && lookupResult.getError() != null)
	                 	{
	                 		if(lookupResult.getError().getCode() == 104)
	                        {
	                        	 	String url = lookupResult.getError().getMessage();
	                        	 	if (!url.startsWith("http://") && !url.startsWith("https://"))
	                        	 		url= "http://" + url;
	                        	 	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                            startActivity(browserIntent);
	                        }
	                 	}
	                 }
	                 else
	                 {
	                	 	// The table is cleared before any rows are written. A failed write is
	                	 	// only logged and the loop goes on, but the flag is then left unset,
	                	 	// so the table is synced again.
	                	 	boolean synced = true;
	                   	try {
	          					UMApp.getApp().getDbHelper().deleteAll(Lookup.class);
	          				} catch (SQLException e) {
	          					e.printStackTrace();
	          					synced = false;
	          				}
	               	 	
	                   	 	// getLookups is read without a null check, so the success path expects
	                   	 	// a result that carries lookups. Each of the seven lists writes into
	                   	 	// the same Lookup table with the server's id and code, filling only
	                   	 	// the fields that kind uses. A null list is skipped.
	                   	 	InnerLookupDetail lookups = lookupResult.getLookups();
	                   	 	
	                   	 	if(lookups.getProjectCodeLookups() != null)
	                   	 	{
	                   	 		// Project code rows carry only the project code value, next to the
	                   	 		// id and code.
	                   	 		for (InnerLookup lup : lookups.getProjectCodeLookups()) {
	                   	 			Lookup projectcode = new Lookup();
	                   	 			projectcode.setSyncId(lup.getId());
	                   	 			projectcode.setLookupCode(lup.getLookupCode());
	                   		        projectcode.setProjectCode(lup.getLookupValue().getProjectCode());
	                   		        try {
	                   		        		UMApp.getApp().getDbHelper().fillObject(Lookup.class, projectcode);
	                   				} catch (SQLException e) {
	                   					e.printStackTrace();
	                   					synced = false;
	                   				}
	                   		    }
	                   	 	}
	                   	 	
	                   	 	if(lookups.getOfficer2Lookups() != null)
	                   	 	{
	                   	 		// Officer rows store both the name and the designation of the
	                   	 		// second officer value.
	                   	 		for (InnerLookup lup : lookups.getOfficer2Lookups()) {
	                   	 			Lookup officer2 = new Lookup();
	                   	 			officer2.setSyncId(lup.getId());
	                   	 			officer2.setLookupCode(lup.getLookupCode());
	                   	 			officer2.setOfficerName(lup.getLookupValue().getOfficerName());
	                   	 			officer2.setOfficerDesignation(lup.getLookupValue().getOfficerDesignation());
	                   		        try {
	                   		        		UMApp.getApp().getDbHelper().fillObject(Lookup.class, officer2);
	                   				} catch (SQLException e) {
	                   					e.printStackTrace();
	                   					synced = false;
	                   				}
	                   		    }
	                   	 	}
	                   	 	if(lookups.getContractorNameLookups() != null)
	                   	 	{
	                   	 		for (InnerLookup lup : lookups.getContractorNameLookups()) {
	                   	 			Lookup contractorname = new Lookup();
	                   	 		contractorname.setSyncId(lup.getId());
	                   	 		contractorname.setLookupCode(lup.getLookupCode());
	                   	 	contractorname.setContractorName(lup.getLookupValue().getContractorName());
	                   		        try {
	                   		        		UMApp.getApp().getDbHelper().fillObject(Lookup.class, contractorname);
	                   				} catch (SQLException e) {
	                   					e.printStackTrace();
	                   					synced = false;
	                   				}
	                   		    }
	                   	 	}
	                   	 	
	                   	 	if(lookups.getPlantLocationLookups() != null)
	                   	 	{
	                   	 		for (InnerLookup lup : lookups.getPlantLocationLookups()) {
	                   	 			Lookup plantlocation = new Lookup();
	                   	 			plantlocation.setSyncId(lup.getId());
	                   	 			plantlocation.setLookupCode(lup.getLookupCode());
	                   		        plantlocation.setPlantLocation(lup.getLookupValue().getPlantLocation());
	                   		        try {
	                   		        		UMApp.getApp().getDbHelper().fillObject(Lookup.class, plantlocation);
	                   				} catch (SQLException e) {
	                   					e.printStackTrace();
	                   					synced = false;
	                   				}
	                   		    }
	                   	 	}
	                   	 	if(lookups.getCheckingLocationLookups() != null)
	                   	 	{
	                   	 		for (InnerLookup lup : lookups.getCheckingLocationLookups()) {
	                   	 			Lookup checkinglocation = new Lookup();
	                   	 			checkinglocation.setSyncId(lup.getId());
	                   	 			checkinglocation.setLookupCode(lup.getLookupCode());
	                   		        checkinglocation.setCheckingLocation(lup.getLookupValue().getCheckingLocation());
	                   		        try {
	                   		        		UMApp.getApp().getDbHelper().fillObject(Lookup.class, checkinglocation);
	                   				} catch (SQLException e) {
	                   					e.printStackTrace();
	                   					synced = false;
	                   				}
	                   		    }
	                   	 	}
	                   	 	
	                   	 	if(lookups.getZoneRoadNameLookups() != null)
	                   	 	{
	                   	 		// Zone road rows keep the zone and the road name on the same row.
	                   	 		for (InnerLookup lup : lookups.getZoneRoadNameLookups()) {
	                   	 			Lookup zoneroadname = new Lookup();
	                   	 			zoneroadname.setSyncId(lup.getId());
	                   	 		zoneroadname.setLookupCode(lup.getLookupCode());
	                   	 		zoneroadname.setZone(lup.getLookupValue().getZone());
	                   	 		zoneroadname.setRoadName(lup.getLookupValue().getRoadName());
	                   		        try {
	                   		        		UMApp.getApp().getDbHelper().fillObject(Lookup.class, zoneroadname);
	                   				} catch (SQLException e) {
	                   					e.printStackTrace();
	                   					synced = false;
	                   				}
	                   		    }
	                   	 	}
	                   	 	// Yojana rows keep the two generic lookup values rather than named
	                   	 	// fields.
	                   	 	if(lookups.getYojanaLookups() != null)
	                   	 	{
	                   	 		for (InnerLookup lup : lookups.getYojanaLookups()) {
	                   	 			Lookup yojnas = new Lookup();
	                   	 			yojnas.setSyncId(lup.getId());
		                   	 		yojnas.setLookupCode(lup.getLookupCode());
	                   	 			yojnas.setLookupValue1(lup.getLookupValue().getValue1());
	                   	 			yojnas.setLookupValue2(lup.getLookupValue().getValue2());
	                   		        try {
	                   		        		UMApp.getApp().getDbHelper().fillObject(Lookup.class, yojnas);
	                   				} catch (SQLException e) {
	                   					e.printStackTrace();
	                   					synced = false;
	                   				}
	                   		    }
	                   	 	}
	                   	 	UMApp.getApp().getPrefs().setLookupSynced(synced);
	                 }
	             }
	         });
	         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	         	task.execute();
	         } else {
	         	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	         }
    	}
    }
    
	/**
	 * Attaches a right-side secondary menu over the content. The menu view is built once and kept
	 * in menu, so getMenuView and its avatar download run only on the first call.
	 */
	private void InitMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setMode(SlidingMenu.RIGHT);

        if (menu == null)
            menu = getMenuView();

        slidingMenu.setSecondaryMenu(menu);
    }

    protected void onPause() {
		super.onPause();
		// Stopping updates here pairs with the restart in onResume.
		stopLocationUpdates();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the check, so coming back from the profile screen runs the verification
		// prompt again.
		isEditProfileCalled = false;
		checkPhoneNumberIsVarified();
		// Before the client has connected, onConnected starts updates instead.
		if(mGoogleApiClient.isConnected()) {
			startLocationUpdates();
       }
        if (!isCheckUpgradeDilogShowing)
    	 	{
        	 	// Resetting isFirstService gives each resume's maintenance check its single retry
        	 	// again.
        	 	isFirstService = true;
        		CheckMaintenanceMode();	
    	 	}
        getnotificationUnreadCount();
        if (!isCheckUpgradeDilogShowing)
		     checkUpgrade();
        try {
      	   // Uses the result stored by the previous check. If any part of the chain is null, the
      	   // exception is swallowed and no dialog appears. Priority "C" shows an OK-only dialog
      	   // that opens the store listing for this package.
      	   if(checkUpgradeResult != null  && !isCheckUpgradeDilogShowing && UMApp.getAppVersion(this) < checkUpgradeResult.getUser().getUpgrade_300().getLatest_version() && checkUpgradeResult.getUser().getUpgrade_300().getPriority().equals("C"))
      	   {
                isCheckUpgradeDilogShowing =true;
          	   final AlertDialog dlg = new AlertDialog(FieldAppHomeScreenActivity.this);
                dlg.setTitle(R.string.check_upgrade_dialog_title);
                dlg.setMessage(checkUpgradeResult.getUser().getUpgrade_300().getRelease_notes());
                dlg.setOkText(R.string.critical_upgrade_btn_text);
                dlg.setOkButtonListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
          		      startActivity(intent);
      				isCheckUpgradeDilogShowing =false;
                    	   dlg.dismiss();
                    }
                });
                dlg.show();
      		}
		} catch (Exception e) {
		}
       // Counts drafts on a separate thread and posts the total to the UI. Four kinds are filtered
       // by the current user id, while InspectionReports and LeaseInspection count every row. Any
       // failure is only printed and leaves the previous counts.
       new Thread(new Runnable() {
           public void run() {
               try {
                   QueryBuilder<Stokiest, ?> stokiestQb = UMApp.getApp().getDbHelper().getDao(Stokiest.class).queryBuilder();
                   stokiestQb.orderBy("date", false);
                   stokiestQb.where().eq("userId", UMApp.getApp().getPrefs().getUserID());

                   numDraftStockiestInspection = stokiestQb.query().size();
                   stokiestQb.clear();
                   QueryBuilder<QuarryPermit, ?> queryBuilder = UMApp.getApp().getDbHelper().getDao(QuarryPermit.class).queryBuilder();
                   queryBuilder.orderBy("date", false);
                   queryBuilder.where().eq("userId", UMApp.getApp().getPrefs().getUserID());

                   numDraftQuarryInspection = queryBuilder.query().size();
                   queryBuilder.clear();

                   QueryBuilder<RoadInspection, ?> roadQb = UMApp.getApp().getDbHelper().getDao(RoadInspection.class).queryBuilder();
                   roadQb.orderBy("date", false);
                   roadQb.where().eq("userId", UMApp.getApp().getPrefs().getUserID());

                   numDraftVehicleChecking = roadQb.query().size();
                   roadQb.clear();

	                 QueryBuilder<Leasetechnicalreports, ?> leaseTechQb = UMApp.getApp().getDbHelper().getDao(Leasetechnicalreports.class).queryBuilder();
	                 leaseTechQb.orderBy("created_at", false);
	                 leaseTechQb.where().eq("userId", UMApp.getApp().getPrefs().getUserID());

	                 numDraftSpotInspection = leaseTechQb.query().size();
	                 leaseTechQb.clear();
                   
                   numDraftReports = UMApp.getApp().getDbHelper().getAll(InspectionReports.class).size();
                   numDraftLeaseInspection = UMApp.getApp().getDbHelper().getAll(LeaseInspection.class).size();
                   
                   runOnUiThread(new Runnable() {
             			@Override
             			public void run() {
             				// Example: 2 reports, 1 lease inspection and nothing else give 3,
             				// which is shown in the badge. A total of 0 hides both the badge and
             				// the draft tile.
             				int num = numDraftReports + numDraftLeaseInspection + numDraftSpotInspection + numDraftStockiestInspection + numDraftQuarryInspection + numDraftVehicleChecking;
             				tfDraftCount.setText("" + num);
                        tfDraftCount.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
                           llDraft.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
             			}
             		});
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       }).start();
    }

    /**
     * Toggles the right-hand menu: while the secondary menu is showing, the content is brought
     * back, otherwise the menu opens.
     */
    public void btnMenuClicked(View view) {

        if (slidingMenu.isShown())
            slidingMenu.showContent();

        if (slidingMenu.isSecondaryMenuShowing())
            slidingMenu.showContent();
        else
            slidingMenu.showSecondaryMenu();

    }

     /**
      * Sets the screen's state from preferences. It is called from onCreate and again after each
      * successful upgrade check, and each call attaches a fresh cbLeave listener in place of the
      * previous one.
      */
     void initControls() {
		if (UMApp.isDebug)
            ivMenu.setBackgroundColor(Color.RED);
        else
            ivMenu.setBackgroundColor(Color.TRANSPARENT);

       Prefs prefs = UMApp.getApp().getPrefs();
       tfTitle.setText("Welcome, " + String.format("%s %s", prefs.getUserFirstname(), prefs.getUserLastname()));
       textMessage.setVisibility(View.GONE);
		// Sets the first GPS attendance visibility from the preference. setMenuList, which runs
		// last, overrides it when the server menu has a "mark_for_attendance" entry.
		if(UMApp.getApp().getPrefs().isGpsAttendanceEnable())
		{
			llGPSAttendance.setVisibility(View.VISIBLE);
		}
		else
		{
			llGPSAttendance.setVisibility(View.GONE);
		}

       // quick access only for user roles 4 and 5 in the smart city app
       if ((UMApp.getApp().getPrefs().getUserRole() == 5 || UMApp.getApp().getPrefs().getUserRole() == 4) && UMApp.getApp().isSmartcity())
           llQuickAccess.setVisibility(View.VISIBLE);
       else
           llQuickAccess.setVisibility(View.GONE);
      
		cbLeave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click listener runs after the box has toggled, so an unchecked box means the
				// user is turning vacation mode off.
				if(!cbLeave.isChecked())
					 disableVacationMode();
				
			}
		});
		setMenuList();
	}
	
	/**
	 * Matches each server menu entry by its fixed name to one tile, labels the tile with the
	 * entry's nav name, and shows it only when isVisible() is 1. Names without a tile are ignored,
	 * tiles without an entry keep their current state, and a null list leaves every tile
	 * unchanged.
	 */
	void setMenuList()
	{
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null){
			for (InnerMenu innerMenu : menuList) {
				if (innerMenu.getName().equals("other_duties")){
					textFieldReports.setText(innerMenu.getNavName());
					// Besides its tile, this entry decides the quick create-inspection icon; the
					// attendance entry below decides the quick attendance icon.
					checkQuickAccess(innerMenu,"create_new_inspection_report");
					if(innerMenu.isVisible() == 1)
						llFieldReports.setVisibility(View.VISIBLE);
					else
						llFieldReports.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("mark_for_attendance")){
					textGpsAttendance.setText(innerMenu.getNavName());
					checkQuickAccess(innerMenu,"mark_today's_attendance");
					if(innerMenu.isVisible() == 1)
						llGPSAttendance.setVisibility(View.VISIBLE);
					else
						llGPSAttendance.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("approved_leases")){
					textLease.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llLease.setVisibility(View.VISIBLE);
					else
						llLease.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("approved_stockiest")){
					textStockiestLease.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llStockiestLease.setVisibility(View.VISIBLE);
					else
						llStockiestLease.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("lease_inspection")){
					textLeaseInspection.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llLeaseInspection.setVisibility(View.VISIBLE);
					else
						llLeaseInspection.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("mine_road_checking")){
					textRoadInspection.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llRoadInspection.setVisibility(View.VISIBLE);
					else
						llRoadInspection.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("spot_inspection")){
					textLeaseTechInspection.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llLeaseTechInspection.setVisibility(View.VISIBLE);
					else
						llLeaseTechInspection.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("ilms_integration")){
					textILMSIntegration.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llILMSIntegration.setVisibility(View.VISIBLE);
					else
						llILMSIntegration.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("stockiest_inspection")){
					textStockiestInspections.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llStockiestInspections.setVisibility(View.VISIBLE);
					else
						llStockiestInspections.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("notifications")){
					textNotification.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llNotification.setVisibility(View.VISIBLE);
					else
						llNotification.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("quarry_permit_inspection")){
					textQueryPermitInspections.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llQueryPermitInspections.setVisibility(View.VISIBLE);
					else
						llQueryPermitInspections.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("fs_order")){
					tvFSOrder.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llFSOrder.setVisibility(View.VISIBLE);
					else
						llFSOrder.setVisibility(View.GONE);
				}
				else if (innerMenu.getName().equals("fs_report")){
					tvFSReport.setText(innerMenu.getNavName());
					if(innerMenu.isVisible() == 1)
						llFSReport.setVisibility(View.VISIBLE);
					else
						llFSReport.setVisibility(View.GONE);
				}
                else if (innerMenu.getName().equals("citizen_issues")){
                    textCitizenIssues.setText(innerMenu.getNavName());
                    if(innerMenu.isVisible() == 1)
                        llViewCitizenIssues.setVisibility(View.VISIBLE);
                    else
                        llViewCitizenIssues.setVisibility(View.GONE);
                }
                else if (innerMenu.getName().equals("check_post_vehicle_checking")){
                    textCheckPost.setText(innerMenu.getNavName());
                    if(innerMenu.isVisible() == 1)
                        llCheckPost.setVisibility(View.VISIBLE);
                    else
                        llCheckPost.setVisibility(View.GONE);
                }
                else if (innerMenu.getName().equals("project_tracking")){
                    ((TextView) findViewById(R.id.textProjectTracking)).setText(innerMenu.getNavName());
                    findViewById(R.id.llProjectTracking).setVisibility(innerMenu.isVisible() == 1 ? View.VISIBLE : View.GONE);
                }
                else if (innerMenu.getName().equals("road_checking")){
                    ((TextView) findViewById(R.id.textRCF)).setText(innerMenu.getNavName());
                    findViewById(R.id.llRCF).setVisibility(innerMenu.isVisible() == 1 ? View.VISIBLE : View.GONE);
                }
			}
		}
	}

    /**
     * Shows a quick icon when the parent entry is visible and neither a "my_stuff" child nor the
     * sub-entry named itemName under it is hidden. Example: all three visible shows the icon and
     * stores the sub-entry's nav name; a hidden my_stuff hides it. If my_stuff or the sub-entry is
     * missing, the icon stays shown and the stored label keeps its old value. Other itemName
     * values change nothing.
     */
    public void checkQuickAccess(InnerMenu innerMenu,String itemName){
        boolean flag = false;
        if(itemName.equalsIgnoreCase("create_new_inspection_report")){
            if(innerMenu.isVisible() == 1)
                flag = true;
            if(flag){
                // getChildMenu and getSubChildMenu are iterated directly, so a visible parent must
                // carry non-null child lists. The first branch matches "my_stuff"
                // case-sensitively, the second ignores case.
                for(InnerMenu child:innerMenu.getChildMenu()){
                    if(child.getName().equals("my_stuff")){
                        if(child.isVisible() != 1){
                            flag = false;
                            break;
                        }
                        for(InnerMenu subChild:child.getSubChildMenu()){
                            if(subChild.getName().equalsIgnoreCase(itemName)){
                                if(subChild.isVisible() != 1) {
                                    flag = false;
                                    break;
                                }else {
                                    createFieldInspectionNavName = subChild.getNavName();
                                }
                            }
                        }
                    }
                }
            }
            ivCreateFI.setVisibility(flag ? View.VISIBLE:View.GONE);
        }else if(itemName.equalsIgnoreCase("mark_today's_attendance")){
            if(innerMenu.isVisible() == 1)
                flag = true;
            if(flag){
                for(InnerMenu child:innerMenu.getChildMenu()){
                    if(child.getName().equalsIgnoreCase("my_stuff")){
                        if(child.isVisible() != 1){
                            flag = false;
                            break;
                        }
                        for(InnerMenu subChild:child.getSubChildMenu()){
                            if(subChild.getName().equalsIgnoreCase(itemName)){
                                if(subChild.isVisible() != 1) {
                                    flag = false;
                                    break;
                                }else {
                                    markAttendanceNavName = subChild.getNavName();
                                }
                            }
                        }
                    }
                }
            }
            ivMarkAttendance.setVisibility(flag ? View.VISIBLE:View.GONE);
        }
    }
    /**
     * Sends the app version to the upgrade check, plus the coordinates on the first check after a
     * fix is known. Its reply drives most of this screen's server-controlled state. Nothing is
     * sent while offline.
     */
    private void checkUpgrade() {
        if (noInternet())
            return;
        final CheckUpgradetask task = new CheckUpgradetask(this);
     	
        if(!isGPSLogDone)
        {
     	   if(myLocation != null)
        	   {
        	   		task.setLocation(new LatLng(myLocation.getLatitude(),myLocation.getLongitude()));
        	   		isGPSLogDone = true;
        	   }
        }
        
        task.setAppVersion(UMApp.getAppVersion(this)+"");
        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean resultValue, boolean isCancelled) {
                 if(isFinishing())
	            	 	return;
                 // The result is stored before the success test so onResume can show a critical
                 // upgrade from it on a later resume.
                 checkUpgradeResult = task.getResult();
                 if(!resultValue)
                 {
                	
                 	if(checkUpgradeResult != null && checkUpgradeResult.getError() != null)
                 	{
                 		// Error 104 opens its message as a web address, 302 logs out after OK, and
                 		// 409 marks the number unverified and prompts at once.
                 		if(checkUpgradeResult.getError().getCode() == 104)
                        {
                        	 	String url = checkUpgradeResult.getError().getMessage();
                        	 	if (!url.startsWith("http://") && !url.startsWith("https://"))
                        	 		url= "http://" + url;
                        	 	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }
                 		else if(checkUpgradeResult.getError().getCode() == 302)
                        {
                         	if(!isFinishing())
                         	{
	                         		AlertDialog dialog =new AlertDialog(FieldAppHomeScreenActivity.this);
	                         dialog.setMessage(checkUpgradeResult.getError().getMessage());
	                         dialog.setOkButtonListener(new View.OnClickListener() {
	                                @Override
	                                public void onClick(View view) {
	                                	logout();
	                                }
	                            });
	                         dialog.show();
                         	}
                        }
                 		else if(checkUpgradeResult.getError().getCode() == 409)
						{
							UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
							checkPhoneNumberIsVarified();
						}
                 	}
                  	
                 }
                 else if (checkUpgradeResult != null) 
                 {
                   // Collects the names of the secondary lists whose counters rose; localUpdate
                   // sends them as request parameters.
                   ArrayList<String> param = new ArrayList<String>();
						Prefs pref = UMApp.getApp().getPrefs();
						// A successful check marks the number as verified. Feature switches and
						// the menu list are stored before initControls rebuilds the tiles from
						// them.
						pref.setUserMobileNumberVerified(true);
                 	pref.setProjectMontitoringEnable(checkUpgradeResult.getUser().isProjectMonitoring());
                 	pref.setGpsAttendanceEnable(checkUpgradeResult.getUser().isGpsAttendanceEnable());
                 	pref.setRoadCheckingEnable(checkUpgradeResult.getUser().isRoadCheckingEnable());
                        pref.setVideo_for_citizen_issue(checkUpgradeResult.getUser().isVideoForCitizenIssue());
                        pref.setVideo_for_field_report(checkUpgradeResult.getUser().isVideoForFieldReport());
                        pref.setVideo_for_rcf(checkUpgradeResult.getUser().isVideoForRcf());
                     pref.setOfflineMode(checkUpgradeResult.getUser().getOfflineMode());
						pref.setMenuList(checkUpgradeResult.getMenuList());
						initControls();
						
						// This banner and the one from CheckMaintenanceMode share textMessage, so
						// whichever reply arrives last decides it.
						String message = checkUpgradeResult.getUser().getUpgrade_300().getScheduledSystemMaintenanceMessage();
						if (message != null && !message.equals("")) {
							textMessage.setVisibility(View.VISIBLE);
							textMessage.setText(message);
						} else {
							textMessage.setVisibility(View.GONE);
						}
                    checkUpgradeDialog(checkUpgradeResult);
                    // The server's vacation state is applied only while no confirmation dialog is
                    // open.
                    if(!isLeaveDialogShowing ){
                        llVacationMode.setVisibility(checkUpgradeResult.isVacationMode() == true ? View.VISIBLE : View.GONE);
                        cbLeave.setChecked(checkUpgradeResult.isVacationMode());
                    }

                     // Every counter works the same way: when the server value is above the stored
                     // one, the new value is saved at once and the kind is marked for download.
                     // Example: server category counter 7 against a stored 5 raises the flag and
                     // stores 7; the next check compares 7 with 7 and marks nothing.
                     if (checkUpgradeResult.getUser().getCategoryUpgrade() > UMApp.getApp().getPrefs().getCategoryUpgradeCount()) {
                         requestCategoryUpdate=true;
                         UMApp.getApp().getPrefs().setCategoryUpgradeCount(checkUpgradeResult.getUser().getCategoryUpgrade());
                     }

                     if (checkUpgradeResult.getUser().getZoneUpgrade() > UMApp.getApp().getPrefs().getZoneUpgradeCount()) {
                         requestZoneUpdate=true;
                         UMApp.getApp().getPrefs().setZoneUpgradeCount(checkUpgradeResult.getUser().getZoneUpgrade());
                     }

                     if (checkUpgradeResult.getUser().getOfficeUpgrade() > UMApp.getApp().getPrefs().getOfficeUpgradeCount()) {
                         requestOfficeUpdate=true;
                         UMApp.getApp().getPrefs().setOfficeUpgradeCount(checkUpgradeResult.getUser().getOfficeUpgrade());
                     }

                     if (checkUpgradeResult.getServerDepartmentUpgrade() > UMApp.getApp().getPrefs().getDepartmentUpgradeCount()) {
                         UMApp.getApp().getPrefs().setDepartmentUpgradeCount(checkUpgradeResult.getServerDepartmentUpgrade());
                         requestDepartmentUpdate = true;
                     }

                     if (checkUpgradeResult.getServerDepartmentUpgrade() > UMApp.getApp().getPrefs().getDepartmentUpgradeCount()) {
                         UMApp.getApp().getPrefs().setDepartmentUpgradeCount(checkUpgradeResult.getServerDepartmentUpgrade());
                         requestDepartmentUpdate = true;
                     }

                     // For the lists named in param the counter is saved before the download, so
                     // no in-memory flag stays behind if that download fails.
                     if (checkUpgradeResult.getUser().getDesignationUpgrade() > UMApp.getApp().getPrefs().getDesignationUpgradeCount()) {
                         UMApp.getApp().getPrefs().setDesignationUpgradeCount(checkUpgradeResult.getUser().getDesignationUpgrade());
                         param.add(getString(R.string.request_designation));
                     }

                     if (checkUpgradeResult.getUser().getMineralUpgrade() > UMApp.getApp().getPrefs().getMineralUpgradeCount()) {
                         UMApp.getApp().getPrefs().setMineralUpgradeCount(checkUpgradeResult.getUser().getMineralUpgrade());
                         param.add(getString(R.string.request_minerals));
                     }

                     if (checkUpgradeResult.getUser().getIssueStatusUpgrade() > UMApp.getApp().getPrefs().getIssueStatusUpgradeCount()) {
                         UMApp.getApp().getPrefs().setIssueStatusUpgradeCount(checkUpgradeResult.getUser().getIssueStatusUpgrade());
                         param.add(getString(R.string.request_issue_status));
                     }

                     if (checkUpgradeResult.getUser().getIssueTagUpgrade() > UMApp.getApp().getPrefs().getIssueTagUpgradeCount()) {
                         UMApp.getApp().getPrefs().setIssueTagUpgradeCount(checkUpgradeResult.getUser().getIssueTagUpgrade());
                         param.add(getString(R.string.request_issue_tag));
                     }

                     if (checkUpgradeResult.getUser().getIssuePriorityUpgrade() > UMApp.getApp().getPrefs().getIssuePriorityUpgradeCount()) {
                         UMApp.getApp().getPrefs().setIssuePriorityUpgradeCount(checkUpgradeResult.getUser().getIssuePriorityUpgrade());
                         param.add(getString(R.string.request_issue_priority));
                     }

                     if (checkUpgradeResult.getUser().getLeaveTypeUpgrade() > UMApp.getApp().getPrefs().getLeaveTypeUpgradeCount()) {
                         UMApp.getApp().getPrefs().setLeaveTypeUpgradeCount(checkUpgradeResult.getUser().getLeaveTypeUpgrade());
                         param.add(getString(R.string.request_leave_type));
                     }

                     if (checkUpgradeResult.getUser().getChannelUpgrade() > UMApp.getApp().getPrefs().getChannelUpgradeCount()) {
                         UMApp.getApp().getPrefs().setChannelUpgradeCount(checkUpgradeResult.getUser().getChannelUpgrade());
                         param.add(getString(R.string.request_channels));
                     }

                     if (checkUpgradeResult.getUser().getUserRoleUpgrade() > UMApp.getApp().getPrefs().getUserRoleUpgradeCount()) {
                         UMApp.getApp().getPrefs().setUserRoleUpgradeCount(checkUpgradeResult.getUser().getUserRoleUpgrade());
                         param.add(getString(R.string.request_user_role_type));
                     }

                     if (checkUpgradeResult.getUser().getAttendancePurposeUpgrade() > UMApp.getApp().getPrefs().getAttendancePurposeUpgradeCount()) {
                         UMApp.getApp().getPrefs().setAttendancePurposeUpgradeCount(checkUpgradeResult.getUser().getAttendancePurposeUpgrade());
                         param.add(getString(R.string.request_attendance_purpose));
                     }


                     // Nothing is fetched when no flag is raised and param is empty.
                     if (requestCategoryUpdate || requestZoneUpdate || requestDepartmentUpdate || requestOfficeUpdate || param.size() > 0)
							{
                         localUpdate(param);
							}	
                 }
            }
        });
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    
    /**
     * Asks whether the app is in maintenance. A failure with error code 0 on the first attempt
     * retries once with isFirstService false, and that flag is also handed to the task. Cancelled
     * tasks change nothing.
     */
    private void CheckMaintenanceMode() 
    {
		 if (noInternet())
	            return;
        checkMaintenanceTask = new CheckMaintenanceTask(this);
        checkMaintenanceTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean resultValue, boolean isCancelled) {
            		if(isFinishing())
       	                return;
            		
                if (isCancelled)
                    return;

                MaintenanceResult maintenanceResult = checkMaintenanceTask.getResult();

                if (!resultValue) {
                	if(maintenanceResult != null && maintenanceResult.getError() != null )
                		{
                		if( maintenanceResult.getError().getCode() == 0 && isFirstService)
                		{
                			isFirstService =false;
                			CheckMaintenanceMode();
                		}
                		}
                } else {
                	 if( maintenanceResult != null  && maintenanceResult.getApps() != null && maintenanceResult.getApps().size() > 0){
						// Only the first app entry of the reply is read.
						InnerMaintenanceMode maintenanceMode = maintenanceResult.getApps().get(0);
                        if( maintenanceResult != null  && maintenanceResult.getApps() != null && maintenanceResult.getApps().size() > 0  && maintenanceMode.getMaintenanceMessage() != null && maintenanceMode.isMode())
                        {
                        	
                        		// With maintenance on and a message present, a non-cancelable
                        		// alert with no buttons is shown, so Back does not close it.
                        		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FieldAppHomeScreenActivity.this);
                        		builder.setTitle(R.string.app_name);
                        		builder.setMessage(maintenanceMode.getMaintenanceMessage());
     						android.app.AlertDialog alert = builder.create();
     						alert.setCancelable(false);
     						alert.show();
                        }
                        // A null or empty scheduled-maintenance text hides the banner.
                        if(maintenanceMode.getScheduledSystemMaintenanceMessage() != null && !TextUtils.isEmpty(maintenanceMode.getScheduledSystemMaintenanceMessage()))
                        {
                        		textMessage.setVisibility(View.VISIBLE);
                        		textMessage.setText(maintenanceMode.getScheduledSystemMaintenanceMessage());
                        }
                        else
                        {
                        		textMessage.setVisibility(View.GONE);
                        }
                	 }
                }
            }
        });
        checkMaintenanceTask.setForFirstService(isFirstService);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	checkMaintenanceTask.execute();
        } else {
        	checkMaintenanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}
	
    /**
     * Requests only the unread notification count. A count of 0 hides the badge and any other
     * count shows it. On success the count is read without a null check; errors 104 and 302 open
     * the message as an address or log out.
     */
    private void getnotificationUnreadCount() {
        if (noInternet())
            return;
        final GetNewsFeedTask getNewsFeedTask = new GetNewsFeedTask(this);
        getNewsFeedTask.setType("count");
        getNewsFeedTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean resultValue, boolean isCancelled) {
            		if(isFinishing())
            			return;
                NewsFeedResult notificationUnreadResult = getNewsFeedTask.getResult();

                if (!resultValue) {
					if (notificationUnreadResult != null && notificationUnreadResult.getError() != null) {
						if(notificationUnreadResult.getError().getCode() == 104)
                        {
                        	 	String url = notificationUnreadResult.getError().getMessage();
                        	 	if (!url.startsWith("http://") && !url.startsWith("https://"))
                        	 		url = "http://" + url;
                        	 	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }
						else if(notificationUnreadResult.getError().getCode() == 302)
						{
							logout();
						}
					}

                } else {
                    if (notificationUnreadResult.getTotalCount() == 0) {
                        textNotificationCount.setVisibility(View.GONE);
                    } else {
                        textNotificationCount.setText("" + notificationUnreadResult.getTotalCount());
                        textNotificationCount.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getNewsFeedTask.execute();
        } else {
            getNewsFeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Downloads the lists that the flags and param ask for, behind a non-cancelable progress
     * dialog. When offline or finishing, nothing is sent and the flags stay raised for the next
     * check.
     */
    private void localUpdate(ArrayList<String> param) {
        if (noInternet())
            return;
        if(isFinishing())
        		return;
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_zone_dialog_message));
        pd.show();

        final LocalUpdateTask task = new LocalUpdateTask(this);
        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean resultValue, boolean isCancelled) {
            		if(isFinishing())
            			return;
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                LocalResult localResult = task.getResult();
                if (!resultValue) {
                	if(localResult != null && localResult.getError() != null)
                	{
                		if(localResult.getError().getCode() == 104)
                        {
                        	 	String url = localResult.getError().getMessage();
                        	 	if (!url.startsWith("http://") && !url.startsWith("https://"))
                        	 		url = "http://" + url;
                        	 	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }
                	}
                } else {
                    try {
                    		if(localResult != null){
                    		// The named lists asked for in param come back beside the flagged kinds;
                    		// each one that came back replaces its table.
                    		storeLookups(AttendancePurpose.class, localResult.getAttendancePurposeUpgrade());
                    		// Each call replaces one table only when the reply carries that list.
                    		// The first SQLException ends the whole block in the outer catch,
                    		// skipping every later table.
                    		storeLookups(Designation.class, localResult.getDesignation());
                    		storeLookups(IssueChannel.class, localResult.getChannels());
                    		storeLookups(IssuePriority.class, localResult.getIssuepriority());
                    		storeLookups(IssueStatus.class, localResult.getIssuestatus());
                    		storeLookups(IssueTag.class, localResult.getIssuetag());
                    		storeLookups(LeaveType.class, localResult.getLeaveType());
                    		storeLookups(UserRole.class, localResult.getUserRoleUpgrade());
                    		// The server sends minerals as plain names, so each is wrapped in a
                    		// Mineral row before the table is replaced.
                    		if (localResult.getMinerals() != null) {
                    			List<Mineral> minerals = new ArrayList<Mineral>();
                    			for (String name : localResult.getMinerals()) {
                    				Mineral mineral = new Mineral();
                    				mineral.setName(name);
                    				minerals.add(mineral);
                    			}
                    			storeLookups(Mineral.class, minerals);
                    		}
                        // Categories and their subcategories are cleared together and refilled
                        // from the same reply, then the shared search filter is reset.
                        if (requestCategoryUpdate && localResult.getCategories() != null) {
                            try {
                            	UMApp.getApp().getDbHelper().deleteAll(RequestType.class);
                            	UMApp.getApp().getDbHelper().deleteAll(SubRequestType.class);

                            	UMApp.getApp().getDbHelper().fillObjects(RequestType.class, localResult.getCategories());
                                for (int i = 0; i < localResult.getCategories().size(); i++) {
                                	UMApp.getApp().getDbHelper().fillObjects(SubRequestType.class,localResult.getCategories().get(i).getSubcategories());
                                }

                             UMApp.getApp().getSearchFilter().reset(FieldAppHomeScreenActivity.this, true);
                             // The flag is cleared only after a complete write, so a failed write
                             // is tried again by the next upgrade check in this activity.
                             requestCategoryUpdate = false;
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // Zones and wards follow the same pattern: both tables are cleared, then
                        // wards are filled per zone from the zone's own list.
                        if (requestZoneUpdate && localResult.getZones() != null) {
                            try {
                                UMApp.getApp().getDbHelper().deleteAll(Zone.class);
                                UMApp.getApp().getDbHelper().deleteAll(Ward.class);

                                UMApp.getApp().getDbHelper().fillObjects(Zone.class, localResult.getZones());
                                for (int i = 0; i < localResult.getZones().size(); i++) {
                                    UMApp.getApp().getDbHelper().fillObjects(Ward.class, localResult.getZones().get(i).getWards());
                                }

                                UMApp.getApp().getSearchFilter().reset(FieldAppHomeScreenActivity.this, true);
                                requestZoneUpdate = false;
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        if (requestDepartmentUpdate && localResult.getDepartments() != null) {
                        		try {
                                UMApp.getApp().getDbHelper().deleteAll(Department.class);
                                UMApp.getApp().getDbHelper().deleteAll(SubDepartment.class);

                                UMApp.getApp().getDbHelper().fillObjects(Department.class, localResult.getDepartments());
                                // Departments whose subdepartment list is null add no
                                // subdepartment rows.
                                for (int i = 0; i < localResult.getDepartments().size(); i++) {
                                	if(localResult.getDepartments().get(i).getSubdepartments() != null){
                                    UMApp.getApp().getDbHelper().fillObjects(SubDepartment.class, localResult.getDepartments().get(i).getSubdepartments());
                                }
                                }
                                requestDepartmentUpdate = false;
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // This block has no inner try, so a failure goes to the outer catch and
                        // leaves requestOfficeUpdate raised.
                        if (requestOfficeUpdate && task.getResult().getOffices() != null) {
                            UMApp.getApp().getDbHelper().deleteAll(Office.class);
                            UMApp.getApp().getDbHelper().fillObjects(Office.class, localResult.getOffices());
                            requestOfficeUpdate = false;
                        }
                    }
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The flags are copied into the task before it starts, so changes made while it runs do
        // not alter this request.
        task.setRequestForCategory(requestCategoryUpdate);
        task.setRequestForDepartment(requestDepartmentUpdate);
        task.setRequestForZone(requestZoneUpdate);
        task.setRequestForOffice(requestOfficeUpdate);

        task.setRequestParams(param);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Replaces a whole table: null rows leave it untouched, and an empty list still clears it.
     * Exceptions go back to localUpdate's outer catch.
     */
    private <T> void storeLookups(Class<T> clazz, List<T> rows) throws SQLException {
        if (rows == null)
            return;
        UMApp.getApp().getDbHelper().deleteAll(clazz);
        UMApp.getApp().getDbHelper().fillObjects(clazz, rows);
    }

    /**
     * The guard keeps an open upgrade dialog from being stacked. Nothing is shown unless the
     * installed version is below the latest one.
     */
    void checkUpgradeDialog(CheckUpgradeResult checkUpgradeResult) {
        if (isCheckUpgradeDilogShowing)
            return;
        if(UMApp.getAppVersion(this) <checkUpgradeResult.getUser().getUpgrade_300().getLatest_version()){
	        // Priority "C" offers only the upgrade button, and the flag stays set until it is
	        // tapped.
	        if (checkUpgradeResult.getUser().getUpgrade_300().getPriority().equals("C")) {
	        	isCheckUpgradeDilogShowing =true;
		        final AlertDialog dlg = new AlertDialog(this);
		        dlg.setTitle(R.string.check_upgrade_dialog_title);
		        dlg.setMessage(checkUpgradeResult.getUser().getUpgrade_300().getRelease_notes());
		        dlg.setOkText(R.string.critical_upgrade_btn_text);
		        dlg.setOkButtonListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
          		      startActivity(intent);
          		      isCheckUpgradeDilogShowing =false;
		                dlg.dismiss();
		            }
		        });
		
		        dlg.show();
	        } else {
	        	int ReminderDays = checkUpgradeResult.getUser().getUpgrade_300().getReminder_days();
	        	
	        	long getlastTime = UMApp.getApp().getPrefs().getLastUpgradeCall();
	        	 Calendar c = Calendar.getInstance();
	            long currentTime = c.getTimeInMillis();
	            // A gap in milliseconds divided by 86,400,000 gives whole days. Example: a last
	            // reminder 3.5 days ago gives 3, so with reminder days 3 the dialog shows and the
	            // current time is saved; with 4 it waits.
	            int daysDiff	 = (int) ((currentTime - getlastTime)  / (1000 * 60 * 60 * 24));
	            if(daysDiff >=  ReminderDays )
	            {
		        	isCheckUpgradeDilogShowing =true;
		        	UMApp.getApp().getPrefs().setLastUpgradeCall(currentTime);
			        final YesNoDialog dlg = new YesNoDialog(this);
			        dlg.setTitle(R.string.check_upgrade_dialog_title);
			        dlg.setMessage(checkUpgradeResult.getUser().getUpgrade_300().getRelease_notes());
			        dlg.setLeftText(R.string.skip);
			        dlg.setRightText(R.string.critical_upgrade_btn_text);
			        dlg.setRightButtonListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
	          		      startActivity(intent);
	          		      isCheckUpgradeDilogShowing =false;
			                dlg.dismiss();
			            }
			        });
			        dlg.setLeftButtonListener(new View.OnClickListener() {
			            public void onClick(View v) {
			                 // Skip clears the flag, so a later resume checks again and reminds
			                 // once the reminder days have passed.
			                 dlg.dismiss();
			                 isCheckUpgradeDilogShowing =false;
			            }
			        });
			        dlg.show();
	        	}
	        	
	        }
        }
    }

    /**
     * Passes the counts from the last background query; before that query finishes they are all 0.
     */
    public void onDraftClick(View view) {
        Intent intent = new Intent(this, DraftMenuActivity.class);
        intent.putExtra("title", tfDraft.getText().toString().trim());
        intent.putExtra("count_reports", numDraftReports);
        intent.putExtra("count_lease_inspection", numDraftLeaseInspection);
        intent.putExtra("count_spot_inspection", numDraftSpotInspection);
        intent.putExtra("count_stockiest_inspection", numDraftStockiestInspection);
        intent.putExtra("count_quarry_inspection", numDraftQuarryInspection);
        intent.putExtra("count_vehicle_checking", numDraftVehicleChecking);
        startActivity(intent);
    }

    public void onCitizenIssueClick(View view) {
        Intent intent = new Intent(this, CitizenIssueMenuActivity.class);

        intent.putExtra("title", textCitizenIssues.getText().toString().trim());
        startActivity(intent);
    }

    public void onNotificationClick(View v){
    	FlurryAgent.logEvent("Notification clicked");
    	Intent intent = new Intent(this, NotificationsActivity.class);
         intent.putExtra("title", textNotification.getText().toString());
         startActivity(intent);
    }

    public void onCheckPostClick(View view) {
        FlurryAgent.logEvent("CheckPost clicked");
        Intent intent = new Intent(this, CheckPostMenuActivity.class);
        intent.putExtra("extra_title", textCheckPost.getText().toString());
        startActivity(intent);
    }

    public void onFeedbackClick(View view) {
        Intent intent = new Intent(this, FeedbackListActivity.class);
        intent.putExtra("title", textFeedback.getText().toString().trim());
        startActivity(intent);
    }

	/**
	 * The yojana documents whose report forms the lookup sync above prepares.
	 */
	public void onYojanaClick(View view) {
		Intent intent = new Intent(this, YojanaListActivity.class);
		intent.putExtra("title", ((TextView) findViewById(R.id.textYojana)).getText().toString().trim());
		startActivity(intent);
	}

	public void onApprovedLeaseClicked(View view) {
		FlurryAgent.logEvent("Approved Lease clicked");
		Intent intent = new Intent(this, ApprovedLeaseMenuActivity.class);
		intent.putExtra("title", textLease.getText().toString());
		// The last fix is attached only when one is known; the menu activities get no location
		// extra otherwise.
		if(myLocation != null)
			intent.putExtra("extra.location", myLocation) ;
		startActivity(intent);
	}

	public void onApprovedStockiestLeaseClicked(View view) {
		FlurryAgent.logEvent("Approved Stockiest clicked");
		Intent intent = new Intent(this, ApprovedStockiestMenuActivity.class);
		intent.putExtra("title", textStockiestLease.getText().toString());
		if(myLocation != null)
			intent.putExtra("extra.location", myLocation) ;
		startActivity(intent);
	}
	public void onLeaseInspectionClicked(View view) {
		FlurryAgent.logEvent("Lease Inspection clicked");
		Intent intent = new Intent(this, LeaseInspectionMenuActivity.class);
		intent.putExtra("title", textLeaseInspection.getText().toString());
		if(myLocation != null)
			intent.putExtra("extra.location", myLocation) ;
		startActivity(intent);
	}

	public void onSpotInspectionClicked(View view) {
		FlurryAgent.logEvent("Spot Inspection clicked");
    	Intent intent = new Intent(this, SpotInspectionMenuActivity.class);
    	 	intent.putExtra("title", textLeaseTechInspection.getText().toString());
    	 	if(myLocation != null)
		 	intent.putExtra("extra.location", myLocation) ;
    	 	
    	 	 startActivity(intent);
	}


	public void onFieldReportsClick(View view) {
		FlurryAgent.logEvent("Field Reports clicked");
		Intent intent = new Intent(this, FieldReportMenuActivity.class);
		intent.putExtra("title", textFieldReports.getText().toString());
		if(myLocation != null)
			intent.putExtra("extra.location", myLocation) ;
		startActivity(intent);
	}
	
	public void onGPSAttendanceClick(View view) {
		FlurryAgent.logEvent("GPS Attendance clicked");
		Intent intent = new Intent(this, GPSAttendanceMenuActivity.class);
		intent.putExtra("title", textGpsAttendance.getText().toString().trim());
		startActivity(intent);
	}

	/**
	 * Project monitoring and the road checking forms: the menus of the server's "project_tracking"
	 * and "road_checking" entries.
	 */
	public void onProjectTrackingClick(View view) {
		Intent intent = new Intent(this, ProjectTrackingMenuActivity.class);
		intent.putExtra("title", ((TextView) findViewById(R.id.textProjectTracking)).getText().toString().trim());
		startActivity(intent);
	}

	public void onRCFClick(View view) {
		Intent intent = new Intent(this, RCFMenuActivity.class);
		intent.putExtra("title", ((TextView) findViewById(R.id.textRCF)).getText().toString().trim());
		startActivity(intent);
	}

	public void onRoadCheckingClick(View view) {
		FlurryAgent.logEvent("Truck Checking clicked");
		Intent intent = new Intent(this, RoadCheckinMenu.class);
		intent.putExtra("title", textRoadInspection.getText().toString().trim());
		startActivity(intent);
	}

    public void onFSclicked(View view) {
        Intent intent = new Intent(this, FlyingSquadMenuActivity.class);
        intent.putExtra("title", tvFSOrder.getText().toString().trim());
        startActivity(intent);
    }

    public void onFSReportclicked(View view) {
        Intent intent = new Intent(this, FSReportMenuActivity.class);
        intent.putExtra("title", tvFSReport.getText().toString().trim());
        startActivity(intent);
    }

	public void onStockiestInspectionClicked(View view) {
		FlurryAgent.logEvent("Stockiest Inspection clicked");
		// The stockiest and quarry permit screens get no title extra.
		Intent intent = new Intent(this, StockiestMenuActivity.class);
		startActivity(intent);
	}

    public void onQueryPermitClicked(View view) {
        FlurryAgent.logEvent("Query Permit clicked");
        Intent intent = new Intent(this, QuarryPermitMenuActivity.class);
        startActivity(intent);
    }

	/**
	 * Needs network. It sets isEditProfileCalled so a prompt is not raised over the profile
	 * screen.
	 */
	public void editProfileClicked(View view) {
        if (noInternet())
            return;
        FlurryAgent.logEvent("editProfile clicked");
        isEditProfileCalled = true;
        Intent intent = new Intent(this, EditProfileActivity.class);
        startActivity(intent);
    }
	
	@SuppressLint("NewApi")
	private View getMenuView() {
        View view = getLayoutInflater().inflate(R.layout.main_menu, null);
        ListView lvMenu = (ListView) view.findViewById(R.id.lvMenu);
        tfUsername = (TypefaceTextView) view.findViewById(R.id.tfUsername);
        ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        LinearLayout llProfile = (LinearLayout)view.findViewById(R.id.llProfile);
        TypefaceTextView textAPIURL = (TypefaceTextView)view.findViewById(R.id.textAPIURL);
        textAPIURL.setVisibility(View.GONE);

        Prefs prefs = UMApp.getApp().getPrefs();
        String url = prefs.getUserAvatar();

        final DownloadImageTask task = new DownloadImageTask();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(url);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }

        tfUsername.setText(String.format("%s %s", prefs.getUserFirstname(), prefs.getUserLastname()));
        llProfile.setVisibility(prefs.isLogged() ? View.VISIBLE : View.GONE);

        // Items depend on login state: logged-out users get the not-logged list, every logged-in
        // role the standard list, whose positions the clicks below follow (a citizen's FAQ and
        // other pages stay in the citizen home's menu).
        MenuAdapter adapter = prefs.isLogged() ? new MenuAdapter(this, getResources().getStringArray(R.array.MenuItems)) : new MenuAdapter(this, getResources().getStringArray(R.array.MenuNotLoggedItems));
        lvMenu.setAdapter(adapter);

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The menu closes before any item acts.
                slidingMenu.showContent();

                switch (i) {
                    case -1:
                        if (noInternet())
                            return;
                        goLogin();
                        break;
                    // Opens the current user's profile details; this needs network.
                    case 0:
                        if (noInternet())
                            return;
                        Intent intent = new Intent(FieldAppHomeScreenActivity.this, ProfileDetailActivity.class);
                        intent.putExtra(ProfileDetailActivity.EXTRA_USERID, UMApp.getApp().getPrefs().getUserID());
                        startActivity(intent);
                        break;
                    case 1:
                        if (noInternet())
                            return;

                        // Feedback needs both network and a login; noLogged returns true when the
                        // user is not logged in.
                        if (noLogged(R.string.please_login_to_feedback))
                            return;

                        Intent intentFeedback = new Intent(FieldAppHomeScreenActivity.this, FeedbackActivity.class);
                        startActivity(intentFeedback);
                        break;
                    // Both positions end in logout. Position 2 calls it even when offline; the
                    // later calls return at once, because isLogoutTaskRunning is already set.
                    case 2:
                    case 3:
                    		if(i == 2){
                    		 LogTag.d("logout clicked");
                    		logout();
                    		 if(UMApp.getApp().getPrefs().isSocialLogged())
         	                	 break;
                    		}
                        if (noInternet())
                            return;
                        logout();
                           if(UMApp.getApp().getPrefs().isSocialLogged())
       	                	 break;
                        break;
                }
            }
        });

        return view;
    }

	public void onDestroy()
    {
    	super.onDestroy();
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
    /**
     * Runs the logout task once behind a non-cancelable progress dialog. When the task was not
     * cancelled, the login flag is cleared, app values are reset, StartActivity opens and this
     * activity finishes. A cancelled task leaves the user here.
     */
    public void logout() {
        if (isLogoutTaskRunning)
            return;

        isLogoutTaskRunning = true;

    	final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();
		FlurryAgent.logEvent("Logout");
        LogoutTask task = new LogoutTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean resultValue, boolean isCancelled) {
            		if(isFinishing())
            			return;
                if (pd != null && pd.isShowing())
                	pd.dismiss();

                if (!isCancelled) {
                    UMApp.getApp().getPrefs().setLogged(false);
                    UMApp.resetvalues();
                    Intent intent = new Intent(FieldAppHomeScreenActivity.this, StartActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Login, network and login-state checks are handed to CheckupUtils; noInternet returns true
     * when there is no connection.
     */
    public void goLogin() {
        CheckupUtils.goLogin(this);
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    private boolean noLogged(int msgId) {
        return CheckupUtils.noLogged(this, msgId);
    }
    
    /**
     * Fetches the avatar bitmap off the main thread. Any error leaves the result null, so
     * onPostExecute keeps the current image. The stream is closed in finally whatever happens.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            String urldisplay = urls[0];

            InputStream in = null;
            try {
                in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (MalformedURLException e) {
                LogTag.e(e.getMessage() != null ? e.getMessage() : "Error In DownloadImageTask");
            } catch (IOException e) {
                LogTag.e(e.getMessage() != null ? e.getMessage() : "Error In DownloadImageTask");
            } catch (ConcurrentModificationException e) {
                LogTag.e(e.getMessage() != null ? e.getMessage() : "Error In DownloadImageTask");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogTag.e(e.getMessage() != null ? e.getMessage() : "Error In DownloadImageTask");
                    }
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null)
                ivAvatar.setImageBitmap(result);
        }
    }
    
    /**
     * Builds a client with only the location API, with this activity receiving its callbacks. It
     * is built in onCreate, connected in onStart and disconnected in onStop.
     */
    protected synchronized void buildGoogleApiClient() {
    		mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
    }
    
    
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest,this);
    }
    
    /**
     * Requests high-accuracy fixes every 5000 ms, and accepts them as often as every 500 ms when
     * they are available sooner.
     */
    private void setupLocationClient() {
    	mLocationRequest = LocationRequest.create();
    	mLocationRequest.setInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(500);
    }
    
	@Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When Play services offers a resolution, it is launched with request code 9000; otherwise
        // an error dialog is shown for the code.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else
            showErrorDialog(connectionResult.getErrorCode());
    }

    private void showErrorDialog(int errorCode) {
        Dialog errDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

        // getErrorDialog can return null, in which case nothing is shown.
        if (errDialog != null) {
        		ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            errorFragment.setDialog(errDialog);
            errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
        }
    }
    
    /**
     * connect() does nothing if the client is already connected or connecting. onStop stops
     * updates and disconnects the client.
     */
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    /**
     * Ends the timed event and removes updates before disconnecting. stopLocationUpdates acts only
     * while the client is still connected.
     */
    protected void onStop() {
        super.onStop();
        if(!UMApp.isDebug)
            FlurryAgent.endTimedEvent("Field App Home Screen");
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
    }
    
	@Override
	public void onConnected(Bundle connectionHint) {
		// Covers the case where the client connects after onResume has already run.
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	
	@Override
    @SuppressLint("SimpleDateFormat")
	public void onLocationChanged(Location location) {
		// Null locations are ignored, so myLocation always keeps the last real fix.
		if (location != null){
        	 	myLocation = location;
		 }
	}
	
	protected void stopLocationUpdates() {
		if(mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes listApps, and the chosen app's id is saved as the city app.
		UMApp.getApp().getPrefs().setCityAppId(listApps.get(position).getAppId());
		
	}
	/**
	 * Compares ids ignoring case, and appId must not be null. When nothing matches, 0 is returned,
	 * the same as a match at the first position.
	 */
	public int getCityAppPosition(String appId) {
        for (int i = 0; i < listApps.size(); i++) {
            if (appId.equalsIgnoreCase(listApps.get(i).getAppId())) {
                return i;
            }
        }
        return 0;
    }

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Quick attendance needs network, the mock-location setting equal to "0", available GPS
	 * services and high-accuracy mode. Any other setting value, including a missing one, sends the
	 * user to LocationDialog, and a RESULT_OK answer continues in onActivityResult.
	 */
	public void onMarkAttendanceClick(View view) {
		if (noInternet())
			return;

		int mode = CheckupUtils.getLocationMode(this);
    	String str = Settings.Secure.getString(getContentResolver(),Settings.Secure.ALLOW_MOCK_LOCATION);
        
		if("0".equals(str) && LocationMgr.getInstance().isGpsServicesAvailable() && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
			Intent intent = new Intent(this, AcquiringGPSLocationActivity.class);
            intent.putExtra("title", markAttendanceNavName);
            intent.putExtra("type", "mark_attendance");
            intent.putExtra(EXTRA_IS_QUICK , true);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, LocationDialog.class);
			startActivityForResult(intent , RC_MARK_ATTENDANCE);
		}
		
	}
	/**
	 * Built from mLocationRequest, so setupLocationClient must have run first.
	 */
	protected void buildLocationSettingsRequest() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(mLocationRequest);
		builder.setAlwaysShow(true);

		mLocationSettingsRequest = builder.build();
	}
	
	/**
	 * The result arrives in onResult, because this activity is the callback.
	 */
	protected void checkLocationSettings() {
		LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                ).setResultCallback(this);
	}	
	@Override
	  public void onResult(LocationSettingsResult locationSettingsResult) {
		final Status status = locationSettingsResult.getStatus();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied. The client can
                // initialize location requests here.
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(
                    		FieldAppHomeScreenActivity.this,
                            REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Location settings are not satisfied. However, we have no way
                // to fix the settings so we won't show the dialog.
                break;
        }
	  }
	 /**
	  * Request code handed to the settings resolution in onResult.
	  */
	 protected static final int REQUEST_CHECK_SETTINGS = 1;
	 protected LocationSettingsRequest mLocationSettingsRequest;
	 
	 
	 

		
		/**
		 * With no network and offline field reports allowed, the draft path is used. It checks
		 * mock locations, GPS services and high-accuracy mode, then explains drafts or asks
		 * LocationDialog first.
		 */
		public void onClickNewReport(View view) {
			if (!EnvironmentUtils.isNetworkConnected() && UMApp.getApp().getPrefs().isFieldReportOfflineMode()) {
                int mode = CheckupUtils.getLocationMode(this);
            	String str = Settings.Secure.getString(getContentResolver(),Settings.Secure.ALLOW_MOCK_LOCATION);
                
        		if("0".equals(str) && LocationMgr.getInstance().isGpsServicesAvailable() && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
        			CreateDraft();
        		}else{
        			Intent intent = new Intent(this, LocationDialog.class);
        			startActivityForResult(intent , RC_CREATEDRAFT);
        		}
                return;
            }
			
			if (noInternet())
				return;
			
		        // The online path checks only GPS services and the mock-location setting, not the
		        // location mode.
		        if( LocationMgr.getInstance().isGpsServicesAvailable() && "0".equals(Settings.Secure.getString(FieldAppHomeScreenActivity.this.getContentResolver(),Settings.Secure.ALLOW_MOCK_LOCATION)))
		        {
			    	FlurryAgent.logEvent("Create New Report clicked");
	            isReport = true;
			    	
			    
	            // When video reports are enabled, the user picks the type: result 1 opens video
	            // capture, 2 opens the camera, and any other value opens nothing.
	            if (UMApp.getApp().getPrefs().isVideo_for_field_report())
	            {
	                SelectIssueTypeDialog dlg = new SelectIssueTypeDialog(FieldAppHomeScreenActivity.this);
	                dlg.setDialogListener(new SelectIssueTypeDialog.IDialogResultListener() {
	                    @Override
	                    public void onResult(int result) {
	                        switch (result) {
	                            case 2:
	                                isVideoCaptureClicked = false;
	                                CreateNewReport();
	                                break;
	                            case 1:
	                                isVideoCaptureClicked = true;
	                                CreateNewReport();
	                                break;
	                        }
	                    }
	                });
	                dlg.show();
	                return;
	            }

	            CreateNewReport();
		        }
		        else
		        {
		        	Intent intent = new Intent(this, LocationDialog.class);
        			startActivityForResult(intent , RC_CREATE_NEW);
		        }
		}

		/**
		 * isReport is true on every path that reaches here, and the quick flag tells the capture
		 * screen it was started from the home screen.
		 */
		void CreateNewReport()
		{
			Intent intent;

            if (isVideoCaptureClicked)
                intent = new Intent(this, RecordVideoActivity.class);
            else
                intent = new Intent(this, CamActivity.class);
            
			intent.putExtra(EXTRA_IS_REPORT , isReport);
			intent.putExtra(EXTRA_IS_QUICK , true);
			startActivity(intent);
		}
		
		/**
		 * Explains offline drafts. OK opens capture using the last isVideoCaptureClicked value,
		 * because this path offers no type choice.
		 */
		public void CreateDraft()
		{
			final AlertDialog alert = new AlertDialog(FieldAppHomeScreenActivity.this);
		    alert.setTitle("No Internet or 3G Network");
		    alert.setMessage("You can still continue to capture photo and save it in DRAFT. Later on when you have wifi or 3G Network available you can submit all draft data to server.");
		    alert.setOkButtonListener(new View.OnClickListener() {
		        public void onClick(View arg0) {
		            alert.dismiss();
		            CreateNewReport();
		        }
		    });
		    alert.show();
		}
		
		/**
		 * Uses a fixed title and no location, unlike onLeaseInspectionClicked.
		 */
		public void onLeaseInspectionClick(View view) {
			Intent intent = new Intent(this, LeaseInspectionMenuActivity.class);
			intent.putExtra("title", "New Lease Inspection");
			startActivity(intent);
		}

	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Only RESULT_OK answers act; cancelled dialogs and other request codes fall through.
	        if (resultCode == RESULT_OK)
	        {
	        	if(requestCode == RC_CREATEDRAFT)
	    		{
	    			CreateDraft();
	    		}
	        	else if(requestCode == RC_CREATE_NEW){
	        		// Repeats the online report flow without checking the network again.
	        		FlurryAgent.logEvent("Create New Report clicked");
		            isReport = true;
				    	
				    
		            if (UMApp.getApp().getPrefs().isVideo_for_field_report())
		            {
		                SelectIssueTypeDialog dlg = new SelectIssueTypeDialog(FieldAppHomeScreenActivity.this);
		                dlg.setDialogListener(new SelectIssueTypeDialog.IDialogResultListener() {
		                    @Override
		                    public void onResult(int result) {
		                        switch (result) {
		                            case 2:
		                                isVideoCaptureClicked = false;
		                             		CreateNewReport();
		                                break;
		                            case 1:
		                                isVideoCaptureClicked = true;
		                                CreateNewReport();
		                                break;
		                        }
		                    }
		                });
		                dlg.show();
		                return;
		            }

		            CreateNewReport();
	        	}
	        	else if(requestCode == RC_MARK_ATTENDANCE){
					Intent intent = new Intent(this, AcquiringGPSLocationActivity.class);
		            intent.putExtra("title", markAttendanceNavName);
		            intent.putExtra("type", "mark_attendance");
		            intent.putExtra(EXTRA_IS_QUICK , true);
					startActivity(intent);
	        	}
	        }	
	    }
}
