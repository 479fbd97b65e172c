/*
 * Shows a searchable, checkable list of officers fetched over the network and returns the chosen
 * ones to the host activity. The fetch task is given the package-visible zoneName and wardName.
 * listUsers holds every fetched officer and filterListUsers the subset the adapter shows; the
 * search box rebuilds the subset from the full list on each edit. Tapping a row adds or removes
 * the officer in the parallel lists userIds and selectedUsers, and then tells the host through
 * onToogleDone whether anything is selected. btnSubmitClick puts both selection lists into the
 * result intent and finishes the activity.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad.fragment;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.approvedlease.CreateLeaseOtherDocActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.SelectMultipleOfficersActivity;
import com.fendevel.smartcity311.fieldapp.tasks.FetchUsersByRoleTask;
import com.fendevel.smartcity311.network.result.FetchUserResult;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ImageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MultipleOfficerFragment extends Fragment {

    /**
     * Passed to setResult as the result code when the selection is submitted.
     */
    public static final int RC_GET_SELECT_OFFICERS = 95;
    public static final String EXTRA_REQUEST_USER = "extra_request.user";
    public static final String EXTRA_REQUEST_USER_ID = "extra_request.user.id";
    private ListView lvUsers;
    private EditText edName;
    private TextView btnDone;
    private ProgressBar progressBar;
    /**
     * Kept in step with selectedUsers: index i of both lists refers to the same officer, so one
     * index removes both in toogle.
     */
    private ArrayList<String> userIds = new ArrayList<>();
    /**
     * listUsers is the full list and filterListUsers the subset matching the search text; the
     * adapter only reads filterListUsers.
     */
    private List<InnerUser> listUsers = new ArrayList<>(), filterListUsers = new ArrayList<>();
    private UserListAdapter mAdapter;
    private Map<String, Integer> mapIndex;
    private SelectMultipleOfficersActivity mActivity;
    private ArrayList<InnerUser> selectedUsers = new ArrayList<>();
    private ImageButton ivBack;
    private ImageView ivClose;
    /**
     * Passed to the fetch task as its zone and ward filters; they stay null unless other code in
     * the package sets them.
     */
    String zoneName, wardName;
    private FetchUsersByRoleTask fetchUsersByRoleTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_officers, container, false);
        initControls(view);


        return view;
    }

    @Override
    public void onDestroyView() {
        // The fetch started with this view ends with it; a new view fetches again.
        if (fetchUsersByRoleTask != null)
            fetchUsersByRoleTask.cancel(true);
        super.onDestroyView();
    }

    /**
     * Binds the views, installs the search and clear handlers, and then either starts a fetch or
     * shows the officers already held in listUsers.
     */
    void initControls(View v) {
        lvUsers = (ListView) v.findViewById(R.id.lvUsers);
        edName = (EditText) v.findViewById(R.id.edName);
        ivBack = (ImageButton) v.findViewById(R.id.ivBack);
        ivClose = (ImageView) v.findViewById(R.id.ivClose);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mAdapter = new UserListAdapter();
        lvUsers.setAdapter(mAdapter);
        edName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit refilters from the full list, so deleting characters widens the
                // results again.
                mAdapter.filter(editable.toString());
                if (editable.toString().length() == 0) {
                    ivClose.setVisibility(View.GONE);
                } else
                    ivClose.setVisibility(View.VISIBLE);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which refilters with an empty string
                // and restores the full list.
                edName.setText("");
                ivClose.setVisibility(View.GONE);
            }
        });

        Hide_Keyboard(getActivity());

        // A non-empty listUsers, either given through setOfficers or kept by this instance from an
        // earlier fetch, is shown without a network call.
        if (listUsers != null && listUsers.size() == 0) {
            getUserData();
        } else {
            filterListUsers.addAll(listUsers);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The host must be a SelectMultipleOfficersActivity, or this cast throws a ClassCastException;
     * mActivity is later used for the onToogleDone callback.
     */
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = (SelectMultipleOfficersActivity) activity;
    }

    /**
     * Rows are addressed only by position in filterListUsers; getItem and getItemId return fixed
     * values, so callers cannot use them to identify an officer.
     */
    public class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterListUsers.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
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
            if (user.getDesignation() == null)
                holder.tvDesignation.setText("Designation: Other");
            else
                holder.tvDesignation.setText("Designation: " + user.getDesignation().toString());
            // Only the thumbnail variant of the avatar is loaded for the row; without one the image
            // is cleared.
            if (user.getAvatar_url().getThumb() != null)
                ImageCache.getInstance().loadDrawable(user.getAvatar_url().getThumb(), holder.ivAvatar);
            else
                holder.ivAvatar.setImageDrawable(null);
            holder.llZoneWard.setVisibility(View.VISIBLE);
            holder.cbChecked.setVisibility(View.VISIBLE);
            holder.tvZone.setText(UMApp.getApp().getDefualtValue(user.getZoneName(), "-"));
            holder.tvWard.setText(UMApp.getApp().getDefualtValue(user.getWardName(), "-"));


            // The listener is set again on each bind because a recycled row view must toggle the
            // position it now shows, not the one it was created for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toogle(position);
                }
            });

            // The check state is looked up by id rather than by position, so a selection stays
            // marked when filtering moves the row to another position.
            holder.cbChecked.setChecked(userIds.contains(user.getId()));
            return view;
        }

        private class ViewHolder {
            private TextView tvAuthor, tvDesignation, tvZone, tvWard;
            private LinearLayout llZoneWard;
            private ImageView ivAvatar;
            private CheckBox cbChecked;
        }

        /**
         * Case-insensitive substring match on author name, ward or zone, using the default locale;
         * a null ward or zone never matches, while the author name is expected to be non-null. For
         * example, "nor" keeps an officer whose zone is "North". An empty query copies back the
         * whole list.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            filterListUsers.clear();
            if (charText.length() == 0) {
                filterListUsers.addAll(listUsers);
            } else {
                for (InnerUser wp : listUsers) {
                    if (wp.getAuthorName().toLowerCase(Locale.getDefault()).contains(charText) || (wp.getWardName() != null && wp.getWardName().toLowerCase(Locale.getDefault()).contains(charText)) || (wp.getZoneName() != null && wp.getZoneName().toLowerCase(Locale.getDefault()).contains(charText))) {
                        filterListUsers.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns without any message when offline. The progress bar is hidden on every completion,
     * success or failure; a fetch cancelled with its view does nothing.
     */
    public void getUserData() {
        if (noInternet()) {
            return;
        }

        // Shown before the task starts and hidden in the listener once a result that was not
        // cancelled arrives.
        progressBar.setVisibility(View.VISIBLE);
        fetchUsersByRoleTask = new FetchUsersByRoleTask(getActivity());
        fetchUsersByRoleTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean isCanceled) {
                if (isCanceled)
                    return;
                FetchUserResult result = fetchUsersByRoleTask.getResult();
                progressBar.setVisibility(View.GONE);
                if (!isSuccess) {
                    if (result != null && result.getError() != null) {
                        if (result.getError().getCode() == 104) {
                            String url = result.getError().getMessage();

                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);

                        } else if (result != null && result.getError() != null) {
                            ShowErrorDialog(result.getError().getMessage());
                        }
                    } else {
                        // Used when the failure has no error object, so there is no server message
                        // to show.
                        ShowErrorDialog(getResources().getString(R.string.error_fetch_officer));
                    }
                } else {
                    // Appends to both lists; ShowErrorDialog's retry clears them first so a
                    // refetch does not duplicate rows.
                    listUsers.addAll(result.getUser());
                    filterListUsers.addAll(result.getUser());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        fetchUsersByRoleTask.setZoneName(zoneName);
        fetchUsersByRoleTask.setWardName(wardName);
        // Before Honeycomb only plain execute is used; later versions use the thread pool executor
        // so the fetch runs in parallel instead of on the default serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            fetchUsersByRoleTask.execute();
        else
            fetchUsersByRoleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Retry empties both user lists and then calls getUserData again; Cancel only dismisses the
     * dialog.
     */
    public void ShowErrorDialog(String error) {
        final YesNoDialog alert = new YesNoDialog(getActivity());
        alert.setMessage(error);
        alert.setRightText(R.string.retry);
        alert.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listUsers.clear();
                filterListUsers.clear();
                getUserData();
            }
        });

        alert.setLeftText(R.string.cancel);
        alert.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * The result carries both parallel selection lists, "selected_users" with the officers and
     * "selected_ids" with their ids, under the result code RC_GET_SELECT_OFFICERS.
     */
    public void btnSubmitClick(View view) {
        Intent intent = new Intent(getActivity(), CreateLeaseOtherDocActivity.class);
        intent.putExtra("selected_users", selectedUsers);
        intent.putExtra("selected_ids", userIds);
        getActivity().setResult(RC_GET_SELECT_OFFICERS, intent);
        getActivity().finish();
    }

    public void btnBackClick(View view) {
    }

    /**
     * Hides the keyboard, reports to the host whether any officer is selected, and clears the
     * search text, which through the watcher restores the unfiltered list.
     */
    public void onPageChanged() {
        Hide_Keyboard(getActivity());
        if (mActivity != null)
            mActivity.onToogleDone(userIds != null && userIds.size() > 0);
        if (!TextUtils.isEmpty(edName.getText().toString()))
            edName.setText("");
    }

    /**
     * Replaces the list reference without copying it. The rows shown change only at the next
     * initControls, which copies it into filterListUsers, or the next filter call.
     */
    public void setOfficers(ArrayList<InnerUser> listOfficer) {
        this.listUsers = listOfficer;
    }

    /**
     * The position indexes filterListUsers, not listUsers. Example: with userIds [a, b] and
     * selectedUsers [A, B], tapping b finds index 1 and removes b and B together; tapping c
     * appends c and C.
     */
    private void toogle(int position) {
        String id = filterListUsers.get(position).getId();
        if (userIds.contains(id)) {
            int pos = userIds.indexOf(id);
            userIds.remove(pos);
            selectedUsers.remove(pos);
        } else {
            userIds.add(id);
            selectedUsers.add(filterListUsers.get(position));
        }
        mAdapter.notifyDataSetChanged();
        if (mActivity != null)
            mActivity.onToogleDone(userIds != null && userIds.size() > 0);
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(getActivity());
    }

    public boolean isToogleDone() {
        return userIds != null && userIds.size() > 0;
    }

    /**
     * Throws and logs instead of hiding the keyboard when the activity is null or has no focused
     * view, because getCurrentFocus then returns null.
     */
    public void Hide_Keyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
