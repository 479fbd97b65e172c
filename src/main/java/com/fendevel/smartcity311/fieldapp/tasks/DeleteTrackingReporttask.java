/*
 * Deletes one project-tracking entry, identified by the first string argument, and keeps the
 * SimpleResult the web service returns. The superclass receives an empty message and a null
 * listener; setListener supplies the listener. doInBackground returns true only when the reply is
 * non-null and reports success.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class DeleteTrackingReporttask  extends NetworkTask {
	private SimpleResult result;

	public DeleteTrackingReporttask(Context context) {
		super(context, "", null);
	}


	public void setListener(NetworkTaskListener networkTaskListener){

		this.networkTaskListener = networkTaskListener;
	}


	@Override
	protected Boolean doInBackground(String... arg) {
		try{
			WebService webService = new WebService();
			// Indexing is inside the try, so calling with no arguments ends in the catch and
			// returns false.
			result = webService.deleteProjectTracking(arg[0]);
			
			return result != null && result.isSuccess();
		}catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public SimpleResult getResult() {
		return result;
	}

	public void setResult(SimpleResult result) {
		this.result = result;
	}
}
