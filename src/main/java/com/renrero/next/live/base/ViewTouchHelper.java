package com.renrero.next.live.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hit tests of the live screens: whether a touch at screen coordinates falls on a visible,
 * clickable child of a view group (its own children, searched down the tree).
 */
public final class ViewTouchHelper {

    private ViewTouchHelper() {
    }

    private static boolean contains(View view, float rawX, float rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }

    /** A visible clickable view under the point, other than the group itself. */
    public static boolean isTouchOnChild(float rawX, float rawY, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || child.getAlpha() == 0 || !contains(child, rawX, rawY)) {
                continue;
            }
            if (child.isClickable() || (child instanceof ViewGroup && isTouchOnChild(rawX, rawY, (ViewGroup) child))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOverChild(float rawX, float rawY, ViewGroup group) {
        return group != null && isTouchOnChild(rawX, rawY, group);
    }
}
