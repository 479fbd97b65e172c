/*
 * Shows a role's zones as an expandable list, with each zone a group whose children are its wards,
 * and opens a designation list when a ward row is tapped. onCreate reads the role and three report
 * filters (type, day count, report type) from the intent extras. initControl fills the header and
 * builds the list only when a role arrived. The adapter finds each zone's wards in a map keyed by
 * the zone's list index as text, so group positions and map keys must stay in step.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.model.Role;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class OfficerZoneListActivity extends RoboActivity {

    /**
     * Key under which the caller passes the Role as a Serializable; the other extras use literal
     * keys read in onCreate.
     */
    public static final String EXTRA_ROLE = "extra_role";
    private Role role;
    /**
     * Filters received from the caller and handed on unchanged to the designation screen; each
     * stays null when its extra is absent.
     */
    private String type, noDays, reportType;

    @InjectView(R.id.ivBack)
    private ImageButton ibBack;
    @InjectView(R.id.tvTitle)
    private TypefaceTextView tvTitle;
    @InjectView(R.id.tvTotalCount)
    private TypefaceTextView tvTotalCount;
    @InjectView(R.id.lvZones)
    private ExpandableListView lvZones;

    private ZoneAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officer_zone_list);

        // Extras are optional: with no bundle or no role key, role stays null and initControl
        // leaves both the header and the list empty.
        Bundle b = getIntent().getExtras();
        if(b != null){
            if(b.containsKey(EXTRA_ROLE)){
                role = (Role) b.getSerializable(EXTRA_ROLE);
            }

            if(b.containsKey("type")){
                type = b.getString("type");
            }

            if(b.containsKey("no_days")){
                noDays = b.getString("no_days");
            }

            if(b.containsKey("report_type")){
                reportType = b.getString("report_type");
            }
        }

        initControl();
    }

    private void initControl(){
        // This check also guards initList, so the adapter and its ward click handlers exist only
        // when role is non-null, and those handlers read role without checking it.
        if(role != null){
            initList(role);

            tvTitle.setText("User Role: " + role.getOfficerRole()+" ("+role.getUserRoleName()+")");
            // Appending an empty string makes the argument a String whatever type getTotal
            // returns, so the text overload of setText is used.
            tvTotalCount.setText(role.getTotal()+"");
        }

    }

    private void initList(Role role) {
        // Maps each zone's position, as a string, to its ward list: the zone at index 2 is stored
        // under "2", the same key the adapter rebuilds from groupPosition.
        HashMap<String, List<Ward>> data = new HashMap<>();

        List<Zone> zones = role.getZones();
        for (int i = 0; i < zones.size(); i++) {
            List<Ward> wards = zones.get(i).getWards();
            // A zone whose getWards returns null is stored as null, and getChildrenCount then
            // reports zero children for it.
            data.put(String.valueOf(i), wards);
        }


        adapter = new ZoneAdapter(this, zones, data);
        lvZones.setAdapter(adapter);


    }

    public void backClick(View v){
        finish();
    }



    /**
     * Holds the caller's zone list and ward map by reference and serves two row kinds from one
     * layout, telling them apart by which views it shows.
     */
    public class ZoneAdapter extends BaseExpandableListAdapter{

        private Context mContext;
        private List<Zone> mItems;
        private HashMap<String, List<Ward>> mSubRequestItems;

        public ZoneAdapter(Context context, List<Zone> items, HashMap<String, List<Ward>> subItems) {
            mContext = context;
            mItems = items;
            mSubRequestItems = subItems;
        }
        /**
         * Holds the views of one inflated item_officer_zone row, which is used for both group and
         * child rows; llHeader is looked up only for child rows.
         */
        private class ViewHolder

        {
            TypefaceTextView tfRequestTitle;
            TypefaceTextView tvCounter;
            ImageView ivArrow;
            ImageView ivPadding;
            LinearLayout llHeader;
            LinearLayout llParentDivider;
            LinearLayout llChildDivider;
        }

        @Override
        public int getGroupCount() {
            return mItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // A missing or null ward list counts as zero children, so the zone still appears as a
            // group that expands to nothing.
            if (mSubRequestItems.get(String.valueOf(groupPosition)) != null) {
                return mSubRequestItems.get(String.valueOf(groupPosition)).size();
            } else {

                return 0;

            }

        }

        @Override
        public Zone getGroup(int groupPosition) {
            return mItems.get(groupPosition);
        }

        @Override
        public Ward getChild(int groupPosition, int childPosition) {
            return mSubRequestItems.get(String.valueOf(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every group and child id is 0 and hasStableIds reports false, so the list identifies
            // rows by position alone.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {



            ViewHolder viewHolder = null;
            // A recycled row keeps its holder in the tag, so the view lookups and the font load
            // happen once per inflated view.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_officer_zone, null);
                viewHolder = new ViewHolder();

                viewHolder.tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tvTitle);
                viewHolder.tvCounter = (TypefaceTextView) convertView.findViewById(R.id.tvCounter);
                viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
                viewHolder.ivPadding = (ImageView)convertView.findViewById(R.id.ivPadding);
                viewHolder.llParentDivider = (LinearLayout)convertView.findViewById(R.id.llParentDivider);
                viewHolder.llChildDivider = (LinearLayout)convertView.findViewById(R.id.llChildDivider);

                // Groups use the regular weight of the font and children use the light one, which
                // is how the two levels differ in their text.
                Typeface type = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
                viewHolder.tfRequestTitle.setTypeface(type);

                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) convertView.getTag();


            }

            Zone item = mItems.get(groupPosition);



            viewHolder.tfRequestTitle.setText(item.getZone_name());
            viewHolder.tvCounter.setText(item.getTotal() + "");

            // Rows are recycled, so both dividers are set on every bind: a group shows the parent
            // divider and hides the child one.
            viewHolder.llChildDivider.setVisibility(View.GONE);
            viewHolder.llParentDivider.setVisibility(View.VISIBLE);



            // The arrow shows only while the group is collapsed.
            if(isExpanded){viewHolder.ivArrow.setVisibility(View.INVISIBLE);}
            else viewHolder.ivArrow.setVisibility(View.VISIBLE);
            viewHolder.ivPadding.setVisibility(View.GONE);






            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_officer_zone, null);
                viewHolder.tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tvTitle);
                viewHolder.tvCounter = (TypefaceTextView) convertView.findViewById(R.id.tvCounter);
                viewHolder.ivArrow = (ImageView)convertView.findViewById(R.id.ivArrow);
                viewHolder.ivPadding = (ImageView)convertView.findViewById(R.id.ivPadding);
                viewHolder.llHeader = (LinearLayout)convertView.findViewById(R.id.llHeader);

                viewHolder.llParentDivider = (LinearLayout)convertView.findViewById(R.id.llParentDivider);
                viewHolder.llChildDivider = (LinearLayout)convertView.findViewById(R.id.llChildDivider);

                Typeface type = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Light"));
                viewHolder.tfRequestTitle.setTypeface(type);

                convertView.setTag(viewHolder);
            }



            else viewHolder = (ViewHolder) convertView.getTag();

            // Declared final so the click listener below can capture the ward bound to this row.
            final Ward item = mSubRequestItems.get(String.valueOf(groupPosition)).get(childPosition);
            viewHolder.tfRequestTitle.setText(item.getWard_name());
            viewHolder.tvCounter.setText(item.getTotal() + "");
            // A child row is indented by showing the padding image and uses the child divider, the
            // reverse of a group row.
            viewHolder.ivPadding.setVisibility(View.VISIBLE);
            viewHolder.llChildDivider.setVisibility(View.VISIBLE);
            viewHolder.llParentDivider.setVisibility(View.GONE);
            viewHolder.ivArrow.setImageResource(R.drawable.mystuff_arrow);
            // A new listener is set on every bind and replaces the one from the row's previous
            // ward, so a recycled row opens the ward it now shows.
            viewHolder.llHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The designation screen receives the ward's designations, the zone, ward and
                    // role details, and the three filters; these extra keys must match what that
                    // screen reads.
                    Intent i = new Intent(OfficerZoneListActivity.this, OfficerDesignationListActivity.class);
                    i.putExtra("extra_designation", item.getDesignations());
                    i.putExtra("extra.zone.name", mItems.get(groupPosition).getZone_name());
                    i.putExtra("extra.zone.id", mItems.get(groupPosition).getZone_id());
                    i.putExtra("extra.ward.id", item.getWard_id());
                    i.putExtra("extra.ward.name", item.getWard_name());
                    i.putExtra("extra.role.code", role.getOfficerRole());
                    i.putExtra("extra.role.name", role.getUserRoleName());
                    i.putExtra("extra.count", item.getTotal());
                    i.putExtra("type", type);
                    i.putExtra("no_days", noDays);
                    i.putExtra("report_type", reportType);
                    startActivity(i);
                }
            });






            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false leaves child taps to the llHeader listener instead of the list's own
            // child-click handling.
            return false;
        }

    }
}
