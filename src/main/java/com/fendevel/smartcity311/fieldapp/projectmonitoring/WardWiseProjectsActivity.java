/*
 * Lists the wards of one zone with each ward's project count, taken from zone statistics passed in
 * by the caller. Tapping a ward opens ProjectListActivity for that zone and ward. Three mode flags
 * received here are forwarded under ProjectStatisticsActivity's extra keys. The ward list is read
 * once from the statistics in initControls, and the adapter draws rows straight from that list.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.result.ProjectStatisticsResult;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class WardWiseProjectsActivity extends RoboActivity {

    @InjectView(R.id.lvProject)
    private ListView lvProject;

    @InjectView(R.id.tvTitle)
    private TextView tvTitle;

    @InjectView(R.id.tvNoProject)
    private TextView tvNoProject;

    @InjectView(R.id.tvTotalCount)
    private TextView tvTotalCount;

    private WardAdapter wardAdapter;

    /**
     * Key for the flag that is kept in isEditMode and forwarded to the project list.
     */
    public static String EXTRA_IS_NEW_PROJECT = "extra.is.project";

    private boolean isEditMode = false;

    public static String EXTRA_IS_PROJECT_TRACKING = "extra.is.project.tracking";
    public static String EXTRA_IS_PROJECT_EXPORT = "extra.is.project.export";
    private boolean isProjectTracking = false;
    private boolean isProjectExport = false;

    /**
     * Statistics for the zone shown, taken from the "data_zone" extra. initControls reads it
     * directly, so the caller must always supply it.
     */
    private ProjectStatisticsResult.InnerProjectZoneStatistics projectZoneStatistics;

    private List<ProjectStatisticsResult.InnerProjectWardStatistics> wardStatisticsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ward_wise_projects);

        Bundle data = getIntent().getExtras();

        if (data != null) {
            // The three flags keep their false defaults when their keys are absent.
            projectZoneStatistics = (ProjectStatisticsResult.InnerProjectZoneStatistics) data.getSerializable("data_zone");

            if (data.containsKey(EXTRA_IS_NEW_PROJECT)) {
                isEditMode = data.getBoolean(EXTRA_IS_NEW_PROJECT);
            }

            if (data.containsKey(EXTRA_IS_PROJECT_TRACKING)) {
                isProjectTracking = data.getBoolean(EXTRA_IS_PROJECT_TRACKING);
            }

            if (data.containsKey(EXTRA_IS_PROJECT_EXPORT)) {
                isProjectExport = data.getBoolean(EXTRA_IS_PROJECT_EXPORT);
            }
        }

        initControls();
    }

    public void initControls() {
        tvTitle.setText(projectZoneStatistics.getZoneName());
        tvTotalCount.setText((projectZoneStatistics.getTotal()));
        // The same list backs both the adapter and the click handler, so a row's position indexes
        // the ward that was tapped.
        wardStatisticsList = projectZoneStatistics.getWards();

        wardAdapter = new WardAdapter();
        lvProject.setAdapter(wardAdapter);

        lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The click uses the row position instead of getItem, which always returns null
                // here.
                Intent intent = new Intent(WardWiseProjectsActivity.this, ProjectListActivity.class);
                intent.putExtra("zone_id", projectZoneStatistics.getZoneId());
                intent.putExtra("zone_name", projectZoneStatistics.getZoneName());
                intent.putExtra("ward_id", wardStatisticsList.get(position).getWardId());
                intent.putExtra("ward_name", wardStatisticsList.get(position).getWardName());
                // The ward's own total goes along as "count", together with the zone and ward ids
                // and names.
                intent.putExtra("count", wardStatisticsList.get(position).getTotal());
                intent.putExtra(ProjectStatisticsActivity.EXTRA_IS_NEW_PROJECT, isEditMode);
                intent.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_TRACKING, isProjectTracking);
                intent.putExtra(ProjectStatisticsActivity.EXTRA_IS_PROJECT_EXPORT, isProjectExport);
                startActivity(intent);
            }
        });

        // The empty message is shown when the zone has no wards or the list is null, and hidden
        // otherwise.
        if (wardStatisticsList != null && wardStatisticsList.size() != 0) {
            tvNoProject.setVisibility(View.GONE);
        } else {
            tvNoProject.setVisibility(View.VISIBLE);
        }
    }

    //onBack Button click..
    public void onBackClick(View view) {
        finish();
    }

    public class WardAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // A null ward list gives zero rows instead of failing.
            if (wardStatisticsList == null) {
                return 0;
            }

            return wardStatisticsList.size();
        }

        /**
         * Returns null and the id method returns 0, so callers cannot look up rows through the
         * adapter; the click listener reads wardStatisticsList by position.
         */
        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            ViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // New rows are inflated from the item_stuff_filter layout without a parent, and their
            // text views are cached in a ViewHolder tag. Recycled rows reuse that holder.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_stuff_filter, null);

                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvCounter = (TextView) convertView.findViewById(R.id.tvCounter);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ProjectStatisticsResult.InnerProjectWardStatistics ward = wardStatisticsList.get(position);
            holder.tvTitle.setText(ward.getWardName());
            holder.tvCounter.setText(ward.getTotal());

            return convertView;
        }

    }

    /**
     * Caches a row's title and counter views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tvTitle, tvCounter;
    }
}
