/*
 * Wraps the support library's ViewDragHelper for a parent layout and turns its callback into the
 * narrower ViewDragHelperCallback. The parent passes touch events through
 * shouldInterceptTouchEvent and processTouchEvent, and keeps calling continueSettling while a
 * released view moves to its place. Only the horizontal drag range comes from the callback; the
 * vertical range is always the parent's height.
 */
package com.renrero.next.ui.widget;

import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drags a child of a layout: the support library's drag helper, with the callback the app's
 * draggable layouts implement.
 */
public final class ViewDragHelper2 {
    private final ViewDragHelper helper;

    private ViewDragHelper2(ViewGroup parent, float sensitivity, final ViewDragHelperCallback callback) {
        // The bridge drops the helper's dx and dy from the clamp calls and dy from position
        // changes, and passes on only what the callback interface takes.
        helper = ViewDragHelper.create(parent, sensitivity, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return callback.canCaptureView(child, pointerId);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                callback.onViewReleased(releasedChild, xvel, yvel);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return callback.clampHorizontal(child, left);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return callback.clampVertical(child, top);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // With a range of 0, horizontal movement alone never passes the slop check that
                // starts a drag.
                return callback.getHorizontalDragRange();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return parent.getHeight();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                callback.onViewPositionChanged(changedView, left, top, dx);
            }
        });
    }

    /** The sensitivity divides the touch slop: the higher, the sooner a drag starts. */
    public static ViewDragHelper2 create(ViewGroup parent, float sensitivity, ViewDragHelperCallback callback) {
        return new ViewDragHelper2(parent, sensitivity, callback);
    }

    public void setMinVelocity(float minVelocity) {
        helper.setMinVelocity(minVelocity);
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        return helper.shouldInterceptTouchEvent(ev);
    }

    public void processTouchEvent(MotionEvent ev) {
        helper.processTouchEvent(ev);
    }

    public boolean continueSettling(boolean deferCallbacks) {
        // Returns true while the settling view still has to move, so callers repeat the call until
        // it returns false; deferCallbacks posts the change to the idle state instead of reporting
        // it at once.
        return helper.continueSettling(deferCallbacks);
    }

    public boolean settleCapturedViewAt(int finalLeft, int finalTop) {
        // The library allows this only inside onViewReleased and throws otherwise; it returns true
        // when a move has started and false when the view is already there.
        return helper.settleCapturedViewAt(finalLeft, finalTop);
    }

    /** What the dragged layout decides: which child is taken, where it may go, and what its moves do. */
    public interface ViewDragHelperCallback {
        boolean canCaptureView(View child, int pointerId);

        void onViewReleased(View releasedChild, float xvel, float yvel);

        int clampHorizontal(View child, int left);

        int clampVertical(View child, int top);

        int getHorizontalDragRange();

        void onViewPositionChanged(View changedView, int left, int top, int dx);
    }
}
