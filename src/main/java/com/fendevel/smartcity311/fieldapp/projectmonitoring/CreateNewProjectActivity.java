/*
 * Creates, edits or deletes a project through one form screen. The intent may carry an
 * InnerProject under "data", which puts the form into edit mode. It may instead carry a
 * RecentProject under "recent_project_data", which starts a server status check that can fill
 * innerProject and run initControls again. Whether innerProject is set decides the labels, whether
 * the delete and mail buttons show, and the mode given to CreateProjectTask. Dates go from
 * setDate, fed by the picker fragment, into shared fields that onSubmitClick formats into the
 * request, and each reply is routed by its error code.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.ProjectTrackingMenuActivity;
import com.fendevel.smartcity311.fieldapp.tasks.CheckProjectStatusTask;
import com.fendevel.smartcity311.fieldapp.tasks.CreateProjectTask;
import com.fendevel.smartcity311.model.RecentProject;
import com.fendevel.smartcity311.network.result.InnerProject;
import com.fendevel.smartcity311.network.result.ProjectStatusResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

@SuppressWarnings("deprecation")
public class CreateNewProjectActivity extends RoboFragmentActivity {

	/**
	 * Used as the request code for the zone picker and as the result code that onActivityResult
	 * checks before it reads the chosen zone and ward.
	 */
	public static final int RC_GET_ZONES = 60;

	@InjectView(R.id.textSubmit) private TextView textSubmit;
	@InjectView(R.id.editProjectCode) private EditText editProjectCode;
	@InjectView(R.id.editNamwOfWork) private EditText editNamwOfWork;
	@InjectView(R.id.textExpectedDate) private TextView textExpectedDate;
	@InjectView(R.id.textWorkOrderDate) private TextView textWorkOrderDate;
	@InjectView(R.id.textZone) private TextView textZone;
	@InjectView(R.id.tfTitle) private TextView tfTitle;
	@InjectView(R.id.flCreateUpdate) private FrameLayout flCreateUpdate;
	@InjectView(R.id.flDelete) private FrameLayout flDelete;

	/**
	 * Server format, used to send dates in requests and to parse the dates of an existing project;
	 * the US locale keeps the digits ASCII whatever the device locale is.
	 */
	private DateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);
	/**
	 * Display format, used only to show dates parsed from an existing project; setDate builds the
	 * same dd-MM-yyyy text by hand.
	 */
	private DateFormat dateViewQueryFormat = new SimpleDateFormat("dd-MM-yyyy",
			Locale.US);

	/**
	 * Null until setDate or initControls fills it. While null, onSubmitClick leaves the matching
	 * request field out and the picker opens on today.
	 */
	private Date dateSelectedExpected;
	private Date dateSelectedWorkOrder;
	/**
	 * Display strings kept beside the Date fields; the request is built from the Date values, not
	 * from these.
	 */
	private String selectedExpectedDate;
	private String selectedWorkOredrDate;
	/**
	 * Filled from the project being edited or from the zone picker result, and sent in the request
	 * as they are.
	 */
	private String zoneId, wardId, zoneName, wardName;
	/**
	 * Non-null means an existing project, which selects edit and delete mode; it comes from the
	 * intent or is replaced by the status check result.
	 */
	private InnerProject innerProject;
	private RecentProject recentProject;

	/**
	 * One progress dialog shared by the submit, delete and status flows; each completion listener
	 * dismisses it if it is showing.
	 */
	private ProgressDialog pd;
	private String EXTRA_IS_REPORT = "extra.is.report";
	private CreateProjectTask createProjectTask;
	private CheckProjectStatusTask checkProjectStatusTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_project);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("data")) {
				innerProject = (InnerProject) extras.getSerializable("data");
			}
			if (extras.containsKey("recent_project_data")) {
				recentProject = (RecentProject) extras
						.getSerializable("recent_project_data");
			}
		}

		// The status check runs asynchronously, so initControls below first draws the form with
		// whatever innerProject the intent carried; the status listener calls initControls again
		// once the project info arrives.
		if (recentProject != null) {
			checkProjectStatus();
		}
		initControls();
	}

	public void onClickSendMail(View view) {

		// Reached through btnSendMail, which initControls shows only in edit mode, where
		// innerProject is set. The tracking id is sent as an empty string.
		Intent i = new Intent(CreateNewProjectActivity.this,
				ViewReportPDFActivity.class);
		i.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE,
				"project_tracking");
		i.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_ID, innerProject.getId());
		i.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_TRACKING_ID, "");
		startActivity(i);
	}

	public void onBackClick(View v) {
		finish();
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	public void btnDeleteClick(View v) {
		// Stops before any dialog appears when CheckupUtils reports no connection.
		if (noInternet()) {
			return;
		}
		// Not cancelable, so the user cannot leave mid-request; only the completion listener
		// dismisses it.
		pd = new ProgressDialog(CreateNewProjectActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage("Please wait...\nDeleting Project.");

		pd.show();
		createProjectTask = new CreateProjectTask(
				CreateNewProjectActivity.this);
		// A delete carries no form fields, so both parameter lists are null.
		createProjectTask.setNameParams(null);

		createProjectTask.setValueParams(null);

		if (innerProject != null) {
			// mode 2: delete
			createProjectTask.setMode(2);
			// The project id is set only when innerProject exists; initControls shows the delete
			// button only in that case.
			createProjectTask.setProjectId(innerProject.getId());
		}

		createProjectTask
				.setListener(new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean success, boolean canceled) {
						if (pd != null && pd.isShowing())
							pd.dismiss();
						final SimpleResult result = createProjectTask
								.getResult();
						if (!success) {

							// A failure with no error object shows nothing beyond dismissing the
							// progress dialog.
							if (result != null && result.getError() != null) {
								if (result.getError().getCode() == 104) {
									String message = result.getError()
											.getMessage();
									if (!message.startsWith("http://")
											&& !message.startsWith("https://")) {
										message = "http://" + message;
									}
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(message));
									startActivity(browserIntent);
									return;
								} else if (result.getError().getCode() == 302) {
									final AlertDialog alert = new AlertDialog(
											CreateNewProjectActivity.this);
									alert.setMessage(result.getError()
											.getMessage());
									alert.setOkButtonListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											alert.dismiss();
											UMApp.getApp().getPrefs()
													.setLogged(false);
											Intent i = new Intent(
													CreateNewProjectActivity.this,
													FieldAppHomeScreenActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(i);
											finish();
										}
									});
									alert.show();
								} else {
									AlertDialog dialog = new AlertDialog(
											CreateNewProjectActivity.this);
									dialog.setMessage(result.getError()
											.getMessage());
									dialog.show();
								}
							}
						} else {
							// Success shows the server message. On OK a local
							// "project_list_updated" broadcast lets any registered receiver react
							// before this screen closes.
							final AlertDialog alert = new AlertDialog(
									CreateNewProjectActivity.this);
							alert.setMessage(result
									.getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									alert.dismiss();
									
									Intent intent = new Intent("project_list_updated");
									LocalBroadcastManager.getInstance(CreateNewProjectActivity.this).sendBroadcast(intent);

									finish();
								}
							});

							alert.show();
						}
					}
				});
		// From Honeycomb on, execute() runs tasks one at a time on a single background thread, so
		// the thread pool lets this request run beside other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			createProjectTask.execute();
		} else {
			createProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Asks the server whether the recent project still exists and is active. No progress dialog is
	 * shown for it, though the shared one is dismissed when it completes.
	 */
	private void checkProjectStatus(){
		checkProjectStatusTask = new CheckProjectStatusTask(this);
		checkProjectStatusTask.setProjectId(recentProject.getProjectId());
		checkProjectStatusTask.setListener(new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean success,
							boolean canceled) {
						// pd is shared, so this dismisses whichever progress dialog is open at
						// that moment.
						if (pd != null && pd.isShowing())
							pd.dismiss();
						final ProjectStatusResult result = checkProjectStatusTask
								.getResult();
						if (!success) {

							if (result != null && result.getError() != null) {
								if (result.getError().getCode() == 104) {
									String message = result.getError()
											.getMessage();
									if (!message.startsWith("http://")
											&& !message.startsWith("https://")) {
										message = "http://" + message;
									}
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(message));
									startActivity(browserIntent);
									return;
								} else if (result.getError().getCode() == 302) {
									final AlertDialog alert = new AlertDialog(
											CreateNewProjectActivity.this);
									alert.setMessage(result.getError()
											.getMessage());
									alert.setOkButtonListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											alert.dismiss();
											UMApp.getApp().getPrefs()
													.setLogged(false);
											Intent i = new Intent(
													CreateNewProjectActivity.this,
													FieldAppHomeScreenActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(i);
											finish();
										}
									});
									alert.show();
								} else if (result.getError().getCode() == 412) {
									final AlertDialog alert = new AlertDialog(
											CreateNewProjectActivity.this);
									alert.setMessage(result.getError()
											.getMessage());
									alert.setOkButtonListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											alert.dismiss();
											Intent i = new Intent(
													CreateNewProjectActivity.this,
													ProjectTrackingMenuActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(i);
											finish();
										}
									});
									alert.show();
								} else {
									AlertDialog dialog = new AlertDialog(
											CreateNewProjectActivity.this);
									dialog.setMessage(result.getError()
											.getMessage());
									dialog.show();
								}
							}
						} else {
							// A "Deactive" status is checked before the deleted flag. Both send
							// the user back to the tracking menu, with a default message when the
							// server gives none.
							if(result.getStatus().equals("Deactive")){
								final AlertDialog alert = new AlertDialog(
										CreateNewProjectActivity.this);
								alert.setMessage(result.getMessage() == null ? "Project has been Deactivated" : result.getMessage());
								alert.setOkButtonListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										alert.dismiss();
										Intent i = new Intent(
												CreateNewProjectActivity.this,
												ProjectTrackingMenuActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										finish();
									}
								});

								alert.show();
							}else if(result.isDeleted()){
								final AlertDialog alert = new AlertDialog(
										CreateNewProjectActivity.this);
								alert.setMessage(result.getMessage() == null ? "Project has been Deleted" : result.getMessage());
								alert.setOkButtonListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										alert.dismiss();
										
										Intent i = new Intent(
												CreateNewProjectActivity.this,
												ProjectTrackingMenuActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										finish();
									}
								});

								alert.show();
							}else{
								// Otherwise the returned project info switches the form into edit
								// mode by running initControls again.
								innerProject = result.getProjectInfo();
								initControls();
							}
						}
					}
				});
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			checkProjectStatusTask.execute();
		} else {
			checkProjectStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	public void onSubmitClick(View v) {
		if (noInternet()) {
			return;
		}
		// checkFields returns an empty string when the form is valid, otherwise the first problem
		// found.
		final String errorMsg = checkFields();
		if (!TextUtils.isEmpty(errorMsg)) {
			final AlertDialog ad = new AlertDialog(
					CreateNewProjectActivity.this);
			ad.setMessage(errorMsg);
			ad.setOkButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ad.dismiss();
				}
			});
			ad.show();
			return;
		}
		// Names and values are two parallel lists matched by index, so each add to one must be
		// paired with an add to the other, in the same order.
		List<String> nameArray = new ArrayList<String>();

		List<String> valueArray = new ArrayList<String>();

		nameArray.add("project[name]");
		valueArray.add(editNamwOfWork.getText().toString().trim());

		nameArray.add("project[code]");
		valueArray.add(editProjectCode.getText().toString().trim());

		// In create mode initControls presets both dates to today, so they are sent. In edit mode
		// a project without a stored date leaves the field null.
		if (dateSelectedWorkOrder != null) {
			nameArray.add("project[work_order_date]");
			valueArray.add(dateQueryFormat.format(dateSelectedWorkOrder));
		}

		// The expected completion date is left out too when unset, as an edited project may lack it.
		if (dateSelectedExpected != null) {
			nameArray.add("project[expected_completion_date]");
			valueArray.add(dateQueryFormat.format(dateSelectedExpected));
		}

		// These are whatever initControls or onActivityResult last stored; checkFields only looks
		// at the zone label text.
		nameArray.add("project[zone_name]");
		valueArray.add(zoneName);

		nameArray.add("project[ward_name]");
		valueArray.add(wardName);

		nameArray.add("project[zone_id]");
		valueArray.add(zoneId);

		nameArray.add("project[ward_id]");
		valueArray.add(wardId);
		pd = new ProgressDialog(CreateNewProjectActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage("Please wait...\nCreating New Project.");
		// In edit mode the message is replaced before the dialog is shown.
		if (innerProject != null) {
			pd.setMessage("Please wait...\nUpdating Project.");
		}

		pd.show();
		createProjectTask = new CreateProjectTask(
				CreateNewProjectActivity.this);
		createProjectTask.setNameParams(nameArray);

		createProjectTask.setValueParams(valueArray);

		// With no mode set, the task keeps its default mode, which this screen uses to create a
		// new project.
		if (innerProject != null) {
			// mode 1: edit
			createProjectTask.setMode(1);
			createProjectTask.setProjectId(innerProject.getId());
		}

		createProjectTask
				.setListener(new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean success, boolean canceled) {
						if (pd != null && pd.isShowing())
							pd.dismiss();
						final SimpleResult result = createProjectTask
								.getResult();
						if (!success) {

							if (result != null && result.getError() != null) {
								if (result.getError().getCode() == 104) {
									String message = result.getError()
											.getMessage();
									if (!message.startsWith("http://")
											&& !message.startsWith("https://")) {
										message = "http://" + message;
									}
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(message));
									startActivity(browserIntent);
									return;
								} else if (result.getError().getCode() == 302) {
									final com.fendevel.smartcity311.dialogs.AlertDialog dialog = new com.fendevel.smartcity311.dialogs.AlertDialog(
											CreateNewProjectActivity.this);
									dialog.setMessage(result.getError()
											.getMessage());
									dialog.setOkButtonListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialog.dismiss();
											UMApp.getApp().getPrefs()
													.setLogged(false);
											Intent i = new Intent(
													CreateNewProjectActivity.this,
													FieldAppHomeScreenActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(i);
											finish();
										}
									});
									dialog.show();
								} else {
									AlertDialog dialog = new AlertDialog(
											CreateNewProjectActivity.this);
									dialog.setMessage(result.getError()
											.getMessage());
									dialog.show();
								}
							}
						} else {
							// On OK the screen finishes and then sends the same
							// "project_list_updated" broadcast as a delete; finish only schedules
							// the close, so the broadcast still goes out.
							final com.fendevel.smartcity311.dialogs.AlertDialog dialog = new com.fendevel.smartcity311.dialogs.AlertDialog(
									CreateNewProjectActivity.this);
							dialog.setMessage(result.getMessage());
							dialog.setOkButtonListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									finish();
									
									Intent intent = new Intent("project_list_updated");
									LocalBroadcastManager.getInstance(CreateNewProjectActivity.this).sendBroadcast(intent);
								}
							});
							dialog.show();
						}
					}
				});
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			createProjectTask.execute();
		} else {
			createProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return;
	}

	/**
	 * Checks the code, then the name, then the zone, and reports only the first failure. The zone
	 * counts as unset only while its label reads exactly "Select Zone"; any other text passes.
	 */
	public String checkFields() {
		String error = "";
		if (editProjectCode.getText().toString().trim().equals("")) {
			error = "Please Enter Project Code";
		} else if (editNamwOfWork.getText().toString().trim().equals("")) {
			error = "Please Enter Name of Work";
		} else if (textZone.getText().toString().trim().equals("Select Zone")) {
			error = "Please Select Zone/Proj.";
		}
		return error;
	}

	/**
	 * Runs from onCreate and again after a successful status check. Create mode presets both dates
	 * to today; edit mode copies the project into the form and shows the delete and mail buttons.
	 */
	void initControls() {
		if (innerProject == null) {
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			setDate(year, month, day, "expected");
			setDate(year, month, day, "workorder");

			textSubmit.setText("Create New Project");
		} else {
			tfTitle.setText("Edit Project");
			zoneName = innerProject.getZoneName();
			wardName = innerProject.getWardName();
			zoneId = innerProject.getZoneId();
			wardId = innerProject.getWardId();
			// The "zone (ward)" label matches what onActivityResult writes, so checkFields treats
			// the zone as chosen.
			textZone.setText(zoneName + " (" + wardName + ")");
			textZone.setTextColor(getResources().getColor(
					R.color.road_work_selected_text_color));

			textSubmit.setText("Update Project");
			// Server dates arrive as yyyy-MM-dd and are shown as dd-MM-yyyy. A ParseException
			// skips any date not yet handled, but the code and name below are still filled.
			try {
				if (innerProject.getWorkOrderDate() != null) {
					dateSelectedWorkOrder = dateQueryFormat.parse(innerProject
							.getWorkOrderDate());
					selectedWorkOredrDate = dateViewQueryFormat
							.format(dateSelectedWorkOrder);
					textWorkOrderDate.setText(selectedWorkOredrDate);
					textWorkOrderDate.setTextColor(getResources().getColor(
							R.color.road_work_selected_text_color));
				}
				if (innerProject.getExpectedCompletionDate() != null) {
					dateSelectedExpected = dateQueryFormat.parse(innerProject
							.getExpectedCompletionDate());
					selectedExpectedDate = dateViewQueryFormat
							.format(dateSelectedExpected);
					textExpectedDate.setText(selectedExpectedDate);
					textExpectedDate.setTextColor(getResources().getColor(
							R.color.road_work_selected_text_color));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			editProjectCode.setText(innerProject.getCode());
			editNamwOfWork.setText(innerProject.getName());
			flDelete.setVisibility(View.VISIBLE);
			findViewById(R.id.btnSendMail).setVisibility(View.VISIBLE);
		}
		flCreateUpdate.setVisibility(View.GONE);
	}

	/**
	 * Stores a picked date. A type of "expected" sets the expected completion date and any other
	 * value sets the work order date; month is zero-based, as in Calendar.
	 */
	void setDate(int year, int month, int day, String type) {
		// Only year, month and day are set, so the stored Date keeps the current time of day;
		// requests format only the date part.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		String dayStr = "";
		String monthStr = "";

		// Pads by hand. Day 5 with month index 8 becomes "05-09-" followed by the year; the month
		// test uses 9 because index 8 shows as "09".
		if (day < 10) {
			dayStr = "0" + day;
		} else {
			dayStr = "" + day;
		}

		if (month < 9) {
			monthStr = "0" + (month + 1);
		} else {
			monthStr = "" + (month + 1);
		}
		if (type.toString().equals("expected")) {
			dateSelectedExpected = cal.getTime();
			selectedExpectedDate = dayStr + "-" + monthStr + "-" + year;
			textExpectedDate.setText(selectedExpectedDate);
			textExpectedDate.setTextColor(getResources().getColor(
					R.color.road_work_selected_text_color));
		} else {
			dateSelectedWorkOrder = cal.getTime();
			selectedWorkOredrDate = dayStr + "-" + monthStr + "-" + year;
			textWorkOrderDate.setText(selectedWorkOredrDate);
			textWorkOrderDate.setTextColor(getResources().getColor(
					R.color.road_work_selected_text_color));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the four extras only when the returned result code equals RC_GET_ZONES; any other
		// result leaves the current zone and ward unchanged.
		if (resultCode == RC_GET_ZONES) {
			zoneId = data.getExtras().getString("zone_id");
			wardId = data.getExtras().getString("ward_id");
			zoneName = data.getExtras().getString("zone_name");
			wardName = data.getExtras().getString("ward_name");

			textZone.setText(zoneName + " (" + wardName + ")");
			textZone.setTextColor(getResources().getColor(
					R.color.road_work_selected_text_color));
		}
	}

	/**
	 * Picks the zone and ward (SingleZoneSelectionActivity answers RC_GET_ZONES), starting from the
	 * current one when the project has it.
	 */
	public void onZoneClick(View v) {
		Intent intent = new Intent(this, SingleZoneSelectionActivity.class);
		if (zoneId != null)
			intent.putExtra("zone_id", zoneId);
		if (wardId != null)
			intent.putExtra("ward_id", wardId);
		startActivityForResult(intent, RC_GET_ZONES);
	}

	/**
	 * The expected completion date or, from any other view, the work order date.
	 */
	public void showDatePickerDialog(View v) {
		new DatePickerFragment().show(getSupportFragmentManager(),
				v.getId() == R.id.textExpectedDate ? "expected" : "workorder");
	}

	/**
	 * Static, as AndroidX requires of a fragment; it reads and writes the date fields of the
	 * activity it is shown in.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar calendar = Calendar.getInstance();
			// The fragment tag, set by showDatePickerDialog, picks which activity field seeds the
			// dialog; with no stored date the calendar stays on today.
			if (getTag().toString().equals("expected")) {
				if (((CreateNewProjectActivity) getActivity()).dateSelectedExpected != null)
					calendar.setTime(((CreateNewProjectActivity) getActivity()).dateSelectedExpected);
			} else {
				if (((CreateNewProjectActivity) getActivity()).dateSelectedWorkOrder != null)
					calendar.setTime(((CreateNewProjectActivity) getActivity()).dateSelectedWorkOrder);
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// Calendar months are zero-based, as DatePickerDialog expects, so the values pass
			// through unchanged.
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * Hands the picked date back with the same tag, so setDate updates the field the dialog
		 * was opened for.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			((CreateNewProjectActivity) getActivity()).setDate(year, month, day, getTag());
		}
	}

}
