/*
 * Shows zones as groups and their wards as children of an expandable list, with the wards of group
 * i stored in a map under the string form of i. Tapping a zone or ward goes through a toogle
 * method, which clears every filtered flag through setAllSelected(false) before marking that one
 * item, and row views show a checkbox only on marked items. getString turns the marks into a
 * label. filterData narrows the visible zones to those with wards matching a search text,
 * rebuilding the map keys from the copies made in the constructor.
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
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An adapter that displays {@link android.widget.Filter filter} toggle list of item for the filtering purpose.
 */
public class SingleZoneAdapter extends BaseExpandableListAdapter {

	/**
	 * Visible zones, indexed by group position; filterData clears and refills it.
	 */
	private List<Zone> mItems;
	private Context mContext;
	/**
	 * Visible wards per zone, keyed by group position as a string ("0", "1", ...); every lookup
	 * rebuilds the key with "" + position, so the keys must stay in step with the positions in
	 * mItems.
	 */
	private HashMap<String, List<Ward>> mSubRequestItems;
	private boolean allSelected;
	/**
	 * Id of a ward whose row shows a checked box even when that ward is not filtered; compared
	 * ignoring case.
	 */
	private String mWardId;

	/**
	 * These copy the containers, not the zones and wards, so a filtered flag set on a visible item
	 * is also seen here and survives filterData.
	 */
	private HashMap<String, List<Ward>> mOrigSubRequestItems = new HashMap<String, List<Ward>>();
	private List<Zone> mOrigItems;

	public SingleZoneAdapter(Context context, List<Zone> list,
			HashMap<String, List<Ward>> hashMap, String wardId) {
		this.mWardId = wardId;
		mContext = context;
		mItems = list;
		mSubRequestItems = hashMap;
		mOrigSubRequestItems.putAll(mSubRequestItems);
		mOrigItems = new ArrayList<Zone>(mItems);

		// Group 0 is left out of the count. For example, 5 groups and 4 filtered zones start the
		// adapter in the all-selected state.
		if (UMApp.getApp().getSearchFilter().getZones().size() == mItems.size() - 1) {
			setAllSelected(true);
		}
	}

	public void setmWardId(String mWardId) {
		this.mWardId = mWardId;
	}

	/**
	 * setAllSelected(false) clears every flag first, so selected is always true here: the tapped
	 * zone ends up the only filtered item, and tapping it again keeps it filtered.
	 */
	public void toogle(int groupPosition) {
		setAllSelected(false);
		Zone zone = getGroup(groupPosition);
		boolean selected = !zone.isFiltered();
		zone.setFiltered(selected);
		notifyDataSetChanged();
	}

	/**
	 * As in the group version, all zones and wards are cleared first, so this ward ends up the
	 * only filtered item.
	 */
	public void toogle(int groupPosition, int childPosition) {
		setAllSelected(false);

		Ward ward = getChild(groupPosition, childPosition);
		boolean selected = !ward.isFiltered();
		ward.setFiltered(selected);

		allSelected = false;
		notifyDataSetChanged();
	}

	public boolean isAllSelected() {
		return allSelected;
	}

	public void setAllSelected(boolean _selected) {
		// Walks groups by index and their wards under the matching key; a group without a ward
		// list only has its own flag set.
		for (int i = 0; i < mItems.size(); i++) {
			getGroup(i).setFiltered(_selected);
			if (mSubRequestItems.get("" + i) != null) {
				for (int j = 0; j < mSubRequestItems.get("" + i).size(); j++) {
					getChild(i, j).setFiltered(_selected);
				}
			}
		}
		allSelected = _selected;
		notifyDataSetChanged();
	}

	/**
	 * Builds a semicolon-separated list of zone names, from index 0. A zone is listed
	 * when it is filtered itself or has at least one filtered ward, e.g. "North;East".
	 */
	public String getString() {

		// When everything is selected, the label is the show-all string rather than every zone
		// name.
		if (isAllSelected()) {
			return mContext.getString(R.string.show_all_zones);
		}

		String returnString = "";

		for (int i = 0; i < mItems.size(); i++) {
			if (!mItems.get(i).isFiltered()) {
				// An unfiltered zone without a ward list under its key is not listed.
				for (int j = 0; mSubRequestItems.get("" + i) != null
						&& j < mSubRequestItems.get("" + i).size(); j++) {
					if (mSubRequestItems.get("" + i).get(j).isFiltered()) {
						returnString += mItems.get(i).getName() + ";";
						break;
					}
				}
			} else {
				returnString += mItems.get(i).getName() + ";";
			}
		}
		// Drops the trailing separator, so "North;East;" becomes "North;East"; with nothing
		// filtered the empty string is returned.
		return !TextUtils.isEmpty(returnString) ? returnString.substring(0,
				returnString.length() - 1) : returnString;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Views are looked up once per inflated row and reused through the holder kept as the tag;
		// the font asset is loaded only for newly inflated rows.
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_request_type, null);

			ImageView ivIcon = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView
					.findViewById(R.id.tfRequestTitle);
			CheckBox cbChecked = (CheckBox) convertView
					.findViewById(R.id.cbChecked);
			LinearLayout llParentDivider = (LinearLayout) convertView
					.findViewById(R.id.llParentDivider);
			LinearLayout llChildDivider = (LinearLayout) convertView
					.findViewById(R.id.llChildDivider);

			holder = new ViewHolder();
			holder.ivIcon = ivIcon;
			holder.tfRequestTitle = tfRequestTitle;
			holder.cbChecked = cbChecked;
			holder.llParentDivider = llParentDivider;
			holder.llChildDivider = llChildDivider;

			Typeface font = Typeface
					.createFromAsset(
							mContext.getAssets(),
							String.format("fonts/%s.ttf",
									"OpenSans-Light"));
			holder.tfRequestTitle.setTypeface(font);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list asks only for positions below getChildrenCount, which is 0 when the key is
		// missing, so a list exists here.
		Ward item = mSubRequestItems.get("" + groupPosition).get(childPosition);

		holder.ivIcon.setVisibility(View.INVISIBLE);
		holder.tfRequestTitle.setText(item.getName());

		holder.cbChecked.setVisibility(View.VISIBLE);
		// An unmarked ward hides its checkbox instead of unchecking it, so a box shows only for
		// filtered wards or the ward matching mWardId.
		if (item.isFiltered() || (mWardId!=null && mWardId.equalsIgnoreCase(item.getWardId()))) {
			holder.cbChecked.setChecked(true);
		} else {
			holder.cbChecked.setVisibility(View.INVISIBLE);
		}

		holder.llChildDivider.setVisibility(View.VISIBLE);
		holder.llParentDivider.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (mSubRequestItems.get("" + groupPosition) != null) {
			return mSubRequestItems.get("" + groupPosition).size();
		} else {
			return 0;
		}
	}

	@Override
	public Ward getChild(int groupPosition, int childPosition) {
		return mSubRequestItems.get("" + groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public Zone getGroup(int groupPosition) {
		return mItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		LogTag.v("getGroupCount " + mItems.size());
		return mItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_request_type, null);

			ImageView ivIcon = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView
					.findViewById(R.id.tfRequestTitle);
			CheckBox cbChecked = (CheckBox) convertView
					.findViewById(R.id.cbChecked);
			LinearLayout llParentDivider = (LinearLayout) convertView
					.findViewById(R.id.llParentDivider);
			LinearLayout llChildDivider = (LinearLayout) convertView
					.findViewById(R.id.llChildDivider);

			holder = new ViewHolder();
			holder.ivIcon = ivIcon;
			holder.tfRequestTitle = tfRequestTitle;
			holder.cbChecked = cbChecked;
			holder.llParentDivider = llParentDivider;
			holder.llChildDivider = llChildDivider;

			Typeface font = Typeface
					.createFromAsset(
							mContext.getAssets(),
							String.format("fonts/%s.ttf",
									"OpenSans-Regular"));
			holder.tfRequestTitle.setTypeface(font);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Zone issue = mItems.get(groupPosition);
		holder.cbChecked.setVisibility(View.VISIBLE);
		// Same rule as the child rows, without the ward id match: the checkbox shows only for a
		// filtered zone.
		if (issue.isFiltered()) {
			holder.cbChecked.setChecked(issue.isFiltered());
		} else {
			holder.cbChecked.setVisibility(View.INVISIBLE);
		}

		holder.ivIcon.setVisibility(View.GONE);
		holder.tfRequestTitle.setText(issue.getName());
		holder.cbChecked.setChecked(issue.isFiltered());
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
		return true;
	}

	/**
	 * Keeps only the zones that have wards whose name contains the given text.
	 * 
	 * @param text
	 *            Ward name search text
	 */
	public void filterData(String text) {

		// Matching ignores case because both the text and each ward name are lowercased before
		// contains.
		text = text.toLowerCase();
		mSubRequestItems.clear();
		mItems.clear();
		notifyDataSetChanged();

		// An empty search restores every zone and ward list from the copies.
		if (text.isEmpty()) {
			mSubRequestItems.putAll(mOrigSubRequestItems);
			mItems = new ArrayList<Zone>(mOrigItems);

		} else {

			ArrayList<Ward> listSubRequest;
			// A zone is kept only for matching wards; a zone whose own name matches but has no
			// matching ward is dropped.
			for (int i = 0; i < mOrigItems.size(); i++) {
				listSubRequest = new ArrayList<Ward>();
				List<Ward> list = mOrigSubRequestItems.get("" + i);
				if (list != null) {
					for (Ward sub : list) {
						if (sub.getName().toLowerCase().contains(text)) {
							listSubRequest.add(sub);
						}
					}
				}

				if (listSubRequest.size() > 0) {
					mItems.add(mOrigItems.get(i));
					// The ward list goes under the zone's new group position, not its original
					// index, so keys stay 0..n-1. For example, if only original zone 2 matches, it
					// becomes group 0 under key "0".
					mSubRequestItems.put("" + (mItems.size() - 1),
							listSubRequest);
					notifyDataSetChanged();
				}

			}
		}

		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView ivIcon;
		TypefaceTextView tfRequestTitle;
		public CheckBox cbChecked;
		LinearLayout llParentDivider, llChildDivider;
	}

}
