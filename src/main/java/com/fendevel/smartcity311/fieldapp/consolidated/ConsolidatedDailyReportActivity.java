/*
 * Shows the daily records of one project, handed over by the summary screen, under a header with
 * that project's code. onCreate reads the list and the code from the intent extras, and then
 * InitControls puts the code in the header and attaches the adapter. The adapter reads
 * listDailyReport directly on every call, so the rows always reflect that field. Rows are recycled
 * through a holder stored in each row view's tag.
 */
package com.fendevel.smartcity311.fieldapp.consolidated;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.result.ConsolidatedReportResult;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ConsolidatedDailyReportActivity extends RoboActivity {

	/**
	 * Set only from the "daily_report" extra and never changed afterwards; if the extra is missing
	 * it stays null and the list shows no rows.
	 */
	ArrayList<ConsolidatedReportResult.ConsolidatedDailyReport> listDailyReport;
	private DailyReportAdapter dailyReportAdapter;
	private String projectCode;
	
	@InjectView(R.id.lvDailyReport)
	private ListView lvDailyReport;
	@InjectView(R.id.textProjectCode)
	private TypefaceTextView textProjectCode;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consolidated_daily_report);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("daily_report")) {
				// The cast is unchecked because Bundle hands back a Serializable; the summary
				// screen stores an ArrayList under this key.
				this.listDailyReport = (ArrayList<ConsolidatedReportResult.ConsolidatedDailyReport>)extras.getSerializable("daily_report");
			}
			if (extras.containsKey("project_code")) {
				this.projectCode = extras.getString("project_code");
			}
		} 
		
		// Must run after the extras are read, because it copies projectCode into the header and
		// the adapter counts listDailyReport.
		InitControls();
	}
	
	void InitControls() {
		textProjectCode.setText(projectCode);
		
		dailyReportAdapter = new DailyReportAdapter();
		lvDailyReport.setAdapter(dailyReportAdapter);
	}
	
	/**
	 * Ends this screen, which returns to whichever activity started it.
	 */
	public void btnBackClick(View v) {
		finish();
	}

	public class DailyReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives zero rows, so getView is never asked to bind an item that does not
			// exist.
			return listDailyReport == null ? 0 : listDailyReport.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder
		{
			TextView textCheckingOfficer1;
			TextView textCheckingOfficer2;
			TextView textCheckingDate;
			TextView textTotalCompletedWork;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder vh;
			// A new row is inflated only when there is no view to recycle; its four text views are
			// looked up once and kept in the tag, and recycled rows take them back from the tag
			// instead of calling findViewById again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_consolidated_daily, null);
				vh = new ViewHolder();
				vh.textCheckingOfficer1 = (TextView)convertView.findViewById(R.id.textCheckingOfficer1);
				vh.textCheckingOfficer2 = (TextView)convertView.findViewById(R.id.textCheckingOfficer2);
				vh.textCheckingDate = (TextView)convertView.findViewById(R.id.textCheckingDate);
				vh.textTotalCompletedWork = (TextView)convertView.findViewById(R.id.textTotalCompletedWork);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}

			// position stays within 0..size-1 because getCount reported this list's size.
			final ConsolidatedReportResult.ConsolidatedDailyReport item = listDailyReport.get(position); 
			
			vh.textCheckingOfficer1.setText(item.getCheckingOfficer1());
			vh.textCheckingOfficer2.setText(item.getCheckingOfficer2());
			vh.textCheckingDate.setText(item.getCheckingDate());
			// Each call overwrites all four fields, so a recycled row never keeps text from the
			// item it showed before.
			vh.textTotalCompletedWork.setText(item.getDailyWorkCompletedFeet());
			
			return convertView;
		}
		
	}
}
