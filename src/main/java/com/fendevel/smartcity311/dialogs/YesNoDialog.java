/*
 * Builds a two-button question dialog on top of BaseDialog. The constructor loads a layout, sets
 * the app name as title and gives both buttons a null listener. Callers then change texts and
 * attach listeners through the setters, each of which writes into a view of that layout by its id.
 */
package com.fendevel.smartcity311.dialogs;

import android.content.Context;
import android.view.View;

import com.fendevel.smartcity311.R;

/**
 * A question with a title and two buttons, left (usually "No") and right (usually "Yes"). A
 * button without a listener dismisses the dialog.
 */
public class YesNoDialog extends BaseDialog {

    public YesNoDialog(Context context) {
        this(context, R.layout.dialog_yes_no);
    }

    /**
     * Subclasses such as PromptDialog pass their own layout, which must hold tvTitle, btnLeft and
     * btnRight because this constructor addresses them at once.
     */
    protected YesNoDialog(Context context, int layoutId) {
        super(context);
        setContentView(layoutId);
        setTitle(R.string.app_name);
        setClick(R.id.btnLeft, null);
        setClick(R.id.btnRight, null);
    }

    /**
     * Overridden so the title goes into the layout's tvTitle view rather than the dialog window's
     * own title.
     */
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

    /**
     * Each int overload resolves the string resource through the context, then writes it the same
     * way as the String form.
     */
    public void setLeftText(int textId) {
        setText(R.id.btnLeft, getContext().getString(textId));
    }

    public void setLeftText(String text) {
        setText(R.id.btnLeft, text);
    }

    public void setRightText(int textId) {
        setText(R.id.btnRight, getContext().getString(textId));
    }

    public void setRightText(String text) {
        setText(R.id.btnRight, text);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        setClick(R.id.btnLeft, listener);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        setClick(R.id.btnRight, listener);
    }
}
