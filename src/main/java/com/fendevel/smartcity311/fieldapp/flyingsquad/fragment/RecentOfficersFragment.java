/*
 * Shows the same checkable, searchable officer list, but loads it from the local database, sorted
 * in InnerUser's natural order, instead of from the network. listUsers holds the loaded officers
 * and filterListUsers the subset matching the search text, which is rebuilt on each edit. Tapping
 * a row toggles the officer in the parallel lists userIds and selectedUsers and reports to the
 * host through onToogleDone. A delete icon on each row removes the officer from every in-memory
 * list and from the database. btnSubmitClick returns the selection in the result intent and
 * finishes the activity.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.approvedlease.CreateLeaseOtherDocActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.SelectMultipleOfficersActivity;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ImageCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RecentOfficersFragment extends Fragment {

    public static final int RC_GET_SELECT_OFFICERS = 95;
    public static final String EXTRA_REQUEST_USER = "extra_request.user";
    public static final String EXTRA_REQUEST_USER_ID = "extra_request.user.id";
    private ListView lvUsers;
    private EditText edName;
    /**
     * Kept in step with selectedUsers by index when rows are toggled; deleting a row removes the
     * officer by id from each of them.
     */
    private ArrayList<String> userIds = new ArrayList<>();
    private List<InnerUser> listUsers = new ArrayList<>(),filterListUsers = new ArrayList<>();
    private UserListAdapter mAdapter;
    private SelectMultipleOfficersActivity mActivity;
    private ArrayList<InnerUser> selectedUsers = new ArrayList<>();
    private ImageButton ivBack;
    private ImageView ivClose;
    String zoneName, wardName;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_select_officers,container,false);
        initControls(view);


        return view;
    }

    /**
     * Loads the stored officers before the search watcher is attached; a SQLException is logged
     * and leaves the list empty.
     */
    void initControls(View v){
        lvUsers = (ListView) v.findViewById(R.id.lvUsers);
        edName = (EditText) v.findViewById(R.id.edName);
        ivBack = (ImageButton) v.findViewById(R.id.ivBack);
        ivClose = (ImageView) v.findViewById(R.id.ivClose);
        mAdapter = new UserListAdapter();
        lvUsers.setAdapter(mAdapter);
        try {
            getUserData();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        edName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = edName.getText().toString().toLowerCase(Locale.getDefault());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mAdapter.filter(editable.toString());
                if(editable.toString().length()==0)
                {
                    ivClose.setVisibility(View.GONE);
                }
                else
                    ivClose.setVisibility(View.VISIBLE);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edName.setText("");
                ivClose.setVisibility(View.GONE);
            }
        });

        // Logs and returns instead of hiding the keyboard when the activity has no focused view.
        Hide_Keyboard(getActivity());
    }

    /**
     * The host must be a SelectMultipleOfficersActivity, or this cast throws a ClassCastException.
     */
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = (SelectMultipleOfficersActivity) activity;
    }


    /**
     * Rows are addressed only by position in filterListUsers; getItem and getItemId return fixed
     * values.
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
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.item_user, null);
                holder = new ViewHolder();

                holder.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
                holder.tvDesignation = (TextView) view.findViewById(R.id.tvDesignation);
                holder.tvZone = (TextView) view.findViewById(R.id.tvZone);
                holder.tvWard = (TextView) view.findViewById(R.id.tvWard);
                holder.ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
                holder.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
                holder.cbChecked = (CheckBox) view.findViewById(R.id.cbChecked);
                holder.llZoneWard = (LinearLayout) view.findViewById(R.id.llZoneWard);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            InnerUser user = filterListUsers.get(position);

            holder.tvAuthor.setText(user.getAuthorName());
            if(user.getDesignation()==null)
                holder.tvDesignation.setText("Designation: Other");
            else
                holder.tvDesignation.setText("Designation: " +user.getDesignation().toString());

            // The avatar is loaded when a thumbnail URL exists; otherwise the image is cleared.
            if(user.getAvatarThumbUrl()!=null)
            ImageCache.getInstance().loadDrawable(user.getAvatarThumbUrl(), holder.ivAvatar);
            else
                holder.ivAvatar.setImageDrawable(null);

            holder.llZoneWard.setVisibility(View.VISIBLE);
            holder.cbChecked.setVisibility(View.VISIBLE);
            // Every row in this list can be deleted, so the delete icon is always shown.
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.tvZone.setText(UMApp.getApp().getDefualtValue(user.getZoneName(), "-"));
            holder.tvWard.setText(UMApp.getApp().getDefualtValue(user.getWardName(), "-"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toogle(position);
                }
            });

            // The captured position is used to remove the shown row by index. The id is used to
            // remove the officer from userIds, selectedUsers and listUsers, and dbId to remove the
            // database row. Taking it out of listUsers keeps a later filter from bringing the row
            // back.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = filterListUsers.get(position).getId();
                    int dbId =  filterListUsers.get(position).getDbId();
                    filterListUsers.remove(position);
                    notifyDataSetChanged();
                    if(userIds.size()>0 && userIds.contains(id)) {
                        int pos = userIds.indexOf(id);
                        userIds.remove(pos);
                    }
                    if(selectedUsers.size()>0) {
                        deleteOfficer(id,selectedUsers);
                    }
                    if(listUsers.size()>0) {

                        // The cast holds because listUsers is created as an ArrayList and only
                        // added to.
                        deleteOfficer(id,(ArrayList<InnerUser>)listUsers);
                    }

                    try {
                        // If this delete fails, the error is only logged; the officer is already
                        // gone from memory but comes back on the next load from the database.
                        UMApp.getApp().getDbHelper().deleteById(InnerUser.class,dbId);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Looked up by id, so a selection stays checked when filtering moves the row.
            holder.cbChecked.setChecked(userIds.contains(user.getId()));
            return view;
        }

        private class ViewHolder {
            private TextView tvAuthor, tvDesignation, tvZone, tvWard;
            private LinearLayout llZoneWard;
            private ImageView ivAvatar,ivDelete;
            private CheckBox cbChecked;

        }

        /**
         * Case-insensitive substring match on author name, ward or zone in the default locale,
         * rebuilt from listUsers each time; null ward or zone never matches, and an empty query
         * restores every row.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            filterListUsers.clear();
            if (charText.length() == 0) {
                filterListUsers.addAll(listUsers);
            } else {
                for (InnerUser wp : listUsers) {
                    if (wp.getAuthorName().toLowerCase(Locale.getDefault()).contains(charText) ||(wp.getWardName()!=null &&  wp.getWardName().toLowerCase(Locale.getDefault()).contains(charText)) || (wp.getZoneName()!=null &&  wp.getZoneName().toLowerCase(Locale.getDefault()).contains(charText))) {
                        filterListUsers.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Reads every stored InnerUser and sorts the list in place using InnerUser's Comparable order
     * before appending it to both lists. A null result leaves the list unchanged, and a
     * SQLException goes to the caller.
     */
    public void getUserData() throws SQLException {

        List<InnerUser> list = UMApp.getApp().getDbHelper().getAll(InnerUser.class);
        if(list!=null){

            Collections.sort(list);
            listUsers.addAll(list);
            filterListUsers.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns both parallel selection lists, "selected_users" and "selected_ids", under the result
     * code RC_GET_SELECT_OFFICERS and then closes the activity.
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

    /**
     * Hides the keyboard, reports whether any officer is selected, and clears the search text so
     * the full list is shown again.
     */
    public void onPageChanged(){
        Hide_Keyboard(getActivity());
        if(mActivity != null)
        mActivity.onToogleDone( userIds!=null && userIds.size()>0);
        if(!TextUtils.isEmpty(edName.getText().toString()))
            edName.setText("");
    }

    /**
     * The position indexes filterListUsers. An officer already selected is removed at the same
     * index from both selection lists; otherwise the id and officer are appended together.
     */
    private void toogle(int position){
        String id = filterListUsers.get(position).getId();
        if(userIds.contains(id)) {
            int pos = userIds.indexOf(id);
            userIds.remove(pos);
            selectedUsers.remove(pos);
        }
        else {
            userIds.add(id);
            selectedUsers.add(filterListUsers.get(position));
        }
        mAdapter.notifyDataSetChanged();
        if(mActivity != null)
        mActivity.onToogleDone( userIds!=null && userIds.size()>0);
    }

    protected boolean noInternet() { return CheckupUtils.noInternet(getActivity());
    }

    public boolean isToogleDone() {
        return userIds != null && userIds.size() > 0;
    }

    /**
     * Returns "Other" for a null or empty value and the value itself otherwise; for example, ""
     * gives "Other" and "Ward 3" gives "Ward 3".
     */
    public String getValue(String val) {

        if (val == null || TextUtils.isEmpty(val))
            return "Other";
        else
            return val;
    }

    /**
     * Removes only the first entry whose id equals the given id and stops there; if nothing
     * matches, the list is unchanged. Each entry checked before a match must have a non-null id.
     */
    private void deleteOfficer(String id,ArrayList<InnerUser> users){
        for(int i=0; i<users.size(); i++){
            if(users.get(i).getId().equals(id)){
                users.remove(i);
                break;
            }
        }
    }
}
