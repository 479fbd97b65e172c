/*
 * Lets the user choose whether a road check is made with or without a royalty pass, then opens
 * NewRoadCheckingFormActivity. onCreate reads a title, a location and a quick flag from the
 * extras, and initControls shows the title. When the title is blank, it falls back to a name
 * looked up in the menu list stored in preferences. Both choice handlers forward the same extras
 * plus a "royalty_selection" value, then close this screen.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.network.result.InnerMenu;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RoyaltyPassSelectionActivity extends RoboActivity {

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	
	private Location myLocation;
	/**
	 * Starts as "" so a missing extra still reaches the blank-title fallback.
	 */
	private String title="";
	
	private boolean isForQuick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_royalty_pass_selection);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			
			if (extra.containsKey("title")) {
				title = extra.getString("title");
			} 
			
			if (extra.containsKey("extra.location")) {
				myLocation = (Location) extra.get("extra.location");
			}
			
			if (extra.containsKey(FieldAppHomeScreenActivity.EXTRA_IS_QUICK)) {
				// Read as an object and cast, so the stored value must be a Boolean.
				isForQuick = (Boolean) extra.get(FieldAppHomeScreenActivity.EXTRA_IS_QUICK);
			}
			
		}
		
		
		
		initControls();

	}

	private void initControls() {
		tfTitle.setText(title);
		// A title of only spaces also counts as blank. For example, "  " trims to "" and is
		// replaced by getHeader's result.
		if(title.toString().trim().equalsIgnoreCase("")){
			tfTitle.setText(getHeader());
		}
	}
	
	/**
	 * Returns the top-level menu's nav name only when the path "mine_road_checking" → "my_stuff" →
	 * "create_new_road_checking_form" exists. Each level stops at its first matching name, and the
	 * result is "" if the list is null or any step fails.
	 */
	private String getHeader(){
		String header = "";
		
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null) {
			for (InnerMenu menu : menuList) {
				// For Mineral
				if (menu.getName().equalsIgnoreCase("mine_road_checking")) {
					List<InnerMenu> list = menu.getChildMenu();
					for (InnerMenu innerMenu : list) {
						
						// This level matches the name with exact case, unlike the other two
						// levels.
						if (innerMenu.getName().equals("my_stuff")) {
							List<InnerMenu> list1 = innerMenu.getSubChildMenu();
							for (InnerMenu innerMenu1 : list1) {
								if (innerMenu1.getName().equalsIgnoreCase("create_new_road_checking_form")) {
									header = menu.getNavName();
									break;
								}
							}
							break;
						}
					}
					break;
				}
				
			}
		}
		
		return header;
	}

	public void onWithRoyaltyPass(View v) {
		Intent i = new Intent(this,NewRoadCheckingFormActivity.class);
		i.putExtra("extra.location",myLocation);
		i.putExtra("title",title);
		// The form tells the two paths apart only by this string; the other extras match
		// onWithoutRoyaltyPass.
		i.putExtra("royalty_selection", "withRoyaltyPass");
		i.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK, isForQuick);
		startActivity(i);
		// Finishing here keeps this screen off the back stack, so going back from the form skips
		// it.
		finish();
	}
	
	public void onWithoutRoyaltyPass(View v) {
		Intent i = new Intent(this,NewRoadCheckingFormActivity.class);
		i.putExtra("extra.location",myLocation);
		i.putExtra("title",title);
		i.putExtra("royalty_selection", "withoutRoyaltyPass");
		i.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK, isForQuick);
		startActivity(i);
		finish();
	}
	
	public void btnBackClick(View v) {
		onBackPressed();
	}

}
