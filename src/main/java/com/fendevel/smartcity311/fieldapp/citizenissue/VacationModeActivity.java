/*
 * Turns vacation mode on or off for a field user. onCreate reads an optional title and, when Prefs
 * reports vacation mode on, the stored VacationDate. initControls then fills the leave-type
 * spinner from the database, the dates and remarks from that VacationDate, and the overlay and
 * button text via toogleControls. btnDoneClick validates the form for an enable request, or skips
 * validation to disable, and then calls VacationModeRequest. That method runs a LeaveRequestTask
 * behind a modal progress dialog. Only after a successful result and the user's OK tap do Prefs,
 * vacationStatus and the controls change, and they change together.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.model.LeaveType;
import com.fendevel.smartcity311.model.VacationDate;
import com.fendevel.smartcity311.network.result.LeaveResult;
import com.fendevel.smartcity311.tasks.LeaveRequestTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VacationModeActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private TextView textStartDate, textEndDate, textSubmit;
    private Spinner spLeaveType;
    private EditText edRemarks;
    private Toolbar toolbar;
    private LinearLayout llStartDate, llEndDate, llLeaveType, llRemarks, llVacationMode;

    /**
     * The Date fields seed the date picker. The dd-MM-yyyy strings are what gets validated by
     * checkFields and sent with an enable request, and an empty string means unset.
     */
    private Date selectedStartDate, selectedEndDate;
    /**
     * Parses and formats stored start and end dates. Locale.US keeps the digits and separators
     * fixed whatever the device locale.
     */
    private DateFormat dateQueryFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    private String startDateString = "", endDateString = "";

    private ArrayAdapter<LeaveType> adapterZone;
    private List<LeaveType> listLeaveTypes = new ArrayList<>();
    private String title;
    private VacationDate vacationDate;
    private LeaveRequestTask leaveRequestTask;
    /**
     * Mirrors the Prefs vacation flag and decides whether the done button disables or enables. It
     * is changed only in the success handler of VacationModeRequest.
     */
    private boolean vacationStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation_mode);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
        }

        vacationStatus=UMApp.getApp().getPrefs().isVacationModeEnable();

        // A stored VacationDate is read only while the mode is on. Otherwise vacationDate stays
        // null and the form falls back to today's date and empty fields.
        if(vacationStatus){
            vacationDate = UMApp.getApp().getPrefs().getVacationDate();
        }

        initControls();

    }

    private void initControls() {
        toolbar=findViewById(R.id.toolbar);
        textStartDate=findViewById(R.id.textStartDate);
        textEndDate=findViewById(R.id.textEndDate);
        textSubmit=findViewById(R.id.textSubmit);
        spLeaveType=findViewById(R.id.spLeaveType);
        edRemarks=findViewById(R.id.edRemarks);
        llStartDate=findViewById(R.id.llStartDate);
        llEndDate=findViewById(R.id.llEndDate);
        llLeaveType=findViewById(R.id.llLeaveType);
        llRemarks=findViewById(R.id.llRemarks);
        llVacationMode=findViewById(R.id.llVacationMode);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title == null? getString(R.string.vacation_mode) : title);

        // A database failure is only printed, so the screen still opens.
        try {
            setLeaveData();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setDateDuration();
        textSubmit.setText(getString(vacationStatus?R.string.disable_vacation_mode :R.string.enable_vacation_mode));

        // Restores the saved remarks with the cursor at the end and makes the field unfocusable.
        // resetDetails makes it editable again after a disable.
        if(vacationDate!=null && vacationDate.getRemarks()!=null && !TextUtils.isEmpty(vacationDate.getRemarks())){
            edRemarks.setText(vacationDate.getRemarks());
            edRemarks.setSelection(vacationDate.getRemarks().toString().length());
            edRemarks.setFocusable(false);
        }

        toogleControls();
    }

    public void toogleControls(){

        // While the mode is on, llVacationMode is shown with a translucent background, and tapping
        // it gives an alert.
        if(vacationStatus){
            llVacationMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog alertDialog = new AlertDialog(VacationModeActivity.this);
                    alertDialog.setMessage(getString(R.string.alert_edit_vacation_mode));
                    alertDialog.show();
                }
            });
            llVacationMode.setBackgroundColor(getResources().getColor(R.color.gray_e6_tranparent));
            llVacationMode.setVisibility(View.VISIBLE);
        }
        else{
            // When off, the listener is removed, and INVISIBLE hides the view but keeps its layout
            // space.
            llVacationMode.setOnClickListener(null);
            llVacationMode.setVisibility(View.INVISIBLE);
            llVacationMode.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        textSubmit.setText(getString(vacationStatus?R.string.disable_vacation_mode :R.string.enable_vacation_mode));


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setDateDuration() {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH), day = calendar.get(Calendar.DAY_OF_MONTH);

        // Uses the stored start date when it parses. When it is missing or fails to parse, setDate
        // puts in today instead, so selectedStartDate and startDateString are set on every path.
        // The end date below follows the same rule.
        if (vacationDate != null && vacationDate.getStartAt() != null && !TextUtils.isEmpty(vacationDate.getStartAt())) {
            try {
                selectedStartDate = dateQueryFormat.parse(vacationDate.getStartAt());
                startDateString = vacationDate.getStartAt();
                textStartDate.setText(dateQueryFormat.format(selectedStartDate));
                textStartDate.setTextColor(getResources().getColor(R.color.blue_text));
            } catch (ParseException e) {
                setDate(year, month, day, "start_date");
                e.printStackTrace();
            }
        } else {
            setDate(year, month, day, "start_date");
        }

        if (vacationDate != null && vacationDate.getEndAt() != null && !TextUtils.isEmpty(vacationDate.getEndAt())) {
            try {
                selectedEndDate = dateQueryFormat.parse(vacationDate.getEndAt());
                endDateString = vacationDate.getEndAt();
                textEndDate.setText(dateQueryFormat.format(selectedEndDate));
                textEndDate.setTextColor(getResources().getColor(R.color.blue_text));
            } catch (ParseException e) {
                setDate(year, month, day, "end_date");
                e.printStackTrace();
            }
        } else {
            setDate(year, month, day, "end_date");
        }

    }


    private void setLeaveData() throws SQLException {

        // A placeholder with code 0 goes at index 0. checkFields treats position 0 as "no leave
        // type chosen", and onItemSelected paints it black.
        LeaveType defaultSelect = new LeaveType();
        defaultSelect.setName(getString(R.string.select_leave_type));
        defaultSelect.setCode(0);

        listLeaveTypes = UMApp.getApp().getDbHelper().getAll(LeaveType.class);
        listLeaveTypes.add(0, defaultSelect);

        adapterZone = new ArrayAdapter<>(this, R.layout.item_spinner_dropdown, R.id.tv_item, listLeaveTypes);
        adapterZone.setDropDownViewResource(R.layout.item_spinner);
        spLeaveType.setAdapter(adapterZone);
        spLeaveType.setOnItemSelectedListener(this);

        // The stored leave type is the code as text. It is compared case-insensitively with
        // String.valueOf(code), so "3" selects the entry whose code is 3. When nothing matches,
        // the placeholder stays selected.
        if (vacationDate != null && vacationDate.getLeaveType() != null && !TextUtils.isEmpty(vacationDate.getLeaveType())) {
            for (int i = 0; i < listLeaveTypes.size(); i++) {
                if (vacationDate.getLeaveType().equalsIgnoreCase(String.valueOf(listLeaveTypes.get(i).getCode()))) {
                    spLeaveType.setSelection(i);
                    break;
                }
            }
        }
    }


    public void showDatePickerDialog(View view) {

        // The clicked view's tag picks the field. "start_date" means the start date, and any other
        // tag, null included, means the end date.
        final String type = (String) view.getTag();

        final Calendar c = Calendar.getInstance();

        // setDateDuration has already given both Date fields a value in onCreate, so the picker
        // opens on the current choice.
        if (type != null && type.equalsIgnoreCase("start_date"))
            c.setTime(selectedStartDate);
        else
            c.setTime(selectedEndDate);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                if (type != null && type.equalsIgnoreCase("start_date"))
                    selectedStartDate = c.getTime();
                else
                    selectedEndDate = c.getTime();

                setDate(year, monthOfYear, dayOfMonth, type);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();

    }

    // Stores the date and shows it as dd-MM-yyyy
    void setDate(int year, int monthOfYear, int dayOfMonth, String type) {

        // Calendar.getInstance keeps the current time of day, and only year, month and day are
        // replaced.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        String text;
        String formatdate;
        // Zero-pads by hand. monthOfYear is 0-based, so values below 9 are months 1 to 9 once 1 is
        // added. For example, day 5 and monthOfYear 2 in year Y give "05-03-Y".
        if (dayOfMonth < 10) {
            formatdate = "0" + dayOfMonth;
        } else {
            formatdate = dayOfMonth+"";
        }

        if (monthOfYear < 9) {
            text = ("-0" + (monthOfYear + 1));
        } else {
            text = ("-" + (monthOfYear + 1));
        }

        // Any type other than "start_date" updates the end date.
        if (type != null && type.equalsIgnoreCase("start_date")) {

            selectedStartDate = c.getTime();
            startDateString = formatdate + text + "-" + year;

            textStartDate.setText(startDateString);
            textStartDate.setTextColor(getResources().getColor(R.color.blue_text));

        } else {

            selectedEndDate = c.getTime();
            endDateString = formatdate + text + "-" + year;

            textEndDate.setText(endDateString);
            textEndDate.setTextColor(getResources().getColor(R.color.blue_text));
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)

    {
        // The view can be null, for example when the spinner is first laid out. The cast requires
        // tv_item in the spinner item layout to be a TypefaceTextView.
        if (view != null) {
            TypefaceTextView tv = (TypefaceTextView) view.findViewById(R.id.tv_item);
            if (i == 0)
                tv.setTextColor(Color.parseColor("#000000"));
            else
                tv.setTextColor(getResources().getColor(R.color.blue_text));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void btnDoneClick(View view){

        // While the mode is on, done always sends a disable request with no form validation.
        if(vacationStatus){
            VacationModeRequest(false);
        }
        else{
            String isValidated = checkFields();
            if (TextUtils.isEmpty(isValidated)) {
                VacationModeRequest(true);
            }
            else {
                final AlertDialog alertDialog = new AlertDialog(VacationModeActivity.this);
                alertDialog.setMessage(isValidated);
                alertDialog.show();
            }
        }
    }

    private String checkFields() {

        // Checks the fields in this order: start date, end date, leave type, remarks. It returns
        // the message for the first one missing, or "" when all are filled, and btnDoneClick
        // treats "" as valid.
        return TextUtils.isEmpty(startDateString) ? getString(R.string.alert_please_select_start_date) :
                TextUtils.isEmpty(endDateString) ? getString(R.string.alert_please_select_end_date) :
                                spLeaveType.getSelectedItemPosition()==0?getString(R.string.alert_please_select_leave_type):
                                        TextUtils.isEmpty(edRemarks.getText().toString()) ? getString(R.string.alert_please_enter_remark) :
                                                "";
    }


    private void VacationModeRequest(final boolean isEnableRequest) {
        // The dialog cannot be cancelled by back or an outside touch, so the form stays blocked
        // until the task reports back.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(isEnableRequest?R.string.progress_enable_vacation_dialog_message : R.string.progress_disable_vacation_dialog_message));
        pd.show();

        leaveRequestTask = new LeaveRequestTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean canceled) {

                // When the activity is finishing, the callback returns before touching the dialog
                // or any views.
                if(isFinishing()) return;

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                LeaveResult leaveResult = leaveRequestTask.getResult();

                if (!isSuccess) {

                    if (leaveResult != null && leaveResult.getError() != null) {
                        if (leaveResult.getError().getCode() == 104) {

                            String url = leaveResult.getError().getMessage();

                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else if (leaveResult.getError().getCode() == 302) {

                            // Code 302 logs the user out when OK is tapped: it clears the logged
                            // flag, starts FieldAppHomeScreenActivity with NEW_TASK and CLEAR_TOP,
                            // and finishes this screen.
                            final AlertDialog alert = new AlertDialog(VacationModeActivity.this);
                            alert.setMessage(leaveResult.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intent = new Intent(VacationModeActivity.this, FieldAppHomeScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            if (!isFinishing()) alert.show();
                        } else {
                            final AlertDialog alertDialog = new AlertDialog(VacationModeActivity.this);
                            // Uses the server's error message when present, or else the local
                            // message for the direction that was requested.
                            alertDialog.setMessage(leaveResult != null && leaveResult.getError() != null && leaveResult.getError().getMessage() != null ? leaveResult.getError().getMessage() : getString(isEnableRequest ? R.string.error_enable_vacation_mode : R.string.error_disable_vacation_mode));
                            alertDialog.show();

                        }
                    } else {
                        // With no result or no error object, only the local failure message is
                        // shown.
                        final AlertDialog alertDialog = new AlertDialog(VacationModeActivity.this);
                        alertDialog.setMessage(getString(isEnableRequest ? R.string.error_enable_vacation_mode : R.string.error_disable_vacation_mode));
                        alertDialog.show();
                    }
                } else {

                    final AlertDialog alert = new AlertDialog(VacationModeActivity.this);
                    // Shows the server's success message, or a local one. The stored state changes
                    // only inside the OK listener, so the flag and controls stay as they were
                    // until the user confirms.
                    alert.setMessage(leaveResult != null && leaveResult.getMessage() != null ? leaveResult.getMessage() :getString(isEnableRequest ? R.string.vacation_mode_on:R.string.vacation_mode_off));
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (isEnableRequest) {
                                // The stored VacationDate is built from the values held by the
                                // task, which are the strings sent in the request. onCreate later
                                // restores the form from it.
                                VacationDate vacationDate = new VacationDate();
                                vacationDate.setLeaveType(leaveRequestTask.getLeaveType());
                                vacationDate.setStartAt(leaveRequestTask.getStartDate());
                                vacationDate.setEndAt(leaveRequestTask.getEndDate());
                                vacationDate.setRemarks(leaveRequestTask.getRemarks());
                                UMApp.getApp().getPrefs().setVacationDate(vacationDate);
                                edRemarks.setFocusable(false);
                            }
                            else{
                                UMApp.getApp().getPrefs().setVacationDate(null);
                                resetDetails();
                            }
                            // Prefs, vacationStatus and the controls are updated together, so the
                            // next done tap sends the opposite request.
                            UMApp.getApp().getPrefs().setVacationModeEnable(isEnableRequest);
                            vacationStatus=isEnableRequest;
                            toogleControls();

                            alert.dismiss();
                        }
                    });
                    alert.show();

                }

            }
        });



        // Only enable requests carry form values. The leave type goes as its code in text form,
        // the same form setLeaveData matches on when it restores the spinner.
        if(isEnableRequest) {
            leaveRequestTask.setRemarks(edRemarks.getText().toString());
            leaveRequestTask.setStartDate(startDateString);
            leaveRequestTask.setEndDate(endDateString);
            leaveRequestTask.setLeaveType(""+((LeaveType)spLeaveType.getSelectedItem()).getCode());
        }
        leaveRequestTask.setIsEnableRequest(isEnableRequest);

        // Before Honeycomb, execute is used. Later versions use the thread pool executor so the
        // request runs alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            leaveRequestTask.execute();
        } else {
            leaveRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the form to defaults after a disable: today's date in both fields, the placeholder
     * leave type, and empty remarks that can be focused and edited again.
     */
    private void resetDetails(){

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH), day = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        setDate(year, month, day, "start_date");
        setDate(year, month, day, "end_date");

        spLeaveType.setSelection(0);
        edRemarks.setText("");
        edRemarks.setFocusableInTouchMode(true);
    }

}
