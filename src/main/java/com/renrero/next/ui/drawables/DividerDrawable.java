/*
 * The card is drawn by filling the bounds with a rounded rectangle in the paint's colour, narrowed
 * on both sides by the same inset that getPadding reports. Content laid out by that padding
 * therefore lines up with the card's edges. Alpha and colour filter both go to the one Paint.
 */
package com.renrero.next.ui.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import me.brasavel.appkit.c.ViewHelper;

/**
 * The card behind a block of list items: a rounded rectangle of one colour, inset from the sides when the
 * list has side padding.
 */
public class DividerDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int sidePadding;
    /**
     * One RectF is reused by every draw call rather than made per frame.
     */
    private final RectF rect = new RectF();

    public DividerDrawable(int color, float radius, boolean sidePadding) {
        paint.setColor(color);
        this.radius = radius;
        // The inset is 8 dp converted to pixels when side padding is asked for, and 0 otherwise.
        this.sidePadding = sidePadding ? ViewHelper.dp(8.0F) : 0;
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // Example: bounds 400 pixels wide with a 24-pixel inset draw from x 24 to 376; top and
        // bottom are never inset.
        rect.inset(sidePadding, 0);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(sidePadding, 0, sidePadding, 0);
        // The padding rect is filled even when there is no inset (with zeros), but true is
        // returned only when there is one.
        return sidePadding != 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported translucent because the rounded corners leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
