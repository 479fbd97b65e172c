/*
 * Shows a menu whose title comes from the "title" extra or, failing that, from the stored menu
 * list, and whose entries start the lease screens. Every list entry goes through openLeases, which
 * builds a ViewLeaseActivity intent from the entry's visible label and an optional type. The
 * create entry starts CreateLeaseActivity instead. isStockiest is the single switch a subclass
 * flips to relabel two entries and add the stockiest extras to the intents it builds.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.approvedlease.CreateLeaseActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.ViewLeaseActivity;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Menu screen for approved leases, opened from the home row "approved_leases". It browses the
 * leases (list and map) through ViewLeaseActivity, lists the bookmarked and commented ones, and
 * creates a new lease through CreateLeaseActivity. The lease screens return here with CLEAR_TOP
 * after a save or delete.
 */
public class ApprovedLeaseMenuActivity extends RoboActivity {
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.tfViewLeases)
	private TypefaceTextView tfViewLeases;
	@InjectView(R.id.tfCreateLease)
	private TypefaceTextView tfCreateLease;
	@InjectView(R.id.tfMyBookmark)
	private TypefaceTextView tfMyBookmark;
	@InjectView(R.id.tfMyComment)
	private TypefaceTextView tfMyComment;
	/**
	 * Starts empty, so a missing extra leaves the emptiness check below true.
	 */
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approved_lease_menu);
		Bundle bundle = getIntent().getExtras();
		// The default of getString also covers a key that is present but mapped to null.
		if (bundle != null && bundle.containsKey("title")) {
			title = bundle.getString("title", "");
		}
		tfTitle.setText(title);
		// A CLEAR_TOP return carries no title, so the menu's name is shown instead.
		if (title.trim().equalsIgnoreCase("")) {
			tfTitle.setText(getHeader());
		}
		// Only the view and create labels change, and that text then becomes the title passed to
		// the next screen.
		if (isStockiest()) {
			tfViewLeases.setText("View Stockiest");
			tfCreateLease.setText("Create New Stockiest");
		}
	}

	/**
	 * Stockiest registrations share these screens; ApprovedStockiestMenuActivity answers true.
	 */
	protected boolean isStockiest() {
		return false;
	}

	/**
	 * Returns the navigation name of the first stored menu entry named approved_stockiest or
	 * approved_leases, depending on the mode. A null list or no match gives an empty string.
	 */
	private String getHeader() {
		List<InnerMenu> list = UMApp.getApp().getPrefs().getMenuList();
		if (list != null) {
			for (InnerMenu menu : list) {
				if (menu.getName().equalsIgnoreCase(isStockiest() ? "approved_stockiest" : "approved_leases")) {
					return menu.getNavName();
				}
			}
		}
		return "";
	}

	public void btnBackClick(View view) {
		finish();
	}

	public void onViewLeasesClick(View view) {
		openLeases(tfViewLeases.getText().toString(), null);
	}

	public void onClickMyBookmarks(View view) {
		openLeases(tfMyBookmark.getText().toString(), "bookmarked");
	}

	public void onMyCommentsClick(View view) {
		openLeases(tfMyComment.getText().toString(), "commented");
	}

	private void openLeases(String listTitle, String type) {
		// When CheckupUtils.noInternet returns true, the method stops before logging or starting
		// anything.
		if (CheckupUtils.noInternet(this)) {
			return;
		}
		// The same event name is logged in both modes and for every list entry.
		FlurryAgent.logEvent("Approved Lease - View Leases clicked");
		Intent intent = new Intent(this, ViewLeaseActivity.class);
		// The visible label becomes the next screen's title, so a relabelled stockiest entry
		// carries its new text.
		intent.putExtra("title", listTitle);
		// The plain list sends no type extra, while bookmarks, comments and pillar selection each
		// send one.
		if (type != null) {
			intent.putExtra("type", type);
		}
		if (isStockiest()) {
			intent.putExtra("searchType", "Stockiest");
		}
		startActivity(intent);
	}

	/**
	 * Opens the lease list titled Select Lease, with a string resource as its type instead of a
	 * fixed word.
	 */
	public void onPillarsClick(View view) {
		openLeases("Select Lease", getString(R.string.createeditpiller));
	}

	public void onCreateLeaseClick(View view) {
		if (CheckupUtils.noInternet(this)) {
			return;
		}
		FlurryAgent.logEvent("Approved Lease - Create Lease clicked");
		Intent intent = new Intent(this, CreateLeaseActivity.class);
		intent.putExtra("title", tfCreateLease.getText().toString());
		intent.putExtra("forStockiest", isStockiest());
		// Forwards the location this menu was started with, and forwards null when that extra is
		// absent.
		intent.putExtra(CreateLeaseActivity.EXTRA_LOCATION, (android.location.Location) getIntent().getParcelableExtra(CreateLeaseActivity.EXTRA_LOCATION));
		startActivity(intent);
	}
}
