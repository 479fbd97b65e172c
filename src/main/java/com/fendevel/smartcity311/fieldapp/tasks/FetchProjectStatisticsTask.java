/*
 * Fetches project statistics with a web-service call that takes no arguments and keeps the
 * ProjectStatisticsResult. The constructor hands a null listener to NetworkTask, so the listener
 * is attached afterwards through setListener. doInBackground returns the reply's isSuccess, and
 * false if any exception is caught and printed.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.ProjectStatisticsResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class FetchProjectStatisticsTask extends NetworkTask {
	private ProjectStatisticsResult result; 

	public FetchProjectStatisticsTask(Context context) { 
		super(context, context.getResources().getString(R.string.msg_please_wait), null);
	}

	public void setListener(NetworkTaskListener networkTaskListener){
		this.networkTaskListener = networkTaskListener;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		try {
			WebService webService = new WebService();
			// Overwritten on each run; if the call throws, result keeps its earlier value.
			result = webService.fetchProjectStatistics();

			return result.isSuccess();
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public ProjectStatisticsResult getResult() {
		return result;
	}
}
