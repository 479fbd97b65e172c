/*
 * Edits the plant section of a road-checking form. The form arrives serialized in EXTRA_FORM,
 * together with post context (image path, category, sub-category, description, location and a
 * video flag), and its stored answers are loaded into the views. Seven yes/no questions are pairs
 * of ImageViews whose selected state holds the answer. Contractor name and plant location are
 * picked in SelectLookupActivity and come back through onActivityResult. btnNextClick writes the
 * views back into the form as "true", "false" or "" strings, saves it to the database and passes
 * the form and context on to PevarLocationDetailActivity; onNewIntent reloads the form by id and
 * can scroll to and highlight one named section.
 */
package com.fendevel.smartcity311.roadwork;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Lookup;
import com.fendevel.smartcity311.model.RoadCheckingForm;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class PlantLocationDetailActivity extends RoboActivity{

/**
 * Both lookup pickers use this one request code, so onActivityResult tells their results apart by
 * the lookup code returned in the extras, not by the request code.
 */
private int  RC_SELECT_LOOKUP =26;
/**
 * Row position of the current plant location in the "plant_location" lookup query, or -1 when
 * there is none. It is sent to the picker as EXTRA_LOOKUP_INDEX and replaced by the index the
 * picker returns.
 */
private int SelectedIndexLocationPlant=-1;
/**
 * Row position of the current contractor in the "contractor_name" lookup query, or -1 when there
 * is none; used with the picker the same way as the plant-location index.
 */
private int SelectedIndexContractor=-1;

/**
 * These keys are used both to read this screen's incoming extras and to write the extras for the
 * next screen, so the same key must be used at both ends.
 */
public String EXTRA_IMAGE_PATH = "extra.path";
public String EXTRA_CATEGORY = "extra.category";
public String EXTRA_SUB_CATEGORY = "extra.sub.category";
public String EXTRA_FORM = "extra.road.form";
public String EXTRA_ISSUE_TITLE = "extra.issue.title";
public String EXTRA_ISSUE_DESCRIPTION = "extra.issue.description";
public String EXTRA_LOCATION = "extra.location";
public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
public String EXTRA_SCROLL_TO = "extra.scroll.to";
/**
 * Section name taken from EXTRA_SCROLL_TO in onNewIntent. It starts as "" so the comparison chain
 * there matches nothing, and it keeps its last value when a later intent carries no
 * EXTRA_SCROLL_TO.
 */
private String scrollToView="";
 private boolean isVideoPost = false;

/**
 * RoboGuice injects these fields once setContentView has run. Each question has a Yes icon, a No
 * icon, a label and sometimes a container row whose position onNewIntent scrolls to.
 */
@InjectView(R.id.scrollView)
private ScrollView  scrollView;
@InjectView(R.id.imgCalibrationYes)
private ImageView imgCalibrationYes;
@InjectView(R.id.imgCalibrationNo)
private ImageView imgCalibrationNo;
@InjectView(R.id.imgWeighBridgeYes)
private ImageView imgWeighBridgeYes;
@InjectView(R.id.imgWeighBridgeNo)
private ImageView imgWeighBridgeNo;
@InjectView(R.id.imgLabEquipmentYes)
private ImageView imgLabEquipmentYes;
@InjectView(R.id.imgLabEquipmentNo)
private ImageView imgLabEquipmentNo;
@InjectView(R.id.imgZonalEngYes)
private ImageView imgZonalEngYes;
@InjectView(R.id.imgZonalEngNo)
private ImageView imgZonalEngNo;
@InjectView(R.id.imgRegisterYes)
private ImageView imgRegisterYes;
@InjectView(R.id.imgRegisterNo)
private ImageView imgRegisterNo;
@InjectView(R.id.imgDesignYes)
private ImageView imgDesignYes;
@InjectView(R.id.imgDesignNo)
private ImageView imgDesignNo;
@InjectView(R.id.imgWeightbridgeReportYes)
private ImageView imgWeightbridgeReportYes;
@InjectView(R.id.imgWeightbridgeReportNo)
private ImageView imgWeightbridgeReportNo;
@InjectView(R.id.editTemperature)
private EditText editTemperature;


@InjectView(R.id.textPlantLocation)
private TextView textPlantLocation;
@InjectView(R.id.textContractorName)
private TextView textContractorName;
@InjectView(R.id.llContractorName)
private LinearLayout llContractorName;
@InjectView(R.id.llPlantLocation)
private LinearLayout llPlantLocation;
@InjectView(R.id.llCalibration)
private LinearLayout llCalibration;
@InjectView(R.id.textCalibration)
private TextView textCalibration;
@InjectView(R.id.llWeighBridge)
private LinearLayout llWeighBridge;
@InjectView(R.id.textWeighBridge)
private TextView textWeighBridge;

@InjectView(R.id.llLabEquipment)
private LinearLayout llLabEquipment;
@InjectView(R.id.textLabEquipment)
private TextView textLabEquipment;

@InjectView(R.id.llZonalEng)
private LinearLayout llZonalEng;
@InjectView(R.id.textZonalEng)
private TextView textZonalEng;

@InjectView(R.id.llRegister)
private LinearLayout llRegister;
@InjectView(R.id.textRegister)
private TextView textRegister;

@InjectView(R.id.llDesign)
private LinearLayout llDesign;
@InjectView(R.id.textDesign)
private TextView textDesign;

@InjectView(R.id.llWeightbridgeReport)
private LinearLayout llWeightbridgeReport;
@InjectView(R.id.textWeightbridgeReport)
private TextView textWeightbridgeReport;


private String imagePath;
private Location location;
private int category;
private int subCategory;

/**
 * The form being edited: set from EXTRA_FORM in onCreate and replaced by a reload from the
 * database in onNewIntent. InitControls and btnNextClick dereference it without a null check, so
 * the starting intent must carry the form.
 */
private RoadCheckingForm roadCheckingForm;
/**
 * Sync id of the chosen contractor. It is null until the form's value matches a lookup row or the
 * picker returns one, and "" after the user clears the choice; btnNextClick copies any non-null
 * value into the form.
 */
private String SelectedLookupContractor;
/**
 * Sync id of the chosen plant location, with the same null, "" and copy rules as the contractor id
 * above.
 */
private String SelectedLookupLocationPlant;
private String description;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The layout must be set before InitControls runs, because that method uses the injected
	// views.
	setContentView(R.layout.activity_plant_location_detail);


	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
		roadCheckingForm =(RoadCheckingForm) bundle.getSerializable(EXTRA_FORM);
	
	// The video flag stays false when the key is absent.
	if (bundle.containsKey(EXTRA_IS_VIDEO_POST))
		isVideoPost = bundle.getBoolean(EXTRA_IS_VIDEO_POST);
	}

	// A missing category or sub-category reads as 0, and a missing path or description reads as
	// null; these values are passed on unchanged in btnNextClick.
	category = bundle.getInt(EXTRA_CATEGORY);
	subCategory = bundle.getInt(EXTRA_SUB_CATEGORY);
	imagePath = bundle.getString(EXTRA_IMAGE_PATH);
	description = bundle.getString(EXTRA_ISSUE_DESCRIPTION);

	// When no location extra is present, location stays null and btnNextClick leaves the extra out
	// of the next intent.
	if (bundle != null && bundle.containsKey(EXTRA_LOCATION))
		location = bundle.getParcelable(EXTRA_LOCATION);

	// The keyboard starts hidden even though the screen has a text field; onNewIntent switches to
	// ALWAYS_VISIBLE only when it is sent to the temperature field.
	getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	InitControls();
}


@Override
protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);

	if(roadCheckingForm!=null){
		try {
			// The form is reloaded by id so this screen works on the stored copy and not the
			// serialized one from onCreate. A SQLException is only logged and the old object is
			// kept. InitControls is not run again, so the views keep showing what they already
			// showed.
			roadCheckingForm = UMApp.getApp().getDbHelper().getById(RoadCheckingForm.class, roadCheckingForm.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	if (intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_SCROLL_TO)) {

		scrollToView = intent.getExtras().getString(EXTRA_SCROLL_TO);

	}


	// _y stays 0 when no section name matches and for "editTemperature", and a value of 0 skips
	// the scroll below.
	int _y = 0;

	// Each branch takes the row's top position and colours its label red. For a yes/no row, the
	// red stays until one of that row's icons is tapped. For contractor or plant location, it
	// stays until a picker result sets the colour.
	if (scrollToView.equals("llContractorName")) {
		_y = (int) llContractorName.getY();
		textContractorName.setTextColor(Color.RED);

	}  else if (scrollToView.equals("llPlantLocation")) {

		_y = (int) llPlantLocation.getY();
		textPlantLocation.setTextColor(Color.RED);
	}
	else if (scrollToView.equals("llCalibration")) {

		_y = (int) llCalibration.getY();
		textCalibration.setTextColor(Color.RED);
	}
	else if (scrollToView.equals("llWeighBridge")) {

		_y = (int) llWeighBridge.getY();
		textWeighBridge.setTextColor(Color.RED);
	}
	else if (scrollToView.equals("llLabEquipment")) {

		_y = (int) llLabEquipment.getY();
		textLabEquipment.setTextColor(Color.RED);
	}
	else if (scrollToView.equals("llZonalEng")) {

		_y = (int) llZonalEng.getY();
		textZonalEng.setTextColor(Color.RED);
	}
	
	else if (scrollToView.equals("llRegister")) {

		_y = (int) llRegister.getY();
		textRegister.setTextColor(Color.RED);
	}
	
	else if (scrollToView.equals("editTemperature")) {

		// The temperature target does not scroll. It makes the keyboard visible, moves focus to
		// the field and asks the input method to show itself there.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		editTemperature.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editTemperature, InputMethodManager.SHOW_IMPLICIT);

	}
	
	else if (scrollToView.equals("llWeightbridgeReport")) {

		_y = (int) llWeightbridgeReport.getY();
		textWeightbridgeReport.setTextColor(Color.RED);
	}
	
	else if (scrollToView.equals("llDesign")) {

		_y = (int) llDesign.getY();
		textDesign.setTextColor(Color.RED);
	}
	

	if (_y != 0) {
		// ofInt drives the ScrollView's scrollY property by name. Example: if llCalibration has
		// getY() 840.6, _y becomes 840 and the view scrolls to 840 over 500 ms.
		ObjectAnimator objectAnimator = ObjectAnimator.ofInt(scrollView,
				"scrollY",_y);
		objectAnimator.setDuration(500);
		objectAnimator.start();
	}



}

/**
 * Loads the form's values into the views and installs the yes/no click listeners. The two lookup
 * lookups come first, inside a catch-all, so a failure there still lets the listeners and the
 * other fields be set up.
 */
void InitControls() {
	try{
		// i counts rows in query order, so a stored index is the row's position in this particular
		// query result.
		int i=0;



		// The lookup is only searched when the form already has a plant location. The form holds a
		// lookup sync id, not display text.
		if (!roadCheckingForm.getPlantLocation().equals("")) {
			QueryBuilder<Lookup, Object> querybulder;
			Dao<Lookup, Object> lookupDao = (Dao<Lookup, Object>) UMApp.getApp().getDbHelper().getDao(Lookup.class);
			querybulder = lookupDao.queryBuilder();
			// Only lookup rows whose lookup_code column is "plant_location" are fetched.
			querybulder.where().eq("lookup_code", "plant_location");
			Iterator <Lookup> lookup =lookupDao.query(querybulder.prepare()).iterator();


			while(lookup.hasNext())
			{ 
				Lookup look2=lookup.next();

				// The first row whose sync id equals the form's value wins. Example: for rows with
				// sync ids "a", "b", "c" and a form value of "b", the index is 1 and the label
				// shows that row's text in the selected colour.
				if(roadCheckingForm.getPlantLocation().equals(look2.getSyncId())){
					SelectedIndexLocationPlant=i;
					SelectedLookupLocationPlant=roadCheckingForm.getPlantLocation();
					textPlantLocation.setText(look2.getPlantLocation());
					textPlantLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
					break;
				}
				i++;
			}
		}

		// i is reset so the contractor index counts from the first row of its own query.
		i=0;
		// The contractor search is the same as the plant-location search, but over rows whose
		// lookup_code is "contractor_name".
		if (!roadCheckingForm.getContractorName().equals("")) {
			QueryBuilder<Lookup, Object> querybulder;
			Dao<Lookup, Object> lookupDao = (Dao<Lookup, Object>) UMApp.getApp().getDbHelper().getDao(Lookup.class);
			querybulder = lookupDao.queryBuilder();
			querybulder.where().eq("lookup_code", "contractor_name");
			Iterator <Lookup> lookup =lookupDao.query(querybulder.prepare()).iterator();

			while(lookup.hasNext())
			{ 
				Lookup look2=lookup.next();

				if(roadCheckingForm.getContractorName().equals(look2.getSyncId())){
					SelectedIndexContractor=i;
					SelectedLookupContractor=roadCheckingForm.getContractorName();
					textContractorName.setText(look2.getPlantLocation());
					textContractorName.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
					break;
				}
				i++;
			}

		}

	}catch(Exception ex){
		// Any exception from either lookup search is only printed. The labels keep their layout
		// text, and any index not found stays -1.
		ex.printStackTrace();
	}	



	// Each Yes/No pair works like a radio pair: tapping one icon selects it and clears its
	// partner, and resets the row's label from a possible red highlight. The selected state is the
	// only record of the answer until btnNextClick reads it.
	imgCalibrationYes.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgCalibrationYes.setSelected(true);
			imgCalibrationNo.setSelected(false);
			textCalibration.setTextColor(getResources().getColor(R.color.road_work_text_color));

		}
	});
	imgCalibrationNo.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgCalibrationYes.setSelected(false);
			imgCalibrationNo.setSelected(true);
			textCalibration.setTextColor(getResources().getColor(R.color.road_work_text_color));

		}
	});

	imgWeighBridgeYes.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgWeighBridgeYes.setSelected(true);
			imgWeighBridgeNo.setSelected(false);
			textWeighBridge.setTextColor(getResources().getColor(R.color.road_work_text_color));
		}
	});
	imgWeighBridgeNo.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgWeighBridgeYes.setSelected(false);
			imgWeighBridgeNo.setSelected(true);
			textWeighBridge.setTextColor(getResources().getColor(R.color.road_work_text_color));
		}
	});
	
	
	imgLabEquipmentYes.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgLabEquipmentYes.setSelected(true);
			imgLabEquipmentNo.setSelected(false);
			textLabEquipment.setTextColor(getResources().getColor(R.color.road_work_text_color));
		}
	});
	
	
	imgLabEquipmentNo.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgLabEquipmentYes.setSelected(false);
			imgLabEquipmentNo.setSelected(true);
			textLabEquipment.setTextColor(getResources().getColor(R.color.road_work_text_color));
		}
	});
	
	imgZonalEngYes.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgZonalEngYes.setSelected(true);
			imgZonalEngNo.setSelected(false);
			textZonalEng.setTextColor(getResources().getColor(R.color.road_work_text_color));

		}
	});
	
	imgZonalEngNo.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgZonalEngYes.setSelected(false);
			imgZonalEngNo.setSelected(true);
			textZonalEng.setTextColor(getResources().getColor(R.color.road_work_text_color));

		}
	});
	
	imgRegisterYes.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgRegisterYes.setSelected(true);
			imgRegisterNo.setSelected(false);
			textRegister.setTextColor(getResources().getColor(R.color.road_work_text_color));

		}
	});
	
	imgRegisterNo.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgRegisterYes.setSelected(false);
			imgRegisterNo.setSelected(true);
			textRegister.setTextColor(getResources().getColor(R.color.road_work_text_color));

		}
	});
	
	imgWeightbridgeReportYes.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgWeightbridgeReportYes.setSelected(true);
			imgWeightbridgeReportNo.setSelected(false);
			textWeightbridgeReport.setTextColor(getResources().getColor(R.color.road_work_text_color));

		}
	});
	
	imgWeightbridgeReportNo.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgWeightbridgeReportYes.setSelected(false);
			imgWeightbridgeReportNo.setSelected(true);
			textWeightbridgeReport.setTextColor(getResources().getColor(R.color.road_work_text_color));

		}
	});
	
	
	imgDesignYes.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgDesignYes.setSelected(true);
			imgDesignNo.setSelected(false);
			textDesign.setTextColor(getResources().getColor(R.color.road_work_text_color));

		}
	});
	
	imgDesignNo.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {


			imgDesignYes.setSelected(false);
			imgDesignNo.setSelected(true);
			textDesign.setTextColor(getResources().getColor(R.color.road_work_text_color));

		}
	});

	 // Stored answers map onto a pair as follows: "" selects neither icon, "true" selects Yes, and
	 // any other string, "false" included, selects No.
	 if(roadCheckingForm.getPlantCalibrationCertificateChecked().equals("")){
		 imgCalibrationYes.setSelected(false);
		 imgCalibrationNo.setSelected(false);
	 }else if(roadCheckingForm.getPlantCalibrationCertificateChecked().equals("true")){
		 imgCalibrationYes.setSelected(true);
		 imgCalibrationNo.setSelected(false);
	 }else{
		 imgCalibrationYes.setSelected(false);
		 imgCalibrationNo.setSelected(true);
	 }
	 
	 
	 if(roadCheckingForm.getComputerizedWeighBridgeCertificateChecked().equals("")){
		 imgWeighBridgeYes.setSelected(false);
		 imgWeighBridgeNo.setSelected(false);
	 }else if(roadCheckingForm.getComputerizedWeighBridgeCertificateChecked().equals("true")){
		 imgWeighBridgeYes.setSelected(true);
		 imgWeighBridgeNo.setSelected(false);
	 }else{
		 imgWeighBridgeYes.setSelected(false);
		 imgWeighBridgeNo.setSelected(true);
	 }
	 
	 
	 if(roadCheckingForm.getLabEquipmentCalibrationCertificateChecked().equals("")){
		 imgLabEquipmentYes.setSelected(false);
		 imgLabEquipmentNo.setSelected(false);
	 }else if(roadCheckingForm.getLabEquipmentCalibrationCertificateChecked().equals("true")){
		 imgLabEquipmentYes.setSelected(true);
		 imgLabEquipmentNo.setSelected(false);
	 }else{
		 imgLabEquipmentYes.setSelected(false);
		 imgLabEquipmentNo.setSelected(true);
	 }
	 
	 
	 
	 if(roadCheckingForm.getZonalEngineerStaffPresentChecked().equals("")){
		 imgZonalEngYes.setSelected(false);
		 imgZonalEngNo.setSelected(false);
	 }else if(roadCheckingForm.getZonalEngineerStaffPresentChecked().equals("true")){
		 imgZonalEngYes.setSelected(true);
		 imgZonalEngNo.setSelected(false);
	 }else{
		 imgZonalEngYes.setSelected(false);
		 imgZonalEngNo.setSelected(true);
	 }
	 
	 
	 
	 if(roadCheckingForm.getAllTheRequiredDetailsAreFilledInTheRegister().equals("")){
		 imgRegisterYes.setSelected(false);
		 imgRegisterNo.setSelected(false);
	 }else if(roadCheckingForm.getAllTheRequiredDetailsAreFilledInTheRegister().equals("true")){
		 imgRegisterYes.setSelected(true);
		 imgRegisterNo.setSelected(false);
	 }else{
		 imgRegisterYes.setSelected(false);
		 imgRegisterNo.setSelected(true);
	 }
	 
	 
	 // The form's gatepass value is shown on, and later saved from, the weightbridge-report pair.
	 if(roadCheckingForm.getIsGatepass().equals("")){
		 imgWeightbridgeReportYes.setSelected(false);
		 imgWeightbridgeReportNo.setSelected(false);
	 }else if(roadCheckingForm.getIsGatepass().equals("true")){
		 imgWeightbridgeReportYes.setSelected(true);
		 imgWeightbridgeReportNo.setSelected(false);
	 }else{
		 imgWeightbridgeReportYes.setSelected(false);
		 imgWeightbridgeReportNo.setSelected(true);
	 }
	 
	 
	 if(roadCheckingForm.getIsBitumenExtrationTestAsPerDesign().equals("")){
		 imgDesignYes.setSelected(false);
		 imgDesignNo.setSelected(false);
	 }else if(roadCheckingForm.getIsBitumenExtrationTestAsPerDesign().equals("true")){
		 imgDesignYes.setSelected(true);
		 imgDesignNo.setSelected(false);
	 }else{
		 imgDesignYes.setSelected(false);
		 imgDesignNo.setSelected(true);
	 }
	 // The temperature is shown as stored text; btnNextClick saves whatever text the field holds,
	 // without parsing it.
	 editTemperature.setText(roadCheckingForm.getCheckTemperatureAtPlant());
}

public void btnBackClick(View view) {
	// Leaves the screen without writing any view values into the form or the database.
	finish();
}

public void onContractorNameClick(View view) {
	// Opens the picker for the "contractor_name" lookup with the current row index; the picker's
	// choice comes back in onActivityResult under RC_SELECT_LOOKUP.
	Intent i = new Intent(this,SelectLookupActivity.class);
	i.putExtra(SelectLookupActivity.EXTRA_LOOKUP_CODE, "contractor_name");
	i.putExtra(SelectLookupActivity.EXTRA_LOOKUP_INDEX, SelectedIndexContractor);
	startActivityForResult(i, RC_SELECT_LOOKUP);
}
public void onPlantLocationClick(View view) {
	// Opens the picker for the "plant_location" lookup with the current row index; the result
	// comes back the same way as for the contractor.
	Intent i = new Intent(this,SelectLookupActivity.class);
	i.putExtra(SelectLookupActivity.EXTRA_LOOKUP_CODE, "plant_location");
	i.putExtra(SelectLookupActivity.EXTRA_LOOKUP_INDEX, SelectedIndexLocationPlant);
	startActivityForResult(i, RC_SELECT_LOOKUP);
}

public void btnNextClick(View view) {
	
	// A null id means no value was ever resolved or picked, so the form's current value is kept. A
	// cleared choice is "", not null, so it overwrites the form's value.
	if (SelectedLookupContractor != null)
		roadCheckingForm.setContractorName(SelectedLookupContractor);
	if (SelectedLookupLocationPlant != null)
		roadCheckingForm.setPlantLocation(SelectedLookupLocationPlant);
	 // Each pair becomes a string: Yes selected gives "true", No selected gives ""+false, which is
	 // "false", and neither gives "". These are the same strings InitControls reads back.
	 if(imgCalibrationYes.isSelected() || imgCalibrationNo.isSelected()){
		 roadCheckingForm.setPlantCalibrationCertificateChecked(""+imgCalibrationYes.isSelected());
	 }else{
		 roadCheckingForm.setPlantCalibrationCertificateChecked("");
	 }
	 
	 if(imgWeighBridgeYes.isSelected() || imgWeighBridgeNo.isSelected()){
		 roadCheckingForm.setComputerizedWeighBridgeCertificateChecked(""+imgWeighBridgeYes.isSelected());
	 }else{
		 roadCheckingForm.setComputerizedWeighBridgeCertificateChecked("");
	 }
	 
	 if(imgLabEquipmentYes.isSelected() || imgLabEquipmentNo.isSelected()){
		 roadCheckingForm.setLabEquipmentCalibrationCertificateChecked(""+imgLabEquipmentYes.isSelected());
	 }else{
		 roadCheckingForm.setLabEquipmentCalibrationCertificateChecked("");
	 }
	 
	 if(imgZonalEngYes.isSelected() || imgZonalEngNo.isSelected()){
		 roadCheckingForm.setZonalEngineerStaffPresentChecked(""+imgZonalEngYes.isSelected());
	 }else{
		 roadCheckingForm.setZonalEngineerStaffPresentChecked("");
	 }
	 
	 
	 if(imgRegisterYes.isSelected() || imgRegisterNo.isSelected()){
		 roadCheckingForm.setAllTheRequiredDetailsAreFilledInTheRegister(""+imgRegisterYes.isSelected());
	 }else{
		 roadCheckingForm.setAllTheRequiredDetailsAreFilledInTheRegister("");
	 }
	 
	 
	 if(imgWeightbridgeReportYes.isSelected() || imgWeightbridgeReportNo.isSelected()){
		 roadCheckingForm.setIsGatepass(""+imgWeightbridgeReportYes.isSelected());
	 }else{
		 roadCheckingForm.setIsGatepass("");
	 }
	 
	 
	 if(imgDesignYes.isSelected() || imgDesignNo.isSelected()){
		 roadCheckingForm.setIsBitumenExtrationTestAsPerDesign(""+imgDesignYes.isSelected());
	 }else{
		 roadCheckingForm.setIsBitumenExtrationTestAsPerDesign("");
	 }
	roadCheckingForm.setCheckTemperatureAtPlant(editTemperature.getText().toString());
	 // Each save stamps the form with the current date from getCurrentDate.
	 roadCheckingForm.setFormatedDate(getCurrentDate());
	 
	 
	 // The form is saved before moving on, so onNewIntent's reload by id sees these values. If
	 // the save fails, a message is shown and this screen stays.
	 try{
		 UMApp.getApp().getDbHelper().createOrUpdate(roadCheckingForm);
	 }catch(Exception ex){
		 ex.printStackTrace();
		 Toast.makeText(this, "Unable to save the form. Please try again.", Toast.LENGTH_LONG).show();
		 return;
	 }

	// The next screen gets the updated form together with the same context extras this screen
	// received, under the same keys.
	Intent intent =new Intent(this, PevarLocationDetailActivity.class);
	intent.putExtra(EXTRA_FORM, roadCheckingForm);
	intent.putExtra(EXTRA_IS_VIDEO_POST, isVideoPost);
	intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
	intent.putExtra(EXTRA_CATEGORY, category);
	intent.putExtra(EXTRA_SUB_CATEGORY, subCategory);
	intent.putExtra(EXTRA_ISSUE_DESCRIPTION,description);

	if(location!=null)
		intent.putExtra(EXTRA_LOCATION, location);
	
	startActivity(intent);
}


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	// A cancelled picker, or any other request code, changes nothing here.
	if (requestCode == RC_SELECT_LOOKUP && resultCode == RESULT_OK) {

		Bundle b = data.getExtras();
		// The returned lookup code tells which picker answered, since both use RC_SELECT_LOOKUP.
		if (b.getString(SelectLookupActivity.EXTRA_LOOKUP_CODE).equals("contractor_name")) {

			// A result without EXTRA_LOOKUP_RETURN means the choice was cleared. The label goes
			// back to its prompt text, the index to -1 and the id to "", which btnNextClick then
			// writes into the form.
			if (!b.containsKey(SelectLookupActivity.EXTRA_LOOKUP_RETURN)) {

				textContractorName.setText(getString(R.string.select_contractor_name));
				textContractorName.setTextColor(getResources().getColor(R.color.road_work_text_color));
				SelectedIndexContractor = -1;
				SelectedLookupContractor = "";

			} else {
				// A chosen row gives three values: display text for the label, the row index to
				// use when the picker is opened again, and the sync id that is stored in the form.
				textContractorName.setText(b
						.getString(SelectLookupActivity.EXTRA_LOOKUP_RETURN));
				textContractorName.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
				SelectedIndexContractor = b.getInt(SelectLookupActivity.EXTRA_LOOKUP_INDEX);
				SelectedLookupContractor = b.getString(SelectLookupActivity.EXTRA_LOOKUP_ID);
			}
		}
		else if (b.getString(SelectLookupActivity.EXTRA_LOOKUP_CODE).equals("plant_location")) {

			// Plant-location results use the same rules as contractor results: no return text
			// clears the choice, otherwise the label, index and sync id are taken from the result.
			if (!b.containsKey(SelectLookupActivity.EXTRA_LOOKUP_RETURN)) {

				textPlantLocation.setText(getString(R.string.select_plant_location));
				textPlantLocation.setTextColor(getResources().getColor(R.color.road_work_text_color));
				SelectedIndexLocationPlant = -1;
				SelectedLookupLocationPlant = "";

			} else {
				textPlantLocation.setText(b
						.getString(SelectLookupActivity.EXTRA_LOOKUP_RETURN));
				textPlantLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
				SelectedIndexLocationPlant = b.getInt(SelectLookupActivity.EXTRA_LOOKUP_INDEX);
				SelectedLookupLocationPlant = b.getString(SelectLookupActivity.EXTRA_LOOKUP_ID);
			}
		}
	}


}

  /**
   * Formats the current time with UMApp's standard date format, passing false for its flag;
   * btnNextClick stores the result on the form.
   */
  public String getCurrentDate(){
		Calendar c = Calendar.getInstance();
		Date time = c.getTime();
	    return UMApp.getApp().getStandardDate(time, false);

	  }

}
