/*
 * Shows a paged, pull-to-refresh list of road check-in spot reports, with a right-side filter
 * drawer (date range, challan status, a commented toggle) and a search bar that opens a separate
 * search screen. onCreate turns the launch extras into a title and a comma-joined type string,
 * reads the shared SearchFilter and Prefs into startDate, endDate and challanStatus, then builds
 * the drawer before the controls. The drawer must be built first because getMenuView can rewrite
 * type and challanStatus, and loadListData reads both. loadListData runs a RoadCheckinListTask and
 * merges each page into one accumulated result, which it shows as a single adapter group. Filter
 * handlers change the app-wide SearchFilter and Prefs. When the drawer closes, onClosed checks the
 * filter's changed flag and starts a refresh, which reloads the list through the refresh listener.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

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

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.HomeActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.adapter.RoadCheckinAdapter;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.RoadCheckinListTask;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.RoadCheckinListResult;
import com.fendevel.smartcity311.network.result.SpotReport;
import com.fendevel.smartcity311.tasks.LogoutTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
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

/**
 * Also acts as the drawer's close listener, so every close of the filter drawer runs onClosed.
 */
public class RoadCheckingListActivity extends RoboActivity implements SlidingMenu.OnClosedListener {
	@InjectView(R.id.lvRoadcheckin) private PullToRefreshExpandableListView lvRoadcheckin;
	private RoadCheckinAdapter roadCheckinAdapter = null;
	private boolean dateFiltered = false;
	/**
	 * Set to 0 when no filter applies, 1 when launch extras pick a list kind, and 2 for user
	 * filters. loadListData uses the plain progress message only for 0, and InitMenu shows the
	 * filtered icon only for 2.
	 */
	private int isFilterChanged = 0;
	 @InjectView(R.id.tfTitle) private TextView tfTitle;
	 @InjectView(R.id.ivMenu) private ImageView ivMenu;
	 private SlidingMenu slidingMenu;
	 private View menu;
	 @InjectView(R.id.edSearch) private EditText edSearch;
	 @InjectView(R.id.lNoIssues)  private LinearLayout lNoIssues;
	 @InjectView(R.id.lvSearch)  private ListView lvSearch;
	 @InjectView(R.id.llSearchContainer)  private LinearLayout llSearchContainer;
	 /**
	  * Format for the human-readable date labels in the drawer. The query format below is the one
	  * sent to the task.
	  */
	 private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy",
				Locale.US);
	 /**
	  * Year-month-day strings passed to the list task as the date bounds.
	  */
	 private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	 private int countSelectedWards = 0;
	 private ProgressDialog pd, pdFilter;
	 private List<SpotReport> spotReportList;
	 private HashMap<String, String> filterValues;
	 private boolean isMine = false; 
	 private boolean isReset = false;
	 private boolean isDateFiltered = false;
	 /**
	  * An empty string means no date bound is sent. onCreate fills it when the app reports date
	  * filtering, selectDate fills it, and resetFilterClick clears it.
	  */
	 private String startDate = "";
	 private String endDate = "";
	 /**
	  * Reports accumulated across pages. While null, the next load shows a blocking progress
	  * dialog and stores the response whole instead of merging it.
	  */
	 private RoadCheckinListResult roadCheckinListResult;
	 /**
	  * lastPageCalled is the page sent to the task. When it is 1, a merge clears the stored
	  * reports before adding the new ones.
	  */
	 private int lastPageCalled = 1, totalpages = 1;
	 private LinearLayout llCommented;
	 private CheckBox cbCommented;
	 private TextView tfDist, tfStartDate, tfEndDate, tfDateCount, tvShowAllIssues;
	 private boolean isLoading = false;
	 @InjectView(R.id.llFilterViewContainer) private LinearLayout llFilterViewContainer;
	 private TextView tvChallanNotVerified, tvChallanAll, tvChallanVerified;
	 private boolean cbChallanReseted = false;
	 /**
	  * Set after a date is picked or the filter is reset. onClosed refreshes when it is true, and
	  * a finished load clears it.
	  */
	 private boolean loadAgain = false;
	 public static final int RC_GET_ZONES = 60;
	 private RoadCheckinListTask roadCheckinListTask;
	 /**
	  * Comma-joined list kind, for example "mine", "mine,commented" or "othercommented". It is
	  * sent to the list task, the search screen and the detail screen.
	  */
	 private String type = "";
	 /**
	  * Total zones and wards in the local database. getFilteredZones compares the selection
	  * against these to decide whether everything is selected.
	  */
	 private int CountAllWard = 0, CountAllZone = 0;
	 private boolean zoneFiltered = false;
	 /**
	  * Request code for the detail screen. Its result can report a deletion that needs a refresh.
	  */
	 private int RC_GET_UPDATE = 90;
	 private String title = "";
	 private String userSelectedZone;
	 private String challanStatus = "";
	 private String commentStatus = "";
	 private boolean isLogoutTaskRunning = false;
	 
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roadcheckin_list);
		// Without extras the title stays empty, so the menu header is used, and type stays "".
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			if(extras.containsKey("title"))
			{
				title = extras.getString("title","");
			}
			// The key alone selects the "mine" type, even if its boolean value is false. Only
			// isMine follows the value.
			if(extras.containsKey("mine"))
			{
				isMine = extras.getBoolean("mine",false);
				type = "mine"; 
				isFilterChanged = 1;
			}
			// These append with a leading comma. Bookmarked alone gives ",bookmarked", and mine
			// plus commented gives "mine,commented".
			if(extras.containsKey("bookmarked"))
			{
				type=type+",bookmarked";
				isFilterChanged = 1;
			}
			if(extras.containsKey("commented"))
			{
				type= type+",commented";
				isFilterChanged = 1;
			}
		}
		// The shared filter is read throughout. If the user has not changed it, its dates are
		// reset before they are read below.
		UMApp.getApp().setSearchFilter();
		if(!UMApp.getApp().getSearchFilter().isChanged())
		{
			
			UMApp.getApp().getSearchFilter().resetDates();
		}
		// A persisted challan filter is applied at once and counts as a user filter (2), so the
		// filter message and icon appear.
		if(UMApp.getApp().getPrefs().getChallanFilterApplied())
		 {
			 challanStatus = UMApp.getApp().getPrefs().getChallanStatus();
			 isFilterChanged = 2;
		 }
		// The query bounds are filled only when the app reports a date filter. Otherwise the task
		// receives empty strings.
		dateFiltered = UMApp.getApp().isDateFiltered();
		if (dateFiltered) {
			startDate = "" + dateQueryFormat.format(UMApp.getApp().getSearchFilter().getDateStart());
			endDate = "" + dateQueryFormat.format(UMApp.getApp().getSearchFilter().getDateEnd());
		}
		 InitMenu();
		 initControls();
		
	}
	
	private void initControls()
	{
		tfTitle.setText(title);
		// A missing or blank title falls back to the navigation name from the stored menu.
		if (title.toString().trim().equalsIgnoreCase(""))
		{
			tfTitle.setText(getHeader());
		}
		tvShowAllIssues = (TextView) findViewById(R.id.tvShowAllIssues);
		filterValues = new HashMap<String,String>();
		spotReportList = new ArrayList<SpotReport>();
		// When offline, only the empty view is shown and nothing loads. A later pull-to-refresh
		// retries.
		if(noInternet())
			lNoIssues.setVisibility(View.VISIBLE);
		else
			loadListData();
		// A pull resets paging to page 1 and reloads. Because the result is kept, no dialog shows,
		// and the merge replaces the list because lastPageCalled is 1. When offline it only ends
		// the refresh indicator, so the spinner does not stay up.
		lvRoadcheckin.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				lNoIssues.setVisibility(View.GONE);
				if (!noInternet()) {
					resetPager();
					loadListData();
				} else
					setListUpdated();
			}
		});
		
		// Reused dialog that showFilterProgressDialog shows briefly after a date pick.
		pdFilter = new ProgressDialog(this);
		pdFilter.setMessage(UMApp.getApp().getResources().getString(R.string.progress_dialog_applying_filter));
		
		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        
		    	// The search screen opens only on a search or enter key-down, or on the IME done
		    	// action, and only if the trimmed text is not blank. The untrimmed text is sent
		    	// and saved to search history. Returning false leaves the action unconsumed.
		    	if (
		            	((event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
		        		(actionId == EditorInfo.IME_ACTION_DONE)) && !edSearch.getText().toString().trim().isEmpty()
		        		)
		        {
		            Intent intent = new Intent(RoadCheckingListActivity.this,
							RoadCheckingSearchActivity.class);
		            intent.putExtra("searchterm", edSearch.getText().toString());
		            intent.putExtra("type", type);
		            UMApp.getApp().getPrefs().setSearchHistory(edSearch.getText().toString());
			    	RoadCheckingListActivity.this.startActivity(intent); 
		        }
		    	
		    	return false;
		    }

			
		});
	}
	
	/**
	 * Scans the stored menu list for the "new_road_checking" entry, ignoring case, and returns its
	 * navigation name. It returns "" when the list is null or no entry matches.
	 */
	private String getHeader() {
		String header = "";
		List<InnerMenu> list = UMApp.getApp().getPrefs().getMenuList();
		if (list != null) {
			for (InnerMenu item : list) {
				if (item.getName().equalsIgnoreCase("new_road_checking")) {
					header = item.getNavName();
					break;
				}
			}
		}

		return header;
	}
	
	
	public void btnBackClick(View view) {
		this.finish();
	}

	protected boolean noInternet()
	{
		return CheckupUtils.noInternet(this);
	}
	
	
	private void loadListData()
	{
		// Drops overlapping requests, such as onClosed calling setRefreshing twice. The flag is
		// cleared when the completion callback runs.
		if(isLoading)
			return;
		// Cleared in the completion callback before any branch runs, so the early returns there do
		// not leave loading blocked.
		isLoading = true;
		// Only a load with no accumulated data shows the blocking, non-cancelable dialog.
		// Refreshes over existing data rely on the pull indicator.
		if(roadCheckinListResult == null)
		{
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			if(isFilterChanged==0)
				pd.setMessage(getString(R.string.process_roadcheckinglist));
			else
				pd.setMessage(getString(R.string.process_roadcheckinglistfilter));
			pd.show();
		}
		 // Arguments are the date bounds, the challan status, a mode (2 when the shared filter has
		 // changed, otherwise 1) and the page number.
		 roadCheckinListTask = new RoadCheckinListTask(this,
				new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean succes,
							boolean isTaskCanceled) {
						// The dialog is dismissed first, so every branch below, including the
						// early returns, leaves it closed.
						if(pd!=null && pd.isShowing())
							pd.dismiss();
						isLoading = false;
						// A canceled task or a missing result only ends the refresh indicator, and
						// the list on screen stays as it was.
						if(isTaskCanceled) {
							setListUpdated();
							return;
						}
						if (roadCheckinListTask.getResult() == null) {
							setListUpdated();
							return;
						}
						// On failure the error code picks the reaction. Each dialog branch first
						// checks isFinishing, because showing a dialog on a finishing activity can
						// fail.
						if (succes == false) {

							if (roadCheckinListTask.getResult() != null
									&& roadCheckinListTask.getResult()
											.getError() != null
									&& roadCheckinListTask.getResult()
											.getError().getCode() == 104) {
								String url = roadCheckinListTask.getResult()
										.getError().getMessage();
								if (!(url.startsWith("http://") || url
										.startsWith("https://"))) {
									url = "http://" + url;
								}
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
							} else if (roadCheckinListTask.getResult() != null
									&& roadCheckinListTask.getResult()
											.getError() != null
									&& roadCheckinListTask.getResult()
											.getError().getCode() == 404) {
								if (isFinishing())
									return;
								// For code 404 the message is shown, and the button labelled
								// re-enter just closes the dialog.
								final AlertDialog dlg = new AlertDialog(
										RoadCheckingListActivity.this);
								dlg.setTitle(R.string.app_name);
								dlg.setMessage(roadCheckinListTask.getResult()
										.getError().getMessage());
								dlg.setOkText(R.string.re_enter);
								dlg.setOkButtonListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								});
								dlg.show();
							} else if (roadCheckinListTask.getResult() != null
									&& roadCheckinListTask.getResult()
											.getError() != null
									&& roadCheckinListTask.getResult()
											.getError().getCode() == 406) {
								
								if(isFinishing())
									return;
								
								// For code 406 the message is shown. OK clears the back stack to
								// the main home screen when the user role is 6 or higher, or to
								// the field-app home otherwise, then closes this screen.
								final AlertDialog dlg = new AlertDialog(RoadCheckingListActivity.this);
								
								dlg.setTitle(R.string.app_name);
								dlg.setMessage(roadCheckinListTask.getResult()
										.getError().getMessage());
								dlg.setOkText(R.string.ok);
								dlg.setOkButtonListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dlg.dismiss();
										
										if(UMApp.getApp().getPrefs().getUserRole()>=6)
										 {
											 	Intent i = new Intent(RoadCheckingListActivity.this,
													 							HomeActivity.class);
												i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
										 }
										 else
										 {
												Intent i = new Intent(RoadCheckingListActivity.this,
										 							FieldAppHomeScreenActivity.class);
												i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
										 }
										
										finish();
									}
								});
								dlg.show();
							} else if (roadCheckinListTask.getResult() != null
									&& roadCheckinListTask.getResult()
											.getError() != null
									&& roadCheckinListTask.getResult()
											.getError().getCode() == 302) {

								if (isFinishing())
									return;

								// For code 302, OK marks the user as logged out and restarts at
								// the start screen with the back stack cleared.
								AlertDialog dialog = new AlertDialog(
										RoadCheckingListActivity.this);
								dialog.setMessage(roadCheckinListTask
										.getResult().getError().getMessage());
								dialog.setTitle(getString(R.string.app_name));
								dialog.setOkButtonListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										UMApp.getApp().getPrefs()
												.setLogged(false);
										Intent i = new Intent(
												RoadCheckingListActivity.this,
												StartActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
										RoadCheckingListActivity.this.finish();
									}
								});
								dialog.show();
							} else if (roadCheckinListTask.getResult() != null
									&& roadCheckinListTask.getResult()
											.getError() != null
									&& roadCheckinListTask.getResult()
											.getError().getMessage() != null) {
								// Any other error that has a message shows that message. An error
								// with no message falls through to a generic message.
								if (isFinishing())
									return;
								AlertDialog dialog = new AlertDialog(
										RoadCheckingListActivity.this);
								dialog.setMessage(roadCheckinListTask
										.getResult().getError().getMessage());
								dialog.show();
							} else {

								if (isFinishing())
									return;
								AlertDialog dialog = new AlertDialog(
										RoadCheckingListActivity.this);
								dialog.setMessage(getString(R.string.error_fetching_reports));
								dialog.show();
							}

						} else {
							
							// The first success stores the whole response. Later successes merge
							// into it: page 1 clears, then adds; other pages append. For example,
							// with 20 stored reports, a page-1 refresh returning 20 leaves 20,
							// while page 2 would leave 40.
							if(roadCheckinListResult==null)
							{
								roadCheckinListResult = roadCheckinListTask.getResult();
								// spotReportList is the same list object as the result's reports,
								// so later clears and sets through either name affect both.
								spotReportList = roadCheckinListResult.getSpotreports();
								totalpages = roadCheckinListResult.getTotal_pages();
								
							}	
							else
							{
								if(lastPageCalled==1)
									roadCheckinListResult.getSpotreports().clear();
								roadCheckinListResult.getSpotreports().addAll(roadCheckinListTask.getResult().getSpotreports());
								roadCheckinListResult.setPage(roadCheckinListTask.getResult().getPage());
								roadCheckinListResult.setTotal_count(roadCheckinListTask.getResult().getTotal_count());
								roadCheckinListResult.setTotal_pages(roadCheckinListTask.getResult().getTotal_pages());
								spotReportList = roadCheckinListResult.getSpotreports();
								totalpages = roadCheckinListResult.getTotal_pages();
							}	
							
							// The reports show in one group of the road check-in adapter; a tap opens
							// the report, and a report deleted there refreshes the list.
							HashMap<String, List<SpotReport>> groups = new HashMap<String, List<SpotReport>>();
							// The reports are copied into the group, so later merges do not change
							// the adapter's data while it is displayed.
							groups.put("0", new ArrayList<SpotReport>(spotReportList));
							// The adapter and the child click listener are created only once. A
							// tap opens the detail screen with that report and the current type,
							// and waits for RC_GET_UPDATE.
							if (roadCheckinAdapter == null) {
								roadCheckinAdapter = new RoadCheckinAdapter(RoadCheckingListActivity.this, new ArrayList<String>(), new HashMap<String, List<SpotReport>>(), isMine);
								lvRoadcheckin.getExpandableListview().setAdapter(roadCheckinAdapter);
								lvRoadcheckin.getExpandableListview().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
									@Override
									public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
										startActivityForResult(RoadDetailActivity.newIntent(RoadCheckingListActivity.this, roadCheckinAdapter.getChild(groupPosition, childPosition), type), RC_GET_UPDATE);
										return true;
									}
								});
							}
							// The single group "0" takes the current title as its header and is
							// expanded so the reports are visible.
							roadCheckinAdapter.setIssues(Collections.singletonList(tfTitle.getText().toString()), groups);
							lvRoadcheckin.getExpandableListview().expandGroup(0);
						}
						isLoading = false;
						isReset = false;
						
						loadAgain = false;
						// Clearing the changed flag here means the next drawer close reloads only
						// if the user changes the filter again.
						UMApp.getApp().getSearchFilter().setChanged(false);
						setListUpdated();
						UMApp.getApp().getSearchFilter().setChanged(false);
					}
				}, startDate,endDate,challanStatus,UMApp.getApp().getSearchFilter().isChanged()?2:1,lastPageCalled);
		// The type is set after construction and before execution, so the task runs with the
		// latest value.
		roadCheckinListTask.setType(type);
		
		// Recomputes zoneFiltered from the current zone and ward selection before the task runs.
		getFilteredZones();
		// AsyncTask runs serially by default from Honeycomb on, so the thread-pool executor is
		// requested explicitly there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			roadCheckinListTask
					.execute();
		} else {
			
			roadCheckinListTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Resets the persisted paging counters and the in-memory page to 1. The next successful load
	 * therefore replaces the list instead of appending.
	 */
	private void resetPager()
	{
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
		lastPageCalled = 1;
	}
	
	/**
	 * Posts onRefreshComplete 100 ms later on this thread's handler, so it runs after the current
	 * callback has returned.
	 */
	private void setListUpdated() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lvRoadcheckin.onRefreshComplete();
			}
		}, 100);
	}
	
	/**
	 * Attaches the filter drawer as the right-side secondary menu and registers this activity to
	 * hear when it closes. The filtered icon shows when dates were filtered at launch or a challan
	 * filter is applied.
	 */
	private void InitMenu() {

		slidingMenu = new SlidingMenu(this);

		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		if (menu == null)
			menu = getMenuView();

		slidingMenu.setSecondaryMenu(menu);
		slidingMenu.setOnClosedListener(RoadCheckingListActivity.this);
		if (dateFiltered || isFilterChanged==2)
			ivMenu.setImageResource(R.drawable.home_filter_default);
	}

	/**
	 * Inflates the drawer, keeps its views, fills the date labels, then adjusts the commented row
	 * and type. Bookmarked and commented lists hide the row. The mine list shows it and, if the
	 * shared filter is narrowed to commented, checks the box and sets type to "mine,commented".
	 */
	@SuppressLint("NewApi")
	private View getMenuView() {
		LayoutInflater inflater = getLayoutInflater();
		View menu = inflater.inflate(R.layout.filter_roadcheckinlist, null);
		cbCommented = (CheckBox) menu.findViewById(R.id.cbCommented);
		tfEndDate = (TextView) menu.findViewById(R.id.tfEndDate);
		tfStartDate = (TextView) menu.findViewById(R.id.tfStartDate);
		tfDateCount = (TextView) menu.findViewById(R.id.tfDateCount);
		
		llCommented = (LinearLayout) menu.findViewById(R.id.llCommented);
		
		tvChallanNotVerified = (TextView) menu.findViewById(R.id.tvChallanNotVerified);
		tvChallanAll  = (TextView) menu.findViewById(R.id.tvChallanAll);
		tvChallanVerified  = (TextView) menu.findViewById(R.id.tvChallanVerified);
		
		setFilterFromPref();
		if (type.contains("commented") || type.contains("bookmarked")) {
			llCommented.setVisibility(View.GONE);
		}
		else if (type.contains("mine")) {
			llCommented.setVisibility(View.VISIBLE);
			if(UMApp.getApp().getSearchFilter().isNarrowCommented())
			{
				cbCommented.setChecked(true);
				if(type.contains("mine"))
					type = "mine,commented";
				else
					type = "othercommented";
			}
		}
		
		// The saved challan status picks which option is highlighted grey. Any value other than
		// "all" also switches to the filtered icon, and an unknown value leaves challanStatus
		// unchanged.
		String challanStatusFromPrefs = UMApp.getApp().getPrefs().getChallanStatus();
		switch(challanStatusFromPrefs)
		{
		case "all":
			challanStatus =  "all";
			tvChallanAll.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work);
			tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work);
			break;
		case "notverified":
			challanStatus =  "notverified";
			tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work);
			tvChallanAll.setBackgroundResource(R.drawable.frame_road_work);
			ivMenu.setImageResource(R.drawable.home_filter_default);
			break;
		case "verified":
			challanStatus =  "verified";
			tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work);
			tvChallanAll.setBackgroundResource(R.drawable.frame_road_work);
			ivMenu.setImageResource(R.drawable.home_filter_default);
			break;
		}
		
		// A database failure is only logged, which leaves both totals at 0 for getFilteredZones.
		try
		{
			List<Zone> zoneList = UMApp.getApp().getDbHelper().getAll(Zone.class);
			List<Ward> wardList = UMApp.getApp().getDbHelper().getAll(Ward.class);
			CountAllZone = zoneList.size();
			CountAllWard = wardList.size();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return menu;
	}
	
	/**
	 * A missing start or end date is shown as today. The day count is then recomputed from the
	 * filter.
	 */
	public void setFilterFromPref() {
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		if (filter.getDateStart() != null)
			tfStartDate.setText(dateFormat.format(filter.getDateStart()));
		else
			tfStartDate.setText(dateFormat.format(new Date()));
		
		
		if (filter.getDateEnd() != null)
			tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
		else
			tfEndDate.setText(dateFormat.format(new Date()));
		
		showDateDifference();
	}
	
	/**
	 * Records the toggle in the shared filter and marks the filter changed. The type string is
	 * rebuilt only when the drawer closes, in onClosed.
	 */
	public void sortByCommentClick(View view) {
		cbCommented.setChecked(!cbCommented.isChecked());
		UMApp.getApp().getSearchFilter().setNarrowCommented(cbCommented.isChecked());
		UMApp.getApp().getSearchFilter().setChanged(true);
		
	}
	
	/**
	 * Highlights the tapped option, marks the filter changed and persists the status. The reload
	 * happens when the drawer closes.
	 */
	public void onFilterChallanStatusChange(View view)
	{
		switch(view.getId())
		{
			case R.id.tvChallanVerified:
			{
				challanStatus =  "verified";
				tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work_grey);
				tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work);
				tvChallanAll.setBackgroundResource(R.drawable.frame_road_work);
				break;
			}
			case R.id.tvChallanNotVerified:
			{
				challanStatus =  "notverified";
				tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work_grey);
				tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work);
				tvChallanAll.setBackgroundResource(R.drawable.frame_road_work);
				break;
			}
			case R.id.tvChallanAll:
			{
				challanStatus =  "all";
				tvChallanAll.setBackgroundResource(R.drawable.frame_road_work_grey);
				tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work);
				tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work);
				break;
			}
		}
		UMApp.getApp().getSearchFilter().setChanged(true);
		UMApp.getApp().getPrefs().setChallanFilterApplied(true);
		UMApp.getApp().getPrefs().setCHALLANSTAUS(challanStatus);
	}
	
	/**
	 * Restores the defaults: no date bounds, challan "all", commented off, no zone or ward
	 * selection, reset dates. It persists the filter to the database and closes the drawer, after
	 * which onClosed refreshes because the changed flag and loadAgain are set.
	 */
	public void resetFilterClick(View view) {
		
		if (tfDist != null)
			tfDist.setText(R.string.show_all_zones);
		endDate = "";
		startDate = "";
		ivMenu.setImageResource(R.drawable.home_filter);
		
		UMApp.getApp().getSearchFilter().setChanged(true);
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		UMApp.getApp().getPrefs().setUserSelectedCategorySort(false);
		UMApp.getApp().getPrefs().setChallanFilterApplied(false);
		if(llCommented.getVisibility() == View.VISIBLE)
		{
			cbCommented.setChecked(false);
			UMApp.getApp().getSearchFilter().setNarrowCommented(false);
		}
		try {
			UMApp.getApp().getSearchFilter().resetSelectedZoneWards();
		} catch (Exception e1) {
			
			LogTag.e(e1.getMessage());
			e1.printStackTrace();
		}
		filter.resetDates();
		tfStartDate.setText(dateFormat.format(filter.getDateStart()));
		tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
		tvChallanVerified.setBackgroundResource(R.drawable.frame_road_work);
		tvChallanNotVerified.setBackgroundResource(R.drawable.frame_road_work);
		tvChallanAll.setBackgroundResource(R.drawable.frame_road_work_grey);
		challanStatus = "all";
		cbChallanReseted = true;
		UMApp.getApp().getPrefs().setCHALLANSTAUS(challanStatus);
		UMApp.getApp().getPrefs().setChallanFilterApplied(false);
		isReset = true;
		lastPageCalled = 1;
		loadAgain = true;
		showDateDifference();
		// Show-all-issues drops the accumulated list and result, so the refresh it starts shows
		// the dialog and replaces the list. A second refresh from onClosed is dropped while this
		// one is loading.
		if(view.getId() == R.id.tvShowAllIssues)
		{
			if(spotReportList !=null)
			{
				spotReportList.clear();
				roadCheckinListResult = null;
			}
			
			lvRoadcheckin.setRefreshing();
		}
		
		try {
			UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
		if(slidingMenu.isMenuShowing()) 
			slidingMenu.toggle();
		ivMenu.setImageResource(R.drawable.home_filter);
		// With the commented row visible, type falls back to its base, "mine" or "".
		if(llCommented.getVisibility() == View.VISIBLE)
		{
			if(type.contains("mine"))
				type = "mine";
			else
				type = "";
		}
	}

	/**
	 * A showing left menu is closed first. The right filter drawer is then toggled.
	 */
	public void btnFilterClicked(View view) {

		if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing())
			slidingMenu.showContent();
		
		if (slidingMenu.isSecondaryMenuShowing())
			slidingMenu.showContent();
		else
			slidingMenu.showSecondaryMenu();
	}
	
	
	/**
	 * The picker starts on the stored start or end date, or today when that date is missing.
	 */
	public void selectDate(final View view) {
		final Calendar calBefore = Calendar.getInstance();
		final SearchFilter filter = UMApp.getApp().getSearchFilter();
		
		
		if (view.getId() == R.id.llStartDate && filter.getDateStart() != null)
			calBefore.setTime(filter.getDateStart());
		else if (view.getId() == R.id.llEndDate && filter.getDateEnd() != null)
			calBefore.setTime(filter.getDateEnd());
		DatePickerDialog dateDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int selectedYear,
							int selectedMonth, int selectedDay) {

						
						// Only a date that differs in year, month or day marks the filter changed.
						// Picking the same date again still sets isFilterChanged and loadAgain
						// below, so closing the drawer reloads anyway.
						if (calBefore.get(Calendar.YEAR) != selectedYear)
							dateFiltered = true;
						else if (calBefore.get(Calendar.MONTH) != selectedMonth)
							dateFiltered = true;
						else if (calBefore.get(Calendar.DAY_OF_MONTH) != selectedDay)
							dateFiltered = true;
						
						// The calendar keeps the current time of day and replaces only year, month
						// and day. The same value goes to the filter, the label and the query
						// string.
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, selectedYear);
						calendar.set(Calendar.MONTH, selectedMonth);
						calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
						String date = dateFormat.format(calendar.getTime());
						if (view.getId() == R.id.llStartDate) {
							filter.setDateStart(calendar.getTime());
							tfStartDate.setText(date);
							startDate = ""+dateQueryFormat.format(calendar.getTime());
						} else if (view.getId() == R.id.llEndDate) {
							filter.setDateEnd(calendar.getTime());
							tfEndDate.setText(date);
							endDate = ""+dateQueryFormat.format(calendar.getTime());
						}
							

						if(dateFiltered)
							UMApp.getApp().getSearchFilter().setChanged(true);
						
						isFilterChanged = 2;
						loadAgain = true;
						showDateDifference();
						showFilterProgressDialog();
						
					}
				}, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH),
				calBefore.get(Calendar.DAY_OF_MONTH));
			
			
		dateDialog.show();
	}
	
	
	/**
	 * Rounds both dates to whole days with a format-then-parse round trip, takes the absolute
	 * difference and rounds it to days. Rounding absorbs an hour lost or gained to a clock change.
	 * The count is inclusive: equal dates show "Days: 1", three days apart shows "Days: 4". A null
	 * date is caught, and the label is left unchanged.
	 */
	private void showDateDifference() {
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		Date date1 = null, date2 = null;
		try {
			date1 = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateStart()));
			date2 = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateEnd()));
			long diffInMillisec = 0;
			 if(date2.compareTo( date1 ) > 0) {
		        	diffInMillisec = date2.getTime() - date1.getTime();
		        } else {
		        	diffInMillisec = date1.getTime() - date2.getTime();
		        }

		        long days = Math.round(diffInMillisec / (24.0 * 60 * 60 * 1000));
		        System.out.print(days + " days, ");
			tfDateCount.setText("Days: " + (days + 1));
		} catch (ParseException e) {
			
			e.printStackTrace();
		} catch (Exception e) {
			
			e.printStackTrace();
		}

	}
	
	/**
	 * Opens the zone and ward picker, whose answer arrives in onActivityResult.
	 */
	public void selectZone(View view) {
		Intent i = new Intent(this, SelectZoneActivity.class);
		startActivityForResult(i, RC_GET_ZONES);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {

		// The zone answer is matched on resultCode, not requestCode. One ward gives
		// "zoneText-wardName". Any other count n gives "Selected Wards (n)", for example "Selected
		// Wards (3)".
		if (resultCode == RC_GET_ZONES) {
			
				String text = i.getExtras().getString("extra_request");
				if (tfDist != null)
					tfDist.setText(text);
				countSelectedWards = i.getExtras().getInt("extra_ward_count", 0);
				if (countSelectedWards == 1)
				{
					String wardName = i.getExtras().getString("extra_ward_name");
					userSelectedZone = text+"-"+wardName;
				}
				else
					userSelectedZone = "Selected Wards ("+countSelectedWards+")";
			
		}
		
		// When the detail screen reports the action "deleted", the list is refreshed so the
		// removed report disappears.
		if(requestCode == RC_GET_UPDATE)
		{
			if(i!=null)
			{
				if(i.getExtras().containsKey("action") && i.getExtras().getString("action").equals("deleted"))
				{
					lvRoadcheckin.setRefreshing();
				}
			}
		}

	}
	
	

	@Override
	public void onClosed() {
		
		
		// This overwrites any launch value of 1: the result is 2 if the shared filter changed,
		// otherwise 0.
		isFilterChanged = UMApp.getApp().getSearchFilter().isChanged() ? 2 : 0;
		if(UMApp.getApp().getSearchFilter().isChanged())
			isFilterChanged = 2;
		// Only while the commented row is visible is type rebuilt from the checkbox. Checked gives
		// "mine,commented" or "othercommented"; unchecked gives "mine" or "".
		if(llCommented.getVisibility() == View.VISIBLE)
		{
			if(cbCommented.isChecked())
			{
				if(type.contains("mine"))
					type = "mine,commented";
				else
					type = "othercommented";
			}
			else
			{
				if(type.contains("mine"))
					type = "mine";
				else
					type = "";
			}
		}
		
		// A changed filter drops the accumulated result, so the reload shows the dialog and
		// replaces the list instead of merging into it.
		if(UMApp.getApp().getSearchFilter().isChanged())
		{
			ivMenu.setImageResource(R.drawable.home_filter_default);
			roadCheckinListResult = null;
			lvRoadcheckin.setRefreshing();
		}
		else
			ivMenu.setImageResource(R.drawable.home_filter);
		
		if(loadAgain)
			lvRoadcheckin.setRefreshing();
	}
	
	/**
	 * Brief feedback after a date pick. It is not tied to any load, and the timer below closes it.
	 */
	public void showFilterProgressDialog() {
		pdFilter.setCancelable(false);
		pdFilter.show();
		// dialog will be hidden after 300 ms
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pdFilter != null)
					pdFilter.dismiss();
			}
		}, 300);
	}
	
	/**
	 * Replaces the report at itemIndex only when the index is within the stored list. Because
	 * spotReportList is the same list after a successful load, both calls write the same slot. The
	 * stored result must already be non-null.
	 */
	private void onDetailActionReceive(int itemIndex, SpotReport spotReport) {
		System.out.println("onDetailActionReceive:" + itemIndex + ",firstname:"
				+ spotReport.getUser().getFirst_name() +"Type:"+type);
		if(roadCheckinListResult.getSpotreports().size() > itemIndex)
		{
			roadCheckinListResult.getSpotreports().set(itemIndex, spotReport);
			spotReportList.set(itemIndex, spotReport);
		}
		
	}
	
	
	/**
	 * Collects the selected zone ids, then the ward ids. A count equal to all zones plus wards
	 * clears zoneFiltered, and any other non-zero count sets it. For example, with 2 zones and 10
	 * wards stored, selecting all 12 gives false and selecting 3 gives true. An empty selection
	 * with non-zero totals leaves zoneFiltered unchanged.
	 */
	public List<String> getFilteredZones()
	{
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		List<String> filteredZones = new ArrayList<String>();
		for(Zone zone : filter.getZones()) 
			filteredZones.add(zone.getZoneId());
		for(Ward ward:filter.getWards())
			filteredZones.add(ward.getWardId());
		
		if(filteredZones.size() == (CountAllWard+CountAllZone))
			zoneFiltered = false;
		else if(filteredZones.size() > 0)
			zoneFiltered = true;
		return filteredZones;
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * The flag blocks a second logout while one runs. A blocking dialog shows, an analytics event
	 * is logged and the logout task starts on the thread pool.
	 */
	public void logout() {
		if(isLogoutTaskRunning)
			return;
		isLogoutTaskRunning = true;
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();
		FlurryAgent.logEvent("Logout");
		LogoutTask logoutTask = new LogoutTask(this, new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean succes,
							boolean isTaskCanceled) {
						// A canceled task only closes the dialog. Otherwise the user is marked
						// logged out, app values are reset, and the start screen opens in place of
						// this one.
						if(isFinishing())
							return;
						if (pd != null && pd.isShowing())
							pd.dismiss();
						if (!isTaskCanceled) {
							
							Prefs preferencesHelper = UMApp.getApp().getPrefs();
							preferencesHelper.setLogged(false);
							UMApp.resetvalues();
							Intent intent = new Intent(
									RoadCheckingListActivity.this, StartActivity.class);
							startActivity(intent);
							finish();

						}
					}
				});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			logoutTask.execute();
		else
			logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	
	/**
	 * Shows the search bar and asks the input method to show the keyboard for the search field.
	 */
	public void btnSearchClicked(View view)
	{
		llSearchContainer.setVisibility(View.VISIBLE);
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(edSearch, 0);
		
		
	}
	
	/**
	 * The keyboard is hidden through the clicked view's window token, and only while some view has
	 * focus. The search bar is then hidden.
	 */
	public void onCancelClick(View view) {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		llSearchContainer.setVisibility(View.GONE);
	}
}
