/*
 * Float and int clamping plus point-in-polygon and polygon containment tests over vertex arrays,
 * where the last vertex closes back to the first.
 */
package com.vk.core.util;

import android.graphics.PointF;

public final class GeometryUtils
{
	public static float clamp(float value, float from, float to)
	{
		// If from exceeds to, values below from return from and all others return to.
		if (value < from)
			return from;
		
		if (value > to)
			return to;
		
		return value;
	}
	
	private static int compareFloats(float a, float b)
	{
		double epsilon = 0.0005;
		
		boolean equal = Math.abs(a - b) < epsilon;
		
		if (equal)
			return 0;
		
		return a < b ? 
				-1 : 
					1;
	}
	
	public static int clamp(int value, int from, int to)
	{
		if (value < from)
			return from;
		
		if (value > to)
			return to;
		
		return value;
	}

	// Ray casting test; a point lying on an edge also counts as inside.
	public static boolean containsPoint(PointF[] vertex, float x, float y)
	{
		boolean result = false;

		for (int i = 0; i < vertex.length; i++)
		{
			PointF start = vertex[i];
			PointF end = i == vertex.length - 1 ? vertex[0] : vertex[i + 1];
			
			// Only edges whose ends straddle y are counted, so a shared vertex counts once and
			// horizontal edges, which would divide by zero, are skipped. For the square
			// (0,0),(2,0),(2,2),(0,2) and point (1,1), only the right edge crosses at or to the
			// right of x, giving one toggle, so the point is inside.
			if (start.y >= y != end.y >= y)
				if (x <= (y - start.y) * (end.x - start.x) / (end.y - start.y) + start.x)
					result = !result;
		}
		
		// Runs only when the crossing count says outside: for the same square, (1,0) on the bottom
		// edge produces no toggle above and is caught here.
		if (!result)
			for (int i = 0; i < vertex.length; i++)
			{
				PointF start = vertex[i];
				PointF end = i == vertex.length - 1 ? vertex[0] : vertex[i + 1];

				boolean onSegment;
				// A cross product near zero means the point is collinear with the edge; the two
				// dot-product bounds keep its projection between start and end, so points on the
				// line beyond the segment are rejected.
				onSegment = compareFloats(Math.abs((y - start.y) * (end.x - start.x) - (x - start.x) * (end.y - start.y)), 0.0005F) <= 0;
				onSegment &= compareFloats((x - start.x) * (end.x - start.x) + (y - start.y) * (end.y - start.y), 0.0F) >= 0;
				onSegment &= compareFloats((x - start.x) * (end.x - start.x) + (y - start.y) * (end.y - start.y), (end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y)) <= 0;

				if (onSegment)
					return true;
			}
		
		return result;
	}

	public static boolean containsPolygon(PointF[] vertex, PointF[] polygon)
	{
		// Only the vertices of polygon are tested; an empty polygon returns true.
		for (PointF point : polygon) {
			if (!containsPoint(vertex, point.x, point.y)) {
				return false;
			}
		}
		return true;
	}
}
