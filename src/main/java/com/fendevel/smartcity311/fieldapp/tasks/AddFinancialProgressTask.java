/*
 * Sends a financial progress entry to the web service as one list of parameter names and one list
 * of values, and keeps the SimpleResult it returns. The caller sets both lists, and a listener
 * through setListener, before the task runs, because the constructor passes a null listener.
 * doInBackground makes a single addFinancialProgress call and returns the reply's isSuccess.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.util.List;

public class AddFinancialProgressTask extends NetworkTask {
	private List<String> nameParams;
	private List<String> valueParams;
	private SimpleResult result;

	public AddFinancialProgressTask(Context context) { 
		super(context, context.getResources().getString(R.string.msg_please_wait), null);
	}

	public void setListener(NetworkTaskListener networkTaskListener){
		this.networkTaskListener = networkTaskListener;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		try {
			WebService webService = new WebService();
			result = webService.addFinancialProgress(nameParams, valueParams);
			return result.isSuccess();
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Reached when either catch runs; result then keeps the value it had before, which is null
		// unless an earlier call returned.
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

}
