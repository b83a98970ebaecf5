package com.renrero.next.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the layouts that close their screen with a swipe; a scrolling child tells it whether a
 * swipe has started on the child.
 */
public abstract class AbstractSwipeLayout extends FrameLayout {

    public interface SwipeableChild {
        boolean isVerticalSwipeStarted();

        boolean isHorizontalSwipeStarted();
    }

    public AbstractSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
