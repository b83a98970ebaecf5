/*
 * Collects touch points and turns them into a smoothed Path. It also tracks whether every point
 * stays within tolerance of the first, in which case the stroke renders as a dot. After finish,
 * addPoint ignores new points and toPath caches the built path; transform clears that cache.
 */
package com.vk.attachpicker.drawing;

import android.graphics.Matrix;
import android.graphics.Path;

import com.vk.attachpicker.util.FloatList;
import com.vk.core.util.Screen;

public final class Stroke {
	/**
	 * One dp in pixels, computed once when the class loads.
	 */
	private static final int tolerance = Screen.dp(1);

	/**
	 * Parallel coordinate lists: index i of xs pairs with index i of ys.
	 */
	private final FloatList xs = new FloatList(110);
	private final FloatList ys = new FloatList(110);
	// true while every point stays within tolerance of the first one (drawn as a dot)
	private boolean straight = true;

	private final Path path = new Path();
	/**
	 * Set only by toPath on a finished stroke, and by copy.
	 */
	private boolean pathCached = false;
	
	private boolean finished = false;

	public void addPoint(float x, float y) {
		if (finished)
			return;
		
		xs.add(x);
		ys.add(y);

		// Rescans from the first point on each add until a far point flips the flag; the flag
		// never turns back to true.
		if (straight && xs.size() > 1) {
			float x1 = xs.get(0);
			float y1 = ys.get(0);
			for (int i = 1; i < xs.size(); i++) {
				float x2 = xs.get(i);
				float y2 = ys.get(i);
				if (Math.abs(x1 - x2) > tolerance || Math.abs(y1 - y2) > tolerance) {
					straight = false;
					break;
				}
			}
		}
	}

	/**
	 * Packs the points into the interleaved x,y array that mapPoints expects, maps it in place,
	 * and unpacks it. Finished strokes are transformed too.
	 */
	public void transform(Matrix matrix) {
		float[] points = new float[xs.size() * 2];
		for (int i = 0; i < points.length; i += 2) {
			points[i] = xs.get(i / 2);
			points[i + 1] = ys.get(i / 2);
		}
		matrix.mapPoints(points);

		xs.clear();
		ys.clear();

		for (int i = 0; i < points.length; i += 2) {
			xs.add(points[i]);
			ys.add(points[i + 1]);
		}

		pathCached = false;
	}

	public void finish() {
		finished = true;
	}

	public Path toPath() {
		if (pathCached)
			return path;

		path.rewind();
		if (xs.size() != 0) {
			float x0 = xs.get(0);
			float y0 = ys.get(0);
			if (straight) {
				path.moveTo(x0, y0);
				// A one-pixel segment, so a brush with a round cap shows a dot.
				path.lineTo(x0 + 1, y0);
			} else {
				path.moveTo(x0, y0);
				for (int i = 1; i < xs.size(); i++) {
					float x00 = xs.get(i - 1);
					float y00 = ys.get(i - 1);
					float x1 = xs.get(i);
					float y1 = ys.get(i);
					double d = Math.sqrt(Math.pow(x1 - x00, 2) + Math.pow(y1 - y00, 2));

					// Segments under 2 px become straight lines. Longer ones become a quadratic
					// curve with the previous point as control, ending at the midpoint; for
					// example, (0,0) to (10,0) ends at (5,0).
					if (d < 2)
						path.lineTo(x1, y1);
					else
						path.quadTo(x00, y00, (x1 + x00) / 2, (y1 + y00) / 2);
				}
			}
		}

		// Unfinished strokes rebuild on every call because points may still arrive.
		if (finished)
			pathCached = true;

		return path;
	}

	public float getX(int index) {
		return xs.get(index);
	}

	public float getY(int index) {
		return ys.get(index);
	}

	public int pointCount() {
		return xs.size();
	}

	public Stroke copy() {
		Stroke stroke = new Stroke();

		xs.copyTo(stroke.xs);
		ys.copyTo(stroke.ys);

		stroke.straight = straight;
		// The built path and the cache flag are copied, so a finished copy doesn't rebuild.
		stroke.path.set(path);
		stroke.pathCached = pathCached;

		stroke.finished = finished;

		return stroke;
	}
}
