/*
 * Fetches who-is-in data from the web service in the background and shows a please-wait message
 * while it runs. It uses the start date given at construction and the offices, zones and type set
 * through setters before execution. The task succeeds only when a non-null result reports success,
 * and getResult exposes the response whether or not it succeeded.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.WhosInResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.util.List;

public class WhosInTask extends NetworkTask {

	private WhosInResult result;
	/**
	 * Offices, zones and type stay null unless set before the task runs; they are passed to the
	 * service as they stand.
	 */
	private List<String> offices;
	private String startDate;
	private List<String> zones;
	private String type;

	public WhosInTask(Context context, NetworkTaskListener networkTaskListener, String token, String startDate) {
		super(context, context.getResources().getString(R.string.msg_please_wait), networkTaskListener);
		this.startDate=startDate;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {

			setResult(new WebService().whosin(offices, startDate,zones, type));
			// If whosin throws, setResult is never reached, so result keeps its earlier value
			// (null on first run) and the task returns false.
			return  getResult()!=null && getResult().isSuccess();
			

		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public WhosInResult getResult() {
		return result;
	}

	public void setResult(WhosInResult result) {
		this.result = result;
	}
	public List<String> getOffices() {
		return offices;
	}

	public void setOffices(List<String> offices) {
		this.offices = offices;
	}

	public List<String> getZones() {
		return zones;
	}

	public void setZones(List<String> zones) {
		this.zones = zones;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
