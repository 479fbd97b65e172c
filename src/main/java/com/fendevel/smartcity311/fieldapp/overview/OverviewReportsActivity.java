/*
 * Shows a filtered list of issue reports grouped by calendar day, with a toggle to a Google map
 * that draws the same issues as a heat map or as pins. Filters arrive as intent extras in
 * onCreate. updateIssues turns them and the current page into an UpdateReportTask; on success it
 * appends that page to listIssues and starts RefreshIssueListTask, which regroups listIssues into
 * mapIssueList by day and feeds the expandable list adapter and the map. Paging state lives in
 * Prefs and is cleared by resetPager, and reaching the last row requests the next page. Local
 * broadcasts about deleted issues and comments edit listIssues in place and redraw.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.NYXDigital.NiceSupportMapFragment;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.WrapperExpandableListAdapter;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.adapter.IssueContentAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;
import com.fendevel.smartcity311.fieldapp.adapter.ViewStatisticReportAdapter;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateReportTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class OverviewReportsActivity extends RoboFragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback{

	/**
	 * Request codes; of these, only RC_ISSUE_DETAIL is used in this class, when a map info window
	 * opens an issue's details for a result.
	 */
	public static final int RC_GET_REQUESTS = 0;
	public static final int RC_GET_COMMENTS = 10;
	public static final int RC_CAPTURE = 20;
	public static final int RC_ISSUE_DETAIL = 30;
	public static final int RC_GPS = 40;
	public static final int RC_SETTING = 50;
	public static final int RC_GET_ZONES = 60;

	private static final String TAG = "log_tag";
	
	/**
	 * Unlike the other keys this one is an instance field; its value lands in reportType, whose
	 * values "my_bookmark", "reported" and "commented" choose the server type filter in
	 * updateIssues and the analytics event names.
	 */
	public final String EXTRA_TYPE = "extra.type";

	/**
	 * Read into isReport, which picks the role used to query request types in
	 * onRequestTypeWiseSorting.
	 */
	public static String EXTRA_IS_REPORT = "extra.is.report";

	/**
	 * Start and end dates must use the yyyy-MM-dd pattern of dateQueryFormat; initExtraSort parses
	 * them for the banner and updateIssues passes the raw strings to the task.
	 */
	public static String EXTRA_START_DATE = "extra.start.date";

	public static String EXTRA_END_DATE = "extra.end.date";

	/**
	 * The zone filter and its banner row need all four zone and ward extras; with any one missing
	 * no zone is sent.
	 */
	public static String EXTRA_ZONE_ID = "extra.zone.id";
	public static String EXTRA_ZONE_NAME = "extra.zone.name";

	public static String EXTRA_WARD_ID = "extra.ward.id";
	public static String EXTRA_WARD_NAME = "extra.ward.name";

	/**
	 * Category and subcategory IDs are turned into numbers with Integer.parseInt in updateIssues,
	 * so they must be decimal integers when all four category extras are present.
	 */
	public static String EXTRA_CAT = "extra.cat.id";
	public static String EXTRA_CAT_NAME = "extra.cat.name";

	public static String EXTRA_SUB_CAT = "extra.subcat.id";
	public static String EXTRA_SUB_CAT_NAME = "extra.subcat.name";

	@InjectView(R.id.issuesProgressBar)
	private ProgressBar issuesProgressBar;

	@InjectView(R.id.elvIssues)
	private PullToRefreshExpandableListView elvIssues;

	// Issue categories (dates)
	private List<String> listIssueCatName = new ArrayList<String>();
	/**
	 * Iterated as ward names by getSortByZoneWard and cleared for each day group in getIssues.
	 */
	private List<String> listIssueSubCatName = new ArrayList<String>();

	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;

	private CheckBox cbAskForCategory;
	private CheckBox cbCategoryUsernamePreference;
	private LinearLayout llAskForCategory;
	private LinearLayout llSettings;
	private LinearLayout llCategoryUsernamePreference;
	private CheckBox cbCommented;
	private LinearLayout llCommented;


	/**
	 * When null, the next RefreshIssueListTask builds a new adapter and reattaches its page and
	 * sort handlers; pull-to-refresh and DeleteIssue set it to null to force that.
	 */
	private ViewStatisticReportAdapter mAdapter;

	private ProgressDialog pd;

	/**
	 * Stays null until onMapReady; each map call is guarded by a null check, either directly or in
	 * its caller.
	 */
	private GoogleMap map;
	/**
	 * True while the map container is shown; it also makes updateIssues show a cancellable
	 * progress dialog and ask for map data, and makes a successful load replace earlier issues
	 * rather than append.
	 */
	private boolean mapVisible = false;

	/**
	 * Links each pin to its issue so the info window adapter and click listener can find it; only
	 * pin mode adds entries.
	 */
	private HashMap<Marker, Issue> markerMap = new HashMap<Marker, Issue>();
	// Holds the location client
	GoogleApiClient mGoogleApiClient;
	@InjectView(R.id.ivBack)
	private ImageButton ivBack;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	private View filter;
	private String reportType;
	private boolean isReport = false;
	private TypefaceTextView tfStartDate;
	private TypefaceTextView tfEndDate;
	private TypefaceTextView tfRequestType;
	private TypefaceTextView tfZone;
	private TypefaceTextView tfDateCount;

	private String startDate;
	private String endDate;
	/**
	 * Banner format: abbreviated month, two-digit day, four-digit year, in US English.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

	@InjectView(R.id.btnMapList)
	private ImageView btnMapList;

	@InjectView(R.id.btnCurrentLocation)
	private ImageView btnCurrentLocation;

	@InjectView(R.id.btnHeatMap)
	private ImageView btnHeatMap;

	@InjectView(R.id.btnPinMap)
	private ImageView btnPinMap;

	@InjectView(R.id.tvSatellite)
	private CheckedTextView tvSatellite;
	@InjectView(R.id.tvStandard)
	private CheckedTextView tvStandard;
	@InjectView(R.id.tvHybrid)
	private CheckedTextView tvHybrid;

	@InjectView(R.id.issuesContainer)
	private FrameLayout issuesContainer;

	@InjectView(R.id.mapContainer)
	private FrameLayout mapContainer;

	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Guards onResume so the first load happens once. It also tells RefreshIssueListTask to reset
	 * paging: the run started in onCreate sees false, while later runs see true.
	 */
	private boolean updated = false;

	String zoneId, wardId;
	String zoneName, wardName;
	String categoryId, subCategoryId;
	String categoryName, subCategoryName;
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");


	/**
	 * The latest load; callers cancel it while it is RUNNING before starting a new one, so only
	 * one load feeds listIssues at a time.
	 */
	private UpdateReportTask task;
	private int CountAllRequest = 0;
	private int CountAllSubRequest = 0;
	private int CountAllZone =0;
	private int CountAllWard =0;
	private String title = "";
	/**
	 * Set to 1 when a request type sort is applied; the request type tap handler sorts again only
	 * when no category is chosen yet or when catFiltered holds and this count exceeds 1.
	 */
	private int countSelectedCategories = 0;
	private int countSelectedZones = 0;
	/**
	 * Starts true, so the map first shows a heat map; moveCamera also zooms to 10 in this mode and
	 * to 11.5 for pins.
	 */
	private boolean isHeatMapEnable = true;
	private boolean isApplyingSorting = false;

	private String userId;
	private String userSelectedCategory;
	private String userSelectedZone;
	/**
	 * Set by initExtraSort and updateIssues; changeExtraSortUI shows one banner row for each flag
	 * that is true.
	 */
	private boolean dateFiltered = false;
	private boolean catFiltered = false; 
	private boolean zoneFiltered = false;	
	
	
	/**
	 * Request code passed to both Play services error dialogs and connection resolution.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	@InjectView(R.id.llExtraSortIssue)
	private LinearLayout llExtraSortIssue;

	@InjectView(R.id.llUserIssueSort)
	private LinearLayout llUserIssueSort;
	@InjectView(R.id.tvUserName)
	private TextView tvUserName;

	@InjectView(R.id.llZoneIssueSort)
	private LinearLayout llZoneIssueSort;
	@InjectView(R.id.tvZoneName)
	private TextView tvZoneName;

	@InjectView(R.id.llCategoryIssueSort)
	private LinearLayout llCategoryIssueSort;
	@InjectView(R.id.tvCategoryName)
	private TextView tvCategoryName;

	@InjectView(R.id.llDateIssueSort)
	private LinearLayout llDateIssueSort;
	@InjectView(R.id.tvDate)
	private TextView tvDate;
	
	private LatLng currentLocationLatLng;
	
	/**
	 * Fixed coordinates the camera centres on when the map becomes ready, before any device
	 * location is read.
	 */
	double ahmedabadLat = 23.025790;
	double ahmedabadLng = 72.587260;

	/**
	 * Extras are read right after setContentView so the injected views, such as tvUserName, exist,
	 * and before InitControls, since initExtraSort builds the banner from these values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overview_reports);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(EXTRA_IS_REPORT)) {
				isReport = extras.getBoolean(EXTRA_IS_REPORT);
			}
			if (extras.containsKey(EXTRA_TYPE)) {
				reportType = extras.getString(EXTRA_TYPE);
			}
			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}
			if (extras.containsKey("user_id")) {
				userId = extras.getString("user_id");
				tvUserName.setText(extras.getString("user_name"));
			}

			if (extras.containsKey(EXTRA_START_DATE)) {
				startDate = extras.getString(EXTRA_START_DATE);
			}

			if (extras.containsKey(EXTRA_END_DATE)) {
				endDate = extras.getString(EXTRA_END_DATE);
			}

			if (extras.containsKey(EXTRA_ZONE_ID)) {
				zoneId = extras.getString(EXTRA_ZONE_ID);
			}
			if (extras.containsKey(EXTRA_ZONE_NAME)) {
				zoneName = extras.getString(EXTRA_ZONE_NAME);
			}


			if (extras.containsKey(EXTRA_WARD_ID)) {
				wardId = extras.getString(EXTRA_WARD_ID);
			}
			if (extras.containsKey(EXTRA_WARD_NAME)) {
				wardName = extras.getString(EXTRA_WARD_NAME);
			}

			if (extras.containsKey(EXTRA_CAT)) {
				categoryId = extras.getString(EXTRA_CAT);
			}
			if (extras.containsKey(EXTRA_CAT_NAME)) {
				categoryName = extras.getString(EXTRA_CAT_NAME);
			}

			if (extras.containsKey(EXTRA_SUB_CAT)) {
				subCategoryId = extras.getString(EXTRA_SUB_CAT);
			}
			if (extras.containsKey(EXTRA_SUB_CAT_NAME)) {
				subCategoryName = extras.getString(EXTRA_SUB_CAT_NAME);
			}
		}

		noInternet();

		checkGooglePlayServices(this);

		InitControls();

		// The client is built here and connected in onStart; initMap only requests the map, which
		// arrives later in onMapReady.
		buildGoogleApiClient();		
		initMap();

		setLastUpdated();

		// Dates in the shared search filter are reset only when the filter says it has not been
		// changed.
		UMApp.getApp().setSearchFilter();
		if(!UMApp.getApp().getSearchFilter().isChanged()){
			UMApp.getApp().getSearchFilter().resetDates();
		}

		// Pull-to-refresh path: clears paging, hands the adapter the now empty collections so the
		// list blanks, drops the adapter so the next RefreshIssueListTask builds a fresh one,
		// cancels a running load and asks for page 1. Offline, it only ends the refresh animation.
		elvIssues.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				lNoIssues.setVisibility(View.GONE);
				if (!noInternet()) {
					resetPager();

					if (mAdapter != null) {
						mAdapter.setIssues(listIssueCatName, mapIssueList);
						mAdapter.notifyDataSetChanged();
					}
					mAdapter = null;

					if (task != null) {
						if (task.getStatus() == AsyncTask.Status.RUNNING) {
							task.cancel(true);
						}
					}

					updateIssues();

				} else {
					setListUpdated();
				}
			}
		});
		
		// From HONEYCOMB on, AsyncTask.execute runs tasks one at a time, so the thread pool
		// executor is chosen explicitly there. This first run sees an empty listIssues and updated
		// still false, so it resets paging and may show the empty view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			new RefreshIssueListTask().execute();
		else
			new RefreshIssueListTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		
		// One receiver serves all three actions, so the single unregister in onDestroy removes
		// every registration.
		LocalBroadcastManager.getInstance(this).registerReceiver((mReceiver), new IntentFilter("issue_deleted"));
		LocalBroadcastManager.getInstance(this).registerReceiver((mReceiver), new IntentFilter("on_comment_added"));
		LocalBroadcastManager.getInstance(this).registerReceiver((mReceiver), new IntentFilter("on_all_comment_deleted"));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	/**
	 * Wires the title tap to scroll back to the top and item taps to open issue details, hides the
	 * filter banner when the no-issues display preference is false, and fills the banner text.
	 */
	private void InitControls() {

		tfTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAdapter!=null && mAdapter.getGroupCount() > 0){
					if(elvIssues.getExpandableListview() != null)
						elvIssues.getExpandableListview().smoothScrollToPosition(0);
				}
			}
		});	

		// Consumes the tap only when online; offline it returns false and the list handles the tap
		// itself.
		elvIssues.getExpandableListview().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				if (!noInternet()) {

					LogTag.d("groupPosition " + groupPosition + " - childPosition " + childPosition);

					Issue curIssue = mAdapter.getChild(groupPosition, childPosition);		

					String sIssueId = curIssue.getIssueId();

					Intent intent = new Intent(OverviewReportsActivity.this,
							CitizenIssueDetailActivity.class);
					intent.putExtra("extra.issue.id", sIssueId);
					intent.putExtra("extra.id", curIssue.getId());
					startActivity(intent);

					return true;

				} else {
					return false;
				}
			}
		});

		Prefs prefs = UMApp.getApp().getPrefs();

		// When the preference is false the banner starts hidden, and RefreshIssueListTask later
		// lets changeExtraSortUI decide which rows to show.
		if(!prefs.isNoIssuesDisplay()){
			llExtraSortIssue.setVisibility(View.GONE);
		}	

		initExtraSort();
	}

	/**
	 * The date row needs both dates and a clean parse; a ParseException leaves dateFiltered false.
	 * The local Date variables shadow the fields, which is why the fields are read through this.
	 * Without a full zone and ward the text reads "Unknown - Unknown", but zoneFiltered stays
	 * false, so that row stays hidden.
	 */
	private void initExtraSort() {

		if(startDate!= null && endDate!= null){
			try {
				Date startDate = dateQueryFormat.parse(this.startDate);
				Date endDate = dateQueryFormat.parse(this.endDate);					

				tvDate.setText(dateFormat.format(startDate) + " - " + dateFormat.format(endDate));

				dateFiltered = true;

			} catch (ParseException e) {
				e.printStackTrace();
			}			
		}

		if(zoneId!=null && zoneName!=null && wardId!=null && wardName!=null){
			zoneFiltered = true;
			tvZoneName.setText(zoneName + " - " + wardName);
		}else{
			tvZoneName.setText("Unknown - Unknown");
		}

		if(categoryId!=null && categoryName!=null && subCategoryId!=null && subCategoryName!=null){
			catFiltered = true;
			tvCategoryName.setText(categoryName + " - " + subCategoryName);
		}
	}

	/**
	 * Prefs store whole seconds; the cast to long before multiplying by 1000 keeps the product
	 * from overflowing int, e.g. 1,700,000,000 seconds times 1000 is far above the int maximum. A
	 * stored 0 gives a label at the epoch.
	 */
	private void setLastUpdated() {
		String pullLabel = getResources().getString(R.string.last_updated);
		int lastUpdatedInterval = UMApp.getApp().getPrefs().getLastUpdated();
		Date d = new Date(lastUpdatedInterval * (long) 1000);
		pullLabel += " " + SimpleDateFormat.getDateTimeInstance().format(d);
		elvIssues.setLastUpdatedLabel(pullLabel);
	}

	/**
	 * Stores the moment in whole seconds, truncating the millisecond part (12,345 ms becomes 12),
	 * then refreshes the label from Prefs.
	 */
	private void setLastUpdated(Date d) {
		int interval = (int) (d.getTime() / 1000);
		UMApp.getApp().getPrefs().setLastUpdated(interval);
		setLastUpdated();
	}


	/**
	 * Nothing to do on connect; the location is read on demand in onClickCurrentLocation.
	 */
	@Override
	public void onConnected(Bundle arg0) {

	}

	@Override
	public void onConnectionSuspended(int arg0) {


	}


	/**
	 * Turns on the my-location layer, draws the current issues and centres the camera on the fixed
	 * coordinates. The three map buttons are hidden because the list is shown first; btnShowMap
	 * reveals them.
	 */
	@Override
	public void onMapReady(GoogleMap gMap) {
		map = gMap;

		if (map != null) {
			map.setMyLocationEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(true);

			updateMapMarkers();

			currentLocationLatLng = new LatLng(ahmedabadLat, ahmedabadLng);
			moveCamera(currentLocationLatLng);
		}

		btnCurrentLocation.setVisibility(View.INVISIBLE);
		btnHeatMap.setVisibility(View.INVISIBLE);
		btnPinMap.setVisibility(View.INVISIBLE);
	}


	/**
	 * A deleted issue is dropped from the list. A new comment raises its count. When all comments
	 * are removed in a commented listing, the issue no longer belongs there and is dropped before
	 * its count is zeroed. The && binds tighter than ||, so either the reportType test or the
	 * checkbox test is enough.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("issue_deleted")) {


				String sIssueId = intent.getExtras().getString("extra.issue.id");
				DeleteIssue(sIssueId);

			} else if (intent.getAction().equalsIgnoreCase("on_comment_added")) {

				setComments(intent);


			}else if (intent.getAction().equalsIgnoreCase("on_all_comment_deleted")) {

				if(reportType!= null && reportType.equalsIgnoreCase("commented") || (cbCommented != null && cbCommented.isChecked())){

					String sIssueId = intent.getExtras().getString("extra.issue.id");
					DeleteIssue(sIssueId);
				}
				removeComments(intent);
			}

		}

	};

	/**
	 * Makes the tapped issue's request type the only selected filter in the local database. It
	 * loads the request types valid for the app version and role, loads each one's sub types, and
	 * flags only a sub type matching both the issue's category and subcategory while clearing the
	 * rest. It saves each row with createOrUpdate, reloads the search filter from the database,
	 * then starts a refresh that reloads the list.
	 */
	private void onRequestTypeWiseSorting(Issue curIssue) throws SQLException {

		HashMap<String, List<SubRequestType>> mapSubRequest = new HashMap<String, List<SubRequestType>>();

		int version = UMApp.getAppVersion(OverviewReportsActivity.this);
		List<RequestType> listRequests;
		if(isReport){
			// The role test is a LIKE on a comma-wrapped list, so user_role_str must have commas
			// at both ends: ",2,6," matches role 6 but "2,6" does not. Without isReport the role
			// is fixed at 6.
			listRequests = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where().le("min_version_300", version).and().
					ge("max_version_300", version).and().like("user_role_str", "%," + UMApp.getApp().getPrefs().getUserRole() + ",%").query();

		}else{
			listRequests = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where().le("min_version_300", version).and().
					ge("max_version_300", version).and().like("user_role_str", "%,6,%").query();
		}

		for (int i = 0; i < listRequests.size(); i++) {
			listRequests.get(i).setFiltered(false);
			List<SubRequestType> result = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder().where().le("min_version_300", version).and().
					ge("max_version_300", version).and().eq("parent_cat_id", listRequests.get(i).getCategoryId()).query();

			// Sub types are keyed by the category ID as a string so the second loop can look them
			// up per request type.
			mapSubRequest.put(listRequests.get(i).getCategoryId()+"",result);
		}

		for (int i = 0; i < listRequests.size(); i++) {
			List<SubRequestType> result = mapSubRequest.get(listRequests.get(i).getCategoryId()+"");

			if (result!= null && result.size() > 0) {

				for (int j = 0; j < result.size(); j++) {
					if(listRequests.get(i).getCategoryId() == curIssue.getCategoryId()){
						if(result.get(j).getSubCategoryId() == curIssue.getSubCategoryId()){
							result.get(j).setFiltered(true);
						}else{
							result.get(j).setFiltered(false);
						}
					}else{
						result.get(j).setFiltered(false);
					}

					UMApp.getApp().getDbHelper().createOrUpdate(result.get(j));
				}

				// A request type is flagged as a whole only when it has exactly one sub type and
				// matches the issue's category; with several sub types only the matching sub type
				// carries the flag.
				if(result.size() == 1){
					if(listRequests.get(i).getCategoryId() == curIssue.getCategoryId()){
						listRequests.get(i).setFiltered(true);
					}
				}
			}

			UMApp.getApp().getDbHelper().createOrUpdate(listRequests.get(i));
		}

		// The label is set before setRefreshing so the spinner reads "Applying Filters..." during
		// the reload.
		elvIssues.setRefreshingLabel("Applying Filters...");
		llExtraSortIssue.setVisibility(View.VISIBLE);
		llCategoryIssueSort.setVisibility(View.VISIBLE);
		elvIssues.setRefreshing();


		UMApp.getApp().getSearchFilter().loadRequests(this, isReport);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, isReport);	


		tfRequestType.setText(curIssue.getCategory());
		tvCategoryName.setText(curIssue.getCategory() + "-" + curIssue.getSubCategory());
		userSelectedCategory = curIssue.getCategory() + "-" + curIssue.getSubCategory();
		UMApp.getApp().getPrefs().setUserSelectedCategorySort(true);


	}

	/**
	 * Hides the whole banner when no filter is active; otherwise shows one row per active filter.
	 * userSelectedCategory keeps the banner visible but has no row of its own here.
	 */
	private void changeExtraSortUI(){

		if(userId!= null || userSelectedCategory!= null || dateFiltered || catFiltered || zoneFiltered){

		}else{
			llExtraSortIssue.setVisibility(View.GONE);
			return;
		}

		if(userId != null){ 
			llUserIssueSort.setVisibility(View.VISIBLE);
		}else{
			llUserIssueSort.setVisibility(View.GONE);
		}		

		if(zoneFiltered){
			llZoneIssueSort.setVisibility(View.VISIBLE);
		}else{

			llZoneIssueSort.setVisibility(View.GONE);	
		}

		if(catFiltered){
			llCategoryIssueSort.setVisibility(View.VISIBLE);
		}else{

			llCategoryIssueSort.setVisibility(View.GONE);			
		}

		if(dateFiltered){
			llDateIssueSort.setVisibility(View.VISIBLE);
		}else{

			llDateIssueSort.setVisibility(View.GONE);	
		}

		llExtraSortIssue.setVisibility(View.VISIBLE);


	}

	/**
	 * Build a HashMap <string, List <Issue>>
	 * where key -> index of the category (date)
	 * value -> list of issues
	 **/
	private HashMap<String, List<Issue>> getIssues(List<Issue> result) {
		// Organize Issues in categories (dates)
		HashMap<String, List<Issue>> map = new HashMap<String, List<Issue>>();
		// A new list replaces the old one, so an adapter built earlier keeps the old list until
		// setIssues hands it this one. Example: issues on two days give keys "0" and "1", mapped
		// to the first and second day in the order the days first appear in result.
		listIssueCatName = new ArrayList<String>();

		fillCategory(result);

		for (int i = 0; i < listIssueCatName.size(); i++) {
			String cat = listIssueCatName.get(i);
			List<Issue> someIssues = new ArrayList<Issue>();

			listIssueSubCatName.clear();

			for (int k = 0; k < result.size(); k++) {
				Issue issue = result.get(k);
				String categoryName= formatter.format(issue.getDate());
				if (cat.equalsIgnoreCase(categoryName)) {						
					someIssues.add(issue);
				}
			}

			// The days come from these same issues, so each index gets a non-empty entry and the
			// keys run from 0 to size-1 with no gaps.
			if (someIssues.size() > 0) {
				map.put(i + "", someIssues);
			}
		}

		return map;
	}

	/**
	 * Reorders issues by ward, in the order of listIssueSubCatName, flags the first issue of each
	 * ward as a header and stores that ward's count on it. Example: wards [A, B] and issues a1(A),
	 * b1(B), a2(A) give a1 (header, count 2), a2, b1 (header, count 1). Issues whose ward is not
	 * listed are left out.
	 */
	private List<Issue> getSortByZoneWard(List<Issue> departments) {
		List<Issue> departmentDetails = new ArrayList<Issue>();

		for (String tmpName : listIssueSubCatName) {
			List<Issue> tmpDepts = new ArrayList<Issue>();
			for (Issue dept : departments) {
				if (dept.getWardName().equalsIgnoreCase(tmpName)) {
					if(tmpDepts.size() == 0) dept.setHeader(true);
					tmpDepts.add(dept);
				}
			}
			if (tmpDepts.size() > 0) {
				Issue firstIssue = tmpDepts.get(0);
				firstIssue.setZoneIssueCount(tmpDepts.size());
				tmpDepts.set(0, firstIssue);
				departmentDetails.addAll(tmpDepts);
			}
		}
		return departmentDetails;
	}

	/**
	 * Get the categories (dates) from the list of elements
	 **/
	private void fillCategory(List<Issue> result) {
		// Clears every header flag and collects the distinct day strings in first-seen order;
		// contains makes this proportional to issues times days.
		for (Issue issue : result) {
			issue.setHeader(false);

			Date d = issue.getDate();
			String dateToCompare = formatter.format(d);
			if (!listIssueCatName.contains(dateToCompare)) {
				listIssueCatName.add(dateToCompare);
			}
		}
	}

	/**
	 * Builds an UpdateReportTask from the current filters and stored page, attaches a listener
	 * that handles server errors and appends the results, then starts it. Callers cancel any
	 * running load first.
	 */
	@SuppressLint("NewApi")
	private void updateIssues() {

		task = new UpdateReportTask(this);
		// Show pd
		if (mapVisible) {
			// The dialog appears only in map mode, where its Cancel button dismisses it and
			// cancels the load.
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(getString(R.string.progress_dialog_message));

			if (mapVisible) {
				pd.setCancelable(true);
				pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new
						DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						task.cancel(true);

					}
				});

			} else {
				pd.setCancelable(false);
			}
			pd.show();
		}


		task.setReport(true);
		// Page 1 after resetPager; onLastRowShown raises it to fetch the next page.
		int currentPage = UMApp.getApp().getPrefs().getLastQueriedPage();

		task.setPage(currentPage);

		// Types form a comma-separated list; for example, narrow-commented with llCommented
		// visible and reportType "reported" gives "othercommented,mine". setType is only called
		// with a non-empty list.
		String types = "";
		if (UMApp.getApp().getSearchFilter().isNarrowCommented()) {			
			if (llCommented != null && llCommented.getVisibility() == View.VISIBLE) {
				types += "othercommented";
			}
			if (types.length() > 0) {
				task.setType(types);
			}
		}

		if (reportType != null && reportType.equals("my_bookmark")) {
			types += types.length() > 0 ? "," : "";
			types += "bookmarked";
			if (types.length() > 0) {
				task.setType(types);
			}
		} else if (reportType != null && reportType.equals("reported")) {
			types += types.length() > 0 ? "," : "";
			types += "mine";
			if (types.length() > 0) {
				task.setType(types);
			}

		}else if (reportType != null && reportType.equals("commented")) {
			types += types.length() > 0 ? "," : "";
			types += "commented";
			if (types.length() > 0) {
				task.setType(types);
			}
		}

		task.setSort("recent");
		// userId is null unless the user_id extra or an author tap set it.
		task.setUserId(userId);

		task.setShowCitizenIssue("0");

		if (mapVisible) {
			task.setShowMap(mapVisible);
		}

		// Dates
		task.setStart_date(startDate);
		task.setEnd_date(endDate);


		// Filter by Request type
		List<Integer> listRequest= new ArrayList<Integer>();
		List<Integer> listSubRequest= new ArrayList<Integer>();

		// Sets catFiltered and the banner text here as well, so a category passed in extras shows
		// in the banner after each load. The IDs go to the task as one-element lists.
		if (categoryId != null && categoryName != null && subCategoryId != null && subCategoryName != null) {
			catFiltered = true;
			tvCategoryName.setText(categoryName +" - "+ subCategoryName);
			listRequest.add(Integer.parseInt(categoryId));
			listSubRequest.add(Integer.parseInt(subCategoryId));
			task.setCategories(listRequest);
			task.setSubCategories(listSubRequest);
		}

		// Filter by Zone/Ward
		List<String> listZone = new ArrayList<String>();			

		if (zoneId != null && zoneName != null && wardId != null && wardName!= null) {

			// The zone list carries the zone ID first and the ward ID second.
			listZone.add(zoneId);
			listZone.add(wardId);
			task.setZones(listZone);			
		}


		task.setListener(new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean cancelled) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				if (!success && task.getError() != null) {

					if (task.getError().getCode() == 104) {
						String url = task.getError().getMessage();
						if (!url.startsWith("http://") && !url.startsWith("https://"))
							url = "http://" + url;
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					} else if (task.getError().getCode() == 302) {
						if(OverviewReportsActivity.this.isFinishing()){
							return;
						}
						final AlertDialog alert = new AlertDialog(OverviewReportsActivity.this);
						alert.setMessage(task.getError().getMessage());

						alert.setOkButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								UMApp.getApp().getPrefs().setLogged(false);
								Intent intent = new Intent(OverviewReportsActivity.this, FieldAppHomeScreenActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();

							}
						});
						alert.show();
					} else if (task.getError().getCode() == 409) {
						UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);

						if(OverviewReportsActivity.this.isFinishing()){
							return;
						}

						final AlertDialog alert = new AlertDialog(OverviewReportsActivity.this);
						alert.setMessage(task.getError().getMessage());

						alert.setOkButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								Intent intent = new Intent(OverviewReportsActivity.this, EditProfileActivity.class);
								startActivity(intent);
								finish();

							}
						});
						alert.show();
					}
				}

				// A cancelled load was replaced by a newer one, so it leaves the spinner and
				// progress bar to that load.
				if (!cancelled) {
					elvIssues.onRefreshComplete();			
					isApplyingSorting=false;

					issuesProgressBar.setVisibility(View.GONE);
				}

				// In map mode the earlier issues are cleared so the map shows only this response;
				// in list mode pages accumulate for endless scrolling. The regroup then redraws
				// both the list and the map.
				if (success && !cancelled) {
					// Set last updated date
					setLastUpdated(new Date());

					if(mapVisible){
						if(listIssues!= null && listIssues.size() > 0){
							resetPager();
						}
					}

					listIssues.addAll(task.getListIssues());

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						new RefreshIssueListTask().execute();
					else
						new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			task.execute();
		else
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Returns true only on SUCCESS; a recoverable problem also shows Play services' own dialog.
	 * onCreate ignores the result, so the screen opens either way.
	 */
	public boolean checkGooglePlayServices(Activity activity) {

		// Check if Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);

		if (resultCode != ConnectionResult.SUCCESS) {
			// Check if the resultCode is set
			// if yes, Google Play Services are incorrectly
			// installed or the Google Play version on the device
			// is not up to date.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

				// If the error is resolvable, show the error dialog
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
			}

			return false;
		}

		return true;
	}


	/**
	 * Empties the three collections and rewinds paging to query page 1 with no pages received.
	 * pagesCount 0 stops onLastRowShown from fetching more until a new count is stored.
	 */
	private void resetPager() {

		listIssues.clear();
		listIssueCatName.clear();
		mapIssueList.clear();
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
	}

	/**
	 * In map mode back returns to the list instead of closing the screen.
	 */
	public void btnBackClick(View v) {
		if (mapVisible) {
			btnShowMap(null);
		} else {
			finish();
		}		
	}

	/**
	 * Only the first resume loads. With no issues yet it shows the progress bar and loads
	 * directly; otherwise setRefreshing starts the pull-to-refresh path. Offline, updated is still
	 * set to true.
	 */
	@Override
	protected void onResume() {
		super.onResume();	

		resetSavedTitle();

		if (!updated) {
			updated = true;
			if (EnvironmentUtils.isNetworkConnected()) {
				if (listIssues.size() == 0) {
					lNoIssues.setVisibility(View.GONE);
					issuesProgressBar.setVisibility(View.VISIBLE);
					
					if (task != null) {
						if (task.getStatus() == AsyncTask.Status.RUNNING) {
							task.cancel(true);
						}
					}
					updateIssues();
				} else {
					elvIssues.setRefreshing();
				}
			}

		}

		// The detail screen reports a deletion through static fields; only a bookmark listing
		// removes the issue and clears them, and other listings leave them set.
		if (CitizenIssueDetailActivity.isDeletedEventFired && CitizenIssueDetailActivity.selectedIssueId != null) {
			if (reportType != null && reportType.equals("my_bookmark")) {
				DeleteIssue(CitizenIssueDetailActivity.selectedIssueId);
				CitizenIssueDetailActivity.isDeletedEventFired = false;
				CitizenIssueDetailActivity.selectedIssueId = null;
			}
		}
	}

	/**
	 * Clears the saved title and description in Prefs on each resume.
	 */
	private void resetSavedTitle() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setSavedDescription("");
		prefs.setSavedTitle("");
	}

	/**
	 * Ends the refresh animation 100 ms later rather than inside the refresh callback that started
	 * it.
	 */
	private void setListUpdated() {
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				elvIssues.onRefreshComplete();
			}
		}, 100);
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	public void goLogin() {
		CheckupUtils.goLogin(this);
	}

	/**
	 * getCurrentFocus can be null when no view has focus; any exception is caught and printed.
	 */
	public void Hide_Keyboard(Activity act) {
		try {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Offline it does nothing. Otherwise it swaps containers, logs an analytics event named after
	 * reportType, shows the icon for the other view and the map buttons. Entering the map deletes
	 * all locally stored Issue rows and reloads; returning to the list does not reload, so the
	 * list keeps what the map load left in listIssues.
	 */
	public void btnShowMap(View view) {
		if (this.noInternet()) return;
		mapVisible = !mapVisible;

		showFeed(!mapVisible);
		showMap(mapVisible);
		if (mapVisible) {
			if (reportType != null && reportType.equals("reported")) {
				FlurryAgent.logEvent(getString(R.string.view_my_reports) + " - Map Button Clicked");
			} else if (reportType != null && reportType.equals("commented")) {
				FlurryAgent.logEvent(getString(R.string.view_my_comments) + " - Map Button Clicked");
			} else {
				FlurryAgent.logEvent(getString(R.string.field_reports) + " - Map Button Clicked");
			}
			btnMapList.setImageResource(R.drawable.btn_list_report);

			btnCurrentLocation.setVisibility(View.VISIBLE);
			btnHeatMap.setVisibility(View.VISIBLE);
			btnPinMap.setVisibility(View.VISIBLE);
		} else {
			if (reportType != null && reportType.equals("reported")) {
				FlurryAgent.logEvent(getString(R.string.view_my_reports) + " - List Button Clicked");
			} else if (reportType != null && reportType.equals("commented")) {
				FlurryAgent.logEvent(getString(R.string.view_my_comments) + " - List Button Clicked");
			} else {
				FlurryAgent.logEvent(getString(R.string.field_reports) + " - List Button Clicked");
			}
			btnMapList.setImageResource(R.drawable.btn_map_report);

			btnCurrentLocation.setVisibility(View.INVISIBLE);
			btnHeatMap.setVisibility(View.INVISIBLE);
			btnPinMap.setVisibility(View.INVISIBLE);
		}
		if (mapVisible) {
			try {				
				UMApp.getApp().getDbHelper().deleteAll(Issue.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			updateIssues();
		}
	}
	
	/**
	 * Uses the fused provider's last known fix; when it is null the camera stays where it is.
	 */
	public void onClickCurrentLocation(View view) {
		
		Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		
		if (mLastLocation != null) {			
			currentLocationLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
			moveCamera(currentLocationLatLng);
		}
	}
	
	/**
	 * Already in heat map mode nothing changes; otherwise the map is redrawn as a heat map.
	 */
	public void onClickHeatMap(View view) {
		
		if(isHeatMapEnable) return;

		isHeatMapEnable = true;
		updateMapMarkers();
	}

	/**
	 * The analytics event is logged even when pins are already showing, before the early return.
	 */
	public void onClickPinMap(View view) {
		if (reportType != null && reportType.equals("reported")) {
			FlurryAgent.logEvent(getString(R.string.view_my_reports) + " - Map Marker Button Clicked");
		} else if (reportType != null && reportType.equals("commented")) {
			FlurryAgent.logEvent(getString(R.string.view_my_comments) + " - Map Marker Button Clicked");
		} else {
			FlurryAgent.logEvent(getString(R.string.field_reports) + " - Map Marker Button Clicked");
		}

		if(!isHeatMapEnable) return;

		isHeatMapEnable = false;
		updateMapMarkers();
	}

	private void showFeed(boolean value) {
		issuesContainer.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	private void showMap(boolean value) {
		mapContainer.setVisibility(value ? View.VISIBLE : View.GONE);
	}


	/**
	 * The map fragment comes from the layout; onMapReady receives the map later.
	 */
	private void initMap() {
		if (map == null) {
			NiceSupportMapFragment mapFragment = (NiceSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		}
	}

	/**
	 * The builder rejects an empty point list, so an overlay is added only when there is at least
	 * one issue. Opacity 1 is fully opaque and the radius is 50 px.
	 */
	private void addHeatMap(List<Issue> list) {
		// Get the data: latitude/longitude positions of the issues.
		List<LatLng> listLatLng = new ArrayList<LatLng>();

		for (Issue issue : list) {
			listLatLng.add(new LatLng(issue.getLatitude(),issue.getLongitude()));
		}

		if (listLatLng.size() > 0) {
			// Create a heat map tile provider, passing it the latlngs of the issues.
			HeatmapTileProvider mProvider = new HeatmapTileProvider.Builder()
			.data(listLatLng)
			.build();

			mProvider.setOpacity(1);
			mProvider.setRadius(50);
			// Add a tile overlay to the map, using the heat map tile provider.
			map.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
		}

	}

	/**
	 * map.clear removes the previous overlay or pins before drawing. The info window adapter and
	 * click listener are set again each time. listIssues is copied first, and a failed pin is
	 * skipped so the rest are still drawn.
	 */
	private void updateMapMarkers() {
		if (map != null) {
			LogTag.d("updateMapMarkers Start");
			map.clear();
			map.setInfoWindowAdapter(new IssueContentAdapter(markerMap));
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					if (noInternet()) {
						return;
					}
					Issue s = markerMap.get(marker);
					String sIssueId = s.getIssueId();

					Intent intent = new Intent(OverviewReportsActivity.this,
							CitizenIssueDetailActivity.class);
					intent.putExtra("extra.id", s.getId());
					intent.putExtra("extra.issue.id", sIssueId);
					startActivityForResult(intent, RC_ISSUE_DETAIL);
				}
			});

			List<Issue> listIssueToAdd = new ArrayList<Issue>();
			listIssueToAdd.addAll(listIssues);

			if(isHeatMapEnable){
				addHeatMap(listIssueToAdd);
			}else{
				for (Issue issue : listIssueToAdd) {
					LatLng latLng = new LatLng(issue.getLatitude(),issue.getLongitude());

					try{
						Marker marker = map.addMarker(new MarkerOptions().position(latLng)
								.title(issue.getTitle())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic)));


						markerMap.put(marker, issue);

					}catch (Exception e) {

					}

				}			
			}
			LogTag.d("updateMapMarkers Completed");
		}
	}	

	
	/**
	 * Zooms to 10 for a heat map and 11.5 for pins.
	 */
	private void moveCamera(LatLng latLng) {
		if (map != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, isHeatMapEnable ? 10 : 11.5f);
			map.moveCamera(cameraUpdate);
		}
	}	

	/**
	 * Snapshots listIssues on the UI thread, groups it by day in the background, then binds the
	 * result to the list and redraws the map on the UI thread.
	 */
	private class RefreshIssueListTask extends AsyncTask<Void, Void, HashMap<String, List<Issue>>> {

		private List<Issue> issues;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!updated) {
				resetPager();
			}

			issues = new ArrayList<Issue>();
			issues.addAll(listIssues);

			// The empty view is shown only when no refresh is in progress, so a spinner and the
			// empty message never appear together.
			if (!elvIssues.isRefreshing()) {
				lNoIssues.setVisibility(issues.size() == 0 ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		protected HashMap<String, List<Issue>> doInBackground(
				Void... params) {

			// With an empty snapshot the existing mapIssueList is returned unchanged, which
			// resetPager may have emptied.
			synchronized (formatter) {
				if(issues.size() > 0){

					mapIssueList = getIssues(issues);
				}

				return mapIssueList;
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, List<Issue>> map) {
			super.onPostExecute(map);

			// A new adapter is built only when none exists and there is data; each day group is
			// expanded and the paging and sort handlers are attached.
			if (mAdapter == null && map.size() > 0) {
				boolean mode = reportType != null;
				mAdapter = new ViewStatisticReportAdapter(OverviewReportsActivity.this, listIssueCatName, map, mode);
				final WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
				elvIssues.getExpandableListview().setAdapter(wrapperAdapter);

				for(int position = 0; position < listIssueCatName.size(); position++) {
					elvIssues.getExpandableListview().expandGroup(position);
				}

				// Example: pagesCount 3 and page 1 stores page 2 and loads it; at page 3 the
				// condition fails and paging stops.
				mAdapter.setLastPageHandler(new ViewStatisticReportAdapter.IEndlessAdapter() {
					@Override
					public void onLastRowShown() {
						Prefs prefs = UMApp.getApp().getPrefs();
						int currentPage = prefs.getLastQueriedPage();
						int pagesCount = prefs.getPagesCount();
						if (pagesCount > 0 && currentPage < pagesCount) {															
							prefs.setLastQueriedPage(currentPage += 1);							
							if(task!=null){
								if (task.getStatus() == AsyncTask.Status.RUNNING) {
									task.cancel(true);
								}
							}
							updateIssues();
						}
					}
				});

				mAdapter.setUserWisePageHandler(new ViewStatisticReportAdapter.IUserWiseSortAdapter() {
					@Override
					public void onIssueAuthorClick(Issue curIssue) {

						// While a refresh runs with the preference on, it only shows a toast. With
						// the preference off, the tap opens the issue's details instead of
						// filtering.
						if(elvIssues.isRefreshing() || !UMApp.getApp().getPrefs().getUsernameCategoryPreference()){
							if(UMApp.getApp().getPrefs().getUsernameCategoryPreference()){
								Toast.makeText(OverviewReportsActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
								return;
							}

							String sIssueId = curIssue.getIssueId();

							Intent intent = new Intent(OverviewReportsActivity.this, CitizenIssueDetailActivity.class);
							intent.putExtra("extra.issue.id", sIssueId);
							intent.putExtra("extra.id", curIssue.getId());
							startActivity(intent);
							return;
						}

						// Only the first author tap filters; setRefreshing then reloads with this
						// userId.
						if(userId == null){
							isApplyingSorting = true;

							userId = curIssue.getUserId();
							tvUserName.setText(curIssue.getAuthor());

							elvIssues.setRefreshingLabel("Applying Filters...");
							llExtraSortIssue.setVisibility(View.VISIBLE);
							llUserIssueSort.setVisibility(View.VISIBLE);
							elvIssues.setRefreshing();

						}		
					}
				});

				mAdapter.setRequestTypeWisePageHandler(new ViewStatisticReportAdapter.IRequestTypeWiseSortAdapter() {
					@Override
					public void onIssueRequestClick(Issue curIssue) {

						if(elvIssues.isRefreshing() || !UMApp.getApp().getPrefs().getUsernameCategoryPreference()){
							if(UMApp.getApp().getPrefs().getUsernameCategoryPreference()){
								Toast.makeText(OverviewReportsActivity.this, "Please Wait. Applying Filter.", Toast.LENGTH_SHORT).show();
								return;
							}

							String sIssueId = curIssue.getIssueId();

							Intent intent = new Intent(OverviewReportsActivity.this, CitizenIssueDetailActivity.class);
							intent.putExtra("extra.issue.id", sIssueId);
							intent.putExtra("extra.id", curIssue.getId());
							startActivity(intent);
							return;
						}

						// Sorting happens when no category is chosen yet or when catFiltered holds
						// and more than one category is counted. Any exception resets
						// isApplyingSorting so later taps are not blocked.
						if (userSelectedCategory == null || (catFiltered && countSelectedCategories > 1)) {							
							try {
								countSelectedCategories = 1;
								isApplyingSorting = true;
								onRequestTypeWiseSorting(curIssue);
							} catch (Exception e) {
								isApplyingSorting = false;
								LogTag.e(e.getMessage());
								e.printStackTrace();
							}
						} 

					}
				});								

			} else if (map.size() > 0 ) {

				// Existing adapter: new groups are handed over and re-expanded.
				if(mAdapter!=null){
					mAdapter.setIssues(listIssueCatName, map);

					for(int position = 0; position < listIssueCatName.size(); position++) {
						elvIssues.getExpandableListview().expandGroup(position);
					}
				}

			} else if(mAdapter != null && map.size() == 0){
				// With nothing to show, paging is reset and the adapter is given the emptied
				// collections so the list blanks.
				resetPager();

				mAdapter.setIssues(listIssueCatName, mapIssueList);
				mAdapter.notifyDataSetChanged();
			}

			// Set layout visibility
			Prefs prefs = UMApp.getApp().getPrefs();
			// When the no-issues display preference is on, the empty view follows the result size;
			// otherwise the filter banner is updated.
			if(prefs.isNoIssuesDisplay()){
				prefs.setNoIssuesDisplay(true);
				lNoIssues.setVisibility(map.size() == 0 ? View.VISIBLE : View.GONE);
			}else{
				changeExtraSortUI();			
			}


			// Restores the normal loading label after a sort set "Applying Filters...".
			String pullLabel = getResources().getString(R.string.loading);
			elvIssues.setRefreshingLabel(pullLabel);


			LogTag.d("RefreshIssueListTask Completed");

			updateMapMarkers();

		}
	}

	/**
	 * mapIssueList is written on a background thread in doInBackground and read on the UI thread.
	 * listIssues holds every page loaded since the last resetPager.
	 */
	private HashMap<String, List<Issue>> mapIssueList = new HashMap<String, List<Issue>>();;
	private List<Issue> listIssues = new ArrayList<Issue>();;

	/**
	 * Searches a copy but removes by index from listIssues, which matches because the copy keeps
	 * the same order; only the first match is removed. An emptied list resets paging and blanks
	 * the adapter; otherwise the adapter is dropped so the regroup builds a new one.
	 */
	private void DeleteIssue(String issueId) {

		List<Issue> tmpIssues = new ArrayList<Issue>();
		tmpIssues.addAll(listIssues);

		for(int i = 0; i < tmpIssues.size();i++){
			Issue s = tmpIssues.get(i);
			if(s.getIssueId().equalsIgnoreCase(issueId)){
				listIssues.remove(i);
				break;
			}
		}

		if(listIssues.size() == 0){
			resetPager(); 

			if(mAdapter!= null){
				mAdapter.setIssues(listIssueCatName, mapIssueList);
				mAdapter.notifyDataSetChanged();
			}

		}else{
			mAdapter = null;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			new RefreshIssueListTask().execute();
		else
			new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}	

	/**
	 * Adds one to the comment count of the first issue with that ID, compared case-insensitively,
	 * and redraws the list.
	 */
	private void setComments(Intent intent) {

		String sIssueId = intent.getStringExtra("extra.issue.id");

		for (Issue issue : listIssues) {

			if (sIssueId.equalsIgnoreCase(issue.getIssueId())) {
				issue.setCommentSize(issue.getCommentSize() + 1);
				mAdapter.notifyDataSetChanged();

				break;
			}
		}
	}	

	/**
	 * Sets the comment count of the first issue with that ID to 0 and asks the adapter to redraw.
	 */
	private void removeComments(Intent intent) {

		String sIssueId = intent.getStringExtra("extra.issue.id");

		for (Issue issue : listIssues) {

			if (sIssueId.equalsIgnoreCase(issue.getIssueId())) {
				mAdapter.notifyDataSetChanged();
				issue.setCommentSize(0);

				break;
			}
		}
	}

	/**
	 * Create a new location client, using the enclosing class to handle callbacks.
	 */
	protected synchronized void buildGoogleApiClient() {
		// Only the location API is added; onStart connects the client and onStop disconnects it.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Disconnecting the client invalidates it.
		mGoogleApiClient.disconnect();

	}

	/**
	 * A resolvable failure starts Play services' resolution flow; otherwise an error dialog is
	 * shown.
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

	/**
	 * The Play services dialog is shown through an ErrorDialogFragment; nothing is shown when no
	 * dialog exists for the code.
	 */
	private void showErrorDialog(int errorCode) {
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		if (errorDialog != null) {
			ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();			
			errorDialogFragment.setDialog(errorDialog);
			errorDialogFragment.show(getSupportFragmentManager(), "Smartcity-311");
		}
	}

	/**
	 * Works like a radio group: the tapped option is checked and the other two cleared. An
	 * unmatched ID keeps the normal type. The checkmarks change even before the map is ready, but
	 * the type is applied only once it is.
	 */
	public void mapTypeClick(View v) {

		int type = GoogleMap.MAP_TYPE_NORMAL;
		switch (v.getId()) {			
		case R.id.tvStandard:
			tvStandard.setChecked(true);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(false);

			type = GoogleMap.MAP_TYPE_NORMAL;



			break;
		case R.id.tvHybrid:
			tvStandard.setChecked(false);
			tvHybrid.setChecked(true);
			tvSatellite.setChecked(false);

			type = GoogleMap.MAP_TYPE_HYBRID;
			break;
		case R.id.tvSatellite:
			tvStandard.setChecked(false);
			tvHybrid.setChecked(false);
			tvSatellite.setChecked(true);

			type = GoogleMap.MAP_TYPE_SATELLITE;
			break;
		}

		if (map != null) {
			map.setMapType(type);
		}

	}
}
