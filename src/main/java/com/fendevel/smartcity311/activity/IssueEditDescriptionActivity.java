/*
 * Edits an issue's title, description and manual address on one screen, prefilled from the
 * launching intent and handed back as the activity result. onCreate fills the three fields. It
 * then looks up a saved module action that decides whether the address field is shown. Finally it
 * focuses the field named by the requested content type and opens the keyboard. On done,
 * checkFields runs first: a non-empty message is shown in a dialog and nothing is returned.
 * Otherwise all three texts go back with RESULT_OK, while cancel finishes without result data.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.ModuleAction;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class IssueEditDescriptionActivity extends RoboActivity {

	/**
	 * Values for EXTRA_CONTENT_TYPE; any value other than CONTENT_TITLE or CONTENT_DESCRIPTION
	 * focuses the manual address field.
	 */
	public static final int CONTENT_TITLE = 0;
	public static final int CONTENT_DESCRIPTION = 1;
	public static final int CONTENT_MANUAL_ADDRESS = 2;
	/**
	 * The same keys are used for input and output, so the caller reads the edited text back under
	 * the keys it sent.
	 */
	public static final String EXTRA_ISSUE_DESCRIPTION = "extra.issue.description";
	public static final String EXTRA_ISSUE_TITLE = "extra.issue.title";
	public static final String EXTRA_ISSUE_MANUAL_ADDRESS = "extra.issue.manual.address";
	public static final String EXTRA_CONTENT_TYPE = "extra.content.type";

	@InjectView(R.id.edDescription)
	private EditText edDescription;
	@InjectView(R.id.edTitle)
	private EditText edTitle;
	
	@InjectView(R.id.edManualAddress)
	private EditText edManualAddress;
	
	/**
	 * Set only when checkManualAddress finds a match; while null, the address field keeps its
	 * layout visibility.
	 */
	private ModuleAction manualAddressAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_edit_description);

		String description = getIntent().getExtras().getString(EXTRA_ISSUE_DESCRIPTION);
		String title = getIntent().getExtras().getString(EXTRA_ISSUE_TITLE);
		// Bundle.getInt returns 0 when the extra is absent, which equals CONTENT_TITLE, so the
		// title gets focus by default.
		int type = getIntent().getExtras().getInt(EXTRA_CONTENT_TYPE);
		String manualAddress = getIntent().getExtras().getString(EXTRA_ISSUE_MANUAL_ADDRESS);
		
		edTitle.setText(title);
		edDescription.setText(description);
		edManualAddress.setText(manualAddress);
		
		// Must run before setManualAddressVisiblity, which reads the action this call stores.
		checkManualAddress();
		setManualAddressVisiblity();
		
		if (type == CONTENT_TITLE)
			edTitle.requestFocus();
		else if(type == CONTENT_DESCRIPTION)
			edDescription.requestFocus();
		else edManualAddress.requestFocus();

		// Shows the soft keyboard on whichever field just requested focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Searches the saved module actions, ignoring case, for a "fieldreport" module and then for
	 * its "manual_address" field. The break leaves only the inner loop, so if several fieldreport
	 * modules match, the last one wins.
	 */
	private void checkManualAddress() {
		List<ModuleAction> mActions=UMApp.getApp().getPrefs().getModuleWiseAction();
		
		if(mActions!=null)
		{
			for (ModuleAction m : mActions) {
				if(m.getCode()!=null && m.getCode().equalsIgnoreCase("fieldreport"))
				{
					for (ModuleAction ma : m.getFields()) {
						if(ma.getCode()!=null && ma.getCode().equalsIgnoreCase("manual_address"))
						{
							manualAddressAction=ma;
							break;
						}
					}
				}
			}
		}
	}

	private void setManualAddressVisiblity() {
		
		if(manualAddressAction!=null)
			edManualAddress.setVisibility(manualAddressAction.is_visible()? View.VISIBLE:View.GONE);
	}

	public void btnCancelClick(View v) {
		finish();
	}

	/**
	 * All three texts are returned, including the address when its field is hidden.
	 */
	public void btnDoneClick(View v) {
		String checkFields=checkFields();
		
		if(!TextUtils.isEmpty(checkFields))
		{
			AlertDialog dialog = new AlertDialog(this);
			dialog.setMessage(checkFields);
			dialog.show();
			return;
		}
		
		Intent data = new Intent();
		data.putExtra(EXTRA_ISSUE_DESCRIPTION, edDescription.getText().toString());
		data.putExtra(EXTRA_ISSUE_TITLE, edTitle.getText().toString());
		data.putExtra(EXTRA_ISSUE_MANUAL_ADDRESS, edManualAddress.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}

	private String checkFields() {
		
		return "";
	}
}
