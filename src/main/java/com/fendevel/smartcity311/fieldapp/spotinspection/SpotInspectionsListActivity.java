/*
 * Shows a paged list of lease technical reports in a pull-to-refresh expandable list, with a
 * filter panel that slides in from the right for date range, lease type, a commented toggle, zones
 * and applications. onCreate reads the title and type extras and prepares the shared SearchFilter
 * held by UMApp. It then builds the filter panel and the controls, which start the first load
 * unless the device is offline. loadListData runs a SearchLeaseTechnicleInspectionTask on a
 * background executor; its callback either turns a server error code into a dialog, a browser page
 * or a jump to another screen, or merges the page into leasetechnicalreportsResult and hands it to
 * the adapter as one group. Filter edits are stored on the shared SearchFilter and in Prefs, and
 * closing the panel (onClosed) decides whether to drop the cached result and refresh.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.HomeActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.adapter.LeaseTechnicleReportAdapter;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.leaseTeachnicleSearchResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.SearchLeaseTechnicleInspectionTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SpotInspectionsListActivity extends RoboActivity implements SlidingMenu.OnClosedListener {
	
	@InjectView(R.id.lvLease)
	private PullToRefreshExpandableListView lvLease;
	/**
	 * After a successful load this is the same list object as
	 * leasetechnicalreportsResult.getLeasetechnicalreports(), so clearing it also clears the
	 * cached result's list.
	 */
	private List<Leasetechnicalreports> spotReportList;
	/**
	 * Header text from the "title" extra; when it is blank, initControls falls back to the menu
	 * name found by getHeader.
	 */
	private String title = "";
	@InjectView(R.id.ivMenu)
	private ImageView ivMenu;
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	
	/**
	 * Created only for a fresh load (no cached result), so appending to an existing result shows
	 * no blocking dialog.
	 */
	private ProgressDialog pd;
	@InjectView(R.id.lNoIssues)
	private LinearLayout lNoIssues;
	
	private SlidingMenu slidingMenu;
	private View menu;
	private LeaseTechnicleReportAdapter reportAdapter = null;
	/**
	 * Starts from UMApp.isDateFiltered and becomes true when selectDate picks a date that differs
	 * from the one the picker opened on; it picks the filter icon and whether onCreate fills
	 * startDate and endDate.
	 */
	private boolean dateFiltered = false;
	private TextView tvShowAllIssues;
	/**
	 * Used with the values 0 and 2 only; 2 marks an active filter (challan preference, date pick
	 * or a changed shared filter on panel close) and switches the progress message and the filter
	 * icon.
	 */
	private int isFilterChanged = 0;
	private TextView tfStartDate;
	private TextView tfEndDate;
	private TextView tfDateCount;
	/**
	 * Display and query formats are pinned to Locale.US, so month names and digits do not change
	 * with the device language.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	@InjectView(R.id.lvSearch)
	private ListView lvSearch;
	@InjectView(R.id.edSearch)
	private EditText edSearch;
	private HashMap<String, String> filterValues;
	private CheckBox cbCommented;
	private String userSelectedZone;
	private int countSelectedWards = 0;
	private ProgressDialog pdFilter;
	/**
	 * Passed to the adapter when it is first built.
	 */
	private boolean isMine = false;
	private boolean isReset = false;
	private boolean isDateFiltered = false;
	/**
	 * Query-form dates (yyyy-MM-dd) set from the filter in onCreate and by selectDate, and cleared
	 * by resetFilterClick.
	 */
	private String startDate = "";
	private String endDate = "";
	private TextView tfZone;
	private LinearLayout llCommented;
	/**
	 * While this is 1 and a cached result exists, the next successful load replaces the cached
	 * list instead of appending to it.
	 */
	private int lastPageCalled = 1;
	private int totalpages = 1;
	/**
	 * Keeps loadListData from starting a second request while one is in flight; the callback
	 * clears it once the result is handled.
	 */
	private boolean isLoading = false;
	/**
	 * Merged result of all loaded pages; null means the next load is fresh, showing the progress
	 * dialog and taking the task's result object as it is.
	 */
	private leaseTeachnicleSearchResult leasetechnicalreportsResult;
	private SearchLeaseTechnicleInspectionTask searchLeaseTechnicleInspectionTask;
	private boolean cbChallanReseted = false;
	/**
	 * Set by a date pick or a reset so that onClosed refreshes even when the shared filter reports
	 * no change; cleared after each completed load.
	 */
	private boolean loadAgain = false;
	/**
	 * Request type sent to the task and to the search screen; while the commented row is visible
	 * it is rewritten to "mine,commented", "othercommented", "mine" or "" to match the checkbox.
	 */
	private String type = "";
	/**
	 * Row counts of the Ward and Zone tables read in getMenuView; getFilteredZones compares
	 * against their sum to tell whether every zone and ward is selected.
	 */
	private int CountAllWard = 0;
	private int CountAllZone = 0;
	private boolean zoneFiltered = false;
	/**
	 * onActivityResult compares this against the result code, not the request code, so the zone
	 * reply is recognised only when SelectZoneActivity returns this value as its result code.
	 */
	public static final int RC_GET_ZONES = 60;
	private int RC_GET_UPDATE = 90;
	private int RC_GET_APPLICATION = 89;
	/**
	 * Application ids picked in ViewSpotApplications; cleared by resetFilterClick.
	 */
	private List<String> selectedApplicationid;
	
	private String challanStatus = "";
	private String commentStatus = "";
	private TextView tvChallanAll;
	private TextView tvChallanVerified;
	private TextView tvChallanNotVerified;
	/**
	 * One of "", "all", "major" or "minor"; restored from Prefs in getMenuView and sent with every
	 * request.
	 */
	private String leaseType = "";
	private TextView tvLeaseTypeMajor;
	private TextView tvLeaseTypeMinor;
	private TextView tvLeaseTypeAll;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spot_inspection);
		// getExtras returns null when the intent has no extras, so title and type then keep their
		// empty defaults.
		Bundle extras = getIntent().getExtras();
		
		if (extras != null)
		{
			if (extras.containsKey("title"))
			{
				title = extras.getString("title", "");
			}
			type = extras.getString("type","");
		}
		
		// When the shared filter carries no pending change, its dates go back to their defaults
		// before the panel shows them.
		UMApp.getApp().setSearchFilter();
		if (!UMApp.getApp().getSearchFilter().isChanged())
		{
			UMApp.getApp().getSearchFilter().resetDates();
		}
		
		// A challan filter saved in Prefs counts as an active filter from the start, so the first
		// load shows the filtered progress message.
		if(UMApp.getApp().getPrefs().getChallanFilterApplied())
		{
			challanStatus = UMApp.getApp().getPrefs().getChallanStatus();
			isFilterChanged = 2;
		}
		
		// Read before InitMenu, which uses it to pick the filter icon.
		dateFiltered = UMApp.getApp().isDateFiltered();
		// InitMenu must run first: building the panel restores leaseType and may rewrite type, and
		// initControls then starts the first load with those values.
		InitMenu();
		initControls();
		
		// These query dates are filled only after initControls has already started the first load.
		if (dateFiltered)
		{	startDate = "" + dateQueryFormat.format(UMApp.getApp().getSearchFilter().getDateStart());
		endDate = "" + dateQueryFormat.format(UMApp.getApp().getSearchFilter().getDateEnd());
		}
		
	}
	
	private void initControls() {
		selectedApplicationid = new ArrayList<String>();
		tfTitle.setText(title);
		// Blank titles fall back to the name of the "new_road_checking" menu entry, or stay empty
		// when there is none.
		if (title.toString().trim().equalsIgnoreCase(""))
		{
			tfTitle.setText(getHeader());
		}
		
		tvShowAllIssues = (TextView) findViewById(R.id.tvShowAllIssues);
		
		filterValues = new HashMap<String, String>();
		
		spotReportList = new ArrayList<Leasetechnicalreports>();
		// Offline start shows the empty view and sends no request; a later pull to refresh tries
		// again.
		if (noInternet())
		{
			lNoIssues.setVisibility(View.VISIBLE);
		} else
		{
			loadListData();
		}
		
		// A pull resets the pager so the fresh page replaces the list; offline it only ends the
		// refresh spinner.
		lvLease.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				
				lNoIssues.setVisibility(View.GONE);
				if (!noInternet())
				{
					resetPager();
					loadListData();
				} else
				{
					setListUpdated();
				}
			}
		});
		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Reacts to the hardware search or enter key, or the keyboard's done action; blank
				// text is ignored.
				if ((event != null
						&& (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE))
				{
					if (!edSearch.getText().toString().trim().isEmpty())
					{
						
						Intent intent = new Intent(SpotInspectionsListActivity.this,SpotInspectionsSearchActivity.class);
						intent.putExtra("searchterm", edSearch.getText().toString());
                        intent.putExtra("type", type);
						// The text is saved to the search history before
						// SpotInspectionsSearchActivity opens with it and the current type.
						UMApp.getApp().getPrefs().setSearchHistory(edSearch.getText().toString());
						startActivity(intent);
					}
				}
				// Returning false leaves the default editor handling in place.
				return false;
			}
		});
		pdFilter = new ProgressDialog(this);
		pdFilter.setMessage(UMApp.getApp().getResources().getString(R.string.progress_dialog_applying_filter));
		
	}
	
	/**
	 * Walks the menu list stored in Prefs and returns the nav name of the first entry named
	 * "new_road_checking" (case-insensitive), or "" when the list is null or has no match.
	 */
	private String getHeader() {
		InnerMenu em;
		List<InnerMenu> innerMenus;
		innerMenus = UMApp.getApp().getPrefs().getMenuList();
		if (innerMenus != null)
		{
			for (InnerMenu c: innerMenus)
			{
				em = c;
				if (em.getName().equalsIgnoreCase("new_road_checking"))
				{
					
					return em.getNavName();
				}
			}
		}
		
		return "";
	}
	
	public void btnBackClick(View v) {
		this.finish();
	}
	
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}
	
	/**
	 * Builds a search task from leaseType, type and the zone filter, runs it in the background,
	 * and handles the result in the callback on the UI thread.
	 */
	private void loadListData() {
		if (isLoading) return;
		isLoading = true;
		
		if(leasetechnicalreportsResult == null)
		{
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			if (isFilterChanged == 0)
			{
				pd.setMessage(getString(R.string.process_spotinspectionlist));
			} else
			{
				pd.setMessage(getString(R.string.process_spotinspectionlistfilter));
			}
			pd.show();
		}
		
		// The callback reads the task through this field, so the field must not be replaced before
		// the callback runs.
		searchLeaseTechnicleInspectionTask = new SearchLeaseTechnicleInspectionTask(this,new NetworkTask.NetworkTaskListener() {
			
			
			@Override
			public void OnTaskCompleted(boolean success, boolean cancelled) {
				if (pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				
				// A cancelled task leaves the list and the flags as they are.
				if (cancelled)
				{
					return;
				}
				
				// A null result means no response was parsed; the spinner is stopped and nothing
				// else changes.
				if(searchLeaseTechnicleInspectionTask.getResult() == null)
				{
					isLoading = false;
					setListUpdated();
					return;
				}
				
				if (!success)
				{
					if (searchLeaseTechnicleInspectionTask.getResult() != null
							&& searchLeaseTechnicleInspectionTask.getResult().getError() != null
							&& searchLeaseTechnicleInspectionTask.getResult().getError().getCode() == 104)
					{
						
						String msg = searchLeaseTechnicleInspectionTask.getResult().getError().getMessage();
						if (!msg.startsWith("http://") && !msg.startsWith("https://"))
						{
							msg = "http://" + msg;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
						startActivity(browserIntent);
					} else if (searchLeaseTechnicleInspectionTask.getResult() != null
							&& searchLeaseTechnicleInspectionTask.getResult().getError() != null
							&& searchLeaseTechnicleInspectionTask.getResult().getError().getCode() == 404)
					{
						// Each dialog branch checks isFinishing first, because showing a dialog on
						// a finishing activity would fail.
						if (isFinishing())
						{
							return;
						}
						
						// Code 404 shows the server message with a re-enter button that only
						// closes the dialog.
						final AlertDialog dlg = new AlertDialog(SpotInspectionsListActivity.this);
						dlg.setTitle(R.string.app_name);
						dlg.setMessage(searchLeaseTechnicleInspectionTask.getResult().getError().getMessage());
						dlg.setOkText(R.string.re_enter);
						dlg.setOkButtonListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
						dlg.show();
					} else if (searchLeaseTechnicleInspectionTask.getResult() != null
							&& searchLeaseTechnicleInspectionTask.getResult().getError() != null
							&& searchLeaseTechnicleInspectionTask.getResult().getError().getCode() == 406)
					{
						
						if (isFinishing())
						{
							return;
						}
						// Code 406 sends the user home after OK: users with role 6 or higher go to
						// HomeActivity, others to FieldAppHomeScreenActivity, each with the back
						// stack cleared, and this screen finishes.
						final AlertDialog dlg = new AlertDialog(SpotInspectionsListActivity.this);
						dlg.setTitle(R.string.app_name);
						dlg.setMessage(searchLeaseTechnicleInspectionTask.getResult().getError().getMessage());
						dlg.setOkText(R.string.ok);
						dlg.setOkButtonListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dlg.dismiss();
								if (UMApp.getApp().getPrefs().getUserRole() >= 6)
								{
									Intent homeIntent = new Intent(SpotInspectionsListActivity.this, HomeActivity.class);
									homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(homeIntent);
								} else
								{
									Intent intent = new Intent(SpotInspectionsListActivity.this,FieldAppHomeScreenActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
								finish();
							}
						});
						dlg.show();
					} else if (searchLeaseTechnicleInspectionTask.getResult() != null
							&& searchLeaseTechnicleInspectionTask.getResult().getError() != null
							&& searchLeaseTechnicleInspectionTask.getResult().getError().getCode() == 302)
					{
						if (isFinishing())
						{
							return;
						}
						// Code 302 logs the user out in Prefs and restarts at StartActivity with
						// the back stack cleared.
						AlertDialog dialog = new AlertDialog(SpotInspectionsListActivity.this);
						dialog.setMessage(searchLeaseTechnicleInspectionTask.getResult().getError().getMessage());
						dialog.setTitle(getString(R.string.app_name));
						dialog.setOkButtonListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								UMApp.getApp().getPrefs().setLogged(false);
								Intent intent = new Intent(SpotInspectionsListActivity.this, StartActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								finish();
							}
						});
						dialog.show();
						
					}
					else if (searchLeaseTechnicleInspectionTask.getResult() != null
							&& searchLeaseTechnicleInspectionTask.getResult().getError() != null
							&& searchLeaseTechnicleInspectionTask.getResult().getError().getMessage() != null)
					{
						// Any other error with a message shows that message; without one a generic
						// error text is shown.
						if (isFinishing())
						{
							return;
						}
						AlertDialog dialog = new AlertDialog(SpotInspectionsListActivity.this);
						dialog.setMessage(searchLeaseTechnicleInspectionTask.getResult().getError().getMessage());
						dialog.show();
						
					} else
					{
						if (isFinishing())
						{
							return;
						}
						AlertDialog dialog = new AlertDialog(SpotInspectionsListActivity.this);
						dialog.setMessage(getString(R.string.error_fetching_reports));
						dialog.show();
						
					}
					
					// After any handled error the empty view is shown, leaving rows from earlier
					// loads in the adapter.
					lNoIssues.setVisibility(View.VISIBLE);
					
				} else
				{
					// First load: the task's result object becomes the cache and its list becomes
					// spotReportList.
					if(leasetechnicalreportsResult == null)
					{
						leasetechnicalreportsResult = searchLeaseTechnicleInspectionTask.getResult();
						spotReportList = leasetechnicalreportsResult.getLeasetechnicalreports();
						
						totalpages = leasetechnicalreportsResult.getTotal_pages();
					}else
					{
						//clear 
						if(lastPageCalled == 1)
						{
							// With lastPageCalled at 1 the old rows are dropped first, so a
							// refresh that returns 15 rows leaves 15 rows; with any other page
							// those 15 would be added to the rows already held.
							leasetechnicalreportsResult.getLeasetechnicalreports().clear();
						}
						
						leasetechnicalreportsResult.getLeasetechnicalreports().addAll(searchLeaseTechnicleInspectionTask.getResult().getLeasetechnicalreports());
						// Page, total count and total pages are copied from the newest response,
						// so they describe the last page received.
						leasetechnicalreportsResult.setPage(searchLeaseTechnicleInspectionTask.getResult().getPage());
						leasetechnicalreportsResult.setTotal_count(searchLeaseTechnicleInspectionTask.getResult().getTotal_count());
						leasetechnicalreportsResult.setTotal_pages(searchLeaseTechnicleInspectionTask.getResult().getTotal_pages());
						
						spotReportList = leasetechnicalreportsResult.getLeasetechnicalreports();
						
						totalpages = leasetechnicalreportsResult.getTotal_pages();
					}
					
					if (spotReportList.size() > 0)
					{
						
						lNoIssues.setVisibility(View.GONE);
					} else
					{
						lNoIssues.setVisibility(View.VISIBLE);
					}
					
					setLastUpdated();
					// The reports show in one group of the report adapter; a tap opens the report page.
					HashMap<String, List<Leasetechnicalreports>> groups = new HashMap<String, List<Leasetechnicalreports>>();
					// The adapter gets a copy, so later changes to spotReportList do not reach it
					// until setIssues is called again.
					groups.put("0", new ArrayList<Leasetechnicalreports>(spotReportList));
					// Built once with empty data; the child click listener opens
					// ViewLeaseTechnicleReportPDFActivity with the tapped report as the "data"
					// extra.
					if (reportAdapter == null) {
						reportAdapter = new LeaseTechnicleReportAdapter(SpotInspectionsListActivity.this, new ArrayList<String>(), new HashMap<String, List<Leasetechnicalreports>>(), isMine);
						lvLease.getExpandableListview().setAdapter(reportAdapter);
						lvLease.getExpandableListview().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							@Override
							public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
								Intent intent = new Intent(SpotInspectionsListActivity.this, ViewLeaseTechnicleReportPDFActivity.class);
								intent.putExtra("data", reportAdapter.getChild(groupPosition, childPosition));
								startActivity(intent);
								return true;
							}
						});
					}
					// The header text is the single group name, and group 0 is expanded so the
					// reports are visible without a tap.
					reportAdapter.setIssues(Collections.singletonList(tfTitle.getText().toString()), groups);
					lvLease.getExpandableListview().expandGroup(0);
				}
				// Marking the shared filter unchanged means onClosed will not force another reload
				// until something changes it again.
				isLoading = false;
				isReset = false;
				loadAgain = false;
				UMApp.getApp().getSearchFilter().setChanged(false);
				setListUpdated();
				UMApp.getApp().getSearchFilter().setChanged(false);
			}
			
		});
		
		searchLeaseTechnicleInspectionTask.setLeaseType(leaseType);
		
		searchLeaseTechnicleInspectionTask.setType(type);
		// getFilteredZones also updates zoneFiltered, so it must run before the check below; with
		// 5 zones and 20 wards in the tables and 2 zones plus 1 ward chosen, 3 ids are sent.
		List<String> zoneWard = getFilteredZones();
		if (zoneWard.size() != CountAllZone && zoneFiltered)
		{
			searchLeaseTechnicleInspectionTask.setZones(zoneWard);
		}
		
		int lastPage = UMApp.getApp().getPrefs().getLastQueriedPage();
		
		// Before Honeycomb execute() already runs tasks in parallel; on later versions it runs
		// them one at a time, so the thread pool executor keeps this request from waiting behind
		// other AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			searchLeaseTechnicleInspectionTask.execute();
		} else
		{
			
			searchLeaseTechnicleInspectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}
	
	/**
	 * Resets the paging counters in Prefs and lastPageCalled, so the next successful load replaces
	 * the list instead of appending.
	 */
	private void resetPager() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
		lastPageCalled = 1;
	}
	
	private void setListUpdated() {
		// The Handler belongs to the calling thread (the UI thread here), and the refresh spinner
		// is stopped 100 ms later on it.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				lvLease.onRefreshComplete();
			}
		}, 100);
		
	}
	
	@SuppressWarnings("deprecation")
	private void InitMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		if (menu == null)
		{
			menu = getMenuView();
		}
		slidingMenu.setSecondaryMenu(menu);
		
		slidingMenu.setOnClosedListener(this);
		
		if (dateFiltered || isFilterChanged == 2)
		{
			ivMenu.setImageResource(R.drawable.home_filter_default);
		}
	}
	
	@SuppressLint("NewApi")
	private View getMenuView() {
		
		LayoutInflater infalInflater = getLayoutInflater();
		// Inflated without a parent, so the SlidingMenu supplies its layout parameters.
		View v = infalInflater.inflate(R.layout.filter_spotinspection, null);
		cbCommented = (CheckBox) v.findViewById(R.id.cbCommented);
		tfEndDate = (TextView) v.findViewById(R.id.tfEndDate);
		tfStartDate = (TextView) v.findViewById(R.id.tfStartDate);
		tfDateCount = (TextView) v.findViewById(R.id.tfDateCount);
		tfZone = (TextView) v.findViewById(R.id.tfZone);
		tvLeaseTypeMajor = (TextView) v.findViewById(R.id.tvLeaseTypeMajor);
		tvLeaseTypeMinor = (TextView) v.findViewById(R.id.tvLeaseTypeMinor);
		tvLeaseTypeAll = (TextView) v.findViewById(R.id.tvLeaseTypeAll);
		
		llCommented = (LinearLayout) v.findViewById(R.id.llCommented);
		// Must follow the findViewById calls, since it writes into tfStartDate, tfEndDate and
		// tfDateCount.
		setFilterFromPref();
		
		if(!UMApp.getApp().getPrefs().getLeaseType().isEmpty())
		{
			leaseType = UMApp.getApp().getPrefs().getLeaseType();
			// The stored lease type gets the grey frame and the other two options the normal
			// frame.
			tvLeaseTypeMajor.setBackgroundResource(leaseType.equals("major") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
			tvLeaseTypeMinor.setBackgroundResource(leaseType.equals("minor") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
			tvLeaseTypeAll.setBackgroundResource(leaseType.equals("all") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
			
		}
		
		// Commented and bookmarked lists hide the commented toggle; "mine" lists show it, and a
		// saved narrow-commented choice switches type to "mine,commented".
		if (type.contains("commented") || type.contains("bookmarked"))
		{
			llCommented.setVisibility(View.GONE);
		} else if(type.contains("mine"))
		{
			llCommented.setVisibility(View.VISIBLE);
			if (UMApp.getApp().getSearchFilter().isNarrowCommented())
			{
				cbCommented.setChecked(true);
				
				if (type.contains("mine"))
				{
					type = "mine,commented";
				}else
				{
					type = "othercommented";
				}
				
				
			}
			
		}
		
		try
		{
			// If reading the tables fails, both counts stay 0 and the exception is only printed.
			List<Zone> allZones = UMApp.getApp().getDbHelper().getAll(Zone.class);
			List<Ward> allWards = UMApp.getApp().getDbHelper().getAll(Ward.class);
			
			CountAllZone = allZones.size();
			CountAllWard = allWards.size();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return v;
	}
	
	/**
	 * Shows the shared filter's dates, or today for a missing date, then refreshes the day count.
	 */
	public void setFilterFromPref() {
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		
		if (filter.getDateStart() != null)
		{
			tfStartDate.setText(dateFormat.format(filter.getDateStart()));
		} else
		{
			tfStartDate.setText(dateFormat.format(new Date()));
		}
		
		if (filter.getDateEnd() != null)
		{
			tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
		} else
		{
			tfEndDate.setText(dateFormat.format(new Date()));
		}
		
		showDateDifference();
		
	}
	
	/**
	 * Shows a non-cancelable "applying filter" dialog that closes itself after 300 ms; the reload
	 * itself waits until the panel closes.
	 */
	public void showFilterProgressDialog() {
		pdFilter.setCancelable(false);
		pdFilter.show();
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (pdFilter != null)
				{
					pdFilter.dismiss();
				}
			}
		}, 300);
	}
	
	/**
	 * Toggles the checkbox from its row and records the choice on the shared filter; onClosed then
	 * rewrites type and reloads.
	 */
	public void sortByCommentClick(View view) {
		
		cbCommented.setChecked(!cbCommented.isChecked());
		
		UMApp.getApp().getSearchFilter().setNarrowCommented(cbCommented.isChecked());
		
		UMApp.getApp().getSearchFilter().setChanged(true);
		showFilterProgressDialog();
		
	}
	
	/**
	 * Clears the zone, date, category, comment and application filters, stores the reset filter
	 * through the database helper, and closes the panel.
	 */
	public void resetFilterClick(View v) {
		tfZone.setText(R.string.show_all_zones);
		endDate = "";
		startDate = "";
		ivMenu.setImageResource(R.drawable.home_filter);
		UMApp.getApp().getSearchFilter().setChanged(true);
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		UMApp.getApp().getPrefs().setUserSelectedCategorySort(false);
		UMApp.getApp().getSearchFilter().setNarrowCommented(false);
		
		try
		{
			UMApp.getApp().getSearchFilter().resetSelectedZoneWards();
		} catch(Exception e)
		{
			LogTag.e(e.getMessage());
			e.printStackTrace();
		}
		
		filter.resetDates();
		tfStartDate.setText(dateFormat.format(filter.getDateStart()));
		tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
		selectedApplicationid.clear();
		cbCommented.setChecked(false);
		isReset = true;
		lastPageCalled = 1;
		loadAgain = true;
		showDateDifference();
		// Only the show-all button clears the list and refreshes at once; other callers rely on
		// loadAgain, which makes onClosed refresh.
		if(v.getId() == R.id.tvShowAllIssues)
		{
			if(spotReportList != null)
			{
				spotReportList.clear();
				// The cache is dropped only when spotReportList is not null.
				leasetechnicalreportsResult = null;
			}
			lvLease.setRefreshing();
		}
		
		try
		{
			UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
		} catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		if (slidingMenu.isMenuShowing())
		{
			slidingMenu.toggle();
		}
		
		// With the commented row visible, type loses its commented part: "mine,commented" becomes
		// "mine", anything without "mine" becomes "".
		if(llCommented.getVisibility() == View.VISIBLE)
		{
			if (type.contains("mine"))
			{
				type = "mine";
			}else
			{
				type = "";
			}	
		}
	}
	
	public void btnFilterClicked(View v) {
		// If the left menu is open it is closed first; then the filter panel toggles between shown
		// and hidden.
		if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing())
		{
			
			slidingMenu.showContent();
		}
		
		if (slidingMenu.isSecondaryMenuShowing())
		{
			slidingMenu.showContent();
		} else
		{
			slidingMenu.showSecondaryMenu();
		}

	}
	
	/**
	 * Opens a date picker on the current start or end date of the filter (today when that date is
	 * null), chosen by which row was tapped.
	 */
	public void selectDate(final View view) {
		final Calendar calBefore = Calendar.getInstance();
		final SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		if (view.getId() == R.id.llStartDate )
		{
			if(searchFilter.getDateStart() != null )
			{
				calBefore.setTime(searchFilter.getDateStart());
			}
			
		} else if (view.getId() == R.id.llEndDate)
		{
			if (searchFilter.getDateEnd() != null)
			{
				calBefore.setTime(searchFilter.getDateEnd());
			}
		}
		
		DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				
				// dateFiltered becomes true only when the picked date differs from the date the
				// picker opened on; it is never set back to false here.
				if (calBefore.get(Calendar.YEAR) != year)
				{
					dateFiltered = true;
				} else if (calBefore.get(Calendar.MONTH) != month)
				{
					dateFiltered = true;
				} else if (calBefore.get(Calendar.DATE) != day)
				{
					dateFiltered = true;
				}
				
				// The new Calendar starts from the current moment, so the stored date keeps the
				// current time of day; showDateDifference ignores that time.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DATE, day);
				String dateString = dateFormat.format(cal.getTime());
				
				if(view.getId() == R.id.llStartDate)
				{
					searchFilter.setDateStart(cal.getTime());
					tfStartDate.setText(dateString);
					startDate = "" + dateQueryFormat.format(cal.getTime());
				}else if(view.getId() == R.id.llEndDate)
				{
					searchFilter.setDateEnd(cal.getTime());
					tfEndDate.setText(dateString);
					endDate = "" + dateQueryFormat.format(cal.getTime());
				}
				
				if (dateFiltered)
				{
					UMApp.getApp().getSearchFilter().setChanged(true);
				}
				// Set on every pick, so closing the panel refreshes even when the same date is
				// picked again.
				isFilterChanged = 2;
				loadAgain = true;
				showDateDifference();
				showFilterProgressDialog();
			}
		}, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH), calBefore.get(Calendar.DATE));
		datePicker.show();
	}
	
	/**
	 * Formats and reparses both dates to drop the time of day, takes the absolute gap, rounds it
	 * to whole days and shows an inclusive count: Jan 1 to Jan 3 is 2 days apart and shows "Days:
	 * 3", the same day shows "Days: 1".
	 */
	private void showDateDifference() {
		
		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		try
		{
			Date dateStart = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateStart()));
			Date dateEnd = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateEnd()));
			
			// milliseconds
			long different = 0;
			if (dateEnd.compareTo(dateStart) > 0)
			{
				different = dateEnd.getTime() - dateStart.getTime();
				
			} else
			{
				different = dateStart.getTime() - dateEnd.getTime();
			}
			
			long secondsInMilli = 1000;
			long minutesInMilli = secondsInMilli * 60;
			long hoursInMilli = minutesInMilli * 60;
			long daysInMilli = hoursInMilli * 24;
			
			// Rounding instead of truncating keeps a 23 or 25 hour day around a daylight-saving
			// change counted as one day.
			long elapsedDays = Math.round((double) different / daysInMilli);
			
			System.out.print(elapsedDays + " days, ");
			tfDateCount.setText("Days: " + ((elapsedDays) + 1));
		} catch(ParseException e)
		{
			
			e.printStackTrace();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void selectZone(View view) {
		
		Intent intent = new Intent(SpotInspectionsListActivity.this, SelectZoneActivity.class);
		startActivityForResult(intent, RC_GET_ZONES);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancelled child screen usually returns no intent, and that is ignored.
		if (data == null)
		{
			return;
		}
		
		if (resultCode == RC_GET_ZONES)
		{
			String s = data.getExtras().getString("extra_request");
			tfZone.setText(s);
			countSelectedWards = data.getExtras().getInt("extra_ward_count", 0);
			// One ward gives "zone-ward" text, such as "North-W1" for zone "North" and ward "W1";
			// any other count gives "Selected Wards (3)" for 3 wards.
			if (countSelectedWards == 1)
			{
				userSelectedZone = s + "-" + data.getExtras().getString("extra_ward_name");
			} else
			{
				userSelectedZone = "Selected Wards (" + countSelectedWards + ")";
			}
		} else if(requestCode == RC_GET_UPDATE)
		{
			// A report deleted in the child screen triggers a refresh of the list.
			if (data != null && data.getExtras().containsKey("action") && data.getExtras().getString("action").equals("deleted"))
			{
				lvLease.setRefreshing();
			}
		} else if (requestCode == RC_GET_APPLICATION)
		{
			if (data.getExtras().containsKey("data"))
			{
				
				// Picked application ids replace the earlier selection and mark the filter
				// changed, so closing the panel reloads.
				selectedApplicationid = data.getExtras().getStringArrayList("data");
				UMApp.getApp().getSearchFilter().setChanged(true);
				
			}
		}
	}
	
	@Override
	public void onClosed() {
		isFilterChanged = UMApp.getApp().getSearchFilter().isChanged() ? 2 : 0;
		
		if (UMApp.getApp().getSearchFilter().isChanged())
		{
			isFilterChanged = 2;
		}
		
		// The commented checkbox is applied only to lists that show it; the "mine" part of type is
		// kept either way.
		if(llCommented.getVisibility() == View.VISIBLE)
		{
			if (cbCommented.isChecked())
			{	if (type.contains("mine"))
				{
					type = "mine,commented";
				}else
				{
					type = "othercommented";
				}
				
			} else
			{
				if (type.contains("mine"))
				{
					type = "mine";
				}else
				{
					type = "";
				}
			}
		}
		
		// A changed filter drops the cached result, so the refresh is a fresh load with a progress
		// dialog that replaces the list.
		if (UMApp.getApp().getSearchFilter().isChanged())
		{
			ivMenu.setImageResource(R.drawable.home_filter_default);
			leasetechnicalreportsResult = null;
			lvLease.setRefreshing();
			
		} else
		{
			ivMenu.setImageResource(R.drawable.home_filter);
		}
		// When both conditions hold, setRefreshing is called twice; the isLoading guard in
		// loadListData keeps a second request from starting while the first is running.
		if(loadAgain)
		{
			lvLease.setRefreshing();
		}
		
	}
	
	/**
	 * Passes the show-all button as the view, which is what makes resetFilterClick clear the list
	 * and refresh at once.
	 */
	public void showAllIssuesClick(View v) {
		
		resetFilterClick(v);
	}
	
	/**
	 * Collects the selected zone ids and then the ward ids into one list; zoneFiltered is false
	 * when the list holds as many ids as all zones and wards together, true when it is smaller but
	 * not empty, and unchanged when it is empty.
	 */
	public List<String> getFilteredZones() {
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		List<String> zones = new ArrayList<String>();
		
		for (Zone z: filter.getZones())
		{
			zones.add(z.getZoneId());
		}
		
		for (Ward w: filter.getWards())
		{
			zones.add(w.getWardId());
		}
		
		if (zones.size() == (CountAllWard + CountAllZone))
		{
			zoneFiltered = false;
		} else if (zones.size() > 0)
		{
			zoneFiltered = true;
		}
		return zones;
	}
	
	/**
	 * Opens the application picker in multi-select mode; the ids come back in onActivityResult
	 * under RC_GET_APPLICATION.
	 */
	public void selectApplications(View view) {
		Intent data = new Intent(this, ViewSpotApplications.class);
		data.putExtra("isMultiSelect",true);
		data.putExtra("forSelection", true);
		startActivityForResult(data, RC_GET_APPLICATION);
	}
	
	/**
	 * Each option greys its own frame, clears the other two, marks the filter changed and saves
	 * the choice to Prefs so getMenuView restores it; other view ids are ignored.
	 */
	public void onLeaseTypeChange(View view) {
		
		switch (view.getId()) {
			case R.id.tvLeaseTypeAll:
				leaseType = "all";
				tvLeaseTypeAll.setBackgroundResource(R.drawable.frame_road_work_grey);
				tvLeaseTypeMajor.setBackgroundResource(R.drawable.frame_road_work);
				tvLeaseTypeMinor.setBackgroundResource(R.drawable.frame_road_work);
				UMApp.getApp().getSearchFilter().setChanged(true);
				UMApp.getApp().getPrefs().setLeaseType(leaseType);
				break;
				
			case R.id.tvLeaseTypeMajor:
				leaseType = "major";
				tvLeaseTypeMajor.setBackgroundResource(R.drawable.frame_road_work_grey);
				tvLeaseTypeAll.setBackgroundResource(R.drawable.frame_road_work);
				tvLeaseTypeMinor.setBackgroundResource(R.drawable.frame_road_work);
				UMApp.getApp().getSearchFilter().setChanged(true);
				UMApp.getApp().getPrefs().setLeaseType(leaseType);
				break;
				
			case R.id.tvLeaseTypeMinor:
				leaseType = "minor";
				tvLeaseTypeMinor.setBackgroundResource(R.drawable.frame_road_work_grey);
				tvLeaseTypeMajor.setBackgroundResource(R.drawable.frame_road_work);
				tvLeaseTypeAll.setBackgroundResource(R.drawable.frame_road_work);
				UMApp.getApp().getSearchFilter().setChanged(true);
				UMApp.getApp().getPrefs().setLeaseType(leaseType);
				break;
				
			default:
				break;
		}
		
	}
	
	private void setLastUpdated() {

		String s = getResources().getString(R.string.last_updated);
		int lastUpdatedTimestamp = UMApp.getApp().getPrefs().getLastUpdated();
		// Prefs stores seconds; casting to long before multiplying by 1000 keeps values such as
		// 1,700,000,000 from overflowing int.
		Date d = new Date((long) lastUpdatedTimestamp * 1000);
		// Uses the device's default date-time format, unlike the fixed US formats used for the
		// filter.
		String s1 = SimpleDateFormat.getDateTimeInstance().format(d);
		String last_updated_str = s + " " + s1;
		lvLease.setLastUpdatedLabel(last_updated_str);
	}
	public void onBackClick(View view) {
		finish();
	}
	public void btnSearchClicked(View view) {
		// Shows the search bar and asks for the soft keyboard on the search field.
		llSearchContainer.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edSearch, 0);
	}
	@InjectView(R.id.llSearchContainer)
	private LinearLayout llSearchContainer;
	
	public void onCancelClick(View view) {
		// The keyboard is hidden only when a view has focus, using the window token of the tapped
		// view; the search bar is hidden in both cases.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		llSearchContainer.setVisibility(View.GONE);
	}
	
	
	
}
