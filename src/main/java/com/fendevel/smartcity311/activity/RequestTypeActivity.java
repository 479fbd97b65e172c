/*
 * Shows request categories and their subcategories as an expandable list read from the database,
 * lets the user toggle subcategories, and saves the choice when Done is pressed. onCreate reads
 * the intent extras and then builds the adapter in initList. onDoneClick depends on that adapter,
 * and so does DataProcessingTask, which saves every group and child off the UI thread through
 * SaveIntoDatabase. The task then either returns the selection to the caller as a result or
 * reloads the shared search filter and opens ViewReportsActivity. The shared search filter's
 * changed flag is set on each child click and cleared in resetSearchFilterChange.
 */
package com.fendevel.smartcity311.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.adapter.RequestTypeAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.ViewReportsActivity;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.utils.LogTag;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RequestTypeActivity extends RoboActivity
{
    public static final String EXTRA_REQUEST = "extra_request";
    public static final String EXTRA_ASK_FOR_CATEGORY = "ask_for_category";
    public static final String EXTRA_SUB_CAT_COUNT = "extra_sub_cat_count";
    public static final String EXTRA_SUB_CAT_NAME = "extra_sub_cat_name";
    private static final String TAG = "RequestTypeActivity";
    private ProgressDialog pd;
    private RequestTypeAdapter adapter;
    /**
     * onCreate reads this key to pick the role filter, and the same key is set to true on the
     * intent that opens ViewReportsActivity.
     */
    private String EXTRA_IS_REPORT = "extra.is.report";
    private boolean isReport = false;
    private boolean isAskForCategory = false;
    @InjectView(R.id.lvRequestTypes)
    private ExpandableListView lvRequestTypes;
    @InjectView(R.id.ivBack)
    private ImageButton ibBack;
    @InjectView(R.id.tfSubmit)
    private TextView ibNext;

    /**
     * Set by SaveIntoDatabase: counter is how many subcategories are filtered, and subCategoryText
     * is the name of the first one found.
     */
    int counter = 0;
    String subCategoryText = "";
    /**
     * Written on the background thread, then read in onPostExecute to decide between the failure
     * alert and continuing.
     */
    boolean isSaveFailed;
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_type);

        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            if (b.containsKey(EXTRA_IS_REPORT))
            {
                isReport = b.getBoolean(EXTRA_IS_REPORT);
            }
            if (b.containsKey("title"))
            {
                title = b.getString("title");
            }
            // The key only has to be present; its value is never read.
            if (b.containsKey(EXTRA_ASK_FOR_CATEGORY))
            {
                isAskForCategory = true;
            }
            if (isAskForCategory)
            {
                // The submit view is only made visible in ask-for-category mode.
                ibNext.setVisibility(View.VISIBLE);
            }
        }

        try
        {
            initList();
        }
        catch (SQLException e)
        {
            LogTag.e(e.getMessage());
            // Rethrown so the activity does not carry on without an adapter, which onDoneClick and
            // the task both dereference.
            throw new RuntimeException(e);
        }
    }

    private void initList() throws SQLException
    {
        HashMap<String, List<SubRequestType>> subRequests = new HashMap<String, List<SubRequestType>>();
        List<RequestType> groupTitles;
        int appVersion = UMApp.getAppVersion(RequestTypeActivity.this);
        if (isReport)
        {
            // Keeps rows whose version window holds the app version (min <= version <= max). It
            // also keeps rows whose comma-wrapped role list contains the user's role: role 3
            // builds the pattern "%,3,%", which matches ",1,3,".
            groupTitles = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where().le(
                    "min_version_300", appVersion).and().ge("max_version_300", appVersion).and().like("user_role_str", "%," + String.valueOf(UMApp.getApp().getPrefs().getUserRole()) + ",%").query();
        }
        else
        {
            // Outside report mode the role pattern uses the fixed value 6 instead of the stored
            // user role.
            groupTitles = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where().le(
                    "min_version_300", appVersion).and().ge("max_version_300", appVersion).and().like("user_role_str", "%,6,%").query();
        }
        // Map keys are one-based, so key "1" holds the children of groupTitles.get(0). This runs
        // one subcategory query per group.
        for (int i = 1; i < groupTitles.size() + 1; i++)
        {
            List<SubRequestType> subRequestTypes = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder().where().le(
                    "min_version_300", appVersion).and().ge("max_version_300", appVersion).and().eq("parent_cat_id", groupTitles.get(i - 1).getCategoryId()).query();
            subRequests.put("" + i, subRequestTypes);
        }
        // Key "0" is added last and holds null rather than a list.
        subRequests.put("0", null);
        adapter = new RequestTypeAdapter(RequestTypeActivity.this, groupTitles, subRequests);

        lvRequestTypes.setAdapter(adapter);
        // All groups start expanded, so every subcategory is visible without tapping headers.
        for (int i = 0; i < groupTitles.size(); i++)
        {
            lvRequestTypes.expandGroup(i);
        }

        lvRequestTypes.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Marks the shared filter as changed; resetSearchFilterChange writes it only while
                // this flag is set.
                UMApp.getApp().getSearchFilter().setChanged(true);
                adapter.toogle(groupPosition, childPosition);
                // Returning true consumes the click, so the list applies no default handling.
                return true;
            }
        });
    }

    public void backClick(View v)
    {
        finish();
    }

    public void onDoneClick(View view)
    {
        // Ask-for-category mode first persists any pending filter change, then runs the task in
        // report-opening mode (false). Otherwise the task returns the selection as a result
        // (true).
        if (isAskForCategory)
        {
            resetSearchFilterChange();
            // On Honeycomb and later, execute() would queue the task behind other AsyncTasks, so
            // the thread pool executor is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                new DataProcessingTask(false).execute();
            }
            else
            {
                new DataProcessingTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                new DataProcessingTask(true).execute();
            }
            else
            {
                new DataProcessingTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The system back key goes through the back button's click, so whatever handler that view
        // has runs instead of the default back behaviour.
        ibBack.performClick();
    }

    private class DataProcessingTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * true returns the selection to the caller; false reloads the search filter and opens the
         * reports screen.
         */
        boolean isRequest = false;

        public DataProcessingTask(boolean isRequest)
        {
            this.isRequest = isRequest;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // A dialog that cannot be cancelled blocks further input until onPostExecute dismisses
            // it.
            pd = new ProgressDialog(RequestTypeActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_applying_filter));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Database writes run off the UI thread. An empty choice is refused in onPostExecute,
            // so it is not saved.
            isSaveFailed = false;
            if (!TextUtils.isEmpty(adapter.getString()))
            {
                SaveIntoDatabase();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // Nothing is shown or started once the activity is already closing.
            if (isFinishing())
                return;

            if (pd != null && pd.isShowing())
            {
                pd.dismiss();
            }

            // A failed save, or an empty selection string, keeps the user here and shows an alert.
            if (isSaveFailed)
            {
                AlertDialog d = new AlertDialog(RequestTypeActivity.this);
                d.setMessage("Could not save the categories.");
                d.show();
            }
            else if (!TextUtils.isEmpty(adapter.getString()))
            {
                if (isRequest)
                {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_REQUEST, adapter.getString());
                    intent.putExtra(EXTRA_SUB_CAT_COUNT, counter);
                    // The single name is only sent when exactly one subcategory is filtered. With
                    // three filtered, counter is 3 and only the count is sent.
                    if (counter == 1)
                    {
                        intent.putExtra(EXTRA_SUB_CAT_NAME, subCategoryText);
                    }
                    setResult(HomeActivity.RC_GET_REQUESTS, intent);
                    finish();
                }
                else
                {
                    // The filter's request and subrequest lists are reloaded from the saved rows
                    // before the reports screen reads them.
                    UMApp.getApp().getSearchFilter().loadRequests(RequestTypeActivity.this, true);
                    UMApp.getApp().getSearchFilter().loadSubRequests(RequestTypeActivity.this, true);
                    FlurryAgent.logEvent("Staff Reports - View Reports clicked");
                    Intent intent = new Intent(RequestTypeActivity.this, ViewReportsActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra(EXTRA_IS_REPORT, true);
                    startActivity(intent);
                    finish();
                }
            }
            else
            {
                AlertDialog d = new AlertDialog(RequestTypeActivity.this);
                d.setMessage(R.string.alert_select_category);
                d.show();
            }
        }
    }

    private void resetSearchFilterChange()
    {
        UMApp app = UMApp.getApp();
        if (app.getSearchFilter().isChanged())
        {
            try
            {
                app.getDbHelper().createOrUpdate(app.getSearchFilter());
            }
            catch (SQLException e)
            {
                LogTag.e(e.getMessage());
            }
        }
        // The flag is cleared even when the write above throws, so a failed write is only logged.
        app.getSearchFilter().setChanged(false);
    }

    private void SaveIntoDatabase()
    {
        // A retry after a failed save counts from zero again.
        counter = 0;
        // Saving starts at group position 1, so the group at position 0 is not written.
        for (int i = 1; i < adapter.getGroupCount(); i++)
        {
            try
            {
                UMApp.getApp().getDbHelper().createOrUpdate(adapter.getGroup(i));
                for (int j = 0; j < adapter.getChildrenCount(i); j++)
                {
                    SubRequestType subRequestType = adapter.getChild(i, j);
                    // Only filtered children are counted, but every child is written below whether
                    // filtered or not.
                    if (subRequestType.isFiltered())
                    {
                        counter++;
                        if (counter == 1)
                        {
                            subCategoryText = subRequestType.getName();
                        }
                    }
                    UMApp.getApp().getDbHelper().createOrUpdate(subRequestType);
                }
            }
            catch (SQLException e)
            {
                LogTag.e(e.getMessage());
                // onPostExecute says the save failed and keeps the screen open.
                isSaveFailed = true;
                return;
            }
        }
    }
}
