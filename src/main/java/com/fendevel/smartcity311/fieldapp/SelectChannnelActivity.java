/*
 * Lets the user choose issue channels, either one group list with a checkbox per channel or, in
 * multi-selection mode, the same list headed by an extra "all" row, and returns the choice to the
 * caller. onCreate reads the mode, loads every IssueChannel from the database and hands them to
 * ChannelAdapter, which keeps each channel's filtered flag and an all-selected flag in step as
 * checkboxes are clicked. onDoneClick writes every real channel's flag back to the database. It
 * then returns the semicolon-joined names and server ids as the result, or shows an alert when
 * nothing is checked.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.IssueChannel;
import com.fendevel.smartcity311.model.Office;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SelectChannnelActivity extends RoboActivity {

	public final static String EXTRA_REQUEST = "extra_request";
	/**
	 * Stays false unless the starting intent carries extra_is_single_click; the adapter reads it
	 * in its constructor, so it must be set before initList runs.
	 */
	private boolean isSingleSelection = false;

	private ChannelAdapter adapter;

	@InjectView(R.id.ivBack)
	private ImageButton ibBack;

	@InjectView(R.id.lvChannels)
	private ExpandableListView lvChannels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_channel);
		
		Bundle b = getIntent().getExtras();
		if ((b != null) && (b.containsKey("extra_is_single_click"))) {
			isSingleSelection = b.getBoolean("extra_is_single_click");
		}
		
		// A database failure is logged and rethrown unchecked, so creation stops with an exception
		// instead of showing an empty list.
		try {
			initList();
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}

	}

	private void initList() throws SQLException {
		HashMap<String, List<IssueChannel>> childs = new HashMap<String, List<IssueChannel>>();
		List<IssueChannel> channels = UMApp.getApp().getDbHelper().getAll(IssueChannel.class);

		for (int i = 1; i < channels.size() + 1; i++) {
			childs.put("" + i, null);
		}
		childs.put("0", null);
		// The adapter keeps this same list and, in multi-selection mode, inserts the "all" row at
		// index 0 of it, so channels.size() below also counts that row.
		adapter = new ChannelAdapter(this, channels, childs);
		lvChannels.setAdapter(adapter);

		// Every group starts expanded.
		for (int i = 0; i < channels.size(); i++) {
			lvChannels.expandGroup(i);
		}

	}

	public void backClick(View v) {
		finish();
	}

	public void onDoneClick(View v) {
		// In multi-selection mode index 0 is skipped because the "all" row has no stored record.
		// Each channel is saved with its current filtered flag.
		for (int i = isSingleSelection ? 0 : 1; i < adapter.getGroupCount(); i++) {
			try {
				UMApp.getApp().getDbHelper().createOrUpdate(adapter.getGroup(i));
				for (int j = 0; j < adapter.getChildrenCount(i); j++) {
					UMApp.getApp().getDbHelper().createOrUpdate(adapter.getChild(i, j));
				}
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
				throw new RuntimeException(e);
			}
		}

		// An empty string means no real channel is checked and all-selected is off; the alert
		// keeps the screen open so the user can pick one.
		if (!TextUtils.isEmpty(adapter.getString())) {
			Intent requestIntent = new Intent();
			requestIntent.putExtra(EXTRA_REQUEST, adapter.getString());
			// When all-selected is on, this extra holds the "all" label text rather than server
			// ids, the same value as EXTRA_REQUEST.
			requestIntent.putExtra("extra_selected_id", adapter.getSelectedId());
			setResult(RESULT_OK, requestIntent);
			finish();

		} else {
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.setMessage(R.string.alert_select_channel);
			alertDialog.show();
		}

	}

	private class ChannelAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		private List<IssueChannel> mItems;
		/**
		 * True when every real channel is checked; getString and getSelectedId then return the
		 * "all" label instead of listing channels.
		 */
		private boolean allSelected;

		public ChannelAdapter(Context context, List<IssueChannel> items, HashMap<String, List<IssueChannel>> childs) {

			mContext = context;
			mItems = items;
			if (!isSingleSelection) {
				IssueChannel all = new IssueChannel();
				all.setFiltered(false);
				all.setName(mContext.getString(R.string.show_all_channel));
				mItems.add(0, all);
			}
			// Marks everything selected when the search filter holds as many channels as there are
			// real rows; for example, with 4 channels in multi mode mItems has 5 entries, so a
			// filter of 4 channels checks all rows.
			if (UMApp.getApp().getSearchFilter().getIssueChannels().size() == (isSingleSelection ? mItems.size() : mItems.size() - 1)) {
				setAllSelected(true);
			}

		}

		/**
		 * Flips one group's flag, then recomputes all-selected over the real channels only.
		 */
		public void toogle(int position) {
			IssueChannel group = getGroup(position);
			group.setFiltered(!group.isFiltered());
			int first = isSingleSelection ? 0 : 1;
			// Starts true only if there is at least one real channel, so an empty list never
			// counts as all selected.
			boolean select = mItems.size() > first;
			for (int i = first; i < mItems.size(); i++) {
				if (!mItems.get(i).isFiltered()) {
					select = false;
					break;
				}
			}
			// In multi mode the "all" row mirrors the result; with 3 channels of which 2 are
			// checked, checking the third makes select true and checks row 0.
			if (!isSingleSelection) {
				getGroup(0).setFiltered(select);
			}
			this.allSelected = select;
			notifyDataSetChanged();
		}

		/**
		 * Flips one office; unchecking it also unchecks its parent channel, and any child change
		 * clears all-selected and group 0's flag in either mode.
		 */
		public void toogle(int parentPosition, int childPosition) {
			Office child = getChild(parentPosition, childPosition);
			child.setFiltered(!child.isFiltered());
			if (!child.isFiltered()) {
				getGroup(parentPosition).setFiltered(false);
			}
			this.allSelected = false;
			getGroup(0).setFiltered(false);
			notifyDataSetChanged();
		}

		public boolean isAllSelected() {
			return allSelected;
		}

		/**
		 * Sets every row, including the "all" row in multi mode, to the same flag.
		 */
		public void setAllSelected(boolean allSelected) {
			for (int i = 0; i < mItems.size(); i++) {
				getGroup(i).setFiltered(allSelected);
			}
			this.allSelected = allSelected;
			notifyDataSetChanged();
		}

		/**
		 * Joins the names of checked real channels with ";" and trims the trailing separator;
		 * checked channels A and B give "A;B", and none gives an empty string.
		 */
		public String getString() {
			if (isAllSelected()) {
				return mContext.getString(R.string.show_all_channel);
			}

			String string = "";
			for (int i = isSingleSelection ? 0 : 1; i < mItems.size(); i++) {
				if (mItems.get(i).isFiltered()) {
					string += mItems.get(i).getName();
					string += ";";
				}
			}

			if (!TextUtils.isEmpty(string)) {
				string = string.substring(0, string.length() - 1);
			}
			return string;

		}

		/**
		 * Same walk as getString but collects server ids; both must skip the same rows so names
		 * and ids stay in the same order.
		 */
		public String getSelectedId() {
			if (isAllSelected()) {
				return mContext.getString(R.string.show_all_channel);
			}

			String string = "";
			for (int i = isSingleSelection ? 0 : 1; i < mItems.size(); i++) {
				if (mItems.get(i).isFiltered()) {
					string += mItems.get(i).getServerId();
					string += ";";
				}
			}

			if (!TextUtils.isEmpty(string)) {
				string = string.substring(0, string.length() - 1);
			}
			return string;

		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {

			ViewHolder holder;

			// getChild returns null here, so this row setup depends on getChildrenCount keeping
			// child rows from being requested.
			Office child = getChild(groupPosition, childPosition);

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_request_type, null);
				ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				TypefaceTextView tfTitle = (TypefaceTextView) convertView
						.findViewById(R.id.tfRequestTitle);
				CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
				LinearLayout llParentDivider = (LinearLayout) convertView
						.findViewById(R.id.llParentDivider);
				LinearLayout llChildDivider = (LinearLayout) convertView
						.findViewById(R.id.llChildDivider);

				holder = new ViewHolder();
				holder.ivIcon = ivIcon;
				holder.tfTitle = tfTitle;
				holder.cbChecked = cbChecked;
				holder.llParentDivider = llParentDivider;
				holder.llChildDivider = llChildDivider;
				// Child rows use the light font face and group rows the regular face; the typeface
				// is loaded from assets once per inflated row, not on every rebind.
				Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
						String.format("fonts/%s.ttf", "OpenSans-Light"));
				holder.tfTitle.setTypeface(tf);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// INVISIBLE keeps the icon's space so child titles sit indented, while group rows use
			// GONE.
			holder.ivIcon.setVisibility(View.INVISIBLE);
			holder.tfTitle.setText(child.getName());
			holder.cbChecked.setChecked(child.isFiltered());
			// The listener is replaced on each bind because recycled views would otherwise keep
			// positions captured for an earlier row.
			holder.cbChecked.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toogle(groupPosition, childPosition);
					// Marks the search filter changed after each click so its holder can tell it
					// was edited.
					UMApp.getApp().getSearchFilter().setChanged(true);
				}
			});
			holder.llChildDivider.setVisibility(View.VISIBLE);
			holder.llParentDivider.setVisibility(View.GONE);

			return convertView;
		}

		@Override
		public Office getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returning 0 means no child rows are shown and the inner save loop in onDoneClick
			// never runs.
			return 0;
		}

		@Override
		public IssueChannel getGroup(int groupPosition) {
			return mItems.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mItems.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are all 0, which matches hasStableIds returning false.
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
								 ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_request_type, null);
				ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				TypefaceTextView tfTitle = (TypefaceTextView) convertView
						.findViewById(R.id.tfRequestTitle);
				CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
				LinearLayout llParentDivider = (LinearLayout) convertView
						.findViewById(R.id.llParentDivider);
				LinearLayout llChildDivider = (LinearLayout) convertView
						.findViewById(R.id.llChildDivider);

				holder = new ViewHolder();
				holder.ivIcon = ivIcon;
				holder.tfTitle = tfTitle;
				holder.cbChecked = cbChecked;
				holder.llParentDivider = llParentDivider;
				holder.llChildDivider = llChildDivider;
				Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
						String.format("fonts/%s.ttf", "OpenSans-Regular"));
				holder.tfTitle.setTypeface(tf);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			IssueChannel channel = mItems.get(groupPosition);

			// Rebound on every call for the same recycled-view reason as in getChildView.
			holder.cbChecked.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In multi-selection mode position 0 is the "all" row and flips every channel at once.
					if (!isSingleSelection && groupPosition == 0) {
						setAllSelected(!isAllSelected());
					} else {
						toogle(groupPosition);
					}
					UMApp.getApp().getSearchFilter().setChanged(true);
				}
			});

			// GONE removes the icon's space so group titles start flush, unlike child rows.
			holder.ivIcon.setVisibility(View.GONE);
			holder.tfTitle.setText(channel.getName());
			holder.cbChecked.setChecked(channel.isFiltered());

			holder.llChildDivider.setVisibility(View.GONE);
			holder.llParentDivider.setVisibility(View.VISIBLE);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		private class ViewHolder {
			ImageView ivIcon;
			TypefaceTextView tfTitle;
			public CheckBox cbChecked;
			LinearLayout llParentDivider;
			LinearLayout llChildDivider;
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the hardware back key through the back button, so both take the same path.
		ibBack.performClick();
	}
}
