/*
 * Collects a quarry permit inspection or, when started with the forNoticeForm extra, a notice
 * form, and keeps every answer in the single QuarryPermit held in quarryPermit. Each section is
 * shown as a checkbox row that opens another activity; onActivityResult folds that activity's
 * result back into the model and ticks or clears the row. Fused location from Google Play services
 * fills myLocation, and submitting needs that fix. onSubmitClick either writes the model to the
 * local database as a draft or, when online, sends it through CreatePermitTask and handles the
 * result by its error code. Photo rows are inflated views whose cancel and title views carry their
 * child index as a tag, and scanIndex refreshes these tags after every insert or removal.
 */
package com.fendevel.smartcity311.fieldapp.quarrypermit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.ShowPhotoActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.fieldapp.QuarryPermitMenuActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.CreateFSOrderOfficerActivity;
import com.fendevel.smartcity311.fieldapp.leaseinspection.InspectionPitListActivity;
import com.fendevel.smartcity311.model.QuarryPermit;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.Quarrypermits;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreatePermitTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.JSONParser;
import com.fendevel.smartcity311.utils.LocationMgr;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

@SuppressWarnings({ "deprecation", "unused" })
public class CreateNewQuarryPermitInspection extends RoboFragmentActivity implements
		OnClickListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener{

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.llBoardItem)
	private LinearLayout llBoardItem;
	@InjectView(R.id.llBoardPhotosContainer)
	private LinearLayout llBoardPhotosContainer;
	@InjectView(R.id.tvLatitude)
	private TextView tvLatitude;
	@InjectView(R.id.tvLongitude)
	private TextView tvLongitude;
	@InjectView(R.id.cbPhotoBoard)
	private CheckBox cbPhotoBoard;
	@InjectView(R.id.tvBoardPicError)
	private TextView tvBoardPicError;
	
	@InjectView(R.id.llForInspectionContainer)
	private LinearLayout llForInspectionContainer;
	@InjectView(R.id.llSelectQuarryPermitReport)
	private LinearLayout llSelectQuarryPermitReport;
	@InjectView(R.id.tvSelectQuarryPermitIdError)
	private TextView tvSelectQuarryPermitIdError;
	@InjectView(R.id.cbSelectQuarryPermitReport)
	private CheckBox cbSelectQuarryPermitReport;
	@InjectView(R.id.tvReportForm)
	private TextView tvReportForm;
	@InjectView(R.id.cbReportForm)
	private CheckBox cbReportForm;
	
	@InjectView(R.id.llPermitFormMainContainer)
	private LinearLayout llPermitFormMainContainer;
	@InjectView(R.id.tvPermitForm)
	private TextView tvPermitForm;
	@InjectView(R.id.cbPermitForm)
	private CheckBox cbPermitForm;
	
	@InjectView(R.id.cbPermitArea)
	private CheckBox cbPermitArea;
	@InjectView(R.id.cbPitsArea)
	private CheckBox cbPitsArea;
	@InjectView(R.id.cbStockArea)
	private CheckBox cbStockArea;
	
	@InjectView(R.id.tvSelectQuarryPermitReportId)
	private TextView tvSelectQuarryPermitReportId;
	@InjectView(R.id.scrollview)
	private ScrollView scrollview;
	
	@InjectView(R.id.llOtherPhotosContainer)
	private LinearLayout llOtherPhotosContainer;
	@InjectView(R.id.tvSubmit)
	private TextView tvSubmit;
	@InjectView(R.id.llOtherItem)
	private LinearLayout llOtherItem;
	@InjectView(R.id.cbPhotoOther)
	private CheckBox cbPhotoOther;
	@InjectView(R.id.llMainOtherPhotoContainer)
	private LinearLayout llMainOtherPhotoContainer;
	@InjectView(R.id.llMainBoardPhotoContainer)
	private LinearLayout llMainBoardPhotoContainer;
	
	@InjectView(R.id.cbSelectOfficer)
	private CheckBox cbSelectOfficer;
	@InjectView(R.id.tvSelectOfficer)
	private TextView tvSelectOfficer;
	@InjectView(R.id.cbLocation)
	private CheckBox cbLocation;
	@InjectView(R.id.tvSelectOfficerLabel)
	private TextView tvSelectOfficerLabel;
	
	// The one model this screen edits. Results from the two form activities replace it entirely;
	// every other result changes it in place.
	private QuarryPermit quarryPermit;
	private String title  = "";
	// Comes from the "location" extra or from the latest fused fix. onSubmitClick does nothing but
	// show a wait message while this is null.
	private Location myLocation;
	// Path of the photo being added. onActivityResult and the restore loop in initControls set it
	// before calling setImageContainer or setOtherImageContainer, which read it instead of taking
	// a parameter.
	private String imagePath;
	// Set in onClick before the camera starts, so the RC_GET_IMAGE result knows whether to build
	// the site photo row or a notice photo row.
	private String pictureType;
	// The request codes only need to differ from each other and from RC_GPS and
	// CONNECTION_FAILURE_RESOLUTION_REQUEST, because onActivityResult tells results apart by them
	// alone.
	private final int RC_GET_IMAGE = 87;
	private final int RC_GET_FORM = 71;
	private final int RC_GET_PITS = 41;
	private final int RC_GET_QUARRY_REPORT = 94;
	private final int RC_GET_STOCK_AREA = 73;
	private final int RC_PERMIT_FORM_DETAIL = 92;
	private final int RC_GET_PERMIT_AREA = 93;
	private final int RC_GET_SELECTED_OFFICERS = 95;
	ProgressDialog pd;
	// Title typed in the dialog before a notice photo is taken. It is kept until the camera result
	// arrives and setOtherImageContainer uses it as the row label.
	private String noticeTitle;

	// Chooses between notice mode and inspection mode. It decides which sections initControls
	// shows, which progress text is used, and whether the notice lists are copied into the model
	// when submitting.
	private boolean forNoticeForm;
	// Parallel lists that share an index: entry i of each belongs to child i of
	// llOtherPhotosContainer. New entries are added at index 0 because new rows are inserted at
	// position 0.
	private ArrayList<String> noticeImageList = new ArrayList<String>();
	private ArrayList<String> noticeImageTitleList = new ArrayList<String>();

	private LocationRequest mLocationRequest;

	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	// onLocationChanged only stores fixes while this is false.
	boolean isLocationUpdated = false;
	private GoogleApiClient mGoogleApiClient;
	// Set when the "is_from_draft_list" extra is present. After saving or submitting, the screen
	// then just finishes instead of reopening QuarryPermitMenuActivity with a cleared stack.
	private boolean isFromDraft = false;
	protected static final int RC_GPS = 204;
	// Kept so checkLocationEnabled, which runs on every resume, can see a dialog already showing
	// and not open a second one.
	private YesNoDialog noLocationDlg;
	// Index picked in updatelocationDialog. It stays between openings of that dialog, and 0 means
	// "Change Location".
	private int updateLocationChoice = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_quarrypermit_inspection_form);
		// Every extra is optional. A missing key leaves the field at its default, and initControls
		// later replaces a missing permit with an empty QuarryPermit.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			if (extra.containsKey("title")) {
				title = extra.getString("title", "");
			}
			if (extra.containsKey("location")) {
				myLocation = (Location) extra.get("location");
			}
			if (extra.containsKey("data")) {
				quarryPermit = (QuarryPermit) extra.getSerializable("data");
			}
			if(extra.containsKey("forNoticeForm")){
				forNoticeForm = extra.getBoolean("forNoticeForm");
			}
			// Only whether this key is present matters; its value is never read.
			if (extra.containsKey("is_from_draft_list")) {
				isFromDraft = true;
			}
		}
		// The location request must exist before the client is used. The client only connects
		// later, in onStart, which leads to onConnected and startLocationUpdates.
		setupLocationClient();
		buildGoogleApiClient();
		initControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkLocationEnabled();
		// Checked again on every resume, so the submit button shows up or disappears as
		// connectivity changes while the screen is in the background.
		tvSubmit.setVisibility(EnvironmentUtils.isNetworkConnected()? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Connecting is what starts location updates, through the onConnected callback.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	// Registers this activity as the LocationListener. It is called only from onConnected, so the
	// client is already connected when updates are requested.
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}		
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}
	// Asks for high-accuracy fixes. Both intervals are in milliseconds.
	private void setupLocationClient() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(500);
		mLocationRequest.setFastestInterval(1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Updates are requested again only in onConnected, which runs after the client reconnects,
		// and onStart is what reconnects it.
		stopLocationUpdates();
	}
	@Override
	public void onConnected(Bundle arg0) {
		startLocationUpdates();
	}

	protected void stopLocationUpdates() {
		// removeLocationUpdates needs a connected client. onPause can run before the connection
		// has finished or after it has failed.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}
	
	// Shows the sections for the current mode, then rebuilds the UI from quarryPermit, which may
	// be a draft or data passed in. Each section's checkbox is ticked when its data is present.
	private void initControls() {
		if (title != null && !title.isEmpty()) {
			tfTitle.setText(title);
		}
		
		// Notice mode hides the inspection sections, the site photo row and the permit form, and
		// shows the permit report selector instead.
		if (forNoticeForm) {
			llForInspectionContainer.setVisibility(View.GONE);
			llSelectQuarryPermitReport.setVisibility(View.VISIBLE);
			tvReportForm.setText("Notice Form");
			llMainBoardPhotoContainer.setVisibility(View.GONE);
			llPermitFormMainContainer.setVisibility(View.GONE);
			
			if (quarryPermit != null
					&& quarryPermit.getSurvey_number() != null && !quarryPermit.getSurvey_number().isEmpty()) {
				// The report date is stored as a string of epoch seconds and is multiplied by 1000
				// for Date. For example "1500000000" becomes 1500000000000 ms. Long.parseLong
				// throws if the string is null or not a number.
				tvSelectQuarryPermitReportId
						.setText("Survey #:" + quarryPermit.getSurvey_number()
								+ "\nPermit Holder Name: "
								+ quarryPermit.getName_of_permit_holder()
								+ "\nReport Date:"
								+ UMApp.getApp().getStandardDate(
										new Date(Long.parseLong(quarryPermit
												.getQuarryPermitReportDate()) * 1000),false));
				cbSelectQuarryPermitReport.setChecked(true);
			}
		} else {
			llForInspectionContainer.setVisibility(View.VISIBLE);
			llSelectQuarryPermitReport.setVisibility(View.GONE);
			tvReportForm.setText("Inspection Form");
			llMainOtherPhotoContainer.setVisibility(View.GONE);
			llPermitFormMainContainer.setVisibility(View.VISIBLE);
		}
		// A location passed in is shown first. A latitude and longitude already stored on the
		// permit overwrite these texts further down.
		if (myLocation != null) {
			cbLocation.setChecked(true);
			tvLatitude.setText(myLocation.getLatitude()+"");
			tvLongitude.setText(myLocation.getLongitude()+"");
		}
		// From here on quarryPermit is never null, and the rest of the activity relies on that.
		// This makes the check below always true.
		if (quarryPermit == null) {
			quarryPermit = new QuarryPermit();
		}
		if (quarryPermit != null) {
			// Drafts keep pits, stock, notice photos and officers as one JSON string, written by
			// saveToDraft from getPitString. It is parsed into a temporary QuarryPermit, and each
			// non-empty part is copied onto the model.
			if (quarryPermit.getExtraInfoLatLongs() != null) {
				QuarryPermit pit = JSONParser.unmarshall(quarryPermit.getExtraInfoLatLongs(), QuarryPermit.class);
				if (pit != null) {
					if (pit.getPitInformation() != null && pit.getPitInformation().size() > 0) {
						quarryPermit.setPitInformation(pit.getPitInformation());
						cbPitsArea.setChecked(true);
					}
					if (pit.getMinningstock() != null && pit.getMinningstock().size() > 0) {
						quarryPermit.setMinningstock(pit.getMinningstock());
						cbStockArea.setChecked(true);
					}
					// Notice photos are copied only when both the path list and the title list are
					// non-empty.
					if (pit.getNoticeImagesList() != null && pit.getNoticeImagesList().size() > 0
								&& pit.getNoticeImagesListTitles()!=null && pit.getNoticeImagesListTitles().size()>0) {
						quarryPermit.setNoticeImagesList(pit.getNoticeImagesList());
						quarryPermit.setNoticeImagesListTitles(pit.getNoticeImagesListTitles());
					}
					if (pit.getUserIds() != null) {
						quarryPermit.setUserIds(pit.getUserIds());
					}
					// The officer rows are restored from the list size. For example, three
					// officers shows the "selected" label and "3 Officers selected".
					if(pit.getOfficerslist() != null){
						quarryPermit.setOfficerslist(pit.getOfficerslist());
						cbSelectOfficer.setChecked(true);
						tvSelectOfficerLabel.setText(((quarryPermit.getOfficerslist() != null && quarryPermit.getOfficerslist().size() > 0 )? R.string.selected_officer_ : R.string.select_officer_));
						tvSelectOfficer.setText(quarryPermit.getOfficerslist().size() + " Officers selected");
					}
				}
			} 
			if(quarryPermit.getLatitude()!=null && quarryPermit.getLongitude() != null){
				cbLocation.setChecked(true);
				tvLatitude.setText(quarryPermit.getLatitude());
				tvLongitude.setText(quarryPermit.getLongitude());
			}
			// The site photo is restored only for an inspection-mode permit. setImageContainer
			// reads imagePath, which is set first for that reason.
			if (!quarryPermit.isForNoticeForm() && quarryPermit.getSitePhoto() != null) {
				imagePath = quarryPermit.getSitePhoto();
				cbPhotoBoard.setChecked(true);
				setImageContainer();
			}
			// Each saved notice photo goes back through noticeTitle, imagePath and
			// setOtherImageContainer, which also adds it to noticeImageList. Because each one is
			// inserted at index 0, saved [a, b] comes back as [b, a]. The title list must be at
			// least as long as the path list.
			if (quarryPermit.isForNoticeForm() && quarryPermit.getNoticeImagesList() != null && quarryPermit.getNoticeImagesListTitles() !=null) {
				for(int i=0;i<quarryPermit.getNoticeImagesList().size();i++){
					noticeTitle = quarryPermit.getNoticeImagesListTitles().get(i);
					imagePath = quarryPermit.getNoticeImagesList().get(i);
					cbPhotoOther.setChecked(true);
					setOtherImageContainer();
				}
			}
			// Builds the summary again and leaves out the holder name and date when they are null.
			// It replaces any text set in the notice branch above.
			if (quarryPermit.getSurvey_number() != null && !quarryPermit.getSurvey_number().isEmpty()) {
				String text = "Survey #:" + quarryPermit.getSurvey_number();
				if (quarryPermit.getName_of_permit_holder() != null) {
					text += "\nPermit Holder Name: "
							+ quarryPermit.getName_of_permit_holder();
				}
				if (quarryPermit.getQuarryPermitReportDate() != null) {
					text += "\nReport Date:"
							+ UMApp.getApp().getStandardDate(
									new Date(
											Long.parseLong(quarryPermit
													.getQuarryPermitReportDate()) * 1000),false);
				}
				tvSelectQuarryPermitReportId.setText(text);
				cbSelectQuarryPermitReport.setChecked(true);
			}
			if (quarryPermit.getPermitInformation() != null && quarryPermit.getPermitInformation().size() > 0) {
				cbPermitArea.setChecked(true);
			}
			if (quarryPermit.getPitInformation() != null && quarryPermit.getPitInformation().size() > 0) {
				cbPitsArea.setChecked(true);
			}
			if (quarryPermit.getMinningstock() != null && quarryPermit.getMinningstock().size() > 0) {
				cbStockArea.setChecked(true);
			}
			// The two form checkboxes follow flags kept on the model by the form activities, not
			// whether the fields hold data.
			cbReportForm.setChecked(quarryPermit.isOtherFormFilled());
			cbPermitForm.setChecked(quarryPermit.isPermitFormFilled());
		}
		// Only the two "add photo" rows use this activity's onClick.
		llBoardItem.setOnClickListener(this);
		llOtherItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Site photo: the camera opens at once. The result comes back under RC_GET_IMAGE and is
		// routed by pictureType.
		case R.id.llBoardItem: {
			pictureType = "boardImage";
			Intent intent = new Intent(CreateNewQuarryPermitInspection.this,
					CamActivity.class);
			intent.putExtra("type", "extras.createeditpiller");
			intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
			startActivityForResult(intent, RC_GET_IMAGE);
			break;
		}
		// Any other registered view here is llOtherItem. A notice photo needs a title first, so
		// the camera is started from the title dialog's OK button.
		default:{
			pictureType = "noticeImage";
			getNoticeTitle();
			break;
		}
		}
	}

	public void btnBackClick(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult");
		// Every result without a data Intent is dropped, including a cancelled camera or picker.
		if (data == null) {
			return;
		}
		// The form activity returns a whole QuarryPermit under "inspection_form", and it replaces
		// the model. Only what that returned object holds survives.
		if (requestCode == RC_GET_FORM) {
			quarryPermit = (QuarryPermit) data.getExtras().getSerializable("inspection_form");
			cbReportForm.setChecked(quarryPermit.isOtherFormFilled());
		}
		if (requestCode == RC_PERMIT_FORM_DETAIL) {
			quarryPermit = (QuarryPermit) data.getExtras().getSerializable("inspection_form");
			cbPermitForm.setChecked(quarryPermit.isPermitFormFilled());
		}
		// The three list editors all return under "pit_information". An empty or missing list sets
		// the matching field to null and clears its checkbox, so cleared sections are not sent.
		if (requestCode == RC_GET_PITS || requestCode == RC_GET_STOCK_AREA||requestCode == RC_GET_PERMIT_AREA) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey("pit_information")) {
				if (quarryPermit != null) {
					ArrayList pitInfoArray = (ArrayList) bundle.getSerializable("pit_information");
					boolean isAdded = (pitInfoArray != null && pitInfoArray.size() > 0)? true : false;
					switch (requestCode) {
					case RC_GET_PITS:
						if(isAdded){
							quarryPermit.setPitInformation(pitInfoArray);
						}else{
							quarryPermit.setPitInformation(null);
						}
						cbPitsArea.setChecked(isAdded);
						break;
					case RC_GET_STOCK_AREA:
						if(isAdded){
							quarryPermit.setMinningstock(pitInfoArray);
						}else{
							quarryPermit.setMinningstock(null);
						}
						cbStockArea.setChecked(isAdded);
						break;
					case RC_GET_PERMIT_AREA:
						if(isAdded){
							quarryPermit.setPermitInformation(pitInfoArray);
						}else{
							quarryPermit.setPermitInformation(null);
						}
						cbPermitArea.setChecked(isAdded);
						break;
					}
				}
			}
		}
		if (requestCode == RC_GET_IMAGE) {
			if (data == null)
				return;
			Bundle bundle = data.getExtras();
			imagePath = bundle.getString("extra.path");
			// pictureType was set when the capture started, so the new path goes either to the
			// single site photo row or to a new notice photo row.
			if (pictureType.equals("boardImage")) {
				cbPhotoBoard.setChecked(true);
				setImageContainer();
			}
			else{
				if(pictureType.equals("noticeImage")){
					cbPhotoOther.setChecked(true);
					setOtherImageContainer();
				}
			}
		}
		// The selected report is copied onto the model as its id, survey number, holder name and
		// creation time.
		if (requestCode == RC_GET_QUARRY_REPORT) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey("data")) {
				Quarrypermits permit = (Quarrypermits) bundle.getSerializable("data");
				if (permit == null)
					return;
				
				// created_at is in epoch seconds. Multiplying by 1000L makes the product a long,
				// so 1500000000 becomes 1500000000000 ms without int overflow.
				String text = "Survey #:"+ permit.getSurvey_number()
						+ "\nPermit Holder Name: "
						+ permit.getName_of_permit_holder()+ "\nReport Date:"
										+ UMApp.getApp().getStandardDate(
												new Date(permit.getCreated_at().intValue() * 1000L),false);
				
				tvSelectQuarryPermitReportId.setText(text);
				quarryPermit.setQuarrypermitReportId(permit.get_id());
				quarryPermit.setSurvey_number(permit.getSurvey_number());
				quarryPermit.setName_of_permit_holder(permit.getName_of_permit_holder());
				// Stored as a plain string so initControls can read it back with Long.parseLong.
				quarryPermit.setQuarryPermitReportDate(""+permit.getCreated_at());
				cbSelectQuarryPermitReport.setChecked(true);				
			}
		}else if(requestCode == RC_GET_SELECTED_OFFICERS){
			// Both the officer objects and their ids are replaced. The label, count text and
			// checkbox are all worked out again, and an empty selection brings back the "tap to
			// select" prompt.
			ArrayList<InnerUser> arrayList = (ArrayList<InnerUser>) data.getExtras().getSerializable("selected_users");
			ArrayList<String> ids = (ArrayList<String>) data.getExtras().getSerializable("selected_ids");
			quarryPermit.setOfficerslist(arrayList);
			quarryPermit.setUserIds(ids);
			if (quarryPermit.getOfficerslist() != null
					&& quarryPermit.getOfficerslist().size() > 0) {
				tvSelectOfficerLabel.setText(((quarryPermit.getOfficerslist() != null && quarryPermit.getOfficerslist().size() > 0 )? R.string.selected_officer_ : R.string.select_officer_));
				tvSelectOfficer.setText(quarryPermit.getOfficerslist().size() + " Officers selected");
			} else {
				tvSelectOfficer.setText(R.string.tap_select_quarry_officer);
				tvSelectOfficerLabel.setText(R.string.select_officer_);
			}
			cbSelectOfficer.setChecked(((quarryPermit.getOfficerslist() != null && quarryPermit.getOfficerslist().size() > 0 )? true :false ));
		}
	}
	// Shows a message in the app's own AlertDialog, titled with the app name.
	private void alertMessage(String message){
		AlertDialog alert = new AlertDialog(CreateNewQuarryPermitInspection.this);
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setMessage(message);
		alert.show();
	}

	// Renames an existing notice photo. index comes from the tag on the row's title area, and the
	// new title is written to noticeImageTitleList and to that row's tvLatitude, which notice rows
	// use as their title label. A blank title is refused and nothing changes.
	private void getNoticeTitle(final int index){
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
		alert.setTitle("Enter Photo Title");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				noticeTitle = input.getText().toString();
				dialog.dismiss();
				if(noticeTitle.length()==0){
					alertMessage("Title of photo can't be blank");
				}else{
					noticeImageTitleList.set(index, input.getText().toString());
					TextView tvLatitude = (TextView) llOtherPhotosContainer.getChildAt(index).findViewById(R.id.tvLatitude);
					tvLatitude.setText(noticeTitle);
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.cancel();
			}
		});

		alert.show();
	}
	// Asks for a title before a new notice photo. Only a title that is not blank starts the
	// camera, and noticeTitle stays set until setOtherImageContainer uses it.
	private void getNoticeTitle() {
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
		alert.setTitle("Enter Photo Title");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				noticeTitle = input.getText().toString();
				dialog.dismiss();
				if(noticeTitle.length()==0){
					alertMessage("Title of photo can't be blank");
				}else{
					Intent intent = new Intent(CreateNewQuarryPermitInspection.this, CamActivity.class);
					intent.putExtra("type", "extras.createeditpiller");
					intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
					startActivityForResult(intent, RC_GET_IMAGE);
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.cancel();
			}
		});

		alert.show();
	}
	// Builds the single site photo row and inserts it as child 1 of llBoardPhotosContainer. It
	// hides llBoardItem, so only one site photo can exist at a time, and it stores imagePath on
	// the model.
	private void setImageContainer()
	{
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.item_lease_picture, null);
		LinearLayout llCancleImage = (LinearLayout) view.findViewById(R.id.llCancleImage);
		LinearLayout llLatLngContainer = (LinearLayout) view.findViewById(R.id.llLatLngContainer);
		llLatLngContainer.setVisibility(View.GONE);
		llBoardItem.setVisibility(View.GONE);
		// This tag is temporary; scanIndex at the end of the method writes the real position.
		llCancleImage.setTag("0");
		quarryPermit.setSitePhoto(imagePath);
		llLatLngContainer.setVisibility(View.GONE);
		tvBoardPicError.setVisibility(View.GONE);
		llCancleImage.setVisibility(View.VISIBLE);
		llCancleImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The four getParent calls walk from the cancel button up to the container. They
				// depend on how item_lease_picture is nested, so changing that layout breaks
				// removal.
				llBoardPhotosContainer = (LinearLayout) v.getParent().getParent().getParent().getParent();
				llBoardItem.setVisibility(View.VISIBLE);
				llBoardPhotosContainer.removeViewAt(1);
				// The File is built before imagePath is cleared. It is deleted from disk and the
				// model's site photo is set to null, so the removed photo is neither kept nor
				// sent.
				File file = new File(imagePath);
				imagePath = null;
				quarryPermit.setSitePhoto(null);
				if(file.exists()){
					file.delete();
				}
				scanIndex(llBoardPhotosContainer);
				cbPhotoBoard.setChecked(false);
			}

		});
		ImageView ivDocumentPI = (ImageView) view.findViewById(R.id.ivDocumentPic);		
		// The row shows the image from its local file path, and the same path is kept in the tag
		// for the full-screen viewer.
		ivDocumentPI.setImageURI(Uri.parse(imagePath));
		ivDocumentPI.setTag(imagePath);
		ivDocumentPI.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateNewQuarryPermitInspection.this, ShowPhotoActivity.class);
				// The tag holds the file path given to setImageURI above. ShowPhotoActivity
				// receives it under "extra.photo.url".
				intent.putExtra("extra.photo.url", (Serializable)v.getTag());
				intent.putExtra("extra.title", "Site Photo");
				startActivity(intent);
			}
		} );
		LinearLayout llAddImage = (LinearLayout) view.findViewById(R.id.llAddImage);
		llAddImage.setVisibility(View.GONE);
		llBoardPhotosContainer.addView(view, 1);
		scanIndex(llBoardPhotosContainer);
	}
	// Adds a notice photo row at position 0, so the newest is shown first. The path and title are
	// added at index 0 of both lists, which keeps list index and child index the same.
	private void setOtherImageContainer()
	{
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.item_lease_picture, null);
		LinearLayout llCancleImage = (LinearLayout) view.findViewById(R.id.llCancleImage);
		LinearLayout llLatLngContainer = (LinearLayout) view.findViewById(R.id.llLatLngContainer);
		// In notice rows the latitude and longitude area becomes a title label: tvLatitude shows
		// the title, the longitude view is hidden, and tapping the area opens the rename dialog.
		llLatLngContainer.setVisibility(View.VISIBLE);
		TextView tvLatitude = (TextView) view.findViewById(R.id.tvLatitude);
		tvLatitude.setText(noticeTitle);
		TextView tvLogitutde = (TextView) view.findViewById(R.id.tvLogitutde);
		tvLogitutde.setVisibility(View.GONE);
		// The count is taken before this row is added. When the container already has five
		// children, the add row is hidden and no more notice photos can be added.
		if(llOtherPhotosContainer.getChildCount() == 5){
			llOtherItem.setVisibility(View.GONE);
		}
		// These tags are temporary; scanIndex rewrites every row's tags after the insert below.
		llCancleImage.setTag(llOtherPhotosContainer.getChildCount()-1);
		llLatLngContainer.setTag(llOtherPhotosContainer.getChildCount()-1);
		llCancleImage.setVisibility(View.VISIBLE);
		// Inserting at 0 matches addView(view, 0), so noticeImageList.get(i) always belongs to
		// child i.
		noticeImageList.add(0,imagePath);
		noticeImageTitleList.add(0, noticeTitle);
		llCancleImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				llOtherPhotosContainer = (LinearLayout) v.getParent().getParent().getParent().getParent();
				llOtherItem.setVisibility(View.VISIBLE);
				// The index comes from the tag that scanIndex keeps up to date. The view, the file
				// and both list entries at that index are removed together.
				int childIndex = Integer.parseInt(v.getTag().toString());
				llOtherPhotosContainer.removeViewAt(childIndex);
				// The path is read before the list entry is removed, so the right file is deleted.
				File file = new File(noticeImageList.get(childIndex));
				imagePath = null;
				if(file.exists()){
					file.delete();
				}
				noticeImageList.remove(childIndex);
				noticeImageTitleList.remove(childIndex);
				scanIndex(llOtherPhotosContainer);
				// When a single child is left, no notice photos remain and the checkbox is
				// cleared.
				if(llOtherPhotosContainer.getChildCount() == 1){
					cbPhotoOther.setChecked(false);
				}
			}

		});
		ImageView ivDocumentPI = (ImageView) view.findViewById(R.id.ivDocumentPic);		
		ivDocumentPI.setImageURI(Uri.parse(imagePath));
		ivDocumentPI.setTag(imagePath);
		ivDocumentPI.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateNewQuarryPermitInspection.this, ShowPhotoActivity.class);
				intent.putExtra("extra.photo.url", (Serializable)v.getTag());
				intent.putExtra("extra.title", "Notice Photos");
				startActivity(intent);
			}
		} );
		// Tapping a row's title area reopens the title dialog for that row's current index.
		llLatLngContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int childIndex = Integer.parseInt(v.getTag().toString());
				getNoticeTitle(childIndex);
			}
		} );
		LinearLayout llAddImage = (LinearLayout) view.findViewById(R.id.llAddImage);
		llAddImage.setVisibility(View.GONE);
		llOtherPhotosContainer.addView(view, 0);
		scanIndex(llOtherPhotosContainer);
	}
	// Sets the tags on each child's cancel button and title area to that child's current position,
	// as a string. Inserts at 0 and removals shift positions, and without this a tap would act on
	// the wrong row. Every child must contain both views.
	void scanIndex(LinearLayout llOtherPhotosContainer) {
		for(int i=0;i<llOtherPhotosContainer.getChildCount();i++) {
			View view = llOtherPhotosContainer.getChildAt(i);
			LinearLayout llCancleImage = (LinearLayout)view.findViewById(R.id.llCancleImage);
			llCancleImage.setTag(i +"");
			LinearLayout llLatLngContainer = (LinearLayout)view.findViewById(R.id.llLatLngContainer);
			llLatLngContainer.setTag(i +"");
		}
	}
	// Wraps CheckupUtils; returning true stops the network steps.
	protected boolean noInternet() {
		if (CheckupUtils.noInternet(this)) {
			return true;
		}
		return false;
	}
	// Shared by the draft button and the submit button; the view id tvDraft chooses draft saving.
	// Submitting needs a location fix first.
	public void onSubmitClick(View v){	
		
		if(myLocation == null){
			AlertDialog alertdialog = new AlertDialog(CreateNewQuarryPermitInspection.this);
			alertdialog.setMessage("Please wait while your current location is load.");
			alertdialog.show();
			return;
		}
		// Goes on only when the model's latitude and longitude are both non-null. If either is
		// null, the click does nothing.
		if(quarryPermit.getLatitude() != null && quarryPermit.getLongitude() != null){
			
			// Only when both coordinates are empty strings are they filled from the current fix.
			// Coordinates already stored are kept.
			if(quarryPermit.getLatitude().isEmpty() && quarryPermit.getLongitude().isEmpty()){
				quarryPermit.setLongitude(myLocation.getLongitude()+"");
				quarryPermit.setLatitude(myLocation.getLatitude()+"");
			}
			quarryPermit.setForNoticeForm(forNoticeForm);
			// In notice mode the model takes this screen's lists, which include the photos
			// restored from a draft.
			if(forNoticeForm){
				quarryPermit.setNoticeImagesList(noticeImageList);
				quarryPermit.setNoticeImagesListTitles(noticeImageTitleList);
			}
			if(v.getId() == R.id.tvDraft){
				saveToDraft();
			}else if (!noInternet()) {
				createPermitInspection();
			}
		}
	}

	

	// Stamps the model with the date and user and packs the extra lists into extraInfoLatLongs,
	// which initControls unpacks later. createOrUpdate inserts a new row or updates the existing
	// one by id. A SQLException is only logged, and no dialog is shown.
	private void saveToDraft() {
		quarryPermit.setDate(getCurrentDate());
		quarryPermit.setUserId(UMApp.getApp().getPrefs().getUserID());
		if(quarryPermit.getPitString()!= null){
			quarryPermit.setExtraInfoLatLongs(quarryPermit.getPitString());
		}
		try {
			UMApp.getApp().getDbHelper().createOrUpdate(quarryPermit);
			final AlertDialog alert = new AlertDialog(CreateNewQuarryPermitInspection.this);
			alert.setTitle(getResources().getString(R.string.quarry_permit_inspection));
			alert.setMessage("Your inspection has been saved to draft.");
			alert.setOkButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					if(!isFromDraft){
						Intent intent = new Intent(CreateNewQuarryPermitInspection.this, QuarryPermitMenuActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					finish();
				}
			});
			alert.show();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	// Formats the current time with UMApp's standard date format. createPermitInspection later
	// parses the stored date with the pattern in geUTCFormattedDate; if it does not match, the
	// ParseException is caught and no offline date is sent.
	public String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		Date time = c.getTime();
		return UMApp.getApp().getStandardDate(time,false);
	}
	// Kept in a field so the completion listener can read the task's result.
	CreatePermitTask createPermitTask;
	
	public void createPermitInspection() {
		// A progress dialog that cannot be cancelled stops further input until the task reports
		// back.
		pd = new ProgressDialog(CreateNewQuarryPermitInspection.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(forNoticeForm?R.string.process_quarrypermitnoticeformsubmit : R.string.process_quarrypermitinspectionformsubmit));
		pd.setCancelable(false);
		pd.show();

		createPermitTask = new CreatePermitTask(this, new NetworkTask.NetworkTaskListener()
		{

			@Override
			public void OnTaskCompleted(boolean netwokTaskResult, boolean canceled) {
				// If the activity is finishing, no dialog or navigation is attempted.
				if(isFinishing())
				{
					return;
				}

				if(canceled)
				{
					return;
				}
				if(pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				SimpleResult inspectionResult = createPermitTask.getResult();
				if(netwokTaskResult) {
					if(isFinishing()){
						return;
					}
					try {
						// After a successful submit, the local draft row with the model's id is
						// deleted. A delete error is only logged.
						UMApp.getApp().getDbHelper().deleteById(QuarryPermit.class, quarryPermit.getId());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					final AlertDialog alert = new AlertDialog(CreateNewQuarryPermitInspection.this);
					alert.setTitle(getString(R.string.app_name));
					// The server's message is shown when there is one; otherwise the
					// report_submitted string is used.
					alert.setMessage(inspectionResult.getMessage() != null?inspectionResult.getMessage():getResources().getString(R.string.report_submitted));
					alert.setOkButtonListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							if(!isFromDraft){
								Intent intent = new Intent(CreateNewQuarryPermitInspection.this, QuarryPermitMenuActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
							finish();
						}
					});
					alert.show();
				} else{
					if(inspectionResult != null && inspectionResult.getError() != null && inspectionResult.getError().getCode() == 104){
						String url = inspectionResult.getError().getMessage();
						if(url != null && !url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;
						Intent browser = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(browser);
					}else if(inspectionResult != null && inspectionResult.getError() != null && inspectionResult.getError().getCode() == 302)
					{
						if(isFinishing())
						{
							return;
						}
						AlertDialog dialog = new AlertDialog(CreateNewQuarryPermitInspection.this);
						dialog.setMessage(inspectionResult.getError().getMessage());
						dialog.setTitle(getString(R.string.app_name));
						dialog.setOkButtonListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								UMApp.getApp().getPrefs().setLogged(false);
								Intent intent = new Intent(CreateNewQuarryPermitInspection.this, StartActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						});
						dialog.show();
						
					}
					else if(inspectionResult != null && inspectionResult.getError() != null && inspectionResult.getError().getMessage() != null){
						if(isFinishing())
						{
							return;
						}
						AlertDialog dialog = new AlertDialog(CreateNewQuarryPermitInspection.this);
						dialog.setMessage(inspectionResult.getError().getMessage());
						dialog.setTitle(getString(R.string.app_name));
						dialog.show();
					}
					else
					{
						if(isFinishing())
						{
							return;
						}
						AlertDialog dialog = new AlertDialog(CreateNewQuarryPermitInspection.this);
						dialog.setTitle(getString(R.string.app_name));
						dialog.setMessage(R.string.error_create_report);
						dialog.show();
					}
				}
			}
		});
		// A stored date, such as a draft's save time, is converted to UTC and sent as the offline
		// date.
		if (quarryPermit.getDate() != null && !TextUtils.isEmpty(quarryPermit.getDate())) {
			try {
				createPermitTask.setOfflineDate(geUTCFormattedDate(quarryPermit.getDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		createPermitTask.setPermit(quarryPermit);
		// From Honeycomb on, plain execute runs AsyncTasks one after another. The thread pool
		// executor lets this upload run alongside other tasks, while older versions already ran
		// them in parallel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			createPermitTask.execute();
		} else {
			createPermitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	// Stores each non-null fix while isLocationUpdated is false. The coordinate texts change only
	// when the model's latitude and longitude are both empty strings, so a location already stored
	// stays on screen.
	@Override
	public void onLocationChanged(Location location) {
		if(!isLocationUpdated){
			if(location != null){
				myLocation = location;
				if(quarryPermit != null && quarryPermit.getLatitude() != null && quarryPermit.getLatitude().isEmpty() && quarryPermit.getLongitude() != null && quarryPermit.getLongitude().isEmpty()){
					tvLatitude.setText(location.getLatitude()+"");
					tvLongitude.setText(location.getLongitude()+"");
				}
			}
		}
	}
	// If Play services can resolve the failure, its resolution activity starts. Otherwise its
	// error dialog is shown.
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this,CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			showErrorDialog(connectionResult.getErrorCode());
		}

	}
	// Does nothing; location updates are requested again only when onConnected runs.
	@Override
	public void onConnectionSuspended(int arg0) {
		
	}
	// Runs on every resume. While location services are off, one prompt is shown, and OK opens the
	// system location settings. When the user comes back with location on, the next resume
	// dismisses any prompt still showing.
	private void checkLocationEnabled() {
		if (!LocationMgr.getInstance().isLocationServicesAvailable()) {
			if(noLocationDlg != null && noLocationDlg.isShowing()){
				return;
			}
			else{
				noLocationDlg = new YesNoDialog(this);
				noLocationDlg.setTitle(R.string.title_no_location);
				noLocationDlg.setMessage(R.string.msg_no_location);
				noLocationDlg.setLeftText(R.string.dont_allow);
				noLocationDlg.setRightText(R.string.ok);
				noLocationDlg.setRightButtonListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						noLocationDlg.dismiss();
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						
						startActivityForResult(intent, RC_GPS);
					}
				});
				noLocationDlg.setLeftButtonListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						noLocationDlg.dismiss();
					}
				});
				noLocationDlg.show();
			}
		} else {
			if(noLocationDlg != null && noLocationDlg.isShowing()){
				noLocationDlg.dismiss();
			}
		}
	}
	// getErrorDialog may return null, and then nothing is shown. Otherwise the dialog is hosted in
	// ErrorDialogFragment under the fragment manager.
	private void showErrorDialog(int errorCode) {
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
				this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		if (errorDialog != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(errorDialog);
			errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
		}
	}
	// Sends the model and the mode to QuarryPermitForm under "inspection_form". The edited model
	// comes back under the same key with RC_GET_FORM.
	public void onReportFromClicked(View v) {
		
		Intent intent = new Intent(CreateNewQuarryPermitInspection.this,QuarryPermitForm.class);
		Bundle bundle = new Bundle();
		if(quarryPermit != null){
			bundle.putSerializable("inspection_form", quarryPermit);
		}
		bundle.putBoolean("forNoticeForm", forNoticeForm);
		intent.putExtras(bundle);
		startActivityForResult(intent, RC_GET_FORM);
	}
	// InspectionPitListActivity edits all three area lists. Only the labels and "choice" differ:
	// no choice here, 1 for pits, 2 for stock. The current list is passed under "pit_information"
	// and comes back under the same key.
	public void onPermitAreaClicked(View v) {
		
		Intent intent = new Intent(CreateNewQuarryPermitInspection.this,InspectionPitListActivity.class);
		if(quarryPermit.getPermitInformation() != null){
			intent.putExtra("pit_information", quarryPermit.getPermitInformation());
		}
		intent.putExtra("btnAddPitText", "Add New Boundry Area");
		intent.putExtra("title", "Boundry Area");
		intent.putExtra("moduleListingText", "Boundry Area");
		intent.putExtra("fromActivity", getResources().getString(R.string.type_quarrypermit));
		
		startActivityForResult(intent, RC_GET_PERMIT_AREA);
	}
	public void onPitAreaClicked(View v) {
		
		Intent intent = new Intent(CreateNewQuarryPermitInspection.this,InspectionPitListActivity.class);
		if(quarryPermit.getPitInformation() != null){
			intent.putExtra("pit_information", quarryPermit.getPitInformation());
		}
		intent.putExtra("btnAddPitText", "Add New Pits worked");
		intent.putExtra("title", "Pits worked");
		intent.putExtra("moduleListingText", "Pits worked");
		intent.putExtra("fromActivity", getResources().getString(R.string.type_quarrypermit));
		intent.putExtra("choice", 1);
		startActivityForResult(intent, RC_GET_PITS);
	}
	public void onStockAreaClicked(View v) {
		
		Intent intent = new Intent(CreateNewQuarryPermitInspection.this,InspectionPitListActivity.class);
		if(quarryPermit.getMinningstock() != null){
			intent.putExtra("pit_information", quarryPermit.getMinningstock());
		}
		intent.putExtra("btnAddPitText", "Add New Mineral Stacks");
		intent.putExtra("title", "Mineral Stack");
		intent.putExtra("moduleListingText", "Mineral Stack");
		intent.putExtra("fromActivity", getResources().getString(R.string.type_quarrypermit));
		intent.putExtra("choice", 2);
		startActivityForResult(intent, RC_GET_STOCK_AREA);
	}

	// The requestCode argument is the request code that the acquisition result will come back under.
	private void updatelocationDialog(final int requestCode, final String title) {
		// The choice is remembered in updateLocationChoice. OK with index 0 starts GPS
		// acquisition; updateSelectedLocation has no branch for "Remove Location".
		CharSequence[] arr = { "Change Location", "Remove Location" };
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setSingleChoiceItems(arr, updateLocationChoice,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateLocationChoice = which;
					}
				});
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateSelectedLocation(requestCode,title);
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		android.app.AlertDialog mDialog = builder.create();
		mDialog.show();
	}
	
	private void updateSelectedLocation(int requestcode, String title)  {
		if (updateLocationChoice == 0) {
			onGetLocationIntent(requestcode, title);
		}
	}
	
	public void onPermitFromClicked(View v) {
		
		// The row's current label text is passed as the title. The returned model replaces
		// quarryPermit under RC_PERMIT_FORM_DETAIL.
		Intent intent = new Intent(CreateNewQuarryPermitInspection.this,PermitDetailForm.class);
		intent.putExtra("title", tvPermitForm.getText());
		intent.putExtra("inspection_form", quarryPermit);
		startActivityForResult(intent, RC_PERMIT_FORM_DETAIL);
	}

	private void onGetLocationIntent(final int requestCode, final String title) {
		// Starts AcquiringGPSLocationActivity; its result comes back under the caller's request
		// code.
		Intent intent = new Intent(CreateNewQuarryPermitInspection.this,AcquiringGPSLocationActivity.class);
		intent.putExtra("type", "getLocation");
		intent.putExtra("title", title);
		startActivityForResult(intent, requestCode);
	}
	// Parses the stored date in the device's default time zone and locale, then writes it out in
	// UTC with a "+00:00" suffix. For example, 02:30 PM in a zone five and a half hours ahead of
	// UTC becomes 09:00:00.
	private String geUTCFormattedDate(String dateString) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
		Date date = sdf.parse(dateString);

		SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdfUtc.format(date) + "+00:00";
	}
	// Opens the report list in selection mode. The chosen Quarrypermits returns under "data" with
	// RC_GET_QUARRY_REPORT, and when offline nothing opens.
	public void onQuarryPermitClick(View v) {
		if(noInternet())
			return;
		Intent intent = new Intent(this, ViewQuarryPermitInspections.class);
		intent.putExtra("title",getResources().getString(R.string.quarry_permit_inspection));
		intent.putExtra("type", "getReport");
		intent.putExtra("forSelection", true);
		startActivityForResult(intent, RC_GET_QUARRY_REPORT);
	}
	// Passes the current officers and ids so the picker can start with them selected. The new
	// selection returns under the same keys with RC_GET_SELECTED_OFFICERS.
	public void onAddOfficerClick(View v){
		Intent intent = new Intent(CreateNewQuarryPermitInspection.this, CreateFSOrderOfficerActivity.class);
		if(quarryPermit.getOfficerslist()!= null)
			intent.putExtra("selected_users", quarryPermit.getOfficerslist());
		if(quarryPermit.getUserIds()!= null)
			intent.putExtra("selected_ids", quarryPermit.getUserIds());
		startActivityForResult(intent, RC_GET_SELECTED_OFFICERS);
	}
}
