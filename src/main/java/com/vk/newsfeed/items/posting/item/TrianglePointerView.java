/*
 * Draws a line along the bottom of the view with a triangular notch rising from it, puts the apex
 * at x = pointerWidth, and fills the triangle. Every constructor sets the paint styles and then
 * calls applyAttributes, which reads the colors, stroke width and pointerWidth from styled
 * attributes. onMeasure rebuilds the line segments and the fill path from the measured size, and
 * onDraw only replays them, so nothing is drawn until the view has been measured.
 */
package com.vk.newsfeed.items.posting.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.vk.core.util.Screen;
import com.renrero.next.R;

public final class TrianglePointerView extends View {
    /**
     * Stroke width used when the attribute is absent: 1dp converted to pixels.
     */
    private static final float defaultStrokeWidth = Screen.dp(1);
    @Deprecated
    public static final Companion companion = new Companion((byte) 0);
    /**
     * Horizontal position of the notch apex. It starts at 0 and keeps its current value when the
     * attribute is absent.
     */
    private float pointerWidth;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, for both paints.
     */
    private final Paint strokePaint = new Paint(1);
    private final Paint fillPaint = new Paint(1);
    /**
     * Four segments of four floats each (x0, y0, x1, y1), the layout Canvas.drawLines expects.
     */
    private final float[] linePoints = new float[16];
    private Path trianglePath = new Path();

    private static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    public TrianglePointerView(Context context) {
        super(context);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint.setStyle(Paint.Style.FILL);
        applyAttributes(null);
    }

    public TrianglePointerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint.setStyle(Paint.Style.FILL);
        applyAttributes(attributeSet);
    }

    public TrianglePointerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint.setStyle(Paint.Style.FILL);
        applyAttributes(attributeSet);
    }

    private final void applyAttributes(AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.TrianglePointerView);
        int fillColor;
        int strokeColor;
        float strokeWidth;
        try {
            // Indexes 0 to 3 follow the attribute order in R.styleable.TrianglePointerView; the
            // second argument of each call is used when that attribute is not set.
            fillColor = obtainStyledAttributes.getColor(0, -526345);
            strokeColor = obtainStyledAttributes.getColor(1, -2368549);
            strokeWidth = obtainStyledAttributes.getDimension(2, defaultStrokeWidth);
            this.pointerWidth = obtainStyledAttributes.getDimension(3, this.pointerWidth);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            obtainStyledAttributes.recycle();
        }
        this.strokePaint.setColor(strokeColor);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.fillPaint.setColor(fillColor);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawLines(this.linePoints, this.strokePaint);
            canvas.drawPath(this.trianglePath, this.fillPaint);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float measuredHeight = (float) getMeasuredHeight();
        float strokeWidth = this.strokePaint.getStrokeWidth();
        float halfStroke = strokeWidth / 2.0f;
        // Segments are: bottom line from the left edge to the notch's left foot, left side up to
        // the apex, right side down to the right foot, then bottom line to the right edge. Bottom
        // y sits halfStroke above the view's bottom so the stroke is not clipped. Example: height
        // 10, stroke 2, pointerWidth 30 give feet at x=22 and x=38, apex (30,1), bottom y 9.
        this.linePoints[0] = 0.0f;
        this.linePoints[1] = measuredHeight - halfStroke;
        this.linePoints[2] = (this.pointerWidth - measuredHeight) + strokeWidth;
        this.linePoints[3] = measuredHeight - halfStroke;
        this.linePoints[4] = (this.pointerWidth - measuredHeight) + strokeWidth;
        this.linePoints[5] = measuredHeight - halfStroke;
        this.linePoints[6] = this.pointerWidth;
        this.linePoints[7] = halfStroke;
        this.linePoints[8] = this.pointerWidth;
        this.linePoints[9] = halfStroke;
        this.linePoints[10] = (this.pointerWidth + measuredHeight) - strokeWidth;
        this.linePoints[11] = measuredHeight - halfStroke;
        this.linePoints[12] = (this.pointerWidth + measuredHeight) - strokeWidth;
        this.linePoints[13] = measuredHeight - halfStroke;
        this.linePoints[14] = (float) getMeasuredWidth();
        this.linePoints[15] = measuredHeight - halfStroke;
        // Rewind empties the old path so that repeated measures do not pile up triangles.
        this.trianglePath.rewind();
        // The fill sits just inside the stroked sides, with its base on the bottom edge and its
        // apex at y = strokeWidth. In the example above the base runs from x=23 to x=37 and the
        // apex is at (30,2).
        this.trianglePath.moveTo(this.linePoints[4] + halfStroke, measuredHeight);
        this.trianglePath.lineTo(this.linePoints[6], strokeWidth);
        this.trianglePath.lineTo(this.linePoints[10] - halfStroke, measuredHeight);
        this.trianglePath.lineTo(this.linePoints[4] + halfStroke, measuredHeight);
        this.trianglePath.close();
    }
}
