/*
 * Shows a checklist of issue channels in single-pick or multi-pick mode, and returns the picked
 * names and server ids to the caller. onCreate reads the list and mode flags from the intent
 * extras. When no list was passed, initControls loads every stored channel instead and marks the
 * screen as a list filter. In multi-pick mode a synthetic All row sits at index 0. Row taps and
 * checkbox taps both go through setAllSelected or toogle, which change the shared list and redraw
 * the adapter. Done runs DataProcessingTask, which builds comma-joined strings off the main
 * thread, may save rows, and finishes with the result on the main thread.
 */
package com.fendevel.smartcity311.activity;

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
import com.fendevel.smartcity311.model.IssueChannel;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SelectSingleChannelActivity extends RoboActivity {

    /**
     * Rows in display order. In multi-pick mode index 0 is the synthetic All row until a
     * successful Done removes it. Filled from the extra_data extra or, when that is absent, from
     * the database.
     */
    private ArrayList<IssueChannel> issueChannelArrayList;
    /**
     * Count of picked channels, seeded from extra_count and recounted from scratch by
     * DataProcessingTask.
     */
    private int counter = 0;

    /**
     * Comma-joined names of picked channels, built with a trailing comma that onPostExecute strips
     * before returning it.
     */
    private String requestString = "";
    /**
     * Comma-joined server ids built in step with requestString, so the nth name and the nth id
     * come from the same channel.
     */
    private String requestId = "";

    private IssueChannelAdapter channelAdapter;
    /**
     * Initial checked state of the All row. DataProcessingTask sets it false as soon as any row,
     * the All row included, is unchecked.
     */
    private boolean isAllselected = true;
    /**
     * Set by any tap on a row or checkbox. Without it, Done finishes with no result set.
     */
    private boolean isFilterChanged;
    @InjectView(R.id.lvProject)
    private ListView lvProject;
    @InjectView(R.id.ivBack)
    private ImageButton ibBack;

    /**
     * True when the list came from the database rather than the intent. It turns on saving rows
     * and the empty-pick alert, and it keeps the list out of the result.
     */
    private boolean isForListFilter;
    private ProgressDialog pd;
    /**
     * Single-pick mode: there is no All row, and picking one row clears all the others.
     */
    private boolean isSingleClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_single_channel);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("extra_data")) {
                // Unchecked cast: a list with the wrong element type is not caught here, only when
                // a row is read.
                issueChannelArrayList = (ArrayList<IssueChannel>) extras
                        .getSerializable("extra_data");
            }
            if (extras.containsKey("extra_is_all_selected")) {
                isAllselected = extras.getBoolean("extra_is_all_selected");
            }
            if (extras.containsKey("extra_is_single_click")) {
                isSingleClick = extras.getBoolean("extra_is_single_click");
            }

            if (extras.containsKey("extra_request")) {
                requestString = extras.getString("extra_request");
            }

            if (extras.containsKey("extra_count")) {
                counter = extras.getInt("extra_count");
            }

        }

        initControls();
    }

    void initControls() {
        channelAdapter = new IssueChannelAdapter();
        lvProject.setAdapter(channelAdapter);

        // No list in the extras means the screen edits the stored channels directly, so all of
        // them are loaded. A database error only prints the trace and leaves the list empty.
        if (issueChannelArrayList == null) {
            isForListFilter = true;
            issueChannelArrayList = new ArrayList<>();

            try {
                List<IssueChannel> mIssueChannelsList = UMApp.getApp().getDbHelper()
                        .getAll(IssueChannel.class);
                issueChannelArrayList.addAll(mIssueChannelsList);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Multi-pick mode only: the All row is a new, unsaved IssueChannel inserted at index 0,
        // checked according to isAllselected. Every index-0 check elsewhere relies on this
        // position.
        if (isSingleClick == false) {
            IssueChannel mIssueChannel = new IssueChannel();
            mIssueChannel.setFiltered(isAllselected);
            mIssueChannel.setName("All IssueChannel");
            issueChannelArrayList.add(0, mIssueChannel);
        }

        lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In multi-pick mode a tap on the All row copies its flipped state to every row;
                // for example, a checked All row becomes unchecked and so does every channel. Any
                // other tap goes to toogle.
                if (position == 0 && isSingleClick == false) {
                    setAllSelected(!issueChannelArrayList.get(position)
                            .isFiltered());
                } else {
                    toogle(position);
                }

                // The shared search filter and this screen are both flagged as changed, even when
                // the tap restores the earlier state.
                UMApp.getApp().getSearchFilter().setChanged(true);
                isFilterChanged = true;
            }
        });
    }

    public void onBackClick(View v) {
        finish();
    }

    /**
     * With no change since opening, the screen closes without calling setResult, so the caller
     * receives the default canceled result.
     */
    public void onDoneClick(View v) {
        if (isFilterChanged) {
            // From Honeycomb on, execute runs tasks one at a time, so the thread pool is requested
            // explicitly on those versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                new DataProcessingTask().execute();
            } else {
                new DataProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            finish();
        }

    }

    /**
     * Sets every row, the All row included, to one state. The All row is not recomputed when a
     * single channel is unchecked afterwards, so it stays checked.
     */
    public void setAllSelected(boolean isSelected) {
        for (IssueChannel categoryTypeObj : issueChannelArrayList) {
            categoryTypeObj.setFiltered(isSelected);
        }

        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Single-pick mode works like radio buttons: picking position 2 in a list of 4 leaves only
     * index 2 checked, even if it was already checked. Multi-pick mode flips just that one row.
     */
    public void toogle(int position) {
        if (isSingleClick == true) {
            for (int i = 0; i < issueChannelArrayList.size(); i++) {
                if (position == i) {
                    issueChannelArrayList.get(i).setFiltered(true);
                } else {
                    issueChannelArrayList.get(i).setFiltered(false);
                }
            }
        } else {
            issueChannelArrayList.get(position).setFiltered(!issueChannelArrayList.get(position).isFiltered());
        }
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Renders issueChannelArrayList directly. getItem and getItemId return placeholders, so rows
     * must be read from the list, not through the adapter.
     */
    public class IssueChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (issueChannelArrayList == null) {
                return 0;
            }
            return issueChannelArrayList.size();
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
            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Row views are recycled through a ViewHolder kept in the view tag. The font is loaded
            // from assets only when a new row is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_request_type, null);
                holder = new ViewHolder();
                ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                TypefaceTextView tfRequestTitle = (TypefaceTextView) convertView
                        .findViewById(R.id.tfRequestTitle);
                CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.cbChecked);
                LinearLayout llParentDivider = (LinearLayout) convertView
                        .findViewById(R.id.llParentDivider);
                LinearLayout llChildDivider = (LinearLayout) convertView
                        .findViewById(R.id.llChildDivider);
                holder.ivIcon = ivIcon;
                holder.tfRequestTitle = tfRequestTitle;
                holder.cbChecked = cbChecked;
                holder.llParentDivider = llParentDivider;
                holder.llChildDivider = llChildDivider;

                Typeface tf = Typeface.createFromAsset(getAssets(),
                        String.format("fonts/%s.ttf", "OpenSans-Regular"));
                holder.tfRequestTitle.setTypeface(tf);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final IssueChannel IssueChannel = issueChannelArrayList.get(position);
            holder.tfRequestTitle.setText(IssueChannel.getName());
            holder.cbChecked.setChecked(IssueChannel.isFiltered());
            // A fresh listener is set on every bind, so it captures this row's position and
            // channel. It repeats the item-click logic because the checkbox consumes its own
            // clicks.
            holder.cbChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0 && isSingleClick == false) {
                        setAllSelected(!IssueChannel.isFiltered());
                    } else {
                        toogle(position);
                    }

                    UMApp.getApp().getSearchFilter().setChanged(true);
                    isFilterChanged = true;
                }
            });

            holder.llChildDivider.setVisibility(View.VISIBLE);
            holder.llParentDivider.setVisibility(View.GONE);
            // The All row removes its icon space entirely with GONE. Channel rows use INVISIBLE,
            // which hides the icon but keeps its space.
            if (position == 0 && isSingleClick == false) {
                holder.ivIcon.setVisibility(View.GONE);
            } else {
                holder.ivIcon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            public CheckBox cbChecked;
            ImageView ivIcon;
            TypefaceTextView tfRequestTitle;
            LinearLayout llParentDivider, llChildDivider;
        }
    }

    private class DataProcessingTask extends AsyncTask<Void, Void, Void> {
        private boolean isSaveFailed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user cannot dismiss the dialog; only onPostExecute closes it.
            pd = new ProgressDialog(SelectSingleChannelActivity.this);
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
            // Starts from scratch on each run. An unchecked row sets isAllselected false and is
            // skipped. A checked All row is skipped without being counted. Example: with All,
            // Water and Roads checked, requestString becomes "Water,Roads," and counter becomes 2.
            isAllselected = true;
            requestString = "";
            requestId = "";
            counter = 0;
            for (IssueChannel i : issueChannelArrayList) {
                if (!i.isFiltered()) {
                    isAllselected = false;
                    continue;
                }
                // Compared by reference, so only the All row object itself is skipped.
                if (isSingleClick == false && i == issueChannelArrayList.get(0)) {
                    continue;
                }
                requestString += i.getName() + ",";
                requestId += i.getServerId() + ",";
                counter++;
            }

            // Rows are saved only in multi-select mode, and index 0 is skipped because it holds
            // the "All" row. An empty choice is refused in onPostExecute, so it is not saved. A
            // database error is reported there too.
            if (isForListFilter && !TextUtils.isEmpty(requestString)) {
                try {
                    // A failure stops the loop, and rows written before it stay saved.
                    for (int j = 0; j < issueChannelArrayList.size(); j++) {
                        if (isSingleClick == false && j != 0) {
                            UMApp.getApp().getDbHelper().createOrUpdate(issueChannelArrayList.get(j));
                        }
                    }
                } catch (SQLException e) {
                    LogTag.e(e.getMessage());
                    isSaveFailed = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // The failed-save and empty-selection checks run before the "All" row is removed. If
            // the user has to pick again, index 0 is still that row.
            if (isSaveFailed) {
                AlertDialog dialog = new AlertDialog(SelectSingleChannelActivity.this);
                dialog.setMessage("Could not save the channels.");
                dialog.show();
                return;
            }
            // Only list-filter mode requires at least one pick. With a passed-in list, an empty
            // pick still returns that list.
            if (isForListFilter && (requestString == null
                    || TextUtils.isEmpty(requestString))) {
                AlertDialog dialog = new AlertDialog(SelectSingleChannelActivity.this);
                dialog.setMessage(R.string.alert_select_channel);
                dialog.show();
                return;
            }
            Intent i = new Intent();
            if(isSingleClick == false){
                // Drops the All row so the caller gets only real channels; from here on, index 0
                // is a channel.
                issueChannelArrayList.remove(0);
            }
            if (isForListFilter == false) {
                // The list goes back only when it arrived through the intent, carrying the updated
                // checks. In database mode the caller has the saved rows instead.
                i.putExtra("extra_data", issueChannelArrayList);
            }
            if (requestString != null && !TextUtils.isEmpty(requestString)) {
                // substring drops the trailing comma, so "Water,Roads," becomes "Water,Roads". The
                // ids get the same treatment.
                i.putExtra("extra_request",
                        requestString.substring(0, requestString.length() - 1));
                i.putExtra("extra_selected_id",
                        requestId.substring(0, requestId.length() - 1));
            }
            setResult(RESULT_OK, i);
            finish();
        }
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    @Override
    public void onBackPressed() {
        // Sends the back key through the back button's click handler, so both take the same path.
        ibBack.performClick();
    }
}
