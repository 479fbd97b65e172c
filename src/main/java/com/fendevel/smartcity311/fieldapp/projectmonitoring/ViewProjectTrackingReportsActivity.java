/*
 * Shows a paged list of project tracking reports fetched from the server and grouped by date, with
 * optional zone or project ordering inside each date. The list can be filtered by date range,
 * zones or wards, projects, author and an intent "type". Filter edits happen in a sliding
 * right-hand panel: they are held in the app's shared SearchFilter, saved through the DB helper
 * when the panel closes, and then applied through a pull-to-refresh. The refresh listener clears
 * the paging state and calls updateIssues, which sends an UpdateProjectTrackinigReportTask built
 * from the activity fields and Prefs. When that task finishes, its reports are appended to
 * listReports and RefreshIssueListTask groups them off the UI thread, then creates or updates the
 * adapter. Local broadcasts for deletions, comments, a single-project filter and financial updates
 * either edit the in-memory list or start a refresh.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListViewNew;
import com.handmark.pulltorefresh.library.WrapperExpandableListAdapter;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.adapter.ProjectTrackingReportAdapter;
import com.fendevel.smartcity311.fieldapp.tasks.UpdateProjectTrackinigReportTask;
import com.fendevel.smartcity311.model.Project;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerProjectTrackingReport;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;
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

public class ViewProjectTrackingReportsActivity extends RoboActivity {

	private static final String TAG = "log_tag";

	@InjectView(R.id.ibFilter)
	private ImageButton ibFilter;

	@InjectView(R.id.ivBack)
	private ImageButton ivBack;

	@InjectView(R.id.issuesContainer)
	private FrameLayout issuesContainer;

	@InjectView(R.id.issuesProgressBar)
	private ProgressBar issuesProgressBar;

	@InjectView(R.id.elvIssues)
	private PullToRefreshExpandableListViewNew elvReport;

	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;

	@InjectView(R.id.llIssueSorting)
	private LinearLayout llIssueSorting;

	@InjectView(R.id.llExtraSortReport)
	private LinearLayout llExtraSortReport;

	@InjectView(R.id.llUserReportSort)
	private LinearLayout llUserReportSort;

	@InjectView(R.id.llZoneReportSort)
	private LinearLayout llZoneReportSort;

	@InjectView(R.id.llDateReportSort)
	private LinearLayout llDateReportSort;

	@InjectView(R.id.tvUserName)
	private TextView tvUserName;

	@InjectView(R.id.tvZoneName)
	private TextView tvZoneName;

	@InjectView(R.id.tvDate)
	private TextView tvDate;

	@InjectView(R.id.tvShowAllIssues)
	private TextView tvShowAllIssues;

	@InjectView(R.id.llSortDate)
	private LinearLayout llSortDate;

	@InjectView(R.id.llSortDateZone)
	private LinearLayout llSortDateZone;

	@InjectView(R.id.llSortDateProject)
	private LinearLayout llSortDateProject;

	@InjectView(R.id.tvSortDate)
	private TextView tvSortDate;

	@InjectView(R.id.tvSortDateZone)
	private TextView tvSortDateZone;

	@InjectView(R.id.tvSortDateProject)
	private TextView tvSortDateProject;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	/**
	 * A null adapter makes the next RefreshIssueListTask build a new adapter and bind it to the
	 * list. A non-null adapter is reused and given the new groups through setIssues, which is why
	 * several paths set this to null to force a rebind.
	 */
	private ProjectTrackingReportAdapter mAdapter;

	/**
	 * The inflated filter panel is installed as the sliding menu's secondary menu. initMenu builds
	 * it only once, and getFilterView stores several of its child views in fields that other
	 * methods read.
	 */
	private View filter;

	/**
	 * Comes from the "type" intent extra and is passed to the server task. The value "mine" also
	 * hides the panel's settings block and sets the adapter's myReports flag.
	 */
	private String type;
	private LinearLayout llSettings;
	private TypefaceTextView tfStartDate;
	private TypefaceTextView tfEndDate;
	private TypefaceTextView tfZone;
	private TypefaceTextView tfDateCount;
	private CheckBox cbCategoryUsernamePreference;

	/**
	 * Holds the zone chip text: "<zone label>-<ward name>" for one ward or "Selected Wards (n)"
	 * for several. It is null when no ward subset is chosen.
	 */
	private String userSelectedZone;
	/**
	 * The author filter. It is set by tapping an author while the username-category preference is
	 * on, and null means no author filter is applied.
	 */
	private String userId;
	/**
	 * A single project received by broadcast. When set, updateIssues sends only this id and
	 * ignores the per-project flags in mProjects.
	 */
	private String projectId;
	private boolean dateFiltered = false;
	private boolean zoneFiltered = false;
	/**
	 * CountAllZone and CountAllWard hold the total zones and wards in the local DB. getFilterView
	 * sets them, and updateIssues compares the selected count against their sum.
	 */
	private int CountAllZone = 0;
	private int CountAllWard = 0;
	/**
	 * getFilterView counts upward from zero here, and a zone picker result overwrites it with
	 * "extra_ward_count".
	 */
	private int countSelectedWards = 0;


	/**
	 * dateFormat is used for labels in the panel. dateQueryFormat is the yyyy-MM-dd form sent to
	 * the server and used to drop the time of day.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);

	/**
	 * Collects every server page. It is cleared only when the last received page is below 2, and
	 * its size is read only in onResume.
	 */
	private List<InnerProjectTrackingReport> reports = new ArrayList<InnerProjectTrackingReport>();

	/**
	 * The working list that RefreshIssueListTask groups and that the broadcast handlers edit.
	 * resetPager empties it before each reload, so the task's results append a fresh set.
	 */
	private List<InnerProjectTrackingReport> listReports = new ArrayList<InnerProjectTrackingReport>();
	/**
	 * Maps a group index ("0", "1", ...) to the ordered reports for that date. Each grouping pass
	 * replaces it.
	 */
	private HashMap<String, List<InnerProjectTrackingReport>> mapReportList = new HashMap<String, List<InnerProjectTrackingReport>>();
	/**
	 * Lets onResume start the first load only once. While it is still false,
	 * RefreshIssueListTask.onPreExecute resets the paging state.
	 */
	private boolean updated = false;
	private SlidingMenu slidingMenu;
	private TypefaceTextView textSelectedProject;
	/**
	 * True when no project subset is chosen. updateIssues then sends no project list, and the
	 * filter icon may stay at its default.
	 */
	private boolean isAllselected = true;
	/**
	 * The project list returned by SelectProjectActivity. A project's filtered flag set to true
	 * means it is included in the query.
	 */
	private ArrayList<Project> mProjects;
	/**
	 * onActivityResult compares the returned resultCode, not the requestCode, against these
	 * values. The picker activities must therefore finish with these numbers as their result code.
	 */
	public static final int RC_GET_PROJECTS = 72;
	public static final int RC_GET_ZONES = 60;
	String title = "";
	/**
	 * Set by the single-project broadcast. While it is true, updateIssues sends no date range and
	 * the date chip stays hidden. A project picker result or a full reset clears it.
	 */
	private boolean isPrjectFiltered = false;

	/**
	 * One receiver handles all five local actions registered in onCreate. Most branches end in
	 * setRefreshing, which runs the onRefresh listener and reloads from page 1.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("tracking_report_deleted")) {
				deleteReport(intent.getExtras().getString("project_tracking_id"));
			} else if (intent.getAction().equalsIgnoreCase("tracking_report_project_filter")) {
				// Marks a single-project filter and updates the panel label. The refresh that
				// follows does the actual query.
				isAllselected = false;
				isPrjectFiltered = true;
				projectId = intent.getExtras().getString("project_id");
				textSelectedProject.setText(intent.getExtras().getString("project_code"));
				elvReport.setRefreshingLabel("Applying Filters...");
				elvReport.setRefreshing();
			} else if (intent.getAction().equalsIgnoreCase("on_comment_added")) {
				// Inserts the new comment into the matching report in memory without reloading.
				setComments(intent);
			} else if (intent.getAction().equalsIgnoreCase("on_all_comment_deleted")) {
				removeComments(intent);
			} else if (intent.getAction().equalsIgnoreCase("financial_progress_updated")) {
				elvReport.setRefreshingLabel("Applying Filters...");
				elvReport.setRefreshing();
			}
		}
	};
	/**
	 * Distinct formatted dates in first-seen order. The position of a date here becomes its group
	 * key in mapReportList and its group index in the adapter.
	 */
	private List<String> listIssueCatName = new ArrayList<String>();
	/**
	 * Scratch list of zone names or project codes. getIssues fills and sorts it, and
	 * getSortByDateZone or getSortByDatePorjects then walks it in order.
	 */
	private List<String> listIssueSubCatName = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_progress_tracking_reports);
		// The "type" and "title" extras are optional. When absent, type stays null and title stays
		// empty.
		Bundle _extras = getIntent().getExtras();
		if (_extras != null) {
			if (_extras.containsKey("type")) {
				type = _extras.getString("type");
			}
			if (_extras.containsKey("title")) {
				title = _extras.getString("title");
			}
		}
		// Date bounds return to their defaults unless the shared filter holds unsaved changes.
		UMApp.getApp().setSearchFilter();
		if (!UMApp.getApp().getSearchFilter().isChanged()) {
			UMApp.getApp().getSearchFilter().resetDates();
		}
		dateFiltered = UMApp.getApp().isDateFiltered();
		// This order matters. initMenu builds the filter panel, including the date labels and the
		// username checkbox that updateFilterIcon reads, so nothing may call updateFilterIcon
		// before initMenu runs.
		InitControls();
		setLastUpdated();
		initMenu();
		// On Honeycomb and later, AsyncTask.execute runs tasks one at a time. The thread pool lets
		// this grouping run beside the network task. On this first run listReports is empty, so it
		// only sets up the empty state.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new RefreshIssueListTask().execute();
		} else {
			new RefreshIssueListTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
		// Each call adds another action for the same receiver. The single unregister in onDestroy
		// removes all of them.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("tracking_report_deleted"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("tracking_report_project_filter"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("on_comment_added"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("on_all_comment_deleted"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("financial_progress_updated"));
	}

	/**
	 * Hides the whole chip bar when no author, zone or date filter is in effect. A date filter
	 * counts only while no project broadcast filter is active, because dates are not sent in that
	 * case. Otherwise each chip is shown or hidden according to its own flag.
	 */
	private void changeExtraSortUI() {
		if (userId == null && (!dateFiltered || isPrjectFiltered) && !zoneFiltered) {
			llExtraSortReport.setVisibility(View.GONE);
		} else {
			if (userId != null)
				llUserReportSort.setVisibility(View.VISIBLE);
			else
				llUserReportSort.setVisibility(View.GONE);

			if (zoneFiltered) {
				llZoneReportSort.setVisibility(View.VISIBLE);
			} else {
				llZoneReportSort.setVisibility(View.GONE);
			}

			if (dateFiltered && !isPrjectFiltered) {
				llDateReportSort.setVisibility(View.VISIBLE);
			} else {
				llDateReportSort.setVisibility(View.GONE);
			}
			llExtraSortReport.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Builds the group map for the current sort type. fillCategory collects the distinct dates,
	 * and then each date is matched against every report. For example, reports dated A, B, A in
	 * zones Z2, Z1, Z2 under sort type 1 give groups "0" (both A reports, under a Z2 header) and
	 * "1" (the B report, under a Z1 header). Zone or project names are gathered across all
	 * reports, not only those of the current date, but names with no report in a group add nothing
	 * to it.
	 */
	private HashMap<String, List<InnerProjectTrackingReport>> getIssues(List<InnerProjectTrackingReport> listReports) {

		int reportSortType = UMApp.getApp().getPrefs().getReportSortType();
		HashMap<String, List<InnerProjectTrackingReport>> mapReportList = new HashMap<String, List<InnerProjectTrackingReport>>();
		// This replaces the shared field with a new list. RefreshIssueListTask copies the
		// reference back on the UI thread after this runs in the background.
		listIssueCatName = new ArrayList<String>();
		fillCategory(listReports);
		for (int i = 0; i < listIssueCatName.size(); i++) {
			String szCatName = listIssueCatName.get(i);
			List<InnerProjectTrackingReport> listR = new ArrayList<InnerProjectTrackingReport>();
			listIssueSubCatName.clear();
			List<String> listProjects = null;
			// For sort type 2, project ids deduplicate the projects, so each project's code is
			// added at most once.
			if(reportSortType == 2) {
				listProjects = new ArrayList<>();
			}
			for (int j = 0; j < listReports.size(); j++) {
				InnerProjectTrackingReport r = listReports.get(j);
				if(reportSortType == 0 || reportSortType == 1 || reportSortType == 2) {
					if(reportSortType == 1) {
						String szSubCatName = r.getZoneName();
						if (!listIssueSubCatName.contains(szSubCatName)) {
							listIssueSubCatName.add(szSubCatName);
						}
					} else if(reportSortType == 2 && listProjects != null) {
						String projectId = r.getProject().getId();
						if(!listProjects.contains(projectId)) {
							listProjects.add(projectId);
							if (!listIssueSubCatName.contains(r.getProject().getCode())) {
								listIssueSubCatName.add(r.getProject().getCode());
							}
						}
					}
					// Reports join a date group by a case-insensitive match on the formatted date
					// string.
					if (szCatName.equalsIgnoreCase(r.getFormattedDate())) {
						listR.add(r);
					}
				}
			}
			if (listR.size() > 0) {
				// Sort type 0 keeps the server's order within each date. Types 1 and 2 reorder by
				// sorted zone name or project code, and a header flag marks the first report of
				// each block. A sort type outside 0 to 2 yields an empty map, because fillCategory
				// then adds no dates.
				if (UMApp.getApp().getPrefs().getReportSortType() == 0) {
					mapReportList.put("" + i, listR);
				} else if (UMApp.getApp().getPrefs().getReportSortType() == 1) {
					Collections.sort(listIssueSubCatName);
					List<InnerProjectTrackingReport> listTempReports = getSortByDateZone(listR);
					mapReportList.put("" + i, listTempReports);
				} else if (UMApp.getApp().getPrefs().getReportSortType() == 2) {
					Collections.sort(listIssueSubCatName);
					List<InnerProjectTrackingReport> listTempReports = getSortByDatePorjects(listR);
					mapReportList.put("" + i, listTempReports);
				}
			}
		}
		return mapReportList;
	}

	/**
	 * Clears every header flag so that a regrouping does not keep stale headers. Null zone names
	 * become "00-Others", which keeps the zone comparison in getSortByDateZone from hitting null.
	 * That label sorts ahead of names starting with a letter.
	 */
	private void fillCategory(List<InnerProjectTrackingReport> listReports) {
		int reportSortType = UMApp.getApp().getPrefs().getReportSortType();
		if(reportSortType == 0 || reportSortType == 1 || reportSortType == 2) {
			for (InnerProjectTrackingReport r : listReports) {
				r.setHeader(false);
				String szCatName = r.getFormattedDate();
				if (r.getZoneName() == null)
					r.setZoneName("00-Others");
				if (!listIssueCatName.contains(szCatName)) {
					listIssueCatName.add(szCatName);
				}
			}
		}
	}

	/**
	 * For each sorted zone name, collects this group's reports in that zone in their incoming
	 * order and flags the first one as a header. Zones with no report in the group are skipped.
	 */
	private List<InnerProjectTrackingReport> getSortByDateZone(List<InnerProjectTrackingReport> listReports) {
		List<InnerProjectTrackingReport> listTempReports = new ArrayList<InnerProjectTrackingReport>();
		for (String szZonrName : listIssueSubCatName) {
			List<InnerProjectTrackingReport> listZone = new ArrayList<InnerProjectTrackingReport>();
			for (InnerProjectTrackingReport r : listReports) {
				if (r.getZoneName().equalsIgnoreCase(szZonrName)) {
					if (listZone.size() == 0) {
						r.setHeader(true);
					}
					listZone.add(r);
				}
			}
			if (listZone.size() > 0) {
				InnerProjectTrackingReport r = listZone.get(0);
				listZone.set(0, r);
				listTempReports.addAll(listZone);
			}
		}

		return listTempReports;
	}

	/**
	 * Works like the zone version, but matches on the project code and compares case-sensitively.
	 */
	private List<InnerProjectTrackingReport> getSortByDatePorjects(List<InnerProjectTrackingReport> listReports) {
		List<InnerProjectTrackingReport> listTempReports = new ArrayList<InnerProjectTrackingReport>();
		for (String szProjectCode : listIssueSubCatName) {
			List<InnerProjectTrackingReport> listZone = new ArrayList<InnerProjectTrackingReport>();
			for (InnerProjectTrackingReport r : listReports) {
				if (r.getProject().getCode().equals(szProjectCode)) {
					if (listZone.size() == 0) {
						r.setHeader(true);
					}
					listZone.add(r);
				}
			}
			if (listZone.size() > 0) {
				InnerProjectTrackingReport r = listZone.get(0);
				listZone.set(0, r);
				listTempReports.addAll(listZone);
			}
		}

		return listTempReports;
	}

	/**
	 * Only the first report whose id matches case-insensitively gets the comment. It is placed
	 * first, so the newest comment comes first, and a new list is created when the report had
	 * none. No match leaves everything unchanged.
	 */
	private void setComments(Intent intent) {
		String projectTrackingId = intent.getStringExtra("project_tracking_id");
		InnerComment innerComment = (InnerComment)intent.getSerializableExtra("extra.comment");
		for (InnerProjectTrackingReport report: this.listReports) {
			if (!report.getId().equalsIgnoreCase(projectTrackingId)) {
				continue;
			}

			if (report.getComments() != null) {
				List<InnerComment> comments = report.getComments();
				comments.add(0, innerComment);
				report.setComments(comments);
			} else {
				List<InnerComment> comments = new ArrayList<InnerComment>();
				comments.add(innerComment);
				report.setComments(comments);
			}

			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	void InitControls() {
		tfTitle.setText(title);
		tfTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (elvReport.getExpandableListview() != null) {
					elvReport.getExpandableListview().smoothScrollToPosition(0);
				}
			}
		});
		// Every setRefreshing call in this activity ends up here. When online, it clears the lists
		// and paging state, pushes the emptied lists to the adapter so old rows disappear, and
		// drops the adapter so the next grouping rebinds. It then fetches page 1. When offline, it
		// only ends the refresh animation.
		elvReport.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				lNoIssues.setVisibility(View.GONE);
				if (!noInternet()) {
					resetPager();
					if (mAdapter != null) {
						mAdapter.setIssues(listIssueCatName, mapReportList);
						mAdapter.notifyDataSetChanged();
					}
					mAdapter = null;
					updateIssues();
				} else {
					setListUpdated();
				}
			}

		});

		elvReport.getExpandableListview().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
												View v, int groupPosition, int childPosition, long id) {
						// Returning false when offline leaves the click unconsumed, and no detail
						// screen opens.
						if (noInternet()) {
							return false;
						}

						LogTag.d("groupPosition " + groupPosition
								+ " - childPosition " + childPosition);
						InnerProjectTrackingReport item = mAdapter
								.getChild(groupPosition, childPosition);
						Intent i = new Intent(
								ViewProjectTrackingReportsActivity.this,
								ProjectTrackingDetailActivity.class);
						i.putExtra("data", item);
						startActivity(i);
						return true;
					}
				});

		// The chip bar starts hidden unless the no-issues-display preference is set.
		if(!UMApp.getApp().getPrefs().isNoIssuesDisplay()) {
			llExtraSortReport.setVisibility(View.GONE);
		}

		setSortingHeader();

	}

	/**
	 * Builds the server query from the activity fields and the shared filter. A single projectId
	 * takes precedence over the per-project flags. With mProjects holding three projects of which
	 * two are flagged, isAllselected becomes false and only those two ids are sent. With all three
	 * flagged, no project list is sent.
	 */
	@SuppressLint("NewApi")
	private void updateIssues() {
		if (noInternet())
			return;
		final UpdateProjectTrackinigReportTask task = new UpdateProjectTrackinigReportTask(this);
		if (projectId != null) {
			List<String> idProjects = new ArrayList<String>();
			idProjects.add(projectId);
			task.setProjects(idProjects);
		} else if (mProjects != null) {
			isAllselected = true;
			List<String> idProjects = new ArrayList<String>();
			for (Project model : mProjects) {
				if (!model.isFiltered()) {
					isAllselected = false;
				} else {
					idProjects.add(model.getId());
				}
			}
			if (!isAllselected) {
				task.setProjects(idProjects);
			}
		}
		// The page number comes from Prefs. resetPager sets it to 1, and the last-row handler
		// increases it.
		if (type != null)
			task.setType(type);
		task.setUserId(userId);
		task.setPage(UMApp.getApp().getPrefs().getLastQueriedPage());
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		// The date range is skipped while the project broadcast filter is active. Reversed bounds
		// are swapped, so the server always receives the start on or before the end.
		if (!isPrjectFiltered) {
			Date dateStart = filter.getDateStart();
			Date dateEnd = filter.getDateEnd();

			if (dateStart.after(dateEnd)) {
				Date tmp = dateEnd;
				dateEnd = dateStart;
				dateStart = tmp;
			}
			task.setStart_date(dateQueryFormat.format(dateStart));
			task.setEnd_date(dateQueryFormat.format(dateEnd));
		}

		// Zone ids and ward ids go into one list. If its size equals the total of zones and wards
		// in the DB, for example 4 + 10 = 14, it counts as no zone filter and is not sent. An
		// empty list sends nothing and leaves zoneFiltered as it was.
		List<String> zones = new ArrayList<String>();
		for (Zone zone : filter.getZones()) {
			zones.add(zone.getZoneId());
		}
		for (Ward ward : filter.getWards()) {
			zones.add(ward.getWardId());
		}
		if(zones.size() == CountAllWard + CountAllZone) {
			zoneFiltered = false;
		} else if (zones.size() > 0) {
			zoneFiltered = true;
			task.setZones(zones);
		}
		updateFilterIcon();
		// Each sort type maps to its server key, so grouping and server ordering follow the same
		// preference.
		if (UMApp.getApp().getPrefs().getReportSortType() == 0) {
			task.setSort("date");
		} else if (UMApp.getApp().getPrefs().getReportSortType() == 1) {
			task.setSort("datezone");
		} else if (UMApp.getApp().getPrefs().getReportSortType() == 2) {
			task.setSort("dateproject");
		}
		task.setListener(new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				// Error 104 carries a link in its message. A scheme is added when missing, and the
				// link opens in the browser. Error 302 logs the user out and returns to the home
				// screen. Error 409 marks the mobile number unverified and opens the profile
				// editor.
				if (!success && task.getError() != null) {
					if (task.getError().getCode() == 104) {
						String szLink = task.getError().getMessage();
						if (!szLink.startsWith("http://") && !szLink.startsWith("https://"))
							szLink = "http://" + szLink;

						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse(szLink));
						startActivity(i);
					} else if (task.getError().getCode() == 302) {
						final AlertDialog alert = new AlertDialog(
								ViewProjectTrackingReportsActivity.this);
						alert.setMessage(task.getError().getMessage());
						alert.setOkButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								UMApp.getApp().getPrefs().setLogged(false);
								Intent i = new Intent(ViewProjectTrackingReportsActivity.this,
										FieldAppHomeScreenActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
								finish();
							}
						});
						alert.show();
					} else if (task.getError().getCode() == 409) {
						UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);

						final AlertDialog alert = new AlertDialog(
								ViewProjectTrackingReportsActivity.this);
						alert.setMessage(task.getError().getMessage());
						alert.setOkButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								Intent i = new Intent(
										ViewProjectTrackingReportsActivity.this,
										EditProfileActivity.class);
								startActivity(i);
								finish();
							}
						});
						alert.show();
					}
				}
				// Only a successful, uncanceled result updates the timestamp and adds reports. A
				// last received page below 2 means a first page, so the accumulated list restarts.
				if (success && !canceled) {
					setLastUpdated(new Date());
					// we need to clear old list
					if (UMApp.getApp().getPrefs().getLastReceivedPage() < 2)
						reports.clear();
					reports.addAll(task.getReports());
					listReports.addAll(task.getReports());
				}
				// Regrouping and ending the refresh run on every outcome, including failure, so
				// the spinner and progress bar always stop.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new RefreshIssueListTask().execute();
				} else {
					new RefreshIssueListTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}

				elvReport.onRefreshComplete();
				issuesProgressBar.setVisibility(View.GONE);
			}
		});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[0]);
		}

	}

	/**
	 * Opens the zone picker. Its result is read in onActivityResult under RC_GET_ZONES.
	 */
	public void selectZone(View view) {
		Intent _intent = new Intent(this, SelectZoneActivity.class);
		startActivityForResult(_intent, RC_GET_ZONES);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The initial load happens on the first resume only. With nothing loaded yet it fetches
		// directly behind the progress bar. Otherwise it goes through pull-to-refresh. When
		// offline, nothing loads, and later resumes do not retry.
		if (!updated) {
			updated = true;
			if (EnvironmentUtils.isNetworkConnected()) {
				if (reports.size() == 0) {
					lNoIssues.setVisibility(View.GONE);
					issuesProgressBar.setVisibility(View.VISIBLE);
					updateIssues();
				} else {
					elvReport.setRefreshing();
				}
			}
		}
	}

	public void showAllIssuesClick(View view) {
		lNoIssues.setVisibility(View.GONE);
		resetFilterClick(view);
	}

	/**
	 * The checkbox state is flipped here and saved to prefs, and the filter icon is updated from
	 * all active filters.
	 */
	public void onUsernameCategoryPreferenceChanged(View view) {
		cbCategoryUsernamePreference
				.setChecked(!cbCategoryUsernamePreference.isChecked());
		UMApp.getApp().getPrefs()
				.setUsernameCategoryPreference(cbCategoryUsernamePreference.isChecked());
		updateFilterIcon();
	}

	/**
	 * Clears every filter: author, zone, date and both project modes. It marks every known project
	 * as included, resets the shared filter through reset(this, true) and saves it. A failed save
	 * is rethrown unchecked, so the label updates and the reload below do not run.
	 */
	public void resetFilterClick(View view) {
		dateFiltered = false;
		projectId = null;
		isAllselected = true;
		isPrjectFiltered = false;
		userId = null;
		zoneFiltered = false;
		if (mProjects != null) {
			for (Project model: mProjects) {
				model.setFiltered(true);
			}
		}
		textSelectedProject.setText(R.string.show_all_projects);
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		try {
			filter.reset(this, true);
			UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}
		tfStartDate.setText(dateFormat.format(filter.getDateStart()));
		tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
		showDateDifference();
		tfZone.setText(R.string.show_all_zones);
		slidingMenu.showContent();
		cbCategoryUsernamePreference.setChecked(false);
		// onFilterChanged clears the list and starts the reload with the reset filter.
		onFilterChanged();
	}

	/**
	 * Closing the panel fires the close listener set in initMenu, and that listener saves and
	 * applies any pending filter change.
	 */
	public void onApplyFilterClicked(View view) {
		slidingMenu.showContent();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu and only leaves the screen when no menu is showing.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else
			super.onBackPressed();
	}

	public void onBackClick(View view) {
		finish();

	}

	/**
	 * Ends the pull-to-refresh shortly after, without loading anything.
	 */
	private void setListUpdated() {
		// The handler is created on the calling thread, the UI thread in this activity, so the
		// refresh ends there after 100 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				elvReport.onRefreshComplete();
			}
		}, 100);
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Stores the time as whole seconds in an int preference; 12,345,678 ms becomes 12,345. The
	 * label is then rebuilt from the stored value.
	 */
	private void setLastUpdated(Date date) {
		int seconds = (int) (date.getTime() / 1000);
		UMApp.getApp().getPrefs().setLastUpdated(seconds);
		setLastUpdated();
	}

	private void setLastUpdated() {
		String prefix = getResources().getString(R.string.last_updated);
		int seconds = UMApp.getApp().getPrefs().getLastUpdated();
		// The value is cast to long before multiplying, since seconds × 1000 exceeds the int range
		// for present-day times.
		Date mDate = new Date(((long) seconds) * 1000);
		String label = prefix + " "
				+ SimpleDateFormat.getDateTimeInstance().format(mDate);
		elvReport.setLastUpdatedLabel(label);
	}

	/**
	 * Tapping the tab that is already selected does nothing. Otherwise the new sort type is saved
	 * before setRefreshing, so both the server query and getIssues use it. During a refresh the
	 * change is refused with a toast.
	 */
	public void onIssueSortChange(View view) {
		Prefs prefs = UMApp.getApp().getPrefs();
		int sortType = UMApp.getApp().getPrefs().getReportSortType();
		if (view.getId() == R.id.llSortDate && sortType != 0) {
			if (!elvReport.isRefreshing()) {
				prefs.setReportSortType(0);
				elvReport.setRefreshingLabel("Applying Filter...");
				elvReport.setRefreshing();
				setSortingHeader();
			} else {
				Toast.makeText(this, "Please Wait. Applying Filter.",
						Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == R.id.llSortDateZone && sortType != 1) {
			if (!elvReport.isRefreshing()) {
				prefs.setReportSortType(1);
				elvReport.setRefreshingLabel("Applying Filter...");
				elvReport.setRefreshing();
				setSortingHeader();
			} else {
				Toast.makeText(this, "Please Wait. Applying Filter.",
						Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == R.id.llSortDateProject && sortType != 2) {
			if (!elvReport.isRefreshing()) {
				prefs.setReportSortType(2);
				elvReport.setRefreshingLabel("Applying Filter...");
				elvReport.setRefreshing();
				setSortingHeader();
			} else {
				Toast.makeText(this, "Please Wait. Applying Filter.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Highlights the tab for the stored sort type. A value outside 0 to 2 leaves the tab styles
	 * unchanged.
	 */
	private void setSortingHeader() {
		int sortType = UMApp.getApp().getPrefs().getReportSortType();
		switch (sortType) {
			case 0: {
				tvSortDate.setTextColor(Color.parseColor("#0079ff"));
				tvSortDateZone.setTextColor(Color.parseColor("#555555"));
				tvSortDateProject.setTextColor(Color.parseColor("#555555"));
				llSortDate
						.setBackgroundResource(R.drawable.tab_selected_customblue);
				llSortDateZone
						.setBackgroundResource(R.drawable.tab_unselected_customblue);
				llSortDateProject
						.setBackgroundResource(R.drawable.tab_unselected_customblue);
				break;
			}
			case 1: {
				tvSortDate.setTextColor(Color.parseColor("#555555"));
				tvSortDateZone.setTextColor(Color.parseColor("#0079ff"));
				tvSortDateProject.setTextColor(Color.parseColor("#555555"));
				llSortDate
						.setBackgroundResource(R.drawable.tab_unselected_customblue);
				llSortDateZone
						.setBackgroundResource(R.drawable.tab_selected_customblue);
				llSortDateProject
						.setBackgroundResource(R.drawable.tab_unselected_customblue);
				break;
			}
			case 2: {
				tvSortDate.setTextColor(Color.parseColor("#555555"));
				tvSortDateZone.setTextColor(Color.parseColor("#555555"));
				tvSortDateProject.setTextColor(Color.parseColor("#0079ff"));
				llSortDate
						.setBackgroundResource(R.drawable.tab_unselected_customblue);
				llSortDateZone
						.setBackgroundResource(R.drawable.tab_unselected_customblue);
				llSortDateProject
						.setBackgroundResource(R.drawable.tab_selected_customblue);
				break;
			}
		}
	}

	public void btnBackClick(View view) {
		finish();
	}

	/**
	 * Toggles the right-hand filter panel and closes the left menu if it is open. Closing the
	 * panel saves the filter if it changed and applies it. A failed save is only logged, and the
	 * change is still applied.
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
				app.getSearchFilter().setChanged(false);
				onFilterChanged();
			}
		} else {
			slidingMenu.showSecondaryMenu();
		}
	}

	/**
	 * Clears the paging state and shows the emptied lists, then starts a refresh that reloads
	 * through onRefresh. The zone chip and filter icon are updated afterward, and the filter's
	 * changed flag is cleared so the same edit is not applied twice.
	 */
	private void onFilterChanged() {
		resetPager();
		lNoIssues.setVisibility(View.GONE);
		elvReport.setRefreshingLabel("Applying Filters...");
		if (mAdapter != null) {
			mAdapter.setIssues(listIssueCatName, mapReportList);
			mAdapter.notifyDataSetChanged();

		}
		elvReport.setRefreshing();

		onZoneSortChange();
		updateFilterIcon();
		UMApp app = UMApp.getApp();
		if (app.getSearchFilter().isChanged()) {
			app.getSearchFilter().setChanged(false);
		}
	}

	/**
	 * Starts from SearchFilter.isDefault. Any active date filter (outside project mode), single
	 * project, project subset, zone filter, author filter or checked username option switches the
	 * icon to its non-default drawable. An active date filter also shows the date chip with the
	 * range text from the panel labels.
	 */
	private void updateFilterIcon() {
		boolean isDefaultFilter = UMApp.getApp().getSearchFilter()
				.isDefault();
		dateFiltered = UMApp.getApp().isDateFiltered();
		if (dateFiltered && !isPrjectFiltered) {
			llExtraSortReport.setVisibility(View.VISIBLE);
			llDateReportSort.setVisibility(View.VISIBLE);
			tvDate.setText(tfStartDate.getText().toString() + " - "
					+ tfEndDate.getText().toString());
			isDefaultFilter = false;
		}
		if (projectId != null) {
			isDefaultFilter = false;
		}
		if (!isAllselected) {
			isDefaultFilter = false;
		}
		if (zoneFiltered) {
			isDefaultFilter = false;
		}
		if (userId != null) {
			isDefaultFilter = false;
		}
		isDefaultFilter = cbCategoryUsernamePreference.isChecked() ? false
				: isDefaultFilter;
		int drawableResId = R.drawable.home_filter_default;
		if (isDefaultFilter) {
			drawableResId = R.drawable.home_filter;
		}

		ibFilter.setImageResource(drawableResId);
	}

	/**
	 * Clears the lists under the activity's monitor, the same lock that RefreshIssueListTask holds
	 * while grouping. The next query then starts at page 1. A page count of 0 keeps the last-row
	 * handler from paging until a server result sets the count.
	 */
	private void resetPager() {
		synchronized (this) {
			listReports.clear();
			listIssueCatName.clear();
			mapReportList.clear();
		}
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
	}

	/**
	 * Closes the filter panel if it is open. It then returns to the content when the menu view is
	 * not shown, and otherwise opens the left menu.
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
	 * The menu slides the content from both sides, with the filter panel on the right. The close
	 * listener means that every way of closing a menu saves and applies a changed filter. A DB
	 * failure while building the panel is rethrown unchecked. The changed flag is cleared at the
	 * end so that setup itself does not count as a change.
	 */
	private void initMenu() {
		// configure the SlidingMenu
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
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
		if (filter == null)
			try {
				filter = getFilterView();
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
				throw new RuntimeException(e);
			}
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		ivBack.setVisibility(View.VISIBLE);
		slidingMenu.setSecondaryMenu(filter);
		updateFilterIcon();
		UMApp app = UMApp.getApp();
		if (app.getSearchFilter().isChanged()) {
			app.getSearchFilter().setChanged(false);
		}
	}

	/**
	 * Inflates the filter panel, hides its search box and done button, and stores the labels and
	 * checkbox in fields that other methods rely on. It also loads the zone and ward totals and
	 * builds the zone label. It fills in a default date range when either bound is missing.
	 */
	private View getFilterView() throws SQLException {
		LayoutInflater inflater = getLayoutInflater();
		View filter = inflater.inflate(R.layout.filter_project_tracking, null);
		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

		textSelectedProject = (TypefaceTextView) filter.findViewById(R.id.textSelectedProject);
		tfZone = (TypefaceTextView) filter.findViewById(R.id.tfZone);
		llSettings = (LinearLayout) filter.findViewById(R.id.llSettings);

		EditText edSearch = (EditText) filter.findViewById(R.id.edSearch);
		edSearch.setVisibility(View.GONE);
		TypefaceTextView btnDone = (TypefaceTextView) filter.findViewById(R.id.btnDone);
		btnDone.setVisibility(View.GONE);

		tfStartDate = (TypefaceTextView) filter.findViewById(R.id.tfStartDate);
		tfEndDate = (TypefaceTextView) filter.findViewById(R.id.tfEndDate);
		tfDateCount = (TypefaceTextView) filter.findViewById(R.id.tfDateCount);
		this.cbCategoryUsernamePreference = (CheckBox) filter.findViewById(R.id.cbCategoryUsernamePreference);
		this.cbCategoryUsernamePreference.setChecked(UMApp.getApp()
				.getPrefs().getUsernameCategoryPreference());

		List<Zone> zones = UMApp.getApp().getDbHelper().getAll(Zone.class);
		List<Ward> wards = UMApp.getApp().getDbHelper().getAll(Ward.class);
		String name = "";
		List<Ward> listTempWards = searchFilter.getSelectedWard();
		String wardName = "";
		CountAllZone = zones.size();
		CountAllWard = wards.size();
		// No selection, or every zone selected, shows the show-all label. Otherwise the label
		// lists the selected zone names. Selecting "North" and "East" gives "North;East;", which
		// is trimmed to "North;East".
		if (searchFilter.getZones().size() == 0
				&& searchFilter.getWards().size() == 0) {
			name = getString(R.string.show_all_zones);
		} else if (searchFilter.getZones().size() == zones.size()) {
			name = getString(R.string.show_all_zones);
		} else {
			// countSelectedWards counts selected wards, and wardName keeps the first one's name
			// for the single-ward label.
			for (Ward ward: listTempWards) {
				countSelectedWards++;
				if(countSelectedWards == 1)
					wardName = ward.getName();
			}
			for (Zone zone : searchFilter.getZones()) {
				name += String.format("%s;", zone.getName());
			}
			// With wards but no zones selected, only the first ward's zone name is used, because
			// the loop breaks after one pass. If that zone is not in the DB, the label stays
			// empty.
			if(TextUtils.isEmpty(name)) {
				for (Ward ward : listTempWards) {
					Zone tempZone = null;
					for (int i = 0; i < zones.size(); i++) {
						if(ward.getZoneId().equalsIgnoreCase(zones.get(i).getZoneId())) {
							tempZone = zones.get(i);
							break;
						}
					}
					if(tempZone != null)
						name += String.format("%s;", tempZone.getName());
					break;
				}
			}
			if (!TextUtils.isEmpty(name)) {
				name = name.substring(0, name.length() - 1);
			}
		}

		tfZone.setText(name);

		// A missing bound becomes a range from seven days before now up to now.
		if (searchFilter.getDateStart() == null
				|| searchFilter.getDateEnd() == null) {
			Calendar start = Calendar.getInstance();
			searchFilter.setDateEnd(start.getTime());
			start.add(Calendar.DATE, -7);
			searchFilter.setDateStart(start.getTime());
		}

		tfStartDate.setText(dateFormat.format(searchFilter.getDateStart()));
		tfEndDate.setText(dateFormat.format(searchFilter.getDateEnd()));

		showDateDifference();
		tfZone.setText(name);
		// countSelectedWards stays 0 on the show-all path, so userSelectedZone remains null and no
		// zone chip is built.
		if (countSelectedWards == 1) {
			userSelectedZone = tfZone.getText().toString() + "-" + wardName;
		} else if(countSelectedWards > 1) {
			userSelectedZone = "Selected Wards (" + countSelectedWards + ")";
		}

		if (countSelectedWards > 0)
			onZoneSortChange();

		// The "mine" type hides the settings block in the panel.
		if (type != null && type.equalsIgnoreCase("mine")) {
			llSettings.setVisibility(View.GONE);
		} else {
			llSettings.setVisibility(View.VISIBLE);
		}
		return filter;
	}

	/**
	 * When a zone selection label exists and the panel shows the show-all label, the zone filter
	 * and its chip are cleared, and the bar is hidden if no author or date filter remains.
	 * Otherwise the chip shows the selection label. Without a selection label, the bar is hidden
	 * only when no filter is active at all.
	 */
	private void onZoneSortChange() {

		if (userSelectedZone != null) {
			if (tfZone.getText().toString()
					.equalsIgnoreCase(getResources().getString(R.string.show_all_zones))) {
				if (userId == null && !dateFiltered) {
					llExtraSortReport.setVisibility(View.GONE);
				}
				tfZone.setText(R.string.show_all_zones);
				llZoneReportSort.setVisibility(View.GONE);
				userSelectedZone = null;
				zoneFiltered = false;
			} else {
				llZoneReportSort.setVisibility(View.VISIBLE);
				llExtraSortReport.setVisibility(View.VISIBLE);
				tvZoneName.setText("" + userSelectedZone);
			}
		} else {
			if (userId == null && !dateFiltered && !zoneFiltered) {
				llExtraSortReport.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Follows the same steps and visibility rules as onZoneSortChange.
	 */
	private void onProjectSortChange() {
		if (userSelectedZone != null) {
			if(tfZone.getText().toString().equalsIgnoreCase(getResources().getString(R.string.show_all_zones))) {
				if (userId == null && !dateFiltered) {
					llExtraSortReport.setVisibility(View.GONE);
				}
				this.tfZone.setText(R.string.show_all_zones);
				this.llZoneReportSort.setVisibility(View.GONE);
				this.userSelectedZone = null;
				zoneFiltered = false;
			} else {
				llZoneReportSort.setVisibility(View.VISIBLE);
				llExtraSortReport.setVisibility(View.VISIBLE);
				tvZoneName.setText("" + userSelectedZone);
			}
		} else {
			if (userId == null && !dateFiltered && !zoneFiltered) {
				llExtraSortReport.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the current project list (null before the first pick), the single project id and the
	 * all-selected flag to the picker.
	 */
	public void onProjectClick(View view) {
		Intent intent = new Intent(this, SelectProjectActivity.class);
		intent.putExtra("project_data", mProjects);
		intent.putExtra("project_id", projectId);
		intent.putExtra("is_all_selected", isAllselected);
		startActivityForResult(intent, RC_GET_PROJECTS);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A project result clears the single-project mode and reads the returned flags. Included
		// projects A and B, with C excluded, give the label "A,B". No reload starts here; the next
		// updateIssues call uses the new selection.
		if (resultCode == RC_GET_PROJECTS) {
			projectId = null;
			mProjects = (ArrayList<Project>) data.getExtras().getSerializable("project_data");
			isAllselected = true;
			String projectCodes = "";
			for (Project model: mProjects) {
				if (!model.isFiltered()) {
					isAllselected = false;
				} else {
					projectCodes += model.getCode() + ",";
				}
			}
			if (!isAllselected) {
				textSelectedProject.setText(projectCodes.substring(0, projectCodes.length() - 1));
			} else {
				textSelectedProject.setText(R.string.show_all_projects);
			}
			isPrjectFiltered = false;
		}
		// A zone result builds the chip text the same way getFilterView does. A count of 0 falls
		// into the else branch and gives "Selected Wards (0)".
		if (resultCode == RC_GET_ZONES) {
			String tfZoneText = data.getExtras().getString("extra_request");
			tfZone.setText(tfZoneText);
			countSelectedWards = data.getExtras().getInt("extra_ward_count",0);
			if (countSelectedWards == 1) {
				String wardName = data.getExtras().getString("extra_ward_name");
				userSelectedZone = tfZoneText + "-" + wardName;
			} else {
				userSelectedZone = "Selected Wards (" + countSelectedWards + ")";
			}
		}
	}

	/**
	 * Clears the author filter and reloads. The bar stays visible only while a date or zone filter
	 * remains.
	 */
	public void onResetUserSortingClicked(View view) {
		if (!elvReport.isRefreshing()) {
			elvReport.setRefreshingLabel("Applying Filters...");
			if (!dateFiltered && !zoneFiltered) {
				llExtraSortReport.setVisibility(View.GONE);
			}
			llUserReportSort.setVisibility(View.GONE);
			userId = null;
			elvReport.setRefreshing();
		} else {
			Toast.makeText(this, "Please Wait. Applying Filter.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Clears the shared filter's zone and ward selection. Any failure is only logged, and the chip
	 * reset and reload still run. The user-selected category sort preference is turned off as
	 * well.
	 */
	public void onResetZoneWardSortingClicked(View view) {
		if (!elvReport.isRefreshing()) {
			try {
				UMApp.getApp().getSearchFilter().resetSelectedZoneWards();
			} catch (Exception ex) {
				LogTag.e(ex.getMessage());
				ex.printStackTrace();
			}
			elvReport.setRefreshingLabel("Applying Filters...");
			if (userId == null && !dateFiltered) {
				llExtraSortReport.setVisibility(View.GONE);
			}
			tfZone.setText(R.string.show_all_zones);
			llZoneReportSort.setVisibility(View.GONE);
			UMApp.getApp().getPrefs().setUserSelectedCategorySort(false);
			userSelectedZone = null;
			zoneFiltered = false;
			elvReport.setRefreshing();
		} else {
			Toast.makeText(this, "Please Wait. Applying Filter.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Restores the default dates, updates both labels and reloads. The bar stays visible only
	 * while an author or zone filter remains.
	 */
	public void onResetDateSortingClicked(View view) {
		if (!elvReport.isRefreshing()) {
			SearchFilter filter = UMApp.getApp().getSearchFilter();
			filter.resetDates();
			tfStartDate.setText(dateFormat.format(filter.getDateStart()));
			tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
			dateFiltered = false;
			elvReport.setRefreshingLabel("Applying Filters...");
			if (userId == null && !zoneFiltered) {
				llExtraSortReport.setVisibility(View.GONE);
			}
			llDateReportSort.setVisibility(View.GONE);
			elvReport.setRefreshing();
		} else {
			Toast.makeText(this, "Please Wait. Applying Filter.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens a picker at the current start or end date, depending on which row was tapped. Calendar
	 * and DatePicker both count months from 0, so the values compare directly. dateFiltered
	 * becomes true only when the picked day differs, but once true it stays true, so later picks
	 * also mark the filter changed. The new date keeps the current time of day.
	 */
	public void selectDate(final View view) {
		final Calendar calBefore = Calendar.getInstance();
		final SearchFilter filter = UMApp.getApp().getSearchFilter();
		if (view.getId() == R.id.llStartDate) {
			calBefore.setTime(filter.getDateStart());
		} else if (view.getId() == R.id.llEndDate) {
			calBefore.setTime(filter.getDateEnd());
		}
		DatePickerDialog picker = new DatePickerDialog(
				ViewProjectTrackingReportsActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datePicker, int year,
										  int monthOfYear, int dayOfMonth) {

						if (calBefore.get(Calendar.YEAR) != year) {
							dateFiltered = true;
						} else if (calBefore.get(Calendar.MONTH) != monthOfYear) {
							dateFiltered = true;
						} else if (calBefore.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
							dateFiltered = true;
						}
						Calendar calNew = Calendar.getInstance();
						calNew.set(Calendar.YEAR, year);
						calNew.set(Calendar.MONTH, monthOfYear);
						calNew.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String szSelectDate = dateFormat.format(calNew.getTime());

						if (view.getId() == R.id.llStartDate) {
							filter.setDateStart(calNew.getTime());
							tfStartDate.setText(szSelectDate);
						} else if (view.getId() == R.id.llEndDate) {
							filter.setDateEnd(calNew.getTime());
							tfEndDate.setText(szSelectDate);
						}
						if (dateFiltered) {
							UMApp.getApp().getSearchFilter()
									.setChanged(true);
						}
						showDateDifference();
					}
				}, calBefore.get(Calendar.YEAR),
				calBefore.get(Calendar.MONTH),
				calBefore.get(Calendar.DAY_OF_MONTH));
		picker.show();
	}

	/**
	 * Scans a copy and removes the first report with a matching id from listReports; the index is
	 * the same in both lists. An emptied list resets the paging state and clears the adapter in
	 * place. Otherwise the adapter is dropped, so the regrouping binds a new one.
	 */
	private void deleteReport(String projectTrackingId) {
		List<InnerProjectTrackingReport> listData = new ArrayList<InnerProjectTrackingReport>();
		listData.addAll(listReports);
		for (int i = 0; i < listData.size(); i++) {
			InnerProjectTrackingReport model = listData.get(i);
			if (model.getId().equalsIgnoreCase(projectTrackingId)) {
				listReports.remove(i);
				lNoIssues.setVisibility(listReports.size() == 0 ? View.VISIBLE : View.GONE);
				break;
			}
		}
		if(listReports.size() == 0) {
			resetPager();
			if (mAdapter != null) {
				mAdapter.setIssues(listIssueCatName, mapReportList);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mAdapter = null;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new RefreshIssueListTask().execute();
		} else {
			new RefreshIssueListTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}

	/**
	 * Joins the trimmed, capitalized first and last names with no separator.
	 */
	private String getAuthor(InnerProjectTrackingReport tracking_report) {
		return String.format("%s%s", UMApp.capitalize(tracking_report.getUser().getFirst_name().trim()),
				UMApp.capitalize(tracking_report.getUser().getLast_name().trim()));
	}

	/**
	 * onPreExecute snapshots listReports on the UI thread, doInBackground groups the snapshot
	 * under the activity's lock, and onPostExecute binds or updates the adapter on the UI thread.
	 */
	private class RefreshIssueListTask extends AsyncTask<Void, Void, HashMap<String, List<InnerProjectTrackingReport>>> {
		private List<InnerProjectTrackingReport> mListReports;
		private List<String> mCatNames;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the run started from onCreate, before the first resume, takes this branch.
			if (!updated) {
				resetPager();
			}
			mListReports = new ArrayList<InnerProjectTrackingReport>();
			mListReports.addAll(listReports);
			lNoIssues.setVisibility(mListReports.size() == 0 ? View.VISIBLE: View.GONE);
		}

		@Override
		protected HashMap<String, List<InnerProjectTrackingReport>> doInBackground(Void... params) {
			synchronized (ViewProjectTrackingReportsActivity.this) {
				// An empty snapshot keeps the previous map, which resetPager has already emptied
				// whenever it ran first.
				if (mListReports.size() > 0) {
					mapReportList = getIssues(mListReports);
				}
				mCatNames = listIssueCatName;
				return mapReportList;
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, List<InnerProjectTrackingReport>> result) {
			super.onPostExecute(result);
			synchronized (ViewProjectTrackingReportsActivity.this) {
				listIssueCatName = mCatNames;
			}
			// The first non-empty result creates the adapter, wraps it for the pull-to-refresh
			// list and expands every group. A page count of 0 means the count is unknown and no
			// further page is fetched.
			if (mAdapter == null && result.size() > 0) {
				boolean myReports = type != null && type.equalsIgnoreCase("mine");
				mAdapter = new ProjectTrackingReportAdapter(ViewProjectTrackingReportsActivity.this, listIssueCatName, result, myReports);
				WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
				elvReport.getExpandableListview().setAdapter(wrapperAdapter);
				for (int i = 0; i < listIssueCatName.size(); i++) {
					elvReport.getExpandableListview().expandGroup(i);
				}

				mAdapter.setLastPageHandler(new ProjectTrackingReportAdapter.IEndlessAdapter() {
					@Override
					public void onLastRowShown() {
						Prefs prefs = UMApp.getApp().getPrefs();
						int lastQueryPage = prefs.getLastQueriedPage();
						int max = prefs.getPagesCount();
						// With a page count of 3 and a last queried page of 1, reaching the last
						// row queries page 2. Once page 3 is queried, paging stops.
						if (max > 0 && lastQueryPage < max) {
							prefs.setLastQueriedPage(++lastQueryPage);
							updateIssues();
						}
					}
				});

				mAdapter.setUserWisePageHandler(new ProjectTrackingReportAdapter.IUserWiseSortAdapter() {
					@Override
					public void onIssueAuthorClick(InnerProjectTrackingReport issue) {
						// With the username-category preference on and no refresh running, the
						// first author tap sets the author filter and reloads. Further taps do
						// nothing until the filter is cleared. During a refresh the tap shows a
						// toast. With the preference off, the tap opens the report's detail
						// screen.
						if (!elvReport.isRefreshing() && UMApp.getApp().getPrefs().getUsernameCategoryPreference()) {
							if(userId == null) {
								userId = issue.getUserId();
								tvUserName.setText(getAuthor(issue));
								elvReport.setRefreshingLabel("Applying Filters...");
								llExtraSortReport.setVisibility(View.VISIBLE);
								llUserReportSort.setVisibility(View.VISIBLE);
								elvReport.setRefreshing();
							}
						} else if(UMApp.getApp().getPrefs().getUsernameCategoryPreference()) {
							Toast.makeText(ViewProjectTrackingReportsActivity.this, "Please Wait. Applying Filter.",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent i = new Intent(ViewProjectTrackingReportsActivity.this, ProjectTrackingDetailActivity.class);
							i.putExtra("data", issue);
							startActivity(i);
						}
					}
				});

			} else if (result.size() > 0 && mAdapter !=null) {
				mAdapter.setIssues(listIssueCatName, result);
				for (int i = 0; i < listIssueCatName.size(); i++) {
					elvReport.getExpandableListview().expandGroup(i);
				}
			} else if(mAdapter != null && result.size() == 0) {
				resetPager();
				mAdapter.setIssues(listIssueCatName, mapReportList);
				mAdapter.notifyDataSetChanged();
			}

			Prefs prefs = UMApp.getApp().getPrefs();
			// When the no-issues preference is set, the empty view follows the result. Otherwise
			// the chip bar is recomputed.
			if(prefs.isNoIssuesDisplay()) {
				prefs.setNoIssuesDisplay(true);
				lNoIssues.setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);
			} else {
				changeExtraSortUI();
			}

			// The sort tabs are hidden whenever there is nothing to show.
			llIssueSorting.setVisibility(result.size() == 0 ? View.GONE: View.VISIBLE);

			// Restores the default refresh label, because several filter paths set "Applying
			// Filters..." before calling setRefreshing.
			String label = getResources().getString(R.string.loading);
			elvReport.setRefreshingLabel(label);
		}
	}

	/**
	 * Both bounds are rounded through the yyyy-MM-dd format to drop the time of day. The absolute
	 * difference is then rounded to whole days, so a 23- or 25-hour day still counts as one. The
	 * count is inclusive: bounds seven days apart show "Days: 8". Any failure is only printed, and
	 * the label keeps its previous text.
	 */
	private void showDateDifference() {
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		try {

			Date oldDate = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateStart()));
			Date nowDate = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateEnd()));
			long differenceInMillis = (nowDate.compareTo(oldDate) > 0) ? (nowDate.getTime() - oldDate.getTime()) : (oldDate.getTime() - nowDate.getTime());
			long differenceInDays = Math.round(differenceInMillis / (1000.0 * 60 * 60 * 24));
			System.out.print(differenceInDays + " days, ");
			tfDateCount.setText("Days: " + (differenceInDays + 1));
		} catch (ParseException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "project_id" extra is matched against report ids. Only the first match loses its
	 * comments, and the adapter is notified for it.
	 */
	private void removeComments(Intent intent) {
		String projectTrackingId = intent.getStringExtra("project_id");
		for (InnerProjectTrackingReport report: listReports) {
			if (projectTrackingId.equalsIgnoreCase(report.getId())) {
				mAdapter.notifyDataSetChanged();
				report.setComments(new ArrayList<InnerComment>());
				break;
			}
		}
	}

}
