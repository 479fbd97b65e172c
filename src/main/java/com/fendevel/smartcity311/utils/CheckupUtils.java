package com.fendevel.smartcity311.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.PleaseLoginDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * The checks that the screens make before a job: network, login, location and date range. Each
 * one that fails tells the user why.
 */
public class CheckupUtils {

    /**
     * Shows the no-internet alert and returns true when the device is offline.
     */
    public static boolean noInternet(Activity activity) {
        if (!EnvironmentUtils.isNetworkConnected()) {
            AlertDialog alert = new AlertDialog(activity);
            alert.setMessage(R.string.msg_no_internet);
            alert.show();
            return true;
        }
        return false;
    }

    /**
     * Asks a logged-out user to log in, with the given message, and returns true when nobody is
     * logged in.
     */
    public static boolean noLogged(final Activity activity, int messageId) {
        if (UMApp.getApp().getPrefs().isLogged())
            return false;

        PleaseLoginDialog dialog = new PleaseLoginDialog(activity);
        dialog.setMessage(messageId);
        dialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLogin(activity);
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Opens the start screen and closes this one.
     */
    public static void goLogin(Activity activity) {
        Intent intent = new Intent(activity, StartActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The device's location mode (Settings.Secure.LOCATION_MODE): 0 off, 1 sensors only,
     * 2 battery saving, 3 high accuracy.
     */
    public static int getLocationMode(Activity activity) {
        try {
            return Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            LogTag.e("location mode", e);
            return Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * True when GPS or the network provider is on.
     */
    public static boolean isLocationEnabled(LocationManager locationManager, Context context) {
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when the developer setting that allows mock locations is on.
     */
    public static boolean isMockLocationON(Context context) {
        String mock = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION);
        return mock != null && !mock.equals("0");
    }

    /**
     * Rejects an end date later than today: shows why and returns true.
     */
    public static boolean dateValidation(Context context, Date date) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);
        if (date.after(today.getTime())) {
            AlertDialog alert = new AlertDialog(context);
            alert.setMessage("The end date can't be later than today.");
            alert.show();
            return true;
        }
        return false;
    }
}
