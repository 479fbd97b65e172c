/*
 * Builds the GPS attendance menu screen: it shows or hides each menu row from the saved server
 * menu tree, and opens the matching screen when a row is tapped. When the menu enables the
 * attendance chart, showAttendanceChart either reuses graph strings cached in preferences for
 * today or runs GetAttendanceTimingTask. The task's 14 timing entries are turned into JavaScript
 * array literals and cached. loadGraph then injects them into a Highcharts page in the WebView.
 * The graph frame starts hidden and is only revealed by MyWebViewClient.onPageFinished. The
 * mark-attendance row checks location settings first and may detour through LocationDialog,
 * continuing in onActivityResult.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.gps.AttendanceLogActivity;
import com.fendevel.smartcity311.fieldapp.gps.AttendancePurposeListActivity;
import com.fendevel.smartcity311.fieldapp.gps.FullScreenGraphActivity;
import com.fendevel.smartcity311.fieldapp.gps.WhosInActivity;
import com.fendevel.smartcity311.fieldapp.overview.UniqueUserTimeActivity;
import com.fendevel.smartcity311.fieldapp.tasks.GetAttendanceTimingTask;
import com.fendevel.smartcity311.network.result.AttendanceTimeResult;
import com.fendevel.smartcity311.network.result.InnerAttendance;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Fields tagged with InjectView are filled by RoboGuice from the layout set in onCreate, so they
 * are only usable after setContentView runs.
 */
public class GPSAttendanceMenuActivity extends RoboActivity {

	/**
	 * Screen heading taken from the launching intent's "title" extra; an empty value makes
	 * initControls fall back to the menu's nav name.
	 */
	String title = "";

	@InjectView(R.id.webView)
	private WebView webView;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	@InjectView(R.id.ivExpand)
	private ImageView ivExpand;

	@InjectView(R.id.tfStaffReports)
	private TypefaceTextView tfStaffReports;
	@InjectView(R.id.tfWhoIsIn)
	private TypefaceTextView tfWhoIsIn;
	@InjectView(R.id.llWhoIsIn)
	private LinearLayout llWhoIsIn;
	@InjectView(R.id.llStaffReports)
	private LinearLayout llStaffReports;

	@InjectView(R.id.tfMyStuff)
	private TypefaceTextView tfMyStuff;
	@InjectView(R.id.tfMarkTodaysAttendance)
	private TypefaceTextView tfMarkTodaysAttendance;
	@InjectView(R.id.llMarkTodaysAttendance)
	private LinearLayout llMarkTodaysAttendance;
	@InjectView(R.id.tfAttendanceLog)
	private TypefaceTextView tfAttendanceLog;
	@InjectView(R.id.llAttendanceLog)
	private LinearLayout llAttendanceLog;
	@InjectView(R.id.llMyStuff)
	private LinearLayout llMyStuff;

	@InjectView(R.id.tfMIS)
	private TypefaceTextView tfMIS;
	@InjectView(R.id.tfStaffGpsAttendance)
	private TypefaceTextView tfStaffGpsAttendance;
	@InjectView(R.id.llStaffGpsAttendance)
	private LinearLayout llStaffGpsAttendance;
	@InjectView(R.id.llMIS)
	private LinearLayout llMIS;

	@InjectView(R.id.flGraph)
	private FrameLayout flGraph;

	private YesNoDialog noLocationDlg;

	public int RC_GPS = 40;
	/**
	 * Request code for LocationDialog; onActivityResult only continues to markAttendence when this
	 * code comes back with RESULT_OK.
	 */
	private int CREATEREPORT = 90;

	/**
	 * Raw result of the last timing fetch: entries 0 to 6 feed the previous-week series and 7 to
	 * 13 feed this week.
	 */
	private List<InnerAttendance> attendanceTimingList;

	/**
	 * These three strings hold the bodies of JavaScript arrays, without brackets, and are spliced
	 * straight into the chart script by loadGraph, for example "'Mon','Tue'" or "[Date.UTC(0,0, 0,
	 * 9, 5)],null".
	 */
	private String sThisWeek = "";
	private String sPreviousWeek = "";
	private String sDays = "";
	private String currentDate;
	/**
	 * Shared pattern for both today's cache key and parsing each entry's date, so server dates
	 * must arrive as day-month-year with dashes.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
			Locale.US);
	/**
	 * Default chart heading, replaced by the attendance_chart menu item's nav name when that item
	 * is visible.
	 */
	private String attendanceChartTitle = "My Attendance Chart";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gpsattendance_menu);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title")) {
			title = extras.getString("title");
		}

		// Today's date as dd-MM-yyyy is compared with the cached fetch date to decide whether the
		// graph data must be refetched.
		Calendar calendar = Calendar.getInstance();
		Date filelastmodified = calendar.getTime();
		currentDate = dateFormat.format(filelastmodified);

		// initControls needs title and currentDate set above, because it may call setMenuList and
		// then showAttendanceChart.
		initControls();
	}

	void initControls() {
		// The graph frame is hidden until a page finishes loading in the WebView, so a failed or
		// skipped fetch leaves no empty frame on screen.
		flGraph.setVisibility(View.GONE);
		tfTitle.setText(title);
		if (title.toString().trim().equalsIgnoreCase("")) {
			tfTitle.setText(getHeader());
		}
		setMenuList();
	}

	/**
	 * Only the smartcity build shows a chart; other builds hide the WebView and expand icon.
	 */
	void showAttendanceChart() {

		if (UMApp.getApp().isSmartcity()) {

			String sLastCallDate = UMApp
					.getApp()
					.getPrefs()
					.getPrefs()
					.getString(
							"last_call_attendance_timing_date",
							"");
			// A missing or stale cache date forces a network fetch; the same date means the three
			// graph strings cached earlier today are reloaded without calling the server.
			if (sLastCallDate.equals("")
					|| !sLastCallDate.equals(currentDate)) {
				GetAttendanceTimings();
			} else {

				sDays = UMApp.getApp().getPrefs().getPrefs()
						.getString("graph_days", "");
				sThisWeek = UMApp.getApp().getPrefs().getPrefs()
						.getString("graph_this_week", "");
				sPreviousWeek = UMApp
						.getApp()
						.getPrefs()
						.getPrefs()
						.getString(
								"graph_previous_week", "");

				loadGraph();
			}
		} else {
			webView.setVisibility(View.GONE);
			ivExpand.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a full HTML page with a line chart whose y axis is a time of day. The x categories
	 * and both series come from sDays, sThisWeek and sPreviousWeek, spliced in unescaped, while
	 * only the title passes through escapeJsString. The tooltip and axis labels format each y
	 * value as hour:minute am/pm.
	 */
	void loadGraph() {

		String summary = "<html><head>"
				+ "<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.9.1/jquery.min.js\"></script>"
				+ "<script src=\"https://code.highcharts.com/highcharts.js\"></script>"
				+ "<script src=\"https://code.highcharts.com/modules/exporting.js\"></script>"
				+ "<script>$(function () {"
				+ "$('#container').highcharts({"
				+ "chart: {type: 'line'},"
				+ "title: {text: '"
				+ escapeJsString(attendanceChartTitle)
				+ "'},"
				+ "subtitle: {text: ''},"
				+ "xAxis: { categories: [" + sDays + "]},"
				+ "yAxis: {title: {text: 'Attendance Time'},"
				+ "type: 'datetime',"
				+ "labels: {formatter: function () {return Highcharts.dateFormat('%l:%M %P', this.value);}}},"
				+ "tooltip: {crosshairs: true,shared: true,formatter: function() {var s = [];$.each(this.points, function(i, point) {" + "    s.push( point.series.name +' : '+ "
				+ "            Highcharts.dateFormat('%l:%M %P', this.y) );"
				+ "});return s.join('<br/>');}},"
				+ "plotOptions: {spline: {marker: {radius: 4,lineColor: '#666666',lineWidth: 1}}},"
				+ "exporting: {enabled: false},"
				+ "series: [{name: 'This Week',marker: {symbol: 'square'},"
				+ "data: [" + sThisWeek + "]"
				+ "}, {name: 'Previous Week',marker: {symbol: 'square'},"

				+ "data: [" + sPreviousWeek + "]" + "}]});});</script>"
				+ "</head>"
				+ "<body><div id=\"container\" "
				+ "style=\"min-width: %dpx; height: 300px; margin: 0 auto\"></div>"
				+ "</body></html>";

		// Installing the client before loading means onPageFinished will reveal flGraph once the
		// page renders.
		webView.setWebViewClient(new MyWebViewClient());

		// Scripts must run for the chart to be drawn at all.
		webView.getSettings().setJavaScriptEnabled(true);

		// With a null base URL the page has no origin of its own; the scripts load from their
		// absolute URLs.
		webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Fetches timing data in the background; the listener runs on completion and either handles
	 * the error codes or builds, caches and draws the graph strings.
	 */
	void GetAttendanceTimings() {
		// With no connection nothing is fetched and the graph frame stays hidden.
		if (noInternet())
			return;

		getAttendanceTimingTask = new GetAttendanceTimingTask(this,
				new NetworkTask.NetworkTaskListener() {
					@Override
					public void OnTaskCompleted(boolean success,
							boolean canceled) {

						// The listener reads the result from the task field, so that field must
						// already be assigned when the task completes.
						AttendanceTimeResult result = getAttendanceTimingTask
								.getResult();

						if (!success) {
							if (result != null && result.getError() != null) {
								if (result.getError().getCode() == 104) {
									String url = result.getError()
											.getMessage();
									if (!url.startsWith("http://")
											&& !url.startsWith("https://"))
										url = "http://" + url;
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(url));
									startActivity(browserIntent);
								} else if (result.getError().getCode() == 302) {
									// For code 302 the message is shown in an alert. Pressing OK
									// clears the logged-in flag, returns to
									// FieldAppHomeScreenActivity with the back stack cleared, and
									// finishes this screen.
									final AlertDialog dlgAlert = new AlertDialog(
											GPSAttendanceMenuActivity.this);
									dlgAlert.setMessage(result.getError()
											.getMessage());
									View.OnClickListener listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dlgAlert.dismiss();
											UMApp.getApp().getPrefs()
													.setLogged(false);
											Intent intent = new Intent(
													GPSAttendanceMenuActivity.this,
													FieldAppHomeScreenActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
									};

									dlgAlert.setOkButtonListener(listener);
									dlgAlert.show();
								}
							}
						} else {
							if (result != null) {

								attendanceTimingList = result
										.getTimings();

								// The two loops below read fixed indices 0 to 13, so any list
								// shorter than 14 hides the chart instead of being drawn.
								if (attendanceTimingList == null
										|| attendanceTimingList.size() == 0
										|| attendanceTimingList.size() < 14) {
									webView.setVisibility(View.GONE);
									ivExpand.setVisibility(View.GONE);
									return;
								}

								// The first seven entries are the previous week, the next seven this week
								for (int i = 0; i < 7; i++) {
									InnerAttendance attendance = attendanceTimingList
											.get(i);
									try {
										// Day labels come only from the first seven entries; if a
										// date fails to parse, that day simply gets no label.
										Date date = dateFormat
												.parse(attendance.getDate());
										SimpleDateFormat format = new SimpleDateFormat(
												"EEE", Locale.US);
										String dayOfTheWeek = format
												.format(date);

										sDays += "'" + dayOfTheWeek + "',";
									} catch (Exception e) {
									}

									String attendanceTiming = attendance
											.getTime();
									// A time of "0" means no attendance that day and becomes a
									// JavaScript null, leaving a gap in the line.
									if (attendanceTiming.equals("0")){
										
										sPreviousWeek += "null,";
									}else {

										// Time is "hh:mm AM" / "hh:mm PM"
										int pwHours = Integer
												.parseInt(attendanceTiming
														.substring(0, 2));
										int pwMinutes = Integer
												.parseInt(attendanceTiming
														.substring(3, 5));
										String day_night = attendanceTiming
												.substring(6, 8);
										// Worked example: "09:05 PM" gives 9 % 12 = 9, then +12 =
										// 21; "12:30 AM" gives 0; "12:15 PM" gives 0 + 12 = 12.
										// The fixed substrings assume exactly two-digit hours and
										// minutes.
										pwHours = pwHours % 12;
										if (day_night.toLowerCase()
												.equals("pm"))
											pwHours = pwHours + 12;
										// Only the hour and minute matter; the same dummy date is
										// used for every point so all points fall on one
										// time-of-day axis.
										sPreviousWeek += "[Date.UTC(0,0, 0, "
												+ pwHours
												+ ", "
												+ pwMinutes + ")],";
									}

								}

								if (sDays.length() > 0) {
									// Dropping two characters removes both the trailing comma and
									// the closing quote of the last label. The next line then
									// closes it with a suffix, so "'Mon',...,'Sun'," becomes
									// "'Mon',...,'Sun(Today)'".
									if (sDays.charAt(sDays.length() - 1) == ',') {
										sDays = sDays.substring(0,
												sDays.length() - 2);
									}
								}
								sDays += "(Today)'";
								LogTag.v("Days Of Week "
										+ sDays);

								// Only the single trailing comma is removed here, as there is no
								// label to close.
								if (sPreviousWeek.length() > 0) {
									if (sPreviousWeek.charAt(sPreviousWeek
											.length() - 1) == ',') {
										sPreviousWeek = sPreviousWeek
												.substring(
														0,
														sPreviousWeek
																.length() - 1);
									}
								}
								LogTag.v("Previous Week "
										+ sPreviousWeek);

								// The second half of the list fills the this-week series with the
								// same time conversion.
								for (int i = 7; i < 14; i++) {
									InnerAttendance attendance = attendanceTimingList
											.get(i);

									String attendanceTiming = attendance
											.getTime();
									if (attendanceTiming.equals("0")){

										sThisWeek += "null,";
									}else {
										int pwHours = Integer
												.parseInt(attendanceTiming
														.substring(0, 2));
										int pwMinutes = Integer
												.parseInt(attendanceTiming
														.substring(3, 5));
										String day_night = attendanceTiming
												.substring(6, 8);
										pwHours = pwHours % 12;
										if (day_night.toLowerCase()
												.equals("pm"))
											pwHours = pwHours + 12;
										sThisWeek += "[Date.UTC(0,0, 0, "
												+ pwHours
												+ ", "
												+ pwMinutes + ")],";
									}

								}

								if (sThisWeek.length() > 0) {
									if (sThisWeek.charAt(sThisWeek.length() - 1) == ',') {
										sThisWeek = sThisWeek.substring(0,
												sThisWeek.length() - 1);
									}
								}
								LogTag.v("This Week "
										+ sThisWeek);

								// Caching today's date with the three strings lets
								// showAttendanceChart skip the network on later visits the same
								// day.
								UMApp.getApp()
										.getPrefs()
										.getPrefs()
										.edit()
										.putString(
												"last_call_attendance_timing_date",
												currentDate).commit();

								UMApp.getApp()
										.getPrefs()
										.getPrefs()
										.edit()
										.putString(
												"graph_days",
												sDays).commit();

								UMApp.getApp()
										.getPrefs()
										.getPrefs()
										.edit()
										.putString(
												"graph_this_week",
												sThisWeek).commit();

								UMApp.getApp()
										.getPrefs()
										.getPrefs()
										.edit()
										.putString(
												"graph_previous_week",
												sPreviousWeek).commit();

								loadGraph();
							}
						}
					}
				});
		// Before Honeycomb, execute already runs tasks in parallel; afterwards the thread pool
		// executor is requested explicitly so this fetch does not wait behind other AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getAttendanceTimingTask.execute();
		} else {
			getAttendanceTimingTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private GetAttendanceTimingTask getAttendanceTimingTask;

	/**
	 * Finds the top-level menu for this build (gps_attendance for smartcity, mark_for_attendance
	 * otherwise) and returns its nav name, or "" if the menu list is missing or has no match.
	 */
	private String getHeader() {
		List<InnerMenu> leftMenuItems = UMApp.getApp().getPrefs()
				.getMenuList();
		if (leftMenuItems != null) {
			for (InnerMenu menu : leftMenuItems) {
				if (menu.getName().equals(
						UMApp.getApp().isSmartcity() ? "gps_attendance"
								: "mark_for_attendance")) {
					return menu.getNavName();
				}
			}
		}
		return "";
	}

	/**
	 * Walks the same top-level menu's children and their sub-children, showing or hiding each
	 * known row. Sub-children are only examined when their parent has a visibility flag of 1, so a
	 * hidden section never shows nested rows or triggers the chart.
	 */
	void setMenuList() {
		List<InnerMenu> leftMenuItems = UMApp.getApp().getPrefs()
				.getMenuList();
		if (leftMenuItems != null) {
			for (InnerMenu menu : leftMenuItems) {
				if (menu.getName().equals(
						UMApp.getApp().isSmartcity() ? "gps_attendance"
								: "mark_for_attendance")) {
					List<InnerMenu> childMenus = menu.getChildMenu();
					for (InnerMenu subMenu : childMenus) {
						if (subMenu.getName().equalsIgnoreCase("staff_reports")) {
							setVisibilityOfLayout(llStaffReports,
									tfStaffReports, subMenu);

							if (subMenu.isVisible() == 1) {
								List<InnerMenu> subChildMenus = subMenu
										.getSubChildMenu();
								for (InnerMenu subChildMenu : subChildMenus) {
									if (subChildMenu.getName()
											.equalsIgnoreCase("who_is_in")) {
										setVisibilityOfLayout(llWhoIsIn,
												tfWhoIsIn, subChildMenu);
									}
								}
							}
						} else if (subMenu.getName().equalsIgnoreCase(
								"my_stuff")) {
							setVisibilityOfLayout(llMyStuff, tfMyStuff, subMenu);

							if (subMenu.isVisible() == 1) {
								List<InnerMenu> subChildMenus = subMenu
										.getSubChildMenu();
								for (InnerMenu subChildMenu : subChildMenus) {

									if (subChildMenu
											.getName()
											.equalsIgnoreCase(
													"mark_today's_attendance")) {
										setVisibilityOfLayout(
												llMarkTodaysAttendance,
												tfMarkTodaysAttendance,
												subChildMenu);
									} else if (subChildMenu.getName()
											.equalsIgnoreCase(
													"my_attendance_log")) {
										setVisibilityOfLayout(llAttendanceLog,
												tfAttendanceLog, subChildMenu);
									} else if (subChildMenu.getName()
											.equalsIgnoreCase(
													"attendance_chart")) {

										// A visible chart item sets the chart title before
										// showAttendanceChart, because loadGraph and onExpandClick
										// both read attendanceChartTitle.
										if (subChildMenu.isVisible() == 1) {
											attendanceChartTitle = subChildMenu
													.getNavName();
											showAttendanceChart();
										} else {
											flGraph.setVisibility(View.GONE);
										}
									}
								}
							}
						} else if (subMenu.getName().equalsIgnoreCase("mis")) {
							setVisibilityOfLayout(llMIS, tfMIS, subMenu);

							if (subMenu.isVisible() == 1) {
								List<InnerMenu> subChildMenus = subMenu
										.getSubChildMenu();
								for (InnerMenu subChildMenu : subChildMenus) {
									if (subChildMenu
											.getName()
											.equalsIgnoreCase(
													"hourly_gps_attendance")) {
										setVisibilityOfLayout(
												llStaffGpsAttendance,
												tfStaffGpsAttendance,
												subChildMenu);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A flag of 1 shows the row and labels it with the server's nav name; any other value removes
	 * it from the layout.
	 */
	private void setVisibilityOfLayout(LinearLayout layout, TypefaceTextView textView,
			InnerMenu innerMenu) {
		if (innerMenu.isVisible() == 1) {
			layout.setVisibility(View.VISIBLE);
			textView.setText(innerMenu.getNavName());
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the full-screen graph, passing only the chart title.
	 */
	public void onExpandClick(View v) {
		Intent intent = new Intent(GPSAttendanceMenuActivity.this,
				FullScreenGraphActivity.class);
		intent.putExtra("title", attendanceChartTitle);
		startActivity(intent);
	}

	public void onBackClick(View v) {
		GPSAttendanceMenuActivity.this.finish();
	}

	/**
	 * Before opening the who's-in screen, the app-wide search filter loads requests, sub-requests
	 * and offices, presumably so that screen can offer them as filters.
	 */
	public void onWhosInClick(View view) {

		if (noInternet())
			return;

		FlurryAgent.logEvent("GPS Attendance - Whos In clicked");

		UMApp.getApp().getSearchFilter().loadRequests(this, true);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, true);
		UMApp.getApp().getSearchFilter().loadOffices();

		Intent intent = new Intent(GPSAttendanceMenuActivity.this,
				WhosInActivity.class);
		// Each launched screen is titled with the nav-name text already shown on the row that was
		// tapped.
		intent.putExtra("title", tfWhoIsIn.getText().toString().trim());
		startActivity(intent);
	}

	public void onMarkAttendanceClick(View view) {

		if (noInternet())
			return;

		int locationMode = CheckupUtils.getLocationMode(this);
		String mockLocation = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);

		// Goes straight to marking only when the secure mock-location setting reads "0", GPS
		// services are available and the location mode is high accuracy. Any other state,
		// including a missing setting, routes through LocationDialog.
		if ("0".equals(mockLocation)
				&& LocationMgr.getInstance().isGpsServicesAvailable()
				&& locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			markAttendence();
		} else {
			startActivityForResult(
					new Intent(this, LocationDialog.class),
					this.CREATEREPORT);
		}

	}

	/**
	 * Returns the secure LOCATION_MODE on KitKat and later, or 999 when that setting is absent.
	 * Older versions always return 1000, and the providers string read there does not affect the
	 * result.
	 */
	private int getLocation() {

		int locationMode = 0;
		String locationProviders;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			try {
				locationMode = Settings.Secure.getInt(
						this.getContentResolver(),
						Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {

				e.printStackTrace();
				locationMode = 999;

			}
			return locationMode;

		} else {
			locationProviders = Settings.Secure.getString(
					this.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return 1000;
		}

	}

	/**
	 * Opens the purpose list in "mark_attendance" mode, titled with the mark-attendance row's
	 * label.
	 */
	private void markAttendence() {
		Intent intent = new Intent(GPSAttendanceMenuActivity.this,
				AttendancePurposeListActivity.class);
		intent.putExtra("title", tfMarkTodaysAttendance.getText().toString()
				.trim());
		intent.putExtra("type", "mark_attendance");

		startActivity(intent);
	}

	public void onMyAttendanceLogClick(View view) {

		if (noInternet())
			return;

		FlurryAgent.logEvent("GPS Attendance - Attendance Log clicked");

		Intent intent = new Intent(GPSAttendanceMenuActivity.this,
				AttendanceLogActivity.class);
		intent.putExtra("title", tfAttendanceLog.getText().toString().trim());
		startActivity(intent);
	}

	/**
	 * Department and sub-department lists are loaded into the search filter before the per-user
	 * time screen is opened in GPS mode.
	 */
	public void onStaffGPSAttendanceClick(View view) {

		if (noInternet())
			return;

		FlurryAgent.logEvent("Staff Attendances - GPS Attendance clicked");

		// Load department
		UMApp.getApp().getSearchFilter().loadDepartment();
		UMApp.getApp().getSearchFilter().loadSubDepartment();

		Intent intent = new Intent(GPSAttendanceMenuActivity.this,
				UniqueUserTimeActivity.class);
		intent.putExtra("gps_attendance", true);
		intent.putExtra("title", tfStaffGpsAttendance.getText().toString()
				.trim());
		intent.putExtra("header_title", getString(R.string.gps_office_attendance));
		startActivity(intent);
	}

	/**
	 * Every network-dependent action checks this first and does nothing when there is no
	 * connection.
	 */
	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from LocationDialog continues to marking attendance; cancelling
		// leaves the user on this menu.
		if (requestCode == this.CREATEREPORT && resultCode == RESULT_OK) {

			markAttendence();
		}
	}

	/**
	 * Resuming only logs whether WhosInActivity's static item list is currently set.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (WhosInActivity.mSubAttendanceItems == null)
			LogTag.v("mSubAttendanceItems is null");
		else
			LogTag.v("mSubAttendanceItems is not null");
	}

	/**
	 * Keeps navigation inside the WebView and reveals the graph frame once the chart page has
	 * loaded.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links to the Highcharts site are consumed and not followed.
			if (url.contains("http://www.highcharts.com/")) {
				return true;
			}
			// Any other URL is loaded in this same WebView, and returning true stops the system
			// from handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Showing the frame only after the page finishes means the chart area appears only
			// once there is content to show.
			flGraph.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

}
