/*
 * Asks the web service whether an upgrade applies for a given location and app version, stores the
 * reply for getResult, and returns its success flag. It returns false for a null reply or any
 * caught exception. setLocation and setAppVersion must run before the task executes, because
 * doInBackground reads both fields once.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.CheckUpgradeResult;

public class CheckUpgradetask extends NetworkTask{

	private CheckUpgradeResult result;
	private LatLng location;
	/**
	 * Starts empty rather than null, so a task whose version is never set sends an empty string.
	 */
	private String appVersion="";

	public CheckUpgradetask(Context context) {
		super(context,"",null);
	}

	public void setListener(NetworkTaskListener listener) {
		this.networkTaskListener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		try {
			WebService webService = new WebService();
			result = webService.checkUpgrade(getLocation(),appVersion);
			
			if(result!=null) {
				return result.isSuccess();
			}
			
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public CheckUpgradeResult getResult() {
		return result;
	}

	public void setResult(CheckUpgradeResult result) {
		this.result = result;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public void setAppVersion(String appVersion){
		this.appVersion = appVersion;
	}
}
