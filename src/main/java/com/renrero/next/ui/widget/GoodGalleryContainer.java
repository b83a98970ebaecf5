package com.renrero.next.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a good's photo pager: on a phone the gallery is as high as it is wide; on a tablet it takes
 * the height its layout gives.
 */
public class GoodGalleryContainer extends FrameLayout {
    private boolean isTablet;

    public GoodGalleryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTablet(boolean isTablet) {
        this.isTablet = isTablet;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isTablet) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
