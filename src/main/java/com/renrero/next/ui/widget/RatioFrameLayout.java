package com.renrero.next.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A frame sized by a ratio (height / width): horizontally (the default) it is as high as its width
 * times the ratio, vertically as wide as its height divided by it. With no ratio it measures as usual.
 */
public class RatioFrameLayout extends FrameLayout {
    private float ratio;
    private int orientation = LinearLayout.HORIZONTAL;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /** LinearLayout.HORIZONTAL: the width gives the height; VERTICAL: the height gives the width. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            if (orientation == LinearLayout.HORIZONTAL) {
                int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) * ratio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                int width = Math.round(MeasureSpec.getSize(heightMeasureSpec) / ratio);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
