/*
 * Shows a list of cities fetched by GetCityTask and opens sign-up for the tapped row, passing that
 * entry's app id. InitControls binds the adapter, shows a blocking progress dialog, stops early
 * when there is no internet, and then runs the task. On success the task's app list becomes
 * listApps and the adapter redraws from it. A failure with error code 104 instead opens the error
 * message in a browser as a web address. Back, by button or key, goes to StartActivity and
 * finishes.
 */
package com.fendevel.smartcity311.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.fieldapp.tasks.GetCityTask;
import com.fendevel.smartcity311.network.result.CityResult;
import com.fendevel.smartcity311.network.result.InnerApp;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SelectCityActivity extends RoboActivity {
	/*
	 * Variables for View
	 */
	private CityAdapter cityAdapter;
	/**
	 * RoboGuice injects this view, so it can be used only after setContentView in onCreate.
	 */
	@InjectView(R.id.lvCity)
	private ListView lvCity;

	/*
	 * Task Variables
	 */
	GetCityTask getCityTask;

	/**
	 * Null until the task succeeds; the adapter reports zero rows until then.
	 */
	private List<InnerApp> listApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);

		InitControls();
	}

	void InitControls() {
		
		cityAdapter = new CityAdapter();
		lvCity.setAdapter(cityAdapter);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Intent intent = new Intent(SelectCityActivity.this,SignUpActivity.class);
				// The row position indexes listApps directly, because the adapter draws one row
				// per list entry.
				intent.putExtra("app_id", listApps.get(position).getAppId());
				startActivity(intent);
			}
		});
		
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();

		// The dialog is already showing, so it has to be dismissed before returning early.
		if (noInternet()) {
			pd.dismiss();
			return;
		}

		getCityTask = new GetCityTask(this);
		getCityTask.setListener(new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				final CityResult result = getCityTask.getResult();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				
				if (success) {
					listApps = result.getApps();	
					cityAdapter.notifyDataSetChanged();

				} else {
					if(result != null && result.getError() != null && result.getError().getCode() == 104) {
						String uri = result.getError().getMessage();
						if(!uri.startsWith("http://") && !uri.startsWith("https://"))
							uri = "http://" + uri;
						
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(myIntent);
					}					
				}
			}
		});

		// Before Honeycomb only execute() exists; later versions use the thread-pool executor so
		// the fetch does not wait behind other AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getCityTask.execute();
		} else {
			// Sub-class of AsyncTask
			getCityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void btnBackClick(View v) {
		startActivity(new Intent(this, StartActivity.class));
		finish();
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(SelectCityActivity.this);
	}

	public class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Covers the time before the first successful fetch.
			if (listApps == null) return 0;
			return listApps.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; getView and the click listener read listApps
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag instead of looking its views up
			// again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_city, null);

				holder = new ViewHolder();
				holder.textCityName = (TextView) convertView.findViewById(R.id.textCityName);
				holder.textAppName = (TextView) convertView.findViewById(R.id.textAppName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.textCityName.setText(listApps.get(position).getCityName());
			holder.textAppName.setText(listApps.get(position).getAppName());
			// The app name is filled in but always hidden, so only the city name shows.
			holder.textAppName.setVisibility(View.GONE);
			return convertView;
		}
		
		private class ViewHolder {
			TextView textCityName;
			TextView textAppName;			
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens StartActivity explicitly instead of returning to whatever screen came before.
		startActivity(new Intent(this, StartActivity.class));
		finish();
	}
	
}
