/*
 * Draws a pill-shaped badge in the accent color with a black shadow around it, plus a star bitmap
 * placed near its right end and centred vertically. CommentView uses it as the self-name
 * background. Colors and the star are fixed in the constructor, and draw recomputes the geometry
 * from the bounds on every call.
 */
package com.renrero.next.live.views.chat.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.vk.core.util.Screen;
import com.renrero.next.R;

public final class StarBadgeDrawable extends Drawable {

    private Paint shadowPaint;
    /**
     * fillPaint only draws the bitmap, so it is never given a color.
     */
    private Paint fillPaint;

    private Bitmap starBitmap;

    private int shadowRadius = Screen.dp(5);
    private int shadowColor = Color.BLACK;

    private int accentColor = Color.YELLOW;

    public StarBadgeDrawable(Context ctx) {
        accentColor = ContextCompat.getColor(ctx, R.color.accent_blue);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        // This paint fills the pill with the accent color, and setShadowLayer gives it the black 5
        // dp shadow.
        shadowPaint.setColor(accentColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);

        starBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_star_10);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();

        // The rect starts at 0,0 and ends at the right and bottom edges of the bounds.
        RectF outerRect = new RectF(0.0F, 0.0F, bounds.right, bounds.bottom);

        int h = bounds.bottom - bounds.top;
        int w = bounds.right;

        // Integer division happens before the float conversion, so h = 21 gives r = 10.0. That
        // radius rounds both ends of the pill.
        float r = h / 2;

        int baselineOffset = Screen.dp(.5F);

        int paddingRight = (int) (0.7F * r);

        canvas.drawRoundRect(outerRect, r, r, shadowPaint);
        // With 100x20 bounds and a 10 px star, r = 10 and paddingRight = 7, so the star's left
        // edge is at 83 and its top at 5 plus baselineOffset.
        canvas.drawBitmap(starBitmap, w - starBitmap.getWidth() - paddingRight, ((h - starBitmap.getHeight()) / 2) + baselineOffset, fillPaint);
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the pill's rounded corners and shadow area leave pixels
        // partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
