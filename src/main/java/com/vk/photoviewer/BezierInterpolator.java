/*
 * Maps animation time to progress along a cubic Bézier curve that runs from (0,0) to (1,1) and
 * uses two caller-supplied control points. getInterpolation uses Newton's method to find the curve
 * parameter v whose x equals the input t, then returns y at that v. For example, control points
 * (0,0) and (1,1) give x(v)=3v²−2v³, so t=0.5 hits v=0.5 at once and returns 0.5.
 */
package com.vk.photoviewer;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public final class BezierInterpolator implements Interpolator {

	// The arguments are used as the two control points.
	public BezierInterpolator(double x1, double y1, double x2, double y2){
		this((float) x1, (float) y1, (float) x2, (float) y2);
	}

	private BezierInterpolator(float x1, float y1, float x2, float y2) {
        this(new PointF(x1, y1), new PointF(x2, y2));
    }

    /**
     * Only the x coordinates must lie in [0,1]; y values outside that range are accepted, so the
     * output can overshoot.
     */
    private BezierInterpolator(PointF v1, PointF v2) throws IllegalArgumentException {
        coeffA = new PointF();
        coeffB = new PointF();
        coeffC = new PointF();


        if (v1.x < 0 || v1.x > 1) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        if (v2.x < 0 || v2.x > 1) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }

        startPoint = v1;
        endPoint = v2;
    }

    @Override
    public float getInterpolation(float t) {
        float v = t;
        // At most 13 Newton steps are taken, starting from v=t and stopping early once |x(v)−t| is
        // below 1e-3.
        for (int i = 1; i < 14; i++) {
            // These coefficients are the power form of the curve, x(v)=A·v³+B·v²+C·v.
            coeffC.x = 3.0f * startPoint.x;
            coeffB.x = 3.0f * (endPoint.x - startPoint.x) - coeffC.x;
            coeffA.x = 1.0f - coeffC.x - coeffB.x;

            float z = v * (coeffC.x + v * (coeffB.x + coeffA.x * v)) - t;
            if (Math.abs(z) < 1e-3) {
                break;
            }
            // The Newton step divides by the derivative C+2Bv+3Av².
            v -= z / (coeffC.x + v * (2 * coeffB.x + 3 * coeffA.x * v));
        }

        coeffC.y = 3.0f * startPoint.y;
        coeffB.y = 3.0f * (endPoint.y - startPoint.y) - coeffC.y;
        coeffA.y = 1.0f - coeffC.y - coeffB.y;
        return v * (coeffC.y + v * (coeffB.y + coeffA.y * v));
    }

    protected PointF startPoint;
    protected PointF endPoint;
    protected PointF coeffA;
    protected PointF coeffB;
    protected PointF coeffC;

}
