/*
 * Shows read-only details of the phase passed as the "phase_detail" extra. It inflates one row per
 * header, in header order, and formats each value by its field type. The extra must be present:
 * InitControls reads it without a null check.
 */
package com.fendevel.smartcity311.fieldapp.yojana;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.PhaseDetail;
import com.fendevel.smartcity311.network.result.InnerPhase;

import java.util.Date;

public class YojanaDetailActivity extends Activity {
	private TextView tfTitle;
	private LinearLayout mainLayout;

	   private PhaseDetail phaseDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yojana_detail);
		phaseDetail = (PhaseDetail) getIntent().getSerializableExtra("phase_detail");
		InitControls();
	}
	
	void InitControls(){
		tfTitle = (TextView) findViewById(R.id.tfTitle);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		
		for(InnerPhase.InnerHeader header: phaseDetail.getPhase().getHeaders()){
			LayoutInflater inflatorRoadworksHeader = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout= inflatorRoadworksHeader.inflate(R.layout.item_yojana_header, null);
			TextView textName = (TextView)layout.findViewById(R.id.textName);
			TextView textValue = (TextView)layout.findViewById(R.id.textValue);
		
			textName.setText(header.getDocumentHeaderCaption());
			textValue.setText(header.getValue());
			// Date values are parsed as an int of seconds, e.g. "1700000000" times 1000L gives
			// milliseconds for UMApp.getYojanaDate; a value that is not numeric throws
			// NumberFormatException. Currency values get an "Rs. " prefix, and text and any other
			// type show unchanged.
			if(header.getFieldType().equals("date")) {
				// Date values arrive as seconds since the epoch
				Date date = new Date(Integer.parseInt(header.getValue()) * 1000L);
				textValue.setText(UMApp.getApp().getYojanaDate(date));

			} else if (header.getFieldType().equals("currency")){
				textValue.setText("Rs. " + header.getValue());

			} else if (header.getFieldType().equals("text")){
				textValue.setText(header.getValue());

			} else {
				textValue.setText(header.getValue());

			}
			
			mainLayout.addView(layout);
		}
	}
	
	public void btnBackClicked(View v){
		finish();
	}
	
	public void onClickReportForm(View view){
		
	}
}
