package com.vk.core.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The app's bottom sheet behaviour: the support library's, reporting to a callback whose slide
 * step is optional.
 */
public class VkBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public interface BottomSheetCallback {
        void onStateChanged(@NonNull View bottomSheet, int newState);

        default void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    }

    public VkBottomSheetBehavior() {
    }

    public VkBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behaviour of a view laid out with this class as its app:layout_behavior.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> VkBottomSheetBehavior<V> from(V view) {
        return (VkBottomSheetBehavior<V>) BottomSheetBehavior.from(view);
    }

    public void setCallback(final BottomSheetCallback callback) {
        setBottomSheetCallback(callback == null ? null : new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                callback.onStateChanged(bottomSheet, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                callback.onSlide(bottomSheet, slideOffset);
            }
        });
    }

    /**
     * Sets the state while the sheet is not shown: it is laid out in that state when shown again.
     */
    public void setStateImmediately(int state) {
        setState(state);
    }

    /** 1 while its list is at the top, so a drag moves the sheet; 2 once the list is scrolled, so the list takes the drag. */
    private int scrollMode = 1;

    public int getScrollMode() {
        return scrollMode;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return scrollMode != 2 && super.onInterceptTouchEvent(parent, child, event);
    }
}
