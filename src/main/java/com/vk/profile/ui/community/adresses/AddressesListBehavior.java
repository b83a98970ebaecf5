/*
 * Drives a vertically sliding child of a CoordinatorLayout that rests at fixed offsets: the top
 * offset, the bottom offset, the parent height or an anchor point (the shown setters keep at most
 * one). Nested scrolls move the child directly. When they stop, a ViewDragHelper animates the
 * child to the next offset in the scroll direction. Layout re-applies the anchor state, or a
 * settle offset that holds until endSettle, and the listener hears of every possible position
 * change.
 */
package com.vk.profile.ui.community.adresses;

import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A behavior for a view that slides vertically and snaps to the top offset, the bottom offset,
 * the parent height or one of the anchor points.
 * @see #getAnchor() returns the anchor state the view is currently settled at
 */
public class AddressesListBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    interface AnchorListener {
        void onAnchorChanged();
    }

    /**
     * Current anchor: one of the STATE_ values or an index into anchorPoints.
     * STATE_NONE means no anchor is applied on layout.
     */
    private int anchorState = STATE_NONE;
    private static final int STATE_NONE = -3;
    private static final int STATE_TOP = -2;
    private static final int STATE_BOTTOM = -1;
    private static final int STATE_PARENT = -4;
    /** the offset of the view at its top position */
    int topOffset = 0;
    /** the offset of the view at its bottom position */
    int bottomOffset = 0;
    /** the offset the view is held at while settling */
    int settleOffset = 0;
    private int parentHeight;

    /**
     * Sorted, so an anchor state index counts points in ascending offset order, and lower and
     * higher find the neighbours of a position.
     */
    private TreeSet<Integer> anchorPoints = new TreeSet<>();
    private int lastScrollDy = 0;
    /**
     * Set when a fling starts with the child already at the top offset; pre-scrolls then go to the
     * scrolling target until the next touch down.
     */
    private boolean flungToTop = false;
    private boolean draggable = true;

    private WeakReference<V> viewRef;
    private WeakReference<CoordinatorLayout> parentRef;

    private ViewDragHelper dragHelper;
    /**
     * True between settleToOffset and endSettle; while set, only moves to settleOffset are
     * applied, touches are intercepted and nested scrolls are refused.
     */
    private boolean settling = false;
    private int layoutOffset;
    private boolean pendingSettle = false;
    /**
     * Whether any pre-scroll happened since the nested scroll started; a stop without one does not
     * snap.
     */
    private boolean nestedScrolled;
    private AnchorListener listener;

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Dragging cannot move the view above topOffset or below bottomOffset.
            return clamp(top, topOffset, bottomOffset);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return bottomOffset - topOffset;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            // Redoes the layout that was deferred during a settle, then puts the view back at its
            // previous top, since parent layout resets the position.
            if(pendingSettle && parentRef != null && parentRef.get() != null && viewRef != null && viewRef.get() != null) {
                View view = viewRef.get();
                int top = view.getTop();
                parentRef.get().onLayoutChild(viewRef.get(), layoutOffset);
                offsetView((V) view, top);
                pendingSettle = false;
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            notifyListener();
        }

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            if(viewRef != null && viewRef.get() != null) {
                return viewRef.get() == child;
            } else {
                return false;
            }
        }
    };

    /**
     * Values below min give min and values above max give max; for example, clamp(50, 100, 800)
     * gives 100 and clamp(900, 100, 800) gives 800.
     */
    protected static int clamp(int value, int min, int max) {
        if (value < min) return min;
        return value > max ? max : value;
    }
    //-----------------------------
    // Private
    //-----------------------------

    /** Runnable which takes care of continuing the settling animation **/
    protected final class SettleRunnable implements Runnable {
        private final View from;

        public SettleRunnable(View from) {
            this.from = from;
        }

        @Override
        public void run() {
            // Re-posts itself each frame while the helper reports the settle is still running.
            if (dragHelper != null) {
                if (dragHelper.continueSettling(true)) {
                    ViewCompat.postOnAnimation(from, this);
                }
            }
        }
    }

    private void notifyListener() {
        if(listener != null) {
            listener.onAnchorChanged();
        }
    }

    /**
     * Smoothly animate the view into its target position.
     *
     * @param dest
     *         The target position.
     */
    private void smoothSettle(View child, int dest) {
        // While a settle offset is held, any other destination is ignored, so scrolls and anchor
        // changes cannot pull the view away from it.
        if(!settling || dest == settleOffset) {
            dragHelper.smoothSlideViewTo(child, child.getLeft(), dest);
            // smoothSlideViewTo only starts the animation; the runnable advances it frame by
            // frame.
            ViewCompat.postOnAnimation(child, new SettleRunnable(child));
        }
    }

    /* Applies anchor from anchorState and anchorPoints */
    private void applyAnchor(V child, boolean animated) {
        if(anchorState != STATE_NONE) {
            int top = 0;
            if(anchorState == STATE_TOP) {
                top = topOffset;
            }

            if(anchorState == STATE_BOTTOM) {
                top = bottomOffset;
            }

            if(anchorState == STATE_PARENT) {
                top = parentHeight;
            }

            // Non-negative states index the sorted anchor points; an index past the end, or an
            // unknown negative code, leaves top at 0.
            if(anchorState < anchorPoints.size() && anchorState >= 0) {
                ArrayList<Integer> points = new ArrayList<>(anchorPoints);
                top = points.get(anchorState);
            }

            if(animated) {
                smoothSettle(child, top);
            } else {
                offsetView(child, top);
            }
        }
    }

    private void offsetView(V view, int topOffset) {
        if(!settling || topOffset == settleOffset) {
            ViewCompat.offsetTopAndBottom(view, topOffset - view.getTop());
        }
    }

    /**
     * Sets the anchor state from an offset.  Sets STATE_NONE if no anchor matches.
     */
    private void setAnchorForOffset(int topOffset) {
        // The parent height is tested first, so if it equals the top or bottom offset the state
        // becomes STATE_PARENT.
        if(topOffset == parentHeight) {
            anchorState = STATE_PARENT;
        } else if (topOffset == this.topOffset) {
            anchorState = STATE_TOP;
        } else if (topOffset == bottomOffset) {
            anchorState = STATE_BOTTOM;
        } else if(anchorPoints.contains(topOffset)) {
            anchorState = new ArrayList<>(anchorPoints).indexOf(topOffset);
        } else {
            anchorState = STATE_NONE;
        }
    }

    //-----------------------------
    // Public
    //-----------------------------

    /** Removes all anchor points except top and bottom */
    public final void clearAnchorPoints() {
        anchorPoints.clear();
    }

    /** Replaces the anchor points with a single point */
    public final void addAnchorPoint(final int point) {
        anchorPoints.clear();
        anchorPoints.add(point);
    }

    public final void settleToOffset(final int offset, final boolean animated) {
        // Stored even with no view yet, so the next layout places the view at this offset.
        settleOffset = offset;
        settling = true;
        View view = viewRef == null ? null: viewRef.get();
        if(view == null) return;
        smoothSettle(view, settleOffset);
    }

    public final void setListener(final AnchorListener listener) {
        this.listener = listener;
    }

    public final void setDraggable(final boolean draggable) {
        this.draggable = draggable;
    }

    public final void endSettle() {
        settling = false;
    }

    /** Animates to the given anchor state */
    public final void anchorTo(final int state) {
        anchorTo(state, true);
    }

    /**
     * Moves to the given anchor state
     * @param state the anchor state -4 == parent height, -2 == top, -1 == bottom, 0...n == n in anchorPoints
     * @param animate whether to animate the anchoring
     */
    public final void anchorTo(final int state, final boolean animate) {

        // Stored even when no view is attached, so the next idle layout applies it.
        anchorState = state;

        View view  = viewRef == null ? null: viewRef.get();
        if(view != null) applyAnchor((V) view, animate);
    }

    /** Slides the view down to the parent height */
    public final void snapToAnchor() {
        View view  = viewRef == null ? null: viewRef.get();
        if(view == null || view.getTop() == parentHeight) return;
        smoothSettle(view, parentHeight);

        setAnchorForOffset(parentHeight);
    }

    public final int getAnchor() {
        return anchorState;
    }

    public final boolean isAtExpandedTop() {
        return viewRef != null &&  viewRef.get() != null && viewRef.get().getTop() == AddressesLayout.getExpandedTop();
    }

    public final void toggleAnchor() {
        if(!anchorPoints.isEmpty()) {
            anchorTo(0, true);
        } else {
            anchorTo(STATE_TOP, true);
        }
    }

    //-----------------------------
    // Methods
    //-----------------------------

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            flungToTop = false;

            // Touches are taken over only while settling or when dragging is disabled, so the
            // child's own content does not react.
            if(settling || !draggable) {
                // Intercept touches on the child unless a view laid out above it is under the pointer.
                int x = (int) event.getX();
                int y = (int) event.getY();

                if (parent.isPointInChildBounds(child, x, y)) {
                    final int count = parent.getChildCount();
                    boolean isChildBounds = false;

                    // Only children after this one in index order are checked, and the touch is
                    // left to the first of them under the pointer.
                    for (int i = 0; i < count; i++) {
                        View view = parent.getChildAt(i);

                        if (view == child) {
                            isChildBounds = true;
                            continue;
                        }
                        if (!isChildBounds) {
                            continue;
                        }
                        if (parent.isPointInChildBounds(view, x, y)) {
                            return false; // Let them handle it.
                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onLayoutChild( CoordinatorLayout parent, V child, int layoutDirection) {
        parentHeight = parent.getMeasuredHeight();
        layoutOffset = layoutDirection;
        if(dragHelper == null) dragHelper = ViewDragHelper.create(parent, dragCallback);
        try {
            // Laying out during a settle animation would make the view jump, so the layout is
            // deferred until the drag state changes.
            if(dragHelper.getViewDragState() != ViewDragHelper.STATE_SETTLING) {
                int top = child.getTop();
                // Parent layout resets the child's position, so a branch below puts it back: the
                // settle offset, the anchor when idle, or the top it had before.
                parent.onLayoutChild(child, layoutDirection);
                if(settling) {
                    offsetView(child, settleOffset);
                } else if(dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE && anchorState != STATE_NONE) {
                    applyAnchor(child, false);
                } else {
                    offsetView(child, top);
                }
            } else {
                pendingSettle = true;
            }
        } catch (Exception e) {
        }

        notifyListener();

        viewRef = new WeakReference<>(child);
        parentRef = new WeakReference<>(parent);

        return true;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        // Returning true consumes the fling, so a fling passes to the target only when the child
        // already sits at the top offset.
        flungToTop = child.getTop() == topOffset;
        return !flungToTop;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {

        // Once a fling started at the top, the target scrolls its own content and the child stays
        // put.
        if(flungToTop && child.getTop() == topOffset) {
            return;
        }

        final int newPos = child.getTop() - dy;

        if(dy > 0) {
            if(newPos < topOffset) {
                // Moves only as far as topOffset and consumes just that part; for example, top
                // 150, topOffset 100 and dy 80 give newPos 70, an offset of -50 and 50 consumed,
                // leaving 30 for the target.
                ViewCompat.offsetTopAndBottom(child, -dy - newPos + topOffset);
                consumed[1] = dy + newPos - topOffset;

                anchorState = STATE_TOP;
            } else {
                ViewCompat.offsetTopAndBottom(child, -dy);
                consumed[1] = dy;
            }

        } else if(dy < 0) {
            // Downward scrolls move the child only once the target is scrolled to its own top.
            if(!target.canScrollVertically(-1)) {
                if(newPos <= bottomOffset) {
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                } else {
                    // Overshoot is capped at bottomOffset; for example, top 750, bottomOffset 800
                    // and dy -100 give 750 - 800 = -50 consumed, and the child moves down 50.
                    consumed[1] = child.getTop() - bottomOffset;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                }
            }
        }

        notifyListener();

        // Only the last delta's sign counts; a final zero delta makes the stop snap to the nearer
        // neighbour.
        lastScrollDy = dy;
        nestedScrolled = true;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        nestedScrolled = false;
        // Only vertical touch scrolls are tracked; scrolls after release, and any scroll while
        // settling or not draggable, are refused.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && type == ViewCompat.TYPE_TOUCH && draggable && !settling;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        if(!draggable) return;
        /* Snap the view if we scrolled something */
        final int curTop = child.getTop();
        if(curTop != topOffset && nestedScrolled) {
            int snap = 0;
            // Scrolling up snaps to the nearest anchor point above the current top, or topOffset
            // if none; scrolling down snaps to the nearest one below, or bottomOffset.
            if(lastScrollDy > 0) {
                Integer lower = anchorPoints.lower(curTop);
                if(lower == null) lower = topOffset;
                snap = lower;
            } else if (lastScrollDy < 0) {
                Integer higher= anchorPoints.higher(curTop);
                if(higher == null) higher= bottomOffset;
                snap = higher;
            } else {
                // With no direction, the closer neighbour wins and ties go to the higher one; a
                // missing neighbour on either side counts as bottomOffset.
                Integer lower = anchorPoints.lower(curTop);
                if(lower == null) lower = bottomOffset;
                Integer higher= anchorPoints.higher(curTop);
                if(higher == null) higher = bottomOffset;

                if(Math.abs(curTop - higher) <= Math.abs(curTop - lower)) {
                    snap = higher;
                } else {
                    snap = lower;
                }
            }

            // The state is recorded before animating, so a later idle layout keeps the view at the
            // snap point.
            setAnchorForOffset(snap);
            smoothSettle(child, snap);
        }
    }
}
