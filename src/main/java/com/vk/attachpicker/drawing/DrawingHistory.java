/*
 * Keeps the strokes drawn so far, each paired with the brush that drew it, and a saved snapshot of
 * both. add and undo keep the two lists index-aligned. save and restore move deep copies between
 * the live lists and the snapshot. resize, translate, scale and applyMatrix move the points of
 * both live and saved strokes; resize and scale also multiply the brush scales, so a later restore
 * matches the current view. resize works relative to the previously recorded size, so the first
 * call only records it.
 */
package com.vk.attachpicker.drawing;

import android.graphics.Matrix;
import android.graphics.Path;

import com.vk.attachpicker.drawing.brush.BaseBrush;

import java.util.ArrayList;

public final class DrawingHistory {
	/**
	 * Zoom levels; indexOfScale maps an exact value back to its position in this array.
	 */
	public static final float[] SCALE_STEPS = { 1f, 2f, 2.5f, 3f, 4f };

	private final Matrix scaleMatrix = new Matrix();
	private final Matrix transformMatrix = new Matrix();

	private final ArrayList<Stroke> savedStrokes = new ArrayList<Stroke>();
	private final ArrayList<BaseBrush> savedBrushes = new ArrayList<BaseBrush>();

	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	private final ArrayList<BaseBrush> brushes = new ArrayList<BaseBrush>();

	private float lastWidth, lastHeight;

	/**
	 * Uses exact float comparison, so a value not in SCALE_STEPS, such as 1.5f, returns 0, the
	 * same as 1f.
	 */
	public static int indexOfScale(float scale) {
		for (int i = 0; i < SCALE_STEPS.length; i++) {
			if (SCALE_STEPS[i] == scale)
				return i;
		}
		return 0;
	}

	/**
	 * Widest live brush as reported by getWidth, which for the shown brushes already includes
	 * scale; returns 0 when the history is empty.
	 */
	public float maxBrushSize() {
		float size = 0;
		for (BaseBrush brush : brushes)
			if (brush.getWidth() > size)
				size = brush.getWidth();
		return size;
	}

	/**
	 * Deep-copies the live strokes and brushes and the last size; the saved lists are not carried
	 * over, so the copy starts with an empty snapshot.
	 */
	public DrawingHistory copy() {
		DrawingHistory copy = new DrawingHistory();
		for (Stroke s : strokes)
			copy.strokes.add(s.copy());
		for (BaseBrush b : brushes)
			copy.brushes.add(b.copy());
		copy.lastWidth = lastWidth;
		copy.lastHeight = lastHeight;
		return copy;
	}

	private void transformStrokes(Matrix matrix) {
		for (Stroke stroke : strokes)
			stroke.transform(matrix);
		for (Stroke stroke : savedStrokes)
			stroke.transform(matrix);
	}

	private void scaleBrushes(float scale) {
		for (BaseBrush brush : brushes)
			brush.setScale(brush.getScale() * scale);
		for (BaseBrush brush : savedBrushes)
			brush.setScale(brush.getScale() * scale);
	}

	/**
	 * Scales by the smaller ratio about the origin, so the aspect ratio is kept. For example,
	 * 100x200 to 200x300 gives min(2, 1.5) = 1.5. A zero in the old or new size skips scaling but
	 * still records the new size.
	 */
	public void resize(float width, float height) {
		if (lastWidth != 0 && lastHeight != 0 && width != 0 && height != 0) {
			scaleMatrix.reset();
			float scale = Math.min(width / lastWidth, height / lastHeight);
			scaleMatrix.postScale(scale, scale, 0, 0);
			transformStrokes(scaleMatrix);
			scaleBrushes(scale);
		}

		lastWidth = width;
		lastHeight = height;
	}

	public void translate(float dx, float dy) {
		transformMatrix.reset();
		transformMatrix.postTranslate(dx, dy);
		transformStrokes(transformMatrix);
	}

	public void scale(float scale, float px, float py) {
		transformMatrix.reset();
		transformMatrix.postScale(scale, scale, px, py);
		transformStrokes(transformMatrix);
		scaleBrushes(scale);
	}
	
	/**
	 * Maps points out of src space (inverse of src) and then into dst space; brush scales are left
	 * as they are. The last size is zeroed so the next resize only records a size instead of
	 * rescaling.
	 */
	public void applyMatrix(Matrix srcMatrix, Matrix dstMatrix) {
		srcMatrix.invert(transformMatrix);
		transformMatrix.postConcat(dstMatrix);
		transformStrokes(transformMatrix);
		lastWidth = 0;
		lastHeight = 0;
	}

	/**
	 * Each list is trimmed on its own, so calling this on an empty history does nothing.
	 */
	public void undo() {
		if (strokes.size() > 0)
			strokes.remove(strokes.size() - 1);
		if (brushes.size() > 0)
			brushes.remove(brushes.size() - 1);
	}

	/**
	 * Index i of strokes pairs with index i of brushes; draw code can read both with the same
	 * index.
	 */
	public void add(Stroke stroke, BaseBrush brush) {
		strokes.add(stroke);
		brushes.add(brush);
	}

	public Stroke last() {
		if (strokes.size() > 0)
			return strokes.get(strokes.size() - 1);
		else
			return null;
	}

	/**
	 * Returns null for index >= size; a negative index still reaches ArrayList.get and throws.
	 */
	public Stroke getStroke(int index) {
		if (strokes.size() > index)
			return strokes.get(index);
		else
			return null;
	}

	public BaseBrush getBrush(int index) {
		if (brushes.size() > index)
			return brushes.get(index);
		else
			return null;
	}

	public int size() {
		return strokes.size();
	}
	
	/**
	 * Merges every live stroke into one new Path; brushes play no part.
	 */
	public Path toPath() {
		Path path = new Path();
		for (int i = 0; i < strokes.size(); i++)
			path.addPath(strokes.get(i).toPath());
		return path;
	}

	/**
	 * The saved snapshot survives, so restore can bring the strokes back.
	 */
	public void clear() {
		strokes.clear();
		brushes.clear();
	}

	/**
	 * Deep copies, so later edits or transforms of live strokes don't change the snapshot through
	 * shared objects.
	 */
	public void save() {
		savedStrokes.clear();
		for (Stroke stroke : strokes)
			savedStrokes.add(stroke.copy());
		savedBrushes.clear();
		for (BaseBrush brush : brushes)
			savedBrushes.add(brush.copy());
	}

	/**
	 * Copies instead of moving, so the snapshot stays usable for repeated restore calls.
	 */
	public void restore() {
		strokes.clear();
		for (Stroke stroke : savedStrokes)
			strokes.add(stroke.copy());
		brushes.clear();
		for (BaseBrush brush : savedBrushes)
			brushes.add(brush.copy());
	}
}
