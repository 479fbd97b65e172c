/*
 * Lists users for one overview category in a ListView, backed by one of two lists chosen by the
 * type extra. Types "inactiveusers", "Officer" and "total_inactive_user" (the last
 * case-insensitive) use the plain users list. Every other type uses innerOverviewDetails, whose
 * entries each wrap a user with a count. The adapter's getCount and getView and the item click
 * listener apply the same type test, so a row position indexes the same list in all three places.
 * onClickSearchOfficer fetches users in the background through FetchUsersByRoleTask, replaces the
 * users list and refreshes the adapter. reportType decides which activity counter and date the
 * plain-user rows display.
 */
package com.fendevel.smartcity311.fieldapp.overview;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.ProfileDetailActivity;
import com.fendevel.smartcity311.fieldapp.tasks.FetchUsersByRoleTask;
import com.fendevel.smartcity311.network.result.FetchUserResult;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.OverviewDetailResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ImageCache;

import java.util.ArrayList;
import java.util.Date;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class OverviewUserActivity extends RoboActivity {

    @InjectView(R.id.lvOfficer)
    private ListView lvOfficer;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.tvTitle)
    private TextView tvTitle;

    @InjectView(R.id.llDesignation)
    private LinearLayout llDesignation;

    /**
     * Chooses the data source; the same three-way test on it is repeated in getCount, getView and
     * the click listener.
     */
    private String type;
    private String headerText;
    /**
     * When present, the designation strip is shown with this text; otherwise the strip is hidden.
     */
    private String designation;
    /**
     * Kept in a field so the completion listener can read the task's result after it finishes.
     */
    private FetchUsersByRoleTask fetchUsersByRoleTask;
    /**
     * Selects which statistics plain-user rows show; null or an unmatched value keeps the
     * field-report figures.
     */
    private String reportType;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview_user);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("inner_data")) {
                // The raw ArrayList cast is unchecked, so the element types are only checked when
                // getView or the click listener reads an entry.
                innerOverviewDetails = (ArrayList) bundle.getSerializable("inner_data");
            }

            if (bundle.containsKey("inner_data_user")) {
                users = (ArrayList) bundle.getSerializable("inner_data_user");
            }

            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }

            if (bundle.containsKey("report_type")) {
                reportType = bundle.getString("report_type");
            }


            if (bundle.containsKey("header_text")) {
                headerText = bundle.getString("header_text");
            }

            if (bundle.containsKey("designation")) {
                designation = bundle.getString("designation");
            }

        }

        InitControls();
    }

    /**
     * Filled in onCreate before InitControls, and read by the adapter on every getCount and
     * getView call.
     */
    ArrayList<OverviewDetailResult.InnerOverviewDetail> innerOverviewDetails;
    ArrayList<InnerUser> users;
    OfficerAdapter officerAdapter;

    void InitControls() {
        tfTitle.setText(headerText);

        // The adapter holds no copy of the data; it reads the activity's fields each time, so
        // replacing users and calling notifyDataSetChanged is enough to refresh the list.
        officerAdapter = new OfficerAdapter();
        lvOfficer.setAdapter(officerAdapter);

        if (designation != null) {
            llDesignation.setVisibility(View.VISIBLE);
            tvTitle.setText(designation);
        } else {
            llDesignation.setVisibility(View.GONE);
        }

        lvOfficer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Clicks read from users for the same types that getCount maps to users, so a
                // row always opens the entry it shows. The position indexes that list directly,
                // because getItem returns nothing.
                if (type.equals("inactiveusers") || type.equals("Officer") || type.equalsIgnoreCase("total_inactive_user")) {
                    if (users == null) {
                        return;
                    }
                    Intent intent = new Intent(OverviewUserActivity.this, ProfileDetailActivity.class);
                    intent.putExtra(ProfileDetailActivity.EXTRA_USERID, users.get(i).getId());
                    startActivity(intent);
                } else if (innerOverviewDetails != null) {
                    // A detail entry whose wrapped user has no id opens nothing when tapped.
                    if (innerOverviewDetails.get(i).getUser().getId() == null) {
                        return;
                    }

                    Intent intent = new Intent(OverviewUserActivity.this, ProfileDetailActivity.class);
                    intent.putExtra(ProfileDetailActivity.EXTRA_USERID, innerOverviewDetails.get(i).getUser().getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * A non-static inner class, so it reads type, users, innerOverviewDetails and reportType
     * directly from the activity.
     */
    public class OfficerAdapter extends BaseAdapter {

        /**
         * Holds the child views found once per inflated row, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView tvIndex;
            TextView tvTitle;
            TextView tvCounter;
            TextView textLastSubmit;
            TextView textRegDate;
            ImageView ivArrow;
            ImageView ivAvatar;
            LinearLayout llRegistrationDate;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows instead of failing.
            if (type.equals("inactiveusers") || type.equals("Officer") || type.equalsIgnoreCase("total_inactive_user")) {
                if (users == null) {
                    return 0;
                }
                return users.size();
            } else {
                if (innerOverviewDetails == null) {
                    return 0;
                }
                return innerOverviewDetails.size();
            }
        }

        @Override
        public Object getItem(int i) {
            // Returns no item and id 0 for every position; the click listener works from the
            // position alone.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder;
            // The index is made visible and the arrow hidden only when a row is first inflated;
            // recycled rows keep those settings because no later step changes them.
            if (view == null) {
                view = inflater.inflate(R.layout.item_user_overview, null);

                viewHolder = new ViewHolder();
                viewHolder.tvIndex = (TextView) view.findViewById(R.id.tvIndex);
                viewHolder.tvIndex.setVisibility(View.VISIBLE);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                viewHolder.tvCounter = (TextView) view.findViewById(R.id.tvCounter);
                viewHolder.textLastSubmit = (TextView) view.findViewById(R.id.textLastSubmit);
                viewHolder.textRegDate = (TextView) view.findViewById(R.id.textRegDate);
                viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
                viewHolder.ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
                viewHolder.llRegistrationDate = (LinearLayout) view.findViewById(R.id.llRegistrationDate);

                viewHolder.ivArrow.setVisibility(View.GONE);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The display index is one-based: position 0 shows "1.".
            viewHolder.tvIndex.setText((i + 1) + ".");
            // The avatar is reset first so a recycled row does not keep showing the previous
            // user's image while the new one loads.
            viewHolder.ivAvatar.setImageResource(UMApp.getApp().getPlaceHolder());

            if (type.equals("inactiveusers") || type.equals("Officer") || type.equalsIgnoreCase("total_inactive_user")) {
                InnerUser user = users.get(i);
                viewHolder.tvTitle.setText(String.format("%s %s", UMApp.capitalize(user.getFirst_name().trim()), UMApp.capitalize(user.getLast_name())));
                viewHolder.tvCounter.setText(user.getTotalfieldreports() + "");

                ImageCache imageCache = ImageCache.getInstance();
                // This branch passes the placeholder resource id to loadDrawable, while the detail
                // branch passes a Drawable.
                imageCache.loadDrawable(user.getAvatar_url().getThumb(),
                        viewHolder.ivAvatar,
                        UMApp.getApp().getPlaceHolder());

                // Field-report date and total are the defaults; the reportType switch below may
                // overwrite both.
                if (user.getLastFieldreportAt() == 0) {
                    viewHolder.textLastSubmit.setText("Not Available");
                } else {
                    viewHolder.textLastSubmit.setText(UMApp.getApp().getYojanaDate(new Date(user.getLastFieldreportAt() * 1000L)));
                }

                // Registration date is converted from seconds the same way and is shown only when
                // type equals "officer" ignoring case.
                if (type.equalsIgnoreCase("officer")) {
                    viewHolder.llRegistrationDate.setVisibility(View.VISIBLE);
                    viewHolder.textRegDate.setText(UMApp.getApp().getYojanaDate(new Date(user.getRegistrationAt() * 1000L)));
                }

                // Each known report type replaces both the date and the counter. For "rcf" with
                // lastRcfIssueAt 0, the row shows "Not Available" and the counter is
                // totalRcfReportPosted.
                if (reportType != null) {
                    switch (reportType) {
                        case "gps_attendance":

                            if (user.getLastGpsAttendanceAt() != 0) {
                                viewHolder.textLastSubmit.setText(UMApp.getApp().getYojanaDate(new Date(user.getLastGpsAttendanceAt() * 1000L)));
                            } else {
                                viewHolder.textLastSubmit.setText("Not Available");
                            }
                            viewHolder.tvCounter.setText(user.getTotalGpsAttendanceSubmitted() + "");
                            break;
                        case "rcf":

                            if (user.getLastRcfIssueAt() != 0) {
                                viewHolder.textLastSubmit.setText(UMApp.getApp().getYojanaDate(new Date(user.getLastRcfIssueAt() * 1000L)));
                            } else {
                                viewHolder.textLastSubmit.setText("Not Available");
                            }

                            viewHolder.tvCounter.setText(user.getTotalRcfReportPosted() + "");
                            break;
                        case "project_tracking":

                            if (user.getLastProjectTrackingAt() != 0) {
                                viewHolder.textLastSubmit.setText(UMApp.getApp().getYojanaDate(new Date(user.getLastProjectTrackingAt() * 1000L)));
                            } else {
                                viewHolder.textLastSubmit.setText("Not Available");
                            }

                            viewHolder.tvCounter.setText(user.getTotalProjectTrackings() + "");
                            break;
                        default:
                            break;
                        }
                    }
            } else {
                // Detail rows take the counter from the entry's count, not from the user's totals,
                // and ignore reportType.
                OverviewDetailResult.InnerOverviewDetail innerOverviewDetail = innerOverviewDetails.get(i);

                viewHolder.tvTitle.setText(String.format("%s %s", UMApp.capitalize(innerOverviewDetail.getUser().getFirst_name().trim()), UMApp.capitalize(innerOverviewDetail.getUser().getLast_name())));
                viewHolder.tvCounter.setText(innerOverviewDetail.getCount() + "");

                ImageCache imageCache = ImageCache.getInstance();
                imageCache.loadDrawable(innerOverviewDetail.getUser().getAvatar_url().getThumb(),
                        viewHolder.ivAvatar,
                        getResources().getDrawable(
                                UMApp.getApp().getPlaceHolder()));

                if(innerOverviewDetail.getUser().getLastFieldreportAt() == 0){
                    viewHolder.textLastSubmit.setText("Not Available");
                } else {
                    viewHolder.textLastSubmit.setText(UMApp.getApp().getYojanaDate(new Date(innerOverviewDetail.getUser().getLastFieldreportAt() * 1000L)));
                }
            }

            return view;
        }
    }

    @SuppressWarnings("unused")
    public void btnBackClicked(View v) {
        finish();
    }

    @SuppressWarnings("unused")
    public void onClickSearchOfficer(View v) {
        // The dialog cannot be dismissed by the user, so it stays up until the connectivity check
        // or the task listener closes it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        // With no connection the dialog is closed and nothing else happens; no message is shown.
        if (noInternet()) {
            pd.dismiss();
            return;
        }

        fetchUsersByRoleTask = new FetchUsersByRoleTask(this);
        fetchUsersByRoleTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // The result is read from the task after completion. The dialog is closed before
                // any error handling, so it never stays over an alert or a browser launch.
                FetchUserResult result = fetchUsersByRoleTask.getResult();
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (!success) {
                    if (result != null && result.getError() != null) {
                        if (result.getError().getCode() == 104) {
                            String url = result.getError().getMessage();
                            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                                url = "http://" + url;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else {
                            AlertDialog alertDialog = new AlertDialog(OverviewUserActivity.this);
                            alertDialog.setMessage(result.getError().getMessage());
                            alertDialog.show();
                        }
                    } else {
                        // A failure with no error details falls back to the generic fetch-officer
                        // message.
                        AlertDialog alertDialog = new AlertDialog(OverviewUserActivity.this);
                        alertDialog.setMessage(getString(R.string.error_fetch_officer));
                        alertDialog.show();
                    }
                } else if (success) {
                    // A fresh list replaces users. The new rows appear only if type is one of the
                    // plain-user types, because the adapter reads users only then.
                    users = new ArrayList<>();
                    users.addAll(result.getUsers());
                    officerAdapter.notifyDataSetChanged();
                }
            }
        });

        // The screen's own type is handed to the task before it starts.
        fetchUsersByRoleTask.setType(type);

        // Before Honeycomb, plain execute is used. Later versions use the thread pool executor, so
        // this fetch runs alongside other AsyncTasks instead of waiting behind them on the default
        // serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            fetchUsersByRoleTask.execute();
        } else {
            fetchUsersByRoleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Delegates to CheckupUtils; onClickSearchOfficer calls it before starting the network task.
     */
    protected boolean noInternet() {

        return CheckupUtils.noInternet(this);
    }
}
