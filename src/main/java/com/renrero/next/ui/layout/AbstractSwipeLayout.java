package com.renrero.next.ui.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the layouts that close their screen with a swipe; a scrolling child tells it whether a
 * swipe has started on the child. It holds the screen's background alpha, the volume that follows
 * the swipe, and the alpha of its video views; control and overlay views get the window insets
 * their Inset names.
 */
public abstract class AbstractSwipeLayout extends FrameLayout {

    public interface SwipeableChild {
        boolean isVerticalSwipeStarted();

        boolean isHorizontalSwipeStarted();
    }

    /** Which window insets a control or overlay view is padded by. */
    public enum Inset {
        SIDE, BOTTOM, NONE
    }

    /** The screen behind the layout: it decides whether a swipe may start and what closing does. */
    public interface NavigationCallback {
        boolean isInlineSupported();

        /** Closes the screen after a swipe on view; slideOutRight for a sideways swipe. */
        void dismiss(View view, boolean slideOutRight);

        boolean canDismiss();

        void dismissNow();

        float getPlaybackVolume();

        void setVolume2(float value);

        void setPlaybackControlsVisible(boolean visible);

        /** The swipe was let go short of closing and the content is back in place. */
        void onResumeLayout();

        /** The content handles the touch itself, so the layout does not start a swipe. */
        boolean isSwipeHandled();

        boolean isSwipeAllowed();

        default void onSwipeStarted(boolean fromEdge) {
        }

        default void onSwipeChanged(boolean closing) {
        }

        default void onSwipeEnded() {
        }

        default float getSwipeVolume() {
            return getPlaybackVolume();
        }
    }

    public static final Property<AbstractSwipeLayout, Float> VOLUME = new Property<AbstractSwipeLayout, Float>(Float.class, "volume") {
        @Override
        public Float get(AbstractSwipeLayout layout) {
            return layout.getVolume();
        }

        @Override
        public void set(AbstractSwipeLayout layout, Float value) {
            layout.setVolume(value);
        }
    };

    public static final Property<AbstractSwipeLayout, Float> VIDEO_VIEWS_ALPHA = new Property<AbstractSwipeLayout, Float>(Float.class, "videoViewsAlpha") {
        @Override
        public Float get(AbstractSwipeLayout layout) {
            return layout.getVideoViewsAlpha();
        }

        @Override
        public void set(AbstractSwipeLayout layout, Float value) {
            layout.setVideoViewsAlpha(value);
        }
    };

    public static final Property<AbstractSwipeLayout, Integer> BACKGROUND_ALPHA = new Property<AbstractSwipeLayout, Integer>(Integer.class, "backgroundAlpha") {
        @Override
        public Integer get(AbstractSwipeLayout layout) {
            return layout.getBackgroundAlpha();
        }

        @Override
        public void set(AbstractSwipeLayout layout, Integer value) {
            layout.setBackgroundAlpha(value);
        }
    };

    protected NavigationCallback callback;
    /** Control views hide while a swipe runs; overlay views stay. Both take the insets. */
    protected final Map<View, Inset> controlViews = new HashMap<>();
    protected final Map<View, Inset> overlayViews = new HashMap<>();
    /** How far a move goes before it counts, and before a drag of the content starts (pixels). */
    protected int touchSlop;
    protected int dragStartTouchSlop;
    /** A release faster than this (pixels a second) closes the screen wherever the drag is. */
    protected float minVelocity = Float.MAX_VALUE;
    private int backgroundAlpha = 255;
    private float volume;
    private float videoViewsAlpha = 1f;

    public AbstractSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigationCallback(NavigationCallback callback) {
        this.callback = callback;
    }

    /** Takes the starting volume from the callback. */
    public void setup() {
        volume = callback.getPlaybackVolume();
    }

    public void setTouchSlop(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    public void setDragStartTouchSlop(int dragStartTouchSlop) {
        this.dragStartTouchSlop = dragStartTouchSlop;
    }

    public void setMinVelocity(float minVelocity) {
        this.minVelocity = minVelocity;
    }

    public void addControlView(View view, Inset inset) {
        if (view != null) {
            controlViews.put(view, inset);
        }
    }

    public void addOverlayView(View view, Inset inset) {
        if (view != null) {
            overlayViews.put(view, inset);
        }
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
        Drawable background = getBackground();
        if (background != null) {
            background.mutate().setAlpha(alpha);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        setBackgroundAlpha(backgroundAlpha);
    }

    public float getVolume() {
        return volume;
    }

    /** The volume goes on to the screen's player through the callback. */
    public void setVolume(float volume) {
        this.volume = volume;
        callback.setVolume2(volume);
    }

    public float getVideoViewsAlpha() {
        return videoViewsAlpha;
    }

    /** The video views are the children that are neither control nor overlay views. */
    public void setVideoViewsAlpha(float alpha) {
        videoViewsAlpha = alpha;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!controlViews.containsKey(child) && !overlayViews.containsKey(child)) {
                child.setAlpha(alpha);
            }
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        applyInsets(controlViews, insets);
        applyInsets(overlayViews, insets);
        return super.onApplyWindowInsets(insets);
    }

    private static void applyInsets(Map<View, Inset> views, WindowInsets insets) {
        for (Map.Entry<View, Inset> entry : views.entrySet()) {
            View view = entry.getKey();
            switch (entry.getValue()) {
                case SIDE:
                    view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), view.getPaddingBottom());
                    break;
                case BOTTOM:
                    view.setPadding(insets.getSystemWindowInsetLeft(), view.getPaddingTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                    break;
                default:
                    break;
            }
        }
    }
}
