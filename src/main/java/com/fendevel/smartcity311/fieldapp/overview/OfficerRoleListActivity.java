/*
 * Opens by loading the officer roles and the overall user total with GetTotalOfficerTask, and
 * fills the role list and the count label from the result. When the intent marks the
 * inactive-users flow, the task is also filtered by report type and day count. Tapping a role
 * opens OfficerZoneListActivity with that Role and the same three flow extras, passed on
 * unchanged, so later screens keep the same filter. The task and progress dialog fields are shared
 * with onDestroy, which cancels and dismisses them.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.tasks.GetTotalOfficerTask;
import com.fendevel.smartcity311.model.Role;
import com.fendevel.smartcity311.network.result.TotalOfficerResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class OfficerRoleListActivity extends RoboActivity {

    @InjectView(R.id.tvTotalCount)
    private TypefaceTextView tvTotalCount;

    @InjectView(R.id.lvRoles)
    private ListView lvRoles;

    private GetTotalOfficerTask getTotalOfficerTask;
    /**
     * Backing list for RoleListAdapter; it is only appended to, and filled once per creation
     * because the load runs only from onCreate.
     */
    private List<Role> listRoles = new ArrayList<Role>();
    private RoleListAdapter mAdapter;
    private ProgressDialog pd;
    /**
     * Null when the screen is opened without these extras; the values are passed on unchanged to
     * the request and to each zone screen.
     */
    private String type;
    private String noDays;
    private String reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officer_role_list);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }
            if (bundle.containsKey("no_days")) {
                noDays = bundle.getString("no_days");
            }
            if (bundle.containsKey("report_type")) {
                reportType = bundle.getString("report_type");
            }
        }

        initControls();
    }

    void initControls() {
        mAdapter = new RoleListAdapter();
        lvRoles.setAdapter(mAdapter);
        // The adapter must be set before the load so that notifyDataSetChanged in the callback
        // refreshes the list.
        loadOfficerRoles();
    }

    @Override
    protected void onDestroy() {
        // A closed (or rotated) screen takes no result and keeps no window: the running request
        // is cancelled and its progress dialog dismissed.
        if (getTotalOfficerTask != null)
            getTotalOfficerTask.cancel(true);
        if (pd != null && pd.isShowing())
            pd.dismiss();
        super.onDestroy();
    }

    public void btnBackClick(View view) {
        finish();
    }

    /**
     * NewApi is suppressed for executeOnExecutor, which runs only behind the SDK version check
     * below.
     */
    @SuppressLint("NewApi")
    private void loadOfficerRoles() {

        // When offline, neither a dialog nor a task is created, so the list stays empty and the
        // count label stays unchanged.
        if (noInternet())
            return;

        pd = new ProgressDialog(this);
        // Unlike the designation screen, Back can still dismiss this dialog; the task keeps
        // running until the screen is destroyed, and the callback dismisses the dialog only if
        // it is still showing.
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_message_officer_role));
        pd.show();

        getTotalOfficerTask = new GetTotalOfficerTask(this);
        getTotalOfficerTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // A cancelled task returns before using the result or any views.
                if (canceled)
                    return;
                TotalOfficerResult dataresult = getTotalOfficerTask.getResult();
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (!success) {
                    if (dataresult != null && dataresult.getError() != null) {
                        if (dataresult.getError().getCode() == 104) {
                            String url = dataresult.getError().getMessage();

                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);

                        } else if (dataresult != null && dataresult.getError() != null) {
                            // Other error codes show the server's message as it is.
                            final AlertDialog alert = new AlertDialog(OfficerRoleListActivity.this);
                            alert.setMessage(dataresult.getError().getMessage());
                            alert.show();
                        }
                    } else {

                        // Without a result or error object, a generic role-loading error string is
                        // shown.
                        final AlertDialog alert = new AlertDialog(OfficerRoleListActivity.this);
                        alert.setMessage(getString(R.string.error_fetch_officer_role));
                        alert.show();
                    }
                } else {
                    // A successful result is expected to carry a non-null role list, which is
                    // appended and then redrawn; the label shows the total from the server, not
                    // the sum of the role counts.
                    listRoles.addAll(dataresult.getRoles());
                    mAdapter.notifyDataSetChanged();
                    tvTotalCount.setText("" + dataresult.getTotalUsers());
                }
            }
        });

        // Without the inactive-users type, the task runs with its own default type and no day or
        // report filter.
        if (type != null && type.equalsIgnoreCase("inactive_users")) {
            getTotalOfficerTask.setType(type);
            getTotalOfficerTask.setReportType(reportType);
            getTotalOfficerTask.setNoDays(noDays);
        }

        // Thread pool on Honeycomb and later, so this load runs alongside other AsyncTasks instead
        // of waiting on the serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getTotalOfficerTask.execute();
        } else {
            getTotalOfficerTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected boolean noInternet() {
        if (CheckupUtils.noInternet(OfficerRoleListActivity.this)) {
            return true;
        }

        return false;
    }

    public class RoleListAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView tvUserRole;
            TextView tvCounter;
        }

        @Override
        public int getCount() {
            return listRoles.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; otherwise the holder is
            // taken back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_officer_role, null);
                holder = new ViewHolder();

                holder.tvUserRole = (TextView) convertView.findViewById(R.id.tvUserRole);
                holder.tvCounter = (TextView) convertView.findViewById(R.id.tvCounter);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final Role role = listRoles.get(position);
            // Label format, for example "User Role: R1 (Name)", followed by the role's own count.
            holder.tvUserRole.setText("User Role: " + role.getOfficerRole() + " (" + role.getUserRoleName() + ")");
            holder.tvCounter.setText("" + role.getTotal());

            // The listener is rebound on every call because recycled rows change position, so each
            // click uses the role currently shown in that row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OfficerRoleListActivity.this, OfficerZoneListActivity.class);
                    // The whole Role object is sent under "extra_role", and the three flow extras
                    // are passed on so the zone screen keeps the same filter.
                    intent.putExtra("extra_role", role);
                    intent.putExtra("type", type);
                    intent.putExtra("no_days", noDays);
                    intent.putExtra("report_type", reportType);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
