/*
 * Feeds an expandable list whose groups are category strings and whose children are the spot
 * applications stored under the group position's string key. Each child row shows the applicant's
 * details, an optional header band labelled by the sort type read from preferences, a running
 * number across all groups, and a loading row on the last child when paging preferences report
 * more pages. Events go out through IAdapterEvent when the last row is bound or a delete icon is
 * tapped. One application is marked at a time through singleSelectChild or setChild and kept in
 * selectedApplication.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.Spotapplication;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpotApplicationAdapter extends BaseExpandableListAdapter {

	private List<String> listIssueCategory = new ArrayList<String>();
	/**
	 * Shared by all instances; used only for the date header of sort type 2, as day, full month
	 * name and year.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat(
			"dd MMMM yyyy");

	/**
	 * Children per group, keyed by group position as a string; a missing key counts as a group
	 * with no children.
	 */
	private HashMap<String, List<Spotapplication>> mapIssues = new HashMap<String, List<Spotapplication>>();
	private Context mContext;
	private IAdapterEvent iAdapterEvent;
	private boolean isMyReport;
	private int lastShownIssue = 0;
	/**
	 * Set only in the constructor. It picks the header text in child rows and whether group rows
	 * show the zone label.
	 */
	private int sortType = 0;
	private boolean isCategoryIconEnable = false;
	private int lastSelectedItem = 0;
	private boolean canDeletable = false;
	private boolean isSelection;
	
	private int selectedGroupPosition=0,selectedChildPosition=0;

	private Spotapplication selectedApplication;

	/**
	 * Instantiates a new spot application adapter.
	 */
	public SpotApplicationAdapter(Context context,
			List<String> listIssueCategory,
			HashMap<String, List<Spotapplication>> mapIssuePerDate,
			boolean isMyReport) {
		this.mContext = context;
		this.listIssueCategory = listIssueCategory;
		this.mapIssues = mapIssuePerDate;
		this.isMyReport = isMyReport;
		// set the sort type get from preferences
		this.sortType = UMApp.getApp().getPrefs().getIssueSortType();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// -1 when there are no groups, which no position equals, so neither the callback nor the
		// loading row can trigger.
		int lastGroupPos = listIssueCategory.size() - 1;

		// Fires every time the last child of the last group is bound, including rebinds after
		// scrolling back, so the handler sees repeats.
		if (iAdapterEvent != null) {
			// check last child
			if (isLastChild && lastGroupPos == groupPosition) {
				iAdapterEvent.onLastRowShown();
			}
		}

		lastShownIssue = Math.max(lastShownIssue, groupPosition);

		ViewHolder holder;
		if (null == convertView) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_spot_application,
					null);

			holder.tvIssueSubCatLabel = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueSubCatLabel);
			holder.tvIssueSubCat = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueSubCat);
			holder.tvIssueIndex = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueIndex);

			holder.loadingItems = (ViewGroup) convertView
					.findViewById(R.id.loadingItems);

			holder.imgCommentIcon = (ImageView) convertView
					.findViewById(R.id.imgCommentIcon);

			holder.llIssueZoneName = (LinearLayout) convertView
					.findViewById(R.id.llIssueZoneName);

			holder.loadingItems = (ViewGroup) convertView
					.findViewById(R.id.loadingItems);

			
			holder.tvApplicantName = (TextView) convertView.findViewById(R.id.tvApplicantName);
			holder.tvSurvey = (TextView) convertView.findViewById(R.id.tvSurvey);
			holder.tvTalukaDist = (TextView) convertView.findViewById(R.id.tvTalukaDist);
			holder.tvMinerals = (TextView) convertView.findViewById(R.id.tvMinerals);
			holder.tvAppliedArea = (TextView) convertView.findViewById(R.id.tvAppliedArea);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.imgMore = (ImageView) convertView.findViewById(R.id.imgMore);
			holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A group with no list under its key leaves the row's views unbound.
		if (getChildrenCount(groupPosition) > 0) {
			Spotapplication current = mapIssues.get("" + groupPosition).get(
					childPosition);

			holder.tvApplicantName.setText("Applicant Name: "+current.getName_of_applicant());
			holder.tvSurvey.setText("Survey #: "+current.getSurvey_number());
			holder.tvTalukaDist.setText("Dist. "+current.getZone_name()+", Tal. "+current.getWard_name());
			holder.tvAppliedArea.setText("Applied Area: "+current.getApplied_area());
			
			// Square brackets are stripped from the string form, so "[Sand, Granite]" shows as
			// "Sand, Granite"; a null value shows "Unknown".
			String aminerals = (current.getApplied_minerals()!=null?current.getApplied_minerals().toString():"Unknown").replace("[",
					"").replace("]", "");
			holder.tvMinerals.setText("Minearls: "+aminerals);
			// created_at holds seconds; multiplying by the long literal 1000L gives milliseconds
			// in long arithmetic, so the product cannot overflow int.
			Date requestforDate = new Date(current.getCreated_at().intValue() * 1000L);
			String sDate = UMApp.getApp().getStandardDate(
					requestforDate, false);
			holder.tvDate.setText("Date: "+ sDate);
			
			if(isSelection){
				holder.imgMore.setVisibility(View.GONE);
			}
			
			
			// A selected row always shows the check mark, even in selection mode where the icon
			// was just hidden.
			if(current.isSelected()){
				holder.imgMore.setVisibility(View.VISIBLE);
				holder.imgMore.setImageResource(R.drawable.check_mark);
			}
			
			// The delete icon shows only when deleting is enabled and the logged-in user's id
			// equals the application owner's id.
			if(canDeletable && UMApp.getApp().getPrefs().getUserID().equals(current.getUser().getId())){
				holder.imgDelete.setVisibility(View.VISIBLE);
			}else{
				holder.imgDelete.setVisibility(View.GONE);
			}
			
			// A new listener is set on every bind so it carries the positions of the row this
			// recycled view now shows.
			holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					iAdapterEvent.onDeleteRow(groupPosition,childPosition);
				}
			});
			
			if (current.isHeader()) {
				holder.llIssueZoneName.setVisibility(View.VISIBLE);

				// checking the sort type and based on the sort type it is set
				if (sortType == 1) {
					// A null zone name or "00-Others" shows as "Other"; sort type 3 applies the
					// same rule to the ward name, and other sort types leave the band's text
					// unchanged.
					holder.tvIssueSubCat
							.setText((!"00-Others".equals(current.getZone_name()) && current
									.getZone_name() != null) ? current
									.getZone_name() : "Other");
					holder.tvIssueSubCatLabel.setText(mContext.getResources()
							.getString(R.string.zone_));
				} else if (sortType == 2) {
					holder.tvIssueSubCat.setText(formatter.format(new Date(current
							.getCreated_at().intValue() * 1000L)));
					holder.tvIssueSubCatLabel.setVisibility(View.GONE);
				} else if (sortType == 3) {
					holder.tvIssueSubCat
							.setText((!"00-Others".equals(current.getWard_name()) && current
									.getWard_name() != null) ? current
									.getWard_name() : "Other");
					holder.tvIssueSubCatLabel.setText(mContext.getResources()
							.getString(R.string.ward_));
				}
			} else {
				holder.llIssueZoneName.setVisibility(View.GONE);
			}

			// The loading row shows only under the last child of the last group, while
			// hasMoreItems reports further pages.
			boolean showLoadingItems = (groupPosition == lastGroupPos)
					&& hasMoreItems() && isLastChild;

			holder.loadingItems
					.setVisibility(showLoadingItems ? View.VISIBLE : View.GONE);

			// The 1-based position across all groups: with groups of 3 and 2 children, child 1 of
			// group 1 gets 3 + 1 + 1 = 5 and shows "5.".
			StringBuffer strBuff = new StringBuffer();
			strBuff.append("").append(
					getIndex(groupPosition, childPosition)).append(".");
			holder.tvIssueIndex.setText(strBuff.toString());

		}
		return convertView;
	}

	private int getIndex(int groupPosition, int childPosition) {
		int index = 0;
		for (int i = 0; i < groupPosition; i++) {
			index += getChildrenCount(i);
		}
		return index + childPosition + 1;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (mapIssues.get("" + groupPosition) != null) {
			return mapIssues.get("" + groupPosition).size();
		} else {
			return 0;
		}
	}

	@Override
	public String getGroup(int groupPosition) {
		return listIssueCategory.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listIssueCategory.size();
	}

	@Override
	public Spotapplication getChild(int groupPosition, int childPosition) {
		return mapIssues.get("" + groupPosition).get(childPosition);
	}

	/**
	 * set child issue object, useful for the update the same
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param issue
	 */
	public void setChild(int groupPosition, int childPosition,
			Spotapplication issue) {
		// The group must already have a list under its key and childPosition must lie within it;
		// the new object also becomes the selected application.
		List<Spotapplication> listIssue = mapIssues
				.get("" + groupPosition);
		listIssue.set(childPosition, issue);
		mapIssues.put("" + groupPosition, listIssue);
		this.selectedApplication = issue;
		notifyDataSetChanged();
	}
	
	public void singleSelectChild(int groupPosition, int childPosition, String id
			 ) {
		// Marks each application whose id equals the given id and clears all others in every
		// group; if several match, the last one met in the map's unordered iteration becomes
		// selectedApplication.
		Set<Map.Entry<String, List<Spotapplication>>> entries = mapIssues.entrySet();
		
		
		for (Map.Entry<String, List<Spotapplication>> m :entries) {
			
			List<Spotapplication> applications = m.getValue();
			
			for (int i = 0; i < applications.size(); i++) {
				
				if(id.equals(applications.get(i).get_id())){
					this.selectedApplication=applications.get(i);
					applications.get(i).setSelected(true);
				}else{
					applications.get(i).setSelected(false);
				}
			}
			
			m.setValue(applications);
			mapIssues.put(m.getKey()+"",m.getValue());
		}
		// No notifyDataSetChanged here, so the new marks appear only after the next refresh.
		selectedGroupPosition=groupPosition;selectedChildPosition=childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		lastShownIssue = Math.max(lastShownIssue, groupPosition);

		ViewHolder holder;

		if (null == convertView) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_issue_header, null);

			holder = new ViewHolder();

			holder.tvIssueCatLabel = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueCatLabel);
			holder.tvIssueCat = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueCat);
			holder.tfIssueDateCount = (TypefaceTextView) convertView
					.findViewById(R.id.tfIssueDateCount);
			holder.loadingItems = (ViewGroup) convertView
					.findViewById(R.id.loadingItems);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

			Typeface font = Typeface
					.createFromAsset(
							mContext.getAssets(),
							String.format("fonts/%s.ttf",
									"OpenSans-Regular"));
			holder.tvIssueCat.setTypeface(font);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The arrow image is set on every bind, since a recycled view may carry the other image.
		if (isExpanded) {
			holder.ivArrow.setImageResource(R.drawable.arrow_expand);
		} else {
			holder.ivArrow.setImageResource(R.drawable.arrow_collapse);
		}
		if (listIssueCategory
				.size() > 0) {
			String header = listIssueCategory.get(groupPosition);

			// for sort types 0 and 1 the header label is hidden
			if (sortType == 0 || sortType == 1) {
				holder.tvIssueCatLabel.setVisibility(View.GONE);
			} else {
				// for the other sort types the zone label is shown
				holder.tvIssueCatLabel.setText(mContext
						.getString(R.string.zone_));
				holder.tvIssueCatLabel.setVisibility(View.VISIBLE);
			}
			holder.tvIssueCat.setText(header);
			// A group without a list under its key counts as 0. The count text is set but kept hidden.
			String headerCount = "(" + getChildrenCount(groupPosition)
					+ " Post)";
			holder.tfIssueDateCount.setText(headerCount);
			holder.tfIssueDateCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	public void setHandler(IAdapterEvent handler) {
		this.iAdapterEvent = handler;
	}

	@SuppressLint("NewApi")
	public void setIssues(List<String> listIssueCategory,
			HashMap<String, List<Spotapplication>> mapIssuePerDate) {
		// Clears and refills the adapter's own containers, copying the given map and list into
		// them; both branches below copy every category in order.
		mapIssues.clear();
		this.listIssueCategory.clear();
		mapIssues.putAll(mapIssuePerDate);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.listIssueCategory.addAll(listIssueCategory);
		} else {
			for (int i = 0; i < listIssueCategory.size(); i++) {
				this.listIssueCategory.add(listIssueCategory.get(i));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reflect the view components for the smooth scroll.
	 */
	private static class ViewHolder {
		/**
		 * One holder type serves both group and child layouts; each fills only the fields its
		 * layout has, so the rest stay null.
		 */
		public TypefaceTextView tvIssueCat;
		public ViewGroup loadingItems;
		public ImageView imgCommentIcon;
		public ImageView ivArrow;
		public LinearLayout llIssueZoneName;
		public TypefaceTextView tvIssueCatLabel, tvIssueSubCatLabel,
				tvIssueSubCat, tvIssueIndex;
		public TypefaceTextView tfIssueDateCount;
		public ImageView ivPhoto;
		
		public TextView tvApplicantName,tvSurvey,tvTalukaDist,tvMinerals,tvAppliedArea,tvDate;
		public ImageView imgMore,imgDelete;
	}

	/**
	 * The handler interface for the event on footer view
	 */
	public interface IAdapterEvent {
		void onLastRowShown();
		/**
		 * Called with the positions of the row whose delete icon was tapped.
		 */
		void onDeleteRow(int groupPosition, int childPosition);
	}

	/*
	 * Get's if the next page is available.
	 */
	private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();

		int lastReceivedPage = prefs.getLastReceivedPage();
		int pagesCount = prefs.getPagesCount();

		// A page count of 0 yields false; otherwise pages remain while the last received page is
		// below the count, e.g. 2 of 5 gives true and 5 of 5 false.
		return (pagesCount != 0) && (lastReceivedPage < pagesCount);
	}

	public Spotapplication getSelectedApplication() {
		return selectedApplication;
	}

	public void setSelectedApplication(Spotapplication selectedApplication) {
		this.selectedApplication = selectedApplication;
	}

	public void deleteApplication(int groupPosition, int childPosition) {
		List<Spotapplication> listIssue = mapIssues
				.get("" + groupPosition);
		// Removing a group's last child drops its key, so getChildrenCount reports 0; the group
		// stays in listIssueCategory and later groups keep their keys.
		listIssue.remove(childPosition);
		
		if(listIssue.size()==0){
			mapIssues.remove(""+groupPosition);
		}else{
			mapIssues.put("" + groupPosition, listIssue);
		}
		
		notifyDataSetChanged();
	}

	public boolean isCanDeletable() {
		return canDeletable;
	}

	public void setCanDeletable(boolean canDeletable) {
		this.canDeletable = canDeletable;
	}

	public boolean isSelection() {
		return isSelection;
	}

	public void setIsSelection(boolean isSelection) {
		this.isSelection = isSelection;
	}

	
}
