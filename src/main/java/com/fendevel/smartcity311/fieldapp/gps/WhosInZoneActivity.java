/*
 * Shows the attendance records for one zone as a list and opens a map screen for the record the
 * user taps. The list comes from a static map on RoadCheckinWhosInActivity when the "type" extra
 * is "for_roadchecking_attendance", and from WhosInActivity otherwise. Either way the lookup key
 * is that activity's static position turned into a string, so the launching screen must set both
 * fields before starting this one. The click listener and the adapter both read the
 * listAttendances field.
 */
package com.fendevel.smartcity311.fieldapp.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoadCheckinWhosInActivity;
import com.fendevel.smartcity311.network.result.InnerAttendance;
import com.fendevel.smartcity311.utils.ImageCache;

import java.util.ArrayList;
import java.util.Locale;

public class WhosInZoneActivity extends Activity {

	/**
	 * Null when the map has no entry for the key; the adapter then reports zero rows.
	 */
	private ArrayList<InnerAttendance> listAttendances;

	private TextView tfTitle;

	private ListView lvOfficer;

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whos_in_zone);

		Bundle extra = getIntent().getExtras();
		// type stays null when the extra is absent, which selects the WhosInActivity branch below.
		if (extra != null && extra.containsKey("type")) {
			type = extra.getString("type");
		}

		if (type != null && type.equalsIgnoreCase("for_roadchecking_attendance")) {
			// The key is the position as a string, e.g. position 3 reads key "3"; the cast expects
			// the stored value to be an ArrayList of InnerAttendance.
			listAttendances = (ArrayList<InnerAttendance>) RoadCheckinWhosInActivity.mSubAttendanceItems
					.get(RoadCheckinWhosInActivity.position + "");
		} else {
			listAttendances = (ArrayList<InnerAttendance>) WhosInActivity.mSubAttendanceItems
					.get(WhosInActivity.position + "");
		}

		tfTitle = (TextView) this.findViewById(R.id.tfTitle);
		// The heading text is the "title" extra of the launching intent.
		tfTitle.setText(getIntent().getExtras().getString("title"));

		lvOfficer = (ListView) this.findViewById(R.id.lvOfficer);

		// The row position indexes listAttendances directly, because the adapter shows one row per
		// list entry in list order.
		lvOfficer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InnerAttendance item = listAttendances.get(position);
				Intent intent = new Intent(WhosInZoneActivity.this, GPSAttendanceMapActivity.class);
				// LatLng is Parcelable, so it can travel as an intent extra; the address and notes
				// go under their own keys.
				intent.putExtra("extra.location", new LatLng(item.getLatitude(), item.getLongitude()));
				intent.putExtra("extra.address", item.getAddress());
				intent.putExtra("extra.notes", item.getNotes());
				startActivity(intent);
			}
		});

		lvOfficer.setAdapter(new WhosInAdapter());

	}
	
	/**
	 * Its public signature taking a View fits an android:onClick handler declared in a layout.
	 */
	public void btnBackClick(View v) {
		finish();
	}

	public class WhosInAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list yields an empty ListView instead of an exception.
			if (listAttendances == null)
				return 0;
			return listAttendances.size();
		}

		@Override
		public Object getItem(int i) {
			// Rows carry no item or id; the click listener reads listAttendances by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View v, ViewGroup vg) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;
			// A recycled row already holds its ViewHolder in its tag, so findViewById runs only
			// once per inflated row.
			if (v == null) {
				v = layoutInflater.inflate(R.layout.item_whosin_officer, null);
				holder = new ViewHolder();
				holder.textWard = (TextView) v.findViewById(R.id.textWard);
				holder.textZone = (TextView) v.findViewById(R.id.textZone);
				holder.textName = (TextView) v.findViewById(R.id.textName);
				holder.textOfficeName = (TextView) v.findViewById(R.id.textOfficeName);
				holder.textTime = (TextView) v.findViewById(R.id.textTime);
				holder.ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
				holder.textNotes = (TextView) v.findViewById(R.id.textNotes);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			InnerAttendance item = listAttendances.get(i);

			String firstName = item.getUser().getFirst_name();
			String lastName = item.getUser().getLast_name();
			// Names show with the first letter upper-cased and the rest lower-cased, e.g. "jOHN"
			// becomes "John"; an empty name stays empty.
			holder.textName.setText(UMApp.capitalize(firstName.toLowerCase(Locale.getDefault())) + " "
					+ UMApp.capitalize(lastName.toLowerCase(Locale.getDefault())));

			// Records without office info show "Other Location".
			if (item.getOfficeInfo() != null) {
				holder.textOfficeName.setText(item.getOfficeInfo().getName());
			} else {
				holder.textOfficeName.setText("Other Location");
			}

			holder.textTime.setText(item.getTime());
			holder.textZone.setText(item.getZoneName());
			holder.textWard.setText(item.getWardName());

			String notes = item.getNotes();
			// Blank notes such as "  " trim to "" and show "Not Available".
			if (notes == null || notes.trim().toString().equals("")) {
				holder.textNotes.setText("Not Available");
			} else {
				holder.textNotes.setText(notes);
			}
			// Every row, recycled or new, reloads its avatar from the thumbnail URL and passes
			// img_place_holder as the placeholder.
			ImageCache.getInstance().loadDrawable(item.getUser().getAvatar_url().getThumb(), holder.ivAvatar,
					R.drawable.img_place_holder);
			return v;
		}

		/**
		 * Caches the row's child views so getView can refill a recycled row without looking them
		 * up again.
		 */
		private class ViewHolder {
			private TextView textName, textOfficeName, textTime, textWard, textZone, textNotes;
			private ImageView ivAvatar;
		}

	}

}
