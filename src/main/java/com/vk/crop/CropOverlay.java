/*
 * Keeps the crop frame as one rectangle in view coordinates and draws it over the image: an
 * even-odd path dims the outside of the subclass's outline, optional thirds lines follow, and the
 * outline is stroked last. layoutCrop and applyAspectRatio size the frame to the largest centred
 * fit inside the paddings, and the edge properties let animators move single sides. A touch near
 * the frame drags the edges found there, clamps them to the paddings and a minimum size, and then
 * refits the ratio. If the refit fails, the move is undone. The change listener hears of each move
 * and of the drag's end.
 */
package com.vk.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame drawn over the image: the area outside it is dimmed, a grid shows while the crop
 * changes, and dragging its edges or corners resizes it.
 */
public abstract class CropOverlay extends View implements CropBounds {

    /**
     * Animatable edges: each property reads or writes one side of the frame and redraws, for use
     * with property animators.
     */
    public static final Property<CropOverlay, Float> LEFT = new EdgeProperty("left") {
        @Override
        public void set(CropOverlay overlay, Float value) {
            overlay.setX0(value);
        }

        @Override
        public Float get(CropOverlay overlay) {
            return overlay.getX0();
        }
    };
    public static final Property<CropOverlay, Float> TOP = new EdgeProperty("top") {
        @Override
        public void set(CropOverlay overlay, Float value) {
            overlay.setY0(value);
        }

        @Override
        public Float get(CropOverlay overlay) {
            return overlay.getY0();
        }
    };
    public static final Property<CropOverlay, Float> RIGHT = new EdgeProperty("right") {
        @Override
        public void set(CropOverlay overlay, Float value) {
            overlay.setX1(value);
        }

        @Override
        public Float get(CropOverlay overlay) {
            return overlay.getX1();
        }
    };
    public static final Property<CropOverlay, Float> BOTTOM = new EdgeProperty("bottom") {
        @Override
        public void set(CropOverlay overlay, Float value) {
            overlay.setY1(value);
        }

        @Override
        public Float get(CropOverlay overlay) {
            return overlay.getY1();
        }
    };

    /**
     * Supplies the Float type and the name, so each edge property only adds get and set.
     */
    private abstract static class EdgeProperty extends Property<CropOverlay, Float> {
        EdgeProperty(String name) {
            super(Float.class, name);
        }
    }

    /**
     * Bit flags, so a corner drag can hold two edges at once; for example, LEFT|TOP is 3.
     */
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;

    /**
     * Owned by this view; getCropRect hands out copies of it.
     */
    protected final RectF crop = new RectF();
    protected final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Path dimPath = new Path();
    protected final float density;
    /**
     * Gap kept from the left, right and bottom sides; topSidePadding takes its place at the top.
     */
    private int sidePadding;
    private int topSidePadding;
    private boolean touchEnabled = true;
    private boolean linesVisible;
    /**
     * EDGE_ flags held by the current drag; 0 when no drag is active.
     */
    private int draggedEdges;
    /**
     * Ratio fixed by applyAspectRatio; 0 lets drags keep any ratio the subclass allows.
     */
    private float lockedRatio;
    /**
     * Frame before the current move, restored when the ratio can't be kept.
     */
    private final RectF lastCrop = new RectF();
    /**
     * Last touch point, so each move applies only its own delta.
     */
    private float lastX;
    private float lastY;
    private RectCropView.CropChangeListener cropChangeListener;

    public CropOverlay(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        sidePadding = RectCropView.SIDE_PADDING;
        topSidePadding = RectCropView.SIDE_PADDING;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        linePaint.setColor(0x80ffffff);
        linePaint.setStrokeWidth(density);
        dimPaint.setColor(0x99000000);
    }

    /**
     * Adds the outline of the frame, as drawn by the subclass, to the path.
     */
    protected abstract void addFrame(Path path, RectF frame);

    /**
     * The aspect ratio a requested one becomes under this frame's shape.
     */
    protected float restrictAspectRatio(float ratio) {
        // Any ratio passes here; CircleCropView returns 1 instead.
        return ratio;
    }

    public final void setOnCropChangeListener(RectCropView.CropChangeListener listener) {
        this.cropChangeListener = listener;
    }

    public final void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public final void setLinesAndTransparentOverlayVisible(boolean visible) {
        this.linesVisible = visible;
        invalidate();
    }

    /**
     * Takes effect only at the next layoutCrop or drag.
     */
    public final void setTopSidePadding(int padding) {
        this.topSidePadding = padding;
    }

    /**
     * The largest frame of the ratio that fits the view inside its paddings, centred.
     */
    public final RectF computeCropRect(float ratio) {
        // The ratio passes through restrictAspectRatio first, so a circle frame always gets a
        // square.
        return CropUtils.computeCropRect(restrictAspectRatio(ratio), getWidth(), getHeight(), sidePadding, topSidePadding, sidePadding, sidePadding);
    }

    public final void layoutCrop(float ratio) {
        // Replaces any dragged frame.
        crop.set(computeCropRect(ratio));
        invalidate();
    }

    /**
     * Lays the frame out at the ratio, or at the image's own ratio when the ratio is 0 (free).
     */
    public final void applyAspectRatio(float imageRatio, float ratio, boolean smooth) {
        // With a ratio, drags stay locked to it. With 0, the frame starts at the image's ratio,
        // but drags may change it.
        lockedRatio = ratio > 0f ? restrictAspectRatio(ratio) : 0f;
        layoutCrop(ratio > 0f ? ratio : imageRatio);
    }

    /**
     * The edge setters don't clamp to the paddings or the minimum size; each one redraws.
     */
    public final void setX0(float x) {
        crop.left = x;
        invalidate();
    }

    public final void setY0(float y) {
        crop.top = y;
        invalidate();
    }

    public final void setX1(float x) {
        crop.right = x;
        invalidate();
    }

    public final void setY1(float y) {
        crop.bottom = y;
        invalidate();
    }

    @Override
    public final float getX0() {
        return crop.left;
    }

    @Override
    public final float getY0() {
        return crop.top;
    }

    @Override
    public final float getX1() {
        return crop.right;
    }

    @Override
    public final float getY1() {
        return crop.bottom;
    }

    @Override
    public final float getCropWidth() {
        return crop.width();
    }

    @Override
    public final float getCropHeight() {
        return crop.height();
    }

    @Override
    public final float getCenterX() {
        return crop.centerX();
    }

    @Override
    public final float getCenterY() {
        return crop.centerY();
    }

    @Override
    public final float getCropAspectRatio() {
        // A zero-height frame reports 1 instead of dividing by zero.
        return crop.height() > 0f ? crop.width() / crop.height() : 1f;
    }

    @Override
    public final RectF getCropRect() {
        return new RectF(crop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Under EVEN_ODD fill, the view rectangle plus the frame outline leaves the frame's inside
        // as a hole, so only the outside is dimmed.
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        addFrame(dimPath, crop);
        canvas.drawPath(dimPath, dimPaint);
        if (linesVisible) {
            // Two lines each way, at one and two thirds, split the frame into a 3 by 3 grid.
            for (int i = 1; i < 3; i++) {
                float x = crop.left + crop.width() * i / 3f;
                float y = crop.top + crop.height() * i / 3f;
                canvas.drawLine(x, crop.top, x, crop.bottom, linePaint);
                canvas.drawLine(crop.left, y, crop.right, y, linePaint);
            }
        }
        // Stroked last, so the outline sits over the dimming and the grid.
        Path frame = new Path();
        addFrame(frame, crop);
        canvas.drawPath(frame, framePaint);
    }

    /**
     * A touch near an edge or corner drags it; the frame keeps at least a fifth of the view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture is consumed only when the down lands near an edge; otherwise this
                // view gets none of its later events.
                draggedEdges = edgesAt(x, y);
                lastX = x;
                lastY = y;
                return draggedEdges != 0;
            case MotionEvent.ACTION_MOVE:
                if (draggedEdges == 0) {
                    return false;
                }
                // For example, a 1080 by 1920 view gets a minimum side of 216px.
                float minSize = Math.min(getWidth(), getHeight()) / 5f;
                float dx = x - lastX;
                float dy = y - lastY;
                lastCrop.set(crop);
                if ((draggedEdges & EDGE_LEFT) != 0) {
                    // Left stays at least sidePadding and at least minSize left of the right edge.
                    // With right at 900 and minSize 216, a drag to 800 stops at 684.
                    crop.left = Math.max(sidePadding, Math.min(crop.left + dx, crop.right - minSize));
                }
                if ((draggedEdges & EDGE_RIGHT) != 0) {
                    crop.right = Math.min(getWidth() - sidePadding, Math.max(crop.right + dx, crop.left + minSize));
                }
                if ((draggedEdges & EDGE_TOP) != 0) {
                    crop.top = Math.max(topSidePadding, Math.min(crop.top + dy, crop.bottom - minSize));
                }
                if ((draggedEdges & EDGE_BOTTOM) != 0) {
                    crop.bottom = Math.min(getHeight() - sidePadding, Math.max(crop.bottom + dy, crop.top + minSize));
                }
                // On a free rectangle the subclass returns the ratio unchanged, so target equals
                // the current ratio and no refit happens.
                float target = lockedRatio > 0f ? lockedRatio : restrictAspectRatio(getCropAspectRatio());
                // The floats are compared exactly, so any difference refits. A failed refit undoes
                // the whole move, clamps included.
                if (target != getCropAspectRatio() && !fitAspectRatio(target, minSize)) {
                    crop.set(lastCrop);
                }
                // This runs even after an undo, so the lost distance isn't replayed on the next
                // move.
                lastX = x;
                lastY = y;
                invalidate();
                if (cropChangeListener != null) {
                    cropChangeListener.onCropChange();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end is reported only for a drag that started on an edge.
                if (draggedEdges != 0 && cropChangeListener != null) {
                    cropChangeListener.onCropChangeEnd();
                }
                draggedEdges = 0;
                return true;
            default:
                return draggedEdges != 0;
        }
    }

    /**
     * Reshapes the dragged frame to the ratio, keeping the edges opposite the dragged ones in place;
     * false when the result leaves the paddings or gets smaller than the minimum.
     */
    private boolean fitAspectRatio(float ratio, float minSize) {
        float width = crop.width();
        float height = crop.height();
        // A horizontal edge in the drag leads, so height follows width: at ratio 4/3, a width of
        // 600 gives a height of 450. A pure top or bottom drag makes width follow height.
        if ((draggedEdges & (EDGE_LEFT | EDGE_RIGHT)) != 0) {
            height = width / ratio;
        } else {
            width = height * ratio;
        }
        float cx = crop.centerX();
        float cy = crop.centerY();
        // The dragged side moves and the opposite side stays put. When neither side on this axis
        // is dragged, the frame resizes about its centre.
        if ((draggedEdges & EDGE_LEFT) != 0) {
            crop.left = crop.right - width;
        } else if ((draggedEdges & EDGE_RIGHT) != 0) {
            crop.right = crop.left + width;
        } else {
            crop.left = cx - width / 2f;
            crop.right = cx + width / 2f;
        }
        if ((draggedEdges & EDGE_TOP) != 0) {
            crop.top = crop.bottom - height;
        } else if ((draggedEdges & EDGE_BOTTOM) != 0) {
            crop.bottom = crop.top + height;
        } else {
            crop.top = cy - height / 2f;
            crop.bottom = cy + height / 2f;
        }
        return crop.left >= sidePadding && crop.top >= topSidePadding
                && crop.right <= getWidth() - sidePadding && crop.bottom <= getHeight() - sidePadding
                && width >= minSize && height >= minSize;
    }

    private int edgesAt(float x, float y) {
        // 24dp in pixels, for example 48px at density 2.
        float touchSlop = 24 * density;
        int edges = 0;
        // An edge counts only if the touch also lies within the frame's span on the other axis,
        // widened by the slop.
        boolean withinY = y > crop.top - touchSlop && y < crop.bottom + touchSlop;
        boolean withinX = x > crop.left - touchSlop && x < crop.right + touchSlop;
        // With else-if, left wins over right when both are near, as in a narrow frame, and top
        // wins over bottom. One flag from each axis makes a corner.
        if (withinY && Math.abs(x - crop.left) < touchSlop) {
            edges |= EDGE_LEFT;
        } else if (withinY && Math.abs(x - crop.right) < touchSlop) {
            edges |= EDGE_RIGHT;
        }
        if (withinX && Math.abs(y - crop.top) < touchSlop) {
            edges |= EDGE_TOP;
        } else if (withinX && Math.abs(y - crop.bottom) < touchSlop) {
            edges |= EDGE_BOTTOM;
        }
        return edges;
    }
}
