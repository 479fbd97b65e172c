/*
 * Shows a paged, pull-to-refresh list of reports for one document type, limited to a date range
 * held in the app-wide SearchFilter. onCreate reads the intent extras, prepares the filter, builds
 * the list and a right-side sliding filter panel, and onResume starts the first fetch.
 * updateIssues runs UpdateYojanaReportTask for the page stored in Prefs, and its callback merges
 * the results into the shared reports list and then calls refreshIssues. The adapter's last-row
 * callback moves to the next page and fetches again. Filter changes and the
 * "yojana_report_submitted" broadcast reset paging and start a new refresh.
 */
package com.fendevel.smartcity311.fieldapp.yojana;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.adapter.YojanaReportAdapter;
import com.fendevel.smartcity311.fieldapp.tasks.UpdateYojanaReportTask;
import com.fendevel.smartcity311.model.PhaseDetail;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.network.result.InnerYojanaReport;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class ViewYojanaReportActivity extends RoboFragmentActivity {

	private static final String TAG = "log_tag";

	@InjectView(R.id.ibFilter)
	private ImageButton ibFilter;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	private View filter;

	/**
	 * True once the user picks a date that differs from the one already in the filter; together
	 * with SearchFilter.isDefault it chooses the filter icon.
	 */
	private boolean dateFiltered = false;

	/**
	 * Display format for the date labels; Locale.US keeps month names fixed whatever the device
	 * locale.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

	/**
	 * Format for the start_date and end_date request values, e.g. day 7 of month 3 gives
	 * "yyyy-03-07".
	 */
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	@InjectView(R.id.lvReports)
	private PullToRefreshListView lvReports;

	private YojanaReportAdapter adapter;

	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;

	@InjectView(R.id.issuesProgressBar)
	private ProgressBar issuesProgressBar;

	@InjectView(R.id.issuesContainer)
	private FrameLayout issuesContainer;

	private String documentTypeId;

	/**
	 * One list object shared with the adapter: fetch callbacks replace or extend its contents, and
	 * item clicks index into it.
	 */
	private List<InnerYojanaReport> reports = new ArrayList<InnerYojanaReport>();

	private TypefaceTextView tfStartDate;

	private TypefaceTextView tfEndDate;

	private SlidingMenu slidingMenu;

	/**
	 * Set on the first onResume so the automatic fetch runs once; while it is false, refreshIssues
	 * resets the pager.
	 */
	private boolean updated = false;

	@InjectView(R.id.ivBack)
	private ImageButton ivBack;

	private PhaseDetail phaseDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_yojana_report);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			documentTypeId = extras.getString("yojana_id");
		}
		phaseDetail = (PhaseDetail) getIntent().getSerializableExtra("phase_detail");

		UMApp.getApp().setSearchFilter();

		// Filter dates go back to their defaults unless the user had changed the filter earlier.
		if (!UMApp.getApp().getSearchFilter().isChanged()) {
			UMApp.getApp().getSearchFilter().resetDates();
		}

		dateFiltered = UMApp.getApp().isDateFiltered();

		noInternet();

		InitControls();

		setLastUpdated();
		initMenu();

		// Runs before any fetch: because updated is still false it resets paging to page 1,
		// creates the adapter over the empty list and shows the empty view.
		refreshIssues();

		// Unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("yojana_report_submitted"));

	}

	void InitControls() {

		tfTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scroll to the top only when there are rows to scroll through.
				if (adapter.getCount() > 0 && lvReports.getListview() != null) {
					lvReports.getListview().smoothScrollToPosition(0);
				}
			}
		});

		lvReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				Intent intent = new Intent(ViewYojanaReportActivity.this, ViewReportPDFActivity.class);
				intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "document_report");
				// List positions are one ahead of the reports list: position 1 maps to
				// reports.get(0).
				intent.putExtra("document_type_id", reports.get(position - 1).getDocumenttypeId());
				intent.putExtra("transaction_number", reports.get(position - 1).getTransactionNumber());
				startActivity(intent);

			}
		});


		lvReports.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				lNoIssues.setVisibility(View.GONE);
				// When offline, nothing is fetched and the refresh header is closed after a short
				// delay.
				if (!noInternet()) {
					resetPager();
					updateIssues();
				} else {
					setListUpdated();
				}
			}
		});
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// After submission of a report the list will be updated

			if (intent.getAction().equalsIgnoreCase("yojana_report_submitted")) {
				// Shows the refresh header; the onRefresh listener then resets paging and reloads
				// from page 1.
				lvReports.setRefreshing();

			}
		}
	};

	@SuppressLint("NewApi")
	private void updateIssues() {

		final UpdateYojanaReportTask task = new UpdateYojanaReportTask(this);
		task.setDocumentTypeId(documentTypeId);
		// The page comes from Prefs, so the same method serves a full refresh (page 1 after
		// resetPager) and endless scrolling (a page raised by onLastRowShown).
		task.setPage(UMApp.getApp().getPrefs().getLastQueriedPage());

		SearchFilter filter = UMApp.getApp().getSearchFilter();
		Date start = filter.getDateStart();
		Date end = filter.getDateEnd();
		// Reversed dates are swapped before the query, so a start on day 10 and an end on day 1
		// are sent as day 1 to day 10.
		if (start.after(end)) {
			Date temp = end;
			end = start;
			start = temp;
		}
		task.setStart_date(dateQueryFormat.format(start));
		task.setEnd_date(dateQueryFormat.format(end));
		updateFilterIcon();
		task.setListener(new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				if (success == false) {
					if (task.getError() != null) {
						if (task.getError().getCode() == 104) {
							String url = task.getError().getMessage();

							if (!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;

							Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(openUrlIntent);
						} else if (task.getError().getCode() == 302) {

							final AlertDialog alert = new AlertDialog(ViewYojanaReportActivity.this);
							alert.setMessage(task.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.dismiss();
									UMApp.getApp().getPrefs().setLogged(false);
									Intent YojanaReportIntent = new Intent(ViewYojanaReportActivity.this, FieldAppHomeScreenActivity.class);
									YojanaReportIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(YojanaReportIntent);
									finish();
								}
							});

							alert.show();

						} else if (task.getError().getCode() == 409) {
							UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
							final AlertDialog alert = new AlertDialog(ViewYojanaReportActivity.this);
							alert.setMessage(task.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									alert.dismiss();
									Intent intent = new Intent(ViewYojanaReportActivity.this, EditProfileActivity.class);
									startActivity(intent);
									finish();
								}
							});
							alert.show();

						}
					}
				}
				if (success && !canceled) {
					setLastUpdated(new Date());

					// A last received page below 2 means the response counts as the first page, so
					// the old rows are dropped; any later page is appended.
					if (UMApp.getApp().getPrefs().getLastReceivedPage() < 2) {
						reports.clear();
					}

					reports.addAll(task.getReports());
				}
				// Runs on success, failure and cancel alike, so the spinner always stops and the
				// views always match the current reports.
				lvReports.onRefreshComplete();
				refreshIssues();
				issuesProgressBar.setVisibility(View.GONE);
			}
		});

		// From Honeycomb on, the thread pool executor is chosen so this task runs alongside other
		// AsyncTasks instead of waiting in the default serial queue.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!updated) {
			updated = true;

			if (EnvironmentUtils.isNetworkConnected()) {
				// With no rows yet, only the central progress bar shows and the fetch starts
				// directly; otherwise the pull-to-refresh header drives the reload.
				if (reports.size() == 0) {
					lNoIssues.setVisibility(View.GONE);
					issuesProgressBar.setVisibility(View.VISIBLE);
					updateIssues();
				} else {
					lvReports.setRefreshing();
				}
			}
		}
	}

	/**
	 * Called in onCreate and after every fetch: it updates the empty view and gives the current
	 * list to the adapter, creating the adapter only once.
	 */
	public void refreshIssues() {
		if (!updated)
			resetPager();

		lNoIssues.setVisibility(reports.size() == 0 ? View.VISIBLE : View.GONE);

		if (adapter == null) {
			adapter = new YojanaReportAdapter(this, reports);
			adapter.setLastPageHandler(new YojanaReportAdapter.IEndlessAdapter() {
				@Override
				public void onLastRowShown() {
					Prefs prefs = UMApp.getApp().getPrefs();
					int lastQueriedPage = prefs.getLastQueriedPage();
					int pagesCount = prefs.getPagesCount();

					// A page count of 0 means no response has set it since resetPager, so loading
					// stops. For example, with 3 pages and page 2 last queried, page 3 is
					// requested; once page 3 has been queried, loading stops.
					if (pagesCount <= 0 || lastQueriedPage >= pagesCount)
						return;

					prefs.setLastQueriedPage(lastQueriedPage + 1);
					updateIssues();
				}
			});
			lvReports.setAdapter(adapter);
		} else {
			adapter.setReports(reports);
		}

		Prefs prefs = UMApp.getApp().getPrefs();
		if (prefs.isNoIssuesDisplay()) {
			prefs.setNoIssuesDisplay(true);
			lNoIssues.setVisibility(reports.size() == 0 ? View.VISIBLE : View.GONE);
		}

		// Puts back the normal refresh label, which onFilterChanged had replaced with "Applying
		// Filters...".
		String label = getResources().getString(R.string.loading);
		lvReports.setRefreshingLabel(label);

	}

	public void showAllIssuesClick(View view) {
		lNoIssues.setVisibility(View.GONE);
		resetFilterClick(view);
	}

	/**
	 * Resets the filter, saves it and clears its changed flag, then updates the date labels,
	 * closes the panel and reloads. A database failure is logged and rethrown unchecked.
	 */
	public void resetFilterClick(View view) {
		dateFiltered = false;
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		try {
			filter.reset(ViewYojanaReportActivity.this, true);
			UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}
		tfStartDate.setText(dateFormat.format(filter.getDateStart()));
		tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
		slidingMenu.showContent();
		onFilterChanged();
	}

	/**
	 * Only closes the panel; the close listener set in initMenu saves and applies a changed
	 * filter.
	 */
	public void onApplyFilterClicked(View view) {
		slidingMenu.showContent();
	}

	/**
	 * Stores the time as whole seconds in an int, e.g. 1,700,000,000,123 ms becomes 1,700,000,000;
	 * setLastUpdated() multiplies by 1000 to read it back.
	 */
	private void setLastUpdated(Date date) {
		int lastUpdated = (int) (date.getTime() / 1000);
		UMApp.getApp().getPrefs().setLastUpdated(lastUpdated);
		setLastUpdated();
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else
			super.onBackPressed();
	}

	private void setListUpdated() {
		// Completes the refresh 100 ms later instead of at once from inside onRefresh.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lvReports.onRefreshComplete();
			}
		}, 100);
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Builds the "last updated" label from the stored seconds, using the device's default
	 * date-time format.
	 */
	private void setLastUpdated() {
		String label = getResources().getString(R.string.last_updated);
		int lastUpdated = UMApp.getApp().getPrefs().getLastUpdated();
		Date updatedDate = new Date((long) lastUpdated * 1000);
		label += " " + SimpleDateFormat.getDateTimeInstance().format(updatedDate);
		lvReports.setLastUpdatedLabel(label);

	}

	public void btnBackClick(View view) {
		finish();
	}

	public void onClickAddReport(View view) {
		Intent intent = new Intent(ViewYojanaReportActivity.this, ReportFormActivity.class);
		intent.putExtra("phase_detail", phaseDetail);
		startActivity(intent);
	}

	/**
	 * Toggles the filter panel. On closing, a changed filter is saved (a database error is only
	 * logged), applied through onFilterChanged, and marked unchanged.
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
				onFilterChanged();
				app.getSearchFilter().setChanged(false);
			}
		} else {
			slidingMenu.showSecondaryMenu();

		}

	}

	/**
	 * Starts a reload from page 1 under the "Applying Filters..." label; setRefreshing fires the
	 * onRefresh listener, which performs the fetch.
	 */
	private void onFilterChanged() {
		resetPager();
		lNoIssues.setVisibility(View.GONE);

		lvReports.setRefreshingLabel("Applying Filters...");
		lvReports.setRefreshing();
		adapter.clear();
		updateFilterIcon();
	}

	private void updateFilterIcon() {
		boolean defaultFilter = UMApp.getApp().getSearchFilter().isDefault();
		// home_filter is shown when no date was picked and the filter is at its defaults;
		// home_filter_default is shown otherwise.
		int resource = (!dateFiltered && defaultFilter) ? R.drawable.home_filter : R.drawable.home_filter_default;
		ibFilter.setImageResource(resource);
	}

	/**
	 * The next query is page 1, and a page count of 0 blocks endless loading until a response sets
	 * the real count.
	 */
	private void resetPager() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
	}

	/**
	 * Closes the filter panel first if it is open, then shows the content or the left menu
	 * depending on whether the menu view is shown.
	 */
	public void btnMenuClicked(View v) {
		if (slidingMenu.isSecondaryMenuShowing()) {
			slidingMenu.showContent();
		}
		if (!slidingMenu.isShown())
			slidingMenu.showContent();
		else
			slidingMenu.showMenu();
	}

	/**
	 * Builds the sliding menu with the date filter as its right-side panel; closing the panel
	 * saves and applies any filter change.
	 */
	private void initMenu() {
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

		// The filter view is built only once and then reused.
		if (filter == null) {
			try {
				filter = getFilterView();
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
				throw new RuntimeException(e);
			}
		}

		slidingMenu.setMode(SlidingMenu.RIGHT);
		ivBack.setVisibility(View.VISIBLE);
		slidingMenu.setSecondaryMenu(filter);
		updateFilterIcon();
	}

	/**
	 * Reuses the officer filter layout with every control hidden except the two date rows. It
	 * keeps those rows in tfStartDate and tfEndDate for selectDate and resetFilterClick, and
	 * resets the filter dates regardless of isChanged.
	 */
	private View getFilterView() throws SQLException {
		View view = getLayoutInflater().inflate(R.layout.filter_officer, null);

		SearchFilter filter = UMApp.getApp().getSearchFilter();
		LinearLayout llRequestType = (LinearLayout) view.findViewById(R.id.llRequestType);
		llRequestType.setVisibility(View.GONE);
		LinearLayout llZone = (LinearLayout) view.findViewById(R.id.llZone);
		llZone.setVisibility(View.GONE);
		EditText editsearch = (EditText) view.findViewById(R.id.edSearch);
		editsearch.setVisibility(View.GONE);
		TypefaceTextView tfZone = (TypefaceTextView) view.findViewById(R.id.tfZone);
		tfZone.setVisibility(View.GONE);

		TypefaceTextView btnDone = (TypefaceTextView) view.findViewById(R.id.btnDone);
		btnDone.setVisibility(View.GONE);

		tfStartDate = (TypefaceTextView) view.findViewById(R.id.tfStartDate);
		tfEndDate = (TypefaceTextView) view.findViewById(R.id.tfEndDate);

		filter.resetDates();
		tfStartDate.setText(dateFormat.format(filter.getDateStart()));
		tfEndDate.setText(dateFormat.format(filter.getDateEnd()));

		return view;
	}

	/**
	 * Shared click handler for both date rows, told apart by view id; the picker opens on that
	 * row's current filter date.
	 */
	public void selectDate(final View view) {
		final Calendar calBefore = Calendar.getInstance();

		final SearchFilter filter = UMApp.getApp().getSearchFilter();

		if (view.getId() == R.id.llStartDate) {
			calBefore.setTime(filter.getDateStart());
		} else if (view.getId() == R.id.llEndDate) {
			calBefore.setTime(filter.getDateEnd());
		}

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

				// Any change in year, month or day sets dateFiltered. It is never cleared here, so
				// once set, every later pick marks the filter as changed, even one that keeps the
				// same date.
				if (calBefore.get(Calendar.YEAR) != year) {
					dateFiltered = true;
				} else if (calBefore.get(Calendar.MONTH) != monthOfYear) {
					dateFiltered = true;
				} else if (calBefore.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
					dateFiltered = true;
				}

				// The new date keeps the current time of day from Calendar.getInstance; only the
				// year, month and day come from the picker.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				String formatted = dateFormat.format(c.getTime());

				if (view.getId() == R.id.llStartDate) {
					filter.setDateStart(c.getTime());
					tfStartDate.setText(formatted);
				} else if (view.getId() == R.id.llEndDate) {
					filter.setDateEnd(c.getTime());
					tfEndDate.setText(formatted);
				}
				if (dateFiltered) {
					UMApp.getApp().getSearchFilter().setChanged(true);
				}
			}
		};

		DatePickerDialog datePicker = new DatePickerDialog(this, listener, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH), calBefore.get(Calendar.DAY_OF_MONTH));
		datePicker.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}
}
