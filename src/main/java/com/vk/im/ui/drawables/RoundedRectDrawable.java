/*
 * Paints a solid rectangle whose corners may each have their own radius, scaling the color's alpha
 * by the drawable alpha. Setters record state and invalidate, and draw rebuilds the paint color
 * only when it is dirty. Draw then picks one of three paths from the corner radii: a plain rect,
 * one drawRoundRect using the top-left radius, or four clipped quadrant draws. Corner values live
 * in a CornerRadii instance that this drawable owns and that the setters overwrite in place.
 */
package com.vk.im.ui.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.vk.im.ui.views.CornerRadii;

public class RoundedRectDrawable extends Drawable {
    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();
    private final RectF topLeftRect = new RectF();
    private final RectF topRightRect = new RectF();
    private final RectF bottomRightRect = new RectF();
    private final RectF bottomLeftRect = new RectF();
    private int alpha;
    private int color;
    /**
     * Starts true so the first draw builds the paint color from the defaults.
     */
    private boolean dirty = true;
    private CornerRadii corners = new CornerRadii();

    public RoundedRectDrawable() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        setColor(Color.BLACK);
        setAlpha(255);
        setRadius(0);
    }

    /**
     * this() first applies the defaults of black, alpha 255 and radius 0, and then the given color
     * and radius replace them.
     */
    public RoundedRectDrawable(int color, int radius) {
        this();
        setColor(color);
        setRadius(radius);
    }

    public final void setColor(int color) {
        this.color = color;
        dirty = true;
        invalidateSelf();
    }

    public final void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        corners.set(topLeft, topRight, bottomRight, bottomLeft);
        invalidateSelf();
    }

    public final void setCornerConfig(CornerRadii cornerConfig) {
        corners.set(cornerConfig);
        invalidateSelf();
    }

    public final void setRadius(int radius) {
        // 15 selects all four corners
        corners.set(radius, 15);
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        bounds.set(getBounds());
        // Empty or inverted bounds draw nothing and leave dirty untouched, so the color is built
        // on a later draw that has visible bounds.
        if (bounds.right <= bounds.left || bounds.bottom <= bounds.top) {
            return;
        }
        if (dirty) {
            // The cast truncates: a color alpha of 200 with setAlpha(128) gives 200 * 0.502 =
            // 100.4, which becomes 100.
            int scaledAlpha = (int) ((Color.alpha(color) * (alpha / 255.0f)));
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            paint.setColor(Color.argb(scaledAlpha, red, green, blue));
            dirty = false;
        }
        if (corners.isRectangular()) {
            canvas.drawRect(bounds, paint);
        } else if (corners.isUniform()) {
            // The top-left radius is used for every corner on this path.
            int radius = corners.getTopLeft();
            RectF rect = bounds;
            float cornerRadius = radius;
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        } else {
            // Each quadrant is clipped and drawn with its own corner radius
            int halfWidth = (int) (bounds.width() / 2.0f);
            // The halves are truncated to whole pixels, and the right and bottom quadrants run to
            // the bounds edge. A rect 101 pixels wide therefore splits into 50 and 51 with no gap.
            int halfHeight = (int) (bounds.height() / 2.0f);

            topLeftRect.left = bounds.left;
            topLeftRect.top = bounds.top;
            topLeftRect.right = topLeftRect.left + halfWidth;
            topLeftRect.bottom = topLeftRect.top + halfHeight;

            topRightRect.left = topLeftRect.right;
            topRightRect.top = bounds.top;
            topRightRect.right = bounds.right;
            topRightRect.bottom = topRightRect.top + halfHeight;

            bottomLeftRect.left = bounds.left;
            bottomLeftRect.top = topLeftRect.bottom;
            bottomLeftRect.right = bottomLeftRect.left + halfWidth;
            bottomLeftRect.bottom = bounds.bottom;

            bottomRightRect.left = bottomLeftRect.right;
            bottomRightRect.top = topRightRect.bottom;
            bottomRightRect.right = bounds.right;
            bottomRightRect.bottom = bounds.bottom;

            // Each pass draws the whole rounded rect, but the clip keeps only one quadrant, so
            // that corner shows its own radius. save and restore stop the clips from stacking.
            canvas.save();
            canvas.clipRect(topLeftRect);
            canvas.drawRoundRect(bounds, corners.getTopLeft(), corners.getTopLeft(), paint);
            canvas.restore();

            canvas.save();
            canvas.clipRect(topRightRect);
            canvas.drawRoundRect(bounds, corners.getTopRight(), corners.getTopRight(), paint);
            canvas.restore();

            canvas.save();
            canvas.clipRect(bottomRightRect);
            canvas.drawRoundRect(bounds, corners.getBottomRight(), corners.getBottomRight(), paint);
            canvas.restore();

            canvas.save();
            canvas.clipRect(bottomLeftRect);
            canvas.drawRoundRect(bounds, corners.getBottomLeft(), corners.getBottomLeft(), paint);
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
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
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
