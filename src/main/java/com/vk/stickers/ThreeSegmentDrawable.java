/*
 * Draws three drawables side by side across its bounds: left, center, then right. A segment given
 * a width of 0 or more keeps that width, and unset segments (-1) share what remains. Widths are
 * applied only when the bounds change, so setFirstWidth and setSecondWidth take effect at the next
 * setBounds. Colour filters go to all three parts, and opacity is taken from the left part.
 */
package com.vk.stickers;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public final class ThreeSegmentDrawable extends Drawable {
    private Drawable leftDrawable, centerDrawable, rightDrawable;
    /**
     * A value of -1 marks a width as unset.
     */
    private int firstWidth = -1, secondWidth = -1, thirdWidth = -1;

    public ThreeSegmentDrawable(Drawable first, Drawable second, Drawable third) {
        leftDrawable = first;
        centerDrawable = second;
        rightDrawable = third;
    }

    public final void setFirstWidth(int firstWidth) {
        this.firstWidth = firstWidth;
    }

    public final void setSecondWidth(int secondWidth) {
        this.secondWidth = secondWidth;
    }

    @Override
    public final void draw(Canvas canvas) {
        leftDrawable.draw(canvas);
        centerDrawable.draw(canvas);
        rightDrawable.draw(canvas);
    }

    @Override
    public final void setAlpha(int alpha) {

    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        leftDrawable.setColorFilter(colorFilter);
        centerDrawable.setColorFilter(colorFilter);
        rightDrawable.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return leftDrawable.getOpacity();
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // known counts the fixed widths. An unset first or second segment subtracts only the other
        // one of those two; an unset third subtracts both. The remainder is divided by the number
        // of unset segments.
        int known = 0;

        if (firstWidth >= 0)
            known++;
        if (secondWidth >= 0)
            known++;
        if (thirdWidth >= 0)
            known++;

        int firstDif = (firstWidth < 0) ? ((bounds.width() - Math.max(secondWidth, 0)) / (3 - known)) : firstWidth;

        leftDrawable.setBounds(bounds.left, bounds.top, bounds.left + firstDif, bounds.bottom);

        int secondDif = secondWidth < 0 ? ((bounds.width() - Math.max(firstWidth, 0)) / (3 - known)) : secondWidth;

        centerDrawable.setBounds(bounds.left + firstDif, bounds.top, bounds.left + firstDif + secondDif, bounds.bottom);

        firstDif += secondDif;

        // Example: width 300, first 60, second 32, third unset gives known 2, so the parts span
        // 0–60, 60–92 and 92–300.
        int thirdDif = thirdWidth < 0 ? ((bounds.width() - Math.max(firstWidth, 0) - Math.max(secondWidth, 0)) / (3 - known)) : thirdWidth;

        rightDrawable.setBounds(bounds.left + firstDif, bounds.top, bounds.left + firstDif + thirdDif, bounds.bottom);
    }

    @Override
    public final void setColorFilter(int color, @NonNull PorterDuff.Mode mode) {
        leftDrawable.setColorFilter(color, mode);
        centerDrawable.setColorFilter(color, mode);
        rightDrawable.setColorFilter(color, mode);
    }
}
