package com.vk.attachpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key pressed while it holds the keyboard.
 */
public class BackPressEditText extends EditText {

    public interface BackPressCallback {
        void onBackPressed();
    }

    /** The same callback under the name the story reply dialog gives it. */
    public interface Callback extends BackPressCallback {
    }

    private BackPressCallback callback;

    public BackPressEditText(Context context) {
        super(context);
    }

    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(BackPressCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && callback != null) {
            callback.onBackPressed();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
