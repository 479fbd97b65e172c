/*
 * Lets the user pick an officer from a user list fetched from the server, and hands that officer
 * back to the calling activity through the result intent. A FetchUsersByRoleTask is built from the
 * zone, ward and filter type in the launching intent, plus the department and role codes chosen in
 * two picker activities. Its result fills listUsers and the displayed copy filterListUsers. Typing
 * in the search box narrows filterListUsers from listUsers through UserListAdapter.filter, and
 * tapping a row packs that user into the result and finishes. Applying or resetting the filter
 * panel recomputes isDefaultFilter, refreshes the toolbar menu icon and fetches again.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.tasks.FetchUsersByRoleTask;
import com.fendevel.smartcity311.model.UserRole;
import com.fendevel.smartcity311.network.result.FetchUserResult;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ImageCache;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectOfficerActivity extends AppCompatActivity {

    /**
     * Keys under which a tapped row's id, its "first last" name and the whole serializable user
     * are put into the result intent.
     */
    public static final String EXTRA_REQUEST_USER_NAME = "extra_request.user.name";
    public static final String EXTRA_REQUEST_USER_ID = "extra_request.user.id";
    public static final String EXTRA_REQUEST_USER = "extra_request.user";
    /**
     * Request codes that onActivityResult uses to tell the department picker's result from the
     * role picker's.
     */
    public static final int RC_GET_DEPARTMENT = 93;
    public static final int RC_GET_ROLE = 94;

    /**
     * Filled from the launching intent's extras in onCreate; any absent key leaves its field null,
     * and that null is handed to the fetch task unchanged.
     */
    String zoneName, wardName, type, filterType, selectedUserRole;
    /**
     * Department ids come back from the department picker; both "" and "0" mean no department
     * filter, and getUserData turns "0" into "" before sending.
     */
    private String departmentId, departmentName, subDepartmentId, subDepartmentName;

    private boolean isForFavorite;
    private ListView lvUsers;
    private UserListAdapter mAdapter;
    /**
     * Full result of the last successful fetch; the search box filters from this list and never
     * changes it.
     */
    private List<InnerUser> listUsers = new ArrayList<InnerUser>();
    /**
     * Subset the adapter shows. The fetch callback and filter clear and refill it in place, so the
     * adapter always reads this same list object.
     */
    private List<InnerUser> filterListUsers = new ArrayList<InnerUser>();
    private List<String> favIds = new ArrayList<String>();
    private ImageView ivClose;
    private Toolbar toolbar;
    private TextView tvActionBarTitle;
    /**
     * True when neither a department nor a role code narrows the fetch; onPrepareOptionsMenu picks
     * the filter icon from it.
     */
    private boolean isDefaultFilter = true;
    /**
     * Lets the first menu preparation hide the filter item; later preparations, triggered by
     * supportInvalidateOptionsMenu, show it.
     */
    private boolean isFirstTime = true;
    private FetchUsersByRoleTask fetchUsersByRoleTask;
    private EditText edName;
    private TextView tvDepartment, tvUserRole;
    private LinearLayout llFilter, llSearch, llDepartment;
    /**
     * Role entries with their filtered flags, as last returned by the role picker; they are sent
     * back to it so it reopens with the same choices.
     */
    private List<UserRole> listUserRole;
    private String userRoleStrings = "";
    /**
     * Passed to the role picker and read back from its result; the reset action does not change
     * it.
     */
    private boolean isAllRoleSelected = true;

    /**
     * Reads the optional extras before initControls runs, because initControls uses type and
     * filterType to decide whether to load favourites and whether to fetch at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_officer);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("zone_name")) {
                zoneName = data.getString("zone_name");
            }
            if (data.containsKey("ward_name")) {
                wardName = data.getString("ward_name");
            }
            if (data.containsKey("type")) {
                type = data.getString("type");
            }
            if (data.containsKey("filter_type")) {
                filterType = data.getString("filter_type");
            }
        }
        initControls();
    }

    /**
     * The toolbar's own title is hidden and a custom TextView shows the screen title; the up arrow
     * enabled here arrives as android.R.id.home in onOptionsItemSelected.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvActionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvActionBarTitle.setText(getString(R.string.select_officer));
    }

    /**
     * Binds the views and the adapter. It then either opens the filter panel without fetching, so
     * the list stays empty until Apply or Reset is pressed, or shows the search box and fetches
     * immediately.
     */
    void initControls() {
        lvUsers = (ListView) findViewById(R.id.lvUsers);
        ivClose = (ImageView) findViewById(R.id.ivClose);

        tvDepartment = (TextView) findViewById(R.id.tvDepartment);
        tvUserRole = (TextView) findViewById(R.id.tvUserRole);
        llFilter = (LinearLayout) findViewById(R.id.llFilter);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        llDepartment = (LinearLayout) findViewById(R.id.llDepartment);

        edName = (EditText) findViewById(R.id.edName);
        initToolbar();
        mAdapter = new UserListAdapter();
        lvUsers.setAdapter(mAdapter);

        // A "favorite" type shows the favourite icon on every row and makes row taps do nothing.
        if (type != null && type.equalsIgnoreCase("favorite")) {
            isForFavorite = true;
            initFavData();
        }
        int role = UMApp.getApp().getPrefs().getUserRole();

        // Only user roles 2, 3 and 4 start with the department filter panel open
        if (filterType != null && filterType.equals("department_filter") && (role == 2 || role == 3
                || role == 4)) {
            llFilter.setVisibility(View.VISIBLE);
            // The department row is shown only when the app runs as smartcity; the same check is
            // repeated when the panel is opened from the menu.
            llDepartment.setVisibility(UMApp.getApp().isSmartcity() ? View.VISIBLE : View.GONE);
            llSearch.setVisibility(View.GONE);
        } else {
            llFilter.setVisibility(View.GONE);
            llSearch.setVisibility(View.VISIBLE);
            getUserData();
        }
        // Each edit re-filters from listUsers, so deleting characters widens the results again;
        // the clear icon shows only while there is text.
        edName.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                mAdapter.filter(editable.toString());
                if (editable.toString().length() == 0) {
                    ivClose.setVisibility(View.GONE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before,
                                      int count) {
                edName.getText().toString().toLowerCase(Locale.getDefault());
            }
        });
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Sets the cleared ids to "" rather than null, so the next fetch still sends one empty value
     * per field: departmentIds ["", ""] and usercodes [""].
     */
    public void onResetFilterClick(View view) {
        departmentId = "";
        subDepartmentId = "";
        selectedUserRole = "";
        tvUserRole.setText(getString(R.string.show_all_user_role));
        tvDepartment.setText(getString(R.string.show_all_department));
        llFilter.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        isDefaultFilter = true;
        supportInvalidateOptionsMenu();

        // Marks only the code-0 entry as filtered, so the role picker reopens with "all roles"
        // chosen.
        if (listUserRole != null) {
            for (UserRole role : listUserRole) {
                // Code 0 is the "all roles" entry
                if (role.getCode() == 0) {
                    role.setFiltered(true);
                } else {
                    role.setFiltered(false);
                }
            }
        }
        getUserData();
    }

    /**
     * The filter stays default when the department id is null, "" or "0" and the role code is
     * null, "" or "0". For example, departmentId "0" with selectedUserRole "5" gives
     * isDefaultFilter false. The menu is then re-prepared so its icon follows, and the list is
     * fetched again.
     */
    public void onApplyFilterClick(View v) {
        llFilter.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        if (departmentId == null) {
            isDefaultFilter = true;
        } else {
            if (departmentId != null && (departmentId.equals("0") || TextUtils.isEmpty(departmentId))) {
                isDefaultFilter = true;
            } else {
                isDefaultFilter = false;
            }
        }

        if (selectedUserRole != null && !selectedUserRole.equals("0") && !TextUtils.isEmpty(selectedUserRole)) {
            isDefaultFilter = false;
        }
        supportInvalidateOptionsMenu();
        getUserData();
    }

    /**
     * The cast holds because listUserRole is only ever assigned the ArrayList read back from this
     * picker's result.
     */
    public void onSelectUserRoleClick(View v) {
        Intent i = new Intent(this, SelectMultipleUserRoleActivity.class);
        i.putExtra("extra_is_all_selected", isAllRoleSelected);
        if (listUserRole != null) {
            i.putExtra("extra_data", (ArrayList<UserRole>) listUserRole);
        }
        startActivityForResult(i, RC_GET_ROLE);
    }

    /**
     * Passes only non-empty ids, so the picker can start from the current department and
     * sub-department.
     */
    public void onSelectDepartmentClick(View v) {
        Intent i = new Intent(this, SingleDepartmentSelectionActivity.class);
        if (subDepartmentId != null && !TextUtils.isEmpty(subDepartmentId)) {
            i.putExtra("sub_department_id", subDepartmentId);
        }
        if (departmentId != null && !TextUtils.isEmpty(departmentId)) {
            i.putExtra("department_id", departmentId);
        }
        startActivityForResult(i, RC_GET_DEPARTMENT);
    }

    /**
     * Reads filterListUsers directly, so any code that changes that list must call
     * notifyDataSetChanged afterwards, as filter and the fetch callback do.
     */
    public class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterListUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Lowercases the query with the default locale and keeps a user when the author name, zone
         * name or ward name contains it; the else-if chain adds each user at most once. A missing
         * zone or ward counts as "Other", so the query "oth" also matches every user without a
         * zone. An empty query copies all of listUsers back.
         */
        public void filter(String text) {

            String charText = text.toLowerCase(Locale.getDefault());
            filterListUsers.clear();
            if (charText.length() == 0) {
                filterListUsers.addAll(listUsers);

            } else {
                for (InnerUser user : listUsers) {
                    if (user.getAuthorName().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        filterListUsers.add(user);
                    } else if (UMApp.getApp().getDefualtValue(user.getZoneName(), "Other")
                            .toLowerCase(Locale.getDefault()).contains(charText)) {
                        filterListUsers.add(user);
                    } else if (UMApp.getApp().getDefualtValue(user.getWardName(), "Other")
                            .toLowerCase(Locale.getDefault()).contains(charText)) {
                        filterListUsers.add(user);
                    }
                }
            }
            notifyDataSetChanged();
        }


        /**
         * Reuses a recycled row through its ViewHolder tag, then rebinds every field for the user
         * at this position.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder = null;
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                view = mInflater.inflate(R.layout.item_user, null);
                holder = new ViewHolder();
                holder.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
                holder.tvDesignation = (TextView) view.findViewById(R.id.tvDesignation);
                holder.ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
                holder.tvZone = (TextView) view.findViewById(R.id.tvZone);
                holder.tvWard = (TextView) view.findViewById(R.id.tvWard);
                holder.llZoneWard = (LinearLayout) view.findViewById(R.id.llZoneWard);
                holder.ibFav = (ImageView) view.findViewById(R.id.ibFav);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.ibFav.setVisibility(isForFavorite ? View.VISIBLE : View.GONE);
            // The placeholder is set first so a recycled row does not keep the previous user's
            // avatar while the new thumbnail loads.
            holder.ivAvatar.setImageResource(UMApp.getApp().getPlaceHolder());
            final InnerUser user;
            user = filterListUsers.get(position);
            holder.llZoneWard.setVisibility(View.VISIBLE);
            holder.tvAuthor.setText(user.getAuthorName());
            holder.tvDesignation.setText(user.getDesignation() == null ? "Designation: Other" : "Designation: " + user.getDesignation());

            holder.tvZone.setText(UMApp.getApp().getDefualtValue(user.getZoneName(), "Other"));
            holder.tvWard.setText(UMApp.getApp().getDefualtValue(user.getWardName(), "Other"));

            ImageCache.getInstance().loadDrawable(user.getAvatar_url().getThumb(), holder.ivAvatar, UMApp.getApp().getPlaceHolder());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The user is read from filterListUsers at tap time, not at bind time, so it
                    // reflects the list as it is when the row is tapped.
                    if (!isForFavorite) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_REQUEST_USER_ID, filterListUsers.get(position).getId());
                        intent.putExtra(EXTRA_REQUEST_USER_NAME, filterListUsers.get(position).getFirst_name() + " " + filterListUsers.get(position).getLast_name());
                        intent.putExtra(EXTRA_REQUEST_USER, (Serializable) filterListUsers.get(position));
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView tvAuthor, tvWard, tvZone, tvDesignation;
            ImageView ivAvatar, ibFav;
            LinearLayout llZoneWard;
        }

    }

    /**
     * Shows a blocking progress dialog; without a connection it dismisses the dialog and returns,
     * leaving the lists unchanged. Otherwise it builds a fresh task on each call, hands it the
     * current filters and runs it. The listener then replaces both lists with the result and
     * redraws the list.
     */
    public void getUserData() {
        final ProgressDialog pd = new ProgressDialog(
                SelectOfficerActivity.this);

        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();
        if (noInternet()) {
            pd.dismiss();
            return;
        }

        fetchUsersByRoleTask = new FetchUsersByRoleTask(SelectOfficerActivity.this);

        fetchUsersByRoleTask.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                FetchUserResult result = fetchUsersByRoleTask.getResult();

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // Both lists are replaced wholesale, so text still in the search box is not
                // applied to the new data until it is edited again.
                listUsers.clear();
                filterListUsers.clear();
                if (success) {
                    // Reads users from the task result only on success; on failure the result may
                    // be null and is checked before use.
                    listUsers.addAll(result.getUser());
                    filterListUsers.addAll(result.getUser());
                } else {
                    if (result != null && result.getError() != null) {
                        // Error code 104 carries a URL to open in the browser
                        if (result.getError().getCode() == 104) {
                            String url = result.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else if (result != null && result.getError() != null) {
                            AlertDialog ad = new AlertDialog(SelectOfficerActivity.this);
                            ad.setMessage(result.getError().getMessage());
                            ad.show();
                        }
                    } else {
                        // A failure that carries no error object falls back to a generic
                        // fetch-error message.
                        AlertDialog ad = new AlertDialog(SelectOfficerActivity.this);
                        ad.setMessage(getString(R.string.error_fetch_officer));
                        ad.show();
                    }
                }
                mAdapter.notifyDataSetChanged();

            }
        });
        // "0" is treated as "all" elsewhere in this class; here it is cleared to "" so the request
        // carries an empty value instead.
        if (departmentId != null && departmentId.equals("0"))
            departmentId = "";
        if (selectedUserRole != null && selectedUserRole.equals("0"))
            selectedUserRole = "";
        fetchUsersByRoleTask.setZoneName(zoneName);
        fetchUsersByRoleTask.setWardName(wardName);
        fetchUsersByRoleTask.setFilterType(filterType);
        // Null ids are left out. With departmentId "12" and no sub-department the request carries
        // ["12"]; before any picker result or reset, both lists are empty.
        ArrayList<String> departmentIds = new ArrayList<>();
        if (departmentId != null)
            departmentIds.add(departmentId);
        if (subDepartmentId != null)
            departmentIds.add(subDepartmentId);
        ArrayList<String> userrole = new ArrayList<>();
        if (selectedUserRole != null)
            userrole.add(selectedUserRole);

        fetchUsersByRoleTask.setDepartmentIds(departmentIds);
        fetchUsersByRoleTask.setUsercodes(userrole);

        // From Honeycomb on, execute() runs AsyncTasks one at a time, so the thread pool executor
        // is named so this fetch need not wait behind other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            fetchUsersByRoleTask.execute();
        } else {
            fetchUsersByRoleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Collects into favIds the ids of locally stored users whose type column is "favorite"; a
     * database error is printed, and favIds keeps whatever was collected so far.
     */
    public void initFavData() {
        try {
            List<InnerUser> favList = UMApp.getApp().getDbHelper().getDao(InnerUser.class).queryBuilder().where().eq("type", "favorite").query();
            if (favList != null) {
                for (InnerUser issue : favList) {
                    favIds.add(issue.getId());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void btnBackClick(View view) {
        finish();
    }

    /**
     * Clearing the text fires the watcher, which restores the full list through filter("").
     */
    public void onEditTextClear(View v) {
        edName.setText("");
        ivClose.setVisibility(View.GONE);

    }


    /**
     * A picker closed without returning data delivers null, which is ignored so the current
     * filters stay.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;

        switch (requestCode) {
            // Only keys present in the result overwrite the stored ids and names; the label shows
            // the department name unless the id is null, "" or "0".
            case RC_GET_DEPARTMENT:
                Bundle b = data.getExtras();
                if (b.containsKey("department_id")) {
                    departmentId = b.getString("department_id");
                }
                if (b.containsKey("department_name")) {
                    departmentName = b.getString("department_name");
                }

                if (b.containsKey("sub_department_id")) {
                    subDepartmentId = b.getString("sub_department_id");
                }
                if (b.containsKey("sub_department_name")) {
                    subDepartmentName = b.getString("sub_department_name");

                }

                if (departmentId != null) {
                    if (!departmentId.equals("") && !departmentId.equals("0"))
                        tvDepartment.setText(departmentName);
                    else
                        tvDepartment.setText(getResources().getString(R.string.show_all_department));
                } else
                    tvDepartment.setText(getResources().getString(R.string.show_all_department));
                break;

            // Each flagged role overwrites selectedUserRole, so the code of the last flagged entry
            // in list order wins: codes 0, 5 and 7 with 5 and 7 flagged give "7". If none is
            // flagged, the previous code stays. The label shows the picker's text, or the "all
            // roles" text when that is null.
            case RC_GET_ROLE:
                Bundle bundle = data.getExtras();
                isAllRoleSelected = data.getExtras().getBoolean("extra_is_all_selected");
                userRoleStrings = data.getExtras().getString("extra_request");
                if (bundle.containsKey("extra_data")) {
                    listUserRole = (ArrayList<UserRole>) bundle.getSerializable("extra_data");
                    for (UserRole role : listUserRole) {
                        if (role.isFiltered())
                            selectedUserRole = role.getCode() + "";
                    }

                }

                if (userRoleStrings != null) {
                    tvUserRole.setText(userRoleStrings);
                } else
                    tvUserRole.setText(getResources().getString(R.string.show_all_user_role));

                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_office_selection, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_filter:
                // Toggles only the filter panel; unlike onCreate and the apply and reset handlers,
                // it leaves the search box visible. Returning true consumes the item.
                if (llFilter.getVisibility() == View.VISIBLE) {
                    llFilter.setVisibility(View.GONE);
                } else {
                    llFilter.setVisibility(View.VISIBLE);
                    llDepartment.setVisibility(UMApp.getApp().isSmartcity() ? View.VISIBLE : View.GONE);
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The first preparation hides the first menu item. Every later one, such as the
        // re-preparation supportInvalidateOptionsMenu triggers after apply or reset, shows it with
        // an icon chosen from isDefaultFilter.
        if (isFirstTime) {
            isFirstTime = false;
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
            int resourceId = isDefaultFilter ? R.drawable.home_filter : R.drawable.home_filter_default;
            menu.getItem(0).setIcon(resourceId);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
