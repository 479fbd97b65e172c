/*
 * Runs one page of a document search against the web service in the background and reports success
 * or failure to a listener. The search uses the date range, page and document type set on the task
 * before it executes, because doInBackground reads those fields directly. On success it writes the
 * total page count and the page just fetched to the app preferences. On a server error it keeps
 * the returned error for getError. getReports is meant to be read once the task has completed.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.InnerYojanaReport;
import com.fendevel.smartcity311.network.result.YojanaReportsResult;
import com.fendevel.smartcity311.tasks.DownloadTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpdateYojanaReportTask extends DownloadTask {
	private InnerError error;
	private YojanaReportsResult result;
	private String start_date;
	private String end_date;
	private int page;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	private String documentTypeId;

	public UpdateYojanaReportTask(Context context) {
		// Passes an empty progress message and no listener; the listener is attached afterwards
		// through setListener.
		super(context, "", null);
		page = 1;// Initial value for page search field
	}

	/*
	 * Set NetworkTaskListener
	 */
	public void setListener(NetworkTask.NetworkTaskListener networkTaskListener) {
		this.networkTaskListener = networkTaskListener;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			result = new WebService().searchDocuments(start_date, end_date, page, documentTypeId);
			// Preferences are written only on a successful response, so a failed page leaves the
			// saved page count and last page unchanged.
			if (result != null && result.isSuccess()) {
				Prefs prefs = UMApp.getApp().getPrefs();
				prefs.setPagesCount(result.getTotalPages());
				prefs.setLastReceivedPage(page);
				return true;
			} else if (result != null && result.getError() != null) {
				error = result.getError();
			}
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// canceled is inherited state; the listener gets the boolean returned by doInBackground
		// together with it.
		if (networkTaskListener != null)
			networkTaskListener.OnTaskCompleted(result, canceled);
	}

	/*
	 * Return {@link InnerError} instance. It can be null if server has responded
	 * normally and data has been fetched and parsed.
	 */
	public InnerError getError() {
		return error;
	}

	public void setError(InnerError error) {
		this.error = error;
	}

	/*
	 * Set Start date for document field search
	 */
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	/*
	 * Set page number for document field search
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public List<InnerYojanaReport> getReports() {
		// Returns a new list on each call, which is empty before the task has run or when no
		// result came back.
		ArrayList<InnerYojanaReport> reports = new ArrayList<InnerYojanaReport>();
		if (result == null)
			return reports;
		reports.addAll(result.getYojanaDailyReports());
		return reports;
	}
	public String getDocumentTypeId() {
		return documentTypeId;
	}

	public void setDocumentTypeId(String documentTypeId) {
		this.documentTypeId = documentTypeId;
	}

}
