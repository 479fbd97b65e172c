/*
 * Shows a paged, pull-to-refresh list of citizen issues and a sliding filter panel that narrows
 * the list by date range, category and zone or ward. The list is loaded by UpdateReportTask:
 * updateIssues builds a query from the app-wide SearchFilter and the paging counters kept in
 * Prefs, and the task's completion callback merges each page into listIssues. CitizenIssueAdapter
 * asks for the next page when the last row is drawn. Closing the filter panel, resetting the
 * filter or receiving a status-change broadcast resets paging and reloads from page one.
 * Broadcasts and a static flag on the detail screen keep bookmark state and deletions in step with
 * the list.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.PlayVideoActivity;
import com.fendevel.smartcity311.activity.RequestTypeActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateReportTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ViewCitizenIssuesActivity extends RoboActivity {

    /**
     * Extra key under which isReport is passed to RequestTypeActivity, so the category picker
     * works in the same report mode as this list.
     */
    private String EXTRA_IS_REPORT = "extra.is.report";
    /**
     * Passed to the task, to the filter reset and to the request loaders; no code in this class
     * assigns it after its initial false.
     */
    private boolean isReport = false;

    private String title = "";

    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;

    @InjectView(R.id.ibFilter)
    private ImageButton ibFilter;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.tvShowAllIssues)
    private TextView tvShowAllIssues;
    @InjectView(R.id.lvIssues)
    private PullToRefreshListView lvIssues;
    /**
     * Created in initControls; the task completion callback, onFilterChanged and DeleteIssue all
     * dereference it, so it must exist before the first updateIssues call.
     */
    private CitizenIssueAdapter adapter;
    private SlidingMenu slidingMenu;
    private View filter;

    private ProgressDialog pd;
    private String type;
    /**
     * Read from the "assigned_to" extra; it is sent with the query, forwarded to the detail screen
     * and hides the assigned-to row of each list item.
     */
    private boolean isAssignedToMe;

    public static final int RC_GET_REQUESTS = 0;
    public static final int RC_GET_ZONES = 60;


    /**
     * These flags feed updateFilterIcon and isDefaultFilter; updateIssues recomputes catFiltered
     * and zoneFiltered from the current selection, and dateFiltered is reloaded from the app on
     * each icon update.
     */
    boolean dateFiltered = false, catFiltered = false, zoneFiltered = false;

    private TypefaceTextView tfRequestType, tfZone;
    private TypefaceTextView tfStartDate, tfEndDate;
    private TypefaceTextView tfDateCount;
    /**
     * Totals of selectable categories, subcategories, zones and wards, filled in by getFilterView;
     * updateIssues compares selection sizes with them to tell a full selection apart from a real
     * filter.
     */
    private int CountAllRequest = 0;
    private int CountAllSubRequest = 0;
    private int CountAllZone = 0;
    private int CountAllWard = 0;



    /**
     * dateFormat is the label shown to the user; dateQueryFormat is the day-only form sent to the
     * server and also used to strip the time of day in showDateDifference.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US),
            dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


    /**
     * Backing list shared by the adapter, the task callback, DeleteIssue and the bookmark
     * receiver; pages are appended here in the order they arrive.
     */
    private List<Issue> listIssues = new ArrayList<Issue>();
    @InjectView(R.id.issuesProgressBar)
    private ProgressBar issuesProgressBar;

    /**
     * Makes onResume start a load only on its first run after creation.
     */
    private boolean updated = false;
    /**
     * Most recent task, kept so onResume can cancel one still running before starting another.
     */
    private UpdateReportTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_citizen_issues);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("title")) {
                this.title = extras.getString("title");
            }

            if (extras.containsKey("type")) {
                this.type = extras.getString("type");
            }

            if (extras.containsKey("assigned_to")) {
                this.isAssignedToMe = extras.getBoolean("assigned_to");
            }

        }


        // Both actions go to the same receiver, which dispatches on the action string; onDestroy
        // unregisters it once for both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("extra.issue.bookmark.change"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("issue_status_change"));
        // The order matters: initControls creates the adapter the task callback uses, resetPager
        // makes the first query ask for page 1, and initMenu builds the filter view that fills the
        // CountAll totals updateIssues compares against.
        initControls();
        setLastUpdated();
        resetPager();
        initMenu();
        updateIssues();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With an empty list the first resume shows the central progress bar and reloads directly;
        // with items already shown, setRefreshing shows the pull indicator and, through the
        // refresh listener, resets paging and reloads.
        if (!updated) {
            updated = true;

            if (EnvironmentUtils.isNetworkConnected()) {
                if (listIssues.size() == 0) {
                    lNoIssues.setVisibility(View.GONE);
                    issuesProgressBar.setVisibility(View.VISIBLE);

                    //If Task Running then cancel
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);
                    }

                    updateIssues();

                } else {
                    lvIssues.setRefreshing();
                }
            }
        }

        // The detail screen reports a deletion through static fields; only the bookmarked list
        // drops the issue locally, and the fields are cleared so the same deletion is not applied
        // on a later resume.
        if (CitizenIssueDetailActivity.isDeletedEventFired && CitizenIssueDetailActivity.selectedIssueId != null) {
            if (type != null && this.type.equals("bookmarked")) {
                DeleteIssue(CitizenIssueDetailActivity.selectedIssueId);
                CitizenIssueDetailActivity.isDeletedEventFired = false;
                CitizenIssueDetailActivity.selectedIssueId = null;
            }
        }
    }

    @SuppressLint("NewApi")
    private void updateIssues() {
        // The local final copy is what the listener reads, so the callback always inspects the
        // task it was attached to even after this.task points to a newer one.
        final UpdateReportTask task = new UpdateReportTask(this);
        this.task = task;
        task.setReport(isReport);
        // Page numbers come from Prefs: resetPager sets 1 for a fresh load and onLastRowShown
        // advances it for the next page.
        int page = UMApp.getApp().getPrefs().getLastQueriedPage();
        task.setPage(page);

        if (type != null && type.length() > 0)
            task.setType(type);

        task.setAssignedToMe(isAssignedToMe);

        task.setSort("recent");
        task.setShowCitizenIssue("1");
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        Date startDate = filter.getDateStart(), endDate = filter.getDateEnd();

        // A start date later than the end date is swapped so the server always receives an ordered
        // range.
        if (startDate.after(endDate)) {
            Date tmp = startDate;
            startDate = endDate;
            endDate = tmp;
        }
        String start = dateQueryFormat.format(startDate);
        task.setStart_date(start);
        String end = dateQueryFormat.format(endDate);
        task.setEnd_date(end);

        List<Integer> catIds = new ArrayList<Integer>();

        for (RequestType requestType : filter.getRequests()) {
            catIds.add(requestType.getCategoryId());
        }

        List<Integer> subCatIds = new ArrayList<Integer>();
        for (SubRequestType subRequestType : filter.getSubRequests()) {
            subCatIds.add(subRequestType.getSubCategoryId());
        }

        // Choosing every category counts as no filter and sends no list; a partial, non-empty
        // choice is sent. For example with 12 categories, selecting 3 sets catFiltered and sends
        // those 3 ids, selecting 12 sends none, and selecting 0 leaves the flag unchanged and
        // sends none.
        if (catIds.size() == CountAllRequest) {
            catFiltered = false;
        } else if (catIds.size() > 0) {
            catFiltered = true;
            task.setCategories(catIds);
        }

        if (subCatIds.size() == CountAllSubRequest) {
            catFiltered = false;
        } else if (subCatIds.size() > 0) {
            catFiltered = true;
            task.setSubCategories(subCatIds);
        }


        // Zone and ward ids are pooled into one list, and the full selection is the sum of both
        // totals, for example 4 zones and 30 wards give 34.
        List<String> wardAndZoneIDS = new ArrayList<String>();
        for (Zone zone : filter.getZones()) {
            wardAndZoneIDS.add(zone.getZoneId());
        }

        for (Ward ward : filter.getWards()) {
            wardAndZoneIDS.add(ward.getWardId());
        }

        if (wardAndZoneIDS.size() == CountAllWard + CountAllZone) {
            zoneFiltered = false;
        } else if (wardAndZoneIDS.size() > 0) {
            zoneFiltered = true;
            task.setZones(wardAndZoneIDS);
        }

        updateFilterIcon();

        task.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                // On failure with an error, code 104 opens the error message as a web link, adding
                // an http prefix when none is present; code 302 clears the logged-in flag and
                // returns to the home screen after the user confirms; code 409 clears the
                // mobile-verified flag and opens profile editing.
                if (!success) {
                    if (task.getError() != null) {
                        if (task.getError().getCode() == 104) {
                            String link = task.getError().getMessage();
                            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                                link = "http://" + link;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(browserIntent);
                        } else if (task.getError().getCode() == 302) {
                            // Skips the dialog when the activity is already closing, since it
                            // could not be shown on a finishing window.
                            if (isFinishing())
                                return;

                            final AlertDialog alert = new AlertDialog(ViewCitizenIssuesActivity.this);
                            alert.setMessage(task.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intent = new Intent(ViewCitizenIssuesActivity.this, FieldAppHomeScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();
                        } else if (task.getError().getCode() == 409) {

                            UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                            if (isFinishing())
                                return;

                            final AlertDialog alert = new AlertDialog(ViewCitizenIssuesActivity.this);
                            alert.setMessage(task.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    Intent intent = new Intent(ViewCitizenIssuesActivity.this, EditProfileActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();
                        }
                    }
                }

                // Cancelled tasks skip both the refresh-indicator reset and the list update;
                // only results of tasks that were not cancelled are merged here.
                if (!canceled) {
                    lvIssues.onRefreshComplete();
                    issuesProgressBar.setVisibility(View.GONE);
                }
                if (success && !canceled) {
                    setLastUpdated(new Date());

                    // A last received page below 2 marks the result as the first page, so it
                    // replaces the list and resets the adapter's last-row marker; later pages are
                    // appended.
                    if (UMApp.getApp().getPrefs().getLastReceivedPage() < 2) {
                        listIssues.clear();
                        adapter.lastShownIssue = 0;
                    }
                    listIssues.addAll(task.getListIssues());
                    // The empty-state view appears only when the merged list has no items.
                    lNoIssues.setVisibility(listIssues.size() == 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();

                }
            }
        });

        //From Honeycomb on, run on the thread pool so that tasks can run in parallel
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {

            task.execute();

        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Returns true only when the stored filter reports itself as default and none of the date,
     * category or zone flags is set.
     */
    boolean isDefaultFilter() {
        SearchFilter filter = UMApp.getApp().getSearchFilter();

        boolean def = filter.isDefault();
        def = !dateFiltered ? def : false;
        def = !catFiltered ? def : false;
        def = !zoneFiltered ? def : false;

        return def;
    }

    /**
     * Used when a pull is made offline: the refresh indicator is closed after 100 ms, so the
     * completion runs after the refresh callback has returned.
     */
    private void setListUpdated() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                lvIssues.onRefreshComplete();
            }
        };
        handler.postDelayed(runnable, 100);

    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(ViewCitizenIssuesActivity.this);
    }

    /**
     * Prefs holds the time in whole seconds as an int; multiplying by 1000L widens it to long
     * milliseconds before the product can overflow an int.
     */
    private void setLastUpdated() {
        String lastUpdatedText = getResources().getString(R.string.last_updated);
        int secs = UMApp.getApp().getPrefs().getLastUpdated();
        Date date = new Date(secs * 1000L);

        lastUpdatedText = lastUpdatedText + " " + SimpleDateFormat.getDateTimeInstance().format(date);
        lvIssues.setLastUpdatedLabel(lastUpdatedText);
    }

    /**
     * Stores the time truncated to seconds, then rebuilds the label from Prefs so both paths
     * render it the same way.
     */
    private void setLastUpdated(Date date) {
        int timestamp = (int) (date.getTime() / 1000);
        UMApp.getApp().getPrefs().setLastUpdated(timestamp);
        setLastUpdated();
    }

    /**
     * Clears all filter flags, restores the filter defaults, saves them and clears the changed
     * flag so that closing the panel does not save or reload a second time; onFilterChanged then
     * reloads from page one.
     */
    public void resetFilterClick(View v) {

        dateFiltered = false;
        catFiltered = false;
        zoneFiltered = false;

        SearchFilter filter = UMApp.getApp().getSearchFilter();
        try {
            filter.reset(this, isReport);
            UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
            UMApp.getApp().getSearchFilter().setChanged(false);
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            // A failed save ends the activity with an unchecked exception instead of showing stale
            // filter labels.
            throw new RuntimeException(e);
        }

        tfStartDate.setText(dateFormat.format(filter.getDateStart()));
        tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
        showDateDifference();

        tfRequestType.setText(R.string.show_all_categories);
        tfZone.setText(R.string.show_all_zones);
        slidingMenu.showContent();
        onFilterChanged();
    }

    public void onApplyFilterClicked(View v) {
        slidingMenu.showContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;
        // The branch is picked by the result code the picker returns; the requests branch shows
        // the returned summary and reloads the selected categories and subcategories into the
        // shared filter.
        if (resultCode == RC_GET_REQUESTS) {
            String requests = data.getExtras().getString("extra_request");
            tfRequestType.setText(requests);

            //Reload Requests
            UMApp.getApp().getSearchFilter().loadRequests(this, isReport);
            UMApp.getApp().getSearchFilter().loadSubRequests(this, isReport);

        }

        if (resultCode == RC_GET_ZONES) {
            String requests = data.getExtras().getString("extra_request");
            tfZone.setText(requests);
        }
    }

    public void selectRequestType(View v) {
        Intent intent = new Intent(ViewCitizenIssuesActivity.this, RequestTypeActivity.class);
        intent.putExtra(EXTRA_IS_REPORT, isReport);
        startActivityForResult(intent, ViewCitizenIssuesActivity.RC_GET_REQUESTS);
    }

    public void selectZone(View v) {
        Intent intent = new Intent(ViewCitizenIssuesActivity.this, SelectZoneActivity.class);
        startActivityForResult(intent, ViewCitizenIssuesActivity.RC_GET_ZONES);
    }

    /**
     * Opens a date picker seeded from the start or end date according to which row was tapped, and
     * writes the picked day back to the filter and its label.
     */
    public void selectDate(final View view) {

        final Calendar calBefore = Calendar.getInstance();
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        if (view.getId() == R.id.llStartDate) {
            calBefore.setTime(filter.getDateStart());
        } else if (view.getId() == R.id.llEndDate) {
            calBefore.setTime(filter.getDateEnd());
        }

        final SearchFilter searchFilter = filter;

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

                // dateFiltered is set only when the picked day differs from the one shown;
                // re-picking the same day leaves it unchanged, and nothing here sets it back to
                // false.
                if (calBefore.get(Calendar.YEAR) != year) {
                    dateFiltered = true;
                } else if (calBefore.get(Calendar.MONTH) != monthOfYear) {
                    dateFiltered = true;
                } else if (calBefore.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                    dateFiltered = true;
                }

                // Calendar.getInstance keeps the current time of day on the new date; the query
                // and the day count ignore the time because both format to a day-only pattern.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                final SearchFilter filter = searchFilter;
                String dateSelected = dateFormat.format(cal.getTime());
                if (view.getId() == R.id.llStartDate) {
                    filter.setDateStart(cal.getTime());
                    tfStartDate.setText(dateSelected);
                } else if (view.getId() == R.id.llEndDate) {
                    filter.setDateEnd(cal.getTime());
                    tfEndDate.setText(dateSelected);
                }

                // Marks the filter changed only for a real date change, so closing the panel then
                // saves it and reloads.
                if (dateFiltered)
                    UMApp.getApp().getSearchFilter().setChanged(true);
                showDateDifference();

            }
        };

        new DatePickerDialog(this, dateSetListener, calBefore.get(Calendar.YEAR),
                calBefore.get(Calendar.MONTH), calBefore.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void onBackClick(View v) {
        finish();
    }

    private void initControls() {

        tfTitle.setText(title);
        tfTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listIssues.size() > 0) {
                    if (lvIssues.getListview() != null) {
                        lvIssues.getListview().smoothScrollToPosition(0);
                    }
                }
            }
        });
        // Prepares the shared filter; its dates are reset to defaults unless a change made earlier
        // is still pending.
        UMApp.getApp().setSearchFilter();

        if (!UMApp.getApp().getSearchFilter().isChanged()) {
            UMApp.getApp().getSearchFilter().resetDates();
        }
        dateFiltered = UMApp.getApp().isDateFiltered();


        catFiltered = false;
        zoneFiltered = false;

        lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ViewCitizenIssuesActivity.this, CitizenIssueDetailActivity.class);
                // Positions include one leading row of the pull-to-refresh list, so position minus
                // one indexes listIssues.
                intent.putExtra("extra.issue.id", (listIssues.get(position - 1)).getIssueId());
                intent.putExtra("assigned_to", isAssignedToMe);
                startActivity(intent);
            }
        });

        lvIssues.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                lNoIssues.setVisibility(View.GONE);

                // Offline, the pull only closes its indicator and keeps the current list; online,
                // it restarts paging at page 1 so the callback replaces the list.
                if (noInternet()) {
                    setListUpdated();
                } else {
                    resetPager();
                    updateIssues();
                }

            }
        });
        adapter = new CitizenIssueAdapter();
        // Fires when the last row is drawn: with 3 pages in total and page 1 queried, page becomes
        // 2 and is fetched; at page 3, or before any page count is known, nothing is requested.
        adapter.setLastPageHandler(new IEndlessAdapter() {

            @Override
            public void onLastRowShown() {

                Prefs prefs = UMApp.getApp().getPrefs();
                int page = prefs.getLastQueriedPage();
                int pagesCount = prefs.getPagesCount();
                if (pagesCount > 0 && page < pagesCount) {
                    ++page;
                    prefs.setLastQueriedPage(page);
                    updateIssues();
                }
            }
        });
        lvIssues.setAdapter(adapter);
    }

    private void initMenu() {

        // The filter view is the secondary menu on the right; closing the menu is what applies a
        // changed filter.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                final UMApp app = UMApp.getApp();
                // A changed filter is saved and the list reloaded; a failed save is only logged,
                // and the reload still runs with the in-memory filter.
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
        if (filter == null) {
            try {
                filter = getFilterView();
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
                throw new RuntimeException(e);
            }
        }

        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setSecondaryMenu(filter);
        updateFilterIcon();
        UMApp app = UMApp.getApp();
        // Building the filter view can mark the filter changed, so the flag is cleared to stop the
        // first close from reloading without a user change.
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }
    }

    /**
     * Builds the filter panel and sets the category and zone summaries plus the all-item totals
     * that updateIssues compares selections against.
     */
    private View getFilterView() throws SQLException {
        UMApp.getApp().getSearchFilter().loadWards();
        UMApp.getApp().getSearchFilter().loadZones();

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.filter_issue_officer, null);
        SearchFilter filter = UMApp.getApp().getSearchFilter();

        tfRequestType = (TypefaceTextView) view.findViewById(R.id.tfRequestType);
        tfZone = (TypefaceTextView) view.findViewById(R.id.tfZone);
        int appVer = UMApp.getAppVersion(this);
        // Only categories whose version range includes the installed app version and whose role
        // string contains ",6," are offered; their subcategories are then collected per category
        // with the same version bounds.
        List<RequestType> listAllCats = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder()
                .where().le("min_version_300", appVer).and()
                .ge("max_version_300", appVer).and()
                .like("user_role_str", "%,6,%").query();


        List<SubRequestType> listAllSubCats = new ArrayList<SubRequestType>();
        listAllSubCats.clear();
        for (int i = 0; i < listAllCats.size(); i++) {
            listAllSubCats.addAll(UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder()
                    .where().le("min_version_300", appVer).and()
                    .ge("max_version_300", appVer).and()
                    .eq("parent_cat_id", listAllCats.get(i).getCategoryId()).query());

        }

        CountAllRequest = listAllCats.size();
        CountAllSubRequest = listAllSubCats.size();
        String catSelected = "";
        if (TextUtils.isEmpty(catSelected)) {
            // No selection, or every category selected, shows the show-all text; otherwise each
            // selected subcategory's parent category is named once. For example subcategories
            // under categories A, A and B give "A;B", since the first A is flagged after it is
            // added and the trailing semicolon is removed.
            if (filter.getRequests().size() == 0 && filter.getSubRequests().size() == 0) {
                catSelected = getString(R.string.show_all_categories);
            } else if (filter.getRequests().size() == listAllCats.size()) {
                catSelected = getString(R.string.show_all_categories);
            } else {
                RequestType reqType = null;
                if (TextUtils.isEmpty(catSelected)) {
                    for (SubRequestType ob : filter.getSubRequests()) {
                        for (int i = 0; i < listAllCats.size(); i++) {
                            if (ob.getCategoryId() == listAllCats.get(i).getCategoryId()) {
                                reqType = listAllCats.get(i);
                                break;
                            }
                        }
                        if (reqType != null && !reqType.isSubCategoryFiltered()) {
                            catSelected += String.format("%s;", reqType.getName());
                            reqType.setSubCategoryFiltered(true);
                        }
                    }
                }
                if (!TextUtils.isEmpty(catSelected))
                    catSelected = catSelected.substring(0, catSelected.length() - 1);
            }
        }
        tfRequestType.setText(catSelected);


        List<Zone> listAllZone = UMApp.getApp().getDbHelper().getAll(Zone.class);
        List<Ward> listAllWard = UMApp.getApp().getDbHelper().getAll(Ward.class);
        filter.getSelectedWard();

        CountAllZone = listAllZone.size();
        CountAllWard = listAllWard.size();


        String wardZoneText = "";


        // Zones follow the same rule as categories: no selection or all zones shows the show-all
        // text; otherwise the zones owning the selected wards are listed once each, matched by id
        // case-insensitively and separated by semicolons.
        if (filter.getZones().size() == 0 && filter.getWards().size() == 0) {
            wardZoneText = getString(R.string.show_all_zones);
        } else if (filter.getZones().size() == listAllZone.size()) {
            wardZoneText = getString(R.string.show_all_zones);
        } else {
            Zone zone = null;
            if (TextUtils.isEmpty(wardZoneText)) {
                for (Ward ob : filter.getWards()) {
                    for (int i = 0; i < listAllZone.size(); i++) {
                        if (ob.getZoneId().equalsIgnoreCase(listAllZone.get(i).getZoneId())) {
                            zone = listAllZone.get(i);
                            break;
                        }
                    }
                    if (zone != null && !zone.isSubCategoryFiltered()) {
                        wardZoneText += String.format("%s;", zone.getName());
                        zone.setSubCategoryFiltered(true);
                    }
                }
            }
            if (!TextUtils.isEmpty(wardZoneText))
                wardZoneText = wardZoneText.substring(0, wardZoneText.length() - 1);
        }

        tfZone.setText(wardZoneText);


        tfStartDate = (TypefaceTextView) view.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) view.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView) view.findViewById(R.id.tfDateCount);
        // The panel always opens with default dates, whatever was restored before.
        filter.resetDates();
        tfStartDate.setText(dateFormat.format(filter.getDateStart()));
        tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
        showDateDifference();

        return view;
    }

    /**
     * Shows an inclusive day count: both dates are formatted and reparsed to drop the time of day,
     * the absolute gap is rounded to whole days, and one is added. A gap of 23 hours, as across a
     * clock change, rounds to 1 day and displays "Days: 2"; the same day displays "Days: 1".
     */
    private void showDateDifference() {
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        try {
            Date dateFirst = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateStart()));
            Date dateSecond = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateEnd()));
            long diff = dateSecond.compareTo(dateFirst) > 0 ?
                    dateSecond.getTime() - dateFirst.getTime() : dateFirst.getTime() - dateSecond.getTime();

            long days = Math.round(diff / (24.0 * 60 * 60 * 1000));
            System.out.print(days + " days, ");

            tfDateCount.setText("Days: " + (days + 1));

        } catch (ParseException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the filter panel; closing it through this button applies a pending change the same
     * way as the close listener.
     */
    public void btnFilterClicked(View v) {
        if (slidingMenu.isShown() && !slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
            final UMApp app = UMApp.getApp();
            if (app.getSearchFilter().isChanged()) {
                try {
                    app.getDbHelper().createOrUpdate(app.getSearchFilter());
                } catch (SQLException e) {
                    LogTag.e(e.getMessage());
                }
                onFilterChanged();
                app.getSearchFilter().setChanged(false);
            }
        } else {
            slidingMenu.showSecondaryMenu();
        }
    }

    /**
     * Restores the paging state for a fresh load: page 1 is next to query, nothing is received yet
     * and the total is unknown, so hasMoreItems is false until a result records a page count.
     */
    private void resetPager() {
        Prefs prefs = UMApp.getApp().getPrefs();
        prefs.setLastQueriedPage(1);
        prefs.setLastReceivedPage(0);
        prefs.setPagesCount(0);
    }

    /**
     * Empties the list at once and shows the pull indicator with a filter label; setRefreshing
     * invokes the refresh listener, which performs the reload.
     */
    private void onFilterChanged() {
        resetPager();
        lNoIssues.setVisibility(View.GONE);

        lvIssues.setRefreshingLabel("Applying Filters...");   //When User Apply Filters
        lvIssues.setRefreshing();
        listIssues.clear();
        adapter.notifyDataSetChanged();
        updateFilterIcon();
    }

    public void showAllIssuesClick(View v) {
        lNoIssues.setVisibility(View.GONE);
        resetFilterClick(v);
    }

    /**
     * Chooses home_filter when no filter is active and home_filter_default otherwise, using the
     * same rule as isDefaultFilter after refreshing dateFiltered.
     */
    private void updateFilterIcon() {
        dateFiltered = UMApp.getApp().isDateFiltered();
        boolean def = UMApp.getApp().getSearchFilter().isDefault();

        def = !dateFiltered ? def : false;
        def = !catFiltered ? def : false;
        def = !zoneFiltered ? def : false;

        int resId = def ? R.drawable.home_filter : R.drawable.home_filter_default;
        ibFilter.setImageResource(resId);
    }

    /**
     * Binds listIssues to rows and acts as the trigger for endless paging; getItem and getItemId
     * are not used by the listeners here, which read listIssues directly.
     */
    public class CitizenIssueAdapter extends BaseAdapter {
        private IEndlessAdapter lastPageHandler;
        /**
         * Highest position drawn so far; the task callback sets it to 0 when the list is replaced
         * so paging can fire again.
         */
        private int lastShownIssue = 0;

        public CitizenIssueAdapter() {

        }

        public void setLastPageHandler(IEndlessAdapter handler) {
            lastPageHandler = handler;
        }

        @Override
        public int getCount() {
            if (listIssues == null)
                return 0;

            return listIssues.size();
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
            int count = getCount();
            int lastIndex = count - 1;
            // The handler fires when the last row is drawn and that row was not already the
            // highest one seen. With 20 items, drawing row 19 asks for the next page; redrawing
            // row 19 does not, until more items move the last index to 39.
            if (lastPageHandler != null && lastShownIssue != lastIndex && position == lastIndex) {
                lastPageHandler.onLastRowShown();
            }
            lastShownIssue = Math.max(lastShownIssue, position);

            ViewHolder holder;
            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = inflator.inflate(R.layout.item_citizen_issue, null);
                holder = new ViewHolder();

                holder.tvIssueIndex = (TypefaceTextView) convertView.findViewById(R.id.tvIssueIndex);
                holder.tvAssigned = (TypefaceTextView) convertView.findViewById(R.id.tvAssigned);
                holder.tvStatus = (TypefaceTextView) convertView.findViewById(R.id.tvStatus);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.imgVideoIcon = (ImageView) convertView.findViewById(R.id.imgVideoIcon);
                holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);
                holder.tvAuthor = (TypefaceTextView) convertView.findViewById(R.id.tvAuthor);
                holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
                holder.tfIssueTitle = (TypefaceTextView) convertView.findViewById(R.id.tfIssueTitle);
                holder.llAssigned = (LinearLayout) convertView.findViewById(R.id.llAssigned);
                holder.flPhoto = (FrameLayout) convertView.findViewById(R.id.flPhoto);
                // Visibility is set only when the row view is first created, which is enough
                // because isAssignedToMe does not change while the activity lives.
                holder.llAssigned.setVisibility(isAssignedToMe ? View.GONE : View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Background, image, text and loading state are rebound on every call because rows are
            // recycled for other positions.
            holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
            final Issue issue = listIssues.get(position);

            String imgUrl = null;
            // Video posts show their thumbnail and a play icon that opens the original video;
            // other posts show their picture and hide the icon.
            if (issue.isVideoPost()) {
                imgUrl = issue.getVideoThumb();
                holder.imgVideoIcon.setVisibility(View.VISIBLE);
                holder.imgVideoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ViewCitizenIssuesActivity.this, PlayVideoActivity.class);
                        intent.putExtra(PlayVideoActivity.EXTRA_VIDEO_URL, issue.getVideoOriginalUrl());
                        startActivity(intent);
                    }
                });
            } else {
                imgUrl = issue.getPicture();
                holder.imgVideoIcon.setVisibility(View.GONE);
            }
            ImageCache.getInstance().loadDrawable(imgUrl, holder.ivPhoto, UMApp.getApp().getPlaceHolder());
            holder.tvAuthor.setText(issue.getAuthor());
            String postedDate = UMApp.getApp().getStandardDate(issue.getDate(), false);
            holder.tvPosted.setText(postedDate);
            holder.tfIssueTitle.setText(issue.getSubCategory());

            holder.tvIssueIndex.setText((position + 1) + ".");
            holder.tvAssigned.setText(issue.getAssignedTo());
            holder.tvStatus.setText(issue.getStatusName());

            // The loading footer is shown only on the last row while more pages remain on the
            // server.
            boolean hasMoreItems = position == lastIndex && hasMoreItems();
            holder.loadingItems.setVisibility(hasMoreItems ? View.VISIBLE : View.GONE);

            return convertView;
        }

        private class ViewHolder {
            TypefaceTextView tvIssueIndex, tvAssigned, tvStatus, tvPosted, tvAuthor, tfIssueTitle;
            ImageView ivPhoto, imgVideoIcon;
            ViewGroup loadingItems;
            LinearLayout llAssigned;
            FrameLayout flPhoto;
        }

    }

    /**
     * True when the page count is known and the last received page is below it, for example 2 of
     * 3; false at 3 of 3 or when the count is 0.
     */
    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int lastItem = prefs.getLastReceivedPage();
        int pagesCount = prefs.getPagesCount();
        return pagesCount != 0 && lastItem < pagesCount;
    }

    public interface IEndlessAdapter {
        void onLastRowShown();
    }

    /**
     * Updates the bookmark flag on the first issue whose id matches case-insensitively; the list
     * order is unchanged.
     */
    private void changeIssueBookmarkStatus(String issueId, boolean status) {
        // update listIssues
        for (int i = 0; i < listIssues.size(); i++) {
            if (listIssues.get(i).getIssueId().equalsIgnoreCase(issueId)) {
                listIssues.get(i).setBookmarked(status);
                break;
            }
        }
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("extra.issue.bookmark.change")) {
                changeIssueBookmarkStatus(intent.getExtras().getString("extra.issue.id"),
                        intent.getExtras().getBoolean("extra.issue.bookmark.change", false));
            } else if (intent.getAction().equalsIgnoreCase("issue_status_change")) {
                // A status change anywhere starts a refresh, which reloads from page one through
                // the refresh listener.
                lvIssues.setRefreshingLabel("Applying Filters...");   //When User Apply Filters
                lvIssues.setRefreshing();
            }
        }
    };

    /**
     * Scans a copy taken before removal; the loop stops at the first match, so the index found in
     * the copy is still valid in listIssues.
     */
    private void DeleteIssue(String Id) {

        List<Issue> temp = new ArrayList<Issue>();
        temp.addAll(listIssues);
        for (int i = 0; i < temp.size(); i++) {

            if (temp.get(i).getIssueId().equalsIgnoreCase(Id)) {
                listIssues.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        lNoIssues.setVisibility(listIssues.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate for both actions, so no broadcasts reach
        // this destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
}
