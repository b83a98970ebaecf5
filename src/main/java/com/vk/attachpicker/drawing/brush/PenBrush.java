/*
 * Draws a solid round-capped stroke in the set color, 8 dp wide times scale. setScale keeps the
 * paint width in step with the scale.
 */
package com.vk.attachpicker.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.vk.core.util.Screen;

public final class PenBrush extends BaseBrush {
	private final float width;
	private final Paint paint;

	public PenBrush() {
		width = Screen.dp(8);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		setScale(1);
	}

	@Override
	public void setColor(int color) {
		// The full ARGB value goes to the paint, while getAlpha still reports 255.
		paint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas, Path path) {
		canvas.drawPath(path, paint);
	}

	@Override
	public float getWidth() {
		return width * getScale();
	}
	
	@Override
	public int getAlpha() {
		return 255;
	}
	
	@Override
	public boolean isDot() {
		return false;
	}
	
	@Override
	public boolean isEraser() {
		return false;
	}
	
	@Override
	public void drawDot(Canvas c, float x, float y) { }

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		// Only this writes the stroke width; the constructor calls it so the width is set before
		// the first draw.
		paint.setStrokeWidth(width * scale);
	}
	
	@Override
	public BaseBrush copy() {
		PenBrush brush = new PenBrush();
		// Paint first, then setScale, so the copied scale decides the width.
		brush.paint.set(paint);
		brush.setScale(getScale());
		return brush;
	}

	@Override
	public float getSpacing() {
		return 0;
	}
}
