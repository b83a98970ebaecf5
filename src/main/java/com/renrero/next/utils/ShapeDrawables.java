package com.renrero.next.utils;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

/**
 * Plain shapes drawn in code for the views' backgrounds.
 */
public final class ShapeDrawables {
    private ShapeDrawables() {
    }

    /**
     * A filled rectangle whose top corners are rounded by topRadius and bottom corners by
     * bottomRadius, both in dp.
     */
    public static GradientDrawable createRoundRect(Resources resources, float topRadius, float bottomRadius, int color) {
        float top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topRadius, resources.getDisplayMetrics());
        float bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomRadius, resources.getDisplayMetrics());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        return drawable;
    }
}
