/*
 * Gathers the checking-officer part of a road-work checking form and then passes the form on to
 * the plant location screen. onCreate builds the form from the extras, either from a whole
 * serialized form or from separate category, image, description and location values. InitControls
 * then fills the views and turns stored lookup sync ids back into display text. The three pickers
 * share one request code with SelectLookupActivity, and onActivityResult tells them apart by the
 * lookup code it gets back. btnNextClick copies the chosen ids and the date text into the form,
 * stores it through the database helper and forwards it with the same extras.
 */
package com.fendevel.smartcity311.roadwork;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Lookup;
import com.fendevel.smartcity311.model.RoadCheckingForm;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class CheckingOfficerDetailActivity extends RoboFragmentActivity {

	@InjectView(R.id.textCheckingLocation)
	private TextView textCheckingLocation;
	@InjectView(R.id.textOfficer1)
	private TextView textOfficer1;
	@InjectView(R.id.textOfficer2)
	private TextView textOfficer2;
	@InjectView(R.id.textDate)
	private TextView textDate;
	@InjectView(R.id.textProjectCode)
	private TextView textProjectCode;
	@InjectView(R.id.imageWrapper)
	private FrameLayout imageWrapper;
	private TextView textCategoty;
	private TextView textSubCategoty;

	/**
	 * One request code serves all three lookup pickers, so results can only be told apart by the
	 * lookup code returned in the extras.
	 */
	private int RC_SELECT_LOOKUP = 25;
	/**
	 * Each lookup choice is kept as a pair: the list index, which is handed back to the picker so
	 * it can preselect it, and the sync id, which is written into the form. -1 and "" mean nothing
	 * is chosen.
	 */
	private int SelectedIndexProjecCode = -1;
	private String SelectedLookupProjecCodeId = "";
	private int SelectedIndexCheckingLocation = -1;
	private String SelectedLookupCheckingLocation = "";
	private int SelectedIndexOfficer2 = -1;
	private String SelectedLookupOfficer2 = "";

	private String imagePath;
	private Location location;
	private int category;
	private int subCategory;
	private String description;
	/**
	 * Starts as an empty form and is replaced when the extras carry one, or when it is reloaded
	 * from the database by id.
	 */
	RoadCheckingForm roadCheckingForm = new RoadCheckingForm();
	/**
	 * These keys are also used when forwarding to PlantLocationDetailActivity, so the next screen
	 * must read the same strings.
	 */
	public String EXTRA_IMAGE_PATH = "extra.path";
	public String EXTRA_CATEGORY = "extra.category";
	public String EXTRA_SUB_CATEGORY = "extra.sub.category";
	public String EXTRA_FORM = "extra.road.form";
	public String EXTRA_ISSUE_TITLE = "extra.issue.title";
	public String EXTRA_ISSUE_DESCRIPTION = "extra.issue.description";
	public String EXTRA_LOCATION = "extra.location";
	public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
	private boolean  isVideoPost =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checking_officer_detail);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// This is read first, but a form in the extras overrides it below with the form's own
			// flag.
			if (extras.containsKey(EXTRA_IS_VIDEO_POST)) {
				isVideoPost = extras.getBoolean(EXTRA_IS_VIDEO_POST);
			}

			// A passed form takes precedence. Location is not read on this path, so it stays null
			// and btnNextClick does not forward it.
			if (extras.containsKey(EXTRA_FORM)) {
				roadCheckingForm = (RoadCheckingForm) extras.getSerializable(EXTRA_FORM);
				category = roadCheckingForm.getCategory();
				subCategory = roadCheckingForm.getSubCategory();
				imagePath = roadCheckingForm.getImagePath();
				description = roadCheckingForm.getDescription();
				isVideoPost = roadCheckingForm.isVideoPost();
			} else {
				// On the fresh path, a missing int key gives 0 and a missing string key gives
				// null.
				category = extras.getInt(EXTRA_CATEGORY);
				subCategory = extras.getInt(EXTRA_SUB_CATEGORY);
				imagePath = extras.getString(EXTRA_IMAGE_PATH);
				description = extras.getString(EXTRA_ISSUE_DESCRIPTION);
				if (extras != null) {
					if (extras.containsKey(EXTRA_LOCATION)) {
						location = (Location) extras.getParcelable(EXTRA_LOCATION);
					}
				}
				roadCheckingForm.setCategory(category);
				roadCheckingForm.setSubCategory(subCategory);
				roadCheckingForm.setImagePath(imagePath);
				roadCheckingForm.setDescription(description);
				// Coordinates are stored as strings by concatenation, so a latitude of 12.5
				// becomes "12.5".
				if (location != null) {
					roadCheckingForm.setCheckingLocationPoint1Latitude("" + location.getLatitude());
					roadCheckingForm.setCheckingLocationPoint1Longitude("" + location.getLongitude());
				}
			}
		}
		// This must run after the extras are read, because it depends on isVideoPost, imagePath
		// and the form's stored fields.
		InitControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An id of 0 means the form has never been stored. Otherwise the row is reloaded so the
		// field holds the stored copy; the views are not refreshed from it.
		if (roadCheckingForm != null && roadCheckingForm.getId() != 0) {
			try {
				roadCheckingForm = UMApp.getApp().getDbHelper().getById(RoadCheckingForm.class, roadCheckingForm.getId());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * This pattern matches the "dd-MM-yyyy" text built by setDate, so a saved checking date can be
	 * parsed back into dateSelected.
	 */
	private DateFormat dateQueryFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
	@SuppressLint("ValidFragment")
	public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
	        c.setTime(dateSelected);
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(getActivity(), this,year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			setDate(year, month, day);
		}
	}

	void InitControls() {
		imageWrapper.setBackgroundResource(UMApp.getApp().getThumbnail());
		Prefs prefs = UMApp.getApp().getPrefs();
		textOfficer1.setText(prefs.getUserFirstname() + " " + prefs.getUserLastname());
		textOfficer1.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));

		// An empty stored date defaults to today through setDate, which also sets dateSelected.
		// Otherwise the stored text is shown and parsed; if parsing fails, dateSelected keeps its
		// previous value.
		if (roadCheckingForm.getCheckingDate().equals("")) {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			setDate(year, month, day);
		} else {
			textDate.setText(roadCheckingForm.getCheckingDate());
			try {
				dateSelected = dateQueryFormat.parse(roadCheckingForm.getCheckingDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		imgVideoIcon = (ImageView) findViewById(R.id.imgVideoIcon);
		// For a video post only the play icon is shown. Otherwise the image path is parsed as a
		// URI and loaded into the photo view.
		if (isVideoPost) {
			imgVideoIcon.setVisibility(View.VISIBLE);
		}else {
			imgVideoIcon.setVisibility(View.GONE);
			ivPhoto.setImageURI(Uri.parse(imagePath));
		}
		// The flag is copied onto the form so it travels with the form to the next screen.
		roadCheckingForm.setVideoPost(isVideoPost);
		textCategoty = (TextView) findViewById(R.id.textCategoty);
		textSubCategoty = (TextView) findViewById(R.id.textSubCategoty);
		textCategoty.setText("Engineering");
		textSubCategoty.setText("Road Work");
		// For each non-empty stored id, lookups of that lookup_code are queried and walked until
		// one's sync id matches. Its position becomes the picker index; for example, a match on
		// the third row gives index 2. With no match, the label keeps its layout text, the index
		// stays -1 and the id stays "".
		try {
			if (!roadCheckingForm.getProjectcode().equals("")) {
				List<Lookup> lookups = UMApp.getApp().getDbHelper().getDao(Lookup.class).queryBuilder().where().eq("lookup_code", "project_code").query();
				int index = 0;
				for (Lookup lookup : lookups) {
					if (roadCheckingForm.getProjectcode().equals(lookup.getSyncId())) {
						SelectedIndexProjecCode = index;
						SelectedLookupProjecCodeId = roadCheckingForm.getProjectcode();
						textProjectCode.setText(lookup.getProjectCode());
						textProjectCode.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
						break;
					}
					index++;
				}
			}
			if (!roadCheckingForm.getCheckingLocation().equals("")) {
				List<Lookup> lookups = UMApp.getApp().getDbHelper().getDao(Lookup.class).queryBuilder().where().eq("lookup_code", "checking_location").query();
				int index = 0;
				for (Lookup lookup : lookups) {
					if (roadCheckingForm.getCheckingLocation().equals(lookup.getSyncId())) {
						SelectedIndexCheckingLocation = index;
						SelectedLookupCheckingLocation = roadCheckingForm.getCheckingLocation();
						textCheckingLocation.setText(lookup.getCheckingLocation());
						textCheckingLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
						break;
					}
					index++;
				}
			}
			if (!roadCheckingForm.getOfficer2().equals("")) {
				List<Lookup> lookups = UMApp.getApp().getDbHelper().getDao(Lookup.class).queryBuilder().where().eq("lookup_code", "officer2").query();
				int index = 0;
				for (Lookup lookup : lookups) {
					if (roadCheckingForm.getOfficer2().equals(lookup.getSyncId())) {
						SelectedIndexOfficer2 = index;
						SelectedLookupOfficer2 = roadCheckingForm.getOfficer2();
						textOfficer2.setText(lookup.getOfficer2());
						textOfficer2.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
						break;
					}
					index++;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogTag.d("onNewIntent");
		// Unlike onResume, this reloads even when the id is 0.
		if (roadCheckingForm != null) {
			try {
				roadCheckingForm = UMApp.getApp().getDbHelper().getById(RoadCheckingForm.class, roadCheckingForm.getId());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the lookup pickers are handled; a cancelled pick leaves the current
		// choice unchanged.
		if (requestCode == RC_SELECT_LOOKUP) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				// A result without EXTRA_LOOKUP_RETURN means the choice was cleared. The label
				// goes back to its prompt string and normal colour, and the index and id reset to
				// -1 and "", which checkFields then reports as missing.
				if (extras.getString(SelectLookupActivity.EXTRA_LOOKUP_CODE).equals("project_code")) {
					if (!extras.containsKey(SelectLookupActivity.EXTRA_LOOKUP_RETURN)) {
						textProjectCode.setText(getString(R.string.select_project_code));
						textProjectCode.setTextColor(getResources().getColor(R.color.road_work_text_color));
						SelectedIndexProjecCode = -1;
						SelectedLookupProjecCodeId = "";
					} else {
						textProjectCode.setText(extras.getString(SelectLookupActivity.EXTRA_LOOKUP_RETURN));
						textProjectCode.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
						SelectedIndexProjecCode = extras.getInt(SelectLookupActivity.EXTRA_LOOKUP_INDEX);
						SelectedLookupProjecCodeId = extras.getString(SelectLookupActivity.EXTRA_LOOKUP_ID);
					}
				} else if (extras.getString(SelectLookupActivity.EXTRA_LOOKUP_CODE).equals("officer2")) {
					if (!extras.containsKey(SelectLookupActivity.EXTRA_LOOKUP_RETURN)) {
						textOfficer2.setText(getString(R.string.select_officer_designation));
						textOfficer2.setTextColor(getResources().getColor(R.color.road_work_text_color));
						SelectedIndexOfficer2 = -1;
						SelectedLookupOfficer2 = "";
					} else {
						textOfficer2.setText(extras.getString(SelectLookupActivity.EXTRA_LOOKUP_RETURN));
						textOfficer2.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
						SelectedIndexOfficer2 = extras.getInt(SelectLookupActivity.EXTRA_LOOKUP_INDEX);
						SelectedLookupOfficer2 = extras.getString(SelectLookupActivity.EXTRA_LOOKUP_ID);
					}
				}else if (extras.getString(SelectLookupActivity.EXTRA_LOOKUP_CODE).equals("checking_location")) {
					if (!extras.containsKey(SelectLookupActivity.EXTRA_LOOKUP_RETURN)) {
						textCheckingLocation.setText(getString(R.string.select_checking_location));
						textCheckingLocation.setTextColor(getResources().getColor(R.color.road_work_text_color));
						SelectedIndexCheckingLocation = -1;
						SelectedLookupCheckingLocation = "";
					} else {
						textCheckingLocation.setText(extras.getString(SelectLookupActivity.EXTRA_LOOKUP_RETURN));
						textCheckingLocation.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
						SelectedIndexCheckingLocation = extras.getInt(SelectLookupActivity.EXTRA_LOOKUP_INDEX);
						SelectedLookupCheckingLocation = extras.getString(SelectLookupActivity.EXTRA_LOOKUP_ID);
					}
				}
			}
		}
	}
	private ImageView ivPhoto;
	private ImageView imgVideoIcon;
	public void btnBackClick(View v) {
		finish();
	}

	/**
	 * The current index is sent so the picker can mark the existing choice; it is -1 when nothing
	 * has been chosen.
	 */
	public void onSelectCheckingLocationClick(View v) {
		Intent intent = new Intent(this, SelectLookupActivity.class);
		intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_CODE, "checking_location");
		intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_INDEX, SelectedIndexCheckingLocation);
		startActivityForResult(intent, RC_SELECT_LOOKUP);
	}

	public void onProjectClick(View v) {
		Intent intent = new Intent(this, SelectLookupActivity.class);
		intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_CODE, "project_code");
		intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_INDEX, SelectedIndexProjecCode);
		startActivityForResult(intent, RC_SELECT_LOOKUP);
	}

	public void onSelectOfficerClick(View v) {
		Intent intent = new Intent(this, SelectLookupActivity.class);
		intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_CODE, "officer2");
		intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_INDEX, SelectedIndexOfficer2);
		startActivityForResult(intent, RC_SELECT_LOOKUP);
	}

	/**
	 * The checking date saved here is the label's text, not dateSelected, so it always has the
	 * form "dd-MM-yyyy" produced by setDate or loaded from the stored form.
	 */
	public void btnNextClick(View v) {
			if (roadCheckingForm == null) {
				roadCheckingForm = new RoadCheckingForm();
			}
			long date = Calendar.getInstance().getTimeInMillis();
			roadCheckingForm.setCheckingDate(textDate.getText().toString());
			roadCheckingForm.setProjectcode(SelectedLookupProjecCodeId);
			roadCheckingForm.setCheckingLocation(SelectedLookupCheckingLocation);
			roadCheckingForm.setOfficer2(SelectedLookupOfficer2);
			// The formatted date is the time of saving, not the checking date the user picked.
			roadCheckingForm.setFormatedDate(getCurrentDate());

			// On any exception a toast is shown and the user stays on this screen. The next screen
			// opens only after the store call succeeds.
			try {
				UMApp.getApp().getDbHelper().createOrUpdate(roadCheckingForm);
				LogTag.d("roadCheckingForm ID " + roadCheckingForm.getId());
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Unable to save the form. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(this, PlantLocationDetailActivity.class);
			intent.putExtra(EXTRA_FORM, roadCheckingForm);
			intent.putExtra(EXTRA_IS_VIDEO_POST, isVideoPost);
			intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
			intent.putExtra(EXTRA_CATEGORY, category);
			intent.putExtra(EXTRA_SUB_CATEGORY, subCategory);
			intent.putExtra(EXTRA_ISSUE_DESCRIPTION, description);
			// Location is forwarded only when it arrived as a separate extra on the fresh path.
			if (location != null) {
				intent.putExtra(EXTRA_LOCATION, location);
			}
			startActivity(intent);

	}
	private Date dateSelected;
	/**
	 * The picker opens at dateSelected. The listener sets dateSelected, and setDate then sets it
	 * again from the same year, month and day.
	 */
	public void showDatePickerDialog(View v) {
		final Calendar c = Calendar.getInstance();
        c.setTime(dateSelected);

		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            	 
            	final Calendar c = Calendar.getInstance();
            	c.set(Calendar.YEAR, year);
            	c.set(Calendar.MONTH, monthOfYear);
            	c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            	
                dateSelected=c.getTime();
                setDate(year, monthOfYear, dayOfMonth);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
	private String selectedDate;
	
	/**
	 * Month is Calendar's zero-based month. Day and month are zero-padded to two digits: day 5
	 * gives "05", month 8 gives "09" and month 9 gives "10". dateSelected keeps the current time
	 * of day.
	 */
	void setDate(int year, int month, int day) {
		final Calendar c = Calendar.getInstance();
    	c.set(Calendar.YEAR, year);
    	c.set(Calendar.MONTH, month);
    	c.set(Calendar.DAY_OF_MONTH, day);	

        dateSelected =
                c.getTime();

		String dayString = (day < 10) ? ("0" + day) : ("" + day);
		String monthString = (month < 9) ? ("0" + (month + 1)) : ("" + (month + 1));
		selectedDate = dayString + "-" + monthString + "-" + year;
		textDate.setText(selectedDate);
		textDate.setTextColor(this.getResources().getColor(R.color.road_work_selected_text_color));
	}

	/**
	 * Checks are done by comparing each label against its prompt string, and only the first
	 * missing field is reported. An empty string means all three were chosen.
	 */
	String checkFields() {
		String message = "";
		if (textProjectCode.getText().toString().equals(getString(R.string.select_project_code))) {
			message += "Select Project Code.";
		} else if (textCheckingLocation.getText().toString().equals(getString(R.string.select_checking_location))) {
			message += "Select Checking Location.";
		} else if (textOfficer2.getText().toString().equals(getString(R.string.select_officer_designation))) {
			message += "Select Officer2.";
		}
		return message;
	}
	/**
	 * The current time is formatted with UMApp's standard date formatter, and the result is stored
	 * as the form's formatted date.
	 */
	public String getCurrentDate() {

		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		return UMApp.getApp().getStandardDate(date, false);
	}
}
