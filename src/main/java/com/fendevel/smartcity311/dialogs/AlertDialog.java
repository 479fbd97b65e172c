/*
 * Fills a BaseDialog from the alert layout, titled with the app name until changed. The title,
 * message and button text all go through BaseDialog.setText, which also makes the target view
 * visible.
 */
package com.fendevel.smartcity311.dialogs;

import android.content.Context;
import android.view.View;

import com.fendevel.smartcity311.R;

/**
 * A message with a title and one OK button. OK dismisses the dialog unless a listener is set.
 */
public class AlertDialog extends BaseDialog {

    public AlertDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_alert);
        setTitle(R.string.app_name);
        // setOkButtonListener replaces this wrapper, so a listener passed there has to call
        // dismiss itself to close the dialog.
        setClick(R.id.btnOk, null);
    }

    @Override
    public void setTitle(CharSequence title) {
        setText(R.id.tvTitle, title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(CharSequence message) {
        setText(R.id.tvMessage, message);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public void setOkText(int textId) {
        setText(R.id.btnOk, getContext().getString(textId));
    }

    public void setOkText(String text) {
        setText(R.id.btnOk, text);
    }

    public void setOkButtonListener(View.OnClickListener listener) {
        setClick(R.id.btnOk, listener);
    }
}
