/*
 * Shows a paged list of road check-in spot reports, fetched by RoadCheckinListTask, in a
 * pull-to-refresh expandable list that has one group. onCreate reads the intent extras (title, the
 * mine, bookmarked and commented flags that build the type string, and the search term) before
 * initControls starts the first load. Each load passes the date range, page number, search term
 * and type to the task. Its callback merges the reports into roadCheckinListResult, refills the
 * adapter and stops the refresh indicator. Pull-to-refresh resets paging to page 1 so that the
 * next merge replaces the list. logout runs LogoutTask and returns to StartActivity.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.adapter.RoadCheckinAdapter;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.RoadCheckinListTask;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.RoadCheckinListResult;
import com.fendevel.smartcity311.network.result.SpotReport;
import com.fendevel.smartcity311.tasks.LogoutTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Prefs;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RoadCheckingSearchActivity extends RoboActivity{
    /**
     * Holds the reports received so far; it stays null until the first successful load, and later
     * pages are merged into it.
     */
    private RoadCheckinListResult roadCheckinListResult;
    @InjectView(R.id.ivMenu) private ImageView ivMenu;
    @InjectView(R.id.tfTitle) private TextView  tfTitle;
    @InjectView(R.id.lvRoadcheckin) private PullToRefreshExpandableListView lvRoadcheckin;
    @InjectView(R.id.lNoIssues) private LinearLayout lNoIssues;
    @InjectView(R.id.llFilterViewContainer) private LinearLayout llFilterViewContainer;
    @InjectView(R.id.llSearchContainer) private LinearLayout llSearchContainer;
    private LinearLayout llCommented;
    private ProgressDialog pd;
    private ProgressDialog pdFilter;
    private List<SpotReport> spotReportList;
    private RoadCheckinListTask roadCheckinListTask;
    private String title = "";
    private String searchterm;
    private View menu;
    private HashMap<String, String> filterValues;
    private RoadCheckinAdapter roadCheckinAdapter = null;
    private TextView tfDist;
    private TextView tfDateCount,tfStartDate, tfEndDate;
    private boolean dateFiltered = false;
    private TextView  tvShowAllIssues;
    /**
     * Only 0 or 1 here; 1 means onCreate saw a filter extra, and it selects the filter wording of
     * the progress message.
     */
    private int isFilterChanged = 0;
    private SlidingMenu slidingMenu;
    /**
     * Locale.US keeps month names in English and digits Western whatever the device locale is.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private CheckBox cbCommented;
    private TextView tvChallanVerified, tvChallanNotVerified, tvChallanAll;
    private String userSelectedZone;
    private int countSelectedZones = 0;
    private boolean isMine = false;
    private boolean isReset = false;
    private boolean isDateFiltered = false;
    private String startDate = "";
    private String endDate = "";
    /**
     * Page number passed to the list task; when it is 1, the existing reports are cleared before
     * the new page is added.
     */
    private int lastPageCalled = 1 ;
    private int totalpages = 1;
    /**
     * Re-entry guard for loadListData, set before a request and cleared in its callback.
     */
    private boolean isLoading = false;
    private boolean cbChallanReseted = false;
    private boolean loadAgain = false;
    /**
     * Built in onCreate from the extras: mine gives "mine", mine plus bookmarked gives
     * "mine,bookmarked", and bookmarked alone gives ",bookmarked".
     */
    private String type = "";
    private int CountAllWard = 0;
    private int CountAllZone = 0;
    private boolean zoneFiltered = false;
    /**
     * Public request code kept on the class; nothing in this class uses it.
     */
    public final static int RC_GET_ZONES = 60;
    private int RC_GET_UPDATE = 90;
    private String challanStatus = "";
    private String commentStatus = "";
    /**
     * Stops a second logout request while one is still running.
     */
    private boolean isLogoutTaskRunning = false;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roadcheckin_list);
        // With no extras, title stays empty, type stays "" and searchterm stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("title")) {
                title = b.getString("title","");
            }
            // The mine extra sets type to "mine" and drops anything set before it, so it is read
            // first and the other flags are appended after it.
            if( b.containsKey("mine")){
                isMine = b.getBoolean("mine",false);
                type="mine";
                isFilterChanged = 1;
            }
            if( b.containsKey("bookmarked")){
                type += ",bookmarked" ;
                isFilterChanged = 1;
            }
            if( b.containsKey("commented")){
                type += ",commented" ;
                isFilterChanged = 1;
            }
            if(b.containsKey("searchterm")){
                searchterm = b.getString("searchterm");
            }
        }

        initControls();
        // Read after initControls, so the first load has already been started without this value.
        dateFiltered = UMApp.getApp().isDateFiltered();

    }

    private void initControls() {
        tfTitle.setText(title);
        // An empty or blank title extra falls back to the navigation name from the stored menu.
        if(title.toString().trim().equalsIgnoreCase("")){
            tfTitle.setText(getHeader());
        }

        tvShowAllIssues = (TextView) findViewById(R.id.tvShowAllIssues);

        filterValues = new HashMap<String, String>();

        spotReportList = new ArrayList<SpotReport>();


        // Offline, only the empty view is shown and no request is made; a later pull-to-refresh
        // tries again.
        if (noInternet()) {
            lNoIssues.setVisibility(View.VISIBLE);

        } else {

            loadListData();
        }



        lvRoadcheckin.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Hides the empty view while the refresh runs; the load callback shows it again if
                // the list is empty.
                lNoIssues.setVisibility(View.GONE);

                if (noInternet()) {
                    // Offline, the refresh indicator is still stopped so it doesn't spin forever.
                    setListUpdated();
                } else {
                    resetPager();
                    loadListData();
                }
            }
        });



        // Prepared with the applying-filter message; this class doesn't show it.
        pdFilter = new ProgressDialog(RoadCheckingSearchActivity.this);
        pdFilter.setMessage(UMApp.getApp().getResources().getString(R.string.progress_dialog_applying_filter));

        llSearchContainer.setVisibility(View.GONE);
    }

    private String getHeader() {
        // Returns the navigation name of the first menu entry whose name matches
        // "new_road_checking" ignoring case, or "" when there is no match or no menu list.
        List<InnerMenu> menu = UMApp.getApp().getPrefs().getMenuList();
        if(menu!=null) {
            for (InnerMenu innerMenu : menu) {
                if (innerMenu.getName().equalsIgnoreCase("new_road_checking")) {
                    return innerMenu.getNavName();
                }
            }
            return "";
        }
        return "";
    }


    public void btnBackClick(View view) {
        finish();

    }

    /**
     * Wrapped in a protected method so that subclasses can change the connectivity check.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    private void loadListData() {
        // A pull during a load is ignored; the running load's callback still stops the refresh
        // indicator.
        if (isLoading) {
            return;
        }

        isLoading = true;

        // The blocking dialog shows only before the first successful result; after that the pull
        // indicator is the only sign of a load.
        if (roadCheckinListResult == null) {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            if(isFilterChanged == 0)
                pd.setMessage(getString(R.string.process_roadcheckinglist));
            else
                pd.setMessage(getString(R.string.process_roadcheckinglistfilter));
            pd.show();
        }

        roadCheckinListTask = new RoadCheckinListTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {


                // The dialog is dismissed first so that it closes on every outcome, cancellation
                // included.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // Cancelled completions stop here, with the list and the loading flags
                // untouched.
                if (canceled){
                    return;

                }
                // Because this check comes first, the error-code handling below runs only when a
                // result object came back with success false; a null result just clears the
                // loading flag and stops the indicator.
                if (roadCheckinListTask.getResult() == null){
                    isLoading = false;
                    setListUpdated();
                    return;
                }
                if (!success) {
                    if (roadCheckinListTask.getError() != null) {
                        if (roadCheckinListTask.getError().getCode() == 104) {
                            // the error message carries a URL to open in the browser
                            String url = roadCheckinListTask.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else if (roadCheckinListTask.getError().getCode() == 302) {
                            // The dialog is not shown when the activity is finishing, because its
                            // window is going away.
                            if (isFinishing()) {
                                return;
                            }
                            final AlertDialog alert = new AlertDialog(RoadCheckingSearchActivity.this);
                            alert.setMessage(roadCheckinListTask.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                    // The login state is cleared before the home screen opens;
                                    // CLEAR_TOP removes any activities above an existing home
                                    // screen instance.
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent homeIntent = new Intent(RoadCheckingSearchActivity.this, FieldAppHomeScreenActivity.class);
                                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(homeIntent);
                                    finish();
                                }
                            });
                            alert.show();
                        } else if (roadCheckinListTask.getError().getCode() == 409) {
                            // The flag is cleared before the finishing check, so it is stored even
                            // when no dialog is shown.
                            UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                            if (isFinishing()) {
                                return;
                            }
                            final AlertDialog alert = new AlertDialog(RoadCheckingSearchActivity.this);
                            alert.setMessage(roadCheckinListTask.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                    Intent profileIntent = new Intent(RoadCheckingSearchActivity.this, EditProfileActivity.class);
                                    startActivity(profileIntent);
                                    finish();
                                }
                            });
                            alert.show();
                        }
                    }
                } else {

                    // The first success keeps the task's result object as the store for all later
                    // pages.
                    if (null == roadCheckinListResult) {
                        roadCheckinListResult = roadCheckinListTask.getResult();

                        spotReportList = roadCheckinListResult.getSpotreports();
                        totalpages = roadCheckinListResult.getTotal_pages();
                    } else {
                        // Page 1 replaces the list: a refresh that returns 8 reports leaves 8, not
                        // the old count plus 8. Any other page is added after the existing
                        // reports.
                        if (lastPageCalled == 1)
                            roadCheckinListResult.getSpotreports().clear();

                        roadCheckinListResult.getSpotreports().addAll(roadCheckinListTask.getResult().getSpotreports());
                        roadCheckinListResult.setPage(roadCheckinListTask.getResult().getPage());
                        roadCheckinListResult.setTotal_count(roadCheckinListTask.getResult().getTotal_count());
                        roadCheckinListResult.setTotal_pages(roadCheckinListTask.getResult().getTotal_pages());

                        spotReportList = roadCheckinListResult.getSpotreports();
                        totalpages = roadCheckinListResult.getTotal_pages();
                    }

                    if (spotReportList.size() > 0) {
                        lNoIssues.setVisibility(View.GONE);
                    } else {
                        lNoIssues.setVisibility(View.VISIBLE);
                    }

                    // The reports show in one group of the road check-in adapter; a tap opens the
                    // report.
                    HashMap<String, List<SpotReport>> groups = new HashMap<String, List<SpotReport>>();
                    // The adapter gets its own copy of the list, so later clearing of the stored
                    // list doesn't change what it holds until setIssues runs again.
                    groups.put("0", new ArrayList<SpotReport>(spotReportList));
                    // The adapter and the click listener are set up only once; later loads only
                    // swap its data through setIssues.
                    if (roadCheckinAdapter == null) {
                        roadCheckinAdapter = new RoadCheckinAdapter(RoadCheckingSearchActivity.this, new ArrayList<String>(), new HashMap<String, List<SpotReport>>(), isMine);
                        lvRoadcheckin.getExpandableListview().setAdapter(roadCheckinAdapter);
                        lvRoadcheckin.getExpandableListview().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // The detail screen gets the tapped report and the current type
                                // string.
                                startActivity(RoadDetailActivity.newIntent(RoadCheckingSearchActivity.this, roadCheckinAdapter.getChild(groupPosition, childPosition), type));
                                return true;
                            }
                        });
                    }
                    // The one group header shows the current title text.
                    roadCheckinAdapter.setIssues(Collections.singletonList(tfTitle.getText().toString()), groups);
                    // Group 0 is expanded so that the reports show without a tap on the header.
                    lvRoadcheckin.getExpandableListview().expandGroup(0);
                }

                // Reached after success and after error handling that didn't return early; it
                // clears the loading and reset state so the next load can start.
                isLoading = false;
                isReset = false;
                loadAgain = false;
                UMApp.getApp().getSearchFilter().setChanged(false);

                setListUpdated();
                UMApp.getApp().getSearchFilter().setChanged(false);
            }
        }, startDate, endDate, lastPageCalled);

        // The search term and type must be set before execute, since the task reads them when it
        // runs.
        roadCheckinListTask.setSearchTerm(searchterm);
        roadCheckinListTask.setType(type);

        // From Honeycomb onward the task runs on the thread-pool executor, so it runs in parallel
        // with other AsyncTasks instead of waiting in the default serial queue.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            roadCheckinListTask.execute();
        } else {
            roadCheckinListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Resets paging back to the first page when pull to refresh is triggered.
     */
    private void resetPager() {
        // The stored paging state goes back to its start: page 1 to query, no page received yet,
        // no page count.
        Prefs prefs = UMApp.getApp().getPrefs();

        prefs.setLastQueriedPage(1);
        prefs.setLastReceivedPage(0);
        prefs.setPagesCount(0);

        // With this at 1, the next successful load clears the old reports before adding new ones.
        lastPageCalled = 1;
    }


    private void setListUpdated() {
        // The Handler is tied to the main thread's looper because it is created there; the 100 ms
        // delay runs onRefreshComplete after the current UI pass.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvRoadcheckin.onRefreshComplete();
            }
        }, 100);

    }

    private void onDetailActionReceive(int viewActionType, SpotReport spot) {
        // Prints the action type, the report user's first name and the current type to standard
        // output; it changes no state.
        System.out.println("onDetailActionReceive:" + viewActionType + ",firstname:" + spot.getUser().getFirst_name()+"Type:"+type);

    }



    @Override protected void onDestroy() {
        super.onDestroy();
    }

    public void logout() {

        if (isLogoutTaskRunning) {
            return;
        }

        isLogoutTaskRunning = true;

        // This local dialog hides the pd field; it can't be cancelled, so the user waits for the
        // logout task to finish.
        final ProgressDialog pd = new ProgressDialog(RoadCheckingSearchActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        // Records a Flurry analytics event named "Logout" before the request starts.
        FlurryAgent.logEvent("Logout");
        LogoutTask task = new LogoutTask(RoadCheckingSearchActivity.this, new NetworkTask.NetworkTaskListener() {
            @Override public void OnTaskCompleted(boolean success, boolean canceled) {

                // If the activity is already finishing, the callback returns here, leaving
                // isLogoutTaskRunning set and the dialog unchanged.
                if (isFinishing()) {
                    return;
                }

                if (pd !=null && pd.isShowing()) {
                    pd.dismiss();
                }
                isLogoutTaskRunning = false;

                // A cancelled completion keeps the user logged in and on this screen.
                // Otherwise the login state is cleared and the app returns to StartActivity.
                if (!canceled) {
                    UMApp.getApp().getPrefs().setLogged(false);
                    // After the logged flag is cleared, the app-wide values are reset before
                    // StartActivity opens.
                    UMApp.resetvalues();
                    Intent serintent = new Intent(RoadCheckingSearchActivity.this, StartActivity.class);
                    startActivity(serintent);
                    finish();
                }
            }
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



}
