/*
 * A frame that moves its single child right by part of deltaX. The callout background's first
 * segment is widened by the rest of deltaX, so the 32 dp second segment starts leftSize dp past
 * deltaX from the padded left edge. With any other child count, it lays out as a plain
 * FrameLayout.
 */
package com.vk.stickers;

import android.content.Context;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;

public final class CalloutPopupLayout extends FrameLayout {
    private ThreeSegmentDrawable calloutBackground;
    private int deltaX = 0;
    private float leftSize = 30;

    public CalloutPopupLayout(Context context) {
        super(context);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() == 1) {
            int i = deltaX;
            int i2 = deltaX + Screen.dp(92.5f);
            int width = getChildAt(0).getMeasuredWidth();
                    // The shift is deltaX, capped so the child's right edge stays within deltaX
                    // plus 92.5 dp. Example: deltaX 200, child 250 px wide, dp(92.5) 93 px gives
                    // min(200, 43) = 43, and the first segment grows by 157.
                    i = Math.min(i, Math.max(0, i2 - width));

            if (calloutBackground != null) {
                calloutBackground.setFirstWidth(Screen.dp(leftSize) + (deltaX - i));
                calloutBackground.setSecondWidth(Screen.dp(32));
                calloutBackground.invalidateSelf();
            }

            i2 = getPaddingLeft() + i;
            getChildAt(0).layout(i2, 0, i2 + getChildAt(0).getMeasuredWidth(), bottom - top);
        } else
            super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Uses the same shift as onLayout. The measured width grows by that amount so the
            // moved child still fits.
            int shift = Math.min(deltaX, Math.max(0, deltaX + Screen.dp(92.5f) - getChildAt(0).getMeasuredWidth()));

            setMeasuredDimension(getMeasuredWidth() + shift, getMeasuredHeight());
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setCalloutPopupBackgroundDrawable(ThreeSegmentDrawable popup) {
        calloutBackground = popup;
    }

    /**
     * requestLayout sends the new delta through both onMeasure and onLayout.
     */
    public final void setDelta(int x) {
        deltaX = x;
        requestLayout();
    }

    public final void setLeftSizeBase(float v) {
        leftSize = v;
    }
}
