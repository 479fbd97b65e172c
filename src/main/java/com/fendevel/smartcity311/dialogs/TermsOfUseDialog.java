package com.fendevel.smartcity311.dialogs;

import android.content.Context;
import android.view.View;

import com.fendevel.smartcity311.R;

/**
 * Asks the user to accept the terms of use before signing up: accept, cancel, or view the terms.
 */
public class TermsOfUseDialog extends BaseDialog {

    public TermsOfUseDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_terms_of_use);
        setClick(R.id.btnOk, null);
        setClick(R.id.btnCancel, null);
        setClick(R.id.btnViewTerms, null);
    }

    public void setOkButtonListener(View.OnClickListener listener) {
        setClick(R.id.btnOk, listener);
    }

    public void setCancelButtonListener(View.OnClickListener listener) {
        setClick(R.id.btnCancel, listener);
    }

    public void setViewTermsButtonListener(View.OnClickListener listener) {
        setClick(R.id.btnViewTerms, listener);
    }
}
