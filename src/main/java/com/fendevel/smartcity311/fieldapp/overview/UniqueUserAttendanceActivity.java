/*
 * Shows a flat list of user attendance records with name, office, ward, zone, time, notes,
 * designation and avatar, and opens a map screen for the tapped record. onCreate reads the
 * records, title, count and optional header title from the intent extras, then InitControls sets
 * the header texts and attaches WhosInAdapter. The adapter and the click handler both index
 * listUserDatas by list position, so a row and its click always refer to the same record. The map
 * screen receives the record's location, address and notes as extras.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.content.Context;
import android.content.Intent;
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

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.gps.GPSAttendanceMapActivity;
import com.fendevel.smartcity311.network.result.OverviewDetailResult;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class UniqueUserAttendanceActivity extends RoboActivity {

    /**
     * Records from the "user_data" extra, shown one per row in the order received.
     */
    private ArrayList<OverviewDetailResult.InnerUniqueUserData> listUserDatas;

    @InjectView(R.id.textTitle)
    private TypefaceTextView textTitle;

    @InjectView(R.id.textCount)
    private TypefaceTextView textCount;

    @InjectView(R.id.lvOfficer)
    private ListView lvOfficer;

    private WhosInAdapter whosInAdapter;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    private String title;
    private String count;
    /**
     * Stays empty, so the header is blank, when the "header_title" extra is absent.
     */
    private String headerTitle ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unique_user_attendance);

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

        whosInAdapter = new WhosInAdapter();
        lvOfficer.setAdapter(whosInAdapter);

        lvOfficer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i selects the same record that getView drew for that row.
                OverviewDetailResult.InnerUniqueUserData userData = listUserDatas.get(i);

                Intent intent = new Intent(UniqueUserAttendanceActivity.this, GPSAttendanceMapActivity.class);
                // The record's latitude and longitude are wrapped in a LatLng, which is Parcelable
                // and can travel as an intent extra.
                intent.putExtra("extra.location", new LatLng(userData.getLatitude(), userData.getLongitude()));
                intent.putExtra("extra.address", userData.getAddress());
                intent.putExtra("extra.notes", userData.getNotes());

                startActivity(intent);
            }
        });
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
     *
     * Task : It is using for serving the attendance user list data
     */
    public class WhosInAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list is null when the activity was started without "user_data"; returning 0 then
            // shows an empty list.
            if (listUserDatas == null) {
                return 0;
            } else {
                return listUserDatas.size();
            }
        }

        @Override
        public Object getItem(int i) {
            // The click handler reads listUserDatas directly rather than going through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // A row is inflated once and its child views cached in a holder stored as the view's
            // tag, which recycled rows reuse.
            if (convertView == null) {
                convertView = infalInflater.inflate(R.layout.item_whosin_officer, null);
                holder = new ViewHolder();

                holder.textWard = (TextView) convertView.findViewById(R.id.textWard);
                holder.textZone = (TextView) convertView.findViewById(R.id.textZone);
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                holder.textOfficeName = (TextView) convertView.findViewById(R.id.textOfficeName);
                holder.textTime = (TextView) convertView.findViewById(R.id.textTime);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
                holder.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
                holder.textDesignationName = (TextView) convertView.findViewById(R.id.textDesignationName);
                holder.llDesignation = (LinearLayout) convertView.findViewById(R.id.llDesignation);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OverviewDetailResult.InnerUniqueUserData userData = listUserDatas.get(i);
            String firstName = userData.getUser().getFirst_name();
            String lastName = userData.getUser().getLast_name();
            String userDesignation = userData.getUser().getDesignation();
            // The first letter of each name is upper-cased and the rest lower-cased in the default
            // locale, so "aNNA" and "ROY" become "Anna Roy". An empty name stays empty.
            holder.textName.setText(UMApp.capitalize(firstName.toLowerCase(Locale.getDefault()))
                    + " " + UMApp.capitalize(lastName.toLowerCase(Locale.getDefault())));

            // A record without office info is labelled "Other Location".
            if (userData.getOfficeInfo() != null) {
                holder.textOfficeName.setText(userData.getOfficeInfo().getName());
            } else {
                holder.textOfficeName.setText("Other Location");
            }

            holder.textTime.setText(userData.getCreatedAt());
            holder.textZone.setText(userData.getZoneName());
            holder.textWard.setText(userData.getWardName());

            String notes = userData.getNotes();
            // Null or whitespace-only notes show "Not Available"; for example "   " trims to ""
            // and takes that branch.
            if (notes == null || notes.trim().toString().equals("")) {
                holder.textNotes.setText("Not Available");
            } else {
                holder.textNotes.setText(notes);
            }

            // The designation block is always shown, falling back to "Unknown" when the
            // designation is null or blank.
            holder.llDesignation.setVisibility(View.VISIBLE);

            if (userDesignation == null || userDesignation.trim().toString().equals("")) {
                holder.textDesignationName.setText("Unknown");
            } else {
                holder.textDesignationName.setText(userDesignation);
            }

            // The placeholder is passed as a resource id here.
            ImageCache.getInstance().loadDrawable(userData.getUser().getAvatar_url().getThumb(), holder.ivAvatar, UMApp.getApp().getPlaceHolder());
            return convertView;
        }

        private class ViewHolder {
            TextView textWard, textZone, textName, textOfficeName, textTime;
            ImageView ivAvatar;
            TextView textNotes, textDesignationName;
            LinearLayout llDesignation;
        }
    }
}
