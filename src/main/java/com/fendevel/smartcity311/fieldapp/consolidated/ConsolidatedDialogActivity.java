/*
 * Lets the user choose whether to aggregate by project or by contractor, and a date range, then
 * opens the summary screen with those choices. The two check boxes act as a pair: both click
 * handlers check one and clear the other, and InitControls starts with project checked. dateStart
 * and dateEnd hold the range; they are shown in one format and sent in another. selectDate works
 * out which date to edit from the id of the clicked view.
 */
package com.fendevel.smartcity311.fieldapp.consolidated;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ConsolidatedDialogActivity extends RoboActivity {

	
	@InjectView(R.id.cbProjectChecked)
	private CheckBox cbProjectChecked;
	@InjectView(R.id.cbContractorChecked)
	private CheckBox cbContractorChecked;
	@InjectView(R.id.tfStartDate)
	private TypefaceTextView tfStartDate;
	@InjectView(R.id.tfEndDate)
	private TypefaceTextView tfEndDate;
	
	/**
	 * Display format, used only for the two date labels.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
	/**
	 * Query format used for the extras, so a chosen date reaches the summary screen as
	 * year-month-day.
	 */
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private Date dateStart;
	private Date dateEnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consolidated_dialog);
		
		InitControls();
	}
	
	void InitControls() {
		cbProjectChecked.setChecked(true);
		cbContractorChecked.setChecked(false);
		
		// The default range is the month ending now. Calendar.add clamps the day, so on March 31
		// of a non-leap year the start becomes February 28.
		Calendar cal = Calendar.getInstance();
		dateEnd = cal.getTime();
		cal.add(Calendar.MONTH, -1);
		dateStart = cal.getTime();
		
		tfStartDate.setText(dateFormat.format(dateStart));
		tfEndDate.setText(dateFormat.format(dateEnd));
	}
	
	public void btnBackClick(View v) {
		finish();
	}
	
	public void onClickProject(View v) {
		cbProjectChecked.setChecked(true);
		cbContractorChecked.setChecked(false);
	}
	
	public void onClickContractor(View v) {
		cbProjectChecked.setChecked(false);
		cbContractorChecked.setChecked(true);
	}
	
	public void onClickConsolidatedSummary(View v) {
		Intent intent = new Intent(this, ConsolidatedSummaryActivity.class);
		// Sends "project" whenever the project box is checked, and "contractor" otherwise.
		intent.putExtra("aggregate_by", cbProjectChecked.isChecked() ? "project" : "contractor");
		intent.putExtra("start_date", dateQueryFormat.format(dateStart));
		intent.putExtra("end_date", dateQueryFormat.format(dateEnd));
		startActivity(intent);
	}
	
	public void selectDate(final View v) {
		// The picker opens at the stored date of the clicked row; for any other view id it opens
		// at today.
		Calendar cal = Calendar.getInstance();
		if (v.getId() == R.id.llStartDate)
			cal.setTime(dateStart);
		else if (v.getId() == R.id.llEndDate)
			cal.setTime(dateEnd);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Starts from the current moment and replaces only the year, month and day, so the
				// time of day is carried along, but neither format prints it.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				String strDate = dateFormat.format(cal.getTime());
				// The captured v decides which date and which label the picked value updates.
				if (v.getId() == R.id.llStartDate) {
					dateStart = cal.getTime();
					tfStartDate.setText(strDate);
				} else if (v.getId() == R.id.llEndDate) {
					dateEnd = cal.getTime();
					tfEndDate.setText(strDate);
				}
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}
}
