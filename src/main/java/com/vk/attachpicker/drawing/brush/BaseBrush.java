/*
 * Base for brushes: subclasses supply width, alpha, spacing, dot and eraser flags, drawing, color
 * and copying. Only the scale factor, default 1, lives here.
 */
package com.vk.attachpicker.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Path;

public abstract class BaseBrush {
	private float scale = 1;
	
	public abstract int getAlpha();

	public abstract float getWidth();

	public abstract float getSpacing();

	public abstract boolean isDot();

	public abstract boolean isEraser();

	public abstract void draw(Canvas c, Path p);

	public abstract void drawDot(Canvas c, float x, float y);

	public abstract void setColor(int color);

	public abstract BaseBrush copy();

	/**
	 * Subclasses override this to keep their paint widths in step with scale.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	public final float getScale() {
		return scale;
	}
}
