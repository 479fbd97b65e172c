/*
 * Lets the user tick designations from a list passed in by the caller and hands the ticked list
 * back. onCreate reads the list and the all-selected flag from the intent extras. initControls
 * then puts a summary "All Designations" row at index 0. The adapter draws each row with a
 * checkbox whose clicks go to setAllSelected for row 0 or to toogle for the rest. Both change the
 * shared mDesignation list and redraw it. onBackClick refuses to leave while nothing is ticked;
 * otherwise it drops row 0 and returns the list.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.overview.UniqueUserTimeActivity;
import com.fendevel.smartcity311.model.Designation;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SelectDesignationActivity extends RoboActivity {

	@InjectView(R.id.ivBack)
	private ImageButton ibBack; 
	
	@InjectView(R.id.lvProject)
	private ListView lvProject;

	/**
	 * Rows shown in the list. After initControls, index 0 is the summary row, unless the "data"
	 * extra was missing, in which case the list is empty.
	 */
	private ArrayList<Designation> mDesignation;
	private ProgressDialog pd;
	private DesignationAdapter designationAdapter;

	String designationNames;
	/**
	 * Initial tick of the summary row; it stays true when the caller sends no is_all_selected
	 * extra.
	 */
	private boolean isAllselected = true;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_select_designation);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key leaves the list null, which initControls turns into an empty list with
			// no summary row.
			if (extras.containsKey("data")) {
				mDesignation = (ArrayList<Designation>) extras
						.getSerializable("data");

			}
			if (extras.containsKey("names")) {
				designationNames = extras.getString("names");
			}
			if (extras.containsKey("is_all_selected")) {
				isAllselected = extras.getBoolean("is_all_selected");
			}
		}
		initControls();
	}

	void initControls() {

		designationAdapter = new DesignationAdapter();
		lvProject.setAdapter(designationAdapter);
		// With no list from the caller, an empty list is used and no summary row is added, so the
		// screen shows no rows.
		if (mDesignation == null) {
			mDesignation = new ArrayList<Designation>();
		} else {
			// The summary row takes its tick only from isAllselected; the caller's rows keep the
			// ticks they arrived with, so the two can disagree until the first tap.
			Designation designation = new Designation();
			designation.setFilter(isAllselected);
			designation.setName("All Designations");
			mDesignation.add(0, designation);
		}

	}

	public class DesignationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDesignation == null ? 0 : mDesignation.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A row is inflated only when no recycled view is given. Its child views and the font
			// loaded from assets are cached in a ViewHolder stored as the view's tag, so rebinding
			// only sets text, tick and listener.
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_request_type, null);
				viewHolder = new ViewHolder();
				ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
				CheckBox cbChecked=(CheckBox) convertView.findViewById(R.id.cbChecked);
				LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
				LinearLayout llChildDivider= (LinearLayout) convertView.findViewById(R.id.llChildDivider);

				viewHolder.ivIcon = ivIcon;
				viewHolder.tfRequestTitle = tfRequestTitle;
				viewHolder.cbChecked = cbChecked;
				viewHolder.llParentDivider = llParentDivider;
				viewHolder.llChildDivider = llChildDivider;

				Typeface tf = Typeface.createFromAsset(getAssets(),
						String.format("fonts/%s.ttf", "OpenSans-Regular"));
				viewHolder.tfRequestTitle.setTypeface(tf);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Designation designation = mDesignation.get(position);

			// INVISIBLE hides the icon but keeps its space, so the titles stay aligned.
			viewHolder.ivIcon.setVisibility(View.INVISIBLE);
			viewHolder.tfRequestTitle.setText(designation.getName());
			viewHolder.cbChecked.setChecked(designation.isFilter());

			// The listener is replaced on every bind so that it captures this row's position and
			// item, not those of the row the recycled view showed before.
			viewHolder.cbChecked.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Row 0 is the summary row: the opposite of its current tick is copied to
					// every row, itself included.
					if(position == 0) {
						setAllSelected(!designation.isFilter());
					} else {
						toogle(position);
					}

					// Every tap, on either kind of row, marks the app-wide search filter as
					// changed.
					UMApp.getApp().getSearchFilter().setChanged(true);

				}
			});

			// Show the child divider and hide the parent divider
			viewHolder.llChildDivider.setVisibility(View.VISIBLE);
			viewHolder.llParentDivider.setVisibility(View.GONE);

			return convertView;
		}

		private class ViewHolder {
			ImageView ivIcon;
			TypefaceTextView tfRequestTitle;
			public CheckBox cbChecked;
			LinearLayout llParentDivider;
			LinearLayout llChildDivider;
		}
	}


	public void onBackClick(View view) {
		boolean isDesignationSelected = false;
		// The scan starts at 1 to skip the summary row, so only real designations count; with an
		// empty list the loop does not run and the alert is shown.
		for(int i = 1; i < mDesignation.size(); i++) {
			Designation designation = mDesignation.get(i);
			if(designation.isFilter()) {
				isDesignationSelected = true;
				break;
			}
		}
		if(!isDesignationSelected) {
			AlertDialog dialog = new AlertDialog(SelectDesignationActivity.this);
			dialog.setMessage("You can't leave this empty. Please select at least ONE Designation.");
			dialog.show();
			return;
		}

		// The summary row is removed only after the check passes, so the list sent under "data",
		// with UniqueUserTimeActivity.RC_GET_DESIGNATION as result code, holds just the caller's
		// rows and their current ticks.
		mDesignation.remove(0);

        Intent intent = new Intent();
        intent.putExtra("data", mDesignation);
        setResult(UniqueUserTimeActivity.RC_GET_DESIGNATION, intent);
		finish();
	}

	/**
	 * Sets the tick of every row, the summary included, then redraws.
	 */
	public void setAllSelected(boolean flag) {
		for(Designation designation : mDesignation) {
			designation.setFilter(flag);
		}
		designationAdapter.notifyDataSetChanged();
	}

	/**
	 * Flips one row, then sets row 0 to true only if every row not named "All Designations" is
	 * ticked. Example: with three designations all ticked, unticking one clears row 0, and ticking
	 * it again sets row 0 again.
	 */
	public void toogle(int position) {
		Designation designation = mDesignation.get(position);
		designation.setFilter(!designation.isFilter());

		boolean isAllSelected = true;
		for(Designation designation2 : mDesignation) {
			if(!designation2.getName().equals("All Designations")) {
				if(!designation2.isFilter()) {
					isAllSelected = false;
					break;
				}
			}
		}
		mDesignation.get(0).setFilter(isAllSelected);
		designationAdapter.notifyDataSetChanged();
	}

	protected boolean noInternet(){
		return CheckupUtils.noInternet(SelectDesignationActivity.this);
	}

	@Override
	public void onBackPressed() {
		// The system back key clicks the back button, so it goes through the same handling as a
		// tap on that button.
		ibBack.performClick();
	}
}
