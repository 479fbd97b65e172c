/*
 * Loads stockiest inspection reports one page at a time, groups them into an expandable
 * pull-to-refresh list, and lets the user narrow the query from a right-hand sliding filter menu.
 * onCreate reads the caller's extras, wires the controls and builds the menu; the first onResume
 * calls updateIssues. updateIssues builds a SearchStockiestInspectionTask from the shared
 * SearchFilter, Prefs and this activity's fields, and its listener appends the reports to
 * listIssues. It then starts RefreshIssueListTask, which groups them off the UI thread and hands
 * the result to StockiestReportAdapter. Paging state lives in Prefs and is rewound by resetPager,
 * and the shared lists are touched under the formatter lock.
 */
package com.fendevel.smartcity311.fieldapp.stockiest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.WrapperExpandableListAdapter;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.adapter.StockiestReportAdapter;
import com.fendevel.smartcity311.fieldapp.adapter.StockiestReportAdapter.IAdapterEvent;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoadDetailActivity;
import com.fendevel.smartcity311.fieldapp.spotinspection.ViewLeaseTechnicleReportPDFActivity;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.Stockiestreport;
import com.fendevel.smartcity311.tasks.NetworkTask.NetworkTaskListener;
import com.fendevel.smartcity311.tasks.SearchStockiestInspectionTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class ViewStockiestInspections extends RoboFragmentActivity {

	/**
	 * Request codes handed to startActivityForResult and compared in onActivityResult.
	 * RC_GET_ZONES is both the request code used by selectZone and the value onActivityResult
	 * compares against resultCode.
	 */
	public static final int RC_SETTING = 50;
	public static final int RC_GPS = 40;
	public static final int RC_GET_ZONES = 60;
	/**
	 * Request code passed to the Google Play services error dialogs built in
	 * checkGooglePlayServices and showErrorDialog.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	public static final int RC_GET_COMMENTS = 10;
	public static final int RC_ISSUE_DETAIL = 30;
	private static final int RC_GET_DETAIL = 90;
	public static final int RC_GET_APPLICATION = 89;
	public static final int RC_INNER_DETIALS = 88;
	public final String EXTRA_TYPE = "extra.type";
	/**
	 * Both flags drive the filter chips and the filter icon. zoneFiltered is recomputed in
	 * updateIssues by comparing the selected zone and ward count with CountAllZone + CountAllWard.
	 */
	private boolean dateFiltered = false;
	private boolean zoneFiltered = false;
	/**
	 * Extra key read in onCreate. The resulting isReport is passed to SearchFilter.loadRequests,
	 * loadSubRequests and reset.
	 */
	private String EXTRA_IS_REPORT = "extra.is.report";
	/**
	 * Notice filter, one of "all", "true" or "false", set by onLeaseTypeChange or restored from
	 * Prefs. updateIssues sends it with setNoticeReport, except for type "getReport", which always
	 * sends "false".
	 */
	private String stockiestType = "all";
	private String userId;

	/**
	 * Report id supplied by the caller. DeleteIssue compares each deleted id with it, and a match
	 * makes onBackPressed return the "delete" action.
	 */
	private String seletedReportId;
	/**
	 * Dismissed in the task callback whenever it is showing, whatever the outcome.
	 */
	private ProgressDialog pd;

	/**
	 * Deviation and delivery-challan filters take the same "all"/"true"/"false" values.
	 * getFilterView loads them from Prefs, falling back to "all", and updateIssues copies them
	 * into the task.
	 */
	private String deviationType;
	private String stokiestDelivaryChallanType;
	private TextView tvNoticeTypeAll;
	private TextView tvNoticeTypeNo;
	private TextView tvNoticeTypeYes;

	private LinearLayout llDeviationContainer;
	private TextView tvDeviationTypeNo;
	private TextView tvDeviationTypeYes;
	private TextView tvDeviationTypeAll;
	
	private TextView tvDelivarychallanTypeAll;
	private TextView tvDelivarychallanTypeYes;
	private TextView tvDelivarychallanTypeNo;
	private LinearLayout llNoticeContainer;

	private HashMap<Marker, Stockiestreport> markerMap = new HashMap<Marker, Stockiestreport>();
	
	

	/**
	 * Both formats are fixed to Locale.US, so labels and query dates do not change with the device
	 * language. dateFormat feeds the menu labels; dateQueryFormat feeds the query and the day
	 * count.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy",
			Locale.US);
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);
	private TypefaceTextView tfStartDate;
	private TypefaceTextView tfEndDate;
	private TypefaceTextView tfDateCount;
	/**
	 * Set on the first onResume so the initial load runs once. While it is false, every
	 * RefreshIssueListTask starts by resetting the pager.
	 */
	private boolean updated = false;
	/**
	 * Totals of all zones and wards in the local database, filled by getFilterView. When the
	 * selected zone and ward count equals their sum, updateIssues treats the zone filter as off.
	 */
	private int CountAllZone = 0, CountAllWard = 0;
	
	/**
	 * Number of selected wards. getFilterView increments it once per selected ward, and an
	 * RC_GET_ZONES result overwrites it. A value of 1 yields a "Zone-Ward" chip label; a larger
	 * value yields the count label.
	 */
	private int countSelectedWards = 0;

	private boolean isReport = false;
	private LatLng currentLocationLatLng;
	private TypefaceTextView tfZone;

	double ahmedabadLat = 23.025790;
	double ahmedabadLng = 72.587260;

	private GoogleMap map;
	private EditText edSearch;

	private CheckBox cbCommented;

	private CheckBox cbLeaseUsernamePreference;

	@InjectView(R.id.ibFilter)
	private ImageButton ibFilter;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	@InjectView(R.id.ivBack)
	private ImageButton ivBack;

	@InjectView(R.id.tvLeaseNo)
	private TextView tvLeaseNo;

	private LinearLayout llCommented;
	private LinearLayout llLeaseUsernamePreference;

	private LinearLayout llSettings;

	/**
	 * Chooses the zoom in moveCamera: 10.0 when true, 11.5 otherwise.
	 */
	private boolean isHeatMapEnable = true;
	/**
	 * Set when a filter is applied or tried during a refresh. Cleared by every task callback that
	 * was not cancelled.
	 */
	private boolean isApplyingSorting = false;
	/**
	 * Group headers in first-seen order. The header at index i is stored in mapIssueList under the
	 * key "i", so this list and the map must be replaced together.
	 */
	private List<String> listIssueCatName = new ArrayList<String>();
	/**
	 * Scratch list of sub-headers already marked inside the current group. getIssues clears it for
	 * each group.
	 */
	private List<String> listIssueSubCatName = new ArrayList<String>();

	/**
	 * Every report received across all pages, ungrouped. Pages after the first are appended, and
	 * resetPager empties it.
	 */
	private List<Stockiestreport> listIssues = new ArrayList<Stockiestreport>();
	/**
	 * Grouped reports keyed by group index as a string ("0", "1", ...). It holds the same report
	 * objects as listIssues.
	 */
	private HashMap<String, List<Stockiestreport>> mapIssueList = new HashMap<String, List<Stockiestreport>>();
	@InjectView(R.id.tvUserName)
	private TextView tvUserName;
	private StockiestReportAdapter mAdapter;
	/**
	 * Picker mode. A child tap selects a report instead of opening it, and Done returns the
	 * selection to the caller.
	 */
	private boolean isSelection = false;
	/**
	 * Within picker mode, chooses between toggling many rows and the adapter's single selection.
	 */
	private boolean isAllselected = false;
	private boolean isMinealFiltered = false;
	/**
	 * Read from the "isDeletable" extra.
	 */
	private boolean canDelete = false;
	private SlidingMenu slidingMenu;
	private View filter;
	private String title = "";
	private String type = "";
	/**
	 * Set by DeleteIssue when the caller's seletedReportId is deleted here. onBackPressed then
	 * reports "delete".
	 */
	private boolean isStockiestReportDelted = false;

	/**
	 * Formats group headers as "dd MMMM yyyy" in the default locale. Because it is static, it is
	 * also the lock that every instance of this activity uses around the shared lists.
	 * SimpleDateFormat is not thread-safe, so background grouping must hold this lock.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat formatter;

	static {
		formatter = new SimpleDateFormat("dd MMMM yyyy");
	}

	/**
	 * Read from the "isMultiSelect" extra; only consulted while isSelection is true.
	 */
	private boolean isMultiSelect;

	@InjectView(R.id.tvDate)
	private TextView tvDate;
	
	@InjectView(R.id.tfDone)
	private TextView tfDone;

	/**
	 * Text for the zone chip, either "Zone-Ward" for one ward or the formatted count.
	 * onZoneSortChange uses null to mean that no zone was chosen.
	 */
	private String userSelectedZone;

	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;

	@InjectView(R.id.elvIssues)
	private PullToRefreshExpandableListView elvIssues;

	@InjectView(R.id.issuesContainer)
	private FrameLayout issuesContainer;

	@InjectView(R.id.issuesProgressBar)
	private ProgressBar issuesProgressBar;

	@InjectView(R.id.llLeaseIssueSort)
	private LinearLayout llLeaseIssueSort;

	@InjectView(R.id.llDateIssueSort)
	private LinearLayout llDateIssueSort;

	@InjectView(R.id.llUserIssueSort)
	private LinearLayout llUserIssueSort;
	@InjectView(R.id.tvZoneName)
	private TextView tvZoneName;
	@InjectView(R.id.llZoneIssueSort)
	private LinearLayout llZoneIssueSort;

	// sorting feature
	@InjectView(R.id.llIssueSorting)
	private LinearLayout llIssueSorting;

	@InjectView(R.id.llExtraSortIssue)
	private LinearLayout llExtraSortIssue;

	@InjectView(R.id.llSortDate)
	private LinearLayout llSortDate;

	@InjectView(R.id.llSortZoneDate)
	private LinearLayout llSortZoneDate;

	@InjectView(R.id.llSortDateZone)
	private LinearLayout llSortDateZone;

	@InjectView(R.id.llSortZoneWard)
	private LinearLayout llSortZoneWard;

	@InjectView(R.id.tvSortDate)
	private TextView tvSortDate;

	@InjectView(R.id.tvSortZoneDate)
	private TextView tvSortZoneDate;

	@InjectView(R.id.tvSortDateZone)
	private TextView tvSortDateZone;

	@InjectView(R.id.tvSortZoneWard)
	private TextView tvSortZoneWard;

	private static final String TAG = "log_tag";
	/**
	 * The search currently in flight. It is cancelled before a new one starts, and a cancelled
	 * callback skips the list update.
	 */
	private SearchStockiestInspectionTask task;

	/**
	 * Set by tapping a lease name and cleared by either reset. While non-null, the lease chip
	 * shows and the filter icon counts as active.
	 */
	private String leaseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_stockiest_inspection);
		// Extras are optional, and each key is read only when present, so the field defaults stay
		// otherwise.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey(EXTRA_IS_REPORT)){
			isReport = bundle.getBoolean(EXTRA_IS_REPORT);
			}
			if(bundle.containsKey("title")){
				title = bundle.getString("title");
			}
			if(bundle.containsKey("type")){
				type = bundle.getString("type");
			}
			if(bundle.containsKey("forSelection")){
				isSelection = bundle.getBoolean("forSelection");
			}
			if (bundle.containsKey("isMultiSelect")) {
				isMultiSelect = bundle.getBoolean("isMultiSelect");

			}
			if (bundle.containsKey("isDeletable")) {
				canDelete = bundle.getBoolean("isDeletable");
			}

			// A user id also fills the user chip from "user_name". updateIssues then sends the id
			// with every query.
			if (bundle.containsKey("user_id")) {
				userId = bundle.getString("user_id");
				tvUserName.setText(bundle.getString("user_name"));
			}
		
			if (bundle.containsKey("seletedReportId")) {
				seletedReportId = bundle.getString("seletedReportId");
			}
			if (bundle.containsKey("extra_zone_id")) {
				zoneId = bundle.getString("extra_zone_id");
			}
			if (bundle.containsKey("extra_designation")) {
				designation = bundle.getString("extra_designation");
			}
			
			// Dates arrive as Serializable Date values. When both are present, updateIssues uses
			// them instead of the SearchFilter range, and InitControls hides the filter button.
			if (bundle.containsKey("extra_start_date")) {
				dateStart = (Date) bundle.get("extra_start_date");
			}
			if (bundle.containsKey("extra_end_date")) {
				dateEnd = (Date) bundle.get("extra_end_date");
			}
			
		}
		
 
		// check for Internet connection
		noInternet();
		// The result is ignored here. The call only shows a recovery dialog when Play services has
		// a recoverable problem.
		checkGooglePlayServices(this);
		// Must run after the extras are read, because it uses title, dateStart and dateEnd.
		InitControls();
		setLastUpdated();

		// The SearchFilter is app-wide. An unchanged filter gets its dates reset to the default
		// range before the first query.
		UMApp.getApp().setSearchFilter();

		if (!UMApp.getApp().getSearchFilter().isChanged()) {
			UMApp.getApp().getSearchFilter().resetDates();
		}
		dateFiltered = UMApp.getApp().isDateFiltered();
		zoneFiltered = false;
		// A manual pull clears the pager, empties the adapter, cancels a running search and
		// requeries from page 1. Offline, it only ends the spinner through setListUpdated. Calls
		// to setRefreshing elsewhere run this same listener, which is how filter and sort changes
		// requery.
		elvIssues
				.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						lNoIssues.setVisibility(View.GONE);
						if (!noInternet()) {
							resetPager();
							if (mAdapter != null) {
								mAdapter.setIssues(listIssueCatName,
										mapIssueList);
								mAdapter.notifyDataSetChanged();
							}
							// Dropping the adapter makes the next RefreshIssueListTask build a new
							// one and expand every group.
							mAdapter = null;
							if ((task != null)
									&& task.getStatus() == AsyncTask.Status.RUNNING) {
								task.cancel(true);
							}
							updateIssues();
						} else {
							setListUpdated();
						}

					}
				});

		// initMenu builds the filter view that assigns edSearch, tfStartDate, tfEndDate and the
		// checkboxes. updateIssues and updateFilterIcon dereference these, so it must run before
		// any query.
		initMenu();

		// The list is still empty here, so this run only shows the empty view. executeOnExecutor
		// keeps it off the serial executor on newer platforms.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new RefreshIssueListTask().execute();
		} else {
			new RefreshIssueListTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}


	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void InitControls() {
		tfTitle.setText(title);
		// A caller-fixed date range cannot be changed here, so the filter button is hidden.
		if(dateStart != null && dateEnd != null){
			ibFilter.setVisibility(View.GONE);
		}
		// Tapping the title scrolls back to the top, but only once the adapter has at least one
		// group.
		tfTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((mAdapter != null) && (mAdapter.getGroupCount() > 0)) {
					if (elvIssues.getExpandableListview() != null) {
						elvIssues.getExpandableListview().smoothScrollToPosition(
								0);
					}
				}
			}

		});
		// With no connection the tap is ignored. In picker mode the tap selects: multi-select
		// flips the report's flag, and single-select hands the id to the adapter; either way Done
		// is shown. Otherwise the report opens in the PDF screen under RC_INNER_DETIALS.
		elvIssues
				.getExpandableListview()
				.setOnChildClickListener(
						new ExpandableListView.OnChildClickListener() {
							public boolean onChildClick(ExpandableListView parent,
									View v, int groupPosition, int childPosition,
									long id) {
								if(noInternet()) return false;
								LogTag.d("groupPosition " + groupPosition + " - "
										+ "childPosition " + childPosition);
								Stockiestreport selected = mAdapter
										.getChild(groupPosition, childPosition);

								if (isSelection) {
									if (isMultiSelect) {
										selected.setSelected(!selected
												.isSelected());
										mAdapter.setChild(groupPosition,
												childPosition, selected);
									} else {
										mAdapter.singleSelectChild(groupPosition,
												childPosition,
												selected.get_id());
										mAdapter.notifyDataSetChanged();
									}
									tfDone.setVisibility(View.VISIBLE);
								} else {
									Intent intent = new Intent(
											ViewStockiestInspections.this,
											ViewStokiestReportPDFActivity.class);
									intent.putExtra("data", selected);
									intent.putExtra("type",type);

									startActivityForResult(intent, RC_INNER_DETIALS);
								}

								return true;
							}
						});

		// When the no-issues display preference is off, the chip row starts hidden.
		if (!UMApp.getApp().getPrefs().isNoIssuesDisplay()) {
			llExtraSortIssue.setVisibility(View.GONE);
		}

		setSortingHeader();

	}

	/**
	 * Returns the adapter's selected report in "data", or "unselected" = true when none is
	 * selected. It does nothing outside picker mode.
	 */
	public void onDoneClick(View view) {
		if (isSelection) {
			Intent intent = new Intent();
			if (mAdapter.getSelectedReport() != null) {
				intent.putExtra("data", mAdapter.getSelectedReport());
			} else {
				intent.putExtra("unselected", true);
			}

			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Sort types kept in Prefs: 0 by date, 1 by date then zone, 2 by zone then date, 3 by zone
	 * then ward. Tapping the tab already active does nothing. During a refresh only a toast shows,
	 * and the preference stays unchanged.
	 */
	public void onIssueSortChange(final View view) {
		Prefs prefs = UMApp.getApp().getPrefs();
		int oldSort = UMApp.getApp().getPrefs().getIssueSortType();
		if ((view.getId() == R.id.llSortDate) && (oldSort != 0)) {
			if (!elvIssues.isRefreshing()) {
				FlurryAgent.logEvent("Stockiest Inspection - Sort By Date clicked");
				prefs.setIssueSortType(0);

				elvIssues.setRefreshingLabel("Applying Filter...");
				// setRefreshing runs the refresh listener, which requeries with the new sort.
				// setSortingHeader then highlights the tab.
				elvIssues.setRefreshing();
				setSortingHeader();
			} else {
				Toast.makeText(this, "Please Wait. Applying Filter.",
						Toast.LENGTH_SHORT).show();
			}
		} else if ((view.getId() == R.id.llSortDateZone) && (oldSort != 1)) {
			if (!elvIssues.isRefreshing()) {
				FlurryAgent.logEvent("Stockiest Inspection - Sort By DateZone clicked");
				prefs.setIssueSortType(1);
				elvIssues.setRefreshingLabel("Applying Filter...");
				elvIssues.setRefreshing();
				setSortingHeader();
			} else {
				Toast.makeText(this, "Please Wait. Applying Filter.",
						Toast.LENGTH_SHORT).show();
			}
		} else if ((view.getId() == R.id.llSortZoneDate) && (oldSort != 2)) {
			if (!elvIssues.isRefreshing()) {
				FlurryAgent.logEvent("Stockiest Inspection - Sort By ZoneDate clicked");
				prefs.setIssueSortType(2);
				elvIssues.setRefreshingLabel("Applying Filter...");
				elvIssues.setRefreshing();
				setSortingHeader();
			} else {
				Toast.makeText(this, "Please Wait. Applying Filter.",
						Toast.LENGTH_SHORT).show();
			}
		} else if ((view.getId() == R.id.llSortZoneWard) && (oldSort != 3)) {
			if (!elvIssues.isRefreshing()) {
				FlurryAgent.logEvent("Stockiest Inspection - Sort By ZoneWard clicked");
				prefs.setIssueSortType(3);
				elvIssues.setRefreshingLabel("Applying Filter...");
				elvIssues.setRefreshing();
				setSortingHeader();
			} else {
				Toast.makeText(this, "Please Wait. Applying Filter.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The tab matching the stored sort gets the distinct text colour and the selected background;
	 * the others get the plain ones. A value outside 0–3 leaves the tabs untouched.
	 */
	private void setSortingHeader() {
		int sortType = UMApp.getApp().getPrefs().getIssueSortType();
		switch (sortType) {
		case 0:
			tvSortDate.setTextColor(Color.parseColor("#0079ff"));
			tvSortDateZone.setTextColor(Color.parseColor("#555555"));
			tvSortZoneDate.setTextColor(Color.parseColor("#555555"));
			tvSortZoneWard.setTextColor(Color.parseColor("#555555"));

			llSortDate.setBackgroundResource(R.drawable.tab_selected_customblue);
			llSortDateZone.setBackgroundResource(R.drawable.tab_unselected_customblue);
			llSortZoneDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
			llSortZoneWard.setBackgroundResource(R.drawable.tab_unselected_customblue);
			break;

		case 1:
			tvSortDate.setTextColor(Color.parseColor("#555555"));
			tvSortDateZone.setTextColor(Color.parseColor("#0079ff"));
			tvSortZoneDate.setTextColor(Color.parseColor("#555555"));
			tvSortZoneWard.setTextColor(Color.parseColor("#555555"));

			llSortDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
			llSortDateZone.setBackgroundResource(R.drawable.tab_selected_customblue);
			llSortZoneDate
					.setBackgroundResource(R.drawable.tab_unselected_customblue);
			llSortZoneWard
					.setBackgroundResource(R.drawable.tab_unselected_customblue);
			break;
		case 2:
			tvSortDate.setTextColor(Color.parseColor("#555555"));
			tvSortDateZone.setTextColor(Color.parseColor("#555555"));
			tvSortZoneDate.setTextColor(Color.parseColor("#0079ff"));
			tvSortZoneWard.setTextColor(Color.parseColor("#555555"));

			llSortDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
			llSortDateZone.setBackgroundResource(R.drawable.tab_unselected_customblue);
			llSortZoneDate
					.setBackgroundResource(R.drawable.tab_selected_customblue);
			llSortZoneWard
					.setBackgroundResource(R.drawable.tab_unselected_customblue);
			break;

		case 3:
			tvSortDate.setTextColor(Color.parseColor("#555555"));
			tvSortDateZone.setTextColor(Color.parseColor("#555555"));
			tvSortZoneDate.setTextColor(Color.parseColor("#555555"));
			tvSortZoneWard.setTextColor(Color.parseColor("#0079ff"));

			llSortDate.setBackgroundResource(R.drawable.tab_unselected_customblue);
			llSortDateZone.setBackgroundResource(R.drawable.tab_unselected_customblue);
			llSortZoneDate
					.setBackgroundResource(R.drawable.tab_unselected_customblue);
			llSortZoneWard.setBackgroundResource(R.drawable.tab_selected_customblue);
			break;
		}
	}

	/**
	 * Prefs stores the last update as whole seconds in an int. A stored 0 shows the epoch.
	 */
	private void setLastUpdated() {
		String label = getResources().getString(R.string.last_updated);
		int ds = UMApp.getApp().getPrefs().getLastUpdated();
		// The cast to long before multiplying avoids int overflow. For example, 90 s becomes
		// 90,000 ms.
		Date d = new Date((long) ds * 1000L);
		DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
		String dateFormatted = dateFormat.format(d);
		label = label + " " + dateFormatted;
		elvIssues.setLastUpdatedLabel(label);
	}

	private void setLastUpdated(Date dt) {
		// Truncated to whole seconds, so 5,999 ms is stored as 5.
		int ds = (int) (dt.getTime() / 1000L);
		UMApp.getApp().getPrefs().setLastUpdated(ds);
		setLastUpdated();
	}

	/**
	 * The chip row is hidden only when no user, lease, date or zone filter is active. Otherwise
	 * each chip follows its own condition.
	 */
	private void changeExtraSortUI() {
		if ((userId == null) && (leaseId == null) && !dateFiltered
				&& !zoneFiltered) {
			llExtraSortIssue.setVisibility(View.GONE);
		} else {
			if (userId != null) {
				llUserIssueSort.setVisibility(View.VISIBLE);
			} else {
				llUserIssueSort.setVisibility(View.GONE);
			}
			if (zoneFiltered) {
				llZoneIssueSort.setVisibility(View.VISIBLE);
			} else {
				llZoneIssueSort.setVisibility(View.GONE);
			}
			if (leaseId != null) {
				llLeaseIssueSort.setVisibility(View.VISIBLE);
			} else {
				llLeaseIssueSort.setVisibility(View.GONE);
			}
			if (dateFiltered) {
				llDateIssueSort.setVisibility(View.VISIBLE);
			} else {
				llDateIssueSort.setVisibility(View.GONE);
			}
			llExtraSortIssue.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Groups reports for the current sort. fillCategory collects headers: formatted creation days
	 * for sorts 0 and 1, zone names for 2 and 3. Each header then collects its matching reports in
	 * input order. For sorts 1, 2 and 3, the first report of each new sub-header (zone, day or
	 * ward) inside a group is flagged. For example, under sort 0, reports from two distinct days
	 * give {"0": first day's reports, "1": second day's reports}.
	 */
	private HashMap<String, List<Stockiestreport>> getIssues(
			List<Stockiestreport> issues) {
		int sort = UMApp.getApp().getPrefs().getIssueSortType();
		HashMap<String, List<Stockiestreport>> mapFiltered = new HashMap<String, List<Stockiestreport>>();
		List<Stockiestreport> listFiltered;
		List<Stockiestreport> filteredIssues;
		// A new header list replaces the old one; RefreshIssueListTask publishes it to the adapter
		// later.
		listIssueCatName = new ArrayList<String>();
		fillCategory(issues);
		for (int i = 0; i < listIssueCatName.size(); i++) {
			String myCategory = listIssueCatName.get(i);
			listFiltered = new ArrayList<Stockiestreport>();
			// Cleared per group so sub-header marks restart in each group. fillCategory cleared
			// all flags beforehand, so only these first occurrences end up flagged.
			listIssueSubCatName.clear();
			for (int j = 0; j < issues.size(); j++) {
				Stockiestreport issue = issues.get(j);
				if ((sort == 0) || (sort == 1)) {
					// created_at holds seconds; intValue() and * 1000L turn it into milliseconds
					// for the formatter.
					Date date = new Date(issue.getCreated_at().intValue() * 1000L);
					String catName = formatter.format(date);
					if ((sort == 1)) {
						String subCatName = issue.getZone_name();
						if (!listIssueSubCatName.contains(subCatName)) {
							if (catName.equalsIgnoreCase(myCategory)) {
								listIssueSubCatName.add(subCatName);
								issue.setHeader(true);
							}
						}
						if (catName.equalsIgnoreCase(myCategory)) {
							listFiltered.add(issue);
						}
					} else {
						if (myCategory.equalsIgnoreCase(catName)) {
							listFiltered.add(issue);
						}
					}
				} else if ((sort == 2) || (sort == 3)) {
					// A missing zone name goes under "00-Others", the same key fillCategory adds,
					// so the header and its reports match.
					String catName = issue.getZone_name();
					if (catName == null) {
						catName = "00-Others";
					}

					if (sort == 2) {
						Date date = new Date(issue.getCreated_at().intValue() * 1000L);
						String subCatName = formatter.format(date);
						if (!listIssueSubCatName.contains(subCatName)) {
							if (myCategory.equalsIgnoreCase(catName)) {
								listIssueSubCatName.add(subCatName);
								issue.setHeader(true);

							}
						}
					} else if (sort == 3) {
						String subCatName = issue.getWard_name();
						if (!listIssueSubCatName.contains(subCatName)) {
							if (myCategory.equalsIgnoreCase(catName)) {
								listIssueSubCatName.add(subCatName);
								issue.setHeader(true);
							}
						}
					}

					if (myCategory.equalsIgnoreCase(catName)) {
						listFiltered.add(issue);
					}

				}
			}

			// Only non-empty groups are stored. fillCategory adds only headers that occur, so
			// every index normally gets an entry.
			if (listFiltered.size() > 0) {
				filteredIssues = listFiltered;
				mapFiltered.put("" + i, filteredIssues);
			}
		}

		return mapFiltered;
	}

	/**
	 * Runs over Issue objects, using the names currently in listIssueSubCatName as zones, in
	 * order. It collects the issues of each zone, flags the first as a header carrying the group
	 * size, and concatenates the groups. Zones [A, B] with issues A, B, A give [A(header, 2), A,
	 * B(header, 1)].
	 */
	private List<Issue> getSortByDateZone(List<Issue> issues) {
		List<Issue> myFilteredIssues = new ArrayList<Issue>();
		for (String category : listIssueSubCatName) {
			String myCategory = category;
			List<Issue> listFiltered = new ArrayList<Issue>();

			for (Issue issue : issues) {
				String catName = issue.getZoneName();
				if (catName.equalsIgnoreCase(myCategory)) {
					if (listFiltered.size() == 0) {
						issue.setHeader(true);
					}
					listFiltered.add(issue);
				}
			}

			if (listFiltered.size() > 0) {
				Issue temp = listFiltered.get(0);
				temp.setZoneIssueCount(listFiltered.size());
				listFiltered.set(0, temp);
				myFilteredIssues.addAll(listFiltered);
			}
		}

		return myFilteredIssues;
	}

	/**
	 * Same pattern as getSortByDateZone, but it matches each issue's formatted date against the
	 * names in listIssueSubCatName.
	 */
	private List<Issue> getSortByZoneDate(List<Issue> issues) {
		List<Issue> myFilteredIssues = new ArrayList<Issue>();
		for (String category : listIssueSubCatName) {
			String myCategory = category;
			List<Issue> listFiltered = new ArrayList<Issue>();

			for (Issue issue : issues) {
				Date date = issue.getDate();
				String catName = formatter.format(date);
				if (catName.equalsIgnoreCase(myCategory)) {
					if (listFiltered.size() == 0) {
						issue.setHeader(true);
					}
					listFiltered.add(issue);
				}
			}

			if (listFiltered.size() > 0) {
				Issue temp = listFiltered.get(0);
				temp.setZoneIssueCount(listFiltered.size());
				listFiltered.set(0, temp);
				myFilteredIssues.addAll(listFiltered);
			}
		}
		return myFilteredIssues;
	}

	/**
	 * Same pattern again, matching ward names against listIssueSubCatName.
	 */
	private List<Issue> getSortByZoneWard(List<Issue> issues) {
		List<Issue> myFilteredIssues = new ArrayList<Issue>();
		for (String category : listIssueSubCatName) {
			String myCategory = category;
			List<Issue> listFiltered = new ArrayList<Issue>();
			for (Issue issue : issues) {
				String catName = issue.getWardName();
				if (catName.equalsIgnoreCase(myCategory)) {
					if (listFiltered.size() == 0) {
						issue.setHeader(true);
					}
					listFiltered.add(issue);
				}
			}

			if (listFiltered.size() > 0) {
				Issue temp = listFiltered.get(0);
				temp.setZoneIssueCount(listFiltered.size());
				listFiltered.set(0, temp);
				myFilteredIssues.addAll(listFiltered);
			}
		}

		return myFilteredIssues;
	}

	/**
	 * Adds each distinct header in first-seen order and clears every report's header flag. Reports
	 * are reused across refreshes, so stale flags would otherwise survive. A sort value outside
	 * 0–3 adds nothing, and getIssues then returns an empty map.
	 */
	private void fillCategory(List<Stockiestreport> issues) {
		int sort = UMApp.getApp().getPrefs().getIssueSortType();
		if ((sort == 0) || (sort == 1)) {
			for (Stockiestreport issue : issues) {
				issue.setHeader(false);
				Date date = new Date(issue.getCreated_at().intValue() * 1000L);
				String catName = formatter.format(date);
				if (!listIssueCatName.contains(catName)) {
					listIssueCatName.add(catName);
				}
			}
		}
		if ((sort == 2) || (sort == 3)) {
			for (Stockiestreport issue : issues) {
				issue.setHeader(false);
				String catName = issue.getZone_name();
				if (catName == null) {
					catName = "00-Others";
				}
				if (!listIssueCatName.contains(catName)) {
					listIssueCatName.add(catName);
					
				}
			}

		}

	}

	/**
	 * Groups reports off the UI thread. onPreExecute copies listIssues on the UI thread, so
	 * appends made during grouping do not reach the background loop. doInBackground and
	 * onPostExecute hold the formatter lock while they replace the shared header list and map.
	 */
	private class RefreshIssueListTask extends
			AsyncTask<Void, Void, HashMap<String, List<Stockiestreport>>> {

		/**
		 * Snapshot of listIssues taken in onPreExecute; it holds the same report objects.
		 */
		private List<Stockiestreport> issues;
		/**
		 * Header list produced by doInBackground and published to listIssueCatName in
		 * onPostExecute.
		 */
		private List<String> categories;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Until the first onResume, the pager is cleared before the snapshot, so these early
			// runs only toggle the empty view.
			if (!updated) {
				resetPager();
			}

			issues = new ArrayList<Stockiestreport>();
			issues.addAll(listIssues);
			// Leaves the empty view alone while the refresh spinner is showing.
			if (!elvIssues.isRefreshing()) {
				lNoIssues.setVisibility(issues.size() == 0 ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		protected HashMap<String, List<Stockiestreport>> doInBackground(
				Void... params) {

			synchronized (formatter) {
				// With an empty snapshot, the previous mapIssueList is returned as it is;
				// resetPager usually left it empty.
				if (issues.size() > 0) {
					mapIssueList = getIssues(issues);
				}
				categories = listIssueCatName;
				return mapIssueList;
			}
		}

		@Override
		protected void onPostExecute(
				HashMap<String, List<Stockiestreport>> issues) {
			super.onPostExecute(issues);
			synchronized (formatter) {
			listIssueCatName = categories;

			// The first non-empty result creates the adapter. It is wrapped for the
			// pull-to-refresh list, and every group is expanded.
			if (mAdapter == null && issues.size() > 0) {
				boolean isOwner = false;
				// The adapter is told the user owns the list for the "mine", "commented" and
				// "bookmarked" types.
				if(type != null && (type.equalsIgnoreCase("mine") || type.equalsIgnoreCase("commented") || type.equalsIgnoreCase("bookmarked"))){
					isOwner = true;
				}
				mAdapter = new StockiestReportAdapter(
						ViewStockiestInspections.this, listIssueCatName,
						issues, isOwner);
				WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(
						mAdapter);
				elvIssues.getExpandableListview().setAdapter(wrapperAdapter);

				for (int i = 0; i < listIssueCatName.size(); i++) {
					elvIssues.getExpandableListview().expandGroup(i);
				}
				mAdapter.setIsSelection(isSelection);

				mAdapter.setHandler(new IAdapterEvent() {

					@Override
					public void onLastRowShown() {
						// Endless scrolling. When the last row shows and pages remain, the page in
						// Prefs advances, any running search is cancelled, and the next page is
						// fetched and appended. For example, pagesCount 3 and last page 1 query
						// page 2. A pages count of 0 stops paging.
						Prefs prefs = UMApp.getApp().getPrefs();
						int lastPage = prefs.getLastQueriedPage();
						int totalPages = prefs.getPagesCount();
						if ((totalPages > 0) && (lastPage < totalPages)) {
							lastPage++;
							prefs.setLastQueriedPage(lastPage);
							if ((task != null)
									&& task.getStatus() == AsyncTask.Status.RUNNING) {
								task.cancel(true);
							}
							updateIssues();
						}
					}

					@Override
					public void onLeaseAuthorClick(
							Stockiestreport issueItem) {
						// With the username/lease preference on and no refresh running, the first
						// author tap filters by that user; later taps do nothing while a user
						// filter is set. During a refresh only a toast shows. With the preference
						// off, the report opens unless in picker mode.
						if (!elvIssues.isRefreshing()
								&& UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
							if (userId == null) {
								isApplyingSorting = true;
								userId = issueItem.getUser().getId();
								// The chip text joins the capitalized first and last names. Only
								// the last-name part has its spaces removed.
								tvUserName.setText(UMApp.capitalize(issueItem.getUser()
										.getFirst_name())
										+ UMApp.capitalize(issueItem.getUser()
												.getLast_name())
												.replace(" ", ""));
								elvIssues.setRefreshingLabel("Applying Filters...");
								llExtraSortIssue.setVisibility(View.VISIBLE);
								llUserIssueSort.setVisibility(View.VISIBLE);
								elvIssues.setRefreshing();

								FlurryAgent.logEvent("Stockiest Inspection - Filter By Author clicked");
							}
						} else if(UMApp.getApp().getPrefs().getUsernameLeasePreference()){
							Toast.makeText(
									ViewStockiestInspections.this,
									"Please Wait. Applying Filter.",
									Toast.LENGTH_SHORT).show();
						 } else {
									if (!isSelection) {
										String issueId = issueItem.get_id();
										Intent intent = new Intent(
												ViewStockiestInspections.this,
												ViewStokiestReportPDFActivity.class);
										intent.putExtra(
												ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_REPORT_ID,
												issueId);
										intent.putExtra(
												ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK,
												issueItem.isBookmarked());
										intent.putExtra(
												ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_COMMENT,
												issueItem.getLatestComments());
										intent.putExtra("data", issueItem);
										intent.putExtra("type",type);

										startActivityForResult(intent,
												RC_INNER_DETIALS);
									}
							}
						}

					@Override
					public void onLeaseNameClick(
							Stockiestreport issueItem) {
						// Same pattern as the author tap, but the lease id becomes the filter and
						// the lessee name becomes the chip text.
						if (!elvIssues.isRefreshing()
								&& UMApp.getApp().getPrefs().getUsernameLeasePreference()) {
							if (leaseId == null) {
								isApplyingSorting = true;
								leaseId = issueItem.getLease_id();
								tvLeaseNo.setText(issueItem.getLease().getNameOfLessee());
								elvIssues.setRefreshingLabel("Applying Filters...");
								llExtraSortIssue.setVisibility(View.VISIBLE);
								llLeaseIssueSort.setVisibility(View.VISIBLE);
								elvIssues.setRefreshing();
							}
						} else if(UMApp.getApp().getPrefs().getUsernameLeasePreference()){
							Toast.makeText(
									ViewStockiestInspections.this,
									"Please Wait. Applying Filter.",
									Toast.LENGTH_SHORT).show();
						 } else {
									if (!isSelection) {
										String issueId = issueItem.get_id();
										Intent intent = new Intent(
												ViewStockiestInspections.this,
												ViewStokiestReportPDFActivity.class);
										intent.putExtra(
												ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_REPORT_ID,
												issueId);
										intent.putExtra(
												ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK,
												issueItem.isBookmarked());
										intent.putExtra(
												ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_COMMENT,
												issueItem.getLatestComments());
										intent.putExtra("data", issueItem);
										intent.putExtra("type",type);

										startActivityForResult(intent,
												RC_INNER_DETIALS);
									}
							}

					}

					// Opens the report in every case, including picker mode and during a refresh.
					@Override
					public void onInfoClick(Stockiestreport issueItem) {
                             
						        String issueId = issueItem.get_id();
								Intent intent = new Intent(
										ViewStockiestInspections.this,
										ViewStokiestReportPDFActivity.class);
								intent.putExtra(
										ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_REPORT_ID,
										issueId);
								intent.putExtra(
										ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_IS_BOOKMARK,
										issueItem.isBookmarked());
								intent.putExtra(
										ViewLeaseTechnicleReportPDFActivity.EXTRA_LEASE_COMMENT,
										issueItem.getLatestComments());
								intent.putExtra("data", issueItem);
								intent.putExtra("type",type);

								startActivityForResult(intent,
										RC_INNER_DETIALS);

					
					}

				});

			} else if ((issues.size() > 0) && (mAdapter != null)) {
				// Later results replace the adapter's data and re-expand groups, which covers
				// groups added by a new page.
				mAdapter.setIssues(listIssueCatName, issues);
				for (int i = 0; i < listIssueCatName.size(); i++) {
					elvIssues.getExpandableListview().expandGroup(i);
				}
			} else if ((mAdapter != null) && (issues.size() == 0)) {
				// An empty result with an existing adapter rewinds the pager and pushes the
				// emptied lists into the adapter.
				resetPager();
				mAdapter.setIssues(listIssueCatName, mapIssueList);
				mAdapter.notifyDataSetChanged();
			}

			Prefs prefs = UMApp.getApp().getPrefs();
			// The empty view follows the result only when the no-issues display preference is set;
			// otherwise the chips are recomputed.
			if (prefs.isNoIssuesDisplay()) {
				prefs.setNoIssuesDisplay(true);
				lNoIssues.setVisibility(issues.size() == 0 ? View.VISIBLE
						: View.GONE);
			} else {
				changeExtraSortUI();
			}
			// The sort tabs are hidden when there is nothing to sort.
			llIssueSorting.setVisibility((issues.size() == 0 ? View.GONE
					: View.VISIBLE));

			Resources res = getResources();
			String message = res.getString(R.string.loading);
			// Puts back the default label after "Applying Filter..." was set for this refresh.
			elvIssues.setRefreshingLabel(message);

			LogTag.d("RefreshIssueListTask Completed");
			}
		}
	}

	/**
	 * Builds one search request from the filter state and runs it. Its callback handles errors,
	 * then appends the page and starts regrouping. Callers cancel a running task first, because a
	 * newer task replaces the task field that the callback reads.
	 */
	@SuppressLint("NewApi")
	private void updateIssues() {

		// Loads the request lists into the shared SearchFilter for report or non-report mode
		// before the query is built.
		UMApp.getApp().getSearchFilter().loadRequests(this, isReport);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, isReport);
		
		task = new SearchStockiestInspectionTask(this);
		Prefs prefs = UMApp.getApp().getPrefs();
		// Page 1 after resetPager, or a later page after onLastRowShown advanced it.
		int page = prefs.getLastQueriedPage();
		task.setPage(page);
		
		// With the "narrow commented" option on and its row visible, "othercommented" is appended
		// comma-separated. "mine" becomes "mine,othercommented", and an empty type becomes
		// "othercommented".
		String type2 = type;
		if(UMApp.getApp().getSearchFilter().isNarrowCommented()){
			if (llCommented != null && llCommented.getVisibility() == View.VISIBLE) {
				if (type2.length() > 0) {
					type2 = type2 + ",";
				}
			type2 = type2 + "othercommented";
			}
		}
		// The "getReport" type always queries "mine" with notice "false" and ignores
		// stockiestType.
		if(this.type != null && this.type.equals("getReport")){
			task.setNoticeReport("false");
			task.setType("mine");
		} else {
		    // An empty type is not sent.
		    if(type2.length()>0)
		    task.setType(type2);
			task.setNoticeReport(stockiestType);
		}
		task.setDeliverychallanType(stokiestDelivaryChallanType);
		task.setDeviationType(deviationType);
		// "recent" is the default and is overwritten by the stored sort type.
		task.setSort("recent");
		if (UMApp.getApp().getPrefs().getIssueSortType() == 0) {
			task.setSort("recent");
		} else if (UMApp.getApp().getPrefs().getIssueSortType() == 1) {
			task.setSort("bydatezone");
		} else if (UMApp.getApp().getPrefs().getIssueSortType() == 2) {
			task.setSort("byzonedate");
		} else if (UMApp.getApp().getPrefs().getIssueSortType() == 3) {
			task.setSort("byzoneward");
		}
		task.setUserId(userId);
		task.setZoneId(zoneId);
		task.setDesignation(designation);
		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		
		// Caller-fixed dates win when both are present; otherwise the SearchFilter range is used.
		Date startDate = dateStart;
		Date endDate = dateEnd;
		
		if(startDate == null || endDate == null){
		 startDate = searchFilter.getDateStart();
		 endDate = searchFilter.getDateEnd();
		}
		// A reversed range is swapped so the query always has start ≤ end. Both ends are then sent
		// as yyyy-MM-dd.
		if (startDate.after(endDate)) {
			Date temp = startDate;
			startDate = endDate;
			endDate = temp;
		}
		String start_date = dateQueryFormat.format(startDate);
		task.setStart_date(start_date);
		String end_date = dateQueryFormat.format(endDate);
		task.setEnd_date(end_date);
		
		// Zone ids and ward ids go into one list. With 5 zones and 40 wards, 45 selected means no
		// zone filter, while 3 selected sends those 3 ids. An empty selection sends nothing and
		// leaves zoneFiltered unchanged.
		List<String> zones = new ArrayList<String>();
		for (Zone zone : searchFilter.getZones()) {
			zones.add(zone.getZoneId());
		}
		for (Ward ward : searchFilter.getWards()) {
			zones.add(ward.getWardId());
		}
		if ((zones.size() == (CountAllWard) + (CountAllZone))) {
			zoneFiltered = false;
		} else if (zones.size() > 0) {
			zoneFiltered = true;
			task.setZones(zones);
		}
		// Recomputed here because zoneFiltered may have just changed.
		updateFilterIcon();
		// The search term is sent only when non-empty.
		if (edSearch.getText().toString().length() > 0)
			task.setSearchterm(edSearch.getText().toString());

		// Runs when the task finishes. succeded and canceled are separate flags; the list is
		// touched only when neither failure nor cancellation occurred.
		task.setListener(new NetworkTaskListener() {
			public void OnTaskCompleted(boolean succeded, boolean canceled) {
				if ((pd != null) && pd.isShowing()) {
					pd.dismiss();
				}
				

				// Failure handling depends on the error code. Code 104 opens the message as a web
				// address. Code 302 shows a dialog whose OK logs out and restarts at the home
				// screen with the task cleared. Code 409 marks the mobile number unverified and
				// sends the user to profile editing. Any other error shows its message or a
				// generic text.
				if (!succeded) {
					if (task.getError() != null) {
						if (task.getError().getCode() == 104) {
							String url = task.getError().getMessage();
							if (!url.startsWith("http://")
									&& !url.startsWith("https://"))
								url = "http://" + url;

							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(browserIntent);
						} else if (task.getError().getCode() == 302) {
							// Skips the dialog on a closing activity. The return also skips the
							// refresh-ending block below.
							if (isFinishing()) {
								return;
							}
							
							final AlertDialog dlg = new AlertDialog(
									ViewStockiestInspections.this);
							dlg.setMessage(task.getError().getMessage());
							dlg.setOkButtonListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									dlg.dismiss();
									UMApp.getApp().getPrefs().setLogged(false);
									Intent intent = new Intent(
											ViewStockiestInspections.this,
											FieldAppHomeScreenActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							});
							dlg.show();
						} else if (task.getError().getCode() == 409) {
							// The mobile-number flag is cleared even when the activity is closing.
							UMApp.getApp().getPrefs()
									.setUserMobileNumberVerified(false);
							if (isFinishing()) {
								return;
							}
							final AlertDialog dlg = new AlertDialog(
									ViewStockiestInspections.this);
							dlg.setMessage(task.getError().getMessage());
							dlg.setOkButtonListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dlg.dismiss();
									Intent intent = new Intent(
											ViewStockiestInspections.this,
											EditProfileActivity.class);
									startActivity(intent);
									finish();
								}
							});
							dlg.show();
						} else if (task.getError().getMessage() != null) {
							if (isFinishing()) {
								return;
							}
							final AlertDialog dlg = new AlertDialog(
									ViewStockiestInspections.this);
							dlg.setMessage(task.getError().getMessage());
							dlg.show();
						} else {
							if (isFinishing()) {
								return;
							}
							final AlertDialog dlg = new AlertDialog(
									ViewStockiestInspections.this);
							dlg.setMessage(getString(R.string.error_fetching_reports));
							dlg.show();
						}
					}
				}
				

				// Only a callback of a request that was not cancelled ends the refresh and
				// rebuilds the list. On failure, the list is left as it was.
				if (!canceled) {
					// Ends the spinner for any non-cancelled outcome, so a failed query does not
					// leave the list stuck refreshing.
					elvIssues.onRefreshComplete();
					isApplyingSorting = false;
					issuesProgressBar.setVisibility(View.GONE);
					if(succeded){
					setLastUpdated(new Date());
					// When page 1 was requested and the list already holds reports, resetPager
					// empties it before the new results are appended. Later pages are appended to
					// the reports already shown.
					if ((listIssues != null) && listIssues.size() > 0
							&& UMApp.getApp().getPrefs().getLastQueriedPage() <= 1) {
						resetPager();
					}

					// Appends the page, then regroups everything on a background thread.
					listIssues.addAll(task.getLeaseTechnicalReport());

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						new RefreshIssueListTask().execute();
					} else {
						new RefreshIssueListTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					}
				}
			}
		});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Returns true only on SUCCESS. A recoverable problem also shows Google's resolution dialog.
	 */
	public boolean checkGooglePlayServices(Activity activity) {
		boolean result = true;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
			}
			result = false;
		}
		return result;
	}

	/**
	 * Toggles the right-hand filter menu. Closing it saves a changed filter, reapplies it and
	 * clears the changed flag, so the close listener does not apply it a second time.
	 */
	public void btnFilterClicked(View view) {
		if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing()) {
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
	 * Clears the pager and the adapter and sets the "Applying Filters..." label. It then starts a
	 * refresh, whose listener requeries, and updates the icon and zone chip.
	 */
	private void onFilterChanged() {
		resetPager();
		lNoIssues.setVisibility(View.GONE);
		elvIssues.setRefreshingLabel("Applying Filters...");
		if (mAdapter != null) {
			mAdapter.setIssues(listIssueCatName, mapIssueList);
			mAdapter.notifyDataSetChanged();

			if (mAdapter != null) {
				mAdapter.setIssues(listIssueCatName, mapIssueList);
				mAdapter.notifyDataSetChanged();
			}
		}
		elvIssues.setRefreshing();
		updateFilterIcon();

		onZoneSortChange();

	}

	/**
	 * Starts from SearchFilter.isDefault(). Any active option marks the filter as changed: search
	 * text, date, zone, user, lease, a visible checked option, or a notice, deviation or challan
	 * value other than "all". The first icon is shown only when nothing is active.
	 */
	private void updateFilterIcon() {
		dateFiltered = UMApp.getApp().isDateFiltered();
		boolean isDefault = UMApp.getApp().getSearchFilter().isDefault();
		if (edSearch.getText().toString().length() > 0) {
			isDefault = false;

		}

		// The date chip shows the menu's start and end labels, so those labels must already hold
		// the chosen dates.
		if (dateFiltered) {
			llExtraSortIssue.setVisibility(View.VISIBLE);
			llDateIssueSort.setVisibility(View.VISIBLE);
			String filteredDate = tfStartDate.getText().toString() + " - "
					+ tfEndDate.getText().toString();
			tvDate.setText(filteredDate);
			isDefault = false;
		}

		if (zoneFiltered) {
			isDefault = false;
		}

		if (userId != null) {
			isDefault = false;
		}

		if (leaseId != null) {
			isDefault = false;
		}

		// A checkbox counts only while its row is visible, because hidden rows do not apply to the
		// current type.
		if (cbCommented.isChecked()) {
			if (llCommented != null
					&& llCommented.getVisibility() == View.VISIBLE) {
				isDefault = false;
			}
		}

		if (cbLeaseUsernamePreference.isChecked()) {
			if (llLeaseUsernamePreference != null
					&& llLeaseUsernamePreference.getVisibility() == View.VISIBLE) {
				isDefault = false;
			}
		}
		
		if (stockiestType != null && !stockiestType.equals("all")) {
			isDefault = false;
		}
		
		if (deviationType != null && !deviationType.equals("all")) {
			isDefault = false;
		}
		
		if (stokiestDelivaryChallanType != null && !stokiestDelivaryChallanType.equals("all")) {
			isDefault = false;
		}
		
		int icon = R.drawable.home_filter;
		if (!isDefault) {
			icon = R.drawable.home_filter_default;
		}
		ibFilter.setImageResource(icon);
		
	}

	/**
	 * The lists are cleared under the formatter lock so background grouping never sees them half
	 * cleared. The pages count of 0 then stops onLastRowShown from paging until it is set again.
	 */
	private void resetPager() {
		synchronized (formatter) {
		listIssues.clear();
		listIssueCatName.clear();
		mapIssueList.clear();
		}

		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from issue detail only regroups the current reports and skips the rest of this
		// method.
		if(requestCode == RC_ISSUE_DETAIL){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new RefreshIssueListTask().execute();
			} else {
				new RefreshIssueListTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			return;
		}
		// Comments or settings may have changed a report's display, so the rows are redrawn.
		if (requestCode == RC_GET_COMMENTS) {
			mAdapter.notifyDataSetChanged();
		}

		if (requestCode == RC_SETTING) {
			mAdapter.notifyDataSetChanged();
		}

		// Every branch below needs extras, so no data means nothing else to do.
		if (data == null) {
			return;
		}
		// The zone picker's answer is matched on resultCode. The label becomes "zone-ward" for
		// exactly one ward and the count text otherwise.
		if (resultCode == RC_GET_ZONES) {

			String zone = data.getExtras().getString("extra_request");
			tfZone.setText(zone);
			countSelectedWards = data.getExtras().getInt("extra_ward_count", 0);
			if(countSelectedWards == 1){
				userSelectedZone = zone + "-"
						+ data.getExtras().getString("extra_ward_name");
			}else{
			userSelectedZone = String.format(
					getString(R.string.selected_wards_count),
					countSelectedWards);
			}
	
		}
		
		
		// The detail screen returns an "action". "deleted" removes the report locally;
		// "onDataChange" copies the new bookmark state and comments into the matching report.
		if (requestCode == RC_INNER_DETIALS) {
			if(data == null) return;
			String action = data.getStringExtra("action");
			if(action.equalsIgnoreCase("deleted")){
				String id = data.getStringExtra(RoadDetailActivity.EXTRA_LEASE_REPORT_ID);
				DeleteIssue(id);
			} else if(action.equalsIgnoreCase("onDataChange")){
				String id = data.getStringExtra(RoadDetailActivity.EXTRA_LEASE_REPORT_ID);
				ArrayList<InnerComment> _latestComments = (ArrayList<InnerComment>) data.getSerializableExtra(RoadDetailActivity.EXTRA_LEASE_COMMENT);
				boolean _isBookmarks = data.getBooleanExtra(RoadDetailActivity.EXTRA_LEASE_IS_BOOKMARK, false);
				if(id != null){
					setData(_latestComments, id, _isBookmarks);
				}
			}
		} 
	}

	/**
	 * Closes the filter menu first, then shows content or the left menu depending on isShown().
	 */
	public void btnMenuClicked(View view) {

		if (slidingMenu.isSecondaryMenuShowing()) {
			slidingMenu.showContent();
		}

		if (!slidingMenu.isShown()) {
			slidingMenu.showContent();
		} else {
			slidingMenu.showMenu();
		}
	}

	/**
	 * Attaches the sliding menu with the filter view as its secondary menu. The view is built
	 * once. Its close listener saves and applies a changed filter.
	 */
	private void initMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		slidingMenu.setOnCloseListener(new OnCloseListener() {

			@Override
			public void onClose() {
				UMApp app = UMApp.getApp();
				Hide_Keyboard(ViewStockiestInspections.this);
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
				// A database failure while loading zones and wards is rethrown, which aborts
				// activity creation.
				throw new RuntimeException(e);
			}
		}
		slidingMenu.setMode(SlidingMenu.RIGHT);
		ivBack.setVisibility(View.VISIBLE);
		slidingMenu.setSecondaryMenu(filter);
		
		updateFilterIcon();

		// Clears any changed flag left from setup, so the first menu close requeries only after a
		// real change.
		UMApp app = UMApp.getApp();
		if (app.getSearchFilter().isChanged()) {
			app.getSearchFilter().setChanged(false);
		}

	}

	public void btnBackClick(View view) {
		onBackPressed();
	}

	/**
	 * Resets the date range to its defaults and updates the labels and day count. It hides the
	 * date chip, and the whole row only when nothing else is active. It then saves the filter and
	 * requeries through setRefreshing. During a refresh it only shows a toast.
	 */
	public void onResetDateSortingClicked(View view) {
		if (!elvIssues.isRefreshing()) {
			SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
			searchFilter.resetDates();
			tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
			tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));
			dateFiltered = false;
			showDateDifference();
			elvIssues.setRefreshingLabel("Applying Filters...");
			if ((userId == null) && (leaseId == null) && !zoneFiltered) {
				llExtraSortIssue.setVisibility(View.GONE);
			}
			llDateIssueSort.setVisibility(View.GONE);
			elvIssues.setRefreshing();
			try {
				UMApp.getApp().getDbHelper().createOrUpdate(searchFilter);
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
			}

		} else {
			isApplyingSorting = true;
			Toast.makeText(ViewStockiestInspections.this,
					"Please Wait. Applying Filter.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Drops the user filter and requeries; the row stays if any other chip is active. During a
	 * refresh it only shows a toast.
	 */
	public void onResetUserSortingClicked(View view) {
		if (!elvIssues.isRefreshing()) {

			elvIssues.setRefreshingLabel("Applying Filters...");
			if ((leaseId == null) && !dateFiltered && !zoneFiltered) {
				llExtraSortIssue.setVisibility(View.GONE);
			}
			llUserIssueSort.setVisibility(View.GONE);
			userId = null;
			elvIssues.setRefreshing();

		} else {
			isApplyingSorting = true;
			Toast.makeText(ViewStockiestInspections.this,
					"Please Wait. Applying Filter.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Same as onResetUserSortingClicked, for the lease filter.
	 */
	public void onResetLeaseSortingClicked(View view) {
		if (!elvIssues.isRefreshing()) {

			elvIssues.setRefreshingLabel("Applying Filters...");
			if ((userId == null) && !dateFiltered && !zoneFiltered) {
				llExtraSortIssue.setVisibility(View.GONE);
			}
			llLeaseIssueSort.setVisibility(View.GONE);
			leaseId = null;
			elvIssues.setRefreshing();

		} else {
			isApplyingSorting = true;
			Toast.makeText(ViewStockiestInspections.this,
					"Please Wait. Applying Filter.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Clears the selected zones and wards, resets the zone label and chip state, and requeries. A
	 * failure in resetSelectedZoneWards is only logged, and the reset continues.
	 */
	public void onResetZoneWardSortingClicked(View view) {
		if (!elvIssues.isRefreshing()) {
			try {
				UMApp.getApp().getSearchFilter().resetSelectedZoneWards();
			} catch (Exception ex) {
				LogTag.e(ex.getMessage());
				ex.printStackTrace();
			}

			elvIssues.setRefreshingLabel("Applying Filters...");
			if ((userId == null) && !dateFiltered && (leaseId == null)) {
				llExtraSortIssue.setVisibility(View.GONE);
			}
			tfZone.setText(R.string.show_all_zones);
			llZoneIssueSort.setVisibility(View.GONE);
			UMApp.getApp().getPrefs().setUserSelectedCategorySort(false);
			userSelectedZone = null;
			zoneFiltered = false;
			elvIssues.setRefreshing();

		} else {
			isApplyingSorting = true;
			Toast.makeText(ViewStockiestInspections.this,
					"Please Wait. Applying Filter.", Toast.LENGTH_SHORT)
					.show();
		}

	}
	

	/**
	 * The result comes back through onActivityResult's RC_GET_ZONES branch.
	 */
	public void selectZone(View v) {
		Intent intent = new Intent(ViewStockiestInspections.this,
				SelectZoneActivity.class);
		startActivityForResult(intent, RC_GET_ZONES);
	}

	/**
	 * Opens a date picker seeded with the current start or end date, depending on which row was
	 * tapped.
	 */
	public void selectDate(final View view) {
        final Calendar calBefore = Calendar.getInstance();
		final SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		if ((view.getId() == R.id.llStartDate)) {
			calBefore.setTime(searchFilter.getDateStart());
		} else if ((view.getId() == R.id.llEndDate)) {
			calBefore.setTime(searchFilter.getDateEnd());
		}

		
		DatePickerDialog dlg = new DatePickerDialog(ViewStockiestInspections.this, new OnDateSetListener() {
			 @Override
		        public void onDateSet(DatePicker picker, int year, int month, int day) {
				 // dateFiltered turns true only when the year, month or day differs from the seed.
				 // Re-picking the same day leaves it as it was, and nothing here sets it back to
				 // false.
				 if(calBefore.get(Calendar.YEAR) != year){
				    	dateFiltered = true;
				    } else if(calBefore.get(Calendar.MONTH) != month){
				    	dateFiltered = true;
				    }  else if(calBefore.get(Calendar.DATE) != day){
				    	dateFiltered = true;
				    }
		            
		            // Calendar.getInstance() keeps the current time of day, so the stored date
		            // carries the picked day with today's clock time.
		            Calendar calendar = Calendar.getInstance();
		            calendar.set(Calendar.YEAR, year);
		            calendar.set(Calendar.MONTH, month);
		            calendar.set(Calendar.DATE, day);
		            
		            String strText = dateFormat.format(calendar.getTime());
		            if ((view.getId() == R.id.llStartDate)) {
						searchFilter.setDateStart(calendar.getTime());
						tfStartDate.setText(strText);
					} else if ((view.getId() == R.id.llEndDate)) {
						searchFilter.setDateEnd(calendar.getTime());
						tfEndDate.setText(strText);
					}
					// Marks the filter dirty so that closing the menu applies the new date.
					if (dateFiltered) {
						UMApp.getApp().getSearchFilter().setChanged(true);
					}
		            showDateDifference();
		        }
		}, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH), calBefore.get(Calendar.DATE));
		
		dlg.show();

	}

	/**
	 * Clears the pager, closes the menu and saves the filter, then requeries and updates the icon.
	 * A save failure is rethrown and ends the activity.
	 */
	public void filterDoneClick(View view) {

		resetPager();
		slidingMenu.showContent();
		UMApp app = UMApp.getApp();
		try {
			app.getDbHelper().createOrUpdate(app.getSearchFilter());
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}

		elvIssues.setRefreshing();
		updateFilterIcon();
	}

	/**
	 * Only the commented row is handled. It flips the checkbox and stores the choice in the filter
	 * as changed.
	 */
	public void sortByClick(View view) {
		if (view == llCommented) {
			cbCommented.setChecked(!cbCommented.isChecked());
			UMApp.getApp().getSearchFilter().setChanged(true);
			UMApp.getApp().getSearchFilter()
					.setNarrowCommented(cbCommented.isChecked());
		}
	}

	/**
	 * Inflates the filter menu and binds its views to fields. It restores the three option values
	 * from Prefs, sets the zone, date and day-count labels, and derives the zone chip text. The
	 * option fields it sets are the values updateIssues sends.
	 */
	private View getFilterView() throws SQLException {

		UMApp.getApp().getSearchFilter().loadWards();
		UMApp.getApp().getSearchFilter().loadZones();
		LayoutInflater inflater = getLayoutInflater();
		final View mSlideView = inflater.inflate(R.layout.filter_stockiestinspection, null);

		final SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

		edSearch = (EditText) mSlideView.findViewById(R.id.edSearch);

		tfZone = (TypefaceTextView) mSlideView.findViewById(R.id.tfZone);
		cbCommented = (CheckBox) mSlideView.findViewById(R.id.cbCommented);
		cbLeaseUsernamePreference = (CheckBox) mSlideView
				.findViewById(R.id.cbLeaseUsernamePreference);
		llCommented = (LinearLayout) mSlideView
				.findViewById(R.id.llCommented);
		llLeaseUsernamePreference = (LinearLayout) mSlideView
				.findViewById(R.id.llCategoryUsernamePreference);
		llSettings = (LinearLayout) mSlideView.findViewById(R.id.llSettings);
		tvNoticeTypeAll = (TextView) mSlideView.findViewById(R.id.tvNoticeTypeAll);
		tvNoticeTypeYes = (TextView) mSlideView
				.findViewById(R.id.tvNoticeTypeYes);
		tvNoticeTypeNo = (TextView) mSlideView
				.findViewById(R.id.tvNoticeTypeNo);
	
		tvDeviationTypeNo = (TextView) mSlideView.findViewById(R.id.tvDeviationTypeNo);
		tvDeviationTypeYes = (TextView) mSlideView.findViewById(R.id.tvDeviationTypeYes);
		tvDeviationTypeAll = (TextView) mSlideView.findViewById(R.id.tvDeviationTypeAll);
		
		tvDelivarychallanTypeAll = (TextView) mSlideView.findViewById(R.id.tvDelivarychallanTypeAll);
		tvDelivarychallanTypeYes = (TextView) mSlideView.findViewById(R.id.tvDelivarychallanTypeYes);
		tvDelivarychallanTypeNo = (TextView) mSlideView.findViewById(R.id.tvDelivarychallanTypeNo);
		
		llNoticeContainer = (LinearLayout) mSlideView.findViewById(R.id.llNoticeContainer);
		llDeviationContainer = (LinearLayout) mSlideView.findViewById(R.id.llDeviationContainer);
		
		// The "getReport" type always queries notice "false", so its notice section is hidden.
		if(type != null && type.equals("getReport")){
			llNoticeContainer.setVisibility(View.GONE);
			
		}
		
	
		final TypefaceTextView btnDone = (TypefaceTextView) mSlideView.findViewById(R.id.btnDone);
		

		// Any type containing "mine" hides the author/lease tap preference.
		if(type != null && type.contains("mine")){
			llLeaseUsernamePreference.setVisibility(View.GONE);
		} else {
			llLeaseUsernamePreference.setVisibility(View.VISIBLE);
		}
	
		// The "narrow commented" option is hidden for the commented and bookmarked lists and shown
		// for every other type, including none.
		if ((type != null) && (!TextUtils.isEmpty(type))) {
			if (type.equals("commented") || type.equals("bookmarked")) {
				llCommented.setVisibility(View.GONE);
			} else {
				llCommented.setVisibility(View.VISIBLE);
			}
		} else {
			llCommented.setVisibility(View.VISIBLE);
		}
		
		// Used below as the "all" challan background; it is the same grey frame that marks the
		// chosen button elsewhere.
		int backgroundId = R.drawable.frame_road_work_grey;
		
		// The stored notice value puts the grey background on its button. "all", or no stored
		// value, also hides the deviation section.
		if((UMApp.getApp().getPrefs().getSTOCKIESTTYPE() != null) && !UMApp.getApp().getPrefs().getSTOCKIESTTYPE().isEmpty()){
			stockiestType =  UMApp.getApp().getPrefs().getSTOCKIESTTYPE();
			
		    tvNoticeTypeNo.setBackgroundResource((stockiestType.equals("false") ? R.drawable.frame_road_work_grey
						: R.drawable.frame_road_work));

		    tvNoticeTypeYes.setBackgroundResource((stockiestType.equals("true") ? R.drawable.frame_road_work_grey
					: R.drawable.frame_road_work));
		    
		    tvNoticeTypeAll.setBackgroundResource((stockiestType.equals("all") ? R.drawable.frame_road_work_grey
					: R.drawable.frame_road_work));
		    
		    if(stockiestType.equals("all")){
		    	llDeviationContainer.setVisibility(View.GONE);
		    }
		    
		} else {
			stockiestType = "all";	
			tvNoticeTypeNo.setBackgroundResource(R.drawable.frame_road_work);

		    tvNoticeTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			    
		    tvNoticeTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
		    llDeviationContainer.setVisibility(View.GONE);
		}
		
		// Restores the deviation buttons from Prefs, defaulting to "all".
		if((UMApp.getApp().getPrefs().getSTOCKIESTDEVIATIONTYPE() != null) && !UMApp.getApp().getPrefs().getSTOCKIESTDEVIATIONTYPE().isEmpty()){
			deviationType =  UMApp.getApp().getPrefs().getSTOCKIESTDEVIATIONTYPE();
			
		    tvDeviationTypeNo.setBackgroundResource((deviationType.equals("false") ? R.drawable.frame_road_work_grey
						: R.drawable.frame_road_work));

		    tvDeviationTypeYes.setBackgroundResource((deviationType.equals("true") ? R.drawable.frame_road_work_grey
					: R.drawable.frame_road_work));
		    
		    tvDeviationTypeAll.setBackgroundResource((deviationType.equals("all") ? R.drawable.frame_road_work_grey
					: R.drawable.frame_road_work));
		    
		    
		} else {
			deviationType = "all";		
			tvDeviationTypeNo.setBackgroundResource(R.drawable.frame_road_work);

		    tvDeviationTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			    
		    tvDeviationTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
		}
		
		// Restores the challan buttons from Prefs, defaulting to "all". The "all" button receives
		// backgroundId, the same grey frame.
		if((UMApp.getApp().getPrefs().getSTOCKIESTDELIVARYCHALLANTYPE() != null) && !UMApp.getApp().getPrefs().getSTOCKIESTDELIVARYCHALLANTYPE().isEmpty()){
			stokiestDelivaryChallanType =  UMApp.getApp().getPrefs().getSTOCKIESTDELIVARYCHALLANTYPE();
			
		    tvDelivarychallanTypeNo.setBackgroundResource(stokiestDelivaryChallanType.equals("false") ? R.drawable.frame_road_work_grey
						: R.drawable.frame_road_work);

		    tvDelivarychallanTypeYes.setBackgroundResource(stokiestDelivaryChallanType.equals("true") ? R.drawable.frame_road_work_grey
					: R.drawable.frame_road_work);
		    
		    tvDelivarychallanTypeAll.setBackgroundResource(!stokiestDelivaryChallanType.equals("all") ? R.drawable.frame_road_work
					: backgroundId);

		} else {
			stokiestDelivaryChallanType ="all";
		    tvDelivarychallanTypeNo.setBackgroundResource(R.drawable.frame_road_work);

		    tvDelivarychallanTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			    
		    tvDelivarychallanTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
		}
		
		// Picker mode always queries with notice "all", whatever the buttons show.
		if(isSelection){
			stockiestType = "all";	
		}
		llSettings.setVisibility(View.VISIBLE);

		
		// The keyboard's search action hides the keyboard and clicks the menu's Done button, so
		// searching applies the filter.
		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	InputMethodManager imm = (InputMethodManager)ViewStockiestInspections.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
		        	btnDone.performClick();

		            handled = true;
		        }
		        return handled;
		    }
		});
		List<Zone> zones = UMApp.getApp().getDbHelper()
				.getAll(Zone.class);
		List<Ward> wards = UMApp.getApp().getDbHelper()
				.getAll(Ward.class);
		List<Ward> selectedWards = searchFilter.getSelectedWard();

		// These totals are what updateIssues compares the selection against.
		CountAllZone = zones.size();
		CountAllWard = wards.size();
		String strZone = "";
		String mSelectedWardName = "";

		// The label reads "show all zones" when nothing or every zone is selected. Otherwise it
		// lists the parent zone of each selected ward once, joined by ";". Wards in zones A, A and
		// B give "A;B".
		if ((searchFilter.getZones().size() == 0)
				&& (searchFilter.getWards().size() == 0)) {
			strZone = getString(R.string.show_all_zones);
		} else if (searchFilter.getZones().size() == zones.size()) {
			strZone = getString(R.string.show_all_zones);
		} else {
			for (Ward ward : selectedWards) {
				// countSelectedWards counts the selected wards and remembers the first ward's
				// name, for the "Zone-Ward" label used when exactly one is selected.
				if ((++countSelectedWards) == 1) {
					mSelectedWardName = ward.getName();
				}
			}
			// strZone is still empty at this point, so the zone-name loop always runs.
			if (TextUtils.isEmpty(strZone)) {
				Zone zoneTemp = null;
				for (Ward ward : searchFilter.getWards()) {
					zoneTemp = null;
					for (int i = 0; i < zones.size(); i++) {
						if (ward.getZoneId().equalsIgnoreCase(
								zones.get(i).getZoneId())) {
							zoneTemp = zones.get(i);
							break;
						}
					}

					// setSubCategoryFiltered(true) marks a zone as listed, so a second ward in the
					// same zone does not repeat its name.
					if ((zoneTemp != null)
							&& (!zoneTemp.isSubCategoryFiltered())) {
						strZone += String.format("%s;", zoneTemp.getName());
						zoneTemp.setSubCategoryFiltered(true);
					}
				}
			}
			// Drops the trailing ";".
			if (!TextUtils.isEmpty(strZone)) {
				strZone = strZone.substring(0, strZone.length() - 1);
			}
		}

		tfZone.setText(strZone);
		tfStartDate = (TypefaceTextView) mSlideView.findViewById(R.id.tfStartDate);
		tfEndDate = (TypefaceTextView) mSlideView.findViewById(R.id.tfEndDate);
		tfDateCount = (TypefaceTextView) mSlideView.findViewById(R.id.tfDateCount);


		cbCommented.setChecked(searchFilter.isNarrowCommented());
		cbLeaseUsernamePreference.setChecked(UMApp.getApp().getPrefs()
				.getUsernameLeasePreference());

		// Dates are reset whenever the view is built, so the labels start at the default range.
		searchFilter.resetDates();
		tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
		tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));
		showDateDifference();

		// One ward gives "zone label-ward name", and more gives the count text. onZoneSortChange
		// then shows the zone chip.
		if(countSelectedWards == 1){
		userSelectedZone =  tfZone.getText().toString() + "-" + mSelectedWardName;
		}
		else if(countSelectedWards > 1){
			userSelectedZone = String.format(
					getString(R.string.selected_wards_count),
					countSelectedWards);
		}

		if(countSelectedWards > 0 ){
			onZoneSortChange();
		}

		
		return mSlideView;
	}

	/**
	 * Converts each date to yyyy-MM-dd and parses it back, which strips the time of day. It
	 * divides the absolute difference by a day in milliseconds and rounds, so an hour's shift
	 * still counts as whole days. The label adds 1 for an inclusive count: the same day shows
	 * "Days: 1", and seven days apart shows "Days: 8". Errors are printed, and the label keeps its
	 * old text.
	 */
	private void showDateDifference() {
		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		try {
			Date difference = null;
			Date startDate = dateQueryFormat.parse(dateQueryFormat
					.format(searchFilter.getDateStart()));
			Date endDate = dateQueryFormat.parse(dateQueryFormat
					.format(searchFilter.getDateEnd()));

			if (endDate.compareTo(startDate) > 0) {
				difference = new Date(endDate.getTime() - startDate.getTime());
			} else {
				difference = new Date(startDate.getTime() - endDate.getTime());
			}
			long diffDays = Math.round(difference.getTime() / (24.0 * 60 * 60 * 1000));

			System.out.print(diffDays + " days, ");
			tfDateCount.setText("Days: "  + (diffDays+1));

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onZoneSortChange() {
		// A chosen zone whose label reads "show all zones" clears the zone filter and hides its
		// chip. Any other label shows the chip with userSelectedZone.
		if (userSelectedZone != null) {
			String zone = tfZone.getText().toString();
			if (zone.equalsIgnoreCase(getResources().getString(
					R.string.show_all_zones))) {

				if ((userId == null) && !dateFiltered && (leaseId == null)) {
					llExtraSortIssue.setVisibility(View.GONE);
				}
				tfZone.setText(R.string.show_all_zones);
				llZoneIssueSort.setVisibility(View.GONE);
				userSelectedZone = null;
				zoneFiltered = false;
			} else {
				llZoneIssueSort.setVisibility(View.VISIBLE);
				llExtraSortIssue.setVisibility(View.VISIBLE);
				tvZoneName.setText("" + userSelectedZone);
			}
		} else {
			// With no chosen zone, the lease chip and the row are hidden only when no filter at
			// all is active.
			if ((userId == null) && !dateFiltered && (leaseId == null) && !zoneFiltered) {
				llLeaseIssueSort.setVisibility(View.GONE);
				llExtraSortIssue.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The icon follows the full filter state that updateFilterIcon checks.
	 */
	public void onUsernameCategoryPreferenceChanged(View view) {
		// The preference decides whether tapping an author or lease name filters the list or opens
		// the report.
		cbLeaseUsernamePreference.setChecked(!cbLeaseUsernamePreference.isChecked());
		UMApp.getApp()
				.getPrefs()
				.setUsernameLeasePreference(
						cbLeaseUsernamePreference.isChecked());

		updateFilterIcon();

	}

	/**
	 * Clears every filter: user, lease, date and zone flags, the checkbox, the saved SearchFilter,
	 * the three option preferences and buttons, the chips, the search text and the labels. It then
	 * requeries through onFilterChanged. A save failure is rethrown.
	 */
	public void resetFilterClick(View view) {
		LogTag.d("resetFilterClick");
		FlurryAgent.logEvent("Stockiest Inspection - Filter Reset clicked");
		userId = null;
		leaseId = null;
		dateFiltered = false;
		zoneFiltered = false;
		cbCommented.setChecked(false);
		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

		UMApp.getApp().getPrefs().setUserSelectedCategorySort(false);
		try {
			searchFilter.reset(this,isReport);
			UMApp.getApp().getDbHelper()
					.createOrUpdate(UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}
		// Prefs are reset too, because getFilterView restores the options from them.
		UMApp.getApp().getPrefs().setSTOCKIESTTYPE("all");
        stockiestType = "all";	
        
        tvNoticeTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
        tvNoticeTypeYes.setBackgroundResource(R.drawable.frame_road_work);
        tvNoticeTypeNo.setBackgroundResource(R.drawable.frame_road_work);
        
        UMApp.getApp().getPrefs().setSTOCKIESTDEVIATIONTYPE("all");
        deviationType = "all";	
        
        tvDeviationTypeNo.setBackgroundResource(R.drawable.frame_road_work);
        tvDeviationTypeYes.setBackgroundResource(R.drawable.frame_road_work);		    
        tvDeviationTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
		
        UMApp.getApp().getPrefs().setSTOCKIESTDELIVARYCHALLANTYPE("all");
        stokiestDelivaryChallanType = "all";	
        
        tvDelivarychallanTypeNo.setBackgroundResource(R.drawable.frame_road_work);
        tvDelivarychallanTypeYes.setBackgroundResource(R.drawable.frame_road_work);		    
        tvDelivarychallanTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
		
		llExtraSortIssue.setVisibility(View.GONE);
		llUserIssueSort.setVisibility(View.GONE);
		llLeaseIssueSort.setVisibility(View.GONE);
		llDateIssueSort.setVisibility(View.GONE);
		llZoneIssueSort.setVisibility(View.GONE);
		edSearch.setText("");
		tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
		tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));
		tfZone.setText(R.string.show_all_zones);
		slidingMenu.showContent();

		// Runs after the search text and flags are cleared, so the requery and the icon use the
		// reset state.
		onFilterChanged();
		showDateDifference();
		// The tap preference is switched off only after onFilterChanged has run.
		cbLeaseUsernamePreference.setChecked(false);
		UMApp.getApp().getPrefs().setAskForCategory(false);
		UMApp.getApp().getPrefs().setUsernameLeasePreference(false);


	}


	/**
	 * Saved title and description are cleared on every resume. The first resume while online also
	 * starts the initial load.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resetSavedTitle();
		if (!updated) {
			updated = true;
			if (EnvironmentUtils.isNetworkConnected()) {
				// An empty list shows the progress bar and queries directly. Otherwise a refresh
				// runs, whose listener requeries from page 1.
				if (listIssues.size() == 0) {
					lNoIssues.setVisibility(View.GONE);
					issuesProgressBar.setVisibility(View.VISIBLE);
					if ((task != null)
							&& task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					updateIssues();
				} else {
					elvIssues.setRefreshing();
				}
			}
		}
	}

	private void resetSavedTitle() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setSavedDescription("");
		prefs.setSavedTitle("");
	}

	/**
	 * Ends the refresh 100 ms later through a Handler on the calling thread's looper, instead of
	 * inside the refresh callback.
	 */
	private void setListUpdated() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				elvIssues.onRefreshComplete();

			}
		}, 100);
	}

	/**
	 * Hides the empty view, then clears all filters and requeries.
	 */
	public void showAllIssuesClick(View view) {
		lNoIssues.setVisibility(View.GONE);
		resetFilterClick(view);
	}

	/**
	 * Closing an open menu does not stop the back action. If the caller's selected report was
	 * deleted here, RESULT_OK with action "delete" is returned instead of a plain back.
	 */
	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		}

		if(isStockiestReportDelted){
			Intent intent = new Intent();
			intent.putExtra("action", "delete");
			setResult(RESULT_OK, intent);
			finish();
		} else{
		super.onBackPressed();
		}
	}

	/**
	 * Callers treat true as offline and skip network work.
	 */
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	public void goLogin() {
		CheckupUtils.goLogin(this);
	}

	/* method for hiding the keyboard */
	public void Hide_Keyboard(Activity mActivity) {
		// getCurrentFocus() returns null when no view has focus. The resulting exception is caught
		// and printed.
		try {
			InputMethodManager inputManager = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows or hides the whole list container.
	 */
	private void showFeed(boolean visible) {
		issuesContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Does nothing without a map. Otherwise it jumps to the location at a zoom chosen by
	 * isHeatMapEnable.
	 */
	private void moveCamera(LatLng location) {
		if (map != null) {
			float zoomValue = 11.5f;
			if (isHeatMapEnable) {
				zoomValue = 10.0f;
			}
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					location, zoomValue);
			map.moveCamera(cameraUpdate);
		}
	}

	// create error dialog when and if needed from the service connection result
	private void showErrorDialog(int errorCode) {
		// A null dialog means no resolution is offered, so nothing is shown. Otherwise the dialog
		// is wrapped in ErrorDialogFragment and shown through the support fragment manager.
		Dialog dlg = GooglePlayServicesUtil.getErrorDialog(errorCode, this,
				CONNECTION_FAILURE_RESOLUTION_REQUEST);
		if (dlg != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(dlg);
			errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
		}
	}

	
	/**
	 * Caller-fixed date range from onCreate; null means the SearchFilter range is used.
	 */
	private Date dateStart;
	private Date dateEnd;
	/**
	 * Sent to the task as they are. The empty default applies unless the caller passes an extra.
	 */
	private String designation = "";
	private String zoneId = "";

	/**
	 * Removes the first report whose id matches from listIssues. The index comes from an identical
	 * copy, so it is valid for listIssues. It then refreshes the adapter or rewinds the pager and
	 * regroups in the background, which rebuilds mapIssueList without the report. For example,
	 * deleting one of three reports leaves two, regrouped.
	 */
	private void DeleteIssue(String id) {
		if(seletedReportId != null && seletedReportId.equals(id)){
			isStockiestReportDelted = true;
		}
		List<Stockiestreport> listForDelete = new ArrayList<Stockiestreport>();
		listForDelete.addAll(listIssues);
		for(int i=0;i<listForDelete.size();i++){
			Stockiestreport stockiestreport = listForDelete.get(i);
			if(stockiestreport.get_id().equalsIgnoreCase(id)){
				listIssues.remove(i);
				break;
			}
		}
		
		// If no selection is left after the deletion, picker mode ends and Done is hidden.
		if(listIssues.size() != 0 && mAdapter != null){
			mAdapter.setIssues(listIssueCatName,
								mapIssueList);
			mAdapter.notifyDataSetChanged();
			
			if(!mAdapter.checkSelectedOrNot()){
				tfDone.setVisibility(View.GONE);
				isSelection = false;
			}
		} else if(listIssues.size() == 0){
			// With no reports left, the pager is rewound so the next load starts at page 1.
			resetPager();
		} else {
			mAdapter = null;
		}

		// Regroups from listIssues so the map drops the deleted report.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new RefreshIssueListTask().execute();
		} else {
			new RefreshIssueListTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	/**
	 * Updates the bookmark, and the comments when given, on the first report with the id.
	 * mapIssueList holds the same objects, so a redraw is enough and no regrouping is needed.
	 */
	private void setData(ArrayList<InnerComment> latestComments, String id, boolean isBookmarks) {
		for(Stockiestreport stockiestreport: listIssues){
			if(id.equalsIgnoreCase(stockiestreport.get_id())){
				stockiestreport.setBookmarked(isBookmarks);
				if(latestComments != null)
				stockiestreport.setLatestComments(latestComments);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Reads the id from "extra.issue.id" and redraws the list only when a report with that id is
	 * loaded.
	 */
	private void removeComments(Intent data) {
		String id = data.getStringExtra("extra.issue.id");
		for(Stockiestreport stockiestreport: listIssues){
			if(id.equalsIgnoreCase(stockiestreport.get_id())){
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
			
	}

	/**
	 * Sets the notice filter and marks the filter changed, so closing the menu applies it. Every
	 * choice also resets deviation to "all", in the field and in Prefs. The deviation section is
	 * shown only for "true".
	 */
	public void onLeaseTypeChange(View view) {
		switch(view.getId()){
		case R.id.tvNoticeTypeAll:
			stockiestType = "all";			
			tvNoticeTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvNoticeTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			tvNoticeTypeNo.setBackgroundResource(R.drawable.frame_road_work);
			UMApp.getApp().getSearchFilter().setChanged(true);
			UMApp.getApp().getPrefs().setSTOCKIESTTYPE("all");
			
			UMApp.getApp().getPrefs().setSTOCKIESTDEVIATIONTYPE("all");
			deviationType = "all";			
			tvDeviationTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvDeviationTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			tvDeviationTypeNo.setBackgroundResource(R.drawable.frame_road_work);
			
			llDeviationContainer.setVisibility(View.GONE);

			break;
			
		case R.id.tvNoticeTypeNo:
			stockiestType = "false";			
			tvNoticeTypeNo.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvNoticeTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			tvNoticeTypeAll.setBackgroundResource(R.drawable.frame_road_work);
			UMApp.getApp().getSearchFilter().setChanged(true);
			UMApp.getApp().getPrefs().setSTOCKIESTTYPE("false");
			
			UMApp.getApp().getPrefs().setSTOCKIESTDEVIATIONTYPE("all");
			deviationType = "all";			
			tvDeviationTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvDeviationTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			tvDeviationTypeNo.setBackgroundResource(R.drawable.frame_road_work);

			llDeviationContainer.setVisibility(View.GONE);
			break;
			
		case R.id.tvNoticeTypeYes:
			stockiestType = "true";			
			tvNoticeTypeYes.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvNoticeTypeNo.setBackgroundResource(R.drawable.frame_road_work);
			tvNoticeTypeAll.setBackgroundResource(R.drawable.frame_road_work);
			UMApp.getApp().getSearchFilter().setChanged(true);
			UMApp.getApp().getPrefs().setSTOCKIESTTYPE("true");
			
			UMApp.getApp().getPrefs().setSTOCKIESTDEVIATIONTYPE("all");
			deviationType = "all";			

			tvDeviationTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvDeviationTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			tvDeviationTypeNo.setBackgroundResource(R.drawable.frame_road_work);
			llDeviationContainer.setVisibility(View.VISIBLE);

			break;
		}
	}
	
	
	/**
	 * Sets the delivery-challan filter in the field, which updateIssues sends, and in Prefs, which
	 * getFilterView restores from. It marks the filter changed.
	 */
	public void onDelivarychallanTypeChange(View view) {
		switch(view.getId()){
		case R.id.tvDelivarychallanTypeAll:
			stokiestDelivaryChallanType = "all";			
			tvDelivarychallanTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvDelivarychallanTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			tvDelivarychallanTypeNo.setBackgroundResource(R.drawable.frame_road_work);
			UMApp.getApp().getSearchFilter().setChanged(true);
			UMApp.getApp().getPrefs().setSTOCKIESTDELIVARYCHALLANTYPE("all");
			break;
			
		case R.id.tvDelivarychallanTypeNo:
			stokiestDelivaryChallanType = "false";			
			tvDelivarychallanTypeNo.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvDelivarychallanTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			tvDelivarychallanTypeAll.setBackgroundResource(R.drawable.frame_road_work);
			UMApp.getApp().getSearchFilter().setChanged(true);
			UMApp.getApp().getPrefs().setSTOCKIESTDELIVARYCHALLANTYPE("false");

			break;
		case R.id.tvDelivarychallanTypeYes:
			stokiestDelivaryChallanType = "true";			
			tvDelivarychallanTypeYes.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvDelivarychallanTypeNo.setBackgroundResource(R.drawable.frame_road_work);
			tvDelivarychallanTypeAll.setBackgroundResource(R.drawable.frame_road_work);
			UMApp.getApp().getSearchFilter().setChanged(true);
			UMApp.getApp().getPrefs().setSTOCKIESTDELIVARYCHALLANTYPE("true");

			break;
		}
		
	}
	
	/**
	 * Same pattern as onDelivarychallanTypeChange, for deviationType. onLeaseTypeChange resets
	 * this value whenever the notice type changes.
	 */
	public void onDeviationTypeChange(View view) {
		switch(view.getId()){
		case R.id.tvDeviationTypeAll:
			deviationType = "all";			
			tvDeviationTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvDeviationTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			tvDeviationTypeNo.setBackgroundResource(R.drawable.frame_road_work);
			UMApp.getApp().getSearchFilter().setChanged(true);
			UMApp.getApp().getPrefs().setSTOCKIESTDEVIATIONTYPE("all");
			break;
			
		case R.id.tvDeviationTypeNo:
			deviationType = "false";			
			tvDeviationTypeNo.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvDeviationTypeYes.setBackgroundResource(R.drawable.frame_road_work);
			tvDeviationTypeAll.setBackgroundResource(R.drawable.frame_road_work);
			UMApp.getApp().getSearchFilter().setChanged(true);
			UMApp.getApp().getPrefs().setSTOCKIESTDEVIATIONTYPE("false");

			break;
		case R.id.tvDeviationTypeYes:
			deviationType = "true";			
			tvDeviationTypeYes.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvDeviationTypeNo.setBackgroundResource(R.drawable.frame_road_work);
			tvDeviationTypeAll.setBackgroundResource(R.drawable.frame_road_work);
			UMApp.getApp().getSearchFilter().setChanged(true);
			UMApp.getApp().getPrefs().setSTOCKIESTDEVIATIONTYPE("true");

			break;
		}
		
	}

}
