/*
 * Lets the user type a pillar location by hand as degrees, minutes and seconds for latitude and
 * longitude, with each hemisphere chosen from a spinner. The spinner listener stores the chosen
 * pole strings in selLatPole and selLngPole. btnDoneClick then parses the six fields, turns each
 * triple and its pole into a decimal value through UMApp.getDecimalLatLng, and returns a LatLng
 * under "location". Input that fails to parse or convert keeps the screen open and shows an alert.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.view.TypefaceTextView;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class ManuallyPillarActivity extends RoboFragmentActivity
        implements AdapterView.OnItemSelectedListener {

    /**
     * Pole strings taken from the lat_dir and lng_dir spinners; each stays null until its spinner
     * reports a selection.
     */
    public String selLatPole, selLngPole;
    /**
     * Passed as the result code, not a request code, when a location is returned.
     */
    public static final int RC_MANUAL_LOC = 0x50;
    private ArrayAdapter<String> adapterLat;
    private ArrayAdapter<String> adapterLng;
    /**
     * Extra key for an image path; PillarListActivity reads its image path under this same key.
     */
    public static final String EXTRA_IMAGE_PATH = "extra.path";

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.editDecLat)
    private EditText editDecLat;
    @InjectView(R.id.editMinLat)
    private EditText editMinLat;
    @InjectView(R.id.editSecLat)
    private EditText editSecLat;
    @InjectView(R.id.spLat)
    private Spinner spLat;

    @InjectView(R.id.editDecLng)
    private EditText editDecLng;
    @InjectView(R.id.editMinLng)
    private EditText editMinLng;
    @InjectView(R.id.editSecLng)
    private EditText editSecLng;
    @InjectView(R.id.spLng)
    private Spinner spLng;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mannually_pillar_loc);

        Bundle bundle = getIntent().getExtras();
        // An optional title replaces the header text; without it the layout's own text stays.
        if (bundle != null && bundle.containsKey("title")) {
            this.title = bundle.getString("title");
        }

        initControls();
    }

    public void onBackClick(View v) {
        finish();
    }

    void initControls() {

        if (title != null) {
            tfTitle.setText(title);
        }
        // lat and lng
        String[] m_Types = getResources().getStringArray(R.array.lat_dir);
        // Both spinners show item_spinner_dropdown when closed and item_spinner in the open list,
        // and both report to this activity.
        adapterLat = new ArrayAdapter<String>(this,
                R.layout.item_spinner_dropdown, R.id.tv_item, m_Types);
        adapterLat.setDropDownViewResource(R.layout.item_spinner);
        spLat.setAdapter(adapterLat);
        spLat.setOnItemSelectedListener(this);

        String[] m_TypeLngs = getResources().getStringArray(R.array.lng_dir);
        adapterLng = new ArrayAdapter<String>(this,
                R.layout.item_spinner_dropdown, R.id.tv_item, m_TypeLngs);
        adapterLng.setDropDownViewResource(R.layout.item_spinner);
        spLng.setAdapter(adapterLng);
        spLng.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {

        // view can be null, so the colour change is guarded while the pole is still read from the
        // spinner.
        if (view != null) {
            TypefaceTextView tvSel = (TypefaceTextView) view
                    .findViewById(R.id.tv_item);
            tvSel.setTextColor(getResources().getColor(R.color.blue_text));
        }
        // One listener serves both spinners; the parent's id decides which pole is updated.
        if (parent.getId() == R.id.spLat) {
            selLatPole = (String) spLat.getSelectedItem();
        }

        if (parent.getId() == R.id.spLng) {
            selLngPole = (String) spLng.getSelectedItem();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public void btnBackClick(View v) {
        finish();
    }

    public void btnDoneClick(View v) {
        try {
            // Double.parseDouble throws on an empty or non-numeric field, so any blank entry lands
            // in the catch, which shows the alert and leaves the screen open.
            double decLat = Double.parseDouble(editDecLat.getText().toString());
            double minLat = Double.parseDouble(editMinLat.getText().toString());
            double secLat = Double.parseDouble(editSecLat.getText().toString());
            double decLng = Double.parseDouble(editDecLng.getText().toString());
            double minLng = Double.parseDouble(editMinLng.getText().toString());
            double secLng = Double.parseDouble(editSecLng.getText().toString());

            // Each axis is converted with its own pole string as it stands, including null if that
            // spinner never reported a selection.
            double lat = UMApp.getApp().getDecimalLatLng(decLat, minLat, secLat, selLatPole);
            double lng = UMApp.getApp().getDecimalLatLng(decLng, minLng, secLng, selLngPole);

            LatLng latLng = new LatLng(lat, lng);

            FlurryAgent.logEvent("Pillar - Manually Entered");

            Intent intent = new Intent();
            intent.putExtra("location", latLng);
            // The caller recognises this result by RC_MANUAL_LOC as the result code, not by
            // RESULT_OK.
            this.setResult(RC_MANUAL_LOC, intent);
            this.finish();
        }
        catch (Exception e){
            final AlertDialog alert = new AlertDialog(this);
            alert.setTitle(getString(R.string.app_name));
            alert.setMessage("Please Enter Valid Latitude Longitude Information.");
            alert.show();
        }
    }

    /**
     * Returns the message for the first empty field, checked from latitude degrees through
     * longitude seconds, or an empty string when all six are filled.
     */
    private String checkFields() {
        String msg = "";

        if (TextUtils.isEmpty(editDecLat.getText().toString())) {
            msg = getString(R.string.alert_fill_Deg_Lat);
        } else if (TextUtils.isEmpty(editMinLat.getText().toString())) {
            msg = getString(R.string.alert_fill_Min_Lat);
        } else if (TextUtils.isEmpty(editSecLat.getText().toString())) {
            msg = getString(R.string.alert_fill_Sec_Lat);
        } else if (TextUtils.isEmpty(editDecLng.getText().toString())) {
            msg = getString(R.string.alert_fill_Deg_Lng);
        } else if (TextUtils.isEmpty(editMinLng.getText().toString())) {
            msg = getString(R.string.alert_fill_Min_Lng);
        } else if (TextUtils.isEmpty(editSecLng.getText().toString())) {
            msg = getString(R.string.alert_fill_Sec_Lng);
        }
        return msg;
    }
}
