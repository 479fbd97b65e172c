/*
 * Drives an expandable checklist of offices for the search filter, in which every row is a
 * top-level group and the first row is a synthetic "show all offices" entry added by the
 * constructor. Each office's checked state lives in its own filtered flag, and the adapter's
 * allSelected field mirrors the first row's flag. Clicking the first row sets or clears every row
 * through setAllSelected, while clicking an office row goes through toogle(int), which recomputes
 * whether all offices are checked. Every click also marks the global search filter as changed.
 * getString turns the checked offices into the text shown for the selection.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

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
import com.fendevel.smartcity311.model.Office;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.HashMap;
import java.util.List;

public class OfficeAdapter extends BaseExpandableListAdapter {

    /**
     * Context used to inflate rows, load fonts and read string resources.
     */
    private Context mContext;
    /**
     * The caller's list, used directly as the group rows, so index 0 is the "show all" row and
     * real offices start at index 1.
     */
    private List<Office> mItems;
    /**
     * Kept in step with the filtered flag of row 0 by setAllSelected and toogle(int).
     */
    private boolean allSelected;

    /**
     * Inserts the "show all" row into the caller's list, so that list grows by one. The children
     * map is not stored.
     */
    public OfficeAdapter(Context context, List<Office> items, HashMap<String, List<Office>> children) {
        mContext = context;
        mItems = items;
        Office officeAll = new Office();
        officeAll.setFiltered(false);
        officeAll.setName(mContext.getString(R.string.show_all_offices));
        mItems.add(0, officeAll);
        // The subtraction discounts the row just inserted. For example, five offices make the list
        // six long, and if the search filter already holds five offices every row starts checked.
        if (UMApp.getApp().getSearchFilter().getOffices().size() == mItems.size() - 1) {
            setAllSelected(true);
        }
    }

    @Override
    public Office getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * getChildrenCount always returns 0, so the list asks this method for no rows. When it does
     * run, child rows use the light font and an invisible icon so the title stays indented.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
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

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), String
                    .format("fonts/%s.ttf", "OpenSans-Light"));
            holder.tfRequestTitle.setTypeface(tf);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Office child = getChild(groupPosition, childPosition);
        holder.ivIcon.setVisibility(View.INVISIBLE);
        holder.tfRequestTitle.setText(child.getName());
        holder.cbChecked.setChecked(child.isFiltered());

        // The listener is set again on each bind because a recycled row would otherwise keep the
        // positions captured for its previous use.
        holder.cbChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toogle(groupPosition, childPosition);
                UMApp.getApp().getSearchFilter().setChanged(true);
            }
        });

        holder.llChildDivider.setVisibility(View.VISIBLE);
        holder.llParentDivider.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Office getGroup(int groupPosition) {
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

    /**
     * Group rows are bound the same way as child rows but use the regular font, and they show the
     * parent divider rather than the child divider.
     */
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

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), String
                    .format("fonts/%s.ttf", "OpenSans-Regular"));
            holder.tfRequestTitle.setTypeface(tf);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Office parent_office = getGroup(groupPosition);

        // The listener is reassigned on each bind for the same reason as in child rows. Position 0
        // is the "show all" row and flips every row at once, while other positions flip only their
        // own office.
        holder.cbChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupPosition == 0) {
                    setAllSelected(!isAllSelected());
                } else {
                    toogle(groupPosition);
                }
                UMApp.getApp().getSearchFilter().setChanged(true);
            }
        });

        holder.ivIcon.setVisibility(View.GONE);
        holder.tfRequestTitle.setText(parent_office.getName());
        holder.cbChecked.setChecked(parent_office.isFiltered());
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

    /**
     * Unchecking an item also unchecks its parent. Any change unchecks the "show all" row, since
     * the selection is no longer known to be complete.
     */
    public void toogle(int parentPosition, int itemPosition) {
        Office item = getChild(parentPosition, itemPosition);
        item.setFiltered(!item.isFiltered());
        if (!item.isFiltered()) {
            Office po = getGroup(parentPosition);
            po.setFiltered(false);
        }
        allSelected = false;
        Office poAll = getGroup(0);
        poAll.setFiltered(false);
        notifyDataSetChanged();
    }

    /**
     * For example, if offices A and B are checked and C is toggled on, the loop finds no unchecked
     * office. Row 0 and allSelected then become true. Toggling any of them off makes both false
     * again.
     */
    public void toogle(int parentPosition) {
        Office po = getGroup(parentPosition);
        po.setFiltered(!po.isFiltered());
        // "all" is only set when there is at least one office and every office is filtered
        boolean result = mItems.size() > 1;
        for (int i = 1; i < mItems.size(); i++) {
            if (!mItems.get(i).isFiltered()) {
                result = false;
                break;
            }
        }
        Office poAll = getGroup(0);
        poAll.setFiltered(result);
        allSelected = result;
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * The loop starts at 0 so the "show all" checkbox is included and matches the new state.
     */
    public void setAllSelected(boolean allSelected) {
        for (int i = 0; i < mItems.size(); i++) {
            Office po = getGroup(i);
            po.setFiltered(allSelected);
        }
        this.allSelected = allSelected;
        notifyDataSetChanged();
    }

    /**
     * When not everything is selected, the checked office names are joined with ";" and row 0 is
     * skipped. For example, checked A and C give "A;C". The substring removes the trailing
     * separator. If nothing is checked, the result is empty.
     */
    public String getString() {
        if (isAllSelected()) {
            return mContext.getString(R.string.show_all_offices);
        } else {
            String temp = "";
            for (int i = 1; i < mItems.size(); i++) {
                if (mItems.get(i).isFiltered()) {
                    temp += mItems.get(i).getName();
                    temp += ";";
                }
            }
            if (!TextUtils.isEmpty(temp)) {
                temp = temp.substring(0, temp.length() - 1);
            }
            return temp;
        }
    }

    /**
     * Caches the row's child views in the view's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        ImageView ivIcon;
        LinearLayout llParentDivider;
        LinearLayout llChildDivider;
        TypefaceTextView tfRequestTitle;
        public CheckBox cbChecked;
    }

}
