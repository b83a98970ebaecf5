/*
 * Keeps the activity's content child as tall as the window's currently visible frame, which
 * shrinks when, for example, the soft keyboard covers part of the window. attach registers the
 * watcher for global layout events on the first child of the content frame. On each pass the
 * watcher compares the visible height with the last height it applied; on a change it writes the
 * new height into the child's layout params and requests layout. detach unregisters the watcher
 * and drops both references.
 */
package com.vk.core.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class ContentHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private View contentView;
    private FrameLayout.LayoutParams layoutParams;
    private int lastHeight;

    public static ContentHeightWatcher attach(Activity activity) {
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // Must run after the content view is set, because it reads child 0 of the content frame.
        ViewGroup contentView = (ViewGroup) rootView.getChildAt(0);
        return new ContentHeightWatcher(contentView);
    }

    private ContentHeightWatcher(ViewGroup contentView) {
        this.contentView = contentView;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.layoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
    }

    public final void detach() {
        if (this.contentView != null)
            this.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.contentView = null;
        this.layoutParams = null;
    }

    @Override
    public final void onGlobalLayout() {
        Rect visibleRect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(visibleRect);
        int newHeight = visibleRect.bottom - visibleRect.top;
        // lastHeight starts at 0, so the first pass applies any nonzero height; the comparison
        // also stops the loop that requestLayout would otherwise start by triggering another
        // global layout.
        if (newHeight != this.lastHeight) {
            this.layoutParams.height = newHeight;
            this.lastHeight = newHeight;
            this.contentView.requestLayout();
        }
    }
}
