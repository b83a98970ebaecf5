/*
 * Stamps rounded rectangles tilted -60 degrees at single points instead of stroking paths.
 * draw(Canvas, Path) does nothing, isDot is true, spacing is 3 and alpha is 200. Scale changes
 * only the stamp size.
 */
package com.vk.attachpicker.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.vk.core.util.Screen;

public final class RectBrush extends BaseBrush {
	private final float spacing = 3;
	private final float width;
	private final float height;
	private final Paint paint;
	private final RectF rect;

	/**
	 * setScale is never called here; scale stays at the base default of 1 until changed.
	 */
	public RectBrush() {
		width = Screen.dp(3);
		height = Screen.dp(16);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		rect = new RectF();
	}

	@Override
	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas, Path path) { }
	
	@Override
	public void drawDot(Canvas c, float x, float y) {
		// Half extents, scaled. A corner radius equal to the half width makes the short ends fully
		// round.
		float w = width / 2 * getScale();
		float h = height / 2 * getScale();
		rect.left = x - w;
		rect.top = y - h;
		rect.right = x + w;
		rect.bottom = y + h;
		// Rotates about the stamp centre, and save/restore leaves the canvas matrix unchanged for
		// later drawing.
		c.save();
		c.rotate(-60, x, y);
		c.drawRoundRect(rect, w, w, paint);
		c.restore();
	}

	@Override
	public float getWidth() {
		// Reports the long side, so maxBrushSize counts the full length of the stamp.
		return height * getScale();
	}
	
	@Override
	public int getAlpha() {
		return 200;
	}
	
	@Override
	public boolean isDot() {
		return true;
	}
	
	@Override
	public boolean isEraser() {
		return false;
	}

	@Override
	public BaseBrush copy() {
		RectBrush brush = new RectBrush();
		brush.paint.set(paint);
		// rect is copied too, although drawDot overwrites it before each use.
		brush.rect.set(rect);
		brush.setScale(getScale());
		return brush;
	}

	@Override
	public float getSpacing() {
		return spacing;
	}
}
