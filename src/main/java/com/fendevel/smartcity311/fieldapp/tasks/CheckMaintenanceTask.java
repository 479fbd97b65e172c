/*
 * Runs the web service's maintenance-mode check and keeps the MaintenanceResult. A boolean flag is
 * sent with the request; it is false unless setForFirstService is called before the run. The
 * listener is attached afterwards with setListener, since the constructor passes null. The Boolean
 * from doInBackground is the result's isSuccess, and any caught exception gives false.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.MaintenanceResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class CheckMaintenanceTask extends NetworkTask {

	private MaintenanceResult result;
	/**
	 * Read once, at the point where doInBackground builds the request.
	 */
	private boolean isForFirstService = false;

	public CheckMaintenanceTask(Context context) { 
		super(context, context.getResources().getString(R.string.msg_please_wait), null);
	}


	public void setListener(NetworkTaskListener networkTaskListener){
		this.networkTaskListener = networkTaskListener;

	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		try {
			WebService webService = new WebService();
			result = webService.checkMaintainaceMode(isForFirstService);
			
			return result.isSuccess();
		}catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public MaintenanceResult getResult() {
		return result;
	}

	public void setResult(MaintenanceResult result) {
		this.result = result;
	}


	public boolean isForFirstService() {
		return isForFirstService;
	}


	public void setForFirstService(boolean isForFirstService) {
		this.isForFirstService = isForFirstService;
	}

}
