/*
 * Lists the signed-in user's saved road inspection drafts from the local database and lets the
 * user select, delete and upload them. onSyncReports copies the checked rows into
 * listSelectedForms, which acts as a work queue. syncReports then takes one report at a time. It
 * first runs any pending delivery challan or royalty pass verification through verifyDCPassCode
 * and verifyRoyalPassCode, whose callbacks call syncReports again, and then uploads the report
 * with RoadCheckinEnrtyTask. A success goes through deleteIssues(pos, false) and a failure through
 * handleError; both remove the report from the queue and restart at index 0 until
 * successfullyUploaded plus errorInUploading reaches totalSize. The FormAdapter draws
 * listCheckingForms, and the selection counter, the two cross-type flags and the progress dialog
 * are fields shared by all these steps.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.fendevel.smartcity311.activity.HomeActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.RoadCheckinEnrtyTask;
import com.fendevel.smartcity311.model.DcChallan;
import com.fendevel.smartcity311.model.RoadInspection;
import com.fendevel.smartcity311.model.RoyaltyPass;
import com.fendevel.smartcity311.network.result.RoadCheckinEntryResult;
import com.fendevel.smartcity311.network.result.VerifyDCPassCodeResult;
import com.fendevel.smartcity311.network.result.VerifyRoyalPassCodeResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.VerifyDCPassCodeTask;
import com.fendevel.smartcity311.tasks.VerifyRoyalPassCodeTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class ViewDraftInspections extends RoboFragmentActivity {
    public String EXTRA_REPORT_DRAFT = "extra.report.draft";
    public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
    /**
     * Adapter over listCheckingForms; every change to that list or to a row's flags is followed by
     * notifyDataSetChanged on it so the rows redraw.
     */
    private FormAdapter formAdapter;

    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;

    @InjectView(R.id.lvForm)
    private ListView lvForm;

    /**
     * All drafts of the current user, newest first by the stored date column; each item carries
     * its own selected flag and last error message, which the rows display.
     */
    private List<RoadInspection> listCheckingForms;
    /**
     * Queue of reports being synced, rebuilt by onSyncReports from the same objects held in
     * listCheckingForms. A finished report is removed from it, so the next report to sync is
     * always at index 0.
     */
    private List<RoadInspection> listSelectedForms;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.tfTitleFull)
    private TextView tfTitleFull;

    @InjectView(R.id.btnSelectAll)
    private TextView btnSelectAll;

    @InjectView(R.id.llDraftFooter)
    private LinearLayout llDraftFooter;
    private boolean isInSelectioMode;


    private String type = "";

    public String EXTRA_TYPE = "extra.type";
    boolean isInEditMode = false;

    /**
     * Set to the number of selected reports when a sync starts. Together with the two counters
     * below it decides when a batch is over, which is when successes plus failures equal this
     * value.
     */
    private int totalSize = 0;
    private int successfullyUploaded = 0;
    private int errorInUploading = 0;
    /**
     * Horizontal progress dialog created by syncReports for the upload step; dismissed when the
     * batch finishes or when the network is lost part way through.
     */
    private ProgressDialog pd;
    /**
     * Header text taken from the optional "title" extra; stays empty when the extra is absent.
     */
    private String title = "";
    /**
     * Upload task currently running; its listener reads the result back through this field rather
     * than through a local variable.
     */
    private RoadCheckinEnrtyTask roadCheckinEnrtyTask;
    String deliveryChallantext = "Delivery Challan:";
    /**
     * Set while a code entered as a delivery challan is being checked as a royalty pass.
     * verifyRoyalPassCode then sends the challan code and, on success, moves the code and its
     * photo into the royalty pass fields.
     */
    private boolean fromDCChallanToRoyaltyPass = false;
    /**
     * Mirror of the flag above: set while a royalty pass code is being checked as a delivery
     * challan, which makes verifyDCPassCode send the royalty code and move it on success.
     */
    private boolean fromRoyaltyPassToDCChallan = false;
    /**
     * Starts true because InitControls marks every draft as selected; onSelectClick flips it and
     * uses it to decide which way to toggle.
     */
    private boolean isAllSelected = true;
    /**
     * Count shown in tfTotalReports. Checkbox taps adjust it by one, while setTotalSelectedReports
     * and onSelectClick set it outright.
     */
    private int totalSelectedReports = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reports_draft);
        // The extras bundle may be null when the activity is started without extras; in that case
        // the title stays empty.
        Bundle bud = getIntent().getExtras();
        if (bud != null) {
            if (bud.containsKey("title")) {
                title = bud.getString("title");
            }

        }
        // Must run after setContentView, because the injected view fields come from that layout.
        InitControls();
    }

    /**
     * Label that shows "Total Selected Reports: n", updated on every selection change.
     */
    @InjectView(R.id.tfTotalReports)
    private TextView tfTotalReports;


    /**
     * Initialize controls
     */
    void InitControls() {
        tfTitle.setText(title);
        tfTitleFull.setText(R.string.i_roadinspectionReportDraft);

        try {

            // Reads RoadInspection rows whose userId equals the stored user ID, in descending
            // order of the "date" column. Any exception is only printed, which leaves
            // listCheckingForms null.
            QueryBuilder issuesQueryBuilder = UMApp.getApp().getDbHelper().getDao(RoadInspection.class).queryBuilder();
            issuesQueryBuilder.orderBy("date", false);
            Where where = issuesQueryBuilder.where();
            where.eq("userId", UMApp.getApp().getPrefs().getUserID());
            listCheckingForms = issuesQueryBuilder.query();

            // The "no issues" panel is shown only when the query returned nothing or null; the
            // footer with the sync and select buttons follows the opposite rule.
            lNoIssues.setVisibility( (listCheckingForms != null && listCheckingForms.size() > 0) ? View.GONE : View.VISIBLE);
            if (listCheckingForms == null || listCheckingForms.size() == 0) {
                llDraftFooter.setVisibility(View.GONE);
            } else {
                llDraftFooter.setVisibility(View.VISIBLE);
                // Every draft starts selected, which matches isAllSelected being true. For
                // example, three drafts give the label "Total Selected Reports: 3".
                for (RoadInspection form : listCheckingForms) {
                    form.setIsSelected(true);
                }
                this.totalSelectedReports = this.listCheckingForms.size();
                tfTotalReports.setText("Total Selected Reports: " + this.totalSelectedReports);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is set even when the query failed; getCount then reports zero rows for a
        // null list.
        formAdapter = new FormAdapter();
        lvForm.setAdapter(formAdapter);

    }

    /**
     * Toggles every draft between selected and unselected. The button label names the action the
     * next tap will take, so after unselecting all it reads select_all. The counter is set
     * directly to 0 or to the list size instead of being recounted.
     */
    public void onSelectClick(View view) {
        if (isAllSelected) {
            isAllSelected = false;
            btnSelectAll.setText(getString(R.string.select_all));
            for (RoadInspection form : listCheckingForms) {
                form.setIsSelected(false);
            }
            this.totalSelectedReports = 0;
            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
        } else {
            isAllSelected = true;
            for (RoadInspection form : listCheckingForms) {
                form.setIsSelected(true);
            }
            btnSelectAll.setText(getString(R.string.unselect_all));
            this.totalSelectedReports = this.listCheckingForms.size();
            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
        }
        // Redraws the rows so each checkbox matches its form's new flag.
        formAdapter.notifyDataSetChanged();
    }

    /**
     * Go back to parent activity
     *
     * @param view Button
     */
    public void backClick(View view) {
        finish();
    }

    /**
     * Show alert message
     *
     * @param message String
     */
    private void showAlert(String message) {
        AlertDialog dlg = new AlertDialog(this);
        dlg.setMessage(message);
        dlg.show();
    }

    /**
     * Show confirmation dialog to delete a report
     *
     * @param position int
     * @param type     String
     */
    private void DeleteDialog(final int position, String type) {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_form);

        dlg.setMessage(R.string.delete_inspection_message);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // true marks a user deletion, so deleteIssues indexes listCheckingForms with this
                // position and animates that row.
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
     * Remove Issue from draft database
     */
    private void deleteIssues(final int pos, final boolean isDeletedByUser) {

        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        animation.setDuration(500);

        if (!isDeletedByUser) {
            // The upload path finds the matching row in the displayed list by id, removes it at
            // once and animates it. The queue entry is kept until the delayed step, which still
            // reads its ids.
            RemoveFromAllReportList(listSelectedForms.get(pos).getId(), animation);
        } else {
            // A null view means no row was found at that position, for example one scrolled off
            // screen; the removal then happens without animation.
            View view = UMApp.getApp().getViewByPosition(pos, lvForm);
            if (view != null) {
                view.startAnimation(animation);
            }
        }

        // The delay equals the animation length, so lists change only after the slide-out ends.
        // The Handler is created on the UI thread, so the inner runOnUiThread body runs
        // immediately on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Ids are captured as strings before the remove below, because after
                        // removal the form can no longer be reached by its index.
                        String issueId = null;
                        String deliveryChallanId = null;
                        String royaltyPassId = null;

                        if (isDeletedByUser) {
                            issueId = String.valueOf(listCheckingForms.get(pos).getId());
                            if (listCheckingForms.get(pos).getChallanpass() != null) {
                                deliveryChallanId = String.valueOf(listCheckingForms.get(pos).getChallanpass().getId());
                            }
                            if (listCheckingForms.get(pos).getRoyaltyPass() != null) {
                                royaltyPassId = String.valueOf(listCheckingForms.get(pos).getRoyaltyPass().getId());
                            }
                            // The user-deleted form leaves only the displayed list;
                            // listSelectedForms is not touched on this path.
                            listCheckingForms.remove(pos);
                            formAdapter.notifyDataSetChanged();
                        } else {
                            if (listSelectedForms != null) {
                                issueId = String.valueOf(listSelectedForms.get(pos).getId());
                                if (listSelectedForms.get(pos).getChallanpass() != null) {
                                    deliveryChallanId = String.valueOf(listSelectedForms.get(pos).getChallanpass().getId());
                                }
                                if (listSelectedForms.get(pos).getRoyaltyPass() != null) {
                                    royaltyPassId = String.valueOf(listSelectedForms.get(pos).getRoyaltyPass().getId());
                                }
                                listSelectedForms.remove(pos);
                                formAdapter.notifyDataSetChanged();

                                // A success is counted only here, after the animation delay, so
                                // the next report starts about 500 ms after the previous upload
                                // succeeded.
                                successfullyUploaded++;
                                // More reports remain, so the batch continues at index 0. For
                                // example, with totalSize 3 and the first report done, 1 + 0 < 3
                                // and syncReports(0) now points at the second selected report.
                                if (successfullyUploaded + errorInUploading < totalSize) {
                                    // When offline, noInternet shows its alert and the batch stops
                                    // here; the counters keep their values and the remaining
                                    // reports stay in the queue.
                                    if(noInternet()){
                                        if (pd != null && pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                    } else {
                                        syncReports(0);
                                    }
                                } else {

                                    // The summary appears only while the progress dialog is still
                                    // showing. For example: "2 Report successfully synced with
                                    // server. 1 Report failed in syncing".
                                    if(pd != null && pd.isShowing() && (successfullyUploaded + errorInUploading) == totalSize) {
                                        pd.dismiss();
                                        AlertDialog dlg = new AlertDialog(ViewDraftInspections.this);
                                        dlg.setMessage(String.format("%d Report successfully synced with server. %d Report failed in syncing", successfullyUploaded, errorInUploading));
                                        dlg.show();
                                    }
                                }
                            }
                        }
                        // Recounts the selected flags because a row has just left
                        // listCheckingForms.
                        setTotalSelectedReports();


                        // Child rows are deleted before the inspection that references them. A
                        // SQLException is only printed; the in-memory lists have already changed
                        // by then either way.
                        if (issueId != null) {
                            try {
                                if(deliveryChallanId != null){
                                    UMApp.getApp().getDbHelper().deleteById(DcChallan.class, Integer.parseInt(deliveryChallanId));
                                }
                                if(royaltyPassId != null){
                                    UMApp.getApp().getDbHelper().deleteById(RoyaltyPass.class, Integer.parseInt(royaltyPassId));
                                }

                                UMApp.getApp().getDbHelper().deleteById(RoadInspection.class, Integer.parseInt(issueId));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // After the last draft is gone, the footer is hidden and the empty-state
                        // panel is shown.
                        if(listCheckingForms != null && listCheckingForms.size() == 0){
                            llDraftFooter.setVisibility(View.GONE);
                            lNoIssues.setVisibility(View.VISIBLE);
                        }
                    }
                });


            }
        }, animation.getDuration());

    }



    /**
     * Recounts from the selected flags instead of trusting the running counter. For example, five
     * rows with two checked give 2. A null list leaves the label unchanged.
     */
    private void setTotalSelectedReports(){
        if (this.listCheckingForms == null) {
            return;
        }
        int totalSelectedReportsTemp = 0;
        for(RoadInspection form: listCheckingForms){
            if(form.isSelected()){
                totalSelectedReportsTemp++;
            }
        }
        this.totalSelectedReports = totalSelectedReportsTemp;
        tfTotalReports.setText("Total Selected Reports: " + this.totalSelectedReports);
    }




    /**
     * Called on the upload path before the delayed step. The count is taken before the row is
     * removed, so it still includes that row until deleteIssues recounts after the delay.
     */
    private int RemoveFromAllReportList(int issueId, Animation animation) {
        setTotalSelectedReports();
        // The position is found by id, because after earlier removals the two lists no longer
        // share indexes.
        int pos = getIssueReportPos(issueId, listCheckingForms);
        this.listCheckingForms.remove(pos);
        View view = UMApp.getApp().getViewByPosition(pos, lvForm);
        if (view != null) {
            view.startAnimation(animation);
        }
        return 0;
    }



    /**
     * Form Adapter
     */
    public class FormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list is null until the draft query in InitControls succeeds.
            if (listCheckingForms == null) {
                return 0;
            }
            return listCheckingForms.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        private class ViewHolder {
            TypefaceTextView tfIssueTitle;
            TypefaceTextView tfDescription;
            public TypefaceTextView tvPosted;
            public ImageView imgVideoIcon;
            public ImageView imgDelete;
            public ImageView imgError;
            public ImageView ivPhoto;
            public CheckBox cbIssue;
            TypefaceTextView tfMissingContentlabel;
            TypefaceTextView tfMissingContent;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated without a parent; recycled rows reuse the holder stored in
            // their tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_view_road_report_draft, null);

                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);
                holder.tfIssueTitle = (TypefaceTextView) convertView.findViewById(R.id.tfIssueTitle);
                holder.tfDescription = (TypefaceTextView) convertView.findViewById(R.id.tfDescription);
                holder.imgVideoIcon = (ImageView) convertView.findViewById(R.id.imgVideoIcon);
                holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
                holder.imgError = (ImageView) convertView.findViewById(R.id.imgError);
                holder.cbIssue = (CheckBox) convertView.findViewById(R.id.cbIssue);
                holder.tfMissingContent = (TypefaceTextView) convertView.findViewById(R.id.tfMissingContent);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RoadInspection form = ViewDraftInspections.this.listCheckingForms.get(position);
            String image = form.getPhotopath_front_inspection();


            // Setting both the minimum and maximum to two lines keeps every row's description
            // block the same height.
            holder.tfDescription.setMaxLines(2);
            holder.tfDescription.setMinLines(2);

            // The old listener is detached before setChecked. Otherwise setting a recycled
            // checkbox to this form's state would fire the listener of the row it last showed and
            // change the counter.
            holder.cbIssue.setOnCheckedChangeListener(null);
            holder.cbIssue.setChecked(form.isSelected());
            final ViewHolder v = holder;
            holder.cbIssue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The count moves by one instead of being recounted. For example, with 3
                    // selected, unchecking one row gives "Total Selected Reports: 2".
                    if(b == true){
                        totalSelectedReports = totalSelectedReports + 1;
                    }else{
                        totalSelectedReports = totalSelectedReports - 1;
                    }
                    tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
                    form.setIsSelected(b);
                    // Setting the same value again fires no listener, because CompoundButton
                    // notifies only when its checked state actually changes.
                    v.cbIssue.setChecked(form.isSelected());
                    notifyDataSetChanged();
                }
            });

            // Remarks that are blank after trimming show "No Remarks" in the italic face; any
            // other value is shown after a "Remarks: " prefix.
            if (!form.getRemarks().trim().equals("")) {
                String description = "Remarks: " + form.getRemarks();
                holder.tfDescription.setText(description);
                holder.tfDescription.setAssetFromString("OpenSans-Regular");
            } else {
                holder.tfDescription.setText("Remarks: No Remarks");
                holder.tfDescription.setAssetFromString("OpenSans-Italic");
            }
            holder.imgVideoIcon.setVisibility(View.GONE);



            // The front inspection photo path is parsed as a URI and loaded straight into the
            // row's image view.
            holder.ivPhoto.setImageURI(Uri.parse(image));

            // An error message is set by a failed sync step. The icon appears only then, and
            // tapping it shows the message.
            if (form.getErrorMessage() != null) {
                holder.imgError.setVisibility(View.VISIBLE);
            } else {
                holder.imgError.setVisibility(View.GONE);
            }

            holder.tfIssueTitle.setText("Draft");

            holder.tfMissingContent.setVisibility(View.VISIBLE);

            // Builds the coloured verification status line from the form's codes, API-called
            // flags, verified flags and failure reason.
            Spannable challanText = getChallanText(form.getDeliveryChalancode(), form.getRoyalPassCode(), form
                    .isVerified(), form.isRoyalVerified(), form.isEncodeApiCalled(), form.isRoyalEncodeApiCalled() , form.getReasonForVarificationFailed());

            holder.tfMissingContent.setText(challanText);
            holder.tvPosted.setText(form.getDate());

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Uses the position captured at bind time, so the dialog deletes whichever
                    // form held that index when the row was drawn.
                    DeleteDialog(position, type);
                }
            });
            holder.imgError.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showAlert(form.getErrorMessage());
                }
            });

            return convertView;
        }


    }

    /**
     * Linear scan that returns the index of the first report with this id. It returns 0 both for a
     * match at index 0 and when no report has the id.
     */
    public int getIssueReportPos(int id, List<RoadInspection> reports) {
        for (int i = 0; i < reports.size(); i++) {
            if (reports.get(i).getId() == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns a label followed by a status, with only the status coloured. When both codes are
     * empty it shows challan_status plus missed_file in delete_color. A non-empty delivery challan
     * code takes precedence over a royalty pass code. For example, a challan code whose API was
     * called and verified gives delivery_challan_ plus verified in green.
     */
    public Spannable getChallanText(String delivery_challan, String royalpasscode, boolean verified, boolean isRoyalVerified, boolean encodeApiCalled, boolean royalEncodeApiCalled , String verifyingFailedReason) {
        String challanStatus = "";
        String val = "";
        Spannable wordtoSpan = null;

        if (UMApp.getApp().getDefualtValue(delivery_challan, "").equalsIgnoreCase("") && UMApp.getApp().getDefualtValue(royalpasscode, "").equalsIgnoreCase("")) {

            challanStatus = getString(R.string.challan_status_) + " ";
            String missedFiles = getString(R.string.missed_file_);
            wordtoSpan = new SpannableString(challanStatus + missedFiles);
            // The span runs from the end of the label to the end of the text, so the label keeps
            // its default colour.
            wordtoSpan.setSpan(new ForegroundColorSpan(UMApp.getApp().getResources().getColor(R.color.delete_color)), challanStatus.length(), wordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return wordtoSpan;
        }


        if (!UMApp.getApp().getDefualtValue(delivery_challan, "").equalsIgnoreCase("")) {
            challanStatus = getString(R.string.delivery_challan_);
            if(verifyingFailedReason == null){
                // Three states: pending_verification before the API is called, then verified or
                // not_verified. Only verified is green.
                val = (!encodeApiCalled) ? getString(R.string.pending_verification) : ((verified) ? getString(R.string.verified) : getString(R.string.not_verified));
                wordtoSpan = new SpannableString(challanStatus + val);
                wordtoSpan.setSpan(new ForegroundColorSpan(UMApp.getApp().getResources().getColor((!encodeApiCalled || !verified) ? R.color.delete_color : R.color.green)), challanStatus.length(), wordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                // A recorded failure reason replaces the status text and is always shown in
                // delete_color.
                wordtoSpan = new SpannableString(challanStatus + verifyingFailedReason );
                wordtoSpan.setSpan(new ForegroundColorSpan(UMApp.getApp().getResources().getColor(R.color.delete_color)), challanStatus.length(), wordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

        } else if (!UMApp.getApp().getDefualtValue(royalpasscode, "").equalsIgnoreCase("")) {
            challanStatus = getString(R.string.royal_pass_);
            // The status is computed before the reason check, but it is used only when no failure
            // reason is recorded.
            val = (!royalEncodeApiCalled) ? getString(R.string.pending_verification) : ((isRoyalVerified) ? getString(R.string.verified) : getString(R.string.not_verified));
            if(verifyingFailedReason == null){
                wordtoSpan = new SpannableString(challanStatus + val);
                wordtoSpan.setSpan(new ForegroundColorSpan(UMApp.getApp().getResources().getColor((!royalEncodeApiCalled || !isRoyalVerified) ? R.color.delete_color : R.color.green)), challanStatus.length(), wordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                wordtoSpan = new SpannableString(challanStatus + verifyingFailedReason );
                wordtoSpan.setSpan(new ForegroundColorSpan(UMApp.getApp().getResources().getColor( R.color.delete_color)), challanStatus.length(), wordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        return wordtoSpan;
    }



    /**
     * Rebuilds the sync queue from the checked rows and clears each one's old error message, so
     * stale error icons disappear before the retry. With nothing checked it shows an alert and
     * stops. Otherwise it asks for confirmation; on Yes it checks the network, resets the counters
     * and starts with syncReports(0).
     */
    public void onSyncReports(View view) {

        listSelectedForms = new ArrayList<RoadInspection>();

        for (int i = 0; i < listCheckingForms.size(); i++) {
            if (listCheckingForms.get(i).isSelected()) {
                RoadInspection formLocal = listCheckingForms.get(i);
                listCheckingForms.get(i).setErrorMessage(null);
                listSelectedForms.add(formLocal);
            }
            formAdapter.notifyDataSetChanged();

        }
        // listSelectedForms was just created, so only the size test matters here.
        if (listSelectedForms != null && listSelectedForms.size() == 0) {
            AlertDialog alert = new AlertDialog(ViewDraftInspections.this);
            alert.setMessage("Please select at least ONE Report");
            alert.show();

            return;
        }

        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.sync_form);

        dlg.setMessage(R.string.msg_sync_this_report);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                if(noInternet()){
                    return;
                }

                // totalSize keeps the starting count, because listSelectedForms shrinks as reports
                // finish.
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

    /**
     * Handles the report at pos in a fixed order: network check, challan verification if its API
     * has not been called, royalty verification likewise, the cross-type retries, and finally the
     * upload. Each verification callback calls syncReports(pos) again, so these checks run again
     * until only the upload remains.
     */
    private void syncReports(final int pos) {

        // The message lands on the same object that listCheckingForms holds, so it shows as the
        // row's error icon after a redraw. No counter changes, so the batch stops here.
        if (!EnvironmentUtils.isNetworkConnected()) {
            listSelectedForms.get(pos).setErrorMessage("Internet gone while syncing this report");
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            return;

        }

        // For example, a report with a challan code whose API flag is still false goes to
        // verifyDCPassCode, and that callback later calls this method again.
        if (!listSelectedForms.get(pos).isEncodeApiCalled() && (listSelectedForms.get(pos).getDeliveryChalancode() != null && !listSelectedForms.get(pos).getDeliveryChalancode().isEmpty())) {
            verifyDCPassCode(pos);
            return;
        }

       if (!listSelectedForms.get(pos).isRoyalEncodeApiCalled() && (listSelectedForms.get(pos).getRoyalPassCode() != null && !listSelectedForms.get(pos).getRoyalPassCode().isEmpty())) {
            verifyRoyalPassCode(pos);
            return;
        }

        // A code that failed as one pass type is retried as the other type
        if (!listSelectedForms.get(pos).isVerified() && !listSelectedForms.get(pos).isRoyalEncodeApiCalled() && (listSelectedForms.get(pos).getDeliveryChalancode() != null && !listSelectedForms.get(pos).getDeliveryChalancode().isEmpty())) {
            fromDCChallanToRoyaltyPass = true;
            verifyRoyalPassCode(pos);
            return;
        }

        // The flag makes verifyDCPassCode send the royalty pass code instead of the challan code.
        if (!listSelectedForms.get(pos).isRoyalVerified() && !listSelectedForms.get(pos).isEncodeApiCalled() && (listSelectedForms.get(pos).getRoyalPassCode() != null && !listSelectedForms.get(pos).getRoyalPassCode().isEmpty())) {
            fromRoyaltyPassToDCChallan = true;
            verifyDCPassCode(pos);
            return;
        }



        // A new dialog is created for the first upload of a batch, when both counters are 0, or
        // when an earlier one was dismissed; otherwise the visible dialog is reused. Its maximum
        // is the current queue size, for example 3 for three selected reports.
        if (listSelectedForms != null && ((successfullyUploaded + errorInUploading) == 0 || (pd != null && !pd.isShowing()))) {
            pd = new ProgressDialog(this);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.progress_draft_truck_dialog_message));
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setProgress(0);
            pd.setMax(listSelectedForms.size());
            pd.show();
        }
        RoadInspection form = listSelectedForms.get(pos);
        // Without both coordinates the report is only logged: nothing is uploaded or counted, and
        // no next report is started.
        if (form.getLocation_latitude() == null || form.getLocation_latitude().equalsIgnoreCase("")
                || form.getLocation_longitude() == null || form.getLocation_longitude().equalsIgnoreCase("")) {
            LogTag.e("Location Not Found");
            return;
        }
        // Splits a comma list with optional spaces around each comma; for example "12, 15 ,20"
        // gives the IDs 12, 15 and 20.
        if (form.getStoredOfficerIds() != null && !form.getStoredOfficerIds().isEmpty()) {
            ArrayList<String> users = new ArrayList<>();
            users.addAll(Arrays.asList(form.getStoredOfficerIds().split("\\s*,\\s*")));
            form.setUserIds(users);
        }
        roadCheckinEnrtyTask = new RoadCheckinEnrtyTask(this, new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {
                // Results that arrive after the activity began finishing are ignored, as are
                // cancelled tasks.
                if (isFinishing()) {
                    return;
                }
                if (isCancelled) {
                    return;
                }

                // The bar advances by one per finished upload. The dismiss branch is taken only
                // when the progress minus one equals the current queue size. For example, progress
                // 0 with three queued reports gives -1, which is not 3, so the bar moves to 1.
                if ((pd.getProgress() - 1) != listSelectedForms.size()) {
                    pd.incrementProgressBy(1);
                } else {
                    pd.dismiss();
                }

                RoadCheckinEntryResult data = roadCheckinEnrtyTask.getResult();
                if (data != null && data.isSuccess()) {
                    FlurryAgent.logEvent("Truck Checking - Report Synced");
                    // false marks an upload success, so deleteIssues indexes listSelectedForms and
                    // counts the success after its animation.
                    deleteIssues(pos, false);
                } else {
                    // handleError runs for every failed result (a null one only while online)
                    // before the code checks below. By the time a code-specific dialog or screen
                    // change follows, the failure is already counted and the next report already started.
                    if (data != null || EnvironmentUtils.isNetworkConnected()) {
                        handleError(pos, (data != null && data.getError().getMessage() != null) ? data.getError().getMessage() : "Unknown Error");
                    }
                    if (data != null && data.getError() != null && data.getError().getCode() == 104) {
                        String url = data.getError().getMessage();

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } else if (data != null && data.getError() != null && data.getError().getCode() == 404) {
                        if (isFinishing()) {
                            return;
                        }
                        final AlertDialog dlg = new AlertDialog(ViewDraftInspections.this);
                        dlg.setTitle(R.string.app_name);

                        dlg.setMessage(data.getError().getMessage());

                        dlg.setOkText(R.string.re_enter);


                        dlg.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        });
                        dlg.show();
                    } else if (data != null && data.getError() != null && data.getError().getCode() == 406) {
                        if (isFinishing()) {
                            return;
                        }
                        final AlertDialog dlg = new AlertDialog(ViewDraftInspections.this);
                        dlg.setTitle(R.string.app_name);

                        dlg.setMessage(data.getError().getMessage());

                        dlg.setOkText(R.string.ok);


                        dlg.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();

                                if (UMApp.getApp().getPrefs().getUserRole() >= 6) {
                                    Intent intent = new Intent(ViewDraftInspections.this, HomeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    ViewDraftInspections.this.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ViewDraftInspections.this, FieldAppHomeScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    ViewDraftInspections.this.startActivity(intent);
                                }
                                finish();
                            }
                        });
                        dlg.show();
                    } else if (data != null && data.getError() != null && data.getError().getCode() == 302) {
                        if (isFinishing()) {
                            return;
                        }
                        final AlertDialog dlg = new AlertDialog(ViewDraftInspections.this);
                        dlg.setMessage(data.getError().getMessage());
                        dlg.setTitle(getString(R.string.app_name));

                        dlg.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(ViewDraftInspections.this, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ViewDraftInspections.this.startActivity(intent);
                                finish();
                            }
                        });
                        dlg.show();
                    } else {
                        if (isFinishing()) {
                            return;
                        }
                        // A null result while offline skipped handleError above and is not
                        // counted. Here noInternet shows its own alert and the progress dialog is
                        // closed instead of showing the generic error.
                        if(data == null && noInternet()) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            return;
                        }
                        final AlertDialog dlg = new AlertDialog(ViewDraftInspections.this);
                        dlg.setTitle(getString(R.string.app_name));
                        dlg.setMessage(R.string.error_sync_reports);
                        dlg.show();
                    }
                }

            }
        });
        // The task receives the form object itself, including the user ID list set just above.
        roadCheckinEnrtyTask.setRoadInspection(form);


        // This local shadows the title field and is only written to the log.
        String title = form.getRemarks();
        try {
            // Sends the form's date converted to UTC. If parsing fails, the exception is printed
            // and no date is set on the task.
            roadCheckinEnrtyTask.setDate(geUTCFormattedDate(form.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        LogTag.e("Title " + title);
        // Before Honeycomb execute() already runs tasks in parallel. On later versions the
        // explicit thread pool keeps this task from waiting behind others on the serial default
        // executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            roadCheckinEnrtyTask.execute();
        } else {
            roadCheckinEnrtyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Hold the running verification tasks so their listeners can read the results. Inside this
     * class the expression VerifyDCPassCodeTask names this field, not the class, because Java
     * prefers a variable over a type of the same name.
     */
    private VerifyDCPassCodeTask VerifyDCPassCodeTask;
    private VerifyRoyalPassCodeTask verifyRoyalPassCodeTask;

    /**
     * Verifies one code as a delivery challan: the report's own challan code, or its royalty code
     * while fromRoyaltyPassToDCChallan is set. The callback stores the outcome on the queued form,
     * persists it, and then chains to the next verification or back to syncReports(pos).
     */
    private void verifyDCPassCode(final int pos) {
        if (!EnvironmentUtils.isNetworkConnected()) {
            listSelectedForms.get(pos).setErrorMessage("Internet gone while syncing this report");
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            return;

        }
        VerifyDCPassCodeTask = new VerifyDCPassCodeTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {
                if (isCancelled) {
                    return;
                }
                VerifyDCPassCodeResult result = VerifyDCPassCodeTask.getResult();
                // A failure that still carries a result marks the challan API as called and not
                // verified. The form is saved so a later sync does not repeat this check.
                if (isSuccess == false && result !=null) {
                    listSelectedForms.get(pos).setIsEncodeApiCalled(true);
                    listSelectedForms.get(pos).setIsVerified(false);
                    formAdapter.notifyDataSetChanged();
                    try {
                        UMApp.getApp().getDbHelper().createOrUpdate(listSelectedForms.get(pos));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // If this was not already a royalty-to-challan retry, the same code is tried
                    // as a royalty pass. For example, a report with only a challan code that fails
                    // both checks ends with both API flags set, and syncReports(pos) then skips
                    // every check and uploads. When this call was the retry, only
                    // fromDCChallanToRoyaltyPass is cleared before falling through.
                    if(fromRoyaltyPassToDCChallan == false){
                        fromDCChallanToRoyaltyPass = true;
                        verifyRoyalPassCode(pos);
                        return;
                    }else{
                        fromDCChallanToRoyaltyPass = false;
                    }

                    // Next step: check the report's own royalty code if it has one, else try the
                    // challan code as a royalty pass, else go back to syncReports(pos).
                    if (!listSelectedForms.get(pos).isRoyalEncodeApiCalled() && (listSelectedForms.get(pos).getRoyalPassCode() != null && !listSelectedForms.get(pos).getRoyalPassCode().isEmpty())) {
                        verifyRoyalPassCode(pos);
                    }else if (!listSelectedForms.get(pos).isRoyalEncodeApiCalled() && (listSelectedForms.get(pos).getDeliveryChalancode() != null && !listSelectedForms.get(pos).getDeliveryChalancode().isEmpty())) {
                        fromDCChallanToRoyaltyPass = true;
                        verifyRoyalPassCode(pos);
                    } else {
                        syncReports(pos);
                    }

                } else {
                    // Each attribute goes to the first branch whose key appears anywhere in its
                    // field name, so the order of tests decides which field gets a name containing
                    // several keys. For example, "Stockist_Reg_No" is tested before "Stockist",
                    // which it also contains.
                    if(result !=null){
                        DcChallan challan = new DcChallan();

                        java.util.List<VerifyDCPassCodeResult.Attribute> attrs = result.getDcPassDetail().getAttribute();


                        for (int i = 0; i < attrs.size(); i++) {
                            VerifyDCPassCodeResult.Attribute attr = attrs.get(i);
                            if (attr.getFieldName().contains("TinNo")) {
                                challan.setTinNo(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("DeliveryChallanNo")) {
                                challan.setDeliveryChallanNo(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("Village_SurveyNo")) {
                                challan.setVillage_SurveyNo(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("Stockist_Reg_No")) {
                                challan.setStockist_Reg_No(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("Stockist")) {
                                challan.setStockist(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("Villege_Pincode")) {
                                challan.setVillege_Pincode(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("VehicalType")) {
                                challan.setVehicalType(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("VehicalNumber")) {
                                challan.setVehicalNumber(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("Purchaser")) {
                                challan.setPurchaser(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("MineralName")) {
                                challan.setMineralName(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("Grade")) {
                                challan.setGrade(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("District")) {
                                challan.setDistrict(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("BlockCode")) {
                                challan.setBlockCode(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("InitialQuantity")) {
                                challan.setInitialQuantity(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("JournyStartDate")) {
                                challan.setJournyStartDate(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("JournyEnddate")) {
                                challan.setJournyEnddate(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("DriverName")) {
                                challan.setDriverName(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("LicenceNumber")) {
                                challan.setLicenceNumber(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("IssueDateTime")) {
                                challan.setIssueDateTime(attr.getFieldValue());
                            }
                        }
                        listSelectedForms.get(pos).setChallanpass(challan);
                        listSelectedForms.get(pos).setIsEncodeApiCalled(true);
                        listSelectedForms.get(pos).setIsVerified(true);
                        // The challan was confirmed using the royalty code, so that code and its
                        // photo move into the challan fields. The royalty code becomes null and
                        // the royalty photo path becomes empty.
                        if(fromRoyaltyPassToDCChallan == true){
                            fromRoyaltyPassToDCChallan = false;
                            listSelectedForms.get(pos).setDeliveryChalancode(listSelectedForms.get(pos).getRoyalPassCode());
                            listSelectedForms.get(pos).setRoyalPassCode(null);
                            listSelectedForms.get(pos).setPhotopath_challan_inspection(listSelectedForms.get(pos).getPhotopath_royaltypass_inspection());
                            listSelectedForms.get(pos).setPhotopath_royaltypass_inspection("");
                        }

                        // The challan row is written before the inspection that holds it. A
                        // SQLException is only printed, and the chain continues.
                        try {
                            UMApp.getApp().getDbHelper().createOrUpdate(challan);
                            listSelectedForms.get(pos).setChallanpass(challan);
                            UMApp.getApp().getDbHelper().createOrUpdate(listSelectedForms.get(pos));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        formAdapter.notifyDataSetChanged();

                        // A royalty code that is still unchecked is verified next; otherwise
                        // control returns to syncReports(pos) for the upload.
                        if (!listSelectedForms.get(pos).isRoyalEncodeApiCalled() && (listSelectedForms.get(pos).getRoyalPassCode() != null && !listSelectedForms.get(pos).getRoyalPassCode().isEmpty())) {
                            verifyRoyalPassCode(pos);
                        } else {
                            syncReports(pos);
                        }
                    }else{

                        listSelectedForms.get(pos).setErrorMessage("Something went wrong. in verifying passes.");
                        final AlertDialog dlg = new AlertDialog(ViewDraftInspections.this);
                        dlg.setMessage("Something went wrong. in verifying passes. might be no internet connection so try again after sometime");
                        dlg.show();
                        if(pd != null && pd.isShowing()){
                            pd.dismiss();
                        }
                    }
                }

            }
        });

        // Both verification calls send this same fixed machine ID string.
        VerifyDCPassCodeTask.setMachineID("5550000000");
        if(fromRoyaltyPassToDCChallan){
            VerifyDCPassCodeTask.setDcPassCode(listSelectedForms.get(pos).getRoyalPassCode());
        }else{
            VerifyDCPassCodeTask.setDcPassCode(listSelectedForms.get(pos).getDeliveryChalancode());

        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            VerifyDCPassCodeTask.execute();
        } else {
            VerifyDCPassCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Mirror of verifyDCPassCode for royalty passes. It sends the report's royalty code, or its
     * challan code while fromDCChallanToRoyaltyPass is set, then stores and persists the outcome
     * before chaining onward.
     */
    private void verifyRoyalPassCode(final int pos) {
        if (!EnvironmentUtils.isNetworkConnected()) {
            listSelectedForms.get(pos).setErrorMessage("Internet gone while syncing this report");
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            return;

        }

        verifyRoyalPassCodeTask = new VerifyRoyalPassCodeTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {
                if (isCancelled) {
                    return;
                }
                VerifyRoyalPassCodeResult result = verifyRoyalPassCodeTask.getResult();
                // A failure that still carries a result marks the royalty API as called and not
                // verified, and saves the form.
                if (isSuccess == false && result !=null) {
                    formAdapter.notifyDataSetChanged();
                    listSelectedForms.get(pos).setIsRoyalEncodeApiCalled(true);
                    listSelectedForms.get(pos).setIsRoyalVerified(false);

                    try {
                        UMApp.getApp().getDbHelper().createOrUpdate(listSelectedForms.get(pos));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // If this was not already a challan-to-royalty retry, the same code is tried
                    // as a delivery challan. When it was the retry, the flag is cleared and the
                    // code falls through to the checks below.
                    if(fromDCChallanToRoyaltyPass == false){
                        fromRoyaltyPassToDCChallan = true;
                        verifyDCPassCode(pos);
                        return;
                    }else{
                        fromDCChallanToRoyaltyPass = false;
                    }
                    // The royalty code is tried as a challan only while the challan API has not
                    // been called; otherwise syncReports(pos) continues with the upload.
                    if (!listSelectedForms.get(pos).isEncodeApiCalled() && (listSelectedForms.get(pos).getRoyalPassCode() != null && !listSelectedForms.get(pos).getRoyalPassCode().isEmpty())) {
                        fromRoyaltyPassToDCChallan = true;
                        verifyDCPassCode(pos);
                    } else {
                        syncReports(pos);
                    }
                } else {
                    if(result !=null) {

                        RoyaltyPass royaltyPass = new RoyaltyPass();
                        java.util.List<VerifyRoyalPassCodeResult.Attribute> attrs = result.getRoyaltypassDetail().getAttribute();
                        // As in the challan parser, the first branch whose key appears in the
                        // field name wins, so the order of tests decides where names containing
                        // several keys end up.
                        for (int j = 0; j < attrs.size(); j++) {
                            VerifyRoyalPassCodeResult.Attribute attr = attrs.get(j);
                            if (attr.getFieldName().contains("LeaseHolder")) {
                                royaltyPass.setLeaseHolder(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("LeaseHolderName")) {
                                royaltyPass.setLeaseHolderName(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("RoyaltypassCode")) {
                                royaltyPass.setRoyaltypassCode(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("LeaseType")) {
                                royaltyPass.setLeaseType(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("District")) {
                                royaltyPass.setDistrict(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("LeaseHolderAvailableBalance")) {
                                royaltyPass.setLeaseHolderAvailableBalance(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("BlockCode")) {
                                royaltyPass.setBlockCode(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("InitialQuantity")) {
                                royaltyPass.setInitialQuantity(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("DeductedAmount")) {
                                royaltyPass.setDeductedAmount(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("Distance")) {
                                royaltyPass.setDistance(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("TransportationDuration")) {
                                royaltyPass.setTransportationDuration(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("DriverName")) {
                                royaltyPass.setDriverName(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("LicenceNumber")) {
                                royaltyPass.setLicenceNumber(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("VehicalType")) {
                                royaltyPass.setVehicalType(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("MineralName")) {
                                royaltyPass.setMineralName(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("PurchaserName")) {
                                royaltyPass.setPurchaserName(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("PurchaserDistrict")) {
                                royaltyPass.setPurchaserDistrict(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("PurchaserBlock")) {
                                royaltyPass.setPurchaserBlock(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("PrintOccurance")) {
                                royaltyPass.setPrintOccurance(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("WeighbridgeName")) {
                                royaltyPass.setWeighbridgeName(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("WeighbridgeDistrict")) {
                                royaltyPass.setWeighbridgeDistrict(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("WeighbridgeBlock")) {
                                royaltyPass.setWeighbridgeBlock(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("Grade")) {
                                royaltyPass.setGrade(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("JournyStartDate")) {
                                royaltyPass.setJournyStartDate(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("JournyEnddate")) {
                                royaltyPass.setJournyEnddate(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("VehicalNumber")) {
                                royaltyPass.setVehicalNumber(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("DriverMobileNo")) {
                                royaltyPass.setDriverMobileNo(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("IssueDateTime")) {
                                royaltyPass.setIssueDateTime(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("LeaseExpiryDate")) {
                                royaltyPass.setLeaseExpiryDate(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("PrintDatetime")) {
                                royaltyPass.setPrintDatetime(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("Status")) {
                                royaltyPass.setStatus(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("DestinationAddress")) {
                                royaltyPass.setDestinationAddress(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("TransporterName")) {
                                royaltyPass.setTransporterName(attr.getFieldValue());
                            } else if (attr.getFieldName().contains("Lat_Long")) {
                                royaltyPass.setLat_Long(attr.getFieldValue());
                            }
                        }

                        listSelectedForms.get(pos).setRoyaltyPass(royaltyPass);
                        listSelectedForms.get(pos).setIsRoyalEncodeApiCalled(true);
                        listSelectedForms.get(pos).setIsRoyalVerified(true);

                        // The royalty pass was confirmed using the challan code, so that code and
                        // its photo move into the royalty fields. The challan code becomes null
                        // and the challan photo path becomes empty.
                        if(fromDCChallanToRoyaltyPass == true){
                            fromDCChallanToRoyaltyPass = false;
                            listSelectedForms.get(pos).setRoyalPassCode(listSelectedForms.get(pos).getDeliveryChalancode());
                            listSelectedForms.get(pos).setDeliveryChalancode(null);
                            listSelectedForms.get(pos).setPhotopath_royaltypass_inspection(listSelectedForms.get(pos).getPhotopath_challan_inspection());
                            listSelectedForms.get(pos).setPhotopath_challan_inspection("");

                        }
                        // The royalty pass row is written before the inspection that holds it; a
                        // SQLException is only printed.
                        try {
                            UMApp.getApp().getDbHelper().createOrUpdate(royaltyPass);
                            listSelectedForms.get(pos).setRoyaltyPass(royaltyPass);
                            UMApp.getApp().getDbHelper().createOrUpdate(listSelectedForms.get(pos));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        formAdapter.notifyDataSetChanged();
                        // Always returns to syncReports(pos) after a success; a challan check that
                        // is still pending is picked up there by the first verification test.
                        syncReports(pos);

                    }else {
                        // With no result at all, the form gets an error message, an alert is shown
                        // and the progress dialog closes; the report stays queued and the batch
                        // stops.
                        listSelectedForms.get(pos).setErrorMessage("Something went wrong. in verifying passes.");
                        final AlertDialog dlg = new AlertDialog(ViewDraftInspections.this);
                        dlg.setMessage("Something went wrong. in verifying passes. might be no internet connection so try again after sometime");
                        dlg.show();
                        if(pd != null && pd.isShowing()){
                            pd.dismiss();
                        }
                    }


                }
            }
        });

        verifyRoyalPassCodeTask.setMachineID("5550000000");
        if(fromDCChallanToRoyaltyPass){
            verifyRoyalPassCodeTask.setRoyalPassCode(listSelectedForms.get(pos).getDeliveryChalancode());
        }else{
            verifyRoyalPassCodeTask.setRoyalPassCode(listSelectedForms.get(pos).getRoyalPassCode());
        }


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            verifyRoyalPassCodeTask.execute();
        } else {
            verifyRoyalPassCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Counts a failure at once, whereas a success is counted only after deleteIssues' animation
     * delay. The message is copied onto the matching displayed row so its error icon shows, and
     * the report leaves the queue. For example, with totalSize 2 and the first report failing, 0 +
     * 1 < 2 and syncReports(0) starts the second report.
     */
    private void handleError(int pos, String errorMessage) {
        errorInUploading++;
        // The displayed position must be found before the remove below, because the id is read
        // from the queue entry that is about to be removed.
        int posLocal = getIssueReportPos(listSelectedForms.get(pos).getId(), listCheckingForms);
        listCheckingForms.get(posLocal).setErrorMessage(errorMessage);
        listSelectedForms.remove(pos);

        if (successfullyUploaded + errorInUploading < totalSize) {
            if(noInternet()){
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                return;
            }
            syncReports(0);
        } else {
           if(pd != null && pd.isShowing() && (successfullyUploaded + errorInUploading) == totalSize) {
               pd.dismiss();
                AlertDialog dlg = new AlertDialog(this);
                dlg.setMessage(String.format("%d Report successfully synced with server. %d Report failed in syncing", successfullyUploaded, errorInUploading));
                dlg.show();
           }
        }
        // Redraws the rows so the new error icon appears.
        formAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the msg_no_internet alert and returns true when there is no connection. Callers then
     * stop the batch; none of them retries later.
     */
    private boolean noInternet(){
        if(!EnvironmentUtils.isNetworkConnected()) {
            AlertDialog dlg = new AlertDialog(this);
            dlg.setMessage(R.string.msg_no_internet);
            dlg.show();
            return true;
        }
        return false;
    }
    /**
     * Parses the stored text with the pattern "dd-MMM-yyyy hh:mm a" in the device's default time
     * zone and locale. It then formats the instant in UTC and appends a literal "+00:00". For
     * example, 02:30 PM on a device at UTC+05:30 becomes 09:00:00 on the same day. Unparseable
     * text throws ParseException to the caller.
     */
    private String geUTCFormattedDate(String date) throws ParseException {
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        Date dateParsed = dateFormat.parse(date);

        DateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        TimeZone gmtTime = TimeZone.getTimeZone("UTC");
        gmtFormat.setTimeZone(gmtTime);
        return gmtFormat.format(dateParsed) + "+00:00";
    }



}
