/*
 * A Drawable that fills its bounds with one color, as a plain or rounded rectangle. The color's
 * own alpha is scaled by the drawable's alpha. setColor and setAlpha mark the paint color stale,
 * and draw recomputes it lazily before painting.
 */
package com.vk.photoviewer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

final class RoundedColorDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();
    /**
     * This is true when color or alpha has changed since the paint color was last computed.
     */
    private boolean dirty = true;
    private int color;
    private int alpha;
    private float mCornerRadius = 0f;

    public RoundedColorDrawable() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        setColor(Color.BLACK);
        setAlpha(0xFF);
        setCornerRadius(0);
    }

    /**
     * this() first sets black, full alpha and a zero radius; the arguments then override color and
     * radius.
     */
    public RoundedColorDrawable(int color, int radius) {
        this();
        setColor(color);
        setCornerRadius(radius);
    }

    private void setColor(int color) {
        this.color = color;
        dirty = true;
        invalidateSelf();
    }

    /**
     * The radius is read straight from the field at draw time, so the paint color does not need to
     * be recomputed.
     */
    private void setCornerRadius(int radius) {
        mCornerRadius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        bounds.set(getBounds());
        // Empty or inverted bounds draw nothing and leave the dirty flag as it is.
        if (bounds.right <= bounds.left || bounds.bottom <= bounds.top) {
            return;
        }
        if (dirty) {
            // For example, a color with alpha 200 and a drawable alpha of 128 gives
            // 200·(128/255)≈100.4, truncated to 100.
            int color = Color.argb((int) (Color.alpha(this.color) * (alpha / 255f)),
                    Color.red(this.color), Color.green(this.color), Color.blue(this.color));
            paint.setColor(color);
            dirty = false;
        }
        // A radius of exactly zero uses the plain drawRect call.
        if (mCornerRadius == 0f) {
            canvas.drawRect(bounds, paint);
        } else {
            canvas.drawRoundRect(bounds, mCornerRadius, mCornerRadius, paint);
        }
    }

    @Override
    public int getOpacity() {
        // This reports TRANSLUCENT even when both alphas are 255.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        dirty = true;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter goes straight onto the Paint, so it skips the dirty flag.
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
