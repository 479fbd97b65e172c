/*
 * Shows a grid of the user's own issues of one kind, named by the type extra, and opens an issue's
 * screen when a cell is tapped. Each resume sets the title from the type, shows a blocking
 * progress dialog and starts RequestMyStuffsTask. Its listener either swaps in the returned issues
 * and rebuilds the grid, or handles the error. A timed analytics event with the same key runs from
 * onResume to onPause.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.adapter.MyStuffAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.network.result.IssuesResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.RequestMyStuffsTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class StuffGridActivity extends RoboActivity
{
	/**
	 * Intent extra key whose value is injected into type; it picks the title and the list the task
	 * requests.
	 */
	public static final String EXTRA_TYPE = "extra.type";

	@InjectExtra(EXTRA_TYPE)
	private String type;
	@InjectView(R.id.gvIssues)
	private GridView gvIssues;
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;
	private List<Issue> issues = new ArrayList<Issue>();
	private ProgressDialog pd;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stuff_grid);
	}

	/**
	 * A new adapter is built on each call, because issues is replaced rather than changed in
	 * place.
	 */
	private void refreshIssues()
	{
		lNoIssues.setVisibility(issues.size() > 0 ? View.GONE : View.VISIBLE);

		final MyStuffAdapter adapter = new MyStuffAdapter(this,
				issues);
		gvIssues.setAdapter(adapter);
		gvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The item is read from this adapter, so the position matches the grid that was
				// tapped.
				String id1 = adapter.getItem(position).getIssueId();
				Intent i = new Intent(StuffGridActivity.this,
						IssueActivity.class);
				i.putExtra("extra.issue.id", id1);
				startActivity(i);
			}
		});
	}

	public void btnBackClicked(final View v)
	{
		finish();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume()
	{
		super.onResume();
		FlurryAgent.logEvent("MyStuff: " + type, true);
		int resId;
		// Known types pick their title; any other type shows the notifications title.
		if (type.equals("closed"))
			resId = R.string.i_closed;
		else if (type.equals("voted"))
			resId = R.string.i_voted;
		else if (type.equals("commented"))
			resId = R.string.i_commented;
		else if (type.equals("reported"))
			resId = R.string.i_reported;
		else if (type.equals("following"))
			resId = R.string.i_following;
		else if (type.equals("mineroadcheckingforms"))
			resId = R.string.i_roadCheckingSubmit;
		else
			resId = R.string.notifications;

		tfTitle.setText(resId);
		// A dialog left from an earlier resume is closed first, so no more than one is on screen.
		if (pd != null && pd.isShowing())
			pd.dismiss();
		pd = new ProgressDialog(StuffGridActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();
		final RequestMyStuffsTask task = new RequestMyStuffsTask(this, type);

		task.setListener(new NetworkTask.NetworkTaskListener()
		{

			@Override
			public void OnTaskCompleted(boolean isSucess, boolean isCanceled)
			{
				if (pd != null && pd.isShowing())
					pd.dismiss();
				if (isSucess && !isCanceled)
				{
					issues = task.getIssues();
					refreshIssues();
				}
				else
				{
					IssuesResult result = task.getResult();
					if (result != null && result.getError() != null)
					{
						if (result.getError().getCode() == 104)
						{
							String url = result.getError().getMessage();
							if (!url.startsWith("http://")
									&& !url.startsWith("https://"))
								url = "http://" + url;
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(browserIntent);
							finish();
						}
						else
						{
							final AlertDialog alertDialog = new AlertDialog(
									StuffGridActivity.this);
							alertDialog.setMessage(
									R.string.msg_network_unavailable);
							alertDialog.setOkButtonListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									alertDialog.dismiss();
									finish();
								}
							});
							alertDialog.show();
						}
						// Any failure with an error object closes this screen, after the browser
						// redirect or once the alert is confirmed. A failure without one leaves it
						// open.
					}
				}
			}

		});
		// Before Honeycomb, execute is used; later releases run the task on the thread pool.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			task.execute();
		else
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The name matches the timed event started in onResume, so that event ends here.
		FlurryAgent.endTimedEvent("MyStuff: " + type);
	}
}
