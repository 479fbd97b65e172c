package com.fendevel.smartcity311.dialogs;

import android.content.Context;
import android.widget.EditText;

import com.fendevel.smartcity311.R;

/**
 * A one-line text prompt with two buttons. The input field is kept in the field edInput, which
 * callers read directly.
 */
public class PromptDialog extends YesNoDialog {

    public EditText edInput;

    public PromptDialog(Context context) {
        this(context, R.layout.dialog_prompt);
    }

    protected PromptDialog(Context context, int layoutId) {
        super(context, layoutId);
        edInput = (EditText) findViewById(R.id.edInput);
    }

    public void setHint(int hintId) {
        edInput.setHint(hintId);
    }

    public String getInputString() {
        return edInput.getText().toString().trim();
    }
}
