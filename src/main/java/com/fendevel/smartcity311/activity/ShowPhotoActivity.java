/*
 * Displays one photo with a title taken from the launching intent's extras. A URL containing
 * "http" is downloaded by the inner DownloadTask, which streams it into a temporary file, reports
 * percentage progress to the progress bar and decodes the file into a bitmap that onPostExecute
 * shows. Any other non-empty string is loaded directly as a local URI. Leaving through
 * btnBackClick or the back key cancels a running download.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevel.smartcity311.R;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ShowPhotoActivity extends RoboActivity {
	
	protected static final String TAG = "ShowPhotoActivity";
	
	public static final String EXTRA_TITLE = "extra.title";
	
	@InjectView(R.id.h_progressBar) private ProgressBar h_progressBar;
	
	@InjectView(R.id.ivPhoto) private GestureImageView ivPhoto;
	@InjectView(R.id.tfTitle) private TextView tfTitle;
	
	private String title;
	private String url;	
	/**
	 * Null unless a download was started; both exit paths check it before cancelling.
	 */
	DownloadTask downloadTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_show_photo);
		
		url = getIntent().getExtras().getString("extra.photo.url");
		title = getIntent().getExtras().getString(EXTRA_TITLE);
		tfTitle.setText(title);
		
		// A value containing "http" anywhere is downloaded, any other non-empty string goes to
		// setImageURI, and null or empty only hides the progress bar.
		if (url != null && url.contains("http")) {
			
			loadPhoto(url);
			
		} else if (url != null && !TextUtils.isEmpty(url)) {
			ivPhoto.setImageURI(Uri.parse(url));
			h_progressBar.setVisibility(View.GONE);
			
		} else {
			h_progressBar.setVisibility(View.GONE);
		}		
	}
	
	@SuppressLint("NewApi")
    private void loadPhoto(String url) {		
		downloadTask = new DownloadTask(ShowPhotoActivity.this);
		// From Honeycomb on, plain execute is serial, so the thread-pool executor lets this
		// download run alongside other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.execute(url);
			
		} else {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}	
	}
	
	public void btnBackClick(View view) {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		super.onBackPressed();
	}
	
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		Bitmap bitmap;

		public DownloadTask(Context context) {
			this.context = context;
			bitmap = null;
		}

		@Override
		protected String doInBackground(String... photoUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			File file = null;

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// The partial wake lock keeps the CPU awake during the transfer and is released in the
			// finally block, which every return inside the try passes through.
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();

			try {
				URL url = new URL(photoUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setReadTimeout(30000);
				connection.setConnectTimeout(15000);
				connection.connect();

				// Expect HTTP 200 OK
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// A non-200 response returns a message string; because bitmap stays null,
					// onPostExecute shows it as a toast.
					return "Server returned HTTP " + connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}

				// This will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				input = connection.getInputStream();

				file = File.createTempFile("img", ".tmp");

				// download the file
				output = new FileOutputStream(file);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						// A cancelled task returns without decoding; AsyncTask then calls
						// onCancelled instead of onPostExecute, so no toast appears.
						return null;
					}
					// total is a long, so total * 100 cannot overflow for large files; 50,000 of
					// 200,000 bytes gives 25 percent.
					total += count;
					// publishing the progress....
					if (fileLength > 0) {
						// only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					}
					output.write(data, 0, count);
				}

				// Decoding runs before finally deletes the temp file; decodeFile yields null for
				// undecodable data, which onPostExecute reports with its fallback text.
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (Exception e) {
				// Any failure, including a malformed URL, becomes the toast text via toString.
				return e.toString();
			} finally {
				try {
					if (output != null) {
						output.close();
					}

					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
				}

				if (connection != null) {
					connection.disconnect();
				}

				if (file != null) {
					file.delete();
				}
				wakeLock.release();
			}
			return null;
		}

		// update the progress bar
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			// The bar leaves indeterminate mode only when a percentage arrives, so a server that
			// reports no length keeps the indeterminate bar.
			h_progressBar.setIndeterminate(false);
			h_progressBar.setMax(100);
			h_progressBar.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a decoded bitmap changes the view. After an error or undecodable data, the
			// progress bar is hidden and a message is shown.
			h_progressBar.setVisibility(View.GONE);
			if (bitmap != null) {
				ivPhoto.setImageBitmap(bitmap);
			} else {
				Toast.makeText(context, result != null ? result : "Unable to decode the photo", Toast.LENGTH_LONG).show();
			}
		}
	}
}
