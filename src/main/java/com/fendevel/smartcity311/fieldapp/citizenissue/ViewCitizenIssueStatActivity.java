/*
 * Shows a summary of citizen issues, grouped by status or tag, as a donut chart header above a
 * list of per-group counts, with a filter panel that slides in from the right for categories,
 * zones, channels and a date range. onCreate reads the intent extras, loads local status and tag
 * tables, builds the chart header and list, resets paging prefs and builds the filter panel;
 * onResume then runs UpdateReportTask on the first resume or when a child screen asks for a
 * refresh. The query comes from the app-wide SearchFilter held by UMApp. On success the task's
 * summary replaces listIssues, and its total count sets chart visibility and slice fractions.
 * Closing the panel or tapping the toolbar filter action saves a changed filter and reloads.
 * Tapping a row with a nonzero count opens ViewCitizenIssuesActivityTab for that group, which can
 * send back need_to_refresh so the next resume reloads.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.RequestTypeActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.SelectChannnelActivity;
import com.fendevel.smartcity311.model.IssueChannel;
import com.fendevel.smartcity311.model.IssueStatus;
import com.fendevel.smartcity311.model.IssueTag;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerIssueStatus;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateReportTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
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

/**
 * Implements the chart listener only to log taps, and the scroll listener to shift the chart by
 * half of its hidden top edge.
 */
public class ViewCitizenIssueStatActivity extends AppCompatActivity implements OnChartValueSelectedListener, AbsListView.OnScrollListener {

	/**
	 * onActivityResult tests RC_GET_REQUESTS and RC_GET_ZONES against the result code the picker
	 * returns, but tests RC_GET_CHANNEL and RC_GET_LIST against the request code.
	 */
	public static final int RC_GET_REQUESTS = 0;
	public static final int RC_GET_ZONES = 60; // result code
	public static final int RC_GET_LIST = 61; // request code for issue list

    public static final int RC_GET_CHANNEL = 62;
	private Toolbar toolbar;

    private ListView lvStatistics;
	/**
	 * Optional issue type from the intent; updateIssues sends it only when non-empty, and it is
	 * passed on to the detail screen along with parentAction and isAssignedToMe.
	 */
	private String type;
	private String parentAction;
	private boolean isAssignedToMe;

	/**
	 * Created and shown on each updateIssues call, and dismissed by that task's completion
	 * listener.
	 */
	private ProgressDialog pd;
	/**
	 * The most recent report task; onResume cancels it if it is still running before starting
	 * another, and the completion listener reads its result and error from this field.
	 */
	private UpdateReportTask task;

	private ProgressBar issuesProgressBar;

	private TextView tfGraphTitle;
	private TypefaceTextView tfDateCount;
	private TypefaceTextView tfRequestType;
	private TypefaceTextView tfChannel;
	private TypefaceTextView tfZone;
	private TypefaceTextView tfStartDate;
	private TypefaceTextView tfEndDate;
	private StatisticListAdapter statisticListAdapter;
	private String title = "";
	/**
	 * Stays false in this screen; it is passed to the report task, the request-type picker and the
	 * filter loaders so they all use the same mode.
	 */
	private boolean isReport = false;
	private String EXTRA_IS_REPORT = "extra.is.report";
    /**
     * Computed by updateFilterIcon; onPrepareOptionsMenu uses it to choose the toolbar filter
     * icon.
     */
    private boolean isDefaultFilter = false;
    // this filter is for checking if filter is enable or not
    private boolean isDateFilterEnable = true;

    /**
     * When true and the shared filter has not been changed, onCreate resets the filter dates; the
     * value is also passed on to the detail screen.
     */
    private boolean isResetDateEnable = true;

    private ViewGroup header;

    /**
     * Fallback palette for groups whose server colour is null, indexed by position modulo 8, so
     * row 9 uses index 1. setChartData and the list adapter use the same index, so each slice
     * matches its row swatch.
     */
    public static final int[] sample_color = {
			Color.rgb(255,190,60),
			Color.rgb(101,164,224),
			Color.rgb(105, 219,202),
			Color.rgb(108,108,108),
			Color.rgb(255, 10,70),
			Color.rgb(11,164,24),
			Color.rgb(15,90,252),
			Color.rgb(18,88,8)
	};

	private LinearLayout llHeader;



	private Typeface tf;
	/**
	 * One entry per status or tag group. Each successful load replaces the contents, and this list
	 * backs both the adapter and the chart slices.
	 */
	private List<InnerIssueStatus> listIssues = new ArrayList<>();


	/**
	 * Set on the first resume whether or not a network is present, so later resumes skip the load
	 * unless needToRefresh is set.
	 */
	private boolean updated = false;

    /**
     * Set from the detail screen's need_to_refresh result and cleared when onResume acts on it.
     */
    private boolean needToRefresh = false;
    private SlidingMenu slidingMenu;
    /**
     * These flags are recomputed by updateIssues, which compares the selection sizes with the
     * CountAll totals, and are read by updateFilterIcon; they are cleared by resetFilterClick.
     */
    private boolean zoneFiltered;
    private boolean channelFiltered;
    private View filter;
    private boolean dateFiltered = false;
    private boolean catFiltered = false;
    /**
     * Display format for the date labels; dateQueryFormat gives day-only strings for the server
     * query and for whole-day arithmetic in showDateDifference.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Total issue count reported by the task rather than the list size; it divides each group
     * count into a slice fraction and hides the header when it is zero.
     */
    private int totalRecord = 0;
    private PieChart mChart;
    private ViewGroup lNoIssues;
	/**
	 * Totals of request types, subtypes, zones, wards and channels in local storage, set by
	 * initFilterContent; updateIssues treats a selection of exactly this size as "all", so no
	 * filter is sent for it.
	 */
	private int CountAllRequest = 0;
	private int CountAllSubRequest = 0;
	private int CountAllZone = 0;
	private int CountAllWard = 0;
    private int CountAllIssueChannel = 0;

    /**
     * Slice labels, one per listIssues entry at the same index; setChartData rebuilds them.
     */
    ArrayList<String> xVals  = new ArrayList<>();

    /**
     * When non-empty, the graph title shows this name, and picking a date then replaces it with
     * the chosen range.
     */
    private String dateFiltername = "";
    /**
     * Local status and tag tables used by getTitle to name groups the server sent with an empty
     * name; each stays null if its query fails.
     */
    private List<IssueStatus> localStatus;

    private List<IssueTag> localTag;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_citizen_issue);

		// Each extra is optional, and a missing key keeps the field's default.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("title")) {
				title = b.getString("title");
			}
			if (b.containsKey("type")) {
				type = b.getString("type");
			}
			if (b.containsKey("parent_action")) {
				parentAction = b.getString("parent_action");
			}
            if (b.containsKey("assigned_to")) {
                isAssignedToMe = b.getBoolean("assigned_to");
            }
            if (b.containsKey("is_reset_date_enable")) {
                isResetDateEnable = b.getBoolean("is_reset_date_enable");
            }
            if (b.containsKey("is_date_filter_enable")) {
                isDateFilterEnable = b.getBoolean("is_date_filter_enable");
            }
            if (b.containsKey("date_filter_name")) {
                dateFiltername = b.getString("date_filter_name");
            }
		}

        // Status and tag tables load before the list exists, so the first rows can be named, and
        // initControls creates the views that initMenu and onResume use.
        initStaticStatus();
		initControls();
		// Called before the shared filter is read below.
		UMApp.getApp().setSearchFilter();

        // if the filter isn't changed, reset its start and end dates
		if(isResetDateEnable && !UMApp.getApp().getSearchFilter().isChanged())
		UMApp.getApp().getSearchFilter().resetDates();
        // Taken from app-wide state so the filter icon reflects a date filter set on another
        // screen.
        dateFiltered = UMApp.getApp().isDateFiltered();

        setLastUpdated();
        // Page counters go back to their start, so updateIssues asks for page 1.
        resetPager();

        // initMenu runs last because it clears the filter's changed flag, and the isChanged check
        // above must see the flag as it came in.
        initMenu();
    }

    /**
     * A failed query is only printed, leaving that table null, and getTitle then returns an empty
     * title for that kind of group.
     */
    private void initStaticStatus() {
        getResources().getStringArray(R.array.status_names);
        getResources().getStringArray(R.array.status_code);

        try {
            localStatus = UMApp.getApp().getDbHelper().getAll(IssueStatus.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            localTag = UMApp.getApp().getDbHelper().getAll(IssueTag.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
		super.onResume();

        // Loads only on the first resume or after a child screen asked for a refresh; with no
        // network nothing loads and the no-issues view is left as it is.
        if (!updated || needToRefresh) {
			updated = true;

			needToRefresh = false;

			if (EnvironmentUtils.isNetworkConnected()) {
                lNoIssues.setVisibility(View.GONE);


				// Cancels the older task so only one load drives the UI; the listener skips UI
				// updates when its callback reports canceled.
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}

                updateIssues();

                try {
                    // Refreshes the panel labels and the CountAll totals after returning from
                    // pickers; the first query already has totals from the initMenu call in
                    // onCreate.
                    initFilterContent();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
		}
	}

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lvStatistics = (ListView) findViewById(R.id.lvStatistics);

        issuesProgressBar = (ProgressBar) findViewById(R.id.issuesProgressBar);
        lNoIssues = (ViewGroup) findViewById(R.id.lNoIssues);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (title!=null) {
            getSupportActionBar().setTitle(title);
        }


        lvStatistics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the chart header, so data rows are offset by one. Rows with a zero
                // count do nothing when tapped.
                if (listIssues.get(position -1).getCount() > 0) {

                    if (noInternet()) {
                        return;
                    }


                    Intent intUserList = new Intent(ViewCitizenIssueStatActivity.this, ViewCitizenIssuesActivityTab.class);
                    // The title comes from the shown row text, so the detail screen gets the name
                    // already resolved by getTitle.
                    TextView textView = (TextView) view.findViewById(R.id.tfTitle);
                    if (textView != null) {

                        intUserList.putExtra("title", textView.getText().toString());
                    }

                    intUserList.putExtra("is_reset_date_enable", isResetDateEnable);
                    intUserList.putExtra("is_date_filter_enable", isDateFilterEnable);
                    intUserList.putExtra("type", type);
                    intUserList.putExtra("parent_action", parentAction);
                    // The cast needs InnerIssueStatus to be Serializable at run time; otherwise it
                    // throws ClassCastException.
                    intUserList.putExtra("issue_status_tag", (Serializable) listIssues.get(position - 1));
                    intUserList.putExtra("assigned_to", isAssignedToMe);
                    // need to update listview to check if anything updated from list view for eg. single issue status updated
                    startActivityForResult(intUserList, RC_GET_LIST);
                }
            }
        });



        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        initGraphView();

        statisticListAdapter = new StatisticListAdapter();

		lvStatistics.setAdapter(statisticListAdapter);
    }

    private void initGraphView() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against the list so list layout params apply, but not attached, since
        // addHeaderView adds it.
        header = (ViewGroup) inflater.inflate(R.layout.item_citizen_graph, lvStatistics, false);
        // Added as non-selectable, so tapping the chart area does not reach the item click
        // listener.
        lvStatistics.addHeaderView(header, null, false);

        llHeader = (LinearLayout) header.findViewById(R.id.header);

        tfGraphTitle = (TextView) header.findViewById(R.id.tfGraphTitle);

        // With no date filter name the title is the plain report label; otherwise the name is
        // appended in brackets on a second line.
        if (TextUtils.isEmpty(dateFiltername)) {
            tfGraphTitle.setText(""+getString(R.string.workflow_detail_report));
        }
        else
            tfGraphTitle.setText(getString(R.string.workflow_detail_report)+"\n(" + dateFiltername + ")");

        mChart = (PieChart) header.findViewById(R.id.chart1);
        // This is switched off again further down, so the chart draws the raw values, which
        // setChartData already computes as fractions of the total.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        tf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColorTransparent(true);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        // Hole and translucent ring radii are percentages of the chart radius, leaving a 3%
        // translucent ring around the hole.
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        mChart.setHighlightPerTapEnabled(true);

        mChart.setUsePercentValues(false);

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // totalRecord is still 0 during setup, so the header stays hidden until a load returns
        // issues.
        llHeader.setVisibility(totalRecord <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Called only when totalRecord is above zero, which keeps the division in each entry valid.
     */
    private void setChartData() {
        ArrayList<Integer> colors = new ArrayList<>();


        ArrayList<Entry> yVals = new ArrayList<>();

        xVals.clear();
        for (int i = 0; i < listIssues.size(); i++) {
            xVals.add(listIssues.get(i).getName());
            // Each slice value is the group's share of the total, for example 25 of 100 gives
            // 0.25, with the entry's x index matching its label in xVals.
            yVals.add(new Entry((float) listIssues.get(i).getCount()/ (float)totalRecord, i));

            // Entries without a colour take one from sample_color, so the colour list matches
            // yVals. The server value has no '#', so "FFAA00" becomes "#FFAA00". A value
            // Color.parseColor rejects falls back to red.
            if (listIssues.get(i).getColor() != null) {
                try {
                    colors.add(Color.parseColor("#" + listIssues.get(i).getColor()));
                }
                catch (Exception ex) {
                    colors.add(Color.parseColor("#" + "FF0000"));
                }
            } else {
                colors.add(sample_color[i % sample_color.length]);
            }
        }

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        dataSet.setDrawValues(false);

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(tf);
        mChart.setData(data);
        // Clears any highlight left from the previous data, which could point at an index the new
        // data lacks.
        mChart.highlightValues(null);
        mChart.invalidate();

        // Value text is turned off again on the data sets now held by the chart, and slice labels
        // are hidden as well, so only the centre text shows numbers.
        for (DataSet<?> set : mChart.getData().getDataSets())
            set.setDrawValues(false);

        mChart.setDrawSliceText(false);
        mChart.invalidate();

        mChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Semibold.ttf"));
        // The centre text is rebuilt from the new totalRecord on every load.
        mChart.setCenterText(generateCenterSpannableText());

        mChart.setCenterTextSize(16f);
    }
    private void initMenu() {

        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        // SLIDING_CONTENT wraps the activity content so the panel can slide over it.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        // Closing the panel by swipe or by showContent saves a changed filter before reloading,
        // then clears the flag so a later check does not reload again.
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

        // Built once per activity; a database error here is rethrown and ends creation.
        if (null == filter) {
            try {

                filter = getFilterView();
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
                throw new RuntimeException(e);
            }
        }
        // RIGHT mode with the view set as the secondary menu makes the panel slide in from the
        // right.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setSecondaryMenu(filter);

        UMApp app = UMApp.getApp();
        // Clears any change carried in from elsewhere, so only edits made in this panel trigger a
        // reload on close.
        if (app.getSearchFilter().isChanged()) {
            app.getSearchFilter().setChanged(false);
        }
    }

    @SuppressLint("NewApi")
	private void updateIssues() {

        task = new UpdateReportTask(ViewCitizenIssueStatActivity.this);
        task.setReport(isReport);
		// resetPager sets this to 1 before each fresh load.
		int page = UMApp.getApp().getPrefs().getLastQueriedPage();
		task.setPage(page);
		if (type != null && type.length() > 0) {
			task.setType(type);
		}



		task.setAssignedToMe(isAssignedToMe);
        // Sort order and the citizen-issue flag are fixed for this screen.
        task.setSort("recent");
        task.setShowCitizenIssue("1");

		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

        // The dates come from initFilterContent, which replaces nulls during onCreate; a reversed
        // range is swapped, so the query's start is never after its end.
        if(isDateFilterEnable) {
            Date dateStart = searchFilter.getDateStart();
            Date dateEnd = searchFilter.getDateEnd();
            if (dateStart.after(dateEnd)) {
                Date tmp = dateStart;
                dateStart = dateEnd;
                dateEnd = tmp;
            }
            String strDateS = dateQueryFormat.format(dateStart);
            task.setStart_date(strDateS);
            String strDateE = dateQueryFormat.format(dateEnd);
            task.setEnd_date(strDateE);
        }
		List<Integer> cats = new ArrayList<>();
		for (RequestType rt : searchFilter.getRequests()) {
			cats.add(rt.getCategoryId());
		}

        List<Integer> subCats = new ArrayList<>();
        for (SubRequestType srt : searchFilter.getSubRequests()) {
            subCats.add(srt.getSubCategoryId());
        }


		// A selection equal to the local total counts as unfiltered and sends no list, for example
		// 12 of 12 types. An empty selection also sends nothing and leaves catFiltered unchanged.
		if (cats.size() == CountAllRequest) {
			catFiltered = false;
		} else if (cats.size() > 0) {
			catFiltered = true;
			task.setCategories(cats);
		}

        // Reuses catFiltered, so whenever the subcategory comparison sets it, that outcome
        // replaces the request-type one.
        if (subCats.size() == CountAllSubRequest) {
			catFiltered = false;
		} else if (subCats.size() > 0) {
			catFiltered = true;
			task.setSubCategories(subCats);
		}


		// Zone and ward ids go in one list and are compared with the combined total, for example 3
		// zones plus 20 wards gives 23.
		List<String> ids = new ArrayList<>();
		for (Zone z : searchFilter.getZones()) {
			ids.add(z.getZoneId());
		}
		for (Ward w : searchFilter.getWards()) {
			ids.add(w.getWardId());
		}

		if (ids.size() == (CountAllWard + CountAllZone)) {
			zoneFiltered = false;
		} else if (ids.size() > 0) {
			zoneFiltered = true;
			task.setZones(ids);
		}

        List<String> channelIds = new ArrayList<>();
        for (IssueChannel channel : searchFilter.getIssueChannels()) {
            channelIds.add(channel.getServerId());
        }

        if (channelIds.size() == CountAllIssueChannel) {
            channelFiltered = false;
        }
        else if (channelIds.size() > 0) {
            channelFiltered = true;
            task.setIssueChannels(channelIds);
        }


		task.setListener(new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean isSuccess, boolean canceled) {
                // Stops before touching views or dialogs of an activity that is closing.
                if (isFinishing()) return;
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Three error codes get special handling; any other error only ends the progress
				// state.
				if (!isSuccess && task.getError() != null) {
					if (task.getError().getCode() == 104) {
						String url = task.getError().getMessage();
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
                    } else if (task.getError().getCode() == 302) {
                        final AlertDialog alert = new AlertDialog(ViewCitizenIssueStatActivity.this);
                        alert.setMessage(task.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(ViewCitizenIssueStatActivity.this, FieldAppHomeScreenActivity.class);
                                // Clears activities above the home screen when it is already in
                                // the stack, then this screen finishes.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
					} else if (task.getError().getCode() == 409) {
                        UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                        // The verification pref is written even if the activity is closing, but no
                        // dialog is shown then.
                        if (isFinishing()) {
                            return;
                        }
						final AlertDialog alert = new AlertDialog(ViewCitizenIssueStatActivity.this);
						alert.setMessage(task.getError().getMessage());
						alert.setOkButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								Intent i = new Intent(ViewCitizenIssueStatActivity.this, EditProfileActivity.class);
								startActivity(i);
								finish();
							}
						});
						alert.show();
					}
				}
				// canceled marks a cancelled task, so the UI is refreshed only when the task was
				// not cancelled.
				if (!canceled) {
					// A task that reports canceled leaves the progress bar visible for the task
					// that replaced it.
					issuesProgressBar.setVisibility(View.GONE);

				}
				if (isSuccess) {
					if (!canceled) {
						setLastUpdated(new Date());
						// Contents are replaced in place because the adapter reads this same list
						// object; a null summary leaves it empty.
						if (listIssues != null && listIssues.size() > 0) {
							listIssues.clear();
						}
						if (task.getResult() != null && task.getResult().getSummary() != null) {
									listIssues.addAll(task.getResult().getSummary());
						}


						totalRecord = task.getTotalCount();


						// A zero total hides the chart, while the no-issues view depends on the
						// list size instead.
						if (totalRecord > 0) {
							setChartData();
							llHeader.setVisibility(View.VISIBLE);

						}
						else {
							llHeader.setVisibility(View.GONE);
						}
						statisticListAdapter.notifyDataSetChanged();
                        lNoIssues.setVisibility(listIssues.size() == 0 ? View.VISIBLE : View.GONE);

					}
				}
			}
		});
		// A new dialog is made per call, and the listener dismisses the one in the field.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();

		// Newer platforms use the thread pool so this load does not queue behind other AsyncTasks
		// on the default serial executor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

    /**
     * Callers stop their action when this returns true.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

	private void setLastUpdated() {
		String textPref = getResources().getString(R.string.last_updated);
		int last_updated = UMApp.getApp().getPrefs().getLastUpdated();
		// The stored value is in seconds; the cast to long comes before multiplying by 1000,
		// because a value near 1.7 billion would overflow int.
		Date lastDate = new Date(((long) last_updated) * 1000);
		String text = textPref + " " + SimpleDateFormat.getDateTimeInstance().format(lastDate);
	}

	private void setLastUpdated(Date lastUpdated) {
		// Stored as whole seconds in an int, matching what the method above reads back.
		int t = (int) (lastUpdated.getTime() / 1000);
		UMApp.getApp().getPrefs().setLastUpdated(t);
		setLastUpdated();
	}

    /**
     * Wards and zones are loaded into the shared filter before the panel shows their labels.
     */
    private View getFilterView() throws SQLException {
        // load from db
        UMApp.getApp().getSearchFilter().loadWards();
        UMApp.getApp().getSearchFilter().loadZones();
        // Inflated without a parent because SlidingMenu attaches it as the secondary menu.
        View view = getLayoutInflater().inflate(R.layout.filter_issue_officer, null);

        LinearLayout llChannel = (LinearLayout) view.findViewById(R.id.llChannel);
        tfRequestType = (TypefaceTextView) view.findViewById(R.id.tfRequestType);
        tfZone = (TypefaceTextView) view.findViewById(R.id.tfZone);

        tfStartDate = (TypefaceTextView) view.findViewById(R.id.tfStartDate);
        tfEndDate = (TypefaceTextView) view.findViewById(R.id.tfEndDate);
        tfDateCount = (TypefaceTextView) view.findViewById(R.id.tfDateCount);
        tfChannel = (TypefaceTextView) view.findViewById(R.id.tfChannel);

        LinearLayout llDate = (LinearLayout) view.findViewById(R.id.llDate);
        if (isDateFilterEnable) {
            llDate.setVisibility(View.VISIBLE);
        }
        else
            llDate.setVisibility(View.GONE);

        llChannel.setVisibility(View.VISIBLE);


        // Runs after the label fields are looked up, since it writes to all of them.
        initFilterContent();


        return view;
    }

    private void initFilterContent() throws SQLException {
        // load from db
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

		// flatted request types
		int appVersion = UMApp.getAppVersion(this);
		// Request types whose min_version_300 and max_version_300 range includes the app version
		// and whose comma-delimited user_role_str contains the exact ",6," entry; the surrounding
		// commas stop a value such as 16 from matching.
		List<RequestType> rs;
        rs = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where().le("min_version_300", appVersion).and().ge("max_version_300", appVersion).and().like("user_role_str", "%" + "," + "6" + "," + "%").query();

        List<SubRequestType> listSubRequests = new ArrayList<>();


        listSubRequests.clear();
        for (int i = 0; i < rs.size(); i++) {

            // One query per request type collects its in-range subtypes by parent_cat_id.
            listSubRequests.addAll(UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder().where().le("min_version_300", appVersion).and().ge("max_version_300", appVersion).and().eq("parent_cat_id", rs.get(i).getCategoryId()).query());
        }

        // These totals tell updateIssues whether a selection covers everything.
        CountAllRequest = rs.size();
        CountAllSubRequest = listSubRequests.size();

        String strFilterTitle = "";
		// With nothing selected, or every request type selected, the label reads as all
		// categories. Otherwise it lists the parent names of the selected subtypes.
		if (searchFilter.getRequests().size() == 0 && searchFilter.getSubRequests().size() == 0) {
            // no request category filtered.. so show all or may be none categories are given.
            strFilterTitle = getString(R.string.show_all_categories);
		} else {
			if (searchFilter.getRequests().size() == rs.size()) {
                strFilterTitle = getString(R.string.show_all_categories);
				} else {
				if (TextUtils.isEmpty(strFilterTitle)) {

                    RequestType req = null;
                    for (SubRequestType rt : searchFilter.getSubRequests()) {
                        for (int i = 0; i < rs.size(); i++) {

                            if (rt.getCategoryId() == rs.get(i).getCategoryId()) {
                                req = rs.get(i);
                                break;
                            } else {
                                req = null;
                            }
                        }
                        // The flag on the freshly queried parent stops a second subtype of the
                        // same parent from adding its name twice, so two road subtypes give one
                        // name. Subtypes whose parent is not in rs add nothing.
                        if (req != null && !req.isSubCategoryFiltered()) {

                            strFilterTitle += String.format("%s;", req.getName());
                            req.setSubCategoryFiltered(true);
                        }

                    }

                }

                if (!TextUtils.isEmpty(strFilterTitle)) {
                    // Removes the trailing separator, so "A;B;" becomes "A;B".
                    strFilterTitle = strFilterTitle.substring(0, strFilterTitle.length() - 1);
                }
			}
		}
		tfRequestType.setText(strFilterTitle);

		// init zones
		List<Zone> zones = UMApp.getApp().getDbHelper().getAll(Zone.class);
		List<Ward> wards = UMApp.getApp().getDbHelper().getAll(Ward.class);
        searchFilter.getSelectedWard();

        CountAllZone = zones.size();
        CountAllWard = wards.size();

        // Same scheme as categories: the label names the zones of the selected wards, each once,
        // matched by zone id ignoring case.
        String strZoneTitle = "";
        if (searchFilter.getZones().size() == 0 && searchFilter.getWards().size() == 0) {
			// no filtered zones
            strZoneTitle = getString(R.string.show_all_zones);
        } else {
            if (searchFilter.getZones().size() == zones.size()) {
                strZoneTitle = getString(R.string.show_all_zones);
            } else {
                // filter title
                if (TextUtils.isEmpty(strZoneTitle)) {
                    Zone z = null;
                    for (Ward w : searchFilter.getWards()) {
                        for (int i = 0; i < zones.size(); i++) {
                            if (w.getZoneId().equalsIgnoreCase(zones.get(i).getZoneId())) {
                                z = zones.get(i);

                                break;
                            }
                        }
                        if (z != null && !z.isSubCategoryFiltered()) {

                            strZoneTitle += String.format("%s;", z.getName());
                            z.setSubCategoryFiltered(true);
                        }
                    }
                }

                if (!TextUtils.isEmpty(strZoneTitle)) {
                    strZoneTitle = strZoneTitle.substring(0, strZoneTitle.length() - 1);
                }
            }
        }
        tfZone.setText(strZoneTitle);

        // init date calendar
		if (searchFilter.getDateStart() == null || searchFilter.getDateEnd() == null) {
			// Missing dates are replaced before formatting, which would fail on null.
			searchFilter.resetDates();
		}
		tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
		tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));
        showDateDifference();

		updateFilterIcon();

        // channel
        String strTitle = "";
        // Channel names are listed directly from the selection, and the total is kept for
        // updateIssues.
        List<IssueChannel> issueChannels = UMApp.getApp().getDbHelper().getAll(IssueChannel.class);

        CountAllIssueChannel = issueChannels.size();

        if (searchFilter.getIssueChannels().size() == 0) {
            // no filtered channels
            strTitle = getString(R.string.show_all_channel);
        } else {
            if (searchFilter.getIssueChannels().size() == issueChannels.size()) {
                strTitle = getString(R.string.show_all_channel);
            } else {
                // filter title
                for (IssueChannel channel : searchFilter.getIssueChannels()) {
                    strTitle += String.format("%s;", channel.getName());
                }
                if (!TextUtils.isEmpty(strTitle)) {
                    strTitle = strTitle.substring(0, strTitle.length() - 1);
                }
            }
        }
        tfChannel.setText(strTitle);
    }

    /**
     * Toggles the panel; when closing, it saves and reloads a changed filter. The toolbar action
     * calls it with a null view.
     */
    public void btnFilterClicked(View v) {

        if (slidingMenu.isShown() && !slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }
        if (slidingMenu.isSecondaryMenuShowing()) {

            slidingMenu.showContent();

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
        } else {

            slidingMenu.showSecondaryMenu();
        }
    }

    /**
     * Paging is reset and data reloaded only when online, but the filter icon is updated either
     * way.
     */
    private void onFilterChanged() {
        lNoIssues.setVisibility(View.GONE);
        if (!noInternet()) {
            resetPager();

            updateIssues();
        }
        updateFilterIcon();
    }

    private void showDateDifference() {
        final SearchFilter filter = UMApp.getApp().getSearchFilter();
        try {
            // Formatting and then parsing with the day-only pattern drops the time, so only
            // calendar days are compared.
            Date firstDate = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateStart()));
            Date secondDate = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateEnd()));

            long diff = 0;
            if(secondDate.compareTo(firstDate) > 0) {
                diff = secondDate.getTime() - firstDate.getTime();
            }
            else {
                diff = firstDate.getTime() - secondDate.getTime();
            }
            // The absolute difference is rounded to whole days, which absorbs a 23- or 25-hour day
            // across a clock change.
            long diffDates =  Math.round(diff / (24 * 60 * 60 * 1000.0));
            System.out.print(diffDates + " days, ");
            // The count is inclusive: start and end on the same day show Days: 1, and two days
            // apart show Days: 3.
            tfDateCount.setText("Days: " + (diffDates+1));
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts paging back at the start: page 1 is next to query, and nothing is received or counted
     * yet.
     */
    private void resetPager() {
        Prefs prefs = UMApp.getApp().getPrefs();
        prefs.setLastQueriedPage(1);
        prefs.setLastReceivedPage(0);
        prefs.setPagesCount(0);
    }

    /**
     * Starts from the filter's own default state, and any active date, category, zone or channel
     * filter marks it as non-default; refreshing the menu then redraws the icon.
     */
    private void updateFilterIcon() {
		boolean hasFilter = UMApp.getApp().getSearchFilter().isDefault();
        if (isDateFilterEnable) {
            dateFiltered = UMApp.getApp().isDateFiltered();
            if (dateFiltered)
                hasFilter = false;
        }

        if (catFiltered)
			hasFilter = false;
		if (zoneFiltered)
			hasFilter = false;
        if (channelFiltered)
            hasFilter = false;

        isDefaultFilter = hasFilter;

		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results without data are ignored, including a detail screen that sends none, so
        // needToRefresh stays as it was.
        if(data == null) return;

		// The picker returns its label in extra_request, and the shared filter reloads its stored
		// selections.
		if (resultCode == RC_GET_REQUESTS) {
			Bundle b = data.getExtras();
			String extraRequest = b.getString("extra_request");
			tfRequestType.setText(extraRequest);
			UMApp.getApp().getSearchFilter().loadRequests(this, isReport);
			UMApp.getApp().getSearchFilter().loadSubRequests(this,isReport);
        }
        if (resultCode == RC_GET_ZONES) {
			Bundle b = data.getExtras();
			String extraRequest = b.getString("extra_request");
			tfZone.setText(extraRequest);
		}

        if (requestCode == RC_GET_CHANNEL) {
            Bundle b = data.getExtras();
            String extraRequest = b.getString("extra_request");
            tfChannel.setText(extraRequest);
            UMApp.getApp().getSearchFilter().loadIssueChannel();
        }

        // Only a detail-screen result with need_to_refresh changes the flag, and onResume then
        // reloads.
        if (requestCode == RC_GET_LIST && data.getExtras() != null && data.getExtras().containsKey("need_to_refresh")) {
            needToRefresh = data.getExtras().getBoolean("need_to_refresh");
        }
	}

	public void selectRequestType(View v) {
        Intent i = new Intent(ViewCitizenIssueStatActivity.this, RequestTypeActivity.class);
        i.putExtra(EXTRA_IS_REPORT, isReport);
        startActivityForResult(i, RC_GET_REQUESTS);
	}

	public void selectZone(View v) {
		Intent i = new Intent(ViewCitizenIssueStatActivity.this, SelectZoneActivity.class);
        startActivityForResult(i, RC_GET_ZONES);
    }

    public void selectChannel(View v) {
        Intent i = new Intent(ViewCitizenIssueStatActivity.this, SelectChannnelActivity.class);
        startActivityForResult(i, RC_GET_CHANNEL);
    }

	/**
	 * The tapped row's id chooses whether the start or end date is edited, and the dialog opens on
	 * that date.
	 */
	public void selectDate(final View v) {
		final Calendar cal = Calendar.getInstance();
        final SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
        if (v.getId() == R.id.llStartDate) {
			cal.setTime(searchFilter.getDateStart());
		} else if (v.getId() == R.id.llEndDate) {
			cal.setTime(searchFilter.getDateEnd());
		}
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only a date different from the preset marks a date filter, so confirming the
                // same day changes nothing.
                if (cal.get(Calendar.YEAR) != year) {
                    dateFiltered = true;
                }
                else if (cal.get(Calendar.MONTH) != monthOfYear) {
                    dateFiltered = true;
                }
                else if (cal.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                    dateFiltered = true;
                }
				// The new Calendar keeps the current time of day; showDateDifference and the query
				// format both reduce it to the date.
				Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String strDate = dateFormat.format(c.getTime());
                if (v.getId() == R.id.llStartDate) {
					searchFilter.setDateStart(c.getTime());
					tfStartDate.setText(strDate);
				} else if (v.getId() == R.id.llEndDate) {
					searchFilter.setDateEnd(c.getTime());
					tfEndDate.setText(strDate);
				}
                // The change is only flagged here; the reload happens when the panel closes.
                if (dateFiltered)
				UMApp.getApp().getSearchFilter().setChanged(true);

                // The range replaces the name in the title only on screens opened with a date
                // filter name.
                if (!TextUtils.isEmpty(dateFiltername)) {
                    tfGraphTitle.setText(getString(R.string.workflow_detail_report) + "\n(" + tfStartDate.getText().toString().trim() + " - " + tfEndDate.getText().toString().trim() + ")");
                }

                showDateDifference();
            }
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Clears all filter flags, resets and saves the shared filter, rewrites every label to its
	 * "all" text, then closes the panel and reloads directly.
	 */
	public void resetFilterClick(View v) {
        dateFiltered = false;
        catFiltered = false;
        zoneFiltered = false;
        channelFiltered = false;
        SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		try {
			searchFilter.reset(this, isReport);

			UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			// A failed save is rethrown, ending the activity instead of leaving the labels out of
			// step with the stored filter.
			throw new RuntimeException(e);
		}
		tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
		tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));
        showDateDifference();
		tfRequestType.setText(R.string.show_all_categories);
		tfZone.setText(R.string.show_all_zones);
        tfChannel.setText(R.string.show_all_channel);
		slidingMenu.showContent();
		onFilterChanged();
    }

    /**
     * Only closes the panel; the close listener saves any change and reloads.
     */
    public void onApplyFilterClicked(View v) {
        slidingMenu.showContent();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_citizen_issue, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_filter) {
            btnFilterClicked(null);
			return true;
		} else if (id == android.R.id.home) {
            // Finishes, then still returns the superclass result.
            finish();
		}
		return super.onOptionsItemSelected(item);
	}

    public void showAllIssuesClick(View v) {
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Assumes the filter action is the first item in view_citizen_issue.
		int drawableId = isDefaultFilter ? R.drawable.home_filter : R.drawable.home_filter_default;
		MenuItem item0 = menu.getItem(0);
		item0.setIcon(drawableId);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

    /**
     * Last seen top of the chart's visible rect, so the chart moves only when that edge changes.
     */
    private int lastTopValue = 0;
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

        // When the top of the chart scrolls out of view, rect.top is the hidden height; the chart
        // moves down by half of it, so 200 hidden pixels give a Y of 100.
        Rect rect = new Rect();
        mChart.getLocalVisibleRect(rect);

        if (lastTopValue != rect.top) {
            lastTopValue = rect.top;
            mChart.setY((float) ((double) rect.top / 2));
        }

    }

    /**
     * Rows read listIssues by position; the click handler also reads listIssues directly instead
     * of getItem.
     */
    public class StatisticListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listIssues == null ? 0 : listIssues.size();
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

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_issue_statistic_list, null);
                // well set up the ViewHolder
                holder = new ViewHolder();
                holder.tfTitle = (TextView) convertView.findViewById(R.id.tfTitle);
                holder.tfCount = (TextView) convertView.findViewById(R.id.tfCount);
                holder.tfColor = (TextView) convertView.findViewById(R.id.tfColor);
                // store the holder with the view.
                convertView.setTag(holder);
            } else {
                // we've just avoided calling findViewById() on resource every
                // time just use the viewHolder
                holder = (ViewHolder) convertView.getTag();
            }

            // The name comes from getTitle, and "UnKnown" is passed to getDefualtValue as the
            // fallback.
            String title = getTitle(listIssues.get(position));
            holder.tfTitle.setText(UMApp.getApp().getDefualtValue(title, "UnKnown"));
            holder.tfCount.setText("" + listIssues.get(position).getCount());
            // Uses the same colour rule as setChartData, so each swatch matches its slice.
            if (listIssues.get(position).getColor() != null) {
                try {
                    holder.tfColor.setBackgroundColor(Color.parseColor("#" + listIssues.get(position).getColor()));
                }
                catch (Exception ex) {
                    holder.tfColor.setBackgroundColor(Color.parseColor("#" + "FF0000"));
                }

            } else {
                holder.tfColor.setBackgroundColor(sample_color[position % sample_color.length]);
            }

            return convertView;
        }

        private class ViewHolder {
            /**
             * Row views looked up once per inflated row and reused on recycle.
             */
            TextView tfTitle, tfCount,tfColor;
        }
    }



    /**
     * A master ending in "status" or "tag" is named through the local table; if that table is null
     * or empty the title is "". Any other master uses the server name.
     */
    private String getTitle(InnerIssueStatus state) {

        if (state.getMaster().endsWith("status")) {
                if (localStatus != null && localStatus.size() > 0) {
                    return getIssueStatusTitle(state);
                }
        }
        else if (state.getMaster().endsWith("tag")) {
            if (localTag != null && localTag.size() > 0) {
                return getIssueTagTitle(state);
            }
        }
        else
            return state.getName();

        return "";
    }

    private String getIssueStatusTitle(InnerIssueStatus state) {
        IssueStatus foundIssueStatus = null;
        // The loop does not stop at the first match, so the last status with the same code wins.
        for (IssueStatus st : localStatus) {
            if (st.getCode() == state.getCode()) {
                foundIssueStatus = st;
            }
        }

        // The local name is used only when the server name is null or empty; otherwise the server
        // name is kept, and "" is returned when both are missing.
        if (foundIssueStatus != null) {
            if (state.getName() == null || ( state.getName() != null && TextUtils.isEmpty(state.getName()))) {
                return foundIssueStatus.getName();
            }
        }

        if (state != null && state.getName() != null) {
            return state.getName();
        }

         return "";
     }

    /**
     * Same lookup as getIssueStatusTitle, against the local tag table.
     */
    private String getIssueTagTitle(InnerIssueStatus state) {
        IssueTag foundIssueTag = null;
        for (IssueTag st : localTag) {
            if (st.getCode() == state.getCode()) {
                foundIssueTag = st;
            }
        }

        if (foundIssueTag != null) {
            if (state.getName() == null || ( state.getName() != null && TextUtils.isEmpty(state.getName()))) {
                return foundIssueTag.getName();
            }
        }

        if (state != null && state.getName() != null) {
            return state.getName();
        }

        return "";
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        // Only logs the tapped slice's value and indexes; it changes no state.
        if (e == null)
            return;
        Log.i("VAL SELECTED",
                "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
                        + ", DataSet index: " + dataSetIndex);
    }

    @Override
    public void onNothingSelected() {
    }

    private SpannableString generateCenterSpannableText() {

        // For a total of 42 the text is "Total\n42", length 8, and the bold span covers positions
        // 6 to 8, just the digits.
        SpannableString s = new SpannableString("Total" + "\n" + totalRecord);
        s.setSpan(new StyleSpan(Typeface.BOLD), s.length() - String.valueOf(totalRecord).length(), s.length(), 0);
        return s;
    }

}
