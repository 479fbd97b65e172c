package com.fendevel.smartcity311.fieldapp;

/**
 * Menu screen for approved stockiest registrations, opened from the home row
 * "approved_stockiest". It is the lease menu with the lease screens in their stockiest mode.
 */
public class ApprovedStockiestMenuActivity extends ApprovedLeaseMenuActivity {

	@Override
	protected boolean isStockiest() {
		return true;
	}
}
