/*
 * Shows a detail report for one period (today, yesterday, this month or last month) in sections
 * for zones, categories, zone users, top performers and inactive users. onCreate reads the extras,
 * sets the title and date range, then loadData renders any result cached in the local database
 * before asking OverviewDetailTask for fresh data, unless there is no connection. On success the
 * task's result is saved as JSON over the cached row and rendered by setValues. On failure, error
 * code 104 opens a URL and 302 logs the user out. overviewDetailResult is shared by the cache
 * load, the task callback and the row click handlers.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.tasks.OverviewDetailTask;
import com.fendevel.smartcity311.model.Overview;
import com.fendevel.smartcity311.network.result.OverviewDetailResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LogTag;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class OverviewDetailActivity extends RoboActivity
{
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.scrollView)
	private ScrollView scrollView;
	@InjectView(R.id.llZones)
	private LinearLayout llZones;
	@InjectView(R.id.llCategories)
	private LinearLayout llCategories;
	@InjectView(R.id.llZoneUsers)
	private LinearLayout llZoneUsers;
	@InjectView(R.id.llTopPerformers)
	private LinearLayout llTopPerformers;
	@InjectView(R.id.llInActiveUsers)
	private LinearLayout llInActiveUsers;
	
	/**
	 * Both hold yyyy-MM-dd strings set once by initDate. They stay null when detailType matches
	 * none of the four known values.
	 */
	private String startDate, endDate;
	/**
	 * Comes from the "detail_type" extra and must be present, because InitControls calls equals on
	 * it. It is also the prefix of the cache key.
	 */
	private String detailType;
	/**
	 * Holds the result currently on screen, from the cache or the latest successful fetch. Click
	 * handlers read it when tapped, not when set up.
	 */
	private OverviewDetailResult overviewDetailResult;
	/**
	 * Locale.US keeps the query dates in ASCII digits whatever the device locale is.
	 */
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	@InjectView(R.id.tvZonesCounter)
	private TextView tvZonesCounter;
	@InjectView(R.id.tvCategoriesCounter)
	private TextView tvCategoriesCounter;
	@InjectView(R.id.tvZoneWiseUsersCounter)
	private TextView tvZoneWiseUsersCounter;
	@InjectView(R.id.tvTopPerformersCounter)
	private TextView tvTopPerformersCounter;
	@InjectView(R.id.tvInActiveUsersCounter)
	private TextView tvInActiveUsersCounter;
	
	private ProgressDialog pd;
	/**
	 * The cached row that loadData found. The success callback reuses it so createOrUpdate
	 * rewrites the same row. It stays null when nothing was cached.
	 */
	private Overview overview;
	private OverviewDetailTask overviewDetailTask;
	
	/**
	 * These two flags choose the cache key suffix and are passed on to the task, so both must be
	 * read before loadData runs.
	 */
	private boolean isMyOverview = false;
	private boolean isUniqueUser = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_overview_detail);
		
		// Without extras, all values keep their defaults and detailType stays null.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
	    	if(bundle.containsKey("detail_type"))
	    	{
	    		detailType = bundle.getString("detail_type");
	    	}
	    	if(bundle.containsKey("my_overview"))
	    	{
	    		isMyOverview = bundle.getBoolean("my_overview");
	    	}
	    	if(bundle.containsKey("unique_user"))
	    	{
	    		isUniqueUser = bundle.getBoolean("unique_user");
	    	}
		}
		
		// InitControls must run first. It hides the scroll view and sets the title that
		// getOverviewDetail puts in its progress message.
		InitControls();
		
		loadData();
	}
	
	void loadData()
	{
		// Reset first so a failed lookup leaves null and nothing stale is drawn.
		overviewDetailResult = null;
		try
		{
			Gson gson = new Gson();
			// For example, detailType "today" with isMyOverview true and isUniqueUser false gives
			// the key "todaymy_overviewdetail". The success callback must build the same string to
			// overwrite this row.
			String curKey = "";
			if(isMyOverview)
				curKey = "my_";
			if(isUniqueUser)
				curKey += "overviewdetail_unique_user";
			else
				curKey += "overviewdetail";
			
			overview = UMApp.getApp().getDbHelper().getDao(Overview.class).
					queryBuilder().where().eq("type", detailType + curKey).
					queryForFirst();
			// Any exception is swallowed, such as no row (overview is null) or unparsable JSON, so
			// a missing cache only skips the early render.
			overviewDetailResult = gson.fromJson(new String(overview.getResponseBytes()), new TypeToken<OverviewDetailResult>() {}.getType());
		}
		catch (Exception e)
		{
			
		}
		if(overviewDetailResult != null)
			setValues();
		// Runs whatever the cache held, so cached data shows at once and the fetch replaces it
		// later.
		getOverviewDetail();
	}
	
	void InitControls()
	{
		// Hidden until setValues has drawn a result, so the rows below can't be tapped while
		// overviewDetailResult is still null.
		scrollView.setVisibility(View.GONE);
		
		if(detailType.equals("today"))
		{
			initDate(0);
			tfTitle.setText("Today's Detail Reports");
		}
		else if(detailType.equals("yesterday"))
		{
			initDate(1);
			tfTitle.setText("Yesterday's Detail Reports");
		}
		else if(detailType.equals("thismonth"))
		{
			initDate(2);
			tfTitle.setText("This Month's Detail Reports");
		}
		else if(detailType.equals("lastmonth"))
		{
			initDate(3);
			tfTitle.setText("Last Month's Detail Reports");
		}
		
		llInActiveUsers.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(OverviewDetailActivity.this,OverviewUserActivity.class);
				// The ArrayList cast selects the Serializable putExtra overload, so the list must
				// be an ArrayList at runtime. Inactive users use the key "inner_data_user", while
				// top performers use "inner_data".
				intent.putExtra("inner_data_user", (ArrayList) overviewDetailResult.getInActiveUsers());
				intent.putExtra("type", "inactiveusers");
				intent.putExtra("header_text",getString(R.string.inactive_users));
				startActivity(intent);
			}
		});
		llTopPerformers.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(OverviewDetailActivity.this,OverviewUserActivity.class);
				intent.putExtra("inner_data", (ArrayList) overviewDetailResult.getTopperformers());
				intent.putExtra("type", "topperformers");
				intent.putExtra("header_text","Top Performers");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * type 0=>Daily & 1=>Yesterday & 2=>This Month & 3=>Last Month
	 * */
	public void initDate(int type)
	{
		// Starts from the current device time in the default time zone.
		Calendar cal = Calendar.getInstance();
		switch (type)
		{
		case 0:
			// Start and end are the same day.
			startDate = endDate = dateQueryFormat.format(cal.getTime());
			break;
		case 1:
			// add rolls across month and year borders. On the 1st of a month it gives the last day
			// of the month before.
			cal.add(Calendar.DAY_OF_MONTH, -1);
			startDate = endDate = dateQueryFormat.format(cal.getTime());
			break;
		case 2: {
			// Runs from the 1st of this month to today. On the 17th that is day 1 to day 17.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			Date start = cal.getTime();
			Calendar cal2 = Calendar.getInstance();
			Date end = cal2.getTime();

			startDate = dateQueryFormat.format(start);
			endDate = dateQueryFormat.format(end);
		}
		break;
		case 3: {
			// The month is stepped back first so that getActualMaximum measures that month. In
			// March this gives February 1 to its 28th or 29th, and in January it gives December of
			// the year before.
			cal.add(Calendar.MONTH, -1);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			Date start = cal.getTime();
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			Date end = cal.getTime();

			startDate = dateQueryFormat.format(start);
			endDate = dateQueryFormat.format(end);
		}
		break;
		}
		LogTag.v("Date Range  :" + startDate + " - " + endDate);
	}
	
	protected boolean noInternet()
	{
		if (CheckupUtils.noInternet(this))
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Fetches again without re-reading the cache. Each press starts a new task and a new dialog.
	 */
	public void onRefreshClick(View v)
	{
		getOverviewDetail();
	}
	
	public void getOverviewDetail()
	{
		// With no connection it returns silently and leaves whatever is already shown.
		if(noInternet())
			return;
		
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		// The dialog can be dismissed with back, but that only hides the dialog.
		pd.setCancelable(true);
		pd.setMessage("Please Wait...\nLoading " + tfTitle.getText().toString());
		pd.show();
		
		// The final local is used so the listener reads the result of this task even if a later
		// refresh replaces the field.
		final OverviewDetailTask task = new OverviewDetailTask(this);
		overviewDetailTask = task;
		overviewDetailTask.setDetailType(detailType);
		overviewDetailTask.setMyOverview(isMyOverview);
		overviewDetailTask.setUniqueUser(isUniqueUser);
		overviewDetailTask.setListener(new NetworkTask.NetworkTaskListener()
		{

			@Override
			public void OnTaskCompleted(final boolean success, boolean canceled)
			{
				// Checked because the user may already have dismissed the cancelable dialog.
				if (pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				OverviewDetailResult result = task.getResult();
				if (success)
				{
					Gson gson = new Gson();
					
					// The first successful fetch with no cached row creates a new entity. Later
					// fetches update it.
					if(overview == null)
						overview = new Overview();
					
					String curKey = "";
					if(isMyOverview)
						curKey = "my_";
					if(isUniqueUser)
						curKey += "overviewdetail_unique_user";
					else
						curKey += "overviewdetail";
					overview.setType(detailType + curKey);
					// Stored as JSON bytes, and loadData decodes them with new String. A failed
					// database write is ignored and the screen still updates.
					overview.setResponseBytes(gson.toJson(result).getBytes());
					try
					{
						UMApp.getApp().getDbHelper().createOrUpdate(overview);
					}
					catch (Exception e)
					{
					}
					overviewDetailResult = result;
					setValues();
				}
				else if(result != null)
				{
					if (result.getError() != null)
					{
						if(result.getError().getCode() == 104)
						{
							String url = result.getError().getMessage();
							if (!url.startsWith("http://")
									&& !url.startsWith("https://"))
								url = "http://" + url;
							{
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(browserIntent);
							}
						}
						else if (result.getError().getCode() == 302)
						{
							// For code 302 the message is shown. Pressing OK clears the logged-in
							// flag, opens the home screen with the activities above it cleared,
							// and finishes this screen.
							final AlertDialog alert = new AlertDialog(
									OverviewDetailActivity.this);
							alert.setMessage(result.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
									 UMApp.getApp().getPrefs().setLogged(false);
									Intent home = new Intent(
											OverviewDetailActivity.this,
											FieldAppHomeScreenActivity.class);
									home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(home);	
									finish();
								}
							});

							alert.show();
						}
					}
				}
			}
		});
		// Before Honeycomb, execute already ran tasks in parallel. Later versions need the thread
		// pool so this task doesn't wait behind other AsyncTasks on the serial executor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			overviewDetailTask.execute(new String[0]);
		else
			overviewDetailTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	
	@SuppressLint("InflateParams")
	void setValues()
	{
		// Expects overviewDetailResult to be non-null. Empty sections are hidden here, and sections
		// with data are shown.
		if(overviewDetailResult.getInActiveUsers() == null || overviewDetailResult.getInActiveUsers().size() == 0)
			llInActiveUsers.setVisibility(View.GONE);
		else
			llInActiveUsers.setVisibility(View.VISIBLE);
		if(overviewDetailResult.getTopperformers() == null || overviewDetailResult.getTopperformers().size() == 0)
			llTopPerformers.setVisibility(View.GONE);
		else
			llTopPerformers.setVisibility(View.VISIBLE);
		
		// Inflate views and add to page view
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    /**
		 * count total number of documents
		 */
		int totalDetailCounter = 0;
	    
	    // setValues can run twice, once for cached data and once after the fetch, so old rows are
	    // cleared to avoid duplicates.
	    llZones.removeAllViews();
	    
	    int innerZonesCount = 0;
	    if(overviewDetailResult.getZones() != null)
	    {
	    	for (final OverviewDetailResult.InnerOverviewDetail overviewDetail : overviewDetailResult.getZones())
	    	{
	    		View item = inflater.inflate(R.layout.item_stuff_filter, null);
				item.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(OverviewDetailActivity.this,OverviewInnerDetailActivity.class);
						// A zone row passes its own entry and the date range to the inner detail
						// screen.
						intent.putExtra("inner_data", overviewDetail);
						intent.putExtra("type", "Wards");
						intent.putExtra("header_text", overviewDetail.getName());
						intent.putExtra(OverviewReportsActivity.EXTRA_START_DATE, startDate);
						intent.putExtra(OverviewReportsActivity.EXTRA_END_DATE, endDate);
						startActivity(intent);
					}
				});
				TextView title = (TextView) item.findViewById(R.id.tvTitle);
				TextView desc = (TextView) item.findViewById(R.id.tvCounter);
				title.setText(overviewDetail.getName());
				desc.setText("" + overviewDetail.getCount());
				// The header total is the sum of the row counts. Zones with counts 3 and 5 give
				// two rows and a total of 8, and an empty list gives 0.
				totalDetailCounter += overviewDetail.getCount();
				
				llZones.addView(item);
				innerZonesCount++;
	    	}
	    }
	    tvZonesCounter.setText("" + totalDetailCounter);
	    
	    if(innerZonesCount == 0)
	    {
	    	// A placeholder row with no arrow, no counter and no click handler keeps the section
	    	// from looking blank.
	    	View item = inflater.inflate(R.layout.item_stuff_filter, null);
	    	TextView title = (TextView) item.findViewById(R.id.tvTitle);
			ImageView im = (ImageView)item.findViewById(R.id.ivArrow);
			im.setVisibility(View.GONE);
			TextView counter = (TextView) item.findViewById(R.id.tvCounter);
			counter.setVisibility(View.GONE);
	    	title.setText("No inspection reports available.");
	    	
	    	llZones.addView(item);
	    }
	    
	    /**
		 * Categories
		 */
		llCategories.removeAllViews();
		
		// Reset for each section, so each header shows only its own sum.
		totalDetailCounter = 0;
		int innerCategoriesCount = 0;
		if(overviewDetailResult.getCategories() != null)
	    {
	    	for (final OverviewDetailResult.InnerOverviewDetail overviewDetail : overviewDetailResult.getCategories())
	    	{
	    		View item = inflater.inflate(R.layout.item_stuff_filter, null);
				item.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(OverviewDetailActivity.this,OverviewInnerDetailActivity.class);
						// A category row passes the same extras as a zone row, with type
						// "SubCategories".
						intent.putExtra("inner_data", overviewDetail);
						intent.putExtra("type", "SubCategories");
						intent.putExtra("header_text", overviewDetail.getName());
						intent.putExtra(OverviewReportsActivity.EXTRA_START_DATE, startDate);
						intent.putExtra(OverviewReportsActivity.EXTRA_END_DATE, endDate);
						startActivity(intent);
					}
				});
				TextView title = (TextView) item.findViewById(R.id.tvTitle);
				TextView desc = (TextView) item.findViewById(R.id.tvCounter);
				title.setText(overviewDetail.getName());
				desc.setText("" + overviewDetail.getCount());
				totalDetailCounter += overviewDetail.getCount();
				
				llCategories.addView(item);
				innerCategoriesCount++;
	    	}
	    }
		tvCategoriesCounter.setText("" + totalDetailCounter);
		
		if(innerCategoriesCount == 0)
	    {
	    	View item = inflater.inflate(R.layout.item_stuff_filter, null);
	    	TextView title = (TextView) item.findViewById(R.id.tvTitle);
			ImageView im = (ImageView)item.findViewById(R.id.ivArrow);
			im.setVisibility(View.GONE);
			TextView counter = (TextView) item.findViewById(R.id.tvCounter);
			counter.setVisibility(View.GONE);
	    	title.setText("No inspection reports available.");
	    	
	    	llCategories.addView(item);
	    }
	    
		/**
		 * Zone Wise Users
		 */
		llZoneUsers.removeAllViews();
		
		totalDetailCounter = 0;
		int innerZunesUsersCount = 0;
		if(overviewDetailResult.getZoneusers() != null)
	    {
	    	for (final OverviewDetailResult.InnerOverviewDetail overviewDetail : overviewDetailResult.getZoneusers())
	    	{
	    		View item = inflater.inflate(R.layout.item_stuff_filter, null);
				item.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(OverviewDetailActivity.this,OverviewInnerDetailActivity.class);
						// A zone-user row passes no date range, unlike zones and categories.
						intent.putExtra("inner_data", overviewDetail);
						intent.putExtra("type", "Users");
						intent.putExtra("header_text", overviewDetail.getName());
						startActivity(intent);
					}
				});
				TextView title = (TextView) item.findViewById(R.id.tvTitle);
				TextView desc = (TextView) item.findViewById(R.id.tvCounter);
				title.setText(overviewDetail.getName());
				desc.setText("" + overviewDetail.getCount());
				totalDetailCounter += overviewDetail.getCount();
				
				llZoneUsers.addView(item);
				innerZunesUsersCount++;
	    	}
	    }
		tvZoneWiseUsersCounter.setText("" + totalDetailCounter);
		
		if(innerZunesUsersCount == 0)
	    {
	    	View item = inflater.inflate(R.layout.item_stuff_filter, null);
	    	TextView title = (TextView) item.findViewById(R.id.tvTitle);
			ImageView im = (ImageView)item.findViewById(R.id.ivArrow);
			im.setVisibility(View.GONE);
			TextView counter = (TextView) item.findViewById(R.id.tvCounter);
			counter.setVisibility(View.GONE);
	    	title.setText("No users available.");
	    	
	    	llZoneUsers.addView(item);
	    }
		
		// These two headers show how many entries each list has, not a sum of counts. A null list
		// leaves the earlier text in place.
		if(overviewDetailResult.getTopperformers() != null)
			tvTopPerformersCounter.setText("" + overviewDetailResult.getTopperformers().size());
		
		if(overviewDetailResult.getInActiveUsers() != null)
			tvInActiveUsersCounter.setText("" + overviewDetailResult.getInActiveUsers().size());
		
		// Reveals the content that InitControls hid, now that every section has been built.
		scrollView.setVisibility(View.VISIBLE);
	}
	
	public void btnBackClicked(View v) {
		// Only closes this screen and does nothing with a task that is still running.
		finish();
	}
}
