/*
 * Keyboard changes are caught only in onSizeChanged. Each height change at an unchanged width is
 * measured against a threshold. The result is kept in keyboardOpen, and the listener given to
 * setOnKeyboardStateListener hears only when that state flips.
 */
package com.renrero.next.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that tells when the soft keyboard opens or closes, seen as its height dropping or growing by more than
 * a quarter of the screen.
 */
public class XFrameLayout extends FrameLayout {

    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(boolean opened);
    }

    private OnKeyboardStateListener keyboardListener;
    private boolean keyboardOpen;

    public XFrameLayout(Context context) {
        super(context);
    }

    public XFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateListener(OnKeyboardStateListener listener) {
        this.keyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This skips the first layout, where the old height is 0, and any change of width such as
        // a rotation, so only pure height changes count.
        if (oldh == 0 || w != oldw) {
            return;
        }
        // Example: on a 2000-pixel-high display the threshold is 500, so a shrink from 1800 to
        // 1100 (700 pixels) marks the keyboard open, while a 300-pixel change leaves the state as
        // it was.
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        boolean opened = keyboardOpen;
        if (oldh - h > threshold) {
            opened = true;
        } else if (h - oldh > threshold) {
            opened = false;
        }
        // A further shrink while the keyboard is already open makes no second call.
        if (opened != keyboardOpen) {
            keyboardOpen = opened;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardStateChanged(opened);
            }
        }
    }
}
