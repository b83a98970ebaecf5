package com.renrero.next.live.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a fullscreen window's content above the keyboard: a fullscreen window is not resized when
 * the keyboard opens, so on each layout the content is given the height of the visible frame.
 */
public final class RootLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private final FrameLayout rootView;
    private int usedHeight;

    public RootLayoutListener(Activity activity, FrameLayout rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        if (rootView.getChildCount() == 0 || activity.isFinishing()) {
            return;
        }
        View content = rootView.getChildAt(0);
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int height = frame.bottom;
        if (height > 0 && height != usedHeight) {
            usedHeight = height;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.height = height;
            content.requestLayout();
        }
    }
}
