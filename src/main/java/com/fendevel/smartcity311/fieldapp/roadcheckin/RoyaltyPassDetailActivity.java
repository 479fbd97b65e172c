/*
 * Shows the details of one royalty pass handed over in the launching intent, copying its values
 * into a fixed set of injected text views. onCreate first reads the pass, an optional reason and
 * an optional check-post flag from the extras. If extras exist but hold no pass, it closes the
 * screen. Otherwise it calls initControals, which relies on those fields already being set. When
 * opened from a check post, a group of sections is collapsed. A non-empty reason reveals the
 * reason text and swaps the verification icon.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.model.RoyaltyPass;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RoyaltyPassDetailActivity extends RoboActivity {

	/**
	 * Views are injected by RoboGuice once the content view is set, so none of these fields may be
	 * touched before setContentView in onCreate.
	 */
	@InjectView(R.id.ivRoyalPassVerifyIcon)
	private ImageView ivRoyalPassVerifyIcon;
	
	
	@InjectView(R.id.tvRoyalPassCodeText)
	private TextView tvRoyalPassCodeText;

	/**
	 * Only ever switched to visible, and only when a non-empty reason is present; otherwise it
	 * keeps whatever visibility the layout declares.
	 */
	@InjectView(R.id.tvCodeReasonText)
	private TextView tvCodeReasonText;

	@InjectView(R.id.tvRoyalLeaseHolder)
	private TextView tvRoyalLeaseHolder;

	@InjectView(R.id.tvRoyalLeaseHolderName)
	private TextView tvRoyalLeaseHolderName;

	@InjectView(R.id.tvRoyalLeaseType)
	private TextView tvRoyalLeaseType;

	@InjectView(R.id.tvRoyalDistrict)
	private TextView tvRoyalDistrict;

	@InjectView(R.id.tvRoyalLeaseHolderAvailableBalance)
	private TextView tvRoyalLeaseHolderAvailableBalance;

	@InjectView(R.id.tvRoyalBlockCode)
	private TextView tvRoyalBlockCode;

	@InjectView(R.id.tvRoyalInitialQuantity)
	private TextView tvRoyalInitialQuantity;

	@InjectView(R.id.tvRoyalDeductedAmount)
	private TextView tvRoyalDeductedAmount;

	@InjectView(R.id.tvRoyalDistance)
	private TextView tvRoyalDistance;

	@InjectView(R.id.tvTransportationDuration)
	private TextView tvTransportationDuration;

	@InjectView(R.id.tvRoyalDriverName)
	private TextView tvRoyalDriverName;

	@InjectView(R.id.tvRoyalLicenceNumber)
	private TextView tvRoyalLicenceNumber;

	@InjectView(R.id.tvRoyalVehicalType)
	private TextView tvRoyalVehicalType;

	@InjectView(R.id.tvRoyalMineralName)
	private TextView tvRoyalMineralName;

	@InjectView(R.id.tvRoyalPurchaserName)
	private TextView tvRoyalPurchaserName;

	@InjectView(R.id.tvRoyalPurchaserDistrict)
	private TextView tvRoyalPurchaserDistrict;

	@InjectView(R.id.tvRoyalPurchaserBlock)
	private TextView tvRoyalPurchaserBlock;

	@InjectView(R.id.tvRoyalPrintOccurance)
	private TextView tvRoyalPrintOccurance;

	@InjectView(R.id.tvRoyalWeighbridgeName)
	private TextView tvRoyalWeighbridgeName;

	@InjectView(R.id.tvRoyalWeighbridgeDistrict)
	private TextView tvRoyalWeighbridgeDistrict;

	@InjectView(R.id.tvRoyalWeighbridgeBlock)
	private TextView tvRoyalWeighbridgeBlock;

	@InjectView(R.id.tvRoyalGrade)
	private TextView tvRoyalGrade;

	@InjectView(R.id.tvRoyalJournyStartDate)
	private TextView tvRoyalJournyStartDate;

	@InjectView(R.id.tvRoyalJournyEnddate)
	private TextView tvRoyalJournyEnddate;

	@InjectView(R.id.tvRoyalVehicalNumber)
	private TextView tvRoyalVehicalNumber;

	@InjectView(R.id.tvRoyalDriverMobileNo)
	private TextView tvRoyalDriverMobileNo;

	@InjectView(R.id.tvRoyalIssueDateTime)
	private TextView tvRoyalIssueDateTime;

	@InjectView(R.id.tvRoyalLeaseExpiryDate)
	private TextView tvRoyalLeaseExpiryDate;

	@InjectView(R.id.tvRoyalPrintDatetime)
	private TextView tvRoyalPrintDatetime;

	@InjectView(R.id.tvRoyalStatus)
	private TextView tvRoyalStatus;

	@InjectView(R.id.tvRoyalDestinationAddress)
	private TextView tvRoyalDestinationAddress;

	@InjectView(R.id.tvRoyalTransporterName)
	private TextView tvRoyalTransporterName;

	@InjectView(R.id.tvRoyalLat_Long)
	private TextView tvRoyalLat_Long;

	@InjectView(R.id.tvRoyalVillage_SurveyNo)
	private TextView tvRoyalVillage_SurveyNo;

	/**
	 * This container and the nine below it are shown or removed together based solely on
	 * fromCheckPost.
	 */
	@InjectView(R.id.llLeaseHolder)
	private LinearLayout llLeaseHolder;

	@InjectView(R.id.llLeaseType)
	private LinearLayout llLeaseType;
	@InjectView(R.id.llLeaseBalance)
	private LinearLayout llLeaseBalance;
	@InjectView(R.id.llDeductedBalance)
	private LinearLayout llDeductedBalance;
	@InjectView(R.id.llLicenseNumber)
	private LinearLayout llLicenseNumber;
	@InjectView(R.id.llTransporterDetails)
	private LinearLayout llTransporterDetails;
	@InjectView(R.id.llPurchaserDetails)
	private LinearLayout llPurchaserDetails;
	@InjectView(R.id.llDriverNo)
	private LinearLayout llDriverNo;
	@InjectView(R.id.llLeaseExpiryDate)
	private LinearLayout llLeaseExpiryDate;
	@InjectView(R.id.llPrintDate)
	private LinearLayout llPrintDate;
	/**
	 * Injected but not referenced by the shown code.
	 */
	@InjectView(R.id.llRoyalPassDetail) private LinearLayout llRoyalPassDetail;
	 /**
	  * Required input: when extras are present, onCreate finishes the screen if this cannot be
	  * read.
	  */
	 private RoyaltyPass royaltyPass;
	 /**
	  * Read from the "code" extra when present; initControals does not use it.
	  */
	 private String code;
	 /**
	  * Drives the reason text and icon swap; stays null when the extra is missing.
	  */
	 private String reason;
	 /**
	  * Defaults to false, so a missing extra leaves every collapsible section visible.
	  */
	 private boolean fromCheckPost = false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_royaltypassdetail);
		// With no extras at all, every field keeps its default and initControals still runs.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			
				// The pass is the only mandatory extra.
				if (extra.containsKey("data")) {
					royaltyPass = (RoyaltyPass)extra.getSerializable("data");
				} else {
					finish();
					// finish() only schedules the activity to close, so the return is what stops
					// initControals from running without a pass.
					return;
				}
				// The optional extras are read independently, so any subset may be present.
				if(extra.containsKey("code")) {
					code=extra.getString("code");
				}
				if (extra.containsKey("reason")) {
					reason=extra.getString("reason");
				}
				if (extra.containsKey("fromCheckPost")) {
					fromCheckPost=extra.getBoolean("fromCheckPost");
				}
		}

		// Must come after the extras are parsed, since every decision it makes reads the fields
		// set above.
		initControals();

	}

	

	private void initControals() {
		
	
			
		// GONE removes a container from the layout without leaving a gap. For example,
		// fromCheckPost = true collapses all ten containers, while false (including the default)
		// shows all ten.
		llLeaseHolder.setVisibility(fromCheckPost?View.GONE:View.VISIBLE);
		llLeaseType.setVisibility(fromCheckPost?View.GONE:View.VISIBLE);
		llLeaseBalance.setVisibility(fromCheckPost?View.GONE:View.VISIBLE);
		llDeductedBalance.setVisibility(fromCheckPost?View.GONE:View.VISIBLE);
		llLicenseNumber.setVisibility(fromCheckPost?View.GONE:View.VISIBLE);
		llPurchaserDetails.setVisibility(fromCheckPost?View.GONE:View.VISIBLE);
		llDriverNo.setVisibility(fromCheckPost?View.GONE:View.VISIBLE);
		llLeaseExpiryDate.setVisibility(fromCheckPost?View.GONE:View.VISIBLE);
		llPrintDate.setVisibility(fromCheckPost?View.GONE:View.VISIBLE);
		llTransporterDetails.setVisibility(fromCheckPost?View.GONE:View.VISIBLE);
		
		
		// Each null check skips only that one view, so a missing value leaves the layout's default
		// text in place rather than clearing it.
		if (royaltyPass.getRoyaltypassCode() != null)
			tvRoyalPassCodeText.setText(royaltyPass.getRoyaltypassCode());
		if (royaltyPass.getLeaseHolder() != null)
			tvRoyalLeaseHolder.setText(royaltyPass.getLeaseHolder());
		if (royaltyPass.getLeaseHolderName() != null)
			tvRoyalLeaseHolderName.setText(royaltyPass.getLeaseHolderName());
		if (royaltyPass.getLeaseType() != null)
			tvRoyalLeaseType.setText(royaltyPass.getLeaseType());
		if (royaltyPass.getDistrict() != null)
			tvRoyalDistrict.setText(royaltyPass.getDistrict());
		// This and the quantity and amount values are passed straight to setText, so the getters
		// must return text; no formatting or arithmetic is applied.
		if (royaltyPass.getLeaseHolderAvailableBalance() != null)
			tvRoyalLeaseHolderAvailableBalance.setText(royaltyPass
					.getLeaseHolderAvailableBalance());
		if (royaltyPass.getBlockCode() != null)
			tvRoyalBlockCode.setText(royaltyPass.getBlockCode());
		if (royaltyPass.getInitialQuantity() != null)
			tvRoyalInitialQuantity.setText(royaltyPass.getInitialQuantity());
		if (royaltyPass.getDeductedAmount() != null)
			tvRoyalDeductedAmount.setText(royaltyPass.getDeductedAmount());
		if (royaltyPass.getDistance() != null)
			tvRoyalDistance.setText(royaltyPass.getDistance());
		if (royaltyPass.getTransportationDuration() != null)
			tvTransportationDuration.setText(royaltyPass
					.getTransportationDuration());
		if (royaltyPass.getDriverName() != null)
			tvRoyalDriverName.setText(royaltyPass.getDriverName());
		if (royaltyPass.getLicenceNumber() != null)
			tvRoyalLicenceNumber.setText(royaltyPass.getLicenceNumber());
		if (royaltyPass.getVehicalType() != null)
			tvRoyalVehicalType.setText(royaltyPass.getVehicalType());
		if (royaltyPass.getMineralName() != null)
			tvRoyalMineralName.setText(royaltyPass.getMineralName());
		if (royaltyPass.getPurchaserName() != null)
			tvRoyalPurchaserName.setText(royaltyPass.getPurchaserName());
		if (royaltyPass.getPurchaserDistrict() != null)
			tvRoyalPurchaserDistrict.setText(royaltyPass.getPurchaserDistrict());
		if (royaltyPass.getPurchaserBlock() != null)
			tvRoyalPurchaserBlock.setText(royaltyPass.getPurchaserBlock());
		if (royaltyPass.getPrintOccurance() != null)
			tvRoyalPrintOccurance.setText(royaltyPass.getPrintOccurance());
		if (royaltyPass.getWeighbridgeName() != null)
			tvRoyalWeighbridgeName.setText(royaltyPass.getWeighbridgeName());
		if (royaltyPass.getWeighbridgeDistrict() != null)
			tvRoyalWeighbridgeDistrict.setText(royaltyPass
					.getWeighbridgeDistrict());
		if (royaltyPass.getWeighbridgeBlock() != null)
			tvRoyalWeighbridgeBlock.setText(royaltyPass.getWeighbridgeBlock());
		
		if (royaltyPass.getGrade() != null)
			tvRoyalGrade.setText(royaltyPass.getGrade());
		
		if (royaltyPass.getJournyStartDate() != null)
			tvRoyalJournyStartDate.setText(royaltyPass.getJournyStartDate());
		if (royaltyPass.getJournyEnddate() != null)
			tvRoyalJournyEnddate.setText(royaltyPass.getJournyEnddate());
		if (royaltyPass.getVehicalNumber() != null)
			tvRoyalVehicalNumber.setText(royaltyPass.getVehicalNumber());
		if (royaltyPass.getDriverMobileNo() != null)
			tvRoyalDriverMobileNo.setText(royaltyPass.getDriverMobileNo());
		if (royaltyPass.getIssueDateTime() != null)
			tvRoyalIssueDateTime.setText(royaltyPass.getIssueDateTime());
		
		if (royaltyPass.getLeaseExpiryDate() != null) 
			tvRoyalLeaseExpiryDate.setText(royaltyPass.getLeaseExpiryDate());
		if (royaltyPass.getPrintDatetime() != null)
			tvRoyalPrintDatetime.setText(royaltyPass.getPrintDatetime());
		if (royaltyPass.getStatus() != null)
			tvRoyalStatus.setText(royaltyPass.getStatus());
		if (royaltyPass.getDestinationAddress() != null)
			tvRoyalDestinationAddress.setText(royaltyPass
					.getDestinationAddress());
		if (royaltyPass.getTransporterName() != null)
			tvRoyalTransporterName.setText(royaltyPass.getTransporterName());
		
		if (royaltyPass.getLat_Long() != null)
			tvRoyalLat_Long.setText(royaltyPass.getLat_Long());
		
		// A null or empty reason changes nothing here. For example, reason = "" leaves the reason
		// text and the icon exactly as the layout defines them.
		if(reason!=null && !reason.isEmpty()) {
			tvCodeReasonText.setVisibility(View.VISIBLE);
			tvCodeReasonText.setText(reason);
			ivRoyalPassVerifyIcon.setImageResource(R.drawable.icon_other_location_small);
		}
		
		
		
		
		
	}

	/**
	 * The View parameter gives this method the signature Android expects for a click handler; it
	 * simply runs the standard back behaviour.
	 */
	public void btnBackClick(View v) {
		onBackPressed();
	}

}
