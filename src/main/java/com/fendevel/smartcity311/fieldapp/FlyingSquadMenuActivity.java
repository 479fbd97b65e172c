/*
 * Shows the flying squad menu, whose title and rows come from the menu tree stored in app
 * preferences, and opens the order screens. onCreate reads an optional location and title from the
 * intent extras, then initControls sets the title, walks the menu tree to show or hide the order
 * rows, and falls back to the fs_order menu's nav name when no title was given. Each click handler
 * starts an order screen and usually passes the clicked row's label as that screen's title.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.flyingsquad.CreateFSOrderActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.ViewFSOrderActivity;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.Iterator;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Screen to open options of flying squad
 */
public class FlyingSquadMenuActivity extends RoboActivity {

	private String EXTRA_IS_REPORT = "extra.is.report";

	public final String EXTRA_LOCATION = "extra.location";

	private String EXTRA_IS_CREATE_LEASE = "extra.is.for.create.lease";

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	/**
	 * Stays null when the caller passes no EXTRA_LOCATION; the shown code only stores it.
	 */
	private Location location = null;

	public int RC_GPS = 40;

	private YesNoDialog noLocationDlg;

	@InjectView(R.id.llCreateFSOrder)
	private LinearLayout llCreateFSOrder;

	@InjectView(R.id.tvCreateFSOrder)
	private TypefaceTextView tvCreateFSOrder;

	@InjectView(R.id.llFSOrder)
	private LinearLayout llFSOrder;

	@InjectView(R.id.tvFSOrder)
	private TypefaceTextView tvFSOrder;

	@InjectView(R.id.tfStaffFSOrder)
	private TypefaceTextView tfStaffFSOrder;

	@InjectView(R.id.llStaffFSOrder)
	private LinearLayout llStaffFSOrder;

	/**
	 * Defaults to empty so initControls can tell that no title was passed in.
	 */
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flying_squad_menu);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			/**
			 * Location passed in by the calling screen
			 */
			if (extras.containsKey(EXTRA_LOCATION)) {

				location = extras.getParcelable(EXTRA_LOCATION);
			}

			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}
		}
		initControls();
	}

	void initControls() {
		tfTitle.setText(title);
		setMenuList();
		// This runs after setMenuList. A blank or whitespace-only title is replaced by the
		// fs_order nav name, which is itself empty when no menu matches.
		if (title.toString().trim().equalsIgnoreCase("")) {
			tfTitle.setText(getHeader());
		}
	}

	/**
	 * Returns the nav name of the first top-level menu named fs_order, ignoring case, or an empty
	 * string when the list is null or nothing matches.
	 */
	private String getHeader() {
		String header = "";
		List<InnerMenu> menus = UMApp.getApp().getPrefs().getMenuList();
		if (menus != null) {
			for (InnerMenu menu : menus) {
				if (menu.getName().equalsIgnoreCase("fs_order")) {
					header = menu.getNavName();
					return header;
				}

			}
		}

		return header;
	}

	void setMenuList() {
		List<InnerMenu> list = UMApp.getApp().getPrefs().getMenuList();
		if (list != null) {
			for (InnerMenu menu : list) {
				if (menu.getName().equals("fs_order")) {
					for (InnerMenu subMenu : menu.getChildMenu()) {
						if (subMenu.getName().equals("staff_fs_order")) {
							setVisibilityOfLayout(llStaffFSOrder,
									tfStaffFSOrder, subMenu);
							// The two order rows are configured only while staff_fs_order is
							// visible. When it is hidden, they keep the visibility and text set in
							// the layout.
							if (subMenu.isVisible() == 1) {
								for (InnerMenu sub : subMenu.getSubChildMenu()) {
									if (sub.getName().equalsIgnoreCase(
											"fs_orders")) {
										setVisibilityOfLayout(llFSOrder,
												tvFSOrder, sub);
									} else if (sub.getName().equalsIgnoreCase(
											"create_new_fs_order")) {
										setVisibilityOfLayout(
												llCreateFSOrder,
												tvCreateFSOrder, sub);
									}

								}
							}

						}
					}
				}
			}
		}

	}

	private void setVisibilityOfLayout(LinearLayout mainLayout,
			TypefaceTextView title, InnerMenu menu) {
		// The flag is an int, and only 1 counts as visible. A visible row gets the menu's nav name
		// as its label. Any other value sets GONE, so the row takes no space.
		if (menu.isVisible() == 1) {
			mainLayout.setVisibility(View.VISIBLE);
			title.setText(menu.getNavName());
		} else {
			mainLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * On click of flying squad orders, ViewFSOrderActivity will get open
	 */
	public void onStaffFieldReportsClick(View view) {

		Intent i = new Intent(FlyingSquadMenuActivity.this,
				ViewFSOrderActivity.class);
		// Passes the label that setVisibilityOfLayout set from the menu, so the list screen's
		// title matches the row the user tapped.
		i.putExtra("title", tvFSOrder.getText().toString());
		startActivity(i);
	}

	/**
	 * On click of Back Button, this screen gets closed
	 */
	public void onBackClick(View view) {
		finish();
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	public void onCreateFSOrder(View view) {
		Intent intent = new Intent(FlyingSquadMenuActivity.this,
				CreateFSOrderActivity.class);

		intent.putExtra("title", tvCreateFSOrder.getText().toString());
		startActivity(intent);

	}

	public void onMyFSOrdersClick(View view) {
		Intent i = new Intent(FlyingSquadMenuActivity.this,
				ViewFSOrderActivity.class);
		// Opens the same list screen as the staff reports row, but with assign_to_me set and no
		// title extra.
		i.putExtra("assign_to_me", true);
		startActivity(i);

	}

}
