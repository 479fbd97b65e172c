/*
 * Submits a progress-tracking entry built from a list of parameter names, a list of values and an
 * android.location.Location, and stores the SimpleResult. The fields and the listener are supplied
 * by setters after construction; anything left unset is sent as null. doInBackground returns the
 * reply's isSuccess. It returns false whenever either catch block runs, and getResult then still
 * returns the previous result.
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

public class CreateProgressTrackingTask extends NetworkTask {
	private List<String> nameParams;
	private List<String> valueParams;
	private SimpleResult result;
	/**
	 * Read through getLocation inside doInBackground, only at the moment the request is built.
	 */
	private Location location;

	public CreateProgressTrackingTask(Context context) {
		super(context, context.getResources().getString(R.string.msg_please_wait), null);
	}
	
	public void setListener(NetworkTaskListener networkTaskListener){
		this.networkTaskListener = networkTaskListener;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		try {
			WebService webService = new WebService();
			result = webService.createProgressTracking(nameParams, valueParams, getLocation());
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

}
