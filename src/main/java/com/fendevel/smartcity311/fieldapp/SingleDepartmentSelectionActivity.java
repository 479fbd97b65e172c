/*
 * Lets the user pick one department, or one sub-department under it, from lists loaded from the
 * local database, and returns the choice to the calling activity. initList reads every department
 * and its sub-departments keyed by position, and fillExpandableListView prepends a "show all" row
 * and wires the click listeners. The inner adapter renders both list levels from the same shared
 * list and map that the activity reads. Clicks write the chosen ids and names into activity fields
 * and mark a single row through the adapter's filtered flags, and onDoneClick hands those fields
 * back as result extras; incoming extras with the same id keys preselect an earlier choice.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.ProgressDialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.RequestTypeActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.Department;
import com.fendevel.smartcity311.model.SubDepartment;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * This activity show a list of all department and sub department
 * and allows user to select the appropriate department
 */
public class SingleDepartmentSelectionActivity extends RoboActivity {

    private static final String TAG = RequestTypeActivity.class.getSimpleName();
    public static final String EXTRA_REQUEST = "extra_request";
    public static final String EXTRA_DEPARTMENT_NAME = "extra_ward_name";
    public static final String EXTRA_DEPARTMENT_COUNT = "extra_ward_count";
    /**
     * After fillExpandableListView runs, index 0 holds the synthetic "show all" entry, so a list
     * index equals the group position in the view.
     */
    List<Department> departments;
    /**
     * Keys are group positions written as decimal strings ("1", "2", ...); "0" maps to null for
     * the "show all" row, and every lookup here builds its key with "" + position.
     */
    HashMap<String, List<SubDepartment>> departmentHashMap;
    private ProgressDialog pd;
    private boolean isAllDepartmentSelected;
    /**
     * When true, and the app's search filter holds as many departments as were loaded, the adapter
     * constructor starts with every row flagged.
     */
    private boolean isForFilter = true;
    /**
     * Running total that getString adds to; getString does not reset it, so repeated calls build
     * on earlier totals.
     */
    private int counter = 0;
    /**
     * An empty string means no department has been chosen yet; onDoneClick refuses to finish in
     * that case.
     */
    private String departmentId = "";
    private String subDepartmentId = "";
    private String departmentName, subDepartmentName;

    @InjectView(R.id.lvDepartment)
    private ExpandableListView lvDepartment;

    @InjectView(R.id.ivBack)
    private ImageButton ibBack;
    private DepartmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);

        // The extras use the same keys that onDoneClick writes, so a caller can pass a previous
        // result back in to preselect it.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            if(b.containsKey("sub_department_id")) {
                subDepartmentId = b.getString("sub_department_id");
            }
            if(b.containsKey("department_id")) {
                departmentId = b.getString("department_id");
            }
        }

        // A database failure is logged and rethrown unchecked, so activity creation fails instead
        // of showing an empty list.
        try {
            initList();
            // Names of a preselected choice come from the loaded lists, so Done can return them
            // even when no row is clicked.
            for (int g = 0; g < departments.size(); g++) {
                if (!TextUtils.isEmpty(departmentId) && departmentId.equals(departments.get(g).getDepartmentId()))
                    departmentName = departments.get(g).getName();
                // Key g lines up with group g because initList stored sub-departments from "1"
                // upward and fillExpandableListView put the null entry at "0".
                List<SubDepartment> subs = departmentHashMap.get("" + g);
                if (subs != null && !TextUtils.isEmpty(subDepartmentId))
                    for (SubDepartment sd : subs)
                        if (subDepartmentId.equalsIgnoreCase(sd.getId())) subDepartmentName = sd.getName();
            }
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    private void initList() throws SQLException {
        departmentHashMap = new HashMap<String, List<SubDepartment>>();
        departments = UMApp.getApp().getDbHelper().getAll(Department.class);
        // The loop runs one past the size so that key i holds the children of department i - 1,
        // leaving position 0 free for the "show all" row inserted later; with three departments
        // the keys are "1", "2" and "3".
        for (int i = 1; i < departments.size() + 1; i++) {
            List<SubDepartment> tempList = UMApp.getApp().getDbHelper().getDao(SubDepartment.class)
                    .queryBuilder().where().eq("parent_id", departments.get(i - 1).getDepartmentId()).query();
            departmentHashMap.put("" + i, tempList);
        }

        // Must run after the map is filled, because the adapter constructor and setAllSelected
        // walk the map for every group.
        fillExpandableListView();

    }


    private void fillExpandableListView() {
        if (departmentHashMap == null) return;
        departmentHashMap.put("0", null);
        // The "show all" row gets a null child list, so getChildrenCount reports 0 for it and a
        // click on it goes through the group-click path like any department without
        // sub-departments.
        Department allWard = new Department();
        allWard.setId("0");
        allWard.setName(getString(R.string.show_all_department));
        departments.add(0, allWard);
        adapter = new DepartmentAdapter(this);
        lvDepartment.setAdapter(adapter);
        // The constructor may have flagged everything, but this call clears every flag again, so
        // the list always opens with nothing checked by flag.
        adapter.setAllSelected(false);
        lvDepartment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Only groups without sub-departments are chosen by a group click; groups with
                // children just expand or collapse, and the choice is then made on a child.
                // Returning false keeps the default expand handling.
                List<SubDepartment> tmpAreas = departmentHashMap.get("" + groupPosition);

                int size = tmpAreas != null ? departmentHashMap.get("" + groupPosition).size() : 0;

                if(size == 0) {
                    departmentId = departments.get(groupPosition).getDepartmentId();
                    departmentName = departments.get(groupPosition).getName();
                    subDepartmentId = "";
                    subDepartmentName = "";
                    // toogle clears every flag first and then inverts this one, so the clicked
                    // group always ends up checked and all other rows unchecked; clicking it a
                    // second time keeps it checked.
                    adapter.toogle(groupPosition);
                }
                return false;
            }
        });

        lvDepartment.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                subDepartmentId = "";
                // A child click records both its parent department and the sub-department,
                // replacing any earlier choice at either level.
                departmentId = departments.get(groupPosition).getDepartmentId();
                departmentName = departments.get(groupPosition).getName();

                subDepartmentId = departmentHashMap.get("" + groupPosition).get(childPosition).getId();
                subDepartmentName = departmentHashMap.get("" + groupPosition).get(childPosition).getName();

                // Same clear-then-invert step as the group toggle, so exactly one child is flagged
                // afterwards.
                adapter.toogle(groupPosition, childPosition);
                return false;
            }
        });
    }

    /**
     * Finishes without setting a result, so the caller receives the default cancelled result.
     */
    public void backClick(View view) {
        finish();
    }

    /**
     * Done button click listener
     *
     * @param view Clicked view
     */
    public void onDoneClick(View view) {
        // departmentName is set only by a click or by a match in onCreate, so it can still be null
        // here when a preselected id matched no loaded department.
        if(TextUtils.isEmpty(departmentId)) {
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage(R.string.alert_select_department);
            alert.show();
            return;
        }
        // sub_department_id is an empty string when a department without sub-departments was
        // chosen by a group click.
        Intent i = new Intent();
        i.putExtra("department_id", departmentId);
        i.putExtra("department_name", departmentName);
        i.putExtra("sub_department_id", subDepartmentId);
        i.putExtra("sub_department_name", subDepartmentName);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Custom ExpendableListView adapter to show department and areas
     */
    public class DepartmentAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private boolean allSelected;

        public DepartmentAdapter(Context context) {
            mContext = context;
            // departments.size() - 1 discounts the "show all" row, so this comparison relies on
            // that row having been inserted before the adapter is built.
            if (UMApp.getApp().getSearchFilter().getDepartments().size() == departments.size() - 1
                    && isForFilter) {
                setAllSelected(true);
            }
        }

        public void toogle(int group) {
            // Because setAllSelected(false) has just cleared the flag, the inversion below always
            // sets it to true.
            setAllSelected(false);
            Department department = getGroup(group);
            department.setFiltered(!department.isFiltered());
            notifyDataSetChanged();
        }

        public void toogle(int group, int child) {
            setAllSelected(false);
            SubDepartment department = getChild(group, child);
            department.setFiltered(!department.isFiltered());
            allSelected = false;
            notifyDataSetChanged();
        }

        public boolean isAllSelected() {
            return allSelected;
        }

        public void setAllSelected(boolean allSelected) {
            // Gives every group and every child in the map the same flag, skipping null child
            // lists such as the "show all" row, then redraws the list.
            for (int i = 0; i < departments.size(); i++) {
                getGroup(i).setFiltered(allSelected);
                if (departmentHashMap.get("" + i) != null) {

                    for (int j = 0; j < departmentHashMap.get("" + i).size(); j++) {
                        getChild(i, j).setFiltered(allSelected);
                    }
                }
            }
            this.allSelected = allSelected;

            notifyDataSetChanged();
        }

        public String getString() {
            // Collects names of departments from index 1 onward (skipping "show all") that are
            // flagged themselves or have a flagged child, joined by semicolons. Example: A flagged
            // with 3 children, and B unflagged with 1 of its 2 children flagged, gives "A;B" and
            // adds 3 + 1 = 4 to counter.
            String result = "";
            if (isAllSelected())
                return mContext.getString(R.string.show_all_department);
            else {
                for (int i = 1; i < departments.size(); i++) {
                    if (departments.get(i).isFiltered()) {
                        result += departments.get(i).getName();
                        result += ";";

                        // A flagged department counts as 1 when it has no children, otherwise as
                        // the number of its children, flagged or not.
                        if (departmentHashMap.get("" + i) == null || departmentHashMap.get("" + i).size() == 0)
                            counter++;
                        else counter += departmentHashMap.get("" + i).size();
                    } else {
                        if (departmentHashMap.get("" + i) != null) {
                            counter += getFilteredSubChild(departmentHashMap.get("" + i));
                            // The name is added once per department, however many of its children
                            // are flagged, hence the break.
                            for (int j = 0; j < departmentHashMap.get("" + i).size(); j++)
                                if (departmentHashMap.get("" + i).get(j).isFiltered()) {
                                    result += departments.get(i).getName();
                                    result += ";";
                                    break;
                                }
                        }
                    }
                }
            }
            // Drops the trailing semicolon; when nothing is flagged the empty string is returned
            // unchanged.
            return result.isEmpty() ? result : result.substring(0, result.length() - 1);
        }

        public int getFilteredSubChild(List<SubDepartment> list) {
            int c = 0;

            for (SubDepartment sd : list)
                if (sd.isFiltered()) c++;

            return c;
        }

        @Override
        public SubDepartment getChild(int groupPosition, int childPosition) {
            // The list is non-null here only for groups whose getChildrenCount is above zero,
            // which are the only groups the list view asks children for.
            return departmentHashMap.get("" + groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every id is 0 and hasStableIds returns false, so the list view does not depend on
            // these ids.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its holder in the view tag; the font is loaded from assets only
            // when a new row is inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_request_type, null);
                final ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                final TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
                final CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
                final LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
                final LinearLayout llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);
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
            SubDepartment department = departmentHashMap.get("" + groupPosition).get(childPosition);
            holder.ivIcon.setVisibility(View.INVISIBLE);
            holder.tfRequestTitle.setText(department.getName());
            holder.cbChecked.setVisibility(View.VISIBLE);
            // A child shows a checkbox when it is flagged or when its id equals subDepartmentId
            // ignoring case, which lets a preselected sub-department appear checked before any
            // click; otherwise the checkbox is hidden but keeps its space.
            if (!department.isFiltered() && (TextUtils.isEmpty(subDepartmentId) || !department.getId().equalsIgnoreCase(subDepartmentId)))
                holder.cbChecked.setVisibility(View.INVISIBLE);
            else
                holder.cbChecked.setChecked(department.isFiltered() || !TextUtils.isEmpty(subDepartmentId) && department.getId().equalsIgnoreCase(subDepartmentId) ? true : false);
            holder.llChildDivider.setVisibility(View.VISIBLE);
            holder.llParentDivider.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (departmentHashMap.get("" + groupPosition) != null)
                return departmentHashMap.get("" + groupPosition).size();
            else
                return 0;
        }

        @Override
        public Department getGroup(int groupPosition) {
            return departments.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return departments.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_request_type, null);
                final ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                final TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
                final CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
                final LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
                final LinearLayout llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);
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
            Department department = departments.get(groupPosition);

            // A group row is checked only through its flag, so a preselected department id alone
            // shows no check on its group row.
            holder.cbChecked.setVisibility(View.VISIBLE);
            if (department.isFiltered())
                holder.cbChecked.setChecked(department.isFiltered());
            else holder.cbChecked.setVisibility(View.INVISIBLE);

            holder.ivIcon.setVisibility(View.GONE);
            holder.tfRequestTitle.setText(department.getName());
            holder.cbChecked.setChecked(department.isFiltered());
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
         * Caches a row's child views so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            public CheckBox cbChecked;
            ImageView ivIcon;
            TypefaceTextView tfRequestTitle;
            LinearLayout llParentDivider;
            LinearLayout llChildDivider;
        }
    }
}
