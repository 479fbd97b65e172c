/*
 * Lets the user tick wards grouped under zones, then saves the ticks and returns a summary to the
 * caller. initList reads every zone from the database, queries each zone's wards by parent_id and
 * hands both to ZoneAdapter. The adapter holds the check state that child clicks toggle. Done runs
 * DataProcessingTask, which writes zones and wards back and counts the ticked wards off the main
 * thread. Its onPostExecute reloads the shared search filter and finishes with the adapter's
 * summary string, the ward count and, when exactly one ward is ticked, its name.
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

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.adapter.ZoneAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.utils.LogTag;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SelectZoneActivity extends RoboActivity {

    private static final String TAG = RequestTypeActivity.class.getSimpleName();

    @InjectView(R.id.ivBack)
    private ImageButton ibBack;

    @InjectView(R.id.lvZones)
    private ExpandableListView lvZones;

    private ProgressDialog pd;

    private ZoneAdapter adapter;

    /**
     * Result extras for the caller: the adapter's summary string, the number of ticked wards, and
     * the ward name when exactly one is ticked.
     */
    public static final String EXTRA_REQUEST = "extra_request";
    public static final String EXTRA_WARD_COUNT = "extra_ward_count";
    public static final String EXTRA_WARD_NAME = "extra_ward_name";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_zone);
        try {
            // A database error is logged and rethrown unchecked, so it escapes onCreate instead of
            // leaving an empty list.
            initList();
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    private void initList() throws SQLException {
        // Ward lists are keyed by 1-based group number as a string, so the zone at list index 0 is
        // stored under "1".
        HashMap<String, List<Ward>> childs = new HashMap<>();

        List<Zone> zones = UMApp.getApp().getDbHelper().getAll(Zone.class);
        for (int i = 1; i < zones.size() + 1; i++) {
            Dao<Ward, Integer> dao = UMApp.getApp().getDbHelper().getDao(Ward.class);
            List<Ward> wards = dao.queryBuilder().where().eq("parent_id", zones.get(i - 1).getZoneId()).query();
            childs.put(i + "", wards);
        }
        // Key "0" maps to null, so group 0 has no ward list. The save loop likewise starts at
        // group 1.
        childs.put("0", null);

        adapter = new ZoneAdapter(this, zones, childs);
        lvZones.setAdapter(adapter);

        // Expands groups 0 to zones.size() - 1 so the wards show without a tap.
        for (int i = 0; i < zones.size(); i++) {
            lvZones.expandGroup(i);
        }

        lvZones.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // Any child tap flags the shared search filter as changed. Returning true marks
                // the click as handled.
                UMApp.getApp().getSearchFilter().setChanged(true);
                adapter.toogle(groupPosition, childPosition);
                return true;
            }
        });

    }

    public void backClick(View view) {
        finish();
    }

    /**
     * Done always runs the task, whether or not anything was tapped.
     */
    public void onDoneClick(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new DataProcessingTask().execute();
        } else {
            new DataProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class DataProcessingTask extends AsyncTask<Void, Void, Void> {

        /**
         * Per-task state: each new task starts at 0 with an empty name, so pressing Done again
         * after an alert recounts from scratch.
         */
        int counter = 0;
        String wardName = "";
        boolean isSaveFailed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SelectZoneActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_applying_filter));
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // An empty choice is refused in onPostExecute, so it is not saved.
            if (TextUtils.isEmpty(adapter.getString())) {
                return null;
            }

            // Skips group 0. Saves each zone row and then every ward under it, ticked or not. Only
            // ticked wards are counted, and the first one found keeps its name. Example: ticking
            // ward A in group 1 and ward B in group 3 gives counter 2 and wardName A.
            for (int i = 1; i < adapter.getGroupCount(); i++) {
                try {
                    UMApp.getApp().getDbHelper().createOrUpdate(adapter.getGroup(i));

                    for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                        Ward ward = adapter.getChild(i, j);
                        if (ward.isFiltered()) {
                            counter++;

                            if (counter == 1) {
                                wardName = ward.getName();
                            }
                        }

                        UMApp.getApp().getDbHelper().createOrUpdate(ward);
                    }
                } catch (SQLException e) {
                    // Stops at the first error. Rows written before it stay saved, and counter
                    // holds only a partial count.
                    LogTag.e(e.getMessage());
                    // onPostExecute says the save failed and keeps the screen open.
                    isSaveFailed = true;
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // A failed save, or an empty selection summary, shows an alert and the screen stays
            // open. Otherwise the search filter reloads zones and wards from the rows just saved.
            if (isSaveFailed) {
                AlertDialog dialog = new AlertDialog(SelectZoneActivity.this);
                dialog.setMessage("Could not save the zones.");
                dialog.show();
            } else if (!TextUtils.isEmpty(adapter.getString())) {
                UMApp.getApp().getSearchFilter().loadZones();
                UMApp.getApp().getSearchFilter().loadWards();
                Intent i = new Intent();
                i.putExtra(EXTRA_REQUEST, adapter.getString());
                i.putExtra(EXTRA_WARD_COUNT, counter);

                // The name is sent only when exactly one ward is ticked; otherwise the caller gets
                // just the count.
                if (counter == 1) {
                    i.putExtra(EXTRA_WARD_NAME, wardName);
                }

                // The result code is HomeActivity.RC_GET_ZONES, not RESULT_OK, so the caller has
                // to compare against that constant.
                setResult(HomeActivity.RC_GET_ZONES, i);
                finish();
            } else {
                AlertDialog dialog = new AlertDialog(SelectZoneActivity.this);
                dialog.setMessage(R.string.alert_select_zone);
                dialog.show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Sends the back key through the back button's click handler, so both take the same path.
        ibBack.performClick();
    }

}
