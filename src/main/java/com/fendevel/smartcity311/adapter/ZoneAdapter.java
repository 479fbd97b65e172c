/*
 * Keeps the check state of zones and wards in the Zone and Ward objects themselves, so every
 * toggle here changes the caller's model. Group checkboxes go through toogle(int) or
 * setAllSelected, and ward checkboxes through toogle(int, int). Each path recomputes the zone and
 * "all" states from the level below, then marks the app's search filter as changed. getString
 * turns the current selection into a display label.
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
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of zones with their wards, to check, with a "show all zones" row always at
 * group 0. Ward lists are looked up by the group's position as a string ("1", "2", ...), so the
 * keys must already count that extra row.
 */
public class ZoneAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<Zone> mItems;
    /**
     * Keyed by group position as text, counting the "all" row: the wards of mItems.get(1) live
     * under "1". A list stored under "0" would give the "all" row children.
     */
    private HashMap<String, List<Ward>> mWards;
    /**
     * Cached copy of the "all" row's state, kept in step by updateAllSelected and setAllSelected;
     * isAllSelected and getString read this field.
     */
    private boolean allSelected;

    public ZoneAdapter(Context context, List<Zone> zones, HashMap<String, List<Ward>> wards) {
        mContext = context;
        mItems = zones;
        mWards = wards;

        Zone allZones = new Zone();
        allZones.setFiltered(false);
        allZones.setName(mContext.getString(R.string.show_all_zones));
        // Inserted into the caller's list; every loop over real groups starts at 1.
        mItems.add(0, allZones);

        // With no real zones the "all" row starts unchecked. For example, an empty list becomes
        // [all] with size 1, the loop does not run, and the result stays false.
        boolean isAllSelected = mItems.size() > 1;
        for (int i = 1; i < mItems.size(); i++) {
            if (!mItems.get(i).isFiltered()) {
                isAllSelected = false;
                break;
            }
        }
        allSelected = isAllSelected;
        allZones.setFiltered(isAllSelected);
    }

    /**
     * Flips the zone and copies its new state to all of its wards, then checks the "all" row only
     * if every real zone is now checked.
     */
    public void toogle(int groupPosition) {
        Zone item = getGroup(groupPosition);
        item.setFiltered(!item.isFiltered());

        // Cascades downwards: checking zone 2 checks every ward under key "2", and unchecking it
        // clears all of them.
        for (int i = 0; i < getChildrenCount(groupPosition); i++) {
            getChild(groupPosition, i).setFiltered(item.isFiltered());
        }
        updateAllSelected();
        notifyDataSetChanged();
    }

    /**
     * Flips the ward. The zone is checked when all of its wards are, and unchecked otherwise.
     */
    public void toogle(int groupPosition, int childPosition) {
        Ward ward = getChild(groupPosition, childPosition);
        ward.setFiltered(!ward.isFiltered());

        // The zone's state is recomputed from all its wards, not flipped. With wards [checked,
        // unchecked], the zone ends up unchecked even if it was checked before.
        boolean isZoneSelected = true;
        for (int i = 0; i < getChildrenCount(groupPosition); i++) {
            if (!getChild(groupPosition, i).isFiltered()) {
                isZoneSelected = false;
                break;
            }
        }
        getGroup(groupPosition).setFiltered(isZoneSelected);
        updateAllSelected();
        notifyDataSetChanged();
    }

    private void updateAllSelected() {
        // True only when at least one real zone exists and every real zone is checked. Only zone
        // states are read here, not wards.
        boolean isAllSelected = mItems.size() > 1;
        for (int i = 1; i < mItems.size(); i++) {
            if (!mItems.get(i).isFiltered()) {
                isAllSelected = false;
                break;
            }
        }
        getGroup(0).setFiltered(isAllSelected);
        allSelected = isAllSelected;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        // Starts at 0, so the "all" row itself is set too. For groups with no ward list, the inner
        // loop runs zero times.
        for (int i = 0; i < mItems.size(); i++) {
            getGroup(i).setFiltered(allSelected);
            for (int j = 0; j < getChildrenCount(i); j++) {
                getChild(i, j).setFiltered(allSelected);
            }
        }
        this.allSelected = allSelected;
        notifyDataSetChanged();
    }

    /**
     * Returns the "all" label, or the checked names joined with ';': a checked zone gives its own
     * name, an unchecked one the names of its checked wards. Nothing checked gives "".
     */
    public String getString() {
        // Reads the cached flag, so the label follows the last updateAllSelected or setAllSelected
        // call.
        if (isAllSelected()) {
            return mContext.getString(R.string.show_all_zones);
        }
        String result = "";
        for (int i = 1; i < mItems.size(); i++) {
            if (mItems.get(i).isFiltered()) {
                // A checked zone stands for all of its wards, so its wards are not listed. For
                // example, zone A checked plus zone B with only ward b2 checked gives "A;b2".
                result += mItems.get(i).getName() + ";";
            } else {
                for (int j = 0; j < getChildrenCount(i); j++) {
                    if (getChild(i, j).isFiltered()) {
                        result += getChild(i, j).getName() + ";";
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(result)) {
            // Drops the trailing ';' that the loop leaves after the last name.
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no list under its key reports zero children. This is what keeps the "all"
        // row childless.
        return mWards.get("" + groupPosition) != null ? mWards.get("" + groupPosition).size() : 0;
    }

    @Override
    public Zone getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public Ward getChild(int groupPosition, int childPosition) {
        // Valid only for positions below getChildrenCount(groupPosition); a group with no key has
        // no list to index.
        return mWards.get("" + groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0 and hasStableIds returns false, so the list view cannot use ids to match
        // rows across updates.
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The font is applied only when a row is inflated, and recycled rows keep theirs. The name
     * maps to an asset path; for example, "OpenSans-Light" loads fonts/OpenSans-Light.ttf.
     */
    private View inflateRow(View convertView, String font) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_request_type, null);
            ViewHolder holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
            holder.cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
            holder.llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
            holder.llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);
            holder.tfRequestTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                    String.format("fonts/%s.ttf", font)));
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        convertView = inflateRow(convertView, "OpenSans-Regular");
        ViewHolder holder = (ViewHolder) convertView.getTag();

        Zone item = getGroup(groupPosition);
        holder.ivIcon.setVisibility(View.GONE);
        holder.tfRequestTitle.setText(item.getName());
        holder.cbChecked.setChecked(item.isFiltered());
        // The listener is replaced on every bind because rows are recycled, and the captured
        // groupPosition must match the group now shown.
        holder.cbChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group 0 is the "all" row.
                if (groupPosition == 0) {
                    setAllSelected(!isAllSelected());
                } else {
                    toogle(groupPosition);
                }
                // Marks the shared search filter as changed after any group checkbox change,
                // including a change to the "all" row.
                UMApp.getApp().getSearchFilter().setChanged(true);
            }
        });
        holder.llChildDivider.setVisibility(View.GONE);
        holder.llParentDivider.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        convertView = inflateRow(convertView, "OpenSans-Light");
        ViewHolder holder = (ViewHolder) convertView.getTag();

        Ward ward = getChild(groupPosition, childPosition);
        // INVISIBLE, unlike the group rows' GONE, keeps the icon's space, so ward titles sit where
        // the icon would be.
        holder.ivIcon.setVisibility(View.INVISIBLE);
        holder.tfRequestTitle.setText(ward.getName());
        holder.cbChecked.setChecked(ward.isFiltered());
        // Like the group listener, this is rebound each time so that the captured positions match
        // the recycled row.
        holder.cbChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogle(groupPosition, childPosition);
                UMApp.getApp().getSearchFilter().setChanged(true);
            }
        });
        holder.llChildDivider.setVisibility(View.VISIBLE);
        holder.llParentDivider.setVisibility(View.GONE);
        return convertView;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TypefaceTextView tfRequestTitle;
        CheckBox cbChecked;
        LinearLayout llParentDivider, llChildDivider;
    }
}
