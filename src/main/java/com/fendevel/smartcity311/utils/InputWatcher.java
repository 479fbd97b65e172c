package com.fendevel.smartcity311.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Watches an input field: its label (the hint shown above the field) and its clear button are
 * shown only while the field holds text. Either view may be null.
 */
public class InputWatcher implements TextWatcher {

    private View hintView;
    private View clearButton;

    public InputWatcher(View hintView) {
        this(hintView, null);
    }

    public InputWatcher(View hintView, View clearButton) {
        this.hintView = hintView;
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int visibility = TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE;
        if (hintView != null)
            hintView.setVisibility(visibility);
        if (clearButton != null)
            clearButton.setVisibility(visibility);
    }
}
