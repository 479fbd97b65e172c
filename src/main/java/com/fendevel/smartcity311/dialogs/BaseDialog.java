package com.fendevel.smartcity311.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fendevel.smartcity311.R;

/**
 * Base of the app's own dialogs: a title-less dialog whose content comes from a layout. Subclasses
 * set the layout and look their views up.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Sets the text of a TextView (or Button) of the dialog's layout, if the layout has it.
     */
    protected void setText(int viewId, CharSequence text) {
        View view = findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the click listener of a view of the dialog's layout. A null listener dismisses the
     * dialog.
     */
    protected void setClick(int viewId, final View.OnClickListener listener) {
        View view = findViewById(viewId);
        if (view == null)
            return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
