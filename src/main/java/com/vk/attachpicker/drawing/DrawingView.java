/*
 * Collects touch points into Stroke objects and redraws the whole DrawingHistory through
 * DrawingRenderer on each draw. A stroke and its brush enter the history at touch down, so the
 * stroke shows while it is still being drawn. Move events append points; up or cancel append the
 * last point, finish the stroke and clear currentStroke. Touches are ignored until
 * setTouchEnabled(true). The history is resized with the view, and saveState and restoreState let
 * a caller return to an earlier drawing.
 */
package com.vk.attachpicker.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vk.attachpicker.drawing.brush.BaseBrush;
import com.vk.attachpicker.drawing.brush.GlowBrush;
import com.vk.attachpicker.drawing.brush.PenBrush;
import com.vk.attachpicker.drawing.brush.RectBrush;

/**
 * The editor's finger-drawing layer: each touch from down to up is one stroke, drawn with the
 * brush type (1 pen, 2 marker, 3 neon) and colour chosen when it began, and kept in a
 * DrawingHistory that can be undone, saved and restored.
 */
public class DrawingView extends View {

    public interface DrawingListener {
        void onDrawStart();

        void onDrawEnd();
    }

    private final DrawingHistory history = new DrawingHistory();
    /**
     * Any value other than 2 or 3 falls back to the pen in createBrush.
     */
    private int brushType = 1;
    private int color = DrawingColors.colors[0];
    /**
     * False by default, so the view passes touches on until it is enabled.
     */
    private boolean touchEnabled;
    private DrawingListener listener;
    /**
     * Non-null only between a down and the following up or cancel; moves without that down are
     * ignored.
     */
    private Stroke currentStroke;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrushType(int brushType) {
        this.brushType = brushType;
    }

    public int getBrushType() {
        return brushType;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setOnMotionEventListener(DrawingListener listener) {
        this.listener = listener;
    }

    public int getHistorySize() {
        return history.size();
    }

    public boolean isEmpty() {
        return history.size() == 0;
    }

    public void undo() {
        history.undo();
        invalidate();
    }

    public void saveState() {
        history.save();
    }

    public void restoreState() {
        history.restore();
        invalidate();
    }

    public DrawingHistory getDrawingStateCopy() {
        return history.copy();
    }

    private BaseBrush createBrush() {
        // Each stroke gets a new brush, so a later change of colour or type leaves earlier strokes
        // as they were drawn.
        BaseBrush brush = brushType == 2 ? new RectBrush() : brushType == 3 ? new GlowBrush() : new PenBrush();
        brush.setColor(color);
        return brush;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        history.resize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke();
                currentStroke.addPoint(event.getX(), event.getY());
                // Added at once, so the stroke renders while it grows.
                history.add(currentStroke, createBrush());
                if (listener != null) listener.onDrawStart();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    // Batched historical points come first, so fast moves keep every sampled
                    // position in order.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        currentStroke.addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    currentStroke.addPoint(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    currentStroke.addPoint(event.getX(), event.getY());
                    currentStroke.finish();
                    currentStroke = null;
                    if (listener != null) listener.onDrawEnd();
                }
                break;
            default:
                // Other actions, such as a second pointer going down, are consumed without a
                // redraw.
                return true;
        }
        // Each handled down, move, up or cancel redraws the whole history.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DrawingRenderer.draw(canvas, history);
    }
}
