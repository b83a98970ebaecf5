package com.renrero.next.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * A list scrolled sideways. Its adapters and their holders are {@link PositionListener}s: they take the width each
 * item is given (0: the item's own).
 */
public class HorizontalRecyclerView extends UsableRecyclerView {

    /** Takes the width the items are given. */
    public interface PositionListener {
        void setPosition(int position);
    }

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
