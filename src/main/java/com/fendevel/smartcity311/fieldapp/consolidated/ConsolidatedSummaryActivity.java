/*
 * Loads consolidated report rows for the date range and aggregation mode sent by the dialog
 * screen, lists them, and opens the daily report screen for a row when it is tapped. onCreate
 * reads the extras, sets up the adapter and the click listener, and then starts
 * ConsolidatedReportTask behind a progress dialog that cannot be cancelled. The task's listener
 * dismisses that dialog. On success it replaces listConsolidatedRCFprojects and notifies the
 * adapter, which reads that field directly. On failure it reacts to two error codes, and until a
 * load succeeds the list is null and no rows are shown.
 */
package com.fendevel.smartcity311.fieldapp.consolidated;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.tasks.ConsolidatedReportTask;
import com.fendevel.smartcity311.network.result.ConsolidatedReportResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ConsolidatedSummaryActivity extends RoboActivity {

	@InjectView(R.id.lvSummaryReport)
	private ListView lvSummaryReport;
	
	private String startDate;
	private String endDate;
	private String aggregateBy;		// 'project' or 'contractor'
	
	/**
	 * Shared by the adapter and the row click handler; it is null until a successful result
	 * arrives.
	 */
	private List<ConsolidatedReportResult.CosnsolidatedRCFproject> listConsolidatedRCFprojects;
	private ConsolidatedReportTask consolidatedReportTask;
	private SummaryAdapter summaryAdapter;
	/**
	 * Kept as a field so the task callback can reach and dismiss the same dialog.
	 */
	private ProgressDialog pd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consolidated_summary);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("start_date")) {
				startDate = extras.getString("start_date");
			}
			if (extras.containsKey("end_date")) {
				endDate = extras.getString("end_date");
			}
			if (extras.containsKey("aggregate_by")) {
				aggregateBy = extras.getString("aggregate_by");
			}
		} 

		// The adapter is attached before the load starts, so the later notifyDataSetChanged call
		// has a list view to refresh.
		InitControls();
		
		getConsolidatedReports();
	}
	
	void InitControls() {
		summaryAdapter = new SummaryAdapter();
		lvSummaryReport.setAdapter(summaryAdapter);
		lvSummaryReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ConsolidatedSummaryActivity.this, ConsolidatedDailyReportActivity.class);
				// The cast lets the list go into putExtra as a Serializable, and it matches the
				// ArrayList that ConsolidatedDailyReportActivity casts it back to.
				intent.putExtra("daily_report", (ArrayList<ConsolidatedReportResult.ConsolidatedDailyReport>)listConsolidatedRCFprojects.get(position).getDailyReport());
				intent.putExtra("project_code", listConsolidatedRCFprojects.get(position).getProjectCode());
				startActivity(intent);
			}
			
		});
	}
	
	public void btnBackClick(View v) {
		finish();
	}
	

	void getConsolidatedReports() {
		pd = new ProgressDialog(ConsolidatedSummaryActivity.this);
		// Neither outside touches nor back dismiss it, so the screen waits until the task callback
		// dismisses it.
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage("Please wait...\nLoading Consolidated Summary Reports");
		pd.show();
		
		consolidatedReportTask = new ConsolidatedReportTask(ConsolidatedSummaryActivity.this);
		consolidatedReportTask.setStartDate(startDate);
		consolidatedReportTask.setEndDate(endDate);
		consolidatedReportTask.setAggregateBy(aggregateBy);
		consolidatedReportTask.setListener(new NetworkTask.NetworkTaskListener() {
			
			@Override
			public void OnTaskCompleted(boolean isSuccess, boolean canceled) {
				// Dismissed first on every outcome, before the result is examined.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				
				ConsolidatedReportResult data = consolidatedReportTask.getResult();
				if (isSuccess) {
					// Replacing the field and then notifying makes getCount report the new size
					// and the rows rebind from the new list.
					listConsolidatedRCFprojects = data.getRcfProjects();
					summaryAdapter.notifyDataSetChanged();
				} else {
					if (data != null && data.getError() != null) {
						if (data.getError().getCode() == 104) {
							String strUrl = data.getError().getMessage();
							if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://"))
								strUrl = "http://" + strUrl;
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
							startActivity(i);
						} else if (data.getError().getCode() == 302) {
							final AlertDialog alert = new AlertDialog(ConsolidatedSummaryActivity.this);
							alert.setMessage(data.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alert.dismiss();
									// Marks the user as logged out before returning to the home
									// screen, so the home screen sees the cleared flag.
									UMApp.getApp().getPrefs().setLogged(false);
									Intent i = new Intent(ConsolidatedSummaryActivity.this, FieldAppHomeScreenActivity.class);
									// CLEAR_TOP removes the activities stacked above an existing
									// home screen instance, so going back does not return to this
									// screen.
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();
								}
							});
							alert.show();
						}
					} 
				}
			}
		});
		// The dates and the mode reach the task through the setters above; the single empty string
		// is just the argument list that execute expects.
		consolidatedReportTask.execute(new String[] {""});
	}
	
	public class SummaryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list, before any successful load, means zero rows.
			return listConsolidatedRCFprojects == null ? 0 : listConsolidatedRCFprojects.size();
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
			TextView textProjectCode;
			TextView textCheckingLocation;
			TextView textContractorName;
			TextView textPlantLocation;
			TextView textZoneRoadName;
			TextView textTotalCompletedWork;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder vh;
			// Inflates and looks up the six text views only for new rows; recycled rows get the
			// holder back from the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_consolidated_summary, null);
				vh = new ViewHolder();
				vh.textProjectCode = (TextView)convertView.findViewById(R.id.textProjectCode);
				vh.textCheckingLocation = (TextView)convertView.findViewById(R.id.textCheckingLocation);
				vh.textContractorName = (TextView)convertView.findViewById(R.id.textContractorName);
				vh.textPlantLocation = (TextView)convertView.findViewById(R.id.textPlantLocation);
				vh.textZoneRoadName = (TextView)convertView.findViewById(R.id.textZoneRoadName);
				vh.textTotalCompletedWork = (TextView)convertView.findViewById(R.id.textTotalCompletedWork);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}

			// position is within bounds because getCount reported this list's size when the rows
			// were laid out.
			final ConsolidatedReportResult.CosnsolidatedRCFproject item = listConsolidatedRCFprojects.get(position); 
			
			vh.textProjectCode.setText(item.getProjectCode());
			vh.textCheckingLocation.setText(item.getCheckingLocation());
			vh.textContractorName.setText(item.getContractorName());
			vh.textPlantLocation.setText(item.getPlantLocation());
			vh.textZoneRoadName.setText(item.getZoneRoad());
			// All six fields are set on every bind, so a recycled row never shows text from the
			// item it held before.
			vh.textTotalCompletedWork.setText(item.getTotalFeetWorkCompleted());
			
			return convertView;
		}
		
	}
}
