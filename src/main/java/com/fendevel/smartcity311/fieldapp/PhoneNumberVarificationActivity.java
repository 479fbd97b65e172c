/*
 * Shows the user's mobile number and sends a verification code to the server with VerifyCodeTask.
 * The code can be typed or filled in by a local "phone_number_verification" broadcast. A Timer
 * moves the progress bar while the screen waits for the code. It stops when a code arrives, when
 * submit is pressed, or in onDestroy. On success the returned user fields are saved to Prefs only
 * after the user taps OK, then "profile_changed" is broadcast and the screen closes. Error 104
 * opens the error message as a web link, 302 logs out to the home screen, and other errors are
 * shown in a dialog.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.network.result.LoginResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.VerifyCodeTask;
import com.fendevel.smartcity311.utils.InputWatcher;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class PhoneNumberVarificationActivity extends RoboFragmentActivity {

	@InjectView(R.id.tfCodeHint) private TypefaceTextView tfCodeHint;
	@InjectView(R.id.textPhoneNumber) private TypefaceTextView textPhoneNumber;
	@InjectView(R.id.editCode) private EditText editCode;
	@InjectView(R.id.progressbarSMS) ProgressBar progressbarSMS;
	@InjectView(R.id.llProgress) private LinearLayout llProgress;
	/**
	 * Progress value for the cycling bar, advanced by the timer task.
	 */
	int position=0;
	/**
	 * Shared by onCreate, the receiver, btnSubmitClick and onDestroy, each of which may cancel it.
	 */
	Timer timer;
	
	
	/**
	 * Kept in a field so the completion listener can read getResult from the same task.
	 */
	VerifyCodeTask verificationCodeTask;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only fills the field while this
     * screen exists.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {         
        @Override
        public void onReceive(Context context, Intent intent) {
    		if(intent.getAction().equalsIgnoreCase("phone_number_verification"))
    		{
            	Bundle extra=intent.getExtras();
            	// A broadcast without this extra changes nothing and the timer keeps cycling.
            	if(extra.containsKey("verification_code"))
                {
                	editCode.setText(extra.getString("verification_code"));
                	// Fills the bar and hides the progress row to show the wait is over.
                	progressbarSMS.setProgress(100);
                	llProgress.setVisibility(View.GONE);
                	try {
                		if(timer != null)
                			timer.cancel();
	                } catch (Exception e) { }
                }
    		}
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_number_varification);
		
		textPhoneNumber.setText(UMApp.getApp().getPrefs().getUserMobileNumber());
		// When the edited-verified flag is set, the new number replaces the one set just above.
		if(UMApp.getApp().getPrefs().isUserMobileNumberEditedVerified()){
			textPhoneNumber.setText(UMApp.getApp().getPrefs().getUserNewMobileNumber());
		}
		editCode.addTextChangedListener(new InputWatcher(tfCodeHint));
		
		// Keep the progress bar cycling while waiting for the code
		progressbarSMS.setProgress(position);		
		
		timer = new Timer();
		TimerTask tt = new TimerTask() {				
			@Override
			public void run() {
				// The value is set before it is incremented and reset at 100, so the bar shows 0
				// to 99. At 500 ms per step, one pass takes about 50 seconds.
				progressbarSMS.setProgress(position++);
				if(position==100)
					position=0;						
			}
		};
		
		// A zero delay makes the first tick run at once.
		timer.scheduleAtFixedRate(tt, 0, 500);
		
		// A LocalBroadcastManager receiver only gets broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("phone_number_verification"));
	}
	
	public void btnBackClick(View v){
		finish();
	}
	
	public void btnSubmitClick(View v){
		// Blank or whitespace-only input is ignored silently.
		if(editCode.getText().toString().trim().length() == 0)
			return;
		
		// Submitting stops the cycling bar, and nothing here starts it again.
		try {
			if(timer != null)
				timer.cancel();
        } catch (Exception e) { }
		
		// A non-cancelable dialog blocks input until the task completes.
		final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        verificationCodeTask = new VerifyCodeTask(this, new NetworkTask.NetworkTaskListener() {
			
			@Override
			public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {
				 if(pd != null && pd.isShowing()){
					 pd.dismiss();
				 }
				 // The result may be null; only the failure branch checks for that.
				 LoginResult result = verificationCodeTask.getResult();
				 if(isSuccess){
					final AlertDialog alert = new AlertDialog(PhoneNumberVarificationActivity.this);
					alert.setMessage(result.getMessage());
					// Prefs are written when OK is tapped, not when the alert appears.
					alert.setOkButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							Prefs prefs = UMApp.getApp().getPrefs();
							prefs.setLogged(true);
							prefs.setSessionId(result.getUser().getAuth_token());
							prefs.setUserFirstname(result.getUser().getFirst_name());
							prefs.setUserLastname(result.getUser().getLast_name());
							prefs.setUserAvatar(result.getUser().getAvatar_url().getOriginal());
							prefs.setUserMobileNumber(result.getUser().getMobileNumber());
							prefs.setUserNewMobileNumber(result.getUser().getNewMobileNumber());
							prefs.setUserMobileNumberEditedVerified(result.getUser().isPhoneEditedVerified());
							prefs.setUserMobileNumberVerified(result.getUser().isPhoneVerified());
							prefs.setUserAlternateEmail(result.getUser().getAlternateEmail());
							prefs.setUserDesignation(result.getUser().getDesignation());
							
							// Lets other screens listening for "profile_changed" reload the stored
							// user data.
							Intent intent = new Intent("profile_changed");
							LocalBroadcastManager.getInstance(PhoneNumberVarificationActivity.this).sendBroadcast(intent);
							
							finish();
						}
					});
					alert.show();
				}
				 else if(result != null){
					 if(result.getError() != null){
						 if(result.getError().getCode() == 104){
							// open the link given in the error message
							Intent intent = null;
							String link = result.getError().getMessage();
							if(!link.startsWith("http://") && !link.startsWith("https://"))
							     link = "http://" + link;
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							startActivity(intent);
						 }			 
						 else if(result.getError().getCode() == 302){					    	
							 final AlertDialog alert = new AlertDialog(PhoneNumberVarificationActivity.this);
							 alert.setMessage(result.getError().getMessage());
							 alert.setOkButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									 alert.dismiss();
									 // Clears the logged-in flag, then clears the task stack back
									 // to the home screen.
									 UMApp.getApp().getPrefs().setLogged(false);
									 Intent intent = new Intent(PhoneNumberVarificationActivity.this,
											   FieldAppHomeScreenActivity.class);
									 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									 startActivity(intent);
									 finish();
								 }
							});
							alert.show();
						 }	
						 else{
							 AlertDialog dialog = new AlertDialog(PhoneNumberVarificationActivity.this);
							 dialog.setMessage(result.getError().getMessage());
							 dialog.show();
							 
						 }
					 }
				 }				
				
			}
		});
        // Before Honeycomb, execute already ran tasks in parallel; later versions run execute
        // serially, so the thread pool is named explicitly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        	verificationCodeTask.execute(editCode.getText().toString().trim());
        }
        else{
        	verificationCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editCode.getText().toString().trim());
        }
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	    if(timer != null)
	    	timer.cancel();
	}
}
