/*
 * The wrapped icon is driven only through its colour filter, while draw, bounds, intrinsic size
 * and alpha pass straight to it. setIconAlpha blends a colour and puts it on the icon as an SRC_IN
 * filter taken from the shared cache, adding one when the colour is new. The constructor applies
 * the first colour, so the icon is tinted before its first draw.
 */
package com.renrero.next.ui.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.util.SparseArrayCompat;

/**
 * A toolbar icon over a profile's cover: at icon alpha 255 it shows in the cover colour, at 0 in
 * the toolbar's own icon colour, and in between in a blend of the two. The colour filters are
 * shared through the given cache, one per colour.
 */
public final class ToolbarIcon extends Drawable {
    private final Drawable icon;
    private final int toolbarColor;
    private final int coverColor;
    /**
     * The cache belongs to the caller and is keyed by ARGB colour; this class writes to it, so
     * icons sharing it reuse one filter object per colour.
     */
    private final SparseArrayCompat<ColorFilter> filters;
    /**
     * Starts at 255, so the constructor's first colour is the cover colour.
     */
    private int iconAlpha = 255;

    public ToolbarIcon(Drawable icon, int toolbarColor, int coverColor, SparseArrayCompat<ColorFilter> filters) {
        this.icon = icon;
        this.toolbarColor = toolbarColor;
        this.coverColor = coverColor;
        this.filters = filters;
        applyColor();
    }

    public void setIconAlpha(int alpha) {
        // An unchanged alpha skips both the cache lookup and the redraw.
        if (iconAlpha != alpha) {
            iconAlpha = alpha;
            applyColor();
            invalidateSelf();
        }
    }

    private void applyColor() {
        // t runs from 0 at alpha 0, giving the toolbar colour, to 1 at alpha 255, giving the cover
        // colour.
        int color = blend(toolbarColor, coverColor, iconAlpha / 255f);
        ColorFilter filter = filters.get(color);
        if (filter == null) {
            // SRC_IN keeps the icon's shape and alpha and fills its pixels with the blended
            // colour.
            filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            filters.put(color, filter);
        }
        icon.setColorFilter(filter);
    }

    private static int blend(int from, int to, float t) {
        // Each channel is mixed linearly and truncated by the int cast, e.g. red 0 to 255 at t 0.5
        // gives 127; the unsigned shift keeps alpha correct when its top bit is set.
        int a = (int) (((from >>> 24) & 0xff) * (1 - t) + ((to >>> 24) & 0xff) * t);
        int r = (int) (((from >> 16) & 0xff) * (1 - t) + ((to >> 16) & 0xff) * t);
        int g = (int) (((from >> 8) & 0xff) * (1 - t) + ((to >> 8) & 0xff) * t);
        int b = (int) ((from & 0xff) * (1 - t) + (to & 0xff) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public void draw(Canvas canvas) {
        icon.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        icon.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
    }

    /**
     * Left empty, so outside filters never replace the one applyColor sets.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
