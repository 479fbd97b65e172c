/*
 * Shows one of several report lists in an expandable list grouped by day. It loads pages from the
 * server and appends each one as the last row comes into view. listIssues holds every loaded
 * report, and showIssues rebuilds the adapter's groups from it alone. The Prefs paging counters,
 * reset in onCreate, decide in onLastRowShown whether another page is requested. In the send-mail
 * list, the selected count comes from the issues' selected flags, a local "reset_selection"
 * broadcast clears those flags, and onSendMailClick copies the selected reports into the database
 * before opening the mail screen.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.ViewReportAdapter;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;
import com.fendevel.smartcity311.model.FailedReports;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateReportTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Prefs;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The field report lists opened from FieldReportMenuActivity, RequestTypeActivity and
 * UniqueUserActivity. "extra.type" picks the list: none for the staff reports, "reported" (mine),
 * "commented", "my_bookmark", or "send_mail_reports", where reports are ticked and sent by email
 * through RCFSendMailActivity. "user_id" narrows the list to one officer. Reports come page by page
 * from UpdateReportTask, grouped by day, and a report opens in CitizenIssueDetailActivity.
 */
public class ViewReportsActivity extends Activity implements ViewReportAdapter.IEndlessAdapter {

	/**
	 * Extra keys for the list type and for whether the task asks for reports, both read once in
	 * onCreate.
	 */
	public static final String EXTRA_TYPE = "extra.type";
	public static final String EXTRA_IS_REPORT = "extra.is.report";
	/**
	 * The one list type that shows the selection bar and the send button.
	 */
	private static final String TYPE_SEND_MAIL = "send_mail_reports";

	private TextView tfTitle;
	private TextView tvUserName;
	private ExpandableListView lvReports;
	private TextView tvNoReports;
	private ProgressBar issuesProgressBar;
	private View llSendMail;
	private TextView tfSelectedCount;

	private String reportType;
	private String userId;
	/**
	 * Stays true when the extra is absent, since getBoolean is given true as its default.
	 */
	private boolean isReport = true;

	/**
	 * Holds every report loaded so far across all pages: page 1 replaces its contents and later
	 * pages append.
	 */
	private final List<Issue> listIssues = new ArrayList<Issue>();
	private ViewReportAdapter mAdapter;
	private UpdateReportTask updateReportTask;
	/**
	 * The last page that loaded successfully; the next request asks for currentPage + 1.
	 */
	private int currentPage = 1;
	/**
	 * Formats each report's date into its day header, with Locale.ENGLISH keeping month names in
	 * English.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);

	/**
	 * Clears every tick in the adapter, redraws, then refreshes the counter. It listens from
	 * onCreate until onDestroy.
	 */
	private BroadcastReceiver resetSelectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter != null) {
				mAdapter.resetListSelection();
				mAdapter.notifyDataSetChanged();
			}
			showSelectedCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_reports);

		tfTitle = (TextView) findViewById(R.id.tfTitle);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		lvReports = (ExpandableListView) findViewById(R.id.lvReports);
		tvNoReports = (TextView) findViewById(R.id.tvNoReports);
		issuesProgressBar = (ProgressBar) findViewById(R.id.issuesProgressBar);
		llSendMail = findViewById(R.id.llSendMail);
		tfSelectedCount = (TextView) findViewById(R.id.tfSelectedCount);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tfTitle.setText(extras.getString("title"));
			reportType = extras.getString(EXTRA_TYPE);
			userId = extras.getString("user_id");
			isReport = extras.getBoolean(EXTRA_IS_REPORT, true);
			if (extras.containsKey("user_name")) {
				tvUserName.setText(extras.getString("user_name"));
			}
		}
		// The officer name shows only for a one-officer list, and the send bar only for the
		// send-mail type.
		tvUserName.setVisibility(userId != null ? View.VISIBLE : View.GONE);
		llSendMail.setVisibility(TYPE_SEND_MAIL.equals(reportType) ? View.VISIBLE : View.GONE);

		// The adapter starts empty, and the boolean marks whether this is the user's own
		// "reported" list.
		mAdapter = new ViewReportAdapter(this, new ArrayList<String>(), new HashMap<String, List<Issue>>(),
				"reported".equals(reportType), reportType);
		// Registers this activity for the onLastRowShown and onReportSelected callbacks.
		mAdapter.setLastPageHandler(this);
		lvReports.setAdapter(mAdapter);
		lvReports.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning false leaves the click unhandled when there is no connection.
				if (CheckupUtils.noInternet(ViewReportsActivity.this))
					return false;
				Issue issue = mAdapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(ViewReportsActivity.this, CitizenIssueDetailActivity.class);
				intent.putExtra("extra.issue.id", issue.getIssueId());
				intent.putExtra("extra.id", issue.getId());
				// The user's own lists act as "my_stuff", the staff and send-mail lists as "staff_reports".
				intent.putExtra("parent_action", reportType == null || TYPE_SEND_MAIL.equals(reportType) ? "staff_reports" : "my_stuff");
				startActivity(intent);
				return true;
			}
		});

		// Paired with the unregister in onDestroy, so the manager stops holding this activity's
		// receiver once the activity is destroyed.
		LocalBroadcastManager.getInstance(this).registerReceiver(resetSelectionReceiver, new IntentFilter("reset_selection"));

		Prefs prefs = UMApp.getApp().getPrefs();
		// Zeroing the shared paging counters keeps values left by an earlier list from letting
		// onLastRowShown request pages before the first load finishes.
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
		loadReports(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A report deleted or unbookmarked on the detail screen leaves the bookmark list.
		if (CitizenIssueDetailActivity.isDeletedEventFired && CitizenIssueDetailActivity.selectedIssueId != null
				&& "my_bookmark".equals(reportType)) {
			// Walks backwards so a removal never shifts an index still to be checked, which
			// removes every matching entry, duplicates included.
			for (int i = listIssues.size() - 1; i >= 0; i--) {
				if (CitizenIssueDetailActivity.selectedIssueId.equals(listIssues.get(i).getIssueId()))
					listIssues.remove(i);
			}
			// Clearing the static flags makes the removal happen once, not on every later resume.
			CitizenIssueDetailActivity.isDeletedEventFired = false;
			CitizenIssueDetailActivity.selectedIssueId = null;
			showIssues();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resetSelectionReceiver);
		super.onDestroy();
	}

	private void loadReports(final int page) {
		// With no connection nothing loads, and updateReportTask keeps its previous value.
		if (CheckupUtils.noInternet(this))
			return;
		issuesProgressBar.setVisibility(View.VISIBLE);
		updateReportTask = new UpdateReportTask(this);
		updateReportTask.setListener(new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				// A result that arrives after the user has left is dropped.
				if (isFinishing())
					return;
				issuesProgressBar.setVisibility(View.GONE);
				if (success) {
					// currentPage moves only on success, so a failed page is requested again the
					// next time the last row shows.
					if (page == 1)
						listIssues.clear();
					listIssues.addAll(updateReportTask.getListIssues());
					currentPage = page;
					showIssues();
				} else if (updateReportTask.getError() != null && updateReportTask.getError().getCode() == 302) {
					AlertDialog alert = new AlertDialog(ViewReportsActivity.this);
					alert.setMessage(updateReportTask.getError().getMessage());
					alert.setOkButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UMApp.getApp().getPrefs().setLogged(false);
							Intent intent = new Intent(ViewReportsActivity.this, StartActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					});
					alert.show();
				} else {
					AlertDialog alert = new AlertDialog(ViewReportsActivity.this);
					if (updateReportTask.getError() != null && updateReportTask.getError().getMessage() != null)
						alert.setMessage(updateReportTask.getError().getMessage());
					else
						alert.setMessage("Could not load the reports.");
					alert.show();
				}
			}
		});
		updateReportTask.setPage(page);
		updateReportTask.setReport(isReport);
		// Fixed filters: citizen issues are left out ("0") and the newest come first.
		updateReportTask.setShowCitizenIssue("0");
		updateReportTask.setSort("recent");
		// userId is null unless the "user_id" extra was given.
		updateReportTask.setUserId(userId);
		// The same list types OverviewReportsActivity sends; staff and send-mail lists are unfiltered.
		if ("reported".equals(reportType)) {
			updateReportTask.setType("mine");
		} else if ("commented".equals(reportType)) {
			updateReportTask.setType("commented");
		} else if ("my_bookmark".equals(reportType)) {
			updateReportTask.setType("bookmarked");
		}
		updateReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Groups the loaded reports by day, in the order they came.
	 */
	private void showIssues() {
		// headers keeps each distinct day in first-seen order, and the map key is that header's
		// index as a string. For example, days A, A, B give headers [A, B] and the map {"0": two
		// issues, "1": one issue}. A report with no date falls under an empty header.
		List<String> headers = new ArrayList<String>();
		HashMap<String, List<Issue>> map = new HashMap<String, List<Issue>>();
		for (Issue issue : listIssues) {
			String day = issue.getDate() != null ? formatter.format(issue.getDate()) : "";
			int index = headers.indexOf(day);
			if (index < 0) {
				headers.add(day);
				index = headers.size() - 1;
				map.put(index + "", new ArrayList<Issue>());
			}
			map.get(index + "").add(issue);
		}
		mAdapter.setIssues(headers, map);
		// Every group is expanded after each rebuild, so newly loaded days show open.
		for (int i = 0; i < headers.size(); i++) {
			lvReports.expandGroup(i);
		}
		tvNoReports.setVisibility(listIssues.isEmpty() ? View.VISIBLE : View.GONE);
		showSelectedCount();
	}

	@Override
	public void onLastRowShown() {
		Prefs prefs = UMApp.getApp().getPrefs();
		// A task still PENDING or RUNNING blocks another request, so repeated scrolling to the end
		// starts one load at a time. For example, with page 2 of 5 received and no task running,
		// page currentPage + 1 is requested.
		boolean loading = updateReportTask != null && updateReportTask.getStatus() != AsyncTask.Status.FINISHED;
		if (!loading && prefs.getLastReceivedPage() < prefs.getPagesCount()) {
			loadReports(currentPage + 1);
		}
	}

	@Override
	public void onReportSelected(int group, int child, boolean flag) {
		showSelectedCount();
	}

	/**
	 * Scans every loaded report, on all pages, for its selected flag.
	 */
	private List<Issue> getSelectedIssues() {
		List<Issue> selected = new ArrayList<Issue>();
		for (Issue issue : listIssues) {
			if (issue.isSelected())
				selected.add(issue);
		}
		return selected;
	}

	private void showSelectedCount() {
		// For example, three selected reports show "3 selected".
		tfSelectedCount.setText(getSelectedIssues().size() + " selected");
	}

	/**
	 * Stores the ticked reports as FailedReports rows, the list RCFSendMailActivity sends in one
	 * batch for the "field_report_multiple" type.
	 */
	public void onSendMailClick(View v) {
		List<Issue> selected = getSelectedIssues();
		if (selected.isEmpty()) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage("Please select at least one report.");
			alert.show();
			return;
		}
		try {
			// The table is emptied first so it holds only this batch.
			UMApp.getApp().getDbHelper().deleteAll(FailedReports.class);
			for (Issue issue : selected) {
				FailedReports failedReports = new FailedReports();
				failedReports.setReportId(issue.getIssueId());
				failedReports.setIssueNumber(issue.getReport_number());
				failedReports.setDescription(issue.getDescription());
				failedReports.setCategoryName(issue.getCategory());
				failedReports.setSubCategoryName(issue.getSubCategory());
				failedReports.setCategoryId(issue.getCategoryId());
				failedReports.setSubCategoryId(issue.getSubCategoryId());
				failedReports.setAuthor(issue.getAuthor());
				failedReports.setUserId(issue.getUserId());
				// A video report stores its thumbnail as the image path, and a photo report stores
				// its picture.
				failedReports.setImagePath(issue.isVideoPost() ? issue.getVideoThumb() : issue.getPicture());
				failedReports.setReportType("field_report");
				UMApp.getApp().getDbHelper().fillObject(FailedReports.class, failedReports);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage("Could not prepare the reports for email.");
			alert.show();
			return;
		}
		FlurryAgent.logEvent("Send Email - Multiple Field Reports");
		Intent intent = new Intent(this, RCFSendMailActivity.class);
		// The report type tells the mail screen to send several field reports, and the db type
		// names the kind of rows stored above.
		intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "field_report_multiple");
		intent.putExtra(RCFSendMailActivity.EXTRA_REPORT_DB_TYPE, "field_report");
		intent.putExtra("title", tfTitle.getText().toString());
		startActivity(intent);
	}

	public void btnBackClick(View v) {
		finish();
	}
}
