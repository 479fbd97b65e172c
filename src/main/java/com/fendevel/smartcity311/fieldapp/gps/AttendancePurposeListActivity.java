/*
 * Shows the locally stored attendance purposes and forwards the tapped one, then closes so Back
 * from the next screen skips this list.
 */
package com.fendevel.smartcity311.fieldapp.gps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.model.AttendancePurpose;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the attendance purposes synced from the server. The picked purpose goes with the "title"
 * and "type" extras to AcquiringGPSLocationActivity, which passes it on to MarkAttendanceActivity.
 */
public class AttendancePurposeListActivity extends Activity {

	private TextView tfTitle;
	private ListView lvPurpose;
	private TextView tvNoPurpose;

	private String title;
	private String type;
	private List<AttendancePurpose> listPurposes = new ArrayList<AttendancePurpose>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_purpose_list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Either value may be null; both are passed on to the next screen unchanged.
			title = extras.getString("title");
			type = extras.getString("type");
		}

		tfTitle = (TextView) findViewById(R.id.tfTitle);
		lvPurpose = (ListView) findViewById(R.id.lvPurpose);
		tvNoPurpose = (TextView) findViewById(R.id.tvNoPurpose);

		tfTitle.setText(title);

		try {
			// On a database error the initial empty list stays, so the no-purpose text is shown.
			listPurposes = UMApp.getApp().getDbHelper().getAll(AttendancePurpose.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		tvNoPurpose.setVisibility(listPurposes.isEmpty() ? View.VISIBLE : View.GONE);
		// Each row shows the purpose's toString(), which is how ArrayAdapter fills
		// simple_list_item_1.
		lvPurpose.setAdapter(new ArrayAdapter<AttendancePurpose>(this, android.R.layout.simple_list_item_1, listPurposes));
		lvPurpose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AttendancePurposeListActivity.this, AcquiringGPSLocationActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("type", type);
				// The AttendancePurpose object itself is placed in the intent, under the key that
				// AcquiringGPSLocationActivity defines.
				intent.putExtra(AcquiringGPSLocationActivity.EXTRA_ATTENDANCE_PURPOSE, listPurposes.get(position));
				startActivity(intent);
				// Finishing removes this list from the back stack once a purpose is picked.
				finish();
			}
		});
	}

	public void btnBackClick(View v) {
		finish();
	}
}
