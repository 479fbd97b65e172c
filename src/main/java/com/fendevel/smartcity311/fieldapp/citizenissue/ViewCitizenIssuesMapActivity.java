/*
 * Shows citizen-reported issues on a Google map, either as a heat map or as pins, with a sliding
 * filter panel on the right. onCreate reads the launch extras, registers a local broadcast
 * receiver, then builds the controls, the map, the filter panel and the Play services location
 * client. Every search goes through updateIssues, which fills an UpdateReportTask from the
 * app-wide SearchFilter, a search center and a radius; its listener merges the returned pages into
 * listIssues and redraws the map through updateMapMarkers. The search area comes from the visible
 * map on redo search, from a shape drawn on the DrawingPanel overlay, or from the device location
 * with a fixed fallback. Paging state lives in Prefs, and resetPager must run before a fresh
 * search so that the first page replaces the old results.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.RequestTypeActivity;
import com.fendevel.smartcity311.activity.SelectZoneActivity;
import com.fendevel.smartcity311.adapter.IssueContentAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.IssuePriority;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerIssueStatus;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateReportTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.DrawingPanel;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.MapFragment;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class ViewCitizenIssuesMapActivity extends RoboFragmentActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

	/**
	 * onActivityResult compares these values with the resultCode it receives, not the requestCode,
	 * so the result code set by the picker screens decides which filter label is updated.
	 */
	public static final int RC_GET_REQUESTS = 0;
	public static final int RC_GET_ZONES = 60;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	@InjectView(R.id.ibFilter)
	private ImageButton ibFilter;

	@InjectView(R.id.btnCurrentLocation)
	private ImageView btnCurrentLocation;

	@InjectView(R.id.btnHeatMap)
	private ImageView btnHeatMap;

	@InjectView(R.id.btnPinMap)
	private ImageView btnPinMap;


	@InjectView(R.id.mapContainer)
	private FrameLayout mapContainer;

	@InjectView(R.id.tvSatellite)
	private CheckedTextView tvSatellite;

	@InjectView(R.id.tvStandard)
	private CheckedTextView tvStandard;

	@InjectView(R.id.tvHybrid)
	private CheckedTextView tvHybrid;



	@InjectView(R.id.llMapActionContainer)
	private LinearLayout llMapActionContainer;

	/**
	 * These labels live in the filter panel that getFilterView inflates, not in the activity
	 * layout, so they stay null until initMenu has run.
	 */
	private TypefaceTextView tfStartDate;
	private TypefaceTextView tfEndDate;
	private TypefaceTextView tfDateCount;
	private TypefaceTextView tfRequestType;
	private TypefaceTextView tfZone;

	private SlidingMenu slidingMenu;
	private View filter;
	/**
	 * Key under which isReport is passed to RequestTypeActivity.
	 */
	private String EXTRA_IS_REPORT = "extra.is.report";
	/**
	 * Passed to the task and to the filter's reset and load calls, so the filter works on reports
	 * or requests.
	 */
	private boolean isReport = false;
	/**
	 * Set by onFilterChanged; on leaving, btnBackClick broadcasts "filter_changed" only when this
	 * is true.
	 */
	private boolean needToRefresh = false;
	/**
	 * Latches true the first time a mock location is detected. From then on onLocationChanged
	 * skips both the check and setLocation.
	 */
	private boolean isMockLocationMessageShowing = false;
	private boolean isAssignedToMe;
	private IssuePriority issuePriority;

	/**
	 * Touch overlay added on top of the map by initControls. It stays GONE except while the user
	 * draws a search shape.
	 */
	private DrawingPanel drawingpanel;

	/**
	 * Created fresh by onDrawOnMapClick and filled on ACTION_UP, so a shape can only be finished
	 * after draw mode was entered.
	 */
	private PolygonOptions polygonOptions;

	/**
	 * Shared with IssueContentAdapter, so info windows and info-window clicks can find the issue
	 * behind a pin.
	 */
	private HashMap<Marker, Issue> markerMap = new HashMap<Marker, Issue>();

	/**
	 * Last known device position. onMapReady sets it to the fixed coordinates if no location has
	 * arrived yet.
	 */
	private LatLng currentLocationLatLng;

	/**
	 * Fixed coordinates used when there is neither a search center nor a device location.
	 */
	private double ahmedabadLat = 23.025790, ahmedabadLng = 72.587260;

	/**
	 * These three flags, together with SearchFilter.isDefault, decide which filter icon
	 * updateFilterIcon shows.
	 */
	private boolean dateFiltered = false;
	private boolean catFiltered = false;
	private boolean zoneFiltered = false;
	private GoogleMap map;

	/**
	 * Totals loaded by getFilterView. When a selection has as many entries as the total, that
	 * filter counts as unfiltered and no list is sent to the task.
	 */
	private int CountAllRequest = 0;
	private int CountAllSubRequest = 0;
	private int CountAllZone = 0;
	private int CountAllWard = 0;

	/**
	 * dateFormat is for the on-screen labels; dateQueryFormat is for the task parameters and for
	 * counting days.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private String title = "";
	/**
	 * Holds all pages received for the current search. It is cleared only when a page below 2
	 * arrives or when the filter changes.
	 */
	private List<Issue> listIssues = new ArrayList<Issue>();

	private InnerIssueStatus issueStatusTag;
	/**
	 * The most recently started task. The completion listener compares itself with this field so
	 * that results from a replaced task are ignored.
	 */
	private UpdateReportTask task;
	private ProgressDialog pd;
	/**
	 * Makes sure only the first onResume starts a fetch.
	 */
	private boolean updated = false;
	/**
	 * Chooses between a heat-map overlay and individual pins. It also sets the camera zoom in
	 * moveCamera.
	 */
	private boolean isHeatMapEnable = true;
	/**
	 * One Location object, reused for every task, that carries the search center.
	 */
	private Location centerLocation = new Location("centerLocation");
	private String type;
	private String parentAction;

	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * Current search center. It is set by redo search or by a drawn shape; otherwise updateIssues
	 * fills it from the device location or the fixed coordinates, and the value then stays for
	 * later searches.
	 */
	private LatLng centerLatLng;
	/**
	 * Search radius in metres, as returned by Location.distanceTo. It stays 0 until a shape is
	 * drawn or redo search runs, and updateIssues truncates it to an int.
	 */
	double maxDistanceFromCenter;
	/**
	 * Map points collected while the user drags on the drawing panel.
	 */
	private ArrayList<LatLng> latLngs;
	private Projection projection;
	private LatLngBounds bounds;
	private LatLng latLng;
	/**
	 * Request code used when Play services shows a resolution or error dialog.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_citizen_issues_map);

		// All extras are optional; a missing key leaves the field at its default.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("title"))
				title = b.getString("title");
			if (b.containsKey("type"))
				type = b.getString("type");
			if (b.containsKey("assigned_to"))
				isAssignedToMe = b.getBoolean("assigned_to");
			if (b.containsKey("issue_status_tag"))
				issueStatusTag = (InnerIssueStatus) b.getSerializable("issue_status_tag");
			if (b.containsKey("priority"))
				issuePriority = (IssuePriority) b.getSerializable("priority");
			if (b.containsKey("parent_action"))
				parentAction = b.getString("parent_action");
		}

		// Both actions go to the same receiver, and onDestroy unregisters it once for both.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("extra.issue.bookmark.change"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("issue_status_change"));

		// The order matters. initControls creates drawingpanel before initMap's initDrawingPanel
		// attaches its listener, and initMenu fills the category and zone totals before onResume's
		// first updateIssues compares selections against them. buildGoogleApiClient has to run
		// before onStart calls connect.
		initControls();
		initMap();
		resetPager();
		initMenu();
		checkGooglePlayServices(this);
		buildGoogleApiClient();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume fetches. An empty list means a fresh search after cancelling any
		// running task; otherwise requestToRefresh restarts from page 1.
		if (!updated) {
			updated = true;
			if(EnvironmentUtils.isNetworkConnected()){
				if(listIssues.size() == 0){
					if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					updateIssues();
				}else {
					requestToRefresh();
				}
			}
		}

		// The detail screen reports a deletion through static fields. They are consumed and
		// cleared only on the bookmarked list; for other types they stay set.
		if (CitizenIssueDetailActivity.isDeletedEventFired && CitizenIssueDetailActivity.selectedIssueId != null) {
			if (type != null && type.equals("bookmarked")) {
				DeleteIssue(CitizenIssueDetailActivity.selectedIssueId);
				CitizenIssueDetailActivity.isDeletedEventFired = false;
				CitizenIssueDetailActivity.selectedIssueId = null;
			}
		}

	}
	/**
	 * Returns true when Play services is available. Otherwise it shows the platform error dialog
	 * if the problem can be resolved by the user, and returns false in every failing case.
	 */
	public boolean checkGooglePlayServices(Activity activity){
		int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

		switch (googlePlayServicesCheck){
			case ConnectionResult.SUCCESS:
				return true;
			default:
				if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesCheck)) {
					GooglePlayServicesUtil.getErrorDialog(googlePlayServicesCheck, activity, CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
				}

				return false;

		}
	}
	/**
	 * Does nothing without a connection. Otherwise it sets paging back to page 1 and starts a new
	 * fetch.
	 */
	public void requestToRefresh(){
		if (noInternet())
			return;
		resetPager();
		updateIssues();
	}

	@SuppressLint("NewApi")
	private void updateIssues() {
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.setCancelable(true);
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				task.cancel(true);
			}
		});
		pd.show();
		task = new UpdateReportTask(this);
		task.setReport(isReport);
		// The page number comes from the shared Prefs, which resetPager sets to 1 before a fresh
		// search.
		int page = UMApp.getApp().getPrefs().getLastQueriedPage();
		task.setPage(page);

		// The launch type is joined with "nearby": "bookmarked" becomes "bookmarked,nearby", and
		// an empty type becomes just "nearby".
		String queryType = type;
		if(queryType.length() > 0){
			queryType = queryType +  ",";
		}
		queryType = queryType + "nearby";

		if (queryType.length() > 0) {
			task.setType(queryType);
		}
		// Uses the search center if there is one, otherwise the device location.
		centerLatLng = (centerLatLng == null)?currentLocationLatLng:centerLatLng;


		if(centerLatLng != null){
			centerLocation.setLatitude(centerLatLng.latitude);
			centerLocation.setLongitude(centerLatLng.longitude);
		}

		task.setRadius((int)(maxDistanceFromCenter));

		task.setLocation(centerLocation);
		task.setAssignedToMe(isAssignedToMe);
		task.setShowMap(true);

		// Second fallback pass: search center, then device location, then the fixed coordinates.
		// This guarantees a non-null center before the location is set on the task, and the chosen
		// value is kept in centerLatLng for later searches.
		centerLatLng = (centerLatLng == null) ? currentLocationLatLng:centerLatLng;
		centerLatLng = (centerLatLng == null) ? new LatLng(ahmedabadLat,ahmedabadLng) :centerLatLng;

		centerLocation.setLatitude(centerLatLng.latitude);
		centerLocation.setLongitude(centerLatLng.longitude);

		// The radius is truncated, so 1534.7 m is sent as 1534.
		task.setRadius((int)(maxDistanceFromCenter));
		task.setLocation(centerLocation);

		task.setShowCitizenIssue("1");

		if(issuePriority != null){
			task.setPriorityCode(String.valueOf(issuePriority.getCode()));
		}
		if (issueStatusTag != null) {
			task.setIssueStatusTag(issueStatusTag);
		}
		SearchFilter sf = UMApp.getApp().getSearchFilter();
		Date d1 = sf.getDateStart();
		Date d2 = sf.getDateEnd();
		// Puts the dates in order so the query start is never after its end.
		if (d1.after(d2)) {
			// Swap dates
			Date t = d1;
			d1 = d2;
			d2 = t;
		}
		String startDate = dateQueryFormat.format(d1);
		task.setStart_date(startDate);
		String endDate = dateQueryFormat.format(d2);
		task.setEnd_date(endDate);

		List<Integer> cats = new ArrayList<Integer>();
		for (RequestType rt : sf.getRequests()) {
			cats.add(rt.getCategoryId());
		}

		List<Integer> subCats = new ArrayList<Integer>();
		for (SubRequestType rt : sf.getSubRequests()) {
			subCats.add(rt.getSubCategoryId());
		}

		// A full selection is sent as "no filter". An empty selection takes neither branch, so
		// catFiltered keeps its old value and no list is sent. A partial selection sends its IDs.
		if (cats.size() == CountAllRequest) {
			catFiltered = false;
		} else if (cats.size() > 0) {
			catFiltered = true;
			task.setCategories(cats);
		}

		// This block runs second, so whenever it takes a branch its outcome decides catFiltered. A
		// category list already set above is still sent.
		if (subCats.size() == CountAllSubRequest) {
			catFiltered = false;
		} else if (subCats.size() > 0) {
			catFiltered = true;
			task.setSubCategories(subCats);
		}

		// Zone and ward IDs go into one list and are compared with the combined total. For
		// example, with 5 zones and 40 wards, 45 selections count as unfiltered.
		List<String> zones = new ArrayList<String>();
		for (Zone zn : sf.getZones()) {
			zones.add(zn.getZoneId());
		}
		for (Ward wd : sf.getWards()) {
			zones.add(wd.getWardId());
		}

		if (zones.size() == CountAllWard + CountAllZone) {
			zoneFiltered = false;
		} else if (zones.size() > 0) {
			zoneFiltered = true;
			task.setZones(zones);
		}

		updateFilterIcon();
		// thisTask is captured so the listener can tell whether a newer task has replaced it since
		// it started.
		final UpdateReportTask thisTask = task;
		task.setListener(new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				if (thisTask != task) {
					return;
				}
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (!success && task.getError() != null) {
					if (task.getError().getCode() == 104 ) {
						String url = task.getError().getMessage();
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					}else if(task.getError().getCode() == 302){
						// Showing a dialog on an activity that is already finishing is avoided by
						// returning here.
						if (isFinishing()) {
							return;
						}
						final AlertDialog alert = new AlertDialog(ViewCitizenIssuesMapActivity.this);
						alert.setMessage(task.getError().getMessage());
						alert.setOkButtonListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.dismiss();
								UMApp.getApp().getPrefs().setLogged(false);
								Intent in = new Intent(ViewCitizenIssuesMapActivity.this, FieldAppHomeScreenActivity.class);
								// The new-task and clear-top flags remove the screens above the
								// home screen before this one finishes.
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
								finish();
							}
						});
						alert.show();
					}else if(task.getError().getCode() == 409){
						UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
						if (isFinishing()) {
							return;
						}
						final AlertDialog alert = new AlertDialog(ViewCitizenIssuesMapActivity.this);
						alert.setMessage(task.getError().getMessage());
						alert.setOkButtonListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.dismiss();

								Intent in = new Intent(ViewCitizenIssuesMapActivity.this, EditProfileActivity.class);
								startActivity(in);
								finish();
							}
						});
						alert.show();
					}
				}

				// Results are merged only on success and when canceled is false. A received page
				// below 2 is the first page, so earlier results are dropped. Later pages are
				// appended.
				if (success && !canceled) {
					int pageRecd = UMApp.getApp().getPrefs().getLastReceivedPage();
					if (pageRecd < 2)
						listIssues.clear();

					listIssues.addAll(task.getListIssues());
					// Redraws the whole accumulated list, not just the new page.
					updateMapMarkers();
				}
			}
		});
		// Before Honeycomb execute is used; after it, the thread pool is used so the task does not
		// queue behind other AsyncTasks on the serial executor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Resets the filter to its defaults and saves it; a database error stops the app with a
	 * RuntimeException. Changed is cleared before the panel closes, so the close listener finds
	 * nothing to save, and onFilterChanged then runs the single refresh.
	 */
	public void resetFilterClick(View view) {
		dateFiltered = false;
		catFiltered = false;
		zoneFiltered = false;

		SearchFilter sf = UMApp.getApp().getSearchFilter();
		try {
			sf.reset(this, isReport);
			UMApp.getApp().getDbHelper().createOrUpdate(UMApp.getApp().getSearchFilter());
			UMApp.getApp().getSearchFilter().setChanged(false);
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}

		tfStartDate.setText(dateFormat.format(sf.getDateStart()));
		tfEndDate.setText(dateFormat.format(sf.getDateEnd()));
		showDateDifference();
		tfRequestType.setText(R.string.show_all_categories);
		tfZone.setText(R.string.show_all_zones);
		slidingMenu.showContent();
		onFilterChanged();
	}

	/**
	 * Only closes the panel. The close listener saves the filter and refreshes if anything
	 * changed.
	 */
	public void onApplyFilterClicked(View view) {
		slidingMenu.showContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as when the picker returns without a result, leaves everything unchanged.
		if (data == null)
			return;

		if (resultCode == RC_GET_REQUESTS) {
			String requests = data.getExtras().getString("extra_request");
			tfRequestType.setText(requests);
			// Reloads the selections the picker saved, so the next updateIssues sends the new
			// categories and sub-categories.
			UMApp.getApp().getSearchFilter().loadRequests(this, isReport);
			UMApp.getApp().getSearchFilter().loadSubRequests(this, isReport);
		}

		if (resultCode == RC_GET_ZONES) {
			String requests = data.getExtras().getString("extra_request");
			tfZone.setText(requests);
		}
	}

	/**
	 * Opens the category picker and tells it whether reports or requests are being filtered.
	 */
	public void selectRequestType(View view) {
		Intent i = new Intent(this, RequestTypeActivity.class);
		i.putExtra(EXTRA_IS_REPORT, isReport); // Is Report or Request?
		startActivityForResult(i, RC_GET_REQUESTS);
	}

	public void selectZone(View view) {
		Intent i = new Intent(this, SelectZoneActivity.class);
		startActivityForResult(i, RC_GET_ZONES);
	}

	/**
	 * Edits the start or end date, chosen by the id of the row that was tapped. The dialog opens
	 * on the date currently stored in the filter.
	 */
	public void selectDate(final View view) {
		final Calendar calBefore = Calendar.getInstance();
		final SearchFilter sf = UMApp.getApp().getSearchFilter();
		if (view.getId() == R.id.llStartDate)
			calBefore.setTime(sf.getDateStart());
		else if (view.getId() == R.id.llEndDate)
			calBefore.setTime(sf.getDateEnd());

		DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				// dateFiltered turns true only when the picked date differs from the old one, and
				// this listener never sets it back to false.
				if (calBefore.get(Calendar.YEAR) != year)
					dateFiltered = true;
				else if (calBefore.get(Calendar.MONTH) != monthOfYear)
					dateFiltered = true;
				else if (calBefore.get(Calendar.DAY_OF_MONTH) != dayOfMonth)
					dateFiltered = true;

				// Calendar.getInstance keeps the current time of day; only year, month and day are
				// replaced. Month numbers are zero-based in both the picker and Calendar, so no
				// shift is needed.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				String date = dateFormat.format(c.getTime());
				if (view.getId() == R.id.llStartDate) {
					sf.setDateStart(c.getTime());
					tfStartDate.setText(date);
				} else if (view.getId() == R.id.llEndDate) {
					sf.setDateEnd(c.getTime());
					tfEndDate.setText(date);
				}

				// Marking the filter as changed makes the next panel close save it and refresh the
				// map.
				if (dateFiltered) {
					UMApp.getApp().getSearchFilter().setChanged(true);
				}
				showDateDifference();
			}
		}, calBefore.get(Calendar.YEAR), calBefore.get(Calendar.MONTH), calBefore.get(Calendar.DAY_OF_MONTH));

		dateDialog.show();
	}

	@Override
	public void onBackPressed() {
		btnBackClick(null);
	}

	/**
	 * Tells other screens to reload only if the filter changed here, then closes.
	 */
	public void btnBackClick(View view) {
		if (needToRefresh) {
			Intent in = new Intent("filter_changed");
			LocalBroadcastManager.getInstance(this).sendBroadcast(in);
		}
		finish();
	}

	/**
	 * Uses the shared filter's dates unless it carries unsaved changes, in which case the user's
	 * dates are kept.
	 */
	private void initControls() {
		tfTitle.setText(title);

		UMApp.getApp().setSearchFilter();
		if (!UMApp.getApp().getSearchFilter().isChanged()) {
			UMApp.getApp().getSearchFilter().resetDates();
		}
		dateFiltered = UMApp.getApp().isDateFiltered();
		catFiltered = false;
		zoneFiltered = false;
		drawingpanel = new DrawingPanel(this);
		drawingpanel.setVisibility(View.GONE);
		// A tinted background makes it visible when draw mode is active.
		drawingpanel.setBackgroundColor(Color.parseColor("#50000000"));

		mapContainer.addView(drawingpanel);
	}

	/**
	 * Attaches the filter panel as the right-hand menu. Its close listener saves a changed filter
	 * and refreshes. The filter view is built only once.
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
		if (filter == null) {
			try {
				filter = getFilterView();
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
				throw new RuntimeException(e);
			}
		}
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setSecondaryMenu(filter);
		updateFilterIcon();
		UMApp app = UMApp.getApp();
		// Any changed flag left over from building the panel is cleared, so the first close does
		// not trigger a refresh on its own.
		if (app.getSearchFilter().isChanged()) {
			app.getSearchFilter().setChanged(false);
		}
	}

	/**
	 * Inflates the filter panel and fills its labels. It also records the category, sub-category,
	 * zone and ward totals that updateIssues compares selections against.
	 */
	private View getFilterView() throws SQLException {
		UMApp.getApp().getSearchFilter().loadWards();
		UMApp.getApp().getSearchFilter().loadZones();

		LayoutInflater li = getLayoutInflater();
		View view = li.inflate(R.layout.filter_issue_officer, null);

		SearchFilter sf = UMApp.getApp().getSearchFilter();

		tfRequestType = (TypefaceTextView) view.findViewById(R.id.tfRequestType);
		tfZone = (TypefaceTextView) view.findViewById(R.id.tfZone);

		int appVersion = UMApp.getAppVersion(this);

		// Limits request types to those whose version range includes this app version and whose
		// user_role_str matches the role pattern.
		List<RequestType> listRequestTypes = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where()
				.le("min_version_300", appVersion).and()
				.ge("max_version_300", appVersion).and()
				.like("user_role_str", "%," + 6 +",%").query();


		List<SubRequestType> listSubRequestTypes = new ArrayList<SubRequestType>();
		listSubRequestTypes.clear();
		// Gathers sub-types, within the same version range, for each parent category found above.
		for (int i = 0; i < listRequestTypes.size(); i++) {

			List<SubRequestType> SubRequestTypesList = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder()
					.where()
					.le("min_version_300", appVersion).and()
					.ge("max_version_300", appVersion).and()
					.eq("parent_cat_id", listRequestTypes.get(i).getCategoryId())
					.query();

			listSubRequestTypes.addAll(SubRequestTypesList);
		}

		CountAllRequest = listRequestTypes.size();
		CountAllSubRequest = listSubRequestTypes.size();
		String request = "";
		// The label reads "all" when nothing or every category is selected. Otherwise it lists the
		// parent category of each selected sub-category, each name once because of the
		// isSubCategoryFiltered mark, joined by ";". Sub-categories under Roads, Roads and Water
		// give "Roads;Water" once the trailing separator is cut.
		if (sf.getRequests().size() == 0 && sf.getSubRequests().size() == 0) {
			request = getString(R.string.show_all_categories);
		} else if (sf.getRequests().size() == listRequestTypes.size()) {
			request = getString(R.string.show_all_categories);
		} else {
			if (TextUtils.isEmpty(request)) {
				for (SubRequestType subrequestType : sf.getSubRequests()) {
					RequestType rt1 = null;
					for (int j = 0; j < listRequestTypes.size(); j++) {
						if (subrequestType.getCategoryId() == listRequestTypes.get(j).getCategoryId()) {
							rt1 = listRequestTypes.get(j);
							break;
						}
					}
					if (rt1 != null && !rt1.isSubCategoryFiltered()) {
						request += String.format("%s;", rt1.getName());
						rt1.setSubCategoryFiltered(true);
					}
				}
			}
			if (!TextUtils.isEmpty(request))
				request = request.substring(0, request.length() - 1);
		}
		tfRequestType.setText(request);

		List<Zone> listZones = UMApp.getApp().getDbHelper().getAll(Zone.class);
		List<Ward> listWards = UMApp.getApp().getDbHelper().getAll(Ward.class);
		List<Ward> selectedWard = sf.getSelectedWard();

		String zone = "";
		CountAllZone = listZones.size();
		CountAllWard = listWards.size();
		// Same scheme for zones. Each selected ward's zone is found by a case-insensitive ID
		// match, and each zone name appears once.
		if (sf.getZones().size() == 0 && sf.getWards().size() == 0) {
			zone = getString(R.string.show_all_zones);
		} else if (sf.getZones().size() == listZones.size()) {
			zone = getString(R.string.show_all_zones);
		} else {
			if (TextUtils.isEmpty(zone)) {
				for (Ward ward : sf.getWards()) {
					Zone zone1 = null;
					for (int j = 0; j < listZones.size(); j++) {
						if (ward.getZoneId().equalsIgnoreCase(listZones.get(j).getZoneId())) {
							zone1 = listZones.get(j);
							break;
						}
					}
					if (zone1 != null && !zone1.isSubCategoryFiltered()) {
						zone += String.format("%s;", zone1.getName());
						zone1.setSubCategoryFiltered(true);
					}
				}
			}
			if (!TextUtils.isEmpty(zone))
				zone = zone.substring(0, zone.length() - 1);
		}
		tfZone.setText(zone);

		tfStartDate = (TypefaceTextView) view.findViewById(R.id.tfStartDate);
		tfEndDate = (TypefaceTextView) view.findViewById(R.id.tfEndDate);
		tfDateCount = (TypefaceTextView) view.findViewById(R.id.tfDateCount);
		// The dates are always reset to their defaults when the panel is built, and the labels
		// show the reset values.
		sf.resetDates();
		tfStartDate.setText(dateFormat.format(sf.getDateStart()));
		tfEndDate.setText(dateFormat.format(sf.getDateEnd()));
		showDateDifference();
		return view;
	}

	/**
	 * Counts the days in the date range, both ends included. Each date is formatted and parsed
	 * again as yyyy-MM-dd to drop the time of day. The absolute difference is rounded to whole
	 * days, so a 23- or 25-hour day still counts as one. Equal dates show "Days: 1"; dates seven
	 * days apart show "Days: 8". A parse failure is only printed, and the label keeps its old
	 * text.
	 */
	private void showDateDifference() {
		SearchFilter searchFilter = UMApp.getApp().getSearchFilter();

		try {
			Date date1 = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateStart()));
			Date date2 = dateQueryFormat.parse(dateQueryFormat.format(searchFilter.getDateEnd()));

			long diff = 0;
			if (date2.compareTo(date1) > 0) {
				diff = date2.getTime() - date1.getTime();
			} else {
				diff = date1.getTime() - date2.getTime();
			}
			long dates = Math.round(diff / (24.0 * 60 * 60 * 1000));
			System.out.print(dates + " days, ");
			tfDateCount.setText("Days: " + (dates + 1));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the filter panel. Closing it saves and refreshes if the filter changed. If the left
	 * menu is open, it is closed first, and the filter panel then opens.
	 */
	public void btnFilterClicked(View view) {
		if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing())
			slidingMenu.showContent();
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
	 * Page 1 is the next to query and 0 have been received. Because the received count is below 2,
	 * the listener clears old results when the first page arrives.
	 */
	private void resetPager() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
	}

	/**
	 * The list is cleared after the fetch starts; the first received page clears it again anyway.
	 * Without a connection no fetch starts, but the list is still emptied.
	 */
	private void onFilterChanged() {
		needToRefresh = true;

		resetPager();
		requestToRefresh();
		listIssues.clear();
		updateFilterIcon();
	}

	/**
	 * The plain filter icon is chosen only when the filter is at its defaults and none of the
	 * date, category or zone flags is set.
	 */
	private void updateFilterIcon() {
		dateFiltered = UMApp.getApp().isDateFiltered();
		boolean noFilter = UMApp.getApp().getSearchFilter().isDefault();
		noFilter = dateFiltered ? false : noFilter;
		noFilter = catFiltered ? false : noFilter;
		noFilter = zoneFiltered ? false : noFilter;

		int resId = noFilter ? R.drawable.home_filter : R.drawable.home_filter_default;
		ibFilter.setImageResource(resId);
	}

	/**
	 * Updates the first issue with a case-insensitively matching ID. The map is not redrawn.
	 */
	private void changeIssueBookmarkStatus(String issueId, boolean isBookmarked) {
		for (int i = 0; i < listIssues.size(); i++) {
			if (listIssues.get(i).getIssueId().equalsIgnoreCase(issueId)) {
				listIssues.get(i).setBookmarked(isBookmarked);
				break;
			}
		}
	}

	/**
	 * Loops over a copy. Because only one item is removed before the break, index i in the copy is
	 * the same as in listIssues.
	 */
	private void DeleteIssue(String issueId) {
		List<Issue> listIssue1 = new ArrayList<Issue>();
		listIssue1.addAll(listIssues);
		for (int i = 0; i < listIssue1.size(); i++) {
			if (listIssue1.get(i).getIssueId().equalsIgnoreCase(issueId)) {
				listIssues.remove(i);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	/**
	 * Shows the map buttons, cancels a running or pending search, and starts again from page 1.
	 */
	public void btnShowMap(View view) {
		if (noInternet())
			return;

		btnCurrentLocation.setVisibility(View.VISIBLE);
		btnHeatMap.setVisibility(View.VISIBLE);
		btnPinMap.setVisibility(View.VISIBLE);

		if (task != null && (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING)) {
			task.cancel(true);
		}
		resetPager();
		updateIssues();
	}
	/**
	 * Centers on the fused provider's last known position. Nothing happens when it returns null.
	 */
	public void onClickCurrentLocation(View view) {
		Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (mLastLocation != null) {
			currentLocationLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
			moveCamera(currentLocationLatLng);
		}
	}


	/**
	 * Switches to pins, and does nothing if pins are already shown.
	 */
	public void onClickPinMap(View view) {

		if(!isHeatMapEnable)
			return;

		isHeatMapEnable = false;
		updateMapMarkers();
	}

	/**
	 * The map arrives later through onMapReady. The same fragment, cast to the app's MapFragment,
	 * reports touches: a touch fades in the hidden action bar and schedules it to fade out again.
	 */
	private void initMap() {
		if(map == null)
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

		btnCurrentLocation.setVisibility(View.VISIBLE);
		btnHeatMap.setVisibility(View.VISIBLE);
		btnPinMap.setVisibility(View.VISIBLE);

		((MapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).setListener(new MapFragment.OnTouchListener() {
			@Override
			public void onTouch() {
				if (llMapActionContainer.getVisibility() == View.GONE) {
					llMapActionContainer.setVisibility(View.VISIBLE);
					YoYo.with(Techniques.FadeIn).playOn(llMapActionContainer);
					setFadeOutAfterSomeTime();
				}
			}
		});
		initDrawingPanel();
	}

	/**
	 * Builds one heat-map overlay from the issue positions with a radius of 50. The size check
	 * keeps an empty list away from the provider builder.
	 */
	private void addHeatMap(List<Issue> list) {
		List<LatLng> aryLatLng = new ArrayList<LatLng>();

		for (Issue issue : list) {
			aryLatLng.add(new LatLng(issue.getLatitude(), issue.getLongitude()));
		}

		if (aryLatLng.size() > 0) {
			HeatmapTileProvider mProvider = new HeatmapTileProvider.Builder().data(aryLatLng).build();
			mProvider.setOpacity(1);
			mProvider.setRadius(50);

			map.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
		}
	}

	/**
	 * Does nothing until onMapReady has stored the map; onMapReady draws any issues that were
	 * loaded before it. clear removes the previous overlay, the pins and any drawn shape.
	 */
	private void updateMapMarkers() {
		if (map != null) {
			LogTag.d("updateMapMarkers Start");
			map.clear();
			map.setInfoWindowAdapter(new IssueContentAdapter(markerMap));
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					if (noInternet())
						return;

					Issue issue = markerMap.get(marker);
					Intent i = new Intent(ViewCitizenIssuesMapActivity.this, CitizenIssueDetailActivity.class);
					i.putExtra("extra.issue.id", issue.getIssueId());
					i.putExtra("assigned_to", isAssignedToMe);
					i.putExtra("parent_action", parentAction);
					startActivity(i);
				}
			});

			// The loop runs over a copy of listIssues.
			List<Issue> cpyData = new ArrayList<Issue>();
			cpyData.addAll(listIssues);

			if (isHeatMapEnable) {
				addHeatMap(cpyData);
			} else {
				for(Issue issue : cpyData){
					LatLng latLng = new LatLng(issue.getLatitude(), issue.getLongitude());
					try {
						Marker mkr = map.addMarker(new MarkerOptions().position(latLng).title(issue.getTitle()).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic)));
						markerMap.put(mkr, issue);
					} catch (Exception e) {

					}
				}
			}
			LogTag.d("updateMapMarkers Completed");
		}
	}

	/**
	 * Zooms to 10 for the heat map and 11.5 for pins, and does nothing before the map is ready.
	 */
	private void moveCamera(LatLng con){
		if(map != null) {
			float zoom = isHeatMapEnable? 10:11.5f;
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(con,zoom);
			map.moveCamera(cameraUpdate);
		}
	}

	/**
	 * A bookmark change updates only the in-memory flag. A status change fetches again from page
	 * 1.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("extra.issue.bookmark.change")) {
				changeIssueBookmarkStatus(intent.getExtras().getString("extra.issue.id"),
						intent.getExtras().getBoolean("extra.issue.bookmark.change", false));
			}else if(intent.getAction().equalsIgnoreCase("issue_status_change")){
				requestToRefresh();
			}
		}
	};

	/**
	 * Builds a client for the fused location API. onStart connects it and onStop disconnects it,
	 * so location calls only work while the screen is started.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	/**
	 * Once connected, the camera moves to the last known position if there is one.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (mLastLocation != null) {
			currentLocationLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
			moveCamera(currentLocationLatLng);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * Starts Play services' own resolution flow when one exists; otherwise shows its error dialog
	 * in a fragment.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			showErrorDialog(connectionResult.getErrorCode());
		}
	}

	private void showErrorDialog(int errorCode){
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,this,CONNECTION_FAILURE_RESOLUTION_REQUEST);

		if(errorDialog != null){
			ErrorDialogFragment fragment = new ErrorDialogFragment();
			fragment.setDialog(errorDialog);
			fragment.show(getSupportFragmentManager(),"Smartcity-311");
		}
	}
	@Override
	public void onLocationChanged(Location location) {
		// The position is always recorded. The mock-location check then decides whether
		// setLocation also runs.
		if(location!=null) {
			currentLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			if(!isMockLocationMessageShowing){
				if(CheckupUtils.isMockLocationON(this)){
					isMockLocationMessageShowing = true;
				}else{
					setLocation(location);
				}
			}
		}
		startLocationUpdates();
	}

	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}
	private void setupLocationClient() {
		// Asks for high-accuracy updates every 5000 ms and accepts them as often as every 500 ms.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setFastestInterval(500);
	}

	private void setLocation(Location location){
		currentLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Switches to the heat map, and does nothing if it is already shown.
	 */
	public void onClickHeatMap(View view) {
		if(isHeatMapEnable)
			return;

		isHeatMapEnable = true;
		updateMapMarkers();
	}

	/**
	 * Keeps exactly one of the three options checked. An unknown view id leaves the normal map
	 * type.
	 */
	public void mapTypeClick(View view) {
		int type = GoogleMap.MAP_TYPE_NORMAL;
		switch (view.getId()) {
			case R.id.tvStandard:
				tvStandard.setChecked(true);
				tvHybrid.setChecked(false);
				tvSatellite.setChecked(false);
				type = GoogleMap.MAP_TYPE_NORMAL;
				break;
			case R.id.tvSatellite:
				type = GoogleMap.MAP_TYPE_SATELLITE;
				tvStandard.setChecked(false);
				tvHybrid.setChecked(false);
				tvSatellite.setChecked(true);
				break;
			case R.id.tvHybrid:
				type = GoogleMap.MAP_TYPE_HYBRID;
				tvStandard.setChecked(false);
				tvHybrid.setChecked(true);
				tvSatellite.setChecked(false);
				break;

		}
		if (map != null)
			map.setMapType(type);
	}

	/**
	 * Turns a finger drag on the overlay into a search area. Each drag event becomes a map point
	 * through the current projection. On ACTION_UP the points are drawn as a polygon, and the
	 * center becomes the middle of their bounding box. The radius is the largest distance from the
	 * center to the panel's four extreme points; a point whose x or y is 0 counts as unset and is
	 * skipped. Extremes at 800, 1200, 950 and 600 m give 1200. The search then restarts from page
	 * 1.
	 */
	public void initDrawingPanel() {

		drawingpanel.setOnDragListener(new DrawingPanel.OnDragListener() {
			@Override
			public void onDragEvent(MotionEvent event) {

				float x = event.getX();
				float y = event.getY();

				// Rounds the touch position to whole pixels for Point.
				int iX = Integer.parseInt("" + (Math.round(x)));
				int iY = Integer.parseInt("" + (Math.round(y)));

				projection = map.getProjection();
				Point p = new Point(iX, iY);
				LatLng latLng = map.getProjection().fromScreenLocation(p);

				if (latLngs == null) {
					latLngs = new ArrayList<LatLng>();
				}
				latLngs.add(latLng);

				if (event.getAction() == MotionEvent.ACTION_UP) {
					map.clear();
					polygonOptions.strokeWidth(10);
					polygonOptions.strokeColor(getResources().getColor(R.color.fab_orange));
					polygonOptions.addAll(latLngs);
					map.addPolygon(polygonOptions);

					drawingpanel.setVisibility(View.GONE);
					centerLatLng = getPolygonCenterPoint(latLngs);

					LatLng X_MIN_LatLng = projection.fromScreenLocation(drawingpanel.getPointXMin());
					LatLng X_MAX_LatLng = projection.fromScreenLocation(drawingpanel.getPointxMax());
					LatLng Y_MIN_LatLng = projection.fromScreenLocation(drawingpanel.getPointYmin());
					LatLng Y_MAX_LatLng = projection.fromScreenLocation(drawingpanel.getPointYmax());

					// The X-min distance replaces the old radius only when that point is set. Each
					// later point replaces the radius only if it is larger, so a skipped X-min
					// leaves the previous search's radius as the starting value.
					if (drawingpanel.getPointXMin().x != 0 && drawingpanel.getPointXMin().y != 0)
						maxDistanceFromCenter = distance(centerLatLng.latitude, centerLatLng.longitude, X_MIN_LatLng.latitude, X_MIN_LatLng.longitude);

					double temp = 0;

					if (drawingpanel.getPointxMax().x != 0 && drawingpanel.getPointxMax().y != 0)
						temp = distance(centerLatLng.latitude, centerLatLng.longitude, X_MAX_LatLng.latitude, X_MAX_LatLng.longitude);

					if (temp > maxDistanceFromCenter)
						maxDistanceFromCenter = temp;

					temp = 0;

					if (drawingpanel.getPointYmin().x != 0 && drawingpanel.getPointYmin().y != 0)
						temp = distance(centerLatLng.latitude, centerLatLng.longitude, Y_MIN_LatLng.latitude, Y_MIN_LatLng.longitude);

					if (temp > maxDistanceFromCenter)
						maxDistanceFromCenter = temp;

					temp = 0;

					if (drawingpanel.getPointYmax().x != 0 && drawingpanel.getPointYmax().y != 0)
						temp = distance(centerLatLng.latitude, centerLatLng.longitude, Y_MAX_LatLng.latitude, Y_MAX_LatLng.longitude);

					if (temp > maxDistanceFromCenter)
						maxDistanceFromCenter = temp;

					drawingpanel.clear();
					if (task != null && (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING)) {
						task.cancel(true);
					}
					resetPager();
					updateIssues();

				}
			}
		});
	}


	/**
	 * Returns the center of the points' bounding box, not the polygon's centroid, and keeps the
	 * box in bounds and latLng. LatLngBounds.Builder fails on an empty list; on ACTION_UP at least
	 * one point has always been added.
	 */
	private LatLng getPolygonCenterPoint(ArrayList<LatLng> polygonPointsList){

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (int i = 0; i < polygonPointsList.size(); i++) {
			builder.include(polygonPointsList.get(i));
		}
		bounds = builder.build();
		latLng = bounds.getCenter();
		return latLng;
	}

	/**
	 * Distance in metres from Location.distanceTo, widened from float.
	 */
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		Location locationA = new Location("locationA");
		locationA.setLatitude(lat1);
		locationA.setLongitude(lon1);
		Location locationB = new Location("locationA");
		locationB.setLatitude(lat2);
		locationB.setLongitude(lon2);
		return locationA.distanceTo(locationB);
	}
	/**
	 * After 10000 ms the bar fades out and is set to GONE, so the next map touch, which checks for
	 * GONE, fades it in again.
	 */
	private void setFadeOutAfterSomeTime(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						llMapActionContainer.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).playOn(llMapActionContainer);
			}
		},10000);
	}

	/**
	 * Starts draw mode. Old points and overlays are removed, and a new PolygonOptions is made so
	 * an earlier shape's points are not reused.
	 */
	public void onDrawOnMapClick(View view) {

		if (latLngs != null) {
			latLngs.clear();
		}
		map.clear();

		llMapActionContainer.setVisibility(View.GONE);
		drawingpanel.setVisibility(View.VISIBLE);
		drawingpanel.clear();
		polygonOptions = new PolygonOptions();

	}

	/**
	 * Searches the area on screen. The center is the middle of the visible bounds, and the radius
	 * reaches to the far-right corner, so a corner 3.2 km away gives 3200 m. Any running or
	 * pending search is cancelled first.
	 */
	public void onRedoSearchClick(View view) {

		if (latLngs != null) {
			latLngs.clear();
		}
		map.clear();

		VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
		LatLngBounds mapSize = visibleRegion.latLngBounds;
		centerLatLng = mapSize.getCenter();
		maxDistanceFromCenter = distance(mapSize.getCenter().latitude,mapSize.getCenter().longitude,
				visibleRegion.farRight.latitude,visibleRegion.farRight.longitude);
		if (task != null && (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING)) {
			task.cancel(true);
		}
		resetPager();

		updateIssues();

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Storing the map first lets updateMapMarkers and moveCamera act instead of returning
		// early.
		map = googleMap;
		map.setMyLocationEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		updateMapMarkers();
		// currentLocationLatLng gets the fixed coordinates here only when no device location has
		// arrived yet. That value stays the search-center fallback until a later location callback
		// overwrites it.
		if (currentLocationLatLng == null)
			currentLocationLatLng = new LatLng(ahmedabadLat,ahmedabadLng);
		moveCamera(currentLocationLatLng);

	}
}
