/*
 * Shows a paged list of feedback entries and a right-hand sliding filter panel for a date range
 * and search text. initControls builds the adapter and pull-to-refresh list, then initMenu
 * inflates the filter panel, which creates edSearch. Only after that does getFeedbacks run
 * SearchFeedbackTask, which reads edSearch. Paging state lives in the shared Prefs: resetPager
 * starts again at page 1, and the adapter's last-row callback asks for later pages. Each
 * successful response is appended to innerFeedbacks. The search filter is held by UMApp and saved
 * through its DB helper. Closing the panel, pressing Done or resetting the filter clears the list
 * and reloads it.
 */
package com.fendevel.smartcity311.fieldapp;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.FeedbackAdapter;
import com.fendevel.smartcity311.fieldapp.tasks.SearchFeedbackTask;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.network.result.FeedbackListResult;
import com.fendevel.smartcity311.network.result.InnerFeedback;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class FeedbackListActivity extends RoboFragmentActivity {
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	/**
	 * Filter panel view, inflated once by initMenu and installed as the sliding menu's secondary
	 * menu.
	 */
	private View filter;
	@InjectView(R.id.lNoFeedbacks)
	private ViewGroup lNoFeedbacks;
	private SlidingMenu slidingMenu;
	@InjectView(R.id.tvShowAllFeedbacks)
	private TextView tvShowAllFeedbacks;
	@InjectView(R.id.tvNoFeedbacks)
	private TextView tvNoFeedbacks;
	@InjectView(R.id.ibFilter)
	private ImageButton ibFilter;
	@InjectView(R.id.lvFeedback)
	private PullToRefreshListView lvFeedback;
	/**
	 * Set to true when the user picks a date that differs from the current one. It decides whether
	 * the empty view offers "show all", and updateFilterIcon overwrites it from
	 * UMApp.isDateFiltered.
	 */
	private boolean dateFiltered = false;
	private TypefaceTextView tfStartDate;
	private TypefaceTextView tfEndDate;
	private TypefaceTextView tfDateCount;
	private boolean updated = false;
	private EditText edSearch;

	private String title;
	private FeedbackAdapter feedbackAdapter;

	private SearchFeedbackTask searchFeedbackTask;

	private ProgressDialog pd;

	/**
	 * Display format for the panel's date labels. dateQueryFormat below is used for request
	 * parameters and to cut dates down to whole days in showDateDifference.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy",
			Locale.US);
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);
	/**
	 * Holds every page fetched so far. The adapter is given this same list, so clearing it here
	 * also empties the adapter's data until notifyDataSetChanged or a new result.
	 */
	private List<InnerFeedback> innerFeedbacks = new ArrayList<InnerFeedback>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}
		}
		initControls();

		// Shows the stored last-updated time on the pull-to-refresh header. lvFeedback must
		// already be bound at this point, which is why this comes after setContentView.
		setLastUpdated();

		UMApp.getApp().setSearchFilter();
		// If the filter has no unsaved user change, its dates go back to their defaults on every
		// launch.
		if (!UMApp.getApp().getSearchFilter().isChanged())
			UMApp.getApp().getSearchFilter().resetDates();
		dateFiltered = UMApp.getApp().isDateFiltered();

	}

	void initControls() {
		if (title != null && !title.toString().trim().equalsIgnoreCase("")) {
			tfTitle.setText(title);
		}

		feedbackAdapter = new FeedbackAdapter(this, innerFeedbacks);
		feedbackAdapter
				.setLastPageHandler(new FeedbackAdapter.IEndlessAdapter() {
					@Override
					public void onLastRowShown() {
						Prefs prefs = UMApp.getApp().getPrefs();
						int lastQueriedPageNo = prefs.getLastQueriedPage();
						int pagesCount = prefs.getPagesCount();
						if (pagesCount > 0 && lastQueriedPageNo < pagesCount) {
							prefs.setLastQueriedPage(++lastQueriedPageNo);
							getFeedbacks();
						}
					}
				});

		lvFeedback.setAdapter(feedbackAdapter);
		lvFeedback.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				lNoFeedbacks.setVisibility(View.GONE);
				if (noInternet()) {
					setListUpdated();
				} else {
					resetPager();
					getFeedbacks();
				}
			}
		});

		if (!updated)
			resetPager();
		String refreshingLabel = getResources().getString(R.string.loading);
		lvFeedback.setRefreshingLabel(refreshingLabel);
		lNoFeedbacks.setVisibility(View.GONE);
		initMenu();
		// Initial load. It needs edSearch, which initMenu just created through getFilterView.
		getFeedbacks();
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Stored as whole seconds since the epoch in an int. The fraction of a second is dropped.
	 */
	private void setLastUpdated(Date date) {
		int timeStamp = (int) (date.getTime() / 1000);
		UMApp.getApp().getPrefs().setLastUpdated(timeStamp);
		setLastUpdated();
	}

	private void setLastUpdated() {
		String lastUpdated = getResources().getString(R.string.last_updated);
		int lastUpdatedTime = UMApp.getApp().getPrefs().getLastUpdated();
		// Multiplying by 1000L keeps the arithmetic in long; int seconds times 1000 would
		// overflow.
		Date date = new Date(lastUpdatedTime * 1000L);
		DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
		String lastUpdatedFormatted = lastUpdated + " " + dateFormat.format(date);
		lvFeedback.setLastUpdatedLabel(lastUpdatedFormatted);
	}

	/**
	 * Closes the refresh indicator 100 ms later through a Handler on the current (UI) thread
	 * rather than at once.
	 */
	private void setListUpdated() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lvFeedback.onRefreshComplete();
			}
		}, 100);
	}

	/**
	 * Returns silently when offline. In that case no dialog is shown and the refresh indicator is
	 * not closed here.
	 */
	public void getFeedbacks() {
		if (noInternet()) {
			return;
		}
		// A progress dialog appears only when the pull-to-refresh header is not already spinning,
		// so only one loading indicator is shown.
		if (!lvFeedback.isRefreshing()) {
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(true);
			pd.setMessage("Please wait...\nLoading Feedback List.");
			pd.show();
		}

		// The task is kept in a final local so the listener reads this task's result even if a
		// later call replaces searchFeedbackTask.
		final SearchFeedbackTask task = searchFeedbackTask = new SearchFeedbackTask(this);
		int lastQueriedPage = UMApp.getApp().getPrefs().getLastQueriedPage();
		searchFeedbackTask.setPage(lastQueriedPage);
		List<String> nameParams = new ArrayList<String>();
		List<String> valueParams = new ArrayList<String>();

		SearchFilter f = UMApp.getApp().getSearchFilter();
		Date dateStart = f.getDateStart();
		Date dateEnd = f.getDateEnd();
		// After this swap dateStart is the later date, so start_date always gets the earlier day.
		// Example: start day 1, end day 10 gives a swap, so start_date is day 1 and end_date is
		// day 10. When the two are equal, the swap changes nothing.
		if (!dateStart.after(dateEnd)) {
			Date temp = dateStart;
			dateStart = dateEnd;
			dateEnd = temp;
		}
		String edDate1 = dateQueryFormat.format(dateEnd);
		String edDate2 = dateQueryFormat.format(dateStart);

		nameParams.add("options[start_date]");
		valueParams.add(edDate1);
		nameParams.add("options[end_date]");
		valueParams.add(edDate2);
		// The search option is sent only for non-blank text, trimmed.
		if (edSearch.getText().toString().trim().equals(""))
		{

		} else {
			nameParams.add("options[search]");
			valueParams.add(edSearch.getText().toString().trim());
		}
		searchFeedbackTask.setNameParams(nameParams);
		searchFeedbackTask.setValueParams(valueParams);
		searchFeedbackTask.setListener(new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean successful, boolean cancelled) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				FeedbackListResult result = task.getResult();
				if (!successful) {
					lvFeedback.onRefreshComplete();
					if (result != null && result.getError() != null) {
						if (result.getError().getCode() == 104) {
							String errorRedirectUrl = result.getError()
									.getMessage();
							if (!errorRedirectUrl.startsWith("http://")
									&& !errorRedirectUrl.startsWith("https://"))
								errorRedirectUrl = "http://"
										+ errorRedirectUrl;
							Intent i = new Intent(Intent.ACTION_VIEW, Uri
									.parse(errorRedirectUrl));
							startActivity(i);
						} else if (result.getError().getCode() == 302)
						{

							// When the activity is already finishing, the dialog is skipped,
							// because a dialog cannot be shown on a window that is going away.
							if(isFinishing())
							{
								return;
							}
							final AlertDialog a = new AlertDialog(
									FeedbackListActivity.this);
							a.setMessage(result.getError().getMessage());
							// Pressing OK marks the user logged out, opens the field-app home
							// screen with CLEAR_TOP and closes this screen.
							a.setOkButtonListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									a.dismiss();
									UMApp.getApp().getPrefs().setLogged(false);
									Intent intent = new Intent(FeedbackListActivity.this, FieldAppHomeScreenActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							});
							a.show();
						}
					}
				} else {
					List<InnerFeedback> feedbacks = result.getFeedbacks();
					// New results are appended, not replaced, so pages build up. Only resetPager
					// or onFilterChanged empties the list.
					innerFeedbacks.addAll(feedbacks);
					feedbackAdapter.setFeedbackList(innerFeedbacks);
					if (innerFeedbacks.size() > 0) {
						lNoFeedbacks.setVisibility(View.GONE);
					} else {
						lNoFeedbacks.setVisibility(View.VISIBLE);
						tvNoFeedbacks.setVisibility(View.VISIBLE);
						// "Show all" is offered only when a date filter or search text could
						// explain the empty result.
						if (dateFiltered
								|| !edSearch.getText().toString().trim()
										.equals(""))
							tvShowAllFeedbacks.setVisibility(View.VISIBLE);
						else
							tvShowAllFeedbacks.setVisibility(View.GONE);
					}
					lvFeedback.onRefreshComplete();
				}
			}
		});

		// From Honeycomb on, the default AsyncTask executor is serial. The thread pool lets this
		// search run without waiting behind other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			searchFeedbackTask.execute();
		else
			searchFeedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
	}

	public void onBackClick(View v) {
		finish();
	}

	public void onShowAllFeedbackClick(View v) {

		lNoFeedbacks.setVisibility(View.GONE);
	
		// Hiding the empty view first keeps it from showing while resetFilterClick reloads.
		resetFilterClick(v);
	}

	/**
	 * Resets the filter (including dates), saves it and clears its changed flag. It then updates
	 * the panel labels, closes the panel and reloads. A database failure is rethrown and ends the
	 * app.
	 */
	public void resetFilterClick(View v) {
		dateFiltered = false;
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		try {
			filter.reset(this, true);
			UMApp.getApp().getDbHelper()
					.createOrUpdate(UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}
		edSearch.setText("");
		tfStartDate.setText(dateFormat.format(filter.getDateStart()));

		tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
		showDateDifference();
		slidingMenu.showContent();
		onFilterChanged();
	}

	public void onApplyFilterClicked(View v) {
		slidingMenu.showContent();
	}

	/**
	 * If the primary menu is open, it is closed, and the filter panel then opens. If the panel is
	 * open, it closes, and any changed filter is saved (save errors are only logged) and reloaded.
	 */
	public void btnFilterClicked(View v) {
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
		} else
			slidingMenu.showSecondaryMenu();
	}

	/**
	 * Clears paging and the list, then calls setRefreshing. That shows the header and, in this
	 * pull-to-refresh library, invokes the refresh listener, which performs the fetch.
	 */
	private void onFilterChanged() {
		resetPager();
		lNoFeedbacks.setVisibility(View.GONE);
		lvFeedback.setRefreshingLabel("Applying Filters...");
		lvFeedback.setRefreshing();
		innerFeedbacks.clear();
		feedbackAdapter.notifyDataSetChanged();
		updateFilterIcon();
	}

	private void updateFilterIcon() {
		dateFiltered = UMApp.getApp().isDateFiltered();
		// The filter counts as non-default when the filter says so, when there is any search text
		// (even spaces) or when a date filter is active. A default filter shows home_filter and
		// any other state shows home_filter_default.
		boolean filterIsDefault = UMApp.getApp().getSearchFilter().isDefault();
		if (edSearch.getText().toString().length() > 0) {
			filterIsDefault = false;
		}
		if (dateFiltered)
			filterIsDefault = false;
		int drawable = filterIsDefault ? R.drawable.home_filter
				: R.drawable.home_filter_default;
		ibFilter.setImageResource(drawable);
	}

	/**
	 * Page 1 is the next page to query, and the received page and page count are zeroed. The
	 * shared list is emptied as well.
	 */
	private void resetPager() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
		innerFeedbacks.clear();
	}

	/**
	 * Closes the filter panel if it is open. It then shows the content when the menu view is not
	 * visible, and otherwise opens the primary menu.
	 */
	public void btnMenuClicked(View v) {
		if (slidingMenu.isSecondaryMenuShowing()) {
			slidingMenu.showContent();
		}

		if (!slidingMenu.isShown()) {
			slidingMenu.showContent();
		}

		else
			slidingMenu.showMenu();
	}

	private void initMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		// Closing any menu hides the keyboard and, if the filter changed, saves it (errors only
		// logged), reloads and clears the changed flag.
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {

				final UMApp app = UMApp.getApp();
				Hide_Keyboard(FeedbackListActivity.this);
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
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setSecondaryMenu(filter);
		updateFilterIcon();
		UMApp app = UMApp.getApp();
		// Clears any changed flag left from setup, so the first close of a menu does not trigger a
		// reload without a user edit.
		if (app.getSearchFilter().isChanged()) {
			app.getSearchFilter().setChanged(false);
		}
	}

	/**
	 * Opens a date picker preset to the current start or end date, depending on which row was
	 * tapped.
	 */
	public void selectDate(final View view) {
		final Calendar cal1 = Calendar.getInstance();
		final SearchFilter filter = UMApp.getApp().getSearchFilter();

		if (view.getId() == R.id.llStartDate) {
			cal1.setTime(filter.getDateStart());
		} else if (view.getId() == R.id.llEndDate) {
			cal1.setTime(filter.getDateEnd());
		}
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker picker, int year,
							int monthOfYear, int dayOfMonth) {
						// The filter counts as date-filtered only when the picked year, month or
						// day differs from the preset, so confirming the same date marks nothing.
						if (cal1.get(Calendar.YEAR) != year) {
							dateFiltered = true;
						} else if (cal1.get(Calendar.MONTH) != monthOfYear) {
							dateFiltered = true;
						} else if (cal1.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
							dateFiltered = true;
						}

						// Only year, month and day are set, so the saved date keeps the current
						// time of day. showDateDifference handles that by cutting dates down to
						// days.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String date = dateFormat.format(cal.getTime());
						if (view.getId() == R.id.llStartDate) {
							filter.setDateStart(cal.getTime());
							tfStartDate.setText(date);
						} else if (view.getId() == R.id.llEndDate) {
							filter.setDateEnd(cal.getTime());
							tfEndDate.setText(date);
						}
						if (dateFiltered)
							UMApp.getApp().getSearchFilter().setChanged(true);
						showDateDifference();

					}
				}, cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
				cal1.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private View getFilterView() throws SQLException {
		// Builds the filter panel with the request-type and zone rows hidden. The search key on
		// the keyboard hides it and acts as a press on Done.
		View v = getLayoutInflater().inflate(R.layout.filter_officer, null);
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		LinearLayout llRequestType = (LinearLayout) v
				.findViewById(R.id.llRequestType);
		llRequestType.setVisibility(View.GONE);

		LinearLayout llZone = (LinearLayout) v.findViewById(R.id.llZone);
		llZone.setVisibility(View.GONE);

		edSearch = (EditText) v.findViewById(R.id.edSearch);
		tfDateCount = (TypefaceTextView) v.findViewById(R.id.tfDateCount);
		final TypefaceTextView btnDone = (TypefaceTextView) v
				.findViewById(R.id.btnDone);

		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean consumed = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
					btnDone.performClick();
					consumed = true;
				}
				return consumed;
			}
		});

		tfStartDate = (TypefaceTextView) v.findViewById(R.id.tfStartDate);
		tfEndDate = (TypefaceTextView) v.findViewById(R.id.tfEndDate);
		// Building the panel always resets the filter dates before the labels are filled.
		filter.resetDates();
		tfStartDate.setText(dateFormat.format(filter.getDateStart()));
		tfEndDate.setText(dateFormat.format(filter.getDateEnd()));
		showDateDifference();

		return v;
	}

	/**
	 * Applies the panel: it restarts paging, closes the panel, saves the filter (a failure ends
	 * the app), then calls setRefreshing to trigger the reload and updates the icon.
	 */
	public void filterDoneClick(View v) {
		resetPager();

		slidingMenu.showContent();

		UMApp app = UMApp.getApp();
		try {
			app.getDbHelper().createOrUpdate(app.getSearchFilter());
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}
		lvFeedback.setRefreshing();
		updateFilterIcon();
	}

	private void showDateDifference() {

		SearchFilter filter = UMApp.getApp().getSearchFilter();
		try {
			Date dateStart, dateEnd;
			// Formatting and re-parsing with the day-only pattern drops the time of day, so only
			// calendar days are compared.
			dateStart = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateStart()));
			dateEnd = dateQueryFormat.parse(dateQueryFormat.format(filter.getDateEnd()));
			
			long diff;
			if (dateEnd.compareTo(dateStart) > 0)
				diff = dateEnd.getTime() - dateStart.getTime();
			else
				diff = dateStart.getTime() - dateEnd.getTime();

			// The gap is rounded to whole days so that a daylight-saving hour does not cut a day
			// off. The count is inclusive. Example: the same day gives 0, shown as "Days: 1"; day
			// 1 to day 10 gives 9, shown as "Days: 10".
			long diffDays = Math.round(diff / (24.0 * 60 * 60 * 1000));
			System.out.print(diffDays + " days, ");

			tfDateCount.setText("Days: " + (diffDays + 1));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hides the soft keyboard for the focused view. Any failure, including when no view has focus,
	 * is ignored.
	 */
	public void Hide_Keyboard(Activity act) {
		try {
			InputMethodManager inputManager = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			View view = act.getCurrentFocus();

			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception localException) {
		}
	}

}
