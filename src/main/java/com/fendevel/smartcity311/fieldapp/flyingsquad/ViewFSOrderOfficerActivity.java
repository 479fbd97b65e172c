/*
 * Shows a searchable list of the officers passed in the "selected_users" extra, with each
 * officer's name, designation, zone, ward, avatar and a read or sent status icon. selectedUsers is
 * the full source list. filterListUsers is what the adapter actually renders, and filter rebuilds
 * it on every change to the search text. The search bar appears only when at least one officer was
 * passed. Clearing the field through the close icon fires the text watcher, which restores the
 * full list.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.utils.ImageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class ViewFSOrderOfficerActivity extends RoboFragmentActivity {

    @InjectView(R.id.lvUsers)
    private ListView lvUsers;
    @InjectView(R.id.edName)
    private EditText edName;
    @InjectView(R.id.llSearchView)
    private LinearLayout llSearchView;
    @InjectView(R.id.ivClose)
    private ImageView ivClose;

    /**
     * Full source list for filtering. It is replaced by the intent extra when that key is present.
     */
    private ArrayList<InnerUser> selectedUsers = new ArrayList<>();
    private UserListAdapter mAdapter;

    public static final int RC_GET_SELECTED_OFFICERS = 94;
    public static final int RC_GET_SELECT_OFFICERS = 95;
    /**
     * Shared between the text watcher, filter and the adapter; getCount and getView read only this
     * list.
     */
    private List<InnerUser> filterListUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_fs_order_officer_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("selected_users")) {
                selectedUsers = (ArrayList<InnerUser>) bundle.getSerializable("selected_users");
            }
        }
        initControls();
    }


    private void initControls() {
        // Copies rather than aliases the source, so the clear() in filter never empties
        // selectedUsers.
        if (selectedUsers != null)
            filterListUsers.addAll(selectedUsers);
        mAdapter = new UserListAdapter();
        lvUsers.setAdapter(mAdapter);
        // A null or empty selection hides the search bar, since there is nothing to search.
        llSearchView.setVisibility((selectedUsers != null && selectedUsers.size() > 0) ? View.VISIBLE : View.GONE);
        edName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Filters first, then toggles the clear icon. Empty text restores every selected
                // user.
                mAdapter.filter(arg0.toString());
                if (arg0.toString().length() == 0) {
                    ivClose.setVisibility(View.GONE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                }
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which refilters back to the full
                // list.
                edName.setText("");
                ivClose.setVisibility(View.GONE);
            }
        });
        Hide_Keyboard(this);
    }

    public void btnBackClick(View view) {
        finish();
    }

    public void Hide_Keyboard(Activity context) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Non-static so it can read the activity's filterListUsers directly. getItem returns null and
     * getItemId returns 0, so rows can only be reached through that list, as getView does.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated once and its child views are cached in a holder stored as the
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_user, null);
                holder = new ViewHolder();

                holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
                holder.tvDesignation = (TextView) convertView.findViewById(R.id.tvDesignation);
                holder.tvZone = (TextView) convertView.findViewById(R.id.tvZone);
                holder.tvWard = (TextView) convertView.findViewById(R.id.tvWard);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
                holder.cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
                holder.llZoneWard = (LinearLayout) convertView.findViewById(R.id.llZoneWard);
                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }

            InnerUser user = filterListUsers.get(position);
            holder.tvAuthor.setText(user.getAuthorName());
            // A null designation is shown as "Designation: Other".
            holder.tvDesignation.setText(user.getDesignation() == null ? "Designation: Other" : "Designation: " + user.getDesignation());
            // Avatar source order: the thumb URL first, then avatar_url's thumb. If both are null,
            // the image is cleared.
            if (user.getAvatarThumbUrl() != null) {
                ImageCache.getInstance().loadDrawable(user.getAvatarThumbUrl(), holder.ivAvatar);
            } else if (user.getAvatar_url() != null && user.getAvatar_url().getThumb() != null) {
                ImageCache.getInstance().loadDrawable(user.getAvatar_url().getThumb(), holder.ivAvatar);
            } else {
                holder.ivAvatar.setImageDrawable(null);
            }
            holder.llZoneWard.setVisibility(View.VISIBLE);
            holder.ivStatus.setVisibility(View.VISIBLE);
            holder.tvZone.setText(UMApp.getApp().getDefualtValue(user.getZoneName(), "00-Others"));
            holder.tvWard.setText(UMApp.getApp().getDefualtValue(user.getWardName(), "00-Others"));
            // A read user gets ic_read; every other user gets ic_sent.
            holder.ivStatus.setImageResource(user.isread() ? R.drawable.ic_read : R.drawable.ic_sent);
            return convertView;
        }


        /**
         * Case-insensitive substring match on author name, ward or zone, lowercased with the
         * default locale. For example, "Ward" becomes "ward" and matches a ward name of "North
         * Ward 5". Null ward and zone names are skipped, but the author name is lowercased without
         * a null check. Empty text copies every selected user.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            filterListUsers.clear();
            if (charText.length() == 0) {
                filterListUsers.addAll(selectedUsers);
            } else {
                for (InnerUser user : selectedUsers) {
                    if (user.getAuthorName().toLowerCase(Locale.getDefault()).contains(charText) ||
                            (user.getWardName() != null && user.getWardName().toLowerCase(Locale.getDefault()).contains(charText)) ||
                            (user.getZoneName() != null && user.getZoneName().toLowerCase(Locale.getDefault()).contains(charText))) {
                        filterListUsers.add(user);
                    }
                }
            }
            // Tells the ListView to redraw from the rebuilt filterListUsers.
            notifyDataSetChanged();
        }

        /**
         * Caches a row's child views so findViewById runs only once per inflated row.
         */
        private class ViewHolder {
            TextView tvAuthor, tvDesignation, tvZone, tvWard;
            ImageView ivAvatar, ivDelete, ivStatus;
            LinearLayout llZoneWard;
            CheckBox cbChecked;
        }
    }
}
