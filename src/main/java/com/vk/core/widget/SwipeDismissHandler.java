package com.vk.core.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that dismisses by a vertical swipe: a move past the threshold starts the swipe
 * when the listener allows one, and letting it go past the threshold reports it dismissed. Where
 * no swipe is allowed, the listener dismisses on that move instead; with dismissOnTap, a touch let
 * go without a move dismisses too.
 */
public final class SwipeDismissHandler implements View.OnTouchListener {

    public interface Listener {
        /** The content may follow the finger. */
        boolean canSwipe();

        /** Dismisses without a swipe; true when it did. */
        boolean onSwipeDismiss();
    }

    private final int threshold;
    private final SwipeStateListener.Callback callback;
    private final boolean dismissOnTap;
    private Listener listener;
    private float downY;
    private boolean swiping;
    private boolean moved;

    public SwipeDismissHandler(Context context, int threshold, SwipeStateListener.Callback callback, boolean dismissOnTap) {
        this.threshold = threshold;
        this.callback = callback;
        this.dismissOnTap = dismissOnTap;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int offset = (int) (event.getRawY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                swiping = false;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && !moved && Math.abs(offset) > threshold) {
                    moved = true;
                    if (listener == null || listener.canSwipe()) {
                        swiping = true;
                        callback.onSwipeStart();
                    } else {
                        listener.onSwipeDismiss();
                    }
                }
                if (swiping) {
                    callback.onSwipeMove(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    if (Math.abs(offset) > threshold) {
                        callback.onSwipeDismissed(offset);
                    } else {
                        callback.onSwipeEnd();
                    }
                } else if (!moved && dismissOnTap && listener != null) {
                    listener.onSwipeDismiss();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    callback.onSwipeEnd();
                }
                return true;
            default:
                return false;
        }
    }
}
