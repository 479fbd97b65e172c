package com.fendevel.smartcity311.dialogs;

import android.content.Context;

import com.fendevel.smartcity311.R;

/**
 * Asks a logged-out user to log in: left cancels, right ("Login") is set by the caller.
 */
public class PleaseLoginDialog extends YesNoDialog {

    public PleaseLoginDialog(Context context) {
        super(context);
        setTitle(R.string.app_name);
        setLeftText(R.string.cancel);
        setRightText("Login");
    }
}
