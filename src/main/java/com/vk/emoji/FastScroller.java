/*
 * Draws a thin track and a handle near a RecyclerView's right edge. attach stores the list and a
 * position provider, and redraws on every scroll. onDraw places the handle by the list's scroll
 * offset over its scrollable range. onTouchEvent turns the finger's height into a fraction, asks
 * the provider for a row and scrolls a LinearLayoutManager to it. The track runs from topOffset
 * down to the bottom padding, and the Property lets animators move that top edge.
 */
package com.vk.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;

import com.vk.core.util.Screen;

/**
 * A bar along a list's right edge: its handle follows the list's scroll, and dragging it jumps to
 * the row its provider gives for that place. The bar starts topOffset below the view's top.
 */
public class FastScroller extends View {
    /**
     * Setting through this Property calls setTopOffset, which also redraws.
     */
    public static final Property<FastScroller, Integer> TOP_OFFSET = new Property<FastScroller, Integer>(Integer.class, "topOffset") {
        @Override
        public Integer get(FastScroller scroller) {
            return scroller.topOffset;
        }

        @Override
        public void set(FastScroller scroller, Integer value) {
            scroller.setTopOffset(value);
        }
    };

    /** The same offset under the name the emoji panel animates. */
    public static final Property<FastScroller, Integer> HANDLE_OFFSET = TOP_OFFSET;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barWidth = Screen.dp(4);
    private final int handleHeight = Screen.dp(40);
    private int topOffset;
    private int barColor = 0x14000000;
    private int handleColor = 0x66000000;
    private RecyclerView list;
    private ScrollPositionProvider provider;

    public FastScroller(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void attach(RecyclerView list, ScrollPositionProvider provider) {
        this.list = list;
        this.provider = provider;
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
    }

    public void setBarColor(int color) {
        barColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        invalidate();
    }

    /**
     * The distance the handle's top edge can travel, never below 0. For example, height 500,
     * bottom padding 20, topOffset 40 and a handle 40px tall give 400.
     */
    private int track() {
        return Math.max(0, getHeight() - getPaddingBottom() - topOffset - handleHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (list == null) {
            return;
        }
        // The largest possible scroll offset; at zero or below, the content fits and nothing is
        // drawn.
        int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
        if (range <= 0) {
            return;
        }
        // Clamped to 1 so the handle never runs past the track's end.
        float fraction = Math.min(1f, list.computeVerticalScrollOffset() / (float) range);
        // The bar sits one bar width in from the right edge.
        int left = getWidth() - barWidth * 2;
        int top = topOffset + Math.round(track() * fraction);
        paint.setColor(barColor);
        canvas.drawRect(left, topOffset, left + barWidth, getHeight() - getPaddingBottom(), paint);
        paint.setColor(handleColor);
        canvas.drawRect(left, top, left + barWidth, top + handleHeight, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches within six bar widths of the right edge are taken, and only after attach.
        // Others return false and pass through to the list.
        if (list == null || provider == null || event.getX() < getWidth() - barWidth * 6) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Centers the handle on the finger. With a track of 400, topOffset 40 and a 40px
            // handle, y = 240 gives (240 - 40 - 20) / 400 = 0.45. A zero track gives 0 instead of
            // dividing by it.
            float fraction = track() == 0 ? 0 : (event.getY() - topOffset - handleHeight / 2f) / track();
            // Clamped, so dragging above or below the track gives the first or last place.
            int position = provider.getPositionForFraction(Math.max(0f, Math.min(1f, fraction)));
            // A negative row is ignored. Only a LinearLayoutManager, GridLayoutManager included,
            // is scrolled.
            if (position >= 0 && list.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
            invalidate();
        }
        // Any event inside the strip is consumed, including the finger lifting, so the list
        // beneath doesn't also act on it.
        return true;
    }
}
