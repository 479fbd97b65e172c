/*
 * Shows statistics rows, one per designation, for a report type, zone and status code taken from
 * the intent extras, and opens the matching issue or inspection list when a row is tapped.
 * GetStatisticsDesignationTask fills the data list, which the adapter shares, so getData only
 * appends and the refresh and filter paths clear the list first. A right-side sliding menu holds a
 * date panel bound to the app-wide SearchFilter. Its changed flag decides whether a load takes the
 * filter's dates, and it is saved and cleared when the panel is applied or closed.
 */
package com.fendevel.smartcity311.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.adapter.StatisticsDesignationAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.citizenissue.ViewCitizenIssuesActivityTab;
import com.fendevel.smartcity311.fieldapp.flyingsquad.ViewFSReportActivity;
import com.fendevel.smartcity311.fieldapp.leaseinspection.ViewLeaseReportsActivity;
import com.fendevel.smartcity311.fieldapp.quarrypermit.ViewQuarryPermitInspections;
import com.fendevel.smartcity311.fieldapp.roadcheckin.ViewRoadCheckingActivity;
import com.fendevel.smartcity311.fieldapp.spotinspection.ViewSpotInspections;
import com.fendevel.smartcity311.fieldapp.stockiest.ViewStockiestInspections;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.network.result.StatisticsDesignationResult;
import com.fendevel.smartcity311.tasks.GetStatisticsDesignationTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Config;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class StatisticsDesignationListActivity extends RoboActivity
{

	@InjectView(R.id.ibFilter)
	private ImageButton ibFilter;
	private View filter;

	@InjectView(R.id.tvTotalCount)
	private TypefaceTextView tvTotalCount;
	@InjectView(R.id.llTotalCount)
	private LinearLayout llTotalCount;
	/**
	 * The empty defaults keep the switch and equals calls on type, and the title text, working
	 * when an extra is absent.
	 */
	private String title = "";
	private String type = "";
	private String statusCode = "";
	/**
	 * Null unless the extra is present; it is passed on to the task and to the opened screen as
	 * given.
	 */
	private String zoneId;
	/**
	 * Both dates must be non-null for a range to be sent, either to the server or to the screen a
	 * tap opens.
	 */
	private Date dateStart;
	private Date dateEnd;

	private ProgressDialog pd;
	private StatisticsDesignationAdapter adapter;
	/**
	 * Kept so getData can see whether a load is still running and the listener can read its
	 * result.
	 */
	private GetStatisticsDesignationTask task;
	@InjectView(R.id.rvDesignation)
	private PullToRefreshListView rvDesignation;
	@InjectView(R.id.tvNoIssues)
	private TypefaceTextView tvNoIssues;

	@InjectView(R.id.tfTitle)
	private TypefaceTextView tfTitle;

	@InjectView(R.id.ivBack)
	private ImageButton ivBack;

	private SlidingMenu slidingMenu;

	private TextView tfStartDate;
	private TextView tfEndDate;
	private TextView tfDateCount;
	/**
	 * Set by the date picker and overwritten from the app flag in updateFilterIcon; once true it
	 * stays true until one of those resets it.
	 */
	boolean dateFiltered = false;

	/**
	 * The same list instance is handed to the adapter, so it must be changed in place and never
	 * reassigned.
	 */
	private List<StatisticsDesignationResult.ReportDataBean> data = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_designation_list);

		// Extras are read before initControls because the title and the first load both depend on
		// them.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			if (bundle.containsKey("extra_title"))
				title = bundle.getString("extra_title");
			if (bundle.containsKey("extra_type"))
				type = bundle.getString("extra_type");
			if (bundle.containsKey("extra_zone_id"))
				zoneId = bundle.getString("extra_zone_id");
			if (bundle.containsKey("extra_status_code"))
				statusCode = bundle.getString("extra_status_code");
			if (bundle.containsKey("extra_start_date"))
				dateStart = (Date) bundle.get("extra_start_date");
			if (bundle.containsKey("extra_end_date"))
				dateEnd = (Date) bundle.get("extra_end_date");
		}

		initControls();
	}

	private void initControls()
	{
		tfTitle.setText(title);

		rvDesignation.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			/**
			 * @param index
			 *            this is the actual index so that 0 represents the
			 *            header.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int index, long id)
			{

				Intent i;
				// An unlisted type falls to an intent with no target class.
				switch (type)
				{
					case "Issues":
						i = new Intent(StatisticsDesignationListActivity.this, ViewCitizenIssuesActivityTab.class);
						break;
					case "QueryPermit":
						i = new Intent(StatisticsDesignationListActivity.this, ViewQuarryPermitInspections.class);
						break;
					case "StockiestInspection":
						i = new Intent(StatisticsDesignationListActivity.this, ViewStockiestInspections.class);
						break;
					case "VehicleChecking":
						i = new Intent(StatisticsDesignationListActivity.this, ViewRoadCheckingActivity.class);
						break;
					case "FsReport":
						i = new Intent(StatisticsDesignationListActivity.this, ViewFSReportActivity.class);
						break;
					case "SpotInspections":
						i = new Intent(StatisticsDesignationListActivity.this, ViewSpotInspections.class);
						break;
					case "LeaseInspection":
						i = new Intent(StatisticsDesignationListActivity.this, ViewLeaseReportsActivity.class);
						break;
					default:
						i = new Intent();
				}
				i.putExtra("title", title);
				i.putExtra("extra.is.report", true);
				i.putExtra("extra_zone_id", zoneId);
				// actually index - 1 because 0 represents the header.
				i.putExtra("extra_designation", data.get(index - 1).getDesignationName());
				i.putExtra("extra_status_code", statusCode);

				if (dateStart != null && dateEnd != null)
				{
					i.putExtra("extra_start_date", dateStart);
					i.putExtra("extra_end_date", dateEnd);
				}

				startActivity(i);
			}
		});

		rvDesignation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				tvNoIssues.setVisibility(View.GONE);
				LogTag.d("getFSOrder elvOfficer onRefresh");

				// Offline, the data stays and only the refresh spinner is stopped.
				if (!CheckupUtils.noInternet(StatisticsDesignationListActivity.this))
				{
					data.clear();
					adapter.notifyDataSetChanged();

					getData();
				}
				else
				{
					setListUpdated();
				}
			}
		});

		setAdapter();

		initMenu();

		getData();
	}

	private void setListUpdated()
	{
		// The Handler is created on the UI thread inside onRefresh, so the spinner is stopped
		// there after 100 ms.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				rvDesignation.onRefreshComplete();
			}
		}, 100);
	}

	private void setAdapter()
	{
		// The adapter wraps data, so later clear and addAll calls plus notifyDataSetChanged update
		// the list.
		adapter = new StatisticsDesignationAdapter(StatisticsDesignationListActivity.this, data);
		rvDesignation.setAdapter(adapter);
	}

	private void getData()
	{
		if (CheckupUtils.noInternet(this))
		{
			return;
		}
		// A load already in progress fills the list, so a second one is not started.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
		{
			return;
		}
		// The dialog cannot be dismissed by the user and only closes when the task reports back.
		pd = new ProgressDialog(StatisticsDesignationListActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();
		task = new GetStatisticsDesignationTask(this, "",
				new NetworkTask.NetworkTaskListener()
				{

					@Override
					public void OnTaskCompleted(boolean isSucess,
												boolean isCanceled)
					{
						// A closing activity gets no view updates or dialogs.
						if (isFinishing())
							return;
						if (pd != null && pd.isShowing())
							pd.dismiss();

						// A cancelled load leaves the refresh spinner as it is and the list
						// unchanged.
						if (isCanceled)
						{
							return;
						}

						rvDesignation.onRefreshComplete();
						StatisticsDesignationResult in = task.getResult();

						if (in != null)
						{
							if (isSucess)
							{
								// An empty or missing row list shows the no-data text in place of
								// the list; it does not clear rows already shown.
								if (in.getReportData() != null && in.getReportData().size() > 0)
								{
									tvNoIssues.setVisibility(View.GONE);
									rvDesignation.setVisibility(View.VISIBLE);

									data.addAll(in.getReportData());
									adapter.notifyDataSetChanged();
								}
								else
								{
									rvDesignation.setVisibility(View.GONE);
									tvNoIssues.setVisibility(View.VISIBLE);
								}
							}
							else
							{
								// A failure with an error shows its message, and OK closes this
								// screen; a failure without one changes nothing more.
								if (in.getError() != null)
								{

									AlertDialog ad = new AlertDialog(StatisticsDesignationListActivity.this);
									ad.setMessage(in.getError().getMessage());
									ad.setOkButtonListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View view)
										{

											finish();
										}
									});
									ad.show();
								}
							}
						}
					}
				});

		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		// A changed filter supplies the dates for this and later loads.
		if (searchFilter.isChanged())
		{
			dateStart = searchFilter.getDateStart();
			dateEnd = searchFilter.getDateEnd();
		}
		// the range is put in order for the query only, the stored dates stay as they are
		Date start = dateStart;
		Date end = dateEnd;
		if (start != null && end != null)
		{
			if (start.after(end))
			{
				Date tempDate = start;
				start = end;
				end = tempDate;
			}
			// Both ends go out in Config.dateQueryFormat; with either date null no range is set on
			// the task.
			task.setStartDate(Config.dateQueryFormat.format(start));

			task.setEndDate(Config.dateQueryFormat.format(end));
		}

		if (type.equals("Issues"))
		{
			task.setType("Issues");
		}
		else
		{
			task.setType(type);
		}

		task.setZoneId(zoneId);
		task.setStatusCode(statusCode);

		// The thread pool lets this load run alongside other AsyncTasks rather than waiting behind
		// them.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}


	private void initMenu()
	{
		// configure the SlidingMenu
		this.slidingMenu = new SlidingMenu(StatisticsDesignationListActivity.this);
		// SLIDING_CONTENT makes the menu slide the whole content view, including the title bar.
		slidingMenu.attachToActivity(StatisticsDesignationListActivity.this,
				SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener()
		{
			@Override
			public void onClose()
			{
				UMApp n = UMApp.getApp();
				// Closing the panel with changes behaves like Apply without the immediate load:
				// save, refresh state, then clear the flag.
				if (n.getSearchFilter().isChanged())
				{
					try
					{
						n.getDbHelper().createOrUpdate(
								n.getSearchFilter());
					}
					catch (SQLException e)
					{
						LogTag.e(e.getMessage());
					}

					// filter just changed so refresh the list view
					onFilterChanged();
					n.getSearchFilter().setChanged(false);
				}
			}
		});

		// Built only once per activity; a database error here is rethrown and stops creation.
		if (filter == null)
		{
			try
			{
				filter = getFilterView();
			}
			catch (SQLException e)
			{
				LogTag.e(e.getMessage());
				throw (new RuntimeException(e));
			}
		}
		slidingMenu.setMode(SlidingMenu.RIGHT);
		ivBack.setVisibility(View.VISIBLE);
		slidingMenu.setSecondaryMenu(filter);
		updateFilterIcon();

		// Clearing the flag here runs before the first getData in initControls, so that load keeps
		// the dates from the extras.
		UMApp n = UMApp.getApp();
		if (n.getSearchFilter().isChanged())
		{
			n.getSearchFilter().setChanged(false);
		}
	}

	/**
	 * Will be called when filter changes.
	 */
	private void onFilterChanged()
	{
		// The filter's dates are the ones the next loads use.
		dateStart = UMApp.getApp().getSearchFilter().getDateStart();
		dateEnd = UMApp.getApp().getSearchFilter().getDateEnd();
		tvNoIssues.setVisibility(View.GONE);
		llTotalCount.setVisibility(View.GONE);
		rvDesignation.setRefreshingLabel("Applying Filters...");
		rvDesignation.setRefreshing();
		data.clear();
		adapter.notifyDataSetChanged();
		updateFilterIcon();
	}


	private void updateFilterIcon()
	{
		int drawableId;
		// The app-wide flag, not the local field, decides the icon, and the field is brought in
		// line with it.
		dateFiltered = UMApp.getApp().isDateFiltered();
		if (!dateFiltered)
			drawableId = R.drawable.home_filter;
		else
			drawableId = R.drawable.home_filter_default;
		ibFilter.setImageResource(drawableId);
	}

	public void onBackClick(View v)
	{
		onBackPressed();

	}

	public void btnFilterClicked(View v)
	{
		// An open filter panel or menu is closed; otherwise the menu is shown.
		if (this.slidingMenu.isSecondaryMenuShowing())
		{
			this.slidingMenu.showContent();
		}
		else if (this.slidingMenu.isMenuShowing())
		{
			slidingMenu.showContent();
		}
		else
		{
			slidingMenu.showMenu();
		}
	}

	/**
	 * Returns the view that will be set as the secondary menu.
	 *
	 * @throws SQLException
	 */
	private View getFilterView() throws SQLException
	{
		// Keeps the three date text views in fields because resetFilterClick, selectDate and
		// showDateDifference update them later.
		View v = getLayoutInflater().inflate(R.layout.filter_date, null);
		tfStartDate = v.findViewById(R.id.tfStartDate);
		tfEndDate = v.findViewById(R.id.tfEndDate);
		tfDateCount = v.findViewById(R.id.tfDateCount);

		SearchFilter filter = UMApp.getApp().getSearchFilter();
		// The panel starts from reset dates each time it is built, not from a range left over from
		// before.
		filter.resetDates();
		tfStartDate.setText(Config.dateFormat.format(filter.getDateStart()));
		tfEndDate.setText(Config.dateFormat.format(filter.getDateEnd()));
		showDateDifference();
		return v;
	}

	public void onApplyFilterClicked(View v)
	{

		slidingMenu.showContent();
		UMApp n = UMApp.getApp();
		// Nothing happens unless the filter changed. The reload takes the filter's dates, and a
		// failed save is only logged.
		if (n.getSearchFilter().isChanged())
		{
			try
			{
				// getData runs before the flag is cleared, because it reads isChanged to take the
				// filter's dates.
				getData();
				n.getDbHelper().createOrUpdate(
						n.getSearchFilter());

			}
			catch (SQLException e)
			{
				LogTag.e(e.getMessage());
			}

			// filter just changed so refresh the list view
			onFilterChanged();
			n.getSearchFilter().setChanged(false);
		}

	}

	public void resetFilterClick(View v)
	{
		dateFiltered = false;

		SearchFilter filter = UMApp.getApp().getSearchFilter();
		try
		{
			// Resets and saves the filter and clears its flag, so the next load does not treat the
			// reset dates as a change; a database error stops the activity.
			filter.reset(this, true);
			UMApp.getApp().getDbHelper().createOrUpdate(
					UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
		}
		catch (SQLException e)
		{
			LogTag.e(e.getMessage());
			throw (new RuntimeException(e));
		}

		tfStartDate.setText(Config.dateFormat.format(filter.getDateStart()));

		tfEndDate.setText(Config.dateFormat.format(filter.getDateEnd()));
		slidingMenu.showContent();
		showDateDifference();
		onFilterChanged();
	}

	private void showDateDifference()
	{

		SearchFilter filter = UMApp.getApp().getSearchFilter();
		try
		{
			// Formatting and then parsing with dateQueryFormat drops whatever that pattern does
			// not hold, so both dates are compared at the pattern's precision.
			Date d1 = Config.dateQueryFormat.parse(Config.dateQueryFormat.format(filter.getDateStart()));
			Date d2 = Config.dateQueryFormat.parse(Config.dateQueryFormat.format(filter.getDateEnd()));

			//in milliseconds
			long diff = 0;
			// The larger date minus the smaller gives the gap, so a backwards range still counts
			// positive.
			if (d2.compareTo(d1) > 0)
			{
				diff = d2.getTime() - d1.getTime();
			}
			else
			{
				diff = d1.getTime() - d2.getTime();
			}

			// One day is 86,400,000 ms. The division rounds, so a daylight-saving hour does not drop
			// a day, and the +1 below makes the count inclusive: the same day shows "Days: 1", and
			// days three apart show "Days: 4".
			long diffDays = Math.round(diff / (24.0 * 60 * 60 * 1000));
			System.out.print(diffDays + " days, ");


			tfDateCount.setText("Days: " + (diffDays + 1));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void selectDate(final View view)
	{

		// A view other than the two date rows leaves the dialog opening on today.
		final Calendar calBefore = Calendar.getInstance();

		final SearchFilter filter = UMApp.getApp().getSearchFilter();

		if (view.getId() == R.id.llStartDate)
		{
			calBefore.setTime(filter.getDateStart());
		}
		else if (view.getId() == R.id.llEndDate)
		{
			calBefore.setTime(filter.getDateEnd());
		}

		DatePickerDialog dateDialog = new DatePickerDialog(StatisticsDesignationListActivity.this,
				new DatePickerDialog.OnDateSetListener()
				{

					@Override
					public void onDateSet(DatePicker view2, int year,
										  int monthOfYear, int dayOfMonth)
					{

						// The filter is marked changed only when the picked day differs from the
						// one shown; picking the same day leaves the flag as it was.
						if (calBefore.get(Calendar.YEAR) != year)
							dateFiltered = true;

						else if (calBefore.get(Calendar.MONTH) != monthOfYear)
							dateFiltered = true;

						else if ((calBefore.get(Calendar.DAY_OF_MONTH) != dayOfMonth))
							dateFiltered = true;

						// Only year, month and day are replaced, so the stored date keeps the
						// current time of day; DatePicker and Calendar both count months from
						// zero, so monthOfYear is set as it comes.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String date = Config.dateFormat.format(cal.getTime());
						if (view.getId() == R.id.llStartDate)
						{
							filter.setDateStart(cal.getTime());

							tfStartDate.setText(date);
						}
						else if (view.getId() == R.id.llEndDate)
						{
							filter.setDateEnd(cal.getTime());

							tfEndDate.setText(date);
						}
						if (dateFiltered)
							UMApp.getApp().getSearchFilter().setChanged(true);
						showDateDifference();
					}
				}, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH),
				calBefore.get(Calendar.DAY_OF_MONTH));

		dateDialog.show();
	}

}
