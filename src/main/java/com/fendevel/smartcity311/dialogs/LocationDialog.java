package com.fendevel.smartcity311.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LocationMgr;

/**
 * Shown, as a dialog-styled activity started for result, when the device location can't be used:
 * location services off or not in high-accuracy mode, or mock locations on. It opens the
 * system settings, and returns RESULT_OK as soon as the location is usable, RESULT_CANCELED when
 * the user cancels.
 */
public class LocationDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_location);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLocationUsable()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private boolean isLocationUsable() {
        return LocationMgr.getInstance().isGpsServicesAvailable()
                && CheckupUtils.getLocationMode(this) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                && !CheckupUtils.isMockLocationON(this);
    }

    public void onSettingsClick(View v) {
        if (CheckupUtils.isMockLocationON(this)) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } else {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    public void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        onCancelClick(null);
    }
}
