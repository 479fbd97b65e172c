/*
 * Shows a line chart comparing this week's and the previous week's attendance times, drawn by
 * script inside a WebView. onCreate reads an optional title from the intent and calls
 * initControls. initControls shows a blocking progress dialog, reads three preference strings and
 * waits for the first layout pass to learn the WebView height. Only then does loadGraph build the
 * HTML page and load it, because the chart container's height comes from that measured value. The
 * WebViewClient hides the dialog when a page finishes and shows it again when a new one starts,
 * and onDestroy dismisses it if it is still showing.
 */
package com.fendevel.smartcity311.fieldapp.gps;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class FullScreenGraphActivity extends RoboActivity {

	/**
	 * These three strings are pasted verbatim between square brackets in the chart script, so each
	 * must already be a comma-separated list of JavaScript literals; an empty string gives an
	 * empty array.
	 */
	private String sThisWeek = "";
	private String sPreviousWeek = "";
	private String sDays = "";

	private String currentDate;

	private TextView tfTitle;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
			Locale.US);
	@InjectView(R.id.webView)
	private WebView webView;

	private ProgressDialog pd;

	/**
	 * WebView height in density-independent units, set once in the layout callback and written
	 * into the container's CSS height.
	 */
	private int height;
	/**
	 * Default title, replaced by the intent's "title" extra when that key is present.
	 */
	private String attendanceChartTitle = "My Attendance Chart";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_graph);

		// Getting the calling activity and set the parameters from it.
        Bundle extra = this.getIntent().getExtras();
        if(extra != null){
        	if(extra.containsKey("title")){
        		attendanceChartTitle = extra.getString("title");
        	}
        }
		// Build the dates
		currentDate = dateFormat.format(Calendar.getInstance().getTime());
		initControls();
	}

	void initControls() {
		tfTitle = (TextView) findViewById(R.id.tfTitle);
		tfTitle.setText(attendanceChartTitle);

		// The user cannot dismiss the dialog; it stays up until onPageFinished or onDestroy closes
		// it.
		pd = new ProgressDialog(FullScreenGraphActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage("Please wait...\nLoading your Attendance Timings.");
		pd.show();

		// Missing preference keys fall back to empty strings, which give empty categories and data
		// arrays.
		sDays = UMApp.getApp().getPrefs().getPrefs().getString("graph_days", "");
		sThisWeek = UMApp.getApp().getPrefs().getPrefs().getString("graph_this_week", "");
		sPreviousWeek = UMApp.getApp().getPrefs().getPrefs().getString("graph_previous_week", "");

		// The view's height is zero before layout, so the chart is built from the first global
		// layout callback rather than here.
		webView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						height = webView.getHeight();
						float density = getResources().getDisplayMetrics().density;
						// Dividing by the density turns physical pixels into the CSS pixels the
						// page uses, e.g. 1200 pixels at density 2.0 become a 600px container.
						height = (int) (height / density);
						// The listener removes itself at once so later layout passes do not
						// rebuild and reload the page; below API 16 the older removal method is
						// used.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							webView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							webView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						loadGraph();
					}
				});
	}

	/**
	 * Builds the whole page as one string and loads it. The title is escaped by doubling
	 * backslashes first and only then escaping single quotes, so It's becomes It\'s; doing it the
	 * other way round would double the backslash just added for the quote.
	 */
	void loadGraph() {

		// The title goes into a single-quoted JavaScript string
		String chartTitle = String.valueOf(attendanceChartTitle)
				.replace("\\", "\\\\").replace("'", "\\'");

		// Y values are plotted as datetimes and both the axis labels and the tooltip show them as
		// hour:minute am/pm; the shared tooltip lists each series' value for the hovered day, one
		// per line. The scripts load from remote servers, so the chart needs network access to
		// draw.
		String index = "<html>"
				+ "<head>"
				+ "<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.9.1/jquery.min.js\"></script>"
				+ "<script src=\"https://code.highcharts.com/highcharts.js\"></script>"
				+ "<script src=\"https://code.highcharts.com/modules/exporting.js\"></script>"
				+ " <script>" + "$(function () {"
				+ "        $('#container').highcharts({"
				+ "            chart: {"
				+ "                type: 'line'"
				+ "            },"
				+ "            title: {"
				+ "                text: '"+chartTitle+"'"
				+ "            },"
				+ "            subtitle: {"
				+ "                text: ''"
				+ "            },"
				+ "            xAxis: { "
				+ "            categories: [" + sDays + "]"
				+ "            },"
				+ "            yAxis: {"
				+ "                title: {"
				+ "                    text: 'Attendance Time'"
				+ "                },"
				+ "                type: 'datetime',"
				+ "              labels: {"
				+ "                formatter: function () {"
				+ "                    return Highcharts.dateFormat('%l:%M %P', this.value);"
				+ "                 }"
				+ "             }"
				+ "            },"
				+ "          tooltip: { "
				+ "                   crosshairs: true, "
				+ "                   shared: true, "
				+ "                formatter: function() { "
				+ "            var s = []; "
				+ "             "
				+ "                    $.each(this.points, function(i, point) { "
				+ "                        s.push( point.series.name +' : '+ "
				+ "                            Highcharts.dateFormat('%l:%M %P', this.y) ); "
				+ "                    }); "
				+ "             "
				+ "   return s.join('<br/>'); "
				+ "             }"
				+ "                }, "
				+ "               "
				+ "               plotOptions: { "
				+ " spline: { "
				+ " marker: { "
				+ " radius: 4, "
				+ " lineColor: '#666666', "
				+ " lineWidth: 1 "
				+ " } "
				+ " } "
				+ " }, "
				+ "            exporting: {" + "                enabled: false"
				+ "            },"
				+ "            series: [ " + "{ " + "  name: 'This Week', "
				+ " marker: { "
				+ "       symbol: 'square' "
				+ " }, "
				+ " data: [" + sThisWeek + "] "
				+ "}, {" + "  name: 'Previous Week', "
				+ " marker: { "
				+ "       symbol: 'square' "
				+ " }, "
				+ " data: [" + sPreviousWeek + "]}]" + "        });"
				+ "    });" + " </script>" + "</head>" + "<body>"
				+ "<div id=\"container\" " + "   style=\"min-width: %dpx; "
				+ "        height: " + height + "px; " + "          margin: 0 auto\">"
				+ "</div>" + "</body>" + "</html>";

		// The client must be set before loading so the page start and finish events reach the
		// dialog handling; JavaScript is enabled because the chart exists only as script output.
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL(null, index, "text/html", "UTF-8", null);

	}

	public void onBackClick(View view) {
		this.finish();
	}


	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-showing dialog from outliving the activity's window.
		if (pd != null && pd.isShowing())
			pd.dismiss();
		super.onDestroy();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link containing this address is swallowed: returning true without loading anything
			// leaves the chart in place.
			if (url.contains("http://www.highcharts.com/")) { // specific link
				return true; // then it is not handled by default action
			}
			// Any other link loads into this same WebView rather than an external browser, which
			// fires onPageStarted and brings the dialog back.
			view.loadUrl(url);
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the dialog for every finished page, including the first chart load.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shows the dialog again only if it was hidden, so a second start cannot stack a
			// duplicate.
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
			super.onPageStarted(view, url, favicon);
		}
	}

}
