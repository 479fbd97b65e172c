/*
 * Shows the officers already chosen for an order, lets the user search and remove them, and opens
 * SelectMultipleOfficersActivity to add more. The chosen officers and their ids come in through
 * the extras "selected_users" and "selected_ids". Both leaving paths, the back button and the back
 * key, hand them back to the caller. The two lists userIds and selectedUsers are updated together
 * on every add and delete, while filterListUsers holds only the rows the list shows under the
 * current search text. onCreate reads the extras, then initControls builds the list, and an empty
 * selection opens the picker at once.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.approvedlease.CreateLeaseOtherDocActivity;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.utils.ImageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class CreateFSOrderOfficerActivity extends RoboFragmentActivity {

    /**
     * Result code set on the Intent returned to the caller; RC_GET_SELECT_OFFICERS below is the
     * request code used when starting the picker.
     */
    public static final int RC_GET_SELECTED_OFFICERS = 94;
    public static final int RC_GET_SELECT_OFFICERS = 95;

    @InjectView(R.id.edName)
    private EditText edName;
    @InjectView(R.id.ivClose)
    private ImageView ivClose;
    @InjectView(R.id.lvUsers)
    private ListView lvUsers;
    @InjectView(R.id.tfDone)
    private TextView tfDone;
    @InjectView(R.id.llSearchView)
    private LinearLayout llSearchView;

    /**
     * Ids of the chosen officers; an id is added here only when its user is added to
     * selectedUsers, and removed together with it.
     */
    private ArrayList<String> userIds = new ArrayList<String>();
    private ArrayList<InnerUser> selectedUsers = new ArrayList<InnerUser>();
    private ArrayList<InnerUser> listUsers = new ArrayList<InnerUser>();
    /**
     * Rows the adapter shows; equals selectedUsers when the search box is empty, otherwise the
     * matching subset.
     */
    private List<InnerUser> filterListUsers = new ArrayList<>();
    private UserListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fs_order_officer_activity);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("selected_ids")){
                this.userIds = (ArrayList<String>) data.getSerializable("selected_ids");
            }
            if (data.containsKey("selected_users")){
                this.selectedUsers = (ArrayList<InnerUser>) data.getSerializable("selected_users");
            }
        }
        initControls();
        // With no officers to show, the screen goes straight to the picker instead of showing an
        // empty list.
        if (selectedUsers!=null && selectedUsers.size()==0){
            addOfficers(null);
        }
    }

    private void initControls() {

        // The list starts unfiltered, so every incoming officer is visible before any search text
        // is typed.
        if (selectedUsers != null) {
            filterListUsers.addAll(selectedUsers);
        }
        tfDone.setVisibility(View.VISIBLE);
        mAdapter = new UserListAdapter();
        lvUsers.setAdapter(mAdapter);

        // The search bar is only useful with officers to search, so it stays hidden while the
        // selection is empty.
        llSearchView.setVisibility(selectedUsers == null || selectedUsers.size() <= 0 ? View.GONE : View.VISIBLE);

        edName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is refiltered after every edit, and the clear icon is shown only while
                // there is text to clear.
                mAdapter.filter(s.toString());
                if (s.toString().length() == 0)
                    ivClose.setVisibility(View.GONE);
                else
                    ivClose.setVisibility(View.VISIBLE);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which refilters with "" and so
                // restores the full list.
                edName.setText("");
                ivClose.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Back is treated as submit, so removals and additions made on this screen are returned rather
     * than discarded.
     */
    public void btnBackClick(View view) {
        btnSubmitClick(view);
    }

    @Override
    public void onBackPressed() {
        btnSubmitClick(null);
    }

    /**
     * setResult delivers the Intent to whichever activity started this one; the class named on it
     * does not change where the result goes.
     */
    public void btnSubmitClick(View view) {

        Intent returnIntent = new Intent(this, CreateLeaseOtherDocActivity.class);
        returnIntent.putExtra("selected_users", selectedUsers);
        returnIntent.putExtra("selected_ids", userIds);
        setResult(RC_GET_SELECTED_OFFICERS, returnIntent);
        finish();
    }

    /**
     * Counts and rows come from filterListUsers, so the list shrinks and grows with the search
     * text.
     */
    public class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) CreateFSOrderOfficerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the child views
            // are taken from the holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_user, null);
                holder = new ViewHolder();
                holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
                holder.tvDesignation = (TextView) convertView.findViewById(R.id.tvDesignation);
                holder.tvZone = (TextView) convertView.findViewById(R.id.tvZone);
                holder.tvWard = (TextView) convertView.findViewById(R.id.tvWard);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                holder.cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
                holder.llZoneWard = (LinearLayout) convertView.findViewById(R.id.llZoneWard);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final InnerUser innerUser = filterListUsers.get(position);
            holder.tvAuthor.setText(innerUser.getAuthorName());
            // A user with no designation is shown as "Designation: Other" rather than an empty
            // label.
            holder.tvDesignation.setText(innerUser.getDesignation() == null ? "Designation: Other" : "Designation: " + innerUser.getDesignation());

            // The thumbnail URL is tried first, then the thumb inside avatar_url; with neither,
            // the image is cleared so a recycled row does not keep the previous user's avatar.
            if (innerUser.getAvatarThumbUrl() != null)
                ImageCache.getInstance().loadDrawable(innerUser.getAvatarThumbUrl(), holder.ivAvatar);
            else if (innerUser.getAvatar_url() != null && innerUser.getAvatar_url().getThumb() != null)
                ImageCache.getInstance().loadDrawable(innerUser.getAvatar_url().getThumb(), holder.ivAvatar);
            else
                holder.ivAvatar.setImageDrawable(null);

            holder.llZoneWard.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.tvZone.setText(UMApp.getApp().getDefualtValue(innerUser.getZoneName(), "-"));
            holder.tvWard.setText(UMApp.getApp().getDefualtValue(innerUser.getWardName(), "-"));
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is removed from the visible list by its position, then the same id
                    // is dropped from userIds and from selectedUsers through deleteOfficer, which
                    // also refreshes the list.
                    String id = filterListUsers.get(position).getId();
                    filterListUsers.remove(position);

                    if (userIds.contains(id)) {
                        int index = userIds.indexOf(id);
                        userIds.remove(index);

                        deleteOfficer(id);
                    }
                }
            });
            return convertView;
        }

        /**
         * Matching is case-insensitive substring search on author, ward and zone names, with null
         * ward and zone names skipped. For example, "nor" keeps an officer whose ward is "North"
         * even if the author name does not match. Empty text restores every selected officer.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            filterListUsers.clear();
            if (charText.length() == 0) {
                filterListUsers.addAll(selectedUsers);
            } else {
                for (InnerUser ward : selectedUsers) {
                    if (ward.getAuthorName().toLowerCase(Locale.getDefault()).contains(charText)
                            || (ward.getWardName() != null && ward.getWardName().toLowerCase(Locale.getDefault()).contains(charText))
                            || (ward.getZoneName() != null && ward.getZoneName().toLowerCase(Locale.getDefault()).contains(charText))
                            ) {
                        filterListUsers.add(ward);
                    }
                }
            }
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView tvAuthor, tvDesignation, tvZone, tvWard;
            ImageView ivAvatar, ivDelete;
            CheckBox cbChecked;
            LinearLayout llZoneWard;
        }
    }

    /**
     * The current selection is sent so the picker can show it; with nothing selected, no list
     * extra is added.
     */
    public void addOfficers(View view) {
        Intent i = new Intent(this, SelectMultipleOfficersActivity.class);
        if (selectedUsers!= null && selectedUsers.size()>0){
            i.putExtra("list_users", selectedUsers);
        }
        startActivityForResult(i, RC_GET_SELECT_OFFICERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without returning data leaves the selection unchanged.
        if (data == null)
            return;

        switch (requestCode) {
            case RC_GET_SELECT_OFFICERS:
                ArrayList<InnerUser> selectUsers = (ArrayList<InnerUser>) data.getExtras().getSerializable("selected_users");
                ArrayList<InnerUser> listUsers = (ArrayList<InnerUser>) data.getExtras().getSerializable("list_users");
                ArrayList<String> selectedIds = (ArrayList<String>) data.getExtras().getSerializable("selected_ids");

                // An empty selection from the picker closes this screen.
                if (selectUsers!= null && selectUsers.size()==0 && selectedIds!=null && selectedIds.size()==0){
                    finish();
                }

                // Append only officers that are not already selected
                for (int i = 0; i < selectedIds.size(); i++) {
                    // selectedIds and selectUsers are read at the same index, so the picker's two
                    // lists must line up. For example, with returned ids [a, b] and userIds
                    // already holding a, only b and selectUsers[1] are appended.
                    if (!userIds.contains(selectedIds.get(i))) {
                        userIds.add(selectedIds.get(i));
                        this.selectedUsers.add(selectUsers.get(i));
                    }
                }
                if (selectUsers != null && filterListUsers!=null) {
                    if (filterListUsers.size() > 0)
                        filterListUsers.clear();
                    // The visible list is reset to the whole selection and the search text
                    // cleared, since a filtered view would no longer match the new selection.
                    filterListUsers.addAll(this.selectedUsers);
                    edName.setText("");
                    ivClose.setVisibility(View.GONE);
                }

                if (this.selectedUsers.size()>0 && filterListUsers.size()>0) {
                    // Both lists are sorted with InnerUser's own ordering, so the list shows
                    // officers in that order after each pick.
                    Collections.sort(this.selectedUsers);
                    Collections.sort(filterListUsers);
                }

                this.listUsers = listUsers;

                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

                // Recomputed because the pick may have turned an empty selection into a non-empty
                // one.
                llSearchView.setVisibility(selectedUsers != null && selectedUsers.size() > 0 ? View.VISIBLE : View.GONE);
                break;

        }
    }

    /**
     * Linear search by id that removes the first matching officer and stops, then redraws the
     * list.
     */
    private void deleteOfficer(String id){
        for (int i=0; i< selectedUsers.size();i++){
            InnerUser innerUser = selectedUsers.get(i);
            if (innerUser.getId().equals(id)){
                selectedUsers.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
