package com.renrero.next.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills as progress (0..1) grows, drawn by {@link ProgressArcDrawable}.
 */
public final class CircularProgressView extends View {
    private final ProgressArcDrawable drawable = new ProgressArcDrawable();

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(drawable);
    }

    /** Moves the ring to the progress, growing smoothly. */
    public void setProgress(float progress) {
        drawable.setProgress(progress, true);
    }

    public void setProgress(double progress) {
        setProgress((float) progress);
    }

    /** Puts the ring at the progress at once. */
    public void setProgressNoAnim(float progress) {
        drawable.setProgress(progress, false);
    }
}
