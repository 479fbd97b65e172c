/*
 * Shows officer roles as a single-choice list and returns the choice to the caller as result
 * extras. onCreate reads any previous list, label, count and all-selected flag from the incoming
 * extras. initControls binds UserRoleAdapter. When no list came in, initList loads roles with code
 * 5 or less from the database and may put an "all roles" row first. Row taps and checkbox taps
 * both go through toogle and set isFilterChanged; Done then runs DataProcessingTask, which
 * rebuilds the label, count and flag through the adapter's getString and sends them back with the
 * list, while without a change the screen just closes.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.UserRole;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectSingleUserRoleActivity extends AppCompatActivity{
    public static final String EXTRA_REQUEST = "extra_request";
    public static final String EXTRA_COUNT = "extra_count";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_IS_ALL_SELECTED = "extra_is_all_selected";
    public static final String EXTRA_IS_SINGLE_CLICK = "extra_is_single_click";
    /**
     * Backing list for the adapter: either the list handed back from an earlier run or one built
     * from the database. Its filtered flags are the selection state.
     */
    private List<UserRole> userRoleList;
    private ListView lvUserRoles;
    private Toolbar toolbar;
    private ProgressDialog pd;
    private TextView tvActionBarTitle;
    /**
     * counter, requestString and isAllselected start from the extras and are overwritten by
     * getString before the result is sent.
     */
    private int counter = 0;
    private String requestString = "";
    /**
     * Defaults to true, so a first visit with no extras adds the "all roles" row already checked.
     */
    private boolean isAllselected = true;
    private UserRoleAdapter adapter;
    /**
     * Set by any row or checkbox tap; onDoneClick builds a result only when it is true.
     */
    private boolean isFilterChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_role);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_DATA)) {
                // A list passed in is reused as is, flags included, and skips both the database
                // load and the "all roles" insertion in initList.
                userRoleList = (ArrayList<UserRole>) extras.getSerializable(EXTRA_DATA);
            }
            if (extras.containsKey(EXTRA_REQUEST)) {
                requestString = extras.getString(EXTRA_REQUEST);
            }
            if (extras.containsKey(EXTRA_COUNT)) {
                counter = extras.getInt(EXTRA_COUNT);
            }
            if (extras.containsKey(EXTRA_IS_ALL_SELECTED)) {
                isAllselected = extras.getBoolean(EXTRA_IS_ALL_SELECTED);
            }
        }
        initControls();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvActionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        setSupportActionBar(toolbar);
        // The title is shown through tvActionBarTitle, so the built-in title is hidden; the up
        // arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvActionBarTitle.setText(getString(R.string.officer_role));
    }

    private void initControls(){
        initToolbar();
        lvUserRoles = (ListView)findViewById(R.id.lvUserRoles);
        // The adapter is set before the list is filled, so fillList and toogle have an adapter to
        // notify.
        adapter = new UserRoleAdapter();
        lvUserRoles.setAdapter(adapter);
        lvUserRoles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toogle(position);
                isFilterChanged= true ;

            }
        });
        // An incoming list only needs a redraw; otherwise initList loads the roles from the
        // database.
        if(userRoleList != null){
            fillList();
        }else{
            try {
                initList();
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
                // Database errors surface as an unchecked exception from onCreate.
                throw new RuntimeException(e);
            }
        }
    }

    private void initList() throws SQLException {
        if(userRoleList == null){
            userRoleList = new ArrayList<UserRole>();
            try {
                Dao<UserRole, Integer> userRolesDao = UMApp.getApp().getDbHelper().getDao(UserRole.class);
                // Only roles whose code is at most 5 are offered, and all of them start unchecked.
                List<UserRole> userRoles = userRolesDao.queryBuilder().where().le("code", 5).query();
                for(UserRole role : userRoles){
                    role.setFiltered(false);
                }
                userRoleList.addAll(userRoles);
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }
        }
        // When the "all roles" row is added it is checked and every loaded role is not, so the
        // screen opens with only that row ticked; with isAllselected false no such row exists.
        if(isAllselected){
            // "all roles" entry placed at the top of the list
            UserRole role = new UserRole();
            // Code 0 plus the all_officer_roles name mark this row; getString recognises it by
            // name when deciding whether to skip index 0.
            role.setCode(0);
            role.setFiltered(isAllselected);
            role.setName(getString(R.string.all_officer_roles));
            userRoleList.add(0, role);
        }
        fillList();
    }

    public void fillList() {
        // Only a redraw is needed, since the data already lives in userRoleList.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    public void backClick(View v){
        finish();
    }

    public void onDoneClick(View v){
            // Without a change the screen closes with no result data, so the caller keeps its
            // previous values.
            if(isFilterChanged){
                // Before Honeycomb, execute already ran tasks in parallel; later versions need
                // executeOnExecutor with the thread pool to avoid the default serial queue.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) new DataProcessingTask().execute();
                else new DataProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else finish();

    }

    /**
     * Sets every row, including any "all roles" row, to the same flag, then redraws.
     */
    public void setAllSelected(boolean isAllSelected){
        for(UserRole role : userRoleList){
            role.setFiltered(isAllSelected);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps a single check: the chosen index becomes filtered and every other row is cleared.
     * Picking the "all roles" row at index 0 therefore clears all specific roles, and picking a
     * role clears the "all roles" row.
     */
    public void toogle(int index) {
        for (int i = 0; i < userRoleList.size(); i++) {
            if (index == i) {
                userRoleList.get(i).setFiltered(true);
            } else {
                userRoleList.get(i).setFiltered(false);
            }

        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_office_role, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home case breaks out to the super call after onBackPressed; only action_done
                // reports the item as handled directly.
                onBackPressed();
                break;
            case R.id.action_done:
                onDoneClick(null);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class UserRoleAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if(userRoleList == null) return 0;
            else return userRoleList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_request_type, null);
                holder = new ViewHolder();
                ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
                CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
                LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
                LinearLayout llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);
                holder.ivIcon = ivIcon;
                holder.tfRequestTitle = tfRequestTitle;    			
                holder.cbChecked = cbChecked;
                holder.llParentDivider = llParentDivider;
                holder.llChildDivider = llChildDivider;
                Typeface font = Typeface.createFromAsset(getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
                holder.tfRequestTitle.setTypeface(font);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserRole role = userRoleList.get(position);
            holder.tfRequestTitle.setText(role.getName());    		
            holder.cbChecked.setChecked(role.isFiltered());
            // A new listener is attached on every bind, replacing the one from the row's previous
            // position, so the captured position matches the role now shown.
            holder.cbChecked.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toogle(position);
                    // Only the checkbox path marks the app-wide search filter as changed; a row
                    // tap sets isFilterChanged alone.
                    UMApp.getApp().getSearchFilter().setChanged(true);
                    isFilterChanged = true;
                }
            });
            holder.llChildDivider.setVisibility(View.VISIBLE);
            holder.llParentDivider.setVisibility(View.GONE);
            // INVISIBLE hides the icon but keeps its space in the row layout.
            holder.ivIcon.setVisibility(View.INVISIBLE);    		
            return convertView;
        }

        private class ViewHolder {
            public CheckBox cbChecked;
            TypefaceTextView tfRequestTitle;
            LinearLayout llParentDivider;
            LinearLayout llChildDivider;
            ImageView ivIcon;
        }

        /**
         * Rebuilds requestString and counter from the checked rows after the "all roles" row. For
         * example, with roles A and C checked the result is "A,C," and counter is 2. Any unchecked
         * role sets isAllselected to false, unless the "all roles" row itself is checked.
         */
        public String getString() {
            requestString = "";
            counter = 0;
            // Index 0 is skipped only when its name equals the all_officer_roles text, so a list
            // without that row counts every entry.
            int start = !userRoleList.isEmpty() && TextUtils.equals(userRoleList.get(0).getName(), SelectSingleUserRoleActivity.this.getString(R.string.all_officer_roles)) ? 1 : 0;
            for (int i = start; i < userRoleList.size(); i++) {
                if (!userRoleList.get(i).isFiltered()) {
                    isAllselected = false;
                } else {
                    requestString = requestString + userRoleList.get(i).getName() + ",";
                    counter++;
                }
            }
            // Example: with the "all roles" row checked and roles A, B and C clear, the loop
            // leaves "" and 0 and sets the flag false, then this check sets it back to true.
            if (start == 1 && userRoleList.get(0).isFiltered()) {
                isAllselected = true;
            }
            return requestString;
        }	
    }

    private class DataProcessingTask extends AsyncTask<Void, Void, Void>{
        private String selectedString = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by touch or back, so it stays up until onPostExecute.
            pd = new ProgressDialog(SelectSingleUserRoleActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_applying_filter));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Repeats the onDoneClick check; getString runs off the main thread and rewrites
            // requestString, counter and isAllselected before onPostExecute reads them.
            if(!isFilterChanged) return null;
            selectedString = adapter.getString();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing())
                pd.dismiss();
            // An alert appears only when requestString is null; an empty string, meaning no
            // specific role is checked, continues to the else branch.
            if (requestString == null && TextUtils.isEmpty(requestString)) {
                AlertDialog alertDialog = new AlertDialog(SelectSingleUserRoleActivity.this);
                alertDialog.setMessage(R.string.alert_select_role);
                alertDialog.show();
            } else {
                    Intent single = new Intent();
                    // The list, flags included, goes back under both "data" and "extra_data";
                    // "extra_data" equals EXTRA_DATA, so the next launch can reuse it.
                    single.putExtra("data", (ArrayList<UserRole>) userRoleList);
                    if (requestString != null && !TextUtils.isEmpty(requestString)) {
                        // The trailing comma is dropped, so "A,C," becomes "A,C".
                        single.putExtra("extra_request", requestString.substring(0, requestString.length() - 1));
                    } else {
                        // Reached only with an empty requestString, so the label falls back to the
                        // all_officer_roles text.
                        single.putExtra("extra_request", requestString != null && !TextUtils.isEmpty(requestString) ? requestString : getString(R.string.all_officer_roles));
                    }
                    single.putExtra("extra_data", (ArrayList<UserRole>) userRoleList);
                    // These keys match the EXTRA_ constants, so the caller can pass the values
                    // straight back when reopening the screen.
                    single.putExtra("extra_is_all_selected", isAllselected);
                    single.putExtra("extra_count", counter);
                    setResult(RESULT_OK, single);
                    finish();
            }
        }
    }
}
