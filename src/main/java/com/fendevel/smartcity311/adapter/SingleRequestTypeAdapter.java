/*
 * Backs an expandable single-choice list of request categories and subcategories, with a favourite
 * star on each subcategory and a text search. Groups come from requestTypeList, and children from
 * a map keyed by each group's category id as a string. Copies made at construction let filterData
 * narrow the lists and later restore them. The toggle methods clear every filtered flag and then
 * check only the clicked row, while getChildView also checks the preselected subcategory.
 * Favourite clicks update the model and the database; in favourites mode they also remove the row
 * and notify a listener.
 */
package com.fendevel.smartcity311.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleRequestTypeAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private List<RequestType> requestTypeList;
    /**
     * Children keyed by String.valueOf(categoryId) of their group. This is the caller's map, which
     * filterData clears and refills in place.
     */
    private Map<String, List<SubRequestType>> subcategoryCollections;


    /**
     * Unfiltered snapshots that filterData restores from and ChangeDataFav keeps in step.
     */
    private Map<String, List<SubRequestType>> origSubcategoryCollections;
    private List<RequestType> origRequestTypeList;

    private boolean allSelected;
    private boolean isFavorite = false;
    /**
     * Subcategory id shown as checked when its row binds; the group toggle resets it to 0.
     */
    private int selectedSubCategoryId = 0;

    /**
     * Optional; ChangeDataFav calls it after a removal only if it was set.
     */
    private IRemoveFavoriteCategoryAdapter removeFavoriteListner;


    public SingleRequestTypeAdapter(Activity context, List<RequestType> requests,
                                    Map<String, List<SubRequestType>> subRequests, boolean isFavorite) {
        origSubcategoryCollections = new HashMap<>();
        this.context = context;
        this.subcategoryCollections = subRequests;
        this.requestTypeList = requests;
        this.isFavorite = isFavorite;

        // The map copy is shallow: each category's list is the same object in both maps until
        // filterData puts new filtered lists in. The group list is a new ArrayList with the same
        // elements.
        origSubcategoryCollections.putAll(subcategoryCollections);
        origRequestTypeList = new ArrayList<>(requestTypeList);
    }

    public void setRemoveFavoriteListner(IRemoveFavoriteCategoryAdapter listner) {
        this.removeFavoriteListner = listner;
    }

    public void setSelectedSubcategory(int subCategoryId) {
        this.selectedSubCategoryId = subCategoryId;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the child list through the group's category id rather than its position, so the
        // same key still works after groups are removed or filtered out.
        return subcategoryCollections.get(String.valueOf(requestTypeList.get(groupPosition).getCategoryId())).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the real subcategory and category ids, matching hasStableIds returning true.
        return ((SubRequestType) getChild(groupPosition, childPosition)).getSubCategoryId();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_request_type, null);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
            CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
            ImageView ibFavouriteNormal = (ImageView) convertView.findViewById(R.id.ibFav);
            LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
            LinearLayout llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);

            holder = new ViewHolder();
            holder.ivIcon = ivIcon;
            holder.tfRequestTitle = tfRequestTitle;
            holder.cbChecked = cbChecked;
            holder.ivFav = ibFavouriteNormal;
            holder.llParentDivider = llParentDivider;
            holder.llChildDivider = llChildDivider;

            Typeface tf = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Light"));
            holder.tfRequestTitle.setTypeface(tf);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final SubRequestType subRequest = subcategoryCollections.get(String.valueOf(requestTypeList.get(groupPosition).getCategoryId())).get(childPosition);

        holder.ivIcon.setVisibility(View.INVISIBLE);
        holder.tfRequestTitle.setText(subRequest.getName());
        // Checkbox and star are made visible on each bind because a recycled row may have had them
        // hidden.
        holder.cbChecked.setVisibility(View.VISIBLE);
        holder.ivFav.setVisibility(View.VISIBLE);

        holder.ivFav.setImageResource(subRequest.isFavourite() ? R.drawable.ic_fav_act : R.drawable.ic_fav_inact);

        // Reads the state fresh from the map at click time and flips it in memory. It then writes
        // the new value to the favourite column of rows whose cat_id column equals this
        // subcategory's id. A SQLException is only printed, and the in-memory flip stays.
        holder.ivFav.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FlurryAgent.logEvent("Category - Favorite Click");
                boolean isFav = subcategoryCollections.get(String.valueOf(requestTypeList.get(groupPosition).getCategoryId())).get(childPosition).isFavourite();
                int catId = subcategoryCollections.get(String.valueOf(requestTypeList.get(groupPosition).getCategoryId())).get(childPosition).getSubCategoryId();

                subcategoryCollections.get(String.valueOf(requestTypeList.get(groupPosition).getCategoryId())).get(childPosition).setFavourite(!isFav);
                try {
                    UpdateBuilder builder = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).updateBuilder();
                    builder.where().eq("cat_id", catId);
                    builder.updateColumnValue("favourite", !isFav);
                    builder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }


                // In favourites mode any star click removes this subcategory from the list, and
                // its group too if it was the last child.
                if (isFavorite) {
                    ChangeDataFav(groupPosition, childPosition);
                }
                notifyDataSetChanged();
            }
        });
        // This only ever sets filtered, never clears it, so the preselected subcategory stays
        // checked on every bind until a pick replaces the selection.
        if (selectedSubCategoryId == subRequest.getSubCategoryId()) {
            subRequest.setFiltered(true);
        }
        // Unchecked rows hide the checkbox with INVISIBLE, so only the selected row shows a
        // checkmark while every row keeps the same layout.
        if (subRequest.isFiltered()) {
            //showing checkbox for already selected subcategroy
            holder.cbChecked.setChecked(subRequest.isFiltered());

        } else {
            holder.cbChecked.setVisibility(View.INVISIBLE);
        }

        holder.llChildDivider.setVisibility(View.VISIBLE);
        holder.llParentDivider.setVisibility(View.GONE);


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Categories with no child list in the map report 0 children.
        return subcategoryCollections.get(String.valueOf(requestTypeList.get(groupPosition).getCategoryId())) != null
                ? subcategoryCollections.get(String.valueOf(requestTypeList.get(groupPosition).getCategoryId())).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return requestTypeList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return requestTypeList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return requestTypeList.get(groupPosition).getCategoryId();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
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

            Typeface tf = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
            holder.tfRequestTitle.setTypeface(tf);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RequestType item = requestTypeList.get(groupPosition);
        holder.cbChecked.setVisibility(View.VISIBLE);

        // As with children, only a checked category shows its checkbox.
        if (item.isFiltered()) {
            holder.cbChecked.setChecked(item.isFiltered());
        } else {
            holder.cbChecked.setVisibility(View.INVISIBLE);
        }

        // The icon is loaded for every group through ImageCache, reusing the row's ImageView.
        ImageCache.getInstance().loadDrawable(item.getMainUrl(), holder.ivIcon);

        holder.tfRequestTitle.setText(item.getName());

        holder.llChildDivider.setVisibility(View.GONE);
        holder.llParentDivider.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ViewHolder {
        ImageView ivIcon, delete;
        TypefaceTextView tfRequestTitle;
        TextView item;
        public CheckBox cbChecked;
        LinearLayout llParentDivider, llChildDivider;
        public ImageView ivFav;

    }

    /**
     * Sets the same flag on every group and child in the current lists; after a search, rows left
     * out by the filter are not touched.
     */
    public void setAllSelected(boolean isTrue) {
        for (int i = 0; i < requestTypeList.size(); i++) {
            ((RequestType) getGroup(i)).setFiltered(isTrue);
            if (subcategoryCollections.get(String.valueOf(requestTypeList.get(i).getCategoryId())) != null) {
                for (int j = 0; j < subcategoryCollections.get(String.valueOf(requestTypeList.get(i).getCategoryId())).size(); j++) {
                    ((SubRequestType) getChild(i, j)).setFiltered(isTrue);
                }
            }
        }
        this.allSelected = isTrue;
        notifyDataSetChanged();
    }

    /**
     * Removes one subcategory from the live map and from its snapshot list, then drops the group
     * from both when its list is empty. For example, removing the only favourite of category 7
     * deletes key "7" and that category, so later groups move down one position.
     */
    public void ChangeDataFav(int groupPosition, int childPosition) {

        String key = String.valueOf(requestTypeList.get(groupPosition).getCategoryId());
        SubRequestType removed = subcategoryCollections.get(key).remove(childPosition);
        List<SubRequestType> origList = origSubcategoryCollections.get(key);
        if (origList != null) {
            // Removes by object; when the snapshot list is the same object as the live one, the
            // element is already gone and this removes nothing.
            origList.remove(removed);
            if (origList.isEmpty()) {
                origSubcategoryCollections.remove(key);
                origRequestTypeList.remove(requestTypeList.get(groupPosition));
            }
        }
        // Runs after the snapshot step because removing the group here shifts the positions that
        // requestTypeList.get(groupPosition) above relies on.
        if (subcategoryCollections.get(String.valueOf(requestTypeList.get(groupPosition).getCategoryId())).size() == 0) {
            subcategoryCollections.remove(String.valueOf(requestTypeList.get(groupPosition).getCategoryId()));
            requestTypeList.remove(groupPosition);
        }
        if (removeFavoriteListner != null) {
            removeFavoriteListner.onCategoryRemoved();
        }

    }


    /**
     * Everything is cleared first, so the flip always leaves just this category checked. The
     * preselected subcategory is dropped too.
     */
    public void toogle(int groupPosition) {
        setAllSelected(false);
        selectedSubCategoryId = 0;
        RequestType item = (RequestType) getGroup(groupPosition);
        item.setFiltered(!item.isFiltered());

        notifyDataSetChanged();

    }


    /**
     * Do toogle of check box for child item
     */
    public void toogle(int groupPosition, int childPosition) {
        // Also clears all flags first, so the flip always checks this subcategory alone; its
        // parent category stays unchecked.
        setAllSelected(false);
        SubRequestType subType = (SubRequestType) getChild(groupPosition, childPosition);
        subType.setFiltered(!subType.isFiltered());
        allSelected = false;

        notifyDataSetChanged();

    }


    /**
     * Matches case-insensitively on subcategory names only. For example, "pot" keeps a subcategory
     * named "Pothole" together with its category. Categories with no matching child are left out,
     * and category names themselves are not searched. An empty query restores the snapshots.
     */
    public void filterData(String query) {
        query = query.toLowerCase();
        // Clears the live map and list in place; these are the caller's objects unless an earlier
        // empty query replaced the list.
        subcategoryCollections.clear();
        requestTypeList.clear();
        int i;

        if (query.isEmpty()) {

            subcategoryCollections.putAll(origSubcategoryCollections);
            // A new list, so later clears leave the snapshot intact; the map entries again share
            // list objects with the snapshot.
            requestTypeList = new ArrayList<>(origRequestTypeList);
        } else {
            for (i = 0; i < origRequestTypeList.size(); i++) {

                List<SubRequestType> subrequestList = origSubcategoryCollections.get(String.valueOf(origRequestTypeList.get(i).getCategoryId()));
                List<SubRequestType> subrequestListFiltered = new ArrayList<>();
                if (subrequestList != null) {
                    for (SubRequestType s : subrequestList) {
                        if (s.getName().toLowerCase().contains(query)) {
                            subrequestListFiltered.add(s);
                        }
                    }
                }
                if (subrequestListFiltered.size() > 0) {
                    requestTypeList.add(origRequestTypeList.get(i));
                    subcategoryCollections.put(String.valueOf(origRequestTypeList.get(i).getCategoryId()), subrequestListFiltered);
                }
            }
        }


        this.notifyDataSetChanged();
    }

    /**
     * Callback that ChangeDataFav fires after a subcategory is removed from the list.
     */
    public interface IRemoveFavoriteCategoryAdapter {
        void onCategoryRemoved();
    }
}
