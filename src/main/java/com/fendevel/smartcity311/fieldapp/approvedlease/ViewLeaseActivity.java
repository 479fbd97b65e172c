/*
 * Shows leases from the server in two tabs, a list and a map, and lets the user narrow them with a
 * search box and a sliding filter panel for dates, zones or wards, and minerals. The filter state
 * lives in the app-wide SearchFilter. The panel edits it, and closing the panel saves it to the
 * database and, when it changed, clears the paged results through onFilterChanged. updateLease
 * builds an UpdateLeaseTask from the search text, the filter and the saved page number; on success
 * it appends the returned leases to listLeases and hands that same list to both fragments. Local
 * broadcasts from the detail screen replace or remove entries by position, and deleting the lease
 * passed in as "selectedLease" makes back navigation return an "action"="delete" result.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.material.tabs.TabLayout;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.fieldapp.fragment.LeaseMapFragment;
import com.fendevel.smartcity311.fieldapp.fragment.ViewLeaseFragment;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateLeaseTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.InputWatcher;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the list fragment's event listener: the fragment calls back into onUpdateLease,
 * onResetPager and onResetFilter, so fetching and filter resets always go through this activity's
 * shared state.
 */
public class ViewLeaseActivity extends AppCompatActivity implements ViewLeaseFragment.onHandleListEvent {
    private static final String TAG = "log_tag";
    /**
     * Request codes for the zone and mineral pickers started with startActivityForResult.
     */
    public static final int RC_GET_ZONES = 60;
    public static final int RC_GET_PROJECTS = 72;
    public static final int RC_GET_MINERALS = 92;
    TabLayout landListTabLayout;
    ViewPager landListTabViewPager;
    private ImageButton ivBack;
    private ImageView ivClose;
    private TextView tfTitle;
    private ImageButton ibFilter;
    private EditText editSearch;
    private View filter;
    private SlidingMenu slidingMenu;
    private TypefaceTextView tfStartDate, tfEndDate;
    private TypefaceTextView tfZone;
    private TypefaceTextView textSelectedMinerals;
    private TypefaceTextView tfDateCount;
    String FpSearchText = "";
    private ProgressBar issuesProgressBar;
    private String type;
    private ProgressDialog pd;
    private UpdateLeaseTask task;
    private TypefaceTextView tvReset;
    private LeaseMapFragment leaseMapFragment;
    /**
     * Format for the dates shown on the filter panel: abbreviated month, two-digit day, then year,
     * always in US month names.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    /**
     * Id of the lease the caller marked as selected; onDelteLeaseReceive compares deleted ids
     * against it.
     */
    private String selectedLeaseIdToReturn;
    /**
     * dateFiltered becomes true only when a picked date differs from the previous one;
     * zoneFiltered is recomputed on every updateLease call.
     */
    private boolean dateFiltered = false, zoneFiltered = false;
    /**
     * Accumulates every page fetched since the last resetPager; both fragments are given this same
     * list instance, so clearing it affects what they hold.
     */
    private List<InnerLease> listLeases = new ArrayList<>();
    private String userId;
    private String selectedMinerals;
    private String designationNames;
    /**
     * Guards onResume so the first page is loaded only on the first resume, not each time the user
     * returns from another screen.
     */
    private boolean updated = false;
    private ViewLeaseFragment viewLeaseFragment;
    private int pos = 0;
    private boolean isStokiest = false;
    //////Minerals/////////////////
    private boolean isAllselected = true;
    /**
     * Filled by setMinerals: the number of minerals in the database and how many of them the
     * filter marks as selected.
     */
    private int countAllMinerals = 0;
    private int countSelectedMinerals = 0;
    ///////Zone Count//////////////
    private int CountAllZone = 0;
    private int CountAllWard = 0;
    private int countSelectedWards = 0;
    /**
     * yyyy-MM-dd format used for the task's date parameters and to drop the time of day in
     * showDateDifference.
     */
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * When true, updateLease sends only the minerals marked as filtered; when false, no mineral
     * list is sent.
     */
    private boolean isMinealFiltered = false;
    private String searchType;
    String title = "";
    /**
     * Set when the caller's selected lease is deleted; both back paths then return RESULT_OK with
     * action "delete" instead of a plain finish.
     */
    private boolean isLeaseDeleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_lease);
        UMApp.getApp().setSearchFilter();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("title"))
                title = b.getString("title");
            if (b.containsKey("type"))
                type = b.getString("type");
            if (b.containsKey("pos"))
                pos = b.getInt("pos");
            if (b.containsKey("searchType")) {
                searchType = b.getString("searchType");
                // A "Stockiest" search type switches the search hint and tells both fragments to
                // use stockiest mode.
                if (searchType.equals("Stockiest")) {
                    isStokiest = true;
                }
            }
            if (b.containsKey("selectedLease")) {
                selectedLeaseIdToReturn = b.getString("selectedLease");
            }
        }
        // Without unsaved filter edits, the shared filter's dates are reset before the panel is
        // built from them.
        if (!UMApp.getApp().getSearchFilter().isChanged()) {
            UMApp.getApp().getSearchFilter().resetDates();
        }
        dateFiltered = UMApp.getApp().isDateFiltered();
        // Order matters: initControls creates the fragments and ivBack that initMenu uses, and
        // initMenu builds the filter panel that the first fetch reads its totals from.
        initControls();
        setLastUpdated();
        initMenu();
        Hide_Keyboard(this);

    }

    /**
     * Holds two parallel lists where index i of each describes page i; every fragment must be
     * added before setAdapter is called, because the count comes from the list size.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume only, paging is reset to page 1 and, when online, the first page is
        // fetched with the inline progress bar shown.
        if (!updated) {
            updated = true;
            resetPager();
            if (EnvironmentUtils.isNetworkConnected()) {
                if (listLeases != null)
                    if (listLeases.size() == 0) {
                        issuesProgressBar.setVisibility(View.VISIBLE);
                        updateLease();
                    } else {
                        viewLeaseFragment.setRefreshing();
                    }
            }
        }
    }

    private void initControls() {
        landListTabLayout = (TabLayout) findViewById(R.id.landListTabLayout);
        issuesProgressBar = (ProgressBar) findViewById(R.id.issuesProgressBar);
        landListTabViewPager = (ViewPager) findViewById(R.id.landListTabViewPager);
        tfTitle = (TextView) findViewById(R.id.tfTitle);

        tvReset = (TypefaceTextView) findViewById(R.id.tvReset);
        // The search box uses the editEmail view id from the layout.
        editSearch = (EditText) findViewById(R.id.editEmail);
        ibFilter = (ImageButton) findViewById(R.id.ibFilter);
        ivBack = (ImageButton) findViewById(R.id.ivBack);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        editSearch.addTextChangedListener(new InputWatcher(null, ivClose));
        if (isStokiest) {
            editSearch.setHint(getResources().getString(R.string.search_stockiest));
        }
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // On the keyboard's search action the keyboard is hidden; empty text returns false
                // so the IME's default handling runs. Otherwise paging restarts, a fetch runs with
                // the search text, and the reset link appears.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow((null == editSearch.getWindowToken()) ? null : editSearch.getWindowToken(), 0);
                    if (TextUtils.isEmpty(editSearch.getText()))
                        return false;
                    viewLeaseFragment.setRefreshing();
                    onResetPager();
                    onUpdateLease();
                    tvReset.setVisibility(View.VISIBLE);
                    result = true;

                }
                return result;
            }
        });
        if (landListTabViewPager != null) {
            setUpPagersTabs();
        }
        landListTabLayout.setupWithViewPager(landListTabViewPager);
        tfTitle.setText(title);
        // The same receiver is registered for both actions; the single unregister in onDestroy
        // removes it for both filters.
        LocalBroadcastManager.getInstance(ViewLeaseActivity.this).registerReceiver(mReceiver,
                new IntentFilter("lease_detail"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mReceiver, new IntentFilter("lease_delete"));
    }

    private void setUpPagersTabs() {
        final Adapter adapter = new Adapter(getSupportFragmentManager());
        viewLeaseFragment = new ViewLeaseFragment();
        leaseMapFragment = new LeaseMapFragment();
        // Type and position reach the fragments only when a type was passed; the stockiest flag is
        // passed when either a type or a search type is present.
        if (type != null) {
            leaseMapFragment.setType(type);
            leaseMapFragment.setPos(pos);
            viewLeaseFragment.setType(type);
            viewLeaseFragment.setPos(pos);
            viewLeaseFragment.setIsStokiest(isStokiest);
            leaseMapFragment.setIsStockiest(isStokiest);
        }
        if (searchType != null) {
            viewLeaseFragment.setIsStokiest(isStokiest);
            leaseMapFragment.setIsStockiest(isStokiest);
        }
        // The list goes at page 0 and the map at page 1; updateLease relies on index 1 meaning the
        // map tab.
        adapter.addFragment(viewLeaseFragment, getResources().getString(R.string.list));
        adapter.addFragment(leaseMapFragment, getResources().getString(R.string.map));
        landListTabViewPager.setAdapter(adapter);
    }

    @Override
    public void onUpdateLease() {
        // A running fetch is cancelled before a new one starts. Its listener then returns early on
        // the cancelled flag, so only the newest request appends to listLeases.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        updateLease();
    }

    /**
     * Clears the text before fetching so updateLease sees an empty box and sends no search option,
     * then hides the reset link.
     */
    public void onResetSearchClick(View view) {
        viewLeaseFragment.setRefreshing();
        editSearch.setText("");
        editSearch.clearFocus();
        onResetPager();
        onUpdateLease();
        tvReset.setVisibility(View.INVISIBLE);
    }

    public void onEditTextClear(View view) {
        // Only clears the text; no fetch runs until a search action or a reset.
        editSearch.setText("");
    }

    @Override
    public void onResetPager() {
        resetPager();

    }

    @Override
    public void onResetFilter(View view) {
        resetFilterClick(view);
    }

    @SuppressLint("NewApi")
    private void updateLease() {
        // Stops without fetching or touching the progress UI when CheckupUtils reports no
        // connection.
        if (noInternet()) {
            return;
        }
        task = new UpdateLeaseTask(this);
        // A blocking progress dialog is shown only when the map tab is current; the list tab uses
        // its own refreshing indicator. The null check keeps repeated calls from stacking dialogs.
        if (landListTabViewPager.getCurrentItem() == 1) {
            if (pd == null) {
                pd = new ProgressDialog(this);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage(getString(R.string.progress_data_dialog_message));
                if (landListTabViewPager.getCurrentItem() == 1) {
                    pd.setCancelable(true);
                    // Cancel dismisses the dialog, clears pd so a later fetch can create a new
                    // one, and cancels the task, whose listener then ignores the result.
                    pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            pd = null;
                            task.cancel(true);
                        }
                    });
                } else {
                    pd.setCancelable(false);
                }
                pd.show();
            }
        }
        if (type != null) {
            task.setType(type);
            // This type is sent once and then replaced by an empty string, so later fetches send
            // "" as the type.
            if (type.equals("extras.createeditpiller")) {
                type = "";
            }
        }
        if (!TextUtils.isEmpty(editSearch.getText().toString())) {
            task.setOptionSearch(editSearch.getText().toString());
        }
        final Prefs preferences = UMApp.getApp().getPrefs();
        // The page comes from preferences; resetPager sets it to 1 before a fresh load.
        int page = preferences.getLastQueriedPage();
        task.setPage(page);
        task.setSearchType(searchType);
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        Date startDate = filter.getDateStart();
        Date endDate = filter.getDateEnd();
        // Example: a start date later than the end date is swapped, so the task still receives an
        // ordered range.
        if (startDate.after(endDate)) {
            // в фильтре пользователь неправильно выставил даты, меняем местами
            Date tmp = startDate;
            startDate = endDate;
            endDate = tmp;
        }
        String dateStart = dateQueryFormat.format(startDate);
        task.setStart_date(dateStart);
        String dateEnd = dateQueryFormat.format(endDate);
        task.setEnd_date(dateEnd);
        // Zone ids and ward ids are sent together in one list.
        List<String> zoneIdList = new ArrayList<>();
        List<Zone> zones = filter.getZones();
        for (Zone z : zones) {
            zoneIdList.add(z.getZoneId());
        }
        List<Ward> wards = filter.getWards();
        for (Ward w : wards) {
            zoneIdList.add(w.getWardId());
        }
        // Example: with 3 zones and 12 wards in the database, 15 selected ids count as unfiltered
        // and none are sent, while 2 selected ids set zoneFiltered and are sent. With nothing
        // selected and non-zero totals, neither branch changes zoneFiltered and no ids are sent.
        if (zoneIdList.size() == (CountAllWard + CountAllZone)) {
            zoneFiltered = false;
        } else {
            if (zoneIdList.size() > 0) {
                zoneFiltered = true;
                task.setZones(zoneIdList);
            }
        }

        if (isMinealFiltered) {
            List<Mineral> list = filter.getMinerals();
            List<String> mineralNames = new ArrayList<>();
            // Only minerals whose isFiltered flag is set are sent, by name.
            for (Mineral m : list) {
                if (m.isFiltered()) {
                    mineralNames.add(m.getName());
                }
            }
            task.setMinerals(mineralNames);
        }
        // Runs after zoneFiltered is recomputed, so the icon matches the request being sent.
        updateFilterIcon();

        task.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean cancelled) {
                // Results are dropped when the activity is finishing or the task was cancelled; in
                // those cases the progress bar is not hidden here.
                if (isFinishing()) {
                    return;
                }
                if (cancelled) {
                    return;
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }
                if (!success && task.getError() != null) {
                    if (task.getError().getCode() == 104) {
                        String url = task.getError().getMessage();
                        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } else if (task.getError().getCode() == 302) {
                        final AlertDialog alert = new AlertDialog(ViewLeaseActivity.this);
                        alert.setMessage(task.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(ViewLeaseActivity.this, FieldAppHomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    } else if (task.getError().getCode() == 409) {
                        UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                        final AlertDialog alert = new AlertDialog(ViewLeaseActivity.this);
                        alert.setMessage(task.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();

                                Intent intent = new Intent(ViewLeaseActivity.this, EditProfileActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    } else if (task.getError().getMessage() != null) {
                        if (isFinishing()) {
                            return;
                        }
                        final AlertDialog alert = new AlertDialog(ViewLeaseActivity.this);
                        if (task.getError().getMessage() != null) {
                            alert.setMessage(task.getError().getMessage());
                        }
                        alert.show();
                    } else {
                        if (isFinishing()) {
                            return;
                        }
                        final AlertDialog alert = new AlertDialog(ViewLeaseActivity.this);
                        alert.setMessage(getString(R.string.error_fetching_reports));
                        alert.show();
                    }
                }
                // New leases are appended rather than replacing the list, so earlier pages stay
                // visible until resetPager clears them.
                if (success && !cancelled) {
                    setLastUpdated(new Date());
                    listLeases.addAll(task.getLease());
                    viewLeaseFragment.setLeaseList(listLeases);
                    leaseMapFragment.setLeaseList(listLeases);

                }
                // The inline progress bar is hidden after both success and failure.
                issuesProgressBar.setVisibility(View.GONE);
            }
        });
        // Below Honeycomb the task uses the default execute; otherwise it runs on the thread pool,
        // so it can run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void selectZone(View view) {
        // Opens the zone picker under RC_GET_ZONES; its result comes back through
        // onActivityResult.
        startActivityForResult(new Intent(this, SelectZoneActivity.class), RC_GET_ZONES);
    }

    public void onMineralClick(View view) {
        Intent intent = new Intent(this, SelectMinertalActivity.class);
        // The picker opens in multi-select mode, starting from the current all-selected state and
        // the names currently shown on the label.
        intent.putExtra("extra_is_all_selected", isAllselected);
        intent.putExtra("extra_is_single_click", false);
        intent.putExtra("extra_request", textSelectedMinerals.getText().toString());
        startActivityForResult(intent, RC_GET_MINERALS);
    }

    public void showAllIssuesClick(View view) {
        resetFilterClick(view);
    }

    public void btnFilterClicked(View view) {
        // Reads the filter-panel state before showContent can close it. Open panel: it closes and,
        // if the filter changed, is saved and paging restarts. Closed panel: the panel opens.
        boolean secondaryMenuShowing = slidingMenu.isSecondaryMenuShowing();
        if (slidingMenu.isShown()) {
            slidingMenu.showContent();
        }
        if (secondaryMenuShowing) {
            slidingMenu.showContent();
            UMApp app = UMApp.getApp();
            if (app.getSearchFilter().isChanged()) {
                try {
                    // A failed save is only logged, so the in-memory filter is still used for the
                    // next fetch.
                    app.getDbHelper().createOrUpdate(app.getSearchFilter());
                } catch (SQLException ex) {
                    LogTag.e(ex.getMessage());
                }
                app.getSearchFilter().setChanged(false);
                onFilterChanged();
            }
        } else {
            slidingMenu.showSecondaryMenu();
        }
    }

    public void resetFilterClick(View view) {
        // Logs an analytics event, then clears every local filter flag so updateLease and
        // updateFilterIcon see an unfiltered state.
        FlurryAgent.logEvent("Approved Lease - Filter Reset clicked");
        isMinealFiltered = false;
        dateFiltered = false;
        selectedMinerals = null;
        isAllselected = true;
        userId = null;
        zoneFiltered = false;
        textSelectedMinerals.setText(R.string.show_all_mineral);
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        try {
            // Resets the shared filter, clears its minerals, saves it and marks it unchanged. A
            // database failure here is rethrown as RuntimeException, unlike the log-only saves
            // elsewhere.
            filter.reset(this, true);
            UMApp.getApp().getSearchFilter().resetSelectedMinerals();
            UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
            UMApp.getApp().getSearchFilter().setChanged(false);
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
        // Labels are redrawn from the dates that reset just produced.
        tfStartDate.setText(dateFormat.format(filter.getDateStart()));
        tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
        showDateDifference();
        tfZone.setText(R.string.show_all_zones);
        // Closes the panel and clears the search text before onFilterChanged restarts paging.
        slidingMenu.showContent();
        editSearch.setText("");
        tvReset.setVisibility(View.INVISIBLE);
        onFilterChanged();

    }

    /**
     * Empties listLeases and the paging preferences, shows the list fragment's refreshing state,
     * updates the icon and clears the change flag so the same edit is not handled twice.
     */
    private void onFilterChanged() {
        resetPager();
        viewLeaseFragment.setRefreshing();
        updateFilterIcon();
        UMApp app = UMApp.getApp();
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }

    }

    @Override
    public void onBackPressed() {
        // An open sliding menu is closed first; only a second back press leaves the screen.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            if (isLeaseDeleted) {
                Intent intent = new Intent();
                intent.putExtra("action", "delete");
                setResult(RESULT_OK, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void onBackClick(View v) {
        // Same result rule as onBackPressed, but it finishes even while a menu is open.
        if (isLeaseDeleted) {
            Intent intent = new Intent();
            intent.putExtra("action", "delete");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    private void setLastUpdated(Date date) {
        final Prefs preferences = UMApp.getApp().getPrefs();
        // Stored as whole seconds in an int. Example: 1,700,000,000,000 ms becomes 1,700,000,000.
        int val = (int) (date.getTime() / 1000);
        preferences.setLastUpdated(val);
        setLastUpdated();
    }


    private void setLastUpdated() {
        String s = getResources().getString(R.string.last_updated);
        final Prefs preferences = UMApp.getApp().getPrefs();
        int lastUpdated = preferences.getLastUpdated();
        // Multiplying by 1000L makes the product a long. Example: 1,700,000,000 seconds times 1000
        // is past the int range, and the long keeps the milliseconds value intact.
        Date d = new Date(lastUpdated * 1000L);
        s = s + " " + SimpleDateFormat.getDateTimeInstance().format(d);
    }

    private void updateFilterIcon() {
        int resId = R.drawable.home_filter_default;
        boolean defaultState = true;
        // defaultState stays true only with no mineral filter, no zone filter and no userId. That
        // state shows home_filter; any active filter shows home_filter_default.
        defaultState = !isMinealFiltered;
        defaultState = !zoneFiltered && defaultState;
        defaultState = userId == null && defaultState;
        if (defaultState) {
            resId = R.drawable.home_filter;
        }
        ibFilter.setImageResource(resId);
    }

    private void resetPager() {
        // Clearing the shared list also empties what both fragments hold. The next fetch queries
        // page 1, with received page and page count back at 0.
        listLeases.clear();
        Prefs preferences = UMApp.getApp().getPrefs();
        preferences.setLastQueriedPage(1);
        preferences.setLastReceivedPage(0);
        preferences.setPagesCount(0);

    }

    public void btnMenuClicked(View view) {
        // The filter panel, if open, is closed first. The primary menu is opened only when the
        // sliding menu view is shown.
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }
        if (!slidingMenu.isShown()) {
            slidingMenu.showContent();
        } else {
            slidingMenu.showMenu();

        }
    }

    private void initMenu() {
        slidingMenu = new SlidingMenu(this);
        // Closing either side of the menu saves a changed filter and restarts paging, the same as
        // the filter button's close path.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                UMApp app = UMApp.getApp();
                if (app.getSearchFilter().isChanged()) {
                    try {
                        app.getDbHelper().createOrUpdate(app.getSearchFilter());
                    } catch (SQLException ex) {
                        LogTag.e(ex.getMessage());
                    }
                    onFilterChanged();

                    app.getSearchFilter().setChanged(false);


                }
            }
        });
        // The filter panel is built once; a database error while building it is fatal.
        if (filter == null) {
            try {
                filter = getFilterView();
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
                throw new RuntimeException(e);
            }
        }
        // The filter panel becomes the right-hand secondary menu that btnFilterClicked toggles.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        ivBack.setVisibility(View.VISIBLE);
        slidingMenu.setSecondaryMenu(filter);
        updateFilterIcon();
        UMApp app = UMApp.getApp();
        // Building the panel can set dates on the filter; clearing the flag keeps that setup from
        // counting as a user edit.
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }

    }

    private View getFilterView() throws SQLException {
        SearchFilter sf = UMApp.getApp().getSearchFilter();
        // Minerals are loaded into the shared filter before setMinerals reads them.
        sf.loadMinerals();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.filter_lease, null);
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        textSelectedMinerals = (TypefaceTextView) view.findViewById(R.id.textSelectedMineral);
        tfZone = (TypefaceTextView) view.findViewById(R.id.tfZone);
        TypefaceTextView btnDone = (TypefaceTextView) view.findViewById(R.id.btnDone);
        btnDone.setVisibility(View.GONE);
        tfStartDate = (TypefaceTextView) view.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) view.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView) view.findViewById(R.id.tfDateCount);
        List<Zone> allZones = UMApp.getApp().getDbHelper().getAll(Zone.class);
        List<Ward> allWards = UMApp.getApp().getDbHelper().getAll(Ward.class);
        List<Ward> selectedList = sf.getSelectedWard();
        String zonelist = "";
        // Totals are kept for updateLease's "all zones" comparison.
        CountAllZone = allZones.size();
        CountAllWard = allWards.size();
        // The label shows "all zones" when nothing or every zone is selected. Otherwise it lists
        // zone names, each followed by ';', and the final ';' is removed, so zones A and B give
        // "A;B".
        if (filter.getZones().size() == 0 && filter.getWards().size() == 0) {
            zonelist = getString(R.string.show_all_zones);
        } else {
            if (filter.getZones().size() == allZones.size()) {
                zonelist = getString(R.string.show_all_zones);
            } else {
                for (Ward ward : selectedList) {
                    countSelectedWards++;
                    if (countSelectedWards == 1) {
                        ward.getName();
                    }
                }
                List<Zone> zones = sf.getZones();
                for (Zone zone : zones) {
                    zonelist += String.format("%s;", zone.getName());
                }
                // Example: with only wards selected and the first ward's zone id matching zone
                // "East" case-insensitively, the label becomes "East".
                if (TextUtils.isEmpty(zonelist)) {
                    // no zone selected directly: show the zone of the first selected ward
                    Iterator<Ward> it = selectedList.iterator();
                    if (it.hasNext()) {
                        Ward ward = it.next();
                        Zone currentzone = null;
                        for (int i = 0; i < allZones.size(); i++) {
                            if (ward.getZoneId().equalsIgnoreCase(allZones.get(i).getZoneId())) {
                                currentzone = allZones.get(i);
                                break;
                            }
                        }
                        if (currentzone != null)
                            zonelist += String.format("%s;", currentzone.getName());
                    }
                }
                if (!TextUtils.isEmpty(zonelist))
                    zonelist = zonelist.substring(0, zonelist.length() - 1);
            }
        }
        tfZone.setText(zonelist);
        // Missing dates default to a range from seven days ago up to now.
        if (filter.getDateStart() == null || filter.getDateEnd() == null) {
            Calendar cal = Calendar.getInstance();
            filter.setDateEnd(cal.getTime());
            cal.add(Calendar.DATE, -7);
            filter.setDateStart(cal.getTime());
        }
        tfStartDate.setText(dateFormat.format(filter.getDateStart()));
        tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
        setMinerals();
        showDateDifference();
        tfZone.setText(zonelist);
        return view;
    }

    private void setMinerals() throws SQLException {
        // Counters and flags are reset so each call recomputes them from the filter.
        selectedMinerals = "";
        countSelectedMinerals = 0;
        isAllselected = true;
        SearchFilter filter = UMApp.getApp().getSearchFilter();

        countAllMinerals = UMApp.getApp().getDbHelper().getAll(Mineral.class).size();
        // When the filter has no minerals or every mineral, the label is not changed here.
        if (filter.getMinerals().size() == 0) {
            selectedMinerals = getString(R.string.show_all_mineral);
        } else {
            if (filter.getMinerals().size() == countAllMinerals) {
                selectedMinerals = getString(R.string.show_all_mineral);
            } else {
                List<Mineral> list = filter.getMinerals();
                // Example: 5 minerals in the database and a filter list of 3, with Coal and Sand
                // marked. The label becomes "Coal,Sand" after the trailing comma is removed,
                // isAllselected is false, and isMinealFiltered becomes true.
                for (Mineral mineral : list) {
                    if (mineral.isFiltered()) {
                        countSelectedMinerals++;
                        selectedMinerals += mineral.getName() + ",";
                    } else {
                        isAllselected = false;
                    }
                }

                // The count comparison decides the final all-selected state, overriding the
                // per-item result from the loop.
                if (countAllMinerals == countSelectedMinerals) {

                    isAllselected = true;
                } else {
                    isAllselected = false;
                }
                textSelectedMinerals.setText(selectedMinerals.substring(0,
                        selectedMinerals.length() - 1));
            }
        }
        isMinealFiltered = !isAllselected;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result, as when the picker is left without choosing, changes nothing.
        if (data == null)
            return;
        if (resultCode == RC_GET_ZONES) {
            Bundle ext = data.getExtras();
            String request = ext.getString("extra_request");
            tfZone.setText(request);
        } else if (requestCode == RC_GET_MINERALS) {
            // Reloads the filter's minerals, then sets the label and isMinealFiltered from the
            // picker's all-selected flag, which controls whether the next fetch sends a mineral
            // list.
            UMApp.getApp().getSearchFilter().loadMinerals();
            isAllselected = data.getExtras().getBoolean("extra_is_all_selected");
            String request = data.getExtras().getString("extra_request");
            int cnt = data.getExtras().getInt("extra_count");
            if (!isAllselected) {
                textSelectedMinerals.setText(request);
            } else {
                textSelectedMinerals.setText(R.string.show_all_mineral);
            }
            isMinealFiltered = !isAllselected;
        }
    }

    public void selectDate(final View view) {

        // The dialog opens on the filter's current start or end date, depending on which row was
        // tapped.
        final Calendar calBefore = Calendar.getInstance();
        final SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

        if (view.getId() == R.id.llStartDate) {
            calBefore.setTime(searchFilter.getDateStart());

        } else if (view.getId() == R.id.llEndDate) {
            calBefore.setTime(searchFilter.getDateEnd());
        }
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // dateFiltered becomes true only when the year, month or day differs from the old
                // date. Picking the same date leaves it as it was, and once true it stays true.
                if (calBefore.get(Calendar.YEAR) != year) {
                    dateFiltered = true;
                } else if (calBefore.get(Calendar.MONTH) != month) {
                    dateFiltered = true;
                } else if (calBefore.get(Calendar.DAY_OF_MONTH) != day) {
                    dateFiltered = true;
                }
                // Calendar.getInstance keeps the current time of day; only the date fields are
                // replaced.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
                String result = dateFormat.format(cal.getTime());
                if (view.getId() == R.id.llStartDate) {
                    searchFilter.setDateStart(cal.getTime());
                    tfStartDate.setText(result);

                } else if (view.getId() == R.id.llEndDate) {
                    searchFilter.setDateEnd(cal.getTime());
                    tfEndDate.setText(result);
                }
                // Marking the filter changed makes closing the panel save it and reload the
                // results.
                if (dateFiltered)
                    UMApp.getApp().getSearchFilter().setChanged(true);
                showDateDifference();
            }
        };
        // DatePickerDialog and Calendar both use 0-based months, so the values pass through
        // without adjustment.
        DatePickerDialog dlg = new DatePickerDialog(this, listener,
                calBefore.get(Calendar.YEAR),
                calBefore.get(Calendar.MONTH),
                calBefore.get(Calendar.DAY_OF_MONTH));
        dlg.show();
    }

    private void showDateDifference() {
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        try {
            // The format and parse round trip drops the time of day, so both dates become midnight
            // in the default time zone.
            Date firstDate = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateStart()));
            Date secondDate = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateEnd()));
            Date minDate = null, maxDate = null;
            // Ordering by compareTo makes the count the same whichever date is later.
            int cmp = secondDate.compareTo(firstDate);
            if (cmp > 0) {
                minDate = firstDate;
                maxDate = secondDate;
            } else {
                minDate = secondDate;
                maxDate = firstDate;
            }

            long diff = maxDate.getTime() - minDate.getTime();
            // Rounding absorbs a daylight-saving shift, so a 23 or 25 hour gap counts as 1 day.
            long days = Math.round(diff / (1000.0 * 60 * 60 * 24));
            System.out.print(days + " days, ");
            // The count includes both ends: the same day shows "Days: 1", and the default week-ago
            // range shows 8.
            tfDateCount.setText("Days: " + (days + 1));
        } catch (
                ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "lease_detail" carries a list position and the updated InnerLease; "lease_delete"
            // carries a position and the deleted lease's "issueId".
            if (intent.getAction().equalsIgnoreCase("lease_detail")) {
                Bundle extras = intent.getExtras();
                int position = extras.getInt(LeaseDetailsActivity.EXTRA_ISSUE_POSITION);
                InnerLease result = (InnerLease) extras.getSerializable(LeaseDetailsActivity.EXTRA_ISSUE);

                onDetailActionReceive(position, result);
            }
            if (intent.getAction().equalsIgnoreCase("lease_delete")) {
                Bundle extras = intent.getExtras();
                int position = extras.getInt(LeaseDetailsActivity.EXTRA_ISSUE_POSITION);
                String issueid = extras.getString("issueId");

                onDelteLeaseReceive(position, issueid);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered twice in initControls.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private void onDelteLeaseReceive(int position, String id) {
        // The lease is removed by position only when the position is within the list.
        if (listLeases.size() > position) {
            listLeases.remove(position);
            viewLeaseFragment.setLeaseList(listLeases);

        }
        // Deleting the caller's selected lease hides the Done button and sets isLeaseDeleted for
        // the back paths; checkforselectedList runs in every case.
        if (selectedLeaseIdToReturn != null) {
            if (selectedLeaseIdToReturn.equals(id)) {
                viewLeaseFragment.hideBtnDone();
                isLeaseDeleted = true;
                viewLeaseFragment.checkforselectedList();
            } else {
                viewLeaseFragment.checkforselectedList();
            }
        } else {
            viewLeaseFragment.checkforselectedList();
        }

    }

    private void onDetailActionReceive(int position, InnerLease leaseInfo) {
        // Positions outside the list are ignored, with no redraw.
        if (listLeases.size() > position) {
            listLeases.set(position, leaseInfo);
        } else {
            return;
        }

        if (type != null) {
            // In a bookmarked listing a lease that is no longer bookmarked is dropped. In a
            // commented listing it is dropped when it has no comments or none by the user id
            // stored in Prefs. Otherwise the replaced entry is redrawn in both tabs.
            if (type.contains("bookmarked")) {
                if (!leaseInfo.isBookmarked()) {
                    listLeases.remove(position);
                    viewLeaseFragment.setLeaseList(listLeases);
                    leaseMapFragment.setLeaseList(listLeases);
                }
            } else if (type.contains("commented")) {
                if (leaseInfo.getLatest_comments().size() == 0) {
                    listLeases.remove(position);
                    viewLeaseFragment.setLeaseList(listLeases);
                    leaseMapFragment.setLeaseList(listLeases);
                } else {
                    boolean isUserFound = false;
                    for (int i = 0; i < leaseInfo.getLatest_comments().size(); i++) {
                        if (leaseInfo.getLatest_comments().get(i).getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
                            isUserFound = true;
                            break;
                        }
                    }
                    if (!isUserFound) {
                        listLeases.remove(position);
                        viewLeaseFragment.setLeaseList(listLeases);
                        leaseMapFragment.setLeaseList(listLeases);
                    }
                }
            } else {
                if (viewLeaseFragment != null) {
                    viewLeaseFragment.setLeaseList(listLeases);
                    leaseMapFragment.setLeaseList(listLeases);

                }
            }
        } else {
            if (viewLeaseFragment != null) {
                viewLeaseFragment.setLeaseList(listLeases);
                leaseMapFragment.setLeaseList(listLeases);
            }
        }

    }

    public void Hide_Keyboard(Activity activity) {
        // When nothing has focus, getCurrentFocus returns null; the resulting exception is caught
        // and only printed.
        try {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
