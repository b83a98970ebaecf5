/*
 * Turns a vertical drag into the dismiss gesture shared by the two touch paths.
 * onInterceptTouchEvent notes the down point and takes over the event stream once maybeStartSwipe
 * sees a vertical move past the slop. onTouchEvent then moves the content through drag on each
 * move, and on release the distance or the fling speed chooses between dismissing and sliding
 * back.
 */
package com.renrero.next.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe layout of the video dialogs: a vertical drag moves the video views with the finger while
 * the background, the controls and the volume fade; let go past a sixth of the height (or flung
 * faster than its least fling speed) it closes
 * the screen through the callback, otherwise the content slides back.
 */
public class SwipeLayout extends AbstractSwipeLayout {
    /**
     * Obtained on the first touch and recycled on detach, so a detached layout holds none.
     */
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Volume read when the swipe starts; drag scales it down from this value, not from the current
     * one.
     */
    private float startVolume;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // The down point is kept here as well, because when a child consumes the down,
            // onTouchEvent never sees it.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returning true once swiping starts takes the rest of the gesture away from the
                // children.
                return maybeStartSwipe(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // Clearing on the down drops samples of an earlier gesture, and returning true keeps the
        // following moves coming to this layout.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        // Moves reach here before any swipe has started when no child took the down, and they
        // start one under the same checks.
        if (!swiping && !maybeStartSwipe(event)) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                drag(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // A unit of 1000 gives the velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                boolean fling = Math.abs(velocityTracker.getYVelocity()) > minVelocity;
                // Example: a height of 1200 puts the close line at 200, so a release 250 pixels
                // away dismisses; a cancel never dismisses, whatever the distance.
                if ((Math.abs(dy) > getHeight() / 6f || fling) && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    callback.dismiss(firstVideoView(), false);
                } else {
                    // Sliding back also brings the background and volume back to full, and the
                    // controls back into view.
                    drag(0f);
                    setControlsAlpha(1f);
                    callback.setPlaybackControlsVisible(true);
                    callback.onResumeLayout();
                }
                // Sent after either outcome.
                callback.onSwipeEnded();
                return true;
            default:
                return true;
        }
    }

    /** A vertical move past the touch slop starts a swipe, unless the content or the screen refuses it. */
    private boolean maybeStartSwipe(MotionEvent event) {
        // dy must beat the larger of the two slops and also the horizontal distance, so sideways
        // drags stay with the children.
        float dy = event.getY() - downY;
        if (!swiping && Math.abs(dy) > Math.max(touchSlop, dragStartTouchSlop) && Math.abs(dy) > Math.abs(event.getX() - downX)
                && !callback.isSwipeHandled() && callback.isSwipeAllowed()) {
            startSwipe();
        }
        return swiping;
    }

    private void startSwipe() {
        swiping = true;
        startVolume = callback.getSwipeVolume();
        callback.onSwipeStarted(false);
        // Controls are hidden both through the callback and by alpha 0; the slide-back branch
        // undoes both.
        callback.setPlaybackControlsVisible(false);
        setControlsAlpha(0f);
    }

    /** Moves the video views by dy; closing is reported once the drag passes the close line. */
    private void drag(float dy) {
        // Example: height 1200 and dy 300 give progress 0.25, background alpha 191 and three
        // quarters of the start volume; a zero height gives progress 0 instead of dividing by
        // zero.
        float progress = getHeight() == 0 ? 0f : Math.min(1f, Math.abs(dy) / getHeight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Control and overlay views stay in place; only the other children follow the finger.
            if (!controlViews.containsKey(child) && !overlayViews.containsKey(child)) {
                child.setTranslationY(dy);
            }
        }
        setBackgroundAlpha((int) (255 * (1f - progress)));
        setVolume(startVolume * (1f - progress));
        // Sent on each move, with whether the drag is past the same sixth-of-height line used on
        // release.
        callback.onSwipeChanged(Math.abs(dy) > getHeight() / 6f);
    }

    private void setControlsAlpha(float alpha) {
        for (View view : controlViews.keySet()) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Returns null when every child is a control or overlay view.
     */
    private View firstVideoView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!controlViews.containsKey(child) && !overlayViews.containsKey(child)) {
                return child;
            }
        }
        return null;
    }
}
