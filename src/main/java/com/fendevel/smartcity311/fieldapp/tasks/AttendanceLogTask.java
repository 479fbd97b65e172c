/*
 * Requests the attendance log between a start date and an end date, with an optional type, and
 * stores the AttendanceListResult. The dates and listener come in through the constructor, while
 * the type comes only from setType. If setType is not called before the task runs, the request
 * carries a null type. Success needs a non-null reply whose isSuccess is true.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.AttendanceListResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

public class AttendanceLogTask  extends NetworkTask {
	String startDate;
	String endDate;
	private AttendanceListResult result;
	private String type;
	/*
	 * Constructor of the class to set data
	 */

	public AttendanceLogTask(Context context,
			NetworkTaskListener networkTaskListener,
			String startDate,
			String endDate) {
		super(
				context,
				context.getResources().getString(
						R.string.msg_please_wait),
						networkTaskListener
				);
		this.startDate = startDate;
		this.endDate = endDate;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {

		try{
			WebService webService = new WebService();
			// Stored through setResult, so getResult returns the reply even when it reports
			// failure.
			setResult(webService.getAttendanceLog(startDate, endDate, type));
			
			return (getResult()!= null && getResult().isSuccess()) ;
		}catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {

		} 
		return false;
	}

	public AttendanceListResult getResult() {
		return result;
	}

	public void setResult(AttendanceListResult result) {
		this.result = result;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
