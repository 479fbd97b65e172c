/*
 * Lets the user pick one zone, or one ward inside a zone, from an expandable list loaded from the
 * local database, and returns the pick to the caller. The incoming extras can preset the zone and
 * ward. The list is built with zones as groups and each zone's wards as children, and it is
 * narrowed by the search box. Group and child clicks record the ids and names of the pick.
 * onDoneClick then sends these back as the result, or shows an alert if nothing was picked.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.SingleZoneAdapter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.utils.LogTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SingleZoneSelectionActivity extends RoboActivity {

    @InjectView(R.id.lvZones)
    private ExpandableListView lvZones;

    @InjectView(R.id.editSearch)
    private EditText editSearch;

    @InjectView(R.id.ivClose)
    private ImageView ivClose;

    private SingleZoneAdapter zoneAdapter;

    /**
     * Ids and names of the pick made on this screen; wardId stays null until a group or child
     * click sets it.
     */
    private String zoneId, wardId;
    private String zoneName, wardName;
    /**
     * Ward id passed in by the caller. It is handed to the adapter and returned on Done if no new
     * ward was clicked.
     */
    private String mWardId;

    /**
     * Set by an incoming ward_id or by a click; onDoneClick refuses to finish while it is false.
     */
    private boolean isOneItemSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_zone_selection);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {

            if (extra.containsKey("zone_id")) {
                zoneId = extra.getString("zone_id");
            }

            if (extra.containsKey("ward_id")) {
                mWardId = extra.getString("ward_id");
                // A preset ward counts as a selection, so Done can return right away without any
                // click.
                isOneItemSelected = true;
            }
        }

        initControls();
    }

    /**
     * Empties the search box, resets the adapter filter to the full list and re-expands every
     * group so all wards show again.
     */
    public void onEditTextClear(View view) {
        editSearch.setText("");
        zoneAdapter.filterData("");
        for (int index = 0; index < zoneAdapter.getGroupCount(); index++) {
            lvZones.expandGroup(index);
        }
    }

    /**
     * Must run after setContentView so the injected views exist. The zone list is built last, so
     * the search listeners exist before the adapter they use is assigned.
     */
    void initControls() {

        ivClose.setVisibility(View.INVISIBLE);

        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every keystroke refilters the adapter and expands all groups that remain, so
                // matching wards are visible without tapping their zone.
                LogTag.v("onTextChanged " + editSearch.getText().toString());
                //filter data
                zoneAdapter.filterData(editSearch.getText().toString());
                for (int index = 0; index < zoneAdapter.getGroupCount(); index++) {
                    lvZones.expandGroup(index);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear icon is hidden but keeps its space when the box is empty, and it is
                // left alone if it is already GONE.
                if (TextUtils.isEmpty(s.toString())) {
                    if (ivClose != null && ivClose.getVisibility() != View.GONE)
                        ivClose.setVisibility(View.INVISIBLE);
                } else {
                    if (ivClose != null) ivClose.setVisibility(View.VISIBLE);
                }
            }
        });


        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                // Only the keyboard's search action is handled; any other action returns false so
                // the platform's default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    editSearch.clearFocus();

                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the empty check, so pressing search on an
                    // empty box still closes it.
                    inputMethodManager.hideSoftInputFromWindow(editSearch.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    if (TextUtils.isEmpty(editSearch.getText())) {
                        // With no text there is nothing to filter; returning false leaves the
                        // event unhandled.
                        return false;
                    }

                    //filter data
                    zoneAdapter.filterData(
                            editSearch.getText().toString());

                    for (int index = 0; index < zoneAdapter.getGroupCount(); index++) {
                        lvZones.expandGroup(index);
                    }

                    handled = true;
                }

                return handled;
            }
        });


        // Wards are stored under the zone's position in zones written as a string, so the third
        // zone's wards go under key "2".
        HashMap<String, List<Ward>> childList = new HashMap<>();
        List<Zone> zones = null;
        try {
            zones = UMApp.getApp()
                    .getDbHelper()
                    .getAll(Zone.class);

            for (int index = 0; index < zones.size(); index++) {

                // One query per zone fetches the wards whose parent_id equals that zone's id.
                List<Ward> wardList = UMApp.getApp()
                        .getDbHelper()
                        .getDao(Ward.class)
                        .queryBuilder()
                        .where()
                        .eq("parent_id", zones.get(index).getZoneId())
                        .query();

                childList.put("" + index, wardList);
            }

            zoneAdapter = new SingleZoneAdapter(this, zones, childList, mWardId);
            lvZones.setAdapter(zoneAdapter);
            // Starts with nothing marked; the incoming mWardId was already given to the
            // constructor.
            zoneAdapter.setAllSelected(false);

            lvZones.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    // Only a zone with no wards can be picked on its own, and only that sets the
                    // flag; ward id "0" marks that zone-level pick. Returning false lets the list
                    // expand or collapse zones that have wards, leaving the ids unchanged.
                    if (zoneAdapter.getChildrenCount(groupPosition) == 0) {
                        isOneItemSelected = true;
                        zoneId = zoneAdapter.getGroup(groupPosition).getZoneId();
                        zoneName = zoneAdapter.getGroup(groupPosition).getName();
                        wardId = "0";
                        wardName = "";
                        zoneAdapter.toogle(groupPosition);
                    }
                    return false;
                }
            });

            lvZones.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    isOneItemSelected = true;

                    // Picking a ward clears the preset ward in both the activity and the adapter,
                    // so the ward tapped here is what Done returns.
                    mWardId = null;
                    zoneAdapter.setmWardId(mWardId);

                    zoneId = zoneAdapter.getGroup(groupPosition).getZoneId();
                    zoneName = zoneAdapter.getGroup(groupPosition).getName();
                    wardId = zoneAdapter.getChild(groupPosition, childPosition).getWardId();
                    wardName = zoneAdapter.getChild(groupPosition, childPosition).getName();
                    zoneAdapter.toogle(groupPosition, childPosition);

                    return false;
                }
            });

            // If a zone_id was passed in, that zone's group is scrolled to and expanded so its
            // wards are shown at once.
            for (int index = 0; index < zones.size(); index++) {

                if (zoneId != null && zones.get(index).getZoneId().equals(zoneId)) {
                    lvZones.setSelectedGroup(index);
                    lvZones.expandGroup(index);
                }
            }

        } catch (Exception e) {
            // Any failure while loading zones or wards, or while setting up the list, is only
            // printed; the screen still opens.
            e.printStackTrace();
        }
    }

    //on back
    public void onBackClick(View view) {
        finish();
    }

    //on Done
    public void onDoneClick(View view) {

        // For example, if the screen was opened with ward_id "12" and Done is pressed with no
        // click, wardId is still null, so "12" is returned while the names stay null.
        if (!isOneItemSelected) {
            AlertDialog alertDialog = new AlertDialog(this);
            alertDialog.setMessage("You can't leave this empty. Please select at least ONE Zone/Ward.");
            alertDialog.show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("zone_id", zoneId);
            intent.putExtra("zone_name", zoneName);
            intent.putExtra("ward_id", wardId == null ? mWardId : wardId);
            intent.putExtra("ward_name", wardName);
            // The result code is the caller's request constant, not RESULT_OK, so the caller must
            // check for that value.
            setResult(CreateNewProjectActivity.RC_GET_ZONES, intent);
            finish();
        }
    }
}
