/*
 * Shows request categories and their sub-categories from the local database in an expandable list,
 * and returns one chosen category with an optional sub-category. initControls loads groups
 * filtered by app version and a role string, then loads each group's children. The children are
 * stored under the group's index as a String, a key that CategoryAdapter reuses for lookups.
 * Tapping a childless group or a child records the choice in the activity fields and flips flags
 * through the adapter's toogle methods. onDoneClick returns the fields with RC_GET_CATEGORIES, or
 * shows an alert when no category was picked.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SingleCategorySelectionActivity extends RoboActivity {

    @InjectView(R.id.lvCategories)
    private ExpandableListView lvCategories;
    private CategoryAdapter categoryAdapter;

    /**
     * Used as the result code in setResult, so callers compare against it instead of RESULT_OK.
     */
    public final static int RC_GET_CATEGORIES = 70;

    /**
     * The activity's selection. A categoryId of 0 means nothing is chosen yet, and subCategoryId 0
     * with an empty name means a category without a sub-category.
     */
    private int categoryId;
    private String categoryName;
    private int subCategoryId;
    private String subCategoryName;

    /**
     * While non-zero, the child with this id is drawn ticked even if its own flag is clear. Any
     * group or child click resets it to 0.
     */
    int mSubCategoryId = 0; // Sub category to pre-select, passed in by the caller
    /**
     * When true, roles are matched against the user's role from preferences. Otherwise the fixed
     * role "6" is used.
     */
    public static String EXTRA_IS_REPORT = "extra.is.report";

    private boolean isReport = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_category_selection);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_IS_REPORT)) {
                isReport = extras.getBoolean(EXTRA_IS_REPORT);
            }
            if (extras.containsKey("subcategoryId")) {
                mSubCategoryId = extras.getInt("subcategoryId");
            }
        }
        initControls();
    }

    void initControls() {
        final HashMap<String, List<SubRequestType>> subItems = new HashMap<String, List<SubRequestType>>();
        try {
            List<RequestType> types;
            // A row is included only when min_version_300 <= version <= max_version_300.
            int version = UMApp.getAppVersion(this);

            // The LIKE pattern "%,role,%" needs commas on both sides of the role inside
            // user_role_str. For example, role 6 matches ",2,6," but not ",16," or "6".
            if (isReport) {
                types = UMApp.getApp().getDbHelper()
                        .getDao(RequestType.class)
                        .queryBuilder()
                        .where()
                        .le("min_version_300", version)
                        .and()
                        .ge("max_version_300", version)
                        .and()
                        .like("user_role_str",
                                new StringBuilder().append("%,")
                                        .append(UMApp.getApp().getPrefs().getUserRole())
                                        .append(",%")
                                        .toString())
                        .query();
            } else {
                types = UMApp.getApp().getDbHelper()
                        .getDao(RequestType.class)
                        .queryBuilder()
                        .where()
                        .le("min_version_300", version)
                        .and()
                        .ge("max_version_300", version)
                        .and()
                        .like("user_role_str",
                                new StringBuilder().append("%,")
                                        .append("6")
                                        .append(",%")
                                        .toString())
                        .query();
            }

            // Children are keyed "0", "1", … by group position. The adapter and both click
            // listeners depend on this same key scheme.
            for (int i = 0; i < types.size(); i++) {
                List<SubRequestType> children = UMApp.getApp().getDbHelper()
                        .getDao(SubRequestType.class)
                        .queryBuilder()
                        .where()
                        .le("min_version_300", version)
                        .and()
                        .ge("max_version_300", version)
                        .and()
                        .eq("parent_cat_id", types.get(i).getCategoryId())
                        .query();
                subItems.put("" + i, children);
            }

            categoryAdapter = new CategoryAdapter(this, types, subItems);

            lvCategories.setAdapter(categoryAdapter);

            // Clears every flag, undoing any select-all the adapter constructor may have applied,
            // so the screen opens with nothing ticked.
            categoryAdapter.setAllSelected(false);

            final List<RequestType> requestTypes = types;

            // Only a group without children counts as a choice. Groups with children just expand,
            // and their choice comes from a child click.
            lvCategories.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long id) {
                    int childCount = 0;
                    if (subItems.get("" + position) != null) {
                        childCount = subItems.get("" + position).size();
                    }

                    if (childCount == 0) {
                        categoryId = requestTypes.get(position).getCategoryId();
                        categoryName = requestTypes.get(position).getName();
                        // Drops any earlier sub-category, including the pre-selected one, so no
                        // child stays drawn as ticked.
                        subCategoryId = 0;
                        mSubCategoryId = 0;
                        subCategoryName = "";

                        // toogle clears every flag first, so this group always ends up ticked on
                        // its own, even on a second tap.
                        categoryAdapter.toogle(position);
                    }

                    // Returning false lets ExpandableListView carry out its default expand or
                    // collapse.
                    return false;
                }
            });

            lvCategories.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int position, int subPosition, long id) {
                    // Cleared so that only the tapped child is shown ticked, not the one passed in
                    // by the caller.
                    mSubCategoryId = 0;
                    categoryId = requestTypes.get(position).getCategoryId();
                    categoryName = requestTypes.get(position).getName();
                    subCategoryId = subItems.get("" + position).get(subPosition).getSubCategoryId();
                    subCategoryName = subItems.get("" + position).get(subPosition).getName();

                    // As with groups, this child always ends up ticked alone, because all flags
                    // are cleared before it is flipped.
                    categoryAdapter.toogle(position, subPosition);
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onBackClick(View view) {
        finish();
    }

    public void onDoneClick(View view) {
        // categoryId is only set by a group or child click, so 0 means the user has not chosen
        // anything.
        if (categoryId == 0) {
            final AlertDialog dialog = new AlertDialog(this);
            String msg = new StringBuilder()
                    .append("You can't leave this empty. Please select at least")
                    .append(" ").append("ONE").append(" ")
                    .append("Category.").toString();
            dialog.setMessage(msg);
            dialog.show();
            return;
        }

        Intent i = new Intent();
        i.putExtra("category_id", categoryId);
        i.putExtra("category_name", categoryName);
        i.putExtra("sub_category_id", subCategoryId);
        i.putExtra("sub_category_name", subCategoryName);

        setResult(RC_GET_CATEGORIES, i);

        finish();
    }

    /**
     * Selection state lives on the RequestType and SubRequestType objects through their filtered
     * flags. allSelected records the last value given to setAllSelected.
     */
    public class CategoryAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private List<RequestType> mItems;
        private HashMap<String, List<SubRequestType>> mSubRequestItems;

        private boolean allSelected;

        public CategoryAdapter(Context context, List<RequestType> items, HashMap<String, List<SubRequestType>> subRequestItems) {
            mContext = context;

            mItems = items;
            mSubRequestItems = subRequestItems;

            // Everything starts ticked when the shared search filter's zone count equals the group
            // count minus one. initControls clears this right after construction.
            if (UMApp.getApp().getSearchFilter().getZones().size() == (mItems.size() - 1)) {
                setAllSelected(true);
            }
        }

        /**
         * Clearing all flags before flipping makes this a single-choice select: the flag goes from
         * false to true.
         */
        public void toogle(int index) {
            setAllSelected(false);

            RequestType group = getGroup(index);
            group.setFiltered(!group.isFiltered());

            notifyDataSetChanged();
        }

        public void toogle(int index, int subIndex) {
            setAllSelected(false);

            SubRequestType child = getChild(index, subIndex);
            child.setFiltered(!child.isFiltered());

            allSelected = false;
            notifyDataSetChanged();
        }

        public boolean isAllSelected() {
            return allSelected;
        }

        /**
         * Sets every group flag, and every child flag for groups that have a child list.
         */
        public void setAllSelected(boolean value) {
            int groupSize = mItems.size();

            for (int i = 0; i < groupSize; i++) {
                getGroup(i).setFiltered(value);
                if (mSubRequestItems.get("" + i) != null) {
                    int childSize = mSubRequestItems.get("" + i).size();

                    for (int j = 0; j < childSize; j++) {
                        getChild(i, j).setFiltered(value);
                    }
                }
            }

            allSelected = value;

            notifyDataSetChanged();
        }

        /**
         * Builds a display label. It is the show_all_zones string when all are selected. Otherwise
         * it joins with ";" the names of groups from index 1 on that are ticked or have a ticked
         * child. For example, with groups [X, A, B], A ticked and one child of B ticked, the
         * result is "A;B".
         */
        public String getString() {
            if (isAllSelected()) {
                return mContext.getString(R.string.show_all_zones);
            } else {
                String display = "";
                int groupSize = mItems.size();

                for (int i = 1; i < groupSize; i++) {
                    if (mItems.get(i).isFiltered()) {
                        display += mItems.get(i).getName() + "" + ";";
                    } else {
                        int childSize = mSubRequestItems.get("" + i).size();

                        for (int j = 0; j < childSize; j++) {
                            if (mSubRequestItems.get("" + i).get(j).isFiltered()) {
                                display += mItems.get(i).getName() + "" + ";";
                                break;
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(display)) {
                    // Drops the trailing ";" left by the loop.
                    display = display.substring(0, display.length() - 1);
                }
                return display;
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            ViewHolder holder;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.item_request_type, null);

                ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                TypefaceTextView tfRequestTitle = (TypefaceTextView) view.findViewById(R.id.tfRequestTitle);
                CheckBox cbChecked = (CheckBox) view.findViewById(R.id.cbChecked);

                LinearLayout llParentDivider = (LinearLayout) view.findViewById(R.id.llParentDivider);
                LinearLayout llChildDivider = (LinearLayout) view.findViewById(R.id.llChildDivider);

                holder = new ViewHolder();
                holder.ivIcon = ivIcon;
                holder.tfRequestTitle = tfRequestTitle;
                holder.cbChecked = cbChecked;

                holder.llParentDivider = llParentDivider;
                holder.llChildDivider = llChildDivider;


                Typeface openSansLight = Typeface.createFromAsset(mContext.getAssets(),
                        String.format("fonts/%s.ttf", "OpenSans-Light"));
                holder.tfRequestTitle.setTypeface(openSansLight);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            SubRequestType child = getChild(groupPosition, childPosition);
            holder.ivIcon.setVisibility(View.INVISIBLE);
            holder.tfRequestTitle.setText(child.getName());

            holder.cbChecked.setVisibility(View.VISIBLE);
            // With mSubCategoryId 5 passed in, the child with id 5 shows ticked until a click
            // resets mSubCategoryId to 0. Inside this branch the checkbox is always set checked.
            if (child.isFiltered() || (mSubCategoryId != 0 && mSubCategoryId == child.getSubCategoryId())) {
                holder.cbChecked.setChecked(child.isFiltered() ? true : (mSubCategoryId != 0 && mSubCategoryId == child.getSubCategoryId()));
            } else {
                holder.cbChecked.setVisibility(View.INVISIBLE);
            }

            holder.llChildDivider.setVisibility(View.VISIBLE);
            holder.llParentDivider.setVisibility(View.GONE);

            return view;
        }

        @Override
        public int getChildrenCount(int groupIndex) {
            // Groups with no stored list report zero children.
            if (mSubRequestItems.get("" + groupIndex) != null) {
                return mSubRequestItems.get("" + groupIndex).size();
            }
            return 0;
        }

        @Override
        public SubRequestType getChild(int groupIndex, int childIndex) {
            // Expects a child list under this group's key, which only holds for indexes the load
            // loop filled.
            return mSubRequestItems.get("" + groupIndex).get(childIndex);
        }

        @Override
        public long getChildId(int groupIndex, int childIndex) {
            return 0;
        }

        @Override
        public RequestType getGroup(int groupIndex) {
            return mItems.get(groupIndex);
        }

        @Override
        public int getGroupCount() {
            return mItems.size();
        }

        @Override
        public View getGroupView(int groupIndex, boolean isExpanded, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.item_request_type, null);

                ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                TypefaceTextView tfRequestTitle = (TypefaceTextView) view.findViewById(R.id.tfRequestTitle);
                CheckBox cbChecked = (CheckBox) view.findViewById(R.id.cbChecked);

                LinearLayout llParentDivider = (LinearLayout) view.findViewById(R.id.llParentDivider);
                LinearLayout llChildDivider = (LinearLayout) view.findViewById(R.id.llChildDivider);

                holder = new ViewHolder();
                holder.ivIcon = ivIcon;
                holder.tfRequestTitle = tfRequestTitle;
                holder.cbChecked = cbChecked;

                holder.llParentDivider = llParentDivider;
                holder.llChildDivider = llChildDivider;

                Typeface openSansRegular = Typeface.createFromAsset(mContext.getAssets(),
                        String.format("fonts/%s.ttf", "OpenSans-Regular"));

                holder.tfRequestTitle.setTypeface(openSansRegular);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            RequestType parent = getGroup(groupIndex);

            holder.cbChecked.setVisibility(View.VISIBLE);

            if (parent.isFiltered()) {
                holder.cbChecked.setChecked(parent.isFiltered());
            } else {
                holder.cbChecked.setVisibility(View.INVISIBLE);
            }

            holder.ivIcon.setVisibility(View.GONE);
            holder.tfRequestTitle.setText(parent.getName());
            holder.cbChecked.setChecked(parent.isFiltered());

            holder.llChildDivider.setVisibility(View.GONE);
            holder.llParentDivider.setVisibility(View.VISIBLE);

            return view;
        }

        @Override
        public long getGroupId(int groupIndex) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupIndex, int childIndex) {
            return true;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TypefaceTextView tfRequestTitle;
            public CheckBox cbChecked;
            LinearLayout llParentDivider;
            LinearLayout llChildDivider;
        }
    }
}
