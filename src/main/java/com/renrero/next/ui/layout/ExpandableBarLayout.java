/*
 * Keeps an open flag and shows every child after the first only while it is set, so the first
 * child works as the toggle. Opening, closing and header taps all go through setOpen, which
 * updates the flag, then the children's visibility, then both listeners.
 */
package com.renrero.next.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renrero.next.listeners.OpenListener;
import com.renrero.next.listeners.ProgressListener;

/**
 * A bar whose first child is its header: tapping the header opens or closes the bar, showing or
 * hiding the other children. The progress listener hears 1 when it opens and 0 when it closes.
 */
public class ExpandableBarLayout extends LinearLayout implements View.OnClickListener {
    private boolean open;
    private ProgressListener progressListener;
    private OpenListener openListener;

    public ExpandableBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must have at least one child once inflated, and the header's clicks come back
        // to onClick.
        getChildAt(0).setOnClickListener(this);
        // The flag starts false, so every child after the header starts hidden.
        showChildren();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setOpenListener(OpenListener openListener) {
        this.openListener = openListener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    @Override
    public void onClick(View v) {
        setOpen(!open);
    }

    private void setOpen(boolean open) {
        // A repeated open or close returns here, so the listeners hear only real changes.
        if (this.open == open) return;
        this.open = open;
        // Visibility is updated before the listeners are told, so they see the children already
        // shown or hidden.
        showChildren();
        if (progressListener != null) progressListener.onProgress(open ? 1 : 0);
        if (openListener != null) openListener.onOpenChanged(open);
    }

    private void showChildren() {
        for (int i = 1; i < getChildCount(); i++)
            getChildAt(i).setVisibility(open ? VISIBLE : GONE);
    }
}
