/*
 * A single-field editor for an issue title: the field is prefilled from EXTRA_ISSUE_TITLE,
 * confirming returns the text under the same key with RESULT_OK, and cancel finishes without
 * setting a result.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fendevel.smartcity311.R;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class IssueTitleActivity extends RoboActivity {

	public static final String EXTRA_ISSUE_TITLE = "extra.issue.title";

	@InjectView(R.id.edContent)
	private EditText edContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_title);

		String title = getIntent().getExtras().getString(EXTRA_ISSUE_TITLE);
		edContent.setText(title);
	}

	public void btnCancelClick(View v) {
		finish();
	}

	/**
	 * Confirm path. The current text, empty if the user cleared it, is returned under the key it
	 * arrived with.
	 */
	public void btnDoneCancel(View v) {
		Intent data = new Intent();
		data.putExtra(EXTRA_ISSUE_TITLE, edContent.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
