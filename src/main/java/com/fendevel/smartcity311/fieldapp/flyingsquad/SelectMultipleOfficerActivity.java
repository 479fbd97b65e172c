/*
 * Lets the user pick several officers from a list fetched for a zone and ward, narrow that list by
 * typing, and return the picks. onCreate reads the zone, the ward and any earlier selection, then
 * initControls starts FetchUsersByRoleTask behind a blocking progress dialog. On success the users
 * fill both listUsers, the full list, and filterListUsers, the list shown, and the search field's
 * watcher rebuilds the shown list through filter. Tapping a row toggles it in the parallel userIds
 * and selectedUsers lists. btnSubmitClick returns both lists under the result code
 * RC_GET_SELECT_OFFICERS and refuses an empty selection. onDestroy cancels the task and dismisses
 * the dialog.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.approvedlease.CreateLeaseOtherDocActivity;
import com.fendevel.smartcity311.fieldapp.tasks.FetchUsersByRoleTask;
import com.fendevel.smartcity311.network.result.FetchUserResult;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ImageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SelectMultipleOfficerActivity extends RoboActivity {
    /**
     * Passed to setResult as the result code rather than RESULT_OK, so the caller has to compare
     * resultCode against this value.
     */
    public static final int RC_GET_SELECT_OFFICERS = 95;

    @InjectView(R.id.edName)
    private EditText edName;

    @InjectView(R.id.ivBack)
    private ImageButton ibBack;

    @InjectView(R.id.lvUsers)
    private ListView lvUsers;

    @InjectView(R.id.ivClose)
    private ImageView ivClose;

    private UserListAdapter mAdapter;
    private FetchUsersByRoleTask fetchUsersByRoleTask;
    private ProgressDialog progressDialog;
    String zoneName, wardName;
    public static final String EXTRA_REQUEST_USER = "extra_request.user";
    public static final String EXTRA_REQUEST_USER_ID = "extra_request.user.id";
    /**
     * Ids of the selected users. A row's checkbox state comes from membership in this list, and
     * selectedUsers holds the matching user objects at the same indexes.
     */
    private ArrayList<String> userIds = new ArrayList<String>();
    /**
     * listUsers keeps everything fetched; filterListUsers is the subset the adapter shows, and
     * filter rebuilds it from listUsers.
     */
    private List<InnerUser> listUsers = new ArrayList<InnerUser>();
    private List<InnerUser> filterListUsers = new ArrayList<InnerUser>();
    private ArrayList<InnerUser> selectedUsers = new ArrayList<InnerUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_officer);

        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            if (mExtras.containsKey("zone_name")) {
                zoneName = mExtras.getString("zone_name");
            }
            if (mExtras.containsKey("ward_name")) {
                wardName = mExtras.getString("ward_name");
            }

            // Restores an earlier selection so those rows open already checked. Both keys have to
            // describe the same users in the same order to keep the two lists aligned.
            if (mExtras.containsKey("selected_ids")) {
                this.userIds = (ArrayList<String>) mExtras.getSerializable("selected_ids");
            }
            if (mExtras.containsKey("selected_users")) {
                this.selectedUsers = (ArrayList<InnerUser>) mExtras.getSerializable("selected_users");
            }

        }

        initControls();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the fetch after the activity is gone; the listener also returns early
        // when isCanceled is set.
        if (fetchUsersByRoleTask != null)
            fetchUsersByRoleTask.cancel(true);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    public void onBackClick(View view) {
        finish();
    }

    void initControls() {
        mAdapter = new UserListAdapter();
        lvUsers.setAdapter(mAdapter);

        getUserData();

        edName.addTextChangedListener(new TextWatcher() {

            // Re-filters on every edit. The clear icon is shown only while the field is non-empty.
            public void afterTextChanged(Editable s) {
                mAdapter.filter(s.toString());
                if (s.toString().length() == 0) {
                    ivClose.setVisibility(View.GONE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                edName.getText().toString().toLowerCase(Locale.getDefault());
            }
        });
    }

    public void getUserData() {
        // The dialog cannot be cancelled, so input stays blocked until the task finishes, or until
        // it is dismissed right away when there is no connection.
        final ProgressDialog pd = new ProgressDialog(SelectMultipleOfficerActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();
        progressDialog = pd;

        // Without a connection nothing is fetched, and the list stays empty after the dialog
        // closes.
        if (!noInternet()) {
            fetchUsersByRoleTask = new FetchUsersByRoleTask(SelectMultipleOfficerActivity.this);
            fetchUsersByRoleTask.setListener(new NetworkTask.NetworkTaskListener() {

                @Override
                public void OnTaskCompleted(boolean isSuccess, boolean isCanceled) {
                    // Returns before dismissing pd; onDestroy dismisses it in that case.
                    if (isCanceled)
                        return;
                    FetchUserResult result = fetchUsersByRoleTask.getResult();
                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    if (!isSuccess) {
                        // There are three failure paths. Error code 104 opens a browser, any other
                        // error shows the server's message, and a missing error object shows the
                        // generic error_fetch_officer text.
                        if (result != null && result.getError() != null) {

                            // code 104: the error message carries a URL to open in the browser
                            if (result.getError().getCode() == 104) {
                                String url = result.getError().getMessage();
                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            } else {
                                if (result != null && result.getError() != null) {
                                    AlertDialog alertDialog = new AlertDialog(SelectMultipleOfficerActivity.this);
                                    alertDialog.setMessage(result.getError().getMessage());
                                    alertDialog.show();
                                }
                            }

                        } else {
                            AlertDialog alertDialog = new AlertDialog(SelectMultipleOfficerActivity.this);
                            alertDialog.setMessage(getString(R.string.error_fetch_officer));
                            alertDialog.show();
                        }
                    } else {
                        // Both lists receive the same users, so the shown list starts out
                        // unfiltered and holds every fetched officer.
                        listUsers.addAll(result.getUser());
                        filterListUsers.addAll(result.getUser());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            fetchUsersByRoleTask.setZoneName(zoneName);
            fetchUsersByRoleTask.setWardName(wardName);

            // Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on,
            // executeOnExecutor with the thread pool avoids the default serial executor.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                fetchUsersByRoleTask.execute();
            else
                fetchUsersByRoleTask
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            pd.dismiss();
        }
    }

    public void btnSubmitClick(View view) {
        // With nothing selected, an alert is shown and the activity stays open.
        if (selectedUsers.size() == 0) {
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage(R.string.alert_select_Officer);
            alert.show();
            return;
        } else {
            // The intent serves only as result data for setResult; naming a target class here does
            // not start that activity.
            Intent intent = new Intent(this, CreateLeaseOtherDocActivity.class);
            intent.putExtra("selected_users", selectedUsers);
            intent.putExtra("selected_ids", userIds);
            setResult(RC_GET_SELECT_OFFICERS, intent);
            finish();
         }
    }

    public void btnBackClick(View view) {
        finish();
    }

    public class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows the filtered list, so positions in getView and toogle index
            // filterListUsers, not listUsers.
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

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) SelectMultipleOfficerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled view brings its ViewHolder back from the tag, so the findViewById lookups
            // run only once per inflated row.
            if (view == null) {
                view = inflater.inflate(R.layout.item_user, null);
                holder = new ViewHolder();
                holder.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
                holder.tvDesignation = (TextView) view.findViewById(R.id.tvDesignation);
                holder.tvZone = (TextView) view.findViewById(R.id.tvZone);
                holder.tvWard = (TextView) view.findViewById(R.id.tvWard);
                holder.ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
                holder.cbChecked = (CheckBox) view.findViewById(R.id.cbChecked);
                holder.llZoneWard = (LinearLayout) view.findViewById(R.id.llZoneWard);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            InnerUser user = filterListUsers.get(position);

            holder.tvAuthor.setText(user.getAuthorName());
            // A null designation shows as "Designation: Other".
            holder.tvDesignation.setText(user.getDesignation() == null ? "Designation: Other" : "Designation: " + user.getDesignation());
            // A null thumbnail clears the image, so a recycled row does not keep showing the
            // previous user's avatar.
            if (user.getAvatar_url().getThumb() != null)
                ImageCache.getInstance().loadDrawable(user.getAvatar_url().getThumb(), holder.ivAvatar);
            else
                holder.ivAvatar.setImageDrawable(null);
            holder.llZoneWard.setVisibility(View.VISIBLE);
            holder.cbChecked.setVisibility(View.VISIBLE);

            holder.tvZone.setText(UMApp.getApp().getDefualtValue(user.getZoneName(), "-"));
            holder.tvWard.setText(UMApp.getApp().getDefualtValue(user.getWardName(), "-"));

            // The listener is set again on every bind so that it captures this row's current
            // position; tapping anywhere on the row toggles it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toogle(position);
                }
            });

            // The checked state is recomputed from userIds on every bind rather than kept in the
            // view, so recycled rows always show the correct state.
            holder.cbChecked.setChecked(userIds.contains(user.getId()));
            return view;
        }

        private class ViewHolder {
            LinearLayout llZoneWard;
            TextView tvAuthor;
            TextView tvDesignation;
            TextView tvZone;
            TextView tvWard;
            ImageView ivAvatar;
            CheckBox cbChecked;
        }

        public void filter(String text) {
            // Case-insensitive substring match on author name, ward or zone, using the default
            // locale; null ward and zone names are skipped. For example, "nor" matches the ward
            // "North".
            text = text.toLowerCase(Locale.getDefault());
            filterListUsers.clear();
            // Empty text restores the full list, in fetch order.
            if (text.length() == 0) {
                filterListUsers.addAll(listUsers);
            } else {
                for (InnerUser user : listUsers) {
                    if (user.getAuthorName().toLowerCase(Locale.getDefault()).contains(text) ||
                            (user.getWardName() != null && user.getWardName().toLowerCase(Locale.getDefault()).contains(text)) ||
                            (user.getZoneName() != null && user.getZoneName().toLowerCase(Locale.getDefault()).contains(text))) {
                        filterListUsers.add(user);
                    }

                }
            }
            notifyDataSetChanged();
        }
    }

    // userIds and selectedUsers are kept in parallel, index for index
    private void toogle(int position) {
        // Looks up the id through the filtered position. Removal uses one shared index for both
        // lists, so if userIds is [a, b, c], toggling b removes index 1 from each and keeps them
        // aligned.
        String id = filterListUsers.get(position).getId();

        if (userIds.contains(id)) {
            int index = userIds.indexOf(id);

            userIds.remove(index);
            selectedUsers.remove(index);
        } else {
            userIds.add(id);
            selectedUsers.add(filterListUsers.get(position));
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Setting empty text fires afterTextChanged, and filter("") then restores the full list.
     */
    public void onEditTextClear(View v) {
        edName.setText("");
        ivClose.setVisibility(View.GONE);
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

}
