/*
 * Shows a pull-to-refresh list of statistics rows for one report type, fetched from the server
 * with an optional date filter kept in a right-side sliding menu. Title and type arrive as intent
 * extras. onCreate builds the filter panel before the first fetch because getData reads that
 * panel's date labels and spinner. Each reload clears the shared data list, then the task callback
 * appends the response and notifies the adapter that wraps the same list. Tapping a row opens a
 * designation list for that zone, passing either the user's chosen range or the range the server
 * reported back.
 */
package com.fendevel.smartcity311.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.adapter.StatisticsDataAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.network.result.StaticsDataResult;
import com.fendevel.smartcity311.tasks.GetStaticsDataTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Config;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class StaticsDataActivity extends RoboActivity {

    @InjectView(R.id.tfTitle) private TypefaceTextView tfTitle;
    @InjectView(R.id.ibFilter) private ImageButton ibFilter;
    @InjectView(R.id.ivBack) private ImageButton ivBack;
    @InjectView(R.id.rvData) private PullToRefreshListView rvData;

    @InjectView(R.id.tvTotalCount) private TypefaceTextView tvTotalCount;
    @InjectView(R.id.llTotalCount) private LinearLayout llTotalCount;
    @InjectView(R.id.tvNoIssues) private TypefaceTextView tvNoIssues;
    private SlidingMenu slidingMenu;
    private ProgressDialog pd;
    /**
     * Holds the latest request; the completion callback reads its result through this field, so it
     * must point at the task whose listener is running.
     */
    private GetStaticsDataTask task;
    private String title = "";
    private String type = "";

    private StatisticsDataAdapter adapter;
    private View filter;
    private TextView tfStartDate;
    private TextView tfEndDate;
    private TextView tfDateCount;
    private Spinner spinnerFilter;
    /**
     * Dates the user picked in the filter panel; null until chosen in selectDate, and set back to
     * null by reset or by choosing a spinner preset.
     */
    private Date dateStart;
    private Date dateEnd;
    /**
     * Recomputed on every selectDate call as today and six days before, giving the picker a
     * seven-day default window.
     */
    private Date initialStartDate;
    private Date initialsEndDate;

    /**
     * Range the server reported in its last successful response, used for row clicks when the user
     * has not picked both dates.
     */
    private Date responseStartate;
    private Date responseEndDate;
    boolean dateFiltered = false;

    /**
     * Backing list shared with the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<StaticsDataResult.ReportDataBean> data = new ArrayList<StaticsDataResult.ReportDataBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statics_data);
        // Missing extras leave title and type as empty strings, and the request is then sent with
        // an empty type.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey("extra_title")){
                title = extras.getString("extra_title");
            }
            if(extras.containsKey("extra_type")) {
                type = extras.getString("extra_type");
            }
        }
        initControls();
    }

    private void initControls() {
        tfTitle.setText(title);
        rvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FlurryAgent.logEvent("statistics detail - statics clicked");

                Intent intent = new Intent(StaticsDataActivity.this,StatisticsDesignationListActivity.class);
                intent.putExtra("extra_title",title);
                intent.putExtra("extra_type",type);
                // list positions are offset by one because of the pull-to-refresh header
                intent.putExtra("extra_zone_id",data.get(position-1).getZoneId());
                // Both picked dates are needed; with only one, the server's range is passed
                // instead. Unlike getData, the pair is passed in the order picked, not reordered.
                if(dateStart!=null && dateEnd!=null) {
                    intent.putExtra("extra_start_date", dateStart);
                    intent.putExtra("extra_end_date", dateEnd);
                }
                else
                {
                    intent.putExtra("extra_start_date", responseStartate);
                    intent.putExtra("extra_end_date", responseEndDate);
                }


                startActivity(intent);

            }
        });
        rvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                tvNoIssues.setVisibility(View.GONE);
                LogTag.d("getFSOrder elvOfficer onRefresh");
                // Offline, no fetch happens; the list keeps its rows and only the refresh
                // indicator is stopped.
                if (CheckupUtils.noInternet(StaticsDataActivity.this)) {
                    setListUpdated();
                } else {
                    // Clearing first matters because the task callback appends rather than
                    // replaces.
                    data.clear();
                    adapter.notifyDataSetChanged();
                    getData();

                }
            }
        });
        setAdapter();
        initMenu();
        getData();
    }
    private void setListUpdated() {
        // The Handler is created on the main thread, so the runnable resets the indicator on the
        // UI thread about 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rvData.onRefreshComplete();
            }
        }, 100);
    }
    private void setAdapter() {
        adapter = new StatisticsDataAdapter(StaticsDataActivity.this,data);

        rvData.setAdapter(adapter);
    }

    private void getData() {

        // Offline, this returns without a dialog or request; after a refresh or filter change has
        // cleared the list, it stays empty with no message.
        if (CheckupUtils.noInternet(this)) {
            return;
        }
        // The user cannot dismiss this dialog; only the task callback closes it.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();
        task = new GetStaticsDataTask(this, "", new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {

                // Once the activity is finishing, all view work is skipped, including dismissing
                // the dialog.
                if (isFinishing()) {
                    return;
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A cancelled task closes the dialog but leaves the refresh indicator and list
                // untouched.
                if (canceled) {
                    return;
                }
                rvData.onRefreshComplete();

                StaticsDataResult result = task.getResult();
                if (result != null) {
                    if (success) {

                        // Both server dates must be non-empty; a parse failure is only logged and
                        // the previous response dates are kept.
                        if(!result.getFromDate().isEmpty() && !result.getToDate().isEmpty())
                        {
                            try {
                                responseStartate = Config.dateQueryFormat.parse(result.getFromDate());
                                responseEndDate = Config.dateQueryFormat.parse(result.getToDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Rows are appended; a null or empty list hides the list and shows the
                        // no-issues message instead.
                        if (result.getReportData() != null && result.getReportData().size() > 0) {
                            data.addAll(result.getReportData());
                            adapter.notifyDataSetChanged();
                            tvNoIssues.setVisibility(View.GONE);
                            rvData.setVisibility(View.VISIBLE);
                        } else {
                            rvData.setVisibility(View.GONE);
                            tvNoIssues.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A failure without an error object shows nothing; with one, the message
                        // is shown and OK closes this screen.
                        if (result.getError() != null) {
                            AlertDialog d = new AlertDialog(StaticsDataActivity.this);
                            d.setMessage(result.getError().getMessage());
                            d.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StaticsDataActivity.this.finish();
                                }
                            });
                            d.show();
                        }
                    }
                }
            }
        });
        // Date bounds are sent only when both labels show picked dates rather than placeholders.
        // For example, a start of the 10th and an end of the 3rd are sent as start 3rd, end 10th.
        if(!tfStartDate.getText().toString().trim().equals(getString(R.string.select_start_date))&& !tfEndDate.getText().toString().trim().equals(getString(R.string.select_end_date)))
        {
            // order the range locally; the selected dates themselves stay untouched
            Date dateStart = this.dateStart;
            Date dateEnd = this.dateEnd;
            Date dateTemp = null;
            if (dateStart.after(dateEnd)) {
                dateTemp = dateStart;
                dateStart = dateEnd;
                dateEnd = dateTemp;
            }
            String uiqueryDateStrinsStart = Config.dateQueryFormat.format(dateStart);
            task.setStartDate(uiqueryDateStrinsStart);
            String uiqueryDateStrinsEnd = Config.dateQueryFormat.format(dateEnd);
            task.setEndDate(uiqueryDateStrinsEnd);



        }

        //type
        task.setType(type);
         //date_range

        String dateRange = "";
        // ArrayAdapter reports an item's position as its id, so id 0 is the first entry, treated
        // as no preset; otherwise the entry's display text is sent.
        if(spinnerFilter.getSelectedItemId() != 0)
        {
            dateRange = spinnerFilter.getSelectedItem().toString();
        }
        task.setDate_range(dateRange);

        // The thread pool executor lets this request run in parallel instead of queuing behind
        // other AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initMenu() {
        //init sliding menu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        // On close, a search filter flagged as changed is saved to the database and the list
        // reloads; a save error is only logged and the reload still happens.
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                UMApp app = UMApp.getApp();
                if (app.getSearchFilter().isChanged()) {
                    try {
                        app.getDbHelper().createOrUpdate(app.getSearchFilter());
                    } catch (SQLException e) {
                        LogTag.e(e.getMessage());
                    }
                    onFilterChanged();
                    app.getSearchFilter().setChanged(false);
                }
            }
        });
        // Built once; it creates the date labels and spinner that getData, checkFields and
        // updateFilterIcon use, so it must run before any of them.
        if (filter == null) {
            try {
                filter = getFilterView();
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
                // Rethrowing as an unchecked exception aborts activity creation when the panel
                // cannot be built.
                throw new RuntimeException(e);
            }
        }
        slidingMenu.setMode(SlidingMenu.RIGHT);
        ivBack.setVisibility(View.VISIBLE);
        slidingMenu.setSecondaryMenu(filter);

        updateFilterIcon();
        UMApp app = UMApp.getApp();
        // Clears a leftover changed flag so the first menu close does not reload for a change made
        // before this screen opened.
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }
    }


    /**
     * Shared reload path for apply, reset and menu close: hide messages, empty the list, fetch
     * again, then refresh the icon.
     */
    private void onFilterChanged() {
        //want to change data/adapter here on filter param change
        tvNoIssues.setVisibility(View.GONE);
        llTotalCount.setVisibility(View.GONE);
        data.clear();
        adapter.notifyDataSetChanged();
        getData();
        updateFilterIcon();
    }

    private void updateFilterIcon() {

       int resId= R.drawable.home_filter;

        // && binds before ||, so the icon switches when both dates are set or when a spinner
        // preset other than the first is chosen.
        if(dateStart!=null && dateEnd!=null || spinnerFilter.getSelectedItemPosition()!=0)
        {
            resId = R.drawable.home_filter_default;
        }
        else
        {
            resId = R.drawable.home_filter;
        }
        ibFilter.setImageResource(resId);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Closes whichever menu is open; if none is open, it opens the menu.
     */
    public void btnFilterClicked(View view) {
        if (slidingMenu.isSecondaryMenuShowing())
            slidingMenu.showContent();

        else if (slidingMenu.isMenuShowing())
            slidingMenu.showContent();

        else
            slidingMenu.showMenu();
    }


    private View getFilterView() throws SQLException {
        View filterView = getLayoutInflater().inflate(R.layout.filter_date, null);
        tfStartDate = (TypefaceTextView) filterView.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) filterView.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView) filterView.findViewById(R.id.tfDateCount);

        spinnerFilter = (Spinner) filterView.findViewById(R.id.spinnerFilter);

        // Spinner entries come from R.array.date_filter; the first entry acts as "no preset"
        // throughout this class.
        ArrayAdapter<String> dateadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.date_filter));
        dateadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilter.setAdapter(dateadapter);

        spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView,
                                       int position, long id) {
                    // Position 0 is ignored, which also covers the selection callback the spinner
                    // fires when first laid out. Picking a preset clears the custom dates so only
                    // one kind of filter is active.
                    if (position == 0) return;
                    dateStart = null;
                    dateEnd = null;
                    tfStartDate.setText(getString(R.string.select_start_date));
                    tfEndDate.setText(getString(R.string.select_end_date));
                    tfDateCount.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        return filterView;
    }

    /**
     * On a validation error the menu stays open and nothing reloads; on success the menu closes
     * and the list refetches.
     */
    public void onApplyFilterClicked(View view) {
        String error = checkFields();
        if (!error.isEmpty()) {
            AlertDialog d = new AlertDialog(this);
            d.setMessage(error);
            d.show();
            return;
        }

        slidingMenu.showContent();
        onFilterChanged();
    }

    /**
     * Checks the visible labels against their placeholder strings rather than the date fields.
     * Returns an empty string when valid, which means both dates with no preset, or a preset with
     * no dates.
     */
    private String checkFields() {
        String error = "";

        if(tfStartDate.getText().toString().trim().equals(getString(R.string.select_start_date)) && tfEndDate.getText().toString().trim().equals(getString(R.string.select_end_date)) && spinnerFilter.getSelectedItemPosition()==0)
        {
            error = "Please select any filter either choose start and end date or select date range";
        }
        else if(!tfStartDate.getText().toString().trim().equals(getString(R.string.select_start_date)) && tfEndDate.getText().toString().trim().equals(getString(R.string.select_end_date)))
        {
            error = "Please select end date";
        }
        else if(tfStartDate.getText().toString().trim().equals(getString(R.string.select_start_date)) && !tfEndDate.getText().toString().trim().equals(getString(R.string.select_end_date)))
        {
            error = "Please select start date";
        }
        else if(!tfStartDate.getText().toString().trim().equals(getString(R.string.select_start_date)) && !tfEndDate.getText().toString().trim().equals(getString(R.string.select_end_date)) && spinnerFilter.getSelectedItemPosition() != 0)
        {
            error = "You can't select both filter at same time, please select any one filetr";
        }
        return error;
    }

    /**
     * Returns every filter control to its placeholder or first entry, then reloads without any
     * filter.
     */
    public void resetFilterClick(View view) {
        dateFiltered = false;
        tfStartDate.setText(getString(R.string.select_start_date));
        tfEndDate.setText(getString(R.string.select_end_date));
        dateEnd = null;
        dateStart = null;
        spinnerFilter.setSelection(0);
        tfDateCount.setVisibility(View.GONE);
        slidingMenu.showContent();
        showDateDifference();
        onFilterChanged();
    }
    /**
     * Sets the inclusive day count label, or clears it when neither date is set.
     */
    private void showDateDifference(){
        UMApp.getApp().getSearchFilter();
        if (dateStart == null && dateEnd == null) {

            tfDateCount.setText("");

        } else {

            try {
                // Each date is formatted and parsed back through Config.dateQueryFormat, so they
                // are compared using only the fields that format keeps, not the time of day the
                // picker left on them.
                Date d1 = Config.dateQueryFormat.parse(Config.dateQueryFormat.format(dateStart));
                Date d2 = Config.dateQueryFormat.parse(Config.dateQueryFormat.format(dateEnd));

                //in milliseconds
                long diff = 0;
                // Takes the absolute difference, so a start after the end gives the same count.
                if (d2.compareTo(d1) > 0) {
                    diff = d2.getTime() - d1.getTime();
                } else {
                    diff = d1.getTime() - d2.getTime();
                }
                // Whole days between the dates, rounded so a daylight-saving hour does not drop a
                // day; 86,400,000 ms is one day.
                long diffDays = Math.round(diff / (24.0 * 60 * 60 * 1000));

                System.out.print(diffDays + " days, ");

                tfDateCount.setVisibility(View.VISIBLE);
                // Plus one makes the count inclusive: the 1st to the 7th is a six-day difference,
                // shown as "Days: 7", and the same day twice shows "Days: 1".
                tfDateCount.setText("Days: "+(diffDays+1));

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Opens a date picker for the start row (llStartDate) or end row (llEndDate). The picker
     * starts six days ago for the start and today for the end.
     */
    public void selectDate(final View view) {


        Calendar calendar = Calendar.getInstance();
        initialsEndDate = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        initialStartDate = calendar.getTime();
        final Calendar calBefore = Calendar.getInstance();
        if (view.getId() == R.id.llStartDate) {
            calBefore.setTime(initialStartDate);
        } else if (view.getId() == R.id.llEndDate) {
            calBefore.setTime(initialsEndDate);
        }

        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int selectedYear,
                                  int selectedMonth, int selectedDay) {

                    // Marks the filter as user-set when the picked day differs from the picker's
                    // starting day in year, month or day.
                    if (calBefore.get(Calendar.YEAR) != selectedYear) {
                        dateFiltered = true;
                    } else if (calBefore.get(Calendar.MONTH) != selectedMonth) {
                        dateFiltered = true;
                    } else if (calBefore.get(Calendar.DAY_OF_MONTH) != selectedDay) {
                        dateFiltered = true;
                    }

                // Only year, month and day are set, so the stored date keeps the current time of
                // day.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, selectedYear);
                cal.set(Calendar.MONTH, selectedMonth);
                cal.set(Calendar.DAY_OF_MONTH, selectedDay);

                String dateShow = Config.dateFormat.format(cal.getTime());
                if (view.getId() == R.id.llStartDate) {
                    dateStart = cal.getTime();
                    tfStartDate.setText(dateShow);
                }
                else if (view.getId() == R.id.llEndDate) {

                    dateEnd = cal.getTime();
                    tfEndDate.setText(dateShow);
                }

                // The day count is recalculated only after an end date exists.
                if (dateEnd != null ) {
                    showDateDifference();
                }


            }

        }, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH),
                calBefore.get(Calendar.DAY_OF_MONTH));

        // Caps the picker at the current moment so future days cannot be chosen.
        datePicker.getDatePicker().setMaxDate(new Date().getTime());

        datePicker.show();
    }
}
