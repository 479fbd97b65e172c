/*
 * Lists FS orders fetched from the server page by page, and lets the user narrow them by a date
 * range, by search text, and by the type and assign-to-me options passed in the starting intent.
 * getFSOrder builds an UpdateFSOrderTask from the app-wide SearchFilter, the search box and the
 * page number kept in Prefs. Its listener appends each page to listFSOrder, which the adapter
 * draws. Paging state lives in Prefs: resetPager restarts it at page one, and binding the last row
 * calls onLastRowShown to request the next page. The date range is edited in a sliding filter
 * panel, and closing the panel after a change saves the filter to the database and clears the
 * list. Tapping an order either returns it to the caller or opens its details, and a deleted
 * result from the details screen removes the order from the list.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.leaseinspection.ViewLeaseReportPDFActivity;
import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.model.Office;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.network.result.FSOrderResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateFSOrderTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.InputWatcher;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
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

/**
 * This activity shows the FS orders.
 * It will get FS orders from the server then show them in the list
 */
public class ViewFSOrderActivity extends RoboActivity{

   /**
    * Backing list shared by the adapter, the click handler and DeleteIssue. Pages are appended
    * with addAll, so it grows across pages until resetPager or a filter change clears it.
    */
   private List<FSOrder> listFSOrder = new ArrayList<>();
    private PullToRefreshListView lvFSOrders;
    public static final String TAG = "log_tag";
    private Date dateSelected;
    /**
     * The most recently started task. The completion listener compares its own task with this
     * field, so a task that has been replaced reports nothing to the UI.
     */
    private UpdateFSOrderTask updateFSOrderTask;

    /**
     * Request code for the details screen; onActivityResult only acts on results carrying this
     * code.
     */
    public static final int RC_INNER_DETIALS = 88;

    private ViewFSOrderAdapter viewFSOrderAdapter;


    /**
     * Format used for the start and end dates shown in the filter panel, with US month names.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    /**
     * Format used for dates sent to the server and for parsing order dates. showDateDifference
     * also uses it to drop the time of day.
     */
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Row display format for order dates; unlike the two above, it takes the device's default
     * locale.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * While this is true, getFSOrder returns without starting a request; the success branch of the
     * task listener sets it back to false.
     */
    boolean isDateFilterRunning = false;
    boolean  dateFiltered = false;
    @InjectView(R.id.ivClose) private ImageView ivClose;
    @InjectView(R.id.lNoIssues) private ViewGroup lNoIssues;
    @InjectView(R.id.llSearchView) private LinearLayout llSearchView;
    @InjectView(R.id.issuesProgressBar) private ProgressBar issuesProgressBar;
    /**
     * Highest row position the adapter has bound so far. getView compares it with the last index
     * so that each new last row asks for the next page only once.
     */
    private int lastShownIssue = 0;
    private ImageView ivBack;
    private ProgressDialog pd;
    @InjectView(R.id.tvReset) private TextView tvReset;
    @InjectView(R.id.editSearch) private EditText editSearch;
    @InjectView(R.id.tfTitle)private TextView tfTitle;
    @InjectView(R.id.ibFilter) private ImageButton ibFilter;
    /**
     * Values from the intent extras. When no extras are given, the title stays empty, type stays
     * null (so no type is sent) and both flags stay false.
     */
    private String title="";
    private boolean isAssignToMe;
    private String type;
    private boolean isForResult;

    private TextView tfStartDate;
    private TextView tfEndDate;
    private TextView tfDateCount;
    private View filter;
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. InitControls sets ivBack and creates the adapter,
        // and initMenu then uses ivBack. getFSOrder needs the adapter, and it needs the filter
        // dates that initMenu resets through getFilterView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_fs_orders);

        // read the options passed by the caller
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            if (extras.containsKey("title"))
                title =  extras.getString("title");

            if (extras.containsKey("type"))
              type =  extras.getString("type");


            if (extras.containsKey("assign_to_me")) {
                isAssignToMe = extras.getBoolean("assign_to_me");
            }

            if (extras.containsKey("is_for_result")) {
                isForResult = extras.getBoolean("is_for_result");
            }
        }

        // Starts paging from page one with an empty list, so page numbers left in Prefs from an
        // earlier screen are not reused.
        resetPager();
        InitControls();
        initMenu();
        getFSOrder();
    }

    /**
     * Wires the list, the pull-to-refresh handler and the search box. It must run before initMenu
     * and getFSOrder, which use the fields it sets.
     */
    void InitControls(){
        ivBack = (ImageView)findViewById(R.id.ivBack);
        // The watcher gets ivClose, the clear icon whose click handler onEditTextClear empties the
        // box.
        editSearch.addTextChangedListener(new InputWatcher(null,ivClose));
        dateSelected = Calendar.getInstance().getTime();
        lvFSOrders = (PullToRefreshListView) findViewById(R.id.lvFSOrders);
        lvFSOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the pull-to-refresh header row as 0, so the order index is
                // position minus one. In pick mode the whole order goes back to the caller as a
                // Serializable extra; otherwise only its id is passed to the details screen.
                if(isForResult){
                    Intent returnIntent = new Intent(ViewFSOrderActivity.this,FSOrderDetailsActivity.class);
                    returnIntent.putExtra("fsorder",(Serializable) listFSOrder.get(position-1));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }else{
                    Intent intent = new Intent(ViewFSOrderActivity.this, FSOrderDetailsActivity.class);
                    intent.putExtra("fsOrder_id", listFSOrder.get(position - 1).getId());
                    startActivityForResult(intent, RC_INNER_DETIALS);
                }
            }
        });
        lvFSOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while online resets paging and reloads page one. Offline, it only ends
                // the refresh indicator, and the current rows stay in place.
                lNoIssues.setVisibility(View.GONE);
                LogTag.d("getFSOrder elvOfficer onRefresh");
                if (!noInternet()) {
                    resetPager();
                    getFSOrder();
                } else {
                    setListUpdated();
                }
            }
        });

        viewFSOrderAdapter = new ViewFSOrderAdapter();
        lvFSOrders.setAdapter(viewFSOrderAdapter);


        // Only the keyboard's search action is handled. Empty text returns false, so nothing
        // changes. Otherwise the list is cleared and put into its refreshing state, and the typed
        // text is read later by getFSOrder.
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            InputMethodManager imm = (InputMethodManager)getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                            if (TextUtils.isEmpty(editSearch.getText()))
                                return false;
                            tvReset.setVisibility(View.VISIBLE);
                            lNoIssues.setVisibility(View.GONE);
                            lvFSOrders.setRefreshingLabel("Applying Filters...");
                            lvFSOrders.setRefreshing();
                            listFSOrder.clear();
                            viewFSOrderAdapter.notifyDataSetChanged();
                            handled = true;
                        }
                        return handled;
                    }
                    });
    }

    /**
     * Ends the pull-to-refresh indicator 100 ms after being called, by posting onRefreshComplete
     * on a Handler instead of calling it directly.
     */
    private void setListUpdated(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lvFSOrders.onRefreshComplete();

            }
        }, 100);
    }

    public void onEditTextClear(View view)
    {
        editSearch.setText("");
    }



    /**
     * Click handler named in the layout. It first closes the filter panel if it is open, then
     * toggles between the content and the main menu.
     */
    public void btnMenuClicked(View view){
        if(slidingMenu.isSecondaryMenuShowing())
            slidingMenu.showContent();
        if (!slidingMenu.isShown())
            slidingMenu.showContent();
        else
            slidingMenu.showMenu();
    }
    /**
     * Clears the search text and hides the reset link, then empties the list and puts it into the
     * refreshing state, so the next load runs without the search option.
     */
    public void onResetSearchClick(View view)
    {
        editSearch.setText("");
        editSearch.clearFocus();
        tvReset.setVisibility(View.INVISIBLE);
        lNoIssues.setVisibility(View.GONE);
        lvFSOrders.setRefreshingLabel("Applying Filters...");
        lvFSOrders.setRefreshing();
        listFSOrder.clear();
        viewFSOrderAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the sliding menu with the filter panel on the right as its secondary menu. The panel
     * view is built only once, and a database error while building it is rethrown as a
     * RuntimeException.
     */
    private void initMenu() {

        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);

        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                // Runs when the panel closes. Only a changed filter is saved and applied. A failed
                // save is just logged, and the list is still cleared and the change flag reset.
                UMApp app = UMApp.getApp();
                if(app.getSearchFilter().isChanged()){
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
            if(filter == null) {
                try {
                    filter = getFilterView();
                } catch (SQLException e) {
                    LogTag.e(e.getMessage());
                    throw new RuntimeException(e);
                }
            }

            slidingMenu.setMode(SlidingMenu.RIGHT);

        ivBack.setVisibility(View.VISIBLE);
        slidingMenu.setSecondaryMenu(filter);
        updateFilterIcon();
        // Clears any pending change flag so that a close of the menu with no user edit does not
        // save the filter or clear the list.
        UMApp app = UMApp.getApp();
        if(app.getSearchFilter().isChanged()){
            app.getSearchFilter().setChanged(false);
        }
    }
    /**
     * Shared by the close listener, the filter button and resetFilterClick. It empties the list,
     * puts it into its refreshing state and redraws the filter icon.
     */
    private void onFilterChanged(){
        lNoIssues.setVisibility(View.GONE);
        lvFSOrders.setRefreshingLabel("Applying Filters...");
        lvFSOrders.setRefreshing();
        listFSOrder.clear();
        viewFSOrderAdapter.notifyDataSetChanged();
        updateFilterIcon();
    }
    private void updateFilterIcon(){
        // Overwrites the local flag with the app-wide value. When no date filter is active the
        // icon is home_filter, and when one is active it is home_filter_default.
        dateFiltered =  UMApp.getApp().isDateFiltered();

        int defaultFilter = !dateFiltered ? R.drawable.home_filter : R.drawable.home_filter_default;
        ibFilter.setImageResource(defaultFilter);
    }

    /**
     * Click handler for the empty-state view. It hides that view and clears every filter through
     * resetFilterClick.
     */
    public void showAllIssuesClick(View view)
    {
        lNoIssues.setVisibility(View.GONE);
        resetFilterClick(view);
    }
    /**
     * If the main menu is open it is closed first. If the filter panel is open it is closed, and a
     * changed filter is saved and applied as in the close listener. Otherwise the filter panel is
     * opened.
     */
    public void btnFilterClicked(View view){
        if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing())
        {
            slidingMenu.showContent();
        }
        if(slidingMenu.isSecondaryMenuShowing()){
            slidingMenu.showContent();
            UMApp app = UMApp.getApp();
            if(app.getSearchFilter().isChanged()){
                try {
                    app.getDbHelper().createOrUpdate(app.getSearchFilter());
                } catch (SQLException e) {
                    LogTag.e(e.getMessage());
                }
                onFilterChanged();
                app.getSearchFilter().setChanged(false);
            }
        }
        else
            slidingMenu.showSecondaryMenu();
    }
    /**
     * The id of the tapped row chooses which bound is edited, and the picker opens on that bound's
     * current value.
     */
    public  void selectDate(final View view){
        final Calendar calBefore = Calendar.getInstance();
        final SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        if( view.getId() == R.id.llStartDate)
            calBefore.setTime(searchFilter.getDateStart());
        else if( view.getId() == R.id.llEndDate)
            calBefore.setTime(searchFilter.getDateEnd());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // Calendar months and the picker's month argument are both zero-based, so
                // comparing year, month and day separately detects any change of day. Once set,
                // dateFiltered stays true until resetFilterClick or updateFilterIcon overwrites
                // it, so re-picking the same day after an earlier change still marks the filter
                // changed.
                if(calBefore.get(Calendar.YEAR) != i)
                    dateFiltered = true;
                else if(calBefore.get(Calendar.MONTH) != i1)
                    dateFiltered = true;
                else if(calBefore.get(Calendar.DAY_OF_MONTH) != i2)
                    dateFiltered = true;
                // Starts from the current moment and replaces only the date, so the stored bound
                // keeps the current time of day. The day count and the server query ignore that
                // time.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR ,i);
                cal.set(Calendar.MONTH ,i1);
                cal.set(Calendar.DAY_OF_MONTH ,i2);
                String dateFor = dateFormat.format(cal.getTime());
                if(view.getId() == R.id.llStartDate) {
                    searchFilter.setDateStart(cal.getTime());
                    tfStartDate.setText(dateFor);

                }else if( view.getId() == R.id.llEndDate) {
                    searchFilter.setDateEnd(cal.getTime());
                    tfEndDate.setText(dateFor);
                }
                if(dateFiltered){
                    UMApp.getApp().getSearchFilter().setChanged(true);
                }
                showDateDifference();
            }
        },calBefore.get(Calendar.YEAR),calBefore.get(Calendar.MONTH),calBefore.get(Calendar.DATE) ).show();
    }

    /**
     * Inflates the filter panel, resets the filter's dates, and fills the start, end and day-count
     * labels. It must run before selectDate, showDateDifference or resetFilterClick touch those
     * labels.
     */
    private View getFilterView() throws SQLException {
        View view = getLayoutInflater().inflate(R.layout.filter_fs_order, null);
        tfStartDate = (TypefaceTextView)view.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView)view.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView)view.findViewById(R.id.tfDateCount);
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        searchFilter.resetDates();
        tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
        tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));
        showDateDifference();

        UMApp.getApp().getDbHelper().getAll(Office.class);
        return view;
    }

    private void showDateDifference(){

        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

        try {
            // Formatting to yyyy-MM-dd and parsing back truncates each bound to midnight, so only
            // calendar days are compared.
            Date dateFrom = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateStart()));
            Date dateTo = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateEnd()));

            long diff;
            // Takes the absolute difference, so the count is the same whichever bound is later.
            if (dateTo.compareTo(dateFrom) > 0) {
               diff = dateTo.getTime() - dateFrom.getTime();
            } else {
                diff = dateFrom.getTime() - dateTo.getTime();
            }

            // 1000 × 60 × 60 × 24 = 86,400,000, which fits in an int before it is widened.
            // Math.round keeps a 23- or 25-hour daylight-saving day counted as 1.
            long daysInMilli = 1000 * 60 * 60 * 24;
            long daysDiff = Math.round((double) diff / daysInMilli);
            System.out.print(daysDiff+" days, ");
            // The count includes both ends. Equal bounds give a diff of 0, shown as "Days: 1".
            // Bounds 259,200,000 ms apart give 3, shown as "Days: 4".
            tfDateCount.setText("Days: " +  (daysDiff+1));

        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the search text, the date flag and the stored filter, and saves the result with the
     * change flag off. A save failure is rethrown as a RuntimeException. It then refreshes the
     * panel labels, closes the menu and empties the list through onFilterChanged.
     */
    public void resetFilterClick(View view){
        dateFiltered = false;
        editSearch.setText("");
        tvReset.setVisibility(View.GONE);
        final SearchFilter searchFilter =  UMApp.getApp().getSearchFilter();
        try {
            searchFilter.reset(this, true );
            UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
            UMApp.getApp().getSearchFilter().setChanged(false);
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
        tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
        tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));
        slidingMenu.showContent();
        showDateDifference();
        onFilterChanged();
    }

    /**
     * Starts one page request built from the current filter, search text, type, assign-to-me flag
     * and Prefs page. It does nothing while isDateFilterRunning is set or when there is no
     * connection.
     */
    public void getFSOrder() {
        if(isDateFilterRunning)
            return ;
        if(noInternet())
            return;

        viewFSOrderAdapter.notifyDataSetChanged();
        // The separate progress bar appears only when no pull-to-refresh is running, so two
        // indicators are not shown at once.
        if (lvFSOrders != null && !lvFSOrders.isRefreshing()) {
            issuesProgressBar.setVisibility(View.VISIBLE);
        }

        dateQueryFormat.format(this.dateSelected);
        final UpdateFSOrderTask task = new UpdateFSOrderTask(this);
        updateFSOrderTask = task;
        updateFSOrderTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean isCanceled) {
                if(pd != null && pd.isShowing())
                    pd.dismiss();
                // A completion from a task that has since been replaced is ignored, for example
                // one cancelled by onLastRowShown.
                if (task != updateFSOrderTask)
                    return;
                FSOrderResult result = task.getResult();
                if(!success) {
                    lvFSOrders.onRefreshComplete();
                    issuesProgressBar.setVisibility(View.GONE);
                    if (result == null || result.getError() == null)
                        return;
                    if (result.getError().getCode() == 104) {
                        String url = result.getError().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } else if (result.getError().getCode() == 302) {
                        final AlertDialog alert = new AlertDialog(ViewFSOrderActivity.this);
                        alert.setMessage(result.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                Prefs prefs = UMApp.getApp().getPrefs();
                                prefs.setLogged(false);
                                Intent intent = new Intent(ViewFSOrderActivity.this, FieldAppHomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    }
                }
                else{
                    isDateFilterRunning = false;
                    // A cancelled task leaves the indicators and the list as they are, because the
                    // task that replaced it owns them.
                    if(!isCanceled) {
                        lvFSOrders.onRefreshComplete();
                        issuesProgressBar.setVisibility(View.GONE);
                    }
                    if(success) {
                        if (!isCanceled) {
                            listFSOrder.addAll(task.getFSOrder());
                            viewFSOrderAdapter.notifyDataSetChanged();
                        }
                    }
                    // An empty result shows the empty-state view and hides the search bar; any
                    // rows do the reverse.
                    lNoIssues.setVisibility(listFSOrder.size() == 0 ? View.VISIBLE : View.GONE);
                    llSearchView.setVisibility(listFSOrder.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
        SearchFilter filter = UMApp.getApp().getSearchFilter();
        Date dateStart = filter.getDateStart();
        Date dateEnd  = filter.getDateEnd();
        // When the start is not after the end, the two are swapped. Either way dateEnd ends up
        // holding the earlier day and dateStart the later one, so the server always gets start ≤
        // end, whatever order the user picked.
        if(!dateStart.after(dateEnd)) {
            Date temp = dateStart;
            dateStart = dateEnd;
            dateEnd = temp;
        }
        String start_date = dateQueryFormat.format(dateEnd);
        updateFSOrderTask.setStart_date(start_date);
        String end_date = dateQueryFormat.format(dateStart);
        updateFSOrderTask.setEnd_date(end_date);
        updateFSOrderTask.setAssignToMe(isAssignToMe);
        // The search option is sent only when the box holds text.
        if(!TextUtils.isEmpty(editSearch.getText().toString()))
            updateFSOrderTask.setOptionSearch(editSearch.getText().toString());
        if(type !=null){
            updateFSOrderTask.setType(type);
        }
        Prefs prefs= UMApp.getApp().getPrefs();
        // The page to fetch comes from Prefs: 1 after resetPager, or a higher number after
        // onLastRowShown increments it.
        int page = prefs.getLastQueriedPage();
        updateFSOrderTask.setPage(page);
        updateFilterIcon();
        // From Honeycomb on, AsyncTasks run one at a time unless given the thread-pool executor,
        // so that executor lets this request run alongside other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

            updateFSOrderTask.execute();
        } else {
            updateFSOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }
    public void btnBackClick(View view) {
        finish();
    }

    /**
     * True only when the page count is known and pages remain unreceived. For example, with
     * pagesCount 3 and lastReceivedPage 2 it returns true, and with 3 and 3 it returns false.
     * After resetPager the count is 0, so it returns false.
     */
    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int lastReceivedPage = prefs.getLastReceivedPage();
        int pagesCount = prefs.getPagesCount();
        return (pagesCount != 0 && lastReceivedPage < pagesCount);
    }

    /**
     * Called from getView when a new last row is bound. With pagesCount 3 and lastQueriedPage 1,
     * it stores page 2 and fetches it, and at page 3 it stops. While the count is still 0 nothing
     * is requested. Any running request is cancelled before the next one starts, and the new
     * results are appended to the list.
     */
    private void onLastRowShown() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int lastQueriedPage = prefs.getLastQueriedPage();
        int pagesCount = prefs.getPagesCount();


        if (pagesCount > 0) {
            if (lastQueriedPage < pagesCount) {
                lastQueriedPage++;
                prefs.setLastQueriedPage(lastQueriedPage);
                if (updateFSOrderTask != null && updateFSOrderTask.getStatus() == AsyncTask.Status.RUNNING){
                    updateFSOrderTask.cancel(true);
                }
                getFSOrder();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on results from the details screen. A missing intent is ignored, and the
        // action "deleted" (any case) removes the order whose id comes under the lease-report id
        // extra key.
        if (requestCode == ViewFSOrderActivity.RC_INNER_DETIALS) {
            if (data == null) {
                return;
            }

            String result = data.getStringExtra("action");
            if (result.equalsIgnoreCase("deleted")) {
                String st=data.getStringExtra(ViewLeaseReportPDFActivity.EXTRA_LEASE_REPORT_ID);
                DeleteIssue(st);
            }
        }
    }

    /**
     * Scans a snapshot of the list and removes the first order whose id matches, ignoring case.
     * The loop breaks at once, so index i is the same in the copy and in the live list. An empty
     * list afterwards resets paging, so the next load starts again at page one.
     */
    private void DeleteIssue(String id){
        List<FSOrder> copy = new ArrayList<>();
        copy.addAll(listFSOrder);
        for (int i = 0; i < copy.size(); i++){
            if(copy.get(i).getId().equalsIgnoreCase(id)){
                listFSOrder.remove(i);
                break;
            }
        }
        if(listFSOrder.size() == 0){
            resetPager();
        }
        if(viewFSOrderAdapter != null){
            viewFSOrderAdapter.notifyDataSetChanged();
        }
        lNoIssues.setVisibility(listFSOrder.size() == 0 ? View.VISIBLE : View.GONE);
        llSearchView.setVisibility(listFSOrder.size() > 0 ? View.VISIBLE : View.GONE);
    }
    /**
     * Resets paging to page 1 queried, 0 received and a page count of 0 (unknown), and clears the
     * list. Until a response supplies a count, hasMoreItems is false and onLastRowShown does
     * nothing.
     */
    private void resetPager() {
        lastShownIssue = 0;
        listFSOrder.clear();
        Prefs prefs = UMApp.getApp().getPrefs();
        prefs.setLastQueriedPage(1);
        prefs.setLastReceivedPage(0);
        prefs.setPagesCount(0);
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView tvAuthor,tvOrderNumber;
        TextView tvOrderDate;
        TextView tvOrderCreatedAt;
        ImageView ivOrderImage;
        public ViewGroup loadingItems;
    }

    /**
     * Draws listFSOrder directly. getItem and getItemId are not used by the click handler, which
     * indexes listFSOrder itself.
     */
    public class ViewFSOrderAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return listFSOrder.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Binding the last row triggers the next page only when it is a new last row. With a
            // single order, the last index 0 equals the starting lastShownIssue, so binding does
            // not request a page.
            int size = listFSOrder.size();
            int lastIndex = size - 1;
            if (lastShownIssue != lastIndex && i == lastIndex) {
                onLastRowShown();
            }
            lastShownIssue = Math.max(lastShownIssue, i);

            ViewHolder holder;

            LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null view means no recycled row is available, so one is inflated and its holder is
            // stored in the tag.
            if (view == null) {
                view = inf.inflate(R.layout.item_view_fs_order, null);

                holder = new ViewHolder();
                holder.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
                holder.tvOrderNumber = (TextView) view.findViewById(R.id.tvOrderNumber);
                holder.tvOrderDate = (TextView) view.findViewById(R.id.tvOrderDate);
                holder.tvOrderCreatedAt = (TextView) view.findViewById(R.id.tvOrderCreatedAt);
                holder.ivOrderImage = (ImageView) view.findViewById(R.id.ivPhoto);
                holder.loadingItems = (ViewGroup) view.findViewById(R.id.loadingItems);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final FSOrder order = listFSOrder.get(i);

            holder.tvAuthor.setText(order.getUser().getAuthorName());

            // A missing order number is shown as "-" through getDefualtValue.
            holder.tvOrderNumber.setText("Order Number: "+ UMApp.getApp().getDefualtValue(order.getOrder_number(), "-"));

            // The else branch is needed because a recycled row would otherwise keep the previous
            // order's photo.
            if (order.getPhotoOrderUrl() != null && order.getPhotoOrderUrl().getThumb() != null)
            {
                ImageCache.getInstance().loadDrawable(order.getPhotoOrderUrl().getThumb(),holder.ivOrderImage,R.drawable.img_place_holder);
            }
            else
                holder.ivOrderImage.setImageResource(R.drawable.img_place_holder);
            // Format Order date in right order
            holder.tvOrderDate.setText("Order Date: -");
            // The "-" text set just above also matters for recycled rows, which would otherwise
            // keep the previous order's date when this order has none or its date fails to parse.
            if (order.getOrderDate() !=null) {
                try {
                    // Order dates are parsed as yyyy-MM-dd and shown as dd-MM-yyyy. An unparseable
                    // date shows "-".
                    Date formattedDate = dateQueryFormat.parse(order.getOrderDate());
                    holder.tvOrderDate.setText("Order Date: " + displayDateFormat.format(formattedDate));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }

            // Format Order created date in right order
            int unixTime = order.getCreatedAt();
            // Multiplying by 1000L makes the product a long. In int arithmetic, 3,000,000 seconds
            // × 1000 = 3,000,000,000 would overflow past 2,147,483,647.
            Date date = new Date(unixTime*1000L); //multiply by 1000 as java will take a date in millisecond

            String orderCreatedDate = UMApp.getApp().getStandardDate(date, false);

            holder.tvOrderCreatedAt.setText(orderCreatedDate);


            // The loading footer shows only on the last row, and only while hasMoreItems reports
            // unreceived pages.
            final boolean displayLoading = i == lastIndex && hasMoreItems();
            holder.loadingItems.setVisibility(displayLoading ? View.VISIBLE : View.GONE);

            return view;
        }
    }
}
