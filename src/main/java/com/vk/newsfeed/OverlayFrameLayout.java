/*
 * A FrameLayout that, after drawing its children, can flood its whole canvas with one of two fixed
 * colours when drawOverlay is set; even chooses which colour.
 */
package com.vk.newsfeed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public final class OverlayFrameLayout extends FrameLayout {
    public static final Companion companion = new Companion((byte) 0);
    private boolean drawOverlay;
    private boolean even;

    public OverlayFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after the children, so it covers them.
        super.dispatchDraw(canvas);
        if(drawOverlay) {
            // even picks between the two colour constants.
            int color = even ? -2136294656 : -2136342341;
            if(canvas != null) {
                canvas.drawColor(color);
                return;
            }
        }
    }

    public final boolean getDrawOverlay() {
        return drawOverlay;
    }

    public final boolean getEven() {
        return even;
    }

    /**
     * The setters only store the flag and nothing here invalidates the view, so a change shows on
     * the next draw pass.
     */
    public final void setDrawOverlay(boolean drawOverlay) {
        this.drawOverlay = drawOverlay;
    }

    public final void setEven(boolean even) {
        this.even = even;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
