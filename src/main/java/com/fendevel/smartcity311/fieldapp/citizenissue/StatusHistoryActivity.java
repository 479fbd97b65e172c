/*
 * Shows the paged status history of one issue in a pull-to-refresh list. onCreate reads the issue
 * id and type from the intent extras, resets the paging counters kept in the app-wide Prefs, and
 * wires the adapter before the first load. Each load runs a GetStatusHistoryTask for the page
 * stored in Prefs. Reaching the last row moves that page forward, and pulling to refresh sets it
 * back to 1. When a task completes, its rows replace the list while the last received page is
 * below 2 and are appended after it.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.adapter.StatusHistoryAdapter;
import com.fendevel.smartcity311.fieldapp.tasks.GetStatusHistoryTask;
import com.fendevel.smartcity311.network.result.InnerHistory;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class StatusHistoryActivity extends RoboActivity {

    private String issueId;
    private String type;

    @InjectView(R.id.tvNoHistory)
    private TextView tvNoHistory;

    @InjectView(R.id.lvStatusHistory)
    private PullToRefreshListView lvStatusHistory;
    private StatusHistoryAdapter mAdapter;
    /**
     * The adapter holds this same list, which OnTaskCompleted clears or extends in place before
     * handing it back to the adapter and notifying it.
     */
    private List<InnerHistory> listHistory = new ArrayList<>();

    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * Makes onResume show its loading indicator only on the first resume, not after every return
     * to the screen.
     */
    private boolean updated = false;

    private GetStatusHistoryTask getStatusHistoryTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_history);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("issue_id")) {
                issueId = extras.getString("issue_id");
            }
            if (extras.containsKey("type")) {
                type = extras.getString("type");
            }
        }

        setLastUpdated();
        // Resets the pager before initControls so that the first getStatusHistory asks for page 1
        // and not for a page another screen left in Prefs.
        resetPager();
        initControls();
    }

    public void initControls() {

        mAdapter = new StatusHistoryAdapter(this, listHistory);
        lvStatusHistory.setAdapter(mAdapter);

        lvStatusHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                tvNoHistory.setVisibility(View.GONE);

                if (!noInternet()) {

                    resetPager();
                    getStatusHistory();
                } else {
                    // Offline, nothing is loaded, but the refresh still has to be completed so the
                    // pull-to-refresh spinner stops.
                    setListUpdated();
                }

            }
        });

        mAdapter.setLastPageHandler(new StatusHistoryAdapter.IEndlessAdapter() {

            @Override
            public void onLastRowShown() {
                Prefs prefs = UMApp.getApp().getPrefs();

                int pageSelectedToQuery = prefs.getLastQueriedPage();
                int totalQueryPage = prefs.getPagesCount();

                // Loads more only when a page count is known and the last queried page is below
                // it. With 3 pages and page 2 queried, page 3 is requested. At page 3 the callback
                // does nothing.
                if (totalQueryPage > 0 && pageSelectedToQuery < totalQueryPage && !noInternet()) {
                    pageSelectedToQuery++;
                    prefs.setLastQueriedPage(pageSelectedToQuery);
                    getStatusHistory();
                }
            }
        });

        getStatusHistory();
    }

    private void setLastUpdated() {

        String prefix = getResources().getString(R.string.last_updated) + " ";

        int time = UMApp.getApp().getPrefs().getLastUpdated();
        // Prefs keeps seconds. Multiplying by 1000L makes the product a long, so a value such as
        // 1,700,000,000 does not overflow int.
        Date d = new Date(time * 1000L);
        String label = prefix + SimpleDateFormat.getDateTimeInstance().format(d);
        lvStatusHistory.setLastUpdatedLabel(label);
    }

    private void resetPager() {
        Prefs prefs = UMApp.getApp().getPrefs();
        prefs.setLastQueriedPage(1);
        prefs.setLastReceivedPage(0);
        prefs.setPagesCount(0);
    }

    private void setListUpdated() {

        // The Handler binds to the thread that creates it, here the main thread, so
        // onRefreshComplete runs on the UI thread 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lvStatusHistory.onRefreshComplete();
            }
        }, 100);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!updated) {
            updated = true;
            if (EnvironmentUtils.isNetworkConnected()) {

                // An empty list shows the progress bar. Otherwise the list's own refreshing
                // indicator is shown.
                if (listHistory.size() == 0) {
                    tvNoHistory.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                } else
                    lvStatusHistory.setRefreshing();

            }
        }
    }

    public void getStatusHistory() {
        if (noInternet())
            return;

        // A one-element final array lets the anonymous listener reach the task it belongs to,
        // which is created only after the listener.
        final GetStatusHistoryTask[] task = new GetStatusHistoryTask[1];
        task[0] = getStatusHistoryTask = new GetStatusHistoryTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccessful, boolean canceled) {

                // Cancelled requests do not touch the pull-to-refresh spinner or the progress bar.
                if (!canceled) {

                    lvStatusHistory.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);

                }

                if (isSuccessful) {

                    // A last received page below 2 marks a first page, so the old rows are
                    // dropped. Later pages are appended to them.
                    if (UMApp.getApp().getPrefs().getLastReceivedPage() < 2)
                        listHistory.clear();
                    listHistory.addAll(task[0].getResult().getHistory());
                }

                tvNoHistory.setVisibility(listHistory.size() == 0 ? View.VISIBLE : View.GONE);
                mAdapter.setStatusHistories(listHistory);
                mAdapter.notifyDataSetChanged();
            }
        });

        int page = UMApp.getApp().getPrefs().getLastQueriedPage();
        getStatusHistoryTask.setPage(page);
        getStatusHistoryTask.setType(type);

        // Before Honeycomb, execute is used. Later versions use the thread pool executor, so this
        // load does not wait behind other AsyncTasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getStatusHistoryTask.execute(issueId);
        } else {
            getStatusHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueId);
        }
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    public void btnBackClick(View v) {
        this.finish();
    }


}
