package com.fendevel.smartcity311.dialogs;

import android.content.Context;
import android.view.View;

import com.fendevel.smartcity311.R;

/**
 * Asks whether the new issue is a video (1) or a photo (2). A tap dismisses the dialog and hands
 * the choice to the listener.
 */
public class SelectIssueTypeDialog extends BaseDialog {

    public interface IDialogResultListener {
        void onResult(int result);
    }

    private IDialogResultListener listener;

    public SelectIssueTypeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_select_issue_type);
        setResultClick(R.id.btnVideo, 1);
        setResultClick(R.id.btnPhoto, 2);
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

    public void setDialogListener(IDialogResultListener listener) {
        this.listener = listener;
    }
}
