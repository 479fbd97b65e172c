/*
 * Sends a project request made from a list of parameter names, a list of values, an integer
 * editDeleteMode and a project id, and keeps the SimpleResult. editDeleteMode is 0 unless setMode
 * changes it, and the project id is null unless setProjectId sets it. All four go to one
 * createProject call, and the listener is attached through setListener. doInBackground reports the
 * reply's isSuccess, or false on any caught exception.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;
import android.location.Location;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.util.List;

public class CreateProjectTask extends NetworkTask {
	private List<String> nameParams;
	private List<String> valueParams;
	private SimpleResult result;
	private Location location;
	private String projectId;
	/**
	 * This class only forwards the value, unchanged, as createProject's third argument.
	 */
	private int editDeleteMode = 0;

	public CreateProjectTask(Context context) {
		super(context, context.getResources().getString(R.string.msg_please_wait), null);
	}

	public void setListener(NetworkTaskListener networkTaskListener){
		this.networkTaskListener = networkTaskListener;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		try {
			WebService webService = new WebService();
			result = webService.createProject(nameParams, valueParams, editDeleteMode, projectId);
			return result.isSuccess();
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}

	public SimpleResult getResult() {
		return result;
	}

	public List<String> getNameParams() {
		return nameParams;
	}

	public void setNameParams(List<String> nameParams) {
		this.nameParams = nameParams;
	}

	public List<String> getValueParams() {
		return valueParams;
	}

	public void setValueParams(List<String> valueParams) {
		this.valueParams = valueParams;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setMode(int editDeleteMode) {
		this.editDeleteMode = editDeleteMode;
	}

}
