/*
 * Builds a report form at runtime from the PhaseDetail's InnerReportFormDef list. Each date,
 * photo, text, dropdown, point or radio field gets one inflated row, prefilled from that entry's
 * draft value. Lookup, map, camera and gallery pickers report back through onActivityResult, which
 * writes into the row or view remembered when the picker was launched. SaveAsDraft copies row
 * contents back into the definitions and stores the whole PhaseDetail as JSON in a Yojana database
 * row. onClickSubmitForm does the same, then flattens every definition into parallel name and
 * value lists for CreateDocumentTask, matching rows to definitions by position and counting only
 * definitions not marked hidden.
 */
package com.fendevel.smartcity311.fieldapp.yojana;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.SelectAvatarSourceDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.tasks.CreateDocumentTask;
import com.fendevel.smartcity311.model.Lookup;
import com.fendevel.smartcity311.model.PhaseDetail;
import com.fendevel.smartcity311.model.Yojana;
import com.fendevel.smartcity311.network.result.InnerDropdownCaption;
import com.fendevel.smartcity311.network.result.InnerReportFormDef;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.roadwork.PointLocationActivity;
import com.fendevel.smartcity311.roadwork.SelectLookupActivity;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LogTag;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also receives Google location callbacks; the client connected in onStart supplies the last fix
 * that prefills point1 and is sent with a submission.
 */
public class ReportFormActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Form definition for the current phase. Its entries also carry the draft values, so
	 * SaveAsDraft changes it in place before it is serialized.
	 */
	private PhaseDetail phaseDetail;
	private LinearLayout mainLayout, llDraftFooter;
	private TextView textHeader,textDate,textSelectedLocation;
	/**
	 * Draft row reused across saves on this screen. onNewIntent can set its id to an existing row,
	 * so createOrUpdate and the delete after a successful submit act on that row.
	 */
	private Yojana yojana;
	
	/**
	 * Request codes that onActivityResult uses to tell the lookup, the two map-point, the gallery
	 * and the camera results apart; each must differ from the others.
	 */
	private int RC_SELECT_LOOKUP = 25;
	private int RC_SEARCH_LOCATION1 = 202,RC_SEARCH_LOCATION2 = 203;
	private final int RC_GET_AVATAR = 101,RC_GET_CAMERA = 102;
	/**
	 * Photo view tapped last. Camera and gallery results are drawn into it, and its tag is set to
	 * the file path that draft and submit read.
	 */
	private ImageView imgSelected;
	/**
	 * MediaStore row created before launching the camera; the camera writes the photo there and
	 * the RC_GET_CAMERA branch reads it back from this field.
	 */
	Uri tempUri;
	private String selectedImagePath;
	private GoogleApiClient mGoogleApiClient;
	private Location mLastLocation;
	private CreateDocumentTask createDocumentTask;
	/**
	 * Parallel lists: entry k of nameParams is the form key for entry k of valueParams. Both are
	 * cleared at the start of each submit.
	 */
	List<String> nameParams = new ArrayList<String>();;
	List<String> valueParams = new ArrayList<String>();;
	private ProgressDialog pd;
	/**
	 * Position of the chosen entry in the lookup list, passed to SelectLookupActivity so it can
	 * mark the current choice; -1 means none. All dropdowns share this one index, so it is reset
	 * whenever a dropdown whose lookup code differs from selectedLookupCode is opened.
	 */
	private int selectedLookupIndex = -1;
	private String selectedLookupCode = "";
	/**
	 * Start and end points from the point1 and point2 rows; both are passed to the map picker so
	 * it can show the other point as well.
	 */
	private LatLng latlng1,latlng2;
	/**
	 * Last date parsed or picked. showDatePickerDialog opens the picker on it when the tapped
	 * row's text cannot be parsed.
	 */
	private Date dateSelected;
	private String selectedDate;
	/**
	 * Parses dd-MM-yyyy draft dates, the same pattern that setDate writes.
	 */
	private DateFormat dateQueryFormat= new SimpleDateFormat("dd-MM-yyyy", Locale.US);
	boolean isLocationUpdated = false;
	/**
	 * Route data with no row of its own: set from polyline and distance drafts or from the point2
	 * picker result, and written back by SaveAsDraft and onClickSubmitForm.
	 */
	private String sPolyLine =null,sDistance=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_form);
		// The definition arrives as a serializable extra and SetValues depends on it, so it must
		// be read before InitControls runs.
		phaseDetail = (PhaseDetail) getIntent().getSerializableExtra("phase_detail");
		yojana = new Yojana();
		InitControls();
		// The client is built here but connected only in onStart, so mLastLocation is still null
		// while SetValues runs, and point1 falls back to its draft or the stored point.
		buildGoogleApiClient();
	}
	
	/**
	 * Looks up the container and header views, then builds the rows; SetValues adds into
	 * mainLayout, so the lookups must come first.
	 */
	void InitControls(){
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		llDraftFooter = (LinearLayout) findViewById(R.id.llDraftFooter);
		textHeader = (TextView) findViewById(R.id.textHeader);
		
		SetValues();
	}
	/**
	 * Refreshes the draft footer each time the screen returns. Three saved rows for this yojana id
	 * show #3 Drafts, one shows #1 Draft, and none hides the footer. Database errors are ignored
	 * and leave the footer as it was.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			List<Yojana> yojanas = UMApp.getApp().getDbHelper().getDao(Yojana.class).queryBuilder().where().eq("yojana_id", phaseDetail.getYojanaId()).query();
			if(yojanas !=null && yojanas.size() !=0){
				llDraftFooter.setVisibility(View.VISIBLE);
				textHeader.setText("#"+yojanas.size() +(yojanas.size()>1?" Drafts":" Draft"));
			}else{
				llDraftFooter.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * Appends rows in definition order. Polyline and distance add no row and only keep their
	 * drafts in sPolyLine and sDistance. Every other listed type adds exactly one child, and an
	 * unknown type adds none. onActivityResult, SaveAsDraft, onClickSubmitForm and onConnected
	 * find children by counting non-hidden definitions, so positions line up only when hidden
	 * definitions are the ones without a row.
	 */
	void SetValues(){
		for(final InnerReportFormDef reportFormDef:phaseDetail.getReportFormDefination()){
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(reportFormDef.getFieldType().equals("date")){
					View dateView = inflater.inflate(R.layout.item_type_date, null);
					TextView textDate = (TextView)dateView.findViewById(R.id.textDate);
					
					TextView textCaption = (TextView)dateView.findViewById(R.id.textDateCaption);
					textCaption.setText(reportFormDef.getCaption());
					
					// A saved date is shown as it is and parsed into dateSelected; a parse failure
					// only logs. Without a draft, today's date is filled in through setDate.
					if(reportFormDef.getDraftValue() !=null && !reportFormDef.getDraftValue().equals("")){
						textDate.setText(reportFormDef.getDraftValue());
						textDate.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
						try {
							dateSelected = dateQueryFormat.parse(reportFormDef.getDraftValue());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}else {
						Calendar cal = Calendar.getInstance();
						// This setDate overload also points the textDate field at this row. With
						// several date rows the field ends on the last one, which is why
						// showDatePickerDialog reassigns it from the tapped row.
						setDate(textDate, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
					}
					mainLayout.addView(dateView);
				}else if(reportFormDef.getFieldType().equals("photo")){
					View photoView = inflater.inflate(R.layout.item_type_image, null);
					TextView textCaption = (TextView)photoView.findViewById(R.id.textImageCaption);
					ImageView imageView = (ImageView)photoView.findViewById(R.id.ivPhoto);
					FrameLayout flLyt = (FrameLayout)photoView.findViewById(R.id.flPhoto);
					// The photo frame's background comes from the app-wide thumbnail resource.
					flLyt.setBackgroundResource(UMApp.getApp().getThumbnail());
					textCaption.setText(reportFormDef.getCaption());
					// The click hands this definition on so captureImage can check whether picking
					// from the gallery is allowed for it.
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							captureImage(v,reportFormDef);
						}
					});
					// A draft value here is a file path. It is decoded for display and kept as the
					// view's tag, the same place camera and gallery results put their path, so
					// draft and submit read photos only from the tag.
					if(reportFormDef.getDraftValue() !=null && !reportFormDef.getDraftValue().equals("")){
						imageView.setImageBitmap(BitmapFactory.decodeFile(reportFormDef.getDraftValue()));
						imageView.setTag(reportFormDef.getDraftValue());
					}
					mainLayout.addView(photoView);
				}else if(reportFormDef.getFieldType().equals("textbox")){
					View textBoxView = inflater.inflate(R.layout.item_type_text, null);
					TextView textCaption = (TextView)textBoxView.findViewById(R.id.textCaption);
					textCaption.setText(reportFormDef.getCaption());
					EditText editText = (EditText)textBoxView.findViewById(R.id.editText);
					if(reportFormDef.getDraftValue() !=null && !reportFormDef.getDraftValue().equals("")){
						editText.setText(reportFormDef.getDraftValue());
					}
					mainLayout.addView(textBoxView);
				}else if(reportFormDef.getFieldType().equals("textarea")){
					View textAreaView = inflater.inflate(R.layout.item_type_textarea, null);
					TextView textCaption = (TextView)textAreaView.findViewById(R.id.textCaption);
					textCaption.setText(reportFormDef.getCaption());
					EditText editText = (EditText)textAreaView.findViewById(R.id.editText);
					if(reportFormDef.getDraftValue() !=null && !reportFormDef.getDraftValue().equals("")){
						editText.setText(reportFormDef.getDraftValue());
					}
					mainLayout.addView(textAreaView);
				}else if(reportFormDef.getFieldType().equals("dropdown")){
					View dropDownView = inflater.inflate(R.layout.item_type_dropdown, null);
					TextView textCaption = (TextView)dropDownView.findViewById(R.id.textCaption);
					textCaption.setText(reportFormDef.getCaption());
					TextView textDropDownValue = (TextView)dropDownView.findViewById(R.id.textDropDownValue);
					// The draft holds a lookup sync id. The Lookup rows whose lookup_code equals
					// this field's id are scanned, and the position of the match is stored in
					// selectedLookupIndex. Database errors are ignored.
					if(reportFormDef.getDraftValue() !=null && !reportFormDef.getDraftValue().equals("")){
						try {
							List<Lookup> lookups = UMApp.getApp().getDbHelper().getDao(Lookup.class).queryBuilder().where().eq("lookup_code", reportFormDef.getId()).query();
							int i = 0;
							for(Lookup lookup:lookups){
								if(lookup.getSyncId().equals(reportFormDef.getDraftValue())){
									selectedLookupIndex = i;
									ArrayList<InnerDropdownCaption> dropdownOptions = reportFormDef.getDropdownOptions();
									if(dropdownOptions !=null && dropdownOptions.size() ==2){
										// The tag joins the values and sync id with &&&, for
										// example A&&&B&&&42 for a two-caption dropdown or A&&&42
										// otherwise. SaveAsDraft keeps the last part and submit
										// sends the leading parts; the displayed text joins the
										// values with a comma.
										textDropDownValue.setTag(lookup.getLookupValue1()+"&&&"+lookup.getLookupValue2()+"&&&"+lookup.getSyncId());
										textDropDownValue.setText(lookup.getLookupValue1()+" , "+lookup.getLookupValue2());
									}else{
										textDropDownValue.setTag(lookup.getLookupValue1()+"&&&"+lookup.getSyncId());
										textDropDownValue.setText(lookup.getLookupValue1());
									}
									break;
								}
								i++;
							}
							// When no lookup matches, the text stays as the layout has it and the
							// tag stays unset, so submit asks for this field.
							textDropDownValue.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
						} catch (Exception e) {
						}
					}else{
						textDropDownValue.setText("Select "+reportFormDef.getCaption());
					}
					textDropDownValue.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Opening a different dropdown from the last one drops the stored
							// index, so the picker does not mark a position taken from another
							// list.
							String lookup_code = reportFormDef.getId(); 
							if(!selectedLookupCode.equals(lookup_code)){
								selectedLookupCode = lookup_code;
								selectedLookupIndex = -1;
							}
							Intent intent = new Intent(ReportFormActivity.this, SelectLookupActivity.class);
							intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_CODE, lookup_code);
							intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_CAPTION, reportFormDef.getCaption());
							intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_INDEX, selectedLookupIndex);
							intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_DROPDOWN_CAPTION, reportFormDef.getDropdownOptions());
							startActivityForResult(intent, RC_SELECT_LOOKUP);
						}
					});
					mainLayout.addView(dropDownView);
				}else if(reportFormDef.getFieldType().equals("point1")){
					View pointView = inflater.inflate(R.layout.item_type_point, null);
					TextView textCaption = (TextView)pointView.findViewById(R.id.textCaption);
					textCaption.setText(reportFormDef.getCaption());
					TextView textLocation = (TextView)pointView.findViewById(R.id.textLocation);
					// A draft such as 12.5 , 77.3 splits on the comma into latitude and longitude
					// for latlng1. Text without a comma is still shown but sets no point. Without
					// a draft the last fix is used, and with neither the row shows the placeholder
					// while latlng1 is seeded from the stored preference.
					if(reportFormDef.getDraftValue() !=null && !reportFormDef.getDraftValue().equals("")){
						String[] values1 = reportFormDef.getDraftValue().split(",");
						if(values1.length ==1)
							;
						else{
							latlng1 = new LatLng(Double.parseDouble(values1[0].trim()), Double.parseDouble(values1[1].trim()));
							textLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
						}
						textLocation.setText(reportFormDef.getDraftValue());
					}else if(mLastLocation !=null){
						textLocation.setText(mLastLocation.getLatitude()+" , "+mLastLocation.getLongitude());
						latlng1 = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
						textLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
					}else {
						textLocation.setText("Select "+reportFormDef.getCaption());
						// yojana_latitude holds the last point2 result as lat,lng. It only feeds
						// latlng1, so the map picker starts from the previous end point while the
						// label keeps its placeholder text.
						SharedPreferences prefs = UMApp.getApp().getPrefs().getPrefs();
						String yojana_latitude = prefs.getString("yojana_latitude", "");
						if(!yojana_latitude.equals("")){
							String[] values1 = yojana_latitude.split(",");
							if(values1.length ==1)
								;
							else{
								latlng1 = new LatLng(Double.parseDouble(values1[0].trim()), Double.parseDouble(values1[1].trim()));
								textLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
							}
						}
					}
					
					textLocation.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The tapped label is remembered so the RC_SEARCH_LOCATION1 result can
							// write into it. Its current text is re-read so a filled coordinate
							// becomes latlng1; text with no comma leaves latlng1 unchanged.
							textSelectedLocation = (TextView)v;
							String textLoc = textSelectedLocation.getText().toString();
							String[] values = textLoc.split(",");
							if(values.length ==1)
								;
							else
								latlng1 = new LatLng(Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim()));
							
							Intent intent = new Intent(ReportFormActivity.this, PointLocationActivity.class);
							// Point index 1 tells PointLocationActivity which point is being
							// edited; whichever of the two points are known are passed along.
							intent.putExtra(PointLocationActivity.EXTRA_POINT, 1);
							intent.putExtra(PointLocationActivity.EXTRA_MANUAL, true);
							if(latlng1 !=null)
								intent.putExtra(PointLocationActivity.EXTRA_LOCATION1, latlng1);
							if(latlng2 !=null)
								intent.putExtra(PointLocationActivity.EXTRA_LOCATION2, latlng2);
							startActivityForResult(intent, RC_SEARCH_LOCATION1);
						}
					});
					mainLayout.addView(pointView);
				}else if(reportFormDef.getFieldType().equals("point2")){
					View pointView = inflater.inflate(R.layout.item_type_point, null);
					TextView textCaption = (TextView)pointView.findViewById(R.id.textCaption);
					textCaption.setText(reportFormDef.getCaption());
					TextView textLocation = (TextView)pointView.findViewById(R.id.textLocation);
					// Parses the same way as point1 but fills latlng2. There is no fallback to the
					// current fix or to the stored preference.
					if(reportFormDef.getDraftValue() !=null && !reportFormDef.getDraftValue().equals("")){
						String[] values1 = reportFormDef.getDraftValue().split(",");
						if(values1.length ==1)
							;
						else{
							latlng2 = new LatLng(Double.parseDouble(values1[0].trim()), Double.parseDouble(values1[1].trim()));
							textLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
						}
						textLocation.setText(reportFormDef.getDraftValue());
					}else {
						textLocation.setText("Select "+reportFormDef.getCaption());
					}
					
					textLocation.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Works as the point1 handler does, but the result comes back under
							// RC_SEARCH_LOCATION2 and also carries polyline and distance.
							textSelectedLocation = (TextView)v;
							String textLoc = textSelectedLocation.getText().toString();
							String[] values = textLoc.split(",");
							if(values.length ==1)
								;
							else
								latlng2 = new LatLng(Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim()));
							
							Intent intent = new Intent(ReportFormActivity.this, PointLocationActivity.class);
							intent.putExtra(PointLocationActivity.EXTRA_POINT, 2);
							intent.putExtra(PointLocationActivity.EXTRA_MANUAL, true);
							if(latlng1 !=null)
								intent.putExtra(PointLocationActivity.EXTRA_LOCATION1, latlng1);
							if(latlng2 !=null)
								intent.putExtra(PointLocationActivity.EXTRA_LOCATION2, latlng2);
							startActivityForResult(intent, RC_SEARCH_LOCATION2);
						}
					});
					mainLayout.addView(pointView);
				}else if(reportFormDef.getFieldType().equals("polyline")){
					// These types have no row; their values live only in the two fields until save
					// or submit writes them back.
					sPolyLine = reportFormDef.getDraftValue();
				}else if(reportFormDef.getFieldType().equals("distance")){
					sDistance = reportFormDef.getDraftValue();
				}else if(reportFormDef.getFieldType().equals("radio")){
					View radioView = inflater.inflate(R.layout.item_type_radiobutton, null);
					
					final TextView textCaption = (TextView)radioView.findViewById(R.id.textCaption);
					textCaption.setText(reportFormDef.getCaption());
					final ImageView imgOptionNo = (ImageView)radioView.findViewById(R.id.imgOptionNo);
					final ImageView imgOptionYes = (ImageView)radioView.findViewById(R.id.imgOptionYes);
					
					// Only the exact draft true selects yes, and any other non-empty draft selects
					// no. An empty draft leaves both unselected, and submit then sends no value
					// for the field.
					if(reportFormDef.getDraftValue() !=null && !reportFormDef.getDraftValue().equals("")){
						if(reportFormDef.getDraftValue().equals("true")){
							imgOptionNo.setSelected(false);
							imgOptionYes.setSelected(true);
						}else{
							imgOptionNo.setSelected(true);
							imgOptionYes.setSelected(false);
						}
					}

					// Choosing either option also restores the caption's normal colour.
					imgOptionNo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							imgOptionNo.setSelected(true);
							imgOptionYes.setSelected(false);
							textCaption.setTextColor(getResources().getColor(R.color.road_work_text_color));
						}
					});
					imgOptionYes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							imgOptionNo.setSelected(false);
							imgOptionYes.setSelected(true);
							textCaption.setTextColor(getResources().getColor(R.color.road_work_text_color));
						}
					});
					mainLayout.addView(radioView);
				}
		}
	}
	
	/**
	 * Rebuilds the form for a new definition. When extras are present, the draft row id comes from
	 * yojana_db_id (0 if that key is absent), so later saves go to that row.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		phaseDetail = (PhaseDetail) intent.getSerializableExtra("phase_detail");
		
		Bundle bundle = intent.getExtras();
		if(bundle !=null){
			yojana.setId(bundle.getInt("yojana_db_id"));
		}
		// Old rows must be removed before rebuilding, otherwise positional matching would reach
		// the previous form's rows.
		mainLayout.removeAllViews();
		SetValues();
	}
	/**
	 * Shows a validation message in the app's alert dialog; every caller returns right after, so
	 * one missing field stops the submit.
	 */
	void RequiredFieldAlert(String message){
		AlertDialog alert = new AlertDialog(ReportFormActivity.this);
		alert.setMessage(message);
		alert.show();
	}

	/**
	 * Dispatches on request code. Each branch acts only on RESULT_OK, so a cancelled picker leaves
	 * its target view unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri imageUri = null;
		String realPath = null;
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: the picked URI is drawn into the tapped photo view and resolved to a
		// file path that becomes its tag. A failed bitmap load only logs; the path is stored
		// anyway.
		if (requestCode == RC_GET_AVATAR && resultCode == RESULT_OK){
			imageUri = data.getData();
			Bitmap bitmap;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
				imgSelected.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

			realPath = getRealPathFromURI(imageUri);
			selectedImagePath = realPath;
			imgSelected.setTag(selectedImagePath);
		} else if (requestCode == RC_GET_CAMERA && resultCode == RESULT_OK) {
			// Camera result: the photo was written to the tempUri created in captureImage, and
			// this branch reads it back from that field.
			imageUri = tempUri;
			Bitmap bitmap;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
				imgSelected.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

			realPath = getRealPathFromURI(imageUri);
			selectedImagePath = realPath;
			imgSelected.setTag(selectedImagePath);
		}else if (requestCode == RC_SELECT_LOOKUP && resultCode == RESULT_OK){
			// Finds the dropdown definition whose id equals the returned lookup code, and its row
			// at position i. Without EXTRA_LOOKUP_RETURN the choice is cleared: placeholder text,
			// index -1 and an empty tag, which submit rejects.
			Bundle bundle = data.getExtras();
			String lookupCode = bundle.getString(SelectLookupActivity.EXTRA_LOOKUP_CODE);
			
			int i = 0;
			for(InnerReportFormDef reportFormDef:phaseDetail.getReportFormDefination()){
				if(reportFormDef.getFieldType().equals("dropdown")){
					if(reportFormDef.getId().equals(lookupCode)){
						View view = mainLayout.getChildAt(i);
						TextView textValue = (TextView)view.findViewById(R.id.textDropDownValue);
						if(!bundle.containsKey(SelectLookupActivity.EXTRA_LOOKUP_RETURN)){
							textValue.setText("Select "+reportFormDef.getCaption());
							textValue.setTextColor(getResources().getColor(R.color.road_work_text_color));
							selectedLookupIndex = -1;
							textValue.setTag("");
						} else {
							textValue.setText(bundle.getString(SelectLookupActivity.EXTRA_LOOKUP_RETURN));
							textValue.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
							selectedLookupIndex = bundle.getInt(SelectLookupActivity.EXTRA_LOOKUP_INDEX);
							
							// The tag is rebuilt in the same &&& form that SetValues uses, so
							// SaveAsDraft and submit split it the same way.
							ArrayList<InnerDropdownCaption> dropdownOptions = reportFormDef.getDropdownOptions();
							if(dropdownOptions !=null && dropdownOptions.size() ==2){
								textValue.setTag(bundle.getString("lookup_value1")+"&&&"+bundle.getString("lookup_value2")+"&&&"+bundle.getString(SelectLookupActivity.EXTRA_LOOKUP_ID));
							}else{
								textValue.setTag(bundle.getString("lookup_value1")+"&&&"+bundle.getString(SelectLookupActivity.EXTRA_LOOKUP_ID));
							}
						}
					}
				}
				if(!reportFormDef.isHidden()){
					i++;
				}
			}
		}else if (requestCode == RC_SEARCH_LOCATION1 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
	
			// The picked start point replaces latlng1 and is written as lat , lng into the label
			// saved by the click handler.
			if(bundle.containsKey(PointLocationActivity.EXTRA_LOCATION1)){
				latlng1 = (LatLng) data.getParcelableExtra(PointLocationActivity.EXTRA_LOCATION1);
				if(latlng1 !=null){
					textSelectedLocation.setText(latlng1.latitude+" , "+latlng1.longitude);
					textSelectedLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
				}
			}
		}else if (requestCode == RC_SEARCH_LOCATION2 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
	
			if(bundle.containsKey(PointLocationActivity.EXTRA_LOCATION2)){
				// The end point is also stored in preferences as lat,lng, so a new form's point1
				// can start from it. The picker's polyline, and its distance turned from an int
				// into text, replace any draft values.
				latlng2 = (LatLng) data.getParcelableExtra(PointLocationActivity.EXTRA_LOCATION2);
				UMApp.getApp().getPrefs().getPrefs().edit().putString("yojana_latitude", latlng2.latitude+","+latlng2.longitude).commit();
				if(latlng2 !=null){
					textSelectedLocation.setText(latlng2.latitude+" , "+latlng2.longitude);
					textSelectedLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
					sPolyLine = bundle.getString(PointLocationActivity.EXTRA_POLYLINE);
					sDistance = ""+bundle.getInt(PointLocationActivity.EXTRA_DISTANCE);
					LogTag.d("sDistance "+sDistance);
				}
			}
		}
	}
	
	/**
	 * Closes the screen without saving; edits not saved as a draft are lost.
	 */
	public void btnBackClicked(View view){
		finish();
	}
	
	/**
	 * Opens the list of saved drafts for this yojana id.
	 */
	public void onClickDraftFooter(View view){
		Intent intent = new Intent(this, DraftYojanaReportsActivity.class);
		intent.putExtra("yojana_id", phaseDetail.getYojanaId());
		startActivity(intent);
	}
	
	/**
	 * Saves the current inputs, then recounts the drafts for the footer the same way onResume
	 * does.
	 */
	public void onClickDraftForm(View view){
		SaveAsDraft();
		try {
			List<Yojana> yojanas = UMApp.getApp().getDbHelper().getDao(Yojana.class).queryBuilder().where().eq("yojana_id", phaseDetail.getYojanaId()).query();
			if(yojanas !=null && yojanas.size() !=0){
				llDraftFooter.setVisibility(View.VISIBLE);
				textHeader.setText("#"+yojanas.size() +(yojanas.size()>1?" Drafts":" Draft"));
			}else{
				llDraftFooter.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Copies each row's current content into its definition's draft value. Empty text fields are
	 * saved as empty strings. A photo without a tag, a dropdown without a choice and a radio with
	 * nothing selected keep their previous draft value.
	 */
	void SaveAsDraft(){
		int i = 0;
		for(InnerReportFormDef reportFormDef:phaseDetail.getReportFormDefination()){
			View view = mainLayout.getChildAt(i);
			
			if(reportFormDef.getFieldType().equals("date")){
				TextView textDate = (TextView)view.findViewById(R.id.textDate);
				reportFormDef.setDraftValue(textDate.getText().toString());
			} else if(reportFormDef.getFieldType().equals("photo")){
				ImageView imgPhoto = (ImageView)view.findViewById(R.id.ivPhoto);
				if(imgPhoto.getTag() !=null)
					reportFormDef.setDraftValue(imgPhoto.getTag().toString());
			} else if(reportFormDef.getFieldType().equals("textbox")){
				EditText editText = (EditText)view.findViewById(R.id.editText);
				reportFormDef.setDraftValue(editText.getText().toString());
			} else if(reportFormDef.getFieldType().equals("textarea")){
				EditText editText = (EditText)view.findViewById(R.id.editText);
				reportFormDef.setDraftValue(editText.getText().toString());
			} else if(reportFormDef.getFieldType().equals("dropdown")){
				TextView textView = (TextView)view.findViewById(R.id.textDropDownValue);
				if(textView.getTag() !=null && !TextUtils.isEmpty(textView.getTag().toString())){
					ArrayList<InnerDropdownCaption> dropdownOptions = reportFormDef.getDropdownOptions();
					// The sync id is the last &&& part: index 2 when there are two captions, index
					// 1 otherwise.
					String[] values1 = textView.getTag().toString().split("&&&");
					if(dropdownOptions !=null && dropdownOptions.size() ==2){
						reportFormDef.setDraftValue(values1[2]);
					}else {
						reportFormDef.setDraftValue(values1[1]);
					}
				}
			} else if(reportFormDef.getFieldType().equals("point1")){
				TextView textView = (TextView)view.findViewById(R.id.textLocation);
				reportFormDef.setDraftValue(textView.getText().toString());
			} else if(reportFormDef.getFieldType().equals("point2")){
				TextView textView = (TextView)view.findViewById(R.id.textLocation);
				reportFormDef.setDraftValue(textView.getText().toString());
			} else if(reportFormDef.getFieldType().equals("polyline")){
				reportFormDef.setDraftValue(sPolyLine);
			} else if(reportFormDef.getFieldType().equals("distance")){
				reportFormDef.setDraftValue(sDistance);
			} else if(reportFormDef.getFieldType().equals("radio")){
				ImageView imgOptionNo = (ImageView)view.findViewById(R.id.imgOptionNo);
				ImageView imgOptionYes = (ImageView)view.findViewById(R.id.imgOptionYes);
				if(imgOptionNo.isSelected())
					reportFormDef.setDraftValue("false");
				if(imgOptionYes.isSelected())
					reportFormDef.setDraftValue("true");
			}
			if(!reportFormDef.isHidden()){
				i++;
			}
		}
		
		// Serializing after the loop means the JSON carries the new draft values, which SetValues
		// reads back when this draft is opened again.
		Gson gson = new Gson();
		yojana.setYojanaId(phaseDetail.getYojanaId());
		String json = gson.toJson(phaseDetail);
		yojana.setPhaseDetailBytes(json.getBytes());

		Calendar calender = Calendar.getInstance();
		int year = calender.get(Calendar.YEAR); // today's year
		int month = calender.get(Calendar.MONTH); // today's month
		int day = calender.get(Calendar.DAY_OF_MONTH); // today's day

		// Builds dd-MM-yyyy from a 0-based month: month 8 gives -09, month 9 gives -10, and day 5
		// gives 05.
		String month1 = month <9?"-0"+(month+1):"-"+(month+1);
		String day1 = day <10?"0"+day:""+day;
		String checkingDate = day1+month1+"-"+year;
		yojana.setCheckingDate(checkingDate);
		// Save errors are ignored, so a failed write is not reported.
		try {
			UMApp.getApp().getDbHelper().createOrUpdate(yojana);
		} catch (Exception e) {
			
		}
	}
	
	protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

	/**
	 * Returns at once when CheckupUtils reports no connection. The draft is saved first, so the
	 * inputs persist even if validation stops the submit below.
	 */
	public void onClickSubmitForm(View view){
		if(noInternet()){
			return;
		}
		SaveAsDraft();
		nameParams.clear();
		valueParams.clear();
		
		// val numbers every definition in the request, hidden ones included, while i advances only
		// past definitions that own a row.
		int i = 0,val=0;
		for(InnerReportFormDef reportFormDef:phaseDetail.getReportFormDefination()){
			
			// Each definition sends its phase code and name, the yojana id as document type, its
			// own id, caption, field type and sort order, followed by its value keys.
			nameParams.add("document["+val+"][phase_code]");
			valueParams.add(phaseDetail.getPhase().getCode());
			
			nameParams.add("document["+val+"][phase_name]");
			valueParams.add(phaseDetail.getPhase().getName());
			
			nameParams.add("document["+val+"][documenttype_id]");
			valueParams.add(phaseDetail.getYojanaId());
			
			nameParams.add("document["+val+"][documentdetail_id]");
			valueParams.add(reportFormDef.getId());
			
			nameParams.add("document["+val+"][caption]");
			valueParams.add(reportFormDef.getCaption());
			
			nameParams.add("document["+val+"][field_type]");
			valueParams.add(reportFormDef.getFieldType());
			
			nameParams.add("document["+val+"][sort_order]");
			valueParams.add(""+reportFormDef.getSortOrder());
			
			View childView = mainLayout.getChildAt(i);
			if(reportFormDef.getFieldType().equals("date")){
				TextView textDate = (TextView)childView.findViewById(R.id.textDate);
				// An empty field shows its message and stops the submit; the partly filled lists
				// are cleared on the next attempt.
				if(TextUtils.isEmpty(textDate.getText().toString())){
					RequiredFieldAlert("Please Select "+reportFormDef.getCaption());
					return;
				}else {
					nameParams.add("document["+val+"][value]");
					valueParams.add(textDate.getText().toString());
				}
			} else if(reportFormDef.getFieldType().equals("photo")){
				ImageView imgPhoto = (ImageView)childView.findViewById(R.id.ivPhoto);
				if(imgPhoto.getTag() ==null || TextUtils.isEmpty(imgPhoto.getTag().toString())){
					RequiredFieldAlert("Please Select "+reportFormDef.getCaption());
					return;
				}else {
					// The photo key carries the file path held in the view's tag.
					nameParams.add("document["+val+"][photo]");
					valueParams.add(imgPhoto.getTag().toString());
				}
			} else if(reportFormDef.getFieldType().equals("textbox")){
				EditText editText = (EditText)childView.findViewById(R.id.editText);
				if(TextUtils.isEmpty(editText.getText().toString())){
					RequiredFieldAlert("Please Enter "+reportFormDef.getCaption());
					return;
				}else {
					nameParams.add("document["+val+"][value]");
					valueParams.add(editText.getText().toString());
				}
			} else if(reportFormDef.getFieldType().equals("textarea")){
				EditText editText = (EditText)childView.findViewById(R.id.editText);
				if(TextUtils.isEmpty(editText.getText().toString())){
					RequiredFieldAlert("Please Enter "+reportFormDef.getCaption());
					return;
				}else {
					nameParams.add("document["+val+"][value]");
					valueParams.add(editText.getText().toString());
				}
			} else if(reportFormDef.getFieldType().equals("dropdown")){
				TextView textView = (TextView)childView.findViewById(R.id.textDropDownValue);
				if(textView.getTag() ==null || TextUtils.isEmpty(textView.getTag().toString())){
					RequiredFieldAlert("Please Select "+reportFormDef.getCaption());
					return;
				}else {
					ArrayList<InnerDropdownCaption> dropdownOptions = reportFormDef.getDropdownOptions();
					// Tag parts fill the value slots in order. For A&&&B&&&42, value 0 is A and
					// value 1 is B, each paired with the caption of the dropdown option at the
					// same index; the sync id is not sent.
					String[] values1 = textView.getTag().toString().split("&&&");
					if(dropdownOptions !=null && dropdownOptions.size() ==2){
						nameParams.add("document["+val+"][values][0][caption]");
						valueParams.add(dropdownOptions.get(0).getCaption());
						
						nameParams.add("document["+val+"][values][0][value]");
						valueParams.add(values1[0]);
						
						nameParams.add("document["+val+"][values][1][caption]");
						valueParams.add(dropdownOptions.get(1).getCaption());
						
						nameParams.add("document["+val+"][values][1][value]");
						valueParams.add(values1[1]);
					}else{
						nameParams.add("document["+val+"][values][0][caption]");
						valueParams.add(dropdownOptions.get(0).getCaption());
						
						nameParams.add("document["+val+"][values][0][value]");
						valueParams.add(values1[0]);
					}
				}
			} else if(reportFormDef.getFieldType().equals("point1")){
				TextView textView = (TextView)childView.findViewById(R.id.textLocation);
				// The label must split on the comma into exactly two parts, so the placeholder
				// fails. The parts are sent swapped: for 12.5 , 77.3, value 0 is 77.3 and value 1
				// is 12.5, so longitude comes first.
				String[] values1 = textView.getText().toString().split(",");
				if(values1.length !=2){
					RequiredFieldAlert("Please Select "+reportFormDef.getCaption());
					return;
				}else {
					nameParams.add("document["+val+"][values][0]");
					valueParams.add(values1[1].trim());
					
					nameParams.add("document["+val+"][values][1]");
					valueParams.add(values1[0].trim());
				}
			} else if(reportFormDef.getFieldType().equals("point2")){
				TextView textView = (TextView)childView.findViewById(R.id.textLocation);
				String[] values1 = textView.getText().toString().split(",");
				if(values1.length !=2){
					RequiredFieldAlert("Please Select "+reportFormDef.getCaption());
					return;
				}else{
					nameParams.add("document["+val+"][values][0]");
					valueParams.add(values1[1].trim());
					
					nameParams.add("document["+val+"][values][1]");
					valueParams.add(values1[0].trim());
				}
			} else if(reportFormDef.getFieldType().equals("polyline")){
				// Route values are sent unchecked, as last set by a draft or by the point2 result.
				nameParams.add("document["+val+"][value]");
				valueParams.add(sPolyLine);
			} else if(reportFormDef.getFieldType().equals("distance")){
				nameParams.add("document["+val+"][value]");
				valueParams.add(sDistance);
			} else if(reportFormDef.getFieldType().equals("radio")){
				ImageView imgOptionNo = (ImageView)childView.findViewById(R.id.imgOptionNo);
				ImageView imgOptionYes = (ImageView)childView.findViewById(R.id.imgOptionYes);
				
				// With no option chosen, neither a key nor a value is added. With one chosen, the
				// key and its value are added together, which keeps the two lists aligned.
				if(imgOptionNo.isSelected() || imgOptionYes.isSelected())
					nameParams.add("document["+val+"][value]");
				if(imgOptionNo.isSelected())
					valueParams.add("false");
				if(imgOptionYes.isSelected())
					valueParams.add("true");
			}
			if(!reportFormDef.isHidden()){
				i++;
			}
			val++;
		}
		// The user cannot dismiss this dialog, so it stays until the task's listener closes it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage("Please wait...\nSubmitting report form.");
		pd.show();
		createDocumentTask = new CreateDocumentTask(this);
		createDocumentTask.setNameParams(nameParams);
		createDocumentTask.setValueParams(valueParams);
		// mLastLocation stays null until the location client has delivered a fix.
		createDocumentTask.setLocation(mLastLocation);
		createDocumentTask.setListener(new NetworkTask.NetworkTaskListener() {
			public void OnTaskCompleted(boolean result, boolean isCancelled) {
				// The listener closes the progress dialog first, then reads the task's
				// SimpleResult.
				if(pd !=null && pd.isShowing()){
					pd.dismiss();
				}
				final SimpleResult simpleResult = createDocumentTask.getResult();
				if(!result){
					if(simpleResult !=null && simpleResult.getError() !=null){
						if(simpleResult.getError().getCode() == 104){
							String url = simpleResult.getError().getMessage();
							if(!url.startsWith("http://") && !url.startsWith("https://"))
				                url = "http://" + url;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(browserIntent);
							return;
						} else if(simpleResult.getError().getCode() == 302){
							final AlertDialog alert = new AlertDialog(ReportFormActivity.this);
							alert.setMessage(simpleResult.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								public void onClick(View v) {
									alert.dismiss();
									UMApp.getApp().getPrefs().setLogged(false);
									Intent intent = new Intent(ReportFormActivity.this, FieldAppHomeScreenActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							});
							alert.show();
							return;
						} else {
							final AlertDialog alert = new AlertDialog(ReportFormActivity.this);
							alert.setMessage(simpleResult.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								public void onClick(View v) {
									alert.dismiss();
								}
							});
							alert.show();
							return;
						}
					}
					// A failure without an error object ends quietly once the progress dialog has
					// closed.
					return;
				}else{
					// On success the draft row is deleted, so it no longer appears among the
					// drafts; a failed delete only logs.
					try {
						UMApp.getApp().getDbHelper().deleteById(Yojana.class, yojana.getId());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					final AlertDialog alert = new AlertDialog(ReportFormActivity.this);
					alert.setMessage(simpleResult.getMessage());
					alert.setOkButtonListener(new View.OnClickListener() {
						public void onClick(View v) {
							ReportFormActivity.this.finish();
							alert.dismiss();
							// After the user confirms, receivers registered for
							// yojana_report_submitted through LocalBroadcastManager are notified.
							Intent intent1 = new Intent("yojana_report_submitted");
							LocalBroadcastManager.getInstance(ReportFormActivity.this).sendBroadcast(intent1);
						}
					});
					alert.show();
				}
			}
		});
		// From Honeycomb on, the task runs on the thread pool executor, so it does not queue
		// behind other AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			createDocumentTask.execute();
		else
			createDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Compresses the bitmap to JPEG at quality 100 in memory, inserts it into the MediaStore image
	 * collection under the title Title, and returns the URI parsed from the string that
	 * insertImage gives back.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	private String getRealPathFromURI(Uri contentUri) {
		String realPath = null;
		// A null cursor, an empty result or a missing DATA column means the URI's path is used as
		// is. Otherwise the DATA column of the first row gives the file path.
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		if (cursor == null)
			realPath = contentUri.getPath();
		else {
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			if (cursor.moveToFirst() && idx >= 0)
				realPath = cursor.getString(idx);
			else
				realPath = contentUri.getPath();
			cursor.close();
		}
		return realPath;
	}
	
	/**
	 * Remembers the tapped view for the result handler. When the definition allows the gallery, a
	 * dialog lets the user choose camera or gallery; otherwise the camera starts directly.
	 */
	public void captureImage(View view,InnerReportFormDef reportFormDef) {
		imgSelected = (ImageView)view;
        if(reportFormDef.IsAllowFromGallery()){
        	SelectAvatarSourceDialog dialog = new SelectAvatarSourceDialog(this);
			dialog.setSourceSelectListener(new SelectAvatarSourceDialog.OnSourceSelect() {
				public void onSourceSelect(int btnId) {
					switch (btnId) {
						case R.id.rbCamera:
							String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp + ".jpg");
							// An empty MediaStore row titled IMG_ plus a timestamp is created
							// first, with orientation 90 when the manufacturer is samsung and 0
							// otherwise. Its URI is kept in tempUri and handed to the camera as
							// the output location.
							values.put(MediaStore.Images.ImageColumns.ORIENTATION, Build.MANUFACTURER.equalsIgnoreCase("samsung") ? 90 : 0);
	
							tempUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
							startActivityForResult(camera, RC_GET_CAMERA);
							break;
						case R.id.rbGallery:
							Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, RC_GET_AVATAR);
							break;
					}
				}
			});
			dialog.show();
        } else {
        	// Same camera path as the dialog's camera choice.
        	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp + ".jpg");
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, Build.MANUFACTURER.equalsIgnoreCase("samsung") ? 90 : 0);

			tempUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
			startActivityForResult(camera, RC_GET_CAMERA);
        }
	}
	
	/**
	 * Receives the tapped date row, whose textDate child becomes the target for setDate. The row's
	 * text is parsed so the picker opens on that day. If parsing fails, dateSelected keeps its
	 * previous value, and if that is null too the picker opens on today.
	 */
	public void showDatePickerDialog(View view){
		LinearLayout lyt = (LinearLayout)view; 
		textDate = (TextView)lyt.findViewById(R.id.textDate);
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
			dateSelected = dateFormat.parse(textDate.getText().toString());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		if(dateSelected !=null)
			cal.setTime(dateSelected);
		
		DatePickerDialog dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// The picked date goes through setDate, which formats it into the row captured
				// above.
				ReportFormActivity.this.dateSelected = cal.getTime();
				setDate(year, monthOfYear, dayOfMonth);
				
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	/**
	 * Sets the target row before formatting, because the three-argument version writes into the
	 * textDate field.
	 */
	void setDate(TextView textDate,int year,int month,int day) {
		this.textDate = textDate;
		setDate(year, month, day);
	}
	/**
	 * Stores the date and shows it as dd-MM-yyyy from a 0-based month argument: year y, month 0,
	 * day 7 shows 07-01-y.
	 */
	void setDate(int year,int month,int day){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		dateSelected = cal.getTime();
		
		String month1 = month <9?"-0"+(month+1):"-"+(month+1);
		String day1 = day <10?"0"+day:""+day;
		selectedDate = day1+month1+"-"+year;
		textDate.setText(selectedDate);
		textDate.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
	}
	/**
	 * Connection failure and suspension are ignored. mLastLocation then keeps its last value, and
	 * point1 keeps its draft or placeholder.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The first non-null fix fills point1 with the current location when it holds no
		// coordinates yet. isLocationUpdated limits this to once, so later reconnects do not touch
		// the fields again. Other fields keep what the user entered.
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if(isLocationUpdated)
			return;
		if (mLastLocation != null){
			int i = 0;
			for(InnerReportFormDef reportFormDef:phaseDetail.getReportFormDefination()){
				if(reportFormDef.getFieldType().equals("point1")){
					TextView textLocation = (TextView)mainLayout.getChildAt(i).findViewById(R.id.textLocation);
					if(textLocation.getText().toString().split(",").length !=2){
						textLocation.setText(mLastLocation.getLatitude()+" , "+mLastLocation.getLongitude());
						latlng1 = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
						textLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
					}
				}
				// Rows are found by the same non-hidden count that the other positional loops use.
				if(!reportFormDef.isHidden()){
					i++;
				}
			}
			isLocationUpdated = true;
		}
	}
	
	/**
	 * Registers this activity for both connection callbacks and adds the location services API.
	 */
	protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
	
	/**
	 * The location client is connected only while the screen is started. onConnected can therefore
	 * run again after every restart, and isLocationUpdated keeps the location fill to the first time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}
}
