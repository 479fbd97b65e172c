/*
 * Requests a consolidated report for a date range, grouped by an aggregateBy value, and keeps the
 * ConsolidatedReportResult. The constructor passes only the context and a null listener, so all
 * three parameters and the listener are set afterwards through setters. doInBackground sends the
 * three strings as they stand and succeeds only for a non-null result whose isSuccess is true.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.ConsolidatedReportResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class ConsolidatedReportTask  extends NetworkTask {
	private String startDate;
	private String endDate;
	/**
	 * Passed as the third argument to getConsolidatedReport; it is null if setAggregateBy was
	 * never called.
	 */
	private String aggregateBy;
	private ConsolidatedReportResult result;
	/*
	 * Constructor of the class to set data
	 */

	public ConsolidatedReportTask(Context context) {
		super(context, context.getResources().getString(R.string.msg_please_wait), null);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {

		try{
			WebService webService = new WebService();
			setResult(webService.getConsolidatedReport(startDate, endDate, aggregateBy));

			return (getResult()!= null && getResult().isSuccess()) ;
		}catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {

		} 
		return false;
	}
	
	public void setListener(NetworkTaskListener networkTaskListener){
		this.networkTaskListener = networkTaskListener;
	}

	public ConsolidatedReportResult getResult() {
		return result;
	}

	public void setResult(ConsolidatedReportResult result) {
		this.result = result;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getAggregateBy() {
		return aggregateBy;
	}

	public void setAggregateBy(String aggregateBy) {
		this.aggregateBy = aggregateBy;
	}

}
