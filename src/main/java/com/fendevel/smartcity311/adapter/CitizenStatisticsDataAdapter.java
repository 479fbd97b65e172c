/*
 * Feeds an expandable list in which each group row shows a ReportDataBean's zone name and each
 * child row shows one of its StatusesBean entries as a status name and a total. Group rows come
 * from the list and child rows from a map keyed by the group's position written as a string, so
 * the map must use the same indices as the list ("0" for the first group, "1" for the second).
 * Group and child rows both inflate item_ward_count and keep their TextViews in a ViewHolder
 * stored as the view's tag, which is reused when the list recycles a row.
 */
package com.fendevel.smartcity311.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.result.StaticsDataResult;

import java.util.HashMap;
import java.util.List;

public class CitizenStatisticsDataAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<StaticsDataResult.ReportDataBean> data;
    private boolean allSelected;
    private Context mContext;
    private List<StaticsDataResult.ReportDataBean> mItems;
    /**
     * Child statuses per group, keyed by the group index as a decimal string rather than by an
     * Integer.
     */
    private HashMap<String, List<StaticsDataResult.ReportDataBean.StatusesBean>> mSubRequestItems;

    public CitizenStatisticsDataAdapter(Context context, List<StaticsDataResult.ReportDataBean> mItems, HashMap<String, List<StaticsDataResult.ReportDataBean.StatusesBean>> mSubRequestItems ) {
        this.mContext = context;
        this.mItems = mItems;
        this.mSubRequestItems = mSubRequestItems;
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing key counts as zero children, so a group with no statuses simply has nothing to
        // expand; e.g. if key "3" is absent, group 3 reports 0.
        if(mSubRequestItems.get(groupPosition+"")!=null)
            return this.mSubRequestItems.get(groupPosition+"").size();
        else
            return 0;
    }

    @Override
    public StaticsDataResult.ReportDataBean getGroup(int groupPosition) {
        return this.mItems.get(groupPosition);
    }

    @Override
    public StaticsDataResult.ReportDataBean.StatusesBean getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this assumes the key exists; it is only reached for positions
        // that getChildrenCount reported.
        return this.mSubRequestItems.get(groupPosition+"").get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0, and hasStableIds reports false, so the list cannot use
        // ids to follow rows across data changes.
        return 0;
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // This holder is discarded when a recycled view already carries one in its tag.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_ward_count, null);

            holder.textWard = (TextView) convertView.findViewById(R.id.textWard);
            // The typeface is loaded from assets only when a new row is inflated; a recycled row
            // keeps the typeface it was given then.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
            holder.textWard.setTypeface(typeface);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StaticsDataResult.ReportDataBean item = mItems.get(groupPosition);
        holder.textWard.setText(item.getZoneName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_ward_count, null);

            holder.textWard = (TextView) convertView.findViewById(R.id.textWard);
            // Child rows also bind the count view, which group rows leave as inflated.
            holder.textWardAttendaceCount = (TextView) convertView.findViewById(R.id.textWardAttendaceCount);

            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Light"));
            holder.textWard.setTypeface(typeface);

            holder.textWardAttendaceCount.setTypeface(typeface);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StaticsDataResult.ReportDataBean.StatusesBean item = mSubRequestItems.get(groupPosition+"").get(childPosition);

        holder.textWard.setText(item.getStatusName());
        // Concatenation turns the total into a String, so the text overload of setText receives
        // it; e.g. a total of 12 is shown as "12".
        holder.textWardAttendaceCount.setText(""+item.getTotal());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets clicks on status rows reach the list's child click listener.
        return true;
    }

    /**
     * Caches one row's TextViews; textWardAttendaceCount is filled only for child rows.
     */
    private class ViewHolder {
        TextView textWard;
        TextView textWardAttendaceCount;
    }
}
