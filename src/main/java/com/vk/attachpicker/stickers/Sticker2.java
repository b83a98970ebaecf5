/*
 * Abstract base for placed stickers that holds the transform mapping a sticker's own width×height
 * box onto the canvas. It keeps two matrices: baseMatrix accumulates every gesture exactly, while
 * matrix is what gets drawn and may be snapped to a right angle during rotation. Every change to
 * the matrices ends with updateBounds, which remaps the box corners and the bounding rectangle
 * used by contains and distanceTo. Subclasses supply only size and drawing in local coordinates,
 * and drawTo applies the matrix around them.
 */
package com.vk.attachpicker.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.vk.attachpicker.stickers.text.TextSticker;
import com.vk.core.util.GeometryUtils;

public abstract class Sticker2
{
    private float viewWidth;
    private float viewHeight;

    /**
     * Scratch array reused by getMatrixValue so each read does not allocate.
     */
    private final float[] matrixValues = new float[9];

    private final Matrix matrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final Matrix baseMatrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Box corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left, after
     * mapping through matrix.
     */
    private final float[] corners = new float[8];
    private final RectF bounds = new RectF();
    private final PointF[] cornerPoints = new PointF[] {new PointF(), new PointF(), new PointF(), new PointF()};

    private int alpha = 255;
    private boolean hidden;

    public Sticker2()
    {
        updateBounds();
        borderPaint.setColor(-16777216);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    protected final float getRotation()
    {
        float[] values = new float[9];
        matrix.getValues(values);
        // Angle of the first matrix row, converted from radians by 180/π and rounded to whole
        // degrees, so callers can compare exact values.
        return Math.round(57.295779513082323D * Math.atan2(values[1], values[0]));
    }

    private float getBaseRotation()
    {
        float[] values = new float[9];
        baseMatrix.getValues(values);
        return Math.round(57.295779513082323D * Math.atan2(values[1], values[0]));
    }

    private float getScale()
    {
        // Length of entries 0 and 3, which is the uniform scale factor at any rotation: scale 2 at
        // 90° gives entries 0 and 2, so the length is 2.
        return (float) Math.sqrt((float) Math.pow(getMatrixValue(matrix, 0), 2.0D)
                        + (float) Math.pow(getMatrixValue(matrix, 3), 2.0D));
    }

    private float getMatrixValue(Matrix matrix, int index)
    {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    private void updateBounds()
    {
        bounds.left = 0.0f;
        bounds.top = 0.0f;
        bounds.right = getWidth();
        bounds.bottom = getHeight();
        corners[0] = bounds.left;
        corners[1] = bounds.top;
        corners[2] = bounds.right;
        corners[3] = bounds.top;
        corners[4] = bounds.right;
        corners[5] = bounds.bottom;
        corners[6] = bounds.left;
        corners[7] = bounds.bottom;
        // mapRect stores the axis-aligned box around the rotated rectangle, while the corners keep
        // its exact shape.
        matrix.mapRect(bounds);
        matrix.mapPoints(corners);
    }

    public final void drawTo(Canvas canvas)
    {
        // Saving and restoring confines the matrix to this sticker, so later stickers on the same
        // canvas are unaffected.
        int saveCount = canvas.save();
        canvas.concat(matrix);
        draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public final void translate(float floatX, float floatY)
    {
        matrix.postTranslate(floatX, floatY);
        baseMatrix.postTranslate(floatX, floatY);
        updateBounds();
    }

    public final void scale(float scale, float px, float py)
    {
        // The whole step is dropped if it would leave the range 0.1 to getMaxScale: at scale 0.12,
        // a factor of 0.5 would give 0.06, so nothing changes.
        if (getScale() * scale <= getMaxScale() && getScale() * scale >= 0.1f) {
            matrix.postScale(scale, scale, px, py);
            baseMatrix.postScale(scale, scale, px, py);
            updateBounds();
        }
    }

    public final void rotate(float rotation, float px, float py)
    {
        // baseMatrix always takes the full rotation; matrix follows it unless the accumulated
        // angle is within 5° of a multiple of 90.
        baseMatrix.postRotate(rotation, px, py);
        float rotation1 = getRotation();
        boolean baseRotationAtRightAngle = Math.abs(rotation1) % 90.0f == 0.0f;
        float baseRotation = getBaseRotation();
        float rest = Math.abs(baseRotation) % 90.0f;
        // Прилипание к углам, кратным 90°, в пределах 5°
        if (-5.0f <= rest - 90.0f || rest <= 5.0f) {
            if (!baseRotationAtRightAngle) {
                if (rest <= 5.0f) {
                    if (baseRotation < 0.0f) {
                        rest = -rest;
                    }
                } else {
                    if (baseRotation < 0.0f) {
                        rest = 90.0f - rest;
                    } else {
                        rest = rest - 90.0f;
                    }
                }
                // rest now holds the signed offset from the nearest right angle, so this gives the
                // snap target: 87 gives offset -3 and target 90, -87 gives offset 3 and target
                // -90, and 93 gives target 90.
                rest = baseRotation - rest;
                // Turns matrix from its current angle to the target. It is skipped when matrix
                // already sits on a right angle, which holds the snap while the gesture stays
                // inside the window.
                matrix.postRotate(rest - rotation1, px, py);
            }
        } else {
            matrix.postRotate(rotation, px, py);
            if (getRotation() != baseRotation) {
                // On leaving the snap window, matrix can still differ from baseMatrix by the snap
                // offset, so it is reset to the exact accumulated transform.
                matrix.set(baseMatrix);
            }
        }
        updateBounds();
    }

    public final void setAlpha(int alpha)
    {
        this.alpha = alpha;
    }

    public final boolean contains(float px, float py)
    {
        cornerPoints[0].set(corners[0], corners[1]);
        cornerPoints[1].set(corners[2], corners[3]);
        cornerPoints[2].set(corners[4], corners[5]);
        cornerPoints[3].set(corners[6], corners[7]);
        // Hit test against the rotated quadrilateral rather than the axis-aligned bounds.
        return GeometryUtils.containsPoint(cornerPoints, px, py);
    }

    public final float distanceTo(float px, float py)
    {
        // Measured from the centre of the axis-aligned bounds.
        return (float) Math.sqrt((bounds.centerX() - px) * (bounds.centerX() - px) +
                        (bounds.centerY() - py) * (bounds.centerY() - py));
    }

    public final boolean isAnimated()
    {
        // Exact class match, so subclasses of AnimatedSticker are not reported as animated.
        return getClass() == AnimatedSticker.class;
    }

    public final void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public final boolean isHidden()
    {
        return hidden;
    }

    public final void resize(float width, float height)
    {
        // The first call, or the first one after transform reset the size to zero, only records
        // the view size.
        if (viewWidth > 0.0f && viewHeight > 0.0f && width > 0.0f && height > 0.0f) {
            float newScale;
            float widthDiff = 0.0f;
            float heightDiff = 0.0f;
            float scaleX = width / viewWidth;
            float scaleY = height / viewHeight;
            // Takes the larger ratio so the content covers the new view, then centres it on the
            // other axis. Resizing a 200×100 view to 300×200: scaleY 2 beats scaleX 1.5, widthDiff
            // = (300 − 400) × 0.5 = −50, and tx = (int)(−49.5) = −49.
            if (scaleY > scaleX) {
                newScale = scaleY;
                widthDiff = (width - viewWidth * newScale) * 0.5f;
            } else {
                newScale = scaleX;
                heightDiff = (height - viewHeight * newScale) * 0.5f;
            }
            matrix.postScale(newScale, newScale);
            float tx = (int) (widthDiff + 0.5f);
            float ty = (int) (heightDiff + 0.5f);
            matrix.postTranslate(tx, ty);
            baseMatrix.postScale(newScale, newScale, 0.0f, 0.0f);
            baseMatrix.postTranslate(tx, ty);
        }
        viewWidth = width;
        viewHeight = height;
        updateBounds();
    }

    public final void transform(Matrix from, Matrix to)
    {
        // Maps from the space of from into the space of to: first from inverted, then to.
        from.invert(inverseMatrix);
        inverseMatrix.postConcat(to);
        this.matrix.postConcat(inverseMatrix);
        baseMatrix.postConcat(inverseMatrix);
        // A zero size makes the next resize only store dimensions, since the sticker already sits
        // in the target space.
        viewHeight = 0.0f;
        viewWidth = 0.0f;
        updateBounds();
    }

    public abstract void draw(Canvas canvas);

    public abstract float getWidth();

    public abstract float getHeight();

    public final Sticker2 copy()
    {
        Sticker2 sticker2;

        // Only these three exact classes are copied, and any other class yields null. The subclass
        // constructor copies the content; the transform and view size are carried over below.
        if (getClass() == TextSticker.class) {
            sticker2 = new TextSticker((TextSticker) this);
        } else if (getClass() == BitmapSticker.class) {
            sticker2 = new BitmapSticker((BitmapSticker) this);
        } else if (getClass() == AnimatedSticker.class) {
            sticker2 = new AnimatedSticker((AnimatedSticker) this);
        } else {
            return null;
        }
        sticker2.viewWidth = viewWidth;
        sticker2.viewHeight = viewHeight;
        sticker2.matrix.set(matrix);
        sticker2.baseMatrix.set(baseMatrix);
        sticker2.updateBounds();
        return sticker2;
    }

    public final int getAlpha()
    {
        return alpha;
    }

    public float getMaxScale()
    {
        // No practical upper limit by default; subclasses can override this to cap the scale.
        return Integer.MAX_VALUE;
    }

}
