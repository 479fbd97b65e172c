package com.fendevel.smartcity311.dialogs;

import android.content.Context;
import android.view.View;

import com.fendevel.smartcity311.R;

/**
 * The "more" actions of an issue: share to Facebook (1), share to Twitter (2), report abuse (3)
 * and delete (4). Callers show or hide each entry by its row id; a tap dismisses the dialog and
 * hands the entry's number to the listener.
 */
public class MoreDialog extends BaseDialog {

    public interface IDialogResultListener {
        void onResult(int result);
    }

    private IDialogResultListener listener;

    public MoreDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_more);
        setResultClick(R.id.llFacebook, 1);
        setResultClick(R.id.llTwitter, 2);
        setResultClick(R.id.llAbuse, 3);
        setResultClick(R.id.llDeleteIssue, 4);
        setClick(R.id.btnCancel, null);
    }

    private void setResultClick(int viewId, final int result) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onResult(result);
            }
        });
    }

    public void setVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
    }

    public void setDialogListener(IDialogResultListener listener) {
        this.listener = listener;
    }
}
