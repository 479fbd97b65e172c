/*
 * Lets the user pick one stored Lookup row for a given lookup code and hands the choice back to
 * the calling screen as an activity result. onCreate reads the code, caption, dropdown captions
 * and the previously chosen index from the intent extras, and InitControls sets the labels and the
 * row-click handler. Each onResume reloads the rows for that code from the local database, checks
 * whether the row at selectedIndex was deleted or changed, and redraws the list. LookupAdapter
 * draws the rows and records selectedLookup while drawing, so that check has something to compare
 * only after a first draw. Adding and editing rows is handed to AddLookupActivity, and its changes
 * appear when this screen resumes and reloads.
 */
package com.fendevel.smartcity311.roadwork;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Lookup;
import com.fendevel.smartcity311.network.result.InnerDropdownCaption;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SelectLookupActivity extends RoboActivity {

    /**
     * Keys for the intent extras read in onCreate and written into the result intents;
     * EXTRA_LOOKUP_RETURN and EXTRA_LOOKUP_ID are only ever written, never read here.
     */
    public static String EXTRA_LOOKUP_CODE = "lookup_code";
    public static String EXTRA_LOOKUP_CAPTION = "lookup_caption";
    public static String EXTRA_LOOKUP_RETURN = "lookup_return";
    public static String EXTRA_LOOKUP_DROPDOWN_CAPTION = "lookup_dropdown_caption";
    public static String EXTRA_LOOKUP_INDEX = "lookup_index";
    public static String EXTRA_LOOKUP_ID = "lookup_id";
    /**
     * Rows whose lookup_code column equals lookupCode, reloaded on every onResume. It is null
     * until the first query succeeds, and getCount treats null as an empty list.
     */
    private List<Lookup> listLookup;
    private LookupAdapter lookupAdapter;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.textAddLookup)
    private TextView textAddLookup;

    @InjectView(R.id.textDone)
    private TextView textDone;

    @InjectView(R.id.lvLookup)
    private ListView lvLookup;

    /**
     * Chooses both the labels and which Lookup getters are read. Six codes have their own
     * branches, and any other code uses the generic value1 and value2 fields with lookupCaption in
     * the titles. InitControls calls equals on it, so the caller must supply it.
     */
    private String lookupCode;
    private String lookupCaption;
    /**
     * Captions for the generic fields. With exactly two entries, generic rows show and return both
     * values; with any other count, or when absent, only the first value is used.
     */
    private ArrayList<InnerDropdownCaption> dropdownCaptions;
    /**
     * Position of the row the caller chose earlier. The default of -1 matches no position, so no
     * row is checked.
     */
    private int selectedIndex = -1;
    /**
     * Toggled by btnDoneClick. While it is true, rows show their edit link instead of the check
     * mark.
     */
    boolean isInEditMode = false;
    /**
     * The Lookup last drawn at selectedIndex. It stays null until getView draws that row.
     */
    Lookup selectedLookup = null;
    /**
     * Outcome flags set in onResume and read by btnBackClick to choose the result. onResume stops
     * rechecking once the deleted flag is true, so it then stays true for the life of the
     * activity.
     */
    boolean isSelectedLookupDeleted = false;
    boolean isSelectedLookupUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lookup);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The containsKey guard keeps the default of -1 when no index was passed. Without it,
            // getInt would return 0 and the first row would show as chosen.
            if (extras.containsKey(EXTRA_LOOKUP_INDEX)) {
                selectedIndex = extras.getInt(EXTRA_LOOKUP_INDEX);
            }
            lookupCode = extras.getString(EXTRA_LOOKUP_CODE);
            if (extras.containsKey(EXTRA_LOOKUP_CAPTION)) {
                lookupCaption = extras.getString(EXTRA_LOOKUP_CAPTION);
            }
            if (extras.containsKey(EXTRA_LOOKUP_DROPDOWN_CAPTION)) {
                // Unchecked cast, so the caller must put an ArrayList of InnerDropdownCaption
                // under this key.
                dropdownCaptions = (ArrayList<InnerDropdownCaption>) extras.getSerializable(EXTRA_LOOKUP_DROPDOWN_CAPTION);
            }
        }

        InitControls();
    }

    /**
     * Sets the title and add-button text for lookupCode, then attaches LookupAdapter and a click
     * handler that returns the tapped row.
     */
    void InitControls(){
        if (lookupCode.equals("project_code")) {
            tfTitle.setText(R.string.select_project_code);
            textAddLookup.setText(R.string.add_project_code);
        } else if (lookupCode.equals("officer2")) {
            tfTitle.setText(R.string.select_officer);
            textAddLookup.setText(R.string.add_officer);
        } else if (lookupCode.equals("contractor_name")) {
            tfTitle.setText(R.string.select_contractor_name);
            textAddLookup.setText(R.string.add_contractor);
        } else if (lookupCode.equals("plant_location")) {
            tfTitle.setText(R.string.select_plant_location);
            textAddLookup.setText(R.string.add_plant_location);
        } else if (lookupCode.equals("checking_location")) {
            tfTitle.setText(R.string.select_checking_location);
            textAddLookup.setText(R.string.add_checking_location);
        } else if (lookupCode.equals("zone_road_name")) {
            tfTitle.setText(R.string.select_zone_and_road_name);
            textAddLookup.setText(R.string.add_zone_and_road_name);
        } else {
            // Codes without their own string resources build the text from the caller's caption;
            // for example, caption "Ward" gives "Select Ward" and "Add Ward".
            tfTitle.setText("Select " + lookupCaption);
            textAddLookup.setText("Add " + lookupCaption);
        }

        lookupAdapter = new LookupAdapter();
        lvLookup.setAdapter(lookupAdapter);
        // A tap ends the screen with RESULT_OK and returns the code, the tapped position and that
        // row's sync id, along with a display string.
        lvLookup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_LOOKUP_CODE, lookupCode);
                intent.putExtra(EXTRA_LOOKUP_INDEX, i);
                intent.putExtra(EXTRA_LOOKUP_ID, listLookup.get(i).getSyncId());

                // The display string matches the labels that getView shows. Two-part codes are
                // joined with " , ", so officer "A" with designation "B" returns "A , B".
                if (lookupCode.equals("project_code")) {
                    intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getProjectCode());
                } else if (lookupCode.equals("officer2")) {
                    intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getOfficerName() + " , " + listLookup.get(i).getOfficerDesignation());
                } else if (lookupCode.equals("contractor_name")) {
                    intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getContractorName());
                } else if (lookupCode.equals("plant_location")) {
                    intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getPlantLocation());
                }else if (lookupCode.equals("checking_location")) {
                    intent.putExtra(EXTRA_LOOKUP_RETURN,listLookup.get(i).getCheckingLocation());
                } else if (lookupCode.equals("zone_road_name")) {
                    intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getZone() + " , " + listLookup.get(i).getRoadName());
                } else {
                    // Generic codes also send both raw values under separate keys, so the caller
                    // gets them unjoined even when only value1 is in EXTRA_LOOKUP_RETURN.
                    String value;
                    if (dropdownCaptions != null && dropdownCaptions.size() == 2) {
                        value = listLookup.get(i).getLookupValue1() + " , " + listLookup.get(i).getLookupValue2();
                    } else {
                        value = listLookup.get(i).getLookupValue1();
                    }
                    intent.putExtra("lookup_value1", listLookup.get(i).getLookupValue1());
                    intent.putExtra("lookup_value2", listLookup.get(i).getLookupValue2());
                    intent.putExtra(EXTRA_LOOKUP_RETURN, value);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Runs on first start and again on every return from AddLookupActivity, so additions and edits
     * made there show up without any result callback.
     */
    @Override
    protected void onResume() {
        try {

            // If the query throws, the exception is only printed and listLookup keeps its previous
            // contents, which is null on the first resume.
            listLookup = UMApp.getApp().getDbHelper().getDao(Lookup.class).queryBuilder()
                    .where().eq("lookup_code", lookupCode).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Runs only after getView has drawn the marked row and while it is not yet found deleted.
        // The row counts as deleted if selectedIndex is now past the end or the sync id at that
        // position differs. It counts as updated if either value is null or differs. Otherwise it
        // is unchanged.
        if (selectedLookup != null && !isSelectedLookupDeleted) {
            // For example, with selectedIndex 3 and two rows left, 3 > 1, so the chosen row counts
            // as deleted.
            if (selectedIndex <= listLookup.size()-1) {
                // Identity is checked by sync id at the same position, so if a different row now
                // sits at that position, the chosen row also counts as deleted.
                if (selectedLookup.getSyncId().equals(listLookup.get(selectedIndex).getSyncId())) {
                    if (selectedLookup.getLookupValue1() != null && selectedLookup.getLookupValue1().equals(listLookup.get(selectedIndex).getLookupValue1()) &&
                            selectedLookup.getLookupValue2() != null && selectedLookup.getLookupValue2().equals(listLookup.get(selectedIndex).getLookupValue2())) {
                        isSelectedLookupUpdated = false;
                        isSelectedLookupDeleted = false;
                    } else {
                        isSelectedLookupUpdated = true;
                        isSelectedLookupDeleted = false;
                    }
                } else {
                    isSelectedLookupUpdated = false;
                    isSelectedLookupDeleted = true;
                }
            } else {
                isSelectedLookupUpdated = false;
                isSelectedLookupDeleted = true;
            }
        }

        // Redraws with the reloaded rows. This also refreshes selectedLookup from the row now at
        // selectedIndex.
        lookupAdapter.notifyDataSetChanged();

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through btnBackClick, so both ways of leaving give the same
        // result.
        btnBackClick(null);
    }

    /**
     * Leaving without a tap reports what happened to the earlier choice. A deleted row returns
     * RESULT_OK with only the code, an updated row returns its fresh values much as a tap would,
     * and an unchanged row gives RESULT_CANCELED.
     */
    public void btnBackClick(View view) {
        if (isSelectedLookupDeleted) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_LOOKUP_CODE, lookupCode);
            setResult(RESULT_OK, intent);
        } else if (isSelectedLookupUpdated) {
            // The index is in range here, because onResume sets isSelectedLookupUpdated only when
            // selectedIndex lies within the list.
            int i = selectedIndex;

            Intent intent = new Intent();
            intent.putExtra(EXTRA_LOOKUP_CODE, lookupCode);
            intent.putExtra(EXTRA_LOOKUP_INDEX, i);
            intent.putExtra(EXTRA_LOOKUP_ID, listLookup.get(i).getSyncId());

            // Only the six named codes get a display string here; for other codes the result
            // carries only the code, index and sync id.
            if (lookupCode.equals("project_code")) {
                intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getProjectCode());
            } else if (lookupCode.equals("officer2")) {
                intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getOfficerName() + " , " + listLookup.get(i).getOfficerDesignation());
            } else if (lookupCode.equals("contractor_name")) {
                intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getContractorName());
            } else if (lookupCode.equals("plant_location")) {
                intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getPlantLocation());
            } else if (lookupCode.equals("checking_location")) {
                intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getCheckingLocation());
            } else if (lookupCode.equals("zone_road_name")) {
                intent.putExtra(EXTRA_LOOKUP_RETURN, listLookup.get(i).getZone() + " , " + listLookup.get(i).getRoadName());
            }

            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Flips edit mode and switches the label between the edit and done strings. The redraw then
     * swaps the edit links and check marks on every row.
     */
    public void btnDoneClick(View view) {
        if (isInEditMode) {
            isInEditMode = false;
            textDone.setText(R.string.edit);
        } else {
            isInEditMode = true;
            textDone.setText(R.string.done);
        }
        lookupAdapter.notifyDataSetChanged();
    }

    /**
     * Opens AddLookupActivity to create a row for this code. Nothing comes back as a result; the
     * new row appears when onResume reloads the list.
     */
    public void btnAddProjectClick(View view) {
        Intent intent = new Intent(this, AddLookupActivity.class);
        intent.putExtra(AddLookupActivity.EXTRA_LOOKUP_CAPTION, lookupCaption);
        intent.putExtra(AddLookupActivity.EXTRA_LOOKUP_CODE, lookupCode);
        intent.putExtra(AddLookupActivity.EXTRA_LOOKUP_DROPDOWN_CAPTION, dropdownCaptions);
        startActivity(intent);
    }

    /**
     * Draws listLookup with positions that map directly to list indices. The click handlers read
     * listLookup by position rather than through getItem or getItemId.
     */
    public class LookupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (listLookup == null) ? 0 : listLookup.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Caches a row's child views in the view tag, so recycled rows skip the findViewById
         * lookups.
         */
        private class ViewHolder {
            TextView textLookValue1;
            TextView textLookValue2;
            TextView textEdit;
            LinearLayout llLookupItem;
            CheckBox cbChecked;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;

            if(convertView == null) {
                // The row is inflated without a parent, so the ListView supplies its layout
                // params.
                convertView = inflater.inflate(R.layout.item_lookup, null);
                holder = new ViewHolder();
                holder.textEdit = (TextView) convertView.findViewById(R.id.textEdit);
                holder.textLookValue1 = (TextView) convertView.findViewById(R.id.textLookValue1);
                holder.textLookValue2 = (TextView) convertView.findViewById(R.id.textLookValue2);
                holder.llLookupItem = (LinearLayout) convertView.findViewById(R.id.llLookupItem);
                holder.cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every branch sets the visibility of textLookValue2 because a recycled view keeps
            // whatever state the previous row left on it.
            if (lookupCode.equals("project_code")) {
                holder.textLookValue1.setText(listLookup.get(position).getProjectCode());
                holder.textLookValue2.setVisibility(View.GONE);
            } else if (lookupCode.equals("officer2")) {
                holder.textLookValue1.setText(listLookup.get(position).getOfficerName());
                holder.textLookValue2.setVisibility(View.VISIBLE);
                holder.textLookValue2.setText(listLookup.get(position).getOfficerDesignation());
            } else if (lookupCode.equals("contractor_name")) {
                holder.textLookValue1.setText(listLookup.get(position).getContractorName());
                holder.textLookValue2.setVisibility(View.GONE);
            } else if (lookupCode.equals("plant_location")) {
                holder.textLookValue1.setText(listLookup.get(position).getPlantLocation());
                holder.textLookValue2.setVisibility(View.GONE);
            } else if (lookupCode.equals("checking_location")) {
                holder.textLookValue1.setText(listLookup.get(position).getCheckingLocation());
                holder.textLookValue2.setVisibility(View.GONE);
            } else if (lookupCode.equals("zone_road_name")) {
                holder.textLookValue1.setText(listLookup.get(position).getZone());
                holder.textLookValue2.setVisibility(View.VISIBLE);
                holder.textLookValue2.setText(listLookup.get(position).getRoadName());
            } else {
                holder.textLookValue1.setText(listLookup.get(position).getLookupValue1());
                holder.textLookValue2.setText(listLookup.get(position).getLookupValue2());
                if (dropdownCaptions != null && dropdownCaptions.size() == 2) {
                    holder.textLookValue2.setVisibility(View.VISIBLE);
                } else {
                    holder.textLookValue2.setVisibility(View.GONE);
                }
            }

            // In edit mode every row shows the edit link and no check mark. Otherwise only the row
            // at selectedIndex is checked, and its Lookup is kept in selectedLookup.
            if (isInEditMode) {
                holder.textEdit.setVisibility(View.VISIBLE);
                holder.cbChecked.setVisibility(View.GONE);
            } else {
                holder.textEdit.setVisibility(View.INVISIBLE);
                if (selectedIndex == position) {
                    holder.llLookupItem.setBackgroundResource(R.color.gray_f6);
                    holder.cbChecked.setVisibility(View.VISIBLE);
                    holder.cbChecked.setChecked(true);
                    holder.textEdit.setVisibility(View.GONE);
                    // If the row at selectedIndex is scrolled off screen, it is not redrawn, and
                    // selectedLookup keeps the Lookup from its last draw.
                    selectedLookup = listLookup.get(position);
                } else {
                    // Clears the highlight and check mark, since a recycled view may last have
                    // shown the chosen row.
                    holder.llLookupItem.setBackgroundResource(0);
                    holder.cbChecked.setVisibility(View.GONE);
                }
            }

            // The listener is replaced on every bind and captures this call's final position, so a
            // recycled view always edits the Lookup it now shows. That Lookup is sent in update
            // mode and must be Serializable.
            holder.textEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = selectedIndex;

                    Intent intent = new Intent(SelectLookupActivity.this, AddLookupActivity.class);
                    intent.putExtra(AddLookupActivity.EXTRA_LOOKUP_CODE, lookupCode);
                    intent.putExtra(AddLookupActivity.EXTRA_LOOKUP, (Serializable) listLookup.get(position));
                    intent.putExtra(AddLookupActivity.EXTRA_LOOKUP_UPDATE, true);
                    intent.putExtra(AddLookupActivity.EXTRA_LOOKUP_CAPTION, lookupCaption);
                    intent.putExtra(AddLookupActivity.EXTRA_LOOKUP_DROPDOWN_CAPTION, dropdownCaptions);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
