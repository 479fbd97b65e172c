/*
 * Uploads a new document described by a list of parameter names, a list of values and a device
 * Location, and keeps the SimpleResult. The constructor sets none of these, so the caller fills
 * all three through setters, and attaches the listener with setListener, before the task runs.
 * doInBackground makes a single createDocument call and returns its isSuccess; any exception is
 * printed and gives false.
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

public class CreateDocumentTask extends NetworkTask {
	private List<String> nameParams;
	private List<String> valueParams;
	private SimpleResult result;
	private Location location;

	public CreateDocumentTask(Context context) {
		super(context, context.getResources().getString(R.string.msg_please_wait), null);
	}
	
	public void setListener(NetworkTaskListener networkTaskListener){
		this.networkTaskListener = networkTaskListener;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		try {
			WebService webService = new WebService();
			// All three inputs are read at this point, so only setter calls made before the run
			// shape the request.
			result = webService.createDocument(nameParams, valueParams, getLocation());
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
