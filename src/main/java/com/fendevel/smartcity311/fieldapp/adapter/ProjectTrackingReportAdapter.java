/*
 * Shows project tracking reports in an expandable list, where listHeaders gives the group titles
 * and mapReports holds each group's reports under the group position written as a string ("0",
 * "1", …). Child rows show the progress percentages, visit date, project code, author and a cached
 * photo thumbnail. Paging runs through IEndlessAdapter: binding the last child of the last group
 * calls onLastRowShown, and a loading indicator appears there while the preferences report
 * unloaded pages. Taps on an author are forwarded to IUserWiseSortAdapter. setIssues replaces the
 * whole data set and refreshes the list.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.InnerProject;
import com.fendevel.smartcity311.network.result.InnerProjectTrackingReport;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectTrackingReportAdapter extends BaseExpandableListAdapter {
	private List<String> listHeaders = new ArrayList<>();
	/**
	 * Keys are group positions as strings, so any lookup must match the order of listHeaders.
	 */
	private HashMap<String, List<InnerProjectTrackingReport>> mapReports = new HashMap<>();
	/**
	 * Highest group position bound so far, raised in both getChildView and getGroupView.
	 */
	private int lastShownIssue = 0;
	private Context mContext;
	private Prefs prefs;
	/**
	 * Refreshed from the preferences each time a child with data is bound. getGroupView reads
	 * whatever value was last stored.
	 */
	private int sortType = 0;
	private boolean isCategoryIconEnable= false;
	private boolean isMyReport=false;
	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

	private IEndlessAdapter lastPageHandler;
	private IUserWiseSortAdapter userWiseSortPageHandler;
	
	public ProjectTrackingReportAdapter(Context context,
        List<String> listHeaders,    HashMap<String, List<InnerProjectTrackingReport>> mapReports, boolean isMyReport) {
		mContext = context;
		this.listHeaders = listHeaders;
		this.mapReports = mapReports;
		this.isMyReport=isMyReport;
		this.prefs = UMApp.getApp().getPrefs();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		      // With no headers this is -1, which matches no group, so the paging callback cannot
		      // fire.
		      int lastGroup = listHeaders.size() - 1;

        //load the next page when the last row is shown.
		if ((lastPageHandler != null) && (isLastChild) && (lastGroup == groupPosition)) {
			lastPageHandler.onLastRowShown();
		}

		lastShownIssue = Math.max(lastShownIssue, groupPosition);

		ViewHolder holder;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_project_tracking_report, null);
			
			holder = new ViewHolder();
			holder.tvIssueIndex = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueIndex);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.textFinancialProgress = (TextView) convertView.findViewById(R.id.textFinancialProgress);
			holder.textDayProgress = (TextView) convertView.findViewById(R.id.textDayProgress);
			holder.textPhysicalProgress = (TextView) convertView.findViewById(R.id.textPhysicalProgress);
			holder.textLastVisitDate = (TextView) convertView.findViewById(R.id.textLastVisitDate);
			holder.textProjectCode = (TextView) convertView.findViewById(R.id.textProjectCode);
			holder.textProjectCode = (TextView) convertView.findViewById(R.id.textProjectCode);
			holder.tvIssueSubCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCatLabel);
			holder.tvIssueSubCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCat);
			holder.tvDate = (TypefaceTextView) convertView.findViewById(R.id.tvDate);
			holder.imgCommentIcon=(ImageView)convertView.findViewById(R.id.imgCommentIcon);
			holder.ivPhoto=(ImageView)convertView.findViewById(R.id.ivPhoto);
			holder.imgMore=(ImageView)convertView.findViewById(R.id.imgMore);
			holder.loadingItems=(ViewGroup)convertView.findViewById(R.id.loadingItems);
			holder.llIssueZoneName = (LinearLayout)convertView.findViewById(R.id.llIssueZoneName);
			holder.flPhoto=(FrameLayout)convertView.findViewById(R.id.flPhoto);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder background is reapplied on every bind, so it shows behind the photo
		// while the image loads.
		holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

		//set data
		if(getChildrenCount(groupPosition)>0){
			// For example, group 2 reads the list under the key "2".
			final InnerProjectTrackingReport report = mapReports.get(groupPosition+"").get(childPosition);
			if(report!=null){
				if(report.getComments() != null && report.getComments().size() > 0){
					holder.imgCommentIcon.setVisibility(View.VISIBLE);
				}else{
					holder.imgCommentIcon.setVisibility(View.GONE);
				}
				

				// The number shown runs across all groups. With groups of 3 and 2 reports, the
				// first report of group 1 gets 3 + 0 + 1 = 4 and shows "4.".
				StringBuffer contentIndex = new StringBuffer("")
            .append(getIndex(groupPosition, childPosition)).append(".");

				holder.tvIssueIndex.setText(contentIndex.toString());

				if(isMyReport){
					holder.tvAuthor.setVisibility(View.GONE);
				}else{
					holder.tvAuthor.setVisibility(View.VISIBLE);
					// Shows "@" followed by the capitalized first name (trimmed) and the
					// capitalized last name, joined with no separator.
					holder.tvAuthor.setText(String.format("@%s%s", UMApp.capitalize(report.getUser().getFirst_name().trim()),	UMApp.capitalize(report.getUser().getLast_name())));
				}
				
				holder.textDayProgress.setText(report.getDayProgress()+"%");
				holder.textFinancialProgress.setText(report.getFinancialProgress()+"%");
				holder.textPhysicalProgress.setText(report.getPhysicalProgress()+"%");
				holder.textLastVisitDate.setText(report.getDate());
				TextView textProjectCode = holder.textProjectCode;
				InnerProject project = report.getProject();
				// A report without a project, or whose code the default-value helper replaces,
				// shows "Not Avaialable".
				textProjectCode.setText(project != null ? UMApp.getApp().getDefualtValue(report.getProject().getCode(),"Not Avaialable") : "Not Avaialable");

				
				ImageCache.getInstance().loadDrawable(report.getPhoto1Url().getThumb(), holder.ivPhoto, UMApp.getApp().getThumbnail());
				holder.imgMore.setVisibility(View.VISIBLE);
				
				
				// The spinner belongs only to the very last row of the list, and only while
				// hasMoreItems reports pages still to fetch.
				boolean shouldLoad = (groupPosition == lastGroup) && hasMoreItems() && (isLastChild);


				holder.loadingItems.setVisibility(shouldLoad ? View.VISIBLE : View.GONE);
				holder.tvDate.setText(report.getDate());
				// The listener is rebuilt on each bind so that a recycled row passes its current
				// report rather than the one it last showed.
				holder.tvAuthor.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

             if (userWiseSortPageHandler != null) {
              userWiseSortPageHandler.onIssueAuthorClick(report);
             }
					}
				});
				
				// Author names can be tapped only when the username category preference is on. This
				// comes after setOnClickListener, which makes the view clickable.
				holder.tvAuthor.setClickable(UMApp.getApp().getPrefs().getUsernameCategoryPreference());
				sortType = prefs.getReportSortType();
				// Only header reports show the zone/project row. Sort type 1 shows the zone, with
				// "00-Others" shown as "Other", and sort type 2 shows the project code.
				if(report.isHeader()){
					holder.llIssueZoneName.setVisibility(View.VISIBLE);
					if(sortType == 1){
						holder.tvIssueSubCat.setText("00-Others".equals(report.getZoneName()) ? "Other" : report.getZoneName());
						holder.tvIssueSubCatLabel.setText("Zone: ");
					}
					if(sortType == 2){
						holder.tvIssueSubCat.setText(report.getProject() != null ? UMApp.getApp().getDefualtValue(report.getProject().getCode(),"Not Avaialable") : "Not Avaialable");
						holder.tvIssueSubCatLabel.setText("Project: ");
						}
				}else{
					holder.llIssueZoneName.setVisibility(View.GONE);
				}
				
			}
		}
		
		return convertView;
	}

	/**
	 * Adds up the child counts of all earlier groups, then adds the child offset plus one to give
	 * a 1-based running number.
	 */
	private int getIndex(int groupPosition, int childPosition) {
		int index = 0;
		for (int i = 0; i < groupPosition; i++) {
			index += getChildrenCount(i);
		}
		return index + childPosition + 1;
	}

	/**
	 * Returns 0 for a group with no entry in mapReports, which also stops getChildView from
	 * binding data for it.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int result =0;
		if(mapReports.get(groupPosition+"") != null){
		result =mapReports.get(groupPosition+"").size();
		}
		return result;
	}

	@Override
	public String getGroup(int groupPosition) {
		return listHeaders.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
	    return listHeaders.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * The arrow image follows the expanded state. Sort types 0, 1 and 2 hide the category label,
	 * and any other value shows it empty.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

		lastShownIssue = Math.max(lastShownIssue, groupPosition);

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.item_issue_header, null);

			holder = new ViewHolder();
			holder.tvIssueCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCatLabel);
			holder.tvIssueCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCat);
			holder.tfIssueDateCount = (TypefaceTextView) convertView.findViewById(R.id.tfIssueDateCount);
			holder.loadingItems=(ViewGroup)convertView.findViewById(R.id.loadingItems);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
			Typeface tf = Typeface.createFromAsset(mContext.getAssets(), String
					.format("fonts/%s.ttf", "OpenSans-Regular"));
			holder.tvIssueCat.setTypeface(tf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		if (isExpanded) {
			holder.ivArrow.setImageResource(R.drawable.arrow_expand);
		} else {
			holder.ivArrow.setImageResource(R.drawable.arrow_collapse);
		}

		if (listHeaders.size() > 0) {
			String textcat = listHeaders.get(groupPosition);
			if(sortType == 0 || sortType == 1 || sortType == 2){
				holder.tvIssueCatLabel.setVisibility(View.GONE);
			}else{
				holder.tvIssueCatLabel.setText("");
				holder.tvIssueCatLabel.setVisibility(View.VISIBLE);
			}
			holder.tvIssueCat.setText(textcat);
			// This line reads the group's list without a null check, so each header position needs
			// an entry in mapReports here. The count text is built and then hidden.
			String countText = "(" + mapReports.get(groupPosition+"").size() + " Post)";
			holder.tfIssueDateCount.setText(countText);
			holder.tfIssueDateCount.setVisibility(View.GONE); 
		}
		
		return convertView;
	}


  public void setLastPageHandler(IEndlessAdapter l) {
    lastPageHandler = l;
  }

  /**
   * Replaces the contents in place, keeping the same list and map objects the constructor
   * received. Both branches copy every header in order.
   */
  @SuppressLint("NewApi")
	public void setIssues(List<String> headers, HashMap<String, List<InnerProjectTrackingReport>> data) {
		mapReports.clear();
		listHeaders.clear();
		mapReports.putAll(data);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listHeaders.addAll(headers);
		} else {
			for (int i = 0; i < headers.size(); i++) {
				listHeaders.add(headers.get(i));
			}
		}
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public ImageView ivArrow;
		TypefaceTextView tvIssueCat;
		TypefaceTextView tvIssueSubCat;
		TypefaceTextView tvIssueCatLabel;
		TypefaceTextView tvIssueSubCatLabel;
		TextView tvIssueIndex;
		TextView tvDate;
		TypefaceTextView tfIssueDateCount;
		TextView textDayProgress,textFinancialProgress,textPhysicalProgress;
		TextView textLastVisitDate,textProjectCode;
		TextView tvAuthor;
		public ImageView imgCommentIcon;
		public ViewGroup loadingItems;
		ImageView ivPhoto,imgMore;
		public LinearLayout llIssueZoneName;
		private FrameLayout flPhoto;
	}

    /**
     * A page count of 0 is treated as "nothing more". For example, last page 2 of 5 gives true,
     * and 5 of 5 gives false.
     */
    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int last = prefs.getLastReceivedPage();
        int all = prefs.getPagesCount();

        if (all == 0) {
            return false;
        }

        return (last < all);
    }

  /**
   * Uses the same string key scheme as getChildrenCount, so it needs an entry for the group.
   */
  @Override
  public InnerProjectTrackingReport getChild(int groupPosition, int childPosition) {
    return mapReports.get(groupPosition + "").get(childPosition);
  }

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows respond to the list's click handling.
		return true;
	}

    public void setUserWisePageHandler(IUserWiseSortAdapter l) {
     userWiseSortPageHandler = l;
    }

	/**
	 * Implemented by the screen that fetches the next page once the last row is bound.
	 */
	public interface IEndlessAdapter {
	    void onLastRowShown();
	}

  /**
   * Receives the report whose author name was tapped. Taps only reach it while the username
   * category preference makes the name clickable.
   */
  public interface IUserWiseSortAdapter {
    void onIssueAuthorClick(final InnerProjectTrackingReport item);
  }
}
