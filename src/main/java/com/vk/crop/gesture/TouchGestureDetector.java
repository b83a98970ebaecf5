/*
 * Feeds each touch to a pinch detector and a scroll detector and forwards their results to one
 * listener. Scrolls become drags with the sign flipped, and pinches report their focus point and
 * the scale step since the last event. While the listener is null, gestures are still consumed.
 */
package com.vk.crop.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touches into drags (the distance moved, in the direction of the finger) and pinches.
 */
public final class TouchGestureDetector implements TouchGestureSource {
    private final GestureDetector dragDetector;
    private final ScaleGestureDetector scaleDetector;
    private TouchGestureListener listener;

    public TouchGestureDetector(Context context) {
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener != null) {
                    // GestureDetector gives the distance from the new point back to the old one,
                    // so a finger moving 10px right arrives as a drag of 10.
                    listener.onDrag(-distanceX, -distanceY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    @Override
    public void setListener(TouchGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isInProgress() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors always see the event, since |= doesn't short-circuit.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= dragDetector.onTouchEvent(event);
        return handled;
    }
}
