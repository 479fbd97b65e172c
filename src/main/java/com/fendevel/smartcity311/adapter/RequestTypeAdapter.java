/*
 * Backs an expandable multi-select list of request categories and their subcategories, with a
 * "show all" row inserted at group 0 that checks or clears everything. Check state lives in the
 * filtered flag of each RequestType and SubRequestType. The toggle methods change those flags,
 * keep parent, child and all-row consistent, and call notifyDataSetChanged so the rows rebind.
 * Subcategory lists are looked up by the group's position as a string, so position keys count the
 * inserted all-row. getString reads the same flags back into a display label.
 */
package com.fendevel.smartcity311.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.HashMap;
import java.util.List;

public class RequestTypeAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<RequestType> mItems;
    /**
     * Children keyed by adapter group position as a string. For example, "2" is the second real
     * category, because index 0 is the all-row. A missing key means the group has no children.
     */
    private HashMap<String, List<SubRequestType>> mSubRequestItems;
    /**
     * Mirrors the filtered flag of the all-row; getString and the all-row click handler read it.
     */
    private boolean allSelected;


    public RequestTypeAdapter(Context context, List<RequestType> requests,
                              HashMap<String, List<SubRequestType>> subRequests) {
        mContext = context;
        mItems = requests;
        mSubRequestItems = subRequests;

        // The all-row is added to the caller's list itself, so that list grows by one and every
        // real category moves up one position.
        RequestType allRequests = new RequestType();
        allRequests.setFiltered(false);
        allRequests.setName(mContext.getString(R.string.show_all_categories));
        mItems.add(0, allRequests);

        // Compares against real categories only. For example, 6 groups including the all-row and 5
        // saved requests means every category is already chosen, so everything starts checked.
        if (UMApp.getApp().getSearchFilter().getRequests().size() == mItems.size() - 1) {
            setAllSelected(true);
        }
    }

    /**
     * Flips one real category and copies its new state onto all of its subcategories, then
     * recomputes the all-row.
     */
    public void toogle(int groupPosition) {
        RequestType item = getGroup(groupPosition);
        item.setFiltered(!item.isFiltered());

        if (mSubRequestItems.get("" + groupPosition) != null) {
            for (int i = 0; i < mSubRequestItems.get("" + groupPosition).size(); i++) {
                getChild(groupPosition, i).setFiltered(item.isFiltered());
            }
        }

        // The all-row is checked only if every real category is. The loop starts at 1 to skip the
        // all-row and stops at the first unchecked group. With no real categories the loop never
        // runs and the result stays false.
        boolean isAllSelected = false;
        for (int i = 1; i < mItems.size(); i++) {
            if (!mItems.get(i).isFiltered()) {
                isAllSelected = false;
                break;
            }
            isAllSelected = true;

        }
        // Keeping the all-row flag and the field equal lets getString and the all-row click agree.
        getGroup(0).setFiltered(isAllSelected);
        allSelected = isAllSelected;

        notifyDataSetChanged();
    }


    /**
     * Do toogle of check box for child item
     */
    public void toogle(int groupPosition, int childPosition) {

        // Checking a child promotes its parent only when every sibling is checked, and only then
        // can the all-row become checked. Checking a child while some siblings stay unchecked
        // leaves the parent's flag as it was. Unchecking a child always clears its parent and the
        // all-row.
        SubRequestType subType = getChild(groupPosition, childPosition);
        subType.setFiltered(!subType.isFiltered());
        boolean isAllSelected = false;
        if (subType.isFiltered()) {
            // Starts true only when the group has a child list; any unchecked sibling then sets it
            // false.
            boolean isSubAllSelected = mSubRequestItems.get("" + groupPosition) != null ? true : false;
            if (isSubAllSelected) {
                for (int i = 0; i < mSubRequestItems.get("" + groupPosition).size(); i++) {
                    if (!mSubRequestItems.get("" + groupPosition).get(i).isFiltered()) {
                        isSubAllSelected = false;
                        break;
                    }
                }
            }
            if (isSubAllSelected) {
                getGroup(groupPosition).setFiltered(true);
                isAllSelected = true;
                // Same scan as in the group toggle: every real category must be checked.
                for (int i = 1; i < mItems.size(); i++) {
                    if (!mItems.get(i).isFiltered()) {
                        isAllSelected = false;
                        break;
                    }
                    isAllSelected = true;
                }
            }
            allSelected = isAllSelected;
            getGroup(0).setFiltered(isAllSelected);
        } else {
            getGroup(groupPosition).setFiltered(false);
            allSelected = false;
            getGroup(0).setFiltered(false);

        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Sets the flag on every group, the all-row included, and on every child list found under a
     * position key, then records the value.
     */
    public void setAllSelected(boolean allSelected) {
        for (int i = 0; i < mItems.size(); i++) {
            getGroup(i).setFiltered(allSelected);
            if (mSubRequestItems.get("" + i) != null) {
                for (int j = 0; j < mSubRequestItems.get("" + i).size(); j++) {
                    getChild(i, j).setFiltered(allSelected);
                }
            }
        }
        this.allSelected = allSelected;
        notifyDataSetChanged();
    }

    /**
     * Builds the summary label. When everything is chosen it returns the all-categories text.
     * Otherwise it joins the names of checked categories, and a partly checked category
     * contributes its checked subcategory names instead. For example, "Roads" checked and only
     * "Leak" checked under "Water" gives "Roads;Leak"; nothing checked gives an empty string.
     */
    public String getString() {
        if (isAllSelected()) {
            return mContext.getString(R.string.show_all_categories);
        } else { // selected names separated by ';'
            String result = "";
            for (int i = 1; i < mItems.size(); i++) {
                if (mItems.get(i).isFiltered()) {
                    result += mItems.get(i).getName();
                    result += ";";
                } else if (mSubRequestItems.get("" + i) != null) {
                    for (int j = 0; j < mSubRequestItems.get("" + i).size(); j++) {
                        if (mSubRequestItems.get("" + i).get(j).isFiltered()) {
                            result += mSubRequestItems.get("" + i).get(j).getName();
                            result += ";";
                        }
                    }
                }
            }
            // Trims only when something was appended, so an empty result is left as is.
            if (!TextUtils.isEmpty(result)) {
                result = result.substring(0, result.length() - 1); // delete last ';'
            }

            return result;
        }
    }

    @Override

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflation, view lookups and the typeface happen only for a new row; recycled rows reuse
        // the holder stored in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_request_type, null);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
            CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
            LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
            LinearLayout llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);

            holder = new ViewHolder();
            holder.ivIcon = ivIcon;
            holder.tfRequestTitle = tfRequestTitle;
            holder.cbChecked = cbChecked;
            holder.llParentDivider = llParentDivider;
            holder.llChildDivider = llChildDivider;

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Light"));
            holder.tfRequestTitle.setTypeface(tf);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SubRequestType subRequest = mSubRequestItems.get("" + groupPosition).get(childPosition);

        // INVISIBLE hides the icon but keeps its layout space.
        holder.ivIcon.setVisibility(View.INVISIBLE);
        holder.tfRequestTitle.setText(subRequest.getName());
        holder.cbChecked.setChecked(subRequest.isFiltered());
        // The listener is replaced on every bind because it captures this row's positions; a
        // recycled view would otherwise toggle its old row. Each click also marks the shared
        // search filter as changed.
        holder.cbChecked.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                toogle(groupPosition, childPosition);
                UMApp.getApp().getSearchFilter().setChanged(true);
            }
        });

        // Both dividers are set on every bind, so a recycled row always shows only the child
        // divider.
        holder.llChildDivider.setVisibility(View.VISIBLE);
        holder.llParentDivider.setVisibility(View.GONE);


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups without a child list report 0. This includes the all-row unless a "0" key exists.
        return (mSubRequestItems.get("" + groupPosition) != null)
                ? mSubRequestItems.get("" + groupPosition).size() : 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0; hasStableIds returns false, so the list does not rely on these ids.
        return 0;
    }

    @Override
    public SubRequestType getChild(int groupPosition, int childPosition) {

        return mSubRequestItems.get("" + groupPosition).get(childPosition);
    }

    @Override
    public RequestType getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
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
            TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
            CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
            LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
            LinearLayout llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);

            holder = new ViewHolder();
            holder.ivIcon = ivIcon;
            holder.tfRequestTitle = tfRequestTitle;
            holder.cbChecked = cbChecked;
            holder.llParentDivider = llParentDivider;
            holder.llChildDivider = llChildDivider;

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
            holder.tfRequestTitle.setTypeface(tf);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RequestType item = mItems.get(groupPosition);
        // Group 0 is the all-row, and its click flips everything based on the current allSelected
        // value. Other groups toggle themselves and their children.
        holder.cbChecked.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (groupPosition == 0) {
                    setAllSelected(!isAllSelected());
                } else {
                    toogle(groupPosition);
                }
                UMApp.getApp().getSearchFilter().setChanged(true);
            }
        });

        // Groups without an image URL get a hidden icon; the others load it through ImageCache
        // into the reused ImageView.
        if (item.getMainUrl() != null) {
            holder.ivIcon.setVisibility(View.VISIBLE);
            ImageCache.getInstance().loadDrawable(item.getMainUrl(), holder.ivIcon);
        } else {
            holder.ivIcon.setVisibility(View.INVISIBLE);
        }

        holder.tfRequestTitle.setText(item.getName());
        holder.cbChecked.setChecked(item.isFiltered());

        holder.llChildDivider.setVisibility(View.GONE);
        holder.llParentDivider.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Holds the row's child views so bind calls skip findViewById.
     */
    private class ViewHolder {

        ImageView ivIcon;
        TypefaceTextView tfRequestTitle;
        public CheckBox cbChecked;
        LinearLayout llParentDivider, llChildDivider;

    }
}
