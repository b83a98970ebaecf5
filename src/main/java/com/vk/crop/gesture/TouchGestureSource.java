package com.vk.crop.gesture;

import android.view.MotionEvent;

public interface TouchGestureSource {
    void setListener(TouchGestureListener listener);

    /**
     * Whether a pinch is in progress.
     */
    boolean isInProgress();

    boolean onTouchEvent(MotionEvent event);
}
