/*
 * Lists city projects in two tabs: recent projects read from the local database through the app's
 * database helper, and per-zone project counts fetched from the server by
 * FetchProjectStatisticsTask. Launch extras set the edit, tracking, export and recent flags, and
 * these decide which tab opens, whether statistics are fetched and where a tapped row leads. A
 * recent row can open a PDF report, the project editor, or the camera followed by
 * AddProgressTrackingActivity. A zone row opens WardWiseProjectsActivity and passes the same flags
 * on. The listView swaps between ProjectAdapter and ZoneAdapter, which read listRecentProjects and
 * zoneStatisticsList directly.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.tasks.FetchProjectStatisticsTask;
import com.fendevel.smartcity311.model.RecentProject;
import com.fendevel.smartcity311.network.result.InnerProject;
import com.fendevel.smartcity311.network.result.ProjectStatisticsResult;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.SearchEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ProjectStatisticsActivity extends RoboActivity {

    /**
     * Boolean extra that picks the recent tab at start, and also the row-click branch later, since
     * isRecent is copied from it and then toggled by the tabs.
     */
    public final static String EXTRA_IS_RECENT = "extra.recent";
    /**
     * Despite its name, this extra fills isEditMode; it is also forwarded to the search and ward
     * screens so they keep the same mode.
     */
    public static String EXTRA_IS_NEW_PROJECT = "extra.is.project";
    public static String EXTRA_IS_PROJECT_TRACKING = "extra.is.project.tracking";
    public static String EXTRA_IS_PROJECT_EXPORT = "extra.is.project.export";

    @InjectView(R.id.llTab)
    private LinearLayout llTab;
    @InjectView(R.id.ivClose)
    private ImageView ivClose;
    @InjectView(R.id.editSearch)
    private SearchEditText editSearch;
    @InjectView(R.id.lvProject)
    private ListView lvProject;
    @InjectView(R.id.llSearch)
    private LinearLayout llSearch;
    @InjectView(R.id.llRecentProjects)
    private LinearLayout llRecentProjects;
    @InjectView(R.id.llAllProjects)
    private LinearLayout llAllProjects;

    @InjectView(R.id.tvRecentProjects)
    private TextView tvRecentProjects;
    @InjectView(R.id.tvAllProjects)
    private TextView tvAllProjects;
    @InjectView(R.id.tvNoProject)
    private TextView tvNoProject;

    @InjectView(R.id.llTotalCount)
    private LinearLayout llTotalCount;
    @InjectView(R.id.tvTotalCount)
    private TextView tvTotalCount;

    private ZoneAdapter zoneAdapter;

    private FetchProjectStatisticsTask fetchProjectStatisticsTask;

    private ProjectAdapter projectAdapter;
    /**
     * True only for user roles 2, 3 or 4, as set in onCreate; together with isEditMode it shows
     * the edit link on recent-project rows.
     */
    boolean canChangeCategory;

    private boolean isEditMode = false;
    private boolean isProjectTracking = false;
    private boolean isProjectExport = false;

    public static final int RC_GET_ZONES = 60;

    /**
     * Stays null until the first successful fetch; the adapter count, the row clicks and the
     * empty-text checks all read it directly.
     */
    private List<ProjectStatisticsResult.InnerProjectZoneStatistics> zoneStatisticsList;

    private ProgressDialog pd;

    /**
     * Row index saved when a recent project is tapped in tracking mode, so that onActivityResult
     * can look the same project up after the camera returns; it is -1 before any such tap.
     */
    int selectedPosition = -1;

    public static final int RC_GET_IMAGE = 90; // Progress upload
    public static final String EXTRA_IMAGE_PATH = "extra.path";
    /**
     * Starts as an empty list rather than null, so the adapter shows zero rows until the database
     * query in initControls or onRecentProjectClick replaces it.
     */
    private List<RecentProject> listRecentProjects = new ArrayList<>();

    private boolean isRecent = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_project_statistics);

        // Each flag is read only if its key is present, so a missing key keeps the false default
        // instead of being treated as an explicit false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey(EXTRA_IS_RECENT))
                isRecent = bundle.getBoolean(EXTRA_IS_RECENT);
            if (bundle.containsKey(EXTRA_IS_NEW_PROJECT))
                isEditMode = bundle.getBoolean(EXTRA_IS_NEW_PROJECT);
            if (bundle.containsKey(EXTRA_IS_PROJECT_TRACKING))
                isProjectTracking = bundle.getBoolean(EXTRA_IS_PROJECT_TRACKING);
            if (bundle.containsKey(EXTRA_IS_PROJECT_EXPORT))
                isProjectExport = bundle.getBoolean(EXTRA_IS_PROJECT_EXPORT);
        }

        int loggedInUserrole = UMApp.getApp().getPrefs().getUserRole();
        if (loggedInUserrole == 2 || loggedInUserrole == 3 ||
                loggedInUserrole == 4) {
            canChangeCategory = true;
        }

        // The flags and canChangeCategory must be set before initControls, because it uses them to
        // choose the tab, the adapter and whether to fetch.
        initControls();
        // Registered here and unregistered in onDestroy, so the receiver is live for the whole
        // life of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("project_list_updated"));
    }

    public void onBackClick(View view) {
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The search bar stays open across a pause, so on return focus goes back to it and the
        // keyboard is asked for again.
        if (llSearch.getVisibility() == View.VISIBLE) {
            editSearch.requestFocus();
            // The keyboard request is posted with a 100 ms delay instead of being made inline, so
            // it runs after the current resume pass; SHOW_FORCED is used here, while
            // onSearchProjectClick uses SHOW_IMPLICIT.
            editSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editSearch, InputMethodManager.SHOW_FORCED);
                }
            }, 100);
        }

    }


    @Override
    public void onBackPressed() {
        // The first back press only hides the keyboard and closes an open search bar; the activity
        // finishes only when the bar is already hidden.
        if (llSearch.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            llSearch.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }
    public void onEditTextClear(View view) {
        editSearch.setText("");
    }

    /**
     * Shows the search bar and opens the keyboard
     */
    public void onSearchProjectClick(View view) {
        llSearch.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editSearch,InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shared handler for both tab views; a tap on the tab that is already selected returns at
     * once, so isRecent flips only when the other tab is tapped.
     */
    public void onRecentProjectClick(View view) {
        if(isRecent && llRecentProjects.equals(view))
            return;

        if(!isRecent && llAllProjects.equals(view))
            return;

        // Example: with isRecent true, tapping the all-projects tab sets it to false, highlights
        // tab 1, fetches statistics if none are held yet, and shows the total count row.
        isRecent = !isRecent;
        setSelectedTab(isRecent?0:1);
        if (isRecent) {
            // The database is queried on this path only when the list is null.
            if (listRecentProjects == null) {
                try {
                    listRecentProjects = UMApp.getApp().getDbHelper().getAll(RecentProject.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (listRecentProjects != null && listRecentProjects.size() != 0) {
                tvNoProject.setVisibility(View.GONE);
            } else {
                tvNoProject.setVisibility(View.VISIBLE);
            }
            llTotalCount.setVisibility(View.GONE);
            lvProject.setAdapter(projectAdapter);
        } else {
            // The network fetch runs only while no zones are loaded, so switching back and forth
            // does not reload statistics that are already present.
            if (zoneStatisticsList == null || zoneStatisticsList.size() == 0) {
                fetchProjectStatistics();
            }
            llTotalCount.setVisibility(View.VISIBLE);
            lvProject.setAdapter(zoneAdapter);
            // This check reads the list as it is right now; a fetch started just above finishes
            // later and sets the empty text again in its listener.
            if(zoneStatisticsList != null && zoneStatisticsList.size() > 0) {
                tvNoProject.setVisibility(View.GONE);
            } else {
                tvNoProject.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Position 0 highlights the recent tab and 1 the all-projects tab; any other value leaves both
     * tabs unchanged.
     */
    private void setSelectedTab(int pos) {
        switch (pos) {
            case 0:
                tvRecentProjects.setTextColor(Color.parseColor("#0079ff"));
                tvAllProjects.setTextColor(Color.parseColor("#555555"));
                llRecentProjects.setBackgroundResource(R.drawable.tab_selected_customblue);
                llAllProjects.setBackgroundResource(R.drawable.tab_unselected_customblue);
                break;
            case 1:
                tvAllProjects.setTextColor(Color.parseColor("#0079ff"));
                tvRecentProjects.setTextColor(Color.parseColor("#555555"));
                llAllProjects.setBackgroundResource(R.drawable.tab_selected_customblue);
                llRecentProjects.setBackgroundResource(R.drawable.tab_unselected_customblue);
                break;
        }
    }

    public void onAddProjectClick(View view) {
        startActivity(new Intent(this, CreateNewProjectActivity.class));
    }

    /**
     * Init controls
     */
    public void initControls() {
        // Both adapters are built up front, because the tab switch only swaps which one the list
        // view uses.
        projectAdapter = new ProjectAdapter();
        zoneAdapter = new ZoneAdapter();
        llSearch.setVisibility(View.GONE);
        ivClose.setVisibility(View.INVISIBLE);
        editSearch.setKeyImeChangeListener(new SearchEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // Reacts to the back key seen by the search field while the keyboard is up, so
                // closing the keyboard also closes the search bar.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    llSearch.setVisibility(View.GONE);
                }
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {
                // The clear icon is made INVISIBLE, not GONE, when the text is empty, so it keeps
                // its layout space; an icon that is already GONE is left as it is.
                if (TextUtils.isEmpty(s.toString()) == true) {
                    if (ivClose != null) {
                        if (ivClose.getVisibility() != View.GONE) {
                            ivClose.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (ivClose != null) {
                        ivClose.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retValue = false;
                // Only the IME search action is handled; the keyboard is hidden first, and a blank
                // or whitespace-only query returns false so the event is left unhandled and
                // nothing is opened.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    if (TextUtils.isEmpty(editSearch.getText().toString().trim()))
                        return false;
                    Intent intent = new Intent(ProjectStatisticsActivity.this, SearchProjectActivity.class);
                    // The trimmed query and the three mode flags are forwarded so that search
                    // results act the same way a tap here would.
                    intent.putExtra(SearchProjectActivity.EXTRA_SEARCH_TEXT, editSearch.getText().toString().trim());
                    intent.putExtra(EXTRA_IS_NEW_PROJECT, isEditMode);
                    intent.putExtra(EXTRA_IS_PROJECT_TRACKING, isProjectTracking);
                    intent.putExtra(EXTRA_IS_PROJECT_EXPORT, isProjectExport);
                    startActivity(intent);
                    retValue = true;
                }
                return retValue;
            }
        });


        // The recent tab gets its rows from the local database at once; a query failure is only
        // printed, which leaves the current list in place.
        if (isRecent) {
            try {
                listRecentProjects = UMApp.getApp().getDbHelper().getAll(RecentProject.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if(listRecentProjects != null && listRecentProjects.size() != 0) {
                tvNoProject.setVisibility(View.GONE);
            } else {
                tvNoProject.setVisibility(View.VISIBLE);
            }
            setSelectedTab(0);
            lvProject.setAdapter(projectAdapter);
            llTotalCount.setVisibility(View.GONE);
        } else {
            setSelectedTab(1);
            lvProject.setAdapter(zoneAdapter);
            llTotalCount.setVisibility(View.VISIBLE);
        }
        // On the zone tab the empty text is hidden at start; the fetch listener shows it again if
        // the server returns no zones.
        if (!isRecent)
            tvNoProject.setVisibility(View.GONE);
        lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Decided by the tab showing at tap time, because isRecent is toggled by the tab
                // handler.
                if (isRecent) {
                    RecentProject recentProject = listRecentProjects.get(position);
                    final InnerProject innerProject = new InnerProject();
                    innerProject.setId(recentProject.getProjectId());
                    // The name is lower-cased only for this row-click path; the adapter's edit
                    // link sends the name unchanged.
                    innerProject.setName(recentProject.getName().toLowerCase());
                    innerProject.setCode(recentProject.getCode());
                    // Export, edit and tracking are checked as separate conditions, so if several
                    // flags are set, one tap starts several activities.
                    if (isProjectExport) {
                        Intent reportActivity = new Intent(ProjectStatisticsActivity.this, ViewReportPDFActivity.class);
                        reportActivity.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "project_tracking");
                        reportActivity.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_ID, innerProject.getId());
                        // The tracking id is left empty, so the report is requested for the whole
                        // project rather than one tracking entry.
                        reportActivity.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_TRACKING_ID, "");
                        startActivity(reportActivity);
                    }
                    if (isEditMode) {
                        Intent intent = new Intent(ProjectStatisticsActivity.this, CreateNewProjectActivity.class);
                        intent.putExtra("data", innerProject);
                        intent.putExtra("recent_project_data", listRecentProjects.get(position));
                        startActivity(intent);
                    }
                    if (isProjectTracking) {
                        selectedPosition = position;
                        Intent cameraIntent = new Intent(ProjectStatisticsActivity.this, CamActivity.class);
                        cameraIntent.putExtra(EXTRA_IS_PROJECT_TRACKING, true);
                        cameraIntent.putExtra("type", EXTRA_IS_PROJECT_TRACKING);
                        // The camera result is handled in onActivityResult; selectedPosition must
                        // be set before this call so the project can be found again afterwards.
                        startActivityForResult(cameraIntent, RC_GET_IMAGE);
                    }
                } else {
                    Intent intent = new Intent(ProjectStatisticsActivity.this, WardWiseProjectsActivity.class);
                    intent.putExtra(EXTRA_IS_NEW_PROJECT, isEditMode);
                    intent.putExtra(EXTRA_IS_PROJECT_TRACKING, isProjectTracking);
                    intent.putExtra(EXTRA_IS_PROJECT_EXPORT, isProjectExport);
                    // The tapped zone's statistics object is passed as an extra, together with the
                    // same flags, so the ward screen keeps the current mode.
                    intent.putExtra("data_zone", zoneStatisticsList.get(position));
                    startActivity(intent);
                }
            }
        });
        // The tabs are shown only when the screen opened on recent projects outside edit mode, and
        // in that case no statistics are fetched. Example: recent plus edit hides the tabs but
        // still fetches zones while the recent adapter stays in place.
        if (isRecent && !isEditMode) {
            llTab.setVisibility(View.VISIBLE);
        } else {
            llTab.setVisibility(View.GONE);
        }
        if(isRecent && !isEditMode)
            return;
        fetchProjectStatistics();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent is ignored, which also covers a camera screen closed without
        // returning a picture.
        if (data == null)
            return;
        // The switch is on the result code, so the progress screen opens only when the camera
        // activity returns the code RC_GET_IMAGE.
        switch (resultCode) {
            case RC_GET_IMAGE:
                try {
                    Intent progressIntent = new Intent(this, AddProgressTrackingActivity.class);
                    // The recent-project record is attached only on the recent tab, looked up by
                    // the position saved at tap time; the image path comes from the returned
                    // extras.
                    if(isRecent)
                    progressIntent.putExtra("recent_project_data", listRecentProjects.get(selectedPosition));
                    progressIntent.putExtra(EXTRA_IMAGE_PATH, data.getExtras().getString(EXTRA_IMAGE_PATH));
                    startActivity(progressIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Is internet connection is noInternet or down
     */
    protected boolean noInternet() {
        // Delegates to CheckupUtils using this activity as the context.
        return CheckupUtils.noInternet(this);
    }

    /**
     * fetch project statistics from server
     */
    public void fetchProjectStatistics() {
        // With no connection the method returns before creating the dialog or the task, so nothing
        // is loaded and nothing on screen changes.
        if (noInternet() == true) {
            return;
        }
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        // The dialog can be closed with back but not by touching outside it; closing it does not
        // stop the task.
        pd.setCancelable(true);
        pd.setMessage("Please wait...\nLoading Project List.");
        pd.show();

        fetchProjectStatisticsTask = new FetchProjectStatisticsTask(this);
        fetchProjectStatisticsTask.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // Dismiss the process dialog
                if (pd != null) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
                ProjectStatisticsResult result = fetchProjectStatisticsTask.getResult();
                if (success == false) {
                    if (result != null && result.getError() != null) {
                        if (result.getError().getCode() == 104) {
                            String url = result.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else if (result.getError().getCode() == 302) {

                            // Skips the dialog when the activity is already finishing, since
                            // showing a dialog on a closing window is not allowed.
                            if (isFinishing())
                                return;
                            final AlertDialog alert = new AlertDialog(ProjectStatisticsActivity.this);
                            alert.setMessage(result.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming clears the logged-in flag and restarts the home
                                    // screen with NEW_TASK and CLEAR_TOP, which removes the
                                    // activities above it, and then closes this one.
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intent = new Intent(ProjectStatisticsActivity.this, FieldAppHomeScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();
                        }
                    }
                } else {
                    tvTotalCount.setText(result.getTotalProjects());
                    // The zone list is replaced by the server's list before notifyDataSetChanged,
                    // so ZoneAdapter reads the new data when the list view redraws.
                    zoneStatisticsList = result.getZones();
                    zoneAdapter.notifyDataSetChanged();
                    if(zoneStatisticsList.size() > 0) {
                        tvNoProject.setVisibility(View.GONE);
                    } else {
                        tvNoProject.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread-pool
        // executor is used to let this fetch run alongside other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            fetchProjectStatisticsTask.execute();
        else
            fetchProjectStatisticsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("project_list_updated")) {
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the local broadcast manager does not keep a
        // reference to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int lastPage = prefs.getLastReceivedPage();
        int pagesCount = prefs.getPagesCount();

        if (pagesCount != 0 && lastPage < pagesCount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rows come straight from listRecentProjects by position; getItem and getItemId return
     * placeholders, so click handlers index the list themselves instead of using the adapter.
     */
    public class ProjectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (listRecentProjects == null)
                return 0;
            return listRecentProjects.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // A view is inflated only when there is none to reuse; the edit and export
            // visibilities are set only then, because the flags behind them are set in onCreate
            // and not changed afterwards.
            if (convertView == null) {
                convertView = vi.inflate(R.layout.item_project, null);

                holder = new ViewHolder();
                holder.textProjectCode = (TextView) convertView.findViewById(R.id.textProjectCode);
                holder.textWorkName = (TextView) convertView.findViewById(R.id.textWorkName);
                holder.textEdit = (TextView) convertView.findViewById(R.id.textEdit);
                holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
                holder.btnExportReport = (ImageView) convertView.findViewById(R.id.btnExportReport);
                holder.textZone = (TextView) convertView.findViewById(R.id.textZone);
                holder.textWard = (TextView) convertView.findViewById(R.id.textWard);

                holder.ivFav = (ImageView) convertView.findViewById(R.id.ibFav);
                holder.ivFav.setVisibility(View.GONE);

                if (isEditMode == true && canChangeCategory == true) {
                    holder.textEdit.setVisibility(View.VISIBLE);
                } else {
                    holder.textEdit.setVisibility(View.GONE);
                }

                if (isProjectExport) {
                    holder.btnExportReport.setVisibility(View.VISIBLE);
                } else {
                    holder.btnExportReport.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RecentProject rProject = listRecentProjects.get(position);
            // Each row builds a new InnerProject holding only the id, name and code copied from
            // the recent record; this is the object later sent to the editor or the report screen.
            final InnerProject innerProject = new InnerProject();
            innerProject.setId(rProject.getProjectId());
            innerProject.setName(rProject.getName());
            innerProject.setCode(rProject.getCode());

            // A null or empty zone name shows "Other"; the ward name below follows the same rule.
            if (innerProject.getZoneName() != null && !innerProject.getZoneName().equals(""))
                holder.textZone.setText(innerProject.getZoneName());
            else
                holder.textZone.setText("Other");

            if (innerProject.getWardName() != null && !innerProject.getWardName().equals(""))
                holder.textWard.setText(innerProject.getWardName());
            else
                holder.textWard.setText("Other");

            holder.textProjectCode.setText(innerProject.getCode());

            // A null or empty name falls back to a fixed "not available" text so the row is never
            // blank.
            if (innerProject.getName() != null && !innerProject.getName().equals("")) {
                holder.textWorkName.setText(innerProject.getName());
            } else
                holder.textWorkName.setText("Project Description Not Available");

            // Listeners are set again on every bind, not only on inflation, because a recycled
            // view must point at its new position and project.
            holder.textEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProjectStatisticsActivity.this, CreateNewProjectActivity.class);
                    intent.putExtra("data", innerProject);
                    intent.putExtra("recent_project_data", listRecentProjects.get(position));
                    startActivity(intent);
                }
            });

            holder.btnExportReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent reportActivity = new Intent(ProjectStatisticsActivity.this, ViewReportPDFActivity.class);
                    reportActivity.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "project_tracking");
                    reportActivity.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_ID, innerProject.getId());
                    reportActivity.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_TRACKING_ID, "");
                    startActivity(reportActivity);
                }
            });

            return convertView;
        }

    }

    /**
     * Shared by both adapters: the project rows use the code, name, zone, ward, edit, export and
     * favourite fields, and the zone rows use only the title and counter.
     */
    private class ViewHolder {
        TextView textProjectCode;
        TextView textWorkName;
        TextView textZone;
        TextView textWard;
        TextView textEdit;

        TextView tvTitle;
        TextView tvCounter;

        ViewGroup loadingItems;
        ImageView btnExportReport;
        ImageView ivFav;
    }

    /**
     * Shows one row per zone with its name and total; the count is zero while zoneStatisticsList
     * is null, before any fetch has succeeded.
     */
    public class ZoneAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (zoneStatisticsList == null)
                return 0;
            return zoneStatisticsList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // Zone rows use a separate layout, so a recycled view is expected to carry a holder
            // whose title and counter fields are filled.
            if (convertView == null) {
                convertView = vi.inflate(R.layout.item_stuff_filter, null);

                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvCounter = (TextView) convertView.findViewById(R.id.tvCounter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ProjectStatisticsResult.InnerProjectZoneStatistics iZone = zoneStatisticsList.get(position);

            holder.tvTitle.setText(iZone.getZoneName());
            holder.tvCounter.setText(iZone.getTotal());
            return convertView;
        }

    }
}
