/*
 * Lets the user pick departments and sub-departments in a two-level checklist and returns the
 * choice to the calling screen. Data comes either from intent extras handed back by an earlier run
 * or from the database. Children are kept in a map keyed by their group's position as a string.
 * The adapter then inserts a synthetic "all departments" group at position 0, so positions and
 * keys line up. Check clicks go through the adapter's toggle methods, which keep the child, group
 * and all-row flags consistent; on done, a background task builds a semicolon-separated summary
 * and an id list, writes every flag to the database in filter mode, and then sets the result or
 * shows an alert.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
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
import com.fendevel.smartcity311.fieldapp.overview.UniqueUserTimeActivity;
import com.fendevel.smartcity311.model.Department;
import com.fendevel.smartcity311.model.SubDepartment;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Activity for department selection
 * 
 */
public class SelectDepartmentActivity extends RoboActivity {

	private static final String TAG = RequestTypeActivity.class
			.getSimpleName();

	/**
	 * RoboGuice injects both views when setContentView runs in onCreate, so they can be used from
	 * fillExpandableListView on.
	 */
	@InjectView(R.id.ivBack)
	private ImageButton ibBack;
	// department list
	@InjectView(R.id.lvDepartment)
	private ExpandableListView lvDepartment;

	/* KEYS */
	// Intent extra bundle keys
	public static final String EXTRA_REQUEST = "extra_request";
	/**
	 * EXTRA_REQUEST carries the summary text; this key carries the value of counter.
	 */
	public static final String EXTRA_DEPARTMENT_COUNT = "extra_ward_count";
	/**
	 * Put into the result only when counter ends at exactly 1.
	 */
	public static final String EXTRA_DEPARTMENT_NAME = "extra_ward_name";

	/**
	 * Created in fillExpandableListView; it stays null when no data was loaded, and the done task
	 * checks for that.
	 */
	private DepartmentAdapter adapter;
	/**
	 * Once the adapter is built, index 0 holds the synthetic all-departments entry and the real
	 * departments start at index 1.
	 */
	private List<Department> departments;
	/**
	 * Keys are group positions as strings. "0" maps to null for the all-row, and each higher key
	 * maps to the children of the department at that position; a department without
	 * sub-departments gets an empty list.
	 */
	private HashMap<String, List<SubDepartment>> departmentHashMap;
	/**
	 * Read from the extras, then overwritten with the checked ids when done is pressed.
	 */
	private ArrayList<String> departmentIds;
	/**
	 * Held on the activity so that onPostExecute can dismiss the dialog that onPreExecute showed.
	 */
	private ProgressDialog pd;

	/**
	 * True when the screen edits the app-wide search filter and saves to the database. False when
	 * the caller passed "all_department", in which case the selection is only handed back through
	 * the result.
	 */
	private boolean isForFilter = true;
	/**
	 * When true, rows freshly loaded from the database start unchecked instead of checked.
	 */
	private boolean isSelectNone;
	private boolean isAllDepartmentSelected;
	/**
	 * Running count of selected units. getString adds to it without resetting it, and the done
	 * task resets and recounts it only in filter mode.
	 */
	private int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_department);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// These keys match the ones onPostExecute writes back in non-filter mode, so a caller
			// can reopen the screen with the earlier selection.
			if (extras.containsKey("header")) {
				departments = (List<Department>) extras.getSerializable("header");
			}
			if (extras.containsKey("department_ids")) {
				departmentIds = (ArrayList<String>) extras.getSerializable("department_ids");
			}
			if (extras.containsKey("collection")) {
				departmentHashMap = (HashMap<String, List<SubDepartment>>) extras.getSerializable("collection");
			}
			if (extras.containsKey("all_department")) {
				isAllDepartmentSelected = extras.getBoolean("all_department");
				isForFilter = false;
			}
			if (extras.containsKey("is_select_none")) {
				isSelectNone = extras.getBoolean("is_select_none");
			}
		}

		// The saved state is reused only when both the department list and the child map came in
		// through the extras; otherwise everything is loaded from the database.
		if (departments != null && departmentHashMap != null) {
			fillExpandableListView();
		} else {
			// initialization
			try {
				initList();
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
				// onCreate cannot declare SQLException, so after logging, the failure is rethrown
				// as an unchecked exception.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Initializing department list
	 * @throws SQLException 
	 */
	private void initList() throws SQLException {

		departmentHashMap = new HashMap<String, List<SubDepartment>>();
		departments = UMApp.getApp().getDbHelper()
				.getAll(Department.class);
		// Counting from 1 and reading index i-1 makes each map key one more than the department's
		// current index. That matches its position once the adapter inserts the all-row at 0; for
		// example, the department at index 2 is stored under "3" and becomes group 3.
		for (int i = 1; i < departments.size() + 1; i++) {
			SubDepartment item;
			Where<SubDepartment, ?> where = UMApp.getApp().getDbHelper()
					.getDao(SubDepartment.class).queryBuilder().where();
			List<SubDepartment> subList = where.eq("parent_id", departments.get(i-1).getDepartmentId()).query();
			// Every loaded department and child starts checked, or unchecked when is_select_none
			// was true.
			departments.get(i - 1).setFiltered(!isSelectNone);
			for (int j = 0; j < subList.size(); j++) {
				item = subList.get(j);
				item.setFiltered(!isSelectNone);
				subList.set(j, item);
			}
			departmentHashMap.put(String.valueOf(i), subList);
		}
		fillExpandableListView();

	}

	/**
	 * Adds data to expandable listbox
	 */
	private void fillExpandableListView() {
		if (departmentHashMap == null) {
			return;
		}

		// The all-row has no children: getChildrenCount returns 0 for it, and the loops that test
		// for null skip it.
		departmentHashMap.put("0", null);
		// The adapter constructor inserts the all-row into departments, so the loop below already
		// counts it and expands it along with every real group.
		adapter = new DepartmentAdapter(this);
		lvDepartment.setAdapter(adapter);
		// expanding all parent groups
		for (int departmentIndex = 0; departmentIndex < departments.size(); departmentIndex++) {
			lvDepartment.expandGroup(departmentIndex);
		}

		// Returning true marks the click as handled. The toggle also flags the shared search
		// filter as changed.
		lvDepartment.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				UMApp.getApp().getSearchFilter().setChanged(true);
				adapter.toogle(groupPosition, childPosition);
				return true;
			}
		});
	}

	/**
	 * Closes the screen without applying changes
	 * @param view
	 */
	public void backClick(View view) {
		finish();
	}

	// on done click
	public void onDoneClick(View view) {
		// From Honeycomb on, execute() runs tasks one at a time on a single background thread, so
		// the thread pool is named explicitly there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new DataProcessingTask().execute();
		} else {
			new DataProcessingTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	
	/**
	 * Getting department selected list
	 * @return List of department
	 */
	private List<String> getDepartments() {
		// Returns null when either list is missing, and an empty list when nothing is checked.
		List<String> departments = null;
		if (this.departments == null || this.departmentHashMap == null) {
			return departments;
		}
		departments = new ArrayList<String>();
		// Starts at 1 to skip the all-row, so i is both the list index and the map key.
		for (int i = 1; i < this.departments.size(); i++) {

			// A department with sub-departments adds the ids of its checked children and never its
			// own id. One without sub-departments adds its own department id if it is checked.
			// Example: A is checked with children a1 and a2, and B has no children and is checked;
			// the result is a1, a2, B.
			if (departmentHashMap.get(String.valueOf(i)) != null
					&& departmentHashMap.get(String.valueOf(i)).size() > 0) {
				for (int count = 0; count < departmentHashMap
						.get(String.valueOf(i)).size(); count++) {
					if (departmentHashMap.get(String.valueOf(i)).get(count)
							.isFiltered()) {
						departments.add(departmentHashMap.get(String.valueOf(i))
								.get(count).getId());
					}
				}
			} else {
				if (this.departments.get(i).isFiltered()) {
					departments.add(this.departments.get(i).getDepartmentId());

				}
			}

		}

		return departments;
	}
	
	/* Department custom expandable list adapter */
	public class DepartmentAdapter extends BaseExpandableListAdapter {

		/**
		 * True only when every real group is checked; getString reads it to return the
		 * all-departments label.
		 */
		private boolean allSelected;
		private Context mContext;

		/**
		 * Builds the synthetic all-row and inserts it at index 0, which moves each real department
		 * up by one to match its map key. Example: 5 departments are loaded and the search filter
		 * holds 5, so the all-row is checked and setAllSelected(true) checks every group and
		 * child.
		 */
		public DepartmentAdapter(Context context) {
			mContext = context;
			Department department = new Department();
			department.setName(mContext
					.getString(R.string.show_all_department));
			// In filter mode this compares against departments.size() before the insert, that is,
			// the real count. The test below runs after the insert and subtracts one to get the
			// same count. Outside filter mode the all_department extra decides.
			department.setFiltered(isForFilter ? UMApp.getApp()
					.getSearchFilter().getDepartments().size() == departments
					.size() && isForFilter : isAllDepartmentSelected);
			departments.add(0, department);
			if ((UMApp.getApp().getSearchFilter().getDepartments().size() == departments
					.size() - 1 && isForFilter) || isAllDepartmentSelected) {
				setAllSelected(true);
			}
		}

		/**
		 * Flips a real group and copies its new state to all of its children. The all-row is then
		 * checked only if every group from 1 on is checked; with no real groups the loop never
		 * runs and the all-row stays unchecked.
		 */
		public void toogle(int groupPosition) {
			Department group = getGroup(groupPosition);
			group.setFiltered(!group.isFiltered());
			SubDepartment subDept;
			if (departmentHashMap.get(String.valueOf(groupPosition)) != null) {
				for (int i = 0; i < departmentHashMap.get(
						String.valueOf(groupPosition)).size(); i++) {
					subDept = getChild(groupPosition, i);
					subDept.setFiltered(group.isFiltered());
				}
			}
			boolean isAllGroupSelected = false;
			for (int index = 1; index < departments.size(); index++) {
				if (!departments.get(index).isFiltered()) {
					isAllGroupSelected = false;
					break;
				}
				isAllGroupSelected = true;
			}
			getGroup(0).setFiltered(isAllGroupSelected);
			allSelected = isAllGroupSelected;
			notifyDataSetChanged();
		}

		/**
		 * Turning a child on checks its group once all of its siblings are checked, and checks the
		 * all-row once every group is. Turning a child off always unchecks its group and the
		 * all-row. Example: group 2 has children x and y, with y checked; checking x checks group
		 * 2, and if groups 1 and 3 are also checked, it checks the all-row too.
		 */
		public void toogle(int groupPosition, int childPosition) {
			SubDepartment child = getChild(groupPosition, childPosition);
			child.setFiltered(!child.isFiltered());
			boolean isAllSelected = false;
			if (child.isFiltered()) {
				if (departmentHashMap.get(String.valueOf(groupPosition)) != null) {
					for (int i = 0; i < departmentHashMap.get(
							String.valueOf(groupPosition)).size(); i++) {
						if (!departmentHashMap.get(
								String.valueOf(groupPosition)).get(i)
								.isFiltered()) {
							isAllSelected = false;
							break;
						}
						isAllSelected = true;
					}
				}
				// If siblings are still off, isAllSelected stays false and the group keeps its
				// current flag.
				if (isAllSelected) {
					getGroup(groupPosition).setFiltered(true);
					for (int index = 1; index < departments.size(); index++) {
						if (!departments.get(index).isFiltered()) {
							isAllSelected = false;
							break;
						}
						isAllSelected = true;
					}
				}
			} else {
				getGroup(groupPosition).setFiltered(false);
				isAllSelected = false;
			}
			allSelected = isAllSelected;
			getGroup(0).setFiltered(isAllSelected);
			notifyDataSetChanged();
		}

		public boolean isAllSelected() {
			return allSelected;
		}

		/**
		 * Applies one state to every group, the all-row included, and to all their children. The
		 * all-row's null child list is skipped.
		 */
		public void setAllSelected(boolean allSelected) {
			for (int i = 0; i < departments.size(); i++) {
				getGroup(i).setFiltered(allSelected);
				if (departmentHashMap.get(String.valueOf(i)) != null) {
					for (int j = 0; j < departmentHashMap.get(
							String.valueOf(i)).size(); j++) {
						getChild(i, j).setFiltered(allSelected);
					}
				}
			}
			this.allSelected = allSelected;
			notifyDataSetChanged();
		}

		/**
		 *  Getting department names separated by semicolons
		 * @return Department name
		 */
		public String getString() {
			// When every group is checked, it returns the label without counting anything.
			if (isAllSelected()) {
				return mContext.getString(R.string.show_all_department);
			}
			String hierarchyNodeName = "";
			for (int groupPosition = 1; groupPosition < departments.size(); groupPosition++) {
				if (departments.get(groupPosition).isFiltered()) {
					hierarchyNodeName += departments.get(groupPosition).getName();
					hierarchyNodeName += ";";

					if (departmentHashMap.get(String.valueOf(groupPosition)) == null
							|| departmentHashMap.get(String.valueOf(groupPosition)).size() == 0) {
						counter++;
					} else {
						counter += departmentHashMap.get(
								String.valueOf(groupPosition)).size();
					}
				} else {
					if (departmentHashMap.get(String.valueOf(groupPosition)) != null) {
						counter += getFilteredSubChild(departmentHashMap.get(String.valueOf(groupPosition)));
						for (int childPosition = 0; childPosition < departmentHashMap
								.get(String.valueOf(groupPosition)).size(); childPosition++) {
							if (departmentHashMap
									.get(String.valueOf(groupPosition))
									.get(childPosition).isFiltered()) {
								hierarchyNodeName += departments.get(groupPosition).getName();
								hierarchyNodeName += ";";
								// The name is added once per group, however many of its children
								// are checked.
								break;
							}
						}
					}
				}
			}
			// Drops the trailing ";". An empty string stays empty, and the done task treats that
			// as no selection.
			if (!TextUtils.isEmpty(hierarchyNodeName)) {
				hierarchyNodeName = hierarchyNodeName.substring(0,
						hierarchyNodeName.length() - 1);
			}
			return hierarchyNodeName;
		}

		public int getFilteredSubChild(List<SubDepartment> subDept) {
			int count = 0;
			for (SubDepartment department : subDept) {
				if (department.isFiltered()) {
					count++;
				}
			}
			return count;
		}

		/* Data holder for department */
		private class ViewHolder {
			ImageView ivIcon;
			TypefaceTextView tfRequestTitle;
			public CheckBox cbChecked;
			LinearLayout llParentDivider;
			LinearLayout llChildDivider;
		}

		/**
		 * Child rows use the request-type layout with the light font. The typeface is loaded only
		 * when a new row is inflated.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_request_type,
						null);
				// UI Bindings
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

				Typeface TTR = Typeface.createFromAsset(mContext.getAssets(),
						String.format("fonts/%s.ttf", "OpenSans-Light"));
				holder.tfRequestTitle.setTypeface(TTR);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SubDepartment child = departmentHashMap.get(
					String.valueOf(groupPosition)).get(childPosition);
			// INVISIBLE keeps the icon's space and so indents the child title, while group rows
			// use GONE.
			holder.ivIcon.setVisibility(View.INVISIBLE);
			holder.tfRequestTitle.setText(child.getName());
			holder.cbChecked.setChecked(child.isFiltered());
			// The listener is set on every bind because recycled rows are reused at other
			// positions; it captures the positions of this bind.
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

		@Override
		public int getChildrenCount(int groupPosition) {
			if (departmentHashMap.get(String.valueOf(groupPosition)) != null) {
				return departmentHashMap.get(String.valueOf(groupPosition))
						.size();
			} else {
				return 0;
			}

		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Only valid for groups whose map value is not null, so never for group 0.
		 */
		@Override
		public SubDepartment getChild(int groupPosition, int childPosition) {

			return departmentHashMap.get(String.valueOf(groupPosition)).get(
					childPosition);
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
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_request_type,
						null);
				// UI Bindings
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
				Typeface TTR = Typeface.createFromAsset(mContext.getAssets(),
						String.format("fonts/%s.ttf", "OpenSans-Regular"));
				holder.tfRequestTitle.setTypeface(TTR);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Department headerTitle = departments.get(groupPosition);
			// Group 0's checkbox flips everything through setAllSelected, and the other groups go
			// through toogle(group).
			holder.cbChecked.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (groupPosition == 0) {
						setAllSelected(!isAllSelected());
					} else {
						toogle(groupPosition);
					}
					UMApp.getApp().getSearchFilter().setChanged(true);
				}
			});

			holder.ivIcon.setVisibility(View.GONE);
			holder.tfRequestTitle.setText(headerTitle.getName());
			holder.cbChecked.setChecked(headerTitle.isFiltered());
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
	}

	/* save all changes in background */
	private class DataProcessingTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Summary from getString, later sent as EXTRA_REQUEST.
		 */
		String hierarchyNodeName = "";
		/**
		 * Name of the first checked sub-department, set only in the filter-mode save loop.
		 */
		String wardName = "";
		/**
		 * Set when a database write throws.
		 */
		boolean isSaveFailed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pd = new ProgressDialog(SelectDepartmentActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.progress_dialog_applying_filter));
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			if (adapter == null) {
				return null;
			}
			// The summary and the id list are built in both modes, before the early return for the
			// non-filter case or an empty selection.
			hierarchyNodeName = adapter.getString();
			departmentIds = (ArrayList<String>) getDepartments();
			if (!isForFilter || TextUtils.isEmpty(hierarchyNodeName)) {
				return null;
			}
			// Reset here so that in filter mode the result counts only the checked sub-departments
			// from the loop below, not getString's tally.
			counter = 0;
			try {
				// Starting at 1 keeps the synthetic all-row out of the database. Every real group
				// and every child is written, checked or not, so unchecked states are stored too.
				for (int groupPosition = 1; groupPosition < adapter
						.getGroupCount(); groupPosition++) {
					UMApp.getApp()
							.getDbHelper()
							.createOrUpdate(adapter.getGroup(groupPosition));
					for (int childPosition = 0; childPosition < adapter
							.getChildrenCount(groupPosition); childPosition++) {
						SubDepartment item = adapter.getChild(
								groupPosition, childPosition);
						if (item.isFiltered()) {
							counter++;
							// The first checked child's name is kept, for use only when the count
							// ends at 1.
							if (counter == 1) {
								wardName = item.getName();
							}
							UMApp.getApp().getDbHelper().createOrUpdate(item);
						}
						else {
							UMApp.getApp().getDbHelper().createOrUpdate(item);
						}
					}
				}
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
				// onPostExecute says the save failed and keeps the screen open.
				isSaveFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed before any alert or finish.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			// No adapter means no data was loaded, so the screen closes without setting a result.
			if (adapter == null) {
				finish();
				return;
			}

			// A failed save, or an empty summary (nothing is checked), gives the user an alert and
			// the screen stays open.
			if (isSaveFailed) {
				AlertDialog dialog = new AlertDialog(SelectDepartmentActivity.this);
				dialog.setMessage("Could not save the departments.");
				dialog.show();
			} else if (!TextUtils.isEmpty(hierarchyNodeName)) {
				Intent data = new Intent();
				data.putExtra(EXTRA_REQUEST, hierarchyNodeName);
				data.putExtra(EXTRA_DEPARTMENT_COUNT, counter);
				data.putExtra("department_ids", departmentIds);
				// Removing the all-row and its "0" key returns the lists to their loaded form.
				// Passing them back in as "header" and "collection" lets a new adapter insert the
				// all-row again.
				if (!isForFilter) {
					departments.remove(0);
					departmentHashMap.remove("0");
					data.putExtra("header",
							(ArrayList<Department>) departments);
					data.putExtra("collection", departmentHashMap);
					data.putExtra("all_department", adapter.isAllSelected());
					data.putExtra("sub_department_count", counter);
				} else {
					// In filter mode the app-wide search filter reloads its departments and
					// sub-departments after the database writes above.
					UMApp.getApp().getSearchFilter().loadDepartment();
					UMApp.getApp().getSearchFilter().loadSubDepartment();
				}
				if (counter == 1) {
					data.putExtra(EXTRA_DEPARTMENT_NAME, wardName);
				}
				// The request constant from UniqueUserTimeActivity is passed as the result code,
				// not RESULT_OK.
				setResult(UniqueUserTimeActivity.RC_GET_DEPARTMENT, data);
				finish();
				
			} else {
				AlertDialog dialog = new AlertDialog(SelectDepartmentActivity.this);
				dialog.setMessage(R.string.alert_select_department);
				dialog.show();
			}
		}
	}
}
