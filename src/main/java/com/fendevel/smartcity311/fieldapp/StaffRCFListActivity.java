/*
 * Shows staff a paged, pull-to-refresh list of road checking forms, with a right-hand sliding
 * panel for filtering by keyword, date range and zones or wards. Filter choices live in the
 * app-wide SearchFilter and paging state lives in Prefs. updateIssues reads both to build an
 * UpdateRCFIssuesTask, and its listener either replaces or extends the issues list and then calls
 * refreshIssues to redraw. Pull-to-refresh, filter changes and resets put the pager back to page
 * one first. Showing the last row asks for the next page, and tapping a row opens that form's PDF
 * report.
 */
package com.fendevel.smartcity311.fieldapp;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.RCFFormAdapter;
import com.fendevel.smartcity311.fieldapp.adapter.RCFFormAdapter.IEndlessAdapter;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.NetworkTask.NetworkTaskListener;
import com.fendevel.smartcity311.tasks.UpdateRCFIssuesTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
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
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class StaffRCFListActivity extends RoboActivity
{
	private static final String TAG = "log_tag";
		
	@InjectView(R.id.ibFilter) private ImageButton ibFilter;
	@InjectView(R.id.ivBack) private ImageButton ivBack;
	@InjectView(R.id.lNoIssues) private ViewGroup lNoIssues;
	@InjectView(R.id.issuesContainer) private FrameLayout issuesContainer;
	
	@InjectView(R.id.tfTitle) private TextView tfTitle;
	@InjectView(R.id.tfTitleFull) private TextView tfTitleFull;

	@InjectView(R.id.lvForm) private PullToRefreshListView lvForm;
	
	
	@InjectView(R.id.issuesProgressBar) private ProgressBar issuesProgressBar;
	
	/**
	 * Together with the keyword box, these decide the filter icon in updateFilterIcon; either
	 * being true counts as an active filter.
	 */
	private boolean dateFiltered = false;
	private boolean zoneFiltered = false;
	String title = "";
	/**
	 * onActivityResult compares this against the result code, not the request code, so the zone
	 * branch only runs when SelectZoneActivity finishes with this same value as its result.
	 */
	public static final int RC_GET_ZONES = 60;
	
	
	public String EXTRA_FORM = "extra.road.form";
	public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
	
	private List<Issue> issues = new ArrayList<Issue>();
	private RCFFormAdapter adapter;
	private View filter;
	private LinearLayout llRequestType;
	private TypefaceTextView tfZone;
	private TypefaceTextView tfDateCount;
	private TypefaceTextView tfStartDate;
	private TypefaceTextView tfEndDate;
	private EditText edSearch;
	
	/**
	 * Filled from the database in getFilterView; updateIssues compares the selection size with
	 * their sum to tell "everything selected" from a real zone filter.
	 */
	private int CountAllZone = 0;
	private int CountAllWard = 0;
	
	/**
	 * Used for the labels in the filter panel, while dateQueryFormat below gives the yyyy-MM-dd
	 * form sent to the server and used to drop the time of day.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
	
	private SlidingMenu slidingMenu;
	
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Stays false until the first onResume starts a load; while false, refreshIssues resets the
	 * pager.
	 */
	private boolean updated = false;

    /**
     * Never changed here; it is passed to the task and to SearchFilter.reset.
     */
    private boolean isReport = false;
	
	private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: title must be read before InitControls shows it, and initMenu must
        // build the filter panel (which sets edSearch) before any updateIssues call reads the
        // keyword.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_rcf_list);
               
        Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			if (bundle.containsKey("title"))
			{
				title = bundle.getString("title");
			}
		}
		//Check Internet connection
		noInternet();
        InitControls();   
        setLastUpdated();
        
		
		// Apply saved filter
        UMApp.getApp().setSearchFilter();
		// An unchanged saved filter gets default dates; getFilterView, run from initMenu below,
		// resets the dates again anyway.
		if (!UMApp.getApp().getSearchFilter().isChanged())
		{
			UMApp.getApp().getSearchFilter().resetDates();
		}
		
		dateFiltered = UMApp.getApp().isDateFiltered();
		// updateIssues recomputes this from the zone and ward selection on every request.
		zoneFiltered = false;
	
		
        lvForm.setOnRefreshListener(new OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{				
				// Online, the pager goes back to page one so the result replaces the list;
				// offline, only the spinner is stopped.
				lNoIssues.setVisibility(View.GONE);
				if (!noInternet())
				{
					resetPager();
					updateIssues();
				}
				else
				{		
						setListUpdated();
				}
			}
		});
		initMenu();
		refreshIssues();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (resultCode == RC_GET_ZONES)
		{
			// The extra holds the text for the zone label, and the filter then reloads its zones
			// and wards. A null data Intent with this result code would throw here.
			Bundle bun= data.getExtras();
			String selectedZones = bun.getString("extra_request");
			tfZone.setText(selectedZones);	
			UMApp.getApp().getSearchFilter().loadZones();
			UMApp.getApp().getSearchFilter().loadWards();
		}
    }
    public void selectZone(View view)
	{
		Intent intent = new Intent(this, SelectZoneActivity.class);		
		startActivityForResult(intent, RC_GET_ZONES);
	}
    
    
    @Override
    protected void onResume()
    { 
        super.onResume();
    	resetSavedTitle();
    	
        // Loads only once per activity instance. With an empty list the progress bar shows and the
        // load starts directly; otherwise setRefreshing shows the pull spinner and runs the
        // refresh listener set in onCreate.
        if (!updated)
        {
        	updated = true;
        	if (EnvironmentUtils.isNetworkConnected())
        	{
        		if (issues.size() == 0)
        		{
        			lNoIssues.setVisibility(View.GONE);
        			issuesProgressBar.setVisibility(View.VISIBLE);
        			updateIssues();
        		}
        		else
        		{
        			lvForm.setRefreshing();
        		}
        	}
        }
    }
    
    /**
     * Clears the saved title and description in Prefs on every resume.
     */
    private void resetSavedTitle()
    {
    	Prefs prefs = UMApp.getApp().getPrefs();
    	prefs.setSavedDescription("");
    	prefs.setSavedTitle("");
    }
    
    @SuppressLint("NewApi") 
    private void updateIssues()
    { 
    	// Builds one request from the page number in Prefs and the current filter, then runs it in
    	// the background; the listener merges the result into issues.
    	final UpdateRCFIssuesTask task = new UpdateRCFIssuesTask(this) ;
    	
    	task.setReport(isReport);		
		task.setPage(UMApp.getApp().getPrefs().getLastQueriedPage());
    		
		// The type is a fixed non-empty string, so it is always set on the task.
		String type = "" + "roadcheckingforms";
		
    		
			if (type.length() > 0)
			{
				task.setType(type);
			}
		
    	//Apply filter 
    	
    	SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
				
		Date start = searchFilter.getDateStart();
		Date end = searchFilter.getDateEnd();
		// A reversed range is swapped only for the request; the stored filter keeps its order.
		if(start.after(end))
		{
			Date temp = start;
			start = end;
			end = temp;
		}
		task.setStart_date(dateQueryFormat.format(start));
		task.setEnd_date(dateQueryFormat.format(end));
		
		// Zone ids and ward ids go into one list, so the check below compares against both counts
		// added together.
		List<String> zones = new ArrayList<String>();
		for(Zone zo:searchFilter.getZones())
		{
			zones.add(zo.getZoneId());
		}
		for(Ward wo:searchFilter.getWards())
		{
			zones.add(wo.getWardId());
		}
		// With 5 zones and 20 wards all selected, 25 ids equal 5 + 20, so no zone filter is sent.
		// An empty selection takes neither branch: no zones are sent and zoneFiltered keeps its
		// earlier value.
		if(zones.size() == (CountAllWard + CountAllZone))
		{
			zoneFiltered= false;
		}
		else if(zones.size() >0)
		{
			zoneFiltered= true;
			task.setZones(zones);
		}
		
		// Done before sending so the icon reflects this request's keyword, dates and zones.
		updateFilterIcon();
		
		String searchTerm = edSearch.getText().toString();
		if (searchTerm.length() > 0)
		{
			task.setKeyword(searchTerm);
		}
    	
		task.setListener(new NetworkTaskListener() {
    		
    		@Override
    		public void OnTaskCompleted(boolean isSucceed, boolean canceled) {
    			
    			if (!isSucceed && task.getError() != null)
    			{
    				if (task.getError().getCode() == 104)
    				{
    					String url = task.getError().getMessage();
    					if (!url.startsWith("http://") && !url.startsWith("https://"))
    					{
    						url = "http://" + url;
    					}
    					
    					Intent maintenance = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    					startActivity(maintenance);    					
    				}
    				else if (task.getError().getCode() == 302)
			    	{
			    		// Code 302 logs the user out; after OK, the home screen is started with
			    		// CLEAR_TOP and NEW_TASK and this list finishes, so back does not return
			    		// here.
			    		final AlertDialog alert = new AlertDialog(StaffRCFListActivity.this);
						alert.setMessage(task.getError().getMessage());
						alert.setOkButtonListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{	
								alert.dismiss();
								UMApp.getApp().getPrefs().setLogged(false);
								Intent i = new Intent (StaffRCFListActivity.this, FieldAppHomeScreenActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
								| Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
								finish();
							}
						});
						alert.show();    						
			    		    		
			    	}else if (task.getError().getCode() == 409)
			    	{
			    		// Code 409 marks the mobile number unverified and, after OK, sends the
			    		// user to profile editing.
			    		UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
			    		final AlertDialog alert = new AlertDialog(StaffRCFListActivity.this);
						alert.setMessage(task.getError().getMessage());
						alert.setOkButtonListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{	
								alert.dismiss();
								Intent i = new Intent (StaffRCFListActivity.this, EditProfileActivity.class);
								startActivity(i);
								finish();
							}
						});
						alert.show();    						
			    		
			    	}
    			}
    			
    			if (isSucceed && !canceled)
    			{
    				setLastUpdated(new Date());
    				// A received page below 2 (0 after resetPager, or 1) means a first page, so
    				// the list is replaced; later pages are appended.
    				if (UMApp.getApp().getPrefs().getLastReceivedPage() < 2)
    				{
    					issues.clear();    					
    				}
    				issues.addAll(task.getIssues());
    			} 
    			// Runs on failure and cancel too, so the pull spinner and progress bar are always
    			// cleared.
    			lvForm.onRefreshComplete();
    			refreshIssues();
				issuesProgressBar.setVisibility(View.GONE);
    		}
    	});
    	
    	// From Honeycomb on, execute uses a serial executor, so the thread pool keeps this load
    	// from waiting behind other AsyncTasks.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		task.execute();
    	} else {
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    }

	/**
	 * Syncs the views with issues, creating the adapter and its endless-paging hook on the first
	 * call and handing the list over on later calls.
	 */
	public void refreshIssues()
	{

		if (!updated)
		{
			resetPager();
		}
		lNoIssues.setVisibility(issues.size() == 0 ? View.VISIBLE : View.GONE);
		if(adapter == null)
		{
			adapter = new RCFFormAdapter(this, issues);
			// With pagesCount 3 and last queried page 2, the next page asked for is 3; at page 3,
			// or while the page count is still 0, nothing is loaded.
			adapter.setLastPageHandler(new IEndlessAdapter()
			{

				@Override
				public void onLastRowShown()
				{
					Prefs prefs = UMApp.getApp().getPrefs();
					int pageLastQueried = prefs.getLastQueriedPage();
					int totalPages = prefs.getPagesCount();
					if (totalPages > 0 && pageLastQueried < totalPages)
					{
						pageLastQueried += 1;
						prefs.setLastQueriedPage(pageLastQueried);
						updateIssues();
					}
				}
			});
		    lvForm.setAdapter(adapter);
		}
		else
			adapter.setIssues(issues);

		Prefs prefs = UMApp.getApp().getPrefs();
		if (prefs.isNoIssuesDisplay())
		{
			prefs.setNoIssuesDisplay(true);
			lNoIssues.setVisibility(issues.size() == 0 ? View.VISIBLE : View.GONE);
		}

		// Restores the label that onFilterChanged replaces with "Applying Filters...".
		String loadingLabel = getResources().getString(R.string.loading);
		lvForm.setRefreshingLabel(loadingLabel);
		
	}

	/**
	 * Drops every filter; resetFilterClick also saves the reset and reloads.
	 */
	public void showAllIssuesClick(View view)
	{
		lNoIssues.setVisibility(View.GONE);
		resetFilterClick(view);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open menu before it leaves the activity.
		if (slidingMenu.isMenuShowing())
		{
			slidingMenu.showContent();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	private void setLastUpdated()
	{
		String label = getResources().getString(R.string.last_updated);
		int lastUpdate = UMApp.getApp().getPrefs().getLastUpdated();
		// Prefs keeps seconds in an int; multiplying in int arithmetic would overflow past about
		// 2,147,483 seconds, so it is widened to long first.
		Date date = new Date(((long)lastUpdate) * 1000);
		label += " " + SimpleDateFormat.getDateTimeInstance().format(date);
		lvForm.setLastUpdatedLabel(label);
	}
	/*
	 * Check Internet Connection 
	 * @return true if there is no internet connection, otherwise false.
	 */
	protected boolean noInternet()
    {
    	return CheckupUtils.noInternet(this);
    	
    }
	private void setLastUpdated(Date date)
	{
		// Milliseconds are cut to whole seconds, which fits in an int while the count stays below
		// 2^31.
		int time = (int) (date.getTime() / 1000);
		UMApp.getApp().getPrefs().setLastUpdated(time);
		setLastUpdated();
	}
	private void setListUpdated()
	{
		// Completion is posted 100 ms later so it runs after the refresh callback has returned.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				lvForm.onRefreshComplete();
			}
		}, 100);
	}

    void InitControls()
    {
    	
    	tfTitle.setText(title);
    	tfTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter exists by then, because onCreate ends with refreshIssues, which
				// creates it.
				if (adapter.getCount() > 0)
				{		
					if (lvForm.getListview() != null)
					{
						lvForm.getListview().smoothScrollToPosition(0);
					}
				}
				
			}
		});
    	tfTitleFull.setText("Staff - GPS Road Checking Forms");
    	lvForm.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
            	
            	FlurryAgent.logEvent("GPS Road Checking Form (Submitted) - Form List Item Clicked");
			
				Intent i = new Intent(StaffRCFListActivity.this, ViewReportPDFActivity.class);
				 // The pull-to-refresh header takes row 0 of the inner list, so row 1 maps to
				 // issues index 0.
				 i.putExtra(ViewReportPDFActivity.EXTRA_REPORT_ID, issues.get(position-1).getRoadcheckingform().getID());
				startActivity(i);
				
			}
		});
    	    	   	
    }
    
    /**
     * Toggles the filter panel. Closing it with a changed filter saves the filter, reloads from
     * page one and clears the changed flag.
     */
    public void btnFilterClicked(View view)
	{
		if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing())
		{
			slidingMenu.showContent();
		}

		if (slidingMenu.isSecondaryMenuShowing())
		{
			slidingMenu.showContent();
			UMApp app = UMApp.getApp();
			if (app.getSearchFilter().isChanged())
			{
				try
				{
					app.getDbHelper().createOrUpdate(app.getSearchFilter());
				}
				catch (SQLException e)
				{
					LogTag.e(e.getMessage());
				}
				onFilterChanged();
				app.getSearchFilter().setChanged(false);
			}
		}
		else
		{
			slidingMenu.showSecondaryMenu();
		}
	}
    
    /**
     * Resets paging, empties the adapter and calls setRefreshing, which runs the refresh listener
     * so page one is loaded again.
     */
    private void onFilterChanged()
	{
		resetPager();
		lNoIssues.setVisibility(View.GONE);
		lvForm.setRefreshingLabel("Applying Filters...");
		lvForm.setRefreshing();
		adapter.clear();
		updateFilterIcon();
	}
    
    private void updateFilterIcon()
	{
		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		dateFiltered = UMApp.getApp().isDateFiltered();
		// The icon is home_filter only when the filter is at its defaults and there is no keyword,
		// date or zone filter; anything else gives home_filter_default.
		boolean searchFilterApplied = searchFilter.isDefault();
		searchFilterApplied = edSearch.getText().toString().length() > 0 ? false : searchFilterApplied;
		searchFilterApplied = dateFiltered ? false : searchFilterApplied;

		searchFilterApplied = zoneFiltered ? false : searchFilterApplied;
		int res = searchFilterApplied ? R.drawable.home_filter : R.drawable.home_filter_default;
		ibFilter.setImageResource(res);
	}
    private void resetPager()
	{
		Prefs prefs = UMApp.getApp().getPrefs();
		// Page 1 is asked for next, received page 0 makes the result replace the list, and page
		// count 0 stops endless paging until the count is known again.
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
	}
    
    public void btnMenuClicked(View view)
	{
		if (slidingMenu.isSecondaryMenuShowing())
		{
			slidingMenu.showContent();
		}

		// A hidden menu is moved to the content; otherwise the left menu opens.
		if (!slidingMenu.isShown())
		{
			slidingMenu.showContent();
		}
		else
		{
			slidingMenu.showMenu();
		}
	}

	private void initMenu()
	{
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);

		// Closing any menu hides the keyboard, and when the filter changed it saves the filter and
		// reloads, like btnFilterClicked.
		slidingMenu.setOnCloseListener(new OnCloseListener()
		{
			@Override
			public void onClose()
			{
				
				UMApp app = UMApp.getApp();
				Hide_Keyboard(StaffRCFListActivity.this);
				if (app.getSearchFilter().isChanged())
				{
					try
					{
						app.getDbHelper().createOrUpdate(app.getSearchFilter());
					}
					catch (SQLException e)
					{
						LogTag.e(e.getMessage());
					}
					onFilterChanged();
					app.getSearchFilter().setChanged(false);
				}					
			}
		});
		
		if (filter == null)
		{
			try
			{
				filter = getFilterView();
			}
			catch (SQLException e)
			{
				LogTag.e(e.getMessage());
				// A database failure while building the panel is rethrown, which stops the
				// activity from being created.
				throw new RuntimeException(e);
			}
		}
		
		slidingMenu.setMode(SlidingMenu.RIGHT);
	 
		ivBack.setVisibility(View.VISIBLE);
		slidingMenu.setSecondaryMenu(filter);
		updateFilterIcon();
		
		UMApp app = UMApp.getApp();
		// Clears any changed flag left from setup, so the first close of the panel does not
		// reload.
		if (app.getSearchFilter().isChanged())
		{
			app.getSearchFilter().setChanged(false);
		}
		
	}
	
	public void btnBackClick(View view)
	{
		finish();
	}
 
	public void selectDate(final View view) {

		final Calendar calBefore = Calendar.getInstance();
		final SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		
		// The tapped row decides which date the picker opens on and which date is updated.
		if (view.getId() == R.id.llStartDate) 
		{
			calBefore.setTime(searchFilter.getDateStart());
		}
		else if (view.getId() == R.id.llEndDate) 
		{
			calBefore.setTime(searchFilter.getDateEnd());
		}

		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() 
				{
					public void onDateSet(DatePicker picker, int year,
							int monthOfYear, int dayOfMonth) 
						{
							// Marks a date filter only if the picked day differs from the current
							// one; nothing here sets it back to false.
							if (calBefore.get(Calendar.YEAR) != year) {
								dateFiltered = true;
							} else if (calBefore.get(Calendar.MONTH) != monthOfYear) {
								dateFiltered = true;
							} else if (calBefore.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
								dateFiltered = true;
							}
							// calAfter keeps the current time of day; showDateDifference drops it
							// before counting days.
							Calendar calAfter = Calendar.getInstance();
							calAfter.set(Calendar.YEAR, year);
							calAfter.set(Calendar.MONTH, monthOfYear);
							calAfter.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							String dateText = dateFormat.format(calAfter.getTime());
							if (view.getId() == R.id.llStartDate) 
							{
								searchFilter.setDateStart(calAfter.getTime());
								tfStartDate.setText(dateText);
							} 
							else if (view.getId() == R.id.llEndDate) 
							{
								searchFilter.setDateEnd(calAfter.getTime());
								tfEndDate.setText(dateText);
							}
							
							if (dateFiltered) {
								UMApp.getApp().getSearchFilter().setChanged(true);
							}

							showDateDifference();
						}
				}, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH), 
				calBefore.get(Calendar.DAY_OF_MONTH));
		dialog.show(); 
	
	}
	/**
	 * Always saves the filter and reloads from page one, even when nothing changed; a database
	 * failure crashes the activity.
	 */
	public void filterDoneClick(View view)
	{
		slidingMenu.showContent();
		{
			UMApp app = UMApp.getApp();
			try
			{
				app.getDbHelper().createOrUpdate(app.getSearchFilter());
			}
			catch (SQLException e)
			{
				LogTag.e(e.getMessage());
				throw new RuntimeException(e);
			}
			resetPager();
			lvForm.setRefreshing();
			updateFilterIcon();
			
		}
	}
	
	private View getFilterView() throws SQLException
	{
		
		// Builds the filter panel once, wires its fields to this activity and fills the zone label
		// and date labels from the saved filter.
		View filter = getLayoutInflater().inflate(R.layout.filter_officer, null);

		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		
		
		llRequestType = (LinearLayout) filter.findViewById(R.id.llRequestType);
		llRequestType.setVisibility(View.GONE);
		
		
		edSearch = (EditText) filter.findViewById(R.id.edSearch);
		tfZone =(TypefaceTextView)filter.findViewById(R.id.tfZone);
		tfDateCount =(TypefaceTextView)filter.findViewById(R.id.tfDateCount);
		

		List<Zone> zones = UMApp.getApp().getDbHelper().getAll(Zone.class);
        List<Ward> wards = UMApp.getApp().getDbHelper().getAll(Ward.class);        
        // Cached for the "all selected" check in updateIssues.
        CountAllZone = zones.size();
        CountAllWard = wards.size();
		
		String selectedZones ="";
		// Nothing selected, or every zone selected, reads as all zones. Otherwise the label lists
		// the zones that own selected wards, each once: wards in zones A, A and B give "A;B". A
		// selected zone without a selected ward is not named.
		if(searchFilter.getZones().size() == 0 && searchFilter.getWards().size() == 0)
		{
			selectedZones = getString(R.string.show_all_zones);
		}
		else if(searchFilter.getZones().size() == zones.size())
		{
			selectedZones = getString(R.string.show_all_zones);
		}
		else
		{
			selectedZones ="";
			if(TextUtils.isEmpty(selectedZones))
			{
				for (Ward ward: searchFilter.getWards())
				{
					Zone zo = null;
					for (int i = 0; i < zones.size(); i++)
		        	{
						if(ward.getZoneId().equalsIgnoreCase(zones.get(i).getZoneId()))
						{
							zo = zones.get(i);
							break;
						}
		        	}
					if(zo != null && !zo.isSubCategoryFiltered())
					{
						selectedZones +=String.format("%s;", zo.getName());					
						// The flag on these freshly loaded Zone objects stops a zone from being
						// listed twice.
						zo.setSubCategoryFiltered(true);
					}
				
				}
			}
			
			
			if(!TextUtils.isEmpty(selectedZones))
				selectedZones = selectedZones.substring(0, selectedZones.length()-1);
		
		}
		
		tfZone.setText(selectedZones);
		
		final TypefaceTextView btnDone = (TypefaceTextView) filter.findViewById(R.id.btnDone);
		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// The keyboard search key hides the keyboard and acts like tapping Done.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
					btnDone.performClick();
					handled = true;
				}
				return handled;
			}
		});
		tfStartDate = (TypefaceTextView) filter.findViewById(R.id.tfStartDate);
		tfEndDate = (TypefaceTextView) filter.findViewById(R.id.tfEndDate);	
		
		// Dates go back to defaults every time the panel is built, before their labels are drawn.
		searchFilter.resetDates();

		
		tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
		tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));
		showDateDifference();
		return filter;
	}
	
	public void resetFilterClick(View view)
	{
		// Clears both flags, resets and saves the filter, empties the keyword, redraws the labels,
		// then closes the panel and reloads.
		dateFiltered= false;
		zoneFiltered=false;
		
		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		try
		{
			searchFilter.reset(this, isReport);
			UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
		}
		catch (SQLException e)
		{
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}

		edSearch.setText("");
		
		this.tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
		tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));
		tfZone.setText(R.string.show_all_zones);		
		showDateDifference();
		slidingMenu.showContent();
		onFilterChanged();
	}
	public void onApplyFilterClicked(View view)
	{
		slidingMenu.showContent();
	}
	public void backClick(View view) {
		finish();
	}
	public void Hide_Keyboard(Activity act) {

		try {
			InputMethodManager inputManager = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// With no focused view a null token is passed; any exception while hiding is ignored.
			inputManager.hideSoftInputFromWindow((null == act.getCurrentFocus()) ? null : act
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		catch (Exception e) {

		}

	}
	
	private void showDateDifference()
	{
		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		try
		{
		// Formatting to yyyy-MM-dd and parsing back drops the time of day, so both dates fall on
		// midnight and the difference is in whole days, in either order.
		Date startFormated = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateStart()));
		Date endFormated = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateEnd()));               

		long diff =0;
		long daysDiff=0;

		if(endFormated.compareTo(startFormated) > 0){
		diff =endFormated.getTime() - startFormated.getTime();


		}else{
		diff =startFormated.getTime() - endFormated.getTime();


		}
		// Rounded division gives the day gap, and one is added for display so both ends count:
		// Jan 1 to Jan 3 gives 2, shown as "Days: 3". The same day shows "Days: 1".
		daysDiff=Math.round(diff/(1000.0*60*60*24));
		System.out.print(daysDiff + " days, ");


		tfDateCount.setText("Days: " + (daysDiff+1));
		} catch (ParseException e) {
		e.printStackTrace();
		} catch (Exception e)
		{
		e.printStackTrace();        
		}
		
	}


    
}
