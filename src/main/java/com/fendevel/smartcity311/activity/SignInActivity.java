/*
 * Signs a field user in and offers a forgot-password flow. signInClick checks connectivity and the
 * two fields, shows a blocking progress dialog and runs LoginTask with the credentials plus device
 * details and stored upgrade counters. The task's listener reads task.getResult(); on success it
 * resets the search and settings filters and opens FieldAppHomeScreenActivity, otherwise it picks
 * a message by error code. forgotPasswordClick validates an address in a PromptDialog and runs
 * ForgetpasswordClass, which calls webService.remind off the main thread; webService is created in
 * initControls, so onCreate must have run first.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.PromptDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LoginResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.LoginTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EncryptDecryptUtils;
import com.fendevel.smartcity311.utils.InputWatcher;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.regex.Pattern;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SignInActivity extends RoboActivity {
	
	/**
	 * Created anew for each sign-in attempt; only the task listener dismisses it, and not when the
	 * task reports cancel.
	 */
	private ProgressDialog pd;
	@InjectView(R.id.edEmail) private EditText edEmail;
	@InjectView(R.id.edPassword) private EditText edPassword;
	@InjectView(R.id.ivClose) private ImageView ivClose;
	@InjectView(R.id.tfForgotPassword) private TypefaceTextView tfForgotPassword;
	@InjectView(R.id.llLoginDemo) private LinearLayout llLoginDemo;

	/**
	 * Kept as a field so the anonymous listener can read the finished task's result.
	 */
	private LoginTask task;

	public static final int RC_GPS = 40;

	
	WebService webService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_in);
		
		initControls();
	}

	private void initControls() {
		// add listener to clear button
		
		edEmail.addTextChangedListener(new InputWatcher(null, ivClose));
		webService = new WebService();		
		
		tfForgotPassword.setPaintFlags(tfForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// A stored email is pre-filled and focus moves to the password field, so a returning user
		// types only the password.
		if (UMApp.getApp().getPrefs().getUserEmail().toString().trim().length() > 0) {
			edEmail.setText(UMApp.getApp().getPrefs().getUserEmail());
			edPassword.setFocusableInTouchMode(true);
			edPassword.requestFocus();
		} 
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(edEmail, InputMethodManager.SHOW_IMPLICIT);
		
		// The demo sign-in layout is visible only when UMApp.isDebug is set.
		if(UMApp.isDebug){
			llLoginDemo.setVisibility(View.VISIBLE);
		}else{
			llLoginDemo.setVisibility(View.GONE);
		}
		
		System.out.print(""+EncryptDecryptUtils.encryptIt("http://api.example/geomineapiv1.0.0/api/v1/"));
	}
	
	public void onEditTextClear(View view) {
		edEmail.setText("");
	}
	
	/**
	 * Returns the first missing-field message, or an empty string when both fields have text; with
	 * both empty the email message wins because email is checked first. No format check is made
	 * here.
	 */
	private String checkFields() {
		if (TextUtils.isEmpty(edEmail.getText().toString())) {
			return getString(R.string.alert_fill_email);
		} else if (TextUtils.isEmpty(edPassword.getText().toString())) {
			return getString(R.string.alert_fill_password);
		} else {
			return "";
		}
	}
	
	public void registerClick(View view) {
		startActivity(new Intent(this, SignUpActivity.class));
		finish();
	}

	@SuppressLint("NewApi")
	public void signInClick(View view) {
		// Connectivity is checked before field validation, so no field alert appears while
		// offline.
		if(noInternet()){
			return;
		}
		
		final String msg = checkFields();
		if (!TextUtils.isEmpty(msg)) {
			AlertDialog dialog = new AlertDialog(this);
			dialog.setMessage(msg);
			dialog.show();
			
		} else {
			// Cannot be dismissed by back or an outside touch; only the task listener closes it.
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.progress_dialog_signin));
			pd.show();
			
			task = new LoginTask(SignInActivity.this, new NetworkTask.NetworkTaskListener() {
				
				@Override
				public void OnTaskCompleted(boolean success, boolean cancel) {
					// A finishing activity or a cancelled task skips all UI work, leaving the
					// progress dialog as it is.
					if (isFinishing()) {
						return;
					}
					if (cancel) {
						return;
					}
					
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					
					LoginResult result = task.getResult();
					
					if (success) {
						// Clear search filter
						SearchFilter searchFilter = UMApp.getApp().getSearchFilter();
						// Both filters are reset before the home screen opens; an SQLException is
						// logged and rethrown unchecked, so the home screen is not started after a
						// failed reset.
						try {
							searchFilter.reset(SignInActivity.this, true);
							UMApp.getApp().getSettingsFilter().reset();
							
						} catch (SQLException e) {
							LogTag.e(e.getMessage());
							throw new RuntimeException(e);
						}
						
						Intent intent = new Intent(SignInActivity.this, FieldAppHomeScreenActivity.class);
						startActivity(intent);
						finish();
											
					} else {
						
						if (result != null && result.getError() != null && result.getError().getCode() == 104 && result.getError().getMessage() != null) {
							// Parse domain
							String message = result.getError().getMessage();
							if (!message.startsWith("http://") && !message.startsWith("https://")) {
								message = "http://" + message;
							}
							
							Intent nintent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
							startActivity(nintent);
							
						} else if (result != null && result.getError() != null && result.getError().getCode() == 301 && result.getError().getMessage() != null) {
							//Invalid Credential
							if (!isFinishing()) {
								AlertDialog dialog = new AlertDialog(SignInActivity.this);
								dialog.setTitle("Invalid Credential");
								dialog.setMessage(result.getError().getMessage());
								dialog.show();
							}
							
						} else if (result != null && result.getError() != null && result.getError().getMessage() != null) {
							if (!isFinishing()) {
								AlertDialog dialog = new AlertDialog(SignInActivity.this);
								dialog.setMessage(result.getError().getMessage());
								dialog.show();
							}
						} else {
							if (!isFinishing()) {
								AlertDialog dialog = new AlertDialog(SignInActivity.this);
								dialog.setMessage(getString(R.string.msg_unable_signin));
								dialog.show();
							}
						}
					}
				}
			});
			String email=edEmail.getText().toString();
			String password=edPassword.getText().toString();		
			
			// Both branches pass the same thirteen positional strings: email, password,
			// registration ID, app version, the literal "300", OS release, device name and six
			// upgrade counters as text, so a change to one list must be made to both. From
			// Honeycomb on, the thread-pool executor keeps this task from queueing behind other
			// AsyncTasks.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				
				task.execute(email,
						password,
						UMApp.getApp().getPrefs().getGCMRegistrationID(),
						""+UMApp.getAppVersion(this),
						"300",Build.VERSION.RELEASE,
						UMApp.getDeviceName(),
						""+UMApp.getApp().getPrefs().getCategoryUpgradeCount(),
						""+UMApp.getApp().getPrefs().getZoneUpgradeCount(),
						""+UMApp.getApp().getPrefs().getDepartmentUpgradeCount(),
						""+UMApp.getApp().getPrefs().getMineralUpgradeCount(),
						""+UMApp.getApp().getPrefs().getDesignationUpgradeCount(),
						""+UMApp.getApp().getPrefs().getAttendancePurposeUpgradeCount()
						);
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						email,
						password,
						UMApp.getApp().getPrefs().getGCMRegistrationID(),						
						""+UMApp.getAppVersion(this),
						"300",
						Build.VERSION.RELEASE,
						UMApp.getDeviceName(),
						""+UMApp.getApp().getPrefs().getCategoryUpgradeCount(),
						""+UMApp.getApp().getPrefs().getZoneUpgradeCount(),
						""+UMApp.getApp().getPrefs().getDepartmentUpgradeCount(),
						""+UMApp.getApp().getPrefs().getMineralUpgradeCount(),
						""+UMApp.getApp().getPrefs().getDesignationUpgradeCount(),
						""+UMApp.getApp().getPrefs().getAttendancePurposeUpgradeCount()
						);
			}
		}
	}
	protected boolean noInternet() {
		return CheckupUtils.noInternet(SignInActivity.this);
	}
	
	public boolean IsValidEmail(EditText edittext) {
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$");
		if (pattern.matcher(edittext.getText().toString()).matches()) {
			return true;
		}
		return false;
	}
		
	public void forgotPasswordClick(View view) {
		if(noInternet()){
			return;
		}
		final PromptDialog prompt = new PromptDialog(SignInActivity.this);       
    	prompt.setTitle(R.string.forgot_password);
    	prompt.setHint(R.string.hint_email);
    	
    	prompt.setLeftText(R.string.cancel);
    	prompt.setRightText(R.string.reset);
    	
    	prompt.setMessage(R.string.forgot_password_message);
    	
    	prompt.setLeftButtonListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			prompt.dismiss();
    		}
    	});
    	
    	prompt.setRightButtonListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Reads the input through the prompt's edInput. The email must be
    			// non-blank and match the pattern before any request is sent.
    			if (!prompt.edInput.getText().toString().trim().equals("") && IsValidEmail(prompt.edInput)) {
    				// Connectivity is checked only after the address validates, so an invalid
    				// address gets the format message even while offline.
    				if (noInternet()) {
    					return;
    				}
    				
    				 // The trimmed address is sent and the prompt closes at once, with outcomes
    				 // reported by ForgetpasswordClass's own dialogs. Each click builds a new task
    				 // because an AsyncTask instance can run only once.
    				 new ForgetpasswordClass().execute(prompt.edInput.getText().toString().trim());
    				 prompt.dismiss();
    				
    			} else {
    				AlertDialog dialog = new AlertDialog(SignInActivity.this);
    				dialog.setMessage("Please enter a valid email address. For example example@abc.com.");
    				dialog.show();
    			}
    		}
    	});
    	
    	prompt.show();
		
	}
	
	 @Override
		public void onBackPressed() {
			// Back always opens StartActivity and finishes this screen instead of returning to
			// whatever was below it.
			startActivity(new Intent(SignInActivity.this,StartActivity.class));
			finish();
		}
	 

	 
		public void onCitizenClick(View view) {
		}
		
		public void onOfficerClick(View view) {
		}

		

		
		/**
		 * Same navigation as registerClick: opens SignUpActivity and finishes this screen.
		 */
		public void signUpClick(View v)
		{
			
			Intent i=new Intent(SignInActivity.this,SignUpActivity.class);
			startActivity(i);
			finish();
			
		}
		
		/**
		 * Runs the password reminder request; networkError, set only by a NetworkException in the
		 * background, takes priority in onPostExecute over simpleResult.isSuccess().
		 */
		private class ForgetpasswordClass extends AsyncTask<String, String, String>{
			
			SimpleResult simpleResult;	
			ProgressDialog progressDialog;
			boolean networkError;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A default result exists before the request, so onPostExecute has an object to
				// test when remind throws.
				simpleResult=new SimpleResult();
				progressDialog=new ProgressDialog(SignInActivity.this);
				progressDialog.setMessage("please wait");
				progressDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					simpleResult=webService.remind(params[0]);
				} catch (NetworkException e) {
					e.printStackTrace();
					networkError = true;
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				progressDialog.dismiss();
				
				if(networkError){
					AlertDialog dialog = new AlertDialog(SignInActivity.this);
					dialog.setMessage("The request could not be completed. Please check your connection and try again.");
					dialog.show();
				}else if(simpleResult.isSuccess()){
					AlertDialog dialog = new AlertDialog(SignInActivity.this);
					dialog.setMessage("Instruction for sign in have been emailed you. Please check your mail box." +
							"Be sure to check your junk or spam filters on your email inbox. Many small domains filter our emails. " +
							"Search for any emails from Smartcity-311.If you continue to have trouble logging in, " +
							"please contact us at info@support.example" +
							" and we'll be happy to help you!");
					dialog.show();
				}else{
					AlertDialog dialog = new AlertDialog(SignInActivity.this);
					dialog.setMessage("We didn't recognize the email you entered. Please try again.If you don't remember your email or password, click Forget password and we'll email you instructions to reset your password."
							+ "If you continue to have trouble logging in, please contact us at info@support.example and we'll be happy to help you!");
					dialog.show();
				}
				
			}
			
		}
}
