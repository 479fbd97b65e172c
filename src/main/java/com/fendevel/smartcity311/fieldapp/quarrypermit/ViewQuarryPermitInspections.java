/*
 * Loads quarry permit inspection reports one page at a time with SearchPermittInspectionTask and
 * shows them in a pull-to-refresh expandable list, one group per report day. Paging state lives in
 * the shared Prefs: last queried page, last received page and page count. resetPager must run
 * before a fresh page-1 load, and onLastRowShown moves to the next page and calls updateReports
 * again. Each answer is added to listReports, and showReports rebuilds every group from that whole
 * list before handing them to the adapter. Taps open the report screen or, in picker mode, mark
 * the one row that onDoneClick returns.
 */
package com.fendevel.smartcity311.fieldapp.quarrypermit;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.QuarryPermitAdapter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.Quarrypermits;
import com.fendevel.smartcity311.tasks.NetworkTask.NetworkTaskListener;
import com.fendevel.smartcity311.tasks.SearchPermittInspectionTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.model.SearchFilter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.WrapperExpandableListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * List of quarry permit inspection reports, grouped by report date and paged by the server. The
 * "type" extra picks the list ("mine", "bookmarked", "commented"; none for the staff list), and
 * the statistics screen narrows it with zone, designation and dates. With "forSelection" it is a
 * picker: the tapped report comes back under "data" when Done is pressed. The "getReport" type
 * lists the user's own inspection reports for a notice form.
 */
public class ViewQuarryPermitInspections extends RoboFragmentActivity {

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.tfDone)
	private TextView tfDone;
	@InjectView(R.id.elvIssues)
	private PullToRefreshExpandableListView elvIssues;
	@InjectView(R.id.lNoIssues)
	private LinearLayout lNoIssues;
	@InjectView(R.id.issuesProgressBar)
	private ProgressBar issuesProgressBar;

	/**
	 * Request code for the report screen; a RESULT_OK from it makes onActivityResult reload the
	 * list from page 1.
	 */
	private static final int RC_INNER_DETAILS = 11;
	private String title = "";
	private String type = "";
	/**
	 * In picker mode a child tap selects the row instead of opening it, and info or author taps
	 * are ignored.
	 */
	private boolean isSelection;
	/**
	 * Passed to the search filter's loadRequests and loadSubRequests before each query is built.
	 */
	private boolean isReport;
	/**
	 * Zone, designation and the two dates come only from the statistics extras; the dates replace
	 * the filter's dates only when both are present.
	 */
	private String zoneId;
	private String designation;
	private Date dateStart;
	private Date dateEnd;

	private SearchPermittInspectionTask task;
	private QuarryPermitAdapter mAdapter;
	/**
	 * Every report received since the last resetPager, in arrival order; the grouping is rebuilt
	 * from this list after each page.
	 */
	private List<Quarrypermits> listReports = new ArrayList<Quarrypermits>();
	/**
	 * These two are only handed to the adapter's constructor; each showReports call passes freshly
	 * built groups through setIssues.
	 */
	private List<String> listGroupNames = new ArrayList<String>();
	private HashMap<String, List<Quarrypermits>> mapReports = new HashMap<String, List<Quarrypermits>>();
	/**
	 * Group headings: two-digit day, full month name and year, in the device's default locale.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
	/**
	 * Query dates use a fixed US locale, so the digits and the format sent do not depend on the
	 * device's language.
	 */
	private SimpleDateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_quarrypermit_inspection);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title", "");
			type = bundle.getString("type", "");
			isSelection = bundle.getBoolean("forSelection", false);
			isReport = bundle.getBoolean("extra.is.report", false);
			zoneId = bundle.getString("extra_zone_id");
			designation = bundle.getString("extra_designation");
			// The dates arrive as serialized Date extras, and either one may be missing (null).
			dateStart = (Date) bundle.get("extra_start_date");
			dateEnd = (Date) bundle.get("extra_end_date");
		}
		tfTitle.setText(title);
		tfDone.setVisibility(View.GONE);
		// The shared filter is prepared first; unless the user has changed it, its dates are reset
		// before the first query reads them.
		UMApp.getApp().setSearchFilter();
		if (!UMApp.getApp().getSearchFilter().isChanged()) {
			UMApp.getApp().getSearchFilter().resetDates();
		}

		// Pull-to-refresh reloads from page 1. With no connection the refresh indicator is stopped
		// at once so it does not keep spinning.
		elvIssues.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				lNoIssues.setVisibility(View.GONE);
				if (CheckupUtils.noInternet(ViewQuarryPermitInspections.this)) {
					elvIssues.onRefreshComplete();
					return;
				}
				resetPager();
				updateReports();
			}
		});
		elvIssues.getExpandableListview().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child comes from the adapter, which holds the groups built by the latest
				// showReports.
				Quarrypermits selected = (Quarrypermits) mAdapter.getChild(groupPosition, childPosition);
				if (isSelection) {
					// Only one report stays selected, kept by its id; Done is shown only once
					// something has been chosen.
					mAdapter.singleSelectChild(groupPosition, childPosition, selected.get_id());
					mAdapter.notifyDataSetChanged();
					tfDone.setVisibility(View.VISIBLE);
				} else {
					openReport(selected);
				}
				return true;
			}
		});

		// Only the first load shows the full progress bar; later loads show the pull-to-refresh
		// indicator, and both are hidden when a query completes.
		resetPager();
		issuesProgressBar.setVisibility(View.VISIBLE);
		updateReports();
	}

	/**
	 * Puts paging back to page 1 with nothing received and a page count of 0, and drops the
	 * collected reports. While the count is 0, onLastRowShown asks for no further page.
	 */
	private void resetPager() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
		listReports.clear();
	}

	/**
	 * With no connection nothing opens. The list type goes along with the report.
	 */
	private void openReport(Quarrypermits report) {
		if (CheckupUtils.noInternet(this)) {
			return;
		}
		FlurryAgent.logEvent("Quarry Permit - View Report clicked");
		Intent intent = new Intent(this, ViewQuarryPermitReportPDFActivity.class);
		intent.putExtra("data", report);
		intent.putExtra("type", type);
		startActivityForResult(intent, RC_INNER_DETAILS);
	}

	/**
	 * Builds and runs the query for one page. A task that is still running is cancelled first, and
	 * its listener then ignores the cancelled result, so only the newest query changes the list.
	 * The page number is read from Prefs now and kept for the listener.
	 */
	private void updateReports() {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		// The shared filter loads its request and sub-request lists for this kind of list before
		// the query reads it.
		UMApp.getApp().getSearchFilter().loadRequests(this, isReport);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, isReport);
		task = new SearchPermittInspectionTask(this);
		final int page = UMApp.getApp().getPrefs().getLastQueriedPage();
		task.setPage(page);
		// The picker for a notice form lists the user's own inspection reports only.
		if ("getReport".equals(type)) {
			task.setType("mine");
			task.setNoticeReport("false");
		} else if (type != null && type.length() > 0) {
			task.setType(type);
		}
		task.setSort("recent");
		task.setZoneId(zoneId);
		task.setDesignation(designation);
		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
		// The statistics dates win only when both are set; otherwise both come from the filter, so
		// the range never mixes the two sources.
		Date startDate = dateStart;
		Date endDate = dateEnd;
		if (startDate == null || endDate == null) {
			startDate = searchFilter.getDateStart();
			endDate = searchFilter.getDateEnd();
		}
		// A start later than the end is swapped, so the query still covers the span between the
		// two dates.
		if (startDate.after(endDate)) {
			Date temp = startDate;
			startDate = endDate;
			endDate = temp;
		}
		task.setStart_date(dateQueryFormat.format(startDate));
		task.setEnd_date(dateQueryFormat.format(endDate));
		// Zone ids and ward ids go into one list. setZones is called only when that list is
		// non-empty.
		List<String> zones = new ArrayList<String>();
		for (Zone zone : searchFilter.getZones()) {
			zones.add(zone.getZoneId());
		}
		for (Ward ward : searchFilter.getWards()) {
			zones.add(ward.getWardId());
		}
		if (zones.size() > 0) {
			task.setZones(zones);
		}
		task.setListener(new NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean succeeded, boolean cancelled) {
				// A cancelled task or a closing screen leaves the views untouched.
				if (cancelled || isFinishing()) {
					return;
				}
				issuesProgressBar.setVisibility(View.GONE);
				elvIssues.onRefreshComplete();
				if (!succeeded) {
					showError();
				} else {
					// page is the value captured when this query was built: page 1 replaces the
					// collected list, and later pages append to it.
					if (page == 1) {
						listReports.clear();
					}
					listReports.addAll(task.getQuarryPermits());
					showReports();
				}
				// The empty view follows the whole collected list, so a failed later page leaves
				// the earlier results on screen.
				lNoIssues.setVisibility(listReports.size() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showError() {
		if (task.getError() != null && task.getError().getCode() == 104) {
			String url = task.getError().getMessage();
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else if (task.getError() != null && task.getError().getCode() == 302) {
			final AlertDialog dlg = new AlertDialog(this);
			dlg.setMessage(task.getError().getMessage());
			dlg.setOkButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					UMApp.getApp().getPrefs().setLogged(false);
					Intent intent = new Intent(ViewQuarryPermitInspections.this, StartActivity.class);
					// The start screen opens with the activities above it cleared.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
			dlg.show();
		} else {
			AlertDialog dlg = new AlertDialog(this);
			if (task.getError() != null && task.getError().getMessage() != null) {
				dlg.setMessage(task.getError().getMessage());
			} else {
				dlg.setMessage(getString(R.string.error_fetching_reports));
			}
			dlg.show();
		}
	}

	/**
	 * Groups the reports by report date, in the order the server sends them (most recent first).
	 */
	private void showReports() {
		// Group keys are the group's index as a string ("0", "1", ...), so map.get(index + "")
		// finds that group's list, and a report with no created_at goes into the "" group.
		// Example: reports on day A, day A, day B give groups [A, B] and map {"0": two reports,
		// "1": one report}.
		List<String> groups = new ArrayList<String>();
		HashMap<String, List<Quarrypermits>> map = new HashMap<String, List<Quarrypermits>>();
		for (Quarrypermits report : listReports) {
			// created_at is in seconds; multiplying by 1000L gives the milliseconds that Date
			// expects.
			String group = report.getCreated_at() != null
					? formatter.format(new Date(report.getCreated_at().intValue() * 1000L)) : "";
			if (!groups.contains(group)) {
				groups.add(group);
				map.put((groups.size() - 1) + "", new ArrayList<Quarrypermits>());
			}
			map.get(groups.indexOf(group) + "").add(report);
		}
		// The adapter and its wrapper are built only once; later pages replace only its data.
		if (mAdapter == null) {
			// Personal lists and the notice picker are shown as the user's own reports.
			boolean isOwner = type != null && (type.equalsIgnoreCase("mine") || type.equalsIgnoreCase("commented")
					|| type.equalsIgnoreCase("bookmarked") || type.equals("getReport"));
			mAdapter = new QuarryPermitAdapter(this, listGroupNames, mapReports, isOwner);
			mAdapter.setIsSelection(isSelection);
			mAdapter.setHandler(new QuarryPermitAdapter.IAdapterEvent() {
				@Override
				public void onLastRowShown() {
					Prefs prefs = UMApp.getApp().getPrefs();
					int lastPage = prefs.getLastQueriedPage();
					// Another page is asked for only when the count is known, more pages remain
					// and no query is running. Example: on page 2 of 5 it asks for page 3; on page
					// 5 of 5 it stops.
					if (prefs.getPagesCount() > 0 && lastPage < prefs.getPagesCount()
							&& (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
						prefs.setLastQueriedPage(lastPage + 1);
						updateReports();
					}
				}

				@Override
				public void onInfoClick(Quarrypermits aQuarryPermits) {
					if (!isSelection) {
						openReport(aQuarryPermits);
					}
				}

				@Override
				public void onLeaseAuthorClick(Quarrypermits aQuarryPermits) {
					if (!isSelection) {
						openReport(aQuarryPermits);
					}
				}
			});
			elvIssues.getExpandableListview().setAdapter(new WrapperExpandableListAdapter(mAdapter));
		}
		mAdapter.setIssues(groups, map);
		// Every group is expanded after each refresh.
		for (int i = 0; i < groups.size(); i++) {
			elvIssues.getExpandableListview().expandGroup(i);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A report deleted or changed on its page shows up after a reload.
		if (requestCode == RC_INNER_DETAILS && resultCode == RESULT_OK) {
			resetPager();
			updateReports();
		}
	}

	/**
	 * Picker mode: returns the chosen report under "data", or "unselected" when none is chosen.
	 */
	public void onDoneClick(View view) {
		// Outside picker mode the Done click does nothing.
		if (isSelection) {
			Intent intent = new Intent();
			if (mAdapter != null && mAdapter.getSelectedReport() != null) {
				intent.putExtra("data", mAdapter.getSelectedReport());
			} else {
				intent.putExtra("unselected", true);
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void btnBackClick(View view) {
		finish();
	}
}
