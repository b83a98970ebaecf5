/*
 * A custom view drawing a StickersHolder's collection and handling its touches itself. Each event
 * goes first to a GestureDetector, which reports taps and long presses, then to a switch.
 * ACTION_DOWN picks the topmost sticker under the finger. Moves translate it with one finger, or
 * scale and rotate it about the fingers' midpoint with two. ACTION_UP or ACTION_CANCEL deletes it
 * if the finger ended over the delete area. The delete area is worked out from the StickerParams
 * only in onSizeChanged, so the params must be set before layout. onDraw keeps asking for frames
 * while any animated sticker is shown.
 */
package com.vk.attachpicker.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.vk.attachpicker.stickers.text.TextSticker;

/**
 * The editor's sticker layer: shows the stickers, moves one with a finger, scales and rotates it
 * with two, and deletes it when it is dropped on the delete area. Taps on a text sticker, and taps
 * and long presses on empty space, go to their listeners.
 */
public class StickersDrawingView extends View {

    /** Where the delete area lies: its gravity, size and distance from the bottom. */
    public static final class StickerParams {
        final int gravity;
        final int width;
        final int height;
        /**
         * Read only when the view's size changes, so setting it later has no effect until the next
         * size change.
         */
        int bottomOffset;

        public StickerParams(int gravity, int width, int height) {
            this.gravity = gravity;
            this.width = width;
            this.height = height;
        }

        public void setBottomOffset(int bottomOffset) {
            this.bottomOffset = bottomOffset;
        }
    }

    public interface StickerMoveListener {
        void onMoveStart();

        void onDeleteAreaEnter();

        void onDeleteAreaLeave();

        void onMoveEnd();

        void onMoveEndWithoutControls();
    }

    public interface StickerTouchListener {
        boolean handle();
    }

    public interface TextStickerClickListener {
        void onClick(TextSticker sticker);
    }

    private final StickersHolder holder = new StickersHolder();
    private final GestureDetector gestureDetector;
    /**
     * Stays empty until params are set and a size change happens; an empty Rect contains no point,
     * so until then no sticker can be deleted.
     */
    private final Rect deleteArea = new Rect();
    private StickerParams params;
    private StickerMoveListener moveListener;
    private TextStickerClickListener textStickerClickListener;
    private StickerTouchListener emptySpaceClickListener;
    private StickerTouchListener emptySpaceLongPressListener;
    private boolean touchEnabled = true;
    /**
     * The sticker under ACTION_DOWN, or null when the touch began on empty space, in which case
     * moves are ignored.
     */
    private Sticker2 moving;
    private boolean moved;
    private boolean overDeleteArea;
    /**
     * The last finger position and the last two-finger distance and angle, the baselines for the
     * next move; a lastDistance of 0 means no scale baseline yet.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public StickersDrawingView(Context context) {
        this(context, null);
    }

    public StickersDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a text sticker goes to its listener; a tap on any other sticker is left
                // unhandled here.
                Sticker2 sticker = findSticker(e.getX(), e.getY());
                if (sticker instanceof TextSticker && textStickerClickListener != null) {
                    textStickerClickListener.onClick((TextSticker) sticker);
                    return true;
                }
                return sticker == null && emptySpaceClickListener != null && emptySpaceClickListener.handle();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (findSticker(e.getX(), e.getY()) == null && emptySpaceLongPressListener != null) {
                    emptySpaceLongPressListener.handle();
                }
            }
        });
    }

    public void setStickerParams(StickerParams params) {
        this.params = params;
    }

    public void setOnStickerMoveListener(StickerMoveListener listener) {
        this.moveListener = listener;
    }

    public void setOnTextStickerClickListener(TextStickerClickListener listener) {
        this.textStickerClickListener = listener;
    }

    public void setOnEmptySpaceClickListener(StickerTouchListener listener) {
        this.emptySpaceClickListener = listener;
    }

    public void setOnEmptySpaceLongPressListener(StickerTouchListener listener) {
        this.emptySpaceLongPressListener = listener;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /** A new sticker is placed in the middle of the view. */
    public void addSticker(Sticker2 sticker) {
        // The sticker is sized for the view and then centred: in a 1080x1920 view a 400x200
        // sticker is moved by 340 and 860.
        sticker.resize(getWidth(), getHeight());
        sticker.translate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        holder.getStickers().add(sticker);
        invalidate();
    }

    public void removeSticker(Sticker2 sticker) {
        holder.getStickers().remove(sticker);
        invalidate();
    }

    public boolean isEmpty() {
        return holder.getStickers().size() == 0;
    }

    public StickersHolder getStickersHolder() {
        return holder;
    }

    public StickersHolder getDrawingState() {
        return holder;
    }

    public StickerCollection getDrawingStateCopy() {
        return holder.getStickers().copy();
    }

    private Sticker2 findSticker(float x, float y) {
        StickerCollection stickers = holder.getStickers();
        // Searched from the end, so where stickers overlap the one added last wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        holder.getStickers().resize(w, h);
        if (params != null) {
            // The bottomOffset strip is taken off the bottom before placing: with w=1080, h=1920,
            // offset 200 and a 200x200 area at BOTTOM|CENTER_HORIZONTAL, the area is (440, 1520,
            // 640, 1720).
            Rect container = new Rect(0, 0, w, h - params.bottomOffset);
            Gravity.apply(params.gravity, params.width, params.height, container, deleteArea);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass to views behind this one.
        if (!touchEnabled) return false;
        // The detector sees every event before the switch, so taps and long presses are found even
        // when a drag also starts.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on ACTION_DOWN is what makes the view receive the rest of the
                // gesture.
                moving = findSticker(event.getX(), event.getY());
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baselines are set only when the second finger lands; a third finger does not
                // reset them.
                if (moving != null && event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moving == null) return true;
                if (!moved) {
                    moved = true;
                    if (moveListener != null) moveListener.onMoveStart();
                }
                // With two or more fingers, only the first two pointers are used.
                if (event.getPointerCount() >= 2) {
                    float px = (event.getX(0) + event.getX(1)) / 2f, py = (event.getY(0) + event.getY(1)) / 2f;
                    float d = distance(event), a = angle(event);
                    // The ratio of the new to the old distance is the step's scale: fingers going
                    // from 100 px to 150 px apart scale the sticker by 1.5 about their midpoint.
                    if (lastDistance > 0) moving.scale(d / lastDistance, px, py);
                    // The angle change in degrees is the rotation: a line between the fingers
                    // going from 30 to 45 degrees rotates the sticker by 15.
                    moving.rotate(a - lastAngle, px, py);
                    lastDistance = d;
                    lastAngle = a;
                } else {
                    moving.translate(event.getX() - lastX, event.getY() - lastY);
                    // The finger's point, not the sticker's bounds, decides whether the sticker is
                    // over the delete area, and only on the one-finger path.
                    boolean over = deleteArea.contains((int) event.getX(), (int) event.getY());
                    // Enter and leave are reported only when the state changes, not on every move.
                    if (over != overDeleteArea && moveListener != null) {
                        if (over) moveListener.onDeleteAreaEnter();
                        else moveListener.onDeleteAreaLeave();
                    }
                    overDeleteArea = over;
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Clearing the distance keeps the next two-finger move from scaling against a
                // stale baseline.
                lastDistance = 0;
                // The finger still down is index 1 if index 0 lifted, else index 0; taking its
                // position keeps a one-finger drag from jumping.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A sticker that was only tapped never moved, so it is neither deleted nor
                // reported with onMoveEnd.
                if (moving != null && moved) {
                    // The sticker is removed before onMoveEnd, so the listener already sees it
                    // gone.
                    if (overDeleteArea) removeSticker(moving);
                    if (moveListener != null) moveListener.onMoveEnd();
                }
                moving = null;
                overDeleteArea = false;
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // Degrees in the range -180 to 180 of the line from the first finger to the second.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        holder.getStickers().draw(canvas);
        // While any sticker is animated, each drawn frame asks for the next one.
        if (holder.hasAnimatedStickers()) postInvalidateOnAnimation();
    }
}
