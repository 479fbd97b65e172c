/*
 * Asks the web service to bookmark one issue: doInBackground passes params[0] and the
 * isCitizenIssue flag to WebService.bookmarkIssue, keeps the reply for getResult, and returns the
 * reply's own success flag. It returns false on a null reply or on any caught exception.
 * setIsCitizenIssue must be called before the task runs, or the flag keeps its false default in
 * the request.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;

public class BookmarkIssuetask extends NetworkTask{

	private IssueDetailsResult result;
	private boolean isReport = false;
	private boolean isCitizenIssue = false;
	
	public BookmarkIssuetask(Context context) {
		super(context,"",null);
	}

	public void setListener(NetworkTaskListener listener) {
		this.networkTaskListener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		try {
			WebService webService = new WebService();
			// An empty params array throws here and is caught below, so the task returns false.
			result = webService.bookmarkIssue(params[0],isCitizenIssue);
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
	
	public IssueDetailsResult getResult() {
		return result;
	}

	public void setResult(IssueDetailsResult result) {
		this.result = result;
	}

	public boolean isReport() {
		return isReport;
	}
	public void setReport(boolean isReport) {
		this.isReport = isReport;
	}
	
	public boolean isCitizenIssue() {
		return isCitizenIssue;
	}

	public void setIsCitizenIssue(boolean isCitizenIssue) {
		this.isCitizenIssue = isCitizenIssue;
	}
	
}
