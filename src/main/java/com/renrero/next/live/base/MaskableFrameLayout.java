package com.renrero.next.live.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose children are drawn through a mask drawable (an avatar's round or shaped
 * outline), combined with them in a PorterDuff mode. Mode 5, the one the live screens set, keeps
 * only what lies under the mask's opaque part (DST_IN); another number is an index into
 * PorterDuff.Mode.
 */
public class MaskableFrameLayout extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mask;

    public MaskableFrameLayout(Context context) {
        this(context, null);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPorterMode(5);
    }

    public void setPorterMode(int mode) {
        maskPaint.setXfermode(new PorterDuffXfermode(mode == 5 ? PorterDuff.Mode.DST_IN : PorterDuff.Mode.values()[mode]));
        invalidate();
    }

    public void setMask(Drawable mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(new Canvas(bitmap));
        canvas.drawBitmap(bitmap, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
