/*
 * Lists the inspection reports stored in the local database as drafts and uploads the selected
 * ones to the server, one at a time. InitControls loads every stored report, marks each as
 * selected and binds FormAdapter, whose rows carry a checkbox, a delete icon and an error icon.
 * onSyncReports copies the selected reports into listSelectedForms, and after the user confirms,
 * syncReports sends the head of that list. Each completion goes either to deleteIssues, which on
 * success removes the report from both lists and the database, or to handleError, which stores the
 * failure message on the row. Both call syncReports(0) again until successfullyUploaded plus
 * errorInUploading reaches totalSize; the progress dialog pd and those counters are shared across
 * this chain on the UI thread.
 */
package com.fendevel.smartcity311.fieldapp;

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
import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.HomeActivity;
import com.fendevel.smartcity311.activity.PlayVideoActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.tasks.CreateReportTask;
import com.fendevel.smartcity311.model.InspectionReports;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class ViewDraftReportsActivity extends RoboFragmentActivity {
    public String EXTRA_REPORT_DRAFT = "extra.report.draft";
    public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";

    private FormAdapter formAdapter;

    /**
     * All draft reports on screen. Rows of FormAdapter map one-to-one to its indices, and each
     * report's isSelected flag is the state of its checkbox.
     */
    private List<InspectionReports> listCheckingForms;
    /**
     * Reports still waiting in the current sync run. Each finished report, sent or failed, is
     * removed from it, so index 0 is always the next one to send.
     */
    private List<InspectionReports> listSelectedForms;

    private String type = "";
    public String EXTRA_TYPE = "extra.type";

    private CreateReportTask createReportTask;
    private ProgressDialog pd;

    boolean isInEditMode = false;
    /**
     * totalSize is the number of reports in the run, and the run is over when successfullyUploaded
     * + errorInUploading reaches it. For example, with 3 selected, one success and two failures
     * end it at 1 + 2 = 3, and the summary dialog is shown.
     */
    private int totalSize = 0;
    private int successfullyUploaded = 0;
    private int errorInUploading = 0;

    @InjectView(R.id.lNoIssues)
    private ViewGroup lNoIssues;

    @InjectView(R.id.tfTitleFull)
    private TextView tfTitleFull;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.btnSelectAll)
    private TextView btnSelectAll;

    @InjectView(R.id.lvForm)
    private ListView lvForm;

    private String title = "";

    @InjectView(R.id.llDraftFooter)
    private LinearLayout llDraftFooter;

    @InjectView(R.id.tfTotalReports)
    private TextView tfTotalReports;

    /**
     * Starts true because InitControls marks every report selected. onSelectClick flips it
     * together with the button label.
     */
    private boolean isAllSelected = true;
    /**
     * Count shown in the footer. The checkbox listener adjusts it by one per toggle, while
     * setTotalSelectedReports recomputes it from the flags after removals.
     */
    private int totalSelectedReports = 0;
    private boolean isInSelectioMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reports_draft);

        // The optional "title" extra becomes the header text; without it the header stays empty.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("title"))
                title = extras.getString("title");
        }

        // RoboGuice injects the @InjectView fields once the content view is set, so InitControls
        // must run after setContentView, or those fields would still be null.
        InitControls();
    }


    /**
     * If the database read throws, the error is only printed and listCheckingForms stays null. The
     * adapter is still attached and then reports zero rows.
     */
    void InitControls() {
        tfTitle.setText(title);
        tfTitleFull.setText(R.string.i_inspectionReportDraft);

        try {
            listCheckingForms = UMApp.getApp().getDbHelper().getAllOrdered(InspectionReports.class, "date", false);

            // The empty-state view shows only when there is nothing to list, and the footer with
            // the count and sync controls only when there is.
            lNoIssues.setVisibility((listCheckingForms != null && listCheckingForms.size() > 0) ? View.GONE : View.VISIBLE);

            if (listCheckingForms == null || listCheckingForms.size() == 0) {
                llDraftFooter.setVisibility(View.GONE);
            } else {
                llDraftFooter.setVisibility(View.VISIBLE);
                // Every draft starts selected, which matches isAllSelected = true and a footer
                // count equal to the list size.
                for (InspectionReports listCheckingForm : listCheckingForms) {
                    listCheckingForm.setIsSelected(true);
                }
                totalSelectedReports = listCheckingForms.size();
                tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        formAdapter = new FormAdapter();
        lvForm.setAdapter(formAdapter);
    }

    /**
     * Toggles between selecting and clearing all rows. The label swaps to the action the next tap
     * will perform, so after clearing it reads select all. The count is set directly to 0 or to
     * the list size rather than recounted.
     */
    public void onSelectClick(View v) {
        if (isAllSelected) {
            isAllSelected = false;
            btnSelectAll.setText(getString(R.string.select_all));
            for (InspectionReports listCheckingForm : listCheckingForms) {
                listCheckingForm.setIsSelected(false);
            }
            totalSelectedReports = 0;
            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);

        } else {
            isAllSelected = true;
            for (InspectionReports listCheckingForm : listCheckingForms) {
                listCheckingForm.setIsSelected(true);
            }
            btnSelectAll.setText(getString(R.string.unselect_all));
            totalSelectedReports = listCheckingForms.size();
            tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
        }

        // Redraws the rows so the checkboxes follow the new flags. getView detaches the listener
        // before setting each box, so this redraw does not change the count a second time.
        formAdapter.notifyDataSetChanged();

    }

    public void backClick(View v) {
        ViewDraftReportsActivity.this.finish();
    }


    /**
     * Reads listCheckingForms directly by position. getItem and getItemId return fixed values, so
     * reports are looked up through the list, not through the adapter.
     */
    public class FormAdapter extends BaseAdapter {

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

        /**
         * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
         * calls.
         */
        private class ViewHolder {

            TypefaceTextView tfDescription;
            TypefaceTextView tfIssueTitle;
            TypefaceTextView tvPosted;
            public ImageView imgDelete;
            public ImageView imgError;
            public CheckBox cbIssue;
            public ImageView imgVideoIcon;
            public ImageView ivPhoto;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A null convertView means there is no row to recycle: a new one is inflated and given
            // a fresh holder. Otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_view_report_draft, null);

                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);
                holder.tfIssueTitle = (TypefaceTextView) convertView.findViewById(R.id.tfIssueTitle);
                holder.tfDescription = (TypefaceTextView) convertView.findViewById(R.id.tfDescription);
                holder.imgVideoIcon = (ImageView) convertView.findViewById(R.id.imgVideoIcon);
                holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
                holder.imgError = (ImageView) convertView.findViewById(R.id.imgError);
                holder.cbIssue = (CheckBox) convertView.findViewById(R.id.cbIssue);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows bind straight to listCheckingForms by position, so changes to that list must be
            // followed by notifyDataSetChanged.
            final InspectionReports inspectionReports = listCheckingForms.get(position);
            String imgPath = inspectionReports.getImagePath();

            holder.tfDescription.setMaxLines(2);
            holder.tfDescription.setMinLines(2);

            // The listener is removed before setChecked because a recycled row still carries the
            // previous report's listener. Left attached, it would fire and change the count on
            // behalf of the wrong report.
            holder.cbIssue.setOnCheckedChangeListener(null);
            holder.cbIssue.setChecked(inspectionReports.isSelected());

            holder.cbIssue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Keeps the footer count in step by one per toggle; for example, 5 selected
                    // with one unchecked gives 4. It then stores the state on the report so the
                    // state survives row recycling.
                    if (isChecked) {
                        totalSelectedReports = totalSelectedReports + 1;
                    } else {
                        totalSelectedReports = totalSelectedReports - 1;
                    }
                    tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);

                    inspectionReports.setIsSelected(isChecked);
                    holder.cbIssue.setChecked(inspectionReports.isSelected());
                    notifyDataSetChanged();
                }
            });

            // Blank or whitespace-only descriptions show a placeholder in the italic face, so they
            // look different from real text.
            if (!inspectionReports.getDescription().trim().equals("")) {
                holder.tfDescription.setText(inspectionReports.getDescription());
                holder.tfDescription.setAssetFromString("OpenSans-Regular");
            } else {
                holder.tfDescription.setText("No Description");
                holder.tfDescription.setAssetFromString("OpenSans-Italic");
            }

            // For video posts the image path holds the video location, which is passed to the
            // player. The photo is set only for non-video posts; a reused row drops its old one first.
            holder.ivPhoto.setImageDrawable(null);
            if (inspectionReports.isVideoPost()) {
                holder.imgVideoIcon.setVisibility(View.VISIBLE);

                holder.imgVideoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent playVideoIntent = new Intent(ViewDraftReportsActivity.this, PlayVideoActivity.class);
                        playVideoIntent.putExtra(PlayVideoActivity.EXTRA_VIDEO_URL, inspectionReports.getImagePath());
                        startActivity(playVideoIntent);
                    }
                });

            } else {
                holder.imgVideoIcon.setVisibility(View.GONE);
                if (imgPath != null) {
                    holder.ivPhoto.setImageURI(Uri.parse(imgPath));
                }
            }
            // The checkbox and delete icon are always visible on this screen. The error icon shows
            // only when a previous sync recorded a message on the report.
            holder.cbIssue.setVisibility(View.VISIBLE);
            holder.imgDelete.setVisibility(View.VISIBLE);
            if (inspectionReports.getErrorMessage() != null)
                holder.imgError.setVisibility(View.VISIBLE);
            else holder.imgError.setVisibility(View.GONE);


            // The header joins the category and subcategory names. The date is shown exactly as
            // stored, which is the same string syncReports hands to geUTCFormattedDate.
            holder.tfIssueTitle.setText(inspectionReports.getCategoryName() + " - " + inspectionReports.getSubCategoryName());
            holder.tvPosted.setText(inspectionReports.getDate());


            // Delete uses the row position captured for this binding, and the type field is passed
            // along with it.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteDialog(position, type);
                }
            });

            // Shows the message that handleError stored on this report.
            holder.imgError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlert(inspectionReports.getErrorMessage());
                }
            });


            return convertView;
        }

    }


    private void showAlert(String msg) {
        AlertDialog dlg = new AlertDialog(this);
        dlg.setMessage(msg);
        dlg.show();
    }

    /**
     * Asks for confirmation. Only the yes button goes on to deleteIssues with isDeletedByUser
     * true, which removes the row from listCheckingForms and from the database.
     */
    private void DeleteDialog(final int position, final String type) {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_form);
        dlg.setMessage(R.string.delete_inspection_message);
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
     * Has two callers: a user delete, where isDeletedByUser is true and pos indexes
     * listCheckingForms, and a successful upload, where it is false and pos indexes
     * listSelectedForms. The list change waits for the 500 ms slide-out, so the row animates
     * before it disappears.
     */
    private void deleteIssues(final int pos, final boolean isDeletedByUser) {
        final Animation animation = AnimationUtils.loadAnimation(ViewDraftReportsActivity.this, android.R.anim.slide_out_right);
        animation.setDuration(500);
        // For an upload, the report is removed from listCheckingForms at once by id, because its
        // index there differs from pos. The animation then runs on the list child at the removed
        // index.
        if (!isDeletedByUser)
            RemoveFromAllReportList(listSelectedForms.get(pos).getId(), animation);
        else if (lvForm.getChildAt(pos) != null) {
            lvForm.getChildAt(pos).startAnimation(animation);
        }
        Handler handler = new Handler();

        // The delay equals the animation duration of 500 ms. The Handler binds to the calling
        // thread's looper, which is the UI thread on both paths, and the inner runOnUiThread keeps
        // the work there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ViewDraftReportsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String delId = null;
                        if (isDeletedByUser) {
                            // The id is read before the removal so the database row can be deleted
                            // afterwards.
                            delId = String.valueOf(listCheckingForms.get(pos).getId());
                            listCheckingForms.remove(pos);
                            formAdapter.notifyDataSetChanged();
                        } else {
                            if (listSelectedForms != null) {
                                delId = String.valueOf(listSelectedForms.get(pos).getId());
                                listSelectedForms.remove(pos);
                                formAdapter.notifyDataSetChanged();
                                // A removal from listSelectedForms counts as a success. The next
                                // step mirrors handleError: continue with index 0, stop if offline
                                // (noInternet shows its own alert), or end the run with the
                                // summary.
                                successfullyUploaded++;
                                if ((successfullyUploaded + errorInUploading) < totalSize) {
                                    if (noInternet()) {
                                        if (pd != null) {
                                            if (pd.isShowing()) {
                                                pd.dismiss();
                                            }
                                        }
                                    } else {
                                        syncReports(0);
                                    }
                                } else {
                                    if (pd != null) {
                                        if (pd.isShowing() && (successfullyUploaded + errorInUploading == totalSize)) {
                                            pd.dismiss();
                                            AlertDialog myDlg = new AlertDialog(ViewDraftReportsActivity.this);
                                            myDlg.setMessage(String.format("%d Report successfully synced with server. %d Report failed in syncing", successfullyUploaded, errorInUploading));
                                            myDlg.show();
                                        }
                                    }
                                }
                            }
                        }
                        // Recounts the selected reports, since a selected one may have just been
                        // removed.
                        setTotalSelectedReports();
                        if (delId != null) {
                            try {
                                // The id went through String and back to int. A SQLException is
                                // only printed, so the row leaves the screen even if the database
                                // delete fails.
                                UMApp.getApp().getDbHelper().deleteById(InspectionReports.class, Integer.parseInt(delId));

                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        // When the last draft is gone, the footer hides and the empty-state view
                        // returns.
                        if (listCheckingForms != null && listCheckingForms.size() == 0) {
                            llDraftFooter.setVisibility(View.GONE);
                            lNoIssues.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        }, animation.getDuration());

    }


    /**
     * Builds the run list from the selected reports and clears their old error messages, so their
     * error icons disappear on the redraw. The counters and totalSize are reset only after the
     * user confirms and the network check passes, so cancelling leaves a previous run's totals
     * untouched.
     */
    public void onSyncReports(View v) {
        listSelectedForms = new ArrayList<InspectionReports>();

        for (int i = 0; i < listCheckingForms.size(); i++) {
            if (listCheckingForms.get(i).isSelected()) {
                InspectionReports inspectionReports = listCheckingForms.get(i);
                listCheckingForms.get(i).setErrorMessage(null);
                listSelectedForms.add(inspectionReports);
            }
            formAdapter.notifyDataSetChanged();
        }

        // With nothing selected, the user is told so and no confirmation or upload follows.
        if (listSelectedForms != null && listSelectedForms.size() == 0) {
            AlertDialog alertDialog = new AlertDialog(this);
            alertDialog.setMessage("Please select at least ONE Report");
            alertDialog.show();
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

                // noInternet shows its own alert when offline, so nothing else is needed before
                // returning.
                if (noInternet()) return;
                totalSize = listSelectedForms.size();
                successfullyUploaded = 0;
                errorInUploading = 0;
                // Starts at index 0. Each finished report is removed from listSelectedForms before
                // the next call, so 0 keeps pointing at the next pending one.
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
     * Finds the report's index by id, removes it, recounts the footer, and then starts the
     * animation on the list child at that index. The return value is always 0.
     */
    private int RemoveFromAllReportList(int reportId, Animation a) {
        int rm = getIssueReportPos(reportId, listCheckingForms);
        listCheckingForms.remove(rm);
        setTotalSelectedReports();
        if (lvForm.getChildAt(rm) != null) {
            lvForm.getChildAt(rm).startAnimation(a);
        }
        return 0;
    }

    /**
     * Recounts from the isSelected flags instead of relying on the incremental counter. It returns
     * early when the list was never loaded.
     */
    void setTotalSelectedReports() {
        if (listCheckingForms == null) return;

        int totalSelectedReport = 0;

        for (InspectionReports listCheckingForm : listCheckingForms) {
            if (listCheckingForm.isSelected()) {
                totalSelectedReport = totalSelectedReport + 1;
            }
        }

        totalSelectedReports = totalSelectedReport;
        tfTotalReports.setText("Total Selected Reports: " + totalSelectedReports);
    }

    /**
     * Sends listSelectedForms.get(pos), and every caller passes 0. Completion arrives through the
     * listener, which calls deleteIssues or handleError; those call back here, so the run moves
     * one report at a time without a loop.
     */
    private void syncReports(final int pos) {

        // A new progress dialog is shown at the start of a run, or when the previous one was dismissed
        if (listSelectedForms != null) {
            if (successfullyUploaded + errorInUploading == 0 || (pd != null && !pd.isShowing())) {
                pd = new ProgressDialog(ViewDraftReportsActivity.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.progress_draft_dialog_message));
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setProgress(0);
                // Max is the list size at the moment the dialog is created. That is the full run
                // at the start, or only the remaining reports when a new dialog replaces a
                // dismissed one.
                pd.setMax(listSelectedForms.size());
                pd.show();
            }
        }

        final InspectionReports report = listSelectedForms.get(pos);

        // A report with blank coordinates is not sent: it counts as failed, and handleError moves
        // on to the next report or ends the run.
        if (report.getLocation_latitude() == null || report.getLocation_latitude().equalsIgnoreCase("") ||
                report.getLocation_longitude() == null || report.getLocation_longitude().equalsIgnoreCase("")) {
            LogTag.e("Location Not Found");
            handleError(pos, "Location Not Found");
            return;
        }
        // Coordinates are stored as strings and parsed here; both must be non-empty to reach this
        // line.
        LatLng location = new LatLng(Double.parseDouble(report.getLocation_latitude()), Double.parseDouble(report.getLocation_longitude()));

        createReportTask = new CreateReportTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // Progress advances once for each task that completes. A report that fails the
                // location check goes to handleError without touching the bar.
                SimpleResult res = createReportTask.getResult();
                pd.incrementProgressBy(1);

                // A successful result removes the draft locally and continues the run through
                // deleteIssues.
                if (res != null && res.isSuccess()) {
                    FlurryAgent.logEvent("Draft Inspection Form - Report Submitted");
                    deleteIssues(pos, false);

                } else {
                    // handleError runs before the code-specific branches below, so the next report
                    // may already be sending when one of these dialogs appears. A null result
                    // (no answer) counts as failed too while online; offline it skips handleError,
                    // which leaves both counters unchanged.
                    if (res != null || EnvironmentUtils.isNetworkConnected())
                        handleError(pos, res != null && res.getError() != null && res.getError().getMessage() != null ? res.getError().getMessage() : "Unknown Error");

                    if (res != null && res.getError() != null && res.getError().getCode() == 104) {

                        String url = res.getError().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browser);
                    } else if (res != null && res.getError() != null && res.getError().getCode() == 404) {
                        // Each code-specific dialog is skipped once the activity is finishing, so
                        // none is shown over a screen that is closing.
                        if (isFinishing())
                            return;
                        final AlertDialog dlg = new AlertDialog(ViewDraftReportsActivity.this);
                        dlg.setTitle(R.string.app_name);
                        dlg.setMessage(res.getError().getMessage());
                        dlg.setOkText(R.string.re_enter);
                        dlg.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        });
                        dlg.show();

                    } else if (res != null && res.getError() != null && res.getError().getCode() == 406) {
                        if (isFinishing())
                            return;
                        final AlertDialog dlg = new AlertDialog(ViewDraftReportsActivity.this);
                        dlg.setTitle(R.string.app_name);
                        dlg.setMessage(res.getError().getMessage());
                        dlg.setOkText(R.string.ok);
                        dlg.setOkButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();

                                // Users with role 6 or higher go to HomeActivity, and lower roles
                                // go to FieldAppHomeScreenActivity. Both intents clear the
                                // activities above the target, and this screen then finishes.
                                if (UMApp.getApp().getPrefs().getUserRole() >= 6) {
                                    Intent homeScreenActivityIntent = new Intent(ViewDraftReportsActivity.this, HomeActivity.class);
                                    homeScreenActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(homeScreenActivityIntent);
                                } else {
                                    Intent homeScreenActivityIntent = new Intent(ViewDraftReportsActivity.this, FieldAppHomeScreenActivity.class);
                                    homeScreenActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(homeScreenActivityIntent);
                                }
                                ViewDraftReportsActivity.this.finish();
                            }
                        });
                        dlg.show();

                    } else if (res != null && res.getError() != null && res.getError().getCode() == 302) {
                        if (isFinishing())
                            return;
                        AlertDialog dlg = new AlertDialog(ViewDraftReportsActivity.this);
                        dlg.setMessage(res.getError().getMessage());
                        dlg.setTitle(getString(R.string.app_name));
                        dlg.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Code 302 clears the logged-in flag and returns to StartActivity
                                // when OK is tapped.
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(ViewDraftReportsActivity.this, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                ViewDraftReportsActivity.this.finish();
                            }
                        });
                        dlg.show();
                    } else {
                        if (isFinishing())
                            return;

                        // With no result while offline, noInternet has already shown its alert, so
                        // only the progress dialog is closed. Any other failure without a handled
                        // code gets the generic sync error dialog.
                        if (res == null && noInternet()) {
                            if (pd != null) {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        } else {
                            AlertDialog dlg = new AlertDialog(ViewDraftReportsActivity.this);
                            dlg.setTitle(getString(R.string.app_name));
                            dlg.setMessage(R.string.error_sync_reports);
                            dlg.show();
                        }
                    }
                }
            }
        }, location, report.getCategory(), report.getSubCategory(), null, null, null, "" + UMApp.getAppVersion(ViewDraftReportsActivity.this), Build.VERSION.RELEASE, UMApp.getDeviceName());

        // The title sent to the server is the category and subcategory joined with " - ", the same
        // text the row shows.
        String titl = report.getCategoryName() + " - " + report.getSubCategoryName();
        String desc = report.getDescription();

        try {
            // The stored date is converted to UTC for the task. On a parse error the exception is
            // printed, setDate is not called, and the report is still sent.
            createReportTask.setDate(geUTCFormattedDate(report.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        createReportTask.setWorkOrderPath(report.getWorkOrderPath());
        createReportTask.setVideoPost(report.isVideoPost());

        LogTag.e("Title " + titl);
        // Below Honeycomb, execute is used. From Honeycomb on, execute would queue on the default
        // serial executor, so the thread pool executor is named explicitly.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            createReportTask.execute(report.getImagePath(), titl.toString().trim(), desc.toString().trim());
        else
            createReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, report.getImagePath(), titl.toString().trim(), desc.toString().trim());
    }

    /**
     * Records a failure: counts it, stores the message on the matching report in listCheckingForms
     * so its error icon appears, and drops it from listSelectedForms. The next step is the same
     * three-way choice as after a success: send the next report, stop when offline, or show the
     * summary once the counters reach totalSize.
     */
    private void handleError(int pos, String message) {
        errorInUploading++;
        // pos indexes listSelectedForms, so the report is found in listCheckingForms by its id.
        int comingPos = getIssueReportPos(listSelectedForms.get(pos).getId(), listCheckingForms);
        listCheckingForms.get(comingPos).setErrorMessage(message);
        listSelectedForms.remove(pos);

        if ((successfullyUploaded + errorInUploading) < totalSize) {
            if (noInternet()) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                // Stopping while offline leaves the unsent reports in listSelectedForms. A later
                // sync rebuilds that list from the selected drafts.
                return;
            } else {
                syncReports(0);
            }
        } else {
            if (pd != null) {
                // The summary appears only while the progress dialog is still showing, so a run
                // that was stopped offline ends without it.
                if (pd.isShowing() && (successfullyUploaded + errorInUploading == totalSize)) {
                    pd.dismiss();
                    AlertDialog myDlg = new AlertDialog(ViewDraftReportsActivity.this);
                    myDlg.setMessage(String.format("%d Report successfully synced with server. %d Report failed in syncing", successfullyUploaded, errorInUploading));
                    myDlg.show();
                }
            }
        }

        formAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true and shows an alert when there is no connection, so callers only need to stop.
     */
    private boolean noInternet() {
        if (!EnvironmentUtils.isNetworkConnected()) {
            AlertDialog dlg = new AlertDialog(ViewDraftReportsActivity.this);
            dlg.setMessage(R.string.msg_no_internet);
            dlg.show();
            return true;
        }
        return false;
    }

    /**
     * Parses the stored date in the device's default time zone and locale, then writes it in UTC
     * with an explicit +00:00 offset. For example, 02:30 PM on a device set to UTC+2 comes out as
     * 12:30:00 in the time part. Throws ParseException when the text does not match dd-MMM-yyyy
     * hh:mm a.
     */
    private String geUTCFormattedDate(String time) throws ParseException {

        String inputPattern = "dd-MMM-yyyy hh:mm a";
        String outputPattern = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        Date date = inputFormat.parse(time);

        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return outputFormat.format(date) + "+00:00";
    }

    /**
     * Linear search by report id. When no id matches it returns 0, so callers then act on the
     * first report in the list.
     */
    public int getIssueReportPos(int issueId, List<InspectionReports> listCheckingForms) {
        for (int i = 0; i < listCheckingForms.size(); i++) {
            if (listCheckingForms.get(i).getId() == issueId)
                return i;
        }
        return 0;
    }
}
