/*
 * Form that collects a complainer's name, mobile number and address, prefilled from the extras
 * "name", "number" and "address". Submit checks that all three are filled and shows an alert
 * naming the first empty one. When all are filled, it returns the three values under the same keys
 * with result code RC_GET_COMPLAINER. Back closes the form without setting a result.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.approvedlease.CreateLeaseOtherDocActivity;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class CreateFSReportComplainerActivity extends RoboFragmentActivity {

    public static final int RC_GET_COMPLAINER = 91;

    @InjectView(R.id.editName)
    private EditText editName;
    @InjectView(R.id.editMobileNo)
    private EditText editMobileNo;
    @InjectView(R.id.editAddress)
    private EditText editAddress;

    /**
     * Fields start empty, so a missing extra leaves its text box blank.
     */
    private String name = "", number = "", address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fs_report_complainer_activity);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("name")) {
                this.name = data.getString("name");
            }
            if (data.containsKey("number")) {
                this.number = data.getString("number");
            }
            if (data.containsKey("address")) {
                this.address = data.getString("address");
            }
        }
        initControls();
    }


    private void initControls() {
        // Only non-empty values are written, so the layout's own empty state is kept for missing
        // or blank extras.
        if (name != null && !TextUtils.isEmpty(name)) {
            editName.setText(name);
        }
        if (number != null && !TextUtils.isEmpty(number)) {
            editMobileNo.setText(number);
        }
        if (address != null && !TextUtils.isEmpty(address)) {
            editAddress.setText(address);
        }
    }

    /**
     * Leaves without calling setResult, so the caller receives no values from this form.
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
            // The values are read from the text boxes, not the fields loaded in onCreate, so the
            // user's edits are what gets returned.
            Intent returnIntent = new Intent(this, CreateLeaseOtherDocActivity.class);
            returnIntent.putExtra("name", editName.getText().toString());
            returnIntent.putExtra("number", editMobileNo.getText().toString());
            returnIntent.putExtra("address", editAddress.getText().toString());
            setResult(RC_GET_COMPLAINER, returnIntent);
            finish();
        }
    }

    /**
     * Checks fields in the order name, mobile number, address and returns the message for the
     * first empty one, or "" when all are filled. For example, with a name but a blank mobile
     * number and address, only the mobile number message is shown.
     */
    private String checkFields() {
        return (TextUtils.isEmpty(editName.getText().toString())) ? getString(R.string.alert_fill_name) :
                (TextUtils.isEmpty(editMobileNo.getText().toString())) ? getString(R.string.alert_fill_mobile_number) :
                        (TextUtils.isEmpty(editAddress.getText().toString())) ? getString(R.string.alert_fill_postal_address) :
                                "";
    }
}
