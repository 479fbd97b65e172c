/*
 * Lists failed report submissions stored in the local database and lets the user delete one,
 * dismiss all, or return a resend request. onCreate reads the report DB type and report type from
 * the intent. initControls then queries FailedReports rows whose reportType equals that DB type,
 * or "field_report" when none was given, and the inner adapter renders that list. onReSendClick
 * returns RESULT_OK with an intent aimed at RCFSendMailActivity carrying both types. Leaving by
 * back instead clears every stored failure and returns RESULT_CANCELED.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.FailedReports;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class FailedReportListActivity extends RoboFragmentActivity{

	@InjectView(R.id.lvReports)
	private ListView lvReports;
	
	
	private List<FailedReports> listFailedReport;
	private FailedReportAdapter failedReportAdapter;
	
	/**
	 * type is passed through unchanged to the resend result. reportDBType selects which rows are
	 * shown and may stay null.
	 */
	private String type;
	private String reportDBType;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_failed_report_list);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			
			if(bundle.containsKey(RCFSendMailActivity.EXTRA_REPORT_DB_TYPE))
				reportDBType=bundle.getString(RCFSendMailActivity.EXTRA_REPORT_DB_TYPE);
			type=bundle.getString(ViewReportPDFActivity.EXTRA_REPORT_TYPE);
		}
		
		initControls();
	}
	
	void initControls(){
		try {
			// On SQLException the list stays null, and the adapter shows zero rows through the
			// null check in getCount.
			listFailedReport=UMApp.getApp().getDbHelper().getDao(FailedReports.class).queryBuilder().where().eq("reportType", reportDBType!=null?reportDBType:"field_report").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		failedReportAdapter=new FailedReportAdapter();
		lvReports.setAdapter(failedReportAdapter);
	}

	/**
	 * Renders listFailedReport directly. getItem and getItemId return placeholders, so rows are
	 * only reachable through that list.
	 */
	public class FailedReportAdapter extends BaseAdapter{ 

		@Override
		public int getCount() {
			return listFailedReport==null?0:listFailedReport.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Child views are looked up once per inflated row and cached in the tag; recycled rows
			// reuse them.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) FailedReportListActivity.this.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_view_report_draft, null);

				holder.ivPhoto=(ImageView)convertView.findViewById(R.id.ivPhoto);

				holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);

				holder.tfIssueTitle = (TypefaceTextView) convertView.findViewById(R.id.tfIssueTitle);

				holder.tfDescription = (TypefaceTextView) convertView.findViewById(R.id.tfDescription);

				holder.imgVideoIcon = (ImageView) convertView.findViewById(R.id.imgVideoIcon);

				holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
				holder.imgError = (ImageView) convertView.findViewById(R.id.imgError);

				holder.flPhoto = (FrameLayout) convertView.findViewById(R.id.flPhoto);

				holder.cbIssue=(CheckBox)convertView.findViewById(R.id.cbIssue);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

			final FailedReports failedReport=listFailedReport.get(position);
			holder.tfDescription.setMaxLines(2);
			holder.tfDescription.setMinLines(2);
			holder.cbIssue.setVisibility(View.GONE);
			// A blank or whitespace-only description shows "No Description" in italic instead; for
			// example, "  " trims to empty.
			if(!failedReport.getDescription().trim().equals("")){
				holder.tfDescription.setText(failedReport.getDescription());
				holder.tfDescription.setAssetFromString("OpenSans-Regular");
			}else{
				holder.tfDescription.setText("No Description");
				holder.tfDescription.setAssetFromString("OpenSans-Italic");
			}
			holder.imgVideoIcon.setVisibility(View.GONE);

			ImageCache.getInstance().loadDrawable(failedReport.getImagePath(), holder.ivPhoto, UMApp.getApp().getPlaceHolder());
			holder.imgDelete.setVisibility(View.VISIBLE);
			// The error icon appears only when the failure carries a message, and tapping the icon
			// shows that message in a dialog.
			if(failedReport.getErrorMessage()!=null){
				holder.imgError.setVisibility(View.VISIBLE);
			}else{
				holder.imgError.setVisibility(View.GONE);
			}
			holder.tfIssueTitle.setText(failedReport.getCategoryName() +" - "+ failedReport.getSubCategoryName());
			holder.tvPosted.setText(failedReport.getDate());

			holder.imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Deletes the row from the database first, then from the in-memory list at
						// the captured position, then redraws. If the delete throws, the list is
						// left unchanged.
						UMApp.getApp().getDbHelper().deleteById(FailedReports.class, failedReport.getId());
						listFailedReport.remove(position);
						notifyDataSetChanged();

					} catch (Exception e) {
						
					}
				}
			});
			
			holder.imgError.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showAlert(failedReport.getErrorMessage());
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private ImageView ivPhoto;
			private TypefaceTextView tvPosted;
			private TypefaceTextView tfIssueTitle;
			private TypefaceTextView tfDescription;
			private ImageView imgVideoIcon;
			private ImageView imgDelete;
			private ImageView imgError;
			private FrameLayout flPhoto;
			private CheckBox cbIssue;
		}
		
		private void showAlert(String errorMessage) {
			AlertDialog alert=new AlertDialog(FailedReportListActivity.this);
			alert.setMessage(errorMessage);
			alert.show();
		}
	}

	/**
	 * Ignore clears every FailedReports row regardless of type, then closes without setting a
	 * result.
	 */
	public void onIgnoreClick(View v){
		try {
			UMApp.getApp().getDbHelper().deleteAll(FailedReports.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Resend deletes nothing. It returns RESULT_OK with an intent carrying both types and targeted
	 * at RCFSendMailActivity.
	 */
	public void onReSendClick(View v){

		FlurryAgent.logEvent("Send Email - Multiple Reports");
		Intent intent=new Intent(this, RCFSendMailActivity.class);
		intent.putExtra(RCFSendMailActivity.EXTRA_REPORT_DB_TYPE, reportDBType);
		intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, type);
		setResult(RESULT_OK, intent);
		finish();
	}


	/**
	 * Clears all stored failures and returns RESULT_CANCELED. If the delete throws, finish is
	 * skipped and the screen stays open.
	 */
	public void backClick(View v){
		try {
			UMApp.getApp().getDbHelper().deleteAll(FailedReports.class);
			Intent i= new Intent();
			setResult(RESULT_CANCELED, i);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The system back key takes the same path as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		backClick(null);
	}
}
