package me.brasavel.appkit.c;

import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;

import com.vk.core.util.Screen;

/**
 * Density and view helper of the list kit: dp to pixels, a view's visibility.
 */
public final class ViewHelper {
    private ViewHelper() {
    }

    public static int dp(float dp) {
        return Screen.dp(dp);
    }

    public static int dp(int dp) {
        return dp((float) dp);
    }

    /** Sets the view's visibility (View.VISIBLE, INVISIBLE or GONE). */
    public static void setVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /** Sets the view's visibility, fading it in or out over the duration (ms) when animate is set. */
    public static void setVisibility(final View view, final int visibility, boolean animate, int duration) {
        view.animate().cancel();
        if (!animate) {
            view.setAlpha(1f);
            view.setVisibility(visibility);
        } else if (visibility == View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration).start();
        } else {
            view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                    view.setAlpha(1f);
                }
            }).start();
        }
    }

    /** Where the view's top left corner lies in the ancestor's coordinates. */
    public static Point getViewOffset(View view, View ancestor) {
        Point point = new Point(view.getLeft(), view.getTop());
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != ancestor) {
            View p = (View) parent;
            point.offset(p.getLeft() - p.getScrollX(), p.getTop() - p.getScrollY());
            parent = p.getParent();
        }
        return point;
    }
}
