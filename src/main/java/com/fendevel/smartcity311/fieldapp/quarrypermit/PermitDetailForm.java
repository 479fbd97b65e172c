/*
 * Shows a quarry permit passed in the starting intent, lets the user edit its text fields, two
 * dates and its minerals, then hands the updated permit back to the caller. onCreate reads the
 * title and the permit from the extras, and initControls copies them into the views after loading
 * every mineral from the database and marking the ones the permit names. Dates come back through
 * the DatePickerFragment callback into setDate, which updates both the label and the permit.
 * Minerals picked in SelectMinertalActivity come back in onActivityResult, which replaces the
 * shared mineral list. The back arrow, the done button and the system back key all end in
 * onBackPressed, which copies every field into the permit and finishes with RESULT_OK.
 */
package com.fendevel.smartcity311.fieldapp.quarrypermit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.QuarryPermit;
import com.fendevel.smartcity311.utils.DatePickerFragment;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class PermitDetailForm extends RoboFragmentActivity implements DatePickerFragment.OnDatePass {

	/**
	 * Request code for the mineral picker; onActivityResult handles only results that carry this
	 * code.
	 */
	public static final int RC_GET_DESIGNATION = 0x5c;
	// views
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	@InjectView(R.id.textqp_Permit_granted_order_Date)
	private TypefaceTextView textqpPermitgrantedorderDate;

	@InjectView(R.id.textqp_Permit_granted_Extension_Date)
	private TypefaceTextView textqpPermitgrantedExtensionDate;

	@InjectView(R.id.tvqp_Person_present_Site_inspection)
	private TypefaceTextView tvqpPersonpresentSiteinspection;

	@InjectView(R.id.tvqp_Purpose_of_Permit)
	private TypefaceTextView tvqpPurposeofPermit;

	@InjectView(R.id.tvMineral_Stocked)
	private TypefaceTextView tvMineralStocked;
	@InjectView(R.id.textSelectedMineral)
	private TypefaceTextView textSelectedMineral;

	@InjectView(R.id.tvqp_Total_Approved_Qty_under_Permit)
	private TypefaceTextView tvqpTotalApprovedQtyunderPermit;

	@InjectView(R.id.tvqp_nameof_permitholder)
	private TypefaceTextView tvqpnameofpermitholder;

	@InjectView(R.id.editqp_nameof_permitholder)
	private EditText editqpnameofpermitholder;

	@InjectView(R.id.tvqp_postaladdress_permitholder)
	private TypefaceTextView tvqppostaladdresspermitholder;

	@InjectView(R.id.tvqp_Permit_granted_order)
	private TypefaceTextView tvqpPermitgrantedorder;

	@InjectView(R.id.tvqp_Permit_granted_order_Date)
	private TypefaceTextView tvqpPermitgrantedorderDate;

	@InjectView(R.id.tvqp_Permit_granted_Extension)
	private TypefaceTextView tvqpPermitgrantedExtension;

	@InjectView(R.id.tvqp_Permit_granted_Extension_Date)
	private TypefaceTextView tvqpPermitgrantedExtensionDate;

	@InjectView(R.id.editqp_postaladdress_permitholder)
	private EditText editqppostaladdresspermitholder;

	@InjectView(R.id.editqp_Person_present_Site_inspection)
	private EditText editqpPersonpresentSiteinspection;

	@InjectView(R.id.editqp_Total_Approved_Qty_under_PermitDate)
	private EditText editqpTotalApprovedQtyunderPermitDate;
	
	@InjectView(R.id.editqp_Permit_granted_order)
	private EditText editqpPermitgrantedorder;

	@InjectView(R.id.editqp_Permit_granted_Extension)
	private EditText editqpPermitgrantedExtension;

	@InjectView(R.id.editqp_Purpose_of_Permit)
	private EditText editqpPurposeofPermit;
	
	@InjectView(R.id.editVillage)
	private EditText editVillage;
	
	@InjectView(R.id.editSurvayNo)
	private EditText editSurvayNo;

	@InjectView(R.id.tvSurvayNo)
	private TypefaceTextView tvSurvayNo;

	@InjectView(R.id.tvVillage)
	private TypefaceTextView tvVillage;

	/**
	 * Dates are written as yyyy-MM-dd, and Locale.US keeps the digits ASCII whatever the device
	 * locale is; the same text is stored on the permit and shown on the label.
	 */
	private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	// data members
	private QuarryPermit quarryPermit;
	/**
	 * True when the whole mineral list counts as chosen; set by setMinerals and by the picker
	 * result, and read by onBackPressed to decide whether to store the "All Mineral" marker.
	 */
	private boolean isAllselected = false;
	private boolean isForFirstTime = true, isMinealFiltered;
	/**
	 * Each mineral's filtered flag marks it as chosen; the list is sent to the picker, replaced by
	 * the picker's result, and read again on back.
	 */
	private ArrayList<Mineral> listMineral = new ArrayList<Mineral>();
	/**
	 * The date label that the next date picker result is written to; set just before the picker
	 * opens.
	 */
	private TypefaceTextView selectedDate = null;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permitdetail_form);
		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}
			if (extras.containsKey("inspection_form")) {
				quarryPermit = (QuarryPermit) extras.getSerializable("inspection_form");
			}

		}

		initControls();

	}

	/**
	 * Needs quarryPermit from the extras, because it is read here without a null check.
	 */
	private void initControls() {

		if (title != null) {
			tfTitle.setText(title);
		}

		// The list has to be loaded and its flags cleared before setMinerals marks the permit's
		// minerals in it.
		fillMineralData();
		setMinerals();

		// Dates are shown only when present, so an empty date keeps the layout's placeholder text
		// and colour.
		if (quarryPermit.getPermit_granted_date() != null && !quarryPermit.getPermit_granted_date().isEmpty()) {
			textqpPermitgrantedorderDate.setText(quarryPermit.getPermit_granted_date());
			textqpPermitgrantedorderDate.setTextColor(getResources().getColor(R.color.blue_text));
		}

		if (quarryPermit.getPermit_extension_date() != null && !quarryPermit.getPermit_extension_date().isEmpty()) {
			textqpPermitgrantedExtensionDate.setText(quarryPermit.getPermit_extension_date());
			textqpPermitgrantedExtensionDate.setTextColor(getResources().getColor(R.color.blue_text));
		}

		editqpnameofpermitholder.setText(quarryPermit.getName_of_permit_holder());
		editqppostaladdresspermitholder.setText(quarryPermit.getAddress_of_permit_holder());
		editqpPersonpresentSiteinspection.setText(quarryPermit.getName_of_person_present());
		editqpPermitgrantedorder.setText(quarryPermit.getPermit_granted_order_number());
		editqpPermitgrantedExtension.setText(quarryPermit.getPermit_extension_order_number());

		editqpPurposeofPermit.setText(quarryPermit.getPurpose_of_permit());
		editVillage.setText(quarryPermit.getVillage());
		editSurvayNo.setText(quarryPermit.getSurvey_number());

		editqpTotalApprovedQtyunderPermitDate.setText(quarryPermit.getTotal_approved_quantity());

	}

	/**
	 * Loads every mineral from the local database and clears each filtered flag. If the query
	 * throws, the list stays empty and the screen still opens.
	 */
	private void fillMineralData() {

		isAllselected = false;
		listMineral.clear();
		try {
			List<Mineral> listMineralDB = UMApp.getApp().getDbHelper().getAll(Mineral.class);
			listMineral.addAll(listMineralDB);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		for (Mineral mineral : listMineral) {
			mineral.setFiltered(false);
		}
	}

	/**
	 * Shared click handler for both date labels; the view id decides which label, and so which
	 * permit field, the picker result goes to.
	 */
	public void onSetLastReturnDate(View v) {

		if (v.getId() == R.id.textqp_Permit_granted_order_Date) {
			selectedDate = textqpPermitgrantedorderDate;
		} else if (v.getId() == R.id.textqp_Permit_granted_Extension_Date) {
			selectedDate = textqpPermitgrantedExtensionDate;
		}
		new DatePickerFragment().show(getFragmentManager(), "");
	}

	/**
	 * Builds the date from today's Calendar with year, month and day overwritten; the time of day
	 * is left as is, but only the date is formatted. The tag argument is not read.
	 */
	void setDate(int _year, int _month, int _date, String tag) {

		Calendar dateSelected = Calendar.getInstance();
		dateSelected.set(Calendar.YEAR, _year);
		dateSelected.set(Calendar.MONTH, _month);
		dateSelected.set(Calendar.DATE, _date);
		selectedDate.setText(serverDateFormat.format(dateSelected.getTime()));
		selectedDate.setTextColor(getResources().getColor(R.color.blue_text));
		if (selectedDate.getId() == R.id.textqp_Permit_granted_order_Date) {
			quarryPermit.setPermit_granted_date(serverDateFormat.format(dateSelected.getTime()));
		} else if (selectedDate.getId() == R.id.textqp_Permit_granted_Extension_Date) {
			quarryPermit.setPermit_extension_date(serverDateFormat.format(dateSelected.getTime()));
		}
	}

	@Override
	public void onDatePass(String _date, String _month, int _year) {
		setDate(_year, Integer.parseInt(_month), Integer.parseInt(_date), "");
	}

	/**
	 * Does nothing when the permit has no minerals, which leaves the label's layout text in place.
	 */
	private void setMinerals() {
		if (listMineral == null)
			return;
		if (quarryPermit == null)
			return;

		if (quarryPermit.getMinerals() != null && !quarryPermit.getMinerals().isEmpty()) {

			isAllselected = true;
			String selectedMineral = "";
			// Marks each database mineral whose name exactly matches one comma-separated entry.
			// Example: "Sand,Gravel" against [Sand, Gravel, Clay] flags Sand and Gravel, Clay
			// clears isAllselected, and the label shows "Sand,Gravel". The split does not trim
			// spaces, so " Gravel" would not match.
			if (!quarryPermit.getMinerals().equalsIgnoreCase("All Mineral")) {
				List<String> mineralIds = new ArrayList<String>(Arrays.asList(quarryPermit.getMinerals().split(",")));
				for (int i = 0; i < listMineral.size(); i++) {
					if (mineralIds.contains(listMineral.get(i).getName())) {
						listMineral.get(i).setFiltered(true);
					}
				}

				for (Mineral mineral : listMineral) {
					if (!mineral.isFiltered()) {
						isAllselected = false;
					} else {
						selectedMineral += mineral.getName() + ",";
					}
				}
			} else {
				isAllselected = true;
			}

			if (!isAllselected && !TextUtils.isEmpty(selectedMineral)) {
				// Drops the trailing comma left by the loop above.
				textSelectedMineral.setText(selectedMineral.substring(0, selectedMineral.length() - 1));
				textSelectedMineral.setTextColor(getResources().getColor(R.color.blue_text));
			} else {
				// isAllselected stays true only when every mineral matched, or when the marker was
				// stored; "tap to add" is shown when nothing matched.
				if (isAllselected) {
					textSelectedMineral.setText(R.string.show_all_mineral);
					textSelectedMineral.setTextColor(Color.parseColor("#000000"));
				} else {
					textSelectedMineral.setText(R.string.tap_add_minerals);
					textSelectedMineral.setTextColor(Color.parseColor("#000000"));
				}
			}
		}

	}

	private void setSelectedMinerals() {

		String selectedMineral = "";
		for (Mineral mineral : listMineral) {
			if (!mineral.isFiltered()) {
				isAllselected = false;
			} else {
				selectedMineral += mineral.getName() + ",";
			}
		}

		if (!isAllselected && selectedMineral.length() > 0) {
			textSelectedMineral.setText(selectedMineral.substring(0, selectedMineral.length() - 1));
			textSelectedMineral.setTextColor(Color.parseColor("#4682b4"));
		} else {
			textSelectedMineral.setText(R.string.show_all_mineral);
			textSelectedMineral.setTextColor(Color.parseColor("#000000"));
		}

		isMinealFiltered = !isAllselected;

	}

	/**
	 * The picker gets the current list, the all-selected flag, multi-select mode and the label's
	 * current text.
	 */
	public void onMineralClick(View v) {

		Intent intent = new Intent(this, SelectMinertalActivity.class);
		intent.putExtra("extra_data", listMineral);
		intent.putExtra("extra_is_all_selected", isAllselected);
		intent.putExtra("extra_is_single_click", false);
		intent.putExtra("extra_request", textSelectedMineral.getText().toString());
		startActivityForResult(intent, RC_GET_DESIGNATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing changes when the picker returns without an intent.
		if (data == null)
			return;

		if (requestCode == RC_GET_DESIGNATION) {
			// The picker's list replaces the local one, so its filtered flags are what
			// onBackPressed later saves.
			listMineral = (ArrayList<Mineral>) data.getExtras().getSerializable("extra_data");
			isAllselected = data.getExtras().getBoolean("extra_is_all_selected");
			String delimitedStrings = data.getExtras().getString("extra_request");

			if (!isAllselected) {

				// if no mineral selected or result data missing
				if (!((delimitedStrings != null) & (listMineral != null)) || listMineral.size() <= 0) {
					textSelectedMineral.setText(getString(R.string.tap_add_minerals));
				}

				else {
					textSelectedMineral.setText(delimitedStrings);
				}

				textSelectedMineral.setTextColor(getResources().getColor(R.color.blue_text));

			} else {
				// if all minerals selected, shows this text
				textSelectedMineral.setText(R.string.show_all_mineral);
				textSelectedMineral.setTextColor(Color.parseColor("#000000"));
			}

			isMinealFiltered = !isAllselected;

		}
	}

	public void btnBackClick(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {

		String selectedMinerals = "";
		int allSelected = 0;
		// Joins the chosen names with commas and counts them; the count is compared with the list
		// size below, so choosing all three of three minerals stores the marker rather than the
		// names.
		for (int i = 0; i < listMineral.size(); i++) {
			if (listMineral.get(i).isFiltered()) {
				selectedMinerals += listMineral.get(i).getName() + ",";
				allSelected++;
			}
		}
		if(selectedMinerals.length() > 0)
			selectedMinerals = selectedMinerals.substring(0, selectedMinerals.length() - 1);
		
		// When all minerals are chosen, or every mineral is ticked (or the list is empty, since 0
		// equals 0), the permit stores the "All Mineral" marker instead of the names. setMinerals reads that marker back
		// case-insensitively, so both places must use the same text.
		if (!isAllselected && allSelected != listMineral.size()) {
			quarryPermit.setMinerals(selectedMinerals);
		} else
			quarryPermit.setMinerals("All Mineral");

		// The permit counts as filled if any of the nine text fields holds at least one character;
		// the two dates and the minerals do not count. Whitespace alone counts, because
		// TextUtils.isEmpty only checks length.
		if (!TextUtils.isEmpty(editqpnameofpermitholder.getText().toString())
				|| !TextUtils.isEmpty(editqppostaladdresspermitholder.getText().toString())
				|| !TextUtils.isEmpty(editqpPersonpresentSiteinspection.getText().toString())
				|| !TextUtils.isEmpty(editqpPermitgrantedorder.getText().toString())
				|| !TextUtils.isEmpty(editqpPermitgrantedExtension.getText().toString())
				|| !TextUtils.isEmpty(editqpPurposeofPermit.getText().toString())
				|| !TextUtils.isEmpty(editVillage.getText().toString())
				|| !TextUtils.isEmpty(editSurvayNo.getText().toString())
				|| !TextUtils.isEmpty(editqpTotalApprovedQtyunderPermitDate.getText().toString()))

		{

			quarryPermit.setPermitFormFilled(true);
		} else
			quarryPermit.setPermitFormFilled(false);
		
		// Every text field is copied back, empty ones included, so clearing a field clears the
		// value on the permit.
		quarryPermit.setName_of_permit_holder(editqpnameofpermitholder.getText().toString());
		quarryPermit.setAddress_of_permit_holder(editqppostaladdresspermitholder.getText().toString());
		quarryPermit.setName_of_person_present(editqpPersonpresentSiteinspection.getText().toString());
		quarryPermit.setPermit_granted_order_number(editqpPermitgrantedorder.getText().toString());
		quarryPermit.setPermit_extension_order_number(editqpPermitgrantedExtension.getText().toString());
		quarryPermit.setPurpose_of_permit(editqpPurposeofPermit.getText().toString());
		quarryPermit.setVillage(editVillage.getText().toString());
		quarryPermit.setSurvey_number(editSurvayNo.getText().toString());
		quarryPermit.setTotal_approved_quantity(editqpTotalApprovedQtyunderPermitDate.getText().toString());

		Intent returnIntent = new Intent();
		// Returned under the same "inspection_form" key the permit arrived under, so the caller
		// reads it back with that key.
		returnIntent.putExtra("inspection_form", quarryPermit);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Done saves and closes exactly as back does.
	 */
	public void onDoneClick(View v) {
		onBackPressed();
	}

}
