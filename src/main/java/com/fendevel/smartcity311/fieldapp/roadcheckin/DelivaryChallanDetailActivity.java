/*
 * Shows the details of a delivery challan passed in serialized under "data", with an optional
 * "reason" and a "fromCheckPost" flag that hides several rows. onCreate closes the screen when no
 * challan is present; otherwise initControls copies the challan's fields into the views.
 * initControls runs after setContentView, when the @InjectView fields are filled.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.model.DcChallan;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class DelivaryChallanDetailActivity  extends RoboActivity{

	DcChallan dcChallan;

	@InjectView(R.id.tvCodeReasonText)
	private TextView tvCodeReasonText;

	@InjectView(R.id.tvCodeText)
	private TextView tvCodeText;

	@InjectView(R.id.tvTinNo)
	private TextView tvTinNo;

	@InjectView(R.id.tvDeliveryChallanNo)
	private TextView tvDeliveryChallanNo;

	@InjectView(R.id.tvSurveyNo)
	private TextView tvSurveyNo;

	@InjectView(R.id.tvStockistRegNo)
	private TextView tvStockistRegNo;

	@InjectView(R.id.tvStockistHolder)
	private TextView tvStockistHolder;

	@InjectView(R.id.tvVillagePinCode)
	private TextView tvVillagePinCode;


	@InjectView(R.id.tvVehicalType)
	private TextView tvVehicalType;

	@InjectView(R.id.tvPurchaser)
	private TextView tvPurchaser;

	@InjectView(R.id.tvMineralNameGrade)
	private TextView tvMineralNameGrade;

	@InjectView(R.id.tvDistrictTaluka)
	private TextView tvDistrictTaluka;

	@InjectView(R.id.tvInitialQuantity)
	private TextView tvInitialQuantity;

	@InjectView(R.id.tvJourneyStartDate)
	private TextView tvJourneyStartDate;

	@InjectView(R.id.tvJourneyEndDate)
	private TextView tvJourneyEndDate;

	@InjectView(R.id.tvDriverName)
	private TextView tvDriverName;

	@InjectView(R.id.tvLicenceNumber)
	private TextView tvLicenceNumber;

	@InjectView(R.id.tvIssueDateTime)
	private TextView tvIssueDateTime;

	@InjectView(R.id.llDCPassDetail)
	private LinearLayout llDCPassDetail;

	@InjectView(R.id.llTinNo)
	private LinearLayout llTinNo;

	@InjectView(R.id.llVillagePin)
	private LinearLayout llVillagePin;

	@InjectView(R.id.llMineralGrade)
	private LinearLayout llMineralGrade;

	@InjectView(R.id.llDriverName)
	private LinearLayout llDriverName;

	@InjectView(R.id.llDriverLicense)
	private LinearLayout llDriverLicense;

	@InjectView(R.id.llStockiestCode)
	private LinearLayout llStockiestCode;

	@InjectView(R.id.ivVerifyIcon)
	private ImageView ivVerifyIcon;

	/**
	 * When reason is non-null, initControls shows it and swaps the verify icon.
	 */
	private String code,reason;
	/**
	 * When true, the TIN, village/pin, mineral/grade, driver name, driver licence and
	 * stockist-code rows are hidden.
	 */
	private boolean fromCheclPost = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivarychallandetail);
		Bundle extras = getIntent().getExtras();
		// finish() does not end onCreate, so the null check below keeps initControls from running
		// when "data" is missing or when there are no extras at all.
		if (extras != null) {
			if(extras.containsKey("data")) {
				dcChallan = (DcChallan) extras.getSerializable("data");

				if (extras.containsKey("code")) {
					code = extras.getString("code");
				}

				if (extras.containsKey("reason")) {
					reason = extras.getString("reason");
				}

				if (extras.containsKey("fromCheckPost")) {
					fromCheclPost = extras.getBoolean("fromCheckPost");
				}
			}
			else
				finish();
		}
		if (dcChallan == null) {
			finish();
			return;
		}
		initControls();
	}
	private void initControls() {
		// All six row visibilities come from the same flag.
		llTinNo.setVisibility(fromCheclPost ? View.GONE : View.VISIBLE);
		llVillagePin.setVisibility(fromCheclPost? View.GONE : View.VISIBLE);
		llMineralGrade.setVisibility(fromCheclPost? View.GONE : View.VISIBLE);
		llDriverName.setVisibility(fromCheclPost? View.GONE : View.VISIBLE);
		llDriverLicense.setVisibility(fromCheclPost? View.GONE : View.VISIBLE);
		llStockiestCode.setVisibility(!fromCheclPost ? View.VISIBLE : View.GONE);

		// Each single-value field is written only when it is non-null; otherwise the view keeps
		// its layout text.
		if(dcChallan.getChallanCode()!=null){
			tvCodeText.setText(dcChallan.getChallanCode());
		}

		if(dcChallan.getTinNo()!=null){
			tvTinNo.setText(dcChallan.getTinNo());
		}

		if(dcChallan.getDeliveryChallanNo()!=null){
			tvDeliveryChallanNo.setText(dcChallan.getDeliveryChallanNo());
		}

		if(dcChallan.getVillage_SurveyNo()!=null){
			tvSurveyNo.setText(dcChallan.getVillage_SurveyNo());
		}

		if(dcChallan.getStockist_Reg_No()!=null){
			tvStockistRegNo.setText(dcChallan.getStockist_Reg_No());
		}

		if(dcChallan.getStockist()!=null){
			tvStockistHolder.setText(dcChallan.getStockist());
		}

		if(dcChallan.getVillege_Pincode()!=null){
			tvVillagePinCode.setText(dcChallan.getVillege_Pincode());
		}

		// Fields shown in pairs default to "" so the joined text never contains "null"; for
		// example, vehicle type "Truck" with no number shows "Truck / ".
		String vehicalType="";
		if(dcChallan.getVehicalType()!=null){
			vehicalType = dcChallan.getVehicalType();
		}
		String vehicalNumber="";
		if(dcChallan.getVehicalNumber()!=null){
			vehicalNumber = dcChallan.getVehicalNumber();
		}

		if(dcChallan.getPurchaser()!=null){
			tvPurchaser.setText(dcChallan.getPurchaser());
		}

		String mineralName=dcChallan.getMineralName()!=null?dcChallan.getMineralName():"";
		String grade=dcChallan.getGrade()!=null?dcChallan.getGrade():"";
		String district=dcChallan.getDistrict()!=null?dcChallan.getDistrict():"";
		String blockCode=dcChallan.getBlockCode()!=null?dcChallan.getBlockCode():"";

		if(dcChallan.getInitialQuantity()!=null){
			tvInitialQuantity.setText(dcChallan.getInitialQuantity());
		}
		if(dcChallan.getJournyStartDate()!=null){
			tvJourneyStartDate.setText(dcChallan.getJournyStartDate());
		}
		if(dcChallan.getJournyEnddate()!=null){
			tvJourneyEndDate.setText(dcChallan.getJournyEnddate());
		}
		if(dcChallan.getDriverName()!=null){
			tvDriverName.setText(dcChallan.getDriverName());
		}
		if(dcChallan.getLicenceNumber()!=null){
			tvLicenceNumber.setText(dcChallan.getLicenceNumber());
		}
		if(dcChallan.getIssueDateTime()!=null) {
			tvIssueDateTime.setText(dcChallan.getIssueDateTime());
		}
		tvVehicalType.setText(vehicalType + " / " + vehicalNumber);
		// For example, mineral "Iron" with grade "A" shows "Iron(A)", and when both are missing
		// the view shows "()".
		tvMineralNameGrade.setText(mineralName + "(" + grade + ")");
		tvDistrictTaluka.setText(district + " / " + blockCode);

		if(reason!=null) {
			tvCodeReasonText.setVisibility(View.VISIBLE);
			tvCodeReasonText.setText(reason);
			// The icon changes only when a reason was passed in; otherwise the layout's icon
			// stays.
			ivVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
		}
	}

	/**
	 * The on-screen back button acts the same as the system back key.
	 */
	public void btnBackClick(View v) {
		onBackPressed();
	}
}
