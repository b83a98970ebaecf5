package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Stand-in for the flexbox library's layout manager (com.google.android:flexbox is not served at 1.x): items are
 * laid out in rows that wrap, three to a row; the direction, wrap and justify settings are only kept.
 */
public class FlexboxLayoutManager extends GridLayoutManager {
    private int flexDirection = FlexDirection.ROW;
    private int flexWrap = FlexWrap.WRAP;
    private int justifyContent = JustifyContent.FLEX_START;

    public FlexboxLayoutManager(Context context) {
        super(context, 3);
    }

    public int getFlexDirection() {
        return flexDirection;
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
    }

    public int getFlexWrap() {
        return flexWrap;
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
    }
}
