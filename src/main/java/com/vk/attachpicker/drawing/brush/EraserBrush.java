/*
 * Clears pixels along a path using the CLEAR transfer mode. The stroke width is 8 dp times scale,
 * and setScale writes it into the paint. Color is ignored and no dots are drawn.
 */
package com.vk.attachpicker.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.vk.core.util.Screen;

public final class EraserBrush extends BaseBrush {
	/**
	 * Unscaled width in pixels; both getWidth and the paint stroke width multiply it by scale.
	 */
	private final float width;
	private final Paint paint;

	public EraserBrush() {
		width = Screen.dp(8);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setARGB(0, 0, 0, 0);

		// Needed because only the overridden setScale sets the paint stroke width.
		setScale(1);
	}

	@Override
	public void setColor(int color) {}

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
		return true;
	}
	
	@Override
	public void drawDot(Canvas c, float x, float y) { }

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		paint.setStrokeWidth(width * scale);
	}
	
	@Override
	public BaseBrush copy() {
		// The new brush copies the paint, then setScale reapplies the stroke width from the copied
		// scale.
		EraserBrush brush = new EraserBrush();
		brush.paint.set(paint);
		brush.setScale(getScale());
		return brush;
	}

	@Override
	public float getSpacing() {
		return 0;
	}
}
