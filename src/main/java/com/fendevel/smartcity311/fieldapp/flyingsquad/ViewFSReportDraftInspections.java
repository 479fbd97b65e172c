/*
 * Shows the inspection report drafts kept in the local database, and lets the user attach an FS
 * order to each, delete drafts, and send a chosen set to the server. Sending runs as a chain:
 * onSyncReports fills listSelectedForms with the checked drafts, and syncReports uploads the head
 * of that list. When an upload finishes, deleteIssues (success) or handleError (failure) removes
 * that head, bumps successfullyUploaded or errorInUploading, and calls syncReports(0) again until
 * their sum reaches totalSize, then shows a summary. The adapter draws rows straight from
 * listCheckingForms, so each change to that list is followed by notifyDataSetChanged. The order
 * picker is opened for a result, and its answer is written to the row remembered in
 * lastFSOrderPosition.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.model.FSReport;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreateFSReportTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.JSONParser;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class ViewFSReportDraftInspections extends RoboFragmentActivity {

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.tfTitleFull)
	private TextView tfTitleFull;

	@InjectView(R.id.btnSubmit)
	private TextView btnSubmit;

	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;

	/**
	 * Every draft shown in the list; FormAdapter indexes it directly by row position, and synced
	 * or deleted drafts are removed from it.
	 */
	private List<FSReport> listCheckingForms;
	/**
	 * Queue of drafts still to upload in the current sync run; each finished report is removed, so
	 * the next one is always at index 0.
	 */
	private List<FSReport> listSelectedForms;
	/**
	 * Progress dialog shared by the whole upload chain; whether it is still showing decides if a
	 * run may continue and if the summary alert appears.
	 */
	private ProgressDialog pd;
	private FormAdapter mFormAdapter;

	@InjectView(R.id.lvForm)
	private ListView lvForm;
	private SimpleDateFormat showDateFormat = new SimpleDateFormat("dd-MM-yyyy");

	public String EXTRA_REPORT_DRAFT = "extra.report.draft";
	public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
	private String type = "";

	public String EXTRA_TYPE = "extra.type";

	@InjectView(R.id.btnSelectAll)
	private TextView tvDoneSelect;

	/**
	 * When true, rows show checkboxes instead of delete icons and the submit button is visible.
	 */
	boolean isInEditMode = false;
	private boolean isInSelectioMode;
	/**
	 * totalSize is fixed when a sync run is confirmed; the chain continues while
	 * successfullyUploaded + errorInUploading is below it and ends when the sum equals it.
	 */
	private int totalSize = 0, successfullyUploaded = 0, errorInUploading = 0;

    /**
     * Request code for the FS order picker, matched again in onActivityResult.
     */
    public static final int RC_GET_FS_ORDER = 90;

	private String title = "";

	private CreateFSReportTask createFSReportTask;
    private int lastErrorItemClicked = 0;
    /**
     * Row whose order title was tapped; it is saved in the instance state so the picker's answer
     * still reaches the right row if the activity is recreated meanwhile.
     */
    private int lastFSOrderPosition;

    @SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending picker row before any result can be delivered.
		if (savedInstanceState != null) {
			lastFSOrderPosition = savedInstanceState.getInt("lastFSOrderPosition", 0);
		}
		setContentView(R.layout.activity_view_reports_draft);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The title extra is optional; without it the header stays empty.
			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}

		}

		// Fields marked InjectView are filled once setContentView has run, so InitControls must
		// come after it.
		InitControls();

	}

	void InitControls() {

		tfTitle.setText(title);
		tfTitleFull.setText(R.string.i_FSReportDraft);
		// The shared layout's label suits the screens that start with every draft selected; this one
		// starts outside selection mode.
		tvDoneSelect.setText(R.string.select_all);

		try {
			// Loads every stored draft, ordered by its date column.
			listCheckingForms = UMApp.getApp().getDbHelper().getAllOrdered(FSReport.class, "date", false);

			// The empty placeholder shows both when loading returned null and when it returned no
			// rows.
			lNoIssues.setVisibility(listCheckingForms != null && listCheckingForms.size() > 0 ? View.GONE : View.VISIBLE);
			if (listCheckingForms != null && listCheckingForms.size() != 0) {
					tvDoneSelect.setVisibility(View.VISIBLE);
					// Drafts without an FS order cannot be sent: they get an error message (which
					// shows the error icon) and are left unselected, while every other draft
					// starts selected.
					for (FSReport draftReports : listCheckingForms) {
						if(draftReports.getFsorder_id() == null || TextUtils.isEmpty(draftReports.getFsorder_id())) {
							draftReports.setErrorMessage(getString(R.string.alert_please_select_fs_order));
							draftReports.setIsSelected(false);
						}
						else
							draftReports.setIsSelected(true);
					}
			} else {
				tvDoneSelect.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mFormAdapter = new FormAdapter();
		lvForm.setAdapter(mFormAdapter);
	}

	public void onSelectClick(View view) {
		// Leaving edit mode keeps the current selections but hides the submit button.
		if (isInEditMode) {
			isInEditMode = false;
			btnSubmit.setVisibility(View.GONE);
			tvDoneSelect.setText(getString(R.string.select_all));

		} else {
			isInEditMode = true;

			// Entering edit mode resets the selection with the same rule used at startup, so
			// checkbox changes made earlier are overwritten.
			for (FSReport draftReports : listCheckingForms) {
					if(draftReports.getFsorder_id() == null || TextUtils.isEmpty(draftReports.getFsorder_id())) {
						draftReports.setErrorMessage(getString(R.string.alert_please_select_fs_order));
						draftReports.setIsSelected(false);
					}
					else
					draftReports.setIsSelected(true);
			}

			btnSubmit.setVisibility(View.VISIBLE);
			tvDoneSelect.setText(getString(R.string.done));
		}

		// Redraw so getView swaps delete icons and checkboxes according to the new mode.
		mFormAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("lastFSOrderPosition", lastFSOrderPosition);
	}

	public void backClick(View view) {
		finish();
	}

	private void showAlert(String message) {
		AlertDialog dialog = new AlertDialog(this);
		dialog.setMessage(message);
		dialog.show();
	}

	private void DeleteDialog(final int position, final String type) {

		final YesNoDialog dlg = new YesNoDialog(this);
		dlg.setTitle(R.string.delete_form);
		dlg.setMessage(R.string.delete_this_reports_message);
		dlg.setLeftText(R.string.no);
		dlg.setRightText(R.string.yes);
		dlg.setLeftButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.setRightButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// true marks a user deletion, so position indexes listCheckingForms.
				deleteIssues(position, true);
			}
		});
		dlg.show();
	}

	@SuppressLint("NewApi")
	private void deleteIssues(final int pos, final boolean isDeletedByUser) {
		Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		animation.setDuration(500);
		if (!isDeletedByUser)
			RemoveFromAllReportList(listSelectedForms.get(pos).getId(), animation);
		else {
			View view = UMApp.getViewByPosition(pos, lvForm);
			if (view != null)
				view.startAnimation(animation);
		}

		// The removal waits for the animation's duration (500 ms), so the row slides out before
		// the list shifts under it.
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String recordId = null;
						if (isDeletedByUser) {
							recordId = String.valueOf(listCheckingForms.get(pos).getId());
							listCheckingForms.remove(pos);
							mFormAdapter.notifyDataSetChanged();
						} else if (listSelectedForms != null) {
							recordId = String.valueOf(listSelectedForms.get(pos).getId());
							listSelectedForms.remove(pos);
							mFormAdapter.notifyDataSetChanged();
							// Example: with totalSize 3, the first success gives 1 + 0 < 3 and the
							// next upload starts, while the third gives 3 == 3 and the summary
							// appears.
							successfullyUploaded += 1;

							if (successfullyUploaded + errorInUploading < totalSize) {
								// Without a network connection the chain stops: noInternet shows
								// its alert, the progress dialog is closed, and the remaining
								// drafts stay unsent in the list.
								if (noInternet()) {
									if (pd != null && pd.isShowing())
										pd.dismiss();
								} else {
									syncReports(0);
								}

							} else if (pd != null && pd.isShowing() && successfullyUploaded + errorInUploading == totalSize) {
								pd.dismiss();

								final AlertDialog dialog = new AlertDialog(ViewFSReportDraftInspections.this);
								dialog.setMessage(String.format(
										"%d Report successfully synced with server. %d Report failed in syncing",
										successfullyUploaded, errorInUploading));
								dialog.show();
							}
						}

						if (recordId != null) {
							try {
								// The id travels as a string and is parsed back to an int for the
								// database delete.
								UMApp.getApp().getDbHelper().deleteById(FSReport.class, Integer.parseInt(recordId));
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}

						// Once no drafts remain, the select and submit controls are hidden and the
						// empty placeholder is shown.
						if (listCheckingForms.size() == 0) {
							tvDoneSelect.setVisibility(View.GONE);
							btnSubmit.setVisibility(View.GONE);
							lNoIssues.setVisibility(View.VISIBLE);
						}
					}
				});

			}
		}, animation.getDuration());
	}

	private int RemoveFromAllReportList(final int reportId, Animation animation) {

		// The row is found by id rather than by position, because listSelectedForms and
		// listCheckingForms have different indexes.
		final int pos = getIssueReportPos(reportId, listCheckingForms);
		listCheckingForms.remove(pos);

		View view = UMApp.getViewByPosition(pos, lvForm);
		if (view != null)
			view.startAnimation(animation);

		return 0;

	}

	public void onSyncReports(View view) {

		// A fresh queue is built on each tap, taking only the drafts currently marked selected.
		listSelectedForms = new ArrayList<FSReport>();
			for (int i = 0; i < listCheckingForms.size(); i++) {

				if (listCheckingForms.get(i).isSelected()) {
					FSReport draftReport = listCheckingForms.get(i);
					// Old error messages are cleared so their error icons disappear before the new
					// attempt.
					listCheckingForms.get(i).setErrorMessage(null);

					listSelectedForms.add(draftReport);
				}

				mFormAdapter.notifyDataSetChanged();
			}
			// The list was just created, so it is never null here; an empty selection stops the
			// sync before the confirmation dialog.
			if (listSelectedForms != null && listSelectedForms.size() == 0) {
				final AlertDialog dialog = new AlertDialog(this);
				dialog.setMessage("Please select at least ONE Report");
				dialog.show();
				return;
			}

		final YesNoDialog dlg = new YesNoDialog(this);
		dlg.setTitle(R.string.sync_form);
		dlg.setMessage(R.string.msg_sync_this_report);
		dlg.setLeftText(R.string.no);
		dlg.setRightText(R.string.yes);
		dlg.setLeftButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();

			}
		});
		dlg.setRightButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// noInternet shows its own alert, so here it only has to stop.
				if (noInternet())
					return;

				// Counters are reset per run; syncReports sees their sum as 0 and so opens a new
				// progress dialog.
				totalSize = listSelectedForms.size();
				successfullyUploaded = 0;
				errorInUploading = 0;
				syncReports(0);
			}
		});
		dlg.show();
	}


	private void syncReports(final int pos) {


		if (listSelectedForms != null) {
			// a new progress dialog is only created for the first report or when the previous one was dismissed
			if (successfullyUploaded + errorInUploading == 0 || (pd != null && !pd.isShowing())) {
				pd = new ProgressDialog(this);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.progress_fs_report_draft_dialog_message));
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setProgress(0);
				// The bar's maximum is the queue size when the dialog is created, which on a fresh
				// run equals totalSize.
				pd.setMax(listSelectedForms.size());
				pd.show();
			}
		}

		// Callers always pass 0, the head of the queue.
		final FSReport report = listSelectedForms.get(pos);
		if (report.getExtraInfos() != null && !report.getExtraInfos().isEmpty()) {
			// The extra information is kept as JSON; it is unmarshalled into a temporary FSReport,
			// and only the lists that are non-empty (and user ids and officers when non-null) are
			// copied onto the report being sent.
			FSReport draftExtraTemp = JSONParser.unmarshall(report.getExtraInfos(), FSReport.class);

			if (draftExtraTemp.getDefaulters() != null && draftExtraTemp.getDefaulters().size() > 0)
				report.setDefaulters(draftExtraTemp.getDefaulters());
			if (draftExtraTemp.getMinerals() != null && draftExtraTemp.getMinerals().size() > 0)
				report.setMinerals(draftExtraTemp.getMinerals());
			if (draftExtraTemp.getSeizedVehicles() != null && draftExtraTemp.getSeizedVehicles().size() > 0)
				report.setSeizedVehicles(draftExtraTemp.getSeizedVehicles());

			if (draftExtraTemp.getUserIds() != null) report.setUserIds(draftExtraTemp.getUserIds());
			if (draftExtraTemp.getOfficerslist() != null) report.setOfficerslist(draftExtraTemp.getOfficerslist());
		}

		createFSReportTask = new CreateFSReportTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean cancelled) {
				// The bar advances for every finished task, cancelled or not.
				pd.incrementProgressBy(1);

				if (cancelled) {
					// A cancelled task counts neither as success nor as error, so no next upload
					// is started from here.
					return;
				}

				SimpleResult result = createFSReportTask.getResult();

				if (result != null && result.isSuccess()) {

					FlurryAgent.logEvent("FS Report - Report Synced");

						// deleteIssues continues the chain itself once its animation delay has
						// passed.
						deleteIssues(pos, false);

				} else {
						String error = "Unknown Error";
						if (result != null && result.getError() != null && result.getError().getMessage() != null) {
							error = result.getError().getMessage();
						}

						// handleError counts the failure and may already start the next upload,
						// before the code-specific dialogs below are shown.
						handleError(pos, error);

						// For code 104 the error message is treated as a web address: an http
						// scheme is added when it has none, and it is opened with ACTION_VIEW.
						if (result != null && result.getError() != null && result.getError().getCode() == 104) {
							String errorMsg = result.getError().getMessage();
							if (!errorMsg.startsWith("http://") && !errorMsg.startsWith("https://")) {
								errorMsg = "http://" + result.getError().getMessage();
							}

							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(errorMsg));
							startActivity(browserIntent);
						} else if (result != null && result.getError() != null && result.getError().getCode() == 404) {

							// Showing a dialog on an activity that is finishing would fail, so
							// each dialog branch checks first.
							if (isFinishing())
								return;

							final AlertDialog dlg = new AlertDialog(ViewFSReportDraftInspections.this);
							dlg.setTitle(R.string.app_name);
							dlg.setMessage(result.getError().getMessage());
							dlg.setOkText(R.string.re_enter);
							dlg.setOkButtonListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dlg.dismiss();
								}
							});
							dlg.show();
						} else if (result != null && result.getError() != null && result.getError().getCode() == 406) {

							if (isFinishing())
								return;

							final AlertDialog dlg = new AlertDialog(ViewFSReportDraftInspections.this);
							dlg.setTitle(R.string.app_name);
							dlg.setMessage(result.getError().getMessage());
							dlg.setOkText(R.string.ok);
							dlg.setOkButtonListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dlg.dismiss();

									// Navigate to home screen
									Intent intent = new Intent(ViewFSReportDraftInspections.this, FieldAppHomeScreenActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							});
							dlg.show();
						} else if (result != null && result.getError() != null && result.getError().getCode() == 302) {

							if (isFinishing())
								return;

							final AlertDialog dialog = new AlertDialog(ViewFSReportDraftInspections.this);
							dialog.setMessage(result.getError().getMessage());
							dialog.setTitle(getString(R.string.app_name));

							dialog.setOkButtonListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Code 302 logs the user out and returns to StartActivity,
									// clearing the activities above it.
									UMApp.getApp().getPrefs().setLogged(false);
									Intent intent = new Intent(ViewFSReportDraftInspections.this, StartActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);

									finish();
								}
							});
							dialog.show();
						} else {
							if (isFinishing())
								return;

							// A null result with no connection closes the progress dialog;
							// noInternet also shows its alert.
							if (result == null) {
								if (noInternet()) {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}

								}

							}

						}
				}

			}
		});
		createFSReportTask.setFsReport(report);

		if (report.getDate() != null)
			try {
				// The draft's local date string is converted to a UTC timestamp for the server; if
				// parsing fails the date is left unset and the report is still sent.
				createFSReportTask.setOfflineDate(geUTCFormattedDate(report.getDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		// From Honeycomb on, execute runs tasks one after another on a single serial executor, so
		// the thread pool is chosen to let the upload run alongside other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			createFSReportTask.execute();
		} else {
			createFSReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}


	private void handleError(int pos, String error) {
		// Example: with totalSize 2, a first failure gives 0 + 1 < 2 and the next upload starts;
		// if the second succeeds, 1 + 1 == 2 and the summary reads 1 synced, 1 failed.
		errorInUploading += 1;
		// The failed draft stays in listCheckingForms and in the database; only its error message
		// is set, found by id, which makes its error icon show.
		int selectedInUnsyncedPos = getIssueReportPos(listSelectedForms.get(pos).getId(), listCheckingForms);
		listCheckingForms.get(selectedInUnsyncedPos).setErrorMessage(error);
		// Removing the head from the queue moves the next draft to index 0 for syncReports.
		listSelectedForms.remove(pos);
		if (successfullyUploaded + errorInUploading < totalSize) {
			if (noInternet()) {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				return;
			}
			syncReports(0);
		} else if (pd != null && pd.isShowing() && successfullyUploaded + errorInUploading == totalSize) {
			pd.dismiss();

			final AlertDialog dialog = new AlertDialog(this);
			dialog.setMessage(String.format(
					"%d Report successfully synced with server. %d Report failed in syncing",
					successfullyUploaded, errorInUploading));
			dialog.show();
		}

		mFormAdapter.notifyDataSetChanged();
	}

	/**
	 * Besides returning true when offline, this shows the no-internet alert, so callers only need
	 * to stop.
	 */
	private boolean noInternet() {
		if (!EnvironmentUtils.isNetworkConnected())
		{
			final AlertDialog dialog = new AlertDialog(this);
			dialog.setMessage(R.string.msg_no_internet);
			dialog.show();
			return true;
		} else
			return false;
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TypefaceTextView tvPosted, tfIssueTitle, tfDescription;
		ImageView imgDelete, imgError;
		CheckBox cbIssue;
		LinearLayout llItemContainer;
	}

	public class FormAdapter extends BaseAdapter {
		public FormAdapter() {

		}

		@Override
		public int getCount() {
			return listCheckingForms == null ? 0 : listCheckingForms.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View row = convertView;
			final ViewHolder holder;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();

				row = inflater.inflate(R.layout.item_view_fsreport_draft, null);

				holder.tvPosted = (TypefaceTextView) row.findViewById(R.id.tvPosted);
				holder.tfIssueTitle = (TypefaceTextView) row.findViewById(R.id.tfIssueTitle);
				holder.tfDescription = (TypefaceTextView) row.findViewById(R.id.tfDescription);

				holder.imgDelete = (ImageView) row.findViewById(R.id.imgDelete);
				holder.imgError = (ImageView) row.findViewById(R.id.imgError);
				holder.cbIssue = (CheckBox) row.findViewById(R.id.cbIssue);
				holder.llItemContainer = (LinearLayout) row.findViewById(R.id.llItemContainer);
				row.setTag(holder);
			}

			else {
				holder = (ViewHolder) row.getTag();

			}

			final FSReport fsReport = listCheckingForms.get(position);

			holder.tfDescription.setMaxLines(2);
			holder.tfDescription.setMinLines(2);

			// The listener is removed before setChecked, so a recycled row's old listener cannot
			// write this state onto the report the row showed before.
			holder.cbIssue.setOnCheckedChangeListener(null);
			{
				holder.cbIssue.setChecked(fsReport.isSelected());
			}

			holder.cbIssue.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The checkbox writes the selection straight into the draft that onSyncReports
					// later reads.
					fsReport.setIsSelected(isChecked);
					holder.cbIssue.setChecked(fsReport.isSelected());

					FormAdapter.this.notifyDataSetChanged();
				}
			});
			{
				// In edit mode only drafts that have an FS order get a checkbox; outside it every
				// row shows the delete icon instead.
				if (isInEditMode) {
					holder.imgDelete.setVisibility(View.GONE);
					if(fsReport.getFsorder_id() == null || TextUtils.isEmpty(fsReport.getFsorder_id()))
						holder.cbIssue.setVisibility(View.GONE);
					else
						holder.cbIssue.setVisibility(View.VISIBLE);
				} else {
					holder.imgDelete.setVisibility(View.VISIBLE);
					holder.cbIssue.setVisibility(View.GONE);
				}
			}


			if (fsReport.getErrorMessage() == null) {
				holder.imgError.setVisibility(View.GONE);
			} else {
				holder.imgError.setVisibility(View.VISIBLE);
			}

			holder.tvPosted.setText(fsReport.getDate());

			holder.imgDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is captured when the row is drawn; later list changes call
					// notifyDataSetChanged, which redraws the rows and refreshes it.
					DeleteDialog(position, type);
				}
			});
			// Without an order the title becomes a prompt in the delete color; tapping it opens
			// the picker.
			if(fsReport.getFsorder_id() == null || TextUtils.isEmpty(fsReport.getFsorder_id())) {
				holder.tfIssueTitle.setVisibility(View.VISIBLE);
				holder.tfIssueTitle.setText("Click to Select FS Order");
				holder.tfIssueTitle.setTextColor(getResources().getColor(R.color.delete_color));
			}
			else {
				holder.tfIssueTitle.setText("Order #: " + fsReport.getFsorde_number());
				holder.tfIssueTitle.setTextColor(getResources().getColor(R.color.blue_text));
			}

			holder.tfIssueTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The picker needs a connection, so the tap is ignored offline after the
					// alert.
					if(noInternet())
						return;

					// Remembered so onActivityResult knows which draft receives the chosen order.
					lastFSOrderPosition = position;
					Intent intent = new Intent(ViewFSReportDraftInspections.this, ViewFSOrderActivity.class);

					intent.putExtra("title", "Select FS Order");
					intent.putExtra("is_for_result", true);
					startActivityForResult(intent, RC_GET_FS_ORDER);

				}


			});

			holder.llItemContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ViewFSReportDraftInspections.this, CreateFSReportActivity.class);

					// The draft is passed serialized, with fromDraft set, so the editor opens it
					// as an existing draft.
					intent.putExtra("data", (Serializable) listCheckingForms.get(position));
					intent.putExtra("title", "New Lease Inspection");
					intent.putExtra("fromDraft", true);
					startActivity(intent);
				}
			});
			holder.imgError.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlert(fsReport.getErrorMessage());
				}
			});

			return row;
		}

	}
	
	 // returns the position of the report with the given id, or 0 if it is not in the list
	 public int getIssueReportPos(int issueReportId, List<FSReport> reports)
	 {
	     for(int j = 0; j < reports.size(); j++)
	     {
             if(reports.get(j).getId() == issueReportId)
                 return (j);
	     }

	     return 0;
	 }

	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Without a returned Intent there is nothing to apply.
		  if(data==null)
		  	return;

		  if(requestCode == RC_GET_FS_ORDER && data.getExtras().containsKey("fsorder")) {


				  // The chosen order's id, creation time (as a string) and number are copied onto
				  // the remembered draft, and its error is cleared so the error icon disappears
				  // and the row becomes selectable in edit mode.
				  FSOrder fsOrder = (FSOrder) data.getExtras().getSerializable("fsorder");
				  if(fsOrder != null) {
					  listCheckingForms.get(lastFSOrderPosition).setFsorder_id(fsOrder.getId());
					  listCheckingForms.get(lastFSOrderPosition).setFsorder_date(String.valueOf(fsOrder.getCreatedAt()));
					  listCheckingForms.get(lastFSOrderPosition).setFsorde_number(fsOrder.getOrder_number());
					  listCheckingForms.get(lastFSOrderPosition).setErrorMessage(null);

				  }


			  try {
				  // The draft is written back to the database even if no order object came back.
				  UMApp.getApp().getDbHelper().createOrUpdate(listCheckingForms.get(lastFSOrderPosition));
			  } catch (SQLException e) {
				  e.printStackTrace();
			  }

			  if (mFormAdapter != null)
				  mFormAdapter.notifyDataSetChanged();
		  }

	  }

	private String geUTCFormattedDate(String date) throws ParseException {

		// The draft date is read as day-month name-year with a 12-hour clock, in the device's
		// default time zone and locale.
		DateFormat shoudBeFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
		Date parsedDate = shoudBeFormat.parse(date);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The UTC time gets an explicit zero offset appended; for example, 02:30 PM on a device at
		// UTC+05:30 becomes 09:00:00 on the same day, followed by +00:00.
		date = dateFormat.format(parsedDate) + "+00:00";
		return date;
	}
	 

}
