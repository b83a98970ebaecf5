package com.vk.attachpicker.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import com.vk.attachpicker.drawing.brush.BaseBrush;
import com.vk.media.MediaUtils;

/**
 * Draws a DrawingHistory, stroke after stroke with the brush each was made with, onto a bitmap.
 */
public final class DrawingRenderer {
    private final Canvas canvas;

    public DrawingRenderer(Bitmap bitmap) {
        this.canvas = new Canvas(bitmap);
    }

    public void draw(DrawingHistory history) {
        draw(canvas, history);
    }

    public static void draw(Canvas canvas, DrawingHistory history) {
        for (int i = 0; i < history.size(); i++) {
            drawStroke(canvas, history.getStroke(i), history.getBrush(i));
        }
    }

    /**
     * A brush below full alpha is drawn through a layer, so overlapping parts of one stroke keep
     * one even alpha. Dot brushes stamp a dot every spacing-scaled step along the stroke.
     */
    static void drawStroke(Canvas canvas, Stroke stroke, BaseBrush brush) {
        if (stroke == null || brush == null || stroke.pointCount() == 0) return;
        int save = brush.getAlpha() < 255 ? canvas.saveLayerAlpha(null, brush.getAlpha()) : canvas.save();
        if (brush.isDot()) {
            float step = Math.max(1f, brush.getSpacing() * brush.getScale());
            float lastX = stroke.getX(0), lastY = stroke.getY(0);
            brush.drawDot(canvas, lastX, lastY);
            for (int i = 1; i < stroke.pointCount(); i++) {
                float x = stroke.getX(i), y = stroke.getY(i);
                float dist = (float) Math.hypot(x - lastX, y - lastY);
                for (float d = step; d <= dist; d += step) {
                    brush.drawDot(canvas, lastX + (x - lastX) * d / dist, lastY + (y - lastY) * d / dist);
                }
                if (dist >= step) {
                    float t = (float) Math.floor(dist / step) * step / dist;
                    lastX += (x - lastX) * t;
                    lastY += (y - lastY) * t;
                }
            }
        } else {
            Path path = stroke.toPath();
            brush.draw(canvas, path);
        }
        canvas.restoreToCount(save);
    }

    /**
     * A transparent bitmap of the given size and a canvas on it.
     */
    public static final class CanvasHolder extends MediaUtils.FrameMetadata {
        public final Bitmap bitmap;
        public final Canvas canvas;

        public CanvasHolder(int width, int height) {
            super(width, height);
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
        }
    }
}
