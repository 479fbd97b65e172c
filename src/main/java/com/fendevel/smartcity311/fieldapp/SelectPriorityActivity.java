/*
 * Lets the user pick one issue priority from those stored in the local database and hands it back
 * to the caller as the "issue_priority" result extra. onCreate reads the current priority from
 * that same extra. initList loads and orders the stored priorities, checks the row whose code
 * matches, and binds PriorityAdapter. A row tap records the choice, moves the check mark through
 * toogle and closes the screen at once through onDoneClick. The adapter and the click handling
 * share priorityArrayList, whose filtered flags drive each row's checkbox.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.IssuePriority;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SelectPriorityActivity extends RoboActivity{
	public static final String EXTRA_REQUEST = "extra_request";
	@InjectView(R.id.ivBack)
	private ImageButton ibBack;
	@InjectView(R.id.lvPriority)
	private ListView lvPriority;
	/**
	 * Rows shown by the adapter, built once in initList; each entry's filtered flag marks whether
	 * its row is checked.
	 */
	private ArrayList<IssuePriority> priorityArrayList;
	/**
	 * Current choice: the incoming extra, a code -1 placeholder when none arrived, or the last
	 * tapped row; this object is what onDoneClick returns.
	 */
	private IssuePriority selectedPriority;
	private PriorityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_priority);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// The caller passes its current choice under the same key the result uses, so
			// reopening the screen shows it checked.
			if(extras.containsKey("issue_priority")){
				selectedPriority = (IssuePriority) extras.getSerializable("issue_priority");
			}
		}
		try {
			initList();
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			// Rethrown unchecked, so a database failure stops creation here rather than leaving an
			// empty list on screen.
			throw new RuntimeException(e);
		}
	}

	private void initList() throws SQLException {
		// With no incoming priority, a placeholder with code -1 is compared instead; it is also
		// what onDoneClick returns if no row is ever tapped.
		if(selectedPriority == null){
			selectedPriority = new IssuePriority();
			selectedPriority.setCode(-1);
		}
		// The list is loaded only while still null; a later call just rebinds the adapter and
		// listener.
		if(priorityArrayList == null){
			priorityArrayList = new ArrayList<>();
			try {
				List<IssuePriority> priorityList = UMApp.getApp().getDbHelper().getAll(IssuePriority.class);
				if(priorityList != null){
					// An IssuePriority instance serves as the comparator, so display order comes
					// from that class's own compare rule.
					Collections.sort(priorityList, new IssuePriority());
					for(IssuePriority issuePriority : priorityList){
						if(selectedPriority != null){
							// Matching is by code, so the incoming extra need not be the same
							// instance as the database row.
							if(issuePriority.getCode() == selectedPriority.getCode()){
								issuePriority.setFiltered(true);
							}else{
								issuePriority.setFiltered(false);
							}
						}else{
							issuePriority.setFiltered(false);
						}
					}
					priorityArrayList.addAll(priorityList);
				}
			} catch (SQLException e) {
				throw e;
			}

		}
		adapter = new PriorityAdapter();
		lvPriority.setAdapter(adapter);
		lvPriority.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped object is taken from the list, so the returned priority is the
				// database row itself, whose filtered flag toogle sets true.
				selectedPriority = priorityArrayList.get(position);
				toogle(position);
				// onDoneClick does not read its View, so null is passed; a single tap both selects
				// and closes the screen.
				onDoneClick(null);
			}
		});
	}

	public void backClick(View v){
		finish();
	}

	public void onDoneClick(View v){
		// The alert appears only with a non-empty list and a null choice; otherwise the choice is
		// sent back, even when it is the code -1 placeholder.
		if(priorityArrayList != null && priorityArrayList.size() > 0 && selectedPriority == null){
			AlertDialog alertDialog = new AlertDialog(SelectPriorityActivity.this);
			alertDialog.setMessage("Please select ONE issue priority.");
			alertDialog.show();
		}else{
			Intent signle = new Intent();
			signle.putExtra("issue_priority", selectedPriority);
			setResult(RESULT_OK, signle);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		ibBack.performClick();
	}

	/**
	 * Single-choice check: only index is marked, every other row is cleared, then the list
	 * redraws. For example, toogle(2) on four rows leaves only row 2 checked.
	 */
	public void toogle(int index) {
		for (int i = 0; i < priorityArrayList.size(); i++) {
			if (index == i) {
				priorityArrayList.get(i).setFiltered(true);
			} else {
				priorityArrayList.get(i).setFiltered(false);
			}
		}
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	public class PriorityAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(priorityArrayList == null) return 0;
			else return priorityArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads priorityArrayList by position, so it does not rely on these
			// placeholder values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Views are inflated and looked up once per new row and cached in a ViewHolder on the
			// view tag; recycled rows skip straight to binding.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_request_type, null);
				holder = new ViewHolder();
				ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
				CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
				LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
				LinearLayout llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);
				holder.ivIcon = ivIcon;
				holder.tfRequestTitle = tfRequestTitle;    			
				holder.cbChecked = cbChecked;
				holder.llParentDivider = llParentDivider;
				holder.llChildDivider = llChildDivider;
				// The font is loaded from assets only when a row is first inflated, not on every
				// bind.
				Typeface font = Typeface.createFromAsset(getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
				holder.tfRequestTitle.setTypeface(font);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IssuePriority priority = priorityArrayList.get(position);    		
			holder.tfRequestTitle.setText(priority.getName());    		
			holder.cbChecked.setChecked(priority.isFiltered());
			// The shared item layout is trimmed for this flat list: child divider shown, parent
			// divider and icon removed.
			holder.llChildDivider.setVisibility(View.VISIBLE);
			holder.llParentDivider.setVisibility(View.GONE);
			holder.ivIcon.setVisibility(View.GONE);    		
			return convertView;
		}

		private class ViewHolder {
			public CheckBox cbChecked;
			TypefaceTextView tfRequestTitle;
			LinearLayout llParentDivider;
			LinearLayout llChildDivider;
			ImageView ivIcon;
		}
	}
}
