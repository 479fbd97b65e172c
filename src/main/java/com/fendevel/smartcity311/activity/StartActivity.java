package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.utils.LogTag;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import roboguice.activity.RoboActivity;

/**
 * The launcher. A logged-in user goes straight to the field app home; anyone else chooses
 * between signing in and signing up (which starts by picking the city). It also registers the
 * device for push messages once and keeps the id that the login sends.
 */
public class StartActivity extends RoboActivity {

    /**
     * The sender that the app registers with for push messages.
     */
    private static final String GCM_SENDER_ID = "311";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerForPush();

        if (UMApp.getApp().getPrefs().isLogged()) {
            startActivity(new Intent(this, FieldAppHomeScreenActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_start);
    }

    private void registerForPush() {
        if (!TextUtils.isEmpty(UMApp.getApp().getPrefs().getGCMRegistrationID()))
            return;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(getApplicationContext()).register(GCM_SENDER_ID);
                } catch (Exception e) {
                    LogTag.e("GCM registration failed", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                if (!TextUtils.isEmpty(registrationId))
                    UMApp.getApp().getPrefs().setGCMRegistrationID(registrationId);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void signInClick(View view) {
        startActivity(new Intent(this, SignInActivity.class));
        finish();
    }

    public void signUpClick(View view) {
        startActivity(new Intent(this, SelectCityActivity.class));
        finish();
    }
}
