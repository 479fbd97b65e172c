/*
 * Shows field reports in an expandable list, where each group is a category string from
 * listReportCategory and its rows are the reports stored in mapReport under the group's index as a
 * decimal string ("0", "1", …). getGroupView draws the header with an expand arrow, and
 * getChildView fills one report card. Both views read sortType, which comes from preferences once,
 * in the constructor. The paging state in Prefs decides whether the last card shows a loading
 * footer. A handler set through setHandler receives the last-row, author and order events, so it
 * must be set before rows are bound for those events to arrive.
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

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.InnerFSReport;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/*
* This is custom adapter class for ExpandableListView
*
* Here we can handle ExpandableListView.
* */
public class ViewFSReportAdapter extends BaseExpandableListAdapter {

    /**
     * Callbacks to the screen that hosts the list; every call site checks for null, so an unset
     * handler simply drops events.
     */
    public interface IAdapterEvent {
        void onLastRowShown();

        void onAuthorClick(InnerFSReport reported);

        void onOrderClick(InnerFSReport reported);
    }

    /**
     * Stays null until setHandler is called; until then, no clicks and no last-row signals are
     * passed on.
     */
    private IAdapterEvent iAdapterEvent;

    private Context mContext;
    private List<String> listReportCategory = new ArrayList<String>();
    /**
     * Child lists are keyed by group position turned into a string, not by the category text, so
     * keys must match the order of listReportCategory.
     */
    private HashMap<String, List<InnerFSReport>> mapReport = new HashMap<String, List<InnerFSReport>>();
    /**
     * Highest group position bound so far, updated by both getGroupView and getChildView.
     */
    private int lastShownIssue = 0;
    /**
     * Grouping mode read from preferences: 1 labels headers by zone, 2 by creation date, 3 by
     * ward; 0 and other values add no sub-header text.
     */
    private int sortType = 0;
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
    private boolean isMyReport;

    /**
     * The adapter keeps the passed list and map objects themselves, so setIssues later clears and
     * refills these same instances.
     */
    public ViewFSReportAdapter(Context mContext, List<String> listReportCategory, HashMap<String, List<InnerFSReport>> mapReport, boolean isMyReport) {
        this.mContext = mContext;
        this.listReportCategory = listReportCategory;
        this.mapReport = mapReport;
        this.isMyReport = isMyReport;
        sortType = UMApp.getApp().getPrefs().getIssueSortType();
    }

    @Override
    public InnerFSReport getChild(int groupPosition, int childPosititon) {
        // Looks up the group's list with the same "" + index key that getChildrenCount uses; a
        // group without a list has no entry under that key.
        return this.mapReport.get("" + groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Index of the last group; with 4 groups, count is 3, so only the final child of group 3
        // triggers the load-more callback.
        int count = this.listReportCategory.size() - 1;
        if (iAdapterEvent != null && isLastChild && (count == groupPosition)) {
            iAdapterEvent.onLastRowShown();
        }
        // A group index, not a report index, is recorded here even though this method binds child
        // rows.
        lastShownIssue = Math.max(lastShownIssue, groupPosition);

        final ViewHolder holder;

        // Inflate and cache the views only for a new row; recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new ViewHolder();

            convertView = infalInflater.inflate(R.layout.item_view_fs_report, null);

            holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);

            holder.tvIssueSubCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCatLabel);
            holder.tvIssueSubCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCat);
            holder.tvAuthor = (TypefaceTextView) convertView.findViewById(R.id.tvAuthor);
            holder.tvOrderNumber = (TypefaceTextView) convertView.findViewById(R.id.tvOrderNumber);
            holder.tvSurvey = (TypefaceTextView) convertView.findViewById(R.id.tvSurvey);
            holder.tvIssueIndex = (TypefaceTextView) convertView.findViewById(R.id.tvIssueIndex);
            holder.tvTalukaDistVillage = (TypefaceTextView) convertView.findViewById(R.id.tvTalukaDistVillage);
            holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            holder.imgComment = (ImageView) convertView.findViewById(R.id.imgComment);
            holder.llIssueZoneName = (LinearLayout) convertView.findViewById(R.id.llIssueZoneName);
            holder.flPhoto = (FrameLayout) convertView.findViewById(R.id.flPhoto);
            holder.tvReportNumber = (TypefaceTextView) convertView.findViewById(R.id.tvReportNumber);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // The null-safe count guards the lookup below; with no list for this group, the recycled
        // view is returned unchanged.
        int childrenCount = this.getChildrenCount(groupPosition);
        if (childrenCount > 0) {

            final InnerFSReport issue = this.mapReport.get("" + groupPosition).get(childPosition);

            // On the user's own reports the author line is hidden, because all of them share one
            // author.
            if (isMyReport) {
                holder.tvAuthor.setVisibility(View.GONE);
            } else {
                holder.tvAuthor.setText(String.format("%s %s", UMApp.capitalize(issue.getUser().getFirst_name().toString().trim()), UMApp.capitalize(issue.getUser().getLast_name().toString().trim())));
            }

            holder.flPhoto.setVisibility(View.GONE);

            if (issue.getLatestComments() != null && issue.getLatestComments().size() > 0) {
                holder.imgComment.setVisibility(View.VISIBLE);
            } else {
                holder.imgComment.setVisibility(View.GONE);
            }

            if (issue.getReport_number() != null && !issue.getReport_number().isEmpty()) {
                holder.tvReportNumber.setVisibility(View.VISIBLE);
                holder.tvReportNumber.setText("Report Number : " + issue.getReport_number());
            } else {
                holder.tvReportNumber.setVisibility(View.GONE);
            }

            // Missing district or taluka names fall back to "00-Others" and a missing village to
            // "-", which gives text such as "Dist.: X, Tal.: 00-Others, Village.: -".
            String zoneName = "Dist.: " + UMApp.getApp().getDefualtValue(issue.getZoneName(), "00-Others")
                    + ", Tal.: " + UMApp.getApp().getDefualtValue(issue.getWardName(), "00-Others") +
                    ", Village.: " + UMApp.getApp().getDefualtValue(issue.getVillage(), "-");

            // The order number is read only when a flying-squad order is attached; otherwise null
            // is passed and "-" is shown.
            holder.tvOrderNumber.setText("Order #: " + UMApp.getApp().getDefualtValue(issue.getFlyingsquadorder() != null ? issue.getFlyingsquadorder().getOrder_number() : null, "-"));
            holder.tvSurvey.setText("Survey #: " + UMApp.getApp().getDefualtValue(issue.getSurveyNumber(), "-"));
            holder.tvTalukaDistVillage.setText(zoneName);

            // created_at holds seconds and Date expects milliseconds; for example, 1500000000
            // becomes 1500000000000 ms.
            Date date = new Date(issue.getCreated_at() * 1000l);
            String dateStr = UMApp.getApp().getStandardDate(date, false);
            holder.tvPosted.setText(dateStr);

            // Only reports flagged as headers show the sub-section strip, and its text follows the
            // current sortType.
            if (issue.isHeader()) {
                holder.llIssueZoneName.setVisibility(View.VISIBLE);
                if (sortType == 1) {
                    String txt = issue.getZoneName() != "00-Others" && issue.getZoneName() != null ? issue.getZoneName() : "00-Others";
                    holder.tvIssueSubCat.setText(txt);
                    holder.tvIssueSubCatLabel.setText(mContext.getResources().getString(R.string.zone_));
                } else if (sortType == 2) {
                    // In date mode the sub-header shows the creation date in the static "dd MMMM
                    // yyyy" pattern and hides the label.
                    holder.tvIssueSubCat.setText(formatter.format(date));
                    holder.tvIssueSubCatLabel.setVisibility(View.GONE);
                } else if (sortType == 3) {
                    String wardName = issue.getWardName() != "00-Others" && issue.getWardName() != null ? issue.getWardName() : "00-Others";
                    holder.tvIssueSubCat.setText(wardName);
                    holder.tvIssueSubCatLabel.setText(mContext.getResources().getString(R.string.ward_));
                }
            } else {
                holder.llIssueZoneName.setVisibility(View.GONE);
            }

            // The loading footer shows only on the last child of the last group, and only while
            // Prefs reports unread pages.
            boolean hasMoreItems = groupPosition == (count) && hasMoreItems() && isLastChild;
            holder.loadingItems.setVisibility(hasMoreItems ? View.VISIBLE : View.GONE);

            // New listeners are attached on every bind so that a recycled view reports the issue
            // it shows now, not the one it showed before.
            holder.tvAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iAdapterEvent != null)
                        iAdapterEvent.onAuthorClick(issue);
                }
            });

            holder.tvOrderNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iAdapterEvent != null)
                        iAdapterEvent.onOrderClick(issue);
                }
            });

            // Shows the report's running number across all groups, followed by a dot, for example
            // "4.".
            StringBuffer indexBuffer = new StringBuffer("").append(getIndex(groupPosition, childPosition)).append(".");
            holder.tvIssueIndex.setText(indexBuffer.toString());

        }

        return convertView;

    }

    /**
     * Sums the child counts of all earlier groups, then adds childPosition + 1; with groups of 3
     * and 2 reports, group 1 child 0 gives 3 + 0 + 1 = 4. The cost grows with groupPosition on
     * each call.
     */
    private int getIndex(int groupPosition, int childPosition) {
        int count = 0;
        for (int i = 0; i < groupPosition; i++) {
            int childCount = getChildrenCount(i);
            count += childCount;
        }
        count += childPosition + 1;
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing key counts as an empty group.
        if (this.mapReport.get("" + groupPosition) != null) {
            return this.mapReport.get("" + groupPosition).size();
        }
        return 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return this.listReportCategory.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listReportCategory.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Unused within this method; the size checks below use listReportCategory directly.
        int groupCount = this.listReportCategory.size();

        lastShownIssue = Math.max(lastShownIssue, groupPosition);

        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_issue_header, null);

            holder = new ViewHolder();

            holder.tvIssueCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCatLabel);
            holder.tvIssueCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCat);
            holder.tfIssueDateCount = (TypefaceTextView) convertView.findViewById(R.id.tfIssueDateCount);
            holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

            // The font is loaded from assets only when a header view is first inflated; recycled
            // headers keep that typeface.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
            holder.tvIssueCat.setTypeface(typeface);

            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // The arrow image follows the expanded state on every bind, because recycled headers may
        // come from a group in the other state.
        if (isExpanded)
            holder.ivArrow.setImageResource(R.drawable.arrow_expand);
        else
            holder.ivArrow.setImageResource(R.drawable.arrow_collapse);

        if (listReportCategory.size() > 0) {

            String category = listReportCategory.get(groupPosition);

            // The zone label appears in front of the category only for sort modes other than 0 and
            // 1.
            if (sortType != 0 && sortType != 1) {
                holder.tvIssueCatLabel.setText(mContext.getString(R.string.zone_));
                holder.tvIssueCatLabel.setVisibility(View.VISIBLE);
            } else {
                holder.tvIssueCatLabel.setVisibility(View.GONE);
            }

            holder.tvIssueCat.setText(category);

            // The post-count text is still built from the group's child list, which must exist
            // under this key, though the view is then hidden.
            final String count = "(" + this.mapReport.get("" + groupPosition).size() + " Post)";
            holder.tfIssueDateCount.setText(count);
            holder.tfIssueDateCount.setVisibility(View.GONE);

        }


        return convertView;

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
     * Replaces any earlier handler; passing null turns all events off.
     */
    public void setHandler(IAdapterEvent iAdapterEvent) {
        this.iAdapterEvent = iAdapterEvent;
    }

    @SuppressLint("NewApi")
    public void setIssues(List<String> listHeader, HashMap<String, List<InnerFSReport>> map) {

        // Both held collections are cleared before copying, so passing in the same objects this
        // adapter holds leaves it empty.
        mapReport.clear();
        listReportCategory.clear();

        mapReport.putAll(map);
        // Both branches copy the headers in order; the loop is the path for SDK levels below
        // Honeycomb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listReportCategory.addAll(listHeader);
        } else {
            for (int i = 0; i < listHeader.size(); i++) {
                listReportCategory.add(listHeader.get(i));
            }
        }
        // Tells the list to rebind, so groups and children are read again from the refilled
        // collections.
        notifyDataSetChanged();

    }

    /**
     * Page counts come from shared preferences rather than the adapter; a pagesCount of 0 means
     * paging is unknown, so no footer. Page 2 of 5 gives true and page 5 of 5 gives false.
     */
    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int page = prefs.getLastReceivedPage();
        int pagesCount = prefs.getPagesCount();
        return pagesCount != 0 && page < pagesCount;
    }

    /**
     * One holder type serves both header and child layouts; each layout fills only its own fields
     * and leaves the rest null.
     */
    private static class ViewHolder {

        public LinearLayout llIssueZoneName;
        public TypefaceTextView tfIssueDateCount;
        public TypefaceTextView tvIssueCat;
        public TypefaceTextView tvIssueSubCat;
        public TypefaceTextView tvIssueCatLabel;
        public TypefaceTextView tvIssueSubCatLabel;
        public TypefaceTextView tvSurvey;
        public TypefaceTextView tvAuthor;
        public ViewGroup loadingItems;
        public ImageView ivArrow;
        public ImageView imgComment;
        public TypefaceTextView tvPosted;
        public TypefaceTextView tvIssueIndex;
        public TypefaceTextView tvOrderNumber;
        public TypefaceTextView tvTalukaDistVillage;
        public FrameLayout flPhoto;
        public TypefaceTextView tvReportNumber;

    }

}
