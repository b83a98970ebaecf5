/*
 * Paints a circle filled with the drawable's current colour, with an optional thin outline and an
 * optional icon centred on the canvas; setShowStroke and setIcon switch these parts, and each draw
 * rereads the colour.
 */
package com.renrero.next.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.vk.core.util.Screen;

public final class CircleDrawable extends ColorDrawable {
    private final int inset;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint shadowPaint;
    private Drawable icon;
    private boolean showStroke;
    private float strokeWidth;

    public CircleDrawable(int color) {
        this(color, 0);
    }

    public CircleDrawable(int color, int inset) {
        super(color);
        // strokeWidth is still zero when this paint is built; draw sets the real width on it each
        // time it runs.
        this.strokePaint = com.c.a.a.a_2.a().a(Paint.Style.STROKE).a(this.strokeWidth).a(805306368).a();
        this.fillPaint = com.c.a.a.a_2.a().a(Paint.Style.FILL).a(0).a();
        this.shadowPaint = com.c.a.a.a_2.a().a(com.c.a.a.a_2.a(16)).a();
        this.showStroke = true;

        this.inset = inset;
    }

    public final CircleDrawable setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public final void setShowStroke(boolean show) {
        this.showStroke = show;
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawColor(0);
        // Half the width serves as x, y and radius, so the circle fits only a square canvas; width
        // 100 with inset 4 gives radius 46.
        float center = (float)canvas.getWidth() / 2.0F;
        this.strokeWidth = Screen.toPx(0.5F);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.fillPaint.setColor(this.getColor());

        canvas.drawCircle(center, center, center - (float)this.inset, this.fillPaint);
        if(this.showStroke) {
            // Pulling the radius in by half the stroke width keeps the outline's outer edge on the
            // fill's edge.
            canvas.drawCircle(center, center, center - (float)this.inset - this.strokeWidth / 2.0F, this.strokePaint);
        }

        if(this.icon != null) {
            // Subtraction binds before the shift, so this halves the spare height: canvas 48 and
            // icon 24 give top 12.
            int top = canvas.getHeight() - this.icon.getIntrinsicHeight() >> 1;
            int left = canvas.getWidth() - this.icon.getIntrinsicWidth() >> 1;
            this.icon.setBounds(left, top, this.icon.getIntrinsicWidth() + left, this.icon.getIntrinsicHeight() + top);

            this.icon.draw(canvas);
        }

    }

    @Override
    public final void setColor(int color) {
        super.setColor(color);
        this.invalidateSelf();
    }
}
