/*
 * Collects an order number and an order date and hands them back to the screen that started it.
 * Incoming extras order_no and date prefill the fields through initControls. The date can only be
 * changed through a date picker, which stores the choice in dateSelected and shows it as
 * day-month-year. On submit, checkFields must return an empty message before both values go back
 * in the result Intent under the same keys, after which the screen finishes.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.approvedlease.CreateLeaseOtherDocActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class CreateFSOrderNumberActivity extends RoboFragmentActivity {

    @InjectView(R.id.textDate)
    private TextView textDate;

    @InjectView(R.id.editOrderNo)
    private EditText editOrderNo;

    /**
     * Stays null until a date arrives by extra or from the picker; checkFields refuses to submit
     * without it.
     */
    private Date dateSelected;
    /**
     * Starts empty rather than null, so a missing order_no extra leaves the field blank.
     */
    private String orderNumber ="";
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Sent back as the result code; the calling screen routes on its own request code and only
     * checks that the result Intent is not null.
     */
    public static final int RC_GET_ORDER_NUMBER = 93;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fs_order_number_activity);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null){
            if (bundle.containsKey("order_no")){
                orderNumber = bundle.getString("order_no");
            }
            if (bundle != null && bundle.containsKey("date")){
                dateSelected = (Date) bundle.getSerializable("date");
            }
        }
        initControls();
    }

    private void initControls(){
        if (orderNumber != null && !TextUtils.isEmpty(orderNumber)){
            editOrderNo.setText(orderNumber);
        }
        if (dateSelected != null){
            textDate.setText(displayDateFormat.format(dateSelected));
            textDate.setTextColor(getResources().getColor(R.color.blue_text));
        }

    }

    /**
     * Opens the picker at the stored date when one exists, otherwise at today.
     */
    public void showDatePickerDialog(View view) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        if (dateSelected != null){
            c.setTime(dateSelected);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and show it
        DatePickerDialog dpd =  new DatePickerDialog( this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day are set, so the stored time of day is the
                        // moment the date was picked.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DATE, dayOfMonth);
                        dateSelected=  cal.getTime();
                        setDate(year, monthOfYear, dayOfMonth);

                    }
                }, year, month, day);

        dpd.show();
    }

    public Date getCurrentdate() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        return calendar.getTime();
    }

    // Set Data
    void setDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        String date = "";
        if (day < 10) {
            date = "0" + day + "";
        } else {
            date = "" + day + "";
        }
        if (month < 9) {
            date = date + "-0" + (month + 1) + "-" + year;
        } else {
            date = date + "-" + (month + 1) + "-" + year;
        }

        textDate.setText(date);
        textDate.setTextColor(getResources().getColor(R.color.blue_text));
        dateSelected = calendar.getTime();
    }

    public void btnBackClick(View v) {
        finish();
    }

    public void btnSubmitClick(View v) {
        String errorMsg = checkFields();
        if (!TextUtils.isEmpty(errorMsg)) {
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage(errorMsg);
            alert.show();
            return;
        }
        // setResult only delivers this Intent's extras to the caller; the class it names is never
        // started.
        Intent intent = new Intent(CreateFSOrderNumberActivity.this, CreateLeaseOtherDocActivity.class);
        intent.putExtra("order_no",editOrderNo.getText().toString());
        intent.putExtra("date",dateSelected);
        setResult(RC_GET_ORDER_NUMBER, intent);
        finish();
    }

    /**
     * The order number is checked before the date and only the first missing one is reported; an
     * empty string means both are present.
     */
    private String checkFields(){
        String msg = "";
        if (TextUtils.isEmpty(editOrderNo.getText().toString())){
            msg = getString(R.string.alert_fill_order_no);
        }
        else if (dateSelected == null){
            msg = getString(R.string.alert_select_order_date);
        }
        return msg;
    }
}
