/*
 * An officer's complaint form that loads the category list from the local database, reloads the
 * sub-category list each time the category changes, and collects photo paths returned by
 * CamActivity. On submit it checks the form, takes the last GPS fix if there is one, and sends
 * everything on a background task. The task's result then comes back to onComplaintSent, which
 * shows a dialog. The two category lists line up with their spinners by position, so the spinner
 * selections index straight into them when the request is built.
 */
package com.fendevel.smartcity311.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.adapter.ComplaintAttachmentAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An officer files a citizen's complaint: the complainant's name and mobile, a category and
 * sub-category from the synced tables, a description and address, and photos picked through
 * CamActivity (listed by ComplaintAttachmentAdapter). It is sent with WebService.createComplaint
 * and becomes a citizen issue that carries the complainant's name.
 */
public class CreateComplaintActivity extends Activity {

	/**
	 * Request code that lets onActivityResult tell the CamActivity result apart from any other.
	 */
	private static final int RC_GET_ATTACHMENT = 31;

	private TextView tfTitle;
	private EditText edComplainantName;
	private EditText edComplainantMobile;
	private Spinner spCategory;
	private Spinner spSubCategory;
	private EditText edDescription;
	private EditText edAddress;
	private RecyclerView rvAttachments;

	/**
	 * Filled once in onCreate; its order matches the spinner entries, so a spinner position is
	 * also an index into this list.
	 */
	private List<RequestType> listCategories = new ArrayList<RequestType>();
	/**
	 * Replaced on every category change and kept in the same order as spSubCategory's entries.
	 */
	private List<SubRequestType> listSubCategories = new ArrayList<SubRequestType>();
	/**
	 * The adapter is given this same list, so every add or remove here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> listAttachments = new ArrayList<String>();
	private ComplaintAttachmentAdapter attachmentAdapter;
	/**
	 * Kept in a field so the completion listener can read the task's result; each submit replaces
	 * it.
	 */
	private CreateComplaintTask createComplaintTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_complaint);

		tfTitle = (TextView) findViewById(R.id.tfTitle);
		edComplainantName = (EditText) findViewById(R.id.edComplainantName);
		edComplainantMobile = (EditText) findViewById(R.id.edComplainantMobile);
		spCategory = (Spinner) findViewById(R.id.spCategory);
		spSubCategory = (Spinner) findViewById(R.id.spSubCategory);
		edDescription = (EditText) findViewById(R.id.edDescription);
		edAddress = (EditText) findViewById(R.id.edAddress);
		rvAttachments = (RecyclerView) findViewById(R.id.rvAttachments);

		Bundle extras = getIntent().getExtras();
		// An optional title from the caller replaces the layout's title.
		if (extras != null && extras.containsKey("extra_title")) {
			tfTitle.setText(extras.getString("extra_title"));
		}

		// If the query fails the list stays empty, the spinner has no selection, and the check in
		// onSubmitClick blocks sending.
		try {
			listCategories = UMApp.getApp().getDbHelper().getAll(RequestType.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		List<String> names = new ArrayList<String>();
		for (RequestType requestType : listCategories) {
			names.add(requestType.getName());
		}
		spCategory.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		// A spinner with items reports position 0 as selected once it is laid out, so the first
		// category's sub-categories load without the user touching it.
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadSubCategories(listCategories.get(position).getCategoryId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A delete removes the path at that row's position, so rows and list entries must stay in
		// the same order.
		attachmentAdapter = new ComplaintAttachmentAdapter(this, listAttachments, new ComplaintAttachmentAdapter.ClickInterface() {
			@Override
			public void onDeleteClick(int position) {
				listAttachments.remove(position);
				attachmentAdapter.notifyDataSetChanged();
			}
		});
		rvAttachments.setLayoutManager(new LinearLayoutManager(this));
		rvAttachments.setAdapter(attachmentAdapter);
	}

	/**
	 * Loads the sub-request rows whose parent_cat_id equals the chosen category id, and falls back
	 * to an empty list on failure. Setting a new adapter resets the sub-category selection to the
	 * first entry, or to none when the list is empty.
	 */
	private void loadSubCategories(int categoryId) {
		try {
			listSubCategories = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder()
					.where().eq("parent_cat_id", categoryId).query();
		} catch (SQLException e) {
			e.printStackTrace();
			listSubCategories = new ArrayList<SubRequestType>();
		}
		List<String> names = new ArrayList<String>();
		for (SubRequestType subRequestType : listSubCategories) {
			names.add(subRequestType.getName());
		}
		spSubCategory.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
	}

	public void btnBackClick(View v) {
		finish();
	}

	public void onAddAttachmentClick(View v) {
		Intent intent = new Intent(this, CamActivity.class);
		// Opens CamActivity in its comment-attachment mode; it hands the picture back as
		// "extra.path".
		intent.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
		startActivityForResult(intent, RC_GET_ATTACHMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries a path adds a row; a cancel leaves the list as it is.
		if (requestCode == RC_GET_ATTACHMENT && resultCode == RESULT_OK && data != null && data.getExtras() != null
				&& data.getExtras().getString("extra.path") != null) {
			listAttachments.add(data.getExtras().getString("extra.path"));
			attachmentAdapter.notifyDataSetChanged();
		}
	}

	public void onSubmitClick(View v) {
		// Stops here when CheckupUtils.noInternet reports that there is no connection.
		if (CheckupUtils.noInternet(this))
			return;

		// The checks run in order and only the first one that fails is shown; mobile and address
		// are not checked and may be sent empty.
		String message = null;
		if (TextUtils.isEmpty(edComplainantName.getText().toString().trim())) {
			message = "Please enter the complainant's name.";
		} else if (spCategory.getSelectedItemPosition() < 0 || spSubCategory.getSelectedItemPosition() < 0) {
			message = "Please select a category and a sub-category.";
		} else if (TextUtils.isEmpty(edDescription.getText().toString().trim())) {
			message = "Please enter a description.";
		}
		if (message != null) {
			AlertDialog alert = new AlertDialog(this);
			alert.setMessage(message);
			alert.show();
			return;
		}

		// Uses the last known GPS fix without waiting for a new one. When there is no fix, or a
		// SecurityException says location permission is missing, the complaint is sent with a null
		// location.
		LatLng location = null;
		try {
			Location lastKnown = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastKnown != null)
				location = new LatLng(lastKnown.getLatitude(), lastKnown.getLongitude());
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		// The attachment paths are copied, so removing a row after submitting does not change what
		// is uploaded.
		createComplaintTask = new CreateComplaintTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				onComplaintSent(success, createComplaintTask.getResult());
			}
		}, edComplainantName.getText().toString().trim(), edComplainantMobile.getText().toString().trim(),
				listCategories.get(spCategory.getSelectedItemPosition()).getCategoryId(),
				listSubCategories.get(spSubCategory.getSelectedItemPosition()).getSubCategoryId(),
				edDescription.getText().toString().trim(), edAddress.getText().toString().trim(), location,
				new ArrayList<String>(listAttachments));
		// The thread-pool executor lets this task run beside other AsyncTasks instead of waiting
		// in the default serial queue.
		createComplaintTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void onComplaintSent(boolean success, SimpleResult result) {
		// No dialog is shown once the screen is already closing.
		if (isFinishing())
			return;
		final AlertDialog alert = new AlertDialog(CreateComplaintActivity.this);
		alert.setTitle(getString(R.string.app_name));
		if (success) {
			FlurryAgent.logEvent("Create Complaint - Complaint Submitted");
			alert.setMessage("The complaint has been submitted.");
			// After a successful send, pressing OK also closes the form.
			alert.setOkButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					finish();
				}
			});
		} else if (result != null && result.getError() != null && result.getError().getCode() == 302) {
			// Error code 302 is treated as an ended session: OK clears the logged-in flag and
			// returns to StartActivity.
			alert.setMessage(result.getError().getMessage());
			alert.setOkButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UMApp.getApp().getPrefs().setLogged(false);
					Intent intent = new Intent(CreateComplaintActivity.this, StartActivity.class);
					// CLEAR_TOP removes the activities above StartActivity if it is already in the
					// stack, so the user cannot go back into the form.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			});
		} else if (result != null && result.getError() != null && result.getError().getMessage() != null) {
			// For other failures the server's message is shown, and a generic text when there is
			// none.
			alert.setMessage(result.getError().getMessage());
		} else {
			alert.setMessage("Could not submit the complaint.");
		}
		alert.show();
	}

	/**
	 * Sends the complaint through WebService.createComplaint.
	 */
	private static class CreateComplaintTask extends NetworkTask {
		/**
		 * The form values as they were at submit time, so later edits do not change this request.
		 */
		private final String complainantName;
		private final String complainantMobile;
		private final int category;
		private final int subCategory;
		private final String description;
		private final String address;
		private final LatLng location;
		private final List<String> attachments;
		/**
		 * Stays null when the call throws.
		 */
		private SimpleResult result;

		CreateComplaintTask(Context context, NetworkTaskListener listener, String complainantName, String complainantMobile, int category,
							int subCategory, String description, String address, LatLng location,
							List<String> attachments) {
			// The base task is given the "please wait" text as its progress message.
			super(context, context.getString(R.string.msg_please_wait), listener);
			this.complainantName = complainantName;
			this.complainantMobile = complainantMobile;
			this.category = category;
			this.subCategory = subCategory;
			this.description = description;
			this.address = address;
			this.location = location;
			this.attachments = attachments;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				result = new WebService().createComplaint(complainantName, complainantMobile, category, subCategory,
						description, address, location, attachments);
				// Counts as success only when a result came back and reports success.
				return result != null && result.isSuccess();
			} catch (NetworkException e) {
				// The failure returns false with result still null, so onComplaintSent shows the
				// generic message.
				e.printStackTrace();
			}
			return false;
		}

		SimpleResult getResult() {
			return result;
		}
	}
}
