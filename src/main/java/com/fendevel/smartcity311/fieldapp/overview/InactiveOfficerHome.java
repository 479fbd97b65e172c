/*
 * Collects a day count from a seek bar and a report type from a radio group, then opens
 * OfficerRoleListActivity for the inactive-users flow. The `"type"`, `"no_days"` and
 * `"report_type"` extras it sends as strings are read back with getString by that screen and
 * forwarded down the officer screens. A zero day count is refused with a message instead of
 * opening the next screen. A separate dialog picker updates only the label and selectedReportType,
 * while submitClick takes its code from the radio group through getReportType.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendevel.smartcity311.R;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class InactiveOfficerHome extends RoboActivity {

    int selectedReportType;
    /**
     * Parallel to reportName: index i holds the request code for the name at reportName[i], and
     * both getReportType (indices 0 to 3) and the dialog's item positions rely on this shared
     * order.
     */
    String[] reportType = {"field_inspection", "gps_attendance", "rcf", "project_tracking"};
    String[] reportName = {"Field Inspection Report", "Gps Attendance", "RCF", "Project Tracking"};
    @InjectView(R.id.seekDays)
    private SeekBar seekDays;
    @InjectView(R.id.rgReportType)
    private RadioGroup rgReportType;
    @InjectView(R.id.tvReportType)
    private TextView tvReportType;
    @InjectView(R.id.textProgress)
    private TextView textProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inactive_officer_home);
        initControl();
    }

    private void initControl() {
        seekDays.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the bar's progress into the label, so the label always shows the number
                // that submitClick will send.
                textProgress.setText("" + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set after the listener is attached so that the change from the default 0 to 10 also
        // fires onProgressChanged and the label starts at "10".
        seekDays.setProgress(10);
    }

    public void onClickReportType(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Report Type").setItems(reportName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position in reportName, so it indexes both parallel arrays.
                selectedReportType = which;
                tvReportType.setText(reportName[which]);
            }
        });
        builder.create();
        builder.show();
    }

    public void btnBackClicked(View view) {
        finish();
    }

    public void submitClick(View view) {
        // Zero days is the only rejected value; the app's own dialog class is fully qualified
        // because android.app.AlertDialog is imported under the same simple name.
        if (seekDays.getProgress() == 0) {
            final com.fendevel.smartcity311.dialogs.AlertDialog alert = new com.fendevel.smartcity311.dialogs.AlertDialog(this);
            alert.setMessage("Please Select Valid No Days.");
            alert.setOkButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();
        } else {
            Intent intent = new Intent(this, OfficerRoleListActivity.class);
            intent.putExtra("type", "inactive_users");
            // Concatenation with "" turns the int into a String, matching the getString calls on
            // the receiving side; for example, progress 10 becomes "10".
            intent.putExtra("no_days", "" + seekDays.getProgress());
            intent.putExtra("report_type", "" + getReportType());
            startActivity(intent);
        }
    }

    /**
     * Maps the checked radio button to its code; with no button checked, getCheckedRadioButtonId
     * returns -1, nothing matches, and the empty string is sent as the report type.
     */
    private String getReportType() {
        int id = rgReportType.getCheckedRadioButtonId();
        if (id == R.id.rbfieldReport) {
            return reportType[0];
        } else if (id == R.id.rbGpsAttendance) {
            return reportType[1];
        } else if (id == R.id.rbRCF) {
            return reportType[2];
        } else if (id == R.id.rbProjectTracking) {
            return reportType[3];
        }
        return "";
    }
}
