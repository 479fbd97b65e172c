/*
 * Shows a set of user records grouped by their "category - subcategory" name in an expandable
 * list, with each group listing the users in it. onCreate reads the records, title, count and
 * optional header title from the launching intent's extras, then InitControls counts records per
 * group name into listCategoryCount and splits the records into mapListUsers under each group's
 * index. UserListAdapter reads both collections by group and child position, so they must be
 * filled before the adapter is attached. Tapping a user reloads the search filter's requests and
 * sub-requests and opens ViewReportsActivity for that user's id and name.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.ViewReportsActivity;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.OverviewDetailResult;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class UniqueUserActivity extends RoboActivity {

    /**
     * Records passed in under the "user_data" extra; each one becomes a child row under the group
     * matching its category and subcategory names.
     */
    private ArrayList<OverviewDetailResult.InnerUniqueUserData> listUserDatas;

    @InjectView(R.id.textTitle)
    private TypefaceTextView textTitle;
    @InjectView(R.id.textCount)
    private TypefaceTextView textCount;

    @InjectView(R.id.lvUser)
    private ExpandableListView lvUser;

    private UserListAdapter userListAdapter;

    /**
     * Shown exactly as passed in; the count is not recomputed from the record list.
     */
    private String title;
    private String count;

    /**
     * Key of the boolean extra set to true on the ViewReportsActivity intent.
     */
    private String EXTRA_IS_REPORT = "extra.is.report";

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    /**
     * Stays empty, so the header is blank, when the "header_title" extra is absent.
     */
    private String headerTitle ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unique_user);

        Bundle extras = getIntent().getExtras();
        // Title, count and header title are read only when "user_data" is present; otherwise the
        // fields keep their defaults.
        if (extras != null && extras.containsKey("user_data")) {
            listUserDatas = (ArrayList<OverviewDetailResult.InnerUniqueUserData>) extras.getSerializable("user_data");

            title = extras.getString("title");
            count = extras.getString("count");

            if (extras.containsKey("header_title")){
                headerTitle = extras.getString("header_title");
            }
        }

        InitControls();
    }

    /**
     * Responsible for initializing UI controls
     */
    void InitControls(){

        tfTitle.setText(headerTitle);
        textTitle.setText(title);
        textCount.setText(count);

        // First pass counts records per group name in the order names first appear; for example
        // three records in "Roads - Potholes" and one in "Water - Leak" give two entries with
        // counts 3 and 1.
        for (OverviewDetailResult.InnerUniqueUserData data : listUserDatas) {
            String categoryName = data.getCategoryInfo().getCategoryName() + " - " + data.getCategoryInfo().getSubcategoryName();
            boolean isAvailable = false;

            // A name is added only when no entry matched, so at most one entry can match and each
            // count is raised once per record.
            for (InnerCategoryCount categoryCount : listCategoryCount) {
                if (categoryCount.getCategoryName().equals(categoryName)) {
                    categoryCount.increaseCount();
                    isAvailable = true;
                }
            }

            if (isAvailable == false) {
                listCategoryCount.add(new InnerCategoryCount(categoryName, 1));
            }
        }

        // Second pass collects, for each group index, the records whose name equals that group's
        // name, keeping input order, so it costs groups times records comparisons.
        for (int i=0; i<listCategoryCount.size(); i++) {
            ArrayList<OverviewDetailResult.InnerUniqueUserData> listData = new ArrayList<OverviewDetailResult.InnerUniqueUserData>();

            for (OverviewDetailResult.InnerUniqueUserData data : listUserDatas) {

                String categoryName = data.getCategoryInfo().getCategoryName() + " - " + data.getCategoryInfo().getSubcategoryName();
                if (listCategoryCount.get(i).getCategoryName().equals(categoryName)) {
                    listData.add(data);
                }
            }

            // Keyed by the group index as a string ("0", "1", ...), the same key the adapter and
            // the click handler build from a group position.
            mapListUsers.put(i + "", listData);
        }

        // The adapter is attached only after both collections are filled, because its group and
        // child counts read them directly.
        userListAdapter = new UserListAdapter();
        lvUser.setAdapter(userListAdapter);

        lvUser.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i2, long l) {

                // reload requests and sub requests of the search filter
                UMApp.getApp().getSearchFilter().loadRequests(UniqueUserActivity.this, true);
                UMApp.getApp().getSearchFilter().loadSubRequests(UniqueUserActivity.this, true);

                // The group position i and child position i2 pick the record through the same
                // string-index key used when the groups were built.
                OverviewDetailResult.InnerUniqueUserData data = mapListUsers.get(i + "").get(i2);

                Intent intent = new Intent(UniqueUserActivity.this, ViewReportsActivity.class);
                intent.putExtra(EXTRA_IS_REPORT, true);
                intent.putExtra("user_id", data.getUserId());

                // Names here are trimmed and capitalized but not lower-cased first, unlike the
                // names shown in the list rows.
                String first_name = UMApp.capitalize(data.getUser().getFirst_name().trim().toString());
                String last_name = UMApp.capitalize(data.getUser().getLast_name().trim().toString());
                String userName  = String.format("%s %s", first_name, last_name);
                intent.putExtra("user_name", userName);

                startActivity(intent);
                return false;
            }
        });

        // Every group is expanded at start so all user rows are visible without tapping a group
        // header.
        for (int i=0; i<userListAdapter.getGroupCount(); i++) {
            lvUser.expandGroup(i);
        }
    }

    /**
     * Closes this screen.
     *
     * @param view (View)
     */
    public void btnBackClicked(View view) {
        this.finish();
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so both
     * collections exist when InitControls fills them; a group's position in listCategoryCount is
     * also its key in mapListUsers.
     */
    private List<InnerCategoryCount> listCategoryCount = new ArrayList<InnerCategoryCount>();
    private HashMap<String, List<OverviewDetailResult.InnerUniqueUserData>> mapListUsers = new HashMap<String, List<OverviewDetailResult.InnerUniqueUserData>>();

    /**
     *
     * Task : It is using for serving category list data
     */
    public class UserListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // One group per distinct "category - subcategory" name found in InitControls.
            return listCategoryCount.size();
        }

        @Override
        public long getGroupId(int i) {
            // Ids are simply positions, which is why hasStableIds reports false.
            return i;
        }

        @Override
        public InnerCategoryCount getGroup(int i) {
            return listCategoryCount.get(i);
        }

        @Override
        public OverviewDetailResult.InnerUniqueUserData getChild(int i, int i2) {
            return mapListUsers.get(i + "").get(i2);
        }

        @Override
        public long getChildId(int i, int i2) {
            return i2;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
            LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // A row is inflated once and its child views cached in a holder stored as the view's
            // tag; recycled views reuse that holder instead of looking views up again.
            if (convertView == null) {
                convertView = infalInflater.inflate(R.layout.item_unique_user_ward_zone, null);
                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                holder.textCount = (TextView) convertView.findViewById(R.id.textCount);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
                holder.llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
                holder.llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InnerCategoryCount categoryCount = getGroup(i);
            holder.textName.setText(categoryCount.getCategoryName());
            holder.textCount.setText(categoryCount.getCount() + "");

            // Group rows show only the parent divider and never the icon.
            holder.llChildDivider.setVisibility(View.GONE);
            holder.llParentDivider.setVisibility(View.VISIBLE);

            holder.ivIcon.setVisibility(View.GONE);

            // The more indicator is hidden while the group is expanded and shown while it is
            // collapsed.
            if (b) {
                holder.ivMore.setVisibility(View.INVISIBLE);
            } else {
                holder.ivMore.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int i) {
            return mapListUsers.get(i + "").size();
        }

        @Override
        public View getChildView(int i, int i2, boolean b, View convertView, ViewGroup viewGroup) {

            LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            if (convertView == null) {
                // Child rows use their own layout, so only the holder fields found in that layout
                // are set.
                convertView = infalInflater.inflate(R.layout.item_unique_user, null);
                holder = new ViewHolder();
                holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
                holder.textDesignation = (TextView) convertView.findViewById(R.id.textDesignation);
                holder.textTime = (TextView) convertView.findViewById(R.id.textTime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The placeholder is set first so a recycled row does not keep showing the previous
            // user's avatar while the thumbnail loads.
            holder.ivAvatar.setImageResource(UMApp.getApp().getPlaceHolder());

            OverviewDetailResult.InnerUniqueUserData userData = getChild(i, i2);
            holder.textTime.setText(userData.getCreatedAt());

            InnerUser user = userData.getUser();
            holder.textDesignation.setText(user.getDesignation());

            String first_name = user.getFirst_name();
            String last_name = user.getLast_name();

            // The first letter of each name is upper-cased and the rest lower-cased in the default
            // locale, so "jOHN" and "DOE" become "John Doe". An empty name stays empty.
            holder.textName.setText(UMApp.capitalize(first_name.toLowerCase(Locale.getDefault()))
                    + " " + UMApp.capitalize(last_name.toLowerCase(Locale.getDefault())));

            // The thumbnail URL is loaded into the avatar view through the shared ImageCache, with
            // the placeholder drawable passed as well.
            ImageCache.getInstance().loadDrawable(user.getAvatar_url().getThumb(), holder.ivAvatar, UniqueUserActivity.this.getResources().getDrawable(UMApp.getApp().getPlaceHolder()));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int i, int i2) {
            return true;
        }

        private class ViewHolder {
            TextView textName, textCount, textDesignation, textTime;
            ImageView ivIcon, ivMore, ivAvatar;
            LinearLayout llParentDivider, llChildDivider;
        }
    }

    /**
     * Represents category wise data count.
     */
    public class InnerCategoryCount {
        private String categoryName;
        private int count;

        /**
         * InitControls creates each entry with a count of 1 for the first record carrying that
         * name.
         */
        InnerCategoryCount(String categoryName, int count) {
            setCategoryName(categoryName);
            this.count = count;
        }

        /**
         * Called once for each further record with the same group name.
         */
        void increaseCount() {
            count++;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }
}
