/*
 * Lists the user's attendance records for a fixed recent window and opens any one of them on a
 * map. onCreate sets up the list and its click handler, registers a local broadcast receiver and
 * calls loadAttendanceLog; the receiver calls it again, and onDestroy unregisters the receiver.
 * Each load runs an AttendanceLogTask whose callback refills listAttendances, the list the adapter
 * reads by position, and toggles the empty-state text. A 302 error logs the user out and returns
 * to StartActivity.
 */
package com.fendevel.smartcity311.fieldapp.gps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.tasks.AttendanceLogTask;
import com.fendevel.smartcity311.network.result.AttendanceListResult;
import com.fendevel.smartcity311.network.result.InnerAttendance;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The user's own attendance log for the last 30 days (AttendanceLogTask). A row opens
 * GPSAttendanceMapActivity with the attendance id, where it can be deleted; the list reloads on
 * its "attendance_deleted" broadcast.
 */
public class AttendanceLogActivity extends Activity {

	/**
	 * Calendar.add rolls back across month boundaries, so a load on day 5 of a month starts 30
	 * days earlier, in the previous month.
	 */
	private static final int LOG_DAYS = 30;

	private TextView tfTitle;
	private ListView lvAttendance;
	private TextView tvNoAttendance;

	/**
	 * Shared by the adapter and the click listener; it is cleared and refilled in place, so the
	 * adapter always reads the same list object.
	 */
	private List<InnerAttendance> listAttendances = new ArrayList<InnerAttendance>();
	private AttendanceLogAdapter adapter;
	private AttendanceLogTask attendanceLogTask;

	/**
	 * Any broadcast matching the filter reloads the whole list from the server.
	 */
	private BroadcastReceiver deletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadAttendanceLog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_log);

		tfTitle = (TextView) findViewById(R.id.tfTitle);
		lvAttendance = (ListView) findViewById(R.id.lvAttendance);
		tvNoAttendance = (TextView) findViewById(R.id.tvNoAttendance);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title")) {
			tfTitle.setText(extras.getString("title"));
		}

		adapter = new AttendanceLogAdapter();
		lvAttendance.setAdapter(adapter);
		lvAttendance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes listAttendances directly; the list has no header rows, so
				// positions match indexes.
				InnerAttendance item = listAttendances.get(position);
				Intent intent = new Intent(AttendanceLogActivity.this, GPSAttendanceMapActivity.class);
				// The location extra is added only when both coordinates are present; otherwise
				// the map screen gets none.
				if (item.getLatitude() != null && item.getLongitude() != null) {
					intent.putExtra(GPSAttendanceMapActivity.EXTRA_LOCATION, new LatLng(item.getLatitude(), item.getLongitude()));
				}
				intent.putExtra(GPSAttendanceMapActivity.EXTRA_ADDRESS, item.getAddress());
				intent.putExtra(GPSAttendanceMapActivity.EXTRA_NOTES, item.getNotes());
				intent.putExtra(GPSAttendanceMapActivity.EXTRA_ATTENDANCE_ID, item.getId());
				intent.putExtra(GPSAttendanceMapActivity.EXTRA_ATTENDANCE_PURPOSE, item.getPurpose());
				intent.putExtra("zone_name", item.getZoneName());
				intent.putExtra("ward_name", item.getWardName());
				startActivity(intent);
			}
		});

		// Registered here and unregistered in onDestroy, so reloads can happen only while this
		// screen exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(deletedReceiver, new IntentFilter("attendance_deleted"));

		loadAttendanceLog();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(deletedReceiver);
		super.onDestroy();
	}

	private void loadAttendanceLog() {
		// When offline, the load stops here and the rows already shown stay as they are.
		if (CheckupUtils.noInternet(this))
			return;

		SimpleDateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		Calendar calendar = Calendar.getInstance();
		// The end date is today and the start date is LOG_DAYS earlier; both use yyyy-MM-dd in an
		// English locale, so the digits are not localized.
		String endDate = dateQueryFormat.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, -LOG_DAYS);
		String startDate = dateQueryFormat.format(calendar.getTime());

		attendanceLogTask = new AttendanceLogTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				// Only isFinishing is checked; the canceled flag does not stop the update.
				if (isFinishing())
					return;
				AttendanceListResult result = attendanceLogTask.getResult();
				if (success) {
					listAttendances.clear();
					// A null attendance list counts as empty, which shows the no-attendance text.
					if (result.getAttendances() != null)
						listAttendances.addAll(result.getAttendances());
					adapter.notifyDataSetChanged();
					tvNoAttendance.setVisibility(listAttendances.isEmpty() ? View.VISIBLE : View.GONE);
				} else if (result != null && result.getError() != null && result.getError().getCode() == 302) {
					AlertDialog alert = new AlertDialog(AttendanceLogActivity.this);
					alert.setMessage(result.getError().getMessage());
					alert.setOkButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UMApp.getApp().getPrefs().setLogged(false);
							Intent intent = new Intent(AttendanceLogActivity.this, StartActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					});
					alert.show();
				} else {
					AlertDialog alert = new AlertDialog(AttendanceLogActivity.this);
					if (result != null && result.getError() != null && result.getError().getMessage() != null)
						alert.setMessage(result.getError().getMessage());
					else
						alert.setMessage("Could not load the attendance log.");
					alert.show();
				}
			}
		}, startDate, endDate);
		attendanceLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void btnBackClick(View v) {
		finish();
	}

	private class AttendanceLogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listAttendances.size();
		}

		@Override
		public Object getItem(int i) {
			return listAttendances.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the id.
			return i;
		}

		@Override
		public View getView(int i, View v, ViewGroup vg) {
			ViewHolder holder;
			// New rows get a ViewHolder stored as their tag; recycled rows reuse it, so
			// findViewById runs once per row view.
			if (v == null) {
				v = LayoutInflater.from(AttendanceLogActivity.this).inflate(R.layout.item_attendance_log, vg, false);
				holder = new ViewHolder();
				holder.textDate = (TextView) v.findViewById(R.id.textDate);
				holder.textTime = (TextView) v.findViewById(R.id.textTime);
				holder.textOfficeName = (TextView) v.findViewById(R.id.textOfficeName);
				holder.textAddress = (TextView) v.findViewById(R.id.textAddress);
				holder.textPurpose = (TextView) v.findViewById(R.id.textPurpose);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			InnerAttendance item = listAttendances.get(i);
			holder.textDate.setText(item.getDate());
			holder.textTime.setText(item.getTime());
			// Attendance without office info is shown as "Other Location", as in Who's In.
			holder.textOfficeName.setText(item.getOfficeInfo() != null ? item.getOfficeInfo().getName() : "Other Location");
			holder.textAddress.setText(item.getAddress());
			// A null purpose is shown as an empty string.
			holder.textPurpose.setText(item.getPurpose() != null ? item.getPurpose() : "");
			return v;
		}

		private class ViewHolder {
			private TextView textDate, textTime, textOfficeName, textAddress, textPurpose;
		}
	}
}
