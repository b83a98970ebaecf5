package com.renrero.next.live.widgets.timeprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows a CircularTimeDrawable countdown.
 */
public final class CircularTimeBar extends View {
    private final CircularTimeDrawable drawable = new CircularTimeDrawable();

    public CircularTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(drawable);
    }

    public CircularTimeDrawable getCircularTimeDrawable() {
        return drawable;
    }
}
