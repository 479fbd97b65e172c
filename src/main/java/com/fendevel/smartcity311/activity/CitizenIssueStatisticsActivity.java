/*
 * Shows issue statistics grouped by zone in an expandable list, fetched with GetStaticsDataTask
 * and filtered from a sliding right-hand panel. onCreate reads the title and type extras, then
 * initControls wires the list and swipe listeners, builds the adapter, builds the filter panel in
 * initMenu and only then calls getData, which reads that panel's date labels and spinner. Each
 * group lives in mItems and its status rows in mSubRequestItems under the group's index as a
 * string, so both are cleared and filled together. A filter is either a picked start/end date pair
 * or a spinner range, and checkFields rejects both at once. Applying or resetting the filter
 * clears both collections and refetches.
 */
package com.fendevel.smartcity311.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.adapter.CitizenStatisticsDataAdapter;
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
import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CitizenIssueStatisticsActivity extends RoboActivity {

    @InjectView(R.id.tfTitle)
    private TypefaceTextView tfTitle;

    @InjectView(R.id.ivBack)
    private ImageButton ivBack;

    @InjectView(R.id.ibFilter)
    private ImageButton ibFilter;

    @InjectView(R.id.rvData)
    private ExpandableListView rvData;

    @InjectView(R.id.tvNoIssues)
    private TypefaceTextView tvNoIssues;

    @InjectView(R.id.swiperefresh)
    private SwipeRefreshLayout swiperefresh;

    @InjectView(R.id.tvTotalCount)
    private TypefaceTextView tvTotalCount;

    @InjectView(R.id.llTotalCount)
    private LinearLayout llTotalCount;

    private Date initialStartDate;
    private Date initialsEndDate;

    private Spinner spinnerFilter;

    private String title = "";
    private String type = "";

    private View filter;
    private SlidingMenu slidingMenu;

    private TextView tfEndDate;
    private TextView tfStartDate;
    private TextView tfDateCount;
    /**
     * The user's picked dates; null until chosen, and set back to null by a spinner range choice
     * or a reset.
     */
    private Date dateStart;
    private Date dateEnd;

    boolean dateFiltered = false;

    private GetStaticsDataTask task;
    /**
     * Range reported back by the server in the last successful result; passed to the detail screen
     * when the user has no date pair.
     */
    private Date responseStartate;
    private Date responseEndDate;

    private CitizenStatisticsDataAdapter adapter;

    /**
     * Group rows for the adapter; mSubRequestItems keys "0", "1", ... match these group positions.
     */
    private List<StaticsDataResult.ReportDataBean> mItems = new ArrayList<>();
    private HashMap<String, List<StaticsDataResult.ReportDataBean.StatusesBean>> mSubRequestItems = new HashMap<>();

    /**
     * Besides showing progress, a dialog that is still showing makes getData return early, so two
     * fetches never overlap.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_citizen_issue_statistics);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("extra_title"))
                title = bundle.getString("extra_title");

            if (bundle.containsKey("extra_type"))
                type = bundle.getString("extra_type");
        }

        initControls();
    }

    private void initControls() {
        tfTitle.setText(title);

        // groupPosition indexes mItems directly and, as a string, the status map; for example
        // group 2, child 0 reads key "2" and sends the status code of that zone's first status.
        rvData.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                FlurryAgent.logEvent("statistics detail - statics clicked");
                Intent intent = new Intent(CitizenIssueStatisticsActivity.this, StatisticsDesignationListActivity.class);
                intent.putExtra("extra_title", title);
                intent.putExtra("extra_type", type);
                intent.putExtra("extra_zone_id", mItems.get(groupPosition).getZoneId());
                intent.putExtra("extra_status_code", mSubRequestItems.get(groupPosition + "").get(childPosition).getStatusCode());

                // Both user dates must be set to send them; otherwise the server-reported range
                // goes, which is still null if no successful result carried dates.
                if (dateStart != null && dateEnd != null) {
                    intent.putExtra("extra_start_date", dateStart);
                    intent.putExtra("extra_end_date", dateEnd);
                } else {
                    intent.putExtra("extra_start_date", responseStartate);
                    intent.putExtra("extra_end_date", responseEndDate);
                }

                startActivity(intent);
                return true;
            }
        });

        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        tvNoIssues.setVisibility(View.GONE);

                        LogTag.d("getFSOrder elvOfficer onRefresh");

                        // Offline, the indicator is stopped 100 ms later and the list keeps its
                        // old rows.
                        if (CheckupUtils.noInternet(CitizenIssueStatisticsActivity.this)) {
                            setListUpdated();

                        } else {
                            // Clearing first is required because the task callback appends with
                            // addAll; without it a refresh would duplicate every group.
                            mItems.clear();
                            mSubRequestItems.clear();
                            adapter.notifyDataSetChanged();
                            getData();
                        }
                    }
                });

        // The adapter must exist before getData, whose callback calls notifyDataSetChanged, and
        // initMenu must run before it because getData reads tfStartDate, tfEndDate and
        // spinnerFilter, which getFilterView creates.
        setAdapter();

        initMenu();
        getData();
    }

    private void setListUpdated() {
        // The Handler is built on the main thread, so the delayed runnable runs there and can
        // touch the refresh view.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swiperefresh.setRefreshing(false);
            }
        }, 100);
    }

    private void setAdapter() {
        adapter = new CitizenStatisticsDataAdapter(CitizenIssueStatisticsActivity.this, mItems, mSubRequestItems);
        rvData.setAdapter(adapter);
    }

    private void getData() {
        // Offline, this stops any refresh spinner that a caller has started and returns.
        if (CheckupUtils.noInternet(this)) {
            swiperefresh.setRefreshing(false);
            return;
        }

        if (pd != null && pd.isShowing())
            return;

        pd = new ProgressDialog(CitizenIssueStatisticsActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        String dateRange = "";

        task = new GetStaticsDataTask(this, "", new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {
                // A finishing activity gets no view updates, not even the dialog dismissal.
                if (isFinishing())
                    return;

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // A cancelled task only dismisses the dialog; lists and refresh indicator stay as
                // they are.
                if (isCancelled)
                    return;

                swiperefresh.setRefreshing(false);

                StaticsDataResult result = task.getResult();

                /*
                 * Evaluate the success or failure of the search either by displaying the results or displaying an error.
                 */
                if (result != null) {
                    if (success) {
                        // Server dates are parsed only when both are non-empty; a parse failure
                        // keeps the previous values.
                        if (!result.getFromDate().isEmpty() && !result.getToDate().isEmpty()) {
                            try {
                                responseStartate = Config.dateQueryFormat.parse(result.getFromDate());
                                responseEndDate = Config.dateQueryFormat.parse(result.getToDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        if (result.getReportData() != null &&
                                result.getReportData().size() > 0) {

                            // Appends to whatever is in mItems; every caller starts from empty
                            // lists, the first call in onCreate included.
                            mItems.addAll(result.getReportData());

                            // Rebuilds the index keys over all groups, e.g. three zones give "0",
                            // "1" and "2".
                            for (int i = 0; i < mItems.size(); i++) {
                                mSubRequestItems.put(i + "", mItems.get(i).getStatuses());
                            }

                            adapter.notifyDataSetChanged();
                            tvNoIssues.setVisibility(View.GONE);
                            swiperefresh.setVisibility(View.VISIBLE);
                        } else {
                            // An empty report hides the whole list area and shows the no-issues
                            // text instead.
                            swiperefresh.setVisibility(View.GONE);
                            tvNoIssues.setVisibility(View.VISIBLE);
                        }
                    } else if (result.getError() != null) {
                        // A failed fetch with an error shows its message, and OK closes the
                        // screen; a failure without an error object, or a null result, shows
                        // nothing beyond dismissing the progress dialog.
                        AlertDialog dialog = new AlertDialog(CitizenIssueStatisticsActivity.this);

                        dialog.setMessage(result.getError().getMessage());

                        dialog.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });

        // Set the optional parameters
        if (!tfStartDate.getText().toString().trim().equals(getString(R.string.select_start_date))
                && !tfEndDate.getText().toString().trim().equals(getString(R.string.select_end_date))) {
            // The dates are ordered before sending: picking start 10 Mar and end 2 Mar sends 2 Mar
            // as the start and 10 Mar as the end.
            Date d1 = dateStart;
            Date d2 = dateEnd;
            if (dateStart.after(dateEnd)) {
                d1 = dateEnd;
                d2 = dateStart;
            }

            String d = Config.dateQueryFormat.format(d1);
            task.setStartDate(d);

            d = Config.dateQueryFormat.format(d2);
            task.setEndDate(d);
        }

        // The request type is fixed to "Issues"; the type extra only travels on to the detail
        // screen.
        task.setType("Issues");

        // For an ArrayAdapter the item id equals its position, so position 0 sends an empty range
        // and any other position sends that entry's text from R.array.date_filter.
        if(spinnerFilter.getSelectedItemId() != 0)
            dateRange=spinnerFilter.getSelectedItem().toString();
        task.setDate_range(dateRange);

        // Execute the task
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);

        // On closing the panel, a search filter marked changed is saved and triggers a refetch;
        // the flag is cleared only after onFilterChanged has run.
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                UMApp app = UMApp.getApp();
                if (app.getSearchFilter().isChanged()) {
					/* update values from context into the database */
                    try {
                        app.getDbHelper().createOrUpdate(app.getSearchFilter());
                    } catch (SQLException e) {
                        LogTag.e(e.getMessage());
                    }

                    CitizenIssueStatisticsActivity.this.onFilterChanged();
                    app.getSearchFilter().setChanged(false);
                }
            }
        });

        // The panel is built once; a SQLException is rethrown unchecked, so onCreate fails rather
        // than run without the filter views getData needs.
        if (filter == null) {
            try {
                filter = getFilterView();
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
                throw new RuntimeException(e);
            }
        }

        // The filter view becomes the secondary menu, which slides in from the right.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        ivBack.setVisibility(View.VISIBLE);

        slidingMenu.setSecondaryMenu(filter);

        updateFilterIcon();

        // Clears a changed flag left over from elsewhere so the first panel close does not
        // refetch.
        UMApp app = UMApp.getApp();
        if (app.getSearchFilter().isChanged())
            app.getSearchFilter().setChanged(false);
    }

    /**
     * Empties both collections before refetching, since getData only appends; setRefreshing(true)
     * shows the indicator that the task callback, or getData's offline branch, turns off.
     */
    private void onFilterChanged() {
        tvNoIssues.setVisibility(View.GONE);
        llTotalCount.setVisibility(View.GONE);
        mItems.clear();
        mSubRequestItems.clear();
        adapter.notifyDataSetChanged();
        swiperefresh.setRefreshing(true);
        getData();
        updateFilterIcon();
    }

    private void updateFilterIcon() {
        int filterView = R.drawable.home_filter;

        // && binds before ||, so the icon switches when both dates are set, or when any spinner
        // entry but the first is selected.
        if (dateStart != null && dateEnd != null || spinnerFilter.getSelectedItemPosition() != 0)
            filterView = R.drawable.home_filter_default;

        ibFilter.setImageResource(filterView);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void btnFilterClicked(View view) {

        // If the secondary (filter) menu is open it is closed, otherwise the content or menu
        // is toggled.
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        } else if (slidingMenu.isMenuShowing())
            slidingMenu.showContent();
        else
            slidingMenu.showMenu();
    }

    private View getFilterView() throws SQLException {
		/* inflate the layout and create the Views */
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated with no parent; the date labels and spinner captured here are the ones getData,
        // checkFields and the reset read later.
        View view = inflater.inflate(R.layout.filter_date, null);

        tfStartDate = (TypefaceTextView) view.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) view.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView) view.findViewById(R.id.tfDateCount);

        spinnerFilter = (Spinner) view.findViewById(R.id.spinnerFilter);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.date_filter));
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
        spinnerFilter.setAdapter(spinnerArrayAdapter);
        spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0, which is also the entry the spinner starts on, changes nothing; any
                // other entry clears the date pair, its labels and the day count.
                if (i == 0)
                    return;

                dateStart = null;
                dateEnd = null;
                tfStartDate.setText(getString(R.string.select_start_date));
                tfEndDate.setText(getString(R.string.select_end_date));
                tfDateCount.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        return view;
    }

    public void onApplyFilterClicked(View view) {
        // An empty string means the filter is valid; otherwise the message is shown and the panel
        // stays open.
        String error = checkFields();

        if (!error.isEmpty()) {
            AlertDialog dialog = new AlertDialog(CitizenIssueStatisticsActivity.this);
            dialog.setMessage(error);
            dialog.show();
            return;
        }

        slidingMenu.showContent();
        onFilterChanged();
    }

    /**
     * Valid combinations are a full date pair with the spinner on position 0, or a spinner range
     * with neither date; each other case returns its own message. A label counts as unset while it
     * still shows its placeholder text.
     */
    private String checkFields() {
        String message = "";

        if (tfStartDate.getText().toString().trim().equals(getString(R.string.select_start_date))
                && tfEndDate.getText().toString().trim().equals(getString(R.string.select_end_date))
                && spinnerFilter.getSelectedItemPosition() == 0) {
            message = "Please select any filter either choose start and end date or select date range";
            return message;
        }

        if (!tfStartDate.getText().toString().trim().equals(getString(R.string.select_start_date))
                && tfEndDate.getText().toString().trim().equals(getString(R.string.select_end_date))) {
            message = "Please select end date";
            return message;
        }

        if (tfStartDate.getText().toString().trim().equals(getString(R.string.select_start_date))
                && !tfEndDate.getText().toString().trim().equals(getString(R.string.select_end_date))) {
            message = "Please select start date";
            return message;
        }

        if (!tfStartDate.getText().toString().trim().equals(getString(R.string.select_start_date))
                && !tfEndDate.getText().toString().trim().equals(getString(R.string.select_end_date))
                && spinnerFilter.getSelectedItemPosition() != 0) {
            message = "You can't select both filter at same time, please select any one filetr";
            return message;
        }

        return message;
    }

    /**
     * Puts every filter control back to its placeholder, closes the panel and refetches without
     * date or range parameters; setSelection(0) falls into the spinner listener's no-op case.
     */
    public void resetFilterClick(View view) {

        dateFiltered = false;
        tfStartDate.setText(getString(R.string.select_start_date));
        tfEndDate.setText(getString(R.string.select_end_date));

        dateStart = null;
        dateEnd = null;

        spinnerFilter.setSelection(0);

        tfDateCount.setVisibility(View.GONE);

        slidingMenu.showContent();
        showDateDifference();

        onFilterChanged();
    }

    private void showDateDifference() {
        UMApp.getApp().getSearchFilter();

        if (dateStart == null && dateEnd == null) {
            tfDateCount.setText("");
        } else {

            try {
                // Formatting and parsing back with Config.dateQueryFormat drops any part of the
                // time that format does not hold, so only the formatted dates are compared.
                Date date1 = Config.dateQueryFormat.parse(Config.dateQueryFormat.format(dateStart));
                Date date2 = Config.dateQueryFormat.parse(Config.dateQueryFormat.format(dateEnd));

                //milliseconds
                long different = 0;

                if (date2.compareTo(date1) > 0) {
                    different = date2.getTime() - date1.getTime();
                } else {
                    different = date1.getTime() - date2.getTime();
                }


                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                long daysInMilli = hoursInMilli * 24;

                // The absolute difference is rounded to whole days, and one is added to count both
                // ends: 1 Mar to 5 Mar gives 4 days and shows "Days: 5", as does a 4-day gap that
                // is one hour longer.
                long elapsedDays = Math.round((double) different / daysInMilli);

                System.out.print(elapsedDays +
                        " days, ");

                tfDateCount.setVisibility(View.VISIBLE);
                tfDateCount.setText("Days: " + (elapsedDays+1));

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void selectDate(View view) {
        // Opens the picker on the preset date, if any, and also serves as the baseline for
        // spotting whether the user changed the date.
        final Calendar calBefore = Calendar.getInstance();

        UMApp.getApp().getSearchFilter();

        // without an initial date the picker opens on today
        if (view.getId() == R.id.llStartDate) {
            if (initialStartDate != null)
                calBefore.setTime(initialStartDate);
        } else if (view.getId() == R.id.llEndDate) {
            if (initialsEndDate != null)
                calBefore.setTime(initialsEndDate);
        }

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

                if (calBefore.get(Calendar.YEAR) != year)
                    dateFiltered = true;
                else if (calBefore.get(Calendar.MONTH) != monthOfYear)
                    dateFiltered = true;
                else if (calBefore.get(Calendar.DAY_OF_MONTH) != dayOfMonth)
                    dateFiltered = true;

                // Calendar.getInstance() keeps the current time of day; only year, zero-based
                // month and day are replaced with the picked values.
                Calendar calAfter = Calendar.getInstance();
                calAfter.set(Calendar.YEAR, year);
                calAfter.set(Calendar.MONTH, monthOfYear);
                calAfter.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String dateText = Config.dateFormat.format(calAfter.getTime());

                if (view.getId() == R.id.llStartDate) {
                    dateStart = calAfter.getTime();
                    tfStartDate.setText(dateText);
                } else if (view.getId() == R.id.llEndDate) {
                    // When CheckupUtils.dateValidation returns true, the picked end date is
                    // dropped and the previous dateEnd and label stay.
                    if (CheckupUtils.dateValidation(CitizenIssueStatisticsActivity.this,
                            calAfter.getTime())) {
                        return;
                    }
                    dateEnd = calAfter.getTime();
                    tfEndDate.setText(dateText);
                }

                // The day count appears only once an end date exists; picking just a start date
                // shows none.
                if (dateEnd != null) {
                    showDateDifference();
                }
            }
        };

        DatePickerDialog dateDialog = new DatePickerDialog(
                this, dateListener, calBefore.get(Calendar.YEAR),
                calBefore.get(Calendar.MONTH),
                calBefore.get(Calendar.DAY_OF_MONTH));

        dateDialog.show();
    }
}
