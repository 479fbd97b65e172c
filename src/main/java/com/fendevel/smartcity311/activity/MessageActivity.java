/*
 * Shows a message passed in the extras, either as plain text in a scroll view or as HTML in a web
 * view, depending on whether the screen was opened from sign-up. Two flags from the extras decide
 * where the buttons lead. After sign-up, back and OK reopen StartActivity. In the mock-location
 * case OK first opens developer settings. Every button finishes this screen.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/***
 * Message display screen.
 */
public class MessageActivity extends RoboActivity{
	@InjectView(R.id.tfMessage) private TextView tfMessage;
	@InjectView(R.id.tfWebMessage) private WebView tfWebMessage;
	@InjectView(R.id.scrollView) private ScrollView scrollView;
	@InjectView(R.id.tvRightButton) private TextView tvRightButton;
	boolean isFromSignUp = false,isForMockLocation=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if (bundle.containsKey("message")) {
				tfMessage.setText(bundle.getString("message"));	
				// The same string fills both views; only one of them is made visible below.
				tfWebMessage.loadData(bundle.getString("message"),"text/html", "UTF-8");
			}
			if(bundle.containsKey("is_from_signup")){
				isFromSignUp = bundle.getBoolean("is_from_signup");
			}
			if(bundle.containsKey("is_for_mocklocation")){
				isForMockLocation = bundle.getBoolean("is_for_mocklocation");
			}
		}
		
		// Sign-up messages use the plain text view; all other messages render as HTML in the web
		// view.
		if(isFromSignUp){
			scrollView.setVisibility(View.VISIBLE);
			tfWebMessage.setVisibility(View.GONE);
		}else{
			scrollView.setVisibility(View.GONE);
			tfWebMessage.setVisibility(View.VISIBLE);
		}
		if(isForMockLocation)
		{
			// Only relabels the button; the mock-location behaviour itself lives in okClick.
			tvRightButton.setText("Turn Off");
		}
	}

	public void onCancelClick(View v) {
		this.finish();
	}
	
	public void btnBackClick(View v) {
		if(isFromSignUp){
			startActivity(new Intent(this, StartActivity.class));
		}
		this.finish();
	}

	/**
	 * Both flags can be true, in which case developer settings and StartActivity are both started
	 * before finishing.
	 */
	public void okClick(View view) {
		if(isForMockLocation)
		{
			startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
		}
		if(isFromSignUp){
			startActivity(new Intent(this, StartActivity.class));
		}
		this.finish();
	}
}
