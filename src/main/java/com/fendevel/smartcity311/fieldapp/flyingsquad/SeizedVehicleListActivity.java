/*
 * Holds an editable list of SeizedVehicle entries and shows it in a swipe-menu list. The list
 * comes from the "list_seized_vehicle" intent extra, or from saved state after recreation, and the
 * whole list is returned to the caller when the user leaves. Adding or editing an entry opens
 * AddSeizedVehicleInfoActivity under RC_ADD_VEHICLE. When the location checks fail, LocationDialog
 * is shown first, and an OK result under RC_ADDPIT or RC_ITEMCLICK then resumes the add or the
 * edit. globalPosition remembers the tapped row across that detour and is saved alongside the
 * list. onActivityResult either overwrites the entry at the returned "position" or appends a new
 * one, then refreshes the adapter.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.model.SeizedVehicle;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LocationMgr;

import java.util.ArrayList;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class SeizedVehicleListActivity extends RoboFragmentActivity implements View.OnClickListener {

    /**
     * Request code for both new entries and edits; onActivityResult tells them apart only by
     * whether the returned data carries a "position" extra.
     */
    public static int RC_ADD_VEHICLE = 41;
    public int RC_GPS=40;

    @InjectView(R.id.listView)
    private SwipeMenuListView mListView;

    @InjectView(R.id.btnAddVehicle)
    private TextView btnAddVehicle;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    /**
     * Shared backing list: PitListAdapter reads it directly, delete and onActivityResult mutate
     * it, and onSubmitClick sends it back. initControls makes sure it is never null afterwards.
     */
    private ArrayList<SeizedVehicle> listSeizedVehicle;
    private PitListAdapter mAdapter;
    private boolean isOtherFetures;
    private YesNoDialog noLocationDlg;
    private InnerLease lease;

    private int choice = 0;

    /**
     * Request codes for the LocationDialog detours. After OK, RC_ADDPIT opens a blank add screen
     * and RC_ITEMCLICK reopens the edit screen for globalPosition.
     */
    private int RC_ADDPIT=99;
    private int RC_ITEMCLICK=98;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seized_vehicle_list);

        Bundle mExtras=getIntent().getExtras();
        // Saved state is checked before the intent extras, so after recreation the edited list is
        // kept instead of reloading the caller's original list.
        if(savedInstanceState!=null){
            listSeizedVehicle= (ArrayList<SeizedVehicle>) savedInstanceState.getSerializable("list_seized_vehicle");
            globalPosition=savedInstanceState.getInt("global_position",0);
        }else if(mExtras!=null){
            if(mExtras.containsKey("list_seized_vehicle")){
                listSeizedVehicle= (ArrayList<SeizedVehicle>) mExtras.getSerializable("list_seized_vehicle");
            }
        }

        initControls();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("list_seized_vehicle", listSeizedVehicle);
        outState.putInt("global_position", globalPosition);
    }

    /**
     * Index of the last tapped row. The edit that goes through LocationDialog only resumes in
     * onActivityResult, so the index must survive that round trip and any recreation.
     */
    private int globalPosition=0;

    /**
     * An empty list is created when neither saved state nor extras supplied one, so later
     * get/add/set calls have a list to work on.
     */
    private void initControls() {
        if (listSeizedVehicle == null) {
            listSeizedVehicle = new ArrayList<SeizedVehicle>();
        }
        initPitList();
    }

    private void initPitList() {
        mAdapter=new PitListAdapter();
        mListView.setAdapter(mAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "open" item (not added to the menu)
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.parseColor("#32A54C")));
                // 90dp is converted to pixels by dp2px, so the button keeps the same physical
                // width on screens of different density.
                openItem.setWidth(dp2px(90));
                openItem.setIcon(R.drawable.edit_white);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.delete_white);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

                // Delete is the only item added to the menu, so it has index 0. Returning false
                // lets the swipe menu close after the click.
                switch (index) {
                    case 0:
                        onDeletePillar(position);
                        break;
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // Stored before the checks so that the RC_ITEMCLICK branch of onActivityResult can
                // find the same row later.
                globalPosition = position;
                // Editing opens directly only when GPS services are available and
                // ALLOW_MOCK_LOCATION reads "0". Unlike onAddPits, there is no location-mode check
                // here. Otherwise LocationDialog runs under RC_ITEMCLICK.
                if (LocationMgr.getInstance().isGpsServicesAvailable()
                        && "0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))) {

                    Intent intent = new Intent(SeizedVehicleListActivity.this, AddSeizedVehicleInfoActivity.class);
                    // The entry and its index are sent together; a "position" extra in the result
                    // makes onActivityResult overwrite that slot instead of appending.
                    intent.putExtra("seized_vehicle", listSeizedVehicle.get(globalPosition));
                    intent.putExtra("position", globalPosition);
                    startActivityForResult(intent, RC_ADD_VEHICLE);
                } else {
                    Intent intent = new Intent(SeizedVehicleListActivity.this, LocationDialog.class);
                    startActivityForResult(intent, RC_ITEMCLICK);
                }

            }
        });
    }

    /**
     * Asks for confirmation first. The list changes only on the right (yes) button, using the
     * position captured when the row was swiped.
     */
    private void onDeletePillar(final int position){
        final YesNoDialog askForDelete=new YesNoDialog(this);
        askForDelete.setTitle(UMApp.getApp().getResources()
                .getString(R.string.app_name));
        askForDelete
                .setMessage("Are you sure you want to delete this Vehicle Information?");
        askForDelete.setRightText(R.string.yes);
        askForDelete.setLeftText(R.string.no);
        askForDelete.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForDelete.dismiss();
                // Removal is followed by notifyDataSetChanged so that the list view does not keep
                // drawing a row that no longer exists.
                listSeizedVehicle.remove(position);
                if(mAdapter!=null)
                    mAdapter.notifyDataSetChanged();
            }
        });
        askForDelete.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForDelete.dismiss();
            }
        });
        askForDelete.show();
    }

    /**
     * Null and empty strings both become "Unknown". For example, getValue("") returns "Unknown",
     * while getValue("AB 12") is returned unchanged.
     */
    private String getValue(String value) {
        return value != null && !TextUtils.isEmpty(value) ? value : "Unknown";
    }

    /**
     * Reads the activity's list directly rather than a copy, so any change to it shows up once
     * notifyDataSetChanged is called.
     */
    class PitListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return listSeizedVehicle != null ? listSeizedVehicle.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public SeizedVehicle getItem(int position) {
            return listSeizedVehicle.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=convertView;
            // Rows are recycled. A view is inflated only when there is no convertView to reuse,
            // and the ViewHolder constructor stores itself as the tag so later calls can reuse the
            // looked-up TextViews.
            if(view==null) {
                view = View.inflate(getApplicationContext(), R.layout.item_add_seized_vehicle, null);
                // the holder attaches itself to the view as its tag
                new ViewHolder(view);
            }

            ViewHolder holder=(ViewHolder)view.getTag();

            SeizedVehicle seizedVehicle=getItem(position);

            // The vehicle_type_no label, a space, then the number; an entry with no number shows
            // the label followed by "Unknown".
            holder.tvVehicleNo.setText(getResources().getString(R.string.vehicle_type_no)+" "+getValue(seizedVehicle.getVehicleNumber()));
            holder.tvRemarks.setText(getValue(seizedVehicle.getRemarks()));


            return view;
        }

        class ViewHolder{
            public ViewHolder(View view) {
                this.tvVehicleNo=(TextView)view.findViewById(R.id.tvVehicleNo);
                this.tvRemarks=(TextView)view.findViewById(R.id.tvRemarks);

                view.setTag(this);
            }
            TextView tvVehicleNo,tvRemarks;
        }
    }

    /**
     * Back does not discard changes. It returns the current list with RESULT_OK exactly like
     * submit, so deletions and edits reach the caller.
     */
    @Override
    public void onBackPressed() {
        onSubmitClick(null);
    }

    public void btnBackClick(View view){
        onSubmitClick(view);
    }

    /**
     * Adding directly needs three things: mock locations disallowed, GPS services available and
     * CheckupUtils.getLocationMode returning 3. Any other case goes through LocationDialog under
     * RC_ADDPIT.
     */
    public void onAddPits(View view){

        int locationMode = CheckupUtils.getLocationMode(this);
        if("0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))){
            if (LocationMgr.getInstance().isGpsServicesAvailable()&&locationMode==Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
        // No "position" extra is sent, so a returned vehicle is appended to the list.
        Intent intent=new Intent(this,AddSeizedVehicleInfoActivity.class);
        startActivityForResult(intent,RC_ADD_VEHICLE);
            }else{
                Intent intent=new Intent(this,LocationDialog.class);
                startActivityForResult(intent,RC_ADDPIT);
            }

        }else{
            Intent intent=new Intent(this,LocationDialog.class);
            startActivityForResult(intent,RC_ADDPIT);

        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A LocationDialog result is handled here and never reaches the RC_ADD_VEHICLE branch. On
        // OK the pending add resumes; any other result code does nothing.
        if (requestCode == RC_ADDPIT) {
            if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, AddSeizedVehicleInfoActivity.class);
                    startActivityForResult(intent, RC_ADD_VEHICLE);
            }
            return;
        }
        // Relies on globalPosition, which was set by the row tap or restored from saved state.
        if(requestCode==RC_ITEMCLICK){
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(SeizedVehicleListActivity.this, AddSeizedVehicleInfoActivity.class);
                intent.putExtra("seized_vehicle", listSeizedVehicle.get(globalPosition));
                intent.putExtra("position", globalPosition);
                startActivityForResult(intent, RC_ADD_VEHICLE);
            }
            return;
        }

        // Covers an add or edit screen that closed without returning data; the list stays
        // unchanged.
        if(data==null)
            return;

        if (requestCode == RC_ADD_VEHICLE) {
            // If "position" is present, that slot is replaced (position 2 overwrites the third
            // entry). If it is absent, the vehicle is appended, unless it is null.
            SeizedVehicle vehecle=(SeizedVehicle)data.getExtras().getSerializable("seized_vehicle");
            if(data.getExtras().containsKey("position")){
                int position=data.getExtras().getInt("position");
                listSeizedVehicle.set(position,vehecle);
            }else{
                if(vehecle!=null) {
                    listSeizedVehicle.add(vehecle);
                }
            }

            if(mAdapter!=null)
                mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Returns the whole current list under the same "list_seized_vehicle" key the activity reads
     * on entry, so the caller can pass it back in unchanged next time.
     */
    public void onSubmitClick(View view){

        Intent intent = new Intent();
        intent.putExtra("list_seized_vehicle", listSeizedVehicle);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Uses the display density, so at density 2.0, 90dp becomes 180px. The cast to int drops any
     * fractional pixel.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

}
