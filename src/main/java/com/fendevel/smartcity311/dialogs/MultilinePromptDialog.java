package com.fendevel.smartcity311.dialogs;

import android.content.Context;

import com.fendevel.smartcity311.R;

/**
 * The prompt dialog with a multi-line input field.
 */
public class MultilinePromptDialog extends PromptDialog {

    public MultilinePromptDialog(Context context) {
        super(context, R.layout.dialog_multiline_prompt);
    }
}
