/*
 * Lists the signed-in user's locally stored quarry permit drafts (inspection and notice reports),
 * lets the user select them, and uploads the selected ones one at a time. initDraftList reloads
 * rows from the ORM database into listCheckingForms and merges collections parsed from each row's
 * JSON extra-info string; FormAdapter renders that list and tracks selection through each
 * QuarryPermit's selected flag and totalSelectedReports. onSyncReports copies the selected rows
 * into listSelectedForms, and syncReports sends the head of that queue; each success goes through
 * deleteIssues and each failure through handleError. Both remove the head and call syncReports(0)
 * again until the success and error counters reach totalSize. A notice draft becomes selectable
 * only after a quarry report is picked in ViewQuarryPermitInspections, whose result
 * onActivityResult writes to the row stored in lastItemClicked.
 */
package com.fendevel.smartcity311.fieldapp.quarrypermit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.fendevel.smartcity311.model.QuarryPermit;
import com.fendevel.smartcity311.network.result.Quarrypermits;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreatePermitTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.JSONParser;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class ViewPermitDraftInspections extends RoboFragmentActivity {

	private String title = "";
	/**
	 * Request code for picking a quarry report; onActivityResult only acts on results carrying
	 * this code.
	 */
	private final int RC_GET_QUARRY_REPORT = 94;

	@InjectView(R.id.lvForm)
	private ListView lvForm;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	@InjectView(R.id.tfTitleFull)
	private TextView tfTitleFull;

	@InjectView(R.id.btnSelectAll)
	private TextView btnSelectAll;

	/**
	 * Bound to the same view id as btnSelectAll, so hiding it when the list is empty hides the
	 * select-all button.
	 */
	@InjectView(R.id.btnSelectAll)
	private TextView tvDoneSelect;

	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;

	@InjectView(R.id.btnSubmit)
	private TextView btnSubmit;

	@InjectView(R.id.llDraftFooter)
	private LinearLayout llDraftFooter;

	@InjectView(R.id.tfTotalReports)
	private TextView tfTotalReports;// displays total reports selected

	/**
	 * Rows currently shown. initDraftList replaces the whole object with the query result, so the
	 * adapter reads this field on every call rather than holding its own copy.
	 */
	private List<QuarryPermit> listCheckingForms;

	private FormAdapter formAdapter;
	/**
	 * Position of the row whose title was tapped to pick a quarry report; onActivityResult writes
	 * the picked report into this row.
	 */
	private int lastItemClicked = 0;

	private SimpleDateFormat showDateFormat = new SimpleDateFormat("dd-MM-yyyy");

	public String EXTRA_REPORT_DRAFT = "extra.report.draft";
	public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
	private String type = "";
	public String EXTRA_TYPE = "extra.type";
	/**
	 * Tracks which action btnSelectAll performs next; reset to true on resume because
	 * initDraftList selects every eligible row.
	 */
	private boolean isAllSelected = true;// to select all issues initially
	/**
	 * Running count of selected rows, changed by ±1 in the checkbox listener and recomputed from
	 * scratch by setTotalSelectedReports.
	 */
	private int totalSelectedReports = 0;

	private ProgressDialog pd;
	/**
	 * Upload queue built by onSyncReports. The row being uploaded is always at index 0, and it is
	 * removed by deleteIssues on success or handleError on failure before the next one starts.
	 */
	private List<QuarryPermit> listSelectedForms;
	private CreatePermitTask createPermitTask;

	/**
	 * Fixed at the start of a sync; the batch ends when successfullyUploaded + errorInUploading
	 * equals it. Example: 3 selected, 2 succeed and 1 fails gives 2 + 1 == 3, and the summary
	 * reports 2 synced and 1 failed.
	 */
	private int totalSize = 0;
	private int successfullyUploaded = 0;
	private int errorInUploading = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_reports_draft);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title")) {
			title = extras.getString("title");
		}
		InitControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up edits saved by the draft editor. It also picks up a
		// quarry report id stored by onActivityResult, which is delivered before onResume.
		initDraftList();
		// Kept in step with initDraftList, which has just reselected every eligible row.
		isAllSelected = true;
		btnSelectAll.setText(getString(R.string.unselect_all));
	}

	void InitControls() {
		tfTitle.setText(title);
		tfTitleFull.setText(R.string.i_quarryReportDraft);
		// Starts empty so getCount returns 0 until the first query fills the list.
		listCheckingForms = new ArrayList<>();
		formAdapter = new FormAdapter();
		lvForm.setAdapter(formAdapter);
	}

	/* Initialize drafted reports */
	public void initDraftList() {
		if (listCheckingForms != null && listCheckingForms.size() > 0)
			listCheckingForms.clear();

		try {
			UMApp.getApp().getDbHelper();
			QueryBuilder queryBuilder = UMApp.getApp()
					.getDbHelper().getDao(QuarryPermit.class).queryBuilder();
			// Newest drafts first, limited to rows whose userId matches the user id held in prefs.
			queryBuilder.orderBy("date", false);
			queryBuilder.where().eq("userId",
					UMApp.getApp().getPrefs().getUserID());

			listCheckingForms = queryBuilder.query();

			// The extraInfoLatLongs JSON carries collections that are copied onto the loaded row.
			// Pit, mining stock and permit lists are copied only when non-empty; the other fields
			// are copied whenever they are non-null.
			for (int i = 0; i < listCheckingForms.size(); i++) {

				QuarryPermit report = listCheckingForms.get(i);
				if (report.getExtraInfoLatLongs() != null
						&& !report.getExtraInfoLatLongs().isEmpty()) {

					QuarryPermit quarrypermit = JSONParser.unmarshall(
							report.getExtraInfoLatLongs(), QuarryPermit.class);

					if (quarrypermit.getPitInformation() != null
							&& quarrypermit.getPitInformation().size() > 0) {

						report.setPitInformation(quarrypermit
								.getPitInformation());
					}

					if (quarrypermit.getMinningstock() != null
							&& quarrypermit.getMinningstock().size() > 0) {

						report.setMinningstock(quarrypermit.getMinningstock());
					}

					if (quarrypermit.getNoticeImagesList() != null) {
						report.setNoticeImagesList(quarrypermit
								.getNoticeImagesList());
					}

					if (quarrypermit.getNoticeImagesListTitles() != null) {
						report.setNoticeImagesListTitles(quarrypermit
								.getNoticeImagesListTitles());
					}

					if (quarrypermit.getPermitInformation() != null
							&& quarrypermit.getPermitInformation().size() > 0) {

						report.setPermitInformation(quarrypermit
								.getPermitInformation());
					}

					if (quarrypermit.getUserIds() != null) {

						report.setUserIds(quarrypermit.getUserIds());
					}

					if (quarrypermit.getOfficerslist() != null) {

						report.setOfficerslist(quarrypermit.getOfficerslist());
					}

				}
			}

			// The empty-state view is shown only when no draft was found.
			lNoIssues.setVisibility(listCheckingForms == null
					|| listCheckingForms.size() <= 0 ? View.VISIBLE
					: View.GONE);

			if (listCheckingForms == null || listCheckingForms.size() == 0) {
				tvDoneSelect.setVisibility(View.GONE);
			} else {
				// Selection rule: inspection drafts are always selected, notice drafts only when
				// they have a non-empty quarrypermitReportId. onSelectClick and the checkbox
				// enabling in getView use the same test.
				totalSelectedReports = 0;
				llDraftFooter.setVisibility(View.VISIBLE);
				for (QuarryPermit iss : listCheckingForms) {
					// if notice form type, then ensure that quarry permit
					// report is attached
					if (!iss.isForNoticeForm()
							|| (iss.getQuarrypermitReportId() != null && !iss
									.getQuarrypermitReportId().isEmpty())) {
						iss.setSelected(true); // default select all draft forms
												// initially
						totalSelectedReports += 1;
					}
				}

				tfTotalReports.setText("Total Selected Reports: "
						+ totalSelectedReports);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (formAdapter != null) {
			formAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * Listener to select/de-select all reports draft
	 */
	public void onSelectClick(View v) {

		// Deselecting clears every row. Reselecting reapplies the eligibility rule, so with 4 rows
		// and one notice draft lacking a report id the count becomes 3.
		if (isAllSelected) {
			isAllSelected = false;
			btnSelectAll.setText(getString(R.string.select_all));
			for (QuarryPermit iss : listCheckingForms) {
				iss.setSelected(false);
			}
			totalSelectedReports = 0;
			tfTotalReports.setText("Total Selected Reports: "
					+ totalSelectedReports);

		} else {
			totalSelectedReports = 0;
			isAllSelected = true;
			for (QuarryPermit iss : listCheckingForms) {
				if (!iss.isForNoticeForm()
						|| (iss.getQuarrypermitReportId() != null && !iss
								.getQuarrypermitReportId().isEmpty())) {
					iss.setSelected(true);
					totalSelectedReports += 1;
				}
			}
			btnSelectAll.setText(getString(R.string.unselect_all));
			tfTotalReports.setText("Total Selected Reports: "
					+ totalSelectedReports);

		}

		formAdapter.notifyDataSetChanged();
	}

	public void backClick(View v) {
		finish();
	}

	private void showAlert(String message) {
		AlertDialog ad = new AlertDialog(ViewPermitDraftInspections.this);
		ad.setMessage(message);
		ad.show();
	}

	/**
	 * Renders listCheckingForms by position. getItem returns null and getItemId returns 0, so
	 * every lookup in this activity indexes listCheckingForms directly.
	 */
	public class FormAdapter extends BaseAdapter {

		private class ViewHolder {
			public LinearLayout mainContainer;
			public ImageView ivPhoto;
			public ImageView imgVideoIcon;
			public ImageView imgDelete;
			public ImageView imgEdit;
			public ImageView imgError;
			public CheckBox cbIssue;
			TypefaceTextView tvPosted;
			TypefaceTextView tfIssueTitle;
			TypefaceTextView tfDescription;
			TypefaceTextView tfMissingContent;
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
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row only when none is recycled and caches its subviews in the tag;
			// recycled rows reuse that holder.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				view = vi.inflate(R.layout.item_view_stockiest_inspection_draft,
						null);
				holder.mainContainer = (LinearLayout) view
						.findViewById(R.id.llMainContainer);
				holder.ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
				holder.tvPosted = (TypefaceTextView) view
						.findViewById(R.id.tvPosted);
				holder.tfIssueTitle = (TypefaceTextView) view
						.findViewById(R.id.tfIssueTitle);
				holder.tfDescription = (TypefaceTextView) view
						.findViewById(R.id.tfDescription);
				holder.imgVideoIcon = (ImageView) view
						.findViewById(R.id.imgVideoIcon);
				holder.imgDelete = (ImageView) view
						.findViewById(R.id.imgDelete);
				holder.imgError = (ImageView) view.findViewById(R.id.imgError);
				holder.cbIssue = (CheckBox) view.findViewById(R.id.cbIssue);
				holder.tfMissingContent = (TypefaceTextView) view
						.findViewById(R.id.tfMissingContent);
				holder.imgEdit = (ImageView) view.findViewById(R.id.imgEdit);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final QuarryPermit report = listCheckingForms.get(position);

			// select or deselect the draft report according to user action
			holder.cbIssue.setOnCheckedChangeListener(null);
			holder.cbIssue.setChecked(report.isSelected());
			holder.cbIssue
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							report.setSelected(isChecked);
							holder.cbIssue.setChecked(report.isSelected());
							notifyDataSetChanged();
							// Each toggle adjusts the running count by one; checking a row also
							// makes the submit button visible.
							if (isChecked) {
								totalSelectedReports += 1;
								btnSubmit.setVisibility(View.VISIBLE);
							} else
								totalSelectedReports -= 1;

							tfTotalReports.setText("Total Selected Reports: "
									+ totalSelectedReports);
						}
					});

			// Remarks come from the recommendations field; null or blank text shows "No Remarks"
			// in the italic font.
			if (report.getRecommendations() != null) {
				if (!report.getRecommendations().trim().equals("")) {
					holder.tfDescription.setText("Remarks:"
							+ report.getRecommendations());
					holder.tfDescription.setAssetFromString("OpenSans-Regular");
				} else {
					holder.tfDescription.setText("No Remarks");
					holder.tfDescription.setAssetFromString("OpenSans-Italic");
				}
			} else {
				holder.tfDescription.setText("No Remarks");
				holder.tfDescription.setAssetFromString("OpenSans-Italic");
			}

			String mediaPath = "";

			// The thumbnail is the site photo for inspection drafts and the first notice image for
			// notice drafts; a notice draft with no images keeps the initial path.
			if (!report.isForNoticeForm()) {
				mediaPath = report.getSitePhoto();
			} else {
				if (report.getNoticeImagesList() != null
						&& report.getNoticeImagesList().size() > 0)
					mediaPath = report.getNoticeImagesList().get(0);
			}

			holder.imgVideoIcon.setVisibility(View.GONE);
			// A null path clears the recycled row's previous image.
			if (mediaPath != null) {
				holder.ivPhoto.setImageURI(Uri.parse(mediaPath));
			} else {
				holder.ivPhoto.setImageDrawable(null);
			}

			holder.imgEdit.setVisibility(View.GONE);

			// The error icon appears when handleError stored a message on this row during a
			// previous sync; tapping it shows that message.
			if (report.getErrorMessage() == null) {
				holder.imgError.setVisibility(View.GONE);
			} else {
				holder.imgError.setVisibility(View.VISIBLE);

			}

			// if notice form type, similar display styling should be done for
			// notice report

			if (report.isForNoticeForm()) {

				// if notice quarry report id is null, display dummy text and
				// not allow to select this report
				if (report.getQuarrypermitReportId() != null
						&& !report.getQuarrypermitReportId().isEmpty()) {
					holder.tfIssueTitle.setText("Draft\nNotice Report");
					holder.tfIssueTitle.setTextColor(getResources().getColor(
							R.color.blue_text));
				} else {
					holder.tfIssueTitle.setText("Click to select quarry report");
					holder.tfIssueTitle.setTextColor(getResources().getColor(
							R.color.delete_color));
				}
			} else {
				holder.tfIssueTitle.setTextColor(getResources().getColor(
						R.color.blue_text));
				holder.tfIssueTitle.setText("Draft\nInspection Report");

			}

			// enable only when notice type form has quarry permit report id
			holder.cbIssue.setEnabled(!report.isForNoticeForm()
					|| (report.getQuarrypermitReportId() != null && !report
							.getQuarrypermitReportId().isEmpty()));

			holder.tvPosted.setText(report.getDate());

			// Opens a confirmation dialog; confirming deletes the row both from the list and from
			// the database.
			holder.imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DeleteDialog(position, type);
				}
			});
			// Opens the editor on the serialized draft, flagged as coming from the draft list and
			// marked with its notice or inspection type.
			holder.mainContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							ViewPermitDraftInspections.this,
							CreateNewQuarryPermitInspection.class);
					intent.putExtra("data",
							(Serializable) listCheckingForms.get(position));

					if (!report.isForNoticeForm())
						intent.putExtra("title",
								"Create New Inspection Report");
					else
						intent.putExtra("title",
								"Create New Notice Report");

					intent.putExtra("is_from_draft_list", true);
					intent.putExtra("forNoticeForm",
							listCheckingForms.get(position).isForNoticeForm());

					startActivity(intent);

				}
			});

			holder.imgError.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					showAlert(report.getErrorMessage());
				}
			});

			// Only notice drafts react, and only when online; the position is remembered so the
			// picked report lands on this row.
			holder.tfIssueTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {

					if (!report.isForNoticeForm())
						return;

					if (noInternet())
						return;

					lastItemClicked = position;
					onQuarryPermitClick();
				}
			});

			return view;
		}

	}

	/**
	 * Confirmation before a user-initiated delete; only the Yes button calls deleteIssues, with
	 * isDeletedByUser set to true.
	 */
	private void DeleteDialog(final int position, final String type) {
		final YesNoDialog dlg = new YesNoDialog(this);
		dlg.setTitle(R.string.delete_form);

		if (!listCheckingForms.get(position).isForNoticeForm()) {
			dlg.setMessage(R.string.delete_inspection_message);
		} else {
			dlg.setMessage(R.string.delete_notice_message);
		}
		dlg.setLeftText(R.string.no);
		dlg.setRightText(R.string.yes);
		dlg.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				deleteIssues(position, true);
			}
		});
		dlg.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * Two modes. When the user deletes, pos indexes listCheckingForms and that row is animated
	 * before removal. After a successful upload, pos indexes listSelectedForms, and
	 * RemoveFromAllReportList drops the matching display row at once.
	 */
	private void deleteIssues(final int pos, final boolean isDeletedByUser) {
		Animation slide_out_right = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		slide_out_right.setDuration(500);

		if (!isDeletedByUser) {
			RemoveFromAllReportList(listSelectedForms.get(pos).getId(),
					slide_out_right);
		} else {
			View viewByPosition = UMApp
					.getViewByPosition(pos, lvForm);
			if (viewByPosition != null)
				viewByPosition.startAnimation(slide_out_right);
		}

		// List and database removal wait for the animation's 500 ms so the row slides out before
		// the adapter redraws.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String id = null;
						if (isDeletedByUser) {
							id = String.valueOf(listCheckingForms.get(pos)
									.getId());
							listCheckingForms.remove(pos);
							formAdapter.notifyDataSetChanged();
						} else {
							if (listSelectedForms != null) {
								id = String.valueOf(listSelectedForms
										.get(pos).getId());
								listSelectedForms.remove(pos);
								formAdapter.notifyDataSetChanged();

								// After a success the next upload again uses index 0, because the
								// finished row has just been removed from the queue.
								successfullyUploaded++;
								if (successfullyUploaded + errorInUploading < totalSize) {
									// Going offline mid-batch closes the progress dialog and shows
									// no summary; the remaining rows stay queued and in the draft
									// list.
									if (noInternet()) {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
									} else {
										syncReports(0);
									}
								} else {
									if (pd != null
											&& pd.isShowing()) {
										if (successfullyUploaded
												+ errorInUploading == totalSize) {
											pd.dismiss();
											AlertDialog ad = new AlertDialog(
													ViewPermitDraftInspections.this);
											ad.setMessage(String.format(
															"%d Report successfully synced with server. %d Report failed in syncing",
															successfullyUploaded,
															errorInUploading));
											ad.show();
										}
									}
								}
							}
						}
						// Deleting by id keeps the row from reappearing on the next initDraftList.
						try {
							if (id != null) {
								UMApp.getApp().getDbHelper()
										.deleteById(QuarryPermit.class,
												Integer.parseInt(id));
							}
						} catch (java.sql.SQLException e) {
							e.printStackTrace();
						}

						// The footer is hidden and the empty-state view shown once the last draft
						// is gone.
						if (listCheckingForms != null
								&& listCheckingForms.size() == 0) {
							llDraftFooter.setVisibility(View.GONE);
							lNoIssues.setVisibility(View.VISIBLE);
						}

						// Recounting replaces the running count, since a removed row may have been
						// selected.
						setTotalSelectedReports();
					}
				});
			}
		}, slide_out_right.getDuration());
	}

	/**
	 * Finds the display row by id and removes it immediately. The recount runs before the removal,
	 * so the removed row is still counted until deleteIssues recounts after its delay. Always
	 * returns 0.
	 */
	private int RemoveFromAllReportList(int issueId, Animation slide_out_right) {
		int rowIndex = getIssueReportPos(issueId, listCheckingForms);
		setTotalSelectedReports();
		listCheckingForms.remove(rowIndex);

		View viewByPosition = UMApp
				.getViewByPosition(rowIndex, lvForm);
		if (viewByPosition != null)
			viewByPosition.startAnimation(slide_out_right);
		formAdapter.notifyDataSetChanged();
		return 0;
	}

	/**
	 * Queues selected rows in list order and clears any error left by an earlier sync so their
	 * error icons disappear.
	 */
	public void onSyncReports(View v) {
		listSelectedForms = new ArrayList<QuarryPermit>();

		for (int i = 0; i < listCheckingForms.size(); i++) {
			if (listCheckingForms.get(i).isSelected()) {
				QuarryPermit iss = listCheckingForms.get(i);
				listCheckingForms.get(i).setErrorMessage(null);
				listSelectedForms.add(iss);
			}
			formAdapter.notifyDataSetChanged();
		}

		// With nothing selected, only an alert is shown.
		if (listSelectedForms != null && listSelectedForms.size() == 0) {
			AlertDialog ad = new AlertDialog(ViewPermitDraftInspections.this);
			ad.setMessage("Please select at least ONE Report");
			ad.show();
		} else {
			final YesNoDialog dlg = new YesNoDialog(this);
			dlg.setTitle(R.string.sync_form);
			dlg.setMessage(R.string.msg_sync_this_report);
			dlg.setLeftText(R.string.no);
			dlg.setRightText(R.string.yes);
			dlg.setRightButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					// Counters reset only after the user confirms and the network is available;
					// the batch then starts at the queue head.
					if (noInternet())
						return;

					totalSize = listSelectedForms.size();
					successfullyUploaded = 0;
					errorInUploading = 0;
					syncReports(0);
				}
			});
			dlg.setLeftButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			dlg.show();
		}
	}

	/**
	 * Counts the selected rows in listCheckingForms.
	 */
	void setTotalSelectedReports() {

		if (listCheckingForms == null)
			return;

		int size = 0;

		for (QuarryPermit form : listCheckingForms) {
			if (form.isSelected())
				size += 1;
		}

		// Replaces any drift left by the incremental ±1 updates in the checkbox listener.
		totalSelectedReports = size;
		tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
	}

	/**
	 * Every call in this class passes 0, the queue head.
	 */
	private void syncReports(final int pos) {

		if (listSelectedForms != null) {

			// A progress dialog is created for the first upload of a batch (both counters are 0)
			// or when the previous one was dismissed. Its maximum is the queue size at that
			// moment, so 3 queued rows give a maximum of 3.
			if (successfullyUploaded + errorInUploading == 0
					|| (pd != null && !pd.isShowing())) {
				pd = new ProgressDialog(ViewPermitDraftInspections.this);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.progress_quarrypermitdraft_dialog_message));
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setProgress(0);
				pd.setMax(listSelectedForms.size());
				pd.show();
			}
		}

		final QuarryPermit report = listSelectedForms.get(pos);
		createPermitTask = new CreatePermitTask(this,
				new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean success,
							boolean isCancelled) {
						// Progress advances once per completed task, including a cancelled one.
						pd.incrementProgressBy(1);
						if (isCancelled)
							return;

						SimpleResult result = createPermitTask.getResult();
						// On success an analytics event is logged and the row is removed from the
						// queue, the list and the database.
						if (result != null && result.isSuccess()) {

							FlurryAgent
									.logEvent("Quarry Permit Inspection - Report Synced");
							deleteIssues(pos, false);
						} else {
							String message = "Unknown Error";

							if (result != null && result.getError() != null
									&& result.getError().getMessage() != null) {
								message = result.getError().getMessage();
							}

							// The failure is recorded and the queue advanced first; the
							// code-specific handling below only adds UI on top of that.
							handleError(pos, message);

							if (result != null && result.getError() != null
									&& result.getError().getCode() == 104) {

								String urlString = result.getError()
										.getMessage();
								if (!urlString.startsWith("http://")
										&& !urlString.startsWith("https://")) {
									urlString = "http://" + urlString;
								}

								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(urlString));
								startActivity(browserIntent);
							} else if (result != null && result.getError() != null && result.getError().getCode() == 404) {

								// Code 404 shows the server message with a re-enter button that
								// only dismisses the dialog.
								if (isFinishing())
									return;

								final AlertDialog dlg = new AlertDialog(
										ViewPermitDraftInspections.this);
								dlg.setTitle(R.string.app_name);
								dlg.setMessage(result.getError().getMessage());
								dlg.setOkText(R.string.re_enter);
								dlg.setOkButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								});
								dlg.show();
							} else if (result != null && result.getError() != null && result.getError().getCode() == 406) {
                                // Code 406 shows the message, then returns to
                                // FieldAppHomeScreenActivity with the back stack above it cleared
                                // and closes this screen.
                                if (isFinishing())
                                    return;

                                final AlertDialog dlg = new AlertDialog(ViewPermitDraftInspections.this);
                                dlg.setTitle(R.string.app_name);
                                dlg.setMessage(result.getError().getMessage());
                                dlg.setOkText(R.string.ok);
                                dlg.setOkButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dlg.dismiss();
                                        Intent intent = new Intent(ViewPermitDraftInspections.this,
                                                FieldAppHomeScreenActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        ViewPermitDraftInspections.this.startActivity(intent);
                                        finish();
                                    }
                                });
                                dlg.show();
                            } else if (result != null && result.getError() != null && result.getError().getCode() == 302) {

								// Code 302 marks the user as logged out in prefs and restarts at
								// StartActivity with the back stack cleared.
								if (isFinishing()) {
									return;
								}

								AlertDialog dialog = new AlertDialog(
										ViewPermitDraftInspections.this);
								dialog.setMessage(result.getError()
										.getMessage());
								dialog.setTitle(getString(R.string.app_name));
								dialog.setOkButtonListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										UMApp.getApp().getPrefs()
												.setLogged(false);

										final Intent intent = new Intent(
												ViewPermitDraftInspections.this,
												StartActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										ViewPermitDraftInspections.this.startActivity(intent);
										finish();
									}
								});
								dialog.show();
							}else {

								if (isFinishing()) {
									return;
								}

								// With no result and no network, noInternet has already shown its
								// alert, so only the progress dialog is closed.
								if (result == null && noInternet()) {
									if (pd != null && pd.isShowing())
										pd.dismiss();
									return;
								}

								AlertDialog dialog = new AlertDialog(
										ViewPermitDraftInspections.this);
								dialog.setTitle(getString(R.string.app_name));
								dialog.setMessage(R.string.error_sync_reports);
								dialog.show();
							}
						}
					}
				});
		try {
			// If the stored date cannot be parsed, the offline date is left unset and the upload
			// still runs.
			createPermitTask.setOfflineDate(geUTCFormattedDate(report.getDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		createPermitTask.setPermit(report);

		// From Honeycomb on, AsyncTask.execute runs tasks serially on one thread, so the thread
		// pool executor is named explicitly there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			createPermitTask.execute();
		} else {
			createPermitTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}

	}

	/**
	 * Parses the draft date in the device's default time zone and locale, then writes it in UTC
	 * with a literal "+00:00" suffix. For example, "02:30 PM" on a device at UTC+05:30 becomes
	 * "T09:00:00+00:00" on the same day.
	 */
	private String geUTCFormattedDate(String date) throws ParseException {
		final SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
		Date inputDate = inputFormat.parse(date);

		final SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		date = outputFormat.format(inputDate);
		date += "+00:00";

		return date;
	}

	/**
	 * pos indexes listSelectedForms. The error message is stored on the matching display row so
	 * its error icon shows; that row stays in the draft list and the database but leaves the
	 * upload queue.
	 */
	private void handleError(int pos, String message) {
		errorInUploading++;
		int rowIndex = getIssueReportPos(listSelectedForms.get(pos).getId(),
				listCheckingForms);
		listCheckingForms.get(rowIndex).setErrorMessage(message);
		listSelectedForms.remove(pos);

		if (successfullyUploaded + errorInUploading < totalSize) {
			if (noInternet()) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				return;
			}
			syncReports(0);
		} else {

			if (pd != null && pd.isShowing()) {
				// The summary appears only while the progress dialog is still showing, so a batch
				// stopped by going offline ends without one.
				if (successfullyUploaded + errorInUploading == totalSize) {
					pd.dismiss();
					AlertDialog ad = new AlertDialog(
							ViewPermitDraftInspections.this);
					ad.setMessage(String
							.format("%d Report successfully synced with server. %d Report failed in syncing",
									successfullyUploaded, errorInUploading));
					ad.show();
				}
			}
		}

		formAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true when the device is offline, and shows the no-internet alert as a side effect.
	 */
	private boolean noInternet() {
		if (!EnvironmentUtils.isNetworkConnected()) {
			AlertDialog ad = new AlertDialog(ViewPermitDraftInspections.this);
			ad.setMessage(R.string.msg_no_internet);
			ad.show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Linear search by id that returns 0 when no row matches.
	 */
	public int getIssueReportPos(int issueReportId,
			List<QuarryPermit> listCheckingForms2) {

		for (int i = 0; i < listCheckingForms2.size(); i++) {
			if (listCheckingForms2.get(i).getId() == issueReportId) {
				return i;
			}
		}

		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without a result delivers no Intent, so nothing changes.
		if (data == null)
			return;

		if (requestCode == RC_GET_QUARRY_REPORT) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey("data")) {
				Quarrypermits item = (Quarrypermits) bundle
						.getSerializable("data");

				if (item == null)
					return;

				// Copies the picked report's id, survey number, holder name and creation time onto
				// the remembered row and saves it. The onResume that follows reloads the row, and
				// it is now selectable.
				listCheckingForms.get(lastItemClicked).setQuarrypermitReportId(
						item.get_id());
				listCheckingForms.get(lastItemClicked).setSurvey_number(
						item.getSurvey_number());
				listCheckingForms.get(lastItemClicked).setName_of_permit_holder(
						item.getName_of_permit_holder());
				listCheckingForms.get(lastItemClicked).setQuarryPermitReportDate(
						item.getCreated_at() + "");

				saveData(listCheckingForms.get(lastItemClicked));
			}
		}

	}

	private void saveData(QuarryPermit issue) {

		try {
			UMApp.getApp().getDbHelper().createOrUpdate(issue);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the quarry permit list in selection mode; the chosen report returns through
	 * onActivityResult under RC_GET_QUARRY_REPORT.
	 */
	public void onQuarryPermitClick() {

		Intent tIntent = new Intent(ViewPermitDraftInspections.this,
				ViewQuarryPermitInspections.class);
		tIntent.putExtra("title",
				getResources().getString(R.string.quarry_permit_inspection));
		tIntent.putExtra("type", "getReport");
		tIntent.putExtra("forSelection", true);
		startActivityForResult(tIntent, RC_GET_QUARRY_REPORT);
	}
}
