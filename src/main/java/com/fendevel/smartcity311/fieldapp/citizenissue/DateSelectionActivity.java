/*
 * Lets the user choose a date range for issue statistics, either from a preset list or from two
 * date pickers, and then opens ViewCitizenIssueStatActivity. Preset rows write their start and end
 * straight into the app-wide SearchFilter from UMApp. The custom path keeps dateStart and dateEnd
 * in fields, and only onApplyFilterClicked copies them into that filter. Either way, the title,
 * type, parent_action and assigned_to extras read in onCreate are passed on unchanged, together
 * with a display name for the chosen range. selectDate and onApplyFilterClicked take the clicked
 * View and are not called from this code.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateSelectionActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView lvDate;
    private LinearLayout llDate;
    private TypefaceTextView tfStartDate, tfEndDate, tfDateCount;

    /**
     * title defaults to an empty string, so the next screen always gets a non-null title extra;
     * type and parentAction stay null when their extras are absent.
     */
    private String title = "", type, parentAction;
    private boolean isReport = false, isAssignedToMe;

    /**
     * dateStart stays null until the start picker is used, which onApplyFilterClicked checks.
     * dateEnd is set to the current moment in initControls.
     */
    private Date dateStart, dateEnd;
    /**
     * dateFormat builds every text the user sees, while dateQueryFormat is only used in
     * showDateDifference to drop the time of day.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private List<String> listDateString = new ArrayList<String>();
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_selection);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }
            if (extras.containsKey("type")) {
                type = extras.getString("type");
            }
            if (extras.containsKey("parent_action")) {
                parentAction = extras.getString("parent_action");
            }
            if (extras.containsKey("assigned_to")) {
                isAssignedToMe = extras.getBoolean("assigned_to");
            }
        }

        initToolbar();
        initControls();
    }

    void initControls() {
        // The order of this resource array must match the positions tested in the click listener:
        // 0 none, 1 today, 2 yesterday, 3 week, 4 month, 5 last month, 6 custom.
        listDateString = Arrays.asList(getResources().getStringArray(R.array.date_selection));

        scrollView = findViewById(R.id.scrollView);
        tfStartDate = findViewById(R.id.tfStartDate);
        tfEndDate = findViewById(R.id.tfEndDate);
        tfDateCount = findViewById(R.id.tfDateCount);
        llDate = findViewById(R.id.llDate);
        // The custom range panel stays hidden until the custom row (position 6) is tapped.
        llDate.setVisibility(View.GONE);
        // The end date defaults to now, so a custom range only needs a start date before it can be
        // applied.
        dateEnd = Calendar.getInstance().getTime();
        String dateString = dateFormat.format(dateEnd);
        tfEndDate.setText(dateString);
        lvDate = findViewById(R.id.lvDate);
        DateListAdapter dateListAdapter = new DateListAdapter();
        lvDate.setAdapter(dateListAdapter);

        lvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a preset hides the custom panel again if an earlier tap had opened it.
                llDate.setVisibility(View.GONE);
                SearchFilter filter = UMApp.getApp().getSearchFilter();
                Intent data = new Intent(DateSelectionActivity.this, ViewCitizenIssueStatActivity.class);
                data.putExtra("date_filter_name", listDateString.get(position));
                data.putExtra("is_reset_date_enable", false);
                // Position 0 only disables date filtering and leaves whatever dates SearchFilter
                // already held.
                if (position == 0) {
                    data.putExtra("is_date_filter_enable", false);
                } else if (position == 1) {//for Today
                    Calendar calendar = Calendar.getInstance();
                    // Start and end are the same instant, including the current time of day, so
                    // any day truncation is left to the receiving screen.
                    filter.setDateStart(calendar.getTime());
                    filter.setDateEnd(calendar.getTime());
                } else if (position == 2) {//for Yesterday
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, -1);
                    filter.setDateStart(calendar.getTime());
                    filter.setDateEnd(calendar.getTime());
                } else if (position == 3) {//for Week
                    Calendar calendar = Calendar.getInstance();
                    filter.setDateEnd(calendar.getTime());
                    // This moves back to the most recent Monday (today if it is Monday), whatever
                    // the locale's first day of week, and keeps the time of day.
                    calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7));
                    filter.setDateStart(calendar.getTime());
                } else if (position == 4) {//for Month
                    Calendar calendar = Calendar.getInstance();
                    filter.setDateEnd(calendar.getTime());
                    // The start is the first day of this month at the current time of day, and the
                    // end is now.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    filter.setDateStart(calendar.getTime());
                } else if (position == 5) {//Last Month
                    Calendar calendar = Calendar.getInstance();
                    // The month is stepped back before the day is set. For example, from the 31st
                    // of a month that follows a 30-day month, add clamps to the 30th, and the min
                    // and max days then give 1 to 30 of that previous month.
                    calendar.add(Calendar.MONTH, -1);
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    filter.setDateStart(calendar.getTime());
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    filter.setDateEnd(calendar.getTime());
                } else if (position == 6) {//for custom
                    llDate.setVisibility(View.VISIBLE);
                    // post defers the scroll until after the layout pass that makes the panel
                    // visible, so fullScroll reaches the new bottom.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    // Custom returns without starting the next screen; that happens from
                    // onApplyFilterClicked once the dates are chosen.
                    return;
                }
                data.putExtra("title", title);
                data.putExtra("type", type);
                data.putExtra("parent_action", parentAction);
                data.putExtra("assigned_to", isAssignedToMe);
                startActivity(data);
            }
        });
        // Called after setAdapter, on the list placed inside the same ScrollView as the custom
        // panel.
        UMApp.setListViewHeightBasedOnChildren(lvDate);
    }

    /**
     * Reads listDateString directly, so the rows follow whatever array initControls loaded.
     */
    public class DateListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (listDateString == null) ? 0 : listDateString.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row keeps its ViewHolder in the tag, which avoids another findViewById
            // for each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_list, null);
                holder = new ViewHolder();
                holder.tfTitle = (TextView)
                        convertView.findViewById(R.id.tfTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String title = listDateString.get(position);
            holder.tfTitle.setText(UMApp.getApp().getDefualtValue(title, "UnKnown"));

            return convertView;
        }

        private class ViewHolder {
            TextView tfTitle;
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_date_selection));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like Back, and the event still reaches the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void onApplyFilterClicked(View view) {
        // Only the start is checked because dateEnd already defaults to today.
        if (dateStart == null) {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle(getString(R.string.app_name));
            dialog.setMessage("Please select Start Date.");
            dialog.show();
            return;
        }

        SearchFilter filter = UMApp.getApp().getSearchFilter();
        filter.setDateStart(dateStart);
        filter.setDateEnd(dateEnd);
        Intent data = new Intent(this, ViewCitizenIssueStatActivity.class);
        data.putExtra("is_reset_date_enable", false);
        // Custom ranges are labeled with the formatted start and end, instead of the preset name
        // used by the list.
        data.putExtra("date_filter_name", dateFormat.format(dateStart) + " - " + dateFormat.format(dateEnd));
        data.putExtra("title", title);
        data.putExtra("type", type);
        data.putExtra("parent_action", parentAction);
        data.putExtra("assigned_to", isAssignedToMe);
        startActivity(data);
    }

    public void selectDate(final View view) {
        // The picker opens on the stored date for the tapped field, or on today when that field is
        // still null.
        final Calendar c = Calendar.getInstance();
        if (view.getId() == R.id.llStartDate) {
            if (dateStart != null)
                c.setTime(dateStart);
        } else if (view.getId() == R.id.llEndDate) {
            if (dateEnd != null)
                c.setTime(dateEnd);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
                // Only year, month and day are replaced, so the picked date keeps the current time
                // of day until showDateDifference truncates it.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, i);
                calendar.set(Calendar.MONTH, i2);
                calendar.set(Calendar.DAY_OF_MONTH, i3);
                String dateString = dateFormat.format(calendar.getTime());
                if (view.getId() == R.id.llStartDate) {
                    dateStart = calendar.getTime();
                    tfStartDate.setText(dateString);
                } else if (view.getId() == R.id.llEndDate) {
                    dateEnd = calendar.getTime();
                    tfEndDate.setText(dateString);
                }
                // Runs after either pick. If the start is still null, formatting it throws, the
                // catch block swallows the exception, and the count text stays as it was.
                showDateDifference();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void showDateDifference() {
        try {
            // The format-then-parse round trip sets both fields to midnight, so the stored range
            // and the day count ignore time of day.
            dateStart = dateQueryFormat.parse(dateQueryFormat.format(dateStart));
            dateEnd = dateQueryFormat.parse(dateQueryFormat.format(dateEnd));

            long diff = 0;
            // The absolute difference is taken, so an end before the start still yields a positive
            // count.
            if (dateEnd.compareTo(dateStart) > 0)
                diff = dateEnd.getTime() - dateStart.getTime();
            else
                diff = dateStart.getTime() - dateEnd.getTime();
            // Rounding absorbs days of 23 or 25 hours: 47 hours divides to 1.96 and gives 2. The
            // shown count adds 1 so both ends are included; equal dates show Days: 1.
            long diffDays = Math.round(diff / (double) (24 * 60 * 60 * 1000));
            System.out.print(diffDays + " days, ");
            tfDateCount.setText("Days: " + (diffDays + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
