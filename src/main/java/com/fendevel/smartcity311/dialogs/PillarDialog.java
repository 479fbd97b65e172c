/*
 * Shows the pillar action layout and lets the caller attach a handler to each of its zoom, edit
 * and delete buttons.
 */
package com.fendevel.smartcity311.dialogs;

import android.content.Context;
import android.view.View;

import com.fendevel.smartcity311.R;

/**
 * The actions on one lease pillar: view its photo, edit it, or delete it.
 */
public class PillarDialog extends BaseDialog {

    public PillarDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_pillar);
        // Cancel is wired here with no listener, while the other three buttons get theirs only
        // through the setters below.
        setClick(R.id.btnCancel, null);
    }

    public void setZoomButtonListener(View.OnClickListener listener) {
        setClick(R.id.btnZoom, listener);
    }

    public void setEditButtonListener(View.OnClickListener listener) {
        setClick(R.id.btnEdit, listener);
    }

    public void setDeleteButtonListener(View.OnClickListener listener) {
        setClick(R.id.btnDelete, listener);
    }
}
