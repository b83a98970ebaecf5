/*
 * Draws a blurred, wider glow stroke first and a narrower core stroke on top. Both widths and the
 * blur radius follow scale through setScale.
 */
package com.vk.attachpicker.drawing.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.vk.core.util.Screen;

public final class GlowBrush extends BaseBrush {
	private final float width;
	private final Paint paint;
	private final Paint glowPaint;

	public GlowBrush() {
		width = Screen.dp(8);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glowPaint.setStyle(Paint.Style.STROKE);
		glowPaint.setStrokeJoin(Paint.Join.ROUND);
		glowPaint.setStrokeCap(Paint.Cap.ROUND);

		setScale(1);
	}

	@Override
	public void setColor(int color) {
		// Only exact opaque Color.BLACK gets a black core with a fixed glow color; any other color
		// becomes the glow over a white core.
		if (color == Color.BLACK) {
			paint.setColor(Color.BLACK);
			glowPaint.setColor(0xFFCC74E1);
		} else {
			paint.setColor(Color.WHITE);
			glowPaint.setColor(color);
		}
	}

	@Override
	public void draw(Canvas canvas, Path path) {
		// Glow first, so the core covers its middle.
		canvas.drawPath(path, glowPaint);
		canvas.drawPath(path, paint);
	}

	@Override
	public float getWidth() {
		// The glow stroke width plus 26 per unit of scale, which is twice the 13 * scale blur
		// radius. With a 16 px width at scale 1, that is 22.4 + 6 + 26 = 54.4.
		return width * 1.4f * getScale() + 6 + getScale() * 26;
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
		paint.setStrokeWidth(width * scale);
		// The added 6 px is not scaled.
		glowPaint.setStrokeWidth(width * 1.4f * scale + 6);
		// A new mask filter is created on each call so the blur radius follows scale.
		glowPaint.setMaskFilter(new BlurMaskFilter(13 * scale, BlurMaskFilter.Blur.NORMAL));
	}

	@Override
	public BaseBrush copy() {
		GlowBrush brush = new GlowBrush();
		brush.paint.set(paint);
		brush.glowPaint.set(glowPaint);
		brush.setScale(getScale());
		return brush;
	}

	@Override
	public float getSpacing() {
		return 0;
	}
}
