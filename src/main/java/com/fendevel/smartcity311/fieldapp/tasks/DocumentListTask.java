/*
 * Loads one page of the document list and, on success, records paging state in the Prefs obtained
 * from UMApp. page starts at 1 and can be changed with setPage before the run. A successful reply
 * stores its total page count and the requested page number. A failed reply that carries an error
 * keeps that error in the error field. Either way, getResult exposes the reply.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.DocumentListResult;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.Prefs;

public class DocumentListTask extends NetworkTask {
	
	private DocumentListResult result;
	private InnerError error;
	private int page = 1; 

	public DocumentListTask(Context context) {
		super(context, context.getResources().getString(R.string.msg_please_wait), null);
	}

	public void setListener(NetworkTaskListener networkTaskListener){
		this.networkTaskListener = networkTaskListener;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		try{
			WebService webService = new WebService();
			setResult(webService.getDocuments(page));
			if (result != null && result.isSuccess()) {
				Prefs prefs = UMApp.getApp().getPrefs();
				// Written only on success, so a failed page request leaves the previously saved
				// counts as they were.
				prefs.setPagesCount(result.getTotalPages());
				prefs.setLastReceivedPage(page);
				return result.isSuccess();
			}else if (result != null && result.getError() != null) {
				error = result.getError();
			}

		}catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached on failure or on any exception, which is printed.
		return false;
	}

	public DocumentListResult getResult() {
		return result;
	}

	public void setResult(DocumentListResult result) {
		this.result = result;
	}

	public void setPage(int page){
		this.page = page;
	}
}
