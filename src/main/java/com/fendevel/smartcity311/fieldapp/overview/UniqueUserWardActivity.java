/*
 * Shows one cached overview entry's users grouped by zone and then by ward in an expandable list,
 * and opens a per-ward user list when a ward row is tapped. onCreate reads the intent extras,
 * InitControls fills the header and attaches the adapter and click handler, and loadData reads a
 * cached JSON response from the local database, parses it and calls setValues. setValues rebuilds
 * listZoneCount and mapListWardCount, which the adapter reads directly, matching them by group
 * index. The click handler scans the same users again with the same null fallbacks to collect the
 * members of the tapped ward.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Overview;
import com.fendevel.smartcity311.network.result.OverviewDetailResult;
import com.fendevel.smartcity311.network.result.OverviewDetailResult.InnerUniqueUserData;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class UniqueUserWardActivity extends RoboActivity {
	
	@InjectView(R.id.lvZoneWard)
	private ExpandableListView lvZoneWard;
	
	@InjectView(R.id.textTitle)
	private TypefaceTextView textTitle;
	
	@InjectView(R.id.textCount)
	private TypefaceTextView textCount;
	
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	
	private String title;
	private String count;

	private ExpandableListAdapter listAdapter;
	/**
	 * Zone groups in order of first appearance; index i here is the group position and also the
	 * key "" + i in mapListWardCount.
	 */
	private List<InnerZoneCount> listZoneCount = new ArrayList<InnerZoneCount>();
	/**
	 * Keys are group indexes as strings ("0", "1", ...) matching positions in listZoneCount;
	 * getChild and getChildrenCount look lists up this way, so every group index needs an entry.
	 */
	private HashMap<String, List<InnerWardCount>> mapListWardCount = new HashMap<String, List<InnerWardCount>>();
	
	private OverviewDetailResult overviewDetailResult;
	private Overview overview;
	/**
	 * First part of the database type key; loadData builds keys such as "lifetime" + "my_" +
	 * "overviewdetail_unique_user".
	 */
	private String detailType = "lifetime";
	private boolean isMyOverview = false;
	private boolean isUniqueUser = false;
	/**
	 * Checked before isUniqueUser in both loadData and the click handler, so it takes precedence
	 * when both are set.
	 */
	private boolean isGPSAttendance = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unique_user_ward);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Used as one-based: setValues and the click handler read data entry selectedPosition
			// - 1, so position 1 selects the first entry.
			selectedPosition = extras.getInt("position");
			title = extras.getString("title");
			count = extras.getString("count");
			
			if (extras.containsKey("header_title")) {
				headerTitle = extras.getString("header_title");
			}
			
			if (extras.containsKey("my_overview")) {
				isMyOverview = extras.getBoolean("my_overview");
			}
			
			if (extras.containsKey("field_attendance")) {
				// The "field_attendance" extra drives isUniqueUser.
				isUniqueUser = extras.getBoolean("field_attendance");
			}
			
			if (extras.containsKey("gps_attendance")) {
				isGPSAttendance = extras.getBoolean("gps_attendance");
			}
		}
		
		// InitControls must run first, because setValues ends by calling notifyDataSetChanged on
		// the adapter created there.
		InitControls();
		loadData();
	}
	
	int selectedPosition = 0;
	private String headerTitle = "";

	void InitControls() {
		textTitle.setText(title);
		textCount.setText(count);
		tfTitle.setText(headerTitle);
		
		listAdapter = new ExpandableListAdapter();
		lvZoneWard.setAdapter(listAdapter);
		
		lvZoneWard.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Both names come from the adapter's data, so they already carry the other_zone
				// and other_ward fallback strings that the loop below must reproduce.
				String wardName = listAdapter.getChild(groupPosition, childPosition).getWardName();
				String zoneName = listAdapter.getGroup(groupPosition).getZoneName();
				
				List<InnerUniqueUserData> userData = new ArrayList<InnerUniqueUserData>();
				for(InnerUniqueUserData userDataItem : overviewDetailResult.getData().get(selectedPosition - 1).getUsers()) {
					// The null and "null" fallbacks must match those in setValues, or a tapped ward row
					// would match no users.
					String userZoneName = userDataItem.getZoneName();
					if (userZoneName == null || userZoneName.equals("null")) {
						userZoneName = getResources().getString(R.string.other_zone);
					}
					
					String userWardName = userDataItem.getWardName();
					if (userWardName == null || userWardName.equals("null")) {
						userWardName = getResources().getString(R.string.other_ward);
					}
					
					if (wardName.equals(userWardName) && zoneName.equals(userZoneName)) {
						userData.add(userDataItem);
					}
				}
				
				Intent i;
				// GPS attendance opens the attendance screen; both other branches open
				// UniqueUserActivity.
				if (isGPSAttendance) {
					i = new Intent(UniqueUserWardActivity.this, UniqueUserAttendanceActivity.class);
				} else if (isUniqueUser) {
					i = new Intent(UniqueUserWardActivity.this, UniqueUserActivity.class);
				} else {
					i = new Intent(UniqueUserWardActivity.this, UniqueUserActivity.class);
				}
				
				// The cast selects the putExtra overload that takes a Serializable, which
				// ArrayList is.
				i.putExtra("user_data", (ArrayList<InnerUniqueUserData>)userData);
				// For example title "Users", zone "Zone A" and ward "Ward 3" give "Users\nZone A
				// (Ward 3)".
				i.putExtra("title", title + "\n" + zoneName + " (" + wardName + ")");
				i.putExtra("header_title", headerTitle);
				// The count is the number of users matched above, not the ward count shown in the
				// row, though both come from the same data.
				i.putExtra("count", "" + userData.size());
				startActivity(i);
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}
	
	void loadData() {
		// Reset first so any failure below leaves null, which setValues treats as no data.
		overviewDetailResult = null;
		try {
			Gson gson = new Gson();
			String prefix = "";
			if (isMyOverview) {
				prefix = "my_";
			}
			
			String type;
			if (isGPSAttendance) {
				type = prefix + "overviewdetail_gps_attendance";
			} else if (isUniqueUser) {
				type = prefix + "overviewdetail_unique_user";
			} else {
				type = prefix + "overviewdetail";
			}
			
			// queryForFirst returns the first row with the built type key; with no row, overview
			// is null and the next line throws into the catch.
			overview = UMApp.getApp().getDbHelper().getDao(Overview.class)
					.queryBuilder().where()
					.eq("type", detailType + type)
					.queryForFirst();
			// new String(byte[]) decodes with the platform default charset.
			overviewDetailResult = (OverviewDetailResult) gson.fromJson(new String(overview.getResponseBytes()), new TypeToken<OverviewDetailResult>() {}.getType());
		}
		catch (Exception ex) {}
		
		setValues();			
	}
	
	// Counts users per zone, then per ward within each zone
	void setValues() {
		// Both collections are cleared together so the adapter never pairs new groups with old
		// ward lists.
		listZoneCount.clear();
		mapListWardCount.clear();
		
		// A null result or a null users list leaves both collections empty, so the list shows no
		// groups.
		if (overviewDetailResult != null && overviewDetailResult.getData().get(selectedPosition - 1).getUsers() != null) {
			for(InnerUniqueUserData userDataItem : overviewDetailResult.getData().get(selectedPosition - 1).getUsers()) {
				String zoneName = userDataItem.getZoneName();
				// A literal "null" string is treated like a Java null and grouped under the
				// other_zone label.
				if (zoneName == null || zoneName.equals("null")) {
					zoneName = getResources().getString(R.string.other_zone);
				}
				
				boolean isExist = false;
				// Zone names in the list are unique, so at most one entry matches and is
				// incremented.
				for(InnerZoneCount zoneCount: listZoneCount) {
					if (zoneCount.getZoneName().equals(zoneName)) {
						zoneCount.increaseCount();
						isExist = true;
					}
				}
				
				if (!isExist) {
					// For example users in zones A, B, A and null give [A:2, B:1, other_zone:1].
					listZoneCount.add(new InnerZoneCount(zoneName, 1));
				}
			}
			
			// Second pass: for each zone, all users are scanned again and those in that zone are
			// counted per ward, costing zones times users steps.
			for(int i=0; i<listZoneCount.size(); i++) {
				List<InnerWardCount> listWardCount = new ArrayList<InnerWardCount>();
				for(InnerUniqueUserData userDataItem : overviewDetailResult.getData().get(selectedPosition - 1).getUsers()) {
					String zoneName = userDataItem.getZoneName();
					if (zoneName == null || zoneName.equals("null")) {
						zoneName = getResources().getString(R.string.other_zone);
					}
					
					String wardName = userDataItem.getWardName();
					if (wardName == null || wardName.equals("null")) {
						wardName = getResources().getString(R.string.other_ward);
					}
					
					// The comparison uses the normalised zone name, so null-zone users land in the
					// other_zone group.
					if (listZoneCount.get(i).getZoneName().equals(zoneName)) {
						
						boolean isExist = false;
						for(InnerWardCount wardCount: listWardCount) {
							if (wardCount.getWardName().equals(wardName)) {
								wardCount.increaseCount();
								isExist = true;
							}
						}
						
						if (!isExist) {
							// For example zone A users in wards 1, 1 and 2 give [1:2, 2:1].
							listWardCount.add(new InnerWardCount(wardName, 1));
						}			
					}
				}
				
				// Stores the ward list under the same index as its zone in listZoneCount.
				mapListWardCount.put("" + i, listWardCount);
			}
		}
		
		// Called on success and failure alike, so an empty result clears the list on screen.
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Closes this screen and returns to the one that started it.
	 */
	public void btnBackClicked(View v) {
		finish();
	}

	/**
	 * Mutable per-zone tally; setValues creates it with count 1 and increments it for each further
	 * user in the zone.
	 */
	public class InnerZoneCount
	{
		private String zoneName;
		private int count;
		
		InnerZoneCount(String zoneName, int count) {
			this.zoneName = zoneName;
			this.count = count;
		}
		
		void increaseCount() {
			count++;
		}

		public String getZoneName() {
			return zoneName;
		}

		public void setZoneName(String zoneName) {
			this.zoneName = zoneName;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
	
	/**
	 * Mutable per-ward tally, built like InnerZoneCount but scoped to one zone's list.
	 */
	public class InnerWardCount
	{
		private String wardName;
		private int count;
		
		InnerWardCount(String wardName, int count) {
			this.wardName = wardName;
			this.count = count;
		}
		
		void increaseCount() {
			count++;
		}

		public String getWardName() {
			return wardName;
		}

		public void setWardName(String wardName) {
			this.wardName = wardName;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
	
	/**
	 * Reads the activity's listZoneCount and mapListWardCount directly; groups and children
	 * inflate the same row layout and differ only in which divider and icons are visible.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter 
	{	
		/**
		 * Caches the row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder
		{
			TextView textName;
			TextView textCount;
			LinearLayout llParentDivider;
			LinearLayout llChildDivider;
			ImageView ivIcon;
			ImageView ivMore;
		}
		
		@Override
	    public InnerWardCount getChild(int groupPosition, int childPosition) 
	    {
			// Relies on setValues having stored a list for every group index.
			return mapListWardCount.get("" + groupPosition).get(childPosition);		
	    }

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) 
	    {
			return true;	
	    }

		@Override
	    public long getChildId(int groupPosition, int childPosition) 
	    {
			// Ids are plain positions, matching hasStableIds returning false.
			return childPosition;	
	    }

		@Override
	    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	    {
			ViewHolder holder = null;
			if (convertView == null) 
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);            		
	            // Inflated without a parent, so layout parameters from the row's root element are
	            // not applied.
	            convertView = inflater.inflate(R.layout.item_unique_user_ward_zone, null);
			
				holder = new ViewHolder();
		
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.textCount = (TextView) convertView.findViewById(R.id.textCount);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
				holder.llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
				holder.llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);
				// The tag carries the holder so a recycled convertView can reuse its lookups.
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			InnerWardCount wardCount = getChild(groupPosition, childPosition);
			holder.textName.setText(wardCount.getWardName());
			holder.textCount.setText("" + wardCount.getCount());
			// Child rows show the child divider and icon and hide the parent divider.
			holder.llChildDivider.setVisibility(View.VISIBLE);
			holder.llParentDivider.setVisibility(View.GONE);
			holder.ivIcon.setVisibility(View.VISIBLE);
			// setValues never creates a ward with count 0, so for its entries the arrow is always
			// visible.
			holder.ivMore.setVisibility(wardCount != null && wardCount.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			
			return convertView;
	    }
	
	    @Override
	    public int getChildrenCount(int groupPosition) 
	    {
	    	// Same string-key lookup as getChild.
	    	return mapListWardCount.get("" + groupPosition).size();	
	    }
	
	    @Override
	    public InnerZoneCount getGroup(int groupPosition) 
	    {
	    	return listZoneCount.get(groupPosition);	
	    }
	
	    @Override
	    public int getGroupCount() 
	    {
	    	// Group count follows listZoneCount, which is empty until setValues finds users.
	    	return listZoneCount.size();
	    }
	
	    @Override
	    public long getGroupId(int groupPosition) 
	    {
	    	return groupPosition;
	    }
	
	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	    {
	    	ViewHolder holder = null;
			if (convertView == null) 
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);            		
	            convertView = inflater.inflate(R.layout.item_unique_user_ward_zone, null);
			
				holder = new ViewHolder();
				
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.textCount = (TextView) convertView.findViewById(R.id.textCount);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
				holder.llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
				holder.llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			InnerZoneCount item = getGroup(groupPosition);
			holder.textName.setText(item.getZoneName());
			// Zone count is the number of users in the zone, equal to the sum of its ward counts.
			holder.textCount.setText("" + item.getCount());
			holder.llChildDivider.setVisibility(View.GONE);
			holder.llParentDivider.setVisibility(View.VISIBLE);
			holder.ivIcon.setVisibility(View.GONE);
			
			// The arrow is hidden while a group is expanded and shown while it is collapsed.
			if (isExpanded) {
				holder.ivMore.setVisibility(View.INVISIBLE);
			} else {
				holder.ivMore.setVisibility(View.VISIBLE);
			}
			
			return convertView;
	    }
	
	    @Override
	    public boolean hasStableIds() 
	    {
	    	// Ids are positions that change whenever setValues rebuilds the lists, so they are not
	    	// stable.
	    	return false;
	    }
	}
}
