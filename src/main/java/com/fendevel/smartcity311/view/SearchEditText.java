/*
 * An EditText that passes every key event it receives before the input method handles it to an
 * optional listener. One example is the back key pressed while the soft keyboard is open.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchEditText extends EditText {

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private KeyImeChange keyImeChangeListener;

    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }


    public interface KeyImeChange {
        void onKeyIme(int keyCode, KeyEvent event);
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null)
            keyImeChangeListener.onKeyIme(keyCode, event);
        // Returning false lets the input method and normal key handling go ahead, so the listener
        // only observes.
        return false;
    }
}
