/*
 * Sends one map coordinate to the web service's office-location check and keeps the
 * IsOfficeLocationResult it returns. The constructor fixes the coordinate and the listener, so
 * each instance checks a single point. Success requires a non-null result whose isSuccess is true;
 * a thrown exception is printed and turns into false.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.IsOfficeLocationResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class CheckOfficeLocationTask extends NetworkTask {

	
	private IsOfficeLocationResult result;
	/**
	 * Google Maps LatLng, passed unchanged to checkOficeLocation and never reassigned after
	 * construction.
	 */
	private LatLng location;

	/*
	 * Constructor of the class to set data
	 */

	public CheckOfficeLocationTask(Context context,
			NetworkTaskListener networkTaskListener,
			LatLng location) {
		super(
				context,
				context.getResources().getString(
						R.string.msg_please_wait),
						networkTaskListener
				);

		this.location = location;

	}

	@Override
	protected Boolean doInBackground(String... arg0) {

		try{
			WebService webService = new WebService();
			setResult(webService.checkOficeLocation(location));
			
			return (getResult()!= null && getResult().isSuccess()) ;
		}catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}

	public IsOfficeLocationResult getResult() {
		return result;
	}

	public void setResult(IsOfficeLocationResult result) {
		this.result = result;
	}
}
