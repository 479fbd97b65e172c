/*
 * Loads the road check-in attendance records for one chosen date and shows how many fall in each
 * zone, as a pull-to-refresh list with a grand total. onCreate sets up the controls and a
 * right-side filter menu, then getWhosIn runs a WhosInTask whose completion callback groups the
 * returned records by zone name into items and the static mSubAttendanceItems map. A row click
 * stores the row index in the static position field and opens WhosInZoneActivity. Closing the
 * filter menu, resetting the filter or picking a date saves the app-wide SearchFilter where needed
 * and reloads or clears the list.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.SelectOfficeActivity;
import com.fendevel.smartcity311.fieldapp.gps.WhosInActivity;
import com.fendevel.smartcity311.fieldapp.gps.WhosInZoneActivity;
import com.fendevel.smartcity311.fieldapp.tasks.WhosInTask;
import com.fendevel.smartcity311.model.Office;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerAttendance;
import com.fendevel.smartcity311.network.result.WhosInResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RoadCheckinWhosInActivity extends RoboActivity 
{
	public static final String TAG = "log_tag";
	/**
	 * Request code for SelectZoneActivity; onActivityResult handles a result only when its result
	 * code equals this value.
	 */
	public static final int RC_GET_ZONES = 60;
	public static final int RC_GET_OFFICES = 70;
	/**
	 * Static, so it outlives this instance and other classes can read it. It holds the last
	 * clicked row index, which is both an index into items and the key into mSubAttendanceItems,
	 * and is -1 until a row is clicked.
	 */
	public static int position = -1;

	private RoadCheckinWhosInActivity.WhosInAdapter adapter;
	
	private PullToRefreshListView lvWard;
	private ImageView ivBack;
	private TextView tfZone;
	private TextView tfStartDate;

	private SlidingMenu slidingMenu;
	private View filter;

	@InjectView(R.id.ibFilter)
	private ImageButton ibFilter;
	
	private TextView tvTotalCount;
	private LinearLayout llTotalCount;

	/**
	 * One entry per distinct zone name in the last result, in first-seen order; the adapter reads
	 * it directly.
	 */
	private List<InnerWardCount> items;
	private List<InnerAttendance> itemsAttendance;


	/**
	 * Maps a row index written as a string ("0", "1", ...) to the records of that row's zone.
	 * onDestroy sets it to null, and the task callback then returns early.
	 */
	public static HashMap<String, List<InnerAttendance>> mSubAttendanceItems;
	private ProgressDialog pd;
	/**
	 * Latest task started; a completion from any other task is ignored.
	 */
	private WhosInTask whosInTask;
	/**
	 * True when the last request carried a partial zone/ward selection; it picks the filter icon.
	 */
	private boolean zoneFiltered = false;
	@InjectView(R.id.issuesProgressBar)
	private ProgressBar issuesProgressBar;
	
	/**
	 * Counts of all stored zones and wards, read when the filter view is built; getWhosIn compares
	 * their sum with the selection size.
	 */
	private int CountAllZone = 0;
	private int CountAllWard = 0;
	/**
	 * Distinct zone names, where index i matches items index i and map key i.
	 */
	private List<String> zoneArray;
	private int totalCount = 0;
	/**
	 * Display format for the date label; dateQueryFormat below gives the yyyy-MM-dd text sent with
	 * the request.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Set to the current time in InitControls and changed only by the date picker.
	 */
	private Date dateSelected;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;
	
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whos_in);
		
		Bundle extra = getIntent().getExtras();
		
		if (extra != null) {
			if (extra.containsKey("title")) {
				title = extra.getString("title", "");
			}
		}
		
		zoneFiltered = false;
		
		InitControls();

		// inflate side menu
		initMenu();
		
		// The first load uses today's date, set in InitControls.
		getWhosIn();
	}

	/**
	 * Initialize controls: date label, total count, ward list and its adapter.
	 */
	void InitControls() 
	{
		// InitControls must run before initMenu, which makes ivBack visible, and before getWhosIn,
		// which needs the lists and adapter created here.
		ivBack = (ImageView) findViewById(R.id.ivBack);

		tfStartDate = (TextView) findViewById(R.id.tfStartDate);
		tvTotalCount = (TextView) findViewById(R.id.tvTotalCount);
		llTotalCount = (LinearLayout) findViewById(R.id.llTotalCount);
		Calendar c = Calendar.getInstance();
		dateSelected = c.getTime();
		String date = dateFormat.format(c.getTime());
		tfStartDate.setText(date);

		lvWard = (PullToRefreshListView) findViewById(R.id.lvWard);
		lvWard.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPos, long id) 
			{
				// the list's first row is the pull-to-refresh header
				position = itemPos - 1;
				FlurryAgent.logEvent("Who's In - Ward List Item Cliked");
				Intent in = new Intent(RoadCheckinWhosInActivity.this, WhosInZoneActivity.class);
				in.putExtra("type", "for_roadchecking_attendance");
				// The row's zone name becomes the next screen's title.
				in.putExtra("title", items.get(position).getZoneName() == null?"Other":items.get(position).getZoneName());
				startActivity(in);
			}
		});

		lvWard.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// The empty view and total are hidden while the refresh runs; when offline,
				// setListUpdated only ends the refresh animation.
				lNoIssues.setVisibility(View.GONE);
				llTotalCount.setVisibility(View.GONE);
				
				LogTag.d("getWhosIn elvOfficer onRefresh");
				if(!noInternet()){
					getWhosIn();
				}
				else{
					setListUpdated();
				}
			}
		});

		// The lists exist before the adapter is attached, because getCount reads items.
		itemsAttendance = new ArrayList<InnerAttendance>();
		mSubAttendanceItems = new HashMap<String, List<InnerAttendance>>();
		items = new ArrayList<InnerWardCount>();
		zoneArray = new ArrayList<String>();

        adapter = new RoadCheckinWhosInActivity.WhosInAdapter();
		lvWard.setAdapter(adapter);
		
		tfTitle.setText(title);
	}

	/**
	 * Ends the refresh animation 100 ms later on the thread that created the Handler, not at once.
	 */
	private void setListUpdated() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				lvWard.onRefreshComplete();
			}
		}, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RC_GET_ZONES) 
		{
			// tfZone is created by getFilterView during initMenu, so it exists by the time a
			// result arrives.
			String zoneName = data.getExtras().getString("extra_request");
			tfZone.setText(zoneName);
			
			// After a zone is picked, the shared filter reloads its zone and ward lists.
			UMApp.getApp().getSearchFilter().loadZones();
			UMApp.getApp().getSearchFilter().loadWards();
		}
	}

	/**
	 * Left side menu click listener
	 * 
	 * @param v
	 */
	public void btnMenuClicked(View v) 
	{
		if (slidingMenu.isSecondaryMenuShowing()) 
		{
			slidingMenu.showContent();
		}
		
		if (!slidingMenu.isShown()){
			slidingMenu.showContent();
		}
		else
			slidingMenu.showMenu();
	}

	/**
	 * Initialize side menu
	 */
	private void initMenu() 
	{
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);

		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() 
		{

			@Override
			public void onClose() 
			{
				UMApp app = UMApp.getApp();
				if (app.getSearchFilter().isChanged()) 
				{
					try 
					{
						// A save error is only logged, so the list is still cleared and the flag
						// reset.
						app.getDbHelper().createOrUpdate(app.getSearchFilter());
					} 
					catch (SQLException e) 
					{
						LogTag.e(e.getMessage());
					}

					RoadCheckinWhosInActivity.this.onFilterChanged();
					app.getSearchFilter().setChanged(false);
				}
			}
		});

		// The filter view is built once; a database error while building it ends activity creation
		// with a RuntimeException.
		if (filter == null) 
		{
			try 
			{
				filter = getFilterView();
			} 
			catch (SQLException e) 
			{
				LogTag.e(e.getMessage());
				throw new RuntimeException(e);
			}
		}

		// configure the SlidingMenu
		slidingMenu.setMode(SlidingMenu.RIGHT);
		ivBack.setVisibility(View.VISIBLE);
		slidingMenu.setSecondaryMenu(filter);

		updateFilterIcon();
		UMApp app = UMApp.getApp();
		if (app.getSearchFilter().isChanged()) 
		{
			app.getSearchFilter().setChanged(false);
		}
	}

	/**
	 * Empties all four data lists and notifies the adapter so old rows disappear, then puts the
	 * list into its refreshing state under the label shown below.
	 */
	private void onFilterChanged() 
	{
		lNoIssues.setVisibility(View.GONE);
		llTotalCount.setVisibility(View.GONE);
		lvWard.setRefreshingLabel("Applying Filters...");
		lvWard.setRefreshing();
		itemsAttendance.clear();
		items.clear();
		mSubAttendanceItems.clear();
		zoneArray.clear();
		adapter.notifyDataSetChanged();
		updateFilterIcon();
	}

	public void selectOffice(View v) 
	{
		startActivityForResult(new Intent(this, SelectOfficeActivity.class), RC_GET_OFFICES);
	}

	private void updateFilterIcon() 
	{
		// The home_filter icon means no partial zone filter is active; home_filter_default means
		// one is.
		int iconId = (!zoneFiltered) ? R.drawable.home_filter: R.drawable.home_filter_default;
		ibFilter.setImageResource(iconId);
	}

	/**
	 * Toggles the filter menu. Closing it here does the same save and clear as the menu's close
	 * listener.
	 */
	public void btnFilterClicked(View v) 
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
			slidingMenu.showSecondaryMenu();
	}

	/**
	 * Inflates the filter menu and writes a zone summary into tfZone. It shows the all-zones
	 * string when nothing is selected or every zone is. Otherwise it lists each selected ward's
	 * zone once, separated by semicolons. For example, wards in zones A, A, B give "A;B".
	 */
	private View getFilterView() throws SQLException 
	{
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.filter_roadchecking_who_is_in, null);

		tfZone = (TypefaceTextView) view.findViewById(R.id.tfZone);

		SearchFilter filter = UMApp.getApp().getSearchFilter();

		List<Zone> zoneArray = UMApp.getApp().getDbHelper().getAll(Zone.class);
		List<Ward> WardArray = UMApp.getApp().getDbHelper().getAll(Ward.class);
		// These counts are kept for getWhosIn's all-selected test.
		CountAllZone = zoneArray.size();
		CountAllWard = WardArray.size();
		
		
		String zones = "";
		if (filter.getZones().size() == 0 && filter.getWards().size() == 0) 
		{
			zones = getString(R.string.show_all_zones);
		}
		else 
		{
			if (filter.getZones().size() == zoneArray.size()) 
			{
				zones = getString(R.string.show_all_zones);
			}
			else 
			{
				zones = "";
				if(TextUtils.isEmpty(zones))
				{
					for (Ward ward : filter.getWards()) 
					{
						Zone zone = null;
						for (int i=0; i< zoneArray.size(); i++)
						{
							// Linear search for the zone whose id matches the ward's zone id,
							// ignoring case.
							if(ward.getZoneId().equalsIgnoreCase(zoneArray.get(i).getZoneId()))
							{
								zone = zoneArray.get(i);
								break;
							}
						}
						
						if (zone != null && !zone.isSubCategoryFiltered()) 
						{
							zones += String.format("%s;", zone.getName());
							// The mark applies to the Zone objects loaded above, so a zone with
							// several selected wards is named only once.
							zone.setSubCategoryFiltered(true);
						}
					}
				}
				
				// Drops the trailing semicolon left by the loop.
				if (!TextUtils.isEmpty(zones))
					zones = zones.substring(0, zones.length() - 1);
			}
		}

		tfZone.setText(zones);
		return view;
	}

	/**
	 * Resets and saves the filter, then clears the changed flag so a later menu close does not
	 * reload again. It then closes the menu and clears the list itself.
	 */
	public void resetFilterClick(View view) 
	{
		zoneFiltered = false;
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		try 
		{
			filter.reset(this, true);
			UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
		} 
		catch (SQLException e) 
		{
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}
		tfZone.setText(R.string.show_all_zones);
		slidingMenu.showContent();
		onFilterChanged();
	}

	/**
	 * Set by the date picker after it starts a request, and cleared by that request's completion.
	 * While it is true, getWhosIn returns at once.
	 */
	boolean isDateFilterRunning = false;
	@SuppressLint("NewApi")
	public void getWhosIn()
	{
		if(isDateFilterRunning)
			return;
		
		if(noInternet())
			return;
		
		items.clear();
		mSubAttendanceItems.clear();
		zoneArray.clear();
		totalCount = 0;
		adapter.notifyDataSetChanged();
		
		issuesProgressBar.setVisibility(View.VISIBLE);

		String queryDate = dateQueryFormat.format(dateSelected);
		// A one-slot holder lets the anonymous listener refer to the task built below, since the
		// task is assigned into it only after construction.
		final WhosInTask[] task = new WhosInTask[1];

		whosInTask = new WhosInTask(this, new NetworkTask.NetworkTaskListener() 
		{
			@Override
			public void OnTaskCompleted(boolean isSuccessed, boolean isCancelled) 
			{
				if (pd != null && pd.isShowing())
					pd.dismiss();

				// Compares the finished task with the current one, so results of a task replaced
				// by a newer call are dropped.
				if (task[0] != whosInTask || mSubAttendanceItems == null)
					return;
				final WhosInResult lastResult = task[0].getResult();
				if (isSuccessed) 
				{
					if (lastResult != null) 
					{
						itemsAttendance = lastResult.getOfficers();
						
						// First pass: collect the distinct zone names, with a null name or the
						// text "null" both mapped to "Other Zone".
						for (InnerAttendance item : itemsAttendance) 
						{
							String zoneName = item.getZoneName();
							if(zoneName == null || zoneName.equals("null"))
								zoneName = "Other Zone";
							
							if (!zoneArray.contains(zoneName)) 
							{
								zoneArray.add(zoneName);
							}
						}
						
						// Second pass: build one count and one record list per name. For example,
						// zone names A, null, A, "null" give zoneArray [A, Other Zone] with counts
						// 2 and 2, totalCount 4, and keys "0" and "1".
						for(int i=0; i<zoneArray.size(); i++)
						{
							InnerWardCount count = new InnerWardCount();
							
							count.setZoneName(zoneArray.get(i));
							count.setCount(0);
							
							List<InnerAttendance> attendances = new ArrayList<InnerAttendance>();
							for (InnerAttendance item : itemsAttendance) 
							{
								String zoneName = item.getZoneName();
								if(zoneName == null || zoneName.equals("null"))
									zoneName = "Other Zone";
								
								// The match is an exact name test, so a record counts under its
								// own zone only, and totalCount grows by one for each match.
								if(zoneArray.get(i).equals(zoneName))
								{
									attendances.add(item);
									count.increaseCount();
									totalCount++;
								}
							}
							
							items.add(count);
							mSubAttendanceItems.put(i+"", attendances);
						}
					}
					
					// Clearing the flag lets later requests pass getWhosIn's guard again.
					isDateFilterRunning = false;
					lvWard.onRefreshComplete();
					
					
					adapter.notifyDataSetChanged();
					
					issuesProgressBar.setVisibility(View.GONE);
					llTotalCount.setVisibility(View.VISIBLE);
					tvTotalCount.setText(totalCount + "");
				}
				else 
				{
					isDateFilterRunning = false;
					lvWard.onRefreshComplete();
					issuesProgressBar.setVisibility(View.GONE);
					lNoIssues.setVisibility(View.VISIBLE);
					if (lastResult != null && lastResult.getError() != null) 
					{
						if (lastResult.getError().getCode() == 104)
						{
							String details = lastResult.getError().getMessage();
							
							if (!details.startsWith("http://") && !details.startsWith("https://"))
								details = "http://" + details;
							
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(details));
							startActivity(browserIntent);
						}
						else if (lastResult.getError().getCode() == 302)
						{
							final AlertDialog dlg = new AlertDialog(RoadCheckinWhosInActivity.this);
							dlg.setMessage(lastResult.getError().getMessage());
							dlg.setOkButtonListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									dlg.dismiss();
									UMApp.getApp().getPrefs().setLogged(false);
									Intent intent = new Intent(RoadCheckinWhosInActivity.this, FieldAppHomeScreenActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									
									finish();
								}
							});
							dlg.show();
						}
					}
				}
			}
		}, null, queryDate);
		task[0] = whosInTask;

		SearchFilter filter = UMApp.getApp().getSearchFilter();

		List<String> officeIds = new ArrayList<String>();
		for (Office office : filter.getOffices()) 
		{
			officeIds.add(office.getOfficeId());
		}

		// ids of the selected zones followed by the selected wards
		List<String> wardArray = new ArrayList<String>();
		for (Zone zone : filter.getZones()) 
		{
			wardArray.add(zone.getZoneId());
		}
		
		for (Ward ward : filter.getWards()) 
		{
			wardArray.add(ward.getWardId());
		}
		
		// Every zone and ward selected counts as unfiltered, and no zone list is sent. Any smaller
		// non-empty selection is sent. For example, 3 zones plus 10 wards stored with 2 zones and
		// 4 wards selected gives 6, not 13, so it filters. An empty selection leaves zoneFiltered
		// as it was.
		if(wardArray.size() == (CountAllWard+CountAllZone))
			zoneFiltered = false;
		else if (wardArray.size() > 0) 
		{
			zoneFiltered = true;
			whosInTask.setZones(wardArray);
		}

		updateFilterIcon();
		
		whosInTask.setType("roadchecking");
		
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool is
		// chosen there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			whosInTask.execute();
		else
			whosInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	protected boolean noInternet() 
	{
		return CheckupUtils.noInternet(this);
	}

	public void btnBackClick(View v) 
	{
		finish();
	}
	
	public void selectZone(View view) 
	{
		startActivityForResult(new Intent(this, SelectZoneActivity.class), RC_GET_ZONES);
	}
	
	/**
	 * The picker opens at dateSelected. The chosen date keeps the current time of day, but only
	 * the date part is formatted for display and the query.
	 */
	public void selectDate(View view) 
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateSelected);
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() 
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				dateSelected = cal.getTime();
				String date = dateFormat.format(cal.getTime());
				tfStartDate.setText(date);
				
				getWhosIn();
				// The flag is set after the call so this request passes the guard in getWhosIn,
				// and only when a request was sent. Its finished result clears it, so further
				// requests are skipped until then.
				isDateFilterRunning = !noInternet();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dpd.show();
	}
	
	/**
	 * Nulls the static map so it does not outlive the activity, and any pending completion sees
	 * null and returns.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		RoadCheckinWhosInActivity.mSubAttendanceItems = null;
		System.gc();
	}
	
	
	/**
	 * Builds one row per InnerWardCount, showing the zone name and its count. Recycled rows reuse
	 * the ViewHolder stored in their tag instead of looking up views again.
	 */
	public class WhosInAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater) RoadCheckinWhosInActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.item_ward_count, null);

				holder = new ViewHolder();

				holder.textWard = (TextView) convertView.findViewById(R.id.textWard);
				holder.textWardAttendaceCount = (TextView) convertView.findViewById(R.id.textWardAttendaceCount);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			InnerWardCount item = items.get(position);

			holder.textWard.setText(item.getZoneName());
			holder.textWardAttendaceCount.setText(item.getCount() + "");

			return convertView;
		}

	}
	
	/**
	 * Count row for one zone. The count starts at 0 and rises by one through increaseCount for
	 * each matching record.
	 */
	public class InnerWardCount
	{
		private String wardName;
		private int count;
		private String zoneName;
		
		void increaseCount()
	    {
	    	count++;
	    }
		
		public String getWardName() 
	    {
	    	return wardName;
	    }
	    
	    public void setWardName(String wardName) 
	    {
	    	this.wardName = wardName;
	    }
	    
	    public int getCount() 
	    {
	    	return count;
	    }
	    
	    public void setCount(int count) 
	    {
	    	this.count = count;
	    }

		public String getZoneName()
		{
			return zoneName;
		}

		public void setZoneName(String zoneName)
		{
			this.zoneName = zoneName;
		}
	}

	/**
	 * Caches a row's two text views so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		TextView textWard;
		TextView textWardAttendaceCount;
	}
}
