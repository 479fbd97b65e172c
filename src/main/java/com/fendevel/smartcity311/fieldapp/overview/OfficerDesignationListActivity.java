/*
 * Shows the designations passed in through the intent with a count for each, under a title built
 * from role, zone and ward extras. Tapping a row runs FetchUsersByRoleTask, filtered by zone,
 * ward, designation and role and, in the inactive-users flow, also by report type and day count.
 * The task's callback dismisses the shared progress dialog and either reports the error or opens
 * OverviewUserActivity with the fetched users. The fields pd and fetchUsersByRoleTask are replaced
 * on each tap, and onDestroy uses them to cancel the last request and close its dialog.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.tasks.FetchUsersByRoleTask;
import com.fendevel.smartcity311.model.Designation;
import com.fendevel.smartcity311.network.result.FetchUserResult;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class OfficerDesignationListActivity extends RoboActivity {

    public static final String EXTRA_TITLE = "extra_title";
    /**
     * Key of the serialized designation list; onCreate reads it and initControls copies it into
     * the adapter's list.
     */
    public static final String EXTRA_DESIGNATION = "extra_designation";
    @InjectView(R.id.tvTitle)
    private TypefaceTextView tvTitle;
    @InjectView(R.id.tvTotalCount)
    private TypefaceTextView tvTotalCount;
    @InjectView(R.id.lvRoles)
    private ListView lvRoles;

    private String zoneId;
    private String wardId;
    private String zoneName;
    private String WardName;
    /**
     * Raw list from the intent; the adapter never reads it and shows listDesignation, which
     * initControls fills from this list.
     */
    private List<Designation> designationList;
    private int wardCount;
    private DesignationListAdapter mAdapter;
    private String title;
    private List<Designation> listDesignation = new ArrayList<Designation>();
    private List<InnerUser> listUsers = new ArrayList<InnerUser>();
    private String roleCode;
    private String roleName;
    private ProgressDialog pd;
    private FetchUsersByRoleTask fetchUsersByRoleTask;
    private String type;
    private String noDays;
    private String reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officer_designation_list);

        // Each extra is read only if present, so a missing key leaves its field null, or 0 for
        // wardCount.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            if (bundle.containsKey("extra.zone.name")) {
                zoneName = bundle.getString("extra.zone.name");
            }
            if (bundle.containsKey("extra.zone.id")) {
                zoneId = bundle.getString("extra.zone.id");
            }
            if (bundle.containsKey("extra.ward.id")) {
                wardId = bundle.getString("extra.ward.id");
            }

            if (bundle.containsKey("extra.ward.name")) {
                WardName = bundle.getString("extra.ward.name");
            }

            if (bundle.containsKey("extra.role.code")) {
                roleCode = bundle.getString("extra.role.code");
            }

            if (bundle.containsKey("extra.role.name")) {
                roleName = bundle.getString("extra.role.name");
            }

            if (bundle.containsKey("extra.count")) {
                wardCount = bundle.getInt("extra.count");
            }

            if (bundle.containsKey(EXTRA_DESIGNATION)) {
                // Unchecked cast; the sender must store an ArrayList of Designation under this
                // key.
                designationList = (ArrayList<Designation>) bundle.getSerializable(EXTRA_DESIGNATION);
            }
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
        // set title
        if(roleName!=null && roleCode!=null && zoneName!=null && WardName!=null) {
            // Built only when all four names are present, for example "User Role: R1 (Name)"
            // followed by a line break and "Zone A (Ward 3)"; otherwise the layout's default title
            // stays.
            title = "User Role: " + roleCode + " (" + roleName + ")" + "\n" + zoneName + " (" + WardName + ")";
            tvTitle.setText(title);
        }
        tvTotalCount.setText(""+wardCount);
        mAdapter = new DesignationListAdapter();
        lvRoles.setAdapter(mAdapter);
        // Requires the designation extra: if it was absent, designationList is null and addAll
        // throws, so the screen cannot open without it.
        listDesignation.addAll(designationList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // A closed (or rotated) screen takes no result and keeps no window: the running request
        // is cancelled and its progress dialog dismissed.
        if (fetchUsersByRoleTask != null)
            fetchUsersByRoleTask.cancel(true);
        if (pd != null && pd.isShowing())
            pd.dismiss();
        super.onDestroy();
    }

    public void btnBackClick(View view) {
        finish();
    }

    /**
     * Rows are read straight from listDesignation by position, so getItem returning null and
     * getItemId returning 0 do not affect the display or the clicks.
     */
    public class DesignationListAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView tvTitle;
            TextView tvCounter;
        }

        @Override
        public int getCount() {
            return listDesignation.size();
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
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;

            // The holder is stored as the row's tag on first inflation, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_officer_role, null);
                holder = new ViewHolder();

                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvUserRole);
                holder.tvCounter = (TextView) convertView.findViewById(R.id.tvCounter);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();


            final Designation designation = listDesignation.get(position);
            // A null or empty designation is labelled "Unknown" on screen only.
            if(designation.getDesignation()!=null && !TextUtils.isEmpty(designation.getDesignation())) {
                holder.tvTitle.setText(designation.getDesignation());
            }else{
                holder.tvTitle.setText("Unknown");
            }
            holder.tvCounter.setText("" + designation.getTotal());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw designation, possibly null or empty, is sent to the request; the
                    // "Unknown" substitution is repeated in the callback for the next screen's
                    // label.
                    OfficerDesignationListActivity.this.getUserData(listDesignation.get(position).getDesignation());
                }
            });

            return convertView;
        }
    }

    /**
     * The dialog is shown before the connectivity check and cannot be cancelled by the user, so
     * only the callback or onDestroy closes it once a request starts.
     */
    public void getUserData(final String designation) {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message_officer));
        pd.show();

        // When offline, the dialog is dismissed at once and no task is created, so
        // fetchUsersByRoleTask still holds any previous request.
        if (noInternet()) {
            pd.dismiss();
            return;
        }

        fetchUsersByRoleTask = new FetchUsersByRoleTask(this);
        fetchUsersByRoleTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // A cancelled task, as after onDestroy, returns before touching the dialog or
                // starting any screen.
                if (canceled)
                    return;
                FetchUserResult dataresult = fetchUsersByRoleTask.getResult();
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
                            // Any other error code shows the server's own message.
                            final AlertDialog alert = new AlertDialog(OfficerDesignationListActivity.this);
                            alert.setMessage(dataresult.getError().getMessage());
                            alert.show();
                        }
                    } else {

                        // Without an error object, a generic string resource is shown.
                        final AlertDialog alert = new AlertDialog(OfficerDesignationListActivity.this);
                        alert.setMessage(getString(R.string.error_fetch_officer));
                        alert.show();
                    }
                } else {

                    if (success) {
                        // Clearing first keeps users from an earlier tap out of this result; a
                        // success is expected to carry a non-null user list.
                        listUsers.clear();
                        listUsers.addAll(dataresult.getUsers());

                        // An empty result opens nothing and shows no message.
                        if(listUsers!=null && listUsers.size()>0) {
                            final String deisg;
                            if(designation!=null && !TextUtils.isEmpty(designation)){
                                deisg = designation;
                            }else{
                                deisg = "Unknown";
                            }

                            Intent intent = new Intent(OfficerDesignationListActivity.this, OverviewUserActivity.class);
                            // The cast to ArrayList lets putExtra store the list as a
                            // Serializable.
                            intent.putExtra("inner_data_user", (ArrayList) listUsers);
                            intent.putExtra("type", "Officer");
                            intent.putExtra("report_type", reportType);
                            intent.putExtra("designation", deisg);
                            intent.putExtra("header_text", "Officer List");
                            startActivity(intent);
                        }


                    }
                }
            }
        });
        // Default request type, replaced below for the inactive-users flow.
        fetchUsersByRoleTask.setType("overview_designation_wise");

        if (zoneId != null)
            fetchUsersByRoleTask.setZoneId(zoneId);
        if (wardId != null)
            fetchUsersByRoleTask.setWardId(wardId);
        if (designation != null)
            fetchUsersByRoleTask.setDesignation(designation);

        // Case-insensitive match on the flow type received from the role and zone screens; only
        // then are the report type and day count attached.
        if (type != null && type.equalsIgnoreCase("inactive_users")) {
            fetchUsersByRoleTask.setType(type);
            fetchUsersByRoleTask.setReportType(reportType);
            fetchUsersByRoleTask.setNoDays(noDays);
        }

        // The role code is set unconditionally, even when the extra was missing and it is null.
        fetchUsersByRoleTask.setRole(roleCode);

        // On Honeycomb and later the thread pool executor is used, so this request does not queue
        // behind other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            fetchUsersByRoleTask.execute();
        } else {
            fetchUsersByRoleTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Delegates to CheckupUtils; true means the request must not be started.
     */
    protected boolean noInternet() {
        if (CheckupUtils.noInternet(OfficerDesignationListActivity.this)) {
            return true;
        }

        return false;
    }
}
