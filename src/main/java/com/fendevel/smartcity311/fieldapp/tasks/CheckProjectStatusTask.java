/*
 * Fetches the status of one project by its id and keeps the ProjectStatusResult. The caller sets
 * the id with setProjectId and the listener with setListener before the task runs; without
 * setProjectId the request carries a null id. doInBackground returns the result's isSuccess, or
 * false when any exception is caught.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.ProjectStatusResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class CheckProjectStatusTask extends NetworkTask {
	private ProjectStatusResult result; 
	private String projectId;

	public CheckProjectStatusTask(Context context) { 
		super(context, context.getResources().getString(R.string.msg_please_wait), null);
	}

	public void setListener(NetworkTaskListener networkTaskListener){
		this.networkTaskListener = networkTaskListener;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		try {
			WebService webService = new WebService();
			// Replaced on every run, so getResult shows the latest reply, or the earlier one if
			// this call threw.
			result = webService.checkProjectStatus(projectId);

			return result.isSuccess();
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public ProjectStatusResult getResult() {
		return result;
	} 

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
