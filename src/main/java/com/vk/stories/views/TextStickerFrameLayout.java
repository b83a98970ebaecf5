/*
 * Watches every touch passing through the frame with a pinch detector and a fling detector.
 * Pinches become scale callbacks, and mostly horizontal flings become left or right swipe
 * callbacks. The detectors only observe, so the frame and its children handle each event as they
 * otherwise would.
 */
package com.vk.stories.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * The text sticker editor's frame: a pinch reports its scale, and a horizontal fling reports a
 * swipe left or right.
 */
public class TextStickerFrameLayout extends FrameLayout {

    public interface OnScaleListener {
        void onScale(float scale);
    }

    public interface OnSwipeListener {
        boolean onSwipeLeft();

        boolean onSwipeRight();
    }

    private OnScaleListener scaleListener;
    private OnSwipeListener swipeListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TextStickerFrameLayout(Context context) {
        this(context, null);
    }

    public TextStickerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scaleListener != null) scaleListener.onScale(detector.getScaleFactor());
                // Returning true marks each step handled, so each reported factor is relative to
                // the previous step, not to where the pinch began.
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A null start event or a mostly vertical fling reports nothing; equal speeds on
                // both axes count as horizontal.
                if (swipeListener == null || e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) return false;
                // A negative x velocity means the finger moved left.
                return velocityX < 0 ? swipeListener.onSwipeLeft() : swipeListener.onSwipeRight();
            }
        });
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.scaleListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Both detectors are fed before super dispatches, so they see the gesture even when a
        // child consumes it. Their results are ignored and never change what this method returns.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
