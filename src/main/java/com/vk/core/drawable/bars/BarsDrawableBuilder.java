/*
 * Reads bar count, sizes, gap and colour from resources and builds a drawable fixed to those
 * values. A setter that is never called leaves its value at 0. The drawable is stateful and plays
 * only while the activated state is in its state set. While playing, each bar's height follows a
 * sine wave with a 600 ms period, with the bars offset in phase. Each frame then invalidates, so
 * animation continues until activation is lost.
 */
package com.vk.core.drawable.bars;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;

import com.vk.core.util.ResourceHelper;

/**
 * Builds the "now playing" bars: a row of bars that rise and fall while the drawable is activated (playing) and
 * stand still at their lowest height otherwise.
 */
public final class BarsDrawableBuilder {
    private final ResourceHelper resources;
    private int count;
    private int width;
    private int height;
    private int minHeight;
    private int color;
    private int gap;

    public BarsDrawableBuilder(ResourceHelper resources) {
        this.resources = resources;
    }

    public BarsDrawableBuilder setRectCount(@IntegerRes int id) {
        count = resources.getInteger(id);
        return this;
    }

    public BarsDrawableBuilder setRectWidth(@DimenRes int id) {
        width = resources.getDimensionPixelSize(id);
        return this;
    }

    public BarsDrawableBuilder setRectHeight(@DimenRes int id) {
        height = resources.getDimensionPixelSize(id);
        return this;
    }

    public BarsDrawableBuilder setRectMinHeight(@DimenRes int id) {
        minHeight = resources.getDimensionPixelSize(id);
        return this;
    }

    public BarsDrawableBuilder setRectColor(@ColorRes int id) {
        color = resources.getColor(id);
        return this;
    }

    public BarsDrawableBuilder setRectGap(@DimenRes int id) {
        gap = resources.getDimensionPixelSize(id);
        return this;
    }

    public Drawable build() {
        // The values are copied into the drawable, so later setter calls do not affect drawables
        // that were already built.
        return new BarsDrawable(count, width, height, minHeight, color, gap);
    }

    private static final class BarsDrawable extends Drawable {
        /**
         * One full rise and fall of a bar, in milliseconds.
         */
        private static final long PERIOD = 600;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int count, width, height, minHeight, gap;
        private boolean playing;

        BarsDrawable(int count, int width, int height, int minHeight, int color, int gap) {
            this.count = count;
            this.width = width;
            this.height = height;
            this.minHeight = minHeight;
            this.gap = gap;
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            long now = SystemClock.uptimeMillis();
            // Centres the row horizontally: with 3 bars of width 4 and gap 2, the intrinsic width
            // is 16, so in 24-wide bounds the row starts 4 pixels in.
            float left = getBounds().left + (getBounds().width() - getIntrinsicWidth()) / 2f;
            // Bars stand on a common baseline at the bottom of a band as tall as the full bar
            // height, centred vertically: with bounds height 20 and bar height 10, the bottom is
            // at top + 15.
            float bottom = getBounds().top + (getBounds().height() + height) / 2f;
            for (int i = 0; i < count; i++) {
                float h = minHeight;
                if (playing) {
                    // Bar i is shifted by i × 600 / count milliseconds (long division), so with 3
                    // bars the shifts are 0, 200 and 400 ms.
                    double phase = 2 * Math.PI * ((now + i * PERIOD / Math.max(count, 1)) % PERIOD) / PERIOD;
                    // (1 + sin) / 2 runs from 0 to 1, so the height moves between minHeight and
                    // height. At phase 0 it sits midway.
                    h += (height - minHeight) * (float) (1 + Math.sin(phase)) / 2;
                }
                canvas.drawRect(left, bottom - h, left + width, bottom, paint);
                // The next bar starts one width plus one gap to the right, which matches
                // getIntrinsicWidth.
                left += width + gap;
            }
            if (playing) {
                invalidateSelf();
            }
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the view pass its state set to onStateChange.
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            boolean activated = false;
            for (int s : state) {
                // Scans the whole set because activated can appear at any position in it.
                activated |= s == android.R.attr.state_activated;
            }
            boolean changed = activated != playing;
            playing = activated;
            if (changed) {
                invalidateSelf();
            }
            // Returning whether playing changed tells the caller if the look changed.
            return changed;
        }

        @Override
        public int getIntrinsicWidth() {
            // The gap is counted only between bars, and the max keeps zero bars at width 0.
            return count * width + Math.max(count - 1, 0) * gap;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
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
            return PixelFormat.TRANSLUCENT;
        }
    }
}
