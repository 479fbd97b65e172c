/*
 * Collects a feedback comment with the user's email and phone, validates them, and sends them
 * through a background task. onCreate fills both contact fields from stored preferences and shows
 * the emergency-call view only when the stored app name contains one of several keywords.
 * btnSubmitClick runs checkFields first, then shows a progress dialog and starts FeedbackTask,
 * whose listener closes the dialog and shows either a thank-you dialog or the error. onDestroy
 * cancels the task so the listener skips all UI work once the screen is gone.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.FeedbackTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.InputWatcher;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

@SuppressLint("NewApi") public class FeedbackActivity extends RoboActivity {
	/**
	 * Kept as a field so the completion listener can read its result and cancel state, and so
	 * onDestroy can cancel it.
	 */
	private FeedbackTask feedbackTask;
	private ProgressDialog pd;

	@InjectView(R.id.editEmail) private EditText editEmail;
	@InjectView(R.id.edComment) private EditText edComment;
	@InjectView(R.id.editPhoneNumber) private EditText editPhoneNumber;
	@InjectView(R.id.tfEmailHint) private TypefaceTextView tfEmailHint;
	@InjectView(R.id.tfPhoneHint) private TypefaceTextView tfPhoneHint;
	@InjectView(R.id.tvCallEmergency) private TypefaceTextView tvCallEmergency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Opens the soft keyboard as the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		editEmail.addTextChangedListener(new InputWatcher(tfEmailHint));
		editEmail.setText(UMApp.getApp().getPrefs().getUserEmail());

		editPhoneNumber.addTextChangedListener(new InputWatcher(tfPhoneHint));
		editPhoneNumber.setText(UMApp.getApp().getPrefs().getUserMobileNumber());

		// Lowercased so the keyword checks below match regardless of case.
		String appName =UMApp.getApp().getPrefs().getAppName().toLowerCase();
		if(appName.contains("ahmedabad") || appName.contains("bhavnagar") || appName.contains("dabhoi") || appName.contains("gujarat") || appName.contains("himatnagar") || appName.contains("karjan") || appName.contains("karnali") || appName.contains("yoga")){
			tvCallEmergency.setVisibility(View.VISIBLE);
		}else{
			tvCallEmergency.setVisibility(View.GONE);
		}
	}

	public void btnBackClick(View v) {
		finish();
	}
	
	public void btnSubmitClick(View v) {		
		String e = checkFields();
		// Any non-empty message from checkFields stops the submit and is shown in an alert
		// instead.
		if (!TextUtils.isEmpty(e)) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(e);
			alert.show();
			return;
		}

		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		// The dialog cannot be cancelled, so the user cannot resubmit while the request runs; only
		// the listener or onDestroy dismisses it.
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();
		// start task
		feedbackTask = new FeedbackTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				// Once onDestroy has cancelled the task, no dialog work is done on the finished
				// activity.
				if (feedbackTask.isCancelled()) {
					return;
				}
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (success) {
					showThanksDialog();
				} else {
					SimpleResult res = feedbackTask.getResult();
					// A null result shows nothing to the user.
					if(res != null) {
						if(res.getError().getCode()==104){
							String url=res.getError().getMessage();
							if(!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						    startActivity(i);
						}else{
							AlertDialog alert = new AlertDialog(FeedbackActivity.this);
							alert.setMessage(res.getError().getMessage());
							alert.show();
						}
					}
				}
			}
		});
		// From Honeycomb on, execute would queue the task behind other AsyncTasks, so the thread
		// pool executor runs it in parallel; the trimmed values go in as comment, email, phone.
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB) 
			feedbackTask.execute(edComment.getText().toString().trim(), editEmail.getText().toString().trim(), editPhoneNumber.getText().toString().trim());
		else
			feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, edComment.getText().toString().trim(), editEmail.getText().toString().trim(), editPhoneNumber.getText().toString().trim());
	}
	
	@Override
	protected void onDestroy() {
		if (feedbackTask != null) {
			// cancel(false) lets a running request finish but marks the task cancelled, which the
			// listener checks.
			feedbackTask.cancel(false);
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	protected void showThanksDialog() {
		final AlertDialog alert = new AlertDialog(this);
		alert.setTitle(R.string.app_name);
		alert.setMessage(R.string.alert_feedback_successfull);
		alert.setOkButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
				finish();
			}
		});
		alert.show();
	}

	public boolean IsValidEmail(EditText editEmail) {
		Pattern EMAIL_PATTERN = Pattern
				.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$");
		final Matcher matcher = EMAIL_PATTERN.matcher(editEmail.getText()
				.toString());
		if (matcher.matches()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks run in order and only the first failure is returned; an empty string means every
	 * check passed. The phone needs at least 10 characters and the comment at least 6, both
	 * counted before trimming.
	 */
	public String checkFields() {
		String s = edComment.getText().toString();
		if (TextUtils.isEmpty(editEmail.getText().toString())) {
			return getString(R.string.alert_fill_email);
		} else if (!IsValidEmail(editEmail)) {
			return getString(R.string.alert_valid_email);
		} else if (TextUtils.isEmpty(editPhoneNumber.getText().toString())) {
			return getString(R.string.alert_fill_phone);
		} else if (editPhoneNumber.getText().toString().length() < 10) {
			return getString(R.string.alert_valid_phone_number);
		} else if (s.length() < 6) {
			return getString(R.string.alert_content_too_short);
		}
		return "";
	}
}
