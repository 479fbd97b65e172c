/*
 * Form that collects a village, a survey number and a primary measurement, prefilled from the
 * extras "village", "survey" and "primary_measurement". Submit shows an alert for the first empty
 * field. Otherwise it returns all three values under the same keys with result code
 * RC_GET_COMPLAINER, which has the same value, 91, as the constant of that name in
 * CreateFSReportComplainerActivity. Back closes without a result.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class CreateFSReportOtherDetailsActivity extends RoboFragmentActivity {

    public static final int RC_GET_COMPLAINER = 91;

    @InjectView(R.id.editVillage)
    private EditText editVillage;
    @InjectView(R.id.editSurvey)
    private EditText editSurvey;
    @InjectView(R.id.editPM)
    private EditText editPM;

    /**
     * Fields default to empty strings, so absent extras leave their boxes blank.
     */
    private String village = "", survey = "", primaryMeasurement = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fs_report_other_activity);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("village")) {
                this.village = data.getString("village");
            }
            if (data.containsKey("survey")) {
                this.survey = data.getString("survey");
            }
            if (data.containsKey("primary_measurement")) {
                this.primaryMeasurement = data.getString("primary_measurement");
            }
        }
        initControls();
    }


    private void initControls() {
        // Only non-empty values are written into the text boxes.
        if (village != null && !TextUtils.isEmpty(village)) {
            editVillage.setText(village);
        }
        if (survey != null && !TextUtils.isEmpty(survey)) {
            editSurvey.setText(survey);
        }
        if (primaryMeasurement != null && !TextUtils.isEmpty(primaryMeasurement)) {
            editPM.setText(primaryMeasurement);
        }
    }

    /**
     * Finishes without setResult, so the caller gets none of the entered values.
     */
    public void btnBackClick(View view) {
        finish();
    }

    public void btnSubmitClick(View view) {
        String errorMessage = checkFields();
        if (!TextUtils.isEmpty(errorMessage)) {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setMessage(errorMessage);
            dialog.show();
        } else {
            // A plain Intent is enough here because setResult returns it to the starting activity
            // regardless of any component set on it.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("village", editVillage.getText().toString());
            returnIntent.putExtra("survey", editSurvey.getText().toString());
            returnIntent.putExtra("primary_measurement", editPM.getText().toString());
            setResult(RC_GET_COMPLAINER, returnIntent);
            finish();
        }
    }

    /**
     * Fields are checked in the order village, survey number, primary measurement, and only the
     * first empty one is reported. An empty string means the form is complete.
     */
    private String checkFields() {
        return (TextUtils.isEmpty(editVillage.getText().toString())) ? getString(R.string.alert_fill_village) :
                (TextUtils.isEmpty(editSurvey.getText().toString())) ? getString(R.string.alert_fill_survery_no) :
                        (TextUtils.isEmpty(editPM.getText().toString())) ? getString(R.string.alert_fill_primary_measurements) :
                                "";
    }

    /**
     * Results from any activity started here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
