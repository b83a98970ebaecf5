/*
 * View geometry and toolbar helpers: a view's visible top edge, the share of a view on screen, the
 * screen offset between two views, and a navigation icon tinted with the theme's secondary text
 * color.
 */
package com.vk.im.ui.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vk.core.checkbox.TintedDrawable;

public final class ViewUtils {

    /**
     * The visibility methods reuse one Rect per thread instead of allocating one on each call, so
     * its contents hold only until the next call on that thread.
     */
    private static final ThreadLocal<Rect> rectCache = new ThreadLocal<Rect>() {
        @Override
        protected Rect initialValue() {
            return new Rect();
        }
    };

    public static int getVisibleTop(View view) {
        Rect rect = rectCache.get();
        view.getGlobalVisibleRect(rect);
        return rect.top;
    }

    public static boolean isMostlyVisible(View view, @FloatRange(from = 0f, to = 1f) float rate) {
        Rect r = rectCache.get();
        // Clearing first keeps a previous call's rectangle from counting toward this view.
        r.setEmpty();
        view.getGlobalVisibleRect(r);
        // A 100x200 view with 100x100 on screen gives 0.5.
        float visibleRate = (r.width() * r.height()) / (float) (view.getHeight() * view.getWidth());
        return visibleRate >= rate;
    }

    public static Point offsetBetween(@Nullable View parent, @Nullable View child) {
        int[] pLoc = new int[]{0, 0};
        int[] cLoc = new int[]{0, 0};
        if (parent != null && child != null) {
            parent.getLocationOnScreen(pLoc);
            child.getLocationOnScreen(cLoc);
        }
        // The result is the parent's screen position minus the child's, so a parent at (0,100) and
        // a child at (20,150) give (-20,-50). A null view gives (0,0).
        return new Point(pLoc[0] - cLoc[0], pLoc[1] - cLoc[1]);
    }

    public static void setNavigationIconTinted(@Nullable Toolbar toolbar, @Nullable Drawable iconDrawable) {
        if (toolbar != null) {
            Context ctx = toolbar.getContext();
            // Obtain default toolbar text color
            ColorStateList textColor;
            TypedArray a = ctx.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
            try {
                textColor = a.getColorStateList(0);
            } finally {
                // recycle in finally returns the TypedArray even if reading the color throws.
                a.recycle();
            }
            // Set tinted navigation icon
            if (textColor != null && iconDrawable != null) {
                toolbar.setNavigationIcon(new TintedDrawable(iconDrawable, textColor));
            } else {
                toolbar.setNavigationIcon(iconDrawable);
            }
        }
    }
}
