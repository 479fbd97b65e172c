/*
 * Loads the officers marked in attendance on a chosen date from the backend and shows how many
 * fall in each zone, with a total beneath the list. onCreate reads an optional title, builds the
 * list and a right-hand filter menu, then calls getWhosIn. getWhosIn clears the rows, builds a
 * WhosInTask from the selected date and the office, zone and ward ids held in the app's shared
 * SearchFilter, and runs it. Its completion listener groups the returned officers by zone name
 * into mItems, one row per zone, and into the public static mSubAttendanceItems map. A load can
 * also be started by pull-to-refresh or by picking a date; closing the filter menu after a change
 * empties the list and saves the filter.
 */
package com.fendevel.smartcity311.fieldapp.gps;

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

public class WhosInActivity extends RoboActivity {
	public static final String TAG = "log_tag";
	/* result request codes to get selected zone/office */
	public static final int RC_GET_ZONES = 60, RC_GET_OFFICES = 70;

	/**
	 * Task of the most recent load. The completion listener reads the result through this field,
	 * not through a captured reference.
	 */
	private WhosInTask whosInTask;
	private ProgressDialog pd;
	private SlidingMenu slidingMenu;
	private View filter;
	private PullToRefreshListView lvWard;
	private WhosInAdapter whosInAdapter;
	private List<InnerAttendance> listAttendances;
	/**
	 * Officers of each zone row, keyed by the row index as a string ("0", "1", ...) in the same
	 * order as mItems. It is static, and onDestroy sets it to null, which makes a late completion
	 * listener return early.
	 */
	public static HashMap<String, List<InnerAttendance>> mSubAttendanceItems;
	/**
	 * One entry per distinct zone name, in the order the zone first appears in the response.
	 */
	private List<InnerWardCount> mItems;
	private List<String> mZoneNames;
	/**
	 * Zero-based mItems index of the last tapped row, stored statically before the zone screen
	 * opens. It stays -1 until a row is tapped.
	 */
	public static int position = -1;

	/**
	 * Recomputed in getWhosIn by comparing the filter's selection sizes with the CountAll totals.
	 * updateFilterIcon reads them.
	 */
	private boolean officeFiltered = false, zoneFiltered = false;

	private ImageView ivBack;

	@InjectView(R.id.ibFilter)
	private ImageButton ibFilter;

	private TextView tfOffice, tfZone, tvTotalCount;
	private TextView tfStartDate;
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;

	@InjectView(R.id.issuesProgressBar)
	private ProgressBar issuesProgressBar;

	private LinearLayout llTotalCount;

	String title = "";
	/**
	 * The CountAll values are table sizes read in getFilterView, which runs from initMenu before
	 * the first getWhosIn. totalCount sums the officers matched to zones in the current load.
	 */
	private int CountAllOffices = 0, CountAllZone = 0, CountAllWard = 0,
			totalCount = 0;

	/**
	 * Starts as the current moment. Only its year-month-day form is sent with a query.
	 */
	private Date dateSelected;

	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy",
			Locale.US);
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);

	/**
	 * While true, getWhosIn returns at once. It is set after a date pick starts a load and cleared
	 * when a load completes.
	 */
	boolean isDateFilterRunning = false;


	/**
	 * One list row: a zone name and how many officers of the current load belong to it. The count
	 * is set to zero and then raised once per match.
	 */
	public class InnerWardCount {
		public String getWardName() {
			return wardName;
		}

		public void setWardName(String wardName) {
			this.wardName = wardName;
		}

		private String wardName, zoneName;
		private int count;

		void increaseCount() {
			count++;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public String getZoneName() {
			return zoneName;
		}

		public void setZoneName(String zoneName) {
			this.zoneName = zoneName;
		}
	}

	/**
	 * InitControls must run before initMenu, which uses ivBack. initMenu must run before
	 * getWhosIn, because getFilterView fills the CountAll totals that getWhosIn compares against.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whos_in);

		// get extra from intent

		Bundle bundle = getIntent().getExtras();
		// Without a "title" extra, the title stays the empty string.
		if (bundle != null) {
			if (bundle.containsKey("title")) {
				title = bundle.getString("title");
			}
		}

		officeFiltered = false;
		zoneFiltered = false;

		InitControls();
		initMenu();

		getWhosIn();
	}

	/**
	 * Looks up the views that are not injected, sets the date to today, wires the list listeners,
	 * and creates the collections that getWhosIn and the adapter rely on.
	 */
	void InitControls() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tfStartDate = (TextView) findViewById(R.id.tfStartDate);
		tvTotalCount = (TextView) findViewById(R.id.tvTotalCount);
		llTotalCount = (LinearLayout) findViewById(R.id.llTotalCount);

		Calendar cal = Calendar.getInstance();

		dateSelected = cal.getTime();
		String dateSelectedString = dateFormat.format(cal.getTime());
		tfStartDate.setText(dateSelectedString);

		lvWard = (PullToRefreshListView) findViewById(R.id.lvWard);
		lvWard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				FlurryAgent.logEvent("Who's In - Ward List Item Cliked");
				// Subtracts one so the reported list position maps onto the mItems index, e.g.
				// position 1 becomes row 0.
				position = itemPosition - 1;
				Intent intent = new Intent(WhosInActivity.this,
						WhosInZoneActivity.class);
				intent.putExtra("title", mItems.get(position).getZoneName() == null ? "Other"
						: mItems.get(position).getZoneName());
				startActivity(intent);
			}
		});

		lvWard.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				lNoIssues.setVisibility(View.GONE);
				llTotalCount.setVisibility(View.GONE);
				LogTag.d("getWhosIn elvOfficer onRefresh");
				// When offline, no load runs. setListUpdated just ends the refresh spinner.
				if (!noInternet()) {
					getWhosIn();
				} else {
					setListUpdated();
				}
			}
		});

		listAttendances = new ArrayList<InnerAttendance>();
		mSubAttendanceItems = new HashMap<String, List<InnerAttendance>>();
		mItems = new ArrayList<InnerWardCount>();
		mZoneNames = new ArrayList<String>();

		whosInAdapter = new WhosInAdapter();
		lvWard.setAdapter(whosInAdapter);

		tfTitle.setText(title);
	}

	/**
	 * Ends the refresh indicator through a Handler on the calling thread after 100 ms, so it
	 * happens after the onRefresh callback that started it has returned.
	 */
	private void setListUpdated() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lvWard.onRefreshComplete();
			}
		}, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* result of the office selection */
		if (resultCode == RC_GET_OFFICES) {
			Bundle extras = data.getExtras();
			String officeName = extras.getString("extra_request");
			tfOffice.setText(officeName);
			// After a pick, the shared filter reloads its offices; the zone branch below does the
			// same for zones and wards.
			UMApp.getApp().getSearchFilter().loadOffices();
		}

		/* result of the ward/zone selection */
		if (resultCode == RC_GET_ZONES) {
			Bundle extras = data.getExtras();
			String zoneName = extras.getString("extra_request");
			tfZone.setText(zoneName);
			UMApp.getApp().getSearchFilter().loadZones();
			UMApp.getApp().getSearchFilter().loadWards();
		}
	}

	/* click handler for the menu-button */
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

	/**
	 * The filter view is built only once. A database error while building it becomes a
	 * RuntimeException, so the screen fails to open.
	 */
	private void initMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);

		// A changed filter is saved and applied before its changed flag is cleared, so the next
		// close does not apply it again.
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				UMApp app = UMApp.getApp();
				if (app.getSearchFilter().isChanged()) {
					try {
						app.getDbHelper().createOrUpdate(
								app.getSearchFilter());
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
				throw new RuntimeException(e);
			}
		}

		slidingMenu.setMode(SlidingMenu.RIGHT);
		ivBack.setVisibility(View.VISIBLE);
		slidingMenu.setSecondaryMenu(filter);
		updateFilterIcon();

		// Clears a changed flag left over from before this screen opened, so the first menu close
		// does not treat it as a new change.
		UMApp app = UMApp.getApp();
		if (app.getSearchFilter().isChanged())
			app.getSearchFilter().setChanged(false);
	}

	/* called when one of the filter settings was changed by the user */
	private void onFilterChanged() {
		lNoIssues.setVisibility(View.GONE);
		llTotalCount.setVisibility(View.GONE);
		lvWard.setRefreshingLabel("Applying Filters...");
		lvWard.setRefreshing();

		listAttendances.clear();
		mItems.clear();
		mSubAttendanceItems.clear();
		mZoneNames.clear();
		whosInAdapter.notifyDataSetChanged();

		updateFilterIcon();
	}

	/* click handler to select an office */
	public void selectOffice(View v) {
		Intent i = new Intent(this, SelectOfficeActivity.class);
		startActivityForResult(i, RC_GET_OFFICES);
	}

	/*
	 * update the state-icon for the filter, if a filter-setting is different
	 * from the default-filter
	 */
	private void updateFilterIcon() {
		boolean filterState = officeFiltered || zoneFiltered;
		int resource = filterState ? R.drawable.home_filter_default
				: R.drawable.home_filter;
		ibFilter.setImageResource(resource);
	}

	/**
	 * Toggles the right-hand filter menu. Closing it with this button saves and applies a changed
	 * filter, just as closing it by gesture does through onClose.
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
					app.getDbHelper().createOrUpdate(
							app.getSearchFilter());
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

	/* initialize and return the filter-view */
	private View getFilterView() throws SQLException {
		View v = getLayoutInflater().inflate(R.layout.filter_who_is_in, null);
		String text = "";

		tfOffice = (TextView) v.findViewById(R.id.tfOffice);
		tfZone = (TypefaceTextView) v.findViewById(R.id.tfZone);

		SearchFilter filter = UMApp.getApp().getSearchFilter();
		List<Office> listAllOffices = UMApp.getApp().getDbHelper().getAll(Office.class);
		
		CountAllOffices = listAllOffices.size();

		// Both an empty selection and a selection of every office read as "all". Otherwise the
		// names are joined, e.g. offices A and B give "A;B;", and the trailing ';' is then cut to
		// "A;B".
		if (filter.getOffices().size() == 0) {
			text = getString(R.string.show_all_offices);
		} else {
			if (filter.getOffices().size() == listAllOffices.size()) {
				text = getString(R.string.show_all_offices);
			} else {
				String offices = "";

				for (Office office : filter.getOffices())
					offices += String.format("%s;", office.getName());

				if (!TextUtils.isEmpty(offices))
					offices = offices.substring(0, offices.length() - 1);

				text = offices;
			}
		}
		tfOffice.setText(text);

		List<Zone> listAllZones = UMApp.getApp().getDbHelper().getAll(Zone.class);
		List<Ward> listAllWards = UMApp.getApp().getDbHelper().getAll(Ward.class);
		
		CountAllZone = listAllZones.size();
		CountAllWard = listAllWards.size();

		// The zone label lists the parent zone of each selected ward, matched by a
		// case-insensitive zone id. Each zone is marked once it is listed, so a second ward in the
		// same zone adds nothing.
		if (filter.getZones().size() == 0 && filter.getWards().size() == 0) {
			text = getString(R.string.show_all_zones);
		} else {
			if (filter.getZones().size() == listAllZones.size()) {
				text = getString(R.string.show_all_zones);
			} else {
				text = "";
				if (TextUtils.isEmpty(text)) {
					for (Ward ward : filter.getWards()) {
						Zone zone = null;
						for (int i = 0; i < listAllZones.size(); i++) {
							if (ward.getZoneId().equalsIgnoreCase(
									listAllZones.get(i).getZoneId())) {
								zone = listAllZones.get(i);
								break;
							}
						}

						if (zone != null && !zone.isSubCategoryFiltered()) {
							text += String.format("%s;", zone.getName());
							zone.setSubCategoryFiltered(true);
						}
					}
				}

				if (!TextUtils.isEmpty(text))
					text = text.substring(0, text.length() - 1);
			}
		}
		tfZone.setText(text);
		return v;
	}

	public void onApplyFilterClicked(View v) {
		slidingMenu.showContent();
	}

	/**
	 * Resets and saves the filter, then clears its changed flag so the menu close that follows
	 * does not reapply it. A database error is rethrown and ends the screen.
	 */
	public void resetFilterClick(View v) {
		officeFiltered = zoneFiltered = false;

		try {
			UMApp.getApp().getSearchFilter().reset(this, true);
			UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}

		tfOffice.setText(R.string.show_all_offices);
		tfZone.setText(R.string.show_all_zones);

		slidingMenu.showContent();

		onFilterChanged();
	}

	/* performs a task to load the attendances from the backend */
	public void getWhosIn() {
		if (isDateFilterRunning)
			return;

		if (noInternet())
			return;

		mItems.clear();
		mSubAttendanceItems.clear();
		mZoneNames.clear();
		totalCount = 0;

		whosInAdapter.notifyDataSetChanged();

		issuesProgressBar.setVisibility(View.VISIBLE);

		String dateSelected_string = dateQueryFormat.format(dateSelected);

		whosInTask = new WhosInTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean succeeded, boolean canceled) {

				/* close the progress-dialog if it is still showing */
				if (pd != null && pd.isShowing())
					pd.dismiss();

				// The map is null only after onDestroy. Returning here keeps a finished task from
				// touching a destroyed screen.
				if (mSubAttendanceItems == null)
					return;

				WhosInResult result = whosInTask.getResult();
				if (succeeded) {
					if (result != null) {
						listAttendances = result.getOfficers();

						// First pass: collects the distinct zone names. A null name, or the
						// literal text "null", is mapped to the "other" zone string, so those
						// officers are grouped together.
						for (InnerAttendance innerAttendance : listAttendances) {
							String zoneName = innerAttendance.getZoneName();
							if (zoneName == null || zoneName.equals("null"))
								zoneName = getString(R.string.other_zone);
							if (!mZoneNames.contains(zoneName)) {
								mZoneNames.add(zoneName);
							}
						}


						// Second pass: for each zone, scans all officers. For example, zones
						// [North, Other] with three and one officers give rows "North 3" and
						// "Other 1", map entries "0" with three officers and "1" with one, and a
						// total of 4.
						for (int i = 0; i < mZoneNames.size(); i++) {
							InnerWardCount wardCount = new InnerWardCount();
							wardCount.setZoneName(mZoneNames.get(i));
							wardCount.setCount(0);
							List<InnerAttendance> attendanceList = new ArrayList<InnerAttendance>();

							for (InnerAttendance innerAttendance : listAttendances) {
								String zoneName = innerAttendance.getZoneName();
								if (zoneName == null || zoneName.equals("null"))
									zoneName = getString(R.string.other_zone);

								if (mZoneNames.get(i).equals(zoneName)) {
									attendanceList.add(innerAttendance);
									wardCount.increaseCount();
									totalCount++;
								}
							}


							mItems.add(wardCount);
							List<InnerAttendance> newWardAttendances = attendanceList;
							mSubAttendanceItems.put(i + "", newWardAttendances);
						}
					}


					// Both branches clear isDateFilterRunning and end the
					// pull-to-refresh state.
					isDateFilterRunning = false;
					lvWard.onRefreshComplete();
					whosInAdapter.notifyDataSetChanged();
					issuesProgressBar.setVisibility(View.GONE);
					llTotalCount.setVisibility(View.VISIBLE);
					tvTotalCount.setText("" + totalCount);

				} else {
					isDateFilterRunning = false;
					lvWard.onRefreshComplete();
					issuesProgressBar.setVisibility(View.GONE);
					if (result != null && result.getError() != null) {
						if (result.getError().getCode() == 104) {
							final String url = result.getError().getMessage();
							String finalUrl = (url.startsWith("http://") || url
									.startsWith("https://")) ? url : "http://"
									+ url;
							Intent urlIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(finalUrl));
							startActivity(urlIntent);
						} else if (result.getError().getCode() == 302) {
							AlertDialog alert = new AlertDialog(
									WhosInActivity.this);
							alert.setMessage(result.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
									// clear user data
									UMApp.getApp().getPrefs().setLogged(false);

									// open the home screen and clear the
									// back stack
									Intent intent = new Intent(
											WhosInActivity.this, FieldAppHomeScreenActivity.class);
									// Opens the home screen and clears the activities above it, so
									// Back does not return to this logged-out screen.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							});

							alert.show();
						}
					}
				}
			}
		}, null, dateSelected_string);
		// Filter ids are set on the task after it is built but before it is executed.
		SearchFilter filter = UMApp.getApp().getSearchFilter();

		List<String> listOffices = new ArrayList<String>();
		for (Office office : filter.getOffices()) {
			listOffices.add(office.getOfficeId());
		}
		// When every office is selected, no office restriction is sent. An empty selection sends
		// none either, and leaves officeFiltered as it was.
		if (listOffices.size() == CountAllOffices) {
			officeFiltered = false;
		} else if (listOffices.size() > 0) {
			officeFiltered = true;
			whosInTask.setOffices(listOffices);
		}

		// Zone ids and ward ids share one list, which is checked against the combined table sizes.
		// For example, 3 zones plus 10 wards, all selected, makes 13, so no restriction is sent.
		List<String> listZones = new ArrayList<String>();
		for (Zone zone : filter.getZones()) {
			listZones.add(zone.getZoneId());
		}

		for (Ward ward : filter.getWards()) {
			listZones.add(ward.getWardId());
		}

		if (listZones.size() == (CountAllWard + CountAllZone)) {
			zoneFiltered = false;
		} else if (listZones.size() > 0) {
			zoneFiltered = true;
			whosInTask.setZones(listZones);
		}

		updateFilterIcon();

		// From Honeycomb on, the task runs on the thread pool instead of queuing behind other
		// AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			whosInTask.execute();
		} else {
			whosInTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	/**
	 * Renders mItems as zone-name and count rows, reusing recycled row views through a ViewHolder.
	 * Items and ids are not exposed.
	 */
	public class WhosInAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int itemPosition) {
			return null;
		}

		@Override
		public long getItemId(int itemPosition) {
			return 0;
		}

		@Override
		public View getView(int itemPosition, View convertView, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View v = convertView;
			ViewHolder holder;

			if (v == null) {
				v = vi.inflate(R.layout.item_ward_count, null);
				holder = new ViewHolder();

				holder.textWard = (TextView) v.findViewById(R.id.textWard);
				holder.textWardAttendaceCount = (TextView) v
						.findViewById(R.id.textWardAttendaceCount);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			InnerWardCount wardCount = mItems.get(itemPosition);
			holder.textWard.setText(wardCount.getZoneName());
			holder.textWardAttendaceCount.setText(wardCount.getCount() + "");

			return v;
		}

	}

	private class ViewHolder {
		TextView textWard;
		TextView textWardAttendaceCount;
	}

	/* return true if no internet-connection is available */
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	public void btnBackClick(View v) {
		finish();
	}

	public void selectZone(View v) {
		Intent i = new Intent(this, SelectZoneActivity.class);
		startActivityForResult(i, RC_GET_ZONES);
	}

	/**
	 * The picker opens on the current selection. The chosen day keeps the current time of day,
	 * which the query format drops.
	 */
	public void selectDate(View v) {

		Calendar c = Calendar.getInstance();
		c.setTime(dateSelected);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				dateSelected = c.getTime();

				String dateSelectedString = dateFormat.format(c.getTime());
				tfStartDate.setText(dateSelectedString);

				if (!noInternet()) {
					getWhosIn();

					// Set after getWhosIn so that this call passes the guard. Until the load
					// completes, refreshes and other calls to getWhosIn return at once.
					isDateFilterRunning = true;
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static map makes a completion listener that fires after destruction return
		// early.
		mSubAttendanceItems = null;
		System.gc();
	}
}
