/*
 * Lists the lease inspection drafts stored in the local database, ordered by their date column,
 * and lets the user assign a lease to each draft, select or unselect drafts, delete or edit one,
 * and upload the selected ones. Uploading is sequential. onSyncReports copies the selected drafts
 * into listSelectedForms, and syncReports uploads the item at index 0. A success goes through
 * deleteIssues, which removes the draft from both lists and the database; a failure goes through
 * handleError, which records the message and drops the draft from the queue. Each path calls
 * syncReports(0) again until successfullyUploaded plus errorInUploading reaches totalSize, then
 * shows a summary.
 */
package com.fendevel.smartcity311.fieldapp.leaseinspection;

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
import com.fendevel.smartcity311.fieldapp.approvedlease.ViewLeaseActivity;
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreateLeaseInspectionTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.JSONParser;
import com.fendevel.smartcity311.view.TypefaceTextView;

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

public class ViewLeaseDraftInspections extends RoboFragmentActivity {

    @InjectView(R.id.lvForm)
    private ListView lvForm;

    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;

    @InjectView(R.id.llDraftFooter)
    private LinearLayout llDraftFooter;

    @InjectView(R.id.tfTotalReports)
    private TextView tfTotalReports;

    @InjectView(R.id.btnSelectAll)
    private TextView btnSelectAll;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.tfTitleFull)
    private TextView tfTitleFull;

    /**
     * Every draft on screen; the adapter reads it directly, so a row position is always an index
     * into this list. The same instance is kept and refilled on each reload.
     */
    private List<LeaseInspection> listCheckingForms;
    /**
     * Upload queue for the current sync run; the draft at index 0 is the one being uploaded. It
     * stays null until the first sync is started.
     */
    private List<LeaseInspection> listSelectedForms;

    private FormAdapter formAdapter;
    private SimpleDateFormat showDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Request code for the lease picker started from a row title; onActivityResult only handles
     * results carrying this code.
     */
    public static final int RC_GET_LEASE = 89;
    public String EXTRA_REPORT_DRAFT = "extra.report.draft";
    public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";

    private String type = "";
    public String EXTRA_TYPE = "extra.type";
    boolean isInEditMode = false;

    private ProgressDialog pd;
    /**
     * Queue size fixed when a run starts; the run is over once successfullyUploaded plus
     * errorInUploading equals it.
     */
    private int totalSize = 0;
    private int successfullyUploaded = 0;
    private int errorInUploading = 0;
    private String title = "";
    private int lastErrorItemClicked = 0;
    /**
     * Decides what the select-all button does next: true means the next tap unselects everything.
     * It is reset to true on every resume, because initDraftList reselects each draft that has a
     * lease.
     */
    private boolean isAllSelected = true;
    /**
     * Count shown in the footer. Checkbox taps adjust it by one at a time, and
     * setTotalSelectedReports recounts it from the selection flags.
     */
    private int totalSelectedReports = 0;
    /**
     * Kept in a field so the completion listener can read the result of the same task; it is
     * replaced for every upload.
     */
    private CreateLeaseInspectionTask createLeaseInspectionTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reports_draft);

        // The title extra is optional; without it the header shows an empty string.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("title")) {
            title = bundle.getString("title");
        }

        // Creates the list and the adapter here, before onResume fills them, so initDraftList
        // always finds both.
        InitControls();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database on every resume, so changes saved on the edit screen show up
        // on return. Selection made before leaving is replaced by the default selection.
        initDraftList();
        isAllSelected = true;
        btnSelectAll.setText(getString(R.string.unselect_all));
    }

    void InitControls() {
        tfTitle.setText(title);
        tfTitleFull.setText(R.string.i_LeaseReportDraft);
        // Created once; initDraftList only clears and refills this instance, so the adapter never
        // has to be swapped.
        listCheckingForms = new ArrayList<LeaseInspection>();
        formAdapter = new FormAdapter();
        lvForm.setAdapter(formAdapter);
    }

    //Init Reports Draft List
    private void initDraftList() {

        if (listCheckingForms != null && listCheckingForms.size() > 0) {
            // Clears first so that a second resume does not append duplicates of the same drafts.
            listCheckingForms.clear();
        }

        try {
            listCheckingForms.addAll(UMApp.getApp().getDbHelper().getAllOrdered(LeaseInspection.class, "date", false));
            // The empty-state view and the footer are mutually exclusive: one is visible when the
            // list is empty, the other when it is not.
            lNoIssues.setVisibility(listCheckingForms != null && listCheckingForms.size() > 0 ? View.GONE : View.VISIBLE);

            if (listCheckingForms == null || listCheckingForms.size() == 0) {
                llDraftFooter.setVisibility(View.GONE);
            } else {
                totalSelectedReports = 0;
                llDraftFooter.setVisibility(View.VISIBLE);
                for (LeaseInspection inspection : listCheckingForms) {
                    // A draft without a lease cannot be uploaded from this screen, so it is never
                    // preselected or counted.
                    if (inspection.getLease_id() != null && !TextUtils.isEmpty(inspection.getLease_id())) {
                        inspection.setIsSelected(true);
                        totalSelectedReports += 1;
                    }
                }
                tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (formAdapter != null)
            formAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over listCheckingForms. getItem returns null and getItemId returns 0, so clicks are
     * not handled through the ListView. Each row view wires its own listeners, using the position
     * captured when the row was bound.
     */
    public class FormAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (listCheckingForms == null)
                return 0;
            return listCheckingForms.size();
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
            // Rows are recycled: new views are inflated once with their child views cached in a
            // ViewHolder tag, and reused views only fetch the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_view_lease_report_draft, null);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);
                holder.tfIssueTitle = (TypefaceTextView) convertView.findViewById(R.id.tfIssueTitle);
                holder.tfDescription = ((TypefaceTextView) convertView.findViewById(R.id.tfDescription));
                holder.imgVideoIcon = ((ImageView) convertView.findViewById(R.id.imgVideoIcon));
                holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
                holder.imgError = (ImageView) convertView.findViewById(R.id.imgError);
                holder.cbIssue = (CheckBox) convertView.findViewById(R.id.cbIssue);
                holder.llItemContainer = (LinearLayout) convertView.findViewById(R.id.llItemContainer);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LeaseInspection inspection = listCheckingForms.get(position);
            String imgPath = inspection.getBoardImagePath();

            holder.tfDescription.setMaxLines(2);
            holder.tfDescription.setMinLines(2);
            // Removes the old listener before setting the checked state. Otherwise the listener of
            // the draft this recycled view showed before would fire and change that draft and the
            // count.
            holder.cbIssue.setOnCheckedChangeListener(null);
            holder.cbIssue.setChecked(inspection.isSelected());

            final ViewHolder holder1 = holder;
            // Only drafts with a lease react, moving the count by one. For example, a count of 3
            // becomes 2 when a checked box is cleared. The stored flag is then pushed back to the
            // box and the list is redrawn.
            holder.cbIssue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (inspection.getLease_id() != null && !TextUtils.isEmpty(inspection.getLease_id())) {
                        if (isChecked) {
                            totalSelectedReports += 1;
                        } else {
                            totalSelectedReports -= 1;
                        }
                        tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
                        inspection.setIsSelected(isChecked);
                        holder1.cbIssue.setChecked(inspection.isSelected());
                        notifyDataSetChanged();
                    }
                }
            });

            // Blank or whitespace-only remarks count as none, and then an italic "No Remarks"
            // placeholder is shown instead.
            if (inspection.getGeneralRemarks() != null && !inspection.getGeneralRemarks().trim().equals("")) {
                holder.tfDescription.setText("Remarks:"+inspection.getGeneralRemarks());
                holder.tfDescription.setAssetFromString("OpenSans-Regular");
            } else {
                holder.tfDescription.setText("No Remarks");
                holder.tfDescription.setAssetFromString("OpenSans-Italic");;
            }

            // The video icon is hidden for every row.
            holder.imgVideoIcon.setVisibility(View.GONE);

            // The board image path is shown through a Uri; rows without a path clear the image, so
            // a recycled view does not keep the previous draft's photo.
            if (imgPath != null) {
                Uri uri = Uri.parse(imgPath);
                holder.ivPhoto.setImageURI(uri);

            } else {
                holder.ivPhoto.setImageDrawable(null);
            }
            // The checkbox is enabled only when a lease is assigned, matching the rule used when
            // selecting and counting.
            holder.cbIssue.setEnabled(inspection.getLease_id() != null && !TextUtils.isEmpty(inspection.getLease_id()));
            // The error icon appears only while the draft holds a message from a failed upload.
            // handleError sets it, and onSyncReports and onActivityResult clear it.
            if (inspection.getErrorMessage() == null) {
                holder.imgError.setVisibility(View.GONE);
            } else {
                holder.imgError.setVisibility(View.VISIBLE);
            }

            holder.tvPosted.setText(inspection.getDate());
            // The delete icon asks for confirmation first and then passes this row's position to
            // deleteIssues.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteDialog(position, type);
                }
            });

            // A draft without a lease shows a prompt in the delete color instead of a lease
            // number.
            if (inspection.getLease_id() == null || TextUtils.isEmpty(inspection.getLease_id())) {
                holder.tfIssueTitle.setVisibility(View.VISIBLE);
                holder.tfIssueTitle.setText("Click to Select Lease");
                holder.tfIssueTitle.setTextColor(getResources().getColor(R.color.delete_color));
            } else {
                holder.tfIssueTitle.setText("Lease#: " + inspection.getLeaseNo());
                holder.tfIssueTitle.setTextColor(getResources().getColor(R.color.blue_text));
            }

            // Tapping the title opens the lease picker for a result, passing this row's position
            // as "pos". onActivityResult reads that position back to update the right draft.
            // Nothing opens while offline; noInternet shows its alert instead.
            holder.tfIssueTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastErrorItemClicked = position;
                    if (noInternet()) return;
                    Intent returnIntent = new Intent(ViewLeaseDraftInspections.this, ViewLeaseActivity.class);
                    returnIntent.putExtra("title", "Select Lease");
                    returnIntent.putExtra("type", "lease_draft");
                    returnIntent.putExtra("pos", position);
                    startActivityForResult(returnIntent, RC_GET_LEASE);
                }
            });

            // Opens the edit screen with this draft passed as a Serializable extra. Because
            // onResume reloads from the database, edits saved there appear when the user returns.
            holder.llItemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editInspection = new Intent(ViewLeaseDraftInspections.this, CreateLeaseInspectionActivity.class);
                    editInspection.putExtra("data", (Serializable) listCheckingForms.get(position));
                    editInspection.putExtra("is_from_draft_list", true);
                    editInspection.putExtra("title", "New Lease Inspection");
                    startActivity(editInspection);
                }
            });

            // Shows the stored upload error message for this draft in a plain alert.
            holder.imgError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlert(inspection.getErrorMessage(), null);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TypefaceTextView tfDescription, tfIssueTitle, tvPosted;
            public ImageView ivPhoto, imgDelete, imgError, imgVideoIcon;
            public LinearLayout llItemContainer;
            public CheckBox cbIssue;
        }
    }

    /**
     * Toggles between two actions. Unselect clears the flag on every draft and sets the count to
     * 0. Select sets the flag only on drafts that have a lease and counts them, so with five
     * drafts of which two lack a lease the footer shows 3.
     */
    public void onSelectClick(View v) {

        if (isAllSelected) {
            isAllSelected = false;
            btnSelectAll.setText(getString(R.string.select_all));

            for (LeaseInspection inspection : listCheckingForms) {
                inspection.setIsSelected(false);
            }

            totalSelectedReports = 0;
            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);

        } else {

            totalSelectedReports = 0;
            isAllSelected = true;
            for (LeaseInspection inspection : listCheckingForms) {
                if (inspection.getLease_id() != null && !TextUtils.isEmpty(inspection.getLease_id())) {
                    inspection.setIsSelected(true);
                    totalSelectedReports += 1;
                }
            }

            btnSelectAll.setText(getString(R.string.unselect_all));
            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);

        }
        formAdapter.notifyDataSetChanged();

    }


    public void backClick(View v) {
        finish();
    }

    /**
     * The title is optional; passing null leaves the dialog's default title.
     */
    private void showAlert(String str, String title) {
        AlertDialog dlg = new AlertDialog(ViewLeaseDraftInspections.this);
        if (title != null)
            dlg.setTitle(title);
        dlg.setMessage(str);
        dlg.show();
    }

    /**
     * Confirms a user delete; only the yes button reaches deleteIssues, in its user-delete mode.
     */
    private void DeleteDialog(final int pos, String type) {

        final YesNoDialog dlg = new YesNoDialog(ViewLeaseDraftInspections.this);
        dlg.setTitle(R.string.delete_form);
        dlg.setMessage(R.string.delete_inspection_message);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);

        dlg.setRightButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                deleteIssues(pos, true);
            }
        });
        dlg.setLeftButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Removes a draft in one of two modes. A user delete slides the row out and, after the
     * animation delay, removes the draft at pos from listCheckingForms. A sync success
     * (isDeletedByUser false) removes the matching draft from listCheckingForms at once, then
     * after the delay removes queue entry pos, counts the success and continues or ends the run.
     * Both modes then delete the draft from the database by id.
     */
    private void deleteIssues(final int pos, final boolean isDeletedByUser) {

        final Animation myAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        // The removal below waits exactly this long, so the row is only taken out of the list once
        // the slide has finished.
        myAnim.setDuration(500);

        if (!isDeletedByUser) {
            // pos indexes the upload queue here, so the draft is located in the full list by id
            // rather than by position.
            RemoveFromAllReportList(listSelectedForms.get(pos).getId(), myAnim);
        } else {
            View v = UMApp.getViewByPosition(pos, lvForm);
            if (v != null)
                v.startAnimation(myAnim);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewLeaseDraftInspections.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String id = null;
                        if (isDeletedByUser) {
                            // Reads the id before removing the draft, because after remove(pos)
                            // that index may point to another draft or be out of range.
                            id = String.valueOf(listCheckingForms.get(pos).getId());
                            listCheckingForms.remove(pos);
                            formAdapter.notifyDataSetChanged();
                        } else if (listSelectedForms != null) {

                            //remove successfully synced report from uploading list
                            id = String.valueOf(listSelectedForms.get(pos).getId());
                            listSelectedForms.remove(pos);
                            formAdapter.notifyDataSetChanged();

                            successfullyUploaded += 1;

                            // Continues or finishes the run. For example, with totalSize 3, after
                            // the first success 1 + 0 < 3 starts the next upload at index 0; after
                            // the third, 3 == 3 dismisses the progress dialog and shows "3 ...
                            // synced ... 0 ... failed".
                            if (successfullyUploaded + errorInUploading < totalSize) {
                                // Going offline mid-run stops the chain and closes the progress
                                // dialog; the remaining drafts stay in the queue and on screen.
                                if (noInternet()) {
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                } else {
                                    syncReports(0);
                                }
                            } else if (pd != null && pd.isShowing() && successfullyUploaded + errorInUploading == totalSize) {
                                pd.dismiss();
                                AlertDialog dlg = new AlertDialog(ViewLeaseDraftInspections.this);
                                dlg.setMessage(String.format("%d Report successfully synced with server. %d Report failed in syncing", successfullyUploaded, errorInUploading));
                                dlg.show();
                            }

                        }

                        //delete Issue from database
                        if (id != null) {
                            try {
                                UMApp.getApp().getDbHelper().deleteById(LeaseInspection.class, Integer.parseInt(id));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        // The last removal switches the screen to its empty state.
                        if (listCheckingForms != null && listCheckingForms.size() == 0) {
                            llDraftFooter.setVisibility(View.GONE);
                            lNoIssues.setVisibility(View.VISIBLE);
                        }
                        setTotalSelectedReports();
                    }
                });
            }
        }, myAnim.getDuration());

    }



    /**
     * Finds the draft in the full list by its database id and removes it, starting the slide
     * animation on the row at that position. getIssueReportPos returns 0 when no id matches, so
     * the first row is removed in that case. The footer is recounted again after the delayed step
     * in deleteIssues, and the method always returns 0.
     */
    private int RemoveFromAllReportList(int id, Animation myAnim) {
        int pos = getIssueReportPos(id, listCheckingForms);

        setTotalSelectedReports();
        listCheckingForms.remove(pos);
        View v = UMApp.getViewByPosition(pos, lvForm);
        if (v != null)
            v.startAnimation(myAnim);
        return 0;
    }

    /**
     * Builds the upload queue from the selected drafts and clears their old error messages so
     * their error icons disappear. An empty selection shows an alert and stops. Otherwise the
     * upload begins only after the user confirms.
     */
    public void onSyncReports(View view) {

        listSelectedForms = new ArrayList<LeaseInspection>();

        for (int i = 0; i < listCheckingForms.size(); i++) {
            if (listCheckingForms.get(i).isSelected()) {
                LeaseInspection inspection = listCheckingForms.get(i);
                listCheckingForms.get(i).setErrorMessage(null);
                listSelectedForms.add(inspection);
            }
            formAdapter.notifyDataSetChanged();
        }

        if (listSelectedForms != null) {

            if (listSelectedForms.size() == 0) {
                AlertDialog dlg = new AlertDialog(ViewLeaseDraftInspections.this);
                dlg.setMessage("Please select at least ONE Report");
                dlg.show();
                return;
            }
        }

        final YesNoDialog dlg = new YesNoDialog(ViewLeaseDraftInspections.this);
        dlg.setTitle(R.string.sync_form);
        dlg.setMessage(R.string.msg_sync_this_report);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);

        dlg.setRightButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();

                // The connectivity check happens after confirmation, so a user who goes offline
                // while the dialog is open gets the no-internet alert instead of an upload.
                if (noInternet())
                    return;

                // Counters are reset for the new run; totalSize is taken from the queue as it
                // stands now and stays fixed while items are removed.
                totalSize = listSelectedForms.size();
                successfullyUploaded = 0;
                errorInUploading = 0;

                syncReports(0);
            }
        });
        dlg.setLeftButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Recounts selected drafts from their flags instead of trusting the incremental count.
     * Deletions call it, because removing a selected draft must lower the footer number.
     */
    void setTotalSelectedReports() {

        if (listCheckingForms == null)
            return;

        int total = 0;
        for (LeaseInspection inspection : listCheckingForms) {
            if (inspection.isSelected())
                total += 1;
        }

        totalSelectedReports = total;
        tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);

    }

    /**
     * Uploads queue entry pos, which the code always passes as 0, since each finished item is
     * removed from the head. A progress dialog is created at the start of a run (both counters 0)
     * or when the earlier one is no longer showing; its maximum is the queue size at that moment.
     */
    private void syncReports(final int pos) {

        if (listSelectedForms != null && (successfullyUploaded + errorInUploading == 0 || pd != null && !pd.isShowing())) {
            pd = new ProgressDialog(ViewLeaseDraftInspections.this);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_lease_draft_dialog_message));
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setProgress(0);
            pd.setMax(listSelectedForms.size());
            pd.show();
        }


        final LeaseInspection inspection = listSelectedForms.get(pos);

        // A draft may hold its sections only as a JSON string. In that case the string is parsed
        // into a temporary LeaseInspection and its sections are copied onto the draft before
        // upload. List sections are copied only when non-empty; office, weigh, user ids and
        // officers are copied when non-null.
        if (inspection.getPitInformation() == null &&
                inspection.getPitsInformation() != null) {
            if (!inspection.getPitsInformation().isEmpty()) {

                LeaseInspection inspectionParsed = JSONParser.unmarshall(inspection.getPitsInformation(), LeaseInspection.class);
                if (inspectionParsed.getPitInformation() != null && inspectionParsed.getPitInformation().size() > 0) {
                    inspection.setPitInformation(inspectionParsed.getPitInformation());
                }
                if (inspectionParsed.getStockInformation() != null && inspectionParsed.getStockInformation().size() > 0) {
                    inspection.setStockInformation(inspectionParsed.getStockInformation());
                }
                if (inspectionParsed.getWasteInformation() != null && inspectionParsed.getWasteInformation().size() > 0) {
                    inspection.setWasteInformation(inspectionParsed.getWasteInformation());
                }
                if (inspectionParsed.getPlantationInformation() != null && inspectionParsed.getPlantationInformation().size() > 0) {
                    inspection.setPlantationInformation(inspectionParsed.getPlantationInformation());
                }
                if (inspectionParsed.getOtherInformation() != null && inspectionParsed.getOtherInformation().size() > 0) {
                    inspection.setOtherInformation(inspectionParsed.getOtherInformation());
                }
                if (inspectionParsed.getOfficeInformation() != null) {
                    inspection.setOfficeInformation(inspectionParsed.getOfficeInformation());
                }
                if (inspectionParsed.getWeighInformation() != null) {
                    inspection.setWeighInformation(inspectionParsed.getWeighInformation());
                }
                if(inspectionParsed.getUserIds()!=null){
                    inspection.setUserIds(inspectionParsed.getUserIds());
                }
                if(inspectionParsed.getOfficerslist()!=null){
                    inspection.setOfficerslist(inspectionParsed.getOfficerslist());
                }

            }
        }

        // Runs when the upload finishes. Progress advances first, even for a cancelled task, and a
        // cancelled task does nothing more. Success logs an analytics event through FlurryAgent
        // and takes the success path of deleteIssues. Any other outcome builds a message (the
        // server error text, or "Unknown Error"), records it through handleError, which also moves
        // the queue on, and then reacts to specific error codes.
        createLeaseInspectionTask = new CreateLeaseInspectionTask(ViewLeaseDraftInspections.this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {

                SimpleResult result = createLeaseInspectionTask.getResult();
                pd.incrementProgressBy(1);

                if (isCancelled)
                    return;

                if (result != null && result.isSuccess()) {
                    FlurryAgent.logEvent("Lease Inspection - Report Synced");
                    deleteIssues(pos, false);
                } else {
                    String msg = "Unknown Error";

                    if (result != null) {
                        if (result.getError() != null && result.getError().getMessage() != null) {
                            msg = result.getError().getMessage();
                        }
                    }

                    handleError(pos, msg);

                    if (result != null && result.getError() != null && result.getError().getCode() == 104) {
                        String url = result.getError().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } else if (result != null && result.getError() != null && result.getError().getCode() == 404) {
                        if (isFinishing()) {
                            return;
                        }
                        final AlertDialog dlg = new AlertDialog(ViewLeaseDraftInspections.this);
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

                        if (isFinishing()) {
                            return;
                        }

                        final AlertDialog dlg = new AlertDialog(ViewLeaseDraftInspections.this);
                        dlg.setTitle(R.string.app_name);
                        dlg.setMessage(result.getError().getMessage());
                        dlg.setOkText(R.string.ok);
                        dlg.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();

                                Intent intent = new Intent(ViewLeaseDraftInspections.this, FieldAppHomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        dlg.show();

                    } else if (result != null && result.getError() != null && result.getError().getCode() == 302) {

                        if (isFinishing()) {
                            return;
                        }

                        AlertDialog dlg = new AlertDialog(ViewLeaseDraftInspections.this);
                        dlg.setMessage(result.getError().getMessage());
                        dlg.setTitle(getString(R.string.app_name));
                        dlg.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent activityChangeIntent = new Intent(ViewLeaseDraftInspections.this, StartActivity.class);
                                activityChangeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(activityChangeIntent);
                                finish();
                            }
                        });
                        dlg.show();
                    } else {

                        // No dialog is built once the activity is finishing, since its window may
                        // already be gone.
                        if (isFinishing()) {
                            return;
                        }

                        // A missing result while offline only closes the progress dialog, because
                        // noInternet has already shown its own alert.
                        if (result == null && noInternet()) {
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            return;
                        }

                        AlertDialog dlg = new AlertDialog(ViewLeaseDraftInspections.this);
                        dlg.setTitle(getString(R.string.app_name));
                        dlg.setMessage(R.string.error_sync_reports);
                        dlg.show();
                    }
                }

            }

        });
        createLeaseInspectionTask.setLeaseInspection(inspection);

        try {
            // The stored local date string is converted to UTC for the server. If it cannot be
            // parsed, the error is printed, no offline date is set, and the upload still runs.
            String newDate = geUTCFormattedDate(inspection.getDate());
            createLeaseInspectionTask.setOfflineDate(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // From Honeycomb on, the task runs on the thread pool executor instead of the default
        // serial one; older versions only have execute().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            createLeaseInspectionTask.execute();
        } else {
            createLeaseInspectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Handles one failed upload: counts the error, stores the message on the matching draft in the
     * full list (found by id) so its row shows the error icon, and drops it from the queue so the
     * next draft moves to index 0. The draft itself stays in the database and on screen.
     * Continuing or finishing the run follows the same rule as a success in deleteIssues.
     */
    private void handleError(int pos, String errorMessage) {
        errorInUploading += 1;
        int parentPos = getIssueReportPos(listSelectedForms.get(pos).getId(), listCheckingForms);
        listCheckingForms.get(parentPos).setErrorMessage(errorMessage);
        listSelectedForms.remove(pos);

        if (successfullyUploaded + errorInUploading < totalSize) {
            if (noInternet()) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                return;
            }
            syncReports(0);
        } else if (pd != null && pd.isShowing() && successfullyUploaded + errorInUploading == totalSize) {
            pd.dismiss();
            AlertDialog dlg = new AlertDialog(ViewLeaseDraftInspections.this);
            dlg.setMessage(String.format("%d Report successfully synced with server. %d Report failed in syncing", successfullyUploaded, errorInUploading));
            dlg.show();
        }
        formAdapter.notifyDataSetChanged();
    }


    /**
     * Returns true and shows an alert when there is no network connection; callers simply return
     * when it is true.
     */
    private boolean noInternet() {
        if (!EnvironmentUtils.isNetworkConnected()) {
            AlertDialog dlg = new AlertDialog(ViewLeaseDraftInspections.this);
            dlg.setMessage(R.string.msg_no_internet);
            dlg.show();
            return true;
        }
        return false;
    }


    /**
     * Linear search by database id. When no item matches it returns 0, so callers then act on the
     * first item of the list.
     */
    public int getIssueReportPos(int itemId, List<LeaseInspection> list) {
        for (int x = 0; x < list.size(); x++) {
            if (list.get(x).getId() == itemId) {
                return x;
            }
        }
        return 0;
    }

    /**
     * Ignores results without data, such as leaving the picker with back. A result carrying "data"
     * assigns the chosen lease to the draft at "pos", selects it, clears any old error and saves
     * it to the database. The footer count is not recalculated here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        if (requestCode == RC_GET_LEASE && data.getExtras().containsKey("data")) {
            int pos = data.getExtras().getInt("pos");
            InnerLease lease = (InnerLease) data.getExtras().getSerializable("data");

            listCheckingForms.get(pos).setLease_id(lease.getId());
            listCheckingForms.get(pos).setLeaseNo(lease.getNumber());

            listCheckingForms.get(pos).setIsSelected(true);
            listCheckingForms.get(pos).setErrorMessage(null);

            try {
                UMApp.getApp().getDbHelper().createOrUpdate(listCheckingForms.get(pos));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            formAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Parses the stored date with the device's default locale and time zone, then writes it in UTC
     * with a literal "+00:00" suffix. For example, 02:30 PM in a zone five hours ahead of UTC
     * becomes T09:30:00+00:00 on the same day. A string that does not match the input pattern
     * throws ParseException.
     */
    private String geUTCFormattedDate(String str_date) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        Date date = dateFormat.parse(str_date);

        SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        desiredFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String formattedTime = "";
        formattedTime = desiredFormat.format(date) + "+00:00";

        return formattedTime;
    }

}
