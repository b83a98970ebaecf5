package com.vk.imageloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * An image drawn a fifth wider than the view and moved across that extra width by the offset
 * (0 shows its left edge, -1 its right edge), behind a pager that turns.
 */
public class VKHorizontalParallaxImageView extends VKImageView {
    private static final float EXTRA = 0.2f;
    private float offset;

    public VKHorizontalParallaxImageView(Context context) {
        super(context);
    }

    public VKHorizontalParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(offset * EXTRA * getWidth(), 0);
        canvas.scale(1 + EXTRA, 1 + EXTRA, 0, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
