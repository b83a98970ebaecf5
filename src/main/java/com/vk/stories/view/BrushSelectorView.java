/*
 * Draws a round brush button from one flag: setColor stores the colour and selects the button,
 * deselect clears the flag, and each call redraws so onDraw picks up the state.
 */
package com.vk.stories.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vk.core.util.Screen;

/**
 * One brush button of the drawing panel: a grey dot, or a ring in the current colour while its
 * brush is selected.
 */
public class BrushSelectorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selected;
    private int color;

    public BrushSelectorView(Context context) {
        super(context);
    }

    public BrushSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A colour only shows while the button is selected, so setting one also selects it.
     */
    public void setColor(int color) {
        this.color = color;
        this.selected = true;
        invalidate();
    }

    public void deselect() {
        selected = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side less a 4dp margin; a 48dp square gives 20dp, and the
        // unselected dot is half that, 10dp.
        float r = Math.min(getWidth(), getHeight()) / 2f - Screen.dp(4);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selected ? color : 0xFF909499);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, selected ? r : r / 2, paint);
        if (selected) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Screen.dp(2));
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        }
    }
}
