/*
 * Lets a field user keep an editable list of defaulter names and hand it back to the calling
 * screen. The list arrives as the "list_defaulter" extra, is saved under the same key when the
 * activity is recreated, and is returned under it with RESULT_OK on submit, the back button or a
 * back press. The adapter reads the list directly. Every add, edit or delete made through the name
 * dialog or the two-item swipe menu changes the list and then calls notifyDataSetChanged to redraw
 * the rows.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.utils.CheckupUtils;

import java.util.ArrayList;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class AddDefaulterActivity extends RoboFragmentActivity implements View.OnClickListener {

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.listView)
    private SwipeMenuListView mListView;

    @InjectView(R.id.btnAddVehicle)
    private TextView btnAddVehicle;

    public static int RC_ADD_VEHICLE = 41;
    public int RC_GPS = 40;
    /**
     * The only source of rows for the adapter; the dialogs and the adapter both index into it by
     * list position.
     */
    private ArrayList<String> listSeizedVehicle;
    private YesNoDialog noLocationDlg;
    private int choice = 0;
    private InnerLease lease;
    private boolean isOtherFetures;
    private PitListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_defaulter);
        // A saved state that holds the list takes precedence over the intent extras, so names
        // added before recreation are not replaced by the caller's original list.
        Bundle extras = savedInstanceState != null && savedInstanceState.containsKey("list_defaulter")
                ? savedInstanceState : getIntent().getExtras();
        if(extras != null && extras.containsKey("list_defaulter")){
            @SuppressWarnings("unchecked")
            ArrayList<String> list = (ArrayList<String>) extras.getSerializable("list_defaulter") ;
            this.listSeizedVehicle = list;
        }
        initControls();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("list_defaulter", listSeizedVehicle);
    }

    private void initControls() {
        // Makes sure the list is non-null before the adapter and dialogs use it, whether or not
        // the caller supplied one.
        if(this.listSeizedVehicle == null){
            this.listSeizedVehicle = new ArrayList<String>();
        }
        initPitList();
    }

   private void initPitList() {
       mAdapter = new PitListAdapter();
        mListView.setAdapter(mAdapter);
        // Every row gets the same swipe menu: item 0 (green, edit icon) and item 1 (red, delete
        // icon), each 90dp wide; the click listener below depends on this order.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());

                openItem.setBackground(new ColorDrawable(Color
                        .parseColor("#32A54C")));
                openItem.setWidth(dp2px(90));
                openItem.setIcon(R.drawable.edit_white);
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.delete_white);
                menu.addMenuItem(openItem);
                menu.addMenuItem(deleteItem);
            }
        };

        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The index is the menu item's position as added in create: 0 opens the name
                // dialog prefilled for update, 1 asks for confirmation before deleting, and any
                // other index is ignored.
                switch (index) {
                    case 0:
                        getDefualterName(true, position);
                        break;

                    case 1:
                        onDeleteDefaulter(position);
                        break;
                }
                return false;
            }
        });

    }


    /**
     * The position is captured when the dialog opens, and the row at that index is removed only
     * when the right (yes) button is pressed.
     */
    private void onDeleteDefaulter(final int position){
        final YesNoDialog askForDelete = new YesNoDialog(this);
        askForDelete.setTitle(UMApp.getApp().getResources()
                .getString(R.string.app_name));

        askForDelete
                .setMessage("Are you sure you want to delete this Defaulter?");
        askForDelete.setRightText(R.string.yes);
        askForDelete.setLeftText(R.string.no);
        askForDelete.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                askForDelete.dismiss();
                listSeizedVehicle.remove(position);

                if(mAdapter != null)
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
     * Shows a one-line text dialog for adding or renaming a defaulter. With isForUpdate true the
     * field starts with the name at pos and OK replaces that entry; otherwise pos is ignored and
     * OK appends. The text is stored as typed, so an empty entry is kept and the adapter shows it
     * as "Unknown".
     */
    private void getDefualterName(final boolean isForUpdate,final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(isForUpdate ? "Update Defaulter Name" : "Add Defaulter Name");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if(isForUpdate){
            input.setText(listSeizedVehicle.get(pos));
        }
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isForUpdate){
                    listSeizedVehicle.set(pos,input.getText().toString());
                }else{
                    listSeizedVehicle.add(input.getText().toString());
                }
                mAdapter.notifyDataSetChanged();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }


    /**
     * Display fallback for blank names: for example, pressing OK on an empty dialog stores "" and
     * the row shows "Unknown".
     */
    private String getValue(String value){

        if(value == null || TextUtils.isEmpty(value)){
            return "Unknown";
        }
        return value;

    }

    /**
     * Row source backed by listSeizedVehicle; each item id is simply its position.
     */
    class PitListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (listSeizedVehicle != null)
                return listSeizedVehicle.size();

            return 0;
        }

        @Override
        public String getItem(int position) {
            return listSeizedVehicle.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder is built only for a freshly inflated row, and its constructor stores
            // itself as the view's tag; recycled rows reuse that tag below.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_add_seized_vehicle, null);
                new ViewHolder(convertView);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.tvVehicleNo.setText(getValue(getItem(position)));
            // The remarks line of the shared row layout is hidden because a defaulter carries only
            // a name.
            holder.tvRemarks.setVisibility(View.GONE);

            return convertView;
        }

        class ViewHolder {
            TextView tvVehicleNo;
            TextView tvRemarks;

            public ViewHolder(View view) {
                tvVehicleNo = (TextView) view.findViewById(R.id.tvVehicleNo);
                tvRemarks = (TextView) view.findViewById(R.id.tvRemarks);
                view.setTag(this);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A back press is handled as a submit, so the current list is always returned with RESULT_OK
     * rather than discarded.
     */
    @Override
    public void onBackPressed() {
        onSubmitClick(null);
    }

    public void btnBackClick(View view) {
        onSubmitClick(view);
    }

    public void onAddPits(View view) {
        getDefualterName(false, 0);
    }

    /**
     * Returns the list under the same "list_defaulter" key it was read from, so the caller can
     * pass it back in later.
     */
    public void onSubmitClick(View view){
        Intent intent = new Intent();
        intent.putExtra("list_defaulter", listSeizedVehicle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Converts density-independent pixels to pixels for the current screen; for example, 90dp at
     * density 2.0 gives 180px, and the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


}
