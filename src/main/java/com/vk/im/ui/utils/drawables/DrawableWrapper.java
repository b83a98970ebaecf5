/*
 * Wraps one Drawable and forwards nearly every drawing, state, bounds, tint and sizing call to it,
 * so a subclass can override single calls to change them. The wrapper registers itself as the
 * inner drawable's callback, and the inner drawable's invalidation and scheduling requests are
 * passed up through the wrapper's own callback, so the host only deals with the wrapper. Tint,
 * hotspot and mirroring calls go through DrawableCompat, which handles platform versions that lack
 * those methods.
 */
package com.vk.im.ui.utils.drawables;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;
import android.support.v4.graphics.drawable.DrawableCompat;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DrawableWrapper extends Drawable implements Drawable.Callback {

    public DrawableWrapper(Drawable wrapped) {
        if (this.wrapped != null) {
            this.wrapped.setCallback(null);
        }
        this.wrapped = wrapped;
        if (wrapped != null) {
            // With this wrapper as its callback, the inner drawable's invalidate and schedule
            // requests arrive at invalidateDrawable, scheduleDrawable and unscheduleDrawable
            // below.
            wrapped.setCallback(this);
        }
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrapped, mirrored);
    }

    @Override
    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(wrapped);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrapped, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    @Override
    public void setTint(int tint) {
        DrawableCompat.setTint(wrapped, tint);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrapped, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrapped, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The non-short-circuit | makes sure the inner drawable is always told, and the result is
        // true if either visibility changed.
        return super.setVisible(visible, restart) | wrapped.setVisible(visible, restart);
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrapped);
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    public int[] getState() {
        // Reports the inner drawable's state set, not one stored by the base class, because
        // setState forwards without calling super.
        return wrapped.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The who argument is ignored; any inner invalidation redraws the wrapper through its own
        // callback.
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        // Bounds are pushed down so the inner drawable draws in the same rectangle the wrapper was
        // given.
        wrapped.setBounds(rect);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The inner result becomes the wrapper's setLevel result, telling the caller whether the
        // level change altered the inner drawable.
        return wrapped.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Runnables are scheduled on the wrapper's callback under the wrapper, not under the inner
        // drawable.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrapped.setFilterBitmap(filter);
    }

    @Override
    public boolean setState(int[] stateSet) {
        return wrapped.setState(stateSet);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    /**
     * Set in the constructor. draw, getOpacity and most other forwards dereference it directly, so
     * those calls need a non-null drawable.
     */
    private Drawable wrapped;
}
