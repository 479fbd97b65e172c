/*
 * Shows the user's issue counts for six categories and opens a grid of the chosen one. On each
 * onResume it shows a blocking progress dialog and starts GetMyStuffsTask. The task's listener
 * fills the tiles and reveals the main layout on success, or handles two server error codes on
 * failure. The fetched result is kept in a field, and the tile click listener reads it to stop
 * empty categories with a toast. Each tile carries a string tag that is also the type passed to
 * StuffGridActivity.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.network.result.MyStuffsResult;
import com.fendevel.smartcity311.tasks.GetMyStuffsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/***
 * My Stuff screen.
 */
public class MyStuffActivity extends RoboActivity {
	@InjectView(R.id.llMain) private LinearLayout llMain;
	@InjectView(R.id.notifications) private ViewGroup notifications;
	@InjectView(R.id.reported) private ViewGroup reported;
	@InjectView(R.id.closed) private ViewGroup closed;
	@InjectView(R.id.following) private ViewGroup following;
	@InjectView(R.id.commented) private ViewGroup commented;
	@InjectView(R.id.voted) private ViewGroup voted;
	
	private MyStuffsResult result;
	private GetMyStuffsTask getMyStuffsTask;
	private ProgressDialog pd;
	/**
	 * Instance field used as the extra key for StuffGridActivity.
	 */
	public String EXTRA_TYPE = "extra.type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystuff);
		// Kept hidden until the first successful load fills the counts.
		llMain.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so counts refresh after visiting the grid; each run
		// creates a new dialog and task.
		updateFilters();
	}
	
	@SuppressLint("NewApi")
	private void updateFilters() {
		pd = new ProgressDialog(MyStuffActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();
		// A final local lets the callback dismiss this run's dialog even after a later onResume
		// replaces pd.
		final ProgressDialog progress = pd;
		// A one-element array lets the anonymous listener reach the task, which is only assigned
		// after the listener is built.
		final GetMyStuffsTask[] task = new GetMyStuffsTask[1];

		getMyStuffsTask = new GetMyStuffsTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}

				if (isSuccess) {
					result = task[0].getResult();
					updateFilter(notifications, R.string.notifications, result.getStuffs().getNotifications());
					updateFilter(reported, R.string.i_reported, result.getStuffs().getReported());
					updateFilter(closed, R.string.i_closed, result.getStuffs().getClosed());
					updateFilter(following, R.string.i_following, result.getStuffs().getFollowing());
					updateFilter(commented, R.string.i_commented, result.getStuffs().getCommented());
					updateFilter(voted, R.string.i_voted, result.getStuffs().getRated());
					llMain.setVisibility(View.VISIBLE);
				}

				// Cancelled runs do nothing beyond dismissing the dialog; error codes other than
				// the two below leave the main layout hidden.
				if (!isSuccess && !isCancelled) {
					MyStuffsResult result = task[0].getResult();
					if(result != null && result.getError() != null){
						// Code 302: when the dialog is confirmed, the logged flag is cleared and
						// StartActivity opens with NEW_TASK and CLEAR_TOP.
						if(result.getError().getCode() == 302){
							AlertDialog dialog = new AlertDialog(MyStuffActivity.this);
							dialog.setMessage(result.getError().getMessage());
							dialog.setOkButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UMApp.getApp().getPrefs().setLogged(false);
									Intent intent = new Intent(MyStuffActivity.this, StartActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							});
							dialog.show();
						}else if(result.getError().getCode() == 104){
							String redirectUrl = result.getError().getMessage();
							if(!redirectUrl.startsWith("http://") && !redirectUrl.startsWith("https://"))
							   redirectUrl = "http://" + redirectUrl;
							
					        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
					        startActivity(myIntent);
					        finish();
						}
					}
				}
			}
		});
		
		task[0] = getMyStuffsTask;
		// Before Honeycomb, execute() already runs tasks in parallel. Later versions need the
		// explicit thread pool so the task does not queue behind other AsyncTasks on the serial
		// executor.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			getMyStuffsTask.execute();
		else
			getMyStuffsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// These tags identify the category for clickListener and StuffGridActivity; tags and
		// listeners are set again on every resume.
		notifications.setTag("notifications");
		reported.setTag("reported");
		closed.setTag("closed");
		following.setTag("following");
		commented.setTag("commented");
		voted.setTag("voted");
		
		notifications.setOnClickListener(clickListener);
		reported.setOnClickListener(clickListener);
		closed.setOnClickListener(clickListener);
		following.setOnClickListener(clickListener);
		commented.setOnClickListener(clickListener);
		voted.setOnClickListener(clickListener);
	}

	/**
	 * Each category except notifications is blocked with a toast when its count is zero;
	 * notifications always opens the grid. The checks read result, which is set only by a
	 * successful load.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			String tag = (String) v.getTag();
			
			if(tag.equals("reported")){
				if(result.getStuffs().getReported() == 0){
					Toast.makeText(MyStuffActivity.this, "You haven't reported issue yet.", Toast.LENGTH_SHORT).show();
					return;
				}
			}else if(tag.equals("closed")){
				if(result.getStuffs().getClosed() == 0){
					Toast.makeText(MyStuffActivity.this, "You haven't closed issue.", Toast.LENGTH_SHORT).show();
					return;
				} 
			}
			else if(tag.equals("following")){
				if(result.getStuffs().getFollowing() == 0){
					Toast.makeText(MyStuffActivity.this, "You haven't followed any issue yet.", Toast.LENGTH_SHORT).show();
					return;
				} 
			}
			else if(tag.equals("commented")){
				if(result.getStuffs().getCommented() == 0){
					Toast.makeText(MyStuffActivity.this, "You haven't commented any issue yet.", Toast.LENGTH_SHORT).show();
					return;
				} 
			}
			else if(tag.equals("voted")){
				if(result.getStuffs().getRated() == 0){
					Toast.makeText(MyStuffActivity.this, "You haven't voted any issue yet.", Toast.LENGTH_SHORT).show();
					return;
				}
				
			}
			
			Intent intent = new Intent(MyStuffActivity.this, StuffGridActivity.class);
			intent.putExtra(EXTRA_TYPE, tag);
			startActivity(intent);
		}
	};
	
	/**
	 * Looks up tvTitle and tvCounter inside the given tile, so each tile group must contain its
	 * own views with these ids.
	 */
	private void updateFilter(ViewGroup group, int title, int count) {
		TextView tvTitle = (TextView) group.findViewById(R.id.tvTitle);
		TextView tvCounter = (TextView) group.findViewById(R.id.tvCounter);
		tvTitle.setText(title);
		tvCounter.setText(Integer.toString(count));
	}
	
	
	public void btnBackClicked(View v) {
		finish();
	}
}
