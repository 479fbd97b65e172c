/*
 * Shows three display toggles (rating, comment, follow) for the SettingsFilter held by UMApp, and
 * saves that filter through the database helper when the back button handler runs. onCreate copies
 * the filter's flags into the checkboxes, and each click handler flips one flag, marks the filter
 * changed, then mirrors the new value into its checkbox.
 */
package com.fendevel.smartcity311.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.SettingsFilter;
import com.fendevel.smartcity311.utils.LogTag;

import java.sql.SQLException;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SettingsActivity extends RoboActivity {
	@InjectView(R.id.cbDisplayRatingissue) private CheckBox cbDisplayRatingissue;
	@InjectView(R.id.cbDisplayComment) private CheckBox cbDisplayComment;
	@InjectView(R.id.cbDisplayFollow) private CheckBox cbDisplayFollow;
	
	/**
	 * Fetched once in onCreate; the click handlers change this object directly instead of keeping
	 * a copy.
	 */
	private SettingsFilter settingsFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		
		settingsFilter = UMApp.getApp().getSettingsFilter();
		
		cbDisplayRatingissue.setChecked(settingsFilter.isDisplayRating());
		cbDisplayComment.setChecked(settingsFilter.isDisplayComment());
		cbDisplayFollow.setChecked(settingsFilter.isDisplayFollow());
	}
	
	public void btnBackClick(View view) {
		UMApp app = UMApp.getApp();
		
		// Writes only when a handler set the changed flag; the flag is cleared afterwards even
		// when createOrUpdate throws, since the SQLException is only logged.
		if (app.getSettingsFilter().isChanged()) {
			try {
				app.getDbHelper().createOrUpdate(app.getSettingsFilter());
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
			}
			
			app.getSettingsFilter().setChanged(false);
		}
		
		finish();
	}
	
	public void DisplayRatingissueClick(View view){
		settingsFilter.setChanged(true);
		// The checkbox is set from the filter after the flip, so the box shows the model's value
		// rather than its own toggled state.
		settingsFilter.setDisplayRating(!settingsFilter.isDisplayRating());

		cbDisplayRatingissue.setChecked(settingsFilter.isDisplayRating());
	}
	
	public void DisplayCommentClick(View view){
		settingsFilter.setChanged(true);
		settingsFilter.setDisplayComment(!settingsFilter.isDisplayComment());

		cbDisplayComment.setChecked(settingsFilter.isDisplayComment());
	}
	
	public void DisplayFollowClick(View view){
		settingsFilter.setChanged(true);
		settingsFilter.setDisplayFollow(!settingsFilter.isDisplayFollow());

		cbDisplayFollow.setChecked(settingsFilter.isDisplayFollow());
		
	}
	
	
	
	
}
