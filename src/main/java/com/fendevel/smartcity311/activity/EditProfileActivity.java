/*
 * Lets a signed-in user edit their profile. The form is filled from the saved Prefs, and district,
 * taluka and designation spinners are built from the search filter and the local database, with
 * the saved choices reselected. Picking a district reloads its talukas from the database, and
 * picking the last designation reveals a free-text designation field. A camera or gallery picture
 * is shrunk, cropped square and cached to a file whose path goes with the upload. On submit the
 * fields are checked in a fixed order and an EditProfileTask sends them; its listener either
 * stores the returned user in Prefs and broadcasts a change, or shows the server's error, opening
 * a link or phone verification for two specific codes.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.SelectAvatarSourceDialog;
import com.fendevel.smartcity311.fieldapp.PhoneNumberVarificationActivity;
import com.fendevel.smartcity311.model.Department;
import com.fendevel.smartcity311.model.Designation;
import com.fendevel.smartcity311.model.SubDepartment;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.LoginResult;
import com.fendevel.smartcity311.tasks.EditProfileTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.BmpUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.FileCache;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.InputWatcher;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Receives item selections for all three spinners and tells them apart by the parent view's id
 * inside onItemSelected.
 */
public class EditProfileActivity extends RoboActivity implements AdapterView.OnItemSelectedListener  {

	@InjectView(R.id.lPassword)                private ViewGroup lPassword;
	@InjectView(R.id.edFirstname)              EditText edFirstname;
	@InjectView(R.id.edLastname)               EditText edLastname;
	@InjectView(R.id.ivPhoto)                  private ImageView ivPhoto;
	@InjectView(R.id.btnRegister)		       private TextView btnRegister;
	@InjectView(R.id.tvFbPs)		           private TextView tvFbPs;
	@InjectView(R.id.tfPasswordHint)           private TypefaceTextView tfPasswordHint;
	@InjectView(R.id.tfDesignationHint)        private TypefaceTextView tfDesignationHint;
	@InjectView(R.id.tfAlternateEmailHint)     private TypefaceTextView tfAlternateEmailHint;
	@InjectView(R.id.tfPhoneHint)              private TypefaceTextView tfPhoneHint;
	@InjectView(R.id.tfConfirmHint)            private TypefaceTextView tfConfirmHint;	
	@InjectView(R.id.tfFirstnameHint)          private TypefaceTextView tfFirstnameHint;
	@InjectView(R.id.tfLastnameHint)           private TypefaceTextView tfLastnameHint;
	@InjectView(R.id.llPhoneNumber)            private LinearLayout llPhoneNumber;
	
	@InjectView(R.id.spZone)                 private Spinner spZone;
	@InjectView(R.id.spWard)                 private Spinner spWard;
	@InjectView(R.id.spDesignation)          private Spinner spDesignation;	
	
	
	@InjectView(R.id.edEmail)
	EditText edEmail;

	@InjectView(R.id.edPassword)
	EditText edPassword;

	@InjectView(R.id.edAlternateEmail)
	EditText edAlternateEmail;

	@InjectView(R.id.edConfirm)
	EditText edConfirm;

	@InjectView(R.id.editPhoneNumber)
	EditText editPhoneNumber;

	@InjectView(R.id.editDesignation)
	EditText editDesignation;
	
	@InjectView(R.id.editOtherDesignation)
	EditText editDesignationOther;
	
	private final static String TAG = null;
	
	/**
	 * Kept in a field so the completion listener can read the server reply through
	 * task.getResult(); replaced on every submit.
	 */
	private EditProfileTask task;

	/**
	 * Shown for the whole request and dismissed first thing in the task listener.
	 */
	private ProgressDialog pd;

	/**
	 * Request codes that onActivityResult compares to tell a gallery pick from a camera capture.
	 */
	private static final int RC_GET_AVATAR = 101;
	
	protected static final int RC_GET_CAMERA = 102;

	/**
	 * Latest resized, square-cropped picture; this is the bitmap written to the file cache.
	 */
	private Bitmap avatar;

	@InjectView(R.id.tfAddPhoto)           
	private TypefaceTextView tfAddPhoto;
	
	/**
	 * Stays null until a picked picture has been cached; checkFields and the upload both read it.
	 */
	private String avatarPath;
	
	/**
	 * Each list backs one spinner and holds a placeholder with id "0" at index 0, so position 0
	 * means nothing chosen.
	 */
	private List<Zone> listZones = new ArrayList<Zone>();
	private List<Ward> listWards = new ArrayList<Ward>();
	private List<Designation> listDesignation = new ArrayList<Designation>();
	
	private ArrayAdapter<Zone> adapterZone;
	private ArrayAdapter<Ward> adapterWard;
	private ArrayAdapter<Designation> adapterDesignation;
	
	/**
	 * Set from onItemSelected and setZoneSpinnerPos; their ids and names are sent with the update.
	 */
	private Zone selectedZone;
	private Ward selectedWard;
	
	@InjectView(R.id.fl_designation)                private FrameLayout fl_designation;
	
	public static final int RC_GET_DEPARTMENT    = 93;
	/**
	 * True while the last designation entry is selected; it decides whether the designation sent
	 * comes from editDesignationOther or the spinner.
	 */
	private boolean isCustomDesignation;
	
	/**
	 * The first district selection restores the saved taluka; every later one resets the taluka
	 * spinner to its placeholder.
	 */
	private boolean isForFirstTime=true;
	
	List<Department> allDepartments;
	
	/**
	 * Keyed by a department's 1-based position as a string, as read in getDepartments.
	 */
	private HashMap<String, List<SubDepartment>> departmentHashMap;
	
	private List<String> departmentsIds = new ArrayList<String>();
	private List<String> subDepartmentIds = new ArrayList<String>();
	private String departmentString = "";
	private boolean isAllDepartmentSelected = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		
		// Runs after setContentView so the injected views are available.
		initControls();
	}

	private void initControls() {
		// Each field is given an InputWatcher bound to the hint view that sits with it.
		edFirstname.addTextChangedListener
		(new InputWatcher(tfFirstnameHint));
		edLastname.addTextChangedListener
		(new InputWatcher(tfLastnameHint));
		edPassword.addTextChangedListener
		(new InputWatcher(tfPasswordHint));
		edConfirm.addTextChangedListener
		(new InputWatcher(tfConfirmHint));		
		editPhoneNumber.addTextChangedListener
		(new InputWatcher(tfPhoneHint));		
		edAlternateEmail.addTextChangedListener
		(new InputWatcher(tfAlternateEmailHint));
		editDesignation.addTextChangedListener
		(new InputWatcher(tfDesignationHint));
		

		Prefs prefs = UMApp.getApp().getPrefs();
		edFirstname.setText(prefs.getUserFirstname());
		edLastname.setText(prefs.getUserLastname());
		
		
		ImageCache.getInstance().loadDrawable(prefs.getUserAvatar(), ivPhoto,
				(Drawable) null);
		// Social-login accounts get no password block; they also see tvFbPs and an update label on
		// the button.
		lPassword.setVisibility(prefs.isSocialLogged() ? View.GONE:View.VISIBLE);
		editPhoneNumber.setText(prefs.getUserMobileNumber());
		editDesignation.setText(prefs.getUserDesignation());
		edAlternateEmail.setText(prefs.getUserAlternateEmail());
		edEmail.setText(prefs.getUserEmail());
		if(prefs.isSocialLogged()){
			tvFbPs.setVisibility(View.VISIBLE);
			btnRegister.setText(R.string.update);
		}
		
		// Users with role 6 do not see the phone row.
		if(prefs.getUserRole()==6){
			llPhoneNumber.setVisibility(View.GONE);
		}
		else{
			llPhoneNumber.setVisibility(View.VISIBLE);
		}
		
		
		// The verify label overrides the update label when the number is unverified, or when an
		// edited number awaits verification; in that case the field shows the pending new number
		// instead of the saved one.
		if(!UMApp.getApp().getPrefs().isUserMobileNumberVerified()){
			btnRegister.setText(R.string.verify_now);		
		}
		else if (UMApp.getApp().getPrefs().isUserMobileNumberEditedVerified()){
			btnRegister.setText(R.string.verify_now);
			editPhoneNumber.setText(prefs.getUserNewMobileNumber());
		}
		
		// Spinners are built after the text fields so the saved zone and designation are already
		// in Prefs to match against.
		initSpinners();
		
		// Hides the soft keyboard using the first-name field's window token.
		InputMethodManager imm = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edFirstname.getWindowToken(), 0);
		
	}

	
	private void initSpinners() {
		


		// Districts come from the app's search filter; the "Select District" placeholder goes in
		// front with zone id "0".
		listZones.addAll(UMApp.getApp().getSearchFilter().getZones());
		
		Zone spSelectDistrict = new Zone();
		spSelectDistrict.setName("Select District");
		spSelectDistrict.setZoneId("0");
		listZones.add(0, spSelectDistrict);
		
		
		
		// No district is chosen yet, so the taluka list holds only its placeholder until
		// onItemSelected fills it.
		Ward noSelectWard = new Ward();
		noSelectWard.setName("Select Taluka");
		noSelectWard.setId("0");
		listWards.add(0, noSelectWard);
		
		
		// If the database read fails, the designation list ends up with only the placeholder.
		try {
			List<Designation> categories_ = UMApp.getApp().getDbHelper().getAll(Designation.class);
			
			listDesignation.addAll(categories_);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		Designation spSelectDesignation = new Designation();
		spSelectDesignation.setName(getString(R.string.select_designation));
		spSelectDesignation.setServerId("0");
		listDesignation.add(0, spSelectDesignation);
		
		// Both layouts contain tv_item, the view that onItemSelected recolours.
		adapterZone = new ArrayAdapter<Zone>(this, R.layout.item_spinner_dropdown, R.id.tv_item, listZones);
		adapterZone.setDropDownViewResource(R.layout.item_spinner);
		spZone.setAdapter(adapterZone);
		spZone.setOnItemSelectedListener(this);
		
		adapterWard=new ArrayAdapter<Ward>(this, R.layout.item_spinner_dropdown, R.id.tv_item, listWards);
		adapterWard.setDropDownViewResource(R.layout.item_spinner);
		spWard.setAdapter(adapterWard);
		spWard.setOnItemSelectedListener(this);
		
		adapterDesignation=new ArrayAdapter<Designation>(this, R.layout.item_spinner_dropdown, R.id.tv_item, listDesignation);
		adapterDesignation.setDropDownViewResource(R.layout.item_spinner);
		spDesignation.setAdapter(adapterDesignation);
		spDesignation.setOnItemSelectedListener(this);
		
		
		// Restoration runs only for non-empty saved values; selecting the zone leads to
		// onItemSelected, which loads that zone's talukas and restores the saved taluka.
		if(!UMApp.getApp().getPrefs().getUserZone().equalsIgnoreCase(""))
		setZoneSpinnerPos();
		
		if(!UMApp.getApp().getPrefs().getUserDesignation().equalsIgnoreCase(""))
			setDesignationSpinnerPos();
		
	}
	
	/**
	 * Matches names ignoring case; if nothing matches, neither selectedZone nor the spinner
	 * position changes.
	 */
	private void setZoneSpinnerPos(){
		
		String zoneName=UMApp.getApp().getPrefs().getUserZone();
		for(int i=0;i<listZones.size();i++){
			if(listZones.get(i).getName().equalsIgnoreCase(zoneName)){
				selectedZone=listZones.get(i);
				spZone.setSelection(i);
				break;
			}
		}
		
	}
	
	/**
	 * Falls back to the placeholder at position 0 when the saved taluka name is not in the
	 * reloaded list.
	 */
	private void setWardSpinnerPos(){
		String wardName=UMApp.getApp().getPrefs().getUserWard();
		int pos=0;
		for(int i=0;i<listWards.size();i++){
			if(listWards.get(i).getName().equalsIgnoreCase(wardName)){
				pos=i;
				break;
			}
		}
		spWard.setSelection(pos);
	}
	
	/**
	 * Same case-insensitive lookup as for talukas, falling back to the placeholder.
	 */
	private void setDesignationSpinnerPos(){
		String desig=UMApp.getApp().getPrefs().getUserDesignation();
		
		int pos=0;
		for(int i=0;i<listDesignation.size();i++){
			if(listDesignation.get(i).getName().equalsIgnoreCase(desig)){
				pos=i;
				break;
			}
		}
		spDesignation.setSelection(pos);
		
	}

	/**
	 * Returns the message of the first rule that fails, in this order, or "" when all pass;
	 * submitClick treats any non-empty text as an error. For example, a filled name with
	 * mismatched passwords reports the mismatch before the email is checked.
	 */
	private String checkFields() {
		

		if (TextUtils.isEmpty(edFirstname.getText().toString())) {
			return getString(R.string.alert_fill_firstname);
		}
		
		else if (!edPassword.getText().toString()
				.equals(edConfirm.getText().toString())) {
			return getString(R.string.alert_password_not_match);
		}
		
		else if (!IsValidEmail(edAlternateEmail)){
			return getString(R.string.alert_valid_alternate_email);
		}
		
		else if (UMApp.getApp().getPrefs().getUserEmail()
				.equals(edAlternateEmail.getText().toString().trim())) {
			return getString(R.string.alert_valid_alternate_email_1);
		}
		
		else if (editPhoneNumber.getText().toString().length() < 10){
			return getString(R.string.alert_valid_phone_number);
		}
		else if (spZone.getSelectedItemPosition() == 0){
			return getString(R.string.alert_please_select_zone);
		}
		else if (spWard.getSelectedItemPosition() == 0){
			return getString(R.string.alert_please_select_ward);
		}
		else if (spDesignation.getSelectedItemPosition() == 0){
			return getString(R.string.alert_please_select_designation);
		}
		
		else if (TextUtils.isEmpty(editDesignationOther.getText().toString()) && isCustomDesignation){
			return getString(R.string.alert_fill_designation);
		}
		
		

		else if (avatarPath == null && UMApp.getApp().getPrefs().getUserAvatar().contains("avatar_missing")) {
			return getString(R.string.alert_photo);
		}           

		return "";
	}
	
	
	/**
	 * Checks the network first and the fields second; updateProfile runs only when both pass.
	 */
	public void submitClick(View view) {
		if (noInternet())
			return;

		String checkResult = checkFields();
		if (!TextUtils.isEmpty(checkResult)) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(checkResult);
			alert.show();
			return;
		}
		
		updateProfile();
	}
	
	
	/**
	 * Opens MessageActivity with the explanatory text passed under the "message" extra.
	 */
	public void onClickAlternateEmail(View view){
		
		Intent i = new Intent(this, MessageActivity.class);
		i.putExtra("message", getString(R.string.alternate_email_message));
		startActivity(i);
		
	}
	public boolean IsValidEmail(EditText edittext) {
	  Pattern pattern;
	  Matcher matcher;
	  String EMAIL_PATTERN = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
	  pattern = Pattern.compile(EMAIL_PATTERN);
	  matcher = pattern.matcher(edittext.getText().toString());
	  if(matcher.matches()){
	    return true;
	  }
	  else
	    return false;
	}

	@SuppressLint("NewApi")
	private void updateProfile() {
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.setCancelable(false);
		pd.show();
		
		task = new EditProfileTask(EditProfileActivity.this,new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {

				// Dismiss the ProgressDialog
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				
				if (!isSuccess) {
					// A result reporting failure shows the server's message or special handling;
					// no result at all falls through to a generic message.
					boolean isFailure = task.getResult() != null && !task.getResult().isSuccess();
					
					if (isFailure) {
						final LoginResult result = task.getResult();
						
						if (result.getError().getCode() == 104)
						{
							String url = result.getError().getMessage();
							if (	!url.startsWith("http://")
									&& !url.startsWith("https://")) {
								url = "http://" + url;
							}
							
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}
						else if (result.getError().getCode() == 409)
						{
							// Skips showing dialogs on an activity that is already closing.
							if(isFinishing())
								return;
							
							final AlertDialog alert = new AlertDialog(EditProfileActivity.this);
							alert.setMessage(result.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									alert.dismiss();
									if (UMApp.getApp().getPrefs().getUserMobileNumber().equals("")) {
										UMApp.getApp().getPrefs().setUserMobileNumber(editPhoneNumber.getText().toString().trim());
									}  else if (editPhoneNumber.getText().toString().trim().equals(UMApp.getApp().getPrefs().getUserMobileNumber())){
										UMApp.getApp().getPrefs().setUserMobileNumber(editPhoneNumber.getText().toString().trim());
									} else {
										UMApp.getApp().getPrefs().setUserMobileNumberEditedVerified(true);
										UMApp.getApp().getPrefs().setUserNewMobileNumber(editPhoneNumber.getText().toString().trim());
									}
									Intent i = new Intent(EditProfileActivity.this, PhoneNumberVarificationActivity.class);
									startActivity(i);
								finish();
								}
							});
							alert.show();
						}
						else {
							if(isFinishing())
								return;
							
							AlertDialog alert = new AlertDialog(EditProfileActivity.this);
							alert.setMessage(result.getError().getMessage());
							alert.show();
						}
					} else {
						if(isFinishing())
							return;
						
						AlertDialog dlg = new AlertDialog(EditProfileActivity.this);
						dlg.setMessage(R.string.msg_unable_register);
						dlg.show();
					}
				} else {
					// A cancelled task changes nothing.
					if (isCancelled) {
						return;
					}
					
					Prefs prefs = UMApp.getApp().getPrefs();

					// Copies every returned user field into Prefs so the other screens and a
					// reopened form show the server's values.
					final LoginResult result = task.getResult();
					prefs.setLogged(true);
					prefs.setSessionId(result.getUser().getAuth_token());
					prefs.setUserFirstname(result.getUser().getFirst_name());
					prefs.setUserLastname(result.getUser().getLast_name());
					prefs.setUserAvatar(result.getUser().getAvatar_url().getOriginal());
					prefs.setUserMobileNumber(result.getUser().getMobileNumber());
					prefs.setUserNewMobileNumber(result.getUser().getNewMobileNumber());
					prefs.setUserMobileNumberEditedVerified(result.getUser().isPhoneEditedVerified());
					prefs.setUserMobileNumberVerified(result.getUser().isPhoneVerified());
					prefs.setUserAlternateEmail(result.getUser().getAlternateEmail());
					prefs.setUserDesignation(result.getUser().getDesignation());
					prefs.setUserZone(result.getUser().getZoneName());
					prefs.setUserWard(result.getUser().getWardName());
					prefs.setUserInfo(result.getUser());
					
					
					
					// A local broadcast that receivers registered in this process can use to
					// refresh profile views.
					Intent br=new Intent("profile_changed");
					LocalBroadcastManager.getInstance(EditProfileActivity.this).sendBroadcast(br);
					
					finish();
				}
			}
		});

		String password = edPassword.getText().toString();
		String firstName = edFirstname.getText().toString();
		String lastname = edLastname.getText().toString();
		String mobileNumber = editPhoneNumber.getText().toString();
		// Custom designations send the trimmed free text; otherwise the selected Designation's
		// toString() is sent.
		String designation = null;
		if(isCustomDesignation)
			designation = editDesignationOther.getText().toString().trim();
		else
			designation = spDesignation.getSelectedItem().toString();
		String alternateEmail = edAlternateEmail.getText().toString().trim();
		// Passes null when either allDepartments or departmentHashMap is unset.
		task.setDepartments(getDepartments());
		// From Honeycomb on, the task runs on the shared thread pool. The eleven arguments go in a
		// fixed order: names, avatar path, password, phone, alternate email, designation, zone id
		// and name, ward id and name.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			task.execute(firstName, lastname, avatarPath, password,mobileNumber,alternateEmail,designation,selectedZone.getZoneId(),selectedZone.getName(),selectedWard.getWardId(),selectedWard.getName());
		else
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, firstName, lastname, avatarPath, password,mobileNumber,alternateEmail,designation,selectedZone.getZoneId(),selectedZone.getName(),selectedWard.getWardId(),selectedWard.getName());

	}
	
	/**
	 * Collects filtered ids: for a department with sub-departments, the ids of its filtered
	 * sub-departments; otherwise the department's own id if it is filtered.
	 */
	private List<String> getDepartments() {
		
		List<String> deptPrimaryIds = null;
		
		if(allDepartments!=null && departmentHashMap!=null){
			deptPrimaryIds = new ArrayList<String>();
			for(int i=0;i<allDepartments.size();i++){
				// Department index i is looked up under key i+1, so the first department (i=0)
				// uses key "1".
				if(departmentHashMap.get((i+1)+"")!=null && departmentHashMap.get((i+1)+"").size()>0){
					
					for(int l=0;l<departmentHashMap.get((i+1)+"").size();l++){
						if(departmentHashMap.get((i+1)+"").get(l).isFiltered()){
							deptPrimaryIds.add(departmentHashMap.get((i+1)+"").get(l).getId());
						}
					}
					
				}else{
					if(allDepartments.get(i).isFiltered()){
						deptPrimaryIds.add(allDepartments.get(i).getDepartmentId());
					}
				}
			}	
		}
		
		return deptPrimaryIds;
	}


	/**
	 * The dialog reports the chosen radio button id; the camera and the gallery each answer
	 * through onActivityResult under their own request code.
	 */
	public void selectAvatar(View view) {
		SelectAvatarSourceDialog dialog = new SelectAvatarSourceDialog(this);
		dialog.setSourceSelectListener(new SelectAvatarSourceDialog.OnSourceSelect() {
			@Override
			public void onSourceSelect(int what) {
				switch (what) {
				case R.id.rbCamera:
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    				startActivityForResult(intent2, RC_GET_CAMERA);
					break;
				case R.id.rbGallery:
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, RC_GET_AVATAR);
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Opens the sign-in screen and closes this form.
	 */
	public void loginClick(View view) {
		startActivity(new Intent(this, SignInActivity.class));
		finish();
	}
	
	public void cancelClick(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or empty returns carry no data and leave the current picture and avatarPath
		// unchanged.
		if (data == null)
			return;
		
		if (requestCode == RC_GET_AVATAR && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			try {
				// Gallery images are read through the content resolver and resized with a limit of
				// 120 before the square crop.
				avatar = BmpUtils.getResizedBitmap(getContentResolver(), selectedImage, 120);
				avatar = BmpUtils.cropBitmapToSquare(avatar);
				ivPhoto.setImageBitmap(avatar);
				tfAddPhoto.setVisibility(View.GONE);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		else
		if (requestCode == RC_GET_CAMERA && resultCode == RESULT_OK)
		{
		    // The camera capture intent was started without an output file, so the picture arrives
		    // as a small bitmap under the "data" extra.
		    Bundle extras = data.getExtras();
		    Bitmap imageBitmap = (Bitmap) extras.get("data");
		    avatar = BmpUtils.getResizedBitmap(imageBitmap, 120);
			avatar = BmpUtils.cropBitmapToSquare(avatar);
			ivPhoto.setImageBitmap(avatar);
			tfAddPhoto.setVisibility(View.GONE);
		}
		else {
			// Other request codes, or results that are not OK, return before anything is cached.
			return;
		}
		
		// If writing the file fails, the error is logged and avatarPath keeps its previous value.
		FileCache cache = new FileCache(this);
		try {
			avatarPath = cache.cacheBitmap(avatar);
		} catch (IOException e) {
			LogTag.e(e.getMessage());
		}
	}

	/**
	 * Returns true after showing the no-internet alert, so the caller can simply stop.
	 */
	private boolean noInternet() {
		if (!EnvironmentUtils.isNetworkConnected()) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(R.string.msg_no_internet);
			alert.show();
			return true;
		}
		return false;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View itemView, int position,
			long id) {
		
		
		// The item view can be null, so recolouring is skipped then; placeholders are shown in
		// black and real choices in blue_text.
		if(itemView!=null){
			TypefaceTextView tv=(TypefaceTextView)itemView.findViewById(R.id.tv_item);
		
		if(position==0)
			tv.setTextColor(Color.parseColor("#000000"));
		else
			tv.setTextColor(getResources().getColor(R.color.blue_text));
		}
		
		if(parent.getId()==R.id.spZone){
			selectedZone=listZones.get(position);
			try {
				// Replaces the talukas with those whose parent_id equals the selected zone id,
				// then puts the placeholder back at index 0.
				listWards.clear();
				List<Ward> wards=UMApp.getApp().getDbHelper().getDao(Ward.class).queryBuilder()
				.where()
				.eq("parent_id", selectedZone.getZoneId())
				.query();
				
				
				listWards.addAll(wards);
				
				Ward noSelectWard = new Ward();
				noSelectWard.setName("Select Taluka");
				noSelectWard.setId("0");
				listWards.add(0, noSelectWard);
				
				// notifyDataSetChanged runs before setWardSpinnerPos so the restored position
				// refers to the reloaded list.
				if(isForFirstTime){
					adapterWard.notifyDataSetChanged();
					setWardSpinnerPos();
					isForFirstTime=false;
				}
				else if(spWard!=null && adapterWard!=null){
					spWard.setSelection(0);
					adapterWard.notifyDataSetChanged();
				}
				
				
				// Refreshes whether the taluka spinner can be opened for the new list.
				setListner();
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
		else if(parent.getId()==R.id.spWard){
			selectedWard=listWards.get(position);
		}
		
		else if (parent.getId() == R.id.spDesignation) {
			// The last designation entry opens the free-text field; any other entry hides it.
			if (position == listDesignation.size() - 1){
				fl_designation.setVisibility(View.VISIBLE);
				isCustomDesignation = true;
			}
				
			else{
				fl_designation.setVisibility(View.GONE);
				isCustomDesignation = false;
			}
		}
		
		
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Fewer than two entries means only the placeholder is present. The touch listener then
	 * consumes every touch so the list never opens, and on release it prompts for a district if
	 * none is chosen.
	 */
	private void setListner() {
		if (listWards.size()< 2) {
			spWard.setClickable(false);
			spWard.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (spZone.getSelectedItemPosition()==0) {
							AlertDialog alert = new AlertDialog(EditProfileActivity.this);
							alert.setMessage("Please Select District");
							alert.show();
						}
					}
					return true;
				}
			});
		} else {
			spWard.setClickable(true);
			// With real talukas present, the spinner is made clickable again and its listeners are
			// restored.
			spWard.setOnItemSelectedListener(this);
			spWard.setOnTouchListener(null);
		}
	}
	
	/**
	 * Shows the stored explanation for why district and taluka are asked for.
	 */
	public void onClickZoneWardInfo(View v){
		AlertDialog alert = new AlertDialog(EditProfileActivity.this);
		alert.setMessage(R.string.why_zone_ward_ans);
		alert.show();
	}

	
	
}
