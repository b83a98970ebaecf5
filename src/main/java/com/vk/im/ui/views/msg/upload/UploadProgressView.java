/*
 * Draws a circular upload progress indicator: a filled disc as the backdrop, a stroked arc that
 * sweeps clockwise from the top in proportion to progress, and an optional cancel icon centred
 * inside. onMeasure picks a square content size and computes a stroke width that shrinks when that
 * size falls below a threshold. onLayout uses that scaled width to inset the arc rectangle and to
 * size the icon, and onDraw reads those rectangles, so measure must run before layout and draw.
 * Setters that change geometry request layout, while colour and progress setters only redraw. XML
 * attributes are applied once at construction through the same setters.
 */
package com.vk.im.ui.views.msg.upload;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.vk.core.util.Screen;
import com.vk.im.ui.R;
import com.vk.im.ui.views.MeasureUtils;

public class UploadProgressView extends View
{
    private static final int defaultLayerColor = Color.parseColor("#88000000");
    private static final int defaultLineColor = Color.parseColor("#ffffff");

    /**
     * Degrees where the arc begins; in Android's convention 0 points right, so -90 starts the
     * sweep at the top.
     */
    private int startAngle;

    /**
     * Padded content bounds; the disc is drawn inside them.
     */
    private RectF circleRect;
    /**
     * Inset by half the scaled stroke, because a stroke is centred on its path and would otherwise
     * spill past the disc edge.
     */
    private RectF arcRect;

    private Paint layerPaint;
    private Paint linePaint;

    /**
     * Upper bounds passed into measuring; Integer.MAX_VALUE when no attribute is given.
     */
    private int maximumWidth;
    private int maximumHeight;

    private int progressMin;
    private int progressMax;
    private int progressValue;

    /**
     * Content size below which the stroke is scaled down proportionally.
     */
    private int lineDownScaleThreshold;
    private int lineWidth;
    /**
     * Stroke width actually applied, derived from lineWidth in onMeasure and read again in
     * onLayout.
     */
    private int scaledLineWidth;

    private Drawable cancelIcon;
    private boolean cancelIconVisible;

    public UploadProgressView(Context context)
    {
        super(context);

        init(context, null, 0, 0);
    }

    public UploadProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs, 0, 0);
    }

    public UploadProgressView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public UploadProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Paints and rectangles are created before attributes are read, because setupAttrsStyle calls
     * setters that use layerPaint and linePaint.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        startAngle = -90;

        circleRect = new RectF();
        arcRect = new RectF();

        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layerPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        scaledLineWidth = 0;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UploadProgressView, defStyleAttr, defStyleRes);
        setupAttrsStyle(ta);
        // The TypedArray is returned to the framework pool only after every attribute has been
        // read from it.
        ta.recycle();
    }

    private void setupAttrsStyle(TypedArray ta)
    {
        setMaximumWidth(ta.getDimensionPixelSize(R.styleable.UploadProgressView_android_maxWidth, Integer.MAX_VALUE));
        setMaximumHeight(ta.getDimensionPixelSize(R.styleable.UploadProgressView_android_maxHeight, Integer.MAX_VALUE));

        setProgressMin(ta.getInteger(R.styleable.UploadProgressView_vkim_progressMin, 0));
        setProgressMax(ta.getInteger(R.styleable.UploadProgressView_vkim_progressMax, 0));
        setProgressValue(ta.getInteger(R.styleable.UploadProgressView_vkim_progressValue, 0));

        // Colour, width, threshold and icon change only when the attribute is present; otherwise
        // the paints and fields keep their initial values.
        if (ta.hasValue(R.styleable.UploadProgressView_vkim_layerColor))
            setLayerColor(ta.getColor(R.styleable.UploadProgressView_vkim_layerColor, defaultLayerColor));

        if (ta.hasValue(R.styleable.UploadProgressView_vkim_lineColor))
            setLineColor(ta.getColor(R.styleable.UploadProgressView_vkim_lineColor, defaultLineColor));

        if (ta.hasValue(R.styleable.UploadProgressView_vkim_lineWidth))
            setLineWidth(ta.getDimensionPixelSize(R.styleable.UploadProgressView_vkim_lineWidth, Screen.dp(2)));

        if (ta.hasValue(R.styleable.UploadProgressView_vkim_lineDownScaleThreshold))
            setLineDownScaleThreshold(ta.getDimensionPixelSize(R.styleable.UploadProgressView_vkim_lineDownScaleThreshold, 0));

        if (ta.hasValue(R.styleable.UploadProgressView_vkim_cancelIcon))
            setCancelIconDrawable(ta.getDrawable(R.styleable.UploadProgressView_vkim_cancelIcon));

        // Without an explicit attribute, the icon is visible exactly when one was supplied.
        setCancelIconVisible(ta.getBoolean(R.styleable.UploadProgressView_vkim_cancelIconVisible, getCancelIcon() != null));
    }

    public Drawable getCancelIcon()
    {
        return cancelIcon;
    }

    public int getLayerColor()
    {
        return layerPaint.getColor();
    }

    public int getLineColor()
    {
        return linePaint.getColor();
    }

    public int getLineDownScaleThreshold()
    {
        return lineDownScaleThreshold;
    }

    /**
     * Returns the requested width, not the scaled one in use.
     */
    public float getLineWidth()
    {
        return lineWidth;
    }

    public int getMaximumHeight()
    {
        return maximumHeight;
    }

    public int getMaximumWidth()
    {
        return maximumWidth;
    }

    public int getProgressMax()
    {
        return progressMax;
    }

    public int getProgressMin()
    {
        return progressMin;
    }

    public float getProgressValue()
    {
        return progressValue;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Radius is half the shorter side, so a non-square layout still gets a round disc.
        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), Math.min(circleRect.width(), circleRect.height()) / 2.0f, layerPaint);

        // Sweep is the fraction of the range times 360, with the value capped at max: min 0, max
        // 100, value 25 gives 90 degrees, and value 150 gives a full 360.
        float progressSweep = (float) (Math.min(progressValue, progressMax) - progressMin) / (float) (progressMax - progressMin) * 360.0f;

        canvas.drawArc(arcRect, startAngle, progressSweep, false, linePaint);

        // The icon is drawn last so it sits above the disc and arc; its bounds come from onLayout.
        if (cancelIcon != null && cancelIconVisible)
            cancelIcon.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // Size of the area inside the padding.
        int avWidth = (measuredWidth - paddingRight) - paddingLeft;
        int avHeight = (measuredHeight - paddingBottom) - paddingTop;

        // Integer division, so an odd content size puts the centre half a pixel toward the
        // top-left.
        int contentCenterX = avWidth / 2 + paddingLeft;
        int contentCenterY = avHeight / 2 + paddingTop;

        int halfLineWidth = scaledLineWidth / 2;

        circleRect.set(paddingLeft, paddingTop, (measuredWidth - paddingRight), (measuredHeight - paddingBottom));
        // Example: 100x100 with no padding and a scaled stroke of 4 gives an arc rectangle from 2
        // to 98 on each axis.
        arcRect.set(paddingLeft + halfLineWidth, paddingTop + halfLineWidth, (measuredWidth - paddingRight) - halfLineWidth, (measuredHeight - paddingBottom) - halfLineWidth);

        if (cancelIcon != null)
        {
            // The icon is a square at 66% of the arc's shorter side: arc side 96 gives 63, half
            // 31, so the bounds reach 31 px either side of the centre.
            int minAvSide = (int) Math.min(arcRect.width(), arcRect.height());
            int circleInnerSide = (int) (0.66f * minAvSide);
            int circleInnerSideHalf = circleInnerSide / 2;

            cancelIcon.setBounds(contentCenterX - circleInnerSideHalf, contentCenterY - circleInnerSideHalf, contentCenterX + circleInnerSideHalf, contentCenterY + circleInnerSideHalf);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Padding sums go to MeasureUtils together with each spec, the suggested minimum and the
        // maximum.
        int verticalPadding = (getPaddingLeft() + getPaddingRight());
        int horizontalPadding = (getPaddingTop() + getPaddingBottom());

        int sXMin = getSuggestedMinimumWidth();
        int sYMin = getSuggestedMinimumHeight();

        int mXMax = getMaximumWidth();
        int mYMax = getMaximumHeight();

        int widthDimension = MeasureUtils.resolveContentSize(widthMeasureSpec, sXMin, mXMax, verticalPadding);
        int heightDimension = MeasureUtils.resolveContentSize(heightMeasureSpec, sYMin, mYMax, horizontalPadding);

        // The shorter content side drives both the stroke scaling and the final square size.
        int availableSpace = Math.min(widthDimension, heightDimension);

        // Example: lineWidth 6, threshold 40 and available 20 give a ratio of 0.5 and a stroke of
        // 3.
        if (availableSpace >= lineDownScaleThreshold)
        {
            scaledLineWidth = lineWidth;
        }
        else
        {
            float ratio = (float) availableSpace / (float) lineDownScaleThreshold;

            scaledLineWidth = (int) ((float) lineWidth * ratio);
        }

        // The stroke is set here, so the width onDraw paints with always matches the inset
        // onLayout computes from scaledLineWidth.
        linePaint.setStrokeWidth(scaledLineWidth);

        // The view is kept square: both sides use the smaller available content size
        int widthMeasureSize = availableSpace + verticalPadding;

        // Each padded size passes through MeasureUtils with its own spec, minimum and maximum to
        // give the final measured dimension.
        int widthMeasureSizeLimited = MeasureUtils.resolveMeasuredSize(widthMeasureSpec, sXMin, mXMax, widthMeasureSize);

        int heightMeasureSize = availableSpace + horizontalPadding;

        int heightMeasureSizeLimited = MeasureUtils.resolveMeasuredSize(heightMeasureSpec, sYMin, mYMax, heightMeasureSize);

        setMeasuredDimension(widthMeasureSizeLimited, heightMeasureSizeLimited);
    }

    /**
     * The old drawable's callback is cleared and the new one's set to this view, so only the
     * current icon's invalidations reach it; layout is requested because onLayout sets the icon
     * bounds.
     */
    public void setCancelIconDrawable(Drawable cancelIcon)
    {
        if (this.cancelIcon != null)
            this.cancelIcon.setCallback(null);

        this.cancelIcon = cancelIcon;

        if (this.cancelIcon != null)
            this.cancelIcon.setCallback(this);

        requestLayout();
        invalidate();
    }

    public void setCancelIconResource(int cancelIconResId)
    {
        setCancelIconDrawable(getContext().getResources().getDrawable(cancelIconResId));
    }

    public void setCancelIconVisible(boolean visible)
    {
        // Skips a redraw when visibility is unchanged.
        if (cancelIconVisible == visible)
            return;

        cancelIconVisible = visible;
        invalidate();
    }

    public void setLayerColor(int color)
    {
        layerPaint.setColor(color);

        invalidate();
    }

    public void setLineColor(int color)
    {
        linePaint.setColor(color);

        invalidate();
    }

    /**
     * The threshold is read in onMeasure, so a new layout pass is needed.
     */
    public void setLineDownScaleThreshold(int lineDownScaleThreshold)
    {
        this.lineDownScaleThreshold = lineDownScaleThreshold;

        requestLayout();
        invalidate();
    }

    public void setLineWidth(int lineWidth)
    {
        this.lineWidth = lineWidth;

        requestLayout();
        invalidate();
    }

    public void setMaximumHeight(int maximumHeight)
    {
        this.maximumHeight = maximumHeight;

        requestLayout();
        invalidate();
    }

    public void setMaximumWidth(int maximumWidth)
    {
        this.maximumWidth = maximumWidth;

        requestLayout();
        invalidate();
    }

    /**
     * The progress bounds and value only affect the sweep in onDraw, so a redraw is enough.
     */
    public void setProgressMax(int progressMax)
    {
        this.progressMax = progressMax;

        invalidate();
    }

    public void setProgressMin(int progressMin)
    {
        this.progressMin = progressMin;

        invalidate();
    }

    public void setProgressValue(int progressValue)
    {
        this.progressValue = progressValue;

        invalidate();
    }

    /**
     * Lets the cancel icon's invalidation and scheduling requests through, together with the
     * callback set in setCancelIconDrawable.
     */
    @Override
    protected boolean verifyDrawable(@NonNull Drawable who)
    {
        return cancelIcon == who || super.verifyDrawable(who);
    }
}
