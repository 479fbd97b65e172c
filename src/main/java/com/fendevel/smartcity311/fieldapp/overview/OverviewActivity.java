/*
 * Shows ticket statistics for today, yesterday, this month, last month and lifetime, plus a total
 * user count, first from a cached copy in the local database and then from the network. loadData
 * looks up the cached row whose type comes from the my-overview and unique-user flags, shows it if
 * it parses, and always calls getOverview afterwards. getOverview runs an OverviewTask; on success
 * it stores the result's JSON under the same type and redraws. The main block stays hidden until
 * setValues has filled it once.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.tasks.OverviewTask;
import com.fendevel.smartcity311.model.Overview;
import com.fendevel.smartcity311.network.result.OverviewResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class OverviewActivity extends RoboActivity {

	@InjectView(R.id.textYesterdayTicketsCount)
	private TextView textYesterdayTicketsCount;
	@InjectView(R.id.textYesterdayPerformance)
	private TextView textYesterdayPerformance;
	@InjectView(R.id.textMonthTicketsCount)
	private TextView textMonthTicketsCount;
	@InjectView(R.id.textMonthPerformance)
	private TextView textMonthPerformance;
    @InjectView(R.id.textLastMonthTicketsCount)
    private TextView textLastMonthTicketsCount;
    @InjectView(R.id.textLastMonthPerformance)
    private TextView textLastMonthPerformance;
	@InjectView(R.id.textTodayTicketsCount)
	private TextView textTodayTicketsCount;
	@InjectView(R.id.textLifetimeTicketsCount)
	private TextView textLifetimeTicketsCount;
	@InjectView(R.id.textTotalUserCount)
	private TextView textTotalUserCount;
	@InjectView(R.id.llMain)
	private LinearLayout llMain;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	/**
	 * Last parsed result; setValues reads every field from it, so it must be set before that call.
	 */
	private OverviewResult overviewResult;
    /**
     * Cached database row, kept so that a successful fetch writes into the same object instead of
     * making another.
     */
    Overview overview;
	private ProgressDialog pd;
	boolean isMyOverview = false;
	boolean isUniqueUser = false;

	private OverviewTask overviewTask;
	private String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overview);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("my_overview")) {
				isMyOverview = b.getBoolean("my_overview");
			}
			if (b.containsKey("title")) {
				title = b.getString("title");
			}
		}

		tfTitle.setText(title);
		// Hidden until setValues shows it, so a first launch with no cache and no network stays
		// blank.
		llMain.setVisibility(View.GONE);
		loadData();
	}

	void loadData() {
		overviewResult = null;
		try {
			Gson gson = new Gson();
			// Cache key: a "my_" prefix for the user's own overview, then "overview" or
			// "overview_unique_user"; for example, my overview without unique users gives
			// "my_overview". getOverview builds the same key when saving.
			String type = "";

			if (isMyOverview) {
				type = "my_";
			}

			if (isUniqueUser) {
				type += "overview_unique_user";
			} else {
				type += "overview";
			}

            // queryForFirst returns null when no row has this type; the dereference on the next
            // line then throws, and the catch below skips the cached display.
            overview = UMApp.getApp().getDbHelper().getDao(Overview.class).queryBuilder().where().eq("type", type).queryForFirst();
			// The row holds the JSON text of an earlier OverviewResult as bytes, in the form
			// written by the success path in getOverview.
			overviewResult = gson.fromJson(new String(overview.getResponseBytes()), new TypeToken<OverviewResult>() {
			}.getType());
			if (overviewResult != null) {
				setValues();
			}
		} catch (Exception e) {

		}
		// Runs whether or not the cache was shown, so fresh figures replace the cached ones once
		// they arrive.
		getOverview();
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Each period's performance text is the count and then the percentage, so a count of 12 and a
	 * percentage of 40 give "12 (40%)".
	 */
	void setValues() {
		textTodayTicketsCount.setText(overviewResult.getToday().getTotalTickets());
		textYesterdayTicketsCount.setText(overviewResult.getYesterday().getTotalTickets());

		textYesterdayPerformance.setText(overviewResult.getYesterday().getPerformanceCount()
				+ " (" + overviewResult.getYesterday().getPerformancePercentage() + "%)");
		// A performance of "1" shows green with an up arrow; any other value shows red with a down
		// arrow.
		if (overviewResult.getYesterday().getPerformance().equals("1")) {
			textYesterdayPerformance.setTextColor(getResources().getColor(R.color.green_button));
			textYesterdayPerformance.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.up_arrow_overview, 0, 0, 0);
		} else {
			textYesterdayPerformance.setTextColor(getResources().getColor(R.color.delete_color));
			textYesterdayPerformance.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.down_arrow_overview, 0, 0, 0);
		}

		textMonthTicketsCount.setText(overviewResult.getThismonth().getTotalTickets());
		textMonthPerformance.setText(overviewResult.getThismonth().getPerformanceCount()
				+ " (" + overviewResult.getThismonth().getPerformancePercentage() + "%)");
		if (overviewResult.getThismonth().getPerformance().equals("1")) {
			textMonthPerformance.setTextColor(getResources().getColor(R.color.green_button));
			textMonthPerformance.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.up_arrow_overview, 0, 0, 0);
		} else {
			textMonthPerformance.setTextColor(getResources().getColor(R.color.delete_color));
			textMonthPerformance.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.down_arrow_overview, 0, 0, 0);
		}

        textLastMonthTicketsCount.setText(overviewResult.getLastmonth().getTotalTickets());
        textLastMonthPerformance.setText(overviewResult.getLastmonth().getPerformanceCount()
                + " (" + overviewResult.getLastmonth().getPerformancePercentage() + "%)");
        if (overviewResult.getLastmonth().getPerformance().equals("1")) {
            textLastMonthPerformance.setTextColor(getResources().getColor(R.color.green_button));
            textLastMonthPerformance.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.up_arrow_overview, 0, 0, 0);
        } else {
            textLastMonthPerformance.setTextColor(getResources().getColor(R.color.delete_color));
            textLastMonthPerformance.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.down_arrow_overview, 0, 0, 0);
        }

        textLifetimeTicketsCount.setText(overviewResult.getLifetime().getTotalTickets());
		textTotalUserCount.setText(overviewResult.getTotalUsers());

		// Shown last, so the block appears only after every field has been filled.
		llMain.setVisibility(View.VISIBLE);
	}
	
	public void getOverview() {
		// When offline, no task runs and no dialog appears, and whatever loadData showed from the
		// cache stays on screen.
		if (noInternet()) {
			return;
		}

		pd = new ProgressDialog(OverviewActivity.this);
		pd.setCanceledOnTouchOutside(false);
		// Back can cancel the dialog, but a touch outside it cannot.
		pd.setCancelable(true);
		pd.setMessage("Please Wait...\nLoading Statistics.");
		pd.show();

		final OverviewTask task = new OverviewTask(OverviewActivity.this);
		overviewTask = task;
		overviewTask.setMyOverview(isMyOverview);
		overviewTask.setUniqueUser(isUniqueUser);
		overviewTask.setListener(new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {

				// The dialog may already be gone if the user cancelled it with back.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				OverviewResult oResult = task.getResult();
				// On failure only codes 104 and 302 get a response; any other error, or a missing
				// result, leaves the screen as it was.
				if (!success) {
					if (oResult != null && oResult.getError() != null) {
						// error 104 carries a URL in its message, which is opened in the browser
						if(oResult.getError().getCode() == 104){
							String url = oResult.getError().getMessage();
							if(!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;

							Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(url));
							startActivity( browse );

						}else if (oResult.getError().getCode() == 302) {
							final AlertDialog alert = new AlertDialog (OverviewActivity.this);
							alert.setMessage(oResult.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
									// Marks the user logged out, restarts the home screen with
									// CLEAR_TOP and NEW_TASK so the activities above it are
									// removed, then closes this one.
									UMApp.getApp().getPrefs().setLogged(false);
									Intent intent = new Intent(OverviewActivity.this, FieldAppHomeScreenActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							});
							alert.show();
						}
					}
				}else{
					Gson gson = new Gson();
                    if (overview == null) {
                        overview = new Overview();
                    }

					String type = "";
					if(isMyOverview){
						type = "my_";
					}

					if(isUniqueUser){
						type += "overview_unique_user";
					}else
					    type += "overview";

					// Same key as in loadData, so the next launch finds this result in the cache.
					overview.setType(type);
                    // The result is serialised again with Gson and stored as bytes, the form
                    // loadData decodes.
                    overview.setResponseBytes(gson.toJson(oResult).getBytes());

					try {
                        // A failed save is ignored, and the fresh values are still shown below.
                        UMApp.getApp().getDbHelper().createOrUpdate(overview);
					} catch (Exception e) {
					}

					overviewResult = oResult;
					setValues();
				}
			}
		});

		// From Honeycomb on, execute runs tasks one at a time on a shared serial executor, so the
		// thread pool lets this fetch run alongside other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			overviewTask.execute();
		} else {
			overviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void btnBackClicked(View v) {
		finish();
	}

	public void onRefreshClick(View v) {
		getOverview();
	}

	public void onClickOverviewDetail(View v) {
		Intent i = new Intent(this, OverviewDetailActivity.class);
		// The clicked view's tag names which detail to show, so every view wired to this handler
		// needs a tag.
		i.putExtra("detail_type", v.getTag().toString());
		i.putExtra("my_overview", isMyOverview);
		i.putExtra("unique_user", isUniqueUser);

		startActivity(i);
	}

	public void onClickTotalUser(View v) {
		Intent i = new Intent(this, OfficerRoleListActivity.class);
		startActivity(i);
	}

	public void onClickTotalInActiveUSer(View v) {
		Intent i = new Intent(this, InactiveOfficerHome.class);
		startActivity(i);
	}

}
