/*
 * Loads the locally stored citizen-issue rows (FailedReports whose reportType is "citizen_issue")
 * on a background task and lists them. It then runs the bulk action passed in the launching
 * intent, chosen by the action's code: edit tag, status or priority, transfer to an officer, or
 * open a mail screen. Edits go out one row at a time. Each CreateCommentsTask completion either
 * deletes the row or stores its error, advances the shared position, and starts the next task; the
 * last row ends the chain with a reload and a summary dialog. Leaving the screen clears stored
 * FailedReports and, if any row succeeded, broadcasts "issue_status_change" before finishing.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.SelectOfficerActivity;
import com.fendevel.smartcity311.fieldapp.SelectPriorityActivity;
import com.fendevel.smartcity311.model.FailedReports;
import com.fendevel.smartcity311.model.IssuePriority;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.roadwork.RCFSendMailActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.CreateCommentsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class BulkActionListActivity extends RoboFragmentActivity {
	/**
	 * Menu entry read from the "action" extra; getAction() picks the flow, while getName() and
	 * getValue() supply the tag or status name and code sent with each edit.
	 */
	private InnerMenu action;
	/**
	 * From the "assigned_to" extra; when true, every list item hides its assigned-to row.
	 */
	private boolean isAssignedToMe;
	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;
	@InjectView(R.id.lvReports)
	private ListView lvReports;
	private TypefaceTextView tfTitle;
	private FailedReportAdapter failedReportAdapter;
	/**
	 * Current priority from the "issue_priority" extra. It is handed to the priority picker and
	 * compared with the pick so that choosing the same code is rejected.
	 */
	private IssuePriority issuePriority;
	/**
	 * Target officer for a transfer. It stays null until chosen in a dialog or the officer picker,
	 * so a later retry with a value set asks whether to keep that officer.
	 */
	private String userId;
	private String userName;
	/**
	 * Stays null until the background load finishes, and also if the query throws; the adapter
	 * treats null as an empty list.
	 */
	private List<FailedReports> listFailedReports;
	public final static int RC_REQUESTS_OFFICER = 11;
	public final static int RC_SEND_MAIL = 12;
	public final static int RC_REQUESTS_PRIORITY = 13;
	private ProgressDialog pd;
	/**
	 * Index of the row now being sent, shared with the task callback. Only resetCounts sets it
	 * back to 0, so a retry must go through onReTryClick.
	 */
	private int position = 0;
	private CreateCommentsTask createCommentTask;
	/**
	 * Counts the rows the server accepted in the current pass; any value above zero sets
	 * needToRefresh at the end.
	 */
	private int successfullySent = 0;
	/**
	 * Counts non-maintenance failures; it is shown with successfullySent in the failure summary.
	 */
	private int errorInSending = 0;
	private boolean isMaintenanceErrorOccurred = false;
	private boolean isUnknownErrorOccurred = false;
	/**
	 * Priority picked in SelectPriorityActivity; edit_priority sends its code, so it must be set
	 * before editIssue runs for that action.
	 */
	private IssuePriority newIssuePriority;
	/**
	 * Once true, leaving the screen broadcasts "issue_status_change" instead of only finishing.
	 */
	private boolean needToRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulk_action_list);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("action")) {
				action = (InnerMenu) bundle.getSerializable("action");
			}
			if (bundle.containsKey("assigned_to")) {
				isAssignedToMe = bundle.getBoolean(("assigned_to"));
			}
			if (bundle.containsKey("issue_priority")) {
				issuePriority = (IssuePriority) bundle.getSerializable("issue_priority");
			}
		}
		initControls();

	}

	void initControls() {
		tfTitle = (TypefaceTextView) findViewById(R.id.tfTitle);
		failedReportAdapter = new FailedReportAdapter();
		lvReports.setAdapter(failedReportAdapter);
		if (action != null && action.getNavName() != null && !TextUtils.isEmpty(action.getNavName())) {
			tfTitle.setText(action.getNavName());
		}
		failedReportAdapter = new FailedReportAdapter();
		lvReports.setAdapter(failedReportAdapter);
		// Rows are read off the UI thread; on API 11 and above the task runs on the shared thread
		// pool, below that with plain execute.
		loadInitialData loadInitialData = new loadInitialData();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadInitialData.execute();
		} else {
			loadInitialData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Dispatches on the action code once the rows are loaded, and again on retry. An unrecognised
	 * code shows an error dialog and finishes the activity at once.
	 */
	private void performBulkAction() {
		if (action != null
				&& (action.getAction().equals("change_tag") || action.getAction().equals(
						"change_status"))) {
			editIssue();
		} else if (action != null && action.getAction() != null && action.getAction().equals("transfer_issue")) {
			// A non-empty userId means an officer was already chosen, for example before a retry,
			// so the user is asked whether to keep it.
			if (userId != null && !TextUtils.isEmpty(userId)) {
				askToChangeSelectedOfficer();
			} else {
				askAsignMeOrOtherDialog();
			}
		} else if (action != null && action.getAction() != null && action.getAction().equals("send_email")) {
			onSendEmailReportsClick();
		} else if (action != null && action.getAction() != null && action.getAction().equals("edit_priority")) {
			showSelectPriority();
		} else {
			AlertDialog dialog = new AlertDialog(BulkActionListActivity.this);
			dialog.setMessage(R.string.error_handle_action);
			dialog.show();
			finish();
		}
	}

	/**
	 * The chosen priority comes back through onActivityResult under RC_REQUESTS_PRIORITY.
	 */
	private void showSelectPriority() {
		Intent intent = new Intent(BulkActionListActivity.this, SelectPriorityActivity.class);
		intent.putExtra("issue_priority", issuePriority);
		startActivityForResult(intent, RC_REQUESTS_PRIORITY);
	}

	/**
	 * The left button resends to the officer already in userId; the right button goes back to the
	 * assign-me-or-other choice.
	 */
	private void askToChangeSelectedOfficer() {
		final YesNoDialog dlg = new YesNoDialog(this);
		dlg.setMessage(String.format(getString(R.string.alert_message_ask_for_request_another_officer_issue), userName));
		dlg.setTitle(R.string.select_officer);
		dlg.setLeftText(R.string.same_officer);
		dlg.setRightText(R.string.another_officer);
		dlg.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				askAsignMeOrOtherDialog();
			}
		});
		dlg.setLeftButtonListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				editIssue();
			}
		});
		dlg.show();
	}

	public void onIgnoreClick(View v) {
		onPerformBackClick();
	}

	public void backClick(View v) {
		onPerformBackClick();
	}

	@Override
	public void onBackPressed() {
		onPerformBackClick();
	}

	/**
	 * Clears the stored FailedReports rows through the DB helper, ignoring any failure. It
	 * finishes directly, or through sendBroadcast when at least one edit succeeded.
	 */
	private void onPerformBackClick() {
		try {
			UMApp.getApp().getDbHelper().deleteAll(FailedReports.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (needToRefresh) {
			sendBroadcast();
		} else {
			finish();
		}
	}

	/**
	 * Resets position and the counters so the chain restarts at index 0 of the current list, which
	 * after a completed pass holds only the rows still stored.
	 */
	public void onReTryClick(View v) {
		resetCounts();
		performBulkAction();
	}

	/**
	 * "Assign me" fills userId and userName from the logged-in user's info and sends at once;
	 * "assign other" opens the officer picker.
	 */
	private void askAsignMeOrOtherDialog() {
		final YesNoDialog dlg = new YesNoDialog(BulkActionListActivity.this);
		dlg.setTitle(getString(R.string.alert_title_ask_assignee));
		dlg.setMessage(getString(R.string.alert_message_ask_assignee));
		dlg.setRightText(R.string.assign_other);
		dlg.setLeftText(R.string.assign_me);
		dlg.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userId = UMApp.getApp().getPrefs().getUserInfo().getId();
				userName = UMApp.getApp().getPrefs().getUserInfo().getAuthorName();
				editIssue();
				dlg.dismiss();
			}
		});
		dlg.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestForOfficer();
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	private void requestForOfficer() {
		Intent intent = new Intent(BulkActionListActivity.this, SelectOfficerActivity.class);
		// The picker is opened with a department filter; its choice is read under
		// RC_REQUESTS_OFFICER.
		intent.putExtra("filter_type", "department_filter");
		startActivityForResult(intent, RC_REQUESTS_OFFICER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The officer choice is read only when the result code is RESULT_CANCELED and both the id
		// and name extras are present. Any other reply from the picker leaves userId unchanged and
		// sends nothing.
		if (requestCode == RC_REQUESTS_OFFICER && resultCode == RESULT_CANCELED && data != null && data.hasExtra("extra_request.user.id")
				&& data.hasExtra("extra_request.user.name")) {
			String userIdSelected = data.getExtras().getString("extra_request.user.id");
			String userNameSelected = data.getExtras().getString("extra_request.user.name");
			userId = userIdSelected;
			userName = userNameSelected;
			editIssue();
		}
		if (requestCode == RC_REQUESTS_PRIORITY) {
			if (data != null && data.hasExtra("issue_priority")) {
				newIssuePriority = (IssuePriority) data.getExtras().getSerializable("issue_priority");
				// Codes are compared as returned by getCode(). With a current code of 2, picking 2
				// shows the "select a different priority" alert and sends nothing, while picking 3
				// starts editIssue.
				if (issuePriority != null && newIssuePriority != null && issuePriority.getCode() == newIssuePriority.getCode()) {
					AlertDialog dialog = new AlertDialog(BulkActionListActivity.this);
					dialog.setMessage(getString(R.string.alert_please_select_different_issue_priority));
					dialog.show();
				} else {
					if (newIssuePriority != null) {
						editIssue();
					}
				}
			} else {
				AlertDialog dialog = new AlertDialog(BulkActionListActivity.this);
				dialog.setMessage(getString(R.string.msg_priority_data_not_available));
				dialog.show();
			}
		} else if (requestCode == RC_SEND_MAIL) {
			finish();
		}
	}

	/**
	 * Shows the no-internet alert and returns true when there is no connection; callers then stop.
	 */
	protected boolean noInternet() {
		if (!EnvironmentUtils.isNetworkConnected()) {
			AlertDialog dialog = new AlertDialog(this);
			dialog.setMessage(R.string.msg_no_internet);
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when the list is null or empty. Otherwise it broadcasts "reset_selection"
	 * locally, shows a non-cancellable horizontal progress bar whose max is the row count, and
	 * sends the row at position.
	 */
	public void editIssue() {
		if (noInternet()) {
			return;
		}
		if (action != null && action.getAction() != null && action.getAction().equals("change_tag") || action.getAction().equals("change_status")
				|| action.getAction().equals("edit_priority") || action.getAction().equals("transfer_issue")) {
			if (listFailedReports != null && listFailedReports.size() > 0) {
				Intent intent = new Intent("reset_selection");
				LocalBroadcastManager.getInstance(BulkActionListActivity.this).sendBroadcast(intent);
				pd = new ProgressDialog(BulkActionListActivity.this);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.progress_update_issue_dialog_message));
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setProgress(0);
				pd.setMax(listFailedReports.size());
				pd.show();
				changeStatusSynchronously(listFailedReports.get(position));
			}
		}
	}

	/**
	 * Builds one task for one row. The next row is started only from inside this task's completion
	 * callback, so rows are sent one after another and never overlap.
	 */
	void changeStatusSynchronously(final FailedReports failedReport) {
		createCommentTask = new CreateCommentsTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean result, boolean isCanceled) {
				// Progress moves one step per finished row; with 3 rows it reads 1/3, 2/3, then
				// 3/3.
				pd.incrementProgressBy(1);
				LogTag.v("Progress " + pd.getProgress() + " Max " + pd.getMax());
				CommentResult res = createCommentTask.getResult();
				if (!result) {
					// error code 104: the message holds a page to open in the browser
					if (res != null && res.getError() != null && res.getError().getCode() == 104) {
						String url = res.getError().getMessage();
						if (!url.startsWith("http://") && !url.startsWith("https://"))
							url = "http://" + url;
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
						isMaintenanceErrorOccurred = true;
					} else {
						// Any other failure is counted and stored on the row, using the server
						// message when there is one and the default text otherwise, so the list
						// shows its error icon. A failed DB write is ignored.
						isUnknownErrorOccurred = true;
						errorInSending += 1;
						String message = getString(R.string.error_update_issue_details);
						if (res != null && res.getError() != null && res.getError().getMessage() != null) {
							message = res.getError().getMessage();
						}
						failedReport.setErrorMessage(message);
						try {
							UMApp.getApp().getDbHelper().createOrUpdate(failedReport);
						} catch (Exception e) {

						}
					}
				} else {
					LogTag.v("isUnknownErrorOccurred " + isUnknownErrorOccurred);
					successfullySent += 1;
					// On success the row is deleted from the database by id, so the reload at the
					// end drops it from the list.
					failedReport.setErrorMessage(null);
					try {
						DeleteBuilder deleteBuilder = UMApp.getApp().getDbHelper().getDao(FailedReports.class).deleteBuilder();

						deleteBuilder.where().eq("id", failedReport.getId());
						deleteBuilder.delete();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				// Ends the chain after the last index; with 3 rows, positions 0, 1 and 2 are sent,
				// and the check is true at 2.
				if (position == listFailedReports.size() - 1) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					if (successfullySent > 0) {
						needToRefresh = true;
					}
					// Reloads the stored citizen issue rows, so the list shows just
					// what is left after successful rows were deleted. On a query failure the old
					// list is kept.
					removeSuccessfullySent();
					// With failures the summary shows the counts, such as 2 sent and 1 failed; OK
					// only closes it, so the user stays to retry. With none, OK broadcasts the
					// change and finishes.
					if (isUnknownErrorOccurred) {
						final AlertDialog alert = new AlertDialog(BulkActionListActivity.this);
						alert.setTitle(R.string.app_name);
						alert.setMessage(String.format(getString(R.string.alert_message_issue_updated_failed), successfullySent, errorInSending));
						alert.setOkButtonListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.dismiss();
							}
						});
						alert.show();

					} else {
						final AlertDialog dialog = new AlertDialog(BulkActionListActivity.this);
						dialog.setTitle(R.string.app_name);
						dialog.setMessage(getString(R.string.alert_message_all_issue_updated));
						dialog.setOkButtonListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								sendBroadcast();
							}
						});
						dialog.show();
					}
				} else {
					// Moves to the next index and sends that row with a new task.
					position += 1;
					changeStatusSynchronously(listFailedReports.get(position));
				}
			}
		});
		// Transfers are sent with type "assign_to" and the user id; the other edits use
		// "edit_citizen_issue" with the tag, status or priority values.
		createCommentTask.setReport(false);
		createCommentTask.setObjectType("edit_issue");
		if (action.getAction().equals("transfer_issue")) {
			createCommentTask.setType("assign_to");
		} else {
			createCommentTask.setType("edit_citizen_issue");
		}
		if (action.getAction().equals("change_tag")) {
			createCommentTask.setIssueTagName(action.getName());
			createCommentTask.setIssueTagCode(action.getValue());
		} else if (action.getAction().equals("change_status")) {
			createCommentTask.setIssueStatusCode(action.getValue());
			createCommentTask.setIssueStatusName(action.getName());
		} else if (action.getAction().equals("edit_priority")) {
			createCommentTask.setIssuePriorityCode(newIssuePriority.getCode());
		} else if (action.getAction().equals("transfer_issue")) {
			createCommentTask.setType("assign_to");
			createCommentTask.setUserId(userId);
		}
		LogTag.v("IssueId " + failedReport.getReportId());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// The task receives the row's report id and an empty string as its two arguments.
			createCommentTask.execute(failedReport.getReportId(), "");
		} else {
			createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, failedReport.getReportId(), "");
		}
	}

	private void removeSuccessfullySent() {

		try {
			listFailedReports = UMApp.getApp().getDbHelper().getDao(FailedReports.class).queryBuilder().where().eq("reportType", "citizen_issue").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		failedReportAdapter.notifyDataSetChanged();
		// The empty-state view shows when the reloaded list is null or has no rows.
		lNoIssues.setVisibility(listFailedReports != null && listFailedReports.size() > 0 ? View.GONE : View.VISIBLE);
	}

	private void resetCounts() {
		// Resets everything the send chain accumulates, so a retry's summary counts only that
		// pass.
		position = 0;
		successfullySent = 0;
		errorInSending = 0;
		isMaintenanceErrorOccurred = false;
		isUnknownErrorOccurred = false;
	}

	private void sendBroadcast() {
		// Tells local listeners that issues changed, then closes this screen.
		Intent intent = new Intent("issue_status_change");
		LocalBroadcastManager.getInstance(BulkActionListActivity.this).sendBroadcast(intent);
		finish();
	}

	/**
	 * Binds listFailedReports straight from the activity field; getItem returns null and getItemId
	 * returns 0, so rows are located only by position.
	 */
	public class FailedReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listFailedReports == null ? 0 : listFailedReports.size();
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
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in a ViewHolder tag, so recycled
			// rows skip the findViewById calls.
			if (convertView == null) {

				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_citizen_issue, null);
				holder = new ViewHolder();
				holder.tvIssueIndex = (TypefaceTextView) convertView.findViewById(R.id.tvIssueIndex);
				holder.tvAssigned = (TypefaceTextView) convertView.findViewById(R.id.tvAssigned);
				holder.tvStatus = (TypefaceTextView) convertView.findViewById(R.id.tvStatus);
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
				holder.imgVideoIcon = (ImageView) convertView.findViewById(R.id.imgVideoIcon);
				holder.imgError = (ImageView) convertView.findViewById(R.id.imgError);
				holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
				holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);
				holder.tvAuthor = (TypefaceTextView) convertView.findViewById(R.id.tvAuthor);
				holder.tvTag = (TypefaceTextView) convertView.findViewById(R.id.tvTag);
				holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
				holder.tfIssueTitle = (TypefaceTextView) convertView.findViewById(R.id.tfIssueTitle);
				holder.llAssigned = (LinearLayout) convertView.findViewById(R.id.llAssigned);
				holder.flPhoto = (FrameLayout) convertView.findViewById(R.id.flPhoto);
				holder.llIssueNumber = (LinearLayout) convertView.findViewById(R.id.llIssueNumber);
				holder.llMain = (LinearLayout) convertView.findViewById(R.id.llMain);
				holder.llIssueNumber = (LinearLayout) convertView.findViewById(R.id.llIssueNumber);
				// Set only at inflation, which is enough because isAssignedToMe does not change
				// after onCreate.
				holder.llAssigned.setVisibility(isAssignedToMe ? View.GONE : View.VISIBLE);
				holder.cbIssue = (CheckBox) convertView.findViewById(R.id.cbIssue);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
			final FailedReports failedReport = listFailedReports.get(position);
			String imagePath = failedReport.getImagePath();
			// Title is "category - subcategory", with "Unknown" passed as the default for a
			// missing part.
			String title = UMApp.getApp().getDefualtValue(failedReport.getCategoryName(), "Unknown") + " - " + UMApp.getApp().getDefualtValue(failedReport.getSubCategoryName(), "Unknown");
			holder.imgVideoIcon.setVisibility(View.GONE);
			holder.llIssueNumber.setVisibility(View.GONE);
			ImageCache.getInstance().loadDrawable(imagePath, holder.ivPhoto, UMApp.getApp().getPlaceHolder());
			holder.tvAuthor.setText(failedReport.getAuthor());
			holder.tvPosted.setText(failedReport.getDate());
			holder.tfIssueTitle.setText(title);
			// Shows a 1-based index, so position 0 reads "1.".
			holder.tvIssueIndex.setText((position + 1) + ".");
			holder.tvAssigned.setText(failedReport.getAssignToName());
			holder.tvStatus.setText(failedReport.getStatusName());
			holder.tvTag.setText(failedReport.getTagName());
			holder.cbIssue.setVisibility(View.GONE);
			holder.imgVideoIcon.setVisibility(View.GONE);
			holder.imgDelete.setVisibility(View.VISIBLE);
			// The error icon shows only for rows that hold a stored error message; tapping it
			// opens that message.
			if (failedReport.getErrorMessage() != null) {
				holder.imgError.setVisibility(View.VISIBLE);
			} else {
				holder.imgError.setVisibility(View.GONE);
			}
			// Delete removes the row from the in-memory list only; the database row stays, so a
			// later reload returns it. An emptied list shows the empty-state view.
			holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listFailedReports.remove(position);
					notifyDataSetChanged();
					if (listFailedReports.size() == 0) {
						lNoIssues.setVisibility(View.VISIBLE);
					}
				}
			});
			holder.imgError.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlert(failedReport.getErrorMessage());
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TypefaceTextView tvIssueIndex, tvAssigned, tvStatus, tvTag, tvPosted, tvAuthor, tfIssueTitle;
			ImageView ivPhoto;
			CheckBox cbIssue;
			ImageView imgVideoIcon, imgError, imgDelete;
			ViewGroup loadingItems;
			LinearLayout llAssigned;
			FrameLayout flPhoto;
			LinearLayout llIssueNumber, llMain;
		}

		private void showAlert(String message) {
			AlertDialog dialog = new AlertDialog(BulkActionListActivity.this);
			dialog.setMessage(message);
			dialog.show();
		}
	}

	/**
	 * Shows a non-cancellable loading dialog, queries the citizen-issue rows in the background,
	 * and then starts performBulkAction on the UI thread.
	 */
	private class loadInitialData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(BulkActionListActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.progress_loading_data));
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				listFailedReports = UMApp.getApp().getDbHelper().getDao(FailedReports.class).queryBuilder().where().eq("reportType", "citizen_issue").query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Skips UI work and the bulk action if the activity is already closing.
			if (isFinishing()) {
				return;
			}

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			failedReportAdapter.notifyDataSetChanged();
			lNoIssues.setVisibility(listFailedReports != null && listFailedReports.size() > 0 ? View.GONE : View.VISIBLE);
			performBulkAction();
		}
	}

	public void onSendEmailReportsClick() {
		// Logs an analytics event and opens the mail screen for the stored citizen issues as a
		// multiple-report PDF; its return finishes this activity.
		FlurryAgent.logEvent("Send Email - Multiple Reports");
		Intent intent = new Intent(BulkActionListActivity.this, RCFSendMailActivity.class);
		intent.putExtra(RCFSendMailActivity.EXTRA_REPORT_DB_TYPE, "citizen_issue");
		intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "citizen_issue_multiple");
		startActivityForResult(intent, RC_SEND_MAIL);
	}

}
