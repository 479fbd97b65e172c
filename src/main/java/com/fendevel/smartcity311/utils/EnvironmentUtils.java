package com.fendevel.smartcity311.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fendevel.smartcity311.UMApp;

/**
 * Questions about the device's environment that the screens ask before going online.
 */
public class EnvironmentUtils {

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) UMApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
