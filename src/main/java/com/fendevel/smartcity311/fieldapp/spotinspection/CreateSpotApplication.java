/*
 * Shows a form for creating a spot application, checks its fields in a fixed order, copies them
 * into one Spotapplication and sends it in the background with CreateSpotApplicationTask. Picking
 * a district loads that district's talukas from the local database into the second spinner.
 * Minerals are chosen in SelectMinertalActivity: the returned list replaces listMineral, and its
 * filtered flags decide which names are sent. The date picker reports back through onDatePass, and
 * setDate keeps the date both as display text and in server format. After a successful create,
 * going back sends a local broadcast so other screens can react.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.fieldapp.SpotInspectionMenuActivity;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.SpotApplicationResult;
import com.fendevel.smartcity311.network.result.Spotapplication;
import com.fendevel.smartcity311.tasks.CreateSpotApplicationTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.DatePickerFragment;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Serves as the item listener for both spinners, so onItemSelected tells them apart by the parent
 * view id; it also takes the picked date through DatePickerFragment.OnDatePass.
 */
public class CreateSpotApplication extends RoboFragmentActivity implements AdapterView.OnItemSelectedListener, DatePickerFragment.OnDatePass {

    /**
     * Request code used when starting the mineral picker; onActivityResult reads the minerals back
     * only when this code matches.
     */
    public static final int RC_GET_DESIGNATION = 92;

    /**
     * Comes from the "location" intent extra and stays null if that extra is absent; onSubmitClick
     * reads its latitude and longitude.
     */
    private Location location;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    @InjectView(R.id.tfSubmit)
    private TextView tfSubmit;

    @InjectView(R.id.tvSurvayNo)
    private TextView tvSurvayNo;

    @InjectView(R.id.editSurvayNo)
    private EditText editSurvayNo;

    @InjectView(R.id.spDistrict)
    private Spinner spDistrict;

    @InjectView(R.id.spTaluka)
    private Spinner spTaluka;

    @InjectView(R.id.scrollView)
    private ScrollView scrollView;

    @InjectView(R.id.tvWard)
    private TextView tvWard;

    @InjectView(R.id.tvZone)
    private TextView tvZone;

    @InjectView(R.id.tvVillage)
    private TextView tvVillage;

    @InjectView(R.id.editVillage)
    private EditText editVillage;

    @InjectView(R.id.tvApplicantName)
    private TextView tvApplicantName;

    @InjectView(R.id.editApplicantName)
    private EditText editApplicantName;

    @InjectView(R.id.tvApplicationDate)
    private TextView tvApplicationDate;

    @InjectView(R.id.textApplicationDate)
    private TextView textApplicationDate;

    @InjectView(R.id.editApplicationArea)
    private EditText editApplicationArea;

    @InjectView(R.id.textApplicationArea)
    private TextView textApplicationArea;

    @InjectView(R.id.tvMineral)
    private TextView tvMineral;

    @InjectView(R.id.editApplicationDetailArea)
    private EditText editApplicationDetailArea;

    @InjectView(R.id.textDetailsArea)
    private TextView textDetailsArea;

    @InjectView(R.id.textSelectedMineral)
    private TextView textSelectedMineral;

    /**
     * Both lists back the spinner adapters, and index 0 of each holds a placeholder with id "0",
     * so position 0 means nothing has been chosen yet.
     */
    private List<Zone> listZones = new ArrayList<>();
    private List<Ward> listWards = new ArrayList<>();

    private ArrayAdapter<Zone> adapterZone;
    private ArrayAdapter<Ward> adapterWard;
    private ArrayAdapter<String> adapterDesignation;

    private Zone selectedZone;
    private Ward selectedWard;

    /**
     * Loaded from the database by fillMineralData and replaced by the list returned from the
     * picker; a mineral whose isFiltered is true counts as selected.
     */
    private ArrayList<Mineral> listMineral = new ArrayList<>();

    private boolean isMinealFiltered;

    /**
     * Created once and filled again on every submit attempt, so a retry after a server error sends
     * the same object with its fields overwritten.
     */
    private Spotapplication spotApplication;

    /**
     * Server text uses year-month-day order, while the label uses day-month-year; setDate formats
     * the same Calendar time with both.
     */
    private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Stays empty until a date is picked; the submit check looks at the label text, not at this
     * field.
     */
    private String applicationDate = "";

    private ProgressDialog pd;

    private boolean isAllselected = false;
    /**
     * Set to true only after the server confirms creation, and onBackPressed broadcasts only when
     * it is true.
     */
    private boolean contentChanged;

    private CreateSpotApplicationTask createSpotApplicationTask;

    /**
     * Lets the first district selection leave the taluka spinner as it is; every later district
     * change resets the taluka to its placeholder.
     */
    private boolean isForFirstTime = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_spot_application);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("location"))
            location = extras.getParcelable("location");

        initControls();
        initSpinners();
    }

    /**
     * Initialize all controls
     */
    private void initControls() {
        // Resets every mineral's filtered flag, so the form starts with no mineral chosen.
        fillMineralData();
        spotApplication = new Spotapplication();
    }

    /**
     * setting Values to the taluka and district spinners
     */
    private void initSpinners() {
        // The placeholder is inserted at index 0 after the real zones are added, so real districts
        // start at position 1.
        listZones.addAll(UMApp.getApp().getSearchFilter().getZones());
        Zone zone = new Zone();
        zone.setName("Select District");
        zone.setZoneId("0");
        listZones.add(0, zone);
        // Only the taluka placeholder is added here; real talukas load when a district is
        // selected.
        Ward ward = new Ward();
        ward.setName("Select Taluka");
        ward.setId("0");
        listWards.add(0, ward);
        adapterZone = new ArrayAdapter<Zone>(this, R.layout.item_spinner_dropdown, R.id.tv_item, listZones);
        adapterZone.setDropDownViewResource(R.layout.item_spinner);
        // Attaching the adapter and listener makes the spinner report an initial selection, which
        // onItemSelected handles through isForFirstTime.
        spDistrict.setAdapter(adapterZone);
        spDistrict.setOnItemSelectedListener(this);
        adapterWard = new ArrayAdapter<Ward>(this, R.layout.item_spinner_dropdown, R.id.tv_item, listWards);
        adapterWard.setDropDownViewResource(R.layout.item_spinner);
        spTaluka.setAdapter(adapterWard);
        spTaluka.setOnItemSelectedListener(this);
    }

    private void fillMineralData() {
        isAllselected = false;
        listMineral.clear();
        try {
            // If the query throws, the stack trace is printed and the list stays empty, so there
            // is nothing to select in the picker.
            List<Mineral> lst = UMApp.getApp().getDbHelper().getAll(Mineral.class);
            listMineral.addAll(lst);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Mineral mineral : listMineral) {
            mineral.setFiltered(false);
        }

    }


    public void btnBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The broadcast carries the action "spot_application_created" and the extra
        // spotsubmitted=true; it goes through LocalBroadcastManager, so only receivers inside this
        // app get it.
        if (contentChanged) {
            Intent broadcastIntent = new Intent("spot_application_created");
            broadcastIntent.putExtra("spotsubmitted", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
        this.finish();
    }

    /**
     * On Click of submit button to validates the fields and creates new spot application.
     *
     * @param v
     */
    public void onSubmitClick(View v) {
        // The three arrays are parallel: entry i of each refers to the same field, and
        // checkForEmpty walks them in this order.
        EditText[] editText = {editSurvayNo, editApplicantName};
        TextView[] textView = {tvSurvayNo, tvApplicantName};
        String[] message = {"Please enter survey no", "Please enter applicant name"};
        // The connection is checked before any field, so with no network nothing is validated or
        // coloured.
        if (noInternet())
            return;

        if (!checkForEmpty(editText, textView, message))
            return;

        // Picking a date replaces the select_date text with the formatted date, which is how this
        // check knows a date was chosen. Each check below follows one pattern: show an alert,
        // colour the label with delete_color, scroll to it and return; a field that passes has its
        // label set back to road_work_text_color.
        if (tvApplicationDate.getText().toString().equals(getResources().getString(R.string.select_date))) {
            showAlert("Please Select Application Date");
            textApplicationDate.setTextColor(getResources().getColor(R.color.delete_color));
            scrollView.scrollTo((int) tvApplicationDate.getX(), (int) tvApplicationDate.getY());
            return;
        }
        textApplicationDate.setTextColor(getResources().getColor(R.color.road_work_text_color));
        if (editApplicationArea.getText().toString().isEmpty()) {
            showAlert("Please enter applied area");
            textApplicationArea.setTextColor(getResources().getColor(R.color.delete_color));
            scrollView.scrollTo((int) textApplicationArea.getX(), (int) textApplicationArea.getY());
            editApplicationArea.requestFocus();
            return;
        }
        textApplicationArea.setTextColor(getResources().getColor(R.color.road_work_text_color));

        // This compares the label text, so it only blocks submit while the label still reads
        // R.string.Select_Mineral or R.string.tap_add_minerals.
        if (textSelectedMineral.getText().toString().equals(getResources().getString(R.string.Select_Mineral))
                || textSelectedMineral.getText().toString().equals(getString(R.string.tap_add_minerals))) {
            AlertDialog alert = new AlertDialog(this);
            alert.setMessage("Please Select Minerals");
            alert.show();
            tvMineral.setTextColor(getResources().getColor(R.color.delete_color));
            scrollView.scrollTo((int) tvMineral.getX(), (int) tvMineral.getY());
            return;
        }
        tvMineral.setTextColor(getResources().getColor(R.color.road_work_text_color));
        // Position 0 is the placeholder, so an untouched spinner fails here; the taluka check
        // below works the same way.
        if (spDistrict.getSelectedItemPosition() == 0) {
            showAlert("Please Select District First");
            tvZone.setTextColor(getResources().getColor(R.color.delete_color));
            scrollView.scrollTo((int) tvZone.getX(), (int) tvZone.getY());
            return;
        }
        tvZone.setTextColor(getResources().getColor(R.color.road_work_text_color));
        if (spTaluka.getSelectedItemPosition() == 0) {
            showAlert("Please Select Taluka First");
            tvWard.setTextColor(getResources().getColor(R.color.delete_color));
            scrollView.scrollTo((int) tvWard.getX(), (int) tvWard.getY());
            return;
        }


        tvWard.setTextColor(getResources().getColor(R.color.road_work_text_color));

        if (editVillage.getText().toString().isEmpty()) {
            showAlert("Please enter village");
            tvVillage.setTextColor(getResources().getColor(R.color.delete_color));
            scrollView.scrollTo((int) tvVillage.getX(), (int) tvVillage.getY());
            editVillage.requestFocus();
            return;
        }


        tvVillage.setTextColor(getResources().getColor(R.color.road_work_text_color));

        if (editApplicationDetailArea.getText().toString().isEmpty()) {
            showAlert("Please enter details of area");
            textDetailsArea.setTextColor(getResources().getColor(R.color.delete_color));
            scrollView.scrollTo((int) textDetailsArea.getX(), (int) textDetailsArea.getY());
            editApplicationDetailArea.requestFocus();
            return;
        }

        textDetailsArea.setTextColor(getResources().getColor(R.color.road_work_text_color));

        spotApplication.setName_of_applicant(editApplicantName.getText().toString());
        spotApplication.setApplied_area(editApplicationArea.getText().toString());

        // Only names whose filtered flag is set are sent; if no flag is set the list is empty.
        List<String> minearls = new ArrayList<>();
        for (int i = 0; i < listMineral.size(); i++) {
            if (listMineral.get(i).isFiltered()) {
                minearls.add(listMineral.get(i).getName());
            }
        }
        // The names replace the contents of the list held by spotApplication, which is created
        // once in initControls.
        spotApplication.getApplied_minerals().clear();
        spotApplication.getApplied_minerals().addAll(minearls);

        // Validation has already ruled out position 0, so the item here is a real district or
        // taluka from the database.
        Zone zone = (Zone) spDistrict.getSelectedItem();

        if (zone != null) {
            spotApplication.setZone_name(zone.getName());
            spotApplication.setZone_id(zone.getZoneId());
        }

        Ward ward = (Ward) spTaluka.getSelectedItem();


        if (zone != null) {
            spotApplication.setWard_name(ward.getName());
            spotApplication.setWard_id(ward.getWardId());
        }

        spotApplication.setSurvey_number(editSurvayNo.getText().toString());
        spotApplication.setVillage(editVillage.getText().toString());

        // The coordinates come from the location passed in when the activity was started, not from
        // a fresh fix.
        spotApplication.setLatitude(location.getLatitude());
        spotApplication.setLongitude(location.getLongitude());

        // The value is in server format, as stored by setDate.
        spotApplication.setApplication_date(applicationDate);
        spotApplication.setDetails_of_area(editApplicationDetailArea.getText().toString());

        createSpotApplication();

    }

    /**
     * Show Alert Message
     *
     * @param message
     */
    private void showAlert(String message) {
        AlertDialog alert = new AlertDialog(this);
        alert.setMessage(message);
        alert.show();
    }

    /**
     * @return true if there is no internet connection
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Check for Empty values
     *
     * @param editText
     * @param textView
     * @param message
     * @return boolean value if values are entered it returns true if not it returns false
     */
    private boolean checkForEmpty(EditText[] editText, TextView[] textView, String[] message) {
        for (int i = 0; i < editText.length; i++) {
            if (editText[i].getText().toString().isEmpty()) {
                showAlert(message[i]);
                textView[i].setTextColor(getResources().getColor(R.color.delete_color));
                scrollView.scrollTo((int) textView[i].getX(), (int) textView[i].getY());
                editText[i].requestFocus();
                return false;
            } else {
                textView[i].setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        }
        return true;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The view can be null, so it is checked before colouring; the placeholder at position 0
        // gets a different text colour from a real selection.
        if (view != null) {
            TypefaceTextView tv = (TypefaceTextView) view.findViewById(R.id.tv_item);
            if (position == 0) {
                tv.setTextColor(Color.parseColor("#000000"));
            } else {
                tv.setTextColor(getResources().getColor(R.color.blue_text));
            }
        }

        if (parent.getId() == R.id.spDistrict) {
            // The wards whose parent_id equals the chosen zone id are loaded into the same list
            // object the adapter holds. Choosing the placeholder queries parent_id "0".
            selectedZone = listZones.get(position);
            try {
                listWards.clear();
                List<Ward> zoneWards = UMApp.getApp().getDbHelper().getDao(Ward.class).queryBuilder().where().eq("parent_id", selectedZone.getZoneId()).query();
                listWards.addAll(zoneWards);
                Ward ward = new Ward();
                ward.setName("Select Taluka");
                ward.setId("0");
                listWards.add(0, ward);
                // The first callback comes from setting up the spinner and needs no reset; later
                // calls move the taluka spinner to 0 and call notifyDataSetChanged, because the
                // list was changed in place.
                if (isForFirstTime) {
                    isForFirstTime = false;
                } else {
                    if (spTaluka != null && adapterWard != null) {
                        spTaluka.setSelection(0);
                        adapterWard.notifyDataSetChanged();
                    }
                }
                // Enables or disables the taluka spinner to match the list that was just loaded.
                setListner();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        if (parent.getId() == R.id.spTaluka) {
            selectedWard = listWards.get(position);
        }
    }

    private void setListner() {
        // A size below 2 means only the placeholder is present. The touch listener returns true,
        // which consumes every touch so the dropdown never opens; on finger-up it shows an alert
        // if no district is chosen. With real talukas present the listener is removed and the
        // spinner is clickable again.
        if (listWards.size() < 2) { // if spinner has no data disable spinner
            spTaluka.setClickable(false);
            spTaluka.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (spDistrict.getSelectedItemPosition() == 0) {
                            AlertDialog alert = new AlertDialog(CreateSpotApplication.this);
                            alert.setMessage("Please Select District First");
                            alert.show();
                        }
                    }
                    return true;
                }
            });
        } else {
            spTaluka.setClickable(true);
            spTaluka.setOnItemSelectedListener(this);
            spTaluka.setOnTouchListener(null);
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Show the date picker dialog
     *
     * @param view
     */
    public void showDatePickerDialog(View view) {
        // The chosen date comes back through onDatePass, not through a return value.
        DatePickerFragment picker = new DatePickerFragment();
        picker.show(getFragmentManager(), "");
    }

    /**
     * Set Date to the TextView Field
     *
     * @param year
     * @param month
     * @param day
     * @param dateText
     */
    void setDate(int year, int month, int day, String dateText) {
        // Starts from the current time and replaces only year, month and day; Calendar.MONTH
        // counts January as 0, and the value is stored as given.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        tvApplicationDate.setText(displayDateFormat.format(calendar.getTime()));
        tvApplicationDate.setTextColor(UMApp.getApp().getResources().getColor(R.color.blue_text));
        // The label shows the display format, while the server string is kept for submission.
        applicationDate = serverDateFormat.format(calendar.getTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early when the picker comes back without data, leaving the current mineral list
        // and label unchanged.
        if (data == null) return;
        if (data.getExtras() == null) return;
        if (requestCode == RC_GET_DESIGNATION) {
            // Replaces the whole mineral list with the one the picker returns, including its
            // filtered flags.
            listMineral = (ArrayList<Mineral>) data.getExtras().getSerializable("extra_data");
            isAllselected = data.getExtras().getBoolean("extra_is_all_selected");
            String request = data.getExtras().getString("extra_request");
            int count = data.getExtras().getInt("extra_count");
            if (!isAllselected) {
                // A non-null request with count above 0 is shown as the label. Otherwise the label
                // gets tap_add_minerals, which onSubmitClick treats as nothing selected. Both
                // conditions are evaluated, since & does not short-circuit.
                textSelectedMineral.setText((request != null) & (count > 0) ? request : getString(R.string.tap_add_minerals));
                textSelectedMineral.setTextColor(getResources().getColor(((request != null) & (count > 0) ? R.color.blue_text : R.color.black)));
            } else {
                // The show_all_mineral label is not one of the two texts the submit check rejects,
                // so choosing all minerals lets the form pass that check.
                textSelectedMineral.setText(R.string.show_all_mineral);
                textSelectedMineral.setTextColor(Color.parseColor("#000000"));
            }
            isMinealFiltered = !isAllselected;
        }
    }

    /**
     * Making the list of selected mineral to display in the textView
     */
    private void setSelectedMinerals() {
        // Joins the names of flagged minerals with commas, then drops the last character; flagged
        // names A and B give "A,B," and then "A,B". Any unflagged mineral sets isAllselected to
        // false.
        String text = "";
        for (Mineral mineral : listMineral) {
            if (!mineral.isFiltered()) { isAllselected = false;
                continue;
            }
            text = text + mineral.getName() + ",";
        }
        if (!isAllselected) {
            text = text.substring(0, text.length() - 1);
            textSelectedMineral.setText(text);
            textSelectedMineral.setTextColor(Color.parseColor("#4682b4"));
        } else {
            textSelectedMineral.setText(R.string.show_all_mineral);
            textSelectedMineral.setTextColor(Color.parseColor("#000000"));
        }

        isMinealFiltered = !isAllselected;
    }

    /**
     * Start SelectMineralActivity and display the list of minerals
     *
     * @param v
     */
    public void onMineralClick(View v) {
        // Passes the current list, the all-selected flag, single-click mode and the current label
        // text; the picker's answer comes back in onActivityResult under RC_GET_DESIGNATION.
        Intent i = new Intent(this, SelectMinertalActivity.class);
        i.putExtra("extra_data", listMineral);
        i.putExtra("extra_is_all_selected", isAllselected);
        i.putExtra("extra_is_single_click", true);
        i.putExtra("extra_request", textSelectedMineral.getText().toString());
        startActivityForResult(i, RC_GET_DESIGNATION);
    }

    /**
     * To create spot application and send data to the server
     */
    private void createSpotApplication() {
        // A dialog that cannot be cancelled blocks input while the task runs; the callback
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_leaseapplicationformsubmit));
        pd.setCancelable(false);
        pd.show();

        createSpotApplicationTask = new CreateSpotApplicationTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {
                // Returns before touching the dialogs when the activity is closing or the task was
                // cancelled.
                if (isFinishing())
                    return;

                if (isCancelled)
                    return;

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                SpotApplicationResult result = createSpotApplicationTask
                        .getResult();

                // A null result returns right after the progress dialog is dismissed, with no
                // message shown.
                if (result == null)
                    return;

                // On success, contentChanged is set. Pressing OK opens SpotInspectionMenuActivity
                // with CLEAR_TOP and NEW_TASK, which clears the activities above it in the back
                // stack.
                if (isSuccess) {
                    final AlertDialog alert = new AlertDialog(CreateSpotApplication.this);
                    alert.setTitle(CreateSpotApplication.this.getString(R.string.app_name));
                    alert.setMessage("Lease Application Created.");
                    contentChanged = true;
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            Intent intent = new Intent(CreateSpotApplication.this, SpotInspectionMenuActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    alert.show();
                } else {
                    if (result != null && result.getError() != null
                            && result.getError().getCode() == 104) {
                        String url = result.getError().getMessage();
                        if (!url.startsWith("http://"))
                            if (!url.startsWith("https://"))
                                url = "http://" + url;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } else if (result != null && result.getError() != null
                            && result.getError().getCode() == 302) {

                        if (isFinishing())
                            return;

                        AlertDialog alert = new AlertDialog(CreateSpotApplication.this);
                        alert.setMessage(result.getError().getMessage());
                        alert.setTitle(CreateSpotApplication.this.getString(R.string.app_name));
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(CreateSpotApplication.this, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                CreateSpotApplication.this.startActivity(intent);
                                CreateSpotApplication.this.finish();
                            }
                        });
                        alert.show();

                    } else if (result != null && result.getError() != null
                            && result.getError().getMessage() != null) {

                        if (isFinishing())
                            return;

                        AlertDialog alert = new AlertDialog(CreateSpotApplication.this);
                        alert.setMessage(result.getError().getMessage());
                        alert.setTitle(CreateSpotApplication.this.getString(R.string.app_name));
                        alert.show();
                    } else {
                        if (isFinishing())
                            return;

                        AlertDialog alert = new AlertDialog(CreateSpotApplication.this);
                        alert.setTitle(CreateSpotApplication.this.getString(R.string.app_name));
                        alert.setMessage(R.string.error_create_report);
                        alert.show();
                    }

                    // For code 104 no branch above shows a dialog, so this alert is shown
                    // only then.
                    if (result.getError() != null && result.getError().getCode() == 104) {
                        final AlertDialog alert = new AlertDialog(CreateSpotApplication.this);
                        alert.setTitle(CreateSpotApplication.this.getString(R.string.app_name));
                        alert.setMessage(result.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
            }
        });

        // The task must get the filled application before it starts. From Honeycomb on,
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks
        // instead of waiting in the serial queue.
        createSpotApplicationTask.setSpotApplication(spotApplication);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            createSpotApplicationTask.execute();
        } else {
            createSpotApplicationTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
        }
    }

    @Override
    public void onDatePass(String date, String month, int year) {
        // The day and month strings are parsed as integers, so non-numeric text throws
        // NumberFormatException. The arguments are reordered to the year, month, day order that
        // setDate expects.
        setDate(year, Integer.parseInt(month), Integer.parseInt(date), "");
    }
}
