/*
 * Lets the user tick minerals and returns a comma-joined name string, a count and an all-selected
 * flag. The list comes from the caller under EXTRA_DATA or, when that extra is absent, from the
 * database helper, which sets isForListFilter. In multi mode a summary row at index 0 ticks or
 * clears every row; with EXTRA_IS_SINGLE_CLICK there is no summary row and a tap ticks only one
 * row. Taps go through setAllSelected or toogle and set isFilterChanged. onDoneClick then runs
 * DataProcessingTask, which rebuilds the result, saves ticks in database mode and finishes.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SelectMinertalActivity extends RoboActivity {

    /**
     * Keys for the input extras; all but EXTRA_IS_SINGLE_CLICK are also written into the result.
     */
    public static final String EXTRA_COUNT = "extra_count";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_IS_ALL_SELECTED = "extra_is_all_selected";
    public static final String EXTRA_REQUEST = "extra_request";
    public static final String EXTRA_IS_SINGLE_CLICK = "extra_is_single_click";

    /**
     * Start from EXTRA_COUNT and EXTRA_REQUEST, but DataProcessingTask rebuilds both from the
     * ticks before any result is sent.
     */
    private int counter = 0;
    private String requestString = "";

    @InjectView(R.id.ivBack)
    private ImageButton ibBack;

    @InjectView(R.id.lvProject)
    private ListView lvProject;

    private ArrayList<Mineral> mineralArrayList;

    /**
     * Set by any tap. While it is false, onDoneClick closes the screen without a result.
     */
    private boolean isFilterChanged;

    private ProgressDialog pd;
    private MineralAdapter mineralAdapter;
    private boolean isAllselected = true;
    private boolean isSingleClick = false;

    /**
     * True when no list came from the caller and the rows were loaded from the database. In that
     * mode the ticks are saved back, and the list itself is not returned.
     */
    private boolean isForListFilter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_mineral);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_DATA)) {
                mineralArrayList = (ArrayList<Mineral>) extras.getSerializable(EXTRA_DATA);
            }
            if (extras.containsKey(EXTRA_IS_ALL_SELECTED)) {
                isAllselected = extras.getBoolean(EXTRA_IS_ALL_SELECTED);
            }
            if (extras.containsKey(EXTRA_IS_SINGLE_CLICK)) {
                isSingleClick = extras.getBoolean(EXTRA_IS_SINGLE_CLICK);
            }

            if (extras.containsKey(EXTRA_REQUEST)) {
                requestString = extras.getString(EXTRA_REQUEST);
            }

            if (extras.containsKey(EXTRA_COUNT)) {
                counter = extras.getInt(EXTRA_COUNT);
            }
        }

        initControls();
    }

    void initControls() {

        mineralAdapter = new MineralAdapter();
        lvProject.setAdapter(mineralAdapter);
        // Without EXTRA_DATA, every Mineral row from the database helper is listed. If the query
        // throws, the trace is printed and the list stays empty.
        if (mineralArrayList == null) {
            isForListFilter = true;

            mineralArrayList = new ArrayList<Mineral>();
            try {
                List<Mineral> mineralList = UMApp.getApp().getDbHelper().getAll(Mineral.class);

                mineralArrayList.addAll(mineralList);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Multi mode only: the summary row goes first, which is why every index-0 check elsewhere
        // is guarded by !isSingleClick.
        if (!isSingleClick) {
            Mineral mineral = new Mineral();
            mineral.setFiltered(isAllselected);
            mineral.setName("All Mineral");
            mineralArrayList.add(0, mineral);
        }


        // When all are selected, every row, the summary included, is ticked, overriding the ticks
        // the rows arrived with.
        if(isAllselected){
            for (Mineral mineral : mineralArrayList) {
                mineral.setFiltered(true);
            }
        }

        // A tap anywhere on a row does the same as a tap on its checkbox in getView.
        lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0 && !isSingleClick) {
                    setAllSelected(!mineralArrayList.get(position).isFiltered());
                } else {
                    toogle(position);
                }

                UMApp.getApp().getSearchFilter().setChanged(true);
                isFilterChanged = true;
            }
        });

    }

    public class MineralAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mineralArrayList == null ? 0 : mineralArrayList.size();

        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A row is inflated only when no recycled view is given. Its child views and font are
            // cached in a ViewHolder kept as the view's tag.
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder viewHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_request_type, null);
                viewHolder = new ViewHolder();
                ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
                CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);

                LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
                LinearLayout llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);
                viewHolder.ivIcon = ivIcon;
                viewHolder.tfRequestTitle = tfRequestTitle;
                viewHolder.cbChecked = cbChecked;

                viewHolder.llParentDivider = llParentDivider;
                viewHolder.llChildDivider = llChildDivider;
                Typeface tf = Typeface.createFromAsset(getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
                viewHolder.tfRequestTitle.setTypeface(tf);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Mineral mineral = mineralArrayList.get(position);
            viewHolder.tfRequestTitle.setText(mineral.getName());
            viewHolder.cbChecked.setChecked(mineral.isFiltered());

            // Replaced on every bind so that the listener captures this row's position and item,
            // not those of the row the recycled view showed before.
            viewHolder.cbChecked.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (position == 0 && !isSingleClick) {
                        setAllSelected(!mineral.isFiltered());
                    } else {
                        toogle(position);
                    }

                    UMApp.getApp().getSearchFilter().setChanged(true);
                    isFilterChanged = true;

                }
            });

            viewHolder.llChildDivider.setVisibility(View.VISIBLE);
            viewHolder.llParentDivider.setVisibility(View.GONE);

            // The summary row's icon is GONE, so its title moves into the icon's space; the other
            // rows keep an INVISIBLE icon, so their titles stay aligned.
            if (position == 0 && !isSingleClick) {
                viewHolder.ivIcon.setVisibility(View.GONE);
            } else {
                viewHolder.ivIcon.setVisibility(View.INVISIBLE);
            }


            return convertView;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TypefaceTextView tfRequestTitle;
            public CheckBox cbChecked;
            LinearLayout llParentDivider;
            LinearLayout llChildDivider;
        }
    }

    /**
     * Finishes without calling setResult, so the caller gets no data back.
     */
    public void onBackClick(View view) {
        finish();
    }

    public void onDoneClick(View view) {

        // The task only runs after at least one tap; otherwise the screen closes with no result
        // set.
        if (isFilterChanged) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                new DataProcessingTask().execute();
            } else {
                // From API 11 on, run on the thread pool executor
                new DataProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            finish();
        }
    }


    /**
     * Sets the tick of every row, the summary included, then redraws.
     */
    public void setAllSelected(boolean flag) {
        for (Mineral mineral : mineralArrayList) {
            mineral.setFiltered(flag);
        }

        mineralAdapter.notifyDataSetChanged();
    }

    public void toogle(int position) {


        // Multi mode flips the tapped row, then recomputes row 0. The loop skips rows whose name
        // equals the show_all_mineral string and stops at the first unticked row. Its inner else
        // branch only meets ticked rows, and isSingleClick is false here, so it re-ticks rows that
        // are already ticked. Example: with the summary, Gold and Iron all ticked, unticking Iron
        // stops the loop there and clears row 0.
        if (!isSingleClick) {
            Mineral mineral = mineralArrayList.get(position);
            mineral.setFiltered(!mineral.isFiltered());

            boolean isAllSelected = true;
            for (int i = 0; i < mineralArrayList.size(); i++) {
                if (!mineralArrayList.get(i).getName().equals(getString(R.string.show_all_mineral))) {
                    if (!mineralArrayList.get(i).isFiltered() && !isSingleClick) {
                        isAllSelected = false;
                        break;
                    } else {
                        if (isSingleClick && position != i) {
                            mineralArrayList.get(i).setFiltered(false);
                        } else {
                            mineralArrayList.get(i).setFiltered(true);
                        }
                    }

                }
            }

            mineralArrayList.get(0).setFiltered(isAllSelected);
        } else {
            // Single-click mode acts like a radio group: tapping row 2 of four leaves only row 2
            // ticked, and tapping a ticked row keeps it ticked.
            for (int i = 0; i < mineralArrayList.size(); i++) {

                if (position == i) {
                    mineralArrayList.get(i).setFiltered(true);
                } else {
                    mineralArrayList.get(i).setFiltered(false);
                }
            }
        }
        mineralAdapter.notifyDataSetChanged();
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(SelectMinertalActivity.this);
    }

    @Override
    public void onBackPressed() {
        // The system back key clicks the back button, so it goes through the same handling as a
        // tap on that button.
        ibBack.performClick();
    }

    /**
     * Runs the rebuild off the UI thread while a progress dialog blocks input. onDoneClick makes a
     * new instance on each run, so isSaveFailed starts false each time.
     */
    private class DataProcessingTask extends AsyncTask<Void, Void, Void> {
        private boolean isSaveFailed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is kept in the activity field pd so that onPostExecute can dismiss it;
            // neither an outside touch nor back can cancel it.
            pd = new ProgressDialog(SelectMinertalActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_dialog_applying_filter));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (!isFilterChanged) {
                return null;
            }


            // Rebuilds the result from the current ticks. Every ticked row but the summary row adds
            // its name and a comma. With only Gold and Iron ticked, requestString is "Gold,Iron,"
            // and counter is 2.
            isAllselected = true;
            requestString = "";
            counter = 0;
            for (Mineral mineral : mineralArrayList) {

                // isAllselected ends false if any row, the summary row included, is unticked. In
                // single-click mode there is no summary row, so every ticked row is counted.
                if (!mineral.isFiltered()) {
                    isAllselected = false;
                } else if (isSingleClick || mineral != mineralArrayList.get(0)) {
                    requestString += mineral.getName() + ",";
                    counter++;
                }
            }

            // An empty choice is refused in onPostExecute, so it is not saved.
            if (isForListFilter && !TextUtils.isEmpty(requestString)) {
                try {

                    // In multi mode, each row but index 0 is written with createOrUpdate. In
                    // single-click mode the condition is never true, so no row is written.
                    for (int i = 0; i < mineralArrayList.size(); i++) {

                        if (!isSingleClick && i != 0) {
                            UMApp.getApp().getDbHelper().createOrUpdate(mineralArrayList.get(i));
                        }

                    }


                } catch (SQLException e) {
                    LogTag.e(e.getMessage());
                    // A failed save returns no partial result: onPostExecute says so and keeps the
                    // screen open.
                    isSaveFailed = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is dismissed before any alert, on the failure paths too.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // A failed save, or nothing ticked in database mode, shows an alert and keeps the
            // screen open with the summary row still in the list.
            if (isSaveFailed) {

                AlertDialog dialog = new AlertDialog(SelectMinertalActivity.this);
                dialog.setMessage("Could not save the minerals.");
                dialog.show();

            } else if (isForListFilter && TextUtils.isEmpty(requestString)) {

                AlertDialog dialog = new AlertDialog(SelectMinertalActivity.this);
                dialog.setMessage(R.string.alert_select_minerals);
                dialog.show();

            } else {

                Intent intent = new Intent();
                // The summary row is removed only on this success path. On the alert paths it
                // stays at index 0, so a second Done rebuilds from the same layout.
                if (!isSingleClick)
                    mineralArrayList.remove(0);


                // In database mode the ticks were already saved, so only the caller-list mode gets
                // the list back, without its summary row.
                if (!isForListFilter) {
                    intent.putExtra(EXTRA_DATA, mineralArrayList);
                }

                // The trailing comma is cut: "Gold,Iron," becomes "Gold,Iron".
                if (requestString != null && !TextUtils.isEmpty(requestString)) {
                    intent.putExtra(EXTRA_REQUEST, requestString.substring(0, requestString.length() - 1));
                } else {
                    // Reached only with an empty string, which database mode refuses earlier. The
                    // conditional then always picks the Select_Mineral string, so the caller gets
                    // that label instead of an empty value.
                    intent.putExtra(EXTRA_REQUEST, requestString != null && !TextUtils.isEmpty(requestString) ? requestString : getString(R.string.Select_Mineral));
                }

                intent.putExtra(EXTRA_IS_ALL_SELECTED, isAllselected);
                intent.putExtra(EXTRA_COUNT, counter);

                // counter matches the number of names in EXTRA_REQUEST, except when that extra
                // holds the Select_Mineral label and counter is 0.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }

    }
}
