/*
 * Lets the user pick officer roles from a list that comes either from the caller's extras or from
 * every UserRole row in the database. In multi-select mode a made-up "all" row sits at index 0; in
 * single-click mode each row acts like a radio button and there is no "all" row. Row and checkbox
 * clicks go through setAllSelected or toogle, which flip each role's filtered flag and set
 * isFilterChanged. Done starts DataProcessingTask, which builds a comma-joined name summary and a
 * code list. It then either returns them as RESULT_OK or shows an alert when nothing is selected.
 * The role list and the summary fields are shared by the UI callbacks, the adapter and the task.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.ProgressDialog;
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

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectMultipleUserRoleActivity extends AppCompatActivity
{

    /**
     * The same keys are read from the launching intent in onCreate and written to the result
     * intent in onPostExecute.
     */
    public static final String EXTRA_COUNT = "extra_count";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_REQUEST = "extra_request";
    public static final String EXTRA_CODES = "extra_role_codes";
    public static final String EXTRA_IS_ALL_SELECTED = "extra_is_all_selected";
    public static final String EXTRA_IS_SINGLE_CLICK = "extra_is_single_click";

    private ListView lvUserRoles;
    private List<UserRole> userRoleList;
    private ArrayList<String> userRoleCodeList;
    private UserRoleAdapter adapter;
    /**
     * Number of checked roles counted by the adapter's getString; it stays 0 when everything is
     * selected.
     */
    private int counter = 0;
    /**
     * Comma-joined names of the checked roles, or the "all" label. An empty value at Done blocks
     * the result.
     */
    private String requestString = "";
    private boolean isAllselected = true;
    /**
     * When true, exactly one row can be checked and fillList adds no "all" row, so index 0 is a
     * real role.
     */
    private boolean isSingleClick = false;
    /**
     * Set by any row or checkbox click. Done only runs the processing task when it is set.
     */
    private boolean isFilterChanged;
    private Toolbar toolbar;
    private TextView tvActionBarTitle;
    private ProgressDialog pd;
    private boolean isForListFilter;
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_user_role);

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {

            // A list supplied here makes initControls show it instead of reading the database.
            if (extras.containsKey(EXTRA_DATA))
            {
                userRoleList = (ArrayList<UserRole>) extras.getSerializable(EXTRA_DATA);
            }

            if ( extras.containsKey(EXTRA_DATA))
            {
                userRoleCodeList = (ArrayList<String>) extras.getSerializable(EXTRA_CODES);
            }

            if (extras.containsKey(EXTRA_IS_ALL_SELECTED))
                isAllselected = extras.getBoolean(EXTRA_IS_ALL_SELECTED);

            if (extras.containsKey(EXTRA_IS_SINGLE_CLICK))
                isSingleClick = extras.getBoolean(EXTRA_IS_SINGLE_CLICK);

            if (extras.containsKey(EXTRA_REQUEST))
                requestString = extras.getString(EXTRA_REQUEST);

            if (extras.containsKey(EXTRA_COUNT))
                counter = extras.getInt(EXTRA_COUNT);
        }
        initControls();
    }

    private void initToolbar() 
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvActionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvActionBarTitle.setText(getString(R.string.officer_role));
    }

    private void initControls() 
    {

        initToolbar();
        lvUserRoles = (ListView) findViewById(R.id.lvUserRoles);
        adapter = new UserRoleAdapter();
        lvUserRoles.setAdapter(adapter);
        lvUserRoles.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // In multi-select mode row 0 is the "all" row: clicking it sets every row to the
                // opposite of row 0's current state.
                if(position == 0 && !isSingleClick)
                    setAllSelected(!userRoleList.get(position).isFiltered());
                else 
                    toogle(position);

                // isForListFilter is never assigned in this class, so it keeps the default false
                // and this step does not run, unlike the checkbox listener, which always flags the
                // search filter.
                if (isForListFilter)
                    UMApp.getApp().getSearchFilter().setChanged(true);

                isFilterChanged = true;
            }
        });

        // A passed-in list goes straight to fillList; otherwise initList loads the table first.
        if(userRoleList != null)
        {
            fillList();
        }
        else 
        {
            try 
            {
                initList();
            } 
            catch (SQLException e) 
            {
                LogTag.e(e.getMessage());
                throw new RuntimeException(e);
            }
        }
    }

    private void initList() throws SQLException 
    {
        // Guard so a list already in place is not reloaded; initList then always continues to
        // fillList.
        if (userRoleList == null)
        {
            userRoleList = new ArrayList<>();
            try
            {
                // If the read fails, the error goes on to initControls, which rethrows it.
                List<UserRole> userRoles = UMApp.getApp().getDbHelper().getAll(UserRole.class);
                userRoleList.addAll(userRoles);
            } 
            catch (SQLException e) 
            {
                e.printStackTrace();
                throw e;
            }
        }

        fillList();
    }

    public void fillList() 
    {
        if(!isSingleClick)
        {
            // The "all" row is a bare UserRole with only a name and a flag, inserted at index 0.
            // It takes its checked state from the incoming EXTRA_IS_ALL_SELECTED, which defaults
            // to true.
            UserRole allRoleType = new UserRole();
            allRoleType.setFiltered(isAllselected);
            allRoleType.setName(getString(R.string.all_officer_roles));
            userRoleList.add(0, allRoleType);
        }
        if (adapter != null) 
            adapter.notifyDataSetChanged();
    }

    public void backClick(View v)
    {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.filter_office_role, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle item selection
        switch (item.getItemId()) 
        {
            case R.id.action_done:
                // The menu's done action takes the same path as the Done button, with no view.
                onDoneClick(null);
                return true;
    
            // Up navigation acts like Back. It then falls through to the superclass handler rather
            // than returning true.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onDoneClick(View view)
    {
        if (isFilterChanged)
        {
            // Before Honeycomb, execute() already ran tasks on a pool. From Honeycomb on,
            // execute() runs tasks one at a time, so the pool executor is named explicitly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                new DataProcessingTask().execute();
            else
                new DataProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
            finish();
    }

    /**
     * Sets every row, including the "all" row at index 0, so the header checkbox matches the
     * roles.
     */
    public void setAllSelected(boolean isSelected) 
    {
        for(UserRole userRole : userRoleList)
            userRole.setFiltered(isSelected);

        isAllselected = isSelected;
        adapter.notifyDataSetChanged();

    }
    
    public void toogle(int position) 
    {
        // Multi-select: flip the clicked row, then recompute whether every real role is checked.
        if(!isSingleClick) 
        {
            UserRole userRoleType = userRoleList.get(position);
            userRoleType.setFiltered(!userRoleType.isFiltered());

            boolean allSelected = true;

            // Real roles are found by name, not index, because the "all" row carries the
            // all_officer_roles label. The first unchecked role stops the scan. Example: rows
            // [All, A✓, B✓], unchecking B makes allSelected false, so row 0 is cleared.
            for (int i=0; i < userRoleList.size(); i++)
            {
                if (!userRoleList.get(i).getName().equals(getString(R.string.all_officer_roles)))
                {
                    if (!userRoleList.get(i).isFiltered() && !isSingleClick)
                    {
                        allSelected = false;
                        break;
                    }
                    else if (isSingleClick && position != i)
                        userRoleList.get(i).setFiltered(false);
                    else
                        userRoleList.get(i).setFiltered(true);

                }
            }

            userRoleList.get(0).setFiltered(allSelected);
            isAllselected = allSelected;
        }
        else
        {
            // Single-click: the clicked row is set and every other row is cleared, so at most one
            // is filtered.
            for (int i=0; i < userRoleList.size(); i++)
            {
                if (position == i)
                    userRoleList.get(i).setFiltered(true);
                else
                    userRoleList.get(i).setFiltered(false);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns codes of every checked role row, leaving out the synthetic "all" row. Returns null
     * only when there is no list.
     */
    private ArrayList<String> getUserRoleCodes()
    {
        // Local list that the caller stores into the field of the same name.
        ArrayList<String> userRoleCodeList = null;

        if (userRoleList != null)
        {
            if (userRoleList != null)
            {
                userRoleCodeList = new ArrayList<>();

                // In single-click mode index 0 is a real role and counts. Example: rows [All, A✓,
                // B, C✓] in multi-select mode yield A's and C's codes.
                for (int i = 0; i < userRoleList.size(); i++)
                    if (userRoleList.get(i).isFiltered() && (isSingleClick || i != 0))
                        userRoleCodeList.add(String.valueOf(userRoleList.get(i).getCode()));

            }
        }

        return userRoleCodeList;
    }

    /**
     * Inner adapter that reads the activity's userRoleList directly, so changes to that list need
     * notifyDataSetChanged to show.
     */
    public class UserRoleAdapter extends BaseAdapter 
    {
        @Override
        public int getCount() 
        {
            if (userRoleList == null)
                return 0;
    
            return userRoleList.size();
        }
    
        @Override
        public Object getItem(int position) 
        {
            return null;
        }
    
        @Override
        public long getItemId(int position) 
        {
            return 0;
        }
    
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    
            if (convertView == null) 
            {
                // Rows are inflated once and then reused through the ViewHolder kept in the tag,
                // so lookups and typeface loading happen only for new views.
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
    
                // The font is created for each newly inflated row, not on each bind.
                Typeface tf = Typeface.createFromAsset(getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
                holder.tfRequestTitle.setTypeface(tf);
    
                convertView.setTag(holder);
            } 
            else 
                holder = (ViewHolder) convertView.getTag();
    
            final UserRole userRole = userRoleList.get(position);
    
            holder.tfRequestTitle.setText(userRole.getName());
            holder.cbChecked.setChecked(userRole.isFiltered());
            // A new listener is set on every bind so it captures this row's current position and
            // role. It mirrors the row click, but it always marks the global search filter as
            // changed.
            holder.cbChecked.setOnClickListener(new View.OnClickListener()
            {
    
                @Override
                public void onClick(View v) 
                {
                    if(position == 0 && !isSingleClick)
                        setAllSelected(!userRole.isFiltered());
                    else 
                        toogle(position);
                    
                    UMApp.getApp().getSearchFilter().setChanged(true);
                    isFilterChanged = true;
                }
            });
    
            // Every row shows the child divider and hides the parent divider.
            holder.llChildDivider.setVisibility(View.VISIBLE);
            holder.llParentDivider.setVisibility(View.GONE);
            // The "all" row drops its icon space entirely; role rows keep an invisible icon so
            // their titles line up.
            if(position == 0 && !isSingleClick)
                holder.ivIcon.setVisibility(View.GONE);
            else 
                 holder.ivIcon.setVisibility(View.INVISIBLE);
    
            return convertView;
        }
    
        /**
         * Rebuilds requestString and counter from the row flags and returns the summary. It runs
         * on the task's background thread and writes activity fields.
         */
        public String getString() 
        {
            requestString ="";
            counter = 0;
            if(isAllselected) 
            {
                requestString = UMApp.getApp().getString(R.string.all_officer_roles);
            }
            else
            {
                // Starts at 1 to skip the "all" row. Example: [All, A✓, B, C✓] gives "A,C," with
                // counter 2, and the trailing comma is trimmed in onPostExecute.
                for (int i = 1; i < userRoleList.size(); i++) 
                {
                    if(userRoleList.get(i).isFiltered() == false)
                        isAllselected = false;
                    else 
                    {
                        requestString += userRoleList.get(i).getName() + ",";
                        counter++;
                    }
                }
            }
            return requestString;
        }
    
        /**
         * Caches the row's child views so reused rows skip findViewById.
         */
        private class ViewHolder 
        {
            LinearLayout llParentDivider;
            LinearLayout llChildDivider;
            ImageView ivIcon;
            TypefaceTextView tfRequestTitle;
            public CheckBox cbChecked;
        }
    }

    /**
     * Runs after Done when something changed. It shows a blocking dialog, computes the summary and
     * codes in the background, then delivers the result or an alert on the UI thread.
     */
    private class DataProcessingTask extends AsyncTask<Void, Void, Void>
    {

        private String selectedString = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog can't be dismissed by the user; only onPostExecute closes it.
            pd = new ProgressDialog(SelectMultipleUserRoleActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_applying_filter));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {

            if (!isFilterChanged)
                return null;

            // Must run before reading requestString in onPostExecute, because getString resets and
            // refills it.
            selectedString = adapter.getString();

            userRoleCodeList = getUserRoleCodes();

            // A null list only happens when there are no rows; it is replaced so the result always
            // carries a list.
            if(userRoleCodeList == null)
            {
                userRoleCodeList = new ArrayList<>();
            }

            if (isForListFilter)
                try
                {
                    // Only role rows are saved: nothing in single-click mode, and index 0 is
                    // skipped in multi-select mode. Any SQL failure aborts the task with an
                    // unchecked exception.
                    for (int i = 0; i < userRoleList.size(); i++)
                    {
                        if (!isSingleClick && i != 0)
                            UMApp.getApp().getDbHelper().createOrUpdate(userRoleList.get(i));

                    }
                }
                catch (SQLException e)
                {
                    LogTag.e(e.getMessage());
                    throw new RuntimeException(e);
                }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            if (pd != null && pd.isShowing())
                pd.dismiss();

            // Empty only when not all-selected and no role is checked. The screen then stays open
            // with an alert and returns nothing.
            if(requestString == null || TextUtils.isEmpty(requestString))
            {
                final AlertDialog alertDialog = new AlertDialog(SelectMultipleUserRoleActivity.this);
                alertDialog.setMessage(R.string.alert_select_role);
                alertDialog.show();
                return ;
            }
            else 
            {

                Intent intent = new Intent();
                if (!isForListFilter)
                {
                    // Drops the "all" row before the list goes out, so a list passed back in
                    // through EXTRA_DATA gets a single new one from fillList. The adapter's list
                    // shrinks too, but finish follows.
                    if (!isSingleClick)
                        userRoleList.remove(0);
                    intent.putExtra("data", ((ArrayList) userRoleList));
                }
                // Trims the last separator, e.g. "A,C," becomes "A,C".
                if (requestString != null && requestString.endsWith(","))
                    intent.putExtra(EXTRA_REQUEST, requestString.substring(0, requestString.length() - 1));
                else
                    intent.putExtra(EXTRA_REQUEST, requestString != null && !TextUtils.isEmpty(requestString) ? requestString : getString(R.string.all_officer_roles));
                // When isForListFilter is set, this list still holds the "all" row at index 0.
                intent.putExtra(EXTRA_DATA, ((ArrayList) userRoleList));
                intent.putExtra(EXTRA_CODES, userRoleCodeList);
                intent.putExtra(EXTRA_IS_ALL_SELECTED, isAllselected);
                intent.putExtra(EXTRA_COUNT, counter);
                // Back, or Done with nothing changed, finishes without calling setResult, so the
                // caller gets Activity's default cancelled result.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
