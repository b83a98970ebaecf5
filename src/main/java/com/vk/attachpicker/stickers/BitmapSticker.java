/*
 * Draws a bitmap sticker scaled to fit inside a square of half the base size, keeping its aspect
 * ratio, and keeps a string that it returns as its sticker id.
 */
package com.vk.attachpicker.stickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapSticker extends Sticker2
{
    /**
     * Static, so all instances share it; draw sets the alpha on it right before every drawBitmap.
     */
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap bitmap;
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final String source;

    public BitmapSticker(Bitmap bitmap, int stickerBaseSize, String stickerOriginalSize)
    {
        this.bitmap = bitmap;
        source = stickerOriginalSize;

        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // stickerBaseSize / 2 is integer division before the cast. With base 300 and a 200×100
        // bitmap, k = min(150/200, 150/100) = 0.75, which gives a 150×75 destination.
        float k = Math.min((float) (stickerBaseSize / 2) / srcRect.width(), (float) (stickerBaseSize / 2) / srcRect.height());
        dstRect.set(0, 0, bitmap.getWidth() * k, bitmap.getHeight() * k);
    }

    public BitmapSticker(BitmapSticker sticker)
    {
        bitmap = sticker.bitmap;
        srcRect.set(sticker.srcRect);
        dstRect.set(sticker.dstRect);
        source = sticker.source;
    }

    @Override
    public final float getWidth()
    {
        // Null while the Sticker2 constructor calls getWidth, because the field initializers here
        // have not run yet.
        return dstRect != null ? dstRect.width() : 0.0f;
    }

    @Override
    public final float getHeight()
    {
        return dstRect != null ? dstRect.height() : 0.0f;
    }

    public final String getStickerId()
    {
        return source;
    }

    @Override
    public final void draw(Canvas canvas)
    {
        if (bitmap != null) {
            paint.setAlpha(getAlpha());
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }

}
