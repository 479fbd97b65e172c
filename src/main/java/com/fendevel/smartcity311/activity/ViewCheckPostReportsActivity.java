/*
 * Shows a paged list of check post reports fetched from the server for a date range held in the
 * app-wide search filter, with a sliding filter panel for picking that range. getReports builds an
 * UpdateCheckPostReportTask from the filter dates, an optional type extra and the page number
 * stored in Prefs, then appends each returned page to listReports, which the adapter displays.
 * Pull-to-refresh, filter changes and reaching the last row all reload through getReports. Tapping
 * a row chains a PDF URL lookup and an image URL lookup before opening both in a web view. The
 * progress dialog field pd is shared by both flows, and getReports also uses it to drop a request
 * while another is showing its dialog.
 */
package com.fendevel.smartcity311.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.adapter.ViewCheckPostAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.network.result.CheckPostListResult;
import com.fendevel.smartcity311.network.result.InnerCheckPost;
import com.fendevel.smartcity311.tasks.GetCheckPostImageUrlTask;
import com.fendevel.smartcity311.tasks.GetCheckPostPdfUrlTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateCheckPostReportTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Config;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ViewCheckPostReportsActivity extends RoboActivity implements ViewCheckPostAdapter.IAdapterEvent {

	@InjectView(R.id.ivBack)
	private ImageButton ivBack;
	
	@InjectView(R.id.ibFilter)
	private ImageButton ibFilter;
	
	@InjectView(R.id.issuesProgressBar)
	private ProgressBar issuesProgressBar;
	
	@InjectView(R.id.elvIssues)
	private PullToRefreshListView elvIssues;
	
	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	
	/**
	 * The three filter labels live in the inflated filter panel, not the activity layout, so they
	 * stay null until getFilterView runs from initMenu.
	 */
	private TypefaceTextView tfEndDate;
	private TypefaceTextView tfStartDate;
	private TypefaceTextView tfDateCount;
	
	/**
	 * Becomes true once a picked date differs from the one shown in the picker, and selectDate
	 * then marks the shared filter as changed on every later pick too.
	 */
	private boolean dateFiltered = false;
	
	private SlidingMenu slidingMenu;
	
	private ProgressDialog pd;
	
	private View filter;
	
	private Prefs prefs;
	
	private ViewCheckPostAdapter mAdapter;
	/**
	 * The adapter is built on this same list instance, so every clear or addAll here must be
	 * followed by notifyDataSetChanged.
	 */
	private List<InnerCheckPost> listReports = new ArrayList<InnerCheckPost>();
	
	/**
	 * Kept as a field so the completion callback can read its result and onLastRowShown can cancel
	 * it while it is running.
	 */
	private UpdateCheckPostReportTask task;

	private GetCheckPostPdfUrlTask pdfUrlTask;

	private GetCheckPostImageUrlTask pdfImageTask;
	
	private String title = "";
	private String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_check_post_reports);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("extra_title")) {
				title = bundle.getString("extra_title");
			}
			if (bundle.containsKey("extra_type")) {
				type = bundle.getString("extra_type");
			}
		}
		
		// prefs must be set before setLastUpdated and before any paging call, since they read and
		// write the page counters through it.
		prefs = UMApp.getApp().getPrefs();
		
		initControls();
		
		setLastUpdated();
		
		// Unless the shared filter carries an unapplied change, its dates are reset so the first
		// query uses the default range.
		UMApp.getApp().setSearchFilter();
		if (!UMApp.getApp().getSearchFilter().isChanged()) {
			UMApp.getApp().getSearchFilter().resetDates();
		}
		
		dateFiltered = UMApp.getApp().isDateFiltered();
		
		elvIssues.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				lNoIssues.setVisibility(View.GONE);

				if (!noInternet()) {
					resetPager();
					
					listReports.clear();
					mAdapter.notifyDataSetChanged();
					getReports();
				} else {
					setListUpdated();
				}
			}
		});
		
		setAdapter();
		
		initMenu();
		
		// Page 1 is stored before the first request, because getReports reads the page number from
		// Prefs rather than taking it as an argument.
		resetPager();
		
		getReports();
	}

	private void setAdapter() {
		mAdapter = new ViewCheckPostAdapter(this, listReports);
		mAdapter.setHandler(this);
		elvIssues.setAdapter(mAdapter);
	}

	private void getReports() {
		// While a progress dialog is up, a request is already in flight, so this call is dropped
		// rather than queued.
		if (pd != null && pd.isShowing()) {
			// Do nothing
			return;
		}
		
		// Show progress dialog
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_data_dialog_message));
		pd.setCancelable(false);
		pd.show();
		
		task = new UpdateCheckPostReportTask(this, "", new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean cancelled) {
				// Once the activity is finishing, no dialog or view is touched, which avoids
				// showing windows for a dead activity.
				if (isFinishing()) {
					return;
				}
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// A cancelled request returns before the refresh indicator and progress bar are
				// updated, leaving them to the request that replaced it.
				if (cancelled) return;
				
				elvIssues.onRefreshComplete();
				
				CheckPostListResult result = task.getResult();
				if(!success) {
					// Error 104 carries a URL to open in the browser
					if (result != null && result.getError() != null) {
						if (result.getError().getCode() == 104) {
							String url = result.getError().getMessage();
							
							if (!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;
							
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(browserIntent);
							
						} else if (result.getError().getCode() == 302) {
							// Error 302: log out and return to the home screen
							if (isFinishing()) {
								return;
							}
							final AlertDialog alert = new AlertDialog(ViewCheckPostReportsActivity.this);
							alert.setMessage(result.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alert.dismiss();
									// reset preference
									prefs.setLogged(false);
									Intent intent = new Intent(ViewCheckPostReportsActivity.this, FieldAppHomeScreenActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
									
								}
							});
							alert.show();
							
						} else if (result.getError().getCode() == 409) {
							prefs.setUserMobileNumberVerified(false);
							
							if (isFinishing()) {
								return;
							}
							final AlertDialog alert = new AlertDialog(ViewCheckPostReportsActivity.this);
							alert.setMessage(result.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alert.dismiss();
									Intent intent = new Intent(ViewCheckPostReportsActivity.this, EditProfileActivity.class);
									startActivity(intent);
									finish();
									
								}
							});
							alert.show();
							
						} else {
							String error_text = result.getError().getMessage();
							if (error_text != null) {
								if (isFinishing()) {
									return;
								}
								// If error is any other error from API server, show server's error message
								AlertDialog dialog = new AlertDialog(ViewCheckPostReportsActivity.this);
								dialog.setMessage(result.getError().getMessage());
								dialog.show();
							} else {
								// Otherwise show generic error message
								if (isFinishing()) {
									return;
								}
								AlertDialog dialog = new AlertDialog(ViewCheckPostReportsActivity.this);
								dialog.setMessage(getString(R.string.error_fetching_reports));
								dialog.show();
							}
						}
					}			
				}				
				// When the call fails and the result carries no error object, no dialog appears;
				// only the progress bar is hidden.
				issuesProgressBar.setVisibility(View.GONE);
				
				if (success && result != null) {				
					
					// Each page is appended, so later pages from onLastRowShown extend the list;
					// an empty result shows the empty-state view.
					if (result.getCheckposts().size() > 0) {
						lNoIssues.setVisibility(View.GONE);
						listReports.addAll(result.getCheckposts());
					} else {
						lNoIssues.setVisibility(View.VISIBLE);
					}
					
					mAdapter.notifyDataSetChanged();		
				}
			}
		});
		
		// Query with the earlier date as start date
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		Date from = filter.getDateStart();
		Date to = filter.getDateEnd();
		// Trace: start 10 March, end 1 March gives no swap, so start_date is 1 March; start 1
		// March, end 10 March swaps, so to again holds 1 March. start_date is always the earlier
		// day and end_date the later, and equal dates give the same day for both.
		if (!from.after(to)) {
			Date tmp = from;
			from = to;
			to = tmp;
		} 
		String start_date = Config.dateQueryFormat.format(to);
		task.setStart_date(start_date);
		String end_date = Config.dateQueryFormat.format(from);
		task.setEnd_date(end_date);
		// The page comes from Prefs: resetPager sets 1 and onLastRowShown advances it.
		int page = prefs.getLastQueriedPage();
		task.setPage(page);
		// The type extra defaults to an empty string, so the task's type is only set when the
		// caller supplied a non-empty value.
		if (!type.isEmpty()) {
			task.setType(type);
		}
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}
	
	private void setListUpdated() {
		// The short delay lets the pull gesture finish before the indicator is closed when no
		// network is available.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				elvIssues.onRefreshComplete();
				
			}
		}, 100);		
	}

	private void initControls() {

		tfTitle.setText(title);
		
		elvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list positions are offset by one from listReports, so row position 1 reads
				// index 0.
				getPDFUrl(listReports.get(position - 1).getId());
			}
		});
		
		elvIssues.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				lNoIssues.setVisibility(View.GONE);
				LogTag.d("getFSOrder elvOfficer onRefresh");

				if (!CheckupUtils.noInternet(ViewCheckPostReportsActivity.this)) {
					resetPager();
					
					listReports.clear();
					mAdapter.notifyDataSetChanged();
					
					getReports();
				} else {
					setListUpdated();
				}
			}
		});
	}

	private void getPDFUrl(final String report_id) {
		// This replaces the shared pd without checking for an open dialog, so getReports treats
		// the PDF lookup as a running request until it finishes.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_data_dialog_message));
		pd.setCancelable(false);
		pd.show();
		
		pdfUrlTask = new GetCheckPostPdfUrlTask(this, "", new NetworkTask.NetworkTaskListener() {
			
			@Override
			public void OnTaskCompleted(boolean success, boolean cancelled) {
				if (isFinishing()) {
					return;
				}
				// The dialog stays up only while the image URL is being fetched
				if (!success && pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (cancelled) return;
				
				if (success) {
					// The image lookup starts only after the PDF URL succeeds, so both results are
					// ready when the web view is opened.
					pdfImageTask = new GetCheckPostImageUrlTask(ViewCheckPostReportsActivity.this, "", new NetworkTask.NetworkTaskListener() {
						
						@Override
						public void OnTaskCompleted(boolean success, boolean cancelled) {
							if (isFinishing()) {
								return;
							}
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							if (cancelled) return;
							if (success) {
								Intent i = new Intent(ViewCheckPostReportsActivity.this, WebviewLoadURlActivity.class);
								i.putExtra(WebviewLoadURlActivity.EXTRA_URL, pdfUrlTask.getResult());
								i.putExtra("extra_image_url", pdfImageTask.getResult());
								// The title extra is passed as a string resource id, not as text.
								i.putExtra(WebviewLoadURlActivity.EXTRA_TITLE, R.string.report_details);
								startActivity(i);
							}
							
						}
					});
					pdfImageTask.setCheckPostId(report_id);
					pdfImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
				
			}
		});
		
		pdfUrlTask.setCheckPostId(report_id);
		pdfUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

	}

	private void setLastUpdated() {
		String lastUpdatedText = getResources().getString(R.string.last_updated);
		int timestamp_updated = prefs.getLastUpdated();
		// The stored value is seconds in an int; it is widened before multiplying so that, for
		// example, 1,500,000,000 s becomes 1,500,000,000,000 ms without overflowing int.
		long timestamp_updated_long = (long) timestamp_updated;
		timestamp_updated_long *= 1000;
		Date date = new Date(timestamp_updated_long);
		String date_display = SimpleDateFormat.getDateTimeInstance().format(date);
		lastUpdatedText += " "+date_display;
		elvIssues.setLastUpdatedLabel(lastUpdatedText);
	}
	
	private void setLastUpdated(Date date) {
		int timestamp = (int) (date.getTime()/1000);
		prefs.setLastUpdated(timestamp);
		setLastUpdated();
	}
	
	/**
	 * Resets pagination state
	 */
	private void resetPager() {
		// Page 1 is the next to request, with no page received and an unknown page count; a count
		// of 0 stops onLastRowShown from paging.
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
	}
		
	public void btnMenuClicked(View v) {
		if (slidingMenu.isSecondaryMenuShowing()) {
			slidingMenu.showContent();
		}

		if (!slidingMenu.isShown()) {
			slidingMenu.showContent();
		} else {
			slidingMenu.showMenu();
		}
	}

	private void initMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		int slidingMenuOffsetResName = R.dimen.sliding_menu_offset;
		slidingMenu.setBehindOffsetRes(slidingMenuOffsetResName);

		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			// Closing the panel saves and reloads only when the filter has been changed; a failed
			// save is logged and the reload still happens.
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

		if (filter == null) {
			try {
				filter = getFilterView();
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
				// A database failure while building the panel is rethrown unchecked, ending
				// activity creation.
				throw new RuntimeException(e);
			}
		}

    	slidingMenu.setMode(SlidingMenu.RIGHT);
		ivBack.setVisibility(View.VISIBLE);

		slidingMenu.setSecondaryMenu(filter);
				
		updateFilterIcon();
		
		UMApp app = UMApp.getApp();
		// The flag is cleared after the panel is built, so a change made before this screen opened
		// does not trigger a reload when the panel closes.
		if (app.getSearchFilter().isChanged()) {
			// Clear changed flag
			app.getSearchFilter().setChanged(false);
		}
	}


	private void onFilterChanged() {
		// The pager is reset and the list emptied before fetching, so the new filter's results
		// replace the old rows and start at page 1.
		resetPager();
		
		lNoIssues.setVisibility(View.GONE);

		listReports.clear();
		mAdapter.notifyDataSetChanged();
		
		getReports();
		updateFilterIcon();
	}

	private void updateFilterIcon() {
		dateFiltered = UMApp.getApp().isDateFiltered();
		
		// An active date filter shows home_filter_default; otherwise home_filter.
		int correspondingFilterIconResource = R.drawable.home_filter;
		if(!dateFiltered) {
			correspondingFilterIconResource = R.drawable.home_filter;
		} else {
			correspondingFilterIconResource = R.drawable.home_filter_default;
		}
		
		ibFilter.setImageResource(correspondingFilterIconResource);
	}
	
	public void onBackClick(View v) {
		onBackPressed();
	}
	
	public void btnFilterClicked(View v) {
		// If the filter menu is open it is closed; otherwise it is opened.
		if (slidingMenu.isSecondaryMenuShowing()) {
			slidingMenu.showContent();
		} else if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			slidingMenu.showMenu();
		}
	}

    /**
     * Inflated once and cached in filter by initMenu; the range layout is hidden, so only the
     * start and end date rows are used.
     */
    private View getFilterView() throws SQLException {
    	View v =  getLayoutInflater().inflate(R.layout.filter_date, null);
    	
    	tfStartDate = (TypefaceTextView) v.findViewById(R.id.tfStartDate);
		tfEndDate = (TypefaceTextView) v.findViewById(R.id.tfEndDate);
		tfDateCount = (TypefaceTextView) v.findViewById(R.id.tfDateCount);
    	
    	LinearLayout llRange = (LinearLayout) v.findViewById(R.id.llRange);
    	llRange.setVisibility(View.GONE);
		
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		// The shared filter's dates are reset before they are shown unless a changed filter is
		// pending, so the labels match what the query will use.
		if (!filter.isChanged()) {
			filter.resetDates();
		}
		
		tfStartDate.setText(Config.dateFormat.format(filter.getDateStart()));
		tfEndDate.setText(Config.dateFormat.format(filter.getDateEnd()));
		
		showDateDifference();
		return v;
	}
		
	public void onApplyFilterClicked(View v) {
		slidingMenu.showContent();
		UMApp app = UMApp.getApp();
		// Unlike the panel's close listener, applying always reloads the reports, even when
		// nothing was changed.
		if (app.getSearchFilter().isChanged()) {
			try {
				app.getDbHelper().createOrUpdate(app.getSearchFilter());
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
			}
			app.getSearchFilter().setChanged(false);
		}
		onFilterChanged();
	}

	/**
	 * Reset Filter
	 */
	public void resetFilterClick(View v) {
		dateFiltered = false;
		
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		try {
			// The reset is saved and the changed flag cleared at once, so the close listener will
			// not reload a second time.
			filter.reset(this, true);
			UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
			
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}
		
		tfStartDate.setText(Config.dateFormat.format(filter.getDateStart()));
		tfEndDate.setText(Config.dateFormat.format(filter.getDateEnd()));
		
		slidingMenu.showContent();
		showDateDifference();
		onFilterChanged();

	}

	/**
	 * Shows the number of days in the selected range, both ends included
	 */
	private void showDateDifference() {
		SearchFilter filter = UMApp.getApp().getSearchFilter();
		try {
			// Formatting and parsing back drops the time of day, so the difference is a whole
			// number of days, give or take a daylight-saving hour.
			Date date1 = Config.dateQueryFormat.parse(Config.dateQueryFormat.format(filter.getDateStart()));
			Date date2 = Config.dateQueryFormat.parse(Config.dateQueryFormat.format(filter.getDateEnd()));

			long diff = 0;
			
			if (date2.compareTo(date1) > 0) {
				diff = date2.getTime() - date1.getTime();
			} else {
				diff = date1.getTime() - date2.getTime();
			}
			
			// Rounding absorbs a daylight-saving shift: a 23-hour gap is 0.958 days and rounds to
			// 1. Both ends count, so start and end on the same day give diff 0 and show Days: 1,
			// and the 1st to the 3rd shows Days: 3.
			long diffDays = Math.round(diff / (24.0 * 60 * 60 * 1000));
			System.out.print(diffDays + " days, ");
			tfDateCount.setText("Days: "+(diffDays+1));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * click on Start Date or End Date range
	 * @param v
	 */
	public void selectDate(final View v) {
		// Defaults to today when the clicked view is neither date row; the picker then opens on
		// the current date.
		final Calendar calBefore = Calendar.getInstance();
		
		final SearchFilter filter = UMApp.getApp().getSearchFilter();
		if ((v.getId() == R.id.llStartDate)) {
			calBefore.setTime(filter.getDateStart());
		} else if ((v.getId() == R.id.llEndDate)) {
			calBefore.setTime(filter.getDateEnd());
		}

		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int yearn, int monthn, int dayn) {
				
				if(calBefore.get(Calendar.YEAR)!=yearn) {
					dateFiltered = true;
				} else if(calBefore.get(Calendar.MONTH)!=monthn) {
					dateFiltered = true;
				} else if(calBefore.get(Calendar.DAY_OF_MONTH)!=dayn) {
					dateFiltered = true;
				}
				
				String dateStr = "";
				// Only year, month and day are replaced, so the stored date keeps the current time
				// of day; Calendar and DatePicker both count months from 0.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, yearn);
				cal.set(Calendar.MONTH, monthn);
				cal.set(Calendar.DAY_OF_MONTH, dayn);
				dateStr = Config.dateFormat.format(cal.getTime());
				// Only the filter and labels change here; no query runs until the filter is
				// applied or the panel is closed.
				if ((v.getId() == R.id.llStartDate)) {
					filter.setDateStart(cal.getTime());
					tfStartDate.setText(dateStr);
				} else if ((v.getId() == R.id.llEndDate)) {
					filter.setDateEnd(cal.getTime());
					tfEndDate.setText(dateStr);
				}
	
				if (dateFiltered) {
					UMApp.getApp().getSearchFilter().setChanged(true);
				}
				showDateDifference();
			}

		}, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH), calBefore.get(Calendar.DAY_OF_MONTH));
		dpd.show();
	}
	
	public void btnBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onLastRowShown() {
		int lastQueriedPage = prefs.getLastQueriedPage();
		int pageCount = prefs.getPagesCount();
		// With a count of 0, as after resetPager, nothing loads here; otherwise the next page is
		// requested until the last one, for example page 2 of 3 stores 3 and fetches it.
		if (pageCount > 0) {
			if (lastQueriedPage < pageCount) {
				prefs.setLastQueriedPage(lastQueriedPage + 1);
				
				// Cancelling prior request before making new request
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				getReports();
			}
		}
	}
}
