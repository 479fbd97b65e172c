/*
 * Binds SpotReport records into a two-level expandable list: groups are the labels in
 * listIssueCategory, and each group's children are found in mapIssues under that group's position
 * as a decimal string ("0", "1", ...). getChildView fills a recycled ViewHolder with the poster,
 * verification statuses, remarks, date, photo and a running index. When the last child of the last
 * group is drawn, it calls the registered IAdapterEvent so the caller can fetch another page, and
 * hasMoreItems reads the paging counters from Prefs to decide whether a loading row shows.
 * setIssues replaces both collections in place and refreshes the list, and sortType, read from
 * prefs at construction, chooses which header label each row shows.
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

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.SpotReport;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RoadCheckinAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> listIssueCategory = new ArrayList<>();
	/**
	 * Keys are group positions turned into strings, not category names, so the order of
	 * listIssueCategory and the keys must match.
	 */
	private HashMap<String, List<SpotReport>> mapIssues = new HashMap<>();
	private boolean isMyReport = false;
	/**
	 * Highest group position passed to either view method so far; it only grows.
	 */
	private int lastShownIssue = 0;
	private IAdapterEvent iAdapterEvent;
	/**
	 * Static and shared by every adapter; formats a day, the full month name and a four-digit year
	 * in the default locale.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
	/**
	 * 1 shows zone headers on rows, 2 date headers, 3 ward headers; getGroupView hides its label
	 * for 0 and 1.
	 */
	private int sortType = 0;

	/**
	 * Keeps the caller's list and map themselves, so the clearing in setIssues also empties the
	 * caller's collections. The sort type is read once here; a later change in prefs needs a new
	 * adapter.
	 */
	public RoadCheckinAdapter(Context context,
							  List<String> listIssueCategory,
							  HashMap<String, List<SpotReport>> mapIssues,
							  boolean isMyReport) {
		this.context = context;
		this.listIssueCategory = listIssueCategory;
		this.mapIssues = mapIssues;
		this.isMyReport = isMyReport;
		sortType = UMApp.getApp().getPrefs().getIssueSortType();
	}

	@Override
	public SpotReport getChild(int groupPostion, int childPostion) {
		return mapIssues.get("" + groupPostion).get(childPostion);
	}

	@Override
	public long getChildId(int groupPostion, int childPostion) {
		return 0;
	}


	/**
	 * Gives a 1-based running number across all groups: with groups of 3 and 2 children, group 1
	 * child 0 gives 3 + 0 + 1 = 4.
	 */
	private int getIndex(int group, int index) {
		int count = 0;
		for (int i = 0; i < group; i++)
			count += getChildrenCount(i);
		return count + index + 1;
	}

	@SuppressWarnings("unused")
	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		int lastIndex = listIssueCategory.size() - 1;
		// Runs each time the final row is bound, including redraws on scroll, so the listener must
		// tolerate repeated calls.
		if (adapterEvent() != null && isLastChild && lastIndex == groupPosition)
			adapterEvent().onLastRowShown();
		lastShownIssue = Math.max(lastShownIssue, groupPosition);
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();

			convertView = infalInflater.inflate(R.layout.item_roadcheckin, null);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			holder.tvIssueSubCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCatLabel);
			holder.tvIssueSubCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCat);
			holder.tvIssueIndex = (TypefaceTextView) convertView.findViewById(R.id.tvIssueIndex);
			holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
			holder.imgCommentIcon = (ImageView)convertView.findViewById(R.id.imgCommentIcon);
			holder.llIssueZoneName=(LinearLayout)convertView.findViewById(R.id.llIssueZoneName);
			holder.tvOverloadedStatus = (TypefaceTextView)convertView.findViewById(R.id.tvOverloadedStatus);
			holder.tvRoyaltyPassStatus = (TypefaceTextView)convertView.findViewById(R.id.tvRoyaltyPassStatus);
			holder.tvPostyBy = (TypefaceTextView)convertView.findViewById(R.id.tvPostyBy);
			holder.tvDistrictName = (TypefaceTextView)convertView.findViewById(R.id.tvDistrictName);
			holder.tvTalukaName = (TypefaceTextView)convertView.findViewById(R.id.tvTalukaName);
			holder.tvDeliveryChallanStatus = (TypefaceTextView)convertView.findViewById(R.id.tvDeliveryChallanStatus);
			holder.tfRemarks = (TypefaceTextView)convertView.findViewById(R.id.tfRemarks);
			holder.tvPosted = (TypefaceTextView)convertView.findViewById(R.id.tvPosted);
			holder.tvRoyaltyPassStatusLabel = (TypefaceTextView)convertView.findViewById(R.id.tvRoyaltyPassStatusLabel);
			holder.tvDeliveryChallanStatusLabel = (TypefaceTextView)convertView.findViewById(R.id.tvDeliveryChallanStatusLabel);
			holder.tvReportNumber = (TypefaceTextView)convertView.findViewById(R.id.tvReportNumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows of an empty group keep whatever a recycled view last showed.
		if (this.getChildrenCount(groupPosition) > 0) {

			final SpotReport issue = mapIssues.get("" + groupPosition).get(childPosition);
			String first_name=issue.getUser().getFirst_name().trim();
			String last_name=issue.getUser().getLast_name().trim();
			boolean isOwnIssue = false;
			// Hides "posted by" for the signed-in user's own reports.
			if(issue.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())){
				isOwnIssue = true;
			}
			if(!isOwnIssue) {
				holder.tvPostyBy.setVisibility(View.VISIBLE);
				holder.tvPostyBy.setText(new StringBuilder(UMApp.capitalize(first_name)).append(" ").append(UMApp.capitalize(last_name)));
			}
			else {
				holder.tvPostyBy.setVisibility(View.GONE);
			}
				 // A recycled row may have had these hidden by the one-code branch below, so they
				 // are made visible again before each bind.
				 holder.tvRoyaltyPassStatus.setVisibility(View.VISIBLE);
			 holder.tvRoyaltyPassStatusLabel.setVisibility(View.VISIBLE);
			 holder.tvDeliveryChallanStatus.setVisibility(View.VISIBLE);
			 holder.tvDeliveryChallanStatusLabel.setVisibility(View.VISIBLE);
			if(issue.getReport_number()!=null && !issue.getReport_number().isEmpty()){
				holder.tvReportNumber.setVisibility(View.VISIBLE);
				holder.tvReportNumber.setText(new StringBuilder("Report Number : ").append(issue.getReport_number()));
			}else{
				holder.tvReportNumber.setVisibility(View.GONE);
			}

			// Both codes present or both absent: always show both statuses; otherwise hide the missing one
			if (issue.getDelivery_challan_code() == null && issue.getRoyalty_pass_code()==null || (issue.getDelivery_challan_code()!=null&& issue.getRoyalty_pass_code()!=null)) {
				// In this branch an empty code string counts as missing and shows a red "Not
				// Verified", so with both codes empty both statuses read "Not Verified".
				if (issue.getRoyalty_pass_code() != null && !issue.getRoyalty_pass_code().isEmpty()) {
					holder.tvRoyaltyPassStatus.setText(issue.isIs_verify_royaltypass() == false ? "Not Verified" : "Verified");
					holder.tvRoyaltyPassStatus.setTextColor(issue.isIs_verify_royaltypass() == false ? context.getResources().getColor(R.color.delete_color) : context.getResources().getColor(R.color.green));
				} else {
					holder.tvRoyaltyPassStatus.setText("Not Verified");
					holder.tvRoyaltyPassStatus.setTextColor(context.getResources().getColor(R.color.delete_color));

				}
				if (issue.getDelivery_challan_code() != null && !issue.getDelivery_challan_code().isEmpty()) {
					holder.tvDeliveryChallanStatus.setText(issue.is_verify_delivery_challan()==false?"Not Verified":"Verified");
					holder.tvDeliveryChallanStatus.setTextColor(issue.is_verify_delivery_challan()== false?context.getResources().getColor(R.color.delete_color):context.getResources().getColor(R.color.green));
				} else {
					holder.tvDeliveryChallanStatus.setText("Not Verified");
					holder.tvDeliveryChallanStatus.setTextColor(context.getResources().getColor(R.color.delete_color));

				}


			}else{
				// Only one code is non-null here; a null or empty code hides both its status and
				// its label.
				if (issue.getRoyalty_pass_code() != null && !issue.getRoyalty_pass_code().isEmpty()) {
					holder.tvRoyaltyPassStatus.setText(issue.isIs_verify_royaltypass() == false ? "Not Verified" : "Verified");
					holder.tvRoyaltyPassStatus.setTextColor(issue.isIs_verify_royaltypass() == false ? context.getResources().getColor(R.color.delete_color) : context.getResources().getColor(R.color.green));
				} else {
					 holder.tvRoyaltyPassStatus.setVisibility(View.GONE);
					 holder.tvRoyaltyPassStatusLabel.setVisibility(View.GONE);
				}
				if (issue.getDelivery_challan_code() != null && !issue.getDelivery_challan_code().isEmpty()) {
					holder.tvDeliveryChallanStatus.setText(issue.is_verify_delivery_challan()==false?"Not Verified":"Verified");
					holder.tvDeliveryChallanStatus.setTextColor(issue.is_verify_delivery_challan()== false?context.getResources().getColor(R.color.delete_color):context.getResources().getColor(R.color.green));
				} else {
					holder.tvDeliveryChallanStatus.setVisibility(View.GONE);
					 holder.tvDeliveryChallanStatusLabel.setVisibility(View.GONE);

				}

			}
			// The colours run the other way from the verification fields: "No" is green and "Yes"
			// uses delete_color.
			holder.tvOverloadedStatus.setText(issue.isOverloaded() == false ? "No":"Yes");
			holder.tvOverloadedStatus.setTextColor(issue.isOverloaded() == false?context.getResources().getColor(R.color.green):context.getResources().getColor(R.color.delete_color));
			if(issue.getLatestComments() != null && issue.getLatestComments().size() >0)
				holder.imgCommentIcon.setVisibility(View.VISIBLE);
			else
				holder.imgCommentIcon.setVisibility(View.GONE);

			if(issue.getRemarks() != null && !issue.getRemarks().isEmpty()){
				holder.tfRemarks.setText(new StringBuilder("Remarks: ").append(issue.getRemarks()).toString());
			}else{
				holder.tfRemarks.setText("Remarks: No Remarks");
			}

			// created_at holds seconds as text, so it is scaled to milliseconds: "1600000000"
			// becomes 1600000000000. A non-numeric value throws NumberFormatException.
			Date date = new Date(Long.parseLong(issue.getCreated_at()) * 1000L);
			String stringDate = UMApp.getApp().getStandardDate(date, false);

			holder.tvPosted.setText(stringDate);
			// Picasso loads the thumbnail in the background and shows the placeholder until it
			// arrives; reusing the ImageView as a target replaces any request still pending for
			// that view.
			Picasso.get().load(issue.getPhoto_front_side_vehicle_url().getThumb())
					.placeholder(R.drawable.img_place_holder).into(holder.ivPhoto);

			// A header row opens a subgroup; a zone or ward named "00-Others", or null, is shown
			// as "Other".
			if (issue.isHeader()) {
				holder.llIssueZoneName.setVisibility(View.VISIBLE);
				if (sortType == 1) {
					holder.tvIssueSubCat.setText((!"00-Others".equals(issue.getZone_name()) && issue.getZone_name() != null) ? issue.getZone_name() : "Other");
					holder.tvIssueSubCatLabel.setText(context.getResources().getString(R.string.zone_));
				}else if (sortType == 2) {
					holder.tvIssueSubCat.setText(formatter.format(date));
					holder.tvIssueSubCatLabel.setVisibility(View.GONE);
				} else if (sortType == 3) {

					holder.tvIssueSubCat.setText((!"00-Others".equals(issue.getWard_name()) && issue.getWard_name() != null) ? issue.getWard_name() : "Other");
					holder.tvIssueSubCatLabel.setText(context.getResources().getString(R.string.ward_));


				}

			} else {
				holder.llIssueZoneName.setVisibility(View.GONE);
			}
			// Loading indicator only on the very last row while more pages remain
			boolean isShownLast = groupPosition == lastIndex && hasMoreItems() && isLastChild;
			holder.loadingItems.setVisibility(isShownLast ? View.VISIBLE : View.GONE);

			// A new listener is set on every bind so that a recycled view reports the report it
			// now shows.
			holder.tvPostyBy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (adapterEvent() != null)
						adapterEvent().onLeaseAuthorClick(issue);
				}
			});
			// Shown as the running number followed by a dot, for example "4.".
			StringBuffer sb = new StringBuffer("")
					.append(getIndex(groupPosition, childPosition)).append(".");
			holder.tvIssueIndex.setText(sb.toString());
		}
		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no map entry counts as empty instead of failing.
		if (mapIssues.get(""+groupPosition) != null)
			return mapIssues.get(""+groupPosition).size();
		else
			return 0;
	}

	@Override
	public String getGroup(int groupPosition) {
		return listIssueCategory.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.listIssueCategory.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}



	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle;
		ViewHolder holder;
		lastShownIssue = Math.max(lastShownIssue, groupPosition);
		// The font is loaded from assets only when a header view is first inflated, not on each
		// rebind.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_issue_header, null);

			holder = new ViewHolder();
			holder.tvIssueCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCatLabel);
			holder.tvIssueCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCat);
			holder.tfIssueDateCount = (TypefaceTextView) convertView.findViewById(R.id.tfIssueDateCount);
			holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

			Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
			holder.tvIssueCat.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The arrow image follows the group's expanded state on every bind, because recycled
		// headers may come from groups in the other state.
		if (isExpanded == true) {
			holder.ivArrow.setImageResource(R.drawable.arrow_expand);
		} else {
			holder.ivArrow.setImageResource(R.drawable.arrow_collapse);
		}

		if (listIssueCategory.size() > 0) {
			headerTitle = listIssueCategory.get(groupPosition);
			// Sort types 0 and 1 hide the label; every other value shows the zone_ string.
			if (sortType == 0 || sortType == 1) {
				holder.tvIssueCatLabel.setVisibility(View.GONE);

			} else {
				holder.tvIssueCatLabel.setText(context.getString(R.string.zone_));
				holder.tvIssueCatLabel.setVisibility(View.VISIBLE);


			}

			holder.tvIssueCat.setText(headerTitle);
			// Builds text such as "(3 Post)" and then hides it; the group must have a map entry or
			// this line throws.
			StringBuffer sbZoneWard = new StringBuffer("").append("(").append(mapIssues.get("" + groupPosition).size()).append(" Post)");
			holder.tfIssueDateCount.setText(sbZoneWard.toString());
			holder.tfIssueDateCount.setVisibility(View.GONE);


		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupId, int childId) {
		return true;
	}

	/**
	 * May be left unset; every use goes through adapterEvent() with a null check.
	 */
	public void setHandler(IAdapterEvent handler) {
		this.iAdapterEvent = handler;
	}

	private IAdapterEvent adapterEvent() {
		return this.iAdapterEvent;
	}

	@SuppressLint("NewApi")
	public void setIssues(List<String> listParentData, HashMap<String, List<SpotReport>> map) {
		// Clears before copying, so the collections passed in must not be the ones this adapter
		// already holds, or they will arrive empty.
		mapIssues.clear();
		listIssueCategory.clear();
		mapIssues.putAll(map);
		// Both branches copy the parent labels in the same order.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listIssueCategory.addAll(listParentData);
		} else {
			for (int i = 0; i < listParentData.size(); i++)
				listIssueCategory.add(listParentData.get(i));
		}
		this.notifyDataSetChanged();
	}

	/**
	 * A page count of 0 means no paging is known, so no loading row shows. Page 2 of 5 gives true;
	 * page 5 of 5 gives false.
	 */
	private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();
		int currentSize = prefs.getLastReceivedPage();
		int totalSize = prefs.getPagesCount();
		return totalSize != 0 && currentSize < totalSize;
	}

	/**
	 * Shared by the group and child layouts; each fills only the fields its own layout has, and
	 * the rest stay null.
	 */
	private static class ViewHolder {
		public TypefaceTextView tvDate;
		public TypefaceTextView tfIssueDateCount;
		public TypefaceTextView tvIssueIndex, tvIssueCat, tvIssueCatLabel, tvIssueSubCat, tvIssueSubCatLabel;
		public TypefaceTextView tvDistrictName;
		public TypefaceTextView tvTalukaName;
		public ImageView ivPhoto;
		public ImageView imgCommentIcon;
		public ImageView ivArrow;
		public ViewGroup loadingItems;
		public LinearLayout llIssueZoneName;
		public TypefaceTextView tvOverloadedStatus,tvRoyaltyPassStatus,tvDeliveryChallanStatus,tvPostyBy,tfRemarks,tvPosted,tvRoyaltyPassStatusLabel,tvDeliveryChallanStatusLabel,tvReportNumber;
	}

	/**
	 * Callbacks for paging and for taps on a report's author.
	 */
	public interface IAdapterEvent {
		void onLastRowShown();

		void onLeaseAuthorClick(SpotReport issue);
	}

}
