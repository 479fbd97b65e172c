/*
 * Shows the avatar source layout and routes a tap on either source entry to one shared click
 * handler. That handler closes the dialog, then hands the tapped view's id to the listener set
 * through setSourceSelectListener.
 */
package com.fendevel.smartcity311.dialogs;

import android.content.Context;
import android.view.View;

import com.fendevel.smartcity311.R;

/**
 * Asks where the avatar comes from. The listener gets the id of the chosen entry,
 * R.id.rbGallery or R.id.rbCamera.
 */
public class SelectAvatarSourceDialog extends BaseDialog {

    public interface OnSourceSelect {
        void onSourceSelect(int sourceId);
    }

    /**
     * Read at tap time, so it may be set before or after the dialog is shown.
     */
    private OnSourceSelect listener;

    public SelectAvatarSourceDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_select_avatar_source);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on every tap, even when no listener has been set.
                dismiss();
                if (listener != null)
                    listener.onSourceSelect(v.getId());
            }
        };
        findViewById(R.id.rbGallery).setOnClickListener(click);
        findViewById(R.id.rbCamera).setOnClickListener(click);
    }

    public void setSourceSelectListener(OnSourceSelect listener) {
        this.listener = listener;
    }
}
