/*
 * Lets a listener rewrite the system window insets before the frame's own fitSystemWindows
 * handling uses them; with no listener the insets pass through unchanged.
 */
package com.vk.core.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that hands the system window insets to a listener, which returns the insets the frame applies itself.
 */
public class FitSystemWindowsFrameLayout extends FrameLayout {

    public interface OnWindowInsetsListener {
        Rect onApplyWindowInsets(@NonNull Rect insets);
    }

    private OnWindowInsetsListener listener;

    public FitSystemWindowsFrameLayout(Context context) {
        super(context);
    }

    public FitSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWindowInsetsListener(OnWindowInsetsListener listener) {
        this.listener = listener;
        // Asks the system to dispatch the insets again, so a listener set after layout still gets
        // them.
        requestFitSystemWindows();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // The listener's returned rect, not the original, reaches the frame's default handling.
        return super.fitSystemWindows(listener != null ? listener.onApplyWindowInsets(insets) : insets);
    }
}
