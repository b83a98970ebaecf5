/*
 * Routes a view's touch events to a callback: a down reports drag start, an up or cancel reports
 * drag end, and every event then goes to a gesture detector whose drag and scale results come back
 * here and are forwarded. Drags are dropped while the detector reports a gesture in progress.
 */
package com.vk.crop;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import com.vk.crop.gesture.TouchGestureDetector;
import com.vk.crop.gesture.TouchGestureListener;
import com.vk.crop.gesture.TouchGestureSource;

public class CropTouchHandler implements View.OnTouchListener, TouchGestureListener {
    private final TouchGestureSource gestureDetector;
    private final TouchCallback callback;
    private boolean enabled = true;

    public CropTouchHandler(Context context, TouchCallback callback) {
        this.gestureDetector = new TouchGestureDetector(context);
        // Registering this object as the listener is what routes the detector's results back
        // through onDrag and onScale.
        this.gestureDetector.setListener(this);
        this.callback = callback;
    }

    @Override
    public final void onDrag(float distanceX, float distanceY) {
        if (gestureDetector.isInProgress()) {
            //  no drag events while scaling
            return;
        }
        callback.onDrag(distanceX, distanceY);
    }

    @Override
    public final void onScale(float centerX, float centerY, float scale) {
        callback.onScale(centerX, centerY, scale);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled) {
            // Returning false leaves the event unconsumed, so a disabled handler reports neither
            // start, end nor gestures.
            return false;
        }

        // Secondary-pointer actions match no case here, so a second finger does not restart the
        // drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                callback.onDragStart();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                callback.onDragEnd();
                break;
        }
        // Start and end are reported before the detector sees the event, so onDragStart precedes
        // drags from the same down; anything the detector throws is swallowed and the event counts
        // as unconsumed.
        try {
            return gestureDetector.onTouchEvent(event);
        } catch (Throwable ignored) {
        }
        return false;
    }

    public interface TouchCallback {
        boolean onDrag(float distanceX, float distanceY);

        void onScale(float centerX, float centerY, float scale);

        void onDragStart();

        void onDragEnd();
    }
}
