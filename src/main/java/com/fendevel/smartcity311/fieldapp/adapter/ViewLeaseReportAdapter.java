/*
 * Feeds an expandable list with lease reports grouped under category names, where group i's rows
 * are looked up in the map under the string key of i ("0", "1", ...). The category list sets the
 * group count and the map supplies the rows; setIssues replaces both and asks the list to redraw.
 * Child rows show an optional section header whose label depends on a sort type read from Prefs
 * once at construction, and rows are numbered continuously across groups. When the last child of
 * the last group is drawn, the registered IAdapterEvent receives onLastRowShown, and a loading
 * footer appears there while Prefs report pages not yet received.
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
import com.fendevel.smartcity311.network.result.InnerLeaseReport;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ViewLeaseReportAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> listIssueCategory = new ArrayList<String>();
	/**
	 * Keys are group positions written as decimal strings.
	 */
	private HashMap<String, List<InnerLeaseReport>> mapIssues = new HashMap<String, List<InnerLeaseReport>>();
	private IAdapterEvent iAdapterEvent;
	private boolean isMyReport;
	/**
	 * Highest group position passed to getChildView or getGroupView so far.
	 */
	private int lastShownIssue = 0;
	/**
	 * Used as 1 for zone headers, 2 for date headers and 3 for ward headers in child rows; other
	 * values leave the header label as it was.
	 */
	private int sortType = 0;
	/**
	 * Day, full month name and four-digit year in the default locale, used for sortType 2 headers.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

	/**
	 * The lists are stored by reference, so the clear calls in setIssues also empty the caller's
	 * original collections.
	 */
	public ViewLeaseReportAdapter(Context context,
			List<String> issueCategory,
			HashMap<String, List<InnerLeaseReport>> issues, boolean isMyReport) {
		this.mContext = context;
		this.listIssueCategory = issueCategory;
		this.mapIssues = issues;
		this.isMyReport = isMyReport;
		// Snapshot of the preference; a later change takes effect only in a new adapter.
		sortType = UMApp.getApp().getPrefs().getIssueSortType();
	}

	@Override
	public InnerLeaseReport getChild(int groupPosition, int childPosition) {
		// Needs a map entry for the group; a missing key makes get return null before the child
		// lookup.
		return mapIssues.get("" + groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child gets id 0, matching hasStableIds returning false.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Index of the last group; with no categories it is -1, so no group matches.
		int totalIssueCategory = listIssueCategory.size() - 1;
		// Fires on every bind of the final row, including rebinds while scrolling, so the listener
		// can be called more than once.
		if (iAdapterEvent != null && isLastChild && totalIssueCategory == groupPosition) {
			iAdapterEvent.onLastRowShown();
		}
		lastShownIssue = Math.max(lastShownIssue, groupPosition);
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = infalInflater.inflate(R.layout.item_view_lease_report, null);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);
			holder.tvIssueSubCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCatLabel);
			holder.tvIssueSubCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCat);
			holder.tvAuthor = (TypefaceTextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvLeaseNumber = (TypefaceTextView) convertView.findViewById(R.id.tvLeaseNumber);
			holder.tvSurvey = (TypefaceTextView) convertView.findViewById(R.id.tvSurvey);
			holder.tvLesseName = (TypefaceTextView) convertView.findViewById(R.id.tvLesseName);
			holder.tvReportNumber = (TypefaceTextView) convertView.findViewById(R.id.tvReportNumber);
			holder.tfRemarks = (TypefaceTextView) convertView.findViewById(R.id.tfRemarks);
			holder.tvIssueIndex = (TypefaceTextView) convertView.findViewById(R.id.tvIssueIndex);
			holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
			holder.imgCommentIcon = (ImageView) convertView.findViewById(R.id.imgCommentIcon);
			holder.llIssueZoneName = (LinearLayout) convertView.findViewById(R.id.llIssueZoneName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only bind when the group has issues
		if(getChildrenCount(groupPosition) > 0){ 
			// Looks up the same report that getChild would return.
			final InnerLeaseReport issue = mapIssues.get("" + groupPosition).get(childPosition);
			// Own reports hide the author and give remarks two fixed lines; other reports show the
			// capitalised author name with one line of remarks.
			if (isMyReport) {
				holder.tvAuthor.setVisibility(View.GONE);
				holder.tfRemarks.setMaxLines(2);
				holder.tfRemarks.setMinLines(2);
			} else {
				String fName = UMApp.capitalize(issue.getUser().getFirst_name().toString().trim());
				String lName = UMApp.capitalize(issue.getUser().getLast_name().toString().trim());
				holder.tvAuthor.setText(String.format("%s %s", fName, lName));
				holder.tfRemarks.setMaxLines(1);
				holder.tfRemarks.setMinLines(1);
			}
			// Null, empty or whitespace-only remarks show a placeholder in italic instead.
			if (issue.getRemarks() != null && !issue.getRemarks().trim().equals(""))
			{
				holder.tfRemarks.setText(issue.getRemarks());
				holder.tfRemarks.setAssetFromString("OpenSans-Regular");
			} else {
				holder.tfRemarks.setText("No Description");
				holder.tfRemarks.setAssetFromString("OpenSans-Italic");
			}
			if(issue.getLatestComments()!=null && issue.getLatestComments().size()>0) {
				holder.imgCommentIcon.setVisibility(View.VISIBLE);
			} else {
				holder.imgCommentIcon.setVisibility(View.GONE);
			}
			// Each branch sets all three lease fields so a recycled row never keeps text from an
			// earlier report.
			if(issue.getLease() != null){
				if(issue.getLease().getNumber() != null){
					holder.tvLeaseNumber.setText("Lease #: "+ issue.getLease().getNumber());
				} else {
					holder.tvLeaseNumber.setText("");
				}

				holder.tvSurvey.setText("Survey #: "+ issue.getLease().getSurveyNumber());
				holder.tvLesseName.setText("Lessee: "+ issue.getLease().getNameOfLessee());

			} else {
				holder.tvLeaseNumber.setText("");
				holder.tvSurvey.setText("");
				holder.tvLesseName.setText("");
			}
			if(issue.getReport_number() != null && !issue.getReport_number().isEmpty()){
				holder.tvReportNumber.setVisibility(View.VISIBLE);
				holder.tvReportNumber.setText("Report Number : "+issue.getReport_number());
			} else {
				holder.tvReportNumber.setVisibility(View.GONE);
			}
			// Creation time is in seconds; the long literal keeps the multiplication in long, e.g.
			// 1,500,000,000 s becomes 1,500,000,000,000 ms, which is beyond int range.
			Date date = new Date(issue.getCreated_at() * 1000L);
			String standardDate = UMApp.getApp().getStandardDate(date, false);
			holder.tvPosted.setText(standardDate);
			// The placeholder drawable is passed along with the thumbnail address for the image
			// view.
			ImageCache.getInstance().loadDrawable(issue.getPhotoBoardImageUrl().getThumb(), holder.ivPhoto, R.drawable.img_place_holder);
			// Only rows flagged as headers show the section strip; the else branch hides it again
			// on recycled views.
			if (issue.isHeader()) {
				holder.llIssueZoneName.setVisibility(View.VISIBLE);
				if (sortType == 1) {
					String label = issue.getZoneName();
					// A missing zone or the "00-Others" bucket is shown as "Other".
					if (label == null || "00-Others".equals(label)) {
						label = "Other";
					}
					holder.tvIssueSubCat.setText(label);
					holder.tvIssueSubCatLabel.setText(mContext.getResources().getString(R.string.zone_));
				} else if (sortType == 2) {
					String finalDate = "";
					finalDate = formatter.format(date);
					holder.tvIssueSubCat.setText(finalDate);
					// Since sortType is fixed for the adapter's life, this hidden label never has
					// to be shown again.
					holder.tvIssueSubCatLabel.setVisibility(View.GONE);
				} else if (sortType == 3) {
					String label = issue.getWardName();
					if (label == null || "00-Others".equals(label)) {
						label = "Other";
					}
					holder.tvIssueSubCat.setText(label);
					holder.tvIssueSubCatLabel.setText(mContext.getResources().getString(R.string.ward_));
				}
			} else {
				holder.llIssueZoneName.setVisibility(View.GONE);
			}
			// True only for the final child of the final group while more pages remain; every
			// other row hides the footer so recycled views don't keep it.
			final boolean showLoading = groupPosition == totalIssueCategory && hasMoreItems() && isLastChild;
			holder.loadingItems.setVisibility(showLoading ? View.VISIBLE : View.GONE);
			// Listeners are rebuilt on each bind so they hold the report currently shown, not the
			// one the recycled view held before.
			holder.tvAuthor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(iAdapterEvent != null){
						iAdapterEvent.onLeaseAuthorClick(issue);
					}
				}
			});
			holder.tvLesseName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(iAdapterEvent != null){
						iAdapterEvent.onLeaseNameClick(issue);
					}
				}
			});
			// Gives a 1-based position counted across all groups.
			int groupIndex = getIndex(groupPosition, childPosition);
			StringBuffer indexLable = new StringBuffer("");
			indexLable.append(groupIndex).append(".");
			holder.tvIssueIndex.setText(indexLable.toString());
		}
		return convertView;
	}


	/**
	 * Adds the child counts of all earlier groups, then the child offset plus one; with groups of
	 * 3 and 2 rows, group 1 child 0 gives 3 + 0 + 1 = 4. Cost grows with groupPosition.
	 */
	private int getIndex(int groupPosition, int childPosition) {
		int groupCount = 0;
		for(int i=0;i<groupPosition;i++){
			groupCount = groupCount + getChildrenCount(i);
		}
		return groupCount+childPosition+1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no map entry counts as empty rather than failing.
		if(mapIssues.get("" + groupPosition) != null){
			return mapIssues.get("" + groupPosition).size();
		}else{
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
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		lastShownIssue = Math.max(lastShownIssue, groupPosition);
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Header rows use their own layout but the same ViewHolder type as child rows.
			convertView = inflater.inflate(R.layout.item_issue_header, null);
			holder = new ViewHolder();
			holder.tvIssueCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCatLabel);
			holder.tvIssueCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCat);
			holder.tfIssueDateCount = (TypefaceTextView) convertView.findViewById(R.id.tfIssueDateCount);
			holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
			// The font is loaded only when a header view is first inflated; recycled headers keep
			// the typeface already set.
			Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
					String.format("fonts/%s.ttf", "OpenSans-Regular"));
			holder.tvIssueCat.setTypeface(tf);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The arrow image tracks the expanded state on every bind, since header views are
		// recycled.
		if (isExpanded) {
			holder.ivArrow.setImageResource(R.drawable.arrow_expand);
		} else {
			holder.ivArrow.setImageResource(R.drawable.arrow_collapse);
		}
		int childCount = 0;
		// Guards the category lookup when the list holds no categories.
		if (listIssueCategory.size() > 0) {

			String catName = listIssueCategory.get(groupPosition);
			
			// Sort types 0 and 1 hide the label; any other value shows the zone label text.
			if (sortType == 0 || sortType == 1) {
				holder.tvIssueCatLabel.setVisibility(View.GONE);
			} else {
				holder.tvIssueCatLabel.setText(mContext.getString(R.string.zone_));
				holder.tvIssueCatLabel.setVisibility(View.VISIBLE);
			}

			holder.tvIssueCat.setText(catName);
			// Unlike getChildrenCount, this reads the map directly, so every group position needs
			// an entry here. The count text is built and then hidden.
			childCount = mapIssues.get("" + groupPosition).size();
			String strIssueCount = "(" + childCount + " Post)";
			holder.tfIssueDateCount.setText(strIssueCount);
			holder.tfIssueDateCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Shared by group and child layouts; each layout fills only the fields it contains, and the
	 * rest stay null.
	 */
	private static class ViewHolder {

		public ImageView ivPhoto;
		public TypefaceTextView tvPosted, tfRemarks, tvAuthor,
		tvIssueCat, tfIssueDateCount, tvIssueSubCat, tvIssueCatLabel, tvIssueSubCatLabel, 
		tvSurvey,tvReportNumber,tvLeaseNumber ,tvLesseName,tvIssueIndex;
		public ViewGroup loadingItems;
		public ImageView ivArrow;
		public ImageView imgCommentIcon;
		public LinearLayout llIssueZoneName;
	}

	/**
	 * May be null; every callback site checks for a listener first.
	 */
	public void setHandler(IAdapterEvent listener) {
		this.iAdapterEvent = listener;	
	}

	/**
	 * Keeps the adapter's own collection instances and refills them, then notifies the list so it
	 * redraws from the new data.
	 */
	@SuppressLint("NewApi")	
	public void setIssues(List<String> issueCategory, HashMap<String, List<InnerLeaseReport>> mapIssuesList) {
		mapIssues.clear();
		listIssueCategory.clear();
		mapIssues.putAll(mapIssuesList);
		// Both branches produce the same contents; the loop covers platform levels older than the
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listIssueCategory.addAll(issueCategory);
		} else {
			for (int i = 0; i < issueCategory.size(); i++) {
				listIssueCategory.add(issueCategory.get(i));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Callbacks for paging and for taps on the author and lessee fields of a row.
	 */
	public interface IAdapterEvent {
		void onLastRowShown();
		void onLeaseAuthorClick(InnerLeaseReport issue);
		void onLeaseNameClick(InnerLeaseReport issue);

	}

	/**
	 * A page count of 0 means no paging, giving false; having received page 2 of 5 gives true,
	 * while 5 of 5 gives false.
	 */
	private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();
		int receivedPage = prefs.getLastReceivedPage();
		int pagesCount = prefs.getPagesCount();
		return pagesCount != 0 && receivedPage < pagesCount;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are all 0, so the list can't rely on them to track rows across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
