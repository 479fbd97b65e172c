/*
 * Shows lease technical reports fetched page by page through SearchLeaseTechnicleInspectionTask,
 * in a pull-to-refresh expandable list with a single group. onCreate reads the title, type and
 * search term from the intent extras, and initControls then starts the first load unless the
 * device is offline. loadListData merges each successful page into leasetechnicalreportsResult,
 * builds the adapter and listeners once, and on later loads only notifies the adapter. The scroll
 * listener raises lastPageCalled to request the next page, pull-to-refresh resets it to 1, and
 * isLoading keeps only one request in flight at a time.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.LeaseTechnicleReportAdapter;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.leaseTeachnicleSearchResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.SearchLeaseTechnicleInspectionTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Prefs;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SpotInspectionsSearchActivity  extends RoboActivity {

	public final static int RC_GET_ZONES = 60;

	@InjectView(R.id.ivMenu)
	private ImageView ivMenu;

	@InjectView(R.id.lvLease)
	private PullToRefreshExpandableListView lvLease;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	@InjectView(R.id.lNoIssues)
	private LinearLayout lNoIssues;

	@InjectView(R.id.llSearchContainer)
	private LinearLayout llSearchContainer;

	@InjectView(R.id.edSearch)
	private EditText edSearch;

	@InjectView(R.id.lvSearch)
	private ListView lvSearch;

	private View menu;
	private SlidingMenu slidingMenu;
	private String title = "";

	private ProgressDialog pd, pdFilter;

	/**
	 * Points at the merged report list of leasetechnicalreportsResult after each success; its size
	 * decides whether the empty view is shown.
	 */
	private List<Leasetechnicalreports> spotReportList;
	/**
	 * Stays null until the first load finishes; while it is null the progress dialog is shown and
	 * the scroll listener does not page.
	 */
	private leaseTeachnicleSearchResult leasetechnicalreportsResult;

	private TextView tfStartDate, tfEndDate, tfZone, tfDateCount;
	private LinearLayout llCommented;
	private TextView tvChallanAll, tvChallanVerified, tvChallanNotVerified;
	private TextView tvLeaseTypeAll, tvLeaseTypeMinor, tvLeaseTypeMajor;
	/**
	 * Starts empty in initControls, so ids are passed to the task only once something adds to this
	 * list.
	 */
	private List<String> selectedApplicationid;

	private LeaseTechnicleReportAdapter reportAdapter = null;

	private SearchLeaseTechnicleInspectionTask searchLeaseTechnicleInspectionTask;

	private boolean dateFiltered = false;
	/**
	 * Zero picks the plain progress message; any other value picks the filter message.
	 */
	private int isFilterChanged = 0;
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy",
			Locale.US);
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);
	private HashMap<String, String> filterValues;
	private int countSelectedZones = 0;
	private boolean isMine = false;
	private boolean isReset = false;
	private boolean isDateFiltered = false;
	private String startDate = "";
	private String endDate = "";
	/**
	 * Rises by one on each scroll-triggered load and is set back to 1 by resetPager; when it is 1,
	 * a successful result replaces the stored rows instead of extending them.
	 */
	private int lastPageCalled = 1;
	/**
	 * Copied from each successful result. For example, with 3 pages, scrolling raises
	 * lastPageCalled from 1 to 2 to 3, and then paging stops.
	 */
	private int totalpages = 1;
	/**
	 * Set at the start of loadListData and cleared on every completion path, including
	 * cancellation and a null result, so a stuck true value would block both paging and refresh.
	 */
	private boolean isLoading = false;
	private boolean cbChallanReseted = false;
	private CheckBox cbCommented;
	private boolean loadAgain = false;
	private String type = "";
	private String userSelectedZone;
	private int CountAllWard = 0;
	private int CountAllZone = 0;
	private boolean zoneFiltered = false;
	private int RC_GET_UPDATE = 90, RC_GET_APPLICATION = 89;
	private TextView tvShowAllIssues;
	private String challanStatus = "", commentStatus = "";
	private String searchterm="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spot_inspection);

			// Title is read only when present, type defaults to an empty string, and searchterm
			// stays empty when the extra is absent.
			Bundle b = getIntent().getExtras();
			if (b != null) {
				if (b.containsKey("title")) {
					title = b.getString("title", "");
				}
				type = b.getString("type", "");
				if(b.containsKey("searchterm")){
					searchterm=b.getString("searchterm");
				}
			}

		// Runs after setContentView so the injected views exist before they are used.
		initControls();

	}

	private void initControls() {

		selectedApplicationid = new ArrayList<String>();

		tfTitle.setText(title);
		// When no title was passed, falls back to the menu header, which may itself be empty.
		if (title.toString().trim().equalsIgnoreCase(""))
			tfTitle.setText(getHeader());

		tvShowAllIssues=(TextView)findViewById(R.id.tvShowAllIssues);

		filterValues = new HashMap<String, String>();

		spotReportList = new ArrayList<Leasetechnicalreports>();

		// Offline, only the empty view is shown and no task starts; a later pull-to-refresh can
		// retry.
		if (noInternet()) {
			lNoIssues.setVisibility(View.VISIBLE);
		}

		else {

			loadListData();
		}

		lvLease
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Hides the empty view first. Online, it returns to page 1 so the result
						// replaces the list; offline, it only ends the refresh animation.
						lNoIssues.setVisibility(View.GONE);
						if (!noInternet()) {

							resetPager();
							loadListData();
						} else {
							setListUpdated();

						}
					}
				});
	

		llSearchContainer.setVisibility(View.GONE);
	}




	/**
	 * Scans the cached menu list for the entry named new_road_checking, ignoring case, and returns
	 * its nav name; returns an empty string when the list is null or nothing matches.
	 */
	private String getHeader() {
		List<InnerMenu> result = UMApp.getApp().getPrefs().getMenuList();
		if (result != null) {
			for (InnerMenu menu : result) {

				if (menu.getName().equalsIgnoreCase("new_road_checking"))
					return menu.getNavName();
			}
		}
		return "";

	}

	public void btnBackClick(View view) {
		finish();

	}



	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	private void loadListData() {

		if (isLoading)
			return;

		isLoading = true;

		 {
			// Only the first load shows a blocking dialog; later pages and refreshes show none.
			if (leasetechnicalreportsResult == null) {
				pd = new ProgressDialog(this);
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
				if (isFilterChanged == 0)
					pd.setMessage(getString(R.string.process_spotinspectionlist));
				else
					pd.setMessage(getString(R.string.process_spotinspectionlistfilter));

				pd.show();

			}
			
			searchLeaseTechnicleInspectionTask = new SearchLeaseTechnicleInspectionTask(
					this, new NetworkTask.NetworkTaskListener() {

						@Override
						public void OnTaskCompleted(boolean isSucessfull,
								boolean isCancelled) {

							// Dismissed before any other check, so the dialog closes on every
							// outcome, including cancellation.
							if (pd != null && pd.isShowing())
								pd.dismiss();

							// A cancelled or empty task clears isLoading so a later scroll or
							// refresh can start, and stops the refresh indicator.
							if (isCancelled) {
								isLoading = false;
								setListUpdated();
								return;
							}

							if (searchLeaseTechnicleInspectionTask.getResult() == null) {
								isLoading = false;
								setListUpdated();
								return;
							}

							
							if (isSucessfull && searchLeaseTechnicleInspectionTask.getResult() != null) {
									// The first successful result object becomes the store into
									// which all later pages are merged.
									if (leasetechnicalreportsResult == null) {
										leasetechnicalreportsResult = searchLeaseTechnicleInspectionTask
												.getResult();
										spotReportList = leasetechnicalreportsResult.getLeasetechnicalreports();
										totalpages = leasetechnicalreportsResult .getTotal_pages();
									}
									else {

										// A page-1 result after a refresh drops the old rows so
										// they are not duplicated; other pages append. For
										// example, 20 rows plus a 20-row page 2 gives 40.
										if (lastPageCalled == 1)
											leasetechnicalreportsResult
													.getLeasetechnicalreports()
													.clear();
										
										leasetechnicalreportsResult.getLeasetechnicalreports()
												.addAll(searchLeaseTechnicleInspectionTask
														.getResult()
														.getLeasetechnicalreports());

										// Page, total count and total pages are copied so
										// totalpages follows the latest response.
										leasetechnicalreportsResult
												.setPage(searchLeaseTechnicleInspectionTask
														.getResult().getPage());
										leasetechnicalreportsResult
												.setTotal_count(searchLeaseTechnicleInspectionTask
														.getResult()
														.getTotal_count());
										leasetechnicalreportsResult
												.setTotal_pages(searchLeaseTechnicleInspectionTask
														.getResult()
														.getTotal_pages());
										spotReportList = leasetechnicalreportsResult
												.getLeasetechnicalreports();
										totalpages = leasetechnicalreportsResult.getTotal_pages();

									}

								if (reportAdapter == null) {

									// The reports show in one group of the report adapter, which keeps
									// the merged list itself, so the notify below shows later pages; a
									// tap opens the report page.
									HashMap<String, List<Leasetechnicalreports>> groups = new HashMap<String, List<Leasetechnicalreports>>();
									groups.put("0", spotReportList);
									reportAdapter = new LeaseTechnicleReportAdapter(SpotInspectionsSearchActivity.this,
											new ArrayList<String>(Collections.singletonList(tfTitle.getText().toString())), groups, isMine);
									lvLease.getExpandableListview().setAdapter(reportAdapter);
									lvLease.getExpandableListview().expandGroup(0);
									lvLease.getExpandableListview().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
										@Override
										public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
											Intent intent = new Intent(SpotInspectionsSearchActivity.this, ViewLeaseTechnicleReportPDFActivity.class);
											intent.putExtra("data", reportAdapter.getChild(groupPosition, childPosition));
											startActivity(intent);
											return true;
										}
									});

									lvLease.getExpandableListview()
											.setOnScrollListener(new AbsListView.OnScrollListener() {

												@Override
												public void onScrollStateChanged(
														AbsListView view,
														int scrollState) {

												}

												@Override
												public void onScroll(
														AbsListView view,
														int firstVisibleItem,
														int visibleItemCount,
														int totalItemCount) {

													// Load the next page once the end of the list is visible
													if (leasetechnicalreportsResult != null
															&& firstVisibleItem
																	+ visibleItemCount == totalItemCount) {
														if (lastPageCalled < totalpages && !isLoading) {
															lastPageCalled++;
															loadListData();
														}
													}
												}
											});

								} else {
									System.out.println("Notify");
									reportAdapter.notifyDataSetChanged();
								}

								
								if (spotReportList.size() > 0)
									lNoIssues.setVisibility(View.GONE);
								else
									lNoIssues.setVisibility(View.VISIBLE);

							} else {

								// Reaching this branch means the task failed with a non-null
								// result, because null results returned earlier; the error's
								// message is preferred over the top-level message.
								leasetechnicalreportsResult = searchLeaseTechnicleInspectionTask
										.getResult();

								AlertDialog dialog = new AlertDialog(
										SpotInspectionsSearchActivity.this);
								dialog.setTitle("MineGuard");

								if (leasetechnicalreportsResult.getError() != null)
									dialog.setMessage(""
											+ leasetechnicalreportsResult.getError().getMessage());
								else
									dialog.setMessage(leasetechnicalreportsResult.getMessage());
								dialog.show();

								// The empty view is shown after a failure even if rows from
								// earlier pages are still listed.
								lNoIssues.setVisibility(View.VISIBLE);

							}

							// Flags and the shared search filter's changed state are reset after
							// every non-cancelled completion, success or failure.
							isLoading = false;
							isReset = false;
							loadAgain = false;
							UMApp.getApp().getSearchFilter()
									.setChanged(false);
							setListUpdated();
							UMApp.getApp().getSearchFilter()
							.setChanged(false);
						}
					});

			// The task is configured before it is executed; ids are set only when there are any.
			searchLeaseTechnicleInspectionTask.setSearchterm(searchterm);
			searchLeaseTechnicleInspectionTask.setType(type);
			if (selectedApplicationid != null && selectedApplicationid.size() > 0)
					searchLeaseTechnicleInspectionTask.setSelectedApplicationIds(selectedApplicationid);

					
			// From Honeycomb on, the thread-pool executor is used so this request does not queue
			// behind other AsyncTasks on the default serial executor.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			searchLeaseTechnicleInspectionTask.execute(new String[0]);
			else
				searchLeaseTechnicleInspectionTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

		
		}
	}

	/**
	 * Writes the paging prefs back to a fresh state (queried page 1, nothing received, no page
	 * count) and sets lastPageCalled to 1, so the next result replaces the list.
	 */
	private void resetPager() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
		lastPageCalled = 1;
	}

	private void setListUpdated() {

		// The Handler binds to the calling thread's looper, and onRefreshComplete runs 100 ms
		// later.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				lvLease.onRefreshComplete();
			}
		}, 100);

	}

	/**
	 * Closes the screen, the same as btnBackClick.
	 */
	public void onBackClick(View view) {
		finish();

	}

	public void btnSearchClicked(View view) {
		// Reveals the search container that initControls hides.
		llSearchContainer.setVisibility(View.VISIBLE);

	}
}
